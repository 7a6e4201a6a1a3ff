package com.zendavel.qsyncpro.transferstatus;
import android.content.ContentValues;
import android.content.Context;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_FileUtils;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.debugtools.DebugLog;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import org.apache.commons.io.FilenameUtils;

/**
 * The inner job reads this context for all file, server and database access.
 */
public class SyncFileManager {

    private Context mContext = null;

    /**
     * Job that performs the first folder-sync pass for one server and then keeps the local folder
     * under watch.
     */
    private class FolderSyncTask extends QCL_ThreadPool.QCL_Job {
        /**
         * Must be set before the job runs, because every server lookup and log insert in
         * doFolderSyncStart is keyed on it.
         */
        private String mServerUniqueId = null;

        /**
         * Runs the first pass for one local folder lPath paired with remote folder rPath. It lists
         * the remote side, compares, logs the differences, and then starts watching the local
         * folder. Returns null only when the local folder cannot be created. Otherwise it returns
         * the new, deleted and modified file counts filled in by the compare callbacks.
         */
        private int[] doFolderSyncStart(String lPath, String rPath, EnumUtil.SyncMethod syncMethod, QBW_CommandResultController commandResult) {
            DebugLog.log("200131 - doFolderSyncStart, remoteDir:" + rPath);
            QCL_File folder = new QCL_File(mContext, lPath);
            // The parent is taken before the folder may be created and is handed to the observer
            // below.
            QCL_File parentFolder = (QCL_File) folder.getParentFile();
            if (!folder.exists()) {
                try {
                    DebugLog.log("200724 - mkdir:" + folder.getPath());
                    QCL_FileUtils.forceMkdir(folder);

                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.log("FOLDER_SYNC_START :" + lPath + " error, path not found");
                    // Callers must handle null here, unlike the zero-count array returned on
                    // cancellation.
                    return null;
                }
            }
            // This is an array rather than three ints because the anonymous listener below can
            // only capture effectively final locals, though it may change array elements. Only
            // non-directory paths are counted.
            int[] Operations = {0, 0, 0}; //New, Delete, Modify
            QBW_ServerController serverDao = new QBW_ServerController(mContext);
            // The server is dereferenced below without a null check, so mServerUniqueId must name
            // a stored server.
            QCL_Server server = serverDao.getServer(mServerUniqueId);

            // The previous init-sync compare file for this remote path is dropped before a fresh
            // one is created, so the compare below works only from this run's listing.
            DetectFileChange.getInstance(mContext).deleteCompareFileForInitSync(rPath);
            DetectFileChange.getInstance(mContext).createCompareFileForInitSync(lPath, server.getUniqueID(), rPath, "/.initsync", rPath);
            DebugLog.log("200131 - doParseNasFolderRecursive start, remoteDir:" + rPath);
            // The session is obtained with its own result controller, and cancellation is read
            // only from commandResult. With no session or an empty sid the remote listing is
            // skipped, but the compare, logging and folder watching below still run.
            QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
            if (session != null && session.getSid().length() > 0) {
                // The trailing separator is removed, and the same value is passed as both the root
                // and the starting folder of the recursion.
                String stringRemoteFolder = SyncUtils.formatDirNoEndSeparator(rPath);
                doParseNasFolderRecursive(false, true, session, stringRemoteFolder, stringRemoteFolder, DetectFileChange.getInstance(mContext).getResultPath("/.initsync", "/.currentFileList", rPath), commandResult);
            }
            DebugLog.log("200131 - doParseNasFolderRecursive end, remoteDir:" + rPath);
            // Cancelling here returns before doCompare runs, so the counts are still all zero and
            // no observer or monitor is started.
            if (commandResult != null && commandResult.isCancelled()) {
                return Operations;
            }

            DebugLog.log("200131 - insertEventLogToDb start, remoteDir:" + rPath);
            // The folder is created above if it was missing, so this normally takes the else
            // branch. The first branch logs event 12 without a remote log id.
            if (!new QCL_File(mContext, lPath).exists()) {
                qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(true, // is directory
                        12, // Event
                        "", // oldfileSize
                        rPath, // remotePath
                        lPath, // localPath
                        TransferTaskParam.SyncType.FOLDER_SYNC);
                FolderSyncManager.getInstance(mContext).insertEventLogToDb("FolderSyncTask.Mkdir", data, mServerUniqueId);
            } else {
                qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(true, // is directory
                        4, // Event
                        "0", // oldfileSize
                        "", // newModuleTime
                        "", // oldModuleTime
                        rPath, // remotePath
                        lPath, // localPath
                        "", // sourpath
                        TransferTaskParam.SyncType.FOLDER_SYNC);
                data.setRemoteLogId();
                FolderSyncManager.getInstance(mContext).insertEventLogToDb("FolderSyncTask.Download.root", data, mServerUniqueId);
            }
            DebugLog.log("200131 - insertEventLogToDb end, remoteDir:" + rPath);

            DebugLog.log("200131 - doCompare start, remoteDir:" + rPath);
            DetectFileChange.getInstance(mContext).doCompare(mServerUniqueId, DetectFileChange.CompareType.BY_KEEP_TIME_AND_SIZE, lPath, "/.initsync", rPath, new DetectFileChange.IDetectFileChangeListener() {
                                @Override
                                public void onFileAdded(Set<String> added, Hashtable<String, String> localTime, Hashtable<String, String> remoteSize) {
                                    DebugLog.log("200131 - onFileAdded start");
                                    if (added != null) {
                                        DebugLog.log("200131 - onFileAdded sort start");
                                        List<String> addedCollection = new ArrayList<String>(added);
                                        // In String order a path comes before every longer path
                                        // that starts with it, so a folder's row lands in the
                                        // batch ahead of the rows for its contents.
                                        Collections.sort(addedCollection);
                                        DebugLog.log("200131 - onFileAdded sort end");
                                        Operations[0] = 0;
                                        List<ContentValues> dataList = new ArrayList<ContentValues>();
                                        qbox_get_sync_log.Data data;
                                        QBW_ServerController serverDao = new QBW_ServerController(mContext);
                                        QCL_Server server = serverDao.getServer(mServerUniqueId);
                                        for (String path : addedCollection) {
                                            // Returning here drops the whole batch built so far,
                                            // so nothing from this callback reaches the database.
                                            if (commandResult != null && commandResult.isCancelled()) {
                                                return;
                                            }
                                            if (!getSkipFileFilter(path)) {
                                                boolean isDirectory = SyncUtils.isDirectoryByPath(path);
                                                String localPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, path);
                                                String oldValue = null;
                                                // oldValue stays null when remoteSize has no
                                                // non-empty entry, while newValue falls back to an
                                                // empty string.
                                                if (SyncUtils.isStringNotEmpty(remoteSize.get(path))) {
                                                    oldValue = remoteSize.get(path);
                                                }

                                                String newValue = "";
                                                if (SyncUtils.isStringNotEmpty(localTime.get(path))) {
                                                    newValue = localTime.get(path);
                                                }

                                                // Directories are logged as event 12 and files as
                                                // event 4; both get a remote log id below.
                                                if (isDirectory) {
                                                    data = new qbox_get_sync_log.Data(isDirectory, // is directory
                                                        12, // Event
                                                        oldValue, // oldfileSize
                                                        newValue, // newModuleTime
                                                        "", // oldModuleTime
                                                            path, // remotePath
                                                            localPath, // localPath
                                                            "", // sourpath
                                                            TransferTaskParam.SyncType.FOLDER_SYNC);
                                                } else {
                                                    data = new qbox_get_sync_log.Data(isDirectory, // is directory
                                                        4, // Event
                                                        oldValue, // oldfileSize
                                                        newValue, // newModuleTime
                                                        "", // oldModuleTime
                                                            path, // remotePath
                                                            localPath, // localPath
                                                            "", // sourpath
                                                            TransferTaskParam.SyncType.FOLDER_SYNC);
                                                }
                                                data.setRemoteLogId();
                                                // Rows are collected here and written in one
                                                // insertEventLogToDb call after the loop.
                                                dataList.add(FolderSyncManager.getInstance(mContext).getQsyncLogDBContentValue(data, server));
                                                if (!isDirectory) {
                                                    Operations[0]++;
                                                }
                                            }
                                        }
                                        DebugLog.log("200131 - onFileAdded end");
                                        DebugLog.log("200131 - onFileAdded insertEventLogToDb start");
                                        FolderSyncManager.getInstance(mContext).insertEventLogToDb("SyncStartFileAdded", dataList, mServerUniqueId);
                                        DebugLog.log("200131 - onFileAdded insertEventLogToDb end");
                                    }
                                }

                                @Override
                                public void onFileDeleted(Set<String> deleted, Hashtable<String, String> localTime, Hashtable<String, String> remoteSize) {
                                    if (deleted != null) {
                                        Operations[1] = 0;
                                        ArrayList<qbox_get_sync_log.Data> syncLogData = new ArrayList<qbox_get_sync_log.Data>();
                                        for (String path : deleted) {
                                            if (commandResult != null && commandResult.isCancelled()) {
                                                return;
                                            }
                                            if (!getSkipFileFilter(path)) {
                                                boolean isDirectory = SyncUtils.isDirectoryByPath(path);
                                                String localPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, path);
                                                // Only a path whose code is neither -1 nor 1 gets a
                                                // delete record. Going by the log texts, -1 means no
                                                // permission and 1 means the local file is still
                                                // there.
                                                int existPermissionCode = new QCL_File(mContext, localPath).existsAndPermission();
                                                if (existPermissionCode == -1) {
                                                    DebugLog.log(String.format("File %s can't get permission, do not add to delete log - (%d)", path, 1));
                                                    continue;
                                                }

                                                if (existPermissionCode == 1) {
                                                    DebugLog.log(String.format("File %s still exist, do not add to delete log - (%d)", path, 1));
                                                    continue;
                                                }

                                                String oldValue = null;
                                                if (SyncUtils.isStringNotEmpty(remoteSize.get(path))) {
                                                    oldValue = remoteSize.get(path);
                                                }

                                                String newValue = "";
                                                if (SyncUtils.isStringNotEmpty(localTime.get(path))) {
                                                    newValue = localTime.get(path);
                                                }

                                                // Directories are logged as event 12 and files as
                                                // event 14. Delete records get no remote log id.
                                                syncLogData.add(isDirectory ? new qbox_get_sync_log.Data(isDirectory, // is directory
                                                    12, // Event
                                                    oldValue, // oldfileSize
                                                    newValue, // newModuleTime
                                                    "", // oldModuleTime
                                                        path, // remotePath
                                                        localPath, // localPath
                                                        "", // sourpath
                                                        TransferTaskParam.SyncType.FOLDER_SYNC) : new qbox_get_sync_log.Data(isDirectory, // is directory
                                                    14, // Event
                                                    oldValue, // oldfileSize
                                                    newValue, // newModuleTime
                                                    "", // oldModuleTime
                                                        path, // remotePath
                                                        localPath, // localPath
                                                        "", // sourpath
                                                        TransferTaskParam.SyncType.FOLDER_SYNC));
                                                if (!isDirectory) {
                                                    Operations[1]++;
                                                }
                                            }
                                        }

                                        FolderSyncManager.getInstance(mContext).insertEventLogToDb("SyncStartFileDeleted", syncLogData, mServerUniqueId);
                                    }
                                }

                                @Override
                                public void onFileModified(Set<String> mod, Hashtable<String, String> lts, Hashtable<String, String> rts, Hashtable<String, String> lsz) {
                                    // As in the other callbacks, a null set leaves the count
                                    // untouched and writes nothing.
                                    if (mod != null) {
                                        Operations[2] = 0;
                                        ArrayList<qbox_get_sync_log.Data> syncLogData = new ArrayList<qbox_get_sync_log.Data>();
                                        for (String path : mod) { //根據辨識後的異動清單，處理 Download/Upload 或是 Conflict file 的記錄新增
                                            if (commandResult != null && commandResult.isCancelled()) {
                                                return;
                                            }
                                            if (!getSkipFileFilter(path)) {
                                                boolean isDirectory = SyncUtils.isDirectoryByPath(path);
                                                String localPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, path);
                                                String oldValue = null;
                                                if (SyncUtils.isStringNotEmpty(lsz.get(path))) {
                                                    oldValue = lsz.get(path);
                                                }
                                                String newValue = "";
                                                if (SyncUtils.isStringNotEmpty(rts.get(path))) {
                                                    newValue = rts.get(path);
                                                }
                                                String excepted = lts.get(path);

                                                try {
                                                    // A remote time (rts) equal to or later than the
                                                    // local time (lts) gives event 14, and an earlier
                                                    // one gives 4. For example, rts "1700" against lts
                                                    // "1600" or "1700" gives 14, and against "1800"
                                                    // gives 4. An empty newValue, or a path missing from
                                                    // lts, makes Long.valueOf throw
                                                    // NumberFormatException. The catch below swallows
                                                    // it, so that path gets no record.
                                                    int eventType = Long.valueOf(newValue) - Long.valueOf(excepted) >= 0 ? 14 : 4;
                                                    boolean isNeedUpdate = eventType == 14 ? true : false;
                                                    qbox_get_sync_log.Data getData = new qbox_get_sync_log.Data(isDirectory, // is directory
                                                        eventType, // Event
                                                        oldValue, // oldfileSize
                                                        newValue, // newModuleTime
                                                        "", // oldModuleTime
                                                            path, // remotePath
                                                            localPath, // localPath
                                                            "", // sourpath
                                                            TransferTaskParam.SyncType.FOLDER_SYNC);
                                                    // Only event 4 records carry a remote log id; event
                                                    // 14 records are left without one.
                                                    if (!isNeedUpdate)
                                                        getData.setRemoteLogId();
                                                    syncLogData.add(getData);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // This count sits outside the try, so a file whose
                                                // times failed to parse is still counted in
                                                // Operations[2] even though it has no log record.
                                                if (!isDirectory) {
                                                    Operations[2]++;
                                                }
                                            }
                                        }

                                        FolderSyncManager.getInstance(mContext).insertEventLogToDb("SyncStartFileMod", syncLogData, mServerUniqueId);
                                    }
                                }

                                @Override
                                public void onFileIdentical(Set<String> identical, Hashtable<String, String> lts, Hashtable<String, String> rts, Hashtable<String, String> lsz, Hashtable<String, String> rsz) {
                                    // Identical paths get no sync log record. Each one is written
                                    // straight into the transfer table and the synced view, and
                                    // then its stored time and size are refreshed.
                                    if (identical != null) {
                                        SyncProcessHelper syncHelper = SyncProcessHelper.getInstance(mContext);
                                        QBW_ServerController serverDao = new QBW_ServerController(mContext);
                                        QCL_Server server = serverDao.getMonitorServer(mServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());

                                        for (String path : identical) {
                                            if (commandResult != null && commandResult.isCancelled()) {
                                                return;
                                            }
                                            if (!getSkipFileFilter(path)) {
                                                boolean isFolder = SyncUtils.isDirectoryByPath(path);
                                                String localPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, path);
                                                FileItem item = SyncUtils.genBasicFileItem(true, server, mContext, null, isFolder, path, localPath, "");
                                                item.setInsertTime(String.valueOf(System.currentTimeMillis()));
                                                item.setActionTodo(String.valueOf(TransferStatusDefineValue.ActionTodo.UPLOAD));
                                                item.setTransferStatus(2);
                                                // The time comes from the first table that holds the
                                                // path, in the order rts, rsz, lts. Only the lts
                                                // value goes through
                                                // transferLinuxFileTimeToTimestamp.
                                                if (rts.get(path) != null) {
                                                    item.setTime(String.valueOf(rts.get(path)));
                                                } else if (rsz.get(path) != null) {
                                                    item.setTime(rsz.get(path));
                                                } else if (lts.get(path) != null) {
                                                    item.setTime(String.valueOf(SyncUtils.transferLinuxFileTimeToTimestamp(lts.get(path))));
                                                }

                                                if (lsz.get(path) != null) {
                                                    item.setSize(lsz.get(path));
                                                }
                                                QCL_File file = new QCL_File(mContext, path);
                                                if (file.exists()) {
                                                    item.setLocalLastModifyTime(String.valueOf(file.lastModified()));
                                                }

                                                syncHelper.insertFileItemIntoDb(mContext, server, item, TransferTaskParam.SyncType.FOLDER_SYNC, TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
                                                syncHelper.insertFileItemToSyncedView(mContext, server, item, TransferTaskParam.SyncType.FOLDER_SYNC);
                                                syncHelper.updateTableTimeAndSize(mContext, server, item, item.getLocalLastModifyTime());

                                            }
                                        }
                                    }
                                }

                                //只存在本地的檔案，直接上傳遠端
                                @Override
                                public void onFileUpload(Set<String> lonly, Hashtable<String, String> loss, Hashtable<String, String> lsz) {
                                    if (lonly != null) {
                                        // Slot 0 is shared with onFileAdded, and each callback
                                        // resets it before counting. When both fire, the count
                                        // left is that of whichever ran last.
                                        Operations[0] = 0;
                                        ArrayList<qbox_get_sync_log.Data> syncLogData = new ArrayList<qbox_get_sync_log.Data>();
                                        QBW_ServerController serverDao = new QBW_ServerController(mContext);
                                        QCL_Server server = serverDao.getMonitorServer(mServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());

                                        SyncedViewDatabaseManager syncedDBManager = SyncedViewDatabaseManager.getInstance();
                                        // Unlike the other callbacks, this loop never checks
                                        // commandResult. Once started, it logs every local-only
                                        // path.
                                        for (String path : lonly) {
                                            if (!getSkipFileFilter(path)) {
                                                boolean isDirectory = SyncUtils.isDirectoryByPath(path);
                                                String localPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, path);

                                                String oldValue = null;
                                                if (SyncUtils.isStringNotEmpty(lsz.get(path))) {
                                                    oldValue = lsz.get(path);
                                                }

                                                String newValue = "";
                                                if (SyncUtils.isStringNotEmpty(loss.get(path))) {
                                                    newValue = loss.get(path);
                                                }
                                                // getFullPath keeps the trailing separator, so
                                                // "/a/b/c.txt" splits into "/a/b/" and "c.txt". Any
                                                // synced-view row for that file is removed before
                                                // the file is logged for upload.
                                                String targetPath = FilenameUtils.getFullPath(path);
                                                String fileName = FilenameUtils.getName(path);
                                                syncedDBManager.delete(server.getUniqueID(), server.getNASUid(), server.getNasUserId(), targetPath, fileName);

                                                qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isDirectory, // is directory
                                                    14, // Event
                                                    oldValue, // oldfileSize
                                                    newValue, // newModuleTime
                                                    "", // oldModuleTime
                                                    path, // remotePath
                                                    localPath, // localPath
                                                    "", // sourpath
                                                    TransferTaskParam.SyncType.FOLDER_SYNC);
                                                // The size is set directly on the record as well as
                                                // being passed as oldfileSize.
                                                data.setsize(oldValue);
                                                syncLogData.add(data);
                                                if (!isDirectory) {
                                                    Operations[0]++;
                                                }
                                            }
                                        }
                                        FolderSyncManager.getInstance(mContext).insertEventLogToDb("StartFileUpload", syncLogData, mServerUniqueId);
                                    }
                                }

                            }
            );
            FileItem.valueOf(folder);
            // The observer starts on every path that gets past the cancellation check, including
            // when no session was obtained.
            FolderObserverThread observerThread = new FolderObserverThread(folder, parentFolder, mServerUniqueId, lPath, rPath);
            observerThread.start();

            FileItem item = FileItem.valueOf(folder);
            // Monitoring starts only when the local path is a directory. The item gets an empty
            // name and a destination path ending in "/".
            if (folder.isDirectory()) {
                item.setType(CommonResource.FOLDER_TYPE);
                item.setName("");
                item.setTargetPath(rPath);
                item.setServerUniqueId(mServerUniqueId);
                item.setDownloadDestPath(folder.getPath() + "/");
                StartMonitorFile(item, true);
            }
            return Operations;
        }
    }
}
