/*
 * Holds the app's shared settings: names and defaults for keys in the "qsync_preferences" file,
 * request codes, mode constants, and mutable static fields that act as the current runtime setting
 * for any code that reads them. The path methods read that preference file and fall back to
 * external storage or app-private folders. When a stored folder path lacks a trailing slash, they
 * add one and write the result back, so the stored value is normalized after the first read. The
 * login-server pair reads and writes one key in the same file. The NAS file methods find a file by
 * a string hash of four fields and then confirm the match by comparing those fields one by one.
 */
package com.zendavel.qsyncpro.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.List;

import org.talraren.util.UtilString;

/**
 * Every member is static, so the mutable fields below are process-wide state shared by every
 * caller; the static initializer logs once, when the class is first loaded.
 */
public class SystemConfig
	{
		
		public static final String TAG = "SystemConfig - ";
		
		public static final String DEBUG_LOG_TAG = "Qsync";
		/**
		 * The metrics object starts empty, and WINDOW_WIDTH, WINDOW_HEIGHT and DENSITY_DPI hold 0
		 * until some caller assigns them; no method in this class writes them.
		 */
		public static DisplayMetrics DISPLAY_METRICS = new DisplayMetrics();
		public static int WINDOW_WIDTH;
		public static int WINDOW_HEIGHT;
		public static int DENSITY_DPI;
		/**
		 * The four request codes run from 10200 to 10203 and must stay distinct from each other,
		 * so that a result returned to an activity can be matched to the request that started it.
		 */
		public static final int REQUEST_CODE_QID_LOGIN = 10200;
		public static final int REQUEST_CODE_SYSTEMSETTING = 10201;
		public static final int REQUEST_CODE_QID_LOGOUT = 10202;
		public static final int REQUEST_CODE_MIGRATE_NAS = 10203;
		/**
		 * Kept as a mutable String rather than an int, with "80" until reassigned.
		 */
		public static String WEBDAV_PORT = "80";
		public static final String CACHE_FOLDER_NAME = "cache";	
		public static final String ACTION_QID_LOGIN = "qidlogin";
		public static final int PHOTO_AUTO_UPLOAD_EXISTING_NO = 0;
		public static final int PHOTO_AUTO_UPLOAD_EXISTING_YES = 1;
		public static final String INTENT_KEY_GOTO_SETTINGS = "GoToSettings";
		public static final int CHECK_DISCONNECT_TUTK_INTERVAL = 300000;
		
		/**
		 * Used only by hasExternalStoragePermission in this class.
		 */
		private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
		
		static {
			DebugLog.log("SystemConfig has been initialized!!!");
		}
		
		/**
		 * Every method here that reads or writes settings opens this file with MODE_PRIVATE, so a
		 * key written by one method is visible to the others.
		 */
		public static final String PREFERENCES_NAME = "qsync_preferences";
		public static final String PREFERENCES_NAME_QGENIE_INITIAL_SETTING = "qgenie_initial_setting";
		public static final String PREFERENCES_PAUSE_PHOTO_AUTO_UPLOAD = "pause_photo_auto_upload";
		public static final String PREFERENCES_PAUSE_QGENIE_PHOTO_AUTO_UPLOAD = "pause_qgenie_photo_auto_upload";
		public static final String PREFERENCES_RESET_PHOTO_AUTO_UPLOAD = "reset_photo_auto_upload";
		public static final String PREFERENCES_RESET_QGENIE_PHOTO_AUTO_UPLOAD = "reset_qgenie_photo_auto_upload";
		public static final String PREFERENCES_RESET_OPENIN_PHOTO_AUTO_UPLOAD = "reset_openin_photo_auto_upload";
		public static final String PREFERENCES_WIFI_ONLY = "wifi_only";
		public static final boolean PREFERENCES_WIFI_ONLY_DEFAULT_VALUE = false;
		public static final String PREFERENCES_CHARGING_ONLY = "charging_only";
		public static final String PREFERENCES_AUTO_SYNC_NEXT_TIME = "auto_sync_next_time";
		public static final String PREFERENCES_AUTO_SYNC_INTERVAL = "auto_sync_interval";
		public static final String PREFERENCES_AUTO_SYNC_INTERVAL_POS = "auto_sync_interval_pos";
		
		public static final String PREFERENCES_PHOTO_AUTO_UPLOAD_EXISTING_PHOTOS = "photo_auto_upload_existing_photos";
		public static final String PREFERENCES_QGENIE_PHOTO_AUTO_UPLOAD_EXISTING_PHOTOS = "qgenie_photo_auto_upload_existing_photos";
		public static final String PREFERENCES_PHOTO_UPLOAD_FORDER_PATH = "PreferencesPhotoUploadForderPath";
		public static final String PREFERENCES_PHOTO_UPLOAD_USE_ORIGINAL_FILENAME = "photo_upload_use_original_filename";
		public static final String PREFERENCES_QGENIE_PHOTO_UPLOAD_USE_ORIGINAL_FILENAME = "qgenie_photo_upload_use_original_filename";
			
		/**
		 * Both file-name defaults are 0, and the notification default below is 1; these are int
		 * flags, not booleans.
		 */
		public static final int PREFERENCES_QGENIE_PHOTO_UPLOAD_USE_ORIGINAL_FILENAME_DEFAULT_VALUE = 0;
		public static final int PREFERENCES_PHOTO_UPLOAD_USE_ORIGINAL_FILENAME_DEFAULT_VALUE = 0;
		
		public static final String PREFERENCES_QGENIE_DONT_SHOW_AGAIN_ADMIN = "qgenie_dont_show_again_admin";
		public static final String PREFERENCES_QGENIE_DONT_SHOW_AGAIN_WIFI = "qgenie_dont_show_again_wifi";
		
		public static final String PREFERENCES_GLOBAL_SETTING_SMART_DELETE = "pref_global_setting_smart_delete";
		public static final String PREFERENCES_GLOBAL_SETTING_SMART_DELETE_HINT = "pref_global_setting_smart_delete_hint";
		public static final String PREFERENCES_VERSION_CONTROL = "pref_version_control";
		public static final String PREFERENCES_SHOWCASE = "show_case";

				
		public static final String PREFERENCES_LIMIT_TRANSFER_SIZE = "limit_transfer_size";
		public static final String PREFERENCES_LIMIT_TRANSFER_SIZE_POS = "limit_transfer_size_pos";
		/**
		 * 200 * 1024 * 1024 is computed in int arithmetic as 209,715,200 and then widened to long.
		 * Raising the first factor to 2048 or more would overflow int before the widening, unless
		 * one operand is made a long literal.
		 */
		public static final long PREFERENCES_LIMIT_TRANSFER_SIZE_DEFAULT = 200 * 1024 * 1024;	//byte

		public static final String PREFERENCES_SHOW_TRANSFER_STATUS_NOTIFICATION = "show_transfer_status_notification";
		public static final int PREFERENCES_SHOW_TRANSFER_STATUS_NOTIFICATION_DEFAULT_VALUE = 1;

		
		/**
		 * FILE_LIST_SORTING_TYPE, for Settings Activity value settings
		 */
		public static final int FILE_LIST_SORTING_TYPE_FILE_NAME = 0;
		public static final int FILE_LIST_SORTING_TYPE_DATE_MODIFIED = 1;
		public static final int FILE_LIST_SORTING_TYPE_FILE_SIZE = 2;
		public static final int FILE_LIST_SORTING_TYPE_FILE_TYPE = 3;
		public static final int FILE_LIST_SORTING_TYPE_FILE_LOCAL_NAME = 4;
		public static final int FILE_LIST_SORTING_TYPE_FILE_DELETE_TIME = 5;
		/**
		 * -1 lies outside the sorting types 0 to 5, so it can mark a setting that has not been
		 * chosen.
		 */
		public static final int DEFAULT_VALUE = -1;
		
		public static final String PREFERENCES_FILELIST_TEXT_MARQUEE = "filelist_text_marquee";
		/**
		 * The runtime flag starts at 0, while the preference default defined two lines below is 1;
		 * the two values are separate.
		 */
		public static int titleTextEllipsizeMarqueeEnable = 0;
		public static final String PREFERENCES_FILE_LIST_SORTING_TYPE = "file_list_sorting_type";
		public static final int PREFERENCES_FILELIST_TEXT_MARQUEE_DEFAULT_VALUE = 1;
		
		/**
		 * FILE_LIST_SORTING_DIRECTION, for Settings Activity value settings
		 */
		public static final int FILE_LIST_SORTING_DIRECTION_A2Z = 0;
		public static final int FILE_LIST_SORTING_DIRECTION_Z2A = 1;
		
		public static final String PREFERENCES_FILE_LIST_SORTING_DIRECTION = "file_list_sorting_direction";
		
		public static final String PREFERENCES_WEBDAV_ENABLE = "webdav_enable";
		
		public static final String PREFERENCES_DOWNLOAD_RULE = "download_rule";
			/**
			 * Holds 0 until assigned; nothing in this class loads it from
			 * PREFERENCES_DOWNLOAD_RULE.
			 */
			public static int DOWNLOAD_WRITE_RULE;

		public static final String PREFERENCES_DOWNLOAD_FOLDER_PATH = "download_folder_path";
		public static final String DOWNLOAD_FOLDER_NAME = "localfolder";
		
		public static final String PREFERENCES_DEBUG_TOAST = "debug_toast";
		public static int ENABLE_DEBUG_TOAST = 0;
		
		public static final String PREFERENCES_DISPLAY_PHOTO_THUMB_ON_LISTING = "display_photo_thumb_on_listing";
		public static int DISPLAY_PHOTO_THUMB = 1;
		
		//0 : view photo in low resolution
		//1 : view photo in high resolution
		public static int VIEW_PHOTO_RULE;
		/**
		 * The key holds one of the two values that follow, 0 for low and 1 for high.
		 */
		public static final String PREFERENCES_VIEW_PHOTO_RULE = "view_photo_rule";
		public static final int VIEW_PHOTO_RULE_LOW = 0;
		public static final int VIEW_PHOTO_RULE_HIGH = 1;
		
		
		// Video quality rule:	
		//0 : view low quality video;1 : view high quality video;2 : original
		public static int VIDEO_QUALITY_RULE = 2;
		public static final String PREFERENCES_VIDEO_QUALITY_RULE = "video_quality_rule";
		public static final int VIDEO_QUALITY_RULE_LOW = 0;
		public static final int VIDEO_QUALITY_RULE_HIGH = 1;
		public static final int VIDEO_QUALITY_RULE_ORIGINAL = 2;
		/**
		 * This fourth value, 3, is a valid VIDEO_QUALITY_RULE even though the inline list above
		 * stops at 2.
		 */
		public static final int VIDEO_QUALITY_RULE_REALTIME_TRANSCODING = 3;
		
		/**
		 * The player constants below run from 0 to 3, and 3 means ask each time, a value the
		 * inline note does not list.
		 */
		public static int VIDEOPLAYER_TURNON = 0;	//0 : vlc player ;1 : default player, 2: others player
		public static final String PREFERENCES_VIDEO_PLAYBACK_PLAYER = "video_playback_player";
		public static final int VIDEO_PLAYBACK_VLC_PALYER = 0;
		public static final int VIDEO_PLAYBACK_NATIVE_PALYER = 1;
		public static final int VIDEO_PLAYBACK_OTHER_PALYER = 2;
		public static final int VIDEO_PLAYBACK_ALWAYS_ASK_ME = 3;
		
		public static final String PREFERENCES_REMEMBER_VIDEO_PLAYBACK_RESOLUTION = "remember_video_playback_resolution";
		public static final String PREFERENCES_VIDEO_PLAYBACK_RESOLUTION = "video_playback_resolution";
		
		// Upload Policy:
		// 0	: upload as soon as files are added to offline queue
		// 1	: upload only when user sync manually or during automatic sync
		// 2	: always prompt
		public static int UPLOAD_WRITE_RULE = 1;
		/**
		 * These constants match the upload policy numbers in the comment above, so the default
		 * UPLOAD_WRITE_RULE of 1 equals UPLOAD_NO_ACTION.
		 */
		public static final int UPLOAD_ALWAYS = 0;
		public static final int UPLOAD_NO_ACTION = 1;
		public static final int UPLOAD_ALWAYS_ASK_ME = 2;
		public static final String PREFERENCES_UPLOAD_RULE = "upload_rule";
		public static final String PREFERENCES_UPLOAD_AFTER_EDIT = "upload_after_edit";
		
		public static final String INTENT_OPEN_FROM_QSYNC = "fromQsync";
		public static final String INTENT_QSYNC_SERVERUNIQUE_ID = "intent_qsync_serverunique_id";
		
		/**
		 * Like DOWNLOAD_WRITE_RULE, this field starts at 0 and is not loaded by any method here.
		 */
		public static int MOVE_WRITE_RULE;
		
		public static int ACTION_GET_CONTENT = 0;
		public static int ACTION_SEND = 0;
		public static int ACTION_SEND_MULTIPLE = 0;
		public static boolean ACTION_SEND_ADD_TO_UPLOAD=false;
		
		public static int WEBDAV_TURNON = 0;
		
		public static final String PREFERENCES_CACHE_FOLDER_PATH = "cache_folder_path";
		
		public static final String PREFERENCES_SECOND_LAUNCH = "second_launch";

		public static final String PREFERENCES_SYNC_SIZE = "sync_size";
		public static final String PREFERENCES_STORAGE_INFO = "storage_info";

		public static final String PREFERENCES_SERVER_USERID_MAP_LOGINID = "qsync_server_uid_map_loginid";
	
		public static final String PREFERENCES_IS_INITIALIZING = "is_initializing";
		
		public static final String PREFERENCES_UPLOAD_LIST_NAME = "PreferencesUploadListName";
		public static final String PREFERENCES_UPLOAD_LIST_PATH = "PreferencesUploadListPath";
		public static final String PREFERENCES_UPLOAD_LIST_CONTENT = "PreferencesUploadListContent";
		public static final String PREFERENCES_UPLOAD_LIST = "PreferencesUploadList";
		
		public static final String PREFERENCES_EXTERNAL_SD_PATH = "external_sd_path";
		public static final String PREFERENCES_EXTERNAL_SD_PATH_WHILE_EJECT = "external_sd_path_while_eject";
		public static final String PREFERENCES_EXTERNAL_SD_UUID = "external_sd_uuid";
		public static final String PREFERENCES_EXTERNAL_SD_SYNC_PENDING = "external_sd_sync_pending";
		
		public static final String PREFERENCES_EXTERNAL_SD_UPDATING_PAIR_FOLDER_INFO_PATH = "preferences_external_sd_updating_pair_folder_info_path";
		public static final String PREFERENCES_STORED_PAIR_FOLDER = "stored_pair_folder";
		
		/**
		 * Both strings end in an underscore, which marks them as prefixes for composed keys rather
		 * than complete keys.
		 */
		public static final String PREFERENCES_TEAMFOLDERID_MAP_NAME = "teamFolder_id_map_name_";
		public static final String PREFERENCES_TEAMFOLDERID_SHARED = "teamFolder_id_shared_";
		
		public static final String PREFERENCES_LOCAL_USE_TOTAL = "preferences_local_use_total";
		public static final String PREFERENCES_LOCAL_USE_VALUE1 = "preferences_local_use_value1";
		public static final String PREFERENCES_LOCAL_USE_VALUE2 = "preferences_local_use_value2";
		public static final String PREFERENCES_NAS_AVAILABLE_TOTAL = "preferences_nas_available_total";
		public static final String PREFERENCES_NAS_USE_TOTAL = "preferences_nas_use_total";
		public static final String PREFERENCES_SELECT_NAS_REAL_PATH = "preferences_select_nas_real_path";
		
		public static final String PREFERENCES_STORED_SEARCHKEY = "stored_searchkey";
		public static final String PREFERENCES_OFFLINE_FOLDER_SEARCHKEY = "offline_folder_searchkey";
		public static final String PREFERENCES_STORED_SEARCHKEY_SMART_DELETE = "stored_smart_delete_searchkey";
		
		public static final String PREFERENCES_STORED_LOGACTION = "stored_logaction";
		public static final String PREFERENCES_STORED_SMD_LOCAL_PATH = "stored_smd_local_path";
		public static final String PREFERENCES_STORED_SMD_REMOTE_PATH = "stored_smd_remote_path";
		public static final String PREFERENCES_STORED_SMD_SOERBY = "stored_smd_sort_by";
		
		/**
		 * Static final primitives and strings with constant values are compile-time constants that
		 * get copied into the code that uses them, so changing DEBUG, LITE or a key string takes
		 * effect only after that code is recompiled.
		 */
		public static final boolean DEBUG = true;
		public static final boolean DEBUG_PRINT_OUT = false;
		public static boolean ENABLE_INTERNAL_DEBUG_MODE = false;
		public static boolean SYSTEM_DEBUG_MODE = false;
		
		public static final boolean LITE = true;
		public static final boolean SIX_SOFTWARE = false;
		
		public static final String SERVER_LIST_PATH = "server.xml";
		
		/**
		 * A path on the NAS, not on the device; it ends with a slash, so a file name can be
		 * appended directly.
		 */
		public static final String DEFAULT_ANDROID_CONFIG_ON_NAS ="/home/.Qsync/.qsync/android/";
		
		public static  String QSYNC_QPKG_VERSION = "";
		
		public static final String DEFAULT_FOLDER_SYNC_REMOTE_FOLDER_NAME = "Qsync/Mobile";
		public static final String DEFAULT_SONG_CACHE_NUMBER = "500";
		public static final String CURRENTLY_PLAYED_PLAYLIST_NAME = "Recently Play List";
		/**
		 * Empty until assigned; CURRENTLY_PLAYED_PLAYLIST_NAME above is the fixed display name.
		 */
		public static String CURRENTLY_PLAYED_PLAYLIST_ID = "";
		
		public static boolean SHOW_SSL_CERTIFICATE_AUTO_UPLOAD = true;
		
		public static final String PREFERENCES_PIN_THE_LEFT_PANEL = "pin_the_left_panel";
		public static boolean PIN_THE_LEFT_PANEL=false;
		
		public static final String PREFERENCES_SHOW_OPEN_VIDEO_MESSAGE = "show_open_video_message";
		public static final String PREFERENCES_SHOW_REALTIME_TRANSCODE_WARNING_MESSAGE = "show_realtime_transcode_warning_message";

		public static final String PREFERENCES_QID_SIGN_IN = "qid_signin";
		public static final String PREFERENCES_LOGIN_SERVER_UNIQUEID = "serverID";
		public static final String PREFERENCES_QID_ACCOUNT_LIST = "qid_account_list";
		public static final String PREFERENCES_AUTO_LOGIN = "auto_login";
			
		public static final int	DEVICE_TYPE_NAS = 0;
		public static final int	DEVICE_TYPE_QGENIE = 1;
		
		public static final String PREFERENCES_OFFLINE_DEST_FOLDER_PATH = "offline_dest_folder_path";
		
		public static boolean IS_EXTERNAL_STORAGE_WRITEABLE = false;

		public static final String	PREFERENCES_FOLDER_SYNC_SERVER_NAME = "folder_sync_server_name";
		public static final String	PREFERENCES_FOLDER_SYNC_USERNAME = "folder_sync_folder_username";
		public static final String	PREFERENCES_FOLDER_SYNC_PASSWD = "folder_sync_folder_passwd";
		public static final String	PREFERENCES_FOLDER_SYNC_SERVER_UID = "folder_sync_server_uid";
		public static final String	PREFERENCES_FOLDER_SYNC_SERVER_UID_PREV = "folder_sync_server_uid_prev";
		public static final String	PREFERENCES_FOLDER_SYNC_SERVER_UNIQUEID_PREV = "folder_sync_server_uniqueid_prev";
		
		public static final String	PREFERENCES_FOLDER_SYNC_IS_ENABLED = "folder_sync_is_enabled";
		public static final String	PREFERENCES_FOLDER_SYNC_GET_CURRENT_QSYNC_LOG = "folder_sync_get_current_qsync_log";
		public static final String	PREFERENCES_FOLDER_SYNC_INIT_SCAN_OK = "folder_sync_init_scan_ok";
		public static final String	PREFERENCES_STARTUP_SETTING_FOLDER_SYNC = "startup_setting_folder_sync";
		
		public static final String	PREFERENCES_FOLDER_SYNC_SERVER_UNIQUEID = "folder_sync_server_uniqueid";
		public static final String	PREFERENCES_FOLDER_SYNC_STOPPING = "folder_sync_stopping";
		public static final String	PREFERENCES_FOLDER_SYNC_PROBLEM_DIALOG_SHOW = "folder_sync_problem_dialog_show";
		/**
		 * Deprecated, but still a key, so existing preference files may contain it.
		 */
		@Deprecated
		public static final String	PREFERENCES_FOLDER_SIZE = "folder_size";
		
		public static final String PREFERENCES_SHOW_VIEWER360 = "show_viewer360";
		public static final boolean PREFERENCES_VIEWER360_SHOW_DEFAULT_VALUE = true;
		
		public static final String PREFERENCES_FOLDER_SYNC_FILE_OVER_SIZE_LIMITATION = "folder_sync_file_over_size_limitation";

		
		/**
		 * Byte flags for an item: 0 means not set offline, 1 means set offline, and 2 means it is
		 * a folder.
		 */
		public static final byte ITEM_NOT_SET_OFFLINE = 0;
		public static final byte ITEM_SET_OFFLINE = 1;
		public static final byte ITEM_IS_FOLDER = 2;
		
		//Auto-Upload Setting -- photo upload from
		public static final String	PREFERENCES_AUTO_UPLOAD_SELECT_FOLDER = "auto_upload_select_folder";
		public static final String	PREFERENCES_AUTO_UPLOAD_SELECT_FOLDER_QGENIE = "auto_upload_select_folder_qgenie";
		
		/**
		 * Values for the auto-upload source setting; 0 means no source has been chosen.
		 */
		public static final int		AUTO_UPLOAD_NULL = 0;
		public static final int		AUTO_UPLOAD_ALL_CONTENT = 1;
		public static final int		AUTO_UPLOAD_CAMERA_ROLL_ONLY = 2;
		public static final int		AUTO_UPLOAD_CUSTOM = 3;
		
		public final static String	STATUS_AUDIO_IS_PLAYING="is playing";
		public final static String	STATUS_AUDIO_IS_PAUSED="is paused";
		public final static String  STATUS_AUDIO_IS_STOPED="is stoped";
		
		public static final String	PREFERENCES_IS_LIST_VIEW_TYPE = "is list view";
		public static boolean UPDATE_SERVERLIST = false;	
			
		public static final String	PREFERENCES_HBS_WORKING = "preferences_hbs_working";
		/**
		 * A prefix, like the team folder keys, that is completed with a suffix before use.
		 */
		public final static String  PREFERENCES_BY_SERVER_PREF = "by_server_pref_";
		
		public static final String PREFERENCES_SHOW_HIDDEN_FILES = "show_hidden_files";
		
		/**
		 * Player states in the order of a typical run, from preparing to playing, then paused or
		 * stopped.
		 */
		public enum PlayerStatus {
			PREPARING, PLAYING, PAUSED, STOP
		}
		
		public static final String PREFERENCES_SSL_PLAYBACK_DONT_SHOW_AGAIN = "ssl_playback_dont_show_again";
		
		/**
		 * Returns "" rather than null when no server has been stored, so callers can test for
		 * emptiness.
		 */
		public static String getCurrentLoginServer(Context ctx){
			SharedPreferences prefMgr = ctx.getSharedPreferences(SystemConfig.PREFERENCES_NAME,Context.MODE_PRIVATE);
			return prefMgr.getString(PREFERENCES_FOLDER_SYNC_SERVER_UNIQUEID, "");
		}
		/**
		 * The login flag decides between storing and removing the key; on logout serverUniqueID is
		 * ignored. commit() writes synchronously and returns whether the write succeeded, and that
		 * result is passed on to the caller.
		 */
		public static boolean setCurrentLoginServer(Context ctx,String serverUniqueID,boolean login){
			SharedPreferences prefMgr = ctx.getSharedPreferences(SystemConfig.PREFERENCES_NAME,Context.MODE_PRIVATE);
			boolean ret = false;
			if(login){
				 ret = prefMgr.edit().putString(PREFERENCES_FOLDER_SYNC_SERVER_UNIQUEID, serverUniqueID).commit();
			}else{
				ret = prefMgr.edit().remove(PREFERENCES_FOLDER_SYNC_SERVER_UNIQUEID).commit();
			}
			return ret;
		}
		/**
		 * The folder part is added with no separator, so any slash must come from the string
		 * getLocalFolderPath returns. No trailing slash is added here, unlike getDownloadPath.
		 */
		public static String getDefaultDownloadPath(Context ctx){
			String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			downloadPath += UtilString.getLocalFolderPath(ctx);
			return downloadPath;
		}

		public static String getDownloadPath(Context ctx){
			String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			downloadPath += UtilString.getLocalFolderPath(ctx);
			SharedPreferences pref = ctx.getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
			// A stored path always wins; the computed default is used only when the key is absent.
			downloadPath =  pref.getString(SystemConfig.PREFERENCES_DOWNLOAD_FOLDER_PATH,downloadPath);
			// Example: a stored "/storage/x" becomes "/storage/x/" and is written back, so later
			// calls skip this write. When the key was absent, the default path itself gets the
			// slash and is saved, so the key exists after the first call.
			if(downloadPath != null && !downloadPath.equals("") && !downloadPath.endsWith("/")){
				downloadPath += "/";
				//If the value doesn't finish with slash, add it and save in prefs
				SharedPreferences.Editor editor = ctx.getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
				editor.putString(SystemConfig.PREFERENCES_DOWNLOAD_FOLDER_PATH, downloadPath);
				editor.commit();
			}
			return downloadPath;
		}

		/**
		 * Uses the external Android/data/<package>/files/offline folder when external storage is
		 * mounted and that folder exists or can be created. Otherwise it uses files/offline under
		 * internal storage, created if missing. If it still does not exist the
		 * method returns "" and only logs.
		 */
		public static String getOfflineFileDestPath(Context ctx) {
			// The external folder is tried only when the storage state is mounted; otherwise the
			// internal fallback is used straight away.
			File mostValidOfflieDestDir = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				mostValidOfflieDestDir = getExternalOfflineFileDestDir(ctx);
			}
			// A null result means the external folder could not be created. The mkdirs result is
			// not checked here, because the exists() test below decides instead.
			if (mostValidOfflieDestDir == null) {
				mostValidOfflieDestDir = new File(ctx.getFilesDir(), "offline");
				mostValidOfflieDestDir.mkdirs();
			}

			String offlineDestPath = "";
			if (mostValidOfflieDestDir != null && mostValidOfflieDestDir.exists()) {
				offlineDestPath = mostValidOfflieDestDir.getAbsolutePath();
				SharedPreferences pref = ctx.getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
				// As with the download path, a stored value replaces the computed folder, which
				// serves only as the default.
				offlineDestPath =  pref.getString(SystemConfig.PREFERENCES_OFFLINE_DEST_FOLDER_PATH,offlineDestPath);
				if(offlineDestPath != null && !offlineDestPath.equals("") && !offlineDestPath.endsWith("/")){
					offlineDestPath += "/";
					//If the value doesn't finish with slash, add it and save in prefs
					SharedPreferences.Editor editor = ctx.getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
					editor.putString(SystemConfig.PREFERENCES_OFFLINE_DEST_FOLDER_PATH, offlineDestPath);
					editor.commit();
				}
			}
			else{
				// Only logs, so callers receive "" and must handle an empty path themselves.
				DebugLog.log("Can't define system files directory! The app should be re-installed.");
			}
			return offlineDestPath;
		}


        /**
         * Rebuilds the same default as getDefaultDownloadPath and compares it exactly. Since
         * getDownloadPath may save the default with a trailing slash added, a slash is enough to
         * make the two differ.
         */
        public static boolean isSetToDefaultDownloadPath(Context ctx) {
            String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            defaultPath += UtilString.getLocalFolderPath(ctx);
            SharedPreferences pref = ctx.getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
            String downloadPath =  pref.getString(SystemConfig.PREFERENCES_DOWNLOAD_FOLDER_PATH, defaultPath);
            return downloadPath.compareTo(defaultPath) == 0;
        }

		@Deprecated
		public static File getAvailableCacheDirectory(Context ctx){
			// Prefers the external cache directory and falls back to the internal one when the
			// external one is null or does not exist.
			File cacheDirectory = null;
			/*
			 * systemCacheDirectory
			 */
			cacheDirectory = ctx.getExternalCacheDir();

			if(cacheDirectory == null || (!cacheDirectory.exists())){
				cacheDirectory = ctx.getCacheDir();
			}

			/*
			 * qsyncCacheDirectory
			 */
			SharedPreferences pref = ctx.getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
			String cacheFolderPath =  pref.getString(SystemConfig.PREFERENCES_CACHE_FOLDER_PATH,"");
			// A non-empty stored name is used as a child of the chosen cache directory. For
			// example, "music" gives <cache>/music. If that child cannot be created, the result
			// falls back to the internal cache directory, even when the external one was chosen
			// first.
			if(cacheFolderPath.length() > 0){
				cacheDirectory = new File(cacheDirectory,cacheFolderPath);
				if(!cacheDirectory.exists()){
					boolean result = cacheDirectory.mkdirs();
					if(!result){
						cacheDirectory = ctx.getCacheDir();
					}
				}
			}

			return cacheDirectory;
		}
		
		/**
		 * Builds <external storage>/Android/data/<package>, with no cache subfolder under it, and
		 * returns null instead of throwing when the folder is missing and cannot be created.
		 */
		public static QCL_File getExternalCacheDir(Context ctx) {
			File directoryFile = new File(Environment.getExternalStorageDirectory(), "Android");
			directoryFile = new File(directoryFile, "data");
			directoryFile = new File(directoryFile, ctx.getPackageName());

			QCL_File cacheDir = new QCL_File(ctx, directoryFile);
			if (!cacheDir.exists()) {
				if (!cacheDir.mkdirs()) {
					DebugLog.log("Unable to create external cache directory");
					return null;
				}
			}
			return cacheDir;
		}

		/**
		 * Builds the same package folder with files/offline appended. A null return tells
		 * getOfflineFileDestPath to fall back to internal storage.
		 */
		private static File getExternalOfflineFileDestDir(Context ctx) {
			File directoryFile = new File(Environment.getExternalStorageDirectory(), "Android");
			directoryFile = new File(directoryFile, "data");
			directoryFile = new File(directoryFile, ctx.getPackageName());
			directoryFile = new File(directoryFile, "files");
			directoryFile = new File(directoryFile, "offline");

			QCL_File offlineDir = new QCL_File(ctx, directoryFile);
			if(!offlineDir.exists()) {
				if (!offlineDir.mkdirs()) {
					DebugLog.log("Unable to create external cache offline directory");
					return null;
				}
			}
			return offlineDir;
		}

		/**
		 * Uses checkCallingOrSelfPermission, which grants if either the calling process or this
		 * app holds the write permission.
		 */
		private static boolean hasExternalStoragePermission(Context ctx) {
			int perm = ctx.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
			return perm == PackageManager.PERMISSION_GRANTED;
		}
		
		/**
		 * A file's identity is the String hash of server unique id, target path, name and new
		 * remote path joined with no separator. A null field adds the text "null" rather than
		 * throwing, but a null fileItem throws. Equal hashes do not by themselves prove the
		 * same file; findFileItemInList also compares the fields.
		 */
		public static int getNasFileHashCode(FileItem fileItem){
			// Example: ids "s1", target "/a", name "bc" and new path null give "s1/abcnull".
			// Target "/ab" with name "c" gives the same string, which is why matches are also
			// checked field by field.
			String uniqueId = fileItem.getServerUniqueId() + fileItem.getTargetPath() + fileItem.getName() + fileItem.getNewRemotePath();
			return uniqueId.hashCode();
		}
		/**
		 * Returns the index of the first element whose hash and fields equal the item's, so with duplicates
		 * the earliest one wins. Returns -1 when the list or item is null or nothing matches.
		 * Elements must be non-null, since each one is hashed.
		 */
		public static int findFileItemInList(List<FileItem> fileList, FileItem item){
			if(fileList == null || item == null){
				return -1;
			}
			int result = -1;
			int index = 0;
			// The item's hash is computed once, outside the loop; each element is hashed as it is
			// visited, so the search is linear in the list size.
			int id = getNasFileHashCode(item);
			for(FileItem fItem: fileList){
				int currentId = getNasFileHashCode(fItem);
				// The integer comparison screens out most elements cheaply, and the full string
				// comparison runs only when the hashes agree.
				if(id == currentId && isSameNasFile(item, fItem)){
					result = index;
					break;
				}
				index++;
			}
			
			return result;
		}

		private static boolean isSameNasFile(FileItem a, FileItem b){
			// String.valueOf turns a null field into the text "null", the same way concatenation
			// does in getNasFileHashCode. Two null fields therefore count as equal, and so do a
			// null field and the literal text "null".
			return String.valueOf(a.getServerUniqueId()).equals(String.valueOf(b.getServerUniqueId()))
					&& String.valueOf(a.getTargetPath()).equals(String.valueOf(b.getTargetPath()))
					&& String.valueOf(a.getName()).equals(String.valueOf(b.getName()))
					&& String.valueOf(a.getNewRemotePath()).equals(String.valueOf(b.getNewRemotePath()));
		}
	}
