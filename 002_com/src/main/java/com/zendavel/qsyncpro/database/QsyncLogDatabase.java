/*
 * Declares the schema of the Qsynclog table as a public CREATE statement, with one row per logged
 * file action. Each row carries old and new paths, a local and a display path, the size, the
 * modify time, an integer action code, a folder flag, and the server and NAS identifiers. Its
 * upgrade hook has a single step, from version 0, run inside a transaction.
 */
package com.zendavel.qsyncpro.database;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_IDatabaseInterface;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QsyncLogDatabase implements QCL_IDatabaseInterface {
    public static final String TABLENAME = "Qsynclog";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_LOGID = "log_id";
    public static final String COLUMNNAME_USER = "user";
    public static final String COLUMNNAME_OLD_FILEPATH = "old_filepath";
    public static final String COLUMNNAME_FILEPATH = "filepath";
    public static final String COLUMNNAME_FILE_LOCALPATH = "file_local_path";
    public static final String COLUMNNAME_DISPLAYPATH = "display_path";
    public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
    public static final String COLUMNNAME_MODIFY_TIME = "modify_time";
    public static final String COLUMNNAME_ACTION = "action";
    public static final String COLUMNNAME_DEVICE = "device";
    public static final String COLUMNNAME_IS_FOLDER = "is_folder";
    public static final String COLUMNNAME_SERVER_UNIQUE_ID = "server_uid";
    public static final String COLUMNNAME_SYNC_TYPE = "sync_type";
    public static final String COLUMNNAME_NASUID = "nas_uid";
    public static final String COLUMNNAME_NAS_USER_ID = "NasUserUid";
    /**
     * _id is the autoincrement key, while log_id is a separate plain integer with no uniqueness
     * rule. Only is_folder has a default (0), so any other column left unset stays null.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists "+TABLENAME +" ("+
            COLUMNNAME_ID +" INTEGER primary key autoincrement, "+
            COLUMNNAME_LOGID +" INTEGER, "+
            COLUMNNAME_USER +" text, "+
            COLUMNNAME_OLD_FILEPATH+" text, "+
            COLUMNNAME_FILEPATH +" text, "+
            COLUMNNAME_FILE_LOCALPATH +" text, "+
            COLUMNNAME_DISPLAYPATH +" text, "+
            COLUMNNAME_FILE_TOTAL_SIZE + " text, "+
            COLUMNNAME_MODIFY_TIME +" DATETIME, "+
            COLUMNNAME_ACTION +" INTEGER, "+
            COLUMNNAME_IS_FOLDER +" INTEGER DEFAULT 0, "+
            COLUMNNAME_DEVICE +" text, "+
            COLUMNNAME_NASUID + " text, " +
            COLUMNNAME_NAS_USER_ID + " text, " +
            COLUMNNAME_SERVER_UNIQUE_ID + " text, " +
            COLUMNNAME_SYNC_TYPE + " INTEGER " +
            ");";

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> upgradeOrders, int nOldVersion, int nNewVersion) {
        // Only old version 0 with a higher target runs the version-1 step. Any other old version
        // lands in default and does nothing.
        switch(nOldVersion){
            case 0:
                // upgrade from version 0 to later version
                if(nNewVersion>0) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion1(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable th) {
                        // The failure is logged and not rethrown. endTransaction rolls the step
                        // back because setTransactionSuccessful was never reached, and the method
                        // still returns true.
                        DebugLog.log("onUpgrade, " + th.getMessage());
                    } finally {
                        db.endTransaction();
                    }
                }else{
                    // Target is 0 or below, so there is nothing to migrate.
                    break;
                }
            default:
                // shared common code
                // add the newest version code below

                break;

        }
        return true;
    }

    private void upgradeDatabaseToVersion1(SQLiteDatabase db){

    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> upgradeOrders, int nOldVersion, int nNewVersion) {
        // Returns false without touching the database.
        return false;
    }
}
