package com.zendavel.qsyncpro.transferstatus;
import android.content.Context;
import android.database.Cursor;
import android.os.FileObserver;
import android.os.Handler;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.broadcastreceiver.BatteryMonitorReceiver;
import com.zendavel.qsyncpro.common.broadcastreceiver.MediaContentObserver;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.INotifyToFragCallback;
import com.zendavel.qsyncpro.nasfilelist.IOnListItemListener;
import com.zendavel.qsyncpro.nasfilelist.OfflineRefreshManager;
import com.lanmetro.base.ui.widget.dialog.QBU_ProgressDialog;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.thread.QCL_EasyHandlerThread;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import org.apache.commons.io.FilenameUtils;

public class SyncFileManager
{
    /**
     * Value of the auto sync interval that means automatic file sync is off. The interval starts
     * with this value.
     */
    public final static int AUTO_FILE_SYNC_OFF = -1;
    public final static String DO_MULTIPLE_DELETION = "doMultipleDeletion";

    private static final int MESSAGE_PREPARE_UPLOAD = 1;
    private static final int MESSAGE_PREPARE_DELETE = 2;
    private static final int MESSAGE_PREPARE_DELETE_FOLDER = 3;
    private static final int MESSAGE_PREPARE_CREATE_FOLDER = 4;
    private static final int MESSAGE_PREPARE_CREATE_FILE = 5;
    private static final int MESSAGE_SHOW_TOAST = 7;
    private static final int MESSAGE_MOVEFROM_CHECK_MOVETO = 8;
    private QCL_ThreadPool mFileObserverThreadPool = null;
    private Context mContext = null;

    /**
     * Pairs a FileObserver with the item it watches. The watched directory is the item's download
     * destination path, not its remote path.
     */
    private class FileObserverItem
    {
        boolean isWatching = false;
        boolean isFolderSync = false;
        FileObserver mSingleFileObserver;
        FileItem mFileItem;

        public FileObserverItem(FileObserver inSingleFileObserver, FileItem inFileItem, boolean isFolderSync) {
            super();
            mSingleFileObserver = inSingleFileObserver;
            mFileItem = inFileItem;
            // A new item counts as watching from the moment it is created.
            isWatching = true;
            this.isFolderSync = isFolderSync;
        }

        public String getPathDir(){
            return mFileItem.getDownloadDestPath();
        }

        public String getPathFileName(){
            return mFileItem.getName();
        }

        /**
         * whether the item is watching
         * @return true/false
         */
        public boolean isWatching() {
            return isWatching;
        }

        /**
         * set whether the file is watching
         * @param isWatching
         */
        public void setWatching(boolean isWatching) {
            this.isWatching = isWatching;
        }
    }

    private static SyncFileManager sInstance = null;

    private Hashtable<String, FileObserverItem> mObserverSet = new Hashtable<>();
    private Hashtable<String, FileObserver> mObserverItemSet = new Hashtable<>();

    private boolean mObserverSetRemoving = false;

    private boolean mIsCharging = false;
    private BatteryMonitorReceiver mBatteryMonitorReceiver = null;
    private MediaContentObserver mMediaContentObserver = null;
    @Nullable
    private QCL_Server mCurrentLoggedInServer = null;
    /**
     * AUTO_FILE_SYNC_OFF until an interval is set.
     */
    private long mAutoSyncUpdateInterval = AUTO_FILE_SYNC_OFF;
    private boolean mIsDoingSetOfflineFiles = false;
    private boolean mIsDoingCancelOfflineFiles = false;
    private INotifyToFragCallback mNotifyToFragCallback = null;
    private QCL_ThreadPool mFolderSyncThreadPool = null;
    private QCL_ThreadPool mFolderSyncStopThreadPool = null;
    private QCL_ThreadPool mRefreshQsyncLogThreadPool = null;
    private QBU_ProgressDialog mQBU_ProgressDialog = null;

    // Forwards every list event to all registered listeners
    private IOnListItemListener mIOnListItemListener = new IOnListItemListener() {
        @Override
        public void onListSubThumbnailChanged(FileItem item) {
            for (IOnListItemListener listener : mIOnListItemListenerSet.values()) {
                if (listener != null) {
                    listener.onListSubThumbnailChanged(item);
                }
            }
        }

        @Override
        public void onItemProgress(FileItem item, int progress) {
            for (IOnListItemListener listener : mIOnListItemListenerSet.values()) {
                if (listener != null) {
                    listener.onItemProgress(item, progress);
                }
            }
        }

        @Override
        public void onListRefresh(boolean refresh) {
            for (IOnListItemListener listener : mIOnListItemListenerSet.values()) {
                if (listener != null) {
                    listener.onListRefresh(refresh);
                }
            }
        }

        @Override
        public void onListRefreshListDataSet() {
            for (IOnListItemListener listener : mIOnListItemListenerSet.values()) {
                if (listener != null) {
                    listener.onListRefreshListDataSet();
                }
            }
        }

        @Override
        public void onItemRemove(FileItem item) {
            for (IOnListItemListener listener : mIOnListItemListenerSet.values()) {
                if (listener != null) {
                    listener.onItemRemove(item);
                }
            }
        }

        @Override
        public void onRefreshFab(boolean show) {
            for (IOnListItemListener listener : mIOnListItemListenerSet.values()) {
                if (listener != null) {
                    listener.onRefreshFab(show);
                }
            }
        }
    };
    /**
     * Listeners are keyed by string. Registering again under the same key replaces the earlier
     * listener.
     */
    private HashMap<String, IOnListItemListener> mIOnListItemListenerSet = new HashMap<>();
    private OfflineRefreshManager mOfflineRefreshManager = null;
    private boolean mIsDoingStopFolderSync = false;
    private String mFolderSyncServer = null;

    private Hashtable<String, TransferStatusDefineValue.ActionTodo> mSyncActionByNasSide = new Hashtable<>();
    private String mEventMoveFromPath = null;
    private HashSet<String> mEventMoveFromSet = new HashSet<>();
    private HashMap<String, String> mEventRenameLostMap = new HashMap<>();
    private String mEventMoveFromDir = null;

    private boolean mIsRemoteFolderSyncFolderMiss = false;

    private boolean mIsSyncFileManualFromExternalSD = false;
    private boolean mIsHandlingDelete = false;

    private OnSetFolderSync mISetStartFolderSync = null;
    private volatile HashSet<String> mDisableFileObserverSet = new HashSet<>();
    private OnHandleDeleteRunnable mOnHandleDeleteRunnable = new OnHandleDeleteRunnable();
    private ArrayList<qbox_get_sync_log.Data> mOnHandleDeleteList = new ArrayList<>();
    private Object mOnHandleDeleteObj = new Object();
    private DoMultiOfflineThread mDoMultiOfflineThread = null;
    private Thread mPrepareFileObserverThread = null;
    private QCL_EasyHandlerThread mEasyHandlerThread = null;
    private QCL_EasyHandlerThread mRecycleRecoveryThread = null;
    private QCL_EasyHandlerThread mTutkHandlerThread = null;
    private QCL_ThreadPool mOfflineThreadPool = null;
    private HashSet<Integer> mPreDownloadItemSet = new HashSet<>();

    // Compares paired folders for changes made while offline, then starts monitoring the files stored in the DB
    private Runnable mGetOfflineFileInfoFromDBTask = new Runnable() {
        @Override
        public void run() {
            // Without storage permission nothing is compared, monitored or cleaned up; the whole
            // task returns at once.
            if (!DynamicPermissionManager.getInstance().hasStoragePermission(mContext)) {
                DebugLog.log("[SYNC] - Does not has storage permission@mGetOfflineFileInfoFromDBTask");
                return;
            }
            // With no stored sync server the id is "", and the pair list is requested for that
            // value.
            final String syncServerUniqueId = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE)
                    .getString("folder_sync_server_uniqueid", "");
            for (PairFolderInfo info : FolderSyncPairManager.getInstance(mContext).getPairFolderInfoList(syncServerUniqueId)) {
                // Disabled or error-paused pairs are skipped and only logged. Their offline
                // changes are not detected on this pass.
                if (info.enabled && !info.isErrorPaused()) {
                    DetectFileChange.getInstance(mContext).doCompare(syncServerUniqueId,
                            DetectFileChange.CompareType.BY_TIME_AND_SIZE, info.localPath, "/.sync", info.remotePath,
                            new DetectFileChange.IDetectFileChangeListener() {
                        @Override
                        public void onFileAdded(Set<String> pathSet, Hashtable<String, String> firstInfoTable,
                                Hashtable<String, String> secondInfoTable) {
                            // Sorting puts a parent path before its children, because a prefix
                            // sorts first ("/a" < "/a/b"). Added directories are therefore logged
                            // before the files inside them.
                            List<String> sortedPathList = new ArrayList<>(pathSet);
                            Collections.sort(sortedPathList);
                            ArrayList<qbox_get_sync_log.Data> logList = new ArrayList<>();
                            OfflineFileInfoDatabaseManager dbManager = OfflineFileInfoDatabaseManager.getInstance();
                            QCL_Server monitorServer = new QBW_ServerController(mContext)
                                    .getMonitorServer(syncServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
                            for (String localPath : sortedPathList) {
                                if (getSkipFileFilter(localPath)) {
                                    continue;
                                }
                                DebugLog.log("DetectFileChange, onFileAdded: " + localPath);
                                boolean isDirectory = SyncUtils.isDirectoryByPath(localPath);
                                String remotePath = FolderSyncPairManager.getInstance(mContext)
                                        .getFolderSyncRemoteDir(syncServerUniqueId, localPath);
                                String remoteDir = FilenameUtils.getFullPath(remotePath);
                                String remoteName = FilenameUtils.getName(remotePath);
                                // Paths that already have a record for this server, NAS and user
                                // are not logged again. The record is matched by remote directory
                                // and name, whatever its enabled state.
                                if (dbManager.queryFileExistIgnoreEnable(monitorServer.getUniqueID(),
                                        monitorServer.getNASUid(), monitorServer.getNasUserId(), remoteDir, remoteName,
                                        TransferTaskParam.SyncType.FOLDER_SYNC.ordinal())) {
                                    DebugLog.log(String.format("180925 - File %s exist on DB, do not add to log - (%d)",
                                            localPath, 1));
                                    continue;
                                }
                                // The two infos default differently when empty: the second becomes
                                // null, the first becomes "".
                                String secondInfo = SyncUtils.isStringNotEmpty(secondInfoTable.get(localPath))
                                        ? secondInfoTable.get(localPath) : null;
                                String firstInfo = SyncUtils.isStringNotEmpty(firstInfoTable.get(localPath))
                                        ? firstInfoTable.get(localPath) : "";
                                // Directories and files are logged with different codes;
                                // everything else in the entry is the same.
                                logList.add(isDirectory
                                        ? new qbox_get_sync_log.Data(isDirectory, 12, secondInfo, firstInfo, "",
                                        remotePath, localPath, "", TransferTaskParam.SyncType.FOLDER_SYNC)
                                        : new qbox_get_sync_log.Data(isDirectory, 14, secondInfo, firstInfo, "",
                                        remotePath, localPath, "", TransferTaskParam.SyncType.FOLDER_SYNC));
                            }
                            // This is called even when every path was skipped, so the list may be
                            // empty.
                            FolderSyncManager.getInstance(mContext)
                                    .insertEventLogToDb("GetOfflineFileAdded", logList, syncServerUniqueId);
                        }

                        @Override
                        public void onFileDeleted(Set<String> pathSet, Hashtable<String, String> firstInfoTable,
                                Hashtable<String, String> secondInfoTable) {
                            // Deleted paths are not sorted, unlike added paths. Each one is
                            // handled on its own.
                            for (String localPath : pathSet) {
                                if (getSkipFileFilter(localPath)) {
                                    continue;
                                }
                                // Only a result other than 1 (still exists) or -1 (no permission)
                                // is treated as a real deletion. An unreadable file is never
                                // reported as deleted.
                                int existsAndPermission = new QCL_File(mContext, localPath).existsAndPermission();
                                if (existsAndPermission == 1) {
                                    DebugLog.log(String.format("File %s still exist, do not add to delete log - (%d)",
                                            localPath, 1));
                                    continue;
                                }
                                if (existsAndPermission == -1) {
                                    DebugLog.log(String.format("File %s can't get permission, do not add to delete log - (%d)",
                                            localPath, 1));
                                    continue;
                                }
                                DebugLog.log("DetectFileChange, onFileDeleted: " + localPath);
                                // The delete handler takes the directory flag as 1 or 0, not as a
                                // boolean.
                                int isDirectory = SyncUtils.isDirectoryByPath(localPath) ? 1 : 0;
                                String localDir = FilenameUtils.getFullPath(localPath);
                                onHandleDeleteEvent("GetOfflineFileDeleted", isDirectory, localDir, localPath);
                            }
                        }

                        @Override
                        public void onFileModified(Set<String> pathSet, Hashtable<String, String> firstInfoTable,
                                Hashtable<String, String> secondInfoTable, Hashtable<String, String> thirdInfoTable) {
                            // The monitor server is looked up once per callback and shared by
                            // every modified path in the set.
                            QCL_Server monitorServer = new QBW_ServerController(mContext)
                                    .getMonitorServer(syncServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
                            for (String localPath : pathSet) {
                                if (getSkipFileFilter(localPath)) {
                                    continue;
                                }
                                boolean isDirectory = SyncUtils.isDirectoryByPath(localPath);
                                String remotePath = FolderSyncPairManager.getInstance(mContext)
                                        .getFolderSyncRemoteDir(syncServerUniqueId, localPath);
                                FileItem fileItem = SyncUtils.genBasicFileItem(true, monitorServer, mContext, null,
                                        isDirectory, remotePath, localPath, "");
                                onHandleModifyEvent(isDirectory, syncServerUniqueId, fileItem,
                                        TransferTaskParam.SyncType.FOLDER_SYNC);
                            }
                        }

                        // Identical paths need no action.
                        @Override
                        public void onFileIdentical(Set<String> pathSet, Hashtable<String, String> firstInfoTable,
                                Hashtable<String, String> secondInfoTable, Hashtable<String, String> thirdInfoTable,
                                Hashtable<String, String> fourthInfoTable) {}

                        // Upload notifications from the compare are ignored here.
                        @Override
                        public void onFileUpload(Set<String> pathSet, Hashtable<String, String> firstInfoTable,
                                Hashtable<String, String> secondInfoTable) {}
                    });
                } else {
                    DebugLog.log("190402 - skip comparing caused paired folder is paused, path:" + info.localPath);
                }
            }

            // Records without a local path are removed from the DB after the cursor is closed
            ArrayList<Long> invalidIdList = new ArrayList<>();
            OfflineFileInfoDatabaseManager dbManager = OfflineFileInfoDatabaseManager.getInstance();
            Cursor cursor = null;
            // Any exception while reading a row ends the scan. Rows after it are neither monitored
            // nor checked for a missing to_path.
            try {
                cursor = dbManager.queryAll();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        String serverUniqueId = cursor.getString(cursor.getColumnIndex("server_unique_id"));
                        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                        String extension = cursor.getString(cursor.getColumnIndex("extension"));
                        String fromPath = cursor.getString(cursor.getColumnIndex("from_path"));
                        String toPath = cursor.getString(cursor.getColumnIndex("to_path"));
                        String displayPath = cursor.getString(cursor.getColumnIndex("display_path"));
                        String contentType = cursor.getString(cursor.getColumnIndex("content_type"));
                        String insertTime = cursor.getString(cursor.getColumnIndex("insert_time"));
                        String modifyTime = cursor.getString(cursor.getColumnIndex("modify_time"));
                        String completeTime = cursor.getString(cursor.getColumnIndex("complete_time"));
                        String localLastModifyTime = cursor.getString(cursor.getColumnIndex("local_file_last_modify_time"));
                        String fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
                        int folderSyncType = cursor.getInt(cursor.getColumnIndex("folder_sync_type"));
                        // A row with no to_path cannot be monitored. Its id is only collected here
                        // because the cursor is still open. The rows are deleted after the cursor
                        // is closed in the finally block.
                        if (toPath == null) {
                            invalidIdList.add(id);
                        } else {
                            FileItem item = new FileItem(fileName, extension, "", toPath, toPath, modifyTime, false,
                                    "", "", "", "", "", fileSize, null);
                            // Rows that are not folder sync are always monitored. Folder-sync rows
                            // are monitored only while the file at the item's path still exists
                            // locally, so locally removed files are neither watched nor reported
                            // here.
                            if (folderSyncType != TransferTaskParam.SyncType.FOLDER_SYNC.ordinal()
                                    || new QCL_File(mContext, item.getPath()).exists()) {
                                item.setTransferStatus(cursor.getInt(cursor.getColumnIndex("task_status")));
                                item.setTargetPathAndDisplayPath(fromPath, displayPath);
                                item.setDownloadDestPath(toPath);
                                item.setLocalFile(true);
                                item.setType(contentType);
                                item.setInsertTime(insertTime);
                                item.setCompleteTime(completeTime);
                                item.setLocalLastModifyTime(localLastModifyTime);
                                item.setServerUniqueId(serverUniqueId);
                                boolean isFolderSync = folderSyncType == TransferTaskParam.SyncType.FOLDER_SYNC.ordinal();
                                // A synced folder's root is watched twice: once at toPath and once
                                // at its parent. The destination path is changed between the two
                                // calls, so the second call sees the parent directory. Moving the
                                // setter above the first call would make both calls watch the
                                // parent.
                                if (item.isFolderType() && !fromPath.startsWith("qtf://")
                                        && FolderSyncPairManager.getInstance(mContext)
                                        .isRootOfSyncLocalFolder(serverUniqueId, toPath)) {
                                    // The root of a synced local folder is monitored on itself and on its parent
                                    StartMonitorFile(item, isFolderSync);
                                    item.setDownloadDestPath(SyncUtils.getParentFolderDir(toPath));
                                    StartMonitorFile(item, isFolderSync);
                                } else {
                                    StartMonitorFile(item, isFolderSync);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // This runs even when the scan above stopped on an exception. In that case only the
            // ids collected before the failure are deleted.
            for (Long id : invalidIdList) {
                dbManager.deleteByDBId(id);
            }
        }
    };

    /**
     * Clears the flag that marks delete handling as in progress.
     */
    private Runnable mReSetHandlingDelete = new Runnable() {
        @Override
        public void run() {
            mIsHandlingDelete = false;
        }
    };

    /**
     * Re-enables folder sync once stopping has finished. It runs whatever hasSuccess and isAborted
     * report. A session is acquired for the folder-sync monitor server of the task key.
     */
    private final OnSetFolderSync mOnResetFolderSync = new OnSetFolderSync() {
        @Override
        public void onStopFinish(String fileManagerTaskKey, boolean hasSuccess, boolean isAborted) {
            QCL_Server monitorServer = new QBW_ServerController(mContext)
                    .getMonitorServer(fileManagerTaskKey, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
            QCL_Session session = QBW_SessionManager.acquireSingletonObject()
                    .acquireSession(monitorServer, true, new QBW_CommandResultController());
            enableFolderSync(mContext, session, "");
        }
    };

    /**
     * Shows the completion message whether or not the stop succeeded or was aborted.
     */
    private final OnSetFolderSync mOnRemoveLocalFolderSyncFolder = new OnSetFolderSync() {
        @Override
        public void onStopFinish(String fileManagerTaskKey, boolean hasSuccess, boolean isAborted) {
            // The toast is posted to the main looper because onStopFinish may be called from a
            // worker thread. Any failure to show it is only printed.
            Handler handler = new Handler(mContext.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(mContext, mContext.getString(R.string.setup_is_complete), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.post(runnable);
        }

    };

    public interface OnSetFolderSync
    {
        void onStopFinish(String fileManagerTaskKey, boolean hasSuccess, boolean isAborted);
    }

}
