/*
 * Defines the schema of the FileUpdateCenter SQLite table, a log of file actions per server. Each
 * row holds file name and extension, source, target and display paths, task status and to-do
 * values, action type, and completion and update times. CREATE_TABLE_SQL builds the table from the
 * column-name constants, and the manager class in this package reads and writes rows through those
 * same constants. The protected getters override the base column class, so code handed a
 * FileUpdateCenterDatabase instance, such as the delete by server unique id, gets this table's
 * name and column names. The upgrade hooks leave the table unchanged.
 */
package com.zendavel.qsyncpro.database;

import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qsyncpro.database.base.AbsQsyncDatabase;
import com.lanmetro.common.library.database.QCL_IDatabaseInterface;

import java.util.ArrayList;
import java.util.HashMap;

public final class FileUpdateCenterDatabase extends AbsQsyncDatabase.QCL_QsyncBaseDatabaseColumn implements QCL_IDatabaseInterface {

    public static final String TABLENAME = "FileUpdateCenter";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_SERVER_UNIQUEID = "server_unique_id";

    public static final String COLUMNNAME_SERVER_NAME = "server_name";
    public static final String COLUMNNAME_FILE_NAME = "file_name";
    public static final String COLUMNNAME_EXTENSION = "extension";
    public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
    public static final String COLUMNNAME_FROM_PATH = "from_path";
    public static final String COLUMNNAME_TO_PATH = "to_path";
    public static final String COLUMNNAME_DISPLAY_PATH = "display_path";
    public static final String COLUMNNAME_TASK_STATUS = "task_status";
    public static final String COLUMNNAME_TASK_TODO = "task_todo";
    public static final String COLUMNNAME_ACTION_TYPE = "action_type";
    public static final String COLUMNNAME_ACTION_DISPLAY = "action_display";
    public static final String COLUMNNAME_CONTENT_TYPE = "content_type";
    public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
    public static final String COLUMNNAME_UPDATE_AT = "update_at";
    public static final String COLUMNNAME_FOLDER_SYNC = "folder_sync_type";
    /**
     * The stored column is named NasUserUid, unlike the lower-case snake style of the other
     * columns, so SQL should go through this constant rather than a retyped name.
     */
    public static final String COLUMNNAME_NAS_USER_ID = "NasUserUid";
    public static final String COLUMNNAME_NASUID = "nas_uid";

    /**
     * server_unique_id, file_name and extension are not null, so an insert whose ContentValues
     * lacks any of them fails. task_todo is text, which is why the manager's filter quotes each
     * to-do value. The if-not-exists clause lets the statement run again on an existing table
     * without error.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists FileUpdateCenter ("
            + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
            + COLUMNNAME_SERVER_UNIQUEID + " text not null, "
            + COLUMNNAME_SERVER_NAME + " text, "
            + COLUMNNAME_FILE_NAME + " text not null, "
            + COLUMNNAME_EXTENSION + " text not null, "
            + COLUMNNAME_FILE_TOTAL_SIZE + " text, "
            + COLUMNNAME_FROM_PATH + " text, "
            + COLUMNNAME_TO_PATH + " text, "
            + COLUMNNAME_DISPLAY_PATH + " text, "
            + COLUMNNAME_TASK_STATUS + " INTEGER default 0, "
            + COLUMNNAME_TASK_TODO + " text, "
            + COLUMNNAME_ACTION_TYPE + " INTEGER, "
            + COLUMNNAME_ACTION_DISPLAY + " INTEGER, "
            + COLUMNNAME_CONTENT_TYPE + " text, "
            + COLUMNNAME_COMPLETE_TIME + " DATETIME, "
            + COLUMNNAME_UPDATE_AT + " INTEGER default 0, "
            + COLUMNNAME_NASUID + " text, "
            + COLUMNNAME_NAS_USER_ID + " text, "
            + COLUMNNAME_FOLDER_SYNC + " INTEGER default 0);";

    @Override
    protected String getTableName() {
        return TABLENAME;
    }

    @Override
    protected String getCOLUMNNAME_DBID() {
        return COLUMNNAME_ID;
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

    @Override
    protected String getCOLUMNNAME_NASUID() {
        return COLUMNNAME_NASUID;
    }

    @Override
    protected String getCOLUMNNAME_NAS_USER_ID() {
        return COLUMNNAME_NAS_USER_ID;
    }

    @Override
    protected String getCOLUMNNAME_FOLDER_SYNC_TYPE() {
        return COLUMNNAME_FOLDER_SYNC;
    }

    /**
     * Both hooks return false and leave db untouched, so no per-version migration of this table
     * happens here.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> upgradeVersionGap, int newVersion, int oldVersion) {
        return false;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> upgradeVersionGap, int newVersion, int oldVersion) {
        return false;
    }
}
