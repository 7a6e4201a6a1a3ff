package com.zendavel.qsyncpro.transferstatus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.broadcastreceiver.BatteryMonitorReceiver;
import com.zendavel.qsyncpro.commonModule.VersionController;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.database.BlackListDatabaseManager;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.BaseNasFileListHD;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.IOnListItemListener;
import com.zendavel.qsyncpro.settings.SettingsManager;
import com.zendavel.tutkcontroller.TutkTunnelWrapper;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.thread.QCL_EasyHandlerThread;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import org.apache.commons.io.FilenameUtils;

public class SyncFileManager
{
    private static SyncFileManager sInstance = null;
    private QCL_ThreadPool mFileObserverThreadPool = null;
    private Context mContext = null;
    private Hashtable<String, FileObserverItem> mObserverSet = new Hashtable<>();
    private Hashtable<String, FileObserver> mObserverItemSet = new Hashtable<>();
    private boolean mIsCharging = false;
    private BatteryMonitorReceiver mBatteryMonitorReceiver = null;
    @Nullable
    private QCL_Server mCurrentLoggedInServer = null;
    private boolean mIsDoingSetOfflineFiles = false;
    private boolean mIsDoingCancelOfflineFiles = false;
    private HashMap<String, IOnListItemListener> mIOnListItemListenerSet = new HashMap<>();
    private String mFolderSyncServer = null;
    private String mEventMoveFromPath = null;
    private HashSet<String> mEventMoveFromSet = new HashSet<>();
    private HashMap<String, String> mEventRenameLostMap = new HashMap<>();
    private String mEventMoveFromDir = null;
    private boolean mIsHandlingDelete = false;
    private Thread mPrepareFileObserverThread = null;
    private QCL_EasyHandlerThread mEasyHandlerThread = null;
    private QCL_EasyHandlerThread mRecycleRecoveryThread = null;
    private HashSet<Integer> mPreDownloadItemSet = new HashSet<>();
    /**
     * Runs on mEasyHandlerThread, so every event below is handled one at a time. Codes 1, 4 and 5
     * expect a FileObserverItem in obj, code 8 a FileObserver, and codes 2 and 3 a String that is
     * only logged.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @SuppressWarnings("unused")
        public boolean handleMessage(Message paramAnonymousMessage)
        {
            switch (paramAnonymousMessage.what) {
                default:
                    break;
                case 1:
                    int lastFlags = paramAnonymousMessage.arg1;
                    SyncFileManager.FileObserverItem localMoveFileObserverItem = (SyncFileManager.FileObserverItem)paramAnonymousMessage.obj;
                    FileItem localFileItem = localMoveFileObserverItem.mFileItem;
                    // arg2 must be a valid SyncType ordinal; any other value throws
                    // ArrayIndexOutOfBoundsException here.
                    TransferTaskParam.SyncType syncType = TransferTaskParam.SyncType.values()[paramAnonymousMessage.arg2];
                    onHandleModifyEvent(false, localMoveFileObserverItem.mFileItem.getServerUniqueId(), localFileItem, syncType);
                    break;
                case 2:
                    DebugLog.log("SyncFileManager, message delete file:" + (String)paramAnonymousMessage.obj);
                    break;
                case 3:
                    DebugLog.log("SyncFileManager, message delete folder:" + (String)paramAnonymousMessage.obj);
                    break;
                case 4:
                    SyncFileManager.FileObserverItem dirFileObserverItem = (SyncFileManager.FileObserverItem)paramAnonymousMessage.obj;
                    String dirPath = SyncUtils.formatDir(dirFileObserverItem.mFileItem.getPath());
                    String dirServerUniqueId = dirFileObserverItem.mFileItem.getServerUniqueId();
                    onHandleCreateEvent(true,dirServerUniqueId, dirPath);
                    DebugLog.log("SyncFileManager, message create folder:" + dirPath);
                    break;
                case 5:
                    SyncFileManager.FileObserverItem fileObserverItem = (SyncFileManager.FileObserverItem)paramAnonymousMessage.obj;
                    String params = fileObserverItem.mFileItem.getPath();
                    // Only an empty path is rebuilt from destination dir plus name, e.g.
                    // "/sdcard/Sync/" + "a.txt" gives "/sdcard/Sync/a.txt". A null path is passed
                    // on unchanged.
                    if ((params != null) && (params.isEmpty())) {
                        params = fileObserverItem.mFileItem.getDownloadDestPath() + fileObserverItem.mFileItem.getName();
                    }
                    String serverUniqueId = fileObserverItem.mFileItem.getServerUniqueId();
                    onHandleCreateEvent(false, serverUniqueId, params);
                    DebugLog.log("SyncFileManager, message create file:" + params);
                    break;
                // Runs after a move-from has been recorded. Any path still in mEventMoveFromSet
                // had no matching move-to inside a watched folder.
                case 8:
                    // Moved-from paths without a matching move-to are handled as deletions
                    try
                    {
                        Iterator params1;
                        FileObserver localFileObserver = (FileObserver)paramAnonymousMessage.obj;
                        if (localFileObserver == null) {
                            break;
                        }
                        // Nothing happens unless a move-from directory was recorded, so a stray
                        // check message is a no-op.
                        if ((mEventMoveFromDir != null) && (mEventMoveFromSet != null))
                        {
                            params1 = mEventMoveFromSet.iterator();
                            while (params1.hasNext())
                            {
                                String filePath = (String)params1.next();
                                // The rename-lost map replaces the recorded path before
                                // classifying it.
                                if (mEventRenameLostMap.containsKey(filePath))
                                {
                                    filePath = (String) mEventRenameLostMap.get(filePath);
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
                case 7:

                    // arg1 is a string resource id; arg2 == 1 selects a long toast, any other
                    // value a short one.
                    int prefsResId = paramAnonymousMessage.arg1;
                    int length = paramAnonymousMessage.arg2;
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
        public void onPowerChanged(boolean paramAnonymousBoolean1, boolean paramAnonymousBoolean2, boolean paramAnonymousBoolean3)
        {
            DebugLog.log("PowerConnection, usbCharge:" + paramAnonymousBoolean1 + ", acCharge:" + paramAnonymousBoolean2 + ", wirelessCharge:" + paramAnonymousBoolean3);
            // Any one of USB, AC or wireless power counts as charging.
            SyncFileManager.this.mIsCharging = (paramAnonymousBoolean1) || (paramAnonymousBoolean2) || (paramAnonymousBoolean3);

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
    private SyncFileManager(Context paramContext)
    {
        mContext = paramContext;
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
    public static synchronized SyncFileManager getInstance(Context paramContext)
    {
        if (sInstance == null) {
            sInstance = new SyncFileManager(paramContext);
        }
        return sInstance;
    }

    /**
     * Activity contexts are refused, because the process-wide singleton would keep a destroyed
     * Activity reachable.
     */
    public void setContext(Context paramContext)
    {
        if ((paramContext instanceof Activity)) {
            return;
        }
        mContext = paramContext;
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

    public final void setLoginServer(QCL_Server paramQCL_Server)
    {
        this.mCurrentLoggedInServer = paramQCL_Server;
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

    /**
     * Links one observer to the file it watches; isFolderSync marks whether it belongs to folder
     * sync. It is marked as watching from construction.
     */
    private class FileObserverItem
    {
        FileObserver mSingleFileObserver;
        FileItem mFileItem;
        boolean isWatching = false;
        boolean isFolderSync = false;

        public FileObserverItem(FileObserver observer, FileItem fileItem, boolean isFolderSync)
        {

            this.mSingleFileObserver = observer;
            this.mFileItem = fileItem;
            this.isWatching = true;
            this.isFolderSync = isFolderSync;
        }

        /**
         * The directory is the item's download destination, not the parent of getPath().
         */
        public String getPathDir()
        {
            return this.mFileItem.getDownloadDestPath();
        }

        public String getPathFileName()
        {
            return this.mFileItem.getName();
        }

        public boolean isWatching()
        {
            return this.isWatching;
        }

        public void setWatching(boolean isWatching)
        {
            this.isWatching = isWatching;
        }
    }
}
