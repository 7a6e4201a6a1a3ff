package com.lanmetro.common.library.database;

import android.content.Context;

/** The app's default database, opened for the upgrade of its sync log table. */
public class QCL_QsyncLogDatabaseManager extends QCL_SQLiteDatabaseManager {
    public QCL_QsyncLogDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }
}
