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
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Message;
import com.zendavel.qsyncpro.commonModule.VersionController;
import com.zendavel.qsyncpro.database.BlackListDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.nasfilelist.BaseNasFileListHD;
import com.zendavel.qsyncpro.settings.SettingsManager;
import com.zendavel.tutkcontroller.TutkTunnelWrapper;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.LogReporter;
import java.util.Iterator;
import android.os.Build;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.ThreadTimeOut;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import java.util.Collection;
import java.util.concurrent.Callable;
import com.zendavel.qsyncpro.common.NotificationMgr;
import com.zendavel.qsyncpro.database.KeepFileDateTimeDatabaseManager;
import com.zendavel.qsyncpro.nasfilelist.FilterDirManager;
import java.util.Arrays;
import android.media.MediaScannerConnection;
import android.net.Uri;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.database.SmartDeleteDatabaseManager;
import com.zendavel.qsyncpro.process.SyncProcessDefineValue;
import androidx.annotation.NonNull;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager.SubmitTaskResult;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import java.io.File;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import com.zendavel.qsyncpro.QsyncAnnotation;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import java.io.FileFilter;
import org.videolan.libvlc.util.AndroidUtil;
import android.os.Looper;
import com.zendavel.qsyncpro.nasfilelist.FileDetailsController;
import com.zendavel.qsyncpro.nasfilelist.FileUpdateCenterFragment;
import com.zendavel.qsyncpro.nasfilelist.IThreadComplete;
import com.lanmetro.common.library.sdcard.QCL_FileUtils;
import java.io.FileNotFoundException;
import java.io.IOException;
import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import java.io.InputStream;
import java.io.OutputStream;
import android.content.ContentValues;
import com.zendavel.qsyncpro.database.FileUpdateCenterDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncLogDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncLogPauseDatabaseManager;
import java.util.regex.Matcher;
import androidx.annotation.Keep;
import com.lanmetro.common.library.util.QCL_MD5;
import com.lanmetro.common.library.datastruct.QCL_Cancel;
import com.zendavel.qsyncpro.jsonTypeRef.get_list;

/**
 * Watches local files and folders for changes, compares them with the server,
 * and records create, modify and delete events for folder sync.
 * Watches local folder-sync directories with FileObserver and turns each event into a pooled job
 * or a delayed handler message.
 * Applies folder sync rename and move events to the local copy and to the offline file info and
 * synced view tables.
 * The inner job reads this context for all file, server and database access.
 */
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
     * Links one observer to the file it watches; isFolderSync marks whether it belongs to folder
     * sync. It is marked as watching from construction.
     * isWatching is true from construction until changed with setWatching.
     * A new item starts out watching.
     * Pairs a FileObserver with the FileItem it belongs to. The watched folder is the item's
     * download dest path, and isWatching starts as true.
     * Wraps a FileItem for handler messages. Every use shown passes a null observer.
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

        /**
         * The directory is the item's download destination, not the parent of getPath().
         * The watched directory is the item's download destination path.
         */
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

    /**
     * Keyed by the full path from SyncUtils.formatPath(dir, name), one entry per watched item.
     * Several entries can point at the same FileObserver when their items share a directory.
     */
    private Hashtable<String, FileObserverItem> mObserverSet = new Hashtable<>();
    /** Keyed by full path, the item of each paired-folder file whose message 1 is pending. */
    private Hashtable<String, FileObserverItem> mPendingModifySet = new Hashtable<>();
    /**
     * Keyed by directory only, so there is at most one FileObserver per directory. That observer
     * is shared by every mObserverSet entry whose item lives in that directory.
     * Observers keyed by the directory path they watch.
     */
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
    /**
     * Renames whose target vanished, mapped from new path to original path.
     */
    private HashMap<String, String> mEventRenameLostMap = new HashMap<>();
    private String mEventMoveFromDir = null;

    private boolean mIsRemoteFolderSyncFolderMiss = false;

    /**
     * Set to true by FolderSyncTask.setParam when a paired local path needs storage permission.
     */
    private boolean mIsSyncFileManualFromExternalSD = false;
    private boolean mIsHandlingDelete = false;

    private OnSetFolderSync mISetStartFolderSync = null;
    /**
     * Holds formatted folder prefixes whose events are suppressed. A plain set, not a counter:
     * overlapping operations on one folder collapse into one entry, and the first to finish
     * re-enables it for all.
     */
    private volatile HashSet<String> mDisableFileObserverSet = new HashSet<>();
    private OnHandleDeleteRunnable mOnHandleDeleteRunnable = new OnHandleDeleteRunnable();
    /**
     * Pending delete logs for the delayed runnable; every add or clear here holds
     * mOnHandleDeleteObj.
     * Pending delete events, read and cleared only while holding mOnHandleDeleteObj.
     */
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
                                        ? new qbox_get_sync_log.Data(isDirectory, FolderSyncManager.EVENT_ACTION_MKDIR, secondInfo, firstInfo, "",
                                        remotePath, localPath, "", TransferTaskParam.SyncType.FOLDER_SYNC)
                                        : new qbox_get_sync_log.Data(isDirectory, FolderSyncManager.EVENT_ACTION_UPLOAD, secondInfo, firstInfo, "",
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
     * Posted on mEasyHandlerThread to end the delete-handling window.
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

    /**
     * Callback reporting the result for a remote folder path. renameTask passes an empty
     * implementation.
     */
    public interface OnSetFolderSync
    {
        void onStopFinish(String fileManagerTaskKey, boolean hasSuccess, boolean isAborted);
    }
    /**
     * Runs on mEasyHandlerThread, so every event below is handled one at a time. Codes 1, 4 and 5
     * expect a FileObserverItem in obj, code 8 a FileObserver, and codes 2 and 3 a String that is
     * only logged.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @SuppressWarnings("unused")
        public boolean handleMessage(Message msg)
        {
            switch (msg.what) {
                default:
                    break;
                case MESSAGE_PREPARE_UPLOAD:
                    int lastFlags = msg.arg1;
                    SyncFileManager.FileObserverItem localMoveFileObserverItem = (SyncFileManager.FileObserverItem)msg.obj;
                    FileItem localFileItem = localMoveFileObserverItem.mFileItem;
                    mPendingModifySet.values().remove(localMoveFileObserverItem);
                    // arg2 must be a valid SyncType ordinal; any other value throws
                    // ArrayIndexOutOfBoundsException here.
                    TransferTaskParam.SyncType syncType = TransferTaskParam.SyncType.values()[msg.arg2];
                    onHandleModifyEvent(false, localMoveFileObserverItem.mFileItem.getServerUniqueId(), localFileItem, syncType);
                    break;
                case MESSAGE_PREPARE_DELETE:
                    DebugLog.log("SyncFileManager, message delete file:" + (String)msg.obj);
                    break;
                case MESSAGE_PREPARE_DELETE_FOLDER:
                    DebugLog.log("SyncFileManager, message delete folder:" + (String)msg.obj);
                    break;
                case MESSAGE_PREPARE_CREATE_FOLDER:
                    SyncFileManager.FileObserverItem dirFileObserverItem = (SyncFileManager.FileObserverItem)msg.obj;
                    String dirPath = SyncUtils.formatDir(dirFileObserverItem.mFileItem.getPath());
                    String dirServerUniqueId = dirFileObserverItem.mFileItem.getServerUniqueId();
                    onHandleCreateEvent(true,dirServerUniqueId, dirPath);
                    DebugLog.log("SyncFileManager, message create folder:" + dirPath);
                    break;
                case MESSAGE_PREPARE_CREATE_FILE:
                    SyncFileManager.FileObserverItem fileObserverItem = (SyncFileManager.FileObserverItem)msg.obj;
                    String path = fileObserverItem.mFileItem.getPath();
                    // Only an empty path is rebuilt from destination dir plus name, e.g.
                    // "/sdcard/Sync/" + "a.txt" gives "/sdcard/Sync/a.txt". A null path is passed
                    // on unchanged.
                    if ((path != null) && (path.isEmpty())) {
                        path = fileObserverItem.mFileItem.getDownloadDestPath() + fileObserverItem.mFileItem.getName();
                    }
                    String serverUniqueId = fileObserverItem.mFileItem.getServerUniqueId();
                    onHandleCreateEvent(false, serverUniqueId, path);
                    DebugLog.log("SyncFileManager, message create file:" + path);
                    break;
                // Runs after a move-from has been recorded. Any path still in mEventMoveFromSet
                // had no matching move-to inside a watched folder.
                case MESSAGE_MOVEFROM_CHECK_MOVETO:
                    // Moved-from paths without a matching move-to are handled as deletions
                    try
                    {
                        Iterator moveFromIterator;
                        FileObserver localFileObserver = (FileObserver)msg.obj;
                        if (localFileObserver == null) {
                            break;
                        }
                        // Nothing happens unless a move-from directory was recorded, so a stray
                        // check message is a no-op.
                        if ((mEventMoveFromDir != null) && (mEventMoveFromSet != null))
                        {
                            moveFromIterator = mEventMoveFromSet.iterator();
                            while (moveFromIterator.hasNext())
                            {
                                String filePath = (String)moveFromIterator.next();
                                // The rename-lost map replaces the recorded path before
                                // classifying it.
                                if (mEventRenameLostMap.containsKey(filePath))
                                {
                                    filePath = mEventRenameLostMap.get(filePath);
                                    DebugLog.log("SyncFileManager RenameLostMap, filePath:" + filePath);
                                }
                                // A path counts as a folder only if it ends with a separator.
                                // "/a/b/" keeps its full path "/a/b/" and is a folder.
                                // "/a/b/c.txt" has full path "/a/b/" and is a file, reported with
                                // parent "/a/b/".
                                boolean isDir = filePath.equals(FilenameUtils.getFullPath(filePath));
                                String formattedPath;
                                if (isDir) {
                                    formattedPath = filePath;
                                } else {
                                    formattedPath = FilenameUtils.getFullPath(filePath);
                                }

                                TransferStatusDefineValue.ActionTodo action = getFormattedPathToSyncActionByNasSide(isDir, filePath);
                                // A RENAME_AT_LOCAL entry means this move came from applying a
                                // NAS-side rename locally, not from the user. The entry is removed
                                // so it is consumed once, and no delete is sent.
                                if ((action != null) && (action == TransferStatusDefineValue.ActionTodo.RENAME_AT_LOCAL))
                                {
                                    removeFormattedPathToSyncActionByNasSide(isDir, filePath);
                                    DebugLog.log("Trigger by local file changes, action rename");
                                    return true;
                                }
                                else
                                {
                                    DebugLog.log("MESSAGE_MOVEFROM_CHECK_MOVETO, onHandleDeleteEvent, path:" + formattedPath);
                                    // The directory path and the original path are both passed;
                                    // the 1/0 flag tells the handler which kind of item went away.
                                    onHandleDeleteEvent("MESSAGE_MOVEFROM_CHECK_MOVETO", isDir ? 1 : 0, formattedPath, filePath);
                                    DebugLog.log("Move dir/file to a non-monitor path, orig path:" + filePath);
                                }
                            }
                            // Locked on the set itself, the same monitor clearTempData uses.
                            synchronized (mEventMoveFromSet)
                            {
                                mEventMoveFromSet.clear();
                            }
                            mEventMoveFromDir = null;
                            mEventMoveFromPath = null;
                        }
                    }
                    catch (Exception e)
                    {
                        DebugLog.log(e);
                    }
                    break;
                case MESSAGE_SHOW_TOAST:

                    // arg1 is a string resource id; arg2 == 1 selects a long toast, any other
                    // value a short one.
                    int prefsResId = msg.arg1;
                    int length = msg.arg2;
                    Toast.makeText(mContext, mContext.getString(prefsResId),
                            length == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    };
    private Handler.Callback mRecycleRecoveryCallback = new Handler.Callback() {
        public boolean handleMessage(Message paramAnonymousMessage)
        {
            return false;
        }
    };
    private Handler.Callback mTutkHandlerCallback = new Handler.Callback() {
        public boolean handleMessage(Message paramAnonymousMessage)
        {
            boolean isActivityFG = BaseNasFileListHD.isActivityForeground();
            long icount = QsyncTransferDatabaseManager.getInstance().getTransferStatusIncompleteCountWithTransferring(null, TransferStatusDefineValue.TypeCode.TYPE_SYNC.ordinal());
            // The tunnel is dropped only when no sync transfer is incomplete and no list screen is
            // in the foreground. Either condition keeps the connection.
            boolean isDisconnectTutk = (icount == 0L) && (!isActivityFG);
            DebugLog.log("191227 - TutkHandlerCallback, isFG:" + isActivityFG + ", Icount:" + icount + ", isDisconnectTutk:" + isDisconnectTutk);
            if (isDisconnectTutk)
            {
                String uniqueId = mContext.getSharedPreferences("qsync_preferences", 0).getString("folder_sync_server_uniqueid", "");
                QCL_Server server = (new QBW_ServerController(mContext)).getServer(uniqueId);
                QBW_SessionManager.getSingletonObject().removeAllSession(server);
                TutkTunnelWrapper.getSingletonObject().disconnectAll();
                DebugLog.log("191227 - disconnect tutk");
            }
            return false;
        }
    };
    private BatteryMonitorReceiver.IPowerConnection mIPowerConnection = new BatteryMonitorReceiver.IPowerConnection() {
        public void onPowerChanged(boolean usbCharge, boolean acCharge, boolean wirelessCharge)
        {
            DebugLog.log("PowerConnection, usbCharge:" + usbCharge + ", acCharge:" + acCharge + ", wirelessCharge:" + wirelessCharge);
            // Any one of USB, AC or wireless power counts as charging.
            SyncFileManager.this.mIsCharging = (usbCharge) || (acCharge) || (wirelessCharge);

            boolean isNetAvailable = QCL_NetworkCheck.isNetworkAvailable(mContext);

            // Transfer rules are re-evaluated on every power change, because they may depend on
            // charging state.
            TransferManager.getInstance().transferRuleBySettings(isNetAvailable,false, false, true);
        }
    };

    /**
     * Order matters: getMigrateSrcServer may rewrite "folder_sync_server_uniqueid", so the
     * folder-sync server id is read only after it.
     */
    private SyncFileManager(Context context)
    {
        mContext = context;
        CreateFileObserverThreadPool();
        if (mObserverSet == null) {
            mObserverSet = new Hashtable<>();
        }
        if (mObserverItemSet == null) {
            mObserverItemSet = new Hashtable<>();
        }
        if(mIOnListItemListenerSet == null){
            mIOnListItemListenerSet = new HashMap<>();
        }

        this.mEasyHandlerThread = new QCL_EasyHandlerThread("SyncFileManager.HandlerThread", 5, 30000,  this.mHandlerCallback);
        this.mRecycleRecoveryThread = new QCL_EasyHandlerThread("RecycleRecoveryThread", 5, 30000,  this.mRecycleRecoveryCallback);

        String debugLogFilterList = mContext.getString(R.string.DEBUG_LOG_FILTER);
        LogReporter.isLogReorterEnabled(mContext, debugLogFilterList);
        VersionController localVersionController = new VersionController(mContext);
        localVersionController.checkUpdate();


        QsyncTransferDatabaseManager.getInstance().initDatabase();

        getMigrateSrcServer();
        this.mFolderSyncServer = this.mContext.getSharedPreferences("qsync_preferences", 0).getString("folder_sync_server_uniqueid", "");

        mBatteryMonitorReceiver = BatteryMonitorReceiver.getInstance();
        mBatteryMonitorReceiver.startMonitor(mContext, "SyncFileManager", mIPowerConnection);
    }

    /**
     * Only the first caller's context is stored. Later calls return the same instance and ignore
     * their argument; use setContext to replace it.
     */
    public static synchronized SyncFileManager getInstance(Context context)
    {
        if (sInstance == null) {
            sInstance = new SyncFileManager(context);
        }
        return sInstance;
    }

    /**
     * Activity contexts are refused, because the process-wide singleton would keep a destroyed
     * Activity reachable.
     */
    public void setContext(Context context)
    {
        if ((context instanceof Activity)) {
            return;
        }
        mContext = context;
    }

    public boolean isHandlingDeleteRemote()
    {
        return this.mIsHandlingDelete;
    }

    /**
     * Observers in both tables are stopped before the tables are cleared, so none keeps firing
     * events. The pool is shut down afterwards; CreateFileObserverThreadPool builds a new one if
     * needed.
     */
    public void onDeInit()
    {
        try
        {
            Iterator localIterator;
            if (this.mObserverSet != null)
            {
                localIterator = this.mObserverSet.values().iterator();
                while (localIterator.hasNext()) {
                    FileObserverStopWatching(((FileObserverItem)localIterator.next()).mSingleFileObserver);
                }
                this.mObserverSet.clear();
            }
            if (this.mObserverItemSet != null)
            {
                localIterator = this.mObserverItemSet.values().iterator();
                while (localIterator.hasNext()) {
                    FileObserverStopWatching((FileObserver)localIterator.next());
                }
                this.mObserverItemSet.clear();
            }
            if (mFileObserverThreadPool != null) {
                mFileObserverThreadPool.shutdownNow();
            }
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public void onDestroy()
    {
        try
        {
            onDeInit();
            if (this.mBatteryMonitorReceiver != null) {
                this.mBatteryMonitorReceiver.stopMonitor(this.mContext, "SyncFileManager");
            }
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
        finally
        {
            // Reset in finally, so the next getInstance builds a fresh manager even if teardown
            // threw.
            sInstance = null;
        }
    }

    private void CreateFileObserverThreadPool()
    {
        // A pool that was shut down cannot be reused, so it is replaced rather than restarted.
        if ((this.mFileObserverThreadPool == null) || (this.mFileObserverThreadPool.isShutdown())) {
            this.mFileObserverThreadPool = new QCL_ThreadPool("FileObserverThreadPool", true);
        }
    }



    public void initFolderSync()
    {
        ArrayList<PairFolderInfo> folderSyncList = FolderSyncPairManager.getInstance(mContext).getPairFolderInfoList(mFolderSyncServer);
        List<String> syncFolderList = new ArrayList<>();
        // The loop stops at the first syncing pair, so syncFolderList holds at most one remote
        // path.
        for (PairFolderInfo fileItem : folderSyncList)
        {
            if (fileItem.isSyncing)
            {
                syncFolderList.add(fileItem.remotePath);
                break;
            }
        }
        if (syncFolderList.size() > 0) {
            // After a successful initial scan only a rescan is needed; otherwise folder sync
            // starts from scratch.
            if (mContext.getSharedPreferences("qsync_preferences", 0).getBoolean("folder_sync_init_scan_ok", false)) {
                getInstance(mContext).ReScanFolderSync(false, null, null, syncFolderList, syncFolderList);
            } else {
                StartFolderSync(mFolderSyncServer, false, syncFolderList);
            }
        } else if(FolderSyncPairManager.getInstance(mContext).getPairFolderCount(mFolderSyncServer) > 0) {
            StartMediaContentObserver(mFolderSyncServer);
        }
        prepareFileObserverThread("SyncFileManager");
    }


    public final void prepareFileObserverThread(String callFrom)
    {
        // A Thread can be started only once. A finished thread is replaced by a new one, and a
        // live one is left alone, so repeated calls never run two scans at once.
        if ((mPrepareFileObserverThread == null) || (!mPrepareFileObserverThread.isAlive()))
        {
            this.mPrepareFileObserverThread = new Thread(this.mGetOfflineFileInfoFromDBTask, "mGetOfflineFileInfoFromDBTask");
            // Priority 4 is one step below the default of 5.
            this.mPrepareFileObserverThread.setPriority(4);
        }
        if ((this.mPrepareFileObserverThread.getState() == Thread.State.NEW) || (this.mPrepareFileObserverThread.getState() == Thread.State.TERMINATED))
        {
            this.mPrepareFileObserverThread.start();
            DebugLog.log("prepareFileObserverThread, callFrom:" + callFrom);
        }
    }

    public final void setLoginServer(QCL_Server server)
    {
        this.mCurrentLoggedInServer = server;
    }

    @Nullable
    public final QCL_Server getLoginServer()
    {
        return this.mCurrentLoggedInServer;
    }

    public final boolean isLoginServer()
    {
        return this.mCurrentLoggedInServer != null;
    }

    @Nullable
    public final String getFolderSyncServerUniqueId(){
        return this.mFolderSyncServer;
    }

    @Nullable
    public final String getLoginNasUid()
    {
        return this.mCurrentLoggedInServer != null ? this.mCurrentLoggedInServer.getNASUid() : null;
    }



    /**
     * The current server is saved under the "_prev" keys before switching. If the switch never
     * completes, getMigrateSrcServer restores it on the next start.
     */
    private final void setMigrateDestServer(String destUniqueId)
    {
        SharedPreferences sp = this.mContext.getSharedPreferences("qsync_preferences", 0);
        // commit() writes synchronously, so the rollback keys are on disk before any state
        // changes.
        sp.edit().putString("folder_sync_server_uid_prev", getLoginNasUid()).putString("folder_sync_server_uniqueid_prev", getFolderSyncServerUniqueId()).commit();
        this.mFolderSyncServer = destUniqueId;
        this.mCurrentLoggedInServer = (new QBW_ServerController(this.mContext)).getServer(destUniqueId);
        SettingsManager.getInstance().initServerPref(mContext, destUniqueId);
        sp.edit().putString("folder_sync_server_uid", getLoginNasUid()).putString("folder_sync_server_uniqueid", getFolderSyncServerUniqueId()).commit();
    }

    /**
     * "_prev" keys that are still present mean a migration did not complete. The previous server
     * becomes current again and the keys are dropped.
     */
    private final void getMigrateSrcServer()
    {
        String uid = "";
        String uniqueId = "";
        try
        {
            SharedPreferences sp = this.mContext.getSharedPreferences("qsync_preferences", 0);
            if (sp.contains("folder_sync_server_uniqueid_prev"))
            {
                uid = sp.getString("folder_sync_server_uid_prev", "");
                uniqueId = sp.getString("folder_sync_server_uniqueid_prev", "");
            }
            // An empty stored id leaves the current server untouched.
            if (!uniqueId.isEmpty())
            {
                sp.edit().putString("folder_sync_server_uid", uid).putString("folder_sync_server_uniqueid", uniqueId).commit();
                this.mFolderSyncServer = uniqueId;
                this.mCurrentLoggedInServer = (new QBW_ServerController(this.mContext)).getServer(uniqueId);
                sp.edit().remove("folder_sync_server_uid_prev").remove("folder_sync_server_uniqueid_prev").commit();
            }
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    /**
     * Removes everything tied to the server saved under "_prev" and then forgets the rollback
     * keys, making the migration final.
     */
    private final void completeMigrate()
    {
        SharedPreferences sp = this.mContext.getSharedPreferences("qsync_preferences", 0);
        String deleteServerUniqueId = sp.getString("folder_sync_server_uniqueid_prev", "");
        String localShowedServerUId = sp.getString("folder_sync_server_uniqueid", "");


        SyncUtils.deleteAllMetadataFile(mContext, deleteServerUniqueId);
        deleteFromBDWhenDeleteServer(deleteServerUniqueId);
        BlackListDatabaseManager.getInstance().deleteByServerUniqueId(deleteServerUniqueId);

        QBW_ServerController serverController = new QBW_ServerController(mContext);
        // Looked up before deleteServer below, because the NAS uid and user id are needed to
        // delete its database rows.
        QCL_Server server = serverController.getServer(deleteServerUniqueId);
        SyncedViewDatabaseManager syncedViewDatabaseManagernInstance = SyncedViewDatabaseManager.getInstance();
        if(syncedViewDatabaseManagernInstance != null)
        {
            syncedViewDatabaseManagernInstance.delete(server.getNASUid(), server.getNasUserId());
        }

        OfflineFileInfoDatabaseManager offlineFileInfoDatabaseManagerInstance = OfflineFileInfoDatabaseManager.getInstance();
        if(offlineFileInfoDatabaseManagerInstance != null)
        {
            offlineFileInfoDatabaseManagerInstance.delete(server.getNASUid(), server.getNasUserId());
        }

        serverController.deleteServer(deleteServerUniqueId);
        serverController.deleteMonitorServer(deleteServerUniqueId);
        // The rollback keys are removed last, so a failure part-way through still leaves the old
        // id recorded.
        sp.edit().remove("folder_sync_server_uid_prev").remove("folder_sync_server_uniqueid_prev").commit();
    }

    public boolean isDoingSetOfflineFiles()
    {
        return this.mIsDoingSetOfflineFiles;
    }

    public boolean isDoingCancelOfflineFiles()
    {
        return this.mIsDoingCancelOfflineFiles;
    }

    /**
     * Backed by a HashSet, so adding an id twice has no effect and one removal clears it.
     */
    public void setPreDownloadItem(int downloadID){
        mPreDownloadItemSet.add(downloadID);
    }

    public boolean getPreDownloadItem(int downloadID){
        return mPreDownloadItemSet.contains(downloadID);
    }

    public void removePreDownloadItem(int downloadID)
    {
        mPreDownloadItemSet.remove(downloadID);
        DebugLog.log("170714 - remain:" + mPreDownloadItemSet.size());
    }

    public void clearAllPreDownloadItem(){
        mPreDownloadItemSet.clear();
    }

    /**
     * Each collection is locked separately, using the same monitor as the move-from handler.
     */
    void clearTempData()
    {
        synchronized (this.mEventMoveFromSet)
        {
            this.mEventMoveFromSet.clear();
        }
        synchronized (this.mEventRenameLostMap)
        {
            this.mEventRenameLostMap.clear();
        }
    }

    public void doFolderSyncCheck(final boolean isFirstTime,
                                  final String SyncServerUniqueId,
                                  String localFolder,
                                  String targetFolder) {
        // The first check does nothing. Later checks compare the local and remote folders by time
        // and size, and the results are recorded as create, modify and delete events.
        if(!isFirstTime) {
            DetectFileChange.getInstance(mContext).doCompare(SyncServerUniqueId, DetectFileChange.CompareType.BY_TIME_AND_SIZE, localFolder, "/.sync", targetFolder, new DetectFileChange.IDetectFileChangeListener() {
                @Override
                public void onFileUpload(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable) {
                }

                @Override
                public void onFileIdentical(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable, Hashtable<String, String> remoteSizeTable, Hashtable<String, String> remoteTimeTable) {

                }

                @Override
                public void onFileAdded(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable) {
                    // Sorting puts a folder path ending in "/" before the paths inside it, e.g.
                    // "a/" before "a/b.txt". Parent folders therefore reach the log ahead of their
                    // children.
                    List<String> sortedList = new ArrayList(uploadSet);
                    Collections.sort(sortedList);
                    ArrayList<qbox_get_sync_log.Data> arrayList = new ArrayList<>();

                    for (String path : sortedList) {
                        DebugLog.log(String.format("DetectFileChange, onFileAdded: %s", path));
                        // In this callback a folder is recognised only by a trailing "/". The
                        // other callbacks use SyncUtils.isDirectoryByPath instead.
                        boolean isDir = path.endsWith("/");
                        String targetPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(SyncServerUniqueId, path);
                        qbox_get_sync_log.Data logData = null;

                        // A missing or empty local time stays null, but a missing size becomes "",
                        // so the two fields carry different empty values.
                        String modifyTime = null;
                        if (SyncUtils.isStringNotEmpty(localTimeTable.get(path))) {
                            modifyTime = localTimeTable.get(path);
                        }

                        String size = !SyncUtils.isStringNotEmpty(localSizeTable.get(path)) ? "" : localSizeTable.get(path);
                        // Folder and file entries differ only in the code value passed as the
                        // second argument.
                        if (isDir) {
                            logData = new qbox_get_sync_log.Data(isDir, FolderSyncManager.EVENT_ACTION_MKDIR, modifyTime, size, "", targetPath, path, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                        } else {
                            logData = new qbox_get_sync_log.Data(isDir, FolderSyncManager.EVENT_ACTION_UPLOAD,  modifyTime, size, "", targetPath, path, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                        }
                        arrayList.add(logData);
                    }
                    // The whole batch is written in one call after the loop. An empty set still
                    // passes an empty list.
                    FolderSyncManager.getInstance(mContext).insertEventLogToDb("doFolderSyncCheck", arrayList, SyncServerUniqueId);
                }

                @Override
                public void onFileModified(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable, Hashtable<String, String> remoteTimeTable) {
                    QCL_Server nasServer = null;
                    final QBW_ServerController mServerCtrl = new QBW_ServerController(mContext);
                    nasServer = mServerCtrl.getMonitorServer(SyncServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
                    for (String filePath : uploadSet) {
                        if (getSkipFileFilter(filePath))
                            continue;
                        boolean isDir = SyncUtils.isDirectoryByPath(filePath);
                        String targetPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(SyncServerUniqueId, filePath);
                        FileItem fileItem = SyncUtils.genBasicFileItem(true, nasServer, mContext, null, isDir, targetPath, filePath, "");
                        onHandleModifyEvent(isDir, SyncServerUniqueId, fileItem, TransferTaskParam.SyncType.FOLDER_SYNC);
                    }
                }

                @Override
                public void onFileDeleted(Set<String> deleteSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable) {
                    for (String filePath : deleteSet) {
                        if (getSkipFileFilter(filePath))
                            continue;
                        // existsAndPermission: 1 means the path still exists and -1 means it
                        // cannot be checked. Only any other result is treated as a real deletion.
                        int fileExist = new QCL_File(mContext, filePath).existsAndPermission();
                        if (fileExist == 1) {
                            DebugLog.log(String.format("File %s still exist, do not add to delete log - (%d)", filePath, fileExist));
                            continue;
                        }
                        else if (fileExist == -1) {
                            DebugLog.log(String.format("File %s can't get permission, do not add to delete log - (%d)", filePath, 1));
                            continue;
                        }
                        DebugLog.log(String.format("DetectFileChange, onFileDeleted: %s", filePath));
                        int isDir = SyncUtils.isDirectoryByPath(filePath) ? 1 : 0;
                        // getFullPath keeps the parent folder, e.g. "/sd/x/a.txt" gives "/sd/x/".
                        // A folder path ending in "/" comes back unchanged.
                        String path = FilenameUtils.getFullPath(filePath);
                        onHandleDeleteEvent("doFolderSyncCheck", isDir, path, filePath);
                    }
                }

            });
        }
    }

    public boolean isNeedCheckFileChangeByManual() {
        String SyncServerUniqueId = mFolderSyncServer;
        boolean bIsNeedCheck = false;

        // On API 23 and 24, with a folder sync server set, the check depends only on whether an
        // enabled external SD pair exists. Otherwise a manual check is needed only when an
        // external SD pair exists and a FileObserver cannot be verified on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && SyncUtils.isStringNotEmpty(mFolderSyncServer)) {
            bIsNeedCheck = FolderSyncPairManager.getInstance(mContext).isHavingEnabledExternalSDPath(SyncServerUniqueId);
        } else {
            String LocalPath = FolderSyncPairManager.getInstance(mContext).isHavingExternalSDPath(SyncServerUniqueId);

            if (!LocalPath.isEmpty()) {
                if (!new VerifyFileObserver(mContext, LocalPath).verify()) {
                    bIsNeedCheck = true;
                }
            }
        }

        return bIsNeedCheck;
    }

    public void updateDetectFileForFilterItem(String SyncServerUniqueId, String PairRemotePath, long delayMsecond)
    {
        // Only a negative delay is replaced by 4000 ms; zero is kept and posts at once.
        if (delayMsecond <0) {
            delayMsecond = 4 * 1000; //4 seconds
        }
        if(isNeedCheckFileChangeByManual()) {
            updateDetectFilePure(SyncServerUniqueId, PairRemotePath, delayMsecond);
        }
    }

    public void updateDetectFilePure(String SyncServerUniqueId, String PairRemotePath, long delayMsecond) {
        // mEasyHandlerThread must be set before this call, and the compare runs on that thread
        // after the delay.
        final Handler mHandler = mEasyHandlerThread.useHandler();

        String targetFolder = PairRemotePath;

        if (PairRemotePath.contains("qtf://"))
            targetFolder = TeamFolderManager.getTeamFolderDir(PairRemotePath);

        UpdateDetectFileChangeRunnable mUpdateDetectFileChangeRunnable = new UpdateDetectFileChangeRunnable(mContext, SyncServerUniqueId, targetFolder);
        mHandler.removeCallbacks(mUpdateDetectFileChangeRunnable);
        DebugLog.log("DetectFileChange, update file list again from external sd");
        mHandler.postDelayed(mUpdateDetectFileChangeRunnable, delayMsecond);
    }

    /**
     * Synchronized with the monitor methods, so observer registration and a manual scan never run
     * together on this object.
     */
    public synchronized void checkFileChangeByManual() {
        String SyncServerUniqueId;
        try
        {
            //check necessary condition before start checking file changes
            if(!isNeedCheckFileChangeByManual()) {
                return;//stop check file changes
            }

            if(!DynamicPermissionManager.getInstance().hasStoragePermission(mContext)) {
                DebugLog.log("[SYNC] - Does not has storage permission");
                return;//stop check file changes
            }

            if(!checkFolderSyncFolderExist()) {
                return;//stop check file changes
            }

            TransferManager mTransferManager = TransferManager.getInstance();
            if(mTransferManager.isTaskExecuting(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD) || mTransferManager.isTaskExecuting(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD)) {
                DebugLog.log("[SYNC] - Exist a task is executing on Background task.");
                return;//stop check file changes
            }
        }catch(Exception e) {
            e.printStackTrace();
            return;//stop check file changes
        }

        SharedPreferences SyncPref = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        // The server id comes from preferences, not mFolderSyncServer. An unset preference gives
        // an empty id.
        SyncServerUniqueId = SyncPref.getString("folder_sync_server_uniqueid", "");
        DebugLog.log("[SYNC] - start checkFileChangeByManual");

        List<PairFolderInfo> pairFolderInfoList = FolderSyncPairManager.getInstance(mContext).getPairFolderInfoList(SyncServerUniqueId);
        for (final PairFolderInfo pairFolderInfo : pairFolderInfoList) {
            // Only enabled pairs stored with an SD card UUID are compared.
            if (pairFolderInfo.enabled && (pairFolderInfo.sdcardUUID != null)) {
                DetectFileChange.getInstance(mContext).doCompare(SyncServerUniqueId, DetectFileChange.CompareType.BY_TIME_AND_SIZE, pairFolderInfo.localPath, "/.sync", pairFolderInfo.remotePath, new DetectFileChange.IDetectFileChangeListener() {

                    @Override
                    public void onFileUpload(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable) {
                    }

                    @Override
                    public void onFileIdentical(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable, Hashtable<String, String> remoteSizeTable, Hashtable<String, String> remoteTimeTable) {

                    }

                    @Override
                    public void onFileAdded(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable) {
                        OfflineFileInfoDatabaseManager mOfflineFileInfoDatabaseManager = OfflineFileInfoDatabaseManager.getInstance();
                        final QBW_ServerController mServerCtrl = new QBW_ServerController(mContext);
                        QCL_Server nasServer = mServerCtrl.getMonitorServer(SyncServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
                        for (String path : uploadSet) {
                            if(getSkipFileFilter(path)) {
                                continue;
                            }
                            DebugLog.log(String.format("checkFileChangeByManual, onFileAdded: %s", path));
                            boolean isDir = SyncUtils.isDirectoryByPath(path);
                            String targetPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(SyncServerUniqueId, path);
                            String nasFullPath = FilenameUtils.getFullPath(targetPath);
                            String fileName    = FilenameUtils.getName(targetPath);

                            // A path already in the offline file database is skipped, even when
                            // its entry is disabled, so known files are not logged as new.
                            boolean bFileExist = mOfflineFileInfoDatabaseManager.queryFileExistIgnoreEnable(
                                                        nasServer.getUniqueID(),
                                                        nasServer.getNASUid(),
                                                        nasServer.getNasUserId(),
                                                        nasFullPath,
                                                        fileName,
                                                        TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());

                            if(bFileExist == true) { //if file exist on local DB
                                DebugLog.log(String.format("180925 - File %s exist on DB, do not add to log - (%d)", path, 2));
                                continue;
                            }

                            onHandleCreateEvent(isDir, SyncServerUniqueId, path);
                        }
                    }

                    @Override
                    public void onFileModified(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable, Hashtable<String, String> remoteTimeTable) {
                        QCL_Server nasServer = null;
                        final QBW_ServerController mServerCtrl = new QBW_ServerController(mContext);
                        nasServer = mServerCtrl.getMonitorServer(SyncServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
                        for (String filePath : uploadSet) {
                            if(getSkipFileFilter(filePath)) {
                                continue;
                            }
                            DebugLog.log(String.format("checkFileChangeByManual, onFileModified: %s", filePath));
                            boolean isDir = SyncUtils.isDirectoryByPath(filePath);
                            String targetPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(SyncServerUniqueId, filePath);
                            FileItem fileItem = SyncUtils.genBasicFileItem(true, nasServer, mContext, null, isDir, targetPath, filePath, "");
                            onHandleModifyEvent(isDir, SyncServerUniqueId, fileItem, TransferTaskParam.SyncType.FOLDER_SYNC);
                        }
                    }

                    @Override
                    public void onFileDeleted(Set<String> deleteSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable) {
                        QCL_Server monitorServer = null;
                        final QBW_ServerController mServerCtrl = new QBW_ServerController(mContext);
                        monitorServer = mServerCtrl.getMonitorServer(SyncServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
                        // Without a monitor server the whole delete set is dropped for this pair.
                        if (monitorServer == null) {
                            DebugLog.log("can not get QCL_Server info");
                            return;
                        }
                        for (String filePath : deleteSet) {
                            if(getSkipFileFilter(filePath)) {
                                continue;
                            }
                            int fileExist = new QCL_File(mContext, filePath).existsAndPermission();
                            if (fileExist == 1) {
                                DebugLog.log(String.format("File %s still exist, do not add to delete log - (%d)", filePath, fileExist));
                                continue;
                            }
                            else if (fileExist == -1) {
                                DebugLog.log(String.format("File %s can't get permission, do not add to delete log - (%d)", filePath, 1));
                                continue;
                            }
                            int isDir = SyncUtils.isDirectoryByPath(filePath) ? 1 : 0;
                            String targetPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(SyncServerUniqueId, filePath);
                            // a folder is reported by itself, a file by its parent folder
                            String path;
                            if (isDir > 0) {
                                path = filePath;
                            } else {
                                path = FilenameUtils.getFullPath(filePath);
                            }

                            if(SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(FilenameUtils.getFullPath(targetPath), FilenameUtils.getName(targetPath), monitorServer) == null) {
                                SyncUtils.genBasicFileItem(mContext, null, isDir > 0, targetPath, filePath, "");
                            }
                            DebugLog.log("checkFileChangeByManual onFileDeleted, onHandleDeleteEvent, path:"+path);
                            onHandleDeleteEvent("checkFileChangeByManual", isDir, path, filePath);
                        }
                    }
                });
            }
        }
    }

    /**
     * Always returns true, so the check in checkFileChangeByManual never stops the scan.
     */
    public synchronized boolean checkFolderSyncFolderExist()
    {
        return true;
    }

    /**
     * Registers one item for watching. A null item, an active removal, missing storage permission
     * or a disabled folder leaves everything unregistered. Exceptions are logged and swallowed.
     */
    public synchronized void StartMonitorFile(FileItem fileItem, boolean isContainDir) {
        try
        {
            if (fileItem == null) {
                DebugLog.log("@SyncFileManager:StartMonitorFile, fileItem is null");
                return;
            }

            // While this flag is set, no new observers are registered.
            if (mObserverSetRemoving) {
                DebugLog.log("@SyncFileManager:StartMonitorFile, mObserverSetRemoving:"+mObserverSetRemoving);
                return;
            }

            if(!DynamicPermissionManager.getInstance().hasStoragePermission(mContext)) {
                DebugLog.log("[SYNC] - Does not has storage permission@StartMonitorFile");
                return;//stop monitor file
            }

            String pathDir = fileItem.getDownloadDestPath();
            String pathFileName = fileItem.getName();
            String key = SyncUtils.formatPath(pathDir, pathFileName);
            if (isDisableFileObserverByFolder(pathDir)) {
                return;
            }
            // offline files are never watched as a folder
            if(pathDir.startsWith(SystemConfig.getOfflineFileDestPath(mContext))) {
                isContainDir = false;
            }
            DebugLog.log("SyncFileManager, message create [StartMonitorFile] 1. pathDir:" + pathDir + ", pathFileName:" + pathFileName);
            FileObserverItem fileObserverItem = mObserverSet.get(key);
            // The item is already registered. Watching restarts only if the file at the full key
            // path still exists; otherwise the stale entry stays untouched.
            if (fileObserverItem != null) {
                QCL_File file = new QCL_File(mContext, key);
                if(file.exists()) {
                    FileObserverDoStartWatching(pathDir, fileObserverItem.mSingleFileObserver);
                }
            } else {
                // file is not monitoring now
                FileObserver mFolderChangeObserver = mObserverItemSet.get(pathDir);

                // An existing directory observer is reused as is. Whether it watches a folder or a
                // single file was fixed by the first caller, and a later isContainDir value does
                // not change it.
                if(mFolderChangeObserver == null) {
                    QCL_File file = new QCL_File(mContext, pathDir);

                    if (isContainDir)
                    {
                        // FileObserver(File) exists only from API 29, so newer systems use it and
                        // older ones fall back to the String path constructor.
                        if( Build.VERSION.SDK_INT > 28 ) {
                            mFolderChangeObserver = new FolderChangeObserver(file);
                        }
                        else {
                            mFolderChangeObserver = new FolderChangeObserver(pathDir);
                        }
                    } else {
                        if( Build.VERSION.SDK_INT > 28 ) {
                            mFolderChangeObserver = new SingleFileObserver(file);
                        }
                        else {
                            mFolderChangeObserver = new SingleFileObserver(pathDir);
                        }
                    }

                    mObserverItemSet.put(pathDir, mFolderChangeObserver);
                }

                FileObserverDoStartWatching(pathDir, mFolderChangeObserver);
                DebugLog.log("SyncFileManager, startWatching, pathDir:" + pathDir + ", filename:" + pathFileName);
                // The item records isContainDir as its folder-sync flag. This happens after the
                // offline-path override, so offline items are always stored as non-folder.
                fileObserverItem = new FileObserverItem(mFolderChangeObserver, fileItem, isContainDir);
                mObserverSet.put(key, fileObserverItem);
            }
        }catch(Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public synchronized void StopMonitorFile(FileItem fileItem, boolean isRemoveItem) {
        if (fileItem == null) {
            DebugLog.log("@SyncFileManager:StopMonitorFile, fileItem is null");
            return;
        }

        try
        {
            String pathDir = fileItem.getDownloadDestPath();
            String pathFileName = fileItem.getName();
            String key = SyncUtils.formatPath(pathDir, pathFileName);
            FileObserverItem fileObserverItem;
            ArrayList<FileObserverItem> stopFileObserverItemList = new ArrayList<>();
            fileObserverItem = mObserverSet.get(key);
            if (fileObserverItem != null) {
                // A folder item stops every entry in the same directory, not just itself. This
                // only happens when the folder item itself is registered under its key.
                if (CommonResource.isFolderType(fileItem.getType())) {
                    Collection<FileObserverItem> list = mObserverSet.values();
                    Iterator<FileObserverItem> mIterator = list.iterator();

                    while (mIterator.hasNext()) {
                        FileObserverItem fileItemTemp = mIterator.next();
                        if (pathDir.equals(fileItemTemp.getPathDir())) {
                            DebugLog.log("SyncFileManager, stopWatching - stopMonitorDir, pathDir:" + pathDir + ", filename:" + pathFileName);
                            stopFileObserverItemList.add(fileItemTemp);
                        }
                    }
                } else {
                    // A file item only drops its own entry. The shared directory observer keeps
                    // running because other files in that directory may still rely on it.
                    if(isRemoveItem) {
                        mObserverSet.remove(key);
                    }
                }
            }

            for (int i = 0; i < stopFileObserverItemList.size(); i++) {
                fileObserverItem = stopFileObserverItemList.get(i);
                // The same shared observer can be stopped once per matching entry, since all of
                // them hold one instance.
                FileObserverStopWatching(fileObserverItem.mSingleFileObserver);
                if(isRemoveItem) {
                    mObserverSet.remove(SyncUtils.formatPath(fileObserverItem.getPathDir(), fileObserverItem.getPathFileName()));
                    // Dropping the directory observer forces the next StartMonitorFile in this
                    // directory to build a new observer instead of restarting this one.
                    mObserverItemSet.remove(pathDir);
                }
            }
            DebugLog.log("SyncFileManager, stopWatching - removeItem, pathDir:" + pathDir + ", filename:" + pathFileName);
        }catch(Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Stops watching but keeps both map entries. A later StartMonitorFile for the same key
     * therefore takes the restart branch instead of registering again.
     */
    public synchronized void StopMonitorCurrentPath(FileItem fileItem) {
        if (fileItem == null) {
            DebugLog.log("@SyncFileManager:StopMonitorCurrentPath, fileItem is null");
            return;
        }

        boolean isStopFileObserver = false;

        try
        {
            String pathDir = fileItem.getDownloadDestPath();
            String pathFileName = fileItem.getName();
            String key = SyncUtils.formatPath(pathDir, pathFileName);
            FileObserverItem fileObserverItem;
            fileObserverItem = mObserverSet.get(key);
            if (fileObserverItem != null) {
                // The first check goes by the item's own key and type. The second goes by the
                // directory observer, so a folder is stopped even if it was never registered under
                // its own key.
                if (CommonResource.isFolderType(fileItem.getType())) {
                    FileObserverStopWatching(fileObserverItem.mSingleFileObserver);
                    isStopFileObserver = true;
                }
            }

            if(fileItem.isFolderType()) {
                FileObserver fileObserver = mObserverItemSet.get(pathDir);
                if (fileObserver != null) {
                    FileObserverStopWatching(fileObserver);
                    isStopFileObserver = true;
                }
            }

            DebugLog.log("SyncFileManager, stopWatching - removeItem, pathDir:" + pathDir + ", filename:" + pathFileName + ", isStopFileObserver:" + isStopFileObserver);
        }catch(Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * stopWatching runs under ThreadTimeOut, so a hanging call cannot hold this object's lock for
     * longer than that timeout. On timeout it is only logged, and the observer's state is left
     * unknown.
     */
    private void FileObserverStopWatching(FileObserver fileObserver) {
        try {
            ThreadTimeOut threadTimeOut = new ThreadTimeOut(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    if(fileObserver != null) {
                        FileObserverDoStopWatching(fileObserver);
                    }
                    return null;
                }
            }, 1);

            if(threadTimeOut.isTimeout()) {
                DebugLog.log("180129 - FileObserverStopWatching timeout");
            }
        } catch(Exception e) {
            DebugLog.log(e);
        }
    }
    
    /**
     * Stops folder sync for the remote folders in folderSyncList on one server.
     * localFolderSyncList is read by the same index as folderSyncList, so when it is non-empty it
     * must be at least as long. The finally block always runs, even after the early return or an
     * exception. It clears mIsDoingStopFolderSync and calls the listener, always with isAllPaired
     * false.
     */
    private void StopMonitorFolderSync(String server, final OnSetFolderSync listener, ArrayList<String> localFolderSyncList, ArrayList<String> folderSyncList, final boolean isServerDeleted, boolean isSimpleStop)
    {   
        boolean isAllPairedFolderRemoved = false;
        // The editor is committed only in the finally block, and only when no pairs remain for the
        // server.
        SharedPreferences.Editor settings = mContext.getSharedPreferences("qsync_preferences", 0).edit();
        // The count is taken on entry, before any pair is deleted below. Zero here means the
        // caller already removed every pair, so the media observer can go.
        if(FolderSyncPairManager.getInstance(mContext).getPairFolderCount(server) == 0)
            isAllPairedFolderRemoved = true;
        
        try
        {
            try
            {
                try
                {
                    if(isAllPairedFolderRemoved)
                    {
                        if (mMediaContentObserver != null)
                        {
                            mMediaContentObserver.unregisterObserver();
                            DebugLog.log( "MediaContentObserver, unregisterObserver");
                            mMediaContentObserver = null;
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
        
                // Returning here still runs the finally block, so the listener is notified.
                if(mObserverSet == null)
                    return;
                
                // This must run before delPairFolder below, because it maps each remote folder to
                // its local folder through the pair records. Once a pair is deleted, its observers
                // can no longer be found.
                removeFileObserverByRemoteList(server, folderSyncList);
                FolderSyncManager.getInstance(mContext).stopProcessQsyncLog(server, folderSyncList, true);
                
                KeepFileDateTimeDatabaseManager keepDb = KeepFileDateTimeDatabaseManager.getInstance();
                // Stored file times for these folders are always cleared. They are written back
                // unless the whole server is being deleted.
                keepDb.clearData(mContext, folderSyncList, server);
                if(!isServerDeleted)
                    keepDb.insertFileDateTime(folderSyncList);
                
                for(String remoteFolder: folderSyncList)
                {
                    TransferManager.getInstance().removeFolderSyncItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, server, remoteFolder);
                    TransferManager.getInstance().removeFolderSyncItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, server, remoteFolder); 
                }
                // A simple stop of a deleted server clears every row for the server. Every other
                // case clears only the listed folders.
                if(isSimpleStop)
                {
                    if(!isServerDeleted)
                        deleteFromBDWhenDeleteServer(server, folderSyncList);
                    else
                        deleteFromBDWhenDeleteServer(server);
                }
                else
                    deleteFromBDWhenDeleteServer(server, folderSyncList);
                    

                // The local folder is looked up here, while the pair records still exist. The loop
                // below deletes them.
                if(isServerDeleted)
                {       
                    for(String remoteFolder : folderSyncList)
                    {
                        String localFolder = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(server, remoteFolder);
                        notTriggerEventDelete(localFolder, true);
                    }
                }   
                
                int localFolderSyncListIndex = 0;
                for(String remoteFolder : folderSyncList)
                {
                    DetectFileChange.getInstance(mContext).deleteCompareFile("/.initsync", remoteFolder);
                    DetectFileChange.getInstance(mContext).deleteCompareFile("/.sync", remoteFolder);
                    // A null or empty localFolderSyncList keeps the pair records. Only the compare
                    // files, blacklist entries and the index are handled then.
                    if(localFolderSyncList != null && localFolderSyncList.size() > 0)
                    {
                        QCL_Server qcl_server = new QBW_ServerController(mContext).getServer(server);
                        boolean isTeamTr = false;
                        // A "qtf" prefix marks a team folder for delPairFolder.
                        isTeamTr = remoteFolder.startsWith("qtf");
                        FolderSyncPairManager.getInstance(mContext).delPairFolder(localFolderSyncList.get(localFolderSyncListIndex), qcl_server, isTeamTr, isServerDeleted);
                    }
                    if(!isSimpleStop)
                    {
                        // The blacklist is cleared from the parent folder, or from the folder
                        // itself at root level. If the parent still matches a pair still listed at
                        // this point, only this folder's entries are cleared.
                        String filterParentPath = null;
                        if(SyncUtils.isAtRootFolder(remoteFolder))
                            filterParentPath = remoteFolder;
                        else
                            filterParentPath = SyncUtils.getParentFolderDir(remoteFolder);
                        
                        if(isStartWithRemotePath(server, filterParentPath))
                            filterParentPath = remoteFolder;
                        FilterDirManager.getInstance(mContext).deleteBlackList(server, filterParentPath, null);
                    }
                    localFolderSyncListIndex++;
                    DebugLog.log("[SYNC] - Done stop folder sync path:"+remoteFolder);
                }
                
                if(isSimpleStop)
                    SyncUtils.deleteAllMetadataFile(mContext, server);
                if(localFolderSyncList != null)
                    NotificationMgr.getInstance().closeAllTransferNotification(mContext);
                
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
        }
        finally
        {
            if(FolderSyncPairManager.getInstance(mContext).getPairFolderCount(server) == 0)
            {
                // Every folder-sync flag is reset together with commit(), which writes
                // synchronously.
                settings.putBoolean("folder_sync_is_enabled", false).putBoolean("folder_sync_init_scan_ok", false).putBoolean("folder_sync_stopping", false).commit();
                getInstance(mContext).onDeInit();
            }
            mIsDoingStopFolderSync = false;
            if(listener != null)
            {
                listener.onStopFinish(server, false, isServerDeleted);
            }   
        }
    }   
    
    /**
     * Uses a substring test, not a prefix test. For example, folderPath "/Public" matches a paired
     * folder "/Public2/a". With no pairs for the server, the result is false.
     */
    private boolean isStartWithRemotePath(String server, String folderPath)
    {
        boolean isStartWith = false;
        for(String folder: FolderSyncPairManager.getInstance(mContext).getPairFolderRemoteList(server))
        {
            isStartWith = folder.contains(folderPath);
            if(isStartWith)
                break;
        }
        return isStartWith;
    }
    
    public void removeFileObserverByRemoteList(String server, List<String> folderSyncList)
    {
        List<String> localFolderList = new ArrayList<String>();
        for(String remoteFolder : folderSyncList)
        {
            localFolderList.add(FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(server, remoteFolder));
        }
        
        ArrayList<FileObserverItem> toBeDeleteList = new ArrayList<FileObserverItem>();
    
        try
        {
            if(mObserverSet != null)
            {
                mObserverSetRemoving = true;

                // Matches are collected first and removed after the loop. Removing from a
                // Hashtable while iterating its values view would make the fail-fast iterator
                // throw ConcurrentModificationException.
                for (FileObserverItem observerItem : mObserverSet.values())
                 {
                    if(observerItem.isFolderSync)
                    {
                        boolean isBelongToFolderSync = false;
                        for(String localFolder : localFolderList)
                        {
                            // This is a plain prefix test, so local folder "/sdcard/A" also claims
                            // observers under "/sdcard/AB".
                            if(observerItem.mFileItem.getDownloadDestPath().startsWith(localFolder))
                            {
                                isBelongToFolderSync = true;
                                break;
                            }
                        }

                        if(isBelongToFolderSync)
                        {
                            DebugLog.log("SyncFileManager, stopWatching, pathDir:"+observerItem.mFileItem.getDownloadDestPath() + ", filename:" + observerItem.mFileItem.getName());
                            FileObserverStopWatching(observerItem.mSingleFileObserver);
                            if(mObserverItemSet != null)
                                mObserverItemSet.remove(observerItem.mSingleFileObserver);
                            toBeDeleteList.add(observerItem);
                        }   
                    }
                }
            }
            for(FileObserverItem observerItem : toBeDeleteList)
            {
                // mObserverSet is keyed by the path built from the item's destination dir and
                // name, so the same key is rebuilt here.
                mObserverSet.remove(SyncUtils.formatPath(observerItem.getPathDir(), observerItem.getPathFileName()));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The flag is reset even if the removal throws.
            mObserverSetRemoving = false;
        }
    }
    
    /**
     * Case-sensitive suffix test. For example, "a.temp" is skipped but "a.TEMP" is not.
     */
    private boolean getSkipFileFilter(String stringName) {
        boolean isSpecial = false; 
        if(stringName.endsWith(".markdelete") || stringName.endsWith(".download") || stringName.endsWith(".temp"))
            isSpecial = true;

        return isSpecial;
    }
    
    /**
     * A null target is a no-op. Observer types other than the two checked here are left untouched.
     */
    private void FileObserverDoStartWatching(String path, FileObserver target)
    {
        if(target == null)
            return;
        
        if(target instanceof FolderChangeObserver)
            ((FolderChangeObserver)target).startWatching();
        else if(target instanceof SingleFileObserver)
            ((SingleFileObserver)target).startWatching();    
    }
    
    private void FileObserverDoStopWatching(FileObserver target)
    {
        if(target == null)
            return;

        if(target instanceof FolderChangeObserver)
            ((FolderChangeObserver)target).stopWatching();
        else if(target instanceof SingleFileObserver)
            ((SingleFileObserver)target).stopWatching();
    }     
    
       
    private synchronized void onHandleMoveEvent(boolean isFolder, String fromPath, String toPath)
    {
        String fromRemotePath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, fromPath);
        String toRemotePath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, toPath);

        FileItem object = FileItem.newFileItem(isFolder, toPath, toRemotePath);
        FileItem object2= FileItem.newFileItem(isFolder, fromPath, fromRemotePath);

        // The observers are moved to the new path before the root-folder check, so monitoring
        // follows the item even when the move log is skipped. Folders also get their directory
        // watch moved.
        if(isFolder){
            StopMonitorFile(object2, true);
            StopMonitorDirectory(fromPath, true);
            StartMonitorFile(object, true);
            StartMonitorDirectory(toPath, true);
        }else{
            StopMonitorFile(object2, true);
            StartMonitorFile(object, true);
        }
        
        if(handleLocalRootFolderGoneByRenameMove(isFolder, fromPath, toPath, fromRemotePath))
            return;
            
        // 8: move event log type
        qbox_get_sync_log.Data fileData = new qbox_get_sync_log.Data(isFolder, FolderSyncManager.EVENT_ACTION_MOVE, fromRemotePath, toRemotePath, toPath, TransferTaskParam.SyncType.FOLDER_SYNC);
        FolderSyncManager.getInstance(mContext).insertEventLogToDb("Folder.onEvent.doMove", fileData, mFolderSyncServer);
        
        DebugLog.log("on event move, folder:"+isFolder+", from:"+fromPath+", to:"+toPath);
        
        HashSet<String> targetPathList = new HashSet<String>();
        // Only the old path is rescanned.
        targetPathList.add(fromPath);
        mediaStoreRescan(targetPathList);
    }

    /**
     * at > 0 marks a folder. dirPath is joined to the names without a separator, so it must
     * already end with one.
     */
    private synchronized void OnHandleRenameEvent(final int at, final String dirPath, final String oldName, String newName, String srcRemoteFolder, String targetRemoteFolder)
    {
        String targetLocalFolder = SyncUtils.formatDir(dirPath+newName);
         boolean isFolder = at > 0 ? true : false;
         PairFolderInfo folderSyncTargetObj = FolderSyncPairManager.getInstance(mContext).getPairFolderInfoByLocal(mFolderSyncServer, targetLocalFolder);
         // Events whose target pair folder is error-paused are dropped before anything is logged.
         if(folderSyncTargetObj != null && folderSyncTargetObj.isErrorPaused())
         {
             DebugLog.log("190919 - Pair Folder was error paused, drop event, path:"+folderSyncTargetObj.remotePath);
             return;
         }

         if(handleLocalRootFolderGoneByRenameMove(isFolder, dirPath+oldName, dirPath+newName, srcRemoteFolder))
            return;
            
         // 11: rename event log type
         qbox_get_sync_log.Data fileData = new qbox_get_sync_log.Data(at > 0, 11, srcRemoteFolder, targetRemoteFolder, dirPath+newName, TransferTaskParam.SyncType.FOLDER_SYNC);
         FolderSyncManager.getInstance(mContext).insertEventLogToDb("Folder.onEvent.doRename", fileData, mFolderSyncServer);

         HashSet<String> targetPathList = new HashSet<String>();
         targetPathList.add(dirPath+oldName);
         
         mediaStoreRescan(targetPathList);
    }
     

    private boolean handleLocalRootFolderGoneByRenameMove(boolean isFolder, String dirPath, String newDirPath, String srcRemoteFolder)
    {
        boolean isRootOfFolderSyncCloudMove = isFolder && FolderSyncPairManager.getInstance(mContext).isRootOfSyncRemoteFolder(mFolderSyncServer, srcRemoteFolder);
        if( isRootOfFolderSyncCloudMove)
         {
             if(srcRemoteFolder.startsWith("qtf://"))
             {
                 // 125: team folder leave log type
                 qbox_get_sync_log.Data fileData = new qbox_get_sync_log.Data(isFolder, FolderSyncManager.EVENT_ACTION_TEAMFOLDER_LEAVE, "0", "0", "", srcRemoteFolder, dirPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                 FolderSyncManager.getInstance(mContext).insertEventLogToDb("OnHandleRenameEvent.teamFolderLeaveLog", fileData, mFolderSyncServer);
             }
             else
                 FolderSyncPairManager.getInstance(mContext).pausePairFolderByErrorPause(mFolderSyncServer, null, srcRemoteFolder);
             if(srcRemoteFolder.startsWith("qtf://"))
             {
                ArrayList<String> newFolderDirPathCollection = new ArrayList<String>();
                getLocalFolderItemRecursive(newFolderDirPathCollection, new QCL_File(mContext, newDirPath));
                for(String localFolder : newFolderDirPathCollection)
                {
                    boolean isDirectory = SyncUtils.isDirectoryByPath(localFolder);
                    DebugLog.log("handleLocalRootFolderGoneByRenameMove.onHandleCreateEvent, localPath:"+localFolder);
                    onHandleCreateEvent(isDirectory, mFolderSyncServer, localFolder);
                }
             }
            return true;
         }
         else
             return false;
    }
    
    /**
     * A delete that the sync itself caused (a pending DELETE_AT_LOCAL action from the NAS side) is
     * consumed without a log. A path that exists again by now is ignored.
     */
    private synchronized void onHandleDeleteEvent(String dirPath, int at, String localCheckedFolder, String localPath)
    {
        boolean isFolderEventByDir= at > 0 ? true : false;
        
        String checkPath = isFolderEventByDir? localCheckedFolder : localPath;
        TransferStatusDefineValue.ActionTodo action = getFormattedPathToSyncActionByNasSide(isFolderEventByDir, checkPath);
        if(action != null && action == TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL)
        {
            removeFormattedPathToSyncActionByNasSide(isFolderEventByDir, localPath);
            DebugLog.log("Trigger by local file changes, action delete");
            return;
        }
        QCL_File targetLocalFile = new QCL_File(mContext, checkPath);
        if(targetLocalFile.exists())
            return;

        // The flag stays true until 3000 ms after the latest delete. The pending reset is
        // cancelled first, so a burst of deletes keeps extending the window.
        mIsHandlingDelete = true;
        mEasyHandlerThread.useHandler().removeCallbacks(mReSetHandlingDelete);
        mEasyHandlerThread.useHandler().postDelayed(mReSetHandlingDelete, 3000);
    
        QBW_ServerController serverController = new QBW_ServerController(mContext);
        QCL_Server server = serverController.getMonitorServer(mFolderSyncServer, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
        String remoteFolderPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, localCheckedFolder);
        String remoteFilePath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, localPath);
        // Folder events look up the offline record by folder path with an empty file name.
        String remoteFileName = at > 0 ? "" : FilenameUtils.getName(remoteFilePath);
        FileItem currFile = SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(server.getNASUid(), server.getNasUserId(), remoteFolderPath, remoteFileName);
        boolean isSmartDeletePaired = SmartDeleteManager.getInstance().isEnableSmartDelete();
        boolean isTriggerByInSelectedFolder = FolderSyncPairManager.getInstance(mContext).isFolderSyncLocalFolder(mFolderSyncServer, localPath, false);
        
        if(isTriggerByInSelectedFolder)
        {
            // With smart delete on, a delete inside a paired local folder is queued as a
            // smart-delete item. Its offline and synced-view rows are dropped, and no delete log
            // is written.
            if(isSmartDeletePaired)
            {
                if(currFile == null)
                {
                    currFile = FileItem.newFileItem(isFolderEventByDir, checkPath, remoteFilePath);
                    currFile.setServerUniqueId(mFolderSyncServer);
                    currFile.setSize(String.valueOf(targetLocalFile.length()));
                    currFile.setTime(String.valueOf(targetLocalFile.lastModified()));
                }
                String srcServerUniqueId = currFile.getServerUniqueId();
                List<FileItem> smartDeleteFileList = null;
                if(currFile.isFolderType())
                {
                    smartDeleteFileList = SyncProcessHelper.getInstance(mContext).getOfflineDirList(server, remoteFolderPath, true);
                    // The list returned here is appended to, so it has to be modifiable. An empty
                    // listing stands in for the folder itself.
                    if(smartDeleteFileList.size() == 0)
                        smartDeleteFileList.add(currFile);
                }
                else
                {
                    // Fixed-size list; nothing is added to it afterwards.
                    smartDeleteFileList = Arrays.asList(currFile);
                }
                SmartDeleteManager.getInstance().insertSmartDeleteItem(srcServerUniqueId, smartDeleteFileList);
                OfflineFileInfoDatabaseManager.getInstance().deleteByRemotePath(currFile.isFolderType(), server.getNASUid(), server.getNasUserId(), currFile.getTargetPath(), currFile.getName());
                SyncedViewDatabaseManager.getInstance().deleteByRemotePath(currFile.isFolderType(), server.getNASUid(), server.getNasUserId(), currFile.getTargetPath(), currFile.getName());
                
                updateDetectFilePure(srcServerUniqueId, remoteFilePath, 4000);
                return;
            }
        }
        else
        {
            DebugLog.log("onHandleDeleteEvent, Smart Delete is not paired folder:"+localPath);
        }
        DebugLog.log("onHandleDeleteEvent, flagAt: "+dirPath+", local:"+checkPath+", remote:"+remoteFilePath);
        // Size and time fall back to "0" when no offline record was found.
        String size = currFile != null? currFile.getSize():"0";
        String time = currFile != null? currFile.getTime():"0";
        // 10: delete event log type
        qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(at > 0, 10, size, time, "", remoteFilePath, checkPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
        data.setServerInfo(server.getUniqueID(), server.getNASUid(), server.getNasUserId());
        genDeleteQsyncLog("onHandleDeleteEvent", isFolderEventByDir, remoteFilePath, checkPath, server, data);
    }
    
    /**
     * The public triggers delegate to synchronized handlers, so move, rename and delete events are
     * serialized on this instance.
     */
    public void triggerMoveEvent(boolean isFolder, String sourceFile, String targetFile) {
        onHandleMoveEvent(isFolder, sourceFile, targetFile);
    }

    
    public void triggerRenameEvent(int at, String dirPath, String oldName, String newName,
            String srcRemotePath, String targetRemotePath)
    {
        OnHandleRenameEvent(at, dirPath, oldName, newName, srcRemotePath, targetRemotePath);
    }
        
    public void triggerDeleteEvent(String dirPath, int at, String localCheckedFolder, String path)
    {
        onHandleDeleteEvent(dirPath, at, localCheckedFolder, path);
    }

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
            boolean isPair = errData.getAction() != FolderSyncManager.EVENT_ACTION_FORCE_DELETE;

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
                qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isDir, FolderSyncManager.EVENT_ACTION_TEAMFOLDER_LEAVE, "0", "0", "", deleteFilePath, anchorPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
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
                qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isDir, FolderSyncManager.EVENT_ACTION_TEAMFOLDER_UNSHARE, "0", "0", "", qtfPath, anchorPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                data.setServerInfo(server.getUniqueID(), server.getNASUid(), server.getNasUserId());
                FolderSyncManager.getInstance(mContext).insertEventLogToDb(serviceTag + ".teamFolderUnShareLog", data, mFolderSyncServer);

                synchronized (mOnHandleDeleteObj) {
                    qbox_get_sync_log.Data snapshot = new qbox_get_sync_log.Data(isDir, FolderSyncManager.EVENT_ACTION_FORCE_DELETE, "0", "0", "", deleteFilePath, anchorPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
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
                snapshot = new qbox_get_sync_log.Data(isFolderType, FolderSyncManager.EVENT_ACTION_MKDIR, "", eventRemotePath, path, TransferTaskParam.SyncType.FOLDER_SYNC);
            else
                snapshot = new qbox_get_sync_log.Data(isFolderType, FolderSyncManager.EVENT_ACTION_UPLOAD, "", eventRemotePath, path, TransferTaskParam.SyncType.FOLDER_SYNC);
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
                actionId = FolderSyncManager.EVENT_ACTION_UPLOAD;
                filePath = SyncUtils.formatPath(targetPath, snapshot.getName());
                break;

            case OFFLINE_BROWSE:
                actionId = FolderSyncManager.EVENT_ACTION_OFFLINE_UPLOAD;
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

        return requestRenameTask(server.getUniqueID(), isFolder, oldRemoteDir, newRemoteDir, srcName, targetName, TransferStatusDefineValue.ActionTodo.MOVE_AT_LOCAL, modifyTime, syncType, parent);
    }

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
                qbox_get_sync_log.Data logFile = new qbox_get_sync_log.Data(false,FolderSyncManager.EVENT_ACTION_DOWNLOAD,"",newRemoteDir,newLocalPath, TransferTaskParam.SyncType.FOLDER_SYNC);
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
                qbox_get_sync_log.Data logFile = new qbox_get_sync_log.Data(false,FolderSyncManager.EVENT_ACTION_UPLOAD,"",newRemoteDir,newLocalPath, TransferTaskParam.SyncType.FOLDER_SYNC);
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
     * Returns false when there is no network or no session, or when the NAS neither makes nor
     * already has the folder.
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
                // 1: made, 2 or 33: there already; the last level is the folder itself
                success = status == 1 || status == 2 || status == 33;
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
     * @return 1 on success, 5 if the source no longer exists locally or the destination already does, -3 on error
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
                if (isSrcLocalExist && (!isDstLocalExist || srcPath.equalsIgnoreCase(dstPath))) {
                    // Equal source and destination paths skip the move but still count as success,
                    // so the database is updated anyway.
                    if (!srcPath.equals(dstPath)) {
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
                    // source no longer exists locally, or the destination already does: the rename is
                    // in place, as after a conflict renamed the file on the NAS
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
            srcFile.setTransferStatus(FileListDefineValue.DONE_MOVE);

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
                                qbox_get_sync_log.Data eventData = new qbox_get_sync_log.Data(isFolderItem, FolderSyncManager.EVENT_ACTION_UPLOAD, "",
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
                            qbox_get_sync_log.Data eventData = new qbox_get_sync_log.Data(isFolder, FolderSyncManager.EVENT_ACTION_UPLOAD, "",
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
                        qbox_get_sync_log.Data eventData = new qbox_get_sync_log.Data(isFolder, FolderSyncManager.EVENT_ACTION_UPLOAD, "",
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
                qbox_get_sync_log.Data eventData = new qbox_get_sync_log.Data(isFolder, FolderSyncManager.EVENT_ACTION_UPLOAD, "",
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
                    qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isFolderType, FolderSyncManager.EVENT_ACTION_DOWNLOAD, "", logPath, localPath, TransferTaskParam.SyncType.FOLDER_SYNC);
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
                    if (action == FolderSyncManager.EVENT_ACTION_MKDIR) {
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

    public final void StartFolderSync(String uniqueId, boolean isFirst, List<String> remoteDirList)
    {
        if(uniqueId == null || uniqueId.isEmpty()) {
            DebugLog.log("Error folder sync server unique id!!");
            return;
        }

        FolderSyncPairManager.getInstance(mContext).initPairFolderInfo();

        mFolderSyncServer = uniqueId;

        // The NAS-side action map is per run and is cleared before new jobs are queued.
        if(mSyncActionByNasSide != null)
            mSyncActionByNasSide.clear();

        // The media observer is set up before any job is queued.
        StartMediaContentObserver(uniqueId);
        // The pool is rebuilt once it has been shut down. A dir whose job is still queued is not
        // submitted again.
        if(mFolderSyncThreadPool == null || mFolderSyncThreadPool.isShutdown())
            mFolderSyncThreadPool = new QCL_ThreadPool("FolderSyncThreadPool", true);

        for(int i = 0; i < remoteDirList.size(); i++)
        {
            String remoteDir = remoteDirList.get(i);
            if(!mFolderSyncThreadPool.hasThreadByName(remoteDir))
            {
                FolderSyncTask task = new FolderSyncTask();
                // Jobs are keyed by remote dir, so the team folder root runs as a single job. That
                // job carries the root plus every accepted team folder that is enabled and not
                // blacklisted.
                if(remoteDir.equals("/home/.Qsync/")) {// team folder root: also sync the accepted, enabled team folders
                    List<String> checkedPathList = new ArrayList<>();
                    checkedPathList.add(remoteDir);

                    for(String teamFolderPath : TeamFolderManager.getInstance().getAcceptTeamFolderQtfSetPref(mContext, uniqueId)) {
                        boolean isTeamFolderPathEnable = TeamFolderManager.getInstance().getAcceptTeamFolderEnablePref(mContext, uniqueId, true, teamFolderPath) == 1;
                        boolean isTeamFolderPathInBlackList = FilterDirManager.getInstance(mContext).isPathInBlackList(uniqueId, teamFolderPath, true);

                        if(isTeamFolderPathInBlackList)
                            continue;

                        if(!isTeamFolderPathEnable)
                            continue;

                        checkedPathList.add(teamFolderPath);
                    }
                    String[] checkedPathArray = checkedPathList.toArray(new String[]{});
                    // Start jobs pass FOLDER_SYNC_START to setParam and 1 to SubmitJob; stop,
                    // rescan and migrate use 2, 3 and 4. The last flag is true only for the final entry
                    // of remoteDirList, and no job gets it if that entry is already queued.
                    task.setParam(FolderSyncTask.FOLDER_SYNC_START, uniqueId, i == remoteDirList.size() - 1, mISetStartFolderSync, checkedPathArray);
                } else {
                    task.setParam(FolderSyncTask.FOLDER_SYNC_START, uniqueId, i == remoteDirList.size() - 1, mISetStartFolderSync, remoteDir);
                }
                mFolderSyncThreadPool.SubmitJob(remoteDir, 1, task);

                DebugLog.log("[SYNC] - StartFolderSync, uid:"+uniqueId+", isFirstRun:"+isFirst+", remoteDir:"+remoteDir);
            }
            else
                DebugLog.log("[SYNC] - StartFolderSync, thread pool has in queue, remoteDir:"+remoteDirList);
        }
    }

    public final boolean StopAllFolderSync(String serverUniqueID, OnSetFolderSync listener, boolean isDeleteFlag)
    {
        ArrayList<String> pairFolderRemoteList = FolderSyncPairManager.getInstance(mContext).getPairFolderRemoteList(serverUniqueID);
        // The same pair list is passed both as the list and as the dir array, with isDeleteServer
        // set to true.
        return StopFolderSync(serverUniqueID, listener, isDeleteFlag, true, pairFolderRemoteList, pairFolderRemoteList.toArray(new String[]{}));
    }

    public final boolean StopFolderSync(String serverUniqueID, OnSetFolderSync listener, boolean isDeleteFlag, boolean isDeleteServer, ArrayList<String> remoteDirArraylist, String... remoteDir)
    {
        if(remoteDir == null)
            return false;

        if(mFolderSyncStopThreadPool == null || mFolderSyncStopThreadPool.isShutdown())
            mFolderSyncStopThreadPool = new QCL_ThreadPool("FolderSyncThreadPool.Stop", true);

        for(String dir : remoteDir) {
            // Running sync jobs are interrupted only for dirs that have no stop job queued yet.
            // The start pool may not exist yet, so it is checked for null.
            if(!mFolderSyncStopThreadPool.hasThreadByName(dir) && mFolderSyncThreadPool != null)// stop the sync jobs of dirs that are not queued to stop yet
                mFolderSyncThreadPool.shutdownNowByName(dir);
        }

        for(int j = 0; j < remoteDir.length; j++) {
            String dir = remoteDir[j];
            // A dir already queued in the stop pool is skipped. A dir with no pair info for this
            // server is skipped too.
            if(!mFolderSyncStopThreadPool.hasThreadByName(dir)) {
                if(FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(serverUniqueID, dir) == null)
                    continue;
                DebugLog.log("[SYNC] - StopFolderSync, uid:"+serverUniqueID+", isDFlag:"+isDeleteFlag+", isDServer:"+isDeleteServer+", remoteDir:"+dir);
                // Unlike the start path, every accepted team folder is stopped here, including
                // disabled or blacklisted ones.
                if(dir.equals("/home/.Qsync/")) {// team folder root: also stop all accepted team folders
                    List<String> checkedPathList = new ArrayList<>();
                    checkedPathList.add(dir);

                    for(String teamFolderPath : TeamFolderManager.getInstance().getAcceptTeamFolderQtfSetPref(mContext, serverUniqueID)) {
                        checkedPathList.add(teamFolderPath);
                    }
                    String[] checkedPathArray = checkedPathList.toArray(new String[]{});

                    FolderSyncTask task = new FolderSyncTask();
                    // The last flag is true only for the final entry of remoteDir. If that entry
                    // is skipped above, no stop job gets true.
                    task.setParam(FolderSyncTask.FOLDER_SYNC_STOP, serverUniqueID, j == remoteDir.length - 1, listener, checkedPathArray);
                    task.setDeleteAllFolderSyncFlag(isDeleteFlag);
                    task.setDeleteServer(isDeleteServer);
                    mFolderSyncStopThreadPool.SubmitJob(dir, 2, task);
                } else {
                    FolderSyncTask task = new FolderSyncTask();
                    task.setParam(FolderSyncTask.FOLDER_SYNC_STOP, serverUniqueID, j == remoteDir.length - 1, listener, dir);
                    task.setDeleteAllFolderSyncFlag(isDeleteFlag);
                    task.setDeleteServer(isDeleteServer);
                    mFolderSyncStopThreadPool.SubmitJob(dir, 2, task);
                }
            }
        }

        return true;
    }

    /**
     * Rescans folder sync for the given remote dirs.
     */
    public final void ReScanFolderSync(boolean isFirst, OnSetFolderSync listener, @Nullable List<Long> rootTfIdList, List<String> rootDirList, List<String> dirList)
    {
        if(dirList == null)
            return;

        ReScanFolderSync(isFirst, false, listener, rootTfIdList, rootDirList, dirList.toArray(new String[]{}));
    }

    public final void ReScanFolderSync(boolean isFirst, boolean isDeleteServer, OnSetFolderSync listener, @Nullable List<Long> rootTfIdList, List<String> rootDirList, List<String> dirList)
    {
        if(dirList == null)
            return;

        ReScanFolderSync(isFirst, isDeleteServer, listener, rootTfIdList, rootDirList, dirList.toArray(new String[]{}));
    }

    private final void ReScanFolderSync(boolean isFirst, boolean isDeleteServer, OnSetFolderSync listener, @Nullable List<Long> rootTfIdList, List<String> rootDirList, String... dirList)
    {
        if(dirList == null || rootDirList == null) {
            DebugLog.log("Null list, dirList:"+dirList+", rootDirList:"+rootDirList);
            return;
        }
        // dirList, rootDirList and, when given, rootTfIdList are matched by index. A size mismatch
        // between the first two drops the whole request. The size of rootTfIdList is not checked,
        // so it needs at least as many entries as dirList.
        if(dirList.length != rootDirList.size()) {
            DebugLog.log("Different list size, dirList:"+dirList.length+", rootDirList:"+rootDirList.size());
            return;
        }
        SharedPreferences preferences = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        // The server id comes from the stored preference, not from the caller.
        String uniqueID = preferences.getString("folder_sync_server_uniqueid", "");

        // When the server is being deleted, running jobs for these dirs are interrupted before the
        // rescan jobs are queued.
        if(isDeleteServer && mFolderSyncThreadPool != null) {
            for (int j = 0; j < dirList.length; j++) {
                String dir = dirList[j];
                boolean isThreadInterd = mFolderSyncThreadPool.shutdownNowByName(dir);
                DebugLog.log("shutdownNowByName, remoteDir:" + dir + ", result:" + isThreadInterd);
            }
        }

        if(mFolderSyncThreadPool == null || mFolderSyncThreadPool.isShutdown())
            mFolderSyncThreadPool = new QCL_ThreadPool("FolderSyncThreadPool", true);

        for(int i = 0; i < dirList.length; i++)
        {
            String remoteDir = dirList[i];
            if(!mFolderSyncThreadPool.hasThreadByName(remoteDir))
            {
                FolderSyncTask task = new FolderSyncTask();
                String rootDir = rootDirList.get(i);

                List<Long> rootTfIdItem = null;
                if(rootTfIdList != null)
                    rootTfIdItem = Arrays.asList(rootTfIdList.get(i));

                task.setParam(FolderSyncTask.FOLDER_SYNC_AGAIN, uniqueID, i == dirList.length - 1, listener,
                        isFirst, rootTfIdItem, Arrays.asList(rootDir), remoteDir);
                mFolderSyncThreadPool.SubmitJob(remoteDir, 3, task);

                DebugLog.log("[SYNC] - ReScanFolderSync, remoteDir:"+remoteDir);
            }
            else
                DebugLog.log("[SYNC] - ReScanFolderSync, thread pool has in queue, remoteDir:"+remoteDir);
        }
    }

    public final void PauseFolderSync(OnSetFolderSync listener, List<String> dirList)
    {
        if(dirList == null)
            return;

        PauseFolderSync(listener, dirList.toArray(new String[]{}));
    }

    public final void PauseFolderSync(OnSetFolderSync listener, String... dirs)
    {
        SharedPreferences preferences = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        String uniqueID = preferences.getString("folder_sync_server_uniqueid", "");

        try {
            if(mFolderSyncThreadPool == null || mFolderSyncThreadPool.isShutdown())
                mFolderSyncThreadPool = new QCL_ThreadPool("FolderSyncThreadPool", true);

            ArrayList<String> folderPairList = new ArrayList<>();
            for(String dir : dirs) {
                mFolderSyncThreadPool.shutdownNowByName(dir);

                folderPairList.add(dir);
                DebugLog.log("180801 - PauseFolderSync, folder:"+dir);
            }

            // Both download and upload transfers of the listed pairs are paused after their sync
            // jobs are interrupted.
            TransferManager.getInstance().pauseTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, FileListDefineValue.DONE_PAIR_FOLDER_PAUSE, folderPairList);
            TransferManager.getInstance().pauseTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, FileListDefineValue.DONE_PAIR_FOLDER_PAUSE, folderPairList);

        }catch (Exception e) {
            DebugLog.log(e);
        }finally {

            // The listener is called in finally, so it runs even when pausing throws, including
            // for a null dirs array. isUpgrade and isRebuild are always false here.
            if(listener != null)
                listener.onStopFinish(uniqueID, false, false);
        }
    }

    public final void MigrateFolderSync(QCL_Session sess, QCL_Server srcServer, QCL_Server destServer, OnSetFolderSync listener, @Nullable ArrayList<Long> rootTfIdList)
    {
        ArrayList<String> rootDirList = new ArrayList<>();
        ArrayList<String> dirList = new ArrayList<>();

        // Pair info and the blacklist are migrated before the dir list is read from the source
        // server.
        String srcServerId = srcServer.getUniqueID();
        String destServerId = destServer.getUniqueID();

        //migrate pair folder info
        FolderSyncPairManager.getInstance(mContext).MigratePairFolderInfo(sess, srcServerId,
                destServerId, destServer
        );

        //migrate filtering
        BlackListDatabaseManager.getInstance().migrateBlackList(srcServerId, destServerId);

        //get dir list
        for(PairFolderInfo info : FolderSyncPairManager.getInstance(mContext).getPairFolderInfoList(srcServerId)) {
            // Team folder pairs are left out of the migrate list. Every other pair adds its root
            // dir and remote path at the same index.
            if(info.isTeamFolder)
                continue;
            String rootDir = SyncUtils.getRootFolder(info.remotePath);
            rootDirList.add(rootDir);
            dirList.add(info.remotePath);
        }

        MigrateFolderSync(destServer, listener, rootTfIdList, rootDirList, dirList.toArray(new String[]{}));
    }

    private final void MigrateFolderSync(QCL_Server destServer, OnSetFolderSync listener, @Nullable ArrayList<Long> rootTfIdList, ArrayList<String> rootDirList, String... dirList)
    {
        if(dirList == null || rootDirList == null) {
            DebugLog.log("Null list, dirList:"+dirList+", rootDirList:"+rootDirList);
            return;
        }
        if(dirList.length != rootDirList.size()) {
            DebugLog.log("Different list size, dirList:"+dirList.length+", rootDirList:"+rootDirList.size());
            return;
        }
        String uniqueID = destServer.getUniqueID();
        setMigrateDestServer(uniqueID);

        if(mFolderSyncThreadPool == null || mFolderSyncThreadPool.isShutdown())
            mFolderSyncThreadPool = new QCL_ThreadPool("FolderSyncThreadPool", true);

        for(int i = 0; i < dirList.length; i++)
        {
            String remoteDir = dirList[i];
            if(!mFolderSyncThreadPool.hasThreadByName(remoteDir))
            {
                FolderSyncTask task = new FolderSyncTask();
                String rootDir = rootDirList.get(i);

                List<Long> rootTfIdItem = null;
                if(rootTfIdList != null)
                    rootTfIdItem = Arrays.asList(rootTfIdList.get(i));

                // Migrate jobs always run with isFirst false and the destination server's id.
                task.setParam(FolderSyncTask.FOLDER_SYNC_MIGRATE, uniqueID, i == dirList.length - 1, listener,
                        false, rootTfIdItem, Arrays.asList(rootDir), remoteDir);
                mFolderSyncThreadPool.SubmitJob(remoteDir, 4, task);

                DebugLog.log("[SYNC] - MigrateFolderSync, remoteDir:"+remoteDir);
            }
            else
                DebugLog.log("[SYNC] - MigrateFolderSync, thread pool has in queue, remoteDir:"+remoteDir);
        }
    }

    /**
     * Walks a NAS folder depth first, 500 items per request, collecting subfolder paths into
     * listFolder. Returns the summed item totals, or -1 on failure.
     */
    public long getNASFolderItemRecursive(ArrayList<String> listFolder, QCL_Session sess, String uniqueID, String dirPath){

        long dirSizeAcc = 0;
        long[] totalCount = {0};
        int listLimit = 500;

        if (listFolder == null) {
            DebugLog.log("ItemList does not new, please new a instance first");
            return 0;
        }

        // -1 marks a failure and is kept apart from an empty folder, which returns 0. A null
        // listFolder also returns 0.
        if (sess == null || sess.getSid().isEmpty()) {
            return -1;
        }

        long countRet = 0;
        // Paging: each request lists up to 500 items starting at countRet, and the parser sets
        // totalCount[0] to this folder's item total. For 1200 items the offsets are 0, 500 and
        // 1000, so three requests are made.
        do {

            QBW_CommandResultController verController = new QBW_CommandResultController();
            ArrayList<String> folderList = ListController.JSONParser.parseFileListToFile(
                    ListController.getFileList(mContext, sess, dirPath, countRet, listLimit, null, true, 0, 0, true, null, null),
                    listFolder, totalCount, 1, "/.tmp", uniqueID, dirPath, false, verController);

            if(folderList == null) { // listing failed
                return -1;
            } else {
                if (folderList.size() > 0) {
                    for (String folder : folderList) {
                        long dirSizeRecursive = getNASFolderItemRecursive(listFolder, sess, uniqueID, dirPath+"/"+folder);
                        // A subfolder whose listing fails (-1) is neither counted nor added to
                        // listFolder, and the walk goes on with its siblings.
                        if (dirSizeRecursive == -1)
                            continue;

                        String toRecord = SyncUtils.formatPath(dirPath, folder);
                        toRecord = SyncUtils.formatDir(toRecord);
                        dirSizeAcc += dirSizeRecursive;
                        // A subfolder path is appended only after its subtree has been walked, so
                        // deeper folders land in listFolder before their parent.
                        listFolder.add(toRecord);
                    }
                }
                countRet += listLimit;
            }
        } while (countRet < totalCount[0]);
        // The result adds this folder's own item total to the totals returned by its subfolders. A
        // folder with 3 items, one of them a subfolder holding 2, returns 3 + 2 = 5.
        dirSizeAcc += totalCount[0];

        return dirSizeAcc;
    }

    public static void getLocalFolderItemRecursive(Collection<String> srcPathList, File localRootPath){

        File[] list = localRootPath.listFiles();

        // listFiles returns null for a path that is not a readable folder, and then nothing is
        // added. Folders are added, formatted as dirs, before their contents; files keep their
        // plain path.
        if(list != null) {
            for (File f : list) {
                if (f.isDirectory()) {
                    srcPathList.add( SyncUtils.formatDir(f.getPath()) );
                    getLocalFolderItemRecursive(srcPathList, f);
                } else {
                    srcPathList.add(f.getPath());
                }
            }
        }
    }

    public void setFolderObserverThread(File srcRootPath, File destRootPath, String serverUniqueID, String parentPath, String remotePath)
    {
        new FolderObserverThread(srcRootPath, destRootPath, serverUniqueID, parentPath, remotePath).start();
    }

    private boolean StartMonitorDirectory(String dirPath, boolean isRecursive)
    {
        QCL_File dir = new QCL_File(mContext, dirPath);
        if(!dir.exists())
            return false;

        try {
            File[] subDirs = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            // Returns false when the folder is missing, cannot be listed or has observing
            // disabled. Otherwise it returns true, even if some subfolders failed or an exception
            // was caught. Only subfolders are watched here, not dirPath itself.
            if(subDirs == null)
                return false;

            if(isDisableFileObserverByFolder(dirPath))
                return false;

            for(File subDir : subDirs) {
                FileItem item = FileItem.valueOf(subDir);
                if(item == null) {
                    // the folder can't be monitored, record it in the event log
                    String remoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, subDir.getPath());
                    qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(subDir.isDirectory(), FolderSyncManager.EVENT_ACTION_UPLOAD, "",
                            remoteDir, subDir.getPath(), TransferTaskParam.SyncType.FOLDER_SYNC);
                    FolderSyncManager.getInstance(mContext).insertEventLogToDb("StartMonitorDirectory", data, mFolderSyncServer);
                } else {
                    item.setServerUniqueId(mFolderSyncServer);
                    if(subDir.isDirectory()) {
                        // The trailing "/" matters because the media callback compares this path
                        // with FilenameUtils.getFullPath, which keeps the trailing separator.
                        item.setDownloadDestPath(subDir.getPath() + "/");
                        item.setType(CommonResource.FOLDER_TYPE);
                        item.setName("");
                        StartMonitorFile(item, true);
                        if(isRecursive)
                            StartMonitorDirectory(subDir.getPath(), isRecursive);
                        DebugLog.log("SyncFileManager, start monitor directory: " + subDir.getPath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean StopMonitorDirectory(String dirPath, boolean isFolderSync)
    {
        QCL_File dir = new QCL_File(mContext, dirPath);
        if(!dir.exists())
            return false;

        try {
            File[] files = dir.listFiles();
            if(files == null)
                return false;

            for(File file : files) {
                FileItem item = FileItem.valueOf(file);
                if(item == null)
                    continue;

                item.setServerUniqueId(mFolderSyncServer);
                if(file.isDirectory()) {
                    item.setDownloadDestPath(file.getPath() + "/");
                    item.setType(CommonResource.FOLDER_TYPE);
                    item.setName("");
                    StopMonitorFile(item, isFolderSync);
                    // Stopping always walks the whole tree, whatever isFolderSync is. Each file is
                    // passed with its parent folder, size and modify time.
                    StopMonitorDirectory(file.getPath(), isFolderSync);
                } else {
                    item.setDownloadDestPath(file.getParent() + "/");
                    item.setSize(String.valueOf(file.length()));
                    item.setLocalLastModifyTime(String.valueOf(file.lastModified()));
                    StopMonitorFile(item, isFolderSync);
                    DebugLog.log("Stop Monitor, file:" + file.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void StartMediaContentObserver(String uniqueID)
    {
        // Media content is observed only on Android 6.0 and later, and only while folder sync is
        // enabled.
        if(!AndroidUtil.isMarshMallowOrLater)
            return;

        if(!isEnableFolderSync())
            return;

        QCL_StorageHelper.determineStorageOptions(mContext);

        // only observe media content when a camera or pictures folder is a folder sync local folder
        boolean hasMediaFolder = false;
        for(int i = 0; i < QCL_StorageHelper.getPaths().length; i++) {
            String dcimPath = QCL_StorageHelper.getPaths()[i] + "/DCIM/";
            String picturesPath = QCL_StorageHelper.getPaths()[i] + "/Pictures/";
            if(FolderSyncPairManager.getInstance(mContext).isFolderSyncLocalFolder(uniqueID, dcimPath, true)
                    || FolderSyncPairManager.getInstance(mContext).isFolderSyncLocalFolder(uniqueID, picturesPath, true)) {
                hasMediaFolder = true;
                break;
            }
        }

        if(hasMediaFolder) {
            // The observer is built once and then reused. It runs on the handler of
            // mEasyHandlerThread, which must be set by then.
            if(mMediaContentObserver == null) {
                mMediaContentObserver = new MediaContentObserver(mEasyHandlerThread.useHandler(), mContext,
                        new MediaContentObserver.ObserverCallback() {
                    @Override
                    public void onReceive(String filePath) {
                        DebugLog.log("MediaContentObserver, filePath:" + filePath);
                        try {
                            if(!SyncUtils.isStringNotEmpty(filePath))
                                return;

                            // For "/storage/emulated/0/DCIM/a.jpg", fullPath is
                            // "/storage/emulated/0/DCIM/" and name is "a.jpg". A folder matches
                            // either exactly or ignoring case.
                            String fullPath = FilenameUtils.getFullPath(filePath);
                            String name = FilenameUtils.getName(filePath);

                            // find the observer watching the file's folder and pass it a close-write event
                            FileObserverItem observerItem = null;
                            for(FileObserverItem item : mObserverSet.values()) {
                                String downloadDestPath = item.mFileItem.getDownloadDestPath();
                                if(fullPath.equals(downloadDestPath)
                                        || fullPath.toLowerCase().equals(downloadDestPath.toLowerCase())) {
                                    observerItem = item;
                                    break;
                                }
                            }
                            if(observerItem != null)
                                observerItem.mSingleFileObserver.onEvent(256, name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if(mMediaContentObserver != null)
                    mMediaContentObserver.registerObserver();
            }
        } else {
            mMediaContentObserver = null;
        }
    }

    public boolean doOfflineBrowsingAddCondition(String flagAt, @NonNull QCL_Server server, @NonNull FileItem fileItem, IThreadComplete iThreadComplete) {
        boolean result = false;

        if (server == null || fileItem == null) {
            return false;
        }

        Object findFolderPairInfoItem;
        String serverUniqueId = server.getUniqueID();
        String targetPath = fileItem.getTargetPath();


        if (targetPath.startsWith("qtf")) {
            findFolderPairInfoItem = FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(serverUniqueId, "/home/.Qsync/");
        } else {
            findFolderPairInfoItem = FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(serverUniqueId, targetPath);
        }
        if (findFolderPairInfoItem != null) {
            if (iThreadComplete != null) {
                iThreadComplete.onCompleted(R.string.can_not_set_to_offline_browsing_file);
            }

        } else {
            result = true;
        }
        DebugLog.log("doOfflineBrowsingAddCondition, flagAt:" + flagAt + ", result:" + result);
        return result;
    }

    @QsyncAnnotation.non_UiThread
    public void doOfflineBrowsing(boolean flag, String flagAt, @Nullable QCL_Server server, String nasFilePathAndFileName, @NonNull FileItem fileItem, boolean isWithSubFolder) {
        if (fileItem == null)
            return;

        QCL_Server workingServer = null;
        if (server == null) {
            QBW_ServerController serverController = new QBW_ServerController(mContext);
            workingServer = serverController.getServer(fileItem.getServerUniqueId());
        } else if (fileItem.getServerUniqueId().equals(server.getUniqueID())) {
            workingServer = server;
        }

        String TargetFolderName = nasFilePathAndFileName;
        if (nasFilePathAndFileName == null || nasFilePathAndFileName.equals("")) {
            TargetFolderName = new String(CommonResource.getCurrentFolderPath());
            if (fileItem.getSearchPath() != null && fileItem.getSearchPath().length() > 0) {
                TargetFolderName = fileItem.getSearchPath();
            }
        }
        String targetDisplayPath = fileItem.getDisplayPath();

        String downloadDestPath = CommonResource.getDownloadDestFolderPath(mContext, TargetFolderName, workingServer.getUniqueID(), true);

        fileItem.setTargetPathAndDisplayPath(TargetFolderName, targetDisplayPath);
        fileItem.setDownloadDestPath(downloadDestPath);

        TransferManager ftManager = TransferManager.initialize(mContext, server);

        if (ftManager != null) {
            Runnable runner = new DoOfflineBrowsingRunnable(flag, workingServer, server, fileItem, downloadDestPath, TargetFolderName, isWithSubFolder, flagAt, ftManager);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Thread t = new Thread(runner);
                t.start();
            } else {
                runner.run();
            }
        }
    }

    public void doOfflineBrowsingMulti(boolean isSetOfflineMode, QCL_Server server, ArrayList<FileItem> fileList
            , IThreadComplete iThreadComplete) {
        if (mDoMultiOfflineThread != null) {
            if (mDoMultiOfflineThread.isOfflineFileExist() != isSetOfflineMode) {
                //if run thread is delete and new thread is add or,
                //if run thread is add and new thread is delete, just interrupt current thread.
                mDoMultiOfflineThread.interrupt();
                mDoMultiOfflineThread = null;
            }

        }
        if (mDoMultiOfflineThread == null || !mDoMultiOfflineThread.isAlive()) {
            mDoMultiOfflineThread = new DoMultiOfflineThread();
            mDoMultiOfflineThread.setName("DoMultiOfflineThread");
        }

        mDoMultiOfflineThread.setParam(isSetOfflineMode, server, fileList, iThreadComplete);
        if (mDoMultiOfflineThread.getState() == Thread.State.NEW ||
                mDoMultiOfflineThread.getState() == Thread.State.TERMINATED) {
            mDoMultiOfflineThread.start();
        }
    }

    public void doOfflineBrowsingByFolder(String targetPath, boolean isSetOfflineMode, QCL_Server server
            , IThreadComplete iThreadComplete) {
        if (mDoMultiOfflineThread != null) {
            if (mDoMultiOfflineThread.isOfflineFileExist() != isSetOfflineMode) {
                //if run thread is delete and new thread is add or,
                //if run thread is add and new thread is delete, just interrupt current thread.
                mDoMultiOfflineThread.interrupt();
                mDoMultiOfflineThread = null;
            }
        }
        if (mDoMultiOfflineThread == null || !mDoMultiOfflineThread.isAlive()) {
            mDoMultiOfflineThread = new DoMultiOfflineThread();
            mDoMultiOfflineThread.setName("DoMultiOfflineThread_Folder");
        }
        ArrayList<String> folderList = new ArrayList<>();
        folderList.add(targetPath);
        mDoMultiOfflineThread.setParamForFolder(isSetOfflineMode, folderList, server, iThreadComplete);
        if (mDoMultiOfflineThread.getState() == Thread.State.NEW ||
                mDoMultiOfflineThread.getState() == Thread.State.TERMINATED) {
            mDoMultiOfflineThread.start();
        }

    }

    public void doOfflineBrowsingByFolderFileMix(ArrayList<String> targetPath, boolean isSetOfflineMode, QCL_Server server
            , IThreadComplete iThreadComplete) {
        if (mDoMultiOfflineThread != null) {
            if (mDoMultiOfflineThread.isOfflineFileExist() != isSetOfflineMode) {
                //if run thread is delete and new thread is add or,
                //if run thread is add and new thread is delete, just interrupt current thread.
                mDoMultiOfflineThread.interrupt();
                mDoMultiOfflineThread = null;
            }
        }
        if (mDoMultiOfflineThread == null || !mDoMultiOfflineThread.isAlive()) {
            mDoMultiOfflineThread = new DoMultiOfflineThread();
            mDoMultiOfflineThread.setName("DoMultiOfflineThread_FF_Mix");
        }
        mDoMultiOfflineThread.setParamForFolder(isSetOfflineMode, targetPath, server, iThreadComplete);
        if (mDoMultiOfflineThread.getState() == Thread.State.NEW ||
                mDoMultiOfflineThread.getState() == Thread.State.TERMINATED) {
            mDoMultiOfflineThread.start();
        }

    }

    public void doCancelMultipleOffline(ArrayList<String> targetPath, ArrayList<String> srcName
            , ArrayList<String> fileType, QCL_Server server, int checkedCount) {
        boolean isCotainFolder = fileType.contains(CommonResource.FOLDER_TYPE);
        if (isCotainFolder) {
            ArrayList<String> folderArrayList = new ArrayList<String>();
            for (int i = 0; i < checkedCount; i++) {
                String contentPath = "";
                if (CommonResource.isFolderType(fileType.get(i))) {
                    contentPath = SyncUtils.formatDir(targetPath.get(i) + srcName.get(i));
                } else {
                    contentPath = targetPath.get(i) + srcName.get(i);
                }
                FileItem item = FileItem.newFileItem(CommonResource.isFolderType(fileType.get(i)), "", contentPath);
                boolean isOffLineBrowsing = FileDetailsController.isOfflineBrowsingFile(mContext, item, server);
                if (isOffLineBrowsing) folderArrayList.add(contentPath);
            }
            if (folderArrayList.size() > 0) {
                doOfflineBrowsingByFolderFileMix(folderArrayList, true, server, new IThreadComplete() {
                    @Override
                    public void onCompleted(Object obj) {
                        mIOnListItemListener.onListRefresh(true);
                    }
                });
            }
        } else {
            ArrayList<FileItem> itemArrayList = new ArrayList<FileItem>();
            for (int i = 0; i < checkedCount; i++) {
                boolean isFolderType = CommonResource.isFolderType(fileType.get(i));
                String contentPath = "";
                if (isFolderType) {
                    contentPath = SyncUtils.formatDir(targetPath.get(i) + srcName.get(i));
                } else {
                    contentPath = targetPath.get(i) + srcName.get(i);
                }
                FileItem item = FileItem.newFileItem(isFolderType, "", contentPath);
                item.setServerUniqueId(server.getUniqueID());
                boolean isOffLineBrowsing = FileDetailsController.isOfflineBrowsingFile(mContext, item, server);
                if (isOffLineBrowsing) itemArrayList.add(item);
            }
            if (itemArrayList.size() > 0) {
                doOfflineBrowsingMulti(true, server, itemArrayList, new IThreadComplete() {
                    @Override
                    public void onCompleted(Object obj) {
                        mIOnListItemListener.onListRefresh(true);
                    }
                });
            }
        }

    }

    public void setParentFolderDisableOffline(@NonNull FileItem fileItem,QCL_Server server){
        FileItem itemCopy = new FileItem(fileItem);
        String content;
        do{
            QCL_File qclFile;
            if (CommonResource.isFolderType(itemCopy.getType())) {
                itemCopy.setDownloadDestPath(SyncUtils.getParentFolderDir(itemCopy.getDownloadDestPath()));
                itemCopy.setTargetPath(SyncUtils.getParentFolderDir(itemCopy.getTargetPath()));
                qclFile = new QCL_File(mContext, itemCopy.getDownloadDestPath());
            } else {
                qclFile = new QCL_File(mContext, itemCopy.getDownloadDestPath());
            }
            content = itemCopy.getTargetPath();
            if (!qclFile.exists())
                break;
            String[] files = qclFile.list();
            if (files == null || files.length == 0) {

                boolean isDeleted = true;
                itemCopy.setName("");
                itemCopy.setType("Folder");
                SyncProcessHelper.getInstance(mContext).deleteOfflineFileItemFromDB(server,itemCopy);
                try {
                    FileUtils.forceDelete(qclFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    isDeleted = false;
                }
                if (isDeleted) {
                    FileUpdateCenterFragment.LogDisplayAction logDisplayAction = itemCopy.isFolderType() ?
                            FileUpdateCenterFragment.LogDisplayAction.FOLDER_DELETED : FileUpdateCenterFragment.LogDisplayAction.FILE_DELETED;
                    int _logDisplayAction = logDisplayAction.ordinal();
                    int logDisplayPage = isLoginServer() ? 2 : 1;
                    TransferExTask.insertLogToFileUpdateCenter(mContext, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD,
                            itemCopy, server,
                            logDisplayPage, TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL, _logDisplayAction, TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal(), null);
                }
                if (!CommonResource.isFolderType(itemCopy.getType())) {
                    itemCopy.setDownloadDestPath(SyncUtils.getParentFolderDir(itemCopy.getDownloadDestPath()));
                    itemCopy.setTargetPath(SyncUtils.getParentFolderDir(itemCopy.getTargetPath()));
                }
            } else {
                break;
            }
            if (SyncUtils.isAtRootFolder(itemCopy.getTargetPath()))
                break;
        } while (content != null && content.length() > 0);
    }

    public void setParentFolderEnableOffline(@NonNull FileItem fileItem, QCL_Server server){
        FileItem itemCopy = new FileItem(fileItem);
        boolean enableAutoSet = true;
        String content;
        do {
            QCL_File qclFile;
            if (CommonResource.isFolderType(itemCopy.getType())) {
                itemCopy.setDownloadDestPath(SyncUtils.getParentFolderDir(itemCopy.getDownloadDestPath()));
                itemCopy.setTargetPath(SyncUtils.getParentFolderDir(itemCopy.getTargetPath()));
                qclFile = new QCL_File(mContext, itemCopy.getDownloadDestPath());
            } else {
                qclFile = new QCL_File(mContext, itemCopy.getDownloadDestPath());
            }
            content = itemCopy.getTargetPath();
            if (SyncUtils.isAtRootFolder(itemCopy.getTargetPath()))
                break;

            if (!qclFile.exists()) {
                break;
            }

            String[] files = qclFile.list();
            if (files == null || files.length == 0) {
                break;
            }

            // only the first parent folder is required to hold exactly one entry
            if (enableAutoSet && files.length != 1) {
                break;
            }
            itemCopy.setName("");
            itemCopy.setExtension("");
            itemCopy.setSize("0");
            itemCopy.setType("Folder");
            itemCopy.setTransferStatus(0);

            SyncProcessHelper.getInstance(mContext).insertFileItemIntoDb(mContext, server, itemCopy, TransferTaskParam.SyncType.OFFLINE_BROWSE, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, 2);
            SyncProcessHelper.getInstance(mContext).insertFileItemToSyncedView(mContext, server, itemCopy, TransferTaskParam.SyncType.OFFLINE_BROWSE);
            if (!CommonResource.isFolderType(itemCopy.getType())) {
                itemCopy.setDownloadDestPath(SyncUtils.getParentFolderDir(itemCopy.getDownloadDestPath()));
                itemCopy.setTargetPath(SyncUtils.getParentFolderDir(itemCopy.getTargetPath()));
            }
            enableAutoSet = false;
        } while (content != null && content.length() > 0);

    }

    public void doQuickSync(@Nullable Class<?> fromFrag, @Nullable String serverUniqueId, FolderSyncManager.IFolderSyncListener folderSyncListener) {
        String threadName = serverUniqueId == null ? "null" : serverUniqueId;
        if (mRefreshQsyncLogThreadPool == null || mRefreshQsyncLogThreadPool.isShutdown()) {
            mRefreshQsyncLogThreadPool = new QCL_ThreadPool("doQuickSync", true);
        }

        if (!mRefreshQsyncLogThreadPool.hasThreadByName(threadName)) {
            mRefreshQsyncLogThreadPool.SubmitJob(threadName, 0, new JobTask(fromFrag, serverUniqueId, folderSyncListener));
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

    private void AutoUpdateOfflineFileFromNasFile() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    _AutoUpdateOfflineFileFromNasFile();
                }
            });
            t.start();
        } else {
            _AutoUpdateOfflineFileFromNasFile();
        }
    }

    private void _AutoUpdateOfflineFileFromNasFile() {
        getInstance(mContext).checkFileChangeByManual();
        FolderSyncPairManager.getInstance(mContext).startFolderSync(null);
        updateOfflineFileFromNasFile(null, null, null);
    }

    public void updateAllOfflineFileByServerUniqueId(@Nullable Class<?> fromFrag, @Nullable String serverUniqueId, @Nullable FolderSyncManager.IFolderSyncListener folderSyncListener) {
        updateOfflineFileFromNasFile(fromFrag, serverUniqueId, folderSyncListener);
    }

    private void updateOfflineFileFromNasFile(@Nullable Class<?> fromFrag, @Nullable String serverUniqueId, @Nullable FolderSyncManager.IFolderSyncListener folderSyncListener) {
        QCL_Server server = null;
        if (SyncUtils.isStringNotEmpty(serverUniqueId)) {
            QBW_ServerController qbwServerController = new QBW_ServerController(mContext);
            server = qbwServerController.getServer(serverUniqueId);
        }

        String mOfflineFolderPath = CommonResource.getOfflineFileDestFolder(mContext, mCurrentLoggedInServer);
        if (mOfflineRefreshManager != null) {
            mOfflineRefreshManager.interrupt();
            mOfflineRefreshManager = null;
        }
        mOfflineRefreshManager = new OfflineRefreshManager(fromFrag, mContext, false, false, mOfflineFolderPath, null, false, server, true,true,true, mIOnListItemListener, null, null, folderSyncListener);
        mOfflineRefreshManager.setName("OfflineRefreshManager@Auto");
        mOfflineRefreshManager.start();
    }

    public boolean doAutoUpdateOnCharging(boolean bIsCharging, long updateTimerInterval) {
        if (bIsCharging) {
            if(updateTimerInterval == 65244L){
                AutoUpdateOfflineFileFromNasFile();
                Toast.makeText(mContext, "AutoUpdateOfflineFile", Toast.LENGTH_LONG).show();
                return false;
            }

            mAutoSyncUpdateInterval = updateTimerInterval < 1L ? -1L : updateTimerInterval;
            {
                AutoUpdateOfflineFileFromNasFile();
            }
            DebugLog.log("[SYNC] - Auto offline sync after " + mAutoSyncUpdateInterval + "(ms), isEnableAutoSync:" + true + ", IsCharging:" + mIsCharging);

        } else {
            if (mOfflineRefreshManager != null) {
                mOfflineRefreshManager.interrupt();
            }
        }
        return false;
    }

    public void setRemoteFolderSyncFolderMiss(boolean setRemoteFolderSyncFolderMiss) {
        mIsRemoteFolderSyncFolderMiss = setRemoteFolderSyncFolderMiss;
    }

    public void trashRecovery(Context mContext, QCL_Server server, boolean isMultiDeleteMode, String dstPath, String srcPath, IThreadComplete iThreadComplete) {
        mRecycleRecoveryThread.useHandler().post(new TrashRecoveryRunnable(mContext, server, isMultiDeleteMode, dstPath, srcPath, iThreadComplete));
    }

    public void setTUTKConnectionCheckThread(boolean isEnableDialog) {
        if (isEnableDialog) {
            if (mTutkHandlerThread == null) {
                mTutkHandlerThread = new QCL_EasyHandlerThread("Tutk.HandlerThread", 5, Integer.MAX_VALUE, mTutkHandlerCallback);
            }
            Handler tutkHandler = mTutkHandlerThread.useHandler();
            tutkHandler.removeMessages(0);
            tutkHandler.sendEmptyMessageDelayed(0, 300 * 1000);
            DebugLog.log("191227 - start disconnect handler after:" + 300 * 1000);
        } else if (mTutkHandlerThread != null) {
            mTutkHandlerThread.quit();
            mTutkHandlerThread = null;
        }
    }

    public boolean isCharging() {
        return mIsCharging;
    }


    private void replaceObserverFileItem(String fileItemHashCode, FileItem newFileItem) {
        FileObserverItem observedOne = mObserverSet.get(fileItemHashCode);
        if (observedOne != null) {
            observedOne.mFileItem = newFileItem;
        }
    }

    /**
     * @return Continue or not
     */
    @Deprecated
    public boolean notTriggerEventMoveFile(String oldP, String newP) {
        DebugLog.log("notTriggerEventMove, path:" + newP);
        QCL_File oldPathItem = new QCL_File(mContext, oldP);
        QCL_File newPathItem = new QCL_File(mContext, newP);
        try {
            QCL_FileUtils.moveFile(oldPathItem, newPathItem);
        } catch (FileNotFoundException e) {
            removeFormattedPathToSyncActionByNasSide(false, oldP);
            removeFormattedPathToSyncActionByNasSide(false, newP);
            return false;
        } catch (FileExistsException e) {
            DebugLog.log(e);
            if (oldPathItem.length() == newPathItem.length() && oldPathItem.lastModified() == newPathItem.lastModified()) {
                notTriggerEventDelete(oldP, false);
            } else if (notTriggerEventDelete(newP, false)) {
                notTriggerEventMoveFile(oldP, newP);
            }
        } catch (IOException e) {
            DebugLog.log(e);
            removeFormattedPathToSyncActionByNasSide(false, oldP);
            removeFormattedPathToSyncActionByNasSide(false, newP);
            return false;
        }
        return true;
    }

    //暫時用來防止觸發FileObserver
    public boolean notTriggerEventMove(String beforePath, String afterPath, boolean isDir) {
        String beforePar = beforePath;
        String afterPar = afterPath;
        if (isDir) {
            beforePar = SyncUtils.formatDir(beforePath);
            afterPar = SyncUtils.formatDir(afterPath);
        }

        // Files compare the full path prefix and directories compare getParentFolderDir. Each
        // branch below reads only its own flag.
        boolean isSameParFolder = org.apache.commons.io.FilenameUtils.getFullPath(afterPar).equals(org.apache.commons.io.FilenameUtils.getFullPath(beforePar));
        boolean isSameChildFolder = SyncUtils.getParentFolderDir(afterPar).equals(SyncUtils.getParentFolderDir(beforePar));

        DebugLog.log("notTriggerEventMove, path:" + afterPar);
        QCL_File beforePathF = new QCL_File(mContext, beforePar);
        QCL_File afterPathF = new QCL_File(mContext, afterPar);

        FileItem afterItem = FileItem.newFileItem(isDir, afterPar, "");
        FileItem beforeItem = FileItem.newFileItem(isDir, beforePar, "");
        FileItem afterParentItem = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(afterPar), "");
        FileItem beforeParentItem = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(beforePar), "");
        FileItem afterChildItem = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(afterPar), "");
        FileItem beforeChildItem = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(beforePar), "");

        try {

            //暫停觸發
            StopMonitorCurrentPath(afterItem);
            StopMonitorCurrentPath(beforeItem);
            if (isDir) {
                // When both paths share one parent, suppressing it once is enough. Otherwise both
                // parents are suppressed, since the move touches each.
                if (isSameChildFolder) {
                    disableFileObserverByFolder(afterChildItem.getDownloadDestPath());
                    StopMonitorCurrentPath(afterChildItem);
                } else {
                    disableFileObserverByFolder(afterChildItem.getDownloadDestPath());
                    disableFileObserverByFolder(beforeChildItem.getDownloadDestPath());
                    StopMonitorCurrentPath(afterChildItem);
                    StopMonitorCurrentPath(beforeChildItem);
                }
                StopMonitorDirectory(beforePar, false);
                StopMonitorDirectory(afterPar, false);

                DebugLog.log("SyncFileManager, notTriggerEventMove folder, oldP:" + beforePar + ", newP:" + afterPar);
                QCL_FileUtils.moveDirectory(beforePathF, afterPathF);
            } else {
                if (isSameParFolder) {
                    disableFileObserverByFolder(afterParentItem.getDownloadDestPath());
                    StopMonitorCurrentPath(afterParentItem);
                } else {
                    disableFileObserverByFolder(afterParentItem.getDownloadDestPath());
                    disableFileObserverByFolder(beforeParentItem.getDownloadDestPath());
                    StopMonitorCurrentPath(afterParentItem);
                    StopMonitorCurrentPath(beforeParentItem);
                }

                DebugLog.log("SyncFileManager, notTriggerEventMove file, oldP:" + beforePar + ", newP:" + afterPar);
                QCL_FileUtils.moveFile(beforePathF, afterPathF);
            }

        } catch (FileNotFoundException e) {
            // A missing source is reported as failure without any cleanup.
            return false;
        } catch (FileExistsException fileExistsException) {
            // The file-exists case is caught before IOException because FileExistsException is a
            // subclass of it. Equal length and modify time are taken to mean the destination
            // already holds this content, so only the source is deleted.
            DebugLog.log(fileExistsException);

            //1. 兩個 file 的 size 與 modify time 都一樣, 只刪除 before path
            if (beforePathF.length() == afterPathF.length() && beforePathF.lastModified() == afterPathF.lastModified()) {

                notTriggerEventDelete(beforePar, isDir);

            } else {
                //2. 否則刪除 after path 後再搬一次
                if (notTriggerEventDelete(afterPar, isDir)) {
                    // This nested move runs while this call's suppression is still active. Its own
                    // finally re-enables the same folders first. Whatever the retry returns, this
                    // call still returns true. If deleting the destination fails, no retry
                    // happens.
                    notTriggerEventMove(beforePar, afterPar, isDir);
                }
            }

        } catch (IOException e) {
            DebugLog.log(e);

            //搬移失敗時, 等待並嘗試刪除已清空的來源
            int count = 100;
            // Polls up to 100 times, 100 ms apart (about 10 s). The source is deleted only once it
            // is empty or can't be listed. If it is still there after the last round, the method
            // returns false. If it disappears sooner, the method returns true.
            while (beforePathF.exists()) {
                File[] files = beforePathF.listFiles();
                DebugLog.log("SyncFileManager, *** src path:" + beforePathF.getPath() + ", items:" + (files == null ? 0 : files.length) + ", count:" + count);
                if (files == null || beforePathF.listFiles().length == 0)
                    DebugLog.log("SyncFileManager, delete result: " + beforePathF.delete());
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                if (--count <= 0) {
                    return false;
                }
            }
        } finally {
            // The finally mirrors every stop above, so monitoring resumes even when the move
            // throws. For directories only the destination directory monitor is restarted.
            StartMonitorFile(afterItem, true);
            StartMonitorFile(beforeItem, true);
            if (isDir) {
                if (isSameChildFolder) {
                    enableFileObserverByFolder(afterChildItem.getDownloadDestPath());
                    StartMonitorFile(afterChildItem, true);
                } else {
                    enableFileObserverByFolder(afterChildItem.getDownloadDestPath());
                    enableFileObserverByFolder(beforeChildItem.getDownloadDestPath());
                    StartMonitorFile(afterChildItem, true);
                    StartMonitorFile(beforeChildItem, true);
                }
                StartMonitorDirectory(afterPar, true);
            } else {
                if (isSameParFolder) {
                    enableFileObserverByFolder(afterParentItem.getDownloadDestPath());
                    StartMonitorFile(afterParentItem, true);
                } else {
                    enableFileObserverByFolder(afterParentItem.getDownloadDestPath());
                    enableFileObserverByFolder(beforeParentItem.getDownloadDestPath());
                    StartMonitorFile(afterParentItem, true);
                    StartMonitorFile(beforeParentItem, true);
                }
            }
        }
        return true;
    }

    public boolean notTriggerEventCopy(String beforePath, String afterPath, boolean isDir) {
        String beforePar = beforePath;
        String afterPar = afterPath;
        if (isDir) {
            beforePar = SyncUtils.formatDir(beforePath);
            afterPar = SyncUtils.formatDir(afterPath);
        }

        QCL_File beforePathF = new QCL_File(mContext, beforePar);
        QCL_File afterPathF = new QCL_File(mContext, afterPar);

        FileItem afterItem = FileItem.newFileItem(isDir, afterPar, "");
        FileItem beforeItem = FileItem.newFileItem(isDir, beforePar, "");
        FileItem afterParentItem = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(afterPar), "");
        FileItem beforeParentItem = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(beforePar), "");
        FileItem afterChildItem = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(afterPar), "");
        FileItem beforeChildItem = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(beforePar), "");

        try {
            //暫停觸發
            StopMonitorCurrentPath(afterItem);
            StopMonitorCurrentPath(beforeItem);
            if (isDir) {
                StopMonitorCurrentPath(afterChildItem);
                StopMonitorCurrentPath(beforeChildItem);
                StopMonitorDirectory(beforePar, false);
                StopMonitorDirectory(afterPar, false);
                // Copy only stops monitoring; unlike move, it adds nothing to the suppression set.
                QCL_FileUtils.copyDirectory(beforePathF, afterPathF);

            } else {
                StopMonitorCurrentPath(afterParentItem);
                StopMonitorCurrentPath(beforeParentItem);
                QCL_FileUtils.copyFile(beforePathF, afterPathF);
            }
        } catch (IOException e) {
            e.printStackTrace();
            removeFormattedPathToSyncActionByNasSide(isDir, afterPar);
            return false;

        } finally {
            StartMonitorFile(afterItem, true);
            StartMonitorFile(beforeItem, true);
            if (isDir) {
                StartMonitorFile(afterChildItem, true);
                StartMonitorFile(beforeChildItem, true);
                // Both directory monitors are restarted here because copying leaves the source in
                // place.
                StartMonitorDirectory(beforePar, true);
                StartMonitorDirectory(afterPar, true);
            } else {
                StartMonitorFile(afterParentItem, true);
                StartMonitorFile(beforeParentItem, true);
            }
        }
        return true;
    }

    public boolean notTriggerEventCopyFromUri(Uri beforeUri, String afterPath) {
        FileItem afterItem = FileItem.newFileItem(false, afterPath, "");
        FileItem afterParentItem = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(afterPath), "");
        try {
            //暫停觸發
            StopMonitorCurrentPath(afterItem);
            StopMonitorCurrentPath(afterParentItem);
            OutputStream writeStream = null;
            try {
                QCL_File file = new QCL_File(mContext, afterPath);
                // A directory at the destination is refused; the outer finally still restarts
                // monitoring.
                if (file.isDirectory()) {
                    //folder
                    return false;
                } else {
                    //file
                    writeStream = file.getOutputStream(false);
                    InputStream readStream = mContext.getContentResolver().openInputStream(beforeUri);
                    byte[] data = new byte[8192];
                    int len;
                    // read returns -1 only at end of stream. A zero-length read just writes
                    // nothing and loops.
                    while ((len = readStream.read(data)) >= 0) {
                        writeStream.write(data, 0, len);
                    }
                    return true;
                }
            } catch(Exception e) {
                e.printStackTrace();
                return true;
            } finally {
                if(writeStream != null) {
                    try {
                        // Flushing before closing keeps whatever was written, even when the copy
                        // stopped partway.
                        writeStream.flush();
                        writeStream.close();
                    } catch(Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            // Only exceptions from stopping the monitors reach here; stream errors are handled by
            // the inner catch.
            e.printStackTrace();
            return false;
        } finally {
            StartMonitorFile(afterItem, true);
            StartMonitorFile(afterParentItem, true);
        }
    }

    public boolean notTriggerEventCreate(String path, boolean isDir) {
        QCL_File dst = new QCL_File(mContext, path);
        // An existing path is left untouched and still counts as success.
        if (!dst.exists()) {

            FileItem fileItem = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(path), "");
            try {
                //暫停觸發
                disableFileObserverByFolder(fileItem.getDownloadDestPath());
                StopMonitorCurrentPath(fileItem);

                QCL_FileUtils.forceMkdir(dst);
                DebugLog.log("200724 - not trigger mkdir:" + dst.getPath());
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            } finally {
                // Suppression is lifted on the parent before the new directory gets its own
                // monitor, whether or not creation succeeded.
                enableFileObserverByFolder(fileItem.getDownloadDestPath());
                StartMonitorFile(fileItem, true);
            }
            try {
                // The new directory is monitored only if it really exists. A failure here is just
                // printed and the call still returns true.
                if (dst.exists()) {
                    FileItem afterItem = FileItem.newFileItem(true, path, "");
                    StartMonitorFile(afterItem, true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public boolean notTriggerEventSetLastModifiedTime(String path, long fileTime) {
        QCL_File file = new QCL_File(mContext, path);
        // A missing path is skipped and still reported as success.
        if (file.exists()) {
            boolean isDir = file.isDirectory();

            FileItem changingItem = FileItem.newFileItem(isDir, path, "");
            FileItem itemParent = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(path), "");
            FileItem itemPathChild = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(path), "");
            try {
                //暫停觸發
                StopMonitorCurrentPath(changingItem);
                // A directory's change is suppressed through getParentFolderDir plus its own
                // directory monitor; a file's through its full path prefix.
                if (isDir) {
                    disableFileObserverByFolder(itemPathChild.getDownloadDestPath());
                    StopMonitorCurrentPath(itemPathChild);
                    StopMonitorDirectory(path, false);
                } else {
                    disableFileObserverByFolder(itemParent.getDownloadDestPath());
                    StopMonitorCurrentPath(itemParent);
                }

                file.setLastModified(fileTime);
                DebugLog.log("200724 - not trigger SetLastModifiedTime:" + path);

            } catch (Exception e) {
                DebugLog.log(e);
                return false;

            } finally {
                StartMonitorFile(changingItem, true);
                if (isDir) {
                    enableFileObserverByFolder(itemPathChild.getDownloadDestPath());
                    StartMonitorFile(itemPathChild, true);
                    StartMonitorDirectory(path, true);
                } else {
                    enableFileObserverByFolder(itemParent.getDownloadDestPath());
                    StartMonitorFile(itemParent, true);
                }
            }
        }
        return true;
    }

    public boolean notTriggerEventDelete(String path, boolean isDir) {
        QCL_File file = new QCL_File(mContext, path);
        // Deleting a path that is already gone counts as success; move relies on this when
        // clearing a source or destination.
        if (file.exists()) {
            FileItem fileItem = FileItem.newFileItem(isDir, path, "");
            FileItem filePathParent = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(path), "");
            FileItem filePathChild = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(path), "");
            // Monitors are stopped before deleting and restarted in the finally, so a failed
            // delete does not leave the folder unwatched.
            try {
                //暫停觸發
                StopMonitorCurrentPath(fileItem);
                if (isDir) {
                    disableFileObserverByFolder(filePathChild.getDownloadDestPath());
                    StopMonitorCurrentPath(filePathChild);
                    StopMonitorDirectory(path, false);
                } else {
                    disableFileObserverByFolder(filePathParent.getDownloadDestPath());
                    StopMonitorCurrentPath(filePathParent);
                }

                QCL_FileUtils.forceDelete(file);

            } catch (FileNotFoundException e) {
                DebugLog.log(e);
                return true;
            } catch (IOException e) {
                DebugLog.log(e);
                return false;

            } finally {
                StartMonitorFile(fileItem, true);
                if (isDir) {
                    enableFileObserverByFolder(filePathChild.getDownloadDestPath());
                    StartMonitorFile(filePathChild, true);
                    StartMonitorDirectory(path, true);
                } else {
                    enableFileObserverByFolder(filePathParent.getDownloadDestPath());
                    StartMonitorFile(filePathParent, true);
                }
            }

        }
        return true;
    }

    private void disableFileObserverByFolder(String folderPath) {
        // Paths are normalised the same way as in enable and lookup, so add, remove and prefix
        // matching all agree.
        String formatPath = SyncUtils.formatDir(folderPath);
        mDisableFileObserverSet.add(formatPath);
    }

    private void enableFileObserverByFolder(String folderPath) {
        String formatPath = SyncUtils.formatDir(folderPath);
        mDisableFileObserverSet.remove(formatPath);
    }

    private boolean isDisableFileObserverByFolder(String filePath) {
        String formatPath = SyncUtils.formatDir(filePath);

        for (String folderPath : mDisableFileObserverSet) {
            // Plain string prefix match, so a suppressed folder also covers everything beneath it.
            // Both sides go through formatDir so they compare in the same form.
            if (formatPath.startsWith(folderPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only records a pending NAS-side action for the path. Nothing on disk changes here, and the
     * result is always true.
     */
    public boolean notTriggerEventDownload(String destPath, boolean isDir, boolean isQsync) {
        if (isDir) {
            setFormattedPathToSyncActionByNasSide(isQsync, destPath, TransferStatusDefineValue.ActionTodo.MKDIR_AT_LOCAL);
        } else {
            setFormattedPathToSyncActionByNasSide(isQsync, destPath, TransferStatusDefineValue.ActionTodo.DOWNLOAD);
        }
        return true;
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
    public void setSetStartFolderSync(OnSetFolderSync setStartFolderSync) {
        mISetStartFolderSync = setStartFolderSync;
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
                    newData = new qbox_get_sync_log.Data(isFolder, FolderSyncManager.EVENT_ACTION_DOWNLOAD, "", remotePath, thisFolderSyncLocalDir, TransferTaskParam.SyncType.FOLDER_SYNC);
                    newData.setRemoteLogId();
                    FolderSyncManager.getInstance(mContext).insertEventLogToDb("TrashRecoveryRunnable1", newData, uniqueID);
                    downloadIfNewRemotePathExist("TrashRecoveryRunnable", server, isFolder, thisFolderSyncLocalDir, "", "");
                }else {
                    qbox_get_sync_log.Data newData = null;
                    newData = new qbox_get_sync_log.Data(isFolder, FolderSyncManager.EVENT_ACTION_DOWNLOAD, "", remotePath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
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

    /*
     * Background thread that sets or cancels offline status for selected files and
     * folders, gathering folder contents first when needed.
     */
    @Keep
    private class DoMultiOfflineThread extends Thread{
        private ArrayList<FileItem> items=null;
        private boolean isOfflineFileExist=false;
        private boolean cancel=false;
        private QBU_ProgressDialog mQBU_ProgressDialog=null;
        private QCL_Server SelServer;
        private IThreadComplete completeCallback;
        private boolean isFolder=false;
        private ArrayList<String> mRemotePathList=null;
        private int mItemsWhichSubfolderIsEmpty=0;

        public void setParam(boolean bIsOfflineFileExist, QCL_Server sel_qclserver, ArrayList<FileItem> inputItems, IThreadComplete threadComplete) {
            isOfflineFileExist = bIsOfflineFileExist;
            SelServer = sel_qclserver;
            // This copies the input, so later changes to inputItems do not affect this run.
            items = new ArrayList<FileItem>();
            items.addAll(inputItems);
            completeCallback = threadComplete;
            cancel = false;
            isFolder=false;
        }

        public void setParamForFolder(boolean bIsOfflineFileExist, ArrayList<String> remotePathList, QCL_Server sel_qclserver, IThreadComplete threadComplete) {
            isOfflineFileExist = bIsOfflineFileExist;
            SelServer = sel_qclserver;
            completeCallback = threadComplete;
            cancel = false;
            isFolder=true;
            // This keeps a reference to the caller's list rather than a copy.
            mRemotePathList = remotePathList;
        }

        public boolean isOfflineFileExist(){
            return isOfflineFileExist;
        }

        private ArrayList<FileItem> prepareFolderListItem(QCL_Server selServer,ArrayList<String> remotePathList){

            ArrayList<String> selPathList = new ArrayList<>();
            ArrayList<FileItem> folderPathList = new ArrayList<>();
            try {
                if (mQBU_ProgressDialog == null) {
                    mQBU_ProgressDialog = new QBU_ProgressDialog(mContext);
                    mQBU_ProgressDialog.setDialogParam(mContext.getString(R.string.scanning_folder), mContext.getString(R.string.qbu_start), true, true, true, 90104, R.drawable.ic_launcher_qsync, R.string.hide, null, 0, null, 0, null, null);
                    mQBU_ProgressDialog.show();
                }

                QCL_Session session = null;
                // Without a network the session stays null, and the recursive listing is called
                // with that null session.
                if (QCL_NetworkCheck.networkIsAvailable(mContext) == true) {
                    session = SessionManager.getSingletonObject().acquireSession(selServer, new QBW_CommandResultController());
                }

                for (String remotePath : remotePathList) {
                    FileItem folderItem = SyncUtils.convertToNASFileItem(mContext,remotePath,selServer);
                    if (isFolder) folderItem.setTransferStatus(2);
                    mIOnListItemListener.onListSubThumbnailChanged(folderItem);
                }

                // The flag is raised before the scan, so the mode is visible while folders are
                // still being listed.
                if (isOfflineFileExist) mIsDoingCancelOfflineFiles = true;
                else mIsDoingSetOfflineFiles = true;

                for (String remotePath : remotePathList) {
                    if (SyncUtils.isDirectoryByPath(remotePath) == true) {
                        //It's a folder
                        String folderPath = SyncUtils.formatDirNoEndSeparator(remotePath);
                        long subCount = getNASFolderItemRecursive(selPathList, session, folderPath, folderPath);
                        // A count of -1 means the NAS listing failed. Paths are then taken from
                        // the offline database instead, so the folder thumbnail still reflects
                        // what is stored locally.
                        if (subCount == -1){
                            //Fail to get NAS remote files, get offline folder and download status for updating folder thumbnail status
                            OfflineFileInfoDatabaseManager helper = OfflineFileInfoDatabaseManager.getInstance();
                            Cursor cursor = null;
                            try {
                                cursor = helper.queryByStartWithFolder(selServer.getUniqueID(), selServer.getNASUid(), selServer.getNasUserId(), remotePath); // files stored offline under this folder
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        do
                                        {
                                            int index = cursor.getColumnIndex("from_path");
                                            String fromPath = cursor.getString(index);
                                            int index2 = cursor.getColumnIndex("file_name");
                                            String fileName = cursor.getString(index2);
                                            selPathList.add(fromPath + fileName);
                                        } while (cursor.moveToNext());
                                    }
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                            finally {
                                if (cursor != null){
                                    cursor.close();
                                }
                            }
                        }

                        FileItem folderItem = SyncUtils.convertToQCLFileItem(mContext,remotePath,selServer);
                        // When cancelling, the folder is always kept. When setting offline, it is
                        // kept only if it has content or its count is -1.
                        if (isOfflineFileExist || subCount != 0) folderPathList.add(folderItem);

                        if (!isOfflineFileExist) {
                            // An empty folder is reset to status 0, counted for the completion
                            // callback, and skipped. No database rows are written for it.
                            if (subCount == 0){
                                FileItem nasItem = SyncUtils.convertToNASFileItem(mContext,remotePath,selServer);
                                nasItem.setTransferStatus(0);
                                mIOnListItemListener.onListSubThumbnailChanged(nasItem);
                                mItemsWhichSubfolderIsEmpty++;
                                continue;
                            }else{
                                folderItem.setTransferStatus(2);
                                SyncProcessHelper.getInstance(mContext).insertFileItemIntoDb(mContext,selServer, folderItem, TransferTaskParam.SyncType.OFFLINE_BROWSE, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                                SyncProcessHelper.getInstance(mContext).insertFileItemToSyncedView(mContext,selServer, folderItem, TransferTaskParam.SyncType.OFFLINE_BROWSE);
                            }
                        }

                        // selPathList is only cleared in the finally block. Paths gathered for one
                        // folder are still present when the next folder in remotePathList is
                        // processed.
                        for (String NASPath: selPathList) {
                            FileItem subItem = SyncUtils.convertToQCLFileItem(mContext,NASPath,selServer);
                            folderPathList.add(subItem);
                            if (CommonResource.isFolderType(subItem.getType())){
                                folderItem.setTransferStatus(2);
                                SyncProcessHelper.getInstance(mContext).insertFileItemIntoDb(mContext,selServer, subItem, TransferTaskParam.SyncType.OFFLINE_BROWSE, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                                SyncProcessHelper.getInstance(mContext).insertFileItemToSyncedView(mContext,selServer, subItem, TransferTaskParam.SyncType.OFFLINE_BROWSE);
                            }

                            String path = subItem.getDisplayPath();
                            // When there is no display path, the target path plus the name is
                            // shown instead.
                            if (!SyncUtils.isStringNotEmpty(path)) path = subItem.getTargetPath() + subItem.getName();
                            String strMsg = mContext.getString(R.string.str_extract_full_path) + ":\n" + path;
                            mQBU_ProgressDialog.setDialogMessage(strMsg);
                        }
                    } else{
                        FileItem qclFileItem = SyncUtils.convertToQCLFileItem(mContext,remotePath,selServer);
                        folderPathList.add(qclFileItem);

                        String path = qclFileItem.getDisplayPath();
                        if (!SyncUtils.isStringNotEmpty(path)) path = qclFileItem.getTargetPath() + qclFileItem.getName();
                        String strMsg = mContext.getString(R.string.str_extract_full_path) + ":\n" + path;
                        mQBU_ProgressDialog.setDialogMessage(strMsg);
                    }
                }
            }catch (Throwable t){
                // scanning stops here; the items gathered so far are returned
            }finally {
                selPathList.clear();
                if (mQBU_ProgressDialog != null) mQBU_ProgressDialog.setDialogTerminated();
                mQBU_ProgressDialog = null;
                // This empties the caller's list, so a list passed to setParamForFolder is cleared
                // once scanning ends, even after a failure.
                if (remotePathList != null) remotePathList.clear();
            }
            return folderPathList;
        }
        /**
         * The key joins the item's server id, the NAS uid and user id (or nothing when selServer
         * is null), the target path and the name, then hashes the result with MD5.
         */
        private String getFileMd5(FileItem item, QCL_Server selServer) {
            String md5 = "";
            String orgMd5 = (selServer != null)?(selServer.getNASUid()+selServer.getNasUserId()):"";
            orgMd5 = item.getServerUniqueId()+orgMd5+item.getTargetPath()+item.getName();
            md5 = QCL_MD5.getMD5(orgMd5.getBytes());

            return md5;
        }



        @Override
        public void run() {
            super.run();
            TransferManager transferManager = TransferManager.getInstance();
            long runningDownloadTask = 0;
            long runningUplloadTask = 0;
            try{
                // For folder requests, items is replaced by the scanned list. The count below must
                // be read after this replacement.
                if (isFolder) items = prepareFolderListItem(SelServer,mRemotePathList);
                int count = items.size();
                if (!isOfflineFileExist) {
                    if (mItemsWhichSubfolderIsEmpty>0) DebugLog.log("171116 - mItemsWhichSubfolderIsEmpty is:"+ mItemsWhichSubfolderIsEmpty);
                    mIsDoingSetOfflineFiles = true;
                    // Items are walked from last to first, in the same order as the processing
                    // loop below.
                    for (int i=items.size()-1; i>= 0; i--) {
                        FileItem item= items.get(i);

                        String destDirPath = CommonResource.getDownloadDestFolderPath(mContext, item.getTargetPath(), SelServer.getUniqueID(), true);
                        QCL_File downloadFile = new QCL_File(mContext, destDirPath, item.getName());
                        // Status 4 marks items with no local copy in the download destination
                        // folder.
                        if (!downloadFile.exists()) item.setTransferStatus(4);
                        if (CommonResource.isFolderType(item.getType())) {
                            SyncUtils.convertToNASFileItem(mContext,item.getTargetPath() + item.getName(), SelServer);
                        } else{
                            // Only files get a pre-download hash entry. Folders are converted to
                            // NAS items instead.
                            int inx0 = SystemConfig.getNasFileHashCode(item);
                            SyncFileManager.getInstance(mContext).setPreDownloadItem(inx0);
                        }
                    }
                    mIOnListItemListener.onListRefreshListDataSet();
                } else {
                    mIsDoingCancelOfflineFiles = true;
                    // Record which queues were running before everything is stopped. The finally
                    // block restarts only those queues.
                    runningDownloadTask = transferManager.getRunningTransferTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                    runningUplloadTask = transferManager.getRunningTransferTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);

                    OfflineThreadPoolShutdown();
                    FolderSyncManager.getInstance(mContext).stopAllProcessQsyncLog();
                    TransferManager.getInstance().stopAllTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                    TransferManager.getInstance().stopAllTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);

                    // In folder mode the scan has already terminated and nulled its dialog, so a
                    // new cancel dialog is created here.
                    if (mQBU_ProgressDialog == null) {
                        mQBU_ProgressDialog = new QBU_ProgressDialog(mContext);
                        mQBU_ProgressDialog.setDialogParam(mContext.getString(R.string.cancel_offline_file), mContext.getString(R.string.str_preparing), true, false, true, 90102, android.R.drawable.ic_menu_close_clear_cancel, R.string.hide, null, 0, null, 0, null, null);
                        mQBU_ProgressDialog.show();
                    }

                    if (mIOnListItemListener != null) {
                        mIOnListItemListener.onRefreshFab(!isOfflineFileExist);
                    }
                    // An interrupt during this pause is only logged, and processing carries on.
                    try {
                        Thread.sleep(3000);
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }

                }

                int progress = 0;
                for (int i=items.size()-1; i >= 0; i--) {
                    // interrupt() sets this flag. The current item finishes, and the loop stops
                    // before the next one.
                    if(cancel == true) break;

                    FileItem item=items.get(i);
                    boolean bFolderDownload = CommonResource.isFolderType(item.getType());
                    String remotePath = item.getTargetPath()+item.getName();
                    DebugLog.log("170531 - i:"+i+", setOffline:"+isOfflineFileExist +", remotePath:"+remotePath);

                    if (isOfflineFileExist){
                        String strMsg;
                        String path = SyncUtils.isStringNotEmpty(item.getDisplayPath())?item.getDisplayPath():(item.getTargetPath()+item.getName());
                        // The percentage uses the value before the increment. With 4 items the
                        // dialog shows 0, 25, 50 and 75, never 100. With 0 items the loop does not
                        // run, so there is no division.
                        long percent = Math.round((((double)progress++ / (double)count) * 100.0));
                        mQBU_ProgressDialog.setDialogProgress((int)percent);
                        strMsg = String.format(mContext.getString(R.string.canceling_offline_file), path);
                        mQBU_ProgressDialog.setDialogMessage(strMsg);
                    }
                    doOfflineBrowsing(isOfflineFileExist, "DoMultiOfflineThread", SelServer, item.getTargetPath(), item, false);

                }
            }finally {
                if (isOfflineFileExist){
                    mIsDoingCancelOfflineFiles = false;
                    if (mQBU_ProgressDialog != null){
                        mQBU_ProgressDialog.setDialogTerminated();
                        mQBU_ProgressDialog=null;
                    }
                    DebugLog.log("170531 - runningDOWNLOAD:"+runningDownloadTask+", runningUPLOAD:"+runningUplloadTask);
                    if (runningDownloadTask>0) transferManager.startAllTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                    if (runningUplloadTask>0) transferManager.startAllTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
                }else{
                    mIsDoingSetOfflineFiles = false;
                }
                if (mIOnListItemListener!=null){
                    mIOnListItemListener.onRefreshFab(!isOfflineFileExist);
                }
            }
            // This is reached only if the try block completes without an exception. A thrown error
            // skips the callback but still runs the finally block.
            if (completeCallback != null)  completeCallback.onCompleted(mItemsWhichSubfolderIsEmpty);
        }


        @Override
        public void interrupt(){
            super.interrupt();
            cancel=true;
        }

        /**
         * This reports the cancel flag rather than the thread's own interrupt status.
         */
        @Override
        public boolean isInterrupted() {
            DebugLog.log("170531 - isInterrupted, setOffline:"+isOfflineFileExist);
            return cancel;
        }

    }


    private final class DoOfflineBrowsingRunnable implements Runnable {
        private QCL_Server finalServer;
        private String localDir;
        private String finalTargetPath;
        private boolean isSingle;
        private String flagAt;
        private TransferManager transferManager;
        private QCL_Server SelServer;
        private FileItem fileItem;
        private boolean isOfflineFileExist;

        private DoOfflineBrowsingRunnable(boolean isOfflineFileExist, QCL_Server finalServer, QCL_Server server, FileItem fileItem, String localDir, String finalTargetPath, boolean isSingle, String flagAt, TransferManager transferManager) {
            this.isOfflineFileExist = isOfflineFileExist;
            this.finalServer = finalServer;
            this.SelServer = server;
            this.fileItem = fileItem;
            this.localDir = localDir;
            this.finalTargetPath = finalTargetPath;
            this.isSingle = isSingle;
            this.flagAt = flagAt;
            this.transferManager = transferManager;
        }

        @Override
        public void run() {
            // The false branch downloads the file for offline browsing; the true branch cancels an
            // offline copy that already exists.
            if (!isOfflineFileExist) {
                QCL_Session session = SessionManager.getSingletonObject().acquireSession(finalServer, new QBW_CommandResultController());
                QBW_CommandResultController qbW_commandResultController = new QBW_CommandResultController();
                int[] result_out = new int[1];
                SyncProcessHelper mSyncProcessHelper = SyncProcessHelper.getInstance(mContext);
                mSyncProcessHelper.getNasFileInfo(fileItem, session, result_out, qbW_commandResultController);

                // 2 means the file exists on the NAS
                if (result_out[0] != 2) {
                    // run() executes on a worker thread, so the toast is posted to the main
                    // looper. The early return skips creating the directory and logging for a file
                    // missing on the NAS.
                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, mContext.getString(R.string.downloading_fail_file_not_exist), Toast.LENGTH_LONG).show();
                        }
                    });
                    if (mIOnListItemListener != null) {
                        mIOnListItemListener.onListRefresh(true);
                    }
                    return;
                }

                QCL_File dir = new QCL_File(mContext, localDir);
                if (!dir.exists()) {
                    DebugLog.log("200724 - mkdirs:" + dir.getPath());
                    dir.mkdirs();
                }

                // The server id must be set before StartMonitorFile so the monitor entry belongs
                // to that server.
                fileItem.setServerUniqueId(finalServer.getUniqueID());
                StartMonitorFile(fileItem, false);
                fileItem.setActionTodo(String.valueOf(TransferStatusDefineValue.ActionTodo.DOWNLOAD));
                fileItem.setTransferStatus(4);
                // toFile joins the target path and file name, and the sync log entry is written
                // for that path.
                String toFile = SyncUtils.formatPath(finalTargetPath, fileItem.getName());

                qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(fileItem.isFolderType(), FolderSyncManager.EVENT_ACTION_OFFLINE_DOWNLOAD, fileItem.getSize(), fileItem.getTime(), "", toFile, "", fileItem.getDisplayPath(), TransferTaskParam.SyncType.OFFLINE_BROWSE);
                FolderSyncManager.getInstance(mContext).insertEventLogToDb("doOfflineBrowsing", data, finalServer.getUniqueID());
                if (isSingle) {
                    if (mIOnListItemListener != null) {
                        mIOnListItemListener.onRefreshFab(true);
                    }
                }

            } else {
                //取消
                int nasFileHashCode1 = SystemConfig.getNasFileHashCode(fileItem);
                removePreDownloadItem(nasFileHashCode1);
                String localFile = fileItem.getTargetPath() + fileItem.getName();
                String localFileTemp = fileItem.getDownloadDestPath() + fileItem.getName();
                DebugLog.log("Do cancel offline, flagAt:" + flagAt + ", file:" + localFile);

                // Log, transfer queue, DB and monitor entries are all removed before any local
                // file is deleted. Both download and upload items go, since either may still hold
                // the file.
                QsyncLogDatabaseManager.getInstance().deleteByFilePath(localFile, OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE);
                transferManager.removeTransferProcessItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, finalServer, fileItem, false);
                transferManager.removeTransferProcessItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, finalServer, fileItem, false);

                SyncProcessHelper.getInstance(mContext).deleteOfflineFileItemFromDB(finalServer, fileItem);
                StopMonitorFile(fileItem, true);
                fileItem.setTransferStatus(0);

                boolean isDeleteSuccess = false;
                QCL_File localFileTempObj = new QCL_File(mContext, localFileTemp);
                if (localFileTempObj.exists()) {
                    try {
                        FileUtils.forceDelete(localFileTempObj);
                        isDeleteSuccess = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                String tempPath = SyncUtils.getDownloadTempPath(fileItem.getDownloadDestPath(), fileItem.getName());
                QCL_File tempPathObj = new QCL_File(mContext, tempPath);
                if (tempPathObj.exists()) {
                    try {
                        FileUtils.forceDelete(tempPathObj);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Only a successful delete of the downloaded copy writes the update-center log,
                // refreshes the list and shows the toast; removing just the temp file, or finding
                // no local file, stays silent.
                if (isDeleteSuccess) {
                    int logDisplayAction = fileItem.isFolderType() ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_DELETED.ordinal() : FileUpdateCenterFragment.LogDisplayAction.FILE_DELETED.ordinal();
                    // The status value written depends on whether a server is logged in: 2 when it
                    // is, otherwise 1.
                    int status = isLoginServer() ? 2 : 1;
                    TransferExTask.insertLogToFileUpdateCenter(mContext, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, fileItem, SelServer, status, TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL, logDisplayAction, TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal(), null);
                    if (isSingle) {
                        if (mIOnListItemListener != null) {
                            mIOnListItemListener.onListRefresh(true);
                            mIOnListItemListener.onRefreshFab(false);
                        }
                        new Handler(mContext.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, mContext.getString(R.string.cancel_offline_file_success), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }

            // Runs for both branches, but not after the early return for a file missing on the
            // NAS.
            if (isSingle) {
                if (mIOnListItemListener != null) {
                    mIOnListItemListener.onListSubThumbnailChanged(fileItem);
                }
            }
        }
    }

    private class FolderObserverThread extends Thread {
        private File fileRoot;
        private File file;
        private String mServerUniqueId;
        private String mLocalDir;
        private String mRemoteDir;

        public FolderObserverThread(File argServerFile, File argFileRoot, String argServerUniqueId, String argLocalDir, String argRemoteDir) {
            file = argServerFile;
            fileRoot = argFileRoot;
            mServerUniqueId = argServerUniqueId;
            mLocalDir = argLocalDir;
            mRemoteDir = argRemoteDir;
        }

        @Override
        public void run() {
            super.run();
            // The priority is set inside run(), so it applies only after the thread has started;
            // MIN_PRIORITY + 3 is 4.
            this.setPriority(MIN_PRIORITY + 3);

            DebugLog.log("SyncFileManager, ** START - FolderObserverThread");
            FileItem serverFileItem = FileItem.valueOf(file);
            FileItem localFileItem = FileItem.valueOf(fileRoot);
            // Item monitors are added only for directories, but the local directory monitor below
            // always starts.
            if (file.isDirectory()) {
                serverFileItem.setType(CommonResource.FOLDER_TYPE);
                serverFileItem.setName("");
                serverFileItem.setTargetPath(mRemoteDir);
                serverFileItem.setServerUniqueId(mServerUniqueId);
                serverFileItem.setDownloadDestPath(file.getPath() + "/");
                StartMonitorFile(serverFileItem, true);

                localFileItem.setType(CommonResource.FOLDER_TYPE);
                // Example: mLocalDir "/sdcard/Sync/Photos/" gives "/sdcard/Sync/Photos", so the
                // name is "Photos". Without the trailing slash, "/sdcard/Sync/Photos" gives
                // "/sdcard/Sync" and the name becomes "Sync".
                String localRootRemotePath = FilenameUtils.getFullPathNoEndSeparator(mLocalDir);
                localFileItem.setName(FilenameUtils.getName(localRootRemotePath));
                localFileItem.setTargetPath("");
                localFileItem.setServerUniqueId(mServerUniqueId);
                localFileItem.setDownloadDestPath(fileRoot.getPath() + "/");
                StartMonitorFile(localFileItem, true);
            }

            // 監控 localFile.
            StartMonitorDirectory(mLocalDir, true);

            DebugLog.log("SyncFileManager, ** END - FolderObserverThread");
        }
    }

    /**
     * Background job that starts, stops or scans the folder sync pairs of one server, chosen by
     * mTaskType; call() always returns null.
     * Job that performs the first folder-sync pass for one server and then keeps the local folder
     * under watch.
     */
    private class FolderSyncTask extends QCL_ThreadPool.QCL_Job {
        public static final int FOLDER_SYNC_START = 1;
        public static final int FOLDER_SYNC_STOP = 2;
        public static final int FOLDER_SYNC_AGAIN = 3;
        public static final int FOLDER_SYNC_MIGRATE = 4;

        private int mTaskType;
        /**
         * Must be set before the job runs, because every server lookup and log insert in
         * doFolderSyncStart is keyed on it.
         */
        private String mServerUniqueId = null;
        private ArrayList<String> mLocalDirList = new ArrayList<>();
        private ArrayList<String> mRemoteDirList = new ArrayList<>();
        private ArrayList<String> mRemoteRootDirList = new ArrayList<>();
        private ArrayList<EnumUtil.SyncMethod> mSyncMethodList = new ArrayList<EnumUtil.SyncMethod>();
        private ArrayList<Boolean> mSyncEnabledList = new ArrayList<>();
        private ArrayList<Long> mQsyncLogMaxLogIdList = new ArrayList<>();
        private OnSetFolderSync mOnSetFolderSync = null;
        private boolean mIsDeleteAllFolderSyncFlag = false;
        private boolean mIsDeleteServer = false;
        private boolean mTest = false;
        private boolean mIsHideDialog = false;
        private boolean mIsEndTask = false;
        private QBW_CommandResultController commandResult = new QBW_CommandResultController();

        public FolderSyncTask() {
        }

        /**
         * The pending command is cancelled only when a running job may be interrupted.
         */
        public void interrupt(boolean mayInterruptIfRunning) {
            super.interrupt(mayInterruptIfRunning);
            if (mayInterruptIfRunning) {
                commandResult.cancel();
            }
        }

        public ArrayList<String> getRemoteDirList() {
            return mRemoteDirList;
        }

        /**
         * Folder ids with no pair info are skipped, which keeps the local, remote, method and
         * enabled lists index-aligned.
         */
        public void setParam(int taskType, String serverUniqueId, boolean isEndTask, OnSetFolderSync onSetFolderSync, String... folderId) {
            mTaskType = taskType;
            mServerUniqueId = serverUniqueId;
            mIsEndTask = isEndTask;
            mLocalDirList.clear();
            mRemoteDirList.clear();
            mSyncMethodList.clear();
            mSyncEnabledList.clear();

            for (String remoteDir : folderId) {
                PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mContext).getPairFolderInfo(mServerUniqueId, remoteDir);
                if (pairFolderInfo != null) {
                    mLocalDirList.add(pairFolderInfo.localPath);
                    mRemoteDirList.add(pairFolderInfo.remotePath);
                    // From here on mRemoteRootDirList and mRemoteDirList are the same list object,
                    // so each later add or clear through either field shows in both.
                    mRemoteRootDirList = mRemoteDirList;
                    mSyncMethodList.add(pairFolderInfo.syncMethod);

                    boolean enabled = pairFolderInfo.enabled;
                    //如果這是個公用資料夾, 資料夾本身在 host 預設是打勾的, 狀態是要以總開關為主要判斷依據
                    if (pairFolderInfo.isTeamFolder) {
                        PairFolderInfo hostTeamFolderPairInfo = FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(mServerUniqueId, "/home/.Qsync/");
                        if (hostTeamFolderPairInfo != null) {
                            enabled = hostTeamFolderPairInfo.enabled;
                        }
                    }

                    mSyncEnabledList.add(enabled);

                    QCL_File file = new QCL_File(mContext, pairFolderInfo.localPath);
                    // The flag is only ORed in here, so one path needing permission keeps it true
                    // for later tasks too.
                    mIsSyncFileManualFromExternalSD |= file.shouldGetPermission();
                }
            }
            mOnSetFolderSync = onSetFolderSync;
        }

        public void setParam(int taskType, String serverUniqueId, boolean isEndTask, OnSetFolderSync onSetFolderSync, boolean isHideDialog, List<Long> qsyncLogMaxId, List<String> remoteBoxPath, String... folderId) {
            mTaskType = taskType;
            mServerUniqueId = serverUniqueId;
            mIsEndTask = isEndTask;
            mIsHideDialog = isHideDialog;
            mLocalDirList.clear();
            mRemoteDirList.clear();
            mSyncMethodList.clear();
            mSyncEnabledList.clear();
            int idx = 0;
            for (String remoteDir : folderId) {
                String localPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, remoteDir);
                // mLocalDirList and mRemoteDirList get one entry per folderId, but the method and
                // enabled lists get one only when the pair lookup succeeds, so their indexes line
                // up only when every lookup finds pair info.
                mLocalDirList.add(localPath);
                mRemoteDirList.add(remoteDir);

                if (remoteBoxPath != null) {
                    // remoteBoxPath is read by the same index as folderId, so it needs at least as
                    // many entries or get(idx) throws; idx must advance on both the skip path and
                    // the normal path.
                    PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(mServerUniqueId, remoteBoxPath.get(idx));
                    if (pairFolderInfo == null) {
                        idx++;
                        // A skipped folder also skips the qsyncLogMaxId copy and the external-SD
                        // permission check below.
                        continue;
                    }
                    mRemoteRootDirList.add(pairFolderInfo.remotePath);
                    mSyncMethodList.add(pairFolderInfo.syncMethod);
                    boolean enabled = pairFolderInfo.enabled;
                    //如果這是個公用資料夾, 資料夾本身在 host 預設是打勾的, 狀態是要以總開關為主要判斷依據
                    if (pairFolderInfo.isTeamFolder) {
                        PairFolderInfo hostTeamFolderPairInfo = FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(mServerUniqueId, "/home/.Qsync/");
                        if (hostTeamFolderPairInfo != null) {
                            enabled = hostTeamFolderPairInfo.enabled;
                        }
                    }

                    mSyncEnabledList.add(enabled);
                }

                if (qsyncLogMaxId != null && qsyncLogMaxId.size() > 0) {
                    mQsyncLogMaxLogIdList.addAll(qsyncLogMaxId);
                }

                QCL_File file = new QCL_File(mContext, localPath);
                mIsSyncFileManualFromExternalSD |= file.shouldGetPermission();
                idx++;
            }
            mOnSetFolderSync = onSetFolderSync;
        }

        public void setDeleteAllFolderSyncFlag(boolean flag) {
            mIsDeleteAllFolderSyncFlag = flag;
        }

        public void setDeleteServer(boolean isDeleteServer) {
            mIsDeleteServer = isDeleteServer;
        }

        private boolean getIsEndTask() {
            boolean isEndTask = false;

            if (mFolderSyncThreadPool != null) {
                int executingSize = mFolderSyncThreadPool.getExecutingSize();
                // Counts as the end task when nothing is running, or when exactly one job runs
                // (counting this one) and it was not cancelled. With no pool it always returns
                // false.
                if (executingSize == 0 || (executingSize == 1 && !commandResult.isCancelled())) {
                    isEndTask = true;
                }
                DebugLog.log("180930 - executing size:" + executingSize + ", isEndTask:" + isEndTask);
            }
            return isEndTask;
        }

		@Override
		public Long call() throws Exception {
			QCL_Cancel cancel = new QCL_Cancel();
			// Cancelling the progress dialog cancels commandResult, which the pair loops check
			// after each pair so that the remaining pairs are skipped.
			cancel.setOnCancelListener(new QCL_Cancel.OnCancelListener() {

				@Override
				public void onCancel() {
					DebugLog.log("Progress dialog on cancel");
					if (commandResult != null) {
						commandResult.cancel();
					}
				}
			});
			try {
				switch (mTaskType) {
					case FOLDER_SYNC_START: { // Start Folder Sync
						int[] totalResultSync = new int[0];
						try {
							if(mQBU_ProgressDialog == null) {
								mQBU_ProgressDialog = new QBU_ProgressDialog( mContext );
								mQBU_ProgressDialog.setDialogParam(
										mContext.getString( R.string.start_prepare_sync ),
										mContext.getString( R.string.qbu_start ),
										true,
										true,
										false,
										90101,
										R.drawable.ic_launcher_qsync, R.string.hide, null, 0,
										null, 0, null, cancel );
								mQBU_ProgressDialog.show();
							}
							totalResultSync = new int[3];
							int[] resultSync;
							// Only mRemoteDirList bounds this loop, so a shorter parallel list
							// throws inside the per-pair try and is logged.
							for(int i = 0; i < mRemoteDirList.size(); i++) {
								String remoteDir = null;
								try {
									remoteDir = mRemoteDirList.get(i);
									if (mSyncEnabledList.get(i) == true) {
										FolderSyncPairManager.getInstance(mContext).updatePairFolderInfoSyncingStatus(mServerUniqueId, remoteDir, true);
										resultSync = doFolderSyncStart(mLocalDirList.get(i), remoteDir, mSyncMethodList.get(i), commandResult);
										totalResultSync[0] += resultSync[0];
										totalResultSync[1] += resultSync[1];
										totalResultSync[2] += resultSync[2];
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								} finally {
									// Runs for every visited pair, including disabled or failed
									// ones, so no pair stays marked as syncing; the cancel check
									// comes after the flag is cleared.
									FolderSyncPairManager.getInstance(mContext).updatePairFolderInfoSyncingStatus(mServerUniqueId, remoteDir, false);
									if (commandResult.isCancelled()) break;
								}
							}
						} catch (Exception ex) {
							DebugLog.log(ex);
						} finally {
							// Dialog teardown, the init-scan flag and the callback all happen only
							// when getIsEndTask() reports true.
							boolean isEndTask = getIsEndTask();
							if (mTest == false && mQBU_ProgressDialog != null && isEndTask == true) {
								mQBU_ProgressDialog.setDialogTerminated();
								mQBU_ProgressDialog = null;
								if ((totalResultSync[0] + totalResultSync[1] + totalResultSync[2]) == 0) {
									// if can not sync anything, then show complete
									// notification
									NotificationMgr.getInstance().showSyncCompleteNotification(mContext, true);
								}
							}
							if (isEndTask == true) {
								mContext.getSharedPreferences("qsync_preferences", 0).edit().putBoolean("folder_sync_init_scan_ok", true).commit();
							}
							if (mISetStartFolderSync != null && isEndTask == true) {
								// This case reports to the outer mISetStartFolderSync, while the
								// scan case reports to the task's own mOnSetFolderSync.
								mISetStartFolderSync.onStopFinish(mServerUniqueId, commandResult.isCancelled(), mIsDeleteAllFolderSyncFlag);
							}
						}
						return null;
					}
					case FOLDER_SYNC_STOP:// Stop Folder sync;
						StopMonitorFolderSync(mServerUniqueId, mOnSetFolderSync, mRemoteRootDirList, mRemoteDirList, mIsDeleteAllFolderSyncFlag, mIsDeleteServer);
						return null;
					case FOLDER_SYNC_AGAIN:
					case FOLDER_SYNC_MIGRATE: { // Scan folder sync pairs; type 4 also completes the migration
						int[] totalResultScan = new int[0];
						try {
							// In test mode the scan shows no dialog at all.
							if (mTest == false) {
								if(mQBU_ProgressDialog == null) {
									mQBU_ProgressDialog = new QBU_ProgressDialog( mContext );
									mQBU_ProgressDialog.setDialogParam(
											mContext.getString( R.string.start_prepare_sync ),
											mContext.getString( R.string.qbu_start ),
											true,
											true,
											true,
											90101,
											R.drawable.ic_launcher_qsync, R.string.hide, null, 0,
											null, 0, null, cancel );
									// When hiding, only the notification is shown and the dialog
									// stays off screen.
									if (mIsHideDialog == true) {
										mQBU_ProgressDialog.showNotificationAndHideDialog();
									} else {
										mQBU_ProgressDialog.show();
									}
								}
							}
							if (mRemoteDirList.size() > 0) {
								NotificationMgr.getInstance().showTransferNotification(mContext, 5664784, null, mContext.getString(R.string.str_syncing), android.R.drawable.ic_popup_sync, false);
							}
							totalResultScan = new int[3];
							int[] resultScan;
							// Bounded by the shortest of the three lists, so mismatched lengths
							// end the loop early instead of throwing.
							for (int i = 0; i < mRemoteDirList.size() && i < mRemoteRootDirList.size() && i < mSyncEnabledList.size(); i++) {
								String rootDir = null;
								try {
									String remoteDir = mRemoteDirList.get(i);
									rootDir = mRemoteRootDirList.get(i);
									if (mSyncEnabledList.get(i) == true) {
										// The syncing flag is keyed by the root folder here, not
										// by remoteDir as in the start case.
										FolderSyncPairManager.getInstance(mContext).updatePairFolderInfoSyncingStatus(mServerUniqueId, rootDir, true);
										resultScan = doFolderSyncScan(true, mLocalDirList.get(i), rootDir, remoteDir, mSyncMethodList.get(i), commandResult);
										totalResultScan[0] += resultScan[0];
										totalResultScan[1] += resultScan[1];
										totalResultScan[2] += resultScan[2];
										
										// When the list is non-empty, it is read at the same index
										// as the pair; an empty list skips the update.
										if (mQsyncLogMaxLogIdList != null && mQsyncLogMaxLogIdList.size() > 0) {
											FolderSyncManager.getInstance(mContext).updateCurrentMaxQsyncLogId(mServerUniqueId, remoteDir, mQsyncLogMaxLogIdList.get(i));
										}
									}
								} catch (Exception ex) {
									DebugLog.log(ex);
								} finally {
									FolderSyncPairManager.getInstance(mContext).updatePairFolderInfoSyncingStatus(mServerUniqueId, rootDir, false);
									if (commandResult.isCancelled()) break;
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							boolean isEndTask = getIsEndTask();
							if (mTest == false && mQBU_ProgressDialog != null && isEndTask == true) {
								mQBU_ProgressDialog.setDialogTerminated();
								mQBU_ProgressDialog = null;
								if ((totalResultScan[0] + totalResultScan[1] + totalResultScan[2]) == 0) {
									// if can not sync anything, then show complete
									// notification
									NotificationMgr.getInstance().showSyncCompleteNotification(mContext, true);
								}
								// Migration completes only together with the dialog teardown, so
								// it is skipped in test mode or when no dialog exists.
								if (mTaskType == FOLDER_SYNC_MIGRATE) {
									completeMigrate();
								}
							}

							if (mOnSetFolderSync != null && isEndTask == true) {
								mOnSetFolderSync.onStopFinish(mServerUniqueId, commandResult.isCancelled(), mIsDeleteAllFolderSyncFlag);
							}
						}
						return null;
					}
					default:
						return null;
				}
			} catch (Exception ex) {
				DebugLog.log(ex);
			}
			return null;
		}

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
		
		/**
		 * Rebuilds the compare snapshot for one folder-sync pair and records event logs for the
		 * local differences. It returns per-file counts; directories are not counted.
		 */
		private int[] doFolderSyncScan(boolean needCheckBlackList, final String localFolderSyncRoot, String remoteFolderSyncRoot,
									   String serverFolderSyncRoot, EnumUtil.SyncMethod syncMethod, QBW_CommandResultController commandRes){
			QCL_File localRootDir = new QCL_File(mContext, localFolderSyncRoot);
			QCL_File parentFile   = (QCL_File)localRootDir.getParentFile();	
			
			QBW_ServerController servCtr = new QBW_ServerController(mContext);
			QCL_Server server = servCtr.getServer( mServerUniqueId );
			String serverId = server.getUniqueID();
			
			//we don't care about the return value here
			DetectFileChange.getInstance(mContext).deleteCompareFile("/.resync",
					serverFolderSyncRoot);
			DetectFileChange.getInstance(mContext).createCompareFileForInitSync(localFolderSyncRoot, serverId, serverFolderSyncRoot,
					"/.resync", serverFolderSyncRoot);
		
			QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
			// The remote listing is merged only when a session with a non-empty sid was acquired;
			// otherwise the compare uses only the initial local snapshot.
			if(session != null && session.getSid().length() > 0) {
				String compareFile = DetectFileChange.getInstance(mContext).getResultPath("/.resync", "/.currentFileList",
						serverFolderSyncRoot);
				doParseNasFolderRecursive(true, needCheckBlackList, session, SyncUtils.formatDirNoEndSeparator(remoteFolderSyncRoot), SyncUtils.formatDirNoEndSeparator(serverFolderSyncRoot), compareFile, commandRes);
			}
			final int[] countOfFileOperation = new int[3];             // [0] : added, [1] deleted, [2] modified
			// When cancelled, it returns zero counts before any event is logged or any observer is
			// started.
			if (commandRes != null && commandRes.isCancelled())
				return countOfFileOperation;

			//log a mkdir event when the local root folder does not exist
            if( !(new QCL_File(mContext, localFolderSyncRoot)).exists() ) {
                qbox_get_sync_log.Data d = new qbox_get_sync_log.Data(true, FolderSyncManager.EVENT_ACTION_MKDIR, "", serverFolderSyncRoot,
                        localFolderSyncRoot, TransferTaskParam.SyncType.FOLDER_SYNC);
                FolderSyncManager.getInstance(mContext).insertEventLogToDb("ReFolderSyncTask.Mkdir", d, mServerUniqueId);
            }

			DetectFileChange.getInstance(mContext).doCompare(mServerUniqueId,
					DetectFileChange.CompareType.BY_KEEP_TIME_AND_SIZE,
					localFolderSyncRoot, "/.resync",
					serverFolderSyncRoot, new DetectFileChange.IDetectFileChangeListener() {

				public void onFileUpload(Set<String> uploadFileList,
										 Hashtable<String, String> localModTimeTable,
										 Hashtable<String, String> localSizeTable) {
					if (uploadFileList != null) {
						// Each callback resets its counter before counting. onFileAdded also
						// writes index 0, so whichever of the two runs later sets the added count.
						countOfFileOperation[0]=0;
						ArrayList<qbox_get_sync_log.Data> dataList = new ArrayList<qbox_get_sync_log.Data>();
						QCL_Server server = new QBW_ServerController(mContext).getMonitorServer(mServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
                        SyncedViewDatabaseManager syncedViewDatabaseManager = SyncedViewDatabaseManager.getInstance();
						for (String fileName: uploadFileList) {
							if(getSkipFileFilter(fileName))
								continue;
							boolean isDir = SyncUtils.isDirectoryByPath(fileName);
							String localFolderPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, fileName);
							String size = null;
							String time = "";
							String logId = "";
							if (SyncUtils.isStringNotEmpty(localSizeTable.get(fileName)))
								size = localSizeTable.get(fileName);
							if (SyncUtils.isStringNotEmpty(localModTimeTable.get(fileName)))
								time = localModTimeTable.get(fileName);

							String filepath = FilenameUtils.getFullPath(fileName);
							String filename = FilenameUtils.getName(fileName);

							// The synced-view row for this file is removed before its upload event
							// is logged.
							syncedViewDatabaseManager.delete(server.getUniqueID(), server.getNASUid(), server.getNasUserId(), filepath, filename);

                            qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(
                                    isDir, 14, size, time, logId, fileName, localFolderPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
							data.setsize(size);
							dataList.add(data);
							if( !isDir )
								countOfFileOperation[0]++;
						}
						
						FolderSyncManager.getInstance(mContext).insertEventLogToDb("ReSyncStartFileUpload", dataList, mServerUniqueId);
					}
				}

				public void onFileDeleted(Set<String> deletedFileList,
										  Hashtable<String, String> localModTimeTable,
										  Hashtable<String, String> localSizeTable) {
					if (deletedFileList != null) {
						countOfFileOperation[1]=0;
						ArrayList<qbox_get_sync_log.Data> dataList = new ArrayList<qbox_get_sync_log.Data>();
						for (String fileName: deletedFileList) {
							if(getSkipFileFilter(fileName))
								continue;
							QCL_File file = new QCL_File(mContext, fileName);
							int exist = file.existsAndPermission();
							// Only entries that no longer exist and could be checked go on; a
							// result of 1 means the file is still present, and -1 means it could
							// not be checked.
							if (exist==1) {
								DebugLog.log(String.format("File %s still exist, do not add to delete log - (%d)", fileName, 1));
								continue;
							}else if (exist==-1) {
								DebugLog.log(String.format("File %s can't get permission, do not add to delete log - (%d)", fileName, 1));
								continue;
							}
							
							boolean isDir = SyncUtils.isDirectoryByPath(fileName);
							String localFolderPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, fileName);
							String size = null;
							String time = "";
							String logId = "";
							if (SyncUtils.isStringNotEmpty(localSizeTable.get(fileName)))
								size = localSizeTable.get(fileName);
							if (SyncUtils.isStringNotEmpty(localModTimeTable.get(fileName)))
								time = localModTimeTable.get(fileName);
							qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(
									isDir, 14, size, time, logId, fileName, localFolderPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
							dataList.add(data);
							if( !isDir )
								countOfFileOperation[1]++;
						}
					}
				}

				public void onFileAdded(Set<String> addedFileList,
										Hashtable<String, String> localModTimeTable,
										Hashtable<String, String> localSizeTable) {
					if (addedFileList != null) {
						List<String> sortedFileNames = new ArrayList<String>(addedFileList);
						// Sorting puts a parent before its contents, because a path sorts before
						// any path it prefixes: "/a" comes before "/a/b".
						Collections.sort(sortedFileNames);						
						countOfFileOperation[0]=0;
						ArrayList<qbox_get_sync_log.Data> dataList = new ArrayList<qbox_get_sync_log.Data>();
						for (String fileName: sortedFileNames) {
							if(getSkipFileFilter(fileName))
								continue;
							boolean isDir = SyncUtils.isDirectoryByPath(fileName);
							String localFolderPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, fileName);							
							String size = null;
							String time = "";
							String logId = "";
							if (SyncUtils.isStringNotEmpty(localSizeTable.get(fileName)))
								size = localSizeTable.get(fileName);
							if (SyncUtils.isStringNotEmpty(localModTimeTable.get(fileName)))
								time = localModTimeTable.get(fileName);
							
							qbox_get_sync_log.Data data;
							if(isDir) {
								data = new qbox_get_sync_log.Data(
											isDir, 12, size, time, logId, fileName, localFolderPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
							}
							else {
								data = new qbox_get_sync_log.Data(
										isDir, 4, size, time, logId, fileName, localFolderPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
							}
							data.setRemoteLogId();
							dataList.add(data);
							
							if( !isDir )
								countOfFileOperation[0]++;
						}
						FolderSyncManager.getInstance(mContext).insertEventLogToDb("ReSyncStartFileAdded", dataList, mServerUniqueId);	
					}
				}

				public void onFileModified(
						Set<String> modifiedFileList,
						Hashtable<String, String> localModTimeTable,
						Hashtable<String, String> prevModTimeTable,
						Hashtable<String, String> localSizeTable) {
					if (modifiedFileList != null) {
						QCL_Server server = new QBW_ServerController(mContext).getMonitorServer(mServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
						countOfFileOperation[2]=0;
						ArrayList<qbox_get_sync_log.Data> dataList = new ArrayList<qbox_get_sync_log.Data>();
						for (String fileName: modifiedFileList) {
							if(getSkipFileFilter(fileName))
								continue;
							boolean isDir = SyncUtils.isDirectoryByPath(fileName);
							String localFolderPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, fileName);
							String size = null;
							// Defaults to "0" when there is no previous modification time, so the
							// comparison below still has a number.
							String time = "0";
							if (SyncUtils.isStringNotEmpty(localSizeTable.get(fileName)))
								size = localSizeTable.get(fileName);
							if (SyncUtils.isStringNotEmpty(prevModTimeTable.get(fileName)))
								time = prevModTimeTable.get(fileName);

							FileItem fileItem = SyncUtils.genBasicFileItem(true, server, mContext, null, isDir, fileName ,localFolderPath, "");
							//check modifieddate and size, if values are equal to remote's, we treat this file as downloaded.
							if( fileItem != null && fileItem.getTime().equals(time) && fileItem.getSize().equals(size)) {
								continue;						    	
							}							
							String localModonServerDate = localModTimeTable.get(fileName);												
							int dateCompare = 0;
							boolean newerOnServer = false;
							try {
								// dateCompare is 1 when the local time is at or after the previous
								// time, e.g. 1700 against 1600. A null or non-numeric value
								// throws, so no log entry is made, but the counter below still
								// counts the file.
								dateCompare = Long.valueOf(localModonServerDate)-Long.valueOf(time)>=0l?1:0;
								newerOnServer = dateCompare!=0?true:false;
								int downloadState = newerOnServer?14:4;
								qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(
										isDir, downloadState, size, time, "", fileName, localFolderPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
								if( !newerOnServer )
									data.setRemoteLogId();
								dataList.add(data);
							} catch (Exception e) {
								e.printStackTrace();
							}							
							if( !isDir )
								countOfFileOperation[2]++;							
						}
						FolderSyncManager.getInstance(mContext).insertEventLogToDb("ReSyncStartFileMod", dataList, mServerUniqueId);
					}
				}

				public void onFileIdentical(Set<String> identicalFileList,
						Hashtable<String, String> localModTimeTable,
						Hashtable<String,String> localSizeTable,
						Hashtable<String, String> remoteModTimeTable,
						Hashtable<String, String> remoteSizeTable){
										
				}
			});
			
		    // For task type 4, observers kept under the previous server id for this root are
		    // removed before the new observer starts.
		    if (mTaskType == FOLDER_SYNC_MIGRATE) {
				SharedPreferences perf = mContext.getSharedPreferences("qsync_preferences", 0);
				String prevServerId = perf.getString("folder_sync_server_uniqueid_prev", "");
		    	removeFileObserverByRemoteList(prevServerId, Arrays.asList(new String[]{serverFolderSyncRoot}));	
	    	}
			new FolderObserverThread(localRootDir, parentFile, mServerUniqueId, localFolderSyncRoot, serverFolderSyncRoot).start();
			FileItem fi = FileItem.valueOf(localRootDir);
			// Monitoring starts only when the local root is a directory, with an empty name and a
			// destination ending in "/".
			if (localRootDir.isDirectory()) {
				fi.setType(CommonResource.FOLDER_TYPE);
				fi.setName("");
				fi.setTargetPath(serverFolderSyncRoot);
				fi.setServerUniqueId(mServerUniqueId);
				fi.setDownloadDestPath(localRootDir.getPath() + "/");
				StartMonitorFile(fi, true);
			}
			return countOfFileOperation;
		}

		@QsyncAnnotation.non_UiThread
		private long doParseNasFolderRecursive(boolean needWriteItemToFormatlsCommand, boolean needCheckBlackList, QCL_Session session, String targetLogPath, String queryPath, String compareFilePath, QBW_CommandResultController commandRes) {


			//calculate count of items in sync folder
			String result;
			long currentPosition=0;
			long[] total = new long[]{0l};
			long countOfQueryPath = 0;
			try {
				// Pages through the folder 500 items at a time. The parser fills total[0], so the
				// loop runs until the position passes it; a total of 1234 makes requests at 0, 500
				// and 1000. Each page's subfolders are walked before the next page is fetched.
				do{
					// On cancel the loop stops and returns what has been counted so far, without
					// fetching further pages.
					if (commandRes != null && commandRes.isCancelled()) {
						DebugLog.log("commandResult is canceled");
						break;
					}

					if (needCheckBlackList) {
						FilterDirManager filterDirManager = FilterDirManager.getInstance(mContext);
						// A blacklisted folder is never listed and returns 0 at once, since
						// total[0] is still 0.
						if (filterDirManager.isPathInBlackList(mServerUniqueId, SyncUtils.formatDir(queryPath), true)) {
							//don't query this folder if it is on black list
							break;
						}
					}

					String displayPath = queryPath;
					// Team folder paths are converted only for the progress text; queryPath itself
					// is sent unchanged.
					if( queryPath.contains("qtf://") )
					{
						displayPath = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(
								mContext, mServerUniqueId, true, queryPath);
					}
					if ( !mTest )
						mQBU_ProgressDialog.setDialogMessage(mContext.getString(R.string.scanning_folder)+":\n"+ displayPath);
					// query 500 items per page
					result = ListController.getFileList(mContext, session, queryPath, currentPosition, 500, null, true, 0, 0, true, commandRes, null);
					DebugLog.log("191120 - getFileList response:" + result);


					// Fills total[0] with the folder's item count and returns this page's
					// subdirectory names.
					ArrayList<String> dirList = ListController.JSONParser.parseFileListToFile(result, null, total, 1, compareFilePath, targetLogPath, queryPath, true, new QBW_CommandResultController());


					if (dirList != null && dirList.size() > 0) {
						for (String dirName : dirList) {
							DebugLog.log("191120 - getFileList item of dirList:" + dirName);
							// Subfolder paths are built by appending "/" and the name, which is
							// why the roots are passed without an ending separator.
							countOfQueryPath += doParseNasFolderRecursive(needWriteItemToFormatlsCommand, needCheckBlackList, session, targetLogPath, queryPath + "/" + dirName, compareFilePath, commandRes);
						}
					}
					currentPosition += 500;

					DebugLog.log("191120 - currentPosition:" + currentPosition + ", total[0]:" + total[0]);

				}while(currentPosition < total[0]);
				countOfQueryPath += total[0];
				// The count covers this folder's own total plus every subfolder's count. When all
				// of these are zero, an empty metadata file is written for queryPath into the
				// compare file path.
				if( needWriteItemToFormatlsCommand && countOfQueryPath == 0 )
				{
					get_list.WriteItemToFormatlsCommand.createEmptyMetadataFile(compareFilePath, queryPath);
				}
			}catch(Exception e){
				DebugLog.log(e);
			}
			return countOfQueryPath;
		}

		public void onThreadStart(long startTime, int position, int total) {}
    }
	
	private class OnHandleDeleteRunnable implements Runnable{
		@Override
		public void run() {
			// The list is processed and cleared under one lock, so each queued batch is handled
			// once. The finally block clears it even after an exception.
			synchronized(mOnHandleDeleteObj)
			{
				try 
				{
					HashSet<String> pathSet = new HashSet<String>();
					for(qbox_get_sync_log.Data data: mOnHandleDeleteList)
					{
						// Entries with an empty remote path are dropped without marking or
						// logging.
						if(!SyncUtils.isStringNotEmpty(data.getFilepath()))
						{
							DebugLog.log("OnHandleDeleteRunnable, remotePath is empty");
							continue;
						}
						// A local file that exists again is not treated as deleted.
						if ((new QCL_File(mContext, data.getFileLocalPath())).exists()) {
							DebugLog.log("OnHandleDeleteRunnable, remotePath still exist, path:"+data.getFileLocalPath());
							continue;
						}
						String filepath = FilenameUtils.getFullPath(data.getFilepath());
						String filename = FilenameUtils.getName(data.getFilepath());
						OfflineFileInfoDatabaseManager.getInstance().markAsDeleted(mFolderSyncServer, data.getNasUid(), data.getNasUserId(), filepath, filename);
						pathSet.add(data.getFileLocalPath());
						FolderSyncManager.getInstance(mContext).insertEventLogToDb("onHandleDeleteEvent", data, mFolderSyncServer);
					}
					// One media store rescan covers every path marked in this batch.
					mediaStoreRescan(pathSet);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mOnHandleDeleteList.clear();
				}
			}
		}
	}

    /**
     * Handles one observer event off the observer thread. isFromFolder > 0 marks the path as a
     * directory.
     */
    private final class FolderChangeObserverJobTask extends QCL_ThreadPool.QCL_Job {
        private int event, isFromFolder;
        private String path, mPathDir;

        public FolderChangeObserverJobTask(int event, String path, String pathDir, int isFromFolder) {
            this.event = event;
            this.path = path;
            this.mPathDir = pathDir;
            this.isFromFolder = isFromFolder;
        }

        @Override
        public Long call() throws Exception {
            boolean isDir = isFromFolder > 0;
            String pathDir = SyncUtils.formatDir(mPathDir), filename = path;
            // For a directory, formattedPathDir is the item itself. For a file, it is the parent
            // directory.
            String targetPath = SyncUtils.formatPath(isDir, pathDir, filename), formattedPathDir = isDir? targetPath: SyncUtils.getDirFromPath(targetPath);

            QCL_File file = new QCL_File(mContext, targetPath);

            // Only the low 16 bits are compared with the FileObserver constants, so directory flag
            // bits on the incoming event do not block a match.
            event = event & 0xffff;
            DebugLog.log("SyncFileManager, event-2:" + event + ", pathDir:" + mPathDir + ", filename:" + filename);

            if (event == FileObserver.MOVED_FROM) {
                TransferStatusDefineValue.ActionTodo action = getFormattedPathToSyncActionByNasSide(isDir, targetPath);
                // A RENAME_AT_LOCAL entry for this path marks the move as expected. The entry is
                // consumed here, so a later move of the same path is processed normally.
                if(action != null && action == TransferStatusDefineValue.ActionTodo.RENAME_AT_LOCAL){
                    removeFormattedPathToSyncActionByNasSide(isDir, targetPath);
                    DebugLog.log("Trigger by local file changes, action rename");
                    return null;
                }

                // A new MOVED_FROM from another directory while an earlier one is still unpaired
                // means the earlier item left the monitored tree, so it is reported as deleted.
                if (mEventMoveFromDir != null && !mEventMoveFromDir.equals(mPathDir)) {
                    // FilenameUtils.getFullPath keeps the trailing separator. "/s/a/b/" maps to
                    // itself and is reported as a folder (flag 1). "/s/a/b.txt" maps to "/s/a/"
                    // and is reported with flag 0.
                    String eventMoveFromPath = mEventMoveFromPath.equals(FilenameUtils.getFullPath(mEventMoveFromPath)) ? mEventMoveFromPath : FilenameUtils.getFullPath(mEventMoveFromPath);
                    int isiFromFolder = eventMoveFromPath.equals(mEventMoveFromPath) ? 1 : 0;
                    DebugLog.log("onEvent.MOVE, onHandleDeleteEvent, path:" + formattedPathDir);
                    onHandleDeleteEvent("onEvent.MOVE", isiFromFolder, eventMoveFromPath, mEventMoveFromPath);
                    DebugLog.log("Move dir/file to a non-monitor path, orig path:" + mEventMoveFromPath);
                }

                // The latest source is remembered for pairing, and every source is collected in
                // the set.
                mEventMoveFromPath = targetPath;

                mEventMoveFromDir = mPathDir;
                synchronized (mEventMoveFromSet) {
                    mEventMoveFromSet.add(targetPath);
                }

                // Only one message 8 is ever pending. It fires 5 s after the latest MOVED_FROM
                // unless a MOVED_TO cancels it first, and it carries the source directory's
                // observer, which is null if that directory was never registered.
                mEasyHandlerThread.useHandler().removeMessages(MESSAGE_MOVEFROM_CHECK_MOVETO);
                FileObserver observer = mObserverItemSet.get(mPathDir);
                Message msg = Message.obtain(mEasyHandlerThread.useHandler(), MESSAGE_MOVEFROM_CHECK_MOVETO, observer);
                mEasyHandlerThread.useHandler().sendMessageDelayed(msg, 5000);
            } else if (event == FileObserver.MOVED_TO) {
                // The pending move state is copied and cleared before any early return, so a
                // MOVED_TO always ends the pairing.
                String eventMoveFromPath = mEventMoveFromPath;
                String eventMoveFromDir = mEventMoveFromDir;

                mEventMoveFromPath = null;
                mEventMoveFromDir = null;

                mEasyHandlerThread.useHandler().removeMessages(MESSAGE_MOVEFROM_CHECK_MOVETO);
                TransferStatusDefineValue.ActionTodo action = getFormattedPathToSyncActionByNasSide(isDir, targetPath);
                if(action != null && action == TransferStatusDefineValue.ActionTodo.RENAME_AT_LOCAL){
                    removeFormattedPathToSyncActionByNasSide(isDir, targetPath);
                    DebugLog.log("Trigger by local file changes, action rename, at:MOVED_TO");
                    return null;
                }

                boolean isRename = false, isMove = false;
                if (eventMoveFromDir == null) {
                    /**
                     * No matching MOVED_FROM: the item came from an unmonitored path, so handle it as a creation.
                     */
                    CreateFileObserverThreadPool();
                    FolderChangeObserverJobTask task = null;
                    if (isFromFolder > 0) {
                        // The item is re-dispatched as a creation under a new timestamp key, so it
                        // does not share a key with the job running now.
                        task = new FolderChangeObserverJobTask(536805632, filename, mPathDir, isFromFolder);
                        mFileObserverThreadPool.SubmitJob(System.currentTimeMillis(), 0, task);
                    } else {
                        // 256 is FileObserver.CREATE.
                        task = new FolderChangeObserverJobTask(256, filename, mPathDir, isFromFolder);
                        mFileObserverThreadPool.SubmitJob(System.currentTimeMillis(), 0, task);
                    }
                } else if (!eventMoveFromDir.equals(mPathDir)) {
                    isMove = true;
                } else {
                    isRename = true;
                }

                if (isRename) {
                    // A source path with no NAS path format ends the job silently.
                    String[] originalPathFormat = SyncUtils.getNASPathFormat(eventMoveFromPath);
                    if (originalPathFormat == null) {
                        return null;
                    }
                    String originalDir = originalPathFormat[0], originalName = originalPathFormat[1];
                    String[] currentPathFormat = SyncUtils.getNASPathFormat(targetPath);
                    String currentDir = currentPathFormat[0], currentName = currentPathFormat[1];

                    /**
                     * A hidden target name may disappear shortly after MOVED_TO; wait while it still exists.
                     */
                    long startTime = System.currentTimeMillis();
                    // Each check waits 100 ms, so a folder is waited on for up to about 3 s and a
                    // file for about 0.5 s.
                    int retryCount = isDir? 30: 5;
                    if(currentName.startsWith(".")) {
                        for (int count = 0; count < retryCount; count++) {
                            if(new QCL_File(mContext, targetPath).exists()){
                                try {
                                    Thread.sleep(100);   //wait 0.1 second
                                }catch(InterruptedException e){
                                    e.printStackTrace();
                                }
                            }else{
                                break;
                            }
                        }
                        DebugLog.log("201228 - checking time, diff:" + (System.currentTimeMillis() - startTime) + ", filePath:" + eventMoveFromPath);
                    }
                    if(!new QCL_File(mContext, targetPath).exists()){
                        DebugLog.log("SyncFileManager, Rename error, original:" + eventMoveFromPath + ", filePath:" + targetPath);
                        /**
                         * Keep the lost rename (new path -> original path).
                         */
                        mEventRenameLostMap.put(targetPath, eventMoveFromPath);
                        return null;
                    }

                    //File should not be changed its directory.
                    if(!originalDir.equals(currentDir)){
                        DebugLog.log("SyncFileManager, Rename error, got different folder path, original:" + originalDir + ", new:" + currentDir);
                        return null;
                    }else if(originalName.equals(currentName)){
                        return null;
                    }

                    String oRemoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, eventMoveFromPath);
                    String nRemoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, targetPath);
                    FileItem newFileItem = FileItem.newFileItem(isDir, targetPath, nRemoteDir);
                    FileItem oldFileItem = FileItem.newFileItem(isDir, eventMoveFromPath, oRemoteDir);

                    // The old path is unregistered before the new one is registered. Folders are
                    // switched at both file level and directory level.
                    if(isDir){
                        StopMonitorFile(oldFileItem, true);
                        StopMonitorDirectory(eventMoveFromPath, true);

                        StartMonitorFile(newFileItem, true);
                        StartMonitorDirectory(targetPath, true);
                    }else{
                        StopMonitorFile(oldFileItem, true);
                        StartMonitorFile(newFileItem, true);
                    }

                    OnHandleRenameEvent(isFromFolder, originalDir, originalName, currentName, oRemoteDir, nRemoteDir);
                } else if (isMove == true) {
                    onHandleMoveEvent(isDir, eventMoveFromPath, targetPath);
                }
            } else if (event == FileObserver.MODIFY || event == FileObserver.ATTRIB || event == FileObserver.MOVED_TO) {
                String remoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, formattedPathDir);
                FileItem item = new FileItem();
                item.setServerUniqueId(mFolderSyncServer);   //do not remove;
                item.setDownloadDestPath(formattedPathDir);
                item.setTargetPath(remoteDir);
                item.setPath(targetPath);
                item.setName(FilenameUtils.getName(targetPath));

                FileObserverItem fileObsItem = new FileObserverItem(null, item, true);
                // The pending message 1 of the same file is dropped, so a burst of MODIFY or ATTRIB
                // events on one file within 2 s yields only its last one; other files' messages stay.
                FileObserverItem pendingItem = mPendingModifySet.put(targetPath, fileObsItem);
                if (pendingItem != null) {
                    mEasyHandlerThread.useHandler().removeMessages(MESSAGE_PREPARE_UPLOAD, pendingItem);
                }

                // arg1 carries the masked event and arg2 carries the FOLDER_SYNC ordinal.
                Message msg = mEasyHandlerThread.useHandler().obtainMessage(MESSAGE_PREPARE_UPLOAD, event, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal(), fileObsItem);
                mEasyHandlerThread.useHandler().sendMessageDelayed(msg, 2000);
            } else if (event == FileObserver.DELETE || event == FileObserver.DELETE_SELF) {
                DebugLog.log("onEvent.DELETE, onHandleDeleteEvent2, path:" + formattedPathDir);
                onHandleDeleteEvent("onEvent.DELETE", isFromFolder, formattedPathDir, targetPath);
            } else if (event == FileObserver.CREATE) {
                FileItem item = FileItem.valueOf(file);
                // A file that FileItem.valueOf cannot convert is dropped.
                if(item == null){
                    return null;
                }
                item.setDownloadDestPath(formattedPathDir);
                if (isFromFolder > 0) {
                    item.setType(CommonResource.FOLDER_TYPE);
                    item.setName("");
                    StartMonitorFile(item, true);
                    // Contents already present when a folder appears get their own creation jobs
                    // here. Each subfolder job repeats this, so the whole tree is walked.
                    if (file.isDirectory()) {
                        File[] files = file.listFiles();
                        if (files != null) {
                            CreateFileObserverThreadPool();

                            for (File subPath : files) {
                                String subUFormattedPathDir = null, subFormattedPathDir = null, name = null;
                                boolean isSubDir = subPath.isDirectory();
                                // Folders are split into a parent directory and a folder name.
                                // Files are split into a directory and a file name.
                                if (isSubDir) {
                                    subUFormattedPathDir = SyncUtils.formatDir(subPath.getPath());
                                    subFormattedPathDir = SyncUtils.getParentFolderDir(subUFormattedPathDir);
                                    name = SyncUtils.getParentFolderName(subUFormattedPathDir);
                                } else {
                                    subUFormattedPathDir = subPath.getPath();
                                    subFormattedPathDir = SyncUtils.getDirFromPath(subUFormattedPathDir);
                                    name = FilenameUtils.getName(subUFormattedPathDir);
                                }
                                FolderChangeObserverJobTask task = null;
                                if (subPath.isDirectory()) {
                                    task = new FolderChangeObserverJobTask(536805632, name, subFormattedPathDir, isSubDir? 1: 0);
                                    mFileObserverThreadPool.SubmitJob(System.currentTimeMillis(), 0, task);
                                    DebugLog.log("create pathDir:" + subFormattedPathDir + ", path:" + name);
                                } else {
                                    task = new FolderChangeObserverJobTask(256, name, subFormattedPathDir, isSubDir? 1: 0);
                                    mFileObserverThreadPool.SubmitJob(System.currentTimeMillis(), 0, task);
                                    DebugLog.log("create pathDir:" + subFormattedPathDir + ", path:" + name);
                                }
                            }
                        }
                    }

                    FileObserverItem fileObsItem = new FileObserverItem(null, item, true);
                    String remoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, formattedPathDir);
                    fileObsItem.mFileItem.setServerUniqueId(mFolderSyncServer);   //do not remove;
                    fileObsItem.mFileItem.setTargetPath(remoteDir);
                    // A folder item's path is its own directory. A file item's path (see the file
                    // branch) is the full file path.
                    fileObsItem.mFileItem.setPath(formattedPathDir);
                    Message msg = mEasyHandlerThread.useHandler().obtainMessage(MESSAGE_PREPARE_CREATE_FOLDER, event, 0, fileObsItem);
                    mEasyHandlerThread.useHandler().sendMessageDelayed(msg, 1000);
                } else {
                    item.setName(file.getName());
                    item.setSize(String.valueOf(file.length()));
                    item.setLocalLastModifyTime(String.valueOf(file.lastModified()));

                    StartMonitorFile(item, true);

                    FileObserverItem fileObsItem = new FileObserverItem(null, item, true);
                    String remoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, formattedPathDir);
                    fileObsItem.mFileItem.setServerUniqueId(mFolderSyncServer);   //do not remove;
                    fileObsItem.mFileItem.setTargetPath(remoteDir);
                    fileObsItem.mFileItem.setPath(targetPath);
                    Message msg = mEasyHandlerThread.useHandler().obtainMessage(MESSAGE_PREPARE_CREATE_FILE, event, 0, fileObsItem);
                    mEasyHandlerThread.useHandler().sendMessageDelayed(msg, 1000);
                }
            }
            return null;
        }

        public void onThreadStart(long l, int i, int i1) {

        }
    }

    private class FolderChangeObserver extends FileObserver {
        private static final int MOINTOR_MASK = FileObserver.MODIFY | FileObserver.ATTRIB |
                FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE |
                FileObserver.DELETE | FileObserver.MOVE_SELF;
        private String mPathDir = null;
        private boolean isStartedWatch = false;

        @Deprecated
        public FolderChangeObserver(String pathDir) {
            super(pathDir, MOINTOR_MASK);
            mPathDir = pathDir;
        }

        public FolderChangeObserver(@NonNull File path) {
            super(path, MOINTOR_MASK);
            // Directory paths are stored formatted, and file paths are stored as given.
            mPathDir = path.isDirectory()? SyncUtils.formatDir(path.getPath()): path.getPath();
        }


        @Override
        public void startWatching() {
            // Watching is skipped if the path is missing. Because the flag stays false, a later
            // call can still start it.
            if(!new QCL_File(mContext, mPathDir).exists()){
                return;
            }
            // The flag stops a second start on an observer that is already watching.
            if (!isStartedWatch) {
                super.startWatching();
                isStartedWatch = true;
            }
        }

        @Override
        public void stopWatching() {
            super.stopWatching();
            this.isStartedWatch = false;
        }

        @Override
        public void onEvent(int event, String path) {
            // Events on the watched path itself, such as MOVE_SELF, arrive with a null path and
            // stop here.
            if (path == null) {
                return;
            }
            try {
                DebugLog.log("SyncFileManager, event-3:" + event + ", pathDir:" + mPathDir + ", filename:" + path);
                FolderChangeObserverJobTask task = null;
                // Bits above the low 16 carry the directory flag
                int folderFlags = ~0xffff & event;
                event = event & 0xffff;
                boolean isFromFolder = folderFlags > 0;

                String pathDir = SyncUtils.formatDir(mPathDir), filename = path;
                String targetPath = SyncUtils.formatPath(isFromFolder, pathDir, filename);
                // Skipped names also clear any pending NAS-side action for their path.
                if(getSkipFileFilter(filename)){
                    removeFormattedPathToSyncActionByNasSide(isFromFolder, targetPath);
                    return;
                }

                QCL_File file = new QCL_File(mContext, targetPath);
                // Names containing the storage helper's dummy prefix are ignored.
                if(file.getName().contains(QCL_StorageHelper.DUMMY_PREFIX)){
                    return;
                }

                /**
                 * Delete and move events are handled even when the file no longer exists.
                 */
                if(event != FileObserver.DELETE && event != FileObserver.DELETE_SELF && event != FileObserver.MOVED_FROM && event != FileObserver.MOVED_TO &&
                        (!file.exists() || (!file.isDirectory() && !file.isFile()))) {
                    DebugLog.log("SyncFileManager, file not exist, event:" + event + ", pathDir:" + mPathDir + ", filename:" + path);
                    return;
                }
                DebugLog.log("SyncFileManager, event-1:" + event + ", pathDir:" + mPathDir + ", filename:" + path);

                task = new FolderChangeObserverJobTask(event, filename, mPathDir, folderFlags);
                CreateFileObserverThreadPool();
                // The job key is the hash of the string event + path + flags, so the same event on
                // the same path and flag always yields the same key. For example, event 2 on
                // "/x/a.txt" with flags 0 hashes "2/x/a.txt0".
                mFileObserverThreadPool.SubmitJob((event + targetPath + folderFlags).hashCode(), 0, task);
            } catch(Exception e){
                DebugLog.log(e);
            }
        }

        @Deprecated
        private void onRescan(int event, String path) {
            if(getSkipFileFilter(path)){
                return;
            }

            // Bits above the low 16 mark a folder, as in onEvent.
            boolean isFromFolder = (~0xffff & event) > 0;
            event = event & 0xffff;

            String targetPath = SyncUtils.formatPath(isFromFolder, mPathDir, path), formattedPathDir = isFromFolder? targetPath: SyncUtils.getDirFromPath(targetPath);
            QCL_File file = new QCL_File(mContext, targetPath);

            if (event == FileObserver.CREATE) {
                FileItem item = FileItem.valueOf(file);
                if(item == null){
                    return;
                }
                item.setDownloadDestPath(formattedPathDir);
                if (isFromFolder) {
                    item.setType(CommonResource.FOLDER_TYPE);
                    item.setName("");
                    StartMonitorFile(item, true);
                    if (file.isDirectory()) {
                        File[] files = file.listFiles();
                        if (files != null) {

                            for (File subPath : files) {
                                String subUFormattedPathDir = subPath.isDirectory() ? SyncUtils.getParentFolderDir(subPath.getPath()) : SyncUtils.getDirFromPath(subPath.getPath());
                                if (subPath.isDirectory()) {
                                    onRescan(536805632, subUFormattedPathDir);
                                    DebugLog.log("create subPath folder:" + subUFormattedPathDir);
                                } else {
                                    onRescan(FileObserver.CREATE, subUFormattedPathDir);
                                    DebugLog.log("create subPath file:" + subUFormattedPathDir);
                                }
                            }
                        }
                    }

                    FileObserverItem fileObsItem = new FileObserverItem(null, item, true);
                    String remoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, formattedPathDir);
                    fileObsItem.mFileItem.setServerUniqueId(mFolderSyncServer);   //do not remove;
                    fileObsItem.mFileItem.setTargetPath(remoteDir);
                    onHandleCreateEvent(true, mFolderSyncServer, fileObsItem.mFileItem.getPath());
                } else {
                    item.setName(file.getName());
                    item.setSize(String.valueOf(file.length()));
                    item.setLocalLastModifyTime(String.valueOf(file.lastModified()));

                    StartMonitorFile(item, true);

                    FileObserverItem fileObsItem = new FileObserverItem(null, item, true);
                    String remoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, formattedPathDir);
                    fileObsItem.mFileItem.setServerUniqueId(mFolderSyncServer);   //do not remove;
                    fileObsItem.mFileItem.setTargetPath(remoteDir);
                    onHandleCreateEvent(false, mFolderSyncServer, fileObsItem.mFileItem.getPath());
                }
            }
        }
    }

    private class SingleFileObserver extends FileObserver {
        // MODIFY | ATTRIB | MOVED_TO | DELETE = 646
        private static final int MOINTOR_MASK = 646;
        private String mPathDir = null;
        private boolean isStartedWatch = false;

        @Deprecated
        public SingleFileObserver(String path) {
            super(path, MOINTOR_MASK);
            mPathDir = path;
        }

        public SingleFileObserver(@NonNull File path) {
            super(path, MOINTOR_MASK);
            // Directories are normalised with formatDir and files keep their path as is, so full
            // paths built from mPathDir match the keys of mObserverSet.
            mPathDir = path.isDirectory() ? SyncUtils.formatDir(path.getPath()) : path.getPath();
        }

        /**
         * Start watching for events. The monitored file or directory must exist at
         * the time this method is called.
         */
        @Override
        public void startWatching() {
            QCL_File docFile = new QCL_File(mContext, mPathDir);
            if (!docFile.exists())
                return;

            // Calling startWatching again while already watching is a no-op, and a missing path
            // leaves the observer stopped so it can be started later.
            if (!isStartedWatch) {
                super.startWatching();
                isStartedWatch = true;
            }
        }

        /**
         * Stop watching for events. Some events may be in process, so events
         * may continue to be reported even after this method is called.
         */
        @Override
        public void stopWatching() {
            super.stopWatching();
            isStartedWatch = false;
        }

        @Override
        public void onEvent(int event, String path) {
            // Events that carry no relative path are dropped.
            if (path == null)
                return;

            if(getSkipFileFilter(path)){
                return;
            }

            // the high bits carry flags such as ISDIR, the low bits the event type
            int isFromFolder = ~0x0000FFFF & event;
            event &= 0x0000FFFF;
            // ISDIR is 0x40000000, so the masked flag stays positive and the test above 0 means
            // the event came from a directory.
            String fullPath = SyncUtils.formatPath( isFromFolder > 0 , SyncUtils.formatDir(mPathDir) , path);

            //check file
            if(event != DELETE && event != DELETE_SELF) {
                QCL_File docFile = new QCL_File(mContext, fullPath);
                if (!docFile.exists()) {
                    DebugLog.log("SyncFileManager, file not exist, event:" + event + ", pathDir:" + mPathDir + ", filename:" + path);
                    return;
                }
            }

            SingleFileObserverJobTask localJob = new SingleFileObserverJobTask(event, path, mPathDir, isFromFolder);
            CreateFileObserverThreadPool();
            // The job id hashes the concatenated string, e.g. event 2, "/a/b.txt" and flag 0 give
            // "2/a/b.txt0", so repeated identical events share one id.
            mFileObserverThreadPool.SubmitJob((event+fullPath+isFromFolder).hashCode(), 0, localJob);
        }
    }

    private final class SingleFileObserverJobTask extends QCL_ThreadPool.QCL_Job {
        private int event = 0;
        private String path = null;
        private String mPathDir = null;
        private int isFromFolder = 0;

        public SingleFileObserverJobTask(int event, String path, String pathDir, int isFromFolder) {
            this.event = event;
            this.path = path;
            this.mPathDir = pathDir;
            this.isFromFolder = isFromFolder;
        }

        public void onThreadStart(long id, int OwnerTid, int currentCountOfJobsExecuting) {
        }

        @Override
        public Long call() throws Exception {

            String fullPath = SyncUtils.formatPath( isFromFolder > 0 , SyncUtils.formatDir(mPathDir) , path);
            event &= 0x0000FFFF;
            DebugLog.log("SyncFileManager, event-4:" + event + ", pathDir:" + mPathDir + ", filename:" + path);
            // mObserverSet is keyed by full path, and the directory and name must also match the
            // stored item.
            FileObserverItem fileObserverItem = mObserverSet.get(fullPath);

            // only handle events of a file that is still being watched
            boolean isWatching = fileObserverItem != null &&
                    mPathDir.equals(fileObserverItem.getPathDir()) &&
                    path.equals(fileObserverItem.getPathFileName());
            if (!isWatching) {
                return null;
            }

            // DELETE and every other event fall through and post nothing.
            switch (event) {
                case FileObserver.MODIFY:
                case FileObserver.ATTRIB:
                case FileObserver.MOVED_TO:
                    // message 1: watched file event, debounced by one second per file
                    mEasyHandlerThread.useHandler().removeMessages(MESSAGE_PREPARE_UPLOAD, fileObserverItem);
                    Message message = null;
                    // arg1 is the event, arg2 the sync type ordinal and obj the watched item.
                    message = mEasyHandlerThread.useHandler().obtainMessage(MESSAGE_PREPARE_UPLOAD, event, TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal(), fileObserverItem);
                    mEasyHandlerThread.useHandler().sendMessageDelayed(message, 1000);

                    break;
            }
            return null;
        }

    }

}
