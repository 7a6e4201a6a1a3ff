package com.lanmetro.common.library.database;

import android.content.Context;

/** The app's default database, opened for the upgrade of its file update center table. */
public class QCL_FileUpdateCenterDatabaseManager extends QCL_SQLiteDatabaseManager {
    public QCL_FileUpdateCenterDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }
}
