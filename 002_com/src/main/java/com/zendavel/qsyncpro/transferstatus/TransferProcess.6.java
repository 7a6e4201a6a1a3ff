package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.os.Handler;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.ItemProcessListenerInterface;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncLogDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.IOnListItemListener;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.lanmetro.common.library.database.QCL_AutoUploadDatabaseManager;
import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.lanmetro.common.library.database.QCL_UploadDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferProcess
{
    private final Object    mMultiPartDataLock = new Object();
    /**
     * One slot per TypeCode, indexed by ordinal; TYPE_CODE_MAX sizes the array so every type
     * before it has a slot.
     */
    private UpdateDetectFileChangeRunnable[] mUpdateDetectFileChangeRunnable = new UpdateDetectFileChangeRunnable[TransferStatusDefineValue.TypeCode.TYPE_CODE_MAX.ordinal()];
    private TransferMultiPart mMultiPartItem = new TransferMultiPart (TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
    /**
     * Copy-on-write so the list can be read while update() removes finished items. Entries are
     * FileItem, cast on removal.
     */
    private CopyOnWriteArrayList mTransferProcessList = new CopyOnWriteArrayList<>(new ArrayList());
    private enum AllTaskStatus
    {
        ALL_START,
        ALL_STOP,
        ALL_PAUSE
    }

    private AllTaskStatus mAllTaskStatus = AllTaskStatus.ALL_START;
    private Context mContext = null;
    private int mTotal = 0;
    private TransferStatusDefineValue.TypeCode mType = TransferStatusDefineValue.TypeCode.TYPE_UNKNOW;
    private Handler mHandler = null;
    private ItemProcessListenerInterface mItemProcessListener = null;
    private OnTransferStatusListener mOnStatusListenerList = null;
    // 1: download, 2: upload, 3: auto upload, 4: Qsync databases
    private int mDatabaseType = 0;
    /**
     * Asks the NAS file list to refresh, only if a listener is registered at run time.
     */
    private Runnable mListRefresh = new Runnable()
    {
        @Override
        public void run()
        {
            IOnListItemListener onNasFileListItemListener = SyncFileManager.getInstance(mContext).getOnNasFileListItemListener();
            if (onNasFileListItemListener != null)
            {
                onNasFileListItemListener.onListRefresh(true);
            }
        }
    };

    /**
     * Type-specific rows go by server unique ID. The Qsync transfer rows are always removed by NAS
     * uid and user id, whatever the database type, including unknown types.
     */
    private synchronized void deleteByServerIdFromDB(QCL_Server server)
    {
        switch (mDatabaseType)
        {
            case 1:
                QCL_DownloadDatabaseManager downloadManager = new QCL_DownloadDatabaseManager (mContext);
                downloadManager.delete(server.getUniqueID());
                break;
            case 2:
                QCL_UploadDatabaseManager uploadManager = new QCL_UploadDatabaseManager (mContext);
                uploadManager.delete(server.getUniqueID());
                break;
            case 3:
                QCL_AutoUploadDatabaseManager autoUploadManager = new QCL_AutoUploadDatabaseManager(mContext);
                autoUploadManager.delete(server.getUniqueID());
                break;
            case 4:
                OfflineFileInfoDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                SyncedViewDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                QsyncLogDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                break;
            default:
                break;
        }
        QsyncTransferDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
    }

    /**
     * Only the Qsync databases (type 4) are cleared here; types 1 to 3 leave their data untouched.
     */
    private synchronized void deleteByUserIdFromDB(QCL_Server server)
    {
        switch (mDatabaseType)
        {
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                OfflineFileInfoDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                SyncedViewDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                QsyncLogDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                QsyncTransferDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                break;
            default:
                break;
        }
    }

    /**
     * Upload rows are matched by the item's server unique ID, the other transfer types by the
     * server's. Auto upload takes name, path, then target path.
     */
    protected synchronized void deleteFileInfoFromDB(QCL_Server server, FileItem item)
    {
        switch (mDatabaseType)
        {
            case 1:
                QCL_DownloadDatabaseManager downloadManager = new QCL_DownloadDatabaseManager (mContext);
                downloadManager.delete(server.getUniqueID(), item.getTargetPath(), item.getName());
                break;
            case 2:
                QCL_UploadDatabaseManager uploadManager = new QCL_UploadDatabaseManager (mContext);
                uploadManager.delete(item.getServerUniqueId(), item.getTargetPath(), item.getName());
                break;
            case 3:
                QCL_AutoUploadDatabaseManager autoUploadManager = new QCL_AutoUploadDatabaseManager(mContext);
                autoUploadManager.delete(server.getUniqueID(), item.getName(), item.getPath(), item.getTargetPath());
                break;
            case 4:
                SyncProcessHelper.getInstance(mContext).deleteOfflineFileItemFromDB(server, item);
                break;
            default:
                break;
        }
    }

    /**
     * For Qsync databases only the offline file info table is emptied; synced view, log and
     * transfer rows stay.
     */
    private synchronized void deleteAllFileInfoFromDB()
    {
        switch (mDatabaseType)
        {
            case 1:
                QCL_DownloadDatabaseManager downloadManager = new QCL_DownloadDatabaseManager (mContext);

                downloadManager.deleteAll();
                break;
            case 2:
                QCL_UploadDatabaseManager uploadManager = new QCL_UploadDatabaseManager (mContext);
                uploadManager.deleteAll();
                break;
            case 3:
                QCL_AutoUploadDatabaseManager autoUploadManager = new QCL_AutoUploadDatabaseManager(mContext);
                autoUploadManager.deleteAll();
                break;
            case 4:
                OfflineFileInfoDatabaseManager.getInstance().deleteAll();

                break;
            default:
                break;
        }
    }

    /**
     * Observer-style callback run when a transfer task finishes. observable must be a
     * TransferExTask and arg1 a TaskResult; a failed cast is caught by the outer catch, and with
     * item still null the outer finally only wakes the task manager thread.
     */
    public void update(Observable observable, Object arg1)
    {
        // true once the finished item's active task has been released
        boolean isFindItemInList = false;
        FileItem item = null;
        try
        {
            TransferTaskParam.SyncType syncType = TransferTaskParam.SyncType.NOT_SYNC;
            SyncFileManager syncFileManager = SyncFileManager.getInstance(mContext);
            TransferExTask task = (TransferExTask)observable;
            TaskResult result = (TaskResult)arg1;
            item = result.getFileItem();
            String fileTargetPath = null;
            try
            {
                if(task!=null && result!=null)
                {
                    syncType = task.getSyncType();
                    // A lookup miss gives an index outside the list, which the bounds check turns
                    // into the log-only branch.
                    int index = SystemConfig.findFileItemInList(mTransferProcessList, result.getFileItem());
                    if(index >= 0 && index < mTransferProcessList.size())
                    {
                        FileItem deleteItem = (FileItem) mTransferProcessList.remove(index);
                        if(deleteItem != null)
                        {
                            removeTransferProcessItem(deleteItem);

                            DebugLog.log("item.getName(): " + deleteItem.getName());
                            int key = SystemConfig.getNasFileHashCode(deleteItem);
                            // Active tasks are keyed by the NAS file hash code. The listener is
                            // cleared before the future is dropped, which detaches the finished
                            // task from this process.
                            TransferExTask mActiveTask = removeActiveTask(key);
                            if(mActiveTask != null)
                            {
                                mActiveTask.setOnTaskListener(null);
                                removeActiveFutureTask(mActiveTask);
                            }
                            isFindItemInList = true;

                            // Lets the task manager thread schedule the next item now that a slot
                            // is free.
                            notifyTaskManagerThread ();
                            deleteItem.setInsertTime (QCL_HelperUtil.getUTCDateTimeNow());
                            deleteItem.setCompleteTime (QCL_HelperUtil.getUTCDateTimeNow());

                            // mTotal is reloaded from the database row count for this server and
                            // type, not decremented locally.
                            mTotal = TransferManager.getInstance().getDBTransferStatusListCount(deleteItem.getServerUniqueId(), getType());
                            DebugLog.log("TransferProcess total:" + mTotal + ", typeCode:" + getType());

                            // When the last item finishes and its action is not a plain upload,
                            // download or config upload, the list refresh is pushed 3000 ms past
                            // this completion while auto sync is on.
                            if (mTransferProcessList.size() == 0 && mActiveTask != null)
                            {
                                TransferStatusDefineValue.ActionTodo actionTodo = mActiveTask.getActionTodo();
                                if (actionTodo != null)
                                {
                                    if (actionTodo != TransferStatusDefineValue.ActionTodo.UPLOAD_CONFIG &&
                                            actionTodo != TransferStatusDefineValue.ActionTodo.UPLOAD &&
                                            actionTodo != TransferStatusDefineValue.ActionTodo.DOWNLOAD)
                                    {
                                        if (syncFileManager.isEnableAutoSync())
                                        {
                                            mHandler.removeCallbacks(mListRefresh);
                                            mHandler.postDelayed(mListRefresh, 3 * 1000);
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            DebugLog.log("mTransferProcessList.get(index) is null! index: " + index + ", typeCode:" + getType());
                        }
                    }
                    else
                    {
                        DebugLog.log("mTransferProcessList.get(index) out of bound! index: " + index + ", typeCode:" + getType());
                    }

                    // The item was not in the list, but its active task is still released by hash
                    // key and its times are stamped.
                    if(!isFindItemInList && item != null)
                    {
                        int key = SystemConfig.getNasFileHashCode(item);
                        TransferExTask mActiveTask = removeActiveTask(key);
                        if (mActiveTask != null)
                        {
                            mActiveTask.setOnTaskListener(null);
                            removeActiveFutureTask(mActiveTask);
                        }
                        item.setInsertTime (QCL_HelperUtil.getUTCDateTimeNow());
                        item.setCompleteTime (QCL_HelperUtil.getUTCDateTimeNow());
                        isFindItemInList = true;
                    }
                    showNotification();
                    int delayNofity = 6 * 1000;
                    if(syncFileManager.isNeedCheckFileChangeByManual())
                        delayNofity = 1*1000;
                    DebugLog.log("DetectFileChange, will update DetectFileChange after " + delayNofity + " ms.");
                    FileItem fileItem = result.getFileItem();
                    if(fileItem != null)
                    {
                        fileTargetPath = fileItem.getTargetPath();
                        if (fileTargetPath.contains("qtf://"))
                        {
                            fileTargetPath = TeamFolderManager.getTeamFolderDir(fileTargetPath);
                        }
                        // Each type keeps at most one pending detect-change runnable. The older
                        // one is cancelled before it is replaced, so a burst of completions
                        // triggers a single detection for the latest target path.
                        mHandler.removeCallbacks(mUpdateDetectFileChangeRunnable[mType.ordinal()]);
                        mUpdateDetectFileChangeRunnable[mType.ordinal()] = new UpdateDetectFileChangeRunnable(mContext, fileItem.getServerUniqueId(), fileTargetPath);
                        // This path posts after a fixed 8000 ms regardless of delayNofity.
                        if(syncFileManager.isNeedCheckFileChangeByManual())
                        {
                            DebugLog.log("DetectFileChange, update file list again from external sd");
                            mHandler.postDelayed(mUpdateDetectFileChangeRunnable[mType.ordinal()] , 8000);
                        }
                        else
                        {
                            mHandler.postDelayed(mUpdateDetectFileChangeRunnable[mType.ordinal()] , delayNofity);
                        }
                    }
                }
                else
                {
                    DebugLog.log("taskFuture.get() is null!");
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                // Runs even when the inner try threw, but only once no item of this process is
                // still pending.
                if(mTransferProcessList.size() == 0)
                {
                    if(syncType == TransferTaskParam.SyncType.FOLDER_SYNC || syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE)
                    {
                        if(mAllTaskStatus == AllTaskStatus.ALL_START)
                        {
                            FolderSyncManager.getInstance(mContext).processQsyncLog(null);
                        }
                        else
                        {
                            DebugLog.log("Current AllTaskStatus is:" + mAllTaskStatus.ordinal());
                        }
                        // Counts incomplete sync transfers across all servers (null filter). The
                        // completion notice waits 1000 ms when at most one is left, otherwise 3000
                        // ms.
                        long transferCount = QsyncTransferDatabaseManager.getInstance().getTransferStatusIncompleteCount(null, TransferStatusDefineValue.TypeCode.TYPE_SYNC.ordinal());
                        // Removing first means only the last finished task's notification post
                        // stays queued.
                        mHandler.removeCallbacks(mShowCompleteNotification);
                        mHandler.postDelayed(mShowCompleteNotification, (transferCount <= 1 ? 1000 : 3*1000));
                        if(transferCount <= 1)
                        {
                            // task and result are non-null here, because syncType only leaves
                            // NOT_SYNC after both were checked. After a successful local delete
                            // under manual file-change checking, detection is posted at once
                            // instead of after a delay.
                            if(SyncFileManager.getInstance(mContext).isNeedCheckFileChangeByManual() && task.getActionTodo() == TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL && result.getResultCode() == 1)
                            {
                                if(fileTargetPath != null)
                                {
                                    mHandler.removeCallbacks(mUpdateDetectFileChangeRunnable[mType.ordinal()]);
                                    mUpdateDetectFileChangeRunnable[mType.ordinal()] = new UpdateDetectFileChangeRunnable(mContext, item.getServerUniqueId(), fileTargetPath);
                                    mHandler.post(mUpdateDetectFileChangeRunnable[mType.ordinal()]);
                                }
                            }
                        }
                        else
                        {
                            mMultiPartItem.getUploadItemCount();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Repeats the release if an exception escaped before the item's active task was freed.
            // isFindItemInList keeps a task from being released twice.
            if(!isFindItemInList && item != null)
            {
                int key = SystemConfig.getNasFileHashCode(item);
                TransferExTask mActiveTask = removeActiveTask(key);
                if (mActiveTask != null)
                {
                    mActiveTask.setOnTaskListener(null);
                    removeActiveFutureTask(mActiveTask);
                }
                item.setInsertTime (QCL_HelperUtil.getUTCDateTimeNow());
                item.setCompleteTime (QCL_HelperUtil.getUTCDateTimeNow());
            }
            // Always wakes the task manager thread, even after a failure. On the normal path this
            // is the second wake-up after the one inside the list branch.
            notifyTaskManagerThread();
        }
    }

    /**
     * The lock guards only reading the reference; callers use the returned object without it.
     */
    public TransferMultiPart getMultiPartItem()
    {
        synchronized (mMultiPartDataLock)
        {
            return mMultiPartItem;
        }
    }

    public void setOnStatusListener(OnTransferStatusListener mOnStatusListenerList)
    {
        this.mOnStatusListenerList = mOnStatusListenerList;
    }

    public void setOnProcessListener(ItemProcessListenerInterface mItemProcessListener)
    {
        this.mItemProcessListener = mItemProcessListener;
    }
}
