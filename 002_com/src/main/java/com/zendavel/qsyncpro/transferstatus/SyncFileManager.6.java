package com.zendavel.qsyncpro.transferstatus;
import android.content.Context;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import org.apache.commons.io.FilenameUtils;

public class SyncFileManager {
    private Context mContext = null;

    /**
     * Returns DROP_LOG when the old local item is missing and KEEP_LOG on an exception. Both skip
     * the media rescan. Every other path returns OK.
     */
    protected FolderSyncManager.SubmitTaskResult moveTaskForLocal(FileItem fileItem, QCL_Server monitorServer, long monitorDirFileId, TransferTaskParam.SyncType syncType, EnumUtil.SyncMethod monitorDirSyncMethod) {
        String oldLocalPath,newLocalPath,oldParentDir,oldFilename,newParentDir,newFilename, nasSyncDir;
        boolean isFolder = fileItem.isFolderType();

        oldLocalPath = SyncUtils.formatPath(isFolder, fileItem.getDownloadDestPath(),fileItem.getName());
        newLocalPath = fileItem.getNewLocalPath();
        boolean success = true;
        // The NAS path is derived from the old local path and is the key for the transfer record
        // deletes below.
        nasSyncDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(fileItem.getServerUniqueId(),oldLocalPath);

        QCL_File oldLocalFile = new QCL_File(mContext,oldLocalPath);
        QCL_File newLocalFile = new QCL_File(mContext,newLocalPath);
        if(oldLocalFile.exists()){
            boolean isLocalIsFolder = oldLocalFile.isDirectory();
            if(isLocalIsFolder != isFolder){
                // the local file's kind differs from the task's, follow the local one
                isFolder = isLocalIsFolder;
                fileItem.setType(CommonResource.FOLDER_TYPE);
            }
        }

        if(isFolder) {
            oldParentDir = SyncUtils.getParentFolderDir(oldLocalPath);
            oldFilename = SyncUtils.getParentFolderName(oldLocalPath);

            newParentDir = SyncUtils.getParentFolderDir(newLocalPath);
            newFilename = SyncUtils.getParentFolderName(newLocalPath);

        } else {
            oldParentDir = FilenameUtils.getFullPath(oldLocalPath);
            oldFilename = FilenameUtils.getName(oldLocalPath);

            newParentDir = FilenameUtils.getFullPath(newLocalPath);
            newFilename = FilenameUtils.getName(newLocalPath);
        }
        NasDaemonTaskState taskState = new NasDaemonTaskState();
        // This runs outside the try block, so an exception thrown here is not turned into
        // KEEP_LOG.
        DeleteSmartDeleteLogByFileWasGone(monitorServer,fileItem,false,taskState);
        try {
            if (SyncUtils.isApplyLocalSyncMethod(monitorDirSyncMethod)) {
                // When the old and new paths are equal, nothing is touched on disk, but success
                // stays true so the database rename still runs.
                if (oldLocalFile.exists() && !oldLocalPath.equals(newLocalPath)) {
                    // A file whose destination already has the same size and mtime is treated as
                    // identical. The source is deleted instead of moved, and the transfer record
                    // keyed by the old NAS path is dropped.
                    if (!isFolder && newLocalFile.exists() && oldLocalFile.length() == newLocalFile.length() && oldLocalFile.lastModified() == newLocalFile.lastModified()) {
                        QsyncTransferDatabaseManager.getInstance().delete(monitorServer.getNASUid(), monitorServer.getNasUserId(), FilenameUtils.getFullPath(nasSyncDir), FilenameUtils.getName(nasSyncDir));
                        this.notTriggerEventDelete(oldLocalPath, fileItem.isFolderType());
                        DebugLog.log("200716 - Delete source due to source file is equal to destination");
                        success = true;
                    } else {
                        //create new Path
                        notTriggerEventCreate(FilenameUtils.getFullPath(newLocalPath), isFolder);
                        success = notTriggerEventMove(oldLocalPath, newLocalPath, isFolder);
                        DebugLog.log(String.format("move %s on local from: %s to %s", (isFolder? "directory":"file"), oldLocalPath, newLocalPath));
                    }
                } else if(!oldLocalFile.exists()){
                    // The old item is gone. A download is queued if the new path exists on the
                    // NAS, and the rename update is skipped by returning early.
                    downloadIfNewRemotePathExist("moveTaskForLocal",monitorServer,isFolder,newLocalPath,oldParentDir,oldFilename);
                    QsyncTransferDatabaseManager.getInstance().delete(monitorServer.getNASUid(),monitorServer.getNasUserId(),FilenameUtils.getFullPath(nasSyncDir),FilenameUtils.getName(nasSyncDir));
                    return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
                }
            }
            // When the local sync method does not apply, success is still true and only the
            // database is renamed.
            if (success) {
                renameTaskUpdateDb(fileItem.getServerUniqueId(), isFolder, oldParentDir, newParentDir, oldFilename, newFilename, TransferStatusDefineValue.ActionTodo.valueOf(fileItem.getActionTodo()), monitorDirFileId, syncType, null);
            }
        }catch (Exception e){
            DebugLog.log(e);
            return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_KEEP_LOG;
        }
        // Folders rescan their old parent directory, while files rescan the old file path itself.
        if(isFolder){
            mediaStoreRescan(new HashSet<String>(Collections.singleton(oldParentDir)));
        } else {
            mediaStoreRescan(new HashSet<String>(Collections.singleton(oldLocalPath)));
        }
        return FolderSyncManager.SubmitTaskResult.SUBMIT_OK;
    }
    private void downloadIfNewRemotePathExist(String taskName, QCL_Server monitorServer, boolean isFolder, String newLocalPath, String oldParentDir, String oldFilename){
        String newRemoteDir,newDirRemotePath,newDirRemoteFilename;
        newRemoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(monitorServer.getUniqueID(),newLocalPath);
        newDirRemotePath = isFolder? SyncUtils.getParentFolderDir(newRemoteDir):FilenameUtils.getFullPath(newRemoteDir);
        newDirRemoteFilename = isFolder? SyncUtils.getParentFolderName(newRemoteDir):FilenameUtils.getName(newRemoteDir);
        QCL_Session session = SessionManager.getSingletonObject().acquireSession(monitorServer,new QBW_CommandResultController());
        // One-element array used as an out-parameter filled by getNasFileInfo.
        int[] nasIsExist = new int[1];
        SyncProcessHelper.getInstance(mContext).getNasFileInfo(isFolder,newDirRemotePath,newDirRemoteFilename,session,nasIsExist,null);
        // Work is done only when getNasFileInfo reports status 2.
        if (nasIsExist[0] == 2){
            if(isFolder) {//move folder on local since newLocalPath already exist,need make download task
                ArrayList<String> downloadListSubDir = new ArrayList<String>();
                // The separator-free NAS path is passed as both the start and the base of the
                // recursive listing.
                String formatDirNewRemoteDir = SyncUtils.formatDirNoEndSeparator(newRemoteDir);
                getNASFolderItemRecursive(downloadListSubDir, session, formatDirNewRemoteDir, formatDirNewRemoteDir);
                for (String newSubDirPath : downloadListSubDir) {
                    String newSubDirLocalPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(monitorServer.getUniqueID(), newSubDirPath);
                    boolean isDir = SyncUtils.isDirectoryByPath(newSubDirPath);

                    qbox_get_sync_log.Data subFile = new qbox_get_sync_log.Data(
                            isDir, 4
                            , "", newSubDirPath, newSubDirLocalPath, TransferTaskParam.SyncType.FOLDER_SYNC);
                    // Each queued download log gets a remote log id before insertion, which the
                    // upload logs below do not.
                    subFile.setRemoteLogId();
                    FolderSyncManager.getInstance(mContext).insertEventLogToDb(taskName,subFile,monitorServer.getUniqueID());
                }
            } else {
                qbox_get_sync_log.Data logFile = new qbox_get_sync_log.Data(false,4,"",newRemoteDir,newLocalPath, TransferTaskParam.SyncType.FOLDER_SYNC);
                logFile.setRemoteLogId();
                FolderSyncManager.getInstance(mContext).insertEventLogToDb(taskName,logFile,monitorServer.getUniqueID());
            }
            // Without an old parent, the queued logs stay but the stale record cleanup is skipped.
            if( oldParentDir == null || oldParentDir.isEmpty()) {
                DebugLog.log("oldDir is null or empty");
                return;
            }
            String oldLocalPath;
            // A folder is stored with its full old path as dest path and an empty name. A file
            // keeps its parent as dest path and its filename as name.
            if(isFolder) {
                oldLocalPath = SyncUtils.formatPath(oldParentDir, oldFilename);
                oldFilename = "";
            }else {
                oldLocalPath = oldParentDir;
            }
            FileItem oldFile = new FileItem();
            oldFile.setDownloadDestPath(oldLocalPath);
            oldFile.setName(oldFilename);
            oldFile.setType(isFolder?CommonResource.FOLDER_TYPE:"");
            String localPath = SyncUtils.formatPath(true ,oldFile.getDownloadDestPath(),oldFile.getName());
            // The old record is removed only if nothing exists at the old local path anymore.
            if(!(new QCL_File(mContext, localPath)).exists())
                SyncProcessHelper.getInstance(mContext).removeFileInfoByLocal(oldFile,monitorServer);
        }
    }

    private void uploadIfNewLocalPathExist(String taskName, QCL_Server monitorServer, boolean isFolder, String newLocalPath, String oldParentDir, String oldFilename){
        String newRemoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(monitorServer.getUniqueID(),newLocalPath);
        QCL_File newLocalFile = new QCL_File(mContext,newLocalPath);
        // Existence is checked on the local file system, so no NAS session is needed.
        if (newLocalFile.exists()){//move folder on Remote since newRemoteFolder already exist, need to make upload task
            if(isFolder) {
                ArrayList<String> uploadListSubDir = new ArrayList<String>();
                // The list is seeded with the root path itself before the subtree is added.
                uploadListSubDir.add(newLocalPath);
                getLocalFolderItemRecursive(uploadListSubDir, newLocalFile);

                for (String newSubDirLocalPath : uploadListSubDir) {
                    String newSubDirRemotePath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(monitorServer.getUniqueID(), newSubDirLocalPath);
                    boolean isDir = SyncUtils.isDirectoryByPath(newSubDirRemotePath);

                    qbox_get_sync_log.Data subFile = new qbox_get_sync_log.Data(
                            isDir, 14
                            , "", newSubDirRemotePath, newSubDirLocalPath, TransferTaskParam.SyncType.FOLDER_SYNC);
                    FolderSyncManager.getInstance(mContext).insertEventLogToDb(taskName,subFile,monitorServer.getUniqueID());
                }
            } else {
                qbox_get_sync_log.Data logFile = new qbox_get_sync_log.Data(false,14,"",newRemoteDir,newLocalPath, TransferTaskParam.SyncType.FOLDER_SYNC);
                FolderSyncManager.getInstance(mContext).insertEventLogToDb(taskName,logFile,monitorServer.getUniqueID());
            }

            if( oldParentDir == null || oldParentDir.isEmpty()) {
                DebugLog.log("oldDir is null or empty");
                return;
            }
            String oldLocalPath;
            if(isFolder) {
                oldLocalPath = SyncUtils.formatPath(oldParentDir, oldFilename);
                oldFilename = "";
            } else {
                oldLocalPath = oldParentDir;
            }
            FileItem oldFile = new FileItem();
            oldFile.setDownloadDestPath(oldLocalPath);
            oldFile.setName(oldFilename);
            oldFile.setType(isFolder?CommonResource.FOLDER_TYPE:"");
            String localPath = SyncUtils.formatPath(true ,oldFile.getDownloadDestPath(),oldFile.getName());
            if(!(new QCL_File(mContext, localPath)).exists())
                SyncProcessHelper.getInstance(mContext).removeFileInfoByLocal(oldFile,monitorServer);
        }
    }

    /**
     * Returns false only when there is no network or no session. The addFolder status is logged
     * but never changes the result.
     */
    protected boolean mkdirForRemote(FileItem fileItem, QCL_Server monitorServer, EnumUtil.SyncMethod monitorDirSyncMethod) {
        boolean success = true;
        if(SyncUtils.isApplyRemoteSyncMethod(monitorDirSyncMethod)) {
            if(isNetworkNotAvailable()){
                return false;
            }
            //start create folder remote
            QBW_CommandResultController cmdResultController = new QBW_CommandResultController();
            QCL_Session session = SessionManager.getSingletonObject().acquireSession(monitorServer, cmdResultController);
            if(session==null || session.getSid().isEmpty()) {
                DebugLog.log("get session fail, errorCode:"+cmdResultController.getErrorCode());
                return false;
            }
            // make the folders recursively
            String targetPath = fileItem.getTargetPath();
            String root = SyncUtils.getRootFolder(targetPath);
            // The path below root is split into segments. For example, "a/b" yields root+a and
            // then root+a+b, so parents are created before children.
            String[] dirNames = targetPath.replace(root, "").split("/");
            int dirSize = dirNames.length;
            ArrayList<String> createDirs = new ArrayList<>();

            String path = SyncUtils.formatPath(true,root,dirNames[0]);
            createDirs.add(path);
            if(dirSize > 1) {
                for (int i = 1; i < dirNames.length; i++) {
                    path = SyncUtils.formatPath(true, path, dirNames[i]);
                    createDirs.add(path);
                }
            }

            String name;

            // addFolder is called for every level, including ones that may already exist.
            for(String svrFdirPath : createDirs) {
                root = SyncUtils.getParentFolderDir(svrFdirPath);
                name = SyncUtils.getParentFolderName(svrFdirPath);
                int status;
                status = ListController.addFolder(session, root, name, null);
                DebugLog.log("[SYNC] - Create folder task @mkdirForRemote, status:" + status + ", root:" + root + ", name:" + name);
            }
        }
        return success;
    }

    /**
     * Always returns true. The database insert happens only when the create succeeds, but
     * monitoring starts either way.
     */
    protected boolean mkdirForLocal(FileItem fileItem, TransferTaskParam.SyncType syncType, EnumUtil.SyncMethod monitorDirSyncMethod){
        boolean success = true;
        if(SyncUtils.isApplyLocalSyncMethod(monitorDirSyncMethod)) {
            String localPath = fileItem.getDownloadDestPath();
            boolean isFolder = CommonResource.isFolderType(fileItem.getType());
            Boolean ret = notTriggerEventCreate(localPath,isFolder);
            if(ret){
                //file created, insert it into db
                QBW_ServerController controller = new QBW_ServerController(mContext);
                QCL_Server monitorServer = controller.getMonitorServer(fileItem.getServerUniqueId(),syncType.ordinal());
                // The transfer status is set before insertion so the stored item carries it.
                fileItem.setTransferStatus(2);
                SyncProcessHelper syncProcessHelper = SyncProcessHelper.getInstance(mContext);
                syncProcessHelper.insertFileItemIntoDb(mContext, monitorServer, fileItem, syncType, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                syncProcessHelper.insertFileItemToSyncedView(mContext, monitorServer, fileItem, syncType);
            }
            StartMonitorFile(fileItem, true);
            if (isFolder) {
                StartMonitorDirectory(localPath, true);
            }
        }
        return success;
    }

    //5: file already gone, -3: error, 1: delete file successfully
    protected int deleteForLocal(String taskName, FileItem fileItem, QCL_Server monitorServer, EnumUtil.SyncMethod monitorDirSyncMethod){
        // The transfer status is reset before any check. When the local sync method does not
        // apply, 1 is returned and nothing is deleted.
        fileItem.setTransferStatus(0);
        NasDaemonTaskState taskState = new NasDaemonTaskState();
        DeleteSmartDeleteLogByFileWasGone(monitorServer,fileItem,false,taskState);
        if(SyncUtils.isApplyLocalSyncMethod(monitorDirSyncMethod)){
            TransferManager transferManager = TransferManager.getInstance();
            // The path is joined by plain concatenation, so the download dest path must end with a
            // separator.
            String targetPath = fileItem.getDownloadDestPath()+fileItem.getName();
            QCL_File localFile = new QCL_File(mContext, targetPath);
            //check local file exist
            if(!localFile.exists()) {
                mediaStoreRescan(new HashSet<String>(Collections.singleton(targetPath)));
                return 5;//file already gone
            }

            //check NAS exist with api
            if(isNetworkNotAvailable()){
                return -3;
            }
            int[] nasIsExist = new int[1];
            QBW_CommandResultController cmdResultController = new QBW_CommandResultController();
            QCL_Session session = SessionManager.getSingletonObject().acquireSession(monitorServer, cmdResultController);
            if (session == null || session.getSid().isEmpty()) {
                DebugLog.log("get session fail, errorCode:" + cmdResultController.getErrorCode());
                return -3;
            }
            SyncProcessHelper.getInstance(mContext).getNasFileInfo(fileItem, session, nasIsExist, cmdResultController);
            // For task names starting with "doMultipleDeletion", status 2 is rewritten to 5, so
            // the 81 check below that returns early never matches and the pair-folder check can
            // run instead.
            if(taskName!=null && taskName.startsWith("doMultipleDeletion")){
                if(nasIsExist[0] == 2)
                    nasIsExist[0] = 5;
            }
            // Status 2 together with error code 81 counts as the file already being gone: nothing
            // is deleted and 5 is returned.
            if(nasIsExist[0] == 2 && cmdResultController.getErrorCode() == 81){
                mediaStoreRescan(new HashSet<String>(Collections.singleton(targetPath)));
                return 5;
            }
            // Status 5 with error code 81 on a folder that is the root of a local sync folder
            // pauses that pair and marks it as lost on the NAS. Deletion still goes ahead
            // afterwards.
            if(nasIsExist[0] == 5 && cmdResultController.getErrorCode() == 81){
                FolderSyncPairManager syncPairManager = FolderSyncPairManager.getInstance(mContext);
                String serverId = fileItem.getServerUniqueId();
                if(fileItem.isFolderType() && syncPairManager.isRootOfSyncLocalFolder(serverId,targetPath)){
                    PairFolderInfo pairFolderInfo = syncPairManager.getPairFolderInfoByLocal(serverId,targetPath);
                    pairFolderInfo.setErrorPaused(true);
                    pairFolderInfo.setNasPairFolderLost(true);
                    syncPairManager.pausePairFolder(serverId,null,pairFolderInfo.remotePath);
                }
            }

            //delete local files
            int fileStatus = 0;
            // Pending download and upload items for this file are removed before the file is
            // deleted.
            transferManager.removeTransferProcessItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, monitorServer,fileItem,false);
            transferManager.removeTransferProcessItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, monitorServer,fileItem,false);
            // The file's record is removed before the deletes in the try block, so a failed delete
            // returns -3 with the record already gone.
            SyncProcessHelper.getInstance(mContext).removeFileInfoByLocal(fileItem, monitorServer);
            try {
                notTriggerEventDelete(targetPath, fileItem.isFolderType());

                //delete tmp file in local temp database path
                String localDatabaseTempFile = SyncUtils.getDownloadTempPath(fileItem.getDownloadDestPath(), fileItem.getName());
                notTriggerEventDelete(localDatabaseTempFile, fileItem.isFolderType());
                fileStatus = 1;

            } catch (Exception e) {
                e.printStackTrace();
                return -3;
            }
            if(fileStatus == 1){
                StopMonitorFile(fileItem, true);
            }
            mediaStoreRescan(new HashSet<String>(Collections.singleton(targetPath)));
            return 1;
        }
        return 1;
    }

    /**
     * Folder paths must end with a separator. For example, "/s/a/dir/" gives parent "/s/a/" and
     * name "dir". Without the trailing separator the last segment is stripped away as well.
     */
    public FolderSyncManager.SubmitTaskResult requestRenameFolderSyncFileAtLocal(QCL_Server monitorServer, boolean isFolder, String oldLocalPath, String newLocalPath,long monitorDirFileId,TransferTaskParam.SyncType syncType,TransferTaskParam.TransferTaskListener transferTaskListener){
        String oldLocalPathParent, newLocalPathParent, oldLocalName, newLocalName;
        if(isFolder) {
            oldLocalPath = FilenameUtils.getFullPathNoEndSeparator(oldLocalPath);
            oldLocalPathParent = FilenameUtils.getFullPath(oldLocalPath);
            oldLocalName = FilenameUtils.getName(oldLocalPath);

            newLocalPath = FilenameUtils.getFullPathNoEndSeparator(newLocalPath);
            // The new folder keeps the old parent, so only the name is taken from newLocalPath.
            newLocalPathParent = oldLocalPathParent;
            newLocalName = FilenameUtils.getName(newLocalPath);
        } else {
            oldLocalPathParent = FilenameUtils.getFullPath(oldLocalPath);
            oldLocalName = FilenameUtils.getName(oldLocalPath);

            String newLocalPathParent2 = FilenameUtils.getFullPath(newLocalPath);
            // Files can only be renamed within the same directory. For example, "/s/a/x.txt" to
            // "/s/b/y.txt" is dropped.
            if(!oldLocalPathParent.equals(newLocalPathParent2)){
                DebugLog.log("old directory must equal to new directory");
                return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
            }
            newLocalPathParent = oldLocalPathParent;
            newLocalName = FilenameUtils.getName(newLocalPath);
        }

        return requestRenameTask(monitorServer.getUniqueID(), isFolder, oldLocalPathParent,
                newLocalPathParent, oldLocalName, newLocalName, TransferStatusDefineValue.ActionTodo.RENAME_AT_LOCAL,
                monitorDirFileId, syncType,transferTaskListener);
    }
}
