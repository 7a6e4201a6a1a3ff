/*
 * Bundles the arguments for one transfer request: the action, server, file item, target path, sync
 * mode, sync log id and a listener notified on completion or rejection. Constructors fill the core
 * fields, and setters adjust the optional flags afterwards. Fields are protected, so classes in
 * this package and subclasses read them directly rather than through getters.
 */
package com.zendavel.qsyncpro.transferstatus;

import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class TransferTaskParam {
    protected String flagAddAt = null;
    protected TransferStatusDefineValue.ActionTodo actionTodo = null;
    protected QCL_Server server = null;
    protected FileItem item = null;
    protected String targetPath = null;
    protected TransferTaskListener transferTaskListener = null;
    /**
     * -1 means no sync log entry; the deprecated constructor leaves it at this value.
     */
    protected long qsyncLogId = -1;
    protected SyncType syncType = null;
    /**
     * Stays NONE unless setCopyMoveToFolderSyncFolder assigns another action.
     */
    protected TransferStatusDefineValue.ActionTodo copyMoveToFolderSyncFolder = TransferStatusDefineValue.ActionTodo.NONE;
    /**
     * Requests are shown in the transfer state unless a caller turns this off.
     */
    protected boolean showInTransferState = true;
    protected boolean isForce3G = false;
    public boolean isSmartDeleteItem = false;
    protected boolean isSmartDeleteRestoreItem = false;

    /**
     * Leaves transferTaskListener null and qsyncLogId at -1, so no completion or rejection
     * callback can be delivered for a request built this way.
     */
    @Deprecated
    public TransferTaskParam(String flagAddAt, TransferStatusDefineValue.ActionTodo actionTodo, QCL_Server server, FileItem item, String targetPath, SyncType syncType) {
        this.actionTodo = actionTodo;
        this.flagAddAt = flagAddAt;
        this.item = item;
        this.server = server;
        this.targetPath = targetPath;
        this.syncType = syncType;
    }

    public TransferTaskParam(String flagAddAt, TransferStatusDefineValue.ActionTodo actionTodo, QCL_Server server, FileItem item, String targetPath,
                             SyncType syncType, long qsyncLogId, TransferTaskListener transferTaskListener) {
        this.actionTodo = actionTodo;
        this.flagAddAt = flagAddAt;
        this.item = item;
        this.server = server;
        this.targetPath = targetPath;
        this.transferTaskListener = transferTaskListener;
        this.qsyncLogId = qsyncLogId;
        this.syncType = syncType;
    }

    /**
     * Shorthand for the full constructor that fixes syncType to FOLDER_SYNC.
     */
    public TransferTaskParam(String flagAddAt, TransferStatusDefineValue.ActionTodo actionTodo, QCL_Server server, FileItem item, String targetPath,
                             long qsyncLogId, TransferTaskListener transferTaskListener) {
        this(flagAddAt, actionTodo, server, item, targetPath, SyncType.FOLDER_SYNC, qsyncLogId, transferTaskListener);
    }

    public void setItem(FileItem i) {
        item = i;
    }

    public void setServer(QCL_Server s) {
        server = s;
    }

    public void setTransferTaskListener(TransferTaskListener tt) {
        transferTaskListener = tt;
    }

    public void setCopyMoveToFolderSyncFolder(TransferStatusDefineValue.ActionTodo copyMoveToFolderSyncFolder) {
        this.copyMoveToFolderSyncFolder = copyMoveToFolderSyncFolder;
    }

    public void setShowInTransferState(boolean isShow) {
        this.showInTransferState = isShow;
    }

    public void setSmartDeleteItem(boolean isDelete) {
        this.isSmartDeleteItem = isDelete;
    }

    public void setSmartDeleteRestoreItem(boolean isSmartDeleteRestoreItem) {
        this.isSmartDeleteRestoreItem = isSmartDeleteRestoreItem;
    }

    public void setForce3G(boolean g){
        isForce3G = g;
    }

    /**
     * Sync mode of the request, passed in through the constructors.
     */
    public enum SyncType {
        NOT_SYNC,
        FOLDER_SYNC,
        OFFLINE_BROWSE,
        STOP_SYNC;
    }

    /**
     * Callback for the outcome of a submitted task, carrying the sync log id given at construction
     * so the receiver can match the result to its log entry.
     */
    public interface TransferTaskListener {
        void onTaskComplete(FileItem item, long qsyncLogId, FolderSyncManager.SubmitTaskResult submitTaskResult);
        void onTaskRejected(qbox_get_sync_log.Data logData, long qsyncLogId, FolderSyncManager.SubmitTaskResult result);
    }
}
