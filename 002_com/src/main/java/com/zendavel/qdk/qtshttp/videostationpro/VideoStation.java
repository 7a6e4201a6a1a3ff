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
import com.lanmetro.common.library.parser.QCL_JsonParser;
import java.io.InputStream;
import java.util.ArrayList;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPlayOnAirplayException;
import java.io.StringReader;
import org.xml.sax.EntityResolver;
import com.zendavel.qdk.qtshttp.exception.QtsHttpRenderNotFoundException;
import com.zendavel.qdk.qtshttp.IQtsHttpTransferedProgressListener;
import java.io.File;
import android.os.Parcel;
import android.text.TextUtils;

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
    /**
     * Holds the host, both ports, the connection mode and the SID that every request below reads.
     * Every request here takes its scheme, host, ports and sid from this session.
     * The host, ports, secure flag and sid are read from this session on every call, so changes to
     * it apply to the next request.
     * QtsHttpSession instance.
     * One session per instance. A timeout change made here is seen by every request on it until
     * restored.
     * Read afresh on every call, so changes to host, port or SID take effect on the next request.
     */
    private QtsHttpSession mSession = new QtsHttpSession();
    /**
     * The timeout that createPlaylistOnDMCPlayer restores after its longer request.
     */
    private int mTimeout;
    private String sid;
    private VSStationInfo stationInfo;
    /**
     * Indexed by the degree argument of addVideoTranscode: index 0 sends -1 and indexes 1 to 4
     * send the angle itself. Any other index throws ArrayIndexOutOfBoundsException, which reaches
     * the caller.
     */
    private int[] degreeValue   = {-1, 90, 180, 270, 360};
    /**
     * Both arrays hold six entries in matching positions, so bit 0x08 sits at index 3 beside
     * "720P". Keep their order aligned.
     * Paired by index with transCodeMaskValue. Bit i of the mask selects label i, so both arrays
     * must keep the same length and order.
     */
    private int[] transCodeBitMask = {0x01,0x02,0x04,0x08,0x10,0x20};
    private String[] transCodeMaskValue = {"240P","360P","480P","720P","1080P","original"};
    /**
     * When true, TV show list requests add show_all=1. It starts false and nothing shown here
     * changes it.
     */
    private boolean isGetListWithoutThumbIndex = false;	//Set false when we declare VideoStation instance.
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
                    case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                        throw new QtsHttpServerNotExistException();
                    case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                        throw new QtsHttpSSLCertificateException();
                    case QtsHttpConnection.RESPONSE_FAILED:
                        throw new QtsHttpException();
                    case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                        throw new QtsHttpNetworkTimeoutException();
                    case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                        throw new QtsHttpStationNotEnabledException();
                    case QtsHttpConnection.RESPONSE_FORCE_SSL_REDIRECT:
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
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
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
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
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
                    case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                    case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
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
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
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
        return String.format(MEDIA_GET_FILE_LINK_URL, hostProtocol, mSession.getHostName(), hostPort, strSourceType, sid, VSEntry.getMediaId());
    }
	
	/**
	 * Every failed guard returns an empty string rather than null. Type 2 entries get an extra
	 * t=video parameter.
	 */
	@Override
	public String getMediaThumbUrl(VSMediaEntry mediaEntry, int thumbIndex) {
		if(this.isLogin()&& mediaEntry != null && !mediaEntry.getMediaId().isEmpty()) {
			// media type 2 is video
			if(mediaEntry.getMediaType() == 2)
				return String.format("%s%s:%s/video/api/thumb.php?s=%s&sid=%s&m=display&f=%s&t=video", (this.mSession.isSecureConnection()?"https://":"http://"),this.mSession.getHostName(), (this.mSession.isSecureConnection()?this.mSession.getSSLPortNum():this.mSession.getPortNum()), thumbIndex, this.sid, mediaEntry.getMediaId());
			else
				return String.format("%s%s:%s/video/api/thumb.php?s=%s&sid=%s&m=display&f=%s", (this.mSession.isSecureConnection()?"https://":"http://"),this.mSession.getHostName(), (this.mSession.isSecureConnection()?this.mSession.getSSLPortNum():this.mSession.getPortNum()), thumbIndex, this.sid, mediaEntry.getMediaId());
		}
		else
			return "";
	}

	@Override
	public String getPosterUrl(VSMediaEntry mediaEntry) {
		// Posters exist only for media type 2. Every other case returns an empty string, never
		// null.
		if(this.isLogin()&& mediaEntry != null) {
			// only videos have posters
			if(mediaEntry.getMediaType() == 2)
				return String.format("%s%s:%s/video/api/thumb.php?sid=%s&m=display&f=%s&t=poster", (this.mSession.isSecureConnection()?"https://":"http://"),this.mSession.getHostName(), (this.mSession.isSecureConnection()?this.mSession.getSSLPortNum():this.mSession.getPortNum()), this.sid, mediaEntry.getPosterPath());
			else
				return "";
		}
		else
			return "";
	}
	
	@Override
	public String getCollectionCoverThumbUrl(VSCollectionEntry collectionEntry, int thumbIndex) {
		// This returns an empty string, not null, when the guard fails.
		if(this.isLogin()&& collectionEntry != null && !collectionEntry.getCollecionId().isEmpty())
			return String.format("%s%s:%s/video/api/thumb.php?s=%s&sid=%s&m=display&f=%s&t=video", (this.mSession.isSecureConnection()?"https://":"http://"),this.mSession.getHostName(), (this.mSession.isSecureConnection()?this.mSession.getSSLPortNum():this.mSession.getPortNum()), thumbIndex, this.sid, collectionEntry.getCollectionCover());			
		else
			return "";
	}
	
	@Override
	public String getHlsPlayUrl(VSMediaEntry vSMediaEntry, String resolution, long timeStampe) {
		return String.format("%s%s:%s/video/%s.m3u8?sid=%s&tid=%s&s=%s", (mSession.isSecureConnection()?"https://":"http://"), mSession.getHostName(), (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum()), vSMediaEntry.getMediaId(), sid, timeStampe, resolution);
	}
	
	@Override
	public VSMediaShareUrlList getCollectionShareUrl(VSCollectionEntry collectionEntry, VSNasInfo nasInfo) {
		if(this.isLogin()&& collectionEntry != null && !collectionEntry.getCollecionId().isEmpty()) {
			VSMediaShareUrlList shareUrl = new VSMediaShareUrlList();
			
			//Set LocalIP
			if(!nasInfo.getNasLocalIP().isEmpty()) {
				shareUrl.setNasLocalIPUrl(String.format("http://%s:%s/video/play.php?a=%s", nasInfo.getNasLocalIP(), nasInfo.getInternalHttpPort(), collectionEntry.getCollecionId()));
				shareUrl.setSecureNasLocalIPUrl(String.format("https://%s:%s/video/play.php?a=%s", nasInfo.getNasLocalIP(), nasInfo.getInternalHttpsPort(), collectionEntry.getCollecionId()));
			}
			
			//set External IP
			if(!nasInfo.getNasExternalIP().isEmpty()) {
				shareUrl.setNasExternalIPUrl(String.format("http://%s:%s/video/play.php?a=%s", nasInfo.getNasExternalIP(), nasInfo.getExternalHttpPort(), collectionEntry.getCollecionId()));				
				shareUrl.setSecureNasExternalIPUrl(String.format("https://%s:%s/video/play.php?a=%s", nasInfo.getNasExternalIP(), nasInfo.getExternalHttpsPort(), collectionEntry.getCollecionId()));
			}
			
			//Set DDns
			if(nasInfo.getDdnsList() != null) {
				// Plain and secure lists are filled in the same loop, so they always have equal
				// length and matching order, one entry per DDNS name. An empty DDNS list still
				// sets two empty lists.
				ArrayList<String> ddnsUrlList = new ArrayList<String>();
				ArrayList<String> secureDdnsUrlList = new ArrayList<String>();
				String ddnsUrl = "";
				String secureDdnsUrl = "";
				for(String value : nasInfo.getDdnsList()) {
					ddnsUrl = String.format("http://%s:%s/video/play.php?a=%s", value, nasInfo.getExternalHttpPort(), collectionEntry.getCollecionId());
					secureDdnsUrl = String.format("https://%s:%s/video/play.php?a=%s", value, nasInfo.getExternalHttpsPort(), collectionEntry.getCollecionId());
					
					ddnsUrlList.add(ddnsUrl);
					secureDdnsUrlList.add(secureDdnsUrl);
				}
				
				shareUrl.setNasDDNSUrlList(ddnsUrlList);
				shareUrl.setSecureNasDDNSUrlList(secureDdnsUrlList);
			}
			
			//Set MyCloudNasName
			if(!nasInfo.getMyCloudNasName().isEmpty()) {
				shareUrl.setMyCloudNasNameUrl(String.format("http://%s:%s/video/play.php?a=%s", nasInfo.getMyCloudNasName(), nasInfo.getExternalHttpPort(), collectionEntry.getCollecionId()));				
				shareUrl.setSecureMyCloudNasNameUrl(String.format("https://%s:%s/video/play.php?a=%s", nasInfo.getMyCloudNasName(), nasInfo.getExternalHttpsPort(), collectionEntry.getCollecionId()));
			}
			
			//Set NasLocalIP
			if(nasInfo.getNasLocalIPList() != null) {
				// The local IP lists follow the same pairing rule as the DDNS lists and use the
				// internal ports.
				ArrayList<String> nasLocalIPUrlList = new ArrayList<String>();
				ArrayList<String> secureNasLocalIPUrlList = new ArrayList<String>();
				String nasLocalIPUrl = "";
				String secureNasLocalIPUrl = "";
				for(String value : nasInfo.getNasLocalIPList()) {
					nasLocalIPUrl = String.format("http://%s:%s/video/play.php?a=%s", value, nasInfo.getInternalHttpPort(), collectionEntry.getCollecionId());
					secureNasLocalIPUrl = String.format("https://%s:%s/video/play.php?a=%s", value, nasInfo.getInternalHttpsPort(), collectionEntry.getCollecionId());
					
					nasLocalIPUrlList.add(nasLocalIPUrl);
					secureNasLocalIPUrlList.add(secureNasLocalIPUrl);
				}				
				
				shareUrl.setNasLocalIPUrlList(nasLocalIPUrlList);
				shareUrl.setSecureNasLocalIPUrlList(secureNasLocalIPUrlList);
			}
			
			// A populated object comes back only when the guard passes. Otherwise the method
			// returns null, so callers must check for it.
			return shareUrl;
		}
		else
			return null;
	}
	
	@Override
	public VSMediaEntry getMediaInfo(VSMediaEntry mediaEntry, QtsHttpCancelController cancelController) throws Exception {
		// If not logged in, this throws QtsHttpNotAuthorizedException before any request is sent.
		if(this.isLogin()) {
			
			try {
				String baseUrl = String.format("%s%s:%s", (mSession.isSecureConnection()?"https://":"http://"), mSession.getHostName(), (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum()));
				// The API calls take the SID from the session, while the URL builders above use
				// the sid field.
				String params = String.format("a=getInfo&sid=%s&f=%s", this.mSession.getSID(), mediaEntry.getMediaId());				
				String destUrl = String.format("%s/video/api/video.php?", baseUrl) + params;
				DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] getMediaInfo destUrl:"+destUrl);				
				
				QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
				// Only these response codes are turned into typed exceptions. Any other code falls
				// through, and its content is parsed as a normal reply.
				switch(response.getResponseCode()) {
					case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
					case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
						throw new QtsHttpException();
					case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
						throw new QtsHttpServerNotExistException();
					case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
						throw new QtsHttpSSLCertificateException();
				}
				
				String xmlString = response.getContent();
				DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] getMediaInfo xmlstring:"+xmlString);
				
				QCL_CommonFunctions getInfo = new QCL_CommonFunctions(xmlString);
				
				// A missing or non-numeric status makes parseInt throw NumberFormatException,
				// which reaches the caller through the rethrow below.
				int status = Integer.parseInt(getInfo.getTagValue("status"));
				VSMediaEntry vsMediaEntry = new VSMediaEntry();
				if(status == 0) {
					vsMediaEntry.setAddToDbTime(getInfo.getTagValue("AddToDbTime"));
					// An empty numeric tag becomes 0 instead of making parseInt throw. The same
					// guard is used for the size, dimension, mask and rating fields below.
					vsMediaEntry.setColorLevel(!getInfo.getTagValue("ColorLevel").equals("")?Integer.parseInt(getInfo.getTagValue("ColorLevel")):0);
					vsMediaEntry.setComment(getInfo.getTagValue("comment"));
					vsMediaEntry.setDateCreated(getInfo.getTagValue("DateCreated"));
					vsMediaEntry.setDateModified(getInfo.getTagValue("DateModified"));
					vsMediaEntry.setDateTime(getInfo.getTagValue("dateTime"));
					vsMediaEntry.setDuration(getInfo.getTagValue("Duration"));
					vsMediaEntry.setFilename(getInfo.getTagValue("cFilename"));
					vsMediaEntry.setFileSize(!getInfo.getTagValue("iFileSize").equals("")?Long.parseLong(getInfo.getTagValue("iFileSize")):0);
					vsMediaEntry.setHeight(!getInfo.getTagValue("iHeight").equals("")?Integer.parseInt(getInfo.getTagValue("iHeight")):0);
					vsMediaEntry.setMediaId(getInfo.getTagValue("id"));
					vsMediaEntry.setImportYearMonthDay(getInfo.getTagValue("ImportYearMonthDay"));
					vsMediaEntry.setKeywords(getInfo.getTagValue("keywords"));
					// A MediaType other than "folder" or "video" calls no setter, so the entry
					// keeps whatever type VSMediaEntry starts with.
					if(getInfo.getTagValue("MediaType").equals("folder"))
						vsMediaEntry.setMediaType(1);
					else if(getInfo.getTagValue("MediaType").equals("video"))
						vsMediaEntry.setMediaType(2);
					vsMediaEntry.setMime(getInfo.getTagValue("mime"));
					vsMediaEntry.setOrientation(getInfo.getTagValue("Orientation"));
					vsMediaEntry.setMask(!getInfo.getTagValue("mask").equals("")?Integer.parseInt(getInfo.getTagValue("mask")):0);
					// The path is prefix followed directly by filename, with no separator added.
					// For example, prefix "/Movies/" and cFilename "a.mp4" give "/Movies/a.mp4".
					vsMediaEntry.setPath(getInfo.getTagValue("prefix") + getInfo.getTagValue("cFilename"));
					vsMediaEntry.setPictureTitle(getInfo.getTagValue("cPictureTitle"));
					vsMediaEntry.setPrefix(getInfo.getTagValue("prefix"));
					vsMediaEntry.setRating(!getInfo.getTagValue("rating").equals("")?Integer.parseInt(getInfo.getTagValue("rating")):0);
					vsMediaEntry.setUid(getInfo.getTagValue("uid"));
					vsMediaEntry.setWidth(!getInfo.getTagValue("iWidth").equals("")?Integer.parseInt(getInfo.getTagValue("iWidth")):0);
					vsMediaEntry.setYearMonth(getInfo.getTagValue("YearMonth"));
					vsMediaEntry.setYearMonthDay(getInfo.getTagValue("YearMonthDay"));
					// A missing V240P tag counts as available; only the literal "0" marks it
					// unavailable, so "" gives true, "0" gives false and "1" gives true. The same
					// rule applies to every resolution flag below.
					vsMediaEntry.setHasV240p(getInfo.getTagValue("V240P").equals("")?true:(getInfo.getTagValue("V240P").equals("0")?false:true));
					vsMediaEntry.setHasV360p(getInfo.getTagValue("V360P").equals("")?true:(getInfo.getTagValue("V360P").equals("0")?false:true));
					vsMediaEntry.setHasV480p(getInfo.getTagValue("V480P").equals("")?true:(getInfo.getTagValue("V480P").equals("0")?false:true));
					vsMediaEntry.setHasV720p(getInfo.getTagValue("V720P").equals("")?true:(getInfo.getTagValue("V720P").equals("0")?false:true));
					vsMediaEntry.setHasV1080p(getInfo.getTagValue("V1080P").equals("")?true:(getInfo.getTagValue("V1080P").equals("0")?false:true));
					vsMediaEntry.setHasVoriginalRTT(getInfo.getTagValue("Voriginal").equals("")?true:(getInfo.getTagValue("Voriginal").equals("0")?false:true));
					vsMediaEntry.setRealPath(getInfo.getTagValue("realpath"));
					// ProjectionType follows the resolution-flag rule: empty or any value other
					// than "0" sets true.
					vsMediaEntry.setProjectionType(getInfo.getTagValue("ProjectionType").equals("")?true:(getInfo.getTagValue("ProjectionType").equals("0")?false:true));
				}
				else {
					throw new QtsHttpParameterInvalidException();
				}
				
				return vsMediaEntry;
			} catch (Exception e) {
				// Exceptions are rethrown unchanged, so callers see the original type.
				throw e;
			}
		}
		else
			throw new QtsHttpNotAuthorizedException();
	}
	
	@Override
	public boolean isGettingListWithoutThumbIndex() {
		return this.isGetListWithoutThumbIndex;
	}
	
	@Override
	public void setIsGettingListWithoutThumbIndex(boolean isGetList) {
		// The flag is only stored here and read back by the getter.
		this.isGetListWithoutThumbIndex = isGetList;
	}

	@Override
	public String getMacAddress0(QtsHttpCancelController cancelController) throws Exception {

		String macAddress = "";
		// The user name is URL-encoded as UTF-8, which every Java runtime supports, before the
		// query string is built.
		String userName = StringTranslator.replaceBlank(URLEncoder.encode(mSession.getUserName(), "UTF-8"));
		try {
			
			String urlHead = (mSession.isSecureConnection()?"https":"http");
			String hostIp = mSession.getHostName();
			int httpPort = mSession.getPortNum();
			// The port follows the connection type: the SSL port when secure, the plain HTTP port
			// otherwise.
			int port = (mSession.isSecureConnection()?mSession.getSSLPortNum():httpPort);

			String params = String.format("://%s:%s/cgi-bin/filemanager/qsyncPrepare.cgi?user=%s",hostIp,String.valueOf(port),userName);
			String destUrl = urlHead+params;
			DebugLog.log("[QNAP-QDK]" +"---"+"getMacAddress0 destUrl:"+destUrl);				
			
			QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
			switch(response.getResponseCode()) {
			case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
			case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
				throw new QtsHttpException();
			case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
				throw new QtsHttpServerNotExistException();
			case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
				throw new QtsHttpSSLCertificateException();
			}
			
			String jsonString = response.getContent();
			DebugLog.log("[QNAP-QDK]" +"---"+"getMacAddress0 jsonString:"+jsonString);
			
			// With null content no parse happens, and the method returns the empty string it
			// started with.
			if(jsonString != null) 
			{
				QCL_JsonParser jsonParser = new QCL_JsonParser(jsonString);
				macAddress = jsonParser.getTagValue("MAC0");
			}				
			
		} 
		catch(Exception e) {
			throw e;
		}			
			
		return macAddress;
	}
		
	@Override
	public ArrayList<String> getTagList(String keyWord, QtsHttpCancelController cancelController) throws Exception {
		try {
			String baseUrl = String.format("%s%s:%s", (mSession.isSecureConnection()?"https://":"http://"), mSession.getHostName(), (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum()));
			String params = String.format("t=keywords&sid=%s&q=%s",mSession.getSID(),keyWord);
			String destUrl = String.format("%s/video/api/list.php?", baseUrl) + params;
			DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] getTagList destUrl:"+destUrl);				
			
			QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
			switch(response.getResponseCode()) {
				case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
				case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
					throw new QtsHttpException();
				case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
					throw new QtsHttpServerNotExistException();
				case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
					throw new QtsHttpSSLCertificateException();
			}
			
			String xmlString = response.getContent();
			DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] getTagList xmlstring:"+xmlString);
			
			// getBytes() uses the platform default charset, so the byte stream given to the SAX
			// parser is in that encoding.
			InputStream responseStream = new ByteArrayInputStream(xmlString.getBytes()); 
			SAXParserFactory sf = SAXParserFactory.newInstance(); 
			SAXParser parser = sf.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader(); 
			
			if(xmlReader != null)
			{
				// keep external entities out of the parsed response where the parser allows it
				try {
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch(SAXException ignored) {
					// parser does not support these features
				}

				VSXmlTagListParser handler = new VSXmlTagListParser();
				xmlReader.setContentHandler(handler);

				InputSource insource = new InputSource();
				insource.setByteStream(responseStream); 
				xmlReader.parse(insource);

				// The result comes from a static accessor on the parser class, not from the
				// handler instance. It is only meaningful after parse has returned.
				VSXmlTagListResult tagListResult = VSXmlTagListParser.getXMLData();
				// Only status "0" returns the keyword list. Any other status, or a null XMLReader,
				// ends in a null return, so callers must handle null.
				if(tagListResult.getStatus().equals("0"))
					return tagListResult.getKeyword();
			}
			
			return null;
		} catch(Exception e) {
			throw e;
		}
	}
	
	@Override
	public void addFolder(String parentFolder, String addFolderName, QtsHttpCancelController cancelController)
			throws Exception {
		try {
			String baseUrl = String.format("%s%s:%s", (mSession.isSecureConnection()?"https://":"http://"), mSession.getHostName(), (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum()));
			// Both folder names are URL-encoded as UTF-8 before going into the query string.
			String params = String.format("a=create_subfolder&sid=%s&pf=%s&st=%s",mSession.getSID(),URLEncoder.encode(parentFolder, "UTF-8"),URLEncoder.encode(addFolderName, "UTF-8"));
			String destUrl = String.format("%s/video/api/utility.php?", baseUrl) + params;
			DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] addFolder destUrl:"+destUrl);				
			
			QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
			
			switch(response.getResponseCode()) {
				case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
				case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
					throw new QtsHttpException();
				case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
					throw new QtsHttpServerNotExistException();
				case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
					throw new QtsHttpSSLCertificateException();
			}
			
			// The reply is only logged. Success is judged by the response code alone, and a
			// failure status in the body does not throw.
			String xmlString = response.getContent();
			DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] addFolder xmlstring:"+xmlString);
		} catch(Exception e) {
			throw e;
		}
	}
	
	@Override
	public VSUserQuota getUserQuota(String userId, QtsHttpCancelController cancelController) throws Exception {
		if(this.isLogin()) {
			
			try {
				String baseUrl = String.format("%s%s:%s", (mSession.isSecureConnection()?"https://":"http://"), mSession.getHostName(), (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum()));
				String params = String.format("a=query_user_quota&sid=%s&sn=%s", this.mSession.getSID(), userId);				
				String destUrl = String.format("%s/video/api/user.php?", baseUrl) + params;
				DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] getUserQuota destUrl:"+destUrl);
				
				QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
				switch(response.getResponseCode()) {
				case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
				case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
					throw new QtsHttpException();
				case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
					throw new QtsHttpServerNotExistException();
				case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
					throw new QtsHttpSSLCertificateException();
				}

				String xmlString = response.getContent();
				DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] getUserQuota xmlstring:"+xmlString);

				QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
				
				int status = Integer.parseInt(xmlParser.getTagValue("status"));
				VSUserQuota vsUserQuota = new VSUserQuota();
				// This endpoint reports success as status 1, unlike the video.php calls in this
				// class, which treat 0 as success.
				if(status == 1) {
					// A missing or empty quota value becomes -1, so callers can tell "not
					// reported" apart from a real 0.
					vsUserQuota.setQuotaUsed(xmlParser.getTagValue("quota_used")!=null && !xmlParser.getTagValue("quota_used").equals("")?Integer.parseInt(xmlParser.getTagValue("quota_used")):-1);
					vsUserQuota.setQuotaLimit(xmlParser.getTagValue("quota_limit")!=null && !xmlParser.getTagValue("quota_limit").equals("")?Integer.parseInt(xmlParser.getTagValue("quota_limit")):-1);
				}
				else {
					throw new QtsHttpParameterInvalidException();
				}
				
				return vsUserQuota;
			} catch (Exception e) {
				throw e;
			}
		}
		else
			throw new QtsHttpNotAuthorizedException();
	}
	
	@Override
	public void setTitle(VSMediaEntry mediaEntry, String title, QtsHttpCancelController cancelController) throws Exception {
		if(this.isLogin()) {
			try {
				String baseUrl = String.format("%s%s:%s", (mSession.isSecureConnection()?"https://":"http://"), mSession.getHostName(), (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum()));
				// Only the title is URL-encoded; the media id goes into the query as it stands.
				String params = String.format("a=setTitle&sid=%s&f=%s&title=%s", this.mSession.getSID(), mediaEntry.getMediaId(), URLEncoder.encode(title, "UTF-8"));					
				String destUrl = String.format("%s/video/api/video.php?", baseUrl) + params;
				DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] setTitle destUrl:"+destUrl);

				QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
				switch(response.getResponseCode()) {
				case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
				case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
					throw new QtsHttpException();
				case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
					throw new QtsHttpServerNotExistException();
				case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
					throw new QtsHttpSSLCertificateException();
				}

				String xmlString = response.getContent();
				DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] setTitle xmlstring:"+xmlString);

				QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
				
				int status = Integer.parseInt(xmlParser.getTagValue("status"));
				// Any non-zero status is reported as QtsHttpParameterInvalidException.
				if(status != 0) {
					throw new QtsHttpParameterInvalidException();
				}
			} catch (Exception e) {
				throw e;
			}
		}
		else
			throw new QtsHttpNotAuthorizedException();
	}

    /*
     * Client of the VideoStation APIs
     */

    /** Start: implementation of Interface VideoStationInterface */
    /**
     * @param mediaEntry video entry(data model)
     * @param rating rating value
     * @param cancelController for cancel-action with {@link QtsHttpConnection}
     * @throws Exception
     */
    @Override
    public void setRating(VSMediaEntry mediaEntry, String rating, QtsHttpCancelController cancelController) throws Exception {
        // Checked before the URL is built, so no request is sent without a logged-in session.
        if (!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try{
            String fullURL;
            String connectionType;
            int portNum;

            // Scheme and port are chosen together: https uses the SSL port and http uses the plain
            // port.
            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            // The rating and media ID go into the query as given, so they must already be
            // query-safe. Only the free-text comment and keyword below are URL-encoded.
            String script = String.format("a=setRatings&sid=%s&f=%s&rating=%s", mSession.getSID(), mediaEntry.getMediaId(), rating);
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            // Only the exact substring "sid=" plus the current SID is masked. The response body
            // logged below is not masked.
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setRating destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            // Codes 84, 96, 101 and 102 map to specific exceptions. Every other code falls to
            // default, and the body is parsed for a status tag.
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setRating xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);
                    // A non-zero status means the server rejected the call. A tag value that is
                    // not an integer makes parseInt throw NumberFormatException instead.
                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    return;
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            // Rethrown unchanged, so the caller sees the original exception type.
            throw e;
        }
    }

    @Override
    public void setComment(VSMediaEntry mediaEntry, String comment, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            // Encoded as UTF-8 so that spaces, '&' and '=' in the text cannot split the query into
            // extra parameters.
            String script = String.format("a=setComment&sid=%s&f=%s&comment=%s", mSession.getSID(), mediaEntry.getMediaId(), URLEncoder.encode(comment, "UTF-8"));
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setComment destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setComment xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);
                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    return;
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            throw e;
        }
    }

    @Override
    public void setKeyword(VSMediaEntry mediaEntry, String keyword, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            // Encoded for the same reason as the comment text in setComment.
            String script = String.format("a=setKeyword&sid=%s&f=%s&keyword=%s", mSession.getSID(), mediaEntry.getMediaId(), URLEncoder.encode(keyword, "UTF-8"));
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setKeyword destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setKeyword xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);

                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    return;
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            throw e;
        }
    }

    @Override
    public void setColorLabel(VSMediaEntry mediaEntry, int colorFlag, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            String script = String.format("a=setColorLabel&sid=%s&f=%s&color=%s", mSession.getSID(), mediaEntry.getMediaId(), colorFlag);
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setColorLabel destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setColorLabel xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);
                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    return;
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            throw e;
        }
    }

    @Override
    public void setClassification(VSMediaEntry mediaEntry, int classificationID, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            String script = String.format("a=setvideotype&sid=%s&f=%s&vt=%s", mSession.getSID(), mediaEntry.getMediaId(), classificationID);
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setClassification destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setClassification xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);
                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    return;
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            throw e;
        }
    }

    @Override
    public void addVideoTranscode(VSMediaEntry mediaEntry, int degree, int mask, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            // degree is an index into degreeValue, not an angle. For example, degree 2 sends 180.
            int degreeValue = this.degreeValue[degree];
            StringBuilder bitOR = new StringBuilder();
            // Example: mask 5 (binary 101) builds "240P|480P|". Bits above 32 have no label and
            // are ignored.
            for(int i = 0 ; i < transCodeBitMask. length ; i++){
                if((transCodeBitMask[i] & mask) > 0){
                    bitOR.append(transCodeMaskValue[i]+"|");
                }
            }
            // Drops the trailing '|'. At least one of the six known bits must be set. With none
            // set, the builder is empty and deleteCharAt(-1) throws
            // StringIndexOutOfBoundsException.
            bitOR.deleteCharAt(bitOR.length()-1);
            // The '|' separators go into the query as they are, without URL encoding.
            String script = String.format("a=transcode&sid=%s&f=%s&degree=%s&mask=%s", mSession.getSID(), mediaEntry.getMediaId(), degreeValue, bitOR.toString());
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] videoTransCode destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] videoTransCode xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);
                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    return;
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            throw e;
        }
    }

    @Override
    public long getSeekStartTime(VSMediaEntry mediaEntry, long pos, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            String script = String.format("a=get_start_second&sid=%s&f=%s&ss=%s", mSession.getSID(), mediaEntry.getMediaId(), pos);
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSeekStartTime destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSeekStartTime xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);
                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    // The server may send a fractional second. "12.5" is rounded to 13, while "12"
                    // is parsed directly as a long.
                    String val = comTool.getTagValue("second");
                    if(val.contains("."))
                        return Math.round(Float.parseFloat(val));
                    else
                        return Long.parseLong(val);
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            throw e;
        }
    }

    /**
     * This method does not call isLogin first; the request uses whatever SID the session currently
     * holds.
     */
    @Override
    public ArrayList<VSClassificationEntry> getClassificationList(QtsHttpCancelController cancelController) throws Exception {
        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            String script = String.format("a=get_full_subtype_list&sid=%s", mSession.getSID());
            fullURL = String.format("%s/video/api/utility.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getClassificationList destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getClassificationList xmlstring:"+resString);
                    // getBytes without a charset encodes with the platform default charset.
                    ByteArrayInputStream bais = new ByteArrayInputStream(resString.getBytes());
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    if (xr != null) {
                        // refuse external entities where the parser supports these features
                        try {
                            // If the parser rejects either feature, the SAXException is only
                            // logged and parsing continues with the parser's defaults.
                            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (SAXException e) {
                            DebugLog.log(e);
                        }
                        // The parser's result is read back through the static getXMLData after
                        // parse, so that call must stay after xr.parse.
                        xr.setContentHandler(new VSXmlClassificationListParser());
                        InputSource inSource = new InputSource();
                        inSource.setByteStream(bais);
                        xr.parse(inSource);
                        VSXmlClassificationListResult classificationListResult = VSXmlClassificationListParser.getXMLData();
                        // Any status other than "0" breaks out of the switch, and the method then
                        // returns null rather than an empty list.
                        if (classificationListResult.getStatus().equals("0")){
                            ArrayList<VSClassificationEntry> classificationList = new ArrayList<VSClassificationEntry>();
                            int count = classificationListResult.getItemCount();

                            for (int i = 0; i < count; i++) {
                                // Entries with an empty ID are skipped, so the returned list can
                                // be shorter than getItemCount.
                                if (!classificationListResult.getId().get(i).isEmpty()) {
                                    VSClassificationEntry entry = new VSClassificationEntry();
                                    // Each field falls back to "" only when its whole list is
                                    // empty; otherwise index i is read from that list.
                                    entry.setId((classificationListResult.getId().size() > 0 ? classificationListResult.getId().get(i) : ""));
                                    entry.setName((classificationListResult.getName().size() > 0 ? classificationListResult.getName().get(i) : ""));
                                    entry.setDisplayOrder((classificationListResult.getDisplayOrder().size() > 0 ? classificationListResult.getDisplayOrder().get(i) : ""));
                                    entry.setIsHidden((classificationListResult.getIsHidden().size() > 0 ? classificationListResult.getIsHidden().get(i) : ""));
                                    entry.setDbSource((classificationListResult.getDbSource().size() > 0 ? classificationListResult.getDbSource().get(i) : ""));
                                    entry.setDbLang((classificationListResult.getDbLang().size() > 0 ? classificationListResult.getDbLang().get(i) : ""));
                                    entry.setInternalSubType((classificationListResult.getInternalSubType().size() > 0 ? classificationListResult.getInternalSubType().get(i) : ""));
                                    classificationList.add(entry);
                                }
                            }
                            return classificationList;
                        }
                    }
                    break;
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            throw e;
        }
        // Reached when the XML reader is null or the status is not "0".
        return null;
    }

    /** End: implementation of Interface VideoStationInterface  */


    /**
     *
     * @param checkFirmwareVer, version string like 4.2.0
     * @param nasFirmwareVer, version string like 4.1.3
     * @return (-1/1/0/-2) when nasFirmwareVer is (less than/greater than/equal to/not readable as) checkFirmwareVer
     */
    public static int compareNASFWversion(String checkFirmwareVer, String nasFirmwareVer){
        // Any exception here, including NumberFormatException from the integer conversion, makes
        // the method return -2.
        try{
            String checkFwVerExtracted = extractNumericNASFirmwareVersion(checkFirmwareVer);
            String nasFwVerExtracted = extractNumericNASFirmwareVersion(nasFirmwareVer);
            DebugLog.log("extracted Check FW: "+checkFwVerExtracted);
            DebugLog.log("extracted Nas FW: "+nasFwVerExtracted);
            // An empty extraction means the first component was missing or not numeric, so no
            // comparison is possible.
            if(checkFwVerExtracted.equals("") || nasFwVerExtracted.equals("")){
                return -2;
            }
            // Raw versions of different length are compared part by part.
            if(checkFirmwareVer.length() != nasFirmwareVer.length()){
                return QCL_CommonFunctions.compareVersion(nasFirmwareVer, checkFirmwareVer);
            }
            // Otherwise dots become zeros and each version is compared as one integer. For example,
            // "4.2.0" becomes 40200 and "4.1.3" becomes 40103, so this pair returns -1.
            checkFwVerExtracted = checkFwVerExtracted.replace(".", "0");
            nasFwVerExtracted = nasFwVerExtracted.replace(".", "0");
            // A digit string above Integer.MAX_VALUE (2147483647) throws NumberFormatException,
            // which is caught below and returns -2.
            int _checkFirmwareVer = Integer.valueOf(checkFwVerExtracted);
            int _nasFirmwareVer = Integer.valueOf(nasFwVerExtracted);
            if(_nasFirmwareVer < _checkFirmwareVer){
                return -1;
            }else if(_nasFirmwareVer > _checkFirmwareVer){
                return 1;
            }
            return 0;
        }catch (Exception e){
            DebugLog.log(e);
        }
        return -2;
    }

    /** Try to extract numeric-only firmware version components [major.minor.spmajor]. */
    private static String extractNumericNASFirmwareVersion(String firmwareVer){
        // Null or empty input returns "", which the caller treats as unreadable.
        String numericVersion = "";
        if(firmwareVer == null || firmwareVer.equals("")){
            return numericVersion;
        }
        try{
            // Only the first three parts are used, so "4.2.0.2345" gives "4.2.0". Fewer parts
            // leave a trailing dot: "4.2" gives "4.2.", which the caller still converts to 4020.
            String[] versionParts = firmwareVer.split("\\.");
            for(int j=0; j<3; j++){
                // A non-numeric part throws, which ends the loop and keeps what was built so far;
                // "4.2.0 build" gives "4.2.". A negative part is skipped without a dot, and the
                // loop continues.
                if((j<versionParts.length) && (Integer.valueOf(versionParts[j])>-1)){
                    numericVersion+=versionParts[j];
                    if(j<2)
                        numericVersion+=".";//only add dot if it's not the end of the version.
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return numericVersion;
    }

    /*
     * Video Station client that builds list.php query URLs from the session's scheme, host, port and
     * sid. It turns the XML replies into media and collection objects.
     */

    /**
     * Builds the list.php URL for a media list and returns the raw XML body. albumId, genre, year,
     * director and actor must be non-null, since equals and isEmpty are called on them. Switch
     * values without a matching case add nothing to the URL.
     */
    private String getGeneralMediaListCountResponse(int listType, int deviceType, boolean sortMode, boolean filterMode, String hExpWithoutMediaCount, String vType, String albumId, String deviceNo, String devicePath, int sortType, int sortOrder, int OptionType, String optionValue, String genre, String year, String director, String actor, String seriesName, int pageCount, int pageIdx, QtsHttpCancelController cancelCtrl) throws Exception {
        String xmlstring;
        String prefix = this.mSession.isSecureConnection() ? "https://" : "http://";
        String showAllParam = "&show_all=1";
        int port = this.mSession.isSecureConnection() ? this.mSession.getSSLPortNum() : this.mSession.getPortNum();
        String requestURL2 = String.format("%s%s:%s", prefix, this.mSession.getHostName(), Integer.valueOf(port));
        String requestURL3 = String.format("%s/video/api/list.php?", requestURL2) + "sid=" + this.mSession.getSID();
        // Trash (listType 4) skips both the t= choice and the h= switch. Device, sort, filter,
        // paging and metadata parameters are still appended after it.
        if (listType == 4) {
            requestURL3 = requestURL3 + "&t=trash";
        } else {
            if (deviceType == 1) {
                requestURL3 = requestURL3 + "&t=folderItems";
            } else if (albumId.equals(Integer.toString(-2)) || albumId.equals(Integer.toString(-3))) {
                if (VideoStation.compareNASFWversion("4.2.0", this.mSession.getFiremwareVersion()) >= 0) {
                    requestURL3 = requestURL3 + "&t=albumVideos";
                } else {
                    requestURL3 = requestURL3 + "&t=videos";
                }
            } else {
                requestURL3 = requestURL3 + "&t=videos";
            }
            switch (listType) {
                case 0:
                    requestURL3 = requestURL3 + "&h=0";
                    break;
                case 1:
                    requestURL3 = requestURL3 + "&h=1";
                    break;
                case 2:
                    requestURL3 = requestURL3 + "&h=2";
                    break;
                case 3:
                    // For the -2/-3 album ids, h=0 is always sent. The album id is added only when
                    // the firmware check passes, otherwise the request carries no &a= at all. Any
                    // other album id always gets &a=.
                    if (albumId.equals(Integer.toString(-2)) || albumId.equals(Integer.toString(-3))) {
                        requestURL3 = requestURL3 + "&h=0";
                        if (VideoStation.compareNASFWversion("4.2.0", this.mSession.getFiremwareVersion()) >= 0) {
                            requestURL3 = requestURL3 + "&a=" + albumId;
                            break;
                        } else {
                            break;
                        }
                    } else {
                        requestURL3 = requestURL3 + "&a=" + albumId;
                        break;
                    }
                case 5:
                    requestURL3 = (requestURL3 + "&h=3") + "&vt=" + vType;
                    break;
                case 6:
                    requestURL3 = (((requestURL3 + "&h=3") + "&vt=" + vType) + "&e=" + hExpWithoutMediaCount) + "&sn=" + seriesName;
                    break;
            }
        }
        // deviceType 0 adds the device number, and deviceType 1 adds the UTF-8 encoded folder
        // path. Any other value adds neither. deviceType 1 also selected t=folderItems above
        // unless listType is 4.
        switch (deviceType) {
            case 0:
                requestURL3 = requestURL3 + "&d=" + deviceNo;
                break;
            case 1:
                requestURL3 = requestURL3 + "&dir=" + URLEncoder.encode(devicePath, "UTF-8");
                break;
        }
        if (sortMode) {
            switch (sortType) {
                case 0:
                    requestURL3 = requestURL3 + "&s=time";
                    break;
                case 1:
                    requestURL3 = requestURL3 + "&s=name";
                    break;
                case 2:
                    requestURL3 = requestURL3 + "&s=dbtime";
                    break;
                case 3:
                    requestURL3 = requestURL3 + "&s=create";
                    break;
                case 4:
                    requestURL3 = requestURL3 + "&s=modify";
                    break;
                case 5:
                    requestURL3 = requestURL3 + "&s=color";
                    break;
                case 6:
                    requestURL3 = requestURL3 + "&s=rating";
                    break;
                case 7:
                    requestURL3 = requestURL3 + "&s=timeline";
                    break;
                case 8:
                    requestURL3 = requestURL3 + "&s=filesize";
                    break;
                case 9:
                    requestURL3 = requestURL3 + "&s=mime";
                    break;
                case 10:
                    requestURL3 = requestURL3 + "&s=custom";
                    break;
                case 11:
                    requestURL3 = requestURL3 + "&s=duration";
                    break;
                case 12:
                    requestURL3 = requestURL3 + "&s=dimensions";
                    break;
                case 13:
                    requestURL3 = requestURL3 + "&s=tv_episodeOrder";
                    break;
                case 14:
                    requestURL3 = requestURL3 + "&s=watch";
                    break;
                case 15:
                    requestURL3 = requestURL3 + "&s=air_date";
                    break;
                case 16:
                    requestURL3 = requestURL3 + "&s=classification";
                    break;
                case 17:
                    requestURL3 = requestURL3 + "&s=path";
                    break;
                case 18:
                    requestURL3 = requestURL3 + "&s=random";
                    break;
            }
            // Episode order sorting carries no sort direction
            if (sortType != 13) {
                switch (sortOrder) {
                    case 0:
                        requestURL3 = requestURL3 + "&sd=ASC";
                        break;
                    case 1:
                        requestURL3 = requestURL3 + "&sd=DESC";
                        break;
                }
            }
        }
        if (filterMode) {
            switch (OptionType) {
                case 1:
                    // Only mt and r values are URL-encoded here. k, m and l values go into the
                    // query exactly as given, as do vt, e and sn above.
                    requestURL3 = requestURL3 + "&mt=" + URLEncoder.encode(optionValue, "UTF-8");
                    break;
                case 2:
                    requestURL3 = requestURL3 + "&r=" + URLEncoder.encode(optionValue, "UTF-8");
                    break;
                case 3:
                    requestURL3 = requestURL3 + "&k=" + optionValue;
                    break;
                case 4:
                    requestURL3 = requestURL3 + "&m=" + optionValue;
                    break;
                case 5:
                    requestURL3 = requestURL3 + "&l=" + optionValue;
                    break;
            }
        }
        // An empty genre, year, director or actor omits that parameter. Non-empty values are UTF-8
        // URL-encoded.
        if (!genre.isEmpty()) {
            requestURL3 = requestURL3 + "&genre=" + URLEncoder.encode(genre, "UTF-8");
        }
        if (!year.isEmpty()) {
            requestURL3 = requestURL3 + "&year=" + URLEncoder.encode(year, "UTF-8");
        }
        if (!director.isEmpty()) {
            requestURL3 = requestURL3 + "&director=" + URLEncoder.encode(director, "UTF-8");
        }
        String requestURL4 = !actor.isEmpty() ? requestURL3 + "&actor=" + URLEncoder.encode(actor, "UTF-8") : requestURL3;
        // p carries pageCount and c carries pageIdx. Neither is range-checked before sending.
        String requestURL5 = (requestURL4 + "&p=" + pageCount) + "&c=" + pageIdx;
        // show_all=1 is appended only when isGetListWithoutThumbIndex is true. The field starts
        // false, so by default nothing is added.
        if (!this.isGetListWithoutThumbIndex) {
            showAllParam = "";
        }
        String requestURL6 = requestURL5 + showAllParam;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralMediaListCountResponse destUrl:" + requestURL6);
        QtsHttpResponse rsp = QtsHttpConnection.setRequest(this.mSession, requestURL6, cancelCtrl);
        int responseCode = rsp.getResponseCode();
        // Codes 84 and 96 become a generic QtsHttpException before the switch. 101 and 102 map to
        // specific exceptions. Every other code returns the body unchecked, so callers parse
        // whatever content came back.
        if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT || responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
            throw new QtsHttpException();
        }
        switch (responseCode) {
            case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                throw new QtsHttpServerNotExistException();
            case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                throw new QtsHttpSSLCertificateException();
            default:
                xmlstring = rsp.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralMediaListCountResponse xmlstring:" + xmlstring);
                return xmlstring;
        }
    }

    /**
     * Count-only request that requires a login. Empty genre, year, director, actor and series name
     * are passed, so those parameters are never sent from here.
     */
    private VSMediaCount getGeneralMediaCount(int listType, int deviceType, boolean sortMode, boolean filterMode, String hExpWithoutMediaCount, String vType, String albumId, String deviceNo, String devicePath, int sortType, int sortOrder, int OptionType, String optionValue, int pageCount, int pageIdx, QtsHttpCancelController cancelCtrl) throws Exception {
        String xmlstring;
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            xmlstring = getGeneralMediaListCountResponse(listType, deviceType, sortMode, filterMode, hExpWithoutMediaCount, vType, albumId, deviceNo, devicePath, sortType, sortOrder, OptionType, optionValue, "", "", "", "", "", pageCount, pageIdx, cancelCtrl);
            QCL_CommonFunctions common = new QCL_CommonFunctions(xmlstring);
            VSMediaCount MeadiaCount = new VSMediaCount();
            String videoCount = common.getTagValue("videoCount");
            String folderCount = common.getTagValue("folderCount");
            // An empty tag value leaves that count at the VSMediaCount default. Non-numeric text
            // makes parseInt throw NumberFormatException.
            if (!videoCount.isEmpty()) {
                MeadiaCount.setVideoCount(Integer.parseInt(common.getTagValue("videoCount")));
            }
            if (!folderCount.isEmpty()) {
                MeadiaCount.setFolderCount(Integer.parseInt(common.getTagValue("folderCount")));
            }
            return MeadiaCount;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Fetches one page of media and parses it with VSXmlMediaListParser. It requires a login, or
     * QtsHttpNotAuthorizedException is thrown before any request.
     */
    private VSMediaInfo getGeneralMediaList(int listType, int deviceType, boolean sortMode, boolean filterMode, String hExpWithoutMediaCount, String vType, String albumId, String deviceNo, String devicePath, int sortType, int sortOrder, int OptionType, String optionValue, String genre, String year, String director, String actor, String seriesName, int pageCount, int pageIdx, QtsHttpCancelController cancelCtrl) throws Exception {
        String xmlstring;
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            VSMediaInfo mediaInfo = new VSMediaInfo();
            xmlstring = getGeneralMediaListCountResponse(listType, deviceType, sortMode, filterMode, hExpWithoutMediaCount, vType, albumId, deviceNo, devicePath, sortType, sortOrder, OptionType, optionValue, genre, year, director, actor, seriesName, pageCount, pageIdx, cancelCtrl);
            // getBytes() uses the platform default charset, which is UTF-8 on Android, and the
            // parser reads those bytes back.
            InputStream inputStream = new ByteArrayInputStream(xmlstring.getBytes());
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            if (reader != null) {
                VSXmlMediaListParser xmlParser = new VSXmlMediaListParser();
                reader.setContentHandler(xmlParser);
                InputSource inputSource = new InputSource();
                inputSource.setByteStream(inputStream);
                reader.parse(inputSource);
                VSXmlMediaListResult result = xmlParser.getXMLData();
                // Only status "0" fills mediaInfo. Any other status returns a VSMediaInfo with
                // neither count nor list set. The same happens when reader is null.
                if (result.getStatus().equals("0")) {
                    int itemCount = result.getItemCount();
                    VSMediaCount mediaCount = new VSMediaCount();
                    // Only the first folderCount and videoCount entries are used. A missing or
                    // empty entry becomes 0.
                    mediaCount.setFolderCount(result.getFolderCount().size() > 0 && !result.getFolderCount().get(0).equals("") ? Integer.parseInt(result.getFolderCount().get(0)) : 0);
                    mediaCount.setVideoCount(result.getVideoCount().size() > 0 && !result.getVideoCount().get(0).equals("") ? Integer.parseInt(result.getVideoCount().get(0)) : 0);
                    mediaInfo.setMediaCount(mediaCount);
                    // With zero items the counts are still set, but setList is never called, so
                    // the list stays at the VSMediaInfo default.
                    if (itemCount > 0) {
                        ArrayList<VSMediaEntry> MediaList = new ArrayList<>();
                        int i = 0;
                        // Every per-field list is indexed by i. A list of size 0 means the tag
                        // never appeared, and the field gets its default. A non-empty list must
                        // hold at least itemCount entries, or get(i) throws
                        // IndexOutOfBoundsException. Empty numeric text maps to 0, and non-numeric
                        // text makes parseInt throw.
                        while (i < itemCount) {
                            VSMediaEntry MediaEntry = new VSMediaEntry();
                            MediaEntry.setAddToDbTime(result.getAddToDbTime().size() > 0 ? result.getAddToDbTime().get(i) : "");
                            MediaEntry.setColorLevel(result.getColorLevel().size() > 0 && !result.getColorLevel().get(i).equals("") ? Integer.parseInt(result.getColorLevel().get(i)) : 0);
                            MediaEntry.setComment(result.getComment().size() > 0 ? result.getComment().get(i) : "");
                            MediaEntry.setDateCreated(result.getDateCreated().size() > 0 ? result.getDateCreated().get(i) : "");
                            MediaEntry.setDateModified(result.getDateModified().size() > 0 ? result.getDateModified().get(i) : "");
                            MediaEntry.setDateTime(result.getDateTime().size() > 0 ? result.getDateTime().get(i) : "");
                            MediaEntry.setDuration(result.getDuration().size() > 0 ? result.getDuration().get(i) : "");
                            MediaEntry.setFilename(result.getFileName().size() > 0 ? result.getFileName().get(i) : "");
                            MediaEntry.setFileSize(result.getFileSize().size() > 0 && !result.getFileSize().get(i).equals("") ? Long.parseLong(result.getFileSize().get(i)) : 0L);
                            MediaEntry.setHeight(result.getHeight().size() > 0 && !result.getHeight().get(i).equals("") ? Integer.parseInt(result.getHeight().get(i)) : 0);
                            MediaEntry.setMediaId(result.getId().size() > 0 ? result.getId().get(i) : "");
                            MediaEntry.setImportYearMonthDay(result.getImportYearMonthDay().size() > 0 ? result.getImportYearMonthDay().get(i) : "");
                            MediaEntry.setKeywords(result.getKeywords().size() > 0 ? result.getKeywords().get(i) : "");
                            // Only "folder" (1) and "video" (2) are mapped. Any other text, or a
                            // missing tag, leaves the media type at the VSMediaEntry default.
                            if (result.getMediaType().size() > 0 && result.getMediaType().get(i).equals("folder")) {
                                MediaEntry.setMediaType(1);
                            } else if (result.getMediaType().size() > 0 && result.getMediaType().get(i).equals("video")) {
                                MediaEntry.setMediaType(2);
                            }
                            MediaEntry.setMime(result.getMime().size() > 0 ? result.getMime().get(i) : "");
                            MediaEntry.setOrientation(result.getOrientation().size() > 0 ? result.getOrientation().get(i) : "");
                            MediaEntry.setMask(result.getMask().size() > 0 && !result.getMask().get(i).equals("") ? Integer.parseInt(result.getMask().get(i)) : 0);
                            // The path is prefix followed by file name, with no separator added.
                            // For example, "/Multimedia/" + "a.mp4" gives "/Multimedia/a.mp4". It
                            // is "" when either list is empty.
                            MediaEntry.setPath((result.getPrefix().size() <= 0 || result.getFileName().size() <= 0) ? "" : result.getPrefix().get(i) + result.getFileName().get(i));
                            MediaEntry.setPictureTitle(result.getPictureTitle().size() > 0 ? result.getPictureTitle().get(i) : "");
                            MediaEntry.setPrefix(result.getPrefix().size() > 0 ? result.getPrefix().get(i) : "");
                            MediaEntry.setRating(result.getRating().size() > 0 && !result.getRating().get(i).equals("") ? Integer.parseInt(result.getRating().get(i)) : 0);
                            MediaEntry.setUid(result.getUid().size() > 0 ? result.getUid().get(i) : "");
                            MediaEntry.setWidth(result.getWidth().size() > 0 && !result.getWidth().get(i).equals("") ? Integer.parseInt(result.getWidth().get(i)) : 0);
                            MediaEntry.setYearMonth(result.getYearMonth().size() > 0 ? result.getYearMonth().get(i) : "");
                            MediaEntry.setYearMonthDay(result.getYearMonthDay().size() > 0 ? result.getYearMonthDay().get(i) : "");
                            // The resolution flags read true when their list is empty. Only the
                            // exact text "0" gives false, so any other value, including "", counts
                            // as available.
                            MediaEntry.setHasV240p(result.getV240P().size() <= 0 || !result.getV240P().get(i).equals("0"));
                            MediaEntry.setHasV360p(result.getV360P().size() <= 0 || !result.getV360P().get(i).equals("0"));
                            MediaEntry.setHasV480p(result.getV480P().size() <= 0 || !result.getV480P().get(i).equals("0"));
                            MediaEntry.setHasV720p(result.getV720P().size() <= 0 || !result.getV720P().get(i).equals("0"));
                            MediaEntry.setHasV1080p(result.getV1080P().size() <= 0 || !result.getV1080P().get(i).equals("0"));
                            MediaEntry.setHasVoriginalRTT(result.getVoriginalRTT().size() <= 0 || !result.getVoriginalRTT().get(i).equals("0"));
                            MediaEntry.setRealPath(result.getRealPath().size() > 0 ? result.getRealPath().get(i) : "");
                            MediaEntry.setPosterPath(result.getPosterPath().size() > 0 ? result.getPosterPath().get(i) : "");
                            MediaEntry.setVideoCodec(result.getVideoCodec().size() > 0 ? result.getVideoCodec().get(i) : "");
                            MediaEntry.setAudioCodec(result.getAudioCodec().size() > 0 ? result.getAudioCodec().get(i) : "");
                            MediaEntry.setEpisodeOrder(result.getEpisodeOrder().size() > 0 && !result.getEpisodeOrder().get(i).equals("") ? Integer.parseInt(result.getEpisodeOrder().get(i)) : 0);
                            // Season defaults to -1, not 0 like the other numeric fields. A
                            // missing or empty season can therefore be told apart from a parsed
                            // season 0.
                            MediaEntry.setExtSeason(result.getExtSeason().size() > 0 && !result.getExtSeason().get(i).equals("") ? Integer.parseInt(result.getExtSeason().get(i)) : -1);
                            // The projection flag follows the same rule as the resolution flags:
                            // it is true unless the value is exactly "0", and true when the tag is
                            // absent.
                            MediaEntry.setProjectionType(result.getProjectionType().size() <= 0 || !result.getProjectionType().get(i).equals("0"));
                            MediaEntry.setExtYear(result.getExtYear().size() > 0 ? result.getExtYear().get(i) : "");
                            MediaEntry.setExtOutline(result.getExtOutline().size() > 0 ? result.getExtOutline().get(i) : "");
                            MediaEntry.setExtRating(result.getExtRating().size() > 0 ? result.getExtRating().get(i) : "");
                            MediaList.add(MediaEntry);
                            i++;
                        }
                        mediaInfo.setList(MediaList);
                    }
                }
            }
            return mediaInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds the list.php URL for albums (type 0) or smart albums (type 1). Only sort types 0 to
     * 10 are recognised here. sortOrder is always appended when sortMode is set, with no
     * episode-order exception.
     */
    private String getGeneralCollectionResponse(int countNodeItme, int colletionType, boolean sortMode, boolean filterMode, int sortType, int sortOrder, int OptionType, String optionValue, int pageCount, int pageIdx, QtsHttpCancelController cancelCtrl) throws Exception {
        String xmlstring;
        String prefix = this.mSession.isSecureConnection() ? "https://" : "http://";
        String showAllParam = "&show_all=1";
        int port = this.mSession.isSecureConnection() ? this.mSession.getSSLPortNum() : this.mSession.getPortNum();
        String requestURL2 = String.format("%s%s:%s", prefix, this.mSession.getHostName(), Integer.valueOf(port));
        String requestURL3 = String.format("%s/video/api/list.php?", requestURL2) + "sid=" + this.mSession.getSID();
        switch (colletionType) {
            case 0:
                requestURL3 = requestURL3 + "&t=albums";
                break;
            case 1:
                requestURL3 = requestURL3 + "&t=smartAlbums";
                break;
        }
        if (sortMode) {
            switch (sortType) {
                case 0:
                    requestURL3 = requestURL3 + "&s=time";
                    break;
                case 1:
                    requestURL3 = requestURL3 + "&s=name";
                    break;
                case 2:
                    requestURL3 = requestURL3 + "&s=dbtime";
                    break;
                case 3:
                    requestURL3 = requestURL3 + "&s=create";
                    break;
                case 4:
                    requestURL3 = requestURL3 + "&s=modify";
                    break;
                case 5:
                    requestURL3 = requestURL3 + "&s=color";
                    break;
                case 6:
                    requestURL3 = requestURL3 + "&s=rating";
                    break;
                case 7:
                    requestURL3 = requestURL3 + "&s=timeline";
                    break;
                case 8:
                    requestURL3 = requestURL3 + "&s=filesize";
                    break;
                case 9:
                    requestURL3 = requestURL3 + "&s=mime";
                    break;
                case 10:
                    requestURL3 = requestURL3 + "&s=custom";
                    break;
            }
            switch (sortOrder) {
                case 0:
                    requestURL3 = requestURL3 + "&sd=ASC";
                    break;
                case 1:
                    requestURL3 = requestURL3 + "&sd=DESC";
                    break;
            }
        }
        if (filterMode) {
            switch (OptionType) {
                case 1:
                    requestURL3 = requestURL3 + "&mt=" + URLEncoder.encode(optionValue, "UTF-8");
                    break;
                case 2:
                    requestURL3 = requestURL3 + "&r=" + URLEncoder.encode(optionValue, "UTF-8");
                    break;
                case 3:
                    requestURL3 = requestURL3 + "&k=" + optionValue;
                    break;
                case 4:
                    requestURL3 = requestURL3 + "&m=" + optionValue;
                    break;
                case 5:
                    requestURL3 = requestURL3 + "&l=" + optionValue;
                    break;
            }
        }
        // Paging parameters are only sent when items are requested, not for a pure count
        if (countNodeItme != GET_COLLECTION_COUNT) {
            requestURL3 = (requestURL3 + "&p=" + pageCount) + "&c=" + pageIdx;
        }
        if (!this.isGetListWithoutThumbIndex) {
            showAllParam = "";
        }
        String requestURL4 = requestURL3 + showAllParam;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralCollectionResponse destUrl:" + requestURL4);
        QtsHttpResponse rsp = QtsHttpConnection.setRequest(this.mSession, requestURL4, cancelCtrl);
        int responseCode = rsp.getResponseCode();
        if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT || responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
            throw new QtsHttpException();
        }
        switch (responseCode) {
            case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                throw new QtsHttpServerNotExistException();
            case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                throw new QtsHttpSSLCertificateException();
            default:
                xmlstring = rsp.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralCollectionResponse xmlstring:" + xmlstring);
                return xmlstring;
        }
    }

    /**
     * Collection count request that requires a login. It passes GET_COLLECTION_COUNT, so pageCount and
     * pageIdx are never sent.
     */
    private VSMediaCount getGeneralCollectionCount(int colletionType, boolean sortMode, boolean filterMode, int sortType, int sortOrder, int OptionType, String optionValue, int pageCount, int pageIdx, QtsHttpCancelController cancelCtrl) throws Exception {
        String xmlstring;
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            VSMediaCount MeadiaCount = new VSMediaCount();
            xmlstring = getGeneralCollectionResponse(GET_COLLECTION_COUNT, colletionType, sortMode, filterMode, sortType, sortOrder, OptionType, optionValue, pageCount, pageIdx, cancelCtrl);
            InputStream inputStream = new ByteArrayInputStream(xmlstring.getBytes());
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            if (reader != null) {
                reader.setContentHandler(new VSXmlCollectionParser());
                InputSource inputSource = new InputSource();
                inputSource.setByteStream(inputStream);
                reader.parse(inputSource);
                // The result is read through the static VSXmlCollectionParser.getXMLData(), not
                // from the handler instance passed to setContentHandler above.
                VSXmlCollectionResult result = VSXmlCollectionParser.getXMLData();
                // Unlike getGeneralMediaList, a non-"0" status here throws
                // QtsHttpParameterInvalidException instead of returning an empty result.
                if (result.getStatus().equals("0")) {
                    int itemCount = result.getDataCount();
                    MeadiaCount.setCollectionCount(itemCount);
                } else {
                    throw new QtsHttpParameterInvalidException();
                }
            }
            return MeadiaCount;
        } catch (Exception e) {
            throw e;
        }
    }

    private ArrayList<VSCollectionEntry> getGeneralCollectionList(int collectionType,   boolean filterEnable, boolean includeArchive, int searchType, int searchMode,
                                                                  int searchTarget, String keywords, int pageImageNum, int pageIndex, QtsHttpCancelController controller)
            throws Exception
    {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try
        {
            ArrayList<VSCollectionEntry> bcList = new ArrayList<VSCollectionEntry>();

            String xmlString = getGeneralCollectionResponse(GET_COLLECTION_LIST, collectionType,  filterEnable, includeArchive, searchType,  searchMode,
                    searchTarget, keywords, pageImageNum, pageIndex, controller );
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader myReader = sp.getXMLReader();
            if (myReader != null) {
                VSXmlCollectionParser collectionParser = new VSXmlCollectionParser();
                myReader.setContentHandler(collectionParser);
                InputSource inStream = new InputSource();
                inStream.setByteStream(inputStream);
                myReader.parse(inStream);
                VSXmlCollectionResult vsXmlListResult = VSXmlCollectionParser.getXMLData();
                if(!vsXmlListResult.getStatus().equals("0"))
                    throw new QtsHttpParameterInvalidException();

                int dataCnt = vsXmlListResult.getDataCount();
                if(dataCnt >0)
                {
                    for(int i = 0; i < dataCnt; i++)
                    {
                        VSCollectionEntry VSbcEntry = new VSCollectionEntry();
                        VSbcEntry.setCollecionId(vsXmlListResult.getiVideoAlbumId().size() > 0 ? vsXmlListResult.getiVideoAlbumId().get(i) : "");
                        VSbcEntry.setCollectionTitle(vsXmlListResult.getcAlbumTitle().size() > 0 ? vsXmlListResult.getcAlbumTitle().get(i) : "");
                        VSbcEntry.setDateCreated(vsXmlListResult.getDateCreated().size() > 0 ? vsXmlListResult.getDateCreated().get(i) : "");
                        VSbcEntry.setDateModified(vsXmlListResult.getDateModified().size() > 0 ? vsXmlListResult.getDateModified().get(i) : "");
                        if(vsXmlListResult.getAlbumType().size() > 0 && vsXmlListResult.getAlbumType().get(i).equals("album"))
                        {
                            VSbcEntry.setCollectionType(0);
                        }
                        else if(vsXmlListResult.getAlbumType().size() > 0 && vsXmlListResult.getAlbumType().get(i).contains("smart"))
                        {
                            VSbcEntry.setCollectionType(1);
                        }

                        VSbcEntry.setCollectionCover(vsXmlListResult.getiAlbumCover().size() > 0? vsXmlListResult.getiAlbumCover().get(i) : "");
                        VSbcEntry.setInvalidFlag(vsXmlListResult.getInvalidFlag().size() > 0?vsXmlListResult.getInvalidFlag().get(i) : "");
                        VSbcEntry.setProtectionStatus(vsXmlListResult.getProtectionStatus().size() > 0?vsXmlListResult.getProtectionStatus().get(i) : "");
                        VSbcEntry.setOwner(vsXmlListResult.getOwner().size() > 0?vsXmlListResult.getOwner().get(i) : "");
                        VSbcEntry.setExpiration(vsXmlListResult.getExpiration().size() > 0?vsXmlListResult.getExpiration().get(i) : "");
                        VSbcEntry.setVideoCount( vsXmlListResult.getVideoCount().size() > 0 &&
                                !vsXmlListResult.getVideoCount().get(i).equals("")? Integer.parseInt(vsXmlListResult.getVideoCount().get(i)) : 0);
                        VSbcEntry.setCoverWidth(vsXmlListResult.getCoverWidth().size() > 0&&
                                !vsXmlListResult.getCoverWidth().get(i).equals("")? Integer.parseInt(vsXmlListResult.getCoverWidth().get(i)) : 0);
                        VSbcEntry.setCoverHeight(vsXmlListResult.getCoverHeight().size() > 0&&
                                !vsXmlListResult.getCoverHeight().get(i).equals("")? Integer.parseInt(vsXmlListResult.getCoverHeight().get(i)) : 0);
                        VSbcEntry.setCoverCode(vsXmlListResult.getCoverCode().size() > 0?vsXmlListResult.getCoverCode().get(i) : "");
                        VSbcEntry.setIsQtsWall(vsXmlListResult.getQts().size() > 0&&
                                !vsXmlListResult.getQts().get(i).equals("") &&
                                !vsXmlListResult.getQts().get(i).equals("0") &&
                                !vsXmlListResult.getQts().get(i).equals("false"));
                        VSbcEntry.setIsShared(vsXmlListResult.getShared().size() > 0&&
                                !vsXmlListResult.getShared().get(i).equals("") &&
                                !vsXmlListResult.getShared().get(i).equals("0") &&
                                !vsXmlListResult.getShared().get(i).equals("false"));
                        VSbcEntry.setIsOpened(vsXmlListResult.getOpened().size() > 0&&
                                !vsXmlListResult.getOpened().get(i).equals("")&&
                                !vsXmlListResult.getOpened().get(i).equals("0") &&
                                !vsXmlListResult.getOpened().get(i).equals("false"));
                        VSbcEntry.setHasEditRightByOwner(vsXmlListResult.getEditbyo().size() > 0&&
                                !vsXmlListResult.getEditbyo().get(i).equals("")&&
                                !vsXmlListResult.getEditbyo().get(i).equals("0"));

                        if(vsXmlListResult.getConfig().get(i) != null && !vsXmlListResult.getConfig().get(i).isEmpty()){
                            QCL_JsonParser configParser = new QCL_JsonParser(vsXmlListResult.getConfig().get(i));

                            if(configParser.hasTagValue("displayMode")){
                                String displayMode = configParser.getTagValue("displayMode");
                                if(displayMode.equals("thumb")) VSbcEntry.getConfig().setDisplayMode(0);
                                else if(displayMode.equals("poster")) VSbcEntry.getConfig().setDisplayMode(1);
                                else VSbcEntry.getConfig().setDisplayMode(0);
                            }
                            if(configParser.hasTagValue("type")){
                                int type = configParser.getTagIntegerValue("type");
                                VSbcEntry.getConfig().setVideoClassification(type);
                            }
                            if(configParser.hasTagValue("rating")){
                                int rating = configParser.getTagIntegerValue("rating");
                                VSbcEntry.getConfig().setRating(rating);
                            }
                            if(configParser.hasTagValue("ColorLevel")){
                                int colorLevel = configParser.getTagIntegerValue("ColorLevel");
                                VSbcEntry.getConfig().setColorLabel(colorLevel);
                            }
                            if(configParser.hasTagValue("keywords")){
                                String type = configParser.getTagValue("keywords");
                                VSbcEntry.getConfig().setTag(type);
                            }
                            if(configParser.hasTagValue("time")){
                                String type = configParser.getTagValue("time");
                                VSbcEntry.getConfig().setDateTaken(type);
                            }
                            if(configParser.hasTagValue("w")){
                                int type = configParser.getTagIntegerValue("w");
                                VSbcEntry.getConfig().setWatched(type);
                            }
                            if(configParser.hasTagValue("fh")){
                                String type = configParser.getTagValue("fh");
                                VSbcEntry.getConfig().setResolution(type);
                            }
                            if(configParser.hasTagValue("dur")){
                                String type = configParser.getTagValue("dur");
                                VSbcEntry.getConfig().setDuration(type);
                            }
                        }

                        bcList.add(VSbcEntry);
                    }
                }
            }
            return bcList;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private String getGeneralTimelineListResponse(int timeCondition, boolean filterEnable, String albumID, int sortOrder, int dateTarget, String keywords, QtsHttpCancelController controller)
            throws Exception {

        try {
            String prefix = mSession.isSecureConnection() ? "https://" : "http://";
            int portNum = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();

            String apiPath = String.format("%s/video/api/list.php?",
                    String.format("%s%s:%s", prefix, mSession.getHostName(), portNum))
                    + "sid=" + mSession.getSID();

            // album id -2 selects the imported-media timeline
            if(albumID.equals(Integer.toString(-2)))
                apiPath = apiPath + "&t=timeline-import-v";
            else
                apiPath = apiPath + "&t=timeline-v";

            switch (timeCondition){
                case 0:
                    apiPath = apiPath + "&h=0";
                    break;
                case 1:
                    apiPath = apiPath + "&h=1";
                    break;
                case 2:
                    apiPath = apiPath + "&h=2";
                    break;
                case 3:
                    apiPath = apiPath + "&a=" + albumID;
                    break;
                default:
                    break;
            }

            switch (sortOrder){
                case 0:
                    apiPath = apiPath + "&sd=ASC";
                    break;
                case 1:
                    apiPath = apiPath + "&sd=DESC";
                    break;
                default:
                    break;
            }

            if(filterEnable) {
                switch (dateTarget){
                    case 1:
                        apiPath = apiPath + "&mt=" + URLEncoder.encode(keywords,"UTF-8");
                        break;
                    case 2:
                        apiPath = apiPath + "&r=" + URLEncoder.encode(keywords,"UTF-8");
                        break;
                    case 3:
                        apiPath = apiPath + "&k=" + keywords;
                        break;
                    case 4:
                        apiPath = apiPath + "&m=" + keywords;
                        break;
                    case 5:
                        apiPath = apiPath + "&l=" + keywords;
                        break;
                    default:
                        break;
                }
            }

            if(isGetListWithoutThumbIndex){
                apiPath = apiPath + "&show_all=1";
            }

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralTimelineListResponse destUrl:"+apiPath.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, apiPath, controller);
            int error = response.getResponseCode();
            if(error == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT || error == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpException();
            switch (error) {
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();

                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                default:
                    break;
            }
            String xmlString = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralTimelineListResponse xmlstring:"+xmlString);
            return xmlString;
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    private ArrayList<VSTimeLineEntry> getGeneralTimelineList(int timeCondition, boolean filterEnable, String albumID, int sortOrder, int dateTarget, String keywords, QtsHttpCancelController controller)
            throws Exception
    {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try
        {
            ArrayList<VSTimeLineEntry> timeEntryList = new ArrayList<VSTimeLineEntry>();

            String xmlString = getGeneralTimelineListResponse(timeCondition,  filterEnable, albumID, sortOrder,
                    dateTarget, keywords, controller );
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader myReader = sp.getXMLReader();
            if (myReader != null) {
                VSXmlTimelineListParser timeListParser = new VSXmlTimelineListParser();
                myReader.setContentHandler(timeListParser);
                InputSource inStream = new InputSource();
                inStream.setByteStream(inputStream);
                myReader.parse(inStream);
                VSXmlTimelineListResult vsXmlListResult = VSXmlTimelineListParser.getXMLData();
                if(!vsXmlListResult.getStatus().equals("0"))
                    throw new QtsHttpParameterInvalidException();

                int timeListCnt = vsXmlListResult.getTimelinelist().size();
                if(timeListCnt > 0)
                {
                    for(int i = 0; i < timeListCnt; i++)
                    {
                        VSTimeLineEntry VSTimeEntry = new VSTimeLineEntry();
                        VSTimeEntry.setCount(vsXmlListResult.getTimelinelist().size() > 0 &&
                                !vsXmlListResult.getTimelinelist().get(i).getCount().equals("")?
                                Integer.parseInt(vsXmlListResult.getTimelinelist().get(i).getCount()) : 0);
                        VSTimeEntry.setMonth(vsXmlListResult.getTimelinelist().size() > 0 &&
                                !vsXmlListResult.getTimelinelist().get(i).getMonth().equals("")?
                                Integer.parseInt(vsXmlListResult.getTimelinelist().get(i).getMonth()) : 0);
                        VSTimeEntry.setYear(vsXmlListResult.getTimelinelist().size() > 0 ?
                                vsXmlListResult.getTimelinelist().get(i).getYear() : "");
                        VSTimeEntry.setYearMonth(vsXmlListResult.getTimelinelist().size() > 0 ?
                                vsXmlListResult.getTimelinelist().get(i).getYearMonth() : "");

                        //parse date entrylist
                        ArrayList<VSTimeLineDateEntry> dateEntryList = new ArrayList<VSTimeLineDateEntry>();
                        for(int j = 0; j < vsXmlListResult.getTimelinelist().get(i).getList().size(); j++){
                            VSTimeLineDateEntry entry = new VSTimeLineDateEntry();
                            entry.setCount(vsXmlListResult.getTimelinelist().get(i).getList().size() > 0
                                    && !vsXmlListResult.getTimelinelist().get(i).getList().get(j).getCount().equals("")?
                                    Integer.parseInt(vsXmlListResult.getTimelinelist().get(i).getList().get(j).getCount()) : 0);
                            entry.setDate(vsXmlListResult.getTimelinelist().get(i).getList().size() > 0 ?
                                    vsXmlListResult.getTimelinelist().get(i).getList().get(j).getDate() : "");
                            dateEntryList.add(entry);
                        }
                        VSTimeEntry.setDateList(dateEntryList);
                        
                        timeEntryList.add(VSTimeEntry);
                    }
                }
            }
            return timeEntryList;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private void generalAddRemoveMediaToCollection(int type, VSCollectionEntry collectionEntry, ArrayList<VSMediaEntry> mediaEntryList, ArrayList<VSTVshowEntry> timvShowList, QtsHttpCancelController controller)
            throws Exception
    {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try
        {
            String prefix = mSession.isSecureConnection() ? "https://" : "http://";
            int portNum = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();

            String apiPath = String.format("%s/video/api/video.php?",
                    String.format("%s%s:%s", prefix, mSession.getHostName(), portNum))
                    + "sid=" + mSession.getSID();

            if(type == MEDIA_TO_COLLECTION_ADD)
            {
                apiPath = apiPath + "&a=addToAlbum";
            }
            else if(type == MEDIA_TO_COLLECTION_REMOVE)
            {
                apiPath = apiPath + "&a=removeFromAlbum";
            }
            else if(type == TV_SHOW_TO_COLLECTION_ADD)
            {
                apiPath = apiPath + "&a=add_TV_to_album";
            }

            apiPath = apiPath + "&album=" + collectionEntry.getCollecionId();

            if(type == TV_SHOW_TO_COLLECTION_ADD)
            {
                String tvFormat = "";
                int count = 0;
                for(int i = 0; i < timvShowList.size(); i++)
                {
                    count += 1;
                    if(count != timvShowList.size())
                    {
                        tvFormat += "e[]="+ timvShowList.get(i).getTvId() + "&";
                    }
                    else
                    {
                        tvFormat += "e[]="+ timvShowList.get(i).getTvId();
                    }
                }
                apiPath = apiPath + "&" + tvFormat;
            }
            else
            {
                String idFormat = "";
                int count = 0;
                for(int i = 0; i < mediaEntryList.size(); i++)
                {
                    count += 1;
                    if(count != mediaEntryList.size())
                    {
                        idFormat += "f[]="+ mediaEntryList.get(i).getMediaId() + "&";
                    }
                    else
                    {
                        idFormat += "f[]="+ mediaEntryList.get(i).getMediaId();
                    }
                }
                apiPath = apiPath + "&" + idFormat;
            }

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] generalAddRemoveMediaToCollection destUrl:"+apiPath.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, apiPath, controller);
            int error = response.getResponseCode();
            if(error == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT || error == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpException();
            switch (error) {
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();

                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                default:
                    break;
            }
            String xmlString = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] generalAddRemoveMediaToCollection xmlstring:"+xmlString);
            QCL_CommonFunctions tempFunc = new QCL_CommonFunctions(xmlString);
            String errorValue = tempFunc.getTagValue("status");
            int errorNum = Integer.parseInt(errorValue);
            if(errorNum != 0)
            {
                if(errorNum == -202)
                    throw new QtsHttpPermissionDeniedException();
                else
                    throw new QtsHttpParameterInvalidException();
            }
            else
            {
                return;
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private String getPlayerStatusOnDMCPlayerResponse(VSDMCEntry vsdmcEntry, QtsHttpCancelController controller)
            throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try {
            String prefix = mSession.isSecureConnection() ? "https://" : "http://";
            int portNum = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();

            String apiPath = String.format("%s/video/api/dmc.php?",
                    String.format("%s%s:%s", prefix, mSession.getHostName(), portNum))
                    + "sid=" + mSession.getSID();
            apiPath = apiPath + "&a=getPlayerStatus";
            apiPath = apiPath + "&d=" +vsdmcEntry.getDeviceID();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlayerStatueOnDMCPlayerResposne destUrl:" + apiPath.replace("sid=" + mSession.getSID(), "sid=***"));
            mSession.setTimeOutMilliseconds(80000);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, apiPath, controller);

            int error = response.getResponseCode();
            if(error == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT || error == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpException();
            switch (error) {
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();

                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                default:
                    break;
            }
            String xmlString = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlayerStatueOnDMCPlayerResposne xmlstring:" + xmlString);
            return xmlString;
        }catch (Exception e){
            throw e;
        }
        finally {
            mSession.setTimeOutMilliseconds(mTimeout);
        }
    }


    /**
     *  get System Collection Media List.
     * @param timelineType timeline mode: 0, 1 or 2.
     * @param timelineValue value by timelineType.
     * @param pageIndex section index of list.
     * @param controller control http callback action.
     * @return media info of the list
     * @throws Exception if error, throw Exception
     */
    @Override
    public VSMediaInfo getSystemCollectionMediaListByTimeline(int timelineType, String timelineValue, int pageIndex, int pageSize, int pageCount, QtsHttpCancelController controller) throws Exception {
        try {
            int timelineMode;
            switch (timelineType){
                case 0:
                    timelineMode = 0;
                    break;
                case 1:
                    timelineMode = 1;
                    break;
                case 2:
                    timelineMode = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }

            return getGeneralMediaList(timelineMode, 0, true, false, "" ,"" ,"", timelineValue, "", 7, pageIndex,
                    0, "" ,"" ,"" ,"" ,"" ,"", pageSize, pageCount, controller);
        }catch (Exception e){
            throw e;
        }
    }

    /**
     *  get System Collection Media Count.
     * @param timelineType timeline mode: 0, 1 or 2.
     * @param timelineValue value by timelineType.
     * @param controller control http callback action.
     * @return VSMediaCount count of media
     * @throws Exception if error, throw Exception
     */
    @Override
    public VSMediaCount getSystemCollectionMediaCountByTimeline(int timelineType, String timelineValue, QtsHttpCancelController controller) throws Exception {
        try {
            int timelineMode;
            switch (timelineType){
                case 0:
                    timelineMode = 0;
                    break;
                case 1:
                    timelineMode = 1;
                    break;
                case 2:
                    timelineMode = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }

            return getGeneralMediaCount(timelineMode, 0, true, false, "" ,"" ,"" , timelineValue, "", 7,  1, 0, "", 1, 1, controller);

        }catch (Exception e){
            throw e;
        }
    }

    /**
     *  get System Collection Timeline List For Video.
     * @param timelineType timeline mode: 0, 1 or 2.
     * @param sortbyDate 0: ascending, 1: descending.
     * @param controller control http callback action.
     * @return timeline entries
     * @throws Exception if error, throw Exception
     */
    @Override
    public ArrayList<VSTimeLineEntry> getSystemCollectionTimelineList(int timelineType, int sortbyDate, QtsHttpCancelController controller) throws Exception {
        try {
            int timelineMode;
            switch (timelineType){
                case 0:
                    timelineMode = 0;
                    break;
                case 1:
                    timelineMode = 1;
                    break;
                case 2:
                    timelineMode = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }

            return getGeneralTimelineList(timelineMode, false, "", sortbyDate, 0, "", controller);
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * get System Collection Media search Result List For Video.
     * @param timelineType timeline mode: 0, 1 or 2.
     * @param timelineValue value by timelineType.
     * @param pageIndex section index of list
     * @param keyword filter keywords
     * @param controller control http callback action.
     * @return media info of the search result
     * @throws Exception if error, throw Exception
     */
    @Override
    public VSMediaInfo getSystemCollectionSearchMediaListByTimeline( int timelineType, String timelineValue, int pageIndex,  int sortbyDate, String keyword, int pageSize, int pageCount, QtsHttpCancelController controller) throws Exception {
        try {
            int timelineMode;
            switch (timelineType){
                case 0:
                    timelineMode = 0;
                    break;
                case 1:
                    timelineMode = 1;
                    break;
                case 2:
                    timelineMode = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            return getGeneralMediaList(timelineMode, 0, true, true, "" ,"" ,"" , timelineValue, "", 7, pageIndex,
                    sortbyDate, keyword ,"" ,"" ,"" ,"" ,"", pageSize, pageCount, controller);
        }catch (Exception e){
            throw e;
        }
    }

    /*
     * VideoStation
     *
     * This class can get all info related with Video station server
     *
     ***/

    /**
     * collectMode 0, 1 and 2 map one-to-one onto videoSource. Any other value throws
     * QtsHttpParameterInvalidException before a request is made, and the catch rethrows it
     * unchanged.
     */
    @Override
    public VSMediaCount getSystemCollectionSearchMediaCountByTimeline(int collectMode, String mediaType, int dbtime, String searchKey, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            // The timeline count passes 0 as the second argument. The folder-view methods pass 1
            // there and the grid-list methods pass 2.
            return getGeneralMediaCount(videoSource, 0, true, true, "", "", "", mediaType, "", 7, 1, dbtime, searchKey, 1, 1, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public ArrayList<VSTimeLineEntry> getSystemCollectionSearchTimelineList(int collectMode, int startPageIndex, int pageCount, String searchKey, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            // Only the search flag and the key reach the timeline query; every other filter is
            // sent empty.
            return getGeneralTimelineList(videoSource, true, "", startPageIndex, pageCount, searchKey, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaInfo getSystemCollectionMediaListByFolderView(int collectMode, String mediaType, int startIndex, int count, int startfolderIndex, int folderCount, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            // Here the last two arguments are startfolderIndex and folderCount. The search variant
            // below instead passes startfolderIndex earlier and ends with folderCount and
            // selPageCollectionId.
            return getGeneralMediaList(videoSource, 1, true, false, "", "", "", "", mediaType, startIndex, count, 0, "", "", "", "", "", "", startfolderIndex, folderCount, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaCount getSystemCollectionMediaCountByFolderView(int collectMode, String mediaType, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            // Non-search counts pass 0 and an empty key where the search counts pass
            // startfolderIndex and searchKey.
            return getGeneralMediaCount(videoSource, 1, true, false, "", "", "", "", mediaType, 1, 0, 0, "", 1, 1, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaInfo getSystemCollectionSearchMediaListByFolderView(int collectMode, String mediaType, int startIndex, int count, int startfolderIndex, String searchKey, int folderCount, int selPageCollectionId, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            return getGeneralMediaList(videoSource, 1, true, true, "", "", "", "", mediaType, startIndex, count, startfolderIndex, searchKey, "", "", "", "", "", folderCount, selPageCollectionId, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaCount getSystemCollectionSearchMediaCountByFolderView(int collectMode, String mediaType, int startfolderIndex, String searchKey, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            return getGeneralMediaCount(videoSource, 1, true, true, "", "", "", "", mediaType, 1, 0, startfolderIndex, searchKey, 1, 1, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaInfo getSystemCollectionMediaListByGridListView(int collectMode, int startIndex, int count, int selPageindex, int directoryindex, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            // In the grid-list query, selPageindex and directoryindex take the last two argument
            // positions.
            return getGeneralMediaList(videoSource, 2, true, false, "", "", "", "", "", startIndex, count, 0, "", "", "", "", "", "", selPageindex, directoryindex, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaCount getSystemCollectionMediaCountByGridListView(int collectMode, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            return getGeneralMediaCount(videoSource, 2, true, false, "", "", "", "", "", 1, 0, 0, "", 1, 1, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaInfo getSystemCollectionSearchMediaListByGridListView(int collectMode, int startIndex, int count, int startfolderIndex, String searchKey, int folderCount, int selPageCollectionId, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            return getGeneralMediaList(videoSource, 2, true, true, "", "", "", "", "", startIndex, count, startfolderIndex, searchKey, "", "", "", "", "", folderCount, selPageCollectionId, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaCount getSystemCollectionSearchMediaCountByGridListView(int collectMode, int startfolderIndex, String searchKey, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            return getGeneralMediaCount(videoSource, 2, true, true, "", "", "", "", "", 1, 0, startfolderIndex, searchKey, 1, 1, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaInfo getAdvancedSearchMediaListByGridListView(int sortby, int ascOrDesc, int startIndex, int count, VSAdvancedSearchEntry searchentry, QtsHttpCancelController controller) throws Exception{

        // The login check runs before any URL is built, so a logged-out session fails without a
        // network request.
        if(!isLogin())throw new QtsHttpNotAuthorizedException();

        ByteArrayInputStream xmlData;
        XMLReader xmlReader;
        SAXParserFactory saxParserFactory;
        SAXParser saxParser;
        try {
            VSMediaInfo vsMediaInfo = new VSMediaInfo();
            String portStr;
            // Scheme and port are chosen from the same flag, so https is always paired with the
            // SSL port and http with the plain port.
            if (mSession.isSecureConnection()) {
                portStr = "https://";
            } else {
                portStr = "http://";
            }
            int port;
            if (mSession.isSecureConnection()) {
                port = mSession.getSSLPortNum();
            } else {
                port = mSession.getPortNum();
            }
            String destUrl;
            String getMediaListDestUrl = String.format("%s%s:%s", portStr, mSession.getHostName(), port);
            destUrl =  getMediaListDestUrl + "/video/api/list.php?";
            destUrl = destUrl + "sid=" + mSession.getSID();

            destUrl+= "&t=videos";
            // The string getters of the search entry must not return null, since isEmpty() is
            // called on them. An empty string leaves that filter out of the URL.
            if(!searchentry.getTitle().isEmpty())
                destUrl+= "&mt=" + URLEncoder.encode(searchentry.getTitle(), "UTF-8");
            if(!searchentry.getDescription().isEmpty())
                destUrl+= "&md=" + URLEncoder.encode(searchentry.getDescription(), "UTF-8");
            // Source -1 does not drop the parameter as the other -1 fields do. It sends h=3
            // instead.
            if(searchentry.getSource()!=-1)
                destUrl+= "&h=" + searchentry.getSource();
            else
                destUrl+= "&h=3";
            // For the integer filters, -1 means the filter is not sent; any other value goes into
            // the URL unchanged.
            if(searchentry.getClassification()!=-1)
                destUrl+= "&vt=" + searchentry.getClassification();
            if(!searchentry.getDateTaken().isEmpty())
                destUrl+= "&r=" + URLEncoder.encode(searchentry.getDateTaken(), "UTF-8");
            if(!searchentry.getResolution().isEmpty())
                destUrl+= "&fh=" + URLEncoder.encode(searchentry.getResolution(), "UTF-8");
            if(!searchentry.getDuration().isEmpty())
                destUrl+= "&dur=" + URLEncoder.encode(searchentry.getDuration(), "UTF-8");
            if(!searchentry.getFileSize().isEmpty())
                destUrl+= "&fs=" + URLEncoder.encode(searchentry.getFileSize(), "UTF-8");
            if(searchentry.getColorLabel()!=-1)
                destUrl+= "&l=" + searchentry.getColorLabel();
            if(searchentry.getRating()!=-1)
                destUrl+= "&m=" + searchentry.getRating();
            if(searchentry.getWatched()!=-1)
                destUrl+= "&w=" + searchentry.getWatched();

            // Tag types other than 0, 1 and 2 add no tag parameter. For 0 and 1 the k value is
            // URL-encoded, so "//tagged" goes out as "%2F%2Ftagged".
            switch(searchentry.getTagType())
            {
                case 0:
                    destUrl+= "&k=" + URLEncoder.encode("//tagged", "UTF-8");
                    break;
                case 1:
                    destUrl+= "&k=" + URLEncoder.encode("//untagged", "UTF-8");
                    break;
                case 2:
                    // If the match type is neither 0 nor 1, this break leaves the whole switch.
                    // Neither km nor k is then sent, even when tags were entered.
                    if(searchentry.getTagMatchType() == 0)
                        destUrl+= "&km=OR";
                    else if (searchentry.getTagMatchType() == 1)
                        destUrl+= "&km=AND";
                    else
                        break;

                    if(!searchentry.getTags().isEmpty())
                        destUrl+= "&k=" + URLEncoder.encode(searchentry.getTags(), "UTF-8");

                    break;
            }

            // A sortby value outside 0 to 17 sends no s parameter, leaving the order to the
            // server.
            switch(sortby){
                case 0:
                    destUrl+= "&s=time";
                    break;

                case 1:
                    destUrl+= "&s=name";
                    break;

                case 2:
                    destUrl+= "&s=dbtime";
                    break;

                case 3:
                    destUrl+= "&s=create";
                    break;

                case 4:
                    destUrl+= "&s=modify";
                    break;

                case 5:
                    destUrl+= "&s=color";
                    break;

                case 6:
                    destUrl+= "&s=rating";
                    break;

                case 7:
                    destUrl+= "&s=timeline";
                    break;

                case 8:
                    destUrl+= "&s=filesize";
                    break;

                case 9:
                    destUrl+= "&s=mime";
                    break;

                case 10:
                    destUrl+= "&s=custom";
                    break;

                case 11:
                    destUrl+= "&s=duration";
                    break;

                case 12:
                    destUrl+= "&s=dimensions";
                    break;

                case 13:
                    destUrl+= "&s=tv_episodeOrder";
                    break;

                case 14:
                    destUrl+= "&s=watch";
                    break;

                case 15:
                    destUrl+= "&s=air_date";
                    break;

                case 16:
                    destUrl+= "&s=classification";
                    break;

                case 17:
                    destUrl+= "&s=path";
                    break;
            }

            if(sortby!=13)// no sort direction is sent when sorting by episode order
            {
                // Values other than 0 and 1 send no direction at all.
                switch (ascOrDesc) {
                    case 0:
                        destUrl += "&sd=ASC";
                        break;

                    case 1:
                        destUrl += "&sd=DESC";
                        break;

                }
            }
            // startIndex and count are passed through unchanged as p and c, with no range check
            // here.
            destUrl += "&p=" + startIndex;
            destUrl += "&c=" + count;

            // When set, every list request made through this method adds show_all=1.
            if(isGetListWithoutThumbIndex)
                destUrl += "&show_all=1";

            // Only the first sid value is masked before logging. The request itself still carries
            // the real session id.
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getAdvancedSearchMediaListByGridListView destUrl:"+destUrl.replaceFirst("sid=[^&]*", "sid=***"));
            QtsHttpResponse respData = QtsHttpConnection.setRequest(mSession, destUrl, controller);
            String xmlString;
            // Only 84, 96, 101 and 102 are turned into exceptions. Every other response code,
            // including HTTP-level failures, falls through and is parsed as XML.
            switch (respData.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    // session lost
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    // certificate is not proper
                    throw new QtsHttpSSLCertificateException();
                default:
                    xmlString = respData.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getAdvancedSearchMediaListByGridListView xmlstring:" + xmlString);

                    // getBytes() uses the platform default charset, so the parser sees the content
                    // re-encoded in that charset.
                    xmlData = new ByteArrayInputStream(xmlString.getBytes());
                    saxParserFactory = SAXParserFactory.newInstance();
                    saxParser = saxParserFactory.newSAXParser();
                    xmlReader = saxParser.getXMLReader();
                    // If no reader is available, parsing is skipped and an empty VSMediaInfo is
                    // returned without error.
                    if (xmlReader != null) {
                        // do not resolve external entities where the parser supports turning them off
                        try {
                            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (SAXException ignored) {
                        }
                        VSXmlMediaListParser xmlHandler = new VSXmlMediaListParser();
                        xmlReader.setContentHandler(xmlHandler);
                        InputSource is = new InputSource();
                        is.setByteStream(xmlData);
                        xmlReader.parse(is);

                        VSXmlMediaListResult data = xmlHandler.getXMLData();
                        // Only status "0" fills the result. Any other status returns a VSMediaInfo
                        // with no count and no list, and no exception is thrown.
                        if (data.getStatus().equals("0")) {
                            int arraysize = data.getItemCount();
                            VSMediaCount vsMediaCount = new VSMediaCount();
                            // Counts come from the first element only. A missing or empty value
                            // becomes 0, but a non-numeric value throws NumberFormatException out
                            // of this method.
                            vsMediaCount.setFolderCount(data.getFolderCount().size()>0 &&!data.getFolderCount().get(0).equals("") ? Integer.parseInt(data.getFolderCount().get(0)) : 0);
                            vsMediaCount.setVideoCount(data.getVideoCount().size()>0 && !data.getVideoCount().get(0).equals("") ? Integer.parseInt(data.getVideoCount().get(0)) : 0);
                            vsMediaInfo.setMediaCount(vsMediaCount);
                            // Each per-item list is indexed by i up to getItemCount(), so any list
                            // that is not empty must hold at least that many entries or get(i)
                            // throws IndexOutOfBoundsException. An empty list means the field is
                            // absent and falls back to its default.
                            if (arraysize > 0) {
                                ArrayList<VSMediaEntry> vsMediaEntrys = new ArrayList<VSMediaEntry>();
                                for (int i = 0; i < arraysize; i++) {
                                    VSMediaEntry vsMediaEntry = new VSMediaEntry();
                                    vsMediaEntry.setAddToDbTime(data.getAddToDbTime().size()>0 ?data.getAddToDbTime().get(i) :"");
                                    vsMediaEntry.setColorLevel(data.getColorLevel().size()>0 && !data.getColorLevel().get(i).equals("") ?Integer.parseInt(data.getColorLevel().get(i)) :0);
                                    vsMediaEntry.setComment(data.getComment().size()>0 ?data.getComment().get(i) :"");
                                    vsMediaEntry.setDateCreated(data.getDateCreated().size()>0 ?data.getDateCreated().get(i) :"");
                                    vsMediaEntry.setDateModified(data.getDateModified().size()>0 ?data.getDateModified().get(i) :"");
                                    vsMediaEntry.setDateTime(data.getDateTime().size()>0 ?data.getDateTime().get(i) :"");
                                    vsMediaEntry.setDuration(data.getDuration().size()>0 ?data.getDuration().get(i) :"");
                                    vsMediaEntry.setFilename(data.getFileName().size()>0 ?data.getFileName().get(i) :"");
                                    vsMediaEntry.setFileSize(data.getFileSize().size()>0 && !data.getFileSize().get(i).equals("") ?Long.parseLong(data.getFileSize().get(i)) :0);
                                    vsMediaEntry.setHeight(data.getHeight().size()>0 && !data.getHeight().get(i).equals("") ?Integer.parseInt(data.getHeight().get(i)) :0);
                                    vsMediaEntry.setMediaId(data.getId().size()>0 ?data.getId().get(i) :"");
                                    vsMediaEntry.setImportYearMonthDay(data.getImportYearMonthDay().size()>0 ?data.getImportYearMonthDay().get(i) :"");
                                    vsMediaEntry.setKeywords(data.getKeywords().size()>0 ?data.getKeywords().get(i) :"");
                                    // Only "folder" (1) and "video" (2) are mapped. Any other
                                    // value leaves the entry's media type at its default.
                                    if(data.getMediaType().size()>0 && data.getMediaType().get(i).equals("folder"))
                                        vsMediaEntry.setMediaType(1);
                                    else if(data.getMediaType().size()>0 && data.getMediaType().get(i).equals("video"))
                                        vsMediaEntry.setMediaType(2);

                                    vsMediaEntry.setMime(data.getMime().size()>0 ?data.getMime().get(i) :"");
                                    vsMediaEntry.setOrientation(data.getOrientation().size()>0 ?data.getOrientation().get(i) :"");
                                    vsMediaEntry.setMask(data.getMask().size()>0 && !data.getMask().get(i).equals("") ? Integer.parseInt(data.getMask().get(i)) : 0);
                                    // Path is prefix plus file name, e.g. "/Multimedia/" + "a.mp4"
                                    // gives "/Multimedia/a.mp4". Both lists must be non-empty;
                                    // otherwise the path is "".
                                    vsMediaEntry.setPath(data.getPrefix().size()>0 && data.getFileName().size()>0  ?data.getPrefix().get(i) + data.getFileName().get(i) :"");
                                    vsMediaEntry.setPictureTitle(data.getPictureTitle().size()>0 ?data.getPictureTitle().get(i) :"");
                                    vsMediaEntry.setPrefix(data.getPrefix().size()>0 ?data.getPrefix().get(i) :"");
                                    vsMediaEntry.setRating(data.getRating().size()>0 && !data.getRating().get(i).equals("") ?Integer.parseInt(data.getRating().get(i)) :0);
                                    vsMediaEntry.setUid(data.getUid().size()>0 ?data.getUid().get(i) :"");
                                    vsMediaEntry.setWidth(data.getWidth().size()>0 && !data.getWidth().get(i).equals("") ?Integer.parseInt(data.getWidth().get(i)) :0);
                                    vsMediaEntry.setYearMonth(data.getYearMonth().size()>0 ?data.getYearMonth().get(i) :"");
                                    vsMediaEntry.setYearMonthDay(data.getYearMonthDay().size()>0 ?data.getYearMonthDay().get(i) :"");
                                    // A missing list counts as available. Only the exact string
                                    // "0" turns the flag off, so an empty string or "1" both give
                                    // true.
                                    vsMediaEntry.setHasV240p(data.getV240P().size()<=0 || !data.getV240P().get(i).equals("0"));
                                    vsMediaEntry.setHasV360p(data.getV360P().size()<=0 || !data.getV360P().get(i).equals("0"));
                                    vsMediaEntry.setHasV480p(data.getV480P().size()<=0 || !data.getV480P().get(i).equals("0"));
                                    vsMediaEntry.setHasV720p(data.getV720P().size()<=0 || !data.getV720P().get(i).equals("0"));
                                    vsMediaEntry.setHasV1080p(data.getV1080P().size()<=0 || !data.getV1080P().get(i).equals("0"));
                                    vsMediaEntry.setHasVoriginalRTT(data.getVoriginalRTT().size()<=0 || !data.getVoriginalRTT().get(i).equals("0"));
                                    vsMediaEntry.setRealPath(data.getRealPath().size()>0 ?data.getRealPath().get(i) :"");
                                    vsMediaEntry.setPosterPath(data.getPosterPath().size()>0 ?data.getPosterPath().get(i) :"");
                                    vsMediaEntry.setVideoCodec(data.getVideoCodec().size()>0 ?data.getVideoCodec().get(i) :"");
                                    vsMediaEntry.setAudioCodec(data.getAudioCodec().size()>0 ?data.getAudioCodec().get(i) :"");
                                    vsMediaEntry.setEpisodeOrder(data.getEpisodeOrder().size()>0? data.getEpisodeOrder().get(i).equals("") ?0 :Integer.parseInt(data.getEpisodeOrder().get(i)):0);
                                    // An empty or missing season gives -1, unlike episode order
                                    // above, which falls back to 0. Callers can therefore tell "no
                                    // season" apart from season 0.
                                    vsMediaEntry.setExtSeason(data.getExtSeason().size()>0? data.getExtSeason().get(i).equals("")?-1:Integer.parseInt(data.getExtSeason().get(i)):-1);
                                    // Same rule as the resolution flags: a missing list or any
                                    // value other than "0" gives true.
                                    vsMediaEntry.setProjectionType(data.getProjectionType().size() <= 0 || !data.getProjectionType().get(i).equals("0"));
                                    vsMediaEntrys.add(vsMediaEntry);
                                }
                                // With zero items the list is never set, so callers see whatever
                                // VSMediaEntry list VSMediaInfo starts with.
                                vsMediaInfo.setList(vsMediaEntrys);
                            }
                        }

                    }

                    break;
            }

            return vsMediaInfo;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Unlike the methods above, collectMode is passed through without being checked against 0 to
     * 2.
     */
    @Override
    public ArrayList<VSCollectionEntry> getCollectionList(int collectMode, int startIndex, int pageCount, int rowCount, int selPageCollectionId, QtsHttpCancelController controller) throws Exception {
        try {
            return getGeneralCollectionList(collectMode, true,false, startIndex, pageCount, 0, "", rowCount, selPageCollectionId, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /*
     * Client for the Video Station collection API. Each call builds a GET URL from the current session
     * (scheme, host, port, sid), sends it through QtsHttpConnection, maps the numeric response codes
     * to exceptions, and then reads the XML "status" tag.
     */

    @Override
    public VSMediaCount getCollectionCount(int xAlbumType, QtsHttpCancelController cancelController) throws Exception {
        try {
            QtsHttpResponse  response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            // The scheme and port must be chosen together: the SSL port goes with https and the
            // plain port with http.
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            String Parameters = String.format("t=summary&sid=%s" , mSession.getSID() );
            destUrl = String.format("%s%s:%s", protocol,  mSession.getHostName(), port) + "/video/api/list.php?";
            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getCollectionCount destUrl:"+ destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            // Response codes are checked before the body is read. 84 and 96 both become a plain
            // QtsHttpException, while 101 and 102 get their own exception types. Any other code
            // falls through to XML parsing.
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT ) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED ) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST ) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR ) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getCollectionCount xmlstring:"+ xmlstring);
            xmlparser =  new QCL_CommonFunctions(xmlstring);
            // The status is compared as a string. Any value other than "0" returns null instead of
            // throwing, unlike the album.php calls below.
            String status = xmlparser.getTagValue("status");
            VSMediaCount videoRes = null;
            int count = 0;
            if(status.equals("0"))
            {
                videoRes = new VSMediaCount();
                switch( xAlbumType ) {
                    case 0:
                        // A missing or empty tag counts as 0, and "12" gives 12. A non-numeric
                        // value throws NumberFormatException, which reaches the caller.
                        count = (xmlparser.getTagValue("album") == null || xmlparser.getTagValue("album").equals("") )? 0 : Integer.parseInt(xmlparser.getTagValue("album"));
                        videoRes.setCollectionCount(count);
                        break;
                    case 1:
                        // Type 1 reads the "smart" tag, while type 0 reads "album".
                        count = (xmlparser.getTagValue("smart") == null || xmlparser.getTagValue("smart").equals("") )? 0 : Integer.parseInt(xmlparser.getTagValue("smart"));
                        videoRes.setCollectionCount(count);
                        break;
                    // For any other xAlbumType the result is still non-null, but
                    // setCollectionCount is never called on it.
                    default:
                        break;
                }
            }
            return videoRes;
        }catch (Exception e)
        {
            // The catch blocks in this class rethrow unchanged, so callers see the original
            // exception type.
            throw e;
        }

    }

    @Override
    public ArrayList<VSCollectionEntry> getSearchCollectionList(int xAlbumType, int xListType, int xOffset, int xCount, String xSearchText, int xSearchType, int exactly, QtsHttpCancelController cancelController) throws Exception {
        try {
            ArrayList<VSCollectionEntry> tmpList = null;
            // Search results reuse the general collection list. The two true flags are fixed here,
            // and everything else comes from the caller.
            tmpList = getGeneralCollectionList(xAlbumType,true, true, xListType, xOffset, xCount, xSearchText, xSearchType, exactly, cancelController);
            return tmpList;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaCount getSearchCollectionCount(int xAlbumType, int xListType, String xSearchText, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaCount tmpVSMediaCount;
            // Only album type, list type and search text come from the caller. The remaining
            // arguments are fixed, so the count does not follow the offset, search type or
            // exactness used for a list.
            tmpVSMediaCount = getGeneralCollectionCount(xAlbumType, false, true, 1, 1, xListType, xSearchText, 1, 1, cancelController);
            return tmpVSMediaCount;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSCollectionEntry createCollection(VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception {
        // The login check runs before any URL is built, so no request is sent without a session.
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            QtsHttpResponse  response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            String Parameters;
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            destUrl = String.format("%s%s:%s", protocol,  mSession.getHostName(), port) + "/video/api/album.php?";
            // Collection type 0 is sent as "default" and 1 as "smart". The two format strings
            // differ only in that value. Any other type throws before any request is made.
            if (videoStationInfo.getCollectionType() == 0) {
                Parameters = String.format("a=createAlbum&sid=%s&type=%s&name=%s&editbyo=%s&shared=%s&opened=%s&expire=%s",
                        mSession.getSID(), "default", URLEncoder.encode(videoStationInfo.getCollectionName(),"UTF-8")
                        , (videoStationInfo.isHasEditRightByOwner() ? 1 : 0)
                        , (videoStationInfo.isShared() ? 1 : 0)
                        , (videoStationInfo.isOpened() ? 1 : 0)
                        , URLEncoder.encode(videoStationInfo.getExpire(),"UTF-8"));
            } else if(videoStationInfo.getCollectionType() == 1) {
                Parameters = String.format("a=createAlbum&sid=%s&type=%s&name=%s&editbyo=%s&shared=%s&opened=%s&expire=%s",
                        mSession.getSID(), "smart", URLEncoder.encode(videoStationInfo.getCollectionName(),"UTF-8")
                        , (videoStationInfo.isHasEditRightByOwner() ? 1 : 0)
                        , (videoStationInfo.isShared() ? 1 : 0)
                        , (videoStationInfo.isOpened() ? 1 : 0)
                        , URLEncoder.encode(videoStationInfo.getExpire(),"UTF-8"));
            } else {
                throw new QtsHttpParameterInvalidException();
            }

            // The config parameter is added only when it is non-null and non-empty, so leaving it
            // blank creates the collection without one.
            if( videoStationInfo.getConfig() != null && !videoStationInfo.getConfig().isEmpty() )
            {
                Parameters = Parameters + "&config=" + URLEncoder.encode(videoStationInfo.getConfig(),"UTF-8");
            }
            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] createCollection destUrl:"+ destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT ) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED ) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST ) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR ) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] createCollection xmlstring:"+ xmlstring);
            xmlparser =  new QCL_CommonFunctions(xmlstring);
            // The status must be numeric, because Integer.parseInt throws NumberFormatException
            // otherwise. A non-zero status is reported as an invalid parameter.
            int status = Integer.parseInt(xmlparser.getTagValue("status"));
            VSCollectionEntry collectEntry = new VSCollectionEntry();
            if(status == 0)
            {
                // The "output" tag carries the new collection id, and the id is the only field set
                // on the returned entry.
                collectEntry.setCollecionId(xmlparser.getTagValue("output"));
                return collectEntry;
            }else{
                throw new QtsHttpParameterInvalidException();
            }
        }catch (Exception e)
        {
            throw e;
        }


    }

    /**
     * Sends only the name. A non-zero status throws QtsHttpParameterInvalidException.
     */
    private void upgradeCollectionName(String id, VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            QtsHttpResponse  response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            String Parameters;
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            destUrl = String.format("%s%s:%s", protocol, mSession.getHostName(), port) + "/video/api/album.php?";
            Parameters = "sid=" + mSession.getSID();
            Parameters = Parameters + "&a=setAlbumName";
            // The id is appended as given, without encoding, so it must already be valid in a
            // query string. The same applies in every method below that takes an id.
            Parameters = Parameters + "&f=" + id;
            Parameters = Parameters + "&name=" + URLEncoder.encode(videoStationInfo.getCollectionName(), "UTF-8");
            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionName destUrl:" + destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionName xmlstring:" + xmlstring);
            xmlparser = new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlparser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sends only the expiration value, which must be non-null for URLEncoder.encode.
     */
    private void upgradeCollectionExpiration(String id, VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin()){
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            QtsHttpResponse  response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            String Parameters;
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            destUrl = String.format("%s%s:%s", protocol,  mSession.getHostName(), port) + "/video/api/album.php?";
            Parameters = "sid=" + mSession.getSID();
            Parameters = Parameters + "&a=setExpiration";
            Parameters = Parameters + "&f=" + id;
            Parameters = Parameters + "&expire=" +URLEncoder.encode(videoStationInfo.getExpire(),"UTF-8");
            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionExpiration destUrl:"+ destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT ) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED ) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST ) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR ) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionExpiration xmlstring:"+ xmlstring);
            xmlparser =  new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlparser.getTagValue("status"));
            if(status != 0)
            {
                throw new QtsHttpParameterInvalidException();
            }
        }catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Sends type, shared and opened in a single request.
     */
    private void upgradeCollectionType(String id, VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            QtsHttpResponse  response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            String Parameters;
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            destUrl = String.format("%s%s:%s", protocol, mSession.getHostName(), port) + "/video/api/album.php?";
            Parameters = "sid=" + mSession.getSID();
            Parameters = Parameters + "&a=setAlbumType";
            Parameters = Parameters + "&f=" + id;

            // A type other than 0 or 1 adds no type parameter, and the request still goes out with
            // the sharing flags.
            if (videoStationInfo.getCollectionType() == 0) {
                Parameters = Parameters + "&type=default";
            } else if (videoStationInfo.getCollectionType() == 1) {
                Parameters = Parameters + "&type=smart";
            }
            if (videoStationInfo.isShared()) {
                Parameters = Parameters + "&shared=1";
            } else {
                Parameters = Parameters + "&shared=0";
            }
            if (videoStationInfo.isOpened()) {
                Parameters = Parameters + "&opened=1";
            } else {
                Parameters = Parameters + "&opened=0";
            }
            // editbyo is sent only when the collection is shared or opened. Otherwise the edit
            // right is left out of the request.
            if (videoStationInfo.isShared() || videoStationInfo.isOpened()) {
                if (videoStationInfo.isHasEditRightByOwner()) {
                    Parameters = Parameters + "&editbyo=1";
                } else {
                    Parameters = Parameters + "&editbyo=0";
                }
            }

            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionType destUrl:" + destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionType xmlstring:" + xmlstring);
            xmlparser = new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlparser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * getConfig() must be non-null here. Unlike createCollection, this call always sends the
     * config parameter, even when it is empty.
     */
    private void upgradeCollectionConfig(String id, VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            QtsHttpResponse  response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            String Parameters;
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            destUrl = String.format("%s%s:%s", protocol, mSession.getHostName(), port) + "/video/api/album.php?";
            Parameters = "sid=" + mSession.getSID();
            Parameters = Parameters + "&a=setAlbumConfig";
            Parameters = Parameters + "&f=" + id;
            Parameters = Parameters + "&config=" + URLEncoder.encode(videoStationInfo.getConfig(), "UTF-8");
            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionConfig destUrl:" + destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionConfig xmlstring:" + xmlstring);
            xmlparser = new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlparser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void upgradeCollectionSetting(String id, VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception {
        try {
            // The name is always sent first.
            upgradeCollectionName(id, videoStationInfo, cancelController);

            if(videoStationInfo != null)
            {
                // Expiration is sent only when it is non-empty, so an empty string keeps the
                // server's current value.
                if (!videoStationInfo.getExpire().isEmpty()) {
                    upgradeCollectionExpiration(id,videoStationInfo,cancelController);
                }
            }

            // Type and sharing flags, then config, are always sent, in this order.
            upgradeCollectionType(id, videoStationInfo, cancelController);

            upgradeCollectionConfig(id, videoStationInfo, cancelController);

        }catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void addMediasToCollection(VSCollectionEntry collectionEntry, ArrayList<VSMediaEntry> mediaList, QtsHttpCancelController cancelController) throws Exception {
        try {
            // Adds media items, and the TV show list is passed as null.
            generalAddRemoveMediaToCollection(MEDIA_TO_COLLECTION_ADD,collectionEntry,mediaList,null, cancelController);
        }catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void addTVshowToCollection(VSCollectionEntry collectionEntry, ArrayList<VSTVshowEntry> tvshowList, QtsHttpCancelController cancelController) throws Exception {
        try {
            // Adds TV shows, and the media list is passed as null.
            generalAddRemoveMediaToCollection(TV_SHOW_TO_COLLECTION_ADD,collectionEntry,null ,tvshowList, cancelController );
        }catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void removeMediasFromCollection(VSCollectionEntry collectionEntry, ArrayList<VSMediaEntry> mediaList, QtsHttpCancelController cancelController) throws Exception {
        try {
            // Removes media items. The collection's add and remove paths share
            // generalAddRemoveMediaToCollection.
            generalAddRemoveMediaToCollection(MEDIA_TO_COLLECTION_REMOVE,collectionEntry,mediaList,null, cancelController);
        }catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void removeCollection(String id, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            QtsHttpResponse response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            String Parameters;
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            destUrl = String.format("%s%s:%s", protocol, mSession.getHostName(), port) + "/video/api/album.php?";
            Parameters = "sid=" + mSession.getSID();
            Parameters = Parameters + "&a=removeAlbum";
            Parameters = Parameters + "&f=" + id;
            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removeCollection destUrl:" + destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                throw new QtsHttpException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removeCollection xmlstring:" + xmlstring);
            xmlparser = new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlparser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getCollectionMediaListByTimeline(String xCollectionId, String xTimelineType, int xSortType, int xOffset, int xCount, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaInfo tmpVSMediaInfo = null;
            // Every collection view passes 3 as the first argument. The second argument is 0 for
            // timeline views and 2 for grid/list views. The media-type slot is derived from the
            // id: "-2" gives 2, and any other id, including null, gives 7, because the check is a
            // string equals on Integer.toString(-2).
            tmpVSMediaInfo = getGeneralMediaList(
                    3,

                    0,
                    true,
                    false,

                    "",
                    "",

                    xCollectionId,
                    xTimelineType,
                    "",

                    Integer.toString(-2).equals(xCollectionId) ? 2 : 7,
                    xSortType,

                    0,

                    "",
                    "",
                    "",
                    "",
                    "",
                    "",

                    xOffset,
                    xCount,
                    cancelController
            );

            return tmpVSMediaInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaCount getCollectionMediaCountByTimeline(String xCollectionId, String xTimelineType, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaCount tmpVSMediaCount = null;
            // Same arguments as the timeline list, except that sort is fixed at 1. The trailing 1,
            // 1 take the places where the list call passes offset and count.
            tmpVSMediaCount = getGeneralMediaCount(
                    3,

                    0,
                    true,
                    false,

                    "",
                    "",

                    xCollectionId,
                    xTimelineType,
                    "",

                    Integer.toString(-2).equals(xCollectionId) ? 2 : 7,

                    1,

                    0,

                    "",

                    1,
                    1,

                    cancelController
            );

            return tmpVSMediaCount;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public ArrayList<VSTimeLineEntry> getCollectionTimelineList(String xCollectionId, int xTimeLineType, QtsHttpCancelController cancelController) throws Exception {
        try {
            ArrayList<VSTimeLineEntry> tmpArrayList = null;
            // The non-search timeline passes search type 0 and empty text, so only the collection
            // id and timeline type affect the result.
            tmpArrayList = getGeneralTimelineList(
                    3,
                    //Is Search
                    false,
                    xCollectionId,
                    xTimeLineType,
                    0,
                    "",

                    cancelController
            );
            return tmpArrayList;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getCollectionSearchMediaListByTimeline(String xCollectionId, String xTimelineType, int xSortType, int xSearchType, String xSearchText, int xOffset, int xCount, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaInfo tmpVSMediaInfo = null;
            // This is the same as the non-search timeline list, except that the search flag is
            // true and the search type and text are passed through.
            tmpVSMediaInfo = getGeneralMediaList(
                    3,

                    0,
                    true,
                    true,

                    "",
                    "",

                    xCollectionId,
                    xTimelineType,
                    "",

                    Integer.toString(-2).equals(xCollectionId) ? 2 : 7,
                    xSortType,

                    xSearchType,

                    xSearchText,
                    "",
                    "",
                    "",
                    "",
                    "",

                    xOffset,
                    xCount,
                    cancelController
            );

            return tmpVSMediaInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaCount getCollectionSearchMediaCountByTimeline(String xCollectionId, String xTimelineType, int xSearchType, String xSearchText, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaCount tmpVSMediaCount = null;
            // Search count with the same media-type rule as the list. Sort is fixed at 1, and the
            // trailing 1, 1 sit in the offset and count places.
            tmpVSMediaCount = getGeneralMediaCount(
                    3,

                    0,
                    true,
                    true,

                    "",
                    "",

                    xCollectionId,
                    xTimelineType,
                    "",

                    Integer.toString(-2).equals(xCollectionId) ? 2 : 7,

                    1,

                    xSearchType,

                    xSearchText,

                    1,
                    1,
                    cancelController
            );

            return tmpVSMediaCount;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public ArrayList<VSTimeLineEntry> getCollectionSearchTimelineList(String xCollectionId, int xTimeLineType, int xSearchType, String xSearchText, QtsHttpCancelController cancelController) throws Exception {
        try {
            ArrayList<VSTimeLineEntry> tmpArrayList = null;
            // The only differences from getCollectionTimelineList are the search flag and the
            // search type and text.
            tmpArrayList = getGeneralTimelineList(
                    3,
                    //Is Search
                    true,
                    xCollectionId,
                    xTimeLineType,
                    xSearchType,
                    xSearchText,
                    cancelController
            );
            return tmpArrayList;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getCollectionMediaListByGridListView(String xCollectionId, int xMediaType, int xSortType, int xOffset, int xCount, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaInfo tmpVSMediaInfo = null;
            // The grid view passes an empty timeline string and takes the media type directly from
            // the caller, instead of deriving it from the collection id.
            tmpVSMediaInfo = getGeneralMediaList(
                    3,

                    2,
                    true,
                    false,

                    "",
                    "",

                    xCollectionId,
                    "",
                    "",

                    xMediaType,
                    xSortType,

                    0,

                    "",
                    "",
                    "",
                    "",
                    "",
                    "",

                    xOffset,
                    xCount,
                    cancelController
            );

            return tmpVSMediaInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaCount getCollectionMediaCountByGridListView(String xCollectionId, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaCount tmpVSMediaCount = null;
            // Where the grid list passes xMediaType, the count passes 1. The count therefore does
            // not change with the media type a list call uses.
            tmpVSMediaCount = getGeneralMediaCount(
                    3,

                    2,
                    true,
                    false,

                    "",
                    "",

                    xCollectionId,
                    "",
                    "",

                    1,

                    0,

                    0,

                    "",

                    1,
                    1,

                    cancelController
            );

            return tmpVSMediaCount;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getCollectionSearchMediaListByGridListView(String xCollectionId, int xMediaType, int xSortType, int xSearchType, String xSearchText, int xOffset, int xCount, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaInfo tmpVSMediaInfo = null;
            // Grid search with the caller's media type, sort type, search type and text, and no
            // timeline string.
            tmpVSMediaInfo = getGeneralMediaList(
                    3,

                    2,
                    true,
                    true,

                    "",
                    "",

                    xCollectionId,
                    "",
                    "",

                    xMediaType,
                    xSortType,

                    xSearchType,

                    xSearchText,
                    "",
                    "",
                    "",
                    "",
                    "",

                    xOffset,
                    xCount,
                    cancelController
            );

            return tmpVSMediaInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaCount getCollectionSearchMediaCountByGridListView(String xCollectionId, int xSearchType, String xSearchText, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaCount tmpVSMediaCount = null;
            // Grid search count: the media type is fixed at 1 and sort at 0, and only the search
            // type and text come from the caller.
            tmpVSMediaCount = getGeneralMediaCount(
                    3,

                    2,
                    true,
                    true,

                    "",
                    "",

                    xCollectionId,
                    "",
                    "",

                    1,

                    0,

                    xSearchType,

                    xSearchText,

                    1,
                    1,
                    cancelController
            );

            return tmpVSMediaCount;
        } catch (Exception e) {
            throw e;
        }
    }

    /*
     * Video Station client bound to one QtsHttpSession. Every request URL is built from that session's
     * host, port and SID, so the session must be logged in before any call that needs a SID.
     */


    /**
     * Moves the listed media to the trash can. This requires a logged-in session, and the media
     * ids are appended as given, without encoding.
     */
    @Override
    public void deleteMediaToTrashCan(ArrayList<VSMediaEntry> removeList, QtsHttpCancelController controller) throws Exception{
        if(isLogin() == false)
            throw new QtsHttpNotAuthorizedException();

        try {
            String prefix;
            int portNum;

            // The scheme and port follow the session's secure flag, so the SSL port is used only
            // for https.
            if(mSession.isSecureConnection()) {
                prefix = "https://";
                portNum = mSession.getSSLPortNum();
            } else {
                prefix = "http://";
                portNum = mSession.getPortNum();
            }

            String destUrl = String.format("%s%s:%s", prefix, mSession.getHostName(), portNum);
            destUrl = String.format("%s/video/api/video.php?", destUrl);
            destUrl +="sid="+mSession.getSID();
            destUrl +="&a=trash";

            // Joins media ids as f[]=id separated by "&". For example, ids 11 and 12 give
            // "&f[]=11&f[]=12" after the action. An empty list leaves the URL ending in "&" with
            // no ids.
            String files = "";
            int count = 0;
            for(int i = 0; i < removeList.size(); i++) {
                count +=1;
                if(count != removeList.size()) {
                    files += "f[]="+ removeList.get(i).getMediaId() +"&";
                }else {
                    files += "f[]="+ removeList.get(i).getMediaId() ;
                }
            }
            destUrl += "&"+files;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] deleteMediaToTrashCan destUrl:" + destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, controller);
            int status = response.getResponseCode();
            // Transport codes 84 and 96 map to a generic failure, 101 to an unreachable server and
            // 102 to a certificate failure. Every other code is treated as a reply whose XML is
            // parsed.
            if( status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT || status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED){
                throw new QtsHttpException();
            } else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) { // SSL verify fail
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = response.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] deleteMediaToTrashCan xmlstring:" + xmlstring);
                QCL_CommonFunctions myFunc = new QCL_CommonFunctions(xmlstring);

                // A status tag other than 0 becomes QtsHttpParameterInvalidException. A status
                // value that is not numeric makes parseInt throw NumberFormatException instead.
                if(Integer.parseInt(myFunc.getTagValue("status")) != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }

        } catch (Exception e) {
            throw e;
        }

        return ;
    }

    /**
     * Empties the whole trash can with a=cleanAll. No ids are sent, so every item in the trash is
     * affected.
     */
    @Override
    public void cleanTrashCan(QtsHttpCancelController controller) throws Exception {
        if(isLogin() == false)
            throw new QtsHttpNotAuthorizedException();

        try {
            String prefix;
            int portNum;

            if(mSession.isSecureConnection()) {
                prefix = "https://";
                portNum = mSession.getSSLPortNum();
            } else {
                prefix = "http://";
                portNum = mSession.getPortNum();
            }

            String destUrl = String.format("%s%s:%s", prefix, mSession.getHostName(), portNum);
            destUrl = String.format("%s/video/api/video.php?", destUrl);
            destUrl +="sid="+mSession.getSID();
            destUrl +="&a=cleanAll";

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanTrashCan destUrl:" + destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, controller);
            int status = response.getResponseCode();
            if( status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT || status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED){
                throw new QtsHttpException();
            } else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) { // SSL verify fail
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = response.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanTrashCan xmlstring:" + xmlstring);
                QCL_CommonFunctions myFunc = new QCL_CommonFunctions(xmlstring);

                if(Integer.parseInt(myFunc.getTagValue("status")) != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }

        } catch (Exception e) {
            throw e;
        }

        return ;
    }

    /**
     * Permanently removes only the listed media from the trash can, using a=cleanFile. Ids are
     * joined the same way as for deletion.
     */
    @Override
    public void cleanMediaFromTrashCan(ArrayList<VSMediaEntry> removeList, QtsHttpCancelController controller) throws Exception{
        if(isLogin() == false)
            throw new QtsHttpNotAuthorizedException();

        try {
            String prefix;
            int portNum;

            if(mSession.isSecureConnection()) {
                prefix = "https://";
                portNum = mSession.getSSLPortNum();
            } else {
                prefix = "http://";
                portNum = mSession.getPortNum();
            }

            String destUrl = String.format("%s%s:%s", prefix, mSession.getHostName(), portNum);
            destUrl = String.format("%s/video/api/video.php?", destUrl);
            destUrl +="sid="+mSession.getSID();
            destUrl +="&a=cleanFile";

            String files = "";
            int count = 0;
            for(int i = 0; i < removeList.size(); i++) {
                count +=1;
                if(count != removeList.size()) {
                    files += "f[]="+ removeList.get(i).getMediaId() +"&";
                }else {
                    files += "f[]="+ removeList.get(i).getMediaId() ;
                }
            }
            destUrl += "&"+files;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanMediaFromTrashCan destUrl:" + destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, controller);
            int status = response.getResponseCode();
            if( status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT || status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED){
                throw new QtsHttpException();
            } else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) { // SSL verify fail
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = response.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanMediaFromTrashCan xmlstring:" + xmlstring);
                QCL_CommonFunctions myFunc = new QCL_CommonFunctions(xmlstring);

                if(Integer.parseInt(myFunc.getTagValue("status")) != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }

        } catch (Exception ex) {
            throw ex;
        }

        return ;
    }

    /**
     * Restores the listed media from the trash can, using a=recover. An empty list sends the
     * request with no f[] entries.
     */
    @Override
    public void recoverMediaFromTrashCan(ArrayList<VSMediaEntry> removeList, QtsHttpCancelController controller) throws Exception {
        if(isLogin() == false)
            throw new QtsHttpNotAuthorizedException();

        try {
            String prefix;
            int portNum;

            if(mSession.isSecureConnection()) {
                prefix = "https://";
                portNum = mSession.getSSLPortNum();
            } else {
                prefix = "http://";
                portNum = mSession.getPortNum();
            }

            String destUrl = String.format("%s%s:%s", prefix, mSession.getHostName(), portNum);
            destUrl = String.format("%s/video/api/video.php?", destUrl);
            destUrl +="sid="+mSession.getSID();
            destUrl +="&a=recover";

            String files = "";
            int count = 0;
            for(int i = 0; i < removeList.size(); i++) {
                count +=1;
                if(count != removeList.size()) {
                    files += "f[]="+ removeList.get(i).getMediaId() +"&";
                }else {
                    files += "f[]="+ removeList.get(i).getMediaId() ;
                }

            }
            destUrl += "&"+files;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] recoverMediaFromTrashCan destUrl:" + destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, controller);
            int status = response.getResponseCode();
            if( status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT || status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED){
                throw new QtsHttpException();
            } else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) { // SSL verify fail
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = response.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] recoverMediaFromTrashCan xmlstring:" + xmlstring);
                QCL_CommonFunctions myFunc = new QCL_CommonFunctions(xmlstring);

                if(Integer.parseInt(myFunc.getTagValue("status")) != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }

        } catch (Exception e) {
            throw e;
        }

        return ;
    }

    /**
     * Trash-can listing uses list type 4 with the same second argument, 2, as the other calls
     * here. Search criteria 0 and empty filters mean only sort and paging come from the caller.
     */
    @Override
    public VSMediaInfo getTrashCanMediaList(int sortType, int sortOrder, int page, int count, QtsHttpCancelController controller) throws Exception {
        boolean isSorted = true;
        boolean isSearched = false;
        try {
            return getGeneralMediaList(4, 2, isSorted, isSearched, "", "", "", "", "", sortType, sortOrder, 0, "", "", "", "", "", "", page, count, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The trash-can count uses fixed sort, order and paging values, so the caller has no control
     * over them.
     */
    @Override
    public VSMediaCount getTrashCanMediaCount(QtsHttpCancelController controller) throws Exception {
        boolean isSorted = true;
        boolean isSearched = false;

        try {
            return getGeneralMediaCount(4, 2, isSorted, isSearched, "", "", "", "", "", 1, 0, 0, "", 1, 1, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getTrashCanSearchMediaList(int sortType, int sortOrder, int searchCriteria, String keyword, int page, int count, QtsHttpCancelController controller) throws Exception {
        boolean isSorted = true;
        boolean isSearched = true;
        try {
            return getGeneralMediaList(4, 2, isSorted, isSearched, "", "", "", "", "", sortType, sortOrder, searchCriteria, keyword, "", "", "", "", "", page, count, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaCount getTrashCanSearchMediaCount(int searchCriteria, String keyword, QtsHttpCancelController controller) throws Exception {
        boolean isSorted = true;
        boolean isSearched = true;

        try {
            return getGeneralMediaCount(4, 2, isSorted, isSearched, "", "", "", "", "", 1, 0, searchCriteria, keyword, 1, 1, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Classification count uses list type 5 and always ignores favorites, unlike the list calls
     * that can switch to type 6.
     */
    @Override
    public VSMediaCount getClassificationMediaCountByGridListView(String classificationType, String value, QtsHttpCancelController controller) throws Exception {
        boolean isSorted = true;
        boolean isSearched = false;

        try {
            return getGeneralMediaCount(5, 2, isSorted, isSearched, classificationType, value, "", "", "", 1, 0, 0, "", 1, 1, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getClassificationMediaListByGridListView(String classificationType, String value, int sortType, int sortOrder, int page, int count, String genre,
                                                                    String year, String director, String actor, String favStats, QtsHttpCancelController controller) throws Exception {
        int listType = 5;

        // Any non-null favStats, including "", switches to list type 6 and forces sort type 13,
        // replacing the caller's sort. The search variant below switches only for a non-empty
        // value, so "" behaves differently between the two.
        if(favStats != null){
            listType = 6;
            sortType = 13;
        }

        boolean isSorted = true;
        boolean isSearched = false;

        try {
            return getGeneralMediaList(listType, 2, isSorted, isSearched, classificationType, value, "", "", "", sortType, sortOrder, 0, "", genre, year, director, actor, favStats, page, count, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getClassificationSearchMediaListByGridListView(String classificationType, String value, int sortType, int sortOrder, int searchCriteria, String keyword, int page, int count,
                                                                                String genre, String year, String director, String actor, String favStats, QtsHttpCancelController controller) throws Exception {
        int listType = 5;
        // Unlike the non-search list call, an empty favStats keeps list type 5 and the caller's
        // sort type.
        if(favStats != null && !favStats.isEmpty()){
            listType = 6;
            sortType = 13;
        }

        boolean isSorted = true;
        boolean isSearched = true;

        try {
            return getGeneralMediaList(listType, 2, isSorted, isSearched, classificationType, value, "", "", "", sortType, sortOrder, searchCriteria, keyword, genre, year, director, actor,favStats, page, count, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds and sends the TV_shows list request, then maps the XML reply into a VSTVshowInfo.
     * videoType is sent only when it is non-empty.
     */
    private VSTVshowInfo getGeneralTVshowList(String videoType, boolean isSorted, boolean isSearched, int sortType, int sortOrder,
                                              int searchCriteria, String keyword, String genre, String year, String director, String actor,
                                              int page, int count, QtsHttpCancelController controller) throws Exception {
            try {
            VSTVshowInfo myVSTVshowInfo = new VSTVshowInfo();

            String prefix;
            int portNum;
            if(mSession.isSecureConnection()){
                prefix = "https://";
                portNum = mSession.getSSLPortNum();
            }
            else{
                prefix = "http://";
                portNum = mSession.getPortNum();
            }
            String destUrl = String.format("%s%s:%s",prefix, mSession.getHostName(), portNum);

            destUrl = String.format("%s/video/api/list.php?", destUrl);
            destUrl +="sid="+mSession.getSID();
            destUrl +="&t=TV_shows";

            if(videoType != null && !videoType.isEmpty()){
                destUrl += "&vt="+videoType;
            }

            if(isSorted) {
                // Sort types 11 to 13, 16, 17 and anything outside the listed cases add no s
                // parameter. Likewise, a sort order other than 0 or 1 adds no sd parameter.
                switch (sortType) {
                    case 0 :
                        destUrl += "&s=time";
                        break;
                    case 1 :
                        destUrl += "&s=name";
                        break;
                    case 2 :
                        destUrl += "&s=dbtime";
                        break;
                    case 3 :
                        destUrl += "&s=create";
                        break;
                    case 4 :
                        destUrl += "&s=modify";
                        break;
                    case 5 :
                        destUrl += "&s=color";
                        break;
                    case 6 :
                        destUrl += "&s=rating";
                        break;
                    case 7 :
                        destUrl += "&s=timeline";
                        break;
                    case 8 :
                        destUrl += "&s=filesize";
                        break;
                    case 9 :
                        destUrl += "&s=mime";
                        break;
                    case 10 :
                        destUrl += "&s=custom";
                        break;
                    case 14 :
                        destUrl += "&s=watch";
                        break;
                    case 15 :
                        destUrl += "&s=air_date";
                        break;
                    case 18 :
                        destUrl += "&s=random";
                        break;
                }

                switch (sortOrder) {
                    case 0 :
                        destUrl += "&sd=ASC";
                        break;
                    case 1 :
                        destUrl += "&sd=DESC";
                        break;
                }
            }

            if(isSearched) {
                // Criteria 1 and 2 URL-encode the keyword, so a null keyword throws there.
                // Criteria 3 to 5 append it as given, so the caller must pass text that is already
                // valid in a query string. Other values add no search parameter.
                switch (searchCriteria) {
                    case 1 :
                        destUrl += "&mt="+ URLEncoder.encode(keyword, "UTF-8");
                        break;
                    case 2 :
                        destUrl += "&r="+ URLEncoder.encode(keyword, "UTF-8");
                        break;
                    case 3 :
                        destUrl += "&k=" + keyword;
                        break;
                    case 4 :
                        destUrl += "&m=" + keyword;
                        break;
                    case 5 :
                        destUrl += "&l=" + keyword;
                        break;
                    default :
                        break;
                }
            }

            // genre, year, director and actor must be non-null, because isEmpty is called on each.
            // An empty string leaves that filter out, and other values are URL-encoded.
            if (!genre.isEmpty()){
                destUrl += "&genre="+URLEncoder.encode(genre, "UTF-8");
            }

            if (!year.isEmpty()){
                destUrl += "&year="+URLEncoder.encode(year, "UTF-8");
            }

            if (!director.isEmpty()){
                destUrl += "&director="+URLEncoder.encode(director, "UTF-8");
            }

            if (!actor.isEmpty()){
                destUrl += "&actor="+URLEncoder.encode(actor, "UTF-8");
            }

            // Page and count are sent as given, with no range check.
            destUrl += "&p="+page;
            destUrl += "&c="+count;

            if(isGetListWithoutThumbIndex){
                destUrl += "&show_all=1";
            }

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralTVshowList destUrl:" + destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, controller);

            int status = response.getResponseCode();
            if( status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT || status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED){
                throw new QtsHttpException();
            } else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) { // SSL verify fail
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = response.getContent();

                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralTVshowList xmlstring:" + xmlstring);
                ByteArrayInputStream input = new ByteArrayInputStream(xmlstring.getBytes());
                final SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                final XMLReader reader = parser.getXMLReader();
                // If no reader is available, nothing is parsed and an empty info object is
                // returned.
                if (null != reader) {
                    // Do not resolve external entities from the response
                    try {
                        // Turning off external entities keeps the parser from fetching resources
                        // named in the server's XML. A parser that rejects these features still
                        // goes on to parse.
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // Parser does not support these features
                    }
                    reader.setContentHandler(new VSXmlTVshowListParser());
                    InputSource inputSource = new InputSource();
                    inputSource.setByteStream(input);
                    reader.parse(inputSource);
                    // The parsed data is read through a static accessor on the parser class, not
                    // from the handler instance passed to setContentHandler.
                    VSXmlTVshowListResult result = VSXmlTVshowListParser.getXMLData();
                    // Only status "0" fills the result. Any other status, or zero items, returns
                    // an info object with no list set and no exception, unlike the trash-can
                    // calls, which throw on a non-zero status.
                    if (result.getStatus().equals("0")) {
                        int count_of_result = result.getItemCount();

                        // The show total is taken from the first TVshowCount value only. An empty
                        // list or an empty string gives 0, and any other non-numeric text makes
                        // parseInt throw.
                        myVSTVshowInfo.setTvShowCount(result.getTVshowCount().size() > 0 && !result.getTVshowCount().get(0).equals("")? Integer.parseInt(result.getTVshowCount().get(0)) : 0);
                        // Each per-field list is either empty, giving "" or 0 for every entry, or
                        // indexed by i. A non-empty list with fewer than itemCount values throws
                        // IndexOutOfBoundsException partway through the loop.
                        if (count_of_result > 0) {
                            ArrayList<VSTVshowEntry> list = new ArrayList<VSTVshowEntry>();
                            for (int i=0; i< count_of_result ; i++) {
                                VSTVshowEntry myStrmTVshowEntry = new VSTVshowEntry();

                                myStrmTVshowEntry.setMediaType(3);
                                myStrmTVshowEntry.setTvName( result.getTVname().size() > 0 ? result.getTVname().get(i) : "");
                                myStrmTVshowEntry.setTvId(result.getId().size() > 0 ? result.getId().get(i) : "");

                                if(result.getSeasonList().size() > 0) {
                                    // Season ids arrive as one comma-separated string, and each
                                    // piece is passed to setSeasonList separately. For example,
                                    // "1,2,3" makes three calls. An empty string still splits into
                                    // one "" element, so that call is made once with "".
                                    String[] seasonId = result.getSeasonList().get(i).split(",");
                                    for(int j = 0; j < seasonId.length; j++) {
                                        myStrmTVshowEntry.setSeasonList(seasonId[j]);
                                    }
                                }

                                myStrmTVshowEntry.setImdbId(result.getImdbId().size() > 0 ? result.getImdbId().get(i) : "");

                                myStrmTVshowEntry.setOutline(result.getOutline().size() >0 ? result.getOutline().get(i) : "");
                                myStrmTVshowEntry.setActors(result.getActors().size() >0 ? result.getActors().get(i) : "");
                                myStrmTVshowEntry.setGenre(result.getGenre().size() >0 ? result.getGenre().get(i) : "");
                                myStrmTVshowEntry.setCreators(result.getCreators().size() >0 ? result.getCreators().get(i) : "");
                                myStrmTVshowEntry.setRating(result.getRating().size() >0 ? result.getRating().get(i) : "");
                                // Numeric fields are parsed only when the list is non-empty and
                                // the value is not "". Any other non-numeric text throws
                                // NumberFormatException out of the whole list call.
                                myStrmTVshowEntry.setMaxSeason(result.getMaxSeason().size() >0 && !result.getMaxSeason().get(i).equals("") ? Integer.parseInt(result.getMaxSeason().get(i)) : 0);
                                myStrmTVshowEntry.setFirstVideoMediaId(result.getFirstVideoMediaId().size() >0 ? result.getFirstVideoMediaId().get(i) : "");
                                myStrmTVshowEntry.setRecentlyPlayMediaId(result.getRecentlyPlayMediaId().size() > 0 ? result.getRecentlyPlayMediaId().get(i) : "");
                                myStrmTVshowEntry.setRecentlyPlaySeason(result.getRecentlyPlaySeason().size() > 0 && !result.getRecentlyPlaySeason().get(i).equals("") ? Integer.parseInt(result.getRecentlyPlaySeason().get(i)) : 0);
                                myStrmTVshowEntry.setRecentlyPlaySeasonOrder(result.getRecentlyPlaySeasonOrder().size() >0 && !result.getRecentlyPlaySeasonOrder().get(i).equals("") ? Integer.parseInt(result.getRecentlyPlaySeasonOrder().get(i)) : 0);
                                // Progress is parsed as a float, so a value like "0.35" is kept
                                // rather than truncated.
                                myStrmTVshowEntry.setRecentlyPlayProgress(result.getRecentlyPlayProgress().size() > 0 && !result.getRecentlyPlayProgress().get(i).equals("") ? Float.parseFloat(result.getRecentlyPlayProgress().get(i)) : 0);
                                myStrmTVshowEntry.setRecentlyPlayLastUpdate(result.getRecentlyPlayLastUpdate().size() > 0 ? result.getRecentlyPlayLastUpdate().get(i) : "");
                                myStrmTVshowEntry.setVideoCount(result.getVideoCount().size() > 0 && !result.getVideoCount().get(i).equals("")? Integer.parseInt(result.getVideoCount().get(i)) : 0);
                                myStrmTVshowEntry.setPosterPath(result.getPosterPath().size()>0? result.getPosterPath().get(i) : "");
                                myStrmTVshowEntry.setAirDate(result.getAirDate().size()>0? result.getAirDate().get(i) : "");

                                list.add(myStrmTVshowEntry);
                            }

                            myVSTVshowInfo.setList(list);
                        }
                    }
                }
            }

            return myVSTVshowInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The login is checked here before any URL is built. With isSearched false, the criteria 0 and
     * empty keyword passed on are never read.
     */
    @Override
    public VSTVshowInfo getTVshowListByGridListView(String videoType, int sortType, int sortOrder, int page, int count, String genre, String year, String director, String actor, QtsHttpCancelController controller) throws Exception {
        if(isLogin() == false)
            throw new QtsHttpNotAuthorizedException();

        boolean isSorted = true;
        boolean isSearched = false;

        try {
            return getGeneralTVshowList(videoType, isSorted, isSearched, sortType, sortOrder, 0, "", genre, year, director, actor, page, count, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The same login check applies. The search parameters are used only through the criteria
     * switch in getGeneralTVshowList.
     */
    @Override
    public VSTVshowInfo getTVshowSearchListByGridListView(String videoType, int sortType, int sortOrder, int searchCriteria, String keyword, int page, int count, String genre, String year, String director, String actor, QtsHttpCancelController controller) throws Exception{
        if(isLogin() == false)
            throw new QtsHttpNotAuthorizedException();

        boolean isSorted = true;
        boolean isSearched = true;

        try {
            return getGeneralTVshowList(videoType, isSorted, isSearched, sortType, sortOrder, searchCriteria, keyword, genre, year, director, actor, page, count, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /*
     * Every request method first requires a logged-in session. Each one builds the base URL from the
     * session's scheme, host and port, and maps response codes 84 and 96 to QtsHttpException, 101 to
     * QtsHttpServerNotExistException and 102 to QtsHttpSSLCertificateException.
     */

    @Override
    public VSMovieImdbInfo getMovieImdbInfo(VSMediaEntry vsMediaEntry, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String portalURL;

            // The scheme and the port are both chosen by isSecureConnection(), so https is always
            // paired with the SSL port and http with the plain port.
            if (mSession.isSecureConnection()) {
                portalURL = "https://";
            } else {
                portalURL = "http://";
            }
            int port = 0;
            if (mSession.isSecureConnection()) {
                port = mSession.getSSLPortNum();
            } else {
                port = mSession.getPortNum();
            }
            portalURL += String.format("%s:%s", mSession.getHostName(), port);

            QtsHttpResponse qtsHttpResponse;
            String destUrl;
             int intStatus = -1;

                // v carries the media id of the given entry, so vsMediaEntry must not be null.
                String parameters = String.format("a=get_imdb_info&sid=%s&v=%s", mSession.getSID(), vsMediaEntry.getMediaId());

                destUrl = String.format("%s/video/api/utility.php?", portalURL) + parameters;
                // The session id is masked in the log
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getMovieImdbInfo destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
                qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
                // Only these transport codes are turned into exceptions. Any other code falls
                // through, and its content is parsed as a normal reply.
                switch (qtsHttpResponse.getResponseCode()) {
                    case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                    case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                        throw new QtsHttpException();
                    case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                        throw new QtsHttpServerNotExistException();
                    case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                        throw new QtsHttpSSLCertificateException();
                }
                String xmlstring = qtsHttpResponse.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getMovieImdbInfo xmlstring:" + xmlstring);
                QCL_CommonFunctions commonUtils = new QCL_CommonFunctions(xmlstring);

                // Get Status
                intStatus = Integer.parseInt(commonUtils.getTagValue("status"));

                VSMovieImdbInfo vsMovieImdbInfo = new VSMovieImdbInfo();

                // Only status 0 counts as success. Every other status is reported as
                // QtsHttpParameterInvalidException.
                if (intStatus == 0) {
                    vsMovieImdbInfo.setMediaId(commonUtils.getTagValue("id"));
                    vsMovieImdbInfo.setPrefix(commonUtils.getTagValue("prefix"));
                    vsMovieImdbInfo.setFilename(commonUtils.getTagValue("cFilename"));
                    vsMovieImdbInfo.setTitle(commonUtils.getTagValue("Title"));
                    vsMovieImdbInfo.setRating(commonUtils.getTagValue("Rating"));
                    // An empty Year tag gives 0. Any other non-numeric text throws
                    // NumberFormatException.
                    vsMovieImdbInfo.setYear(!commonUtils.getTagValue("Year").equals("") ? Integer.parseInt(commonUtils.getTagValue("Year")) : 0);
                    // The IMDb id is read from the "IDBId" tag as the server names it.
                    vsMovieImdbInfo.setImdbId(commonUtils.getTagValue("IDBId"));
                    // The Director tag is stored as the creators field.
                    vsMovieImdbInfo.setCreators(commonUtils.getTagValue("Director"));
                    vsMovieImdbInfo.setGenre(commonUtils.getTagValue("Genre"));
                    vsMovieImdbInfo.setActors(commonUtils.getTagValue("Actor"));
                    vsMovieImdbInfo.setOutline(commonUtils.getTagValue("Outline"));
                } else {
                    throw new QtsHttpParameterInvalidException();
                }
                return vsMovieImdbInfo;
        } catch (Exception e) {
            // The exception is rethrown unchanged, so callers see the original type, whether that
            // is a transport, parse or status failure.
            throw e;
        }
    }

    @Override
    public VSFilterInfo getFilterInfo(int mediaType, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String portalURL;

            if (mSession.isSecureConnection()) {
                portalURL = "https://";
            } else {
                portalURL = "http://";
            }
            int port = 0;
            if (mSession.isSecureConnection()) {
                port = mSession.getSSLPortNum();
            } else {
                port = mSession.getPortNum();
            }
            portalURL += String.format("%s:%s", mSession.getHostName(), port);

            QtsHttpResponse qtsHttpResponse;
            String destUrl;

            String parameters;
            // Only 0 (movies) and 1 (TV) are accepted. Any other value fails before a request is
            // sent.
            if (mediaType == 0) {
                parameters = String.format("t=%s&sid=%s", "movie-v", mSession.getSID());
            } else if (mediaType == 1) {
                parameters = String.format("t=%s&sid=%s", "TV-v", mSession.getSID());
            } else {
                throw new QtsHttpParameterInvalidException();
            }

            destUrl = String.format("%s/video/api/list.php?", portalURL) + parameters;
            // The session id is masked in the log
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getFilterInfo destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
            qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

            switch (qtsHttpResponse.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = qtsHttpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getFilterInfo xmlstring:" + xmlstring);

            VSFilterInfo vsFilterInfo = new VSFilterInfo();

            // The response text is turned into bytes with the platform default charset before the
            // parser reads it.
            ByteArrayInputStream inStream = new ByteArrayInputStream(xmlstring.getBytes());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // This turns off resolution of external general and parameter entities. A factory that
            // rejects either feature keeps its defaults, and parsing still goes ahead.
            try {
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // The parser does not support these features
            }
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // If no XMLReader is available, nothing is parsed and the empty result object is
            // returned without an error.
            if (xr != null) {
                VSXmlFilterParser xmlParser = new VSXmlFilterParser();
                xr.setContentHandler(xmlParser);
                InputSource inSource = new InputSource();
                inSource.setByteStream(inStream);
                xr.parse(inSource);

                VSXmlFilterResult xmlResult = xmlParser.getXMLData();

                //parse xml to list and pass to result object
                if (xmlResult.getStatus().equals("0")) {
                    //1.Genre List
                    VSFilterEntry genreEntry;
                    // Each genre id is paired with the name at the same index, so the name list
                    // must be at least as long as the id list, or get(i) throws
                    // IndexOutOfBoundsException. The same pairing holds for the year, actor and
                    // director loops below.
                    for (int i = 0; i < xmlResult.getGenreIdList().size(); i++) {
                        genreEntry = new VSFilterEntry();
                        genreEntry.setId(xmlResult.getGenreIdList().get(i));
                        genreEntry.setName(xmlResult.getGenreNameList().get(i));
                        vsFilterInfo.setGenreList(genreEntry);
                    }

                    //2.Year List
                    VSFilterEntry yearEntry;
                    for (int i = 0; i < xmlResult.getYearIdList().size(); i++) {
                        yearEntry = new VSFilterEntry();
                        yearEntry.setId(xmlResult.getYearIdList().get(i));
                        yearEntry.setName(xmlResult.getYearNameList().get(i));
                        vsFilterInfo.setYearList(yearEntry);
                    }

                    //3.Actor List
                    VSFilterEntry actorEntry;
                    for (int i = 0; i < xmlResult.getActorIdList().size(); i++) {
                        actorEntry = new VSFilterEntry();
                        actorEntry.setId(xmlResult.getActorIdList().get(i));
                        actorEntry.setName(xmlResult.getActorNameList().get(i));
                        vsFilterInfo.setActorList(actorEntry);
                    }

                    //4.Director List
                    VSFilterEntry directorEntry;
                    for (int i = 0; i < xmlResult.getDirectorIdList().size(); i++) {
                        directorEntry = new VSFilterEntry();
                        directorEntry.setId(xmlResult.getDirectorIdList().get(i));
                        directorEntry.setName(xmlResult.getDirectorNameList().get(i));
                        vsFilterInfo.setDirectorList(directorEntry);
                    }
                }
            }
            return vsFilterInfo;
        } catch (Exception e) {
            throw e;
        }

    }

    @Override
    public VSNasInfo getDomainIPList(QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String portalURL;

            if (mSession.isSecureConnection()) {
                portalURL = "https://";
            } else {
                portalURL = "http://";
            }
            int port = 0;
            if (mSession.isSecureConnection()) {
                port = mSession.getSSLPortNum();
            } else {
                port = mSession.getPortNum();
            }
            portalURL += String.format("%s:%s", mSession.getHostName(), port);

            QtsHttpResponse qtsHttpResponse;
            String destUrl;
             int intStatus = -1;

                // http://HOST:PORT/video/api/utility.php?a=getAccessList&sid=SID&from=gphone
                String parameters = String.format("a=getAccessList&sid=%s&from=gphone", mSession.getSID());

                destUrl = String.format("%s/video/api/utility.php?", portalURL) + parameters;
                // The session id is masked in the log
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDomainIPList destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
                qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

                switch (qtsHttpResponse.getResponseCode()) {
                    case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                    case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                        throw new QtsHttpException();
                    case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                        throw new QtsHttpServerNotExistException();
                    case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                        throw new QtsHttpSSLCertificateException();
                }

                String xmlstring = qtsHttpResponse.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDomainIPList xmlstring:" + xmlstring);
                QCL_CommonFunctions commonUtils = new QCL_CommonFunctions(xmlstring);

                // Get Status
                intStatus = Integer.parseInt(commonUtils.getTagValue("status"));

                VSNasInfo vsNasInfo = new VSNasInfo();

                // Any status other than 0 throws QtsHttpParameterInvalidException below, and no
                // partial NAS info is returned.
                if (intStatus == 0) {
                    vsNasInfo.setNasExternalIP(commonUtils.getTagValue("EXTIP"));
                    vsNasInfo.setNasLocalIP(commonUtils.getTagValue("LANIP"));
                    vsNasInfo.setMyCloudNasName(commonUtils.getTagValue("MyCloudNAS"));
                    vsNasInfo.setSmartShareLink(commonUtils.getTagValue("CloudLink"));

                    String lanIPList = commonUtils.getTagValue("LANIP_LIST");
                    if (!lanIPList.isEmpty()) {
                        //Contains "," => NAS has more than one IP
                        ArrayList<String> ipList = new ArrayList<>();
                        // String.split drops trailing empty strings. For example, "a,b," gives [a,
                        // b], while "a,,b" keeps an empty middle entry. When LANIP_LIST is empty,
                        // the local IP list is never set.
                        String[] ips = lanIPList.split(",");
                        for (String ip : ips) {
                            ipList.add(ip);
                        }
                        vsNasInfo.setNasLocalIPList(ipList);
                    }

                    // DDNS_LIST takes priority. The single DDNS tag is read only when the list is
                    // empty, and an empty DDNS adds nothing.
                    String ddnsList = commonUtils.getTagValue("DDNS_LIST");
                    if (!ddnsList.isEmpty()) {
                        //Contains "," => NAS has more than one domain name
                        String[] ddns = ddnsList.split(",");
                        for (String domain : ddns) {
                            vsNasInfo.addDdnsToList(domain);
                        }
                    } else {
                        String ddns = commonUtils.getTagValue("DDNS");
                        if (ddns != null && !ddns.isEmpty()) {
                            vsNasInfo.addDdnsToList(ddns);
                        }
                    }

                    // An empty port tag maps to 0. A non-empty, non-numeric value throws
                    // NumberFormatException, which reaches the caller.
                    vsNasInfo.setExternalHttpPort(!commonUtils.getTagValue("EXTPORT").equals("") ? Integer.parseInt(commonUtils.getTagValue("EXTPORT")) : 0);
                    vsNasInfo.setExternalHttpsPort(!commonUtils.getTagValue("EXTPORT_SSL").equals("") ? Integer.parseInt(commonUtils.getTagValue("EXTPORT_SSL")) : 0);
                    vsNasInfo.setInternalHttpPort(!commonUtils.getTagValue("INNERPORT").equals("") ? Integer.parseInt(commonUtils.getTagValue("INNERPORT")) : 0);
                    vsNasInfo.setInternalHttpsPort(!commonUtils.getTagValue("INNERPORT_SSL").equals("") ? Integer.parseInt(commonUtils.getTagValue("INNERPORT_SSL")) : 0);
                } else {
                    throw new QtsHttpParameterInvalidException();
                }
                return vsNasInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public ArrayList<VSDMCEntry> getDMCRemoteDeviceList(QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String portalURL;

            if (mSession.isSecureConnection()) {
                portalURL = "https://";
            } else {
                portalURL = "http://";
            }
            int port = 0;
            if (mSession.isSecureConnection()) {
                port = mSession.getSSLPortNum();
            } else {
                port = mSession.getPortNum();
            }
            portalURL += String.format("%s:%s", mSession.getHostName(), port);

            // http://HOST:PORT/video/api/dmc.php?sid=SID&a=listRenderers
            QtsHttpResponse qtsHttpResponse;
            String destUrl;

            // The sid parameter comes first and the action is appended after it. The log masking
            // below relies on the "sid=" prefix being in the URL.
            destUrl = String.format("%s/video/api/dmc.php?", portalURL) + "sid=" + mSession.getSID();
            destUrl += "&a=listRenderers";
            // The session id is masked in the log
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDMCRemoteDeviceList destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
            qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

            switch (qtsHttpResponse.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = qtsHttpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDMCRemoteDeviceList xmlstring:" + xmlstring);

            ArrayList<VSDMCEntry> vsdmcEntryList = new ArrayList<>();

            ByteArrayInputStream inStream = new ByteArrayInputStream(xmlstring.getBytes());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // This turns off resolution of external general and parameter entities. A factory that
            // rejects either feature keeps its defaults, and parsing still goes ahead.
            try {
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // The parser does not support these features
            }
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // If no XMLReader is available, the empty list is returned without an error.
            if (xr != null) {
                VSXmlDmcRenderListParser xmlParser = new VSXmlDmcRenderListParser();
                xr.setContentHandler(xmlParser);
                InputSource inSource = new InputSource();
                inSource.setByteStream(inStream);
                xr.parse(inSource);

                VSXmlDmcRenderListResult xmlResult = xmlParser.getDeviceList();

                //parse xml to list and pass to result object
                if (xmlResult.getStatus().equals("0")) {
                    // The loop is bounded by the server's device count tag, not by the size of the
                    // parsed list. getDeviceList() must therefore hold at least this many entries.
                    // An empty count tag gives 0 devices, and a non-numeric one throws
                    // NumberFormatException.
                    int deviceCount = !xmlResult.getDeviceCount().equals("") ? Integer.parseInt(xmlResult.getDeviceCount()) : 0;

                    // These variables are reused across iterations. The player status variable is
                    // reassigned only for active devices.
                    VSDMCEntry vsDmcEntry = null;
                    VSDMCPlayerStatusEntry vsDMCPlayerStatusEntry = null;
                    for (int i = 0; i < deviceCount; i++) {
                        // Fresh entry objects are created on each pass, so list elements never
                        // share state even though the variables are declared outside the loop.
                        vsDmcEntry = new VSDMCEntry();
                        vsDmcEntry.setDeviceID(xmlResult.getDeviceList().get(i).getDeviceID());
                        vsDmcEntry.setDeviceName(xmlResult.getDeviceList().get(i).getDeviceName());
                        vsDmcEntry.setDeviceType(xmlResult.getDeviceList().get(i).getDeviceType());
                        vsDmcEntry.setIp(xmlResult.getDeviceList().get(i).getIp());
                        vsDmcEntry.setMac(xmlResult.getDeviceList().get(i).getMac());
                        vsDmcEntry.setMaxVolume(xmlResult.getDeviceList().get(i).getMaxVolume());
                        vsDmcEntry.setModel(xmlResult.getDeviceList().get(i).getModel());
                        vsDmcEntry.setAuthMethod(xmlResult.getDeviceList().get(i).getAuthMethod());

                        // Type is a comma-separated list. For example, "video,audio" sets the
                        // video and music flags. "audio" maps to the music flag, and unknown
                        // tokens are ignored. Flags are only ever set to true here.
                        String type = xmlResult.getDeviceList().get(i).getType();
                        if(!type.isEmpty()){
                            String typeArray[] = type.split(",");
                            for(String data : typeArray){
                                if(data.equals("video")){
                                    vsDmcEntry.setIsVideoSupported(true);
                                }else if(data.equals("photo")){
                                    vsDmcEntry.setIsPhotoSupported(true);
                                }else if(data.equals("audio")){
                                    vsDmcEntry.setIsMusicSupported(true);
                                }
                            }
                        }
                        // The comparison is case-sensitive, so only the exact string "true" marks
                        // a device active. Any other value, including "TRUE", gives false.
                        if (xmlResult.getDeviceList().get(i).getActive().equals("true")) {
                            vsDmcEntry.setIsActive(true);
                        } else {
                            vsDmcEntry.setIsActive(false);
                        }

                        // Installed follows the same rule: only the exact string "true" gives
                        // true.
                        if (xmlResult.getDeviceList().get(i).getInstalled().equals("true")) {
                            vsDmcEntry.setInstalled(true);
                        } else {
                            vsDmcEntry.setInstalled(false);
                        }

                        // A player status is built only for devices whose active flag is exactly
                        // "true". Inactive entries leave the list without one, so callers must
                        // expect it to be absent.
                        if (xmlResult.getDeviceList().get(i).getActive().equals("true")) {
                            vsDMCPlayerStatusEntry = new VSDMCPlayerStatusEntry();
                            vsDMCPlayerStatusEntry.setDeviceName(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getDeviceName());
                            vsDMCPlayerStatusEntry.setPlayerType(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getPlayerType());
                            String playerState = xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getPlayerState();
                            // Player state: 0 = play, 1 = stop, 2 = pause
                            if (playerState.toLowerCase().equals("play")) {
                                vsDMCPlayerStatusEntry.setPlayerState(0);
                            } else if (playerState.toLowerCase().equals("stop")) {
                                vsDMCPlayerStatusEntry.setPlayerState(1);
                            } else if (playerState.toLowerCase().equals("pause")) {
                                vsDMCPlayerStatusEntry.setPlayerState(2);
                            }
                            String playMode = xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getPlayMode();
                            // Play mode: 0 = normal, 1 = repeat
                            if (playMode.toLowerCase().equals("normal")) {
                                vsDMCPlayerStatusEntry.setPlayMode(0);
                            } else if (playMode.toLowerCase().equals("repeat")) {
                                vsDMCPlayerStatusEntry.setPlayMode(1);
                            }
                            vsDMCPlayerStatusEntry.setPlaylistTitle(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getPlaylistTitle());
                            vsDMCPlayerStatusEntry.setAppType(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getAppType());
                            vsDMCPlayerStatusEntry.setTrackType(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getTrackType());
                            vsDMCPlayerStatusEntry.setTrackContent(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getTrackContent());
                            vsDMCPlayerStatusEntry.setTrackContentType(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getTrackContentType());
                            vsDMCPlayerStatusEntry.setCurrTrack(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getCurrTrack());
                            vsDMCPlayerStatusEntry.setTotalTracks(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getTotalTracks());
                            vsDMCPlayerStatusEntry.setCurrentTime(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getCurrTime());
                            vsDMCPlayerStatusEntry.setTotalTime(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getTotalTime());
                            vsDMCPlayerStatusEntry.setPlaylistOwner(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getPlayListOwner());
                            vsDMCPlayerStatusEntry.setPlaylistTag(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getPlayListTag());
                            vsDMCPlayerStatusEntry.setVolume(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getVolume());
                            String mute = xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getMute();
                            // Only "on" and "off" are recognised, case-insensitively. Any other
                            // value leaves the mute flag unset.
                            if (mute.toLowerCase().equals("on")) {
                                vsDMCPlayerStatusEntry.setIsMute(true);
                            } else if (mute.toLowerCase().equals("off")) {
                                vsDMCPlayerStatusEntry.setIsMute(false);
                            }
                            vsDmcEntry.setPlayerStatusEntry(vsDMCPlayerStatusEntry);
                        }
                        vsdmcEntryList.add(vsDmcEntry);
                    }
                } else {
                    // A non-zero status is reported as QtsHttpParameterInvalidException rather
                    // than as an empty list.
                    throw new QtsHttpParameterInvalidException();
                }
            }
            return vsdmcEntryList;
        } catch (Exception e) {
            throw e;
        }
    }

    /*
     * A client for the video station's DMC playlist API. Each call checks the login first and then
     * builds a URL on the session's host. It uses the SSL port when the connection is secure and the
     * plain port otherwise.
     */

    @Override
    public String createPlaylistOnDMCPlayer(VSDMCEntry dmcInfo, ArrayList<VSMediaEntry> mediaList, int startIndex, QtsHttpCancelController cancelController) throws Exception{
        // Checked before any network work, so a logged-out session throws without sending a
        // request.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try{
            updateStationInfo(cancelController);

            QtsHttpResponse response;
            // The scheme and the port are chosen from the same flag, so an https URL always
            // carries the SSL port.
            String httpString = mSession.isSecureConnection() ? "https://" : "http://";
            String portString = String.format("%s%s:%s", httpString, mSession.getHostName(), (mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum()));

            String urlString = String.format("%s/video/api/dmc.php?", portString)
                    + "sid=" + mSession.getSID();

            //action
            urlString += "&a=playItems";

            //dmcinfo
		    urlString += "&d=" + dmcInfo.getDeviceID();

            //media list
            String media = "";
            // Only entries of media type 2 are sent, and that is the value getPlaylistOnDMCPlayer
            // gives to "video" items. index counts every entry, not just the sent ones, so the
            // separator is left off only when the list's last entry is itself a video. For
            // example, three videos with ids a, b and c give
            // "f[]=video|a&f[]=video|b&f[]=video|c".
            for(int i = 0, index = 0; i < mediaList.size(); i++){
                index++;

                if(mediaList.get(i).getMediaType() == 2) {
                    if (index != mediaList.size()) {
                        media += "f[]=video|" + mediaList.get(i).getMediaId() + "&";
                    } else {
                        media += "f[]=video|" + mediaList.get(i).getMediaId();
                    }
                }
            }

            // The media part is always appended after a separator, even when no entry qualifies.
            urlString += "&" + media;
            // A negative startIndex leaves out the t parameter altogether.
            if(startIndex >= 0 )
                urlString += "&t="+startIndex;

            // The regex masks the session id up to the next '&', so the logged URL never holds the
            // sid value.
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] createPlaylistOnDMCPlayer destUrl:" + urlString.replaceAll("sid=[^&]*", "sid=***"));

            // The DMC play request gets an 80000 ms timeout for this call only. The finally block
            // puts back mTimeout, so the session's other calls keep their normal timeout even when
            // this one throws.
            mSession.setTimeOutMilliseconds(80000);
            response = QtsHttpConnection.setRequest(mSession, urlString, cancelController);

            // These response codes are turned into exceptions before the body is read. Every other
            // code falls through and is treated as XML content.
            switch (response.getResponseCode())
            {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
            }

            String xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] createPlaylistOnDMCPlayer xmlstring:" + xmlstring);

            // Integer.parseInt throws NumberFormatException when the status text isn't an integer.
            // That exception reaches the caller through the rethrowing catch.
            final int statusCode = Integer.parseInt(new QCL_CommonFunctions(xmlstring).getTagValue("status"));
            if(statusCode != 0){
                // Only status codes from -28 to -22 reach the caller unchanged. Any other non-zero
                // status becomes -1, so callers can rely on that range or -1.
                if(statusCode >= -28 && statusCode <= -22)
                    throw new QtsHttpPlayOnAirplayException(statusCode);
                else
                    throw new QtsHttpPlayOnAirplayException(-1);
            }
            else{
                // Once the server accepts the play request, a second request reads the player
                // status. The playlistTitle it returns is the name the other DMC methods expect as
                // playlistName.
                xmlstring = getPlayerStatusOnDMCPlayerResponse(dmcInfo, cancelController);
                QCL_CommonFunctions xmlParser =  new QCL_CommonFunctions(xmlstring);
                if (Integer.parseInt(xmlParser.getTagValue("status"))== 0){
                    return xmlParser.getTagValue("playlistTitle");
                } else {
                    throw new QtsHttpParameterInvalidException();
                }
            }
        }catch(Exception e)
        {
            throw e;
        }finally {
            // This runs on success, on failure and on cancellation alike. The raised timeout never
            // outlives the call.
            mSession.setTimeOutMilliseconds(mTimeout);
        }
    }

    /**
     * Deletes a playlist on the DMC player by name. Any non-zero status throws
     * QtsHttpParameterInvalidException.
     */
    @Override
    public void removePlaylistOnDMCPlayer(String playlistName, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try{
            QtsHttpResponse response;

            String httpString = mSession.isSecureConnection() ? "https://" : "http://";
            String portString = String.format("%s%s:%s", httpString, mSession.getHostName(), (mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum()));

            String urlString = String.format("%s/video/api/dmc.php?", portString)
                    + "sid=" + mSession.getSID();

            //action
            urlString += "&a=removePlaylist";

            //title
            urlString += "&t=" + playlistName;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removePlaylistOnDMCPlayer destUrl:" + urlString.replaceAll("sid=[^&]*", "sid=***"));

            response = QtsHttpConnection.setRequest(mSession, urlString, cancelController);

            switch (response.getResponseCode())
            {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
            }

            String xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removePlaylistOnDMCPlayer xmlstring:" + xmlstring);

            if(Integer.parseInt(new QCL_CommonFunctions(xmlstring).getTagValue("status")) != 0)
                throw new QtsHttpParameterInvalidException();
        }catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Appends videos to a named playlist. Only type 2 entries are sent, built the same way as in
     * createPlaylistOnDMCPlayer.
     */
    @Override
    public void addPlaylistItemOnDMCPlayer(String playlistName, ArrayList<VSMediaEntry> mediaList, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try{
            QtsHttpResponse response;

            String httpString = mSession.isSecureConnection() ? "https://" : "http://";
            String portString = String.format("%s%s:%s", httpString, mSession.getHostName(), (mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum()));

            String urlString = String.format("%s/video/api/dmc.php?", portString)
                    + "sid=" + mSession.getSID();

            //action
            urlString += "&a=batch_append_video";

            //playlist
            urlString += "&t=" + playlistName;

            //media list
            String media = "";
            for(int i = 0, index = 0; i < mediaList.size(); i++){
                index++;

                if(mediaList.get(i).getMediaType() == 2) {
                    if (index != mediaList.size()) {
                        media += "f[]=video|" + mediaList.get(i).getMediaId() + "&";
                    } else {
                        media += "f[]=video|" + mediaList.get(i).getMediaId();
                    }
                }
            }
            urlString += "&" + media;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] addPlaylistItemOnDMCPlayer destUrl:" + urlString.replaceAll("sid=[^&]*", "sid=***"));

            response = QtsHttpConnection.setRequest(mSession, urlString, cancelController);

            switch (response.getResponseCode())
            {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
            }

            String xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] addPlaylistItemOnDMCPlayer xmlstring:" + xmlstring);

            if(Integer.parseInt(new QCL_CommonFunctions(xmlstring).getTagValue("status")) != 0)
                throw new QtsHttpParameterInvalidException();
        }catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Removes one item by its position in the named playlist. A non-zero status throws.
     */
    @Override
    public void removePlaylistItemOnDMCPlayer(String playlistName, int playIndex, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try{
            QtsHttpResponse response;

            String httpString = mSession.isSecureConnection() ? "https://" : "http://";
            String portString = String.format("%s%s:%s", httpString, mSession.getHostName(), (mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum()));

            String urlString = String.format("%s/video/api/dmc.php?", portString)
                    + "sid=" + mSession.getSID();

            //action
            urlString += "&a=removeVideoFromPlaylist";

            //playlist
            urlString += "&t=" + playlistName;

            //index
            urlString += "&p=" + playIndex;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removePlaylistItemOnDMCPlayer destUrl:" + urlString.replaceAll("sid=[^&]*", "sid=***"));

            response = QtsHttpConnection.setRequest(mSession, urlString, cancelController);

            switch (response.getResponseCode())
            {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
            }

            String xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removePlaylistItemOnDMCPlayer xmlstring:" + xmlstring);

            if(Integer.parseInt(new QCL_CommonFunctions(xmlstring).getTagValue("status")) != 0)
                throw new QtsHttpParameterInvalidException();
        }catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Moves an item from oldPlayIndex to newPlayIndex. Both indexes are sent as given, with no
     * range check here.
     */
    @Override
    public void reorderPlaylistItemOnDMCPlayer(String playlistName, int oldPlayIndex, int newPlayIndex, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try{
            QtsHttpResponse response;

            String httpString = mSession.isSecureConnection() ? "https://" : "http://";
            String portString = String.format("%s%s:%s", httpString, mSession.getHostName(), (mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum()));

            String urlString = String.format("%s/video/api/dmc.php?", portString)
                    + "sid=" + mSession.getSID();

            //action
            urlString += "&a=reOrderContentPos";

            //playlist
            urlString += "&t=" + playlistName;

            //old play index
            urlString += "&op=" + oldPlayIndex;

            //new play index
            urlString += "&np=" + newPlayIndex;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] reorderPlaylistItemOnDMCPlayer destUrl:" + urlString.replaceAll("sid=[^&]*", "sid=***"));

            response = QtsHttpConnection.setRequest(mSession, urlString, cancelController);

            switch (response.getResponseCode())
            {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
            }

            String xmlstring = response.getContent();

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] reorderPlaylistItemOnDMCPlayer xmlstring:" + xmlstring);

            if(Integer.parseInt(new QCL_CommonFunctions(xmlstring).getTagValue("status")) != 0)
                throw new QtsHttpParameterInvalidException();
        }catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Reads one page of a playlist, with itemsPerPage entries per page. It returns an empty list
     * when the server reports no records or a non-zero status.
     */
    @Override
    public  ArrayList<VSMediaEntry> getPlaylistOnDMCPlayer(String playlistName, int page, int itemsPerPage, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try {
            QtsHttpResponse response;

            String httpString = mSession.isSecureConnection() ? "https://" : "http://";
            String portString = String.format("%s%s:%s", httpString, mSession.getHostName(), (mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum()));

            String urlString = String.format("%s/video/api/dmc.php?", portString)
                    + "sid=" + mSession.getSID();

            //action
            urlString += "&a=list_contents_detail";

            //playlist
            urlString += "&t=" + playlistName;

            //page
            urlString += "&p=" + page;

            //items per page
            urlString += "&c=" + itemsPerPage;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlaylistOnDMCPlayer destUrl:" + urlString.replaceAll("sid=[^&]*", "sid=***"));

            response = QtsHttpConnection.setRequest(mSession, urlString, cancelController);

            switch (response.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
            }

            String xmlstring = response.getContent();

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlaylistOnDMCPlayer xmlstring:" + xmlstring);

            ArrayList<VSMediaEntry> mediaList = new ArrayList<>();

            // getBytes() uses the platform default charset, and the parser reads the bytes back
            // with that charset.
            ByteArrayInputStream input = new ByteArrayInputStream(xmlstring.getBytes());
            SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // With no reader the method returns an empty list without parsing.
            if (xr != null) {
                // external entities are never loaded
                xr.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        // Any external entity resolves to an empty reader, so references expand to
                        // no text and nothing is fetched.
                        return new InputSource(new StringReader(""));
                    }
                });
                VSXmlMediaListParser detailsHandler = new VSXmlMediaListParser();
                xr.setContentHandler(detailsHandler);
                InputSource xmlinsrc = new InputSource();
                xmlinsrc.setByteStream(input);
                xr.parse(xmlinsrc);
                VSXmlMediaListResult xmlresult = detailsHandler.getXMLData();

                // A non-zero status here gives an empty list rather than an exception, unlike the
                // other DMC methods.
                if (xmlresult.getStatus().equals("0")) {
                    int recordCount = xmlresult.getItemCount();

                    if (recordCount > 0) {

                        for (int i = 0; i < recordCount; i++) {
                            VSMediaEntry entry = new VSMediaEntry();
                            // Each field list is used only when it is non-empty. A non-empty list
                            // must hold at least recordCount values, or get(i) throws
                            // IndexOutOfBoundsException.
                            entry.setAddToDbTime((xmlresult.getAddToDbTime().size() > 0) ? xmlresult.getAddToDbTime().get(i) : "");
                            // The numeric fields color level, file size, height and width are
                            // parsed without an empty check, so an empty value throws
                            // NumberFormatException. Rating is the only one where an empty string
                            // maps to 0.
                            entry.setColorLevel((xmlresult.getColorLevel().size() > 0) ? Integer.parseInt(xmlresult.getColorLevel().get(i)) : 0);
                            entry.setComment((xmlresult.getComment().size() > 0) ? xmlresult.getComment().get(i) : "");
                            entry.setDateCreated((xmlresult.getDateCreated().size() > 0) ? xmlresult.getDateCreated().get(i) : "");
                            entry.setDateModified((xmlresult.getDateModified().size() > 0) ? xmlresult.getDateModified().get(i) : "");
                            entry.setDateTime((xmlresult.getDateTime().size() > 0) ? xmlresult.getDateTime().get(i) : "");
                            entry.setDuration((xmlresult.getDuration().size() > 0) ? xmlresult.getDuration().get(i) : "");
                            entry.setFilename((xmlresult.getFileName().size() > 0) ? xmlresult.getFileName().get(i) : "");
                            entry.setFileSize((xmlresult.getFileSize().size() > 0) ? Long.parseLong(xmlresult.getFileSize().get(i)) : 0);
                            entry.setHeight((xmlresult.getHeight().size() > 0) ? Integer.parseInt(xmlresult.getHeight().get(i)) : 0);
                            entry.setMediaId((xmlresult.getId().size() > 0) ? xmlresult.getId().get(i) : "");
                            entry.setImportYearMonthDay((xmlresult.getImportYearMonthDay().size() > 0) ? xmlresult.getImportYearMonthDay().get(i) : "");
                            entry.setKeywords((xmlresult.getKeywords().size() > 0) ? xmlresult.getKeywords().get(i) : "");

                            // "folder" maps to 1 and "video" maps to 2. Any other type leaves the
                            // entry's default media type, so the DMC methods skip that entry.
                            if(xmlresult.getMediaType().size() > 0 && xmlresult.getMediaType().get(i).equals("folder")) {
                                entry.setMediaType(1);
                            }
                            else if(xmlresult.getMediaType().size() > 0 && xmlresult.getMediaType().get(i).equals("video")) {
                                entry.setMediaType(2);
                            }

                            entry.setMime((xmlresult.getMime().size() > 0) ? xmlresult.getMime().get(i) : "");
                            entry.setOrientation((xmlresult.getOrientation().size() > 0) ? xmlresult.getOrientation().get(i) : "");
                            // The path is the prefix joined directly to the file name, with no
                            // separator added. For example, "dir/" plus "clip.mp4" gives
                            // "dir/clip.mp4". The path is empty if either list is empty.
                            entry.setPath((xmlresult.getPrefix().size() > 0 && xmlresult.getFileName().size() > 0) ? xmlresult.getPrefix().get(i) + xmlresult.getFileName().get(i) : "");
                            entry.setPictureTitle((xmlresult.getPictureTitle().size() > 0) ? xmlresult.getPictureTitle().get(i) : "");
                            entry.setPrefix((xmlresult.getPrefix().size() > 0) ? xmlresult.getPrefix().get(i) : "");
                            entry.setRating((xmlresult.getRating().size() > 0 && !xmlresult.getRating().get(i).equals("")) ? Integer.parseInt(xmlresult.getRating().get(i)) : 0);
                            entry.setUid((xmlresult.getUid().size() > 0) ? xmlresult.getUid().get(i) : "");
                            entry.setWidth((xmlresult.getWidth().size() > 0) ? Integer.parseInt(xmlresult.getWidth().get(i)) : 0);
                            entry.setYearMonth((xmlresult.getYearMonth().size() > 0) ? xmlresult.getYearMonth().get(i) : "");
                            entry.setYearMonthDay((xmlresult.getYearMonthDay().size() > 0) ? xmlresult.getYearMonthDay().get(i) : "");

                            // An absent resolution list counts as available. Only the exact value
                            // "0" marks a resolution as missing.
                            entry.setHasV240p(xmlresult.getV240P().size() <= 0 || !xmlresult.getV240P().get(i).equals("0"));
                            entry.setHasV360p(xmlresult.getV360P().size() <= 0 || !xmlresult.getV360P().get(i).equals("0"));
                            entry.setHasV480p(xmlresult.getV480P().size() <= 0 || !xmlresult.getV480P().get(i).equals("0"));
                            entry.setHasV720p(xmlresult.getV720P().size() <= 0 || !xmlresult.getV720P().get(i).equals("0"));
                            entry.setHasV1080p(xmlresult.getV1080P().size() <= 0 || !xmlresult.getV1080P().get(i).equals("0"));

                            entry.setRealPath((xmlresult.getRealPath().size() > 0) ? xmlresult.getRealPath().get(i) : "");
                            // Projection follows the same rule. A missing list or any value other
                            // than "0" gives true.
                            entry.setProjectionType((xmlresult.getProjectionType().size() <= 0 || !xmlresult.getProjectionType().get(i).equals("0")));

                            mediaList.add(entry);
                        }
                    }
                }
            }

            return mediaList;
        } catch(Exception e)
        {
            throw e;
        }
    }

    /*
     * Class for Video Station QNAP apps.
     */

    /**
     * Get DMC media player status
     *
     * @param dmc
     * @param cancelController
     * @return
     * @throws Exception
     */
    @Override
    public VSDMCPlayerStatusEntry getPlayerStatusOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSDMCPlayerStatusEntry dmcPlayerStatus = new VSDMCPlayerStatusEntry();
            // Only the XML body is handled here; the request itself is made by
            // getPlayerStatusOnDMCPlayerResponse.
            String xmlString = getPlayerStatusOnDMCPlayerResponse(dmc, cancelController);
            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            // A status of -4 raises QtsHttpRenderNotFoundException and 0 is success. Any other
            // value raises QtsHttpParameterInvalidException. If the status tag is missing or not a
            // number, parseInt throws NumberFormatException before any of these checks run.
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status == -4) {
                throw new QtsHttpRenderNotFoundException();
            } else if (status == 0) {
                dmcPlayerStatus.setDeviceName(xmlParser.getTagValue("deviceName"));
                dmcPlayerStatus.setPlayerType(xmlParser.getTagValue("playerType"));
                String playerStatus = xmlParser.getTagValue("playerState");
                // The player state is matched case-insensitively: "play" gives 0, "stop" gives 1
                // and "pause" gives 2. Any other text leaves the state at whatever a new
                // VSDMCPlayerStatusEntry starts with.
                if (playerStatus.toLowerCase().equals("play")) {
                    dmcPlayerStatus.setPlayerState(0);
                } else if (playerStatus.toLowerCase().equals("stop")) {
                    dmcPlayerStatus.setPlayerState(1);
                } else if (playerStatus.toLowerCase().equals("pause")) {
                    dmcPlayerStatus.setPlayerState(2);
                }
                String playerMode = xmlParser.getTagValue("playMode");
                // "normal" maps to 0 and "repeat" to 1, the same numbers setPlayModeOnDMCPlayer
                // takes. Any other text leaves the play mode at the entry's default.
                if (playerMode.toLowerCase().equals("normal")) {
                    dmcPlayerStatus.setPlayMode(0);
                } else if (playerMode.toLowerCase().equals("repeat")) {
                    dmcPlayerStatus.setPlayMode(1);
                }
                dmcPlayerStatus.setPlaylistTitle(xmlParser.getTagValue("playlistTitle"));
                dmcPlayerStatus.setAppType(xmlParser.getTagValue("appType"));
                dmcPlayerStatus.setTrackType(xmlParser.getTagValue("trackType"));
                dmcPlayerStatus.setTrackContent(xmlParser.getTagValue("trackContent"));
                dmcPlayerStatus.setTrackContentType(xmlParser.getTagValue("trackContentType"));
                dmcPlayerStatus.setCurrTrack(xmlParser.getTagValue("currTrack"));
                dmcPlayerStatus.setTotalTracks(xmlParser.getTagValue("totalTracks"));
                dmcPlayerStatus.setCurrentTime(xmlParser.getTagValue("currTime"));
                dmcPlayerStatus.setTotalTime(xmlParser.getTagValue("totalTime"));
                dmcPlayerStatus.setPlaylistOwner(xmlParser.getTagValue("playlistOwner"));
                dmcPlayerStatus.setPlaylistTag(xmlParser.getTagValue("playlistTag"));
                dmcPlayerStatus.setVolume(xmlParser.getTagValue("volume"));
                String mute = xmlParser.getTagValue("mute");
                // Only "on" and "off" change the mute flag, matching the m=on and m=off values
                // that setMuteOnDMCPlayer sends. Anything else keeps the entry's default.
                if (mute.toLowerCase().equals("on")) {
                    dmcPlayerStatus.setIsMute(true);
                } else if (mute.toLowerCase().equals("off")) {
                    dmcPlayerStatus.setIsMute(false);
                }
                dmcPlayerStatus.setCurrentExtSubtitle(xmlParser.getTagValue("currentExternalSubtitle"));
                dmcPlayerStatus.setCurrentAutoSubtitle(xmlParser.getTagValue("currentAutoSubtitle"));
                String subtitleSize = xmlParser.getTagValue("subtitleSize");
                // An absent or empty size is skipped, so the entry keeps its default. A non-empty
                // value that is not a number still throws NumberFormatException.
                if (subtitleSize != null && !subtitleSize.isEmpty()) {
                    dmcPlayerStatus.setSubtitleSize(Integer.parseInt(subtitleSize));
                }
                dmcPlayerStatus.setSubtitleColor(xmlParser.getTagValue("subtitleColor"));
                dmcPlayerStatus.setSubtitleEncoding(xmlParser.getTagValue("subtitleEncoding"));
                String subtitleSeek = xmlParser.getTagValue("subtitleSeek");
                // Follows the same rule as subtitleSize: parsed only when present and non-empty.
                if (subtitleSeek != null && !subtitleSeek.isEmpty()) {
                    dmcPlayerStatus.setSubtitleSeek(Integer.parseInt(subtitleSeek));
                }
            } else {
                throw new QtsHttpParameterInvalidException();
            }
            // This point is reached only for status 0; every other status has already thrown.
            return dmcPlayerStatus;
        } catch (Exception e) {
            // Exceptions are rethrown unchanged, so callers can tell render-not-found, parameter
            // errors and parse failures apart by type.
            throw e;
        }
    }

    /**
     * Stop DMC media player
     *
     * @param dmc
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void stopOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception {
        // The login check runs before any URL is built, so a logged-out session fails with
        // QtsHttpNotAuthorizedException without a request being sent. The same guard opens every
        // DMC command below.
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            // The port has to match the scheme: a secure session uses getSSLPortNum(), a plain one
            // getPortNum(). Mixing them would send HTTPS to the HTTP port or HTTP to the SSL port.
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            // httpUrl ends with '?', so sid is appended without a leading '&' and every later
            // parameter with one.
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            // The final URL has the form ".../video/api/dmc.php?sid=<sid>&a=stop&d=<deviceID>".
            // The other DMC commands differ only in the a value and any extra parameter.
            destUrl = httpUrl + "&a=stop";
            destUrl += "&d=" + dmc.getDeviceID();
            // The regex replaces everything from "sid=" up to the next '&'. So "sid=abc123&a=stop"
            // is logged as "sid=***&a=stop", and this line does not write the session ID to the
            // log.
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] stopOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            // Response codes are checked before the body is read. 102 becomes an SSL certificate
            // error, 101 becomes server-not-exist, and 84 and 96 become a plain QtsHttpException.
            // Any other code falls through, and the XML status in the body decides the outcome.
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] stopOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            // A non-zero status means the command was rejected. On success the method returns with
            // no value.
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            // Rethrows unchanged, so callers see the specific exception type raised above.
            throw e;
        }
    }

    /**
     * Pause DMC media player.
     *
     * @param dmc
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void pauseOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            // The request is the same as in stopOnDMCPlayer, with the action set to "pause".
            destUrl = httpUrl + "&a=pause";
            destUrl += "&d=" + dmc.getDeviceID();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] pauseOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] pauseOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            // As in stopOnDMCPlayer, any non-zero status raises QtsHttpParameterInvalidException.
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Play DMC media player
     *
     * @param dmc
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void playOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            // The request is the same as in stopOnDMCPlayer, with the action set to "play".
            destUrl = httpUrl + "&a=play";
            destUrl += "&d=" + dmc.getDeviceID();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Jump to assigned media on DMC media player
     *
     * @param dmc
     * @param offset
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void jumpToMediaOnDMCPlayer(final VSDMCEntry dmc, int offset, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            destUrl = httpUrl + "&a=jump";
            destUrl += "&d=" + dmc.getDeviceID();
            // The offset is appended as written with no range check here, so -1 becomes "&o=-1".
            destUrl += "&o=" + offset;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] jumpToMediaOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] jumpToMediaOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            // A non-zero status, for example from an offset the server does not accept, raises
            // QtsHttpParameterInvalidException.
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Seek to the assigned time of media on DMC media player
     *
     * @param dmc
     * @param seekTime
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void playSeekOnDMCPlayer(final VSDMCEntry dmc, int seekTime, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            destUrl = httpUrl + "&a=seek";
            destUrl += "&d=" + dmc.getDeviceID();
            // seekTime is sent unchanged as s, so 90 becomes "&s=90"; no bounds are applied here.
            destUrl += "&s=" + seekTime;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playSeekOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playSeekOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Set Volume
     *
     * @param dmc
     * @param value
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void setVolumeOnDMCPlayer(final VSDMCEntry dmc, int value, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            destUrl = httpUrl + "&a=setVolume";
            destUrl += "&d=" + dmc.getDeviceID();
            // The volume is sent unchanged as v with no clamping here, so 150 is sent as "&v=150".
            destUrl += "&v=" + value;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setVolumeOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setVolumeOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Set mute of DMC media player
     *
     * @param dmc
     * @param isMute
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void setMuteOnDMCPlayer(final VSDMCEntry dmc, boolean isMute, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            destUrl = httpUrl + "&a=setMute";
            destUrl += "&d=" + dmc.getDeviceID();
            // Sends "on" or "off" as m, the same words getPlayerStatusOnDMCPlayer reads back from
            // the mute tag.
            if (isMute){
                destUrl += "&m=on";
            } else {
                destUrl += "&m=off";
            }
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMuteOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMuteOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Set playing mode
     *
     * @param dmc
     * @param playMode
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void setPlayModeOnDMCPlayer(final VSDMCEntry dmc, int playMode, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            destUrl = httpUrl + "&a=setPlayMode";
            destUrl += "&d=" + dmc.getDeviceID();
            // Only 1 selects REPEAT; 0 and every other value fall back to NORMAL. These are the 0
            // and 1 that getPlayerStatusOnDMCPlayer produces from the playMode tag, so a mode read
            // from the player can be passed straight back.
            if (playMode == 1){
                destUrl += "&m=REPEAT";
            } else {
                destUrl += "&m=NORMAL";
            }
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setPlayModeOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setPlayModeOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Play next media
     *
     * @param dmc
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void playNextOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            // The request is the same as in stopOnDMCPlayer, with the action set to "next".
            destUrl = httpUrl + "&a=next";
            destUrl += "&d=" + dmc.getDeviceID();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playNextOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playNextOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Play previous media
     *
     * @param dmc
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void playPreviousOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            // The request is the same as in stopOnDMCPlayer, with the action set to "prev".
            destUrl = httpUrl + "&a=prev";
            destUrl += "&d=" + dmc.getDeviceID();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playPreviousOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playPreviousOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /*
     * Every request is built from mSession's scheme, host, port and SID, so the session must be
     * configured and logged in before these calls.
     */

    @Override
    public void showPasscodeOnAirPlay(VSDMCEntry dmcEntry, QtsHttpCancelController httpCancelCtrl) throws Exception {
        // Throws before any request is built when there is no login.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());
            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("%s/video/api/dmc.php?",requestString);
            paramsString += String.format("sid=%s", mSession.getSID());
            paramsString += "&a=start_pairing_airplay";
            paramsString += "&d=" + dmcEntry.getDeviceID();
            destUrl = paramsString;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] showPasscodeOnAirPlay destUrl:"+destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl,httpCancelCtrl);
            int responseCode = response.getResponseCode();
            String xmlString;
            QCL_CommonFunctions commonFunc;

            switch (responseCode) {
                // default runs for every code other than 84, 96, 101 and 102, including a normal
                // reply; placing it first in the switch does not change that. The status tag must
                // hold an integer. 0 is success, any other value throws
                // QtsHttpParameterInvalidException, and non-numeric text makes parseInt throw
                // NumberFormatException.
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] showPasscodeOnAirPlay xmlstring:"+xmlString);
                    commonFunc = new QCL_CommonFunctions(xmlString);
                    int status = Integer.parseInt(commonFunc.getTagValue("status"));
                    if (status != 0) {
                        throw new QtsHttpParameterInvalidException();
                    }
                    break;
                // These four codes become exceptions without the body being read.
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
        }
        catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void verifyPasscodeOnAirPlay(VSDMCEntry dmcEntry, String passcode,
            QtsHttpCancelController httpCancelCtrl) throws Exception {
        // Throws before any request is built when there is no login.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());
            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("%s/video/api/dmc.php?",requestString);
            paramsString += String.format("sid=%s", mSession.getSID());
            paramsString += "&a=pairing_airplay";
            paramsString += "&d=" + dmcEntry.getDeviceID();
            paramsString += "&code=" + passcode;
            destUrl = paramsString;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] verifyPasscodeOnAirPlay destUrl:"+destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl,httpCancelCtrl);
            int responseCode = response.getResponseCode();
            String xmlString;
            QCL_CommonFunctions commonFunc;

            switch (responseCode) {
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] verifyPasscodeOnAirPlay xmlstring:"+xmlString);
                    commonFunc = new QCL_CommonFunctions(xmlString);
                    int status = Integer.parseInt(commonFunc.getTagValue("status"));
                    if (status != 0) {
                        throw new QtsHttpParameterInvalidException();
                    }
                    break;
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Set auto subtitle on DMC player.
     *
     * @throws Exception error
     */
    @Override
    public void setAutoSubtitleOnDMCPlayer(VSDMCEntry dmcEntry, int actionId, boolean isAutoSubtitleOn, QtsHttpCancelController httpCancelCtrl) throws Exception {
        // Throws before the timeout is raised, so the finally block never runs on this path.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());
            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("%s/video/api/dmc.php?",requestString);
            paramsString += String.format("sid=%s", mSession.getSID());
            paramsString += "&a=set_auto_caption";
            paramsString += "&d=" + dmcEntry.getDeviceID();
            paramsString += "&s=" + actionId;
            if(isAutoSubtitleOn)
                paramsString += "&auto_caption=1"; //Enable
            else
                paramsString += "&auto_caption=0"; //Disable

            destUrl = paramsString;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setAutoSubtitleOnDMCPlayer destUrl:"+destUrl);
            // The timeout is set on the session itself, so it applies to everything sent through
            // mSession until the finally block resets it to mTimeout. 80000 ms is 80 s.
            mSession.setTimeOutMilliseconds(80000);

            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl,httpCancelCtrl);
            int responseCode = response.getResponseCode();
            String xmlString;
            QCL_CommonFunctions commonFunc;

            switch (responseCode) {
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setAutoSubtitleOnDMCPlayer xmlstring:"+xmlString);
                    commonFunc = new QCL_CommonFunctions(xmlString);
                    int status = Integer.parseInt(commonFunc.getTagValue("status"));
                    if (status != 0) {
                        throw new QtsHttpParameterInvalidException();
                    }
                    break;
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // Restores the session timeout after the 80000 ms override, whether the request
            // succeeds, throws on a status or is cancelled. Without it, every later request on
            // this shared session would keep the 80 s limit.
            mSession.setTimeOutMilliseconds(mTimeout);
        }
    }

    @Override
    public void setSubtitleOnDMCPlayer(VSDMCEntry dmcEntry, VSMediaEntry mediaEntry, VSSubtitleEntry subtitleEntry, int actionId, int subtitlePosition, String subtitleName, int subtitleSize, String subtitleColor, QtsHttpCancelController httpCancelCtrl) throws Exception {
        // Throws before the timeout is raised, so the finally block never runs on this path.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());
            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("%s/video/api/dmc.php?",requestString);
            paramsString += String.format("sid=%s", mSession.getSID());
            paramsString += "&a=set_caption";
            paramsString += "&d=" + dmcEntry.getDeviceID();
            paramsString += "&s=" + actionId;
            paramsString += "&f=" + mediaEntry.getMediaId();
            // Only the file name is URL-encoded here; the other values go into the query as they
            // are.
            paramsString += "&filename=" + URLEncoder.encode(subtitleEntry.getFileName(),"UTF-8");
            paramsString += "&ss=" + subtitlePosition;
            paramsString += "&e=" + subtitleName;
            paramsString += "&subtitle_size=" + subtitleSize;
            paramsString += "&subtitle_color=" + subtitleColor;
            destUrl = paramsString;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setSubtitleOnDMCPlayer destUrl:"+destUrl);
            // 80000 ms (80 s) for this request only; the finally block below resets it.
            mSession.setTimeOutMilliseconds(80000);

            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl,httpCancelCtrl);
            int responseCode = response.getResponseCode();
            String xmlString;
            QCL_CommonFunctions commonFunc;

            switch (responseCode) {
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setSubtitleOnDMCPlayer xmlstring:"+xmlString);
                    commonFunc = new QCL_CommonFunctions(xmlString);
                    int status = Integer.parseInt(commonFunc.getTagValue("status"));
                    if (status != 0) {
                        throw new QtsHttpParameterInvalidException();
                    }
                    break;
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // Same restore as in setAutoSubtitleOnDMCPlayer; keep the set and the reset paired if
            // either one moves.
            mSession.setTimeOutMilliseconds(mTimeout);
        }
    }

    @Override
    public ArrayList<VSSubtitleEntry> getSubtitleInfoList(VSMediaEntry mediaEntry, QtsHttpCancelController httpCancelCtrl) throws Exception {
        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());

            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("a=captionexist&sid=%s&f=%s",mSession.getSID(),mediaEntry.getMediaId());
            destUrl = String.format("%s/video/api/video.php?",requestString) + paramsString;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSubtitleInfoList destUrl:"+destUrl);

            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl,httpCancelCtrl);
            String xmlString = null;

            switch (response.getResponseCode()) {
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSubtitleInfoList xmlstring:"+xmlString);
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
                    SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
                    SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
                    XMLReader myXMLReader = mySAXParser.getXMLReader();

                    // A null reader is reported as null, the same as a non-zero status.
                    if (null == myXMLReader) {
                        return null;
                    }

                    // External entities in the reply are never loaded
                    myXMLReader.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            // Each external entity resolves to empty text, so the parse goes on
                            // without it instead of failing.
                            return new InputSource(new StringReader(""));
                        }
                    });
                    VSXmlSubtitleInfoListParser parser = new VSXmlSubtitleInfoListParser();
                    myXMLReader.setContentHandler(parser);
                    InputSource infoSource = new InputSource();
                    infoSource.setByteStream(inputStream);
                    myXMLReader.parse(infoSource);
                    VSXmlSubtitleInfoListResult SubtitleInfoListResult = VSXmlSubtitleInfoListParser.getXMLData();
                    // Only status "0" yields a list, which may be empty. Any other status falls
                    // through to return null, so callers must tell null (failure) apart from an
                    // empty list (no subtitles).
                    if (SubtitleInfoListResult.getStatus().equals("0"))
                    {
                        ArrayList<VSSubtitleEntry> subtitleEntryArrayList = new ArrayList<VSSubtitleEntry>();
                        VSSubtitleEntry subtitle;

                        int tListSize = SubtitleInfoListResult.getItemCount();
                        for (int i=0;i<tListSize;i++)
                        {
                            // Entries with a null or empty file name are dropped, so the returned
                            // list can be shorter than getItemCount().
                            if(SubtitleInfoListResult.getFileName().get(i) != null && !SubtitleInfoListResult.getFileName().get(i).isEmpty()) {
                                subtitle = new VSSubtitleEntry();
                                // Each per-field list is either empty, which gives the default
                                // shown here, or must hold an entry for every item up to
                                // getItemCount().
                                subtitle.setFileName(SubtitleInfoListResult.getFileName().size() > 0 ? SubtitleInfoListResult.getFileName().get(i) : "");
                                // An empty status list defaults to "1", not "".
                                subtitle.setSubtitleStatus(SubtitleInfoListResult.getSubtitleStatus().size() > 0 ? SubtitleInfoListResult.getSubtitleStatus().get(i) : "1");
                                // An empty track list defaults to track 0.
                                subtitle.setTrackId(SubtitleInfoListResult.getTrackId().size() > 0 ? SubtitleInfoListResult.getTrackId().get(i) : 0);
                                subtitle.setTrackLang(SubtitleInfoListResult.getTrackLang().size() > 0 ? SubtitleInfoListResult.getTrackLang().get(i) : "");
                                subtitle.setTrackCodec(SubtitleInfoListResult.getTrackCodec().size() > 0 ? SubtitleInfoListResult.getTrackCodec().get(i) : "");

                                // Server type strings map to "import" 2, "same_folder" 0,
                                // "embedded" 100 and "download" 1. An unknown string or an empty
                                // type list gives -1.
                                if(SubtitleInfoListResult.getType().size() > 0){
                                    switch(SubtitleInfoListResult.getType().get(i)){
                                        case "import": subtitle.setType(2);                break;
                                        case "same_folder": subtitle.setType(0);           break;
                                        case "embedded": subtitle.setType(100);            break;
                                        case "download": subtitle.setType(1);              break;
                                        default: subtitle.setType(-1);
                                    }
                                }
                                else {
                                    subtitle.setType(-1);
                                }

                                subtitleEntryArrayList.add(subtitle);
                            }
                        }
                        return subtitleEntryArrayList;
                    }

                    break;
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            // Reached only for a status other than "0".
            return null;
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Composite downloadSubtitleUrl depending on the SID, entry, subtitleEntry and startTime.
     *
     */
    @Override
    public String getDownloadSubtitleUrl(VSMediaEntry mediaEntry, VSSubtitleEntry subtitleEntry, long startTime, String subtitleName){
        // No login, a null entry or any exception while building gives "", never null, so callers
        // check for an empty string.
        if( !isLogin() || (mediaEntry == null) || (subtitleEntry == null) ) {
            return "";
        }

        try {

            String requestString, httpString, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());

            // The file name is URL-encoded so that spaces and reserved characters survive in the
            // query.
            String filename = URLEncoder.encode(subtitleEntry.getFileName(),"UTF-8");

            // startTime goes into ss as a plain number; startTime 1500 gives "ss=1500".
            paramsString = String.format("a=caption&mode=dl&vt=srt&sid=%s&ss=%s&f=%s&filename=%s&from=gphone&e=%s", mSession.getSID(), startTime, mediaEntry.getMediaId(), filename, subtitleName);
            requestString = String.format("%s%s:%s/video/api/video.php?", httpString, mSession.getHostName(), connectionPort);

            return requestString + paramsString;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Download subtitle and store the file to destPath.
     *
     * @throws Exception error
     */
    @Override
    public File downloadSubtitle(VSMediaEntry mediaEntry, VSSubtitleEntry subtitleEntry, String destPath, long startTime, String subtitleName, QtsHttpCancelController httpCancelCtrl) throws Exception {
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSubtitle destPath:"+destPath);

        // destPath must contain File.separatorChar. With none, lastIndexOf gives -1 and substring
        // throws before the try is entered. For "/sdcard/sub/a.srt" the parent is "/sdcard/sub".
        String parentDir = destPath.substring(0, destPath.lastIndexOf(File.separatorChar));
        File desFile = new File(destPath);
        File parentFile = new File(parentDir);

        // Deleting first lets createNewFile succeed for a path that already held a file. Parent
        // folders are made only when the file was absent, because an existing file means they
        // already exist.
        try {
            /*delete the destination file if it exists, otherwise create its parent folders*/
            if (desFile.exists()) {
                desFile.delete();
            }
            else{
                parentFile.mkdirs();
            }
            // The download runs only when the file was created; desFile is returned either way.
            if (desFile.createNewFile()) {
                // Same query as getDownloadSubtitleUrl; change both together so the built URL and
                // this download fetch the same subtitle.
                String paramsString = String.format("a=caption&mode=dl&vt=srt&sid=%s&ss=%s&f=%s&filename=%s&from=gphone&e=%s", mSession.getSID(), startTime, mediaEntry.getMediaId(), URLEncoder.encode(subtitleEntry.getFileName(),"UTF-8"), subtitleName);
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSubtitle paramsData:"+paramsString);
                // Progress is not reported; the listener is there only to satisfy the call.
                QtsHttpConnection.doDownloadFile(mSession, destPath,"video/api/video.php",paramsString,httpCancelCtrl, new IQtsHttpTransferedProgressListener() {
                    @Override
                    public void onProgress(long transferred) {

                    }
                });
            }
            return desFile;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public ArrayList<VSSearchSubtitleEntry> getSearchSubtitleInfoList(VSMediaEntry mediaEntry, String subtitleName, QtsHttpCancelController httpCancelCtrl) throws Exception {
        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());

            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("a=search_caption&sid=%s&f=%s",mSession.getSID(),mediaEntry.getMediaId());
            destUrl = String.format("%s/video/api/video.php?",requestString) + paramsString;
            // An empty subtitleName leaves out the k parameter. subtitleName must not be null,
            // since equals is called on it.
            if(!subtitleName.equals(""))destUrl += "&k=" + URLEncoder.encode(subtitleName,"UTF-8");

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleInfoList destUrl:"+destUrl);

            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl,httpCancelCtrl);
            String xmlString = null;

            switch (response.getResponseCode()) {
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleInfoList xmlstring:"+xmlString);
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
                    SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
                    SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
                    XMLReader myXMLReader = mySAXParser.getXMLReader();

                    if (null == myXMLReader) {
                        return null;
                    }

                    // External entities in the reply are never loaded
                    myXMLReader.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    VSXmlSearchSubtitleInfoListParser parser = new VSXmlSearchSubtitleInfoListParser();
                    myXMLReader.setContentHandler(parser);
                    InputSource infoSource = new InputSource();
                    infoSource.setByteStream(inputStream);
                    myXMLReader.parse(infoSource);
                    VSXmlSearchSubtitleInfoListResult SubtitleInfoListResult = VSXmlSearchSubtitleInfoListParser.getXMLData();
                    // Same status rule as getSubtitleInfoList: any status but "0" ends in null.
                    if (SubtitleInfoListResult.getStatus().equals("0"))
                    {
                        ArrayList<VSSearchSubtitleEntry> subtitleEntryArrayList = new ArrayList<VSSearchSubtitleEntry>();
                        VSSearchSubtitleEntry subtitle;

                        int tListSize = SubtitleInfoListResult.getItemCount();
                        for (int i=0;i<tListSize;i++)
                        {
                            // Unlike getSubtitleInfoList, every item is kept; there is no
                            // file-name filter.
                            subtitle = new VSSearchSubtitleEntry();
                            subtitle.setFileName(SubtitleInfoListResult.getMovieName().size()>0?SubtitleInfoListResult.getMovieName().get(i):"");
                            subtitle.setType(SubtitleInfoListResult.getType().size()>0?SubtitleInfoListResult.getType().get(i):"");
                            subtitle.setLanguage(SubtitleInfoListResult.getLanguage().size()>0?SubtitleInfoListResult.getLanguage().get(i):"");
                            subtitle.setSites(SubtitleInfoListResult.getSites().size()>0?SubtitleInfoListResult.getSites().get(i):"");
                            subtitle.setUrl(SubtitleInfoListResult.getUrl().size()>0?SubtitleInfoListResult.getUrl().get(i):"");
                            subtitleEntryArrayList.add(subtitle);
                        }
                        return subtitleEntryArrayList;
                    }
                    break;
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            // Reached only for a status other than "0".
            return null;
        }
        catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void downloadSearchSubtitle(VSMediaEntry mediaEntry, VSSearchSubtitleEntry subtitleEntry, QtsHttpCancelController httpCancelCtrl) throws Exception {

        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());

            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("a=download_caption&sid=%s&f=%s&url=%s",mSession.getSID(),mediaEntry.getMediaId(),subtitleEntry.getUrl());
            destUrl = String.format("%s/video/api/video.php?",requestString) + paramsString;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSearchSubtitle destUrl:"+destUrl);

            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, httpCancelCtrl);
            String xmlString;
            QCL_CommonFunctions commonFunc;

            int responseCode = response.getResponseCode();

            switch (responseCode) {
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSearchSubtitle xmlstring:"+xmlString);
                    commonFunc = new QCL_CommonFunctions(xmlString);
                    // Same rule as the other dmc and video calls: 0 is success, anything else
                    // throws QtsHttpParameterInvalidException.
                    if(Integer.parseInt(commonFunc.getTagValue("status"))!=0){
                        throw new QtsHttpParameterInvalidException();
                    }
                break;
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
        }
        catch (Exception e) {
            throw e;
        }

    }

    /*
     * Video Station client built on one QtsHttpSession. Each call builds a GET URL from the session's
     * scheme, host, port and SID. It then rejects the listed response codes before parsing XML or
     * JSON.
     */

    @Override
    public VSSearchSubtitleSetting getSearchSubtitleSettings(QtsHttpCancelController cancelController) throws Exception {
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=get_subtitle_config";
            String strSID = "&sid=" + mSession.getSID();
            url += "/video/api/utility.php?" + a + strSID;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleSettings destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            // Codes 84 and 96 become a generic QtsHttpException, and 101 and 102 become their
            // specific exceptions. Every other code, success included, falls through to parsing
            // the body.
            switch (httpResponse.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = httpResponse.getContent();
            // the reply carries the subtitle service password, so its content is not logged
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleSettings xmlstring received");
            // getBytes uses the default charset, which is UTF-8 on Android.
            ByteArrayInputStream is = new ByteArrayInputStream(xmlstring.getBytes());

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // If the parser yields no reader, nothing is parsed and the method falls through to
            // its null or empty result.
            if (null != xr) {
                // external entities are never loaded
                xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                VSXmlSearchSubtitleSettingParser myXMLHandler = new VSXmlSearchSubtitleSettingParser();
                xr.setContentHandler(myXMLHandler);
                InputSource inStream = new InputSource();
                inStream.setByteStream(is);
                xr.parse(inStream);
                VSXmlSearchSubtitleSettingResult vssst = myXMLHandler.getXMLData();
                // Any status other than "0" returns null rather than throwing.
                if (vssst.getStatus().equals("0")) {
                    VSSearchSubtitleSetting vsSubtitleSettings = new VSSearchSubtitleSetting();
                    // Only "1" counts as true; any other value, including "", gives false.
                    vsSubtitleSettings.setSearchEnable(vssst.getEnable().equals("1") ? true : false);
                    vsSubtitleSettings.setLoginAccount(vssst.getLogin().equals("1") ? true : false);
                    vsSubtitleSettings.setLoginId(vssst.getId());
                    vsSubtitleSettings.setPassword(vssst.getPw());
                    // setLangs is called once per parsed language, in parse order.
                    for (int i = 0; i < vssst.getLangs().size(); i++) {
                        vsSubtitleSettings.setLangs(vssst.getLangs().get(i));
                    }
                    return vsSubtitleSettings;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        // Reached when no XMLReader is available or the status is not "0".
        return null;
    }

    /**
     * Reads the saved position, subtitle and encoding for one media id. Any status other than 0
     * throws QtsHttpParameterInvalidException.
     */
    @Override
    public VSPlayProgressEntry getPlayProgress(VSMediaEntry mediaEntry, QtsHttpCancelController cancelController) throws Exception {
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=recall_play_progress";
            String strSID = "&sid=" + mSession.getSID();
            String f = "&f=" + mediaEntry.getMediaId();
            url += "/video/api/video.php?" + a + strSID + f;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlayProgress destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlayProgress xmlstring:" + xmlstring);
            QCL_CommonFunctions xmlFunction = new QCL_CommonFunctions(xmlstring);
            // parseInt throws NumberFormatException when the status value is not an integer, and
            // it propagates to the caller.
            int status = Integer.parseInt(xmlFunction.getTagValue("status"));
            // The entry is built before the status check but is returned only when status is 0.
            VSPlayProgressEntry playProgressEntry = new VSPlayProgressEntry();
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
            // An empty progress tag reads as 0.0f; otherwise the text is parsed, e.g. "95.5" gives
            // 95.5f.
            playProgressEntry.setProgress(xmlFunction.getTagValue("progress").equals("") ? 0.0f : Float.parseFloat(xmlFunction.getTagValue("progress")));
            playProgressEntry.setSubtitle(xmlFunction.getTagValue("subtitle"));
            playProgressEntry.setEncoding(xmlFunction.getTagValue("encoding"));
            return playProgressEntry;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void setPlayProgress(VSMediaEntry mediaEntry, VSPlayProgressEntry playProgressEntry, QtsHttpCancelController cancelController) throws Exception {
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=save_play_progress";
            String strSID = "&sid=" + mSession.getSID();
            String f = "&f=" + mediaEntry.getMediaId();
            // Form-encoded as UTF-8, so a subtitle name "my sub.srt" is sent as "my+sub.srt".
            String filename = "&filename=" + URLEncoder.encode(playProgressEntry.getSubtitle(), "UTF-8");
            // A negative progress is sent as zero; other values are appended as they are.
            String ss = "&ss=" + (playProgressEntry.getProgress() < 0 ? 0 : playProgressEntry.getProgress());
            String e = "&e=" + playProgressEntry.getEncoding();
            url += "/video/api/video.php?" + a + strSID + f + filename + ss + e;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setPlayProgress destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setPlayProgress xmlstring:" + xmlstring);
            QCL_CommonFunctions xmlFunction = new QCL_CommonFunctions(xmlstring);
            // parseInt throws NumberFormatException when a tag value is not an integer, and it
            // propagates to the caller unchanged.
            int status = Integer.parseInt(xmlFunction.getTagValue("status"));
            int saveProgress = Integer.parseInt(xmlFunction.getTagValue("save_progress"));
            // Success needs both status 0 and save_progress 1; any other pair throws
            // QtsHttpParameterInvalidException.
            if (status != 0 || saveProgress != 1) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void keepHlsAlive(VSMediaEntry mediaEntry, long hlsTid, QtsHttpCancelController cancelController) throws Exception {
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=display";
            String strSID = "&sid=" + mSession.getSID();
            String vt = "&vt=" + "keep_HLS_alive";
            String f = "&f=" + mediaEntry.getMediaId();
            String tid = "&tid=" + hlsTid;
            url += "/video/api/video.php?" + a + strSID + vt + f + tid;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] keepHlsAlive destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] keepHlsAlive xmlstring:" + xmlstring);
            QCL_CommonFunctions xmlFunction = new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlFunction.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void stopHlsAlive(VSMediaEntry mediaEntry, long hlsTid, QtsHttpCancelController cancelController) throws Exception {
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=display";
            String strSID = "&sid=" + mSession.getSID();
            String vt = "&vt=" + "INTERRUPT_HLS";
            String f = "&f=" + mediaEntry.getMediaId();
            String tid = "&tid=" + hlsTid;
            url += "/video/api/video.php?" + a + strSID + vt + f + tid;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] stopHlsAlive destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] stopHlsAlive xmlstring:" + xmlstring);
            QCL_CommonFunctions xmlFunction = new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlFunction.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public boolean addShareFolder(String name, boolean isVolume, int id, QtsHttpCancelController cancelController) throws Exception {
        // A null or empty name returns false without any request.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Ids below 1 are raised to 1, so 0 and -4 both send 1.
        if (id < 1) {
            id = 1;
        }
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String encodedName = URLEncoder.encode(name, "UTF-8");
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] addShareFolder nsfn:" + encodedName);
            String a = "a=create_share_folder";
            String strSID = "&sid=" + mSession.getSID();
            String nsfn = "&nsfn=" + encodedName;
            String json = "&json=1";
            String idStr;
            // The same id goes out as volumeValue for a volume or as poolID otherwise, e.g. id 3
            // with isVolume false adds "&poolID=3".
            if (isVolume) {
                idStr = "&volumeValue=" + String.format("%d", id);
            } else {
                idStr = "&poolID=" + String.format("%d", id);
            }
            url += "/video/api/utility.php?" + a + strSID + nsfn + json + idStr;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] addShareFolder destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            String jsonString = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] addShareFolder jsonString:" + jsonString);
            // An empty body falls through to false; true needs a status key whose value is "0".
            if (!TextUtils.isEmpty(jsonString)) {
                QCL_JsonParser xmlFunction = new QCL_JsonParser(jsonString);
                if (xmlFunction.hasTagValue("status") && xmlFunction.getTagValue("status").equals("0")) {
                    return true;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return false;
    }

    @Override
    public boolean setMMCSource(String path, QtsHttpCancelController cancelController) throws Exception {
        // A null or empty path returns false without any request.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String encodedPath = URLEncoder.encode(path, "UTF-8");
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMMCSource fp:" + encodedPath);
            String a = "a=add_mf";
            String strSID = "&sid=" + mSession.getSID();
            String fp = "&fp=" + encodedPath;
            // vt and aa are fixed at 0 and 1 on every call.
            String vt = "&vt=" + "0";
            String aa = "&aa=" + "1";
            String json = "&json=1";
            url += "/video/api/utility.php?" + a + strSID + fp + vt + aa + json;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMMCSource destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            String jsonString = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMMCSource jsonString:" + jsonString);
            // An empty body falls through to false; true needs a status key whose value is "0".
            if (!TextUtils.isEmpty(jsonString)) {
                QCL_JsonParser xmlFunction = new QCL_JsonParser(jsonString);
                if (xmlFunction.hasTagValue("status") && xmlFunction.getTagValue("status").equals("0")) {
                    return true;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return false;
    }

    @Override
    public VSVolumeInfo getVolumeList(QtsHttpCancelController cancelController) throws Exception {
        // Stays null unless the body is non-empty and maps onto VSVolumeInfo; callers must treat
        // null as failure.
        VSVolumeInfo vsVolumeInfo = null;
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=get_volume_info";
            String strSID = "&sid=" + mSession.getSID();
            String json = "&json=1";
            url += "/video/api/utility.php?" + a + strSID + json;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getVolumeList destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            String jsonString = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getVolumeList jsonString:" + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    // A mapping failure is only logged, leaving the result null.
                    vsVolumeInfo = getConfiguredObjectMapper().readValue(jsonString, VSVolumeInfo.class);
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getVolumeList vsVolumeInfo:" + vsVolumeInfo);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return vsVolumeInfo;
    }

    @Override
    public VSShareFolderInfo getShareFolderList(QtsHttpCancelController cancelController) throws Exception {
        // Stays null unless the body is non-empty and maps onto VSShareFolderInfo; callers must
        // treat null as failure.
        VSShareFolderInfo vsShareFolderInfo = null;
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=get_af";
            String strSID = "&sid=" + mSession.getSID();
            // dir is always sent with an empty value.
            String dir = "&dir=";
            String json = "&json=1";
            url += "/video/api/utility.php?" + a + strSID + dir + json;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getShareFolderList destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            String jsonString = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getShareFolderList jsonString:" + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    vsShareFolderInfo = getConfiguredObjectMapper().readValue(jsonString, VSShareFolderInfo.class);
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getShareFolderList vsShareFolderInfo:" + vsShareFolderInfo);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log(e);
            throw e;
        }
        return vsShareFolderInfo;
    }

    /**
     * Returns null when no XMLReader is available or the status is not "0"; transport and parse
     * exceptions propagate.
     */
    @Override
    public ArrayList<VSBookmarkEntry> getBookmarkList(VSMediaEntry mediaEntry, QtsHttpCancelController cancelController) throws Exception {
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=get_bookmark";
            String strSID = "&sid=" + mSession.getSID();
            String f = "&f=" + mediaEntry.getMediaId();
            url += "/video/api/video.php?" + a + strSID + f;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getBookmarkList destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT:
                case QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED:
                    throw new QtsHttpException();
                case QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST:
                    throw new QtsHttpServerNotExistException();
                case QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getBookmarkList xmlstring:" + xmlstring);
            ByteArrayInputStream is = new ByteArrayInputStream(xmlstring.getBytes());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            if (null != xr) {
                // external entities are never loaded
                xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                VSXmlBookmarkListParser myXMLHandler = new VSXmlBookmarkListParser();
                xr.setContentHandler(myXMLHandler);
                InputSource inStream = new InputSource();
                inStream.setByteStream(is);
                xr.parse(inStream);

                VSXmlBookmarkListResult vsXmlBookmarkListResult = myXMLHandler.getXMLData();
                if (vsXmlBookmarkListResult.getStatus().equals("0")) {
                    ArrayList<VSBookmarkEntry> bookmarkEntries = new ArrayList<>();
                    // The item count drives the loop, so status "0" with zero items returns an
                    // empty list, not null.
                    int size = vsXmlBookmarkListResult.getItemCount();
                    for (int i = 0; i < size; i++) {
                        VSBookmarkEntry bookmarkEntry = new VSBookmarkEntry();
                        // Each of the bid, position and mark-name lists is indexed only when it is
                        // non-empty. An empty list gives "" or 0 for that field on every bookmark.
                        bookmarkEntry.setBid(vsXmlBookmarkListResult.getBid().size() > 0 ?
                                vsXmlBookmarkListResult.getBid().get(i) : "");
                        bookmarkEntry.setPosition(vsXmlBookmarkListResult.getPosition().size() > 0 ?
                            vsXmlBookmarkListResult.getPosition().get(i) : 0);
                        bookmarkEntry.setMarkName(vsXmlBookmarkListResult.getMarkName().size() > 0 ?
                            vsXmlBookmarkListResult.getMarkName().get(i) : "");
                        bookmarkEntries.add(bookmarkEntry);
                    }
                    return bookmarkEntries;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
