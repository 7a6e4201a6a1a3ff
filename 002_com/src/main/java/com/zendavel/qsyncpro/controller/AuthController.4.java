package com.zendavel.qsyncpro.controller;

import android.content.Context;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

/**
 * Implements QBW_AuthenticationAPI with plain GET requests to the server's file manager CGI
 * endpoints. Results are reported through QBW_CommandResultController error codes.
 */
public class AuthController implements QBW_AuthenticationAPI
{

	private Context mContext = null;
	
	@Deprecated
	private int checkUrlIsExist(String serverHost, String port, boolean useSsl, String configId, boolean isCertificatePass, QBW_CommandResultController controller)
	{
		int responseTime = -1;
		// This preset code stays in place unless setUrlRequest overwrites it.
		controller.setErrorCode(66);

		Date first = new Date();
		
		if(serverHost.equals("my_qnap_cloud_link"))
			serverHost = "127.0.0.1";
		
		try
		{
			if(useSsl)
			{
				setUrlRequest("https://" + serverHost + ":" + port, useSsl, controller, configId, isCertificatePass);
			}
			else
			{
				setUrlRequest("http://" + serverHost + ":" + port, useSsl, controller, configId, isCertificatePass);
			}
			Date second = new Date();
			// This is the elapsed wall time in ms for the whole request, including the body read.
			// For example, readings of 5000 and 5840 give 840. It stays -1 when the
			// IllegalArgumentException path is taken.
			responseTime = (int)(second.getTime() - first.getTime());
		}
		catch(IllegalArgumentException ie)
		{
			System.out.println("Problem, timeout was invalid:");
			ie.printStackTrace();
			controller.setErrorCode(67);
		}
		controller.getErrorCode();
		return responseTime;
	}
	
	@Deprecated
	private String setUrlRequest(String destUrl, boolean useSsl, QBW_CommandResultController controller, String configId, boolean isCertificatePass)
	{
		StringBuilder response = null;
		HttpURLConnection conn = null;
		HttpsURLConnection sslConn = null;
		BufferedReader rd = null;
		try
		{
    		if(!useSsl){
    			conn = (HttpURLConnection)new URL(destUrl).openConnection();
    			conn.setUseCaches(false);
    			conn.setDoOutput(false);
    			conn.setDoInput(true);
    			conn.setRequestMethod("GET");
    			conn.setRequestProperty("User-Agent", "QNAP Qsync for Android " +QsyncApplication.getVersion());
    			
    			// Each stage has a 3 s limit, so a probe fails fast compared with the 30 s or 60 s
    			// used by setRequest.
    			conn.setConnectTimeout(3000);
    			conn.setReadTimeout(3000);
    			
    			if(controller != null)
    				controller.setHttpUrlConnection(conn);
    			
    			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    		}
    		else
    		{
    			sslConn = (HttpsURLConnection)new URL(destUrl).openConnection();
    			HttpRequestSSLUtil httpRequestSSLUtil = new HttpRequestSSLUtil(null, configId, isCertificatePass);
    			httpRequestSSLUtil.setConnectionInfo(sslConn);
    			sslConn.setUseCaches(false);
    			sslConn.setDoOutput(false);
    			sslConn.setDoInput(true);
    			sslConn.setRequestMethod("GET");
    			sslConn.setRequestProperty("User-Agent", "QNAP Qsync for Android " +QsyncApplication.getVersion());
    			
    			sslConn.setConnectTimeout(3000);
    			sslConn.setReadTimeout(3000);
   			 	
   			 	if(controller != null)
    				controller.setHttpUrlConnection(sslConn);
   			 	
    			rd = new BufferedReader(new InputStreamReader(sslConn.getInputStream()));
    		}
    		
    		response = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null)
            {
            	// Every line gets "\n" appended, the last one included. For example, a body of "a"
            	// and "b" comes back as "a\nb\n".
            	response.append(line + "\n");
            	// Cancellation is only checked after each line arrives. When it fires, the body is
            	// dropped and the method returns "", the same value as for an empty reply.
            	if(controller != null && controller.isCancelled())
            	{
            		if(!useSsl)
        			{
        				conn.disconnect();
        			}
        			else
        			{
        				sslConn.disconnect();
        			}
            		response = null;
            		break;
            	}
            }
            
            // A cancelled request leaves the error code untouched, here and in every catch below.
            if(controller != null && !controller.isCancelled())
            	controller.setErrorCode(64);
            rd.close();
		}
        catch(SocketTimeoutException te)
        {
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(66);
        	DebugLog.log(te);
        }
        catch (EOFException e)
        {
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(67);
        	DebugLog.log(e);
        }
        catch(SSLHandshakeException de)
        {
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(65);
        	DebugLog.log(de);
        }
        catch(IOException ie)
        {
        	if(controller != null)
        	{
        		// A message containing "was not verified" is handled like a failed handshake and
        		// gets the same code, 65. Any other I/O failure gets 67.
        		if(ie.getMessage() != null && ie.getMessage().contains("was not verified"))
        		{
        			if(!controller.isCancelled())
        				controller.setErrorCode(65);	
        		}
        		else
        		{
        			if(!controller.isCancelled())
        				controller.setErrorCode(67);
        		}
        	}
        	DebugLog.log(ie);
        }
        catch(Exception e)
        {
        	DebugLog.log(e);
        	if(!controller.isCancelled())
        		controller.setErrorCode(67);
        }
        finally
        {
        	// The connection is handed to the controller only while the request runs. It is
        	// cleared on every exit path, so the controller never holds a finished connection.
        	if(controller != null)
    			controller.setHttpUrlConnection(null);
        }
        
        if(response != null)
        	return response.toString();
        return "";
	}
	

    
	// isHttp selects a plain HTTP connection; otherwise an HTTPS connection is opened.
	private String setRequest(QCL_Session session, QCL_Server server, String destUrl , boolean isHttp, QBW_CommandResultController controller)
	{
		StringBuilder response = null;
		HttpURLConnection conn = null;
		HttpsURLConnection sslConn = null;
		BufferedReader rd = null;
		try
		{
    		if(isHttp){
    			conn = (HttpURLConnection)new URL(destUrl).openConnection();
    			conn.setUseCaches(false);
    			conn.setDoOutput(false);
    			conn.setDoInput(true);
    			conn.setRequestMethod("GET");
    			conn.setRequestProperty("User-Agent", "QNAP Qsync for Android " +QsyncApplication.getVersion());
    			
    			// session is dereferenced here and again on the HTTPS path, so it must not be null
    			// for this overload.
    			if(HttpRequestUtil.isLongTimeoutConnectionType(session.getLoginMethod())){
    				conn.setConnectTimeout(60000);
    				conn.setReadTimeout(60000);
    			}else{
    				conn.setConnectTimeout(30000);
    				conn.setReadTimeout(30000);
    			}
    			
    			if(controller != null)
    				controller.setHttpUrlConnection(conn);
    			
    			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    		}
    		else
    		{
    			sslConn = (HttpsURLConnection)new URL(destUrl).openConnection();
    			
    			String configId = "";
    			boolean isSslCertificatePass = false;
    			// A given server takes precedence over the session's server. If both are null, the
    			// connection is configured with an empty id and no certificate pass.
    			if(server != null){
    				configId = server.getUniqueID();
    				isSslCertificatePass = server.isSslCertificatePass();
    			}else if(session != null){
    				configId = session.getServer().getUniqueID();
    				isSslCertificatePass = session.getServer().isSslCertificatePass();
    			}
    			
    			CommonResource.setConnectionInfo(sslConn, configId, isSslCertificatePass, null);
    			sslConn.setUseCaches(false);
    			sslConn.setDoOutput(false);
    			sslConn.setDoInput(true);
    			sslConn.setRequestMethod("GET");
    			sslConn.setRequestProperty("User-Agent", "QNAP Qsync for Android " +QsyncApplication.getVersion());
    			
    			if(HttpRequestUtil.isLongTimeoutConnectionType(session.getLoginMethod())){
    				sslConn.setConnectTimeout(60000);
    				sslConn.setReadTimeout(60000);
    			}else{
    				sslConn.setConnectTimeout(30000);
    				sslConn.setReadTimeout(30000);
    			}
   			 	
   			 	if(controller != null)
    				controller.setHttpUrlConnection(sslConn);
   			 	
    			rd = new BufferedReader(new InputStreamReader(sslConn.getInputStream()));
    		}
    		
    		response = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null)
            {
            	response.append(line + "\n");
            	if(controller != null && controller.isCancelled())
            	{
            		if(isHttp)
        			{
        				conn.disconnect();
        			}
        			else
        			{
        				sslConn.disconnect();
        			}
            		response = null;
            		break;
            	}
            }
            
            // Error paths return "" at once. The finally block still runs before that return.
            rd.close();
		}
        catch(SocketTimeoutException te)
        {
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(48);
        	DebugLog.log(te);
        	return "";
        }
        catch(SSLHandshakeException de)
        {
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(41);
        	DebugLog.log(de);
        	return "";
        }
        catch(IOException ie)
        {
        	if(ie.getMessage() != null && ie.getMessage().contains("was not verified"))
        	{
        		if(!controller.isCancelled())
        			controller.setErrorCode(41);	
        	}
        	else
        	{
        		if(!controller.isCancelled())
        			controller.setErrorCode(2);
        	}
        	DebugLog.log(ie);
        	return "";
        }
        finally
        {
        	if(controller != null)
    			controller.setHttpUrlConnection(null);
        }
        
        if(response != null)
        	return response.toString();
        return "";
	}
	
	// Same as above, but the timeouts follow the given login method.
	private String setRequest(QCL_Session session, QCL_Server server, String destUrl , boolean isHttp, int loginMethod, QBW_CommandResultController controller)
	{
		StringBuilder response = null;
		HttpURLConnection conn = null;
		HttpsURLConnection sslConn = null;
		BufferedReader rd = null;
		try
		{
    		if(isHttp){
    			conn = (HttpURLConnection)new URL(destUrl).openConnection();
    			conn.setUseCaches(false);
    			conn.setDoOutput(false);
    			conn.setDoInput(true);
    			conn.setRequestMethod("GET");
    			conn.setRequestProperty("User-Agent", "QNAP Qsync for Android " +QsyncApplication.getVersion());
    			
    			// Login methods 5 and 6 get 60 s connect and read limits, and every other method
    			// gets 30 s. The HTTP path never touches session, so session may be null there.
    			if(loginMethod == 6){
    				DebugLog.log("loginMethod: " + loginMethod);
    				conn.setConnectTimeout(60000);
    				conn.setReadTimeout(60000);
    			}else if(loginMethod == 5){
    				DebugLog.log("loginMethod: " + loginMethod);
    				conn.setConnectTimeout(60000);
    				conn.setReadTimeout(60000);
    			}else{
    				conn.setConnectTimeout(30000);
    				conn.setReadTimeout(30000);
    			}
    			
    			if(controller != null)
    				controller.setHttpUrlConnection(conn);
    			
    			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    		}
    		else
    		{
    			sslConn = (HttpsURLConnection)new URL(destUrl).openConnection();
    			
    			String configId = "";
    			boolean isSslCertificatePass = false;
    			if(server != null){
    				configId = server.getUniqueID();
    				isSslCertificatePass = server.isSslCertificatePass();
    			}else if(session != null){
    				configId = session.getServer().getUniqueID();
    				isSslCertificatePass = session.getServer().isSslCertificatePass();
    			}
    			
    			CommonResource.setConnectionInfo(sslConn, configId, isSslCertificatePass, null);
    			sslConn.setUseCaches(false);
    			sslConn.setDoOutput(false);
    			sslConn.setDoInput(true);
    			sslConn.setRequestMethod("GET");
    			sslConn.setRequestProperty("User-Agent", "QNAP Qsync for Android " +QsyncApplication.getVersion());
    			
    			if(loginMethod == 6){
    				DebugLog.log("loginMethod: " + loginMethod);
    				sslConn.setConnectTimeout(60000);
    				sslConn.setReadTimeout(60000);
    			}else if(loginMethod == 5){
    				DebugLog.log("loginMethod: " + loginMethod);
    				sslConn.setConnectTimeout(60000);
    				sslConn.setReadTimeout(60000);
    			}else{
    				sslConn.setConnectTimeout(30000);
    				sslConn.setReadTimeout(30000);
    			}
   			 	
   			 	if(controller != null)
    				controller.setHttpUrlConnection(sslConn);
   			 	
    			rd = new BufferedReader(new InputStreamReader(sslConn.getInputStream()));
    		}
    		
    		response = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null)
            {
            	response.append(line + "\n");
            	if(controller != null && controller.isCancelled())
            	{
            		if(isHttp)
        			{
        				conn.disconnect();
        			}
        			else
        			{
        				sslConn.disconnect();
        			}
            		response = null;
            		break;
            	}
            }
            
            rd.close();
		}
        catch(SocketTimeoutException te)
        {
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(48);
        	DebugLog.log(te);
        }
        catch (EOFException e)
        {
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(4);
        	DebugLog.log(e);
        }
        catch(SSLHandshakeException de)
        {
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(41);
        	DebugLog.log(de);
        }
        catch(IOException ie)
        {
        	if(controller != null)
        	{
        		if(ie.getMessage() != null && ie.getMessage().contains("was not verified"))
        		{
        			if(!controller.isCancelled())
        				controller.setErrorCode(41);	
        		}
        		else
        		{
        			if(!controller.isCancelled())
        				controller.setErrorCode(2);
        		}
        	}
        	DebugLog.log(ie);
        }
        catch(Exception e)
        {
        	DebugLog.log(e);
        }
        finally
        {
        	if(controller != null)
    			controller.setHttpUrlConnection(null);
        }
        
        if(response != null)
        	return response.toString();
        return "";
	}
	    
    
    public int getQsyncSid(QCL_Session session, QBW_CommandResultController controller)
    {
    	return getQsyncSid(session, 0, controller);
    }
    
    /**
     * No request is made. The session's current sid becomes the Qsync sid and the result is always
     * 0. loginMethod and controller are not used.
     */
    public int getQsyncSid(QCL_Session session, int loginMethod, QBW_CommandResultController controller)
    {
    	session.setQsyncSid(session.getSid());
		return 0;
    }
    
    public int verifyQsyncSid(QCL_Session session, QBW_CommandResultController controller)
    {
    	int enableService = 0;
    	int enableUser = 0;
    	try
    	{
        	String destUrl = session.getSSL() + session.getServerHost() + session.getPort() 
        			+ "/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_qbox_info&sid=" + session.getSid();  
        	
        	DebugLog.log("destUrl: " + destUrl);
        	String responseText = "";
			if(session.getSSL().equals("http://")){
				responseText = setRequest(session, null, destUrl , true, controller);
			}else{
				responseText = setRequest(session, null, destUrl , false, controller);
			}
			
			DebugLog.log("response: " + responseText);
			if(SyncUtils.isStringNotEmpty(responseText)){
				JSONObject jsonObj = new JSONObject(responseText);
				// A missing flag counts as 0, so an empty or flagless response yields -1.
				enableService = jsonObj.has("qbox_function_enable") ? jsonObj.getInt("qbox_function_enable") : 0 ;
				enableUser = jsonObj.has("qbox_user_enable") ? jsonObj.getInt("qbox_user_enable") : 0 ;
			}
			// The return codes are 0 when both the service and the user are enabled, -1 when the
			// service flag is 0 (checked first, so it wins when both are 0), and -2 when the user
			// flag is 0. Any other combination, for example service 1 with user 2, or an
			// exception, returns 1. Every non-zero outcome clears the Qsync sid.
			if(enableService == 1 && enableUser == 1){
				return 0;
			}
			session.setQsyncSid("");
			if(enableService == 0){
				return -1;
			}else if(enableUser == 0){
				return -2;
			}
			
    	}
    	catch (Exception e) 
    	{
    		DebugLog.log(e);
    		session.setQsyncSid("");
    	}
    	return 1;
    }
    
    public boolean qsyncLogout(QCL_Session session, QBW_CommandResultController controller)
    {
    	if(session == null)
    		return false;
    	try
    	{
    		if(session.getServerHost() != ""){
    			String destUrl = session.getSSL() + session.getServerHost() + session.getPort()
   					+"/cgi-bin/filemanager/wfm2Logout.cgi?sid="+session.getSid()+"&logout=1";
	    		DebugLog.log("destUrl: " + destUrl);
	    		String responseText = "";
				if(session.getSSL().equals("http://")){
					responseText = setRequest(session, null, destUrl , true, controller);
				}else{
					responseText = setRequest(session, null, destUrl , false, controller);
				}
	    		// An empty or non-JSON response throws here and ends up as false. Both sids are
	    		// cleared only when the status is 0.
	    		JSONObject jsonObj = new JSONObject(responseText);
	    		int status = jsonObj.getInt("status");
	    		if(status == 0){
	    			session.setQsyncSid("");
	        		session.setSid("");
	    			return true;
	    		}else
	    		{
	    			return false;
	    		}
    		}
    	}
    	catch (Exception e) 
    	{
    		DebugLog.log(e);
    	}
    	return false;
    }
    
    
    /**Replaces each "+" with "%20".
     * @param pwd
     * @return the replaced text
     */
    private String replaceBlank(String pwd)
    {
    	// Only "+" is rewritten. For example, "a+b+c" becomes "a%20b%20c". A null pwd throws.
    	if(pwd.contains("+"))
    	{
	    	if(pwd.contains("+"))
	    	{
	    		pwd = pwd.replace("+", "%20");
	    	}
    	}
    	return pwd;
    }
	
	// Sets the controller's error code for the login status in the response and returns whether it is a login error.
	private boolean isLoginErrorCase(QCL_Server server, String statusRequest , QBW_CommandResultController controller)
	{
		if(statusRequest == null || statusRequest.equals(""))
			return false;
		
		QCL_JsonParser jsonParser = new QCL_JsonParser(statusRequest);
		String reqStatus = "";
		int statusCode = -5000;
		
		reqStatus = jsonParser.getTagValue("status");
		// A missing status becomes -5000 and reaches the default branch. A non-numeric status
		// throws NumberFormatException out of this method.
		if(reqStatus.equals(""))
			statusCode = -5000;
		else
			statusCode = Integer.parseInt(reqStatus);
		
		DebugLog.log("statusRequest:" + reqStatus);
		
		// The admingroup tag only matters for status 8, where it selects code 13 or 14.
		boolean adminGroup = jsonParser.getTagValue("admingroup").equals("1");
		
		if(statusCode == -101)
	    {
	    	controller.setErrorCode(58);
	    }
	    else if(statusCode == -46)
	    {
	    	controller.setErrorCode(130);
	    }
        else if (statusCode == -19)
	    {
        	// Besides setting the code, this status posts message event 7 for the server and runs
        	// the wiped-device offline file processing with mContext.
        	controller.setErrorCode(57);
        	QCL_MessageEvent.send(7, server);
        	CommonResource.deviceWipedOfflineFileProcess(mContext, server, true);
	    }
	    else if (statusCode == -10)
	    {
	    	controller.setErrorCode(54);
	    }
	    else if (statusCode == -4)
	    {
	        controller.setErrorCode(53);
	    }
	    else if (statusCode == 8)
	    {
			if(adminGroup){
				controller.setErrorCode(13);
			}else{
				controller.setErrorCode(14);
			}
	    }
	    else
	    {
	    	switch(statusCode)
			{
				case -16:
				{
					controller.setErrorCode(56);
					break;
				}
				case -15:
				{
					controller.setErrorCode(55);
					break;
				}
				case -2:
				{
					controller.setErrorCode(52);
					break;
				}
				case -1:
				{
					controller.setErrorCode(2);
					return false;
				}
				case 0:
				{
					controller.setErrorCode(3);
					// A status of 0 also stops any further login attempt through the controller.
					controller.setContinueLogin(false);
					DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
					break;
				}
				case 1:
				{
					return false;
				}
				default:
				{
					controller.setErrorCode(2);
					break;
				}
			}
	    	return true;
	    }
	    return true;
	}
}
