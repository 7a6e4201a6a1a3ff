/*
 * Reads and writes the FileUpdateCenter table through one shared instance, keeping it near
 * MAX_KEEP_LOGS rows by deleting the oldest ids before inserting. Each insert reads the total
 * through getCount first. Then, holding mDatabaseLock inside one transaction, it trims and
 * inserts. Deletes also hold that lock, while getCount and query read without it. getCount, both
 * inserts and deleteByRemotePath catch errors, log or print them, and return 0 or the last result
 * instead of throwing.
 */
package com.zendavel.qsyncpro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qsyncpro.database.base.QsyncProDatabase;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public final class FileUpdateCenterDatabaseManager extends QsyncProDatabase {

    private static final FileUpdateCenterDatabaseManager ourInstance = new FileUpdateCenterDatabaseManager();

    /**
     * Row cap. A single insert trims one oldest row only when the count already exceeds the cap.
     * For example, at 50001 rows it deletes one and inserts one, leaving 50001.
     */
    private long MAX_KEEP_LOGS = 50000;

    public static FileUpdateCenterDatabaseManager getInstance() {
        return ourInstance;
    }

    private FileUpdateCenterDatabaseManager() {
    }

    /**
     * Counts _id values with one aggregate query. It returns 0 both for an empty table and when
     * the query throws, so callers cannot tell the two apart.
     */
    public long getCount() {
        long errorCode = 0;

        SQLiteDatabase db = getReadableDatabase();
        String sql = String.format("SELECT count(%s) AS totalCount FROM %s", FileUpdateCenterDatabase.COLUMNNAME_ID, FileUpdateCenterDatabase.TABLENAME);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("totalCount");
                errorCode = cursor.getLong(index);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return errorCode;
    }

    /**
     * Returns the new row id from insertWithOnConflict, or 0 for null values or when an exception
     * is caught. The trim and the insert run in one transaction, so they are committed together.
     */
    public long insert(ContentValues values) {
        long errorCode = 0;
        if(values == null)
            return errorCode;

        long totalCount = getCount();

        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                db.beginTransaction();
                if(totalCount > MAX_KEEP_LOGS) {
                    // The subquery picks the smallest _id, which under autoincrement is the oldest
                    // row.
                    String sql = String.format("Delete FROM %s where %s = (select (%s) from %s order by %s ASC limit 1)", FileUpdateCenterDatabase.TABLENAME, FileUpdateCenterDatabase.COLUMNNAME_ID, FileUpdateCenterDatabase.COLUMNNAME_ID, FileUpdateCenterDatabase.TABLENAME, FileUpdateCenterDatabase.COLUMNNAME_ID);
                    db.execSQL(sql);
                    DebugLog.log("171129 - One log was deleted from File update center");
                }
                errorCode = db.insertWithOnConflict(FileUpdateCenterDatabase.TABLENAME, null, values, SQLiteDatabase.CONFLICT_ABORT);
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
        return errorCode;
    }

    /**
     * Trims enough of the oldest rows to fit the whole batch, then inserts each ContentValues in
     * order. The result is the row id of the last insert only.
     */
    public long insert(ArrayList<ContentValues> contentValues) {
        long errorCode = 0;

        long totalCount = getCount();
        long length = contentValues.size();

        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                db.beginTransaction();
                if((totalCount + length) > MAX_KEEP_LOGS) {
                    // Example: 49990 rows plus a batch of 20 gives 50010, so moreLog is 10 and the
                    // ten smallest ids are removed before inserting.
                    long moreLog = (totalCount + length) - MAX_KEEP_LOGS;
                    String sql = String.format("Delete FROM %s where %s in (select (%s) from %s order by %s ASC limit %s)", FileUpdateCenterDatabase.TABLENAME, FileUpdateCenterDatabase.COLUMNNAME_ID, FileUpdateCenterDatabase.COLUMNNAME_ID, FileUpdateCenterDatabase.TABLENAME, FileUpdateCenterDatabase.COLUMNNAME_ID, moreLog);
                    db.execSQL(sql);
                    DebugLog.log(String.format("171129 - %s log was deleted from File update center", moreLog));
                }
                for(ContentValues values : contentValues)
                    errorCode = db.insertWithOnConflict(FileUpdateCenterDatabase.TABLENAME, null, values, SQLiteDatabase.CONFLICT_ABORT);
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
        return errorCode;
    }

    public boolean deleteByServerUniqueId(String serverUniqueId) {
        synchronized (mDatabaseLock) {
            return baseDeleteByServerUniqueId(new FileUpdateCenterDatabase(), serverUniqueId);
        }
    }

    /**
     * Counts and pages one server's rows, newest first. count needs at least one slot, and
     * count[0] receives the total of matching rows. The returned cursor holds at most end - start
     * rows and is left open for the caller to close.
     */
    public Cursor query(String serverUniqueId, long start, long end, String filterFolderPath, int[] taskTodoList, String searchKey, int[] count) {
        SQLiteDatabase db = getReadableDatabase();

        String taskTodoListStr = "";
        // Each to-do value is written as a quoted text literal to match the text task_todo column.
        // For example, {2, 5} becomes '2','5' once the trailing comma is cut off.
        if(taskTodoList != null) {
            String taskTodoListStrTemp = "";
            for (int status : taskTodoList) {
                taskTodoListStrTemp += "'" + status + "',";
            }
            if (!taskTodoListStrTemp.isEmpty())
                taskTodoListStr = taskTodoListStrTemp.substring(0, taskTodoListStrTemp.length() - 1);
        }

        // Caller values are bound as arguments, in the order the filters are appended
        ArrayList<String> argList = new ArrayList<>();
        argList.add(String.valueOf(serverUniqueId));

        String countSql = String.format("Select count(%s) as totalCount from %s", FileUpdateCenterDatabase.COLUMNNAME_ID, FileUpdateCenterDatabase.TABLENAME);
        String serverUniqueIdFilter = String.format(" where %s = ?", FileUpdateCenterDatabase.COLUMNNAME_SERVER_UNIQUEID);
        String fromPathFilter = String.format(" and %s like ?", FileUpdateCenterDatabase.COLUMNNAME_FROM_PATH);
        String searchKeyFilter = String.format(" and (%s like ? or %s like ?)", FileUpdateCenterDatabase.COLUMNNAME_FILE_NAME, FileUpdateCenterDatabase.COLUMNNAME_FROM_PATH);
        // The to-do list is inlined rather than bound, so it adds nothing to argList and the bound
        // arguments stay in step with the ? marks.
        String taskTodoFilter = String.format(" and %s in (%s)", FileUpdateCenterDatabase.COLUMNNAME_TASK_TODO, taskTodoListStr);

        String finalCountSql = countSql + serverUniqueIdFilter;
        if(filterFolderPath != null && !filterFolderPath.isEmpty()) {
            finalCountSql += fromPathFilter;
            // The trailing % makes this a prefix match, covering the folder and every path under
            // it.
            argList.add(filterFolderPath + "%");
        }
        if(searchKey != null && !searchKey.isEmpty()) {
            finalCountSql += searchKeyFilter;
            // file_name and from_path are both searched as substrings, so the key is bound twice,
            // once per ? in searchKeyFilter.
            argList.add("%" + searchKey + "%");
            argList.add("%" + searchKey + "%");
        }
        if(taskTodoList != null)
            finalCountSql += taskTodoFilter;
        // The page query below appends the same filters in the same order, so this one array
        // serves both queries.
        String[] selectionArgs = argList.toArray(new String[0]);

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(finalCountSql, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("totalCount");
                count[0] = cursor.getInt(index);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The limit is taken before start is clamped. Start 20 and end 40 give limit 20 offset 20;
        // start -10 and end 10 give limit 20 offset 0.
        long startCount = end - start;
        if(start < 0)
            start = 0;

        String sql = String.format("Select * from %s", FileUpdateCenterDatabase.TABLENAME);
        String orderby = String.format(" order by %s DESC", FileUpdateCenterDatabase.COLUMNNAME_ID);
        String filterLimit = String.format(" limit %s offset %s", startCount, start);
        String services = String.format(" where %s = ?", FileUpdateCenterDatabase.COLUMNNAME_SERVER_UNIQUEID);
        sql += services;
        if(filterFolderPath != null && !filterFolderPath.isEmpty())
            sql += fromPathFilter;
        if(searchKey != null && !searchKey.isEmpty())
            sql += searchKeyFilter;
        if(taskTodoList != null)
            sql += taskTodoFilter;
        sql += orderby + filterLimit;
        return db.rawQuery(sql, selectionArgs);
    }

    public int deleteByRemotePath(boolean noChild, boolean allowQtf, String nasUid, String userId, String serverRemotePath, String fileName) {
        int errorCode = 0;
        if(serverRemotePath.startsWith("qtf://") && !allowQtf)
            return errorCode;
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                if(noChild)
                    errorCode = db.delete(FileUpdateCenterDatabase.TABLENAME, FileUpdateCenterDatabase.COLUMNNAME_NASUID + "=?" +
                                    " and " + FileUpdateCenterDatabase.COLUMNNAME_NAS_USER_ID + "=?" +
                                    " and " + FileUpdateCenterDatabase.COLUMNNAME_FROM_PATH + " like ?"
                            , new String[]{nasUid, userId, serverRemotePath + "%"});
                else
                    errorCode = db.delete(FileUpdateCenterDatabase.TABLENAME, FileUpdateCenterDatabase.COLUMNNAME_NASUID + "=?" +
                                    " and " + FileUpdateCenterDatabase.COLUMNNAME_NAS_USER_ID + "=?" +
                                    " and " + FileUpdateCenterDatabase.COLUMNNAME_FROM_PATH + "=?" +
                                    " and " + FileUpdateCenterDatabase.COLUMNNAME_FILE_NAME + "=?"
                            , new String[]{nasUid, userId, serverRemotePath, fileName});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return errorCode;
    }
}
