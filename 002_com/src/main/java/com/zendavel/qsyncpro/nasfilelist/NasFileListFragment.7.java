package com.zendavel.qsyncpro.nasfilelist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.cast.CastDevice;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.operation.OperationTaskInitInfo;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationAsyncTask;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskCallback;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskDefineValue;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskParam;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskResult;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class NasFileListFragment extends BaseFileListFragment
        implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {

    private static String downloadServiceFolderModePath = "";
    private LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<>();
    private boolean refreshFlag = false;
    private String mSelectItemType;
    private FileItem currentFile;
    private TransferManager mTransferManager = null;
    private boolean mNeedRefresh = false;
    private String mRootPath = null;
    public static int showStart = 0;
    public static int showCount = 500;
    public static int resumePosition = -1;

    private OperationTaskInitInfo mTaskInitInfo;
    private TeamFolderOperationAsyncTask mOperationTask;
    private Handler mMultiDownloadInitializeFinishHandler;
    private boolean mCancelClickItemGetDMCListProcess;
    private boolean mCancelClickItemCastProcess;
    protected boolean mConnectCastManually;
    private Handler mCastProgressHandler;

    private Handler mLoadingHandler;
    private TeamFolderOperationTaskCallback mOperationTaskIsShareFolderCanBeSharedCallback;
    private TeamFolderOperationTaskCallback mOperationTaskCallback;

    /**
     * Check folder is shareable or not
     */
    private void doIsShareFolderCanBeShared(FileItem currentFileItem) {
        // Only one team-folder operation runs at a time. A request made while mOperationTask is
        // still running is dropped without any feedback.
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        String parentPath = new String(CommonResource.getCurrentFolderPath());
        // Items from search results carry their own search path, which is used in place of the
        // current folder. The name is appended with nothing in between, so the prefix must already
        // end with "/".
        String folderPath = (currentFileItem != null && currentFileItem.getSearchPath() != null && currentFileItem.getSearchPath().length() > 0) ? currentFileItem.getSearchPath() : parentPath;
        folderPath = folderPath + currentFileItem.getName();
        TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder().setFolderPath(folderPath).build();

        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskIsShareFolderCanBeSharedCallback);

        mOperationTask.execute(TeamFolderOperationTaskDefineValue.ActionCode.IS_SHARE_FOLDER_CAN_SHARE);
    }

    /**
     * Get share folder info by file item
     */
    private void doGetShareFolderInfoOperation(FileItem currentFileItem) {
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        String parentPath = new String(CommonResource.getCurrentFolderPath());
        String folderPath = (currentFileItem != null && currentFileItem.getSearchPath() != null && currentFileItem.getSearchPath().length() > 0) ? currentFileItem.getSearchPath() : parentPath;
        folderPath = folderPath + currentFileItem.getName();
        TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder().setFolderPath(folderPath).build();
        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
        mOperationTask.execute(TeamFolderOperationTaskDefineValue.ActionCode.GET_SHARE_FOLDER_INFO);
    }

    /**
     * Remove share folder and delete folder
     */
    private void doUnshareAndDeleteFolder(final String delDir, final FileItem fileItem) {
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // Unlike the share checks, this path is built from the item's target path rather than the
        // current or search folder.
        String folderPath = fileItem.getTargetPath() + fileItem.getName();
        TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder().setFolderPath(folderPath).build();

        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, new TeamFolderOperationTaskCallback() {
            @Override
            public void onPreparing() {
                // Message 1 is sent before the task and message 2 on both completion and cancel,
                // so every 1 is followed by a 2.
                mLoadingHandler.sendEmptyMessage(1);
            }

            @Override
            public void onCompleted(TeamFolderOperationTaskResult result) {
                mLoadingHandler.sendEmptyMessage(2);
                String folderPath = result.getTeamFolderInfo().getFolderPath();
                // Only result 0 goes on to delete the folder, and -17 only shows a toast. Any
                // other result does nothing.
                if (result.getActionResult() == 0) {
                    try {
                        // Both flags are set before the deletion is queued, so the list reloads
                        // once the background delete finishes.
                        refreshFlag = true;
                        mNeedRefresh = true;
                        ArrayList<String> delList = new ArrayList<>();
                        delList.add(fileItem.getName());
                        //delete folder
                        ArrayList<String> multiPath = new ArrayList<>();
                        // The three lists are parallel, one entry each: the folder that holds the
                        // item, its name and its type.
                        multiPath.add(delDir);
                        ArrayList<String> typeList = new ArrayList<>();
                        typeList.add(fileItem.getType());
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("multiDeletePaths", multiPath);
                        bundle.putStringArrayList("multiDeleteNames", delList);
                        bundle.putStringArrayList("itemTypes", typeList);
                        bundle.putString("display_path", CommonResource.getCurrentExtractFolderPath());
                        BackgroundOperationTask op = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), bundle);
                        op.execute("doMultipleDeletion");
                    } catch (Exception ex) {
                        DebugLog.log(ex);
                    }

                } else if (result.getActionResult() == -17) {
                    String msg = String.format(mActivity.getString(R.string.failed_to_unshare_the_folder), folderPath);
                    QCL_HelperUtil.toastMessage(mActivity, msg, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onCancelled() {
                mLoadingHandler.sendEmptyMessage(2);
            }
        });
        mOperationTask.execute(TeamFolderOperationTaskDefineValue.ActionCode.UNSHARE_TEAM_FOLDER_BY_DIR);
    }

    void showPath(String path) {
        mRootPath = path;

        // A null path, an empty path or "/" clears the stack back to the root. Splitting
        // "/home/.Qsync/docs" gives ["", "home", ".Qsync", "docs"]. Starting at index 1 drops the
        // leading empty entry, which yields FolderInfo("/home/.Qsync", "/Qsync") followed by
        // FolderInfo("/docs").
        if (mRootPath != null && mRootPath.length() > 1) {
            String[] strs = mRootPath.split("/");
            // the "home" segment is skipped
            mLinkedCurrentFolderPath.clear();
            for (int cnt = 1; cnt < strs.length; ++cnt) {
                //if folder name is ".Qsync", use path "/home/.Qsync" with display path "/Qsync"
                if (strs[cnt].equals(".Qsync")) {
                    mLinkedCurrentFolderPath.add(new FolderInfo("/home/.Qsync", "/Qsync", CommonResource.FOLDER_TYPE_QSYNC));
                } else if (strs[cnt].equals("home")) {
                    continue;
                } else {
                    mLinkedCurrentFolderPath.add(new FolderInfo("/" + strs[cnt]));
                }
            }
        } else {
            mLinkedCurrentFolderPath.clear();
        }

        // The shared current path is updated even when the fragment is detached. The listing is
        // fetched only once mActivity is set.
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);

        if (mActivity == null) {
            return;
        }

        getFileListThread(0);
    }

    private void enteringTeamFolder(FileItem fileinfo) {
        mLinkedCurrentFolderPath.add(new FolderInfo("/" + fileinfo.getName(), "/" + getString(R.string.accepted_team_folder), CommonResource.FOLDER_TYPE_QSYNC_TEAM));
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        getFileListThread(3);
    }

    private void enteringQsyncFolder(final FileItem fileItem) {
        mLinkedCurrentFolderPath.add(new FolderInfo("/home/.Qsync", "/Qsync", CommonResource.FOLDER_TYPE_QSYNC));
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        // Entering Qsync resets the static paging state, starting at 0 with a 500-item page and no
        // saved position. Because these fields are static, the reset affects every instance.
        showStart = 0;
        showCount = 500;
        resumePosition = -1;
        getFileListThread(0);
    }

    private void enteringRootFolder(final FileItem fileItem) {
        mLinkedCurrentFolderPath.add(new FolderInfo("/" + fileItem.getFolderPath()));
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        getFileListThread(1);
    }

    @Override
    public void onFileItemClick(AdapterView<?> adapter, View v, int position, long id) {
    }

    @Override
    public boolean onFileItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
        return false;
    }

    private void startLoadingThumbnail() {
    }

    public void requestDefaultFocus() {
    }

    @Override
    protected String getFragmentUniqueID() {
        return "NasFileListFragment";
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_nas_file_list;
    }

    private class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            return false;
        }
    }

    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            // The back key cancels the pending cast and forgets the chosen file. Returning false
            // lets the dialog still handle the key itself.
            mCancelClickItemCastProcess = true;
            currentFile = null;
            return false;
        }
    }

    public class GetDMCListProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            mCancelClickItemGetDMCListProcess = true;
            return false;
        }
    }

    public class BaseChromecastListener extends MediaCastListenerImpl {

        @Override
        public void onRemoteMediaInvoke() {
            // The player opens only when a manually connected cast has a file pending and has not
            // been cancelled. Otherwise the cancel flag is cleared, so it applies to a single
            // invocation. mSelectItemType must be set whenever currentFile is set.
            if (mConnectCastManually && !mCancelClickItemCastProcess&&currentFile!=null) {
                if(mCastProgressHandler!=null)
                    mCastProgressHandler.sendEmptyMessage(2);
                if (mSelectItemType.equals(CommonResource.PHOTO_TYPE) )
                    gotoPhotoPlayer();
                else if( mSelectItemType.equals(CommonResource.VIDEO_TYPE) ){
                    CommonResource.startOnlineVideoStreamingProcess(mActivity, session, currentFile);
                }
                else if( mSelectItemType.equals(CommonResource.AUDIO_TYPE) )
                    gotoAudioPlayer();
            } else {
               mCancelClickItemCastProcess = false;
            }
        }

        @Override
        public void onDeviceConnected(CastDevice device) {
            // The device output menu stays hidden while a cast device is connected and is shown
            // again on disconnect.
            mConnectCastManually = true;
            if(mMultiZoneManager!=null){
                mMultiZoneManager.setCanShowDeviceOutputMenu(false);
            }
            updateActionbarIcon();
        }

        @Override
        public void onDeviceDisconnected() {
            mConnectCastManually = false;
            if(mMultiZoneManager!=null){
                mMultiZoneManager.setCanShowDeviceOutputMenu(true);
            }
            updateActionbarIcon();
        }
    }

    private class EjectBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String filepath = intent.getExtras().getString("storage");
            if (filepath == null)
                return;
        }
    }

    private class MultiEventThread extends Thread implements IThreadCallback {

        private String originaCompressFilename;
        private int mAction = 0;
        /**
         * This initializer runs when the thread object is created, so the selection is captured at
         * that moment rather than when the thread runs.
         */
        private Hashtable<Integer, Boolean> checkList = getSelectItemPosition();
        private ArrayList<String> name = new ArrayList<String>();
        private ArrayList<String> paths = new ArrayList<String>();
        private ArrayList<String> typeList = new ArrayList<String>();
        private ArrayList<FileItem> items = new ArrayList<>();
    }

    private class MultiDownloadTaskThread extends Thread {
        private QCL_Server SelServer = null;

        public MultiDownloadTaskThread(QCL_Server server) {
            SelServer = server;
        }

        @Override
        public void run() {
            super.run();
            try {
                File cacheDir = mActivity.getCacheDir();
                // This is the same list object as mFileList. The selected positions index into it,
                // so it must not change while this thread runs.
                ArrayList<FileItem> fileList = mFileList;
                Hashtable<Integer, Boolean> selectItemList = getSelectItemPosition();
                String displayPath = CommonResource.getCurrentFolderDisplayPath();

                for (Integer selectItem : selectItemList.keySet()) {
                    // Positions mapped to false are deselected entries and are skipped.
                    if (selectItemList.get(selectItem)) {
                        //set download path
                        String originalPath = CommonResource.getCurrentFolderPath();
                        // The target and download paths below are set on this new object, not on
                        // the entry in the list.
                        FileItem pItem = new FileItem(fileList.get(selectItem));
                        String targetPath = null;

                        // An empty current folder (search results) makes the item's own search
                        // path the download source when it has one.
                        if (originalPath == null || originalPath.equals("")) {
                            originalPath = new String(CommonResource.getCurrentFolderPath());
                            targetPath = originalPath;
                            if (pItem.getSearchPath() != null && pItem.getSearchPath().length() > 0) {
                                targetPath = pItem.getSearchPath();
                            }
                        } else {
                            targetPath = originalPath;
                        }
                        pItem.setTargetPathAndDisplayPath(targetPath, displayPath);
                        pItem.setDownloadDestPath(CommonResource.getDownloadDestFolderPath(mActivity, targetPath, session.getServer().getUniqueID(), false));

                        TransferTaskParam mTransferTaskParam = new TransferTaskParam("NasFileListFragment@multiSelect",
                                TransferStatusDefineValue.ActionTodo.DOWNLOAD, SelServer, pItem, pItem.getTargetPath(), TransferTaskParam.SyncType.NOT_SYNC);

                        mTransferManager.addTransferItem(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD, mTransferTaskParam);
                        // The size is 1 only when this item is the only queued download.
                        if (mTransferManager.getTransferList(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD).size() == 1) {
                            //just set first download, downloadServiceFolderModePath must set after add TransferManager model.
                            if (fileList.get(selectItem).getSearchPath() == null || fileList.get(selectItem).getSearchPath().equals(""))
                                downloadServiceFolderModePath = CommonResource.getCurrentFolderPath();
                            else
                                downloadServiceFolderModePath = fileList.get(selectItem).getSearchPath();
                        }

                        // Cached files whose names contain the item name with "/" turned into "-"
                        // are removed, so "a/b" matches any cache file containing "a-b".
                        File[] files = cacheDir.listFiles();
                        for (File delFile : files) {
                            if (delFile.getName().contains(fileList.get(selectItem).getName().toString().replace("/", "-"))) {
                                delFile.delete();
                            }
                        }
                    }
                }
                // The handler receives message 0 only after every selected item has been queued.
                mMultiDownloadInitializeFinishHandler.sendEmptyMessage(0);
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
        }
    }

    @Deprecated
    public class AsyncMultiDeleteTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
        private ArrayList<String> mNames;
        private ArrayList<String> mPaths;
        private NasDaemonTaskState mResult = new NasDaemonTaskState();

        public AsyncMultiDeleteTask(ArrayList<String> name, ArrayList<String> path) {
            this.mNames = name;
            this.mPaths = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // If the progress dialog cannot be shown, the task is cancelled and onCancelled
                // hides the dialog.
                showProgressDialog(true, false, true, null);
            } catch (Exception ex) {
                DebugLog.log(ex);
                this.cancel(true);
            }
        }

        @Override
        protected NasDaemonTaskState doInBackground(Void... params) {
            try {
                Context context = getContext();
                // Only the first path is used, so every name must be in that one folder.
                // mNames.size() is passed as the count.
                mResult = ListController.multiDelete(context, session, mPaths.get(0), mNames, mNames.size(), null);
                // Status 1 or 6 is taken as finished. Any other status is rewritten to -3 and the
                // delete is left to run on as a background task.
                if (mResult.getStatus() != 1 && mResult.getStatus() != 6) {
                    mResult.setStatus(-3);

                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                            .setContext(getContext())
                            .setSession(session)
                            .setStartTime(QCL_HelperUtil.getDateTimeNow())
                            .setPid(mResult.getPid())
                            .setSource(mPaths.get(0))
                            .setFileList(mNames)
                            .setState(mResult).build();

                    BackgroundTaskManager.getInstance().add(task);
                } else {
                    // Both branches register the task. Only this finished branch also clears the
                    // cache and the offline and synced records.
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                            .setContext(getContext())
                            .setSession(session)
                            .setStartTime(QCL_HelperUtil.getDateTimeNow())
                            .setPid(mResult.getPid())
                            .setSource(mPaths.get(0))
                            .setFileList(mNames)
                            .setState(mResult).build();

                    BackgroundTaskManager.getInstance().add(task);

                    //delete cache in sdcard
                    String urlPath = mActivity.getCacheDir() + "/" + URLEncoder.encode(mPaths.get(0), "UTF-8");
                    CacheParse.deleteCache(urlPath);

                    SyncProcessHelper syncProcessHelper = SyncProcessHelper.getInstance(mActivity);
                    QCL_Server selServer = mServer;
                    for (String fileName : mNames) {
                        // Records are removed per name under the single source folder, once for
                        // offline files and once for the synced view.
                        syncProcessHelper.removeOfflineFileInfo(true, mPaths.get(0), fileName, selServer, true);
                        syncProcessHelper.removeSyncedViewInfo(mPaths.get(0), fileName, selServer);
                    }
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
            // mResult is returned even after an exception, so onPostExecute always runs with the
            // last known state.
            return mResult;
        }

        @Override
        protected void onCancelled() {
            showProgressDialog(false, true, false, null);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(NasDaemonTaskState result) {
            super.onPostExecute(result);
            showProgressDialog(false, true, false, null);

            // The background task list opens after every delete, whatever the result.
            Intent intent = new Intent(mActivity, BackgroundTaskListActivity.class);
            startActivity(intent);

        }
    }
}
