package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.gson.Gson;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.AdInfoResponse;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.zendavel.qsyncpro.filestation.HttpRequestConfig;
import com.zendavel.qsyncpro.filestation.QtsFileStationDefineValue;
import com.zendavel.qsyncpro.filestation.ShareMemberInfo;
import com.zendavel.qsyncpro.filestation.ShareMemberReturnValue;
import com.zendavel.qsyncpro.filestation.ShareToReturnValue;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_user_list;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder_get_info;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder_get_member;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that build file-server CGI URLs or call CgiResult for the signed-in session, and
 * turn the responses into app objects. Nearly every method logs and swallows exceptions, so
 * failure shows up as null, an empty string, a default status or false.
 */
public class ListController {

    /**
     * Percent done of the current subtitle download, reset to 0 at the start of each download. For
     * example, 4096 of 8192 bytes read gives 50.
     */
    private static int progressTemp = 0;
    /**
     * Cooperative cancel flag for the subtitle download. It is read on every buffer, so clearing
     * it stops the copy after the current read.
     */
    public static boolean isloading;

    /**
     * Downloads a subtitle into Qsync/tmp under external storage. Returns the file only if
     * isloading stayed true for the whole copy, and returns null on cancel or any exception.
     */
    public static File downloadRealtimeSubtitlefromServer(QCL_Session session, String remotePath, String remoteName, String local, String mediaoffset, String lastModified) {
        final String fileURL;
        // The local name is joined as given, so a value holding slashes points into a subfolder of
        // tmp.
        File localPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Qsync/tmp/" + local);
        File mediaDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Qsync/tmp/");
        try {
            String CgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());

            File outputFile = localPath;
            URLConnection conn = null;
            InputStream is = null;
            progressTemp = 0;
            // Both values go into the query string, so they are encoded here and then passed
            // through replaceBlank.
            remoteName = URLEncoder.encode(remoteName, "UTF-8");
            remoteName = replaceBlank(remoteName);

            remotePath = URLEncoder.encode(remotePath, "UTF-8");
            remotePath = replaceBlank(remotePath);

            // mkdir creates only the last level, so the Qsync folder must already exist for tmp to
            // be created.
            if (!mediaDir.exists()) {
                mediaDir.mkdir();
            }
            // The empty file is created before the connection opens, so a failed request can leave
            // a zero-length file behind.
            outputFile.createNewFile();
            fileURL = session.getSSL() + session.getServerHost() + session.getPort() + CgiFile + "func=subtitle&sid=" + session.getSid() + "&index=0&path=" + remotePath + "&file_name=" + remoteName + "&offset=" + mediaoffset;

            conn = new URL(fileURL).openConnection();
            if (conn != null) {
                is = conn.getInputStream();
            }
            if (is == null) return null;
            // Progress is computed against this header. A response without Content-Length makes
            // parseLong throw, which lands in the catch and returns null.
            final long filesize = Long.parseLong(conn.getHeaderField("Content-Length"));
            // write the inputStream to a FileOutputStream
            FileOutputStream fos = new FileOutputStream(outputFile);
            int read;
            // A float total keeps the percentage division fractional. Integer division would show
            // 0 until the very end.
            float totalRead = 0;
            byte[] buffer = new byte[8 * 1024];
            while ((read = is.read(buffer)) > 0) {
                // On cancel both streams are closed here. The flush and close after the loop are
                // skipped because isloading is then false.
                if (!isloading) {
                    fos.close();
                    is.close();
                    break;
                }
                fos.write(buffer, 0, read);
                totalRead += read;
                progressTemp = (int) (totalRead / filesize * 100);
            }
            if (isloading) {
                fos.flush();
                fos.close();
            }
            // lastModified must be a decimal string of epoch milliseconds, or parseLong throws and
            // the method returns null.
            outputFile.setLastModified(Long.parseLong(lastModified));
            if (isloading) return outputFile;
            else return null;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }

    /**
     * Builds a direct download URL for one file. It uses the Qsync sid when one is set and
     * otherwise falls back to the session sid. Returns "" if encoding or the session lookup fails.
     */
    public static String DownloadPath(QCL_Session session, String remote_path, String remotename) {

        try {
            String CgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());

            remote_path = replaceBlank(URLEncoder.encode(remote_path, "UTF-8"));
            remotename = replaceBlank(URLEncoder.encode(remotename, "UTF-8"));
            String SID = session.getQsyncSid().isEmpty() ? session.getSid() : session.getQsyncSid();
            String openurl = session.getSSL() + session.getServerHost() + session.getPort() + CgiFile + "func=download&sid=" + SID + "&isfolder=0&source_path=" + remote_path + "&source_file=" + remotename + "&source_total=1";
            return openurl;
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return "";
    }


    /**
     * Unlike the other URLs, this one always uses plain http, the WFM port and the session sid,
     * whatever the session's SSL and port settings are.
     */
    public static String generateAirplayPath(QCL_Session session, String remote_path, String remote_name){
        try{
            String CgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());

            remote_path = replaceBlank(URLEncoder.encode(remote_path, "UTF-8"));
            remote_name = replaceBlank(URLEncoder.encode(remote_name, "UTF-8"));

            return "http://" + session.getServerHost() + ":" + session.getWfmPort() + CgiFile + "func=get_viewer&sid="+ session.getSid() +"&isfolder=0&source_path="+remote_path+"&source_file="+remote_name+"&source_total=1";
        }catch (Exception e){
            DebugLog.log(e);
        }
        return "";
    }

    /**
     * URLEncoder turns spaces into "+", but these CGI parameters need "%20". A literal plus has
     * already been encoded as %2B, so only spaces change. Example: "a b+c" encodes to "a+b%2Bc"
     * and becomes "a%20b%2Bc".
     */
    public static String replaceBlank(String str) {
        if (str.contains("+")) {
            str = str.replace("+", "%20");
        }
        return str;
    }

    /**
     * Fetches media details for one file and copies them onto fileItem. Returns true on success.
     * On failure it returns false and, if a handler is given, sends it the raw response and the
     * wrapped exception.
     */
    public static boolean getMediaFileStat(Context context, QCL_Session session, String remote_path, Handler handler, FileItem fileItem){
        if (session == null) {
            return false;
        }
        String destUrl = "";
        String response = "";

        try {
            String CgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());

            remote_path = replaceBlank(URLEncoder.encode(remote_path, "UTF-8"));
            String file_name = replaceBlank(URLEncoder.encode(fileItem.getName(), "UTF-8"));

            // The sid stays in the URL while the file parameters travel in the POST body.
            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + CgiFile + "func=stat&sid=" + session.getSid();
            String destfile = "&file_total=1&path=" + remote_path + "&file_name=" + file_name + "&detail=1&media=1";
            DebugLog.log("destUrl: " + destUrl + destfile);
            // 30000 ms timeout, the same one used by every CgiResult call below.
            response = HttpRequestUtil.post(context, destUrl, destfile, 30000, session.getServer(), new QBW_CommandResultController());
            DebugLog.log("response: " + response);

            // generate VideoSupportInfo object...
            JSONObject object = new JSONObject(response);
            // Collects rtt_support and the available transcode resolutions for
            // fileItem.setVideoSupportInfo.
            HashMap<String, String> supportInfoMap = new HashMap<String, String>();

            // read rtt_support if present
            if(object.has("rtt_support")) {
                supportInfoMap.put("rtt_support", object.getString("rtt_support"));
            }

            // If datas has more than one entry, later entries overwrite earlier values on fileItem
            // and in the map.
            JSONArray jsonDatas = new JSONArray(object.getString("datas").toString());

            for (int i = 0; i < jsonDatas.length(); i++) {
                JSONObject json_data = jsonDatas.getJSONObject(i);
                if (json_data.has("width")) {
                    // width and height arrive as strings. A non-numeric value throws and sends the
                    // call to the failure path, leaving fileItem partly updated.
                    fileItem.setWidth(Integer.parseInt(json_data.getString("width")));
                }
                if (json_data.has("height")) {
                    fileItem.setHeight(Integer.parseInt(json_data.getString("height")));
                }
                if (json_data.has("duration")) {
                    fileItem.setDuration(json_data.getString("duration"));
                }
                if (json_data.has("bitrate")) {
                    fileItem.setBitrate(json_data.getString("bitrate"));
                }
                if (json_data.has("vcodec")) {
                    fileItem.setVideoCodec(json_data.getString("vcodec"));
                }
                if (json_data.has("acodec")) {
                    fileItem.setAudioCodec(json_data.getString("acodec"));
                }
                if (json_data.has("rotate")) {
                    fileItem.setRotate(json_data.getString("rotate"));
                }

                if (json_data.toString().contains("mp4_240")) {
                    supportInfoMap.put("mp4_240", json_data.getString("mp4_240"));
                }
                if (json_data.toString().contains("mp4_360")) {
                    supportInfoMap.put("mp4_360", json_data.getString("mp4_360"));
                }
                if (json_data.toString().contains("mp4_480")) {
                    supportInfoMap.put("mp4_480", json_data.getString("mp4_480"));
                }
                if (json_data.toString().contains("mp4_720")) {
                    supportInfoMap.put("mp4_720", json_data.getString("mp4_720"));
                }
                if (json_data.toString().contains("flv_720")) {
                    supportInfoMap.put("flv_720", json_data.getString("flv_720"));
                }
                if (json_data.toString().contains("mp4_1080")) {
                    supportInfoMap.put("mp4_1080", json_data.getString("mp4_1080"));
                }
            }

            // Set only after every entry has parsed, so a failure keeps the previous support info
            // on fileItem.
            fileItem.setVideoSupportInfo(supportInfoMap);
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            if (handler != null) {
                // The handler receives an empty bundle string if the request itself failed before
                // any response came back.
                Message msg = Message.obtain();
                if (msg != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    msg.obj = new Exception(e);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

            }
        }
        return false;
    }

    @Deprecated
    public static int setSyncStart(QCL_Session session, Context context, Handler handler, QBW_CommandResultController commandResultController) {
        // -1 is also what comes back when the request throws.
        int status = -1;
        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.setSyncStart(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), ListController.getQsyncChannelValue(session, session.getServerHost()), session.getServer(), 30000, commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                QCL_JsonParser parser = new QCL_JsonParser(response);
                if (!parser.getTagValue("status").equals(""))
                    status = Integer.parseInt(parser.getTagValue("status"));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return status;
    }

    @Deprecated
    public static int setSyncDone(QCL_Session session, Context context, Handler handler, QBW_CommandResultController commandResultController) {
        int status = -1;
        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.setSyncDone(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), 1, session.getServer(), 30000, commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                QCL_JsonParser parser = new QCL_JsonParser(response);
                if (!parser.getTagValue("status").equals(""))
                    status = Integer.parseInt(parser.getTagValue("status"));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return status;
    }

    /**
     * Returns null for null arguments, an empty response or a Gson parse failure.
     */
    public static AdInfoResponse getAdInfo(QCL_Session session, Context context, Handler handler, QBW_CommandResultController commandResultController) {
        AdInfoResponse infoResponse = null;
        if (session == null || context == null) {
            return null;
        }
        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.getAdInfo(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    session.getServer(),
                    30000,
                    commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                Gson gson = new Gson();
                infoResponse = gson.fromJson(response, AdInfoResponse.class);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return infoResponse;
    }

    /**
     * Pages through the members of a share. Returns null when the arguments are null, the response
     * is empty or parsing fails.
     */
    public static qbox_team_folder_get_member getShareMemberInfo(QCL_Session session, Context context, String filePath, int start, int limit, QtsFileStationDefineValue.UserType userType, String keyword, String orderBy, String sort, Handler handler, QBW_CommandResultController commandResultController) {
        qbox_team_folder_get_member shareMember = null;
        if (session == null || context == null) {
            return null;
        }
        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.getShareMember(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    filePath,
                    start,
                    limit,
                    userType,
                    keyword,
                    orderBy,
                    sort,
                    session.getServer(),
                    30000,
                    commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                ObjectMapper mapper = new ObjectMapper();
                // Unknown fields are ignored and property names match case-insensitively, so extra
                // or differently cased server keys do not break parsing. The same setup is used in
                // the methods below.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                shareMember = mapper.readValue(response, qbox_team_folder_get_member.class);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return shareMember;
    }

    /**
     * Returns a default ShareMemberReturnValue without any request when filePath is empty,
     * isFolder is not positive or the member list is null.
     */
    public static ShareMemberReturnValue setShareMemberInfo(QCL_Session session, Context context, String filePath, int isFolder, ArrayList<ShareMemberInfo> shareMemberInfos, Handler handler, QBW_CommandResultController commandResultController) {
        ShareMemberReturnValue shareMemberReturnValue = new ShareMemberReturnValue();
        if (session == null || context == null || filePath == null || filePath.equals(""))
            return shareMemberReturnValue;
        if (isFolder <= 0)
            return shareMemberReturnValue;
        if (shareMemberInfos == null)
            return shareMemberReturnValue;

        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.setShareMember(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    filePath,
                    isFolder,
                    shareMemberInfos,
                    session.getServer(),
                    30000,
                    commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                QCL_JsonParser parser = new QCL_JsonParser(response);
                if (!parser.getTagValue("status").equals(""))
                    shareMemberReturnValue.setStatus(Integer.parseInt(parser.getTagValue("status")));
                // A pid marks a job that runs on after the response. Its result is checked through
                // asyncCgiExeSuccess, and on failure status becomes -1 and pid becomes "".
                if (!parser.getTagValue("pid").equals("")) {
                    String pid = parser.getTagValue("pid");
                    shareMemberReturnValue.setPid(pid);
                    boolean cgiResultFlag = asyncCgiExeSuccess(session, context, pid, handler, commandResultController);
                    if (!cgiResultFlag) {
                        shareMemberReturnValue.setStatus(-1);
                        shareMemberReturnValue.setPid("");
                    }

                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return shareMemberReturnValue;
    }

    public static qbox_team_folder_get_info getShareFolderInfo(QCL_Session session, Context context, String filePath, Handler handler, QBW_CommandResultController commandResultController) {
        qbox_team_folder_get_info shareFolderInfo = null;
        if (session == null || context == null)
            return shareFolderInfo;
        if (filePath == null || filePath.equals(""))
            return shareFolderInfo;

        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.getShareInfo(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    filePath,
                    session.getServer(),
                    30000,
                    commandResultController);
            DebugLog.log("response: " + response);
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

            // Unlike the other getters, an empty response is parsed too. It throws, so the result
            // is null.
            shareFolderInfo = mapper.readValue(response, qbox_team_folder_get_info.class);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return shareFolderInfo;
    }

    /**
     * Returns team folders, or a list rebuilt from pending share events when the response has
     * events. Null on bad arguments, an empty response or an error.
     */
    public static qbox_team_folder getTeamFolderList(QCL_Session session, Context context, QtsFileStationDefineValue.EventType eventType, int sortBy, int startPoint, int endPoint, QBW_CommandResultController commandResultController) {
        if (session == null || context == null)
            return null;
        // An inverted range is rejected before any request. A range where startPoint equals
        // endPoint is allowed.
        if (startPoint < 0 || endPoint < startPoint)
            return null;

        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.getMyEvent(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    eventType,
                    sortBy,
                    startPoint,
                    endPoint,
                    session.getServer(),
                    30000,
                    commandResultController);
            DebugLog.log("response: " + response);
            if (SyncUtils.isStringNotEmpty(response)) {
                String currentUserName = session.getUsername();
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                SimpleModule module = new SimpleModule();
                // The item deserializer is given the current user name, so parsing depends on who
                // is logged in.
                module.addDeserializer(qbox_team_folder.TeamFolderItem.class, new qbox_team_folder.FileItemCreator(currentUserName));
                mapper.registerModule(module);
                qbox_team_folder shareFolderInfo = mapper.readValue(response, qbox_team_folder.class);
                if (shareFolderInfo == null) {
                    return null;
                }
                ArrayList<qbox_team_folder.TeamFolderItem> teamFolderItemArrayList = shareFolderInfo.getTeam_folder();
                if (teamFolderItemArrayList != null) {
                    // Removes every null entry the custom deserializer may produce, not just the
                    // first.
                    teamFolderItemArrayList.removeAll(Collections.singleton(null));
                }
                if (shareFolderInfo.getEvent() != null) {
                    List<qbox_team_folder.teamFolderEvent> fileItemList = shareFolderInfo.getEvent();
                    Map<String, ArrayList<qbox_team_folder.Receiver>> receivers = new HashMap<String, ArrayList<qbox_team_folder.Receiver>>();
                    ArrayList<qbox_team_folder.TeamFolderItem> filteredDirs = new ArrayList<qbox_team_folder.TeamFolderItem>();
                    ArrayList<qbox_team_folder.Receiver> newReceivers;
                    boolean isNew;
                    for (qbox_team_folder.teamFolderEvent folderEvent : fileItemList) {
                        // Events with status 1 are left out entirely.
                        if (folderEvent.getEvent_status() == 1) continue;
                        qbox_team_folder.TeamFolderItem dir = new qbox_team_folder.TeamFolderItem();
                        isNew = false;
                        String name = FilenameUtils.getName(folderEvent.getFile());
                        String shareId = folderEvent.getShare_id();
                        dir.setName(name);
                        dir.setDisplayName(name);
                        dir.setType(folderEvent.getEvent_type());
                        dir.setStatus(folderEvent.getEvent_status());
                        dir.setOriginal_path(folderEvent.getFile());
                        dir.setShare_id(shareId);
                        dir.event_id = folderEvent.getEvent_id();
                        // Events are grouped by share id. Only the first event of each share
                        // creates a folder entry, and later ones add receivers to the same list
                        // that entry holds. Example: events for shares A, A, B give two folders,
                        // with A holding two receivers.
                        if (receivers.get(shareId) == null) {
                            newReceivers = new ArrayList<qbox_team_folder.Receiver>();
                            receivers.put(shareId, newReceivers);
                            isNew = true;
                        } else {
                            newReceivers = receivers.get(shareId);
                        }
                        qbox_team_folder.Receiver receiver = new qbox_team_folder.Receiver(folderEvent.getTarget_name(), folderEvent.getPermission(), folderEvent.getEvent_status(), "");
                        newReceivers.add(receiver);
                        if (isNew) {
                            dir.setreceiver(newReceivers);
                            filteredDirs.add(dir);
                        }
                    }
                    // Clearing the map does not empty the lists, because the folder entries still
                    // reference them.
                    receivers.clear();
                    // The event list replaces whatever team_folder the server sent.
                    shareFolderInfo.setTeam_folder(filteredDirs);
                    shareFolderInfo.getEvent().clear();
                }
                return shareFolderInfo;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }

    public static qbox_get_user_list getUserList(QCL_Session session, Context context, QtsFileStationDefineValue.UserType userType, int start, int limit, String name, String orderBy, String sort, Handler handler, QBW_CommandResultController commandResultController) {
        qbox_get_user_list getUserList = null;
        if (session == null || context == null)
            return null;
        // Both values must be non-negative and start must not exceed limit, or no request is made.
        if (start < 0 || limit < 0)
            return null;
        if (start > limit)
            return null;

        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.getUserList(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    userType,
                    start,
                    limit,
                    name,
                    orderBy,
                    sort,
                    session.getServer(),
                    30000,
                    commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                getUserList = mapper.readValue(response, qbox_get_user_list.class);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return getUserList;
    }

    /**
     * Returns the server status, or 0 for null arguments. Exceptions are not logged here, and any
     * failure also leaves the result at 0.
     */
    public static int isFolderCanBeShare(QCL_Session session, Context context, String path, Handler handler, QBW_CommandResultController commandResultController) {
        int status = 0;
        if (session == null || context == null)
            return status;

        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.isFolderCanbeShare(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), path, session.getServer(), 30000, commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                QCL_JsonParser parser = new QCL_JsonParser(response);
                if (!parser.getTagValue("status").equals(""))
                    status = Integer.parseInt(parser.getTagValue("status"));
            }
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Returns a default ShareToReturnValue for null arguments.
     */
    public static ShareToReturnValue shareTo(QCL_Session session, Context context, int code, ArrayList<String> blobId, String renamePath, Handler handler, QBW_CommandResultController commandResultController) {
        ShareToReturnValue returnValue = new ShareToReturnValue();
        if (session == null || context == null)
            return returnValue;

        try {
            CgiResult cgiResult = new CgiResult(context);
            String response = cgiResult.shareTo(session.getServerHost(),
                    String.valueOf(session.getPortInt()),
                    session.getSid(),
                    code,
                    blobId,
                    renamePath,
                    session.getServer(),
                    30000, commandResultController);
            DebugLog.log("response: " + response);
            if (!response.equals("")) {
                QCL_JsonParser parser = new QCL_JsonParser(response);
                if (!parser.getTagValue("status").equals(""))
                    returnValue.setStatus(Integer.parseInt(parser.getTagValue("status")));
                if (!parser.getTagValue("pid").equals(""))
                    returnValue.setPid(parser.getTagValue("pid"));
                String pid = returnValue.getPid();
                // Only status 0 with a pid triggers the async check. Status 0 without a pid
                // returns at once, and other statuses return as parsed.
                if (returnValue.getStatus() == 0) {
                    if (pid.equals(""))
                        return returnValue;
                    // On a failed async result, status becomes -1 and pid is cleared, the same way
                    // setShareMemberInfo handles it.
                    boolean result = asyncCgiExeSuccess(session, context, pid, handler, commandResultController);
                    if (!result) {
                        returnValue.setStatus(-1);
                        returnValue.setPid("");
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }
        return returnValue;
    }

}
