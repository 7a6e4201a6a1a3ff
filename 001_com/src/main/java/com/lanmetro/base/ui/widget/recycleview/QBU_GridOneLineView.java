/*
 * Shows a list of item wrappers in a horizontally scrolling StaggeredGridLayoutManager, with span
 * count equal to mGridColumnCount in grid mode and 1 in list mode; list mode also adds a divider
 * decoration. prepare() builds the view-type map, data list, inner adapter, layout manager and
 * divider only when the runtime class is exactly this one, then applies the current mode. addItem
 * and addItemList stamp each wrapper's order with its list index and do not notify the adapter
 * themselves. onBindViewHolder stores the wrapper in the holder and the holder in the item view's
 * tag, so the click, long-click and info-icon listeners recover the wrapper from the clicked view.
 * A long click records the item's order in longClickID, and the next bind of that item marks it
 * checked, reports the selection and clears the marker.
 */
package com.lanmetro.base.ui.widget.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.recycleview.adapter.QBU_BaseRecycleViewAdapter;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;
import com.lanmetro.base.ui.widget.view.QBU_DividerItemDecoration;
import com.lanmetro.base.ui.widget.view.QBU_GridSpaceItemDecorator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * Horizontally scrolling recycle view that shows its items in grid mode or list mode
 */
public class QBU_GridOneLineView extends QBU_RecycleView{

    /**
     * Used as the log tag when registerCustomViewType rejects a registration.
     */
    public static String TAG = "QBU_GirdView";
/* **************************************************************************************************************************
 *                                                      Class members
 * ***************************************************************************************************************************
 */

//region ==============  view type  =================
    final protected static int VIEW_TYPE_GRID = 0;
    final protected static int VIEW_TYPE_LIST = 1;
    final protected static int VIEW_TYPE_HEADER = 2;

    final protected int GENERAL_GRID_LIST_VIEW_TYPE  = VIEW_TYPE_GRID;
//endregion

//region =============================  data  ==============================
    protected ItemInfoClickListenerImpl mItemInfoClickListenerImpl = new ItemInfoClickListenerImpl();
    /**
     * Stays null until prepare() runs on this exact class, so every accessor below checks it for
     * null; index in this list equals adapter position.
     */
    private ArrayList<QBU_ItemInfoWrapper> mViewDataList = null;
    /**
     * Applied at bind time as the title's selected state, because a TextView marquee only scrolls
     * while the view is selected.
     */
    protected  boolean enableTitleEllipsizeMarqee = false;
//endregion

//region ==============  grid / list view mode member  =================

    final public static int VIEW_MODE_GRID = 0;
    /**
     * These mode values double as adapter view types, since getItemViewType returns
     * currentViewMode, so view types registered with registerCustomViewType must use 0 or 1 to be
     * found.
     */
    final public static int VIEW_MODE_LIST = 1;
    final public static int VIEW_MODE_COUNT = 2;
    private static final int VIEW_MODE_LIST_COLUMN_COUNT = 1;

    /**
     * Kept while list mode is active, so switching back to grid restores this span count.
     */
    protected int mGridColumnCount = 1;
    protected int currentViewMode = VIEW_MODE_GRID;
    protected boolean isShowGridItemDecoration = true;

//endregion


//region ==============  others  =================
    protected  int longClickID = -1;

 //endregion

//region ==============  member in QBU_GridView  =================
    protected QBU_BaseRecycleViewAdapter mGridListAdapter = null;
    /**
     * With HORIZONTAL orientation the spans stack vertically, so the "column" count is the number
     * of rows in the scrolling strip.
     */
    protected StaggeredGridLayoutManager mLayoutManager = null;
    /**
     * Added only in list mode and removed when returning to grid mode.
     */
    protected RecyclerView.ItemDecoration horizontalItemDecoration = null;
    /**
     * Maps a view type to a holder class and layout resource; filled by registerCustomViewType and
     * read by the adapter's lookup methods.
     */
    protected HashMap<Integer,QBU_HolderLayoutPair> mViewTypeMap = null;
//endregion


/* **************************************************************************************************************************
 *                                                              Constructor
 * *************************************************************************************************************************
 */
    public QBU_GridOneLineView(Context context) {
        super(context);
    }

    public QBU_GridOneLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_GridOneLineView(Context context, @Nullable AttributeSet attrs, int ret_id) {
        super(context, attrs, ret_id);
    }

/* **************************************************************************************************************************
 *                                                      override from base class
 * ***************************************************************************************************************************
 */
    @Override
    public void prepare() {
        super.prepare();
        // subclasses set up their own data, adapter and layout manager
        if(!getClass().equals(QBU_GridOneLineView.class))
            return;
        // The adapter is set before changeDisPlayMode so the later notifyDataSetChanged has an
        // adapter, and the layout manager already exists here, so setColumnCountInternal takes the
        // adjusting branch, which returns at once on an empty list.
        mViewTypeMap = new HashMap<>();
        mViewDataList = new ArrayList<>();
        mGridListAdapter = new GridListAdapter();
        mLayoutManager = new StaggeredGridLayoutManager(mGridColumnCount,StaggeredGridLayoutManager.HORIZONTAL);
        horizontalItemDecoration = new QBU_DividerItemDecoration(getContext(),StaggeredGridLayoutManager.HORIZONTAL,R.drawable.qbu_line_divider);
        this.setAdapter(mGridListAdapter);
        // Grid mode (the default) removes the divider and sets the span count to mGridColumnCount;
        // list mode adds the divider and uses one span.
        changeDisPlayMode(currentViewMode);
    }


    @Override
    protected int getLastVisibleItemPosition(){
        // specifyPos comes from the base class; a negative value makes this report no position.
        if(specifyPos < 0)
            return -1;
        if(mLayoutManager != null && mGridListAdapter!= null && mGridListAdapter.getItemCount() > 0){
            // The layout manager returns one entry per span; only the first span's last visible
            // position is used.
            int[] lastPos = mLayoutManager.findLastVisibleItemPositions(null);
            if(lastPos != null && lastPos.length > 0){
                return  lastPos[0];
            }
        }
        return -1;
    }

/* **************************************************************************************************************************
 *                                                              internal function
 * ***************************************************************************************************************************
 */
    protected RecyclerView.ItemDecoration createGridItemDecoratorByColumns(int columns){
        return new QBU_GridSpaceItemDecorator(columns,8,false);
    }

/* **************************************************************************************************************************
 *                                                              public Function
 * ***************************************************************************************************************************
 */

    /**
     * Set the number of columns per row
     * @param columnCount columns per row
     */

    public void setColumnCount(int columnCount){

        // Non-positive counts and the current count are ignored, e.g. calling setColumnCount(3)
        // while already at 3 returns without relayout.
        if(columnCount <= 0 || columnCount == this.mGridColumnCount)
            return;

        mGridColumnCount = columnCount;
        final int previousMode = currentViewMode;

        // In list mode the new count is only stored; changeDisPlayMode applies it when grid mode
        // is selected again.
        if( this.currentViewMode == VIEW_MODE_GRID)
            setColumnCountInternal(columnCount);

    }


    /**
     * Set the number of columns per row
     * @param columnCount columns per row
     */
    protected void setColumnCountInternal (int columnCount){
        // When a layout manager already exists, the first visible position is aligned before the
        // span count changes, and that alignment uses mGridColumnCount, which setColumnCount has
        // already updated.
        if (mLayoutManager == null)
            mLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.HORIZONTAL);
        else {
            adjustFirstVisibleItemPositionBaseOnSpanCount();
            mLayoutManager.setSpanCount(columnCount);
        }
        // The layout manager is re-set each time, even when the same instance is reused.
        this.setLayoutManager(mLayoutManager);
        // A full rebind is needed so the title's single-line setting in onBindViewHolder follows
        // the current mode.
        if (mGridListAdapter != null )
            mGridListAdapter.notifyDataSetChanged();
    }

    protected void adjustFirstVisibleItemPositionBaseOnSpanCount(){
        // Requires mGridListAdapter to be set, since getItemCount is called on it without a null
        // check.
        if(mGridListAdapter.getItemCount() > 0){
            int curFirstIndex = -1;
            try {
                // Only the first span's first visible position is read; a NullPointerException is
                // caught and leaves the index at -1.
                curFirstIndex = mLayoutManager.findFirstVisibleItemPositions(null)[0];
            }catch (NullPointerException exception){
                exception.printStackTrace();
            }

            // -1 equals RecyclerView.NO_POSITION, so this also covers the case where nothing is
            // visible.
            if(curFirstIndex == -1){
                return;
            }

            // Scrolls back to the start of the current group, e.g. with 3 columns and first
            // visible index 7, 7 % 3 = 1 so it scrolls to 6; in list mode the grid count is still
            // used here, not 1.
            if(curFirstIndex % mGridColumnCount != 0){
                int newFirstIndex = curFirstIndex - (curFirstIndex % mGridColumnCount);
                mLayoutManager.scrollToPosition(newFirstIndex);
            }

        }
    }


    @Override
    protected boolean checkLastVisibleItemPositionAtEndOfList(){
        if(mLayoutManager != null && mGridListAdapter != null && mGridListAdapter.getItemCount() > 0 ) {
            int lastPos = 0 ;
            // One entry per span; a span with no fully visible item reports NO_POSITION.
            int[] lastPositions = mLayoutManager.findLastCompletelyVisibleItemPositions(null);
            if(lastPositions == null)
                return false;

            // If every span reports NO_POSITION (no item fully on screen, such as an item wider
            // than the view), the partially visible positions are used instead.
            boolean notLastItem = true;
            for(int index =0; index < lastPositions.length ;index++){
                if(lastPositions[index] != RecyclerView.NO_POSITION)
                    notLastItem = false;
            }
            if(notLastItem)
                lastPositions =  mLayoutManager.findLastVisibleItemPositions(null);

            // Takes the largest position across spans, starting from 0 so NO_POSITION entries
            // never win, e.g. spans [8, 9] with 10 items gives 9, which equals 10 - 1 and returns
            // true.
            for(int index =0; index<lastPositions.length ;index++)
            if(lastPos < lastPositions[index])
                lastPos = lastPositions[index];

            if(lastPos != RecyclerView.NO_POSITION && lastPos == mGridListAdapter.getItemCount() -1)
                return true;
        }

        return false;
    }

    /**
     * Switches between grid mode and list mode
     * @param mode 0:Grid Mode, 1: List Mode
     */
    public void setDisPlayMode(int mode){
        // Repeating the current mode does nothing; a value other than 0 or 1 is stored but matches
        // no case in changeDisPlayMode, so the layout is left unchanged.
        if(this.currentViewMode == mode)
            return;

        currentViewMode = mode;
        changeDisPlayMode(currentViewMode);
    }


    protected void changeDisPlayMode(int viewMode) {
        switch (viewMode){
            case VIEW_MODE_GRID:
                removeItemDecoration(horizontalItemDecoration);
                setColumnCountInternal(mGridColumnCount);
                break;
            case VIEW_MODE_LIST:
                // setDisPlayMode's same-mode guard keeps this divider from being added twice
                // through that path.
                addItemDecoration(horizontalItemDecoration);
                setColumnCountInternal(VIEW_MODE_LIST_COLUMN_COUNT);
                break;
        }
    }


    /**
     * show grid space
     * @param isShow true for show
     */
    public void showGridSpace(boolean isShow) {
        // Only stored here; the shown code does not read this flag.
        isShowGridItemDecoration = isShow;
    }


    @Override
    protected int getTotalInterfaceItemCount(){
        // Counts only data items; no header or footer entries are added in this class.
        if(mViewDataList != null) {
            return mViewDataList.size();
        }
        return 0;
    }

    @Override
    protected  int getTotalDataItemCount(){
        if(mViewDataList != null) {
            return mViewDataList.size();
        }
        return 0;
    }

    @Override
    protected QBU_BaseRecycleViewAdapter getInternalAdapter() {
        return mGridListAdapter;
    }


    /*
     * @brief : set item title text ellipsize to marquee if you pass true
     * @param isEnable : true for set ellipsize on the item title text , or false for cancel ellipsize
     */

    public void setTitleTextEllipsizeMarqueeEnable(boolean isEnable){
        // Takes effect at the next bind, where it sets the title's selected state.
        enableTitleEllipsizeMarqee = isEnable;
    }


    public void  registerCustomViewType(int viewType ,int resId ,Class<?> viewHolderClass){
        // Fails and only logs when prepare() has not created the map (before prepare, or in a
        // subclass that returns early) or when the holder class does not extend
        // QBU_BaseViewHolder; registering an existing view type replaces its pair.
        if(QBU_BaseViewHolder.class.isAssignableFrom(viewHolderClass) && mViewTypeMap != null){
            QBU_HolderLayoutPair pair = new QBU_HolderLayoutPair(viewHolderClass,resId);
            mViewTypeMap.put(viewType,pair);
        }else{
            Log.i(TAG,"registerCustomViewType fail: Check if you use the wrong display type, view type, or your registered holder class doesn't inherit from QBU_BaseViewHolder");
        }
    }

    /**
     * add one item which is represent by QBU_ItemInfoWrapper
     *
     * @param itemInfo data that will display to UI
     */
    public void addItem(QBU_ItemInfoWrapper itemInfo){
        // A null item is ignored; order is the index before insertion, e.g. with 3 items present
        // the new item gets order 3.
        if(mViewDataList != null && itemInfo != null) {
            itemInfo.order = mViewDataList.size();
            mViewDataList.add(itemInfo);
        }
    }


    public void  addItem(String itemTitle , Object attach, QBU_DisplayConfig config){

        // A null config selects the wrapper constructor without a config; every item here gets
        // VIEW_TYPE_GRID regardless of the current mode.
        if(config == null)
            addItem(new QBU_ItemInfoWrapper(VIEW_TYPE_GRID,itemTitle,attach));
        else
            addItem(new QBU_ItemInfoWrapper(VIEW_TYPE_GRID,itemTitle,attach,config));
    }


    public void addItem(String itemTitle, boolean isChecked, Object attach, QBU_DisplayConfig config){
        QBU_ItemInfoWrapper wrapper = null ;
        if(config == null)
            wrapper =  new QBU_ItemInfoWrapper(VIEW_TYPE_GRID,itemTitle,attach);
        else
            wrapper = new QBU_ItemInfoWrapper(VIEW_TYPE_GRID,itemTitle,attach,config);
        // The requested checked state is applied only while the adapter is in action mode;
        // otherwise the wrapper keeps its default.
        if(mGridListAdapter != null && mGridListAdapter.isActionMode())
            wrapper.isChecked = isChecked;
        addItem(wrapper);


    }

    /**
     * add one or more item(s) which is/are represent by QBU_ItemInfoWrapper
     *
     * @param infoList data that will display to UI
     */
    public void addItemList(ArrayList<QBU_ItemInfoWrapper> infoList){
        if(mViewDataList != null &&  infoList != null) {

            // Assigns consecutive orders continuing from the current size, e.g. 5 existing items
            // and 2 new ones get orders 5 and 6; the caller's wrapper objects are changed and
            // added as-is, and a null element throws here.
            int startOrder = mViewDataList.size();
            for (QBU_ItemInfoWrapper item : infoList ) {
                item.order = startOrder;
                startOrder++;
            }
            mViewDataList.addAll(infoList);
        }
    }


    public void clearList(){
        // After clearing, orders for newly added items restart at 0.
        if(mViewDataList != null)
            mViewDataList.clear();
    }

    @Override
    protected Object getAttachData(int pos){
        // A positive pos past the end returns null; a negative pos makes get throw, which is
        // caught and printed, also returning null.
        if(mViewDataList != null  && mViewDataList.size() != 0) {

            if(pos < mViewDataList.size()){
                try {
                    return mViewDataList.get(pos).getAttached();
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        }
        return null;
    }

/* **************************************************************************************************************************
 *                                                            member function
 * *************************************************************************************************************************
 */

//region ==============  QBU_GridAdapter   =================
    private class GridListAdapter extends QBU_BaseRecycleViewAdapter  implements View.OnClickListener , View.OnLongClickListener{

        @Override
        public int getItemViewType(int position){
            // Every position gets the same type, so all items share one holder layout per mode and
            // the wrapper's own view type is not consulted.
            return currentViewMode;
        }

        @Override
        public int getItemCount() {
            if(mViewDataList != null)
                return mViewDataList.size();
            return  0;
        }


        @Override
        public void onBindViewHolder(QBU_BaseViewHolder holder, int pos){
            if(pos < 0 || pos >= getItemCount() || mViewDataList == null)
                return;
            QBU_ItemInfoWrapper ItemInfo = mViewDataList.get(pos);
            // The holder keeps the wrapper and the item view keeps the holder; onClick and
            // onLongClick depend on this tag chain.
            holder.mTag = ItemInfo;
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(this);
            // In action mode the long-click listener is removed, so a long press does not reach
            // onLongClick.
            holder.itemView.setOnLongClickListener(isActionMode ? null : this);

            if(holder.mInfoIcon != null) {
                // getConfig() is used without a null check here and in the lines below.
                holder.mInfoIcon.setOnClickListener( ItemInfo.getConfig().hasInfoIcon ? mItemInfoClickListenerImpl : null);
                holder.mInfoIcon.setTag(holder);
                // The info icon is hidden during action mode and for items whose config has no
                // info icon.
                holder.mInfoIcon.setVisibility( ( isActionMode || (!ItemInfo.getConfig().hasInfoIcon) ) ? View.GONE : View.VISIBLE);
            }


            if(holder.mCheckIcon != null) {
                // The check icon is shown only in action mode and only for checkable items; its
                // image follows the wrapper's checked flag.
                holder.mCheckIcon.setVisibility(( isActionMode && ItemInfo.getConfig().canBeCheck )? View.VISIBLE : View.GONE);
                if(isActionMode()){
                    if(ItemInfo.isChecked){
                        holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                    }else{
                        holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_UNCHECKED);
                    }
                }
            }

            // Completes a long click: onLongClick stored the item's order, so on the next bind of
            // that item it is marked checked, reported to the select listener, and the marker is
            // reset to -1.
            if(longClickID != -1 && longClickID == ItemInfo.order && mItemSelectListener != null) {
                if(holder.mCheckIcon != null)
                    holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                ItemInfo.isChecked = true;
                mItemSelectListener.onItemSelect(ItemInfo.order,ItemInfo.isChecked,ItemInfo.getAttached());
                longClickID = -1;
            }

            if(holder.mTittle != null){
                holder.mTittle.setText(ItemInfo.mTitle) ;
                holder.mTittle.setSelected(enableTitleEllipsizeMarqee);
                // List mode uses a single-line title; grid mode turns single-line off but still
                // caps it at one line.
                if(currentViewMode == VIEW_MODE_LIST)
                    holder.mTittle.setSingleLine(true);
                else{
                    holder.mTittle.setSingleLine(false);
                    holder.mTittle.setMaxLines(1);
                }
            }

            if(holder instanceof QBU_GraphViewHolder){
                // Only graph holders request an image, passing the item's order rather than the
                // adapter position.
                mImageLoadingListener.onImageLoadingRequest(ItemInfo.order,((QBU_GraphViewHolder)holder).mItemGraph,ItemInfo.getAttached());
            }

            // Lets the holder bind its own fields from the attached data.
            holder.extraDataBind(ItemInfo.getAttached());
        }

        @Override
        public  void selectAll(boolean isSelect){
            // Sets the flag on every item, including ones whose config says they cannot be
            // checked, then rebinds all.
            if(mViewDataList != null) {
                for (QBU_ItemInfoWrapper item : mViewDataList) {
                    item.isChecked = isSelect;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v){
            // Relies on the tag set in onBindViewHolder; a view bound elsewhere without that tag
            // would fail the cast.
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder) v.getTag();
            QBU_ItemInfoWrapper Wrapper = (QBU_ItemInfoWrapper) holder.mTag;
            if(isActionMode) {
                // Non-checkable items are forced unchecked but are still reported to the select
                // listener below.
                if(Wrapper.getConfig().canBeCheck) {
                    Wrapper.isChecked = (!Wrapper.isChecked);
                }else{
                    Wrapper.isChecked = false;
                }

                if (holder.mCheckIcon == null) {
                    // no check icon in this holder layout
                } else if (Wrapper.isChecked) {
                    holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                } else {
                    holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_UNCHECKED);
                }
                if (mItemSelectListener != null)
                    mItemSelectListener.onItemSelect(Wrapper.order,Wrapper.isChecked,Wrapper.getAttached());
            }else{
                if(mItemClickListener!= null)
                    mItemClickListener.onItemClick(Wrapper.order,Wrapper.getAttached());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true even without a listener, which consumes the long press so onClick does
            // not also fire.
            if(mItemLongClickListener != null && !isActionMode ) {
                QBU_BaseViewHolder holder = (QBU_BaseViewHolder) v.getTag();
                QBU_ItemInfoWrapper Wrapper = (QBU_ItemInfoWrapper) holder.mTag;
                mItemLongClickListener.onItemLongClick(Wrapper.order,Wrapper.getAttached());
                // Stored after the callback so the next bind of this item can turn it into a
                // selection.
                longClickID = Wrapper.order;
            }

            return true;
        }

        @Override
        protected  int getResIdByViewType(int viewType){
            // An unregistered view type yields resource 0 here and a null holder class in the
            // method below.
            if( mViewTypeMap.get(viewType) != null ){
                return mViewTypeMap.get(viewType).getResId();
            }
            return 0;
        }

        @Override
        protected Class getHolderClassByViewType(int viewType){
            if( mViewTypeMap.get(viewType) != null ){
                return mViewTypeMap.get(viewType).getHolderClass();
            }
            return null;
        }


        @Override
        protected  void  OnLeaveActionMode(){
            // Clears every checked flag but does not notify the adapter itself.
            if(mViewDataList != null)
                for (QBU_ItemInfoWrapper item : mViewDataList) {
                    item.isChecked = false;
                }
        }

        @Override
        protected  void  OnEnteringActionMode(){

        }

    }
//endregion

//region ==============  QBU_ItemInfoClickListenerImpl   =================

    private  class ItemInfoClickListenerImpl implements View.OnClickListener{

        @Override
        public void  onClick(View v){

            // The info icon's tag is set to the holder in onBindViewHolder, so the wrapper is
            // recovered the same way as in the item click handler.
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder) v.getTag();
            QBU_ItemInfoWrapper Wrapper = (QBU_ItemInfoWrapper) holder.mTag;
            if(mItemInfoClickListener != null)
                mItemInfoClickListener.OnItemInfoClick(Wrapper.order,holder.mInfoIcon,Wrapper.getAttached());
        }
    }
//endregion

    @IntDef({VIEW_MODE_GRID, VIEW_MODE_LIST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewMode{
    }

}
