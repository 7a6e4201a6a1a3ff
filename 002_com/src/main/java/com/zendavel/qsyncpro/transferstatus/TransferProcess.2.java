package com.zendavel.qsyncpro.transferstatus;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.NotificationMgr;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.component.SummaryInfo;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.ActionTodo;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs queued file transfers on at most two pools. Each pool's active task map, keyed by the
 * item's NAS file hash code, records what that pool is currently running.
 */
public class TransferProcess {
    // guards the lookup from a FileItem to its TransferExTask
    private final Object mMultiPartDataLock = new Object();
    /**
     * Guards the check-then-assign of the two active task maps, so that a slot found empty is
     * still empty when a task is put into it.
     */
    private final Object mActiveTaskMapLock = new Object();
    private BlockingQueue<TransferMultiPart> mMultiPartItemQueue = new LinkedBlockingQueue<>();
    private ThreadPoolExecutor mThreadPool1 = null;
    private ThreadPoolExecutor mThreadPool2 = null;

    /**
     * Copy-on-write list, so iterators see a snapshot and items may be removed while a loop over
     * it is running.
     */
    private CopyOnWriteArrayList mTransferProcessList = new CopyOnWriteArrayList<>(new ArrayList<>());
    private ConcurrentHashMap<Integer, TransferExTask> mFileItemToTaskMap = new ConcurrentHashMap<Integer, TransferExTask>();
    private ConcurrentHashMap<Integer, Boolean> mTransferredItemMap = new ConcurrentHashMap<Integer, Boolean>();
    private ConcurrentHashMap<Integer, TransferExTask> mActiveTaskMap1 = new ConcurrentHashMap<Integer, TransferExTask>();
    private ConcurrentHashMap<TransferExTask, Future<TaskResult>> mActiveFutureTaskMap1 = new ConcurrentHashMap<TransferExTask, Future<TaskResult>>();
    private ConcurrentHashMap<Integer, TransferExTask> mActiveTaskMap2 = new ConcurrentHashMap<Integer, TransferExTask>();
    private ConcurrentHashMap<TransferExTask, Future<TaskResult>> mActiveFutureTaskMap2 = new ConcurrentHashMap<TransferExTask, Future<TaskResult>>();

    private Context mContext = null;
    private int mTotal = 0;
    private int mCompleted = 0;
    private int mFailed = 0;
    private int mIncomplete = 0;
    private float mTransferRate = 0;
    private TypeCode mType = TypeCode.TYPE_UNKNOW;
    private Handler mHandler = null;
    private OnTransferStatusListener mOnStatusListenerList = null;
    private int mDatabaseType = 0;

    /**
     * Synchronized so two callers cannot both see a free pool and start the same waiting item
     * twice. Work in the multi-part queue alone keeps this branch active, but tasks are only
     * picked from mTransferProcessList. When only the multi-part queue has items, both waiting
     * slots are null and nothing is assigned.
     */
    public synchronized void manageTransferProcessQueue() {
        List<FileItem> itemList;
        if (mTransferProcessList.size() > 0 || mMultiPartItemQueue.size() > 0) {
            int selectCase = 0;
            // The four branches cover every combination of empty and busy maps, so selectCase is
            // always set. Case 3 (both busy) assigns nothing.
            if ( mActiveTaskMap1.size()<1 && mActiveTaskMap2.size()<1  ) { //No task now, create two tasks
                selectCase = 0 ;
            } else if ( mActiveTaskMap1.size() >= 1 && mActiveTaskMap2.size()<1 ) {//One task only. Find out if the second task should be created.
                selectCase = 1 ;
            } else if (  mActiveTaskMap1.size()<1 && mActiveTaskMap2.size() >= 1 ) {//One task only. Find out if the second task should be created.
                selectCase = 2 ;
            } else if (  mActiveTaskMap1.size() >= 1  && mActiveTaskMap2.size() >= 1 ) {//Two tasks. Do nothing.
                selectCase = 3;
            }
            DebugLog.log("181008 - selectCase:" + selectCase );
            if ( selectCase != 3 ) {
                DebugLog.log("181008 - mTransferProcessList.size(): " + mTransferProcessList.size() + ", case:" + selectCase);
                DebugLog.log("181008 - ATMap1:" + mActiveTaskMap1.size());
                DebugLog.log("181008 - ATMap2:" + mActiveTaskMap2.size());
            }

            FileItem item;
            switch (selectCase) {
                case 0:
                    // getFirstWaitingItem always returns exactly two slots, either of which may be
                    // null, so get(0) and get(1) never go out of range.
                    itemList = getFirstWaitingItem();
                    synchronized (mActiveTaskMapLock) {
                        item = itemList.get(0);
                        if ( item != null ) {
                            assignTask(item, mThreadPool1, mActiveFutureTaskMap1, mActiveTaskMap1);
                        }

                        // The second item only starts alongside the first if it is a transfer or
                        // mkdir, is not a mkdir related to the first by path, and does not share
                        // the first's action and remote path. Otherwise it waits for a later
                        // round.
                        item = itemList.get(1);
                        if (item != null &&
                                (isTransferAction((item.getActionTodo() == null)? ActionTodo.NONE : ActionTodo.valueOf(item.getActionTodo())))) {
                            if ( isMkSubFolder( itemList.get(0), item ) ) {
                                //mkdir user/folderA must be done first before PUT
                            } else if (isTheSameActionAndRemotePath( itemList.get(0), item )==true) {
                                //  action: PUT, remotePath: /Download；PUT,remotePath: /Download
                                //  action: GET, localPath: /Download；GET,localPath: /Download
                                //  PUT and GET choose specific remote folder at the same time
                            } else {
                                assignTask(item, mThreadPool2, mActiveFutureTaskMap2, mActiveTaskMap2);
                            }
                        }
                        break;
                    }
                case 1:
                    itemList = getFirstWaitingItem();
                    synchronized (mActiveTaskMapLock) {
                        //It is possible that first task is just removed from the TaskMap. In this case, both pools are free again.
                        if ( mActiveTaskMap1.size() == 0 ) {
                            item = itemList.get(0);
                            if ( item != null ) {
                                assignTask(item, mThreadPool1, mActiveFutureTaskMap1, mActiveTaskMap1);
                            }
                            item = itemList.get(1);
                            if (item != null &&
                                    (isTransferAction((item.getActionTodo() == null)? ActionTodo.NONE : ActionTodo.valueOf(item.getActionTodo())))) {
                                if ( isMkSubFolder( itemList.get(0), item ) ) {
                                    //mkdir user/folderA must be done first before PUT
                                } else if (isTheSameActionAndRemotePath( itemList.get(0), item )==true) {
                                    //  action: PUT, remotePath: /Download；PUT,remotePath: /Download
                                    //  action: GET, localPath: /Download；GET,localPath: /Download
                                    //  PUT and GET choose specific remote folder at the same time
                                } else {
                                    assignTask(item, mThreadPool2, mActiveFutureTaskMap2, mActiveTaskMap2);
                                }
                            }
                            break;
                        }
                        //End of if mActiveTaskMap1.size() == 0

                        for (Integer curHash : mActiveTaskMap1.keySet()) {
                            TransferExTask curPQTask = (TransferExTask) mActiveTaskMap1.get(curHash);
                            ActionTodo curTask = (curPQTask.getActionTodo() == null)?  ActionTodo.NONE : curPQTask.getActionTodo();
                            if (isTransferAction(curTask) ) {
                                // Running items are already excluded from the waiting list, so
                                // either slot may be picked here.
                                item = itemList.get(1); //the second waiting item is tried first.
                                // If there is no second task, use the first file task directly.
                                if ( item == null ) {
                                    item = itemList.get(0);
                                }
                                if (item != null &&
                                        (isTransferAction((item.getActionTodo() == null)? ActionTodo.NONE : ActionTodo.valueOf(item.getActionTodo())))) {
                                    if ( isMkSubFolder(curPQTask.getFileItem(), item) ) {
                                        //mkdir user/folderA must be done first before PUT
                                    } else if (isTheSameActionAndRemotePath( curPQTask.getFileItem(), item )==true) {
                                        //  action: PUT, remotePath: /Download；PUT,remotePath: /Download
                                        //  action: GET, localPath: /Download；GET,localPath: /Download
                                        //  PUT and GET choose specific remote folder at the same time
                                    } else {
                                        assignTask(item, mThreadPool2, mActiveFutureTaskMap2, mActiveTaskMap2);
                                    }

                                }

                            }
                        }
                        break;
                    }
                case 2:
                    itemList = getFirstWaitingItem();
                    synchronized (mActiveTaskMapLock) {
                        //It is possible that second task is just removed from the TaskMap. In this case, both pools are free again.
                        if ( mActiveTaskMap2.size() == 0 ) {
                            item = itemList.get(0);
                            if ( item != null ) {
                                assignTask(item, mThreadPool1, mActiveFutureTaskMap1, mActiveTaskMap1);
                            }
                            item = itemList.get(1);
                            if (item != null &&
                                    (isTransferAction((item.getActionTodo() == null)? ActionTodo.NONE : ActionTodo.valueOf(item.getActionTodo())))) {
                                if ( isMkSubFolder( itemList.get(0), item ) ) {
                                    //mkdir user/folderA must be done first before PUT
                                } else if (isTheSameActionAndRemotePath( itemList.get(0), item )==true) {
                                    //  action: PUT, remotePath: /Download；PUT,remotePath: /Download
                                    //  action: GET, localPath: /Download；GET,localPath: /Download
                                    //  PUT and GET choose specific remote folder at the same time
                                } else {
                                    assignTask(item, mThreadPool2, mActiveFutureTaskMap2, mActiveTaskMap2);
                                }
                            }
                            break;
                        }
                        //End of if mActiveTaskMap2.size() == 0

                        for (Integer curHash : mActiveTaskMap2.keySet()) {
                            TransferExTask curPQTask = mActiveTaskMap2.get(curHash);
                            ActionTodo curTask = (curPQTask.getActionTodo() == null)?  ActionTodo.NONE : curPQTask.getActionTodo();
                            if (isTransferAction(curTask) ) {
                                item = itemList.get(0); //the first waiting item is tried first.
                                // If there is no first task, use the second file task directly.
                                if ( item == null ) {
                                    item = itemList.get(1);
                                }
                                if ( item != null &&
                                        (isTransferAction((item.getActionTodo() == null)? ActionTodo.NONE : ActionTodo.valueOf(item.getActionTodo())))) {
                                    if (isMkSubFolder( curPQTask.getFileItem(), item ) ) {
                                        //mkdir user/folderA must be done first before PUT
                                    } else if (isTheSameActionAndRemotePath( curPQTask.getFileItem(), item )==true) {
                                        //  action: PUT, remotePath: /Download；PUT,remotePath: /Download
                                        //  action: GET, localPath: /Download；GET,localPath: /Download
                                        //  PUT and GET choose specific remote folder at the same time
                                    } else {
                                        assignTask(item, mThreadPool1, mActiveFutureTaskMap1, mActiveTaskMap1);
                                    }

                                }
                            }
                        }
                        break;
                    }
                case 3:
                    //Do nothing. No assign now.
                    break;
            } //End of switch selectCase

        } else {//End of have item on the list
            // Nothing is queued, so the record of transferred items is cleared for the next batch.
            if (mTransferredItemMap != null) {
                mTransferredItemMap.clear();
            }
        }
    } //End of manageTransferProcessQueue()

    /**
     * Returns true when either item is a mkdir and the longer target path starts with the parent
     * folder of the shorter one. Equal lengths take the second branch. Null items or null target
     * paths count as empty paths. An action string that is not an ActionTodo name makes valueOf
     * throw, which yields false.
     */
    private boolean isMkSubFolder( @Nullable FileItem ftA , @Nullable FileItem ftB )  {
        boolean result = false;
        try {
            ActionTodo act1 = ActionTodo.NONE;
            ActionTodo act2 = ActionTodo.NONE;

            if ( ftA != null && ftA.getActionTodo() != null ) {
                act1 = ActionTodo.valueOf( ftA.getActionTodo() );
            }
            if ( ftB != null && ftB.getActionTodo() != null ) {
                act2 = ActionTodo.valueOf( ftB.getActionTodo() );
            }
            if ( isMkDirAction( act1 ) || isMkDirAction( act2 ) ) {
                String targetPath1 = "";
                String targetPath2 = "";

                if ( ftA != null && ftA.getTargetPath() != null ) {
                    targetPath1 = ftA.getTargetPath();
                }
                if ( ftB != null && ftB.getTargetPath() != null ) {
                    targetPath2 = ftB.getTargetPath();
                }
                if ( targetPath1.length() < targetPath2.length() ) {
                    String parentPath2 = SyncUtils.getParentFolderDir( targetPath1 );
                    result = targetPath2.startsWith( parentPath2 );
                } else {
                    String parentPath1 = SyncUtils.getParentFolderDir( targetPath2 );
                    result = targetPath1.startsWith( parentPath1 );
                }

                DebugLog.log("210222 - result:" + result + ",targetPath1:" + targetPath1 + ", targetPath2:" + targetPath2 + ", act1:" + act1 + ", acr2:" + act2);
            }

        } catch( Exception e ) {
            e.printStackTrace();
            return false;
        }


        return result;
    }

    /**
     * Mkdir actions count as transfer actions here, so a folder creation can occupy a pool slot.
     */
    private static boolean isTransferAction( ActionTodo action ) {
        return (action == ActionTodo.UPLOAD || action == ActionTodo.DOWNLOAD ||
                action == ActionTodo.MKDIR || action == ActionTodo.MKDIR_AT_LOCAL
        );
    }

    private static boolean isMkDirAction( ActionTodo action ) {
        return (action == ActionTodo.MKDIR || action == ActionTodo.MKDIR_AT_LOCAL
        );
    }

    /**
     * Compares the action strings and remote paths by equality. A null remote path on the first
     * item throws inside the try, so the result is false.
     */
    private static boolean isTheSameActionAndRemotePath( FileItem ftA , FileItem ftB ) {
        boolean result = false;
        if ( ftA == null || ftB == null  || ftA.getActionTodo() == null || ftB.getActionTodo() == null ) {
            return result;
        }
        try {
            if ( ftA.getActionTodo().equals(ftB.getActionTodo()) && ftA.getRemotePath().equals( ftB.getRemotePath()) ) {
                result = true;
            }
        }catch (Exception e) {
            DebugLog.log(e);
        }
        return  result;
    }

    /**
     * Does nothing unless a TransferExTask is registered in mFileItemToTaskMap under the item's
     * hash code. Items without one are skipped without any notice.
     */
    private void assignTask( @NonNull FileItem fItem, @NonNull ThreadPoolExecutor threadPool1,
                             @NonNull ConcurrentHashMap<TransferExTask, Future<TaskResult>> taskFutureList,
                             @NonNull ConcurrentHashMap<Integer, TransferExTask> taskMapList) {
        // Network state is read before the null checks, so it is queried even when the call
        // returns early.
        boolean networkState = QCL_NetworkCheck.isAvailable();
        if ( fItem == null || threadPool1 == null  || taskFutureList == null   || taskMapList == null   ) {
            return;
        }

        int code = 0;
        TransferExTask exTask = null;
        synchronized (mMultiPartDataLock) {
            code = SystemConfig.getNasFileHashCode(fItem);
            exTask = mFileItemToTaskMap.get(code);
        }
        if (exTask != null) {
            if (mOnStatusListenerList != null) {
                mOnStatusListenerList.onItemStart(mType, fItem);
            }
            NotificationMgr.getInstance().closeTransferNotification(mContext, 5664785);
            if (networkState == true && (exTask.getSyncType() == TransferTaskParam.SyncType.OFFLINE_BROWSE || exTask.getSyncType() == TransferTaskParam.SyncType.FOLDER_SYNC)) {
                NotificationMgr.getInstance().showTransferNotification(mContext, 5664784, null, mContext.getString(R.string.str_syncing), android.R.drawable.ic_popup_sync, false);
            }
            // Storing the task in the pool's maps is what makes getFirstWaitingItem treat this
            // item as running and skip it.
            taskFutureList.put(exTask, threadPool1.submit(exTask));
            taskMapList.put(code, exTask);
            exTask.setOnTaskListener(mTaskListener);
        }
    }

    /**
     * Removing the pending callback first collapses repeated calls into one delayed run. With no
     * network, the pending run is still cancelled and nothing new is posted.
     */
    private void setDelayNotifyTaskChange(long delay) {
        if (mHandler != null) {
            mHandler.removeCallbacks(NotifyManageThreadRunnable);
            if (QCL_NetworkCheck.isAvailable()) {
                mHandler.postDelayed(NotifyManageThreadRunnable, delay);
            }
        }
    }

    private final Runnable NotifyManageThreadRunnable = new Runnable() {
        @Override
        public void run() {
            // Exceptions are logged here so that a failure in notifyTaskManagerThread does not
            // propagate out of the handler callback.
            try {
                notifyTaskManagerThread();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    };

    public SummaryInfo getTransferProcessStatusInfo() {
        // Reset on every call. Only the first pool-1 task with a positive average speed is
        // reported, and pool 2 is never counted.
        mTransferRate = 0;
        if (mActiveTaskMap1.size() > 0) {
            for (Map.Entry<Integer, TransferExTask> entry : mActiveTaskMap1.entrySet()) {
                TransferExTask tmpItem = entry.getValue();
                if (tmpItem != null &&
                        tmpItem.getAverageSpeed() > 0) {
                    mTransferRate = tmpItem.getAverageSpeed();
                    break;
                }
            }
        }
        return new SummaryInfo(mContext, Integer.toString(mTotal), Integer.toString(mCompleted), Integer.toString(mFailed), Integer.toString(mIncomplete), Float.toString(mTransferRate));
    }

    /**
     * Collects at most two items that have a registered task and a non-empty insert time and are
     * in neither active map. The result always has two slots, with null where fewer items were
     * found.
     */
    private List<FileItem> getFirstWaitingItem() {

        if (mTransferProcessList != null && mTransferProcessList.size() > 0) {
            ArrayList<FileItem> waitingItemList = new ArrayList();
            int id = 0;
            FileItem curitem = null;
            Iterator iterator = mTransferProcessList.listIterator();
            while(iterator.hasNext()){
                curitem = (FileItem) iterator.next();
                id = SystemConfig.getNasFileHashCode(curitem);
                TransferExTask pqTask = mFileItemToTaskMap.get(id);
                if (pqTask != null) {
                    int status = curitem.getTransferStatus();
                    pqTask.setTransferedFileLengthInBytes(pqTask.getTransferedFileLengthInBytes());
                    if (curitem.getInsertTime() == null || curitem.getInsertTime().isEmpty()) {
                        DebugLog.log("@getFirstWaitingItem, insert time is empty!!, targetPath:" + curitem.getTargetPath());
                        continue;
                    }
                    // Membership in either active map is checked under the same lock that
                    // assignTask callers hold.
                    synchronized (mActiveTaskMapLock) {
                            if (mActiveTaskMap1.get(id) != null || mActiveTaskMap2.get(id) != null) {
                                //This item is in running.
                                continue;
                            }

                    }
                    //This item is waiting.
                    waitingItemList.add(curitem);
                    // An item with status 2 is still returned in this pass, then removed from the
                    // process list.
                    if (status == 2) {
                    	//remove curitem immediately because it wont run
                        removeTransferProcessItem(curitem);
                    }
                } else { // No such task. Remove the related entry on mFileItemToTaskMap.
                    mFileItemToTaskMap.remove(id);
                }
                // Two items are enough for the two pools, so the scan stops early.
                if ( waitingItemList.size() > 1 ) {
                    break;
                }
            }
            if (waitingItemList.size()  == 2 ) {
                return Arrays.asList(waitingItemList.get(0), waitingItemList.get(1));
            } else if ( waitingItemList.size()  == 1 ) {
                return Arrays.asList(waitingItemList.get(0), null);
            }
        }
        return  Arrays.asList(null, null);
    }

    /**
     * Synchronized so that concurrent submissions read the preferences and add items in one
     * sequence.
     */
    public synchronized FolderSyncManager.SubmitTaskResult addProcessItem(TransferTaskParam param, boolean updateDatabase,
                                                                          QCL_FileTransferPolicy.OverWriteRule rule) {
        FolderSyncManager.SubmitTaskResult result = FolderSyncManager.SubmitTaskResult.SUBMIT_NONE;
        FileItem fileItem = param.item;
        QCL_Server server = param.server;
        ActionTodo action = param.actionTodo;
        SyncFileManager syncFileManager = SyncFileManager.getInstance(mContext);
        // Folder-sync items are dropped while folder sync is disabled. Offline-browse items are
        // dropped while offline files are being cancelled.
        if (param.syncType == TransferTaskParam.SyncType.FOLDER_SYNC && !syncFileManager.isEnableFolderSync()) {
            return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
        }
        if (param.syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE && syncFileManager.isDoingCancelOfflineFiles()) {
            return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
        }
        // The wifi-only preference is passed on as 1 or 0, not as a boolean.
        int wifiOnly = mContext.getSharedPreferences("qsync_preferences", 0).getBoolean("wifi_only", false) ? 1 : 0;
        if (rule == QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_USE_PREFERENCE) {
            // The stored preference is an ordinal into OverWriteRule.values(). For example, 0
            // selects the first declared rule.
            int ruleIndex = mContext.getSharedPreferences("qsync_preferences", 0).getInt("upload_rule", 0);
            rule = QCL_FileTransferPolicy.OverWriteRule.values()[ruleIndex];
        }
        // The action is stored as its enum name string. Other methods parse it back with
        // ActionTodo.valueOf.
        fileItem.setActionTodo(String.valueOf(action));
        result = addItem(param, wifiOnly, rule);
        if (updateDatabase && (param.syncType == TransferTaskParam.SyncType.FOLDER_SYNC
                || param.syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE)) {
            // The destination path and the name are joined with no separator, so the destination
            // path must already end with one.
            File localFile = new File(fileItem.getDownloadDestPath() + fileItem.getName());
            // offline browse folders are not recorded
            if (param.syncType != TransferTaskParam.SyncType.FOLDER_SYNC
                    && (param.syncType != TransferTaskParam.SyncType.OFFLINE_BROWSE || localFile.isDirectory())) {
                return result;
            }
            writeFileInfoIntoDB(server, fileItem, false, wifiOnly, rule.ordinal(), param.syncType);
            // The last-modified value is null when the local file does not exist yet.
            String lastModified = localFile.exists() ? String.valueOf(localFile.lastModified()) : null;
            SyncProcessHelper.getInstance(mContext)
                    .updateTableTimeAndSize(mContext, false, mDatabaseType, server, fileItem, lastModified, param.syncType, mType);
            // Once an offline-browse item is recorded, its pre-download entry is dropped under the
            // same hash code used as the task key.
            if (param.syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                SyncFileManager.getInstance(mContext).removePreDownloadItem(hashCode);
            }
        }
        return result;
    }
}
