/*
 * Asks the NAS for system settings over HTTP and reduces the replies to the few values the app
 * needs. getIsForceSsl requests the XML form and, once the reply reports authPassed as 1, passes
 * the parsed DOM to parseForceSsl. getSystemStatus requests the JSON form and copies known keys
 * into a SystemInfo. The two parse methods walk a DOM by tag name and return an empty string or
 * false when any level is missing. The request methods log any exception and return their default,
 * so a failed request looks like a setting that is off.
 */
package com.zendavel.qsyncpro.controller;

import android.content.Context;

import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.component.SystemInfo;
import com.zendavel.qsyncpro.common.util.HttpRequestHelper;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SystemController {

	/**
	 * Returns true only when the sys_setting reply reports authPassed as 1 and carries SSLForce
	 * text of exactly "1". A null or empty reply, any other authPassed value or any exception
	 * leaves it false.
	 */
	public static boolean getIsForceSsl(Context mContext, QCL_Session qclSession){
		boolean isForceSsl = false;
		try{
			StringBuilder httpURL = new StringBuilder();
        	
        	// The SSL prefix, host and port are appended with no separators added here, so the
        	// session values must already form the start of the URL.
        	httpURL.append(qclSession.getSSL());
        	httpURL.append(qclSession.getServerHost());
        	httpURL.append(qclSession.getPort());
	       	
	       	httpURL.append("/cgi-bin/sys/sysRequest.cgi?subfunc=sys_setting");
	       	httpURL.append("&sid=").append(qclSession.getSid());
	       	
	       	DebugLog.log("httpURL: "+ httpURL.toString());
	       	String response = HttpRequestUtil.get(mContext, httpURL.toString(), 30000, qclSession.getServer(), new QBW_CommandResultController());
	       	
	       	if(response != null && response.length() > 0){
 			   DebugLog.log("response: "+response);
 			   CommonFunctions commfunction = new CommonFunctions(response.toString());
 			   String authPassed = commfunction.getTagValue("authPassed");
 			   // parseInt throws on a non-numeric value, and the catch below turns that into
 			   // false; any number other than 1 skips the SSLForce lookup.
 			   if(authPassed != null && Integer.parseInt(authPassed) == 1){
 				   isForceSsl = SystemController.parseForceSsl(commfunction.getDoc());
	 		   }	 		   
	 		}
		}catch (Exception e) {
			DebugLog.log(e);
		}
		
		return isForceSsl;
	}
	
	/**
	 * Reads the JSON form of the settings and needs no context. The SystemInfo is created first
	 * and always returned, so fields whose keys are absent keep the defaults SystemInfo gives
	 * them.
	 */
	public static SystemInfo getSystemStatus(QCL_Session qclSession){
		SystemInfo systemInfo = new SystemInfo();
		
		try {
        	StringBuilder httpURL = new StringBuilder();
        	
        	httpURL.append(qclSession.getSSL());
        	httpURL.append(qclSession.getServerHost());
        	httpURL.append(qclSession.getPort());
	       	
	       	httpURL.append("/cgi-bin/filemanager/utilRequest.cgi?func=get_sys_setting");
	       	
	       	httpURL.append("&sid=").append(qclSession.getSid());
	       	
	       	DebugLog.log("httpURL: "+ httpURL.toString());
	       	String response = HttpRequestHelper.get(httpURL.toString(), qclSession);
	       	DebugLog.log("response: "+ response);
	       	if(response!=null && response.length()>0){
	       		JSONObject json = new JSONObject(response);
	       		
	       		// Each key is copied only if present. A key whose value has the wrong type makes
	       		// getInt or getLong throw: fields copied before it stay set, and every later one
	       		// is skipped.
	       		if(json.has("cloud_link_enable")){
	        		systemInfo.setCloud_link_enable(json.getInt("cloud_link_enable"));
				}
	       		
	       		if(json.has("SSL")){
	       			systemInfo.setSSL(json.getInt("SSL"));
	       		}
	       		
	       		if(json.has("SSLForce")){
           			systemInfo.setSSLForce(json.getInt("SSLForce"));
           		}
	       		
	       		if(json.has("rtt_support")){
	       			systemInfo.setRtt_support(json.getInt("rtt_support"));
	       		}
	    		
	       		if(json.has("show_qsync")){
	       			systemInfo.setShow_qsync(json.getInt("show_qsync"));
	       		}
	       		
	       		// qsync_version, qsirch_enable and video_version are read as strings, func_bits,
	       		// cachemount and cm_status as longs, and the rest as ints.
	       		if(json.has("qsync_version")){
	       			systemInfo.setQsync_version(json.getString("qsync_version"));
	       		}
	       		
	       		if(json.has("qsirch_enable")){
	       			systemInfo.setQsirch_enable(json.getString("qsirch_enable"));
	       		}
	       		
	       		if(json.has("transcode_server_status")){
	       			systemInfo.setTranscode_server_status(json.getInt("transcode_server_status"));
	       		}
	       		
	       		if(json.has("video_enable")){
	       			systemInfo.setVideoEnable(json.getInt("video_enable"));
	       		}
	       		
	       		if(json.has("video_version")){
	       			systemInfo.setVideoVersion(json.getString("video_version"));
	       		}
	       		
	       		if(json.has("func_bits")){
	       			systemInfo.setFuncBits(json.getLong("func_bits"));
	       		}
	       		
	       		if(json.has("cachemount")){
	       			systemInfo.setCachemount(json.getLong("cachemount"));
	       		}

	       		if(json.has("cm_status")){
	       			systemInfo.setCm_status(json.getLong("cm_status"));
	       		}
	       		
	       		if(json.has("thumbnail")){
	       			systemInfo.setThumbnail(json.getInt("thumbnail"));
	       		}
	       		
	       		if(json.has("hwts")){
	       			systemInfo.setHwts(json.getInt("hwts"));
	       		}
	       	}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		
		return systemInfo;
	}
	
	/**
	 * Returns the trimmed text of the first version under the first firmware element, or an empty
	 * string when the document, either element or the text is missing. For <firmware><version>
	 * 4.2.1 </version></firmware> the result is "4.2.1".
	 */
	public static String parseFirmwareVersion(Document doc){
		String firmwareVersion = "";
		
		if(doc!=null){
			Element rootElement = null;
			NodeList versionNodeList = null;
			Element versionElement = null;
			// normalize merges adjacent text nodes, so the first child read below holds the whole
			// text and not a fragment.
			doc.getDocumentElement().normalize();
			
			DebugLog.log("Xml document root: "+ doc.getDocumentElement().getNodeName());
			
			NodeList firmwareNodeList = doc.getElementsByTagName("firmware");
			if(firmwareNodeList!=null){
				rootElement = (Element)firmwareNodeList.item(0);
				
				if(rootElement!=null && rootElement.hasChildNodes()){
					
					// getElementsByTagName matches descendants at any depth, so a version nested
					// deeper inside firmware is found too.
					versionNodeList = rootElement.getElementsByTagName("version");
					if(versionNodeList!=null){
						versionElement = (Element)versionNodeList.item(0);
						if(versionElement!=null){
							
							NodeList versionValNodeList = versionElement.getChildNodes();
							if(versionValNodeList!=null && versionValNodeList.item(0)!=null){
								firmwareVersion = versionValNodeList.item(0).getNodeValue();
								DebugLog.log("Firmware Version: " + firmwareVersion);
								if(firmwareVersion != null){
									firmwareVersion = firmwareVersion.trim();
								}else{
									firmwareVersion = "";
								}
							}else{
								DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
							}
						}else{
							DebugLog.log("versionNode is null! wth!?");
						}
					}else{
						DebugLog.log("versionNodeList is null! wth!?");
					}
				}
			}
		}else{
			DebugLog.log("doc is null! wth!?");
		}
		
		return firmwareVersion;
	}
	
	/**
	 * Follows func, ownContent, system and SSLForce, taking the first match at each level. Returns
	 * true only when the SSLForce text equals "1" exactly. The text is not trimmed, so " 1" gives
	 * false, as does any missing level or an element with no child nodes.
	 */
	public static boolean parseForceSsl(Document doc){
		boolean result = false;
				
		if(doc!=null){
			Element rootElement = null;
			NodeList ownContentNodeList = null;
			NodeList systemNodeList = null;
			NodeList sslForceNodeList = null;
			Element ownContentElement = null;
			Element systemElement = null;
			Element sslForceElment = null;
			doc.getDocumentElement().normalize();
			
			DebugLog.log("Xml document root: "+ doc.getDocumentElement().getNodeName());
			
			NodeList firmwareNodeList = doc.getElementsByTagName("func");
			if(firmwareNodeList!=null){
				rootElement = (Element)firmwareNodeList.item(0);
				
				if(rootElement!=null && rootElement.hasChildNodes()){
					
					ownContentNodeList = rootElement.getElementsByTagName("ownContent");
					if(ownContentNodeList!=null){
						ownContentElement = (Element)ownContentNodeList.item(0);
						if(ownContentElement!=null && ownContentElement.hasChildNodes()){
							systemNodeList = ownContentElement.getElementsByTagName("system");
							if(systemNodeList!=null){
								systemElement = (Element)systemNodeList.item(0);
								if(systemElement!=null && systemElement.hasChildNodes()){

									sslForceNodeList = systemElement.getElementsByTagName("SSLForce");
									if(sslForceNodeList!=null){
										sslForceElment = (Element)sslForceNodeList.item(0);
										if(sslForceElment!=null){
											NodeList sslForceValNodeList = sslForceElment.getChildNodes();
											if(sslForceValNodeList!=null && sslForceValNodeList.item(0)!=null){
												String sslForce = sslForceValNodeList.item(0).getNodeValue();
												if(sslForce != null){
													DebugLog.log("sslForce: " + sslForce);
													result = sslForce.equals("1");
												}
											}
										}
									}
									
								}
							}else{
								DebugLog.log("systemNodeList or versionNodeList.item(0) is null! wth!?");
							}
						}else{
							DebugLog.log("ownContentElement is null! wth!?");
						}
					}else{
						DebugLog.log("ownContentNodeList is null! wth!?");
					}
					
				}
			}
		}else{
			DebugLog.log("doc is null! wth!?");
		}
		
		return result;
	}
}
