package com.lanmetro.common.library.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/** A table of the sync app under the name the library's upgrade steps use; the app's class does the work. */
class QCL_DelegatingDatabase implements QCL_IDatabaseInterface {
    private final QCL_IDatabaseInterface mTable;

    QCL_DelegatingDatabase(QCL_IDatabaseInterface table) {
        mTable = table;
    }

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return mTable.beforeUpgradeVersion(db, dataList, oldVersion, newVersion);
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return mTable.afterUpgradeVersion(db, dataList, oldVersion, newVersion);
    }
}
