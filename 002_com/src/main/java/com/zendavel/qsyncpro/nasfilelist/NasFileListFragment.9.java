package com.zendavel.qsyncpro.nasfilelist;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class NasFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {

    /**
     * When true, the synthetic team folder entry is not prepended to the Qsync home listing.
     */
    private boolean FilterList;
    private LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<FolderInfo>();
    private LinkedList<String> mQgetDownloadFolderPath = new LinkedList<String>();
    private boolean refreshFlag = false;
    private boolean mAtSearchResult = false;
    private String currentPath = "";

    private IThreadCallback mThreadCallback;

    /**
     * Read in doInBackground on the worker thread and cleared in onPostExecute on the UI thread,
     * so the flag is volatile.
     */
    private volatile boolean mConfirmAddServer = false;

    public BackgroundOperationTask mBackgroundTask = null;
    private boolean mDoRootList = true;
    private int mFileCount = 0;

    private ActionMode mActionMode = null;
    private boolean isInTeamFolder;


    public interface doBackgroundOperation {
        public void invoke();
    }

    public interface FinishFirmwareCheckListener {
        void didFinishFirmwareCheck(HashMap<String, String> checkFwResultMap);
    }

    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {

        public static final int OP_STANDARD = 0;
        public static final int OP_ROOT_LIST = 1;
        public static final int OP_FIRST_FOLDER = 2;
        public static final int OP_TEAM_FOLDER_ROOT_LIST = 3;
        public static final int OP_TEAM_FOLDER_SUB_LIST = 4;
        public static final String PARAM_ADD_FOLDER = "addFolder";
        public static final String PARAM_DELETE_FILE = "deleteFile";
        public static final String PARAM_DELETE_PATH = "deletePath";
        public static final String PARAM_DISPLAY_PATH = "display_path";
        public static final String PARAM_ITEM_TYPES = "itemTypes";
        public static final String PARAM_MULTI_DELETE_NAMES = "multiDeleteNames";
        public static final String PARAM_MULTI_DELETE_PATHS = "multiDeletePaths";
        public static final String PARAM_RENAME_NEW_FILE = "renameNewFile";
        public static final String PARAM_RENAME_OLD_FILE = "renameOldFile";
        public static final String PARAM_RENAME_PATH = "renamePath";
        public static final int SUCCESS = 0;
        public static final int PERMISSION_DENIED = 1;

        private String mCurrentPath = "";
        private String mInvokeOperation = "";
        private boolean mSilentMode = false;

        private Bundle mBundle = null;
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
        private boolean mDoListInBackground = false;
        private ArrayList<FileItem> mTaskFileList = null;
        private int mErrorCode = SUCCESS;
        private boolean mFoundNas = false;

        /**
         * The chained constructor runs the field initializers first, so mOPType and
         * mRefreshListOnly set here are not overwritten by their declared defaults.
         */
        public BackgroundOperationTask(String path, Bundle bundle, int opType, boolean refreshListOnly) {
            this(path, bundle);
            mOPType = opType;
            mRefreshListOnly = refreshListOnly;
        }

        public BackgroundOperationTask(String path, Bundle bundle) {
            mCommandResult.reset();
            this.mCurrentPath = path;
            this.mBundle = bundle;
            // Operation names are matched exactly against params[0] in doInBackground. An
            // unregistered name yields null, and the resulting exception is caught and logged, so
            // the task returns whatever mTaskFileList holds.
            this.mOperationMap.put("doListItemsInCurrentPathNoCache", new doListItemsInCurrentPathNoCache());
            this.mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
            this.mOperationMap.put("doListItemsInTeamFolderRoot", new doListItemsInTeamFolderRoot());
            this.mOperationMap.put("doAddFolderInCurrentPath", new doAddFolderInCurrentPath());
            this.mOperationMap.put("doDeletePath", new doDeletePath());
            this.mOperationMap.put("doRenamePath", new doRenamePath());
            this.mOperationMap.put("doMultipleDeletion", new doMultipleDeletion());
            // Thumbnail loading is stopped as soon as a task is built, before it executes.
            stopLoadingThumbnail();
        }

        private String mCreateNewFolderNameTemp = "";
        private boolean mListDataFromCache = false;
        private boolean mNeedRefreshTransIcon = false;
        private boolean mRefreshListOnly = false;
        private int mOPType = 0;
        private QBW_CommandResultController mCommandResult = new QBW_CommandResultController();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mActivity == null || !isAdded()){
                return;
            }
            try {
                if (!mSilentMode) {
                    showProgressDialog(true, false, true, null);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                // Cancelling here routes the task to onCancelled, so onPostExecute and its error
                // dialogs are skipped.
                cancel(true);
            }
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... params) {
            if(mActivity == null || !isAdded()){
                return mTaskFileList;
            }
            mInvokeOperation = params[0];
            try{
                if(params[0] != null) {
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    // Without network the session is not reacquired and keeps its previous value,
                    // but the operation is still invoked.
                    if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == true) {
                        session = SessionManager.getSingletonObject().acquireSession(((IServer) mActivity).getServer(), mCommandResultController);
                    }

                    mOperationMap.get(params[0]).invoke();
                    if (mConfirmAddServer) {
                        // Check if NAS server is added already.
                        QBW_ServerController serverController = new QBW_ServerController(mActivity);
                        ArrayList<QCL_Server> serverList = serverController.getServerList();
                        QCL_Server newServer = ((IServer) mActivity).getServer();
                        Iterator iterator = serverList.iterator();

                        while(iterator.hasNext()) {
                            QCL_Server oldServer = (QCL_Server)iterator.next();
                            // A saved server counts as the same NAS only if all four fields match.
                            // The host is compared ignoring case; username, port and SSL are
                            // compared case-sensitively. The first match stops the search.
                            if (oldServer.getHost().compareToIgnoreCase(newServer.getHost()) != 0 || oldServer.getUsername().compareTo(newServer.getUsername()) != 0 || oldServer.getPort().compareTo(newServer.getPort()) != 0 || oldServer.getSSL().compareTo(newServer.getSSL()) != 0) {
                                continue;
                            }

                            mFoundNas = true;
                            break;
                        }
                    }
                }
            }catch (Exception e){
                DebugLog.log(e);
            }

            return mTaskFileList;
        }

        /**
         * This cancels only the command in progress, not the AsyncTask itself.
         */
        private void doCancel() {
            DebugLog.log("onCancelled, @onCancelled");
            mCommandResult.cancel();
        }


        @Override
        protected void onCancelled() {
            try {
                if (mSilentMode == false) {
                    // The list is cleared only if the user is still in the folder this task was
                    // listing, so a stale task cannot wipe a newer listing.
                    if (mCurrentPath.equals(CommonResource.getCurrentFolderPath())) {
                        if ((mTaskFileList != null) && (mTaskFileList.size() > 0)) {
                            mTaskFileList.clear();
                        }

                        if (mFileList!= null)
                            mFileList.clear();
                        initCancelledNoticeView();
                    }
                    showProgressDialog(false, true, true, null);
                }
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }
            // Reset on both the cancel and completion paths so another refresh can start.
            refreshFlag = false;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> result) {
            super.onPostExecute(result);
            if(mActivity == null || !isAdded()){
                return;
            }

            // Depth 0 is the share root, whose listing also feeds the drawer. Depth 1 selects the
            // matching drawer entry by display name.
            if(CommonResource.getCurrentFolderPathLinkedList().size() == 0){
                // Root Path: refresh drawer to update folders
                if(result != null) {
                    ((IDrawerSetInfo) mActivity).setDrawerRemoteSyncFolder(result, true);
                    ((FolderSyncActivity)mActivity).setRemoteRootfileList(result);
                }
            } else if(CommonResource.getCurrentFolderPathLinkedList().size() == 1){
                String curItemDispName = ((FolderInfo) CommonResource.getCurrentFolderPathLinkedList().get(0)).getDisplayName();
                if(curItemDispName != null){
                    ((IDrawerSetInfo)mActivity).selectMenuItem(curItemDispName,null);
                }
            }
            String currentFolderPath = CommonResource.getCurrentFolderPath();
            Boolean useQsyncClustor = SyncUtils.isUseQsyncClustor(mServer.getQsyncVersion());
            // The team folder entry goes in at index 0, and only in the Qsync home folder when the
            // server version supports clustering. It is added before the list is stored, so it is
            // counted in every size below.
            if (null != result && useQsyncClustor && currentFolderPath.equals(SyncUtils.formatDir("/home/.Qsync")) && !FilterList) {
                result.add(0, new FileItem(".Qtf_TeamFolder", "", "", "/home/.Qsync", "", true, CommonResource.FOLDER_TYPE_QSYNC_TEAM));
            }
            try {
                if (isCancelled() == true) {
                    if ((mOPType == OP_ROOT_LIST) || (mOPType == OP_FIRST_FOLDER)) {
                        mActivity.finish();
                    }
                    return;
                }

                CommonResource.setFileList(result);
                // Views are rebuilt only when the result still belongs to the visible folder, or
                // while inside a team folder.
                if ((mCurrentPath.equals(CommonResource.getCurrentFolderPath()) || isInTeamFolder)) {
                    initViewComponents();

                    if (result == null) {
                        // A null result is shown as a cancel notice if the command was cancelled;
                        // otherwise it is shown as a network error.
                        if(mCommandResult.isCancelled()){
                            initCancelledNoticeView();
                        } else{
                            initNetworkErrorNoticeView();
                        }
                    } else if (result.size() > 0) {
                        ((IDrawerSetInfo) mActivity).setServerAccount(session);
                        if (mOPType == OP_ROOT_LIST) {
                            ((IDrawerSetInfo) mActivity).setServerName(mServer.getInternalModelName());
                        }

                        // A null task list counts as size 0.
                        int mTaskFileListSize = 0;
                        if(mTaskFileList != null){
                            mTaskFileListSize = mTaskFileList.size();
                        }
                        setFileList(result, mTaskFileListSize, mNeedRefreshTransIcon, mListDataFromCache, mRefreshListOnly);

                        getItemPositionInFileList(result, CommonResource.FOLDER_TYPE, mCreateNewFolderNameTemp);
                    } else {
                        initNoFileNoticeView();
                        startQuickSync(this.getClass(), false, mAtSearchResult, currentPath, result, true, ((IServer) mActivity).getServer(), session, mRefreshListOnly, mNeedRefreshTransIcon, mListDataFromCache, mThreadCallback);
                    }
                    refreshFlag = false;
                    // While action mode is active the count keeps its previous value, so it
                    // matches the selection being edited.
                    if(mActionMode == null) {
                        mFileCount = (result == null) ? 0 : result.size();
                    }
                    if (mActionMode == null && !mInSearchMode) {
                        mActivity.invalidateOptionsMenu();
                    }
                }
                // After the result is shown, a second listing without cache is started for the
                // same op type. Any task held in mBackgroundTask is cancelled first.
                if (mDoListInBackground) {
                    if (mBackgroundTask != null) {
                        mBackgroundTask.cancel(true);
                        mBackgroundTask = null;
                    }
                    getFileListThreadWithoutCache(mOPType, true);
                }

                if (!mSilentMode) {
                    showProgressDialog(false, true, true, null);
                    // The check runs once per request: the flag is cleared here, and the dialog
                    // appears only if no saved server matched. In silent mode the flag stays set.
                    if (mConfirmAddServer) {
                        mConfirmAddServer = false;
                        if (!mFoundNas) {
                            showConfirmAddServerDialog();
                        }
                    }
                }
                if (mOPType == OP_ROOT_LIST) {
                    // For a root listing a null result is also reported as an error. Other op
                    // types report only a permission denial.
                    if ((mErrorCode == PERMISSION_DENIED) || (result == null)) {
                        QBU_MessageDialog.show(mActivity, R.string.warning, (mErrorCode == PERMISSION_DENIED) ? R.string.str_permission_denied : R.string.str_there_was_an_error_loading_the_current_folder, R.string.ok, new QBU_MessageDialog.onClickPositiveButtonListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                } else {
                    if (mErrorCode == PERMISSION_DENIED) {
                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_permission_denied);
                    }
                }

                // A queued download path replaces the current folder path once. The queue is
                // cleared before listing so the next completion does not repeat the jump.
                if((mQgetDownloadFolderPath != null )&&(mQgetDownloadFolderPath.size()>0)) {
                    mDoRootList = false;
                    mLinkedCurrentFolderPath.clear();
                    for (int i = 0; i < mQgetDownloadFolderPath.size(); i++) {
                        mLinkedCurrentFolderPath.add(new FolderInfo(mQgetDownloadFolderPath.get(i)));
                    }
                    mQgetDownloadFolderPath.clear();
                    CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
                    getFileListThread(0);
                }

                // After a multiple deletion that is not denied, the background task list is
                // opened.
                if (mInvokeOperation.equals("doMultipleDeletion") == true) {
                    if (mErrorCode == PERMISSION_DENIED) {
                        Toast.makeText(mActivity, R.string.qcl_folder_permission_denied, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(mActivity, BackgroundTaskListActivity.class);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    private class MultiEventThread extends Thread implements IThreadCallback {
        private int mAction = 0;
        /**
         * The selection is read when the thread object is created, not when run() starts.
         */
        private Hashtable<Integer, Boolean> checkList = getSelectItemPosition();
        private ArrayList<String> name = new ArrayList<String>();
        private ArrayList<String> paths = new ArrayList<String>();
        private ArrayList<String> typeList = new ArrayList<String>();
        private ArrayList<FileItem> items=new ArrayList<FileItem>();
        private String originaCompressFilename;

        @Override
        public void run() {
            super.run();
            onThreadStart();
            long fileSize = 0;
            String originaFilename = "";
            // Hashtable iteration order is unspecified, so the names, paths and the first filename
            // follow that order, not list position.
            for (Integer key : checkList.keySet()) {
                try {
                    if (checkList.get(key) == true) {
                        name.add(mFileList.get(key).getName());
                        typeList.add(mFileList.get(key).getType());
                        items.add(mFileList.get(key));
                        if (originaFilename.equals("")) {
                            originaFilename = mFileList.get(key).getName();
                        }

                        // Search results keep their own folder. Other items use the folder
                        // currently shown.
                        if (mFileList.get(key).getSearchPath() != null && !mFileList.get(key).getSearchPath().equals(""))
                            paths.add(mFileList.get(key.intValue()).getSearchPath());
                        else
                            paths.add(CommonResource.getCurrentFolderPath());

                        // The total is cumulative: sizes 100, 200 and 300 are checked as 100, 300
                        // and 600. An exception here is logged for this item only, and its name,
                        // type, item and path stay in the lists already filled.
                        fileSize = fileSize + Long.valueOf(mFileList.get(key).getSize());
                        // For action 3 one failed check ends the thread: the loading dialog is
                        // dismissed and onThreadCompleted is never called.
                        if (mAction == 3) {
                            if (!CommonResource.hasAvailableSize(mActivity, "", fileSize) || CommonResource.isFileSizeOverLimitation(mActivity, mFileList.get(key))) {
                                onThreadCompletedUI();
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
            // Set only when the loop finishes without an early return.
            originaCompressFilename = originaFilename;
            onThreadCompleted(null, mAction, 0);
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onThreadStart() {
            // run() executes on a worker thread, so the dialog is shown through the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isDestroyed())
                        CommonResource.showLoadingProgressDialog(mActivity, false, false);
                }
            });
        }

        @Override
        public void onThreadCompletedUI() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isDestroyed())
                        CommonResource.dismissLoadingProgressDialog();
                }
            });
        }

        @Override
        public void onThreadCompleted(Object object, int action, int position) {
            mActivity.runOnUiThread(mUiRunnable);
        }
    }

    private boolean mInSearchMode = false;

}
