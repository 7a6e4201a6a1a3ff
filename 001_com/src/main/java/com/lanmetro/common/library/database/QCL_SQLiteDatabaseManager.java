/*
 * Opens an app's SQLite database through SQLiteOpenHelper and makes sure a shared server-list
 * table, plus a few tables chosen by the running app's package name, exist. The constructor reads
 * that package name once. onCreate and onOpen both run IF NOT EXISTS statements keyed on it, so
 * the schema is checked on every open and not only when the file is first made. Version upgrades
 * are handed to QCL_GlobalValueDatabase in two steps that share one list. Opening, closing and
 * schema creation all run under one static lock, and the getters retry once and return null rather
 * than throw.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_SQLiteDatabaseManager extends SQLiteOpenHelper {

	/**
	 * Database file names; getDefaultDatabaseName picks one of these from the package name, and
	 * callers pass the result to the constructor.
	 */
	public static final String DATABASENAME_QNAP = "qnap_db";
	public static final String DATABASENAME_KOICAST = "koicast_db";
	public static final String DATABASENAME_QPHOTO = "qhoto_db";
	public static final String DATABASENAME_QMUSIC = "qmusic_db";
	public static final String DATABASENAME_QVIDEO = "qvideo_db";
	public static final String DATABASENAME_QFILE = "qfile_universal_db";
	public static final String DATABASENAME_QSYNC = "qsync_db";
	public static final String DATABASENAME_QMEDIA = "qmedia_db";
	public static final String DATABASENAME_QMEDIA_TV = "qmedia_tv_db";
	public static final String DATABASENAME_QPHOTOHD = "qhotohd_db";
	public static final String DATABASENAME_QMUSICHD = "qmusichd_db";

	/**
	 * Alternate file names used by the generic and vendor-branded package variants matched in
	 * getDefaultDatabaseName.
	 */
	public static final String DATABASENAME_QFILE_GENERIC = "nasfileexplorer_universal_db";
	public static final String DATABASENAME_QMANAGER_GENERIC = "nassystemmanager_universal_db";
	public static final String DATABASENAME_QFILE_FUJITSU = "fujitsunasexplorer_universal_db";
	public static final String DATABASENAME_QMANAGER_FUJITSU = "fujitsunasmanager_universal_db";

	public static final String DATABASENAME_QMANAGER = "qmanager_universal_db";

	public static final String DATABASENAME_QMANAGERHD = "qmanagerhd_db";
	//for QGet
	public static final String DATABASENAME_QGET = "QG_db";
	/**
	 * Returned by getDefaultDatabaseVersion only when the chosen name equals DATABASENAME_QGET.
	 */
	public static final int DATABASEVERSION_QGET = 13;

	//for QMail
	public static final String DATABASENAME_QMAIL = "qmail_db";
	public static final int DATABASEVERSION_QMAIL = 4;
	public static final String DATABASENAME_QVR = "qvr_db";
	public static final String DATABASENAME_QULALA = "qulala_db";

	public static final String DATABASENAME_SYNCED_VIEW = "synced_view_db";

	/**
	 * Version returned for every other database name, including DATABASENAME_QMAIL, even though
	 * DATABASEVERSION_QMAIL is declared separately (both are 4).
	 */
	public static final int DATABASEVERSION_QNAP = 4;

	/**
	 * Prefix for the retry messages that getReadableDatabase and getWritableDatabase write through
	 * DebugLog.
	 */
	private static final String TAG = "QCL_SQLiteDatabaseManager - ";

	/**
	 * Static, so one monitor is shared by every instance in the process, whatever file each opens;
	 * opens and closes on different databases also wait for each other.
	 */
	protected static volatile Object mDatabaseLock = new Object();

	protected Context mContext = null;

	/**
	 * Set once in the constructor and read by onCreate and onOpen to pick the extra tables, so the
	 * schema branch is fixed for this helper's lifetime.
	 */
	private String mAppPackageName = "";

	/**
	 * SQLiteOpenHelper does not open the file in its constructor, so mAppPackageName is already
	 * set before any later get call can trigger onCreate or onOpen.
	 */
	public QCL_SQLiteDatabaseManager(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
		mContext = context;
		mAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
	}

	/**
	 * Called when the database is created for the first time. This is where the creation of tables and the initial population of the tables
	 * should happen.
	 * 
	 * @param db The database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate is reached from inside the overridden getters, which already hold mDatabaseLock
		// on this thread; Java monitors are reentrant, so taking it again here does not block.
		synchronized (mDatabaseLock) {
			// unique_id is UNIQUE, so inserting a second row with the same value fails with a
			// constraint error. Columns marked not null without a DEFAULT, such as
			// remember_password, port or cloud_device_type, must be given on every insert, while
			// cloud_access_permission falls back to '1' and func_bit and host_type to 0.
			db.execSQL("CREATE TABLE if not exists serverlist (_id INTEGER primary key autoincrement, unique_id text not null UNIQUE, pair_id text, name text not null, hostip text not null, internetip text, localip text, mycloudnas text, ddns text, login_id text, login_password text, remember_password BOOLEAN not null,ssl_login BOOLEAN not null,port INTEGER not null,system_port INTEGER not null,system_ssl_port INTEGER not null,web_port INTEGER not null,web_ssl_port INTEGER not null,time_used DATETIME not null,webdav_port text, login_refresh text, song_cache_number text, photo_auto_upload_path text, nas_uid text, fw_version text, fw_number text, fw_build text, mac0 text, mac_list text, internal_http_port text, internal_https_port text, external_http_port text, external_https_port text, last_connect_address text, last_connect_port text, already_try_address_list text, connect_list text, last_connect_type text, remember_login_first_priority text, use_auto_port BOOLEAN not null,user_input_internal_port text, user_input_external_port text, user_input_port_mode INTEGER not null,model_name text, internal_model_name text, display_model_name text, is_qgenie BOOLEAN not null,is_guest_login BOOLEAN not null,login_first_priority text, unknown_domainip BOOLEAN not null, system_cmd_process_failed BOOLEAN not null, user_home BOOLEAN not null, qsync BOOLEAN not null, qsync_folder BOOLEAN not null, qsync_ver text, ssl_certificate_stored BOOLEAN not null, pair_status INTEGER not null, unpair_status INTEGER not null, need_to_update_pair_at_next_login BOOLEAN not null, qtoken text, group_uid text,tv_remote_devices BOOLEAN, is_openin_nas BOOLEAN not null, openin_upload_path text, has_ssl_login_pass BOOLEAN not null, NasUserUid text, is_newserver BOOLEAN not null, is_support_sleep_mode BOOLEAN not null, is_check_file_system_not_show_again BOOLEAN, is_monitorfolder_nas BOOLEAN not null, monitorfolder_upload_path text, monitorfolder_upload_displaypath text, photo_auto_upload_displaypath text, openin_upload_displaypath text, cloud_qid text, cloud_device_id text, cloud_device_type INTEGER not null, cloud_access_token text, cloud_refresh_token text, cloud_access_permission text DEFAULT '1', func_bit INTEGER DEFAULT 0, cuid text, recycle BOOLEAN, metadata BLOB, try_default_port BOOLEAN not null, is_qts_hero_server BOOLEAN not null, host_type INTEGER DEFAULT 0);");
			// Branches are tested in order with a case-insensitive match, and only the first match
			// runs; a package that matches none gets only serverlist.
			if (mAppPackageName.equalsIgnoreCase("com.zendavel.qfile")) {
				db.execSQL("CREATE TABLE if not exists autouploadalbumtable (_id INTEGER primary key autoincrement, time_used DATETIME not null, display_name text not null, bucket_id text, album_id text);");
				// QsyncServer is created only here and not in onOpen, so it exists only in files
				// first created by this package.
				db.execSQL("CREATE TABLE if not exists QsyncServer (_id INTEGER primary key autoincrement, QsyncServerID text not null, time_used DATETIME not null);");
				db.execSQL("CREATE TABLE if not exists cachefilelist (_id INTEGER primary key autoincrement, server_uniqueid text not null, file_name text not null, nas_file_time text not null, cache_file_time text not null);");
			} else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qmusic")) {
				// Per-file media metadata keyed by server_id; only time_used and the first four
				// name and type columns are required on insert.
				db.execSQL("CREATE TABLE if not exists fileinfolist (_id INTEGER primary key autoincrement, server_id text not null, FileName text not null, FileType text not null, Extension text not null, LinkID text, SongID text, ImagePath text, audio_playtime text, Title text, Artist text, Album text, Tracknumber text, Genre text,Year text,favorite text,time_used DATETIME not null);");
			} else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qphoto") || mAppPackageName.equalsIgnoreCase("com.zendavel.qphotohd")) {
				// Both photo package names share this one branch and get the same bgmList table.
				db.execSQL("CREATE TABLE if not exists bgmList (_id INTEGER primary key autoincrement, Name text not null, Path text not null );");
			} else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qsync")) {
				// MonitorServer repeats most serverlist columns, but unique_id here is not UNIQUE
				// and the cloud, fw_number, fw_build and later columns are absent, so rows cannot
				// be copied between the two tables column for column.
				db.execSQL("CREATE TABLE if not exists MonitorServer (_id INTEGER primary key autoincrement, unique_id text not null, pair_id text, name text not null, hostip text not null, internetip text, localip text, mycloudnas text, ddns text, login_id text, login_password text, remember_password BOOLEAN not null,ssl_login BOOLEAN not null,port INTEGER not null,system_port INTEGER not null,system_ssl_port INTEGER not null,web_port INTEGER not null,web_ssl_port INTEGER not null,time_used DATETIME not null,webdav_port text, login_refresh text, song_cache_number text, photo_auto_upload_path text, nas_uid text, fw_version text, mac0 text, mac_list text, internal_http_port text, internal_https_port text, external_http_port text, external_https_port text, last_connect_address text, last_connect_port text, already_try_address_list text, connect_list text, last_connect_type text, remember_login_first_priority text, use_auto_port BOOLEAN not null,user_input_internal_port text, user_input_external_port text, user_input_port_mode INTEGER not null,model_name text, internal_model_name text, display_model_name text, is_qgenie BOOLEAN not null,is_guest_login BOOLEAN not null,login_first_priority text, unknown_domainip BOOLEAN not null, system_cmd_process_failed BOOLEAN not null, user_home BOOLEAN not null, qsync BOOLEAN not null, qsync_folder BOOLEAN not null, qsync_ver text, ssl_certificate_stored BOOLEAN not null, pair_status INTEGER not null, unpair_status INTEGER not null, need_to_update_pair_at_next_login BOOLEAN not null, qtoken text, group_uid text,tv_remote_devices BOOLEAN, is_openin_nas BOOLEAN not null, openin_upload_path text, has_ssl_login_pass BOOLEAN not null, NasUserUid text, is_newserver BOOLEAN not null, is_support_sleep_mode BOOLEAN not null, is_monitorfolder_nas BOOLEAN not null, monitorfolder_upload_path text, monitorfolder_upload_displaypath text, photo_auto_upload_displaypath text, openin_upload_displaypath text );");
				// The profile table and its view come from QCL_ServerProfileListDatabase
				// constants, so edits there apply the next time this package opens or creates a
				// database.
				db.execSQL(QCL_ServerProfileListDatabase.CREATE_TABLE_SQL);
				db.execSQL(QCL_ServerProfileListDatabase.CREATE_VIEW_SQL);
			}
		}
	}

	/**
	 * open the database.
	 * 
	 * @param db The database.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		// onOpen runs on every successful open, after onCreate or onUpgrade when those are needed,
		// so these statements also cover files created earlier or by a different package.
		synchronized (mDatabaseLock) {
			super.onOpen(db);
			// Same statement as in onCreate. CREATE TABLE IF NOT EXISTS does nothing when the
			// table already exists and never adds columns to it, so a new column must be added to
			// both copies and still needs an upgrade step for existing files.
			db.execSQL("CREATE TABLE if not exists serverlist (_id INTEGER primary key autoincrement, unique_id text not null UNIQUE, pair_id text, name text not null, hostip text not null, internetip text, localip text, mycloudnas text, ddns text, login_id text, login_password text, remember_password BOOLEAN not null,ssl_login BOOLEAN not null,port INTEGER not null,system_port INTEGER not null,system_ssl_port INTEGER not null,web_port INTEGER not null,web_ssl_port INTEGER not null,time_used DATETIME not null,webdav_port text, login_refresh text, song_cache_number text, photo_auto_upload_path text, nas_uid text, fw_version text, fw_number text, fw_build text, mac0 text, mac_list text, internal_http_port text, internal_https_port text, external_http_port text, external_https_port text, last_connect_address text, last_connect_port text, already_try_address_list text, connect_list text, last_connect_type text, remember_login_first_priority text, use_auto_port BOOLEAN not null,user_input_internal_port text, user_input_external_port text, user_input_port_mode INTEGER not null,model_name text, internal_model_name text, display_model_name text, is_qgenie BOOLEAN not null,is_guest_login BOOLEAN not null,login_first_priority text, unknown_domainip BOOLEAN not null, system_cmd_process_failed BOOLEAN not null, user_home BOOLEAN not null, qsync BOOLEAN not null, qsync_folder BOOLEAN not null, qsync_ver text, ssl_certificate_stored BOOLEAN not null, pair_status INTEGER not null, unpair_status INTEGER not null, need_to_update_pair_at_next_login BOOLEAN not null, qtoken text, group_uid text,tv_remote_devices BOOLEAN, is_openin_nas BOOLEAN not null, openin_upload_path text, has_ssl_login_pass BOOLEAN not null, NasUserUid text, is_newserver BOOLEAN not null, is_support_sleep_mode BOOLEAN not null, is_check_file_system_not_show_again BOOLEAN, is_monitorfolder_nas BOOLEAN not null, monitorfolder_upload_path text, monitorfolder_upload_displaypath text, photo_auto_upload_displaypath text, openin_upload_displaypath text, cloud_qid text, cloud_device_id text, cloud_device_type INTEGER not null, cloud_access_token text, cloud_refresh_token text, cloud_access_permission text DEFAULT '1', func_bit INTEGER DEFAULT 0, cuid text, recycle BOOLEAN, metadata BLOB, try_default_port BOOLEAN not null, is_qts_hero_server BOOLEAN not null, host_type INTEGER DEFAULT 0);");
			// Same package dispatch as onCreate, minus QsyncServer; keep the two methods in step
			// when adding a table.
			if (mAppPackageName.equalsIgnoreCase("com.zendavel.qfile")) {
				db.execSQL("CREATE TABLE if not exists autouploadalbumtable (_id INTEGER primary key autoincrement, time_used DATETIME not null, display_name text not null, bucket_id text, album_id text);");
				db.execSQL("CREATE TABLE if not exists cachefilelist (_id INTEGER primary key autoincrement, server_uniqueid text not null, file_name text not null, nas_file_time text not null, cache_file_time text not null);");
			} else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qmusic")) {
				db.execSQL("CREATE TABLE if not exists fileinfolist (_id INTEGER primary key autoincrement, server_id text not null, FileName text not null, FileType text not null, Extension text not null, LinkID text, SongID text, ImagePath text, audio_playtime text, Title text, Artist text, Album text, Tracknumber text, Genre text,Year text,favorite text,time_used DATETIME not null);");
			} else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qphoto") || mAppPackageName.equalsIgnoreCase("com.zendavel.qphotohd")) {
				db.execSQL("CREATE TABLE if not exists bgmList (_id INTEGER primary key autoincrement, Name text not null, Path text not null );");
			} else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qsync")) {
				db.execSQL("CREATE TABLE if not exists MonitorServer (_id INTEGER primary key autoincrement, unique_id text not null, pair_id text, name text not null, hostip text not null, internetip text, localip text, mycloudnas text, ddns text, login_id text, login_password text, remember_password BOOLEAN not null,ssl_login BOOLEAN not null,port INTEGER not null,system_port INTEGER not null,system_ssl_port INTEGER not null,web_port INTEGER not null,web_ssl_port INTEGER not null,time_used DATETIME not null,webdav_port text, login_refresh text, song_cache_number text, photo_auto_upload_path text, nas_uid text, fw_version text, mac0 text, mac_list text, internal_http_port text, internal_https_port text, external_http_port text, external_https_port text, last_connect_address text, last_connect_port text, already_try_address_list text, connect_list text, last_connect_type text, remember_login_first_priority text, use_auto_port BOOLEAN not null,user_input_internal_port text, user_input_external_port text, user_input_port_mode INTEGER not null,model_name text, internal_model_name text, display_model_name text, is_qgenie BOOLEAN not null,is_guest_login BOOLEAN not null,login_first_priority text, unknown_domainip BOOLEAN not null, system_cmd_process_failed BOOLEAN not null, user_home BOOLEAN not null, qsync BOOLEAN not null, qsync_folder BOOLEAN not null, qsync_ver text, ssl_certificate_stored BOOLEAN not null, pair_status INTEGER not null, unpair_status INTEGER not null, need_to_update_pair_at_next_login BOOLEAN not null, qtoken text, group_uid text,tv_remote_devices BOOLEAN, is_openin_nas BOOLEAN not null, openin_upload_path text, has_ssl_login_pass BOOLEAN not null, NasUserUid text, is_newserver BOOLEAN not null, is_support_sleep_mode BOOLEAN not null, is_monitorfolder_nas BOOLEAN not null, monitorfolder_upload_path text, monitorfolder_upload_displaypath text, photo_auto_upload_displaypath text, openin_upload_displaypath text );");
				db.execSQL(QCL_ServerProfileListDatabase.CREATE_TABLE_SQL);
				db.execSQL(QCL_ServerProfileListDatabase.CREATE_VIEW_SQL);
			}
		}
	}

	/**
	 * Holding both this instance's monitor and the static lock keeps a close from interleaving
	 * with an open or schema step running in any instance.
	 */
	@Override
	public synchronized void close() {
		synchronized (mDatabaseLock) {
			super.close();
		}
	}

	/**
	 * SQLiteOpenHelper calls this when the stored version differs from the one passed to the
	 * constructor and is lower, inside its own transaction, so throwing here aborts the open.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Guards against equal or lower versions; in those cases nothing runs.
		if (oldVersion < newVersion) {
			QCL_GlobalValueDatabase valueDb = new QCL_GlobalValueDatabase();
			ArrayList<HashMap<String, Object>> dbTable = new ArrayList<HashMap<String, Object>>();

			// The same dbTable instance goes to both calls, so whatever the first step stores in
			// it is exactly what the second step receives.
			boolean needChange = valueDb.beforeUpgradeVersion(db, dbTable, oldVersion, newVersion);

			// The second step runs only when beforeUpgradeVersion returns true; otherwise only the
			// version number changes.
			if (needChange) {
				valueDb.afterUpgradeVersion(db, dbTable, oldVersion, newVersion);
			}
		}
	}

	/**
	 * Lock order is this instance's monitor, then mDatabaseLock; any other code that takes both
	 * should use the same order.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		synchronized (mDatabaseLock) {
			SQLiteDatabase sqlDatabase = null;
			// Any exception from the first attempt is caught and logged, then the open is tried
			// once more.
			try {
				sqlDatabase = super.getReadableDatabase();
			} catch (Exception e) {
				DebugLog.log(e);
				String message = e.getMessage();
				DebugLog.log(TAG + "Exception handle - getReadableDatabase again");
				try {
					// The helper is closed before the retry only when the exception message
					// mentions DatabaseObjectNotClosedException; for any other failure the retry
					// runs without a close.
					if (message != null && message.contains("DatabaseObjectNotClosedException")) {
						super.close();
					}
					// If the cause persists, for example a file whose stored version is higher
					// than the requested one, this second call fails the same way, is logged, and
					// null is returned.
					sqlDatabase = super.getReadableDatabase();
				} catch (Exception ex) {
					DebugLog.log(ex);
				}
			}
			// Can be null after two failed attempts, so callers must check before use.
			return sqlDatabase;
		}
	}

	/**
	 * Same retry and lock scheme as getReadableDatabase, but this path also writes the version and
	 * can run onCreate or onUpgrade.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		synchronized (mDatabaseLock) {
			SQLiteDatabase sqlDatabase = null;
			try {
				sqlDatabase = super.getWritableDatabase();
			} catch (Exception e) {
				DebugLog.log(e);
				String message = e.getMessage();
				DebugLog.log(TAG + "Exception handle - getWritableDatabase again");
				try {
					// Only this message triggers a close before retrying; the text is matched as a
					// substring of the exception message.
					if (message != null && message.contains("DatabaseObjectNotClosedException")) {
						super.close();
					}
					sqlDatabase = super.getWritableDatabase();
				} catch (Exception ex) {
					DebugLog.log(ex);
				}
			}
			// Null when both attempts fail; nothing is thrown to the caller.
			return sqlDatabase;
		}
	}

	/**
	 * Maps the running package name to a file name with case-insensitive tests in a fixed order;
	 * the package lookup is repeated for each test, up to 19 times for a package that matches
	 * none.
	 */
	public static String getDefaultDatabaseName(Context context) {
		// First match wins; any package not listed, or a differently spelled one, falls through to
		// DATABASENAME_QNAP.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmusic"))
			return DATABASENAME_QMUSIC;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphoto"))
			return DATABASENAME_QPHOTO;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvideo"))
			return DATABASENAME_QVIDEO;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphotohd"))
			return DATABASENAME_QPHOTOHD;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmanager"))
			return DATABASENAME_QMANAGER;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.fujitsu.fujitsumanager"))
			return DATABASENAME_QMANAGER_FUJITSU;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.mynasapp.genericqmanager"))
			return DATABASENAME_QMANAGER_GENERIC;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmanagerhd"))
			return DATABASENAME_QMANAGERHD;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync"))
			return DATABASENAME_QSYNC;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qfile"))
			return DATABASENAME_QFILE;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.fujitsu.nasexplorer"))
			return DATABASENAME_QFILE_FUJITSU;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.mynasapp.genericqfile"))
			return DATABASENAME_QFILE_GENERIC;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmail"))
			return DATABASENAME_QMAIL;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmedia"))
			return DATABASENAME_QMEDIA;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmediatv"))
			return DATABASENAME_QMEDIA_TV;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.com.qgetpro"))
			return DATABASENAME_QGET;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvrproclient"))
			return DATABASENAME_QVR;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qulala"))
			return DATABASENAME_QULALA;
		else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.koicast"))
			return DATABASENAME_KOICAST;
		else
			return DATABASENAME_QNAP;
	}

	/**
	 * Derives the version from the name rather than from the package name directly. For example,
	 * the package mapped to DATABASENAME_QGET gets 13, and every other package, including an
	 * unknown one that falls back to DATABASENAME_QNAP, gets 4.
	 */
	public static int getDefaultDatabaseVersion(Context context) {
		// Case-insensitive comparison against the constant, matching how getDefaultDatabaseName
		// compares package names.
		if (getDefaultDatabaseName(context).equalsIgnoreCase(QCL_SQLiteDatabaseManager.DATABASENAME_QGET))
			return DATABASEVERSION_QGET;
		else
			return DATABASEVERSION_QNAP;
	}
}
