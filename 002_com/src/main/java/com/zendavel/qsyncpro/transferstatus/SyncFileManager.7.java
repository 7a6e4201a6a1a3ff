package com.zendavel.qsyncpro.transferstatus;
import android.content.Context;
import androidx.annotation.NonNull;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;
import java.util.Collections;
import java.util.HashSet;
import org.apache.commons.io.FilenameUtils;

/**
 * Applies folder sync rename and move events to the local copy and to the offline file info and
 * synced view tables.
 */
public class SyncFileManager {

    private Context mContext = null;
    private String mFolderSyncServer = null;

    // *******************************************************
    // Local file event
    // *******************************************************

    /**
     * Applies a rename or move of a synced file or folder on the local side and updates the databases.
     *
     * @param srcFile      the file info of the renamed item
     * @param destServer   the monitored server
     * @param originTaskId the id of the originating task
     * @param syncType     the sync type
     * @param syncMethod   the sync method
     * @return 1 on success, 5 if the source no longer exists locally, -3 on error
     */
    protected int renameTaskForLocal(@NonNull FileItem srcFile, @NonNull QCL_Server destServer, long originTaskId, TransferTaskParam.SyncType syncType, EnumUtil.SyncMethod syncMethod) {
        boolean isDirectory = srcFile.isFolderType();
        String srcPath = SyncUtils.formatPath(isDirectory, srcFile.getDownloadDestPath(), srcFile.getName()); // before move
        // dstPath is already the full new path, while srcPath is built from the download dir and
        // name.
        String dstPath = srcFile.getNewLocalPath(); // after move
        QCL_File srcFileLocal = new QCL_File(mContext, srcPath);
        QCL_File dstFileLocal = new QCL_File(mContext, dstPath);
        // Folder paths are split with SyncUtils and file paths with FilenameUtils; for
        // "/a/b/c.txt" getFullPath gives "/a/b/" with the trailing separator and getName gives
        // "c.txt".
        String srcPathWithoutName = isDirectory ? SyncUtils.getParentFolderDir(srcPath) : FilenameUtils.getFullPath(srcPath);
        String srcName = isDirectory ? SyncUtils.getParentFolderName(srcPath) : FilenameUtils.getName(srcPath);
        String dstPathWithoutName = isDirectory ? SyncUtils.getParentFolderDir(dstPath) : FilenameUtils.getFullPath(dstPath);
        String dstName = isDirectory ? SyncUtils.getParentFolderName(dstPath) : FilenameUtils.getName(dstPath);

        boolean isOKToUpdateDb = false;

        NasDaemonTaskState nasDaemonTaskState = new NasDaemonTaskState();
        // The smart delete log for the source is cleared with a fresh task state before anything
        // else, so it is gone even when this method returns 5 or -3.
        DeleteSmartDeleteLogByFileWasGone(destServer, srcFile, false, nasDaemonTaskState);

        try {
            // move or rename for Apply Local option
            if (SyncUtils.isApplyLocalSyncMethod(syncMethod)) {
                boolean isSrcLocalExist = srcFileLocal.exists();
                boolean isDstLocalExist = dstFileLocal.exists();
                if (isSrcLocalExist) {
                    // Equal source and destination paths skip the move but still count as success,
                    // so the database is updated anyway.
                    if (!srcPath.equals(dstPath) && (isSrcLocalExist || !isDstLocalExist)) {
                        if (isDirectory) {
                            // For folders the move result alone decides whether the database is
                            // updated.
                            boolean moveResult = notTriggerEventMove(srcFileLocal.getPath(), dstFileLocal.getPath(), isDirectory);
                            DebugLog.log("move directory on local, from:" + srcFileLocal + ", to:" + dstFileLocal + ", moveResult:" + moveResult);
                            isOKToUpdateDb = moveResult;
                        } else {
                            // same extension: move through a temporary name
                            if (FilenameUtils.getExtension(srcPath).equalsIgnoreCase(FilenameUtils.getExtension(dstPath))) {
                                // With an unchanged extension the file moves in two steps through
                                // "<dst>.temp", e.g. "a.txt" to "A.txt" goes "a.txt" to
                                // "A.txt.temp" to "A.txt". A case-only rename therefore never
                                // moves a file straight onto a name that differs only in case.
                                String tempPath = dstPath + ".temp";
                                QCL_File tmpFile = new QCL_File(mContext, tempPath);
                                notTriggerEventMove(srcFileLocal.getPath(), tmpFile.getPath(), isDirectory);
                                notTriggerEventMove(tmpFile.getPath(), dstFileLocal.getPath(), isDirectory);
                            } else {
                                notTriggerEventMove(srcFileLocal.getPath(), dstFileLocal.getPath(), isDirectory);
                            }
                            DebugLog.log("move file on local, from:" + srcFileLocal + ", to:" + dstFileLocal);
                            // A file move counts as success whatever the two move calls report, so
                            // the database is always updated for files.
                            isOKToUpdateDb = true;
                        }
                    } else {
                        isOKToUpdateDb = true;
                    }
                } else {
                    // source no longer exists locally
                    TransferStatusDefineValue.ActionTodo actionTodoFromDB = TransferStatusDefineValue.ActionTodo.valueOf(srcFile.getActionTodo());
                    switch (actionTodoFromDB) {
                        case RENAME_AT_LOCAL:
                            // Only a pending RENAME_AT_LOCAL tries to fetch the item from its new
                            // remote path. Returning 5 skips the database update, the monitoring
                            // restart and the rescan.
                            downloadIfNewRemotePathExist("renameTaskForLocal", destServer, isDirectory, dstPath, srcPathWithoutName, srcName);
                            break;
                        default:
                            break;
                    }
                    return 5;
                }
            } else {
                // not Apply Local: only the database is updated, handled as a file
                isOKToUpdateDb = true;
                // isDirectory is cleared here, so a folder is renamed in the database through the
                // file branch, and the folder download and directory monitoring further down are
                // skipped.
                isDirectory = false;
            }

            if (isOKToUpdateDb) {
                // update database
                FolderSyncManager.SubmitTaskResult dbResult = renameTaskUpdateDb(srcFile.getServerUniqueId(),
                        isDirectory,
                        srcPathWithoutName, dstPathWithoutName,
                        srcName, dstName,
                        TransferStatusDefineValue.ActionTodo.valueOf(srcFile.getActionTodo()),
                        originTaskId, syncType, null);
                // A failed database update is an error only for Apply Local; for other methods the
                // method continues and still returns 1.
                if (dbResult != FolderSyncManager.SubmitTaskResult.SUBMIT_OK) {
                    if (SyncUtils.isApplyLocalSyncMethod(syncMethod)) {
                        return -3;
                    }
                }
                if (isDirectory) {
                    // request download
                    downloadIfNewRemotePathExist("renameTaskForLocal-Folder", destServer, isDirectory, dstPath, srcPathWithoutName, srcName);
                }
            }
        } catch (Exception e) {
            // Any exception, including a bad action name or a failed move, runs this with dstPath
            // before returning -3; monitoring and rescan are then skipped.
            removeFormattedPathToSyncActionByNasSide(isDirectory, dstPath);
            e.printStackTrace();
            return -3;
        }

        // Monitoring restarts only on the paths that reach here: success, or a database failure
        // outside Apply Local.
        StartMonitorFile(srcFile, true);
        if (isDirectory) {
            StartMonitorDirectory(dstPath, true);
            // use old path to rescan
            mediaStoreRescan(new HashSet<>(Collections.singleton(srcPathWithoutName)));
        } else {
            mediaStoreRescan(new HashSet<>(Collections.singleton(srcPath)));
        }
        return 1;
    }

    /**
     * Queues a rename task for a remote rename or move.
     *
     * @param monitorServerUniID   the unique id of the monitored server
     * @param isDirectory          whether the item is a folder
     * @param rawOldRemoteDir      the old remote dir
     * @param rawNewRemoteDir      the new remote dir
     * @param rawOldName           the old name
     * @param rawNewName           the new name
     * @param tmpPendingActionTodo the pending action
     * @param originTaskId         the id of the originating task
     * @param syncType             the sync type
     * @param listener             the task listener
     * @return the result of queueing the task
     */
    public FolderSyncManager.SubmitTaskResult requestRenameTask(String monitorServerUniID,
                                                         boolean isDirectory, String rawOldRemoteDir, String rawNewRemoteDir, String rawOldName, String rawNewName,
                                                         TransferStatusDefineValue.ActionTodo tmpPendingActionTodo, long originTaskId,
                                                         TransferTaskParam.SyncType syncType, TransferTaskParam.TransferTaskListener listener) {
        // The result becomes addTransferItem's result or an error code. A missing id, missing
        // server or unsupported path gives SUBMIT_ERR_DROP_LOG, and any exception gives
        // SUBMIT_ERR_KEEP_LOG.
        FolderSyncManager.SubmitTaskResult queueResult = FolderSyncManager.SubmitTaskResult.SUBMIT_OK;
        try {
            boolean isNewRemoteSchemeValid = false;
            QBW_ServerController serverController = new QBW_ServerController(mContext);
            if ((monitorServerUniID != null) && (!monitorServerUniID.isEmpty())) {
                // get monitor QCL_Server
                QCL_Server monitorServer = serverController.getMonitorServer(monitorServerUniID, syncType.ordinal());
                if (monitorServer != null) {
                    String rawOldRemotePath = SyncUtils.formatPath(isDirectory, rawOldRemoteDir, rawOldName);
                    String rawNewRemotePath = SyncUtils.formatPath(isDirectory, rawNewRemoteDir, rawNewName);
                    String oldNasEncryptPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(monitorServerUniID, rawOldRemotePath);
                    String newNasEncryptPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(monitorServerUniID, rawNewRemotePath);
                    FileItem srcFile = null;
                    // get file info from db.
                    if (isDirectory) {
                        // Folders are looked up by full path with an empty name, files by dir plus
                        // name.
                        srcFile = SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(monitorServer.getNASUid(), monitorServer.getNasUserId(), rawOldRemotePath, "");
                    } else {
                        srcFile = SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(monitorServer.getNASUid(), monitorServer.getNasUserId(), rawOldRemoteDir, rawOldName);
                    }
                    // set old path
                    if (srcFile == null) {
                        // With no database record a new item is built from the paths. Its size
                        // comes from the old local file, else from the new one, else it stays
                        // unset.
                        srcFile = FileItem.newFileItem(isDirectory, oldNasEncryptPath, rawOldRemotePath);
                        QCL_File oldLocalEncryptFile = new QCL_File(mContext, oldNasEncryptPath);
                        QCL_File newLocalEncryptFile = new QCL_File(mContext, newNasEncryptPath);
                        if (oldLocalEncryptFile.exists()) {
                            srcFile.setSize(String.valueOf(oldLocalEncryptFile.length()));
                        } else if (newLocalEncryptFile.exists()) {
                            srcFile.setSize(String.valueOf(newLocalEncryptFile.length()));
                        }
                    }
                    if (rawNewRemotePath != null && (rawNewRemotePath.startsWith("qtf://") || rawNewRemotePath.startsWith("/"))) {
                        isNewRemoteSchemeValid = true;
                    } else {
                        // skip if scheme is not supported
                        DebugLog.log("Error move directory, at request, newRemotePath:" + rawNewRemotePath);
                        isNewRemoteSchemeValid = false;
                        queueResult = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
                    }
                    if (!isNewRemoteSchemeValid) {
                        return queueResult;
                    }
                    srcFile.setNewLocalPath(newNasEncryptPath);
                    srcFile.setNewRemotePath(rawNewRemotePath);
                    // The server id on the item comes from mFolderSyncServer, not from
                    // monitorServerUniID.
                    srcFile.setServerUniqueId(mFolderSyncServer);

                    srcFile.setOriginalPath(oldNasEncryptPath);
                    srcFile.setPath(newNasEncryptPath);
                    if (isDirectory) {
                        srcFile.setSize("0");
                        srcFile.setType("Folder");
                    } else {
                        srcFile.setExtension(FilenameUtils.getExtension(newNasEncryptPath));
                    }
                    // The stored action is always RENAME; the caller's pending action travels
                    // separately in the task param and picks the direction.
                    srcFile.setActionTodo(String.valueOf(TransferStatusDefineValue.ActionTodo.RENAME));
                    srcFile.setTransferStatus(0);

                    TransferStatusDefineValue.TypeCode typeCode;
                    // RENAME or MOVE is queued as a sync upload, any other pending action as a
                    // sync download.
                    if (tmpPendingActionTodo == TransferStatusDefineValue.ActionTodo.RENAME || tmpPendingActionTodo == TransferStatusDefineValue.ActionTodo.MOVE) {
                        typeCode = TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD;
                    } else {
                        typeCode = TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD;
                    }
                    queueResult = TransferManager.getInstance().addTransferItem(typeCode, new TransferTaskParam("requestRenameTask", tmpPendingActionTodo, monitorServer, srcFile, srcFile.getTargetPath(), syncType, originTaskId, listener));
                } else {
                    DebugLog.log("Error @uploadSyncFile, server is null");
                    queueResult = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
                }
            } else {
                DebugLog.log("Error @uploadSyncFile, server uniqueID is null");
                queueResult = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
            }
        } catch (Exception e) {
            e.printStackTrace();
            queueResult = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_KEEP_LOG;
        }
        return queueResult;
    }

    /**
     * Renames the records of a file or folder in the offline file info and synced view tables.
     *
     * @param serverUniqueId   the unique id of the server
     * @param isDirectory      whether the item is a folder
     * @param oldDir           the old dir
     * @param newDir           the new dir
     * @param oldName          the old name
     * @param newName          the new name
     * @param actionTodoFromUi the requested action
     * @param originTaskId     the id of the originating task
     * @param syncType         the sync type
     * @param listener         the task listener
     * @return the result of the update
     */
    public FolderSyncManager.SubmitTaskResult renameTaskUpdateDb(String serverUniqueId,
                                                          boolean isDirectory, String oldDir, String newDir, String oldName, String newName,
                                                          TransferStatusDefineValue.ActionTodo actionTodoFromUi, long originTaskId,
                                                          TransferTaskParam.SyncType syncType, TransferTaskParam.TransferTaskListener listener) {

        FolderSyncManager.SubmitTaskResult queueResult = FolderSyncManager.SubmitTaskResult.SUBMIT_OK;
        try {

            final QBW_ServerController serverController = new QBW_ServerController(mContext);
            // The checks run in order: server id, monitor server, then both dirs. Empty dirs give
            // SUBMIT_ERR_FILE_NOT_EXIST_REMOTE.
            if ((serverUniqueId == null) || (serverUniqueId.isEmpty())) {
                DebugLog.log("Error @uploadSyncFile, server uniqueID is null");
                queueResult = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
                return queueResult;
            }

            // get monitor QCL_Server
            QCL_Server monitorServer = serverController.getMonitorServer(serverUniqueId, syncType.ordinal());

            if (monitorServer == null) {
                DebugLog.log("Error @uploadSyncFile, server is null");
                queueResult = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
                return queueResult;
            }

            if (!SyncUtils.isStringNotEmpty(oldDir) || !SyncUtils.isStringNotEmpty(newDir)) {
                DebugLog.log(String.format("oldDir:%s, newDir:%s", oldDir, newDir));
                queueResult = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_FILE_NOT_EXIST_REMOTE;
                return queueResult;
            }

            String oldRemotePath = SyncUtils.formatPath(isDirectory, oldDir, oldName);
            String newRemotePath = SyncUtils.formatPath(isDirectory, newDir, newName);
            QCL_File oldFile = new QCL_File(mContext, oldRemotePath);

            // get file info from db.
            FileItem srcFile = null;
            String rootFolder = "";
            String oldRawDirPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(serverUniqueId, oldDir);
            if (isDirectory) {
                // old target path + old name(directory name) is dest path for old folder items.
                srcFile = SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(monitorServer.getNASUid(), monitorServer.getNasUserId(), SyncUtils.formatDir(oldRawDirPath + oldName), "");
            } else {
                srcFile = SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(monitorServer.getNASUid(), monitorServer.getNasUserId(), oldRawDirPath, oldName);
            }
            // fall back to the root entry
            if (srcFile == null) {
                if (isDirectory) {
                    srcFile = SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(monitorServer.getNASUid(), monitorServer.getNasUserId(), SyncUtils.formatDir(rootFolder + ""), "");
                } else {
                    srcFile = SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(monitorServer.getNASUid(), monitorServer.getNasUserId(), "", "");
                }
            }

            // With no record even after the fallback, neither table is touched and
            // SUBMIT_ERR_DROP_LOG is returned.
            if (srcFile == null) {
                SyncUtils.genBasicFileItem(true, monitorServer, mContext, null, isDirectory, "", "", "");
                queueResult = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
                return queueResult;
            }

            // oldRawInTarget is mapped from the full old path, while newRawDir below is mapped
            // from the new parent dir.
            String oldRawInTarget = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(serverUniqueId, oldRemotePath);

            srcFile.setServerUniqueId(serverUniqueId);
            srcFile.setOriginalPath(oldRemotePath);
            srcFile.setPath(newRemotePath);
            String oldPathWithoutFileName;
            String newPathWithoutFileName;
            // For folders the dirs are the formatted full paths and the name is cleared; for files
            // they are the parent paths with their trailing separator.
            if (isDirectory) {
                oldPathWithoutFileName = SyncUtils.formatDir(oldRemotePath);
                newPathWithoutFileName = SyncUtils.formatDir(newRemotePath);
                srcFile.setType(CommonResource.FOLDER_TYPE);
                srcFile.setName("");
                srcFile.setDownloadDestPath(oldPathWithoutFileName);
                srcFile.setTargetPath(oldRawInTarget);
                srcFile.setSize("0");
            } else {
                oldPathWithoutFileName = FilenameUtils.getFullPath(oldRemotePath);
                newPathWithoutFileName = FilenameUtils.getFullPath(newRemotePath);
                srcFile.setName(newName);
                srcFile.setDownloadDestPath(oldPathWithoutFileName);
                srcFile.setTargetPath(oldRawInTarget);
                srcFile.setExtension(FilenameUtils.getExtension(newPathWithoutFileName));
                // Size is refreshed only if the old path still exists; otherwise the stored size
                // stays.
                if (oldFile.exists()) {
                    srcFile.setSize(String.valueOf(oldFile.length()));
                }
            }
            srcFile.setActionTodo(String.valueOf(TransferStatusDefineValue.ActionTodo.RENAME));
            srcFile.setTransferStatus(102);

            String newRawDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(serverUniqueId, newPathWithoutFileName);
            String oldLocalDir = FolderSyncPairManager.getInstance(mContext).getMappedLocalDirByRemoteDir(serverUniqueId, oldRawInTarget);
            String newLocalDir = FolderSyncPairManager.getInstance(mContext).getMappedLocalDirByRemoteDir(serverUniqueId, newRawDir);

            oldPathWithoutFileName.replace(oldLocalDir, "");
            newPathWithoutFileName.replace(newLocalDir, "");


            // update other related tables
            int dbResult = -1;
            // The offline file info table is updated before the synced view table; an exception in
            // the first skips the second and yields SUBMIT_ERR_KEEP_LOG.
            OfflineFileInfoDatabaseManager offlineFileInfoDatabaseManager = OfflineFileInfoDatabaseManager.getInstance();
            if (isDirectory) {
                // change values of offline file info table
                dbResult = offlineFileInfoDatabaseManager.renameDirectory(serverUniqueId, oldRawInTarget, newRawDir, oldPathWithoutFileName, newPathWithoutFileName, OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC);
            } else {
                // change values of offline file info table.
                dbResult = offlineFileInfoDatabaseManager.renameFile(serverUniqueId, newRawDir, oldPathWithoutFileName, newPathWithoutFileName, oldName, newName, OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC);
            }
            // reOrganizeTable runs only when rows were changed; folders pass an empty name.
            if (dbResult > 0) {
                offlineFileInfoDatabaseManager.reOrganizeTable(newRawDir, isDirectory ? "" : newName, serverUniqueId, monitorServer.getNASUid(), monitorServer.getNasUserId());
            }
            DebugLog.log("[Rename] OfflineFileInfoTable dbResult :" + dbResult);

            // dbResult is overwritten here and only logged, so row counts never change the
            // returned result.
            SyncedViewDatabaseManager syncedViewDatabaseManager = SyncedViewDatabaseManager.getInstance();
            if (isDirectory) {
                dbResult = syncedViewDatabaseManager.renameDirectory(serverUniqueId, oldRawInTarget, newRawDir, oldPathWithoutFileName, newPathWithoutFileName, OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC);
            } else {
                dbResult = syncedViewDatabaseManager.renameFile(serverUniqueId, newRawDir, oldPathWithoutFileName, newPathWithoutFileName, oldName, newName, OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC);
            }
            if (dbResult > 0) {
                syncedViewDatabaseManager.reOrganizeTable(newRawDir, isDirectory ? "" : newName, serverUniqueId, monitorServer.getNASUid(), monitorServer.getNasUserId());
            }
            DebugLog.log("[Rename] syncedViewInfoTable dbResult :" + dbResult);

        } catch (Exception e) {
            e.printStackTrace();
            queueResult = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_KEEP_LOG;
        }

        return queueResult;
    }
}
