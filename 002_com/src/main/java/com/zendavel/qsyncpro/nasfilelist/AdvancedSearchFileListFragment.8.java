package com.zendavel.qsyncpro.nasfilelist;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.cast.CastDevice;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import org.talraren.filemanager.util.MimeTypes;

public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener
{
    private Handler                         mCastProgressHandler;

    private boolean                         refreshFlag                     = false;
    private QBW_CommandResultController     mCommandResultController        = null;

    protected boolean                       mConnectCastManually            = false;
    private boolean                         mCancelClickItemCastProcess     = false;
    private String                          mSelectItemType                 = "";
    private FileItem                        currentFile;
    private MimeTypes                       mMimeTypes;
    private static boolean                  FilterList                      = false;
    private String                          mDefaultBrowseFolder = null;

    private LinkedList<FolderInfo>          mRestoreCurrentFolderPathLinkedList = null;

    private void streamAudioWithOtherApps(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Rewrites the download link into a viewer link, e.g. "...?func=download&..." becomes
        // "...?func=get_viewer&...". It overwrites the item's HTTP path, and currentFile must not
        // be null, which ProgressDlgOnKeyListener can cause.
        String link = currentFile.getPath().replace("func=download","func=get_viewer");
        currentFile.setHttpPath(link);
        Uri data = QCL_Uri.parse(currentFile.getHttpPath(),  getContext(), intent);
        ConfigDebugToast.show(mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);
        DebugLog.log("http Link: "+currentFile.getHttpPath());
        intent.setDataAndType(data, mMimeTypes.getMimeType(currentFile.getName()));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onFileInfoClick(boolean isFolder, int position, FileItem item, Drawable icon, QCL_Server server, QCL_Session session) {
        ((IDrawerSetInfo) mActivity).notifyFileInfoClick(getFragmentUniqueID(), isFolder, position, item, icon, server, session, 3);
    }

    public void setDefaultBrowseFolder(String defaultBrowseFolder) {
        this.mDefaultBrowseFolder = defaultBrowseFolder;
    }

    public LinkedList<FolderInfo> getRestoreCurrentFolderPathLinkedList() {
        return mRestoreCurrentFolderPathLinkedList;
    }

    public static void setFilterList(boolean filter) {
        FilterList = filter;
    }

    @Override
    public void onFileItemClick(AdapterView<?> parent, View view, int position, long id) {
        // choice mode 0: no multi-select active
        if (mListView.getChoiceMode() == 0) {
            singleEvent.onItemClick(parent, view, position, id);
        } else {
            onUpdateItemCheckedStatusEvent.onItemClick(null, view, position, id);
        }
    }

    @Override
    public boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press only acts when multi-select is off; otherwise false is returned so the event
        // is not consumed.
        if (mListView.getChoiceMode() == 0) {
            return onItemLongClickListener.onItemLongClick(parent, view, position, id);
        }
        return false;
    }

    @Override
    protected String getFragmentUniqueID() {
        return "AdvancedSearchFileListFragment";
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_nas_file_list;
    }

    @Deprecated
    public void onDownloadFolderClicked() {
    }

    private class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning false leaves every key to the dialog's default handling.
            return false;
        }
    }

    public class AsyncMultiDeleteTask extends AsyncTask<Void, Void, NasDaemonTaskState>
    {
        private NasDaemonTaskState mResult = new NasDaemonTaskState();
        private ArrayList<String> mNames;
        private ArrayList<String> mPaths;

        public AsyncMultiDeleteTask(ArrayList<String> names, ArrayList<String> paths) {
            super();
            mNames = names;
            mPaths = paths;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                showProgressDialog(true, false, true, null);
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                // If the dialog cannot be shown the deletion is abandoned, and onCancelled hides
                // the dialog again.
                cancel(true);
            }
        }

        @Override
        protected NasDaemonTaskState doInBackground(Void... params)
        {
            try
            {
                // All names are deleted under the first path only, so every entry must share one
                // parent folder. An empty path list throws here; the exception is caught and
                // logged, and the initial empty state is returned.
                mResult = ListController.multiDelete(getContext(), session, mPaths.get(0), mNames,mNames.size(), null);
                // Any status other than 1 or 6 is rewritten to -3. The task is still recorded, so
                // the outcome shows in the background task list either way.
                if (mResult.getStatus() != 1 && mResult.getStatus()!=6 ) {
                    mResult.setStatus(-3);
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder().setContext(getContext()).setSession(session).setStartTime(QCL_HelperUtil.getDateTimeNow()).setPid(mResult.getPid()).setSource(mPaths.get(0)).setFileList(mNames).setState(mResult).build();
                    BackgroundTaskManager.getInstance().add(task);
                } else {
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder().setContext(getContext()).setSession(session).setStartTime(QCL_HelperUtil.getDateTimeNow()).setPid(mResult.getPid()).setSource(mPaths.get(0)).setFileList(mNames).setState(mResult).build();
                    BackgroundTaskManager.getInstance().add(task);
                    // The cache entry is dropped only on a 1 or 6 status. Its name is the
                    // URL-encoded folder path, e.g. "/Public/a b" becomes "%2FPublic%2Fa+b".
                    CacheParse.deleteCache(mActivity.getCacheDir()+"/"+ URLEncoder.encode(mPaths.get(0),"UTF-8"));
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
            }
            
            return mResult;
        }
        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            showProgressDialog(false, false, true, null);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(NasDaemonTaskState result)
        {
            super.onPostExecute(result);
            showProgressDialog(false, false, true, null);
            // The task list opens after every run, failed or not.
            Intent intent = new Intent(mActivity, BackgroundTaskListActivity.class);
            startActivity(intent);
        }
    }

    private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer> {
        /**
         * Success must stay 0 and the errors positive, because recursiveDelete treats any result
         * above 0 as a failure to propagate.
         */
        private static final int err_deleting_child_file = 2;
        private static final int err_deleting_file = 3;
        private static final int err_deleting_folder = 1;
        private static final int success = 0;

        // the file that could not be deleted, shown in the error message
        private File errorFile;

        // deletes the file or folder with its contents; returns success or the error code
        private int recursiveDelete(File target) {
            // listFiles() returns null when the folder cannot be read. The folder itself is then
            // still tried, and fails if it is not empty.
            if (target.isDirectory() && target.listFiles() != null) {
                for (File file : target.listFiles()) {
                    if (file.isDirectory()) {
                        int result = recursiveDelete(file);
                        // Stops at the first failure so errorFile keeps the item that caused it.
                        if (result > 0) {
                            return result;
                        }
                    } else if (!file.delete()) {
                        this.errorFile = file;
                        return err_deleting_child_file;
                    }
                }
            }
            if (!target.delete()) {
                this.errorFile = target;
                // Checked after the failed delete, so an existing plain file is reported as a file
                // error and anything else as a folder error.
                return target.isFile() ? err_deleting_file : err_deleting_folder;
            }
            return success;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(mActivity, R.string.deleting_files, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // params[0] must be a List<File> or a single File; anything else fails the cast. A
            // list stops at its first failing entry.
            Object target = params[0];
            if (target instanceof List) {
                for (File file : (List<File>) target) {
                    int result = recursiveDelete(file);
                    if (result != success) {
                        return result;
                    }
                }
                return success;
            }
            return recursiveDelete((File) target);
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
                case success:
                    // The listing is refreshed only after a full success.
                    enterRefreshEvent.onClick(null);
                    Toast.makeText(mActivity, R.string.deleteDone, Toast.LENGTH_SHORT).show();
                    break;
                case err_deleting_folder:
                    Toast.makeText(mActivity, getString(R.string.error_deleting_folder, errorFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
                    break;
                case err_deleting_child_file:
                    Toast.makeText(mActivity, getString(R.string.error_deleting_child_file, errorFile.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                    break;
                case err_deleting_file:
                    Toast.makeText(mActivity, getString(R.string.error_deleting_file, errorFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }

    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Any key event on the progress dialog cancels the pending cast and forgets the file.
            // Returning false still lets the dialog handle the key, e.g. back dismisses it.
            mCancelClickItemCastProcess = true;
            currentFile = null;
            return false;
        }
    }

    public class BaseChromecastListener extends MediaCastListenerImpl {
        @Override
        public void onRemoteMediaInvoke() {
            DebugLog.log("--> BaseChromecastListener  onRemoteMediaInvoke");
            // Playback starts only after a manual connect that was not cancelled. Otherwise the
            // cancel flag is cleared here so the next attempt is not blocked.
            if (mConnectCastManually && !mCancelClickItemCastProcess && currentFile != null) {
                if(mCastProgressHandler != null){
                    mCastProgressHandler.sendEmptyMessage(2);
                }
                // With the default empty type no player is opened.
                if(mSelectItemType.equals(CommonResource.PHOTO_TYPE)){
                    gotoPhotoPlayer();
                }else if(mSelectItemType.equals(CommonResource.VIDEO_TYPE)){
                    gotoVideoPlayer();
                }else if(mSelectItemType.equals(CommonResource.AUDIO_TYPE)){
                    gotoAudioPlayer();
                }
            } else {
                mCancelClickItemCastProcess = false;
            }
        }

        @Override
        public void onDeviceConnected(CastDevice connectingDevice) {
            DebugLog.log("--> BaseChromecastListener  onDeviceConnected");
            // While a cast device is connected the device output menu is hidden; it returns on
            // disconnect.
            mConnectCastManually = true;
            if (mMultiZoneManager != null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(false);
            }
            updateActionbarIcon();
        }

        @Override
        public void onDeviceDisconnected() {
            DebugLog.log("--> BaseChromecastListener  onDeviceDisconnected");
            mConnectCastManually = false;
            if (mMultiZoneManager != null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(true);
            }
            updateActionbarIcon();
        }
    }

    private void doStreamingTo(QCL_Server server, FileItem currentTreeItem){

    }

    public interface doBackgroundOperation {
        void invoke();
    }

    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {

        public static final String PARAM_ITEM_TYPES = "itemTypes";
        public static final String PARAM_MULTI_DELETE_NAMES = "multiDeleteNames";
        public static final String PARAM_MULTI_DELETE_PATHS = "multiDeletePaths";
        public static final String PARAM_DELETE_PATH = "deletePath";
        public static final String PARAM_DELETE_FILE = "deleteFile";
        public static final String PARAM_RENAME_PATH = "renamePath";
        public static final String PARAM_RENAME_OLD_FILE = "renameOldFile";
        public static final String PARAM_RENAME_NEW_FILE = "renameNewFile";

        public static final int PERMISSION_DENIED = 1;

        public static final int SUCCESS = 0;

        private String mCurrentPath = "";
        private boolean mSilentMode = false;
        private Bundle mBundle = null;
        /**
         * Keys must match the operation name passed to execute(). An unknown name yields null, and
         * the resulting exception is caught and logged in doInBackground.
         */
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap();
        private ArrayList<FileItem> mTaskFileList = null;
        private int mErrorCode = SUCCESS;

        private QBW_CommandResultController mCommandResult = new QBW_CommandResultController();

        public BackgroundOperationTask(String currentPath, Bundle RequestBundle) {
            this.mCommandResult.reset();
            this.mCurrentPath = currentPath;
            DebugLog.log("0106 BackgroundOperationTask() mCurrentPath:"+mCurrentPath);
            this.mBundle = RequestBundle;

            // register operation tasks
            mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
            mOperationMap.put("doDeletePath", new doDeletePath());
            mOperationMap.put("doRenamePath", new doRenamePath());
            mOperationMap.put("doMultipleDeletion", new doMultipleDeletion());
        }

        @Override
        protected void onPreExecute() {
            DebugLog.log("onPreExecute() called");
            super.onPreExecute();
            try {
                // Silent mode skips the progress dialog and the scroll listeners.
                if (mSilentMode == false) {
                    initViewComponents();
                    showProgressDialog(true, false, true, null);

                    if (mListView != null) {
                        mListView.setOnScrollListener(scrollEvent);
                    }

                    if (mGridView != null) {
                        mGridView.setOnScrollListener(scrollEvent);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                // Cancelling here means the operation never runs, and onCancelled performs the UI
                // cleanup.
                cancel(true);
            }
            DebugLog.log("onPreExecute() left");
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... currentOperation) {
            DebugLog.log("doInBackground(String... currentOperation) called");
            try {
                if (currentOperation[0] != null) {
                    // One controller is kept on the fragment and reset on each run, so it only
                    // holds the result of the latest session request.
                    if (mCommandResultController == null)
                        mCommandResultController = new QBW_CommandResultController();
                    else
                        mCommandResultController.reset();

                    // A session is acquired before every operation and stored in the fragment's
                    // shared session field, which the operations then use.
                    session = SessionManager.getSingletonObject().acquireSession(((IServer) mActivity).getServer(), mCommandResultController);
                    DebugLog.log("currentOperation: " + currentOperation[0]);
                    mOperationMap.get(currentOperation[0]).invoke();
                } else {
                    DebugLog.log("Shall not happen! currentOperation[0] is null!");
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }

            if (mTaskFileList != null) {
                DebugLog.log("BackgroundOperationTask.this.mTaskFileList.size(): " + mTaskFileList.size());
            }
            return mTaskFileList;
        }

        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            if (mSilentMode == false) {
                // The lists are cleared only when this task's path is still the current search
                // folder. A cancelled task for an earlier folder therefore cannot wipe a newer
                // listing.
                if (mCurrentPath.equals(CommonResource.getCurrentSearchFolderPath())) {
                    if (mTaskFileList != null && mTaskFileList.size() > 0)
                        mTaskFileList.clear();

                    if (mFileList != null) {
                        DebugLog.log("Calling mFileList.clear()");
                        mFileList.clear();
                    }

                    initCancelledNoticeView();
                }
                // The dialog is hidden even when the path no longer matches.
                showProgressDialog(false, true, false, null);
            }
            // Reset regardless of silent mode so a later refresh is not blocked.
            refreshFlag = false;
            super.onCancelled();
        }
    }
}
