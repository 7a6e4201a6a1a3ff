package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.filestation.HttpRequestConfig;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Static helpers. Each one builds a single request to the cgi chosen by the server's Qsync version
 * and maps the JSON reply to a simple result. No state is kept between calls.
 */
public class ListController {

    /**
     * Returns 0 when the server status is "1" and -1 otherwise. A null session returns -1 before
     * any request is sent.
     */
    public static int dmcPlay(Context context, QCL_Session session, String deviceId, String[] fileList, String playlistPath, int track, QCL_DmcPlayerStatus playerStatus) {
        if (session == null) {
            return -1;
        } else {
            int result = -1;
            try {
                String qsyncVersion = session.getServer().getQsyncVersion();
                String cgi = HttpRequestConfig.getCgiFile(qsyncVersion);
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi;
                String path = URLEncoder.encode(playlistPath, "UTF-8");
                path = replaceBlank(path);
                String postData;
                // A positive track uses op 24 and sends the track number. Zero or a negative value
                // uses op 5 without a track.
                if (track > 0) {
                    postData = "func=qrpac" + "&sid=" + session.getSid() + "&op=24&deviceId=" + deviceId + "&filecount=" + fileList.length + "&path=" + path + "&track=" + track;
                } else {
                    postData = "func=qrpac" + "&sid=" + session.getSid() + "&op=5&deviceId=" + deviceId + "&filecount=" + fileList.length + "&path=" + path;
                }

                // filecount was set to fileList.length, and every entry is appended in order, so
                // the count always equals the number of filename fields. A null fileList throws
                // before this point and returns -1.
                for (String file : fileList) {
                    String fileName = URLEncoder.encode(file, "UTF-8");
                    fileName = replaceBlank(fileName);
                    postData = postData + "&filename=" + fileName;
                }

                DebugLog.log("SystemConfig -  0703 dmcPlay destUrl + postData: " + destUrl + postData);
                String response = HttpRequestUtil.post(context, destUrl, postData, 30000, session.getServer(), new QBW_CommandResultController());
                DebugLog.log("SystemConfig -  0703 dmcPlay response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    result = 0;
                }

                // The title is read after result is set. A missing title, or a null playerStatus,
                // throws into the catch, which still returns 0 when the status was "1", and the
                // title stays unchanged.
                playerStatus.setPlaylistTitle(jsonObject.getString("title"));
                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return result;
            }
        }
    }

    public static int dmcPausePlay(QCL_Session session, String deviceId) {
        if (session == null) {
            return -1;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                // Uses op 5 with no file list, the same op dmcPlay sends when no track is given.
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=5&deviceId=" + deviceId;
                DebugLog.log("SystemConfig -  dmcPausePlay destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("SystemConfig -  dmcPausePlay response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                int result = -1;
                if (jsonObject.getString("status").equals("1")) {
                    result = 0;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return -1;
            }
        }
    }

    public static int dmcJump(QCL_Session session, String deviceId, int track) {
        if (session == null) {
            return -1;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=12&deviceId=" + deviceId + "&track=" + track;
                DebugLog.log("0409 dmcJump destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("0409 dmcJump response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                int result = -1;
                if (jsonObject.getString("status").equals("1")) {
                    result = 0;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return -1;
            }
        }
    }

    /**
     * Returns 0 when the server status is "1", otherwise -1. fileList must not be null; a null
     * fileList throws into the catch and returns -1.
     */
    public static int dmcAddList(Context context, QCL_Session session, String title, String[] fileList, String playlistPath, int type) {
        if (session == null) {
            return -1;
        } else {
            // op code depends on the list type
            int op = 22;
            if (type == 2) {
                op = 21;
            } else if (type == 3) {
                op = 23;
            }

            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi;
                String path = URLEncoder.encode(playlistPath, "UTF-8");
                path = replaceBlank(path);
                String postData = "func=qrpac&sid=" + session.getSid() + "&op=" + op + "&title=" + title + "&filecount=" + fileList.length + "&path=" + path;
                String[] files = fileList;

                int count;
                for (int index = 0, length = files.length; index < length; ++index) {
                    String file = files[index];
                    String fileName = URLEncoder.encode(file, "UTF-8");
                    fileName = replaceBlank(fileName);
                    postData = postData + "&filename=" + fileName;
                }

                DebugLog.log("0401 dmcJump destUrl: " + destUrl + postData);
                String response = HttpRequestUtil.post(context, destUrl, postData, 30000, session.getServer(), new QBW_CommandResultController());
                DebugLog.log("0401 dmcPausePlay response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                count = -1;
                if (jsonObject.getString("status").equals("1")) {
                    count = 0;
                }

                return count;
            } catch (Exception e) {
                DebugLog.log(e);
                return -1;
            }
        }
    }

    public static boolean dmcStop(QCL_Session session, String deviceId) {
        if (session == null) {
            return false;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=6&deviceId=" + deviceId;
                DebugLog.log("0401 dmcStop destUrl: " + destUrl);
                String response = getRequest(destUrl, session);
                DebugLog.log("0401 dmcStop response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                boolean result = false;
                if (jsonObject.getString("status").equals("1")) {
                    result = true;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    public static boolean dmcPause(QCL_Session session, String deviceId) {
        if (session == null) {
            return false;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=7&deviceId=" + deviceId;
                DebugLog.log("0409 dmcPause destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("0400 dmcPause response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                // Read only so that a reply without an outer status throws and ends in false.
                // Success comes from the JSON string nested in "response", where status "0" means
                // success, unlike the outer "1" checked by dmcPlay.
                jsonObject.getString("status");
                String innerResponse = jsonObject.getString("response");
                JSONObject innerObject = new JSONObject(innerResponse);
                boolean result = false;
                if (innerObject.getString("status").equals("0")) {
                    result = true;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    public static boolean dmcNext(QCL_Session session, String deviceId) {
        if (session == null) {
            return false;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=8&deviceId=" + deviceId;
                DebugLog.log("0401 dmcNext destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("0401 dmcNext response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                // The outer status is read only so that a missing field throws. The result comes
                // from the nested "response" JSON, where "0" means success.
                jsonObject.getString("status");
                String innerResponse = jsonObject.getString("response");
                JSONObject innerObject = new JSONObject(innerResponse);
                boolean result = false;
                if (innerObject.getString("status").equals("0")) {
                    result = true;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    public static boolean dmcPrevious(QCL_Session session, String deviceId) {
        if (session == null) {
            return false;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=9&deviceId=" + deviceId;
                DebugLog.log("0401 dmcPrevious destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("0401 dmcPrevious response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                // Throws when the outer status is missing. The result is taken from the nested
                // "response" object with status "0".
                jsonObject.getString("status");
                String innerResponse = jsonObject.getString("response");
                JSONObject innerObject = new JSONObject(innerResponse);
                boolean result = false;
                if (innerObject.getString("status").equals("0")) {
                    result = true;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    /**
     * Returns the volume, or -1 for a null session, a failed request, a nonzero inner status or a
     * missing field, so -1 cannot tell these apart.
     */
    public static int dmcGetVolume(QCL_Session session, String deviceId) {
        if (session == null) {
            return -1;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=11&deviceId=" + deviceId;
                DebugLog.log("0401 dmcGetVolume destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("0401 dmcGetVolume response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                // Throws when the outer status is missing. The volume is read from the nested
                // "response" object.
                jsonObject.getString("status");
                String innerResponse = jsonObject.getString("response");
                JSONObject innerObject = new JSONObject(innerResponse);
                int volume = -1;
                if (innerObject.getString("status").equals("0")) {
                    volume = innerObject.getInt("volume");
                }

                return volume;
            } catch (Exception e) {
                DebugLog.log(e);
                return -1;
            }
        }
    }

    public static boolean dmcSetVolume(QCL_Session session, String deviceId, int volume) {
        if (session == null) {
            return false;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=15&deviceId=" + deviceId + "&volume=" + volume;
                DebugLog.log("destUrl: " + destUrl);
                String response = getRequest(destUrl, session, 240);
                DebugLog.log("response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                // Throws when the outer status is missing. Success is the nested status "0".
                jsonObject.getString("status");
                String innerResponse = jsonObject.getString("response");
                boolean result = false;
                JSONObject innerObject = new JSONObject(innerResponse);
                String status = innerObject.getString("status");
                if (status.equals("0")) {
                    result = true;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    public static boolean dmcSetMute(QCL_Session session, String deviceId) {
        if (session == null) {
            return false;
        } else {
            try {
                String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=qrpac&sid=" + session.getSid() + "&op=14&deviceId=" + deviceId;
                DebugLog.log("destUrl: " + destUrl);
                String response = getRequest(destUrl, session);
                DebugLog.log("response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                boolean result = false;
                // Success here is the outer status "0"; no nested response is parsed.
                if (jsonObject.getString("status").equals("0")) {
                    result = true;
                }

                return result;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    /**
     * Audio is checked first, then video, photo and document, so an extension in several maps
     * reports the first match. Lower-casing makes "MP3" and "mp3" match the same entry. Unknown
     * extensions give "", and a null extension throws to the caller.
     */
    public static String filterType(String extension) {
        String lowerExtension = extension.toLowerCase();
        if (CommonResource.AUDIO_TYPE_LIST.get(lowerExtension) != null) {
            return "audio";
        } else if (CommonResource.VIDEO_TYPE_LIST.get(lowerExtension) != null) {
            return "video";
        } else if (CommonResource.PHOTO_TYPE_LIST.get(lowerExtension) != null) {
            return "image";
        } else {
            if (CommonResource.DOCUMENT_TYPE_LIST.get(lowerExtension) != null) {
                return "document";
            } else {
                return "";
            }
        }
    }

    /**
     * True for any name starting with a dot and for five fixed names compared case-insensitively.
     * For example, both "Music" and ".cache" match.
     */
    private static boolean isQGenieInQsyncSpecifyFolder(String folderName) {
        return folderName.startsWith(".") || folderName.toLowerCase().equals("documents") || folderName.toLowerCase().equals("music") || folderName.toLowerCase().equals("others") || folderName.toLowerCase().equals("photos") || folderName.toLowerCase().equals("videos");
    }

    /**
     * Returns the size text only when status is 1 and the reply mentions "size"; otherwise it
     * returns "". Any exception, including one from a null session, is logged and sent to handler
     * when one is given. The message bundle's "response" entry holds the raw reply, which is "" if
     * the request itself threw.
     */
    public static String getFolderSize(QCL_Session session, String path, String name, Handler handler) {
        String response = "";

        try {
            String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String encodedPath = replaceBlank(URLEncoder.encode(path, "UTF-8"));
            String encodedName = replaceBlank(URLEncoder.encode(name, "UTF-8"));
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=get_file_size&sid=" + session.getSid() + "&name=" + encodedName + "&path=" + encodedPath + "&total=1";
            response = getRequest(destUrl, session);
            DebugLog.log("destUrl: " + destUrl);
            DebugLog.log("response: " + response);
            if (response != null && response.length() > 0) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("status") == 1) {
                    // This tests the raw text, not the parsed keys. A reply that mentions "size"
                    // only inside another value makes getString throw and takes the error path.
                    if (response.contains("size")) {
                        return jsonObject.getString("size");
                    }
                }

                return "";
            } else {
                return "";
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (handler != null) {
                Message message = Message.obtain();
                if (message != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    message.obj = new Exception(e);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

            return "";
        }
    }

    /**
     * Returns the server's status, or 0 when the reply is null, empty or any step throws, so 0
     * also stands for failure.
     */
    public static int addFolder(QCL_Session session, String path,
                                String name, Handler handler) {
        String response = "";
        try {
            String encodedPath = replaceBlank(URLEncoder.encode(getAvailableFolderPath(path), "UTF-8"));
            String encodedName = replaceBlank(URLEncoder.encode(name, "UTF-8"));
            String sid = session.getSid();
            String requestSid = sid;
            // Qsync folders use their own session id
            if (path.startsWith("/home/.Qsync")) {
                requestSid = session.getQsyncSid();
            }

            String cgi = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=createdir&sid=" + requestSid + "&dest_folder=" + encodedName + "&dest_path=" + encodedPath;
            response = getRequest(destUrl, session);
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("path: ");
            logBuilder.append(path);
            DebugLog.log(logBuilder.toString());
            logBuilder = new StringBuilder();
            logBuilder.append("encodedPath: ");
            logBuilder.append(encodedPath);
            DebugLog.log(logBuilder.toString());
            logBuilder = new StringBuilder();
            logBuilder.append("name: ");
            logBuilder.append(name);
            DebugLog.log(logBuilder.toString());
            logBuilder = new StringBuilder();
            logBuilder.append("encodedName: ");
            logBuilder.append(encodedName);
            DebugLog.log(logBuilder.toString());
            logBuilder = new StringBuilder();
            logBuilder.append("destUrl: ");
            logBuilder.append(destUrl);
            DebugLog.log(logBuilder.toString());
            logBuilder = new StringBuilder();
            logBuilder.append("response: ");
            logBuilder.append(response);
            DebugLog.log(logBuilder.toString());
            if (response != null) {
                if (response.length() > 0) {
                    return (new JSONObject(response)).getInt("status");
                }
            }

            return 0;
        } catch (Exception e) {
            DebugLog.log(e);
            if (handler != null) {
                Message message = Message.obtain();
                if (message != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    message.obj = new Exception(e);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

            return 0;
        }
    }

    /**
     * Always returns a state object, which keeps its constructed values if parsing never happens.
     * On failure the exception itself goes to handler as message.obj, not wrapped as in
     * getFolderSize and addFolder.
     */
    public static NasDaemonTaskState deletePath(QCL_Session session, String path, String name, Handler handler) {
        String response = "";
        NasDaemonTaskState state = new NasDaemonTaskState();

        try {
            String sid = session.getSid();
            String encodedPath = replaceBlank(URLEncoder.encode(path, "UTF-8"));
            String encodedName = replaceBlank(URLEncoder.encode(name, "UTF-8"));
            String xsid = sid;
            // Qsync folders use their own session id
            if (path.startsWith("/home/.Qsync")) {
                xsid = session.getQsyncSid();
            }

            String qsyncVersion = session.getServer().getQsyncVersion();
            String cgi = HttpRequestConfig.getCgiFile(qsyncVersion);

            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=delete&sid=" + xsid + "&path=" + encodedPath
                    + "&file_total=1&file_name=" + encodedName;
            response = getRequest(destUrl, session);
            DebugLog.log("response: " + response);
            state.parse(response);
        } catch (Exception e) {
            DebugLog.log(e);
            if (handler != null) {
                Message message = Message.obtain();
                if (message != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    message.obj = e;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        }

        return state;
    }

    /**
     * Sends the delete together with a profile check of the entry. State becomes 1 on success or
     * takes one of -43 to -40 or 4 as reported; every other outcome keeps the constructed status.
     */
    public static NasDaemonTaskState deleteAfterCheck(Context context, QCL_Session session, boolean isQBoxFolder, String path, String fileName, long fileSize, long modifiedTime) {
        NasDaemonTaskState state = new NasDaemonTaskState();

        try {
            String sid = session.getSid();
            String qsyncVersion = session.getServer().getQsyncVersion();
            String cgi = HttpRequestConfig.getCgiFile(qsyncVersion);
            String filePath = SyncUtils.formatPath(path, fileName);

            // folders are checked by type only, files also by size and time
            String checkFormat = "&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=0&check_qbox_file_size=%s&check_qbox_file_time=%s";
            if (isQBoxFolder) {
                checkFormat = "&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=1";
            }

            // The folder format has three placeholders, so fileSize and the time are ignored for
            // folders. Integer division drops the last three digits of the time, e.g.
            // 1500000000999 is sent as 1500000000.
            String postData = String.format(Locale.US, checkFormat, QCL_EncodeStringHelper.urlEncode(fileName), QCL_EncodeStringHelper.urlEncode(path), QCL_EncodeStringHelper.urlEncode(filePath), fileSize, modifiedTime / 1000);

            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=delete&sid=" + sid;

            QBW_CommandResultController controller = new QBW_CommandResultController();
            // This timeout is four times the value used by dmcPlay and dmcAddList.
            String response = HttpRequestUtil.post(context, destUrl, postData, 120000, session.getServer(), controller);
            DebugLog.log("170722 - deleteAfterCheck response:" + response);

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            JsonNode node = mapper.readTree(response);
            // A reply without a status field gives 0 from asInt. That is neither 1 nor a listed
            // code, so state keeps its constructed status.
            int status = node.at("/status").asInt();
            if (status != 1) {
                // Only these five codes are copied. Any other non-1 status leaves state unchanged.
                switch (status) {
                    case -43:
                        {
                            state.setStatus(-43);
                            break;
                        }
                    case -42:
                        {
                            state.setStatus(-42);
                            break;
                        }
                    case -41:
                       {
                           state.setStatus(-41);
                           break;
                       }
                    case -40:
                        {
                            state.setStatus(-40);
                            break;
                      }
                    case 4:
                        {
                            state.setStatus(4);
                            break;
                      }
                }
            } else {
                state.setStatus(1);
            }
        } catch (Exception e) {

        }

        // Any failure, such as a null session, a failed post or an unparsable reply, is swallowed
        // and returns the state as constructed.
        return state;
    }

    // Moves a file to the destination folder and renames it there when the destination name differs
    public static NasDaemonTaskState moveAfterCheck(Context context, QCL_Session session, boolean isQBoxFolder, String srcPath, String srcName, String destPath, String destName, long fileSize, long modifiedTime) {
        NasDaemonTaskState state = new NasDaemonTaskState();

        try {
            String xsid = session.getSid();
            String qsyncVersion = session.getServer().getQsyncVersion();
            String cgi = HttpRequestConfig.getCgiFile(qsyncVersion);
            String srcpath = SyncUtils.formatPath(srcPath, srcName);

            // Both folders go through getAvailableFolderPath before encoding. srcpath, used for
            // the profile check, is built from srcPath as given.
            String srcAvailablePath = getAvailableFolderPath(srcPath);
            String destAvailablePath = getAvailableFolderPath(destPath);

            String encodedSrcPath = URLEncoder.encode(srcAvailablePath, "UTF-8");
            String encodedDestPath = URLEncoder.encode(destAvailablePath, "UTF-8");
            encodedSrcPath = replaceBlank(encodedSrcPath);
            encodedDestPath = replaceBlank(encodedDestPath);

            String source_file = URLEncoder.encode(srcName, "UTF-8");
            source_file = replaceBlank(source_file);
            String fileProfileParam = "&source_file=" + source_file + "&source_total=1" + "&source_path=" + encodedSrcPath + "&dest_path=" + encodedDestPath + "&mode=" + SystemConfig.MOVE_WRITE_RULE;

            String checkParam = "&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=0&check_qbox_file_size=%s&check_qbox_file_time=%s";
            if (isQBoxFolder) {
                checkParam = "&file_name=%s&file_total=1&path=%s&check_qbox_file_profile=1&check_qbox_file_path=%s&check_qbox_file_exist=1&check_qbox_file_type=1";
            }
            // source_file and encodedSrcPath are already percent-encoded, so they go in unchanged;
            // only the joined path is encoded here. The folder format has three placeholders, so
            // String.format ignores the size and time arguments.
            checkParam = String.format(Locale.US, checkParam, source_file, encodedSrcPath, QCL_EncodeStringHelper.urlEncode(srcpath), fileSize, modifiedTime / 1000);

            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgi + "func=move&sid=" + xsid + "&no_fork=1";

            QBW_CommandResultController controller = new QBW_CommandResultController();
            // The move fields and the check fields travel in one POST body. Both strings start
            // with '&', so the body starts with '&'.
            String response = HttpRequestUtil.post(context, destUrl, fileProfileParam + checkParam, 120000, session.getServer(), controller);

            DebugLog.log("170722 - moveAfterCheck response:" + response);
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            JsonNode node = mapper.readTree(response);
            // A reply without a status field yields 0 from asInt. That matches no case below, so
            // state keeps its constructed status.
            int status = node.at("/status").asInt();

            // Rename only when the names differ. The move keeps srcName, so the file is looked up
            // under srcName in the destination folder. Whatever status is stored here is replaced
            // below when the move status is 1 or one of the listed codes.
            if (!srcName.equals(destName) && state.getStatus() == 1) {
                int renameStatus = rename(session, destAvailablePath, srcName, destName, null);
                state.setStatus(renameStatus == 1 ? 1 : status);
            }

            if (status != 1) {
                switch (status) {
                    case -43:
                    {
                        state.setStatus(-43);
                        break;
                    }
                    case -42:
                    {
                        state.setStatus(-42);
                        break;
                    }
                    case -41:
                    {
                        state.setStatus(-41);
                        break;
                    }
                    case -40:
                    {
                        state.setStatus(-40);
                        break;
                    }
                    case 4:
                    {
                        state.setStatus(4);
                        break;
                    }
                }
            } else {
                state.setStatus(1);
            }

        } catch (Exception e) {
        }

        // Exceptions are swallowed, so on failure the caller gets the state as constructed or as
        // last set before the throw.
        return state;
    }
}
