package com.lanmetro.common.library.database;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A table carried across a schema change by copying its rows out and back (QCL_DatabaseUtil).
 * With server ids given (each with its "_id" and "unique_id"), rows that name their server by the
 * old row id in server_id are moved to its unique id.
 */
class QCL_CopiedTableDatabase implements QCL_IDatabaseInterface {
    private final String mTable;
    private final String mCreateSql;
    private final ArrayList<HashMap<String, Object>> mServerIds;

    QCL_CopiedTableDatabase(String table, String createSql, ArrayList<HashMap<String, Object>> serverIds) {
        mTable = table;
        mCreateSql = createSql;
        mServerIds = serverIds != null ? serverIds : new ArrayList<HashMap<String, Object>>();
    }

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return QCL_DatabaseUtil.backupAndDropTable(db, mTable, dataList);
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        if (dataList != null) {
            for (HashMap<String, Object> row : dataList) {
                Object serverId = row.get("server_id");
                for (HashMap<String, Object> server : mServerIds) {
                    if (serverId != null && String.valueOf(serverId).equals(String.valueOf(server.get("_id")))) {
                        row.put("server_id", server.get("unique_id"));
                        break;
                    }
                }
            }
        }
        return QCL_DatabaseUtil.createAndRestoreTable(db, mTable, mCreateSql, dataList);
    }
}
