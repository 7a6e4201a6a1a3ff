/*
 * Manages the table of folders chosen for automatic upload, opening the database and creating that
 * table when it is missing.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The folders chosen for automatic upload (see QCL_AutoUploadMonitorFolderSelectDatabase). */
public class QCL_AutoUploadMonitorFolderSelectDatabaseManager extends QCL_TableDatabaseManager {
    public QCL_AutoUploadMonitorFolderSelectDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // QCL_TableDatabaseManager runs this create statement on every create and every open.
        super(context, name, factory, version, QCL_AutoUploadMonitorFolderSelectDatabase.TABLENAME_AUTOUPLOAD_MONITORFOLDER,
                QCL_AutoUploadMonitorFolderSelectDatabase.CREATE_TABLE_SQL);
    }
}
