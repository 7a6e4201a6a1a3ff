package com.zendavel.qsyncpro.transferstatus;
import android.content.Context;
import android.os.Handler;

import com.google.common.collect.ComparisonChain;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.ItemProcessListenerInterface;
import com.zendavel.qsyncpro.database.QsyncLogDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.IOnListItemListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;

public class TransferProcess {
    private final Object mActiveTaskMapLock = new Object();
    private CopyOnWriteArrayList mTransferProcessList = new CopyOnWriteArrayList(new ArrayList<>());
    private ConcurrentHashMap<Long, FileItem> mTransferProcessLogIdMap = new ConcurrentHashMap<Long, FileItem>();
    private ConcurrentHashMap<Integer, TransferExTask> mFileItemToTaskMap = new ConcurrentHashMap<Integer, TransferExTask>();
    private ConcurrentHashMap<Integer, Boolean> mTransferredItemMap = new ConcurrentHashMap<Integer, Boolean>();

    private ConcurrentHashMap<Integer, TransferExTask> mActiveTaskMap1 = new ConcurrentHashMap<Integer, TransferExTask>();
    private ConcurrentHashMap<TransferExTask, Future<TaskResult>> mActiveFutureTaskMap1 = new ConcurrentHashMap<TransferExTask, Future<TaskResult>>();
    private ConcurrentHashMap<Integer, TransferExTask> mActiveTaskMap2 = new ConcurrentHashMap<Integer, TransferExTask>();
    private ConcurrentHashMap<TransferExTask, Future<TaskResult>> mActiveFutureTaskMap2 = new ConcurrentHashMap<TransferExTask, Future<TaskResult>>();
    private Context mContext = null;
    private int mTransferringTotal = 0;
    private int mRetryThresholdIndex = 0;
    private TransferStatusDefineValue.TypeCode mType = TransferStatusDefineValue.TypeCode.TYPE_UNKNOW;
    private Handler mHandler = null;
    private ItemProcessListenerInterface mItemProcessListener = null;
    private Observer mObserver = null;
    private int mDatabaseType = 0;
    private Comparator<FileItem> mTransferTaskComparator = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem i1, FileItem i2) {
            // Sorts by did in descending order, then by insert time in ascending order. did holds
            // the sync type ordinal as a string, so the comparison is textual: "2" sorts before
            // "10" but after "1".
            return ComparisonChain
                    .start()
                    .compare(i2.getDid(), i1.getDid())
                    .compare(i1.getInsertTime(), i2.getInsertTime())
                    .result();
        }
    };

    private synchronized FolderSyncManager.SubmitTaskResult addItem(TransferTaskParam taskParam, int networkPolicy, QCL_FileTransferPolicy.OverWriteRule overWriteRule) {
        FolderSyncManager.SubmitTaskResult result = FolderSyncManager.SubmitTaskResult.SUBMIT_NONE;
        boolean itemAdded = false;
        QCL_Server server = taskParam.server;
        FileItem fileItem = taskParam.item;
        String flagAddAt = taskParam.flagAddAt;
        String targetPath = taskParam.targetPath;
        TransferStatusDefineValue.ActionTodo actionTodo = taskParam.actionTodo;
        boolean showInTransferState = taskParam.showInTransferState;
        boolean force3G = taskParam.isForce3G;
        if ((server != null) && (fileItem != null)) {
            DebugLog.log("++++++++");
            // An empty server unique ID also drops the log.
            if (server == null || server.getUniqueID().equals("")) {
                DebugLog.log("addItem, serverUniqueId is empty, item add from:" + flagAddAt + ", server:" + server);
                return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
            }
            fileItem.setServerUniqueId(server.getUniqueID());
            fileItem.setTargetPath(targetPath);
            // startItem reads this string back through Integer.valueOf and uses it to index
            // SyncType.values(). Reordering the SyncType constants therefore changes what stored
            // items mean.
            fileItem.setDid(String.valueOf(taskParam.syncType.ordinal()));
            fileItem.setQsyncLogId(taskParam.qsyncLogId);

            // fill in whichever of original path and path is missing from the other
            if (fileItem.getOriginalPath() == null || fileItem.getOriginalPath().equals("")) {
                fileItem.setOriginalPath(fileItem.getPath());
            } else {
                if (fileItem.getPath() == null || fileItem.getPath().equals("")) {
                    fileItem.setPath(fileItem.getOriginalPath());
                }
            }

            if (!hasTask(fileItem)) {
                // The insert time must be set before addInOrder below, because the comparator uses
                // it to place the item among items of the same sync type.
                fileItem.setInsertTime(QCL_HelperUtil.getUTCDateTimeNow());
                TransferExTask task = new TransferExTask(mType);
                task.setTransferProcess(this);
                task.setServer(server);
                task.setFileItem(fileItem);
                task.setContext(mContext);
                task.setNetworkPolicy(networkPolicy);
                task.setOverwritePolicy(overWriteRule.ordinal());
                task.addObserver(mObserver);
                task.setActionTodo(actionTodo);
                task.setFlagAddAt(flagAddAt);
                task.setOnTaskListener(mTaskListener);
                task.setTransferTaskListener(taskParam.transferTaskListener);
                task.setQsyncLogId(taskParam.qsyncLogId);
                task.setSyncType(taskParam.syncType);
                task.setCopyMoveToFolderSyncFolder(taskParam.copyMoveToFolderSyncFolder);
                task.setForce3GTransfer(force3G);
                task.setTransferProcessCallback(mTransferProcessCallback);
                task.setSmartDeleteItem(taskParam.isSmartDeleteItem);
                task.setSmartDeleteRestoreItem(taskParam.isSmartDeleteRestoreItem);

                // This hash is the one key shared by mFileItemToTaskMap, mTransferredItemMap and
                // both active maps. Two items with the same NAS hash share a single task entry.
                int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                mFileItemToTaskMap.put(hashCode, task);
                CollectionsUtil.addInOrder(mTransferProcessList, fileItem, mTransferTaskComparator);
                mTransferProcessLogIdMap.put(taskParam.qsyncLogId, fileItem);

                onAddNewProcessTask();

                // An item counts toward mTransferringTotal only the first time its hash enters
                // mTransferredItemMap. Re-adding an item whose hash is still in the map leaves the
                // total unchanged.
                if (!mTransferredItemMap.containsKey(hashCode)) {
                    mTransferredItemMap.put(hashCode, true);
                    mTransferringTotal++;
                }

                itemAdded = true;
                DebugLog.log("[SYNC] - addItem, add from:" + flagAddAt + ", path:" + fileItem.getTargetPath() + fileItem.getName());

                
                // Any newly added item restarts the retry threshold from zero.
                mRetryThresholdIndex = 0;
                DebugLog.log("--------");
                // an offline browse transfer resets the running non offline browse tasks
                if (taskParam.actionTodo == TransferStatusDefineValue.ActionTodo.UPLOAD || taskParam.actionTodo == TransferStatusDefineValue.ActionTodo.DOWNLOAD) {
                    // The values are taken as a snapshot, and only the first running task of each
                    // active map is checked.
                    Object[] runningTasks1 = mActiveTaskMap1.values().toArray();
                    Object[] runningTasks2 = mActiveTaskMap2.values().toArray();
                    TransferExTask runningTask1 = null;
                    TransferExTask runningTask2 = null;
                    if (runningTasks1.length > 0) {
                        runningTask1 = (TransferExTask) runningTasks1[0];
                    }

                    // The running task is reset only when it is not offline browse and the new
                    // item is offline browse.
                    if (runningTask1 != null && runningTask1.getSyncType() != TransferTaskParam.SyncType.OFFLINE_BROWSE && taskParam.syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                        runningTask1.reset();
                    }

                    if (runningTasks2.length > 0) {
                        runningTask2 = (TransferExTask) runningTasks2[0];
                    }

                    if (runningTask2 != null && runningTask2.getSyncType() != TransferTaskParam.SyncType.OFFLINE_BROWSE && taskParam.syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                        runningTask2.reset();
                    }
                }
                
                if (showInTransferState) {
                    QsyncTransferDatabaseManager.getInstance().storePreviousTransferStatusInfo(server.getUniqueID(), server.getNASUid(), server.getNasUserId(), fileItem.getTargetPath(), fileItem.getName());
                    TransferManager.getInstance().updateTransferStatusToDb(fileItem, taskParam.qsyncLogId, server, mType, taskParam.syncType);
                }
                result = FolderSyncManager.SubmitTaskResult.SUBMIT_OK;
            } else {
                // duplicate task, the log is kept
                result = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_KEEP_LOG;
                DebugLog.log("[SYNC] - addItem(already exist), add from:" + flagAddAt + ", path:" + fileItem.getTargetPath() + fileItem.getName());

                FolderSyncManager.getInstance(mContext).stopAllProcessQsyncLog();
            }
        } else {
            // A missing server or item drops its log.
            result = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
        }

        if (itemAdded) {
            showNotification();
        }

        // The task manager thread is woken on every outcome, including dropped and duplicate
        // items.
        notifyTaskManagerThread();
        return result;
    }

    /**
     * Cancels the pending multipart-upload, incomplete-task and complete-notification callbacks,
     * so a new item postpones them. mHandler must be set before any item is added.
     */
    private void onAddNewProcessTask() {
        mHandler.removeCallbacks(mExecuteMultiPartUpload);
        mHandler.removeCallbacks(mExecuteIncompleteTask);
        mHandler.removeCallbacks(mShowCompleteNotification);
    }

    protected synchronized void removeProcessItem(FileItem fileItem, boolean bDeleteTempdownloadFile) {
        if (mDatabaseType == 4 && TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal() == 0) {
            String pDownloadTempPath = SyncUtils.getDownloadTempPath(fileItem.getDownloadDestPath(), fileItem.getName());
            QCL_File downloadTempFile = new QCL_File(mContext, pDownloadTempPath);
            if (downloadTempFile.exists()) {
                // A failed delete is only printed and does not stop the removal.
                try {
                    FileUtils.forceDelete(downloadTempFile);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        int index = SystemConfig.findFileItemInList(mTransferProcessList, fileItem);
        // An item that is not in the list changes nothing, not even the counter or the
        // notification.
        if ((index < 0) || (index >= mTransferProcessList.size()) || fileItem == null) return;
        FileItem item = (FileItem) mTransferProcessList.remove(index);
        mTransferProcessLogIdMap.remove(Long.valueOf(fileItem.getQsyncLogId()));

        TransferExTask task;
        DebugLog.log("mFileItemToTaskMap.remove(fileItem): " + item.getName());

        int code = SystemConfig.getNasFileHashCode(item);
        // Temporary file info is deleted from the database only when a task existed and the caller
        // asked for it.
        task = mFileItemToTaskMap.remove(code);
        if (task != null && bDeleteTempdownloadFile) {
            deleteFileInfoFromDB(task.getServer(), item);
        }
        DebugLog.log("fileItem: " + item.getName());

        task = removeActiveTask(code);
        if (task != null) {
            TransferTaskParam.SyncType syncType = task.getSyncType();
            long logId = task.getQsyncLogId();
            // An offline browse task also loses its qsync log before it is cancelled.
            if (syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                QsyncLogDatabaseManager.getInstance().deleteQsyncLog(logId);
            }
            task.cancel();
            removeActiveFutureTask(task);
        } else {
            DebugLog.log("shall not happen, no task found in mActiveTaskMap1!");
        }

        IOnListItemListener callback = SyncFileManager.getInstance(mContext).getOnNasFileListItemListener();
        if (callback != null) {
            // Status 0 is set on the caller's item so the list can refresh its thumbnail.
            fileItem.setTransferStatus(0);
            callback.onListSubThumbnailChanged(fileItem);
        }

        // The total is clamped at zero so repeated removals never make it negative.
        mTransferringTotal--;
        if (mTransferringTotal < 0) {
            mTransferringTotal = 0;
        }
        showNotification();
    }

    /**
     * Map 1 is tried first under the lock. A hash present in both maps loses only its map 1 entry
     * per call.
     */
    private TransferExTask removeActiveTask(int hashcode) {
        TransferExTask task;
        synchronized (mActiveTaskMapLock) {
            task = mActiveTaskMap1.remove(hashcode);
            if (task != null) {
                return task;
            }
            task = mActiveTaskMap2.remove(hashcode);
        }

        return task;
    }

    /**
     * A found future is cancelled with interruption. Map 2 is searched only when map 1 has no
     * entry for the task.
     */
    private Future<TaskResult> removeActiveFutureTask(TransferExTask task) {
        Future<TaskResult> futureTask = mActiveFutureTaskMap1.remove(task);
        if (futureTask != null) {
            if (futureTask != null) {
                futureTask.cancel(true);
            }

            return futureTask;
        }

        futureTask = mActiveFutureTaskMap2.remove(task);
        if (futureTask != null) {
            futureTask.cancel(true);
        }

        return futureTask;
    }

    /**
     * Items are matched through their task's server unique ID. Items without a task are kept.
     * Matches are collected first and then removed one by one through removeProcessItem.
     */
    private synchronized void removeAllServerItems(QCL_Server server, boolean bDeleteTempdownloadFile) {
        sendMessageEvent(2, server);
        ArrayList<FileItem> itemToRemoveList = new ArrayList<FileItem>();
        Iterator<FileItem> iterator = mTransferProcessList.listIterator();
        while (iterator.hasNext()) {
            FileItem item = (FileItem) iterator.next();
            int code = SystemConfig.getNasFileHashCode(item);
            TransferExTask task = mFileItemToTaskMap.get(code);

            if (task != null) {
                DebugLog.log("task.getServer().getUniqueID(): " + task.getServer().getUniqueID());
                DebugLog.log("server.getUniqueID(): " + server.getUniqueID());
                if (task.getServer().getUniqueID().equals(server.getUniqueID())) {
                    itemToRemoveList.add(item);
                }
            }
        }

        for (FileItem item : itemToRemoveList) {
            removeProcessItem(item, bDeleteTempdownloadFile);
        }
        notificationInfo();

        if (mItemProcessListener != null) {
            mItemProcessListener.onProcessingComplete();
        }
    }

    /**
     * An item is removed only when both the NAS uid and the NAS user id of its task's server
     * match.
     */
    private synchronized void removeCurrentNasUserAllItems(QCL_Server server, boolean bDeleteTempdownloadFile) {
        sendMessageEvent(2, server);
        ArrayList<FileItem> itemToRemoveList = new ArrayList<FileItem>();
        Iterator<FileItem> iterator = mTransferProcessList.listIterator();
        while (iterator.hasNext()) {
            FileItem item = (FileItem) iterator.next();
            int code = SystemConfig.getNasFileHashCode(item);
            TransferExTask task = mFileItemToTaskMap.get(code);

            if (task != null) {
                DebugLog.log("removeCurrentNasUserAllItemstask Nas Uid: " + task.getServer().getNASUid());
                DebugLog.log("removeCurrentNasUserAllItemsserver Nas Uid: " + server.getNASUid());
                if (task.getServer().getNASUid().equals(server.getNASUid())) {

                    DebugLog.log("removeCurrentNasUserAllItemstask Nas User id: " + task.getServer().getNasUserId());
                    DebugLog.log("removeCurrentNasUserAllItemsserver Nas User id: " + server.getNasUserId());
                    if (task.getServer().getNasUserId().equals(server.getNasUserId())) {
                        itemToRemoveList.add(item);
                    }
                }
            }
        }

        for (FileItem item : itemToRemoveList) {
            removeProcessItem(item, bDeleteTempdownloadFile);
        }
        notificationInfo();

        if (mItemProcessListener != null) {
            mItemProcessListener.onProcessingComplete();
        }
    }

    /**
     * Every running task is cancelled and its temporary download file removed. All offline browse
     * logs are deleted only if an offline browse task was running. mTransferredItemMap and
     * mTransferringTotal are left as they are.
     */
    private synchronized void removeAllItems() {
        sendMessageEvent(2, null);
        boolean offlineBrowseExist = false;
        Iterator<TransferExTask> currentActiveTaskList1 = mActiveTaskMap1.values().iterator();
        while (currentActiveTaskList1.hasNext()) {
            TransferExTask task = (TransferExTask) currentActiveTaskList1.next();
            if (task != null) {
                if (task.getSyncType() == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                    offlineBrowseExist = true;
                }
                task.cancel();
                task.removeTempDownloadFile();
            }
            removeActiveFutureTask(task);
        }

        Iterator<TransferExTask> currentActiveTaskList2 = mActiveTaskMap2.values().iterator();
        while (currentActiveTaskList2.hasNext()) {
            TransferExTask task = (TransferExTask) currentActiveTaskList2.next();

            if (task != null) {
                if (task.getSyncType() == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                    offlineBrowseExist = true;
                }
                task.cancel();
                task.removeTempDownloadFile();
            }
            removeActiveFutureTask(task);
        }

        if (offlineBrowseExist) {
            QsyncLogDatabaseManager.getInstance().deleteAllOfflineBrowse();
        }
        // The task listener is reset before the maps are cleared.
        resetTaskListener();
        mActiveTaskMap1.clear();
        mActiveTaskMap2.clear();
        mActiveFutureTaskMap1.clear();
        mActiveFutureTaskMap2.clear();
        mTransferProcessList.clear();
        mTransferProcessLogIdMap.clear();
        mFileItemToTaskMap.clear();
        notificationInfo();

        if (mItemProcessListener != null) {
            mItemProcessListener.onProcessingComplete();
        }
    }

    public synchronized void removeAllFolderSyncItems(String pServerUniqueId) {
        removeFolderSyncItems(pServerUniqueId, true, "");
    }

    /**
     * Each matching item is dropped from the maps and its running task is cancelled.
     * mTransferringTotal is not decremented and no notification is shown. The CopyOnWriteArrayList
     * iterator walks a snapshot, so removing items inside the loop is allowed. An exception on one
     * item is logged and the loop goes on.
     */
    public synchronized void removeFolderSyncItems(String pServerUniqueId, boolean removeAll, String pTargetPath) {
        Iterator<FileItem> iterator = mTransferProcessList.listIterator();
        FileItem item;
        while (iterator.hasNext()) {
            try {
                item = (FileItem) iterator.next();

                int code = SystemConfig.getNasFileHashCode(item);
                TransferExTask task = mFileItemToTaskMap.get(code);

                // This is a plain prefix match. With pTargetPath "/a", items under both "/a/x" and
                // "/ab" are removed. When removeAll is true, the path is ignored.
                boolean transferInTargetFolder = removeAll ? true : item.getTargetPath().startsWith(pTargetPath);
                if (task != null && transferInTargetFolder && item.getServerUniqueId().equals(pServerUniqueId)) {
                    removeTransferProcessItem(item);
                    task = removeActiveTask(code);
                    if (task != null) {
                        task.cancel();
                        removeActiveFutureTask(task);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Removes only the bookkeeping entries, including the hash in mTransferredItemMap. No task is
     * cancelled and the counter is unchanged.
     */
    private void removeTransferProcessItem(FileItem pItem) {
        if (pItem == null) {
            return;
        }
        mTransferProcessList.remove(pItem);
        mTransferProcessLogIdMap.remove(Long.valueOf(pItem.getQsyncLogId()));
        int code = SystemConfig.getNasFileHashCode(pItem);
        mFileItemToTaskMap.remove(code);
        mTransferredItemMap.remove(code);
    }

    /**
     * Lookup by NAS hash without the object lock. It returns null when no task is mapped.
     */
    public TransferExTask getTask(FileItem fileItem) {
        if (mFileItemToTaskMap != null) {
            int code = SystemConfig.getNasFileHashCode(fileItem);
            TransferExTask task = mFileItemToTaskMap.get(code);
            return task;
        }

        return null;
    }

    /**
     * An item still in the process list retries its existing task on any network, whatever
     * forceTran3GTask is. Otherwise the item is rebuilt from the database and submitted again.
     */
    public synchronized void startItem(FileItem fileItem, boolean forceTran3GTask) {
        int index = SystemConfig.findFileItemInList(mTransferProcessList, fileItem);
        TransferStatusDefineValue.ActionTodo actionTodo = TransferStatusDefineValue.ActionTodo.UPLOAD;
        FileItem item;
        QCL_FileTransferPolicy.OverWriteRule overwriteRule = QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_USE_PREFERENCE;
        TransferTaskParam.SyncType syncType = TransferTaskParam.SyncType.NOT_SYNC;
        boolean bDuplicate3G = forceTran3GTask;
        if ((index >= 0) && (index < mTransferProcessList.size())) {
            item = (FileItem) mTransferProcessList.get(index);
            if (item != null) {
                int code = SystemConfig.getNasFileHashCode(item);
                TransferExTask task = mFileItemToTaskMap.get(code);
                if (task != null) {
                    task.setNetworkPolicy(0);
                    task.setForce3GTransfer(true);
                    task.retry();
                    notifyTaskManagerThread();
                }
            }
        } else {
            QCL_Server server = new QBW_ServerController(mContext).getServer(fileItem.getServerUniqueId());
            // An item id other than -1 loads that row directly. Otherwise the item is searched for
            // in the manual retry list.
            if (fileItem != null && fileItem.getItemId() != -1) {
                item = TransferManager.getInstance().getTransferStatusItemByDbId(fileItem.getItemId());
            } else {
                ArrayList<FileItem> fileItemList = TransferManager.getInstance().getDBTransferManualRetryList(server, mType);

                // An empty retry list returns without notification or waking the thread.
                if (fileItemList == null || fileItemList.size() == 0)
                    return;

                // keep only the items of list type 0
                int i = 0;
                for (FileItem temp_item : fileItemList) {
                    if (temp_item.getListType() != 0) {
                        fileItemList.set(i, null);
                    }
                    i++;
                }
                SyncUtils.removeNullFromList(fileItemList);

                index = SystemConfig.findFileItemInList(fileItemList, fileItem);
                if ((index >= 0) && (index < fileItemList.size())) {
                    item = fileItemList.get(index);
                } else {
                    item = null;
                }
            }

            if (item != null) {
                actionTodo = TransferStatusDefineValue.ActionTodo.valueOf(item.getActionTodo());

                // A stored transfer status of 6 forces overwriting. The status is then reset to 0
                // before the item is resubmitted.
                if (item.getTransferStatus() == 6) {
                    overwriteRule = QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_OVERWRITE;
                }
                item.setTransferStatus(0);

                int code = SystemConfig.getNasFileHashCode(item);

                TransferExTask task = mFileItemToTaskMap.get(code);
                if (task != null) {
                    // An existing task keeps its own overwrite rule, and 3G is forced if either
                    // the caller or the task asks for it.
                    bDuplicate3G = (forceTran3GTask || task.isForce3GTransfer()) ? true : false;
                    int iOverWriteRule = task.getOverwritePolicy();
                    if (bDuplicate3G && iOverWriteRule == QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_OVERWRITE.ordinal()) {
                        overwriteRule = QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_OVERWRITE;
                    } else {
                        QCL_FileTransferPolicy.OverWriteRule eOLRule[] = QCL_FileTransferPolicy.OverWriteRule.values();
                        // The overwrite ordinal was stored by addItem through
                        // setOverwritePolicy(ordinal()), so it indexes the same enum.
                        overwriteRule = eOLRule[iOverWriteRule];
                    }
                }
                TransferTaskParam.SyncType eST[] = TransferTaskParam.SyncType.values();
                // For example, a did of "2" selects SyncType.values()[2]. A did that is not a
                // number throws NumberFormatException.
                syncType = eST[Integer.valueOf(item.getDid())];

                long qsyncLogId = item.getQsyncLogId();
                FolderSyncManager pFolderSyncManager = FolderSyncManager.getInstance(mContext);
                TransferTaskParam.TransferTaskListener transferTaskListener = pFolderSyncManager.getTransferTaskListener();
                TransferTaskParam param = null;
                // Only sync upload and sync download keep the stored sync type. Other types are
                // resubmitted as NOT_SYNC with a different second argument.
                if (mType == TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD || mType == TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD) {
                    param = new TransferTaskParam("startItem", actionTodo, server, item, item.getTargetPath(), syncType, qsyncLogId, transferTaskListener);
                    param.setForce3G(bDuplicate3G);
                    addProcessItem(param, true, overwriteRule);
                } else {
                    param = new TransferTaskParam("startItem", actionTodo, server, item, item.getTargetPath(), TransferTaskParam.SyncType.NOT_SYNC, qsyncLogId, transferTaskListener);
                    param.setForce3G(bDuplicate3G);
                    addProcessItem(param, false, overwriteRule);
                }
            }
        }
        // Runs on both paths, including when no stored item was found.
        notificationInfo();
        notifyTaskManagerThread();
    }

}
