/*
 * Outcome of one transfer or sync task: a ReturnCode that starts as UNKNOWN, an optional
 * exception, an affected FileItem and untyped extra data. Flags record whether the UI should be
 * notified, whether nothing changed and whether the item is new. Plain setters fill it in and
 * callers read the fields back; the class itself makes no decisions.
 */
package com.zendavel.qsyncpro.transferstatus;

import com.zendavel.qsyncpro.datastruct.FileItem;

public class TaskResult {
    private ReturnCode returnCode = ReturnCode.UNKNOWN;
    private Object extraInfo = null;
    private Exception exception = null;
    private FileItem fileItem = null;
    private boolean isNotifyUI = false;
    private boolean  isNotChange = false;
    /**
     * Starts true, unlike the other flags, so a result counts as new until told otherwise.
     */
    private boolean isNew = true;
    /**
     * -1 means no numeric code was set.
     */
    private int resultCode = -1;
    /**
     * Defaults to 0 because it has no initializer.
     */
    private int multiPartUploadResult;

    /**
     * Outcomes a task can report, from success to specific failures such as missing Wi-Fi,
     * charging-only mode, insufficient space or NAS quota errors.
     */
    public static enum ReturnCode {
        SUCCESS,
        UNKNOWN,
        FAILED,
        CANCELED,
        SKIPPED,
        INVALID_PARAMETER,
        AUTHENTICATION_FAILED,
        CONNECT_FAILED,
        EXCEPTION_THROWN,
        INSUFFICIENT_SPACE,
        FAILED_WIFI_ONLY,
        FAILED_PERMISSION_DENIED,
        FAILED_NETWORK_NOT_AVAILABLE,
        SOURCE_FILE_DELETED,
        UPLOAD_PAUSED,
        FAILED_SSLCERTIFICATE,
        SYNC_FAILED_CONFLICT,
        FAILED_NO_SYSTEM_PERMISSION,
        FAILED_CHARGING_ONLY,
        FAILED_LIMIT_TRANSFER_SIZE,
        FAILED_NAS_FILE_ABNORMAL,
        FAILED_NAS_FILE_ILLEGAL_NAME,
        FAILED_NAS_QUOTA_ERROR,
        FAILED_NAS_HBS_WORKING;


        private ReturnCode(){
        }
    }

    public TaskResult() {
    }

    /**
     * Returns the stored code, which is SUCCESS on success despite the method name, and UNKNOWN if
     * never set.
     */
    public ReturnCode getError() {
        return this.returnCode;
    }

    public void setError(ReturnCode error) {
        this.returnCode = error;
    }

    public Object getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    public boolean isNotifyUI() {
        return isNotifyUI;
    }

    public void setNotifyUI(boolean notifyUI) {
        isNotifyUI = notifyUI;
    }

    public boolean isNotChange() {
        return isNotChange;
    }

    public void setNotChange(boolean notChange) {
        isNotChange = notChange;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getMultiPartUploadResult() {
        return multiPartUploadResult;
    }

    public void setMultiPartUploadResult(int multiPartUploadResult) {
        this.multiPartUploadResult = multiPartUploadResult;
    }
}
