/*
 * Two enums used by sync comparison code: the action chosen for a file (download, upload, delete,
 * rename, skip and so on) and the result of comparing two copies of it.
 */
package com.zendavel.qsyncpro.process;

public class SyncProcessDefineValue {
    public enum CompareDecision{
        NOT_THING,
        DOWNLOAD,
        DOWNLOAD_FORCE,
        DELETE_SYNCED_VIEW,
        DELETE_NAS_FILE,
        UPLOAD,
        UPDATE_SYNCED_VIEW,
        DELETE_LOCAL_FILE,
        IDENTICAL,
        CONFLICT,
        OFFLINE_FILE_NON_EXIST,
        NAS_FILE_NON_EXIST,
        RENAME,
        RENAME_LOCAL,
        OVER_FILE_SIZE,
        NAS_FILE_ABNORMAL,
        SKIP_BY_UPLOAD_ONLY,
        SKIP_BY_DOWNLOAD_ONLY,
    };
    /**
     * The outcome of comparing two copies; NON_EQUAL_NAME is kept apart from NON_EQUAL.
     */
    public enum CompareResult {
        EQUAL,
        NON_EQUAL,
        NON_EQUAL_NAME,
        CONFLICT,
    };
    
}
