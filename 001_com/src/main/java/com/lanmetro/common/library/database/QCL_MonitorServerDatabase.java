package com.lanmetro.common.library.database;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The MonitorServer table: the servers whose folders are watched for sync, with the columns of the
 * server list. Unlike the server list, a unique id may stand in it more than once.
 */
public class QCL_MonitorServerDatabase implements QCL_IDatabaseInterface {
    public static final String TABLENAME = "MonitorServer";
    public static final String CREATE_TABLE_SQL = QCL_ServerListDatabase.CREATE_TABLE_SQL
            .replace(QCL_ServerListDatabase.TABLENAME_SERVERTABLE + " (", TABLENAME + " (")
            .replace(" UNIQUE,", ",");

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return QCL_DatabaseUtil.backupAndDropTable(db, TABLENAME, dataList);
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return QCL_DatabaseUtil.createAndRestoreTable(db, TABLENAME, CREATE_TABLE_SQL, dataList);
    }
}
