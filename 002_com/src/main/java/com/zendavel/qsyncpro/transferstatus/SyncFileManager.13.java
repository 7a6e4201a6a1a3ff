package com.zendavel.qsyncpro.transferstatus;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.FileObserver;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.BlackListDatabaseManager;
import com.zendavel.qsyncpro.database.FileUpdateCenterDatabaseManager;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncLogDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncLogPauseDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.INotifyToFragCallback;
import com.zendavel.qsyncpro.nasfilelist.IOnListItemListener;
import com.zendavel.qsyncpro.nasfilelist.IThreadComplete;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Matcher;

public class SyncFileManager {

    public interface OnSetFolderSync {
        void onStopFinish(String folder_path, boolean isFolder, boolean isSucc);
    }

    /**
     * The pending NAS-side action is cleared only when it equals the given one. A different action
     * recorded for the same path stays.
     */
    public void removeCheckTriggerEvent(String path, TransferStatusDefineValue.ActionTodo todo, boolean isFolder) {
        TransferStatusDefineValue.ActionTodo oldTodo = getFormattedPathToSyncActionByNasSide(isFolder, path);
        if (oldTodo == todo) {
            removeFormattedPathToSyncActionByNasSide(isFolder, path);
        }
    }

    private Context mContext = null;
    private long mAutoSyncUpdateInterval = -1;
    /**
     * An interval of -1 means auto sync is off. Otherwise it is on only with an available network
     * that is not a 3G connection.
     */
    public boolean isEnableAutoSync() {
        if(mAutoSyncUpdateInterval == -1) {
            return false;
        }
        boolean networkConnected = QCL_NetworkCheck.networkIsAvailable(mContext);
        boolean is3GConnected = QCL_NetworkCheck.is3GConnected();
        if (networkConnected && !is3GConnected) {
            return true;
        }
        return false;

    }
    private INotifyToFragCallback mNotifyToFragCallback = null;

    /**
     * Always true, because folder sync is always treated as enabled.
     */
    public @Deprecated
    boolean isEnableFolderSync(){

        return true;
    }


    /**
     * Removes every record tied to the server from logs, paused logs, offline files, synced views,
     * transfers, update center, smart delete and black list.
     */
    public final void deleteFromBDWhenDeleteServer(String serverUniqueId) {
        //Delete log.
        QsyncLogDatabaseManager qsyncLogDatabaseManager = QsyncLogDatabaseManager.getInstance();
        qsyncLogDatabaseManager.deleteByServerUniqueId(serverUniqueId);

        QsyncLogPauseDatabaseManager qsyncLogPauseDatabaseManager = QsyncLogPauseDatabaseManager.getInstance();
        qsyncLogPauseDatabaseManager.deleteByServerUniqueId(serverUniqueId);

        OfflineFileInfoDatabaseManager offlineFileInfoDatabaseManager = OfflineFileInfoDatabaseManager.getInstance();
        offlineFileInfoDatabaseManager.deleteByServerUniqueId(serverUniqueId);

        SyncedViewDatabaseManager.getInstance().deleteByServerUniqueId(serverUniqueId);
        //Delete transfer data.
        QsyncTransferDatabaseManager qsyncTransferDatabaseManager = QsyncTransferDatabaseManager.getInstance();
        qsyncTransferDatabaseManager.deleteByServerUniqueId(serverUniqueId);
        FileUpdateCenterDatabaseManager.getInstance().deleteByServerUniqueId(serverUniqueId);
        SmartDeleteManager.getInstance().deleteSmartDeleteByServerUniqueId(serverUniqueId);
        BlackListDatabaseManager.getInstance().deleteByServerUniqueId(serverUniqueId);
    }

    /**
     * Limits the deletion to the given paths of the server. Black list entries are removed one
     * path at a time.
     */
    public final void deleteFromBDWhenDeleteServer(String serverUniqueId, ArrayList<String> deletePathList) {
        QsyncLogDatabaseManager.getInstance().deleteFolderSync(serverUniqueId, deletePathList);

        QsyncLogPauseDatabaseManager.getInstance().deleteFolderSync(serverUniqueId, deletePathList);

        QsyncTransferDatabaseManager.getInstance().deleteFolderSync(serverUniqueId, deletePathList);

        OfflineFileInfoDatabaseManager.getInstance().deleteFolderSync(serverUniqueId, deletePathList);

        SyncedViewDatabaseManager.getInstance().deleteFolderSync(serverUniqueId, deletePathList);

        SmartDeleteManager.getInstance().deleteSmartDelete("deleteFromBDWhenDeleteServer", serverUniqueId, deletePathList);

        BlackListDatabaseManager instance = BlackListDatabaseManager.getInstance();
        for (String deletePath : deletePathList) {
            instance.deleteBlackList(mContext, serverUniqueId, deletePath, true);
        }
    }

    private QCL_ThreadPool mOfflineThreadPool = null;
    /**
     * shutdownNow interrupts running jobs. Clearing the field makes the next submit build a fresh
     * pool.
     */
    public void OfflineThreadPoolShutdown() {
        if (mOfflineThreadPool != null) {
            mOfflineThreadPool.shutdownNow();
            mOfflineThreadPool = null;
        }
    }

    /**
     * Creates the pool lazily after a shutdown. A job whose id is already in the pool is dropped
     * and only logged. This keeps one refresh per id.
     */
    public void OfflineThreadPoolSubmitTaskJob(long pID, int pGroup, QCL_ThreadPool.JobCallable job){
        if(mOfflineThreadPool == null || mOfflineThreadPool.isShutdown()){
            mOfflineThreadPool = new QCL_ThreadPool("OfflineRefresh", true);
        }
        if(!mOfflineThreadPool.hasThreadById(pID)){
            mOfflineThreadPool.SubmitJob(pID, pGroup, job);
        }else{
            DebugLog.log("Offline submit task already in thread pool, pId:"+pID);
        }

    }

    /**
     * Does nothing when no pool exists yet or after shutdown.
     */
    public void OfflineThreadPoolSetPriorityFirstByGroup(int pGroup) {
        if (mOfflineThreadPool == null){
            return;
        }
        mOfflineThreadPool.setPriorityFirstByGroupId(pGroup);
    }

    private HashMap<String, IOnListItemListener> mIOnListItemListenerSet = new HashMap<>();
    public IOnListItemListener getOnNasFileListItemListener() {
        return mIOnListItemListener;
    }
    /**
     * A null listener removes the entry for the tag. Otherwise the entry for the tag is replaced.
     */
    public void setOnNasFileListItemListener(String pTag, IOnListItemListener pListener) {
        if(pListener == null){
            mIOnListItemListenerSet.remove(pTag);
        }else {
            mIOnListItemListenerSet.put(pTag, pListener);
        }
    }

    private Hashtable<String, TransferStatusDefineValue.ActionTodo> mSyncActionByNasSide= new Hashtable<>();
    public final INotifyToFragCallback getNotifyToFragCallback() {
        return mNotifyToFragCallback;
    }

    public final void setNotifyToFragCallback(INotifyToFragCallback callback) {
        mNotifyToFragCallback = callback;
    }
    public boolean shouldHandleLocalEventToRemoteFolderSyncDirectory(@NonNull final QCL_Server server, @NonNull String path) {
        String serverUniqueID = server.getUniqueID();

        // Checked after getUniqueID, so only a null path returns false here. A null server throws
        // above.
        if(path == null){
            return false;
        }

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        Boolean enabled = sharedPreferences.getBoolean("folder_sync_is_enabled", false);
        String folderSyncServerUniqueId = sharedPreferences.getString("folder_sync_server_uniqueid", "");

        // True only when folder sync is enabled, this server is the configured folder-sync server,
        // and the path is one of its remote folder-sync folders. A missing stored server id
        // defaults to "", which never equals a real id.
        if(enabled && folderSyncServerUniqueId.equals(serverUniqueID)) {
            FolderSyncPairManager folderSyncPairManager = FolderSyncPairManager.getInstance(mContext);
            if(folderSyncPairManager.isFolderSyncRemoteFolder(server.getUniqueID(), path)==false) {
                return false;
            }
            return true;
        }else {
            return false;
        }

    }



    /**
     * For local dir event handle
     */
    public TransferStatusDefineValue.TypeCode uploadFileToRemoteFolderSyncDirectory(@NonNull String serverUniqueKey, @NonNull TransferManager transferManager, @NonNull QCL_Server server,
                                         @NonNull String localPath, @NonNull FileItem fileItem,
                                         @NonNull TransferStatusDefineValue.TypeCode typeCode,
                                         @NonNull TransferStatusDefineValue.ActionTodo actionTodo) {
        // Any null argument returns null without queueing. This is despite the @NonNull
        // annotations.
        if(serverUniqueKey == null || transferManager == null || server == null) {
            return null;
        }
        if (localPath == null) {
            return null;
        }
        if (fileItem == null) {
            return null;
        }

        if (actionTodo == null) {
            return null;
        }

        TransferTaskParam.SyncType syncType = TransferTaskParam.SyncType.NOT_SYNC;
        String remote_dest_folder_path = fileItem.getTargetPath();

        if (remote_dest_folder_path == null) {
            return null;
        }

        boolean shouldHandle = shouldHandleLocalEventToRemoteFolderSyncDirectory(server, remote_dest_folder_path);

        // Paths outside folder sync are queued only for a plain TYPE_UPLOAD. Every other type code
        // returns null and nothing is queued.
        if (shouldHandle == false) {
            if (typeCode != TransferStatusDefineValue.TypeCode.TYPE_UPLOAD) {
                return null;
            }
        }
        TransferStatusDefineValue.ActionTodo actionTodoToFolderSyncFolder = TransferStatusDefineValue.ActionTodo.NONE;

        fileItem.setTransferStatus(1);

        if( shouldHandle ) {
            typeCode = TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD;
            syncType = TransferTaskParam.SyncType.FOLDER_SYNC;
            String removePathAfterCopyOrMoveToFolderSyncFolder = null;

            FolderSyncPairManager folderSyncPairManager;

            // For UPLOAD and MOVE, the download destination becomes the paired local folder-sync
            // directory. The task then copies or moves the file into it after transferring.
            // DELETE_AT_LOCAL and MKDIR_AT_LOCAL need no copy and are queued as sync downloads.
            // Any other action keeps TYPE_SYNC_UPLOAD and has no local copy step.
            switch (actionTodo) {
                case UPLOAD:
                    folderSyncPairManager = FolderSyncPairManager.getInstance(mContext);
                    removePathAfterCopyOrMoveToFolderSyncFolder = folderSyncPairManager.getFolderSyncLocalDir(fileItem.getServerUniqueId(), remote_dest_folder_path);
                    fileItem.setDownloadDestPath(removePathAfterCopyOrMoveToFolderSyncFolder);
                    fileItem.setPath(localPath);
                    actionTodoToFolderSyncFolder = TransferStatusDefineValue.ActionTodo.COPY_AT_LOCAL;
                    break;
                case MOVE:
                    folderSyncPairManager = FolderSyncPairManager.getInstance(mContext);
                    removePathAfterCopyOrMoveToFolderSyncFolder = folderSyncPairManager.getFolderSyncLocalDir(fileItem.getServerUniqueId(), remote_dest_folder_path);
                    fileItem.setDownloadDestPath(removePathAfterCopyOrMoveToFolderSyncFolder);
                    fileItem.setPath(localPath);
                    actionTodoToFolderSyncFolder = TransferStatusDefineValue.ActionTodo.MOVE_AT_LOCAL;
                    break;
                case DELETE_AT_LOCAL:
                case MKDIR_AT_LOCAL:
                    //don't need copy
                    folderSyncPairManager = FolderSyncPairManager.getInstance(mContext);
                    removePathAfterCopyOrMoveToFolderSyncFolder = folderSyncPairManager.getFolderSyncLocalDir(fileItem.getServerUniqueId(), remote_dest_folder_path);
                    fileItem.setDownloadDestPath(removePathAfterCopyOrMoveToFolderSyncFolder);
                    fileItem.setPath(localPath);
                    fileItem.setTransferStatus(4);
                    typeCode = TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD;
                    break;
                default:
            }
        }

        // Stored as the enum constant's name.
        fileItem.setActionTodo(String.valueOf(actionTodo));
        TransferTaskParam taskParam = new TransferTaskParam(serverUniqueKey, actionTodo, server, fileItem, fileItem.getTargetPath(), syncType, fileItem.getQsyncLogId(), null);
        // NONE means no local copy or move into the folder-sync directory is attached to the task.
        if(actionTodoToFolderSyncFolder != TransferStatusDefineValue.ActionTodo.NONE) {
            taskParam.setCopyMoveToFolderSyncFolder(actionTodoToFolderSyncFolder);
        }
        transferManager.addTransferItem(typeCode, taskParam);
        // Returns the type code actually queued. This may differ from the one passed in.
        return typeCode;
    }

    /**
     * Returns the new local folder path, or "" when the server is null or no offline row matches.
     */
    public String renameOfflineFolder(String parentPath, String oldName, String newName, QCL_Server server) {
        String newLocalFolderPath = "";
        if (server == null) {
            DebugLog.log("server is null");
            return "";
        }
        String oldFolderPath = SyncUtils.formatDir(parentPath + oldName);
        String newFolderPath = SyncUtils.formatDir(parentPath + newName);
        // old local folder path -> renamed local folder path
        Hashtable<String, String> renamedFolders = new Hashtable<>();
        OfflineFileInfoDatabaseManager offlineFileInfoDatabaseManager = OfflineFileInfoDatabaseManager.getInstance();
        Cursor cursor = offlineFileInfoDatabaseManager.query(server.getNASUid(), server.getNasUserId(), oldFolderPath, "");
        if (cursor != null) {
            try {
                // Only the first matching row is used, so at most one folder mapping is renamed.
                if (cursor.moveToFirst()) {
                    SyncProcessHelper.getInstance(mContext);
                    FileItem fileItem = SyncProcessHelper.parseOfflineFileInfo(cursor);
                    if (fileItem != null && fileItem.getTargetPath() != null) {
                        String oldLocalFolderPath = CommonResource.getDownloadDestFolderPath(mContext, fileItem.getTargetPath(), server.getUniqueID(), true);
                        // replace the last folder name of the local path with the new name
                        String renamedLocalFolderPath = oldLocalFolderPath.replaceFirst("([^\\/])+\\/$", Matcher.quoteReplacement(newName + "/"));
                        // The folder is moved on disk only if it exists. The database rows below
                        // are renamed either way.
                        if (new QCL_File(mContext, oldLocalFolderPath).exists()) {
                            getInstance(mContext).notTriggerEventMove(oldLocalFolderPath, renamedLocalFolderPath, true);
                        }
                        renamedFolders.put(oldLocalFolderPath, renamedLocalFolderPath);
                        offlineFileInfoDatabaseManager.renameDirectory(server.getUniqueID(), oldFolderPath, newFolderPath, oldLocalFolderPath, renamedLocalFolderPath, OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE);
                        SyncedViewDatabaseManager.getInstance().renameDirectory(server.getUniqueID(), oldFolderPath, newFolderPath, oldLocalFolderPath, renamedLocalFolderPath, OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE);
                        newLocalFolderPath = renamedLocalFolderPath;
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                cursor.close();
            }
        }
        // Runs after the cursor is closed. Monitoring stops on both the old and the renamed path.
        try {
            if (renamedFolders.size() > 0) {
                for (String oldLocalFolderPath : renamedFolders.keySet()) {
                    String renamedLocalFolderPath = renamedFolders.get(oldLocalFolderPath);
                    StopMonitorDirectory(oldLocalFolderPath, true);
                    StopMonitorDirectory(renamedLocalFolderPath, true);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return newLocalFolderPath;
    }

    /**
     * Returns the new local file path, or "" when the server is null, no row matches or no local
     * file exists.
     */
    public String renameOfflineFile(String parentPath, String oldName, String newName, QCL_Server server) {
        String newLocalFilePath = "";
        if (server == null) {
            DebugLog.log("server is null");
            return "";
        }
        // old local file path -> renamed local file path
        Hashtable<String, String> renamedFiles = new Hashtable<>();
        OfflineFileInfoDatabaseManager offlineFileInfoDatabaseManager = OfflineFileInfoDatabaseManager.getInstance();
        Cursor cursor = offlineFileInfoDatabaseManager.query(server.getNASUid(), server.getNasUserId(), parentPath, oldName);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        SyncProcessHelper.getInstance(mContext);
                        FileItem fileItem = SyncProcessHelper.parseOfflineFileInfo(cursor);
                        if (fileItem != null) {
                            String offlineFileDestFolder = CommonResource.getOfflineFileDestFolder(mContext, server);
                            if (offlineFileDestFolder != null && !offlineFileDestFolder.equals("")) {
                                String targetPath = fileItem.getTargetPath();
                                // Builds the local folder from the offline root plus the NAS
                                // target path, without its leading slash. For example,
                                // "/storage/Offline/" with "/Public/a" gives
                                // "/storage/Offline/Public/a/".
                                offlineFileDestFolder = offlineFileDestFolder + (targetPath.startsWith("/") ? targetPath.substring(1) : targetPath);
                                if (!offlineFileDestFolder.endsWith("/")) {
                                    offlineFileDestFolder = offlineFileDestFolder + "/";
                                }
                            }
                            String oldLocalFilePath = offlineFileDestFolder + fileItem.getName();
                            String renamedLocalFilePath = offlineFileDestFolder + newName;
                            // The local file is moved, and its monitoring switched, only if it
                            // exists. Otherwise the method returns "", but the stored file_name is
                            // still updated below.
                            if (new QCL_File(mContext, oldLocalFilePath).exists()) {
                                QCL_File renamedFile = new QCL_File(mContext, renamedLocalFilePath);
                                getInstance(mContext).notTriggerEventMove(oldLocalFilePath, renamedLocalFilePath, false);
                                newLocalFilePath = renamedFile.getPath();
                                renamedFiles.put(oldLocalFilePath, renamedLocalFilePath);
                            }
                        }
                    }
                    // Runs whenever a row matched, so database names follow the NAS rename even
                    // with no local copy.
                    ContentValues values = new ContentValues();
                    values.put("file_name", newName);
                    offlineFileInfoDatabaseManager.update(values, server.getNASUid(), server.getNasUserId(), parentPath, oldName, false);
                    SyncedViewDatabaseManager.getInstance().update(values, server.getNASUid(), server.getNasUserId(), parentPath, oldName, false);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                cursor.close();
            }
            try {
                if (renamedFiles.size() > 0) {
                    for (String oldLocalFilePath : renamedFiles.keySet()) {
                        String renamedLocalFilePath = renamedFiles.get(oldLocalFilePath);
                        String uniqueID = server.getUniqueID();
                        FileItem oldFileItem = FileItem.newFileItem(false, oldLocalFilePath, SyncUtils.formatPath(false, parentPath, oldName));
                        oldFileItem.setServerUniqueId(uniqueID);
                        FileItem renamedFileItem = FileItem.newFileItem(false, renamedLocalFilePath, SyncUtils.formatPath(false, parentPath, newName));
                        renamedFileItem.setServerUniqueId(uniqueID);
                        // The watcher moves from the old path to the renamed one, so later events
                        // are reported under the new name.
                        StopMonitorFile(oldFileItem, true);
                        StartMonitorFile(renamedFileItem, true);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return newLocalFilePath;
    }

    /**
     * Kept only for callers. It does nothing.
     */
    @Deprecated
    public final void WaitForDeleteFolderSyncFolder(@NonNull QCL_Session session, Handler handler, int operationID) {

    }

    /**
     * Folder keys go through formatDir, so one folder maps to one key. File paths are used as
     * given. Hashtable rejects null keys and values, so a null path or action throws.
     */
    private synchronized void  setFormattedPathToSyncActionByNasSide(boolean isFolder, String path, TransferStatusDefineValue.ActionTodo actionTodo){
        String formattedPath = isFolder?SyncUtils.formatDir(path):path;
        mSyncActionByNasSide.put(formattedPath, actionTodo);
    }

    private synchronized TransferStatusDefineValue.ActionTodo removeFormattedPathToSyncActionByNasSide(boolean isFolder, String path) {
        String formattedPath = isFolder?SyncUtils.formatDir(path):path;
        return mSyncActionByNasSide.remove(formattedPath);
    }

    private synchronized TransferStatusDefineValue.ActionTodo getFormattedPathToSyncActionByNasSide(boolean isFolder, String path){
        String formattedPath = isFolder?SyncUtils.formatDir(path):path;
        return mSyncActionByNasSide.get(formattedPath);
    }

    private OnSetFolderSync mISetStartFolderSync = null;
    public void setSetStartFolderSync(OnSetFolderSync setStartFolderSync) {
        mISetStartFolderSync = setStartFolderSync;
    }

    private class FileObserverItem {
        FileObserver mSingleFileObserver;
        FileItem mFileItem;
        boolean isWatching = false;
        boolean isFolderSync = false;

        public FileObserverItem(FileObserver singleFileObserver, FileItem fileItem, boolean isFolderSync){
            mSingleFileObserver = singleFileObserver;
            mFileItem = fileItem;
            // A new item counts as watching from construction.
            isWatching = true;
            this.isFolderSync = isFolderSync;
        }

        /**
         * The watched directory is the item's download destination path.
         */
        public String getPathDir() {
            return mFileItem.getDownloadDestPath();
        }

        public String getPathFileName() {
            return mFileItem.getName();
        }

        public boolean isWatching() {
            return isWatching;
        }

        public void setWatching(boolean watching) {
            isWatching = watching;
        }
    }
    private class JobTask extends QCL_ThreadPool.QCL_Job {
        @Nullable private Class<?> fromFrag;
        @Nullable private String serverUniqueId;
        private FolderSyncManager.IFolderSyncListener folderSyncListener = null;
        public JobTask(@Nullable Class<?> fromFrag, @Nullable String serverUniqueId, FolderSyncManager.IFolderSyncListener folderSyncListener){
            super();
            this.fromFrag = fromFrag;
            this.serverUniqueId = serverUniqueId;
            this.folderSyncListener = folderSyncListener;
        }

        public void onThreadStart(long threadId, int groupId, int jobCount) {

        }

        /**
         * Only the last queued task runs the full offline update. Earlier tasks return with no
         * work, so a burst of refresh requests collapses into one. It always returns null.
         */
        @Override
        public Long call() throws Exception {
            if(isLastTask()) {
                SyncFileManager.getInstance(mContext).updateAllOfflineFileByServerUniqueId(fromFrag, serverUniqueId, folderSyncListener);
            }
            return null;
        }
    }
    private class TrashRecoveryRunnable implements Runnable {
        private Context context;
        private QCL_Server server;
        private boolean isFolder;
        private String fileDir;
        private String fileName;
        private IThreadComplete threadComplete;
        public TrashRecoveryRunnable(Context context, QCL_Server server, boolean isFolder, String fileDir, String fileName, IThreadComplete threadComplete){
            this.context = context;
            this.server = server;
            this.isFolder = isFolder;
            this.fileDir = fileDir;
            this.fileName = fileName;
            this.threadComplete = threadComplete;
        }
        @Override
        public void run() {
            QBW_CommandResultController commandResultController = new QBW_CommandResultController();
            SessionManager singletonSessionMgr = SessionManager.getSingletonObject();
            QCL_Session session = singletonSessionMgr.acquireSession(server, commandResultController);
            // Cleared after acquiring the session so it starts empty for the trashRecovery call.
            commandResultController.reset();
            // A status of 1 counts as a successful restore. threadComplete is called only on
            // failure. Success is recorded as folder-sync event log entries instead.
            if (ListController.trashRecovery(context, session, isFolder, fileDir, fileName, commandResultController).getStatus() == 1) {
                //Moved from TRASH_RECOVERY to Remote Folder to sync folder
                String uniqueID = server.getUniqueID();
                String remotePath = SyncUtils.formatPath(isFolder,fileDir,fileName);

                FolderSyncPairManager folderSyncPairManager = FolderSyncPairManager.getInstance(mContext);
                String thisFolderSyncLocalDir = folderSyncPairManager.getFolderSyncLocalDir(uniqueID, remotePath);

                // A restored folder also triggers a download into its paired local directory. A
                // restored file is only logged.
                if(isFolder) {
                    qbox_get_sync_log.Data newData = null;
                    newData = new qbox_get_sync_log.Data(isFolder, 4, "", remotePath, thisFolderSyncLocalDir, TransferTaskParam.SyncType.FOLDER_SYNC);
                    newData.setRemoteLogId();
                    FolderSyncManager.getInstance(mContext).insertEventLogToDb("TrashRecoveryRunnable1", newData, uniqueID);
                    downloadIfNewRemotePathExist("TrashRecoveryRunnable", server, isFolder, thisFolderSyncLocalDir, "", "");
                }else {
                    qbox_get_sync_log.Data newData = null;
                    newData = new qbox_get_sync_log.Data(isFolder, 4, "", remotePath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                    newData.setRemoteLogId();
                    FolderSyncManager.getInstance(mContext).insertEventLogToDb("TrashRecoveryRunnable2", newData, uniqueID);
                }

            }else {
                if(threadComplete != null) {
                    threadComplete.onCompleted(null);
                }
            }
        }
    }
}
