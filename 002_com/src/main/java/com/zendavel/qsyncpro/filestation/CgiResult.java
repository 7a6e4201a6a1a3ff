/*
 * Builds HTTP requests to a NAS's CGI endpoints for Qsync and sends them: login, system and NAS-ID
 * probes, syncing folder and quota queries, team-folder sharing, events, checked deletes, and
 * download or thumbnail URLs. Most instance methods follow the same path. They reject missing
 * host, port or sid by setting error code 90 on the controller and returning "". They then choose
 * a qsync or filemanager CGI template with SyncUtils.isUseQsyncClustor(server.getQsyncVersion()),
 * fill it with String.format(Locale.US), add "https" or "http", log the URL and pass it, with the
 * shared Context, to HttpRequestUtil.get or post. Exceptions are logged and swallowed, so the
 * returned text is "" or the raw response, and the caller reads any error state from the
 * controller. The static helpers take host, port and sid from a QCL_Session instead.
 */
package com.zendavel.qsyncpro.filestation;

import android.content.Context;
import android.provider.Settings;

import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.common.library.util.QCL_MD5;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds only the Context given at construction, so one instance can issue any number of these
 * requests in any order; nothing is cached between calls.
 */
public class CgiResult {
	private static final String TAG = "CgiResult - ";
	/**
	 * Context handed to every HttpRequestUtil call and read by getAndroidId when the login device
	 * id is built.
	 */
	private Context mContext;
	/**
	 * Every URL template starts with "://", so one of these two scheme constants is prepended to
	 * make a complete URL; no template carries its own scheme.
	 */
	private static final String DEFINE_HTTP = "http";
	private static final String DEFINE_HTTPS = "https";

	public CgiResult(Context context){
		
		mContext = context;
		
	}
	/**
	 * Sends the login request and returns the raw response text, or "" when host or port is empty
	 * or an exception occurs. The uid parameter comes from getLoginDeviceId, so it stays the same
	 * as long as the Android ID, serial, server unique id and pdrValue are unchanged. The username
	 * is URL-encoded and the password goes through QCL_PasswordEncode.ezEncode before either
	 * enters the query.
	 */
	public String Login(String hostIP, String hostPort, String pdrValue, String clientVersion,QCL_Server server, int timeoutMillis,
						QBW_CommandResultController commandResultController) {
		String result = "";
		// Empty and null host or port are treated alike: error 90 goes on the controller when one
		// is given, and the empty result is returned before the server object is read.
		if(hostIP==null||hostIP.equals("")||hostPort==null||hostPort.equals("")){
			if(commandResultController!=null){
				commandResultController.setErrorCode(90);
			}
			return result;
		}
		// The server is dereferenced here, outside the try block, so callers must pass a non-null
		// server; a NullPointerException here would reach the caller rather than be logged.
		String serverUid = server.getUniqueID();
		String deviceId = getLoginDeviceId(serverUid, pdrValue);
		DebugLog.log("login deviceId:" + deviceId);
		try{
			String userName = server.getUsername();
			String userPwd = server.getPassword();
			
			String userNameString = QCL_EncodeStringHelper.urlEncode(userName);
			String userPwdString = QCL_PasswordEncode.ezEncode(userPwd);
			String tzString = "1";
			// Every character outside the class becomes '-': letters, digits, '-' and the literal
			// '|' are kept. For example "Pixel 7 Pro" becomes "Pixel-7-Pro", which is then
			// URL-encoded and sent after the "Qsync-" prefix in qbox_computer.
			String deviceNameString = QCL_AndroidDevice.getDeviceName().replaceAll("[^a-z|A-Z|0-9|-]", "-");
			deviceNameString = QCL_EncodeStringHelper.urlEncode(deviceNameString);
			String destURL = "";
			// Servers whose Qsync version passes isUseQsyncClustor log in through
			// qsyncsrv_login.cgi. Every other server uses filemanager/wfm2Login.cgi. Both take the
			// same nine placeholders.
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv_login.cgi?user=%s&pwd=%s&qbox_user=%s&qbox_computer=Qsync-%s&uid=%s&qbox_device_type=%s&Qsync_client_version=%s";
			}else{
				destURL = "://%s:%s/cgi-bin/filemanager/wfm2Login.cgi?user=%s&pwd=%s&qbox_user=%s&qbox_computer=Qsync-%s&uid=%s&qbox_device_type=%s&Qsync_client_version=%s";
			}
			destURL = String.format(Locale.US, destURL, hostIP, hostPort,
					userNameString, userPwdString, tzString, deviceNameString, deviceId, 2, clientVersion);
			
			
			// The SSL flag is compared as the string "1"; any other value, including "0", selects
			// plain http.
			if(server!=null&&server.getSSL().equals("1")){
				destURL = DEFINE_HTTPS + destURL;
			}
			else {
				destURL = DEFINE_HTTP + destURL;
			}
			// the query carries the encoded password, so only the part before it is logged
			DebugLog.log(TAG + "LOGIN_TAG - serverUid:" + serverUid + ", destUrl:" + destURL.split("\\?")[0]);
			// The controller is passed down so the HTTP layer can record status on it; this method
			// only reads its own exceptions, which are logged and leave result as "".
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch (Exception e){
			DebugLog.log(e);
		}
		
		return result;
	}

	/**
	 * Returns "" when the context is null or the settings lookup throws. Otherwise it returns
	 * whatever Settings.Secure returns for ANDROID_ID.
	 */
	private String getAndroidId(Context context){
		String result = "";
		try {
			if( context != null ){
				result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}	
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return result;
		
	}
	/**
	 * Joins four values in a fixed order (Android ID, device serial, server unique id, pdr id) and
	 * MD5-hashes the default-charset bytes of the result. Reordering them or adding a component
	 * changes the uid sent by Login for the same device and server.
	 */
	private String getLoginDeviceId(String serverUid , String pdrId){
		String result = "";
		String androidId = getAndroidId(mContext);
		String deviceId  = QCL_AndroidDevice.getSerialId();
		String data = androidId + deviceId + serverUid + pdrId;
		result = QCL_MD5.getMD5(data.getBytes());
		return result;
	}
	/**
	 * Plain GET of authLogin.cgi with no query string and no sid, so it can run before any login;
	 * it does not branch on the Qsync version.
	 */
	public String getSystemInfo(String hostIP, String hostPort, QCL_Server server,  int timeoutMillis,
				 QBW_CommandResultController commandResultController) {
		String result = "";
		
		try{
			// Unlike Login, this guard sits inside the try, but it still returns "" and sets error
			// 90 before any URL is built.
			if(hostIP==null||hostIP.equals("")||hostPort==null||hostPort.equals("")){
				if(commandResultController!=null){
					commandResultController.setErrorCode(90);
				}
				return result;
			}



			String destURL = "://%s:%s/cgi-bin/authLogin.cgi";
			destURL = String.format(Locale.US, destURL, hostIP, hostPort);
			
			if(server!=null&&server.getSSL().equals("1")){
				destURL = DEFINE_HTTPS +destURL;
			}
			else{
				destURL = DEFINE_HTTP +destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}
			
		
		return result;
	}
	/**
	 * Asks for the NAS's Qsync identity with only the username, without a session. The first
	 * request goes to qsync/qsyncsrvPrepare.cgi. When the controller afterwards holds error 97, a
	 * second request goes to filemanager/qsyncPrepare.cgi, and its response replaces the first
	 * result.
	 */
	public String getQsyncNasIdInfoWithoutLogin(String hostIP,
			String hostPort,QCL_Server server, int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		
		try{
			if(hostIP==null||hostIP.equals("")||hostPort==null||hostPort.equals("")){
				if(commandResultController!=null){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			// Only the username is sent, URL-encoded; the template's "?&user=" yields an empty
			// first parameter before user.
			String userName = server.getUsername();
			String userNameString = QCL_EncodeStringHelper.urlEncode(userName);
			String destURL = "://%s:%s/cgi-bin/qsync/qsyncsrvPrepare.cgi?&user=%s";
			destURL = String.format(Locale.US, destURL, hostIP, hostPort, userNameString);
			if(server!=null&&server.getSSL().equals("1")){
				destURL = DEFINE_HTTPS +destURL;
			}
			else{
				destURL = DEFINE_HTTP +destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}
		// The controller is read without a null check, so once host and port pass the guard,
		// callers must supply a non-null controller.
		int iErrorCode = commandResultController.getErrorCode();
		DebugLog.log(TAG + "errorCode:" + iErrorCode);
		// fall back to the older file manager CGI when the Qsync one is not available
		if(iErrorCode == 97){
			try{
				String userName = server.getUsername();
				String userNameString = QCL_EncodeStringHelper.urlEncode(userName);
				String destURL = "://%s:%s/cgi-bin/filemanager/qsyncPrepare.cgi?&user=%s";
				destURL = String.format(Locale.US, destURL, hostIP, hostPort, userNameString);
				if(server!=null&&server.getSSL().equals("1")){
					destURL = DEFINE_HTTPS +destURL;
				}
				else{
					destURL = DEFINE_HTTP +destURL;
				}

				DebugLog.log(TAG + "destUrl: " + destURL);
				// The fallback reuses the same controller, and its response replaces whatever the
				// first request returned.
				result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
			}catch(Exception e){
				DebugLog.log(e);
			}
		}
		
		return result;
	}
	/**
	 * Fetches the list of folders under sync for a session sid. When bGetDetail is true,
	 * "&detail=1&refresh=0" is added, so the detailed request differs only by those two
	 * parameters.
	 */
	public String getQsyncingFolderList(boolean bGetDetail,
			String hostIP, String hostPort,
			String sid, QCL_Server server, int timeoutMillis,
			 QBW_CommandResultController commandResultController){
		String result = "";
		
		// This guard also rejects an empty sid, as do all the session-based methods that follow.
		if(hostIP==null||hostIP.equals("")||hostPort==null||hostPort.equals("")||sid==null||sid.equals("")){
			if(commandResultController!=null){
				commandResultController.setErrorCode(90);
			}
			return result;
		}


		String destURL;
		// The template is chosen outside the try block, so a null server throws to the caller here
		// instead of reaching the ssl check below.
		if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
			destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_get_syncing_folder_list&sid=%s";
		}else{
			destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_syncing_folder_list&sid=%s";
		}
		try{
			destURL = String.format(Locale.US, destURL, hostIP, hostPort, sid);
			
			if(bGetDetail){
				// Appended after formatting so the extra parameters cannot shift the three
				// placeholders. For example "...&sid=abc" becomes
				// "...&sid=abc&detail=1&refresh=0".
				destURL = destURL + "&detail=1&refresh=0";
			}
			
			if(server!=null&&server.getSSL().equals("1")){
				destURL = DEFINE_HTTPS +destURL;
			}
			else{
				destURL = DEFINE_HTTP +destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}

		return result;
	}
	/**
	 * Requests quota information with get_all=1 fixed. The qsync and filemanager variants differ
	 * only in the CGI path.
	 */
	public String getQuotaInfo(String hostIP, String hostPort, String sid,QCL_Server server,
							   int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		
		if(hostIP==null||hostIP.equals("")||hostPort==null||hostPort.equals("")||sid==null||sid.equals("")){
			if(commandResultController!=null){
				commandResultController.setErrorCode(90);
			}
			return result;
		}

		String destURL;
		if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
			destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_get_quota_info&sid=%s&get_all=1";
		}else{
			destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_quota_info&sid=%s&get_all=1";
		}
		try{
			destURL = String.format(Locale.US, destURL, hostIP, hostPort, sid);
			
			if(server!=null&&server.getSSL().equals("1")){
				destURL = DEFINE_HTTPS +destURL;
			}
			else{
				destURL = DEFINE_HTTP +destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}

		return result;
	}
	/**
	 * Turns Qsync on through backup/qboxRequest.cgi with apply, setQboxGeneral and Qbox_enable all
	 * set to 1. Every server version uses this path, because there is no isUseQsyncClustor branch.
	 */
	public String enableQsyncStation(String hostIP, String hostPort, String sid,QCL_Server server,
									 int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		
		try{
			if(hostIP==null||hostIP.equals("")||hostPort==null||hostPort.equals("")||sid==null||sid.equals("")){
				if(commandResultController!=null){
					commandResultController.setErrorCode(90);
				}
				return result;
			}


			String destURL = "://%s:%s/cgi-bin/backup/qboxRequest.cgi?subfunc=qbox&apply=1&setQboxGeneral=1&Qbox_enable=1&sid=%s";
			destURL = String.format(Locale.US, destURL, hostIP, hostPort, sid);
			
			if(server!=null&&server.getSSL().equals("1")){
				destURL = DEFINE_HTTPS + destURL;
			}
			else{
				destURL = DEFINE_HTTP +destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}
			
		
		return result;
	}
	/**
	 * Requests "stat" details for several files in one folder. The guard also rejects an empty
	 * path, an empty fileTotal or an empty name list. fileTotal is sent as given, so callers keep
	 * it equal to the number of names.
	 */
	public String getMediaFileMoreInfo(String hostIP, String hostPort, String sid,QCL_Server server,
			String path, String fileTotal, ArrayList<String> fileNameArrayList, int timeoutMillis,
				 QBW_CommandResultController commandResultController) {
		String result = "";
		
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("")
					|| sid == null || sid.equals("") || path == null || path.equals("")
					|| fileTotal == null || fileTotal.equals("") || fileNameArrayList == null || fileNameArrayList.size() == 0){
				if(commandResultController != null){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			// Each name is URL-encoded and joined with "&file_name=", which makes each name a
			// separate repeated parameter. For example ["a.jpg","b.png"] becomes
			// "a.jpg&file_name=b.png", and after the template's own "file_name=" the query reads
			// "file_name=a.jpg&file_name=b.png".
			String fileNameString = "";
			if(fileNameArrayList.size() > 0) {
			    for(int index = 0; index < fileNameArrayList.size(); index++){
				fileNameString = fileNameString + QCL_EncodeStringHelper.urlEncode(fileNameArrayList.get(index));
				if(index < fileNameArrayList.size() - 1){
				    fileNameString = fileNameString + "&file_name=" ;
				}
			    }
			}
			String destURL;
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=stat&sid=%s&path=%s&file_total=%s&file_name=%s";
			}else{
				destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=stat&sid=%s&path=%s&file_total=%s&file_name=%s";
			}

			// The path is URL-encoded here. The joined name string goes in as it is, because each
			// name in it was already encoded in the loop.
			destURL = String.format(Locale.US, destURL,hostIP, hostPort, sid,QCL_EncodeStringHelper.urlEncode(path),fileTotal,fileNameString);
			
			if(server != null && server.getSSL().equals("1")){
				destURL = DEFINE_HTTPS +destURL;
			}
			else{
				destURL = DEFINE_HTTP +destURL;
			}


			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}
			
		
		return result;
	}

	/**
	 * Sends qbox_sync_start for a channel number; the int fills a %s placeholder, which
	 * String.format renders in decimal, for example 3 becomes "3".
	 */
	public String setSyncStart(String hostIP, String hostPort, String sid, int channel,QCL_Server server,
							   int timeoutMillis, QBW_CommandResultController commandResultController) {

		String result = "";
		
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				
				return result;
			}
			String destURL;
			if( SyncUtils.isUseQsyncClustor(server.getQsyncVersion()) ){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_sync_start&sid=%s&channel=%s";
			}else{
				destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_sync_start&sid=%s&channel=%s";
			}
			
			destURL = String.format(Locale.US, destURL, hostIP, hostPort, sid,channel);
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}
			
		return result;
	}
	
	/**
	 * Sends qbox_sync_done. The channel argument is sent under the query name "number", not
	 * "channel" as in setSyncStart.
	 */
	public String setSyncDone(String hostIP, String hostPort, String sid,
                              int channel, QCL_Server server, int timeoutMillis,
                              QBW_CommandResultController commandResultController) {
		String result = "";
		
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				
				return result;
			}
			String destURL;
			if( SyncUtils.isUseQsyncClustor(server.getQsyncVersion()) ){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_sync_done&sid=%s&number=%s";
			}else{
				destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_sync_done&sid=%s&number=%s";
			}
			
			destURL = String.format(Locale.US, destURL, hostIP, hostPort, sid,channel);
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		
		return result;
	}
	/**
	 * Requests get_ad_info. The template is chosen outside the try, so server must be non-null.
	 */
	public String getAdInfo(String hostIP, String hostPort, String sid,QCL_Server server,
							int timeoutMillis, QBW_CommandResultController commandResultController) {
		
		String result = "";
		if (hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("")
				|| sid == null || sid.equals("")) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}

			return result;
		}
		
		String destURL;
		if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
			destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=get_ad_info&sid=%s";
		}else{
			destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=get_ad_info&sid=%s";
		}
		try {

			destURL = String.format(Locale.US, destURL, hostIP, hostPort, sid);

			if (server != null && server.getSSL().equals("1")) {
				destURL = DEFINE_HTTPS + destURL;
			} else {
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return result;	
	}
	/**
	 * Requests one page of users between lower and upper. Either bound being negative, or lower
	 * being greater than upper, is rejected with error 90; equal bounds are accepted.
	 */
	public String getUserList(String hostIP, String hostPort, String sid,
			QtsFileStationDefineValue.UserType userType,int lower,int upper,String netBios,String domain,String filter,QCL_Server server,
			int timeoutMillis, QBW_CommandResultController commandResultController) {
		String result = "";
		
		if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("") 
				|| lower < 0 || upper < 0 || lower > upper){
			if( commandResultController != null ){
				commandResultController.setErrorCode(90);
			}
			
			return result;
		}
		// Null domain and netBios become "". Both are then inserted without encoding, so callers
		// pass values that are already fit for a query string.
		if(domain == null){
			domain = "";
		}
		if(netBios == null){
			netBios = "";
		}
		// Only a non-null filter is URL-encoded; a null filter becomes an empty filter parameter.
		if(filter == null){
			filter = "";
		}else{
			filter = QCL_EncodeStringHelper.urlEncode(filter);
		}
		// user_type: LOCAL_USER=1, DOMAIN_USER=2
		int intUserType = 1;
		// Any other user type leaves intUserType at its initial 1, so it is sent like LOCAL_USER.
		switch (userType) {
		case LOCAL_USER:
			intUserType = 1;
			break;
		case DOMAIN_USER:
			intUserType = 2;
			break;
		default:
			break;
		}
		try{
			String destURL;
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_get_user_list&sid=%s&user_type=%s&lower=%s&upper=%s&netbios=%s&domain=%s&filter=%s";
			}else{
				destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_user_list&sid=%s&user_type=%s&lower=%s&upper=%s&netbios=%s&domain=%s&filter=%s";
			}

			// Numbers are turned into strings before formatting so every placeholder stays %s. For
			// example LOCAL_USER with 0 and 49 gives "user_type=1&lower=0&upper=49".
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid,Integer.toString(intUserType),Integer.toString(lower),Integer.toString(upper),netBios,domain,filter);
						
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		
		return result;
	}

	/**
	 * Asks whether folderName can become a shared team folder, through
	 * qbox_team_folder_check_nested. The filemanager URL is the default and is replaced only for
	 * Qsync-cluster servers.
	 */
	public String isFolderCanbeShare(String hostIP, String hostPort, String sid,String folderName,QCL_Server server,
			int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("") 
					|| folderName == null || folderName.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			String destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_team_folder_check_nested&sid=%s&path=%s";
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_check_nested&sid=%s&path=%s";
				// Only the qsync endpoint gets the path without its first slash, so "/Team" is
				// sent as "Team". The filemanager endpoint receives "/Team" unchanged. Only one
				// leading slash is removed.
				if(folderName.startsWith("/")){
					folderName = folderName.substring(1);
				}
			}
			destURL=String.format(Locale.US, destURL, hostIP, hostPort,sid,QCL_EncodeStringHelper.urlEncode(folderName));
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}
	
	/**
	 * Shares folderName with the listed targets through a POST. An empty target list is accepted,
	 * since only null is rejected. targetNumber is sent as given and is not derived from the list
	 * size.
	 */
	public String shareTo(String hostIP, String hostPort, String sid, int targetNumber,
			ArrayList<String> targetArrayList,String folderName,QCL_Server server,
			int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("") 
					|| targetNumber < 0 || targetArrayList == null || folderName == null || folderName.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			
			String post_string = "";
			// Targets are numbered from zero and URL-encoded, for example ["amy","bob"] gives
			// "&target_name0=amy&target_name1=bob". These parameters appear only in the POST body,
			// never in the URL.
			for(int i = 0 ; i < targetArrayList.size() ; i++){
				post_string += "&target_name"+i+"="+QCL_EncodeStringHelper.urlEncode(targetArrayList.get(i));
			}
			
			String destURL;
			// The qsync endpoint uses func qbox_team_folder_share_to, while the filemanager
			// endpoint uses qbox_share_to; both take the same four placeholders.
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_share_to&sid=%s&target_number=%s&file=%s";
			}
			else{
				destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_share_to&sid=%s&target_number=%s&file=%s";
			}
			destURL=String.format(Locale.US, destURL, hostIP, hostPort,sid,Integer.toString(targetNumber),QCL_EncodeStringHelper.urlEncode(folderName));
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}
			
			// the query part is sent as the POST body
			String []urlParts = destURL.split("\\?");
			if(urlParts!=null){
				destURL = urlParts[0];
				if(urlParts.length>1){
					// The body is the template's query followed by the target parameters. For
					// example "func=...&sid=s&target_number=2&file=T" plus "&target_name0=amy"
					// gives one ampersand-joined string, and the URL keeps only the part before
					// "?".
					post_string = urlParts[1]+post_string;
				}
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.post(mContext,destURL, post_string, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}
		return result;
	}
	
	/**
	 * Polls qbox_get_progress for the job identified by pid; the pid is inserted without encoding.
	 */
	public String getProcess(String hostIP, String hostPort, String sid, String pid,QCL_Server server,
			int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("") 
					|| pid == null || pid.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			String destURL;
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_get_progress&sid=%s&pid=%s";
			}
			else{	
				destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_progress&sid=%s&pid=%s";
			}
			destURL = String.format(Locale.US, destURL, hostIP, hostPort, sid,pid);
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}
	/**
	 * Fetches share details for a folder. On Qsync-cluster servers it uses
	 * qbox_team_folder_get_info with a "path" parameter in place of qbox_get_share_info with
	 * "file".
	 */
	public String getShareInfo(String hostIP, String hostPort, String sid,String folder,QCL_Server server,
			int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("") 
					|| folder == null || folder.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			String destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_share_info&sid=%s&file=%s";
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_get_info&sid=%s&path=%s";
				// String.replace removes every occurrence of "/home/.Qsync/", so
				// "/home/.Qsync/Team" is sent as "Team". This trimming happens only on the qsync
				// branch.
				folder = folder.replace("/home/.Qsync/", "");
			}
			destURL=String.format(Locale.US, destURL, hostIP, hostPort,sid,QCL_EncodeStringHelper.urlEncode(folder));
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}
	
	/**
	 * Accepts a share. The guard checks only id, so id must be non-empty even on the qsync branch,
	 * where displayName and shareId are sent and id is not.
	 */
	public String acceptShare(String hostIP, String hostPort, String sid,String id,String displayName,String shareId,QCL_Server server,
			int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("") 
					|| id == null || id.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			String destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_accept_share&sid=%s&event_id=%s";
			// Formatting happens inside each branch because the two templates take different
			// values: the qsync URL needs the encoded displayName and shareId, and the filemanager
			// URL needs id as event_id.
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_accept_share&sid=%s&display_name=%s&share_id=%s";
				destURL=String.format(Locale.US, destURL, hostIP, hostPort,sid,QCL_EncodeStringHelper.urlEncode(displayName),shareId);
			}
			else{
				destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid,id);
			}
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}
	
	/**
	 * Declines a share through either qbox_team_folder_deny_share or qbox_deny_share. The guard
	 * requires id, even where shareId is what gets sent.
	 */
	public String denyShare(String hostIP, String hostPort, String sid,String id,String shareId,QCL_Server server,
			int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("") 
					|| id == null || id.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			String destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_deny_share&sid=%s&event_id=%s";
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_deny_share&sid=%s&share_id=%s";
				// Swapping shareId into id lets the single format call below fill either template.
				// The qsync parameter is share_id and the filemanager one is event_id.
				id = shareId;
			}
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid,id);
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}
	
	/**
	 * Leaves a share. It follows denyShare's pattern: shareId replaces id on the qsync branch, and
	 * one shared format call serves both templates.
	 */
	public String leaveShare(String hostIP, String hostPort, String sid,String id,String shareId,QCL_Server server,
			int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("") 
					|| id == null || id.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			
			String destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_leave_share&sid=%s&event_id=%s";
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_leave_share&sid=%s&share_id=%s";
				id = shareId;
			}
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid,id);
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}
	/**
	 * Removes sharing through qbox_team_folder_unshare_ex or qbox_unshare. In both cases id fills
	 * share_id, with no swap as in denyShare.
	 */
	public String unshare(String hostIP, String hostPort, String sid,String id,QCL_Server server,
			int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("") 
				|| id == null || id.equals("")){
			if( commandResultController != null ){
				commandResultController.setErrorCode(90);
			}
			return result;
		}

		String destURL;
		if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
			destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_unshare_ex&sid=%s&share_id=%s";
		}else{
			destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_unshare&sid=%s&share_id=%s";
		}
		try{
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid,id);
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}
			
		
		return result;
	}
	

	/**
	 * Asks the server to delete one file or folder, with check_qbox_* parameters attached. Host,
	 * port, sid and server come from the session. A null session returns "" at once and never
	 * touches the controller. The response text is returned as received.
	 */
	public String deleteAfterCheck(QCL_Session session, String path, String fileName,boolean isFolder, long fileSize, long fileModifyTime,int timeoutMillis,
			 QBW_CommandResultController commandResultController){
		if( session == null )
			return "";
		
		QCL_Server server = session.getServer();
		
		String destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=delete&sid=%s&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=1";
		
		// Four templates are possible. A folder uses filemanager/utilRequest.cgi, or
		// qsync/utilRequest.cgi on Qsync-cluster servers, with check_qbox_file_type=1 and six
		// placeholders. A file uses the matching CGI with check_qbox_file_type=0 plus size and
		// time, eight placeholders in all.
		if(isFolder){
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/utilRequest.cgi?func=delete&sid=%s&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=1";
			}
		}else{
			destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=delete&sid=%s&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=0&check_qbox_file_size=%s&check_qbox_file_time=%s";
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/utilRequest.cgi?func=delete&sid=%s&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=0&check_qbox_file_size=%s&check_qbox_file_time=%s";
			}
		}

		// The combined path comes from SyncUtils.formatPath on the raw path and name, before
		// either is encoded. All three strings are then URL-encoded separately.
		String  pathString = SyncUtils.formatPath(path, fileName);
		fileName = QCL_EncodeStringHelper.urlEncode(fileName);
		path = QCL_EncodeStringHelper.urlEncode(path);
		pathString = QCL_EncodeStringHelper.urlEncode(pathString);
		// The modify time is divided by 1000 with integer division, so 1234567 becomes 1234 before
		// it fills check_qbox_file_time.
		fileModifyTime = fileModifyTime / 1000;
		String result = "";
		try{
			// Eight arguments are always passed. The folder templates use only the first six, and
			// String.format ignores the extra size and time. The int port fills a %s placeholder.
			destURL = String.format(Locale.US, destURL, session.getServerHost(), session.getPortInt(), session.getSid(), fileName, path, pathString, fileSize, fileModifyTime);
			
			if(server!=null&&server.getSSL().equals("1")){
				destURL = DEFINE_HTTPS + destURL;
			}
			else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}
		return result;
	}

	/**
	 * Stats one named entry in a folder and can ask for privileges. Every server version uses
	 * filemanager/utilRequest.cgi, because there is no qsync branch.
	 */
	public String getFileStat(String hostIP, String hostPort, String sid,
			String path, String backupFolderName,QtsFileStationDefineValue.PrivilegeType privilegeType,QCL_Server server,
			int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("") 
				|| path == null || path.equals("") || backupFolderName == null || backupFolderName.equals("")){
			if( commandResultController != null ){
				commandResultController.setErrorCode(90);
			}
			return result;
		}
		String privilegeTypeString = String.valueOf(0);
		// DO_NOT_GET maps to 0 and GET to 1. Any other value keeps the initial "0", so it is
		// treated as DO_NOT_GET.
		switch (privilegeType) {
		case DO_NOT_GET:
			privilegeTypeString = String.valueOf(0);
			break;
		case GET:
			privilegeTypeString = String.valueOf(1);
			break;
		default:
			break;
		}
		try{
			String destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=stat&sid=%s&path=%s&file_total=1&file_name=%s&get_privilege=%s";
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid,QCL_EncodeStringHelper.urlEncode(path),QCL_EncodeStringHelper.urlEncode(backupFolderName),privilegeTypeString);			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}

	/**
	 * Lists one page of events. The bounds are checked as in getUserList, and eventStatus is sent
	 * unchecked. Qsync-cluster servers use qbox_team_folder_get_list; other servers use
	 * qbox_get_my_event.
	 */
	public String getMyEvent(String hostIP, String hostPort, String sid,
			QtsFileStationDefineValue.EventType eventType, int eventStatus, int lower, int upper,QCL_Server server,
			int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("")
				 || lower < 0 || upper < 0 || lower > upper){
			if( commandResultController != null ){
				commandResultController.setErrorCode(90);
			}
			
			return result;
		}
		
		String eventTypeString = String.valueOf(0);
		// ALL maps to 0, and SEND, RECEIVE, SHARE and SHARED map to 1, 2, 4 and 8. Any other value
		// keeps 0, like ALL.
		switch (eventType) {
		case ALL:
			eventTypeString = String.valueOf(0);
			break;
		case SEND:
			eventTypeString = String.valueOf(1);
			break;
		case RECEIVE:
			eventTypeString = String.valueOf(2);
			break;
		case SHARE:
			eventTypeString = String.valueOf(4);
			break;
		case SHARED:
			eventTypeString = String.valueOf(8);
			break;
		default:
			break;
		}
		
		String destURL;
		if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
			destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_get_list&sid=%s&event_type=%s&event_status=%s&lower=%s&upper=%s";
		}else{
			destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_my_event&sid=%s&event_type=%s&event_status=%s&lower=%s&upper=%s";
		}
		try{
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid,eventTypeString,Integer.toString(eventStatus),Integer.toString(lower),Integer.toString(upper));
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}
	/**
	 * Removes an event by id with qbox_remove_event, which has the same func name on both CGIs;
	 * only the path differs by server version.
	 */
	@QsyncAnnotation.CGI(version = "4.2")
	public String removeEvent(String hostIP, String hostPort, String sid,String id,QCL_Server server,
			int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{	
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("") 
					|| id == null || id.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			String destURL;
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_remove_event&sid=%s&event_id=%s";
			}else{
				destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_remove_event&sid=%s&event_id=%s";
			}
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid,id);
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}
	/**
	 * Lists members of a share in pages. The guard adds shareId to the usual bound checks.
	 */
	public String getShareMember(String hostIP, String hostPort, String sid,
			String shareId,int lower,int upper,QtsFileStationDefineValue.UserType userType,String netBios,String domain,String filter,QCL_Server server,
			int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("")
				|| shareId == null || shareId.equals("") || lower < 0 || upper < 0 || lower > upper){
			if( commandResultController != null ){
				commandResultController.setErrorCode(90);
			}
			return result;
		}
		// Unlike getUserList, domain, netBios and filter are all encoded after a null becomes "",
		// so callers pass them raw.
		if(domain == null){
			domain = "";
		}
		if(netBios == null){
			netBios = "";
		}
		if(filter == null){
			filter = "";
		}
		domain = QCL_EncodeStringHelper.urlEncode(domain);
		netBios = QCL_EncodeStringHelper.urlEncode(netBios);
		filter = QCL_EncodeStringHelper.urlEncode(filter);
		
		int intUserType = 1;
		switch (userType) {
		case LOCAL_USER:
			intUserType = 1;
			break;
		case DOMAIN_USER:
			intUserType = 2;
			break;
		default:
			break;
		}
		
		String destURL;
		if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
			destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_get_member&sid=%s&share_id=%s&lower=%s&upper=%s&user_type=%s&netbios=%s&domain=%s&filter=%s";
		}else{
			destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_share_member&sid=%s&share_id=%s&lower=%s&upper=%s&user_type=%s&netbios=%s&domain=%s&filter=%s";
		}
		try{

			// Argument order follows this template, which puts lower and upper before user_type,
			// the reverse of getUserList. The formatted string is, for example,
			// "share_id=7&lower=0&upper=19&user_type=2&...".
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid,shareId,Integer.toString(lower),Integer.toString(upper),Integer.toString(intUserType),netBios,domain,filter);

			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}
	
	/**
	 * Adds or removes members of a share through a POST. userNumber is sent as given, apart from
	 * the list. Names are taken from getEncodedName and inserted without further encoding.
	 */
	public String setShareMember(String hostIP, String hostPort, String sid,
			String shareId,int userNumber,ArrayList<ShareMemberInfo> shareMemberInfoArrayList,QCL_Server server, int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("")
					|| shareId == null || shareId.equals("") || shareMemberInfoArrayList == null){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			String post_string = "";
			String shareEventAction = "";
			
			for(int i = 0 ; i < shareMemberInfoArrayList.size() ; i++){
				
				ShareMemberInfo shareMemberInfo = shareMemberInfoArrayList.get(i);
				
				String name = shareMemberInfo.getEncodedName();
			
				// KICK_OUT becomes action "0". SHARE_TO and every other action become "1".
				switch (shareMemberInfo.getEventAction()) {
				case KICK_OUT:
					shareEventAction = "0";
					break;
				case SHARE_TO:
					shareEventAction = "1";
					break;
				default:
					shareEventAction = "1";
					break;
				}
					// Members are numbered from zero. A kicked member also carries its event id,
					// for example "&action0=1&user0=amy&action1=0&user1=bob&event_id1=42".
					post_string += "&action"+i+"="+shareEventAction+"&user"+i+"="+name;
					if(shareEventAction.equals("0")){
						post_string = post_string + "&event_id"+i+"="+shareMemberInfo.getEventId();
					}

			}
			
			String destURL;
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_team_folder_set_member&sid=%s&share_id=%s&user_number=%s";
			}else{
				destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_set_share_member&sid=%s&share_id=%s&user_number=%s";
			}

			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid,shareId,Integer.toString(userNumber));
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}
			
			// the query part is sent as the POST body
			String []urlParts = destURL.split("\\?");
			if(urlParts!=null){
				destURL = urlParts[0];
				if(urlParts.length>1){
					// As in shareTo, the template's query comes first in the body and the
					// per-member parameters follow, while the URL is cut at "?".
					post_string = urlParts[1]+post_string;
				}
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.post(mContext, destURL, post_string, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}
	/**
	 * Reads the share policy with qbox_get_policy. The qsync and filemanager URLs differ only in
	 * the CGI path.
	 */
	public String getSharePolicy(String hostIP, String hostPort, String sid,QCL_Server server, int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}

			String destURL;
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_get_policy&sid=%s";
			}else{
				destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_policy&sid=%s";
			}
			
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid);
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}
	
	/**
	 * Sets the share policy as a number: CHECK is 16, DENY 32 and ALLOW 64. Any other value stays
	 * at the initial 16, the same as CHECK.
	 */
	public String setSharePolicy(String hostIP, String hostPort, String sid,QtsFileStationDefineValue.SharePolicy sharePolicy,QCL_Server server, int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("")){
			if( commandResultController != null ){
				commandResultController.setErrorCode(90);
			}
			return result;
		}
		String policyString = "";
		policyString = Integer.toString(16);
		
		switch (sharePolicy) {
		case CHECK:
			policyString = Integer.toString(16);
			break;
		case DENY:
			policyString = Integer.toString(32);
			break;
		case ALLOW:
			policyString = Integer.toString(64);
			break;
		default:
			break;
		}
		try{
			String destURL;
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_set_policy&sid=%s&share_policy=%s";
			}else{
				destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_set_policy&sid=%s&share_policy=%s";
			}
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid,policyString);
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}
	
	/**
	 * Fetches the path of a share by shareId. For every server version the request goes to
	 * filemanager/utilRequest.cgi with qbox_get_share_path.
	 */
	public String getSharePath(String hostIP, String hostPort, String sid,String shareId,QCL_Server server, int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("") 
					|| shareId == null || shareId.equals("") ){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			String destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_share_path&sid=%s&share_id=%s";
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
			}
			destURL=String.format(Locale.US, destURL, hostIP, hostPort,sid,shareId);
			
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);
		}catch(Exception e){
			DebugLog.log(e);
		}	
		return result;
	}
	
	/**
	 * Requests qbox_get_nas_status. Exceptions here go to printStackTrace, not DebugLog, so they
	 * do not appear in the app's debug log.
	 */
	public String getNasStatus(String hostIP, String hostPort, String sid,QCL_Server server, int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			String destURL;
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){

				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=qbox_get_nas_status&sid=%s";
			}else{
				destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_nas_status&sid=%s";
			}
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid);
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);

		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends only the sid to the CGI, without a func parameter, to either qsyncsrv.cgi or
	 * filemanager utilRequest.cgi.
	 */
	public String getVerifyNasStatus(String hostIP, String hostPort, String sid, QCL_Server server, int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			String destURL;
			if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
				destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?sid=%s";
			}else{
				destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?sid=%s";
			}
			
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid);
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);

		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Requests get_transcode_information, always from qsync/qsyncsrv.cgi whatever the server's
	 * Qsync version.
	 */
	public String getCayinTranscode(String hostIP, String hostPort, String sid, QCL_Server server, int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			
			String destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=get_transcode_information&sid=%s";
			
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid);
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);

		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Requests the Qsync log from qsync/qboxRequest.cgi. The start and end seconds are sent as the
	 * lower and upper parameters.
	 */
	public String getXmlQsyncLog(String hostIP, String hostPort, String sid, long startUtcSecond, long endUtcSecond, String userName, String hostName, String action, String fileFolderName, String logType, QCL_Server server, int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("") || sid == null || sid.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				return result;
			}
			// userName, hostName and fileFolderName are URL-encoded here. action and logType are
			// inserted as given, so callers must supply values that are already fit for a query
			// string.
			userName = QCL_EncodeStringHelper.urlEncode(userName);
			hostName = QCL_EncodeStringHelper.urlEncode(hostName);
			fileFolderName = QCL_EncodeStringHelper.urlEncode(fileFolderName);
			String destURL = "://%s:%s/cgi-bin/qsync/qboxRequest.cgi?sid=%s&subfunc=qbox&sort=1&genQboxLog=1&lower=%s&upper=%s&filteruser=%s&computer=%s&filteraction=%s&keyword=%s&type=%s";
			destURL=String.format(Locale.US, destURL, hostIP, hostPort, sid,startUtcSecond, endUtcSecond, userName, hostName, action, fileFolderName, logType);
			if( server!=null && server.getSSL().equals("1") ){
				destURL = DEFINE_HTTPS + destURL;
			}else{
				destURL = DEFINE_HTTP + destURL;
			}

			DebugLog.log(TAG + "destUrl: " + destURL);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);

		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Logs in through qsync/authLogin.cgi with serviceKey=1 and r=1 and returns the raw response.
	 * The username is URL-encoded and the password goes through ezEncode, as in Login.
	 */
	public String getAuthSid(String hostIP, String hostPort, QCL_Server server, int timeoutMillis, QBW_CommandResultController commandResultController){
		String result = "";
		try{
			if(hostIP == null || hostIP.equals("") || hostPort == null || hostPort.equals("")){
				if( commandResultController != null ){
					commandResultController.setErrorCode(90);
				}
				
				return result;
			}
			// As in Login, a null server throws here once host and port pass. This happens inside
			// the try, though, so the exception is only printed and "" is returned.
			String userName = server.getUsername();
			String userPwd = server.getPassword();
			String userNameString = QCL_EncodeStringHelper.urlEncode(userName);
			String userPwdString = QCL_PasswordEncode.ezEncode(userPwd);
			String destURL = "://%s:%s/cgi-bin/qsync/authLogin.cgi?user=%s&serviceKey=1&pwd=%s&r=1";
			destURL = String.format(Locale.US, destURL, hostIP, hostPort, userNameString, userPwdString);
			
			if(server!=null&&server.getSSL().equals("1")){
				destURL = DEFINE_HTTPS + destURL;
			}
			else{
				destURL = DEFINE_HTTP + destURL;
			}

			// the query carries the encoded password, so only the part before it is logged
			DebugLog.log(TAG + "destUrl: " + destURL.split("\\?")[0]);
			result = HttpRequestUtil.get(mContext, destURL, timeoutMillis, server, commandResultController);

		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * Starts a single-file download as a POST and returns the open connection, or null when
	 * postAndGetConnection throws an IOException. The URL ends at "?", and func, sid and the
	 * source fields travel in the body.
	 */
	public static HttpURLConnection genPostUrlDownloadOneFile(QCL_Session session, String sourcePath, String sourceFile){
		String destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?";
		// session.getServer() is dereferenced here before the later null check, so the session
		// must carry a server.
		if(SyncUtils.isUseQsyncClustor(session.getServer().getQsyncVersion())){
			destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?";
		}
		destURL=String.format(Locale.US, destURL, session.getServerHost(), session.getPortInt());
		if(session.getServer()!=null&&session.getServer().getSSL().equals("1")){
			destURL = DEFINE_HTTPS + destURL;
		}else{
			destURL = DEFINE_HTTP + destURL;
		}
		
		// sourcePath and sourceFile are inserted unencoded, so callers pass encoded values.
		// source_total is fixed at 1 through %d.
		String post_string = "func=download&sid=%s&isfolder=0&source_path=%s&source_file=%s&source_total=%d";
		post_string = String.format(Locale.US, post_string, session.getSid(),sourcePath,sourceFile,1);
		try {
			return HttpRequestUtil.postAndGetConnection(destURL, session, post_string);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds, but does not send, the GET form of the same single-file download. The query matches
	 * the POST body of genPostUrlDownloadOneFile.
	 */
	public static String genUrlDownloadOneFile(QCL_Session session, String sourcePath, String sourceFile){
		String destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=download&sid=%s&isfolder=0&source_path=%s&source_file=%s&source_total=%d";
		if(SyncUtils.isUseQsyncClustor(session.getServer().getQsyncVersion())){
			destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=download&sid=%s&isfolder=0&source_path=%s&source_file=%s&source_total=%d";
		}
		destURL=String.format(Locale.US, destURL, session.getServerHost(), session.getPortInt(), session.getSid(),sourcePath,sourceFile,1);
		
		if(session.getServer()!=null&&session.getServer().getSSL().equals("1")){
			destURL = DEFINE_HTTPS + destURL;
		}else{
			destURL = DEFINE_HTTP + destURL;
		}
		return destURL;
	}
	
	/**
	 * Builds, but does not send, a thumbnail URL for one file at the given size. The qsync variant
	 * also adds option=3. The path and name are used unencoded.
	 */
	public static String genUrlGetThumb(QCL_Session session, String sourcePath, String sourceFile, int size){
		String destURL = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=get_thumb&sid=%s&path=%s&name=%s&size=%d";
		if(SyncUtils.isUseQsyncClustor(session.getServer().getQsyncVersion())){
			destURL = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=get_thumb&sid=%s&path=%s&name=%s&size=%d&option=3";
		}
		destURL = String.format(Locale.US, destURL, session.getServerHost(), session.getPortInt(), session.getSid(), sourcePath, sourceFile, size);
		
		if(session.getServer()!=null && session.getServer().getSSL().equals("1")) {
			destURL = DEFINE_HTTPS + destURL;
		}else {
			destURL = DEFINE_HTTP + destURL;
		}
		return destURL;
	}

	/**
	 * Passes the server's unique id, its certificate-pass flag and the Context to
	 * QCL_QNAPCommonResource.setConnectionInfo; when server is null it does nothing.
	 */
	private void setConnectionInfo(HttpsURLConnection conn,QCL_Server server,String logTag){
		if(server!=null){
			QCL_QNAPCommonResource.setConnectionInfo(conn, server.getUniqueID(), server.isSslCertificatePass(), mContext);
		}
	}
	
	// maps a command result code to the login result code
	public static int CommandResultCodeToLoginResultCode(int commandResultCode) {
		// 81 maps to 0; 85 and 104 map to 1; 84 maps to 48; 94 maps to 6; 95 maps to 61; 98, 99,
		// 101 and 103 map to 70; 102 maps to 41; 112 maps to 129. Every other code, including the
		// 90 set by the guards in this class, falls to the default 2.
		int loginResultCode;
		switch (commandResultCode) {
		case 81:
			loginResultCode = 0;
			break;
		case 85:
		case 104:
			loginResultCode = 1;
			break;
		case 84:
			loginResultCode = 48;
			break;
		case 94:
			loginResultCode = 6;
			break;
		case 95:
			loginResultCode = 61;
			break;
		case 98:
		case 99:
		case 101:
		case 103:
			loginResultCode = 70;
			break;
		case 102:
			loginResultCode = 41;
			break;
		case 112:
			loginResultCode = 129;
			break;
		default:
			loginResultCode = 2;
			break;
		}
		return loginResultCode;
	}
}
