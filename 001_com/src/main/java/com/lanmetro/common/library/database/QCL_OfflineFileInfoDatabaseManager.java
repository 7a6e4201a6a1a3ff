package com.lanmetro.common.library.database;

import android.content.Context;

import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;

/** The app's default database, opened for the upgrade of its offline file info table. */
public class QCL_OfflineFileInfoDatabaseManager extends QCL_SQLiteDatabaseManager {
    public QCL_OfflineFileInfoDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }

    /** The sync kinds of an offline file, as OfflineFileInfoDatabaseManager defines them. */
    public static final class SyncType {
        public static final OfflineFileInfoDatabaseManager.SyncType NOT_SYNC = OfflineFileInfoDatabaseManager.SyncType.NOT_SYNC;
        public static final OfflineFileInfoDatabaseManager.SyncType FOLDER_SYNC = OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC;
        public static final OfflineFileInfoDatabaseManager.SyncType OFFLINE_BROWSE = OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE;
        public static final OfflineFileInfoDatabaseManager.SyncType STOP_SYNC = OfflineFileInfoDatabaseManager.SyncType.STOP_SYNC;

        private SyncType() {
        }
    }
}
