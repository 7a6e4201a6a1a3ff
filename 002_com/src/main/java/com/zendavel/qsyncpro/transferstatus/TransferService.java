/*
 * Runs as an Android service that keeps one TransferProcess for each transfer type code and sends
 * every query and command for a type to that process. onCreate builds and initializes the
 * processes. Each start command initializes the app's singleton managers, registers up to four
 * broadcast receivers, and can move the service into or out of the foreground; the shutdown action
 * tears those managers down instead. Processes report task events back through this service's
 * Observer callback, which passes each event to the process for the task's type. Bound clients get
 * the instance through TransferServiceBinder and call the public per-type methods.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.NotificationMgr;
import com.zendavel.qsyncpro.common.broadcastreceiver.AlarmReceiver;
import com.zendavel.qsyncpro.common.broadcastreceiver.ConnectivityChangeBroadcastReceiver;
import com.zendavel.qsyncpro.common.broadcastreceiver.ExternalStorageReceiver;
import com.zendavel.qsyncpro.common.broadcastreceiver.ScreenStateReceiver;
import com.zendavel.qsyncpro.common.component.SummaryInfo;
import com.zendavel.qsyncpro.common.util.ItemProcessListenerInterface;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.nasfilelist.CloseAppDialogActivity;
import com.zendavel.qsyncpro.nasfilelist.FileOperateManager;
import com.zendavel.qsyncpro.nasfilelist.FilterDirManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.settings.SettingsManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.zendavel.tutkcontroller.TutkTunnelWrapper;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts both as the bound service and as the single Observer shared by every TransferProcess it
 * creates, so task events from all types arrive at one update method.
 */
public class TransferService extends Service implements Observer {
    private final IBinder mBinder = new TransferServiceBinder();
    /**
     * Keyed by type code and filled only by prepareTransferProcessMap. A code without an entry
     * makes every public accessor return its fixed default instead of throwing.
     */
    private HashMap<TypeCode, TransferProcess> mTransferProcessMap = new HashMap<TypeCode, TransferProcess>();
    private Context mContext = null;
    /**
     * Set to this service, and handed to each TransferProcess constructor so their task
     * notifications come back to update().
     */
    private Observer mObserver = this;
    /**
     * Kept only so setStatusListener can push the same listener to each process; the processes
     * hold their own references.
     */
    private OnTransferStatusListener mStatusListener = null;
    private ItemProcessListenerInterface mItemProcessListener = null;
    private SyncFileManager mSyncFileManager = null;
    /**
     * These receiver fields double as registration flags: onStartCommand registers a receiver only
     * while its field is null, and onDestroy unregisters and clears each non-null one.
     */
    private ConnectivityChangeBroadcastReceiver mConnectivityChangeBR = null;
    private AlarmReceiver mAlarmReceiver = null;
    private ExternalStorageReceiver mExternalStorageReceiver = null;
    private ScreenStateReceiver mScreenStateReceiver = null;

    /**
     * Start-command action that tears down transfer, sync and media state and skips the
     * initialization path; public so other classes can build the intent.
     */
    public static final String ACTION_SHUTDOWN_SERVICE = "ACTION_SHUTDOWN_SERVICE";
    /**
     * Start-command actions checked after initialization to move the service into or out of the
     * foreground; visible only within the package.
     */
    static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    @Override
    public void onCreate() {
        DebugLog.log("onCreate() called");
        super.onCreate();
        // Must be assigned before prepareTransferProcessMap, because every TransferProcess
        // constructor receives mContext.
        mContext = getApplicationContext();

        // Processes are created first and then each gets onInit, so onInit runs only after all
        // four exist. HashMap iteration gives no fixed order between the types.
        prepareTransferProcessMap();
        if (mTransferProcessMap != null)
            for (Map.Entry entry : mTransferProcessMap.entrySet()) {
                ((TransferProcess)entry.getValue()).onInit();
            }
        QBW_ServerController serverController = new QBW_ServerController(this);
        // Skips init while the controller reports it is already initializing, so overlapping
        // service creations do not start a second init.
        if (!serverController.isIniting()) {
            long start = System.currentTimeMillis();
            serverController.init();
            // Logs whether this ran on the main looper and how many milliseconds init took,
            // measured from the start timestamp taken just before the call.
            DebugLog.log("Current Running thread in TransferService at: " + (Looper.myLooper() == Looper.getMainLooper()) + ",time:" + (System.currentTimeMillis() - start));
        } else {
            DebugLog.log("server controller is initing");
        }
    }

    @Override
    public void onDestroy() {
        Log.v("TransferService", "onDestroy");
        // Each process gets onDeInit before the receivers are removed, the reverse of setup, where
        // processes come first in onCreate.
        if (mTransferProcessMap != null)
            for (Map.Entry entry : mTransferProcessMap.entrySet()) {
                ((TransferProcess)entry.getValue()).onDeInit();
            }

        // Each field is nulled after unregistering, so no later path tries to unregister the same
        // receiver object again.
        unregisterReceiverQuietly(mConnectivityChangeBR);
        mConnectivityChangeBR = null;
        unregisterReceiverQuietly(mAlarmReceiver);
        mAlarmReceiver = null;
        unregisterReceiverQuietly(mExternalStorageReceiver);
        mExternalStorageReceiver = null;
        unregisterReceiverQuietly(mScreenStateReceiver);
        mScreenStateReceiver = null;

        super.onDestroy();
    }

    /**
     * Unregisters a receiver and ignores null. Any exception is printed and swallowed, for example
     * the IllegalArgumentException Android throws for a receiver that is not registered, so one
     * failure does not stop the others in onDestroy.
     */
    private void unregisterReceiverQuietly(BroadcastReceiver receiver) {
        if (receiver == null)
            return;
        try {
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v("TransferService", "onBind");
        // Always the same binder instance. Clients cast it to TransferServiceBinder and call
        // getService to get this object directly.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v("TransferService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.v("TransferService", "onLowMemory");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.v("TransferService", "onRebind");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("TransferService", "onStartCommand");

        // A null intent, which Android delivers when it restarts a sticky service, skips both the
        // shutdown branch and the foreground switch but still runs all the initialization below.
        if (intent != null) {
            String intentAction = intent.getAction();
            Log.v("TransferService", "intentAction:" + intentAction);
            if (ACTION_SHUTDOWN_SERVICE.equals(intentAction)) {

                // The shutdown order is: leave the foreground, deinitialize TransferManager,
                // destroy folder sync, release the three media players, then close transfer
                // notifications.
                stopForegroundService();

                TransferManager.deInitialize();

                // stop folder sync service
                SyncFileManager.getInstance(mContext).onDestroy();

                // Dispose media players and related resources before shutting down.
                MediaPlayerManager.deInitialize("photo");
                MediaPlayerManager.deInitialize("audio");
                MediaPlayerManager.deInitialize("video");

                NotificationMgr.getInstance().closeAllTransferNotification(mContext);
                // Returns before any of the initialization and receiver registration below, so a
                // shutdown request never re-creates the state it just tore down.
                return super.onStartCommand(intent, flags, startId);
            }
        }

        TutkTunnelWrapper.acquireSingletonObject();
        TutkTunnelWrapper.acquireSingletonObject();

        // These singleton setup calls run on every non-shutdown start command, not only the first,
        // so each of them is invoked again on repeated starts.
        SettingsManager.getInstance().initQsyncStorageInfo(mContext);
        mSyncFileManager = SyncFileManager.getInstance(mContext);
        // The service itself is passed here, not the application context used for the other
        // managers.
        mSyncFileManager.setContext(this);
        FilterDirManager.getInstance(mContext).initFilterList(true);
        FileOperateManager.getInstance(mContext);
        FolderSyncPairManager.getInstance(mContext).initPairFolderInfo();
        // Runs only after the filter list and pair-folder info above have been loaded.
        mSyncFileManager.initFolderSync();

        SyncFileConflictPolicy.getInstance(mContext);
        TransferManager.initialize(mContext, null);

        // TransferStatusManager is initialized only after TransferManager.initialize has run.
        TransferStatusManager.getInstance(mContext).init();

        // Each receiver is registered in its own try block, so an exception from one registration
        // does not keep the remaining receivers from registering.
        try {
            // The field is assigned before registerReceiver runs, so if registration throws the
            // field stays set and later start commands do not try again.
            if (mConnectivityChangeBR == null) {
                mConnectivityChangeBR = new ConnectivityChangeBroadcastReceiver();
                mContext.registerReceiver(mConnectivityChangeBR, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mExternalStorageReceiver == null) {
                ExternalStorageReceiver receiver = ExternalStorageReceiver.getInstance();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_EJECT);
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                // Media mount and eject broadcasts carry a file: URI for the volume, and an
                // IntentFilter with no data scheme would not match intents that carry data, so the
                // scheme is required for this receiver to fire.
                filter.addDataScheme("file");
                mContext.registerReceiver(receiver, filter);
                // Assigned only after registerReceiver returns, so a failed registration leaves
                // the field null and the next start command tries again.
                mExternalStorageReceiver = receiver;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(mAlarmReceiver == null) {
                mAlarmReceiver = new AlarmReceiver();
                // Like the other receivers, it is registered on the application context, not on
                // this service, so onDestroy unregisters it there.
                IntentFilter intentFilter = new IntentFilter("com.zendavel.qsyncpro.autosync.interval");
                // This filter matches only the one custom action string, so the receiver hears
                // nothing but that action.
                mContext.registerReceiver(mAlarmReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mScreenStateReceiver == null) {
                // The receiver comes from a shared getInstance, and as with the storage receiver,
                // the field is set only once registration succeeds.
                ScreenStateReceiver mScreenStateManager = ScreenStateReceiver.getInstance();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                mContext.registerReceiver(mScreenStateManager, filter);
                mScreenStateReceiver = mScreenStateManager;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Placed after the managers above are initialized and before the session manager is set
        // up.
        CommonResource.setContext(mContext);

        // The isInited check makes the session manager configuration happen once per process, even
        // though this code runs on every start command.
        if (!QBW_SessionManager.getSingletonObject().isInited()) {
            QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(mContext).setAuthenticationAPI(new AuthController(mContext)).seLoginStatusListener(null).setSupportRedirect(true).build());
        }

        //**************** start foreground service ****************//
        if (intent != null) {
            // The foreground switch runs last, after all managers and receivers are in place. An
            // action other than the two foreground ones leaves the foreground state unchanged.
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_START_FOREGROUND_SERVICE)) {
                    startForegroundService();
                    DebugLog.log("TransferService - Foreground service is started.");
                } else if (action.equals(ACTION_STOP_FOREGROUND_SERVICE)) {
                    stopForegroundService();
                    DebugLog.log("TransferService - Foreground service is stopped.");
                }
            }
        }
        // Both exit paths return the base Service default start mode, so restart behavior is the
        // framework's and not chosen here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.v("TransferService", "onTaskRemoved");
        // Swallows any exception from closing the shared dialog, so removing the task from recents
        // never throws out of this callback.
        try {
            QBU_DialogMgr.getInstance().closeDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.v("TransferService", "onTrimMemory");
    }

    private void startForegroundService() {
        DebugLog.log("TransferService - Start foreground service.");

        // Builds the ongoing notification that startForeground requires: tapping it reopens the
        // app's launch activity, and its action button opens CloseAppDialogActivity.
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent startIntent;
        PendingIntent startPendingIntent;
        startIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        if (startIntent != null) {
            // CLEAR_TOP brings an existing instance of the launch activity forward instead of
            // stacking a new one. The flag is added only when the package manager returns a launch
            // intent.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Both PendingIntents here use request code 0, but they target different activities, so
        // Android treats them as separate intents and the second does not replace the first.
        startPendingIntent = PendingIntent.getActivity(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;

        // Notification channels exist only from Android O, and a builder needs a channel id there.
        // Re-creating a channel with the same id on each start does not make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String CHANNEL_ONE_ID = String.valueOf(5664785);
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ONE_ID, "Channel Service", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(TransferService.this, CHANNEL_ONE_ID);
        } else {
            builder = new NotificationCompat.Builder(TransferService.this);
        }

        builder.setContentIntent(startPendingIntent);
        builder.setSmallIcon(R.drawable.ic_launcher_qsync);
        builder.setOnlyAlertOnce(true);
        builder.setContentTitle(getString(R.string.appName));
        builder.setContentText(getString(R.string.str_current_running));
        builder.setWhen(System.currentTimeMillis());
        Intent closeQsyncIntent = new Intent(getBaseContext(), CloseAppDialogActivity.class);
        // Opens a dialog activity rather than acting directly, so closing the app completely goes
        // through CloseAppDialogActivity.
        PendingIntent closePendingIntent = PendingIntent.getActivity(this, 0, closeQsyncIntent, 0);
        builder.addAction(R.drawable.ic_launcher_qsync, getString(R.string.close_app_completely_notification), closePendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);

        // The notification id is fixed, so repeated starts update one notification.
        // stopForeground(true) in stopForegroundService removes this same notification.
        startForeground(5664768, builder.build());

        DebugLog.log("TransferService - Start foreground service");
    }

    private void stopForegroundService() {
        DebugLog.log("TransferService - Stop foreground service.");
        // Passing true also removes the ongoing notification posted by startForeground.
        stopForeground(true);
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            // Every notifier is expected to be a TransferTask with a TaskResult argument. A wrong
            // type throws ClassCastException, which the catch below logs and drops.
            TransferTask task = (TransferTask) o;
            TaskResult ret = (TaskResult) arg;
            TypeCode typeCode = task.getActionType();
            // A task whose action type has no process, such as any code not added in
            // prepareTransferProcessMap, is ignored.
            if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
                return;
            // The original Observable and argument are passed on unchanged, so each process sees
            // exactly what the task reported.
            mTransferProcessMap.get(typeCode).update(o, arg);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Local binder: getService returns this service object itself, so bound clients call its
     * methods directly instead of through IPC.
     */
    public class TransferServiceBinder extends Binder {
        public TransferService getService() {
            return TransferService.this;
        }
    }

    /**
     * Every per-type method below follows the same pattern: look up the process for the code and
     * delegate, or return a fixed default when there is none. Methods marked synchronized lock on
     * the service object, so they are serialized against each other but not against the
     * unsynchronized getters.
     */
    public synchronized boolean stopProcessingNotification(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return false;

        return mTransferProcessMap.get(typeCode).stopProcessingNotification();
    }

    /**
     * True only when the process reports at least one incomplete file; a missing process or a
     * count of 0 both give false.
     */
    public synchronized boolean isWorking(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return false;
        else if (mTransferProcessMap.get(typeCode).getFileIncompleteCount() > 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the process's own list when it exists, and otherwise a fresh empty list, so callers
     * never get null.
     */
    public ArrayList<FileItem> getTransferringProcessList(TypeCode typeCode) {
        ArrayList<FileItem> arrEmptyListFileItem = new ArrayList<FileItem>();

        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return arrEmptyListFileItem;

        return mTransferProcessMap.get(typeCode).getTransferringProcessList();
    }

    public ArrayList<FileItem> getTransferProcessList(TypeCode typeCode) {
        ArrayList<FileItem> arrListFileItem = new ArrayList<FileItem>();

        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return arrListFileItem;

        // Copies the elements into a new ArrayList, so adding or removing entries in the returned
        // list does not change the process's list.
        arrListFileItem.addAll(mTransferProcessMap.get(typeCode).getTransferProcessList());
        return arrListFileItem;
    }

    /**
     * Unsynchronized, like the other counters and getters here, so it can read while a
     * synchronized command is running.
     */
    public long getRunningTransferTaskCount(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return 0;

        return mTransferProcessMap.get(typeCode).runningTransferTaskCount();
    }

    /**
     * Null means there is no process for the type code; otherwise the process's lookup by taskId
     * decides the result.
     */
    public FileItem getRunningTransferTaskFileItem(TypeCode typeCode, long taskId) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return null;

        return mTransferProcessMap.get(typeCode).runningTransferTask(taskId);
    }

    //检查所有TypeCode是否包含
    public synchronized boolean hasTasks(QCL_Server server) {
        // Stops at the first process that reports a task for the server, so the result means "any
        // type"; the HashMap order only affects how many processes are asked.
        if(mTransferProcessMap != null) {
            boolean ret = false;
            for(Map.Entry entry : mTransferProcessMap.entrySet()) {
                ret = ((TransferProcess)entry.getValue()).hasTasks(server);
                if(ret) {
                    break;
                }
            }
            return ret;
        }
        return false;
    }

    /**
     * Checks only the process for the given code.
     */
    public synchronized boolean hasTasks(TypeCode typeCode, QCL_Server server) {
        if(mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null) {
            return false;
        }
        return mTransferProcessMap.get(typeCode).hasTasks(server);
    }

    @Deprecated
    public synchronized boolean isInTransferProcessList(TypeCode typeCode, FileItem fromItem) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return false;

        return mTransferProcessMap.get(typeCode).isInTransferProcessList(fromItem);
    }

    /**
     * Without a process this builds a zero summary: four "0" strings and Float.toString(0), which
     * is "0.0".
     */
    public SummaryInfo getTransferProcessStatusInfo(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return new SummaryInfo(mContext, Integer.toString(0), Integer.toString(0), Integer.toString(0), Integer.toString(0), Float.toString(0));

        return mTransferProcessMap.get(typeCode).getTransferProcessStatusInfo();
    }

    /**
     * A missing process is reported as SUBMIT_ERR_DROP_LOG instead of null, so callers always get
     * a SubmitTaskResult to check.
     */
    public synchronized FolderSyncManager.SubmitTaskResult addTransferProcessItem(TypeCode typeCode, TransferTaskParam taskParam, boolean bFromJNI, QCL_FileTransferPolicy.OverWriteRule overWriteRule) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;

        return mTransferProcessMap.get(typeCode).addProcessItem(taskParam, bFromJNI, overWriteRule);
    }

    public synchronized void removeTransferProcessItem(TypeCode typeCode, FileItem fromItem, boolean isManualTask) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).removeProcessItem(fromItem, isManualTask);
    }

    synchronized void removeTransferProcessItemFromDB(TypeCode typeCode, QCL_Server server, FileItem fromItem) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).deleteFileInfoFromDB(server, fromItem);
    }

    /**
     * Not synchronized, so a lookup can run while another thread is inside a synchronized add or
     * remove.
     */
    public TransferExTask getTask(TypeCode typeCode, FileItem fileItem) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return null;

        return mTransferProcessMap.get(typeCode).getTask(fileItem);
    }

    public boolean hasTask(TypeCode typeCode, FileItem fileItem) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return false;

        return mTransferProcessMap.get(typeCode).hasTask(fileItem);
    }

    public void notifyTaskManagerThread(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).notifyTaskManagerThread();
    }

    /**
     * startItem and startItemForce3G differ only in the boolean passed to the process: false here,
     * true in the Force3G variant.
     */
    public synchronized void startItem(TypeCode typeCode, final FileItem item) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).startItem(item, false);
    }

    public synchronized void startItemForce3G(TypeCode typeCode, final FileItem item) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).startItem(item, true);
    }

    public synchronized void updateTransferringStatusNow(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).updateTransferringStatusNow();
    }

    public synchronized void updateAllIncompletedTaskOverwritePolicy(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).updateAllIncompleteTaskOverwritePolicy();
    }

    public synchronized void changeAllIncompletedTaskDownloadPath(TypeCode typeCode, String newDownloadPath, boolean isFloderSync) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).changeAllIncompleteTaskDownloadPath(newDownloadPath, isFloderSync);
    }

    /**
     * Same false/true split as startItem: this passes false, and startAllIncompletedTasksForce3G
     * passes true.
     */
    public synchronized void startAllIncompletedTasks(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).startAllIncompleteTasks(false);
    }

    public synchronized void startAllIncompletedTasksForce3G(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).startAllIncompleteTasks(true);
    }

    public synchronized void startAllOverwriteSkippedTasks(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).startAllOverwriteSkippedTasks();
    }

    /**
     * A null uiCallback selects the process's no-argument stopAllTasks; otherwise the callback
     * overload receives it.
     */
    public synchronized void stopAllTasks(TypeCode typeCode, TransferManager.ITransferCenterUICallback uiCallback) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        if (uiCallback == null) {
            mTransferProcessMap.get(typeCode).stopAllTasks();
        } else {
            mTransferProcessMap.get(typeCode).stopAllTasks(uiCallback);
        }
    }

    /**
     * pauseType is passed through unchecked. pauseTasks below does the same but limits the pause
     * to the given task ID list.
     */
    public synchronized void pauseAllTasks(TypeCode typeCode, int pauseType) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).pauseAllTasks(pauseType);
    }

    public synchronized void pauseTasks(TypeCode typeCode, int pauseType, List<String> taskIDList) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).pauseTasks(pauseType, taskIDList);
    }

    public synchronized void removeAllCompletedTasks(TypeCode typeCode, boolean isManualTask) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).removeAllCompletedTasks(isManualTask);
    }

    public synchronized void removeAllServerTasks(TypeCode typeCode, QCL_Server server, boolean isManualTask) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).removeAllServerTasks(server, isManualTask);
    }

    public synchronized void removeCurrentNasUserAllTasks(TypeCode typeCode, QCL_Server server, boolean isManualTask) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).removeCurrentNasUserAllTasks(server, isManualTask);
    }

    public synchronized void removeAllTasks(TypeCode typeCode, boolean isManualTask) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).removeAllTasks(isManualTask);
    }

    /**
     * Unlike stopAllTasks, the uiCallback is passed on even when it is null.
     */
    public synchronized void removeIncompleteTasks(TypeCode typeCode, boolean isManualTask, TransferManager.ITransferCenterUICallback uiCallback) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).removeIncompleteTasks(isManualTask, uiCallback);
    }

    public synchronized void removeAllFolderSyncItems(TypeCode typeCode, String nasRootPath) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).removeAllFolderSyncItems(nasRootPath);
    }

    public synchronized void removeFolderSyncItems(TypeCode typeCode, String nasRootPath, String NasItemPath) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        // Always passes false as the second argument, so callers cannot choose that flag through
        // this method.
        mTransferProcessMap.get(typeCode).removeFolderSyncItems(nasRootPath, false, NasItemPath);
    }

    public synchronized void stopItem(TypeCode typeCode, FileItem item) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        // Always passes true as the second argument to stopItem.
        mTransferProcessMap.get(typeCode).stopItem(item, true);
    }

    /**
     * An empty string means there is no process for the type code.
     */
    public synchronized String getServerName(TypeCode typeCode, FileItem item) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return "";

        return mTransferProcessMap.get(typeCode).getServerName(item);
    }

    /**
     * Returns -1 when there is no process, so callers can tell "no process" apart from 0 progress.
     * getAverageSpeed uses the same -1 sentinel.
     */
    public synchronized int getProgress(TypeCode typeCode, FileItem item) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return -1;

        return mTransferProcessMap.get(typeCode).getProgress(item);
    }

    public synchronized float getAverageSpeed(TypeCode typeCode, FileItem item) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return -1;

        return mTransferProcessMap.get(typeCode).getAverageSpeed(item);
    }

    /**
     * Both length getters return 0 when there is no process, which cannot be told apart from a
     * real zero-length file.
     */
    public synchronized long getTransferedFileLengthInBytes(TypeCode typeCode, FileItem item) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return 0;

        return mTransferProcessMap.get(typeCode).getTransferredFileLengthInBytes(item);
    }

    public synchronized long getTotalFileLengthInBytes(TypeCode typeCode, FileItem item) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return 0;

        return mTransferProcessMap.get(typeCode).getTotalFileLengthInBytes(item);
    }

    public String getInsertTime(TypeCode typeCode, FileItem item) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return "";

        return mTransferProcessMap.get(typeCode).getInsertTime(item);
    }

    /**
     * Each of these count getters returns 0 when there is no process for the type.
     */
    public int getFileTotalCount(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return 0;

        return mTransferProcessMap.get(typeCode).getFileTotalCount();
    }

    public int getFileTransferringTotalCount(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return 0;

        return mTransferProcessMap.get(typeCode).getTransferringTotal();
    }

    /**
     * Does nothing for a type code without a process; otherwise the process marks its transfers
     * completed.
     */
    public void setFileTransferComplete(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).setTransferringCompleted();
    }

    public int getFileCompletedCount(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return 0;

        return mTransferProcessMap.get(typeCode).getFileCompletedCount();
    }

    public int getFileFailedCount(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return 0;

        return mTransferProcessMap.get(typeCode).getFileFailedCount();
    }

    public int getFileWaitingCount(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return 0;

        return mTransferProcessMap.get(typeCode).getFileWaitingCount();
    }

    public int getFileIncompleteCount(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return 0;

        return mTransferProcessMap.get(typeCode).getFileIncompleteCount();
    }

    /**
     * Unlike the count getters this one is synchronized; it also returns 0 when there is no
     * process.
     */
    public synchronized float getTransferRate(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return 0;

        return mTransferProcessMap.get(typeCode).getTransferRate();
    }

    public void setStatusListener(OnTransferStatusListener statusListener) {
        mStatusListener = statusListener;
        // EnumSet.range covers every TypeCode declared from TYPE_SYNC_UPLOAD to TYPE_AUTO_UPLOAD
        // in enum order. Codes in that range without a process, TYPE_AUTO_UPLOAD among them, are
        // skipped by setOnStatusListener.
        EnumSet<TypeCode> range = EnumSet.range(TypeCode.TYPE_SYNC_UPLOAD, TypeCode.TYPE_AUTO_UPLOAD);
        for (TypeCode element : range) {
            setOnStatusListener(element, mStatusListener);
        }
    }

    /**
     * Returns false when there is no process; otherwise passes on the process's own result.
     */
    public boolean notifyProgressData(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return false;

        return mTransferProcessMap.get(typeCode).notifyProgressData();
    }

    public synchronized boolean isFileInfoExist(TypeCode typeCode, QCL_Server server, FileItem item) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return false;

        return mTransferProcessMap.get(typeCode).isFileInfoExist(server, item);
    }

    public synchronized boolean isOnTasksPreparing(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return false;

        return mTransferProcessMap.get(typeCode).isOnTasksPreparing();
    }

    public synchronized boolean isTaskExecuting(TypeCode typeCode) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return false;

        return mTransferProcessMap.get(typeCode).isTaskExecuting();
    }

    /**
     * Uses the same enum range as setStatusListener, so the two listeners reach exactly the same
     * set of processes.
     */
    public void setItemProcessListener(ItemProcessListenerInterface itemProcessListener) {
        mItemProcessListener = itemProcessListener;
        EnumSet<TypeCode> range = EnumSet.range(TypeCode.TYPE_SYNC_UPLOAD, TypeCode.TYPE_AUTO_UPLOAD);
        for (TypeCode element : range) {
            setOnProcessListener(element, mItemProcessListener);
        }
    }

    /**
     * Private helpers with the same missing-process check, so setting a listener for a code
     * without a process does nothing.
     */
    private void setOnStatusListener(TypeCode typeCode, OnTransferStatusListener statusListener) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).setOnStatusListener(statusListener);
    }

    private void setOnProcessListener(TypeCode typeCode, ItemProcessListenerInterface itemProcessListener) {
        if (mTransferProcessMap == null || mTransferProcessMap.get(typeCode) == null)
            return;

        mTransferProcessMap.get(typeCode).setOnProcessListener(itemProcessListener);
    }

    /**
     * Creates exactly four processes, each with the service as observer. The map is never modified
     * anywhere else, so these are the only type codes the public methods serve.
     */
    private void prepareTransferProcessMap() {
        mTransferProcessMap.put(TypeCode.TYPE_SYNC_DOWNLOAD, new TransferProcess(mContext, mObserver, TypeCode.TYPE_SYNC_DOWNLOAD));
        mTransferProcessMap.put(TypeCode.TYPE_SYNC_UPLOAD, new TransferProcess(mContext, mObserver, TypeCode.TYPE_SYNC_UPLOAD));

        // Plain download and upload are added as separate entries from the two sync types, so
        // their queues and counts are kept apart.
        mTransferProcessMap.put(TypeCode.TYPE_DOWNLOAD, new TransferProcess(mContext, mObserver, TypeCode.TYPE_DOWNLOAD));
        mTransferProcessMap.put(TypeCode.TYPE_UPLOAD, new TransferProcess(mContext, mObserver, TypeCode.TYPE_UPLOAD));
    }
}
