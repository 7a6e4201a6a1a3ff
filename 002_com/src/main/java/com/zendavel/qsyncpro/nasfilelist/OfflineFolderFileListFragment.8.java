package com.zendavel.qsyncpro.nasfilelist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ActionMode;
import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class OfflineFolderFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener,MultiSelectAdapter.OnFileItemClickListener{
    /**
     * Shared by all instances; -1 means no scroll position to restore.
     */
    public static int       resumePosition = -1;
    private boolean         refreshFlag = false;
    private boolean         mInSearchMode = false;
    private QBW_CommandResultController mErrorHandlingContext = null;
    private int             mFileCount = 0;
    private ActionMode      mActionMode = null;
    private String          mOfflineDestFloderPath = "";

    public interface doBackgroundOperation{
        abstract void invoke();
    };

    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        public static final int     SUCCESS                     = 0;
        public static final int     PERMISSION_DENIED           = 1;
        public static final String  PARAM_ITEM_TYPES            = "itemTypes";
        public static final String  PARAM_DELETE_SERVERUID      = "deleteServerUid";
        public static final String  PARAM_DELETE_PATH           = "deletePath";
        public static final String  PARAM_DELETE_FILE           = "deleteFile";
        public static final String  PARAM_MULTI_DELETE_SERVERUID= "multiDeleteServerUid";
        public static final String  PARAM_MULTI_DELETE_PATHS    = "multiDeletePaths";
        public static final String  PARAM_MULTI_DELETE_NAMES    = "multiDeleteNames";
        public static final String  PARAM_DISPLAY_PATH          = "display_path";
        public static final String  PARAM_RENAME_NEW_FILE       = "renameNewFile";
        public static final String  PARAM_RENAME_OLD_FILE       = "renameOldFile";
        public static final String  PARAM_RENAME_PATH           = "renamePath";

        private String mCurrentPath = "";
        private boolean mSilentMode = false;
        private Bundle mBundle = null;
        private boolean mRefreshListOnly = false;
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
        private ArrayList<FileItem> mTaskFileList = null;
        private int mErrorCode = SUCCESS;
        private int mOPType = 0;
        private QBW_CommandResultController mCommandResult = new QBW_CommandResultController();

        /**
         * The command result is reset so a cancel from a previous task does not carry over into
         * this one.
         */
        public BackgroundOperationTask(String absolutePath, Bundle args, int opType, boolean isRefreshList){
            mCommandResult.reset();
            mCurrentPath = absolutePath;
            mBundle = args;
            mOPType = opType;
            mRefreshListOnly = isRefreshList;
            mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
            mOperationMap.put("doListItemsSearch", new doListItemsSearch());
            mOperationMap.put("doDeletePath", new doDeletePath());
            mOperationMap.put("doRenamePath", new doRenamePath());
            mOperationMap.put("doMultipleDeletion", new doMultipleDeletion());
        }

        @Deprecated
        private class doDeletePath implements doBackgroundOperation{
            @Override
            public void invoke() {
                try {
                    if(mBundle != null) {
                        String serverUid = mBundle.getString(PARAM_DELETE_SERVERUID);
                        String deletePath = mBundle.getString(PARAM_DELETE_PATH);
                        String deleteFile = mBundle.getString(PARAM_DELETE_FILE);
                        if(deletePath != null && deleteFile != null) {
                            // Passing null forces a fresh session for serverUid rather than
                            // reusing one.
                            QCL_Session session = generateSession(null, serverUid);
                            deleteFile(session, deletePath, deleteFile);
                            // The list is rebuilt after the delete whatever its result.
                            mOperationMap.get("doListItemsInCurrentPath").invoke();
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }

        private class doMultipleDeletion implements doBackgroundOperation{
            @Override
            public void invoke() {
                try {
                    if(mBundle != null) {
                        ArrayList<String> paths = mBundle.getStringArrayList(PARAM_MULTI_DELETE_PATHS);
                        ArrayList<String> names = mBundle.getStringArrayList(PARAM_MULTI_DELETE_NAMES);
                        ArrayList<String> types = mBundle.getStringArrayList(PARAM_ITEM_TYPES);
                        mBundle.getString(PARAM_DISPLAY_PATH);
                        String source = paths.get(0);
                        NasDaemonTaskState state = new NasDaemonTaskState();
                        // Every item is deleted relative to the first entry of paths, so all names
                        // must sit in that one folder. Status 4 sets PERMISSION_DENIED, which
                        // onPostExecute reports in a dialog; only status 1 or 6 clears the cache
                        // and tracks the job.
                        state = ListController.multiDelete(getContext(), session, paths.get(0), names, names.size(), serverRequestFailedHandler);
                        if(state.getStatus() == 4) {
                            mErrorCode = PERMISSION_DENIED;
                        }else if(state.getStatus() == 1 || state.getStatus() == 6) {
                            // The cache entry is keyed by the URL-encoded folder path under the
                            // cache dir, e.g. "/Public/a b" becomes "%2FPublic%2Fa+b".
                            CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(source, "UTF-8"));
                            BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                    .setContext(getContext())
                                    .setSession(session)
                                    .setStartTime(QCL_HelperUtil.getDateTimeNow())
                                    .setPid(state.getPid())
                                    .setSource(source)
                                    .setFileList(names).build();
                            BackgroundTaskManager.getInstance().add(task);
                            // The delete job is tracked by the daemon pid so its progress is
                            // reported through mDeleteStatusListener.
                            BackgroundTaskManager.getInstance().setStatusUpdateListener(mDeleteStatusListener, true);
                            BackgroundTaskManager.getInstance().startUpdateStatus();
                            QCL_Server server = session.getServer();
                            int itemCount = names.size();
                            // Offline records for the deleted items are cancelled only once the
                            // server has accepted the delete.
                            SyncFileManager.getInstance(mActivity).doCancelMultipleOffline(paths, names, types, server, itemCount);
                        }

                        // The listing is rebuilt whether or not the delete was accepted, so the
                        // returned list matches the server after any outcome.
                        mOperationMap.get("doListItemsInCurrentPath").invoke();
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }

        /**
         * Deletes one item. The cache, the tracked job and the local offline and synced-view
         * records change only when the status is 1 or 6.
         */
        private void deleteFile(QCL_Session session, String deleteRoot, String fileName){
            try {
                NasDaemonTaskState state = new NasDaemonTaskState();
                state = ListController.deletePath(session, deleteRoot, fileName, serverRequestFailedHandler);
                if(state.getStatus() == 1 || state.getStatus() == 6) {
                    DebugLog.log(String.format("[SYNC] - OfflineFolder, deleteFile, path:%s", deleteRoot + fileName));
                    CacheParse.deleteCache(mActivity.getCacheDir()+"/"+ URLEncoder.encode(deleteRoot, "UTF-8"));
                    ArrayList<String> deleteItems = new ArrayList<String>();
                    deleteItems.add(fileName);
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder().setContext(OfflineFolderFileListFragment.this.getContext())
                            .setSession(session)
                            .setStartTime(QCL_HelperUtil.getDateTimeNow())
                            .setPid(state.getPid())
                            .setSource(deleteRoot)
                            .setFileList(deleteItems)
                            .setState(state)
                            .build();
                    BackgroundTaskManager.getInstance().add(task);
                    QCL_Server server = session.getServer();
                    SyncProcessHelper.getInstance(mActivity).removeOfflineFileInfo(true, deleteRoot, fileName, server, true);
                    SyncProcessHelper.getInstance(mActivity).removeSyncedViewInfo(deleteRoot, fileName, server);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * Deletes several items that share deleteRoot in one server call; the local records are
         * removed per item, and only when the status is 1 or 6.
         */
        private void deleteFileMulti(QCL_Session session, String deleteRoot, ArrayList<String> deleteItems){
            try {
                NasDaemonTaskState state = new NasDaemonTaskState();
                state = ListController.multiDelete(getContext(), session, deleteRoot, deleteItems, deleteItems.size(), serverRequestFailedHandler);
                if(state.getStatus() == 1 || state.getStatus() == 6) {
                    CacheParse.deleteCache(mActivity.getCacheDir()+"/"+ URLEncoder.encode(deleteRoot, "UTF-8"));
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder().setContext(OfflineFolderFileListFragment.this.getContext())
                            .setSession(session)
                            .setStartTime(QCL_HelperUtil.getDateTimeNow())
                            .setPid(state.getPid())
                            .setSource(deleteRoot)
                            .setFileList(deleteItems)
                            .setState(state)
                            .build();
                    BackgroundTaskManager.getInstance().add(task);
                    QCL_Server server = session.getServer();
                    for(String fileName : deleteItems){
                        DebugLog.log(String.format("[SYNC] - OfflineFolder, deleteFileMulti, path:%s", deleteRoot + fileName));
                        SyncProcessHelper.getInstance(mActivity).removeOfflineFileInfo(true, deleteRoot, fileName, server, true);
                        SyncProcessHelper.getInstance(mActivity).removeSyncedViewInfo(deleteRoot, fileName, server);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reuses the given session only when it belongs to serverUid; otherwise it acquires a new
         * one, initialising the session manager on first use. Returns null for an empty uid, an
         * unknown server, no network, or an empty sid. serverUid must not be null. It blocks on
         * the network, so it must stay off the UI thread.
         */
        @QsyncAnnotation.non_UiThread
        private QCL_Session generateSession(QCL_Session backgroundOperationSession, String serverUid){
            QCL_Session session = null;
            QCL_Server server = null;
            if(backgroundOperationSession != null && backgroundOperationSession.getServer() != null && serverUid.equals(backgroundOperationSession.getServer().getUniqueID())){
                session = backgroundOperationSession;
            } else {
                if(serverUid.equals("")){
                    return null;
                }
                QBW_ServerController controller = new QBW_ServerController(mActivity);
                server = controller.getServer(serverUid);
                if(!QBW_SessionManager.getSingletonObject().isInited()) {
                    QBW_SessionManager.getSingletonObject().init(
                            new QBW_SessionManagerConfiguration.Builder(mActivity)
                                    .setAuthenticationAPI(new AuthController(mActivity))
                                    .seLoginStatusListener(null)
                                    .setSupportRedirect(true)
                                    .build());
                }
                QBW_CommandResultController resultController = new QBW_CommandResultController();
                if (server != null && QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    session = QBW_SessionManager.acquireSingletonObject().acquireSession(server, true, resultController);
                }
                if (session == null || session.getSid().isEmpty()) {
                    DebugLog.log("get session fail, errorCode:" + resultController.getErrorCode());
                    return null;
                }
                return session;
            }
            return session;
        }

        @Override
        protected void onPreExecute() {
            DebugLog.log("onPreExecute() called");
            super.onPreExecute();
            // The fragment may already be detached when the task starts; touching views then would
            // fail.
            if (mActivity == null || !isAdded()) {
                return;
            }

            try{
                // A silent run refreshes without the progress dialog or resetting views.
                if (!mSilentMode) {
                    initViewComponents();
                    showProgressDialog(true, false, true, null);
                    if(mListView != null) {
                        // Scroll listeners are detached while loading and reattached in
                        // onPostExecute, so scroll events do not fire against a list being
                        // replaced.
                        mListView.setOnScrollListener(null);
                    }
                    if(mGridView != null) {
                        mGridView.setOnScrollListener(null);
                    }
                }
            }catch(Exception e){
                DebugLog.log(e);
                // Cancelling here makes onCancelled run instead of onPostExecute, so no half-built
                // view gets a result.
                cancel(true);
            }

            DebugLog.log("onPreExecute() left");
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... currentOperation) {
            DebugLog.log("doInBackground(String... currentOperation) called");

            // When detached, the current list (null unless set earlier) is returned without
            // touching the server.
            if (mActivity == null || !isAdded()) {
                return mTaskFileList;
            }

            try{
                if (currentOperation[0] != null){
                    // This error context belongs to the fragment and is shared by all tasks, so it
                    // is reset rather than replaced on each run.
                    if(mErrorHandlingContext == null) {
                        mErrorHandlingContext = new QBW_CommandResultController();
                    } else {
                        mErrorHandlingContext.reset();
                    }
                    if (mServer != null && QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                        // If there is no server or no network, the session from the previous run
                        // is kept as is.
                        session = SessionManager.getSingletonObject().acquireSession(mServer, mErrorHandlingContext);
                    }
                    DebugLog.log("currentOperation: " + currentOperation[0]);
                    // The operation name passed to execute() must be one of the keys registered in
                    // the constructor; an unknown name makes get() return null, and the resulting
                    // exception is caught below, so the task returns mTaskFileList unchanged.
                    mOperationMap.get(currentOperation[0]).invoke();
                } else{
                    DebugLog.log("Shall not happen! currentOperation[0] is null!");
                }
            }catch (Exception e){
                DebugLog.log(e);
            }

            if(mTaskFileList != null) {
                DebugLog.log("BackgroundOperationTask.this.mTaskFileList.size(): " + mTaskFileList.size());
            }

            return mTaskFileList;
        }

        private void doCancel(){
            DebugLog.log("onCancelled, @onCancelled");
            mCommandResult.cancel();
        }

        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            mCommandResult.cancel();
            if (!mSilentMode) {
                // The lists are emptied only when the cancelled load was for the offline
                // destination folder; a cancel elsewhere keeps the list already shown.
                if (mCurrentPath.equals(mOfflineDestFloderPath)) {
                    if (mTaskFileList != null) {
                        if (mTaskFileList.size() > 0) {
                            mTaskFileList.clear();
                        }
                    }
                    if (mFileList != null) {
                        DebugLog.log("Calling mFileList.clear()");
                        mFileList.clear();
                    }

                    initCancelledNoticeView();
                }

                showProgressDialog(false, true, false, null);
            }
            // Both flags are cleared so that the next task starts as a visible, non-refresh load.
            refreshFlag = false;
            mSilentMode = false;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> bgResult) {
            DebugLog.log("onPostExecute() called");
            super.onPostExecute(bgResult);
            if (mActivity == null || !isAdded()) {
                return;
            }
            try {
                if (!isCancelled()) {
                    String currentFolder = CommonResource.getCurrentFolderPath();
                    // Without a server the first path segment is dropped, e.g. "/Offline/a/b"
                    // becomes "/a/b". A path with no second slash makes substring(-1) throw, which
                    // skips the rest of the update and goes straight to the finally block.
                    if (mServer == null && currentFolder.length() > 0) {
                        currentFolder = currentFolder.substring(currentFolder.indexOf("/", 1));
                    }

                    CommonResource.setFileList(bgResult);

                    if (mSilentMode) {
                        initViewComponents();
                    }

                    // A null result means the listing failed: a cancelled command shows the
                    // cancelled notice, anything else the network error notice. An empty list
                    // shows the no-file notice instead.
                    if (bgResult == null) {
                        if (mCommandResult.isCancelled()) {
                            initCancelledNoticeView();
                        } else {
                            initNetworkErrorNoticeView();
                        }

                    } else {
                        if (bgResult.size() <= 0) {
                            initNoFileNoticeView();
                        } else {
                            sortingFile(bgResult);
                        }
                    }
                    // The count is 0 for a null result so that setFileList always receives a valid
                    // size.
                    mFileCount = (bgResult == null) ? 0 : bgResult.size();

                    boolean mMultiSelectMode = false;
                    setFileList(bgResult, mFileCount, mMultiSelectMode, mRefreshListOnly);
                    refreshFlag = false;
                    // The menu is rebuilt only outside action mode and search, so those menus are
                    // not replaced while in use.
                    if (!(mActionMode != null || mInSearchMode)) {
                        mActivity.invalidateOptionsMenu();
                    }
                    DebugLog.log("resumePosition: " + resumePosition);
                    // A saved position is restored only if it still fits the new list; otherwise
                    // both views go to the top. resumePosition is not reset here.
                    if (resumePosition != -1 && resumePosition < mListView.getCount()) {
                        mListView.setSelection(resumePosition);
                        mGridView.setSelection(resumePosition);
                    } else {
                        mListView.setSelection(0);
                        mGridView.setSelection(0);
                    }

                    mListView.setOnScrollListener(OfflineFolderFileListFragment.this.scrollEvent);
                    mGridView.setOnScrollListener(OfflineFolderFileListFragment.this.scrollEvent);
                    if(mErrorCode == PERMISSION_DENIED){
                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_permission_denied);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                // Runs on every path, including after an exception, so the progress dialog never
                // stays up; a silent run applies to one execution only.
                if (!mSilentMode) {
                    showProgressDialog(false, true, false, null);
                }
                // After a search, the mask is hidden and focus goes back to the list so input is
                // not left on the mask.
                if (mInSearchMode) {
                    FrameLayout search_mask = (FrameLayout) mRootView.findViewById(R.id.search_mask);
                    if (search_mask != null) {
                        search_mask.setVisibility(View.GONE);
                        mFileListView.requestFocus();
                    } else {
                        mFileListView.requestFocus();
                    }
                }
                mSilentMode = false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
