package com.zendavel.qsyncpro.transferstatus;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.commons.io.FilenameUtils;

public class SyncFileManager {

    private Context mContext = null;

    protected final NasDaemonTaskState deleteFolderSyncFile(QCL_Server targetServer, FileItem parsedFileItem, TransferTaskParam.SyncType syncType, EnumUtil.SyncMethod syncMethod, boolean showDeleteSuccessFailNotification, boolean keepFile) {
        NasDaemonTaskState nasDaemonTaskState = new NasDaemonTaskState();
        SyncProcessHelper syncProcessHelper = SyncProcessHelper.getInstance(mContext);
        int[] remoteFileType = new int[1];
        FileItem deleteRecord = parsedFileItem;

        // Smart delete is checked before any NAS work. When it handles the item, it has already
        // set status 7 and updated the records, so nothing below runs and the local file info is
        // left in place.
        if (DeleteSmartDeleteLogByFileWasGone(targetServer, parsedFileItem, showDeleteSuccessFailNotification, nasDaemonTaskState)) {
            return nasDaemonTaskState;
        }

        if (SyncUtils.isApplyRemoteSyncMethod(syncMethod)) {
            // The session manager is initialised once, on first use, before any session is
            // requested; later calls reuse it.
            if (!QBW_SessionManager.getSingletonObject().isInited()) {
                QBW_SessionManagerConfiguration configuration = new QBW_SessionManagerConfiguration.Builder(mContext)
                        .setAuthenticationAPI(new AuthController(mContext))
                        .seLoginStatusListener(null)
                        .setSupportRedirect(true)
                        .build();
                QBW_SessionManager.getSingletonObject().init(configuration);
            }

            if (isNetworkNotAvailable()) {
                nasDaemonTaskState.setStatus(-1);
                return nasDaemonTaskState;
            }

            QBW_CommandResultController qbwCmdResultController = new QBW_CommandResultController();
            QCL_Session session = QBW_SessionManager.acquireSingletonObject().acquireSession(targetServer, true, qbwCmdResultController);

            // A missing session or an empty sid ends with -1, the same status as no network.
            if (session == null || session.getSid().isEmpty()) {
                DebugLog.log("@deleteFolderSyncFile, get session fail, errorCode:" + qbwCmdResultController.getErrorCode());
                nasDaemonTaskState.setStatus(-1);
                return nasDaemonTaskState;
            }
            // Reset so the error code left by session acquisition is not read as the result of the
            // NAS file lookup.
            qbwCmdResultController.reset();
            // Fills remoteFileType[0] through the one-element array. Only 2 leads to a NAS delete
            // below, and 5 turns the final status into 7 at the end.
            syncProcessHelper.getNasFileInfo(parsedFileItem, session, remoteFileType, qbwCmdResultController);

            //format path
            String path = SyncUtils.formatDir(parsedFileItem.getTargetPath());
            String fileName = parsedFileItem.getName();
            boolean isFolderType = CommonResource.isFolderType(parsedFileItem.getType());
            if (isFolderType) {
                // Deleting the root of a shared folder is refused. Its local info is still cleared
                // and status 7 is returned.
                if (SyncUtils.isAtRootSharedFolder(parsedFileItem.getTargetPath())) {
                    DebugLog.log("Task want to delete root of share folder, forbid it");
                    syncProcessHelper.removeAllFileInfoByLocal(parsedFileItem, targetServer, false);
                    nasDaemonTaskState.setStatus(7);
                    return nasDaemonTaskState;
                }

                // A folder is deleted by naming it inside its parent, so fileName is taken from
                // path before path is replaced by the parent directory; swapping these two lines
                // would read the already-shortened path.
                fileName = SyncUtils.getParentFolderName(path);
                path = SyncUtils.getParentFolderDir(path);
            }

            ArrayList<String> fnList = new ArrayList<>();
            fnList.add(fileName);

            /** skip the record lookup when the file is kept and still exists on the NAS...*/
            boolean isFileGoneKeeped = false;
            // When the file is kept and remoteFileType is 2, the lookup is skipped and
            // deleteRecord stays as parsedFileItem, so the size and time used below come from the
            // caller's item.
            if (keepFile) {
                if (remoteFileType[0] == 2) {
                    isFileGoneKeeped = true;
                }
            }

            if (!isFileGoneKeeped) {
                /** get offline synced file record first...*/
                if (syncType == TransferTaskParam.SyncType.FOLDER_SYNC || syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                    deleteRecord = SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(
                            targetServer.getNASUid(),
                            targetServer.getNasUserId(),
                            parsedFileItem.getTargetPath(),
                            parsedFileItem.getName());

                    // Falls back to the synced view. If neither source has the item, it returns 5
                    // when keeping the file, else 7, without touching the NAS or the local info.
                    if (deleteRecord == null) {
                        deleteRecord = SyncProcessHelper.getInstance(mContext).getSyncedViewInfo(parsedFileItem.getTargetPath(), parsedFileItem.getName(), session.getServer());
                        if (deleteRecord == null) {
                            if (keepFile) {
                                nasDaemonTaskState.setStatus(5);
                            } else {
                                nasDaemonTaskState.setStatus(7);
                            }
                            return nasDaemonTaskState;
                        }
                    }
                }
            }

            /** do delete action here...*/
            if (remoteFileType[0] == 2) {
                if (syncType == TransferTaskParam.SyncType.FOLDER_SYNC || syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                    boolean isRightSizeTime = true;
                    if (!SyncUtils.isStringNotEmpty(deleteRecord.getSize())
                            || !SyncUtils.isStringNotEmpty(deleteRecord.getTime())) {
                        isRightSizeTime = false;
                    }

                    if (isRightSizeTime) {
                        // Size and time must parse as longs; a non-numeric value throws
                        // NumberFormatException out of this method.
                        nasDaemonTaskState = ListController.deleteAfterCheck(mContext, session, isFolderType, path, fileName, Long.parseLong(deleteRecord.getSize()), Long.parseLong(deleteRecord.getTime()));
                        DebugLog.log("[SYNC] - deleteAfterCheck, path:" + path + fileName + ", result:" + nasDaemonTaskState.getStatus());
                    } else {
                        nasDaemonTaskState.setStatus(7);
                        return nasDaemonTaskState;
                    }
                } else if (syncType == TransferTaskParam.SyncType.STOP_SYNC) {
                    // Stop sync always deletes as a folder with zero size and time, whatever
                    // isFolderType says.
                    nasDaemonTaskState = ListController.deleteAfterCheck(mContext, session, true, path, fileName, 0, 0);
                } else {
                    // Other sync types delete through multiDelete with a one-name list.
                    nasDaemonTaskState = ListController.multiDelete(mContext, session, path, fnList, 1, null);
                }
                DebugLog.log("[SYNC] - Path delete, result:" + nasDaemonTaskState.getStatus() +
                        ", folderPath:" + path +
                        ", fileName:" + fileName);
                // Any status other than 1 is written to the event log with type 4 and FOLDER_SYNC,
                // whatever syncType was.
                if (nasDaemonTaskState.getStatus() != 1) {
                    String logPath = SyncUtils.formatPath(isFolderType, path, fileName);
                    String localPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(parsedFileItem.getServerUniqueId(), logPath);
                    qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isFolderType, 4, "", logPath, localPath, TransferTaskParam.SyncType.FOLDER_SYNC);
                    data.setRemoteLogId();
                    FolderSyncManager.getInstance(mContext).insertEventLogToDb("deleteFolderSyncFile3", data, parsedFileItem.getServerUniqueId());
                }
            } else {
                DebugLog.log(String.format("[SYNC] - Path delete, Remote file not exist"));
            }
        } else {
            // Non-remote sync methods never touch the NAS. The delete counts as done, and
            // remoteFileType is forced to 2 so the check at the end removes the local file info.
            nasDaemonTaskState.setStatus(1);
            remoteFileType[0] = 2;
        }

        // Local file info is removed only on status 1. Every early return above keeps it, except
        // the shared-folder root case, which clears it itself.
        if (nasDaemonTaskState.getStatus() == 1) {
            syncProcessHelper.removeFileInfoByLocal(parsedFileItem, targetServer);
        }
        // Applied after the local removal, so remoteFileType 5 changes the reported status to 7
        // without undoing that removal.
        if (remoteFileType[0] == 5) {
            nasDaemonTaskState.setStatus(7);
        }
        return nasDaemonTaskState;
    }

    private boolean DeleteSmartDeleteLogByFileWasGone(QCL_Server targetServer, FileItem parsedFileItem, boolean showDeleteSuccessFailNotification, NasDaemonTaskState nasDaemonTaskState) {
        /** SMART DELETE , check is SMART DELETE enable. */
        SharedPreferences prefs = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        boolean isSmartDeleteEnable = prefs.getBoolean("pref_global_setting_smart_delete", false);

        boolean isSyncFolder = (FolderSyncPairManager.getInstance(mContext)).isFolderSyncRemoteFolder(parsedFileItem.getServerUniqueId(), parsedFileItem.getRemotePath());
        // Only applies when smart delete is on, no delete notification was asked for, and the
        // remote path belongs to a folder sync pair. Returning true tells the caller to stop.
        if (isSmartDeleteEnable && !showDeleteSuccessFailNotification && isSyncFolder) {
            String uniqueID = parsedFileItem.getServerUniqueId();
            SmartDeleteManager.getInstance().deleteSmartDelete("DeleteSmartDeleteLogByFileWasGone", parsedFileItem.isFolderType(), uniqueID, parsedFileItem.getRemotePath());
            nasDaemonTaskState.setStatus(7);
            //Clear the deleted mark of the file record in the DB.
            OfflineFileInfoDatabaseManager.getInstance().unMarkAsDeleted(uniqueID, targetServer.getNASUid(), targetServer.getNasUserId(), parsedFileItem.getTargetPath(), parsedFileItem.getName());
            updateDetectFileForFilterItem(uniqueID, parsedFileItem.getRemotePath(), 4000);
            return true;
        }
        return false;
    }

    public FolderSyncManager.SubmitTaskResult requestUploadFolderSyncFile(String serverUniqueId, boolean isFolderType, String targetPath, String parentPath, String
            baseFolderPath, int action, TransferTaskParam.SyncType syncType, long parentSeqNo, TransferTaskParam.TransferTaskListener listener) {

        FolderSyncManager.SubmitTaskResult request = FolderSyncManager.SubmitTaskResult.SUBMIT_NONE;

        String folderPath = "";
        String fileName;

        // A folder keeps parentPath as its directory with an empty name. A file is split, e.g.
        // "/a/b/c.txt" gives folderPath "/a/b/" and fileName "c.txt".
        if (isFolderType) {
            folderPath = SyncUtils.formatDir(parentPath);
            fileName = "";
        } else {
            folderPath = FilenameUtils.getFullPath(parentPath);
            fileName = FilenameUtils.getName(parentPath);
        }

        String fullPath = folderPath + fileName;
        // The NAS path is targetPath as a directory followed by the same file name; for a folder,
        // it is the directory alone.
        String nasPath = SyncUtils.formatDir(targetPath) + fileName;

        QCL_File file = new QCL_File(mContext, fullPath);
        // The local source must exist before anything is looked up or written to the database.
        if (!file.exists()) {
            return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_FILE_NOT_EXIST_LOCAL;
        }


        QBW_ServerController serverController = new QBW_ServerController(mContext);
        QCL_Server monitorServer = serverController.getMonitorServer(serverUniqueId, syncType.ordinal());
        if (monitorServer == null) {
            DebugLog.log("Error @uploadSyncFile, server is null");
            return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
        }

        monitorServer.setSameNasConfirmSuccess(true);

        FileItem uploadFile = SyncUtils.genBasicFileItem(true, monitorServer, mContext, null, isFolderType, nasPath, fullPath, baseFolderPath);

        String fullLocalPath = uploadFile.getDownloadDestPath();
        String nasRealPath = uploadFile.getTargetPath();

        // Each missing id or path ends with SUBMIT_ERR_DROP_LOG, and nothing is inserted or
        // queued.
        if (serverUniqueId != null && !serverUniqueId.isEmpty()) {
            if (fullLocalPath != null && !fullLocalPath.isEmpty()) {
                if (nasRealPath != null && !nasRealPath.isEmpty()) {
                    uploadFile.setInsertTime(QCL_HelperUtil.getUTCDateTimeNow());
                    uploadFile.setCompleteTime("");
                    // Size and modify time are read from the local file at request time and stored
                    // as strings.
                    uploadFile.setSize(Long.toString(file.length()));
                    uploadFile.setLocalLastModifyTime(String.valueOf(file.lastModified()));

                    uploadFile.setActionTodo(String.valueOf(TransferStatusDefineValue.ActionTodo.UPLOAD));

                    SyncProcessHelper syncProcessHelper = SyncProcessHelper.getInstance(mContext);
                    // The item is written to the transfer table and the synced view before it is
                    // queued.
                    syncProcessHelper.insertFileItemIntoDb(mContext, monitorServer, uploadFile, syncType, TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
                    syncProcessHelper.insertFileItemToSyncedView(mContext, monitorServer, uploadFile, syncType);

                    DebugLog.log("[SYNCED]On file changed ready to upload: target:" +
                                uploadFile.getTargetPath() +
                                ", fileName:" + uploadFile.getName());

                    uploadFile.setTransferStatus(1);
                    // Action 12 queues a MKDIR task, anything else an UPLOAD; both go under
                    // TYPE_SYNC_UPLOAD.
                    if (action == 12) {
                        request = TransferManager.getInstance().addTransferItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD,
                                new TransferTaskParam("uploadFolderSyncFile", TransferStatusDefineValue.ActionTodo.MKDIR, monitorServer,
                                        uploadFile, uploadFile.getTargetPath(), syncType, parentSeqNo, listener));
                    } else {
                        request = TransferManager.getInstance().addTransferItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD,
                                new TransferTaskParam("uploadFolderSyncFile", TransferStatusDefineValue.ActionTodo.UPLOAD, monitorServer,
                                        uploadFile, uploadFile.getTargetPath(), syncType, parentSeqNo, listener));
                    }
                } else {
                    DebugLog.log("Error @uploadSyncFile, nasPath is null");
                    return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
                }
            } else {
                DebugLog.log("Error @uploadSyncFile, downloadDestPath is null");
                return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
            }
        } else {
            DebugLog.log("Error @uploadSyncFile, server uniqueID is null");
            return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
        }

        return request;
    }

    /**
     * Same as the overload below with no size, which leaves the recorded size at "0".
     */
    public FolderSyncManager.SubmitTaskResult requestDownloadFolderSyncFile(String serverUniqueId, boolean isFolderType, String targetPath, String baseFolderPath, String nasRootDir, TransferStatusDefineValue.ActionTodo action, TransferTaskParam.SyncType syncType, long parentSeqNo, boolean fromSmartDelete, TransferTaskParam.TransferTaskListener listener) {
        return requestDownloadFolderSyncFile(serverUniqueId, isFolderType, targetPath, baseFolderPath, nasRootDir, null, action, syncType, parentSeqNo, fromSmartDelete, listener);
    }


    public FolderSyncManager.SubmitTaskResult requestDownloadFolderSyncFile(String serverUniqueId, boolean isFolderType, String targetPath, String baseFolderPath, String nasRootDir, String size, TransferStatusDefineValue.ActionTodo action, TransferTaskParam.SyncType syncType, long parentSeqNo, boolean fromSmartDelete, TransferTaskParam.TransferTaskListener listener) {
        FolderSyncManager.SubmitTaskResult request = FolderSyncManager.SubmitTaskResult.SUBMIT_NONE;

        QBW_ServerController serverController = new QBW_ServerController(mContext);
        QCL_Server monitorServer = serverController.getMonitorServer(serverUniqueId, syncType.ordinal());

        FileItem downloadFile = this.genBasicFileItemWithMonitor(true, monitorServer, null, isFolderType, targetPath, baseFolderPath, nasRootDir);
        // Size defaults to "0" when the caller gives none.
        downloadFile.setSize("0");
        if (size != null) {
            downloadFile.setSize(size);
        }
        downloadFile.setServerUniqueId(serverUniqueId);
        downloadFile.setTransferStatus(4);

        SyncProcessHelper syncProcessHelper = SyncProcessHelper.getInstance(mContext);
        syncProcessHelper.insertFileItemIntoDb(mContext, monitorServer, downloadFile, syncType, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
        syncProcessHelper.insertFileItemToSyncedView(mContext, monitorServer, downloadFile, syncType);

        TransferTaskParam taskParam = new TransferTaskParam("requestDownloadFolderSyncFile",
                action, monitorServer, downloadFile, downloadFile.getTargetPath(), syncType, parentSeqNo, listener);
        taskParam.setSmartDeleteRestoreItem(fromSmartDelete);
        // The offline table status is updated only after the task has been queued.
        request = TransferManager.getInstance().addTransferItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, taskParam);
        SyncProcessHelper.getInstance(mContext).updateOfflineTableTransferStatus(mContext, monitorServer, downloadFile);
        return request;
    }


    /**
     * Same steps as the download request under a different task tag; the caller's action decides
     * what the queued task does.
     */
    public FolderSyncManager.SubmitTaskResult requestMKDirFolderSyncFile(String serverUniqueId, boolean isFolderType, String targetPath, String baseFolderPath,
                                                       String nasRootDir, String size, TransferStatusDefineValue.ActionTodo action, TransferTaskParam.SyncType syncType, long parentSeqNo, boolean fromSmartDelete, TransferTaskParam.TransferTaskListener listener) {
        FolderSyncManager.SubmitTaskResult request = FolderSyncManager.SubmitTaskResult.SUBMIT_NONE;

        QBW_ServerController serverController = new QBW_ServerController(mContext);
        QCL_Server monitorServer = serverController.getMonitorServer(serverUniqueId, syncType.ordinal());

        FileItem downloadFile = this.genBasicFileItemWithMonitor(true, monitorServer, null, isFolderType, targetPath, baseFolderPath, nasRootDir);
        downloadFile.setSize("0");
        if (size != null) {
            downloadFile.setSize(size);
        }
        downloadFile.setServerUniqueId(serverUniqueId);
        downloadFile.setTransferStatus(4);

        SyncProcessHelper syncProcessHelper = SyncProcessHelper.getInstance(mContext);
        syncProcessHelper.insertFileItemIntoDb(mContext, monitorServer, downloadFile, syncType, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
        syncProcessHelper.insertFileItemToSyncedView(mContext, monitorServer, downloadFile, syncType);

        request = FolderSyncManager.SubmitTaskResult.SUBMIT_NONE;

        TransferTaskParam taskParam = new TransferTaskParam("requestMKDirFolderSyncFile",
                action, monitorServer, downloadFile, downloadFile.getTargetPath(), syncType, parentSeqNo, listener);
        taskParam.setSmartDeleteRestoreItem(fromSmartDelete);
        request = TransferManager.getInstance().addTransferItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, taskParam);
        SyncProcessHelper.getInstance(mContext).updateOfflineTableTransferStatus(mContext, monitorServer, downloadFile);
        return request;
    }

    /**
     * Save the folder sync server settings, register the server as monitor server and start folder sync
     * for the given remote folders.
     *
     * @param targetServer  server to start folder sync with.
     * @param remoteDirList remote folders to sync.
     * @return parameter integrity check result.
     */
    @QsyncAnnotation.non_UiThread
    public final boolean enablePairFolder(final QCL_Server targetServer, final List<String> remoteDirList) {
        // A null server or list returns false. Past this point, the method always returns true,
        // whatever later steps do.
        if (targetServer == null || remoteDirList == null) {
            return false;//error exit
        }
        boolean ret = true;
        SharedPreferences prefs = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        //init all pref...
        final boolean isExistSharePref = SyncUtils.isExistSharePrefrence(mContext, "by_server_pref_" + targetServer.getUniqueID());

        //save default value
        prefs.edit()
                //folder sync mode
                .putString("folder_sync_server_name", targetServer.getName())
                .putString("folder_sync_server_uid", targetServer.getNASUid())
                .putString("folder_sync_folder_username", targetServer.getUsername())
                .putString("folder_sync_folder_passwd", QCL_DatabaseUtil.passwordEncode(targetServer.getPassword(), 1))
                .putBoolean("folder_sync_is_enabled", true)
                .commit();

        // commit() above blocks until the values are written, and the method is marked for non-UI
        // threads.
        QBW_ServerController serverController = new QBW_ServerController(mContext);
        serverController.newMonitorServer(targetServer);

        // An empty commit creates the per-server file, so later calls see it as existing.
        if (!isExistSharePref) {
            mContext.getSharedPreferences("by_server_pref_" + targetServer.getUniqueID(), Context.MODE_PRIVATE).edit().commit();
        }

        TransferManager transfer = TransferManager.getInstance();
        // If the transfer service is not bound yet, folder sync starts only once binding connects.
        // A disconnect is only logged, and sync is not started.
        if (transfer.getTransferService() != null) {
            StartFolderSync(targetServer.getUniqueID(), !isExistSharePref, remoteDirList);
        } else {
            transfer.changeService(mContext, true, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    DebugLog.log("TransferService - Service is null but connect success at enablePairFolder");
                    StartFolderSync(targetServer.getUniqueID(), !isExistSharePref, remoteDirList);
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    DebugLog.log("TransferService - Service is null and connect fail at enablePairFolder");
                }
            });
        }
        return ret;
    }

    /**
     * Sets up three fixed pairs. The lists below are parallel, so entry i of each describes one
     * pair and all must keep the same length.
     */
    @Deprecated
    public final boolean enableFolderSync(Context context, QCL_Session session, String mSessionSecoundLayout) {
        boolean ret = true;
        SharedPreferences prefs = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);

        // The session is checked before any preference is written.
        if (session == null || session.getSid().isEmpty()) {
            return false;//error exit
        }

        //save default value
        prefs.edit()
                //folder sync mode
                .putString("folder_sync_server_name", session.getServer().getName())
                .putString("folder_sync_server_uniqueid", session.getServer().getUniqueID())
                .putString("folder_sync_server_uid", session.getServer().getNASUid())
                .putString("folder_sync_folder_username", session.getServer().getUsername())
                .putString("folder_sync_folder_passwd", QCL_DatabaseUtil.passwordEncode(session.getServer().getPassword(), 1))
                .putBoolean("folder_sync_is_enabled", true)
                .commit();

        String userName = session.getServer().getUsername();
        //fixed test pair folder settings
        ArrayList<String> syncedShareFolderPathList = new ArrayList<>(Arrays.asList(
                "/" + "home" + "/" + ".Qsync" + "/" + "Mobile" + "/",
                "/" + "test100" + "/",
                "/" + "test200" + "/"
        ));

        ArrayList<String> syncedLocalPathList = new ArrayList<>(Arrays.asList(
                "/" + "storage/emulated/0/000" + "/" + "mobile" + "/",
                "/" + "storage/emulated/0/000" + "/" + "test100" + "/",
                "/" + "storage/emulated/0/000" + "/" + "test200" + "/"
        ));

        ArrayList<String> nasRealPathList = new ArrayList<>(Arrays.asList(
                "/" + "home" + "/" + ".Qsync" + "/",
                "/" + "test100a" + "/",
                "/" + "test200b" + "/"
        ));

        ArrayList<EnumUtil.SyncMethod> syncMethodList = new ArrayList<>(Arrays.asList(
                EnumUtil.SyncMethod.Both,
                EnumUtil.SyncMethod.Both,
                EnumUtil.SyncMethod.Both
        ));

        ArrayList<Boolean> syncEnabledList = new ArrayList<>(Arrays.asList(
                true,
                true,
                true
        ));

        ArrayList<Boolean> isTeamFolder = new ArrayList<>(Arrays.asList(
                false,
                false,
                false
        ));
        // Server registration and pair creation run on a new thread, so true is returned before
        // they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QBW_ServerController serverController = new QBW_ServerController(mContext);
                serverController.newMonitorServer(session.getServer());

                FolderSyncManager folderSyncManager = FolderSyncManager.getInstance(context);
                FolderSyncPairManager fsPairManager = FolderSyncPairManager.getInstance(mContext);
                fsPairManager.createPairFolderInfo(session, syncedShareFolderPathList, syncedLocalPathList, nasRealPathList, syncMethodList, syncEnabledList, isTeamFolder);

            }
        }).start();

        return ret;
    }

}
