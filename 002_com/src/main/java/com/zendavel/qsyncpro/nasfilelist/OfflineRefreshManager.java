/*
 * Refreshes the transfer status of files shown in a NAS or offline file list against the local
 * offline-file database, then queues background compare jobs that reconcile each offline file with
 * the NAS. The thread first starts manual change checking and folder sync, then picks a database
 * query from the caller's flags and merges the result rows into the given file items, reporting
 * each change through the list listener. The merged and database-only items are sent to Job
 * instances on the SyncFileManager offline thread pool, grouped by the current path's hash. Each
 * Job asks SyncProcessHelper for a compare decision and records renames, downloads or uploads as
 * event-log entries for FolderSyncManager. The shared commandResult carries cancellation from
 * interrupt into the query loop and into NAS session acquisition.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.Interface.IFragmentCallback;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.NotificationMgr;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.naturalSort.NaturalOrderComparator;
import com.zendavel.qsyncpro.commonType.CommonComparator;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.process.SyncProcessDefineValue;
import com.zendavel.qsyncpro.transferstatus.FileListDefineValue;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_FileUtils;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Runs once per refresh request; all inputs are fixed at construction, and interrupt is the only
 * way to stop the database loop early.
 */
public class OfflineRefreshManager extends Thread {
    /**
     * When true and no other query branch applies, only database rows of the current folder that
     * have the offline-browse sync type are read.
     */
    private final boolean mQueryByFolder;
    private final boolean mIsFromQueryResult;
    private final String mCurrentPath;
    private final Context mContext;
    private Class<?> mFromFrag = null;
    /**
     * Holds the caller's items; null (not empty) marks a refresh with no list, which selects the
     * server-less query of all offline rows and the database-only merge branch.
     */
    private ArrayList<FileItem> mTaskFileList = new ArrayList<>();
    /**
     * Only matters in the NasFileListFragment case: with matching times, the database row is
     * treated as already current and is left out of the compare set.
     */
    private boolean mIsTaskFileListFromRemote;
    @Nullable
    private QCL_Server mThreadServer;
    /**
     * When true, run continues even with an empty task list instead of returning early.
     */
    private boolean mFromAutoRefreshOnChanging = false;
    /**
     * When false, the whole database merge is skipped, so offlineList stays empty and no compare
     * jobs are queued.
     */
    private boolean mIsNeedRefreshTransIcon = true;
    /**
     * When false, run ends through endThread right after the merge; when true, compare jobs are
     * queued instead and endThread is not called.
     */
    private boolean mCompareData = true;
    /**
     * Shared cancel token: interrupt sets it, the database loop polls it, and each Job passes it
     * to SessionManager when acquiring a NAS session.
     */
    private QBW_CommandResultController commandResult = new QBW_CommandResultController();
    private IOnListItemListener mIOnListItemListener = null;
    private IThreadCallback mThreadCallback = null;
    private IFragmentCallback mFragmentCallback = null;
    private FolderSyncManager.IFolderSyncListener mFolderSyncListener = null;

    public OfflineRefreshManager(@Nullable Class<?> fromFrag, Context context, boolean queryByFolder, boolean isFromQueryResult, String currentPath, ArrayList<FileItem> item, boolean isTaskFileListFromRemote, QCL_Server threadServer, boolean fromAutoRefreshOnChanging, boolean isNeedRefreshTransIcon, boolean compareData, IOnListItemListener listener, IThreadCallback threadCallback, IFragmentCallback fragmentCallback, FolderSyncManager.IFolderSyncListener folderSyncListener) {
        this.mFromFrag = fromFrag;
        mContext = context;
        mQueryByFolder = queryByFolder;
        mIsFromQueryResult = isFromQueryResult;
        mCurrentPath = currentPath;
        // A null list is kept as null because the query choice and endThread test for null
        // separately from empty.
        if (item == null)
            mTaskFileList = null;
        else
            mTaskFileList.addAll(item);
        mIsTaskFileListFromRemote = isTaskFileListFromRemote;
        mThreadServer = threadServer;
        mFromAutoRefreshOnChanging = fromAutoRefreshOnChanging;
        mIsNeedRefreshTransIcon = isNeedRefreshTransIcon;
        mCompareData = compareData;
        mIOnListItemListener = listener;
        mThreadCallback = threadCallback;
        mFragmentCallback = fragmentCallback;
        mFolderSyncListener = folderSyncListener;
    }

    @Override
    public void run() {
        // Reports the thread start before any work, so the callback sees a start even when run
        // returns early below.
        super.run();
        if (mThreadCallback != null) {
            mThreadCallback.onThreadStart();
        }

        //check file change by manual
        SyncFileManager.getInstance(mContext).checkFileChangeByManual();

        //start folder sync
        FolderSyncPairManager.getInstance(mContext).startFolderSync(mFolderSyncListener);

        // Auto refresh goes on even with no task items, so the database-only branch further down
        // can rebuild the offline list.
        if (mFromAutoRefreshOnChanging) {
            DebugLog.log("[SYNC] - OfflineRefresh by auto");
        } else {
            if ((mTaskFileList == null) || (mTaskFileList.size() <= 0)) {
                // With no task items, the only work left is deciding whether the floating action
                // button shows for a folder-sync remote folder; the FAB is visible only when this
                // list's server is the one configured for folder sync.
                if (mThreadServer != null && SyncFileManager.getInstance(mContext).isEnableFolderSync() &&
                    FolderSyncPairManager.getInstance(mContext).isFolderSyncRemoteFolder(mThreadServer.getUniqueID(), mCurrentPath)) {
                    String syncServerUniqueId = SyncFileManager.getInstance(mContext).getFolderSyncServerUniqueId();
                    boolean isVisible = (mThreadServer != null && mThreadServer.getUniqueID().equals(syncServerUniqueId));
                    if (mFragmentCallback != null) {
                        mFragmentCallback.onShowFab(isVisible);
                    }
                }
                // Returns without endThread, so onThreadCompleted is not called on this path.
                return;
            }
        }

        DebugLog.log(String.format("OfflineRefreshManager - F:%s, P:%s, A:%s, RTI:%s, CPD:%s",mQueryByFolder,mCurrentPath,mFromAutoRefreshOnChanging,mIsNeedRefreshTransIcon, mCompareData));

        ArrayList<FileItem> files = new ArrayList<>();
        ArrayList<FileItem> offlineList = new ArrayList<>();

        {
            {
                // Everything that touches the database sits in this block so the finally clause
                // always closes the cursor, even when parsing a row throws.
                if (mIsNeedRefreshTransIcon) {
                    long started = System.currentTimeMillis();
                    OfflineFileInfoDatabaseManager manager = OfflineFileInfoDatabaseManager.getInstance();
                    Cursor cursor = null;
                    try {
                        // Only non-folder items take part in the merge; folders in the task list
                        // are dropped from files here.
                        if (mTaskFileList != null && mTaskFileList.size() > 0) {
                            for (FileItem item : mTaskFileList) {
                                if (item.isFolderType() == false) {
                                    files.add(item);
                                }
                            }
                        }

                        // Query choice, first match wins: a search result or a non-root path in
                        // OfflineFolderFileListFragment reads every row under mCurrentPath;
                        // mQueryByFolder reads only offline-browse rows of that folder; any other
                        // case with a server reads that server's whole offline list; with no
                        // server, all offline rows are read only when mTaskFileList is null,
                        // otherwise cursor stays null.
                        if (mThreadServer != null && mIsFromQueryResult) {
                            cursor = manager.queryByStartWithFolder(mThreadServer.getUniqueID(), mThreadServer.getNASUid(), mThreadServer.getNasUserId(), mCurrentPath);
                        } else if (mThreadServer != null && mFromFrag != null && mFromFrag == OfflineFolderFileListFragment.class && !mCurrentPath.isEmpty()) {
                            cursor = manager.queryByStartWithFolder(mThreadServer.getUniqueID(), mThreadServer.getNASUid(), mThreadServer.getNasUserId(), mCurrentPath);
                        } else if (mThreadServer != null && mQueryByFolder){
                            cursor = manager.queryByFolderAndSyncType(mThreadServer.getUniqueID(), mThreadServer.getNASUid(), mThreadServer.getNasUserId(), mCurrentPath, OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE);
                        } else if(mThreadServer != null) {
                            cursor = manager.queryOfflineList(mThreadServer.getUniqueID(), mThreadServer.getNASUid(), mThreadServer.getNasUserId());
                        } else {
                            if (mTaskFileList == null) {
                                cursor = manager.queryOfflineList(null,null,null);
                            }
                        }

                        DebugLog.log(String.format("OfflineRefreshManager - diffTime1: %s", System.currentTimeMillis() - started));
                        // With task items, database rows are indexed by a key that matches a path
                        // built from each shown item, so rows can be joined to items without
                        // nested loops.
                        if ((mTaskFileList != null) && (mTaskFileList.size() > 0)) {
                            Hashtable<String, FileItem> offlineItemList = new Hashtable<String, FileItem>();
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    String tempServerUniqueID = cursor.getString(cursor.getColumnIndex("server_unique_id"));
                                    String tempFromPath = cursor.getString(cursor.getColumnIndex("from_path"));
                                    String tempFileName = cursor.getString(cursor.getColumnIndex("file_name"));
                                    int did = cursor.getInt(cursor.getColumnIndex("folder_sync_type"));
                                    String key = "";
                                    // Only file rows marked offline (setOffline not 0) are
                                    // indexed; folder rows and rows that are not offline are
                                    // ignored.
                                    if (!CommonResource.isFolderType(cursor.getString(cursor.getColumnIndex("content_type"))) && cursor.getInt(cursor.getColumnIndex("setOffline")) != 0) {
                                        // Key layout is server id, then NAS uid and NAS user uid
                                        // when a server is set, then from_path and file_name. For
                                        // example, server "S1", NAS "N1", user "U1", path
                                        // "/Photos/", name "a.jpg" gives "S1N1U1/Photos/a.jpg".
                                        key += tempServerUniqueID;
                                        if (mThreadServer != null) {
                                            String tempNasUId = cursor.getString(cursor.getColumnIndex("nas_uid"));
                                            String tempNasUserUid = cursor.getString(cursor.getColumnIndex("NasUserUid"));
                                            key += tempNasUId;
                                            key += tempNasUserUid;
                                        }
                                        key += tempFromPath;
                                        key += tempFileName;
                                        FileItem tempItem = SyncProcessHelper.parseOfflineFileInfo(cursor);
                                        tempItem.setDid(String.valueOf(did));

                                        // Skips the row that describes the current folder itself,
                                        // which has from_path equal to mCurrentPath and an empty
                                        // file name.
                                        if (!mCurrentPath.equals(tempFromPath) || !tempFileName.isEmpty()) {
                                            offlineItemList.put(key, tempItem);
                                        }
                                    }
                                } while (cursor.moveToNext());
                                // Closed here as soon as the rows are read; the finally clause
                                // then finds null and does nothing.
                                if (cursor != null) {
                                    cursor.close();
                                    cursor = null;
                                }
                            }
                            // tempPathList is built in the same order as files, so index i in both
                            // lists refers to the same item in the loop below.
                            int fileSize = files.size();
                            ArrayList<String> tempPathList = new ArrayList<String>();
                            for (int i = 0; i < fileSize; i++) {
                                FileItem tempItem = files.get(i);
                                String path = "";
                                if (CommonResource.isFolderType(tempItem.getType())) {
                                    path = SyncUtils.formatDir(tempItem.getTargetPath() + tempItem.getName());
                                } else {
                                    path = tempItem.getTargetPath() + tempItem.getName();
                                }
                                // Built in the same layout as the database key above: server id,
                                // optional NAS uid and user id, then target path plus name, so
                                // equal strings mean the same stored offline file.
                                if (mThreadServer != null) {
                                    path = tempItem.getServerUniqueId() + mThreadServer.getNASUid() + mThreadServer.getNasUserId() + path;
                                } else {
                                    path = tempItem.getServerUniqueId() + path;
                                }
                                tempPathList.add(path);
                            }

                            // A null mFromFrag counts as a list that is not organized by time.
                            boolean isOrganizeByTimeFormat = (mFromFrag != null && NasFileListFragment.class.getName().equals(mFromFrag.getName()));

                            for (int i = 0; i < tempPathList.size(); i++) {
                                String tempItemPath = tempPathList.get(i);
                                FileItem file = files.get(i);
                                // A matched item takes its transfer status from the database;
                                // unless it qualifies below, it also takes size and time, and its
                                // row stays in offlineItemList for the compare step.
                                if (offlineItemList.keySet().contains(tempItemPath)) {
                                    FileItem tempItem = offlineItemList.get(tempItemPath);
                                    // In the time-organized NAS list, a remote item whose time
                                    // equals the stored time is treated as unchanged: only its
                                    // status is copied and its row is removed, so no compare job
                                    // is queued for it from offlineList.
                                    if (isOrganizeByTimeFormat && mIsTaskFileListFromRemote && file.getTime().equals(tempItem.getTime())) {
                                        offlineItemList.remove(tempItemPath);
                                        file.setTransferStatus(tempItem.getTransferStatus());
                                    } else {
                                        file.setTransferStatus(tempItem.getTransferStatus());
                                        file.setSize(tempItem.getSize());
                                        file.setTime(tempItem.getTime());
                                    }
                                    mIOnListItemListener.onListSubThumbnailChanged(file);
                                } else {
                                    // Items with no offline row can still be flagged: if
                                    // SyncFileManager has a pre-download entry for the item's
                                    // hash, status code 4 is set and the list is told to redraw
                                    // it.
                                    int hashCode = SystemConfig.getNasFileHashCode(file);
                                    if (SyncFileManager.getInstance(mContext).getPreDownloadItem(hashCode)) {
                                        file.setTransferStatus(4);
                                        mIOnListItemListener.onListSubThumbnailChanged(file);
                                    }
                                }
                            }
                            // Whatever stays in offlineItemList becomes the compare set, which
                            // includes rows for files that are not in the shown list.
                            offlineList.addAll(offlineItemList.values());
                            // The sort only orders the compare set; NasFileListFragment lists use
                            // natural name order through getName, all others the remote name
                            // comparator.
                            if (isOrganizeByTimeFormat) {
                                Collections.sort(offlineList, new NaturalOrderComparator(FileItem.class, "getName", 0));
                            } else {
                                Collections.sort(offlineList, new CommonComparator.IRemoteNameComparator(0));
                            }
                            offlineItemList.clear();
                        } else if (cursor != null && cursor.moveToFirst()) {
                            int deleted = 0;
                            do {
                                // Checked once per row so an interrupt stops a long cursor walk;
                                // the cursor is closed here because return skips the code after
                                // the loop.
                                if (commandResult.isCancelled()) {
                                    endThread();

                                    if (cursor != null) {
                                        cursor.close();
                                        cursor = null;
                                    }
                                    return;
                                }
                                FileItem tempItem = SyncProcessHelper.parseOfflineFileInfo(cursor);
                                if (tempItem != null) {
                                    mIOnListItemListener.onListSubThumbnailChanged(tempItem);
                                }
                                // Read only if the query returned the mark_deleted column; if the
                                // column is absent, deleted stays 0 and every parsed row is kept.
                                if (cursor.getColumnIndex("mark_deleted") != -1) {
                                    deleted = cursor.getInt(cursor.getColumnIndex("mark_deleted"));
                                }
                                if (deleted == 0 && tempItem != null) {
                                    offlineList.add(tempItem);
                                }
                            } while (cursor.moveToNext());
                            files.addAll(offlineList);
                        }
                        DebugLog.log(String.format("OfflineRefreshManager - diffTime2: %s, remotePath:%s", System.currentTimeMillis() - started, mCurrentPath));
                    } catch (Exception e) {
                        DebugLog.log(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                }
            }

            // Compare is skipped entirely when the caller only wanted statuses refreshed, and
            // endThread reports completion.
            if (!mCompareData) {
                endThread();
                return;
            } else {
                // With nothing in the compare set, no jobs are queued; this path also ends without
                // endThread.
                if (offlineList.size() == 0) {
                    return;
                }
                // Compare jobs are held back while offline files are being cancelled or set, so
                // they do not act on rows that are changing.
                if (SyncFileManager.getInstance(mContext).isDoingCancelOfflineFiles()) {
                    DebugLog.log("Now is canceling offline files, skip compare offline files");
                } else if (SyncFileManager.getInstance(mContext).isDoingSetOfflineFiles()) {
                    //do nothing
                } else {
                    offlineFileSync(files, offlineList);
                }
            }
        }
    }

    /**
     * Returns FOLDER_SYNC only when folder sync is enabled in preferences, the item's server is
     * the configured folder-sync server and its path lies in a folder-sync remote folder; every
     * other item gets OFFLINE_BROWSE.
     */
    private TransferTaskParam.SyncType getSyncTypeByPath(FileItem item) {
        TransferTaskParam.SyncType type = TransferTaskParam.SyncType.OFFLINE_BROWSE;

        // Reads the preferences on each call, so a Job always uses the current folder-sync setting
        // rather than the one at construction.
        SharedPreferences settings = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        boolean folderSyncEnabled = settings.getBoolean("folder_sync_is_enabled", false);
        String serverUniqueID = settings.getString("folder_sync_server_uniqueid", "");

        String filePath = SyncUtils.formatPath(item.getTargetPath(), item.getName());
        if (folderSyncEnabled &&
                item.getServerUniqueId().equals(serverUniqueID) &&
                FolderSyncPairManager.getInstance(mContext).isFolderSyncRemoteFolder(serverUniqueID, filePath)) {
            type = TransferTaskParam.SyncType.FOLDER_SYNC;
        }

        return type;
    }

    /**
     * Queues one Job per distinct file hash into a group keyed by the current path's hash, then
     * raises that group's priority so the folder on screen is compared first. For example, files
     * {A, B} and offlineList {B, C} give jobs A, B and C, with B queued once.
     */
    private void offlineFileSync(ArrayList<FileItem> files, ArrayList<FileItem> offlineList) {
        DebugLog.log("doOfflineRefreshTask, item size:" + files.size());
        SyncFileManager sfmMgr = SyncFileManager.getInstance(mContext);
        try {
            String currentPath = mCurrentPath;
            int currentPathHashCode = currentPath.hashCode();

            HashSet<Integer> set = new HashSet<>();
            for (FileItem item : files) {
                // Items already transferring are skipped and their hashes are not recorded, so the
                // same file can still be queued from offlineList.
                if (!FileListDefineValue.isProcessing(item.getTransferStatus())) {
                    int hashCode = SystemConfig.getNasFileHashCode(item);
                    sfmMgr.OfflineThreadPoolSubmitTaskJob(hashCode, currentPathHashCode, new Job(item));
                    set.add(hashCode);
                }
            }
            for (FileItem item : offlineList) {
                int hashCode = SystemConfig.getNasFileHashCode(item);
                if (set.contains(hashCode) == true) {
                    DebugLog.log("Do not execute twice, path:" + item.getRemotePath());
                    continue;
                }
                sfmMgr.OfflineThreadPoolSubmitTaskJob(hashCode, currentPathHashCode, new Job(item));
            }
            sfmMgr.OfflineThreadPoolSetPriorityFirstByGroup(currentPathHashCode);
        } catch (Exception e) {
            DebugLog.log("doOfflineRefreshTask, e:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Has an empty body; calling it has no effect.
     */
    @Deprecated
    private void deleteOfflineItemFromDatabase(Hashtable<String, FileItem> offlineItemList) {
    }

    /**
     * Stops sync transfers and monitoring for the item before deleting its local copy and temp
     * file, so no transfer writes the file again after it is removed; the list is told last.
     */
    @Deprecated
    private void doDeleteAtLocal(TransferManager tmMgr, FileItem item) {
        SyncFileManager sfMgr = SyncFileManager.getInstance(mContext);
        //Stop Download
        tmMgr.removeTransferProcessItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, mThreadServer, item, true);
        tmMgr.removeTransferProcessItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, mThreadServer, item, true);

        //Stop Monitor
        sfMgr.StopMonitorFile(item, true);

        // Status 0 is set before the files are deleted and the list is told, so the removed item
        // carries that status.
        item.setTransferStatus(0);

        //Delete Target File
        String file = item.getDownloadDestPath() + item.getName();
        QCL_File destFile = new QCL_File(mContext, file);
        if (destFile.exists()) {
            try {
                QCL_FileUtils.forceDelete(destFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //Delete Temp File
        file = SyncUtils.getDownloadTempPath(item.getDownloadDestPath(),item.getName());
        destFile = new QCL_File(mContext, file);
        if (destFile.exists()) {
            try {
                QCL_FileUtils.forceDelete(destFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mIOnListItemListener.onItemRemove(item);
    }

    /**
     * Groups a row's status, size and modify time, set in the constructor, with its identity
     * fields, which setOfflineItemData fills in a second step.
     */
    private static final class QueryResultHashSetValue {
        private int transferStatus;
        private String fileSize;
        private String modifyTime;

        private String serverUniqueId;
        private String nasUid;
        private String nasUserId;
        private String fromPath;
        private String fileName;
        private String toPath;
        private int syncType;
        private boolean isFolder;

        public QueryResultHashSetValue(int transferStatus, String fileSize, String modifyTime) {
            this.transferStatus = transferStatus;
            this.fileSize = fileSize;
            this.modifyTime = modifyTime;
        }

        public void setOfflineItemData(String serverUniqueId, String nasUid, String nasUserId, String fromPath, String fileName, String toPath, int syncType, boolean isFolder) {
            this.serverUniqueId = serverUniqueId;
            this.nasUid = nasUid;
            this.nasUserId = nasUserId;
            this.fromPath = fromPath;
            this.fileName = fileName;
            this.toPath = toPath;
            this.syncType = syncType;
            this.isFolder = isFolder;
        }
    }

    /**
     * Besides the normal thread interrupt, sets the shared cancel flag, which the database loop
     * and the session acquisition can see even when they do not check the thread's interrupt
     * status.
     */
    @Override
    public void interrupt() {
        super.interrupt();
        commandResult.cancel();
        DebugLog.log("doOfflineRefreshTask, interrupt, isCancel:" + commandResult.isCancelled());
    }

    /**
     * One compare task for a single offline item, run on the SyncFileManager offline pool; it
     * reads this manager's context, server, listener and cancel token.
     */
    private final class Job extends QCL_ThreadPool.QCL_Job {
        private FileItem offlineItem = null;

        public Job(FileItem item) {
            offlineItem = item;
        }

        public void onThreadStart(long threadId, int groupId, int priority) {
            DebugLog.log("doOfflineRefreshTask, item:" + offlineItem.getName() + ", id:" + threadId + ",groupId:" + groupId + ", pri:" + priority);
        }

        /**
         * Works out the item's sync type, gets a compare decision from the NAS and turns it into
         * event-log entries or offline-browse actions; it always returns null, and any error is
         * printed rather than thrown to the pool.
         */
        @Override
        public Long call() throws Exception {
            String type = offlineItem.getType();
            String path = SyncUtils.formatPath(offlineItem.getTargetPath(), offlineItem.getName());
            boolean isFolderType = CommonResource.isFolderType(type);

            com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType syncType = getSyncTypeByPath(offlineItem);

            // Folders are compared only for offline browsing; folder-sync folders are left to
            // folder sync.
            if (syncType != com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType.OFFLINE_BROWSE && isFolderType) {
                return null;
            }

            // Returns before the try block, so no completion notification is shown when the
            // network is down.
            if (!com.lanmetro.common.library.util.QCL_NetworkCheck.networkIsAvailable(mContext)) {
                DebugLog.log("Offline Thread compare was not available due to network is not available");
                return null;
            }

            try {
                QBW_ServerController serverController = new QBW_ServerController(mContext);
                // The monitor server is looked up by the item's own server id and the sync type's
                // ordinal, not by mThreadServer.
                QCL_Server nasServer = serverController.getMonitorServer(offlineItem.getServerUniqueId(), syncType.ordinal());
                QCL_Session nasSession = SessionManager.getSingletonObject().acquireSession(nasServer, commandResult);
                FileItem item = null;

                SyncProcessDefineValue.CompareDecision decision = null;
                SyncProcessHelper spHelper = SyncProcessHelper.getInstance(mContext);
                FileItem[] fileItems = new FileItem[1];
                // A folder is checked by requesting info for the folder path with an empty name;
                // only status 5 counts as missing, any other status counts as identical.
                if (isFolderType) {
                    //start process compare
                    item = new FileItem(offlineItem);
                    item.setTargetPath(SyncUtils.formatDir(offlineItem.getTargetPath() + offlineItem.getName()));
                    item.setName("");
                    int[] statusCode = new int[1];
                    spHelper.getNasFileInfo(item, nasSession, statusCode, null);
                    // status 5: the folder no longer exists on the NAS
                    if (statusCode[0] == 5) {
                        decision = SyncProcessDefineValue.CompareDecision.NAS_FILE_NON_EXIST;
                    } else {
                        decision = SyncProcessDefineValue.CompareDecision.IDENTICAL;
                    }
                } else {
                    decision = spHelper.syncProcess(offlineItem, nasSession, fileItems, null);
                }

                // For folders the array is never filled, so item becomes null here; folder
                // decisions are only NAS_FILE_NON_EXIST or IDENTICAL, and neither branch reads
                // item.
                item = fileItems[0];
                // On RENAME the event goes from the name returned by the NAS to the stored name,
                // while RENAME_LOCAL goes the other way, both in the same target folder.
                if (decision == SyncProcessDefineValue.CompareDecision.RENAME) {
                    doRename(SyncUtils.formatPath(offlineItem.getTargetPath(), item.getName()), SyncUtils.formatPath(offlineItem.getTargetPath(), offlineItem.getName()), syncType, nasServer.getUniqueID());
                } else if (decision == SyncProcessDefineValue.CompareDecision.RENAME_LOCAL) {
                    doRenameAtLocal(SyncUtils.formatPath(offlineItem.getTargetPath(), offlineItem.getName()), SyncUtils.formatPath(offlineItem.getTargetPath(), item.getName()), syncType, nasServer.getUniqueID());
                } else if (decision == SyncProcessDefineValue.CompareDecision.NAS_FILE_NON_EXIST) {
                    // A missing NAS entry is acted on only for offline browsing: a folder is
                    // re-browsed as a folder and the list refreshed when done; a file is
                    // re-browsed by its target path.
                    if (syncType == com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                        if (isFolderType) {
                            ArrayList<String> folderList = new ArrayList<String>();
                            folderList.add(SyncUtils.formatDir(offlineItem.getTargetPath() + offlineItem.getName()));
                            SyncFileManager.getInstance(mContext).doOfflineBrowsingByFolderFileMix(folderList, true, mThreadServer, new IThreadComplete() {
                                @Override
                                public void onCompleted(Object obj) {
                                    mIOnListItemListener.onListRefresh(true);
                                }
                            });
                        } else {
                            SyncFileManager sfMgr = SyncFileManager.getInstance(mContext);
                            sfMgr.doOfflineBrowsing(true, "OfflineRefreshManager1", nasServer, offlineItem.getTargetPath(), offlineItem, true);
                        }
                    }
                } else if (decision == SyncProcessDefineValue.CompareDecision.DELETE_LOCAL_FILE) {
                    if (syncType == com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                        SyncFileManager sfMgr = SyncFileManager.getInstance(mContext);
                        sfMgr.doOfflineBrowsing(true, "OfflineRefreshManager2", nasServer, offlineItem.getTargetPath(), offlineItem, true);
                    }
                } else if (decision == SyncProcessDefineValue.CompareDecision.DOWNLOAD || decision == SyncProcessDefineValue.CompareDecision.DOWNLOAD_FORCE) {
                    // A download is logged only if the item still has a row in the offline file
                    // table; a missing row means the item stopped being offline while the job
                    // waited.
                    FileItem offlineItemInDB = spHelper.getOfflineFileInfo(offlineItem.getTargetPath(), offlineItem.getName(), nasSession.getServer());
                    if (offlineItemInDB == null) {
                        DebugLog.log("20200525 - Download item would not in OfflineFileInfoTable, skip it");
                    } else {
                        doModify(decision, path, syncType, nasServer.getUniqueID());
                    }
                } else if (decision == SyncProcessDefineValue.CompareDecision.NOT_THING || decision == SyncProcessDefineValue.CompareDecision.IDENTICAL) {
                    //not thing
                } else {
                    // Every remaining decision goes to doModify, which logs only CONFLICT and
                    // UPLOAD among them and ignores the rest.
                    doModify(decision, path, syncType, nasServer.getUniqueID());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shown after every compare that reaches the try block, including failed ones, but
                // only for offline-browse items.
                if (syncType == com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                    NotificationMgr.getInstance().showSyncCompleteNotification(mContext, true);
                }
            }
            return null;
        }

        /**
         * Turns a decision into one event-log entry: download and conflict decisions log the
         * remote path with the download action for offline browsing or the upload action with a
         * remote log id for folder sync; UPLOAD logs both the remote path and the local
         * destination path.
         */
        private void doModify(SyncProcessDefineValue.CompareDecision decision, String path, com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType syncType, String serverUniqueId) {
            if (decision == SyncProcessDefineValue.CompareDecision.DOWNLOAD_FORCE || decision == SyncProcessDefineValue.CompareDecision.DOWNLOAD || decision == SyncProcessDefineValue.CompareDecision.CONFLICT) {
                qbox_get_sync_log.Data remoteData = null;
                // Remote-side events are not logged while a remote delete is being handled, so a
                // file being deleted is not downloaded again.
                if (SyncFileManager.getInstance(mContext).isHandlingDeleteRemote()) {
                    DebugLog.log("Now is handing delete remote task, remotePath:" + path);
                    return;
                }
                if (syncType == com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                    remoteData = new qbox_get_sync_log.Data(false, FolderSyncManager.EVENT_ACTION_OFFLINE_DOWNLOAD, offlineItem.getSize(), offlineItem.getTime(), "", path, "", offlineItem.getDisplayPath(), syncType);
                } else if (syncType == com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType.FOLDER_SYNC) {
                    remoteData = new qbox_get_sync_log.Data(false, FolderSyncManager.EVENT_ACTION_UPLOAD, offlineItem.getSize(), offlineItem.getTime(), "", path, "", offlineItem.getDisplayPath(), syncType);
                    remoteData.setRemoteLogId();
                }
                FolderSyncManager.getInstance(mContext).insertEventLogToDb("OfflineRefreshMgr.doModify1", remoteData, serverUniqueId);
            } else if (decision == SyncProcessDefineValue.CompareDecision.UPLOAD) {
                qbox_get_sync_log.Data localData = null;
                String localPath = SyncUtils.formatPath(offlineItem.getDownloadDestPath(), offlineItem.getName());
                if (syncType == com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                    localData = new qbox_get_sync_log.Data(false, FolderSyncManager.EVENT_ACTION_OFFLINE_UPLOAD, offlineItem.getSize(), offlineItem.getTime(), "", path, localPath, offlineItem.getDisplayPath(), syncType);
                } else {
                    localData = new qbox_get_sync_log.Data(false, FolderSyncManager.EVENT_ACTION_UPLOAD, offlineItem.getSize(), offlineItem.getTime(), "", path, localPath, offlineItem.getDisplayPath(), syncType);
                }
                FolderSyncManager.getInstance(mContext).insertEventLogToDb("OfflineRefreshMgr.doModify2", localData, serverUniqueId);
            }
        }

        /**
         * Logs a rename between two NAS paths, with a remote log id so it is handled as a change
         * that came from the NAS.
         */
        private void doRename(String fromPath, String toPath, com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType syncType, String serverUniqueId) {
            qbox_get_sync_log.Data remoteData = new qbox_get_sync_log.Data(false, FolderSyncManager.EVENT_ACTION_RENAME, offlineItem.getSize(), offlineItem.getTime(), fromPath, toPath, "", "", syncType);
            remoteData.setRemoteLogId();
            FolderSyncManager.getInstance(mContext).insertEventLogToDb("OfflineRefreshMgr.doRename", remoteData, serverUniqueId);
        }

        /**
         * Logs a rename whose target is a local path; the remote path is derived from it through
         * the folder-sync pair mapping, and no remote log id is set.
         */
        private void doRenameAtLocal(String fromPath, String localPath, com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType syncType, String serverUniqueId) {
            String toPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(serverUniqueId, localPath);
            qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(false, FolderSyncManager.EVENT_ACTION_RENAME, offlineItem.getSize(), offlineItem.getTime(), fromPath, toPath, localPath, "", syncType);
            FolderSyncManager.getInstance(mContext).insertEventLogToDb("OfflineRefreshMgr.doRenameAtLocal", data, serverUniqueId);
        }
    }

    /**
     * Clears and drops the task list, then reports completion with null and zeros; it is called on
     * cancel during the database loop and when no compare is requested.
     */
    private void endThread() {
        if ((mTaskFileList != null) && (mTaskFileList.size() > 0)) {
            mTaskFileList.clear();
            mTaskFileList = null;
        }

        if (mThreadCallback != null) {
            mThreadCallback.onThreadCompleted(null, 0, 0);
        }
    }
}
