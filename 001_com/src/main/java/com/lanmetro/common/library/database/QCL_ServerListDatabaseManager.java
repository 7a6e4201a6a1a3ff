/*
 * Stores and reads saved server entries in the "serverlist" SQLite table, using the open helper
 * from QCL_SQLiteDatabaseManager. Write methods open a writable database, change the rows matched
 * by unique_id, cloud_qid or group_uid, and then close the helper; on an exception they log it and
 * close through the base class. Query methods that return a Cursor leave the database open for the
 * caller and sort by the time_used stamp that insert and update write, so the most recently used
 * server comes first. A failed insert or group update rebuilds the table with its old rows and
 * retries once.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class QCL_ServerListDatabaseManager extends QCL_SQLiteDatabaseManager
{
    /**
     * Static, so it is shared by every instance: permission reads and writes on different manager
     * objects still run one at a time.
     */
    private static Object mAccessCloudPermissionLocker = new Object();

    public QCL_ServerListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    /**
     * Uses the database name and version that the base class gives for this context.
     */
    public QCL_ServerListDatabaseManager(Context context)
    {
        this(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
    }

    /**
     * Removes every row whose unique_id matches. No match deletes nothing and is not an error.
     */
    public void delete(String uniqueID)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("serverlist", "unique_id=?", new String[]{uniqueID});
            close();
        }
        catch (Exception e)
        {
            // Every write method here handles failure the same way: it logs the exception and
            // closes through the base class.
            DebugLog.log(e);

            super.close();
        }
    }
    /**
     * A null where clause makes SQLite delete every row, but the table itself stays.
     */
    public void deleteAll()
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("serverlist", null, null);
            close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);

            super.close();
        }
    }
    /**
     * Deletes all rows sharing the cloud_qid, which may be several servers.
     */
    public void deleteByQid(String qid)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("serverlist", "cloud_qid=?", new String[]{qid});
            close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);

            super.close();
        }
    }
    /**
     * Deletes every row in the group_uid in one statement.
     */
    public void deleteByGroupUID(String groupUID)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("serverlist", "group_uid=?", new String[]{groupUID});
            close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);

            super.close();
        }
    }

    /**
     * Passing null makes the overload stamp time_used with the current local time.
     */
    public void insert(ContentValues contentValues)
    {
        insert(contentValues, null);
    }
    public void insert(ContentValues contentValues, String TimeUsed)
    {
        try
        {
            // The stamp is written into the caller's ContentValues, so the caller's object keeps
            // the time_used entry. A given TimeUsed should use the same yyyy-MM-dd HH:mm:ss.SSS
            // form, or sorting by time_used puts the row in the wrong place.
            if (TimeUsed != null) {
                contentValues.put("time_used", TimeUsed);
            } else {
                contentValues.put("time_used", getDateTimeNow());
            }

            SQLiteDatabase db = this.getWritableDatabase();

            // insertOrThrow makes a failed insert surface as SQLException. The catch rebuilds the
            // table with its old rows and retries with plain insert, which reports a second
            // failure by returning -1 rather than by throwing.
            try
            {
                db.insertOrThrow("serverlist", null, contentValues);
            }
            catch (SQLException e)
            {
                DebugLog.log(e);
                dropAndCreateNewTableWithOldData(db);
                db.insert("serverlist", null, contentValues);
            }
            close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);

            super.close();
        }
    }

    /**
     * Defaults to refreshing time_used, so updating a server moves it to the front of every
     * time_used DESC query.
     */
    public void update(ContentValues contentValues, String uniqueID)
    {
        update(contentValues, uniqueID, true);
    }
    public void update(ContentValues contentValues, String uniqueID, boolean setTimeUsed)
    {
        try
        {
            if (setTimeUsed == true) {
                contentValues.put("time_used", getDateTimeNow());
            }

            SQLiteDatabase db = this.getWritableDatabase();
            // Matches on unique_id only. Unlike updateByGroupUID, it does not rebuild and retry
            // when the update throws.
            db.update("serverlist", contentValues, "unique_id=?",  new String[]{uniqueID});
            close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);

            super.close();
        }
    }
    /**
     * Every row in the group gets the same values and, when setTimeUsed is true, the same
     * time_used stamp.
     */
    public void updateByGroupUID(ContentValues contentValues, String groupUID, boolean setTimeUsed)
    {
        try
        {
            if (setTimeUsed == true)
            {
                contentValues.put("time_used", getDateTimeNow());
            }

            SQLiteDatabase db = this.getWritableDatabase();

            // On SQLException the table is rebuilt with its old rows and the same update runs once
            // more. A second throw falls through to the outer catch.
            try
            {
                db.update("serverlist", contentValues, "group_uid=?", new String[]{groupUID});
            }
            catch (SQLException e)
            {
                DebugLog.log(e);
                dropAndCreateNewTableWithOldData(db);
                db.update("serverlist", contentValues, "group_uid=?", new String[]{groupUID});
            }
            close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);

            super.close();
        }
    }

    /**
     * Returns every row, newest time_used first. The caller must close the cursor.
     */
    public Cursor query()
    {
        return query(null);
    }

    public Cursor query(String uniqueID)
    {
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            // A non-null unique_id limits the cursor to matching rows, and null returns the whole
            // table. The database stays open because the cursor still reads from it. On failure
            // the helper is closed and null is returned, so callers must check for null.
            if (uniqueID != null)
            {
                cursor = db.query("serverlist", null, "unique_id=?", new String[]{uniqueID}, null, null, "time_used DESC");
            }
            else
            {
                cursor = db.query("serverlist", null, null, null, null, null, "time_used DESC");
            }
        }
        catch (Exception e)
        {
            cursor = null;
            DebugLog.log(e);

            super.close();
        }
        return cursor;
    }

    public Cursor query(String NasUid, String NasUserUid)
    {
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            // The filter applies when either id is non-null. Both must be null to get every row.
            if (NasUid != null ||  NasUserUid != null)
            {
                cursor = db.query("serverlist", null, "nas_uid=? and NasUserUid=?", new String[]{NasUid, NasUserUid}, null, null, "time_used DESC");
            }
            else
            {
                cursor = db.query("serverlist", null, null, null, null, null, "time_used DESC");
            }
        }
        catch (Exception e)
        {
            cursor = null;
            DebugLog.log(e);

            super.close();
        }
        return cursor;
    }
    /**
     * Uses the same selection and order as query(String).
     */
    public Cursor queryByUniqueId(String uniqueID)
    {
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            if (uniqueID != null)
            {
                cursor = db.query("serverlist", null, "unique_id=?", new String[]{uniqueID}, null, null, "time_used DESC");
            }
            else
            {
                cursor = db.query("serverlist", null, null, null, null, null, "time_used DESC");
            }
        }
        catch (Exception e)
        {
            cursor = null;
            DebugLog.log(e);

            super.close();
        }
        return cursor;
    }
    public Cursor queryByGroupUID(String groupUID)
    {
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            // A null groupUID returns the whole table.
            if (groupUID != null)
            {
                cursor = db.query("serverlist", null, "group_uid=?", new String[]{groupUID}, null, null, "time_used DESC");
            } else {
                cursor = db.query("serverlist", null, null, null, null, null, "time_used DESC");
            }
        }
        catch (Exception e)
        {
            cursor = null;
            DebugLog.log(e);

            super.close();
        }
        return cursor;
    }
    public Cursor queryByCuid(String cuid, boolean isMonitor)
    {
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            String tableName;
            // isMonitor switches the table to MonitorServer. That table must also have cuid and
            // time_used columns, or the query throws and null is returned.
            if (isMonitor) {
                tableName = "MonitorServer";
            } else {
                tableName = "serverlist";
            }

            if (cuid != null) {
                cursor = db.query(tableName, null, "cuid=?", new String[]{cuid}, null, null, "time_used DESC");
            } else {
                cursor = db.query(tableName, null, null, null, null, null, "time_used DESC");
            }
        }
        catch (Exception e)
        {
            cursor = null;
            DebugLog.log(e);

            super.close();
        }
        return cursor;
    }

    public ArrayList<String> queryServerUniqueIdListByQid(String qid)
    {
        ArrayList<String> serverUniqueIdList = new ArrayList<>();
        // A null qid returns an empty list without opening the database.
        if (qid == null) {
            return serverUniqueIdList;
        }

        // The database is opened outside the try, so an exception from getReadableDatabase reaches
        // the caller instead of being logged.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("serverlist", null, "cloud_qid=?", new String[]{qid}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    serverUniqueIdList.add(cursor.getString(cursor.getColumnIndex("unique_id")));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
        finally {
            // The cursor and the helper are closed even when reading fails. In that case the list
            // holds the ids read before the failure.
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                this.close();
            }
        }
        return serverUniqueIdList;
    }

    public Cursor queryTVRemoteServer()
    {
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            // Selects rows flagged tv_remote_devices=1 whose hostip equals QCL_Server.QTS_HOST,
            // newest first.
            cursor = db.query("serverlist", null,
                    "tv_remote_devices=1 and hostip=?",
                    new String[]{QCL_Server.QTS_HOST}, null, null, "time_used DESC");
        }
        catch (Exception e)
        {
            cursor = null;
            DebugLog.log(e);

            super.close();
        }
        return cursor;
    }

    public String getLastLoginServerUniqueId() {
        Cursor cursor = null;
        String lastLoginServerUniqueId = "";
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            // Builds "select name, unique_id, time_used from serverlist order by time_used DESC
            // limit 1", so only the most recently used row is read.
            String rawQuery = String.format("select %s, %s, %s from %s order by %s DESC limit 1",
                    "name",
                    "unique_id",
                    "time_used",
                    "serverlist",
                    "time_used");
            cursor = database.rawQuery(rawQuery, null);
            // An empty table or an error leaves the result as "". The helper is not closed
            // afterwards.
            if (cursor != null && cursor.moveToFirst()) {
                lastLoginServerUniqueId = cursor.getString(cursor.getColumnIndex("unique_id"));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastLoginServerUniqueId;
    }

    public int getServerListDataCount() {
        Cursor cursor = null;
        int mCount = 0;
        try {
            try {
                // query(null) selects the whole table, so this is the total row count. A failed
                // query returns null and gives 0. The cursor and then the helper are closed in
                // finally.
                cursor = query(null);
                if (cursor != null) {
                    mCount = cursor.getCount();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return mCount;
    }

    public int getCount(String NasUid, String NasUserUid) {
        Cursor cursor = null;
        int mCount = 0;
        try {
            try {
                // Counts the rows chosen by query(NasUid, NasUserUid), so passing both as null
                // counts the whole table. Only the cursor is closed here.
                cursor = query(NasUid, NasUserUid);
                if (cursor != null) {
                    cursor.moveToFirst();
                    mCount = cursor.getCount();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return mCount;
    }

    public boolean queryAllServerUniqueID(SQLiteDatabase db, ArrayList<HashMap<String, Object>> list)
    {
        // Works on the handle passed in and never opens or closes the helper. Returns false when
        // either argument is null.
        if ((db != null) && (list != null))
        {
            Cursor cursor = null;
            try
            {
                cursor = db.query("serverlist", null, null, null, null, null, "time_used DESC");
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        // Each row becomes a map holding only the _id and unique_id columns
                        // present in the cursor. The loop advances with moveToNext until
                        // isAfterLast, so three rows add three maps. On an exception it returns
                        // false, and maps added before the failure stay in list.
                        do
                        {
                            HashMap<String, Object> serverData = new HashMap<>();
                            if (cursor.getColumnIndex("_id") != -1) {
                                serverData.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                            }
                            if (cursor.getColumnIndex("unique_id") != -1) {
                                serverData.put("unique_id", cursor.getString(cursor.getColumnIndex("unique_id")));
                            }
                            list.add(serverData);
                            cursor.moveToNext();
                        } while (!cursor.isAfterLast());
                    }
                }
            }
            catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
            finally
            {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return true;
        }
        return false;
    }

    private String getDateTimeNow() {
        // Fields are fixed-width and zero-padded from year to milliseconds, in the default time
        // zone, so comparing stamps as text orders them in time. For example, "09:05:00.000" sorts
        // before "10:00:00.000", which is what time_used DESC relies on.
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date = new Date();
        return sdFormat.format(date);
    }

    // Rebuilds the server list table while keeping its existing rows.
    private void dropAndCreateNewTableWithOldData(SQLiteDatabase db) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();

        QCL_ServerListDatabase worker = new QCL_ServerListDatabase();
        // The second step runs only if the first returns true, and it takes the list the first
        // filled with the old rows. Both version numbers are passed as 0.
        if (worker.beforeUpgradeVersion(db, list, 0, 0)) {
            worker.afterUpgradeVersion(db, list, 0, 0);
        }
    }

    public String getColumnValueByUniqueId(final String uniqueId, final String columnId) {
        // A null or empty uniqueId returns "" without running a query.
        if (uniqueId == null || uniqueId.isEmpty()) {
            return "";
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // columnId is the only column projected, so it must name a real serverlist column.
            // Otherwise the query throws and "" is returned. No matching row also gives "".
            cursor = db.query(
                    "serverlist",
                    new String[]{columnId},
                    "unique_id=?",
                    new String[]{uniqueId},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(columnId));
            } else {
                return "";
            }
        } catch (Exception e) {
            DebugLog.log(e);
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // A missing row or a read error counts as permitted.
    public boolean hasCloudAccessPermission(@NonNull String serverUniqueId) throws Exception {
        // @NonNull does not stop a null at runtime, so this explicit check is the only way an
        // exception leaves this method.
        if (serverUniqueId == null) {
            throw new Exception("serverUniqueId should not null");
        }
        synchronized (mAccessCloudPermissionLocker)
        {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                cursor = db.query(
                        "serverlist",
                        new String[]{"cloud_access_permission"},
                        "unique_id=?",
                        new String[]{serverUniqueId},
                        null,
                        null,
                        null
                );
                if (cursor != null && cursor.moveToFirst()) {
                    // The flag is stored as text "1" or "0". Any value other than "1" counts as
                    // not permitted.
                    boolean hasAccessPermission = cursor.getString(cursor.getColumnIndex("cloud_access_permission")).equals("1");
                    if (hasAccessPermission) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } catch (Exception e) {
                DebugLog.log(e);
                return true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public int setCloudAccessPermission(String serverUniqueId, boolean hasAccessPermission) {
        synchronized (mAccessCloudPermissionLocker)
        {
            int count = 0;
            ContentValues tmpValues = new ContentValues();
            // true is stored as "1" and false as "0", matching what hasCloudAccessPermission
            // compares against.
            tmpValues.put("cloud_access_permission", String.valueOf(hasAccessPermission ? 1 : 0));
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // count is the number of rows updated. It stays 0 when no row has that unique_id
                // or when the update throws. The helper is not closed here.
                count = db.update(
                        "serverlist",
                        tmpValues,
                        "unique_id=?",
                        new String[]{serverUniqueId}
                );
            } catch (Exception e) {
                DebugLog.log(e);
            }
            return count;
        }
    }
}
