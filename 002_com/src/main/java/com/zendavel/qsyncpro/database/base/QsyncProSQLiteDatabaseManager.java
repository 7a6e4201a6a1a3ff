/*
 * Keeps one shared SQLite helper for the "qsyncpro_db" database at schema version 4, which holds
 * the blacklist, file update, offline file, log, transfer, synced view, syncing folder and smart
 * delete tables. getInstance builds the helper lazily. onCreate and onOpen run the same CREATE ...
 * if not exists statements, so any table missing from an existing file is added on every open.
 * onUpgrade hands migration to each table helper class by reflection. The two database getters
 * serialize on a static lock and retry once after a failure, returning null if the retry also
 * fails, so callers must check for null as isTableExist does.
 */
package com.zendavel.qsyncpro.database.base;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.zendavel.qsyncpro.database.BlackListDatabase;
import com.zendavel.qsyncpro.database.FileUpdateCenterDatabase;
import com.zendavel.qsyncpro.database.KeepFileDateTimeDatabase;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabase;
import com.zendavel.qsyncpro.database.QsyncLogDatabase;
import com.zendavel.qsyncpro.database.QsyncLogPauseDatabase;
import com.zendavel.qsyncpro.database.QsyncTransferDatabase;
import com.zendavel.qsyncpro.database.SmartDeleteDatabase;
import com.zendavel.qsyncpro.database.SyncedViewDatabase;
import com.zendavel.qsyncpro.database.SyncingFolderDatabase;
import com.lanmetro.common.library.database.QCL_IDatabaseInterface;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.InvocationTargetException;

public class QsyncProSQLiteDatabaseManager extends SQLiteOpenHelper
{
	/**
	 * Prefix put in front of the retry messages logged by the database getters.
	 */
	private static final String TAG = "QsyncProSQLiteDatabaseManager - ";
	/**
	 * Static, so every instance shares it, including helpers built directly through the public
	 * constructor. It guards opening the database and the sqlite_master query. The getters take
	 * the instance monitor first and this lock second.
	 */
	private static final Object mDatabaseLock = new Object();
	/**
	 * Set once by getInstance and never cleared here. Because close does nothing, the connection
	 * it opens stays open for the life of the process.
	 */
	private static QsyncProSQLiteDatabaseManager sInstance = null;
	/**
	 * Synchronized on the class, so concurrent first calls build only one helper. Only the first
	 * caller's context is used, and later contexts are ignored. Raising the version number passed
	 * here is what makes SQLiteOpenHelper call onUpgrade on devices with an older file.
	 */
	public static synchronized QsyncProSQLiteDatabaseManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QsyncProSQLiteDatabaseManager(context, "qsyncpro_db", null,
                    4);
        }
        return sInstance;
    }
    
    /**
     * Building a helper here creates one that sInstance does not track. It still shares the static
     * lock with the singleton.
     */
    public QsyncProSQLiteDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }
    
    /**
     * Only makes sure the singleton exists. SQLiteOpenHelper does not open or create the file
     * until a getter is called, so no tables exist yet after this returns.
     */
    public static void initDatabase(Context context){
    	QsyncProSQLiteDatabaseManager.getInstance(context);
    }
    
    /**
     * Runs only when the file has no schema yet, before onOpen. Each statement uses if not exists,
     * so running it again elsewhere is harmless.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE if not exists BlackList (_id INTEGER primary key autoincrement, server_uid text, share_folder_root text, block_path text, is_teamfolder INTEGER DEFAULT 0,file_filter text DEFAULT '',add_by INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE if not exists FileUpdateCenter (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, display_path text, task_status INTEGER default 0, task_todo text, action_type INTEGER, action_display INTEGER, content_type text, complete_time DATETIME, update_at INTEGER default 0, nas_uid text, NasUserUid text, folder_sync_type INTEGER default 0);");
        db.execSQL(KeepFileDateTimeDatabase.CREATE_TABLE_SQL);
        db.execSQL("CREATE TABLE if not exists OfflineFileInfoTable (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, display_path text, parent_dir text, old_path text, task_status INTEGER default 0, task_action text, task_todo text, content_type text, link_id text, duration text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, network_policy INTEGER default 0, overwrite_policy INTEGER default 0, conflict_policy INTEGER default 0, image_url text, file_id text, type text, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, device_wiped text, time_used DATETIME, mark_deleted INTEGER default 0, setOffline INTEGER default 1, folder_sync_type INTEGER default 0);");
        // A failure creating the views is only printed. It does not abort onCreate, so the tables
        // created after this block still get made.
        try {
            db.execSQL(OfflineFileInfoDatabase.CREATE_VIEW_OFFLINE_FILEINFO_TABLE_TEAMFOLDER_SQL);
            // The path-prefix view is created only on API levels 21 and above. On older devices
            // only the team-folder view is attempted.
            if(Build.VERSION.SDK_INT > 20){
                db.execSQL(OfflineFileInfoDatabase.CREATE_VIEW_OFFLINE_FILEINFO_TABLE_PATHPREFIX_SQL);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Qsynclog and QsynclogPause have identical column lists.
        db.execSQL("CREATE TABLE if not exists Qsynclog (_id INTEGER primary key autoincrement, log_id INTEGER, user text, old_filepath text, filepath text, file_local_path text, display_path text, file_size text, modify_time DATETIME, action INTEGER, is_folder INTEGER DEFAULT 0, device text, nas_uid text, NasUserUid text, server_uid text, sync_type INTEGER );");
        db.execSQL("CREATE TABLE if not exists QsynclogPause (_id INTEGER primary key autoincrement, log_id INTEGER, user text, old_filepath text, filepath text, file_local_path text, display_path text, file_size text, modify_time DATETIME, action INTEGER, is_folder INTEGER DEFAULT 0, device text, nas_uid text, NasUserUid text, server_uid text, sync_type INTEGER );");
        // The *_prev columns keep an earlier task_status, task_todo and action_type next to the
        // current ones in the same row.
        db.execSQL("CREATE TABLE if not exists TransferStatus (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, display_path text, new_remotePath text DEFAULT '', new_localPath text DEFAULT '', download_dest text, log_id INTEGER, task_status INTEGER default 0, task_todo text, action_type INTEGER not null default 0, task_status_prev INTEGER default 0, task_todo_prev text, action_type_prev INTEGER, content_type text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, image_url text, file_id text, type text, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, device_wiped text, upload_id text, folder_sync_type INTEGER default 0);");

        db.execSQL("CREATE TABLE if not exists SyncedViewInfoTable (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, content_type text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, time_used DATETIME, folder_sync_type INTEGER default 0);");
        db.execSQL("CREATE TABLE if not exists SyncingFolderTable (_id INTEGER primary key autoincrement, server_unique_id text not null, syncing_folder_name text not null, syncing_folder_display_name text not null, syncing_folder_path text not null, time_used DATETIME not null, is_local INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE if not exists SmartDelete (_id INTEGER primary key autoincrement, file_remote_path text, file_local_path text, is_folder INTEGER default 0, item_key INTEGER default 0, file_size text, server_uid text, modify_time DATETIME, delete_time DATETIME);");
    }
    
    /**
     * SQLiteOpenHelper calls this on every open, after any onCreate or onUpgrade. Repeating the
     * create statements adds tables missing from older files. Because if not exists skips an
     * existing table entirely, new columns on old tables must come from onUpgrade. This list must
     * stay in step with onCreate.
     */
    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
        db.execSQL("CREATE TABLE if not exists BlackList (_id INTEGER primary key autoincrement, server_uid text, share_folder_root text, block_path text, is_teamfolder INTEGER DEFAULT 0,file_filter text DEFAULT '',add_by INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE if not exists FileUpdateCenter (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, display_path text, task_status INTEGER default 0, task_todo text, action_type INTEGER, action_display INTEGER, content_type text, complete_time DATETIME, update_at INTEGER default 0, nas_uid text, NasUserUid text, folder_sync_type INTEGER default 0);");
        db.execSQL(KeepFileDateTimeDatabase.CREATE_TABLE_SQL);
        db.execSQL("CREATE TABLE if not exists OfflineFileInfoTable (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, display_path text, parent_dir text, old_path text, task_status INTEGER default 0, task_action text, task_todo text, content_type text, link_id text, duration text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, network_policy INTEGER default 0, overwrite_policy INTEGER default 0, conflict_policy INTEGER default 0, image_url text, file_id text, type text, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, device_wiped text, time_used DATETIME, mark_deleted INTEGER default 0, setOffline INTEGER default 1, folder_sync_type INTEGER default 0);");
        try {
            db.execSQL(OfflineFileInfoDatabase.CREATE_VIEW_OFFLINE_FILEINFO_TABLE_TEAMFOLDER_SQL);
            if(Build.VERSION.SDK_INT > 20){
                db.execSQL(OfflineFileInfoDatabase.CREATE_VIEW_OFFLINE_FILEINFO_TABLE_PATHPREFIX_SQL);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        db.execSQL("CREATE TABLE if not exists Qsynclog (_id INTEGER primary key autoincrement, log_id INTEGER, user text, old_filepath text, filepath text, file_local_path text, display_path text, file_size text, modify_time DATETIME, action INTEGER, is_folder INTEGER DEFAULT 0, device text, nas_uid text, NasUserUid text, server_uid text, sync_type INTEGER );");
        db.execSQL("CREATE TABLE if not exists QsynclogPause (_id INTEGER primary key autoincrement, log_id INTEGER, user text, old_filepath text, filepath text, file_local_path text, display_path text, file_size text, modify_time DATETIME, action INTEGER, is_folder INTEGER DEFAULT 0, device text, nas_uid text, NasUserUid text, server_uid text, sync_type INTEGER );");
        db.execSQL("CREATE TABLE if not exists TransferStatus (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, display_path text, new_remotePath text DEFAULT '', new_localPath text DEFAULT '', download_dest text, log_id INTEGER, task_status INTEGER default 0, task_todo text, action_type INTEGER not null default 0, task_status_prev INTEGER default 0, task_todo_prev text, action_type_prev INTEGER, content_type text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, image_url text, file_id text, type text, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, device_wiped text, upload_id text, folder_sync_type INTEGER default 0);");

        db.execSQL("CREATE TABLE if not exists SyncedViewInfoTable (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, content_type text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, time_used DATETIME, folder_sync_type INTEGER default 0);");
        db.execSQL("CREATE TABLE if not exists SyncingFolderTable (_id INTEGER primary key autoincrement, server_unique_id text not null, syncing_folder_name text not null, syncing_folder_display_name text not null, syncing_folder_path text not null, time_used DATETIME not null, is_local INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE if not exists SmartDelete (_id INTEGER primary key autoincrement, file_remote_path text, file_local_path text, is_folder INTEGER default 0, item_key INTEGER default 0, file_size text, server_uid text, modify_time DATETIME, delete_time DATETIME);");
    }
    
    /**
     * SQLiteOpenHelper calls this inside a transaction when the stored version is below 4. An
     * exception that escapes rolls the whole upgrade back. onOpen then runs afterwards and creates
     * any table that is still missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    	// The helpers run in this order, so a migration that depends on another table's migration
    	// must come after it in the list.
    	Class []dbHelperList = new Class[]{
        		BlackListDatabase.class,
        		FileUpdateCenterDatabase.class,
        		KeepFileDateTimeDatabase.class,
        		OfflineFileInfoDatabase.class,
        		QsyncLogDatabase.class,
        		QsyncLogPauseDatabase.class,
        		QsyncTransferDatabase.class,
        		SmartDeleteDatabase.class,
                SyncedViewDatabase.class,
                SyncingFolderDatabase.class,
        };
        // For each class, the second step runs only when beforeUpgradeVersion returns true. Null
        // is passed for the second argument in both calls.
        for (Class c: dbHelperList) {
			QCL_IDatabaseInterface dbOperator;
			try {
				// Requires an accessible no-argument constructor. Reflection failures are printed
				// and the loop moves on to the next class, so that table is left unmigrated. A
				// class that does not implement QCL_IDatabaseInterface throws ClassCastException,
				// which is not caught and aborts the upgrade.
				dbOperator = (QCL_IDatabaseInterface) c.getDeclaredConstructor().newInstance();
				if(dbOperator.beforeUpgradeVersion(sqLiteDatabase, null, oldVersion, newVersion)){
				 	dbOperator.afterUpgradeVersion(sqLiteDatabase, null, oldVersion, newVersion);
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Callers of close do not shut the shared connection. The only super.close calls are in the
     * getters' retry paths.
     */
    @Override
    public synchronized void close() {
        // The shared instance is kept open; closing is intentionally a no-op.
    }

    /**
     * If the first open throws, the error is logged and one more open is tried. The helper is
     * closed first only when the message mentions DatabaseObjectNotClosedException. If the message
     * is null, contains throws inside the inner try, and the method returns null without retrying.
     */
    @Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		synchronized (mDatabaseLock) {
			try {
				return super.getReadableDatabase();
			} catch (Exception ex) {
				DebugLog.log(ex);
				SQLiteDatabase sqLiteDatabase = null;
		        String message = ex.getMessage();
				DebugLog.log(TAG + "Exception handle - getReadableDatabase again");
				try {
					// Calls super.close because this class's own close does nothing and could not
					// release the cached database.
					if (message.contains("DatabaseObjectNotClosedException")) {
		                    super.close();
		            }
		                sqLiteDatabase = super.getReadableDatabase();
	            } catch (Exception ex2) {
	                DebugLog.log(ex2);
	                sqLiteDatabase = null;
				}
				// Null here means both attempts failed, or the message check threw. Callers must
				// handle it.
				return sqLiteDatabase;
			}
		}
	}

	/**
	 * Mirrors getReadableDatabase. For example, if the first open throws an SQLiteException whose
	 * message lacks that text, it is logged and a second open is tried without closing. If that
	 * also throws, the caller gets null.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		synchronized (mDatabaseLock) {
			try {
				return super.getWritableDatabase();
			} catch (Exception ex) {
				DebugLog.log(ex);
				SQLiteDatabase sqLiteDatabase = null;
				String message = ex.getMessage();
				DebugLog.log(TAG + "Exception handle - getWritableDatabase again");
				try {
					// As with the readable getter, only this message text causes the cached
					// database to be released before the retry.
					if (message.contains("DatabaseObjectNotClosedException")) {
						super.close();
					}
					sqLiteDatabase = super.getWritableDatabase();
				} catch (Exception ex2) {
					DebugLog.log(ex2);
					sqLiteDatabase = null;
				}
				return sqLiteDatabase;
			}
		}
	}
	
	/**
	 * Returns false when no readable database can be opened, instead of throwing. Views such as
	 * the offline-file views have type 'view' and are not counted.
	 */
	public boolean isTableExist(String tablename) {
		boolean isTableExist = false;
		// This is fetched before taking mDatabaseLock. The getter takes and releases the same lock
		// itself.
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return false;
		}
		synchronized (mDatabaseLock) {
			// The name is bound as a parameter and compared with SQLite's default binary
			// collation. So the match is case-sensitive: "blacklist" does not find BlackList.
			String whereClause = "type='table' AND name=?";
			// queryNumEntries runs a count over sqlite_master, and any count above zero means the
			// table exists.
			isTableExist = DatabaseUtils.queryNumEntries(db, "sqlite_master", whereClause, new String[]{tablename}) > 0;
		}
		return isTableExist;
	}
}
