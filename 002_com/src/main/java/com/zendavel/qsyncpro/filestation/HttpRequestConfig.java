/*
 * Holds the URL templates the client formats to call CGI scripts on a NAS. They fall into two
 * parallel families: FS_ templates aimed at cgi-bin/filemanager and QS_ templates aimed at
 * cgi-bin/qsync, plus a few SYSTEM_ calls to authLogin.cgi. Every template starts at "://", so the
 * scheme must be put in front of it. Its first two %s slots take host and port, followed by the
 * call's own arguments in the order they appear in the query. getCgiFile picks a script path from
 * SyncUtils.isUseQsyncClustor, and the PREFIX/POSTFIX and POST_COMMAND pieces let the same queries
 * be assembled from parts.
 */
package com.zendavel.qsyncpro.filestation;

import com.zendavel.qsyncpro.transferstatus.SyncUtils;

public class HttpRequestConfig {
	private static final String AppName = "Qsync";
	/**
	 * Takes only host and port; the same script is reached with a query by SYSTEM_COMMAND_LOGIN,
	 * whose five slots are host, port, user, pwd and service.
	 */
	public static final String SYSTEM_COMMAND_GET_INFO = "://%s:%s/cgi-bin/authLogin.cgi";
	public static final String SYSTEM_COMMAND_LOGIN = "://%s:%s/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=%s";
	public static final String QS_COMMAND_VERIFY_NAS_STATUS = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?sid=%s";
	/**
	 * Needs no sid: after host and port the only argument is the user name; the FS_ counterpart
	 * sends the same query to filemanager/qsyncPrepare.cgi instead of qsync/qsyncsrvPrepare.cgi.
	 */
	public static final String QS_COMMAND_GET_NAS_UID_WITHOUT_LOGIN = "://%s:%s/cgi-bin/qsync/qsyncsrvPrepare.cgi?&user=%s";
	public static final String FS_COMMAND_VERIFY_NAS_STATUS = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?sid=%s";
	public static final String FS_COMMAND_GET_NAS_UID_WITHOUT_LOGIN = "://%s:%s/cgi-bin/filemanager/qsyncPrepare.cgi?&user=%s";	
	/**
	 * The bases end in a slash, so a script name and query can be appended once host and port are
	 * formatted in.
	 */
	public static final String CGI_BASE = "://%s:%s/cgi-bin/";
	public static final String FS_BASE = "://%s:%s/cgi-bin/filemanager/";
	public static final String FS_COMMAND_GET_FILE_STATION_VERSION = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi";
	/**
	 * The %d size slot needs an integral argument when filled with String.format, which throws
	 * IllegalFormatConversionException for a String there; path and name are inserted as given, so
	 * any URL encoding has to happen before formatting.
	 */
	public static final String FS_COMMAND_GET_THUMBNAIL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=get_thumb&sid=%s&path=%s&name=%s&size=%d";
	/**
	 * Example: host nas, port 8080, sid abc, path /Home, limit 50 and start 0 give
	 * ://nas:8080/cgi-bin/filemanager/utilRequest.cgi?func=get_list&sid=abc&is_iso=0&list_mode=all&path=/Home&limit=50&start=0.
	 */
	public static final String FS_COMMAND_GET_LIST_IN_FOLDER = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=get_list&sid=%s&is_iso=0&list_mode=all&path=%s&limit=%d&start=%d";
	public static final String FS_COMMAND_GET_AD_INFO = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=get_ad_info&sid=%s";
	public static final String FS_COMMAND_STAT_ONE_FILE = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=stat&sid=%s&path=%s&file_total=1&file_name=%s&get_privilege=%s";
	/**
	 * Unlike the GET_DOWNLOAD_FILE templates, this one fixes source_total at 1 and takes isfolder,
	 * offset and compress as %s text arguments after the source path and file.
	 */
	public static final String FS_COMMAND_DOWNLOAD_ONE = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=download&sid=%s&isfolder=%s&source_total=1&source_path=%s&source_file=%s&offset=%s&compress=%s";
	/**
	 * The FS share calls take an event_id, while their QS counterparts call qbox_team_folder_*
	 * functions with a share_id, so the two families cannot be formatted with the same argument
	 * list.
	 */
	public static final String FS_COMMAND_ACCEPT_SHARE = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_accept_share&sid=%s&event_id=%s";
	public static final String FS_COMMAND_DENY_SHARE = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_deny_share&sid=%s&event_id=%s";
	public static final String FS_COMMAND_KICKOUT_SHARE = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_kickout_share&sid=%s&event_id=%s";
	public static final String FS_COMMAND_LEAVE_SHARE = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_leave_share&sid=%s&event_id=%s";
	public static final String FS_COMMAND_SHARE_TO = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_share_to&sid=%s&target_number=%s&file=%s";
	public static final String FS_COMMAND_SET_SHARE_MEMBER = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_set_share_member&sid=%s&share_id=%s&user_number=%s";
	public static final String FS_COMMAND_UNSHARE = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_unshare&sid=%s&share_id=%s";
	public static final String FS_COMMAND_GET_MY_EVENT = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_my_event&sid=%s&event_type=%s&event_status=%s&lower=%s&upper=%s";	
	public static final String FS_COMMAND_GET_PROGRESS = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_progress&sid=%s&pid=%s";
	public static final String FS_COMMAND_GET_QUOTA_INFO = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_quota_info&sid=%s&get_all=1";
	public static final String FS_COMMAND_GET_SHARE_INFO = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_share_info&sid=%s&file=%s";
	public static final String FS_COMMAND_GET_SHARE_MEMBER = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_share_member&sid=%s&share_id=%s&lower=%s&upper=%s&user_type=%s&netbios=%s&domain=%s&filter=%s";
	public static final String FS_COMMAND_GET_SHARE_PATH = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_share_path&sid=%s&share_id=%s";
	public static final String FS_COMMAND_GET_USER_LIST = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_user_list&sid=%s&user_type=%s&lower=%s&upper=%s&netbios=%s&domain=%s&filter=%s";
	public static final String FS_COMMAND_REMOVE_EVENT = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_remove_event&sid=%s&event_id=%s";
	public static final String FS_COMMAND_GET_NAS_UID = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_nas_uid&sid=%s";
	public static final String FS_COMMAND_GET_NAS_STATUS = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_nas_status&sid=%s";
	public static final String FS_COMMAND_GET_SYNCING_FOLDER_LIST = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_syncing_folder_list&sid=%s";
	public static final String FS_COMMAND_GET_MEDIA_FILE_MORE_INFO = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=stat&sid=%s&path=%s&file_total=%s&file_name=%s&detail=1&media=1";
	public static final String FS_COMMAND_GET_MEDIA_FILE_LITE = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=stat&sid=%s&path=%s&file_total=%s&file_name=%s";
	public static final String FS_COMMAND_GET_POLICY = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_policy&sid=%s";
	public static final String FS_COMMAND_SET_POLICY = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_set_policy&sid=%s&share_policy=%s";
	/**
	 * Despite the FS_ prefix this goes to cgi-bin/backup/qboxRequest.cgi with its settings fixed
	 * in the query, so only host, port and sid are filled in.
	 */
	public static final String FS_COMMAND_ENABLE_QSYNC_STATION = "://%s:%s/cgi-bin/backup/qboxRequest.cgi?subfunc=qbox&apply=1&setQboxGeneral=1&Qbox_enable=1&sid=%s";
	public static final String FS_COMMAND_GET_QBOX_INFO = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_qbox_info&sid=%s";
	public static final String FS_COMMAND_FOLDER_CAN_SHARE_TO = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_team_folder_check_nested&sid=%s&path=%s";
	public static final String FS_COMMAND_TRASH_RECOVERY = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=trash_recovery&sid=%s&source_path=%s&source_file=%s&mode=%s&source_total=1";
	public static final String FS_COMMAND_SYNC_START = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_sync_start&sid=%s&channel=%s";
	public static final String FS_COMMAND_SYNC_DONE = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_sync_done&sid=%s&number=%s";
	/**
	 * Nine slots: host, port, user, pwd, qbox_user, computer name, uid, device type and client
	 * version; the literal Qsync- precedes the computer name, so PC1 is sent as
	 * qbox_computer=Qsync-PC1.
	 */
	public static final String FS_COMMAND_LOGIN_QSYNC = "://%s:%s/cgi-bin/filemanager/wfm2Login.cgi?user=%s&pwd=%s&qbox_user=%s&qbox_computer=Qsync-%s&uid=%s&qbox_device_type=%s&Qsync_client_version=%s";

    /**
     * The fixed serviceKey=1 sits between user and pwd, but the argument order is still host,
     * port, user, pwd.
     */
    public static final String QS_COMMAND_GET_AUTHSID = "://%s:%s/cgi-bin/qsync/authLogin.cgi?user=%s&serviceKey=1&pwd=%s&r=1";
    /**
     * Ten slots in this order: host, port, sid, lower, upper, filteruser, computer, filteraction,
     * keyword and type, with sort=1 fixed.
     */
    public static final String QS_COMMAND_GET_ALL_QSYNC_LOG = "://%s:%s/cgi-bin/qsync/qboxRequest.cgi?sid=%s&subfunc=qbox&sort=1&genQboxLog=1&lower=%s&upper=%s&filteruser=%s&computer=%s&filteraction=%s&keyword=%s&type=%s";

	public static final String QS_BASE = "://%s:%s/cgi-bin/qsync/";
	/**
	 * Same slots as the FS thumbnail template with option=3 appended, so both format with the same
	 * arguments; the QS get_list below likewise matches FS apart from leaving out is_iso=0.
	 */
	public static final String QS_COMMAND_GET_THUMBNAIL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=get_thumb&sid=%s&path=%s&name=%s&size=%d&option=3";
	public static final String QS_COMMAND_GET_LIST_IN_FOLDER = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=get_list&sid=%s&list_mode=all&path=%s&limit=%d&start=%d";
	public static final String QS_COMMAND_GET_AD_INFO = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=get_ad_info&sid=%s";
	/**
	 * Accept takes display_name before share_id, so after sid come the display name and then the
	 * share id; deny and leave take only the share id.
	 */
	public static final String QS_COMMAND_ACCEPT_SHARE = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_accept_share&sid=%s&display_name=%s&share_id=%s";
	public static final String QS_COMMAND_DENY_SHARE = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_deny_share&sid=%s&share_id=%s";
	public static final String QS_COMMAND_LEAVE_SHARE = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_leave_share&sid=%s&share_id=%s";
	public static final String QS_COMMAND_CAYIN_TRANSCODE = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=get_transcode_information&sid=%s";
	/**
	 * These delete calls go to qsync/utilRequest.cgi, not qsyncsrv.cgi; the file form sends
	 * check_qbox_file_type=0 with size and time slots (eight arguments), the folder form sends
	 * type 1 without them (six).
	 */
	public static final String QS_COMMAND_DELETE_FILE = "://%s:%s/cgi-bin/qsync/utilRequest.cgi?func=delete&sid=%s&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=0&check_qbox_file_size=%s&check_qbox_file_time=%s";
	public static final String QS_COMMAND_DELETE_FOLDER = "://%s:%s/cgi-bin/qsync/utilRequest.cgi?func=delete&sid=%s&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=1";
	/**
	 * PREFIX ends with ? and POSTFIX starts with func=, so PREFIX + POSTFIX is exactly
	 * QS_COMMAND_GET_DOWNLOAD_FILE; the split lets the query be formatted on its own, with
	 * source_total as an integral %d.
	 */
	public static final String QS_COMMAND_GET_DOWNLOAD_FILE_PREFIX = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?";
	public static final String QS_COMMAND_GET_DOWNLOAD_FILE_POSTFIX = "func=download&sid=%s&isfolder=0&source_path=%s&source_file=%s&source_total=%d";
	public static final String QS_COMMAND_GET_DOWNLOAD_FILE = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=download&sid=%s&isfolder=0&source_path=%s&source_file=%s&source_total=%d";
	public static final String QS_COMMAND_GET_MY_EVENT = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_get_list&sid=%s&event_type=%s&event_status=%s&lower=%s&upper=%s";
	public static final String QS_COMMAND_GET_PROGRESS = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_get_progress&sid=%s&pid=%s";
	public static final String QS_COMMAND_GET_QUOTA_INFO = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_get_quota_info&sid=%s&get_all=1";
	public static final String QS_COMMAND_GET_SHARE_INFO = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_get_info&sid=%s&path=%s";
	public static final String QS_COMMAND_GET_SHARE_MEMBER = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_get_member&sid=%s&share_id=%s&lower=%s&upper=%s&user_type=%s&netbios=%s&domain=%s&filter=%s";
	public static final String S1_COMMAND_GET_SHARE_PATH = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_get_share_path&sid=%s&share_id=%s";
	public static final String QS_COMMAND_GET_USER_LIST = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_get_user_list&sid=%s&user_type=%s&lower=%s&upper=%s&netbios=%s&domain=%s&filter=%s";
	public static final String QS_COMMAND_REMOVE_EVENT = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_remove_event&sid=%s&event_id=%s";
	public static final String QS_COMMAND_GET_SYNCING_FOLDER_LIST = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_get_syncing_folder_list&sid=%s";
	public static final String QS_COMMAND_GET_MEDIA_FILE_LITE = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=stat&sid=%s&path=%s&file_total=%s&file_name=%s";
	public static final String QS_COMMAND_GET_POLICY = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_get_policy&sid=%s";
	public static final String QS_COMMAND_SHARE_TO = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_share_to&sid=%s&target_number=%s&file=%s";
	public static final String QS_COMMAND_SET_SHARE_MEMBER = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_set_member&sid=%s&share_id=%s&user_number=%s";
	public static final String QS_COMMAND_UNSHARE = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_unshare_ex&sid=%s&share_id=%s";
	public static final String QS_COMMAND_SET_POLICY = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_set_policy&sid=%s&share_policy=%s";
	public static final String QS_COMMAND_FOLDER_CAN_SHARE_TO = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_check_nested&sid=%s&path=%s";
	public static final String QS_COMMAND_SYNC_START = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_sync_start&sid=%s&channel=%s";
	public static final String QS_COMMAND_SYNC_DONE = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_sync_done&sid=%s&number=%s";
	public static final String QS_COMMAND_GET_NAS_STATUS = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_get_nas_status&sid=%s";
	public static final String QS_COMMAND_TRASH_RECOVERY = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=trash_recovery&sid=%s&source_path=%s&source_file=%s&mode=%s&source_total=1";
	/**
	 * Same nine slots and Qsync- prefix as FS_COMMAND_LOGIN_QSYNC, sent to qsyncsrv_login.cgi
	 * instead of wfm2Login.cgi.
	 */
	public static final String QS_COMMAND_LOGIN_QSYNC = "://%s:%s/cgi-bin/qsync/qsyncsrv_login.cgi?user=%s&pwd=%s&qbox_user=%s&qbox_computer=Qsync-%s&uid=%s&qbox_device_type=%s&Qsync_client_version=%s";

	/**
	 * These tails begin with & and match the text after sid=%s in the delete templates, so they
	 * follow a func and sid already present; the file tail has five slots, the folder tail three.
	 */
	public static final String POST_COMMAND_CHECK_FILE = "&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=0&check_qbox_file_size=%s&check_qbox_file_time=%s";
	public static final String POST_COMMAND_CHECK_FOLDER = "&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=1";

	/**
	 * Plain key strings with exact casing, such as UID beside Qsync_version; a lookup by key must
	 * match them character for character.
	 */
	public static final String FS_QSYNCPREPARE_RETURNKEY_UID = "UID";
	public static final String FS_QSYNCPREPARE_RETURNKEY_SUID = "SUID";
	public static final String FS_QSYNCPREPARE_RETURNKEY_MAC0 = "MAC0";
	public static final String FS_QSYNCPREPARE_RETURNKEY_QSYNC_VERSION = "Qsync_version";
	public static final String FS_QSYNCPREPARE_RETURNKEY_VERSIONING_VERSION = "versioning_version";
	public static final String FS_QSYNCPREPARE_RETURNKEY_IS_BOOTING = "is_booting";

	/**
	 * As with the QS pair, PREFIX + POSTFIX reproduces FS_COMMAND_GET_DOWNLOAD_FILE exactly.
	 */
	public static final String FS_COMMAND_GET_DOWNLOAD_FILE_PREFIX = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?";
	public static final String FS_COMMAND_GET_DOWNLOAD_FILE_POSTFIX = "func=download&sid=%s&isfolder=0&source_path=%s&source_file=%s&source_total=%d";
	public static final String FS_COMMAND_GET_DOWNLOAD_FILE = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=download&sid=%s&isfolder=0&source_path=%s&source_file=%s&source_total=%d";
	/**
	 * Rename, delete and move each come as a file form with type 0 plus size and time slots and a
	 * folder form with type 1 and neither; check_qbox_file_path is its own argument, separate from
	 * path and names.
	 */
	public static final String FS_COMMAND_RENAME_FILE = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=rename&sid=%s&path=%s&source_name=%s&dest_name=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=0&check_qbox_file_size=%s&check_qbox_file_time=%s";
	public static final String FS_COMMAND_RENAME_FOLDER = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=rename&sid=%s&path=%s&source_name=%s&dest_name=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=1";
	public static final String FS_COMMAND_DELETE_FILE = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=delete&sid=%s&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=0&check_qbox_file_size=%s&check_qbox_file_time=%s";
	public static final String FS_COMMAND_DELETE_FOLDER = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=delete&sid=%s&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=1";
	/**
	 * Move fixes mode=0 and source_total=1; after sid come source file, source path, destination
	 * path, check path, then size and time for files only.
	 */
	public static final String FS_COMMAND_MOVE_FILE = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=move&sid=%s&source_file=%s&source_total=1&source_path=%s&dest_path=%s&mode=0&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=0&check_qbox_file_size=%s&check_qbox_file_time=%s";
	public static final String FS_COMMAND_MOVE_FOLDER = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=move&sid=%s&source_file=%s&source_total=1&source_path=%s&dest_path=%s&mode=0&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=1";

	/**
	 * Returns only a script path ending in ?, with no scheme, host or port, so the caller joins it
	 * to the address and appends a query starting with func=, as in the POSTFIX templates.
	 */
	public static final String getCgiFile(String ip) {
		// When SyncUtils.isUseQsyncClustor(ip) is true the qsync script is chosen; otherwise the
		// filemanager script is returned.
		if(SyncUtils.isUseQsyncClustor(ip))
		{
			return "/cgi-bin/qsync/qsyncsrv.cgi?";
		}
		return "/cgi-bin/filemanager/utilRequest.cgi?";
	}
}
