/*
 * Builds form-encoded POST bodies that start, poll and cancel archive compression and extraction
 * on a file-station CGI, and turns the JSON replies into NasDaemonTaskState objects or integer
 * status codes. Each static method gets the CGI path from the session server's Qsync version, puts
 * the session's SSL, host and port values in front of it, and posts the body with a 30000 ms
 * timeout through HttpRequestUtil. The nested enums hold the literal strings sent as option
 * values, and their wrapper classes pair one enum value with a description. The start calls return
 * a task state, while the status and cancel calls take a pid. No state is shared between calls.
 */
package com.zendavel.qsyncpro.controller;

import android.content.Context;

import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.filestation.HttpRequestConfig;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZipController {
	/**
	 * Integer status values. Of these, only FAILURE is returned by code shown here: both cancel
	 * methods fall back to it when no status can be read.
	 */
	public static final int PROCESSING = 6;
	public static final int SUCCESS = 1;
	public static final int FAILURE = 0;
	public static final int PERMISSION_DENIED = 4;
	public static final int REQUIRE_PASSWORD = 17;
	public static final int READ_DELETABLE = 46;
    /**
     * Pairs an EnumExtractPathMode with a description. Request building reads only
     * getValue().toString(), so the description never reaches the server.
     */
    public static class ExtractPathMode extends EnumContextBase
    {
    	private EnumExtractPathMode mEnumValue = null;
    	public ExtractPathMode(EnumExtractPathMode retValue, String description) {
    		super(description);
    		setValue(retValue);
    	}
    	public EnumExtractPathMode getValue() {
			return mEnumValue;
		}

		public void setValue(EnumExtractPathMode mEnumValue) {
			this.mEnumValue = mEnumValue;
		}
    }
    public static enum EnumExtractPathMode
    {
    	PATHMODE_FULL("full"),
    	PATHMODE_NONE("none");
    	/**
    	 * The "full" initializer runs before the constructor body, which always overwrites it, so
    	 * every constant ends up with its own string.
    	 */
    	private String mData = "full";
    	/**
    	 * Each constant's string is the exact path_mode value sent by extract.
    	 */
    	EnumExtractPathMode(String data) {
    		mData = data;
        }
    	@Override
    	public String toString() {
    		return mData;
    	}
    }
    public static class CompressUpdateMode extends EnumContextBase
    {
    	private EnumCompressUpdateMode mEnumValue = null;
    	public CompressUpdateMode(EnumCompressUpdateMode retValue, String description) {
    		super(description);
    		setValue(retValue);
    	}
    	public EnumCompressUpdateMode getValue() {
			return mEnumValue;
		}

		public void setValue(EnumCompressUpdateMode mEnumValue) {
			this.mEnumValue = mEnumValue;
		}
    }
    /**
     * toString gives the numeric string sent as the compress "mode" field. When no mode is passed,
     * compress falls back to the same "1" as MODE_ADD_OVERWRITE.
     */
    public static enum EnumCompressUpdateMode
    {
		MODE_ADD_OVERWRITE("1"),
		MODE_ADD_UPDATE("2"),
		MODE_UPDATE_EXISTING("3"),
		MODE_SYNCHRONIZED("4");
    	private String mData = "1";
    	EnumCompressUpdateMode(String data) {
    		mData = data;
        }
    	@Override
    	public String toString() {
    		return mData;
    	}
    }
    public static class CompressFormat extends EnumContextBase
    {
    	private EnumCompressFormat mEnumValue = null;
    	public CompressFormat(EnumCompressFormat retValue, String cmdString) {
    		super(cmdString);
    		setValue(retValue);
    	}
    	public EnumCompressFormat getValue() {
			return mEnumValue;
		}

		public void setValue(EnumCompressFormat mEnumValue) {
			this.mEnumValue = mEnumValue;
		}
    }
    /**
     * The strings become the compress "type" field. When no format is passed, compress falls back
     * to "zip".
     */
    public static enum EnumCompressFormat
    {
		FORMAT_7Z("7z"),
    	FORMAT_ZIP("zip");
    	private String mData = "zip";
    	EnumCompressFormat(String data) {
    		mData = data;
        }
    	@Override
    	public String toString() {
    		return mData;
    	}
    }
    public static class CompressLevel extends EnumContextBase
    {
    	private EnumCompressLevel mEnumValue = null;
    	public CompressLevel(EnumCompressLevel retValue, String cmdString) {
    		super(cmdString);
    		setValue(retValue);
    	}
    	public EnumCompressLevel getValue() {
			return mEnumValue;
		}

		public void setValue(EnumCompressLevel mEnumValue) {
			this.mEnumValue = mEnumValue;
		}
    }
    /**
     * The strings become the compress "level" field. When no level is passed, compress falls back
     * to "normal".
     */
    public static enum EnumCompressLevel
    {
    	LEVEL_NORMAL("normal"),
    	LEVEL_LARGE("large"),
    	LEVEL_FAST("fast");
    	private String mData = "normal";
    	EnumCompressLevel(String data) {
    		mData = data;
        }
    	@Override
    	public String toString() {
    		return mData;
    	}
    }
	/**
	 * Shared base of the wrapper classes. It is private, so code outside ZipController sees it
	 * only through the public subclasses, whose toString returns this description rather than the
	 * wire value.
	 */
	private static class EnumContextBase
	{
		/** this is description */
		protected String mDescription = "";

		/** constructor of EnumContextBase */
		public EnumContextBase(String description)
		{
			mDescription = description;
		}
		
		public String getDescription() {
			return mDescription;
		}

		public void setDescription(String mDescription) {
			this.mDescription = mDescription;
		}
		
		@Override
		public String toString() {
			return mDescription;
		}
	}

    public static class ExtractMode extends EnumContextBase
    {
    	private EnumExtractMode mEnumValue = null;
    	public ExtractMode(EnumExtractMode retValue, String cmdString) {
    		super(cmdString);
    		setValue(retValue);
    	}
    	public EnumExtractMode getValue() {
			return mEnumValue;
		}

		public void setValue(EnumExtractMode mEnumValue) {
			this.mEnumValue = mEnumValue;
		}
    }
    
    /**
     * The strings become the extract "mode" field. Only MODE_PART makes extract add the part_file
     * list.
     */
    public static enum EnumExtractMode
    {
    	MODE_ALL("extract_all"),
    	MODE_PART("extract_part");
    	private String mData = "extract_all";
    	EnumExtractMode(String data) {
    		mData = data;
        }
    	@Override
    	public String toString() {
    		return mData;
    	}
    }
    
	/**
	 * Starts a server-side compression and returns the parsed reply. If the request throws or
	 * HttpRequestUtil returns null, the caller gets a fresh, unparsed NasDaemonTaskState instead
	 * of an exception, so callers must judge success from that object.
	 */
	public static NasDaemonTaskState compress(
			Context context,
			QCL_Session session,
			String path,
			ArrayList<String> compressFile,
			String compressName,
			String password,
			CompressLevel compressLevel,
			CompressFormat compressFormat,
			CompressUpdateMode updateMode)
	{
		NasDaemonTaskState nasTaskState = new NasDaemonTaskState(); 
		try
		{
			String requestUrl = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			// The folder path and archive name are URL-encoded because they go into an
			// application/x-www-form-urlencoded style body, where a raw '&' or '=' would split the
			// fields. The sid is appended as-is.
			String folderPath = ListController.getAvailableFolderPath(path);
			String encodePath = QCL_EncodeStringHelper.urlEncode(folderPath);
			String archiveName = QCL_EncodeStringHelper.urlEncode(compressName);
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + requestUrl;
			String postData = "func=compress&sid=" + session.getSid() + 
					"&path=" + encodePath +
					"&compress_name=" + archiveName;
			// A null or empty password leaves the pwd field out altogether. The variable is
			// reassigned to its encoded form so the log masking below matches the text actually in
			// the body.
			if(password != null && password.length() > 0)
			{
				password = QCL_EncodeStringHelper.urlEncode(password);
				postData += "&pwd=" + password;
			}
			// Each option is null-checked at both the wrapper and its value, so a missing option
			// falls back to a default. For example, all three null give
			// "&level=normal&type=zip&mode=1".
			postData += "&level="+ (compressLevel != null && compressLevel.getValue() != null ? compressLevel.getValue().toString() : "normal");
			postData += "&type="+ (compressFormat != null && compressFormat.getValue() != null ? compressFormat.getValue().toString() : "zip");
			postData += "&mode="+ (updateMode != null && updateMode.getValue() != null ? updateMode.getValue().toString() : "1");

			// Each file becomes a repeated compress_file field, followed by a total count. For
			// files ["f1","f2"] the body ends with two compress_file fields and "&total=2". A null
			// list sends neither the files nor total, while an empty list still sends "&total=0".
			if(compressFile != null)
			{
				for(String file : compressFile)
				{
					String encodefile = QCL_EncodeStringHelper.urlEncode(file);
					postData += "&compress_file="+encodefile;
				}
				postData += "&total=" + compressFile.size();
			}
			DebugLog.log("destUrl: " + destUrl);
			// keep the archive password out of the log
			DebugLog.log("postData: " + postData.replace("&pwd=" + password, "&pwd=***"));

			QBW_CommandResultController resultController = new QBW_CommandResultController();
			String jsonString = HttpRequestUtil.post(context, destUrl, postData, 30000, session.getServer(), resultController);
			if(jsonString != null)
			{
				DebugLog.log("response: "+jsonString);
				nasTaskState.parse(jsonString);
			}
		}
		catch(Exception e)
		{
			DebugLog.log(e);
		}
		return nasTaskState;
	}

	/**
	 * Polls a compression task by pid and parses the reply the same way compress does. The pid is
	 * appended without URL encoding, so it must already be safe to send.
	 */
	public static NasDaemonTaskState getCompressStatus(
			Context context,
			QCL_Session session,
			String pid)
	{
		NasDaemonTaskState nasTaskState = new NasDaemonTaskState(); 
		try
		{
			String requestUrl = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + requestUrl;
			String postData = "func=get_compress_status&sid=" + session.getSid() + 
					"&pid=" + pid;
			DebugLog.log("destUrl: " + destUrl);
			DebugLog.log("postData: " + postData);
			QBW_CommandResultController resultController = new QBW_CommandResultController();
			String jsonString = HttpRequestUtil.post(context, destUrl, postData, 30000, session.getServer(), resultController);
			if(jsonString != null)
			{
				DebugLog.log("response: "+jsonString);
				nasTaskState.parse(jsonString);
			}
		}
		catch(Exception e)
		{
			DebugLog.log(e);
		}
		return nasTaskState;
	}

	/**
	 * Asks the server to cancel a compression task and returns the integer in the reply's "status"
	 * field. It returns FAILURE (0) when the reply is null, empty or lacks that text, or when
	 * parsing throws.
	 */
	public static int cancelCompressTask(
			Context context,
			QCL_Session session,
			String pid)
	{
		try
		{
			String requestUrl = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + requestUrl;
			String postData = "func=cancel_compress&pid=" + pid + 
					"&sid=" + session.getSid();
			DebugLog.log("destUrl: " + destUrl);
			DebugLog.log("postData: " + postData);
			QBW_CommandResultController resultController = new QBW_CommandResultController();
			String jsonString = HttpRequestUtil.post(context, destUrl, postData, 30000, session.getServer(), resultController);
			if(jsonString != null)
			{
				DebugLog.log("response: "+jsonString);
				if(jsonString.length() > 0)
				{
					JSONObject jsonObj = new JSONObject(jsonString);
					// The test looks for the substring anywhere in the raw text, not for the key.
					// If "status" appears only inside a value, getInt throws, the catch logs it,
					// and the method falls through to FAILURE.
					if(jsonString.contains("status"))
					{
						return jsonObj.getInt("status");
					}
				}
			}
		}
		catch(Exception e)
		{
			DebugLog.log(e);
		}
		DebugLog.log("failed! shit!");
		return ZipController.FAILURE;
	}

	/**
	 * Starts extracting one archive into destPath and returns the parsed reply, falling back to an
	 * unparsed state on any exception or null response, as compress does. The body always carries
	 * code_page=UTF-8 and overwrite as "1" or "0".
	 */
	public static NasDaemonTaskState extract(
			Context context,
			QCL_Session session,
			String extractFile,
			String destPath,
			String password,
			boolean overwrite,
			ExtractMode extractMode,
			ExtractPathMode extractPathMode,
			ArrayList<String> partFiles)
	{
		NasDaemonTaskState nasTaskState = new NasDaemonTaskState(); 
		try
		{
			String requestUrl = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String srcpath = QCL_EncodeStringHelper.urlEncode(extractFile);
			String folderPath = ListController.getAvailableFolderPath(destPath);
			String destpath = QCL_EncodeStringHelper.urlEncode(folderPath);
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + requestUrl;
			String postData = "func=extract&sid=" + session.getSid() + 
					"&extract_file=" + srcpath +
					"&dest_path=" + destpath +
					"&code_page=UTF-8" +
					"&overwrite=" + (overwrite ? "1" : "0");
			if(password != null && password.length() > 0)
			{
				password = QCL_EncodeStringHelper.urlEncode(password);
				postData += "&pwd=" + password;
			}
			// When extractMode is null the mode falls back to "extract_all". The part_file list is
			// added only for MODE_PART with a non-null list. For example, parts ["a","b"] add two
			// part_file fields and "&part_total=2", while MODE_ALL ignores partFiles.
			if(extractMode != null){
				postData += "&mode="+ extractMode.getValue().toString();
				if(extractMode.getValue() == EnumExtractMode.MODE_PART && partFiles != null)
				{
					for(String file : partFiles)
					{
						String encodefile = QCL_EncodeStringHelper.urlEncode(file);
						postData += "&part_file="+encodefile;
					}
					postData += "&part_total=" + partFiles.size();
				}
			}else{
				postData += "&mode="+ "extract_all";
			}
			// When extractPathMode is null, path_mode falls back to "full", the string of
			// PATHMODE_FULL.
			if(extractPathMode != null){
				postData += "&path_mode="+ extractPathMode.getValue().toString();
			}else{
				postData += "&path_mode="+ "full";
			}

			DebugLog.log("destUrl: " + destUrl);
			// keep the archive password out of the log
			DebugLog.log("postData: " + postData.replace("&pwd=" + password, "&pwd=***"));

			QBW_CommandResultController resultController = new QBW_CommandResultController();
			String jsonString = HttpRequestUtil.post(context, destUrl, postData, 30000, session.getServer(), resultController);
			if(jsonString != null)
			{
				DebugLog.log("response: "+jsonString);
				nasTaskState.parse(jsonString);
			}
		}
		catch(Exception e)
		{
			DebugLog.log(e);
		}
		return nasTaskState;
	}

	/**
	 * Polls an extraction task by pid and parses the reply into a new NasDaemonTaskState. It
	 * mirrors getCompressStatus and differs only in the func value.
	 */
	public static NasDaemonTaskState getExtractStatus(
			Context context,
			QCL_Session session,
			String pid)
	{
		NasDaemonTaskState nasTaskState = new NasDaemonTaskState(); 
		try
		{
			String requestUrl = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + requestUrl;
			String postData = "func=get_extract_status&sid=" + session.getSid() + 
					"&pid=" + pid;
			DebugLog.log("destUrl: " + destUrl);
			DebugLog.log("postData: " + postData);
			QBW_CommandResultController resultController = new QBW_CommandResultController();
			String jsonString = HttpRequestUtil.post(context, destUrl, postData, 30000, session.getServer(), resultController);
			if(jsonString != null)
			{
				DebugLog.log("response: "+jsonString);
				nasTaskState.parse(jsonString);
			}
		}
		catch(Exception e)
		{
			DebugLog.log(e);
		}
		return nasTaskState;
	}

	/**
	 * Cancels an extraction task and mirrors cancelCompressTask. It returns the reply's integer
	 * status field, or FAILURE when the reply is missing, lacks the status text, or fails to
	 * parse.
	 */
	public static int cancelExtractTask(
			Context context,
			QCL_Session session,
			String pid)
	{
		try
		{
			String requestUrl = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + requestUrl;
			String postData = "func=cancel_extract&pid=" + pid + 
					"&sid=" + session.getSid();
			DebugLog.log("destUrl: " + destUrl);
			DebugLog.log("postData: " + postData);
			QBW_CommandResultController resultController = new QBW_CommandResultController();
			String jsonString = HttpRequestUtil.post(context, destUrl, postData, 30000, session.getServer(), resultController);
			if(jsonString != null)
			{
				DebugLog.log("response: "+jsonString);
				if(jsonString.length() > 0)
				{
					JSONObject jsonObj = new JSONObject(jsonString);
					if(jsonString.contains("status"))
					{
						return jsonObj.getInt("status");
					}
				}
			}
		}
		catch(Exception e)
		{
			DebugLog.log(e);
		}
		DebugLog.log("failed! shit!");
		return ZipController.FAILURE;
	}
}
