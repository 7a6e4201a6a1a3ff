/*
 * Base for managers that each own one table of a SQLite database. Subclasses pass the table name
 * and its create statement, which runs on both create and open, so the table exists in any
 * database file these managers share. The protected helpers run delete, update, count and query
 * against that table and return 0 or null when no database can be opened. Queries sort by
 * time_used, newest first, and insert stamps time_used when the caller gave none.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One table of the app's database, created when missing; rows carry the time they were written. */
abstract class QCL_TableDatabaseManager extends QCL_SQLiteDatabaseManager {
    /**
     * Protected so that subclasses can run their own queries on the table.
     */
    protected final String mTable;
    private final String mCreateSql;

    QCL_TableDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String table, String createSql) {
        super(context, name, factory, version);
        mTable = table;
        mCreateSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        synchronized (mDatabaseLock) {
            db.execSQL(mCreateSql);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        synchronized (mDatabaseLock) {
            // Repeated on open because onCreate runs only for a new file; several managers open
            // the same default database, so each must add its own table here.
            db.execSQL(mCreateSql);
        }
    }

    /** A table that names one server by its unique id for a role (auto login, upload target ...). */
    static String serverIdTableSql(String table, String column) {
        // Example: ("QsyncServer", "QsyncServerID") gives a table with _id, a text not null
        // QsyncServerID column and time_used.
        return "CREATE TABLE if not exists " + table + " (_id INTEGER primary key autoincrement, "
                + column + " text not null, time_used DATETIME not null);";
    }

    static String now() {
        // Zero-padded fields sort as text in time order, which ORDER BY time_used relies on; two
        // rows written in the same second tie.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public void insert(ContentValues values) {
        if (!values.containsKey("time_used")) {
            values.put("time_used", now());
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.insert(mTable, null, values);
        }
    }

    public void deleteAll() {
        deleteRows(null, null);
    }

    protected int deleteRows(String where, String[] args) {
        SQLiteDatabase db = getWritableDatabase();
        return db == null ? 0 : db.delete(mTable, where, args);
    }

    protected int updateRows(ContentValues values, String where, String[] args) {
        SQLiteDatabase db = getWritableDatabase();
        return db == null ? 0 : db.update(mTable, values, where, args);
    }

    protected int countRows(String where, String[] args) {
        SQLiteDatabase db = getReadableDatabase();
        return db == null ? 0 : (int) DatabaseUtils.queryNumEntries(db, mTable, where, args);
    }

    protected Cursor queryRows(String where, String[] args) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Null columns returns all of them; a failure is logged and gives null, so callers
            // must check for null and close the cursor.
            return db == null ? null : db.query(mTable, null, where, args, null, null, "time_used DESC");
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
    }
}
