/*
 * Lists the incomplete sync upload and download items held in the transfer manager's status
 * database and keeps that list current while the fragment is shown. A reusable
 * GetTransferStatusThread runs the database query off the UI thread and passes the result through
 * mTransferStatusGetListener to the UI thread, where updateUIByItemList rebuilds the rows and
 * updateLayout switches between the list and the empty state. A transfer status listener,
 * registered in onStart, reports per-type incomplete counts; their sum goes through
 * mUpdateTotalHandler, which requeries only when the sum changes, while per-item status and
 * progress callbacks patch single rows in place. The executing flag splits the fragment into two
 * variants that differ in their fragment ID, empty-state text, query arguments and which bulk menu
 * actions appear. The options menu and a per-row popup start, stop, retry, remove or describe
 * tasks through the transfer service.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.google.common.collect.ComparisonChain;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.viewholder.ViewHolderBackgroundFile;
import com.zendavel.qsyncpro.common.viewholder.ViewHolderBackgroundFolder;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.BaseFileListFragment;
import com.zendavel.qsyncpro.nasfilelist.FileUpdateCenterFragment;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.ActionTodo;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.basetype.QBU_FolderItemInfo;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Works on the inherited list view (mFileListView), list snapshot (mFileList), activity, server
 * and session fields.
 */
public final class TransferStatusFragment extends BaseFileListFragment {
    private static final boolean SHOW_TRANSFERRING_STATUS_ITEM_ONLY = false;

    /**
     * Callback contract for a finished status query: the result object and an int array of counts
     * filled by the same query.
     */
    interface ITransferStatusGet {
        void onCompleted(Object object, int[] AffectedCount);
    }

    private View mRootView;
    /**
     * Selects which variant this instance is. It is read by getFragmentUniqueID, init, the menus,
     * row creation and every database query, so setExecuting must run before those are first used.
     */
    private boolean executing;
    private TransferManager mTransferManager;
    /**
     * Makes the private init() run only once, even though onStart runs on every return to the
     * foreground.
     */
    private boolean mInit = false;

    /**
     * The query worker, kept so later requests can wake it instead of starting a new thread; it is
     * replaced only once it has died.
     */
    private GetTransferStatusThread mGetTransferStatusThread = null;

    /**
     * Static, so every instance of this fragment shares one lock and their thread
     * create/start/notify steps cannot interleave.
     */
    private static final Object mQueryListObjLocker = new Object();
    /**
     * Holds the latest incomplete count for each transfer type. A new report for a type overwrites
     * that type's entry, so the sum is always the sum of the newest values.
     */
    private HashMap<TypeCode, Integer> mInCompleteMap = new HashMap<>();
    private QBU_BaseFragment.ViewPagerInterface viewPagerInterface = null;
    /**
     * The total last shown by updateLayout. onPrepareOptionsMenu reads it, so the bulk actions
     * appear only while it is above zero.
     */
    private long mTotalIncompleteCount = 0L;
    /**
     * The last summed total handled by mUpdateTotalHandler. It starts at 0, so the first message
     * of 0 from startUpdateProgress does not trigger a query.
     */
    private int mIncompleteTotal;
    /**
     * A no-argument Handler, created here during fragment construction, so messages are handled on
     * that thread's looper. msg.what carries the summed total. For example, reports of 3, 3 and
     * then 5 requery twice: once for the change from 0 to 3 and once for the change from 3 to 5.
     */
    private Handler mUpdateTotalHandler = new Handler() {
        public void handleMessage(Message msg) {
            int iMsg = msg.what;
            if (mIncompleteTotal != iMsg) {
                startQueryTransferStatusList();
                mIncompleteTotal = iMsg;
            }
        }
    };

    @Override
    protected String getFragmentUniqueID() {
        // Returns one of two IDs according to executing, so the two variants never share an ID.
        // The value changes if setExecuting is called afterwards.
        return executing ? "TransferStatusFragment1" : "TransferStatusFragment2";
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_background_task);
    }

    /**
     * Call this before onStart. init() reads the flag only once, to pick the empty-state text,
     * while the menus and queries read it every time.
     */
    public void setExecuting(boolean isExecuting) {
        this.executing = isExecuting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mServer is taken from the activity only when the activity implements IServer. Otherwise
        // it keeps its inherited value, which is then passed to the queries as-is.
        mActivity = getActivity();
        if (mActivity instanceof IServer) {
            mServer = ((IServer)mActivity).getServer();
        }
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        mTransferManager = TransferManager.getInstance();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view setup runs once, but startUpdateProgress runs on every start. It re-registers
        // the status listener and posts a total of 0 to the handler.
        if (!mInit)
            init();
        startUpdateProgress();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.log("onConfigurationChanged() called");
        // Rebuilds the rows with a fresh query so they match the new configuration.
        startQueryTransferStatusList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requeries every time the fragment resumes. The session is acquired on a separate thread,
        // so acquireSession never runs on the UI thread; the inherited session field is assigned
        // from that thread.
        startQueryTransferStatusList();
        new Thread(new Runnable() {
            @Override
            public void run() {
                session = SessionManager.getSingletonObject().acquireSession(mServer, new QBW_CommandResultController());
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Unregisters the status listener first, so no more row updates are posted. interrupt()
        // then sets the worker's break flag so its loop ends, and the UI callback is cleared
        // before the list view and snapshot are released.
        stopUpdateProgress();
        if (mGetTransferStatusThread != null) {
            mGetTransferStatusThread.interrupt();
        }
        if (mTransferManager != null) {
            mTransferManager.setTransferCenterUICallback(null);
        }
        deinitFolderView();
        if (mFileList != null) {
            mFileList.clear();
        }
        super.onDestroy();
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_background_task;
    }

    /**
     * Registers view type 0 with the folder holder and type 1 with the file holder; both use the
     * same item layout. Clearing the click, long-click and selection listeners leaves the info
     * icon as the only thing in a row that reacts to taps.
     */
    private void init() {
        mInit = true;
        initFolderView(mRootView);
        mFileListView.registerCustomViewType(0, 1, R.layout.qbu_custom_background_task_item, ViewHolderBackgroundFolder.class);
        mFileListView.registerCustomViewType(1, 1, R.layout.qbu_custom_background_task_item, ViewHolderBackgroundFile.class);
        mFileListView.setOnClickListener(null);
        mFileListView.setOnLongClickListener(null);
        mFileListView.setOnItemSelectListener(null);
        mFileListView.setOnItemInfoClickListener(mOnItemInfoClickListener);
        mFileListView.setDisPlayMode(1);
        // The empty-state text is picked here, once, from executing.
        TextView noTasksContentTv = (mRootView.findViewById(R.id.textview_no_tasks_content));
        if (noTasksContentTv != null) {
            noTasksContentTv.setText(executing ? R.string.no_tasks_content1 : R.string.no_tasks_content2);
        }
    }

    @Override
    protected void onListNotifyChanged(boolean isRefresh) {

    }

    @Override
    protected void onListNotifyDataSetChanged() {

    }

    @UiThread
    protected void updateUIByItemList(@Nullable List<FileItem> results, int total) {
        try {
            mFileListView.dropItemList();
            if (results != null) {
                Collections.sort(results, mFileItemComparator);
                for (FileItem item : results) {
                    // This key is how later progress, status and removal callbacks find the row,
                    // so it must be computed the same way there.
                    int hashCode = SystemConfig.getNasFileHashCode(item);

                    // folders are listed only with transfer status 122 or 123
                    if (item.isFolderType()) {
                        int transferStatus = item.getTransferStatus();
                        if (transferStatus != FileListDefineValue.DONE_FAILED_RESTORE_BUT_FILE_NOT_EXIST_ON_NAS && transferStatus != FileListDefineValue.DONE_FAILED_DELETE_DUE_TO_FILE_NOT_EXIST_ON_NAS) {
                            continue;
                        }
                    }
                    if (mServer != null)
                        item.setServerName(mServer.getName());
                    // Every row, folders included, is added with view type 1 and the item
                    // attached. The fourth argument is !executing, so it differs between the two
                    // variants.
                    mFileListView.addItem(1,
                        item.getName(), false, !executing, item, false,
                        hashCode);
                }
            }
            // Only the non-executing variant shows a blinking tab icon when there are results and
            // hides it when there are none.
            if (!executing) {
                if (results != null && results.size() != 0) {
                    showViewPagerTabIcon(true, R.drawable.vector_lens_black_8dp);
                } else {
                    hideViewPagerTabIcon();
                }
            }
            mFileListView.notifyDataSetChanged();
            if (results != null) {
                // Keeps the snapshot that removeAllListItemFromTransferStatusDB walks. It is a new
                // list, so later drops of rows from the view do not change it.
                mFileList = new ArrayList<>(results);
            } else {
                mFileList = new ArrayList<>();
            }
            updateLayout(results != null ? total : 0);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    protected boolean deleteUIByItemList(final FileItem fileItem) {
        try {
            int keyInList = SystemConfig.getNasFileHashCode(fileItem);
            int index = mFileListView.getItemPositionByKey(keyInList);
            if (index != -1) {
                mFileListView.dropItem(index);
                mFileListView.notifyDataSetChanged();
                return true;
            }
        } catch (final Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    @Override
    public void setViewPagerInterface(QBU_BaseFragment.ViewPagerInterface viewPagerInterface) {
        this.viewPagerInterface = viewPagerInterface;
    }

    @UiThread
    private void showViewPagerTabIcon(boolean blink, int iconRes) {
        if (viewPagerInterface != null) {
            viewPagerInterface.showViewPagerTabIcon(blink, iconRes);
        }
    }

    @UiThread
    private void hideViewPagerTabIcon() {
        if (viewPagerInterface != null) {
            viewPagerInterface.hideViewPagerTabIcon();
        }
    }

    @UiThread
    private void updateLayout(long total) {
        ViewGroup transferStateLayout = mRootView.findViewById(R.id.transfer_state_layout);
        ViewGroup emptyStateLayout = mRootView.findViewById(R.id.empty_state_layout);
        ViewGroup qbuBottomFileDetailLayout = mRootView.findViewById(R.id.qbu_bottom_file_detail_layout);
        TextView numberOfItem = mRootView.findViewById(R.id.incomplete_items);
        mTotalIncompleteCount = total;
        if (mTotalIncompleteCount > 0) {
            mFileListView.setVisibility(View.VISIBLE);
            if (transferStateLayout != null) {
                transferStateLayout.setVisibility(View.VISIBLE);
            }
            if (emptyStateLayout != null) {
                emptyStateLayout.setVisibility(View.GONE);
            }
            if (qbuBottomFileDetailLayout != null) {
                qbuBottomFileDetailLayout.setVisibility(View.VISIBLE);
            }
            if (numberOfItem != null) {
                numberOfItem.setText(String.valueOf(mTotalIncompleteCount));
            }
        } else {
            // The list is hidden for any total of zero or below.
            DebugLog.log("mTotalIncompleteCount@TransferStatusFragment:" + mTotalIncompleteCount);
            mFileListView.setVisibility(View.GONE);
            if (mTotalIncompleteCount > 0) {
                if (transferStateLayout != null) {
                    transferStateLayout.setVisibility(View.GONE);
                }
                if (emptyStateLayout != null) {
                    emptyStateLayout.setVisibility(View.GONE);
                }
                if (qbuBottomFileDetailLayout != null) {
                    qbuBottomFileDetailLayout.setVisibility(View.VISIBLE);
                }
                if (numberOfItem != null) {
                    numberOfItem.setText(String.valueOf(mTotalIncompleteCount));
                }
            } else {
                if (transferStateLayout != null) {
                    transferStateLayout.setVisibility(View.GONE);
                }
                if (emptyStateLayout != null) {
                    emptyStateLayout.setVisibility(View.VISIBLE);
                }
                if (qbuBottomFileDetailLayout != null) {
                    qbuBottomFileDetailLayout.setVisibility(View.GONE);
                }
            }
        }
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (executing) {
            super.onCreateOptionsMenu(menu, inflater);
        }
        inflater.inflate(R.menu.activity_download_center_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_remove_completed).setVisible(false);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            switch (mi.getItemId()) {
                case R.id.action_overwrite_all_skipped:
                    mi.setVisible(false);
                    break;
                case R.id.action_start_all_incomplete:
                    mi.setVisible(!executing && (mTotalIncompleteCount > 0));
                    break;
                case R.id.action_stop_all:
                    mi.setVisible(!executing && (mTotalIncompleteCount > 0));
                    break;
                case R.id.action_remove_all:
                    mi.setVisible(!executing && (mTotalIncompleteCount > 0));
                    break;
                case R.id.action_remove_completed:
                    mi.setVisible(false);
                    break;
                case R.id.action_sync:
                    mi.setVisible(SystemConfig.SYSTEM_DEBUG_MODE);
                    break;
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The manual change check and the folder sync run in that order on one new thread, in both
        // variants. The handler then still falls through, to super in the executing variant or to
        // the default branch.
        if (item.getItemId() == R.id.action_sync) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SyncFileManager.getInstance(mActivity).checkFileChangeByManual();
                    FolderSyncPairManager.getInstance(mActivity).startFolderSync(null);
                }
            }).start();
        }
        // The executing variant passes every item to super, so the bulk actions below only apply
        // to the other variant.
        if (executing) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.action_start_all_incomplete:
                showStartAllConfirmDB();
                return true;
            case R.id.action_stop_all:
                showStopAllConfirmDB();
                return true;
            case R.id.action_remove_all:
                showRemoveAllConfirmDB(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Under the shared lock, a new worker is created when none exists or the old one has died, and
     * its listener and server are refreshed on every call. A new worker is started. A live one is
     * woken with notifyThread, which makes its loop run the query once more, or once more after
     * the current pass if a query is already running.
     */
    private void startQueryTransferStatusList() {
        synchronized (mQueryListObjLocker) {
            boolean needStart = false;
            if (mGetTransferStatusThread == null || !mGetTransferStatusThread.isAlive()) {
                mGetTransferStatusThread = new GetTransferStatusThread();
                needStart = true;
            }
            mGetTransferStatusThread.setParam(mTransferStatusGetListener, mServer);
            if (needStart)
                mGetTransferStatusThread.start();
            else
                mGetTransferStatusThread.notifyThread();
        }
    }

    /**
     * Registers the listener (true) and then posts a total of 0. The handler requeries only when
     * its stored total is not 0. For example, after a stop at 4, a restart posts 0, which differs
     * from 4, so a query runs and the stored total becomes 0.
     */
    private void startUpdateProgress() {
        if (mTransferManager != null) {
            mTransferManager.setOnTransferStatusListener(mTransferStatusListener, true);
        }
        mUpdateTotalHandler.sendEmptyMessage(0);
    }

    /**
     * Unregisters with false. In this file only onDestroy calls it, so the listener stays
     * registered from onStop until the fragment is destroyed.
     */
    private void stopUpdateProgress() {
        if (mTransferManager != null) {
            mTransferManager.setOnTransferStatusListener(mTransferStatusListener, false);
        }
    }

    /**
     * Acts on a popup choice for one row and ignores a null item. Retry turns the item's action
     * type into a TypeCode by ordinal, so a value outside the enum throws, and the exception is
     * printed. Delete removes the database row by item ID and then requeries, so the row
     * disappears from the list.
     */
    private void OnPopupMenuItemClick(int itemId, final FileItem fileItem, CharSequence statusStr) {
        if (fileItem == null) {
            return;
        }
        switch (itemId) {
            case R.id.action_info:
                try {
                    showTransferItemInfo(fileItem, statusStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_retry:
                try {
                    TransferManager.getInstance().getTransferService().startItem(TypeCode.values()[fileItem.getActionType()], fileItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_delete:
                try {
                    TransferManager.getInstance().removeDBTransferStatusList(fileItem.getItemId());
                    startQueryTransferStatusList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds an info dialog for one item. The status group is shown whenever statusStr is
     * non-null, including an empty string. The path rows use FilenameUtils.getFullPath, which
     * keeps the directory and drops the name, so "/a/b/c.txt" shows as "/a/b/". Calling
     * setSelected turns on marquee scrolling for long text.
     */
    private void showTransferItemInfo(FileItem fileItem, CharSequence statusStr) {
        View view = View.inflate(mActivity, R.layout.hd_file_update_item_info, null);
        if (statusStr != null) {
            view.findViewById(R.id.info_status_group).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.info_status)).setText(statusStr);
        }
        ((TextView) view.findViewById(R.id.info_time)).setText(QCL_HelperUtil.transferTimeFormat(fileItem.getCompleteTime()));
        TextView remotePathTv = view.findViewById(R.id.info_remote_path);
        remotePathTv.setText(FilenameUtils.getFullPath(fileItem.getTargetPath()));
        remotePathTv.setSelected(true); //marquee
        TextView filePathTv = view.findViewById(R.id.info_file_path);
        filePathTv.setText(FilenameUtils.getFullPath(fileItem.getDownloadDestPath()));
        filePathTv.setSelected(true); //marquee
        TextView fileNameTv = view.findViewById(R.id.info_file_name);
        fileNameTv.setText(fileItem.getName());
        fileNameTv.setSelected(true); //marquee

        // Element 0 is the display action ordinal and element 1 the log type; both go to
        // FileUpdateCenterFragment's helpers.
        int[] logActionAndType = getActionIdByActionTodo(fileItem);
        ((TextView) view.findViewById(R.id.info_actions)).setText(FileUpdateCenterFragment.getLogAction(mActivity, logActionAndType[0]));
        TextView updateFromTV = view.findViewById(R.id.update_from);
        // Compares the item's did with the OFFLINE_BROWSE ordinal as a string. getDid() must be
        // non-null here, or equals throws.
        boolean isOffLineBrowseSeletedBox = fileItem.getDid().equals(String.valueOf(OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal()));
        updateFromTV.setText(FileUpdateCenterFragment.getUpdateAtStr(mActivity, logActionAndType[1], isOffLineBrowseSeletedBox, false));

        QBU_DialogManagerV2.showMessageDialog(mActivity, mActivity.getString(R.string.info_item), "", view, true, R.string.str_close, null);
    }

    /**
     * Maps the item's action-to-do name to {action ordinal, log type}. The log type is 1, or 2 for
     * the *_AT_LOCAL cases, and the folder/file variant follows isFolderType. For example,
     * RENAME_AT_LOCAL on a folder gives {FOLDER_RENAMED.ordinal(), 2}. A null name counts as NONE
     * and gives {0, 1}. valueOf throws IllegalArgumentException for a name that is not in
     * ActionTodo.
     */
    private int[] getActionIdByActionTodo(FileItem fileItem) {
        ActionTodo actionTodo = fileItem.getActionTodo() == null ? ActionTodo.NONE : ActionTodo.valueOf(fileItem.getActionTodo());
        int logType = 1;
        int action = 0;
        switch (actionTodo) {
            case DELETE:
                action = (fileItem.isFolderType() ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_DELETED : FileUpdateCenterFragment.LogDisplayAction.FILE_DELETED).ordinal();
                break;
            case DELETE_AT_LOCAL:
                logType = 2;
                action = (fileItem.isFolderType() ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_DELETED : FileUpdateCenterFragment.LogDisplayAction.FILE_DELETED).ordinal();
                break;
            case RENAME:
                action = (fileItem.isFolderType() ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_RENAMED : FileUpdateCenterFragment.LogDisplayAction.FILE_RENAMED).ordinal();
                break;
            case RENAME_AT_LOCAL:
                logType = 2;
                action = (fileItem.isFolderType() ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_RENAMED : FileUpdateCenterFragment.LogDisplayAction.FILE_RENAMED).ordinal();
                break;
            case MOVE:
                action = (fileItem.isFolderType() ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_MOVED : FileUpdateCenterFragment.LogDisplayAction.FILE_MOVED).ordinal();
                break;
            case MOVE_AT_LOCAL:
                logType = 2;
                action = (fileItem.isFolderType() ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_MOVED : FileUpdateCenterFragment.LogDisplayAction.FILE_MOVED).ordinal();
                break;
            case MKDIR_AT_LOCAL:
                logType = 2;
                action = (fileItem.isFolderType() ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_ADDED : FileUpdateCenterFragment.LogDisplayAction.FILE_ADDED).ordinal();
                break;
            case MKDIR:
                action = (fileItem.isFolderType() ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_ADDED : FileUpdateCenterFragment.LogDisplayAction.FILE_ADDED).ordinal();
                break;
            case NONE:
                //use default value
                break;
        }
        return new int[]{action, logType};
    }

    /**
     * Asks for the storage permission (request code 200) on every call. If the permission was
     * already held, onPermissionsGranted does nothing and this method goes on to the dialog. If it
     * was not held, the method returns at once, and a later grant calls it again, now with the
     * permission, and prepares the file observer thread. A denial only shows a toast.
     */
    protected void showStartAllConfirmDB() {
        final boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
        DynamicPermissionManager.getInstance().checkPermission(mActivity, 200,
            new QBU_DynamicPermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    if (!hasStoragePermission) {
                        showStartAllConfirmDB();
                        SyncFileManager.getInstance(mActivity).prepareFileObserverThread("showStartAllConfirmDB");
                    }
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> resultDeninedCodeList) {
                    Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                }
            });
        if (!hasStoragePermission) {
            return;
        }

        // A warning is shown only when a network is available, it is not Wi-Fi, and the
        // "wifi_only" preference is true (false when unset). Confirming it uses the force-3G start
        // calls; otherwise a plain confirmation uses the normal ones.
        final boolean showAlert = QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != QCL_NetworkCheck.CONNECTIVE_TYPE_WIFI
            && mActivity.getSharedPreferences("qsync_preferences", 0).getBoolean("wifi_only", false);
        if (showAlert) {
            AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
            build.setTitle(R.string.appName);
            build.setMessage(R.string.str_dialog_message_use_3G);
            build.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Both branches start uploads first and then downloads. A failure is only
                        // logged, so if the upload call throws, the download call never runs.
                        mTransferManager.getTransferService().startAllIncompletedTasksForce3G(TypeCode.TYPE_SYNC_UPLOAD);
                        mTransferManager.getTransferService().startAllIncompletedTasksForce3G(TypeCode.TYPE_SYNC_DOWNLOAD);
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }
            });
            build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            build.show();
        } else {
            AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
            build.setTitle(R.string.str_start_all_incomplete);
            build.setMessage(R.string.str_are_you_sure_you_want_to_start_all_incomplete_tasks);
            build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        mTransferManager.getTransferService().startAllIncompletedTasks(TypeCode.TYPE_SYNC_UPLOAD);
                        mTransferManager.getTransferService().startAllIncompletedTasks(TypeCode.TYPE_SYNC_DOWNLOAD);
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }
            });
            build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            build.show();
        }
    }

    /**
     * Uses the same permission gate as showStartAllConfirmDB. Confirming stops uploads and then
     * downloads, passing null as the second argument; a failure is only logged.
     */
    protected void showStopAllConfirmDB() {
        final boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
        DynamicPermissionManager.getInstance().checkPermission(mActivity, 200,
            new QBU_DynamicPermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    if (!hasStoragePermission) {
                        showStopAllConfirmDB();
                        SyncFileManager.getInstance(mActivity).prepareFileObserverThread("showStopAllConfirmDB");
                    }
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> resultDeninedCodeList) {
                    Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                }
            });
        if (!hasStoragePermission) {
            return;
        }
        AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
        build.setTitle(R.string.str_stop_all);
        build.setMessage(R.string.str_are_you_sure_you_want_to_stop_all_incomplete_tasks);
        build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    mTransferManager.getTransferService().stopAllTasks(TypeCode.TYPE_SYNC_UPLOAD, null);
                    mTransferManager.getTransferService().stopAllTasks(TypeCode.TYPE_SYNC_DOWNLOAD, null);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        build.show();
    }

    /**
     * Chains the removals: the upload removal's onComplete starts the download removal. The
     * progress dialog opens in the upload onPrepare and closes only after the download onComplete.
     * The list is requeried only if anything was removed; for example, 2 uploads plus 0 downloads
     * gives 2, so the list is requeried. The menu passes removeItemFromDB as false.
     */
    protected void showRemoveAllConfirmDB(final boolean removeItemFromDB) {
        try {
            QBU_DialogMgr dialogMgr = QBU_DialogMgr.getInstance();
            dialogMgr.createDialog(getContext(), QBU_DialogDef.MessageDialog)
                .setTitle(getString(R.string.str_remove_all))
                .setMessage(getString(R.string.str_are_you_sure_you_want_to_remove_all_tasks))
                .setCancelable(true)
                .setPositiveBtnStringResId(R.string.str_ok)
                .setPositiveBtnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A one-element array, so the nested anonymous callbacks can add to a
                        // count captured as final.
                        final int[] totalAffectedCount = {0};
                        TransferService ts = mTransferManager.getTransferService();
                        ts.removeIncompleteTasks(TypeCode.TYPE_SYNC_UPLOAD, removeItemFromDB, new TransferManager.ITransferCenterUICallback() {
                            @Override
                            public void onPrepare(TypeCode transferType) {
                                showProgressDialog(true, false, false, null);
                            }

                            @Override
                            public void onComplete(TypeCode transferType, int affectedCount) {
                                totalAffectedCount[0] += affectedCount;
                                ts.removeIncompleteTasks(TypeCode.TYPE_SYNC_DOWNLOAD, removeItemFromDB, new TransferManager.ITransferCenterUICallback() {
                                    @Override
                                    public void onPrepare(TypeCode transferType) {
                                    }

                                    @Override
                                    public void onComplete(TypeCode transferType, int affectedCount) {
                                        totalAffectedCount[0] += affectedCount;
                                        if (totalAffectedCount[0] > 0) {
                                            startQueryTransferStatusList();
                                        }
                                        showProgressDialog(false, false, false, null);
                                    }
                                });
                            }
                        });
                    }
                }).setShowPositiveBtn(true)
                .setNegativeBtnStringResId(android.R.string.cancel)
                .setShowNegativeBtn(true)
                .show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Collects the IDs of list-type-0 items in the current snapshot: only done items when
     * removeCompleted is true, all of them otherwise. It issues one bulk removal and a requery
     * only when at least one ID was found. Synchronized on the fragment instance.
     */
    private synchronized void removeAllListItemFromTransferStatusDB(final boolean removeCompleted) {
        if (mFileList != null) {
            ArrayList<Integer> itemIDList = new ArrayList<>();
            for (FileItem fileItem : mFileList) {
                if (fileItem.getListType() == 0) {
                    if (removeCompleted && FileListDefineValue.isDone(fileItem.getTransferStatus()))
                        itemIDList.add(fileItem.getItemId());
                    else if (!removeCompleted)
                        itemIDList.add(fileItem.getItemId());
                }
            }
            if (itemIDList.size() > 0) {
                TransferManager.getInstance().removeDBTransferStatusList(itemIDList);
                startQueryTransferStatusList();
            }
        }
    }

    /**
     * Called on the worker thread. It hops to the UI thread and drops the result if the activity
     * is gone or destroyed by then. AffectedCount[0] is what the UI shows as the total incomplete
     * count.
     */
    private TransferStatusCenterActivity.ITransferStatusGet mTransferStatusGetListener = new TransferStatusCenterActivity.ITransferStatusGet() {
        public void onCompleted(final Object object, final int[] AffectedCount) {
            if (mActivity == null)
                return;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity == null || mActivity.isDestroyed())
                        return;
                    ArrayList<FileItem> list = (ArrayList<FileItem>) object;
                    updateUIByItemList(list, AffectedCount[0]);
                }
            });
        }
    };

    /**
     * A long-lived worker that repeats: query, refresh the transferring status, deliver the
     * result, then wait until notified. It keeps its own copy of the server, set through setParam,
     * but reads the fragment's executing flag live on every pass.
     */
    private class GetTransferStatusThread extends Thread {
        TransferStatusCenterActivity.ITransferStatusGet mListener = null;
        QCL_Server mServer = null;
        SyncUtils.BreakFlag mCancel = new SyncUtils.BreakFlag();
        boolean started = false;
        private Object threadLocker = new Object();
        private boolean mIsProcessUnlock = true;

        public void setParam(TransferStatusCenterActivity.ITransferStatusGet listener, QCL_Server server) {
            mListener = listener;
            mServer = server;
        }

        public void run() {
            super.run();
            // mIsProcessUnlock starts true, so right after start the first result is delivered and
            // the loop runs a second query before it first waits. A notifyThread that arrives
            // while a query is running sets the flag, so the next pass skips the wait. Several
            // such notifies during one query merge into a single extra pass.
            while (!mCancel.isBreakFlag()) {
                int[] AffectedCount = new int[2];
                // The break flag is passed into the query as well, and a cancel seen right after
                // it ends the thread without delivering anything. The arguments true and 500 are
                // fixed.
                ArrayList<FileItem> items = TransferManager.getInstance().getDBTransferInCompleteStatusList(executing, true, 500, mServer, TypeCode.TYPE_SYNC, AffectedCount, mCancel);
                if (mCancel.isBreakFlag())
                    return;
                TransferManager.getInstance().updateTransferringStatusNow(TypeCode.TYPE_SYNC_DOWNLOAD);
                TransferManager.getInstance().updateTransferringStatusNow(TypeCode.TYPE_SYNC_UPLOAD);
                mListener.onCompleted(items, AffectedCount);
                // Waits only if no wake-up arrived since the last pass, then clears the flag. Any
                // exception from wait, including an InterruptedException raised by interrupt(), is
                // swallowed, and the loop condition then decides whether to run again.
                synchronized (threadLocker) {
                    try {
                        if (!mIsProcessUnlock)
                            threadLocker.wait();
                        mIsProcessUnlock = false;
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Sets the flag before notifyAll, so a wake-up sent while the worker is busy querying is
         * kept rather than lost.
         */
        public synchronized void notifyThread() {
            synchronized (threadLocker) {
                try {
                    mIsProcessUnlock = true;
                    threadLocker.notifyAll();
                } catch (Exception e) {
                    mIsProcessUnlock = true;
                }
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            mCancel.setBreakFlag(true);
        }

        @Override
        public synchronized void start() {
            if (started) {
                notifyThread();
            } else {
                super.start();
                started = true;
                mCancel.setBreakFlag(false);
            }
        }
    }

    /**
     * Receives progress events from the transfer manager while registered by startUpdateProgress.
     */
    private OnTransferStatusListener mTransferStatusListener = new OnTransferStatusListener() {
        @Override
        public void onTransferStatus(TypeCode typeCode, int successful, int incomplete, int skipped, int inCompleteCount, float rate) {
            try {
                mInCompleteMap.put(typeCode, inCompleteCount);
                int totalIncomplete = 0;
                for (Integer i : mInCompleteMap.values()) {
                    totalIncomplete += i;
                }
                mUpdateTotalHandler.sendEmptyMessage(totalIncomplete);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemStatusChanged(TypeCode typeCode, final FileItem fileItem, final int transferStatus) {
            try {
                runOnUiThread(new BaseFileListFragment.IRunOnUiThreadCallback() {
                    @Override
                    public void run() {
                        if (!FileListDefineValue.isFailAutoRetry(transferStatus) && !FileListDefineValue.isFailManualRetry(transferStatus)) {
                            if (FileListDefineValue.isDone(transferStatus)) {
                                if (deleteUIByItemList(fileItem)) {
                                    long incompleteItemNumber = TransferManager.getInstance().getDBTransferInCompleteStatusCount(executing, mServer, TypeCode.TYPE_SYNC, null);
                                    updateLayout(incompleteItemNumber);
                                }
                            }
                        } else {
                            long incompleteItemNumber = TransferManager.getInstance().getDBTransferInCompleteStatusCount(executing, mServer, TypeCode.TYPE_SYNC, null);
                            updateLayout(incompleteItemNumber);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemStart(TypeCode typeCode, FileItem fileItem) {
        }

        @Override
        public void onItemInserted(final TypeCode typeCode) {
            try {
                if (typeCode == TypeCode.TYPE_SYNC_UPLOAD || typeCode == TypeCode.TYPE_SYNC_DOWNLOAD) {
                    startQueryTransferStatusList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onItemProgressChanged(TypeCode typeCode, final FileItem fileItem, String filePath, final int progress, float speed, final long transferred, final long total) {
            try {
                final int keyInList = SystemConfig.getNasFileHashCode(fileItem);
                if (mFileListView == null)
                    return false;
                // The row lookup, the in-place update of the FileItem held by the list, the
                // re-sort and the redraw all run on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null || mActivity.isDestroyed())
                            return;
                        final int index = mFileListView.getItemPositionByKey(keyInList);
                        if (index == -1)
                            return;
                        final FileItem itemFile = (FileItem) mFileListView.getItemByPosition(index);
                        if (itemFile == null)
                            return;
                        // Writes the new values into the FileItem that the row holds, not into the
                        // incoming object. Only the status is copied from the incoming item.
                        itemFile.setProgress(progress);
                        itemFile.setTransferredSize(transferred);
                        itemFile.setTransferTotalSize(total);
                        itemFile.setTransferRate(speed);
                        itemFile.setTransferStatus(fileItem.getTransferStatus());
                        // The order depends on whether progress is negative, so a progress update
                        // can move the row. For example, progress going from -1 to 0 moves the
                        // item ahead of the negative ones. If the position stayed the same only
                        // that row is redrawn; otherwise the whole list is refreshed.
                        mFileListView.sortFileList(mFolderViewComparator);
                        int newIndex = mFileListView.getItemPositionByKey(keyInList);
                        if (index == newIndex)
                            mFileListView.notifyItemChanged(index);
                        else
                            mFileListView.notifyDataSetChanged();

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    };

    /**
     * Orders by list type ascending, then puts items with progress >= 0 ahead of negative ones
     * (the operands are swapped), then orders by insert time ascending. For example, with equal
     * list types, progress 10 against -1 compares 0 with 1, which is negative, so the item at 10
     * comes first.
     */
    private Comparator<FileItem> mFileItemComparator = new Comparator<FileItem>() {
        public int compare(FileItem o1, FileItem o2) {
            return ComparisonChain.start()
                .compare(o1.getListType(), o2.getListType())
                .compare(o2.getProgress() >= 0 ? 1 : 0, o1.getProgress() >= 0 ? 1 : 0)
                .compare(o1.getInsertTime(), o2.getInsertTime())
                .result();
        }
    };

    /**
     * Lets the list view sort its rows by the same rule, using each row's attached FileItem. A row
     * without an attachment compares as equal.
     */
    private Comparator<QBU_FolderItemInfo> mFolderViewComparator = new Comparator<QBU_FolderItemInfo>() {
        @Override
        public int compare(QBU_FolderItemInfo o1, QBU_FolderItemInfo o2) {
            FileItem item1 = (FileItem)o1.getAttached();
            FileItem item2 = (FileItem)o2.getAttached();
            if (item1 == null || item2 == null)
                return 0;
            return mFileItemComparator.compare(item1, item2);
        }
    };

    /**
     * Shows a popup anchored on the row's info icon, but only when the row has that icon. The
     * status text shown in the row is passed on to the info dialog. Retry is hidden for the two
     * not-on-NAS statuses. The popup works on the FileItem attached to the row, and a null item is
     * ignored.
     */
    private QBU_FolderViewListener.OnItemInfoClickListener mOnItemInfoClickListener = new QBU_FolderViewListener.OnItemInfoClickListener() {
        @Override
        public void OnItemInfoClick(final int position, View v, Object item) {
            if (item == null)
                return;
            final FileItem fileItem = ((FileItem) item);
            try {
                ImageView iv = (ImageView) v.findViewById(R.id.qbu_base_item_info);
                if (iv != null) {
                    View anchorView = v.findViewById(R.id.qbu_base_item_info);
                    ContextThemeWrapper context = new ContextThemeWrapper(mActivity, R.style.popupMenu);
                    PopupMenu popup = new PopupMenu(context, anchorView);
                    popup.inflate(R.menu.popup_menu_incomplete);
                    TextView statusTV = v.findViewById(R.id.textView_ItemStatus);
                    CharSequence statusStr = "";
                    if (statusTV != null) {
                        statusStr = statusTV.getText();
                    }
                    if (fileItem.getTransferStatus() == FileListDefineValue.DONE_FAILED_RESTORE_BUT_FILE_NOT_EXIST_ON_NAS || fileItem.getTransferStatus() == FileListDefineValue.DONE_FAILED_DELETE_DUE_TO_FILE_NOT_EXIST_ON_NAS) {
                        popup.getMenu().findItem(R.id.action_retry).setVisible(false);
                    }
                    final CharSequence finalStatusStr = statusStr;
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            OnPopupMenuItemClick(item.getItemId(), fileItem, finalStatusStr);
                            return true;
                        }
                    });
                    popup.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    private void getTransferringList() {
    }
}
