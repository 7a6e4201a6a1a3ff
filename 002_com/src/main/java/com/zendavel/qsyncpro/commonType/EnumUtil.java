/*
 * Enums shared by the sync code for pair-folder selection results, sync direction, pair status,
 * filter reasons and the way a black-list entry was added.
 */
package com.zendavel.qsyncpro.commonType;

public final class EnumUtil {
    public enum ResultSelectPairFolder {
        RESULT_OK,
        CONTAIN_SYNC_THIS_FOLDER,
        HAD_SET_AS_SYNC_FOLDER,
        CONTAIN_OFFLINE_BROWSING_FILE
    }

    public enum SyncMethod {
        Both,
        UploadOnly,
        DownloadOnly
    }

    /**
     * PairFolderInfo stores this status as its ordinal, so reordering or inserting constants
     * changes what saved values mean.
     */
    public enum PAIR_FOLDER_STATUS  {
                    UNKNOWN,
                    PAUSE,
                    DISCONNECT,
                    CONNECTING,
                    WARING,
                    SYNCING,
                    ERROR_GLOBAL,
                    ERROR_PAUSED,
                    ERROR_ACCESS_DENY,
                    ERROR_MANUALLY_BUT_SHOW_SYNCED,
                    ERROR,
                    MIGRATING,
                    SYNCED,
                INFO, MAX_VALUE;

    }

    public enum FilterReason {
        FILTER_NONE,
        FILTER_EMPTY_PATH,
        FILTER_PAUSE_DISABLED_SYNC_FOLDER,
        FILTER_DEFAULT_NOT_SYNC_FOLDER,
        FILTER_REMOTE_PATH_IN_BLACK_LIST,
        FILTER_NOT_SYNC_FOLDER,
        FILTER_FILE_NAME,
        FILTER_SMART_DELETE
    }

    public enum DbBlackListAddBy{
        BY_SIBLING_FOLDER,
        BY_SELECT_SYNC;
    }

}
