package com.lanmetro.common.library.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A table that survives a schema change: beforeUpgradeVersion copies its rows into dataList (one
 * map of column name to value per row) and drops it; afterUpgradeVersion creates the new table and
 * puts the rows back. afterUpgradeVersion runs only when beforeUpgradeVersion returned true.
 */
public interface QCL_IDatabaseInterface {
    boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion);

    boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion);
}
