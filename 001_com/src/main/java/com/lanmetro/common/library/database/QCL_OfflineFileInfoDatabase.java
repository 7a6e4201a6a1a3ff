package com.lanmetro.common.library.database;

import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qsyncpro.database.OfflineFileInfoDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/** The offline file info table of the sync app, as the library's upgrade steps name it: OfflineFileInfoDatabase does the work. */
public class QCL_OfflineFileInfoDatabase implements QCL_IDatabaseInterface {
    private final QCL_IDatabaseInterface mTable = new OfflineFileInfoDatabase();

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return mTable.beforeUpgradeVersion(db, dataList, oldVersion, newVersion);
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return mTable.afterUpgradeVersion(db, dataList, oldVersion, newVersion);
    }
}
