package com.zendavel.qsyncpro.nasfilelist;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.cast.CastDevice;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * File list of offline-browsing items. It handles row taps, detail commands, and cancelling
 * offline state for files and folders.
 */
public class OfflineFolderFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {

    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

    private String mDownloadFolderPath = null;
    protected boolean mConnectCastManually = false;// true while a cast device is connected
    private boolean mCancelClickItemCastProcess = false;
    private FileItem currentFile = null;
    private String mSelectItemType = "";
    private String mDefaultBrowseFolder = null;
    private QCL_Server mNotLoginServer = null;

    private Handler mCastProgressHandler;
    public class BaseChromecastListener extends MediaCastListenerImpl {

        @Override
        public void onRemoteMediaInvoke() {
            DebugLog.log("--> BaseChromecastListener  onRemoteMediaInvoke");
            // The cancel flag is consumed once. If the progress dialog saw a key press, the next
            // remote-media event only clears the flag and skips playback, and the event after that
            // plays again.
            if (mConnectCastManually) {
                if (mCancelClickItemCastProcess) {
                    mCancelClickItemCastProcess = false;
                } else {
                    if(currentFile != null) {
                        mCastProgressHandler.sendEmptyMessage(2);
                        if(mSelectItemType.equals(CommonResource.PHOTO_TYPE)) {
                            gotoPhotoPlayer();
                        }else if(mSelectItemType.equals(CommonResource.VIDEO_TYPE)) {
                            gotoVideoPlayer(currentFile);
                        }else if(mSelectItemType.equals(CommonResource.AUDIO_TYPE)) {
                            gotoAudioPlayer();
                        }
                    }
                }
            } else {
                // The flag is cleared without a cast connection too, so a stale cancel cannot
                // swallow the first event after a later connect.
                mCancelClickItemCastProcess = false;
            }
        }

        @Override
        public void onDeviceConnected(CastDevice remoteDevice) {
            DebugLog.log("--> BaseChromecastListener  onDeviceConnected");
            mConnectCastManually = true;
        }

        @Override
        public void onDeviceDisconnected() {
            DebugLog.log("--> BaseChromecastListener  onDeviceDisconnected");
            mConnectCastManually = false;
        }
    }

    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            mCancelClickItemCastProcess = true;
            currentFile = null;
            return false;
        }
    }
    public void onViewPageSwitch() {

    }
    private IFileOperation mIFileOperation = new IFileOperation() {
        @Override
        public void doDisableOffline(ArrayList<FileItem> selectedMap) {
            doOfflineBrowsingOff(selectedMap);
        }

        @Override
        public void doDisableOfflineMulti(ArrayList<FileItem> selectedFileList) {}

        @Override
        public void doDelete() {
        }
    };
    private interface IFileOperation {
        void doDelete();
        void doDisableOffline(ArrayList<FileItem> selectedFileList);
        void doDisableOfflineMulti(ArrayList<FileItem> selectedFileList);
    }
    @Override
    protected void doFileDetailCommand(boolean isFolderItem, int itemPosition,
            int command) {
        super.doFileDetailCommand(isFolderItem, itemPosition, command);

        // The base command still runs in advanced search mode; only the handling below is skipped.
        if (CommonResource.isInAdvancedSearchMode()) {
            return;
        }
        // This guards against positions past the end, for example when the list changed before the
        // command arrived.
        if(mFileList == null || itemPosition >= mFileList.size()){
            return;
        }
        final FileItem currentFileItem = mFileList.get(itemPosition);
        switch(command){
            case 5: // rename
                if ( !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    break;
                }
                showRenameFileDialog(currentFileItem.getTargetPath(), currentFileItem);
                break;
            case 8: // delete
                if ( !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    break;
                }
                showDeleteFileDialog(currentFileItem.getTargetPath(), currentFileItem);
                break;
            case 6: // copy
                if ( !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    break;
                }
                doCopyFile(mServer, currentFileItem.getTargetPath(), currentFileItem);
                break;
            case 7: // move
                if ( !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    break;
                }
                doMoveFile(mServer,currentFileItem.getTargetPath(), currentFileItem);
                break;
            // Share works on the downloaded local copy, so unlike the NAS operations it needs no
            // network check.
            case 2: // share
                QCL_File mQfile = new QCL_File(mActivity,currentFileItem.getDownloadDestPath(),currentFileItem.getName());
                FileOperateManager.getInstance(mActivity).LocalShareFile(mActivity,mQfile);
                break;
            case 0: // pick up file
                singleEvent.onItemClick(null,null,itemPosition,0);
                break;
            case 18: // disable offline
                final boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);

                // The permission state is captured before the check. If it was already held, the
                // granted callback does nothing and execution falls through to the disable below.
                // Otherwise this call returns, and on grant the callback re-enters
                // doFileDetailCommand with the same arguments, which runs
                // super.doFileDetailCommand a second time.
                DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        if(!hasStoragePermission) {
                            doFileDetailCommand(isFolderItem, itemPosition, command);
                            SyncFileManager.getInstance(mActivity).prepareFileObserverThread("OfflineFolderFileListFragment@2");
                        }
                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                        Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                    }
                });

                // Without storage permission, stop here. The granted callback re-runs this
                // command, so disabling now would run it twice.
                if(!hasStoragePermission) {
                    return;
                }

                ArrayList<FileItem> mFileItems = new ArrayList();
                mFileItems.add(currentFileItem);
                mIFileOperation.doDisableOffline(mFileItems);
                break;
            case 20: // disable offline (folders and files)
                final ArrayList<String> remotePathList = new ArrayList<String>();

                // For a folder, the path is passed through SyncUtils.formatDir before lookup. The
                // list holds at most this one item, and it stays empty when the item is not
                // offline.
                String remotePath = currentFileItem.getTargetPath() + currentFileItem.getName();
                if ( CommonResource.isFolderType(currentFileItem.getType()) )
                    remotePath = SyncUtils.formatDir(remotePath);
                if ( FileDetailsController.isOfflineBrowsingFile(mActivity, currentFileItem, mServer) ){
                    remotePathList.add(remotePath);
                }
                if ( remotePathList.size() == 0 ) {
                    ShowSimpleDialog(mActivity, getString(R.string.aboutNote), getString(R.string.all_selected_item_was_not_offline));
                }
                else {
                    // Without a current server, the item's own server is looked up by its unique
                    // id.
                    QCL_Server removeOfflineServer = mServer;
                    if ( removeOfflineServer == null )
                        removeOfflineServer = new QBW_ServerController(mActivity).getServer(currentFileItem.getServerUniqueId());
                    final QCL_Server finalRemoveOfflineServer = removeOfflineServer;
                    String message = getString(R.string.cancel_offline_message);
                    QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title), message,
                            false, "", null,
                            R.string.str_yes,
                            R.string.str_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doOfflineBrowsingByFolderFileMix(remotePathList, true, finalRemoveOfflineServer,
                                            new IThreadComplete() {
                                                @Override
                                                public void onCompleted(Object object) {
                                                    // onCompleted may run off the main thread. The
                                                    // refresh is called directly, while the toast is
                                                    // posted to the UI thread and dropped if the
                                                    // activity is gone.
                                                    mIOnListItemListener.onListRefresh(true);
                                                    if (mActivity != null ) {
                                                        mActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if ( mActivity == null || mActivity.isDestroyed() )
                                                                    return;

                                                                Toast.makeText(mActivity, mActivity.getString(R.string.cancel_offline_file_success), Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                }
                            }, null);
                }
                break;
        }
    }

    private void ShowSimpleDialog(Context pContext, String pTitle, String pMsg) {
        // The listener does nothing, so the button only dismisses the dialog.
        QBU_DialogManagerV2.showMessageDialog(pContext, pTitle,
                pMsg, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                    }
                });
    }

    @Deprecated
    public void onDownloadFolderClicked() {
        if(currentPickMode != null) {
            resetToSinglePickMode();
        }
        // The breadcrumb is replaced with a single entry for the download folder, not appended to.
        mLinkedCurrentFolderPath.clear();
        mLinkedCurrentFolderPath.add(new FolderInfo(mDownloadFolderPath));
        setCurrentFolderPath(mLinkedCurrentFolderPath);
    }
    @Override
    public void onFileInfoClick(boolean isFolder, int itemPosition,FileItem currentFile,Drawable fileTypeImage,QCL_Server currentServer,QCL_Session currentSession) {

        // Info clicks are forwarded only when the host activity implements IDrawerSetInfo;
        // otherwise they are ignored.
        if(mActivity instanceof IDrawerSetInfo){
            ( (IDrawerSetInfo)mActivity).notifyFileInfoClick(getFragmentUniqueID(), isFolder, itemPosition,currentFile,fileTypeImage,currentServer,currentSession, 2);
        }
    }
    public void setDefaultBrowseFolder(String folder) {
        mDefaultBrowseFolder = folder;
    }

    // MultiSelectAdapter.OnFileItemClickListener interface

    @Override
    public void onFileItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With choice mode NONE a tap opens the item; in a selection mode it toggles the item's
        // checked state.
        if (mListView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            singleEvent.onItemClick(parent, view, position, id);
        } else {
            onUpdateItemCheckedStatusEvent.onItemClick(null, view, position, id);
        }
    }

    @Override
    public boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            return onItemLongClickListener.onItemLongClick(parent, view, position, id);
        } else {
            // Long press is not consumed while selecting, so it gets no special handling there.
            return false;
        }
    }

    @Override
    protected String getFragmentUniqueID() {
        return "OfflineFolderFileListFragment";
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_nas_file_list;
    }
    
    private void doOfflineBrowsingOff(final ArrayList<FileItem> list){
        // TransferManager is initialised before the empty-list return, so it exists even when
        // there is nothing to disable.
        if(TransferManager.getInstance() == null) {
            TransferManager.initialize(mActivity,mServer);
        }
        if(list == null || list.size() < 1) {
            return;
        }
        FileItem item = list.get(0);
        QCL_Server selServer = mServer;
        // On a logged-in server mServer is used, otherwise mNotLoginServer.
        if (SyncFileManager.getInstance(mActivity).isLoginServer()) {
            selServer = mServer;
        } else {
            selServer = mNotLoginServer;
        }
        // Only the first item's offline state decides whether the dialog is shown, but on confirm
        // every item in the list is processed.
        final boolean isOfflineBrowsing =FileDetailsController.isOfflineBrowsingFile(getContext(), item, selServer);
        if(isOfflineBrowsing){
            final QCL_Server finalSelServer = selServer;
            QBU_DialogManagerV2.showMessageDialog(mActivity,
                    getString(R.string.notification_cancel_Title),
                    getString(R.string.cancel_offline_message),
                    false, "", null,
                    R.string.str_yes,
                    R.string.str_no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for(FileItem item : list) {
                                // The same offline state read from the first item is passed for
                                // every item in the list.
                                doOfflineBrowsing(isOfflineBrowsing, "OfflineFolderFileListFragment", finalSelServer, item.getTargetPath(), item);
                            }
                            // Reloads the current folder from offset 0 after all items are
                            // handled.
                            getFileListThread(CommonResource.getCurrentFolderPath(), 0, false,true );
                        }
                    }, null);
        }
    }

    private void enteringTeamFolder(FileItem currentFileItem) {
        // The display path is built from the translated team-folder label, not from the item name.
        mLinkedCurrentFolderPath.add(new FolderInfo("/" + currentFileItem.getName(), "" + "/" + getString(R.string.accepted_team_folder), CommonResource.FOLDER_TYPE_QSYNC_TEAM));
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        getFileListThread(3);
    }

    private void enteringQsyncFolder(FileItem currentFileItem) {
        mLinkedCurrentFolderPath.add(new FolderInfo("/home/.Qsync", "" + "/Qsync", CommonResource.FOLDER_TYPE_QSYNC));
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        // Reset to the first page of 500 rows with no saved scroll position. These fields are
        // static, so the reset applies to every instance.
        showStart=0;
        showCount=500;
        resumePosition=-1;
        getFileListThread(0);
    }

    private void enteringRootFolder(FileItem currentFileItem) {
        mLinkedCurrentFolderPath.add(new FolderInfo("/" + currentFileItem.getFolderPath()));
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        getFileListThread(1);
    }

    // Paging state of the file list
    public static int resumePosition = -1;
    public static int showStart = 0;
    public static int showCount = 500;

    @Deprecated
    private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer> {
        
        private static final int success = 0;
        private static final int err_deleting_folder = 1;
        private static final int err_deleting_child_file = 2;
        private static final int err_deleting_file = 3;
        private File errorFile;
        
        @Override
        protected void onPreExecute() {
            Toast.makeText(mActivity, R.string.deleting_files, Toast.LENGTH_SHORT).show();
        }

        /**
         * Depth-first: children go before their directory, since File.delete fails on a non-empty
         * directory. The walk stops at the first failure and records that file in errorFile. A
         * file that is already gone counts as success, returning 0.
         */
        private int recursiveDelete(File file) {
            // listFiles returns null for a non-directory or an I/O error; in that case only the
            // file itself is deleted.
            if (file.isDirectory() && file.listFiles() != null) {
                for (File child : file.listFiles()) {
                    if (child.isDirectory()) {
                        int ret = recursiveDelete(child);
                        if (ret > 0)
                            return ret;
                    } else {
                        // If the parent disappears during the walk, the rest is treated as done.
                        if (!file.exists())
                            return 0;
                        if (!child.delete()) {
                            errorFile = child;
                            return err_deleting_child_file;
                        }
                    }
                }
            }
            if (file.exists() && !file.delete())
            {
                errorFile = file;
                // The file type is read after the failed delete to pick between the file and
                // folder error codes.
                return file.isFile() ? err_deleting_file : err_deleting_folder;   
            }
            return 0;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Object... params) {        	
            // params[0] is either a List<File> or a single File. For a list, the first failing
            // entry ends the run and later entries are not attempted.
            Object obj = params[0];
            if (obj instanceof List<?>) {
                List<File> files = (List<File>) obj;
                for (File file : files) {
                    int retCode = recursiveDelete(file);
                    if (retCode != success)
                        return retCode;
                }
                return 0;
            } else {
                return recursiveDelete((File) obj);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
                case success:
                    // On success the listing is refreshed through the same handler the refresh
                    // control uses.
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
            }
        }
    }
    
    @Deprecated
    public class AsyncMultiDeleteTask extends AsyncTask<Void,Void,NasDaemonTaskState> {

        private NasDaemonTaskState mResult = new NasDaemonTaskState();
        private ArrayList<String> mNames;
        private ArrayList<String> mPaths;

        public AsyncMultiDeleteTask(ArrayList<String> names, ArrayList<String> paths) {
            mNames = names;
            mPaths = paths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                showProgressDialog(true, false, true, null);
            }catch(final Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
        }
        @Override
        protected NasDaemonTaskState doInBackground(Void... arg0) {
            try {
                // Every name is deleted relative to mPaths.get(0); the other entries of mPaths are
                // not read. An empty mPaths throws here, and the catch below returns the initial
                // state.
                mResult = ListController.multiDelete(getContext(),OfflineFolderFileListFragment.this.session,mPaths.get(0),mNames,mNames.size(),null);
                // Only statuses 1 and 6 are treated as accepted. Any other status is rewritten to
                // -3 before the task is registered, so the background list records it with that
                // state.
                if(mResult.getStatus() != 1 && mResult.getStatus() != 6) {
                    mResult.setStatus(-3);
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder().setContext(getContext()).setSession(OfflineFolderFileListFragment.this.session).setStartTime(QCL_HelperUtil.getDateTimeNow()).setPid(mResult.getPid()).setSource(mPaths.get(0)).setFileList(mNames).setState(mResult).build();
                    BackgroundTaskManager.getInstance().add(task);
                } else {
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder().setContext(getContext()).setSession(OfflineFolderFileListFragment.this.session).setStartTime(QCL_HelperUtil.getDateTimeNow()).setPid(mResult.getPid()).setSource(mPaths.get(0)).setFileList(mNames).setState(mResult).build();
                    BackgroundTaskManager.getInstance().add(task);

                    // The cached listing for the source folder is keyed by its URL-encoded path
                    // under the cache dir. It is dropped so the next listing reflects the
                    // deletion.
                    CacheParse.deleteCache(mActivity.getCacheDir() + File.separator+ URLEncoder.encode(mPaths.get(0), "UTF-8"));

                    QCL_Server server = OfflineFolderFileListFragment.this.session.getServer();
                    // For each deleted name, both the offline record and the synced-view record
                    // are removed, using the session's server.
                    for(String item : mNames) {
                        //delete file info of sync processing
                        SyncProcessHelper.getInstance(mActivity).removeOfflineFileInfo(true, mPaths.get(0), item, server, true);
                        //delete file info of syncview
                        SyncProcessHelper.getInstance(mActivity).removeSyncedViewInfo(mPaths.get(0), item, server);
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged; onPostExecute still runs with whatever mResult holds
                // at that point.
                DebugLog.log(e);
            }
            return mResult;
        }
        
        @Override
        protected void onCancelled() {
            showProgressDialog(false,true,false,null);
            super.onCancelled();
        }
        
        @Override
        protected void onPostExecute(NasDaemonTaskState result) {
            super.onPostExecute(result);
            // The task list opens whatever the result, including a failed start.
            showProgressDialog(false, true, false, null);
            // Show the background task list
            Intent intent = new Intent(mActivity, BackgroundTaskListActivity.class);
            startActivity(intent);
        }
        
    }

}
