package com.zendavel.qsyncpro.transferstatus;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FilterDirManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager.SubmitTaskResult;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.commons.io.FilenameUtils;

public class SyncFileManager {
    private Context mContext = null;
    private boolean mIsRemoteFolderSyncFolderMiss = false;

    /**
     * Applies a rename of one synced item. When the sync method covers the remote side, the NAS is
     * renamed first and renameTaskUpdateDb then rewrites the stored records. Several branches
     * return true or false early and skip the db update. The final result is true only when
     * cgiResult ends at 1 and, for remote methods, the db update returned SUBMIT_OK.
     */
    protected boolean renameTask(QCL_Server server, FileItem fileItem, long index, TransferTaskParam.SyncType syncType, EnumUtil.SyncMethod smartSyncMethod) {
        boolean isFolder = fileItem.isFolderType();
        // Files are split with FilenameUtils, e.g. getFullPath("/a/b/c.txt") gives "/a/b/" and
        // getName gives "c.txt". Folders use the SyncUtils parent helpers instead.
        String oldRemotePath = SyncUtils.formatPath(isFolder, fileItem.getTargetPath(), fileItem.getName());
        String newRemotePath = fileItem.getNewRemotePath();
        String oldLocalPath = SyncUtils.formatPath(isFolder, fileItem.getDownloadDestPath(), fileItem.getName());
        String newLocalPath = fileItem.getNewLocalPath();
        String oldRemoteFullDir;
        String oldRemoteName;
        String newRemoteFullDir;
        String newRemoteName;
        String oldLocalFullDir;
        String newLocalFullDir;
        // localChanged starts true so that without a remote sync method, where cgiResult is set to
        // 1 below, the local cleanup still runs.
        boolean localChanged = true;
        boolean remoteChanged = false;
        int cgiResult = -1;
        if (isFolder) {
            oldRemoteFullDir = SyncUtils.getParentFolderDir(oldRemotePath);
            oldRemoteName = SyncUtils.getParentFolderName(oldRemotePath);
            newRemoteFullDir = SyncUtils.getParentFolderDir(newRemotePath);
            newRemoteName = SyncUtils.getParentFolderName(newRemotePath);
            oldLocalFullDir = SyncUtils.getParentFolderDir(oldLocalPath);
            newLocalFullDir = SyncUtils.getParentFolderDir(newLocalPath);
        } else {
            oldRemoteFullDir = FilenameUtils.getFullPath(oldRemotePath);
            oldRemoteName = FilenameUtils.getName(oldRemotePath);
            newRemoteFullDir = FilenameUtils.getFullPath(newRemotePath);
            newRemoteName = FilenameUtils.getName(newRemotePath);
            oldLocalFullDir = FilenameUtils.getFullPath(oldLocalPath);
            newLocalFullDir = FilenameUtils.getFullPath(newLocalPath);
        }
        if (SyncUtils.isApplyRemoteSyncMethod(smartSyncMethod)) {
            QCL_Session session = null;
            // One-element out-parameter that getNasFileInfo fills with the status of the old
            // remote item.
            int[] oldNasIsFolderStatus = new int[1];
            // The session manager is set up here on first use if nothing has initialised it yet.
            if (!QBW_SessionManager.getSingletonObject().isInited()) {
                QBW_SessionManager.getSingletonObject().init(
                        new QBW_SessionManagerConfiguration.Builder(mContext)
                                .setAuthenticationAPI(new AuthController(mContext))
                                .seLoginStatusListener(null)
                                .setSupportRedirect(true)
                                .build());
            }
            if (isNetworkNotAvailable()) {
                return false;
            }
            QBW_CommandResultController commandResultController = new QBW_CommandResultController();
            session = QBW_SessionManager.acquireSingletonObject().acquireSession(server, true, commandResultController);
            // A null session or empty sid means no NAS call can be made, so records are left
            // untouched.
            if (session == null || session.getSid().isEmpty()) {
                DebugLog.log("get session fail, errorCode:" + commandResultController.getErrorCode());
                return false;
            }
            SyncProcessHelper.getInstance(mContext).getNasFileInfo(isFolder, oldRemoteFullDir, oldRemoteName, session, oldNasIsFolderStatus, null);
            // Lookup status 2 leads to the NAS rename and status 5 to the local existence checks.
            // Any other status leaves cgiResult at -1, so the method returns false without
            // touching the db.
            if (oldNasIsFolderStatus[0] == 2) {
                // The rename passes newRemoteFullDir as the directory holding oldRemoteName, so
                // old and new names must share one parent directory.
                cgiResult = ListController.rename(session, newRemoteFullDir, oldRemoteName, newRemoteName, null);
                DebugLog.log("[Rename] command result:" + cgiResult);
                if (cgiResult == 1) {
                    remoteChanged = true;
                    // For a folder with recorded upload failures under its target path, every item
                    // under the new local path gets an event log entry. remoteChanged is then
                    // cleared, so the per-item synced-view refresh below runs only for files.
                    if (isFolder) {
                        long failCount = OfflineFileInfoDatabaseManager.getInstance().itemFailCount(server.getUniqueID(), fileItem.getTargetPath(),
                                TransferStatusDefineValue.ActionTodo.UPLOAD.toString());
                        if (failCount > 0) {
                            localChanged = true;
                            List<String> localFolderItems = new ArrayList<>();
                            File oldFolderItem = new QCL_File(mContext, newLocalPath);
                            getLocalFolderItemRecursive(localFolderItems, oldFolderItem);
                            for (String path : localFolderItems) {
                                String remoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(server.getUniqueID(), path);
                                boolean isFolderItem = SyncUtils.isDirectoryByPath(path);
                                qbox_get_sync_log.Data eventData = new qbox_get_sync_log.Data(isFolderItem, 14, "",
                                        remoteDir, path, TransferTaskParam.SyncType.FOLDER_SYNC);
                                FolderSyncManager.getInstance(mContext).insertEventLogToDb("renameTask.for.folder", eventData, fileItem.getServerUniqueId());
                            }
                        } else {
                            localChanged = false;
                        }
                        remoteChanged = false;
                    } else {
                        localChanged = false;
                    }
                } else if (cgiResult == 2) {
                    DebugLog.log("Change cgiResult from 2 to 1");
                    remoteChanged = false;
                    if (isFolder) {
                        List<String> pathList = new ArrayList(Arrays.asList(newRemotePath));
                        SmartDeleteManager.getInstance().deleteSmartDelete("renameTask@1", fileItem.getServerUniqueId(),
                                pathList);
                        SyncFileManager.getInstance(mContext).ReScanFolderSync(false, new OnSetFolderSync() {
                            @Override
                            public void onStopFinish(String remote_folder_path, boolean result, boolean showAgain) {
                            }
                        }, null, pathList, pathList);
                        SyncProcessHelper.getInstance(mContext).removeFileInfoByLocal(fileItem, server);
                        return true;
                    }
                    int[] targetNasIsFolderStatus = new int[1];
                    FileItem newNasFileInfo = SyncProcessHelper.getInstance(mContext).getNasFileInfo(isFolder, newRemoteFullDir, newRemoteName, session, targetNasIsFolderStatus, null);
                    // Missing size or time defaults to 0. Long.parseLong throws
                    // NumberFormatException on a non-numeric string.
                    long fileSize = newNasFileInfo.getSize() != null ? Long.parseLong(newNasFileInfo.getSize()) : 0;
                    long fileTime = newNasFileInfo.getTime() != null ? Long.parseLong(newNasFileInfo.getTime()) : 0;
                    // The retry happens only when deleteAfterCheck reports status 1. Otherwise the
                    // method returns false and the existing NAS item and db records stay as they
                    // were.
                    if (ListController.deleteAfterCheck(mContext, session, isFolder, newRemoteFullDir, newRemoteName, fileSize, fileTime).getStatus() == 1) {
                        cgiResult = ListController.rename(session, newRemoteFullDir, oldRemoteName, newRemoteName, null);
                    } else {
                        return false;
                    }
                    if (cgiResult == 1) {
                        remoteChanged = true;
                        // An absent old local item is checked once more after 500 ms before it is
                        // treated as gone.
                        File oldItem = new QCL_File(mContext, fileItem.getDownloadDestPath() + fileItem.getName());
                        boolean isOldItemExist = oldItem.exists();
                        if (!isOldItemExist) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            isOldItemExist = oldItem.exists();
                        }
                        // Gone: its file info is removed. Still present: only its synced view is
                        // dropped and an event is logged for the old paths.
                        if (!isOldItemExist) {
                            SyncProcessHelper.getInstance(mContext).removeFileInfoByLocal(fileItem, server);
                        } else {
                            SyncProcessHelper.getInstance(mContext).removeSyncedViewByLocal(fileItem, server);
                            qbox_get_sync_log.Data eventData = new qbox_get_sync_log.Data(isFolder, 14, "",
                                    SyncUtils.formatPath(isFolder, oldRemoteFullDir, oldRemoteName), oldLocalPath, TransferTaskParam.SyncType.FOLDER_SYNC);
                            FolderSyncManager.getInstance(mContext).insertEventLogToDb("renameTask1", eventData, fileItem.getServerUniqueId());
                        }
                        return true;
                    } else {
                        localChanged = false;
                    }
                } else {
                    localChanged = false;
                }
            } else if (oldNasIsFolderStatus[0] == 5) {
                File oldItem = new QCL_File(mContext, oldLocalPath);
                boolean isOldItemExist = oldItem.exists();
                DebugLog.log("200117 - old item exist:" + isOldItemExist);
                if (isOldItemExist) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isOldItemExist = oldItem.exists();
                    DebugLog.log("200117 - old item exist 2:" + isOldItemExist);
                }
                if (isOldItemExist) {
                    EnumUtil.FilterReason reason = FilterDirManager.getInstance(mContext).isPathInAllFilterList(fileItem.getServerUniqueId(), oldRemotePath);
                    if (reason == EnumUtil.FilterReason.FILTER_NONE) {
                        qbox_get_sync_log.Data eventData = new qbox_get_sync_log.Data(isFolder, 14, "",
                                SyncUtils.formatPath(isFolder, oldRemoteFullDir, oldRemoteName), oldLocalPath, TransferTaskParam.SyncType.FOLDER_SYNC);
                        FolderSyncManager.getInstance(mContext).insertEventLogToDb("renameTask3", eventData, fileItem.getServerUniqueId());
                        DebugLog.log("200117 - old item exist and upload");
                    } else {
                        DebugLog.log("20200623 - oldRemotePath:" + oldRemotePath + ", filter reason:" + reason);
                    }
                    return true;
                } else {
                    // The old local item is gone, so the new local path goes to
                    // uploadIfNewLocalPathExist with the old remote directory and name. The db
                    // update then runs with cgiResult forced to 1 and remoteChanged false.
                    uploadIfNewLocalPathExist("renameTask2", server, isFolder, newLocalPath, oldRemoteFullDir, oldRemoteName);
                    localChanged = true;
                    cgiResult = 1;
                }
            } else {
                localChanged = false;
            }
        } else {
            // Without a remote sync method only the db records are renamed, and remoteChanged
            // stays false.
            cgiResult = 1;
        }
        boolean isSuccess = false;
        if (cgiResult == 1) {
            // ActionTodo.valueOf throws IllegalArgumentException if the stored action string
            // matches no constant.
            SubmitTaskResult submitTaskResult = renameTaskUpdateDb(fileItem.getServerUniqueId(), isFolder, oldLocalFullDir, newLocalFullDir,
                    oldRemoteName, newRemoteName, TransferStatusDefineValue.ActionTodo.valueOf(fileItem.getActionTodo()), index, syncType, null);
            if (remoteChanged) {
                QCL_Session session = null;
                QBW_CommandResultController commandResultController = new QBW_CommandResultController();
                session = QBW_SessionManager.acquireSingletonObject().acquireSession(server, true, commandResultController);
                FileItem newNasFileInfo = SyncProcessHelper.getInstance(mContext).getNasFileInfo(isFolder, newRemoteFullDir, newRemoteName, session, new int[2], null);
                if (newNasFileInfo != null) {
                    newNasFileInfo.setTargetPath(newNasFileInfo.getPath());
                }
                FileItem oldFileItem = SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(newRemoteFullDir, newRemoteName, server);
                QCL_File file = new QCL_File(mContext, newLocalPath);
                // If the new local file does not exist, the current time stands in for its
                // last-modified time.
                long lastModify = file.exists() ? file.lastModified() : System.currentTimeMillis();
                newNasFileInfo.setLocalLastModifyTime(String.valueOf(lastModify));
                SyncProcessHelper.getInstance(mContext).updateSyncedViewInfo(newNasFileInfo, server, syncType);
                DebugLog.log("20200806 - local item:" + String.format("L.time:%s, L.size:%s, L.name:%s", oldFileItem.getTime(), oldFileItem.getSize(), oldFileItem.getName()));
                DebugLog.log("20200806 - nas item:" + String.format("N.time:%s, N.size:%s, N.name:%s", newNasFileInfo.getTime(), newNasFileInfo.getSize(), newNasFileInfo.getName()));
                FileItem syncedItem = SyncProcessHelper.getInstance(mContext).getSyncedViewInfo(newRemoteFullDir, newRemoteName, server);
                DebugLog.log("20200806 - synced item:" + String.format("S.time:%s, S.size:%s, S.name:%s", syncedItem.getTime(), syncedItem.getSize(), syncedItem.getName()));
                qbox_get_sync_log.Data eventData = new qbox_get_sync_log.Data(isFolder, 14, "",
                        SyncUtils.formatPath(isFolder, newRemoteFullDir, newRemoteName), newLocalPath, TransferTaskParam.SyncType.FOLDER_SYNC);
                FolderSyncManager.getInstance(mContext).insertEventLogToDb("renameTask.for.file", eventData, fileItem.getServerUniqueId());
            }
            // If nothing remains at the old local path, all file info under it is removed. The
            // folder type is set so a folder's entries are covered.
            if (localChanged) {
                FileItem oldLocalFileItem = new FileItem();
                oldLocalFileItem.setDownloadDestPath(FilenameUtils.getFullPath(oldLocalPath));
                oldLocalFileItem.setName(FilenameUtils.getName(oldLocalPath));
                oldLocalFileItem.setType(isFolder ? CommonResource.FOLDER_TYPE : "");
                File oldItem = new QCL_File(mContext, oldLocalPath);
                if (!oldItem.exists()) {
                    SyncProcessHelper.getInstance(mContext).removeAllFileInfoByLocal(oldLocalFileItem, server, true);
                }
            }
            isSuccess = true;

            // A db update failure only fails the rename for remote sync methods. Local-only
            // renames succeed regardless.
            if (submitTaskResult != SubmitTaskResult.SUBMIT_OK && SyncUtils.isApplyRemoteSyncMethod(smartSyncMethod)) {
                DebugLog.log("renameTask update db fail");
                isSuccess = false;
            }
        }
        return cgiResult == 1 && isSuccess;
    }

    private boolean isNetworkNotAvailable() {
        if (!QCL_NetworkCheck.networkIsAvailable(mContext)) {
            DebugLog.log("Network is not available");
            return true;
        }
        return false;
    }

    /**
     * Builds an item and starts monitoring it in both directions. Uploads also monitor the parent
     * of localDir, e.g. "/sdcard/Sync/a.txt" gives "/sdcard/Sync/".
     */
    public FileItem genBasicFileItemWithMonitor(boolean isFolder, QCL_Server monitorServer, @Nullable FileItem fileItem, boolean isUpload,
                                                String remoteDir, String localDir, String tagMsg) {
        FileItem resultItem = SyncUtils.genBasicFileItem(isFolder, monitorServer, mContext, fileItem, isUpload, remoteDir, localDir, tagMsg);

        String parentDir = FilenameUtils.getFullPath(localDir);
        if (isUpload) {
            StartMonitorFile(resultItem, true);
            StartMonitorDirectory(parentDir, false);
        } else {
            StartMonitorFile(resultItem, true);
        }

        return resultItem;
    }

    /**
     * Queues a DELETE transfer for monitorItemPath under TYPE_SYNC_UPLOAD. Returns
     * SUBMIT_ERR_DROP_LOG when the server id is null or empty, or no monitor server matches it.
     */
    public FolderSyncManager.SubmitTaskResult requestDeleteFolderSyncFile(String serverUniqueId, boolean isFolder, @NonNull String remoteDir, String monitorItemPath, String desc, TransferTaskParam.SyncType syncType, String fileSize, String fileModifyTime, long transactionID, boolean isSmartDelete, TransferTaskParam.TransferTaskListener listener) {
        String parentDir;
        String name;
        // A folder keeps its whole formatted path as parentDir with an empty name. A file splits,
        // e.g. "/s/docs/a.txt" gives "/s/docs/" and "a.txt".
        if (isFolder) {
            parentDir = SyncUtils.formatDir(monitorItemPath);
            name = "";
        } else {
            parentDir = FilenameUtils.getFullPath(monitorItemPath);
            name = FilenameUtils.getName(monitorItemPath);
        }
        String filePath = parentDir + name;
        // When remoteDir is null, it is taken from the folder sync pair that holds parentDir.
        if(remoteDir == null){
            remoteDir =  FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(serverUniqueId, parentDir);
        }
        FileItem fileItem = SyncUtils.genBasicFileItem(mContext, null, isFolder, remoteDir, filePath, desc);
        fileItem.setServerUniqueId(serverUniqueId);

        // Size and time are overwritten only when given non-empty, so the values from
        // genBasicFileItem stay otherwise.
        if (SyncUtils.isStringNotEmpty(fileSize)) {
            fileItem.setSize(fileSize);
        }

        if (SyncUtils.isStringNotEmpty(fileModifyTime)) {
            fileItem.setTime(fileModifyTime);
        }

        if (isFolder) {
            // Sync delete folder
            fileItem.setType(CommonResource.FOLDER_TYPE);
            fileItem.setName(name);
            DebugLog.log("SyncFileManager, message delete folder:" + filePath);
        } else {
            fileItem.setName(name);
            DebugLog.log("SyncFileManager, message delete file:" + filePath);
        }

        QBW_ServerController serverController = new QBW_ServerController(mContext);
        if (serverUniqueId != null && !serverUniqueId.isEmpty()) {
            // The SyncType ordinal is the lookup key, so reordering that enum changes which server
            // is found.
            QCL_Server monitorServer = serverController.getMonitorServer(serverUniqueId, syncType.ordinal());
            if (monitorServer == null) {
                DebugLog.log("Error @uploadSyncFile, server is null");
                return SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
            }


            // Monitoring of the item stops before the delete is queued and is not restarted here.
            StopMonitorFile(fileItem, true);

            TransferTaskParam sourceTransferTaskParam = new TransferTaskParam("deleteFolderSyncFile", TransferStatusDefineValue.ActionTodo.DELETE, monitorServer, fileItem,
                    fileItem.getTargetPath(), syncType, transactionID, listener);
            sourceTransferTaskParam.setSmartDeleteItem(isSmartDelete);
            // Deletes from stopping sync are kept out of the transfer state view.
            if (syncType == TransferTaskParam.SyncType.STOP_SYNC) {
                sourceTransferTaskParam.setShowInTransferState(false);
            }
            return TransferManager.getInstance().addTransferItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, sourceTransferTaskParam);
        } else {
            DebugLog.log("Error @uploadSyncFile, server uniqueID is null");
            return SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
        }
    }

    /**
     * Synchronized so the flag check and queuing happen under one lock. When the remote folder is
     * flagged missing, nothing is queued and the listener gets SUBMIT_OK at once, so listener must
     * be non-null there. Otherwise DELETE_AT_LOCAL is queued under TYPE_SYNC_DOWNLOAD.
     */
    public synchronized FolderSyncManager.SubmitTaskResult requestDeleteFolderSyncFileAtLocal(QCL_Server monitorServer, FileItem fileItem, long transactionID, TransferTaskParam.TransferTaskListener listener) {
        SubmitTaskResult submitTaskResult = SubmitTaskResult.SUBMIT_NONE;
        if (mIsRemoteFolderSyncFolderMiss) {
            listener.onTaskComplete(fileItem, transactionID, SubmitTaskResult.SUBMIT_OK);
            submitTaskResult = SubmitTaskResult.SUBMIT_OK;
        } else {
            TransferTaskParam targetTransferTaskParam = new TransferTaskParam("deleteFolderSyncFileAtLocal", TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL, monitorServer, fileItem,
                    fileItem.getTargetPath(), transactionID, listener);
            submitTaskResult = TransferManager.getInstance().addTransferItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, targetTransferTaskParam);
        }

        return submitTaskResult;
    }

    /**
     * Callback reporting the result for a remote folder path. renameTask passes an empty
     * implementation.
     */
    public interface OnSetFolderSync {
        void onStopFinish(String remote_folder_path, boolean result, boolean showAgain);
    }

}
