package com.lanmetro.common.library.database;

import android.content.Context;

/** The app's default database, opened for the upgrade of its transfer status table. */
public class QCL_QsyncTransferDatabaseManager extends QCL_SQLiteDatabaseManager {
    public QCL_QsyncTransferDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }
}
