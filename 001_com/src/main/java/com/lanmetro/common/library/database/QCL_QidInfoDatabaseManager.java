/*
 * Reads and changes cloud account rows by qid through the row helpers of QCL_TableDatabaseManager,
 * which order query results by time_used, newest first.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The cloud accounts the user signed in with (table qid_info), newest first. */
public class QCL_QidInfoDatabaseManager extends QCL_TableDatabaseManager {
    public QCL_QidInfoDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, QCL_QidInfoDatabase.TABLENAME, QCL_QidInfoDatabase.CREATE_TABLE_SQL);
    }

    public void update(ContentValues values, String qid) {
        // Refreshing time_used on update moves the edited account to the front of both query
        // results.
        values.put("time_used", now());
        updateRows(values, "qid=?", new String[]{qid});
    }

    public Cursor query() {
        return queryRows(null, null);
    }

    public Cursor query(String qid) {
        return queryRows("qid=?", new String[]{qid});
    }

    public int getCount() {
        return countRows(null, null);
    }

    /**
     * Removes every row with this qid if there are several.
     */
    public void delete(String qid) {
        deleteRows("qid=?", new String[]{qid});
    }
}
