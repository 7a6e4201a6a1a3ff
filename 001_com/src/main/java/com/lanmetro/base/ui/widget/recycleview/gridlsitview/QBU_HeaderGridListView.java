/*
 * Shows items in a staggered grid or a list, grouped under optional header rows. Callers add
 * header groups and child items into a private data pool, which keeps them per group and only
 * marks itself dirty. The next notifyDataSetChanged flattens the groups into one display list of
 * headers, children and blank padding cells, and the adapter reads its count, view types and bound
 * items from that flat list. Header rows are made full span when attached, and the grid decorator
 * gives full-span views no offsets. Data, column or mode changes do not appear until a notify call
 * rebuilds the list.
 */
package com.lanmetro.base.ui.widget.recycleview.gridlsitview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_ItemInfoWrapper;
import com.lanmetro.base.ui.widget.recycleview.adapter.QBU_BaseRecycleViewAdapter;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;
import com.lanmetro.base.ui.widget.view.QBU_DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class QBU_HeaderGridListView extends QBU_GridListView {
    public static final String TAG = "QBU_HeaderGridListView";
    private HeaderGridListDataPool mDataPool = null;

    public QBU_HeaderGridListView(Context context) {
        super(context);
    }

    public QBU_HeaderGridListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_HeaderGridListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void prepare() {
        super.prepare();

        // Only an instance of exactly this class builds the pool and adapter below. A subclass
        // keeps whatever super.prepare set up, and mDataPool stays null, so every null-guarded
        // override in this class does nothing for it.
        if (!this.getClass().equals(QBU_HeaderGridListView.class))
            return;

        mViewTypeMap = new HashMap<>();
        mViewTypeMap.put(VIEW_MODE_GRID, defaultGrid);
        mViewTypeMap.put(VIEW_MODE_LIST, defaultList);
        // The pool must exist before changeDisPlayMode runs below, so that the current view mode
        // reaches it.
        mDataPool = new HeaderGridListDataPool();

        mGridListAdapter = new HeaderGridListAdapter();
        mLayoutManager = new StaggeredGridLayoutManager(mGridColumnCount, StaggeredGridLayoutManager.VERTICAL);
        GridItemDecoration = createGridItemDecoratorByColumns(mGridColumnCount);
        VerticalItemDecoration = new QBU_DividerItemDecoration(this.getContext(), 1, R.drawable.qbu_line_divider);

        this.setAdapter(mGridListAdapter);
        this.changeDisPlayMode(currentViewMode);
    }

    @Override
    protected void setColumnCountInternal(int count){
        // The pool learns the new count before super runs. The pool ignores the count unless its
        // view mode is 0.
        if (mDataPool != null)
            mDataPool.setColumnCount(count);
        super.setColumnCountInternal(count);
    }

    @Override
    public void selectAll(boolean val) {
        if (mDataPool != null)
            mDataPool.selectAll(val);
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ItemDecoration createGridItemDecoratorByColumns(int columns) {
        return new QBU_HeaderGridItemDecorator(columns, 8);
    }

    @Override
    protected void changeDisPlayMode(int mode) {
        // Records the mode in the pool and marks it dirty. The padding cells change with the mode,
        // so the flat list is rebuilt at the next notify.
        if (mDataPool != null)
            mDataPool.updateCurrentViewMode(mode);
        super.changeDisPlayMode(mode);
    }

    @Override
    public void notifyDataSetChanged() {
        // The flat list is rebuilt before the adapter is notified, so getItemCount and
        // getItemViewType already describe the new structure.
        if (mDataPool != null)
            mDataPool.updateListStructure();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged(boolean selectAll) {
        if (mDataPool != null)
            mDataPool.updateListStructure();
        super.notifyDataSetChanged(selectAll);
    }

    /**
     * 增加一個頭項目組
     * @param title 頭項目標題
     * @param userData 使用者資料
     * @return 回傳頭項目的id，沒有增加成功回傳-1
     */
    public int addHeaderGroup(String title, Object userData){
        // Returns the id the pool assigns, counting from 0 and not counting the hidden default
        // group. Returns -1 only when the pool was never built.
        if (mDataPool != null) {
            QBU_HeaderGroup newHeaderGroup = new QBU_HeaderGroup(title, userData);
            return mDataPool.addHeaderGroup(newHeaderGroup);
        }
        return -1;
    }

    /**
     * 直接增加一個EntryItem的資訊，以供List顯示
     *
     * @param itemInfo 輸入EntryItem的資料，以供增加
     */
    @Override
    public void addItem(QBU_ItemInfoWrapper itemInfo) {
        if (mDataPool != null) {
            // order is the number of children added so far through addChildItem, so the first item
            // gets 0. It is later passed back to click, select and image-loading listeners.
            itemInfo.order = mDataPool.getAllChildCount();
            // With no group id, the item goes into the hidden default group, which the pool
            // creates on first use.
            mDataPool.addChildItem(itemInfo);
        }
    }

    public void addItem(QBU_ItemInfoWrapper itemInfo, int headerGroupID){
        if (mDataPool != null) {
            // If no group has this id, the pool drops the item without counting it, but order has
            // already been written.
            itemInfo.order = mDataPool.getAllChildCount();
            mDataPool.addChildItem(headerGroupID, itemInfo);
        }
    }

    /**
     * 直接增加一個EntryItem的資訊，以供List顯示
     *
     * @param title    輸入該顯示檔案英文路徑
     * @param datas    存入該Item的Data
     * @param loadInfo clickIcon，clickView，jobType
     */
    public void addItem(String title, Object datas, QBU_DisplayConfig loadInfo, int headerGroupID) {

        QBU_ItemInfoWrapper itemInfo;
        if (loadInfo == null) {
            itemInfo = new QBU_ItemInfoWrapper(0, title, datas);
        } else {
            itemInfo = new QBU_ItemInfoWrapper(0, title, datas, loadInfo);
        }

        addItem(itemInfo, headerGroupID);
    }

    /**
     * 直接增加一個EntryItem的資訊，以供List顯示
     *
     * @param title       輸入該顯示檔案英文路徑
     * @param select      直接設定該檔案是否選取
     * @param datas       存入該Item的Data
     * @param loadSetting clickIcon，clickView，jobType
     */
    public void addItem(String title, boolean select, Object datas, QBU_DisplayConfig loadSetting, int headerGroupID) {

        QBU_ItemInfoWrapper itemInfo;
        if (loadSetting == null) {
            itemInfo = new QBU_ItemInfoWrapper(0, title, datas);
        } else {
            itemInfo = new QBU_ItemInfoWrapper(0, title, datas, loadSetting);
        }
        // The select flag is applied only while the adapter is in action mode. Otherwise isChecked
        // keeps the wrapper's own value.
        if ((mGridListAdapter != null) && mGridListAdapter.isActionMode()) {
            itemInfo.isChecked = select;
        }

        addItem(itemInfo, headerGroupID);
    }

    @Override
    public void addItemList(ArrayList<QBU_ItemInfoWrapper> ChildArray) {
        if (mDataPool != null) {
            mDataPool.addChildList(ChildArray);
        }
    }

    @Override
    public void clearList() {
        if (mDataPool != null)
            mDataPool.dropAllData();
    }


    /**
     * The holder is stored under key 2, the view type the pool reports for header rows, whatever
     * type is passed. The class must extend QBU_BaseViewHolder, or only a log line results.
     */
    public void registerHeaderViewType(int type, Class<?> HolderClass) {
        if (QBU_BaseViewHolder.class.isAssignableFrom(HolderClass) && (mViewTypeMap != null)) {
            QBU_HolderLayoutPair pair = new QBU_HolderLayoutPair(HolderClass, type);
            mViewTypeMap.put(2, pair);
        } else {
            Log.i(TAG, "registerCustomViewType fail: Check if you use the wrong display type, view type, or your registered holder class doesn't inherit from QBU_BaseViewHolder");
        }
    }

    private class HeaderGridListAdapter extends QBU_BaseRecycleViewAdapter implements OnClickListener, OnLongClickListener {

        @Override
        public void onBindViewHolder(QBU_BaseViewHolder holder, int position) {

            // Also guards against a bind arriving while the flat list is shorter than the adapter
            // last reported.
            if ((position < 0) || (position >= getItemCount()) || (QBU_HeaderGridListView.this.mDataPool == null))
                return;

            QBU_ItemInfoWrapper itemInfo = QBU_HeaderGridListView.this.mDataPool.getItemByPosition(position);

            holder.mTag = itemInfo;
            holder.itemView.setTag(holder);

            // Header rows bind only visibility and extra data. The hidden default group's header
            // is stored with display off, so it binds as GONE.
            if (itemInfo instanceof QBU_HeaderGroup){
                if ( !((QBU_HeaderGroup) itemInfo).isDisplayHeader())
                    holder.itemView.setVisibility(View.GONE);
                else
                    holder.itemView.setVisibility(View.VISIBLE);
                holder.extraDataBind(itemInfo.getAttached());
                return; // header
            }

            // Padding cells fill out a grid row. They are laid out but invisible, and listeners
            // are cleared so a recycled holder cannot fire clicks for an earlier item.
            if (itemInfo.getConfig().isPaddingItem) {
                holder.itemView.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
                return;
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(this);

                // A long click only starts selection, so it is disabled while selection is already
                // active.
                if (isActionMode)
                    holder.itemView.setOnLongClickListener(null);
                else
                    holder.itemView.setOnLongClickListener(this);
            }

            if (holder.mInfoIcon != null) {
                holder.mInfoIcon.setOnClickListener(itemInfo.getConfig().hasInfoIcon ? mItemInfoClickListenerImpl : null);
                holder.mInfoIcon.setTag(holder); //->onclick 取用
                holder.mInfoIcon.setVisibility( isActionMode || !itemInfo.getConfig().hasInfoIcon ? View.GONE : View.VISIBLE);
            }

            if (holder.mCheckIcon != null) {
                holder.mCheckIcon.setVisibility( (isActionMode && (itemInfo.getConfig().canBeCheck)) ? View.VISIBLE : View.GONE);

                if (isActionMode()) {
                    if (itemInfo.isChecked)
                        holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                    else
                        holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_UNCHECKED);
                }
            }

            // Completes a long click: onLongClick stores the item's order in longClickID, and the
            // next bind of that item checks it, reports the selection once, then resets the id to
            // -1.
            if (QBU_HeaderGridListView.this.longClickID != -1 &&
                    QBU_HeaderGridListView.this.longClickID == itemInfo.order &&
                    QBU_HeaderGridListView.this.mItemSelectListener != null) {
                if (holder.mCheckIcon != null)
                    holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                itemInfo.isChecked = true;
                QBU_HeaderGridListView.this.mItemSelectListener.onItemSelect(itemInfo.order, itemInfo.isChecked, itemInfo.getAttached());
                QBU_HeaderGridListView.this.longClickID = -1;
            }

            if (holder.mTittle != null) {
                holder.mTittle.setText(itemInfo.mTitle);
                holder.mTittle.setSelected(enableTitleEllipsizeMarqee);
                // Mode 1 gets a true single line. Other modes allow wrapping but cap the title at
                // one line.
                if (QBU_HeaderGridListView.this.currentViewMode == 1)
                    holder.mTittle.setSingleLine(true);
                else {
                    holder.mTittle.setSingleLine(false);
                    holder.mTittle.setMaxLines(1);
                }
            }

            if (holder instanceof QBU_GraphViewHolder) {
                // An image request is sent on every bind of a graph holder, including rebinds of
                // the same item.
                QBU_HeaderGridListView.this.mImageLoadingListener.onImageLoadingRequest(itemInfo.order, ((QBU_GraphViewHolder) holder).mItemGraph, itemInfo.getAttached());
            }

            holder.extraDataBind(itemInfo.getAttached());
        }

        @Override
        public void onViewAttachedToWindow(QBU_BaseViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // mTag is set in onBindViewHolder, so this relies on binding happening before attach.
            // Full span makes a header take a whole row, and the decorator then skips it.
            if (holder.mTag instanceof QBU_HeaderGroup){
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                    p.setFullSpan(true);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (mDataPool != null)
                return mDataPool.getItemViewTypeByPosition(position);
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return (mDataPool != null) ? mDataPool.getItemCount() : 0;
        }

        @Override
        public void onClick(View holderItemView) {

            // The view's tag holds the holder and the holder's mTag holds the item, both set in
            // onBindViewHolder. The casts depend on that.
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder) holderItemView.getTag();
            QBU_ItemInfoWrapper itemInfo = (QBU_ItemInfoWrapper) holder.mTag;

            if (isActionMode) {
                // An item that cannot be checked is forced unchecked instead of toggled, and the
                // listener still receives the false state.
                if (itemInfo.getConfig().canBeCheck)
                    itemInfo.isChecked = !itemInfo.isChecked;
                else
                    itemInfo.isChecked = false;

                if (holder.mCheckIcon != null)
                    holder.mCheckIcon.setImageResource(itemInfo.isChecked ? DEFAULT_CHECKICON_CHECKED : DEFAULT_CHECKICON_UNCHECKED);

                if (mItemSelectListener != null)
                    mItemSelectListener.onItemSelect(itemInfo.order, itemInfo.isChecked, itemInfo.getAttached());

            } else {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(itemInfo.order, itemInfo.getAttached());
            }
        }

        @Override
        public boolean onLongClick(View holderItemView) {
            // Returns true even with no listener or in action mode, so the long press is always
            // consumed.
            if (mItemLongClickListener != null) {
                if (!isActionMode) {
                    QBU_BaseViewHolder holder = (QBU_BaseViewHolder) holderItemView.getTag();
                    QBU_ItemInfoWrapper itemInfo = (QBU_ItemInfoWrapper) holder.mTag;

                    mItemLongClickListener.onItemLongClick(itemInfo.order, itemInfo.getAttached());
                    QBU_HeaderGridListView.this.longClickID = itemInfo.order;
                }
            }
            return true;
        }

        @Override
        protected int getResIdByViewType(int viewType) {
            // Unknown view types give 0 here and null below.
            if (mViewTypeMap != null && (mViewTypeMap.get(viewType) != null)) {
                return mViewTypeMap.get(viewType).getResId();
            }
            return 0;
        }

        @Override
        protected Class getHolderClassByViewType(int viewType) {
            if (mViewTypeMap != null && (mViewTypeMap.get(viewType) != null)) {
                return mViewTypeMap.get(viewType).getHolderClass();
            }
            return null;
        }

        @Override
        protected void OnEnteringActionMode() {
        }

        @Override
        protected void OnLeaveActionMode() {
            // Leaving selection unchecks every row in the flat list, headers and padding included.
            // The holders are not rebound here.
            if (QBU_HeaderGridListView.this.mDataPool != null)
                QBU_HeaderGridListView.this.mDataPool.selectAll(false);
        }
    }



    /**
     * Owns the group structure and the flattened display list. needUpdateStructure is a dirty flag
     * that every mutation sets and only updateListStructure clears.
     */
    private class HeaderGridListDataPool {

        private static final int UNSHOWN_HEADERGROUP_ID = -1; // 不會被顯示的頭項目的id
        private int columnCount = 0;
        private int viewMode = 0;
        /**
         * A single shared instance is added for every blank cell, so a change to it affects all
         * padding positions.
         */
        private QBU_ItemInfoWrapper paddingItem = null; //存表格空白項目
        private int allChildCount = 0;
        private QBU_HeaderGroup defaultUnShownGroup = null;         // 不會被顯示的預設頭項目
        private boolean needUpdateStructure = false;                // 要求更新GridList的結構(Group/Child)
        private ArrayList<QBU_ItemInfoWrapper> mFlatList = new ArrayList<>();  // 最後Adapter用來顯示的結構(放Header)
        /**
         * Iteration order is insertion order, so groups show in the order added. The hidden
         * default group is placed wherever it was first inserted.
         */
        private LinkedHashMap<Integer, QBU_HeaderGroup> mGroupMap = new LinkedHashMap<>(); // 以Map的型態記錄所有Header和子項目


        public HeaderGridListDataPool() {
            paddingItem = new QBU_ItemInfoWrapper(0, "",  null, new QBU_DisplayConfig(true));
            defaultUnShownGroup = new QBU_HeaderGroup(UNSHOWN_HEADERGROUP_ID, "GoneHeaderGroup", null);
            defaultUnShownGroup.setDisplayHeader(false);
        }

        private void updateListStructure() {
            if (needUpdateStructure == false)
                return;

            needUpdateStructure = false;
            mFlatList.clear();

            int addedGroupCount = 0;
            for (QBU_HeaderGroup headerGroup: mGroupMap.values()){
                if (headerGroup.size() > 0){
                    if (headerGroup.getGroupId() == UNSHOWN_HEADERGROUP_ID){
                        // the hidden default group only gets a header entry when it follows another group
                        if (addedGroupCount != 0)
                            mFlatList.add(headerGroup);
                    } else {
                        if (headerGroup.isDisplayHeader()){
                            mFlatList.add(headerGroup);
                        }
                    }
                    // Groups with no children are skipped whole, header included, and they do not
                    // count toward addedGroupCount.
                    mFlatList.addAll(headerGroup.getChildList());
                    // fill the last grid row of the group with blank items
                    if (viewMode == 0 && columnCount >= 1) {
                        // Cells needed to finish the last row. With 3 columns and 7 children: 7 %
                        // 3 = 1, then 3 − 1 = 2 padding cells. With 6 children: (3 − 0) % 3 = 0,
                        // none.
                        int paddingCount = (columnCount - (headerGroup.size() % columnCount)) % columnCount;
                        for (int i = 0; i < paddingCount; ++i){
                            mFlatList.add(paddingItem);
                        }
                    }
                    addedGroupCount++;
                }
            }
        }

        private boolean checkDefaultUnShonwGroupCreated(){
            return (mGroupMap.get(UNSHOWN_HEADERGROUP_ID) != null) ? true : false;
        }

        public void setColumnCount(int column){
            // A count set while not in mode 0 is dropped, and columnCount keeps its earlier value.
            if (viewMode != 0)
                return;

            columnCount = column;
            needUpdateStructure = true;
        }

        public void updateCurrentViewMode(int viewMode){
            this.viewMode = viewMode;
            needUpdateStructure = true;
        }

        public int getItemCount(){
            return mFlatList.size();
        }

        public QBU_ItemInfoWrapper getItemByPosition(int position){
            // Throws IndexOutOfBoundsException for a position outside the flat list.
            // onBindViewHolder checks the range before calling.
            return mFlatList.get(position);
        }

        public int getItemViewTypeByPosition(int position){
            if (mFlatList.get(position) instanceof QBU_HeaderGroup){
                return 2;
            }
            return viewMode;
        }

        public void selectAll(boolean val) {
            for (QBU_ItemInfoWrapper info: mFlatList) {
                info.setChecked(val);
            }
        }

        public int addHeaderGroup(QBU_HeaderGroup headerGroup){
            int newGroupId = -1;
            // The hidden group sits in the map under -1, so it is left out of the count. With the
            // hidden group and groups 0 and 1 the map size is 3, giving id 2; without it the size
            // is 2, also giving 2.
            if (checkDefaultUnShonwGroupCreated())
                newGroupId = mGroupMap.size() - 1; //隱藏group不佔ID
            else
                newGroupId = mGroupMap.size();

            headerGroup.setGroupId(newGroupId);
            mGroupMap.put(newGroupId, headerGroup);
            needUpdateStructure = true;
            return newGroupId;
        }

        public void addChildItem(int headerGroupId, QBU_ItemInfoWrapper itemInfoWrapper){
            QBU_HeaderGroup headerGroup = mGroupMap.get(headerGroupId);
            if (headerGroup != null){
                headerGroup.addChildItem(itemInfoWrapper);
                // allChildCount grows only when the group exists, and it is the source of the next
                // item's order.
                allChildCount++;
                needUpdateStructure = true;
            }
        }

        public void addChildItem(QBU_ItemInfoWrapper itemInfo){
            if (!checkDefaultUnShonwGroupCreated()) {
                // Adding the hidden group here, on first use, fixes its place in the map's
                // iteration order.
                mGroupMap.put(UNSHOWN_HEADERGROUP_ID, defaultUnShownGroup);
            }
            addChildItem(UNSHOWN_HEADERGROUP_ID, itemInfo);
        }

        public void addChildList(ArrayList<QBU_ItemInfoWrapper> childItemList){
            if (!checkDefaultUnShonwGroupCreated()) {
                mGroupMap.put(UNSHOWN_HEADERGROUP_ID, defaultUnShownGroup);
            }
            addChildList(UNSHOWN_HEADERGROUP_ID, childItemList);
        }

        public void addChildList(int headerGroupId, ArrayList<QBU_ItemInfoWrapper> childItemList) {
            QBU_HeaderGroup headerGroup = mGroupMap.get(headerGroupId);
            if (headerGroup != null){
                headerGroup.addChildList(childItemList);
            }
            // The dirty flag is set even when the group is missing. allChildCount is not changed
            // on this path.
            needUpdateStructure = true;
        }

        public int getAllChildCount(){
            return allChildCount;
        }

        public void dropAllData(){
            // The map is emptied, so the reused hidden group is put back only when the next
            // ungrouped child arrives. Its old children are cleared first so they do not come back
            // with it.
            mGroupMap.clear();
            mFlatList.clear();
            if (defaultUnShownGroup != null)
                defaultUnShownGroup.clear();
            allChildCount = 0;
            needUpdateStructure = true;
        }
    }

    /**
     * A header is itself an item wrapper, so it can sit in the same flat list as its children and
     * be told apart with instanceof.
     */
    private static class QBU_HeaderGroup extends QBU_ItemInfoWrapper{

        private int groupId = -1;
        private boolean isDisplayHeader = true;
        private ArrayList<QBU_ItemInfoWrapper> mChildList = new ArrayList<QBU_ItemInfoWrapper>(); // 放所有的項目

        public QBU_HeaderGroup(String title, Object data){
            // Builds the wrapper with 2, the header view type, then stores the user data as the
            // header's attached data, which extraDataBind receives.
            super(2, title, data);
            mAttached = data;
        }

        public QBU_HeaderGroup(int id, String title, Object data){
            this(title, data);
            groupId = id;
        }

        public void addChildItem(QBU_ItemInfoWrapper info){
            mChildList.add(info);
        }

        public void addChildList(ArrayList<QBU_ItemInfoWrapper> childItemList){
            mChildList.addAll(childItemList);
        }

        public ArrayList<QBU_ItemInfoWrapper> getChildList(){
            return mChildList;
        }

        public int size(){
            return mChildList.size();
        }

        public void setGroupId(int id){
            groupId = id;
        }

        public int getGroupId(){
            return groupId;
        }

        public boolean isDisplayHeader(){
            return isDisplayHeader;
        }

        public void setDisplayHeader(boolean display){
            isDisplayHeader = display;
        }

        public void clear(){
            mChildList.clear();
        }
    }


    /**
     * Grid spacing for staggered layouts: each column's inner gap is split between its left and
     * right offsets so the columns stay equal in width.
     */
    private static class QBU_HeaderGridItemDecorator extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private int userSpacing;

        public QBU_HeaderGridItemDecorator(int spanCount, int spacing){
            this.spanCount = spanCount;
            userSpacing = spanCount;

            // Rounds spacing to a multiple of spanCount so the divisions in getItemOffsets are
            // exact. With 8 and 3 columns: 8 / 3 ≈ 2.67, which rounds to 3, giving 9. With 10
            // columns, 0.8 < 1 gives 10. A spanCount of 0 throws ArithmeticException here.
            if ((spacing % spanCount) == 0)
                this.spacing = spacing;
            else {
                float times = (float)spacing / (float)spanCount;

                if (times < 1.0f)
                    this.spacing = spanCount;
                else
                    this.spacing = Math.round(times) * spanCount;
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            parent.getChildAdapterPosition(view);
            int position = params.getSpanIndex();
            // Full-span views, the header rows here, get no spacing.
            if (params.isFullSpan())
                return;

            // With spacing 9 and 3 columns, span index 0 gets left 0 and right 6, index 1 gets 3
            // and 3, and index 2 gets 6 and 0. Each column loses 6 pixels, and adjacent columns
            // are separated by 9.
            outRect.left = spacing * position / spanCount;
            outRect.right = spacing - (spacing * (position + 1) / spanCount);
            outRect.bottom = spacing;
        }
    }
}
