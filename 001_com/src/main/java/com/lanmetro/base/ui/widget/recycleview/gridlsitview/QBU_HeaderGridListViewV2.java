/*
 * Shows items in collapsible groups, each with an optional full-width header, as a staggered grid
 * of several columns or as a single-column list. Callers first register holder and layout pairs
 * and grid/list mappings, then add groups and children to the flattened group list, and then call
 * notifyDataSetChanged, which rebuilds the flat position list the adapter reads from. In grid mode
 * that list pads each group's last row with placeholder children so the next header starts on a
 * fresh row, and the grid and list decorations use each group's row arithmetic for spacing,
 * padding and dividers. Selection lives in each wrapper's isChecked flag and each header's
 * child-select count, and changes through clicks, long clicks, drag ranges and selectAll. prepare
 * must run before the other calls, because it creates the manager, data list, adapter and layout
 * manager.
 */
package com.lanmetro.base.ui.widget.recycleview.gridlsitview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_ItemChangePayload;
import com.lanmetro.base.ui.widget.recycleview.QBU_ItemInfoWrapper;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.adapter.QBU_BaseRecycleViewAdapter;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

public class QBU_HeaderGridListViewV2 extends QBU_RecycleView {

    public static final String TAG = "HeaderGridListViewV2";
    public static final int VIEW_MODE_GRID = 0;
    public static final int VIEW_MODE_LIST = 1;

    /**
     * Maps each view mode, used as an array index, to a registered layout pair id, so one item
     * view type can inflate a different layout in grid and in list mode.
     */
    public static class ViewModeLayoutMapping {

        public int[] mappingArray = null;

        public ViewModeLayoutMapping(int... mapping) {
            mappingArray = mapping;
        }

        /**
         * A mode past the end of the array falls back to entry 0. With mapping (3, 5), mode 1
         * gives 5, while a mode of 2 gives 3.
         */
        public int getViewType(int viewMode) {
            return viewMode < mappingArray.length ? mappingArray[viewMode] : mappingArray[0];
        }
    }

    /**
     * Keeps two id spaces. Layout pair ids run from 0 upward and are what the adapter uses as
     * RecyclerView view types. Mapping ids start at INTRENAL_VIEW_TYPE_SHIFT and are what item
     * wrappers carry; the current view mode turns a mapping id into a layout pair id.
     */
    protected class ViewTypeManager {
        ArrayList<QBU_HolderLayoutPair> mLayoutPairList = new ArrayList<QBU_HolderLayoutPair>();
        ArrayList<ViewModeLayoutMapping> mViewModeLayoutMappingList = new ArrayList<ViewModeLayoutMapping>();
        /**
         * Offset that keeps mapping ids apart from layout pair ids: the first mapping gets 0x1000
         * (4096), the second 4097, and anything below 4096 is treated as not being a mapping id.
         */
        public final int INTRENAL_VIEW_TYPE_SHIFT = 0x1000;

        protected ViewTypeManager() {

        }

        /**
         * Returns the index of an existing equal pair instead of adding a duplicate, so repeated
         * registration of the same pair yields the same id.
         */
        public int registerLayoutPair(QBU_HolderLayoutPair pair) {
            if (mLayoutPairList.contains(pair))
                return mLayoutPairList.indexOf(pair);

            mLayoutPairList.add(pair);
            return mLayoutPairList.size() - 1;
        }

        /**
         * Used by the adapter, whose view types are layout pair ids. An id past the end gives
         * null; a negative id is not checked here.
         */
        public QBU_HolderLayoutPair getHolderLayoutPair(int i_LayoutPairId) {
            if (i_LayoutPairId < mLayoutPairList.size())
                return mLayoutPairList.get(i_LayoutPairId);
            return null;
        }

        /**
         * Unlike getHolderLayoutPairId, this goes on to fetch the pair itself. A mapping id at or
         * above the shift that was never registered makes the list lookup throw.
         */
        public QBU_HolderLayoutPair getHolderLayoutPairByViewType(int viewType, int viewMode) {
            if (viewType < INTRENAL_VIEW_TYPE_SHIFT)
                return null;

            ViewModeLayoutMapping mapping = mViewModeLayoutMappingList.get(viewType - INTRENAL_VIEW_TYPE_SHIFT);
            int i_LayoutPairId = mapping.getViewType(viewMode);
            return mLayoutPairList.get(i_LayoutPairId);
        }

        /**
         * Returns -1 for a value below the shift, which getItemViewType then hands to the adapter
         * as the view type.
         */
        public int getHolderLayoutPairId(int viewType, int viewMode) {
            if (viewType < INTRENAL_VIEW_TYPE_SHIFT)
                return -1;

            ViewModeLayoutMapping mapping = mViewModeLayoutMappingList.get(viewType - INTRENAL_VIEW_TYPE_SHIFT);
            return mapping.getViewType(viewMode);
        }

        /**
         * Every layout pair id in the mapping must already be registered, otherwise -1 is returned
         * and nothing is stored; so pairs must be registered before the mappings that use them.
         */
        public int registerViewTypeDisplayModeMapping(ViewModeLayoutMapping mapping) {
            /**
             * Check all the HolderLayoutPair is exist. If not. Return -1
             */
            boolean complete = true;
            for (int id : mapping.mappingArray) {
                if (!checkLayoutPairExist(id)) {
                    complete = false;
                    break;
                }
            }
            if (!complete)
                return -1;

            // contains relies on equals, so an already stored mapping is found again and keeps its
            // view type.
            if (mViewModeLayoutMappingList.contains(mapping))
                return mViewModeLayoutMappingList.indexOf(mapping) +
                        INTRENAL_VIEW_TYPE_SHIFT;

            // The new view type is the list index the mapping is about to take plus the shift,
            // e.g. the third mapping gets 0x1000 + 2.
            int int_ViewType = mViewModeLayoutMappingList.size() +
                    INTRENAL_VIEW_TYPE_SHIFT;
            mViewModeLayoutMappingList.add(mapping);
            return int_ViewType;
        }

        public boolean checkLayoutPairExist(int id) {
            return (id >= 0 && id < mLayoutPairList.size());
        }

        /**
         * True only for values in the range 0x1000 up to 0x1000 + mapping count - 1;
         * addHeaderGroup uses it to reject unregistered view types.
         */
        public boolean checkViewTypeExist(int viewType) {
            if (viewType < INTRENAL_VIEW_TYPE_SHIFT)
                return false;

            int index = viewType - INTRENAL_VIEW_TYPE_SHIFT;

            return (index >= 0 && index < mViewModeLayoutMappingList.size());
        }
    }

    protected int mViewMode = VIEW_MODE_GRID;

    /**
     * The data list is told the new mode first, because updateGridColumn, reached through
     * setColumnCountInternal, ignores column changes unless the data list is already in grid mode.
     * The decoration of the other mode is removed before the new one is added, so both are never
     * attached together. A mode other than grid or list only updates the data list.
     */
    protected void changeDisPlayMode(int i_ViewMode) {
        mDataList.updateCurrentViewMode(i_ViewMode);
        switch (i_ViewMode) {
            case VIEW_MODE_GRID:
                removeItemDecoration(mListItemDecoration);
                // The grid decoration is optional; the list decoration is always added in list
                // mode.
                if(isShowGridItemDecoration) {
                    addItemDecoration(mGridItemDecoration);
                }
                setColumnCountInternal(mGridColumnCount);
                break;
            case VIEW_MODE_LIST:
                removeItemDecoration(mGridItemDecoration);
                addItemDecoration(mListItemDecoration);
                setColumnCountInternal(1);
                break;
        }
    }

    /**
     * Padding items depend on the column count, so the data list gets it before
     * notifyDataSetChanged rebuilds the flat list at the end. The layout manager is created only
     * on first use; after that the first visible row is realigned before the span count changes.
     */
    protected void setColumnCountInternal(int columnCount) {

        if(mDataList != null) {
            mDataList.updateGridColumn(columnCount);
        }

        if (mLayoutManager == null)
            mLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        else {
            adjustFirstVisibleItemPositionBaseOnSpanCount();
            mLayoutManager.setSpanCount(columnCount);
        }
        setLayoutManager(mLayoutManager);
        notifyDataSetChanged();
    }

    /**
     * Scrolls to the first position of the row that holds the first visible item, so the
     * visible rows stay aligned to the column count before the span count changes.
     */
    protected void adjustFirstVisibleItemPositionBaseOnSpanCount() {
        // An empty adapter skips the realignment entirely.
        if (mAdapter.getItemCount() > 0) {
            int firstVisibleItemIndex = -1;
            try {
                // findFirstVisibleItemPositions returns one entry per span; only the first span's
                // position is used. A NullPointerException here is printed and leaves the index at
                // -1, so no scroll happens.
                firstVisibleItemIndex = mLayoutManager.findFirstVisibleItemPositions(null)[0];
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (firstVisibleItemIndex != -1 && (firstVisibleItemIndex % mGridColumnCount) != 0) {
                int first = firstVisibleItemIndex - (firstVisibleItemIndex % mGridColumnCount);
                mLayoutManager.scrollToPosition(first);
            }
        }
    }

    /**
     * Icon resource for a checked check icon; subclasses can override it and
     * getActionSelectNormalIcon to change both icons used throughout binding and clicks.
     */
    protected int getActionSelectedIcon() {
        return DEFAULT_CHECKICON_CHECKED;

    }

    protected int getActionSelectNormalIcon() {
        return DEFAULT_CHECKICON_UNCHECKED;
    }

    /**
     * Grid spacing that spreads a fixed gap evenly across columns, plus per-group top and bottom
     * padding on the first and last rows.
     */
    private class QBU_HeaderGridItemDecorator extends ItemDecoration {
        private int spacing;
        private int userSpacing;
        private int spanCount;

        /**
         * spacing is rounded to a multiple of spanCount so the per-column shares in getItemOffsets
         * divide exactly. Examples: spacing 8 with 2 columns stays 8; with 3 columns the ratio
         * 2.67 rounds to 3, giving 9; with 10 columns the ratio 0.8 is below 1, so spacing becomes
         * 10. spanCount must be positive; setColumnCount rejects values at or below 0.
         */
        public QBU_HeaderGridItemDecorator(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.userSpacing = spanCount;

            if (spacing % spanCount == 0)
                this.spacing = spacing;
            else {
                float ratio = (float) spacing / spanCount;
                if (ratio < 1)
                    this.spacing = this.spanCount;
                else
                    this.spacing = Math.round(ratio) * this.spanCount;
            }
        }

        /**
         * The header paddings are worked out before the full-span check, but full-span items,
         * which are the headers, return with no offsets at all.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {

            int spanIndex = 0;

            final StaggeredGridLayoutManager.LayoutParams layoutparams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int position = parent.getChildAdapterPosition(view);
            // A detached view gives position -1; getItemInfoByPosition then returns null and the
            // instanceof test below skips the padding logic.
            QBU_ItemInfoWrapper itemInfo = mDataList.getItemInfoByPosition(position);

            int paddingTop = 0;
            int paddingBottom = 0;
            if (itemInfo instanceof QBU_GroupChild) {
                QBU_GroupChild child = (QBU_GroupChild) itemInfo;
                QBU_HeaderGroup headerGroup = mDataList.getHeaderGroup(child.groupId);

                // Top padding wins over bottom padding; a child in a single-row group gets only
                // the top one when both are set. Padding items keep orderInGroup 0, so they also
                // land in this branch when topPadding is positive.
                if(headerGroup.topPadding > 0 && headerGroup.isFirstRowOfGroup(child.orderInGroup, spanCount)) {
                    paddingTop = headerGroup.topPadding;
                } else if(headerGroup.bottomPadding > 0 &&
                        (child.getConfig().isPaddingItem || headerGroup.isLastRowOfGroup(child.orderInGroup, spanCount))) {
                    paddingBottom = headerGroup.bottomPadding;
                }
            }

            // spanIndex is the column the layout manager put the item in.
            spanIndex = layoutparams.getSpanIndex();
            /**Full Span Item*/
            if (layoutparams.isFullSpan())
                return;

            // item position
            outRect.left = spacing * spanIndex / spanCount;
            // With spacing 9 and 3 columns: column 0 gets left 0 and right 6, column 1 gets left 3
            // and right 3, column 2 gets left 6 and right 0. Each item gives up 6 pixels in total
            // and adjacent items end 9 apart.
            outRect.right = spacing - (spanIndex + 1) * spacing / spanCount;
            outRect.bottom = spacing;

            if(paddingTop > 0) {
                outRect.top += paddingTop;
            }

            if(paddingBottom > 0) {
                outRect.bottom += paddingBottom;
            }
        }
    }

    /**
     * List-mode divider under each child, taken from the theme's listDivider, plus per-group top
     * and bottom padding, using the group row math with a column count of 1.
     */
    private class QBU_HeaderListItemDecorator extends ItemDecoration {

        /**
         * Read once when the decoration is built, so theme changes made later are not picked up.
         */
        private Drawable mDivider = getListDividerDrawable();

        public QBU_HeaderListItemDecorator(Context context) {
        }

        @Override
        public void onDraw(Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                int int_Position_GroupChild = parent.getChildAdapterPosition(child);
                QBU_ItemInfoWrapper info = mDataList.getItemInfoByPosition(int_Position_GroupChild);
                // Headers are not QBU_GroupChild, so they never get a drawn divider.
                if(info instanceof QBU_GroupChild) {
                    QBU_GroupChild child_group = (QBU_GroupChild) info;
                    QBU_HeaderGroup headerGroup = mDataList.getHeaderGroup(child_group.groupId);
                    if (child_group.getConfig().isPaddingItem)
                        continue;
                    // With one column, the last row is the last child, so no divider is drawn
                    // under a group's final child.
                    if(headerGroup.isLastRowOfGroup(child_group.orderInGroup, 1))
                        continue;

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + mDivider.getIntrinsicHeight();
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        }

        /**
         * Every item, headers included, reserves the divider height below itself; this is set
         * before the position check, so even detached views keep it.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());

            int paddingTop = 0;
            int paddingBottom = 0;

            int int_Position_GroupChild = parent.getChildAdapterPosition(view);
            if(int_Position_GroupChild < 0)
                return;
            QBU_ItemInfoWrapper info = mDataList.getItemInfoByPosition(int_Position_GroupChild);
            if(info instanceof QBU_GroupChild) {
                QBU_GroupChild child = (QBU_GroupChild) info;
                QBU_HeaderGroup headerGroup = mDataList.getHeaderGroup(child.groupId);

                // As in grid mode, top padding takes precedence; the bottom padding goes to
                // padding items or to the group's last child.
                if(headerGroup.topPadding > 0 && headerGroup.isFirstRowOfGroup(child.orderInGroup, 1)) {
                    paddingTop = headerGroup.topPadding;
                } else if(headerGroup.bottomPadding > 0 &&
                        (child.getConfig().isPaddingItem || headerGroup.isLastRowOfGroup(child.orderInGroup, 1))) {
                    paddingBottom = headerGroup.bottomPadding;
                }

            }

            if(paddingTop > 0) {
                outRect.top += paddingTop;
            }

            if(paddingBottom > 0) {
                outRect.bottom += paddingBottom;
            }
        }
    }

    protected RecyclerView.ItemDecoration mListItemDecoration = null;
    protected RecyclerView.ItemDecoration mGridItemDecoration = null;
    protected StaggeredGridLayoutManager mLayoutManager = null;

    /**
     * Flat count: visible headers, children of expanded groups and padding items.
     */
    @Override
    protected int getTotalInterfaceItemCount() {
        if (mDataList != null)
            return mDataList.getVisibleItems();
        return 0;
    }

    /**
     * Count of children added through addChild, collapsed groups included and headers and padding
     * items excluded.
     */
    @Override
    protected int getTotalDataItemCount() {
        if (mDataList != null)
            return mDataList.getChildItemCount();
        return 0;
    }

    @Override
    protected QBU_BaseRecycleViewAdapter getInternalAdapter() {
        return mAdapter;
    }

    /**
     * Looks at the last completely visible position of each span; if every span reports
     * NO_POSITION, for example when no item fits fully, it falls back to partially visible
     * positions. The largest entry is compared with the last adapter position: spans reporting [9,
     * 10] with 11 items give true.
     */
    @Override
    protected boolean checkLastVisibleItemPositionAtEndOfList() {

        boolean focusEnd = false;
        int lastVisibleItem = 0;
        if (mLayoutManager != null && mAdapter != null && mAdapter.getItemCount() > 0) {
            int visiblePositionList[] = mLayoutManager.findLastCompletelyVisibleItemPositions(null);
            if (visiblePositionList != null) {
                boolean completeList = true;
                for (int i = 0; i < visiblePositionList.length; i++) {
                    if (visiblePositionList[i] != NO_POSITION) {
                        completeList = false;
                        break;
                    }
                }
                if(completeList)
                    visiblePositionList = mLayoutManager.findLastVisibleItemPositions(null);
                // lastVisibleItem starts at 0, so NO_POSITION entries (-1) never raise it.
                for (int i = 0; i < visiblePositionList.length; i++) {
                    if (lastVisibleItem < visiblePositionList[i]) {
                        lastVisibleItem = visiblePositionList[i];
                    }
                }
                if (lastVisibleItem != NO_POSITION && lastVisibleItem == mAdapter.getItemCount() - 1) {
                    focusEnd = true;
                }
            }
        }

        return focusEnd;
    }

    /**
     * Returns NO_POSITION whenever specifyPos is negative. Otherwise it reports only the first
     * span's last visible position, not the largest across spans.
     */
    @Override
    protected int getLastVisibleItemPosition() {

        if(specifyPos < 0)
            return NO_POSITION;

        if (mLayoutManager != null && mAdapter != null && mAdapter.getItemCount() > 0) {
            int visiblePositionList[] = mLayoutManager.findLastVisibleItemPositions(null);
            if (visiblePositionList != null && visiblePositionList.length > 0) {
                return visiblePositionList[0];
            }
        }
        return NO_POSITION;
    }

    /**
     * The position is a flat position but is bounded here by the child count. Any exception from
     * the lookup, such as a position past the flat list, is printed and gives null.
     */
    @Override
    protected Object getAttachData(int position) {
        try {
            if(mDataList != null && mDataList.getChildItemCount() != 0 && position < mDataList.getChildItemCount()) {
                QBU_ItemInfoWrapper infoWrapper = mDataList.getItemInfoByPosition(position);
                return infoWrapper.getAttached();
            }
        } catch (Exception e) {
             e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses a base gap of 8 pixels, rounded per column count by the decorator's constructor;
     * subclasses can override it to change spacing.
     */
    protected RecyclerView.ItemDecoration createGridItemDecoratorByColumns(final int columns) {
        return new QBU_HeaderGridItemDecorator(columns, 8);
    }

    protected RecyclerView.ItemDecoration createVerticalItemDecorator() {
        return new QBU_HeaderListItemDecorator(getContext());
    }

    protected int mGridColumnCount = 2;
    protected final int mListColumnCount = 1;
    protected boolean isShowGridItemDecoration = true;

    protected HeaderGridListAdapter mAdapter = null;
    protected FlattenHeaderGroupList mDataList = null;
    protected ViewTypeManager mViewTypManager = null;
    protected boolean enableTitleEllipsizeMarqee = true;
    /**
     * Binds flat-list wrappers to holders and handles clicks and long clicks for headers and
     * children. Each holder's mTag holds the bound wrapper and itemView's tag holds the holder,
     * which is how click handlers find what was tapped.
     */
    protected class HeaderGridListAdapter extends QBU_BaseRecycleViewAdapter implements
            OnClickListener, OnLongClickListener {

        /**
         * Position recorded by a long click outside action mode; the next bind of that position
         * marks it selected and then clears it.
         */
        private int longClickPosition = NO_POSITION;

        /**
         * viewType here is the layout pair id returned by getItemViewType; an unknown id gives
         * resource 0.
         */
        @Override
        protected int getResIdByViewType(int viewType) {
            QBU_HolderLayoutPair holderLayoutPair = mViewTypManager.getHolderLayoutPair(viewType);
            return holderLayoutPair != null ? holderLayoutPair.getResId() : 0;
        }

        @Override
        protected Class getHolderClassByViewType(int viewType) {
            QBU_HolderLayoutPair holderLayoutPair = mViewTypManager.getHolderLayoutPair(viewType);
            return holderLayoutPair != null ? holderLayoutPair.getHolderClass() : null;
        }

        /**
         * Leaving action mode clears the check state of every child in every group.
         */
        @Override
        protected void OnLeaveActionMode() {
            if (mDataList != null) {
                mDataList.selectAll(false);
            }
        }

        @Override
        protected void OnEnteringActionMode() {

        }

        @Override
        protected Object getEnclosingClassInstance() {
            return QBU_HeaderGridListViewV2.this;
        }

        /**
         * With stable ids on, the id is the attached object's hashCode, or the wrapper's own when
         * nothing is attached, so distinct objects with equal hash codes share an id.
         */
        @Override
        public long getItemId(int position) {
            if(!mHasStableId) {
                return super.getItemId(position);
            }
            QBU_ItemInfoWrapper infoWrapper = mDataList.getItemInfoByPosition(position);
            if (infoWrapper != null) {
                if (infoWrapper.getAttached() != null)
                    return infoWrapper.getAttached().hashCode();
                else
                    return infoWrapper.hashCode();
            }
            return super.getItemId(position);
        }

        /**
         * Full bind. Headers hidden through isDisplayHeader become GONE with no listeners; padding
         * children become INVISIBLE and return early, skipping title, image loading, extraDataBind
         * and the view mode callback. Visible items get click and long-click listeners, info and
         * check icon state, and any long-click selection still pending.
         */
        @Override
        public void onBindViewHolder(QBU_BaseViewHolder holder, int position) {
            long timePass = System.currentTimeMillis();
            QBU_ItemInfoWrapper infoWrapper = mDataList.getItemInfoByPosition(position);
            boolean sameAttachedData = false;
            // When avoidRedundantImageLoad is on, a holder rebound to the same attached object
            // (same reference or equal) skips the image loading request further down.
            if(mAvoidLoadImageWithSameAttachedItem) {
                if(holder.mTag instanceof QBU_ItemInfoWrapper) {
                    QBU_ItemInfoWrapper infoWrapperPrevious = (QBU_ItemInfoWrapper) holder.mTag;
                    Object attachedObjectPrevious = infoWrapperPrevious.getAttached();
                    if(attachedObjectPrevious != null && (attachedObjectPrevious == infoWrapper.getAttached() ||
                            attachedObjectPrevious.equals(infoWrapper.getAttached())))
                        sameAttachedData = true;
                }
            }

            // Must be set after the previous wrapper was read above, because it overwrites mTag.
            holder.mTag = infoWrapper;
            holder.itemView.setTag(holder);

            if (infoWrapper instanceof QBU_HeaderGroup) {
                QBU_HeaderGroup group = (QBU_HeaderGroup) infoWrapper;
                //handleHeader View
                if (!group.isDisplayHeader) {
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(null);
                    holder.itemView.setOnLongClickListener(null);
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(this);
                    holder.itemView.setOnLongClickListener(this);

                    //Bind Extra InfoIcon
                    if (holder.mInfoIcon != null) {
                        holder.mInfoIcon.setOnClickListener(infoWrapper.getConfig().hasInfoIcon ? mItemInfoClickListenerImpl : null);
                        holder.mInfoIcon.setTag(holder);
                        // When the config asks for it, a hidden info icon keeps its space
                        // (INVISIBLE) rather than collapsing (GONE).
                        int defaultStatus = infoWrapper.getConfig().useInvisibleInsteadGoneOnInfoIcon ? View.INVISIBLE : View.GONE;
                        holder.mInfoIcon.setVisibility(!isActionMode &&
                                infoWrapper.getConfig().hasInfoIcon ? View.VISIBLE : defaultStatus);

                    }

                    //Check Icon's Visibility
                    if (holder.mCheckIcon != null) {
                        holder.mCheckIcon.setVisibility(isActionMode &&
                                infoWrapper.getConfig().canBeCheck ? View.VISIBLE : View.GONE);
                        // A header shows checked only when canGroupBeChecked finds every child
                        // selected.
                        if (isActionMode()) {
                            if (group.canGroupBeChecked())
                                holder.mCheckIcon.setImageResource(getActionSelectedIcon());
                            else
                                holder.mCheckIcon.setImageResource(getActionSelectNormalIcon());
                        }
                    }
                    // Completes a header long click: the header and all its children become
                    // checked and the header select listener is told. longClickPosition is cleared
                    // only when an item select listener is set and the header can be checked.
                    if (longClickPosition != NO_POSITION && longClickPosition == position) {
                        if (mItemSelectListener != null && infoWrapper.getConfig().canBeCheck) {
                            if (holder.mCheckIcon != null)
                                holder.mCheckIcon.setImageResource(getActionSelectedIcon());
                            infoWrapper.isChecked = true;
                            group.setAllChildSelect(true);
                            if (mHeaderSelectListener != null) {
                                mHeaderSelectListener.onHeaderSelect(longClickPosition, true, holder.mTag);
                            }
                            longClickPosition = NO_POSITION;
                        }
                    }

                }
            } else {
                if (infoWrapper.getConfig().isPaddingItem) {
                    holder.itemView.setVisibility(View.INVISIBLE);
                    holder.itemView.setOnClickListener(null);
                    holder.itemView.setOnLongClickListener(null);
                    return;
                }
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(this);
                holder.itemView.setOnLongClickListener(this);

                //Bind Extra InfoIcon
                if (holder.mInfoIcon != null) {
                    holder.mInfoIcon.setOnClickListener(infoWrapper.getConfig().hasInfoIcon ? mItemInfoClickListenerImpl : null);
                    holder.mInfoIcon.setTag(holder);
                    int defaultStatus = infoWrapper.getConfig().useInvisibleInsteadGoneOnInfoIcon ? View.INVISIBLE : View.GONE;
                    holder.mInfoIcon.setVisibility(!isActionMode &&
                            infoWrapper.getConfig().hasInfoIcon ? View.VISIBLE : defaultStatus);

                }

                //Check Icon's Visibility
                if (holder.mCheckIcon != null) {
                    holder.mCheckIcon.setVisibility(isActionMode &&
                            infoWrapper.getConfig().canBeCheck ? View.VISIBLE : View.GONE);
                    if (isActionMode()) {

                        if (infoWrapper.isChecked) {
                            holder.mCheckIcon.setImageResource(getActionSelectedIcon());
                        } else {
                            holder.mCheckIcon.setImageResource(getActionSelectNormalIcon());
                        }
                    }
                }
                // Completes a child long click: the child becomes checked and the item select
                // listener is told, after which the pending position is cleared.
                if (longClickPosition != NO_POSITION && longClickPosition == position) {
                    if (mItemSelectListener != null) {
                        if (holder.mCheckIcon != null)
                            holder.mCheckIcon.setImageResource(getActionSelectedIcon());
                        infoWrapper.isChecked = true;
                        mItemSelectListener.onItemSelect(infoWrapper.order, infoWrapper.isChecked, infoWrapper.getAttached());
                        longClickPosition = NO_POSITION;
                    }
                }

                if (holder.mTittle != null) {
                    holder.mTittle.setText(infoWrapper.mTitle);
                    holder.mTittle.setSelected(enableTitleEllipsizeMarqee);
                    // List mode forces one line; grid mode allows wrapping but caps it at one
                    // line.
                    if (mViewMode == VIEW_MODE_LIST) {
                        holder.mTittle.setSingleLine(true);
                    } else {
                        holder.mTittle.setSingleLine(false);
                        holder.mTittle.setMaxLines(1);
                    }
                }

                // Image loading is requested only for graph holders, and only when the attached
                // object changed or the redundant-load check is off.
                if (holder instanceof QBU_GraphViewHolder && !sameAttachedData && mImageLoadingListener != null) {
                    QBU_GraphViewHolder graphViewHolder = (QBU_GraphViewHolder) holder;
                    mImageLoadingListener.onImageLoadingRequest(infoWrapper.order, graphViewHolder.mItemGraph, infoWrapper.getAttached());
                }
            }

            // Reached by headers and real children, but not by padding children, which returned
            // earlier.
            holder.extraDataBind(infoWrapper.getAttached());

            /**
             * Notify the viewholder of the current display mode
             */
            if (holder instanceof ViewModeChangeInterface) {
                ((ViewModeChangeInterface) holder).OnViewModeChange(mViewMode, infoWrapper.getAttached());
            }
            // Logs how long this bind took, in milliseconds.
            Log.i(TAG, "onBindViewHolder :" +  position + " Time Pass:" + (System.currentTimeMillis() - timePass));
        }

        /**
         * Only the first payload is read. Type 0 goes back to the superclass for a full bind, type
         * 1 refreshes only the check icon from isChecked, and any other type does nothing.
         */
        @Override
        public void onBindViewHolder(@NonNull QBU_BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                QBU_ItemInfoWrapper infoWrapper = mDataList.getItemInfoByPosition(position);
                QBU_ItemChangePayload payload = (QBU_ItemChangePayload) payloads.get(0);
                switch (payload.type) {
                    case 0: {
                        // common change: full rebind
                        super.onBindViewHolder(holder, position, payloads);
                        break;
                    }
                    case 1: {
                        // select change: only refresh the check icon
                        if (holder.mCheckIcon != null)
                            holder.mCheckIcon.setImageResource(infoWrapper.isChecked ? getActionSelectedIcon() : getActionSelectNormalIcon());
                        break;
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.getVisibleItems();
        }

        /**
         * Turns the wrapper's mapping id into a layout pair id for the current mode. Example: a
         * child carrying 4096 whose mapping is (0, 1) gets view type 0 in grid mode and 1 in list
         * mode.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < mDataList.getVisibleItems()) {
                QBU_ItemInfoWrapper info = mDataList.getItemInfoByPosition(position);
                int viewType = info.getViewType();
                return mViewTypManager.getHolderLayoutPairId(viewType, mViewMode);
            } else
                return super.getItemViewType(position);
        }

        /**
         * Headers and children are told apart by the wrapper type stored in the holder's mTag.
         */
        private void handleClick(View v) {

            QBU_BaseViewHolder holder = (QBU_BaseViewHolder) v.getTag();
            if (holder.mTag instanceof QBU_GroupChild)
                handleItemClick(holder, (QBU_GroupChild) holder.mTag);
            else if (holder.mTag instanceof QBU_HeaderGroup)
                handleHeaderClick(holder, (QBU_HeaderGroup) holder.mTag);

        }

        /**
         * In action mode a checkable child flips its check state, its icon is redrawn, and the
         * header's count moves with it; the header position is notified so its check icon can
         * follow. Outside action mode the item click listener gets the child's global order.
         */
        private void handleItemClick(QBU_BaseViewHolder holder, QBU_GroupChild child) {
            if (isActionMode()) {
                if (child.getConfig().canBeCheck) {
                    child.isChecked ^= true;
                    if (holder.mCheckIcon != null) {
                        holder.mCheckIcon.setImageResource(child.isChecked ? getActionSelectedIcon() : getActionSelectNormalIcon());
                    }
                    QBU_HeaderGroup headerGroup = mDataList.getHeaderGroup(child.groupId);
                    QBU_HeaderGridListViewV2.this.notifyItemChanged(headerGroup.flatStartPos);
                    if (child.isChecked)
                        headerGroup.increaseChildSelectCount();
                    else
                        headerGroup.decreaseChildSelectCount();
                    if (mItemSelectListener != null) {
                        mItemSelectListener.onItemSelect(child.order, child.isChecked, child.getAttached());
                    }
                }

            } else if (mItemClickListener != null) {
                mItemClickListener.onItemClick(child.order, child.getAttached());
            }
        }

        /**
         * In action mode canGroupBeChecked is true only when every child is selected, so a partly
         * selected group becomes fully selected and a fully selected one is cleared. The range
         * from header to last padding item is redrawn with payload type 1, so only check icons
         * refresh.
         */
        private void handleHeaderClick(QBU_BaseViewHolder holder, QBU_HeaderGroup group) {
            if (isActionMode()) {
                if (group.getConfig().canBeCheck) {
                    boolean mCheckStatus = !group.canGroupBeChecked();
                    if (holder.mCheckIcon != null) {
                        holder.mCheckIcon.setImageResource(mCheckStatus ? getActionSelectedIcon() : getActionSelectNormalIcon());
                    }
                    group.setAllChildSelect(mCheckStatus);
                    mAdapter.notifyItemRangeChanged(group.flatStartPos, group.flatEndPos - group.flatStartPos + 1,
                            new QBU_ItemChangePayload(1));
                } else {
                    // A header that cannot be checked stays unchecked, but the listener below is
                    // still told.
                    group.isChecked = false;
                }
                if (mHeaderSelectListener != null) {
                    mHeaderSelectListener.onHeaderSelect(group.order, group.isChecked, group.getAttached());
                }
            } else if (mHeaderClickListener != null) {
                mHeaderClickListener.onHeaderClick(group.order, group.getAttached());
            }

        }

        @Override
        public void onClick(View v) {
            handleClick(v);
        }

        /**
         * Outside action mode a long click records the position for the next bind to select and
         * calls the long-click listener; for a child the header count rises at once. In action
         * mode a long click only selects, never deselects. In both cases the nested scroll parent
         * stops intercepting and drag-select starts.
         */
        private void handleLongClick(View v) {
            if (!isActionMode()) {
                QBU_BaseViewHolder holder = (QBU_BaseViewHolder) v.getTag();
                int position = getChildLayoutPosition(v);
                if (holder.mTag instanceof QBU_HeaderGroup) {
                    QBU_HeaderGroup infoWrapper = (QBU_HeaderGroup) holder.mTag;
                    if (infoWrapper.getConfig().canBeCheck && mHeaderLongClickListener != null) {
                        notifyLongClickPosition(position);
                        if (mHeaderLongClickListener != null) {
                            mHeaderLongClickListener.onHeaderLongClick(infoWrapper.order, infoWrapper.getAttached());
                        }
                    }
                } else if (holder.mTag instanceof QBU_GroupChild) {
                    QBU_GroupChild infoWrapper = (QBU_GroupChild) holder.mTag;
                    if (infoWrapper.getConfig().canBeCheck && mItemLongClickListener != null) {
                        mItemLongClickListener.onItemLongClick(infoWrapper.order, infoWrapper.getAttached());
                        notifyLongClickPosition(position);
                        mDataList.getHeaderGroup(infoWrapper.groupId).increaseChildSelectCount();
                    }
                }
            } else {
                // Inside action mode a long click acts on the item directly instead of waiting for
                // the next bind.
                QBU_BaseViewHolder holder = (QBU_BaseViewHolder) v.getTag();
                if (holder.mTag instanceof QBU_HeaderGroup) {
                    QBU_HeaderGroup infoWrapper = (QBU_HeaderGroup) holder.mTag;
                    if (infoWrapper.getConfig().canBeCheck && mHeaderLongClickListener != null) {
                        boolean mCheckStatus = !infoWrapper.canGroupBeChecked();
                        // Selects the whole group only when the header is not yet checked; a
                        // checked header is left alone.
                        if (!infoWrapper.isChecked) {
                            infoWrapper.isChecked = true;
                            infoWrapper.setAllChildSelect(mCheckStatus);
                            mAdapter.notifyItemRangeChanged(infoWrapper.flatStartPos, infoWrapper.flatEndPos - infoWrapper.flatStartPos + 1,
                                    new QBU_ItemChangePayload(1));
                            if (mHeaderSelectListener != null) {
                                mHeaderSelectListener.onHeaderSelect(infoWrapper.order, infoWrapper.isChecked, infoWrapper.getAttached());
                            }
                        }
                    }
                } else if (holder.mTag instanceof QBU_GroupChild) {
                    QBU_GroupChild infoWrapper = (QBU_GroupChild) holder.mTag;
                    if (infoWrapper.getConfig().canBeCheck && mItemLongClickListener != null) {
                        if (!infoWrapper.isChecked) {
                            infoWrapper.isChecked = true;
                            holder.mCheckIcon.setImageResource(getActionSelectedIcon());

                            QBU_HeaderGroup headerGroup = mDataList.getHeaderGroup(infoWrapper.groupId);
                            // The header count and icon change only when the header itself can be
                            // checked.
                            if (headerGroup.getConfig().canBeCheck) {
                                headerGroup.increaseChildSelectCount();
                                mAdapter.notifyItemChanged(headerGroup.flatStartPos, new QBU_ItemChangePayload(1));
                            }
                            if (mItemSelectListener != null) {
                                mItemSelectListener.onItemSelect(infoWrapper.order, infoWrapper.isChecked, infoWrapper.getAttached());
                            }
                        }
                    }
                }
            }

            // Without this the enclosing NestedScrollView could take the drag as a scroll and the
            // selection would stop.
            if(mNestedScrollParent != null) {
                mNestedScrollParent.requestDisallowInterceptTouchEvent(true);
            }
            if(mItemTouchListener != null) {
                /**
                 * Enter the drag select mode.
                 */
                mItemTouchListener.enterDragSelect();
            }
        }

        /**
         * Returning true consumes the long press, so no click follows it.
         */
        @Override
        public boolean onLongClick(View v) {
            handleLongClick(v);
            return true;
        }

        /**
         * Drops a pending long-click selection before the next bind can apply it.
         */
        public void resetSelectState() {
            longClickPosition = NO_POSITION;
        }

        public void notifyLongClickPosition(int position) {
            longClickPosition = position;
        }

        /**
         * Headers span every column in grid mode, which is why the grid decoration returns early
         * for full-span items.
         */
        @Override
        public void onViewAttachedToWindow(QBU_BaseViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder.mTag instanceof QBU_HeaderGroup) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            }
        }

        /**
         * Shared click listener for info icons; each icon's tag holds its holder, from which the
         * bound wrapper and its order are read.
         */
        private class ItemInfoClickListenerImpl implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                QBU_BaseViewHolder holder = (QBU_BaseViewHolder) v.getTag();
                QBU_ItemInfoWrapper info = (QBU_ItemInfoWrapper) holder.mTag;
                if (mItemInfoClickListener != null)
                    mItemInfoClickListener.OnItemInfoClick(info.order, holder.mInfoIcon, info.getAttached());

            }
        }

        protected ItemInfoClickListenerImpl mItemInfoClickListenerImpl = new ItemInfoClickListenerImpl();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewMode {
    }

    /**
     * Holders implementing this get the current mode and attached object on every full bind of a
     * header or real child.
     */
    public interface ViewModeChangeInterface {
        void OnViewModeChange(@ViewMode int viewMode, Object targetObject);
    }

    /**
     * A child row. order counts children across all groups in the order they were added,
     * orderInGroup is the index inside its group, and groupId is the key of its header in the data
     * list.
     */
    protected static class QBU_GroupChild extends QBU_ItemInfoWrapper {
        public int orderInGroup = 0;
        public int groupId;

        public QBU_GroupChild(int viewType, int groupId, String title, Object objectAttached, QBU_DisplayConfig iConfig) {
            super(viewType, title, objectAttached, iConfig);
            this.groupId = groupId;
        }

        public QBU_GroupChild(int viewType, int groupId, String title, Object objectAttached) {
            this(viewType, groupId, title, objectAttached, null);
        }
    }

    /**
     * A group: its header wrapper plus its children, the flat range it covers after the last
     * rebuild, and the count of selected children that decides the header's own check state.
     */
    protected static class QBU_HeaderGroup extends QBU_ItemInfoWrapper {
        private int groupId = -1;
        private int childViewType = -1;
        public boolean isDisplayHeader = true;
        public boolean isGroupCollapse = false;
        /**
         * flatStartPos and flatEndPos are inclusive flat positions from the first item (header if
         * shown) to the last padding item, set by updateListStructure; empty groups are skipped
         * there and keep old values.
         */
        public int flatStartPos = 0;
        public int flatEndPos = 0;
        /**
         * Number of placeholder children appended after the real ones in the last grid rebuild; it
         * is 0 in list mode or when the group is collapsed.
         */
        public int paddingItemCount = 0;
        public int bottomPadding = 0;
        public int topPadding = 0;
        private int childSelectCount = 0;
        private ArrayList<QBU_ItemInfoWrapper> mChildList;

        public QBU_HeaderGroup(int viewType, int childViewType, String title, Object objectAttached, QBU_DisplayConfig iConfig) {

            super(viewType, title, objectAttached, iConfig);
            this.childViewType = childViewType;
            mChildList = new ArrayList<>();
            this.mAttached = objectAttached;
        }

        public QBU_HeaderGroup(int groupId, int viewType, int childViewType, String title, Object objectAttached, QBU_DisplayConfig iConfig) {
            this(viewType, childViewType, title, objectAttached, iConfig);
            this.groupId = groupId;
        }

        public void addChildItem(QBU_ItemInfoWrapper child) {
            mChildList.add(child);
        }

        public void addChildList(ArrayList<QBU_ItemInfoWrapper> childList) {
            mChildList.addAll(childList);
        }

        public ArrayList<QBU_ItemInfoWrapper> getChildList() {
            return mChildList;
        }

        public int size() {
            return mChildList.size();
        }

        /**
         * Children plus padding items, i.e. how many flat positions follow the header after a
         * rebuild; collapseGroup uses it for insert and remove ranges.
         */
        public int sizeWithPadding() {
            return mChildList.size() + paddingItemCount;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public int getGroupId() {
            return groupId;
        }

        public void clear() {
            mChildList.clear();
        }

        /**
         * Each call builds a new placeholder child with the group's child view type and groupId,
         * an empty title and nothing attached; its orderInGroup stays 0.
         */
        public QBU_ItemInfoWrapper getDisplayPaddingItem() {
            return new QBU_GroupChild(childViewType, groupId, "", null, new QBU_DisplayConfig(true));
        }

        public int getChildViewType() {
            return childViewType;
        }

        /**
         * Capped at the child count; each change recomputes isChecked through canGroupBeChecked.
         */
        public void increaseChildSelectCount() {
            if (childSelectCount < mChildList.size()) {
                ++childSelectCount;
                canGroupBeChecked();
            }
        }

        /**
         * Never goes below 0; recomputes isChecked as well.
         */
        public void decreaseChildSelectCount() {
            if (childSelectCount > 0) {
                --childSelectCount;
                canGroupBeChecked();
            }
        }

        /**
         * Also stores the result in isChecked. An empty group is never checked; with 3 children,
         * the group is checked only once the count reaches 3.
         */
        public boolean canGroupBeChecked() {
            isChecked = mChildList.size() == childSelectCount && childSelectCount != 0;
            return isChecked;
        }

        /**
         * Unchecking the header also resets its selected-children count, though the children's own
         * flags are left as they are.
         */
        @Override
        public void setChecked(boolean check) {
            super.setChecked(check);
            if (!check)
                childSelectCount = 0;
        }

        /**
         * Sets every child's flag and then the count to match, so header and children agree
         * afterwards.
         */
        public void setAllChildSelect(boolean check) {
            for (QBU_ItemInfoWrapper wrapper : mChildList) {
                wrapper.isChecked = check;
            }

            if (check)
                childSelectCount = mChildList.size();
            else
                childSelectCount = 0;

            canGroupBeChecked();
        }

        /**
         * Tells whether the child at orderInGroup lies in the last row when the group is laid out
         * in columnCount columns.
         */
        public boolean isLastRowOfGroup(int orderInGroup, int columnCount) {
            int rowCount = mChildList.size() / columnCount;
            int remain = mChildList.size() % columnCount;
            int threshold = 0;

            if(rowCount > 0) {
                threshold = columnCount * (remain <= 0 ? rowCount - 1 : rowCount);
            }
            return orderInGroup >= threshold;
        }

        /**
         * The first row is simply the first columnCount children.
         */
        public boolean isFirstRowOfGroup(int orderInGroup, int columnCount) {
            return orderInGroup < columnCount;
        }
    }

    /**
     * Holds groups keyed by groupId in insertion order, and builds from them the flat list of
     * positions the adapter shows. The flat list is rebuilt only when mStructUpdateFlag is set and
     * a caller runs updateListStructure, which notifyDataSetChanged and collapseGroup do.
     */
    protected class FlattenHeaderGroupList {

        private ArrayList<QBU_ItemInfoWrapper> mFlatList = new ArrayList<>();
        private LinkedHashMap<Integer, QBU_HeaderGroup> mGroupMap = new LinkedHashMap<>();

        /**
         * A copy of the view's mode kept in step by updateCurrentViewMode; padding items are added
         * only while it is grid.
         */
        protected int mViewMode = VIEW_MODE_GRID;
        private boolean mStructUpdateFlag = true;
        private int mChildCount = 0;
        private int mGroupCount = 0;
        private int mGridColumns;

        public void updateCurrentViewMode(int i_ViewMode) {
            mViewMode = i_ViewMode;
            mStructUpdateFlag = true;
        }

        /**
         * A group without an id gets a random unused non-negative id, which is returned, and the
         * flat list is marked for rebuild. A group that already has an id is stored only if the id
         * is free, and -1 is returned in either case. order is the group count before insertion.
         */
        public int addGroup(QBU_HeaderGroup group) {
            int groupId;
            if (group.getGroupId() == -1) {
                Random random = new Random();
                groupId = random.nextInt(Integer.MAX_VALUE);
                while (mGroupMap.get(groupId) != null) {
                    groupId = random.nextInt(Integer.MAX_VALUE);
                }
                group.setGroupId(groupId);
                group.order = mGroupMap.size();
                mGroupMap.put(groupId, group);
                mStructUpdateFlag = true;
            } else {
                groupId = -1;
                if(mGroupMap.get(group.getGroupId()) == null) {
                    group.order = mGroupMap.size();
                    mGroupMap.put(group.getGroupId(), group);
                }
            }
            return groupId;
        }

        /**
         * Returns the group's new size, not the child's order: adding to a group holding 2
         * children sets orderInGroup 2 and returns 3. An unknown groupId gives -1 and the child is
         * not stored.
         */
        public int addChild(int groupId, QBU_GroupChild child) {
            int childOrder;
            QBU_HeaderGroup group = mGroupMap.get(groupId);

            if (group != null) {
                child.order = mChildCount;
                child.orderInGroup = group.size();
                mChildCount++;
                group.addChildItem(child);
                mStructUpdateFlag = true;
                childOrder = group.size();
            } else {
                childOrder = -1;
            }

            return childOrder;
        }

        public int getChildViewType(int groupId) {

            QBU_HeaderGroup group = mGroupMap.get(groupId);
            if (group != null)
                return group.getChildViewType();
            return -1;
        }

        public int getChildItemCount() {
            return mChildCount;
        }

        public QBU_HeaderGroup getHeaderGroup(int groupId) {
            QBU_HeaderGroup group = mGroupMap.get(groupId);
            if (group != null)
                return group;
            return null;
        }

        /**
         * Update the flat layout structure of HeaderGroupList for Adapter
         */
        private void updateListStructure() {
            // The flag is cleared before the rebuild, so a change made during it does not trigger
            // another one.
            if (!mStructUpdateFlag)
                return;
            mStructUpdateFlag = false;
            synchronized (mFlatList) {
                mFlatList.clear();
                for (QBU_HeaderGroup group : mGroupMap.values()) {
                    if (group.size() > 0) {
                        group.flatStartPos = mFlatList.size();
                        group.paddingItemCount = 0;
                        if (group.isDisplayHeader)
                            mFlatList.add(group);
                        if (!group.isGroupCollapse) {
                            mFlatList.addAll(group.getChildList());
                            // mGridColumns below 1, such as before any column count was set, adds
                            // no padding.
                            if (mViewMode == VIEW_MODE_GRID && mGridColumns >= 1) {
                                int paddingItemCount = ((mGridColumns - group.size() % mGridColumns) % mGridColumns);
                                group.paddingItemCount = paddingItemCount;
                                for (int i = 0; i < paddingItemCount; i++) {
                                    mFlatList.add(group.getDisplayPaddingItem());
                                }
                            }
                        }
                        group.flatEndPos = mFlatList.size() - 1;
                    }
                }
            }
        }

        /**
         * True when every non-empty group with a shown header has isGroupCollapse equal to
         * groupCollapse, including when there are no such groups; false at the first one that
         * differs.
         */
        public boolean isAllVisibleGroupHasSameCollapseState(boolean groupCollapse) {
            int groupState = groupCollapse ? 1 : -1;

            for(QBU_HeaderGroup group:mGroupMap.values()) {
                if(group.size() > 0 && group.isDisplayHeader) {
                    if(groupState == 0) {
                        groupState = group.isGroupCollapse ? 1 : -1;
                    } else {
                        int groupState2 = group.isGroupCollapse ? 1 : -1;
                        if(groupState2 != groupState)
                            return false;
                    }
                }
            }
            return true;
        }

        /**
         * Ignored outside grid mode, so list mode's column count of 1 never replaces the stored
         * grid count.
         */
        public void updateGridColumn(int columnCount) {
            if (mViewMode != VIEW_MODE_GRID)
                return;
            mGridColumns = columnCount;
            mStructUpdateFlag = true;
        }

        /**
         * Negative positions give null; positions at or past the flat size throw from the list.
         */
        public QBU_ItemInfoWrapper getItemInfoByPosition(int pos) {
            if (pos < 0) {
                return null;
            }

            return mFlatList.get(pos);
        }

        public int getVisibleItems() {
            return mFlatList.size();
        }

        /**
         * Removes the group's children but keeps the group and its order; an unknown id still
         * marks the list for rebuild.
         */
        public void clearGroup(int groupId) {
            QBU_HeaderGroup group = mGroupMap.get(groupId);
            if (group != null)
                group.clear();
            mStructUpdateFlag = true;
        }

        public void clear() {
            mGroupMap.clear();
            mFlatList.clear();
            mChildCount = 0;
            mGroupCount = 0;
            mStructUpdateFlag = true;
        }

        /**
         * Keeps every group but empties them, expands them all and restarts the global child order
         * at 0.
         */
        public void clearAllChild() {

            for (QBU_HeaderGroup group : mGroupMap.values()) {
                group.isGroupCollapse = false;
                group.clear();
            }
            mChildCount = 0;
            mFlatList.clear();
            mStructUpdateFlag = true;
        }

        public void selectAll(boolean select) {
            for (QBU_HeaderGroup group : mGroupMap.values())
                group.setAllChildSelect(select);
        }

        /**
         * Walks the inclusive flat range and touches only checkable children whose state differs
         * from selectStatus, so repeated calls over overlapping ranges change nothing twice. Each
         * change updates the header count and icon when the header is checkable, redraws the child
         * with payload type 1 and tells the item select listener. Positions outside the flat list
         * throw.
         */
        public void changeSelect(int fromPos, int toPos, boolean selectStatus) {

            synchronized (mFlatList) {
                for(int i = fromPos; i <= toPos; i++) {
                    QBU_ItemInfoWrapper infoWrapper = mFlatList.get(i);
                    if(infoWrapper.getConfig().canBeCheck &&
                            (infoWrapper instanceof QBU_GroupChild)) {
                        if(infoWrapper.isChecked ^ selectStatus) {
                            infoWrapper.isChecked = selectStatus;
                            QBU_GroupChild child = (QBU_GroupChild) infoWrapper;

                            //Notify the parent
                            QBU_HeaderGroup headerGroup = mDataList.getHeaderGroup(child.groupId);

                            if(headerGroup.getConfig().canBeCheck) {
                                if (selectStatus)
                                    headerGroup.increaseChildSelectCount();
                                else
                                    headerGroup.decreaseChildSelectCount();

                                mAdapter.notifyItemChanged(headerGroup.flatStartPos, new QBU_ItemChangePayload(1));
                                Log.i(TAG, "changeSelect notify parent change:" + headerGroup.flatStartPos);
                            }

                            //Notify the child
                            Log.i(TAG, "changeSelect notify item change:" + i);
                            mAdapter.notifyItemChanged(i, new QBU_ItemChangePayload(1));
                            if(mItemSelectListener != null)
                                mItemSelectListener.onItemSelect(infoWrapper.order, selectStatus, infoWrapper.getAttached());
                        }
                    }
                }

            }
        }
    }

    /**
     * Called outside action mode with the header's order among groups and its attached object.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(int order, Object objectAttached);
    }

    protected OnHeaderClickListener mHeaderClickListener = null;

    public interface OnHeaderLongClickListener {
        void onHeaderLongClick(int order, Object objectAttached);
    }

    protected OnHeaderLongClickListener mHeaderLongClickListener = null;

    public interface OnHeaderSelectListener {
        void onHeaderSelect(int order, boolean select, Object objectAttached);
    }

    protected OnHeaderSelectListener mHeaderSelectListener = null;


    public QBU_HeaderGridListViewV2(Context context) {
        super(context);
    }


    /**
     * Attributes read for the list divider drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * For a ContextThemeWrapper the attribute is read from its base context rather than the
     * wrapper's own theme. The TypedArray is recycled after the drawable is taken out.
     */
    protected Drawable getListDividerDrawable() {
        TypedArray a;
        if (getContext() instanceof ContextThemeWrapper)
            a = ((ContextThemeWrapper) getContext()).getBaseContext().obtainStyledAttributes(ATTRS);
        else
            a = getContext().obtainStyledAttributes(ATTRS);
        Drawable d = a.getDrawable(0);
        a.recycle();
        return d;
    }

    /**
     * Achieve StableId feature, using the attached object's hashcode.
     */
    private boolean mHasStableId = false;

    public void setHasStableId(boolean enable) {
        mHasStableId = enable;
    }

    /**
     * Avoid to reload image when the item be selected or other operation. The mechanism uses the attached data to
     * tell us if the item need to reload graph.
     */
    private boolean mAvoidLoadImageWithSameAttachedItem = false;

    /**
     * Once turned on it cannot be turned off here.
     */
    public void avoidRedundantImageLoad() {
        mAvoidLoadImageWithSameAttachedItem = true;
    }

    /**
     * This try to find the NestedScrollParent. When user want to try to select items. Disallow the parent to intercept.
     * Or we can't select items successfully.
     */
    private NestedScrollView mNestedScrollParent;

    public QBU_HeaderGridListViewV2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_HeaderGridListViewV2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters: the layout manager and both decorations must exist before changeDisPlayMode,
     * which adds a decoration and changes the span count, and the adapter is set first so that
     * call finds it. Calling it again replaces the data list and adapter, dropping all groups.
     */
    @Override
    public void prepare() {
        super.prepare();
        mViewTypManager = new ViewTypeManager();
        mDataList = new FlattenHeaderGroupList();
        mAdapter = new HeaderGridListAdapter();
        if (mHasStableId) {
            mAdapter.setHasStableIds(true);
        }
        mLayoutManager = new StaggeredGridLayoutManager(mGridColumnCount, StaggeredGridLayoutManager.VERTICAL);
        mGridItemDecoration = createGridItemDecoratorByColumns(mGridColumnCount);
        mListItemDecoration = createVerticalItemDecorator();

        setAdapter(mAdapter);
        changeDisPlayMode(mViewMode);
        setHasFixedSize(true);
        setItemViewCacheSize(8);

        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof NestedScrollView) {
                mNestedScrollParent = (NestedScrollView) parent;
                break;
            }
            parent = parent.getParent();
        }
    }

    /**
     * Share of the view's height near its edges used for auto-scrolling while drag-selecting.
     */
    private float mAutoScrollRegionPercentage = 0.15F;

    /**
     * DragSelect listener
     */
    private DragSelectTouchListener mItemTouchListener = null;

    /**
     * Repeated calls with the same value do nothing, so the listener is never added twice.
     */
    public void enableTouchDrag(boolean enable) {
        if (enable) {
            if (mItemTouchListener == null) {
                mItemTouchListener = new DragSelectListenerImp(mAutoScrollRegionPercentage);
                addOnItemTouchListener(mItemTouchListener);
            }
        } else {
            if (mItemTouchListener != null) {
                removeOnItemTouchListener(mItemTouchListener);
                mItemTouchListener = null;
            }
        }
    }

    /**
     * Forwards drag range changes to the select helper and keeps parent views from stealing the
     * touch stream while a drag is active.
     */
    private class DragSelectListenerImp extends DragSelectTouchListener {

        public DragSelectListenerImp(float autoScrollRegionPercentage) {
            super(autoScrollRegionPercentage);
        }

        @Override
        public void onSelectRangeChange(int fromPos, int toPos) {
            Log.i(TAG, "onSelectRangeChange :" + fromPos + " " + toPos);
            mSelectHelper.onSelectChange(fromPos, toPos);
        }

        @Override
        public void onEnterDragSelect() {
            // Clearing the helper makes the first range reported in this drag a fresh start.
            mSelectHelper.reset();
            requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onLeaveDragSelect() {
            requestDisallowInterceptTouchEvent(false);
        }
    }

    private SelectUpdateHelper mSelectHelper = new SelectUpdateHelper();

    /**
     * Turns successive drag ranges into selection changes on the data list, changing only the
     * parts that differ from the previous range.
     */
    private class SelectUpdateHelper {

        int mFromPos = RecyclerView.NO_POSITION;
        int mToPos = RecyclerView.NO_POSITION;

        public void reset() {
            mFromPos = RecyclerView.NO_POSITION;
            mToPos = RecyclerView.NO_POSITION;
        }

        /**
         * The first call selects the whole range and redraws it. Later calls compare ends: from
         * 5..8 to 3..8 selects 3..5, to 6..8 deselects 5 only; from 5..8 to 5..10 selects 9..10,
         * to 5..6 deselects 7..8. Later calls rely on changeSelect's own per-item notifications.
         */
        public void onSelectChange(int fromPos, int toPos) {

            if (mFromPos == RecyclerView.NO_POSITION &&
                    mToPos == RecyclerView.NO_POSITION) {
                mFromPos = fromPos;
                mToPos = toPos;
                changeSelectOnData(mFromPos, mToPos, true);
                mAdapter.notifyItemRangeChanged(mFromPos, mToPos - mFromPos + 1, new QBU_ItemChangePayload(1));
                return;
            }

            int oldFromPos = mFromPos;
            int oldToPos = mToPos;
            if (mFromPos != fromPos) {
                //Select Different
                if (mFromPos > fromPos) {
                    //Expand Forward
                    changeSelectOnData(fromPos, mFromPos, true);
                } else {
                    //Minish Forward
                    changeSelectOnData(mFromPos, fromPos - 1, false);
                }
                mFromPos = fromPos;
            }

            if (mToPos != toPos) {
                //Select Different
                if (mToPos > toPos) {
                    //Minish Backward
                    changeSelectOnData(toPos + 1, mToPos, false);
                } else {
                    //Expand Backward
                    changeSelectOnData(mToPos + 1, toPos, true);

                }
                mToPos = toPos;
            }
        }

        private void changeSelectOnData(int fromPos, int toPos, boolean check) {
            if (mDataList != null)
                mDataList.changeSelect(fromPos, toPos, check);
        }

        /**
         * Range-notify helper; the count is inclusive, so 4 to 6 covers 3 items.
         */
        private void notifyItemRangeChange(int fromPos, int toPos) {
            Log.i("SelectUpdateHelper", "notifyItemRangeChange:" + fromPos + " " + toPos);
            mAdapter.notifyItemRangeChanged(fromPos, toPos - fromPos + 1, new QBU_ItemChangePayload(1));
        }
    }

    /**
     * Non-positive or unchanged counts are ignored. The grid decoration is rebuilt because it
     * keeps its own span count and spacing; in list mode the new count is only stored and used
     * when grid mode returns.
     */
    public void setColumnCount(int columnCount) {
        if(columnCount <= 0 || columnCount == mGridColumnCount)
            return;
        mGridColumnCount = columnCount;
        removeItemDecoration(mGridItemDecoration);
        mGridItemDecoration = createGridItemDecoratorByColumns(mGridColumnCount);
        if (mViewMode == VIEW_MODE_GRID && isShowGridItemDecoration) {
            addItemDecoration(mGridItemDecoration);
        }

        if (mViewMode == VIEW_MODE_GRID)
            setColumnCountInternal(mGridColumnCount);
    }

    /**
     * A call with the current mode does nothing, so decorations and span are not reapplied.
     */
    public void setDisPlayMode(int viewMode) {
        if (mViewMode == viewMode)
            return;

        mViewMode = viewMode;
        changeDisPlayMode(mViewMode);
    }

    @Override
    public void setActionMode(boolean actionMode) {
        super.setActionMode(actionMode);
    }

    public void setTitleTextEllipsizeMarqueeEnable(boolean enable) {
        enableTitleEllipsizeMarqee = enable;
    }

    /**
     * The data changes only in action mode, but the list is refreshed either way.
     */
    @Override
    public void selectAll(boolean selectAll) {
        if (mAdapter.isActionMode()) {
            mDataList.selectAll(selectAll);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the flat list before the adapter is told, so counts and positions match; group and
     * item changes show only after this or the overload below.
     */
    @Override
    public void notifyDataSetChanged() {

        if (mDataList != null)
            mDataList.updateListStructure();
        super.notifyDataSetChanged();
    }

    /**
     * Redraws a group's whole flat range with payload type 0, which does a full rebind. The group
     * must exist, and the range is the one from the last rebuild.
     */
    public void notifyGroupChanged(int groupId) {
        QBU_HeaderGroup group = mDataList.getHeaderGroup(groupId);
        mAdapter.notifyItemRangeChanged(group.flatStartPos, group.flatEndPos - group.flatStartPos + 1, new QBU_ItemChangePayload(0));
    }

    @Override
    public void notifyDataSetChanged(boolean hide) {
        if (mDataList != null)
            mDataList.updateListStructure();
        super.notifyDataSetChanged(hide);
    }

    /**
     * Clears all child selections and any pending long-click selection; calling it in action mode
     * throws.
     */
    public void resetSelectState() {
        if (mAdapter.isActionMode()) {
            throw new RuntimeException("Don't call this method in ActionMode!");
        }

        mDataList.selectAll(false);
        mAdapter.resetSelectState();
    }

    /**
     * Returns the layout pair id, which is what registerViewModeLayoutMapping expects for each
     * mode.
     */
    public int registerLayoutPair(Class iClass, int resId) {
        QBU_HolderLayoutPair pair = new QBU_HolderLayoutPair(iClass, resId);
        int struct_pairId = mViewTypManager.registerLayoutPair(pair);
        Log.i(TAG, "registerLayoutPair :" + struct_pairId);
        return struct_pairId;
    }

    /**
     * Takes the layout pair ids for grid and list modes and returns the view type to pass to
     * addHeaderGroup (0x1000 or above), or -1 when either pair is not registered.
     */
    public int registerViewModeLayoutMapping(int gridViewType, int listViewType) {
        ViewModeLayoutMapping mapping = new ViewModeLayoutMapping(gridViewType, listViewType);
        int struct_viewType_shift = mViewTypManager.registerViewTypeDisplayModeMapping(mapping);
        Log.i(TAG, "registerViewModeLayoutMapping :" + struct_viewType_shift);
        return struct_viewType_shift;
    }

    /**
     * Returns the new group's id, or -1 when a view type is not registered. The header is shown
     * and has no padding.
     */
    public int addHeaderGroup(String groupTitle, int groupViewType,
                              int childViewType, QBU_DisplayConfig config, Object mAttached) {
        if (!mViewTypManager.checkViewTypeExist(groupViewType) ||
                !mViewTypManager.checkViewTypeExist(childViewType))
            return -1;

        return addHeaderGroupInternal(groupTitle, groupViewType, childViewType, config, mAttached, true, 0, 0);
    }

    public int addHeaderGroup(String groupTitle, int groupViewType,
                              int childViewType, QBU_DisplayConfig config, Object mAttached,
                              boolean beVisible, int topPadding, int bottomPadding) {
        if (!mViewTypManager.checkViewTypeExist(groupViewType) ||
                !mViewTypManager.checkViewTypeExist(childViewType))
            return -1;

        return addHeaderGroupInternal(groupTitle, groupViewType, childViewType, config, mAttached, beVisible, topPadding, bottomPadding);
    }

    /**
     * No header view type is taken: the header is stored with -1 and hidden, so it never enters
     * the flat list and is never asked for a layout.
     */
    public int addHeaderGroup(String groupTitle,
                              int childViewType, QBU_DisplayConfig config, Object objectAttatched, int topPadding, int bottomPadding) {
        if (!mViewTypManager.checkViewTypeExist(childViewType))
            return -1;

        return addHeaderGroupInternal(groupTitle, -1, childViewType, config, objectAttatched, false, topPadding, bottomPadding);
    }

    public int addHeaderGroup(String groupTitle,
                              int childViewType, QBU_DisplayConfig config, Object objectAttatched) {
        if (!mViewTypManager.checkViewTypeExist(childViewType))
            return -1;

        return addHeaderGroupInternal(groupTitle, -1, childViewType, config, objectAttatched, false, 0, 0);
    }

    /**
     * Returns -1 before prepare has created the data list; otherwise the random id from addGroup.
     */
    private int addHeaderGroupInternal(String groupTitle, int groupViewType,
                                       int childViewType, QBU_DisplayConfig config, Object mAttached, boolean beVisible, int topPadding, int bottomPadding) {
        int int_groupId = -1;
        if (mDataList != null) {
            QBU_HeaderGroup dataGroup = new QBU_HeaderGroup(groupViewType, childViewType, groupTitle, mAttached, config);
            dataGroup.isDisplayHeader = beVisible;
            dataGroup.topPadding = topPadding;
            dataGroup.bottomPadding = bottomPadding;
            int_groupId = mDataList.addGroup(dataGroup);
        }
        return int_groupId;
    }

    public void clearGroup(int groupId) {
        if (mDataList != null)
            mDataList.clearGroup(groupId);
    }

    public void clearAll() {
        if (mDataList != null)
            mDataList.clear();
    }

    public void clearAllChild() {
        if (mDataList != null)
            mDataList.clearAllChild();
    }

    /**
     * An unknown group, seen as view type -1, is skipped silently. Nothing is shown until a notify
     * call rebuilds the flat list.
     */
    public void addItem(String title, Object mAttached, QBU_DisplayConfig config, int groupId) {
        if (mDataList != null) {
            int viewType = mDataList.getChildViewType(groupId);
            if (viewType == -1)
                return;

            QBU_GroupChild child;
            if (config == null)
                child = new QBU_GroupChild(viewType, groupId, title, mAttached);
            else
                child = new QBU_GroupChild(viewType, groupId, title, mAttached, config);
            mDataList.addChild(groupId, child);
        }
    }

    /**
     * The check flag is applied only in action mode; outside it the child starts unchecked.
     */
    public void addItem(String title, boolean check, Object mAttached, QBU_DisplayConfig config, int groupId) {
        if (mDataList != null) {
            int viewType = mDataList.getChildViewType(groupId);
            if (viewType == -1)
                return;

            QBU_GroupChild child;
            if (config == null)
                child = new QBU_GroupChild(viewType, groupId, title, mAttached);
            else
                child = new QBU_GroupChild(viewType, groupId, title, mAttached, config);

            mDataList.addChild(groupId, child);
            if (mAdapter != null && mAdapter.isActionMode())
                child.isChecked = check;
        }
    }

    /**
     * Unknown ids are skipped, as are groups already in the requested state. The size is read
     * before the rebuild, so a collapse removes what was shown: a group of 5 children plus 1
     * padding item at startPos 0 removes 6 items from 1. An expand inserts the rebuilt size after
     * the header, which is redrawn in both cases.
     */
    public void collapseGroup(boolean collapse, int... groupId) {

        if (mDataList != null) {
            for (int i_gId : groupId) {
                QBU_HeaderGroup headerGroup = mDataList.getHeaderGroup(i_gId);
                if(headerGroup == null)
                    continue;

                if (headerGroup.isGroupCollapse != collapse) {
                    headerGroup.isGroupCollapse = collapse;

                    int oldSize = headerGroup.sizeWithPadding();
                    int startPos = headerGroup.flatStartPos;

                    mDataList.mStructUpdateFlag = true;
                    mDataList.updateListStructure();
                    int newSize = headerGroup.sizeWithPadding();
                    // An empty group, which the rebuild leaves out of the flat list, gets no
                    // adapter notifications.
                    if (oldSize == 0) {
                        continue;
                    }

                    if (collapse) {
                        mAdapter.notifyItemChanged(startPos);
                        mAdapter.notifyItemRangeRemoved(startPos + 1, oldSize);
                    } else {
                        mAdapter.notifyItemChanged(startPos);
                        mAdapter.notifyItemRangeInserted(startPos + 1, newSize);
                    }
                }
            }
        }
    }

    /**
     * Unknown ids report false.
     */
    public boolean isGroupCollapse(int groupId) {
        QBU_HeaderGroup headerGroup = mDataList.getHeaderGroup(groupId);
        if (headerGroup != null)
            return headerGroup.isGroupCollapse;
        else
            return false;
    }

    /**
     * Switches grid to list and any other mode to grid, then returns the resulting mode.
     */
    public int changeMode() {
        switch (mViewMode) {
            case VIEW_MODE_GRID:
                setDisPlayMode(VIEW_MODE_LIST);
                break;
            default:
                setDisPlayMode(VIEW_MODE_GRID);
                break;
        }

        return mViewMode;
    }
}
