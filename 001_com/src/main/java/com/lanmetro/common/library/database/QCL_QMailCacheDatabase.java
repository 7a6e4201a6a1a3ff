/*
 * Defines the mail cache table's schema and lets QCL_CopiedTableDatabase carry its rows through
 * schema changes.
 */
package com.lanmetro.common.library.database;

/** The qmail_cache table: mail headers kept for offline reading. */
public class QCL_QMailCacheDatabase extends QCL_CopiedTableDatabase {
    public static final String TABLENAME = "qmail_cache";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " (" + "_id INTEGER primary key autoincrement, server_id text not null, mail_id text not null, folder text, content text, time_used DATETIME not null" + ");";

    /**
     * No server list is given, so server_id values are restored unchanged.
     */
    public QCL_QMailCacheDatabase() {
        super(TABLENAME, CREATE_TABLE_SQL, null);
    }
}
