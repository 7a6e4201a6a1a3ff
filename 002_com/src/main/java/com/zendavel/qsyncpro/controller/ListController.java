/*
 * Wraps the NAS file-station and sync CGI calls the app makes. Each static method builds a request
 * URL or POST body from the session's scheme, host, port and sid, sends it through getRequest,
 * HttpRequestUtil or CgiResult, and turns the JSON or XML reply into FileItem lists,
 * NasDaemonTaskState objects, return-value objects or plain status numbers. Several listing
 * methods retry once on failure: they get a fresh session from SessionManager and call themselves
 * with their retry flag cleared. Except for getFolderList, they report the second failure through
 * SessionErrorManager, a Handler message or a listener. Copy, move and delete calls return
 * NasDaemonTaskState objects, with matching status and cancel calls keyed by pid, while
 * trashRecovery and the share-changing calls poll task progress themselves. The download methods
 * share the static isloading flag, which stops their copy loops, and the static progressTemp
 * percentage that getProgress() reads.
 */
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
import android.content.SharedPreferences;
import android.os.Bundle;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.zendavel.qsyncpro.serverlogin.SessionErrorManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import androidx.annotation.NonNull;
import com.fasterxml.jackson.databind.JsonNode;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.jsonTypeRef.get_file_stat;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import java.util.Locale;
import com.zendavel.qsyncpro.common.SystemConfig;
import android.util.Log;
import android.os.Environment;
import android.text.TextUtils;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.jsonTypeRef.get_list;
import com.lanmetro.common.library.database.data.QCL_PreDownloadInfo;
import com.lanmetro.common.library.dbcontroller.QCL_PreDownloadListController;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import javax.net.ssl.HttpsURLConnection;
import com.google.gson.Gson;
import com.zendavel.qsyncpro.filestation.AdInfoResponse;
import com.zendavel.qsyncpro.filestation.QtsFileStationDefineValue;
import com.zendavel.qsyncpro.filestation.ShareMemberInfo;
import com.zendavel.qsyncpro.filestation.ShareMemberReturnValue;
import com.zendavel.qsyncpro.filestation.ShareToReturnValue;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_user_list;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder_get_info;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder_get_member;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import androidx.annotation.Nullable;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.zendavel.qsyncpro.filestation.AcceptShareReturnValue;
import com.zendavel.qsyncpro.filestation.DenyShareReturnValue;
import com.zendavel.qsyncpro.filestation.LeaveShareReturnValue;
import com.zendavel.qsyncpro.filestation.ProgressResponse;
import com.zendavel.qsyncpro.filestation.RemoveEventReturnValue;
import com.zendavel.qsyncpro.filestation.SharePolicyReturnValue;
import com.zendavel.qsyncpro.filestation.UnShareReturnValue;
import com.zendavel.qsyncpro.jsonTypeRef.JsonFilePath;
import com.zendavel.qsyncpro.jsonTypeRef.get_transcode_information;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_nas_status;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_quota_info;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_syncing_folder_list;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.zendavel.qsyncpro.xmlTypeRef.XmlAuthSid;
import com.zendavel.qsyncpro.xmlTypeRef.XmlQsyncLog;
import com.zendavel.qsyncpro.serverlogin.SyncingFolderInfoManager;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Holds no instance state: every field and method is static, so callers use the class directly,
 * and the download methods share its two mutable static fields among all callers.
 */
public class ListController {
	/**
	 * Result codes compared with CGI status values. 2, 3, 4, 5, 7, 8, 9 and 12 repeat numbers of
	 * the ResponseStatus constants below. getMediaFileMoreInfo writes 2 and 5 into
	 * commandResultCode[0] for an existing or missing item, and 99 when the reply is empty and no
	 * retry is left.
	 */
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

	/**
	 * Daemon task types understood by getActionTaskStatus. DELETE (100001) makes it filter by pid.
	 * A value strictly between 0 and 100001, such as COPY (11) or MOVE (12), makes it filter by
	 * type and user. 0 (ALL) sends neither filter. getCopyStatus, getMoveStatus and
	 * getDeleteStatus pass 11, 12 and 100001 as literals.
	 */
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
	/**
	 * Two minutes in milliseconds; search passes the same 120000 literal to getRequest as both its
	 * connect and its read timeout.
	 */
	private final static int SEARCH_CONNECT_TIMEOUT = 120000; 
	private final static int SEARCH_READ_TIMEOUT = 120000;
	private final static String DEFINE_HTTP="http";
	private final static String DEFINE_HTTPS="https";
	
	//HLS
	public final static String HLS_PLAYACTION_URL = "a=get_M3U8";
	/**
	 * Pieces of the HLS video endpoint. getHlsPlayUrl, keepHlsAlive and stopHlsAlive build the
	 * same "/video/video.m3u8?a=..." and "&tid=" fragments from literals after cutting the stream
	 * URL at "/cgi-bin".
	 */
	public final static String HLS_APPEND_URL = "/video/video.m3u8?";
	public final static String HLS_KEEPALIVE_URL = "a=keep_HLS_alive";
	public final static String HLS_STOPALIVE_URL = "a=stop_HLS";
	public final static String HLS_TID = "&tid=";

    /**
     * Percentage of the current download. The three download methods reset it to 0 at their start
     * and rewrite it after each written chunk, and getProgress() returns it. It stays within 0 to
     * 100 as long as the size used for the division matches the bytes received.
     */
    private static int progressTemp = 0;
    /**
     * Gate for the download loops. A chunk is written only while it is true; once it reads false
     * the loop stops, the flush is skipped and the method returns null. The download methods only
     * read it, so a caller sets it true before starting and false to cancel.
     */
    public static boolean isloading = false;

	// CGI response status constants
	public final static int ResponseStatusFailure = 0;
	/**
	 * Values of the "status" field in CGI replies, with 1 meaning success and the others naming
	 * failures. Methods here mostly test the bare numbers; for example rename() and moveFile treat
	 * 1 as success.
	 */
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
	public final static int ResponseReadDeletable = 46;

	/**
	 * Delegates entirely to a new SyncFolderInfoController built on the context, passing the local
	 * folder through.
	 */
	public static ArrayList<FileItem> getLocalShareRootFolderList(Context context, String localFolder) {
		return new SyncFolderInfoController(context).getInfoList(localFolder);
	}

	/**
	 * Lists the share-root folders that are paired for syncing. It tries to obtain a Qsync sid on
	 * firmware 4.0.0 and later, fetches the syncing folder list, filters it through
	 * getPairedSyncingFolderList and publishes the count to NasFileListFragment. isFirstTry allows
	 * one retry with a freshly acquired session; the method returns null on failure.
	 */
	public static ArrayList<FileItem> getShareRootFolderList(QCL_Session session, Context context, Handler handler, boolean isFirstTry) {

		ArrayList<FileItem> folderList =  new ArrayList<FileItem>();


		try{
			// From firmware 4.0.0 the Qsync sid is verified first. A new one is fetched only when
			// verification succeeds but the session still holds an empty one; a failed
			// verification leaves the session as it is.
			if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",session.getFirmwareVersion())){
				AuthController authController = new AuthController(context);
				if(authController.verifyQsyncSid(session, new QBW_CommandResultController()) == ResponseStatusSuccess){
					if(session.getQsyncSid().length() == 0){
						authController.getQsyncSid(session, new QBW_CommandResultController());
					}
				}
			}
			// Passes true as its own retry flag, so this call can re-acquire a session by itself
			// before any exception reaches this method's catch.
			ArrayList<FileItem> partPairedList= getSyncingFolderList(session, context, handler, true, new QBW_CommandResultController());

			// 尋找Paired的Path並且刪除Share root上list已經存在的路徑
			folderList = getPairedSyncingFolderList(context, session.getServer(), partPairedList, true);
			// The total shown by the list fragment is the filtered count, or 0 when no list came
			// back.
			NasFileListFragment.setTotal(folderList != null ? folderList.size() : 0);
			return folderList;

		} catch (Exception e) {
			DebugLog.log(e);
			// First failure: a new session is requested for the same server, and the method calls
			// itself with isFirstTry false, so at most one retry happens.
			if(isFirstTry) {
				//登入失敗 第一次嘗試
				//使用第二次登入取得有效禪
				QCL_Session temp_session = null;
				// A null session has no server to log in to again, so the retry ends here with
				// null.
				if(session ==null) return null;
				SessionManager sessionManager = SessionManager.getSingletonObject();
				QBW_CommandResultController commandResultController = new QBW_CommandResultController();
				temp_session = sessionManager.acquireSession(session.getServer(), commandResultController);
				// A session whose sid is empty counts as a failed login and ends the method with
				// null.
				if(temp_session == null || temp_session.getSid().length() <= 0){
					//3b. login失敗，真的失敗了
					return null;
				}
				session = temp_session;
				return getShareRootFolderList(session, context, handler, false);
			}else{
				// Second failure: the exception goes to the handler wrapped in a new Exception as
				// Message.obj, and null is returned.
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
	 * Builds the list of share folders the user can write to. A fixed "/home/.Qsync" entry comes
	 * first, then each get_tree child of "share_root" whose iconCls is "folder" or "external" and
	 * whose cls is "w" in either case. The result goes through getPairedSyncingFolderList with
	 * isQsyncOriginal as its server flag. Retry and error handling match getShareRootFolderList.
	 */
	public static ArrayList<FileItem> getWritableShareRootFolderList(Context context, QCL_Session session, Handler handler, boolean isFirstTry, boolean isQsyncOriginal) {

		ArrayList<FileItem> folderList =  new ArrayList<FileItem>();

		try{
			// Same Qsync sid check as getShareRootFolderList; it runs before the item URLs below
			// read getQsyncSid().
			if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",session.getFirmwareVersion())){
				AuthController authController = new AuthController(context);
				if(authController.verifyQsyncSid(session, new QBW_CommandResultController()) == ResponseStatusSuccess){
					if(session.getQsyncSid().length() == 0){
						authController.getQsyncSid(session, new QBW_CommandResultController());
					}
				}
			}
			// The CGI script depends on the server's Qsync version. The query is appended directly
			// after it, as with the literal "/cgi-bin/filemanager/utilRequest.cgi?" that
			// getCopyStatus uses.
			String targetCgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String destUrl = session.getSSL() + session.getServerHost() +
					session.getPort() + targetCgiFile
					+ "func=get_tree&sid=" + session.getSid()
					+ "&is_iso=0"
					+ "&node=" + "share_root";
			DebugLog.log("destUrl: " + destUrl);

			String response = getRequest(destUrl, session);
			// The raw reply is handed to FileController.write under the name "root", the same name
			// getSyncingFolderList uses for its reply.
			FileController.write(session.getServer(), "root", response, context);

			DebugLog.log("response: " + response);

			// Unknown JSON fields are ignored and field names match regardless of case; the same
			// mapper setup recurs throughout this class.
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

			// The reply must be a JSON array. An object or empty text makes readValue throw and
			// sends control to the retry path.
			get_tree[] datas = mapper.readValue(response, get_tree[].class);

			//.Qsync
			FileItem qSysnc = new FileItem();
			// This entry is added without asking the server, so the list holds at least one item
			// before filtering.
			qSysnc.setPath("/home/.Qsync");
			qSysnc.setFolderPath("/home/.Qsync");
			qSysnc.setOriginalPath("/home/.Qsync");
			// FOLDER_TYPE_QSYNC sets this entry apart from the share folders, which are typed
			// FOLDER_TYPE_SHARE_FOLDER below.
			qSysnc.setType(CommonResource.FOLDER_TYPE_QSYNC);
			qSysnc.setName("/home/.Qsync");
			qSysnc.setHasSubFolder(true);
			folderList.add(qSysnc);
			List<get_tree> folders = Arrays.asList(datas);

			for (get_tree folder : folders) {
				// Example: an entry with iconCls "folder" and cls "W" is kept, while one with cls
				// "r" or iconCls "file" is dropped.
				if ((folder.getIconCls().equals("folder") || folder.getIconCls().equals("external")) && folder.getCls().equalsIgnoreCase("w")) {
					FileItem item = new FileItem();
					item.setPath(folder.getId());
					item.setFolderPath(folder.getText());
					// originalPath holds a ready get_tree URL for this folder. It uses the Qsync
					// sid when one exists and the plain sid otherwise, and the folder id goes in
					// unencoded.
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
	 * Returns the latest log id from qbox_get_max_log. The result is -1 when the session, sid or
	 * controller is missing, when the reply is empty, or when parsing fails. With a server path,
	 * the query names that path's root folder. The synced size goes into syncedSpace[0], so the
	 * caller must allocate the array.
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
				// Paths under "/home/.Qsync" are addressed by the user name, others by their root
				// folder. Example: a path under "/home/.Qsync" for user "user1" sends
				// folder0=user1 and folder_number=1.
				String rootfolder = server.startsWith("/home/.Qsync") ? session.getServer().getUsername() : SyncUtils.getRootFolder(server);
				rootfolder = URLEncoder.encode(SyncUtils.formatDirNoEndSeparator(rootfolder), "UTF-8");
				// URLEncoder turns spaces into "+", and replaceBlank rewrites them as "%20" before
				// the value is appended.
				destUrl += "&folder0=" + replaceBlank(rootfolder);
				destUrl += "&folder_number=1";
			}

			DebugLog.log("destUrl: " + destUrl);

			String response = getRequest(destUrl, session);

			DebugLog.log("response: " + response);

			long responseTime = System.currentTimeMillis();
			// An empty reply still logs the timing and returns -1.
			if(!SyncUtils.isStringNotEmpty(response)){
				DebugLog.log("Cgi qbox_get_max_log, time:" + (System.currentTimeMillis() - startTime) + ", cgi time:" + (responseTime - startTime));
				return maxLog;
			}
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
			ArrayList<Long> syncingSpaceArrayList = new ArrayList<Long>();

			// The custom deserializer receives the list and a folder count of 1. The values are
			// read from that list after parsing, not from the returned object.
			SimpleModule module = new SimpleModule();
			module.addDeserializer(qbox_get_max_log_multi.class, new qbox_get_max_log_multi.FileItemCreator(1, syncingSpaceArrayList));
			mapper.registerModule(module);

			qbox_get_max_log_multi logs = mapper.readValue(response, qbox_get_max_log_multi.class);

			// Index 1 is copied to syncedSpace[0], and index 0 becomes the returned log id.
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
	 * Multi-folder version of getQsyncMaxLog. It sends one folderN parameter per filter, numbered
	 * from 0, plus folder_number; two filters give "&folder0=...&folder1=...&folder_number=2". It
	 * returns the values collected by the deserializer, or null for a missing session, sid or
	 * controller, an empty reply, or a parse failure.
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
			// With a null filter no folder parameters and no folder_number are sent, and the
			// deserializer is told to expect 0 folders.
			if(logFilter != null) {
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
			// folderNumber tells the deserializer how many folders to expect, matching the number
			// of folder parameters that were sent.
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
	 * Does blocking network I/O; the annotation marks it for use off the UI thread. Returns the
	 * parsed get_sys_setting, or null for a missing session, sid or controller, an empty reply, or
	 * a parse failure.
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
	 * Requests number sync log entries from lowerBound, with details. syncingFolder narrows the
	 * query by root folder and sub-folder; null queries without a folder. Any failure, including
	 * an empty or non-JSON reply, returns null.
	 */
	public static qbox_get_sync_log getQsyncLog(QCL_Session session, long lowerBound, int number, String syncingFolder, QBW_CommandResultController cmd_result) {
		if (session == null || session.getSid().isEmpty() || cmd_result == null)
			return null;

		qbox_get_sync_log qsyncLog = null;
		try {
			String temp_CGI = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			long startTime = System.currentTimeMillis();
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + temp_CGI + "func=qbox_get_sync_log&sid=" + session.getSid() + "&lower=" + lowerBound + "&number=" + number + "&get_detail=1";

			// Folders under "/home/.Qsync" send no syncing_folder parameter, only the sub_folder
			// part below.
			if (syncingFolder != null && !syncingFolder.startsWith("/home/.Qsync")) {
				String rootfolder = SyncUtils.getRootFolder(syncingFolder);
				String rootfolderEncoder = URLEncoder.encode(rootfolder, "UTF-8");
				String data = "&syncing_folder=" + replaceBlank(rootfolderEncoder);

				destUrl += data;
			}

			if(syncingFolder != null) {
				String rootfolder = SyncUtils.getRootFolder(syncingFolder);
				// The sub-folder is the path with the root folder text removed; for instance, a
				// root of "/Public" leaves "/docs" from "/Public/docs". When nothing is left, no
				// sub_folder is sent.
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
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// Parsing runs without an empty-text check, so an empty reply throws, is caught, and
			// returns null.
			qsyncLog = mapper.readValue(response, qbox_get_sync_log.class);
			// getData() may be null, in which case the log reports a count of 0.
			int qsyncLog_data_size = (qsyncLog.getData() != null) ? qsyncLog.getData().size():0;
			DebugLog.log("LOGIN_TAG - qbox_get_sync_log, sid:" + session.getSid() + ", status:" + qsyncLog.getStatus() + ", serverUid:" + session.getServer().getUniqueID());
			DebugLog.log("Cgi qbox_get_sync_log (count:" + qsyncLog_data_size + "), lowerBound:" + lowerBound + ", time:" + (System.currentTimeMillis() - startTime) + ", cgi time:" + (responseTime - startTime));

		}catch (Exception e) {
			e.printStackTrace();
		}
		return qsyncLog;
	}

	/**
	 * Returns the "home" field of qbox_get_user_home, or null when the session, sid or controller
	 * is missing or when the request or parse fails.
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
    /**
     * Callback interface for getFileListInFolder
     *
     */

    public interface OnFileListInFolderErrorListener{
        /**
         * Called by getFileListInFolder and getFileList only when their no-retry pass fails. It
         * receives the exception, the raw reply (empty when the request itself failed) and the
         * controller in use.
         */
        void onFileListInFolderError(Exception e, String response, QBW_CommandResultController commandResultController);
    }

    /**
     * Lists one page of a folder as FileItems. It builds a get_list URL with paging, hidden-file
     * and sort parameters, caches the first page's raw reply, and parses it with
     * JSONParser.parseFileList, which writes the server's total to size[0]. With doClustorLogin
     * true, a failure is retried once with a new session. With it false, the failure is reported
     * through SessionErrorManager, the handler and the listener. Returns null on cancellation or
     * failure.
     */
    public static ArrayList<FileItem> getFileListInFolder(
        Context context, QCL_Session session, String inputPath, String linkDestination, int index, int offset, long[] size, Handler handler, boolean doClustorLogin, int sortBit, int sortDirection, OnFileListInFolderErrorListener listener, QBW_CommandResultController commandResultController ) {
        QCL_Server server = null;
        String uniqueID;
        ArrayList<FileItem> fileList;
        boolean showHiddenFiles = false;
        String response="";
        String path = inputPath;
        String targetPath = path;
        // A missing controller is replaced, so the cancellation check and the error callbacks
        // receive a non-null object.
        if(commandResultController==null){
            commandResultController = new QBW_CommandResultController();
        }
        QBW_CommandResultController mQBW_CommandResultController = commandResultController;
        try {
            if (session != null) {
                server = session.getServer();
                if(server!=null){
                    uniqueID = server.getUniqueID();
                }
            }
            // Hidden files are shown only when the "show_hidden_files" preference in
            // "qsync_preferences" is true. It defaults to false, and a null context keeps false.
            if(context!=null){
                SharedPreferences sharePref = context.getSharedPreferences(
                        "qsync_preferences", Context.MODE_PRIVATE);
                if(sharePref!=null){
                    showHiddenFiles = sharePref.getBoolean("show_hidden_files",false);
                }
            }
            // The team-folder prefix is removed before SyncUtils.formatDir normalizes the folder
            // path.
            targetPath = SyncUtils.formatDir(getAvailableFolderPath(inputPath));

            // commons-io drops the last name after the final separator, so a path ending in "/"
            // keeps the whole folder: "/Public/docs/" gives "/Public/docs".
            String file_name = FilenameUtils.getFullPathNoEndSeparator(targetPath);
            // Placeholders, in order: host, port, sid, encoded path, limit, start. qsyncsrv.cgi is
            // used when SyncUtils.isUseQsyncClustor returns true for the server's Qsync version;
            // otherwise utilRequest.cgi is used with is_iso=0.
            String host = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=get_list&sid=%s&list_mode=all&path=%s&limit=%d&start=%d";
            if(SyncUtils.isUseQsyncClustor(session.getServer().getQsyncVersion()) == false){
                host = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=get_list&sid=%s&is_iso=0&list_mode=all&path=%s&limit=%d&start=%d";
            }
            String destUrl = URLEncoder.encode(file_name, "UTF-8");
            destUrl = replaceBlank(destUrl);
            // offset fills limit and index fills start, so index 0 with offset 50 gives
            // "&limit=50&start=0". The scheme comes from server.getSSL() being "1", not from
            // session.getSSL().
            destUrl = (server.getSSL().equals("1")?"https":"http")+String.format(host,session.getServerHost(), session.getPortInt(), session.getSid(),
                    destUrl, offset, index);
            if(showHiddenFiles){
                destUrl += "&hidden_file=1";
            }else {
                destUrl += "&hidden_file=0";
            }
            // sortBit 0 sorts by name: naturally from firmware 4.1.0, by plain filename before
            // that. 1 sorts by modified time, 2 by size and 3 by type. Other values send no sort
            // parameter and leave the ordering to the server.
            switch (sortBit){
                case 0:
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())){  // natural file name sorting from firmware 4.1.0
                        destUrl += "&sort=natural";
                    }else{
                        destUrl += "&sort=filename";
                    }
                    break;
                case 1:
                    destUrl += "&sort=mt";
                    break;
                case 2:
                    destUrl += "&sort=filesize";
                    break;
                case 3:
                    destUrl += "&sort=filetype";
                    break;
                default:
                    break;
            }
            // Direction 0 is ascending; any other value is descending.
            switch (sortDirection){
                case 0:
                    destUrl += "&dir=ASC";
                    break;
                default:
                    destUrl += "&dir=DESC";
            }
            DebugLog.log("destUrl: " + destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("response: " + response);
            // Cancellation is checked after the request returns, so a cancelled call returns null
            // without caching or parsing the reply.
            if(mQBW_CommandResultController.isCancelled()){
                return null;
            }
            // Only the first page, start 0, is passed to FileController.write, keyed by the folder
            // path.
            if (index == 0)
                FileController.write(session.getServer(), targetPath, response, context);
            // The hidden-file setting travels to the parser as listType 1 or 0.
            boolean iHidden = showHiddenFiles;
            int isHidden = 0;
            if(iHidden){
                isHidden = 1;
            }
            // Arguments are positional. targetPath and linkDestination fill the parseFileList
            // parameters named largeFileFilterSize and folderName, which parseFileList hands to
            // get_list.FileItemCreator in that order.
            fileList = ListController.JSONParser.parseFileList(response, size, isHidden, targetPath, linkDestination, session, mQBW_CommandResultController);
            return fileList;
        } catch (Exception e) {
            DebugLog.log(e);
            // Retry path: a new session is acquired with the same controller, and the method calls
            // itself once with doClustorLogin false, passing the already adjusted targetPath. If
            // no session with a sid comes back, null is returned without notifying the handler or
            // the listener.
            if(doClustorLogin == true ) {
                if ( session != null ){
                    session = SessionManager.getSingletonObject().acquireSession(session.getServer(), mQBW_CommandResultController);
                    if (session != null && !session.getSid().equals(""))
                        return getFileListInFolder(context, session, targetPath, linkDestination, index, offset, size, handler, false, sortBit,sortDirection, listener, mQBW_CommandResultController);
                }
            }else{
                // No retry left: the session error handler runs first. Then the handler gets the
                // wrapped exception with the raw reply under "response", and finally the listener
                // is called.
                SessionErrorManager.getInstance().handleSessionError(context, session, mQBW_CommandResultController);
                if(handler!=null){
                    Message message = Message.obtain();
                    if (message != null) {
                        Bundle messageBundle = new Bundle();
                        messageBundle.putString("response",response);
                        message.obj = new Exception(e);
                        message.setData(messageBundle);
                        handler.sendMessage(message);
                    }
                }
                if(listener!=null){
                    listener.onFileListInFolderError(e,response,mQBW_CommandResultController);
                }
            }
        }
        return null;
    }

    /**
     * Sends the same request as getFileListInFolder but returns the raw reply text instead of
     * parsed items, and it adds check_child=4 to every URL. Hidden files are requested when
     * getSubFolder is set or the preference allows them. Retry and error reporting follow
     * getFileListInFolder; the method returns null on cancellation or failure.
     */
    public static String getFileList(
            Context context, QCL_Session session, String inputPath, long index, int offset, Handler handler, boolean doClustorLogin, int sortBit, int sortDirection, boolean getSubFolder, QBW_CommandResultController commandResultController, OnFileListInFolderErrorListener listener) {
        QCL_Server server = null;
        String uniqueID;
        boolean showHiddenFiles = false;
        String response = "";
        String path = inputPath;
        String targetPath = path;
        if(commandResultController==null){
            commandResultController = new QBW_CommandResultController();
        }
        QBW_CommandResultController mQBW_CommandResultController = commandResultController;
        try {
            if (session != null) {
                server = session.getServer();
                if(server!=null){
                    uniqueID = server.getUniqueID();
                }
            }
            if(context!=null){
                SharedPreferences sharePref = context.getSharedPreferences(
                        "qsync_preferences", Context.MODE_PRIVATE);
                if(sharePref!=null){
                    showHiddenFiles = sharePref.getBoolean("show_hidden_files",false);
                }
            }
            targetPath = SyncUtils.formatDir(getAvailableFolderPath(inputPath));

            String file_name = FilenameUtils.getFullPathNoEndSeparator(targetPath);
            String host = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=get_list&sid=%s&list_mode=all&path=%s&limit=%d&start=%d";
            if(SyncUtils.isUseQsyncClustor(session.getServer().getQsyncVersion()) == false){
                host = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=get_list&sid=%s&is_iso=0&list_mode=all&path=%s&limit=%d&start=%d";
            }
            String destUrl = URLEncoder.encode(file_name, "UTF-8");
            destUrl = replaceBlank(destUrl);
            // As in getFileListInFolder, offset is the page size (limit) and index is the first
            // row (start). index is a long here, which %d accepts.
            destUrl = (server.getSSL().equals("1")?"https":"http")+String.format(host,session.getServerHost(), session.getPortInt(), session.getSid(),
                    destUrl, offset, index);
            // getSubFolder forces hidden_file=1 whatever the preference says.
            if(getSubFolder || showHiddenFiles){
                destUrl += "&hidden_file=1";
            }else {
                destUrl += "&hidden_file=0";
            }
            switch (sortBit) {
                case 0:
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {  // natural file name sorting from firmware 4.1.0
                        destUrl += "&sort=natural";
                    } else {
                        destUrl += "&sort=filename";
                    }
                    break;
                case 1:
                    destUrl += "&sort=mt";
                    break;
                case 2:
                    destUrl += "&sort=filesize";
                    break;
                case 3:
                    destUrl += "&sort=filetype";
                    break;
                default:
                    break;
            }
            switch (sortDirection) {
                case 0:
                    destUrl += "&dir=ASC";
                    break;
                default:
                    destUrl += "&dir=DESC";
            }
            // Added after sort and direction, so it is the last query parameter.
            destUrl += "&check_child=4";
            // Unlike getFileListInFolder, this checks cancellation before the request, so a
            // cancelled call sends nothing.
            if (mQBW_CommandResultController.isCancelled()) {
                return null;
            }
            DebugLog.log("destUrl: " + destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("response: " + response);

            // Only the first page (index 0) is written through FileController.write.
            if (index == 0)
                FileController.write(session.getServer(), targetPath, response, context);
            return response;

        } catch (Exception e) {
            DebugLog.log(e);
            // Retries once with a new session, keeping getSubFolder. A failed re-login returns
            // null without reporting.
            if (doClustorLogin == true) {
                if (session != null) {
                    session = SessionManager.getSingletonObject().acquireSession(session.getServer(), mQBW_CommandResultController);
                    if (session != null && !session.getSid().equals(""))
                        return getFileList(context, session, targetPath, index, offset, handler, false, sortBit, sortDirection, getSubFolder, mQBW_CommandResultController, listener);
                }
            } else {
                SessionErrorManager.getInstance().handleSessionError(context, session, mQBW_CommandResultController);
                if (handler != null) {
                    Message message = Message.obtain();
                    if (message != null) {
                        Bundle messageBundle = new Bundle();
                        messageBundle.putString("response", response);
                        message.obj = new Exception(e);
                        message.setData(messageBundle);
                        handler.sendMessage(message);
                    }
                }
                if (listener != null) {
                    listener.onFileListInFolderError(e, response, mQBW_CommandResultController);
                }
            }
        }
        return null;
    }

    /**
     * Lists the sub-folders of a folder through get_tree and returns them as FileItems whose
     * target path is their parent. Entries are kept when iconCls is "folder" or "external". With
     * hidden files off, names starting with "." are dropped and paths are normalized. clearBuffer
     * acts as the retry flag: true logs in again once, false keeps whatever was collected before
     * an exception.
     */
    public static ArrayList<FileItem> getFolderList(Context context, QCL_Session session, String inputPath, Handler handler, boolean clearBuffer, QBW_CommandResultController commandResultController) {
        String response = "";
        ArrayList<FileItem> fileList = new ArrayList<FileItem>();
        boolean showHiddenFiles = false;
        String targetPath = inputPath;
        if(commandResultController==null){
            commandResultController = new QBW_CommandResultController();
        }
        QBW_CommandResultController mQBW_CommandResultController = commandResultController;
        try {
            if(context!=null){
                SharedPreferences sharePref = context.getSharedPreferences(
                        "qsync_preferences", Context.MODE_PRIVATE);
                if(sharePref!=null){
                    showHiddenFiles = sharePref.getBoolean("show_hidden_files",false);
                }
            }
            // Only the team-folder prefix is stripped here; the path is not formatted before
            // encoding.
            targetPath = getAvailableFolderPath(inputPath);
            String destUrl = URLEncoder.encode(targetPath, "UTF-8");
            destUrl = replaceBlank(destUrl);
            String cgi_file = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            // The request itself uses the plain sid; the item URLs built below prefer the Qsync
            // sid.
            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi_file + "func=get_tree&sid=" + session.getSid() + "&is_iso=0" + "&node=" + destUrl;
            if(showHiddenFiles){
                destUrl += "&hidden_file=1";
            }else {
                destUrl += "&hidden_file=0";
            }
            DebugLog.log("destUrl: " + destUrl);
            response = getRequest(destUrl, session);
            // The raw reply is handed to FileController.write, keyed by the adjusted path, before
            // parsing, so an unparsable reply is still written.
            FileController.write(session.getServer(), targetPath, response, context);
            DebugLog.log("response: " + response);
            // Parsed with org.json. A reply that is not a JSON array throws and goes to the retry
            // handling.
            JSONArray folderDatas = new JSONArray(response);
            for (int folderIndex = 0; folderIndex < folderDatas.length(); folderIndex++) {
                JSONObject folder = folderDatas.getJSONObject(folderIndex);

                // "text", "iconCls" and "id" are read with getString, which throws when a key is
                // missing.
                String Name = folder.getString("text");
                String strIcon_cls = folder.getString("iconCls");
                boolean bIsFolder = false;
                if(strIcon_cls.equals("folder") || strIcon_cls.equals("external")) {
                    bIsFolder = true;
                }
                DebugLog.log("hasSubFolder: " + bIsFolder);
                DebugLog.log("showHiddenItems: " + showHiddenFiles);
                String path = "";
                // With hidden files on, every folder entry passes the dot-name test, and its id is
                // used as returned apart from collapsing double slashes. The isToGoBox() filter
                // below still applies.
                if(showHiddenFiles){
                    if(bIsFolder) {
                        path = folder.getString("id");
                        if(path != null)
                            path = SyncUtils.replaceDoubleSlashToSingle(path);
                        if(session.isToGoBox() && path.startsWith("/Qsync") && isQGenieInQsyncSpecifyFolder(Name)){
                            // QGenie folders inside Qsync are not listed on a ToGo box
                        }
                        else {
                            // tmpURL is a ready get_tree URL for the child. It uses the Qsync sid
                            // when one exists and the plain sid otherwise, as in
                            // getWritableShareRootFolderList.
                            String tmpURL = session.getSSL()+ session.getServerHost() + session.getPort() + cgi_file + "func=get_tree&sid=" + (session.getQsyncSid().isEmpty() ? session.getSid() : session.getQsyncSid()) +  "&is_iso=0" + "&node=" + path;
                            FileItem item = new FileItem(Name, "", "", path, tmpURL, "", bIsFolder, "Folder", "", "", "", "");
                            // The target path is the child's parent folder; an empty path is kept
                            // as it is.
                            item.setTargetPath((SyncUtils.isStringNotEmpty(path)? SyncUtils.getParentFolderDir(path):path));
                            fileList.add(item);
                            DebugLog.log("Added folder name: " + Name);
                            DebugLog.log("path: " + path);
                        }
                    }
                }else {
                    if(bIsFolder &&!Name.startsWith(".")) {
                        path = folder.getString("id");
                        if(path != null) {
                            if(!SyncUtils.isMatch("^(qtf:\\/\\/|\\/)", path)) {
                                path = "/" + path;
                            }
                            if(!path.endsWith("/")){
                                path = path + "/";
                            }
                            path = SyncUtils.replaceDoubleSlashToSingle(path);
                        }
                        if(session.isToGoBox() && path.startsWith("/Qsync") && isQGenieInQsyncSpecifyFolder(Name)){
                            // QGenie folders inside Qsync are not listed on a ToGo box
                        }
                        else {
                            String tmpURL = session.getSSL() + session.getServerHost() + session.getPort() + cgi_file + "func=get_tree&sid=" + (session.getQsyncSid().isEmpty() ? session.getSid() : session.getQsyncSid()) + "&is_iso=0" + "&node=" + path;
                            FileItem item = new FileItem(Name, "", "", path, tmpURL, "", bIsFolder, "Folder", "", "", "", "");
                            item.setTargetPath((SyncUtils.isStringNotEmpty(path)? SyncUtils.getParentFolderDir(path):path));
                            fileList.add(item);
                            DebugLog.log("Added folder name: " + Name);
                            DebugLog.log("path: " + path);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            // Retry pass: a fresh session is acquired with a new controller, while the recursive
            // call reuses the caller's controller. A failed re-login returns null.
            if (clearBuffer == true) {
                if (session != null) {
                    session = SessionManager.getSingletonObject().acquireSession(session.getServer(), new QBW_CommandResultController());
                    if (session != null && !session.getSid().equals(""))
                        return getFolderList(context, session, targetPath, handler, false, mQBW_CommandResultController);
                }
                return null;
            }
        }
        // Reached on success, and also after an exception when clearBuffer is false; in that case
        // the list holds the folders parsed before the failure.
        return fileList;
    }

    /**
     * Fetches the syncing folder list through CgiResult with a 30-second timeout and writes the
     * raw reply under "root". It converts the reply with JSONParser.parseFileListRoot, which puts
     * a "/home/.Qsync" entry first. clearBuffer true allows one retry with a new session;
     * otherwise the failure goes to SessionErrorManager and the handler. Returns null on failure.
     */
    public static ArrayList<FileItem> getSyncingFolderList(QCL_Session session, Context context, Handler handler, boolean clearBuffer, QBW_CommandResultController commandResultController) {
        String response;
        if(commandResultController==null){
            commandResultController = new QBW_CommandResultController();
        }
        try {
            CgiResult cgiResult = new CgiResult(context);
            response = cgiResult.getQsyncingFolderList(true,session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), session.getServer(),30000,commandResultController);
            DebugLog.log("response: " + response);
            FileController.write(session.getServer(), "root", response, context);

            return JSONParser.parseFileListRoot(response);
        } catch (Exception e) {
            DebugLog.log(e);
            if (clearBuffer == true) {
                if (session != null) {
                    session = SessionManager.getSingletonObject().acquireSession(session.getServer(), commandResultController);
                    if (session != null && session.getSid().length() > 0) {
                        return getSyncingFolderList(session, context, handler, false, commandResultController);
                    }
                }
            }else{
                SessionErrorManager.getInstance().handleSessionError(context, session,commandResultController);
                if(handler!=null){
                    Message message = Message.obtain();
                    message.obj = new Exception(e);
                    handler.sendMessage(message);
                }
            }
        }
        return null;
    }

    /**
     * Success means only that the reply text is non-empty; its content is not inspected. Any
     * exception, including one from a null reply, yields false.
     */
    public static boolean setEnableQsyncStation(Context context, String accountId, String strQsyncServerName, String pairType, QCL_Server server, QBW_CommandResultController commandResultController) {
        boolean success;
        String response;
        if(commandResultController==null){
            commandResultController = new QBW_CommandResultController();
        }
        try {
            CgiResult cgiResult = new CgiResult(context);
            response = cgiResult.enableQsyncStation(accountId, strQsyncServerName, pairType, server, 30000,commandResultController);
            DebugLog.log("response: " + response);
            success = !response.equals("");
        } catch (Exception e) {
            DebugLog.log(e);
            success= false;
        }
        return success;
    }

    /**
     * Asks the server for one file's or folder's details through CgiResult.getMediaFileMoreInfo
     * and fills a new FileItem through get_file_stat's deserializer. commandResultCode[0] reports
     * the outcome: 2 when the item exists with the requested kind, 5 when it is missing or of the
     * other kind, 99 for an empty reply with no retry left, and otherwise the server status.
     * sidCheckAgain allows one retry with a new session.
     */
    public static FileItem getMediaFileMoreInfo(QCL_Session session, Context context, boolean isFolder, String parentFolder, String filename, boolean sidCheckAgain, Handler moreInfoArrival, @NonNull int[] commandResultCode, QBW_CommandResultController controller){
        // The caller must pass an array of at least one element. Without one, nothing is requested
        // and null is returned.
        if(commandResultCode == null){
            DebugLog.log("Need to instance array commandResultCode");
            return null;

        }
        // A given controller is reused for the request and passed on to the retry. The separate
        // controller_sessionerr serves only re-login and session error handling.
        QBW_CommandResultController controller_mediafileinfo = null;
        if(controller == null){
            controller_mediafileinfo = new QBW_CommandResultController();
        }
        else{
            controller_mediafileinfo = controller;
        }
        String response = "";
        FileItem mediaInfo = null;
        QBW_CommandResultController controller_sessionerr = new QBW_CommandResultController();

        //if isFolder and filename is empty, the folder itself is requested by its parent folder and its name
        if(isFolder) {
            String formateparentFolder = SyncUtils.formatDir(parentFolder);
            if(filename != null && filename.isEmpty()) {
                String rootFolder = SyncUtils.getRootFolder(formateparentFolder);
                // rootFolder is computed from the formatted path but compared with parentFolder as
                // passed. The root case is therefore recognized only when the caller's text
                // already matches getRootFolder's output.
                if(rootFolder.equals(parentFolder)) {
                    //a root folder is requested as it is with an empty name
                    filename = "";
                }
                else {
                    // Otherwise the folder is re-addressed as a named child of its own parent, so
                    // the server is asked about it from one level up.
                    parentFolder = SyncUtils.getParentFolderDir(formateparentFolder);
                    filename = SyncUtils.getParentFolderName(formateparentFolder);
                }
            }
        }
        try {
            int tran_timeout = 30000;
            ArrayList<String> names = new ArrayList<>();
            names.add(filename);
            CgiResult getMediaFileMoreInfoCgiResult = new CgiResult(context);
            // The request carries a single name and a start index of 1.
            int startIndex = 1;
            response = getMediaFileMoreInfoCgiResult.getMediaFileMoreInfo(session.getServerHost(), String.valueOf(session.getPortInt()),
                     session.getSid(), session.getServer(), parentFolder, String.valueOf(startIndex), names, tran_timeout, controller_mediafileinfo);
            DebugLog.log("response: "+response+", ctx result:"+ controller_mediafileinfo.getErrorCode());
            // An empty reply is treated as a session problem. The method retries once with a new
            // session, or, with no retry left, writes 99 and returns null. A failed re-login
            // returns null without setting a code.
            if(response.equals("")){
                if(sidCheckAgain){
                    if(session != null){
                        session = SessionManager.getSingletonObject().acquireSession(session.getServer(), controller_sessionerr);
                        if(session != null && session.getSid().length() > 0)
                        {
                            return getMediaFileMoreInfo(session, context, isFolder, parentFolder, filename, false, moreInfoArrival, commandResultCode, controller_mediafileinfo);
                        }
                        else{
                            return mediaInfo;
                        }
                    }
                    else {
                        return mediaInfo;
                    }

                }
                else {
                    commandResultCode[0] = 99;
                    return mediaInfo;
                }
            }

            // The item is created before parsing because the deserializer fills this object. The
            // method returns this instance even when the server says the item does not exist.
            mediaInfo = new FileItem();
            long start = System.currentTimeMillis();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            SimpleModule module = new SimpleModule();
            get_file_stat.FileItemCreator fileItemCreator = new get_file_stat.FileItemCreator(parentFolder,mediaInfo,commandResultCode, controller_mediafileinfo);
            module.addDeserializer(get_file_stat.stat_datas.class, fileItemCreator);
            mapper.registerModule(module);
            get_file_stat get_list_copydata_storage_folder = mapper.readValue(response,get_file_stat.class);
            if (get_list_copydata_storage_folder != null) {
                // Example: asking for a folder when the server reports isfolder 0 and exist 1
                // gives 5, because the kind does not match; isfolder 1 with exist 1 gives 2.
                if ((get_list_copydata_storage_folder.getDatas() != null) && (get_list_copydata_storage_folder.getDatas().get(0) != null)) {
                    if ((get_list_copydata_storage_folder.getDatas().get(0).getIsfolder() == 1) == isFolder) {
                        if(get_list_copydata_storage_folder.getDatas().get(0).getExist() == 1) {
                            commandResultCode[0] = 2;
                        } else {
                            commandResultCode[0] = 5;
                        }
                    } else {
                        commandResultCode[0] = 5;
                    }
                } else if (get_list_copydata_storage_folder.getStatus() == 5) {
                    // Without item data, a status of 5 stays 5 and any other server status is
                    // copied through.
                    commandResultCode[0] = 5;
                } else {
                    commandResultCode[0] = get_list_copydata_storage_folder.getStatus();
                }
            }
            long parsaLength = System.currentTimeMillis() - start;
            DebugLog.log("[SYNCED] get_file_stat parse time:"+ parsaLength);
        } catch (Exception err) {
            DebugLog.log(err);
            // Exceptions take the same retry path as an empty reply. On the no-retry pass they go
            // to the session error handler, and the wrapped exception goes to moreInfoArrival.
            if(sidCheckAgain){
                if(session != null){
                    session = SessionManager.getSingletonObject().acquireSession(session.getServer(), controller_sessionerr);
                    if(session != null && session.getSid().length() > 0) {
                        return getMediaFileMoreInfo(session, context, isFolder, parentFolder, filename, false, moreInfoArrival, commandResultCode, controller_mediafileinfo);
                    }
                }
            }
            else {
                SessionErrorManager.getInstance().handleSessionError(context, session, controller_sessionerr);
                if(moreInfoArrival != null)
                {
                    Message msg = Message.obtain();
                    msg.obj = new Exception(err);
                    moreInfoArrival.sendMessage(msg);
                }
            }
        }
        // May be null (empty reply), a partly filled item (exception during parsing) or the filled
        // item; commandResultCode[0] tells the cases apart.
        return mediaInfo;
    }

    /**
     * Restores an item from the recycle bin of its root folder with trash_recovery. When the NAS
     * returns a pid, the method polls getRecoveryStatus up to 10 times, 500 ms apart. Returns the
     * last NasDaemonTaskState seen, or a fresh one when an exception occurs before polling.
     */
    public static NasDaemonTaskState trashRecovery(Context activityContext, QCL_Session session, boolean bCurrentPathSynced, String currentRemotePath, String fileName, QBW_CommandResultController controller){
        String trashRecoveryResponse = "";
        NasDaemonTaskState task = new NasDaemonTaskState();
        try {
            QCL_Server server = session.getServer();
            String sid = session.getSid();
            String sourcePath;
            String parentFolderName;
            String parentFolder;
            // For a synced path, the item's full path is built first and split into parent folder
            // and name. Otherwise currentRemotePath is already the parent and fileName is the
            // name.
            if(bCurrentPathSynced) {
                currentRemotePath = SyncUtils.formatPath(bCurrentPathSynced,currentRemotePath,fileName);
                parentFolder = SyncUtils.getParentFolderDir(currentRemotePath);
                parentFolderName = SyncUtils.getParentFolderName(currentRemotePath);
                sourcePath = SyncUtils.getRootFolder(parentFolder);
            }
            else {
                parentFolder = currentRemotePath;
                parentFolderName = fileName;
                sourcePath = SyncUtils.getRootFolder(currentRemotePath);
            }

            // map the parent folder to its place in the recycle bin of its root folder
            String sourcePath_tmp = "";
            // Example: a parent of "/home/.Qsync/photos/" maps to "/home/@Recycle/.Qsync/photos"
            // once the end separator is dropped.
            if (sourcePath.startsWith("/home/.Qsync/")) {
                sourcePath = parentFolder.replace("/home/.Qsync/", "");
                sourcePath_tmp = "/home/@Recycle/.Qsync/" + sourcePath;
                sourcePath_tmp = SyncUtils.formatDirNoEndSeparator(sourcePath_tmp);
                sourcePath_tmp = QCL_EncodeStringHelper.urlEncode(sourcePath_tmp);
            }
            else {
                // Example: for a root of "/Public/" and a parent of "/Public/docs/", the root text
                // is replaced by "/Public/@Recycle/", giving "/Public/@Recycle/docs" without the
                // end separator.
                sourcePath = parentFolder.replace(sourcePath,sourcePath+"@Recycle/");
                sourcePath = SyncUtils.formatDirNoEndSeparator(sourcePath);
                sourcePath_tmp = QCL_EncodeStringHelper.urlEncode(sourcePath);
            }

            String sourceFile = QCL_EncodeStringHelper.urlEncode(parentFolderName);
            // From here on, sourcePath is reused to hold the URL template; the encoded recycle-bin
            // path lives in sourcePath_tmp.
            if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
                sourcePath = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=trash_recovery&sid=%s&source_path=%s&source_file=%s&mode=%s&source_total=1";
            }
            else {
                sourcePath = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=trash_recovery&sid=%s&source_path=%s&source_file=%s&mode=%s&source_total=1";
            }
            // Fills host, port, sid, encoded recycle path, encoded name and mode 0, with
            // source_total fixed at 1. Locale.US keeps the formatting independent of the device
            // locale.
            sourcePath = String.format(Locale.US, sourcePath, session.getServerHost(), String.valueOf(session.getPortInt()),sid,sourcePath_tmp,sourceFile,0);
            String destUrl = "";
            // The scheme comes from the server's getSSL() flag being "1", not from
            // session.getSSL().
            if ((server != null) && (server.getSSL().equals("1"))) {
                destUrl = "https" + sourcePath ;
            }
            else {
                destUrl = "http" + sourcePath ;
            }
            DebugLog.log("trashRecoverydestUrl: "+destUrl);
            // Sent through HttpRequestUtil.get with a 30-second timeout and the caller's
            // controller.
            trashRecoveryResponse = HttpRequestUtil.get(activityContext,destUrl, 30000, server, controller);
            DebugLog.log("response:"+trashRecoveryResponse);

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

            // readTree on a non-JSON reply throws, and the task returned is then the freshly
            // constructed one.
            JsonNode parentNode = mapper.readTree(trashRecoveryResponse);
            int nStatus = parentNode.at("/status").asInt();
            if (parentNode.has("pid")) {
                String pid = parentNode.at("/pid").asText();
                int loopCount = 0;
                int MAX_COUNT = 10;
                // Worst case is 10 polls with 500 ms sleeps, about 5 seconds plus request time.
                // The loop stops early on a status other than 1, and a reported 100 percent is
                // turned into status 1. After 10 polls the last polled state is returned as it is.
                while (loopCount < MAX_COUNT) {
                    task = getRecoveryStatus(activityContext, session, pid);
                    if (task.getStatus() != 1) {
                        break;
                    }
                    if (task.getPercent() == 100) {
                        task.setStatus(1);
                        break;
                    }
                    Thread.sleep(500);
                    ++loopCount;
                }
            } else {
                // Without a pid the NAS answered at once: a missing file (5) is set as -3, any
                // other status as the NAS gave it.
                if(nStatus == 5) {
                    task.setStatus(-3);
                } else {
                    task.setStatus(nStatus);
                }
            }
        }
        catch (Exception err) {
            err.printStackTrace();
        }
        return task;
    }

    /**
     * Keeps the items whose type equals CommonResource.PHOTO_TYPE, in input order, without
     * changing the input list.
     */
    public static ArrayList<FileItem> getPhotoList(ArrayList<FileItem> imgFileItemList) {
        ArrayList<FileItem> listPhoto = new ArrayList<>();
        for(FileItem item : imgFileItemList) {
            if(item.getType().equals(CommonResource.PHOTO_TYPE)){
                listPhoto.add(item);
            }
        }
        return listPhoto;
    }

    /**
     * Same filter as getPhotoList, for CommonResource.AUDIO_TYPE.
     */
    public static ArrayList<FileItem> getAudioList(ArrayList<FileItem> imgFileItemList) {
        ArrayList<FileItem> listAudio = new ArrayList<>();
        for(FileItem item : imgFileItemList) {
            if(item.getType().equals(CommonResource.AUDIO_TYPE)){
                listAudio.add(item);
            }
        }
        return listAudio;
    }

    /**
     * General form of the two filters above. A null or empty mediaType returns an empty list
     * without looking at the items.
     */
    public static ArrayList<FileItem> getMediaFileList(ArrayList<FileItem> imgFileItemList, String mediaType) {
        ArrayList<FileItem> listFile = new ArrayList<>();
        if(mediaType == null || mediaType.equals("")) return  listFile;

        for(FileItem item : imgFileItemList) {
            if(item.getType().equals(mediaType))
                listFile.add(item);
        }
        return listFile;
    }

    /**
     * Lists render devices with qrpac op=1, keeping those whose type contains fileType, or every
     * device when fileType is empty. A status other than "0" gives an empty list. Any exception
     * gives null instead, so callers can tell a failed request from having no devices.
     */
    public static ArrayList<QCL_RenderDeviceInfo> getDmcRenderlist(QCL_Session session, String fileType){

        ArrayList<QCL_RenderDeviceInfo> deviceList = new ArrayList();
        try {
            String response = "";
            String cgi_url = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String http = session.getSSL()+session.getServerHost()+session.getPort()+cgi_url;
            String postParm = "func=qrpac&sid="+session.getSid()+"&op=1";
            String destUrl = http+postParm;

            DebugLog.log("destUrl: "+destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("response: "+response);

            JSONObject responseObject = new JSONObject(response);
            String status = responseObject.getString("status");
            if(status.equals("0")) {
                // "devices" is read as a string and parsed again as an array.
                JSONArray devices = new JSONArray(responseObject.getString("devices").toString());
                // deviceCount arrives as a string; 0 ends the method early with the empty list.
                int devicesCount = Integer.valueOf(responseObject.getString("deviceCount"));
                if(devicesCount == 0) return deviceList;

                for(int i=0 ; i<devices.length() ;i++ ){
                    //parser player device
                    String deviceName = "";
                    String deviceID = "";
                    String ip = "";
                    String type = "";
                    String maxVolume = "";
                    String mac = "";
                    String deviceType = "";
                    String active = "";

                    //parser player status
                    String playerState = "";
                    String playMode = "";
                    String playlistTitle = "";
                    String appType = "";
                    String trackType = "";
                    String trackContentType = "";
                    String trackContent = "";
                    String currTrack = "";
                    String totalTracks = "";
                    String currTime = "";
                    String totalTime = "";
                    String playListOwner  = "";
                    String playListTag  = "";

                    DebugLog.log("SystemConfig - ==============getDmcRenderlist================");
                    JSONObject item = devices.getJSONObject(i);
                    // The device is read twice: as text for the substring checks below, and as a
                    // JSONObject for the values. A key is read when its name occurs anywhere in
                    // that text, so getString can still throw if the match came from another key
                    // or a value, and the whole call then returns null.
                    String tmpDevice = item.getString("device");
                    JSONObject device = item.getJSONObject("device");

                    if(tmpDevice.contains("deviceName")) deviceName = device.getString("deviceName");
                    if(tmpDevice.contains("deviceId")) deviceID = device.getString("deviceId");
                    if(tmpDevice.contains("ip")) ip = device.getString("ip");
                    if(tmpDevice.contains("type")) type = device.getString("type");
                    // Filtering happens as soon as the type is known, so the remaining fields of a
                    // skipped device are not parsed.
                    if(!fileType.isEmpty() && !type.contains(fileType)) {
                        DebugLog.log("SystemConfig - continue !fileType.isEmpty() && !type.contains(fileType)--> ");
                        DebugLog.log("SystemConfig - fileType :"+fileType+", type : "+type);
                        continue;
                    }else {
                        DebugLog.log("SystemConfig - !! include fileType :"+fileType+", type : "+type);
                    }

                    if(tmpDevice.contains("maxVolume")) maxVolume = device.getString("maxVolume");
                    if(tmpDevice.contains("mac")) mac = device.getString("mac");
                    if(tmpDevice.contains("deviceType")) deviceType = device.getString("deviceType");
                    if(tmpDevice.contains("active")) active = device.getString("active");
                    // Player status is nested the same way: text for the presence checks, object
                    // for the values.
                    if(tmpDevice.contains("playerStatus")) {
                        String playerStatus = device.getString("playerStatus");
                        if (playerStatus != null && !playerStatus.isEmpty()) {
                            JSONObject jsonObject = device.getJSONObject("playerStatus");
                            if (playerStatus.contains("playerState")) playerState = jsonObject.getString("playerState");
                            if (playerStatus.contains("playMode")) playMode = jsonObject.getString("playMode");
                            if (playerStatus.contains("playlistTitle")) playlistTitle = jsonObject.getString("playlistTitle");
                            if (playerStatus.contains("appType")) appType = jsonObject.getString("appType");
                            if (playerStatus.contains("trackType")) trackType = jsonObject.getString("trackType");
                            if (playerStatus.contains("trackContentType")) trackContentType = jsonObject.getString("trackContentType");
                            if (playerStatus.contains("trackContent")) trackContent = jsonObject.getString("trackContent");
                            if (playerStatus.contains("currTrack")) currTrack = jsonObject.getString("currTrack");
                            if (playerStatus.contains("totalTracks")) totalTracks = jsonObject.getString("totalTracks");
                            if (playerStatus.contains("currTime")) currTime = jsonObject.getString("currTime");
                            if (playerStatus.contains("totalTime")) totalTime = jsonObject.getString("totalTime");
                            if (playerStatus.contains("playlistOwner")) playListOwner = jsonObject.getString("playlistOwner");
                            if (playerStatus.contains("playlistTag")) playListTag = jsonObject.getString("playlistTag");
                        }
                    }

                    QCL_RenderDeviceInfo rsItem = new QCL_RenderDeviceInfo();
                    rsItem.setDeviceName(deviceName);
                    rsItem.setDeviceID(deviceID);
                    rsItem.setIp(ip);
                    rsItem.setType(type);
                    rsItem.setMaxVolume(maxVolume);
                    rsItem.setMac(mac);
                    rsItem.setDeviceType(deviceType);
                    rsItem.setActive(active);

                    QCL_DmcPlayerStatus rsStatus = new QCL_DmcPlayerStatus();
                    rsStatus.setPlayerState(playerState);
                    rsStatus.setPlayMode(playMode);
                    rsStatus.setPlaylistTitle(playlistTitle);
                    rsStatus.setAppType(appType);
                    rsStatus.setTrackType(trackType);
                    rsStatus.setTrackContentType(trackContentType);
                    rsStatus.setTrackContent(trackContent);

                    rsStatus.setCurrTrack(currTrack);
                    rsStatus.setTotalTracks(totalTracks);
                    rsStatus.setCurrTime(currTime);
                    rsStatus.setTotalTime(totalTime);
                    rsStatus.setPlayListOwner(playListOwner);
                    rsStatus.setPlayListTag(playListTag);

                    rsItem.setDmcPlayerStatus(rsStatus);

                    // Repeats the type filter applied above, so only matching devices are added.
                    if(fileType.isEmpty() || type.contains(fileType))
                        deviceList.add(rsItem);
                }
            }
        }catch (Exception err) {
            DebugLog.log(err);
            return null;
        }

        return deviceList;
    }

    /**
     * Fetches one page of a render device's playlist with qrpac op=3, passing deviceID as title,
     * pageIndex as p and pageSize as c. Each item becomes a non-folder FileItem whose search path
     * is its parent on the NAS. A status other than "0" gives an empty list; exceptions give null.
     */
    public static ArrayList<FileItem> getDmcPlayList(QCL_Session session, String deviceID, int pageIndex, int pageSize){
        ArrayList<FileItem> mediaList = new ArrayList<>();
        try {
            String response = "";
            String cgi_url = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String http = session.getSSL()+session.getServerHost()+session.getPort()+cgi_url;
            String postParm = "func=qrpac&sid="+session.getSid()+"&op=3&title="+deviceID+"&p="+pageIndex+"&c="+pageSize;
            String destUrl = http+postParm;

            DebugLog.log("destUrl: "+destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("response: "+response);

            JSONObject responseObject = new JSONObject(response);
            String status = responseObject.getString("status");
            if(status.equals("0")) {
                String itemCount = responseObject.getString("itemCount");
                // An empty itemCount skips the zero check and goes on to parse the items.
                if(!itemCount.isEmpty()) {
                    int count = Integer.valueOf(itemCount);
                    if (count == 0) return mediaList;
                }

                JSONArray items = new JSONArray(responseObject.getString("items").toString());
                for(int i=0 ; i<items.length() ;i++ ){
                    String playlistID = "";
                    String uuid = "";
                    String mediaType = "";
                    String contentType = "";
                    String content = "";
                    String upnpID = "";
                    String orderNum = "";

                    JSONObject itemObject = items.getJSONObject(i);
                    JSONObject item = itemObject.getJSONObject("item");

                    playlistID = item.getString("playlistID");
                    uuid = item.getString("uuid");
                    mediaType = item.getString("mediaType");
                    contentType = item.getString("contentType");
                    content = item.getString("content");

                    upnpID = item.getString("upnpID");
                    orderNum = item.getString("orderNum");

                    // The extension is the text after the last dot: "song.mp3" gives "mp3". A name
                    // without a dot gives the whole string, because lastIndexOf returns -1.
                    String extension = content.substring(content.lastIndexOf(".") + 1);
                    String fileName = CommonResource.getFileName(content);
                    String parentPath = CommonResource.getNASPath(CommonResource.getFolderPath(content));
                    // The extension fills two constructor slots, the content path becomes the
                    // item's path, and mediaType comes from the server.
                    FileItem mediaItem = new FileItem(fileName, extension, extension, content, "", "", false, mediaType, "", "", "", "","",null);
                    mediaItem.setSearchPath(parentPath);
                    mediaList.add(mediaItem);
                }
            }
        }catch (Exception err) {
            DebugLog.log(err);
            return null;
        }

        return mediaList;
    }

    /**
     * Reads a device's playback state with qrpac op=4 and stores a new QCL_DmcPlayerStatus into
     * rsStatus. Returns 0 on success and -1 on any exception, in which case rsStatus is left
     * unchanged.
     */
    public static int getDmcPlaybackStatus(QCL_Session session, String deviceID, QCL_DmcPlayerStatus rsStatus){

        QCL_DmcPlayerStatus playerStatus = new QCL_DmcPlayerStatus();

        try {
            String response = "";
            String cgi_url = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String http = session.getSSL()+session.getServerHost()+session.getPort()+cgi_url;
            String postParm = "func=qrpac&sid="+session.getSid()+"&op=4&deviceId="+deviceID ;
            String destUrl = http+postParm;

            DebugLog.log("destUrl: "+destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("response: "+response);

            JSONObject responseObject = new JSONObject(response);
            // The outer status is read but only the inner reply's status is stored; getString
            // throws if either is missing.
            String status = responseObject.getString("status");

            // The player data is a JSON object carried as a string inside "response", so it is
            // parsed a second time.
            String playerResponse = responseObject.getString("response");
            JSONObject player = new JSONObject(playerResponse);
            String status2 = player.getString("status");

            String deviceName = "";
            String playerType = "";
            String playerState = "";
            String playMode = "";
            String playlistTitle = "";
            String appType = "";
            String trackType = "";
            String trackContentType = "";
            String trackContent = "";

            String currTrack = "";
            String totalTracks = "";
            String currTime = "";
            String totalTime = "";
            String playListOwner  = "";
            String playListTag  = "";
            String volume  = "";
            String mute  = "";
            String msg  = "";

            // Presence is tested by substring search on the inner text; absent fields stay empty
            // strings.
            if(playerResponse.contains("deviceName")) deviceName = player.getString("deviceName");
            if(playerResponse.contains("playerType")) playerType = player.getString("playerType");
            if(playerResponse.contains("playerState")) playerState = player.getString("playerState");
            if(playerResponse.contains("playMode")) playMode = player.getString("playMode");
            if(playerResponse.contains("playlistTitle")) playlistTitle = player.getString("playlistTitle");
            if(playerResponse.contains("appType")) appType = player.getString("appType");
            if(playerResponse.contains("trackType")) trackType = player.getString("trackType");
            if(playerResponse.contains("trackContentType")) trackContentType = player.getString("trackContentType");
            if(playerResponse.contains("trackContent")) trackContent = player.getString("trackContent");

            if(playerResponse.contains("currTrack")) currTrack = player.getString("currTrack");
            if(playerResponse.contains("totalTracks")) totalTracks = player.getString("totalTracks");
            if(playerResponse.contains("currTime")) currTime = player.getString("currTime");
            if(playerResponse.contains("totalTime")) totalTime = player.getString("totalTime");
            if(playerResponse.contains("playlistOwner")) playListOwner = player.getString("playlistOwner");
            if(playerResponse.contains("playlistTag")) playListTag = player.getString("playlistTag");
            if(playerResponse.contains("volume")) volume = player.getString("volume");
            if(playerResponse.contains("mute")) mute = player.getString("mute");
            if(playerResponse.contains("msg")) msg = player.getString("msg");


            playerStatus.setStatus(status2);
            playerStatus.setDeviceName(deviceName);
            playerStatus.setPlayerType(playerType);
            playerStatus.setPlayerState(playerState);
            playerStatus.setPlayMode(playMode);
            playerStatus.setPlaylistTitle(playlistTitle);
            playerStatus.setAppType(appType);
            playerStatus.setTrackType(trackType);
            playerStatus.setTrackContentType(trackContentType);
            playerStatus.setTrackContent(trackContent);

            playerStatus.setCurrTrack(currTrack);
            playerStatus.setTotalTracks(totalTracks);
            playerStatus.setCurrTime(currTime);
            playerStatus.setTotalTime(totalTime);
            playerStatus.setPlayListOwner(playListOwner);
            playerStatus.setPlayListTag(playListTag);
            playerStatus.setVolume(volume);
            playerStatus.setMute(mute);
            playerStatus.setMsg(msg);

            // rsStatus must be non-null. Its setter receives the freshly built object instead of
            // being updated field by field.
            rsStatus.setDmcPlayerStatus(playerStatus);

        }catch (Exception err) {
            DebugLog.log(err);
            return -1;
        }

        return 0;
    }

    /**
     * Starts playback of a file list on a device. With track > 0, op=24 also sends the starting
     * track; otherwise op=5 is used. The parameters go in a POST body with one filename per file.
     * Returns 0 when the reply's status is "1", and -1 otherwise or for a null session.
     */
    public static int dmcPlay(Context context, QCL_Session session, String deviceId, String[] fileList, String playlistPath, int track, QCL_DmcPlayerStatus playerStatus) {
        if (session == null) {
            return -1;
        } else {
            int result = -1;
            try {
                String qsyncVersion = session.getServer().getQsyncVersion();
                String cgi = HttpRequestConfig.getCgiFile(qsyncVersion);
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi;
                String path = URLEncoder.encode(playlistPath, "UTF-8");
                path = replaceBlank(path);
                String postData;
                if (track > 0) {
                    postData = "func=qrpac" + "&sid=" + session.getSid() + "&op=24&deviceId=" + deviceId + "&filecount=" + fileList.length + "&path=" + path + "&track=" + track;
                } else {
                    postData = "func=qrpac" + "&sid=" + session.getSid() + "&op=5&deviceId=" + deviceId + "&filecount=" + fileList.length + "&path=" + path;
                }

                // Each name is encoded with spaces as %20, so "a b.mp3" is sent as
                // "filename=a%20b.mp3"; filecount equals fileList.length.
                for (String file : fileList) {
                    String fileName = URLEncoder.encode(file, "UTF-8");
                    fileName = replaceBlank(fileName);
                    postData = postData + "&filename=" + fileName;
                }

                DebugLog.log("SystemConfig -  0703 dmcPlay destUrl + postData: " + destUrl + postData);
                // POST with a 30-second timeout and a new controller, not tied to any caller's
                // controller.
                String response = HttpRequestUtil.post(context, destUrl, postData, 30000, session.getServer(), new QBW_CommandResultController());
                DebugLog.log("SystemConfig -  0703 dmcPlay response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                // result is set before the title is read, so a reply with status "1" but no title
                // still returns 0 after the exception is caught.
                if (jsonObject.getString("status").equals("1")) {
                    result = 0;
                }

                playerStatus.setPlaylistTitle(jsonObject.getString("title"));
                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return result;
            }
        }
    }

    /**
     * Sends qrpac op=5 without files. The 240-second overload gives a connect timeout of 240000 ms
     * and a read timeout of 480000 ms. Returns 0 when the status is "1" and -1 otherwise.
     */
    public static int dmcPausePlay(QCL_Session session, String deviceId) {
        if (session == null) {
            return -1;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=5&deviceId=" + deviceId;
                DebugLog.log("SystemConfig -  dmcPausePlay destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("SystemConfig -  dmcPausePlay response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                int result = -1;
                if (jsonObject.getString("status").equals("1")) {
                    result = 0;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return -1;
            }
        }
    }

    /**
     * Jumps to a track with qrpac op=12 and the same long timeout; returns 0 when the status is
     * "1" and -1 otherwise.
     */
    public static int dmcJump(QCL_Session session, String deviceId, int track) {
        if (session == null) {
            return -1;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=12&deviceId=" + deviceId + "&track=" + track;
                DebugLog.log("0409 dmcJump destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("0409 dmcJump response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                int result = -1;
                if (jsonObject.getString("status").equals("1")) {
                    result = 0;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return -1;
            }
        }
    }

    /**
     * Adds files to a list with qrpac: op 21 for type 2, op 23 for type 3, op 22 for any other
     * type. Title and names are encoded with %20 for spaces and posted with filecount. Returns 0
     * when the status is "1" and -1 otherwise.
     */
    public static int dmcAddList(Context context, QCL_Session session, String title, String[] fileList, String playlistPath, int type) {
        if (session == null) {
            return -1;
        } else {
            // op code depends on the list type
            int op = 22;
            if (type == 2) {
                op = 21;
            } else if (type == 3) {
                op = 23;
            }

            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi;
                String path = URLEncoder.encode(playlistPath, "UTF-8");
                path = replaceBlank(path);
                String postData = "func=qrpac&sid=" + session.getSid() + "&op=" + op + "&title=" + replaceBlank(URLEncoder.encode(title, "UTF-8")) + "&filecount=" + fileList.length + "&path=" + path;
                String[] files = fileList;

                int count;
                for (int index = 0, length = files.length; index < length; ++index) {
                    String file = files[index];
                    String fileName = URLEncoder.encode(file, "UTF-8");
                    fileName = replaceBlank(fileName);
                    postData = postData + "&filename=" + fileName;
                }

                DebugLog.log("0401 dmcJump destUrl: " + destUrl + postData);
                String response = HttpRequestUtil.post(context, destUrl, postData, 30000, session.getServer(), new QBW_CommandResultController());
                DebugLog.log("0401 dmcPausePlay response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                // count holds the result code, not a number of items.
                count = -1;
                if (jsonObject.getString("status").equals("1")) {
                    count = 0;
                }

                return count;
            } catch (Exception e) {
                DebugLog.log(e);
                return -1;
            }
        }
    }

    /**
     * Stops playback with qrpac op=6 and the default 30-second timeout; returns true only when the
     * outer status is "1".
     */
    public static boolean dmcStop(QCL_Session session, String deviceId) {
        if (session == null) {
            return false;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=6&deviceId=" + deviceId;
                DebugLog.log("0401 dmcStop destUrl: " + destUrl);
                String response = getRequest(destUrl, session);
                DebugLog.log("0401 dmcStop response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                boolean result = false;
                if (jsonObject.getString("status").equals("1")) {
                    result = true;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    /**
     * Pauses with qrpac op=7. Here the outer status is read and discarded, and success is an inner
     * status of "0" inside the "response" string, the opposite convention from dmcStop's outer
     * "1".
     */
    public static boolean dmcPause(QCL_Session session, String deviceId) {
        if (session == null) {
            return false;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=7&deviceId=" + deviceId;
                DebugLog.log("0409 dmcPause destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("0400 dmcPause response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                jsonObject.getString("status");
                String innerResponse = jsonObject.getString("response");
                JSONObject innerObject = new JSONObject(innerResponse);
                boolean result = false;
                if (innerObject.getString("status").equals("0")) {
                    result = true;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    /**
     * Next track with qrpac op=8; success follows dmcPause, an inner status of "0".
     */
    public static boolean dmcNext(QCL_Session session, String deviceId) {
        if (session == null) {
            return false;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=8&deviceId=" + deviceId;
                DebugLog.log("0401 dmcNext destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("0401 dmcNext response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                jsonObject.getString("status");
                String innerResponse = jsonObject.getString("response");
                JSONObject innerObject = new JSONObject(innerResponse);
                boolean result = false;
                if (innerObject.getString("status").equals("0")) {
                    result = true;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    /**
     * Previous track with qrpac op=9, using the same inner-status rule as dmcNext.
     */
    public static boolean dmcPrevious(QCL_Session session, String deviceId) {
        if (session == null) {
            return false;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=9&deviceId=" + deviceId;
                DebugLog.log("0401 dmcPrevious destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("0401 dmcPrevious response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                jsonObject.getString("status");
                String innerResponse = jsonObject.getString("response");
                JSONObject innerObject = new JSONObject(innerResponse);
                boolean result = false;
                if (innerObject.getString("status").equals("0")) {
                    result = true;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    /**
     * Reads the volume with qrpac op=11. Returns the inner "volume" integer when the inner status
     * is "0", else -1.
     */
    public static int dmcGetVolume(QCL_Session session, String deviceId) {
        if (session == null) {
            return -1;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=11&deviceId=" + deviceId;
                DebugLog.log("0401 dmcGetVolume destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("0401 dmcGetVolume response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                jsonObject.getString("status");
                String innerResponse = jsonObject.getString("response");
                JSONObject innerObject = new JSONObject(innerResponse);
                int volume = -1;
                if (innerObject.getString("status").equals("0")) {
                    volume = innerObject.getInt("volume");
                }

                return volume;
            } catch (Exception e) {
                DebugLog.log(e);
                return -1;
            }
        }
    }

    /**
     * Sets the volume with qrpac op=15. The value is sent as given, with no range check here.
     * Returns true when the inner status is "0".
     */
    public static boolean dmcSetVolume(QCL_Session session, String deviceId, int volume) {
        if (session == null) {
            return false;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=15&deviceId=" + deviceId + "&volume=" + volume;
                DebugLog.log("destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                jsonObject.getString("status");
                String innerResponse = jsonObject.getString("response");
                boolean result = false;
                JSONObject innerObject = new JSONObject(innerResponse);
                String status = innerObject.getString("status");
                if (status.equals("0")) {
                    result = true;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    /**
     * Mutes with qrpac op=14 and the default timeout. Unlike the other control calls, success here
     * is an outer status of "0".
     */
    public static boolean dmcSetMute(QCL_Session session, String deviceId) {
        if (session == null) {
            return false;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=14&deviceId=" + deviceId;
                DebugLog.log("destUrl: " + destUrl);
                String response = getRequest(destUrl, session);
                DebugLog.log("response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                boolean result = false;
                if (jsonObject.getString("status").equals("0")) {
                    result = true;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    /**
     * Maps an extension to "audio", "video", "image" or "document" by case-insensitive lookup in
     * CommonResource's type maps, checked in that order so the first match wins; returns "" when
     * none match. Example: "MP3" is looked up as "mp3".
     */
    public static String filterType(String extension) {
        String lowerExtension = extension.toLowerCase();
        if (CommonResource.AUDIO_TYPE_LIST.get(lowerExtension) != null) {
            return "audio";
        } else if (CommonResource.VIDEO_TYPE_LIST.get(lowerExtension) != null) {
            return "video";
        } else if (CommonResource.PHOTO_TYPE_LIST.get(lowerExtension) != null) {
            return "image";
        } else {
            if (CommonResource.DOCUMENT_TYPE_LIST.get(lowerExtension) != null) {
                return "document";
            } else {
                return "";
            }
        }
    }

    /**
     * True for names starting with "." and for "documents", "music", "others", "photos" or
     * "videos" in any letter case.
     */
    private static boolean isQGenieInQsyncSpecifyFolder(String folderName) {
        return folderName.startsWith(".") || folderName.toLowerCase().equals("documents") || folderName.toLowerCase().equals("music") || folderName.toLowerCase().equals("others") || folderName.toLowerCase().equals("photos") || folderName.toLowerCase().equals("videos");
    }

    /**
     * Asks get_file_size about one item and returns its "size" text when the status is 1 and the
     * reply mentions "size"; returns "" otherwise. On an exception the handler receives the
     * wrapped exception and the raw reply, and "" is returned.
     */
    public static String getFolderSize(QCL_Session session, String path, String name, Handler handler) {
        String response = "";

        try {
            String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String encodedPath = replaceBlank(URLEncoder.encode(path, "UTF-8"));
            String encodedName = replaceBlank(URLEncoder.encode(name, "UTF-8"));
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=get_file_size&sid=" + session.getSid() + "&name=" + encodedName + "&path=" + encodedPath + "&total=1";
            response = getRequest(destUrl, session);
            DebugLog.log("destUrl: " + destUrl);
            DebugLog.log("response: " + response);
            if (response != null && response.length() > 0) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("status") == 1) {
                    if (response.contains("size")) {
                        return jsonObject.getString("size");
                    }
                }

                return "";
            } else {
                return "";
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (handler != null) {
                Message message = Message.obtain();
                if (message != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    message.obj = new Exception(e);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

            return "";
        }
    }

    /**
     * Creates folder name inside path with createdir and returns the reply's status. The result is
     * 0, the ResponseStatusFailure value, for an empty reply or any exception. The sid is chosen
     * from path as given, while the dest_path that is sent has the team-folder prefix removed.
     */
    public static int addFolder(QCL_Session session, String path,
                                String name, Handler handler) {
        String response = "";
        try {
            String encodedPath = replaceBlank(URLEncoder.encode(getAvailableFolderPath(path), "UTF-8"));
            String encodedName = replaceBlank(URLEncoder.encode(name, "UTF-8"));
            String sid = session.getSid();
            String requestSid = sid;
            // Qsync folders use their own session id
            if (path.startsWith("/home/.Qsync")) {
                requestSid = session.getQsyncSid();
            }

            String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=createdir&sid=" + requestSid + "&dest_folder=" + encodedName + "&dest_path=" + encodedPath;
            response = getRequest(destUrl, session);
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("path: ");
            logBuilder.append(path);
            DebugLog.log(logBuilder.toString());
            logBuilder = new StringBuilder();
            logBuilder.append("encodedPath: ");
            logBuilder.append(encodedPath);
            DebugLog.log(logBuilder.toString());
            logBuilder = new StringBuilder();
            logBuilder.append("name: ");
            logBuilder.append(name);
            DebugLog.log(logBuilder.toString());
            logBuilder = new StringBuilder();
            logBuilder.append("encodedName: ");
            logBuilder.append(encodedName);
            DebugLog.log(logBuilder.toString());
            logBuilder = new StringBuilder();
            logBuilder.append("destUrl: ");
            logBuilder.append(destUrl);
            DebugLog.log(logBuilder.toString());
            logBuilder = new StringBuilder();
            logBuilder.append("response: ");
            logBuilder.append(response);
            DebugLog.log(logBuilder.toString());
            if (response != null) {
                if (response.length() > 0) {
                    return (new JSONObject(response)).getInt("status");
                }
            }

            return 0;
        } catch (Exception e) {
            DebugLog.log(e);
            if (handler != null) {
                Message message = Message.obtain();
                if (message != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    message.obj = new Exception(e);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

            return 0;
        }
    }

    /**
     * Deletes one item with func=delete and file_total=1 and parses the reply into a
     * NasDaemonTaskState. path is encoded as given, without getAvailableFolderPath. On an
     * exception the handler gets the exception itself as Message.obj, not a wrapper.
     */
    public static NasDaemonTaskState deletePath(QCL_Session session, String path, String name, Handler handler) {
        String response = "";
        NasDaemonTaskState state = new NasDaemonTaskState();

        try {
            String sid = session.getSid();
            String encodedPath = replaceBlank(URLEncoder.encode(path, "UTF-8"));
            String encodedName = replaceBlank(URLEncoder.encode(name, "UTF-8"));
            String xsid = sid;
            // Qsync folders use their own session id
            if (path.startsWith("/home/.Qsync")) {
                xsid = session.getQsyncSid();
            }

            String qsyncVersion = session.getServer().getQsyncVersion();
            String cgi = HttpRequestConfig.getCgiFile(qsyncVersion);

            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=delete&sid=" + xsid + "&path=" + encodedPath
                    + "&file_total=1&file_name=" + encodedName;
            response = getRequest(destUrl, session);
            DebugLog.log("response: " + response);
            state.parse(response);
        } catch (Exception e) {
            DebugLog.log(e);
            if (handler != null) {
                Message message = Message.obtain();
                if (message != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    message.obj = e;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        }

        return state;
    }

    /**
     * Deletes one item with a POST that asks the server to check it first: path, existence, type,
     * and for files also size and modification time. The returned state has status 1 on success,
     * or one of -43, -42, -41, -40 or 4 copied from the server; other codes leave the default
     * state. Exceptions are swallowed without logging and also yield the default state.
     */
    public static NasDaemonTaskState deleteAfterCheck(Context context, QCL_Session session, boolean isQBoxFolder, String path, String fileName, long fileSize, long modifiedTime) {
        NasDaemonTaskState state = new NasDaemonTaskState();

        try {
            String sid = session.getSid();
            String qsyncVersion = session.getServer().getQsyncVersion();
            String cgi = HttpRequestConfig.getCgiFile(qsyncVersion);
            String filePath = SyncUtils.formatPath(path, fileName);

            // folders are checked by type only, files also by size and time
            String checkFormat = "&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=0&check_qbox_file_size=%s&check_qbox_file_time=%s";
            if (isQBoxFolder) {
                checkFormat = "&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=1";
            }

            // The time is sent in seconds: 1234567 ms becomes 1234. The folder format has only
            // three placeholders, so String.format ignores the size and time arguments.
            String postData = String.format(Locale.US, checkFormat, QCL_EncodeStringHelper.urlEncode(fileName), QCL_EncodeStringHelper.urlEncode(path), QCL_EncodeStringHelper.urlEncode(filePath), fileSize, modifiedTime / 1000);

            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=delete&sid=" + sid;

            QBW_CommandResultController controller = new QBW_CommandResultController();
            // 120-second timeout, longer than the 30 seconds most requests here use.
            String response = HttpRequestUtil.post(context, destUrl, postData, 120000, session.getServer(), controller);
            DebugLog.log("170722 - deleteAfterCheck response:" + response);

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            JsonNode node = mapper.readTree(response);
            int status = node.at("/status").asInt();
            // Only the listed codes are copied; other statuses besides 1 leave the state as
            // constructed.
            if (status != 1) {
                switch (status) {
                    case -43:
                        {
                            state.setStatus(-43);
                            break;
                        }
                    case -42:
                        {
                            state.setStatus(-42);
                            break;
                        }
                    case -41:
                       {
                           state.setStatus(-41);
                           break;
                       }
                    case -40:
                        {
                            state.setStatus(-40);
                            break;
                      }
                    case 4:
                        {
                            state.setStatus(4);
                            break;
                      }
                }
            } else {
                state.setStatus(1);
            }
        } catch (Exception e) {

        }

        return state;
    }

    // Moves a file to the destination folder and renames it there when the destination name differs
    public static NasDaemonTaskState moveAfterCheck(Context context, QCL_Session session, boolean isQBoxFolder, String srcPath, String srcName, String destPath, String destName, long fileSize, long modifiedTime) {
        // Moves one item with the same server-side checks as deleteAfterCheck, using no_fork=1.
        // The move parameters and the check parameters are concatenated into one POST body. If the
        // move succeeds and destName differs, the item is then renamed in the destination folder.
        NasDaemonTaskState state = new NasDaemonTaskState();

        try {
            String xsid = session.getSid();
            String qsyncVersion = session.getServer().getQsyncVersion();
            String cgi = HttpRequestConfig.getCgiFile(qsyncVersion);
            String srcpath = SyncUtils.formatPath(srcPath, srcName);

            // Both folders lose the team-folder prefix before encoding, while the check path
            // srcpath is built from the raw srcPath.
            String srcAvailablePath = getAvailableFolderPath(srcPath);
            String destAvailablePath = getAvailableFolderPath(destPath);

            String encodedSrcPath = URLEncoder.encode(srcAvailablePath, "UTF-8");
            String encodedDestPath = URLEncoder.encode(destAvailablePath, "UTF-8");
            encodedSrcPath = replaceBlank(encodedSrcPath);
            encodedDestPath = replaceBlank(encodedDestPath);

            String source_file = URLEncoder.encode(srcName, "UTF-8");
            source_file = replaceBlank(source_file);
            String fileProfileParam = "&source_file=" + source_file + "&source_total=1" + "&source_path=" + encodedSrcPath + "&dest_path=" + encodedDestPath + "&mode=" + SystemConfig.MOVE_WRITE_RULE;

            String checkParam = "&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=0&check_qbox_file_size=%s&check_qbox_file_time=%s";
            if (isQBoxFolder) {
                checkParam = "&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=1";
            }
            // file_name reuses the already encoded source_file, and path uses the encoded source
            // folder; the time is in seconds.
            checkParam = String.format(Locale.US, checkParam, source_file, encodedSrcPath, QCL_EncodeStringHelper.urlEncode(srcpath), fileSize, modifiedTime / 1000);

            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=move&sid=" + xsid + "&no_fork=1";

            QBW_CommandResultController controller = new QBW_CommandResultController();
            // One POST with a 120-second timeout carries both parameter groups.
            String response = HttpRequestUtil.post(context, destUrl, fileProfileParam + checkParam, 120000, session.getServer(), controller);

            DebugLog.log("170722 - moveAfterCheck response:" + response);
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            JsonNode node = mapper.readTree(response);
            int status = node.at("/status").asInt();

            // The rename runs only after a successful move. It uses the stripped destination
            // folder with the original and the new name.
            if (!srcName.equals(destName) && status == 1) {
                int renameStatus = rename(session, destAvailablePath, srcName, destName, null);
                state.setStatus(renameStatus == 1 ? 1 : status);
            }

            // The final state follows the move status: 1 stays 1, the five listed codes are
            // copied, and other codes leave the state as constructed.
            if (status != 1) {
                switch (status) {
                    case -43:
                    {
                        state.setStatus(-43);
                        break;
                    }
                    case -42:
                    {
                        state.setStatus(-42);
                        break;
                    }
                    case -41:
                    {
                        state.setStatus(-41);
                        break;
                    }
                    case -40:
                    {
                        state.setStatus(-40);
                        break;
                    }
                    case 4:
                    {
                        state.setStatus(4);
                        break;
                    }
                }
            } else {
                state.setStatus(1);
            }

        } catch (Exception e) {
        }

        return state;
    }

	/**
	 * Deletes several items of one folder in one POST with v=1. fileName must hold at least
	 * fileTotal names, since names 0 to fileTotal-1 are read; an empty list throws at once and the
	 * handler is told. Example: ["a", "b c"] with fileTotal 2 sends "file_name=a&file_name=b%20c".
	 */
	public static NasDaemonTaskState multiDelete(Context context, QCL_Session session, String srcPath, ArrayList<String> fileName, long fileTotal, Handler handler) {
        String response = "";
        NasDaemonTaskState state = new NasDaemonTaskState();
        
        try{
            String sid = session.getSid();
            String encodedPath = URLEncoder.encode(srcPath, "UTF-8");
            encodedPath = replaceBlank(encodedPath);
            String encodedFileName = "file_name=" + replaceBlank( URLEncoder.encode(fileName.get(0), "UTF-8") );
            
            for(int i =1; i < fileTotal;i++){
                encodedFileName += ( "&file_name=" + replaceBlank( URLEncoder.encode((fileName.get(i)), "UTF-8") ) );
                Log.i("ListController","@multiDelete(), name: " + (fileName.get(i)) );
                Log.i("ListController","@multiDelete(), encodedName: " +  replaceBlank( URLEncoder.encode(fileName.get(i), "UTF-8") ) );
            }
            
            // The Qsync sid is chosen after the names are encoded; the order does not matter
            // because srcPath is not changed.
            if(srcPath.startsWith("/home/.Qsync")) {
            	sid = session.getQsyncSid();
            }
            
            Log.i("ListController","@multiDelete(), path: " + srcPath);
            Log.i("ListController","@multiDelete(), encodedPath: " + encodedPath);
            Log.i("ListController","@multiDelete(), encodedFileName: " + encodedFileName);
            
            String CGI_FILE = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String destUrl = session.getSSL() +
                    session.getServerHost() +
                    session.getPort()+
                    CGI_FILE+
                    "func=delete&sid="+sid;
            
            String postData = "&path="+encodedPath+
                            	"&file_total="+fileTotal+
                            	"&v="+1+
                            	"&"+encodedFileName;
            
            DebugLog.log("@multiDelete(), destUrl: " + destUrl);
            DebugLog.log("@multiDelete(), postData: " + postData);
            
            // 120-second timeout; NasDaemonTaskState.parse reads the reply into the returned
            // state.
            response = HttpRequestUtil.post(context, destUrl, postData, 120*1000, session.getServer(), new QBW_CommandResultController());
            DebugLog.log("@multiDelete(), response: " + response);
            
            state.parse(response);
        }catch(Exception e){
        	DebugLog.log(e);
            if( handler != null ) {
                Message message = Message.obtain();
                if( message != null ) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    message.obj = new Exception(e);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        }
        
        return state;
    } 
	
	/**
	 * Asks the server to cancel delete task pid and returns the reply's status. It returns 0 for a
	 * null or empty reply, a reply without "status" text, or an exception.
	 */
	public static int cancelDeleteTask(Context context , QCL_Session session, String pid)
    {
        try
        {
            String CGI_FILE = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String destUrl = session.getSSL() +
                    session.getServerHost() +
                    session.getPort()+
                    CGI_FILE;
            String postData ="func=cancel_delete"
                            +"&pid="+pid
                            +"&sid="+session.getSid();

            DebugLog.log("destUrl: " + destUrl);
            DebugLog.log("postData: " + postData);
            
            String response = HttpRequestUtil.post(context, destUrl, postData, 30*1000, session.getServer(), new QBW_CommandResultController());
            
            if (response != null){
                DebugLog.log("response: " + response);
                if (response.length()>0){
                    JSONObject jResponse = new JSONObject(response);
                    if(response.contains("status"))
                    {
                    	 return jResponse.getInt("status");
                    }
                }
            }
        }
        catch (Exception e){
            DebugLog.log(e);
        }
        return 0;
    }
	
	/**
	 * Returns the delete task state for pid. A pid of "-1" returns a default state without a
	 * request. From firmware 4.3.0 the daemon list is searched by pid (type 100001); older
	 * firmware uses get_delete_status.
	 */
	public static NasDaemonTaskState getDeleteStatus(Context context, QCL_Session session, String pid)
    {
		NasDaemonTaskState state = new NasDaemonTaskState();
		if (pid.equals("-1"))
			return state;
		
        if (QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
            state = ListController.getActionTaskStatus(context, session, pid, 100001);     	
        } else {
            try
            {
                String CGI_FILE = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() +
                        session.getServerHost() +
                        session.getPort()+
                        CGI_FILE;
                String postData = "func=get_delete_status"
                        +"&sid="+session.getSid()
                        +"&pid="+pid;

                DebugLog.log("destUrl: " + destUrl);
                DebugLog.log("postData: " + postData);

                String response = HttpRequestUtil.post(context, destUrl, postData, 30*1000, session.getServer(), new QBW_CommandResultController());

                if (response != null){
                    DebugLog.log("response: " + response);
                    state.parse(response);
                }
            }
            catch (Exception e){
                DebugLog.log(e);
            }
        }
        return state;
    }
	
	/**
	 * Copies one item with a GET that carries every parameter in the query. The Qsync sid is used
	 * when either path lies under "/home/.Qsync", checked before the team-folder prefix is
	 * removed. mode comes from SystemConfig.MOVE_WRITE_RULE.
	 */
	public static NasDaemonTaskState copyFile(QCL_Session session, String srcPath, String srcFileName,String destPath, Handler handler) {
        String response = "";
        NasDaemonTaskState state = new NasDaemonTaskState();

        try{
            String sid = session.getSid();

            if(srcPath.startsWith("/home/.Qsync") || destPath.startsWith("/home/.Qsync")) {
                sid = session.getQsyncSid();
            }

            String CGI_FILE = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            srcPath = getAvailableFolderPath(srcPath);
            destPath = getAvailableFolderPath(destPath);
            String encodedSrcPath = URLEncoder.encode(srcPath, "UTF-8");
            String encodedDestPath = URLEncoder.encode(destPath, "UTF-8");
            encodedSrcPath = replaceBlank(encodedSrcPath);
            encodedDestPath = replaceBlank(encodedDestPath);
            String encodedFileName = replaceBlank( URLEncoder.encode(srcFileName, "UTF-8") ) ;

            String destUrl = session.getSSL() +
                    session.getServerHost() +
                    session.getPort() +
                    CGI_FILE +
                    "func=copy"+
                    "&sid="+sid+
                    "&source_file="+encodedFileName+
                    "&source_total="+1+
                    "&source_path="+encodedSrcPath+
                    "&dest_path="+encodedDestPath+
                    "&mode="+SystemConfig.MOVE_WRITE_RULE;

            DebugLog.log("destUrl: " + destUrl);

            response = ListController.getRequest( destUrl,session );

            DebugLog.log("response: " + response );

            state.parse(response);

            
        }catch(Exception e){
        	DebugLog.log(e);
            if( handler != null ) {
                Message message = Message.obtain();
                if( message != null ) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    message.obj = new Exception(e);
                    message.setData(bundle);

                    handler.sendMessage(message);
                }
            }
        }
        
        return state;
    }
	
	/**
	 * Copies several items of one folder in one POST, marking the state as task type 3.
	 * srcFileName must hold at least fileTotal names, and each goes through
	 * SyncUtils.formatDirNoEndSeparator before encoding. Sid choice and path handling match
	 * copyFile.
	 */
	public static NasDaemonTaskState multiCopy(Context context , QCL_Session session, String srcPath, ArrayList<String> srcFileName,int fileTotal,String destPath, Handler handler) {
        String response = "";
        NasDaemonTaskState state = new NasDaemonTaskState();
        state.setTaskType(3);

        try{
            String sid = session.getSid();

            // the Qsync sid is chosen from the paths as given, before they are adjusted
            if(srcPath.startsWith("/home/.Qsync") || destPath.startsWith("/home/.Qsync")) {
                sid = session.getQsyncSid();
            }

            srcPath = getAvailableFolderPath(srcPath);
            destPath = getAvailableFolderPath(destPath);
            String encodedSrcPath = URLEncoder.encode(srcPath, "UTF-8");
            String encodedDestPath = URLEncoder.encode(destPath, "UTF-8");
            encodedSrcPath = replaceBlank(encodedSrcPath);
            encodedDestPath = replaceBlank(encodedDestPath);

            String encodedFileName = "source_file="+replaceBlank( URLEncoder.encode(SyncUtils.formatDirNoEndSeparator(srcFileName.get(0) ), "UTF-8") ) ;
            
            for(int i =1; i < fileTotal;i++){
                encodedFileName += ( "&source_file=" + replaceBlank( URLEncoder.encode( SyncUtils.formatDirNoEndSeparator(srcFileName.get(i) ), "UTF-8") ) );
            }

            DebugLog.log("encodedFileName: " + encodedFileName);
            DebugLog.log("encodedFileName.length(): " + encodedFileName.length());

            String CGI_FILE = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String destUrl = session.getSSL() +
                    session.getServerHost() +
                    session.getPort() +
                    CGI_FILE +
                    "func=copy"+
                    "&sid="+sid;

            String postData = "&"+encodedFileName+
                    "&source_total="+fileTotal+
                    "&source_path="+encodedSrcPath+
                    "&dest_path="+encodedDestPath+
                    "&mode="+SystemConfig.MOVE_WRITE_RULE;

            DebugLog.log("destUrl: " + destUrl);

            response = HttpRequestUtil.post(context, destUrl, postData, 30*1000, session.getServer(), new QBW_CommandResultController());

            DebugLog.log("response: " + response);

            state.parse(response);

        }catch(Exception e){
            DebugLog.log(e);
            if( handler != null ) {
                Message message = Message.obtain();
                if( message != null ) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    message.obj = new Exception(e);
                    message.setData(bundle);

                    handler.sendMessage(message);
                }
            }
        }
        
          return state;
    }
	
	/**
	 * Cancel for copy tasks, with the same return values as cancelDeleteTask.
	 */
	public static int cancelCopyTask(Context context , QCL_Session session, String pid)
    {
        try{
            String CGI_FILE = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String destUrl = session.getSSL() +
                    session.getServerHost() +
                    session.getPort()+
                    CGI_FILE;
            String postData = "func=cancel_copy"
                    +"&pid="+pid
                    +"&sid="+session.getSid();
            
            DebugLog.log("destUrl: " + destUrl);
            DebugLog.log("postData: " + postData);
            
            String response = HttpRequestUtil.post(context, destUrl, postData, 30*1000, session.getServer(), new QBW_CommandResultController());
            
            if (response != null){
                DebugLog.log("response: " + response);
                if (response.length() > 0){
                    JSONObject jResponse = new JSONObject(response);
                    if (response.contains("status")){
                    	return jResponse.getInt("status");
                    }
                }
            }
        }
        catch (Exception e){
            DebugLog.log(e);
        }
        return 0;
    }	

	/**
	 * Looks up a file-station task in the daemon list. Type 100001 filters by pid; a type between
	 * 0 and 100001 filters by type and the encoded user name; 0 or less sends neither filter. The
	 * entry with the matching pid decides the state: copying 0 or 1 gives status 6, 2 gives 1,
	 * anything else gives -3, and the percent is truncated to an int.
	 */
	public static NasDaemonTaskState getActionTaskStatus(Context context, QCL_Session session, String pid, int type){
		NasDaemonTaskState nasDaemonTaskState = new NasDaemonTaskState();
		nasDaemonTaskState.setTaskType(type);
		
		// Without a session or a pid, the state carries only the task type.
		if (session == null || pid == null || pid.isEmpty())
			return nasDaemonTaskState;
		
		try{
			String sid = session.getSid();
			
			String CGI_FILE = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String destUrl = session.getSSL() +
					session.getServerHost() +
					session.getPort()+
					CGI_FILE;
			 
			String postData = "func=daemon_list&sid="+sid+"&subfunc=list";
			
			if ( type == 100001 ){
				 postData += ("&pid=" + pid);
			}else if( type < 100001 && type > 0){
				 postData += "&type="+type+"&user="+replaceBlank( URLEncoder.encode(session.getUsername(), "UTF-8") );
			}
			    				
			DebugLog.log("destUrl: " + destUrl);
			DebugLog.log("postData: " + postData);
			
			String response = HttpRequestUtil.post(context, destUrl, postData, 30*1000, session.getServer(), new QBW_CommandResultController());
			
			if (response != null){
				DebugLog.log("response: " + response);
				JSONObject jResponse = new JSONObject(response);
				// getInt throws when "total" is missing, which leaves the state with only its
				// type.
				int total = jResponse.getInt("total");
				
				// pid must be numeric; "abc" throws NumberFormatException, and the state keeps
				// only its type.
				int inputPid = Integer.valueOf(pid);
				
				if ( total > 0 && jResponse.has("datas") ){
				
					JSONArray jArray = new JSONArray(jResponse.getString("datas").toString());
					boolean hasTaskWorking = false;
					for (int i = 0; i < jArray.length(); i++){
						JSONObject jTask = jArray.getJSONObject(i);
						
						int task_pid = jTask.getInt("pid");
						
						if ( task_pid > 0 && inputPid == task_pid){
							jTask.getString("filename");
							int isCopying = jTask.getInt("copying");
							
							String strPercentage = jTask.getString("percent");
							DebugLog.log("copying :" + isCopying);
							DebugLog.log("percent :" + strPercentage);
							DebugLog.log("inputPid :" + inputPid);
							
							float percentage = 0;
								
							if (strPercentage != null && !strPercentage.isEmpty()){
								// Example: "42.7" parses to 42.7 and is stored as 42.
								percentage = Float.parseFloat(strPercentage);
							}	
							
							nasDaemonTaskState.setCopying(isCopying);
							nasDaemonTaskState.setPercent((int)percentage);
							nasDaemonTaskState.setPid(inputPid);
							
							if (isCopying == 0 || isCopying == 1){
								nasDaemonTaskState.setStatus(6);
							} else if(isCopying == 2){									
								nasDaemonTaskState.setStatus(1);
							} else {
								nasDaemonTaskState.setStatus(-3);
							}
							
							hasTaskWorking = true;
							break;
						}
					}
					
					// the task is no longer listed, so it has finished
					if (hasTaskWorking == false){
						nasDaemonTaskState.setStatusSuccess(inputPid);
						return nasDaemonTaskState;
					}							
				}
				else
				{
					// With total 0 or no datas, the task is not treated as finished and the state
					// keeps only its type.
					return nasDaemonTaskState;
				}
			}
		}
		catch (Exception e){
			DebugLog.log(e);
		}
		
		return nasDaemonTaskState;
	}
	
	/**
	 * Copy state. Servers that use the clustor CGI go through getActionTaskStatus with type 11.
	 * Others ask get_copy_status on utilRequest.cgi directly, with task type 3.
	 */
	public static NasDaemonTaskState getCopyStatus(Context context ,QCL_Session session, String pid)
    {
		NasDaemonTaskState state = new NasDaemonTaskState();
		
        if (SyncUtils.isUseQsyncClustor(session.getServer().getQsyncVersion())){
        	state = ListController.getActionTaskStatus(context, session, pid, 11);
        }else{
        	
        	state.setTaskType(3);
        	try{
	            String destUrl = session.getSSL() +
	                    session.getServerHost() +
	                    session.getPort()+
	                    "/cgi-bin/filemanager/utilRequest.cgi?";
	            String postData = "func=get_copy_status"
	                    +"&sid="+session.getSid()
	                    +"&pid="+pid;
	            
	            DebugLog.log("destUrl: " + destUrl);
	            DebugLog.log("postData: " + postData);
	            
	            String response = HttpRequestUtil.post(context, destUrl, postData, 30*1000, session.getServer(), new QBW_CommandResultController());
	            
	            if (response != null){
	                DebugLog.log("response: " + response);
	                state.parse(response);
	            }
	        }
	        catch (Exception e){
	            DebugLog.log(e);
	        }
        }
        return state;
    }

	/**
	 * Moves one item by POST, then renames it in the destination folder when fileDestName differs.
	 * A failed rename after a successful move sets status -3; a failed move keeps the parsed
	 * status.
	 */
	public static NasDaemonTaskState moveFile(Context context, QCL_Session session, String srcPath, String fileSrcName, String destPath, String fileDestName ,Handler handler) {
        String response = "";
        NasDaemonTaskState state = new NasDaemonTaskState();
        
        try{
            String CGI_FILE = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String sid = session.getSid();

            // the Qsync sid is chosen from the paths as given, before they are adjusted
            if(srcPath.startsWith("/home/.Qsync") || destPath.startsWith("/home/.Qsync")) {
                sid = session.getQsyncSid();
            }

            srcPath = getAvailableFolderPath(srcPath);
            destPath = getAvailableFolderPath(destPath);

            String encodedSrcPath = URLEncoder.encode(srcPath, "UTF-8");
            String encodedDestPath = URLEncoder.encode(destPath, "UTF-8");
            encodedSrcPath = replaceBlank(encodedSrcPath);
            encodedDestPath = replaceBlank(encodedDestPath);

            String encodedFileName = replaceBlank( URLEncoder.encode( fileSrcName, "UTF-8") );

            String destUrl = session.getSSL() +
                    session.getServerHost() +
                    session.getPort() +
                    CGI_FILE +
                    "func=move"+
                    "&sid="+sid;

            String postData = "&source_file="+encodedFileName+
                    "&source_total="+1+
                    "&source_path="+encodedSrcPath+
                    "&dest_path="+encodedDestPath+
                    "&mode="+SystemConfig.MOVE_WRITE_RULE;

            DebugLog.log("destUrl: " + destUrl + ", postData: " + postData);

            response = HttpRequestUtil.post(context, destUrl, postData, 30*1000, session.getServer(), new QBW_CommandResultController());

            DebugLog.log("response: " + response);

            // parse sets the status from the reply; the rename step below tests it for 1.
            state.parse(response);
            
            if (!fileSrcName.equals(fileDestName)){
            	// success
            	if (state.getStatus() == 1){
            		// The rename uses destPath after the team-folder prefix was removed, matching
            		// the folder sent with the move.
            		int renameReturnCode = rename(session, destPath, fileSrcName, fileDestName, null);
            		
            		if (renameReturnCode != 1){            			
            			state.setStatus(-3);
            		} else {            			
            			state.setStatus(1);
            		}
            	}
            }
            
        }catch(Exception e){
        	DebugLog.log(e);
            if( handler != null ) {
                Message message = Message.obtain();
                if( message != null ) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    message.obj = new Exception(e);
                    message.setData(bundle);
                    
                    handler.sendMessage(message);
                }
            }
        }       
        return state;
    }
	
	/**
	 * Moves several items of one folder in one POST with task type 2; fileName must hold at least
	 * fileTotal names. Sid choice and path handling match moveFile.
	 */
	public static NasDaemonTaskState multiMove(Context context, QCL_Session session, String srcPath, ArrayList<String> fileName, int fileTotal, String destPath, Handler handler) {  
        String response = "";
        NasDaemonTaskState state = new NasDaemonTaskState();
        state.setTaskType(2);
        
        try{
            String sid = session.getSid();

            // the Qsync sid is chosen from the paths as given, before they are adjusted
            if(srcPath.startsWith("/home/.Qsync") || destPath.startsWith("/home/.Qsync")) {
                sid = session.getQsyncSid();
            }

            srcPath = getAvailableFolderPath(srcPath);
            destPath = getAvailableFolderPath(destPath);

            String encodedSrcPath = URLEncoder.encode(srcPath, "UTF-8");
            String encodedDestPath = URLEncoder.encode(destPath, "UTF-8");
            encodedSrcPath = replaceBlank(encodedSrcPath);
            encodedDestPath = replaceBlank(encodedDestPath);

            String encodedFileName = "source_file="+replaceBlank( URLEncoder.encode(fileName.get(0), "UTF-8") ) ;
            
            for(int i =1; i < fileTotal; i++){
                encodedFileName += ( "&source_file=" + replaceBlank( URLEncoder.encode(fileName.get(i), "UTF-8") ) );
                // The log tag carries the index, for example "ListController1".
                Log.i("ListController" + i,"@multiMove(), name: " + (fileName.get(i)) );
                Log.i("ListController" + i,"@multiMove(), encodedName: " +  replaceBlank( URLEncoder.encode(fileName.get(i), "UTF-8") ) );
            }
            Log.i("ListController","@multiMove(), encodedFileName: " + encodedFileName );
            String CGI_FILE = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String destUrl = session.getSSL() +
                    session.getServerHost() +
                    session.getPort() +
                    CGI_FILE +
                    "func=move"+
                    "&sid="+sid;
            
            String postData = "&"+encodedFileName+
            					"&source_total="+fileTotal+
                                "&source_path="+encodedSrcPath+
                                "&dest_path="+encodedDestPath+
                                "&mode="+SystemConfig.MOVE_WRITE_RULE;
            
            response = HttpRequestUtil.post(context, destUrl, postData, 30*1000, session.getServer(), new QBW_CommandResultController());
            
            DebugLog.log("response: " + response);
            state.parse(response);
            
        }catch(Exception e){
        	DebugLog.log(e);
            if( handler != null ) {
                Message message = Message.obtain();
                if( message != null ) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    message.obj = new Exception(e);
                    message.setData(bundle);
                    
                    handler.sendMessage(message);
                }
            }
        }
        
        return state;
    }
	
	/**
	 * Cancel for move tasks, with the same return values as cancelDeleteTask.
	 */
	public static int cancelMoveTask(Context context, QCL_Session session, String pid)
    {
        try
        {
            String CGI_FILE = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String destUrl = session.getSSL() +
                            session.getServerHost() +
                            session.getPort()+
                            CGI_FILE;
            
            String postData = "func=cancel_move"
                             +"&pid="+pid
                             +"&sid="+session.getSid();
            
            DebugLog.log("destUrl: " + destUrl);
            DebugLog.log("postData: " + postData);
            
            String response = HttpRequestUtil.post(context, destUrl, postData, 30*1000, session.getServer(), new QBW_CommandResultController());
            
            
            if (response != null){
                DebugLog.log("response: " + response);
                if (response.length() > 0){
                    JSONObject jResponse = new JSONObject(response);
                    if (response.contains("status")){
                    	return jResponse.getInt("status");
                    }
                }
            }
        }
        catch (Exception e){
            DebugLog.log(e);
        }
        return 0;
    }
	
	/**
	 * Move state. Clustor servers use getActionTaskStatus with type 12; others post
	 * get_move_status to utilRequest.cgi, with task type 2.
	 */
	public static NasDaemonTaskState getMoveStatus(Context context, QCL_Session session, String pid)
    {
		NasDaemonTaskState state = new NasDaemonTaskState();
        if (SyncUtils.isUseQsyncClustor(session.getServer().getQsyncVersion())){
        	state = ListController.getActionTaskStatus(context, session, pid, 12);
        }else{
        	
        	 state.setTaskType(2);
        	 
             try{
                 String destUrl = session.getSSL() +
                         session.getServerHost() +
                         session.getPort()+
                         "/cgi-bin/filemanager/utilRequest.cgi?";
                 String postData = "func=get_move_status"
                         +"&sid="+session.getSid()
                         +"&pid="+pid;

                 DebugLog.log("destUrl: " + destUrl);
                 DebugLog.log("postData: " + postData);

                 String response = HttpRequestUtil.post(context, destUrl, postData, 30*1000, session.getServer(), new QBW_CommandResultController());

                 if (response != null){
                     DebugLog.log("response: " + response);
                     state.parse(response);
                 }
             }
             catch (Exception e){
                 DebugLog.log(e);
             }
        	
        }
        
        return state;
    }
	
	/**
	 * Polling step for trashRecovery: asks get_move_status on the version-specific CGI about pid
	 * and parses the reply, with task type 2. Exceptions leave the fresh state.
	 */
	private static NasDaemonTaskState getRecoveryStatus(Context context ,QCL_Session session, String pid)
    {
		NasDaemonTaskState state = new NasDaemonTaskState();
        state.setTaskType(2);
        	 
        try{
            String CGI_FILE = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String destUrl = session.getSSL() +
                    session.getServerHost() +
                    session.getPort()+
                    CGI_FILE;
            String postData = "func=get_move_status"
                    +"&sid="+session.getSid()
                    +"&pid="+pid;

            DebugLog.log("destUrl: " + destUrl);
            DebugLog.log("postData: " + postData);

            String response = HttpRequestUtil.post(context, destUrl, postData, 30*1000, session.getServer(), new QBW_CommandResultController());

            if (response != null){
                DebugLog.log("response: " + response);
                state.parse(response);
            }
        }
        catch (Exception e){
            DebugLog.log(e);
        }
        
        return state;
    }

    /**
     * Renames sourceFile to modifyTargetFile inside sourcePath with a GET and returns the reply's
     * status. The sid is picked from the unencoded sourcePath. The status stays 0 when the reply
     * lacks "status" text or an exception occurs; on an exception the handler also gets the
     * wrapped exception and the raw reply.
     */
    public static int rename(QCL_Session session, String sourcePath, String sourceFile, String modifyTargetFile, Handler handler) {
        String destUrl = "";
        String param = "";
        String strPath = "";
        String response = "";
        int renameStatus = 0;//If status is 0, it means the rename is unsuccessful.

        try {
            strPath = replaceBlank(URLEncoder.encode(sourcePath, "UTF-8"));
            sourceFile = replaceBlank(URLEncoder.encode(sourceFile, "UTF-8"));
            modifyTargetFile = replaceBlank(URLEncoder.encode(modifyTargetFile, "UTF-8"));
            String my_sid = session.getSid();

            if(sourcePath.startsWith("/home/.Qsync"))
            {
                my_sid = session.getQsyncSid();
            }

            String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            param = "func=rename" +
                    "&sid=" + my_sid +
                    "&path=" + strPath +
                    "&source_name=" + sourceFile +
                    "&dest_name=" + modifyTargetFile;
            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + param;
            DebugLog.log("destUrl: " + destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("response: " + response);

            if(response != null && response.contains("status")) {
                JSONObject json = new JSONObject(response);
                renameStatus = json.getInt("status");
            }

        } catch (Exception e) {
            DebugLog.log(e);

            if(handler != null) {
                Message message = Message.obtain();
                if(message != null) {
                    Bundle data = new Bundle();
                    data.putString("response", response);
                    message.obj = new Exception(e);
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }
        }

        return renameStatus;
    }

    /**
     * Keyword search with the filters off. The argument order differs from the full overload:
     * searchText becomes keyword, followed by folderPath and searchPath. The type, size, date and
     * owner selectors are "0", and the extension and dates are empty.
     */
    public static ArrayList<FileItem> search(QCL_Session session, Context context, String folderPath, String searchPath, String searchText, int sortType, int sortOrder, QBW_CommandResultController commandResultController) {
        return search(session, context, false, searchText, folderPath, searchPath, "0", "", "0", "0", "0", "", "", "0", "0", sortType, sortOrder, commandResultController);
    }

    /**
     * Searches a folder and returns the matching items parsed by get_list.FileItemCreator. From
     * firmware 4.0.0, when isToGoBox() is false, search_ext is used with up to 65536 rows and
     * optional filters; otherwise plain search runs with limit 100. The total is published to
     * NasFileListFragment. Zero results give an empty list, and any exception gives null.
     */
    public static ArrayList<FileItem> search(QCL_Session session, Context context, boolean isQsirchTag, String keyword, String folderPath, String searchPath, String searchType, String extensionName, String fileSizeType, String fileSize, String dateType, String dateZone1, String dateZone2, String ownerType, String owner, int sortType, int sortOrder, QBW_CommandResultController commandResultController) {
        ArrayList<FileItem> list = new ArrayList<FileItem>();

        try {
            folderPath = getAvailableFolderPath(folderPath);

            // A trailing "/" is removed with commons-io, so "/Public/docs/" becomes
            // "/Public/docs".
            if(folderPath.endsWith("/"))
            {
                folderPath = FilenameUtils.getFullPathNoEndSeparator(folderPath);
            }

            String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile;
            String param;

            boolean supportSearchExt = QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()) && !session.isToGoBox();

            if(supportSearchExt) {
                String encodedKeyword = replaceBlank(URLEncoder.encode(keyword, "UTF-8"));
                String encodedSearchFolder = replaceBlank(URLEncoder.encode(folderPath, "UTF-8"));
                String encodedExtensionName = replaceBlank(URLEncoder.encode(extensionName, "UTF-8"));

                param = "func=search_ext" +
                        "&sid=" + session.getSid() +
                        "&keyword=" + encodedKeyword +
                        "&searchType=" + searchType +
                        "&fileSizeType=" + fileSizeType +
                        "&ownerType=" + ownerType +
                        "&dateType=" + dateType +
                        "&path=" + encodedSearchFolder;
                param += "&folderCount=" + 1 + "&folders=" + encodedSearchFolder +
                "&limit=65536&start=0&dateField=0&v=1";

                // Filters are added only for the selector values that use them: extensionName for
                // searchType "1", fileSize for fileSizeType "2" or "3", owner for ownerType "2",
                // date and date2 for dateType "4", and date alone for "1" to "3".
                if(searchType.equals("1")) {
                    param += "&extensionName=" + encodedExtensionName;
                }

                if(fileSizeType.equals("2") || fileSizeType.equals("3")) {
                    param += "&fileSize=" + fileSize;
                }

                if(ownerType.equals("2")) {
                    param += "&owner=" + owner;
                }

                if(dateType.equals("4")) {
                    param += "&date=" + dateZone1 + "&date2=" + dateZone2;
                } else {
                    if(dateType.equals("1") || dateType.equals("2") || dateType.equals("3")) {
                        param += "&date=" + dateZone1;
                    }
                }
                if(isQsirchTag) {
                    param += "&qsirch=1";
                }
            } else {
                String strPath = replaceBlank(URLEncoder.encode(folderPath, "UTF-8"));
                String encodedKeyword = replaceBlank(URLEncoder.encode(keyword, "UTF-8"));

                param = "func=search" +
                        "&sid=" + session.getSid() +
                        "&keyword=" + encodedKeyword +
                        "&source_path=" + strPath +
                        "&limit=100&start=0&v=1";
            }

            // Same sort mapping as the list calls; an unknown sortType adds no sort parameter.
            switch(sortType)
            {
                case 0:
                    if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                        param += "&sort=natural";
                    } else {
                        param += "&sort=filename";
                    }
                    break;
                case 1:
                    param += "&sort=mt";
                    break;
                case 2:
                    param += "&sort=filesize";
                    break;
                case 3:
                    param += "&sort=filetype";
                    break;
            }
            if(sortOrder == 0)
            {
                param += "&dir=ASC";
            }else
            {
                param += "&dir=DESC";
            }
            destUrl += param;

            boolean showHiddenFile = false;
            if( context != null ) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                if(sharedPreferences != null){
                    showHiddenFile = sharedPreferences.getBoolean("show_hidden_files", false);
                }
            }

            if( showHiddenFile ){
                destUrl += "&hidden_file=1";
            }else {
                destUrl += "&hidden_file=0";
            }

            // Two-minute connect and read timeouts. Despite its name, the reply is parsed as JSON.
            String xmlString = getRequest(destUrl, session, 120000, 120000);

            String serialNumber = session.getServer().getUniqueID();

            JSONObject jsonObject = new JSONObject(xmlString);
            // "total" arrives as a string; a non-numeric value throws, and the search returns
            // null.
            String total = jsonObject.getString("total");
            NasFileListFragment.setTotal(Integer.valueOf(total)); // Set the total rows of search result.
            if(Integer.valueOf(total) == 0) { // no result
                return list;
            }

            long time1 = System.currentTimeMillis();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            SimpleModule module = new SimpleModule();

            list =  new ArrayList<>();
            boolean show_hidden_file = showHiddenFile;
            // The hidden setting reaches the creator as 1 or 0, along with folderPath, searchPath
            // and the server unique id.
            get_list.FileItemCreator creator = new get_list.FileItemCreator(list, session.getFirmwareVersion(),  show_hidden_file? 1:0, folderPath, searchPath, session, serialNumber, commandResultController);
            module.addDeserializer(get_list.Datas.class, creator);
            objectMapper.registerModule(module);

            // The creator fills the list while the response is parsed.
            objectMapper.readValue(xmlString, get_list.class);

            long time = System.currentTimeMillis()-time1;
            DebugLog.log("Jackson parser (search) time:"+time);

        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }

        return list;
    }

    /**
     * Returns four addresses of the NAS: [0] the local IP list, or host_ip when that list is
     * absent or empty; [1] mycloudnas_hn; [2] ddns_hn; [3] external_ip. hasResponse[0], when the
     * array is given, tells whether any reply text arrived.
     */
    public static String[] getDomainList(QCL_Session session, boolean[] hasResponse) {
        String[] domainArray = new String[4];
        String destUrl = "";
        String param = "";
        String response = "";

        try {
            String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            param = "func=get_domain_ip_list" +
                    "&sid=" + session.getSid();
            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + param;

            // The entries become "" only here; an exception before this line returns an array of
            // nulls.
            domainArray[0] = "";
            domainArray[1] = "";
            domainArray[2] = "";
            domainArray[3] = "";

            DebugLog.log("destUrl: " + destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("xmlString: " + response);

            if (!response.equals("")) {
                JSONObject json = new JSONObject(response);
                String localIPList = null;

                // local_ip_list is read only when its name appears in the reply text; otherwise
                // host_ip is used.
                if(response.contains("local_ip_list")){
                    localIPList = json.getString("local_ip_list");
                }

                if(localIPList != null && !localIPList.equals("")) {
                    domainArray[0] = localIPList;
                } else {
                    String domain = json.getString("host_ip");
                    if (domain != null) {
                        domainArray[0] = domain;
                    }
                }

                // getString throws on a missing key and ends parsing early: later entries stay ""
                // and hasResponse is not set.
                String myCloudDomain = json.getString("mycloudnas_hn");
                if (myCloudDomain != null) {
                    domainArray[1] = myCloudDomain;
                }

                String ddnsDomain = json.getString("ddns_hn");
                if (ddnsDomain != null) {
                    domainArray[2] = ddnsDomain;
                }

                String externalDomain = json.getString("external_ip");
                if (externalDomain != null) {
                    domainArray[3] = externalDomain;
                }
            }

            if (hasResponse != null) {
                hasResponse[0] = !TextUtils.isEmpty(response);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return (domainArray);
    }

    /**
     * Returns the non-empty entries of the comma-separated local_ip_list, so "a,,b" yields two
     * entries. An empty reply, a missing key or any exception gives an empty list.
     */
    public static ArrayList<String> getLocalIpList(QCL_Session session) {
        String destUrl = "";
        String param = "";
        String response = "";
        ArrayList<String> ipList = new ArrayList<String>();

        try {
            String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            param = "func=get_domain_ip_list" +
                    "&sid=" + session.getSid();
            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + param;

            DebugLog.log("destUrl: " + destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("xmlString: " + response);

            if (!response.equals("")) {
                JSONObject json = new JSONObject(response);
                String localIPList = null;
                localIPList = json.getString("local_ip_list");
                if(localIPList != null) {
                    String[] ips = localIPList.split(",");
                    if(ips != null && ips.length > 0) {
                        for(int i = 0; i < ips.length; i++) {
                            String serverLanIp = ips[i];
                            if(serverLanIp != null && !serverLanIp.isEmpty()) {
                                ipList.add(serverLanIp);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return ipList;
    }

    /**
     * Thirty-second variant of the timeout overload.
     */
    public static String getRequest(String destUrl, QCL_Session session) {
        return getRequest(destUrl, session, 30);
    }

    /**
     * Takes seconds. The connect timeout is seconds × 1000 ms and the read timeout twice that, so
     * 30 gives 30000 and 60000 ms.
     */
    public static String getRequest(String destUrl, QCL_Session session, int timeoutDuration) {
        return getRequest(destUrl, session, timeoutDuration*1000, timeoutDuration*1000*2);
    }

    public static String getRequest(String destUrl, QCL_Session session, int connectionTimeout, int socketTimeout) {
        HttpURLConnection conn = null;
        HttpsURLConnection connection = null;
        StringBuilder builder = null;
        BufferedReader reader = null;

        try {
            if (session.getSSL().equals("https://")) {
                URL url = new URL(destUrl);

                connection = (HttpsURLConnection) url.openConnection();

                if(session.getServer() != null) {
                    CommonResource.setConnectionInfo(connection, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                } else {
                    CommonResource.setConnectionPass(connection, null);
                }

                connection.setUseCaches(false);
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", "QNAP Qsync for Android " + QsyncApplication.getVersion());
                connection.setConnectTimeout(connectionTimeout);
                connection.setReadTimeout(socketTimeout);
                connection.connect();

                // An HTTP error status of 400 or above makes getInputStream throw, so such replies
                // come back as "".
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            } else {
                URL url = new URL(destUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "QNAP Qsync for Android "+QsyncApplication.getVersion());
                conn.setConnectTimeout(connectionTimeout);
                conn.setReadTimeout(socketTimeout);
                conn.connect();
                DebugLog.log("Connection_response_code" + conn.getResponseCode());
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            }

            builder = new StringBuilder();
            String line = null;
            // readLine strips "\r\n" and "\n" endings, and each line gets "\n" back, so a
            // non-empty body ends with a newline.
            while ((line=reader.readLine())!=null){
                builder.append(line+"\n");
            }

            reader.close();

        } catch (SocketTimeoutException e) {
            DebugLog.log(e);
        } catch (ConnectException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            // The reader and connections are released in every case; disconnect is called for
            // whichever of the two connection kinds was opened.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    DebugLog.log(e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        
        if(builder != null)
        {
        	return builder.toString();
        }
        else
        {
        	return "";
        }
    }

    //Returns the progress of the current download in percent.
    public static int getProgress(){
        // Not synchronized; returns whatever the latest download loop wrote, or 0 right after a
        // download method starts.
        return progressTemp;
    }

    /**
     * Downloads a FileItem into the temp directory under its own name, or reuses a cached copy. A
     * cached file is kept when its length equals the item size, a pre-download record exists, and
     * the recorded NAS time matches the item time; otherwise it is deleted and fetched again.
     * After a download, the file time is set to the item time and a record is inserted. Returns
     * null when cancelled through isloading, when no stream opens, or on error.
     */
    public static File downloadFilefromServer(Context activityContext, QCL_Session session, FileItem fileItem) {
        QCL_PreDownloadListController preDownloadListController = QCL_PreDownloadListController.getInstance(activityContext);
        File localFile = FileController.getTempDirectoryFile(fileItem.getName());
        File tempDir = FileController.getTempDirectoryFile("");

        try {
            InputStream is;
            String strPath = "";
            progressTemp = 0;
            String encodeName = replaceBlank(URLEncoder.encode(localFile.getName(), "UTF-8"));

            // The search path, when set, wins over the target path as the remote folder.
            if(fileItem.getSearchPath() != null && fileItem.getSearchPath().length() > 0) {
                strPath = replaceBlank(URLEncoder.encode(fileItem.getSearchPath(), "UTF-8"));
            } else {
                strPath = replaceBlank(URLEncoder.encode(fileItem.getTargetPath(), "UTF-8"));
            }

            // mkdir creates a single level, so the parent of the temp directory must already
            // exist.
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }

            if (!localFile.exists()) {
                localFile.createNewFile();
                // The item size is parsed as a float for the percentage; a non-numeric size throws
                // and returns null.
                float fileLength = Float.parseFloat(fileItem.getSize());
                DebugLog.log("file length: " + fileLength);
                HttpURLConnection conn = CgiResult.genPostUrlDownloadOneFile(session, strPath, encodeName);

                if (conn != null) {
                    is = conn.getInputStream();
                } else {
                    is = null;
                }

                if (is == null) {
                    return null;
                } else {
                    FileOutputStream os = new FileOutputStream(localFile);
                    try {
                        byte buffer[] = new byte[1024 * 8];
                        int read;
                        float progress = 0;

                        // Reads 8 KiB chunks; progress is bytes so far divided by the item size.
                        // Example: a 16384-byte item shows 50 after the first full chunk.
                        while ((read = is.read(buffer)) > 0) {
                            if(isloading) {
                                os.write(buffer, 0, read);
                                progress = progress + (float)read;
                                progressTemp = (int)((progress / fileLength) * 100);
                            } else {
                                break;
                            }
                        }

                        if(isloading) {
                            os.flush();
                        }
                    } finally {
                        os.close();
                        is.close();
                    }
                }

                // The item time must be a millisecond number in text form; it is also what the
                // cache check compares later.
                localFile.setLastModified(Long.parseLong(fileItem.getTime()));

                if(preDownloadListController != null) {
                    if (session != null && session.getServer() != null) {
                        QCL_PreDownloadInfo preInfo = new QCL_PreDownloadInfo();
                        preInfo.setmServeruniqueId(session.getServer().getUniqueID());
                        preInfo.setFileName(localFile.getPath());
                        preInfo.setmLastNASFileTime(fileItem.getTime());
                        preInfo.setmLastCacheFileTime(String.valueOf(localFile.lastModified()));
                        preDownloadListController.insert(preInfo);
                    }
                }

                // A cancelled download returns null, but the partly written file and its record
                // remain; the next call sees the length mismatch and downloads again.
                if(isloading) {
                    return localFile;
                } else {
                    return null;
                }
            } else {

                QCL_PreDownloadInfo info = null;
                if(preDownloadListController != null) {
                    info = preDownloadListController.query(session.getServer().getUniqueID(),localFile.getPath());
                }

                // Example: a cached 1000-byte file for an item of size "1200" is fetched again, as
                // is a file with no record or a different NAS time.
                if (localFile.length() != Long.parseLong(fileItem.getSize()) || info == null || !info.getmLastNASFileTime().equals(fileItem.getTime())) {
                    //download file again.
                    boolean isDelSucess = localFile.delete();
                    // If the old file cannot be deleted, the method falls through to the end and
                    // returns null.
                    if (isDelSucess) {
                        localFile.createNewFile();

                        float fileLength = Float.parseFloat(fileItem.getSize());

                        DebugLog.log("file length: " + fileLength);
                        HttpURLConnection conn = CgiResult.genPostUrlDownloadOneFile(session, strPath, encodeName);

                        if (conn != null) {
                            is = conn.getInputStream();
                        } else {
                            is = null;
                        }

                        if (is == null) {
                            return null;
                        } else {
                            FileOutputStream os = new FileOutputStream(localFile);
                            try {
                                byte buffer[] = new byte[1024 * 8];
                                int read;
                                float progress = 0;

                                while ((read = is.read(buffer)) > 0) {
                                    if(isloading) {
                                        os.write(buffer, 0, read);
                                        progress = progress + (float)read;
                                        progressTemp = (int)((progress / fileLength) * 100);
                                    } else {
                                        break;
                                    }
                                }

                                if(isloading) {
                                    os.flush();
                                }
                            } finally {
                                os.close();
                                is.close();
                            }
                        }

                        localFile.setLastModified(Long.parseLong(fileItem.getTime()));

                        if(preDownloadListController != null) {
                            if (session != null && session.getServer() != null) {
                                QCL_PreDownloadInfo preInfo = new QCL_PreDownloadInfo();
                                preInfo.setmServeruniqueId(session.getServer().getUniqueID());
                                preInfo.setFileName(localFile.getPath());
                                preInfo.setmLastNASFileTime(fileItem.getTime());
                                preInfo.setmLastCacheFileTime(String.valueOf(localFile.lastModified()));
                                preDownloadListController.insert(preInfo);
                            }
                        }

                        if(isloading) {
                            return localFile;
                        } else {
                            return null;
                        }
                    }
                } else {
                    // Cache hit: no network request is made.
                    return localFile;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } 
        return null;
    }

    /**
     * Downloads a subtitle file with func=download into "/Qsync/tmp/" on external storage, using
     * the plain sid. Progress uses the Content-Length header; a missing header makes parseLong
     * throw, and null is returned. The file time is set from tmTime, and the file is returned only
     * if isloading is still true.
     */
    public static File downloadSubtitlefromServer(QCL_Session session, String strPath, String strName, String fileName, String tmTime){
        File tempDestFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Qsync/tmp/" + fileName);
        File tempDirCheck = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Qsync/tmp/");
        String destUrl = "";
        String param = "";

        File retFile  = null;
        try {

            String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            byte[] buffer = null;
            int progress = 0;
            progressTemp = 0;
            InputStream is;

            strName = replaceBlank(URLEncoder.encode(strName, "UTF-8"));
            strPath = replaceBlank(URLEncoder.encode(strPath, "UTF-8"));

            // mkdir creates only the last level of the folder path.
            if (!tempDirCheck.exists()) {
                tempDirCheck.mkdir();
            }

            tempDestFile.createNewFile();
            param = "func=download" +
                    "&sid=" + session.getSid() +
                    "&isfolder=0" +
                    "&source_path=" + strPath +
                    "&source_file=" + strName +
                    "&source_total=1";
            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + param;
            URL url = new URL(destUrl);
            URLConnection conn = url.openConnection();

            if (conn != null) {
                is = conn.getInputStream();
            } else {
                is = null;
            }

            if (is == null) {
                return null;
            } else {
                long fileLength = Long.parseLong(conn.getHeaderField("Content-Length"));
                FileOutputStream os = new FileOutputStream(tempDestFile);
                try {
                    float total = 0;
                    buffer = new byte[1024 * 8];
                    int read;
                    while ((read = is.read(buffer)) > 0) {
                        if(isloading) {
                            os.write(buffer, 0, read);
                            total = total + (float)read;
                            progress = (int) ((total / fileLength) * 100);
                            progressTemp = progress;
                        } else {
                            break;
                        }
                    }
                    if(isloading) {
                        os.flush();
                    }
                } finally {
                    os.close();
                    is.close();
                }
            }
            tempDestFile.setLastModified(Long.parseLong(tmTime));
            DebugLog.log(" 1223 downloadSubtitlefromServer()2 tmTime:"+tmTime);
            
            // A cancelled download returns null but leaves the written part on disk.
            if(ListController.isloading) {
                retFile = tempDestFile;
            }

            DebugLog.log(" 1223 downloadSubtitlefromServer()2 tempDestFile.lastModified():" + tempDestFile.lastModified());
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
        return retFile;
    }

    /**
     * Fetches subtitles for a media file with func=subtitle, index 0 and the given media offset,
     * and writes them to "/Qsync/tmp/" on external storage. Progress uses Content-Length, and the
     * file time comes from lastModified. Returns the file while isloading stays true, otherwise
     * null; errors also give null.
     */
    public static File downloadRealtimeSubtitlefromServer(QCL_Session session, String remotePath, String remoteName, String local, String mediaoffset, String lastModified) {
        final String fileURL;
        File localPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Qsync/tmp/" + local);
        File mediaDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Qsync/tmp/");
        try {
            String CgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());

            File outputFile = localPath;
            URLConnection conn = null;
            InputStream is = null;
            progressTemp = 0;
            remoteName = URLEncoder.encode(remoteName, "UTF-8");
            remoteName = replaceBlank(remoteName);

            remotePath = URLEncoder.encode(remotePath, "UTF-8");
            remotePath = replaceBlank(remotePath);

            if (!mediaDir.exists()) {
                // mkdirs also creates missing parent folders, unlike the other two download
                // methods.
                mediaDir.mkdirs();
            }
            outputFile.createNewFile();
            fileURL = session.getSSL() + session.getServerHost() + session.getPort() + CgiFile + "func=subtitle&sid=" + session.getSid() + "&index=0&path=" + remotePath + "&file_name=" + remoteName + "&offset=" + mediaoffset;

            conn = new URL(fileURL).openConnection();
            if (conn != null) {
                is = conn.getInputStream();
            }
            if (is == null) return null;
            final long filesize = Long.parseLong(conn.getHeaderField("Content-Length"));
            // write the inputStream to a FileOutputStream
            FileOutputStream fos = new FileOutputStream(outputFile);
            try {
                int read;
                float totalRead = 0;
                byte[] buffer = new byte[8 * 1024];
                while ((read = is.read(buffer)) > 0) {
                    // On cancel the loop ends, and the finally closes both streams. The flush after
                    // the loop is skipped because isloading is then false.
                    if (!isloading) {
                        break;
                    }
                    fos.write(buffer, 0, read);
                    totalRead += read;
                    progressTemp = (int) (totalRead / filesize * 100);
                }
                if (isloading) {
                    fos.flush();
                }
            } finally {
                fos.close();
                is.close();
            }
            outputFile.setLastModified(Long.parseLong(lastModified));
            if (isloading) return outputFile;
            else return null;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }

    /**
     * Builds, without sending, a download URL for one file, using the Qsync sid when present.
     * Returns "" on an encoding failure.
     */
    public static String DownloadPath(QCL_Session session, String remote_path, String remotename) {

        try {
            String CgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());

            remote_path = replaceBlank(URLEncoder.encode(remote_path, "UTF-8"));
            remotename = replaceBlank(URLEncoder.encode(remotename, "UTF-8"));
            String SID = session.getQsyncSid().isEmpty() ? session.getSid() : session.getQsyncSid();
            return session.getSSL() + session.getServerHost() + session.getPort() + CgiFile + "func=download&sid=" + SID + "&isfolder=0&source_path=" + remote_path + "&source_file=" + remotename + "&source_total=1";
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return "";
    }


    /**
     * Builds a get_viewer URL that uses plain http and the WFM port whatever the session's scheme;
     * nothing is sent here.
     */
    public static String generateAirplayPath(QCL_Session session, String remote_path, String remote_name){
        try{
            String CgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());

            remote_path = replaceBlank(URLEncoder.encode(remote_path, "UTF-8"));
            remote_name = replaceBlank(URLEncoder.encode(remote_name, "UTF-8"));

            return "http://" + session.getServerHost() + ":" + session.getWfmPort() + CgiFile + "func=get_viewer&sid="+ session.getSid() +"&isfolder=0&source_path="+remote_path+"&source_file="+remote_name+"&source_total=1";
        }catch (Exception e){
            DebugLog.log(e);
        }
        return "";
    }

    /**
     * URLEncoder writes spaces as "+" and a literal "+" as "%2B", so after encoding each remaining
     * "+" was a space; this turns "a+b" into "a%20b". The argument must not be null.
     */
    public static String replaceBlank(String str) {
        if (str.contains("+")) {
            str = str.replace("+", "%20");
        }
        return str;
    }

    /**
     * Posts stat with detail=1 and media=1 for one file and copies dimensions, duration, bitrate,
     * codecs and rotation onto fileItem. It also collects rtt_support and transcode keys into a
     * map set with setVideoSupportInfo. Returns true when parsing finishes, and false for a null
     * session or any exception.
     */
    public static boolean getMediaFileStat(Context context, QCL_Session session, String remote_path, Handler handler, FileItem fileItem){
        if (session == null) {
            return false;
        }
        String destUrl = "";
        String response = "";

        try {
            String CgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());

            remote_path = replaceBlank(URLEncoder.encode(remote_path, "UTF-8"));
            String file_name = replaceBlank(URLEncoder.encode(fileItem.getName(), "UTF-8"));

            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + CgiFile + "func=stat&sid=" + session.getSid();
            String destfile = "&file_total=1&path=" + remote_path + "&file_name=" + file_name + "&detail=1&media=1";
            DebugLog.log("destUrl: " + destUrl + destfile);
            response = HttpRequestUtil.post(context, destUrl, destfile, 30000, session.getServer(), new QBW_CommandResultController());
            DebugLog.log("response: " + response);

            // generate VideoSupportInfo object...
            JSONObject object = new JSONObject(response);
            HashMap<String, String> supportInfoMap = new HashMap<String, String>();

            // read rtt_support if present
            if(object.has("rtt_support")) {
                supportInfoMap.put("rtt_support", object.getString("rtt_support"));
            }

            JSONArray jsonDatas = new JSONArray(object.getString("datas").toString());

            for (int i = 0; i < jsonDatas.length(); i++) {
                JSONObject json_data = jsonDatas.getJSONObject(i);
                if (json_data.has("width")) {
                    // width and height arrive as strings and are parsed; a non-numeric value ends
                    // parsing and the method returns false.
                    fileItem.setWidth(Integer.parseInt(json_data.getString("width")));
                }
                if (json_data.has("height")) {
                    fileItem.setHeight(Integer.parseInt(json_data.getString("height")));
                }
                if (json_data.has("duration")) {
                    fileItem.setDuration(json_data.getString("duration"));
                }
                if (json_data.has("bitrate")) {
                    fileItem.setBitrate(json_data.getString("bitrate"));
                }
                if (json_data.has("vcodec")) {
                    fileItem.setVideoCodec(json_data.getString("vcodec"));
                }
                if (json_data.has("acodec")) {
                    fileItem.setAudioCodec(json_data.getString("acodec"));
                }
                if (json_data.has("rotate")) {
                    fileItem.setRotate(json_data.getString("rotate"));
                }

                // Transcode keys are detected by substring search in the entry's JSON text, then
                // read with getString.
                if (json_data.toString().contains("mp4_240")) {
                    supportInfoMap.put("mp4_240", json_data.getString("mp4_240"));
                }
                if (json_data.toString().contains("mp4_360")) {
                    supportInfoMap.put("mp4_360", json_data.getString("mp4_360"));
                }
                if (json_data.toString().contains("mp4_480")) {
                    supportInfoMap.put("mp4_480", json_data.getString("mp4_480"));
                }
                if (json_data.toString().contains("mp4_720")) {
                    supportInfoMap.put("mp4_720", json_data.getString("mp4_720"));
                }
                if (json_data.toString().contains("flv_720")) {
                    supportInfoMap.put("flv_720", json_data.getString("flv_720"));
                }
                if (json_data.toString().contains("mp4_1080")) {
                    supportInfoMap.put("mp4_1080", json_data.getString("mp4_1080"));
                }
            }

            // The map replaces any earlier one on the item; when there are several data entries,
            // later values overwrite earlier ones.
            fileItem.setVideoSupportInfo(supportInfoMap);
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            if (handler != null) {
                Message msg = Message.obtain();
                if (msg != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    msg.obj = new Exception(e);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

            }
        }
        return false;
    }

    /**
     * Deprecated. Sends the sync-start call with the channel number that getQsyncChannelValue
     * derives from the current host. Returns the reply's status, or -1 when the status is missing
     * or the call fails.
     */
    @Deprecated
    public static int setSyncStart(QCL_Session session, Context context, Handler handler, QBW_CommandResultController commandResultController) {
        int status = -1;
        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.setSyncStart(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), ListController.getQsyncChannelValue(session, session.getServerHost()), session.getServer(), 30000, commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                QCL_JsonParser parser = new QCL_JsonParser(response);
                if (!parser.getTagValue("status").equals(""))
                    status = Integer.parseInt(parser.getTagValue("status"));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return status;
    }

    /**
     * Deprecated counterpart of setSyncStart that passes 1 where setSyncStart passes the channel.
     * Returns the status, or -1.
     */
    @Deprecated
    public static int setSyncDone(QCL_Session session, Context context, Handler handler, QBW_CommandResultController commandResultController) {
        int status = -1;
        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.setSyncDone(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), 1, session.getServer(), 30000, commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                QCL_JsonParser parser = new QCL_JsonParser(response);
                if (!parser.getTagValue("status").equals(""))
                    status = Integer.parseInt(parser.getTagValue("status"));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return status;
    }

    /**
     * Fetches ad information through CgiResult and maps it with Gson. Returns null for a missing
     * session or context, an empty reply, or a failure.
     */
    public static AdInfoResponse getAdInfo(QCL_Session session, Context context, Handler handler, QBW_CommandResultController commandResultController) {
        AdInfoResponse infoResponse = null;
        if (session == null || context == null) {
            return null;
        }
        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.getAdInfo(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    session.getServer(),
                    30000,
                    commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                Gson gson = new Gson();
                infoResponse = gson.fromJson(response, AdInfoResponse.class);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return infoResponse;
    }

    /**
     * Fetches one page of the share members of filePath, filtered by user type and keyword and
     * sorted by orderBy and sort, and parses it with Jackson. Returns null for a missing session
     * or context, an empty reply, or a failure.
     */
    public static qbox_team_folder_get_member getShareMemberInfo(QCL_Session session, Context context, String filePath, int start, int limit, QtsFileStationDefineValue.UserType userType, String keyword, String orderBy, String sort, Handler handler, QBW_CommandResultController commandResultController) {
        qbox_team_folder_get_member shareMember = null;
        if (session == null || context == null) {
            return null;
        }
        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.getShareMember(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    filePath,
                    start,
                    limit,
                    userType,
                    keyword,
                    orderBy,
                    sort,
                    session.getServer(),
                    30000,
                    commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                shareMember = mapper.readValue(response, qbox_team_folder_get_member.class);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return shareMember;
    }

    /**
     * Sets the members of a shared folder. Without a session, a context, a non-empty path,
     * isFolder above 0 and a member list, the empty return value comes back and nothing is sent.
     * When the reply carries a pid, the method waits in asyncCgiExeSuccess; if that wait fails,
     * the status becomes -1 and the pid is cleared.
     */
    public static ShareMemberReturnValue setShareMemberInfo(QCL_Session session, Context context, String filePath, int isFolder, ArrayList<ShareMemberInfo> shareMemberInfos, Handler handler, QBW_CommandResultController commandResultController) {
        ShareMemberReturnValue shareMemberReturnValue = new ShareMemberReturnValue();
        if (session == null || context == null || filePath == null || filePath.equals(""))
            return shareMemberReturnValue;
        if (isFolder <= 0)
            return shareMemberReturnValue;
        if (shareMemberInfos == null)
            return shareMemberReturnValue;

        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.setShareMember(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    filePath,
                    isFolder,
                    shareMemberInfos,
                    session.getServer(),
                    30000,
                    commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                QCL_JsonParser parser = new QCL_JsonParser(response);
                if (!parser.getTagValue("status").equals(""))
                    shareMemberReturnValue.setStatus(Integer.parseInt(parser.getTagValue("status")));
                if (!parser.getTagValue("pid").equals("")) {
                    String pid = parser.getTagValue("pid");
                    shareMemberReturnValue.setPid(pid);
                    boolean cgiResultFlag = asyncCgiExeSuccess(session, context, pid, handler, commandResultController);
                    if (!cgiResultFlag) {
                        shareMemberReturnValue.setStatus(-1);
                        shareMemberReturnValue.setPid("");
                    }

                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return shareMemberReturnValue;
    }

    /**
     * Fetches share info for filePath. An empty reply fails to parse, and null is returned.
     */
    public static qbox_team_folder_get_info getShareFolderInfo(QCL_Session session, Context context, String filePath, Handler handler, QBW_CommandResultController commandResultController) {
        qbox_team_folder_get_info shareFolderInfo = null;
        if (session == null || context == null)
            return shareFolderInfo;
        if (filePath == null || filePath.equals(""))
            return shareFolderInfo;

        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.getShareInfo(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    filePath,
                    session.getServer(),
                    30000,
                    commandResultController);
            DebugLog.log("response: " + response);
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

            shareFolderInfo = mapper.readValue(response, qbox_team_folder_get_info.class);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return shareFolderInfo;
    }

    /**
     * Fetches team folders and share events between startPoint and endPoint; negative or reversed
     * ranges get null. Null entries left by the creator are removed. When events are present, they
     * replace the team folder list: events with status 1 are skipped, and each share id becomes
     * one item whose receivers are collected from its events.
     */
    public static qbox_team_folder getTeamFolderList(QCL_Session session, Context context, QtsFileStationDefineValue.EventType eventType, int sortBy, int startPoint, int endPoint, QBW_CommandResultController commandResultController) {
        if (session == null || context == null)
            return null;
        if (startPoint < 0 || endPoint < startPoint)
            return null;

        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.getMyEvent(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    eventType,
                    sortBy,
                    startPoint,
                    endPoint,
                    session.getServer(),
                    30000,
                    commandResultController);
            DebugLog.log("response: " + response);
            if (SyncUtils.isStringNotEmpty(response)) {
                String currentUserName = session.getUsername();
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                SimpleModule module = new SimpleModule();
                module.addDeserializer(qbox_team_folder.TeamFolderItem.class, new qbox_team_folder.FileItemCreator(currentUserName));
                mapper.registerModule(module);
                qbox_team_folder shareFolderInfo = mapper.readValue(response, qbox_team_folder.class);
                if (shareFolderInfo == null) {
                    return null;
                }
                ArrayList<qbox_team_folder.TeamFolderItem> teamFolderItemArrayList = shareFolderInfo.getTeam_folder();
                if (teamFolderItemArrayList != null) {
                    // removeAll with a singleton null drops every null entry.
                    teamFolderItemArrayList.removeAll(Collections.singleton(null));
                }
                if (shareFolderInfo.getEvent() != null) {
                    List<qbox_team_folder.teamFolderEvent> fileItemList = shareFolderInfo.getEvent();
                    Map<String, ArrayList<qbox_team_folder.Receiver>> receivers = new HashMap<String, ArrayList<qbox_team_folder.Receiver>>();
                    ArrayList<qbox_team_folder.TeamFolderItem> filteredDirs = new ArrayList<qbox_team_folder.TeamFolderItem>();
                    ArrayList<qbox_team_folder.Receiver> newReceivers;
                    boolean isNew;
                    for (qbox_team_folder.teamFolderEvent folderEvent : fileItemList) {
                        if (folderEvent.getEvent_status() == 1) continue;
                        qbox_team_folder.TeamFolderItem dir = new qbox_team_folder.TeamFolderItem();
                        isNew = false;
                        String name = FilenameUtils.getName(folderEvent.getFile());
                        String shareId = folderEvent.getShare_id();
                        dir.setName(name);
                        dir.setDisplayName(name);
                        dir.setType(folderEvent.getEvent_type());
                        dir.setStatus(folderEvent.getEvent_status());
                        dir.setOriginal_path(folderEvent.getFile());
                        dir.setShare_id(shareId);
                        dir.event_id = folderEvent.getEvent_id();
                        // Grouping example: events for share ids s1, s1, s2 give two items, the
                        // first with two receivers. Later events add to the list object already
                        // stored on the first item.
                        if (receivers.get(shareId) == null) {
                            newReceivers = new ArrayList<qbox_team_folder.Receiver>();
                            receivers.put(shareId, newReceivers);
                            isNew = true;
                        } else {
                            newReceivers = receivers.get(shareId);
                        }
                        qbox_team_folder.Receiver receiver = new qbox_team_folder.Receiver(folderEvent.getTarget_name(), folderEvent.getPermission(), folderEvent.getEvent_status(), "");
                        newReceivers.add(receiver);
                        if (isNew) {
                            dir.setreceiver(newReceivers);
                            filteredDirs.add(dir);
                        }
                    }
                    receivers.clear();
                    // The grouped items replace the parsed team folder list, and the event list is
                    // emptied.
                    shareFolderInfo.setTeam_folder(filteredDirs);
                    shareFolderInfo.getEvent().clear();
                }
                return shareFolderInfo;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }

    /**
     * Fetches a page of users. Returns null when start or limit is negative or when start exceeds
     * limit (start 20 with limit 10 is rejected). Also returns null for a missing session or
     * context, an empty reply, or a failure.
     */
    public static qbox_get_user_list getUserList(QCL_Session session, Context context, QtsFileStationDefineValue.UserType userType, int start, int limit, String name, String orderBy, String sort, Handler handler, QBW_CommandResultController commandResultController) {
        qbox_get_user_list getUserList = null;
        if (session == null || context == null)
            return null;
        if (start < 0 || limit < 0)
            return null;
        if (start > limit)
            return null;

        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.getUserList(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    userType,
                    start,
                    limit,
                    name,
                    orderBy,
                    sort,
                    session.getServer(),
                    30000,
                    commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                getUserList = mapper.readValue(response, qbox_get_user_list.class);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return getUserList;
    }

    /**
     * Returns the share-check status from the reply, or 0 when it is absent; exceptions are
     * swallowed without logging.
     */
    public static int isFolderCanBeShare(QCL_Session session, Context context, String path, Handler handler, QBW_CommandResultController commandResultController) {
        int status = 0;
        if (session == null || context == null)
            return status;

        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.isFolderCanbeShare(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), path, session.getServer(), 30000, commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                QCL_JsonParser parser = new QCL_JsonParser(response);
                if (!parser.getTagValue("status").equals(""))
                    status = Integer.parseInt(parser.getTagValue("status"));
            }
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Shares items by blob id. A reply status of 0 with a pid makes the method wait in
     * asyncCgiExeSuccess; if the wait fails, the status becomes -1 and the pid is cleared. Status
     * 0 without a pid returns at once.
     */
    public static ShareToReturnValue shareTo(QCL_Session session, Context context, int code, ArrayList<String> blobId, String renamePath, Handler handler, QBW_CommandResultController commandResultController) {
        ShareToReturnValue returnValue = new ShareToReturnValue();
        if (session == null || context == null)
            return returnValue;

        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.shareTo(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    code,
                    blobId,
                    renamePath,
                    session.getServer(),
                    30000, commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                QCL_JsonParser parser = new QCL_JsonParser(response);
                if (!parser.getTagValue("status").equals(""))
                    returnValue.setStatus(Integer.parseInt(parser.getTagValue("status")));
                if (!parser.getTagValue("pid").equals(""))
                    returnValue.setPid(parser.getTagValue("pid"));
                String pid = returnValue.getPid();
                if (returnValue.getStatus() == 0) {
                    if (pid.equals(""))
                        return returnValue;
                    boolean result = asyncCgiExeSuccess(session, context, pid, handler, commandResultController);
                    if (!result) {
                        returnValue.setStatus(-1);
                        returnValue.setPid("");
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }
        return returnValue;
    }

    //accept a shared folder
    public static AcceptShareReturnValue acceptShare(QCL_Session session, Context context, String fid, String member, String dst, Handler uiHandler,QBW_CommandResultController controller){
        // Copies the status and the accepted file path from the reply; the fields keep their
        // defaults on an empty reply or a failure.
        AcceptShareReturnValue ret = new AcceptShareReturnValue();

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).acceptShare(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), fid, member, dst, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("status").equals("")) {
                        ret.setStatus(Integer.parseInt(parser.getTagValue("status")));
                    }
                    if (!parser.getTagValue("file").equals("")) {
                        ret.setFilePath(parser.getTagValue("file"));
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return ret;
    }
    //deny a shared folder
    public static DenyShareReturnValue denyShare(QCL_Session session, Context context, String fid, String dst, Handler uiHandler,QBW_CommandResultController controller){
        // success becomes true only for the exact text "true".
        DenyShareReturnValue ret = new DenyShareReturnValue();

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).denyShare(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), fid, dst, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("status").equals("")) {
                        ret.setStatus(Integer.parseInt(parser.getTagValue("status")));
                    }
                    if (!parser.getTagValue("success").equals("")) {
                        ret.setSuccess(parser.getTagValue("success").equals("true"));
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return ret;
    }
    //leave a shared folder
    public static LeaveShareReturnValue leaveShare(QCL_Session session, Context context, String fid, String member, Handler uiHandler,QBW_CommandResultController controller){
        // Same parsing as denyShare: the status plus a success flag from "true".
        LeaveShareReturnValue ret = new LeaveShareReturnValue();

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).leaveShare(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), fid, member, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("status").equals("")) {
                        ret.setStatus(Integer.parseInt(parser.getTagValue("status")));
                    }
                    if (!parser.getTagValue("success").equals("")) {
                        ret.setSuccess(parser.getTagValue("success").equals("true"));
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return ret;
    }
    //unshare a folder and wait for the returned task to finish
    public static UnShareReturnValue unshare(QCL_Session session, Context context, String fid, Handler uiHandler,QBW_CommandResultController controller){
        // A pid in the reply starts the wait in asyncCgiExeSuccess; if the wait fails, the status
        // becomes -1 and the pid is cleared.
        UnShareReturnValue ret = new UnShareReturnValue();

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).unshare(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), fid, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("status").equals("")) {
                        ret.setStatus(Integer.parseInt(parser.getTagValue("status")));
                    }
                    if (!parser.getTagValue("pid").equals("")) {
                        ret.setPid(parser.getTagValue("pid"));

                        if(!parser.getTagValue("pid").equals("")){
                            String pid = parser.getTagValue("pid");
                            ret.setPid(pid);
                            boolean isSuccess = asyncCgiExeSuccess(session,context,pid,uiHandler,controller);
                            if(!isSuccess){
                                 ret.setStatus(-1);
                                 ret.setPid("");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return ret;
    }
    //get progress information
    public static ProgressResponse getProgress(QCL_Session session, Context context, String pid, Handler uiHandler,QBW_CommandResultController commandResultController){
        // Reads task progress for pid through CgiResult and parses it with Gson. Returns null for
        // a missing session, context or pid, an empty reply, or a failure. asyncCgiExeSuccess
        // calls it in a loop.
        ProgressResponse progress = null;
        if(session != null && context != null &&pid !=null &&!pid.equals("")) {
            try {
                String response = new CgiResult(context).getProcess(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), pid, session.getServer(), 30000, commandResultController);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    progress = new Gson().fromJson(response,ProgressResponse.class);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }

        }
        return progress;
    }
    //remove event
    public static RemoveEventReturnValue removeEvent(QCL_Session session, Context context, String event_file, Handler uiHandler,QBW_CommandResultController controller){
        // Removes an event file and returns the status and success flag from the reply.
        RemoveEventReturnValue ret = new RemoveEventReturnValue();

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).removeEvent(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), event_file, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("status").equals("")) {
                        ret.setStatus(Integer.parseInt(parser.getTagValue("status")));
                    }
                    if (!parser.getTagValue("success").equals("")) {
                        ret.setSuccess(parser.getTagValue("success").equals("true"));
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return ret;
    }
    //Get Client Share Folder Policy
    public static QtsFileStationDefineValue.SharePolicy getSharePolicy(QCL_Session session, Context context, Handler uiHandler,QBW_CommandResultController controller){
        // Reads share_policy as a decimal number: 64 (0x40) is ALLOW, 32 (0x20) is DENY and 16
        // (0x10) is CHECK. Any other value, a non-numeric value, an empty reply or a failure
        // leaves DENY.
        QtsFileStationDefineValue.SharePolicy policy = QtsFileStationDefineValue.SharePolicy.DENY;

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).getSharePolicy(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("share_policy").equals("")) {
                        int pol = Integer.parseInt(parser.getTagValue("share_policy"));
                        switch(pol){
                            case 0x40:
                                policy = QtsFileStationDefineValue.SharePolicy.ALLOW;
                                break;
                            case 0x20:
                                policy = QtsFileStationDefineValue.SharePolicy.DENY;
                                break;
                            case 0x10:
                                policy = QtsFileStationDefineValue.SharePolicy.CHECK;
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return policy;
    }
    //Set Client Share Folder Policy
    public static SharePolicyReturnValue setSharePolicy(QCL_Session session, Context context, QtsFileStationDefineValue.SharePolicy policy,  Handler uiHandler,QBW_CommandResultController controller){
        // Sets the policy and returns the status and success flag from the reply.
        SharePolicyReturnValue ret = new SharePolicyReturnValue();

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).setSharePolicy(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), policy, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("status").equals("")) {
                        ret.setStatus(Integer.parseInt(parser.getTagValue("status")));
                    }
                    if (!parser.getTagValue("success").equals("")) {
                        ret.setSuccess(parser.getTagValue("success").equals("true"));
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return ret;
    }
    //Get Client Share Folder Path
    public static String getSharePath(QCL_Session session, Context context, String fname,  Handler uiHandler,QBW_CommandResultController controller){
        // Returns the event_file path for fname, or "" when it is absent or the call fails.
        String path = "";

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).getSharePath(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(),fname, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("event_file").equals("")) {
                        path = parser.getTagValue("event_file");
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return path;
    }

    /**
     * @return qbox_get_nas_status object
     */
    @Deprecated
    public static qbox_get_nas_status getNasStatus(QCL_Session session, Context context, int timeout, QBW_CommandResultController commandResultController) {
        // A timeout of 0 or less becomes 30000 ms; an empty or unparsable reply returns null.
        qbox_get_nas_status Result = null;

        if(session != null && context != null) {
            if (timeout <= 0) {
                timeout = 30000;
            }

            try {
                String response = new CgiResult(context).getNasStatus(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), session.getServer(), timeout, commandResultController);
                DebugLog.log("response: " + response);

                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                Result = objectMapper.readValue(response, qbox_get_nas_status.class);

            } catch (Exception e) {
                Result = null;
                e.printStackTrace();
            }
        }
        return Result;
    }

    /**
     * True only when the reply has a status field equal to 1; a timeout of 0 or less becomes 30000
     * ms.
     */
    public static boolean verifyNasStatus(QCL_Session session, Context context, int timeout, QBW_CommandResultController commandResultController) {
        boolean isSuccess = false;
        if(session != null && context != null) {

            if (timeout <= 0) {
                timeout = 30000;
            }

            try {
                String response = new CgiResult(context).getVerifyNasStatus(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), session.getServer(), timeout, commandResultController);

                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

                if(SyncUtils.isStringNotEmpty(response)) {
                    JsonNode rootNode = objectMapper.readTree(response);
                    if (rootNode.has("status")) {
                        isSuccess = rootNode.at("/status").asInt() == 1;
                    }
                }
            } catch (Exception e) {
                isSuccess = false;
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Reads transcode information, with the same 30000 ms default timeout. Returns null for a
     * missing session or context, an empty reply, or a parse failure.
     */
    @Nullable
    public static get_transcode_information getCayinTranscode(QCL_Session session, Context context, int timeout, QBW_CommandResultController commandResultController) {
        get_transcode_information obj = null;
        String result = "";
        if(session != null && context != null) {

            if (timeout <= 0) {
                timeout = 30000;
            }

            try {
                result = new CgiResult(context).getCayinTranscode(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), session.getServer(), timeout, commandResultController);
                DebugLog.log("response: " + result);

                if(SyncUtils.isStringNotEmpty(result)) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                    obj = objectMapper.readValue(result, get_transcode_information.class);
                }
            } catch (Exception e) {
                obj = null;
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * @return 1 if any share folder is read-deletable, otherwise 0
     */
    public static int isNasReadDeletable(QCL_Session session, Context context, QBW_CommandResultController commandResultController) {
        // Returns 1 when a syncing folder reports read_deletable 1, else 0. The list is fetched
        // from the server each time, because isUseCache is false.
        if(session != null && context != null) {
            try {
                boolean isDeletable = false;
                qbox_get_syncing_folder_list shareFolderList = getShareFolderList(session, context, false, commandResultController);
                if(shareFolderList != null) {
                    for (qbox_get_syncing_folder_list.folderItem item : shareFolderList.getFolder()) {
                        if (item.getRead_deletable() == 1) {
                            isDeletable = true;
                            break;
                        }
                    }
                }
                return isDeletable ? 1 : 0;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * @return qbox_get_syncing_folder_list object
     */
    @Nullable
    public static qbox_get_syncing_folder_list getShareFolderList(QCL_Session session, Context context, boolean isUseCache, QBW_CommandResultController commandResultController) {
        // Returns the syncing folder list: from the per-server cache file when isUseCache is true
        // and the file exists, otherwise from the server. A fetched list is parsed with the
        // name-mapping deserializer, written pretty-printed to the cache file, and passed to
        // parseShareFolderNameMappingPath. A cached read uses the plain mapper without that
        // deserializer.
        qbox_get_syncing_folder_list Result = null;

        if(session != null && context != null) {
            ObjectMapper objectMapper;
            boolean isFirstCaching = false;

            try {
                objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                File file = new File(JsonFilePath.getRemoteFolderList(context, session.getServer().getUniqueID()));
                if (!file.exists()) {
                    isFirstCaching = true;
                }

                // read the cached list when allowed, otherwise fetch it from the NAS and refresh the cache
                if (isUseCache && !isFirstCaching) {
                    Result = objectMapper.readValue(file, qbox_get_syncing_folder_list.class);

                } else {
                    String response = new CgiResult(context).getQsyncingFolderList(true, session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), session.getServer(), 30000, commandResultController);
                    DebugLog.log("181220 - response: " + response);
                    if(SyncUtils.isStringNotEmpty(response)) {

                        SimpleModule module = new SimpleModule();
                        module.addDeserializer(qbox_get_syncing_folder_list.folderItem.class, new qbox_get_syncing_folder_list.ParsingNameMappingPath(context, session.getServer().getUniqueID()));
                        objectMapper.registerModule(module);

                        Result = objectMapper.readValue(response, qbox_get_syncing_folder_list.class);

                        // A failure to write the cache is only logged; the fetched result is still
                        // returned.
                        ObjectWriter objectWriter = objectMapper.writer(new DefaultPrettyPrinter());
                        try {
                            File cacheFile =new File(JsonFilePath.getRemoteFolderList(context, session.getServer().getUniqueID()));
                            objectWriter.writeValue(cacheFile, Result);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        parseShareFolderNameMappingPath(Result);
                    } else {
                        Result = null;
                    }
                }

            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return Result;
    }

    /**
     * Calls TeamFolderManager.getQsyncLogParsedPath for each folder path and does not keep the
     * return values. A null result or folder list is skipped.
     */
    private static void parseShareFolderNameMappingPath(qbox_get_syncing_folder_list result) {
        if( result != null && result.getFolder() != null){
            for(qbox_get_syncing_folder_list.folderItem item : result.getFolder()){
                item.getName();
                TeamFolderManager.getQsyncLogParsedPath(true, item.getPath());
            }
        }
    }

    /**
     * @return qbox_get_quota_info object
     */
    @Nullable
    public static qbox_get_quota_info getQuotaInfo(QCL_Session session, Context context, QBW_CommandResultController commandResultController) {
        // Fetches quota info. Returns null for a missing session or context, an empty reply, or a
        // failure.
        qbox_get_quota_info Result = null;

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).getQuotaInfo(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), session.getServer(), 30000, commandResultController);
                DebugLog.log("response: " + response);
                if(SyncUtils.isStringNotEmpty(response)) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                    Result = objectMapper.readValue(response, qbox_get_quota_info.class);
                } else {
                    Result = null;
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return Result;
    }

    /**
     * @return raw qsync log response
     */
    public static String getXmlQsyncLog(QCL_Session session, Context context, long start, long end, String filter, String options, String username, String host, String ipAddressRegex, QBW_CommandResultController commandResultController) {
        // Returns the raw log reply for the time range and filters, or "" for a missing session or
        // context or a failure; parseXmlQsyncLog turns it into objects.
        String Result = "";

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).getXmlQsyncLog(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), start, end, filter, options, username, host, ipAddressRegex, session.getServer(), 30000, commandResultController);
                DebugLog.log("response: " + response);
                Result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Result;
    }

    /**
     * @param xmlAgentLog
     * @return XmlQsyncLog object
     */
    public static XmlQsyncLog parseXmlQsyncLog(String xmlAgentLog) {
        // Line feeds, carriage returns and tabs are removed before the XML is mapped, so
        // "<a>\n</a>" becomes "<a></a>". Null or empty input and parse failures return null.
        XmlQsyncLog Result = null;

        if(xmlAgentLog != null && !xmlAgentLog.isEmpty()) {
            xmlAgentLog = xmlAgentLog.replaceAll("\\\n|\\\r|\\\t", "");

            XmlMapper xmlMapper = new XmlMapper();
            xmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            xmlMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            try {
                Result = xmlMapper.readValue(xmlAgentLog, XmlQsyncLog.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Result;
    }

    /**
     * @return auth sid string
     */
    public static String getAuthSid(QCL_Session session, Context context, QBW_CommandResultController commandResultController) {
        // Requests an auth sid and returns the authSid field of the XML reply. A failed request or
        // XML parse leaves the result as "".
        String Result = "";

        if(session != null && context != null) {
            String authResponse = "";

            try {
                authResponse = new CgiResult(context).getAuthSid(session.getServerHost(), String.valueOf(session.getPortInt()), session.getServer(), 30000, commandResultController);
            } catch (Exception e) {
                e.printStackTrace();
            }

            XmlMapper xmlMapper = new XmlMapper();
            xmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            xmlMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            try {
                XmlAuthSid qbox_auth_sid = xmlMapper.readValue(authResponse, XmlAuthSid.class);
                Result = qbox_auth_sid.authSid;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Result;
    }

    /**
     * Returns false for names starting with ".qsync" in paths under "/home/.Qsync", and true
     * otherwise. ".qsync_a" in "/home/.Qsync/x" is rejected, while the same name in "/Public" is
     * accepted.
     */
    private static boolean validateFilename(String path, String filename) {
        boolean ret = true;

        // Hidden ".qsync" entries inside the Qsync folder are rejected
        if(path.startsWith("/home/.Qsync") && filename.startsWith(".qsync")) {
            ret = false;
        }else {
            ret = true;
        }

        return ret;
    }

    private static int getQsyncChannelValue(QCL_Session session, String server){
        int server_index = 0;

        if (session != null && server != null && !server.equals("")) {
            if((session.getServer().getLocalIP()!= null)&&
                    (session.getServer().getLocalIP().containsKey(server))) {
                server_index = 1;
            }else if ((session.getServer().getDDNS().equals(server)) || session.getServer().getExternalIP().equals(server)) {
                server_index = 2;
            } else if (session.getServer().getMycloudnas().equals(server)) {
                server_index = 3;
            } else if (server.equals("127.0.0.1") && session.getLoginMethod() == 5) {
                server_index = 4;
            } else if (server.equals("127.0.0.1") && session.getLoginMethod() == 6) {
                server_index = 5;
            }else{
                server_index = 0;
            }
        }
        return server_index;
    }
    /**
     * Polls getProgress for the pid passed as destUrl until the task reaches 100 percent, then
     * returns true. Polling stops with false when no progress comes back, the status is not "1",
     * copying is not "0", the percent is empty, or the controller is cancelled. There is no pause
     * between polls beyond each request's own time, and a non-integer percent such as "50.5"
     * throws out of this method.
     */
    private static boolean asyncCgiExeSuccess(final QCL_Session session, 
    	final Context context, 
    	final String destUrl, final Handler handler, QBW_CommandResultController cmdResultController) {
        int percent = 0;
        boolean exeIsRunning = true;

        do {
            ProgressResponse progRes = getProgress(session, context, destUrl, handler, cmdResultController);

            if ( (progRes != null) && (progRes.getStatus().equals(String.valueOf(1)) && progRes.getCopying().equals(String.valueOf(0))) ) {
                String taskProgress = progRes.getPercent();

                if ( (taskProgress != null) && !taskProgress.equals("") ) {
                    percent = Integer.parseInt(taskProgress);
                    if ( percent >= 100 ) {
                        return true;
                    }
                }else {
                    exeIsRunning = false;
                }
            }else {
                exeIsRunning = false;
            }
        }while( (percent < 100) && exeIsRunning && !cmdResultController.isCancelled() );

        // Reached only after polling stopped or was cancelled, so the result here is false.
        return exeIsRunning && !cmdResultController.isCancelled();
    }

    /**
     * Keeps the items paired for syncing on this server; with the last flag set, the syncing
     * folder info is checked against the items first. When the selected-folder map is non-empty,
     * only items whose path is a key survive, and their names lose the leading "/" ("/Public"
     * becomes "Public", "/home/.Qsync" stays). When the map is empty or null, every item is kept.
     * Kept items are tagged with the server unique id in place.
     */
    public static ArrayList<FileItem> getPairedSyncingFolderList(final Context context, final QCL_Server server, ArrayList<FileItem> fileItems, boolean isQnapServer) {
        ArrayList<FileItem> retFileItems = new ArrayList<FileItem>();
        String serverUniqueId = "";

        if(fileItems == null) {
            return retFileItems;
        }

        SyncingFolderInfoManager mSyncingFolderInfoMgr = SyncingFolderInfoManager.getInstance();
        if(isQnapServer) {
            mSyncingFolderInfoMgr.checkSyncingFolderInfo(context, fileItems, server);
        }

        HashMap<String, String> syncingFolderList = mSyncingFolderInfoMgr.getSelectedSyncFolderMap(server);

        if(server != null) {
            serverUniqueId = server.getUniqueID();
        }

        if(syncingFolderList != null && syncingFolderList.size() > 0) {
            ArrayList<FileItem> pairedList = new ArrayList<FileItem>();
            String fullpath = "";

            for(FileItem fileItem:fileItems) {
                fullpath = fileItem.getPath();

                if(syncingFolderList.containsKey(fullpath)) {
                    if(fullpath.startsWith("/") == true && fullpath.equalsIgnoreCase("/home/.Qsync") != true) {
                        fileItem.setName(fullpath.substring(1));
                    }
                    fileItem.setServerUniqueId(serverUniqueId);
                    pairedList.add(fileItem);
                }
            }
            retFileItems.addAll(pairedList);
        }else {
            for (FileItem fileItem:fileItems) {
                fileItem.setServerUniqueId(serverUniqueId);
            }
            retFileItems.addAll(fileItems);
        }

        return retFileItems;
    }


    /**
     * Reads a file's projection type with stat detail=1 and media=2 when the server's isSupport
     * accepts {2L}, and stores it on fileItem. The last data entry with projection_type wins, and
     * 0 is the default. Returns true once the value is stored, false when unsupported or on any
     * failure.
     */
    public static boolean getProjectionType(Context context, QCL_Session session, String existFolderPath, FileItem fileItem){
        boolean success = false;
        if (session != null && session.getServer().isSupport(new long[]{2L})) {
            int projectionType = 0;  //default value is 0.
            try{
                String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String encodeFilherePath = replaceBlank(URLEncoder.encode(existFolderPath,"UTF-8"));
                String encodeFileName  = replaceBlank(URLEncoder.encode(fileItem.getName(),"UTF-8"));

                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + "func=stat" + "&sid="+session.getSid();
                String param = "&file_total=1" +"&path="+encodeFilherePath+"&file_name="+encodeFileName+"&detail="+1+"&media="+2;

                // The session id is left out of the log
                DebugLog.log("0626 destUrl: "+session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + "func=stat"+param);
                String response = HttpRequestUtil.post(context, destUrl, param, 30000, session.getServer(), new QBW_CommandResultController());

                DebugLog.log("0626 response: "+response);
                JSONObject resObj = new JSONObject(response);
                JSONArray resDatas = new JSONArray(resObj.getString("datas").toString());
                for (int i = 0; i < resDatas.length(); i++) {
                    JSONObject data = resDatas.getJSONObject(i);
                    if (data.has("projection_type")) {
                        projectionType = data.getInt("projection_type");
                    }
                }

                fileItem.setProjectionType(projectionType);
                success = true;

            }catch(Exception e){
                DebugLog.log(e);
            }
        }

        return success;
    }

    /**
     * Turns a stream URL into an HLS playlist URL. The part from "/cgi-bin" on, with qsyncsrv.cgi
     * swapped for utilRequest.cgi and "&" appended, is URL-encoded into the url parameter after
     * "/video/video.m3u8?a=get_M3U8&tid=". Example: "/cgi-bin/qsync/qsyncsrv.cgi?func=x" becomes
     * url=%2Fcgi-bin%2Ffilemanager%2FutilRequest.cgi%3Ffunc%3Dx%26. Null or empty input gives "".
     */
    public static String getHlsPlayUrl(String streamUrl, long tid){

        if(streamUrl == null || streamUrl.isEmpty()){
            return "";
        }

        String fileUrl = streamUrl;
        String transferUrl = "transfer?original-url=";

        boolean bTransfer = false;
        // A transfer-wrapped URL is decoded first, and afterwards everything up to and including
        // "transfer?original-url=" is cut off the result.
        if(streamUrl.contains(transferUrl)) {
            bTransfer = true;
        }
        try{
            String decodedUrl = fileUrl;
            if(bTransfer){
                decodedUrl = URLDecoder.decode(fileUrl, "UTF-8");
            }

            // Without "/cgi-bin", substring(-1) throws, and the caught exception leaves the input
            // URL as the result.
            int qsyncCgiIdx = decodedUrl.indexOf("/cgi-bin");
            String Url = decodedUrl.substring(qsyncCgiIdx);
            String oldCgiFile = "/qsync/qsyncsrv.cgi";
            String newCgiFile = "/filemanager/utilRequest.cgi";
            if(Url.contains(oldCgiFile)){
                Url = Url.replace(oldCgiFile, newCgiFile);
            }
            String encodeUrl = Url + "&";
            encodeUrl = URLEncoder.encode(encodeUrl, "UTF-8");
            encodeUrl = replaceBlank(encodeUrl);

            String subStr = decodedUrl.substring(0, qsyncCgiIdx);
            fileUrl = subStr + "/video/video.m3u8?a=get_M3U8&tid="+tid+"&url="+encodeUrl;

            if(bTransfer) {
                fileUrl = fileUrl.substring(fileUrl.indexOf(transferUrl)+transferUrl.length());
            }
            DebugLog.log("0630 getHlsUrl transferHlsUrl:"+fileUrl);
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (Exception e){
            DebugLog.log(e);
        }

        return fileUrl;
    }

    /**
     * Keeps the HLS session for tid alive with a keep_HLS_alive request built on the part of
     * hlsUrl before "/cgi-bin". A null session or an empty URL returns at once, and errors are
     * only logged.
     */
    public static void keepHlsAlive(QCL_Session session, String hlsUrl, long tid){
        if(session == null
           || hlsUrl == null
           || hlsUrl.isEmpty()){
            return;
        }
        String subUrl="";
        int sidIdx = hlsUrl.isEmpty() ? -1:hlsUrl.indexOf("&sid=");

        // Carry the session id parameter of the stream URL over to the request
        if (sidIdx >= 0) {
            // Example: "...&sid=abc&x=1" contributes "&sid=abc"; a sid parameter at the end of the
            // URL is taken to the end of the string.
            int otherParaIdx = hlsUrl.indexOf("&", sidIdx+1);
            subUrl = otherParaIdx>0 ?
                    hlsUrl.substring(sidIdx, otherParaIdx):
                    hlsUrl.substring(sidIdx);
        }

        try{
            int qsyncCgiIdx = hlsUrl.indexOf("/cgi-bin");
            String subStr = hlsUrl.substring(0, qsyncCgiIdx);
            hlsUrl = subStr + "/video/video.m3u8?a=keep_HLS_alive"+"&tid="+tid+subUrl;
            // The session id is left out of the log
            DebugLog.log("0630 keepHlsAlive:"+subStr + "/video/video.m3u8?a=keep_HLS_alive"+"&tid="+tid);
            String results = getRequest(hlsUrl, session);

            if(SyncUtils.isStringNotEmpty(results)){
                JSONObject resObj = new JSONObject(results);
                String status = resObj.getString("status");

            }

        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Stops the HLS session for tid. Unlike keepHlsAlive, it carries no sid parameter over. A URL
     * without "/cgi-bin" throws, and the exception is only logged.
     */
    public static void stopHlsAlive(QCL_Session session, String hlsUrl, long tid){
        if(session == null
                || hlsUrl == null
                || hlsUrl.isEmpty()){
            return;
        }

        try{
            int qsyncCgiIdx = hlsUrl.indexOf("/cgi-bin");
            String subStr = hlsUrl.substring(0, qsyncCgiIdx);
            hlsUrl = subStr + "/video/video.m3u8?a=stop_HLS"+"&tid="+tid;
            DebugLog.log("0630 stopHlsAlive:"+hlsUrl);

            String results = getRequest(hlsUrl, session);
            if(SyncUtils.isStringNotEmpty(results)){
                JSONObject resObj = new JSONObject(results);
                String status = resObj.getString("status");
            }

        }catch (Exception e){
            DebugLog.log(e);
        }

    }



    /**
     * Builds, without sending, a subtitle list URL. parentPath and streamFileName are inserted
     * unencoded, so callers pass them already encoded.
     */
    public static String getSubtitleInfoFromNASUrl(QCL_Session session, String parentPath, String streamFileName) {
        String url = "";
        try {
            String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            url = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile +
                    "func=subtitle&sid=" + session.getSid() + "&subfunc=list&index=0&path=" + parentPath + "&file_name=" + streamFileName;
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return url;
    }

    /**
     * Removes "/home/.Qsync/.Qtf_TeamFolder" and then one leading "/":
     * "/home/.Qsync/.Qtf_TeamFolder/proj/a" becomes "proj/a". Other paths come back unchanged; the
     * path must not be null.
     */
    public static String getAvailableFolderPath(String path) {
        // Strip the team folder prefix and its leading slash
        if (path.startsWith("/home/.Qsync/.Qtf_TeamFolder")) {
            path = path.replace("/home/.Qsync/.Qtf_TeamFolder", "");
            if (path.startsWith("/")) {
                path = path.substring(1, path.length());
            }
        }
        return path;
    }

    /**
     * Static parsers that turn get_list and syncing-folder replies into FileItems or formatted
     * strings, through custom Jackson deserializers that add to a list while parsing.
     */
    public static class JSONParser {

        /**
         * Parses a get_list reply into FileItems. total[0] receives the reply's "total", 0 when
         * missing, and the same count goes to NasFileListFragment; a zero total returns an empty
         * list before item parsing. On firmware 4.0.0 and later, an rtt_support value is passed to
         * the creator, with "0" as the default. A null reply gives an empty list, and parse errors
         * return what was collected.
         */
        public static final ArrayList<FileItem> parseFileList(final String result, final long[] total, final int listType, final String largeFileFilterSize, final String folderName, final QCL_Session session, final QBW_CommandResultController cmdResultController){
            String serverUniqueId = "";
            if(session!= null){
                QCL_Server server = session.getServer();
                if(server != null){
                    serverUniqueId = server.getUniqueID();
                }
            }

            ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
            if (result == null) {
                return fileItems;
            }

            try{
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

                get_list root = null;

                // The reply is parsed as a tree up to three times: for total, for rtt_support, and
                // fully with the custom deserializer.
                JsonNode rootnode = mapper.readTree(result).at("/total");

                int icount = rootnode.asInt();
                // asInt and asLong on a missing node give 0, so a reply without "total" returns an
                // empty list.
                total[0] = rootnode.asLong();

                NasFileListFragment.setTotal(icount);
                if(total[0] == 0){
                    return fileItems;
                }

                String rttSupport = "0";
                if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()) && result.contains("rtt_support")){
                    JsonNode rttSupportNode = mapper.readTree(result).at("/rtt_support");
                    rttSupport = rttSupportNode.asText();
                }
                long startTime = System.currentTimeMillis();
                SimpleModule module = new SimpleModule();
                fileItems = new ArrayList<FileItem>();
                get_list.FileItemCreator fileItemCreator = new get_list.FileItemCreator(fileItems, session.getFirmwareVersion(), listType, largeFileFilterSize, folderName, session, serverUniqueId, rttSupport, cmdResultController);
                module.addDeserializer(get_list.Datas.class, fileItemCreator);
                mapper.registerModule(module);

                root = mapper.readValue(result, get_list.class);
                DebugLog.log("parse File List time:"+(System.currentTimeMillis()-startTime));
            }catch(Exception e1){
                e1.printStackTrace();
            }
            return fileItems;
        }
        
        /**
         * Parses a get_list reply into formatted text lines through
         * get_list.WriteItemToFormatlsCommand. The incoming total[0] is read before it is
         * overwritten, and 0 sets the refreshConnection flag passed to the writer. Returns null
         * when the reply has no tree or has status 5; otherwise it returns the collected lines,
         * also after parse errors.
         */
        @Nullable
        public static final ArrayList<String> parseFileListToFile(final String result, @Nullable final ArrayList<String> fullNameList, @NonNull final long[] total, final int listType, final String largeFileFilterSize, final String folderName, final String authErrMsg, final boolean isFilterSpecialAction, QBW_CommandResultController cmdResultController ){
            ArrayList<String> fileItems = new ArrayList<String>();
            try{
                boolean refreshConnection = false;
                refreshConnection = (total[0]==0);

                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                get_list root = null;
                JsonNode rootnode = mapper.readTree(result);
                if(rootnode == null){
                    return null;
                }
                rootnode = rootnode.at("/total");
                total[0] = rootnode.asLong();

                JsonNode statusNode = mapper.readTree(result).at("/status");
                int statusCode = statusNode.asInt();
                
                // Status 5 gives null instead of an empty list, so callers can tell a missing
                // folder from an empty one.
                if(statusCode == 5){
                    DebugLog.log("parseFileListToFile, Folder was not found");
                    return null;
                }
                DebugLog.log("191120 - parseFileListToFile status:"+statusCode);

                long startTime = System.currentTimeMillis();
                SimpleModule module = new SimpleModule();
                get_list.WriteItemToFormatlsCommand writeItemToFormatlsCommand = new get_list.WriteItemToFormatlsCommand(fileItems, fullNameList, largeFileFilterSize, refreshConnection, listType, folderName, authErrMsg, isFilterSpecialAction, cmdResultController);
                module.addDeserializer(get_list.Datas.class, writeItemToFormatlsCommand);
                mapper.registerModule(module);

                root = mapper.readValue(result, get_list.class);
                DebugLog.log("parse File List time:"+(System.currentTimeMillis()-startTime));
            }catch(Exception e1){
                e1.printStackTrace();
            }
            return fileItems;
        }


        /**
         *  List root folder of remote QNAP server, mainly for Qsync folder list.
         */
        public static final ArrayList<FileItem> parseFileListRoot(String result){
            ArrayList<FileItem> fileItems = new ArrayList<FileItem>();

            if(!result.equals("")){

                FileItem rootFileItem = new FileItem();

                rootFileItem.setPath("/home/.Qsync");
                rootFileItem.setFolderPath("/home/.Qsync");
                rootFileItem.setOriginalPath("/home/.Qsync");
                rootFileItem.setType(CommonResource.FOLDER_TYPE_QSYNC);
                rootFileItem.setName("/home/.Qsync");
                rootFileItem.setHasSubFolder(true);
                fileItems.add(rootFileItem);


                // Syncing folders
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                qbox_get_syncing_folder_list root = null;


                SimpleModule module = new SimpleModule();


                qbox_get_syncing_folder_list.FileItemCreator fileItemCreator = new qbox_get_syncing_folder_list.FileItemCreator(fileItems, false);
                module.addDeserializer(qbox_get_syncing_folder_list.folderItem.class, fileItemCreator);
                mapper.registerModule(module);


                try {
                    root = mapper.readValue(result, qbox_get_syncing_folder_list.class);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
            return fileItems;
        }
    }

}
