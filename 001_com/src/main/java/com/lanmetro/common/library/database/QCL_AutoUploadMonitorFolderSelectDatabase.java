/*
 * Backs up and rebuilds the auto-upload monitor folder table across a schema upgrade.
 * beforeUpgradeVersion copies every row, newest time_used first, into the caller's list as maps
 * keyed by column name, then drops the table. afterUpgradeVersion recreates the table and inserts
 * one row per map. The two calls must run in that order with the same list, because the list is
 * the only thing carrying rows between them. Columns missing from the old table are left out of
 * the maps, and the restore fills them with defaults.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_AutoUploadMonitorFolderSelectDatabase implements QCL_IDatabaseInterface {

    public final static String TABLENAME_AUTOUPLOAD_MONITORFOLDER = "autouploadmonitorfoldertable";

    public final static String COLUMNNAME_SERVER_FOLDER_FULLPATH = "folder_fullpath";
    public final static String COLUMNNAME_SERVER_FOLDER_NAME = "folder_name";
    public final static String COLUMNNAME_ID = "_id";
    public final static String COLUMNNAME_TIMEUSED = "time_used";
    public final static String COLUMNNAME_PATH_TYPE = "path_type";
    public final static String COLUMNNAME_ROOT_PATH = "root_path";
    /**
     * "if not exists" lets the restore run this even if the table survived. The _id column is
     * never backed up, so restored rows get new autoincrement ids.
     */
    public final static String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_AUTOUPLOAD_MONITORFOLDER + " ("
                                                   + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
                                                   + COLUMNNAME_TIMEUSED + " DATETIME not null, "
                                                   + COLUMNNAME_SERVER_FOLDER_FULLPATH + " text not null, "
                                                   + COLUMNNAME_SERVER_FOLDER_NAME+" text not null, "
                                                   + COLUMNNAME_PATH_TYPE+" INTEGER, "
                                                   + COLUMNNAME_ROOT_PATH+" text);";

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase sqLiteDatabase, ArrayList<HashMap<String, Object>> backupData, int oldVersion, int newVersion) {
        // Returning before the query means a null argument leaves the table in place.
        if (sqLiteDatabase == null || backupData == null)
            return false;
        boolean result = true;
        Cursor query = null;
        try {
            // With DESC ordering the newest entry is inserted first on restore, so it gets the
            // lowest new _id.
            query = sqLiteDatabase.query(TABLENAME_AUTOUPLOAD_MONITORFOLDER, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
            if (query != null) {
                HashMap<String, Object> hashMap;
                if (query.moveToFirst()) {
                    do {
                        hashMap = new HashMap<>();
                        // Each getColumnIndex check skips a column the old table lacks, so an
                        // older schema can be read without throwing.
                        if (query.getColumnIndex(COLUMNNAME_TIMEUSED) != -1) {
                            hashMap.put(COLUMNNAME_TIMEUSED, query.getString(query.getColumnIndex(COLUMNNAME_TIMEUSED)));
                        }
                        if (query.getColumnIndex(COLUMNNAME_SERVER_FOLDER_FULLPATH) != -1) {
                            hashMap.put(COLUMNNAME_SERVER_FOLDER_FULLPATH, query.getString(query.getColumnIndex(COLUMNNAME_SERVER_FOLDER_FULLPATH)));
                        }
                        if (query.getColumnIndex(COLUMNNAME_SERVER_FOLDER_NAME) != -1) {
                            hashMap.put(COLUMNNAME_SERVER_FOLDER_NAME, query.getString(query.getColumnIndex(COLUMNNAME_SERVER_FOLDER_NAME)));
                        }
                        if (query.getColumnIndex(COLUMNNAME_PATH_TYPE) != -1) {
                            hashMap.put(COLUMNNAME_PATH_TYPE, query.getInt(query.getColumnIndex(COLUMNNAME_PATH_TYPE)));
                        }
                        if (query.getColumnIndex(COLUMNNAME_ROOT_PATH) != -1) {
                            hashMap.put(COLUMNNAME_ROOT_PATH, query.getString(query.getColumnIndex(COLUMNNAME_ROOT_PATH)));
                        }
                        backupData.add(hashMap);
                        query.moveToNext();
                    } while (query.isAfterLast() == false);
                }
            }
            // The drop runs only after every row is copied. If reading throws, control jumps to
            // the catch, the table is kept and false is returned.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLENAME_AUTOUPLOAD_MONITORFOLDER);
        } catch (Exception e) {
            DebugLog.log(e);
            result = false;
        } finally {
            if (query != null)
                query.close();
        }
        return result;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase sqLiteDatabase, ArrayList<HashMap<String, Object>> backupData, int oldVersion, int newVersion) {
        if (sqLiteDatabase == null || backupData == null)
            return false;
        boolean result = true;
        // This call sits outside the try, so a failure here reaches the caller instead of
        // returning false.
        sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
        try {
            if (backupData != null && backupData.size() > 0) {
                for (int i = 0; i < backupData.size(); i++) {
                    ContentValues values = new ContentValues();
                    // A missing key becomes "", which satisfies the not-null constraint; for
                    // example, a map without folder_name is inserted with an empty name.
                    values.put(COLUMNNAME_TIMEUSED, (String) (backupData.get(i).get(COLUMNNAME_TIMEUSED) != null ? backupData.get(i).get(COLUMNNAME_TIMEUSED) : ""));
                    values.put(COLUMNNAME_SERVER_FOLDER_FULLPATH, (String) (backupData.get(i).get(COLUMNNAME_SERVER_FOLDER_FULLPATH) != null ? backupData.get(i).get(COLUMNNAME_SERVER_FOLDER_FULLPATH) : ""));
                    values.put(COLUMNNAME_SERVER_FOLDER_NAME, (String) (backupData.get(i).get(COLUMNNAME_SERVER_FOLDER_NAME) != null ? backupData.get(i).get(COLUMNNAME_SERVER_FOLDER_NAME) : ""));
                    // A missing path_type is stored as 0; otherwise the cast unboxes the Integer
                    // put there by the backup.
                    values.put(COLUMNNAME_PATH_TYPE, (int) (backupData.get(i).get(COLUMNNAME_PATH_TYPE) != null ? backupData.get(i).get(COLUMNNAME_PATH_TYPE) : 0));
                    values.put(COLUMNNAME_ROOT_PATH, (String) (backupData.get(i).get(COLUMNNAME_ROOT_PATH) != null ? backupData.get(i).get(COLUMNNAME_ROOT_PATH) : ""));
                    sqLiteDatabase.insert(TABLENAME_AUTOUPLOAD_MONITORFOLDER, null, values);
                }
            }
        } catch (Exception e) {
            result = false;
            DebugLog.log(e);
        }
        return result;
    }
}
