package com.lanmetro.common.library.database;

import android.content.Context;

/** The app's default database, opened for the upgrade of its kept file date and time table. */
public class QCL_KeepFileDateTimeDatabaseManager extends QCL_SQLiteDatabaseManager {
    public QCL_KeepFileDateTimeDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }
}
