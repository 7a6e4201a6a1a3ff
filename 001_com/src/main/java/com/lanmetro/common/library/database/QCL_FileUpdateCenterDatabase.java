package com.lanmetro.common.library.database;

import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qsyncpro.database.FileUpdateCenterDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/** The file update center table of the sync app, as the library's upgrade steps name it: FileUpdateCenterDatabase does the work. */
public class QCL_FileUpdateCenterDatabase implements QCL_IDatabaseInterface {
    private final QCL_IDatabaseInterface mTable = new FileUpdateCenterDatabase();

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return mTable.beforeUpgradeVersion(db, dataList, oldVersion, newVersion);
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return mTable.afterUpgradeVersion(db, dataList, oldVersion, newVersion);
    }
}
