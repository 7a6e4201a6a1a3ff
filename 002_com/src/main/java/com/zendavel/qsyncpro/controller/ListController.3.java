package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.zendavel.qsyncpro.filestation.HttpRequestConfig;
import com.zendavel.qsyncpro.jsonTypeRef.get_file_stat;
import com.zendavel.qsyncpro.serverlogin.SessionErrorManager;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListController {

    /**
     * Fetches stat info for one file or folder into a FileItem and writes the outcome code to
     * commandResultCode[0]. When sidCheckAgain is set, an empty response or an exception is
     * retried once with a newly acquired session.
     */
    public static FileItem getMediaFileMoreInfo(QCL_Session session, Context context, boolean isFolder, String parentFolder, String filename, boolean sidCheckAgain, Handler moreInfoArrival, @NonNull int[] commandResultCode, QBW_CommandResultController controller){
        // Index 0 receives the result code, so the array needs at least one element. A null array
        // returns null with no code set.
        if(commandResultCode == null){
            DebugLog.log("Need to instance array commandResultCode");
            return null;

        }
        // A controller supplied by the caller receives this request's error code; otherwise a
        // local one is used.
        QBW_CommandResultController controller_mediafileinfo = null;
        if(controller == null){
            controller_mediafileinfo = new QBW_CommandResultController();
        }
        else{
            controller_mediafileinfo = controller;
        }
        String response = "";
        FileItem mediaInfo = null;
        // This controller is kept separate so errors from re-acquiring the session do not
        // overwrite the error code of the file request.
        QBW_CommandResultController controller_sessionerr = new QBW_CommandResultController();

        //if isFolder and filename is empty, the folder itself is requested by its parent folder and its name
        if(isFolder) {
            String formateparentFolder = SyncUtils.formatDir(parentFolder);
            if(filename != null && filename.isEmpty()) {
                String rootFolder = SyncUtils.getRootFolder(formateparentFolder);
                if(rootFolder.equals(parentFolder)) {
                    //a root folder is requested as it is with an empty name
                    filename = "";
                }
                else {
                    parentFolder = SyncUtils.getParentFolderDir(formateparentFolder);
                    filename = SyncUtils.getParentFolderName(formateparentFolder);
                }
            }
        }
        try {
            int tran_timeout = 30000;
            ArrayList<String> names = new ArrayList<>();
            names.add(filename);
            CgiResult getMediaFileMoreInfoCgiResult = new CgiResult(context);
            int startIndex = 1;
            response = getMediaFileMoreInfoCgiResult.getMediaFileMoreInfo(session.getServerHost(), String.valueOf(session.getPortInt()),
                     session.getSid(), session.getServer(), parentFolder, String.valueOf(startIndex), names, tran_timeout, controller_mediafileinfo);
            DebugLog.log("response: "+response+", ctx result:"+ controller_mediafileinfo.getErrorCode());
            // An empty response is handled like an expired session. With sidCheckAgain set, a new
            // session is acquired and the request is retried once.
            if(response.equals("")){
                if(sidCheckAgain){
                    if(session != null){
                        session = SessionManager.getSingletonObject().acquireSession(session.getServer(), controller_sessionerr);
                        if(session != null && session.getSid().length() > 0)
                        {
                            // Retries exactly once, because sidCheckAgain is false on the nested
                            // call. The already rewritten parentFolder and filename are passed, so
                            // the folder rewrite above gives the same values again. The same
                            // result controller is passed, so its error code carries over.
                            return getMediaFileMoreInfo(session, context, isFolder, parentFolder, filename, false, moreInfoArrival, commandResultCode, controller_mediafileinfo);
                        }
                        else{
                            // Re-acquiring the session failed, so null is returned and
                            // commandResultCode is left as it was.
                            return mediaInfo;
                        }
                    }
                    else {
                        return mediaInfo;
                    }

                }
                else {
                    // 99 marks an empty response when no further retry is allowed.
                    commandResultCode[0] = 99;
                    return mediaInfo;
                }
            }

            mediaInfo = new FileItem();
            long start = System.currentTimeMillis();
            ObjectMapper mapper = new ObjectMapper();
            // Unknown fields are ignored and names are matched case-insensitively, so extra or
            // differently cased server fields do not throw.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            SimpleModule module = new SimpleModule();
            // mediaInfo and commandResultCode are handed to the deserializer registered for
            // stat_datas, and this method returns that same mediaInfo instance.
            get_file_stat.FileItemCreator fileItemCreator = new get_file_stat.FileItemCreator(parentFolder,mediaInfo,commandResultCode, controller_mediafileinfo);
            module.addDeserializer(get_file_stat.stat_datas.class, fileItemCreator);
            mapper.registerModule(module);
            get_file_stat get_list_copydata_storage_folder = mapper.readValue(response,get_file_stat.class);
            if (get_list_copydata_storage_folder != null) {
                // Only the first entry is checked, since exactly one name was requested. The codes
                // are 2 when the item exists with the requested file or folder type, and 5 when it
                // is missing, has the other type, or the server reports status 5 without data. Any
                // other server status is passed on as is.
                if ((get_list_copydata_storage_folder.getDatas() != null) && (get_list_copydata_storage_folder.getDatas().get(0) != null)) {
                    if ((get_list_copydata_storage_folder.getDatas().get(0).getIsfolder() == 1) == isFolder) {
                        if(get_list_copydata_storage_folder.getDatas().get(0).getExist() == 1) {
                            commandResultCode[0] = 2;
                        } else {
                            commandResultCode[0] = 5;
                        }
                    } else {
                        commandResultCode[0] = 5;
                    }
                } else if (get_list_copydata_storage_folder.getStatus() == 5) {
                    commandResultCode[0] = 5;
                } else {
                    commandResultCode[0] = get_list_copydata_storage_folder.getStatus();
                }
            }
            // The elapsed parse time is only logged.
            long parsaLength = System.currentTimeMillis() - start;
            DebugLog.log("[SYNCED] get_file_stat parse time:"+ parsaLength);
        } catch (Exception err) {
            DebugLog.log(err);
            // Any exception, from the network or from parsing, gets the same single retry with a
            // new session. If re-acquiring fails, the method falls through to the return below.
            if(sidCheckAgain){
                if(session != null){
                    session = SessionManager.getSingletonObject().acquireSession(session.getServer(), controller_sessionerr);
                    if(session != null && session.getSid().length() > 0) {
                        return getMediaFileMoreInfo(session, context, isFolder, parentFolder, filename, false, moreInfoArrival, commandResultCode, controller_mediafileinfo);
                    }
                }
            }
            else {
                // This is the final failure: the session error is reported and, if a handler was
                // given, the wrapped exception is posted as msg.obj.
                SessionErrorManager.getInstance().handleSessionError(context, session, controller_sessionerr);
                if(moreInfoArrival != null)
                {
                    Message msg = Message.obtain();
                    msg.obj = new Exception(err);
                    moreInfoArrival.sendMessage(msg);
                }
            }
        }
        // This is null when the response stayed empty or something failed before parsing began.
        // Otherwise it is the FileItem created above, even if parsing threw later.
        return mediaInfo;
    }

    /**
     * Restores one item from the recycle bin of its root folder and, when the server starts a
     * task, polls its progress.
     */
    public static NasDaemonTaskState trashRecovery(Context activityContext, QCL_Session session, boolean bCurrentPathSynced, String currentRemotePath, String fileName, QBW_CommandResultController controller){
        String trashRecoveryResponse = "";
        NasDaemonTaskState task = new NasDaemonTaskState();
        try {
            QCL_Server server = session.getServer();
            String sid = session.getSid();
            String sourcePath;
            String parentFolderName;
            String parentFolder;
            // For a synced path, the full item path is built from currentRemotePath and fileName
            // and then split into parent dir and name. Otherwise currentRemotePath already is the
            // parent and fileName is the name. In both cases sourcePath starts as the root folder,
            // and the variable is reused for the recycle path and then the URL template.
            if(bCurrentPathSynced) {
                currentRemotePath = SyncUtils.formatPath(bCurrentPathSynced,currentRemotePath,fileName);
                parentFolder = SyncUtils.getParentFolderDir(currentRemotePath);
                parentFolderName = SyncUtils.getParentFolderName(currentRemotePath);
                sourcePath = SyncUtils.getRootFolder(parentFolder);
            }
            else {
                parentFolder = currentRemotePath;
                parentFolderName = fileName;
                sourcePath = SyncUtils.getRootFolder(currentRemotePath);
            }

            // map the parent folder to its place in the recycle bin of its root folder
            String sourcePath_tmp = "";
            // Qsync home items go to the recycle bin under /home/@Recycle/.Qsync/, keeping the
            // path below /home/.Qsync/. Example: parent "/home/.Qsync/a/b/" gives "a/b/", then
            // "/home/@Recycle/.Qsync/a/b/", before formatDirNoEndSeparator and URL encoding.
            if (sourcePath.startsWith("/home/.Qsync/")) {
                sourcePath = parentFolder.replace("/home/.Qsync/", "");
                sourcePath_tmp = "/home/@Recycle/.Qsync/" + sourcePath;
                sourcePath_tmp = SyncUtils.formatDirNoEndSeparator(sourcePath_tmp);
                sourcePath_tmp = QCL_EncodeStringHelper.urlEncode(sourcePath_tmp);
            }
            else {
                // Elsewhere the recycle bin sits directly under the root folder. Every occurrence
                // of the root text in the parent path is replaced by root + "@Recycle/". If the
                // root is "/Public/", then "/Public/docs/" becomes "/Public/@Recycle/docs/".
                sourcePath = parentFolder.replace(sourcePath,sourcePath+"@Recycle/");
                sourcePath = SyncUtils.formatDirNoEndSeparator(sourcePath);
                sourcePath_tmp = QCL_EncodeStringHelper.urlEncode(sourcePath);
            }

            String sourceFile = QCL_EncodeStringHelper.urlEncode(parentFolderName);
            if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion())){
                sourcePath = "://%s:%s/cgi-bin/qsync/qsyncsrv.cgi?func=trash_recovery&sid=%s&source_path=%s&source_file=%s&mode=%s&source_total=1";
            }
            else {
                sourcePath = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=trash_recovery&sid=%s&source_path=%s&source_file=%s&mode=%s&source_total=1";
            }
            // Locale.US keeps the formatted text independent of the device locale. mode is fixed
            // at 0, and source_total is 1 because one source_file is sent. The template starts at
            // "://", so the scheme is prepended below.
            sourcePath = String.format(Locale.US, sourcePath, session.getServerHost(), String.valueOf(session.getPortInt()),sid,sourcePath_tmp,sourceFile,0);
            String destUrl = "";
            if ((server != null) && (server.getSSL().equals("1"))) {
                destUrl = "https" + sourcePath ;
            }
            else {
                destUrl = "http" + sourcePath ;
            }
            DebugLog.log("trashRecoverydestUrl: "+destUrl);
            trashRecoveryResponse = HttpRequestUtil.get(activityContext,destUrl, 30000, server, controller);
            DebugLog.log("response:"+trashRecoveryResponse);

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

            JsonNode parentNode = mapper.readTree(trashRecoveryResponse);
            // A missing "status" field reads as 0.
            int nStatus = parentNode.at("/status").asInt();
            if (parentNode.has("pid")) {
                String pid = parentNode.at("/pid").asText();
                int loopCount = 0;
                int MAX_COUNT = 10;
                // Polls at most 10 times, 500 ms apart, which is about 5 s. It stops on any status
                // other than 1 or at 100 percent. If the task is still running after the tenth
                // poll, the last polled state comes back with status 1 and percent below 100, so
                // callers must check percent to tell finished from still running.
                while (loopCount < MAX_COUNT) {
                    task = getRecoveryStatus(activityContext, session, pid);
                    if (task.getStatus() != 1) {
                        break;
                    }
                    if (task.getPercent() == 100) {
                        task.setStatus(1);
                        break;
                    }
                    // This blocks the calling thread, so the method must run off the main thread.
                    // An interrupt lands in the catch below, which returns the last polled state.
                    Thread.sleep(500);
                    ++loopCount;
                }
            } else {
                // Without a pid no recovery task was started, and status -3 is set whatever
                // nStatus says.
                if(nStatus == 5) {
                    task.setStatus(-3);
                } else {
                    task.setStatus(-3);
                }
            }
        }
        catch (Exception err) {
            // Failures are only printed, and the caller gets either the initial task or the last
            // polled state.
            err.printStackTrace();
        }
        return task;
    }

    /**
     * Keeps only photo items, in input order. The list and every item's type must be non-null.
     */
    public static ArrayList<FileItem> getPhotoList(ArrayList<FileItem> imgFileItemList) {
        ArrayList<FileItem> listPhoto = new ArrayList<>();
        for(FileItem item : imgFileItemList) {
            if(item.getType().equals(CommonResource.PHOTO_TYPE)){
                listPhoto.add(item);
            }
        }
        return listPhoto;
    }

    /**
     * Keeps only audio items, in input order. The list and every item's type must be non-null.
     */
    public static ArrayList<FileItem> getAudioList(ArrayList<FileItem> imgFileItemList) {
        ArrayList<FileItem> listAudio = new ArrayList<>();
        for(FileItem item : imgFileItemList) {
            if(item.getType().equals(CommonResource.AUDIO_TYPE)){
                listAudio.add(item);
            }
        }
        return listAudio;
    }

    /**
     * A null or empty mediaType returns an empty list without reading the input.
     */
    public static ArrayList<FileItem> getMediaFileList(ArrayList<FileItem> imgFileItemList, String mediaType) {
        ArrayList<FileItem> listFile = new ArrayList<>();
        if(mediaType == null || mediaType.equals("")) return  listFile;

        for(FileItem item : imgFileItemList) {
            if(item.getType().equals(mediaType))
                listFile.add(item);
        }
        return listFile;
    }

    /**
     * Lists render devices through qrpac op=1, optionally filtered by fileType. Returns null on
     * any failure, and an empty list when status is not "0" or no device is reported.
     */
    public static ArrayList<QCL_RenderDeviceInfo> getDmcRenderlist(QCL_Session session, String fileType){

        ArrayList<QCL_RenderDeviceInfo> deviceList = new ArrayList();
        try {
            String response = "";
            String cgi_url = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String http = session.getSSL()+session.getServerHost()+session.getPort()+cgi_url;
            String postParm = "func=qrpac&sid="+session.getSid()+"&op=1";
            // destUrl is a plain concatenation, and no separators are added between the pieces.
            String destUrl = http+postParm;

            DebugLog.log("destUrl: "+destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("response: "+response);

            JSONObject responseObject = new JSONObject(response);
            String status = responseObject.getString("status");
            if(status.equals("0")) {
                JSONArray devices = new JSONArray(responseObject.getString("devices").toString());
                // deviceCount must be numeric, or the call returns null. A count of 0 returns the
                // empty list without reading devices.
                int devicesCount = Integer.valueOf(responseObject.getString("deviceCount"));
                if(devicesCount == 0) return deviceList;

                for(int i=0 ; i<devices.length() ;i++ ){
                    //parser player device
                    String deviceName = "";
                    String deviceID = "";
                    String ip = "";
                    String type = "";
                    String maxVolume = "";
                    String mac = "";
                    String deviceType = "";
                    String active = "";

                    //parser player status
                    String playerState = "";
                    String playMode = "";
                    String playlistTitle = "";
                    String appType = "";
                    String trackType = "";
                    String trackContentType = "";
                    String trackContent = "";
                    String currTrack = "";
                    String totalTracks = "";
                    String currTime = "";
                    String totalTime = "";
                    String playListOwner  = "";
                    String playListTag  = "";

                    DebugLog.log("SystemConfig - ==============getDmcRenderlist================");
                    JSONObject item = devices.getJSONObject(i);
                    // getString on a nested object yields its JSON text. The contains() checks
                    // below search that text, so a field is read whenever its name occurs anywhere
                    // in it. A JSONException from any read ends the whole call with null.
                    String tmpDevice = item.getString("device");
                    JSONObject device = item.getJSONObject("device");

                    if(tmpDevice.contains("deviceName")) deviceName = device.getString("deviceName");
                    if(tmpDevice.contains("deviceId")) deviceID = device.getString("deviceId");
                    if(tmpDevice.contains("ip")) ip = device.getString("ip");
                    if(tmpDevice.contains("type")) type = device.getString("type");
                    // An empty fileType disables filtering; otherwise the device type must contain
                    // fileType as a substring. fileType must not be null. Devices that do not
                    // match are skipped before their other fields are read.
                    if(!fileType.isEmpty() && !type.contains(fileType)) {
                        DebugLog.log("SystemConfig - continue !fileType.isEmpty() && !type.contains(fileType)--> ");
                        DebugLog.log("SystemConfig - fileType :"+fileType+", type : "+type);
                        continue;
                    }else {
                        DebugLog.log("SystemConfig - !! include fileType :"+fileType+", type : "+type);
                    }

                    if(tmpDevice.contains("maxVolume")) maxVolume = device.getString("maxVolume");
                    if(tmpDevice.contains("mac")) mac = device.getString("mac");
                    if(tmpDevice.contains("deviceType")) deviceType = device.getString("deviceType");
                    if(tmpDevice.contains("active")) active = device.getString("active");
                    if(tmpDevice.contains("playerStatus")) {
                        String playerStatus = device.getString("playerStatus");
                        if (playerStatus != null && !playerStatus.isEmpty()) {
                            JSONObject jsonObject = device.getJSONObject("playerStatus");
                            if (playerStatus.contains("playerState")) playerState = jsonObject.getString("playerState");
                            if (playerStatus.contains("playMode")) playMode = jsonObject.getString("playMode");
                            if (playerStatus.contains("playlistTitle")) playlistTitle = jsonObject.getString("playlistTitle");
                            if (playerStatus.contains("appType")) appType = jsonObject.getString("appType");
                            if (playerStatus.contains("trackType")) trackType = jsonObject.getString("trackType");
                            if (playerStatus.contains("trackContentType")) trackContentType = jsonObject.getString("trackContentType");
                            if (playerStatus.contains("trackContent")) trackContent = jsonObject.getString("trackContent");
                            if (playerStatus.contains("currTrack")) currTrack = jsonObject.getString("currTrack");
                            if (playerStatus.contains("totalTracks")) totalTracks = jsonObject.getString("totalTracks");
                            if (playerStatus.contains("currTime")) currTime = jsonObject.getString("currTime");
                            if (playerStatus.contains("totalTime")) totalTime = jsonObject.getString("totalTime");
                            if (playerStatus.contains("playlistOwner")) playListOwner = jsonObject.getString("playlistOwner");
                            if (playerStatus.contains("playlistTag")) playListTag = jsonObject.getString("playlistTag");
                        }
                    }

                    QCL_RenderDeviceInfo rsItem = new QCL_RenderDeviceInfo();
                    rsItem.setDeviceName(deviceName);
                    rsItem.setDeviceID(deviceID);
                    rsItem.setIp(ip);
                    rsItem.setType(type);
                    rsItem.setMaxVolume(maxVolume);
                    rsItem.setMac(mac);
                    rsItem.setDeviceType(deviceType);
                    rsItem.setActive(active);

                    QCL_DmcPlayerStatus rsStatus = new QCL_DmcPlayerStatus();
                    rsStatus.setPlayerState(playerState);
                    rsStatus.setPlayMode(playMode);
                    rsStatus.setPlaylistTitle(playlistTitle);
                    rsStatus.setAppType(appType);
                    rsStatus.setTrackType(trackType);
                    rsStatus.setTrackContentType(trackContentType);
                    rsStatus.setTrackContent(trackContent);

                    rsStatus.setCurrTrack(currTrack);
                    rsStatus.setTotalTracks(totalTracks);
                    rsStatus.setCurrTime(currTime);
                    rsStatus.setTotalTime(totalTime);
                    rsStatus.setPlayListOwner(playListOwner);
                    rsStatus.setPlayListTag(playListTag);

                    rsItem.setDmcPlayerStatus(rsStatus);

                    if(fileType.isEmpty() || type.contains(fileType))
                        deviceList.add(rsItem);
                }
            }
        }catch (Exception err) {
            DebugLog.log(err);
            return null;
        }

        return deviceList;
    }

    /**
     * Fetches one page of a device's play list through qrpac op=3, with p as pageIndex and c as
     * pageSize. Returns null on any failure, and an empty list when status is not "0" or itemCount
     * is 0.
     */
    public static ArrayList<FileItem> getDmcPlayList(QCL_Session session, String deviceID, int pageIndex, int pageSize){
        ArrayList<FileItem> mediaList = new ArrayList<>();
        try {
            String response = "";
            String cgi_url = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String http = session.getSSL()+session.getServerHost()+session.getPort()+cgi_url;
            String postParm = "func=qrpac&sid="+session.getSid()+"&op=3&title="+deviceID+"&p="+pageIndex+"&c="+pageSize;
            String destUrl = http+postParm;

            DebugLog.log("destUrl: "+destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("response: "+response);

            JSONObject responseObject = new JSONObject(response);
            String status = responseObject.getString("status");
            if(status.equals("0")) {
                String itemCount = responseObject.getString("itemCount");
                // An empty itemCount skips the count check and the items are read anyway.
                if(!itemCount.isEmpty()) {
                    int count = Integer.valueOf(itemCount);
                    if (count == 0) return mediaList;
                }

                JSONArray items = new JSONArray(responseObject.getString("items").toString());
                for(int i=0 ; i<items.length() ;i++ ){
                    String playlistID = "";
                    String uuid = "";
                    String mediaType = "";
                    String contentType = "";
                    String content = "";
                    String upnpID = "";
                    String orderNum = "";

                    JSONObject itemObject = items.getJSONObject(i);
                    JSONObject item = itemObject.getJSONObject("item");

                    // All seven keys are required, and a missing one ends the whole call with
                    // null.
                    playlistID = item.getString("playlistID");
                    uuid = item.getString("uuid");
                    mediaType = item.getString("mediaType");
                    contentType = item.getString("contentType");
                    content = item.getString("content");

                    upnpID = item.getString("upnpID");
                    orderNum = item.getString("orderNum");

                    // Takes the text after the last dot, so "dir/song.mp3" gives "mp3". With no
                    // dot, lastIndexOf is -1 and the whole content is used.
                    String extension = content.substring(content.lastIndexOf(".") + 1);
                    String fileName = CommonResource.getFileName(content);
                    String parentPath = CommonResource.getNASPath(CommonResource.getFolderPath(content));
                    FileItem mediaItem = new FileItem(fileName, extension, extension, content, "", "", false, mediaType, "", "", "", "","",null);
                    mediaItem.setSearchPath(parentPath);
                    mediaList.add(mediaItem);
                }
            }
        }catch (Exception err) {
            DebugLog.log(err);
            return null;
        }

        return mediaList;
    }

    /**
     * Reads a device's playback state through qrpac op=4 into rsStatus, which must be non-null.
     * Returns 0 on success and -1 on any failure, in which case rsStatus is left untouched.
     */
    public static int getDmcPlaybackStatus(QCL_Session session, String deviceID, QCL_DmcPlayerStatus rsStatus){

        QCL_DmcPlayerStatus playerStatus = new QCL_DmcPlayerStatus();

        try {
            String response = "";
            String cgi_url = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String http = session.getSSL()+session.getServerHost()+session.getPort()+cgi_url;
            String postParm = "func=qrpac&sid="+session.getSid()+"&op=4&deviceId="+deviceID ;
            String destUrl = http+postParm;

            DebugLog.log("destUrl: "+destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("response: "+response);

            JSONObject responseObject = new JSONObject(response);
            // The outer "status" must be present or getString throws, but the value stored is the
            // inner status of the player object.
            String status = responseObject.getString("status");

            // getString yields JSON text whether "response" is a string or an object. That text is
            // parsed again here, and the contains() checks below search it.
            String playerResponse = responseObject.getString("response");
            JSONObject player = new JSONObject(playerResponse);
            String status2 = player.getString("status");

            String deviceName = "";
            String playerType = "";
            String playerState = "";
            String playMode = "";
            String playlistTitle = "";
            String appType = "";
            String trackType = "";
            String trackContentType = "";
            String trackContent = "";

            String currTrack = "";
            String totalTracks = "";
            String currTime = "";
            String totalTime = "";
            String playListOwner  = "";
            String playListTag  = "";
            String volume  = "";
            String mute  = "";
            String msg  = "";

            if(playerResponse.contains("deviceName")) deviceName = player.getString("deviceName");
            if(playerResponse.contains("playerType")) playerType = player.getString("playerType");
            if(playerResponse.contains("playerState")) playerState = player.getString("playerState");
            if(playerResponse.contains("playMode")) playMode = player.getString("playMode");
            if(playerResponse.contains("playlistTitle")) playlistTitle = player.getString("playlistTitle");
            if(playerResponse.contains("appType")) appType = player.getString("appType");
            if(playerResponse.contains("trackType")) trackType = player.getString("trackType");
            if(playerResponse.contains("trackContentType")) trackContentType = player.getString("trackContentType");
            if(playerResponse.contains("trackContent")) trackContent = player.getString("trackContent");

            if(playerResponse.contains("currTrack")) currTrack = player.getString("currTrack");
            if(playerResponse.contains("totalTracks")) totalTracks = player.getString("totalTracks");
            if(playerResponse.contains("currTime")) currTime = player.getString("currTime");
            if(playerResponse.contains("totalTime")) totalTime = player.getString("totalTime");
            if(playerResponse.contains("playlistOwner")) playListOwner = player.getString("playlistOwner");
            if(playerResponse.contains("playlistTag")) playListTag = player.getString("playlistTag");
            if(playerResponse.contains("volume")) volume = player.getString("volume");
            if(playerResponse.contains("mute")) mute = player.getString("mute");
            if(playerResponse.contains("msg")) msg = player.getString("msg");


            playerStatus.setStatus(status2);
            playerStatus.setDeviceName(deviceName);
            playerStatus.setPlayerType(playerType);
            playerStatus.setPlayerState(playerState);
            playerStatus.setPlayMode(playMode);
            playerStatus.setPlaylistTitle(playlistTitle);
            playerStatus.setAppType(appType);
            playerStatus.setTrackType(trackType);
            playerStatus.setTrackContentType(trackContentType);
            playerStatus.setTrackContent(trackContent);

            playerStatus.setCurrTrack(currTrack);
            playerStatus.setTotalTracks(totalTracks);
            playerStatus.setCurrTime(currTime);
            playerStatus.setTotalTime(totalTime);
            playerStatus.setPlayListOwner(playListOwner);
            playerStatus.setPlayListTag(playListTag);
            playerStatus.setVolume(volume);
            playerStatus.setMute(mute);
            playerStatus.setMsg(msg);

            rsStatus.setDmcPlayerStatus(playerStatus);

        }catch (Exception err) {
            DebugLog.log(err);
            return -1;
        }

        return 0;
    }

}
