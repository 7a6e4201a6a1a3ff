/*
 * Defines the SyncedViewInfoTable table: its column-name constants, its create statement, and
 * overrides that give the AbsQsyncDatabase.QCL_QsyncBaseDatabaseColumn parent the table and key
 * column names. Its columns reuse many of TransferStatus's names and values, leave out the task,
 * action and path-rewrite columns, and add time_used. Both upgrade hooks return false without
 * touching the database, so this table has no migration steps.
 */
package com.zendavel.qsyncpro.database;

import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qsyncpro.database.base.AbsQsyncDatabase;
import com.lanmetro.common.library.database.QCL_IDatabaseInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has only static constants as fields, so every instance reports the same table and the same
 * columns.
 */
public final class SyncedViewDatabase extends AbsQsyncDatabase.QCL_QsyncBaseDatabaseColumn implements QCL_IDatabaseInterface {
    public static final String TABLENAME_SYNCED_VIEW_TABLE = "SyncedViewInfoTable";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_SERVER_UNIQUEID = "server_unique_id";
    public static final String COLUMNNAME_SERVER_NAME = "server_name";
    public static final String COLUMNNAME_FILE_NAME = "file_name";
    public static final String COLUMNNAME_EXTENSION = "extension";
    public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
    public static final String COLUMNNAME_FROM_PATH = "from_path";
    public static final String COLUMNNAME_TO_PATH = "to_path";
    public static final String COLUMNNAME_CONTENT_TYPE = "content_type";
    public static final String COLUMNNAME_INSERT_TIME ="insert_time";
    public static final String COLUMNNAME_MODIFY_TIME="modify_time";
    public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
    /**
     * Declared DATETIME in the create statement.
     */
    public static final String COLUMNNAME_TIMEUSED ="time_used";
    public static final String COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME = "local_file_last_modify_time";
    public static final String COLUMNNAME_NASUID = "nas_uid";
    public static final String COLUMNNAME_NAS_USER_ID = "NasUserUid";
    public static final String COLUMNNAME_FOLDER_SYNC = "folder_sync_type";

    /**
     * The if not exists clause makes repeated execution harmless. Inserts must supply
     * server_unique_id, file_name and extension, which are not null and have no default.
     * folder_sync_type defaults to 0 and is the only column besides the autoincrement key with a
     * default.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE if not exists " + TABLENAME_SYNCED_VIEW_TABLE + " (" +
                    COLUMNNAME_ID  + " INTEGER primary key autoincrement, " +
                    COLUMNNAME_SERVER_UNIQUEID  + " text not null, " +
                    COLUMNNAME_SERVER_NAME  + " text, " +
                    COLUMNNAME_FILE_NAME + " text not null, " +
                    COLUMNNAME_EXTENSION + " text not null, " +
                    COLUMNNAME_FILE_TOTAL_SIZE + " text, " +
                    COLUMNNAME_FROM_PATH + " text, " +
                    COLUMNNAME_TO_PATH  + " text, " +
                    COLUMNNAME_CONTENT_TYPE + " text, " +
                    COLUMNNAME_INSERT_TIME + " DATETIME, " +
                    COLUMNNAME_MODIFY_TIME + " DATETIME, " +
                    COLUMNNAME_COMPLETE_TIME + " DATETIME, " +
                    COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + " DATETIME, " +
                    COLUMNNAME_NASUID + " text, " +
                    COLUMNNAME_NAS_USER_ID + " text, " +
                    COLUMNNAME_TIMEUSED + " DATETIME, " +
                    COLUMNNAME_FOLDER_SYNC + " INTEGER default 0);";

    /**
     * Returns false without reading its arguments, unlike the transfer and smart-delete tables,
     * whose hooks return true.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayList, int oldVersion, int newVersion) {
        return false;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase sqLiteDatabase, ArrayList<HashMap<String, Object>> arrayList, int i, int i1) {
        return false;
    }

    /**
     * These overrides return the same constants the create statement uses, so changing a constant
     * changes both the schema and the names reported to the parent.
     */
    @Override
    protected String getTableName() {
        return TABLENAME_SYNCED_VIEW_TABLE;
    }

    @Override
    protected String getCOLUMNNAME_DBID() {
        return COLUMNNAME_ID;
    }

    @Override
    protected String getCOLUMNNAME_NASUID() {
        return COLUMNNAME_NASUID;
    }

    @Override
    protected String getCOLUMNNAME_NAS_USER_ID() {
        return COLUMNNAME_NAS_USER_ID;
    }

    @Override
    protected String getCOLUMNNAME_SERVER_UNIQUEID() {
        return COLUMNNAME_SERVER_UNIQUEID;
    }

    @Override
    protected String getCOLUMNNAME_FILE_NAME() {
        return COLUMNNAME_FILE_NAME;
    }

    @Override
    protected String getCOLUMNNAME_FROM_PATH() {
        return COLUMNNAME_FROM_PATH;
    }

    /**
     * Maps the parent's folder-sync-type getter to the folder_sync_type column.
     */
    @Override
    protected String getCOLUMNNAME_FOLDER_SYNC_TYPE() {
        return COLUMNNAME_FOLDER_SYNC;
    }
}
