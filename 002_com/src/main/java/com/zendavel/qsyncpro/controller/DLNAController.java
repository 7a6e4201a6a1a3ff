/*
 * Sends DLNA renderer commands to the NAS through its CGI endpoint: listing renderers, playing or
 * preparing a file on one, and stopping it. Every method builds a GET URL from the server's Qsync
 * version, host, port and sid plus an op code. It fetches that URL with a 30 second timeout and
 * scans the XML reply with CommonFunctions. The device IDs returned by getDeviceList are the uuid
 * values that the other three calls take, and play and setTransportURL find the file's folder
 * through getFilePath.
 */
package com.zendavel.qsyncpro.controller;

import android.content.Context;

import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.controller.common.DeviceContext;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.HttpRequestConfig;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class DLNAController {
	
	/**
	 * Type tag stamped on each DeviceContext this class builds.
	 */
	public static final String DEVICE_TYPE_DLNA = "DLNA";
	
	private static final String STATUS_SUCCESS 	= "Success";
	private static final String STATUS_FAIL 	= "Fail";

	/**
	 * Internal result codes; each command method funnels its branches into one of these and turns
	 * it into a boolean only at the end.
	 */
	private static final int RETURN_SUCCESS = 1;
	private static final int RETURN_FALSE 	= 0;
		
	/**
	 * Returns the renderers the NAS reports. The list is created up front, so it comes back empty
	 * rather than null when the request fails, throws, or gets a Status error reply.
	 */
	public static ArrayList<DeviceContext> getDeviceList(Context context, QCL_Session session) {
		ArrayList<DeviceContext> deviceList = new ArrayList<DeviceContext>();		
		String tagValue		= null;
		
		try {				
			// The CGI file name depends on the server's Qsync version, so it is looked up on each
			// call.
			String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String destUrl = "http://" + session.getServerHost() + session.getPort() + cgiFile + 
								"sid=" + session.getSid() + "&func=qdmc&op=1";
			DebugLog.log("destUrl: " + destUrl);
			String response = HttpRequestUtil.get(context, destUrl, 30000,
						session.getServer(), new QBW_CommandResultController()); 
			DebugLog.log("response: " + response);			 
			if(response != null && response.length() > 0)
 			{ 				
				CommonFunctions commFunc = new CommonFunctions(response);				
				//parse data
				if(response.contains("root"))
				{	
					// A reply containing root is read as a device list: device nodes are counted,
					// and the i-th deviceId and deviceName values are read with the same index to
					// form one entry.
					int nodeCount = commFunc.getXMLNodeCount("device");
					for(int i = 0; i < nodeCount; i++){
						String deviceId 	= commFunc.getTagValueByIndex("deviceId", i);
						String deviceName 	= commFunc.getTagValueByIndex("deviceName", i);
						// The listing supplies no icon, DRM warning or PIN, so these stay empty.
						String iconUrl 		= "";
						String drmWarning 	= "";
						String pin 			= "";						
						deviceList.add(new DeviceContext(deviceId, deviceName, iconUrl, drmWarning, pin, DEVICE_TYPE_DLNA));
					}
				}
				else if(response.contains("Status")) //error response
 				{
 					// A Status reply is only logged; the caller still gets the empty list.
 					tagValue = commFunc.getTagValue("Status");
					DebugLog.log("status: " + tagValue);
 				}
			} 
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return deviceList;
	}	
			
	/**
	 * Asks the renderer whose uuid is deviceId to play fileItem, sending its source path and its
	 * URL-encoded name.
	 */
	public static boolean play(Context context, QCL_Session session, String deviceId, FileItem fileItem){
		boolean isSuccess			= false;
		String status    			= null;
		String pathName				= "";
		int result 					= RETURN_FALSE;
		
		try{			
			if(fileItem != null)
			{
				String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
				// pathName is the source_path value pulled from the item's path string.
				pathName = getFilePath(fileItem);
				String fileID 	= QCL_EncodeStringHelper.urlEncode(fileItem.getName());
				String destUrl 	= 	"http://" + session.getServerHost() + session.getPort() + cgiFile +
									"sid=" + session.getSid() + "&func=qdmc&op=20&uuid=" + deviceId+"&path="+pathName+"&filename="+fileID;
				DebugLog.log("destUrl: " + destUrl);
				String response = HttpRequestUtil.get(context, destUrl, 30000,
							session.getServer(), new QBW_CommandResultController());
				DebugLog.log("response: " + response);			 
				if(response != null && response.length() > 0 && response.contains("root"))
	 			{ 
					CommonFunctions commFunc = new CommonFunctions(response);
					//parse data
					if(response.contains("Status"))
	 				{
	 					status = commFunc.getTagValue("Status");					
						DebugLog.log("status: " + status);
						// Status is compared with Fail ignoring case, so FAIL or fail also count
						// as failure.
						if (status.compareToIgnoreCase(STATUS_FAIL) == 0)
	 					{						
							result = RETURN_FALSE;
	 					}
	 					else
						{
							result = RETURN_SUCCESS;
						}
					}
					else
					{
						result = RETURN_SUCCESS;
					}
				}
				else
				{
					result = RETURN_SUCCESS;
				}
			}
			else{
				result = RETURN_SUCCESS;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			result = RETURN_FALSE;
		}	
		
		// Converts the internal code into the boolean that callers receive.
		if(result == RETURN_SUCCESS){
			isSuccess = true;
		}else{
			isSuccess =  false;
		}
		return isSuccess;
	}
	
	/**
	 * Sends the stop command for deviceId; it needs no file and reads the reply the same way as
	 * play.
	 */
	public static boolean stop(Context context, QCL_Session session, String deviceId){
		boolean isSuccess			= false;
		String status    			= null;		
		int result 					= RETURN_FALSE;
		
		try{					
			String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String destUrl = "http://" + session.getServerHost() + session.getPort() + cgiFile +
								"sid=" + session.getSid() + "&func=qdmc&op=22&uuid=" + deviceId;						
			DebugLog.log("destUrl: " + destUrl);
			String response = HttpRequestUtil.get(context, destUrl, 30000,
						session.getServer(), new QBW_CommandResultController());
			DebugLog.log("response: " + response);			 
			if(response != null && response.length() > 0 && response.contains("root"))
			{ 				
				CommonFunctions commFunc = new CommonFunctions(response);				
				//parse data
				if(response.contains("Status"))
 				{
 					status = commFunc.getTagValue("Status");					
					DebugLog.log("status: " + status);
					if (status.compareToIgnoreCase(STATUS_FAIL) == 0)
 					{						
						result = RETURN_FALSE;
 					}
 					else
					{
						result = RETURN_SUCCESS;
					}
				}
				else
				{
					result = RETURN_SUCCESS;
				}
			}
			else
			{
				result = RETURN_SUCCESS;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			result = RETURN_FALSE;
		}		
		
		if(result == RETURN_SUCCESS){
			isSuccess = true;
		}else{
			isSuccess =  false;
		}
		return isSuccess;
	}
	
	/**
	 * Sends the same request as play with op=24 instead of 20, with the same path and filename
	 * parameters, and reads the reply the same way.
	 */
	public static boolean setTransportURL(Context context, QCL_Session session, String deviceId, FileItem fileItem){
		boolean isSuccess			= false;
		String status    			= null;
		String pathName				= "";
		int result 					= RETURN_FALSE;
		
		try{			
			if(fileItem != null)
			{
				String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
				pathName = getFilePath(fileItem);
				String fileID 	= QCL_EncodeStringHelper.urlEncode(fileItem.getName());
				String destUrl 	= 	"http://" + session.getServerHost() + session.getPort() + cgiFile +
									"sid=" + session.getSid() + "&func=qdmc&op=24&uuid=" + deviceId+"&path="+pathName+"&filename="+fileID;
				DebugLog.log("destUrl: " + destUrl);
				String response = HttpRequestUtil.get(context, destUrl, 30000,
							session.getServer(), new QBW_CommandResultController());
				DebugLog.log("response: " + response);			 
				if(response != null && response.length() > 0 && response.contains("root"))
	 			{ 
					CommonFunctions commFunc = new CommonFunctions(response);
					//parse data
					if(response.contains("Status"))
	 				{
	 					status = commFunc.getTagValue("Status");					
						DebugLog.log("status: " + status);
						if (status.compareToIgnoreCase(STATUS_FAIL) == 0)
	 					{						
							result = RETURN_FALSE;
	 					}
	 					else
						{
							result = RETURN_SUCCESS;
						}
					}
					else
					{
						result = RETURN_SUCCESS;
					}
				}
				else
				{
					result = RETURN_SUCCESS;
				}
			}
			else{
				result = RETURN_SUCCESS;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			result = RETURN_FALSE;
		}	
		
		if(result == RETURN_SUCCESS){
			isSuccess = true;
		}else{
			isSuccess =  false;
		}
		return isSuccess;
	}
	
	/**
	 * Pulls the source_path value out of an ampersand-separated path string. For
	 * a=1&source_path=/Public/song.mp3 the pieces are a=1 and source_path=/Public/song.mp3, and
	 * the text after the first = in the second piece, /Public/song.mp3, is returned. Returns an
	 * empty string when fileItem is null or no piece contains source_path=.
	 */
	private static String getFilePath(FileItem fileItem){
	    String  result = "";
	    
	    if(fileItem != null){	    	
	    	String[] items = fileItem.getPath().split("&");	
	     
		    for(int i=0;i<items.length;i++){	    	
		    	if(items[i].contains("source_path=")){
		    		// Returns on the first matching piece, so a later duplicate is ignored. The
		    		// cut is at the piece's first =, so any later = characters stay in the value.
		    		return items[i].substring(items[i].indexOf("=")+1);
		    	}	    	
		    }
	    }	    
	    return result;
	}
}
