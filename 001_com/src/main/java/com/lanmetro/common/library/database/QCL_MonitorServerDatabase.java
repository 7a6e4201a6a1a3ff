package com.lanmetro.common.library.database;

/**
 * The MonitorServer table: the servers whose folders are watched for sync, with the columns of the
 * server list. Unlike the server list, a unique id may stand in it more than once.
 */
public class QCL_MonitorServerDatabase extends QCL_CopiedTableDatabase {
    public static final String TABLENAME = "MonitorServer";
    public static final String CREATE_TABLE_SQL = QCL_ServerListDatabase.CREATE_TABLE_SQL
            .replace(QCL_ServerListDatabase.TABLENAME_SERVERTABLE + " (", TABLENAME + " (")
            .replace(" UNIQUE,", ",");

    public QCL_MonitorServerDatabase() {
        super(TABLENAME, CREATE_TABLE_SQL, null);
    }
}
