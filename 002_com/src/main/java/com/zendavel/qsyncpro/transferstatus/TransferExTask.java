/*
 * Runs one transfer or sync action and records its outcome. call() clears the per-run state and
 * dispatches on the ActionTodo through execute. Downloads and uploads pass network, Wi-Fi,
 * charging and session checks, then a folder-sync comparison in checkConflict, and write sync
 * records in onDownloaded or onUploaded. The other actions delegate to SyncFileManager and set
 * their status through setActionStatus. cancel, reset and pausePairFolder run on other threads:
 * they set volatile flags and break the live connection or multipart upload, and the copy loop and
 * call() read those flags to choose the ending. The conflict policy may call back into
 * doActionDownload or doActionUpload later, and runConflictAction then calls finish itself when
 * call() is no longer running.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.content.ContentValues;
import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.database.FileUpdateCenterDatabase;
import com.zendavel.qsyncpro.database.FileUpdateCenterDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.zendavel.qsyncpro.jsonTypeRef.get_multipart_upload;
import com.zendavel.qsyncpro.nasfilelist.FileUpdateCenterFragment;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.process.SyncProcessDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.ActionTodo;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.ProcessCode;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.zendavel.qsyncpro.uploadfile.MultiPartUtility;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One queued job of a TransferProcess: a download, an upload or a folder-sync action (mkdir,
 * rename, move, delete, here or on the NAS). TransferProcess runs it on one of its two pools;
 * when it ends it writes the item's status, reports to the sync log listener and notifies its
 * observers with a TaskResult that carries the item. A cancelled or reset task notifies nobody,
 * so its item stays queued.
 */
public class TransferExTask extends TransferTask implements SyncFileConflictPolicy.IFileOperation {

    /**
     * Progress and status of the running task, for the transfer screens and the notification.
     */
    public interface OnTaskListener {
        /**
         * Called right after each onProgressChanged, with the same rate, in bytes per second.
         */
        void onTaskTransferRate(float transferRate);

        void onProgressChanged(TypeCode type, FileItem fileItem, String serverName, int progress,
                               float transferRate, long transferredSize, long totalSize);

        void onTaskStatusChanged(TypeCode type, FileItem fileItem);
    }

    // status codes of upload.php, for the whole request and for each file
    private static final int UPLOAD_CGI_OK = 1;
    /**
     * Per-file status meaning the file is already on the NAS. doUpload treats it as a successful
     * upload.
     */
    private static final int UPLOAD_CGI_EXIST = -1;
    private static final int UPLOAD_CGI_AUTH_FAIL = 3;
    private static final int UPLOAD_CGI_PERMISSION_DENY = 4;
    /**
     * Size of each read in the download loop: 8 KiB.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Fixed by the constructor. It selects the direction in checkConflict and whether the sync
     * size limit applies.
     */
    private TypeCode mType = TypeCode.TYPE_UNKNOW;
    private Context mContext = null;
    private QCL_Server mServer = null;
    private FileItem mFileItem = null;
    private TransferProcess mTransferProcess = null;
    private TransferProcess.TransferProcessCallback mTransferProcessCallback = null;
    private OnTaskListener mOnTaskListener = null;
    /**
     * Sync log listener. It is set to null after forceRemoveQsyncLogItem, so finish does not
     * report a second result for the same log.
     */
    private TransferTaskParam.TransferTaskListener mTransferTaskListener = null;
    /**
     * 1 means Wi-Fi only, 0 any network.
     */
    private int mNetworkPolicy = 0;
    /**
     * Only read for transfers that are not syncs. Sync downloads and uploads ignore the
     * skip-existing rule.
     */
    private int mOverwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
    /**
     * Sync log row of this item, -1 when there is none. It is passed to the listener and the
     * status database.
     */
    private long mQsyncLogId = -1;
    private TransferTaskParam.SyncType mSyncType = TransferTaskParam.SyncType.NOT_SYNC;
    private ActionTodo mCopyMoveToFolderSyncFolder = ActionTodo.NONE;
    private boolean mIsSmartDeleteItem = false;
    private boolean mIsSmartDeleteRestoreItem = false;

    /**
     * True only while call() is inside execute. runConflictAction uses it to tell whether call()
     * will still run finish.
     */
    private volatile boolean mRunning = false;
    /**
     * Written by cancel, reset, pausePairFolder and retry from other threads. volatile makes the
     * copy loops and call() see a change without locking.
     */
    private volatile boolean mCancel = false;
    private volatile boolean mReset = false;
    private volatile boolean mPausePairFolder = false;
    /**
     * Progress fields read by the getters and updateTransferringStatusNow, possibly from another
     * thread.
     */
    private volatile int mProgress = 0;
    private volatile long mTotalFileLengthBytes = 0;
    private volatile long mTransferedFileLengthInBytes = 0;
    /**
     * One controller is shared by session acquisition and the NAS lookups, so abortTransfer can
     * stop a pending request. It is reset at the start of each run.
     */
    private final QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    /**
     * Set only while a download or upload is live, so abortTransfer can break it from another
     * thread. call() clears it in its finally block.
     */
    private volatile HttpURLConnection mConnection = null;
    private volatile MultiPartUtility mMultiPart = null;

    public TransferExTask(TypeCode type) {
        mType = type;
    }

    @Override
    protected TypeCode getActionType() {
        return mType;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setTransferProcess(TransferProcess transferProcess) {
        mTransferProcess = transferProcess;
    }

    public void setTransferProcessCallback(TransferProcess.TransferProcessCallback callback) {
        mTransferProcessCallback = callback;
    }

    public QCL_Server getServer() {
        return mServer;
    }

    public void setServer(QCL_Server server) {
        mServer = server;
    }

    public String getServerName() {
        return mServer != null ? mServer.getName() : "";
    }

    public FileItem getFileItem() {
        return mFileItem;
    }

    public void setFileItem(FileItem fileItem) {
        mFileItem = fileItem;
    }

    public int getNetworkPolicy() {
        return mNetworkPolicy;
    }

    public void setNetworkPolicy(int networkPolicy) {
        mNetworkPolicy = networkPolicy;
    }

    public int getOverwritePolicy() {
        return mOverwritePolicy;
    }

    public void setOverwritePolicy(int overwritePolicy) {
        mOverwritePolicy = overwritePolicy;
    }

    public boolean isForce3GTransfer() {
        return mForce3GTransfer;
    }

    public void setForce3GTransfer(boolean force3G) {
        mForce3GTransfer = force3G;
    }

    public void setOnTaskListener(OnTaskListener listener) {
        mOnTaskListener = listener;
    }

    public TransferTaskParam.TransferTaskListener getTransferTaskListener() {
        return mTransferTaskListener;
    }

    public void setTransferTaskListener(TransferTaskParam.TransferTaskListener listener) {
        mTransferTaskListener = listener;
    }

    public long getQsyncLogId() {
        return mQsyncLogId;
    }

    public void setQsyncLogId(long qsyncLogId) {
        mQsyncLogId = qsyncLogId;
    }

    public TransferTaskParam.SyncType getSyncType() {
        return mSyncType;
    }

    public void setSyncType(TransferTaskParam.SyncType syncType) {
        // null becomes NOT_SYNC, so every later comparison of mSyncType works without a null
        // check.
        mSyncType = syncType != null ? syncType : TransferTaskParam.SyncType.NOT_SYNC;
    }

    public void setCopyMoveToFolderSyncFolder(ActionTodo action) {
        mCopyMoveToFolderSyncFolder = action;
    }

    public void setSmartDeleteItem(boolean isSmartDeleteItem) {
        mIsSmartDeleteItem = isSmartDeleteItem;
    }

    public void setSmartDeleteRestoreItem(boolean isSmartDeleteRestoreItem) {
        mIsSmartDeleteRestoreItem = isSmartDeleteRestoreItem;
    }

    public int getProgress() {
        return mProgress;
    }

    public long getTotalFileLengthBytes() {
        return mTotalFileLengthBytes;
    }

    public long getTransferedFileLengthInBytes() {
        return mTransferedFileLengthInBytes;
    }

    public void setTransferedFileLengthInBytes(long length) {
        mTransferedFileLengthInBytes = length;
    }

    public float getAverageSpeed() {
        return mAverageTransferSpeedInBytesPerSecond;
    }

    public void setAverageSpeed(float speed) {
        mAverageTransferSpeedInBytesPerSecond = speed;
    }

    public boolean isCancelled() {
        return mCancel;
    }

    /**
     * Stops the running transfer. The process that cancels owns the item from here on.
     */
    public void cancel() {
        // The flag is set before the connection is broken. The exception or short read that
        // follows is then seen as a cancel, not a failure.
        mCancel = true;
        abortTransfer();
    }

    /**
     * Stops the running transfer and puts the task back in the queue, waiting: an offline browse
     * item goes first.
     */
    public void reset() {
        // call() sees mReset after execute returns and hands the task back through
        // onResetCurrentTask.
        mReset = true;
        abortTransfer();
    }

    /**
     * Makes a cancelled, reset or failed task runnable again.
     */
    public void retry() {
        // Clears every stop flag and the progress so a later call() starts clean. mRunning is not
        // touched because it belongs to call().
        mCancel = false;
        mReset = false;
        mPausePairFolder = false;
        mProgress = 0;
        mTransferedFileLengthInBytes = 0;
        mCommandResultController.reset();
        if (mFileItem != null) {
            // 0 is the waiting status that the reset branch of call() also sets.
            mFileItem.setTransferStatus(0);
        }
    }

    /**
     * The paired folder of the item was paused: the transfer stops and the item ends as paused.
     */
    public void pausePairFolder() {
        // call() then sets DONE_PAIR_FOLDER_PAUSE and still runs finish, so the paused state is
        // written, unlike a cancel.
        mPausePairFolder = true;
        abortTransfer();
    }

    /**
     * Each volatile field is copied to a local before use, so call()'s finally block clearing it
     * cannot cause a null dereference between the check and the call.
     */
    private void abortTransfer() {
        // Stops any session acquisition or NAS lookup waiting on this controller.
        mCommandResultController.cancel();
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
        MultiPartUtility multiPart = mMultiPart;
        if (multiPart != null) {
            multiPart.onCancel();
        }
    }

    /**
     * The user removed the item: its sync log is dropped so that it is not queued again.
     */
    public void forceRemoveQsyncLogItem() {
        if (mTransferTaskListener != null) {
            // SUBMIT_ERR_DROP_LOG tells the sync side to discard the log instead of keeping it for
            // another pass.
            mTransferTaskListener.onTaskComplete(mFileItem, mQsyncLogId, FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG);
            mTransferTaskListener = null;
        }
    }

    public void removeTempDownloadFile() {
        // Without a destination folder or a name the temp path cannot be formed, so nothing is
        // deleted.
        if (mFileItem == null || mContext == null || mFileItem.getDownloadDestPath() == null || mFileItem.getName() == null) {
            return;
        }
        // This is the same temp path doDownload writes into, so it removes a partial download left
        // after a cancel or failure.
        QCL_File tempFile = new QCL_File(mContext, SyncUtils.getDownloadTempPath(mFileItem.getDownloadDestPath(), mFileItem.getName()));
        if (tempFile.exists() && !tempFile.delete()) {
            DebugLog.log("removeTempDownloadFile failed, path:" + tempFile.getPath());
        }
    }

    /**
     * Reports the current progress, or the status when the item is not transferring.
     */
    public void updateTransferringStatusNow() {
        if (mFileItem == null) {
            return;
        }
        // A transferring item re-sends its last numbers; any other item sends only its status.
        if (FileListDefineValue.isTransferring(mFileItem.getTransferStatus())) {
            setTransferProgressChanged(mType, mFileItem, getServerName(), mProgress, mAverageTransferSpeedInBytesPerSecond,
                    mTransferedFileLengthInBytes, mTotalFileLengthBytes);
        } else {
            setTransferStatusChanged(mType, mFileItem);
        }
    }

    protected void setTransferStatusChanged(TypeCode type, FileItem fileItem) {
        // The listener is copied once, so a setOnTaskListener(null) from another thread cannot
        // clear it between the check and the call.
        OnTaskListener listener = mOnTaskListener;
        if (listener != null && fileItem != null) {
            listener.onTaskStatusChanged(type, fileItem);
        }
    }

    protected void setTransferProgressChanged(TypeCode type, FileItem fileItem, String serverName, int progress,
                                              float transferRate, long transferredSize, long totalSize) {
        // The task's own fields are updated before the listener runs, so the getters already
        // return the numbers being reported.
        mProgress = progress;
        mTransferedFileLengthInBytes = transferredSize;
        mTotalFileLengthBytes = totalSize;
        mAverageTransferSpeedInBytesPerSecond = transferRate;
        if (fileItem != null) {
            fileItem.setProgress(progress);
            fileItem.setTransferRate(transferRate);
        }
        OnTaskListener listener = mOnTaskListener;
        if (listener != null) {
            listener.onProgressChanged(type, fileItem, serverName, progress, transferRate, transferredSize, totalSize);
            listener.onTaskTransferRate(transferRate);
        }
    }

    /**
     * Marks the item and the result with the failure that code names, and reports the new status.
     */
    protected void setTaskResultError(FileItem fileItem, TaskResult result, TypeCode type, ProcessCode code) {
        // Maps a ProcessCode to an item status and a ReturnCode. For example,
        // UPLOAD_STATUS_PERMISSION_DENY gives status 8 with FAILED_PERMISSION_DENIED, and any code
        // not listed falls to 3 with FAILED.
        int status;
        TaskResult.ReturnCode returnCode;
        switch (code) {
            case SUCCESS:
                status = 2;
                returnCode = TaskResult.ReturnCode.SUCCESS;
                break;
            case CONFLICT:
                status = 3;
                returnCode = TaskResult.ReturnCode.SYNC_FAILED_CONFLICT;
                break;
            case UPLOAD_STATUS_PERMISSION_DENY:
                status = 8;
                returnCode = TaskResult.ReturnCode.FAILED_PERMISSION_DENIED;
                break;
            case UPLOAD_STATUS_REMOTE_FOLDER_QUOTA_OR_PERMISSION_ERROR:
                status = FileListDefineValue.DONE_FAILED_ACCESS_SHARE_FOLDER_DENIED;
                returnCode = TaskResult.ReturnCode.FAILED_PERMISSION_DENIED;
                break;
            case FAILED_NO_SYSTEM_PERMISSION:
                status = 8;
                returnCode = TaskResult.ReturnCode.FAILED_NO_SYSTEM_PERMISSION;
                break;
            case UPLOAD_STATUS_ITEM_NOT_EXIST:
                status = FileListDefineValue.DONE_TARGET_FILE_NOT_EXIST;
                returnCode = TaskResult.ReturnCode.SOURCE_FILE_DELETED;
                break;
            case UPLOAD_STATUS_NAS_FILE_ABNORMAL:
                status = FileListDefineValue.DONE_FAILED_NAS_FILE_ABNORMAL;
                returnCode = TaskResult.ReturnCode.FAILED_NAS_FILE_ABNORMAL;
                break;
            case UPLOAD_STATUS_QUOTA_ERROR:
                status = FileListDefineValue.DONE_FAILED_NAS_QUOTA_ERROR;
                returnCode = TaskResult.ReturnCode.FAILED_NAS_QUOTA_ERROR;
                break;
            case UPLOAD_STATUS_ILLEGAL_NAME:
                status = FileListDefineValue.DONE_FAILED_NAS_FILE_ILLEGAL_NAME;
                returnCode = TaskResult.ReturnCode.FAILED_NAS_FILE_ILLEGAL_NAME;
                break;
            case FAILED:
            default:
                status = 3;
                returnCode = TaskResult.ReturnCode.FAILED;
                break;
        }
        // A null item or result is skipped on its own, so this can be called with either missing.
        if (fileItem != null) {
            fileItem.setTransferStatus(status);
        }
        if (result != null) {
            result.setError(returnCode);
            result.setFileItem(fileItem);
        }
        // Observers of the status see the change at once, before finish writes it to the database.
        setTransferStatusChanged(type, fileItem);
    }

    /**
     * Writes one row of the file update center. updateAt is 1 when the change landed on this
     * device, 2 when it landed on the NAS. contentType defaults to the item's type.
     */
    public static void insertLogToFileUpdateCenter(Context context, TypeCode typeCode, FileItem fileItem, QCL_Server server,
                                                   int updateAt, ActionTodo actionTodo, int actionDisplay, int syncType,
                                                   String contentType) {
        // Without an item or a server no row is written.
        if (fileItem == null || server == null) {
            return;
        }
        String name = fileItem.getName() != null ? fileItem.getName() : "";
        ContentValues values = new ContentValues();
        values.put(FileUpdateCenterDatabase.COLUMNNAME_SERVER_UNIQUEID, server.getUniqueID());
        values.put(FileUpdateCenterDatabase.COLUMNNAME_SERVER_NAME, server.getName());
        values.put(FileUpdateCenterDatabase.COLUMNNAME_FILE_NAME, name);
        values.put(FileUpdateCenterDatabase.COLUMNNAME_EXTENSION, fileItem.getExtension() != null ? fileItem.getExtension() : "");
        values.put(FileUpdateCenterDatabase.COLUMNNAME_FILE_TOTAL_SIZE, fileItem.getSize());
        // FROM holds the NAS-side target folder and TO holds the local destination folder, both
        // formatted by SyncUtils.formatDir.
        values.put(FileUpdateCenterDatabase.COLUMNNAME_FROM_PATH, SyncUtils.formatDir(fileItem.getTargetPath()));
        values.put(FileUpdateCenterDatabase.COLUMNNAME_TO_PATH, SyncUtils.formatDir(fileItem.getDownloadDestPath()));
        values.put(FileUpdateCenterDatabase.COLUMNNAME_DISPLAY_PATH, fileItem.getDisplayPath());
        values.put(FileUpdateCenterDatabase.COLUMNNAME_TASK_STATUS, fileItem.getTransferStatus());
        // Enum ordinals are stored, so reordering ActionTodo or TypeCode changes the meaning of
        // rows already written.
        values.put(FileUpdateCenterDatabase.COLUMNNAME_TASK_TODO, actionTodo.ordinal());
        values.put(FileUpdateCenterDatabase.COLUMNNAME_ACTION_TYPE, typeCode.ordinal());
        values.put(FileUpdateCenterDatabase.COLUMNNAME_ACTION_DISPLAY, actionDisplay);
        values.put(FileUpdateCenterDatabase.COLUMNNAME_CONTENT_TYPE, contentType != null ? contentType
                : (fileItem.getType() != null ? fileItem.getType() : ""));
        // Completion time in milliseconds since the epoch, stored as a string.
        values.put(FileUpdateCenterDatabase.COLUMNNAME_COMPLETE_TIME, String.valueOf(System.currentTimeMillis()));
        values.put(FileUpdateCenterDatabase.COLUMNNAME_UPDATE_AT, updateAt);
        values.put(FileUpdateCenterDatabase.COLUMNNAME_NASUID, server.getNASUid());
        values.put(FileUpdateCenterDatabase.COLUMNNAME_NAS_USER_ID, server.getNasUserId());
        values.put(FileUpdateCenterDatabase.COLUMNNAME_FOLDER_SYNC, syncType);
        FileUpdateCenterDatabaseManager.getInstance().insert(values);
    }

    @Override
    public TaskResult call() {
        // The item is attached from the start, so even the invalid-parameter result identifies
        // what failed.
        TaskResult result = new TaskResult();
        result.setFileItem(mFileItem);
        // This path notifies observers directly. It skips finish, so no database row or sync-log
        // report is written.
        if (mFileItem == null || mServer == null || mContext == null) {
            result.setError(TaskResult.ReturnCode.INVALID_PARAMETER);
            setChanged();
            notifyObservers(result);
            return result;
        }
        // Per-run state is cleared here, but mCancel is not; only retry clears it.
        mReset = false;
        mPausePairFolder = false;
        mProgress = 0;
        mTransferedFileLengthInBytes = 0;
        mCommandResultController.reset();
        // A null action becomes NONE, which execute's default branch marks as skipped with status
        // 6.
        ActionTodo action = mActionTodo != null ? mActionTodo : ActionTodo.NONE;
        mRunning = true;
        try {
            execute(action, result);
        } catch (Exception e) {
            DebugLog.log(e);
            result.setException(e);
            // After a stop request, an exception from the broken connection is expected and is not
            // recorded as a failure.
            if (!mCancel && !mReset && !mPausePairFolder) {
                setTaskResultError(mFileItem, result, mType, ProcessCode.FAILED);
                // EXCEPTION_THROWN replaces the FAILED code that setTaskResultError just set. The
                // item keeps status 3.
                result.setError(TaskResult.ReturnCode.EXCEPTION_THROWN);
            }
        } finally {
            // Cleared on every exit, so a later abortTransfer does not disconnect a finished
            // transfer.
            mConnection = null;
            mMultiPart = null;
            mRunning = false;
        }

        if (mReset) {
            // Back to waiting: the process frees the pool slot and starts it again later.
            mFileItem.setTransferStatus(0);
            mProgress = 0;
            setTransferStatusChanged(mType, mFileItem);
            // The process is first given this task to queue again, then told to start whatever can
            // run.
            if (mTransferProcessCallback != null) {
                mTransferProcessCallback.onResetCurrentTask(this, mFileItem);
                mTransferProcessCallback.notifyTaskManager();
            }
            return result;
        }
        if (mCancel) {
            // A cancel writes nothing and reports to nobody. The process that cancelled decides
            // what happens to the item.
            result.setError(TaskResult.ReturnCode.CANCELED);
            result.setNotChange(true);
            return result;
        }
        if (mPausePairFolder) {
            // A pause overrides whatever status execute left and continues into finish, so it is
            // stored and reported.
            mFileItem.setTransferStatus(FileListDefineValue.DONE_PAIR_FOLDER_PAUSE);
            result.setError(TaskResult.ReturnCode.CANCELED);
        }
        finish(action, result);
        return result;
    }

    /**
     * Records the outcome: status in the transfer database, sync log listener, observers.
     */
    private void finish(ActionTodo action, TaskResult result) {
        // A successful item shows 100% and full size even when no bytes moved, as for an identical
        // file or a folder.
        if (mFileItem.getTransferStatus() == 2) {
            mProgress = 100;
            mTransferedFileLengthInBytes = mTotalFileLengthBytes;
        }
        mFileItem.setCompleteTime(QCL_HelperUtil.getUTCDateTimeNow());
        TransferManager transferManager = TransferManager.getInstance();
        if (transferManager != null) {
            // getInstance may return null here, and then the database write is skipped.
            transferManager.updateTransferStatusToDb(mFileItem, mQsyncLogId, mServer, mType, mSyncType);
        }
        setTransferStatusChanged(mType, mFileItem);

        // The listener is copied once, since forceRemoveQsyncLogItem can set the field to null
        // from another thread.
        TransferTaskParam.TransferTaskListener listener = mTransferTaskListener;
        if (listener != null) {
            // A failure the next sync pass can mend keeps its log; the rest are done with it. A conflict
            // is the conflict policy's from here on (the user's answer or a rename log), so a kept log
            // would only be handed to a new task again and again while the user is asked.
            boolean keepLog = FileListDefineValue.isFailAutoRetry(mFileItem.getTransferStatus())
                    || mFileItem.getTransferStatus() == 3;
            // For example, status 3 (a conflict or plain failure) keeps the log, and status 2
            // gives SUBMIT_OK.
            listener.onTaskComplete(mFileItem, mQsyncLogId, keepLog
                    ? FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_KEEP_LOG : FolderSyncManager.SubmitTaskResult.SUBMIT_OK);
        }
        setChanged();
        notifyObservers(result);
    }

    /**
     * Downloads and uploads need the rule checks and a session. The other actions run through
     * SyncFileManager and report success as a boolean or a code.
     */
    private void execute(ActionTodo action, TaskResult result) throws Exception {
        switch (action) {
            case DOWNLOAD:
            case UPLOAD:
            case UPLOAD_CONFIG: {
                QCL_Session session = checkRulesAndAcquireSession(result);
                if (session == null) {
                    return;
                }
                if (action == ActionTodo.DOWNLOAD) {
                    doDownload(session, result, false);
                } else {
                    doUpload(session, result, action == ActionTodo.UPLOAD_CONFIG);
                }
                break;
            }
            case MKDIR:
                // mkdirForRemote returns a boolean that setActionStatus turns into DONE_MKDIR or
                // FAIL_MKDIR.
                setActionStatus(result, SyncFileManager.getInstance(mContext).mkdirForRemote(mFileItem, mServer, getSyncMethod()),
                        FileListDefineValue.DONE_MKDIR, FileListDefineValue.FAIL_MKDIR);
                break;
            case MKDIR_AT_LOCAL:
                setActionStatus(result, SyncFileManager.getInstance(mContext).mkdirForLocal(mFileItem, mSyncType, getSyncMethod()),
                        FileListDefineValue.DONE_MKDIR, FileListDefineValue.FAIL_MKDIR);
                break;
            case DELETE: {
                // A null state counts as STATUS_FAILED below.
                NasDaemonTaskState state = SyncFileManager.getInstance(mContext).deleteFolderSyncFile(mServer, mFileItem, mSyncType,
                        getSyncMethod(), mIsSmartDeleteItem, mIsSmartDeleteItem);
                int status = state != null ? state.getStatus() : NasDaemonTaskState.STATUS_FAILED;
                result.setResultCode(status);
                // When restoring a smart-deleted item, a missing NAS file is a failure with its
                // own status. Otherwise a missing file counts as deleted.
                if (status == NasDaemonTaskState.STATUS_FILE_NOT_EXIST && mIsSmartDeleteRestoreItem) {
                    mFileItem.setTransferStatus(FileListDefineValue.DONE_FAILED_RESTORE_BUT_FILE_NOT_EXIST_ON_NAS);
                    result.setError(TaskResult.ReturnCode.FAILED);
                } else if (status == NasDaemonTaskState.STATUS_SUCCESS || status == NasDaemonTaskState.STATUS_FILE_NOT_EXIST
                        || status == NasDaemonTaskState.STATUS_IGNORE) {
                    setActionStatus(result, true, FileListDefineValue.DONE_DELETE, FileListDefineValue.FAIL_DELETE);
                } else if (status == NasDaemonTaskState.STATUS_PERMISSION_DENIED) {
                    // This gives status 8 with FAILED_PERMISSION_DENIED, as an upload refused for
                    // permission does.
                    setTaskResultError(mFileItem, result, mType, ProcessCode.UPLOAD_STATUS_PERMISSION_DENY);
                } else {
                    setActionStatus(result, false, FileListDefineValue.DONE_DELETE, FileListDefineValue.FAIL_DELETE);
                }
                break;
            }
            case DELETE_AT_LOCAL: {
                // 1: deleted, 5: already gone, -3: error
                int code = SyncFileManager.getInstance(mContext).deleteForLocal("TransferExTask", mFileItem, mServer, getSyncMethod());
                result.setResultCode(code);
                setActionStatus(result, code == 1 || code == 5, FileListDefineValue.DONE_DELETE, FileListDefineValue.FAIL_DELETE);
                break;
            }
            case RENAME:
                setActionStatus(result, SyncFileManager.getInstance(mContext).renameTask(mServer, mFileItem, mQsyncLogId, mSyncType, getSyncMethod()),
                        FileListDefineValue.DONE_RENAME, FileListDefineValue.FAIL_RENAME);
                break;
            case RENAME_AT_LOCAL: {
                // Same codes as deleteForLocal: 1 and 5 count as success for the task.
                int code = SyncFileManager.getInstance(mContext).renameTaskForLocal(mFileItem, mServer, mQsyncLogId, mSyncType, getSyncMethod());
                result.setResultCode(code);
                setActionStatus(result, code == 1 || code == 5, FileListDefineValue.DONE_RENAME, FileListDefineValue.FAIL_RENAME);
                break;
            }
            case MOVE: {
                // One-element array used as an out-parameter holder for moveFolderSyncFile.
                NasDaemonTaskState[] state = new NasDaemonTaskState[]{new NasDaemonTaskState()};
                // The local modify time is parsed from its string, and 0 is passed when it cannot
                // be parsed.
                FolderSyncManager.SubmitTaskResult submit = SyncFileManager.getInstance(mContext).moveFolderSyncFile(mFileItem, mServer,
                        getLocalLastModifyTime(), mSyncType, getSyncMethod(), state);
                setActionStatus(result, submit == FolderSyncManager.SubmitTaskResult.SUBMIT_OK,
                        FileListDefineValue.DONE_MOVE, FileListDefineValue.FAIL_MOVE);
                break;
            }
            case MOVE_AT_LOCAL: {
                FolderSyncManager.SubmitTaskResult submit = SyncFileManager.getInstance(mContext).moveTaskForLocal(mFileItem, mServer,
                        mQsyncLogId, mSyncType, getSyncMethod());
                // SUBMIT_ERR_DROP_LOG: the item was already gone from its old place
                result.setResultCode(submit == FolderSyncManager.SubmitTaskResult.SUBMIT_OK ? NasDaemonTaskState.STATUS_SUCCESS
                        : submit == FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG ? NasDaemonTaskState.STATUS_FILE_NOT_EXIST : NasDaemonTaskState.STATUS_FAILED);
                setActionStatus(result, submit == FolderSyncManager.SubmitTaskResult.SUBMIT_OK
                        || submit == FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG, FileListDefineValue.DONE_MOVE, FileListDefineValue.FAIL_MOVE);
                break;
            }
            case COPY_AT_LOCAL: {
                boolean isFolder = mFileItem.isFolderType();
                // Copies from the item's original path to its path on this device.
                boolean copied = SyncFileManager.getInstance(mContext).notTriggerEventCopy(mFileItem.getOriginalPath(), mFileItem.getPath(), isFolder);
                if (copied) {
                    mFileItem.setTransferStatus(2);
                    result.setError(TaskResult.ReturnCode.SUCCESS);
                } else {
                    setTaskResultError(mFileItem, result, mType, ProcessCode.FAILED);
                }
                break;
            }
            default:
                // An action with no branch here is skipped with status 6, the same as a
                // skip-existing transfer.
                mFileItem.setTransferStatus(6);
                result.setError(TaskResult.ReturnCode.SKIPPED);
                break;
        }
        // a synced delete shows in the file update center (on the NAS: 2, on this device: 1), where it can be recovered;
        // a synced rename or move shows there in the same way. Each only when it was done: a delete, and a rename or move
        // on this device, tell it by the result code (1), as an item already gone (5) counts as success for the task
        boolean isDelete = action == ActionTodo.DELETE || action == ActionTodo.DELETE_AT_LOCAL;
        // Of these three, only the forms acting on the NAS are written with updateAt 2.
        boolean isRename = action == ActionTodo.RENAME || action == ActionTodo.RENAME_AT_LOCAL;
        boolean isMove = action == ActionTodo.MOVE || action == ActionTodo.MOVE_AT_LOCAL;
        boolean atNas = action == ActionTodo.DELETE || action == ActionTodo.RENAME || action == ActionTodo.MOVE;
        // For example, MOVE_AT_LOCAL with SUBMIT_ERR_DROP_LOG has result code
        // STATUS_FILE_NOT_EXIST, so no row is written. RENAME on the NAS with a SUCCESS error is
        // written with updateAt 2.
        if ((isDelete || isRename || isMove) && (isDelete || !atNas ? result.getResultCode() == NasDaemonTaskState.STATUS_SUCCESS
                : result.getError() == TaskResult.ReturnCode.SUCCESS)
                && mSyncType == TransferTaskParam.SyncType.FOLDER_SYNC) {
            boolean isFolder = mFileItem.isFolderType();
            FileUpdateCenterFragment.LogDisplayAction display = isDelete
                    ? (isFolder ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_DELETED : FileUpdateCenterFragment.LogDisplayAction.FILE_DELETED)
                    : isRename ? (isFolder ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_RENAMED : FileUpdateCenterFragment.LogDisplayAction.FILE_RENAMED)
                    : (isFolder ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_MOVED : FileUpdateCenterFragment.LogDisplayAction.FILE_MOVED);
            // a rename or move is written with the name and folder that it has now, as the file list's own rename row, so
            // that a tap on the row opens the file
            FileItem logItem = isDelete ? mFileItem : FileItem.newFileItem(isFolder, mFileItem.getNewLocalPath(), mFileItem.getNewRemotePath());
            // The item built from the new paths does not carry the size, so it is copied from the
            // original item.
            logItem.setSize(mFileItem.getSize());
            // contentType null makes insertLogToFileUpdateCenter use the item's own type.
            insertLogToFileUpdateCenter(mContext, mType, logItem, mServer, atNas ? 2 : 1, action, display.ordinal(), mSyncType.ordinal(), null);
        }
    }

    /**
     * For example, DELETE_AT_LOCAL with code 5 gives DONE_DELETE with SUCCESS, and code -3 gives
     * FAIL_DELETE with FAILED.
     */
    private void setActionStatus(TaskResult result, boolean success, int doneStatus, int failStatus) {
        mFileItem.setTransferStatus(success ? doneStatus : failStatus);
        result.setError(success ? TaskResult.ReturnCode.SUCCESS : TaskResult.ReturnCode.FAILED);
    }

    /**
     * Network, Wi-Fi-only and charging-only rules, then the session. Returns null, with the item
     * marked, when the task may not run now.
     */
    private QCL_Session checkRulesAndAcquireSession(TaskResult result) {
        // The checks run in order (network, Wi-Fi-only, charging, session), and the first one that
        // fails sets the item's status: 3, 7, DONE_FAILED_CHARGING_ONLY or 9.
        if (!QCL_NetworkCheck.networkIsAvailable(mContext)) {
            mFileItem.setTransferStatus(3);
            result.setError(TaskResult.ReturnCode.FAILED_NETWORK_NOT_AVAILABLE);
            return null;
        }
        // A forced mobile-data transfer bypasses the Wi-Fi-only policy.
        if (mNetworkPolicy == 1 && !mForce3GTransfer && !QCL_NetworkCheck.isWifiConnected()) {
            mFileItem.setTransferStatus(7);
            result.setError(TaskResult.ReturnCode.FAILED_WIFI_ONLY);
            return null;
        }
        // The charging rule applies only to folder sync and offline browse; other transfers ignore
        // it.
        if ((mSyncType == TransferTaskParam.SyncType.FOLDER_SYNC || mSyncType == TransferTaskParam.SyncType.OFFLINE_BROWSE)
                && !SyncUtils.isChargingAvailableWithSetting(mContext)) {
            mFileItem.setTransferStatus(FileListDefineValue.DONE_FAILED_CHARGING_ONLY);
            result.setError(TaskResult.ReturnCode.FAILED_CHARGING_ONLY);
            return null;
        }
        QCL_Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        if (session == null || session.getSid() == null || session.getSid().isEmpty()) {
            // A failed acquire caused by a cancel or reset is not marked as an authentication
            // failure. call() then handles it as a stop.
            if (!mCancel && !mReset) {
                mFileItem.setTransferStatus(9);
                result.setError(TaskResult.ReturnCode.AUTHENTICATION_FAILED);
            }
            return null;
        }
        return session;
    }

    private EnumUtil.SyncMethod getSyncMethod() {
        // The pair is looked up by server ID and the item's NAS target path. Without a folder-sync
        // pair, or without a method on the pair, both directions apply.
        if (mSyncType == TransferTaskParam.SyncType.FOLDER_SYNC && mFileItem.getTargetPath() != null) {
            PairFolderInfo info = FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(mServer.getUniqueID(), mFileItem.getTargetPath());
            if (info != null && info.syncMethod != null) {
                return info.syncMethod;
            }
        }
        return EnumUtil.SyncMethod.Both;
    }

    /**
     * The local modify time is stored as a string. An empty or non-numeric value gives 0.
     */
    private long getLocalLastModifyTime() {
        try {
            return Long.parseLong(mFileItem.getLocalLastModifyTime());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The destination folder plus the name wins; otherwise the original path is used, then the
     * plain path.
     */
    private String getLocalPath(FileItem item) {
        if (SyncUtils.isStringNotEmpty(item.getDownloadDestPath())) {
            return SyncUtils.formatPath(item.getDownloadDestPath(), item.getName());
        }
        return SyncUtils.isStringNotEmpty(item.getOriginalPath()) ? item.getOriginalPath() : item.getPath();
    }

    /**
     * In folder sync both sides are compared first; a conflict goes to the conflict policy, which
     * calls back doActionDownload, doActionUpload or doActionResult.
     * @return true when the transfer should go on
     */
    private boolean checkConflict(QCL_Session session, TaskResult result) {
        // Only files in folder sync are compared. Folders and other transfer types always go on.
        if (mSyncType != TransferTaskParam.SyncType.FOLDER_SYNC || mFileItem.isFolderType()) {
            return true;
        }
        // Out-parameter holders for syncProcess. existed starts as TRUE, so the item counts as
        // already on the NAS unless syncProcess says otherwise.
        FileItem[] nasItem = new FileItem[1];
        Boolean[] existed = new Boolean[]{Boolean.TRUE};
        SyncProcessDefineValue.CompareDecision decision = SyncProcessHelper.getInstance(mContext)
                .syncProcess(mFileItem, session, nasItem, existed);
        // an upload of a file that the NAS did not have adds it; the rest edit it
        mFileItem.setIsNew(!existed[0]);
        // The status goes back to 0 before the policy runs. The policy may answer right away
        // through doActionDownload or doActionUpload, which replaces the SYNC_FAILED_CONFLICT
        // error.
        if (decision == SyncProcessDefineValue.CompareDecision.CONFLICT) {
            result.setError(TaskResult.ReturnCode.SYNC_FAILED_CONFLICT);
            mFileItem.setTransferStatus(0);
            SyncFileConflictPolicy.getInstance(mContext).handleConflict(this, 0, session, mFileItem, mType, mSyncType,
                    getSyncMethod(), result, this);
            if (result.getError() == TaskResult.ReturnCode.SYNC_FAILED_CONFLICT) {
                // the user is asked, or a rename log was queued: nothing moves now
                mFileItem.setTransferStatus(6);
                // notChange marks a result that changed no file on either side.
                result.setNotChange(true);
            }
            // The transfer never goes on after a conflict: either nothing moved or the callback
            // already did the work.
            return false;
        }
        // Both sides already match, so the item succeeds without moving any bytes.
        if (decision == SyncProcessDefineValue.CompareDecision.IDENTICAL) {
            mFileItem.setTransferStatus(2);
            result.setError(TaskResult.ReturnCode.SUCCESS);
            result.setNotChange(true);
            return false;
        }
        if (decision == SyncProcessDefineValue.CompareDecision.OVER_FILE_SIZE) {
            mFileItem.setTransferStatus(FileListDefineValue.DONE_FILE_OVER_SIZE);
            result.setError(TaskResult.ReturnCode.FAILED_LIMIT_TRANSFER_SIZE);
            return false;
        }
        if (decision == SyncProcessDefineValue.CompareDecision.NAS_FILE_ABNORMAL) {
            setTaskResultError(mFileItem, result, mType, ProcessCode.UPLOAD_STATUS_NAS_FILE_ABNORMAL);
            return false;
        }
        // gone from the NAS since it was logged: nothing to fetch, the NAS's delete log tells the rest
        if (mType == TypeCode.TYPE_SYNC_DOWNLOAD && !existed[0]) {
            // This gives status DONE_TARGET_FILE_NOT_EXIST with SOURCE_FILE_DELETED.
            setTaskResultError(mFileItem, result, mType, ProcessCode.UPLOAD_STATUS_ITEM_NOT_EXIST);
            return false;
        }
        // a one-way pair changes nothing on the side it only reads from, as mkdirForRemote and mkdirForLocal do
        EnumUtil.SyncMethod method = getSyncMethod();
        // For example, a download in a pair whose method does not apply to the local side ends as
        // a success with no change.
        if (mType == TypeCode.TYPE_SYNC_DOWNLOAD ? !SyncUtils.isApplyLocalSyncMethod(method)
                : !SyncUtils.isApplyRemoteSyncMethod(method)) {
            mFileItem.setTransferStatus(2);
            result.setError(TaskResult.ReturnCode.SUCCESS);
            result.setNotChange(true);
            return false;
        }
        return true;
    }

    /**
     * skipConflictCheck is true only from runConflictAction, so a resolved conflict does not run
     * the comparison again.
     */
    private void doDownload(QCL_Session session, TaskResult result, boolean skipConflictCheck) throws Exception {
        if (!skipConflictCheck && !checkConflict(session, result)) {
            return;
        }
        boolean isFolder = mFileItem.isFolderType();
        String localDir = mFileItem.getDownloadDestPath();
        String name = mFileItem.getName();
        String localPath = SyncUtils.formatPath(isFolder, localDir, name);
        // Offline browse is handled as a sync here, too: overwrite policy is ignored and sync
        // records are written.
        boolean isSync = mSyncType == TransferTaskParam.SyncType.FOLDER_SYNC || mSyncType == TransferTaskParam.SyncType.OFFLINE_BROWSE;
        // a watched folder must not take the download for a local change
        SyncFileManager syncFileManager = isSync ? SyncFileManager.getInstance(mContext) : null;
        if (isFolder) {
            if (syncFileManager != null) {
                syncFileManager.notTriggerEventDownload(localPath, true, mSyncType == TransferTaskParam.SyncType.FOLDER_SYNC);
            }
            QCL_File folder = new QCL_File(mContext, localPath);
            // A folder that cannot be created gives status 8 with FAILED_NO_SYSTEM_PERMISSION.
            if (!folder.exists() && !folder.mkdirs()) {
                setTaskResultError(mFileItem, result, mType, ProcessCode.FAILED_NO_SYSTEM_PERMISSION);
                return;
            }
            // A folder moves no bytes, so it goes straight to success.
            onDownloaded(result, localPath, isSync);
            return;
        }

        QCL_File localFile = new QCL_File(mContext, localPath);
        // Skip-existing applies only to plain downloads; a sync always replaces the local file.
        if (!isSync && localFile.exists() && mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING) {
            mFileItem.setTransferStatus(6);
            result.setError(TaskResult.ReturnCode.SKIPPED);
            return;
        }
        // the sync records keep the NAS file's time and size, which the next comparisons and deletes match against
        FileItem onNas = !isSync ? null : SyncProcessHelper.getInstance(mContext).getNasFileInfo(false,
                SyncUtils.isStringNotEmpty(mFileItem.getSearchPath()) ? mFileItem.getSearchPath() : mFileItem.getTargetPath(),
                name, session, new int[1], new QBW_CommandResultController());
        // The logged time and size are kept when the NAS reports no time.
        if (onNas != null && SyncUtils.isStringNotEmpty(onNas.getTime())) {
            mFileItem.setTime(onNas.getTime());
            mFileItem.setSize(onNas.getSize());
        }
        // An unparsable size becomes 0. That turns off the percentage, the size-limit check
        // against a real value, and the length check after the copy.
        long size = 0;
        try {
            size = Long.parseLong(mFileItem.getSize());
        } catch (Exception e) {
            size = 0;
        }
        if (isOverTransferSizeLimit(size, result)) {
            return;
        }
        QCL_File dir = new QCL_File(mContext, localDir);
        if (!dir.exists() && !dir.mkdirs()) {
            setTaskResultError(mFileItem, result, mType, ProcessCode.FAILED_NO_SYSTEM_PERMISSION);
            return;
        }
        // With less usable space than the file needs, the download ends with status 13 and
        // INSUFFICIENT_SPACE before any request is made.
        if (dir.getUsableSpace() < size) {
            mFileItem.setTransferStatus(13);
            result.setError(TaskResult.ReturnCode.INSUFFICIENT_SPACE);
            return;
        }

        mTotalFileLengthBytes = size;
        // Status 4 is used while downloading; uploads use 1.
        mFileItem.setTransferStatus(4);
        setTransferProgressChanged(mType, mFileItem, getServerName(), 0, 0, 0, size);
        String remotePath = SyncUtils.isStringNotEmpty(mFileItem.getSearchPath()) ? mFileItem.getSearchPath() : mFileItem.getTargetPath();
        // The folder and name are URL-encoded as UTF-8, then passed through replaceBlank.
        HttpURLConnection connection = CgiResult.genPostUrlDownloadOneFile(session,
                ListController.replaceBlank(URLEncoder.encode(remotePath, "UTF-8")),
                ListController.replaceBlank(URLEncoder.encode(name, "UTF-8")));
        if (connection == null) {
            setTaskResultError(mFileItem, result, mType, ProcessCode.FAILED);
            return;
        }
        // Published so abortTransfer can disconnect it from another thread.
        mConnection = connection;
        // Bytes go into a temp file, so an existing local file is replaced only after a complete
        // download.
        QCL_File tempFile = new QCL_File(mContext, SyncUtils.getDownloadTempPath(localDir, name));
        long start = System.currentTimeMillis();
        long transferred = 0;
        int lastProgress = 0;
        // try-with-resources closes both streams even when a disconnect from abortTransfer throws
        // inside the loop.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) > 0) {
                // The flags are checked after each read, so the bytes of the read that sees a stop
                // are not written.
                if (mCancel || mReset || mPausePairFolder) {
                    break;
                }
                out.write(buffer, 0, read);
                transferred += read;
                // The multiply happens first in long. For example, with size 1,000,000, the first
                // 8,192 bytes give 0% and 16,384 give 1%. A listener call happens only when the
                // integer percentage changes.
                int progress = size > 0 ? (int) (transferred * 100 / size) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    // Bytes per second since the start. Math.max(1, ...) avoids dividing by zero
                    // within the first millisecond; for example, 16,384 bytes after 200 ms give
                    // 81,920.
                    float speed = transferred * 1000f / Math.max(1, System.currentTimeMillis() - start);
                    setTransferProgressChanged(mType, mFileItem, getServerName(), progress, speed, transferred, size);
                }
            }
        } finally {
            connection.disconnect();
        }
        // After a stop only the temp file is removed. call() chooses the status.
        if (mCancel || mReset || mPausePairFolder) {
            tempFile.delete();
            return;
        }
        // A short or long body fails the task. When the size is 0 this check cannot run.
        if (size > 0 && transferred != size) {
            tempFile.delete();
            setTaskResultError(mFileItem, result, mType, ProcessCode.FAILED);
            return;
        }
        if (syncFileManager != null) {
            syncFileManager.notTriggerEventDownload(localPath, false, mSyncType == TransferTaskParam.SyncType.FOLDER_SYNC);
        }
        // a download of a file that the device did not have adds it; the rest edit it
        result.setNew(!localFile.exists());
        // An existing local file is removed first, through SyncFileManager for a sync. If that
        // fails, the result is status 8 and the temp file is dropped.
        if (localFile.exists() && !(syncFileManager != null ? syncFileManager.notTriggerEventDelete(localPath, false) : localFile.delete())) {
            tempFile.delete();
            setTaskResultError(mFileItem, result, mType, ProcessCode.FAILED_NO_SYSTEM_PERMISSION);
            return;
        }
        // For a sync, the temp file is moved into place through SyncFileManager; otherwise
        // File.renameTo is used.
        if (!(syncFileManager != null ? syncFileManager.notTriggerEventMove(tempFile.getPath(), localPath, false) : tempFile.renameTo(localFile))) {
            tempFile.delete();
            setTaskResultError(mFileItem, result, mType, ProcessCode.FAILED);
            return;
        }
        try {
            // The local file takes the NAS time. A time that is missing or not numeric is logged
            // and ignored.
            localFile.setLastModified(Long.parseLong(mFileItem.getTime()));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        mTotalFileLengthBytes = transferred;
        onDownloaded(result, localPath, isSync);
    }

    /**
     * A sync transfer of a file larger than the limit of the settings is held with status 115 until
     * the user raises the limit (the settings start the held items again).
     */
    private boolean isOverTransferSizeLimit(long size, TaskResult result) {
        // Only sync uploads and downloads are held by the limit.
        if (mType != TypeCode.TYPE_SYNC_UPLOAD && mType != TypeCode.TYPE_SYNC_DOWNLOAD) {
            return false;
        }
        long limit = mContext.getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getLong(SystemConfig.PREFERENCES_LIMIT_TRANSFER_SIZE, SystemConfig.PREFERENCES_LIMIT_TRANSFER_SIZE_DEFAULT);
        // The check uses <=, so a file exactly at the limit still transfers.
        if (size <= limit) {
            return false;
        }
        mFileItem.setTransferStatus(FileListDefineValue.DONE_FAILED_LIMIT_TRANSFER_SIZE);
        result.setError(TaskResult.ReturnCode.FAILED_LIMIT_TRANSFER_SIZE);
        return true;
    }

    /**
     * The status and local modify time are set for every download. Sync writes (database row,
     * synced view, time and size, update center row with updateAt 1) happen only for folder sync
     * and offline browse.
     */
    private void onDownloaded(TaskResult result, String localPath, boolean isSync) {
        QCL_File localFile = new QCL_File(mContext, localPath);
        mFileItem.setTransferStatus(2);
        mFileItem.setLocalLastModifyTime(String.valueOf(localFile.lastModified()));
        result.setError(TaskResult.ReturnCode.SUCCESS);
        if (isSync) {
            SyncProcessHelper helper = SyncProcessHelper.getInstance(mContext);
            helper.insertFileItemIntoDb(mContext, mServer, mFileItem, mSyncType, mType);
            helper.insertFileItemToSyncedView(mContext, mServer, mFileItem, mSyncType);
            helper.updateTableTimeAndSize(mContext, mServer, mFileItem, mFileItem.getLocalLastModifyTime());
            boolean isFolder = mFileItem.isFolderType();
            // A folder is always logged as added. A file is added or edited according to
            // result.isNew, which doDownload sets before replacing the local file.
            FileUpdateCenterFragment.LogDisplayAction display = isFolder ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_ADDED
                    : (result.isNew() ? FileUpdateCenterFragment.LogDisplayAction.FILE_ADDED : FileUpdateCenterFragment.LogDisplayAction.FILE_EDITED);
            insertLogToFileUpdateCenter(mContext, mType, mFileItem, mServer, 1, ActionTodo.DOWNLOAD, display.ordinal(), mSyncType.ordinal(), null);
            if (mSyncType == TransferTaskParam.SyncType.FOLDER_SYNC) {
                // Only folder sync watches the file after download.
                SyncFileManager.getInstance(mContext).StartMonitorFile(mFileItem, true);
            }
        }
    }

    private void doUpload(QCL_Session session, TaskResult result, boolean skipConflictCheck) throws Exception {
        if (!skipConflictCheck && !checkConflict(session, result)) {
            return;
        }
        // For a missing path or local file, the outcome is status DONE_TARGET_FILE_NOT_EXIST with
        // SOURCE_FILE_DELETED.
        String localPath = getLocalPath(mFileItem);
        File localFile = new QCL_File(mContext, localPath);
        if (localPath == null || !localFile.exists()) {
            setTaskResultError(mFileItem, result, mType, ProcessCode.UPLOAD_STATUS_ITEM_NOT_EXIST);
            return;
        }
        String destDir = SyncUtils.formatDir(mFileItem.getTargetPath());
        SyncProcessHelper helper = SyncProcessHelper.getInstance(mContext);
        int[] status = new int[1];
        // Only the out-parameter status is used here. Status 5 means the NAS folder is missing.
        helper.getNasFileInfo(true, destDir, "", session, status, mCommandResultController);
        if (status[0] == 5) {
            // the destination folder is missing on the NAS: create it level by level
            String root = destDir;
            // Each step up the tree inserts its parent and name at index 0, so addFolder runs from
            // the highest missing level down to the destination. Results are not checked; a
            // failure shows up later as an upload error.
            ArrayList<String[]> levels = new ArrayList<>();
            while (!SyncUtils.isAtRootFolder(root)) {
                levels.add(0, new String[]{SyncUtils.getParentFolderDir(root), SyncUtils.getParentFolderName(root)});
                root = SyncUtils.getParentFolderDir(root);
            }
            for (String[] level : levels) {
                ListController.addFolder(session, level[0], level[1], null);
            }
        }
        if (localFile.isDirectory()) {
            int ret = ListController.addFolder(session, destDir, mFileItem.getName(), null);
            DebugLog.log("[SYNC] - upload folder, status:" + ret + ", path:" + destDir + mFileItem.getName());
            // 1: made, 2 or 33: there already, 4: permission denied
            if (ret != 1 && ret != 2 && ret != 33) {
                // Code 4 gives status 8 with permission denied; any other code gives status 3 with
                // FAILED.
                setTaskResultError(mFileItem, result, mType, ret == 4 ? ProcessCode.UPLOAD_STATUS_PERMISSION_DENY : ProcessCode.FAILED);
                return;
            }
            onUploaded(result, localFile);
            return;
        }
        // Skip-existing applies only to transfers that are not syncs. A file counts as present
        // when the lookup returns an item and its status is not 5.
        if (mSyncType == TransferTaskParam.SyncType.NOT_SYNC && mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING) {
            int[] fileStatus = new int[1];
            FileItem onNas = helper.getNasFileInfo(false, destDir, mFileItem.getName(), session, fileStatus, mCommandResultController);
            if (onNas != null && fileStatus[0] != 5) {
                mFileItem.setTransferStatus(6);
                result.setError(TaskResult.ReturnCode.SKIPPED);
                return;
            }
        }

        // The size comes from the local file, and the item's logged size is overwritten with it.
        final long size = localFile.length();
        if (isOverTransferSizeLimit(size, result)) {
            return;
        }
        mTotalFileLengthBytes = size;
        mFileItem.setSize(String.valueOf(size));
        // Status 1 is used while uploading.
        mFileItem.setTransferStatus(1);
        setTransferProgressChanged(mType, mFileItem, getServerName(), 0, 0, 0, size);
        final long start = System.currentTimeMillis();
        String url = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/qsync/upload.php";
        // The callback computes the speed the same way as the download loop, from the upload's
        // start time.
        MultiPartUtility multiPart = new MultiPartUtility(url, "UTF-8", new MultiPartUtility.IPercentageCallback() {
            @Override
            public void onPercentageChanged(FileItem item, int percentage, float percentageUnit, long totalUploadSize, long fileSize) {
                float speed = totalUploadSize * 1000f / Math.max(1, System.currentTimeMillis() - start);
                setTransferProgressChanged(mType, mFileItem, getServerName(), percentage, speed, totalUploadSize, fileSize);
            }
        });
        // Published so abortTransfer can cancel the upload from another thread.
        mMultiPart = multiPart;
        multiPart.addFormField("sid", session.getSid());
        multiPart.addFormField("dest_path[]", SyncUtils.formatDirNoEndSeparator(destDir));
        multiPart.addFilePart("files[]", localFile, mFileItem);
        // The modify time is sent in whole seconds, which onUploaded matches when it stores the
        // NAS time.
        multiPart.addFormField("mtime[]", String.valueOf(localFile.lastModified() / 1000));
        String response = multiPart.finish();
        // After a stop the response is not parsed. call() decides the ending.
        if (mCancel || mReset || mPausePairFolder) {
            return;
        }
        // Unknown JSON fields are ignored and property names match regardless of case.
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        get_multipart_upload ret = mapper.readValue(response, get_multipart_upload.class);
        // The request-level status is replaced by the first file's status only when the request is
        // OK and a file list came back. For example, request 1 with file -1 counts as uploaded,
        // and request 3 without files counts as an authentication failure.
        int fileStatus = ret.getStatus();
        if (ret.getStatus() == UPLOAD_CGI_OK && ret.getFiles() != null && ret.getFiles().size() > 0) {
            fileStatus = ret.getFiles().get(0).getStatus();
        }
        if (fileStatus == UPLOAD_CGI_OK || fileStatus == UPLOAD_CGI_EXIST) {
            mTransferedFileLengthInBytes = size;
            onUploaded(result, localFile);
        } else if (fileStatus == UPLOAD_CGI_AUTH_FAIL) {
            // This gives the same status 9 as a failed session acquisition.
            mFileItem.setTransferStatus(9);
            result.setError(TaskResult.ReturnCode.AUTHENTICATION_FAILED);
        } else if (fileStatus == UPLOAD_CGI_PERMISSION_DENY) {
            setTaskResultError(mFileItem, result, mType, ProcessCode.UPLOAD_STATUS_PERMISSION_DENY);
        } else {
            setTaskResultError(mFileItem, result, mType, ProcessCode.FAILED);
        }
    }

    private void onUploaded(TaskResult result, File localFile) {
        // Status and result are set for every upload. The sync records below are written only for
        // folder sync and offline browse, with updateAt 2.
        mFileItem.setTransferStatus(2);
        result.setError(TaskResult.ReturnCode.SUCCESS);
        if (mSyncType == TransferTaskParam.SyncType.FOLDER_SYNC || mSyncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
            SyncProcessHelper helper = SyncProcessHelper.getInstance(mContext);
            String localLastModifyTime = String.valueOf(localFile.lastModified());
            mFileItem.setLocalLastModifyTime(localLastModifyTime);
            // the NAS keeps the time sent with the file, in whole seconds
            mFileItem.setTime(String.valueOf(localFile.lastModified() / 1000 * 1000));
            // The NAS time was rounded down to whole seconds on the line above; for example,
            // 12345678 ms becomes 12345000.
            helper.insertFileItemIntoDb(mContext, mServer, mFileItem, mSyncType, mType);
            helper.insertFileItemToSyncedView(mContext, mServer, mFileItem, mSyncType);
            helper.updateTableTimeAndSize(mContext, mServer, mFileItem, localLastModifyTime);
            boolean isFolder = localFile.isDirectory();
            FileUpdateCenterFragment.LogDisplayAction display = isFolder ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_ADDED
                    : (mFileItem.isNew() ? FileUpdateCenterFragment.LogDisplayAction.FILE_ADDED : FileUpdateCenterFragment.LogDisplayAction.FILE_EDITED);
            // A file is logged as added or edited according to isNew, which checkConflict set from
            // whether the NAS had it. For other sync types isNew keeps whatever value the item
            // already had.
            insertLogToFileUpdateCenter(mContext, mType, mFileItem, mServer, 2, ActionTodo.UPLOAD, display.ordinal(), mSyncType.ordinal(), null);
        }
    }

    /**
     * Called by the conflict policy: replace the local file with the NAS one.
     */
    @Override
    public void doActionDownload(FileItem fileItem, TaskResult taskResult, boolean flag) {
        runConflictAction(fileItem, taskResult, true);
    }

    /**
     * Called by the conflict policy: both sides already hold the same file.
     */
    @Override
    public void doActionResult(FileItem fileItem, TaskResult taskResult, boolean flag) {
        // Only a successful folder-sync or offline-browse item is written to the synced view.
        // Nothing is transferred.
        if (fileItem != null && fileItem.getTransferStatus() == 2 && mServer != null
                && (mSyncType == TransferTaskParam.SyncType.FOLDER_SYNC || mSyncType == TransferTaskParam.SyncType.OFFLINE_BROWSE)) {
            SyncProcessHelper.getInstance(mContext).insertFileItemToSyncedView(mContext, mServer, fileItem, mSyncType);
        }
    }

    /**
     * Called by the conflict policy: replace the NAS file with the local one.
     */
    @Override
    public void doActionUpload(FileItem fileItem, TaskResult taskResult, boolean flag) {
        runConflictAction(fileItem, taskResult, false);
    }

    /**
     * The conflict policy can call this during checkConflict, while call() is still running, or
     * later, after the user answers.
     */
    private void runConflictAction(FileItem fileItem, TaskResult taskResult, boolean download) {
        if (fileItem != null) {
            // The policy's item replaces the task's own item, so finish and later reports use the
            // item the policy resolved.
            mFileItem = fileItem;
        }
        TaskResult result = taskResult != null ? taskResult : new TaskResult();
        result.setNotChange(false);
        // The result is cleared so the callers can tell this transfer's outcome from the earlier
        // conflict code.
        result.setError(TaskResult.ReturnCode.UNKNOWN);
        // The user's answer may come after the task ended: then the outcome is recorded here.
        boolean afterTask = !mRunning;
        // The rules and the session are checked again, since the network or login may have changed
        // while the user was asked.
        try {
            QCL_Session session = checkRulesAndAcquireSession(result);
            if (session != null) {
                if (download) {
                    doDownload(session, result, true);
                } else {
                    doUpload(session, result, true);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            setTaskResultError(mFileItem, result, mType, ProcessCode.FAILED);
        }
        // During the task, call() runs finish after checkConflict returns. Here finish runs only
        // for a late answer, so the outcome is written and reported exactly once.
        if (afterTask && mContext != null && mServer != null) {
            finish(download ? ActionTodo.DOWNLOAD : ActionTodo.UPLOAD, result);
        }
    }
}
