package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.filestation.HttpRequestConfig;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListController {
	/**
	 * Deletes several names under srcPath with one request. fileName must hold at least fileTotal
	 * entries, and index 0 is always read, so an empty list throws and goes to the handler. On
	 * failure the returned state is the one created here, left as parse last left it.
	 */
	public static NasDaemonTaskState multiDelete(Context context, QCL_Session session, String srcPath, ArrayList<String> fileName, long fileTotal, Handler handler) {
        String response = "";
        NasDaemonTaskState state = new NasDaemonTaskState();
        
        try{
            String sid = session.getSid();
            String encodedPath = URLEncoder.encode(srcPath, "UTF-8");
            encodedPath = replaceBlank(encodedPath);
            String encodedFileName = "file_name=" + replaceBlank( URLEncoder.encode(fileName.get(0), "UTF-8") );
            
            // Starts at 1 because the first name is already in encodedFileName. Each further name
            // repeats the file_name key, so three names give
            // "file_name=a&file_name=b&file_name=c".
            for(int i =1; i < fileTotal;i++){
                encodedFileName += ( "&file_name=" + replaceBlank( URLEncoder.encode((fileName.get(i)), "UTF-8") ) );
                Log.i("ListController","@multiDelete(), name: " + (fileName.get(i)) );
                Log.i("ListController","@multiDelete(), encodedName: " +  replaceBlank( URLEncoder.encode(fileName.get(i), "UTF-8") ) );
            }
            
            if(srcPath.startsWith("/home/.Qsync")) {
            	sid = session.getQsyncSid();
            }
            
            Log.i("ListController","@multiDelete(), path: " + srcPath);
            Log.i("ListController","@multiDelete(), encodedPath: " + encodedPath);
            Log.i("ListController","@multiDelete(), encodedFileName: " + encodedFileName);
            
            String CGI_FILE = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            // CGI_FILE is followed directly by "func=", so it must already end with the query
            // separator, as the literal "utilRequest.cgi?" path used by the legacy status calls
            // does.
            String destUrl = session.getSSL() +
                    session.getServerHost() +
                    session.getPort()+
                    CGI_FILE+
                    "func=delete&sid="+sid;
            
            // func and sid travel in the URL query and the remaining fields in the POST body.
            // file_total must equal the number of file_name pairs appended after it.
            String postData = "&path="+encodedPath+
                            	"&file_total="+fileTotal+
                            	"&v="+1+
                            	"&"+encodedFileName;
            
            DebugLog.log("@multiDelete(), destUrl: " + destUrl);
            DebugLog.log("@multiDelete(), postData: " + postData);
            
            // Allows 120 s, four times the 30 s used by every other POST in this class.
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
	 * Returns the server's integer "status". It returns 0 when there is no response, the response
	 * is empty, the text has no "status", or anything throws.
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
                    // This tests the raw text. If "status" appears only inside a value, getInt
                    // throws and the catch returns 0.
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
	 * A pid of "-1" returns a fresh state with no request. A null pid throws, since this check
	 * runs outside the try.
	 */
	public static NasDaemonTaskState getDeleteStatus(Context context, QCL_Session session, String pid)
    {
		NasDaemonTaskState state = new NasDaemonTaskState();
		if (pid.equals("-1"))
			return state;
		
        // When validNASFWversion accepts "4.3.0" against the session firmware, the status comes
        // from the daemon list filtered by pid (type 100001). Otherwise it comes from
        // func=get_delete_status.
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
	 * Copies one file with a request built entirely in the URL query and sent through getRequest.
	 * No Context or timeout is passed here, and the task type is left at its default.
	 */
	public static NasDaemonTaskState copyFile(QCL_Session session, String srcPath, String srcFileName,String destPath, Handler handler) {
        String response = "";
        NasDaemonTaskState state = new NasDaemonTaskState();

        try{
            String sid = session.getSid();

            // The sid is picked from srcPath and destPath before getAvailableFolderPath rewrites
            // them.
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
	 * Copies fileTotal names from srcPath to destPath in one POST and marks the state as task type
	 * 3. srcFileName must hold at least fileTotal entries, and index 0 is always read.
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

            // Each name goes through formatDirNoEndSeparator before encoding, and the first one
            // takes the source_file key without a leading "&".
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

            // source_total must equal the number of source_file pairs before it.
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
	 * Asks the daemon list for the task with this pid and maps what it finds into a
	 * NasDaemonTaskState whose task type is always the given type. A null session, or a null or
	 * empty pid, returns that bare state without any request. Any failure (network, JSON,
	 * non-numeric pid) is logged and returns whatever state was built so far.
	 */
	public static NasDaemonTaskState getActionTaskStatus(Context context, QCL_Session session, String pid, int type){
		NasDaemonTaskState nasDaemonTaskState = new NasDaemonTaskState();
		nasDaemonTaskState.setTaskType(type);
		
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
			
			// The type picks the filter. 100001 filters by pid. Any type from 1 to 100000 filters
			// by type and by the URL-encoded user name. Zero, negatives and values above 100001
			// send the plain list request.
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
				int total = jResponse.getInt("total");
				
				// Throws NumberFormatException for a non-numeric pid, which the catch turns into
				// the bare state.
				int inputPid = Integer.valueOf(pid);
				
				// A total of zero or less, or no "datas" field, returns the state with only its
				// type set. No status is set in that case, unlike an empty "datas" array with
				// total above zero, which falls through to setStatusSuccess below.
				if ( total > 0 && jResponse.has("datas") ){
				
					// "datas" is read back as text and parsed again into an array.
					JSONArray jArray = new JSONArray(jResponse.getString("datas").toString());
					boolean hasTaskWorking = false;
					for (int i = 0; i < jArray.length(); i++){
						JSONObject jTask = jArray.getJSONObject(i);
						
						int task_pid = jTask.getInt("pid");
						
						// Only a positive pid can match, and the first matching entry wins because
						// of the break below.
						if ( task_pid > 0 && inputPid == task_pid){
							// The value is discarded, but a task entry without "filename" throws
							// here. That ends the lookup through the catch, with the state still
							// unset.
							jTask.getString("filename");
							int isCopying = jTask.getInt("copying");
							
							String strPercentage = jTask.getString("percent");
							DebugLog.log("copying :" + isCopying);
							DebugLog.log("percent :" + strPercentage);
							DebugLog.log("inputPid :" + inputPid);
							
							float percentage = 0;
								
							// An empty or missing-text percent stays 0. Otherwise the float is
							// truncated by the int cast, so "42.9" is stored as 42.
							if (strPercentage != null && !strPercentage.isEmpty()){
								percentage = Float.parseFloat(strPercentage);
							}	
							
							nasDaemonTaskState.setCopying(isCopying);
							nasDaemonTaskState.setPercent((int)percentage);
							nasDaemonTaskState.setPid(inputPid);
							
							// Maps copying to a status: 0 or 1 gives 6, 2 gives 1, and any other
							// value gives -3.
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
	 * For a server where isUseQsyncClustor holds, the status comes from the daemon list with type
	 * 11, and the result carries type 11. Otherwise the state is marked type 3 and queried with
	 * get_copy_status at the fixed utilRequest.cgi path rather than CGI_FILE.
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
	 * Moves one file. When the destination name differs, it renames the file in destPath after a
	 * move that reported status 1. The rename return value then decides the status: 1 keeps 1,
	 * anything else gives -3.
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

            state.parse(response);
            
            // Equal names skip the rename, so the move status stands as parsed.
            if (!fileSrcName.equals(fileDestName)){
            	// success
            	if (state.getStatus() == 1){
            		// destPath is the value after getAvailableFolderPath, the same folder sent as
            		// dest_path. A null handler is passed on.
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
	 * Moves fileTotal names from srcPath to destPath in one POST and marks the state as task type
	 * 2. fileName must hold at least fileTotal entries, and index 0 is always read.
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
                // The log tag carries the loop index, so the third name is logged under
                // "ListController2".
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
	 * For a server where isUseQsyncClustor holds, the status comes from the daemon list with type
	 * 12. Otherwise the state is marked type 2 and queried with get_move_status at the fixed
	 * utilRequest.cgi path.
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
	 * Sends the same get_move_status request as the legacy branch of getMoveStatus. The difference
	 * is that it goes through CGI_FILE, and the type is always 2 whatever the server version.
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
}
