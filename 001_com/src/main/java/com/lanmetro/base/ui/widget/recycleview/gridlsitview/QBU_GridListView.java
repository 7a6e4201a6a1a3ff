/*
 * Shows a list of item wrappers either as a multi-column staggered grid or as a one-column list,
 * and swaps the span count and item decorations whenever the mode or the column count changes.
 * prepare builds the shared state (view-type map, data list, adapter, layout manager and both
 * decorations) and then applies the current mode through changeDisPlayMode, which calls
 * setColumnCountInternal to reuse the layout manager and rebind. Items are appended with addItem
 * or addItemList, which number each item with an order equal to its index. The inner adapter
 * returns the current mode as every item's view type, so the map picks one layout for all rows. It
 * forwards clicks, long clicks and info-icon clicks to the base-class listeners along with the
 * item's order and attached object.
 */
package com.lanmetro.base.ui.widget.recycleview.gridlsitview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_ItemInfoWrapper;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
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

public class QBU_GridListView extends QBU_RecycleView
{
    /**
     * Value 0 equals VIEW_MODE_GRID, so setColumnCount can compare currentViewMode against it; the
     * addItem overloads also give it to every wrapper they build.
     */
    protected static final int VIEW_TYPE_GRID = 0;
    protected static final int VIEW_TYPE_LIST = 1;
    protected static final int VIEW_TYPE_HEADER = 2;
    //@GridColumn Used to specify how many columns are displayed.
    protected int mGridColumnCount = 2;
    protected final int GENERAL_GRID_LIST_VIEW_TYPE=0;
    /**
     * One instance is shared as the info-icon click handler by every bound holder whose item
     * config has hasInfoIcon set.
     */
    protected ItemInfoClickListenerImpl mItemInfoClickListenerImpl = new ItemInfoClickListenerImpl();
    protected boolean enableTitleEllipsizeMarqee = false;
    /**
     * Holds the order of the item last long-clicked outside action mode, with -1 meaning none;
     * onBindViewHolder consumes it and resets it.
     */
    protected int longClickID=-1;
    /**
     * Stays null unless prepare runs on this exact class; getInternalAdapter returns it to the
     * base class.
     */
    protected QBU_BaseRecycleViewAdapter mGridListAdapter=null;
    protected StaggeredGridLayoutManager mLayoutManager=null;
    /**
     * Divider decoration, attached only in list mode.
     */
    protected RecyclerView.ItemDecoration VerticalItemDecoration=null;
    /**
     * Spacing decoration, attached in grid mode only while isShowGridItemDecoration is true; it is
     * rebuilt whenever the column count changes.
     */
    protected RecyclerView.ItemDecoration GridItemDecoration=null;
    protected boolean isShowGridItemDecoration = true;
    public static String TAG = "QBU_GirdView";

    public QBU_GridListView(Context context) {
        super(context);
    }

    public QBU_GridListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_GridListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Both defaults use QBU_GraphViewHolder, so binding requests image loading in both modes; only
     * the layout differs.
     */
    protected static final QBU_HolderLayoutPair defaultList = new QBU_HolderLayoutPair(QBU_GraphViewHolder.class,R.layout.qbu_base_grid_file_item);
    protected static final QBU_HolderLayoutPair defaultGrid = new QBU_HolderLayoutPair(QBU_GraphViewHolder.class,R.layout.qbu_base_grid_media_item);
    /**
     * Keys are view types, and getItemViewType returns currentViewMode, so in practice the keys
     * are the two view modes; registerCustomViewType can overwrite either default.
     */
    protected HashMap<Integer,QBU_HolderLayoutPair> mViewTypeMap =null;
    /**
     * Each item's index equals its order, because additions always set order to the list size
     * before appending.
     */
    private ArrayList<QBU_ItemInfoWrapper> mViewDataList=null;
    @IntDef({VIEW_MODE_GRID,VIEW_MODE_LIST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewMode{
    }
    public static final int VIEW_MODE_COUNT=2;
    public static final int VIEW_MODE_GRID = 0;
    public static final int VIEW_MODE_LIST = 1;
    /**
     * List mode is drawn as a staggered grid with a span count of 1.
     */
    private static final int VIEW_MODE_LIST_COLUMN_COUNT=1;
    protected int currentViewMode = VIEW_MODE_GRID;

    @Override
    public void prepare(){
        super.prepare();
        // A subclass stops after super.prepare and leaves the map, data list, adapter and
        // decorations null, so addItem, addItemList and registerCustomViewType quietly do nothing
        // until it builds its own.
        if(getClass().equals(QBU_GridListView.class)== false){
            return;
        }
        mViewTypeMap = new HashMap<>();
        mViewTypeMap.put(VIEW_MODE_GRID, defaultGrid);
        mViewTypeMap.put(VIEW_MODE_LIST, defaultList);
        mViewDataList = new ArrayList<QBU_ItemInfoWrapper>();
        mGridListAdapter = new GridListAdapter();
        // The layout manager is created here, so setColumnCountInternal later takes its reuse
        // branch instead of building a new one.
        mLayoutManager = new StaggeredGridLayoutManager(mGridColumnCount, StaggeredGridLayoutManager.VERTICAL);
        // Both decorations must exist before changeDisPlayMode, which adds and removes them by
        // reference.
        GridItemDecoration = createGridItemDecoratorByColumns(mGridColumnCount);
        VerticalItemDecoration = new QBU_DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL,
                R.drawable.qbu_line_divider);
        // The adapter is attached before the mode is applied because setColumnCountInternal
        // notifies it.
        setAdapter(mGridListAdapter);
        changeDisPlayMode(currentViewMode);
    }
    /**
     * create new decorator
     * @param columnCount new Grid columns
     */
    protected RecyclerView.ItemDecoration createGridItemDecoratorByColumns(int columnCount){
        // Called from prepare and from setColumnCount; a subclass can override it to supply a
        // different decorator for a given column count.
        return new QBU_GridSpaceItemDecorator(columnCount, 8, false);
    }
    //change Grid column here
    public void setColumnCount(int newColumnCount) {
        // Zero, negative and unchanged counts are ignored. In list mode only the count and the
        // decoration are updated, and the new span count takes effect on the next switch to grid.
        if (newColumnCount > 0 && newColumnCount != mGridColumnCount) {
            mGridColumnCount = newColumnCount;
            //change Decoration
            // The old decoration is removed before it is replaced, so the decoration built for
            // the previous column count does not stay attached.
            removeItemDecoration(GridItemDecoration);
            GridItemDecoration = createGridItemDecoratorByColumns(mGridColumnCount);
            if(currentViewMode == VIEW_TYPE_GRID && isShowGridItemDecoration){
                addItemDecoration(GridItemDecoration);
            }
            if(currentViewMode == VIEW_TYPE_GRID) {
                setColumnCountInternal(newColumnCount);
            }
        }
    }

    /**
     * Internal Request set new Column Count
     * @param newColumnCount Column amount
     */
    protected void setColumnCountInternal(int newColumnCount){
        // Reached only when prepare did not build the manager, for example in a subclass.
        if (mLayoutManager == null) {//layout manger doesn't be initialized
            mLayoutManager = new StaggeredGridLayoutManager(newColumnCount, StaggeredGridLayoutManager.VERTICAL);
        } else {//re-calculate scrolling position
            // The scroll adjustment runs before the span count changes, using mGridColumnCount,
            // which setColumnCount has already set to the new value.
            adjustFirstVisibleItemPositionBaseOnSpanCount();
            mLayoutManager.setSpanCount(newColumnCount);
        }
        //apply new layout manager into recycleview
        setLayoutManager(mLayoutManager);
        if(mGridListAdapter != null){
            // A full rebind is needed because the view type equals the current mode, so holders
            // are recreated with that mode's layout and titles get that mode's line settings.
            mGridListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Try re-calculate item position to ensure that it will not be scrolled to the wrong position after changing column count
     */
    protected void adjustFirstVisibleItemPositionBaseOnSpanCount(){
        if(mGridListAdapter.getItemCount() > 0) {
            int[] firstVisibleItemList = null; //filled with the length of # of span
            int firstVisibleItemPos = -1;
            try {
                // The array has one entry per span, and only the first span's entry is used. If
                // the call throws a NullPointerException, the position stays -1 and the adjustment
                // is skipped.
                firstVisibleItemList = mLayoutManager.findFirstVisibleItemPositions(null);
                firstVisibleItemPos = firstVisibleItemList[0];
            } catch (NullPointerException nullPointerExcp) {
                nullPointerExcp.printStackTrace();
            }

            if (firstVisibleItemPos != RecyclerView.NO_POSITION){//some validatiion check to avoid the case getFirstVisibleItemPosition return NO_POSITION
                // Example: with 3 columns and first visible position 7, 7 % 3 = 1, so the view
                // scrolls to 6, the start of that row.
                if (firstVisibleItemPos % mGridColumnCount != 0) { //first visible item is not at the start of a row
                    //scrollToPosition will put specifiled item to begining first
                    firstVisibleItemPos = firstVisibleItemPos - (firstVisibleItemPos % mGridColumnCount);
                    mLayoutManager.scrollToPosition(firstVisibleItemPos);
                }
            }
        }
    }

    @Override
    protected int getLastVisibleItemPosition(){
        int[] lastPositions=null;
        // A negative base-class specifyPos returns NO_POSITION before the layout manager is
        // consulted.
        if(specifyPos<0){
            return NO_POSITION;
        }

        if(mLayoutManager != null && mGridListAdapter != null && mGridListAdapter.getItemCount() > 0){
            lastPositions = mLayoutManager.findLastVisibleItemPositions(null);
        }else{
            return NO_POSITION;
        }
        if(lastPositions != null && lastPositions.length > 0){
            // Returns the first span's last visible position, not the largest across spans as
            // checkLastVisibleItemPositionAtEndOfList does.
            return lastPositions[0];
        }

        return NO_POSITION;
    }

    @Override
    protected Object getAttachData(int pos){
        // An index at or past the end returns null rather than throwing; any exception from the
        // lookup is caught and also yields null.
        if(mViewDataList == null || mViewDataList.size() == 0 || pos >= mViewDataList.size()){
            return null;
        }
        try {
            return mViewDataList.get(pos).getAttached();
        }catch (Exception plainException){
            plainException.printStackTrace();
        }
        return null;
    }

    /**
     * compare last visible element position is equal to list size-1
     * if true means we meet bottom of the list.
     * @return true if the last item of the list is visible
     */
    @Override
    protected boolean checkLastVisibleItemPositionAtEndOfList(){
        //find last visible position (complete view)
        int[] lastPositions = null;
        // Because this starts at 0, a result in which every span is NO_POSITION leaves it at 0,
        // and that equals count - 1 only for a one-item list.
        int maxPosition=0;
        if(mLayoutManager != null && mGridListAdapter != null && mGridListAdapter.getItemCount() > 0){
            lastPositions = mLayoutManager.findLastCompletelyVisibleItemPositions(null);
        }else{
            return false;
        }
        if(lastPositions != null) {
            boolean isAllInvalidPosition = true;
            //check all of them is RecyclerView.NO_POSITION => trigger another to find last visible position(partial visible)
            for(int i = 0;i<lastPositions.length;i++ ){
                if(lastPositions[i] != RecyclerView.NO_POSITION){
                    isAllInvalidPosition = false;
                    break;
                }
            }
            if(isAllInvalidPosition){
                lastPositions = mLayoutManager.findLastVisibleItemPositions(null);
            }
            //pick biggest position value from multiple columns
            for (int i = 0; i < lastPositions.length; i++) {
                if (maxPosition < lastPositions[i]) {
                    maxPosition = lastPositions[i];
                }
            }
            // Example: 6 items, with spans reporting [5, -1], gives max 5, and 5 == 6 - 1, so the
            // end of the list has been reached.
            if (maxPosition != RecyclerView.NO_POSITION && maxPosition == mGridListAdapter.getItemCount() - 1) {
                return true;
            }
        }else{
            return false;
        }
        return false;
    }

    public void setDisPlayMode(@ViewMode int displayModeId){
        // Asking for the current mode does nothing, so decorations are not re-added and the
        // adapter is not rebound.
        if(currentViewMode == displayModeId){
            return;
        }
        currentViewMode = displayModeId;
        changeDisPlayMode(currentViewMode);
    }

    /**
     * 切換顯示模式
     * @param displayModeId 顯示模式的ID
     */
    protected void changeDisPlayMode(@ViewMode int displayModeId){
        // Any value other than the two modes falls through the switch and changes nothing.
        switch (displayModeId){
            case VIEW_MODE_GRID:
                // The other mode's decoration is removed first so that only one kind is attached
                // after a switch.
                removeItemDecoration(VerticalItemDecoration);
                if(isShowGridItemDecoration){
                    addItemDecoration(GridItemDecoration);
                }
                setColumnCountInternal(mGridColumnCount);
                break;
            case VIEW_MODE_LIST:
                removeItemDecoration(GridItemDecoration);
                addItemDecoration(VerticalItemDecoration);
                setColumnCountInternal(VIEW_MODE_LIST_COLUMN_COUNT);
                break;
        }
    }

    public void showGridSpace(boolean isShow){
        isShowGridItemDecoration = isShow;
        if(GridItemDecoration!=null){
            // Removing before adding keeps repeated showGridSpace(true) calls from attaching the
            // decoration twice. In list mode it is always removed, and the flag is kept for the
            // next switch to grid.
            if(isShow && currentViewMode == VIEW_MODE_GRID) {
                removeItemDecoration(GridItemDecoration);
                addItemDecoration(GridItemDecoration);
            }
            else{
                removeItemDecoration(GridItemDecoration);
            }
        }
    }

    @Override
    protected int getTotalInterfaceItemCount(){
        return mViewDataList!=null?mViewDataList.size():0;
    }

    @Override
    protected int getTotalDataItemCount(){
        return mViewDataList!=null?mViewDataList.size():0;
    }

    /**
     * GridListAdapter
     */
    private class GridListAdapter extends QBU_BaseRecycleViewAdapter implements View.OnClickListener, View.OnLongClickListener{

        @Override
        public void onBindViewHolder(@NonNull QBU_BaseViewHolder holder, int pos) {
            QBU_ItemInfoWrapper itemInfo=null;
            if(pos < 0 || pos >= getItemCount() || mViewDataList == null){
                return;
            }

            itemInfo = mViewDataList.get(pos);
            holder.mTag = itemInfo;
            // The holder is stored on the item view so that onClick and onLongClick can recover
            // it, and from its mTag the bound item.
            holder.itemView.setTag(holder);//set parent Container
            holder.itemView.setOnClickListener(this);
            // In action mode the long-click listener is removed, so long presses do not start
            // another selection.
            holder.itemView.setOnLongClickListener(isActionMode()?null:this);
            if(holder.mInfoIcon != null){
                holder.mInfoIcon.setOnClickListener(itemInfo.getConfig().hasInfoIcon?mItemInfoClickListenerImpl:null);
                holder.mInfoIcon.setTag(holder);
                // The info icon shows only outside action mode and only for items whose config has
                // hasInfoIcon.
                holder.mInfoIcon.setVisibility(isActionMode() || itemInfo.getConfig().hasInfoIcon==false?View.GONE:View.VISIBLE);
            }
            if(holder.mCheckIcon != null){
                // The check icon shows only in action mode and only for checkable items; its image
                // follows isChecked.
                holder.mCheckIcon.setVisibility(isActionMode() && itemInfo.getConfig().canBeCheck== true?View.VISIBLE:View.GONE);
                if(isActionMode()) {
                    if (itemInfo.isChecked) {
                        holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                    } else {
                        holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_UNCHECKED);
                    }
                }
            }
            //for longclick trigger immediately selected
            if(longClickID != -1 && longClickID == itemInfo.order && mItemSelectListener != null){
                if(holder.mCheckIcon != null){
                    holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                }
                itemInfo.isChecked = true;
                mItemSelectListener.onItemSelect(itemInfo.order,itemInfo.isChecked,itemInfo.getAttached());
                longClickID = -1;
            }
            if(holder.mTittle != null){
                holder.mTittle.setText(itemInfo.mTitle);
                // Selecting the title view lets a TextView set to marquee ellipsize start
                // scrolling.
                holder.mTittle.setSelected(enableTitleEllipsizeMarqee);
                if(currentViewMode == VIEW_MODE_LIST){
                    // List titles are single line; grid titles are limited to one line through
                    // setMaxLines.
                    holder.mTittle.setSingleLine(true);
                }else{
                    holder.mTittle.setSingleLine(false);
                    holder.mTittle.setMaxLines(1);
                }
            }

            if(holder instanceof QBU_GraphViewHolder){
                // Each QBU_GraphViewHolder, which both defaults use, passes its graph view and the
                // item's order to the image loading listener.
                mImageLoadingListener.onImageLoadingRequest(itemInfo.order, ((QBU_GraphViewHolder)holder).mItemGraph, itemInfo.getAttached());
            }

            // Gives custom holders the attached object so they can bind their own fields.
            holder.extraDataBind(itemInfo.getAttached());
        }

        @Override
        public int getItemViewType(int position) {
            // Every item has the same view type, so both layout and holder class depend only on
            // the current mode.
            return currentViewMode;
        }

        @Override
        public int getItemCount() {
            //must check object
            return mViewDataList!= null?mViewDataList.size():0;
        }

        @Override
        public void selectAll(boolean isSelect) {
            if(mViewDataList != null) {
                for (QBU_ItemInfoWrapper element : mViewDataList) {
                    // Every item's flag is set, including items whose config forbids checking; the
                    // full rebind then updates the icons.
                    element.isChecked = isSelect;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder)v.getTag();
            QBU_ItemInfoWrapper info = (QBU_ItemInfoWrapper)(holder.mTag);

            if(isActionMode()){
                //不可選取的項目直接變成false
                info.isChecked=info.getConfig().canBeCheck?!info.isChecked:false;
                //當前actionMode持續進行ui change
                if(holder.mCheckIcon != null){
                    holder.mCheckIcon.setImageResource(info.isChecked?DEFAULT_CHECKICON_CHECKED:DEFAULT_CHECKICON_UNCHECKED);
                }
                if(mItemSelectListener != null){
                    mItemSelectListener.onItemSelect(info.order,info.isChecked,info.getAttached());
                }
            }else{
                // Outside action mode a tap is a plain item click that reports the order and
                // attached object.
                if(mItemClickListener != null){
                    mItemClickListener.onItemClick(info.order,info.getAttached());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            QBU_BaseViewHolder holder;
            QBU_ItemInfoWrapper info;

            if (mItemLongClickListener != null && isActionMode() == false) {
                holder = (QBU_BaseViewHolder)v.getTag();
                info = (QBU_ItemInfoWrapper)(holder.mTag);
                mItemLongClickListener.onItemLongClick(info.order,info.getAttached());
                // The order, not the adapter position, is stored so the selection matches the base
                // class's select API. Returning true consumes the press even when no listener is
                // set.
                longClickID = info.order;// use order to instead pos(make it can follow QBU_RecycleView.select api signature)
            }
            return true;
        }

        @Override
        protected int getResIdByViewType(int viewType) {
            // A view type missing from the map gives resource id 0 and a null holder class.
            return mViewTypeMap.get(viewType)!=null?mViewTypeMap.get(viewType).getResId():0;
        }

        @Override
        protected Class getHolderClassByViewType(int viewType) {
            return mViewTypeMap.get(viewType)!=null?mViewTypeMap.get(viewType).getHolderClass():null;
        }

        @Override
        protected void OnEnteringActionMode() {

        }

        @Override
        protected void OnLeaveActionMode() {
            // Leaving action mode clears every item's checked flag.
            if(mViewDataList != null) {
                for (QBU_ItemInfoWrapper element : mViewDataList) {
                    element.isChecked = false;
                }
            }
        }
    }//End of GridListAdapter
    /**
     * ItemInfoClickListenerImpl
     */
    private class ItemInfoClickListenerImpl implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder)v.getTag();
            QBU_ItemInfoWrapper info = (QBU_ItemInfoWrapper)(holder.mTag);
            if(mItemInfoClickListener!= null){
                // The info icon itself is passed on so the listener can anchor UI to it.
                mItemInfoClickListener.OnItemInfoClick(info.order,holder.mInfoIcon,info.getAttached());
            }
        }
    }


    public void setTitleTextEllipsizeMarqueeEnable(boolean isEnable){
        enableTitleEllipsizeMarqee = isEnable;
    }
    /**
     * registerCustomViewType
     * @param viewType linked item view type.
     * @param resRef layout resource.
     * @param holder class can identify layout, it must inherit from viewholder
     */
    public void registerCustomViewType(int viewType, int resRef, Class<?> holder)
    {
        // Registration fails and is logged when the class does not extend QBU_BaseViewHolder, or
        // when the map has not been built.
        if(!QBU_BaseViewHolder.class.isAssignableFrom(holder) || mViewTypeMap == null){
            Log.i(TAG,"registerCustomViewType fail: Check if you use the wrong display type, view type, or your registered holder class doesn't inherit from QBU_BaseViewHolder");
            return ;
        }
        QBU_HolderLayoutPair customMapping = new QBU_HolderLayoutPair(holder, resRef);
        // Registering an existing key, such as VIEW_MODE_GRID, replaces that mode's default layout
        // and holder.
        mViewTypeMap.put(viewType, customMapping);
    }

    /**
     * Append extra one item info
     *
     * @param item
     */
    public void addItem(QBU_ItemInfoWrapper item){
        if(mViewDataList == null || item == null){
            return;
        }
        // Example: with 3 items already stored, the new item gets order 3, which is its index.
        item.order = mViewDataList.size();
        mViewDataList.add(item);
    }
    public void addItem(String title, Object attached, QBU_DisplayConfig config){
        addItem(config==null? new QBU_ItemInfoWrapper(QBU_GridListView.VIEW_TYPE_GRID,title,attached)
                :new QBU_ItemInfoWrapper(QBU_GridListView.VIEW_TYPE_GRID,title,attached,config));
    }
    public void addItem(String title,boolean isChecked, Object attached, QBU_DisplayConfig config){
        QBU_ItemInfoWrapper itemInfoWrapper = config==null? new QBU_ItemInfoWrapper(QBU_GridListView.VIEW_TYPE_GRID,title,attached)
                :new QBU_ItemInfoWrapper(QBU_GridListView.VIEW_TYPE_GRID,title,attached,config);
        // The requested checked state is kept only while the adapter is in action mode; otherwise
        // the wrapper keeps its initial state.
        if(mGridListAdapter !=null && mGridListAdapter.isActionMode()){
            itemInfoWrapper.isChecked = isChecked;
        }
        addItem(itemInfoWrapper);
    }
    public void addItemList(ArrayList<QBU_ItemInfoWrapper> itemList){
        if(mViewDataList == null || itemList == null){
            return;
        }
        // Example: with 2 items stored and 3 incoming, the incoming items get orders 2, 3 and 4.
        int order = mViewDataList.size();
        for(QBU_ItemInfoWrapper it:itemList){
            it.order = order;
            order++;
        }
        // The caller's wrapper objects are stored directly, and their order fields have already
        // been overwritten above.
        mViewDataList.addAll(itemList);
    }
    public void clearList(){
        if(mViewDataList != null) {
            mViewDataList.clear();
        }
    }

    @Override
    protected QBU_BaseRecycleViewAdapter getInternalAdapter(){
        // Gives the base class the adapter built in prepare, or null if prepare did not build one.
        return mGridListAdapter;
    }
}
