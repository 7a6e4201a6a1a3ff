package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.HttpRequestConfig;
import com.zendavel.qsyncpro.filestation.ProgressResponse;
import com.zendavel.qsyncpro.jsonTypeRef.get_list;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_syncing_folder_list;
import com.zendavel.qsyncpro.nasfilelist.NasFileListFragment;
import com.zendavel.qsyncpro.serverlogin.SyncingFolderInfoManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListController {

    public interface OnFileListInFolderErrorListener{
        public void onFileListInFolderError(final Exception e, final String destUrl,QBW_CommandResultController cmdResultController);
    }

    /**
     * Both prefix checks are case-sensitive. Every other name is accepted.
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

    /**
     * Maps the requested host to a channel index. 1 means a local IP key, 2 DDNS or external IP, 3
     * myQNAPcloud, 4 and 5 loopback with login method 5 or 6, and 0 anything else. The checks run
     * in this order, so a host that matches several gets the first index. A null session or a null
     * or empty host gives 0.
     */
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
     * Polls getProgress until the task reports 100 percent. A null response, a status other than
     * "1", a copying value other than "0", or an empty percent ends the loop with false. The loop
     * adds no wait between polls. A non-numeric percent throws NumberFormatException to the
     * caller.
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

        return exeIsRunning;
    }

    /**
     * Null fileItems gives an empty list. When a selected-folder map exists, only items whose path
     * is a key are kept. When the map is null or empty, all items are kept. Kept items are changed
     * in place, and serverUniqueId is "" for a null server.
     */
    public static ArrayList<FileItem> getPairedSyncingFolderList(final Context context, final QCL_Server server, ArrayList<FileItem> fileItems, boolean isQnapServer) {
        ArrayList<FileItem> retFileItems = new ArrayList<FileItem>();
        String serverUniqueId = "";

        if(fileItems == null) {
            return retFileItems;
        }

        SyncingFolderInfoManager mSyncingFolderInfoMgr = SyncingFolderInfoManager.getInstance();
        if(isQnapServer) {
            // Runs before the map is read, so the map reflects this listing.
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
                    // A paired path loses its leading slash for display, e.g. "/Photos" becomes
                    // "Photos". The Qsync root keeps its full path, compared without case.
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
     * Runs only when the server reports support for the given feature. Returns true only when the
     * stat request and parsing succeed. On any exception fileItem is left as it was.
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
                // Timeout is 30000 ms, i.e. 30 s.
                String response = HttpRequestUtil.post(context, destUrl, param, 30000, session.getServer(), new QBW_CommandResultController());

                DebugLog.log("0626 response: "+response);
                JSONObject resObj = new JSONObject(response);
                JSONArray resDatas = new JSONArray(resObj.getString("datas").toString());
                // If several entries carry projection_type, the last one wins. With none, 0 is
                // stored.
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

    public static String getHlsPlayUrl(String streamUrl, long tid){

        if(streamUrl == null || streamUrl.isEmpty()){
            return "";
        }

        String fileUrl = streamUrl;
        String transferUrl = "transfer?original-url=";

        boolean bTransfer = false;
        if(streamUrl.contains(transferUrl)) {
            bTransfer = true;
        }
        try{
            String decodedUrl = fileUrl;
            if(bTransfer){
                decodedUrl = URLDecoder.decode(fileUrl, "UTF-8");
            }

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

            // The decoded prefix still holds the transfer marker. Everything up to and including
            // it is dropped, so the unwrapped inner URL is returned.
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
            // The search starts after the '&' of "&sid=". Example: "...&sid=abc&x=1" yields
            // "&sid=abc". A sid at the end of the URL is taken to the end.
            int otherParaIdx = hlsUrl.indexOf("&", sidIdx+1);
            subUrl = otherParaIdx>0 ?
                    hlsUrl.substring(sidIdx, otherParaIdx):
                    hlsUrl.substring(sidIdx);
        }

        try{
            // Without "/cgi-bin", substring throws, and no request is sent.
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

    public static void stopHlsAlive(QCL_Session session, String hlsUrl, long tid){
        if(session == null
                || hlsUrl == null
                || hlsUrl.isEmpty()){
            return;
        }

        try{
            int qsyncCgiIdx = hlsUrl.indexOf("/cgi-bin");
            String subStr = hlsUrl.substring(0, qsyncCgiIdx);
            // Unlike keepHlsAlive, no sid parameter is carried into this request.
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
     * parentPath and streamFileName are inserted as given, without encoding. Returns "" if
     * building the URL throws.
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
     * Example: "/home/.Qsync/.Qtf_TeamFolder/A/b" becomes "A/b". replace removes every occurrence
     * of the prefix text, not only the leading one.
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

    public static class JSONParser {

        /**
         * total is a one-element output array and receives "/total". A missing total reads as 0,
         * and an empty list is returned before session is used. After that point a null session
         * throws, and the exception is caught here.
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

                JsonNode rootnode = mapper.readTree(result).at("/total");

                int icount = rootnode.asInt();
                total[0] = rootnode.asLong();

                // Sets the static total shown by NasFileListFragment, even when the list is empty.
                NasFileListFragment.setTotal(icount);
                if(total[0] == 0){
                    return fileItems;
                }

                String rttSupport = "0";
                // rtt_support is read only when the firmware check against "4.0.0" passes and the
                // raw text contains the key. Otherwise it stays "0".
                if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()) && result.contains("rtt_support")){
                    JsonNode rttSupportNode = mapper.readTree(result).at("/rtt_support");
                    rttSupport = rttSupportNode.asText();
                }
                long startTime = System.currentTimeMillis();
                SimpleModule module = new SimpleModule();
                fileItems = new ArrayList<FileItem>();
                // FileItemCreator fills fileItems as a side effect while readValue deserializes
                // the Datas node. The returned root object is not used. If an exception is thrown
                // partway, the items added so far are still returned.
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
        
        @Nullable
        public static final ArrayList<String> parseFileListToFile(final String result, @Nullable final ArrayList<String> fullNameList, @NonNull final long[] total, final int listType, final String largeFileFilterSize, final String folderName, final String authErrMsg, final boolean isFilterSpecialAction, QBW_CommandResultController cmdResultController ){
            ArrayList<String> fileItems = new ArrayList<String>();
            try{
                boolean refreshConnection = false;
                // Read total[0] before it is overwritten below. A zero on entry marks a fresh
                // listing and is passed on as refreshConnection.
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
                
                // Status 5 is logged as folder not found and returns null. Exceptions instead
                // return the list built so far, never null.
                if(statusCode == 5){
                    DebugLog.log("parseFileListToFile, Folder was not found");
                    return null;
                }
                DebugLog.log("191120 - parseFileListToFile status:"+statusCode);

                long startTime = System.currentTimeMillis();
                SimpleModule module = new SimpleModule();
                // This deserializer appends formatted lines to fileItems as readValue runs.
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

            // A null result throws NullPointerException. An empty result gives an empty list.
            if(!result.equals("")){

                FileItem rootFileItem = new FileItem();

                rootFileItem.setPath("/home/.Qsync");
                rootFileItem.setFolderPath("/home/.Qsync");
                rootFileItem.setOriginalPath("/home/.Qsync");
                rootFileItem.setType(CommonResource.FOLDER_TYPE_QSYNC);
                rootFileItem.setName("/home/.Qsync");
                rootFileItem.setHasSubFolder(true);
                // The Qsync root always comes first, and syncing folders are appended after it
                // during readValue. On an IOException only the items added so far remain.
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
