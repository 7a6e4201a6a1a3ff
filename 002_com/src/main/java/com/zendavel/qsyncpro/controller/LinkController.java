/*
 * Builds HTTP requests to a NAS file-manager CGI that list share links, create them and delete
 * them, and returns the download URLs it gets back. Each create method makes two requests. A
 * get_share_link call returns JSON with expire_time and links, and sometimes ssid and link_name.
 * Those values then build a confirmation request: update_share_link when the 4.1.0 firmware check
 * passes and an ssid came back, otherwise share_file with every file name and link URL. All
 * methods are static and share no state; host, scheme, port and session ids come from the
 * QCL_Session passed in.
 */
package com.zendavel.qsyncpro.controller;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.HttpRequestConfig;
import com.zendavel.qsyncpro.jsonTypeRef.get_share_list;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkController {

    /**
     * When deviceID equals this value, the get_share_link request sends ht=11 instead of a
     * hostname parameter; the confirmation requests still append hostname=SmartShare, because they
     * use deviceID.toString() with no such check.
     */
    public final static String SMARTSHARE = "SmartShare";

    /**
     * Fetches all share links in one page (start=0, limit=65535, ascending by filename) with the
     * main session id, and passes the CGI version as null instead of the server's Qsync version as
     * the create methods do.
     */
    public static ArrayList<HashMap<String,Object>> getLinkList(Context context, QCL_Session session) {
        String qsyncversion = HttpRequestConfig.getCgiFile( null);
        String strURL;
        String sid = session.getSid();
        strURL = session.getSSL()+ session.getServerHost() + session.getPort() + qsyncversion + "func=get_share_list&sid="+sid+"&dir=ASC&limit=65535&sort=filename&start=0";
        String jsonString = HttpRequestUtil.get(context, strURL, 30000, session.getServer(),new QBW_CommandResultController());
        DebugLog.log("jsonString: "+jsonString);
        // Created before the try block, so a failed request or parse returns an empty list, never
        // null.
        ArrayList<HashMap<String,Object>> datas = new ArrayList<>();
        try{

            ObjectMapper mapper = new ObjectMapper();
            // Fields the response adds beyond the get_share_list model are skipped instead of
            // aborting the whole parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true); // ignore upper case and lower case

            // the deserializer fills datas while parsing
            SimpleModule module =  new SimpleModule();
            // The creator gets the context and the shared datas list; the value returned by
            // readValue below is discarded, so datas is the only output of this method.
            module.addDeserializer(get_share_list.Datas.class, new get_share_list.ShareLinkItemCreator(context, datas) );
            mapper.registerModule(module);
            // A null or malformed jsonString throws here; the catch logs it and the method returns
            // whatever entries the creator had already added, possibly none.
            mapper.readValue(jsonString,get_share_list.class);

        }catch ( Exception ex){
            // Any exception from parsing or the deserializer is logged and swallowed, so callers
            // cannot tell an empty share list from a failed request.
            DebugLog.log(ex);
        }

        return datas;
    }

    /**
     * Creates a link that expires after a period, given as day and hour. Both are Objects, so
     * their toString forms are concatenated into both URLs as is. Returns the raw link URLs from
     * the first response, cut down to one URL on the update_share_link path; if anything throws,
     * it returns the links collected so far.
     */
    public static ArrayList<String> createLinkByExpireInTime(Context context, QCL_Session session, ArrayList<FileItem> fileList, String fileFolder, Object day, Object hour, Object deviceID, boolean sslMode, String accessCode) {
        ArrayList<String> links = new ArrayList<String>();
        try{
            // The CGI path for the server's Qsync version is concatenated directly in front of
            // "func=", so it must end where a query parameter can follow.
            String qsyncversion = HttpRequestConfig.getCgiFile( session.getServer().getQsyncVersion());
            String sid = "";
            // folders inside the Qsync folder use the Qsync session
            if(fileFolder.startsWith("/home/.Qsync")){
                sid = session.getQsyncSid();
            }
            else{
                sid=session.getSid();
            }
            // URLEncoder writes spaces as '+', and replaceBlank turns them into %20; for example
            // "/home/My Docs" becomes "%2Fhome%2FMy+Docs" and then "%2Fhome%2FMy%20Docs".
            fileFolder = URLEncoder.encode(fileFolder,"UTF-8");
            fileFolder = replaceBlank(fileFolder);
            String fileURL="";

            Random rand = new Random();
            rand.nextInt(10000000);
            fileURL = session.getSSL()+session.getServerHost()+session.getPort()+qsyncversion+"func=get_share_link&sid="+sid+"&network_type=internet&download_type=create_download_link&day="+day+"&hour="+hour+"&valid_duration=period_of_time&path="+fileFolder+"&c="+"1";
            // A null deviceID adds no device parameter here or in the confirmation URL.
            if(deviceID!=null){
                if(deviceID.equals(SMARTSHARE)){
                    fileURL=fileURL+"&ht=11";
                }
                else{
                    fileURL=fileURL+"&hostname="+deviceID.toString();
                }
            }
            // Each file adds one repeated file_name parameter in list order, and file_total is the
            // list size; an empty list sends no names and file_total=0.
            for (FileItem file :fileList){
                String fileName = file.getName();
                fileName = URLEncoder.encode(fileName,"UTF-8");
                fileName = replaceBlank(fileName);
                fileURL = fileURL + "&file_name=" + fileName;
            }
            fileURL = fileURL+"&file_total="+fileList.size();
            if(sslMode) {
                fileURL += "&ssl=true";
            }else {
                fileURL += "&ssl=false";
            }
            String accessCodeStr;
            // A null or empty code disables access protection; otherwise the code is appended as
            // given, and the same string is reused in the confirmation URL.
            if((accessCode!=null)&&(accessCode.length()>0)){
                accessCodeStr = "&access_enabled=true&include_access_code=true&access_code="+accessCode;
            }else {
                accessCodeStr = "&access_enabled=false&include_access_code=false";
            }
            fileURL = fileURL+accessCodeStr;
            // The session id and access code are masked before the URL reaches the debug log.
            DebugLog.log("httpURL: "+maskSecrets(fileURL));
            String jsonShareString = HttpRequestUtil.get(context, fileURL, 30000, session.getServer(),new QBW_CommandResultController());
            DebugLog.log("response: "+jsonShareString);
            // A null or non-JSON response, or a missing expire_time or links field, throws here,
            // and the catch returns the still-empty links list.
            JSONObject shareLinkResult = new JSONObject(jsonShareString);
            String expireTime = shareLinkResult.getString("expire_time");
            JSONArray shareLinks = shareLinkResult.getJSONArray("links");
            String downloadLink = "";
            String ssid = "";
            String linkName = "";
            // ssid and link_name are optional; when ssid is missing it stays empty, and the
            // share_file branch is taken below whatever the firmware.
            if(shareLinkResult.has("ssid")){
                ssid = shareLinkResult.getString("ssid");
            }
            if(shareLinkResult.has("link_name")){
                linkName = shareLinkResult.getString("link_name");
                linkName = URLEncoder.encode(linkName, "UTF-8");
                linkName = replaceBlank(linkName);
            }
            ArrayList<String> linkUrls = new ArrayList<String>();
            ArrayList<String> fileNames = new ArrayList<String>();
            // The raw link_url goes into the returned list. Its URL-encoded form, with %20 for
            // spaces, and the encoded filename are kept at the same index for the share_file
            // confirmation.
            for (int i=0; i<shareLinks.length(); i++){
                JSONObject jsonObject = shareLinks.getJSONObject(i);
                downloadLink = jsonObject.getString("link_url");
                String fileName=jsonObject.getString("filename");
                String linkUrl = URLEncoder.encode(downloadLink,"UTF-8");
                linkUrl = replaceBlank(linkUrl);
                fileName = URLEncoder.encode(fileName,"UTF-8");
                fileName = replaceBlank(fileName);
                links.add(downloadLink);
                linkUrls.add(linkUrl);
                fileNames.add(fileName);
            }
            String confirmHttpURL="";

            if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0",session.getFirmwareVersion())&&(ssid.length()>0)){
                if(links.size()>0){
                    String url = links.get(0);
                    String fidStr = "&fid=";
                    if(url.contains(fidStr))
                        url = url.substring(0, url.indexOf(fidStr));
                    DebugLog.log("url: "+url);
                    links.clear();
                    links.add(url);
                }
                // Confirms by ssid with file_total=1, reusing the encoded link name and folder,
                // the raw day and hour, and the expire_time echoed from the first response.
                confirmHttpURL = session.getSSL() + session.getServerHost() + session.getPort() + qsyncversion + "func=update_share_link"+"&sid="+sid+"&ssids="+ssid+"&link_name="+linkName+"&valid_duration=period_of_time"+"&day="+day+"&hour="+hour+accessCodeStr+(deviceID!=null?"&hostname="+deviceID.toString():"")+"&ssl="+sslMode+"&path="+fileFolder+"&network_type=internet"+"&expire_time="+expireTime+"&file_total=1";
            }
            else{
                // Confirms by repeating every encoded file name and link URL, in the order the
                // server returned them, with file_total equal to the count of returned links.
                confirmHttpURL = session.getSSL() + session.getServerHost() + session.getPort() + qsyncversion + "func=share_file"+"&sid="+sid+"&download_type=create_download_link&valid_duration=period_of_time"+"&day="+day+"&hour="+hour+accessCodeStr+(deviceID!=null?"&hostname="+deviceID.toString():"")+"&ssl="+sslMode+"&path="+fileFolder+"&network_type=internet"+"&expire_time="+expireTime;
                for(String fName:fileNames){
                    confirmHttpURL = confirmHttpURL + "&file_name="+fName;
                }
                confirmHttpURL = confirmHttpURL+"&file_total="+fileNames.size();
                for(String lUrl:linkUrls){
                    confirmHttpURL = confirmHttpURL + "&link_url="+lUrl;
                }
            }
            DebugLog.log("confirmHttpURL: "+maskSecrets(confirmHttpURL));
            // The confirmation response is only logged. The links were filled before this call, so
            // the caller still gets them if it fails or throws.
            String jsonConfirmString = HttpRequestUtil.get(context, confirmHttpURL, 30000, session.getServer(),new QBW_CommandResultController());
            DebugLog.log("response: "+jsonConfirmString);
        }catch (Exception e) {
            DebugLog.log(e);
        }
        return links;
    }

    /**
     * Same two-request flow as createLinkByExpireInTime, but the expiry is a specific date-time
     * string, sent with valid_duration=specific_time.
     */
    public static ArrayList<String> createLinkByExpireUntilDateTime(Context context, QCL_Session session, ArrayList<FileItem> fileList, String fileFolder, String datetime, Object deviceID, boolean sslMode, String accessCode) {
        ArrayList<String> links = new ArrayList<String>();
        try{
            String qsyncversion = HttpRequestConfig.getCgiFile( session.getServer().getQsyncVersion());
            String sid = "";
            // folders inside the Qsync folder use the Qsync session
            if(fileFolder.startsWith("/home/.Qsync")){
                sid = session.getQsyncSid();
            }
            else{
                sid=session.getSid();
            }

            fileFolder = URLEncoder.encode(fileFolder,"UTF-8");
            fileFolder = replaceBlank(fileFolder);
            // The datetime is encoded once, with spaces as %20, and that encoded value is reused
            // in both the get_share_link and the confirmation URL.
            datetime = URLEncoder.encode(datetime,"UTF-8");
            datetime = replaceBlank(datetime);
            String fileURL="";
            Random rand = new Random();
            rand.nextInt(10000000);
            // Unlike the period variant, there are no day or hour parameters; the datetime alone
            // sets the expiry.
            fileURL = session.getSSL()+session.getServerHost()+session.getPort()+qsyncversion+"func=get_share_link&sid="+sid+"&download_type=create_download_link&network_type=internet&valid_duration=specific_time&datetime="+datetime+"&path="+fileFolder+"&c="+"1";
            if(deviceID!=null){
                if(deviceID.equals(SMARTSHARE)){
                    fileURL=fileURL+"&ht=11";
                }
                else{
                    fileURL=fileURL+"&hostname="+deviceID.toString();
                }
            }
            for (FileItem file :fileList){
                String fileName = file.getName();
                fileName = URLEncoder.encode(fileName,"UTF-8");
                fileName = replaceBlank(fileName);
                fileURL = fileURL + "&file_name=" + fileName;
            }
            fileURL = fileURL+"&file_total="+fileList.size();
            if(sslMode) {
                fileURL += "&ssl=true";
            }else {
                fileURL += "&ssl=false";
            }
            String accessCodeStr;
            if((accessCode!=null)&&(accessCode.length()>0)){
                accessCodeStr = "&access_enabled=true&include_access_code=true&access_code="+accessCode;
            }else {
                accessCodeStr = "&access_enabled=false&include_access_code=false";
            }
            fileURL = fileURL+accessCodeStr;

            DebugLog.log("httpURL: "+maskSecrets(fileURL));

            String jsonShareString = HttpRequestUtil.get(context, fileURL, 30000, session.getServer(),new QBW_CommandResultController());
            DebugLog.log("response: "+jsonShareString);
            // A bad response or a missing expire_time or links field throws into the catch, and an
            // empty list is returned.
            JSONObject shareLinkResult = new JSONObject(jsonShareString);
            String expireTime = shareLinkResult.getString("expire_time");
            JSONArray shareLinks = shareLinkResult.getJSONArray("links");
            String downloadLink = "";
            ArrayList<String> linkUrls = new ArrayList<String>();
            ArrayList<String> fileNames = new ArrayList<String>();
            String ssid = "";
            String linkName = "";
            if(shareLinkResult.has("ssid")){
                ssid = shareLinkResult.getString("ssid");
            }
            if(shareLinkResult.has("link_name")){
                linkName = shareLinkResult.getString("link_name");
                linkName = URLEncoder.encode(linkName, "UTF-8");
                linkName = replaceBlank(linkName);
            }
            // Parallel lists: index i of links, linkUrls and fileNames all describe the i-th link
            // entry of the response.
            for (int i=0; i<shareLinks.length(); i++){
                JSONObject jsonObject = shareLinks.getJSONObject(i);
                downloadLink = jsonObject.getString("link_url");
                String fileName=jsonObject.getString("filename");
                String linkUrl = URLEncoder.encode(downloadLink,"UTF-8");
                linkUrl = replaceBlank(linkUrl);
                fileName = URLEncoder.encode(fileName,"UTF-8");
                fileName = replaceBlank(fileName);
                links.add(downloadLink);
                linkUrls.add(linkUrl);
                fileNames.add(fileName);
            }

            DebugLog.log("expireTime: "+expireTime);
            String confirmHttpURL="";
            // Same branch rule as the period variant: ssid-based update_share_link with a single
            // trimmed URL, otherwise share_file listing every link.
            if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0",session.getFirmwareVersion())&&(ssid.length()>0)){
                if(links.size()>0){
                    String url = links.get(0);
                    String fidStr = "&fid=";
                    if(url.contains(fidStr))
                        url = url.substring(0, url.indexOf(fidStr));
                    DebugLog.log("url: "+url);
                    links.clear();
                    links.add(url);
                }
                // The encoded datetime stands in for day and hour in the update request.
                confirmHttpURL = session.getSSL() + session.getServerHost() + session.getPort() + qsyncversion + "func=update_share_link"+"&sid="+sid+"&ssids="+ssid+"&link_name="+linkName+"&valid_duration=specific_time"+"&datetime="+datetime+accessCodeStr+(deviceID!=null?"&hostname="+deviceID.toString():"")+"&ssl="+sslMode+"&path="+fileFolder+"&network_type=internet"+"&expire_time="+expireTime+"&file_total=1";
            }
            else{
                confirmHttpURL = session.getSSL() + session.getServerHost() + session.getPort() + qsyncversion + "func=share_file"+"&sid="+sid+"&download_type=create_download_link&valid_duration=specific_time"+"&datetime="+datetime+accessCodeStr+(deviceID!=null?"&hostname="+deviceID.toString():"")+"&ssl="+sslMode+"&path="+fileFolder+"&network_type=internet"+"&expire_time="+expireTime;
                for(String fName:fileNames){
                    confirmHttpURL = confirmHttpURL + "&file_name="+fName;
                }
                confirmHttpURL = confirmHttpURL+"&file_total="+fileNames.size();
                for(String lUrl:linkUrls){
                    confirmHttpURL = confirmHttpURL + "&link_url="+lUrl;
                }
            }
            DebugLog.log("confirmHttpURL: "+maskSecrets(confirmHttpURL));
            // Only logged; the method's result does not depend on this response.
            String jsonConfirmString = HttpRequestUtil.get(context, confirmHttpURL, 30000, session.getServer(),new QBW_CommandResultController());
            DebugLog.log("response: "+jsonConfirmString);
        }catch (Exception e) {
            DebugLog.log(e);
        }
        return links;
    }

    /**
     * Creates a link with no expiry (valid_duration=forever, expire_time=0). It uses the fixed
     * utilRequest.cgi path instead of the version-dependent CGI file, and confirms by POST instead
     * of GET.
     */
    public static ArrayList<String> createLinkByAlwaysValid(Context context, QCL_Session session, ArrayList<FileItem> fileList, String fileFolder, Object deviceID, boolean sslMode, String accessCode) {
        DebugLog.log("fileFolder: "+fileFolder);
        ArrayList<String> links = new ArrayList<String>();
        try{
            String sid = "";
            // folders inside the Qsync folder use the Qsync session
            if(fileFolder.startsWith("/home/.Qsync")){
                sid = session.getQsyncSid();
            }
            else{
                sid=session.getSid();
            }

            fileFolder = URLEncoder.encode(fileFolder,"UTF-8");
            fileFolder = replaceBlank(fileFolder);
            String fileURL="";
            // The request asks for expire_time=0, but the confirmation below still sends the
            // expire_time the server returns.
            fileURL = session.getSSL()+session.getServerHost()+session.getPort()+"/cgi-bin/filemanager/utilRequest.cgi?func=get_share_link&sid="+sid+"&download_type=create_download_link&valid_duration=forever&network_type=internet&expire_time=0&path="+fileFolder+"&c="+"1";
            if(deviceID!=null){
                if(deviceID.equals(SMARTSHARE)){
                    fileURL=fileURL+"&ht=11";
                }
                else{
                    fileURL=fileURL+"&hostname="+deviceID.toString();
                }
            }
            for (FileItem file :fileList){
                String fileName = file.getName();
                fileName = URLEncoder.encode(fileName,"UTF-8");
                fileName = replaceBlank(fileName);
                fileURL = fileURL + "&file_name=" + fileName;
            }
            fileURL = fileURL + "&file_total=" + fileList.size();

            if(sslMode) {
                fileURL += "&ssl=true";
            }else {
                fileURL += "&ssl=false";
            }
            String accessCodeStr;
            if((accessCode!=null)&&(accessCode.length()>0)){
                accessCodeStr = "&access_enabled=true&include_access_code=true&access_code="+accessCode;
            }else {
                accessCodeStr = "&access_enabled=false&include_access_code=false";
            }
            fileURL = fileURL+accessCodeStr;

            DebugLog.log("httpURL: "+maskSecrets(fileURL));

            String jsonShareString = HttpRequestUtil.get(context, fileURL, 30000, session.getServer(),new QBW_CommandResultController());
            DebugLog.log("response: "+jsonShareString);
            JSONObject shareLinkResult = new JSONObject(jsonShareString);
            String expireTime = shareLinkResult.getString("expire_time");
            JSONArray shareLinks = shareLinkResult.getJSONArray("links");
            String downloadLink = "";
            // Encoded names and links at matching indexes, used only to build the share_file POST
            // body.
            ArrayList<String> fileNamesUrlEncode = new ArrayList<>();
            ArrayList<String> fileLinksUrlEncode = new ArrayList<>();
            String ssid = "";
            String linkName = "";
            if(shareLinkResult.has("ssid")){
                ssid = shareLinkResult.getString("ssid");
            }
            if(shareLinkResult.has("link_name")){
                // The link name is encoded and has its spaces turned into %20 before it goes into
                // the update_share_link query.
                linkName = URLEncoder.encode(shareLinkResult.getString("link_name"), "UTF-8");
                linkName = replaceBlank(linkName);
            }
            for (int i=0; i<shareLinks.length(); i++){
                JSONObject jsonObject = shareLinks.getJSONObject(i);
                downloadLink = jsonObject.getString("link_url");
                String fileName=jsonObject.getString("filename");
                String linkUrl = URLEncoder.encode(downloadLink,"UTF-8");
                linkUrl = replaceBlank(linkUrl);
                fileName = URLEncoder.encode(fileName,"UTF-8");
                fileName = replaceBlank(fileName);
                links.add(downloadLink);
                fileLinksUrlEncode.add(linkUrl);
                fileNamesUrlEncode.add(fileName);
            }

            DebugLog.log("expireTime: "+expireTime);

            // Holds the POST body. On the update_share_link path it ends up as just "&option=1",
            // because every other parameter is in that URL's query.
            String postResult = "";
            String confirmHttpURL="";
            if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0",session.getFirmwareVersion())&&(ssid.length()>0)){
                // As in the other create methods, the list is reduced to the first link cut at
                // "&fid=".
                if(links.size()>0){
                    String url = links.get(0);
                    String fidStr = "&fid=";
                    if(url.contains(fidStr))
                        url = url.substring(0, url.indexOf(fidStr));
                    DebugLog.log("url: "+url);
                    links.clear();
                    links.add(url);
                }
                // All update parameters go in the query string, including the ssid, the ssl flag
                // written as a literal and the caller's access-code parameters.
                confirmHttpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?" + "func=update_share_link&file_total=1&ssids="+ssid+((sslMode)?"&ssl=true":"&ssl=false")+"&include_access_code=false&valid_duration=forever"+(deviceID!=null?"&hostname="+deviceID.toString():"")+"&allowUpload=false&link_name="+linkName+accessCodeStr+"&sid="+sid;
            }else{
                // The share_file URL carries the session, expiry and folder; the file names,
                // file_total and link URLs are built into the POST body below.
                confirmHttpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?" + "func=share_file"+"&sid="+sid+"&download_type=create_download_link&valid_duration=forever"+accessCodeStr+(deviceID!=null?"&hostname="+deviceID.toString():"")+((sslMode)?"&ssl=true":"&ssl=false")+"&path="+fileFolder+"&network_type=internet"+"&expire_time="+expireTime;
                for(String fName:fileNamesUrlEncode){
                    postResult += "&file_name="+fName;
                }
                postResult += "&file_total="+fileNamesUrlEncode.size();
                for(String lUrl:fileLinksUrlEncode){
                    postResult += "&link_url="+lUrl;
                }
            }
            // Added on both branches, so even an empty update body sends one parameter.
            postResult += "&option=1";
            // the confirmation is only posted to firmware older than 4.2.0
            if(QCL_FirmwareParserUtil.validNASFWversion("4.2.0",session.getFirmwareVersion())){
                DebugLog.log("NAS FW >= 4.2.0");
            }else{
                DebugLog.log("confirmHttpURL: "+maskSecrets(confirmHttpURL)+postResult);
                QCL_Server mNasInfo = session.getServer();
                // The timeout follows the server's last connection type instead of a fixed value.
                int timeOut = HttpRequestUtil.getTimeOutByConnectType(mNasInfo.getLastConnectType());
                // The POST response is only logged; links are returned either way.
                String jsonConfirmString = HttpRequestUtil.post(context, confirmHttpURL, postResult, timeOut, mNasInfo,new QBW_CommandResultController());
                DebugLog.log("response: "+jsonConfirmString);
            }
        }catch (Exception e) {
            DebugLog.log(e);
        }
        return links;
    }

    /**
     * Sends share_file with only the main session id; the downloadLink parameter does not appear
     * in the URL, and the response is discarded.
     */
    @Deprecated
    public static void confirmLink(Context context, QCL_Session session, String downloadLink) {
        String qsyncversion = HttpRequestConfig.getCgiFile( session.getServer().getQsyncVersion());
        String strURL = session.getSSL()+session.getServerHost()+session.getPort()+qsyncversion+"func=share_file&sid="+ session.getSid();
        HttpRequestUtil.get(context, strURL, 30000, session.getServer(),new QBW_CommandResultController());
    }

    /**
     * Deletes one share by its download link, which is appended as given with no encoding; the
     * main session id is always used, and the response is discarded.
     */
    public static void deleteLink(Context context, QCL_Session session, String downloadLink) {
        String strURL;

        String sid = session.getSid();
        strURL = session.getSSL()+session.getServerHost()+session.getPort()+"/cgi-bin/filemanager/utilRequest.cgi?func=delete_share&sid="+sid+"&file_total=1&download_link="+downloadLink;
        HttpRequestUtil.get(context, strURL, 30000, session.getServer(),new QBW_CommandResultController());
    }

    /**
     * Deletes one share by its ssid using the main session id; the ssid is appended without
     * encoding, and the response is discarded.
     */
    public static  void deleteLinkBySSID(Context context, QCL_Session session, String ssid){
        String strURL;
        String sid = session.getSid();
        strURL = session.getSSL()+session.getServerHost()+session.getPort()+"/cgi-bin/filemanager/utilRequest.cgi?func=delete_share&sid="+sid+"&file_total=1&ssids="+ssid;
        HttpRequestUtil.get(context, strURL, 30000, session.getServer(),new QBW_CommandResultController());
    }

    /**
     * Turns URLEncoder's '+' for spaces into %20. A literal '+' in the input has already been
     * encoded to %2B, so only spaces change; for example "a+b" (from "a b") becomes "a%20b". A
     * null input throws.
     */
    private static String replaceBlank(String str) {
        String dest = "";
        if (str.contains("+")) {
            dest = str.replace("+", "%20");
        }else {
            dest = str;
        }
        return dest;
    }

    // hides the session id and access code before an URL is logged
    private static String maskSecrets(String url) {
        if (url == null) {
            return null;
        }
        // Keeps the parameter name and its leading '?' or '&' and replaces the value up to the
        // next '&'; for example "?sid=abc&x=1&access_code=9" becomes
        // "?sid=***&x=1&access_code=***".
        return url.replaceAll("([?&](?:sid|access_code)=)[^&]*", "$1***");
    }

}
