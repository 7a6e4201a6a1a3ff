/*
 * Provides the shared SQLite plumbing for the Qsync tables. Subclasses supply the connection
 * through the two abstract getters, and each table describes its name and key columns through a
 * QCL_QsyncBaseDatabaseColumn, which the query, existence-check and delete helpers splice into
 * their SQL. The query helpers hand back open cursors that the caller must close, while the
 * existence check closes its own. transferDataTimeToTimestamp reads every row of a table first,
 * converts its time columns in memory, then writes them back by _id. updateServerUniqueId rewrites
 * rows matched on a single column given as a map entry.
 */
package com.zendavel.qsyncpro.database.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbsQsyncDatabase {
    //common
    public static final String COLUMNNAME_ID= "_id";
    /**
     * This and the next three names are the time columns that transferDataTimeToTimestamp
     * rewrites; each one is touched only in tables whose cursor actually reports that column.
     */
    public static final String COLUMNNAME_INSERT_TIME= "insert_time";
    public static final String COLUMNNAME_MODIFY_TIME = "modify_time";
    public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
    public static final String COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME = "local_file_last_modify_time";

    /**
     * Every helper below fetches a connection through these getters on each call rather than
     * keeping one in a field.
     */
    abstract SQLiteDatabase getReadableDatabase();
    abstract SQLiteDatabase getWritableDatabase();

    /**
     * Per-table naming contract: the returned strings are concatenated straight into selection and
     * order clauses, so they must be real table and column names of the table in use.
     */
    public abstract static class QCL_QsyncBaseDatabaseColumn{
        protected abstract String getCOLUMNNAME_DBID();
        protected abstract String getCOLUMNNAME_SERVER_UNIQUEID();
        protected abstract String getCOLUMNNAME_NASUID();
        protected abstract String getCOLUMNNAME_NAS_USER_ID();
        protected abstract String getCOLUMNNAME_FILE_NAME();
        protected abstract String getCOLUMNNAME_FROM_PATH();
        protected abstract String getCOLUMNNAME_FOLDER_SYNC_TYPE();
        protected abstract String getTableName();
    }
    // ------  query start  ----------------------------------
    protected Cursor basequeryAll(QCL_QsyncBaseDatabaseColumn column){
        // Returns every row and every column, sorted by file name; the caller owns the cursor and
        // must close it.
        SQLiteDatabase database = getReadableDatabase();
        return database.query(
                column.getTableName(),
                null,
                null,
                null,
                null,
                null,
                column.getCOLUMNNAME_FILE_NAME()+" ASC");
    }

    /**
     * Looks up rows matching NAS uid, NAS user id, file name and source path together. If both NAS
     * ids are null the filter is dropped and the whole table comes back, so passing nulls does not
     * mean "no match". Any failure is logged and yields null instead of a cursor, so callers must
     * null-check; an open cursor belongs to the caller.
     */
    protected Cursor basequery(QCL_QsyncBaseDatabaseColumn column, String nas_uid, String nas_user_id, String from_path, String fileName){
        Cursor cursor;
        SQLiteDatabase database = getReadableDatabase();
        try {
            if (nas_uid == null && nas_user_id == null)
                cursor = database.query(
                        column.getTableName(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        column.getCOLUMNNAME_FILE_NAME() + " ASC");
            else
                cursor = database.query(
                        column.getTableName(),// 表名称
                        null,
                        String.format("%s=? and %s=? and %s=? and %s=?",
                                column.getCOLUMNNAME_NASUID(),
                                column.getCOLUMNNAME_NAS_USER_ID(),
                                column.getCOLUMNNAME_FILE_NAME(),
                                column.getCOLUMNNAME_FROM_PATH()
                        ),// where条件
                        new String[]{nas_uid, nas_user_id, fileName, from_path},
                        null,
                        null,
                        column.getCOLUMNNAME_FILE_NAME() + " ASC");
        }catch (Exception e){
            DebugLog.log(e);
            return null;
        }
        return cursor;
    }

    /**
     * Same as the previous overload but also requires the server unique id to match; the switch to
     * a full-table query still depends only on the two NAS ids, so a null server_uniqueid alone
     * does not trigger it.
     */
    protected Cursor basequery(QCL_QsyncBaseDatabaseColumn column,String server_uniqueid, String nas_uid, String nas_user_id, String from_path, String fileName){
        Cursor cursor;
        SQLiteDatabase database = getReadableDatabase();
        try {
            if (nas_uid == null && nas_user_id == null)
                cursor = database.query(
                        column.getTableName(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        column.getCOLUMNNAME_FILE_NAME() + " ASC");
            else
                cursor = database.query(
                        column.getTableName(),// 表名称
                        null,
                        String.format("%s=? and %s=? and %s=? and %s=? and %s=?",
                                column.getCOLUMNNAME_SERVER_UNIQUEID(),
                                column.getCOLUMNNAME_NASUID(),
                                column.getCOLUMNNAME_NAS_USER_ID(),
                                column.getCOLUMNNAME_FILE_NAME(),
                                column.getCOLUMNNAME_FROM_PATH()
                        ),// where条件
                        new String[]{server_uniqueid,nas_uid, nas_user_id, fileName, from_path},
                        null,
                        null,
                        column.getCOLUMNNAME_FILE_NAME() + " ASC");
        }catch (Exception e){
            DebugLog.log(e);
            return null;
        }
        return cursor;
    }

    /**
     * Answers whether at least one matching row exists by counting the cursor. With both NAS ids
     * null it counts the whole table, so it is true for any non-empty table. A negative
     * folderSyncType leaves the sync-type column out of the filter; zero or more is written into
     * the SQL as a literal, e.g. 2 appends "and <sync type column>=2". Errors are logged and read
     * as false.
     */
    protected boolean basequeryFileExist(QCL_QsyncBaseDatabaseColumn column,String server_uniqueid, String nas_uid, String nas_user_id, String relative_path, String fileName, int folderSyncType) {
        Cursor cursor = null;
        // Stays -1 if no cursor was obtained, which the final check treats as not found.
        int intCount = -1;
        SQLiteDatabase database = getReadableDatabase();
        try {
            if (nas_uid == null && nas_user_id == null)
                cursor = database.query(
                        column.getTableName(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        column.getCOLUMNNAME_FILE_NAME() + " ASC");
            else {
                String searchString;
                if(folderSyncType < 0)
                    searchString = String.format("%s=? and %s=? and %s=? and %s=? and %s=?",
                            column.getCOLUMNNAME_SERVER_UNIQUEID(),
                            column.getCOLUMNNAME_NASUID(),
                            column.getCOLUMNNAME_NAS_USER_ID(),
                            column.getCOLUMNNAME_FILE_NAME(),
                            column.getCOLUMNNAME_FROM_PATH());
                else
                    searchString = String.format("%s=? and %s=? and %s=? and %s=? and %s=? and %s=%s",
                            column.getCOLUMNNAME_SERVER_UNIQUEID(),
                            column.getCOLUMNNAME_NASUID(),
                            column.getCOLUMNNAME_NAS_USER_ID(),
                            column.getCOLUMNNAME_FILE_NAME(),
                            column.getCOLUMNNAME_FROM_PATH(),
                            column.getCOLUMNNAME_FOLDER_SYNC_TYPE(),
                                folderSyncType
                            );
                cursor = database.query(
                        column.getTableName(),// 表名称
                        null,
                        searchString,// where条件
                        new String[]{server_uniqueid,nas_uid, nas_user_id, fileName, relative_path},
                        null,
                        null,
                        column.getCOLUMNNAME_FILE_NAME() + " ASC");
            }
            if(cursor != null)
                intCount = cursor.getCount();
        }catch (Exception e){
            DebugLog.log(e);
            return false;
        }
        finally {
            // Closed on every path, including the exception path that returns false, since this
            // method never hands the cursor out.
            if(cursor != null)
                cursor.close();
        }
        if(intCount <= 0)
            return false;
        return true;
    }
    // ------  query end  ------------------------------------

    // ------  delete start  ---------------------------------
    protected final boolean baseDeleteByServerUniqueId(QCL_QsyncBaseDatabaseColumn column, String unique_id){
        // Deletes every row whose server unique id equals unique_id. A null id returns false
        // without touching the database; otherwise true only means the delete ran without error,
        // even if it removed nothing, because the affected count is ignored.
        if(unique_id == null)
            return false;
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.delete(
                    column.getTableName(),
                    column.getCOLUMNNAME_SERVER_UNIQUEID() + "=?",
                    new String[]{unique_id});
        }catch (Exception e){
            DebugLog.log(e);
            return false;
        }
        return true;
    }

    protected final boolean baseDeleteByDbId(QCL_QsyncBaseDatabaseColumn column, long dbId){
        // Ids of zero or below are rejected up front; as with the other delete, true means no
        // exception, not that a row with this id existed.
        if(dbId <= 0)
            return false;
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.delete(column.getTableName(),
                    column.getCOLUMNNAME_DBID() + "=?",
                    new String[]{String.valueOf(dbId)});
        }catch (Exception e){
            DebugLog.log(e);
            return false;
        }
        return true;
    }
    // ------  delete end  -----------------------------------

    // Converts a date-time string to a timestamp string when it matches the regex; otherwise returns it unchanged.
    private String checkAndParseDateTime(String regex, SimpleDateFormat simpleDateFormat, String time) {
        // Null or empty input becomes an empty string, so a NULL column value is written back as
        // "" by the caller.
        if (time == null || time.isEmpty())
            return "";
        try {
            // The pattern only has to be found somewhere: digits, a colon, digits, then any one
            // more character. For "2021/03/04 05:06:07" it finds "05:06:" and the whole text is
            // parsed with the given format; a value with no such run, such as a plain number, is
            // returned unchanged.
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(time);
            if (m.find())
                time = String.valueOf(QCL_HelperUtil.transferDataTimeToTimestamp(simpleDateFormat, time));
        } catch (Exception e) {
            // A parse failure is printed and the original text is returned, so one bad value does
            // not abort the whole table.
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Migrates a table's time columns from formatted date strings to timestamp strings. Returns
     * false if reading or writing throws, and true otherwise, including for an empty table.
     */
    public boolean transferDataTimeToTimestamp(String tableName) {
        Cursor cursor = null;
        SQLiteDatabase readDatabase = getReadableDatabase();
        ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
        HashMap<String, String> itemData;
        // Phase one copies every row's id and time values into dataList, so the cursor is closed
        // before any update is issued.
        try {
            cursor = readDatabase.query(
                    tableName,
                    null,
                    null,
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Both formats are built once per call; each value uses the slash form if it
                // contains "/", otherwise the dash form, e.g. "2021-03-04 05:06:07" is parsed with
                // the second.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                SimpleDateFormat sdf_new = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String myStr;
                do {
                    itemData = new HashMap<>();
                    // A map key is set only for columns this table has; the write phase relies on
                    // that to leave absent columns out of the update.
                    if (cursor.getColumnIndex(COLUMNNAME_ID) != -1) {
                        myStr = cursor.getString(cursor.getColumnIndex(COLUMNNAME_ID));
                        itemData.put(COLUMNNAME_ID, myStr);
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_INSERT_TIME) != -1) {
                        myStr = cursor.getString(cursor.getColumnIndex(COLUMNNAME_INSERT_TIME));
                        myStr = checkAndParseDateTime("(\\d{1,}:\\d{1,}).", (myStr != null && myStr.contains("/") ? sdf : sdf_new), myStr);
                        itemData.put(COLUMNNAME_INSERT_TIME, myStr);
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_MODIFY_TIME) != -1) {
                        myStr = cursor.getString(cursor.getColumnIndex(COLUMNNAME_MODIFY_TIME));
                        myStr = checkAndParseDateTime("(\\d{1,}:\\d{1,}).", (myStr != null && myStr.contains("/") ? sdf : sdf_new), myStr);
                        itemData.put(COLUMNNAME_MODIFY_TIME, myStr);
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME) != -1) {
                        myStr = cursor.getString(cursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME));
                        myStr = checkAndParseDateTime("(\\d{1,}:\\d{1,}).", (myStr != null && myStr.contains("/") ? sdf : sdf_new), myStr);
                        itemData.put(COLUMNNAME_COMPLETE_TIME, myStr);
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME) != -1) {
                        myStr = cursor.getString(cursor.getColumnIndex(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME));
                        myStr = checkAndParseDateTime("(\\d{1,}:\\d{1,}).", (myStr != null && myStr.contains("/") ? sdf : sdf_new), myStr);
                        itemData.put(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME, myStr);
                    }

                    dataList.add(itemData);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Phase two issues one update per collected row, matched on _id, writing only the time
        // columns that were present when read.
        SQLiteDatabase writeDatabase = getWritableDatabase();
        try{
            if (dataList.size() > 0) {
                int size = dataList.size();
                for (int i = 0; i < size; i++) {
                    itemData = dataList.get(i);
                    ContentValues values = new ContentValues();
                    // Falls back to an empty id when the table has no _id column or the stored
                    // value is NULL.
                    String id = "";
                    if (itemData.get(COLUMNNAME_ID) != null)
                        id = itemData.get(COLUMNNAME_ID);
                    String insertTime = "";
                    if (itemData.get(COLUMNNAME_INSERT_TIME) != null)
                        insertTime = itemData.get(COLUMNNAME_INSERT_TIME);
                    if (itemData.containsKey(COLUMNNAME_INSERT_TIME))
                        values.put(COLUMNNAME_INSERT_TIME, insertTime);
                    String modifyTime = "";
                    if (itemData.get(COLUMNNAME_MODIFY_TIME) != null)
                        modifyTime = itemData.get(COLUMNNAME_MODIFY_TIME);
                    if (itemData.containsKey(COLUMNNAME_MODIFY_TIME))
                        values.put(COLUMNNAME_MODIFY_TIME, modifyTime);
                    String completeTime = "";
                    if (itemData.get(COLUMNNAME_COMPLETE_TIME) != null)
                        completeTime = itemData.get(COLUMNNAME_COMPLETE_TIME);
                    if (itemData.containsKey(COLUMNNAME_COMPLETE_TIME))
                        values.put(COLUMNNAME_COMPLETE_TIME, completeTime);
                    String localFileLastModifyTime = "";
                    if (itemData.get(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME) != null)
                        localFileLastModifyTime = itemData.get(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME);
                    if (itemData.containsKey(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME))
                        values.put(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME, localFileLastModifyTime);
                    writeDatabase.update(tableName, values, String.format(
                            "%s =?", COLUMNNAME_ID),
                            new String[]{id});
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            dataList.clear();
        }
        return true;
    }


    // ------  update start  ---------------------------------
    public int updateServerUniqueId(String tableName, Map<String, String> oldServerUniqueId, Map<String, String> newdata) throws Exception {
        // Updates the rows of tableName whose column, named by the first key of oldServerUniqueId,
        // equals that key's value, writing every entry of newdata as a column and value. A null or
        // empty newdata returns 0 before the database is opened. Only the first key in the map's
        // iteration order is used. Returns the number of rows changed.
        if (newdata == null || newdata.size() == 0)
            return 0;
        ContentValues values = new ContentValues();
        for (String key : newdata.keySet()) {
            values.put(key, newdata.get(key));
        }
        SQLiteDatabase writeDatabase = getWritableDatabase();
        int rows = 0;
        try {
            // A null or empty map fails here and, like the explicit exception below, is caught and
            // logged, so the caller gets 0 rather than an exception.
            String oldServerUniqueIdName = (String) oldServerUniqueId.keySet().toArray()[0];
            if(oldServerUniqueIdName == null || oldServerUniqueIdName.isEmpty())
                throw new Exception("oldServerUniqueId not found, tableName:"+tableName+", serverUniqueIdName:"+oldServerUniqueIdName);
            rows = writeDatabase.update(tableName, values, oldServerUniqueIdName +" =?", new String[]{oldServerUniqueId.get(oldServerUniqueIdName)});
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return rows;
    }
    // ------  update end  -----------------------------------
}
