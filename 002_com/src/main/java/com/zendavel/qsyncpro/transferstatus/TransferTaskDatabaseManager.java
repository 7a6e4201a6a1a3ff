/*
 * Holds the context, one of the DATABASE_TYPE constants and the default database name supplied by
 * the shared SQLite helper for the given context.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;

import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;

public class TransferTaskDatabaseManager {
    private final static int DATABASE_VERSION = 4;
    public static final int DATABASE_TYPE_UNKNOWN=0;
    public static final int DATABASE_TYPE_DOWNLOAD=1;
    public static final int DATABASE_TYPE_UPLOAD=2;
    public static final int DATABASE_TYPE_AUTO_UPLOAD=3;
    public static final int DATABASE_TYPE_OFFLINE_FILE_INFO=4;
    public static final int DATABASE_TYPE_SYNCED=5;
    public static final int DATABASE_TYPE_TRANSFER_STATUS=6;

    private Context context=null;
    /**
     * Zero matches DATABASE_TYPE_UNKNOWN.
     */
    private int databaseType=0;
    private String databaseName="";

    public TransferTaskDatabaseManager(Context context, int type)
    {
        this.context = context;
        // The type is stored as given and is not checked against the constants above.
        this.databaseType = type;
        this.databaseName = QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context);
    }
}
