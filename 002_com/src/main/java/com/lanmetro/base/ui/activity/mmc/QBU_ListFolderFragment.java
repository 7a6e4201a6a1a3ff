/*
 * Shows share folders in a checkable grid under a support action mode and hands the folders the
 * user picks to a subclass. init builds the grid, starts the action mode and calls refreshList,
 * which shows a progress dialog and asks the subclass to load folders. When a message reaches
 * mUpdateListHandler, it redraws the grid from shareFolderList and keeps earlier picks whose paths
 * are still listed. Picks are stored in mSelectFileMap, keyed by path; picking "homes" or "home"
 * also marks the folders under it as checked but disabled. The Set action sends only the enabled
 * picks to setMMCContent, and mclosePageHandler then finishes the page or shows an error.
 */
package com.lanmetro.base.ui.activity.mmc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class QBU_ListFolderFragment extends QBU_BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * These names are compared case-insensitively against ShareFolder.name, never against path, to
     * decide which picks cascade to other folders.
     */
    private static final String FOLDER_HOMES = "homes";
    private static final String FOLDER_HOME = "home";
    private static final String FOLDER_QSYNC = "Qsync";
    private View mRootView = null;
    private Activity mActivity = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private QBU_HeaderGridListViewCustom mGridListView = null;
    private LinearLayout listViewLayout = null;
    /**
     * The list the grid is built from; the rebuild in mUpdateListHandler, the cascade rebuild and
     * getFolderItem all read it.
     */
    protected List<ShareFolder> shareFolderList = null;
    /**
     * View types returned by registerViewModeLayoutMapping in init; they are passed to
     * addHeaderGroup to choose each group's row layout.
     */
    private int fileItemViewType = 0;
    private int folderItemViewType = 0;
    /**
     * Holds the latest pick count; onPrepareActionMode recomputes it from mSelectFileMap before
     * using it.
     */
    private int mSelectCount = 0;
    private ActionMode mActionMode = null;
    /**
     * Row config for ordinary folders; folderItemNoCheckConfig is used instead for rows whose
     * selected entry is flagged isCheckButNoEnable.
     */
    private QBU_DisplayConfig folderItemConfig = new QBU_DisplayConfig(false, true);
    private QBU_DisplayConfig folderItemNoCheckConfig = new QBU_DisplayConfig(false, false);
    /**
     * Current picks keyed by ShareFolder.path, so two folders with the same name but different
     * paths stay separate; values are copies, not the listed objects.
     */
    public ConcurrentHashMap<String, ShareFolder> mSelectFileMap;
    private FloatingActionButton mBtnAddFolder;
    /**
     * Header group that every folder row in this class is added to.
     */
    private int folderGroupId;
    private int fileGroupId;

    /**
     * Receives only picks whose isCheckButNoEnable is false; it is called while the progress
     * dialog from processSet is still showing.
     */
    protected abstract boolean setMMCContent(List<ShareFolder> sourcePathList);

    protected abstract Drawable getFABBgDrawable();

    protected abstract int getAppSelectedIcon();

    protected abstract int getAppSelectNormalIcon();

    /**
     * Called by refreshList after the progress dialog is shown; the grid is redrawn from
     * shareFolderList only when mUpdateListHandler gets a message.
     */
    protected abstract boolean getShareFolderList();

    protected abstract boolean gotoCreateShareFolderPage();

    /**
     * Runs from the progress dialog's dismiss listener, so it fires on every dismissal, including
     * the one made after a normal load or save.
     */
    protected abstract void cancel();

    /**
     * Request and result codes; onActivityResult reloads the list only for
     * REQUEST_CREATE_SHARE_FOLDER paired with RESULT_CREATE_SHARE_FOLDER_OK.
     */
    public static final int REQUEST_SET_MMC_FOLDER = 1280;
    public static final int REQUEST_CREATE_SHARE_FOLDER = 0x0700;
    public static final int RESULT_CREATE_SHARE_FOLDER_OK = 0x0710;

    /**
     * Creates the map and list up front so the handlers and getFolderItem never see them unset
     * before init runs.
     */
    public QBU_ListFolderFragment() {
        mSelectFileMap = new ConcurrentHashMap<String, ShareFolder>();
        shareFolderList = new ArrayList<ShareFolder>();
    }

    @Override
    protected boolean init(final ViewGroup contentView) {
        // Stays true even when setup throws part way, because the catch below only prints the
        // trace.
        boolean bResult = true;

        try {
            mRootView = contentView;

            mActivity = getActivity();

            QBU_ShareFolderData.setSystemShareFolderList(null);  //先將快取資料清空
            mSwipeRefreshLayout = mRootView.findViewById(R.id.filelist_swipeRefresh);
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setOnRefreshListener(this);
            }
            mSwipeRefreshLayout.setEnabled(false);

            mGridListView = (QBU_HeaderGridListViewCustom) (mRootView.findViewById(R.id.fileContentListView));
            // Selected and unselected icons come from the subclass and are set before the grid is
            // prepared and filled.
            mGridListView.setAppSelectIcon(getAppSelectedIcon(), getAppSelectNormalIcon());
            listViewLayout = (LinearLayout) (mRootView.findViewById(R.id.MediaCenterListLayout));


            if (mGridListView != null) {
                int fileLayoutType;

                // The column count is read from a resource; each holder class is paired with its
                // layout, and each pair is then mapped to a view type.
                mGridListView.prepare();
                boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                mGridListView.setColumnCount(getFolderViewColumns(isLandscape));
                fileLayoutType = mGridListView.registerLayoutPair(
                        GridListHolder.class,R.layout.qbu_custom_list_file_item);
                int folderLayoutType = mGridListView.registerLayoutPair(GridFolderHolder.class, R.layout.qbu_base_grid_folder_item);


                fileItemViewType = mGridListView.registerViewModeLayoutMapping(fileLayoutType, fileLayoutType);
                folderItemViewType = mGridListView.registerViewModeLayoutMapping(folderLayoutType, folderLayoutType);


                // Two header groups are registered, but rows are added only to folderGroupId.
                folderGroupId = mGridListView.addHeaderGroup("", folderItemViewType, new QBU_DisplayConfig(false, false), null, 0, 160);
                fileGroupId = mGridListView.addHeaderGroup("", fileItemViewType, new QBU_DisplayConfig(false, true), null);
                mGridListView.setDisPlayMode(1);
                // Taps and image requests do nothing here; picking works only through the select
                // listener below.
                mGridListView.setOnItemClickListener(new QBU_RecycleView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index, Object data) {

                    }
                });
                mGridListView.setOnImageLoadingListener(new QBU_RecycleView.OnImageLoadingListener() {
                    @Override
                    public void onImageLoadingRequest(int index, ImageView imageView, Object data) {
                    }
                });

                // Keeps mSelectFileMap in step with the check boxes. For example, picking "homes"
                // adds homes plus home and Qsync flagged isCheckButNoEnable, and the grid is
                // redrawn so the flagged rows appear checked and dimmed.
                mGridListView.setOnItemSelectListener(new QBU_RecycleView.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int index, boolean isSelect, Object data) {
                        ShareFolder folder = (ShareFolder) data;
                        if (folder == null) return;
                        String key = folder.path;
                        if (isSelect) {
                            // A copy is stored only when the path is not yet present, so an entry
                            // already flagged by a cascade keeps its flag.
                            if (mSelectFileMap.get(key) == null) {
                                mSelectFileMap.put(key, new ShareFolder(folder.name, folder.path));
                            }
                        } else {
                            if (mSelectFileMap.get(key) != null) {
                                mSelectFileMap.remove(key);
                            }
                        }
                        // The cascade is by name: homes covers home and Qsync, home covers Qsync.
                        // Unpicking homes removes home and Qsync even if they were picked on their
                        // own first.
                        final String FolderName = folder.name;
                        boolean refresh = false;
                        if (FolderName.equalsIgnoreCase(FOLDER_HOMES)) {
                            refresh = true;
                            updateSelectMap(FOLDER_HOME, isSelect);
                            updateSelectMap(FOLDER_QSYNC, isSelect);
                        } else if (FolderName.equalsIgnoreCase(FOLDER_HOME)) {
                            refresh = true;
                            updateSelectMap(FOLDER_QSYNC, isSelect);
                        }
                        // Only a cascade forces a full redraw, because it changes rows other than
                        // the one tapped.
                        if (refresh) {
                            mGridListView.clearAllChild();
                            mGridListView.setActionMode(true);
                            for (ShareFolder folderProxy : shareFolderList) {
                                boolean isTempSelect = false;
                                ShareFolder folderTemp = folderProxy;
                                // A listed folder counts as selected when any map entry has the
                                // same path; the map entry then becomes the row data, so its flag
                                // decides the row style.
                                if (mSelectFileMap != null && mSelectFileMap.size() > 0) {
                                    for (String k : mSelectFileMap.keySet()) {
                                        folderTemp = mSelectFileMap.get(k);
                                        if (folderTemp != null) {
                                            if (folderTemp.path.equals(folderProxy.path)) {
                                                isTempSelect = true;
                                                break;
                                            }
                                        }

                                    }
                                }
                                // Fall back to the listed folder when it has no selected entry
                                if (!isTempSelect) {
                                    folderTemp = folderProxy;
                                }
                                DebugLog.log(" folderTemp.name: " + folderTemp.name);
                                DebugLog.log(" folderTemp.isCheckButNoEnable: " + folderTemp.isCheckButNoEnable);
                                // Flagged rows get the no-check config so the user cannot uncheck
                                // a folder covered by its parent pick.
                                if (folderTemp.isCheckButNoEnable) {
                                    mGridListView.addItem(folderTemp.name, isTempSelect, folderTemp, folderItemNoCheckConfig, folderGroupId);
                                } else {
                                    mGridListView.addItem(folderTemp.name, isTempSelect, folderTemp, folderItemConfig, folderGroupId);
                                }
                            }
                            mGridListView.notifyDataSetChanged(false);

                            mGridListView.setVisibility(View.VISIBLE);
                            mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(View.GONE);
                        }
                        // Runs on every pick or unpick, cascade or not, so the Set action's
                        // enabled state follows the map.
                        selectCountChanged(mSelectFileMap.size());
                    }
                });
            }


            // The add button opens the subclass's create page; a successful result comes back
            // through onActivityResult and reloads the list.
            mBtnAddFolder = ((FloatingActionButton) contentView.findViewById(R.id.fab));
            if (mBtnAddFolder != null) {
                if (getFABBgDrawable() != null) {
                    mBtnAddFolder.setBackgroundDrawable(getFABBgDrawable());
                }
                mBtnAddFolder.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        gotoCreateShareFolderPage();
                    }
                });
            }

            // Clears any picks left from earlier so the first load starts with nothing selected.
            resetData();

            // Starting the action mode here puts the Set menu and the title on screen before the
            // folders arrive.
            mActionMode = getActionMode();
            if (mActionMode != null) {
                mActionMode.setTitle(R.string.str_select_content_folder);
            }
            // Loading is started last, after the grid, listeners and action mode are ready for
            // mUpdateListHandler.
            refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return bResult;
    }

    /**
     * Adds or removes the folder named key as a covered pick. When it is already picked, the
     * existing entry is flagged rather than replaced; an unknown name does nothing.
     */
    private void updateSelectMap(String key, boolean isSelect) {
        try {
            ShareFolder folder = getFolderItem(key);
            if (folder != null) {
                if (isSelect) {
                    if (mSelectFileMap.get(folder.path) == null) {
                        mSelectFileMap.put(folder.path, new ShareFolder(folder.name, folder.path, true));
                    } else {
                        mSelectFileMap.get(folder.path).isCheckButNoEnable = true;
                    }
                } else {
                    if (mSelectFileMap.get(folder.path) != null) {
                        mSelectFileMap.remove(folder.path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first listed folder whose name matches key ignoring case, or null when the list
     * is empty or nothing matches.
     */
    private ShareFolder getFolderItem(String key) {
        if (shareFolderList == null || shareFolderList.size() == 0) return null;

        for (ShareFolder folder : shareFolderList) {
            if (folder.name.equalsIgnoreCase(key)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Shows the progress dialog first, so the screen is blocked until mUpdateListHandler dismisses
     * it after the load.
     */
    private void refreshList() {

        showProgressDlg();
        getShareFolderList();

    }


    /**
     * The title is fixed and the count is not shown; invalidate makes onPrepareActionMode run
     * again to enable or disable Set. It does nothing when no action mode is active.
     */
    private void selectCountChanged(int count) {

        try {
            if (mActionMode == null) return;

            mSelectCount = count;
            mActionMode.setTitle(R.string.str_select_content_folder);
            mActionMode.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the action mode only once and caches it. Because of the cast it needs an
     * AppCompatActivity; any exception is printed and null is returned.
     */
    protected ActionMode getActionMode() {
        try {
            if (mActionMode == null) {
                mActionMode = ((AppCompatActivity) mActivity).startSupportActionMode(mActionModeCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mActionMode;
    }

    /**
     * Empties the pick map, or recreates it if it was null.
     */
    private void resetData() {
        if (mSelectFileMap == null) {
            mSelectFileMap = new ConcurrentHashMap<String, ShareFolder>();
        } else {
            mSelectFileMap.clear();
        }

    }

    /**
     * Drives the contextual bar: it inflates the Set menu, enables it only when something is
     * picked, runs processSet, and finishes the page when the bar closes.
     */
    private ActionMode.Callback mActionModeCallback =
            new ActionMode.Callback() {

                // Called when the action mode is created; startActionMode() was called
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Inflate a menu resource providing context menu items
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.qbu_select_folders_list_actions, menu);
                    return true;
                }

                // Called each time the action mode is shown. Always called after onCreateActionMode, but
                // may be called multiple times if the mode is invalidated.
                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    boolean ret = true;

                    try {
                        // Counts entries in the map, covered ones included, so a lone flagged pick
                        // still enables Set.
                        mSelectCount = mSelectFileMap == null ? 0 : mSelectFileMap.size();
                        int[] except_id = {R.id.action_set};
                        for (int i = 0; i < except_id.length; i++) {
                            // Items are looked up by position, one for each entry in except_id, so
                            // the menu item to toggle must be the first in the inflated menu.
                            menu.getItem(i).setEnabled(mSelectCount > 0);
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                    return ret;
                }

                // Called when the user selects a contextual menu item
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    int i = item.getItemId();
                    if (i == R.id.action_set) {
                        processSet();
                    }
                    return true;
                }

                // Called when the user exits the action mode
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    DebugLog.log("1121 1 onDestroyActionMode : ");
                    // Ignores the close of an action mode that is no longer the current one, so
                    // only the active bar can finish the page.
                    if (mActionMode != mode) return;

                    mActionMode = null;

                    // Closing the bar, for example with its back arrow, finishes the hosting
                    // activity.
                    processBackPressed();
                }
            };


    /**
     * Reports the back key as handled without doing anything itself; every other key returns
     * false.
     */
    public boolean keyDownEvent(int nKeyCode, KeyEvent event) {
        DebugLog.log("0621 frg keyDownEvent ");
        if (nKeyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * Shows the progress dialog, then sends only the enabled picks. After picking homes, the map
     * holds homes, home and Qsync, but only homes reaches setMMCContent.
     */
    private void processSet() {
        showProgressDlg();

        java.util.List<ShareFolder> mediaPathList = new ArrayList<ShareFolder>();
        for (String k : mSelectFileMap.keySet()) {
            ShareFolder folder = mSelectFileMap.get(k);
            if (!folder.isCheckButNoEnable) {
                mediaPathList.add(folder);
            }
        }

        setMMCContent(mediaPathList);
    }

    /**
     * Folder entry shared by the grid, the pick map and QBU_ShareFolderData; path identifies it
     * and name drives the cascade rules.
     */
    public static class ShareFolder {
        public ShareFolder(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public ShareFolder(String name, String path, boolean checkButNoEnable) {
            this.name = name;
            this.path = path;
            this.isCheckButNoEnable = checkButNoEnable;
        }

        public String name;
        /**
         * True for a folder that is shown checked only because a parent pick covers it; such
         * entries are drawn dimmed and left out of processSet.
         */
        public boolean isCheckButNoEnable = false;
        public String path;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_sharefolderview;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * Holder for the file layout; it shows the check icon and dims it to 30% opacity for covered
     * folders.
     */
    public static class GridListHolder extends QBU_GraphViewHolder {
        public TextView mSize = null;
        public TextView mDuration = null;

        public GridListHolder(View view) {
            super(view);
            mSize = (TextView) view.findViewById(R.id.qbu_base_item_media_size_info);
            mDuration = (TextView) view.findViewById(R.id.qbu_base_item_media_time_info);
        }

        public void extraDataBind(Object data) {
            if (data == null) return;
            try {
                ShareFolder folder = (ShareFolder) data;
                mCheckIcon.setVisibility(View.VISIBLE);
                if (folder != null) {
                    // Full opacity marks an ordinary folder and 0.3 marks a covered one; the value
                    // is applied whether or not the row is picked.
                    mCheckIcon.setAlpha((folder.isCheckButNoEnable) ? (float) 0.3 : (float) 1.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    /**
     * Holder for the grid folder layout that rows in folderGroupId use; it dims the check icon in
     * the same way as GridListHolder.
     */
    public static class GridFolderHolder extends QBU_GraphViewHolder {

        public TextView mTitle = null;

        public GridFolderHolder(View view) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.qbu_base_item_tittle);
        }

        public void extraDataBind(Object data) {
            if (data == null) return;
            try {
                ShareFolder folder = (ShareFolder) data;
                mCheckIcon.setVisibility(View.VISIBLE);
                if (folder != null) {
                    mCheckIcon.setAlpha((folder.isCheckButNoEnable) ? (float) 0.3 : (float) 1.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Dialog mProgressDialog;

    /**
     * Creates at most one dialog at a time on the UI thread; while mProgressDialog is set,
     * repeated calls do nothing.
     */
    protected void showProgressDlg() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (mProgressDialog == null) {
                        mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                        // Every dismissal, from dismissProgressDlg or otherwise, calls the
                        // subclass's cancel.
                        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialogInterface) {
                                cancel();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the UI thread and dismisses the dialog only if it is showing.
     */
    protected void dismissProgressDlg() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                    // Cleared in every case so the next showProgressDlg builds a new dialog.
                    mProgressDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the save result: what equal to 1 finishes with RESULT_OK, and any other value shows
     * an unknown-error alert that finishes the page when tapped. It uses the looper of the thread
     * that builds the fragment.
     */
    protected Handler mclosePageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages handled on a thread other than the main one are ignored.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    dismissProgressDlg();
                    switch (msg.what) {

                        case 1:
                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                            break;
                        default:
                            String content = getResources().getString(R.string.str_unknown_error);
                            QBU_DialogManagerV2.showAlertDialog3(mActivity, getResources().getString(R.string.error), content, -1, false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivity.finish();
                                }
                            }, null, null, true, false);

                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The second dismissal is harmless, because the first already set mProgressDialog
                // to null.
                dismissProgressDlg();
            }
        }
    };


    /**
     * Redraws the grid from shareFolderList and publishes the list to QBU_ShareFolderData. Picks
     * whose paths are no longer listed are dropped, and the progress dialog is closed after every
     * message.
     */
    protected Handler mUpdateListHandler = new Handler() {
        public void handleMessage(Message msg) {

            try {

                mGridListView.clearAllChild();
                // Copies the entries into the shared static list, which later readers get through
                // getSystemShareFolderList.
                QBU_ShareFolderData.setSystemShareFolderList(shareFolderList);
                if (shareFolderList != null && shareFolderList.size() > 0) {

                    // The old picks are copied out and the map is emptied, so only paths found in
                    // the new list are restored.
                    ConcurrentHashMap<String, ShareFolder> tempSelectFileMap = new ConcurrentHashMap<String, ShareFolder>();
                    tempSelectFileMap.putAll(mSelectFileMap);
                    mSelectFileMap.clear();

                    mGridListView.setActionMode(true);

                    for (ShareFolder folderProxy : shareFolderList) {
                        boolean isTempSelect = false;
                        ShareFolder folderTemp = folderProxy;
                        if (tempSelectFileMap != null && tempSelectFileMap.size() > 0) {
                            for (String k : tempSelectFileMap.keySet()) {
                                folderTemp = tempSelectFileMap.get(k);
                                if (folderTemp != null) {
                                    if (folderTemp.path.equals(folderProxy.path)) {
                                        isTempSelect = true;
                                        // The restored entry takes its flag from the previous
                                        // selection, not from the listed folder.
                                        mSelectFileMap.put(folderProxy.path, new ShareFolder(folderProxy.name, folderProxy.path, folderTemp.isCheckButNoEnable));
                                        break;
                                    }
                                }
                            }
                        }
                        DebugLog.log(" folder.name: " + folderProxy.name);
                        // Every row uses folderItemConfig with the listed folder as data, so after
                        // a reload the dimmed icon reflects the listed folder's flag, not the
                        // restored entry's.
                        mGridListView.addItem(folderProxy.name, isTempSelect, folderProxy, folderItemConfig, folderGroupId);
                    }
                    mGridListView.notifyDataSetChanged(false);


                    mGridListView.setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(View.GONE);

                } else {
                    // An empty or null list clears all picks, hides the grid and shows the
                    // empty-state notice.
                    mSelectFileMap.clear();
                    mGridListView.setVisibility(View.GONE);
                    mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(View.VISIBLE);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if the redraw threw, so the progress dialog never stays up after a load
            // message.
            dismissProgressDlg();
        }
    };

    /**
     * Reads the span count from an integer resource; resource qualifiers can supply a different
     * value per configuration.
     */
    private int getFolderViewColumns(boolean isLandscape) {
        return getResources().getInteger(R.integer.qbu_folder_view_grid_span_count);
    }

    // ===========[swipe refresh callback]=============================

    @Override
    public void onRefresh() {
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }


    /**
     * Finishes the hosting activity and always reports the event as handled.
     */
    @Override
    public boolean processBackPressed() {

        try {
            mActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }





    /**
     * Reloads folders after the create page returns success; earlier picks survive because the
     * update handler restores them by path.
     */
    @Override
    public void onActivityResult(int requestCode, int returnCode, Intent data) {

        if (requestCode == REQUEST_CREATE_SHARE_FOLDER) {
            if (returnCode == RESULT_CREATE_SHARE_FOLDER_OK) {
                refreshList();
            }
        }
        super.onActivityResult(requestCode, returnCode, data);
    }
}
