/*
 * Abstract base for transfer jobs that an executor can run as a Callable producing a TaskResult,
 * and that observers can watch through Observable. It holds per-task flags: the certificate check
 * result, rename on conflict, forced mobile-data transfer and cloud link info. It also holds the
 * pending action, an average speed and an add-at marker, with setters for callers. Subclasses
 * report their kind through getActionType().
 */
package com.zendavel.qsyncpro.transferstatus;

import java.util.Observable;
import java.util.concurrent.Callable;

public abstract class TransferTask extends Observable implements Callable<TaskResult> {
    protected boolean mGetCloudLinkInfo=false;
    protected boolean mForce3GTransfer=false;

    protected boolean mIsSSLCertificatePass = false;
    protected boolean mConflictPolicyRename = false;

    /**
     * Speed is kept in bytes per second and starts at zero until a subclass updates it.
     */
    protected float mAverageTransferSpeedInBytesPerSecond = 0.0f;

    public boolean isSSLCertificatePass() {
        return mIsSSLCertificatePass;
    }

    public void setSSLCertificatePass(boolean is_ssl_certification_pass) {
        this.mIsSSLCertificatePass = is_ssl_certification_pass;
    }

    public TransferStatusDefineValue.ActionTodo getActionTodo() {
        return mActionTodo;
    }

    public void setActionTodo(TransferStatusDefineValue.ActionTodo action) {
        this.mActionTodo = action;
    }

    public boolean isConflictPolicyRename() {
        return mConflictPolicyRename;
    }

    public void setConflictPolicyRename(boolean mConflictPolicyRename) {
        this.mConflictPolicyRename = mConflictPolicyRename;
    }

    /**
     * Defaults to NONE, so getActionTodo returns a non-null value unless a caller explicitly sets
     * null.
     */
    protected TransferStatusDefineValue.ActionTodo mActionTodo = TransferStatusDefineValue.ActionTodo.NONE;

    protected String flagAddAt = null;

    public void setFlagAddAt(String flagAddAt){
        this.flagAddAt = flagAddAt;
    }

    public String getFlagAddAt(){
        return flagAddAt;
    }

    @Override
    public TaskResult call() throws Exception {
        // The base implementation returns null, so a subclass that does not override call yields
        // no result.
        return null;
    }

    protected abstract TransferStatusDefineValue.TypeCode getActionType();
}
