/*
 * Lists the items that smart delete has held back for the current server, read page by page from
 * the local smart-delete database, and lets the user restore them or apply the deletion.
 * QuerySmartDeleteList starts or reuses a worker thread that reads one page with the stored search
 * key, path filters and sort order, then hands the rows to mThreadCallback. That callback, on the
 * UI thread, replaces or extends mSmartDeleteList and the folder view and updates the bottom
 * counter. Long click or the menu switches into an action mode whose restore and delete buttons
 * run background threads over the checked positions. Each single or bulk action also checks the
 * pair folder's sync method, and the search key, filters and sort order are kept per server in
 * SharedPreferences.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.ImmutableMap;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.IntentDef;
import com.zendavel.qsyncpro.common.viewholder.ViewHolderListSmartDelete;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.database.SmartDeleteDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsFragment;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.transferstatus.SmartDeleteManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Screen fragment built on BaseFileListFragment. mSmartDeleteList and the folder view hold the
 * same rows in the same order, so a list position doubles as an index into mSmartDeleteList. The
 * query thread, both action threads and the UI thread all read that list and the paging fields.
 */
public class SmartDeleteCenterFragment extends BaseFileListFragment {
    /**
     * Shown in the item info dialog in place of a delete time when the stored insert time is
     * empty.
     */
    public static final String EMPTY_DELETE_TIME_TEXT = "-";
    /**
     * Pull-to-refresh container; it is disabled while multi-select is active so a pull cannot
     * reload the list under a selection.
     */
    private SwipeRefreshLayout mRefreshListLayout = null;
    /**
     * Non-null only while the multi-select contextual bar is shown; onDestroyActionMode compares
     * against it to ignore a stale mode.
     */
    private ActionMode mActionMode;
    /**
     * Guards onStart so the view wiring and first load in init() happen once per fragment
     * instance.
     */
    private boolean mInit = false;
    /**
     * Dismissed when a query finishes if one is set.
     */
    private Snackbar mSnackbar = null;
    /**
     * Bottom counter bar; created in init(), so the query callback relies on init() having run
     * before any page arrives.
     */
    private BottomLayoutInfo mBottomLayoutInfo = null;
    /**
     * Action view of the search menu item, kept so the expand, collapse and focus listeners can
     * read and reset its query text.
     */
    private SearchView mSearchView = null;
    // Stored sort value -> index in the sorting dialog
    private Map<Integer, Integer> mSortValueMapSelectIndex = ImmutableMap.of(
            5, 0,
            0, 1,
            4, 2,
            1, 3);
    private String mSelectFolder = "";
    /**
     * Current search text passed to each query; the query thread turns null into an empty string,
     * and an empty key means no search filter.
     */
    private String mSearchKey = null;
    /**
     * True between enterSearchMode and exitSearchMode; back press and search collapse use it to
     * decide whether to reload the unfiltered list.
     */
    private boolean mInSearchMode = false;
    /**
     * Set in onDestroy so a query result that arrives later is not applied to views that are gone.
     */
    private boolean mIsDestroy = false;
    /**
     * Written by QuerySmartDeleteItemThread.setParam: true when the requested start position is
     * non-zero, which makes the result an extra page appended to the list rather than a fresh
     * list.
     */
    private boolean isListAttached = false;
    /**
     * Number of rows in mSmartDeleteList after the last query, refreshed in the callback's finally
     * block; selectCountChanged compares against it to detect "all selected".
     */
    private int mFileCount = 0;
    /**
     * Last count passed to selectCountChanged; onPrepareActionMode hides restore and delete when
     * it is zero.
     */
    private int mSelectCount = 0;
    //ListView related variables
    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }
    /**
     * Toggled only by pickModeClickProcess; starts in single pick, where taps do nothing and the
     * action bar is hidden.
     */
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    /**
     * Loaded rows in list order. Replaced on a first-page query and appended to on later pages;
     * positions from the selection table index into it.
     */
    private List<FileItem> mSmartDeleteList = null;
    /**
     * Start offset for the next page, written by the query thread as the previous start plus one
     * page size.
     */
    private int mCurrentPos = 0;
    /**
     * Total matching rows reported by the last count query; moreEvent stops paging once the list
     * reaches it.
     */
    private int mTotalItems = 0;
    /**
     * Single reusable worker for list queries; QuerySmartDeleteList creates a new one only when
     * none is alive.
     */
    private QuerySmartDeleteItemThread mQuerySmartDeleteItemThread = null;
    /**
     * Hard ceiling on how many rows paging can load; the query thread clamps each page's end to
     * this value.
     */
    private static int MAX_ITEMS = 100000;
    /**
     * Rows per page. The first query always reads rows 0 to 499, and every later page advances the
     * start by this amount.
     */
    private static int MAX_ITEM_PER_PAGE = 500;

    /**
     * Contextual bar for multi-select. Restore and delete act on a snapshot of the checked
     * positions taken when the button is pressed, then return to single pick and reload from the
     * first page.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.cab_smart_delete_actions, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Runs again on every invalidate() from selectCountChanged, so restore and
            // apply-delete appear as soon as one row is checked and vanish at zero.
            menu.findItem(R.id.action_restore).setVisible(mSelectCount != 0);
            menu.findItem(R.id.action_apply_delete).setVisible(mSelectCount != 0);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Snapshot taken before the confirm dialog, so the worker thread gets the positions as
            // they were when the button was pressed.
            final Hashtable<Integer, Boolean> checkList = getSelectItemPosition();
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    // Reuses the toolbar select-all handler; a null view is fine because that
                    // handler never reads it.
                    multi_allEvent.onClick(null);
                    break;
                case R.id.action_restore:

                    // Both bulk actions need the network, so the confirm dialog is not even shown
                    // offline.
                    if (!QCL_NetworkCheck.networkIsAvailable(mActivity)) {
                        Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    } else {
                        QBU_DialogManagerV2.showMessageDialog(mActivity,
                                getString(R.string.str_note),
                                getString(R.string.are_you_sure_you_want_to_restore_smd_item),
                                false,
                                false,
                                "",
                                null,
                                true,
                                R.string.str_yes,
                                R.string.str_no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        (new doRestoreMultipleThread(checkList, new IThreadCallback() {

                                            @Override
                                            public void onThreadStart() {
                                                showProgressDialog(true, false, false, null);
                                            }

                                            @Override
                                            public void onThreadCompleted(Object obj, int currentPos, int totalItems) {
                                                // Do nothing
                                            }

                                            @Override
                                            public void onThreadCompletedUI() {
                                                // onThreadCompletedUI is called from the worker
                                                // thread, so the view changes are posted to the UI
                                                // thread.
                                                runOnUiThread(new IRunOnUiThreadCallback() {
                                                    @Override
                                                    public void run() {
                                                        showSingleSelectMode();
                                                        showProgressDialog(false, false, false, null);
                                                        // Reloads from position 0 so restored rows disappear
                                                        // from the list.
                                                        updateList(true);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onCancelled() {
                                                // Do nothing
                                            }
                                        })).start();
                                    }
                                }, null);
                    }
                    break;
                case R.id.action_apply_delete:
                    if (!QCL_NetworkCheck.networkIsAvailable(mActivity)) {
                        Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    } else {
                        QBU_DialogManagerV2.showMessageDialog(mActivity,
                                getString(R.string.confrimDelete),
                                getString(R.string.are_you_sure_you_want_to_delete_smd_item),
                                false,
                                "",
                                null,
                                R.string.str_yes,
                                R.string.str_no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exceptions from building or starting the thread are only
                                        // logged; the dialog has already closed.
                                        try {
                                            (new doDeleteMultipleThread(checkList, new IThreadCallback() {
                                                @Override
                                                public void onThreadStart() {
                                                    showProgressDialog(true, false, false, null);
                                                }

                                                @Override
                                                public void onThreadCompleted(Object obj, int currentPos, int totalItems) {
                                                    // Do nothing
                                                }

                                                @Override
                                                public void onThreadCompletedUI() {
                                                    runOnUiThread(new IRunOnUiThreadCallback() {
                                                        @Override
                                                        public void run() {
                                                            showSingleSelectMode();
                                                            showProgressDialog(false, false, false, null);
                                                            updateList(true);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onCancelled() {
                                                    // Do nothing
                                                }
                                            })).start();
                                        } catch (Exception e) {
                                            DebugLog.log(e);
                                        }
                                    }
                                }, null);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Only reacts to the mode it created. If the bar is closed while still in multi pick,
            // going through pickModeClickProcess sets the pick mode back to single and clears the
            // selection, so both stay in step with the bar.
            if (mActionMode == mode) {
                mFileListView.setActionMode(false);
                if (currentPickMode == PickMode.MODE_MULTI_PICK) {
                    pickModeClickProcess(true, false);
                }
                mActionMode = null;
            }
        }
    };

    private View.OnClickListener multi_allEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the stored select-all flag. When every row is already selected,
            // selectCountChanged has set it true, so this press deselects all.
            mIsSelectAll = !mIsSelectAll;

            if (mIsSelectAll) {
                //show all selected
                int size = mSmartDeleteList.size();
                // Marks every loaded index, 0 to size-1, in the base class's selection table,
                // which the bulk threads later read as positions.
                for (int i = 0; i < size; i++) {
                    setSelectItemPosition(i);
                }
            } else {
                // show all deselected
                cleanSelectItemPosition();
            }

            if (mFileListView != null) {
                // Keeps the folder view's check marks in line with the selection table.
                mFileListView.selectAll(mIsSelectAll);
            }

            // Refresh action mode title
            int checkCount = getSelectItemCount();
            // Updates the bar title and the restore and delete buttons from the new count.
            selectCountChanged(checkCount);
        }
    };


    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Stops the spinner at once; the reload reports its own progress through the list and
            // the bottom bar.
            mRefreshListLayout.setRefreshing(false);
            enterRefreshEvent.onClick(null);
        }
    };

    private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Start position 0 makes setParam clear isListAttached, so the result replaces the
            // list instead of being appended.
            QuerySmartDeleteList(mSearchKey, mServer, 0);
        }
    };

    /**
     * In single pick mode, tapping a row does nothing; details come from the info icon instead.
     */
    private AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }
    };

    private QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickListener = new QBU_FolderViewListener.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(int pos, Object attached) {
            // A real row gives pos >= 0, so the bar starts with a count of 1. The menu's
            // multi-select entry passes -1 and starts at 0.
            boolean enable = pos >= 0;
            pickModeClickProcess(false, enable);
        }
    };

    private AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The folder view reports the row's new checked state through id: a positive id adds
            // the position to the selection table, anything else removes it.
            if (id > 0) {
                setSelectItemPosition(position);
            } else {
                removeSelectItemPosition(position);
            }
            int checkCount = getSelectItemCount();
            selectCountChanged(checkCount);

        }
    };

    /**
     * No thumbnails are loaded for smart-delete rows.
     */
    private QBU_FolderViewListener.OnImageLoadingListener mOnImageLoadingListener = new QBU_FolderViewListener.OnImageLoadingListener() {
        @Override
        public void onImageLoadingRequest(int callbackOnlyFlags, ImageView view, Object obj) {

        }
    };

    private QBU_FolderViewListener.OnItemInfoClickListener mOnItemInfoClickListener = new QBU_FolderViewListener.OnItemInfoClickListener() {
        @Override
        public void OnItemInfoClick(int pos, View view, Object attached) {
            // attached is the SmartDeleteItem given to addItem; it stays null when the view gives
            // no object, and both branches below receive that value as is.
            SmartDeleteItem smartDeleteItem = null;
            if (attached != null) {
                smartDeleteItem = (SmartDeleteItem) attached;
            }
            ImageView imageView = view.findViewById(R.id.qbu_base_item_info);
            if (imageView != null && imageView.getTag(R.id.qbu_base_item_info) != null) {
                // The info icon's tag holds the drawable resource it shows: the plain info icon
                // opens the action popup, any other tagged icon opens the info dialog directly.
                if(((Integer) imageView.getTag(R.id.qbu_base_item_info)) == R.drawable.qbu_ic_info) {
                    View anchor = view.findViewById(R.id.qbu_base_item_info);
                    ContextThemeWrapper wrappedContext = new ContextThemeWrapper(mActivity, R.style.popupMenu);
                    PopupMenu popup = new PopupMenu(wrappedContext, anchor);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.popup_menu_smart_delete, popup.getMenu());
                    // Final copy so the anonymous popup listener can capture the item.
                    SmartDeleteItem finalSmartDeleteItem = smartDeleteItem;
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            OnPopupMenuItemClick(item.getItemId(), finalSmartDeleteItem);
                            return true;
                        }
                    });
                    popup.show();

                }else{
                    showItemInfo(smartDeleteItem);
                }
            }
        }
    };

    private View.OnClickListener moreEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Loads another page only while the list is below both the 100000 ceiling and the
            // reported total. For example, with 500 rows shown and a total of 1200 it asks for
            // rows from mCurrentPos, which is 500.
            int listSize = mFileListView.getListSize();
            if (listSize < MAX_ITEMS && listSize < mTotalItems) {
                if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
                // A non-zero start makes the result an appended page.
                QuerySmartDeleteList(mSearchKey, mServer, mCurrentPos);
            }
        }
    };

    /**
     * Receives every list query's result. The rows are built on the UI thread, and
     * onThreadCompletedUI then clears the snackbar and the search mask.
     */
    private IThreadCallback mThreadCallback = new IThreadCallback() {
        @Override
        public void onThreadStart() {

        }

        @Override
        public void onThreadCompletedUI() {
            // Hides the search mask shown on search expand, so the list becomes usable once the
            // results are in.
            runOnUiThread(new IRunOnUiThreadCallback() {
                @Override
                public void run() {
                    if (mSnackbar != null) {
                        mSnackbar.dismiss();
                    }
                    FrameLayout vTmp = mRootView.findViewById(R.id.search_mask);
                    if (vTmp != null) {
                        vTmp.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onThreadCompleted(final Object object, final int currentPos, final int totalItems) {
            runOnUiThread(new IRunOnUiThreadCallback() {
                @Override
                public void run() {

                    // The fragment is gone, so only the overlays are cleared and nothing is
                    // written to the list.
                    if (mIsDestroy) {
                        onThreadCompletedUI();
                        return;
                    }

                    try {
                        boolean hasItems = true;
                        @SuppressWarnings("unchecked")
                        List<FileItem> resultList = (List<FileItem>) object;

                        // Appended page: rows go after the existing ones. An empty list view at
                        // this point means there was nothing before and nothing came back.
                        if(isListAttached) {
                            mSmartDeleteList.addAll(resultList);
                            if (mFileListView.getListSize() == 0) {
                                hasItems = false;
                                initNoFileNoticeView();
                            }
                        }else{
                            // Fresh query: the new rows replace the old list and the folder view
                            // is emptied before rows are re-added below.
                            mSmartDeleteList = resultList;

                            mFileListView.dropItemList();
                            if (mSmartDeleteList == null || mSmartDeleteList.size() == 0) {
                                hasItems = false;
                                initNoFileNoticeView();
                            }
                        }

                        //Init list if there are some files
                        if (hasItems) {
                            // Makes the list layout visible again in case an earlier empty result
                            // had shown the notice panel.
                            initListView();

                            // New rows continue numbering after those already in the view, so
                            // positions stay equal to indexes in mSmartDeleteList.
                            int startIndex = mFileListView.getListSize();

                            for (FileItem fileItem : resultList) {
                                if (mIsDestroy) {
                                    return;
                                }
                                SmartDeleteItem smartDeleteFileItem = new SmartDeleteItem();
                                smartDeleteFileItem.setData(fileItem);
                                // The sync method of the pair folder that owns the item's remote
                                // directory is stored on the row; rows without a matching pair
                                // keep a null method, which the info dialog shows as two-way.
                                PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mActivity).searchPairFolderInfo(mServer.getUniqueID(), fileItem.getTargetPath());
                                if (pairFolderInfo != null) {
                                    smartDeleteFileItem.syncMethod = pairFolderInfo.syncMethod;
                                }
                                // index is the 0-based position and the item id is the 1-based
                                // number. With 500 rows already shown, the next row gets index 500
                                // and id "501".
                                smartDeleteFileItem.index = startIndex;
                                mFileListView.addItem(1, String.valueOf(++startIndex), true, true, smartDeleteFileItem, false);
                            }
                        }
                        mFileListView.notifyDataSetChanged(false);
                        // Applies the base class's list or grid choice after the rows change.
                        mFileListView.setDisPlayMode(mListViewType ? 1 : 0);
                        // currentPos and totalItems come from the query thread and drive the "N
                        // items" or "x/y, more" text.
                        if (hasItems) {
                            mBottomLayoutInfo.onShow(currentPos, totalItems);
                        } else {
                            mBottomLayoutInfo.onHide();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when an exception interrupts the update, so the select-all
                        // check and the overlays stay consistent with what was loaded.
                        mFileCount = mSmartDeleteList != null ? mSmartDeleteList.size() : 0;
                        onThreadCompletedUI();
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The server comes from the host activity; later queries and preference keys use its
        // unique ID, so the host is expected to provide it.
        if (mActivity instanceof IServer) {
            mServer = ((IServer) mActivity).getServer();
        }

    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.smart_delete_center_text);
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_file_update;
    }

    @Override
    protected void deinit() {
    }

    @Override
    protected String getFragmentUniqueID() {
        return "SmartDeleteCenterFragment";
    }

    @Override
    protected void onListNotifyDataSetChanged() {

    }

    @Override
    protected void onListNotifyChanged(boolean isUpdateListState) {

    }

    @Override
    protected boolean init(final ViewGroup rootView) {
        // Called by the base class with the inflated layout; only the swipe-to-refresh hook is
        // wired here, and the rest waits for onStart.
        mRootView = rootView;
        mRefreshListLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refresh_swipe_refresh_layout);
        mRefreshListLayout.setOnRefreshListener(mOnRefreshListListener);

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first onStart builds the list and starts the first query; later starts rely on
        // onResume to reload.
        if (!mInit) {
            init();
        }
    }

    private void init() {
        // Init
        mInit = true;

        // Get list view
        mListView = mRootView.findViewById(R.id.MediaCenterListView);
        mListView.setVisibility(View.GONE);
        // Get grid view
        mGridView = mRootView.findViewById(R.id.MediaCenterGridView);

        //Init FolderView for both list and grid
        initFolderView(mRootView);
        // Registers view type 1 with the smart-delete row layout; every row added in the query
        // callback uses type 1.
        mFileListView.registerCustomViewType(1, 1, R.layout.fragment_smart_delete_list_item, ViewHolderListSmartDelete.class);
        mFileListView.setOnImageLoadingListener(mOnImageLoadingListener);
        mFileListView.setOnItemInfoClickListener(mOnItemInfoClickListener);
        mFileListView.setOnItemLongClickListener(mOnItemLongClickListener);

        if (mFileListView != null) {
            setDetailInfoType(3);
            setOnItemClickCallbackListener(singleEvent);
            setOnItemClickInMultipleModeCallbackListener(onUpdateItemCheckedStatusEvent);
            setOnDataEndReachedCallbackListener(moreEvent);
            // Enables the folder view's footer with empty text.
            mFileListView.setHasFooterView(true, "");
        }

        // Any stored search is cleared on open, so the focus listener's later read of the stored
        // key returns "" until a new search is submitted.
        String searchKeyword = "";
        setStoredSearchKey(searchKeyword, mServer.getUniqueID());
        mSearchKey = searchKeyword;

        //Init bottom layout
        mBottomLayoutInfo = new BottomLayoutInfo(mRootView);

        //Load the list
        updateList(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set before interrupting the thread so a result already posted to the UI thread is
        // dropped.
        mIsDestroy = true;

        if (mQuerySmartDeleteItemThread != null) {
            // Interrupt only asks the thread to stop; a query already inside the database call may
            // still finish and post its result, which mIsDestroy then ignores.
            mQuerySmartDeleteItemThread.interrupt();
            mQuerySmartDeleteItemThread = null;
        }

        if (mSmartDeleteList != null) {
            // Emptied as well as dropped, so a late worker thread that still holds the reference
            // sees no rows.
            mSmartDeleteList.clear();
            mSmartDeleteList = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes made in the filter or settings screens show up. On
        // first display this follows onStart's load; while that thread is still alive the second
        // call only updates its parameters.
        updateList(false);
    }


    private void updateList(boolean forceScan) {
        // Always queries from position 0, so the list is replaced rather than extended.
        QuerySmartDeleteList(mSearchKey, mServer);
    }

    private void initListView() {
        // Shows the list and hides the "no files" notice; the enable-smart-delete panel is left as
        // it is.
        ViewGroup listViewRoot = mRootView.findViewById(R.id.MediaCenterListLayout);
        RelativeLayout noSuchTypeFileNoticeLayout = mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
        if (listViewRoot != null) {
            listViewRoot.setVisibility(View.VISIBLE);
        }
        if (noSuchTypeFileNoticeLayout != null) {
            noSuchTypeFileNoticeLayout.setVisibility(View.GONE);
        }
    }

    private void initNoFileNoticeView() {
        // When smart delete is off globally, an empty list is explained with an enable button
        // instead of the plain "no files" text.
        SharedPreferences settings = mActivity.getSharedPreferences("qsync_preferences", 0);
        boolean smartDeleteEnable = settings.getBoolean("pref_global_setting_smart_delete", false);
        //Init ListView
        ViewGroup listViewRoot = mRootView.findViewById(R.id.MediaCenterListLayout);
        RelativeLayout noSuchTypeFileNoticeLayout = mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
        ViewGroup enableSmartDeleteLayout = mRootView.findViewById(R.id.enable_smart_delete_view);
        Button enable_smart_delete_btn = mRootView.findViewById(R.id.enable_smart_delete_btn);
        // The button opens global settings scrolled to the smart delete section, inside this
        // activity's main container.
        enable_smart_delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalSettingsFragment globalSettingsFragment = new GlobalSettingsFragment();
                globalSettingsFragment.setIsScrollToSmartDelete(true);
                globalSettingsFragment.setBackToFinish(false);
                ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(globalSettingsFragment, true);
            }
        });
        //set no file textView
        TextView textView = mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
        textView.setText(R.string.no_files_or_folders);
        // Both branches hide the list; only which of the two notice panels is visible differs.
        if (smartDeleteEnable) {
            if (listViewRoot != null) {
                listViewRoot.setVisibility(View.GONE);
            }
            if (noSuchTypeFileNoticeLayout != null) {
                noSuchTypeFileNoticeLayout.setVisibility(View.VISIBLE);
            }
            if (enableSmartDeleteLayout != null) {
                enableSmartDeleteLayout.setVisibility(View.GONE);
            }
        } else {
            if (listViewRoot != null) {
                listViewRoot.setVisibility(View.GONE);
            }
            if (noSuchTypeFileNoticeLayout != null) {
                noSuchTypeFileNoticeLayout.setVisibility(View.GONE);
            }
            if (enableSmartDeleteLayout != null) {
                enableSmartDeleteLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item is set up after inflation because prepareSearchViewMenuItem looks it up
        // in this menu.
        inflater.inflate(R.menu.activity_file_smart_delete_actions, menu);
        prepareSearchViewMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        for (int iIndex = 0; iIndex < menu.size(); iIndex++) {
            MenuItem item = menu.getItem(iIndex);

            switch (item.getItemId()) {
                case R.id.action_filter:
                    String remotePath = getStoredFilterRemotePath(getContext(), mServer.getUniqueID());
                    String localPath = getStoredFilterLocalPath(getContext(), mServer.getUniqueID());
                    // The filter icon is "on" when either the stored remote or local path filter
                    // is non-empty for this server.
                    if (remotePath.isEmpty() && localPath.isEmpty()) {
                        item.setIcon(R.drawable.ic_actionbar_filter_off);
                    } else {
                        item.setIcon(R.drawable.ic_actionbar_filter_on);
                    }
                    break;
            }
        }

        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem option) {
        switch (option.getItemId()) {
            case R.id.action_refresh:
                enterRefreshEvent.onClick(null);
                break;
            case R.id.action_multi_select:
                // Enters multi-select only if no bar is open, passing -1 so the count starts at 0.
                if (mActionMode == null) {
                    mOnItemLongClickListener.onItemLongClick(-1, null);
                }
                break;
            case R.id.action_filter:
                // The filter screen needs the network, so it is not opened offline.
                if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    break;
                }
                SmartDeleteCenterFilterFragment filterSmartDeleteFragment = new SmartDeleteCenterFilterFragment();
                ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(filterSmartDeleteFragment, true);
                break;
            case R.id.action_sorting:
                doSorting();
                break;
        }
        return super.onOptionsItemSelected(option);
    }

    private void showMultiSelectMode(boolean isClickOnItem) {
        // Pull-to-refresh is off during selection so a reload cannot shift positions under a
        // selection.
        mRefreshListLayout.setEnabled(false);
        if (mFileListView != null){
            mFileListView.setActionMode(true);
        }

        // The host activity must be a QBU_Toolbar, since the cast fails for any other activity.
        mActionMode = ((QBU_Toolbar) mActivity).startSupportActionMode(mActionModeCallback);
        // A long press on a row starts with that row counted; the menu entry starts at zero.
        selectCountChanged(isClickOnItem ? 1 : 0);
    }

    private void showSingleSelectMode() {
        mRefreshListLayout.setEnabled(true);
        // The bar is closed only when one is open. The selection and offline marks are cleared in
        // both cases so the next multi-select starts empty.
        if (mActionMode != null) {
            mIsSelectAll = false;
            mActionMode.invalidate();
            mActionMode.setTitle(null);
            mFileListView.setActionMode(false);
            mActionMode.finish();
        }
        cleanSelectItemPosition();
        cleanItemAsOfflinePosition();
    }

    private void selectCountChanged(int count) {
        // Without an open bar there is no title to update, so the count is not recorded either.
        if (mActionMode == null) {
            return;
        }
        mSelectCount = count;

        // Zero shows no title; invalidate() re-runs onPrepareActionMode to show or hide restore
        // and delete.
        mActionMode.setTitle(mSelectCount > 0 ? String.valueOf(mSelectCount) : null);
        mActionMode.invalidate();

        // "All selected" means a non-zero count equal to the loaded rows. With 3 loaded and 3
        // checked it is true, so the next select-all press clears everything.
        if ((mSelectCount > 0) && (mSelectCount == mFileCount)) {
            mIsSelectAll = true;
        } else {
            mIsSelectAll = false;
        }

    }

    private void pickModeClickProcess(boolean touch, boolean isClickOnItem) {
        // With no rows there is nothing to select, so neither long press nor the menu enters
        // multi-select.
        if (mSmartDeleteList == null || mSmartDeleteList.size() < 1) {
            return;
        }
        switch (currentPickMode) {
            case MODE_SINGLE_PICK:
                // Each call flips the mode: single pick opens the bar, multi pick closes it and
                // clears the selection.
                currentPickMode = PickMode.MODE_MULTI_PICK;
                showMultiSelectMode(isClickOnItem);
                break;
            case MODE_MULTI_PICK:
                currentPickMode = PickMode.MODE_SINGLE_PICK;
                showSingleSelectMode();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + currentPickMode);
        }
    }

    private void doSorting() {

        // The stored value is "sortValue,direction". Empty means the default, which is shown as
        // dialog index 0 with direction 1.
        String sortBy = getStoredFilterSortBy(mActivity, mServer.getUniqueID());
        int sortOption = 0;
        int direction = 1;
        if (sortBy != null && !sortBy.isEmpty()) {
            String[] splittedSortBy = sortBy.split(",");
            try {
                // Maps the stored value to a dialog index through mSortValueMapSelectIndex: "4,0"
                // gives index 2 (local path) and direction 0. An unknown value such as "7,1" makes
                // get return null, the unboxing throws, and the index stays 0.
                sortOption = mSortValueMapSelectIndex.get(Integer.valueOf(splittedSortBy[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            direction = Integer.valueOf(splittedSortBy[1]);
        }
        // The order of these four labels must match the index numbers used by
        // mSortValueMapSelectIndex and the switch below.
        QBU_DialogManagerV2.showSortingDialog(mActivity, new String[]{getString(R.string.deleted_date),
                        getString(R.string.nas_file_folder_path),
                        getString(R.string.local_file_folder_path),
                        getString(R.string.modification_date_on_nas)},
                sortOption,
                direction,
                new QBU_SortingDialogOnClickListener() {
                    @Override
                    public void onDirectionButtonClick(String sortString, int selectItemId, int direction) {

                        int sortBy;
                        // Inverse of mSortValueMapSelectIndex: index 1 gives 0, 2 gives 4, 3 gives
                        // 1, and index 0 or anything else gives 5.
                        switch (selectItemId) {
                            case 1:
                                sortBy = 0;
                                break;
                            case 2:
                                sortBy = 4;
                                break;
                            case 3:
                                sortBy = 1;
                                break;
                            default:
                                sortBy = 5;
                                break;
                        }

                        // Stored as "value,direction", for example "4,0"; the setter turns "5,1"
                        // into "", so the default is kept as an empty preference.
                        String sortByString = sortBy + "," + direction;
                        setStoredFilterSortBy(mActivity, mServer.getUniqueID(), sortByString);
                        updateList(false);
                    }
                });

    }

    private void OnPopupMenuItemClick(int cmd, final Object data) {

        // A null or foreign object fails instanceof, so the popup does nothing without a proper
        // item.
        if (!(data instanceof SmartDeleteItem)) {
            return;
        }

        DebugLog.log("OnPopupMenuItemClick, command:" + cmd + ", data:" + data);
        final SmartDeleteItem smartDeleteItem = (SmartDeleteItem) data;

        if (data == null) {
            return;
        }

        // Info shows the same dialog as tapping a non-info icon.
        if (cmd == R.id.action_info) {
            showItemInfo(smartDeleteItem);
        } else if (cmd == R.id.action_restore) {
            // The owning pair folder is found from the item's remote directory; without one the
            // restore is silently dropped.
            final PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mActivity).searchPairFolderInfo(mServer.getUniqueID(), smartDeleteItem.remoteDir);

            if (pairFolderInfo == null) {
                return;
            }
            // Upload-only pairs cannot restore. The note dialog's neutral button opens the pair
            // folder editor for that pair instead.
            if (pairFolderInfo.syncMethod == EnumUtil.SyncMethod.UploadOnly){
                String MesString = String.format(getString(R.string.stop_restore_item_due_to_sync_method));
                QBU_DialogMgr.getInstance().createDialog(mActivity, QBU_DialogDef.MessageDialog)
                        .setTitle(getString(R.string.str_note))
                        .setMessage(MesString)
                        .setShowPositiveBtn(true)
                        .setPositiveBtnStringResId(android.R.string.ok)
                        .setShowNeutralBtn(true)
                        .setNeutralBtnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The editor receives the pair's local, remote and real NAS paths
                                // plus the server ID, with InitialSetup set to false.
                                Intent intent = new Intent();
                                intent.putExtra("LOCAL_DIR", pairFolderInfo.localPath);
                                intent.putExtra("REMOTE_DIR", pairFolderInfo.remotePath);
                                intent.putExtra("NAS_REAL_PATH", pairFolderInfo.nasRealPath);
                                intent.putExtra("SERVER_UNIQUE_ID", pairFolderInfo.serverUniqueId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra(IntentDef.InitialSetup, false);
                                intent.setClass(getContext(), PairFolderAddActivity.class);
                                getActivity().startActivity(intent);
                            }
                        })
                        .setNeutralBtnStringResId(R.string.edit_paired_sync_folder)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .show();
            }else {
                // The confirm dialog needs the network, matching the bulk restore.
                if (!QCL_NetworkCheck.networkIsAvailable(mActivity)) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                } else {
                    QBU_DialogManagerV2.showMessageDialog(mActivity,
                            getString(R.string.str_note),
                            getString(R.string.are_you_sure_you_want_to_restore_smd_item),
                            false,
                            false,
                            "",
                            null,
                            true,
                            R.string.str_yes,
                            R.string.str_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs on the UI thread from the dialog click; the later
                                    // rescan reports back through its own callback.
                                    doSmartDeleteRestore(smartDeleteItem, pairFolderInfo);
                                }
                            }, null);
                }
            }
        } else if (cmd == R.id.action_apply_delete) {
            // Same pair lookup as restore; items without a pair are ignored.
            final PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mActivity).searchPairFolderInfo(mServer.getUniqueID(), smartDeleteItem.remoteDir);

            if (pairFolderInfo == null) {
                return;
            }
            // Download-only pairs cannot apply the deletion; the user is offered the pair editor
            // instead.
            if (pairFolderInfo.syncMethod == EnumUtil.SyncMethod.DownloadOnly){
                String MesString = String.format(getString(R.string.stop_operate_due_to_sync_method));
                QBU_DialogMgr.getInstance().createDialog(mActivity, QBU_DialogDef.MessageDialog)
                        .setTitle(getString(R.string.str_note))
                        .setMessage(MesString)
                        .setShowPositiveBtn(true)
                        .setPositiveBtnStringResId(android.R.string.ok)
                        .setShowNeutralBtn(true)
                        .setNeutralBtnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.putExtra("LOCAL_DIR", pairFolderInfo.localPath);
                                intent.putExtra("REMOTE_DIR", pairFolderInfo.remotePath);
                                intent.putExtra("NAS_REAL_PATH", pairFolderInfo.nasRealPath);
                                intent.putExtra("SERVER_UNIQUE_ID", pairFolderInfo.serverUniqueId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra(IntentDef.InitialSetup, false);
                                intent.setClass(getContext(), PairFolderAddActivity.class);
                                getActivity().startActivity(intent);
                            }
                        })
                        .setNeutralBtnStringResId(R.string.edit_paired_sync_folder)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .show();
            }else {
                if (!QCL_NetworkCheck.networkIsAvailable(mActivity)) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                } else {
                    QBU_DialogManagerV2.showMessageDialog(mActivity,
                            getString(R.string.confrimDelete),
                            getString(R.string.are_you_sure_you_want_to_delete_smd_item),
                            false,
                            "",
                            null,
                            R.string.str_yes,
                            R.string.str_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Builds the full remote path from directory and name so
                                        // the database lookup matches this one entry.
                                        String smartDeleteItemRemotePath = SyncUtils.formatPath(smartDeleteItem.remoteDir, smartDeleteItem.fileName);
                                        List<String> smartDeleteItemPathList = Arrays.asList(smartDeleteItemRemotePath);
                                        SmartDeleteDatabaseManager smartDeleteDatabaseManager = SmartDeleteDatabaseManager.getInstance();
                                        // Reloads the current rows for that path from the database
                                        // instead of using the displayed copy; an empty result
                                        // makes the confirm do nothing.
                                        List<FileItem> deleteItemList = smartDeleteDatabaseManager.queryItemList(smartDeleteItem.serverUniqueId, smartDeleteItemPathList);

                                        // For each matching row, a deletion log is generated first
                                        // and the smart-delete record is removed afterwards, then
                                        // the list is reloaded once.
                                        if (deleteItemList != null && deleteItemList.size() > 0) {
                                            QBW_ServerController wCtrl = new QBW_ServerController(mActivity);
                                            for (FileItem item : deleteItemList) {
                                                String name = item.getTargetPath() + item.getName();
                                                String localPath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncLocalDir(smartDeleteItem.serverUniqueId, name);
                                                boolean isFolder = item.isFolderType();
                                                // An empty size is passed as null and an empty time
                                                // as "", so the log record never carries an empty
                                                // size string.
                                                String dataSize = SyncUtils.isStringNotEmpty(item.getSize()) ? item.getSize() : null;
                                                String hdTime = SyncUtils.isStringNotEmpty(item.getTime()) ? item.getTime() : "";
                                                QCL_Server server = wCtrl.getServer(smartDeleteItem.serverUniqueId);
                                                qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isFolder,
                                                        130, dataSize, hdTime, "", name, localPath, "",
                                                        TransferTaskParam.SyncType.FOLDER_SYNC);
                                                // The local path is resolved from the pair mapping
                                                // for this remote name, not taken from the item's
                                                // stored local directory.
                                                SyncFileManager.getInstance(mActivity).genDeleteQsyncLog("CMD_SYNC_THIS_FOLDER_NOW@1", isFolder, name, localPath, server, data);
                                                SmartDeleteManager.getInstance().deleteSmartDelete("CMD_SYNC_THIS_FOLDER_NOW@1", isFolder, smartDeleteItem.serverUniqueId, name);
                                            }
                                            // Reloads from position 0 so the applied rows leave
                                            // the list.
                                            updateList(true);
                                        }

                                    } catch (Exception e) {
                                        DebugLog.log(e);
                                    }
                                }
                            }, null);
                }
            }
        }
    }

    private void doSmartDeleteRestore(SmartDeleteItem smartDeleteItem,  PairFolderInfo pairFolderInfo) {
            // Full remote path of the item; isDirectoryByPath then decides folder or file from
            // that path.
            String targetPath = SyncUtils.formatPath(smartDeleteItem.remoteDir, smartDeleteItem.fileName);
            boolean isDir = SyncUtils.isDirectoryByPath(targetPath);
            // Only the item's parent directory is given to the rescan below, as both prefetch
            // lists.
            ArrayList<String> prefetchList = new ArrayList<>(Arrays.asList(SyncUtils.formatDir(smartDeleteItem.remoteDir)));
            // The smart-delete record is removed first; the returned count gates everything else,
            // so an item that was already gone is neither logged nor rescanned.
            int deleteCount = SmartDeleteManager.getInstance().deleteSmartDelete("doSmartDeleteRestore", isDir, smartDeleteItem.serverUniqueId, targetPath);
            if (deleteCount > 0) {
                ArrayList<qbox_get_sync_log.Data> dataList = new ArrayList<>();
                String sourcePath = SyncUtils.formatPath(smartDeleteItem.localDir, smartDeleteItem.fileName);
                String dataSize = smartDeleteItem.fileSize;
                String hdTime = smartDeleteItem.modifyTime;
                qbox_get_sync_log.Data data;
                // Folders and files get different numeric codes in the event log record; the rest
                // of the record is the same.
                if (isDir) {
                    data = new qbox_get_sync_log.Data(isDir,
                            128, dataSize, hdTime, "", targetPath, sourcePath, "",
                            TransferTaskParam.SyncType.FOLDER_SYNC);
                } else {
                    data = new qbox_get_sync_log.Data(isDir,
                            129, dataSize, hdTime, "", targetPath, sourcePath, "",
                            TransferTaskParam.SyncType.FOLDER_SYNC);
                }
                // Called before the record is stored so the event log gets its remote log id.
                data.setRemoteLogId();//save remote log id
                dataList.add(data);

                // The log entry is written for the item's own server ID.
                FolderSyncManager.getInstance(mActivity).insertEventLogToDb("SmartDeleteDownloadOnly", dataList, smartDeleteItem.serverUniqueId);

                // The rescan is limited to the parent directory. When it finishes, a "completed"
                // toast is shown and the list reloaded, if the activity is still alive.
                SyncFileManager.getInstance(mActivity).ReScanFolderSync(false, new SyncFileManager.OnSetFolderSync() {
                    @Override
                    public void onStopFinish(String name, boolean mbResult, boolean fullSynced) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The callback may arrive after the screen is gone, so UI work
                                // runs only for a live activity.
                                if ((mActivity != null) && (!mActivity.isDestroyed())) {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.completed), Toast.LENGTH_LONG).show();
                                    updateList(true);
                                }
                            }
                        });
                    }
                }, null, prefetchList, prefetchList);
            }
    }

    private void showItemInfo(SmartDeleteItem smartDeleteItem) {
        View view = View.inflate(mActivity, R.layout.hd_smart_delete_item_info, null);

        TextView mUpdateTime = view.findViewById(R.id.info_time);
        // Modification time and delete time both go through the same time formatter.
        mUpdateTime.setText(QCL_HelperUtil.transferTimeFormat(smartDeleteItem.modifyTime));

        TextView mDeleteTime = view.findViewById(R.id.delete_time);
        String deleteTime = smartDeleteItem.deleteTime;
        // The delete time comes from the row's insert time; an empty one shows "-".
        if (SyncUtils.isStringNotEmpty(deleteTime)) {
            mDeleteTime.setText(QCL_HelperUtil.transferTimeFormat(deleteTime));
        } else {
            mDeleteTime.setText(EMPTY_DELETE_TIME_TEXT);
        }

        TextView mRemotePath = view.findViewById(R.id.info_remote_path);
        String remotePath = SyncUtils.formatPath(smartDeleteItem.remoteDir, smartDeleteItem.fileName);
        boolean isDir = SyncUtils.isDirectoryByPath(remotePath);
        // Remote paths are shown as users know them: "/home/.Qsync/docs/a.txt" is displayed as
        // "/Qsync/docs/a.txt", and team folder paths are converted by TeamFolderManager.
        if (TeamFolderManager.isQsyncPrefix(remotePath) == true) {
            remotePath = remotePath.replaceFirst("/home/.Qsync/", "/Qsync/");
        } else if (TeamFolderManager.isTeamFolderPrefix(smartDeleteItem.remoteDir) == true) {
            remotePath = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(mActivity, smartDeleteItem.serverUniqueId, isDir, remotePath);
        }
        mRemotePath.setText(remotePath);
        mRemotePath.setSelected(true);


        TextView mLocalPath = view.findViewById(R.id.info_file_path);
        mLocalPath.setText(SyncUtils.formatPath(smartDeleteItem.localDir, smartDeleteItem.fileName));
        mLocalPath.setSelected(true);

        TextView mFileName = view.findViewById(R.id.info_file_name);
        mFileName.setText(smartDeleteItem.fileName);
        mFileName.setSelected(true);

        TextView mFileSize = view.findViewById(R.id.info_file_size);
        // The size is parsed as a byte count and shown in readable units; an empty size shows "-".
        mFileSize.setText(SyncUtils.isStringNotEmpty(smartDeleteItem.fileSize) ? QCL_FileSizeConvert.bytesToHuman(mActivity, Long.parseLong(smartDeleteItem.fileSize)) : "-");
        mFileSize.setSelected(true);


        TextView mSyncMethod = view.findViewById(R.id.info_sync_method);
        // Defaults to two-way, which is also shown when the row's pair folder was not found and
        // syncMethod is null.
        String SyncMethod = getString(R.string.two_way);
        if (smartDeleteItem.syncMethod != null) {
            switch (smartDeleteItem.syncMethod) {
                case UploadOnly:
                    SyncMethod = getString(R.string.upload_only);
                    break;
                case DownloadOnly:
                    SyncMethod = getString(R.string.download_only);
                    break;
                default:
                    SyncMethod = getString(R.string.two_way);
                    break;
            }
        }
        mSyncMethod.setText(SyncMethod);

        // The info layout goes into a dialog with just a close button.
        QBU_DialogManagerV2.showMessageDialog(mActivity, mActivity.getString(R.string.info_item), "", view, true, R.string.str_close, null);
    }


    private void prepareSearchViewMenuItem(Menu menu) {
        // The menu may lack a search item or its action view; either way search stays off without
        // failing.
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem == null) {
            return;
        }

        mSearchView = (SearchView) searchMenuItem.getActionView();
        if (mSearchView == null) {
            return;
        }

        // Expanding search covers the list with a mask until results arrive or search collapses.
        // Collapsing with an empty box while a search is active leaves search mode as back would.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                FrameLayout vTmp = mRootView.findViewById(R.id.search_mask);
                if (vTmp != null) {
                    vTmp.setVisibility(View.VISIBLE);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                FrameLayout vTmp = mRootView.findViewById(R.id.search_mask);
                if (vTmp != null) {
                    vTmp.setVisibility(View.GONE);
                }
                // Only an empty box ends the search; collapsing with text still present keeps the
                // filtered list.
                if (!SyncUtils.isStringNotEmpty(mSearchView.getQuery().toString()) && mInSearchMode) {
                    processBackPressed();
                }
                return true;
            }
        });

        mSearchView.setQueryHint(getResources().getString(R.string.search));
        mSearchView.setFocusable(true);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus ends search entirely: collapse, clear the box and the stored key,
                // then reload the full list.
                if (!hasFocus) {
                    //Leave search mode and reload the full list
                    searchMenuItem.collapseActionView();
                    mSearchView.setQuery("", false);
                    mSearchKey = "";
                    exitSearchMode();
                    setStoredSearchKey(mSearchKey, mServer.getUniqueID());

                    QuerySmartDeleteList(mSearchKey, mServer);

                } else {
                    //Show current search keyword
                    String searchKey = getStoredSearchKey(mServer.getUniqueID());
                    // Gaining focus puts the stored key back in the box without submitting it.
                    mSearchView.setQuery(searchKey, false);
                }
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // A submit needs the network. The key is stored per server and the query starts from
            // position 0, replacing the list.
            public boolean onQueryTextSubmit(String query) {
                //Enter search mode and query
                if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                } else {
                    enterSearchMode(query);
                    setStoredSearchKey(query, mServer.getUniqueID());
                    QuerySmartDeleteList(mSearchKey, mServer);
                    Toast.makeText(mActivity, "Search Key:" + query, Toast.LENGTH_LONG).show();
                }
                // Returning false lets SearchView run its default submit handling after this
                // listener.
                return false;
            }

            public boolean onQueryTextChange(String query) {
                // Typing alone does not query; only a submit does.
                return false;
            }
        });
    }


    /**
     * Records the key and shows a "Search : key" banner above the list; the caller starts the
     * query.
     */
    private void enterSearchMode(String searchKey) {
        mSearchKey = searchKey;
        mInSearchMode = true;
        TextView searchKeywordTextView = mRootView.findViewById(R.id.SearchKeyword);
        searchKeywordTextView.setVisibility(View.VISIBLE);
        String tempString = getString(R.string.search) + " : " + mSearchKey;
        if (searchKeywordTextView != null)
            searchKeywordTextView.setText(tempString);
    }

    /**
     * Clears the key and hides the banner; the caller stores the empty key and reloads.
     */
    private void exitSearchMode() {
        mSearchKey = "";
        mInSearchMode = false;
        TextView searchKeywordTextView = mRootView.findViewById(R.id.SearchKeyword);
        searchKeywordTextView.setVisibility(View.GONE);

    }


    @Override
    public boolean processBackPressed() {
        // An open drawer takes the back press first.
        if (mActivity instanceof IDrawerSetInfo && ((IDrawerSetInfo) mActivity).isDrawersOpen()) {
            ((IDrawerSetInfo) mActivity).closeDrawers();
            return true;
        }
        // In search mode, back clears the search and reloads the unfiltered list instead of
        // leaving the screen.
        if (mInSearchMode) {
            exitSearchMode();
            setStoredSearchKey(mSearchKey, mServer.getUniqueID());
            QuerySmartDeleteList(mSearchKey, mServer);
            return true;
        }
        // false lets the host handle back normally.
        return false;
    }

    /**
     * Always the first page, so the result replaces the list.
     */
    private void QuerySmartDeleteList(String searchKey, QCL_Server server) {
        QuerySmartDeleteList(searchKey, server, 0);
    }

    private void QuerySmartDeleteList(String searchKey, QCL_Server server, int startPos) {
        // A new thread is made only when none exists or the last one has ended. While one is
        // alive, the call only updates its parameters and isListAttached and starts nothing.
        if (mQuerySmartDeleteItemThread == null || !mQuerySmartDeleteItemThread.isAlive()) {
            mQuerySmartDeleteItemThread = new QuerySmartDeleteItemThread();
            mQuerySmartDeleteItemThread.setName("QuerySmartDeleteItemThread");
        }
        mQuerySmartDeleteItemThread.setParam(searchKey, mThreadCallback, server, startPos);
        // Starts the thread only if it has not run yet.
        if (mQuerySmartDeleteItemThread.getState() == Thread.State.NEW || mQuerySmartDeleteItemThread.getState() == Thread.State.TERMINATED) {
            mQuerySmartDeleteItemThread.start();
        }
    }

    /**
     * Drives the counter at the bottom of the list. When more rows exist than are loaded, the text
     * is clickable and loads the next page through moreEvent.
     */
    private final class BottomLayoutInfo {
        private TextView mNumberofFiles = null;
        private LinearLayout mBottomDetailLayout = null;

        /**
         * The views are found in the fragment's own mRootView.
         */
        public BottomLayoutInfo(View rootView) {
            mNumberofFiles = mRootView.findViewById(R.id.FileNumbers);
            mBottomDetailLayout = mRootView.findViewById(R.id.qbu_bottom_file_detail_layout);
        }

        public void onLoading() {
            mNumberofFiles.setText(getString(R.string.loading));
            mNumberofFiles.setOnClickListener(null);
            mNumberofFiles.setFocusable(false);
        }

        /**
         * Shows "current/total, more" and makes the counter load the next page when tapped.
         */
        public void onCancel(int currentPos, int totalItems) {
            mNumberofFiles.setText(String.valueOf(currentPos) + "/" + String.valueOf(totalItems) + ", " + getString(R.string.menu_more));
            mNumberofFiles.setOnClickListener(moreEvent);
            mNumberofFiles.setFocusable(true);
        }

        public void onShow(int currentPos, int totalItems) {
            mBottomDetailLayout.setVisibility(View.VISIBLE);
            // All rows are loaded once the next start reaches the total. With a total of 1200, the
            // pages give "500/1200", "1000/1200", and then "1200 items", since 1500 >= 1200.
            if (totalItems <= currentPos) {
                mNumberofFiles.setText(totalItems + " " + getString(R.string.items));
                mNumberofFiles.setOnClickListener(null);
                mNumberofFiles.setFocusable(false);
            } else {
                mNumberofFiles.setText(String.valueOf(currentPos) + "/" + String.valueOf(totalItems) + ", " + getString(R.string.more_items));
                mNumberofFiles.setOnClickListener(moreEvent);
                mNumberofFiles.setFocusable(true);
            }
            // Adds a small top gap above the counter text.
            mNumberofFiles.setPadding(0, 10, 0, 0);
        }

        public void onHide() {
            mBottomDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads one page from the smart-delete database off the UI thread and always reports back
     * through onThreadCompleted, even on failure or cancel.
     */
    private class QuerySmartDeleteItemThread extends Thread {
        String mSearchKey = "";
        IThreadCallback mListener = null;
        QCL_Server mServer = null;
        /**
         * Checked after the database read; when set, the page is still reported but the paging
         * fields are not updated.
         */
        SyncUtils.BreakFlag mCancel = new SyncUtils.BreakFlag();
        int mStartPos;

        public void setParam(String searchKey, IThreadCallback listener, QCL_Server server, int startPos) {
            mSearchKey = searchKey;
            if (mSearchKey == null) {
                mSearchKey = "";
            }
            mListener = listener;
            mServer = server;
            mStartPos = startPos;
            // The append-or-replace choice is made here, on the calling thread, before the worker
            // runs.
            isListAttached = (startPos != 0);
        }

        @Override
        public void run() {
            super.run();
            // The fragment's callback is called directly; its onThreadStart does nothing.
            mThreadCallback.onThreadStart();
            SmartDeleteDatabaseManager smartDeleteDatabaseManager = null;
            List<FileItem> resultItems = null;
            int beginPos = 0;
            int currentPos = 0;
            int totalItems[] = new int[1];
            try {
                long endPos;
                // A later page reads from mStartPos up to 500 rows, clamped at 100000. A start of
                // 500 reads rows 500 to 999; a start of 99800 reads only 200 rows.
                if(isListAttached){
                    beginPos = mStartPos;
                    endPos = ((mStartPos + MAX_ITEM_PER_PAGE) > MAX_ITEMS) ? MAX_ITEMS : (mStartPos + MAX_ITEM_PER_PAGE);
                }else{
                    // The first page always starts at 0 and reads 500 rows.
                    endPos = MAX_ITEM_PER_PAGE;
                }

                String filterRemotePath = getStoredFilterRemotePath(mActivity, mServer.getUniqueID());
                String filterLocalPath = getStoredFilterLocalPath(mActivity, mServer.getUniqueID());
                String filterSortBy = getStoredFilterSortBy(mActivity, mServer.getUniqueID());
                smartDeleteDatabaseManager = SmartDeleteDatabaseManager.getInstance();
                // The search key is matched against both remote and local paths together with the
                // stored path filters. The last two numeric arguments are offset and row count,
                // followed by the stored sort string.
                resultItems = smartDeleteDatabaseManager.queryItemList(mServer.getUniqueID(), Arrays.asList(mSearchKey, filterRemotePath), Arrays.asList(mSearchKey, filterLocalPath), (long) beginPos, endPos - beginPos, filterSortBy);
                // A return inside try still runs the finally block, so the callback gets the rows
                // read so far.
                if (mCancel.isBreakFlag()) {
                    return;
                }
                // The total is counted with the same filters, and only when the page read
                // succeeded; otherwise it stays 0.
                if (resultItems != null) {
                    totalItems[0] = (int) smartDeleteDatabaseManager.getCount(mServer.getUniqueID(), Arrays.asList(mSearchKey, filterRemotePath), Arrays.asList(mSearchKey, filterLocalPath), filterSortBy);
                }
                // The next start is the previous start plus one page size, whatever the page
                // actually returned; the bottom bar compares this with the total.
                currentPos = mStartPos + MAX_ITEM_PER_PAGE;
                mCurrentPos = currentPos;
                mTotalItems = totalItems[0];
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Always reports, so the UI overlays are cleared even when the query throws.
                mListener.onThreadCompleted(resultItems, currentPos, totalItems[0]);
            }
        }
    }


    /**
     * Applies the deletion for every checked row. Rows whose pair folder is missing or
     * download-only are skipped without a message, unlike the single-item path.
     */
    private class doDeleteMultipleThread extends Thread {
        private Hashtable<Integer, Boolean> checkList;
        private IThreadCallback threadCallback;

        public doDeleteMultipleThread(Hashtable<Integer, Boolean> checkList, IThreadCallback threadCallback) {
            this.checkList = checkList;
            this.threadCallback = threadCallback;
        }

        @Override
        public void run() {
            super.run();
            try {
                if (threadCallback != null) {
                    threadCallback.onThreadStart();
                }
                List<SmartDeleteItem> deleteList = new ArrayList<>();
                // A position is taken only if it is marked true and mSmartDeleteList has an entry
                // there. The row object comes from the folder view at the same position.
                for (Integer key : checkList.keySet()) {
                    if (checkList.get(key) != null) {
                        if ((checkList.get(key) == true) && (mSmartDeleteList.get(key) != null)) {
                            deleteList.add((SmartDeleteItem) mFileListView.getItemByPosition(key));
                        }
                    }
                }

                QBW_ServerController wCtrl = new QBW_ServerController(mActivity);
                for (SmartDeleteItem deleteItem : deleteList) {
                    PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mActivity).searchPairFolderInfo(mServer.getUniqueID(), deleteItem.remoteDir);
                    // Applying the deletion is refused for download-only pairs, matching the
                    // single-item check.
                    if (pairFolderInfo != null && pairFolderInfo.syncMethod != EnumUtil.SyncMethod.DownloadOnly) {
                        String remotePath = SyncUtils.formatPath(deleteItem.remoteDir, deleteItem.fileName);
                        boolean isFolder = SyncUtils.isDirectoryByPath(remotePath);
                        String localPath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncLocalDir(deleteItem.serverUniqueId, remotePath);
                        String dataSize = deleteItem.fileSize;
                        String hdTime = deleteItem.modifyTime;
                        QCL_Server server = wCtrl.getServer(deleteItem.serverUniqueId);
                        // The log record uses the same delete code as the single-item delete, with
                        // the local path resolved from the pair mapping.
                        qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isFolder,
                                130, dataSize, hdTime, "", remotePath, localPath, "",
                                TransferTaskParam.SyncType.FOLDER_SYNC);
                        SyncFileManager.getInstance(mActivity).genDeleteQsyncLog("CMD_SYNC_THIS_FOLDER_NOW@2", isFolder, remotePath, localPath, server, data);
                        // The smart-delete record is removed after the deletion log is generated.
                        SmartDeleteManager.getInstance().deleteSmartDelete("doDeleteMultipleThread", isFolder, deleteItem.serverUniqueId, remotePath);
                    }
                }

            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                // Always runs, so the caller closes the progress dialog and reloads even after an
                // error.
                if (threadCallback != null) {
                    threadCallback.onThreadCompletedUI();
                }
            }
        }
    }

    /**
     * Restores every checked row whose pair folder allows it, then runs one folder-sync rescan
     * covering all affected parent directories.
     */
    private class doRestoreMultipleThread extends Thread {
        private Hashtable<Integer, Boolean> checkList;
        private IThreadCallback threadComplete;

        public doRestoreMultipleThread(Hashtable<Integer, Boolean> checkList, IThreadCallback threadComplete) {
            this.checkList = checkList;
            this.threadComplete = threadComplete;
        }

        @Override
        public void run() {
            super.run();
            try {
                if (threadComplete != null) {
                    threadComplete.onThreadStart();
                }
                // Same position rules as the bulk delete: entries marked true with a row in
                // mSmartDeleteList.
                List<SmartDeleteItem> resultItems = new ArrayList<>();
                for (Integer key : checkList.keySet()) {
                    if (checkList.get(key) != null) {
                        if ((checkList.get(key) == true) && (mSmartDeleteList.get(key) != null)) {
                            resultItems.add((SmartDeleteItem) mFileListView.getItemByPosition(key));
                        }
                    }
                }

                // A set, so each parent directory is rescanned once; three items in "/a/" and one
                // in "/b/" give two directories.
                Set<String> prefetchSet = new HashSet<>();
                for (SmartDeleteItem smartDeleteItem : resultItems) {
                    PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mActivity).searchPairFolderInfo(mServer.getUniqueID(), smartDeleteItem.remoteDir);
                    if (pairFolderInfo == null) {
                        continue;
                    }
                    // Restore is refused for upload-only pairs, matching the single-item popup.
                    if (pairFolderInfo.syncMethod != EnumUtil.SyncMethod.UploadOnly) {
                        String targetPath = SyncUtils.formatPath(smartDeleteItem.remoteDir, smartDeleteItem.fileName);
                        boolean isDir = SyncUtils.isDirectoryByPath(targetPath);
                        // The directory is added even if removing the record finds nothing, so the
                        // rescan still covers it.
                        prefetchSet.add(SyncUtils.formatDir(smartDeleteItem.remoteDir));
                        int deleteCount = SmartDeleteManager.getInstance().deleteSmartDelete("doRestoreMultipleThread", isDir, smartDeleteItem.serverUniqueId, targetPath);
                        // The event log is written only when a smart-delete record was actually
                        // removed.
                        if (deleteCount > 0) {
                            ArrayList<qbox_get_sync_log.Data> dataList = new ArrayList<>();
                            String sourcePath = SyncUtils.formatPath(smartDeleteItem.localDir, smartDeleteItem.fileName);
                            String dataSize = smartDeleteItem.fileSize;
                            String hdTime = smartDeleteItem.modifyTime;
                            qbox_get_sync_log.Data data;
                            if (isDir) {
                                data = new qbox_get_sync_log.Data(isDir,
                                        128, dataSize, hdTime, "", targetPath, sourcePath, "",
                                        TransferTaskParam.SyncType.FOLDER_SYNC);
                            } else {
                                data = new qbox_get_sync_log.Data(isDir,
                                        129, dataSize, hdTime, "", targetPath, sourcePath, "",
                                        TransferTaskParam.SyncType.FOLDER_SYNC);
                            }
                            data.setRemoteLogId();//save remote log id
                            dataList.add(data);

                            FolderSyncManager.getInstance(mActivity).insertEventLogToDb("SmartDeleteDownloadOnly@2", dataList, smartDeleteItem.serverUniqueId);
                        }
                    }
                }

                // No rescan runs when every row was skipped.
                if (prefetchSet.size() > 0) {
                    ArrayList<String> prefetchList = new ArrayList<>(prefetchSet);
                    SyncFileManager.getInstance(mActivity).ReScanFolderSync(false, new SyncFileManager.OnSetFolderSync() {
                        @Override
                        public void onStopFinish(String path, boolean mbResult, boolean fullSynced) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The rescan may finish after the screen has closed, so the
                                    // toast and reload run only for a live activity.
                                    if ((mActivity != null) && (!mActivity.isDestroyed())) {
                                        Toast.makeText(mActivity, mActivity.getString(R.string.completed), Toast.LENGTH_LONG).show();
                                        updateList(true);
                                    }
                                }
                            });
                        }
                    }, null, prefetchList, prefetchList);
                }

            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                // Closes the progress dialog and leaves multi-select whether or not the restore
                // succeeded.
                if (threadComplete != null) {
                    threadComplete.onThreadCompletedUI();
                }
            }
        }
    }

    // apply filter  setting
    static final String getStoredFilterSortBy(Context context, String serverUniqueId) {
        // Stored per server as "value,direction". An empty string means the default order, which
        // doSorting shows as index 0 with direction 1.
        return context.getSharedPreferences("by_server_pref_" + serverUniqueId, 0)
                .getString("stored_smd_sort_by", "");
    }

    static final void setStoredFilterSortBy(Context context, String serverUniqueId, String sortBySortOrder) {
        // The default sort order is stored as empty
        if (sortBySortOrder.equals("5,1")) {
            // The default order is saved as empty, so a stored "5,1" and no preference at all read
            // back the same.
            sortBySortOrder = "";
        }
        // commit() writes synchronously, so the updateList call right after sorting reads the new
        // value.
        context.getSharedPreferences("by_server_pref_" + serverUniqueId, 0)
                .edit()
                .putString("stored_smd_sort_by", sortBySortOrder)
                .commit();
    }

    /**
     * Empty means no remote path filter; onPrepareOptionsMenu uses this to pick the filter icon.
     */
    static final String getStoredFilterRemotePath(Context context, String serverUniqueId) {
        return context.getSharedPreferences("by_server_pref_" + serverUniqueId, 0)
                .getString("stored_smd_remote_path", "");
    }

    /**
     * Written synchronously so the next query and the filter icon see the new path.
     */
    static final void setStoredFilterRemotePath(Context context, String serverUniqueId, String remotePath) {
        context.getSharedPreferences("by_server_pref_" + serverUniqueId, 0)
                .edit()
                .putString("stored_smd_remote_path", remotePath)
                .commit();
    }

    /**
     * Empty means no local path filter.
     */
    static final String getStoredFilterLocalPath(Context context, String serverUniqueId) {
        return context.getSharedPreferences("by_server_pref_" + serverUniqueId, 0)
                .getString("stored_smd_local_path", "");
    }

    /**
     * Same per-server preference file as the other filters.
     */
    static final void setStoredFilterLocalPath(Context context, String serverUniqueId, String localPath) {
        context.getSharedPreferences("by_server_pref_" + serverUniqueId, 0)
                .edit()
                .putString("stored_smd_local_path", localPath)
                .commit();
    }


    //search setting
    private String getStoredSearchKey(String serverUniqueId) {
        // Per-server search key, read back into the search box when it gains focus.
        return mActivity.getSharedPreferences("by_server_pref_" + serverUniqueId, 0)
                .getString("stored_smart_delete_searchkey", "");
    }

    /**
     * Stores the key synchronously; init() clears it each time the screen is first built.
     */
    private void setStoredSearchKey(String searchKey, String serverUniqueId) {
        mActivity.getSharedPreferences("by_server_pref_" + serverUniqueId, 0)
                .edit()
                .putString("stored_smart_delete_searchkey", searchKey)
                .commit();
    }

    /**
     * One row as shown in the list and attached to the folder view item; the action handlers read
     * its fields to build paths and log records.
     */
    public final static class SmartDeleteItem {
        public String serverUniqueId;
        public String remoteDir;
        public String localDir;
        public String fileName;
        public String modifyTime;
        public String deleteTime;
        public String fileSize;
        public EnumUtil.SyncMethod syncMethod;
        public int index;

        /**
         * Copies the row from a database FileItem. syncMethod and index are filled in afterwards
         * by the query callback.
         */
        public void setData(FileItem fileItem) {
            this.serverUniqueId = fileItem.getServerUniqueId();
            this.remoteDir = fileItem.getTargetPath();
            this.localDir = fileItem.getDownloadDestPath();
            this.fileName = fileItem.getName();
            this.modifyTime = fileItem.getTime();
            // The delete time shown to the user is the time the record was inserted into the
            // smart-delete database.
            this.deleteTime = fileItem.getInsertTime();
            this.fileSize = fileItem.getSize();
        }
    }
}
