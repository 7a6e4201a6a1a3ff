package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import androidx.annotation.Nullable;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.database.SmartDeleteDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.zendavel.qsyncpro.process.SyncProcessDefineValue;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.thread.QCL_EasyHandlerThread;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.apache.commons.io.FilenameUtils;

public class SyncFileManager {

    public interface OnSetFolderSync {
        void onStopFinish(String serverId, boolean isOnlyStopServer, boolean isPreStart);
    }

    private Context mContext = null;
    private @Nullable
    QCL_Server mCurrentLoggedInServer = null;
    private String mFolderSyncServer = null;
    private OnHandleDeleteRunnable mOnHandleDeleteRunnable = new OnHandleDeleteRunnable();
    /**
     * Pending delete logs for the delayed runnable; every add or clear here holds
     * mOnHandleDeleteObj.
     */
    private ArrayList<qbox_get_sync_log.Data> mOnHandleDeleteList = new ArrayList<>();
    private Object mOnHandleDeleteObj = new Object();
    private QCL_EasyHandlerThread mEasyHandlerThread = null;

    /**
     * Routes a local delete by kind. A root of a synced local folder is handled here, an inner
     * directory may be an unshared team folder, and anything else is queued as is. Each call
     * except a paired root delete reposts the delayed run, so a burst of deletes is analysed once,
     * 2s after the last call.
     */
    public void genDeleteQsyncLog(String serviceTag, boolean isDir, String deleteFilePath, String anchorPath, QCL_Server server, qbox_get_sync_log.Data errData) {
        boolean checkRoot = isDir && FolderSyncPairManager.getInstance(mContext).isRootOfSyncLocalFolder(server.getUniqueID(), anchorPath);
        if (checkRoot) {
            // Action 124 is the forced case, whose log messages say "Force Delete"; any other
            // action is handled as a paired root delete.
            boolean isPair = errData.getAction() != 124;

            if (isPair) {

                // Every queued delete is discarded, not only those under this root, and the
                // pending run is cancelled before the root's file info is wiped.
                synchronized (mOnHandleDeleteObj) {
                    mOnHandleDeleteList.clear();
                    mEasyHandlerThread.useHandler().removeCallbacks(mOnHandleDeleteRunnable);
                }

                FileItem target = FileItem.newFileItem(isDir, anchorPath, deleteFilePath);
                SyncProcessHelper.getInstance(mContext).removeAllFileInfoByLocal(target, server, true);
            }

            if (deleteFilePath.startsWith("qtf://")) {
                qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isDir, 125, "0", "0", "", deleteFilePath, anchorPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                data.setServerInfo(server.getUniqueID(), server.getNASUid(), server.getNasUserId());
                FolderSyncManager.getInstance(mContext).insertEventLogToDb(serviceTag + ".teamFolderLeaveLog", data, mFolderSyncServer);
            } else {
                String logMsg = "onHandleDeleteEvent, Delete a root of share folder (not team folder), path:" + deleteFilePath;
                if (!isPair) {
                    logMsg = "onHandleDeleteEvent, Force Delete a root of share folder (not team folder), path:" + deleteFilePath;

                    // For a forced delete, one log per offline entry under the root is queued.
                    // Each copies the incoming action and sync type, with the stored size and
                    // time.
                    synchronized (mOnHandleDeleteObj) {
                        List<FileItem> snapshots = null;
                        snapshots = SyncProcessHelper.getInstance(mContext).getOfflineDirList(server, deleteFilePath, true);
                        for (FileItem snapshot : snapshots) {

                            if (snapshot != null) {
                                String localPath = SyncUtils.formatPath(snapshot.getTargetPath(), snapshot.getName());
                                String targetPath = SyncUtils.formatPath(snapshot.getDownloadDestPath(), snapshot.getName());

                                String snapShotSize = "0";
                                String snapShotLastModifyTime = "0";
                                if (snapshot != null) {
                                    snapShotSize = snapshot.getSize();
                                    snapShotLastModifyTime = snapshot.getTime();
                                }

                                qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(snapshot.isFolderType(), errData.getAction(), snapShotSize, snapShotLastModifyTime, "", localPath, targetPath, "", errData.getSyncType());
                                data.setServerInfo(server.getUniqueID(), server.getNASUid(), server.getNasUserId());

                                mOnHandleDeleteList.add(data);

                                DebugLog.log("onHandleDeleteEvent, Force" + " Delete file (not team folder), path:" + localPath);
                            }
                        }
                    }
                }
                DebugLog.log(logMsg);
                // The pair is paused whether or not the delete was forced.
                FolderSyncPairManager.getInstance(mContext).pausePairFolderByErrorPause(server.getUniqueID(), null, deleteFilePath);
            }

            // A paired root delete stops here without posting the delayed run, because its queue
            // was just cleared. Forced deletes fall through so the snapshots queued above are
            // processed.
            if (isPair) {
                return;
            }
        } else if (isDir) {
            // The path is mapped to a qtf path and back. Only when the round trip returns the same
            // path is it handled as an unshared team folder: log 126 for the qtf path and queue
            // action 124 for the display path.
            String qtfPath = TeamFolderManager.getInstance().getSharedTeamFolderDispMappingQtfPath(mContext, errData.getServerUniqueId(), deleteFilePath);
            String dispPath = TeamFolderManager.getInstance().getSharedTeamFolderQtfMappingDispPath(mContext, isDir, errData.getServerUniqueId(), qtfPath);

            if (SyncUtils.isStringNotEmpty(qtfPath) && dispPath.equals(deleteFilePath)) {
                qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isDir, 126, "0", "0", "", qtfPath, anchorPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                data.setServerInfo(server.getUniqueID(), server.getNASUid(), server.getNasUserId());
                FolderSyncManager.getInstance(mContext).insertEventLogToDb(serviceTag + ".teamFolderUnShareLog", data, mFolderSyncServer);

                synchronized (mOnHandleDeleteObj) {
                    qbox_get_sync_log.Data snapshot = new qbox_get_sync_log.Data(isDir, 124, "0", "0", "", deleteFilePath, anchorPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                    snapshot.setServerInfo(server.getUniqueID(), server.getNASUid(), server.getNasUserId());
                    mOnHandleDeleteList.add(snapshot);
                }
            } else {
                // A directory that is not a mapped team folder is queued with its original event
                // data.
                synchronized (mOnHandleDeleteObj) {
                    mOnHandleDeleteList.add(errData);
                }
            }
        } else {
            synchronized (mOnHandleDeleteObj) {
                mOnHandleDeleteList.add(errData);
            }
        }
        mEasyHandlerThread.useHandler().removeCallbacks(mOnHandleDeleteRunnable);
        mEasyHandlerThread.useHandler().postDelayed(mOnHandleDeleteRunnable, 2000); //邏輯：收到刪除事件時，先delay 2s後再做後續分析。
    }

    /**
     * Synchronized on this instance, as is onHandleModifyEvent, so create and modify handling
     * never interleave. Directory paths are normalised with formatDir first, so pending-action
     * keys must use that form.
     */
    private synchronized void onHandleCreateEvent(boolean isDir, String eventServerId, String eventFilePath) {
        String path = "";
        if (isDir)
            path = SyncUtils.formatDir(eventFilePath);
        else
            path = eventFilePath;

        TransferStatusDefineValue.ActionTodo actionTodo = getFormattedPathToSyncActionByNasSide(isDir, path);
        // A create caused by this app's own mkdir or rename from the NAS side is consumed once and
        // ignored, so it is not sent back to the NAS. A second identical event is processed
        // normally.
        if (actionTodo != null && (actionTodo == TransferStatusDefineValue.ActionTodo.MKDIR_AT_LOCAL || actionTodo == TransferStatusDefineValue.ActionTodo.RENAME_AT_LOCAL)) {
            removeFormattedPathToSyncActionByNasSide(isDir, path);
            DebugLog.log("Trigger by local file changes, action mkdir");
            return;
        }

        QCL_File file = new QCL_File(mContext, path);
        if (!file.exists())
            return;

        boolean isFolderType = file.isDirectory();
        String fileName = "";
        // A directory path ends with a separator, so getFullPath returns the folder itself. For
        // example, /sd/A/B/ maps to the remote dir of /sd/A/B/ with no name appended, while the
        // file /sd/A/x.txt maps to the remote dir of /sd/A/ plus x.txt.
        if (!isFolderType)
            fileName = file.getName();

        String targetFolder = FilenameUtils.getFullPath(path);
        String remotePath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(eventServerId, targetFolder);
        String eventRemotePath = remotePath + fileName;
        if (eventRemotePath == null || eventRemotePath.isEmpty()) {
            DebugLog.log("210223 - error remotePath:" + eventRemotePath + ", isFolder:" + isDir + ", filePath:" + path + ", remoteDir:" + remotePath + ", fileName:" + fileName);
            return;
        }

        QCL_Server eventServer = SyncUtils.compareServer(mContext, eventServerId, mCurrentLoggedInServer, TransferTaskParam.SyncType.FOLDER_SYNC);
        if (eventServer == null) {
            return;
        }

        // When the create cancels one or more pending smart-delete rows for a folder, that remote
        // path is rescanned on a new thread, passed in both path lists. The caller does not wait
        // for it.
        if (SmartDeleteDatabaseManager.getInstance().deleteByRemotePath("onHandleCreateEvent", isDir, eventServerId, eventRemotePath) > 0) {
            if (isDir) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> removePaths = new ArrayList<>();
                        removePaths.add(eventRemotePath);
                        // The stop callback is left empty because nothing here depends on when the
                        // rescan stops.
                        SyncFileManager.getInstance(mContext).ReScanFolderSync(false, new OnSetFolderSync() {
                            @Override
                            public void onStopFinish(String serverId, boolean isOnlyStopServer, boolean isPreStart) {

                            }
                        }, null, removePaths, removePaths);
                    }
                });
                thread.setName("Create Folder under Smart Delete");
                thread.start();
            }
        }

        // Only paths inside a paired local folder produce a log: action 12 for folders, 14 for
        // files.
        boolean isInFolderSync = FolderSyncPairManager.getInstance(mContext).isFolderSyncLocalFolder(eventServerId, path, true);
        if (isInFolderSync) {
            qbox_get_sync_log.Data snapshot = null;
            if (isFolderType)
                snapshot = new qbox_get_sync_log.Data(isFolderType, 12, "", eventRemotePath, path, TransferTaskParam.SyncType.FOLDER_SYNC);
            else
                snapshot = new qbox_get_sync_log.Data(isFolderType, 14, "", eventRemotePath, path, TransferTaskParam.SyncType.FOLDER_SYNC);
            FolderSyncManager.getInstance(mContext).insertEventLogToDb("onHandleCreateEvent", snapshot, eventServerId);
        } else {
            String logMsg = "onHandleCreateEvent, not in Pair Folder, path:" + path;
            DebugLog.log(logMsg);
        }
    }

    /**
     * The event's isDir is used for the pending-action lookup, but the log records the type read
     * from disk.
     */
    private synchronized void onHandleModifyEvent(boolean isDir, String eventServerId, FileItem snapshot, TransferTaskParam.SyncType syncType) {
        String path = "";
        String targetPath = snapshot.getTargetPath();
        String anchorPath = snapshot.getDownloadDestPath();

        path = SyncUtils.formatPath(anchorPath, snapshot.getName());
        QCL_File file = new QCL_File(mContext, path);
        if (!file.exists())
            return;

        boolean isDirType = file.isDirectory();

        TransferStatusDefineValue.ActionTodo actionTodo = getFormattedPathToSyncActionByNasSide(isDir, path);
        // A change written by a download or a local rename is consumed and dropped, so it is not
        // uploaded back.
        if (actionTodo != null && (actionTodo == TransferStatusDefineValue.ActionTodo.DOWNLOAD || actionTodo == TransferStatusDefineValue.ActionTodo.RENAME_AT_LOCAL)) {
            removeFormattedPathToSyncActionByNasSide(isDir, path);
            DebugLog.log("Trigger by download from nas to local");
            return;
        }

        int actionId = 0;
        String filePath = null;
        // Only folder sync (action 14) and offline browse (action 121) produce a log; other types
        // return before the snapshot is touched.
        switch (syncType) {
            case FOLDER_SYNC:
                actionId = 14;
                filePath = SyncUtils.formatPath(targetPath, snapshot.getName());
                break;

            case OFFLINE_BROWSE:
                actionId = 121;
                filePath = SyncUtils.formatPath(targetPath, snapshot.getName());
                break;
            default:
                return;
        }

        // The caller's snapshot is overwritten with the current disk time and size even when no
        // log is written afterwards.
        snapshot.setLocalLastModifyTime(String.valueOf(file.lastModified()));
        snapshot.setSize(String.valueOf(file.length()));

        QCL_Server eventServer = SyncUtils.compareServer(mContext, eventServerId, mCurrentLoggedInServer, syncType);
        if (eventServer == null) {
            return;
        }

        FileItem offlineItem = SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(eventServer.getNASUid(), eventServer.getNasUserId(), targetPath, snapshot.getName());
        // Without a stored offline record holding both size and local time there is nothing to
        // compare against, so the event is dropped.
        if (offlineItem == null) {
            DebugLog.log("Offline item is null");
            return;
        } else if (!SyncUtils.isStringNotEmpty(offlineItem.getSize()) || !SyncUtils.isStringNotEmpty(offlineItem.getLocalLastModifyTime())) {
            DebugLog.log("Offline item size or lastModifyTime is null, size:" + offlineItem.getSize() + ", time:" + offlineItem.getLocalLastModifyTime());
            return;
        }

        SyncProcessDefineValue.CompareResult fileChangeCheckResult = SyncProcessHelper.checkFileForLocal(offlineItem, snapshot);
        if (fileChangeCheckResult == SyncProcessDefineValue.CompareResult.EQUAL) {
            String logMsg = "File is not modify, path:" + path;
            DebugLog.log(logMsg);
            return;
        }

        // The log carries the stored offline size and time, not the values just read from disk.
        qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isDirType, actionId, offlineItem.getSize(), offlineItem.getTime(), "", filePath, path, snapshot.getDisplayPath(), syncType);

        FolderSyncManager.getInstance(mContext).insertEventLogToDb("onHandleModifyEvent", data, eventServerId);
        DebugLog.log("SyncFileManager, message upload file:" + snapshot.getPath());

        return;
    }

    /**
     * One scanFile call per path, each in its own try, so a failing path is logged without
     * skipping the rest. Only image and video types are requested. An empty set does nothing.
     */
    private void mediaStoreRescan(HashSet<String> path) {
        if (path.size() > 0) {
            String[] paths = path.toArray(new String[0]);
            for (String p : paths) {
                try {

                    DebugLog.log("200409 - mediaStoreRescan - do scan:" + paths.length);
                    MediaScannerConnection.scanFile(mContext, new String[]{p}, new String[]{"image/*", "video/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String sourcePath, Uri uri) {
                            DebugLog.log("200409 - mediaStoreRescan, path:" + sourcePath);
                        }
                    });
                } catch (Exception ex) {
                    DebugLog.log(ex);
                }
            }
        }
    }

    /**
     * Directory paths are expected to end with a separator, which is stripped before splitting.
     * For example, /a/b/c/ becomes /a/b/c, giving dir /a/b/ and name c. A missing server id, an
     * exception or any result but SUBMIT_OK returns SUBMIT_ERR_DROP_LOG.
     */
    public FolderSyncManager.SubmitTaskResult requestMoveFolderSyncFile(String eventServerId, boolean isDir, String fromPath, String destPath, long lastModifyTime, TransferTaskParam.SyncType syncType, TransferTaskParam.TransferTaskListener parent) {
        Boolean result = false;
        FolderSyncManager.SubmitTaskResult submitTaskResult = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
        try {
            if (eventServerId == null || eventServerId.isEmpty()) {
                DebugLog.log("Error @uploadSyncFile, server uniqueID is null");
                return submitTaskResult;
            }

            String remotePath = "";
            String targetDir = "";
            String remoteName = "";
            String localName = "";

            if (isDir) {
                remotePath = FilenameUtils.getFullPath(FilenameUtils.getFullPathNoEndSeparator(fromPath));
                targetDir = FilenameUtils.getFullPath(FilenameUtils.getFullPathNoEndSeparator(destPath));
                remoteName = FilenameUtils.getName(FilenameUtils.getFullPathNoEndSeparator(fromPath));
                localName = FilenameUtils.getName(FilenameUtils.getFullPathNoEndSeparator(destPath));
            } else {
                remotePath = FilenameUtils.getFullPath(fromPath);
                targetDir = FilenameUtils.getFullPath(destPath);
                remoteName = FilenameUtils.getName(fromPath);
                localName = FilenameUtils.getName(destPath);
            }

            FolderSyncManager.SubmitTaskResult remoteResult = requestRenameTask(eventServerId, isDir, remotePath, targetDir, remoteName, localName, TransferStatusDefineValue.ActionTodo.MOVE, lastModifyTime, syncType, parent);
            if (remoteResult == FolderSyncManager.SubmitTaskResult.SUBMIT_OK) {
                submitTaskResult = FolderSyncManager.SubmitTaskResult.SUBMIT_OK;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return submitTaskResult;
    }

    /**
     * taskState is a one-element out parameter, and its element must already exist because it is
     * read and set below. Network loss, no session or an unexpected status keep the log; status 5
     * or an exception drops it.
     */
    public FolderSyncManager.SubmitTaskResult moveFolderSyncFile(FileItem snapshot, QCL_Server server, long lastModifyTime, TransferTaskParam.SyncType syncType, EnumUtil.SyncMethod method, NasDaemonTaskState[] taskState) {
        try {

            boolean isDir = snapshot.isFolderType();
            String localPath = SyncUtils.formatPath(isDir, snapshot.getDownloadDestPath(), snapshot.getName());
            String remotePath = SyncUtils.formatPath(isDir, snapshot.getTargetPath(), snapshot.getName());
            String newRemotePath = snapshot.getNewRemotePath();

            // Directories are split with getParentFolderDir and getParentFolderName, files with
            // FilenameUtils, for both the remote and local sides.
            String srcDir = (isDir ? SyncUtils.getParentFolderDir(remotePath) : FilenameUtils.getFullPath(remotePath));
            String srcName = isDir ? SyncUtils.getParentFolderName(remotePath) : FilenameUtils.getName(remotePath);

            String targetDir = (isDir ? SyncUtils.getParentFolderDir(newRemotePath) : FilenameUtils.getFullPath(newRemotePath));
            String targetName = isDir ? SyncUtils.getParentFolderName(newRemotePath) : FilenameUtils.getName(newRemotePath);

            String localSrcDir = (isDir ? SyncUtils.getParentFolderDir(localPath) : FilenameUtils.getFullPath(localPath));
            String localTargetDir = (isDir ? SyncUtils.getParentFolderDir(snapshot.getNewLocalPath()) : FilenameUtils.getFullPath(snapshot.getNewLocalPath()));

            if (SyncUtils.isApplyRemoteSyncMethod(method)) {
                if (isNetworkNotAvailable()) {
                    return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_KEEP_LOG;
                }
                QBW_CommandResultController result = new QBW_CommandResultController();
                QCL_Session session = QBW_SessionManager.acquireSingletonObject().acquireSession(server, true, result);
                if (session == null || session.getSid().isEmpty()) {
                    DebugLog.log("get session fail, errorCode:" + result.getErrorCode());
                    return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_KEEP_LOG;
                }

                // A non-numeric snapshot size or time makes Long.valueOf throw, which the catch
                // turns into SUBMIT_ERR_DROP_LOG.
                taskState[0] = ListController.moveAfterCheck(mContext, session, isDir, srcDir, srcName, targetDir, targetName, Long.valueOf(snapshot.getSize()), Long.valueOf(snapshot.getTime()));
                FileItem fileItem = FileItem.newFileItem(isDir, localPath, newRemotePath);
                int deviceReachable = SyncProcessHelper.getInstance(mContext).isFileOnNas(fileItem, session);
                DebugLog.log("[Move] moveAfterCheck:" + taskState[0].getStatus() + ", isOnNas:" + deviceReachable + ", newRemotePath:" + newRemotePath);
                QCL_File oldFile = new QCL_File(mContext, localPath);
                // Not on the NAS and gone locally: upload from the new local path if it exists
                if (deviceReachable == 0 && !oldFile.exists()) {
                    String newLocalPath = snapshot.getNewLocalPath();
                    uploadIfNewLocalPathExist("moveFolderSyncFile", server, isDir, newLocalPath, srcDir, srcName);
                }
            } else {
                // When the method does not apply remote moves, status 1 is forced so only the
                // local database move below runs.
                taskState[0].setStatus(1);
            }

            if (taskState[0].getStatus() == 1) {
                FolderSyncManager.SubmitTaskResult remoteResult = renameTaskUpdateDb(snapshot.getServerUniqueId(), isDir, localSrcDir, localTargetDir, srcName, targetName, TransferStatusDefineValue.ActionTodo.valueOf(snapshot.getActionTodo()), lastModifyTime, syncType, null);
                if (remoteResult == FolderSyncManager.SubmitTaskResult.SUBMIT_OK) {
                    return FolderSyncManager.SubmitTaskResult.SUBMIT_OK;
                }
            } else if (taskState[0].getStatus() == 5) {
                // Status 5 removes the transfer record at the old remote path, and the log is
                // dropped.
                QsyncTransferDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId(), FilenameUtils.getFullPath(remotePath), FilenameUtils.getName(remotePath));
                return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
            }

        } catch (Exception e) {
            DebugLog.log(e);
            return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
        }
        return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_KEEP_LOG;
    }

    /**
     * Splits paths like requestMoveFolderSyncFile but submits MOVE_AT_LOCAL and catches nothing,
     * so exceptions reach the caller.
     */
    public FolderSyncManager.SubmitTaskResult requestMoveFolderSyncFileAtLocal(QCL_Server server, boolean isFolder, String fromPath, String destPath, long modifyTime, TransferTaskParam.SyncType syncType, TransferTaskParam.TransferTaskListener parent) {

        String oldRemoteDir = "";
        String newRemoteDir = "";
        String srcName = "";
        String targetName = "";

        if (isFolder) {
            String oldRemotePath = FilenameUtils.getFullPathNoEndSeparator(fromPath);
            String newRemotePath = FilenameUtils.getFullPathNoEndSeparator(destPath);

            oldRemoteDir = FilenameUtils.getFullPath(oldRemotePath);
            newRemoteDir = FilenameUtils.getFullPath(newRemotePath);
            srcName = FilenameUtils.getName(oldRemotePath);
            targetName = FilenameUtils.getName(newRemotePath);
        } else {
            oldRemoteDir = FilenameUtils.getFullPath(fromPath);
            newRemoteDir = FilenameUtils.getFullPath(destPath);
            srcName = FilenameUtils.getName(fromPath);
            targetName = FilenameUtils.getName(destPath);
        }

        FolderSyncManager.SubmitTaskResult submitTaskResult = requestRenameTask(server.getUniqueID(), isFolder, oldRemoteDir, newRemoteDir, srcName, targetName, TransferStatusDefineValue.ActionTodo.MOVE_AT_LOCAL, modifyTime, syncType, parent);
        return submitTaskResult;
    }

}
