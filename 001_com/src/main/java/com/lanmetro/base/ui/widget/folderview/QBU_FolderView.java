/*
 * Shows a browsable list of folders and files in a RecyclerView, either as a staggered grid or as
 * a single-column list with dividers, and supports selection, drag reordering, an optional footer,
 * fast-scroll popup text and load-more callbacks. Callers add items through the addItem overloads
 * into an inner pool that keeps folders ahead of files and, in the grid, inserts invisible padding
 * slots so files start on a fresh row. notifyDataSetChanged must follow any add, remove or sort,
 * because it makes the pool recompute padding, sizes and keys before the adapter rebinds. The
 * adapter turns each item type and the display mode into a slot of two 12-entry tables of layouts
 * and holder classes, and builds holders by reflection. Ids at or above the custom shift come from
 * registered layouts and the custom layout listener.
 */
package com.lanmetro.base.ui.widget.folderview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.basetype.QBU_FolderItemInfo;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FSBuilder;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FSPopupTextProvider;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FSScrollingViewOnApplyWindowInsetsListener;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FastScroller;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.view.QBU_DividerItemDecoration;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class QBU_FolderView extends RecyclerView implements QBU_FolderViewInterface{
    /**
     * registerCustomViewType hands out ids counting up from this value. getItemViewType results
     * below it index the built-in tables.
     */
    private static final int CUSTOM_VIEW_TYPE_SHIFT = 1024; // This number represent the start of user custom view type
    /**
     * Fast-scroll popup modes read by getPopupText: the first character of the title, or the whole
     * title.
     */
    public static final int FS_POPUPTEXT_ONECHAR = 0;
    public static final int FS_POPUPTEXT_FULLNAME = 1;
    /**
     * Display modes; the mode number times VIEW_TYPE_COUNT gives the base of that mode's half of
     * the view-type tables.
     */
    public static final int VIEW_MODE_GRID = 0;
    public static final int VIEW_MODE_LIST = 1;
    public static final int VIEW_MODE_COUNT = 2;
    /**
     * Item kinds. VIEW_TYPE_COUNT is the stride between the grid half (slots 0-5) and the list
     * half (slots 6-11) of the tables.
     */
    public static final int VIEW_TYPE_FOLDER = 0;
    public static final int VIEW_TYPE_FILE = 1;
    public static final int VIEW_TYPE_PHOTO = 2;
    public static final int VIEW_TYPE_VIDEO = 3;
    public static final int VIEW_TYPE_MUSIC = 4;
    public static final int VIEW_TYPE_FOOTER = 5;
    public static final int VIEW_TYPE_COUNT = 6;
    private int currentViewMode = VIEW_MODE_GRID;

    private static final int VIEW_MODE_LIST_COLUMN_COUNT = 1;
    /**
     * Next custom view-type id to return; each registration takes the current value and then
     * increments it, so ids are never reused.
     */
    private int CUTOM_VIEW_TYPE_COUNT = CUSTOM_VIEW_TYPE_SHIFT;
    /**
     * Indexed by getViewTypeRepresentNumber; 12 entries cover 6 item kinds times 2 display modes.
     */
    private int[] VIEWTYPE_RES_ARRAY = null;
    private Class<?>[] VIEWTYPE_HOlDER_CLASS_ARRAY = null;
    /**
     * Selection mode: check icons are shown, clicks toggle selection, and item long-clicks are
     * turned off.
     */
    private boolean isInActionMode = false;
    private boolean enableTitleEllipsizeMarqee = false;

    public static final int DEFAULT_CHECKICON_CHECKED = R.drawable.qbu_ic_select_on;
    public static final int DEFAULT_CHECKICON_UNCHECKED = R.drawable.qbu_ic_select_off;
    public static final int DEFAULT_FOLDER_ICON = R.drawable.qbu_ic_filetype_folder;
    private ItemTouchHelperCallback dragSortCallback;
    private ItemTouchHelper itemTouchHelper;
    /**
     * footerInitialized becomes true only when a footer layout is registered, and the footer is
     * drawn only when that is true and footerInfo is non-null.
     */
    private boolean footerInitialized = false;
    private boolean hasFooter = false;
    private Object footerInfo = null;

    /**
     * Grid column count. It is kept while in list mode so the grid comes back with it, and
     * setFirstVisibleItemPosition rounds positions by it in both modes.
     */
    private int mColumnCount = 2;
    /**
     * order of the last long-clicked item, or -1 for none; the next bind of that item selects it
     * and resets this to -1.
     */
    private int longClickID = -1;
    public static final String TAG = "QBU_FolderView";
    /**
     * Both layout managers are created lazily and then reused across mode switches, so each keeps
     * its own state.
     */
    private FileListGridAdapter mFileListGridAdapter = null;
    private StaggeredGridLayoutManager staggeredGridLayoutManager = null;
    private LinearLayoutManager linearLayoutManager = null;

    private QBU_FolderViewListener.OnImageLoadingListener mImageLoadingListener = null;
    private QBU_FolderViewListener.OnItemClickListener mItemClickListener = null;
    private QBU_FolderViewListener.OnItemLongClickListener mItemLongClickListener = null;
    private QBU_FolderViewListener.OnItemSelectListener mItemSelectListener = null;
    private QBU_FolderViewListener.OnItemInfoClickListener mItemInfoClickListener = null;
    /**
     * One shared listener for every info icon; it finds its item through the holder stored in the
     * icon's tag.
     */
    private ItemInfoClickListenerImpl mItemInfoClickListenerImpl = new ItemInfoClickListenerImpl();
    private QBU_FolderViewListener.OnDataEndReachedListener mDataReachEndListener = null;
    private QBU_FolderViewListener.OnCustomLayoutListener mCustomLayoutListener = null;
    private QBU_FolderViewListener.OnDataSpecialPosReachedListener mDataSpecialPosReachedListener = null;

    private QBU_FolderViewListener.OnDragDropListener mDragDropListener = null;
    private QBU_FolderViewListener.OnFastScrollPopupTextListener mFastScrollPopupTextListener = null;
    /**
     * One-shot guards so each load-more callback fires once per data set; notifyDataSetChanged
     * clears both.
     */
    private boolean isDataSpecialPosReachedEventFired = false;
    private boolean isDataReachedEndEventFired = false;
    private InternalScrollListenerImpl mOnScrollListener = new InternalScrollListenerImpl();

    /**
     * Last state from onScrollStateChanged, read by onScrolled to tell a user drag or fling from
     * other scroll events.
     */
    private volatile int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
    // myFileList and ColumnCount and ListSize
    private QBU_ItemPool mDataPool = null;


    /**
     * Always true; it makes init install a DefaultItemAnimator and makes setColumnCountInternal
     * pass the column count to the pool.
     */
    private final static boolean REMOVE_DEFAULT_ANIMATOR = true;
    /**
     * Divider added when switching to list mode and removed when switching back to grid.
     */
    private QBU_DividerItemDecoration VerticalItemDecoration = null;
    /**
     * Maps each custom view-type id to the layout resource inflated for it in onCreateViewHolder.
     */
    private HashMap<Integer,Integer> customViewTypeMap = null;
    /**
     * How many positions before the end the special-position callback fires; with the default 250
     * and 1000 items it fires once the last visible position reaches 750.
     */
    private int specifyPos = 250;
    private boolean enableFastScrollMode = false;
    private int scrollPopTextMode = FS_POPUPTEXT_ONECHAR;
    private boolean isInDragSortMode = false;
    private QBU_FastScroller qbuFastScroller ;

    /**
     * Maps an item kind and a display mode to a table slot: a photo (2) in list mode (1) gives 2 +
     * 1*6 = 8. A folder gives 0 in either mode, so this method never returns slot 6.
     */
    private int getViewTypeRepresentNumber(int qbuFolderViewType, int qbuFolderViewDisplayMode) {
        if (qbuFolderViewType == 0) {
            return 0;
        }
        return qbuFolderViewType + qbuFolderViewDisplayMode * (VIEW_TYPE_COUNT);
    }

    /**
     * Slots 0-5 hold the grid entries and 6-11 the list entries. Photos, videos and music reuse
     * the file layout and FileHolder, and both footer slots use the grid folder layout with
     * FileHolder until a footer layout is registered.
     */
    private void initBasicViewTypeReferenceArray() {
        VIEWTYPE_RES_ARRAY = new int[12];
        VIEWTYPE_HOlDER_CLASS_ARRAY = new Class[12];
        VIEWTYPE_RES_ARRAY[0] = R.layout.qbu_base_grid_folder_item;
        VIEWTYPE_HOlDER_CLASS_ARRAY[0] = FolderHolder.class;
        VIEWTYPE_RES_ARRAY[1] = R.layout.qbu_base_grid_file_item;
        VIEWTYPE_HOlDER_CLASS_ARRAY[1] = FileHolder.class;
        VIEWTYPE_RES_ARRAY[2] = R.layout.qbu_base_grid_file_item;
        VIEWTYPE_HOlDER_CLASS_ARRAY[2] = FileHolder.class;
        VIEWTYPE_RES_ARRAY[3] = R.layout.qbu_base_grid_file_item;
        VIEWTYPE_HOlDER_CLASS_ARRAY[3] = FileHolder.class;
        VIEWTYPE_RES_ARRAY[4] = R.layout.qbu_base_grid_file_item;
        VIEWTYPE_HOlDER_CLASS_ARRAY[4] = FileHolder.class;
        VIEWTYPE_RES_ARRAY[5] = R.layout.qbu_base_grid_folder_item;
        VIEWTYPE_HOlDER_CLASS_ARRAY[5] = FileHolder.class;

        VIEWTYPE_RES_ARRAY[6] = R.layout.qbu_base_grid_folder_item;
        VIEWTYPE_HOlDER_CLASS_ARRAY[6] = FolderHolder.class;
        VIEWTYPE_RES_ARRAY[7] = R.layout.qbu_base_list_file_item;
        VIEWTYPE_HOlDER_CLASS_ARRAY[7] = FileHolder.class;
        VIEWTYPE_RES_ARRAY[8] = R.layout.qbu_base_list_file_item;
        VIEWTYPE_HOlDER_CLASS_ARRAY[8] = FileHolder.class;
        VIEWTYPE_RES_ARRAY[9] = R.layout.qbu_base_list_file_item;
        VIEWTYPE_HOlDER_CLASS_ARRAY[9] = FileHolder.class;
        VIEWTYPE_RES_ARRAY[10] = R.layout.qbu_base_list_file_item;
        VIEWTYPE_HOlDER_CLASS_ARRAY[10] = FileHolder.class;
        VIEWTYPE_RES_ARRAY[11] = R.layout.qbu_base_grid_folder_item;
        VIEWTYPE_HOlDER_CLASS_ARRAY[11] = FileHolder.class;

    }

    /**
     * Every constructor ends in init(), so the widget is set up the same way whether it is built
     * in code or inflated from XML.
     */
    public QBU_FolderView(Context context) {
        super(context);
        init();
    }

    public QBU_FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QBU_FolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the tables and the pool before the adapter and hands the pool to the adapter before
     * setAdapter, so the first count and bind already have data. It attaches drag support, applies
     * the default two-column grid and registers the scroll listener.
     */
    private void init() {
        initBasicViewTypeReferenceArray();
        customViewTypeMap = new HashMap<>();
        VerticalItemDecoration = new QBU_DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        this.mFileListGridAdapter = new FileListGridAdapter();
        this.mDataPool = new QBU_ItemPool();

        this.mFileListGridAdapter.setDataSource(mDataPool);
        if (REMOVE_DEFAULT_ANIMATOR)
        {
            this.setItemAnimator(new DefaultItemAnimator());
        }

        dragSortCallback = new ItemTouchHelperCallback(mFileListGridAdapter);
        itemTouchHelper = new ItemTouchHelper(dragSortCallback);
        // The touch helper is attached once here; drags start only when ItemTouchHelperCallback
        // allows long-press drag or a drag handle calls startDrag.
        itemTouchHelper.attachToRecyclerView(this);
        this.setAdapter(this.mFileListGridAdapter);
        // Runs after setAdapter so the grid manager is installed and the adapter refreshed with
        // the default count.
        this.setColumnCountInternal(mColumnCount);
        this.addOnScrollListener(mOnScrollListener);
        RecyclerView.ItemAnimator animator = this.getItemAnimator();

        // With change animations off, notifyItemChanged rebinds a row in place instead of
        // cross-fading it.
        if ( animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Installs the layout manager for the current mode with the given span count. It keeps the
     * first visible position across the switch and rebinds everything, because item layouts differ
     * between modes.
     */
    private void setColumnCountInternal(int columnCount) {
        if (REMOVE_DEFAULT_ANIMATOR) {
            if (mDataPool != null) {
                // Gives the pool the column count its padding depends on and marks its structure
                // stale; the padding itself is recomputed at the next notifyDataSetChanged of this
                // view.
                mDataPool.setColumnNumber(columnCount);
            }
        }

        if (currentViewMode == VIEW_MODE_LIST)
        {
            if (linearLayoutManager == null) {
                linearLayoutManager = new LinearLayoutManager(getContext(), VERTICAL, false);
            }
            // Runs before setLayoutManager so the position is read from the manager still
            // attached.
            adjustFirstVisibleItemPositionBaseOnSpanCount();
            this.setLayoutManager(linearLayoutManager);
        } else
        {
            if (staggeredGridLayoutManager == null) {
                // Created once with the first column count; later counts reach it through
                // setSpanCount.
                staggeredGridLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
            }
            adjustFirstVisibleItemPositionBaseOnSpanCount();
            staggeredGridLayoutManager.setSpanCount(columnCount);
            staggeredGridLayoutManager.setSpanCount(columnCount);
            this.setLayoutManager(staggeredGridLayoutManager);
        }

        if (mFileListGridAdapter != null) {
            mFileListGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the first visible position from whichever manager is attached, then scrolls to the
     * start of its row. It does nothing on an empty pool or adapter, and any failure while reading
     * leaves the position at 0.
     */
    private void adjustFirstVisibleItemPositionBaseOnSpanCount() {
        int position = 0;
        if (mDataPool.size() > 0 && mFileListGridAdapter.getItemCount() > 0) {
            try {
                if (getLayoutManager() == staggeredGridLayoutManager) {
                    // A staggered grid reports one first-visible position per span; only the first
                    // span's value is used.
                    position = staggeredGridLayoutManager.findFirstVisibleItemPositions(null)[0];
                } else
                {
                    position = linearLayoutManager.findFirstVisibleItemPosition();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                DebugLog.log("0324 adjustFirstVisibleItemPositionBaseOnSpanCount :" + position);
                // currentViewMode already holds the new mode when this runs, so
                // setFirstVisibleItemPosition targets the manager its caller is about to attach.
                setFirstVisibleItemPosition(position);
            } catch (Exception e) {
                Log.e(TAG, "Can't get first visible item position, ");
            }
        }
    }

    /**
     * True once the last visible adapter position reaches itemCount - specifyPos. If specifyPos is
     * at least the item count, the threshold is 0 or below, so any visible item triggers it; if
     * specifyPos is 0, the threshold equals the item count, which no visible position reaches.
     */
    private boolean isSpecifyPosInLastPage() {

        boolean rtnValue = false;
        if(specifyPos < 0)
        {
            return rtnValue;
        }

        if (mDataPool.size() > 0 && mFileListGridAdapter.getItemCount() > 0) {

            if (currentViewMode == VIEW_MODE_LIST)
            {
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                Log.i(TAG, "checkLastVisibleItemPositionAtEndOfList lastPosition:" + lastPosition);
            /*
                指定位置不就快到結尾了

                最後一頁位置- specifyPos
                例: Item 有 100 筆, spec 為50, lastPage 應該從 這一頁為 50 開始, 到 第99(0~99)為最後一頁

            */
                int triggerNextPagePos = mFileListGridAdapter.getItemCount() - specifyPos;
                // -1 means the manager has no visible item, as during the first layout.
                if (lastPosition != -1 && lastPosition >= triggerNextPagePos) {

                    rtnValue = true;
                    DebugLog.log("0304 ======isHalfOfTheLastPage======");
                    DebugLog.log("0304 triggerNextPagePos :" + triggerNextPagePos);
                    DebugLog.log("0304 mFileListGridAdapter.getItemCount() :" + mFileListGridAdapter.getItemCount());

                }
            } else
            {
                // In the grid only the first span's last visible position is compared.
                int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                if (lastPositions == null) {
                    return rtnValue;
                }

                int lastPosition = lastPositions[0];
                Log.i(TAG, "checkLastVisibleItemPositionAtEndOfList lastPosition:" + lastPosition);
            /*
                指定位置不就快到結尾了

                最後一頁位置- specifyPos
                例: Item 有 100 筆, spec 為50, lastPage 應該從 這一頁為 50 開始, 到 第99(0~99)為最後一頁

            */
                int triggerNextPagePos = mFileListGridAdapter.getItemCount() - specifyPos;
                if (lastPosition != -1 && lastPosition >= triggerNextPagePos) {

                    rtnValue = true;
                    DebugLog.log("0304 ======isHalfOfTheLastPage======");
                    DebugLog.log("0304 triggerNextPagePos :" + triggerNextPagePos);
                    DebugLog.log("0304 mFileListGridAdapter.getItemCount() :" + mFileListGridAdapter.getItemCount());

                }
            }
        }
        return rtnValue;
    }

    /**
     * True when the last adapter position, the footer slot included, is completely visible. In the
     * grid the largest of the per-span values is used: with 10 items and last positions [8, 9],
     * the maximum 9 equals 10 - 1, so the end is reached.
     */
    private boolean checkLastVisibleItemPositionAtEndOfList() {
        boolean rtnValue = false;
        if (mDataPool.size() > 0 && mFileListGridAdapter.getItemCount() > 0) {
            if (currentViewMode == VIEW_MODE_LIST)
            {
                int lastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastPosition != -1 && lastPosition == mFileListGridAdapter.getItemCount() - 1) {
                    rtnValue = true;
                }
            } else
            {
                int[] lastPositions = staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(null);
                if (lastPositions == null) {
                    return rtnValue;
                }

                int maxValue = 0;
                for (int i = 0; i < lastPositions.length; i++) {
                    if (maxValue < lastPositions[i]) {
                        maxValue = lastPositions[i];
                    }
                }

                if (maxValue != -1 && maxValue == mFileListGridAdapter.getItemCount() - 1) {
                    rtnValue = true;
                }
            }
        }
        return rtnValue;
    }

    /**
     * Grid mode restores mColumnCount and drops the divider; list mode uses one column and adds
     * it. notifyDataSetChanged(false) recomputes pool padding for the new column count without
     * moving the scroll position.
     */
    private void changeDisPlayMode(int currentViewMode) {
        switch (currentViewMode) {
            case VIEW_MODE_GRID:
                this.setColumnCountInternal(mColumnCount);
                this.notifyDataSetChanged(false);
                removeItemDecoration(VerticalItemDecoration);
                break;
            case VIEW_MODE_LIST:
                this.setColumnCountInternal(VIEW_MODE_LIST_COLUMN_COUNT);
                this.notifyDataSetChanged(false);
                // setDisPlayMode returns early on an unchanged mode, so this add always follows a
                // removal and the divider is never added twice in a row.
                addItemDecoration(VerticalItemDecoration);
                break;
        }
    }

    /**
     * Sorts files only; folders keep their insertion order. Lists of 0 or 1 items are left alone.
     * Orders and keys are rebuilt here, but the adapter is not notified, so the caller must still
     * refresh the view.
     */
    public void sortFileList(Comparator<QBU_FolderItemInfo> comparator) {
        if (this.mDataPool.mFileList == null || this.mDataPool.mFileList.size() <= 1) {
            return;
        }

        Collections.sort(this.mDataPool.mFileList, comparator);
        this.mDataPool.needUpdateStructure = true;
        this.mDataPool.refreshListInfo();
    }


    /**
     * These four click and select listeners are null-checked before each use, so passing null
     * turns the callback off.
     */
    @Override
    public void setOnItemClickListener(QBU_FolderViewListener.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(QBU_FolderViewListener.OnItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }

    @Override
    public void setOnItemSelectListener(QBU_FolderViewListener.OnItemSelectListener listener) {
        this.mItemSelectListener = listener;
    }

    @Override
    public void setOnItemInfoClickListener(QBU_FolderViewListener.OnItemInfoClickListener listener) {
        this.mItemInfoClickListener = listener;
    }

    /**
     * Entering action mode cancels drag-sort mode and long-press dragging. Leaving it clears every
     * item's check flag, and the adapter is told to rebind in both cases.
     */
    @Override
    public void setActionMode(boolean actionMode) {
        this.isInActionMode = actionMode;
        if (this.isInActionMode == true)
        {
            this.isInDragSortMode = false;
            dragSortCallback.setLongPressDragEnabled(false);
        }

        if (mFileListGridAdapter != null) {
            mFileListGridAdapter.notifyDataSetChanged();
        }

        if (actionMode != true) {
            if (mDataPool != null) {
                mDataPool.removeSelectFlag();
            }
        }
    }

    /**
     * Ignored outside action mode. Selecting sets the flag on every item without consulting
     * canBeCheck.
     */
    @Override
    public void selectAll(boolean select) {
        if (isInActionMode != true) {
            return;
        }

        if (mDataPool != null) {
            if (select) {
                mDataPool.selectAllFlag();
            } else {
                mDataPool.removeSelectFlag();
            }
            if (mFileListGridAdapter != null) {
                mFileListGridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Non-positive or unchanged counts are ignored. In list mode the value is only stored and
     * takes effect on the next switch to grid.
     */
    @Override
    public void setColumnCount(int columnCount) {
        if (columnCount <= 0 || columnCount == this.mColumnCount) {
            return;
        }

        this.mColumnCount = columnCount;
        if (currentViewMode == VIEW_MODE_GRID) {
            this.setColumnCountInternal(mColumnCount);
        }
    }

    /**
     * A value other than the two display modes is stored, but changeDisPlayMode matches no case
     * for it.
     */
    @Override
    public void setDisPlayMode(int DisPlayMode) {
        if (this.currentViewMode == DisPlayMode) {
            return;
        }
        this.currentViewMode = DisPlayMode;
        changeDisPlayMode(this.currentViewMode);
    }

    /**
     * Each call returns a fresh id even for a layout already registered: the first call returns
     * 1024, the next 1025.
     */
    @Override
    public int setCustomViewType(int layoutResource) {
        if (customViewTypeMap != null ) {
            customViewTypeMap.put(CUTOM_VIEW_TYPE_COUNT, layoutResource);
        }
        return CUTOM_VIEW_TYPE_COUNT++;
    }

    @Override
    public void setOnDataEndReachedListener(QBU_FolderViewListener.OnDataEndReachedListener listener) {
        mDataReachEndListener = listener;
    }
    @Override
    public void setOnDataSpecialPosReachedListener(QBU_FolderViewListener.OnDataSpecialPosReachedListener listener) {
        mDataSpecialPosReachedListener = listener;
    }

    /**
     * Both drag callbacks call this listener on every move and at drop, so it must be set before
     * drag sorting is used.
     */
    @Override
    public void setOnDragDropListener(QBU_FolderViewListener.OnDragDropListener listener) {
        mDragDropListener = listener;
    }

    @Override
    public void setOnCustomLayoutListener(QBU_FolderViewListener.OnCustomLayoutListener listener) {
        mCustomLayoutListener = listener;
    }


    /**
     * Each addItem overload only builds an item and appends it to the pool; nothing is shown until
     * notifyDataSetChanged runs.
     */
    @Override
    public void addItem(int view_type, String title, Object attached) {
        if (mDataPool != null) {
            QBU_FolderItemInfo item = new QBU_FolderItemInfo(view_type, title, attached);
            mDataPool.addItem(item);
        }
    }

    @Override
    public void addItem(int view_type, String title, boolean canBeCheck, Object attached) {
        if (mDataPool != null) {
            QBU_FolderItemInfo item = new QBU_FolderItemInfo(view_type, title, attached);
            item.canBeCheck = canBeCheck;
            mDataPool.addItem(item);
        }
    }

    /**
     * The initial selection applies only in action mode; otherwise the call goes to the overload
     * without it and initialSelectState is ignored.
     */
    @Override
    public void addItem(int view_type, String title, boolean canBeCheck, Object attached, boolean initialSelectState) {
        if (mDataPool != null) {
            if (this.isInActionMode == true) {
                QBU_FolderItemInfo item = new QBU_FolderItemInfo(view_type, title, attached);
                item.canBeCheck = canBeCheck;
                // An item that cannot be checked is never created checked, whatever
                // initialSelectState says.
                item.isChecked = (!item.canBeCheck) ? false : initialSelectState;
                mDataPool.addItem(item);
            } else {
                addItem(view_type, title, canBeCheck, attached);
            }
        }
    }

    @Override
    public void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, Object attached) {
        if (mDataPool != null) {
            QBU_FolderItemInfo item = new QBU_FolderItemInfo(view_type, title, attached);
            item.canBeCheck = canBeCheck;
            item.hasInfoIcon = hasInfoBtn;
            mDataPool.addItem(item);
        }
    }

    /**
     * The key goes to the item constructor; resetMap indexes items by uniqueKey so
     * getItemPositionByKey can find them.
     */
    @Override
    public void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, Object attached, int key) {
        if (mDataPool != null) {
            QBU_FolderItemInfo item = new QBU_FolderItemInfo(view_type, title, attached, key);
            item.canBeCheck = canBeCheck;
            item.hasInfoIcon = hasInfoBtn;
            mDataPool.addItem(item);
        }
    }

    @Override
    public void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, Object attached, boolean initialSelectState) {
        if (mDataPool != null) {
            if (this.isInActionMode == true) {
                QBU_FolderItemInfo item = new QBU_FolderItemInfo(view_type, title, attached);
                item.canBeCheck = canBeCheck;
                item.hasInfoIcon = hasInfoBtn;
                item.isChecked = (!item.canBeCheck) ? false : initialSelectState;
                mDataPool.addItem(item);
            } else {
                addItem(view_type, title, canBeCheck, hasInfoBtn, attached);
            }
        }
    }

    @Override
    public void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, Object attached, boolean initialSelectState, int key) {
        if (mDataPool != null) {
            if (this.isInActionMode == true) {
                QBU_FolderItemInfo item = new QBU_FolderItemInfo(view_type, title, attached, key);
                item.canBeCheck = canBeCheck;
                item.hasInfoIcon = hasInfoBtn;
                item.isChecked = (!item.canBeCheck) ? false : initialSelectState;
                mDataPool.addItem(item);
            } else {
                addItem(view_type, title, canBeCheck, hasInfoBtn, attached, key);
            }
        }
    }

    /**
     * useDefaultIcon makes folder rows show the built-in folder drawable instead of asking the
     * image loading listener.
     */
    @Override
    public void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, boolean useDefaultIcon, Object attached) {
        if (mDataPool != null) {
            QBU_FolderItemInfo item = new QBU_FolderItemInfo(view_type, title, attached);
            item.useDefaultIcon = useDefaultIcon;
            item.canBeCheck = canBeCheck;
            item.hasInfoIcon = hasInfoBtn;
            mDataPool.addItem(item);
        }
    }

    @Override
    public void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, boolean useDefaultIcon, Object attached, int key) {
        if (mDataPool != null) {
            QBU_FolderItemInfo item = new QBU_FolderItemInfo(view_type, title, attached, key);
            item.useDefaultIcon = useDefaultIcon;
            item.canBeCheck = canBeCheck;
            item.hasInfoIcon = hasInfoBtn;
            mDataPool.addItem(item);
        }
    }

    @Override
    public void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, boolean useDefaultIcon, Object attached, boolean initialSelectState) {
        if (mDataPool != null) {
            if (this.isInActionMode == true) {
                QBU_FolderItemInfo item = new QBU_FolderItemInfo(view_type, title, attached);
                item.useDefaultIcon = useDefaultIcon;
                item.canBeCheck = canBeCheck;
                item.hasInfoIcon = hasInfoBtn;
                item.isChecked = (!item.canBeCheck) ? false : initialSelectState;
                mDataPool.addItem(item);
            } else {
                addItem(view_type, title, canBeCheck, hasInfoBtn, useDefaultIcon, attached);
            }
        }
    }
    @Override
    public void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, boolean useDefaultIcon, Object attached, boolean initialSelectState, int key) {
        if (mDataPool != null) {
            if (this.isInActionMode == true) {
                QBU_FolderItemInfo item = new QBU_FolderItemInfo(view_type, title, attached, key);
                item.useDefaultIcon = useDefaultIcon;
                item.canBeCheck = canBeCheck;
                item.hasInfoIcon = hasInfoBtn;
                item.isChecked = (!item.canBeCheck) ? false : initialSelectState;
                mDataPool.addItem(item);
            } else {
                addItem(view_type, title, canBeCheck, hasInfoBtn, useDefaultIcon, attached, key);
            }
        }
    }

    /**
     * graphPadding is applied at bind as equal padding on all four sides of a folder holder's
     * image.
     */
    @Override
    public void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, boolean useDefaultIcon, int graphPadding, Object attached) {
        if (mDataPool != null) {
            QBU_FolderItemInfo item = new QBU_FolderItemInfo(view_type, title, attached);
            item.useDefaultIcon = useDefaultIcon;
            item.canBeCheck = canBeCheck;
            item.hasInfoIcon = hasInfoBtn;
            item.graphPadding = graphPadding;
            mDataPool.addItem(item);
        }
    }

    @Override
    public void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, boolean useDefaultIcon, int graphPadding, Object attached, boolean initialSelectState) {
        if (mDataPool != null) {
            if (this.isInActionMode == true) {
                QBU_FolderItemInfo item = new QBU_FolderItemInfo(view_type, title, attached);
                item.useDefaultIcon = useDefaultIcon;
                item.canBeCheck = canBeCheck;
                item.hasInfoIcon = hasInfoBtn;
                item.isChecked = (!item.canBeCheck) ? false : initialSelectState;
                item.graphPadding = graphPadding;
                mDataPool.addItem(item);
            } else {
                addItem(view_type, title, canBeCheck, hasInfoBtn, useDefaultIcon, graphPadding, attached);
            }
        }
    }

    /**
     * The footer sits at adapter position pool.size(), after any padding, so only that slot is
     * rebound; the pool is not refreshed.
     */
    public void notifyDataSetChangedForFooterView() {
        if (mFileListGridAdapter != null) {
            mFileListGridAdapter.notifyItemChanged(mDataPool.size());
        }
    }



    @Override
    public void notifyDataSetChanged() {
        this.notifyDataSetChanged(false);
    }

    /**
     * Refreshes the pool first so sizes, padding and keys are current before the adapter rebinds.
     * It can jump back to the top, and it clears both one-shot flags so the load-more callbacks
     * can fire again for the new data.
     */
    @Override
    public void notifyDataSetChanged(boolean resetScrollPosition) {
        if (mDataPool != null) {
            mDataPool.refreshListInfo();
        }

        if (mFileListGridAdapter != null) {
            if (currentViewMode == VIEW_MODE_LIST) {
                if (resetScrollPosition && linearLayoutManager != null) {
                    linearLayoutManager.scrollToPosition(0);
                }
            } else {
                if (resetScrollPosition && staggeredGridLayoutManager != null) {
                    staggeredGridLayoutManager.scrollToPosition(0);
                }
            }
            mFileListGridAdapter.notifyDataSetChanged();
        }

        isDataReachedEndEventFired = false;
        isDataSpecialPosReachedEventFired = false;
    }

    /**
     * position counts folders then files without padding slots; getItemRealPosition converts it.
     * With 4 folders and 2 padding slots, position 4, the first file, becomes adapter position 6.
     */
    public void notifyItemChanged(int position) {
        if (mDataPool.size() == 0) {
            return;
        }
        if (position >= mDataPool.size()) {
            return;
        }
        if (mDataPool != null) {
            mDataPool.refreshListInfo();
        }
        if (mFileListGridAdapter != null) {
            mFileListGridAdapter.notifyItemChanged(mDataPool.getItemRealPosition(position));
        }
    }

    /**
     * Returns the adapter position, padding included, recorded for the key at the last refresh or
     * swap, or -1 when the pool is empty or the key is unknown.
     */
    public int getItemPositionByKey(int key) {
        int relativePos = -1;
        if (mDataPool.size() == 0) {
            return relativePos;
        }
        relativePos = mDataPool.getPositionByKey(key);
        return relativePos;
    }

    /**
     * Counts real items only: with 4 folders, 2 padding slots and 5 files it returns 9, not 11.
     */
    public int getListSize() {
        if (mDataPool == null) {
            return -1;
        }
        /* Return size without padding item*/
        return this.mDataPool.realSize();
    }

    /**
     * position is an adapter position, so padding slots count and fall on the shared padding item.
     */
    @Nullable
    public Object getItemByPosition(int position) {
        Object obj = null;
        if (mDataPool.size() == 0) {
            return null;
        }
        if (position >= mDataPool.size()) {
            return null;
        }
        QBU_FolderItemInfo item = mDataPool.get(position);
        if (item != null) {
            obj = item.getAttached();
        }
        return obj;
    }

    @Override
    public int registerCustomViewType(int layoutResource) {
        if (customViewTypeMap != null ) {
            customViewTypeMap.put(CUTOM_VIEW_TYPE_COUNT, layoutResource);
        }
        return CUTOM_VIEW_TYPE_COUNT++;
    }

    /**
     * modeType is used as the item kind and itemViewType as the display mode, as both the bounds
     * check and getViewTypeRepresentNumber show. The holder class must extend QBU_BaseViewHolder,
     * and onCreateViewHolder also needs a constructor taking a View. Registering VIEW_TYPE_FOOTER
     * (5) with list mode (1) fills slot 11 and enables footer drawing.
     */
    @Override
    public void registerCustomViewType(int modeType, int itemViewType, int viewLayoutResource, Class<?> item_holder_class) {
        if (modeType >= VIEW_TYPE_COUNT || itemViewType >= VIEW_MODE_COUNT || !QBU_BaseViewHolder.class.isAssignableFrom(item_holder_class)) {
            Log.i(TAG, "registerCustomViewType fail: Check if you use the wrong display type, view type, or your registered holder class doesn't inherit from QBU_BaseViewHolder");
            return;
        }

        if (modeType == VIEW_TYPE_FOOTER) {
            footerInitialized = true;
        }

        VIEWTYPE_RES_ARRAY[getViewTypeRepresentNumber(modeType,itemViewType)] = viewLayoutResource;
        VIEWTYPE_HOlDER_CLASS_ARRAY[getViewTypeRepresentNumber(modeType, itemViewType)] = item_holder_class;

        Log.i(TAG, "registerCustomViewType success: ViewType " + modeType + " ViewMode :" + itemViewType + " Resource :" + viewLayoutResource + " Class:" + item_holder_class);
    }

    /**
     * The info is always stored, but the adapter is refreshed only when the footer is switched on
     * or off. New info with an unchanged state appears at the footer's next bind, for instance
     * through notifyDataSetChangedForFooterView.
     */
    public void setHasFooterView(boolean state, Object info) {
        this.footerInfo = info;
        if (this.hasFooter != state) {
            this.hasFooter = state;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void dropItemList() {
        if (mDataPool != null) {
            mDataPool.emptyPool();
        }
        // Also drops any pending long-click selection, whose order would no longer refer to the
        // same item.
        longClickID = -1;
    }

    /**
     * position counts folders then files without padding, as in notifyItemChanged. The new title
     * shows only after that row is rebound.
     */
    public void setItemTitle(int position, String newTitle) {
        if (mDataPool != null) {
            QBU_FolderItemInfo info = mDataPool.get(mDataPool.getItemRealPosition(position));
            if (info != null) {
                info.setTitle(newTitle);
            }
        }
    }

    /**
     * position counts folders then files without padding; an out-of-range position removes
     * nothing. Sizes update at the next notifyDataSetChanged.
     */
    @Override
    public void dropItem(int position) {
        if (mDataPool != null) {
            mDataPool.removePoolItem(position);
        }
    }

    @Override
    public void setOnImageLoadingListener(QBU_FolderViewListener.OnImageLoadingListener listener) {
        mImageLoadingListener = listener;
    }

    /**
     * Holder for file-kind rows; mItemGraph is the image view handed to the image loading listener
     * on each bind.
     */
    public static class FileHolder extends QBU_BaseViewHolder {
        public ImageView mItemGraph;

        public FileHolder(View itemView) {
            super(itemView);
            mItemGraph = itemView.findViewById(R.id.qbu_base_item_graph);
        }

        @Override
        public QBU_BaseViewHolder createNewHolder(View view) {
            return new FileHolder(view);
        }
    }

    /**
     * Adds a play icon and a duration text to FileHolder. The default tables never select it, so
     * it is used only when registered through registerCustomViewType.
     */
    public static class MediaHolder extends FileHolder {
        public ImageView mPlayIcon;
        public TextView mDuration;

        public MediaHolder(View itemView) {
            super(itemView);
            mPlayIcon = itemView.findViewById(R.id.qbu_base_item_play);
            mDuration = itemView.findViewById(R.id.qbu_base_item_media_extra_info);
        }
    }

    /**
     * Holder for folder rows; its image shows the default folder icon or the image loading
     * listener's result, and it receives the item's graphPadding.
     */
    public static class FolderHolder extends QBU_BaseViewHolder {
        public ImageView mItemGraph;

        public FolderHolder(View itemView) {
            super(itemView);
            mItemGraph = itemView.findViewById(R.id.qbu_base_item_graph);
        }

        @Override
        public QBU_BaseViewHolder createNewHolder(View view) {
            return new FolderHolder(view);
        }
    }



    public int getCurrentViewMode() {
        return currentViewMode;
    }

    /**
     * Returns 0 when the mode's manager does not exist yet; in the grid it is the first span's
     * value.
     */
    public int getFirstVisibleItemPosition() {
        int firstIndex = 0;
        if (currentViewMode == VIEW_MODE_LIST) {
            if (linearLayoutManager != null) {
                firstIndex = linearLayoutManager.findFirstVisibleItemPosition();
            }
        } else
        {
            if (staggeredGridLayoutManager != null) {
                int[] positions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
                firstIndex = positions[0];
            }
        }
        return firstIndex;
    }

    /**
     * Scrolls the item to the top of the view after rounding down to a row start: with 3 columns,
     * position 7 becomes 7 - 7 % 3 = 6. -1 and empty data are ignored.
     */
    public void setFirstVisibleItemPosition(int firstVisiblePosition) {
        if (mDataPool.size() > 0 && mFileListGridAdapter.getItemCount() > 0 && firstVisiblePosition != -1) {
            /* Align the position to the start of its row */
            int new_pos = firstVisiblePosition - (firstVisiblePosition % mColumnCount);
            if (currentViewMode == VIEW_MODE_LIST) {
                linearLayoutManager.scrollToPositionWithOffset(new_pos, 0);
            } else
            {
                staggeredGridLayoutManager.scrollToPositionWithOffset(new_pos, 0);
            }
        }
    }

    /**
     * Applied at bind by setting the title view selected, which lets a marquee title scroll.
     */
    @Override
    public void setTitleTextEllipsizeMarqueeEnable(boolean enable) {
        enableTitleEllipsizeMarqee = enable;
    }

    /**
     * Negative values are ignored and keep the previous setting.
     */
    @Override
    public void setSpecifyPos(int posVal) {

        if(posVal < 0)
        {
            return;
        }
        specifyPos = posVal;
    }

    public boolean isInDragSortMode() {
        return isInDragSortMode;
    }

    /**
     * Turning drag sort on ends action mode without clearing check flags; turning it off also
     * stops long-press dragging. The full rebind shows or hides the drag handles.
     */
    public void setInDragSortMode(boolean isDragSortMode) {
        if (this.isInDragSortMode == isDragSortMode) {
            return;
        }
        this.isInDragSortMode = isDragSortMode;
        if (this.isInDragSortMode == true) {
            this.isInActionMode = false;
        } else if (dragSortCallback != null) {
            dragSortCallback.setLongPressDragEnabled(false);
        }
        notifyDataSetChanged();
    }
    @Override
    public void setScrollPopTextMode(int mode) {
        scrollPopTextMode = mode;
    }

    /**
     * A negative style is clamped to 0. Enabling builds the fast scroller with its window-insets
     * listener, and it also switches on the special-position check in onScrolled, which runs only
     * while this mode is on.
     */
    @Override
    public void setFastScrollMode(boolean enableFastScrollMode, int uiStyle) {

        this.enableFastScrollMode = enableFastScrollMode;

        try {
            if (uiStyle < 0) {
                uiStyle = 0;
            }

            if (this.enableFastScrollMode) {
                this.addOnScrollListener(mOnScrollListener);
                try {
                    qbuFastScroller = new QBU_FSBuilder(this)
                            .setUIStyle(uiStyle)
                            .build();
                    this.setOnApplyWindowInsetsListener(new QBU_FSScrollingViewOnApplyWindowInsetsListener(this, qbuFastScroller));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.addOnScrollListener(mOnScrollListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isEnableFastScrollMode() {
        return enableFastScrollMode;
    }

    /**
     * Has no effect before fast scroll mode has built the scroller.
     */
    public void setHideFastScroll(boolean hide){
        if(qbuFastScroller != null) {
            qbuFastScroller.setHideScrollbar(hide);
        }
    }

    @Override
    public void setOnFastScrollPopupTextListener(QBU_FolderViewListener.OnFastScrollPopupTextListener listener) {
        mFastScrollPopupTextListener = listener;
    }

    /**
     * The icon's tag holds its row's holder, set at bind, so the click reports that item's order,
     * row view and attached object.
     */
    private class ItemInfoClickListenerImpl implements OnClickListener {
        @Override
        public void onClick(View v) {
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder) v.getTag();
            final QBU_FolderItemInfo info = (QBU_FolderItemInfo) holder.mTag;
            if (mItemInfoClickListener != null) {
                mItemInfoClickListener.OnItemInfoClick(info.order, holder.itemView, info.getAttached());
            }
        }
    }

    /**
     * Reports the end of the list once per data set, both when scrolling stops and while the user
     * drags or flings, and reports the special position only in fast scroll mode. Both callbacks
     * receive the real item count, without padding.
     */
    private class InternalScrollListenerImpl extends OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Stored so onScrolled knows the cause of the scroll; in the idle state onScrolled
            // skips the end check and this idle branch handles it instead.
            mScrollState = newState;
            if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if(!isDataReachedEndEventFired &&  mDataReachEndListener != null) {
                    if (checkLastVisibleItemPositionAtEndOfList()) {
                        isDataReachedEndEventFired = true;
                        mDataReachEndListener.OnDataEndReached(mDataPool.realSize());
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            switch (mScrollState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                {
                    if (!isDataReachedEndEventFired) {
                        if (mDataReachEndListener != null) {
                            if (checkLastVisibleItemPositionAtEndOfList()) {

                                isDataReachedEndEventFired = true;
                                mDataReachEndListener.OnDataEndReached(mDataPool.realSize());
                            }
                        }
                    }
                }
                break;
            }

            if (enableFastScrollMode) {
                if (!isDataSpecialPosReachedEventFired) {

                    if (mDataSpecialPosReachedListener != null) {
                        if (isSpecifyPosInLastPage()) {

                            isDataSpecialPosReachedEventFired = true;
                            mDataSpecialPosReachedListener.OnDataSpecialPosReached(mDataPool.realSize());

                        }
                    }
                }
            }
        }
    }

    /**
     * Adapter over the item pool that also handles clicks and long-clicks on every row and
     * supplies fast-scroll popup text.
     */
    private class FileListGridAdapter extends Adapter<QBU_BaseViewHolder> implements OnClickListener, OnLongClickListener, QBU_FSPopupTextProvider {
        QBU_ItemPool mDataSource = null;

        public FileListGridAdapter() {
        }

        /**
         * Built-in ids index the tables: id 8 inflates the list file layout and builds a
         * FileHolder through its (View) constructor, and any reflection failure falls back to a
         * plain QBU_BaseViewHolder. Custom ids inflate the registered layout and return the custom
         * layout listener's holder, or null if no listener is set.
         */
        @Override
        public QBU_BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            QBU_BaseViewHolder holder = null;
            if (viewType <= CUSTOM_VIEW_TYPE_SHIFT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(VIEWTYPE_RES_ARRAY[viewType], parent, false);
                Class<?> holder_Class = VIEWTYPE_HOlDER_CLASS_ARRAY[viewType];
                try
                {
                    // getDeclaredConstructor needs an exact (View) signature. A non-static inner
                    // class's constructor also takes the outer instance, which is why the log
                    // below asks for public static.
                    Constructor<?> constructor = holder_Class.getDeclaredConstructor(View.class);
                    Object obj = constructor.newInstance(view);
                    holder = (QBU_BaseViewHolder) obj;
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    holder = new QBU_BaseViewHolder(view);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    holder = new QBU_BaseViewHolder(view);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    holder = new QBU_BaseViewHolder(view);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    Log.i(TAG,"NoSuchMethodException, If you declare your custom holder as inner class, try to make it \"public static\"");
                    holder = new QBU_BaseViewHolder(view);
                }
            } else {
                // The id must be in customViewTypeMap, since a missing entry unboxes to null and
                // throws here.
                View view = LayoutInflater.from(parent.getContext()).inflate(customViewTypeMap.get(viewType), parent, false);
                holder = null;
                if (mCustomLayoutListener != null) {
                    holder = mCustomLayoutListener.OnCreateCustomViewHolder(viewType, view);
                }

            }
            return holder;
        }

        /**
         * Binds the footer, padding, standard or custom rows. The footer is checked first because
         * its position equals the pool size and would run past the file list in get. Standard rows
         * get title, check and info icons, a pending long-click selection, title line limits and
         * an image request; all rows then get the drag handle set up for drag-sort mode.
         */
        @Override
        public void onBindViewHolder(QBU_BaseViewHolder holder, int position) {

            // Without footer info or a registered footer layout, the footer keeps its slot but is
            // drawn invisible.
            if (hasFooter && (position == mDataSource.size())) {
                if (footerInfo != null && footerInitialized) {
                    holder.extraDataBind(footerInfo);
                    holder.itemView.setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.setVisibility(View.INVISIBLE);
                }

                return;
            }

            if (position < 0 || position >= getItemCount()) {
                return;
            }

            final QBU_FolderItemInfo info = mDataSource.get(position);
            // onClick and onLongClick find the item through this tag, so it is set on every bind
            // of a recycled holder.
            holder.mTag = info;

            // RecyclerView gives its children LayoutParams that extend MarginLayoutParams, so the
            // cast holds for bound rows.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            if (currentViewMode == VIEW_MODE_LIST) {
                holder.itemView.setBackgroundResource(R.drawable.qbu_selector_base_item_borderless);
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.qbu_selector_base_item_border);
                // The same spacing goes on all four sides, so two neighbouring cells end up twice
                // this far apart.
                int defaultSpacingSize = (int) getResources().getDimension(R.dimen.qbu_recycle_view_layout_space);
                layoutParams.setMargins(defaultSpacingSize, defaultSpacingSize, defaultSpacingSize, defaultSpacingSize);
            }

            /* Handle Padding Item */
            Boolean isPadding = mDataSource.isPaddingItem(position);
            // Padding slots stay in the layout to push files to a new row, but are invisible and
            // get no click listeners.
            holder.itemView.setVisibility(isPadding ? View.INVISIBLE : View.VISIBLE);
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(isPadding ? null : this);
            // Long-click is off for padding and in action or drag-sort mode, so it cannot start a
            // selection while either mode is active.
            holder.itemView.setOnLongClickListener((isPadding || isInActionMode || isInDragSortMode) ? null : this);

            if (info.hasInfoIcon) {
                // With an info button and outside action mode, D-pad focus moves right onto it; -1
                // clears any earlier target on a recycled view.
                holder.itemView.setNextFocusRightId(isInActionMode ? -1 : R.id.qbu_base_item_info);
            } else {
                holder.itemView.setNextFocusRightId(-1);
            }

            if (holder.mInfoIcon != null) {
                holder.mInfoIcon.setOnClickListener(info.hasInfoIcon ? mItemInfoClickListenerImpl : null);
                holder.mInfoIcon.setTag(holder);
            }

            // The padding item is a folder and takes this branch like real folders.
            int viewType = info.getViewType();
            if (viewType < CUSTOM_VIEW_TYPE_SHIFT) {
                // Handling standard UI elements
                if (holder.mTittle != null) {
                    holder.mTittle.setText(info.mTitle);
                    // Enable marquee scrolling for mTitle
                    holder.mTittle.setSelected(enableTitleEllipsizeMarqee);
                }
                // The check image is refreshed only in action mode; outside it the icon is hidden
                // just below.
                if (isInActionMode && holder.mCheckIcon != null) {
                    if (info.isChecked) {
                        holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                    } else {
                        holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_UNCHECKED);
                    }
                }

                if (holder.mInfoIcon != null) {
                    holder.mInfoIcon.setVisibility(!isInActionMode && !isInDragSortMode && info.hasInfoIcon ? View.VISIBLE : View.GONE);
                }

                if (holder.mCheckIcon != null) {
                    holder.mCheckIcon.setVisibility(isInActionMode && info.canBeCheck ? View.VISIBLE : View.GONE);
                }
                // Completes a long-click: if a select listener is set, the long-clicked item is
                // marked checked when it can be checked and reported. longClickID is cleared only
                // here, so without a select listener the request stays pending.
                if (longClickID != -1 && longClickID == info.order) {
                    if (mItemSelectListener != null) {
                        if (holder.mCheckIcon != null) {
                            holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                        }
                        info.isChecked = info.canBeCheck;
                        mItemSelectListener.onItemSelect(info.order, info.isChecked, info.getAttached());
                        longClickID = -1;
                    }
                }

                // FileHolder also matches MediaHolder. File titles keep one line in either mode,
                // and the image listener is asked every time.
                if (holder instanceof FileHolder) {
                    if(holder.mTittle != null) {
                        if (currentViewMode == VIEW_MODE_LIST) {
                            holder.mTittle.setSingleLine(true);
                        } else {
                            holder.mTittle.setSingleLine(false);
                            holder.mTittle.setMaxLines(1);
                        }
                    }
                    if (mImageLoadingListener != null) {
                        mImageLoadingListener.onImageLoadingRequest(info.order, ((FileHolder) holder).mItemGraph, info.getAttached());
                    }
                } else {
                    if(holder.mTittle != null) {
                        if (currentViewMode == VIEW_MODE_LIST) {
                            holder.mTittle.setSingleLine(true);
                        } else {
                            holder.mTittle.setSingleLine(false);
                            // Folder titles may use two lines in the grid.
                            holder.mTittle.setMaxLines(2);
                        }
                    }

                    // With the default icon the built-in drawable is set directly and the image
                    // listener is not asked.
                    if (info.useDefaultIcon) {
                        FolderHolder h = holder instanceof FolderHolder ? (FolderHolder) holder : null;
                        if (h != null && h.mItemGraph != null) {
                            h.mItemGraph.setImageResource(DEFAULT_FOLDER_ICON);
                        }
                    } else {
                        if (holder instanceof FolderHolder) {
                            if (mImageLoadingListener != null) {
                                mImageLoadingListener.onImageLoadingRequest(info.order, ((FolderHolder) holder).mItemGraph, info.getAttached());
                            }
                        }
                    }
                    // Set on every bind so a recycled folder holder does not keep another item's
                    // padding.
                    FolderHolder h = holder instanceof FolderHolder ? (FolderHolder) holder : null;
                    if (h != null && h.mItemGraph != null) {
                        h.mItemGraph.setPadding(info.graphPadding, info.graphPadding, info.graphPadding, info.graphPadding);
                    }
                }
                // Gives a registered holder subclass the attached object to bind its own views.
                holder.extraDataBind(info.getAttached());
            } else {
                // Custom rows are bound wholly by the custom layout listener; none of the standard
                // title, icon or image handling applies.
                if (mCustomLayoutListener != null) {
                    mCustomLayoutListener.OnBindCustomViewHolder(viewType, holder);
                }
            }

            if (holder.mDragIcon != null) {
                // The handle shows only in drag-sort mode outside action mode.
                holder.mDragIcon.setVisibility(isInActionMode || !isInDragSortMode ? View.GONE : View.VISIBLE);
                if (isInDragSortMode) {
                    // A long press on the handle switches on long-press dragging, which stays on
                    // until drag sort mode ends or action mode begins.
                    holder.mDragIcon.setOnLongClickListener(v -> {
                        if (isInActionMode) {
                            return true;
                        }
                        if (dragSortCallback != null) {
                            dragSortCallback.setLongPressDragEnabled(true);
                        }
                        return true;
                    });

                    // Any touch on the handle starts a drag at once and consumes the event; in
                    // action mode the event is passed on.
                    holder.mDragIcon.setOnTouchListener((v, event) -> {
                        if (isInActionMode) {
                            return false;
                        }
                        if (itemTouchHelper != null) {
                            itemTouchHelper.startDrag(holder);
                        }
                        return true;
                    });
                }
            }
        }

        /**
         * The footer id comes from the current mode: list mode gives 1*6 + 5 = 11. An empty pool
         * with a footer reports only the footer. Other rows map their kind through the tables, and
         * padding slots map to folder slot 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (hasFooter && (mDataSource.size() == 0 || position == mDataSource.size())) {
                return currentViewMode * VIEW_TYPE_COUNT + VIEW_TYPE_FOOTER;
            }

            QBU_FolderItemInfo info = mDataSource.get(position);
            if (info == null) {
                return QBU_FolderView.VIEW_TYPE_FOLDER;
            }
            return getViewTypeRepresentNumber(info.getViewType(),currentViewMode);
        }

        /**
         * Pool size including padding slots, plus one for the footer when enabled.
         */
        @Override
        public int getItemCount() {
            int count = 0;
            if (mDataSource == null) {
                return count;
            }
            count = mDataSource.size();


            if (hasFooter) {
                ++count;
            }
            return count;
        }

        /**
         * In action mode a tap toggles checkable items, forces others unchecked, updates the check
         * image without a rebind and reports the selection; otherwise it reports a normal click
         * with the item's order.
         */
        @Override
        public void onClick(View v) {
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder) v.getTag();
            final QBU_FolderItemInfo info = (QBU_FolderItemInfo) holder.mTag;
            if (isInActionMode) {
                if (info.canBeCheck) {
                    info.isChecked = !info.isChecked;
                } else {
                    info.isChecked = false;
                }

                if (holder.mCheckIcon != null) {
                    holder.mCheckIcon.setImageResource(info.isChecked ? DEFAULT_CHECKICON_CHECKED : DEFAULT_CHECKICON_UNCHECKED);
                }

                if (mItemSelectListener != null) {
                    mItemSelectListener.onItemSelect(info.order, info.isChecked, info.getAttached());
                }
            } else {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(info.order, info.getAttached());
                }
            }
        }

        /**
         * Records the item so its next bind selects it. Returning true in every case consumes the
         * long press, so no click follows it.
         */
        @Override
        public boolean onLongClick(View v) {
            if (mItemLongClickListener != null && !isInActionMode) {
                QBU_BaseViewHolder holder = (QBU_BaseViewHolder) v.getTag();
                final QBU_FolderItemInfo info = (QBU_FolderItemInfo) holder.mTag;
                mItemLongClickListener.onItemLongClick(info.order, info.getAttached());
                longClickID = info.order;
            }
            return true;
        }

        public void setDataSource(QBU_ItemPool dataSource) {
            this.mDataSource = dataSource;
        }

        public QBU_ItemPool getDataSource() {
            return this.mDataSource;
        }

        /* FastScroller Related */
        @NonNull
        @Override
        public String getPopupText(int pos) {
            try {

                final QBU_FolderItemInfo info = mDataSource.get(pos);
                if (info != null) {
                    if (mFastScrollPopupTextListener != null) {
                        return mFastScrollPopupTextListener.OnPopupText(pos, info.getAttached());
                    }

                    // Empty titles are returned as they are to avoid an out-of-range substring
                    if (info.mTitle.isEmpty() || scrollPopTextMode == FS_POPUPTEXT_FULLNAME) {
                        return info.mTitle;
                    } else {
                        // One UTF-16 char, the first character of the title in
                        // FS_POPUPTEXT_ONECHAR mode.
                        return info.mTitle.substring(0, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Drag-sort callback attached in init: vertical dragging only, no swipe, and long-press drag
     * only while setLongPressDragEnabled(true) holds. Each move is mirrored into the pool and
     * reported to the drag-drop listener.
     */
    public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
        RecyclerView.Adapter mAdapter;
        private boolean isLongPressDrag;
        /**
         * Adapter positions of the latest move; reset to -1 when the drag ends.
         */
        private int lastFrom = -1;
        private int lastTo = -1;

        public ItemTouchHelperCallback(Adapter adapter) {
            this.mAdapter = adapter;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // 设置拖动方向。
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // 设置侧滑方向。
            final int swipeFlags = 0;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            // Bubbles the item with adjacent swaps so every item in between shifts by one: moving
            // 2 to 5 swaps (2,3), (3,4) and (4,5). The pool refuses swaps that cross folders,
            // padding and files.
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            DebugLog.log("0323 onMove --------");
            DebugLog.log("0323 onMove fromPosition " + fromPosition);
            DebugLog.log("0323 onMove toPosition " + toPosition);


            lastFrom = fromPosition;
            lastTo = toPosition;

            if (fromPosition < toPosition) {
                // 分别把中间所有的item的位置重新交换
                for (int i = fromPosition; i < toPosition; i++) {
                    ((FileListGridAdapter)mAdapter).getDataSource().swap(i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    ((FileListGridAdapter)mAdapter).getDataSource().swap(i, i - 1);
                }
            }

            mDragDropListener.OnDragDropSwapIdx(fromPosition, toPosition);
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // 没有侧滑需要再实现该方法。
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Only a drag or swipe highlights the row; going idle leaves the colour to clearView.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // Highlight the item while it is being dragged
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            DebugLog.log("0323 clearView --------!!");

            // Replaces the selector background set at bind until the row is bound again.
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
            lastFrom = -1;
            lastTo = -1;
            mDragDropListener.OnDragDropFinish();
        }

        // 长按开启拖动，需要把对应状态修改掉。
        @Override
        public boolean isLongPressDragEnabled() {
            // True only after a drag handle's long press; setActionMode(true) and
            // setInDragSortMode(false) turn it off.
            return isLongPressDrag;
        }

        public void setLongPressDragEnabled(boolean isLongPressDragEnabled) {
            this.isLongPressDrag = isLongPressDragEnabled;
        }
    }

    /**
     * Alternative touch callback: drag in four directions and horizontal swipe to remove.
     * isDragEnable = true makes onMove refuse moves and turns off long-press drag, so the flag
     * works inversely to its value.
     */
    public class RecyItemTouchHelperCallback extends ItemTouchHelper.Callback {

        RecyclerView.Adapter mAdapter;
        boolean isDragEnable;
        boolean isSwipeEnable;

        public RecyItemTouchHelperCallback(Adapter adapter) {
            this.mAdapter = adapter;
            isSwipeEnable = true;
            isDragEnable = false;
        }

        public RecyItemTouchHelperCallback(Adapter adapter, boolean canSwipe, boolean canDrag) {
            this.mAdapter = adapter;
            this.isSwipeEnable = canSwipe;
            this.isDragEnable = canDrag;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            int dragFlags;
            // Only a GridLayoutManager gets drag without swipe; the StaggeredGridLayoutManager
            // used by this view does not match this check.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags =  ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
            }

            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int swipeFlags = ItemTouchHelper.END | ItemTouchHelper.START;

            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public int convertToAbsoluteDirection(int flags, int layoutDirection) {
            return super.convertToAbsoluteDirection(flags, layoutDirection);
        }

        // 拖动该方法会被调用
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {

            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            DebugLog.log("onMove --------");
            DebugLog.log("onMove fromPosition " + fromPosition);
            DebugLog.log("onMove toPosition " + toPosition);

            // When isDragEnable is true no swap is made and false is returned, although the
            // listener call and notify below are then skipped too.
            if (isDragEnable) {
                return false;
            } else {
                if (fromPosition < toPosition) {
                    // 分别把中间所有的item的位置重新交换
                    for (int i = fromPosition; i < toPosition; i++) {
                        ((FileListGridAdapter)mAdapter).getDataSource().swap(i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        ((FileListGridAdapter)mAdapter).getDataSource().swap(i, i - 1);
                    }
                }

            }

            mDragDropListener.OnDragDropSwapIdx(fromPosition,toPosition);

            mAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        // 滑动该该方法会被调用
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            // The adapter is told first, then the pool removes the same position and marks itself
            // stale; sizes update at the next notifyDataSetChanged of the view.
            int position = viewHolder.getAdapterPosition();

            mAdapter.notifyItemRemoved(position);

            ((FileListGridAdapter)mAdapter).getDataSource().removePoolItem(position);

        }

        // 长按拖动时的背景颜色的区分
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        // 滑动、拖动结束之后，状态的改变回调
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(Color.WHITE);

            mDragDropListener.OnDragDropFinish();
        }

        //是否可以拖拽
        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press drag is on exactly when isDragEnable is false.
            return !isDragEnable;
        }

        // 是否可以被滑动
        @Override
        public boolean isItemViewSwipeEnabled() {
            return isSwipeEnable;
        }

        public void setDragEnable(boolean drag){
            isDragEnable = drag;
        }
    }

    public interface Listener {
        public void setEmptyList(boolean isEmpty);
    }

    /**
     * Holds folders, then files, and exposes one adapter position space: folders, then padding
     * slots, then files. listSize and paddingSize are cached and recomputed by refreshListInfo
     * only after a change marks the structure stale. Orders and the key map are rebuilt then or
     * after a swap.
     */
    private class QBU_ItemPool {
        /**
         * The pool's own column count, separate from the view's mColumnCount; it is 1 in list
         * mode, which removes all padding.
         */
        int mColumnCount = 1;
        ArrayList<QBU_FolderItemInfo> mFolderList = null;
        ArrayList<QBU_FolderItemInfo> mFileList = null;
        /**
         * uniqueKey to adapter position, padding included for files.
         */
        HashMap<Integer, Integer> mListPosMap = new HashMap<>();
        /**
         * Set by adds, removals and column changes, but not by swap, which rebuilds the map
         * itself.
         */
        boolean needUpdateStructure = false;
        int listSize = 0;
        int paddingSize = 0;
        /**
         * One shared placeholder returned for every padding slot; it is a folder, so it uses the
         * folder layout.
         */
        QBU_FolderItemInfo mPaddingItem = null;

        public QBU_ItemPool() {
            mPaddingItem = new QBU_FolderItemInfo(VIEW_TYPE_FOLDER,"----",null);
            mFolderList = new ArrayList<>();
            mFileList = new ArrayList<>();
        }

        /**
         * Non-positive counts are ignored, but the structure is still marked stale.
         */
        public void setColumnNumber(int columnCount) {
            if (columnCount > 0) {
                mColumnCount = columnCount;
            }
            this.needUpdateStructure = true;
        }

        /**
         * Indices are adapter positions. Swaps only when both fall on folders, or both on files.
         * Otherwise nothing moves and false is returned. Orders and keys are rebuilt after each
         * successful swap.
         */
        public boolean swap(int firstIndex, int lastIndex) {
            // Example: with 3 folders and 1 padding slot, fileStart is 4, so swap(4, 5) swaps the
            // first two files and swap(2, 3) returns false because 3 is a padding slot.
            int fileStart = this.mFolderList.size() + paddingSize;
            if (firstIndex < this.mFolderList.size() && lastIndex < this.mFolderList.size()) {
                Collections.swap(this.mFolderList, firstIndex, lastIndex);
            } else if (firstIndex >= fileStart && lastIndex >= fileStart && firstIndex - fileStart < this.mFileList.size() && lastIndex - fileStart < this.mFileList.size()) {
                Collections.swap(this.mFileList, firstIndex - fileStart, lastIndex - fileStart);
            } else {
                return false;
            }
            this.resetMap();
            return true;
        }

        /**
         * order counts real items from 0 without padding, while file positions in the map add
         * paddingSize. With 3 folders and 1 padding slot, the first file gets order 3 and map
         * value 4.
         */
        private void resetMap() {
            mListPosMap.clear();
            int i = 0;
            for (final QBU_FolderItemInfo info : mFolderList) {
                info.order = i;
                mListPosMap.put(info.uniqueKey, i);
                i++;
            }
            for (final QBU_FolderItemInfo info : mFileList) {
                info.order = i;
                mListPosMap.put(info.uniqueKey, i + paddingSize);
                i++;
            }
        }

        /**
         * Resets cached sizes directly, so the adapter sees an empty pool even before the next
         * refresh.
         */
        public void emptyPool() {
            this.mFolderList.clear();
            this.mFileList.clear();
            this.mListPosMap.clear();
            listSize = 0;
            paddingSize = 0;
        }

        /**
         * position counts folders then files without padding: with 3 folders, position 4 removes
         * the file at index 1.
         */
        public void removePoolItem(int position) {
            if (position < mFolderList.size()) {
                mFolderList.remove(position);
            } else if (position - mFolderList.size() < mFileList.size()) {
                mFileList.remove(position - mFolderList.size());
            }
            this.needUpdateStructure = true;
        }

        public void removeSelectFlag() {
            for (QBU_FolderItemInfo info : mFolderList) {
                info.isChecked = false;
            }
            for (QBU_FolderItemInfo info : mFileList) {
                info.isChecked = false;
            }
        }

        public void selectAllFlag() {
            for (QBU_FolderItemInfo info : mFolderList) {
                info.isChecked = true;
            }
            for (QBU_FolderItemInfo info : mFileList) {
                info.isChecked = true;
            }
        }

        /**
         * Adds every item through the single-item path and then marks the structure stale once;
         * _clearFirst is not read.
         */
        public void appendList(ArrayList<QBU_FolderItemInfo> newList, boolean _clearFirst) {
            if (mFolderList != null) {
                for (final QBU_FolderItemInfo item : newList) {
                    this.addItemInternal(item);
                }
            }
            this.needUpdateStructure = true;
        }

        public void addItem(QBU_FolderItemInfo item) {
            this.addItemInternal(item);
            this.needUpdateStructure = true;
        }

        /**
         * order is provisional, set to the current count, until resetMap runs. Null items are
         * skipped, and items of any kind other than the five listed here, footers and custom ids
         * included, get an order but are not stored.
         */
        private void addItemInternal(QBU_FolderItemInfo item) {
            if (item == null) {
                return;
            }
            item.order = mFolderList.size() + mFileList.size();
            switch (item.getViewType()) {
                case VIEW_TYPE_FOLDER:
                    mFolderList.add(item);
                    break;
                case VIEW_TYPE_FILE:
                case VIEW_TYPE_PHOTO:
                case VIEW_TYPE_VIDEO:
                case VIEW_TYPE_MUSIC:
                    mFileList.add(item);
                    break;
            }

        }

        /**
         * Recomputes only when stale; repeated calls without changes keep the cached sizes and
         * keys.
         */
        private void refreshListInfo() {
            if (this.needUpdateStructure) {
                this.needUpdateStructure = false;
                if (mColumnCount >= 2) {
                    // Pads the last folder row to a full row: 3 columns and 4 folders give (3 - 1)
                    // % 3 = 2 slots, while 6 folders give (3 - 0) % 3 = 0.
                    paddingSize = (mColumnCount - mFolderList.size() % mColumnCount) % mColumnCount;
                } else {
                    paddingSize = 0;
                }
                listSize = mFileList.size() + mFolderList.size() + paddingSize;
                resetMap();
            }
        }

        /**
         * True for positions just after the folders that fall inside the padding run.
         */
        public boolean isPaddingItem(int position) {
            return ((position >= mFolderList.size()) && (position < mFolderList.size() + paddingSize));
        }

        /**
         * Folder, padding or file by range; a position past the last file makes ArrayList throw.
         */
        public QBU_FolderItemInfo get(int position) {
            if (position < mFolderList.size()) {
                return mFolderList.get(position);
            } else if (position < mFolderList.size() + paddingSize) {
                return mPaddingItem;
            } else {
                return mFileList.get((position - paddingSize) - mFolderList.size());
            }
        }

        /**
         * Uses the map built at the last refresh or swap; unknown keys give -1.
         */
        public int getPositionByKey(int key) {
            if (mListPosMap.get(key) == null) {
                return -1;
            } else {
                return mListPosMap.get(key);
            }
        }

        /**
         * Maps a padding-free index to an adapter position, clamped to listSize - 1. With 4
         * folders, 2 padding slots and listSize 10, index 5 becomes 7, and index 9 would give 11,
         * clamped to 9.
         */
        public int getItemRealPosition(int currentViewPosition) {
            if (currentViewPosition < mFolderList.size()) {
                return currentViewPosition;
            } else {
                return currentViewPosition + paddingSize < listSize ? currentViewPosition + paddingSize : listSize - 1;
            }
        }

        /**
         * Adapter row count without the footer, padding slots included; realSize leaves the
         * padding out.
         */
        public int size() {
            return listSize;
        }

        public int realSize() {
            return mFileList.size() + mFolderList.size();
        }
    }

}
