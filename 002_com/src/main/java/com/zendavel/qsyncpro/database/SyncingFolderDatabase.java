/*
 * Describes SyncingFolderTable for the shared database layer: the table and column name constants,
 * plus the CREATE TABLE statement built from them. The two upgrade hooks required by
 * QCL_IDatabaseInterface do no work for this table and return false.
 */
package com.zendavel.qsyncpro.database;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_IDatabaseInterface;

import java.util.ArrayList;
import java.util.HashMap;

public final class SyncingFolderDatabase implements QCL_IDatabaseInterface {
    public static final String TABLENAME_SYNCING_FOLDER_TABLE = "SyncingFolderTable";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_SERVER_UNIQUEID = "server_unique_id";
    public static final String COLUMNNAME_SYNCING_FOLDER_NAME = "syncing_folder_name";
    public static final String COLUMNNAME_SYNCING_FOLDER_DISPLAY_NAME = "syncing_folder_display_name";
    public static final String COLUMNNAME_SYNCING_FOLDER_PATH = "syncing_folder_path";
    public static final String COLUMNNAME_TIMEUSED = "time_used";
    public static final String COLUMNNAME_ISLOCAL = "is_local";
    /**
     * "if not exists" lets this statement run again without error. The four text columns and
     * time_used are not null, so every insert must supply them, while is_local falls back to 0.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_SYNCING_FOLDER_TABLE + " (" +
            COLUMNNAME_ID + " INTEGER primary key autoincrement, " +
            COLUMNNAME_SERVER_UNIQUEID + " text not null, " +
            COLUMNNAME_SYNCING_FOLDER_NAME + " text not null, " +
            COLUMNNAME_SYNCING_FOLDER_DISPLAY_NAME + " text not null, " +
            COLUMNNAME_SYNCING_FOLDER_PATH + " text not null, " +
            COLUMNNAME_TIMEUSED + " DATETIME not null, " +
            COLUMNNAME_ISLOCAL + " INTEGER DEFAULT 0" +
            ");";

    public SyncingFolderDatabase() {
    }

    /**
     * Leaves the table untouched before an upgrade.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> oldVersionTableColumnArray, int oldVersion, int newVersion) {
        return false;
    }

    /**
     * Leaves the table untouched after an upgrade.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> oldVersionTableColumnArray, int oldVersion, int newVersion) {
        return false;
    }
}
