package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The uploads of the transfer list (table uploadlist); the path of a row is the NAS folder it goes to (to_path). */
public class QCL_UploadDatabaseManager extends QCL_TransferListDatabaseManager {
    public QCL_UploadDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, QCL_UploadDatabase.TABLENAME, QCL_UploadDatabase.CREATE_TABLE_SQL, "to_path");
    }

    public QCL_UploadDatabaseManager(Context context) {
        this(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }
}
