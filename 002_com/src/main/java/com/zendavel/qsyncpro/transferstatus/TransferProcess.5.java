package com.zendavel.qsyncpro.transferstatus;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.zendavel.qsyncpro.common.NotificationMgr;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.database.QCL_AutoUploadDatabaseManager;
import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.lanmetro.common.library.database.QCL_UploadDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class TransferProcess {
    public static final String TASK_ACTION_UPLOAD;
    public static final String TASK_ACTION_DOWNLOAD;
    private ThreadPoolExecutor mThreadPool1 = null;
    private ThreadPoolExecutor mThreadPool2 = null;
    /**
     * Copy-on-write list, so the getters below can iterate and index it while other threads add or
     * remove items.
     */
    private CopyOnWriteArrayList mTransferProcessList = new CopyOnWriteArrayList(new ArrayList());
    private ConcurrentHashMap<Long, FileItem> mTransferProcessLogIdMap = new ConcurrentHashMap();
    private ConcurrentHashMap<Integer, TransferExTask> mFileItemToTaskMap = new ConcurrentHashMap();
    private ConcurrentHashMap<Integer, TransferExTask> mActiveTaskMap1 = new ConcurrentHashMap();
    private ConcurrentHashMap<TransferExTask, Future<TaskResult>> mActiveFutureTaskMap1 = new ConcurrentHashMap();
    private ConcurrentHashMap<Integer, TransferExTask> mActiveTaskMap2 = new ConcurrentHashMap();
    private ConcurrentHashMap<TransferExTask, Future<TaskResult>> mActiveFutureTaskMap2 = new ConcurrentHashMap();
    private Thread mProcessDownloadListThread = null;
    private Context mContext = null;
    private int mTotal = 0;
    private int mTransferringTotal = 0;
    private int mCompleted = 0;
    private int mFailed = 0;
    private int mWaiting = 0;
    private int mIncomplete = 0;
    private TransferStatusDefineValue.TypeCode mType = TransferStatusDefineValue.TypeCode.TYPE_UNKNOW;
    private boolean mIsInitialized = false;
    private boolean mShowNotification = false;
    private boolean mIsAppPauseThread = false;
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    private HandlerThread mStatusHandlerThread = null;
    private Handler mStatusHandler = null;
    private OnTransferStatusListener mOnStatusListenerList = null;
    private int mDatabaseType = 0;
    /**
     * Wrapped in a catch so a failure while notifying cannot propagate out of whichever handler
     * thread runs it.
     */
    private final Runnable NotifyManageThreadRunnable = new Runnable() {
        public void run() {
            try {
                TransferProcess.this.notifyTaskManagerThread();
            } catch (Exception e) {
                DebugLog.log(e);
            }

        }
    };

    /**
     * Returns -1 when the item is not in the transfer list and 0 when it is listed but has no task
     * yet. Otherwise it returns the task's own figure.
     */
    public float getAverageSpeed(FileItem aItem) {
        float averageSpeed = -1.0F;
        if(this.mTransferProcessList != null) {
            FileItem fileItem = null;
            int index = SystemConfig.findFileItemInList(this.mTransferProcessList, aItem);
            // The index is re-checked against the current size because findFileItemInList returns
            // a negative value when the item is absent.
            if(index >= 0 && index < this.mTransferProcessList.size()) {
                fileItem = (FileItem)this.mTransferProcessList.get(index);
                int nasFileUniqueID = SystemConfig.getNasFileHashCode(fileItem);
                if(fileItem != null) {
                    // Tasks are keyed by the NAS-side hash of the listed item, not of the caller's
                    // copy.
                    TransferExTask task = this.mFileItemToTaskMap.get(nasFileUniqueID);
                    if(task != null) {
                        averageSpeed = task.getAverageSpeed();
                    } else {
                        averageSpeed = 0.0F;
                    }
                }
            }
        }

        return averageSpeed;
    }

    /**
     * Returns 0 both when the item is unknown and when no task exists for it yet.
     */
    public long getTransferredFileLengthInBytes(FileItem aItem) {
        long transSize = 0L;
        if(this.mTransferProcessList != null) {
            FileItem fileItem = null;
            int index = SystemConfig.findFileItemInList(this.mTransferProcessList, aItem);
            if(index >= 0 && index < this.mTransferProcessList.size()) {
                fileItem = (FileItem)this.mTransferProcessList.get(index);
                int nasFileUniqueID = SystemConfig.getNasFileHashCode(fileItem);
                if(fileItem != null) {
                    TransferExTask task = this.mFileItemToTaskMap.get(nasFileUniqueID);
                    if(task != null) {
                        transSize = task.getTransferedFileLengthInBytes();
                    }
                }
            }
        }

        return transSize;
    }

    /**
     * Same lookup as the two getters above. An unknown item or one without a task yields 0.
     */
    public long getTotalFileLengthInBytes(FileItem aItem) {
        long totalSize = 0L;
        if(this.mTransferProcessList != null) {
            FileItem fileItem = null;
            int index = SystemConfig.findFileItemInList(this.mTransferProcessList, aItem);
            if(index >= 0 && index < this.mTransferProcessList.size()) {
                fileItem = (FileItem)this.mTransferProcessList.get(index);
                int nasFileUniqueID = SystemConfig.getNasFileHashCode(fileItem);
                if(fileItem != null) {
                    TransferExTask task = this.mFileItemToTaskMap.get(nasFileUniqueID);
                    if(task != null) {
                        totalSize = task.getTotalFileLengthBytes();
                    } else {
                        totalSize = 0L;
                    }
                }
            }
        }

        return totalSize;
    }

    /**
     * Gives an empty string for a null item.
     */
    public String getInsertTime(FileItem aItem) {
        return aItem != null?aItem.getInsertTime():"";
    }

    /**
     * Derives the database kind from mType, then starts two handler threads. An unknown type
     * throws here and the exception is caught below, so neither handler is created and later
     * onDeInit calls do nothing.
     */
    public void onInit() {
        DebugLog.log("onInit() called");

        try {
            this.mDatabaseType = 0;
            // 1 is download, 2 is upload, 3 is auto upload and 4 is the offline file table shared
            // by both sync directions. Every switch on mDatabaseType in this class uses these
            // codes.
            switch(this.mType) {
                case TYPE_SYNC_DOWNLOAD:
                case TYPE_SYNC_UPLOAD:
                    this.mDatabaseType = 4;
                    break;
                case TYPE_UPLOAD:
                    this.mDatabaseType = 2;
                    break;
                case TYPE_DOWNLOAD:
                    this.mDatabaseType = 1;
                    break;
                case TYPE_AUTO_UPLOAD:
                    this.mDatabaseType = 3;
                    break;
                default:
                    break;
            }

            // Zero means no case matched.
            if(this.mDatabaseType == 0) {
                throw new IllegalArgumentException("type unknow");
            } else {
                // Both handler threads are created only once. A later onInit call reuses them and
                // only posts the start message again.
                if(this.mHandlerThread == null && this.mHandler == null) {
                    this.mHandlerThread = new HandlerThread("TansferHandlerThread");
                    this.mHandlerThread.start();
                    // Message 0 starts the transfer machinery and message 1 tears it down. Both
                    // run in order on this one looper thread, so a teardown posted after a start
                    // cannot overtake it.
                    this.mHandler = new Handler(this.mHandlerThread.getLooper()) {
                        public void handleMessage(Message msg) {
                            switch(msg.what) {
                                case 0:
                                    // Stays false while the pools and the manager thread are
                                    // built. It becomes true again below even if that setup threw.
                                    TransferProcess.this.mIsInitialized = false;

                                    try {
                                        // Each pool has exactly one worker, so at most one task
                                        // runs per pool at a time. The pools pair with
                                        // mActiveTaskMap1/2 and mActiveFutureTaskMap1/2.
                                        TransferProcess.this.mThreadPool1 = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
                                        TransferProcess.this.mThreadPool2 = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
                                        TransferProcess.this.mProcessDownloadListThread = new Thread(TransferProcess.this.ManageThreadPoolRunnable);
                                        TransferProcess.this.mProcessDownloadListThread.start();
                                        TransferProcess.this.mShowNotification = true;
                                    } catch (Exception e) {
                                        DebugLog.log(e);
                                    }

                                    TransferProcess.this.mIsInitialized = true;
                                    TransferProcess.this.mIsAppPauseThread = false;
                                    // Wakes the manager thread once so queued items start without
                                    // waiting for another event.
                                    TransferProcess.this.notifyTaskManagerThread();
                                    break;
                                case 1:
                                    try {
                                        // Flags are cleared first so the manager loop and the
                                        // notification code see the stopped state before the
                                        // collections are emptied.
                                        TransferProcess.this.mIsInitialized = false;
                                        TransferProcess.this.mShowNotification = false;
                                        TransferProcess.this.mIsAppPauseThread = false;
                                        // If the manager thread was never created, this throws and
                                        // the catch skips every following step. The pools and maps
                                        // are then left untouched.
                                        TransferProcess.this.mProcessDownloadListThread.interrupt();
                                        TransferProcess.this.mProcessDownloadListThread = null;
                                        // shutdownNow interrupts running tasks and drops queued
                                        // ones. A later start message builds new pools rather than
                                        // reusing these.
                                        TransferProcess.this.mThreadPool1.shutdownNow();
                                        TransferProcess.this.mThreadPool2.shutdownNow();
                                        TransferProcess.this.mTransferProcessList.clear();
                                        TransferProcess.this.mTransferProcessLogIdMap.clear();
                                        TransferProcess.this.mFileItemToTaskMap.clear();
                                        // Runs before the active maps are cleared, while the tasks
                                        // are still reachable through them.
                                        TransferProcess.this.resetTaskListener();
                                        TransferProcess.this.mActiveTaskMap1.clear();
                                        TransferProcess.this.mActiveTaskMap2.clear();
                                        TransferProcess.this.mActiveFutureTaskMap1.clear();
                                        TransferProcess.this.mActiveFutureTaskMap2.clear();
                                    } catch (Exception e) {
                                        DebugLog.log(e);
                                    }
                            }

                        }
                    };
                }

                if(this.mHandler != null && this.mHandlerThread != null) {
                    this.mHandler.sendEmptyMessage(0);
                }

                if(this.mStatusHandlerThread == null && this.mStatusHandler == null) {
                    this.mStatusHandlerThread = new HandlerThread("TransferProcessStatusHandlerThread");
                    this.mStatusHandlerThread.start();
                    // Bulk actions run here, on their own thread, so a long removal or pause does
                    // not block the start and stop messages above.
                    this.mStatusHandler = new Handler(this.mStatusHandlerThread.getLooper()) {
                        public void handleMessage(Message msg) {
                            DebugLog.log("Status Handler: " + msg.what);
                            // arg1 carries a count for message 4 and a 1/0 flag for messages 5, 7,
                            // 9 and 12. Any value other than 1 counts as false.
                            int num = msg.arg1;
                            switch(msg.what) {
                                case 1:
                                    TransferProcess.this.actionStartAllOverwriteSkippedTasks();
                                    break;
                                case 3:
                                    TransferProcess.this.stopAllTasks();
                                    break;
                                case 4:
                                    TransferProcess.this.pauseAllTasks(num);
                                    break;
                                case 5:
                                    boolean completedFlag1 = msg.arg1 == 1;
                                    TransferProcess.this.actionRemoveAllCompletedTasks(completedFlag1);
                                    break;
                                case 6:
                                    TransferProcess.this.changeAllIncompleteTaskPolicy();
                                    break;
                                case 7:
                                    boolean completedFlag = msg.arg1 == 1;
                                    TransferProcess.this.actionRemoveAllTasks(completedFlag);
                                    break;
                                case 9:
                                    // Messages 9 and 12 need the server in obj. A message without
                                    // one is dropped silently.
                                    QCL_Server server2 = (QCL_Server) msg.obj;
                                    if(server2 != null) {
                                        boolean completedFlag0 = msg.arg1 == 1;
                                        TransferProcess.this.actionRemoveAllServerTasks(server2, completedFlag0);
                                    }
                                    break;
                                case 12:
                                    QCL_Server server1 = (QCL_Server) msg.obj;
                                    if(server1 != null) {
                                        boolean completedFlag2 = msg.arg1 == 1;
                                        TransferProcess.this.actionRemoveCurrentNasUserAllTasks(server1, completedFlag2);
                                    }
                            }

                        }
                    };
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

    }

    /**
     * The pending notify runnable is removed before teardown is posted, so it cannot run against
     * the cleared state. The status handler thread keeps running.
     */
    public void onDeInit() {
        DebugLog.log("onDestroy() called");
        if(this.mHandler != null) {
            this.mHandler.removeCallbacks(this.NotifyManageThreadRunnable);
        }

        if(this.mHandler != null && this.mHandlerThread != null) {
            this.mHandler.sendEmptyMessage(1);
        }

    }

    /**
     * Resets only the transferring total. The other counters are recomputed in notificationInfo.
     */
    public void setTransferringCompleted() {
        this.mTransferringTotal = 0;
    }

    public int getFileTotalCount() {
        return this.mTotal;
    }

    public int getTransferringTotal() {
        return this.mTransferringTotal;
    }

    public int getFileCompletedCount() {
        return this.mCompleted;
    }

    public int getFileFailedCount() {
        return this.mFailed;
    }

    public int getFileWaitingCount() {
        return this.mWaiting;
    }

    /**
     * Counts the items still held in the transfer list, not the mIncomplete field.
     */
    public int getFileIncompleteCount() {
        return this.mTransferProcessList != null?this.mTransferProcessList.size():0;
    }

    /**
     * Synchronized with writeFileInfoIntoDB so an existence check does not interleave with an
     * update or insert on this instance. A null server gives false.
     */
    public synchronized boolean isFileInfoExist(QCL_Server qcl_server, FileItem fileItem) {
        boolean recordExist = false;
        if(qcl_server == null) {
            DebugLog.logE("Server is null");
        } else {
            switch(this.mDatabaseType) {
                case 1:
                    QCL_DownloadDatabaseManager aDownloadDatabaseManager1 = new QCL_DownloadDatabaseManager(this.mContext);
                    // Upload and download rows are matched by server id and file name only. Two
                    // same-named files in different folders therefore map to one row.
                    if(aDownloadDatabaseManager1.getCount(qcl_server.getUniqueID(), fileItem.getName()) > 0) {
                        recordExist = true;
                    } else {
                        recordExist = false;
                    }
                    break;
                case 2:
                    QCL_UploadDatabaseManager aUploadDatabaseManager1 = new QCL_UploadDatabaseManager(this.mContext);
                    if(aUploadDatabaseManager1.getCount(qcl_server.getUniqueID(), fileItem.getName()) > 0) {
                        recordExist = true;
                    } else {
                        recordExist = false;
                    }
                    break;
                case 3:
                    QCL_AutoUploadDatabaseManager aAutoUploadDatabaseManager = new QCL_AutoUploadDatabaseManager(this.mContext);
                    // Auto upload checks whether the table has any row at all, whatever the file.
                    if(aAutoUploadDatabaseManager.getCount() > 0) {
                        recordExist = true;
                    } else {
                        recordExist = false;
                    }
                    break;
                case 4:
                    // The offline table is keyed by server, NAS, NAS user, target path and name.
                    recordExist = OfflineFileInfoDatabaseManager.getInstance().queryFileExist(qcl_server.getUniqueID(), qcl_server.getNASUid(), qcl_server.getNasUserId(), fileItem.getTargetPath(), fileItem.getName());
            }
        }

        return recordExist;
    }

    private void showNotification() {
        try {
            this.notificationInfo();
            NotificationMgr nMgr = NotificationMgr.getInstance();
            TransferManager mgr = TransferManager.getInstance();
            // Each call gives a pair read at index 0 and 1. The completed notification uses only
            // index 1 of each pair.
            int[] syncDownloadInfo = mgr.getTransferCountForNotification(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
            int[] syncUploadInfo = mgr.getTransferCountForNotification(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
            int[] uploadInfo = mgr.getTransferCountForNotification(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD);
            Integer srcIncomplete = Integer.valueOf(mgr.getTransferIncompleteCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD));
            Integer syncUploadIncomplete = Integer.valueOf(mgr.getTransferIncompleteCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD));
            Integer uploadIncomplete = Integer.valueOf(mgr.getTransferIncompleteCount(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD));
            // The completed notification appears only when all three types have nothing
            // incomplete. All three are then marked complete together.
            if(srcIncomplete.intValue() <= 0 && syncUploadIncomplete.intValue() <= 0 && uploadIncomplete.intValue() <= 0) {
                nMgr.showNotificationTransferCompleted(this.mContext, null, syncDownloadInfo[1], syncUploadInfo[1], uploadInfo[1]);
                mgr.setFileTransferComplete(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                mgr.setFileTransferComplete(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
                mgr.setFileTransferComplete(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD);
            } else {
                nMgr.showNotificationTransferring(this.mContext, null, syncDownloadInfo[0], syncDownloadInfo[1], syncUploadInfo[0], syncUploadInfo[1], uploadInfo[0], uploadInfo[1]);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

    }

    /**
     * Recomputes the counters from the list size before reporting them. mFailed and mWaiting are
     * always reported as 0.
     */
    private void notificationInfo() {
        try {
            this.mIncomplete = this.mTransferProcessList.size();
            // Clamped at zero. For example, 10 in this run with 3 still listed gives 7 completed,
            // while 2 in this run with 3 listed gives 0 rather than -1.
            this.mCompleted = this.mTransferringTotal - this.mIncomplete >= 0?this.mTransferringTotal - this.mIncomplete:0;
            this.mFailed = 0;
            this.mWaiting = 0;
            if(this.mOnStatusListenerList != null) {
                this.mOnStatusListenerList.onTransferStatus(this.mType, this.mTotal, this.mCompleted, this.mFailed, this.mIncomplete, this.getTransferRate());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes or updates the persisted record for one item. Only folder sync and offline browse
     * items are written, and a null server or an empty action writes nothing.
     */
    private synchronized void writeFileInfoIntoDB(QCL_Server qcl_server, FileItem fileItem, boolean isCompleted, int networkPolicy, int overwritePolicy, TransferTaskParam.SyncType syncType) {
        if(qcl_server == null) {
            DebugLog.logE("Server is null");
        } else if(syncType != TransferTaskParam.SyncType.FOLDER_SYNC && syncType != TransferTaskParam.SyncType.OFFLINE_BROWSE) {
            DebugLog.log("Sync type is not available, value:" + syncType);
        } else {
            String actionTodo = fileItem.getActionTodo();
            if(SyncUtils.isStringNotEmpty(actionTodo) && this.mType != null) {
                // Deleted items are not recorded
                if(!actionTodo.equals(String.valueOf(TransferStatusDefineValue.ActionTodo.DELETE)) && !actionTodo.equals(String.valueOf(TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL))) {
                    ContentValues values = new ContentValues();
                    switch(this.mDatabaseType) {
                        // Upsert keyed by server id and file name, mirroring isFileInfoExist.
                        // complete_time is set only for a completed item, so an update of an
                        // unfinished item leaves any stored value alone.
                        case 1:
                            values.put("server_id", qcl_server.getUniqueID());
                            values.put("server_name", qcl_server.getName());
                            values.put("server_host", qcl_server.getHost());
                            values.put("server_local_ip", qcl_server.getLocalIPstring());
                            values.put("server_mycloudnas_name", qcl_server.getMycloudnas());
                            values.put("server_ddns", qcl_server.getDDNS());
                            values.put("server_external_ip", qcl_server.getExternalIP());
                            values.put("server_port", qcl_server.getPort());
                            values.put("ssl_login", qcl_server.getSSL());
                            values.put("user_name", qcl_server.getUsername());
                            values.put("password", qcl_server.getPassword());
                            values.put("file_size", fileItem.getSize());
                            values.put("source_file_name", fileItem.getName());
                            // The destination name is always the source name; renaming is not
                            // recorded in this table.
                            values.put("destination_file_name", fileItem.getName());
                            values.put("from_path", fileItem.getTargetPath());
                            values.put("to_path", fileItem.getDownloadDestPath());
                            values.put("task_status", Integer.toString(fileItem.getTransferStatus()));
                            values.put("task_action", "Download");
                            values.put("content_type", fileItem.getType());
                            values.put("insert_time", fileItem.getInsertTime());
                            values.put("modify_time", fileItem.getTime());
                            // Policies are stored as strings in the download, upload and auto
                            // upload tables and as integers in the offline table.
                            values.put("network_policy", Integer.valueOf(networkPolicy).toString());
                            values.put("overwrite_policy", Integer.valueOf(overwritePolicy).toString());
                            values.put("link_id", fileItem.getLinkID());
                            if(isCompleted) {
                                values.put("complete_time", fileItem.getCompleteTime());
                            }

                            QCL_DownloadDatabaseManager aDownloadDatabaseManager1 = new QCL_DownloadDatabaseManager(this.mContext);
                            if(aDownloadDatabaseManager1.getCount(qcl_server.getUniqueID(), fileItem.getName()) > 0) {
                                aDownloadDatabaseManager1.update(values, qcl_server.getUniqueID(), fileItem.getName(), isCompleted);
                            } else {
                                aDownloadDatabaseManager1.insert(values);
                            }
                            break;
                        case 2:
                            values.put("server_id", qcl_server.getUniqueID());
                            values.put("server_name", qcl_server.getName());
                            values.put("server_host", qcl_server.getHost());
                            values.put("server_local_ip", qcl_server.getLocalIPstring());
                            values.put("server_mycloudnas_name", qcl_server.getMycloudnas());
                            values.put("server_ddns", qcl_server.getDDNS());
                            values.put("server_external_ip", qcl_server.getExternalIP());
                            values.put("server_port", qcl_server.getPort());
                            values.put("ssl_login", qcl_server.getSSL());
                            values.put("file_size", fileItem.getSize());
                            values.put("source_file_name", fileItem.getName());
                            values.put("destination_file_name", fileItem.getName());
                            values.put("from_path", fileItem.getPath());
                            values.put("to_path", fileItem.getTargetPath());
                            values.put("task_status", Integer.toString(fileItem.getTransferStatus()));
                            values.put("task_action", "Upload");
                            values.put("content_type", fileItem.getType());
                            values.put("insert_time", fileItem.getInsertTime());
                            values.put("modify_time", fileItem.getTime());
                            values.put("network_policy", Integer.valueOf(networkPolicy).toString());
                            values.put("overwrite_policy", Integer.valueOf(overwritePolicy).toString());
                            values.put("link_id", fileItem.getLinkID());
                            if(isCompleted) {
                                values.put("complete_time", fileItem.getCompleteTime());
                            }

                            QCL_UploadDatabaseManager aUploadDatabaseManager1 = new QCL_UploadDatabaseManager(this.mContext);
                            if(aUploadDatabaseManager1.getCount(qcl_server.getUniqueID(), fileItem.getName()) > 0) {
                                aUploadDatabaseManager1.update(values, qcl_server.getUniqueID(), fileItem.getName(), isCompleted);
                            } else {
                                aUploadDatabaseManager1.insert(values);
                            }
                            break;
                        case 3:
                            values.put("server_id", qcl_server.getUniqueID());
                            values.put("server_name", qcl_server.getName());
                            values.put("server_use_ssl", qcl_server.getSSL());
                            values.put("server_host", qcl_server.getHost());
                            values.put("server_local_ip", qcl_server.getLocalIPstring());
                            values.put("server_mycloudnas_name", qcl_server.getMycloudnas());
                            values.put("server_ddns", qcl_server.getDDNS());
                            values.put("server_external_ip", qcl_server.getExternalIP());
                            values.put("server_port", qcl_server.getPort());
                            values.put("user_name", qcl_server.getUsername());
                            values.put("password", qcl_server.getPassword());
                            values.put("local_file_size", fileItem.getSize());
                            values.put("upload_file_name", fileItem.getName());
                            values.put("upload_file_path", fileItem.getPath());
                            values.put("upload_dest_folder", fileItem.getTargetPath());
                            values.put("upload_task_status", Integer.toString(fileItem.getTransferStatus()));
                            values.put("upload_task_network_policy", Integer.valueOf(networkPolicy).toString());
                            values.put("upload_task_overwrite_policy", Integer.valueOf(overwritePolicy).toString());
                            QCL_AutoUploadDatabaseManager aUDbManager = new QCL_AutoUploadDatabaseManager(this.mContext);
                            // With any row present the single auto upload record is updated
                            // instead of inserting a second one.
                            if(aUDbManager.getCount() > 0) {
                                aUDbManager.update(values, isCompleted);
                            } else {
                                aUDbManager.insert(values);
                            }
                            break;
                        case 4:
                            values.put("device_wiped", qcl_server.isDeviceWiped()?"1":"0");
                            // A null name is replaced by "" on the item itself, so the key used
                            // for the update below is never null.
                            if(fileItem.getName() == null) {
                                fileItem.setName("");
                            }

                            values.put("file_name", fileItem.getName());
                            // Empty paths are left out so an update does not overwrite a stored
                            // path with an empty one.
                            if(!fileItem.getTargetPath().equals("")) {
                                values.put("from_path", fileItem.getTargetPath());
                            }

                            if(!fileItem.getDownloadDestPath().equals("")) {
                                values.put("to_path", fileItem.getDownloadDestPath());
                            }

                            values.put("task_status", Integer.valueOf(fileItem.getTransferStatus()));
                            // Only sync download is tagged as download. Sync upload takes the
                            // upload tag.
                            values.put("task_action", this.mType == TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD?TASK_ACTION_DOWNLOAD:TASK_ACTION_UPLOAD);
                            values.put("task_todo", actionTodo);
                            values.put("content_type", fileItem.getType());
                            values.put("insert_time", fileItem.getInsertTime());
                            values.put("network_policy", Integer.valueOf(networkPolicy));
                            values.put("overwrite_policy", Integer.valueOf(overwritePolicy));
                            values.put("link_id", fileItem.getLinkID());
                            // old_path is written only for renames and keeps the prior location of
                            // the item.
                            if(fileItem.getActionTodo().equals(String.valueOf(TransferStatusDefineValue.ActionTodo.RENAME))) {
                                values.put("old_path", fileItem.getOriginalPath());
                            }

                            if(isCompleted) {
                                values.put("complete_time", fileItem.getCompleteTime());
                            }

                            // Insert the record when no existing row was updated
                            OfflineFileInfoDatabaseManager instance = OfflineFileInfoDatabaseManager.getInstance();
                            // The update result decides between keeping the row and inserting a
                            // new one.
                            int lRet = instance.update(values, qcl_server.getNASUid(), qcl_server.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), isCompleted);
                            if(lRet <= 0) {
                                SyncProcessHelper.getInstance(this.mContext).insertFileItemIntoDb(this.mContext, qcl_server, fileItem, syncType, this.mType);
                            }
                            break;
                        default:
                            break;
                    }

                }
            }
        }
    }
}
