/*
 * Result handed to OperationTaskCallback.onCompleted. Its fields are protected so
 * OperationAsyncTask, in the same package, fills them directly. Until it does, actionCode is NONE
 * and actionResult is -1, equal to OperationResultValue.E_FAILED.
 */
package com.zendavel.qsyncpro.operation;

import com.lanmetro.common.library.datastruct.QCL_Session;

public class OperationTaskResult {
    protected FileListInfo fileListInfo = null;
    protected OperationTaskDefineValue.ActionCode actionCode = OperationTaskDefineValue.ActionCode.NONE;
    protected int actionResult = -1;
    protected QCL_Session session = null;

    public OperationTaskResult() {

    }

    public FileListInfo getFileListInfo() {
        return this.fileListInfo;
    }

    public OperationTaskDefineValue.ActionCode getActionCode() {
        return this.actionCode;
    }

    public int getActionResult() {
        return this.actionResult;
    }

    public QCL_Session getSession() {
        return this.session;
    }
}
