package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.HttpRequestConfig;
import com.zendavel.qsyncpro.jsonTypeRef.get_sys_setting;
import com.zendavel.qsyncpro.jsonTypeRef.get_tree;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_max_log_multi;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_user_home;
import com.zendavel.qsyncpro.nasfilelist.NasFileListFragment;
import com.zendavel.qsyncpro.serverlogin.SyncFolderInfoController;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers that call the NAS CGI and parse its JSON with Jackson. Every URL is built as SSL
 * prefix + host + port + CGI file path + query, so the CGI path is expected to end ready for the
 * "func=" parameter.
 */
public class ListController {
	public final static int CGI_COMMAND_RETURN_ITEM_EXIST = 2;
	public final static int CGI_COMMAND_AUTH_FAIL = 3;
	public final static int CGI_COMMAND_PERMISSION_DENY = 4;
	public final static int CGI_COMMAND_RETURN_ITEM_NOT_EXIST = 5;
	public final static int CGI_COMMAND_OPEN_FILE_FAILED = 7;
	public final static int CGI_COMMAND_DISABLED = 8;
	public final static int CGI_COMMAND_QUOTA_ERROR = 9;
	public final static int CGI_COMMAND_ILLEGAL_NAME = 12;
	public final static int CGI_COMMAND_RETURN_NETWORK_ERROR = 99;
	public final static int CGI_COMMAND_VOLUME_READ_DELETABLE =46;

	public final static int GET_DAEMON_TYPE_ALL= 0;
	public final static int GET_DAEMON_TYPE_COPYMOVE= 10;
	public final static int GET_DAEMON_TYPE_COPY= 11;
	public final static int GET_DAEMON_TYPE_MOVE= 12;
	public final static int GET_DAEMON_TYPE_NOT_COPYMOVE = 19;
	public final static int GET_DAEMON_TYPE_COMPRESS_UNCOMPRESS = 20;
	public final static int GET_DAEMON_TYPE_COMPRESS = 21;
	public final static int GET_DAEMON_TYPE_UNCOMPRESS = 22;
	public final static int GET_DAEMON_TYPE_DELETE= 100001;

	//SSL option
	private final static String SSLON = "https://";
	
	//search time out 
	private final static int DEFAULT_TIMEOUT = 30000;
	private final static int SEARCH_CONNECT_TIMEOUT = 120000; 
	private final static int SEARCH_READ_TIMEOUT = 120000;
	private final static String DEFINE_HTTP="http";
	private final static String DEFINE_HTTPS="https";
	
	//HLS
	public final static String HLS_PLAYACTION_URL = "a=get_M3U8";
	public final static String HLS_APPEND_URL = "/video/video.m3u8?";
	public final static String HLS_KEEPALIVE_URL = "a=keep_HLS_alive";
	public final static String HLS_STOPALIVE_URL = "a=stop_HLS";
	public final static String HLS_TID = "&tid=";

	private static int progressTemp = 0;
	public static boolean isloading;

	// CGI response status constants
	public final static int ResponseStatusFailure = 0;
	public final static int ResponseStatusSuccess = 1;
	public final static int ResponseStatusFileExists = 2;
	public final static int ResponseStatusAuthFail = 3;
	public final static int ResponseStatusPermissionDenied = 4;
	public final static int ResponseStatusFileNotExist = 5;
	public final static int ResponseStatusFileExtracting = 6;
	public final static int ResponseStatusFileIOError = 7;
	public final static int ResponseStatusWFMClose = 8;
	public final static int ResponseStatusQuotaLimitExceeded = 9;
	public final static int ResponseStatusDenySource = 10;
	public final static int ResponseStatusDenyDest = 11;
	public final static int ResponseStatusMountIllegalName = 12;
	public final static int ResponseStatusMountExceedMax = 13;
	public final static int ResponseStatusExceedShareMax = 14;
	public final static int ResponseStatusNeedCheck = 15;
	public final static int ResponseStatusFolderExists = 33;
	public final static int ResponseStatusAjaxFail = 91;
	public final static int ResponseStatusEmptyResponse = 92;
	/**
	 * Has the same value as CGI_COMMAND_VOLUME_READ_DELETABLE.
	 */
	public final static int ResponseReadDeletable = 46;

	public static ArrayList<FileItem> getLocalShareRootFolderList(Context context, String localFolder) {
		ArrayList<FileItem> folderList = new SyncFolderInfoController(context).getInfoList(localFolder);
		return folderList;
	}

	public static ArrayList<FileItem> getShareRootFolderList(QCL_Session session, Context context, Handler handler, boolean isFirstTry) {

		ArrayList<FileItem> folderList =  new ArrayList<FileItem>();


		try{
			// On firmware 4.0.0 or newer, a Qsync sid is fetched only when verification succeeds
			// and the session still has none. On older firmware this step is skipped entirely.
			if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",session.getFirmwareVersion())){
				AuthController authController = new AuthController(context);
				if(authController.verifyQsyncSid(session, new QBW_CommandResultController()) == ResponseStatusSuccess){
					if(session.getQsyncSid().length() == 0){
						authController.getQsyncSid(session, new QBW_CommandResultController());
					}
				}
			}
			ArrayList<FileItem> partPairedList= getSyncingFolderList(session, context, handler, true, new QBW_CommandResultController());

			// 尋找Paired的Path並且刪除Share root上list已經存在的路徑
			folderList = getPairedSyncingFolderList(context, session.getServer(), partPairedList, true);
			// The total is updated before returning, and a null list is reported as 0.
			NasFileListFragment.setTotal(folderList != null ? folderList.size() : 0);
			return folderList;

		} catch (Exception e) {
			DebugLog.log(e);
			// Retries exactly once. A fresh session is acquired and the method calls itself with
			// isFirstTry false, so a second failure cannot recurse again. It reaches the handler
			// branch instead and returns null.
			if(isFirstTry) {
				//登入失敗 第一次嘗試
				//使用第二次登入取得有效禪
				QCL_Session temp_session = null;
				if(session ==null) return null;
				SessionManager sessionManager = SessionManager.getSingletonObject();
				QBW_CommandResultController commandResultController = new QBW_CommandResultController();
				temp_session = sessionManager.acquireSession(session.getServer(), commandResultController);
				// A session with an empty sid counts as a failed login, so no retry is attempted
				// with it.
				if(temp_session == null || temp_session.getSid().length() <= 0){
					//3b. login失敗，真的失敗了
					return null;
				}
				session = temp_session;
				return getShareRootFolderList(session, context, handler, false);
			}else{
				// On the second failure the exception is wrapped and posted as msg.obj; the method
				// still returns null. A null handler means the error is only logged.
				if(handler != null) {
					Message msg = Message.obtain();
					msg.obj = new Exception(e);
					handler.sendMessage(msg);
				}
			}
		}
		
		return null;
	}
	
	public static ArrayList<FileItem> getWritableShareRootFolderList(Context context, QCL_Session session, Handler handler, boolean isFirstTry, boolean isQsyncOriginal) {

		ArrayList<FileItem> folderList =  new ArrayList<FileItem>();

		try{
			if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",session.getFirmwareVersion())){
				AuthController authController = new AuthController(context);
				if(authController.verifyQsyncSid(session, new QBW_CommandResultController()) == ResponseStatusSuccess){
					if(session.getQsyncSid().length() == 0){
						authController.getQsyncSid(session, new QBW_CommandResultController());
					}
				}
			}
			String targetCgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String destUrl = session.getSSL() + session.getServerHost() +
					session.getPort() + targetCgiFile
					+ "func=get_tree&sid=" + session.getSid()
					+ "&is_iso=0"
					+ "&node=" + "share_root";
			DebugLog.log("destUrl: " + destUrl);

			String response = getRequest(destUrl, session);
			// The raw response is stored before parsing, so it is written even when parsing then
			// fails.
			FileController.write(session.getServer(), "root", response, context);

			DebugLog.log("response: " + response);

			ObjectMapper mapper = new ObjectMapper();
			// Unknown fields are ignored and property names match case-insensitively, so extra or
			// differently cased keys in the reply do not abort parsing.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

			get_tree[] datas = mapper.readValue(response, get_tree[].class);

			//.Qsync
			FileItem qSysnc = new FileItem();
			qSysnc.setPath("/home/.Qsync");
			qSysnc.setFolderPath("/home/.Qsync");
			qSysnc.setOriginalPath("/home/.Qsync");
			qSysnc.setType(CommonResource.FOLDER_TYPE_QSYNC);
			qSysnc.setName("/home/.Qsync");
			qSysnc.setHasSubFolder(true);
			folderList.add(qSysnc);
			List<get_tree> folders = Arrays.asList(datas);

			for (get_tree folder : folders) {
				// Only entries with icon class exactly "folder" or "external" and class "w" (any
				// case) are listed. Other entries are left out.
				if ((folder.getIconCls().equals("folder") || folder.getIconCls().equals("external")) && folder.getCls().equalsIgnoreCase("w")) {
					FileItem item = new FileItem();
					item.setPath(folder.getId());
					item.setFolderPath(folder.getText());
					// The stored URL queries this node's subtree. It prefers the Qsync sid when
					// present, while the share-root request above always uses the regular sid.
					item.setOriginalPath(session.getSSL() + session.getServerHost() + session.getPort() + targetCgiFile
							+ "func=get_tree&sid=" + (session.getQsyncSid().isEmpty() ? session.getSid() :session.getQsyncSid())
							+ "&is_iso=0"
							+ "&node="+ folder.getId());
					item.setType(CommonResource.FOLDER_TYPE_SHARE_FOLDER);
					item.setHasSubFolder(true);
					item.setName(folder.getText());
					folderList.add(item);
				}
			}

			// 尋找Paired的Path並且刪除Share root上list已經存在的路徑
			return getPairedSyncingFolderList(context, session.getServer(), folderList, isQsyncOriginal);

		} catch (Exception e) {
			DebugLog.log(e);
			if(isFirstTry) {
				//登入失敗 第一次嘗試
				//使用第二次登入取得有效禪
				QCL_Session temp_session = null;
				if(session ==null) return null;
				SessionManager sessionManager = SessionManager.getSingletonObject();
				QBW_CommandResultController commandResultController = new QBW_CommandResultController();
				temp_session = sessionManager.acquireSession(session.getServer(), commandResultController);
				if(temp_session == null || temp_session.getSid().equals("")){
					//3b. login失敗，真的失敗了
					return null;
				}
				session = temp_session;
				return getWritableShareRootFolderList(context, session, handler, false, isQsyncOriginal);
			}else{
				if(handler != null) {
					Message msg = Message.obtain();
					msg.obj = new Exception(e);
					handler.sendMessage(msg);
				}
			}
		}

		return null;
	}

	/**
	 * Returns -1 when a precondition fails, when the response is empty, or on an IOException.
	 * syncedSpace must have at least one slot, since index 0 receives the synced size.
	 */
	public static long getQsyncMaxLog(QCL_Session session, String server, Long [] syncedSpace, QBW_CommandResultController cgiResultController) {
		if (session == null || session.getSid().isEmpty() || cgiResultController == null)
			return -1;

		long maxLog = -1;
		try {
			String temp_CGI = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			long startTime = System.currentTimeMillis();

			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + temp_CGI + "func=qbox_get_max_log&sid=" + session.getSid();
			if(server != null) {
				// Paths under /home/.Qsync are queried by the user's name as folder; other paths
				// use their root folder. The folder name is sent without its trailing separator
				// and URL-encoded as UTF-8.
				String rootfolder = server.startsWith("/home/.Qsync") ? session.getServer().getUsername() : SyncUtils.getRootFolder(server);
				rootfolder = URLEncoder.encode(SyncUtils.formatDirNoEndSeparator(rootfolder), "UTF-8");
				destUrl += "&folder0=" + replaceBlank(rootfolder);
				// A folder count of 1 matches the single folder the deserializer is built for
				// below. When server is null, neither parameter is sent.
				destUrl += "&folder_number=1";
			}

			DebugLog.log("destUrl: " + destUrl);

			String response = getRequest(destUrl, session);

			DebugLog.log("response: " + response);

			long responseTime = System.currentTimeMillis();
			if(!SyncUtils.isStringNotEmpty(response)){
				DebugLog.log("Cgi qbox_get_max_log, time:" + (System.currentTimeMillis() - startTime) + ", cgi time:" + (responseTime - startTime));
				return maxLog;
			}
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
			ArrayList<Long> syncingSpaceArrayList = new ArrayList<Long>();

			SimpleModule module = new SimpleModule();
			// The deserializer fills syncingSpaceArrayList as it parses. Index 0 holds the log id
			// and index 1 the synced real size.
			module.addDeserializer(qbox_get_max_log_multi.class, new qbox_get_max_log_multi.FileItemCreator(1, syncingSpaceArrayList));
			mapper.registerModule(module);

			qbox_get_max_log_multi logs = mapper.readValue(response, qbox_get_max_log_multi.class);

			if(syncingSpaceArrayList.get(1) != null){
				syncedSpace[0] = syncingSpaceArrayList.get(1);	// synced Real Size
			}

			if(syncingSpaceArrayList.size() > 0){
				maxLog = syncingSpaceArrayList.get(0);	// log Id
			}

			DebugLog.log("Cgi qbox_get_max_log, time:" + (System.currentTimeMillis() - startTime) + ", cgi time:" + (responseTime - startTime));

		} catch (IOException e) {
			e.printStackTrace();
		}
		return maxLog;
	}

	/**
	 * Returns null when a precondition fails, when the response is empty, or on an IOException.
	 * Otherwise it returns the list the deserializer filled for folderNumber folders.
	 */
	public static ArrayList<Long> getQsyncMaxLogMulti(QCL_Session session, ArrayList<String> logFilter, QBW_CommandResultController cgiResultController) {
		if (session == null || session.getSid().isEmpty() || cgiResultController == null)
			return null;

		int folderNumber = 0;
		ArrayList<Long> syncingSpaceArrayList = null;
		try {
			String temp_CGI = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			long startTime = System.currentTimeMillis();
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + temp_CGI + "func=qbox_get_max_log&sid=" + session.getSid();
			if(logFilter != null) {
				// Folder parameters are numbered from 0. Two filters give
				// "&folder0=...&folder1=...&folder_number=2". A null filter list sends no folder
				// parameters and leaves folderNumber at 0.
				for(String filter : logFilter) {
					String rootfolder = filter.startsWith("/home/.Qsync") ? session.getServer().getUsername() : SyncUtils.getRootFolder(filter);
					destUrl += "&folder" + folderNumber + "=" + replaceBlank(URLEncoder.encode(SyncUtils.formatDirNoEndSeparator(rootfolder), "UTF-8"));
					folderNumber += 1;
				}
				destUrl += "&folder_number=" + folderNumber;
			}
			DebugLog.log("destUrl: " + destUrl);

			String response = getRequest(destUrl, session);

			DebugLog.log("response: " + response);
			long responseTime = System.currentTimeMillis();
			if(!SyncUtils.isStringNotEmpty(response)){
				DebugLog.log("Cgi qbox_get_max_log multi, time:" + (System.currentTimeMillis() - startTime) + ", cgi time:" + (responseTime - startTime));
				return syncingSpaceArrayList;
			}

			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
			ArrayList<Long> spaceList = new ArrayList<Long>();

			SimpleModule module = new SimpleModule();
			module.addDeserializer(qbox_get_max_log_multi.class, new qbox_get_max_log_multi.FileItemCreator(folderNumber, spaceList));
			mapper.registerModule(module);

			qbox_get_max_log_multi logs = mapper.readValue(response, qbox_get_max_log_multi.class);
			// the list is only handed out once the response was parsed
			syncingSpaceArrayList = spaceList;

			DebugLog.log("Cgi qbox_get_max_log multi, time:" + (System.currentTimeMillis() - startTime) + ", cgi time:" + (responseTime - startTime));

		} catch (IOException e) {
			e.printStackTrace();
		}

		return syncingSpaceArrayList;
	}

	/**
	 * The method blocks on a network request, so it must not run on the UI thread. It returns null
	 * when a precondition fails, when the response is empty, or on an IOException.
	 */
	@QsyncAnnotation.non_UiThread
	public static get_sys_setting getSysSetting(QCL_Session session, QBW_CommandResultController cmd_result) {
		if (session == null || session.getSid().isEmpty() || cmd_result == null)
			return null;

		get_sys_setting ret = null;
		try {
			String temp_CGI = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + temp_CGI + "func=get_sys_setting&sid=" + session.getSid();
			DebugLog.log("destUrl: " + destUrl);

			String response = getRequest(destUrl, session);

			DebugLog.log("response: " + response);
			if(!SyncUtils.isStringNotEmpty(response)){
				return ret;
			}

			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
			ret = mapper.readValue(response, get_sys_setting.class);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Fetches a page of sync log entries; lowerBound and number are passed to the server as the
	 * "lower" and "number" query parameters. It returns null when a precondition fails or on any
	 * exception, including a failed or empty response.
	 */
	public static qbox_get_sync_log getQsyncLog(QCL_Session session, long lowerBound, int number, String syncingFolder, QBW_CommandResultController cmd_result) {
		if (session == null || session.getSid().isEmpty() || cmd_result == null)
			return null;

		qbox_get_sync_log qsyncLog = null;
		try {
			String temp_CGI = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			long startTime = System.currentTimeMillis();
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + temp_CGI + "func=qbox_get_sync_log&sid=" + session.getSid() + "&lower=" + lowerBound + "&number=" + number + "&get_detail=1";

			// syncing_folder is sent only for paths outside /home/.Qsync. sub_folder is sent for
			// any non-null path whose remainder after removing the root folder is non-empty.
			if (syncingFolder != null && !syncingFolder.startsWith("/home/.Qsync")) {
				String rootfolder = SyncUtils.getRootFolder(syncingFolder);
				String rootfolderEncoder = URLEncoder.encode(rootfolder, "UTF-8");
				String data = "&syncing_folder=" + replaceBlank(rootfolderEncoder);

				destUrl += data;
			}

			if(syncingFolder != null) {
				String rootfolder = SyncUtils.getRootFolder(syncingFolder);
				String rootSubFolder = syncingFolder.replace(rootfolder, "");
				String rootSubFolderEncoder = URLEncoder.encode(rootSubFolder, "UTF-8");
				if (!rootSubFolder.isEmpty()) {
					String data = "&sub_folder=" + replaceBlank(rootSubFolderEncoder);
					destUrl += data;
				}
			}

			DebugLog.log("destUrl: " + destUrl);

			String response = getRequest(destUrl, session);

			DebugLog.log("response: " + response);

			long responseTime = System.currentTimeMillis();
			// Case-insensitive matching is not enabled here, so reply keys must match the property
			// names exactly.
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			qsyncLog = mapper.readValue(response, qbox_get_sync_log.class);
			int qsyncLog_data_size = (qsyncLog.getData() != null) ? qsyncLog.getData().size():0;
			DebugLog.log("LOGIN_TAG - qbox_get_sync_log, sid:" + session.getSid() + ", status:" + qsyncLog.getStatus() + ", serverUid:" + session.getServer().getUniqueID());
			DebugLog.log("Cgi qbox_get_sync_log (count:" + qsyncLog_data_size + "), lowerBound:" + lowerBound + ", time:" + (System.currentTimeMillis() - startTime) + ", cgi time:" + (responseTime - startTime));

		}catch (Exception e) {
			e.printStackTrace();
		}
		return qsyncLog;
	}

	/**
	 * Returns null when a precondition fails, when any step throws, or when the server's home
	 * value is itself null.
	 */
	public static String getUserHomePrefix(QCL_Session session, QBW_CommandResultController cmd_result) {
		if (session == null || session.getSid().isEmpty() || cmd_result == null)
			return null;

		qbox_get_user_home qetHome = null;
		try {
			String temp_CGI = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + temp_CGI + "func=qbox_get_user_home&sid=" + session.getSid();
			DebugLog.log("destUrl: " + destUrl);

			String response = getRequest(destUrl, session);

			DebugLog.log("response: " + response);

			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			qetHome = mapper.readValue(response, qbox_get_user_home.class);
			DebugLog.log("Cgi qbox_get_user_home:" + qetHome.getHome());

		}catch (Exception e) {
			e.printStackTrace();
		}
		return qetHome != null ? qetHome.getHome() : null;
	}
}
