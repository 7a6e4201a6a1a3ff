/*
 * Opens the search history table: the constructor passes the database name, cursor factory and
 * version to QCL_TableDatabaseManager together with that table's name and create statement, and
 * adds no methods of its own.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The search history table (see QCL_TextSearchHistoryDatabase). */
public class QCL_TextSearchHistoryDatabaseManager extends QCL_TableDatabaseManager {
    public QCL_TextSearchHistoryDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, QCL_TextSearchHistoryDatabase.TABLENAME_TEXT_SEARCH_HISTORY_TBL,
                QCL_TextSearchHistoryDatabase.CREATE_TABLE_SQL);
    }
}
