package com.lanmetro.common.library.database;

import android.content.Context;

/** The app's default database, opened for the upgrade of its mail cache table. */
public class QCL_QMailCacheDatabaseManager extends QCL_SQLiteDatabaseManager {
    public QCL_QMailCacheDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }
}
