/*
 * Defines the KeepFileDateTime table, which keeps a modify time and size per NAS uid, folder path
 * and file name. The nas_uid column is named only by literal text, here and in the manager, with
 * no constant. Both upgrade hooks hand straight to the server-list base class.
 */
package com.zendavel.qsyncpro.database;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_ServerListDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public final class KeepFileDateTimeDatabase extends QCL_ServerListDatabase {

    public static final String TABLENAME = "KeepFileDateTime";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_FROM_PATH = "from_path";
    public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
    public static final String COLUMNNAME_FILE_NAME = "file_name";
    public static final String COLUMNNAME_MODIFY_TIME = "modify_time";

    /**
     * Every column apart from _id is nullable, so copied rows may lack any value, and the manager
     * skips rows whose modify_time is null.
     */
    public static final String CREATE_TABLE_SQL = String.format("CREATE TABLE if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT,"
                    + " %s TEXT, %s TEXT, %s TEXT, %s DATETIME)",
            TABLENAME, COLUMNNAME_ID, "nas_uid", COLUMNNAME_FROM_PATH, COLUMNNAME_FILE_NAME
            , COLUMNNAME_FILE_TOTAL_SIZE, COLUMNNAME_MODIFY_TIME);

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> upgradeVersionGap, int newVersion, int oldVersion) {
        return super.beforeUpgradeVersion(db, upgradeVersionGap, newVersion, oldVersion);
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> upgradeVersionGap, int newVersion, int oldVersion) {
        return super.afterUpgradeVersion(db, upgradeVersionGap, newVersion, oldVersion);

    }
}
