/*
 * Drives media playback on AirPlay devices through a server's HTTP API: sign-in for a session id,
 * listing devices, posting a playlist, and pause, stop and skip commands. Each call builds its URL
 * from the session's scheme, host and port and judges the JSON status field of the reply. Every
 * public method catches its own exceptions, logs them and returns an empty string, null or false
 * instead of throwing. Skipping to the previous or next item first refetches the playlist status,
 * which refills two static fields: the ordered item list and a map from item id to index. It then
 * reads the current item from a separate status call, so these fields are shared across all calls
 * and devices.
 */
package com.zendavel.qsyncpro.controller;

import android.content.Context;

import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.util.HttpRequestHelper;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.controller.common.DeviceContext;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirplayController {

    private static final String TAG = "AirplayController - ";
    /**
     * Type tag given to every DeviceContext that getDeviceList builds.
     */
    public static final String DEVICE_TYPE_AIRPLAY = "Airplay";

    /**
     * Status that the device-list, playlist and playback commands treat as success; sign-in and
     * sign-out instead expect status 1.
     */
    private static final int STATUS_SUCCESS = 0;
    /**
     * Sent as the dur of each playlist item: this value when several files are played, and the one
     * below when only one file is played.
     */
    private static final int DEFAULT_SLIDESHOW_FREEZETIME = 6;
    private static final int DEFAULT_SHOW_ONE_FREEZETIME = 999;

    /**
     * The 62 characters that randomString draws from when making playlist item ids.
     */
    private static final String mAlphabets = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static Random mRandom = new Random();

    /**
     * The last playlist fetched from the server, one map of string fields per item, in server
     * order. It is static, so every device and call shares it, and updatePlaylistInfo replaces its
     * contents wholesale.
     */
    private static ArrayList<HashMap<String, String>> mPlaylist = new ArrayList<HashMap<String, String>>();
    /**
     * Maps each item id to its index in mPlaylist and is rebuilt on each playlist-status fetch. It
     * also holds the playlist's pl_md5 under that key, so its values are either Integer indexes or
     * that String.
     */
    private static HashMap<String, Object> mPlaylistItemIDMap = new HashMap<String, Object>();

    /**
     * Returns a new session built from the given one, carrying the sid the server hands back. The
     * sid is empty when the request throws, the reply lacks status, or status is not 1.
     */
    public static QCL_Session login(Context context, QCL_Session session){
        QCL_Session resultSession = new QCL_Session(session);
        // Set empty first, so that every failure path returns a session with no sid.
        resultSession.setSid("");
        try {
            // HTTPS sessions use the SSL web port and all others the plain web port; every request
            // in this class picks its port this way.
            String port = ":"+session.getQWebPort();
            if(session.getSSL().equals("https://")){
                port = ":"+session.getQWebSSLPort();
            }
            // The username is URL-encoded; the pwd value is added on the next line, so signInUrl
            // stays free of the password for logging.
            String signInUrl = session.getSSL() + session.getServerHost() + port + "/airplay/signin.php?cmd=sign_in&uid=" + URLEncoder.encode(session.getUsername(), "UTF-8") + "&pwd=";
            String destUrl = signInUrl + QCL_PasswordEncode.ezEncode(session.getPassword());
            // The encoded password is masked in the log
            DebugLog.log("destUrl: " + signInUrl + "***");
            String response = HttpRequestUtil.get(context, destUrl, 30000, session.getServer(), new QBW_CommandResultController());
            DebugLog.log("response: " + response);
            // The substring check only screens out replies without the word; getInt still throws
            // if status is missing or not numeric, and the catch absorbs that.
            if(response.contains("status")){
                JSONObject loginJson = new JSONObject(response);
                if(loginJson.getInt("status") == 1){
                    String sid = loginJson.getString("sid");
                    resultSession.setSid(sid);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return resultSession;
    }

    /**
     * Returns true only when the sign-out reply carries status 1; any other reply or exception
     * gives false.
     */
    public static boolean logout(Context context, QCL_Session session){
        try {
            String port = ":"+session.getQWebPort();
            if(session.getSSL().equals("https://")){
                port = ":"+session.getQWebSSLPort();
            }
            String destUrl = session.getSSL() + session.getServerHost() + port + "/airplay/signin.php?cmd=sign_out&sid=" + session.getSid();
            DebugLog.log("destUrl: " + destUrl);
            String response = HttpRequestUtil.get(context, destUrl, 30000, session.getServer(), new QBW_CommandResultController());
            DebugLog.log("response: " + response);
            if(response.contains("status")){
                JSONObject logoutJson = new JSONObject(response);
                if (logoutJson.getInt("status") == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return false;
    }

    /**
     * Returns an empty list when the server answers with a status other than 0. It returns null
     * when the reply has no status text or any step throws, so an empty device set can be told
     * apart from a failed request.
     */
    public static ArrayList<DeviceContext> getDeviceList(Context context, QCL_Session session) {
        ArrayList<DeviceContext> deviceArray = new ArrayList<DeviceContext>();
        try {
            String port = ":"+session.getQWebPort();
            if(session.getSSL().equals("https://")){
                port = ":"+session.getQWebSSLPort();
            }
            String destUrl = session.getSSL() + session.getServerHost() + port + "/airplay/api.php?cmd=list";
            // Requests go out without a sid when the session has an empty one.
            if (session.getSid().length() > 0) {
                destUrl += "&sid=" + session.getSid();
            }

            DebugLog.log("destUrl: " + destUrl);
            String response = HttpRequestUtil.get(context, destUrl, 30000, session.getServer(), new QBW_CommandResultController());
            DebugLog.log("response: " + response);
            if(response.contains("status")){
                JSONObject deviceListJson = new JSONObject(response);
                if(deviceListJson.getInt("status") == STATUS_SUCCESS){
                    // Reads the devices array; each field below is taken from the i-th device
                    // object.
                    QCL_JsonParser deviceParser = new QCL_JsonParser(response, "devices");
                    for (int i = 0; i < deviceParser.getJsonArrayLength("devices"); i++) {
                        String deviceID = deviceParser.getTagValueByIndex("device_id", i);
                        String deviceName = deviceParser.getTagValueByIndex("device_name", i);
                        String deviceMac = deviceParser.getTagValueByIndex("mac", i);
                        String deviceProtover = deviceParser.getTagValueByIndex("protovers", i);
                        String deviceModel = deviceParser.getTagValueByIndex("model", i);
                        DeviceContext airplayDeviceContext = new DeviceContext(deviceID, deviceName, deviceMac, deviceProtover, deviceModel, DEVICE_TYPE_AIRPLAY);
                        deviceArray.add(airplayDeviceContext);
                    }
                }
            }else{
                deviceArray = null;
            }
        } catch (Exception e) {
            DebugLog.log(e);
            deviceArray = null;
        }

        return deviceArray;
    }

    /**
     * Posts the files as a new playlist for the device and returns the server's pl_md5 for it. The
     * result is an empty string when the list is empty, the post throws, or status is not 0.
     */
    public static String play(QCL_Session session, String deviceID, ArrayList<FileItem> selectFileItemArray) {
        String plMD5 = "";
        try {
            if (selectFileItemArray.size() > 0) {
                // This first id goes into the URL as play_item and also becomes the first entry's
                // id, so play_item names the first entry of the posted list.
                String playItemID = randomString(8);

                // Send playlist
                String port = ":" + session.getQWebPort();
                if (session.getSSL().equals("https://")) {
                    port = ":" + session.getQWebSSLPort();
                }
                String destUrl = String.format("%s%s%s/airplay/api.php?cmd=playlist&d=%s&keep_playing=1&play_item=%s",
                        session.getSSL(),
                        session.getServerHost(),
                        port,
                        deviceID,
                        playItemID
                );
                if (session.getSid().length() > 0) {
                    destUrl += "&sid=" + session.getSid();
                }

                JSONArray playlistJSONArray = new JSONArray();
                // Example: one photo is sent with dur 999, while three files are each sent with
                // dur 6.
                int freezeTime = DEFAULT_SLIDESHOW_FREEZETIME;
                if(selectFileItemArray.size() == 1){
                    freezeTime = DEFAULT_SHOW_ONE_FREEZETIME;
                }
                for (FileItem fileItem : selectFileItemArray){
                    JSONObject fileItemJSONObject = new JSONObject();
                    JSONObject meta = new JSONObject();
                    fileItemJSONObject.put("id", playItemID);
                    // Only the photo type is marked photo; every other file type is sent as play.
                    if (fileItem.getType().equals(CommonResource.PHOTO_TYPE)) {
                        fileItemJSONObject.put("type", "photo");
                    } else {
                        fileItemJSONObject.put("type", "play");
                    }
                    meta.put("name", fileItem.getName());
                    meta.put("ext", fileItem.getExtension());
                    fileItemJSONObject.put("dur", freezeTime);
                    fileItemJSONObject.put("meta", meta);
                    // The file's AirPlay path has every =download replaced by =get_viewer; the log
                    // line below prints getPath, not this URL.
                    fileItemJSONObject.put("url", fileItem.getAirplayPath().replace("=download", "=get_viewer"));
                    DebugLog.log("URL: " + fileItem.getPath());
                    playlistJSONArray.put(fileItemJSONObject);
                    // Each later entry gets a fresh random id; ids are not checked for collisions.
                    playItemID = randomString(8);
                }

                String postData = playlistJSONArray.toString();

                DebugLog.log("destUrl: " + destUrl);
                DebugLog.log("postData: " + postData);

                // Sent as a POST through HttpRequestHelper with the JSON array as body, unlike the
                // other commands, which use GET.
                String response = HttpRequestHelper.post(destUrl, session, false, postData);
                DebugLog.log("response: " + response);

                if(response.contains("status")){
                    JSONObject sendPlaylistObject = new JSONObject(response);
                    if(sendPlaylistObject.getInt("status") == STATUS_SUCCESS){

                        plMD5 = sendPlaylistObject.getString("pl_md5");
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return plMD5;
    }

    /**
     * Returns true only when the pause reply carries status 0.
     */
    public static boolean pause(Context context, QCL_Session session, String deviceID) {
        try {
            String port = ":"+session.getQWebPort();
            if(session.getSSL().equals("https://")){
                port = ":"+session.getQWebSSLPort();
            }
            String destUrl = String.format("%s%s%s/airplay/api.php?cmd=pause&d=%s",
                    session.getSSL(),
                    session.getServerHost(),
                    port,
                    deviceID
            );
            if (session.getSid().length() > 0)
                destUrl += "&sid=" + session.getSid();

            DebugLog.log(TAG + "destUrl: " + destUrl);
            String response = HttpRequestUtil.get(context, destUrl, 30000, session.getServer(), new QBW_CommandResultController());
            DebugLog.log(TAG + "response: " + response);

            if(response.contains("status")){
                JSONObject sendPlaylistJSONObject = new JSONObject(response);
                if(sendPlaylistJSONObject.getInt("status") == STATUS_SUCCESS){
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return false;
    }

    /**
     * Returns true only when the stop reply carries status 0.
     */
    public static boolean stop(Context context, QCL_Session session, String deviceID){
        try {
            String port = ":"+session.getQWebPort();
            if(session.getSSL().equals("https://")){
                port = ":"+session.getQWebSSLPort();
            }
            String destUrl = String.format("%s%s%s/airplay/api.php?cmd=stop&d=%s",
                    session.getSSL(),
                    session.getServerHost(),
                    port,
                    deviceID
            );
            if (session.getSid().length() > 0)
                destUrl += "&sid=" + session.getSid();

            DebugLog.log("destUrl: " + destUrl);
            String response = HttpRequestUtil.get(context, destUrl, 30000, session.getServer(), new QBW_CommandResultController());
            DebugLog.log("response: " + response);

            if(response.contains("status")){
                JSONObject sendPlaylistJSONObject = new JSONObject(response);
                if(sendPlaylistJSONObject.getInt("status") == STATUS_SUCCESS){
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return false;
    }

    /**
     * Asks the device to go to the item before the current one and returns true on status 0. It
     * returns false when the playlist is empty, the current item is the first, or any request or
     * lookup throws.
     */
    public static boolean previous(Context context, QCL_Session session, String deviceID){
        HashMap<String, Object> currentItemStatus;
        HashMap<String, String> playlistItemDetail;
        String plMD5;
        try {
            // The playlist must be refreshed first, because it rebuilds mPlaylist and the
            // id-to-index map that the current item is looked up in below.
            updatePlaylistInfo(context, session, deviceID);
            currentItemStatus = getCurrentItemStatus(context, session, deviceID);
            // The pl_md5 comes from the status reply, not the playlist reply, and is echoed back
            // with playlist_goto.
            plMD5 = (String) currentItemStatus.get("pl_md5");
            if (mPlaylist.size() > 0) {
                String currentPlayItemID = (String) currentItemStatus.get("current_item");
                // Example: with items a, b, c and current_item b, the index is 1, so entry 0 (a)
                // is requested. An id absent from the map unboxes null, throws, and ends in false.
                int currentIndex = (Integer) mPlaylistItemIDMap.get(currentPlayItemID);
                if(currentIndex == 0){
                    return false;
                }
                // The id of the previous entry is what playlist_goto receives.
                playlistItemDetail = mPlaylist.get(currentIndex - 1);

                String port = ":" + session.getQWebPort();
                if (session.getSSL().equals("https://")) {
                    port = ":" + session.getQWebSSLPort();
                }
                String destUrl = String.format("%s%s%s/airplay/api.php?cmd=playlist_goto&d=%s&id=%s&pl_md5=%s",
                        session.getSSL(),
                        session.getServerHost(),
                        port,
                        deviceID,
                        playlistItemDetail.get("id"),
                        plMD5
                );
                if (session.getSid().length() > 0) {
                    destUrl += "&sid=" + session.getSid();
                }

                DebugLog.log("destUrl: " + destUrl);

                String response = HttpRequestUtil.get(context, destUrl, 30000, session.getServer(), new QBW_CommandResultController());
                DebugLog.log("response: " + response);

                if (response.contains("status")) {
                    JSONObject sendPlaylistJSONObject = new JSONObject(response);
                    if (sendPlaylistJSONObject.getInt("status") == STATUS_SUCCESS) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return false;
    }

    /**
     * Mirror of previous: asks for the item after the current one and returns true on status 0. It
     * returns false on an empty playlist, at the last item, or when anything throws.
     */
    public static boolean next(Context context, QCL_Session session, String deviceID){
        HashMap<String, Object> currentItemStatus;
        HashMap<String, String> playlistItemDetail;
        String plMD5;
        try {
            updatePlaylistInfo(context, session, deviceID);
            currentItemStatus = getCurrentItemStatus(context, session, deviceID);
            plMD5 = (String) currentItemStatus.get("pl_md5");
            if (mPlaylist.size() > 0) {
                String currentPlayItemID = (String) currentItemStatus.get("current_item");

                int currentIndex = (Integer) mPlaylistItemIDMap.get(currentPlayItemID);
                // Example: with three items and the current one at index 2, size minus one is 2,
                // so there is no next item.
                if(currentIndex == mPlaylist.size()-1){
                    return false;
                }

                playlistItemDetail = mPlaylist.get(currentIndex + 1);

                String port = ":" + session.getQWebPort();
                if (session.getSSL().equals("https://")) {
                    port = ":" + session.getQWebSSLPort();
                }
                String destUrl = String.format("%s%s%s/airplay/api.php?cmd=playlist_goto&d=%s&id=%s&pl_md5=%s",
                        session.getSSL(),
                        session.getServerHost(),
                        port,
                        deviceID,
                        playlistItemDetail.get("id"),
                        plMD5
                );
                if (session.getSid().length() > 0) {
                    destUrl += "&sid=" + session.getSid();
                }

                DebugLog.log("destUrl: " + destUrl);

                String response = HttpRequestUtil.get(context, destUrl, 30000, session.getServer(), new QBW_CommandResultController());
                DebugLog.log("response: " + response);

                if (response.contains("status")) {
                    JSONObject sendPlaylistJSONObject = new JSONObject(response);
                    if (sendPlaylistJSONObject.getInt("status") == STATUS_SUCCESS) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return false;
    }

    /**
     * Builds len characters, each chosen by Random.nextInt over the 62 in mAlphabets; len 8 gives
     * one of 62^8 possible ids.
     */
    private static String randomString( int len ){
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( mAlphabets.charAt( mRandom.nextInt(mAlphabets.length()) ) );
        return sb.toString();
    }

    /**
     * Replaces mPlaylist with the items from a fresh playlist-status call; that call also rebuilds
     * mPlaylistItemIDMap. There is no catch here, so a null result throws out to previous or next,
     * whose catch turns it into false.
     */
    private static void updatePlaylistInfo(Context context, QCL_Session session, String deviceID){
        HashMap<String, Object> playlistStatusInfo;
        ArrayList<HashMap<String, String>> tempPlaylist;
        playlistStatusInfo = getPlaylistStatus(context, session, deviceID);
        // The get runs before the clear, so when the fetch returns null the exception leaves the
        // old mPlaylist contents in place.
        tempPlaylist = (ArrayList<HashMap<String, String>>) playlistStatusInfo.get("playlist_info");
        mPlaylist.clear();
        mPlaylist.addAll(tempPlaylist);
    }

    /**
     * Returns a map with status, message, pl_md5, current_item and playlist_info, a list of
     * per-item string maps. It returns null when the reply lacks status text or any parse step
     * throws.
     */
    private static HashMap<String, Object> getPlaylistStatus(Context context, QCL_Session session, String deviceID){
        try {
            HashMap<String, Object> result = new HashMap<String, Object>();

            String port = ":" + session.getQWebPort();
            if (session.getSSL().equals("https://")) {
                port = ":" + session.getQWebSSLPort();
            }
            String destUrl = String.format("%s%s%s/airplay/api.php?cmd=playlist_status&d=%s",
                    session.getSSL(),
                    session.getServerHost(),
                    port,
                    deviceID
            );
            if (session.getSid().length() > 0) {
                destUrl += "&sid=" + session.getSid();
            }

            DebugLog.log("destUrl: " + destUrl);
            String response = HttpRequestUtil.get(context, destUrl, 30000, session.getServer(), new QBW_CommandResultController());
            DebugLog.log("response: " + response);

            // Cleared before the reply is checked, so a failed or status-less reply leaves the id
            // map empty while mPlaylist keeps its old entries.
            mPlaylistItemIDMap.clear();
            if (response.contains("status")) {
                JSONObject getPlaylistStatusJSONObject = new JSONObject(response);
                result.put("status", getPlaylistStatusJSONObject.getInt("status"));
                result.put("message", jsonParser(getPlaylistStatusJSONObject, "message"));
                String plmd5 = jsonParser(getPlaylistStatusJSONObject, "pl_md5");
                result.put("pl_md5", plmd5);
                // The pl_md5 is also stored in the id map under its own key, beside the item ids.
                mPlaylistItemIDMap.put("pl_md5", plmd5);
                // getJSONArray throws when items is missing, so such a reply makes the whole
                // method return null.
                JSONArray itemsJSONArray = getPlaylistStatusJSONObject.getJSONArray("items");
                ArrayList<HashMap<String, String>> playlistInfo = new ArrayList<HashMap<String, String>>();
                if (itemsJSONArray != null && itemsJSONArray.length() > 0) {
                    for (int i = 0; i < itemsJSONArray.length(); i++) {
                        HashMap<String, String> item = new HashMap<String, String>();
                        String id = jsonParser(itemsJSONArray.getJSONObject(i), "id");
                        item.put("id", id);
                        item.put("type", jsonParser(itemsJSONArray.getJSONObject(i), "type"));
                        item.put("url", jsonParser(itemsJSONArray.getJSONObject(i), "url"));
                        item.put("name", jsonParser(itemsJSONArray.getJSONObject(i), "name"));
                        item.put("ext", jsonParser(itemsJSONArray.getJSONObject(i), "ext"));
                        item.put("pid", jsonParser(itemsJSONArray.getJSONObject(i), "pid"));
                        item.put("a", jsonParser(itemsJSONArray.getJSONObject(i), "a"));
                        // Stored as text through jsonParser, so numeric fields such as dur are
                        // kept as strings.
                        item.put("dur", jsonParser(itemsJSONArray.getJSONObject(i), "dur"));
                        item.put("transition", jsonParser(itemsJSONArray.getJSONObject(i), "transition"));
                        playlistInfo.add(item);
                        // Index i is the item's position in playlistInfo, which becomes mPlaylist,
                        // so the map points straight into that list; a repeated id keeps its last
                        // index.
                        mPlaylistItemIDMap.put(id, i);
                    }
                }

                result.put("current_item", jsonParser(getPlaylistStatusJSONObject, "current_item"));
                result.put("playlist_info", playlistInfo);
                return result;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return null;
    }

    /**
     * Returns the device's current status, play item, duration, position, current_item and pl_md5.
     * It returns null when the reply lacks status text or parsing throws, and callers that use the
     * result then fail inside their own catch.
     */
    private static HashMap<String, Object> getCurrentItemStatus(Context context, QCL_Session session, String deviceID){
        try {
            HashMap<String, Object> result = new HashMap<String, Object>();

            String port = ":" + session.getQWebPort();
            if (session.getSSL().equals("https://")) {
                port = ":" + session.getQWebSSLPort();
            }
            String destUrl = String.format("%s%s%s/airplay/api.php?cmd=status&d=%s",
                    session.getSSL(),
                    session.getServerHost(),
                    port,
                    deviceID
            );
            if (session.getSid().length() > 0) {
                destUrl += "&sid=" + session.getSid();
            }

            DebugLog.log("destUrl: " + destUrl);
            String response = HttpRequestUtil.get(context, destUrl, 30000, session.getServer(), new QBW_CommandResultController());
            DebugLog.log("response: " + response);

            if (response.contains("status")) {
                JSONObject getPlaylistStatusJSONObject = new JSONObject(response);
                result.put("status", getPlaylistStatusJSONObject.getInt("status"));
                result.put("message", jsonParser(getPlaylistStatusJSONObject, "message"));
                result.put("playitem_id", jsonParser(getPlaylistStatusJSONObject, "playitem_id"));
                result.put("duration", jsonParser(getPlaylistStatusJSONObject, "duration"));
                result.put("position", jsonParser(getPlaylistStatusJSONObject, "position"));
                result.put("current_item", jsonParser(getPlaylistStatusJSONObject, "current_item"));
                result.put("pl_md5", jsonParser(getPlaylistStatusJSONObject, "pl_md5"));
                return result;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }

    /**
     * Returns the tag's value through getString, or an empty string when the tag is absent or
     * getString throws, so callers get an empty string rather than an exception for missing
     * fields.
     */
    private static String jsonParser(JSONObject jsonObj, String jsonTag) {
        String parseValue = "";
        try {
            if (jsonObj.has(jsonTag)) {
                parseValue = jsonObj.getString(jsonTag);
            }
        } catch (JSONException localJSONException) {
            DebugLog.log(localJSONException);
        }

        return parseValue;
    }
}
