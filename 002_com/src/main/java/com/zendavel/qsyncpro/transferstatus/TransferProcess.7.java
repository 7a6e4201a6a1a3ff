package com.zendavel.qsyncpro.transferstatus;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferProcess {

    private enum AllTaskStatus {
        ALL_START,
        ALL_STOP,
        ALL_PAUSE,
    }

    /**
     *  CLASS OBJECT DEFINE
     */
    private static class MultiPartFileItem extends FileItem {
    }

    private Context mContext = null;

    /**
     *  RUNTIME VARIABLES
     */
    private float mTransferRate = 0.0f;

    /**
     * Holds FileItem elements without a type parameter; readers cast each element to FileItem.
     */
    private CopyOnWriteArrayList mTransferProcessList = new CopyOnWriteArrayList(new ArrayList<FileItem>());

    private TypeCode mType = TypeCode.TYPE_UNKNOW;

    /**
     * Created for upload sync. The pause thread cancels it only when the type is upload.
     */
    private TransferMultiPart mMultiPartItem = new TransferMultiPart(TypeCode.TYPE_SYNC_UPLOAD);
    private StartAllIncompleteTasksThread mStartAllIncompleteTasksThread = null;
    private StopAllTasksThread mStopAllTasksThread = null;
    private PauseAllTasksThread mPauseAllTasksThread = null;

    private boolean mIsOnTasksPreparing = false;
    private boolean mIsAppPauseThread = false;

    private ConcurrentHashMap<Long, FileItem> mTransferProcessLogIdMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TransferExTask> mFileItemToTaskMap = new ConcurrentHashMap<>();
    /**
     * Active tasks are split across two maps. Both are scanned for the transfer rate, for listener
     * reset and for folder pause.
     */
    private ConcurrentHashMap<Integer, TransferExTask> mActiveTaskMap1 = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TransferExTask> mActiveTaskMap2 = new ConcurrentHashMap<>();

    private OnTransferStatusListener mOnStatusListenerList = null;
    private Handler mHandler = null;

    private AllTaskStatus mAllTaskStatus = AllTaskStatus.ALL_START;

    public float getTransferRate() {
        mTransferRate = 0.0f;
        float speedsTotal = 0;
        float processingTaskCount = 0;
        if(mActiveTaskMap1.size() > 0) {
            for (TransferExTask task : mActiveTaskMap1.values()) {
                if (task != null && task.getAverageSpeed() > 0) {
                    speedsTotal += task.getAverageSpeed();
                    processingTaskCount++;
                }
            }
        }

        if(mActiveTaskMap2.size() > 0) {
            for (TransferExTask task : mActiveTaskMap2.values()) {
                if (task != null && task.getAverageSpeed() > 0) {
                    speedsTotal += task.getAverageSpeed();
                    processingTaskCount++;
                }
            }
        }

        // Gives the average speed of the active tasks, not their sum, and tasks reporting zero or
        // less are left out. For example, speeds 100, 300 and 0 give (100 + 300) / 2 = 200. It
        // returns 0 when no task has a positive speed.
        mTransferRate = processingTaskCount != 0 ?
                speedsTotal / processingTaskCount : 0;
        return mTransferRate;
    }

    /**
     * Detaches the listener from every active task in both maps, so those tasks stop reporting
     * back to this process.
     */
    private void resetTaskListener() {
        if(mActiveTaskMap1.size() > 0) {
            for (TransferExTask task : mActiveTaskMap1.values()) {
                if (task != null) {
                    task.setOnTaskListener(null);
                }
            }
        }

        if(mActiveTaskMap2.size() > 0) {
            for (TransferExTask task : mActiveTaskMap2.values()) {
                if (task != null) {
                    task.setOnTaskListener(null);
                }
            }
        }
    }

    public boolean stopProcessingNotification(){
        // Removing before posting keeps at most one pending completion notice, which shows 5
        // seconds after the last call. This always returns false.
        mHandler.removeCallbacks(mShowCompleteNotification);
        mHandler.postDelayed(mShowCompleteNotification, 5000L);
        return false;
    }

    private void sendMessageEvent(int what, QCL_Server server) {
        QCL_MessageEvent event = new QCL_MessageEvent();
        event.message = new Message();
        event.message.what = what;
        event.message.obj = server;
    }

    private void setProgressData(TypeCode type, FileItem fileItem, String serverName, int progress,
                                 float transferRate, long transferredSize, long totalSize) {
        // A single ProgressData is created lazily and then overwritten, so only the latest
        // progress is kept for notifyProgressData.
        synchronized(mProgressDataLock) {
            if(mProgressData == null) {
                mProgressData = new ProgressData();
            }
            mProgressData.setData(
                    type, fileItem, serverName,
                    progress, transferRate, transferredSize, totalSize);
        }
    }

    /**
     * After this, notifyProgressData returns false until setProgressData runs again.
     */
    private void clearProgressData(){
        synchronized(mProgressDataLock){
            mProgressData = null;
        }
    }

    private final Object mProgressDataLock = new Object();

    private final class ProgressData {
        TypeCode type;
        FileItem fileItem;
        String serverName;
        int progress;
        float transferRate;
        long transferredSize;
        long totalSize;

        public void setData(
                TypeCode type, FileItem fileItem, String serverName,
                int progress, float transferRate, long transferredSize, long totalSize){
            this.type = type;
            this.fileItem = fileItem;
            this.serverName = serverName;
            this.progress = progress;
            this.transferRate = transferRate;
            this.transferredSize = transferredSize;
            this.totalSize = totalSize;
        }
    }

    private ProgressData mProgressData = null;
    /**
     * Returns false when no listener is set or no progress has been stored since the last clear.
     * The listener runs while the lock is held, so setProgressData and clearProgressData wait
     * until the callback returns.
     */
    public boolean notifyProgressData() {
        synchronized(mProgressDataLock) {
            return mOnStatusListenerList != null && mProgressData != null ? mOnStatusListenerList.onItemProgressChanged(
                    mProgressData.type, mProgressData.fileItem, mProgressData.serverName,
                    mProgressData.progress, mProgressData.transferRate,
                    mProgressData.transferredSize, mProgressData.totalSize) : false;
        }
    }

    /**
     *  Pauses the transfer items whose target path lies under one of the given remote folders.
     */
    private class PauseTasksThread extends Thread
    {
        private Context mContext = null;
        private int showStatus;
        private TypeCode mType;
        private OnTransferStatusListener mOnStatusListenerList;
        private List<String> remoteDirList;
        private boolean mCancel = false;

        public void setParam(Context context, int showStatus, TypeCode type, List<String> remoteDirList, OnTransferStatusListener onStatusListener) {
            this.mContext = context;
            this.showStatus = showStatus;
            this.mType = type;
            this.remoteDirList = remoteDirList;
            this.mOnStatusListenerList = onStatusListener;
        }

        @Override
        public void run() {
            super.run();
            mAllTaskStatus = AllTaskStatus.ALL_PAUSE;
            DebugLog.log("180801 - actionPauseTasks, mType:" + mType);
            try {
                DebugLog.log("180801 - Stop start incomplete task thread, mType:" + mType);
                // The start and stop threads are interrupted first, so they do not restart or stop
                // items while this pause runs.
                if(mStartAllIncompleteTasksThread != null) {
                    mStartAllIncompleteTasksThread.interrupt();
                }

                if(mStopAllTasksThread != null) {
                    mStopAllTasksThread.interrupt();
                }

                SharedPreferences settings = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                String serverUniqueId = settings.getString("folder_sync_server_uniqueid", "");
                if(mType == TypeCode.TYPE_SYNC_DOWNLOAD || mType == TypeCode.TYPE_SYNC_UPLOAD) {
                    FolderSyncManager.getInstance(mContext).stopProcessQsyncLog(serverUniqueId, remoteDirList, false);
                    DebugLog.log("180801 - stopProcessQsyncLog, mType:" + mType);
                }

                // Marks that a pause thread is running until the finally block clears it.
                mIsAppPauseThread = true;

                ArrayList<String> toDbUpdateList = new ArrayList<>();
                ArrayList<FileItem> toNotifyList = new ArrayList<>();

                // The copy-on-write list iterates over a snapshot, so removeTransferProcessItem
                // can run inside this loop without disturbing it.
                for(Object objItem : mTransferProcessList) {
                    if(mCancel) break;

                    FileItem item = (FileItem)objItem;
                    item.setTransferStatus(113);

                    for(String remoteDir : remoteDirList) {
                        String targetPath = item.getTargetPath();
                        if(targetPath.startsWith(remoteDir)) {
                            toDbUpdateList.add(targetPath);
                            toNotifyList.add(item);
                            removeTransferProcessItem(item);
                            DebugLog.log("180801 - Stop Transfer process, mType:" + mType
                                    + ", targetPath:" + targetPath + ", tSize:" + mTransferProcessList.size());
                        }
                    }
                }

                cancelPausedActiveTask(mActiveTaskMap1);
                cancelPausedActiveTask(mActiveTaskMap2);

                // The multipart transfer is cancelled only for upload sync, and only while it
                // still holds items to upload.
                if(mType == TypeCode.TYPE_SYNC_UPLOAD && mMultiPartItem.getUploadItemCount() > 0){
                    mMultiPartItem.cancel();
                    DebugLog.log("180801 - Stop mMultiPartItem, mType:" + mType);
                }

                // The database update runs only after the matching items have left the in-memory
                // queue and the matching active tasks are paused. Listeners are told only after
                // that.
                QsyncTransferDatabaseManager.getInstance().updateTaskStatus(
                        serverUniqueId, toDbUpdateList, 113, null);

                for(FileItem item : toNotifyList) {
                    if(mCancel) break;
                    if(mOnStatusListenerList != null)
                        mOnStatusListenerList.onItemStatusChanged(mType, item, item.getTransferStatus());
                }
                if(mCancel) return;
                notificationInfo();
                showNotification();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The flag is cleared and the task manager thread is woken even after an exception
                // or a cancel, so a waiting manager is never left blocked.
                mIsAppPauseThread = false;
                notifyTaskManagerThread();
            }
        }

        /**
         * Any task under a paused folder is paused and dropped from the active set. Once one task
         * matches, the whole map is cleared, not only the matched entries; when nothing matches,
         * the map is left as it is.
         */
        private void cancelPausedActiveTask(ConcurrentHashMap<Integer, TransferExTask> taskMap) {
            if(taskMap.size() > 0) {
                boolean isPaused = false;
                for (TransferExTask task : taskMap.values()) {
                    String targetPath = task.getFileItem().getTargetPath();
                    for(String remoteDir : remoteDirList) {
                        if(targetPath != null && targetPath.startsWith(remoteDir)) {
                            task.pausePairFolder();
                            removeActiveFutureTask(task);
                            isPaused = true;
                            DebugLog.log("180801 - Stop Active task, mType:" + mType + ", targetPath:" + targetPath);
                            break;
                        }
                    }
                }
                if(isPaused) {
                    taskMap.clear();
                }
            }
        }

        @Override
        public void interrupt() {
            // Cancellation goes through mCancel because the loops check that flag between items,
            // not the thread's interrupted state.
            super.interrupt();
            mCancel = true;
        }

        @Override
        public synchronized void start() {
            super.start();
            mCancel = false;
        }
    }

    /**
     *  Pauses every incomplete transfer item of the given type.
     */
    private class PauseAllTasksThread extends Thread
    {
        /**
         * This thread keeps its own copies of the context, type and listener; they are set through
         * setParam before start.
         */
        private Context mContext = null;
        private int showStatus;
        private TypeCode mType;
        private OnTransferStatusListener mOnStatusListenerList;
        private boolean mCancel = false;

        public void setParam(Context context, int showStatus, TypeCode type, OnTransferStatusListener onStatusListener) {
            this.mContext = context;
            this.showStatus = showStatus;
            this.mType = type;
            this.mOnStatusListenerList = onStatusListener;
        }

        @Override
        public void run() {
            super.run();
            mAllTaskStatus = AllTaskStatus.ALL_PAUSE;
            try{
                DebugLog.log("actionPauseAllTasks()");
                if(mStartAllIncompleteTasksThread != null) {
                    mStartAllIncompleteTasksThread.interrupt();
                }
                if(mStopAllTasksThread != null) {
                    mStopAllTasksThread.interrupt();
                }

                if(mType == TypeCode.TYPE_SYNC_DOWNLOAD || mType == TypeCode.TYPE_SYNC_UPLOAD)
                    FolderSyncManager.getInstance(mContext).stopAllProcessQsyncLog();
                SyncFileManager syncFileManager = SyncFileManager.getInstance(mContext);
                QBW_ServerController coreController = new QBW_ServerController(mContext);
                QCL_Server curQcloudServer =  SyncFileManager.getInstance(mContext).getLoginServer();
                QCL_Server monitorQcloudServer   = coreController.getMonitorServer(syncFileManager.getFolderSyncServerUniqueId(),TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());

                ArrayList<FileItem> allTransferList = null;
                CopyOnWriteArrayList<FileItem> notCompleteList = null;

                TransferManager transferApp = TransferManager.getInstance();
                // Status 7 or 114 pauses every incomplete item; any other status pauses only the
                // manual-retry list.
                if(showStatus == 7 || showStatus == 114){
                    allTransferList = transferApp.getDBTransferAllIncompleteList(curQcloudServer, mType);
                }else{
                    allTransferList = transferApp.getDBTransferManualRetryList(curQcloudServer, mType);
                }
                // Items of the folder-sync monitor server are added only when it differs from the
                // login server, so one server's items are never read twice.
                if(curQcloudServer!=null && monitorQcloudServer!=null && !curQcloudServer.getUniqueID().equals(monitorQcloudServer.getUniqueID())){
                    ArrayList<FileItem> monitorNotCompleteList;
                    if(showStatus == 7 || showStatus == 114){
                        monitorNotCompleteList = transferApp.getDBTransferAllIncompleteList(monitorQcloudServer,mType);
                    }else{
                        monitorNotCompleteList = transferApp.getDBTransferManualRetryList(monitorQcloudServer, mType);
                    }
                    if(allTransferList == null){
                        allTransferList = new ArrayList<FileItem>();
                    }
                    if(monitorNotCompleteList != null){
                        allTransferList.addAll(monitorNotCompleteList);
                    }
                }

                notCompleteList = new CopyOnWriteArrayList<>();
                if(allTransferList != null) {
                    notCompleteList.addAll(allTransferList);
                    allTransferList.clear();
                }

                // The in-memory queue and its lookup maps are emptied before any item is paused,
                // so no running item is picked again from them.
                mTransferProcessList.clear();
                mTransferProcessLogIdMap.clear();
                mFileItemToTaskMap.clear();

                int iCount = 0;
                //Update DB transfer status.
                ArrayList<Integer> completeList = new ArrayList<>();

                // Only items with list type 0 get their database status changed and are paused;
                // every other item is left as it is.
                for (FileItem item : notCompleteList) {
                    if (item.getListType() != 0)
                        continue;
                    completeList.add(item.getItemId());
                }

                // The database status is written for the whole id list before the items are paused
                // one by one. A showStatus of -1 is stored as 5.
                transferApp.updateNotCompleteTransferStatusToDbByIdList(showStatus == -1 ? 5 : showStatus, completeList, false);

                // A cancel stops the loop between items; an item already being paused finishes. A
                // cancel also skips the notifications below.
                for(FileItem item : notCompleteList) {
                    if(mCancel) break;
                    // Only items in the process list are paused.
                    if(item == null || item.getListType() != 0) {
                        continue;
                    }
                    pauseItem(item, showStatus, notCompleteList, false);
                    DebugLog.log(String.format("170509 - PauseItem, index:%d", iCount));
                    iCount ++;
                    if(mOnStatusListenerList != null)
                        mOnStatusListenerList.onItemStatusChanged(mType, item, showStatus);
                }

                if(mCancel) return;
                notificationInfo();
                showNotification();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            mCancel = true;
        }

        @Override
        public synchronized void start() {
            super.start();
            mCancel = false;
        }
    }

    private class RemoveIncompleteTasksThread extends Thread
    {
        /**
         * The context, type, flag and callback are set through setParam before start.
         */
        private Context mContext = null;
        private TypeCode mType;
        private TransferManager.ITransferCenterUICallback callback = null;
        private boolean removeItemFromDB;
        private boolean mCancel = false;

        public void setParam(Context context, TypeCode type, boolean removeItemFromDB, TransferManager.ITransferCenterUICallback callback) {
            this.mContext = context;
            this.mType = type;
            this.removeItemFromDB = removeItemFromDB;
            this.callback = callback;
        }

        @Override
        public void run() {
            super.run();
            int removedCount = 0;
            TransferManager transferApp = TransferManager.getInstance();
            // The preparing flag stays set from before onPrepare until the finally block, whether
            // the thread finishes, is cancelled or fails.
            mIsOnTasksPreparing = true;
            if(callback != null) {
                callback.onPrepare(mType);
            }

            // The status is set to stop before the start and pause threads are interrupted, so the
            // whole type is marked stopped while they wind down.
            mAllTaskStatus = AllTaskStatus.ALL_STOP;
            try {
                if(mStartAllIncompleteTasksThread != null) {
                    mStartAllIncompleteTasksThread.interrupt();
                }
                if(mPauseAllTasksThread != null) {
                    mPauseAllTasksThread.interrupt();
                }

                if(mType == TypeCode.TYPE_SYNC_DOWNLOAD || mType == TypeCode.TYPE_SYNC_UPLOAD) {
                    FolderSyncManager.getInstance(mContext).stopAllProcessQsyncLog();
                }
                SyncFileManager syncFileManager = SyncFileManager.getInstance(mContext);
                QBW_ServerController coreController = new QBW_ServerController(mContext);
                QCL_Server curQcloudServer = syncFileManager.getLoginServer();
                QCL_Server monitorQcloudServer = coreController.getMonitorServer(syncFileManager.getFolderSyncServerUniqueId(),TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());

                ArrayList<FileItem> allTransferList = transferApp.getDBTransferManualRetryList(curQcloudServer, mType);
                if (curQcloudServer != null && monitorQcloudServer != null && !curQcloudServer.getUniqueID().equals(monitorQcloudServer.getUniqueID())) {
                    ArrayList<FileItem> monitorNotCompleteList = transferApp.getDBTransferManualRetryList(monitorQcloudServer, mType);
                    if (monitorNotCompleteList != null) {
                        allTransferList.addAll(monitorNotCompleteList);
                    }
                }
                if (allTransferList == null) {
                    allTransferList = new ArrayList<>();
                }

                CopyOnWriteArrayList<FileItem> notCompleteList = new CopyOnWriteArrayList<>();
                // Only the snapshot copy is looped over, and allTransferList is emptied once its
                // items are copied.
                if (notCompleteList != null && allTransferList != null) {
                    notCompleteList.addAll(allTransferList);
                    allTransferList.clear();
                }

                if(notCompleteList.size() > 0){
                    int index = 0;
                    for (FileItem item : notCompleteList) {
                        if(mCancel) break;
                        if(item == null || item.getListType() != 0) continue;
                        // The item's did must hold a valid sync type index.
                        TransferTaskParam.SyncType syncType = TransferTaskParam.SyncType.values()[Integer.valueOf(item.getDid())];

                        removedCount += removeItemInternal(item, removeItemFromDB);
                        DebugLog.log(String.format("170509 - RemoveItem, index:%d", index));
                        index++;
                    }
                    notCompleteList.clear();
                }

                if(mCancel) return;
                notificationInfo();
                showNotification();
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                mIsOnTasksPreparing = false;
                // onComplete is always called, even after a cancel or an exception, with the
                // number of items actually removed.
                if(callback != null) {
                    callback.onComplete(mType, removedCount);
                }
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            mCancel = true;
        }

        @Override
        public synchronized void start() {
            super.start();
            mCancel = false;
        }
    }
}
