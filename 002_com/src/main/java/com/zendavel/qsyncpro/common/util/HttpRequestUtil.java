/*
 * Sends HTTP and HTTPS GET and POST requests and turns each outcome into a numeric result code,
 * which is stored on an optional command-result controller that can also cancel a read in
 * progress. get and post open the connection, apply HTTPS setup through setConnectionInfo, set
 * headers and a timeout (from getTimeOutByConnectType when a server is given), read the whole body
 * line by line, and map each exception type to its own code. isConnectionTimeout reads back two of
 * those codes. postAndGetConnection sends the body and returns the still-open connection so the
 * caller can read the response itself.
 */
package com.zendavel.qsyncpro.common.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.common.CommonResource;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_CommandHelper;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

import org.apache.commons.httpclient.ConnectTimeoutException;

public final class HttpRequestUtil {

	/**
	 * Timeout in milliseconds that getTimeOutByConnectType returns for any connect type it does
	 * not list.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT = 30000;

	/**
	 * Returns true only for code 84, which get and post set on socket or connect timeouts, or code
	 * 103, which they set on ConnectException; a null controller gives false.
	 */
	public static boolean isConnectionTimeout(QBW_CommandResultController workingController){

		boolean isConnectionTimeout = false;

		if(workingController != null){
			if(workingController.getErrorCode() == 84 || workingController.getErrorCode() == 103){
				isConnectionTimeout = true;
			}else{
				isConnectionTimeout = false;
			}
		}

		return isConnectionTimeout;
	}


	/**
	 * Returns the body with a newline after each line, or "" on redirect, cancel or failure; the
	 * outcome code goes to the controller in the finally block, so it is set even on the early
	 * redirect return. When server is non-null the timeout argument is ignored.
	 */
	public static final String get(Context context,String url,int timeout, QCL_Server server, @Nullable QBW_CommandResultController workingController){
		String response = "";
		// result code reported to the controller
		int processResult = 80;
		HttpURLConnection urlConnection = null;
		BufferedReader response_Reader = null;
		// A one-element array so the anonymous verifier below can set a flag that the finally
		// block reads after the request ends.
		final boolean isNeedSSLCertification[] = {false};

		try
		{
			URL urlObj = new URL(url);
			URLConnection connection = urlObj.openConnection();
			HttpsURLConnection httpsUrlConnection = null;
			if(connection instanceof HttpsURLConnection){
				setConnectionInfo(context, (HttpsURLConnection)connection, server);
				httpsUrlConnection = (HttpsURLConnection)connection;
				urlConnection = httpsUrlConnection;
			}
			else {
				urlConnection = (HttpURLConnection) connection;
			}
			//verify the hostname; a certificate the user accepted for this server also passes
			if(urlConnection instanceof HttpsURLConnection){
				// The verifier already on the connection, which may have been installed by
				// setConnectionInfo, is kept as the fallback for the default check.
				final HostnameVerifier acceptedVerifier = ((HttpsURLConnection)urlConnection).getHostnameVerifier();
				((HttpsURLConnection)urlConnection).setHostnameVerifier(new HostnameVerifier()
				{
					@Override
					public boolean verify(String hostname, SSLSession session) {

						HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();

						boolean sslValid = hv.verify(hostname, session);

						DebugLog.log("170626 - sslValid : " + sslValid + ", hostname:" + hostname);

						// A pass under the platform's default verifier is recorded on the server
						// object, which setConnectionInfo reads on later HTTPS requests.
						if(sslValid && server != null)
							server.setSslCertificatePass(true);

						// The fallback runs only when the default check fails; if both reject the
						// host, the flag forces result 102 in the finally block whatever else
						// happened.
						boolean certificatePass = sslValid || acceptedVerifier.verify(hostname, session);
						if(!certificatePass) {
							isNeedSSLCertification[0] = true;
						}

						return certificatePass;
					}
				});
			}

			urlConnection.setRequestMethod("GET");
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);

			urlConnection.setRequestProperty("Connection", "close");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			String userAgentVal = QCL_CommandHelper.getAPPUserAgentName(context);
			if(userAgentVal!=null&&userAgentVal.length()>0){
				urlConnection.setRequestProperty("User-Agent", userAgentVal);
			}

			// With a server the timeout depends on its last connect type: for example type 3 gives
			// 60000 ms and type 1 gives DEFAULT_CONNECT_TIMEOUT.
			if(server != null){
				int timeout_t = getTimeOutByConnectType(server.getLastConnectType());
				urlConnection.setConnectTimeout(timeout_t);
				urlConnection.setReadTimeout(timeout_t);
			}else{
				urlConnection.setConnectTimeout(timeout);
				urlConnection.setReadTimeout(timeout);
			}

			// Handing the connection to the controller happens before any network I/O.
			if(workingController!=null){
				workingController.setHttpUrlConnection(urlConnection);
			}

			// The redirect probe runs only for URLs starting with "http:" and only when no
			// controller has been cancelled; HTTPS requests skip it.
			if((urlConnection instanceof HttpURLConnection) && (urlConnection != null) && (url!=null)&&(url.startsWith("http:"))&&((workingController==null)||((workingController!=null)&&(!workingController.isCancelled())))){
				QCL_RedirectInfo redirectInfo = QCL_HelperUtil.getRedirectAddress(urlConnection, url);
				if((redirectInfo!=null)){
					processResult = 129;

					//set the ip and port in the controller.
					if(workingController!=null) {
						workingController.setErrorCode(129);
						workingController.setRedirectIpAddress(redirectInfo.getRedirectIp());
						workingController.setRedirectPort(redirectInfo.getRedirectPort());
					}
					// The finally block still runs, disconnecting and writing 129 back to the
					// controller.
					return "";
				}
			}

			response_Reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			boolean isCanceled = false;
			StringBuilder responseBuilder = new StringBuilder();
			String aLine;
			while ((aLine = response_Reader.readLine()) != null) {
				responseBuilder.append(aLine + "\n");
				// Cancellation is checked after each appended line, so even a cancel seen on the
				// last line discards the whole body and yields 94 with "" returned.
				if((workingController!=null)&&(workingController.isCancelled())){
					responseBuilder = null;
					isCanceled = true;
					break;
				}
			}

			if(responseBuilder!=null){
				response = responseBuilder.toString();
			}
			// A non-empty body gives 81; an empty body that was not cancelled gives 89.
			if((response!=null)&&(!response.equals(""))){
				processResult = 81;

			}else if(isCanceled){
				processResult = 94;
			}
			else{
				processResult = 89;
			}
		}
		catch(java.net.SocketTimeoutException e)
		{
			processResult = 84;
			DebugLog.log(e);
		}
		catch(ConnectTimeoutException cntEx)
		{
			processResult = 84;
			DebugLog.log(cntEx);
		}
		catch (ConnectException e1) {
			processResult = 103;
			DebugLog.log(e1);
		}catch(FileNotFoundException e2) {
			// If the HTTP response code was not 200, an FileNotFoundException is thrown when calling getInputStream()
			processResult = 97;
			DebugLog.log(e2);
		}catch(SSLException e){
			processResult = 102;
			DebugLog.log(e);
		}
		catch(Exception e)
		{
			processResult = 88;
			DebugLog.log(e);
		}
		finally
		{
			if(response_Reader != null)
			{
				try {
					response_Reader.close();
				} catch (IOException ee) {
					DebugLog.log(ee);
					processResult = 96;
				}
			}

			// Only for result 97 is the response code read; an IOException from that read turns
			// the result into 96.
			if(processResult == 97 && urlConnection != null) {
				try {
					urlConnection.getResponseCode();
				} catch (IOException ex) {
					DebugLog.log(ex);
					processResult = 96;
				}
			}

			// Applied after the other finally steps, so a rejected host overrides a 96 from
			// closing or from the response-code read.
			if(isNeedSSLCertification[0])
				processResult = 102;

			if(urlConnection != null)
			{
				urlConnection.disconnect();
			}

			if(workingController != null){
				workingController.setErrorCode(processResult);
			}
		}

		return response;
	}

	/**
	 * Writes postParam as the body when it is non-null and returns the response as get does, but
	 * sets no custom hostname verifier or redirect check. The result starts at 102, so an
	 * SSLHandshakeException, which leaves it unchanged, reports 102.
	 */
	public static final String post(Context context,String url,String postParam,int timeout, QCL_Server server, @Nullable QBW_CommandResultController workingController){
		String response = "";
		// result code reported to the controller
		int processResult = 102;
		HttpURLConnection urlConnection = null;
		DataOutputStream wr = null;
		BufferedReader response_Reader = null; 

		try
		{
			URL urlObj = new URL(url);
			URLConnection urlConnection_t = urlObj.openConnection();
			if(urlConnection_t instanceof HttpsURLConnection){
				setConnectionInfo(context, (HttpsURLConnection)urlConnection_t, server);
				urlConnection = (HttpsURLConnection)urlConnection_t;
			}
			else {
				urlConnection = (HttpURLConnection) urlConnection_t;
			}

			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			urlConnection.setRequestProperty("Connection", "close");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			String userAgentVal = QCL_CommandHelper.getAPPUserAgentName(context);
			if(userAgentVal!=null&&userAgentVal.length()>0){
				urlConnection.setRequestProperty("User-Agent", userAgentVal);
			}

 			if(server != null){
				int timeout_t = getTimeOutByConnectType(server.getLastConnectType());
				urlConnection.setConnectTimeout(timeout_t);
				urlConnection.setReadTimeout(timeout_t);
			}else{
				urlConnection.setConnectTimeout(timeout);
				urlConnection.setReadTimeout(timeout);
			}

			if(workingController!=null){
				workingController.setHttpUrlConnection(urlConnection);
			}

			if(postParam != null)
			{
				wr = new DataOutputStream(urlConnection.getOutputStream());
				// writeBytes keeps only the low byte of each char, so the body is sent correctly
				// only for single-byte characters.
				wr.writeBytes(postParam);
				wr.flush();
			}

			response_Reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			boolean isCanceled = false;
			StringBuilder responseBuilder = new StringBuilder();
			String aLine;
			while ((aLine = response_Reader.readLine()) != null) {
				responseBuilder.append(aLine + "\n");
				if((workingController!=null)&&(workingController.isCancelled())){
					responseBuilder = null;
					isCanceled = true;
					break;
				}
			}

			if(responseBuilder!=null){
				response = responseBuilder.toString();
			}
			if((response!=null)&&(!response.equals(""))){
				processResult = 81;

			}else if(isCanceled){
				processResult = 94;
			}
			else{
				processResult = 89;
			}
		}
		catch(java.net.SocketTimeoutException e)
		{
			processResult = 84;
			DebugLog.log(e);
		}
		catch(ConnectTimeoutException cntEx){
			processResult = 84;
			DebugLog.log(cntEx);
		}
		catch(ConnectException e1)
		{
			processResult = 103;
			DebugLog.log(e1);
		}catch(FileNotFoundException e2)
		{
			// If the HTTP response code was not 200, an FileNotFoundException is thrown when calling getInputStream().
			processResult = 97;
			DebugLog.log(e2);
		}catch(SSLHandshakeException e){
			DebugLog.log(e);
		}catch(Exception e)
		{
			DebugLog.log(e);
			// a hostname mismatch keeps the SSL result code
			String message = e.getMessage();
			// An exception whose message contains "was not verified" keeps the initial 102; any
			// other message, or a null one, gives 88.
			if(message == null || !message.contains("was not verified")) {
				processResult = 88;
			}
		}
		finally
		{
			if(response_Reader!=null)
			{
				try {
					response_Reader.close();
				} catch (IOException ee) {
					DebugLog.log(ee);
					processResult = 96;
				}
			}

			if(wr!=null)
			{
				try {
					wr.close();
				} catch (IOException ee) {
					DebugLog.log(ee);
					processResult = 96;
				}
			}

			// As in get, an IOException while reading the response code for a 97 result turns it
			// into 96.
			if(processResult == 97 && urlConnection != null) {
				try {
					urlConnection.getResponseCode();
				} catch (IOException ex) {
					DebugLog.log(ex);
					processResult = 96;
				}
			}

			if(urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}

		// The controller gets the code after the finally block, so a close failure's 96 is what it
		// receives.
		if(workingController != null){
			workingController.setErrorCode(processResult);
		}

		return response;
	}

	/**
	 * Does nothing when server is null, leaving the connection's default HTTPS settings in place.
	 */
	private static final void setConnectionInfo(Context context, HttpsURLConnection httpsURLConnection, QCL_Server server){

		if(server != null){
			QCL_QNAPCommonResource.setConnectionInfo(httpsURLConnection, server.getUniqueID(), server.isSslCertificatePass(), context);
		}
	}

	public static final HttpURLConnection postAndGetConnection(String urlPath, QCL_Session curSession, String Param) throws IOException
	{
		return postAndGetConnection(urlPath, curSession, Param, null);
	}
	
	public static final HttpURLConnection postAndGetConnection(String urlPath, QCL_Session curSession, String Param, HashMap<String, String> customHeader) throws IOException
	{
		// A null Param returns null without opening any connection.
		if(Param == null)
			return null;
		byte[] Param_bytes = Param.getBytes();
		if(Param_bytes == null)
			return null;
		
		HttpURLConnection urlConnection;
		
		if(curSession.getSSL().equals("http://"))
			urlConnection = (HttpURLConnection)(new URL(urlPath)).openConnection();
		else{
			urlConnection = (HttpsURLConnection)(new URL(urlPath)).openConnection();
			CommonResource.setConnectionInfo((HttpsURLConnection) urlConnection, curSession.getServer().getUniqueID(), curSession.getServer().isSslCertificatePass(), null);
		}

		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches(false);
		urlConnection.setRequestMethod("POST");
		urlConnection.setRequestProperty("User-Agent", "QNAP Qsync for Android " + QsyncApplication.getVersion());
		// Both branches set 60000 ms for read and connect timeouts.
		if(isLongTimeoutConnectionType(curSession.getLoginMethod()))
		{
			urlConnection.setReadTimeout(60000);
			urlConnection.setConnectTimeout(60000);
		}
		else
		{
			urlConnection.setReadTimeout(60000);
			urlConnection.setConnectTimeout(60000);
		}
		// The fixed length is the byte count of Param, not its character count, so a multi-byte
		// character adds more than one to the length.
		urlConnection.setFixedLengthStreamingMode(Param_bytes.length);
		// A non-null customHeader replaces the default Charset, Content-Type and Connection
		// headers entirely instead of adding to them.
		if(customHeader != null)
		{
			for (HashMap.Entry<String, String> entry : customHeader.entrySet()) {
				urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		else
		{
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
		}

		DataOutputStream Param_output = new DataOutputStream(urlConnection.getOutputStream());
		Param_output.write(Param_bytes);
		try {

			// Reading the response code makes the request complete; a failure here is only printed
			// and the connection is still returned, unclosed, for the caller to read and
			// disconnect.
			int httpResponseCode = urlConnection.getResponseCode();
			DebugLog.log("201027 - httpResponseCode@postAndGetConnection:" + httpResponseCode);

		}
		catch(Exception ex){
			ex.printStackTrace();
		}

		return urlConnection;
	}
	
	/**
	 * Replaces every "+" with "%20", for example "a+b+c" becomes "a%20b%20c"; original must not be
	 * null, since contains is called on it.
	 */
	public static final String replaceBlank(String original) {
		if (original.contains("+")) {
			return original.replace("+", "%20");
		}
		return original;
	}

	/**
	 * True for login methods 2, 3, 5 and 6, false for every other value.
	 */
	public static boolean isLongTimeoutConnectionType(int type)
	{
		switch(type)
		{
			case 2:
			case 3:
			case 5:
			case 6:
				return true;
			default: return false;
		}
	}

	/**
	 * Connect types 0, 3, 4, 5 and 6 get 60000 ms; any other type, such as 1 or 2, gets
	 * DEFAULT_CONNECT_TIMEOUT of 30000 ms.
	 */
	public static int getTimeOutByConnectType(int connectType){
		int timeout = DEFAULT_CONNECT_TIMEOUT;
		switch(connectType){
			case 0:
			case 3:
			case 4:
			case 5:
			case 6:
				timeout = 60000;
				break;
			default:
				break;
		}
		return timeout;
	}

}
