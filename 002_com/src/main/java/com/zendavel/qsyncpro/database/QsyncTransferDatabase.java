/*
 * Defines the TransferStatus table: its column-name constants, the SQL that creates it, the
 * version-upgrade hooks of QCL_IDatabaseInterface, and overrides that report the table and key
 * column names to the AbsQsyncDatabase.QCL_QsyncBaseDatabaseColumn parent. The upgrade hook moves
 * from the stored version toward the target one step at a time. Each step runs in its own
 * transaction, and the switch cases fall through so an old database receives every later step in
 * order.
 */
package com.zendavel.qsyncpro.database;

import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qsyncpro.database.base.AbsQsyncDatabase;
import com.lanmetro.common.library.database.QCL_IDatabaseInterface;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has no fields besides static constants, so every instance reports the same table and the same
 * columns.
 */
public final class QsyncTransferDatabase extends AbsQsyncDatabase.QCL_QsyncBaseDatabaseColumn implements QCL_IDatabaseInterface {
    public static final String TABLENAME = "TransferStatus";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_SERVER_UNIQUEID = "server_unique_id";
    public static final String COLUMNNAME_SERVER_NAME = "server_name";
    public static final String COLUMNNAME_FILE_NAME = "file_name";
    public static final String COLUMNNAME_EXTENSION = "extension";
    /**
     * The column is named file_size in the table even though the constant says TOTAL, and it is
     * declared text rather than INTEGER.
     */
    public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
    public static final String COLUMNNAME_FROM_PATH = "from_path";
    public static final String COLUMNNAME_TO_PATH = "to_path";
    public static final String COLUMNNAME_DISPLAY_PATH ="display_path";
    public static final String COLUMNNAME_NEW_REMOTEPATH ="new_remotePath";
    public static final String COLUMNNAME_NEW_LOCALPATH ="new_localPath";
    public static final String COLUMNNAME_DOWNLOAD_DEST = "download_dest";
    public static final String COLUMNNAME_LOGID ="log_id";
    public static final String COLUMNNAME_TASK_STATUS = "task_status";
    public static final String COLUMNNAME_TASK_TODO = "task_todo";
    public static final String COLUMNNAME_ACTION_TYPE ="action_type";
    public static final String COLUMNNAME_TASK_STATUS_PREV = "task_status_prev";
    public static final String COLUMNNAME_TASK_TODO_PREV = "task_todo_prev";
    public static final String COLUMNNAME_ACTION_TYPE_PREV ="action_type_prev";
    public static final String COLUMNNAME_CONTENT_TYPE = "content_type";
    public static final String COLUMNNAME_INSERT_TIME ="insert_time";
    public static final String COLUMNNAME_MODIFY_TIME ="modify_time";
    public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
    public static final String COLUMNNAME_IMAGE_URL ="image_url";
    public static final String COLUMNNAME_FILE_ID = "file_id";
    public static final String COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME = "local_file_last_modify_time";
    public static final String COLUMNNAME_NASUID = "nas_uid";
    /**
     * This is a different column from nas_uid above: its literal name is the mixed-case
     * NasUserUid, and each of the two has its own getter.
     */
    public static final String COLUMNNAME_NAS_USER_ID = "NasUserUid";
    public static final String COLUMNNAME_TYPE = "type";
    public static final String COLUMNNAME_DEVICE_WIPED = "device_wiped";
    public static final String COLUMNNAME_FOLDER_SYNC = "folder_sync_type";
    public static final String COLUMNNAME_UPLOAD_ID = "upload_id";
    /**
     * The if not exists clause makes repeated execution leave an existing table unchanged. Inserts
     * must supply server_unique_id, file_name and extension, which are not null and have no
     * default; action_type is also not null but falls back to 0. new_remotePath and new_localPath
     * default to an empty string rather than null, and task_status, task_status_prev and
     * folder_sync_type default to 0.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE if not exists " + TABLENAME + " (" +
                    COLUMNNAME_ID  + " INTEGER primary key autoincrement, " +
                    COLUMNNAME_SERVER_UNIQUEID  + " text not null, " +
                    COLUMNNAME_SERVER_NAME  + " text, " +
                    COLUMNNAME_FILE_NAME + " text not null, " +
                    COLUMNNAME_EXTENSION + " text not null, " +
                    COLUMNNAME_FILE_TOTAL_SIZE + " text, " +
                    COLUMNNAME_FROM_PATH + " text, " +
                    COLUMNNAME_TO_PATH  + " text, " +
                    COLUMNNAME_DISPLAY_PATH  + " text, " +
                    COLUMNNAME_NEW_REMOTEPATH  + " text DEFAULT '', " +
                    COLUMNNAME_NEW_LOCALPATH   + " text DEFAULT '', " +
                    COLUMNNAME_DOWNLOAD_DEST   + " text, " +
                    COLUMNNAME_LOGID + " INTEGER, " +
                    COLUMNNAME_TASK_STATUS + " INTEGER default 0, " +
                    COLUMNNAME_TASK_TODO + " text, " +
                    COLUMNNAME_ACTION_TYPE + " INTEGER not null default 0, " +
                    COLUMNNAME_TASK_STATUS_PREV + " INTEGER default 0, " +
                    COLUMNNAME_TASK_TODO_PREV + " text, " +
                    COLUMNNAME_ACTION_TYPE_PREV + " INTEGER, " +
                    COLUMNNAME_CONTENT_TYPE + " text, " +
                    COLUMNNAME_INSERT_TIME + " DATETIME, " +
                    COLUMNNAME_MODIFY_TIME + " DATETIME, " +
                    COLUMNNAME_COMPLETE_TIME + " DATETIME, " +
                    COLUMNNAME_IMAGE_URL + " text, " +
                    COLUMNNAME_FILE_ID  + " text, " +
                    COLUMNNAME_TYPE + " text, " +
                    COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + " DATETIME, " +
                    COLUMNNAME_NASUID + " text, " +
                    COLUMNNAME_NAS_USER_ID + " text, " +
                    COLUMNNAME_DEVICE_WIPED + " text, " +
                    COLUMNNAME_UPLOAD_ID + " text, " +
                    COLUMNNAME_FOLDER_SYNC + " INTEGER default 0);";

    /**
     * Returns true on every path, including a failed step, while afterUpgradeVersion always
     * returns false. Example: oldVersion 1 and newVersion 3 runs the version-2 step, falls into
     * case 2, runs the version-3 step because 3 > 2, then breaks.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> tableColumns, int oldVersion, int newVersion) {
        // Each case falls through so that every later upgrade step is applied as well
        switch(oldVersion){
            case 1:
                // A target of 1 or lower means there is nothing to migrate.
                if(newVersion <= 1){
                    return true;
                }
                // setTransactionSuccessful must come before endTransaction for the step to commit;
                // if the step throws, endTransaction in finally rolls it back.
                db.beginTransaction();
                try {
                    upgradeDatabaseToVersion2(db);
                    db.setTransactionSuccessful();
                }catch (Throwable e){
                    DebugLog.log("onUpgrade, " + e.getMessage());
                    // Returning from catch still runs the finally block, so the transaction closes
                    // rolled back and case 2 is skipped entirely.
                    return true;
                } finally {
                    db.endTransaction();
                }
            case 2:
                // This guard is needed because case 1 falls into here even when the target is
                // exactly 2.
                if(newVersion > 2){
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion3(db);
                        db.setTransactionSuccessful();
                    }catch (Throwable e){
                        // Unlike case 1, a failure here is only logged; control still reaches
                        // break and the method returns true.
                        DebugLog.log("onUpgrade, " + e.getMessage());
                    } finally {
                        db.endTransaction();
                    }
                }
                break;
            // Any other stored version, such as 3 or above, gets no step.
            default:

                return true;
        }
        return true;
    }

    /**
     * Ignores all of its arguments and does nothing after an upgrade.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase sqLiteDatabase, ArrayList<HashMap<String, Object>> arrayList, int i, int i1) {
        return false;
    }

    private void upgradeDatabaseToVersion2(SQLiteDatabase db){

    }

    private void upgradeDatabaseToVersion3(SQLiteDatabase db) {

    }


    /**
     * These overrides hand the parent the same constants used by CREATE_TABLE_SQL, so renaming a
     * constant changes both the schema and the names the parent receives.
     */
    @Override
    protected String getTableName() {
        return TABLENAME;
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
     * The getter is named FOLDER_SYNC_TYPE while the constant is COLUMNNAME_FOLDER_SYNC; both
     * refer to the folder_sync_type column, which defaults to 0.
     */
    @Override
    protected String getCOLUMNNAME_FOLDER_SYNC_TYPE() {
        return COLUMNNAME_FOLDER_SYNC;
    }
}
