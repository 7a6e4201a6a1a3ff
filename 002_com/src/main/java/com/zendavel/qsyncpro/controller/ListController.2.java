package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.zendavel.qsyncpro.filestation.HttpRequestConfig;
import com.zendavel.qsyncpro.serverlogin.SessionErrorManager;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListController {
    /**
     * Callback interface for getFileListInFolder
     *
     */

    public interface OnFileListInFolderErrorListener{
        /**
         * Called only once the one re-login retry is used up or was not allowed (doClustorLogin
         * false). The response is empty if the failure came before the request.
         */
        void onFileListInFolderError(Exception e, String response, QBW_CommandResultController commandResultController);
    }

    /**
     * Fetches one page of a folder listing and parses it into FileItems. Returns null when
     * cancelled or on failure. Offset becomes the CGI "limit" and index becomes "start", so (index
     * 0, offset 50) asks for the first 50 entries.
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
        // A fresh controller stands in for a null one, so the cancellation checks and callbacks
        // below always have an instance to use.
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

            // Drops the trailing separator after formatting. If targetPath is "/Public/Docs/", the
            // path sent is "/Public/Docs".
            String file_name = FilenameUtils.getFullPathNoEndSeparator(targetPath);
            String host = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=get_list&sid=%s&list_mode=all&path=%s&limit=%d&start=%d";
            // Servers whose Qsync version fails this check are listed through the File Station CGI
            // instead, which also takes is_iso=0.
            if(SyncUtils.isUseQsyncClustor(session.getServer().getQsyncVersion()) == false){
                host = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=get_list&sid=%s&is_iso=0&list_mode=all&path=%s&limit=%d&start=%d";
            }
            String destUrl = URLEncoder.encode(file_name, "UTF-8");
            destUrl = replaceBlank(destUrl);
            destUrl = (server.getSSL().equals("1")?"https":"http")+String.format(host,session.getServerHost(), session.getPortInt(), session.getSid(),
                    destUrl, offset, index);
            if(showHiddenFiles){
                destUrl += "&hidden_file=1";
            }else {
                destUrl += "&hidden_file=0";
            }
            // 0 is name, 1 modified time, 2 size and 3 type. Any other value sends no sort
            // parameter and leaves the order to the server.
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
            // Only 0 means ascending; every other value, including negatives, sorts descending.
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
            // A cancelled request returns null without caching or parsing the response.
            if(mQBW_CommandResultController.isCancelled()){
                return null;
            }
            // Only the first page is cached under targetPath, so later pages never overwrite the
            // cached start of the listing.
            if (index == 0)
                FileController.write(session.getServer(), targetPath, response, context);
            boolean iHidden = showHiddenFiles;
            int isHidden = 0;
            if(iHidden){
                isHidden = 1;
            }
            fileList = ListController.JSONParser.parseFileList(response, size, isHidden, targetPath, linkDestination, session, mQBW_CommandResultController);
            return fileList;
        } catch (Exception e) {
            DebugLog.log(e);
            // With doClustorLogin set, the failure gets one retry on a freshly acquired session
            // with the flag cleared, so recursion stops after one level. If no session with a
            // non-empty sid can be acquired, null is returned without notifying the handler or
            // listener.
            if(doClustorLogin == true ) {
                if ( session != null ){
                    session = SessionManager.getSingletonObject().acquireSession(session.getServer(), mQBW_CommandResultController);
                    // The retry passes targetPath, which is still the raw inputPath if the failure
                    // came before it was formatted.
                    if (session != null && !session.getSid().equals(""))
                        return getFileListInFolder(context, session, targetPath, linkDestination, index, offset, size, handler, false, sortBit,sortDirection, listener, mQBW_CommandResultController);
                }
            }else{
                // Error reporting happens only on the no-retry path: the session error handler
                // runs first, then the handler message with the exception in obj and the raw
                // response under "response", then the listener.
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
     * Same request as getFileListInFolder, but it returns the raw JSON response unparsed and also
     * asks for child information (check_child=4).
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
            destUrl = (server.getSSL().equals("1")?"https":"http")+String.format(host,session.getServerHost(), session.getPortInt(), session.getSid(),
                    destUrl, offset, index);
            // Subfolder requests always include hidden entries, whatever the user preference says.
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
            destUrl += "&check_child=4";
            // Unlike getFileListInFolder, cancellation is checked before the request is sent, so a
            // cancelled call makes no network round trip.
            if (mQBW_CommandResultController.isCancelled()) {
                return null;
            }
            DebugLog.log("destUrl: " + destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("response: " + response);

            if (index == 0)
                FileController.write(session.getServer(), targetPath, response, context);
            return response;

        } catch (Exception e) {
            DebugLog.log(e);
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
     * Fetches the folder tree under inputPath. Only entries with iconCls "folder" or "external"
     * are kept, and files are dropped.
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
            targetPath = getAvailableFolderPath(inputPath);
            String destUrl = URLEncoder.encode(targetPath, "UTF-8");
            destUrl = replaceBlank(destUrl);
            String cgi_file = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi_file + "func=get_tree&sid=" + session.getSid() + "&is_iso=0" + "&node=" + destUrl;
            if(showHiddenFiles){
                destUrl += "&hidden_file=1";
            }else {
                destUrl += "&hidden_file=0";
            }
            DebugLog.log("destUrl: " + destUrl);
            response = getRequest(destUrl, session);
            // The response is cached before it is parsed, so a response that fails JSON parsing is
            // still written.
            FileController.write(session.getServer(), targetPath, response, context);
            DebugLog.log("response: " + response);
            JSONArray folderDatas = new JSONArray(response);
            for (int folderIndex = 0; folderIndex < folderDatas.length(); folderIndex++) {
                JSONObject folder = folderDatas.getJSONObject(folderIndex);

                String Name = folder.getString("text");
                String strIcon_cls = folder.getString("iconCls");
                boolean bIsFolder = false;
                if(strIcon_cls.equals("folder") || strIcon_cls.equals("external")) {
                    bIsFolder = true;
                }
                DebugLog.log("hasSubFolder: " + bIsFolder);
                DebugLog.log("showHiddenItems: " + showHiddenFiles);
                String path = "";
                // With hidden files shown, the id is used as returned apart from collapsing double
                // slashes. Dot-prefixed names are kept.
                if(showHiddenFiles){
                    if(bIsFolder) {
                        path = folder.getString("id");
                        if(path != null)
                            path = SyncUtils.replaceDoubleSlashToSingle(path);
                        if(session.isToGoBox() && path.startsWith("/Qsync") && isQGenieInQsyncSpecifyFolder(Name)){
                            // QGenie folders inside Qsync are not listed on a ToGo box
                        }
                        else {
                            // The Qsync sid is preferred here, and the login sid is used only when
                            // the Qsync sid is empty.
                            String tmpURL = session.getSSL()+ session.getServerHost() + session.getPort() + cgi_file + (session.getQsyncSid().isEmpty() ? session.getSid() : session.getQsyncSid()) +  "&is_iso=0" + "&node=" + path;
                            FileItem item = new FileItem(Name, "", "", path, tmpURL, "", bIsFolder, "Folder", "", "", "", "");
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
                            String tmpURL = session.getSSL() + session.getServerHost() + session.getPort() + cgi_file + (session.getQsyncSid().isEmpty() ? session.getSid() : session.getQsyncSid()) + "&is_iso=0" + "&node=" + path;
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
            // A failure with clearBuffer set gets one retry on a new session, with the flag
            // cleared. Null is returned when no usable session is acquired.
            if (clearBuffer == true) {
                if (session != null) {
                    session = SessionManager.getSingletonObject().acquireSession(session.getServer(), new QBW_CommandResultController());
                    if (session != null && !session.getSid().equals(""))
                        return getFolderList(context, session, targetPath, handler, false, mQBW_CommandResultController);
                }
                return null;
            }
        }
        // Also reached when the request or parsing failed with clearBuffer false. The list then
        // holds whatever folders were added before the failure, and may be empty, rather than
        // null.
        return fileList;
    }

    /**
     * Lists the folders Qsync is syncing and caches the raw response under the key "root". Returns
     * null on failure.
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
            // The retry condition checks sid length rather than equality with "", and the retry
            // runs only once because clearBuffer is passed as false.
            if (clearBuffer == true) {
                if (session != null) {
                    session = SessionManager.getSingletonObject().acquireSession(session.getServer(), commandResultController);
                    if (session != null && session.getSid().length() > 0) {
                        return getSyncingFolderList(session, context, handler, false, commandResultController);
                    }
                }
            }else{
                // This message carries only the exception in obj. Unlike the listing methods, it
                // has no response bundle.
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
     * Reports success when the enable call returns any non-empty response. A null response throws
     * on equals, which is caught and reported as false.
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
}
