/*
 * Fetches change-log entries from a NAS in fixed-size chunks, stores them in local log tables, and
 * replays each stored entry as a download, upload, mkdir, delete, rename, move, conflict rename or
 * team-folder action. requestGetQsyncLog splits the range of new log ids into JobTask jobs grouped
 * by remote folder; each JobTask fetches one chunk, maps its paths to shared display paths, writes
 * rows to the active or paused table, records the fetch position and queues a ProcessTask.
 * ProcessTask reads the active rows, filters them, sends non-negative ids to the remote dispatcher
 * and negative ids to the local one, and deletes rows through its listener when work is rejected
 * or done. Events produced on the device enter through the insertEventLogToDb overloads with
 * locally generated negative ids. Two lazily created thread pools are the shared state: one for
 * fetching, one for processing.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.NotificationMgr;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.QsyncLogDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncLogPauseDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.QtsFileStationDefineValue;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder;
import com.zendavel.qsyncpro.teamfolder.TeamFolderDefineValue;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SmartDeleteManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileConflictPolicy;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.ActionTodo;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam.TransferTaskListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class FolderSyncManager {

    /**
     * Chunk size: each JobTask asks the NAS for at most this many entries, and requestGetQsyncLog
     * steps its id range in steps of this size.
     */
    private static final int SIZE_OF_EACH_QSYNC_LOG_GET = 500;

    /**
     * Action codes compared against the action column of each stored row; both dispatchers and the
     * JobTask filter switch on these values.
     */
    public static final int EVENT_ACTION_DOWNLOAD = 4;

    public static final int EVENT_ACTION_UPLOAD = 14;

    public static final int EVENT_ACTION_COPY = 9;
    public static final int EVENT_ACTION_MOVE = 8;
    public static final int EVENT_ACTION_DELETE = 10;
    public static final int EVENT_ACTION_RENAME = 11;
    public static final int EVENT_ACTION_MKDIR = 12;
    public static final int EVENT_ACTION_EXTRACT = 13;
    public static final int EVENT_ACTION_TRASH_RECOVERY = 26;

    //Offline browsing action
    public static final int EVENT_ACTION_OFFLINE_DOWNLOAD = 120;
    public static final int EVENT_ACTION_OFFLINE_UPLOAD = 121;

    //Conflict rename action
    public static final int EVENT_ACTION_CONFLICT_RENAME_ON_NAS = 122;
    public static final int EVENT_ACTION_CONFLICT_RENAME_ON_LOCAL = 123;

    //Force delete
    public static final int EVENT_ACTION_FORCE_DELETE = 124;

    //Team Folder Leave
    public static final int EVENT_ACTION_TEAMFOLDER_LEAVE = 125;

    //Team Folder Unshare
    public static final int EVENT_ACTION_TEAMFOLDER_UNSHARE = 126;

    //Move or rename of a sync root folder
    public static final int EVENT_ACTION_MOVE_RENAME_ROOT_FOLDER = 127;

    //Restore deleted folder from Smart Delete DB
    public static final int EVENT_ACTION_RESTORE_SMART_DELETE_FOLDER = 128;
    public static final int EVENT_ACTION_RESTORE_SMART_DELETE_FILE = 129;

    //Delete Smart Delete item
    public static final int EVENT_ACTION_DELETE_SMART_DELETE_ITEM = 130;


    /**
     * Outcome of dispatching one row. In processMetadataFromDb, SUBMIT_ERR_DROP_LOG and the two
     * FILE_NOT_EXIST results go to onTaskRejected and SUBMIT_TASK_DONE to onTaskComplete;
     * SUBMIT_OK and SUBMIT_NONE leave the row in the table for callbacks from the submitted
     * transfer. SUBMIT_ERR_KEEP_LOG tells the listener not to delete the row, and SUBMIT_FILTER
     * marks rows dropped by the filter checks.
     */
    public enum SubmitTaskResult {
        SUBMIT_NONE,
        SUBMIT_OK,
        SUBMIT_ERR_DROP_LOG,
        SUBMIT_ERR_KEEP_LOG,
        SUBMIT_ERR_FILE_NOT_EXIST_LOCAL,
        SUBMIT_ERR_FILE_NOT_EXIST_REMOTE,
        SUBMIT_FILTER,
        SUBMIT_TASK_DONE,
    }

    /**
     * Lazily created singleton shared by all callers; it keeps the Context it was built with.
     */
    private static FolderSyncManager ourInstance;

    /**
     * The first call creates the instance with the given context; later calls ignore their
     * argument and return the same object.
     */
    public static FolderSyncManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new FolderSyncManager(context);
        }
        return ourInstance;
    }

    /**
     * Pool for JobTask fetch jobs, created on the first requestGetQsyncLog and recreated after a
     * shutdown; jobs are grouped by the hash of the sync folder's remote path so one folder's jobs
     * can be stopped alone.
     */
    private QCL_ThreadPool mThreadPool = null;
    /**
     * Pool for ProcessTask and ProcessTeamFolderTask jobs, recreated on demand when missing or
     * shut down.
     */
    private QCL_ThreadPool mProcessQsyncLogPool = null;
    private Context mContext = null;
    private SharedPreferences mPreferences = null;

    /**
     * Built with the no-argument constructor, so it has no IFolderSyncListener and no preferences
     * loaded; it exists so getTransferTaskListener can hand out its listener.
     */
    private ProcessTask mProcessTask = new ProcessTask();
    /**
     * Cache from a team-folder remote path to its normal path, filled by parseQsyncTeamFolderPath
     * on a miss.
     */
    @Deprecated
    private Hashtable<String, String> mTeamFolderPathMapNormalPathHash = new Hashtable<>();
    /**
     * Remote path to group id, filled by getGroupIdByRemotePath together with the counter below.
     */
    private Hashtable<String, Integer> mRemotePathMapGroupId = new Hashtable<>();
    private int mCurrentAssignedGroupId = 0;

    /**
     * The isfolder field marks a directory with 1; any other value, including the 2 that JobTask
     * sets for moved files, counts as a file.
     */
    private static boolean getIsDirectory(int value) {
        return (value == 1) ? true : false;
    }

    /**
     * Synchronized so two threads asking for new paths cannot receive the same id. The first
     * request for a path takes the next counter value starting at 1, later requests reuse it: "/a"
     * gets 1, "/b" gets 2, "/a" again gets 1.
     */
    private synchronized int getGroupIdByRemotePath(String remotePath) {
        int groupId = 0;
        if (mRemotePathMapGroupId.containsKey(remotePath)) {
            groupId = mRemotePathMapGroupId.get(remotePath);
        } else {
            groupId = ++mCurrentAssignedGroupId;
            mRemotePathMapGroupId.put(remotePath, groupId);
        }

        return groupId;
    }

    /**
     * Private, reached only through getInstance; opens the "qsync_preferences" store from which
     * the folder-sync server uid, unique id, Wi-Fi flag and fetch position are read.
     */
    private FolderSyncManager(Context context) {
        mContext = context;
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        }
    }

    /**
     * Empty body; calling it does nothing.
     */
    public void FetchAllDeletedItemFromNAS(String serverUniqueId, String fullPath) {
    }

    /**
     * Resolves a session, either the one given or one acquired for the stored folder-sync server,
     * reads the NAS max log id and compares it with the stored position; when reading fails or
     * nothing is new it only queues processing of rows already stored. It returns early without
     * doing anything when offline or when a given session belongs to a NAS other than the
     * configured folder-sync server.
     */
    @Deprecated
    @QsyncAnnotation.non_UiThread
    public void getQsyncLogByCgi(QCL_Session session, final IFolderSyncListener IFolderSyncListener) {

        // Offline: return before any session or database work.
        if (!QCL_NetworkCheck.isNetworkAvailable(mContext)) {
            DebugLog.log("[SYNC] - getQsyncLogByCgi, network is not available");
            return;
        }

        // A supplied session must come from the NAS whose uid is stored as the folder-sync server.
        if (session != null) {
            String nasUid = session.getServer().getNASUid();
            // check if the server is the folder sync server
            if (!nasUid.equals(mPreferences.getString("folder_sync_server_uid", ""))) {
                DebugLog.log("[SYNC] - Login a server but not set as FOLDER SYNC");
                return;
            }
        } else {
            // No session given: look up the monitor server registered for folder sync and acquire
            // a session for it.
            String serverUniqueId = mPreferences.getString(
                    "folder_sync_server_uniqueid",
                    "");
            QBW_ServerController serverController = new QBW_ServerController(mContext);
            QCL_Server server = serverController.getMonitorServer(serverUniqueId,
                    SyncType.FOLDER_SYNC.ordinal());
            // The session manager has to be initialised before acquireSession; it is set up with
            // redirect support and no login-status listener.
            if (!QBW_SessionManager.getSingletonObject().isInited()) {
                QBW_SessionManagerConfiguration config = (new QBW_SessionManagerConfiguration.Builder(mContext))
                        .setAuthenticationAPI(new AuthController(mContext)).seLoginStatusListener(null)
                        .setSupportRedirect(true)
                        .build();
                QBW_SessionManager.getSingletonObject().init(config);
            }
            QBW_CommandResultController ctx = new QBW_CommandResultController();
            session = SessionManager.getSingletonObject().acquireSession(server, ctx);
        }
        final QCL_Session ses = session;

        // A non-positive max id counts as failure, yet stored rows are still processed so queued
        // local work goes on.
        long currMaxId = getQsyncMaxLog(ses);
        if (currMaxId <= 0) {
            DebugLog.log("Get max QsyncLog error");
            processQsyncLog(IFolderSyncListener);
            return;
        }

        String syncServerUniqueId = mPreferences.getString(
                "folder_sync_server_uniqueid",
                "");
        boolean wifiOnly = mPreferences.getBoolean("wifi_only", false);
        int connType = QCL_NetworkCheck.getConnectiveType();
        DebugLog.log(String.format("[SYNC] - start SYNC, syncServer:%s, wifiOnly:%s, NetConnType:%s",
                syncServerUniqueId, wifiOnly, connType));

        // Stored position of the last fetched log id; equal to the max means no new entries exist.
        long lastLogId = mPreferences.getLong("folder_sync_get_current_qsync_log", 0);

        //when nothing changed, process log in dbs
        if (lastLogId == currMaxId) {
            DebugLog.log("[SYNC] - No new qsyc log was added");
            processQsyncLog(IFolderSyncListener);
            return;
        }
    }

    /**
     * Splits the id range after lastLogId up to currentMaxLogId into chunks of
     * SIZE_OF_EACH_QSYNC_LOG_GET and submits one JobTask per chunk, named by the remote dir
     * followed by the chunk's upper bound, in a group keyed by the dir's hash. Example: lastLogId
     * 1000, max 2200 gives chunks 1001-1500 and 1501-2000, then 2001-2500 passes 2200 and is
     * submitted as the open final chunk. When lastLogId is not below the max the loop body never
     * runs and nothing is submitted.
     */
    public void requestGetQsyncLog(QCL_Session ses, final IFolderSyncListener IFolderSyncListener,
                                   long currentMaxLogId, String syncFolderRemoteDir, String syncFolderLocalDir, long lastLogId) {
        // The pool is recreated lazily when missing or shut down, for instance after
        // stopAllProcessQsyncLog.
        if (mThreadPool == null || mThreadPool.isShutdown()) {
            mThreadPool = new QCL_ThreadPool("QsyncLog", true);
        }

        // Group id shared by every chunk of one folder; stopProcessQsyncLog and JobTask's end
        // handling remove jobs by this id, so they must hash the same path string.
        int threadPoolGroupId = syncFolderRemoteDir.hashCode();   //build threadPoolGroup as RemoteFolder path

        SyncUtils.getRootFolder(syncFolderRemoteDir);
        String uName = syncFolderRemoteDir;

        // Chunks begin just after the stored position.
        long lowBound = lastLogId + 1;
        int size = SIZE_OF_EACH_QSYNC_LOG_GET;
        long diffId = currentMaxLogId - lastLogId;
        // the loop ends once the last (unbounded) chunk is handled
        while (diffId > 0) {

            long upBound = lowBound + size - 1;
            if (upBound > currentMaxLogId) {
                // The last chunk is open-ended so entries added on the NAS after currentMaxLogId
                // are still read; its name is the folder path followed by the text of
                // Long.MAX_VALUE, fixed for each folder.
                upBound = Long.MAX_VALUE;
                uName += upBound;

                // If a queued final job under this name is removed, a fresh one with the newer
                // bounds is submitted below; if none was removed but one is running under the
                // name, the loop stops without submitting.
                if (mThreadPool.removeJobById(uName.hashCode())) {
                    //do nothing
                } else {
                    if (mThreadPool.hasThreadByName(uName)) {
                        DebugLog.log("getQsyncLog, already in thread pool, uName:" + upBound + ", rPath:" +
                                syncFolderRemoteDir);
                        break;
                    }
                }

                // The job receives a start id and a count, not the upper bound, so the NAS returns
                // up to size entries from lowBound.
                mThreadPool.SubmitJob(uName, threadPoolGroupId,
                        new JobTask(threadPoolGroupId, ses, lowBound, size, currentMaxLogId,
                                syncFolderRemoteDir, syncFolderLocalDir, IFolderSyncListener));

                DebugLog.log("getQsyncLog, submit last on lowerBoundLogId:" + lowBound + ", size:" + size +
                        ", rPath:" + syncFolderRemoteDir);
                break;
            }

            // Name of a bounded chunk: the folder path text followed by its upper bound, for
            // example the dir followed by 1500.
            String uName2 = uName + upBound;
            //check if the task in pool
            if (mThreadPool.hasThreadByName(uName2)) {

                DebugLog.log("getQsyncLog, already in thread pool, uName:" + uName2 + ", rPath:" +
                        syncFolderRemoteDir);

                lowBound = upBound + 1;
                continue;
            }

            mThreadPool.SubmitJob(uName2, threadPoolGroupId,
                    new JobTask(threadPoolGroupId, ses, lowBound, size, currentMaxLogId,
                            syncFolderRemoteDir, syncFolderLocalDir, IFolderSyncListener));
            DebugLog.log("getQsyncLog, submit lowerBoundLogId:" + lowBound + ", size:" + size + ", rPath:" +
                    syncFolderRemoteDir);

            lowBound = upBound + 1;
        }
    }

    /**
     * Asks the NAS for the highest log id across all paths, passing no path filter and a -1
     * placeholder; the value is logged and returned as is.
     */
    @Deprecated
    public long getQsyncMaxLog(QCL_Session ses) {
        //get Qsync max log id
        QBW_CommandResultController ctx = new QBW_CommandResultController();
        long allRpathMaxLogId = ListController.getQsyncMaxLog(ses, null, new Long[]{-1L}, ctx);

        DebugLog.log("[SYNC] - Qsync max log Id : " + allRpathMaxLogId);
        return allRpathMaxLogId;
    }

    /**
     * Persists the fetch position for one server and remote folder through the pair manager;
     * JobTask calls it after each chunk.
     */
    public void updateCurrentMaxQsyncLogId(String serverUniqueId, String folderSyncRemoteDir, long currentMaxLogId) {
        FolderSyncPairManager.getInstance(mContext).updateMaxQsyncIdByRemotePath(serverUniqueId, folderSyncRemoteDir, currentMaxLogId);
    }

    /**
     * Queues team-folder reconciliation on the processing pool, with the current time as job id
     * and group 0.
     */
    public void processTeamFolderLog(String serverUniqueId, long currentMaxTeamFolderId, IFolderSyncListener listener) {
        if (mProcessQsyncLogPool == null || mProcessQsyncLogPool.isShutdown()) {
            mProcessQsyncLogPool = new QCL_ThreadPool("ProcessQsyncLog", true);
        }

        mProcessQsyncLogPool.SubmitJob(System.currentTimeMillis(), 0, new ProcessTeamFolderTask(serverUniqueId, currentMaxTeamFolderId, listener));
    }

    /**
     * Queues one ProcessTask that reads from database id 0; each call adds another task, and rows
     * already owned by running transfers are skipped by the task's checks.
     */
    public void processQsyncLog(IFolderSyncListener listener) {
        if (mProcessQsyncLogPool == null || mProcessQsyncLogPool.isShutdown()) {
            mProcessQsyncLogPool = new QCL_ThreadPool("ProcessQsyncLog", true);
        }

        mProcessQsyncLogPool.SubmitJob(System.currentTimeMillis(), 0, new ProcessTask(listener));
    }

    /**
     * Stops fetch jobs for each paused path's group, then shuts the whole processing pool down for
     * every folder. With deleteLog the stored rows of those paths are removed and processing
     * restarts if the server still has rows; otherwise the rows go to the paused table. A null
     * list returns before anything is stopped.
     */
    public void stopProcessQsyncLog(String serverUniqueId, List<String> pausePathList, boolean deleteLog) {
        if (pausePathList == null) return;

        for (String itemPath : pausePathList) {
            int group = itemPath.hashCode();
            if (mThreadPool != null) {
                mThreadPool.shutdownNowByGroupId(group);
            }
        }

        if (mProcessQsyncLogPool != null) {
            mProcessQsyncLogPool.shutdownNow();
        }

        if (deleteLog) {
            QsyncLogDatabaseManager.getInstance().deleteFolderSync(serverUniqueId, pausePathList);
            long remain = QsyncLogDatabaseManager.getInstance().getCount(serverUniqueId);
            if (remain > 0) {
                processQsyncLog(null);
            }
        } else {
        	QsyncLogPauseDatabaseManager.getInstance().pauseData(pausePathList, serverUniqueId);
        }
    }

    /**
     * Shuts both pools down; the next request or processing call recreates them. ProcessTask calls
     * this when the network is lost.
     */
    public void stopAllProcessQsyncLog() {
        if (mThreadPool != null) {
            mThreadPool.shutdownNow();
        }

        if (mProcessQsyncLogPool != null) {
            mProcessQsyncLogPool.shutdownNow();
        }
    }

    /**
     * Looks the path up in the cache; on a miss it loads one team-folder list page, bounded by
     * getListItemBound(1, 500), refills the cache and looks again. It returns null when the path
     * is still absent.
     */
    @Deprecated
    public String parseQsyncTeamFolderPath(QCL_Session session, String rPath, boolean normalize) {
        String normalPath = mTeamFolderPathMapNormalPathHash.get(rPath);
        if (normalPath == null) {
            int[] bound = TeamFolderDefineValue.getListItemBound(1, 500);
            qbox_team_folder list = ListController.getTeamFolderList(session, mContext, QtsFileStationDefineValue.EventType.SHARE, 0, bound[0], bound[1], null);
            qbox_team_folder.transferTeamFolderListToNormalPathHashTable(
                    mTeamFolderPathMapNormalPathHash, list.getTeam_folder(), normalize);
            normalPath = mTeamFolderPathMapNormalPathHash.get(rPath);
        }
        return normalPath;
    }

    /**
     * Listener of the default ProcessTask: it deletes log rows on reject or completion unless told
     * to keep them, and notifies no IFolderSyncListener.
     */
    public TransferTaskListener getTransferTaskListener() {
        return mProcessTask.mTransferTaskListener;
    }

    /**
     * Builds a row for the active or paused log table. The server unique id comes from the server,
     * or from the stored preference when the server is null; null is returned when that id is
     * empty, when the item is null, or when both the remote and the local path are empty. Without
     * a server the user and NAS columns are stored as null.
     */
    public ContentValues getQsyncLogDBContentValue(@NonNull qbox_get_sync_log.Data item, QCL_Server server) {
        if (item == null) {
            return null;
        }

        String serverUniqueId;
        if (server != null) {
            serverUniqueId = server.getUniqueID();
            if (!SyncUtils.isStringNotEmpty(serverUniqueId)) {
                DebugLog.log("Error @uploadSyncFile1, serverUniqueId is null or empty, serverUniqueId:" + serverUniqueId);
                return null;
            }
        } else {
            // Fallback to the stored folder-sync server; the default here is null, so a missing
            // preference makes the method return null.
            serverUniqueId = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE)
                    .getString("folder_sync_server_uniqueid", null);
            if (!SyncUtils.isStringNotEmpty(serverUniqueId)) {
                DebugLog.log("Error @uploadSyncFile2, serverUniqueId is null or empty, serverUniqueId:" + serverUniqueId);
                return null;
            }
        }

        String user = (server != null) ? server.getUsername() : null;
        String nasUid = (server != null) ? server.getNASUid() : null;
        String nasUserId = (server != null) ? server.getNasUserId() : null;
        boolean isDirectory = getIsDirectory(item.getIsfolder());
        String oldFilePath = item.getOld_filepath();
        String filePath = item.getFilepath();
        String fileLocalPath = item.getFileLocalPath();
        String displayPath = item.getDisplayPath();
        // A row needs at least one of the two paths to be replayable.
        if (!SyncUtils.isStringNotEmpty(filePath) && !SyncUtils.isStringNotEmpty(fileLocalPath)) {
            DebugLog.log("insert log error, filepath and localPath are all empty ");
            return null;
        }

        // Directory paths are normalised through formatDir before storage so later path
        // comparisons see one form.
        if (isDirectory) {
            oldFilePath = SyncUtils.formatDir(oldFilePath);
            filePath = SyncUtils.formatDir(filePath);
            fileLocalPath = SyncUtils.formatDir(fileLocalPath);
        }

        ContentValues values = new ContentValues();
        // logs without a NAS log id get a local one
        if (item.getLog_id() <= 0) {
            values.put("log_id", generateLocalQsyncLogId());
        } else {
            values.put("log_id", item.getLog_id());
        }
        values.put("user", user);
        // Only the old path goes through TeamFolderManager.parseFilePath; the new path is stored
        // as given.
        values.put("old_filepath", TeamFolderManager.parseFilePath(oldFilePath, isDirectory));
        values.put("filepath", filePath);
        values.put("file_local_path", fileLocalPath);
        values.put("display_path", displayPath);
        values.put("action", item.getAction());
        values.put("is_folder", item.getIsfolder());
        values.put("device", item.getDevice());
        values.put("nas_uid", nasUid);
        values.put("NasUserUid", nasUserId);
        values.put("sync_type", item.getSyncType().ordinal());
        // Directories always get size 0 whatever the item reports.
        if (!isDirectory) {
            values.put("file_size", item.getsize());
        } else {
            values.put("file_size", 0);
        }
        // A missing mtime is stored as an empty string.
        values.put("modify_time", SyncUtils.isStringNotEmpty(item.getmtime()) ? item.getmtime() : "");
        if (serverUniqueId != null) {
            values.put("server_uid", serverUniqueId);
        }
        return values;
    }

    /**
     * Writes each non-empty list to its table, then always queues a ProcessTask, even when both
     * lists were empty.
     */
    private void insertQsyncLog(String tag, ArrayList<ContentValues> logList, ArrayList<ContentValues> pauseList) {
        if (logList.size() > 0) {
            QsyncLogDatabaseManager.getInstance().insertQsyncLog(tag, logList);
        }
        if (pauseList.size() > 0) {
            QsyncLogPauseDatabaseManager.getInstance().insertQsyncLog(tag, pauseList);
        }
        processQsyncLog(null);
    }

    /**
     * Overload for prebuilt rows: null entries are skipped, and each row goes to the paused table
     * when the pair folder of its filepath is paused.
     */
    public void insertEventLogToDb(String tag, List<ContentValues> valuesList, String serverUniqueId) {
        ArrayList<ContentValues> logList = new ArrayList<>();
        ArrayList<ContentValues> pauseList = new ArrayList<>();
        for (ContentValues values : valuesList) {
            if (values == null) {
                continue;
            }
            String filePath = values.getAsString("filepath");
            if (FolderSyncPairManager.getInstance(mContext).isPairFolderPausedSet(serverUniqueId, filePath)) {
                pauseList.add(values);
            } else {
                logList.add(values);
            }
        }
        insertQsyncLog(tag, logList, pauseList);
    }

    /**
     * Overload for fetched items: the server is looked up once, rows that cannot be built are
     * skipped, and the caller's list is cleared before insertion, so it is empty on return. A null
     * or empty list inserts nothing and queues no processing.
     */
    public void insertEventLogToDb(String tag, @NonNull ArrayList<qbox_get_sync_log.Data> itemList, String serverUniqueId) {
        if (itemList != null && itemList.size() > 0) {
            ArrayList<ContentValues> logList = new ArrayList<>();
            ArrayList<ContentValues> pauseList = new ArrayList<>();
            QCL_Server server = new QBW_ServerController(mContext).getServer(serverUniqueId);
            for (qbox_get_sync_log.Data item : itemList) {
                ContentValues values = getQsyncLogDBContentValue(item, server);
                if (values == null) {
                    continue;
                }
                if (FolderSyncPairManager.getInstance(mContext).isPairFolderPausedSet(serverUniqueId, item.getFilepath())) {
                    pauseList.add(values);
                } else {
                    logList.add(values);
                }
            }
            itemList.clear();
            insertQsyncLog(tag, logList, pauseList);
        }
    }

    /**
     * Single-item variant; it returns without queueing processing when no row can be built.
     */
    public void insertEventLogToDb(String tag, @NonNull qbox_get_sync_log.Data item, String serverUniqueId) {
        if (item == null) {
            return;
        }
        ArrayList<ContentValues> logList = new ArrayList<>();
        ArrayList<ContentValues> pauseList = new ArrayList<>();
        ContentValues values = getQsyncLogDBContentValue(item,
                new QBW_ServerController(mContext).getServer(serverUniqueId));
        if (values == null) {
            return;
        }
        if (FolderSyncPairManager.getInstance(mContext).isPairFolderPausedSet(serverUniqueId, item.getFilepath())) {
            pauseList.add(values);
        } else {
            logList.add(values);
        }
        insertQsyncLog(tag, logList, pauseList);
    }

    // local log ids are negative; the short sleep keeps consecutive ids distinct
    public static long generateLocalQsyncLogId() {
        // Negated clock: a reading of t milliseconds gives -t, so local ids stay below every
        // remote id.
        long logId = Math.abs(System.currentTimeMillis()) * -1L;
        try {
            Thread.sleep(1L, 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return logId;
    }

    /**
     * Positive counterpart; a row built with this id is dispatched by ProcessTask as a remote
     * event.
     */
    public static long generateRemoteQsyncLogId() {
        long logId = Math.abs(System.currentTimeMillis());
        try {
            Thread.sleep(1L, 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return logId;
    }

    /**
     * Told the log id each time ProcessTask's listener rejects or completes a row.
     */
    public interface IFolderSyncListener {
        void onCompleteSyncLog(long logId);
    }

    /**
     * Job that reads stored log rows from mStartDbId onward, replays them, and queues a successor
     * that starts after the last row it looked at; interrupt(true) sets mCancel, which the loops
     * check between rows.
     */
    private final class ProcessTask extends QCL_ThreadPool.QCL_Job {

        private boolean mCancel = false;
        private String mNasUid = null;
        private String mFolderSyncServerUniqueId = null;
        private QCL_Server mFolderSyncServer = null;
        private IFolderSyncListener mIFolderSyncListener = null;
        /**
         * Lower bound on the database _id passed to getQsyncLog; each follow-up task uses the last
         * examined id plus one.
         */
        private long mStartDbId = 0;

        public ProcessTask() {
        }

        public ProcessTask(IFolderSyncListener listener) {
            initPreference();
            mIFolderSyncListener = listener;
        }

        public ProcessTask(IFolderSyncListener listener, long startDbId) {
            initPreference();
            mIFolderSyncListener = listener;
            mStartDbId = startDbId;
        }

        @Override
        public Long call() throws Exception {
            try {
                if (mCancel) return null;
                if (!DynamicPermissionManager.getInstance().hasStoragePermission(mContext)) {
                    DebugLog.log("No permission@ProcessTask");
                    return null;
                }

                // Passes the folder-sync NAS uid read from preferences when this task was built.
                processMetadataFromDb(mNasUid);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public void interrupt(boolean mayInterruptIfRunning) {
            super.interrupt(mayInterruptIfRunning);
            mCancel = mayInterruptIfRunning;
        }

        @SuppressWarnings("unused")
        public void onThreadStart(long job, int queueSize, int groupSize) {

        }

        /**
         * Snapshot of the preferences at construction; later changes are not seen by this task.
         */
        private void initPreference() {
            mNasUid = mPreferences.getString("folder_sync_server_uid", "");
            mFolderSyncServerUniqueId = mPreferences.getString("folder_sync_server_uniqueid", "");
        }

        /**
         * Works in two passes: it copies cursor rows into Data objects, skipping log ids already
         * held by a running sync download or upload, and closes the cursor; only then does it
         * filter and dispatch each item. The cursor is therefore closed before any transfer
         * request is made.
         */
        private void processMetadataFromDb(@QsyncAnnotation.Emptyable String uid) {

            ArrayList<qbox_get_sync_log.Data> TempListLog = new ArrayList<qbox_get_sync_log.Data>();
            TransferManager tManager = TransferManager.getInstance();
            SyncFileManager sfManager = SyncFileManager.getInstance(mContext);
            QsyncLogDatabaseManager dbManager = QsyncLogDatabaseManager.getInstance();
            String loginNasUid = sfManager.getLoginNasUid();
            // Last database id taken before reading; it is compared at the end with the last
            // examined id to decide whether another pass is needed.
            long lastDbId = dbManager.getLastQsyncLogdbId(uid, loginNasUid);

            Cursor cursor = dbManager.getQsyncLog(uid, loginNasUid, mStartDbId);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        if (mCancel) break;

                        long logdbId = cursor.getLong(cursor.getColumnIndex("_id"));
                        long logId = cursor.getLong(cursor.getColumnIndex("log_id"));
                        int action = cursor.getInt(cursor.getColumnIndex("action"));

                        // A row owned by a running transfer stays in the table for that transfer's
                        // listener to remove.
                        FileItem fileItem = tManager.getRunningTransferTaskFileItem(TypeCode.TYPE_SYNC_DOWNLOAD, logId);
                        if (fileItem != null) {
                            DebugLog.log("processMetadataFromDb, in download processing id:" + logId + ", action:" + action);
                            continue;
                        }
                        fileItem = tManager.getRunningTransferTaskFileItem(TypeCode.TYPE_SYNC_UPLOAD, logId);
                        if (fileItem != null) {
                            DebugLog.log("processMetadataFromDb, in upload processing id:" + logId + ", action:" + action);
                            continue;
                        }

                        String oldFileRemotePath = cursor.getString(cursor.getColumnIndex("old_filepath"));
                        String fileRemotePath = cursor.getString(cursor.getColumnIndex("filepath"));
                        String fileLocalPath = cursor.getString(cursor.getColumnIndex("file_local_path"));
                        String displayPath = cursor.getString(cursor.getColumnIndex("display_path"));

                        String fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
                        String mtime = cursor.getString(cursor.getColumnIndex("modify_time"));
                        int isFolder = cursor.getInt(cursor.getColumnIndex("is_folder"));
                        String device = cursor.getString(cursor.getColumnIndex("device"));
                        int syncType = cursor.getInt(cursor.getColumnIndex("sync_type"));
                        String serverUniqueId = cursor.getString(cursor.getColumnIndex("server_uid"));

                        // The stored ordinal is turned back into a SyncType; an ordinal outside
                        // the enum throws, the catch below logs it, and the rows gathered so far
                        // are still processed.
                        qbox_get_sync_log.Data item
                                = new qbox_get_sync_log.Data(logdbId, logId, "",
                                oldFileRemotePath, fileRemotePath, fileLocalPath, displayPath,
                                fileSize, mtime, action, isFolder, device, SyncType.values()[syncType], serverUniqueId);

                        TempListLog.add(item);
                    } while (cursor.moveToNext());

                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
                if (cursor != null) cursor.close();
            }

            // Nothing to do, or cancelled: wake idle transfer threads, restart auto-retry tasks,
            // and show the completion notification when pair folders exist; no successor task is
            // queued.
            if (TempListLog.size() == 0 || mCancel) {

                // busy[0] is for downloads and busy[1] for uploads; a type that was already
                // executing is not restarted below.
                boolean[] busy = new boolean[]{false, false};
                if (tManager.isTaskExecuting(TypeCode.TYPE_SYNC_DOWNLOAD) == false) {
                    tManager.notifyTaskManagerThread(TypeCode.TYPE_SYNC_DOWNLOAD);
                } else {
                    busy[0] = true;
                }
                if (tManager.isTaskExecuting(TypeCode.TYPE_SYNC_UPLOAD) == false) {
                    tManager.notifyTaskManagerThread(TypeCode.TYPE_SYNC_UPLOAD);
                } else {
                    busy[1] = true;
                }

                // A result of 1 from isCanDoTransfer lets retries start.
                if (tManager.isCanDoTransfer(false, false, false) == 1) {
                    QBW_ServerController serverController = new QBW_ServerController(mContext);
                    QCL_Server server = serverController.getServer(mFolderSyncServerUniqueId);
                    // All sync downloads are restarted only when none is executing or running and
                    // the database holds auto-retry records for the server; uploads follow the
                    // same rule.
                    if (!busy[0] && tManager.getRunningTransferTask(TypeCode.TYPE_SYNC_DOWNLOAD) == 0
                            && tManager.getDBTransferAutoRetryCount(server, TypeCode.TYPE_SYNC_DOWNLOAD) > 0) {
                        tManager.startAllTask(TypeCode.TYPE_SYNC_DOWNLOAD);
                    }
                    if (!busy[1] && tManager.getRunningTransferTask(TypeCode.TYPE_SYNC_UPLOAD) == 0
                            && tManager.getDBTransferAutoRetryCount(server, TypeCode.TYPE_SYNC_UPLOAD) > 0) {
                        tManager.startAllTask(TypeCode.TYPE_SYNC_UPLOAD);
                    }
                }

                // The notification appears only when the server has at least one pair folder.
                long pairFolderItemTotalCount = FolderSyncPairManager.getInstance(mContext).getPairFolderCount(mFolderSyncServerUniqueId);
                if (pairFolderItemTotalCount > 0) {
                    NotificationMgr.getInstance().showSyncCompleteNotification(mContext, true);
                }
                return;
            }

            int totalCount = 0;
            long dbId = 0;
            QBW_ServerController serverController = new QBW_ServerController(mContext);
            for (qbox_get_sync_log.Data item : TempListLog) {
                // Cancellation stops between items; rows not reached stay in the table.
                if (mCancel) break;

                dbId = item.getLogdbId();
                long logId = item.getLog_id();
                int action = item.getAction();

                // Checked again because transfers may have started while earlier items in this
                // list were dispatched.
                FileItem fileitem = tManager.getRunningTransferTaskFileItem(TypeCode.TYPE_SYNC_DOWNLOAD, logId);
                if (fileitem != null) {
                    DebugLog.log("ProcessLog, in download processing id:" + logId + ", action:" + action);
                    continue;
                }
                fileitem = tManager.getRunningTransferTaskFileItem(TypeCode.TYPE_SYNC_UPLOAD, logId);
                if (fileitem != null) {
                    DebugLog.log("ProcessLog, in upload processing id:" + logId + ", action:" + action);
                    continue;
                }

                // check the log path against the filter lists
                if (item.getSyncType() == SyncType.FOLDER_SYNC) {

                    EnumUtil.FilterReason filterReason
                            = FilterDirManager.getInstance(mContext).isPathInAllFilterList(mFolderSyncServerUniqueId, item.getFilepath());

                    // Team-folder leave and unshare skip the filter reasons but still reach the
                    // smart-delete check below.
                    if (action == EVENT_ACTION_TEAMFOLDER_LEAVE || action == EVENT_ACTION_TEAMFOLDER_UNSHARE) {
                        //do nothing
                    } else if (filterReason == EnumUtil.FilterReason.FILTER_PAUSE_DISABLED_SYNC_FOLDER) {
                        DebugLog.log("1." + filterReason + ", logId:" + logId);
                        mTransferTaskListener.onTaskRejected(item, logId, SubmitTaskResult.SUBMIT_ERR_KEEP_LOG);
                        continue;
                    } else if (filterReason == EnumUtil.FilterReason.FILTER_NOT_SYNC_FOLDER) {
                        if (item.getAction() == EVENT_ACTION_MOVE || item.getAction() == EVENT_ACTION_RENAME) {
                            EnumUtil.FilterReason oldPathFilterReason = FilterDirManager.getInstance(mContext).isPathInAllFilterList(mFolderSyncServerUniqueId, item.getOld_filepath());
                            if (oldPathFilterReason != EnumUtil.FilterReason.FILTER_NONE) {
                                DebugLog.log("2." + filterReason + ", logId:" + logId);
                                mTransferTaskListener.onTaskRejected(item, logId, SubmitTaskResult.SUBMIT_FILTER);
                                continue;
                            }
                            if (FolderSyncPairManager.getInstance(mContext).isRootOfSyncRemoteFolder(mFolderSyncServerUniqueId, item.getOld_filepath()) &&
                                    item.getIsfolder() == 1) {
                                //change action
                                item.setAction(EVENT_ACTION_MOVE_RENAME_ROOT_FOLDER);

                                //change remotePath data
                                item.setFilepath(item.getOld_filepath());
                                item.setOld_filepath("");
                                DebugLog.log("Change qsync log event MOVE to EVENT_ACTION_MOVE_RENAME_ROOT_FOLDER");
                                action = EVENT_ACTION_MOVE_RENAME_ROOT_FOLDER;
                            } else {
                                DebugLog.log("Not Change qsync log event MOVE to EVENT_ACTION_MOVE_RENAME_ROOT_FOLDER cause path is not root of sync folder");
                            }

                        } else {
                            DebugLog.log("3." + filterReason + ", logId:" + logId);
                            mTransferTaskListener.onTaskRejected(item, logId, SubmitTaskResult.SUBMIT_FILTER);
                            continue;
                        }
                    } else if (filterReason == EnumUtil.FilterReason.FILTER_EMPTY_PATH) {
                        if (item.getAction() == EVENT_ACTION_MOVE || item.getAction() == EVENT_ACTION_RENAME) {
                            if (!FolderSyncPairManager.getInstance(mContext).isFolderSyncRemoteFolder(mFolderSyncServerUniqueId, item.getOld_filepath())) {
                                DebugLog.log("4." + filterReason + ", logId:" + logId);
                                mTransferTaskListener.onTaskRejected(item, logId, SubmitTaskResult.SUBMIT_FILTER);
                                continue;
                            }
                        }

                    } else if (filterReason != EnumUtil.FilterReason.FILTER_NONE) {
                        DebugLog.log("5." + filterReason + ", logId:" + logId);
                        mTransferTaskListener.onTaskRejected(item, logId, SubmitTaskResult.SUBMIT_FILTER);
                        continue;
                    }

                    // True for every action except delete, force delete, rename and move. With the
                    // smart-delete setting on, an item found in the smart-delete list is dropped;
                    // otherwise its smart-delete entry is removed so it is no longer held back.
                    if (getSmartDeleteExceptAction(action)) {
                        SharedPreferences preferences = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                        if (preferences.getBoolean("pref_global_setting_smart_delete", false) &&
                                item.getSyncType() == SyncType.FOLDER_SYNC) {
                            filterReason = FilterDirManager.getInstance(mContext).isPathInSmartDeleteList(mFolderSyncServerUniqueId,
                                    item.getIsfolder(), item.getFilepath(), item.getmtime(), item.getsize());
                            if (filterReason == EnumUtil.FilterReason.FILTER_SMART_DELETE) {
                                DebugLog.log("6." + filterReason + ", logId:" + logId);
                                mTransferTaskListener.onTaskRejected(item, logId, SubmitTaskResult.SUBMIT_FILTER);
                                continue;
                            } else {
                                DebugLog.log("180816 - Delete item from Smart Delete DB: " + item.getFilepath());
                                SmartDeleteManager.getInstance()
                                        .deleteSmartDelete("FolderSync.Filter.SmartDelete", item.getIsfolder() == 1,
                                                mFolderSyncServerUniqueId, item.getFilepath());
                            }
                        }
                    }
                }

                // The server is looked up for each row using its sync type; both dispatchers read
                // this field.
                SubmitTaskResult submit = SubmitTaskResult.SUBMIT_NONE;
                mFolderSyncServer = serverController.getMonitorServer(mFolderSyncServerUniqueId, item.getSyncType().ordinal());
                // The sign of the log id chooses the dispatcher: NAS ids are positive, device ids
                // negative, and 0 counts as remote.
                if (logId >= 0) {   //Remote QsyncLog
                    submit = processRemoteQsyncLog(item, logId, action, sfManager);
                } else {
                    submit = processLocalQsyncLog(item, logId, action, sfManager);
                }
                // Only immediate outcomes are settled here; SUBMIT_OK, SUBMIT_NONE and
                // SUBMIT_ERR_KEEP_LOG leave the row for callbacks from the transfer code or a
                // later pass.
                switch (submit) {
                    case SUBMIT_ERR_DROP_LOG:
                    case SUBMIT_ERR_FILE_NOT_EXIST_LOCAL:
                    case SUBMIT_ERR_FILE_NOT_EXIST_REMOTE:
                        mTransferTaskListener.onTaskRejected(item, logId, submit);
                        break;
                    case SUBMIT_TASK_DONE:
                        // For SUBMIT_TASK_DONE a FileItem is built from the row's paths so the
                        // listener can delete the row.
                        FileItem fItem = FileItem.newFileItem(item.getIsfolder() == 1,
                                item.getFileLocalPath(), item.getFilepath());
                        mTransferTaskListener.onTaskComplete(fItem, logId, submit);
                        break;
                }
                // Counts every dispatched row, including those with SUBMIT_NONE; rows skipped as
                // running or filtered are not counted.
                totalCount++;

                DebugLog.log("ProcessLog, id:" + logId + ", action:" + action + ", processed:" + totalCount + ", isAddTaskOK:" + submit);
            }
            TempListLog.clear();

            if (mCancel) return;

            // Offline: both pools are shut down, this one included, and no successor is queued.
            if (!QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                stopAllProcessQsyncLog();
                return;
            }

            // Nothing was dispatched, so the processing notifications for both directions are
            // stopped.
            if (totalCount == 0) {
                TransferManager.getInstance().stopProcessingNotification(TypeCode.TYPE_SYNC_UPLOAD);
                TransferManager.getInstance().stopProcessingNotification(TypeCode.TYPE_SYNC_DOWNLOAD);
            }

            // dbId is the _id of the last item examined, including skipped ones. If it equals the
            // id taken before reading, the pass reached the end and stops; if rows read end at 80
            // while lastDbId was 120, a task starting at 81 is queued.
            long newLastDbId = dbId;
            if (newLastDbId == lastDbId) return;

            mProcessQsyncLogPool.SubmitJob(System.currentTimeMillis(), 0, new ProcessTask(mIFolderSyncListener, newLastDbId + 1));
        }

        /**
         * Turns a NAS-side event into local work through SyncFileManager; the local dir comes from
         * the pair manager for the item's remote path. Extract and unknown actions return
         * SUBMIT_NONE.
         */
        private SubmitTaskResult processRemoteQsyncLog(qbox_get_sync_log.Data item, long logId, int action,
                                                       SyncFileManager sfManager) {
            SubmitTaskResult submit = SubmitTaskResult.SUBMIT_NONE;

            // A missing item, an empty remote path or cancellation drops the row.
            if (item == null || item.getFilepath().isEmpty() || mCancel) {
                DebugLog.log("180601, item:" + item + ", isEmpty:" + item.getFilepath().isEmpty() + ", mCancel:" + mCancel);
                return SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
            }

            String syncLocalDir = FolderSyncPairManager.getInstance(mContext)
                    .getFolderSyncLocalDir(item.getServerUniqueId(), item.getFilepath());

            String displayPath = item.getDisplayPath();
            boolean isDirectory = getIsDirectory(item.getIsfolder());

            DebugLog.log(String.format("[SYNC] - processRemoteQsyncLog, logId:%s, act:%s, lpath:%s, rPath:%s, isD:%s",
                    logId, action, syncLocalDir, item.getFilepath(), isDirectory));
            switch (action) {
                case EVENT_ACTION_DOWNLOAD:
                case EVENT_ACTION_UPLOAD:
                case EVENT_ACTION_TRASH_RECOVERY:
                case EVENT_ACTION_COPY:
                case EVENT_ACTION_RESTORE_SMART_DELETE_FILE:
                {
                    // Only a smart-delete file restore forces the download.
                    boolean isForceDownload = (action == EVENT_ACTION_RESTORE_SMART_DELETE_FILE);
                    ActionTodo todo = ActionTodo.DOWNLOAD;

                    submit = sfManager.requestDownloadFolderSyncFile(item.getServerUniqueId(), isDirectory, item.getFilepath(), syncLocalDir,
                            displayPath, todo, item.getSyncType(), logId, isForceDownload, mTransferTaskListener);
                    break;
                }

                case EVENT_ACTION_MKDIR:
                case EVENT_ACTION_RESTORE_SMART_DELETE_FOLDER:
                {
                    // Only a smart-delete folder restore forces the local mkdir.
                    boolean isForceMkdir = (action == EVENT_ACTION_RESTORE_SMART_DELETE_FOLDER);
                    ActionTodo todo = ActionTodo.MKDIR_AT_LOCAL;

                    submit = sfManager.requestMKDirFolderSyncFile(item.getServerUniqueId(), isDirectory, item.getFilepath(),
                            syncLocalDir, displayPath, item.getsize(), todo, item.getSyncType(), logId, isForceMkdir,
                            mTransferTaskListener);
                    break;
                }

                // A delete on the NAS removes the local copy; the file item is built without a
                // server.
                case EVENT_ACTION_DELETE:
                {
                    FileItem fItem = sfManager.genBasicFileItemWithMonitor(
                            false, null, null, isDirectory, item.getFilepath(), syncLocalDir,
                            displayPath);
                    fItem.setServerUniqueId(item.getServerUniqueId());
                    submit = sfManager.requestDeleteFolderSyncFileAtLocal(mFolderSyncServer, fItem, logId, mTransferTaskListener);
                    break;
                }
                case EVENT_ACTION_RENAME:
                {
                    String rPath = item.getFilepath();
                    String oldRPath = item.getOld_filepath();

                    item.setServerUniqueId(item.getServerUniqueId());
                    submit = sfManager.requestRenameFolderSyncFileAtLocal(mFolderSyncServer, isDirectory,
                            oldRPath, rPath, logId, item.getSyncType(), mTransferTaskListener);
                    break;
                }
                // Four cases by whether the old and new paths lie in sync remote folders: both
                // gives a local move, only the new one a download, only the old one a local
                // delete, neither leaves SUBMIT_NONE with nothing submitted.
                case EVENT_ACTION_MOVE:
                {
                    String uid = item.getServerUniqueId();
                    String oldRemotePath = item.getOld_filepath();
                    String newRemoptePath = item.getFilepath();

                    final int CASE_PROXY_MOVE = 1;
                    final int CASE_DELETE_THEN_DOWNLOAD = 2;
                    final int CASE_DELETE = 3;
                    final int CASE_NOTING = 0;
                    int moveCase;
                    {
                        SyncUtils.getRootFolder(oldRemotePath);

                        boolean isOldMatched = FolderSyncPairManager.getInstance(mContext).isFolderSyncRemoteFolder(uid, oldRemotePath);
                        boolean isNewMatched = FolderSyncPairManager.getInstance(mContext).isFolderSyncRemoteFolder(uid, newRemoptePath);
                        if (isOldMatched && isNewMatched) {
                            moveCase = CASE_PROXY_MOVE;
                        } else if (!isOldMatched && isNewMatched) {
                            moveCase = CASE_DELETE_THEN_DOWNLOAD;
                        } else if (isOldMatched) {  //isNewMatched == false , move out sync folder
                            moveCase = CASE_DELETE;
                        } else {
                            moveCase = CASE_NOTING;
                        }
                    }

                    DebugLog.log(String.format("[SYNC] - processRemoteQsyncLog.moveCase:%s", moveCase));

                    switch (moveCase) {
                        case CASE_PROXY_MOVE: {
                            submit = sfManager.requestMoveFolderSyncFileAtLocal(mFolderSyncServer, isDirectory,
                                    oldRemotePath, newRemoptePath, logId, item.getSyncType(), mTransferTaskListener);
                            break;
                        }
                        // Moved into a sync folder: a folder's NAS contents are listed recursively
                        // and a download is requested for each path, so submit holds only the last
                        // request's result; an empty listing leaves SUBMIT_NONE.
                        case CASE_DELETE_THEN_DOWNLOAD: {
                            ActionTodo todo = ActionTodo.DOWNLOAD;

                            if (isDirectory) {
                                ArrayList<String> list = new ArrayList<>();
                                QBW_ServerController serverController = new QBW_ServerController(mContext);
                                QCL_Server server = serverController.getMonitorServer(uid, item.getSyncType().ordinal());
                                QBW_CommandResultController ctx = new QBW_CommandResultController();
                                QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, ctx);
                                newRemoptePath = SyncUtils.formatDirNoEndSeparator(newRemoptePath);
                                // Fills the list with paths below the folder; -1 means the folder
                                // could not be read and the row is rejected as missing on the NAS.
                                long matchSize = sfManager.getNASFolderItemRecursive(list, session, newRemoptePath, newRemoptePath);
                                if (matchSize == -1L) {
                                    return SubmitTaskResult.SUBMIT_ERR_FILE_NOT_EXIST_REMOTE;
                                }
                                for (String path : list) {
                                    String localDir = FolderSyncPairManager.getInstance(mContext)
                                            .getFolderSyncLocalDir(item.getServerUniqueId(), path);
                                    submit = sfManager.requestDownloadFolderSyncFile(uid, SyncUtils.isDirectoryByPath(path), path, localDir, displayPath,
                                            todo, item.getSyncType(), logId, false, mTransferTaskListener);
                                }
                            } else {
                                submit = sfManager.requestDownloadFolderSyncFile(uid, isDirectory, newRemoptePath, syncLocalDir, displayPath,
                                        todo, item.getSyncType(), logId, false, mTransferTaskListener);
                            }
                            break;
                        }
                        // Moved out of every sync folder: the local counterpart under the old path
                        // is removed.
                        case CASE_DELETE:
                            String oldLocalDir = FolderSyncPairManager.getInstance(mContext)
                                    .getFolderSyncLocalDir(item.getServerUniqueId(), oldRemotePath);
                            FileItem fItem = sfManager.genBasicFileItemWithMonitor(false, mFolderSyncServer, null, isDirectory, oldRemotePath, oldLocalDir,
                                    displayPath);
                            fItem.setServerUniqueId(uid);
                            submit = sfManager.requestDeleteFolderSyncFileAtLocal(mFolderSyncServer, fItem, logId, mTransferTaskListener);
                            break;
                    }

                    break;
                }

                // Extract produces no local work.
                case EVENT_ACTION_EXTRACT:
                    break;

                // Conflict renames are handed to SyncFileConflictPolicy with a fresh session for
                // the item's server and its local path.
                case EVENT_ACTION_CONFLICT_RENAME_ON_NAS: {
                    String uid = item.getServerUniqueId();
                    FileItem fItem = sfManager.genBasicFileItemWithMonitor(false, mFolderSyncServer, null, isDirectory,
                            item.getFilepath(), item.getFileLocalPath(), displayPath);
                    fItem.setServerUniqueId(uid);

                    QBW_ServerController serverController = new QBW_ServerController(mContext);
                    QCL_Server server = serverController.getMonitorServer(uid, item.getSyncType().ordinal());
                    QBW_CommandResultController ctx = new QBW_CommandResultController();
                    QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, ctx);
                    submit = SyncFileConflictPolicy.getInstance(mContext)
                            .requestConflictRenameOnNAS(item.getLog_id(), fItem, session, server, item.getSyncType(), mTransferTaskListener);
                    break;
                }
                case EVENT_ACTION_CONFLICT_RENAME_ON_LOCAL: {
                    String uid = item.getServerUniqueId();
                    FileItem fItem = sfManager.genBasicFileItemWithMonitor(false, mFolderSyncServer, null, isDirectory,
                            item.getFilepath(), item.getFileLocalPath(), displayPath);
                    fItem.setServerUniqueId(uid);

                    QBW_ServerController serverController = new QBW_ServerController(mContext);
                    QCL_Server server = serverController.getMonitorServer(uid, item.getSyncType().ordinal());
                    QBW_CommandResultController ctx = new QBW_CommandResultController();
                    QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, ctx);
                    submit = SyncFileConflictPolicy.getInstance(mContext).requestConflictRenameOnLocal(item.getLog_id(), fItem, session,
                            server, item.getSyncType(), mTransferTaskListener);
                    break;
                }
                // A sync root moved or renamed on the NAS: the pair is paused as lost and the row
                // is rejected as missing on the NAS, which deletes it.
                case EVENT_ACTION_MOVE_RENAME_ROOT_FOLDER: {
                    String uid = item.getServerUniqueId();
                    String fileName = item.getFilepath();
                    FolderSyncPairManager.getInstance(mContext).pausePairFolderByErrorPauseAndNasPairFolderLost(uid, null, fileName);
                    submit = SubmitTaskResult.SUBMIT_ERR_FILE_NOT_EXIST_REMOTE;
                    break;
                }

                default:
                    break;
            }
            return submit;
        }

        /**
         * Replays device-side events toward the NAS. old_filepath holds the previous remote path
         * and filepath the new one; the cached folder-sync server is used when the uid matches the
         * stored one, otherwise the monitor server for the item's sync type.
         */
        private SubmitTaskResult processLocalQsyncLog(qbox_get_sync_log.Data item, long logId, int action,
                                                      SyncFileManager sfManager) {
            SubmitTaskResult submit = SubmitTaskResult.SUBMIT_NONE;

            boolean isDirectory = getIsDirectory(item.getIsfolder());

            String remotePath = item.getOld_filepath();
            String newRemotePath = item.getFilepath();
            String localPath = item.getFileLocalPath();

            String displayPath = item.getDisplayPath();

            String uid = item.getServerUniqueId();

            QCL_Server server = mFolderSyncServer;

            if (mFolderSyncServerUniqueId.equals(uid)) {
                server = mFolderSyncServer;
            } else {
                QBW_ServerController serverController = new QBW_ServerController(mContext);
                server = serverController.getMonitorServer(uid, item.getSyncType().ordinal());
            }
            DebugLog.log(String.format("[SYNC] - processLocalQsyncLog, logId:%s, act:%s, lpath:%s, rPath:%s",
                    logId, action, localPath, newRemotePath));
            switch (action) {
                // Offline download: the target folder comes from CommonResource, and the item is
                // written to the transfer database and the synced view before the transfer is
                // queued.
                case EVENT_ACTION_OFFLINE_DOWNLOAD: {
                    String targetFolderPath = CommonResource.getDownloadDestFolderPath(mContext,
                            newRemotePath, server.getUniqueID(), true);
                    FileItem downloadItem = sfManager.genBasicFileItemWithMonitor(true, server, null, isDirectory, newRemotePath, targetFolderPath, displayPath);
                    downloadItem.setSize(item.getsize());
                    downloadItem.setTransferStatus(4);

                    SyncProcessHelper syncProcessHelper = SyncProcessHelper.getInstance(mContext);
                    syncProcessHelper.insertFileItemIntoDb(mContext, server, downloadItem, item.getSyncType(), TypeCode.TYPE_SYNC_DOWNLOAD);
                    syncProcessHelper.insertFileItemToSyncedView(mContext, server, downloadItem, item.getSyncType());

                    TransferManager transferManager = TransferManager.getInstance();
                    submit = transferManager.addTransferItem(TypeCode.TYPE_SYNC_DOWNLOAD,
                            new TransferTaskParam("doOfflineBrowsing", ActionTodo.DOWNLOAD, server, downloadItem,
                                    downloadItem.getTargetPath(), SyncType.OFFLINE_BROWSE, logId, mTransferTaskListener));
                    break;
                }
                // Offline upload: the remote dir is the parent of the path and the source is the
                // download folder computed for it; the early returns give the same result as
                // falling through.
                case EVENT_ACTION_OFFLINE_UPLOAD:
                    submit = sfManager.requestUploadFolderSyncFile(uid, isDirectory, FilenameUtils.getFullPath(newRemotePath),
                            CommonResource.getDownloadDestFolderPath(mContext, newRemotePath, server.getUniqueID(), true),
                            item.getDisplayPath(), action, SyncType.OFFLINE_BROWSE, logId, mTransferTaskListener);
                    if (submit == SubmitTaskResult.SUBMIT_TASK_DONE) {
                        return SubmitTaskResult.SUBMIT_TASK_DONE;

                    } else if (submit == SubmitTaskResult.SUBMIT_ERR_FILE_NOT_EXIST_LOCAL) {
                        // upload file but it is not exist, return this state and remove the log
                        DebugLog.log("Upload file but it is not exist");
                        return submit;
                    }
                    break;

                case EVENT_ACTION_MKDIR:
                case EVENT_ACTION_UPLOAD:
                {
                    // A folder uploads to its own formatted path, a file to its parent:
                    // "/a/b/c.txt" gives "/a/b/".
                    String dir = isDirectory ? SyncUtils.formatDir(newRemotePath) : FilenameUtils.getFullPath(newRemotePath);
                    submit = sfManager.requestUploadFolderSyncFile(uid, isDirectory, dir, localPath, displayPath,
                            action, SyncType.FOLDER_SYNC, logId, mTransferTaskListener);
                    if (submit == SubmitTaskResult.SUBMIT_ERR_FILE_NOT_EXIST_LOCAL) {
                        // upload file but it is not exist, return this state and remove the log
                        DebugLog.log("Upload file but it is not exist");
                        return submit;
                    }
                    break;
                }

                case EVENT_ACTION_DELETE:
                case EVENT_ACTION_FORCE_DELETE:
                case EVENT_ACTION_DELETE_SMART_DELETE_ITEM:
                {
                    // Only removal of a smart-delete item is forced; no remote file path is given
                    // and the local path is passed as the folder.
                    boolean isDelForce = (action == EVENT_ACTION_DELETE_SMART_DELETE_ITEM);
                    String filePath = null;
                    String folder = localPath;
                    submit = sfManager.requestDeleteFolderSyncFile(uid, isDirectory, filePath, folder, displayPath,
                            item.getSyncType(), item.getsize(), item.getmtime(), logId, isDelForce, mTransferTaskListener);
                    break;
                }
                // Needs the network; offline returns SUBMIT_ERR_KEEP_LOG, which
                // processMetadataFromDb does not act on, so the row stays. Otherwise the folder is
                // left using the share id parsed from the path and the row is reported done
                // whatever the request's result.
                case EVENT_ACTION_TEAMFOLDER_LEAVE:
                    if (!QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                        return SubmitTaskResult.SUBMIT_ERR_KEEP_LOG;
                    }
                    String sharedFolderId = TeamFolderManager.getTeamFolderShareId(newRemotePath);
                    QBW_CommandResultController ctx = new QBW_CommandResultController();
                    QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, ctx);
                    TeamFolderManager.getInstance().OnLeaveTeamFolder(true, session, mContext, "0", sharedFolderId, newRemotePath, ctx);

                    return SubmitTaskResult.SUBMIT_TASK_DONE;

                // Same pattern as leave, but unshares the team folder.
                case EVENT_ACTION_TEAMFOLDER_UNSHARE:
                    if (!QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                        return SubmitTaskResult.SUBMIT_ERR_KEEP_LOG;
                    }
                    String teamFolder = TeamFolderManager.getTeamFolderShareId(newRemotePath);
                    ctx = new QBW_CommandResultController();
                    session = SessionManager.getSingletonObject().acquireSession(server, ctx);
                    TeamFolderManager.getInstance()
                            .OnUnShareTeamFolder(true, session, mContext, teamFolder, newRemotePath, ctx);

                    return SubmitTaskResult.SUBMIT_TASK_DONE;

                // Rename within one directory: the source dir is passed as both source and target.
                // A folder path ends in a separator, so it is cut off first: old "/S/a/" gives
                // "/S/a", parent "/S/" and name "a"; local "/sd/S/b/" gives name "b". A file
                // "/S/x.txt" gives dir "/S/" and name "x.txt".
                case EVENT_ACTION_RENAME: {
                    // Without an old path there is nothing to rename from, so the row is dropped.
                    if (!SyncUtils.isStringNotEmpty(remotePath)) {
                        DebugLog.log("Do rename local path, oldPath is empty or null, oldPath:" + remotePath);
                        return SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
                    }
                    String src;
                    String srcFileName;
                    String dstFileName;
                    if (isDirectory) {
                        src = remotePath.substring(0, FilenameUtils.indexOfLastSeparator(remotePath));
                        src = FilenameUtils.getFullPath(src);   //parent of the renamed folder
                        srcFileName = FilenameUtils.getName(remotePath.substring(0, FilenameUtils.indexOfLastSeparator(remotePath)));
                        dstFileName = FilenameUtils.getName(localPath.substring(0, FilenameUtils.indexOfLastSeparator(localPath)));
                    } else {
                        src = FilenameUtils.getFullPath(remotePath);   //dir, Rename is in the same directory
                        srcFileName = FilenameUtils.getName(remotePath);
                        dstFileName = FilenameUtils.getName(localPath);
                    }
                    submit = sfManager.requestRenameTask(uid, isDirectory, src, src, srcFileName, dstFileName,
                            ActionTodo.RENAME, logId, item.getSyncType(), mTransferTaskListener);
                    break;
                }

                // Same four cases as the remote move, but moving in uploads and moving out deletes
                // on the NAS side.
                case EVENT_ACTION_MOVE: {
                    String oldRemotePath = item.getOld_filepath();

                    final int CASE_PROXY_MOVE = 1;
                    final int CASE_UPLOAD = 2;
                    final int CASE_DELETE = 3;
                    final int CASE_NOTING = 0;
                    int moveCase;
                    {
                        boolean isOldMatched = FolderSyncPairManager.getInstance(mContext)
                                .isFolderSyncRemoteFolder(uid, oldRemotePath);
                        boolean isNewMatched = FolderSyncPairManager.getInstance(mContext)
                                .isFolderSyncRemoteFolder(uid, newRemotePath);
                        if (isOldMatched && isNewMatched) {
                            moveCase = CASE_PROXY_MOVE;
                        } else if (!isOldMatched && isNewMatched) {
                            moveCase = CASE_UPLOAD;
                        } else if (isOldMatched) {  //moved out of the sync folder
                            moveCase = CASE_DELETE;
                        } else {
                            moveCase = CASE_NOTING;
                        }
                    }

                    DebugLog.log(String.format("[SYNC] - processLocalQsyncLog.moveCase:%s", moveCase));

                    switch (moveCase) {
                        case CASE_PROXY_MOVE: {
                            submit = sfManager.requestMoveFolderSyncFile(uid, isDirectory,
                                    item.getOld_filepath(), newRemotePath, logId, item.getSyncType(), mTransferTaskListener);
                            break;
                        }
                        case CASE_UPLOAD: {
                            // Moved-in folder: the list starts with the folder itself, local items
                            // below it are added, and each path is mapped to its remote dir;
                            // folders become mkdir and files uploads, and submit keeps the last
                            // result.
                            if (isDirectory) {
                                String folderLocalPath = item.getFileLocalPath();
                                ArrayList<String> list = new ArrayList<>();
                                list.add(folderLocalPath);
                                SyncFileManager.getLocalFolderItemRecursive(list, new QCL_File(mContext, folderLocalPath));
                                if (list.size() == 0) {
                                    return SubmitTaskResult.SUBMIT_ERR_FILE_NOT_EXIST_LOCAL;
                                }
                                for (String path : list) {
                                    String remoteDir = FolderSyncPairManager.getInstance(mContext)
                                            .getFolderSyncRemoteDir(item.getServerUniqueId(), path);
                                    boolean isDirPath = SyncUtils.isDirectoryByPath(path);
                                    int uploadAction;
                                    // A folder maps to its own formatted remote dir, a file to the
                                    // parent of its mapped path.
                                    if (isDirPath) {
                                        remoteDir = SyncUtils.formatDir(remoteDir);
                                        uploadAction = EVENT_ACTION_MKDIR;
                                    } else {
                                        remoteDir = FilenameUtils.getFullPath(remoteDir);
                                        uploadAction = EVENT_ACTION_UPLOAD;
                                    }
                                    submit = sfManager.requestUploadFolderSyncFile(uid, isDirPath, remoteDir, path, displayPath,
                                            uploadAction, SyncType.FOLDER_SYNC, logId, mTransferTaskListener);
                                }
                            } else {
                                submit = sfManager.requestUploadFolderSyncFile(uid, isDirectory,
                                        FilenameUtils.getFullPath(newRemotePath), localPath, displayPath,
                                        EVENT_ACTION_UPLOAD, SyncType.FOLDER_SYNC, logId, mTransferTaskListener);
                                if (submit == SubmitTaskResult.SUBMIT_ERR_FILE_NOT_EXIST_LOCAL) {
                                    DebugLog.log("Upload file but it is not exist");
                                }
                            }
                            break;
                        }
                        // Moved out: deleted through requestDeleteFolderSyncFile with force set,
                        // using the old remote path and its local dir.
                        case CASE_DELETE:
                            submit = sfManager.requestDeleteFolderSyncFile(uid, isDirectory, oldRemotePath,
                                    FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(uid, oldRemotePath),
                                    displayPath, item.getSyncType(), item.getsize(), item.getmtime(), logId, true,
                                    mTransferTaskListener);
                            break;
                    }

                }break;

            }
            return submit;


        }

        /**
         * Returns false for the four actions so the smart-delete list is not consulted for them.
         */
        private boolean getSmartDeleteExceptAction(int action) {
            switch (action) {
                case EVENT_ACTION_FORCE_DELETE:
                case EVENT_ACTION_DELETE:
                case EVENT_ACTION_RENAME:
                case EVENT_ACTION_MOVE:
                    return false;
            }

            //Other action can Smart Delete
            return true;
        }


        /**
         * Shared by every request this task submits; callbacks may arrive from transfer threads
         * after processMetadataFromDb has returned.
         */
        private TransferTaskListener mTransferTaskListener = new TransferTaskListener() {

            @Override
            public void onTaskRejected(qbox_get_sync_log.Data QboxQsyncLogData, long logId, SubmitTaskResult state) {
                QsyncLogDatabaseManager dbManager = QsyncLogDatabaseManager.getInstance();
                int deleteResult = 0;
                // SUBMIT_ERR_KEEP_LOG leaves the row; any other state deletes it by log id. The
                // IFolderSyncListener is told in both cases.
                if (state != SubmitTaskResult.SUBMIT_ERR_KEEP_LOG) {
                    deleteResult = dbManager.deleteQsyncLog(logId);
                }
                if (mIFolderSyncListener != null) {
                    mIFolderSyncListener.onCompleteSyncLog(logId);
                }
                DebugLog.log("[SYNC] - ProcessLog rejected, clean log, id:" + logId + ",dbResult:" + deleteResult +
                        ", returnResult:" + state);
            }

            @Override
            public void onTaskComplete(FileItem fileItem, long logId, SubmitTaskResult state) {
                int deleteResult = 0;
                if (state != SubmitTaskResult.SUBMIT_ERR_KEEP_LOG) {
                    deleteResult = QsyncLogDatabaseManager.getInstance().deleteQsyncLog(logId);
                }
                if (mIFolderSyncListener != null) {
                    mIFolderSyncListener.onCompleteSyncLog(logId);
                }
                DebugLog.log("[SYNC] - ProcessLog complete, clean log, id:" + logId + ",dbResult:" + deleteResult + ", returnResult:" + state);
            }
        };

    }

    /**
     * Reconciles team folders with the NAS: it refreshes the shared list and its preference, reads
     * the locally accepted set, then fetches the NAS accept list. Paths known locally but absent
     * on the NAS are left, and NAS paths unknown locally are accepted: known {A, B} with NAS {B,
     * C} leaves A and accepts C. The max team folder id is stored last.
     */
    private final class ProcessTeamFolderTask extends QCL_ThreadPool.QCL_Job {
        private boolean mCancel = false;
        private String mServerUniqueId = null;
        private long mMaxTeamFolderId = -1L;
        private IFolderSyncListener mIFolderSyncListener = null;
        /**
         * One controller for all requests, reset before each; interrupt(true) cancels it to abort
         * the request in flight.
         */
        private QBW_CommandResultController mCtx = new QBW_CommandResultController();

        public ProcessTeamFolderTask(String serverUniqueId, long maxTeamFolderId, IFolderSyncListener listener) {
            mServerUniqueId = serverUniqueId;
            mMaxTeamFolderId = maxTeamFolderId;
            mIFolderSyncListener = listener;
        }

        @Override
        public Long call() throws Exception {
            Set<String> shareQtfSet = null;
            Set<String> acceptQtfSet = null;
            ArrayList<FileItem> teamFolderItemList = null;

            // Offline or cancelled: returns without touching the stored max team folder id.
            if (!QCL_NetworkCheck.isNetworkAvailable(mContext)) return null;


            if (mCancel) return null;


            try {
                QBW_ServerController serverController = new QBW_ServerController(mContext);
                QCL_Server server = serverController.getServer(mServerUniqueId);
                QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, mCtx);
                mCtx.reset();
                teamFolderItemList = TeamFolderManager.getInstance().getSharedTeamFolderList(mContext, session, "/home/.Qsync", mCtx);
                TeamFolderManager.getInstance().updateSharedTeamFolderPref(mContext, server.getUniqueID(), teamFolderItemList);
                shareQtfSet = TeamFolderManager.getInstance().getAcceptTeamFolderQtfSetPref(mContext, mServerUniqueId);

                acceptQtfSet = new HashSet<String>();
                mCtx.reset();
                teamFolderItemList = TeamFolderManager.getInstance().getAcceptTeamFolderList(mContext, session, "/home/.Qsync", mCtx);
                TeamFolderManager.getInstance().updateAcceptTeamFolderPref(mContext, server.getUniqueID(), teamFolderItemList);

                String qtf = null;
                // Matching entries are removed from shareQtfSet, so after the loop it holds only
                // folders to leave.
                for (FileItem item : teamFolderItemList) {

                    qtf = SyncUtils.formatDir(item.getPath());

                    if (shareQtfSet.contains(qtf)) {
                        shareQtfSet.remove(qtf);
                    } else {
                        acceptQtfSet.add(qtf);
                    }
                }
                mCtx.reset();
                if (shareQtfSet.size() > 0) {
                    for (String qtfPath : shareQtfSet) {
                        String sharedId = TeamFolderManager.getTeamFolderShareId(qtfPath);
                        TeamFolderManager.getInstance().OnLeaveTeamFolder(false, session, mContext, "0", sharedId, qtfPath, mCtx);
                    }
                }
                if (acceptQtfSet.size() > 0) {
                    for (String qtfPath : acceptQtfSet) {
                        TeamFolderManager.getInstance().OnAcceptTeamFolder(session, mContext, qtfPath, null);
                    }
                }

                // update team folder id
                FolderSyncPairManager.getInstance(mContext).updateMaxTeamFolderId(mServerUniqueId, mMaxTeamFolderId);
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                // Clears the sets and the list even after a failure.
                if (shareQtfSet != null) {
                    shareQtfSet.clear();
                }
                if (acceptQtfSet != null) {
                    acceptQtfSet.clear();
                }
                if (teamFolderItemList != null) {
                    teamFolderItemList.clear();
                }
            }

            return null;
        }

        @Override
        public void interrupt(boolean mayInterruptIfRunning) {
            super.interrupt(mayInterruptIfRunning);
            mCancel = mayInterruptIfRunning;
            if (mayInterruptIfRunning) {
                mCtx.cancel();
            }
        }

        @SuppressWarnings("unused")
        public void onThreadStart(long job, int queueSize, int groupSize) {

        }
    }

    /**
     * Fetches one chunk of NAS log entries from mLowBound, maps their paths to shared display
     * paths, keeps only upload, trash recovery, move, rename, copy, delete and mkdir, stores the
     * rows in the active or paused table, queues processing and advances the stored fetch
     * position.
     */
    private final class JobTask extends QCL_ThreadPool.QCL_Job {

        private int mThreadPoolGroupId = 0;
        private QCL_Session mSession = null;
        private long mLowBound = 0L;
        private int mNumber = 0;
        private long mMaxLogId = 0L;
        private String mSyncFolderRemoteDir = null;
        private String mSyncFolderLocalDir = null;

        private String mNasUid = null;
        private String mNasUserId = null;
        private String mServerUniqueId = null;
        private IFolderSyncListener mIFolderSyncListener = null;

        private boolean mCancel = false;
        /**
         * Re-login budget for the expired-session status; each attempt decrements it, so at most
         * three re-logins happen.
         */
        private short mRetryLoginCount = 3;

        public JobTask(int threadPoolGroupId, QCL_Session session, long lowBound, int number, long maxLogId,
                       String syncFolderRemoteDir, String syncFolderLocalDir, IFolderSyncListener listener) {
            mThreadPoolGroupId = threadPoolGroupId;
            mSession = session;
            mLowBound = lowBound;
            mNumber = number;
            mMaxLogId = maxLogId;
            mSyncFolderRemoteDir = syncFolderRemoteDir;
            mSyncFolderLocalDir = syncFolderLocalDir;
            mIFolderSyncListener = listener;


            // Server ids are taken only when the session has a sid and a server; otherwise they
            // stay null and the stored rows carry null ids.
            if (mSession != null && !mSession.getSid().isEmpty() && mSession.getServer() != null) {
                QCL_Server server = mSession.getServer();
                mNasUid = server.getNASUid();
                mNasUserId = server.getNasUserId();
                mServerUniqueId = server.getUniqueID();
            }
        }

        @Override
        public void interrupt(boolean mayInterruptIfRunning) {
            super.interrupt(mayInterruptIfRunning);
            mCancel = mayInterruptIfRunning;
        }

        @Override
        public Long call() throws Exception {
            if (!QCL_NetworkCheck.isNetworkAvailable(mContext))
                return null;

            if (mCancel)
                return null;

            long time = System.currentTimeMillis();

            long lastLogId = 0;

            QBW_CommandResultController command = new QBW_CommandResultController();
            ArrayList<ContentValues> logList = new ArrayList<ContentValues>();
            ArrayList<ContentValues> pauseList = new ArrayList<ContentValues>();

            // The root "/home/.Qsync/" is requested with no path so all entries come back; other
            // folders filter by their remote dir.
            String pathToGet = mSyncFolderRemoteDir.equals("/home/.Qsync/") ? null : mSyncFolderRemoteDir;
            qbox_get_sync_log getQsyncLog = ListController.getQsyncLog(mSession, mLowBound, mNumber, pathToGet, command);

            int status = getQsyncLog.getStatus();
            int end = getQsyncLog.getEnd();

            if (status != 0) {
                DebugLog.log("Qsync log get fail, status:" + status);

                // session is no longer valid, login again and retry
                if (status == -17) {
                    // The re-login runs call again on this thread; this call then returns null
                    // either way.
                    if (mRetryLoginCount > 0) {
                        reLoginAndDoAgain(mSession);
                    }
                }

                return null;
            }

            List<qbox_get_sync_log.Data> list = getQsyncLog.getData();
            if (list != null) {
                for (qbox_get_sync_log.Data Data : list) {
                    if (mCancel) return null;

                    // The position is updated before any filtering, so skipped entries still move
                    // it forward.
                    lastLogId = Data.getLog_id();
                    int action = Data.getAction();
                    String device = Data.getDevice();
                    boolean isDirectory = getIsDirectory(Data.getIsfolder());

                    String rPath = Data.getFilepath();
                    if (rPath.isEmpty()) continue;

                    String sharedRootFolder = null;
                    rPath = TeamFolderManager.getQsyncLogParsedPath(isDirectory, rPath);
                    if (rPath.startsWith("qtf://")) {
                        sharedRootFolder = TeamFolderManager.getInstance().getSharedTeamFolderQtfMappingDispPath(mContext, isDirectory, mServerUniqueId, rPath);
                        if (!SyncUtils.isStringNotEmpty(sharedRootFolder)) {
                            sharedRootFolder = rPath;
                        }
                    } else {
                        FolderSyncPairManager pairManager = FolderSyncPairManager.getInstance(mContext);
                        sharedRootFolder = pairManager.getSharedFolderPathByRealPath(mServerUniqueId, rPath);
                    }

                    String oldPath = Data.getOld_filepath();
                    oldPath = TeamFolderManager.getQsyncLogParsedPath(isDirectory, oldPath);

                    String oldSharedRootFolder = null;
                    if (oldPath.startsWith("qtf://")) {
                        oldSharedRootFolder = TeamFolderManager.getInstance().getSharedTeamFolderQtfMappingDispPath(mContext, isDirectory, mServerUniqueId, oldPath);
                        if (!SyncUtils.isStringNotEmpty(oldSharedRootFolder)) {
                            oldSharedRootFolder = oldPath;
                        }
                    } else {
                        oldSharedRootFolder = FolderSyncPairManager.getInstance(mContext).getSharedFolderPathByRealPath(mServerUniqueId, oldPath);
                    }

                    rPath = sharedRootFolder;
                    oldPath = oldSharedRootFolder;

                    if (rPath.equals("")) continue;

                    DebugLog.log("[SYNC] - Qsync log, logId:" + lastLogId
                            + ", action:" + action + ", device:" + device);
                    // Only the listed actions are stored; the default branch discards others,
                    // downloads included.
                    switch (action) {
                        case EVENT_ACTION_UPLOAD:
                        case EVENT_ACTION_TRASH_RECOVERY:
                            break;
                        case EVENT_ACTION_MOVE:
                        case EVENT_ACTION_RENAME: {
                            // For a non-folder move or rename, the local item at the old path
                            // decides: a directory sets isfolder to 1, anything else to 2.
                            if (!isDirectory) {
                                String syncLocalDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, oldPath);
                                QCL_File nFile = new QCL_File(mContext, syncLocalDir);
                                boolean isFolder = nFile.isDirectory();

                                int localAction = isFolder ? 1 : 2;
                                Data.setIsfolder(localAction);
                            }
                            break;
                        }
                        case EVENT_ACTION_COPY:
                        case EVENT_ACTION_DELETE:
                        case EVENT_ACTION_MKDIR:
                            break;
                        default:
                            // other actions are not stored
                            continue;
                    }

                    ContentValues values = new ContentValues();
                    values.put("log_id", lastLogId);
                    values.put("user", Data.getUser());
                    values.put("old_filepath", oldPath);
                    values.put("filepath", rPath);
                    values.put("action", action);
                    values.put("is_folder", Data.getIsfolder());
                    values.put("device", Data.getDevice());
                    values.put("file_size", Data.getsize());
                    // Appending "000" scales the decimal text by 1000, so "1500" is stored as
                    // "1500000".
                    values.put("modify_time", Data.getmtime() + "000");
                    values.put("nas_uid", mNasUid);
                    values.put("NasUserUid", mNasUserId);
                    values.put("server_uid", mServerUniqueId);
                    values.put("sync_type", SyncType.FOLDER_SYNC.ordinal());

                    // Paused pairs route the row to the paused table, matching insertEventLogToDb.
                    if (FolderSyncPairManager.getInstance(mContext).isPairFolderPausedSet(mServerUniqueId, rPath)) {
                        pauseList.add(values);
                    } else {
                        logList.add(values);
                    }
                }

                // insert the logs into db
                if (logList.size() > 0) {
                    QsyncLogDatabaseManager.getInstance().insertQsyncLog("JobTask.Call", logList);
                }

                // insert the logs into db (paused)
                if (pauseList.size() > 0) {
                	QsyncLogPauseDatabaseManager.getInstance().insertQsyncLog("JobTask.Call.Pause", pauseList);
                }

                // Processing is queued when this chunk stored rows or the active table still has
                // rows for the server.
                long remainDb = QsyncLogDatabaseManager.getInstance().getCount(mServerUniqueId);
                if (logList.size() > 0 || pauseList.size() > 0 || remainDb > 0) {
                    processQsyncLog(mIFolderSyncListener);
                }

                // Keyed by the server's unique id, the same key used by updateCurrentMaxQsyncLogId
                // callers.
                String nasUid = mSession.getServer().getUniqueID();
                // With end == 1 the stored position jumps to the max id known when the job was
                // built, and the folder's whole job group is removed. Otherwise the last log id of
                // this chunk is stored if it had entries. When the list is null no position is
                // stored at all.
                if (end == 1) {
                    updateCurrentMaxQsyncLogId(nasUid, mSyncFolderRemoteDir, mMaxLogId);
                    mThreadPool.removeJobByGroupId(mThreadPoolGroupId);  //remove job and group
                } else if (lastLogId > 0) {
                    updateCurrentMaxQsyncLogId(nasUid, mSyncFolderRemoteDir, lastLogId);
                }
            }

            DebugLog.log("170222 - Get Qsync log, dir:" + mSyncFolderLocalDir
                    + ", time:" + (System.currentTimeMillis() - time));

            return null;
        }

        @SuppressWarnings("unused")
        public void onThreadStart(long job, int queueSize, int groupSize) {

        }

        /**
         * Drops the session from the manager, acquires a new one for the same server, replaces
         * mSession and runs call again synchronously; a nested failure with the same status can
         * re-login again until the budget reaches zero. A null session or server returns without
         * using the budget.
         */
        private void reLoginAndDoAgain(QCL_Session session) {
            if (session == null || session.getServer() == null) {
                return;
            }
            mRetryLoginCount--;

            QBW_SessionManager.getSingletonObject().removeSession(session);
            QCL_Server server = session.getServer();
            QBW_CommandResultController ctx = new QBW_CommandResultController();
            QCL_Session ses = SessionManager.getSingletonObject().acquireSession(server, ctx);
            mSession = ses;
            try {
                this.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
