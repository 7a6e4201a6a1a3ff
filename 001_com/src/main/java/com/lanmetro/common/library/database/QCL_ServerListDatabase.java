/*
 * Keeps the SQLite table of saved server entries and carries its rows across a schema upgrade. The
 * upgrade is a two-step copy. beforeUpgradeVersion reads every row, most recent time_used first,
 * into one HashMap per row in the caller's list, decoding the password with the version read from
 * globalvalue, and then drops the table. afterUpgradeVersion recreates the table from
 * CREATE_TABLE_SQL and inserts each map again, filling defaults for absent or null values and
 * re-encoding the password at version 1. The same list must be passed to both calls, in that
 * order, and each value's Java type on read must match the cast used for it on write.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the two upgrade hooks of QCL_IDatabaseInterface for the serverlist table. The class
 * has no instance fields, so each call works only on the database handle and the list passed to
 * it, and the list is the only thing linking the two calls.
 */
public class QCL_ServerListDatabase implements QCL_IDatabaseInterface {
    /**
     * The query, the DROP, the CREATE and the insert all use this one name, so
     * beforeUpgradeVersion reads and drops only a table called exactly this.
     */
    public static final String TABLENAME_SERVERTABLE = "serverlist";

    /**
     * Autoincrement primary key. afterUpgradeVersion puts no value for it, so SQLite assigns new
     * ids in insertion order, and rows used more recently end up with lower ids.
     */
    public static final String COLUMNNAME_ID = "_id";
    /**
     * Declared text not null UNIQUE. Two rows carrying the same value, including two empty
     * strings, cannot both be stored, and afterUpgradeVersion writes an empty string when a map
     * has no id.
     */
    public static final String COLUMNNAME_SERVERUNIQUEID = "unique_id";
    public static final String COLUMNNAME_SERVER_PAIR_ID = "pair_id";
    public static final String COLUMNNAME_SERVERPORT = "port";
    public static final String COLUMNNAME_SERVERHOSTIP = "hostip";
    public static final String COLUMNNAME_SERVERINTERNETIP = "internetip";
    public static final String COLUMNNAME_SERVERLOCALIP = "localip";
    public static final String COLUMNNAME_SERVERMYCLOUDNAS = "mycloudnas";
    public static final String COLUMNNAME_SERVERDDNS = "ddns";
    public static final String COLUMNNAME_LOGINID = "login_id";
    /**
     * Stored encoded through QCL_DatabaseUtil. During the upgrade it is decoded with the version
     * from getSecurityVersion and encoded again with version 1.
     */
    public static final String COLUMNNAME_LOGINPASSWORD = "login_password";
    /**
     * Read with getInt during the upgrade and rebuilt by comparing with 1, unlike most boolean
     * columns here, which travel as strings. A missing value becomes true.
     */
    public static final String COLUMNNAME_REMEMBERPASSWORD = "remember_password";
    /**
     * Also read with getInt. A missing value becomes false, which is the opposite of the
     * remember-password default.
     */
    public static final String COLUMNNAME_SSLLOGIN = "ssl_login";
    public static final String COLUMNNAME_SERVERNAME = "name";
    /**
     * Sort key of the upgrade read, in descending order, so the row list starts with the most
     * recently used server. It is copied as text and becomes an empty string when missing.
     */
    public static final String COLUMNNAME_TIMEUSED = "time_used";
    public static final String COLUMNNAME_SERVERSYSTEMPORT = "system_port";
    public static final String COLUMNNAME_SERVERSYSTEMSSLPORT = "system_ssl_port";
    public static final String COLUMNNAME_SERVERWEBPORT = "web_port";
    public static final String COLUMNNAME_SERVERWEBSSLPORT = "web_ssl_port";
    public static final String COLUMNNAME_WEBDAVPORT = "webdav_port";
    public static final String COLUMNNAME_LOGINREFRESH = "login_refresh";
    public static final String COLUMNNAME_SONGCACHENUMBER = "song_cache_number";
    public static final String COLUMNNAME_PHOTOAUTOUPLOADPATH = "photo_auto_upload_path";
    public static final String COLUMNNAME_NASUID = "nas_uid";
    public static final String COLUMNNAME_FWVERSION = "fw_version";
    public static final String COLUMNNAME_FWNUMBER = "fw_number";
    public static final String COLUMNNAME_FWBUILD = "fw_build";
    public static final String COLUMNNAME_MAC0 = "mac0";
    public static final String COLUMNNAME_MACLIST = "mac_list";
    public static final String COLUMNNAME_INTERNALHTTPPORT = "internal_http_port";
    public static final String COLUMNNAME_INTERNALHTTPSPORT = "internal_https_port";
    public static final String COLUMNNAME_EXTERNALHTTPPORT = "external_http_port";
    public static final String COLUMNNAME_EXTERNALHTTPSPORT = "external_https_port";
    public static final String COLUMNNAME_LASTCONNECTADDRESS = "last_connect_address";
    public static final String COLUMNNAME_LASTCONNECTPORT = "last_connect_port";
    public static final String COLUMNNAME_ALREADYTRYADDRESSLIST = "already_try_address_list";
    public static final String COLUMNNAME_CONNECTLIST = "connect_list";
    public static final String COLUMNNAME_LASTCONNECTTYPE = "last_connect_type";
    public static final String COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY = "remember_login_first_priority";
    public static final String COLUMNNAME_LOGINFIRSTPRIORITY = "login_first_priority";
    public static final String COLUMNNAME_USEAUTOPORT = "use_auto_port";
    public static final String COLUMNNAME_USERINPUTINTERNALPORT = "user_input_internal_port";
    public static final String COLUMNNAME_USERINPUTEXTERNALPORT = "user_input_external_port";
    /**
     * Declared INTEGER, but the upgrade reads it with getString and parses it back with
     * Integer.parseInt, so a stored value must be plain digits for the copy to succeed.
     */
    public static final String COLUMNNAME_USERINPUTPORTMODE = "user_input_port_mode";
    public static final String COLUMNNAME_MODELNAME = "model_name";
    public static final String COLUMNNAME_INTERNALMODELNAME = "internal_model_name";
    public static final String COLUMNNAME_DISPLAYMODELNAME = "display_model_name";
    public static final String COLUMNNAME_ISQGENIE = "is_qgenie";
    public static final String COLUMNNAME_ISGUESTLOGIN = "is_guest_login";
    public static final String COLUMNNAME_UNKNOWNDOMAINIP_VERSION = "unknown_domainip";
    public static final String COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED = "system_cmd_process_failed";
    public static final String COLUMNNAME_USER_HOME = "user_home";
    public static final String COLUMNNAME_QSYNC = "qsync";
    public static final String COLUMNNAME_QSYNC_FOLDER = "qsync_folder";
    public static final String COLUMNNAME_QSYNC_VER = "qsync_ver";
    public static final String COLUMNNAME_IS_SSL_CERTIFICATE_STOERD = "ssl_certificate_stored";
    public static final String COLUMNNAME_PAIR_STATUS = "pair_status";
    public static final String COLUMNNAME_UNPAIR_STATUS = "unpair_status";
    public static final String COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN = "need_to_update_pair_at_next_login";
    public static final String COLUMNNAME_QTOKEN = "qtoken";
    public static final String COLUMNNAME_GROUPUID = "group_uid";
    public static final String COLUMNNAME_HAS_SSL_LOGIN_PASS = "has_ssl_login_pass";
    public static final String COLUMNNAME_IS_NEWSERVER = "is_newserver";
    public static final String COLUMNNAME_IS_SUPPORT_SLEEP_MODE = "is_support_sleep_mode";
    public static final String COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN = "is_check_file_system_not_show_again";

    public static final String COLUMNNAME_ISMONITORFOLDER_NAS = "is_monitorfolder_nas";
    public static final String COLUMNNAME_MONITORFOLDER_UPLOAD_PATH = "monitorfolder_upload_path";
    public static final String COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH = "monitorfolder_upload_displaypath";
    public static final String COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH = "photo_auto_upload_displaypath";
    public static final String COLUMNNAME_OPENIN_DISPLAYPATH = "openin_upload_displaypath";

    public static final String COLUMNNAME_CLOUD_QID = "cloud_qid";
    public static final String COLUMNNAME_CLOUD_DEVICE_ID = "cloud_device_id";
    /**
     * INTEGER not null with no schema default. The upgrade writes -1 when the old row has no
     * value.
     */
    public static final String COLUMNNAME_CLOUD_DEVICE_TYPE = "cloud_device_type";
    public static final String COLUMNNAME_CLOUD_ACCESS_TOKEN = "cloud_access_token";
    public static final String COLUMNNAME_CLOUD_REFRESH_TOKEN = "cloud_refresh_token";
    /**
     * The schema default '1' matches the value afterUpgradeVersion writes when the old row has
     * none, so rows created either way agree.
     */
    public static final String COLUMNNAME_CLOUD_ACCESS_PERMISSION = "cloud_access_permission";
    public static final String COLUMNNAME_CUID = "cuid";
    public static final String COLUMNNAME_RECYCLE = "recycle"; // is_on, is_off
    public static final String COLUMNNAME_METADATA = "metadata";

    public static final String COLUMNNAME_IS_TV_REMOTE_SERVER = "tv_remote_devices";// is_on, is_off
    public static final String COLUMNNAME_ISOPENINNAS = "is_openin_nas";// is_on, is_off
    public static final String COLUMNNAME_OPENIN_UPLOAD_PATH = "openin_upload_path";// path
    /**
     * Carried through the upgrade as a Long (getLong on read, Long cast on write). Both the schema
     * and the upgrade default it to 0.
     */
    public static final String COLUMNNAME_FUNCTION_BIT = "func_bit";
    public static final String COLUMNNAME_TRY_DEFAULT_PORT = "try_default_port";
    public static final String COLUMNNAME_IS_QTS_HERO_SERVER = "is_qts_hero_server";
    /**
     * Handled like func_bit: read as a Long, written back as a Long, default 0 in both places.
     */
    public static final String COLUMNNAME_HOST_TYPE = "host_type";
    public static final String COLUMNNAME_NAS_USER_ID = "NasUserUid";

    /**
     * CREATE TABLE IF NOT EXISTS leaves an existing table and its old schema untouched. Any not
     * null column without a DEFAULT needs a value from afterUpgradeVersion, or every insert fails
     * on that constraint. At present each such column gets one. Columns that are nullable or have
     * a DEFAULT (cloud_access_permission, func_bit, host_type) may be left out of an insert.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_SERVERTABLE + " ("
            + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
            + COLUMNNAME_SERVERUNIQUEID + " text not null UNIQUE, "
            + COLUMNNAME_SERVER_PAIR_ID + " text, "
            + COLUMNNAME_SERVERNAME + " text not null, "
            + COLUMNNAME_SERVERHOSTIP + " text not null, "
            + COLUMNNAME_SERVERINTERNETIP + " text, "
            + COLUMNNAME_SERVERLOCALIP + " text, "
            + COLUMNNAME_SERVERMYCLOUDNAS + " text, "
            + COLUMNNAME_SERVERDDNS + " text, "
            + COLUMNNAME_LOGINID + " text, "
            + COLUMNNAME_LOGINPASSWORD + " text, "
            + COLUMNNAME_REMEMBERPASSWORD + " BOOLEAN not null,"
            + COLUMNNAME_SSLLOGIN + " BOOLEAN not null,"
            + COLUMNNAME_SERVERPORT + " INTEGER not null,"
            + COLUMNNAME_SERVERSYSTEMPORT + " INTEGER not null,"
            + COLUMNNAME_SERVERSYSTEMSSLPORT + " INTEGER not null,"
            + COLUMNNAME_SERVERWEBPORT + " INTEGER not null,"
            + COLUMNNAME_SERVERWEBSSLPORT + " INTEGER not null,"
            + COLUMNNAME_TIMEUSED + " DATETIME not null,"
            + COLUMNNAME_WEBDAVPORT + " text, "
            + COLUMNNAME_LOGINREFRESH + " text, "
            + COLUMNNAME_SONGCACHENUMBER + " text, "
            + COLUMNNAME_PHOTOAUTOUPLOADPATH + " text, "
            + COLUMNNAME_NASUID + " text, "
            + COLUMNNAME_FWVERSION + " text, "
            + COLUMNNAME_FWNUMBER + " text, "
            + COLUMNNAME_FWBUILD + " text, "
            + COLUMNNAME_MAC0 + " text, "
            + COLUMNNAME_MACLIST + " text, "
            + COLUMNNAME_INTERNALHTTPPORT + " text, "
            + COLUMNNAME_INTERNALHTTPSPORT + " text, "
            + COLUMNNAME_EXTERNALHTTPPORT + " text, "
            + COLUMNNAME_EXTERNALHTTPSPORT + " text, "
            + COLUMNNAME_LASTCONNECTADDRESS + " text, "
            + COLUMNNAME_LASTCONNECTPORT + " text, "
            + COLUMNNAME_ALREADYTRYADDRESSLIST + " text, "
            + COLUMNNAME_CONNECTLIST + " text, "
            + COLUMNNAME_LASTCONNECTTYPE + " text, "
            + COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY + " text, "
            + COLUMNNAME_USEAUTOPORT + " BOOLEAN not null,"
            + COLUMNNAME_USERINPUTINTERNALPORT + " text, "
            + COLUMNNAME_USERINPUTEXTERNALPORT + " text, "
            + COLUMNNAME_USERINPUTPORTMODE + " INTEGER not null,"
            + COLUMNNAME_MODELNAME + " text, "
            + COLUMNNAME_INTERNALMODELNAME + " text, "
            + COLUMNNAME_DISPLAYMODELNAME + " text, "
            + COLUMNNAME_ISQGENIE + " BOOLEAN not null,"
            + COLUMNNAME_ISGUESTLOGIN + " BOOLEAN not null,"
            + COLUMNNAME_LOGINFIRSTPRIORITY + " text, "
            + COLUMNNAME_UNKNOWNDOMAINIP_VERSION + " BOOLEAN not null, "
            + COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED + " BOOLEAN not null, "
            + COLUMNNAME_USER_HOME + " BOOLEAN not null, "
            + COLUMNNAME_QSYNC + " BOOLEAN not null, "
            + COLUMNNAME_QSYNC_FOLDER + " BOOLEAN not null, "
            + COLUMNNAME_QSYNC_VER + " text, "
            + COLUMNNAME_IS_SSL_CERTIFICATE_STOERD + " BOOLEAN not null, "
            + COLUMNNAME_PAIR_STATUS + " INTEGER not null, "
            + COLUMNNAME_UNPAIR_STATUS + " INTEGER not null, "
            + COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN + " BOOLEAN not null, "
            + COLUMNNAME_QTOKEN + " text, "
            + COLUMNNAME_GROUPUID + " text,"
            + COLUMNNAME_IS_TV_REMOTE_SERVER + " BOOLEAN, "
            + COLUMNNAME_ISOPENINNAS + " BOOLEAN not null, "
            + COLUMNNAME_OPENIN_UPLOAD_PATH + " text, "
            + COLUMNNAME_HAS_SSL_LOGIN_PASS + " BOOLEAN not null, "
            + COLUMNNAME_NAS_USER_ID + " text, "
            + COLUMNNAME_IS_NEWSERVER + " BOOLEAN not null, "
            + COLUMNNAME_IS_SUPPORT_SLEEP_MODE + " BOOLEAN not null, "
            + COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN + " BOOLEAN, "
            + COLUMNNAME_ISMONITORFOLDER_NAS + " BOOLEAN not null, "
            + COLUMNNAME_MONITORFOLDER_UPLOAD_PATH + " text, "
            + COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH + " text, "
            + COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH + " text, "
            + COLUMNNAME_OPENIN_DISPLAYPATH + " text, "
            + COLUMNNAME_CLOUD_QID + " text, "
            + COLUMNNAME_CLOUD_DEVICE_ID + " text, "
            + COLUMNNAME_CLOUD_DEVICE_TYPE + " INTEGER not null, "
            + COLUMNNAME_CLOUD_ACCESS_TOKEN + " text, "
            + COLUMNNAME_CLOUD_REFRESH_TOKEN + " text, "
            + COLUMNNAME_CLOUD_ACCESS_PERMISSION + " text DEFAULT '1', "
            + COLUMNNAME_FUNCTION_BIT + " INTEGER DEFAULT 0, "
            + COLUMNNAME_CUID + " text, "
            + COLUMNNAME_RECYCLE + " BOOLEAN, "
            + COLUMNNAME_METADATA + " BLOB, "
            + COLUMNNAME_TRY_DEFAULT_PORT + " BOOLEAN not null, "
            + COLUMNNAME_IS_QTS_HERO_SERVER + " BOOLEAN not null, "
            + COLUMNNAME_HOST_TYPE + " INTEGER DEFAULT 0"
            + ");";
    /**
     * Copies the current rows into dataList and then drops the table. It returns false, without
     * touching either, when db or dataList is null. On any exception it also returns false, and
     * the table is still present, because the DROP is the last statement in the try block. Rows
     * copied before the failure stay in dataList.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        DebugLog.log("[QNAP]---QCL_ServerListDatabase beforeUpgradeVersion");
        // Both arguments are needed: without a list there is nowhere to keep the rows once the
        // table is gone.
        if (db == null) {
            return false;
        } else if (dataList == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Read once before the row query, so every password in this pass is decoded with the
            // same version. It runs inside the try, so any exception it throws leads to the false
            // return below.
            int securityVersion = getSecurityVersion(db);
            // A null projection selects every column the current table has. The getColumnIndex
            // checks below therefore adapt to whichever older schema is on disk, reading only the
            // columns that exist.
            cursor = db.query(TABLENAME_SERVERTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
            if (cursor != null) {
                // moveToFirst is false for an empty table. No maps are added, yet the table is
                // still dropped and true returned; afterUpgradeVersion then recreates the table
                // but returns false for the empty list.
                if (cursor.moveToFirst()) {
                    do {
                        // One map per row, keyed by the column-name constants. A column missing
                        // from the old schema gets no key, and a SQL NULL read with getString is
                        // stored as a null value. afterUpgradeVersion treats both cases alike by
                        // keeping its default.
                        HashMap<String, Object> saveMap = new HashMap<String, Object>();
                        String unique_id = "";

                        // Rows without a unique id fall back to the row id
                        if (cursor.getColumnIndex(COLUMNNAME_ID) != -1) {
                            // The row id is taken as text so it can stand in for unique_id. For
                            // example, a row with _id 7 and no unique_id column is saved with
                            // unique_id "7". If _id is missing too, the value stays the empty
                            // string.
                            unique_id = cursor.getString(cursor.getColumnIndex(COLUMNNAME_ID));
                            saveMap.put(COLUMNNAME_ID, unique_id);
                        }
                        // This check must follow the _id read above, because its else branch
                        // reuses that value.
                        if (cursor.getColumnIndex(COLUMNNAME_SERVERUNIQUEID) != -1) {
                            saveMap.put(COLUMNNAME_SERVERUNIQUEID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVERUNIQUEID)));
                        } else {
                            saveMap.put(COLUMNNAME_SERVERUNIQUEID, unique_id);
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SERVER_PAIR_ID) != -1) {
                            saveMap.put(COLUMNNAME_SERVER_PAIR_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_PAIR_ID)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SERVERNAME) != -1) {
                            saveMap.put(COLUMNNAME_SERVERNAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVERNAME)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SERVERHOSTIP) != -1) {
                            saveMap.put(COLUMNNAME_SERVERHOSTIP, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVERHOSTIP)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SERVERINTERNETIP) != -1) {
                            saveMap.put(COLUMNNAME_SERVERINTERNETIP, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVERINTERNETIP)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SERVERLOCALIP) != -1) {
                            saveMap.put(COLUMNNAME_SERVERLOCALIP, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVERLOCALIP)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SERVERMYCLOUDNAS) != -1) {
                            saveMap.put(COLUMNNAME_SERVERMYCLOUDNAS, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVERMYCLOUDNAS)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SERVERDDNS) != -1) {
                            saveMap.put(COLUMNNAME_SERVERDDNS, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVERDDNS)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_LOGINID) != -1) {
                            saveMap.put(COLUMNNAME_LOGINID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_LOGINID)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_LOGINPASSWORD) != -1) {
                            // The map holds the decoded password, using the version from
                            // getSecurityVersion. afterUpgradeVersion encodes it again, so the two
                            // calls must not be run against maps from another source without this
                            // step.
                            saveMap.put(COLUMNNAME_LOGINPASSWORD, QCL_DatabaseUtil.passwordDecode(cursor.getString(cursor.getColumnIndex(COLUMNNAME_LOGINPASSWORD)), securityVersion));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_REMEMBERPASSWORD) != -1) {
                            // Stored as an Integer because afterUpgradeVersion casts it to Integer
                            // and compares with 1. Reading it as a string here would make that
                            // cast throw and end the copy.
                            saveMap.put(COLUMNNAME_REMEMBERPASSWORD, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_REMEMBERPASSWORD)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SSLLOGIN) != -1) {
                            saveMap.put(COLUMNNAME_SSLLOGIN, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_SSLLOGIN)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SERVERPORT) != -1) {
                            // Port columns travel as Integer. afterUpgradeVersion casts them back
                            // with (Integer), so the getter here and that cast must change
                            // together.
                            saveMap.put(COLUMNNAME_SERVERPORT, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_SERVERPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_TIMEUSED) != -1) {
                            // Kept as text. It is written back unchanged, so the stored format
                            // passes through as it was.
                            saveMap.put(COLUMNNAME_TIMEUSED, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SERVERSYSTEMPORT) != -1) {
                            saveMap.put(COLUMNNAME_SERVERSYSTEMPORT, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_SERVERSYSTEMPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SERVERSYSTEMSSLPORT) != -1) {
                            saveMap.put(COLUMNNAME_SERVERSYSTEMSSLPORT, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_SERVERSYSTEMSSLPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SERVERWEBPORT) != -1) {
                            saveMap.put(COLUMNNAME_SERVERWEBPORT, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_SERVERWEBPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SERVERWEBSSLPORT) != -1) {
                            saveMap.put(COLUMNNAME_SERVERWEBSSLPORT, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_SERVERWEBSSLPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_WEBDAVPORT) != -1) {
                            // This column and the other text port columns below are read as
                            // strings and written back as strings, with their own defaults when
                            // absent.
                            saveMap.put(COLUMNNAME_WEBDAVPORT, cursor.getString(cursor.getColumnIndex(COLUMNNAME_WEBDAVPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_LOGINREFRESH) != -1) {
                            saveMap.put(COLUMNNAME_LOGINREFRESH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_LOGINREFRESH)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SONGCACHENUMBER) != -1) {
                            saveMap.put(COLUMNNAME_SONGCACHENUMBER, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SONGCACHENUMBER)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_PHOTOAUTOUPLOADPATH) != -1) {
                            saveMap.put(COLUMNNAME_PHOTOAUTOUPLOADPATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_PHOTOAUTOUPLOADPATH)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_NASUID) != -1) {
                            saveMap.put(COLUMNNAME_NASUID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_NASUID)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_FWVERSION) != -1) {
                            saveMap.put(COLUMNNAME_FWVERSION, cursor.getString(cursor.getColumnIndex(COLUMNNAME_FWVERSION)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_FWNUMBER) != -1) {
                            saveMap.put(COLUMNNAME_FWNUMBER, cursor.getString(cursor.getColumnIndex(COLUMNNAME_FWNUMBER)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_FWBUILD) != -1) {
                            saveMap.put(COLUMNNAME_FWBUILD, cursor.getString(cursor.getColumnIndex(COLUMNNAME_FWBUILD)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_MAC0) != -1) {
                            saveMap.put(COLUMNNAME_MAC0, cursor.getString(cursor.getColumnIndex(COLUMNNAME_MAC0)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_MACLIST) != -1) {
                            saveMap.put(COLUMNNAME_MACLIST, cursor.getString(cursor.getColumnIndex(COLUMNNAME_MACLIST)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_INTERNALHTTPPORT) != -1) {
                            saveMap.put(COLUMNNAME_INTERNALHTTPPORT, cursor.getString(cursor.getColumnIndex(COLUMNNAME_INTERNALHTTPPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_INTERNALHTTPSPORT) != -1) {
                            saveMap.put(COLUMNNAME_INTERNALHTTPSPORT, cursor.getString(cursor.getColumnIndex(COLUMNNAME_INTERNALHTTPSPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_EXTERNALHTTPPORT) != -1) {
                            saveMap.put(COLUMNNAME_EXTERNALHTTPPORT, cursor.getString(cursor.getColumnIndex(COLUMNNAME_EXTERNALHTTPPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_EXTERNALHTTPSPORT) != -1) {
                            saveMap.put(COLUMNNAME_EXTERNALHTTPSPORT, cursor.getString(cursor.getColumnIndex(COLUMNNAME_EXTERNALHTTPSPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_LASTCONNECTADDRESS) != -1) {
                            saveMap.put(COLUMNNAME_LASTCONNECTADDRESS, cursor.getString(cursor.getColumnIndex(COLUMNNAME_LASTCONNECTADDRESS)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_LASTCONNECTPORT) != -1) {
                            saveMap.put(COLUMNNAME_LASTCONNECTPORT, cursor.getString(cursor.getColumnIndex(COLUMNNAME_LASTCONNECTPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_ALREADYTRYADDRESSLIST) != -1) {
                            saveMap.put(COLUMNNAME_ALREADYTRYADDRESSLIST, cursor.getString(cursor.getColumnIndex(COLUMNNAME_ALREADYTRYADDRESSLIST)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_CONNECTLIST) != -1) {
                            saveMap.put(COLUMNNAME_CONNECTLIST, cursor.getString(cursor.getColumnIndex(COLUMNNAME_CONNECTLIST)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_LASTCONNECTTYPE) != -1) {
                            saveMap.put(COLUMNNAME_LASTCONNECTTYPE,cursor.getString(cursor.getColumnIndex(COLUMNNAME_LASTCONNECTTYPE)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY) != -1) {
                            saveMap.put(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY, cursor.getString(cursor.getColumnIndex(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_USEAUTOPORT) != -1) {
                            // Boolean columns read with getString come back as "1" or "0" when
                            // they were written from Java booleans, because SQLite holds those as
                            // integers. afterUpgradeVersion rebuilds each flag with equals("1"),
                            // so "1" gives true and "0" gives false.
                            saveMap.put(COLUMNNAME_USEAUTOPORT, cursor.getString(cursor.getColumnIndex(COLUMNNAME_USEAUTOPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_USERINPUTINTERNALPORT) != -1) {
                            saveMap.put(COLUMNNAME_USERINPUTINTERNALPORT, cursor.getString(cursor.getColumnIndex(COLUMNNAME_USERINPUTINTERNALPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_USERINPUTEXTERNALPORT) != -1) {
                            saveMap.put(COLUMNNAME_USERINPUTEXTERNALPORT, cursor.getString(cursor.getColumnIndex(COLUMNNAME_USERINPUTEXTERNALPORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_USERINPUTPORTMODE) != -1) {
                            // The INTEGER column is read as a string here. afterUpgradeVersion
                            // parses it with Integer.parseInt instead of casting it.
                            saveMap.put(COLUMNNAME_USERINPUTPORTMODE, cursor.getString(cursor.getColumnIndex(COLUMNNAME_USERINPUTPORTMODE)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_MODELNAME) != -1) {
                            saveMap.put(COLUMNNAME_MODELNAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_MODELNAME)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_INTERNALMODELNAME) != -1) {
                            saveMap.put(COLUMNNAME_INTERNALMODELNAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_INTERNALMODELNAME)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_DISPLAYMODELNAME) != -1) {
                            saveMap.put(COLUMNNAME_DISPLAYMODELNAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_DISPLAYMODELNAME)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_ISQGENIE) != -1) {
                            saveMap.put(COLUMNNAME_ISQGENIE, cursor.getString(cursor.getColumnIndex(COLUMNNAME_ISQGENIE)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_ISGUESTLOGIN) != -1) {
                            saveMap.put(COLUMNNAME_ISGUESTLOGIN, cursor.getString(cursor.getColumnIndex(COLUMNNAME_ISGUESTLOGIN)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_LOGINFIRSTPRIORITY) != -1) {
                            saveMap.put(COLUMNNAME_LOGINFIRSTPRIORITY, cursor.getString(cursor.getColumnIndex(COLUMNNAME_LOGINFIRSTPRIORITY)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_UNKNOWNDOMAINIP_VERSION) != -1) {
                            saveMap.put(COLUMNNAME_UNKNOWNDOMAINIP_VERSION, cursor.getString(cursor.getColumnIndex(COLUMNNAME_UNKNOWNDOMAINIP_VERSION)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED) != -1) {
                            saveMap.put(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_USER_HOME) != -1) {
                            saveMap.put(COLUMNNAME_USER_HOME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_USER_HOME)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_QSYNC) != -1) {
                            saveMap.put(COLUMNNAME_QSYNC, cursor.getString(cursor.getColumnIndex(COLUMNNAME_QSYNC)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_QSYNC_FOLDER) != -1) {
                            saveMap.put(COLUMNNAME_QSYNC_FOLDER, cursor.getString(cursor.getColumnIndex(COLUMNNAME_QSYNC_FOLDER)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_QSYNC_VER) != -1) {
                            saveMap.put(COLUMNNAME_QSYNC_VER, cursor.getString(cursor.getColumnIndex(COLUMNNAME_QSYNC_VER)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD) != -1) {
                            saveMap.put(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD, cursor.getString(cursor.getColumnIndex(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_PAIR_STATUS) != -1) {
                            // Pair and unpair status are read with getInt, so they must be cast to
                            // Integer on the way back.
                            saveMap.put(COLUMNNAME_PAIR_STATUS, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_PAIR_STATUS)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_UNPAIR_STATUS) != -1) {
                            saveMap.put(COLUMNNAME_UNPAIR_STATUS, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_UNPAIR_STATUS)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN) != -1) {
                            saveMap.put(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN, cursor.getString(cursor.getColumnIndex(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_QTOKEN) != -1) {
                            saveMap.put(COLUMNNAME_QTOKEN, cursor.getString(cursor.getColumnIndex(COLUMNNAME_QTOKEN)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_GROUPUID) != -1) {
                            saveMap.put(COLUMNNAME_GROUPUID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_GROUPUID)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_IS_TV_REMOTE_SERVER) != -1) {
                            saveMap.put(COLUMNNAME_IS_TV_REMOTE_SERVER, cursor.getString(cursor.getColumnIndex(COLUMNNAME_IS_TV_REMOTE_SERVER)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_ISOPENINNAS) != -1) {
                            saveMap.put(COLUMNNAME_ISOPENINNAS, cursor.getString(cursor.getColumnIndex(COLUMNNAME_ISOPENINNAS)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_OPENIN_UPLOAD_PATH) != -1) {
                            saveMap.put(COLUMNNAME_OPENIN_UPLOAD_PATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_OPENIN_UPLOAD_PATH)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_HAS_SSL_LOGIN_PASS) != -1) {
                            saveMap.put(COLUMNNAME_HAS_SSL_LOGIN_PASS, cursor.getString(cursor.getColumnIndex(COLUMNNAME_HAS_SSL_LOGIN_PASS)));
                        }
                        if ( cursor.getColumnIndex(COLUMNNAME_NAS_USER_ID) != -1) {
                            saveMap.put(COLUMNNAME_NAS_USER_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_NAS_USER_ID)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_IS_NEWSERVER) != -1) {
                            saveMap.put(COLUMNNAME_IS_NEWSERVER, cursor.getString(cursor.getColumnIndex(COLUMNNAME_IS_NEWSERVER)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_IS_SUPPORT_SLEEP_MODE) != -1) {
                            saveMap.put(COLUMNNAME_IS_SUPPORT_SLEEP_MODE, cursor.getString(cursor.getColumnIndex(COLUMNNAME_IS_SUPPORT_SLEEP_MODE)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN) != -1) {
                            saveMap.put(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN, cursor.getString(cursor.getColumnIndex(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_ISMONITORFOLDER_NAS) != -1) {
                            saveMap.put(COLUMNNAME_ISMONITORFOLDER_NAS, cursor.getString(cursor.getColumnIndex(COLUMNNAME_ISMONITORFOLDER_NAS)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH) != -1) {
                            saveMap.put(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH) != -1) {
                            saveMap.put(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH) != -1) {
                            saveMap.put(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_OPENIN_DISPLAYPATH) != -1) {
                            saveMap.put(COLUMNNAME_OPENIN_DISPLAYPATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_OPENIN_DISPLAYPATH)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_CLOUD_QID) != -1) {
                            saveMap.put(COLUMNNAME_CLOUD_QID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_CLOUD_QID)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_CLOUD_DEVICE_ID) != -1) {
                            saveMap.put(COLUMNNAME_CLOUD_DEVICE_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_CLOUD_DEVICE_ID)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_CLOUD_DEVICE_TYPE) != -1) {
                            // Read as an Integer to match the (Integer) cast and the -1 default in
                            // afterUpgradeVersion.
                            saveMap.put(COLUMNNAME_CLOUD_DEVICE_TYPE, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_CLOUD_DEVICE_TYPE)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_CLOUD_ACCESS_TOKEN) != -1) {
                            saveMap.put(COLUMNNAME_CLOUD_ACCESS_TOKEN, cursor.getString(cursor.getColumnIndex(COLUMNNAME_CLOUD_ACCESS_TOKEN)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_CLOUD_REFRESH_TOKEN) != -1) {
                            saveMap.put(COLUMNNAME_CLOUD_REFRESH_TOKEN, cursor.getString(cursor.getColumnIndex(COLUMNNAME_CLOUD_REFRESH_TOKEN)));
                        }

                        if (cursor.getColumnIndex(COLUMNNAME_CLOUD_ACCESS_PERMISSION) != -1) {
                            saveMap.put(COLUMNNAME_CLOUD_ACCESS_PERMISSION, cursor.getString(cursor.getColumnIndex(COLUMNNAME_CLOUD_ACCESS_PERMISSION)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_FUNCTION_BIT) != -1) {
                            // getLong yields a Long, and afterUpgradeVersion casts this key to
                            // Long. Switching to getInt would produce an Integer and a
                            // ClassCastException there.
                            saveMap.put(COLUMNNAME_FUNCTION_BIT, cursor.getLong(cursor.getColumnIndex(COLUMNNAME_FUNCTION_BIT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_CUID) != -1) {
                            saveMap.put(COLUMNNAME_CUID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_CUID)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_RECYCLE) != -1) {
                            saveMap.put(COLUMNNAME_RECYCLE, cursor.getString(cursor.getColumnIndex(COLUMNNAME_RECYCLE)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_METADATA) != -1) {
                            // The blob is kept as a byte array and written back with
                            // ContentValues.put(byte[]).
                            saveMap.put(COLUMNNAME_METADATA, cursor.getBlob(cursor.getColumnIndex(COLUMNNAME_METADATA)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_TRY_DEFAULT_PORT) != -1) {
                            saveMap.put(COLUMNNAME_TRY_DEFAULT_PORT, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TRY_DEFAULT_PORT)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_IS_QTS_HERO_SERVER) != -1) {
                            saveMap.put(COLUMNNAME_IS_QTS_HERO_SERVER, cursor.getString(cursor.getColumnIndex(COLUMNNAME_IS_QTS_HERO_SERVER)));
                        }
                        if (cursor.getColumnIndex(COLUMNNAME_HOST_TYPE) != -1) {
                            // getLong here pairs with the (Long) cast on the write side, as with
                            // func_bit.
                            saveMap.put(COLUMNNAME_HOST_TYPE, cursor.getLong(cursor.getColumnIndex(COLUMNNAME_HOST_TYPE)));
                        }

                        // Maps are appended in cursor order, so the list runs from the most recent
                        // to the least recent time_used.
                        dataList.add(saveMap);
                        // Advancing before the isAfterLast test ends the loop right after the last
                        // row has been copied.
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
            }
            // Runs only after every row has been copied. From here on the old data exists only in
            // dataList, so the caller must keep the list and pass it to afterUpgradeVersion.
            db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_SERVERTABLE);
        } catch (Exception ex) {
            // Any failure in the read or the drop is logged and reported as false. Rows collected
            // so far are not removed from dataList.
            DebugLog.log(ex);
            return false;
        } finally {
            // Closed on every path, including the early false return from the catch block.
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Recreates the table and inserts one row per map, in list order. It returns false for a null
     * db or list, and for an empty list, after the table has already been created. On an exception
     * during the inserts it also returns false, and rows inserted before the failure remain.
     * Otherwise it returns true, whatever each insert reported.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        DebugLog.log("[QNAP]---QCL_ServerListDatabase afterUpgradeVersion");
        if (db == null) {
            return false;
        } else if (dataList == null) {
            return false;
        }
        // Placed before the try, so a failure to create the table is thrown to the caller instead
        // of being turned into false. Because of IF NOT EXISTS, a table left in place by a failed
        // beforeUpgradeVersion keeps its old schema and receives these inserts.
        db.execSQL(CREATE_TABLE_SQL);
        try {
            // dataList is already known to be non-null here, so the size test is what sends an
            // empty list to the false branch.
            if (dataList != null && dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    // The maps are expected to come from beforeUpgradeVersion, with its key names
                    // and value types. A missing or null key simply leaves that field's default.
                    HashMap<String, Object> saveData = dataList.get(i);
                    ContentValues saveValues = new ContentValues();
                    String unique_id = "";
                    // Every field below follows one pattern: start from a default, replace it with
                    // the saved value when the key is present and non-null, then put it into
                    // ContentValues. This gives each new-schema column a value even when the old
                    // schema lacked it.
                    if (saveData.get(COLUMNNAME_SERVERUNIQUEID) != null) {
                        unique_id = (String) saveData.get(COLUMNNAME_SERVERUNIQUEID);
                    }
                    // An empty unique_id still satisfies not null. However, the UNIQUE constraint
                    // allows only one such row, so a second map without an id is refused by the
                    // insert.
                    saveValues.put(COLUMNNAME_SERVERUNIQUEID, unique_id);

                    String pair_id = "";
                    if (saveData.get(COLUMNNAME_SERVER_PAIR_ID) != null) {
                        pair_id = (String) saveData.get(COLUMNNAME_SERVER_PAIR_ID);
                    }
                    saveValues.put(COLUMNNAME_SERVER_PAIR_ID, pair_id);

                    String name = "";
                    if (saveData.get(COLUMNNAME_SERVERNAME) != null) {
                        name = (String) saveData.get(COLUMNNAME_SERVERNAME);
                    }
                    // Name and host address default to empty strings so the not null constraints
                    // on those columns hold for rows that had no value.
                    saveValues.put(COLUMNNAME_SERVERNAME, name);

                    String hostip = "";
                    if (saveData.get(COLUMNNAME_SERVERHOSTIP) != null) {
                        hostip = (String) saveData.get(COLUMNNAME_SERVERHOSTIP);
                    }
                    saveValues.put(COLUMNNAME_SERVERHOSTIP, hostip);

                    String internetip = "";
                    if (saveData.get(COLUMNNAME_SERVERINTERNETIP) != null) {
                        internetip = (String) saveData.get(COLUMNNAME_SERVERINTERNETIP);
                    }
                    saveValues.put(COLUMNNAME_SERVERINTERNETIP, internetip);

                    String localip = "";
                    if (saveData.get(COLUMNNAME_SERVERLOCALIP) != null) {
                        localip = (String) saveData.get(COLUMNNAME_SERVERLOCALIP);
                    }
                    saveValues.put(COLUMNNAME_SERVERLOCALIP, localip);

                    String mycloudnas = "";
                    if (saveData.get(COLUMNNAME_SERVERMYCLOUDNAS) != null) {
                        mycloudnas = (String) saveData.get(COLUMNNAME_SERVERMYCLOUDNAS);
                    }
                    saveValues.put(COLUMNNAME_SERVERMYCLOUDNAS, mycloudnas);

                    String ddns = "";
                    if (saveData.get(COLUMNNAME_SERVERDDNS) != null) {
                        ddns = (String) saveData.get(COLUMNNAME_SERVERDDNS);
                    }
                    saveValues.put(COLUMNNAME_SERVERDDNS, ddns);

                    String loginid = "";
                    if (saveData.get(COLUMNNAME_LOGINID) != null) {
                        loginid = (String) saveData.get(COLUMNNAME_LOGINID);
                    }
                    saveValues.put(COLUMNNAME_LOGINID, loginid);

                    String loginpassword = "";
                    if (saveData.get(COLUMNNAME_LOGINPASSWORD) != null) {
                        // Encodes with version 1, whatever version the password was decoded with.
                        // A missing or null password is stored as an empty string without going
                        // through passwordEncode.
                        loginpassword = QCL_DatabaseUtil.passwordEncode((String) saveData.get(COLUMNNAME_LOGINPASSWORD), 1);
                    }
                    saveValues.put(COLUMNNAME_LOGINPASSWORD, loginpassword);

                    // A missing key gives true; otherwise the flag is true only when the Integer
                    // equals 1. For example, a stored 0 gives false, and no key at all gives true.
                    saveValues.put(COLUMNNAME_REMEMBERPASSWORD, saveData.get(COLUMNNAME_REMEMBERPASSWORD) == null || (Integer) saveData.get(COLUMNNAME_REMEMBERPASSWORD) == 1);

                    // The same shape with the opposite default: a missing key gives false, and a
                    // stored 1 gives true.
                    saveValues.put(COLUMNNAME_SSLLOGIN, saveData.get(COLUMNNAME_SSLLOGIN) != null && (Integer) saveData.get(COLUMNNAME_SSLLOGIN) == 1);

                    // When the old row had no port, the default is the SSL-off system port
                    // constant from QCL_QNAPCommonResource. A present value must be the Integer
                    // that getInt produced.
                    int port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
                    if (saveData.get(COLUMNNAME_SERVERPORT) != null) {
                        port = (Integer) saveData.get(COLUMNNAME_SERVERPORT);
                    }
                    saveValues.put(COLUMNNAME_SERVERPORT, port);

                    int systemport = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
                    if (saveData.get(COLUMNNAME_SERVERSYSTEMPORT) != null) {
                        systemport = (Integer) saveData.get(COLUMNNAME_SERVERSYSTEMPORT);
                    }
                    saveValues.put(COLUMNNAME_SERVERSYSTEMPORT, systemport);

                    // The SSL port default comes from the SSL-on constant, unlike the two port
                    // columns above.
                    int systemsslport = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
                    if (saveData.get(COLUMNNAME_SERVERSYSTEMSSLPORT) != null) {
                        systemsslport = (Integer) saveData.get(COLUMNNAME_SERVERSYSTEMSSLPORT);
                    }
                    saveValues.put(COLUMNNAME_SERVERSYSTEMSSLPORT, systemsslport);

                    // Fixed defaults are used when the old schema had no web port columns: 80 here
                    // and 8081 for the SSL web port below.
                    int webport = 80;
                    if (saveData.get(COLUMNNAME_SERVERWEBPORT) != null) {
                        webport = (Integer) saveData.get(COLUMNNAME_SERVERWEBPORT);
                    }
                    saveValues.put(COLUMNNAME_SERVERWEBPORT, webport);

                    int webSSLport = 8081;
                    if (saveData.get(COLUMNNAME_SERVERWEBSSLPORT) != null) {
                        webSSLport = (Integer) saveData.get(COLUMNNAME_SERVERWEBSSLPORT);
                    }
                    saveValues.put(COLUMNNAME_SERVERWEBSSLPORT, webSSLport);

                    String timeused = "";
                    if (saveData.get(COLUMNNAME_TIMEUSED) != null) {
                        timeused = (String) saveData.get(COLUMNNAME_TIMEUSED);
                    }
                    // DATETIME not null accepts the empty string, because SQLite does not enforce
                    // a date format and stores the value as text.
                    saveValues.put(COLUMNNAME_TIMEUSED, timeused);

                    // This column is text in the schema, so its default is the string "80", not
                    // the integer.
                    String webdavport = "80";
                    if (saveData.get(COLUMNNAME_WEBDAVPORT) != null) {
                        webdavport = (String) saveData.get(COLUMNNAME_WEBDAVPORT);
                    }
                    saveValues.put(COLUMNNAME_WEBDAVPORT, webdavport);

                    String loginrefresh = "";
                    if (saveData.get(COLUMNNAME_LOGINREFRESH) != null) {
                        loginrefresh = (String) saveData.get(COLUMNNAME_LOGINREFRESH);
                    }
                    saveValues.put(COLUMNNAME_LOGINREFRESH, loginrefresh);

                    // Song cache count, default "0", kept as text like the column.
                    String songcacheNumber = "0";
                    if (saveData.get(COLUMNNAME_SONGCACHENUMBER) != null) {
                        songcacheNumber = (String) saveData.get(COLUMNNAME_SONGCACHENUMBER);
                    }
                    saveValues.put(COLUMNNAME_SONGCACHENUMBER, songcacheNumber);

                    String photoautouploadpath = "";
                    if (saveData.get(COLUMNNAME_PHOTOAUTOUPLOADPATH) != null) {
                        photoautouploadpath = (String) saveData.get(COLUMNNAME_PHOTOAUTOUPLOADPATH);
                    }
                    saveValues.put(COLUMNNAME_PHOTOAUTOUPLOADPATH, photoautouploadpath);

                    String nasuid = "";
                    if (saveData.get(COLUMNNAME_NASUID) != null) {
                        nasuid = (String) saveData.get(COLUMNNAME_NASUID);
                    }
                    saveValues.put(COLUMNNAME_NASUID, nasuid);


                    String fwversion = "";
                    if (saveData.get(COLUMNNAME_FWVERSION) != null) {
                        fwversion = (String) saveData.get(COLUMNNAME_FWVERSION);
                    }
                    saveValues.put(COLUMNNAME_FWVERSION, fwversion);

                    String fwnumber = "";
                    if (saveData.get(COLUMNNAME_FWNUMBER) != null) {
                        fwnumber = (String) saveData.get(COLUMNNAME_FWNUMBER);
                    }
                    saveValues.put(COLUMNNAME_FWNUMBER, fwnumber);

                    String fwbuild = "";
                    if (saveData.get(COLUMNNAME_FWBUILD) != null) {
                        fwbuild = (String) saveData.get(COLUMNNAME_FWBUILD);
                    }
                    saveValues.put(COLUMNNAME_FWBUILD, fwbuild);

                    String mac0 = "";
                    if (saveData.get(COLUMNNAME_MAC0) != null) {
                        mac0 = (String) saveData.get(COLUMNNAME_MAC0);
                    }
                    saveValues.put(COLUMNNAME_MAC0, mac0);

                    String macList = "";
                    if (saveData.get(COLUMNNAME_MACLIST) != null) {
                        macList = (String) saveData.get(COLUMNNAME_MACLIST);
                    }
                    saveValues.put(COLUMNNAME_MACLIST, macList);

                    // This and the other three internal and external port columns default to the
                    // string "-1" when the old row has no value.
                    String internalHttpPort = "-1";
                    if (saveData.get(COLUMNNAME_INTERNALHTTPPORT) != null) {
                        internalHttpPort = (String) saveData.get(COLUMNNAME_INTERNALHTTPPORT);
                    }
                    saveValues.put(COLUMNNAME_INTERNALHTTPPORT, internalHttpPort);

                    String internalHttpsPort ="-1";
                    if (saveData.get(COLUMNNAME_INTERNALHTTPSPORT) != null) {
                        internalHttpsPort = (String) saveData.get(COLUMNNAME_INTERNALHTTPSPORT);
                    }
                    saveValues.put(COLUMNNAME_INTERNALHTTPSPORT, internalHttpsPort);

                    String externalHttpPort = "-1";
                    if (saveData.get(COLUMNNAME_EXTERNALHTTPPORT) != null) {
                        externalHttpPort = (String) saveData.get(COLUMNNAME_EXTERNALHTTPPORT);
                    }
                    saveValues.put(COLUMNNAME_EXTERNALHTTPPORT, externalHttpPort);

                    String externalHttpsPort = "-1";
                    if (saveData.get(COLUMNNAME_EXTERNALHTTPSPORT) != null) {
                        externalHttpsPort = (String) saveData.get(COLUMNNAME_EXTERNALHTTPSPORT);
                    }
                    saveValues.put(COLUMNNAME_EXTERNALHTTPSPORT, externalHttpsPort);

                    String lastConnectAddress = "";
                    if (saveData.get(COLUMNNAME_LASTCONNECTADDRESS) != null) {
                        lastConnectAddress = (String) saveData.get(COLUMNNAME_LASTCONNECTADDRESS);
                    }
                    saveValues.put(COLUMNNAME_LASTCONNECTADDRESS, lastConnectAddress);

                    String lastConnectPort = "";
                    if (saveData.get(COLUMNNAME_LASTCONNECTPORT) != null) {
                        lastConnectPort = (String) saveData.get(COLUMNNAME_LASTCONNECTPORT);
                    }
                    saveValues.put(COLUMNNAME_LASTCONNECTPORT, lastConnectPort);

                    String alreadyTryAddressList = "";
                    if (saveData.get(COLUMNNAME_ALREADYTRYADDRESSLIST) != null) {
                        alreadyTryAddressList = (String) saveData.get(COLUMNNAME_ALREADYTRYADDRESSLIST);
                    }
                    saveValues.put(COLUMNNAME_ALREADYTRYADDRESSLIST, alreadyTryAddressList);

                    String connectList = "";
                    if (saveData.get(COLUMNNAME_CONNECTLIST) != null) {
                        connectList = (String) saveData.get(COLUMNNAME_CONNECTLIST);
                    }
                    saveValues.put(COLUMNNAME_CONNECTLIST, connectList);

                    // Last-connect type and both login priority fields default to the string "0".
                    String lastConnectType = "0";
                    if (saveData.get(COLUMNNAME_LASTCONNECTTYPE) != null) {
                        lastConnectType = (String) saveData.get(COLUMNNAME_LASTCONNECTTYPE);
                    }
                    saveValues.put(COLUMNNAME_LASTCONNECTTYPE, lastConnectType);

                    String rememberLoginFirstPriority = "0";
                    if (saveData.get(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY) != null) {
                        rememberLoginFirstPriority = (String) saveData.get(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY);
                    }
                    saveValues.put(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY, rememberLoginFirstPriority);

                    String loginFirstPriority = "0";
                    if (saveData.get(COLUMNNAME_LOGINFIRSTPRIORITY) != null) {
                        loginFirstPriority = (String) saveData.get(COLUMNNAME_LOGINFIRSTPRIORITY);
                    }
                    saveValues.put(COLUMNNAME_LOGINFIRSTPRIORITY, loginFirstPriority);

                    // Defaults to true when absent. A present string turns the flag on only when
                    // it is exactly "1", so "0" or any other text gives false.
                    boolean useautoport = true;
                    if (saveData.get(COLUMNNAME_USEAUTOPORT) != null) {
                        useautoport = ((String) saveData.get(COLUMNNAME_USEAUTOPORT)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_USEAUTOPORT, useautoport);

                    String userinputinternalport = "-1";
                    if (saveData.get(COLUMNNAME_USERINPUTINTERNALPORT) != null) {
                        userinputinternalport = (String) saveData.get(COLUMNNAME_USERINPUTINTERNALPORT);
                    }
                    saveValues.put(COLUMNNAME_USERINPUTINTERNALPORT, userinputinternalport);

                    String userinputexternalport = "-1";
                    if (saveData.get(COLUMNNAME_USERINPUTEXTERNALPORT) != null) {
                        userinputexternalport = (String) saveData.get(COLUMNNAME_USERINPUTEXTERNALPORT);
                    }
                    saveValues.put(COLUMNNAME_USERINPUTEXTERNALPORT, userinputexternalport);

                    // Defaults to 0 for the not null INTEGER column when no old value exists.
                    int userinputportmode = 0;
                    if (saveData.get(COLUMNNAME_USERINPUTPORTMODE) != null) {
                        // The saved value is a string read from an INTEGER column and is parsed
                        // back, so "2" becomes 2. A non-numeric string throws
                        // NumberFormatException, which ends the loop through the catch and returns
                        // false.
                        userinputportmode = Integer.parseInt((String) saveData.get(COLUMNNAME_USERINPUTPORTMODE));
                    }
                    saveValues.put(COLUMNNAME_USERINPUTPORTMODE, userinputportmode);

                    String modelname = "";
                    if (saveData.get(COLUMNNAME_MODELNAME) != null) {
                        modelname = (String) saveData.get(COLUMNNAME_MODELNAME);
                    }
                    saveValues.put(COLUMNNAME_MODELNAME, modelname);

                    String internalmodelname = "";
                    if (saveData.get(COLUMNNAME_INTERNALMODELNAME) != null) {
                        internalmodelname = (String) saveData.get(COLUMNNAME_INTERNALMODELNAME);
                    }
                    saveValues.put(COLUMNNAME_INTERNALMODELNAME, internalmodelname);

                    String displaymodelname = "";
                    if (saveData.get(COLUMNNAME_DISPLAYMODELNAME) != null) {
                        displaymodelname = (String) saveData.get(COLUMNNAME_DISPLAYMODELNAME);
                    }
                    saveValues.put(COLUMNNAME_DISPLAYMODELNAME, displaymodelname);

                    // Most flags default to false when absent; user_home, qsync, qsync_folder,
                    // use_auto_port and is_newserver default to true.
                    boolean isqgenie = false;
                    if (saveData.get(COLUMNNAME_ISQGENIE) != null) {
                        isqgenie = ((String) saveData.get(COLUMNNAME_ISQGENIE)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_ISQGENIE, isqgenie);

                    boolean isguestlogin = false;
                    if (saveData.get(COLUMNNAME_ISGUESTLOGIN) != null) {
                        isguestlogin = ((String) saveData.get(COLUMNNAME_ISGUESTLOGIN)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_ISGUESTLOGIN, isguestlogin);
                    boolean unknown_domain_ip = false;
                    if (saveData.get(COLUMNNAME_UNKNOWNDOMAINIP_VERSION) != null) {
                        unknown_domain_ip = ((String) saveData.get(COLUMNNAME_UNKNOWNDOMAINIP_VERSION)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_UNKNOWNDOMAINIP_VERSION, unknown_domain_ip);
                    boolean system_cmd_process_failed = false;
                    if (saveData.get(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED) != null) {
                        system_cmd_process_failed = ((String) saveData.get(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED, system_cmd_process_failed);
                    // Defaults to true, like the two qsync flags that follow.
                    boolean is_user_home = true;
                    if (saveData.get(COLUMNNAME_USER_HOME) != null) {
                        is_user_home = ((String) saveData.get(COLUMNNAME_USER_HOME)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_USER_HOME, is_user_home);
                    boolean is_qsync_serv = true;
                    if (saveData.get(COLUMNNAME_QSYNC) != null) {
                        is_qsync_serv = ((String) saveData.get(COLUMNNAME_QSYNC)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_QSYNC, is_qsync_serv);
                    boolean is_qsync_folder = true;
                    if (saveData.get(COLUMNNAME_QSYNC_FOLDER) != null) {
                        is_qsync_folder = ((String) saveData.get(COLUMNNAME_QSYNC_FOLDER)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_QSYNC_FOLDER, is_qsync_folder);
                    String qsync_ver = "";
                    if (saveData.get(COLUMNNAME_QSYNC_VER) != null) {
                        qsync_ver = (String) saveData.get(COLUMNNAME_QSYNC_VER);
                    }
                    saveValues.put(COLUMNNAME_QSYNC_VER, qsync_ver);
                    boolean is_ssl_cert_stored = false;
                    if (saveData.get(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD) != null) {
                        is_ssl_cert_stored = ((String) saveData.get(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD, is_ssl_cert_stored);
                    // Pair and unpair status default to 0. A present value must be the Integer
                    // read by getInt, or the cast throws.
                    int pair_status = 0;
                    if (saveData.get(COLUMNNAME_PAIR_STATUS) != null) {
                        pair_status = (Integer) saveData.get(COLUMNNAME_PAIR_STATUS);
                    }
                    saveValues.put(COLUMNNAME_PAIR_STATUS, pair_status);
                    int unpair_status = 0;
                    if (saveData.get(COLUMNNAME_UNPAIR_STATUS) != null) {
                        unpair_status = (Integer) saveData.get(COLUMNNAME_UNPAIR_STATUS);
                    }
                    saveValues.put(COLUMNNAME_UNPAIR_STATUS, unpair_status);

                    boolean is_need_to_update_pair_info = false;
                    if (saveData.get(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN) != null) {
                        is_need_to_update_pair_info = ((String) saveData.get(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN, is_need_to_update_pair_info);

                    String qtoken = "";
                    if (saveData.get(COLUMNNAME_QTOKEN) != null) {
                        qtoken = (String) saveData.get(COLUMNNAME_QTOKEN);
                    }
                    saveValues.put(COLUMNNAME_QTOKEN, qtoken);

                    String group_uid = "";
                    if (saveData.get(COLUMNNAME_GROUPUID) != null) {
                        group_uid = (String) saveData.get(COLUMNNAME_GROUPUID);
                    }
                    saveValues.put(COLUMNNAME_GROUPUID, group_uid);

                    boolean is_support_tv_remote = false;
                    if (saveData.get(COLUMNNAME_IS_TV_REMOTE_SERVER) != null) {
                        is_support_tv_remote = ((String) saveData.get(COLUMNNAME_IS_TV_REMOTE_SERVER)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_IS_TV_REMOTE_SERVER, is_support_tv_remote);

                    boolean is_openin_nas = false;
                    if (saveData.get(COLUMNNAME_ISOPENINNAS) != null) {
                        is_openin_nas = ((String) saveData.get(COLUMNNAME_ISOPENINNAS)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_ISOPENINNAS, is_openin_nas);

                    String openinuploadpath = "";
                    if (saveData.get(COLUMNNAME_OPENIN_UPLOAD_PATH) != null) {
                        openinuploadpath = (String) saveData.get(COLUMNNAME_OPENIN_UPLOAD_PATH);
                    }
                    saveValues.put(COLUMNNAME_OPENIN_UPLOAD_PATH, openinuploadpath);

                    boolean has_ssl_login_passsword = false;
                    if (saveData.get(COLUMNNAME_HAS_SSL_LOGIN_PASS) != null) {
                        has_ssl_login_passsword = ((String) saveData.get(COLUMNNAME_HAS_SSL_LOGIN_PASS)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_HAS_SSL_LOGIN_PASS, has_ssl_login_passsword);

                    String nas_user_id = "";
                    if (saveData.get(COLUMNNAME_NAS_USER_ID) != null) {
                        nas_user_id = (String) saveData.get(COLUMNNAME_NAS_USER_ID);
                    }
                    saveValues.put(COLUMNNAME_NAS_USER_ID, nas_user_id);

                    // A row with no stored value is treated as a new server: the default is true.
                    boolean is_new_server = true;
                    if (saveData.get(COLUMNNAME_IS_NEWSERVER) != null) {
                        is_new_server = ((String) saveData.get(COLUMNNAME_IS_NEWSERVER)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_IS_NEWSERVER, is_new_server);

                    boolean is_support_sleep_mode = false;
                    if (saveData.get(COLUMNNAME_IS_SUPPORT_SLEEP_MODE) != null) {
                        is_support_sleep_mode = ((String) saveData.get(COLUMNNAME_IS_SUPPORT_SLEEP_MODE)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_IS_SUPPORT_SLEEP_MODE, is_support_sleep_mode);

                    boolean is_cfs_not_show_again = false;
                    if (saveData.get(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN) != null) {
                        is_cfs_not_show_again = ((String) saveData.get(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN, is_cfs_not_show_again);

                    boolean is_monitorfolder_nas = false;
                    if (saveData.get(COLUMNNAME_ISMONITORFOLDER_NAS) != null) {
                        is_monitorfolder_nas = ((String) saveData.get(COLUMNNAME_ISMONITORFOLDER_NAS)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_ISMONITORFOLDER_NAS, is_monitorfolder_nas);

                    String monitorfolderuploadpath = "";
                    if (saveData.get(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH) != null) {
                        monitorfolderuploadpath = (String) saveData.get(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH);
                    }
                    saveValues.put(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH, monitorfolderuploadpath);

                    String monitorfolderuploaddisplaypath = "";
                    if (saveData.get(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH) != null) {
                        monitorfolderuploaddisplaypath = (String) saveData.get(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH);
                    }
                    saveValues.put(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH, monitorfolderuploaddisplaypath);

                    String photoautouploaddisplaypath = "";
                    if (saveData.get(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH) != null) {
                        photoautouploaddisplaypath = (String) saveData.get(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH);
                    }
                    saveValues.put(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH, photoautouploaddisplaypath);


                    String cloudQid = "";
                    if (saveData.get(COLUMNNAME_CLOUD_QID) != null) {
                        cloudQid = (String) saveData.get(COLUMNNAME_CLOUD_QID);
                    }
                    saveValues.put(COLUMNNAME_CLOUD_QID, cloudQid);

                    String cloudDeviceId = "";
                    if (saveData.get(COLUMNNAME_CLOUD_DEVICE_ID) != null) {
                        cloudDeviceId = (String) saveData.get(COLUMNNAME_CLOUD_DEVICE_ID);
                    }
                    saveValues.put(COLUMNNAME_CLOUD_DEVICE_ID, cloudDeviceId);

                    // -1 is written when the old schema had no device type, which satisfies the
                    // column's not null constraint.
                    int cloudDeviceType = -1;
                    if (saveData.get(COLUMNNAME_CLOUD_DEVICE_TYPE) != null) {
                        cloudDeviceType = (Integer) saveData.get(COLUMNNAME_CLOUD_DEVICE_TYPE);
                    }
                    saveValues.put(COLUMNNAME_CLOUD_DEVICE_TYPE, cloudDeviceType);

                    String cloudAccessToken = "";
                    if (saveData.get(COLUMNNAME_CLOUD_ACCESS_TOKEN) != null) {
                        cloudAccessToken = (String) saveData.get(COLUMNNAME_CLOUD_ACCESS_TOKEN);
                    }
                    saveValues.put(COLUMNNAME_CLOUD_ACCESS_TOKEN, cloudAccessToken);

                    String cloudRefreshToken = "";
                    if (saveData.get(COLUMNNAME_CLOUD_REFRESH_TOKEN) != null) {
                        cloudRefreshToken = (String) saveData.get(COLUMNNAME_CLOUD_REFRESH_TOKEN);
                    }
                    saveValues.put(COLUMNNAME_CLOUD_REFRESH_TOKEN, cloudRefreshToken);

                    // The default "1" matches the schema DEFAULT, so an upgraded row without a
                    // value looks like a newly created one.
                    String cloudAccessPermission = "1";
                    if (saveData.get(COLUMNNAME_CLOUD_ACCESS_PERMISSION) != null) {
                        cloudAccessPermission = (String) saveData.get(COLUMNNAME_CLOUD_ACCESS_PERMISSION);
                    }
                    saveValues.put(COLUMNNAME_CLOUD_ACCESS_PERMISSION, cloudAccessPermission);

                    String openinuploaddisplaypath = "";
                    if (saveData.get(COLUMNNAME_OPENIN_DISPLAYPATH) != null) {
                        openinuploaddisplaypath = (String) saveData.get(COLUMNNAME_OPENIN_DISPLAYPATH);
                    }
                    saveValues.put(COLUMNNAME_OPENIN_DISPLAYPATH, openinuploaddisplaypath);

                    long function_bit = 0;
                    if (saveData.get(COLUMNNAME_FUNCTION_BIT) != null) {
                        // Casts to Long because beforeUpgradeVersion read this key with getLong.
                        // An Integer here would throw ClassCastException, and the method would
                        // return false.
                        function_bit = (Long) saveData.get(COLUMNNAME_FUNCTION_BIT);
                    }
                    saveValues.put(COLUMNNAME_FUNCTION_BIT, function_bit);

                    String cuid = "";
                    if (saveData.get(COLUMNNAME_CUID) != null) {
                        cuid = (String) saveData.get(COLUMNNAME_CUID);
                    }
                    saveValues.put(COLUMNNAME_CUID, cuid);

                    boolean recycle = false;
                    if (saveData.get(COLUMNNAME_RECYCLE) != null) {
                        recycle = ((String) saveData.get(COLUMNNAME_RECYCLE)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_RECYCLE, recycle);

                    // An absent blob becomes an empty byte array, so the column ends up holding a
                    // zero-length blob instead of NULL.
                    byte[] metadata = new byte[0];
                    if (saveData.get(COLUMNNAME_METADATA) != null) {
                       metadata = (byte[]) saveData.get(COLUMNNAME_METADATA);
                    }
                    saveValues.put(COLUMNNAME_METADATA, metadata);

                    boolean is_try_default_port = false;
                    if (saveData.get(COLUMNNAME_TRY_DEFAULT_PORT) != null) {
                       is_try_default_port = ((String) saveData.get(COLUMNNAME_TRY_DEFAULT_PORT)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_TRY_DEFAULT_PORT, is_try_default_port);


                    boolean isQtsHeroServer = false;
                    if (saveData.get(COLUMNNAME_IS_QTS_HERO_SERVER) != null) {
                        isQtsHeroServer = ((String) saveData.get(COLUMNNAME_IS_QTS_HERO_SERVER)).equals("1");
                    }
                    saveValues.put(COLUMNNAME_IS_QTS_HERO_SERVER, isQtsHeroServer);

                    // Same Long handling and 0 default as func_bit.
                    long hostType = 0;
                    if (saveData.get(COLUMNNAME_HOST_TYPE) != null) {
                        hostType = (Long) saveData.get(COLUMNNAME_HOST_TYPE);
                    }
                    saveValues.put(COLUMNNAME_HOST_TYPE, hostType);

                    // SQLiteDatabase.insert reports a constraint failure, such as a repeated
                    // unique_id, by returning -1 instead of throwing. The return value is ignored,
                    // so that row is left out and the loop moves on to the next map.
                    db.insert(TABLENAME_SERVERTABLE, null, saveValues);
                }
            } else {
                // Reached only for an empty list. By this point the table has already been
                // created, so the caller gets false with an empty but valid table.
                return false;
            }
        } catch (Exception e) {
            // Covers ClassCastException and NumberFormatException from the conversions above. The
            // loop stops at the failing map, and earlier rows stay inserted.
            DebugLog.log(e);
            return false;
        }
        return true;
    }

    // Reads the stored password encoding version; -1 or a missing value means 0
    private int getSecurityVersion(SQLiteDatabase db) {
        // Stays 0 when globalvalue has no rows or the read below fails, so decoding then uses
        // version 0.
        int security_version = 0;
        Cursor cursor = null;
        // The query is outside the try, so a missing globalvalue table throws out of this method.
        // beforeUpgradeVersion catches that and returns false before anything is dropped.
        cursor = db.query("globalvalue", null, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Only the first row of globalvalue is used. An exception from reading the
                    // column is logged below and leaves the value at 0.
                    security_version = cursor.getInt(cursor.getColumnIndex("security_version"));
                }
                // Maps a stored -1 to 0, so callers see only non-negative versions from this
                // sentinel. On an empty cursor the check is a no-op, since the value is already 0.
                if (security_version == -1) {
                    security_version = 0;
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
                // Closed in finally, so the cursor is released even when the read throws.
                cursor.close();
            }
        }
        return security_version;
    }
}
