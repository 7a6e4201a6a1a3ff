/*
 * Reads and writes one settings row per server unique id in serverprofilelist, on the app's
 * default database. QCL_TableDatabaseManager creates the table on create and open, and onOpen then
 * adds the serverprofileview view. Writes stamp time_used, and insertOrUpdate chooses between
 * update and insert by counting the server's rows.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

/** The per-server settings of QCL_ServerProfileListDatabase. */
public class QCL_ServerProfileListDatabaseManager extends QCL_TableDatabaseManager {
    public QCL_ServerProfileListDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context),
                QCL_ServerProfileListDatabase.TABLENAME, QCL_ServerProfileListDatabase.CREATE_TABLE_SQL);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        synchronized (mDatabaseLock) {
            // Runs after super.onOpen, which has already run the table's create statement.
            db.execSQL(QCL_ServerProfileListDatabase.CREATE_VIEW_SQL);
        }
    }

    public Cursor query(String uniqueId) {
        return queryRows("unique_id=?", new String[]{uniqueId});
    }

    /** The given columns of a server's row; null when the server has no settings yet. */
    public ContentValues query(String uniqueId, String[] columns) {
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return null;
        }
        // Null columns selects every column; unique_id is UNIQUE, so at most one row comes back.
        try (Cursor cursor = db.query(mTable, columns, "unique_id=?", new String[]{uniqueId}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
    }

    public void update(ContentValues values, String uniqueId) {
        values.put("time_used", now());
        updateRows(values, "unique_id=?", new String[]{uniqueId});
    }

    /** Changes the server's row, or adds it when there is none. */
    public void insertOrUpdate(ContentValues values, String uniqueId) {
        // Example: for id "a" with a stored row the count is 1, and only the given columns change;
        // with no row, a new row holds those columns plus unique_id.
        if (countRows("unique_id=?", new String[]{uniqueId}) > 0) {
            update(values, uniqueId);
        } else {
            // unique_id is not null and UNIQUE, so an insert needs it; insert also adds time_used.
            values.put("unique_id", uniqueId);
            insert(values);
        }
    }
}
