package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.ItemProcessListenerInterface;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferProcess {

    /**
     * Items are matched to tasks through SystemConfig.getNasFileHashCode, so two items with the
     * same hash share one entry in mFileItemToTaskMap. Loops over this copy-on-write list see a
     * snapshot taken when the loop starts, so items added or removed meanwhile are not visited.
     */
    private CopyOnWriteArrayList<FileItem> mTransferProcessList = new CopyOnWriteArrayList<>(new ArrayList<FileItem>());
    /**
     * Keyed by the item's qsync log id. Whenever an item is removed from mTransferProcessList, its
     * entry here is removed too.
     */
    private ConcurrentHashMap<Long, FileItem> mTransferProcessLogIdMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TransferExTask> mFileItemToTaskMap = new ConcurrentHashMap<>();

    private StartAllIncompleteTasksThread mStartAllIncompleteTasksThread = null;
    private StopAllTasksThread mStopAllTasksThread = null;
    private RemoveIncompleteTasksThread mRemoveIncompleteTasksThread = null;
    private PauseAllTasksThread mPauseAllTasksThread = null;
    private PauseTasksThread mPauseTasksThread = null;
    private boolean   mIsOnTasksPreparing = false;

    private Context                     mContext = null;
    private TransferStatusDefineValue.TypeCode mType = TransferStatusDefineValue.TypeCode.TYPE_UNKNOW;
    /**
     * Guard for the action* methods. While one action runs, any other action call is dropped, not
     * queued.
     */
    private boolean mPreviousActionCompleted = true;

    private HandlerThread mStatusHandlerThread = null;
    private Handler mStatusHandler = null;

    private ItemProcessListenerInterface mItemProcessListener = null;
    private OnTransferStatusListener mOnStatusListenerList = null;

    /**
     * Asks every task that has a map entry to report its status now. Any exception, such as an
     * index going out of range because the list shrank during the pass, ends the pass without
     * notice.
     */
    public synchronized void updateTransferringStatusNow() {
        try {
            int processCount = mTransferProcessList.size();
            for (int processCountIndex = 0; processCountIndex < processCount; processCountIndex++) {
                FileItem fileItem = mTransferProcessList.get(processCountIndex);
                int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                TransferExTask currentTask = mFileItemToTaskMap.get(hashCode);
                if (currentTask != null) {
                    currentTask.updateTransferringStatusNow();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * If the status handler thread exists, the work is posted to it and runs later. Otherwise it
     * runs at once on the caller's thread while this object's lock is held. The other public
     * request methods follow the same pattern.
     */
    public synchronized void updateAllIncompleteTaskOverwritePolicy(){
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(6);
        }else {
            changeAllIncompleteTaskPolicy();
        }
    }

    /**
     * Applies the saved download rule to every unfinished item. Per the comment below, statuses 2
     * and 6 count as finished.
     */
    private void changeAllIncompleteTaskPolicy() {
        if (mPreviousActionCompleted) {
            DebugLog.log("changeAllIncompleteTaskPolicy()");
            mPreviousActionCompleted = false;

            SharedPreferences prefs = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
            int downloadRule = prefs.getInt("download_rule", 0);
            int newPolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
            // A download_rule of 1 selects skip-existing. Any other value, including a missing
            // preference (0), selects overwrite.
            if(downloadRule == 1){
                newPolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;
            }
            if (mTransferProcessList != null && mTransferProcessList.size() > 0) {
                for (Iterator li = mTransferProcessList.listIterator(); li.hasNext();) {
                    FileItem fileItem = (FileItem) li.next();
                    int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                    int transferStatus = fileItem.getTransferStatus();
                    if(transferStatus != 2 &&
                            transferStatus != 6
                            ){
                        // item not finished yet
                        TransferExTask transferTask = mFileItemToTaskMap.get(hashCode);
                        // Items without a task are left unchanged and are not written to the
                        // database.
                        if (transferTask != null) {
                            transferTask.setOverwritePolicy(newPolicy);
                            writeFileInfoIntoDB(transferTask.getServer(), fileItem, false, transferTask.getNetworkPolicy(), transferTask.getOverwritePolicy(), transferTask.getSyncType());
                        }
                    }
                }
            }
            notificationInfo();
            mPreviousActionCompleted = true;
        }
    }

    /**
     * Points every unfinished item at downloadPath. Any running transfer for such an item is
     * cancelled first, so it does not keep writing to the old destination.
     */
    public synchronized void changeAllIncompleteTaskDownloadPath(String downloadPath, boolean isResume) {
        DebugLog.log("changeAllIncompleteTaskDownloadPath()");

        List<FileItem> startItem = new ArrayList<>();
        boolean is3GMode = false;
        if (mTransferProcessList != null && mTransferProcessList.size() > 0) {
            for (Iterator li = mTransferProcessList.listIterator(); li.hasNext();) {
                FileItem fileItem = (FileItem) li.next();
                int transferStatus = fileItem.getTransferStatus();
                if(transferStatus != 2 &&
                        transferStatus != 6){// item not finished yet
                    String sourceFileNameList[] = fileItem.getDownloadDestPath().split("/");
                    String fileName = "";
                    if (sourceFileNameList != null && sourceFileNameList.length > 0) {
                        fileName = sourceFileNameList[sourceFileNameList.length - 1];
                    }
                    // Items in status 4 are collected before the status is reset. Only the first
                    // one collected is restarted below.
                    if(transferStatus == 4)
                        startItem.add(fileItem);

                    if (isResume) {
                        fileItem.setTransferStatus(0);
                    }
                    int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                    TransferExTask task = removeActiveTask(hashCode);
                    if (task != null) {
                        task.cancel();
                        removeActiveFutureTask(task);
                    }else {
                        DebugLog.log("shall not happen, no task found in mActiveTaskMap1!");
                    }
                    TransferExTask transferTask = mFileItemToTaskMap.get(hashCode);
                    fileItem.setDownloadDestPath(downloadPath);
                    if (transferTask != null) {
                        //keep the force 3G mode to create a new task with the same mode later
                        is3GMode = transferTask.isForce3GTransfer();

                        // The byte count and speed are cleared, so progress starts again from zero
                        // at the new location.
                        transferTask.setTransferedFileLengthInBytes(0L);
                        transferTask.setAverageSpeed(0.0f);
                        writeFileInfoIntoDB(transferTask.getServer(), fileItem, false, transferTask.getNetworkPolicy(),
                            transferTask.getOverwritePolicy(), transferTask.getSyncType());
                    }
                }
            }
        }
        // When isResume is false, nothing is restarted and no notification is sent.
        if (isResume) {
            if(startItem.size() > 0) {
                startItem((FileItem) startItem.get(0), is3GMode);
            }else {
                notificationInfo();
                notifyTaskManagerThread();
            }
        }
    }

    /**
     * A Thread object can only be started once. A finished thread is therefore replaced, while a
     * running one only receives the new parameters through setParam and is not started again. The
     * other *Thread methods below work the same way.
     */
    public synchronized void startAllIncompleteTasks(boolean notifyServer) {

        if(mStartAllIncompleteTasksThread == null || mStartAllIncompleteTasksThread.isAlive() == false){
            mStartAllIncompleteTasksThread = new StartAllIncompleteTasksThread();
            mStartAllIncompleteTasksThread.setName("StartAllIncompleteTasks");
        }
        mStartAllIncompleteTasksThread.setParam(mContext, notifyServer, mType, mOnStatusListenerList);
        if(mStartAllIncompleteTasksThread.getState() == Thread.State.NEW || mStartAllIncompleteTasksThread.getState() == Thread.State.TERMINATED){
            mStartAllIncompleteTasksThread.start();
        }
    }

    public synchronized void startAllOverwriteSkippedTasks() {
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(1);
        }else {
            actionStartAllOverwriteSkippedTasks();
        }
    }

    /**
     * Items in status 6 are reset to status 0 and forced to overwrite. The overwrite rule is also
     * stored in the database for them, then the task manager thread is woken so it can pick them
     * up.
     */
    private void actionStartAllOverwriteSkippedTasks() {
        if (mPreviousActionCompleted) {
            DebugLog.log("actionStartAllOverwriteSkippedTasks()");
            mPreviousActionCompleted = false;
            if (mTransferProcessList != null && mTransferProcessList.size() > 0) {
                for (Iterator li = mTransferProcessList.listIterator(); li.hasNext();) {
                    FileItem fileItem = (FileItem) li.next();
                    int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                    int transferStatus = fileItem.getTransferStatus();
                    if(transferStatus == 6){
                        fileItem.setTransferStatus(0);
                        TransferExTask transferTask = mFileItemToTaskMap.get(hashCode);
                        if (transferTask != null) {
                            transferTask.setTransferedFileLengthInBytes(0L);
                            transferTask.setAverageSpeed(0.0f);
                            transferTask.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                            writeFileInfoIntoDB(transferTask.getServer(), fileItem, false, transferTask.getNetworkPolicy(),
                                    QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE, transferTask.getSyncType());
                        }
                    }
                }
            }
            notificationInfo();
            notifyTaskManagerThread();
            mPreviousActionCompleted = true;
        }
    }


    public synchronized void stopAllTasks() {
        stopAllTasks(TransferManager.getInstance().getTransferCenterUICallback());
    }

    /**
     * Runs on a separate thread, so this method returns before the tasks have stopped.
     */
    public synchronized void stopAllTasks(TransferManager.ITransferCenterUICallback callback) {
        if(mStopAllTasksThread == null || mStopAllTasksThread.isAlive() == false){
            mStopAllTasksThread = new StopAllTasksThread();
            mStopAllTasksThread.setName("StopAllTasksThread");
        }
        mStopAllTasksThread.setParam(mContext, mType, mOnStatusListenerList, callback);
        if(mStopAllTasksThread.getState() == Thread.State.NEW || mStopAllTasksThread.getState() == Thread.State.TERMINATED){
            mStopAllTasksThread.start();
        }
    }

    public synchronized boolean isOnTasksPreparing() {
        return mIsOnTasksPreparing;
    }

    public synchronized void pauseAllTasks(int reason) {
        if (mPauseAllTasksThread == null || mPauseAllTasksThread.isAlive() == false) {
            mPauseAllTasksThread = new PauseAllTasksThread();
            mPauseAllTasksThread.setName("PauseAllTasksThread");
        }
        mPauseAllTasksThread.setParam(mContext, reason, mType, mOnStatusListenerList);
        if (mPauseAllTasksThread.getState() == Thread.State.NEW || mPauseAllTasksThread.getState() == Thread.State.TERMINATED) {
            mPauseAllTasksThread.start();
        }
    }

    public synchronized void pauseTasks(int reason, List<String> ids) {
        if (mPauseTasksThread == null || mPauseTasksThread.isAlive() == false) {
            mPauseTasksThread = new PauseTasksThread();
            mPauseTasksThread.setName("PauseTasksThread");
        }
        mPauseTasksThread.setParam(mContext, reason, mType, ids, mOnStatusListenerList);
        if (mPauseTasksThread.getState() == Thread.State.NEW || mPauseTasksThread.getState() == Thread.State.TERMINATED) {
            mPauseTasksThread.start();
        }
    }

    public synchronized void removeAllCompletedTasks(boolean deleteKeepStatus) {
        if(mStatusHandler != null && mStatusHandlerThread != null){
            Message msg = Message.obtain();
            msg.what = 5;
            // The boolean travels to the handler as arg1, 1 for true and 0 for false.
            msg.arg1 = deleteKeepStatus?1:0;
            mStatusHandler.sendMessage(msg);
        }else {
            actionRemoveAllCompletedTasks(deleteKeepStatus);
        }
    }

    private void actionRemoveAllCompletedTasks(boolean deleteKeepStatus) {
        if (mPreviousActionCompleted) {
            DebugLog.log("actionRemoveAllCompletedTasks()");
            mPreviousActionCompleted = false;

            // The loop runs from the end of the list, so removing an item by index does not shift
            // items that have not been visited yet.
            for (int index = mTransferProcessList.size() - 1; index >= 0; index--) {
                FileItem fileItem = mTransferProcessList.get(index);
                if (fileItem != null) {
                    if (fileItem.getTransferStatus() == 2 || fileItem.getTransferStatus() == 6) {

                        int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                        TransferExTask task = removeActiveTask(hashCode);
                        if (task != null) {
                            task.cancel();
                            if (removeActiveFutureTask(task) != null) {
                                DebugLog.log("mFileItemToTaskMap.remove(fileItem): " + fileItem.getName());
                            }
                        }
                        // A finished item is removed from the list only if it still has an entry
                        // in the task map. Finished items without a task stay in the list.
                        TransferExTask removeTask = mFileItemToTaskMap.remove(hashCode);
                        if (removeTask != null) {
                            FileItem tmpFileItem = mTransferProcessList.remove(index);
                            removeTransferProcessItem(tmpFileItem);
                            if (deleteKeepStatus) {
                                deleteFileInfoFromDB(removeTask.getServer(), fileItem);
                            }
                            removeTask.removeTempDownloadFile();
                        }
                    }
                }
            }
            notificationInfo();
            mPreviousActionCompleted = true;

            // The listener is called after the guard has been released, so the listener can start
            // another action.
            if (mItemProcessListener != null) {
                mItemProcessListener.onProcessingComplete();
            }

        }
    }

    public synchronized void removeAllServerTasks(QCL_Server server, boolean deleteKeepStatus) {
        if(mStatusHandler != null && mStatusHandlerThread != null ){
            Message msg = Message.obtain();
            msg.what = 9;
            msg.arg1 = deleteKeepStatus?1:0;
            // The server travels to the handler as obj.
            msg.obj = server;
            mStatusHandler.sendMessage(msg);
        }else {
            actionRemoveAllServerTasks(server, deleteKeepStatus);
        }

    }

    public synchronized void removeCurrentNasUserAllTasks(QCL_Server server, boolean deleteKeepStatus) {
        if(mStatusHandler != null && mStatusHandlerThread != null ){
            Message msg = Message.obtain();
            msg.what = 12;
            msg.arg1 = deleteKeepStatus?1:0;
            msg.obj = server;
            mStatusHandler.sendMessage(msg);
        }else {
            actionRemoveCurrentNasUserAllTasks(server, deleteKeepStatus);
        }

    }

    private void actionRemoveAllServerTasks(QCL_Server server, boolean deleteKeepStatus) {
        if (mPreviousActionCompleted) {
            DebugLog.log("actionRemoveAllServerTasks()");
            mPreviousActionCompleted = false;
            removeAllServerItems(server, deleteKeepStatus);
            // Rows for this server are deleted from the database whatever deleteKeepStatus is. The
            // flag only reaches removeAllServerItems.
            deleteByServerIdFromDB(server);
            mPreviousActionCompleted = true;
        }
    }

    private void actionRemoveCurrentNasUserAllTasks(QCL_Server server, boolean deleteKeepStatus) {
        if (mPreviousActionCompleted) {
            DebugLog.log("actionRemoveAllServerTasks()");
            mPreviousActionCompleted = false;
            removeCurrentNasUserAllItems(server, deleteKeepStatus);
            deleteByUserIdFromDB(server);
            mPreviousActionCompleted = true;
        }
    }

    public synchronized void removeAllTasks(boolean deleteKeepStatus) {
        if(mStatusHandler != null && mStatusHandlerThread != null){
            Message msg = Message.obtain();
            msg.what = 7;
            msg.arg1 = deleteKeepStatus?1:0;
            mStatusHandler.sendMessage(msg);
        }else {
            actionRemoveAllTasks(deleteKeepStatus);
        }
    }

    public synchronized void removeIncompleteTasks(boolean deleteKeepStatus, TransferManager.ITransferCenterUICallback callback) {
        if(mRemoveIncompleteTasksThread == null || mRemoveIncompleteTasksThread.isAlive()==false){
            mRemoveIncompleteTasksThread = new RemoveIncompleteTasksThread();
            mRemoveIncompleteTasksThread.setName("mRemoveIncompleteTasksThread");
        }
        mRemoveIncompleteTasksThread.setParam(mContext, mType, deleteKeepStatus, callback);
        if(mRemoveIncompleteTasksThread.getState() == Thread.State.NEW || mRemoveIncompleteTasksThread.getState() == Thread.State.TERMINATED){
            mRemoveIncompleteTasksThread.start();
        }
    }

    private void actionRemoveAllTasks(boolean deleteKeepStatus) {
        if (mPreviousActionCompleted) {
            DebugLog.log("actionRemoveAllTasks()");
            mPreviousActionCompleted = false;
            removeAllItems();
            if (deleteKeepStatus) {
                deleteAllFileInfoFromDB();
            }

            mPreviousActionCompleted = true;
        }
    }

    /**
     * For sync types, qsync log processing is stopped first, before this object's lock is taken in
     * stopItemInternal.
     */
    public void stopItem(FileItem fileItem, boolean deleteKeepStatus){
        if(mType == TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD || mType == TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD) {
            FolderSyncManager.getInstance(mContext).stopAllProcessQsyncLog();
        }
        stopItemInternal(fileItem, deleteKeepStatus);
    }

    /**
     * The task is removed from the map before it is cancelled, so lookups by hash no longer find
     * it while it shuts down. The item ends in status 5.
     */
    private synchronized void stopItemInternal(FileItem fileItem, boolean deleteKeepStatus){

        fileItem.setTransferStatus(5);
        int hashCode = SystemConfig.getNasFileHashCode(fileItem);
        TransferExTask task = mFileItemToTaskMap.remove(hashCode);
        if (task != null) {
            task.forceRemoveQsyncLogItem();
            task.cancel();
            task.removeTempDownloadFile();
            writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy(), task.getSyncType());
            if(deleteKeepStatus){

                // A negative item id means the item has no database id. The row is then found from
                // the item, server, action type and sync type, with Long.MIN_VALUE passed in place
                // of an id.
                if (fileItem.getItemId() >= 0) {
                    TransferManager.getInstance().updateTransferStatusToDbById(fileItem.getItemId(), fileItem.getTransferStatus());
                } else {
                    TransferManager.getInstance().updateTransferStatusToDb(fileItem, Long.MIN_VALUE, task.getServer(), task.getActionType(), task.getSyncType());
                }
            }


            TransferExTask removedActiveTask = removeActiveTask(hashCode);
            if(removedActiveTask != null) {

                removeActiveFutureTask(removedActiveTask);
            }
        }

        CopyOnWriteArrayList<FileItem> processingList = mTransferProcessList;
        int position = SystemConfig.findFileItemInList(processingList, fileItem);

        // The bounds check covers a not-found result (-1) and a list that shrank after the search.
        if (position >= 0 && position < processingList.size()) {
            FileItem removedFileItem = processingList.remove(position);
            if (removedFileItem != null) {
                DebugLog.log("remove from processList, fileItem: " + removedFileItem.getName());
                mTransferProcessLogIdMap.remove(removedFileItem.getQsyncLogId());
             }
        }
    }

    /**
     * Returns the value from removeDBTransferStatusList. That transfer status row is removed
     * whatever deleteKeepStatus is; the flag only controls the offline file info row.
     */
    private synchronized int removeItemInternal(FileItem fileItem, boolean deleteKeepStatus){
        fileItem.setTransferStatus(0);
        int hashCode = SystemConfig.getNasFileHashCode(fileItem);
        TransferExTask task = mFileItemToTaskMap.remove(hashCode);
        if (task != null) {
            task.forceRemoveQsyncLogItem();
            task.cancel();
            task.removeTempDownloadFile();
            TransferExTask removedActiveTask = removeActiveTask(hashCode);
            if(removedActiveTask != null) {
                removeActiveFutureTask(removedActiveTask);
            }
        }

        int dbid = fileItem.getItemId();

        int completedType = TransferManager.getInstance().removeDBTransferStatusList(dbid);

        if(deleteKeepStatus) {
            OfflineFileInfoDatabaseManager.getInstance().deleteByDBId(dbid);
        }
        CopyOnWriteArrayList<FileItem> processingList = mTransferProcessList;

        int position = SystemConfig.findFileItemInList(processingList, fileItem);

        if (position >= 0 && position < processingList.size()) {
            FileItem removedFileItem = processingList.remove(position);
            if (removedFileItem != null) {
                DebugLog.log("remove from processList@removeItemInternal, fileItem: " + removedFileItem.getName());
                mTransferProcessLogIdMap.remove(removedFileItem.getQsyncLogId());
            }
        }

        return completedType;
    }

    /**
     * Unlike stop and remove, pausing keeps both the item and its task map entry. Only the active
     * task is cancelled and the item is set to status 113.
     */
    private synchronized void pauseItem(FileItem fileItem, int reason, CopyOnWriteArrayList<FileItem> processingList, boolean isNeedUpdateDB) {
        fileItem.setTransferStatus(113);
        int hashCode = SystemConfig.getNasFileHashCode(fileItem);
        TransferExTask task = mFileItemToTaskMap.get(hashCode);
        if (task != null) {
            // The network policy is read again from the wifi_only preference: true gives 1, false
            // or missing gives 0.
            boolean wifiOnly = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).getBoolean("wifi_only", false);
            int networkPolicy = wifiOnly? 1 : 0;
            task.setNetworkPolicy(networkPolicy);
            writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy(), task.getSyncType());

            if(isNeedUpdateDB){
                if (fileItem.getItemId() >= 0) {
                    TransferManager.getInstance().updateTransferStatusToDbById(fileItem.getItemId(), fileItem.getTransferStatus());
                } else {
                    TransferManager.getInstance().updateTransferStatusToDb(fileItem, Long.MIN_VALUE, task.getServer(), task.getActionType(), task.getSyncType());
                }
            }
        }

        // A null processingList means mTransferProcessList.
        if (processingList == null) {
            processingList = mTransferProcessList;
        }
        int position = SystemConfig.findFileItemInList(processingList, fileItem);

        if (position >= 0 && position < processingList.size()) {
            FileItem removedFileItem = processingList.get(position);
            // An item already in status 5 in the list is left alone, and its active task is not
            // cancelled.
            if (removedFileItem != null && removedFileItem.getTransferStatus() != 5) {
                DebugLog.log("fileItem: " + removedFileItem.getName());

                fileItem.setTransferStatus(113);
                int hashCode1 = SystemConfig.getNasFileHashCode(removedFileItem);
                TransferExTask task1 = removeActiveTask(hashCode1);
                if (task1 != null) {
                    task1.cancel();
                    removeActiveFutureTask(task1);
                }
                else {
                    DebugLog.log("shall not happen, no task found in mActiveTaskMap1!");
                }
            }
        }

    }

    /**
     * Returns null when the item is not in the list or has no task.
     */
    public String getServerName(FileItem fileItem) {
        String serverName = null;
        if (mTransferProcessList != null) {
            int position = SystemConfig.findFileItemInList(mTransferProcessList, fileItem);
            if (position >= 0 && position < mTransferProcessList.size()) {
                FileItem tmpFileItem = mTransferProcessList.get(position);
                int hashCode = SystemConfig.getNasFileHashCode(tmpFileItem);
                if (tmpFileItem != null) {// an item is downloading
                    TransferExTask task = mFileItemToTaskMap.get(hashCode);
                    if (task != null) {
                        serverName = task.getServerName();
                    }
                }
            }
        }
        return serverName;
    }
    /**
     * Returns -1 when the item is not in the list, and 0 when it is listed but has no task yet.
     */
    public int getProgress(FileItem fileItem) {
        int percent = -1;
        if (mTransferProcessList != null) {
            int position = SystemConfig.findFileItemInList(mTransferProcessList, fileItem);

            if (position >= 0 && position < mTransferProcessList.size()) {
                FileItem tmpFileItem = mTransferProcessList.get(position);
                int hashCode = SystemConfig.getNasFileHashCode(tmpFileItem);
                if (tmpFileItem != null) {// an item is downloading
                    TransferExTask task = mFileItemToTaskMap.get(hashCode);
                    if (task != null) {
                        percent = task.getProgress();
                    } else {
                        percent = 0;
                    }
                }
            }
        }
        return percent;
    }

}
