/*
 * Defines the SQLite schema for offline file records as public SQL constants: one table with a row
 * per file entry, keyed by an autoincrement id, and two views built on that table. The team-folder
 * view lists the distinct team-folder roots found in the table, and the path-prefix view lists the
 * top-level path prefix of each folder-sync row. The column-name getters hand this table's own
 * column names to the base class. The upgrade hook steps through version migrations in ascending
 * order, each inside its own transaction.
 */
package com.zendavel.qsyncpro.database;

import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qsyncpro.database.base.AbsQsyncDatabase;
import com.lanmetro.common.library.database.QCL_IDatabaseInterface;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no instance state: every method either returns a constant or works only on the database
 * passed to it.
 */
public final class OfflineFileInfoDatabase extends AbsQsyncDatabase.QCL_QsyncBaseDatabaseColumn implements QCL_IDatabaseInterface
{


    /**
     * Path prefix that the path-prefix view treats as a single group: any from_path starting with
     * it gets exactly this 13-character string as its prefix, instead of being cut at its first
     * path segment.
     */
    private final static String HOMEQSYNC="/home/.Qsync/";

    /**
     * Table, column and view names are public so callers can build queries with the same spelling
     * the CREATE statements below use.
     */
    public static final String TABLENAME_OFFLINE_FILE_INFO_TABLE = "OfflineFileInfoTable";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_FILE_NAME = "file_name";
    public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
    public static final String COLUMNNAME_INSERT_TIME = "insert_time";
    public static final String COLUMNNAME_MODIFY_TIME = "modify_time";
    public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
    public static final String COLUMNNAME_TASK_STATUS = "task_status";
    public static final String COLUMNNAME_SERVER_UNIQUEID = "server_unique_id";
    public static final String COLUMNNAME_SERVER_NAME = "server_name";
    public static final String COLUMNNAME_FROM_PATH = "from_path";
    public static final String COLUMNNAME_TO_PATH = "to_path";
    public static final String COLUMNNAME_DISPLAY_PATH = "display_path";
    public static final String COLUMNNAME_OLD_PATH  = "old_path";
    public static final String COLUMNNAME_CONTENT_TYPE = "content_type";
    public static final String COLUMNNAME_DEVICE_WIPED = "device_wiped";
    public static final String COLUMNNAME_TASK_ACTION = "task_action";
    public static final String COLUMNNAME_TASK_TODO = "task_todo";
    public static final String COLUMNNAME_LINK_ID = "link_id";
    public static final String COLUMNNAME_NETWORK_POLICY = "network_policy";
    public static final String COLUMNNAME_OVERWRITE_POLICY = "overwrite_policy";
    public static final String COLUMNNAME_CONFLICT_POLICY = "conflict_policy";
    public static final String COLUMNNAME_DURATION = "duration";
    public static final String COLUMNNAME_IMAGE_URL = "image_url";
    public static final String COLUMNNAME_PARENT_DIR = "parent_dir";
    public static final String COLUMNNAME_FILE_ID = "file_id";
    public static final String COLUMNNAME_EXTENSION = "extension";
    public static final String COLUMNNAME_TYPE = "type";
    public static final String COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME = "local_file_last_modify_time";
    public static final String COLUMNNAME_NASUID = "nas_uid";
    public static final String COLUMNNAME_NAS_USER_ID = "NasUserUid";
    public static final String COLUMNNAME_TIMEUSED = "time_used";
    public static final String COLUMNNAME_MARK_DELETED = "mark_deleted";
    public static final String COLUMNNAME_SET_OFFLINE = "setOffline";
    public static final String COLUMNNAME_FOLDER_SYNC = "folder_sync_type";
    public static final String VIEW_OFFLINEFILEINFOTABLE_TEAMFOLDER = "view_offlineFileInfoTableTeamFolder";
    public static final String VIEW_OFFLINEFILEINFOTABLE_PATHPREFIX = "view_offlineFileInfoTable_PathPrefix";
    /**
     * Alias of the view column that holds the team-folder root path.
     */
    public static final String COLUMNNAME_VIEW_TEAMFOLDER = "teamFolder";
    /**
     * Alias of the view column that holds the computed path prefix.
     */
    public static final String COLUMNNAME_VIEW_PATHPREFIX = "PathPrefix";

    @Override
    public String getTableName() {
        return TABLENAME_OFFLINE_FILE_INFO_TABLE;
    }
    /**
     * Only server_unique_id, file_name and extension are NOT NULL, so every insert must supply
     * them. Integer status, policy and flag columns default to 0, except setOffline, which
     * defaults to 1. Sizes are stored as text. Because of "if not exists", running this again on
     * an existing table does nothing.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists "+TABLENAME_OFFLINE_FILE_INFO_TABLE+" ("+
            COLUMNNAME_ID +" INTEGER primary key autoincrement, "+
            COLUMNNAME_SERVER_UNIQUEID +" text not null, "+
            COLUMNNAME_SERVER_NAME +" text, "+
            COLUMNNAME_FILE_NAME +" text not null, "+
            COLUMNNAME_EXTENSION +" text not null, "+
            COLUMNNAME_FILE_TOTAL_SIZE + " text, " +
            COLUMNNAME_FROM_PATH +" text, "+
            COLUMNNAME_TO_PATH +" text, "+
            COLUMNNAME_DISPLAY_PATH +" text, "+
            COLUMNNAME_PARENT_DIR +" text, "+
            COLUMNNAME_OLD_PATH +" text, "+
            COLUMNNAME_TASK_STATUS +" INTEGER default 0, "+
            COLUMNNAME_TASK_ACTION +" text, "+
            COLUMNNAME_TASK_TODO +" text, "+
            COLUMNNAME_CONTENT_TYPE +" text, "+
            COLUMNNAME_LINK_ID +" text, "+
            COLUMNNAME_DURATION +" text, "+
            COLUMNNAME_INSERT_TIME +" DATETIME, "+
            COLUMNNAME_MODIFY_TIME +" DATETIME, "+
            COLUMNNAME_COMPLETE_TIME +" DATETIME, "+
            COLUMNNAME_NETWORK_POLICY +" INTEGER default 0, "+
            COLUMNNAME_OVERWRITE_POLICY +" INTEGER default 0, "+
            COLUMNNAME_CONFLICT_POLICY +" INTEGER default 0, "+
            COLUMNNAME_IMAGE_URL +" text, "+
            COLUMNNAME_FILE_ID +" text, "+
            COLUMNNAME_TYPE +" text, "+
            COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME +" DATETIME, "+
            COLUMNNAME_NASUID +" text, "+
            COLUMNNAME_NAS_USER_ID +" text, "+
            COLUMNNAME_DEVICE_WIPED +" text, "+
            COLUMNNAME_TIMEUSED +" DATETIME, "+
            COLUMNNAME_MARK_DELETED +" INTEGER default 0, "+
            COLUMNNAME_SET_OFFLINE +" INTEGER default 1, "+
            COLUMNNAME_FOLDER_SYNC +" INTEGER default 0" +
            ");";

    /**
     * Both view statements are final but built with String.format, so they are assigned once in
     * the static block below.
     */
    public static final String CREATE_VIEW_OFFLINE_FILEINFO_TABLE_TEAMFOLDER_SQL;
    public static final String CREATE_VIEW_OFFLINE_FILEINFO_TABLE_PATHPREFIX_SQL;

    static {
        String baseLine=VIEW_OFFLINEFILEINFOTABLE_TEAMFOLDER;
        String baseTable=TABLENAME_OFFLINE_FILE_INFO_TABLE;

        CREATE_VIEW_OFFLINE_FILEINFO_TABLE_TEAMFOLDER_SQL = String.format(
                "CREATE VIEW if not exists %s AS SELECT * FROM\n" +
                        "(\n"+
                        "SELECT %s AS %s,%s,%s,%s FROM %s WHERE (from_path LIKE 'qtf://________________________________________/')\n"+
                        "UNION ALL\n"+
                        "SELECT %s AS %s,%s,%s,%s FROM %s WHERE (parent_dir LIKE 'qtf://________________________________________/')\n"+
                        ")\n"+
                        "GROUP BY %s",
                baseLine,
                COLUMNNAME_FROM_PATH,COLUMNNAME_VIEW_TEAMFOLDER,
                                             COLUMNNAME_SERVER_UNIQUEID,
                                                            COLUMNNAME_NASUID,
                                                                         COLUMNNAME_NAS_USER_ID,
                baseTable,
                COLUMNNAME_PARENT_DIR,COLUMNNAME_VIEW_TEAMFOLDER,
                                            COLUMNNAME_SERVER_UNIQUEID,
                                                            COLUMNNAME_NASUID,
                                                                          COLUMNNAME_NAS_USER_ID,
                baseTable,
                COLUMNNAME_VIEW_TEAMFOLDER);

        // Only rows with folder_sync_type = 2 are included. Paths under the home prefix all map to
        // that prefix. Other paths keep their first segment. For example, from_path
        // "/Public/docs/a.txt" gives instr("Public/docs/a.txt", '/') = 7, plus 1 is 8, so the
        // prefix is "/Public/". A path with no second slash gives instr 0 and the prefix "/".
        // UNION drops duplicate prefix and server pairs.
        CREATE_VIEW_OFFLINE_FILEINFO_TABLE_PATHPREFIX_SQL = String.format(
                "CREATE VIEW if not exists %s AS SELECT substr(%s, 1, length(\"%s\")) AS %s, %s FROM %s WHERE %s LIKE \"%s\" and %s = 2\n" +
                        "UNION SELECT substr(%s, 1, instr(substr(%s, 2), '/') + 1) AS %s, %s FROM %s WHERE %s NOT LIKE \"%s\" and %s = 2",
                VIEW_OFFLINEFILEINFOTABLE_PATHPREFIX,
                COLUMNNAME_FROM_PATH,HOMEQSYNC,COLUMNNAME_VIEW_PATHPREFIX,
                                                        COLUMNNAME_SERVER_UNIQUEID,
                                                           TABLENAME_OFFLINE_FILE_INFO_TABLE,
                                                           COLUMNNAME_FROM_PATH,HOMEQSYNC+"%",COLUMNNAME_FOLDER_SYNC,
                COLUMNNAME_FROM_PATH,COLUMNNAME_FROM_PATH,COLUMNNAME_VIEW_PATHPREFIX,
                                                            COLUMNNAME_SERVER_UNIQUEID,
                                                                TABLENAME_OFFLINE_FILE_INFO_TABLE,
                                                                COLUMNNAME_FROM_PATH,HOMEQSYNC+"%",COLUMNNAME_FOLDER_SYNC
                );
    }



    /**
     * Each of these getters returns the name of this table's matching column, so the base class
     * can address the column without knowing this table's spelling.
     */
    @Override
    protected String getCOLUMNNAME_DBID() {
        return COLUMNNAME_ID;
    }

    @Override
    protected String getCOLUMNNAME_NAS_USER_ID() {
        return COLUMNNAME_NAS_USER_ID;
    }

    @Override
    protected String getCOLUMNNAME_NASUID() {
        return COLUMNNAME_NASUID;
    }

    @Override
    protected String getCOLUMNNAME_SERVER_UNIQUEID() {
        return COLUMNNAME_SERVER_UNIQUEID;
    }

    @Override
    protected String getCOLUMNNAME_FROM_PATH() {
        return COLUMNNAME_FROM_PATH;
    }

    @Override
    protected String getCOLUMNNAME_FILE_NAME() {
        return COLUMNNAME_FILE_NAME;
    }

    @Override
    protected String getCOLUMNNAME_FOLDER_SYNC_TYPE() {
        return COLUMNNAME_FOLDER_SYNC;
    }


    /**
     * Cases fall through on purpose, so every migration from the old version up to the target runs
     * in order. For example, old 2 and new 7 runs the version-5, version-6 and version-7 steps,
     * then skips the version-8 step because 7 is not above 7. Any old version outside 1 to 7 goes
     * straight to default and does nothing. The method returns true on every path.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> upgradeOrders, int nOldVersion, int nNewVersion) {
        switch(nOldVersion){
            case 1:
                // upgrade from version 1 to later version, should upgrade all later versions
                // so drop through without break to shared common code
            case 2:
                // upgrade from version 2 to later version, should upgrade all later versions
                // so drop through without break to shared common code
            case 3:
                // upgrade from version 3 to later version, should upgrade all later versions
                // so drop through without break to shared common code
            case 4:
                // upgrade from version 4 to later version, should upgrade all later versions
                // so drop through without break to shared common code
                if(nNewVersion>4) {
                    // setTransactionSuccessful is reached only when the step finishes, so
                    // endTransaction in finally rolls back a step that throws.
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion5(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable th) {
                        DebugLog.log("onUpgrade, " + th.getMessage());
                        // A failed version-5 step stops the whole chain: finally ends the
                        // transaction first, then true is returned and no later step runs.
                        return true;
                    } finally {
                        db.endTransaction();
                    }
                }else{
                    // Target is 4 or below, so no step applies.
                    break;
                }
            case 5:
                // upgrade from version 5 to later version, should upgrade all later versions
                // so drop through without break to shared common code
                if(nNewVersion>5) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion6(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable th) {
                        DebugLog.log("onUpgrade, " + th.getMessage());
                        // A failed version-6 step likewise skips the version-7 and version-8
                        // steps.
                        return true;
                    } finally {
                        db.endTransaction();
                    }
                }else{
                    break;
                }
            // This case has no else-break, so it always falls through to the version-7 check even
            // when the target is 6.
            case 6:
                // upgrade from version 6 to later version, should upgrade all later versions
                // so drop through without break to shared common code
                if(nNewVersion>6) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion7(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable th) {
                        DebugLog.log("onUpgrade, " + th.getMessage());
                        return true;
                    } finally {
                        db.endTransaction();
                    }
                }
            case 7:
                // upgrade from version 7 to later version, should upgrade all later versions
                // so drop through without break to shared common code
                if(nNewVersion>7) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion8(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable th) {
                        // Unlike the earlier steps, a failure here does not return early. The
                        // rollback happens in finally, and control falls through to default.
                        DebugLog.log("onUpgrade, " + th.getMessage());
                    } finally {
                        db.endTransaction();
                    }
                }
            default:
                // shared common code
                // add the newest version code below

                break;

        }
        return true;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> upgradeOrders, int nOldVersion, int nNewVersion) {
        // Returns false without touching the database.
        return false;
    }

    private void upgradeDatabaseToVersion5(SQLiteDatabase db){

    }
    private void upgradeDatabaseToVersion6(SQLiteDatabase db){

    }
    private void upgradeDatabaseToVersion7(SQLiteDatabase db){

    }
    private void upgradeDatabaseToVersion8(SQLiteDatabase db){

    }

}
