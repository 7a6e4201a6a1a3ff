/*
 * Sends video transcoding requests to the NAS and reads back the results. Each method builds a GET
 * URL from the session's SSL prefix, host and port, a CGI file chosen by the server's Qsync
 * version, and URL-encoded parameters. It sends the URL through HttpRequestUtil with 30000 as the
 * timeout and logs both the URL and the reply. Queue, delete and cancel calls wrap the reply in a
 * NasDaemonTaskState, the status call fills a list the caller passes in, and the capability call
 * sets three flags. Exceptions are logged and the default object or -1 is returned.
 */
package com.zendavel.qsyncpro.controller;

import android.content.Context;

import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.filestation.HttpRequestConfig;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoTranscodeController {
	/**
	 * Bit flags that are combined with | into the mask parameter of addToQueue. 480 uses 0x08 and
	 * 720 uses 0x04, so bit order differs from size order. RESOLUTION_360 | RESOLUTION_1080 is
	 * 0x12, which is sent as mask=18.
	 */
	public final static int RESOLUTION_240 = 0x01;
	public final static int RESOLUTION_360 = 0x02;
	public final static int RESOLUTION_480 = 0x08;
	public final static int RESOLUTION_720 = 0x04;
	public final static int RESOLUTION_1080 = 0x10;
	
	public final static int ON_THE_FLY_OKAY = 0;
	public final static int ON_THE_FLY_ERROR_UNKNOWN = 1;
	public final static int ON_THE_FLY_ERROR_RESOURCE_FULL = 2;
	
	/**
	 * Asks the server to queue the given files in path. The returned state stays at its defaults
	 * if building, sending or parsing fails.
	 */
	public static NasDaemonTaskState addToQueue(Context context, QCL_Session qclSession, String path, ArrayList<String> filenameList, int resolutionFlag){
		NasDaemonTaskState state = new NasDaemonTaskState();
		
		try {
			// cgiFile is placed directly before "func=", so the string it returns must already end
			// where query parameters can begin.
			String cgiFile = HttpRequestConfig.getCgiFile(qclSession.getServer().getQsyncVersion());
			String encodePath = URLEncoder.encode(path, "UTF-8");
			encodePath = HttpRequestUtil.replaceBlank(encodePath);
			
			String addFilename = "";		
	        for(String filename : filenameList){
	        	// Adds one filename parameter per entry, and total carries the count; an empty
	        	// list sends total=0 and no filename. For "b c.mp4", URLEncoder gives "b+c.mp4",
	        	// and replaceBlank is applied after that.
	        	addFilename += "&filename="+HttpRequestUtil.replaceBlank(URLEncoder.encode(filename, "UTF-8"));
	        }
	        
	        // Uses the Qsync session id when it is not empty and the general sid otherwise; op=3
	        // and subop=0 are fixed for this call.
	        String destUrl = qclSession.getSSL() + qclSession.getServerHost() + qclSession.getPort() + cgiFile 
	        		+ "func=video_ml_queue" + "&sid=" + (qclSession.getQsyncSid().isEmpty() ? qclSession.getSid() : qclSession.getQsyncSid())
	        		+ "&op=3" + "&subop=0" + "&path=" + encodePath 
	        		+ "&total=" + filenameList.size() + addFilename;
	        
	        // A flag of 0 or less leaves mask out of the URL.
	        if(resolutionFlag > 0){
	        	destUrl += "&mask=" + resolutionFlag;
	        }
	        
	        DebugLog.log("destUrl: " + destUrl);
	        	
	        String response = HttpRequestUtil.get(context, destUrl, 30000, qclSession.getServer(), new QBW_CommandResultController());
	        
	        DebugLog.log("response: " + response);
	        state.parse(response);
		} catch (Exception e) {
			DebugLog.log(e);
		}
		
		return state;
	}
	
	/**
	 * Follows the same steps as addToQueue but calls delete_transcode, which names its parameters
	 * file_name and file_total and always sends mode=2.
	 */
	public static NasDaemonTaskState deleteTransCode(Context context, QCL_Session qclSession, String path, ArrayList<String> filenameList){
		NasDaemonTaskState state = new NasDaemonTaskState();
		
		try {
			String cgiFile = HttpRequestConfig.getCgiFile(qclSession.getServer().getQsyncVersion());
			String encodePath = URLEncoder.encode(path, "UTF-8");
			encodePath = HttpRequestUtil.replaceBlank(encodePath);
			
			String addFilename = "";		
	        for(String filename : filenameList){
	        	addFilename += "&file_name="+HttpRequestUtil.replaceBlank(URLEncoder.encode(filename, "UTF-8"));
	        }
	        
	        String destUrl = qclSession.getSSL() + qclSession.getServerHost() + qclSession.getPort() + cgiFile 
	        		+ "func=delete_transcode" + "&sid=" + (qclSession.getQsyncSid().isEmpty() ? qclSession.getSid() : qclSession.getQsyncSid())
	        		+ "&path=" + encodePath 
	        		+ "&file_total=" + filenameList.size() + "&mode=2" + addFilename;
	        
	        DebugLog.log("destUrl: " + destUrl);
	        	
	        String response = HttpRequestUtil.get(context, destUrl, 30000, qclSession.getServer(), new QBW_CommandResultController());
	        
	        DebugLog.log("response: " + response);
	        state.parse(response);
		} catch (Exception e) {
			DebugLog.log(e);
		}
		
		return state;
	}
	
	/**
	 * Calls the same video_ml_queue function as addToQueue, with op=5 and without subop or mask.
	 */
	public static NasDaemonTaskState deleteFromQueue(Context context, QCL_Session qclSession, String path, ArrayList<String> filenameList){
		NasDaemonTaskState state = new NasDaemonTaskState();
		
		try {
			String cgiFile = HttpRequestConfig.getCgiFile(qclSession.getServer().getQsyncVersion());
			String encodePath = URLEncoder.encode(path, "UTF-8");
			encodePath = HttpRequestUtil.replaceBlank(encodePath);
			
			String addFilename = "";		
	        for(String filename : filenameList){
	        	addFilename += "&filename="+HttpRequestUtil.replaceBlank(URLEncoder.encode(filename, "UTF-8"));
	        }
	        
	        String destUrl = qclSession.getSSL() + qclSession.getServerHost() + qclSession.getPort() + cgiFile 
	        		+ "func=video_ml_queue" + "&sid=" + (qclSession.getQsyncSid().isEmpty() ? qclSession.getSid() : qclSession.getQsyncSid())
	        		+ "&op=5" + "&path=" + encodePath + "&total=" + filenameList.size() + addFilename;
	        
	        DebugLog.log("destUrl: " + destUrl);
	        	
	        String response = HttpRequestUtil.get(context, destUrl, 30000, qclSession.getServer(), new QBW_CommandResultController());
	        
	        DebugLog.log("response: " + response);
	        state.parse(response);
		} catch (Exception e) {
			DebugLog.log(e);
		}
		
		return state;
	}
	
	/**
	 * One running on-the-fly transcode taken from the datas array of the est_transcode reply; pid
	 * starts at -1 and the strings start empty.
	 */
	public static class OnTheFlyTranscodeTaskData {
		private int pid = -1;
    	private String ip = "";
    	private String username = "";
    	private String tag = "";
    	private String resolution = "";
    	
		public int getPid() {
			return pid;
		}
		
		public void setPid(int pid) {
			this.pid = pid;
		}
		
		public String getIp() {
			return ip;
		}
		
		public void setIp(String ip) {
			this.ip = ip;
		}
		
		public String getUsername() {
			return username;
		}
		
		public void setUsername(String username) {
			this.username = username;
		}
		
		public String getTag() {
			return tag;
		}
		
		public void setTag(String tag) {
			this.tag = tag;
		}
		
		public String getResolution() {
			return resolution;
		}
		
		public void setResolution(String resolution) {
			this.resolution = resolution;
		}        	
	}
	
	/**
	 * Returns the est value from the reply, or -1 when the reply has no est or anything throws.
	 * When taskList is given, it is refilled with one entry for each element of datas.
	 */
	public static int fetchOnTheFlyTranscodeStatus(Context context, QCL_Session qclSession, String path, String filename, ArrayList<OnTheFlyTranscodeTaskData> taskList){
		int status = -1;	//-1: unknown error
		
		try {
			String cgiFile = HttpRequestConfig.getCgiFile(qclSession.getServer().getQsyncVersion());
			String encodePath = URLEncoder.encode(path, "UTF-8");
			encodePath = HttpRequestUtil.replaceBlank(encodePath);
			
			String encodeFilename = URLEncoder.encode(filename, "UTF-8");
			encodeFilename = HttpRequestUtil.replaceBlank(encodeFilename);
				
	        // Uses the general sid only, as kill_transcode and hwts below also do, and sends
	        // mask=2 as a fixed value.
	        String destUrl = qclSession.getSSL() + qclSession.getServerHost() + qclSession.getPort() + cgiFile 
	        		+ "func=est_transcode" + "&sid=" + qclSession.getSid()
	        		+ "&mask=2" + "&path=" + encodePath + "&filename=" + encodeFilename;
	        	        
	        DebugLog.log("destUrl: " + destUrl);
	        	
	        String response = HttpRequestUtil.get(context, destUrl, 30000, qclSession.getServer(), new QBW_CommandResultController());
	        
	        DebugLog.log("response: " + response);
	        
	        JSONObject json = new JSONObject(response);
	        if(json.has("est")){
	        	status = json.getInt("est");
	        	
	        	// The list is cleared only when datas is present, so a reply without it leaves the
	        	// caller's earlier entries in place.
	        	if(taskList!=null && json.has("datas")){
	        		taskList.clear();
	        		
	        		JSONArray dataArray = json.getJSONArray("datas");
	        		for(int i = 0; i < dataArray.length(); i++){
	        			JSONObject dataObj = dataArray.getJSONObject(i);
	        			
	        			OnTheFlyTranscodeTaskData data = new OnTheFlyTranscodeTaskData();
	        			// All five keys must exist with the expected type. A missing key throws,
	        			// which leaves status already set from est and taskList holding only the
	        			// entries added before the failure.
	        			data.setPid(dataObj.getInt("pid"));
	        			data.setIp(dataObj.getString("ip"));
	        			data.setUsername(dataObj.getString("username"));
	        			data.setTag(dataObj.getString("tag"));
	        			data.setResolution(dataObj.getString("resolution"));
	        			
	        			taskList.add(data);
	        		}
	        	}
	        	
	        }else{
	        	status = -1;
	        }
		}catch (Exception e) {
			DebugLog.log(e);
		}
		
		return status;
	}
	
	/**
	 * Asks the server to stop the transcode with this pid, for example
	 * String.valueOf(task.getPid()) from the status list. The pid is appended as given, without
	 * URL encoding.
	 */
	public static NasDaemonTaskState cancelOnTheFlyTranscode(Context context, QCL_Session qclSession, String pid){
		NasDaemonTaskState state = new NasDaemonTaskState();
		
		try {
			String cgiFile = HttpRequestConfig.getCgiFile(qclSession.getServer().getQsyncVersion());
			
	        String destUrl = qclSession.getSSL() + qclSession.getServerHost() + qclSession.getPort() + cgiFile 
	        		+ "func=kill_transcode" + "&sid=" + qclSession.getSid()
	        		+ "&pid=" + pid;
	        	        
	        DebugLog.log("destUrl: " + destUrl);
	        	
	        String response = HttpRequestUtil.get(context, destUrl, 30000, qclSession.getServer(), new QBW_CommandResultController());
	        
	        DebugLog.log("response: " + response);
	        state.parse(response);
		}catch (Exception e) {
			DebugLog.log(e);
		}
		
		return state;
	}
	
	public static class VideoTranscodeCapability {
		private boolean hasHardwareTranscodeSupport = false;
		private boolean isQtranscodeInstalled = false;
		private boolean isMmCodexInstalled = false;
		
		public boolean hasHardwareTranscodeSupport() {
			return hasHardwareTranscodeSupport;
		}
		
		public void setHasHardwareTranscodeSupport(boolean hasHardwareTranscodeSupport) {
			this.hasHardwareTranscodeSupport = hasHardwareTranscodeSupport;
		}
		
		public boolean isQtranscodeInstalled() {
			return isQtranscodeInstalled;
		}
		
		public void setQtranscodeInstalled(boolean isQtranscodeInstalled) {
			this.isQtranscodeInstalled = isQtranscodeInstalled;
		}
		
		public boolean isMmCodexInstalled() {
			return isMmCodexInstalled;
		}
		
		public void setMmCodexInstalled(boolean isMmCodexInstalled) {
			this.isMmCodexInstalled = isMmCodexInstalled;
		}
	}
	
	/**
	 * Each flag starts false and is set only when the reply carries its key with the value 1.
	 */
	public static VideoTranscodeCapability fetchCapability(Context context, QCL_Session qclSession){
		VideoTranscodeCapability capability = new VideoTranscodeCapability();
		
		try {
			String cgiFile = HttpRequestConfig.getCgiFile(qclSession.getServer().getQsyncVersion());
			
	        String destUrl = qclSession.getSSL() + qclSession.getServerHost() + qclSession.getPort() + cgiFile 
	        		+ "func=hwts&sid=" + qclSession.getSid();
	        
	        DebugLog.log("destUrl: " + destUrl);
	        	
	        String response = HttpRequestUtil.get(context, destUrl, 30000, qclSession.getServer(), new QBW_CommandResultController());
	        
	        DebugLog.log("response: " + response);
	        
	        JSONObject json = new JSONObject(response);
	        // A key that is absent, or has any value other than 1, leaves its flag false. A
	        // non-integer value throws, and flags set before that point stay set.
	        if(json.has("medialibHWTS") && json.getInt("medialibHWTS") == 1){
	        	capability.setHasHardwareTranscodeSupport(true);
	        }
	        
	        if(json.has("QTranscode") && json.getInt("QTranscode") == 1){
	        	capability.setQtranscodeInstalled(true);
	        }
	        
	        if(json.has("mmCodex") && json.getInt("mmCodex") == 1){
	        	capability.setMmCodexInstalled(true);
	        }
		} catch (Exception e) {
			DebugLog.log(e);
		}
		
		return capability;
	}
}
