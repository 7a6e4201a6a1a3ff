package com.zendavel.qdk.qtshttp.videostationpro;

import android.content.Context;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.qdk.qtshttp.ExtraStationInterface;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNetworkTimeoutException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.util.StringTranslator;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Client for the video station API under /video/api/. Every request chooses between two pairs from
 * the session's secure flag: https with the SSL port, or http with the plain port. The port is
 * always written into the URL. There are two session ids. isLogin() checks the session SID, while
 * getMediaFileUrl() uses the sid field. login() sets both to the same value, but setSid() changes
 * only the field.
 */
public class VideoStation implements VideoStationInterface, ExtraStationInterface , Parcelable{
    private final static String TAG = "[QNAP-QDK]---";
    private static final String GET_SHARE_FILE_URL="http://%s:%s/video/play.php?a=%s";
    private static final String GET_SECURE_SHARE_FILE_URL="http://%s:%s/video/play.php?a=%s";
    private static final String SSLON="https://";
    private static final String SSLOFF="http://";
    private static final String FW4_2_0 = "4.2.0";
    private static final int API_VIEW_MODE_TIMELINE = 0;
    private static final int API_VIEW_MODE_FOLDER = 1;
    private static final int API_VIEW_MODE_LIST = 2;
    private static final int API_COLLECTION_TYPE_PUBLIC = 0;
    private static final int API_COLLECTION_TYPE_PRIVATE = 1;
    private static final int API_COLLECTION_TYPE_QSYNC = 2;
    private static final int API_COLLECTION_TYPE_COLLECTION = 3;
    private static final int API_COLLECTION_TYPE_TRASHCAN = 4;
    private static final int API_COLLECTION_TYPE_CLASSIFICATION = 5;
    private static final int API_COLLECTION_TYPE_TV_VIDEO = 6;

    private static final int DMC_COMMAND_EXTEND_TIMEOUT = 80*1000;// 80sec
    private static final int MEDIA_TO_COLLECTION_ADD = 0;
    private static final int MEDIA_TO_COLLECTION_REMOVE = 1;
    private static final int TV_SHOW_TO_COLLECTION_ADD = 2;
    private static final int GET_COLLECTION_COUNT = 0;
    private static final int GET_COLLECTION_LIST = 1;
    private QtsHttpSession mSession = new QtsHttpSession();
    private int mTimeout;
    private String sid;
    private VSStationInfo stationInfo;
    private int[] degreeValue = {-1,90,180,270,360};
    /**
     * Both arrays hold six entries in matching positions, so bit 0x08 sits at index 3 beside
     * "720P". Keep their order aligned.
     */
    private int[] transCodeBitMask = {0x01,0x02,0x04,0x08,0x10,0x20};
    private String[] transCodeMaskValue = {"240P","360P","480P","720P","1080P","original"};
    private boolean isGetListWithoutThumbIndex = false;
    /**
     * Copies the connection settings into the session and keeps the timeout in mTimeout. Both
     * ports are stored, and each request later picks one from the session's secure flag.
     */
    public VideoStation(QtsHttpServerInfo serverInfo, int hodeHttpPort , int hodeHttpsPort , String agentName, int timeout, Context context){
        mSession.setHostName(serverInfo.getHostName());
        mSession.setComputerName(serverInfo.getComputerName());
        mSession.setUserName(serverInfo.getUserName());
        mSession.setPassword(serverInfo.getPassword());
        mSession.setSecureConnection(serverInfo.isSecureMode());
        mSession.setPortNum(hodeHttpPort);
        mSession.setSSLPortNum(hodeHttpsPort);
        mSession.setAgentName(agentName);
        mSession.setTimeOutMilliseconds(timeout);
        mTimeout = timeout;
        mSession.setContext(context);
        mSession.setServerID(serverInfo.getServerID());
        mSession.setIsKeepCertificate(serverInfo.shouldKeepCertificate());

    }

    public void setSid(String sid){
        this.sid = sid;
    }

    public String getSid(){
        return this.sid;
    }

    /**
     * True only for a session SID that is non-null and not blank, so a SID made of spaces counts
     * as logged out.
     */
    public boolean isLogin(){
        if(mSession.getSID() != null){
            return !mSession.getSID().trim().isEmpty();
        }
        return false;
    }

    /**
     * Replies with extra fields, or with names in another letter case, still map instead of
     * failing.
     */
    private ObjectMapper getConfiguredObjectMapper(){
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        return mapper;
    }

    /**
     * Changes only the port that matches isSecure. The session's secure flag is left as it was, so
     * the new port is used only when it matches the mode already in effect.
     */
    @Override
    public void updateHostNameAndPort(String ipAddress, boolean isSecure, int port) {
        mSession.setHostName(ipAddress);
        if(isSecure){
            mSession.setSSLPortNum(port);
        }else{
            mSession.setPortNum(port);
        }

    }

    @Override
    public void login(QtsHttpCancelController controller) throws Exception {
        if (mSession == null) {
            DebugLog.log(TAG + "QCL_Session can't be null");
            return;
        }

        // The password must stay the last query parameter. The log line below hides it by cutting
        // exactly encodestr.length() characters off the end of the URL.
        String loginParam = "a=login&u=%s&p=%s";
        String encodeURLString = URLEncoder.encode(mSession.getUserName(), "UTF-8");
        String encodeEnglishURLString = StringTranslator.replaceBlank(encodeURLString);
        try {
                String hostProtocol = mSession.isSecureConnection() ? SSLON : SSLOFF;
                int hostPort = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
                Base64 base64 = new Base64();
                // Base64 output may contain '+', '/' and '=', and the second URL encoding escapes
                // them. For example, the password "a" becomes "YQ==" and then "YQ%3D%3D".
                String encodestr = URLEncoder.encode(new String(base64.encode(mSession.getPassword().getBytes("UTF-8"))), "UTF-8");
                String destURL = String.format("%s%s:%s", hostProtocol, mSession.getHostName(), hostPort);
                String paramString = String.format(loginParam, encodeEnglishURLString, encodestr);
                destURL = String.format("%s/video/api/user.php?", destURL) + paramString;
                // hide the encoded password, which ends the URL, in the log
                String logURL = destURL.substring(0, destURL.length() - encodestr.length()) + "***";
                DebugLog.log(TAG + "---[QNAP-Video] login destUrl:" + logURL);
                QtsHttpResponse mResponse = QtsHttpConnection.setRequest(mSession, destURL, controller);
                DebugLog.log(TAG + "---[QNAP-Video] login getResponseCode:" + mResponse.getResponseCode());
                // Only the codes listed here raise errors. Any other code goes on to XML parsing
                // of the content.
                switch (mResponse.getResponseCode()) {
                    case 101:
                        throw new QtsHttpServerNotExistException();
                    case 102:
                        throw new QtsHttpSSLCertificateException();
                    case 105:
                        throw new QtsHttpException();
                    case 84:
                        throw new QtsHttpNetworkTimeoutException();
                    case 96:
                        throw new QtsHttpStationNotEnabledException();
                    case 112:
                        QtsHttpForceSSLRedirectException redirectException = new QtsHttpForceSSLRedirectException();

                        String strSSLRedirect = mResponse.getContent();
                        // The content is expected as "host:port". With any other number of
                        // colon-separated parts, the exception is still thrown but carries no
                        // redirect address or port.
                        String[] redirectInfo = strSSLRedirect.split(":");
                        if (redirectInfo.length == 2) {
                            redirectException.setRedirectIPAddress(redirectInfo[0]);
                            redirectException.setRedirectPort(redirectInfo[1]);
                        }
                        throw redirectException;
                }
                String xmlString = mResponse.getContent();
                DebugLog.log(TAG + "---[QNAP-Video] login xmlstring:" + xmlString);
                QCL_CommonFunctions xmlFun = new QCL_CommonFunctions(xmlString);
                String strTagStatus = xmlFun.getTagValue("status");
                // Status "95" is matched ignoring case and checked before the sid. Such a reply
                // fails with a permission error even if it carries a sid.
                if (strTagStatus != null && strTagStatus.equalsIgnoreCase("95")){
                    throw new QtsHttpPermissionDeniedException();
                }else {
                    String xmlSID = xmlFun.getTagValue("sid");
                    // An empty sid fails with an authorization error, and the session is left
                    // unchanged.
                    if (xmlSID.isEmpty()) {
                        throw new QtsHttpAuthorizationFailedException();
                    }
                    // The SID is stored before any detail below is parsed. If a numeric tag then
                    // holds a non-numeric value, NumberFormatException leaves login while
                    // isLogin() already returns true and stationInfo holds only the fields set so
                    // far.
                    mSession.setSID(xmlSID);
                    setSid(xmlSID);
                    mSession.setFiremwareVersion(xmlFun.getTagValue("builtinFirmwareVersion"));
                    stationInfo = new VSStationInfo();
                    // An empty numeric tag falls back to 0. The exceptions are x_multizone, which
                    // falls back to 1, and MSP_license, which falls back to -1.
                    stationInfo.setStatus(!xmlFun.getTagValue("status").equals("") ? Integer.parseInt(xmlFun.getTagValue("status")) : 0);
                    stationInfo.setIsAdmin(!xmlFun.getTagValue("is_admin").equals("") ? Integer.parseInt(xmlFun.getTagValue("is_admin")) : 0);
                    stationInfo.setSid(xmlFun.getTagValue("sid"));
                    stationInfo.setUserId(xmlFun.getTagValue("usr_id"));
                    stationInfo.setUserName(xmlFun.getTagValue("usr_name"));
                    stationInfo.setUserIp(xmlFun.getTagValue("usr_ip"));
                    stationInfo.setUserEmail(xmlFun.getTagValue("usr_email"));
                    stationInfo.setUserHome(xmlFun.getTagValue("usr_home"));
                    stationInfo.setUserRecycle(xmlFun.getTagValue("usr_recycle"));
                    stationInfo.setRtTranscode(xmlFun.getTagValue("rt_transcode"));
                    stationInfo.setQsync(xmlFun.getTagValue("qsync"));
                    stationInfo.setTranscodeServer(xmlFun.getTagValue("transcodeServer"));
                    stationInfo.setNotification(xmlFun.getTagValue("notification"));
                    stationInfo.setLastLogin(!xmlFun.getTagValue("last_login").equals("") ? Long.parseLong(xmlFun.getTagValue("last_login")) : 0);
                    stationInfo.setLoginCount(!xmlFun.getTagValue("login_count").equals("") ? Integer.parseInt(xmlFun.getTagValue("login_count")) : 0);
                    stationInfo.setWritable(xmlFun.getTagValue("writable"));
                    stationInfo.setReadonly(xmlFun.getTagValue("readonly"));
                    stationInfo.setDeny(xmlFun.getTagValue("deny"));
                    stationInfo.setPhotoShares(xmlFun.getTagValue("photoShares"));
                    stationInfo.setVideoShares(xmlFun.getTagValue("videoShares"));
                    stationInfo.setMultimedia(xmlFun.getTagValue("multimedia"));
                    stationInfo.setDoubleConfirm(xmlFun.getTagValue("doubleConfirm"));
                    stationInfo.setQuickGuide(xmlFun.getTagValue("quickGuide"));
                    stationInfo.setXSearch(!xmlFun.getTagValue("x_search").equals("") ? Integer.parseInt(xmlFun.getTagValue("x_search")) : 0);
                    stationInfo.setXDownload(!xmlFun.getTagValue("x_download").equals("") ? Integer.parseInt(xmlFun.getTagValue("x_download")) : 0);
                    stationInfo.setXTranscode(!xmlFun.getTagValue("x_transcode").equals("") ? Integer.parseInt(xmlFun.getTagValue("x_transcode")) : 0);
                    stationInfo.setXRtt(!xmlFun.getTagValue("x_rtt").equals("") ? Integer.parseInt(xmlFun.getTagValue("x_rtt")) : 0);
                    stationInfo.setXMultizone(!xmlFun.getTagValue("x_multizone").equals("") ? Integer.parseInt(xmlFun.getTagValue("x_multizone")) : 1);
                    stationInfo.setIsMobile(xmlFun.getTagValue("is_mobile"));
                    stationInfo.setStartTime(!xmlFun.getTagValue("s_start_time").equals("") ? Long.parseLong(xmlFun.getTagValue("s_start_time")) : 0);
                    stationInfo.setLastVisit(!xmlFun.getTagValue("s_last_visit").equals("") ? Long.parseLong(xmlFun.getTagValue("s_last_visit")) : 0);
                    stationInfo.setDefaultLat(xmlFun.getTagValue("defaultLat"));
                    stationInfo.setDefaultLon(xmlFun.getTagValue("defaultLon"));
                    stationInfo.setAuthBy(xmlFun.getTagValue("auth_by"));
                    stationInfo.setCredential(xmlFun.getTagValue("credential"));
                    stationInfo.setBuiltinFirmwareVersion(xmlFun.getTagValue("builtinFirmwareVersion"));
                    stationInfo.setAppVersion(xmlFun.getTagValue("appVersion"));
                    stationInfo.setAppBuildNum(!xmlFun.getTagValue("appBuildNum").equals("") ? Long.parseLong(xmlFun.getTagValue("appBuildNum")) : 0);
                    stationInfo.setAuth(!xmlFun.getTagValue("auth").equals("") ? Integer.parseInt(xmlFun.getTagValue("auth")) : 0);
                    stationInfo.setSharedVideosDefaultUpload(xmlFun.getTagValue("defaultUpload"));
                    stationInfo.setFuncBits(!xmlFun.getTagValue("func_bits").equals("") ? Long.parseLong(xmlFun.getTagValue("func_bits")) : 0);
                    stationInfo.setQdmsFuncBits(!xmlFun.getTagValue("qdms_func_bits").equals("") ? Long.parseLong(xmlFun.getTagValue("qdms_func_bits")) : 0);
                    stationInfo.setUserHomePath((xmlFun.getTagValue("usr_home_path")));
                    stationInfo.setMSP_license(!xmlFun.getTagValue("MSP_license").equals("") ? Integer.parseInt(xmlFun.getTagValue("MSP_license")) : -1);
                    stationInfo.setCreate_share(!xmlFun.getTagValue("create_share").equals("") ? Integer.parseInt(xmlFun.getTagValue("create_share")) : 0);
            }
        } catch (Exception e) { //throw the exception to controller
            throw e;
        }
    }

    /**
     * Needs a prior successful login, because entries go into stationInfo, which login() creates,
     * and the request carries the session SID. Here codes 84 and 96 both end in a plain
     * QtsHttpException, not the specific types login() uses.
     */
    private void getPrivilegeSetting(QtsHttpCancelController controller) throws Exception{
        final String UserList_PARAM = "a=get_users_mt_setting&sid=%s&type=local&p=%s&c=%s";
        try{
            String hostProtocol = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int hostPort = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            String destURL = String.format("%s%s:%s", hostProtocol, mSession.getHostName(), hostPort);
            String paramString = String.format(UserList_PARAM, mSession.getSID(), 1, 1000);
            destURL = String.format("%s/video/api/user.php?", destURL) + paramString;
            DebugLog.log(TAG + "---[QNAP-Video] getPrivilegeSetting destUrl:" + destURL);
            QtsHttpResponse mResponse = QtsHttpConnection.setRequest(mSession, destURL, controller);
            switch (mResponse.getResponseCode()){
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 84:
                case 96:
                    throw new QtsHttpException();
            }
            String xmlString = mResponse.getContent();
            DebugLog.log(TAG + "---[QNAP-Video] getPrivilegeSetting xmlstring:" + xmlString);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
            SAXParser saxParser  = SAXParserFactory.newInstance().newSAXParser();
            VSXmlPrivilegeResult xmlDesearilizer;
            XMLReader xmlreader = saxParser.getXMLReader();
            // With no reader, nothing is parsed and no privilege entries are added, and no error
            // is raised.
            if (xmlreader != null) {
                // do not resolve external entities of the server's reply
                try {
                    xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException e) {
                    // the parser does not support these features
                }
                xmlreader.setContentHandler(new VSXmlPrivilegeParser());
                InputSource inputSource = new InputSource();
                inputSource.setByteStream(inputStream);
                xmlreader.parse(inputSource);
                xmlDesearilizer = VSXmlPrivilegeParser.getXMLData();

                // Entries are added only for status "1". Each per-user list must hold at least
                // getItemCount() values. A right counts as granted only for the exact value "1".
                if(xmlDesearilizer.getStatus().equals("1")) {
                    for(int i = 0 ; i < xmlDesearilizer.getItemCount() ; i++){
                        VSPrivilegeEntry entry = new VSPrivilegeEntry();
                        entry.setUserId(xmlDesearilizer.getUserId().get(i));
                        entry.setUserName(xmlDesearilizer.getUserName().get(i));
                        entry.setHasRealTimeTranscodeRight(xmlDesearilizer.getHasRTT().get(i).equals("1"));
                        entry.setHasMultizoneRight(xmlDesearilizer.getHasMultizone().get(i).equals("1"));
                        stationInfo.setPrivilegeList(entry);
                    }
                }
            }

        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Throws QtsHttpNotAuthorizedException unless logged in. The request runs with a fresh cancel
     * controller, so callers cannot cancel it. The session SID and the sid field are left as they
     * are afterwards.
     */
    @Override
    public void logout() throws Exception {
        final String LOGOUT_PARAM = "a=logout";
        if(!isLogin()){
            throw new QtsHttpNotAuthorizedException();
        }
        try{
            String hostProtocol = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int hostPort = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            String destURL = String.format("%s%s:%s", hostProtocol, mSession.getHostName(), hostPort);
            String paramString = String.format("%s/video/api/user.php?", destURL) + LOGOUT_PARAM;
            DebugLog.log(TAG + "---[QNAP-Video] logout destUrl:" + paramString);
            QtsHttpResponse mResponse = QtsHttpConnection.setRequest(mSession, paramString, new QtsHttpCancelController());
            switch (mResponse.getResponseCode()){
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 84:
                case 96:
                    throw new QtsHttpException();
            }
            DebugLog.log(TAG + "---[QNAP-Video] logout xmlstring:" + mResponse.getContent());

        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Refreshes only func_bits, qdms_func_bits and MSP_license, and only when login() has created
     * stationInfo. The listed codes and any exception leave the earlier values. If a later tag
     * fails to parse, fields updated before it keep their new value.
     */
    private void updateStationInfo(QtsHttpCancelController controller){
        if(stationInfo != null){
            try{
                String hostProtocol = mSession.isSecureConnection() ? SSLON : SSLOFF;
                int hostPort = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
                String destURL = String.format("%s%s:%s", hostProtocol, mSession.getHostName(), hostPort);
                destURL = String.format("%s/video/api/user.php?", destURL);
                DebugLog.log(TAG + "---[QNAP-Video] updateStationInfo destUrl:" + destURL);
                QtsHttpResponse mResponse = QtsHttpConnection.setRequest(mSession, destURL, controller);
                switch (mResponse.getResponseCode()){
                    case 101:
                    case 102:
                    case 84:
                    case 96:
                        break;
                    default:
                        String xmlString = mResponse.getContent();
                        DebugLog.log(TAG + "---[QNAP-Video] updateStationInfo xmlstring:" + xmlString);
                        QCL_CommonFunctions xmlFun = new QCL_CommonFunctions(xmlString);
                        stationInfo.setFuncBits(!xmlFun.getTagValue("func_bits").equals("") ? Long.parseLong(xmlFun.getTagValue("func_bits")) : 0);
                        stationInfo.setQdmsFuncBits(!xmlFun.getTagValue("qdms_func_bits").equals("") ? Long.parseLong(xmlFun.getTagValue("qdms_func_bits")) : 0);
                        stationInfo.setMSP_license(!xmlFun.getTagValue("MSP_license").equals("") ? Integer.parseInt(xmlFun.getTagValue("MSP_license")) : -1);
                        break;
                }

            }catch (Exception e){

            }
        }
    }

    /**
     * Returns the details read at login, or null before a successful login.
     */
    @Override
    public VSStationInfo getStationInformation() {
        return stationInfo;
    }

    /**
     * Builds a new VSStationInfo from a fresh request and leaves the one cached at login
     * untouched. Only seven fields are filled. An empty or non-numeric status throws
     * NumberFormatException, and any status other than 1 throws QtsHttpParameterInvalidException.
     */
    @Override
    public VSStationInfo getStationInformation(QtsHttpCancelController controller) throws Exception {
        try{
            String hostProtocol = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int hostPort = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            String destURL = String.format("%s%s:%s", hostProtocol, mSession.getHostName(), hostPort);
            String paramString;
            paramString = String.format("/video/api/user.php?sid=%s", mSession.getSID());
            destURL = destURL +paramString;
            DebugLog.log(TAG + "---[QNAP-Video] getStationInformation destUrl:" + destURL);

            QtsHttpResponse mResponse = QtsHttpConnection.setRequest(mSession, destURL, controller);
            switch (mResponse.getResponseCode()) {
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 84:
                case 96:
                    throw new QtsHttpException();
            }
            String xmlString = mResponse.getContent();
            DebugLog.log(TAG + "---[QNAP-Video] getStationInformation xmlstring:" + xmlString);
            QCL_CommonFunctions xmlFun = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlFun.getTagValue("status"));
            VSStationInfo serverInfo = new VSStationInfo();
            if (status == 1) {
                serverInfo.setWritable(xmlFun.getTagValue("writable"));
                serverInfo.setReadonly(xmlFun.getTagValue("readonly"));
                // sharedVideos_defaultUpload
                serverInfo.setSharedVideosDefaultUpload(xmlFun.getTagValue("defaultUpload"));
                serverInfo.setMSP_license( !xmlFun.getTagValue("MSP_license").equals("") ? Integer.parseInt(xmlFun.getTagValue("MSP_license")) : -1);
                serverInfo.setQsync(xmlFun.getTagValue("qsync"));
                serverInfo.setUserHome(xmlFun.getTagValue("usr_home"));
                serverInfo.setVideoShares(xmlFun.getTagValue("videoShares"));

            } else {
                throw new QtsHttpParameterInvalidException();
            }
            return serverInfo;
        }catch (Exception e){
            throw e;
        }
    }


    /**
     * Returns "" when not logged in, for a null entry or an empty media id, and for any media type
     * other than 2. Example: a secure session with host "nas", SSL port 443, sid "S" and id "abc"
     * gives the https prefix, then "nas:443", then "/video/api/video.php?a=display&sid=S&f=abc".
     */
    @Override
    public String getMediaFileUrl(VSMediaEntry VSEntry) {
        String MEDIA_GET_FILE_LINK_URL = "%s%s:%s/video/api/%s.php?a=display&sid=%s&f=%s";
        if(!isLogin()){
            return "";
        }
        if(VSEntry == null || VSEntry.getMediaId().isEmpty()){
            return "";
        }
        String strSourceType = "video";
        switch (VSEntry.getMediaType()) {
            case 2:
                strSourceType = "video";
                break;
            default:
                return "";
        }
        String hostProtocol = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int hostPort = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
        // The sid field is used here, not the session SID that isLogin() checked.
        String mediaFileUrl = String.format(MEDIA_GET_FILE_LINK_URL, hostProtocol, mSession.getHostName(), hostPort, strSourceType, sid, VSEntry.getMediaId());
        return mediaFileUrl;
    }
}
