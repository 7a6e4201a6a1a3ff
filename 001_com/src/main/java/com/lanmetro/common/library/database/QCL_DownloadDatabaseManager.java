package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The downloads of the transfer list (table downloadlist); the path of a row is the folder on the NAS it comes from (from_path). */
public class QCL_DownloadDatabaseManager extends QCL_TransferListDatabaseManager {
    public QCL_DownloadDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, QCL_DownloadDatabase.TABLENAME, QCL_DownloadDatabase.CREATE_TABLE_SQL, "from_path");
    }

    public QCL_DownloadDatabaseManager(Context context) {
        this(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }
}
