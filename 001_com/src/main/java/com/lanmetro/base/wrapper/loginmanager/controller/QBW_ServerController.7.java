package com.lanmetro.base.wrapper.loginmanager.controller;
import android.content.Context;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.common.library.database.QCL_AutoUploadMonitorFolderSelectDatabase;
import com.lanmetro.common.library.database.QCL_AutoUploadMonitorFolderSelectDatabaseManager;
import com.lanmetro.common.library.database.QCL_FileUpdateCenterDatabase;
import com.lanmetro.common.library.database.QCL_FileUpdateCenterDatabaseManager;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabaseManager;
import com.lanmetro.common.library.database.QCL_KeepFileDateTimeDatabase;
import com.lanmetro.common.library.database.QCL_KeepFileDateTimeDatabaseManager;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabase;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_QMailCacheDatabase;
import com.lanmetro.common.library.database.QCL_QMailCacheDatabaseManager;
import com.lanmetro.common.library.database.QCL_QidInfoDatabase;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_QsyncLogDatabase;
import com.lanmetro.common.library.database.QCL_QsyncLogDatabaseManager;
import com.lanmetro.common.library.database.QCL_QsyncTransferDatabase;
import com.lanmetro.common.library.database.QCL_QsyncTransferDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.QCL_TextSearchHistoryDatabase;
import com.lanmetro.common.library.database.QCL_TextSearchHistoryDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_FileController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Runs the versioned setup for local storage. Each store keeps its own stored version, which
 * init() compares against a constant to choose upgrade, downgrade or no change.
 */
public class QBW_ServerController implements ShareServerProfileCallback {

	/**
	 * Static, so these flags describe setup for the whole process rather than for one controller
	 * instance.
	 */
	private static boolean inited = false;
	private static boolean initing = false;
	private boolean usingDatabase;
	private String databaseName;
	private int databaseVersion;
	/**
	 * Each status keeps the outcome of the last init() for its store: 0 same, 1 upgrade, 2
	 * downgrade. Stores checked only through a global value table key, such as the QID info or
	 * text search tables, record no status here.
	 */
	private static int globalStatus = 0;
	private static int securityStatus = 0;
	private static int databaseStatus = 0;
	private static int offlineFileInfoStatus = 0;
	private static int monitorServerStatus = 0;
	private static int transferStatus = 0;
	private static int serverProfileListStatus = 0;

	private Context context = null;

	/**
	 * Orders servers newest first by comparing modification times as text. Every element must be a
	 * QCL_Server, or the cast fails.
	 */
	class DateModifiedComparator implements Comparator<Object> {

		@Override
		public int compare(Object first, Object second) {
			QCL_Server o1 = (QCL_Server) first;
			QCL_Server o2 = (QCL_Server) second;

			// The comparison is lexical on the lowercased text, so it matches time order only when
			// all values share one fixed-width format; here "9" sorts ahead of "10". Both times
			// must be non-null.
			String o1Date = o1.getModifiedTime();
			String o2Date = o2.getModifiedTime();
			// newest modification time first
			return o2Date.toLowerCase().compareTo(o1Date.toLowerCase());
		}
	}

	/**
	 * Brings every store this app uses to the versions fixed below. All steps are attempted in
	 * order. Each assignment to execResult replaces the one before, so the return value is the
	 * result of the last step that ran, not of all of them.
	 */
	public synchronized boolean init() {
		boolean execResult = true;
		initing = true;
		// The global value table is filled in first, because the version reads that follow take
		// their values from it. Without a database this step is skipped.
		if (usingDatabase == true) {
			QCL_GlobalValueDatabaseManager globalManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
			globalManager.initGlobalTableValue();
			globalManager.close();
		}
		// status values: 0 = same as before, 1 = upgrade, 2 = downgrade
		int previousGlobalVersion = getGlobalVersionFromDB();
		// Raising this constant makes the next start take the upgrade path with the stored and new
		// versions; lowering it takes the downgrade path.
		int currentGlobalVersion = 14;
		DebugLog.log("currentGlobalVersion:" + currentGlobalVersion);
		DebugLog.log("previousGlobalVersion:" + previousGlobalVersion);
		if (currentGlobalVersion > previousGlobalVersion) {
			globalStatus = 1;
			execResult = onUpgradeGlobalVersionForDB(previousGlobalVersion, currentGlobalVersion);
			DebugLog.log("init() - global version upgrade");
		} else if (currentGlobalVersion < previousGlobalVersion) {
			globalStatus = 2;
			execResult = onDowngradeGlobalVersionForDB(previousGlobalVersion, currentGlobalVersion);
			DebugLog.log("init() - global version downgrade");
		} else {
			globalStatus = 0;
			DebugLog.log("init() - global version is the same");
			execResult = true;
		}

		// Unlike the global step, the security and database downgrade calls get no version
		// numbers, only the fact of a downgrade.
		int previousSecurityVersion = getSecurityVersion();

		int currentSecurityVersion = 1;
		DebugLog.log("currentSecurityVersion:" + currentSecurityVersion);
		DebugLog.log("previousSecurityVersion:" + previousSecurityVersion);
		if (currentSecurityVersion > previousSecurityVersion) {
			securityStatus = 1;
			execResult = onUpgradeSecurityVersion(previousSecurityVersion, currentSecurityVersion);
			DebugLog.log("init() - security version upgrade");
		} else if (currentSecurityVersion < previousSecurityVersion) {
			securityStatus = 2;
			execResult = onDowngradeSecurityVersion();
			DebugLog.log("init() - security version downgrade");
		} else {
			securityStatus = 0;
			DebugLog.log("init() - security version is the same");
		}

		int previousDatabaseVersion = getDatabaseVersion();
		int currentDatabaseVersion = 23;
		DebugLog.log("currentDatabaseVersion:" + currentDatabaseVersion);
		DebugLog.log("previousDatabaseVersion:" + previousDatabaseVersion);
		if (currentDatabaseVersion > previousDatabaseVersion) {
			databaseStatus = 1;
			execResult = onUpgradeDatabaseVersion(previousDatabaseVersion, currentDatabaseVersion);
			DebugLog.log("init() - database version upgrade");
		} else if (currentDatabaseVersion < previousDatabaseVersion) {
			databaseStatus = 2;
			execResult = onDowngradeDatabaseVersion();
			DebugLog.log("init() - database version downgrade");
		} else {
			databaseStatus = 0;
			DebugLog.log("init() - database version is the same");
		}

		// Qfile only: brings the monitor folder tables up to date and moves the XML server list
		// into the database, then removes the XML files.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qfile")) {
			DebugLog.log("init() start transfer");
			String DBStr[] = {
					"autouploadmonitorfolder_db",
					"autouploadmonitorfolderresume_db"
			};
			// Read once before the loop, so both monitor databases are compared against the same
			// stored value, whatever upgrading the first one writes back under this shared key.
			int previousQfileMonitorDBVersion = getDBVersionFromGlobalValueTable("qfile_monitor_version");
			int currentQfileMonitorDBVersion = 2;
			DebugLog.log("currentQfileMonitorDBVersion:" + currentQfileMonitorDBVersion);
			DebugLog.log("previousQfileMonitorDBVersion:" + previousQfileMonitorDBVersion);
			QCL_AutoUploadMonitorFolderSelectDatabaseManager manager;
			QCL_AutoUploadMonitorFolderSelectDatabase autoUploadMonitorFolderSelectDB = null;
			// Both database files share one version key and are opened at version 1. Each gets the
			// same upgrade or downgrade.
			for (int i = 0; i < DBStr.length; i++) {
				manager = new QCL_AutoUploadMonitorFolderSelectDatabaseManager(context, DBStr[i], null, 1);
				autoUploadMonitorFolderSelectDB = new QCL_AutoUploadMonitorFolderSelectDatabase();
				if (currentQfileMonitorDBVersion > previousQfileMonitorDBVersion) {
					execResult = onUpgradeDatabaseVersionForDB(manager, autoUploadMonitorFolderSelectDB, "qfile_monitor_version", previousQfileMonitorDBVersion, currentQfileMonitorDBVersion);
					DebugLog.log("init() - QfileMonitorDatabase db version upgrade");
				} else if (currentQfileMonitorDBVersion < previousQfileMonitorDBVersion) {
					execResult = onDowngradeDatabaseVersionForDB(currentQfileMonitorDBVersion);
					DebugLog.log("init() - QfileMonitorDatabase db version downgrade");
				} else {

					DebugLog.log("init() - QfileMonitorDatabase db version is the same");
				}
			}
			// when the database holds no servers yet, read them from the xml files and add them to the database
			if (getSeverListCountFromDB() == 0) {
				// The import from XML runs only when the server list in the database is empty, so
				// an existing list is never overwritten.
				initXMLTable();
				String tvRemoteServerId = getTVRemoteServerIdFromXML();
				ArrayList<QCL_Server> serverList = this.getServerListFromXML();
				if (serverList != null && serverList.size() > 0) {
					// Servers are inserted newest first, in the comparator's order.
					Collections.sort(serverList, new DateModifiedComparator());
				}
				if (serverList != null && serverList.size() > 0) {
					for (int i = 0; i < serverList.size(); i++) {
						QCL_Server server = serverList.get(i);
						// The XML ID is reused as the unique ID, so the server IDs read from XML
						// below match the imported entries.
						server.setUniqueID(server.getID());
						// getTVRemoteServerIdFromXML must return a non-null value here, or the
						// comparison throws.
						if (tvRemoteServerId.equals(server.getID())) {
							server.setTVRemoteServer(true);
						}
						newServerToDB(server, server.getUniqueID(), QCL_ServerListDatabaseManager.class);
					}
				}
				DebugLog.log("init() add server done");
				// These selections are applied only after all servers are in the database, since
				// each one is set by server ID.
				String qsyncServerId = getQsyncServerIdFromXML();
				if (qsyncServerId != null && !qsyncServerId.isEmpty()) {
					DebugLog.log("init() qsyncServerId : " + qsyncServerId);
					setQsyncServerByServerIDToDB(qsyncServerId);
				}
				String qgenieServerId = getQGenieAutoUploadServerIdFromXML();
				if (qgenieServerId != null && !qgenieServerId.isEmpty()) {
					DebugLog.log("init() qgenieServerId : " + qgenieServerId);
					setQGenieAutoUploadServerByServerIDToDB(qgenieServerId);
				}
				String openinServerId = getOpenInUploadServerIdFromXML();
				if (openinServerId != null && !openinServerId.isEmpty()) {
					DebugLog.log("init() openinServerId : " + openinServerId);
					setOpenInUploadServerByServerIDToDB(openinServerId);
				}
			}
			// The XML files are removed on every Qfile start, whether or not an import ran above.
			// When the database already held servers, they are discarded unread.
			DebugLog.log("init() delete xml");
			String xmlPathStr;
			if (QCL_FileController.isFileExist(context, "server.xml")) {
				xmlPathStr = "server.xml";
				QCL_FileController.deleteFile(context, xmlPathStr);
			}
			if (QCL_FileController.isFileExist(context, "gloable.xml")) {
				xmlPathStr = "gloable.xml";
				QCL_FileController.deleteFile(context, xmlPathStr);
			}
			if (QCL_FileController.isFileExist(context, "qsync.xml")) {
				xmlPathStr = "qsync.xml";
				QCL_FileController.deleteFile(context, xmlPathStr);
			}
			if (QCL_FileController.isFileExist(context, "qgenie.xml")) {
				xmlPathStr = "qgenie.xml";
				QCL_FileController.deleteFile(context, xmlPathStr);
			}
			if (QCL_FileController.isFileExist(context, "openin.xml")) {
				xmlPathStr = "openin.xml";
				QCL_FileController.deleteFile(context, xmlPathStr);
			}

		}
		// Media apps only: the transfer status store has its own version, tracked in
		// transferStatus.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmusic") || QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvideo") || QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphoto") || QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvrproclient")) {
			int previousTransferStatusVersion = getTransferStatusVersion();
			int currentTransferStatusVersion = 1;
			DebugLog.log("currentTransferStatusVersion:" + currentTransferStatusVersion);
			DebugLog.log("previousTransferStatusVersion:" + previousTransferStatusVersion);
			if (currentTransferStatusVersion > previousTransferStatusVersion) {
				transferStatus = 1;
				execResult = onUpgradeTransferStatusVersion(previousTransferStatusVersion, currentTransferStatusVersion);
				DebugLog.log("init() - transfer status version upgrade");
			} else if (currentTransferStatusVersion < previousTransferStatusVersion) {
				transferStatus = 2;
				execResult = onDowngradeTransferStatusVersion();
				DebugLog.log("init() - transfer status version downgrade");
			} else {
				transferStatus = 0;
				DebugLog.log("init() - transfer status version is the same");
			}
		}
		// Qsync only: each table below has its own key in the global value table, and a downgrade
		// call receives just the current version.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
			// The offline file info manager is built only on upgrade, while the tables after it
			// build their managers before comparing.
			int previousOfflineFileInfoDBVersion = getOfflineFileInfoDBVersion();
			int currentOfflineFileInfoDBVersion = 8;

			DebugLog.log("currentOfflineFileInfoDBVersion:" + currentOfflineFileInfoDBVersion);
			DebugLog.log("previousOfflineFileInfoDBVersion:" + previousOfflineFileInfoDBVersion);
			if (currentOfflineFileInfoDBVersion > previousOfflineFileInfoDBVersion) {
				offlineFileInfoStatus = 1;
				QCL_OfflineFileInfoDatabaseManager manager = new QCL_OfflineFileInfoDatabaseManager(context);
				QCL_OfflineFileInfoDatabase database = new QCL_OfflineFileInfoDatabase();
				execResult = onUpgradeDatabaseVersionForDB(manager, database, "offline_file_info_database_version", previousOfflineFileInfoDBVersion, currentOfflineFileInfoDBVersion);
				DebugLog.log("init() - offline file info db version upgrade");
			} else if (currentOfflineFileInfoDBVersion < previousOfflineFileInfoDBVersion) {
				offlineFileInfoStatus = 2;
				execResult = onDowngradeDatabaseVersionForDB(currentOfflineFileInfoDBVersion);
				DebugLog.log("init() - offline file info db version downgrade");
			} else {
				offlineFileInfoStatus = 0;
				DebugLog.log("init() - offline file info db version is the same");
			}

			int previousQsyncLogDBVersion = getDBVersionFromGlobalValueTable("qsync_log_version");
			int currentQsyncLogDBVersion = 2;
			DebugLog.log("currentQsyncLogDBVersion:" + currentQsyncLogDBVersion);
			DebugLog.log("previousQsyncLogDBVersion:" + previousQsyncLogDBVersion);
			QCL_QsyncLogDatabaseManager qsyncLogManager = new QCL_QsyncLogDatabaseManager(context);
			QCL_QsyncLogDatabase qsyncLogDatabase = new QCL_QsyncLogDatabase();
			if (currentQsyncLogDBVersion > previousQsyncLogDBVersion) {
				execResult = onUpgradeDatabaseVersionForDB(qsyncLogManager, qsyncLogDatabase, "qsync_log_version", previousQsyncLogDBVersion, currentQsyncLogDBVersion);
				DebugLog.log("init() - qsync log db version upgrade");
			} else if (currentQsyncLogDBVersion < previousQsyncLogDBVersion) {
				execResult = onDowngradeDatabaseVersionForDB(currentQsyncLogDBVersion);
				DebugLog.log("init() - qsync log db version downgrade");
			} else {

				DebugLog.log("init() - qsync log db version is the same");
			}

			int previousQsyncTransferStatusDBVersion = getDBVersionFromGlobalValueTable("qsync_transferStatus_version");
			int currentQsyncTransferStatusDBVersion = 3;
			DebugLog.log("currentQsyncTransferStatusDBVersion:" + currentQsyncTransferStatusDBVersion);
			DebugLog.log("previousQsyncTransferStatusDBVersion:" + previousQsyncTransferStatusDBVersion);
			QCL_QsyncTransferDatabaseManager qsyncTransferManager = new QCL_QsyncTransferDatabaseManager(context);
			QCL_QsyncTransferDatabase qsyncTransferDatabase = new QCL_QsyncTransferDatabase();
			if (currentQsyncTransferStatusDBVersion > previousQsyncTransferStatusDBVersion) {
				execResult = onUpgradeDatabaseVersionForDB(qsyncTransferManager, qsyncTransferDatabase, "qsync_transferStatus_version", previousQsyncTransferStatusDBVersion, currentQsyncTransferStatusDBVersion);
				DebugLog.log("init() - Qsync transferStatus db version upgrade");
			} else if (currentQsyncTransferStatusDBVersion < previousQsyncTransferStatusDBVersion) {
				execResult = onDowngradeDatabaseVersionForDB(currentQsyncTransferStatusDBVersion);
				DebugLog.log("init() - Qsync transferStatus db version downgrade");
			} else {

				DebugLog.log("init() - Qsync transferStatus db version is the same");
			}

			int previousKeepFileDateTimeDBVersion = getDBVersionFromGlobalValueTable("qsync_keep_file_date_time_version");
			int currentKeepFileDateTimeDBVersion = 1;
			DebugLog.log("currentKeepFileDateTimeDBVersion:" + currentKeepFileDateTimeDBVersion);
			DebugLog.log("previousKeepFileDateTimeDBVersion:" + previousKeepFileDateTimeDBVersion);
			QCL_KeepFileDateTimeDatabaseManager keepFileDateTimeDatabaseManager = new QCL_KeepFileDateTimeDatabaseManager(context);
			QCL_KeepFileDateTimeDatabase qsyncKeepFileDateTimeDatabase = new QCL_KeepFileDateTimeDatabase();

			if (currentKeepFileDateTimeDBVersion > previousKeepFileDateTimeDBVersion) {
				execResult = onUpgradeDatabaseVersionForDB(keepFileDateTimeDatabaseManager, qsyncKeepFileDateTimeDatabase, "qsync_keep_file_date_time_version", previousKeepFileDateTimeDBVersion, currentKeepFileDateTimeDBVersion);
				DebugLog.log("init() - Qsync KeepFileDateTime db version upgrade");
			} else if (currentKeepFileDateTimeDBVersion < previousKeepFileDateTimeDBVersion) {
				execResult = onDowngradeDatabaseVersionForDB(currentKeepFileDateTimeDBVersion);
				DebugLog.log("init() - Qsync KeepFileDateTime db version downgrade");
			} else {

				DebugLog.log("init() - Qsync KeepFileDateTime db version is the same");
			}

			int previousQsyncUpdateCenterDBVersion = getDBVersionFromGlobalValueTable("qsync_update_center_version");
			int currentQsyncUpdateCenterDBVersion = 1;
			DebugLog.log("currentQsyncUpdateCenterDBVersion:" + currentQsyncUpdateCenterDBVersion);
			DebugLog.log("previousQsyncUpdateCenterDBVersion:" + previousQsyncUpdateCenterDBVersion);
			QCL_FileUpdateCenterDatabaseManager qsyncUpdateCenterDatabaseManager = new QCL_FileUpdateCenterDatabaseManager(context);
			QCL_FileUpdateCenterDatabase qsyncUpdateCenterDatabase = new QCL_FileUpdateCenterDatabase();
			if (currentQsyncUpdateCenterDBVersion > previousQsyncUpdateCenterDBVersion) {
				execResult = onUpgradeDatabaseVersionForDB(qsyncUpdateCenterDatabaseManager, qsyncUpdateCenterDatabase, "qsync_update_center_version", previousQsyncUpdateCenterDBVersion, currentQsyncUpdateCenterDBVersion);
				DebugLog.log("init() - Qsync UpdateCenter db version upgrade");
			} else if (currentQsyncUpdateCenterDBVersion < previousQsyncUpdateCenterDBVersion) {
				execResult = onDowngradeDatabaseVersionForDB(currentQsyncUpdateCenterDBVersion);
				DebugLog.log("init() - Qsync UpdateCenter db version downgrade");
			} else {

				DebugLog.log("init() - Qsync UpdateCenter db version is the same");
			}

		}
		// Runs for every app, against the default database name and version rather than the ones
		// this controller was set up with.
		int previousQIDInfoDBVersion = getDBVersionFromGlobalValueTable("qid_info_version");
		int currentQIDInfoDBVersion = 5;
		DebugLog.log("currentQIDInfoDBVersion:" + currentQIDInfoDBVersion);
		DebugLog.log("previousQIDInfoDBVersion:" + previousQIDInfoDBVersion);
		QCL_QidInfoDatabaseManager qIdInfoManager = new QCL_QidInfoDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
		QCL_QidInfoDatabase qIdInfoDatabase = new QCL_QidInfoDatabase();
		if (currentQIDInfoDBVersion > previousQIDInfoDBVersion) {
			execResult = onUpgradeDatabaseVersionForDB(qIdInfoManager, qIdInfoDatabase, "qid_info_version", previousQIDInfoDBVersion, currentQIDInfoDBVersion);
			DebugLog.log("init() - QidInfoDatabase db version upgrade");
		} else if (currentQIDInfoDBVersion < previousQIDInfoDBVersion) {
			execResult = onDowngradeDatabaseVersionForDB(currentQIDInfoDBVersion);
			DebugLog.log("init() - QidInfoDatabase db version downgrade");
		} else {

			DebugLog.log("init() - QidInfoDatabase db version is the same");
		}
		// Qmail only: the mail cache tables are versioned under their own key.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmail")) {

			int previousQmailMailInfoDBVersion = getDBVersionFromGlobalValueTable("qmail_mailinfo_version");
			int currentQmailMailInfoDBVersion = 2;
			DebugLog.log("currentQmailMailInfoDBVersion:" + currentQmailMailInfoDBVersion);
			DebugLog.log("previousQmailMailInfoDBVersion:" + previousQmailMailInfoDBVersion);
			QCL_QMailCacheDatabaseManager qmailLogManager = new QCL_QMailCacheDatabaseManager(context);
			QCL_QMailCacheDatabase qmailLogDatabase = new QCL_QMailCacheDatabase();
			if (currentQmailMailInfoDBVersion > previousQmailMailInfoDBVersion) {
				execResult = onUpgradeDatabaseVersionForDB(qmailLogManager, qmailLogDatabase, "qmail_mailinfo_version", previousQmailMailInfoDBVersion, currentQmailMailInfoDBVersion);
				DebugLog.log("init() - Qmail log db version upgrade");
			} else if (currentQmailMailInfoDBVersion < previousQmailMailInfoDBVersion) {
				execResult = onDowngradeDatabaseVersionForDB(currentQmailMailInfoDBVersion);
				DebugLog.log("init() - Qmail log db version downgrade");
			} else {

				DebugLog.log("init() - Qmail log db version is the same");
			}

		}
		// The Qsync monitor server and server profile list checks run after the QID step, each
		// tracked in its own static status.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {

			int previousMonitorServerDBVersion = getMonitorServerDBVersion();
			int currentMonitorServerDBVersion = 3;
			DebugLog.log("currentMonitorServerDBVersion:" + currentMonitorServerDBVersion);
			DebugLog.log("previousMonitorServerDBVersion:" + previousMonitorServerDBVersion);
			if (currentMonitorServerDBVersion > previousMonitorServerDBVersion) {
				monitorServerStatus = 1;
				execResult = onUpgradeMonitorServerDatabaseVersionForDB(previousMonitorServerDBVersion, currentMonitorServerDBVersion);
				DebugLog.log("init() - Monitor Server db version upgrade");
			} else if (currentMonitorServerDBVersion < previousMonitorServerDBVersion) {
				monitorServerStatus = 2;
				execResult = onDowngradeMonitorServerDatabaseVersionForDB();
				DebugLog.log("init() - Monitor Server db version downgrade");
			} else {

				monitorServerStatus = 0;
				DebugLog.log("init() -  Monitor Server db version is the same");
			}

		}
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {

			int previousServerProfileListDBVersion = getServerProfileListVersion();
			int currentServerProfileListDBVersion = 2;
			DebugLog.log("currentServerProfileListDBVersion:" + currentServerProfileListDBVersion);
			DebugLog.log("previousServerProfileListDBVersion:" + previousServerProfileListDBVersion);
			if (currentServerProfileListDBVersion > previousServerProfileListDBVersion) {
				serverProfileListStatus = 1;
				execResult = onUpgradeServerProfileListDatabaseVersionForDB(previousServerProfileListDBVersion, currentServerProfileListDBVersion);
				DebugLog.log("init() - ServerProfileList db version upgrade");


			} else if (currentServerProfileListDBVersion < previousServerProfileListDBVersion) {
				serverProfileListStatus = 2;
				execResult = onDowngradeServerProfileListDatabaseVersionForDB();
				DebugLog.log("init() - ServerProfileList db version downgrade");
			} else {

				serverProfileListStatus = 0;
				DebugLog.log("init() - ServerProfileList db version is the same");
			}
		}
		// Qmusic only: search history lives in the default database, versioned under its own key.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmusic")) {

			int previousTextSearchDBVersion = getDBVersionFromGlobalValueTable("qmusic_text_search_version");
			int currentTextSearchVersion = 1;
			DebugLog.log("currentTextSearchVersion:" + currentTextSearchVersion);
			DebugLog.log("previousTextSearchDBVersion:" + previousTextSearchDBVersion);
			QCL_TextSearchHistoryDatabaseManager textSearchManager = new QCL_TextSearchHistoryDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
			QCL_TextSearchHistoryDatabase textSearchDatabase = new QCL_TextSearchHistoryDatabase();
			if (currentTextSearchVersion > previousTextSearchDBVersion) {
				execResult = onUpgradeDatabaseVersionForDB(textSearchManager, textSearchDatabase, "qmusic_text_search_version", previousTextSearchDBVersion, currentTextSearchVersion);
				DebugLog.log("init() - text search db version upgrade");

			} else if (currentTextSearchVersion < previousTextSearchDBVersion) {

				execResult = onDowngradeDatabaseVersionForDB(currentTextSearchVersion);
				DebugLog.log("init() - text search db version downgrade");
			} else {

				DebugLog.log("init() - text search db version is the same");
			}
		}

		// Set once every step above has been attempted, whatever their results were.
		inited = true;
		initing = false;

		return execResult;
	}
}
