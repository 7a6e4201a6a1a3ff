/*
 * Wraps one photo-station server connection. The constructor copies host, ports, credentials and
 * timeout into a QtsHttpSession, and login sends the user name and a Base64-encoded password,
 * parses the XML reply and stores the session ID, firmware version and a QCL_Session. Album,
 * timeline and render-device methods pass that session, a listener and the caller's command result
 * controller to a shared ResultController, only when the firmware passes a 4.0.0 check. The other
 * methods build URLs through PSRequestConfig, send them with QtsHttpConnection, map transport
 * codes to exceptions and parse bodies with Jackson or SAX.
 */
package com.zendavel.qdk.qtshttp.photostation;

import android.content.Context;
import android.util.Base64;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.qdk.qtshttp.ExtraStationInterface;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpMediaLibraryDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNetworkTimeoutException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpWrongFirewareVersionException;
import com.zendavel.qdk.qtshttp.photostation.json.PSAlbumData;
import com.zendavel.qdk.qtshttp.photostation.json.PSAlbumItem;
import com.zendavel.qdk.qtshttp.photostation.json.PSDataConvertHelper;
import com.zendavel.qdk.qtshttp.photostation.json.PSFaceAlbum;
import com.zendavel.qdk.qtshttp.photostation.json.PSItemInfoResponse;
import com.zendavel.qdk.qtshttp.photostation.json.PSResponse;
import com.zendavel.qdk.qtshttp.photostation.json.PSUser;
import com.zendavel.qdk.qtshttp.photostation.json.PSVideoInstantUploadResponse;
import com.zendavel.qdk.qtshttp.photostation.json.PSWebSocketToken;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttpapi.photostation.AddMediaToAlbumConfig;
import com.zendavel.qdk.qtshttpapi.photostation.AlbumConfig;
import com.zendavel.qdk.qtshttpapi.photostation.FaceItem;
import com.zendavel.qdk.qtshttpapi.photostation.QTSHttpQphotoAPIResult;
import com.zendavel.qdk.qtshttpapi.photostation.RenderDevicelist;
import com.zendavel.qdk.qtshttpapi.photostation.ResultController;
import com.zendavel.qdk.qtshttpapi.photostation.XMLAlbumItem;
import com.zendavel.qdk.qtshttpapi.photostation.XMLFileItem;
import com.zendavel.qdk.qtshttpapi.photostation.XMLGetAlbumData;
import com.zendavel.qdk.qtshttpapi.photostation.XMLGetListData;
import com.zendavel.qdk.qtshttpapi.photostation.XMLGetTimelineListData;
import com.zendavel.qdk.qtshttpapi.photostation.XMLHandlerDmcPlayerStatus;
import com.zendavel.qdk.qtshttpapi.photostation.XMLTimelineItem;
import com.zendavel.qdk.qtshttpapi.util.ResultEventObjectListener;
import com.zendavel.qdk.util.ItemConvert;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_PhotoPlayListItem;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PhotoStation implements PhotoStationInterface, ExtraStationInterface {
    public static final int S_OK = 0;
    public static final int E_FAILED = -1;
    public static final int E_NO_CONSTRUCT = -2;
    public static final int E_PERMISSION_ERROR = -3;
    public static final int E_CONNECTION_FAIL = -4;
    public static final int E_NETWORK_DISCONNECTED = -5;
    public static final int E_PARAMETER_INVALID = -6;
    public static final int E_CANCELLED = -7;
    /**
     * Type names compared with the type argument in getItemInfo, the V2 edit methods and delete to
     * pick photo.php or video.php. The switch matching is exact and case-sensitive, so a value
     * such as "Photo" is not TYPE_PHOTO and takes the default branch of each switch.
     */
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_DATA = "Data";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_FOLDER = "folder";
    public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";


    /**
     * Connection snapshot given to every ResultController call. It is assigned only in login's
     * success branch, after the firmware check has passed, so any controller-based method called
     * before a successful login on this instance hands the controller null here.
     */
    private QCL_Session mConnectSession;
    /**
     * Parsed login reply returned by getPhotoStaionLoginInfo. login replaces it with a new object
     * as soon as the server has answered, before the status is read, so a failed attempt still
     * discards the details of an earlier successful login.
     */
    private PhotoLoginInfo mLoginInfo;
    /**
     * Shared result controller fetched from PhotoStationResultController with the session's
     * context. Each listener-based method checks it for null first and, if it is null, sends
     * nothing and returns its empty result object.
     */
    private ResultController mController;
    private int mRet = S_OK;
    /**
     * Request parameters used by every direct HTTP call in this class: host, both ports,
     * credentials, timeout and context from the constructor, then the session ID and firmware
     * version written by login. The firmware version read back from here gates every controller
     * call.
     */
    private QtsHttpSession mSession = new QtsHttpSession();
    /**
     * Server description from the constructor or upadteServerInfo. login takes the host name and
     * secure-mode flag from this object rather than from mSession, and getList and getFolderList
     * read its TV-remote flag on every call.
     */
    QtsHttpServerInfo mServer;

    /**
     * Copies every connection setting from servInfo into mSession and keeps servInfo itself in
     * mServer. port is the plain HTTP port, sslPort the HTTPS port, and timeout is in
     * milliseconds. The controller is fetched only after mSession holds the context, because
     * getResultController receives that context, and the TV-remote flag is pushed to it at once.
     */
    public PhotoStation(QtsHttpServerInfo servInfo, int port, int sslPort, String agentName, int timeout, Context context) {
        mSession.setHostName(servInfo.getHostName());
        mSession.setComputerName(servInfo.getComputerName());
        mSession.setUserName(servInfo.getUserName());
        mSession.setPassword(servInfo.getPassword());
        mSession.setSecureConnection(servInfo.isSecureMode());
        mSession.setPortNum(port);
        mSession.setSSLPortNum(sslPort);
        mSession.setAgentName(agentName);
        mSession.setTimeOutMilliseconds(timeout);
        mSession.setContext(context);
        mSession.setServerID(servInfo.getServerID());
        mSession.setIsKeepCertificate(servInfo.shouldKeepCertificate());
        mServer = servInfo;
        mController = PhotoStationResultController.getResultController(mSession.getContext());
        mController.setTVRemoteServer(mServer.isTVRemote());
    }
        
    /**
     * Returns null until a login attempt has received an answer from the server; after that it
     * holds the values parsed from the most recent reply.
     */
    public PhotoLoginInfo getPhotoStaionLoginInfo() {
        return mLoginInfo;
    }

    /**
     * Replaces only mServer and the controller's TV-remote flag. The host, ports and credentials
     * already copied into mSession are unchanged, so direct requests built from mSession keep
     * their old target, while login, which reads the host and secure flag from mServer, uses the
     * new ones.
     */
    public void upadteServerInfo(QtsHttpServerInfo servInfo) {
        mServer = servInfo;
        if (mController != null) {
            mController.setTVRemoteServer(mServer.isTVRemote());
        }
        return;
    }

    /**
     * Rewrites the plus signs that URLEncoder.encode produces for spaces as %20. For example, "a
     * b" encodes to "a+b" and leaves here as "a%20b". A literal plus in the input was already
     * encoded as %2B, so only former spaces change. str must not be null, since contains is called
     * on it.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str.contains("+")) {
            dest = str.replace("+", "%20");
        } else {
            dest = str;
        }
        return dest;
    }


    /**
     * Sends the login request, turns transport failures into typed exceptions and then parses the
     * XML reply. On status 1 it records the session ID and firmware version in mSession, fills
     * mLoginInfo and builds mConnectSession. Every other outcome throws. It must succeed before
     * any controller-based method, because those read the state it stores.
     */
    public void login(final QtsHttpCancelController cancel) throws Exception {

        String destUrl = "";
        // The user name is URL-encoded as UTF-8, and replaceBlank then turns its encoded spaces
        // into %20, so "john doe" is sent as u=john%20doe.
        String strUsername = replaceBlank(URLEncoder.encode(mSession.getUserName(), "UTF-8"));
        // The password bytes, in the platform default charset, are Base64-encoded without line
        // breaks. Base64 output may contain "+", "/" and "=", so the result is URL-encoded as
        // well. For example "ab" becomes "YWI=" and then "YWI%3D".
        byte[] byteString = mSession.getPassword().getBytes();
        byte[] codeString = Base64.encode(byteString, Base64.NO_WRAP);
        String strPassword = URLEncoder.encode(new String(codeString, "UTF-8"), "UTF-8");
        // The port follows mServer's secure-mode flag: the SSL port for HTTPS, the plain port
        // otherwise. Both port numbers come from mSession.
        String port = new Integer(mServer.isSecureMode() ? mSession.getSSLPortNum() : mSession.getPortNum()).toString();
        // The scheme follows the same flag as the port, so https is always paired with the SSL
        // port and http with the plain port. The path and query string are the same in both
        // branches.
        if (mServer.isSecureMode() == true) {
            destUrl = "https" + String.format("://%s:%s/photo/api/user.php?u=%s&p=%s&a=login", mServer.getHostName(), port, strUsername, strPassword);
        } else {
            destUrl = "http" + String.format("://%s:%s/photo/api/user.php?u=%s&p=%s&a=login", mServer.getHostName(), port, strUsername, strPassword);
        }

        Boolean isMDNSLogin = false;

        if (mServer.getHostName().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE) == true) {
            isMDNSLogin = true;
        }

        DebugLog.log("==== login  start ==");
        // The password value is replaced with *** before the URL is logged. The replace looks for
        // "&p=<value>&", which is present because the format string always follows the password
        // with "&a=login".
        DebugLog.log("==== destUrl:" + destUrl.replace("&p=" + strPassword + "&", "&p=***&"));
        DebugLog.log("==== timeout:" + mSession.getTimeOutMilliseconds());

        QtsHttpResponse qtsHttpResponse;

        StringBuilder xmlstring = new StringBuilder();


        try {
            // setRequest returns a response whose code reports transport problems. Each code
            // checked below becomes its own exception type before the body is read, and any other
            // code falls through to XML parsing of the content.
            qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpNetworkTimeoutException qtsHttpNetworkTimeoutException = new QtsHttpNetworkTimeoutException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                // A station-not-enabled code whose content begins with "Unable to resolve host" is
                // reported as QtsHttpServerNotExistException, so a name-resolution failure is not
                // mistaken for a disabled station.
                String errorMessage = qtsHttpResponse.getContent();
                if (errorMessage.startsWith("Unable to resolve host")) {
                    throw new QtsHttpServerNotExistException();
                } else {
                    throw new QtsHttpStationNotEnabledException();
                }
            } else if (responseCode == QtsHttpConnection.RESPONSE_FAILED) {
                QtsHttpException qtsHttpException = new QtsHttpException();
                throw qtsHttpException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_FORCE_SSL_REDIRECT) {
                QtsHttpForceSSLRedirectException qtsHttpForceSSLRedirectException = new QtsHttpForceSSLRedirectException();

                // The redirect target arrives in the body as "host:port". The split must give
                // exactly two parts to fill the exception: "nas.local:8081" gives host and port,
                // while a value with no colon or several colons leaves both fields unset. The
                // exception is thrown either way.
                String content = qtsHttpResponse.getContent();
                String[] redirectMessage = content.split(":");
                if (redirectMessage.length == 2) {
                    qtsHttpForceSSLRedirectException.setRedirectIPAddress(redirectMessage[0]);
                    qtsHttpForceSSLRedirectException.setRedirectPort(redirectMessage[1]);
                }
                throw qtsHttpForceSSLRedirectException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificateException = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificateException;
            }

        } catch (Exception e) {
            // Every exception raised above, and any failure inside setRequest, is printed and
            // rethrown unchanged, so callers still see the specific exception type.
            e.printStackTrace();
            throw e;
        }

        if (qtsHttpResponse == null) {
            QtsHttpException qtsHttpException = new QtsHttpException();
            throw qtsHttpException;
        }

        // The raw body is kept in a StringBuilder and logged in full before parsing. Unlike the
        // URL, this body is not masked.
        xmlstring.append(qtsHttpResponse.getContent());
        DebugLog.log("==== xmlstring:" + xmlstring);

        // A new PhotoLoginInfo replaces the previous one before the status is known, so callers of
        // getPhotoStaionLoginInfo see the latest reply even when this attempt throws.
        mLoginInfo = new PhotoLoginInfo();

        QCL_CommonFunctions commonFunc = new QCL_CommonFunctions(xmlstring.toString());
        // The raw status value is stored in mLoginInfo before the empty-string substitution below.
        // mLoginInfo can therefore hold an empty status while the code treats the attempt as a
        // failure.
        String status = commonFunc.getTagValue("status");
        mLoginInfo.setStatus(status);
        // An empty status is mapped to "0" so that the failure branch reads the msg tag. A
        // non-numeric status makes Integer.parseInt throw NumberFormatException out of login
        // instead.
        if(status.isEmpty()){
            status = "0"; //invalid
        }

        // Status 1 is the only success value. 0, or an empty status mapped to 0, goes to the
        // message checks, and any other number throws a generic QtsHttpException.
        if (Integer.parseInt(status) == 1) {

            // Only the exact string "1" marks an administrator. Any other value, including an
            // empty tag, gives false.
            String isAdmin = commonFunc.getTagValue("is_admin");
            Boolean Is_admin = (isAdmin.equals("1") ? true : false);
            mLoginInfo.setIsAdmin(Is_admin);
            // The session ID goes into mSession, where isLogin and the direct requests read it,
            // and into mLoginInfo for callers.
            String sid = commonFunc.getTagValue("sid");
            mSession.setSID(sid);
            mLoginInfo.setSid(sid);

            // The firmware version is stored in both mLoginInfo and mSession before it is checked.
            // The value in mSession is what every controller-based method later compares against
            // 4.0.0.
            String builtinFirmwareVersion = commonFunc.getTagValue("builtinFirmwareVersion");
            mLoginInfo.setBuiltinFirmwareVersion(builtinFirmwareVersion);
            mSession.setFiremwareVersion(builtinFirmwareVersion);
            // If the firmware fails the 4.0.0 check, logout is called and
            // QtsHttpWrongFirewareVersionException is thrown before any further tag is read.
            // mConnectSession stays unset, while the session ID already written to mSession
            // remains.
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",builtinFirmwareVersion) == false) {
                logout();
                QtsHttpWrongFirewareVersionException  exception = new QtsHttpWrongFirewareVersionException();
                throw  exception;
            }

            // The remaining tags are copied as raw strings without checks. A tag missing from the
            // reply is passed on as whatever getTagValue returns for it.
            String usr_home = commonFunc.getTagValue("usr_home");
            mLoginInfo.setUserHome(usr_home);

            String usrName = commonFunc.getTagValue("usr_name");
            mLoginInfo.setUserName(usrName);

            String qsync = commonFunc.getTagValue("qsync");
            mLoginInfo.setQsync(qsync);

            String writable = commonFunc.getTagValue("writable");
            mLoginInfo.setWritable(writable);

            String readonly = commonFunc.getTagValue("readonly");
            mLoginInfo.setReadonly(readonly);

            String usrId = commonFunc.getTagValue("usr_id");
            mLoginInfo.setUserId(usrId);

            String rt_transcode = commonFunc.getTagValue("rt_transcode");
            mLoginInfo.setRtTranscode(rt_transcode);

            String appVersion = commonFunc.getTagValue("appVersion");
            mLoginInfo.setAppVersion(appVersion);

            String qfacereg = commonFunc.getTagValue("qfacerecog");
            mLoginInfo.setQfaceReg(qfacereg);

            String defaultUpload = commonFunc.getTagValue("defaultUpload");
            mLoginInfo.setDefaultUpload(defaultUpload);

            String startMode = commonFunc.getTagValue("startMode");
            mLoginInfo.setStartMode(startMode);

            String defaultNode = commonFunc.getTagValue("defaultNode");
            mLoginInfo.setDefaultNode(defaultNode);

            // The build number is read as a string here and stored only after the numeric parse
            // below.
            String appBuildNum = commonFunc.getTagValue("appBuildNum");

            String usrHomePath = commonFunc.getTagValue("usr_home_path");
            mLoginInfo.setUserHomePath(usrHomePath);

            String photoShares = commonFunc.getTagValue("photoShares");
            mLoginInfo.setPhotoShares(photoShares);

            // A missing or non-numeric build number is ignored, so mLoginInfo keeps its default
            // build number.
            try {
                long build_num = Long.parseLong(appBuildNum);
                mLoginInfo.setAppBuildNum(build_num);
            } catch (NumberFormatException nfe) {
            }

            String minPhotoWidth = commonFunc.getTagValue("minPhotoWidth");
            String minPhotoHeight = commonFunc.getTagValue("minPhotoHeight");
            // Width and height share one try block. A non-numeric width therefore also skips the
            // height, while an empty or null value is skipped without being parsed.
            try {
                if (minPhotoWidth != null && !minPhotoWidth.isEmpty())
                    mLoginInfo.setMinPhotoWidth(Integer.parseInt(minPhotoWidth));
                if (minPhotoHeight != null && !minPhotoHeight.isEmpty())
                    mLoginInfo.setMinPhotoHeight(Integer.parseInt(minPhotoHeight));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // func_bits is parsed as a decimal int only when present. A parse failure is printed
            // and leaves the value at its default, and login goes on.
            String funcBits = commonFunc.getTagValue("func_bits");
            if (funcBits != null && !funcBits.isEmpty()) {
                try {
                    mLoginInfo.setFuncBits(Integer.parseInt(funcBits));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Save connect session to simplify QTS hd station API call process.
            mConnectSession =  setLoginInfo(mSession.getHostName(), mSession.getPortNum(), mServer.isSecureMode(), mSession.getFiremwareVersion(), mSession.getSID(), mServer.getServerID(), mServer.shouldKeepCertificate());

        } else if (Integer.parseInt(status) == 0) {
            // Login fail.
            String error_message = commonFunc.getTagValue("msg");
            // Failure messages are matched exactly, including case and the trailing period of the
            // privilege message. Any other text is reported as
            // QtsHttpAuthorizationFailedException.
            if (error_message.equals("photo station is disabled")) {
                QtsHttpStationNotEnabledException stationNotEnabledException = new QtsHttpStationNotEnabledException();
                throw stationNotEnabledException;
            } else if (error_message.equals("media library is disabled")) {
                QtsHttpMediaLibraryDisabledException mediaLibraryDisabledException = new QtsHttpMediaLibraryDisabledException();
                throw mediaLibraryDisabledException;
            } else if (error_message.equals("application privilege failed.")) {
                QtsHttpPermissionDeniedException permissionDeniedException = new QtsHttpPermissionDeniedException();
                throw permissionDeniedException;
            } else {
                QtsHttpAuthorizationFailedException authorizationFailedException = new QtsHttpAuthorizationFailedException();
                throw authorizationFailedException;
            }
        } else {
            // unknown error.
            QtsHttpException permissionDeniedException = new QtsHttpException();
            // Status values other than 0 and 1 throw a plain QtsHttpException, with no message
            // from the reply attached.
            throw permissionDeniedException;
        }

    }

    /**
     * Packs the login results into a QCL_Session and a QCL_Server for the ResultController calls.
     * secureMode chooses only the scheme prefix stored with setSSL, and port is stored as given.
     * login passes mSession's plain port number in both modes.
     */
    private QCL_Session setLoginInfo(String hostName, int port, boolean secureMode, String firmwareVersion, String sid, String serverID, boolean bIsKeepCertificate)
    {
        QCL_Session conSession = new QCL_Session();
        QCL_Server server;
        conSession.setServerHost(hostName);
        conSession.setPortInt(port);
        conSession.setSid(sid);
        conSession.setFirmwareVersion(firmwareVersion);
        server = new QCL_Server();
        server.setUniqueID(serverID);
        server.setSslCertificatePass(bIsKeepCertificate);
        conSession.setServer(server);

        // The prefix includes "://", so whatever joins it to the host name does not add a
        // separator of its own.
        if(secureMode)
        {
            conSession.setSSL("https://");

        }
        else
        {
            conSession.setSSL("http://");
        }

        return conSession;

    }

    /**
     * Returns true when mSession holds a session ID with at least one non-whitespace character.
     * Null, empty or blank IDs give false. It checks only local state and sends no request, so an
     * ID the server has since expired still counts.
     */
    public boolean isLogin() {
        boolean ret = false;

        String sid = mSession.getSID();
        if (sid != null)
            ret = sid.trim().length() == 0 ? false : true;

        return ret;
    }

    /**
     * Asks the controller to create an album described by config and collects the IDs of the
     * albums in the reply. The event code is written to the caller's command result controller
     * first, so the caller can tell success (1) from a parameter error (11) or another failure,
     * because the listener only prints its exceptions.
     */
    @Override
    public PhotoAlbumData createNewAlbum(AlbumConfig config,final QtsHttpCancelController cancel) throws Exception {
        // getData is final because the listener writes into it. The method returns it straight
        // after the controller call, so it holds albums only if the listener has already run by
        // then.
        final PhotoAlbumData getData = new PhotoAlbumData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        cancel.getCommandResultController().setErrorCode(event);
                        if (event == 1) {
                            XMLGetAlbumData dt = (XMLGetAlbumData)result;
                            // Only the album ID of each returned item is copied into a new
                            // PhotoAlbumEntry. Other album fields in the reply are not carried
                            // over.
                            for (int i = 0; i < dt.getAlbumList().size(); i++) {
                                XMLAlbumItem item = dt.getAlbumList().get(i);
                                PhotoAlbumEntry getAlbumItem = new PhotoAlbumEntry();
                                getAlbumItem.setPhotoAlbumId(item.getiPhotoAlbumId());
                                getData.setAlbumList(getAlbumItem);
                            }
                        } else if (event == 11) {
                            // Event 11 maps to QtsHttpParameterInvalidException and every other
                            // non-success event to QtsHttpException. Both are caught just below
                            // and printed, so neither reaches the caller of createNewAlbum.
                            throw new QtsHttpParameterInvalidException();
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }

                }

            };
            // The caller's command result controller is passed to the request as well, the same
            // object whose error code the listener sets.
            QBW_CommandResultController controller = cancel.getCommandResultController();
            // If the firmware stored at login does not pass the 4.0.0 check, no request is sent
            // and the empty getData is returned without an error.
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion()) == true) {
                mController.createAlbum(mConnectSession, resultListener, config, controller);
            }
        }
        return getData;
    }

    /**
     * Same flow as createNewAlbum, but through the controller's share-link album call. The reply
     * is reduced to album IDs, and the event code is stored on the caller's command result
     * controller before the listener checks it.
     */
    public PhotoAlbumData createShareLinkAlbum(AlbumConfig config,final QtsHttpCancelController cancel) throws Exception {
        final PhotoAlbumData getData = new PhotoAlbumData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        cancel.getCommandResultController().setErrorCode(event);
                        if (event == 1) {
                            XMLGetAlbumData dt = (XMLGetAlbumData)result;
                            for (int i = 0; i < dt.getAlbumList().size(); i++) {
                                XMLAlbumItem item = dt.getAlbumList().get(i);
                                PhotoAlbumEntry getAlbumItem = new PhotoAlbumEntry();
                                getAlbumItem.setPhotoAlbumId(item.getiPhotoAlbumId());
                                getData.setAlbumList(getAlbumItem);
                            }
                        } else if (event == 11) {
                            throw new QtsHttpParameterInvalidException();
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.createShareLinkAlbum(mConnectSession, resultListener, config, controller);
            }
        }
        return getData;
    }


    /**
     * Adds the media listed in config to albumId through the controller. The listener does nothing
     * on event 1 and only prints a QtsHttpException otherwise, so the outcome is not returned
     * through this method.
     */
    @Override
    public void addPhotosToAlbum(AddMediaToAlbumConfig config, String albumId,final QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.addPhotosToAlbum(mConnectSession, resultListener, config, albumId, controller);
            }
        }
    }


    /**
     * Video counterpart of addPhotosToAlbum. It takes the same config and albumId and differs only
     * in the controller method called.
     */
    @Override
    public void addVideosToAlbum(AddMediaToAlbumConfig config, String albumId,final QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.addVideosToAlbum(mConnectSession, resultListener, config, albumId, controller);
            }
        }
    }


    /**
     * Removes the media listed in config from albumId through the controller, with the same
     * print-only listener. With firmware that fails the 4.0.0 check, nothing is sent and the
     * method returns normally.
     */
    @Override
    public void deletePhotosFromAlbum(AddMediaToAlbumConfig config, String albumId,final QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.deletePhotosFromAlbum(mConnectSession, resultListener, config, albumId, controller);
            }
        }
    }

    /**
     * Video counterpart of deletePhotosFromAlbum. Its listener never reads cancel, so cancel is
     * used only to fetch the command result controller passed along with the request.
     */
    @Override
    public void deleteVideosFromAlbum(AddMediaToAlbumConfig config, String albumId, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.deleteVideosFromAlbum(mConnectSession, resultListener, config, albumId, controller);
            }
        }
    }

    /**
     * Deprecated single-item delete sent through the controller with the item's type string and
     * id. The delete method further down builds a photo.php or video.php request directly and
     * accepts several IDs at once.
     */
    @Deprecated
    @Override
    public void deleteFile(String type, String id, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.deleteFile(mConnectSession, resultListener, type, id, controller);
            }
        }
    }

    /**
     * Deprecated title edit through the controller. type, id, isTranscode and title are forwarded
     * unchanged, and no encoding is applied here. editTitleV2 sends the setTitle action directly
     * and URL-encodes the title itself.
     */
    @Deprecated
    @Override
    public void editTitle(String type, String id, int isTranscode, String title, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.editTitle(mConnectSession, resultListener, type, id, isTranscode, title, controller);
            }
        }
    }

    /**
     * Deprecated rating edit through the controller. The rating string and isTranscode flag are
     * handed over as given. editRatingV2 sends setRatings directly instead.
     */
    @Deprecated
    @Override
    public void editRating(String type, String id, int isTranscode, String rating, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.editRating(mConnectSession, resultListener, type, id, isTranscode, rating, controller);
            }
        }
    }

    /**
     * Deprecated description edit through the controller. The description is forwarded without
     * encoding. editDescriptionV2 sends setComment directly with the text URL-encoded.
     */
    @Deprecated
    @Override
    public void editDescription(String type, String id, int isTranscode, String description, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.editDescription(mConnectSession, resultListener, type, id, isTranscode, description, controller);
            }
        }
    }

    /**
     * Deprecated tag edit through the controller. Unlike editTagV2, it has no flag that chooses
     * between appending and replacing, and it applies no encoding itself.
     */
    @Deprecated
    @Override
    public void editTag(String type, String id, int isTranscode, String tag, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.editTag(mConnectSession, resultListener, type, id, isTranscode, tag, controller);
            }
        }
    }

    /**
     * Deprecated colour-label edit through the controller. The color string is forwarded unchanged
     * together with type, id and isTranscode.
     */
    @Deprecated
    @Override
    public void editColorLabel(String type, String id, int isTranscode, String color, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.editColorLabel(mConnectSession, resultListener, type, id, isTranscode, color, controller);
            }
        }
    }


    /**
     * Forwards type, albumId and id, in that order, to the controller's video-removal call. The
     * listener ignores success and prints a QtsHttpException for any other event.
     */
    @Override
    public void removeVideoFromAlbum(String type, String albumId, String id, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.removeVideoFromAlbum(mConnectSession, resultListener, type, albumId, id, controller);
            }
        }
    }

    /**
     * Same argument order as removeVideoFromAlbum, sent through the controller's file-removal call
     * instead.
     */
    @Override
    public void removeFileFromAlbum(String type, String albumId, String id, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.removeFileFromAlbum(mConnectSession, resultListener, type, albumId, id, controller);
            }
        }
    }

    /**
     * Forwards type, albumId and id to the controller's album removal call. As with the other
     * command methods, nothing is returned and a failed event is only printed.
     */
    @Override
    public void removeAlbum(String type, String albumId, String id, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.removeAlbum(mConnectSession, resultListener, type, albumId, id, controller);
            }
        }
    }

    /**
     * Deprecated video delete through the controller, taking the same type string and id as
     * deleteFile.
     */
    @Deprecated
    @Override
    public void deleteVideo(String type, String id, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.deleteVideo(mConnectSession, resultListener, type, id, controller);
            }
        }
    }

    /**
     * Here type is an int, unlike the String type of the delete methods, and it is forwarded with
     * id as given.
     */
    @Deprecated
    @Override
    public void cleanFile(int type, String id, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.cleanFile(mConnectSession, resultListener, type, id, controller);
            }
        }
    }

    /**
     * Takes no item ID: only the int type reaches the controller, along with the connect session
     * and command result controller.
     */
    @Override
    public void cleanAllFile(int type, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.cleanAllFile(mConnectSession, resultListener, type, controller);
            }
        }
    }

    /**
     * Uses the same int type and id arguments as cleanFile, sent through the controller's recover
     * call.
     */
    @Override
    public void recoverFile(int type, String id, QtsHttpCancelController cancel) throws Exception {
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.recoverFile(mConnectSession, resultListener, type, id, controller);
            }
        }
    }

    /**
     * Runs a search through the controller. On event 1 it copies the folder, photo and video
     * counts and converts every list item with ItemConvert.convertDataToEntry. Unlike the folder
     * and timeline lists, the data count is not copied. A failed event leaves the returned
     * PhotoListData empty.
     */
    public PhotoListData searchFile(String type, String keyword, String item, int order, String line, String Station,final QtsHttpCancelController cancel) throws Exception {
        final PhotoListData getData = new PhotoListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetListData dt = (XMLGetListData)result;
                            getData.setFolderCount(dt.getFolderCount());
                            getData.setPhotoCount(dt.getPhotoCount());
                            getData.setVideoCount(dt.getVideoCount());
                            for (int i = 0; i < dt.getList().size(); i++) {
                                XMLFileItem item = dt.getList().get(i);
                                getData.setList(ItemConvert.convertDataToEntry(item));
                            }
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.searchFile(mConnectSession, resultListener, type, keyword, item, order, line, Station, controller);
            }
        }
        return getData;
    }

    /**
     * Fills four separate lists from one reply, albums, palbums, slideshows and public albums,
     * converting each item with ItemConvert.convertAlbumToEntry. keyword, sort, limit, desc,
     * selectedAlbumId, includeFavorite and shareKey are passed to the controller unchanged.
     */
    @Override
    public PhotoAlbumData searchAlbumListXML(String type, String keyword, String sort, int limit, int desc,  String selectedAlbumId, Boolean includeFavorite, String shareKey,final QtsHttpCancelController cancel) throws Exception {
        final PhotoAlbumData getData = new PhotoAlbumData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetAlbumData dt = (XMLGetAlbumData)result;
                            for (int i = 0; i < dt.getAlbumList().size(); i++) {
                                XMLAlbumItem item = dt.getAlbumList().get(i);
                                getData.setAlbumList(ItemConvert.convertAlbumToEntry(item));
                            }

                            for(int i = 0; i < dt.getPalbumList().size();i++) {
                                XMLAlbumItem item = dt.getPalbumList().get(i);
                                getData.setPalbumList(ItemConvert.convertAlbumToEntry(item));
                            }

                            for(int i = 0; i < dt.getSlideshowList().size();i++) {
                                XMLAlbumItem item = dt.getSlideshowList().get(i);
                                getData.setSlideshowList(ItemConvert.convertAlbumToEntry(item));
                            }

                            for(int i = 0;i < dt.getPublicList().size();i++) {
                                XMLAlbumItem item = dt.getPublicList().get(i);
                                getData.setPublicList(ItemConvert.convertAlbumToEntry(item));
                            }

                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.searchAlbumListXML(mConnectSession, resultListener, type, keyword, sort, limit, desc, selectedAlbumId, includeFavorite, shareKey, controller);
            }
        }
        return getData;
    }

    /**
     * Copies the folder, photo and video counts and the converted items, but not the data count.
     * line, Station, StationGroup and cache go to the controller unchanged.
     */
    public PhotoListData getFileListXML(String line, String Station, String StationGroup, String cache, final QtsHttpCancelController cancel) throws Exception {
        final PhotoListData getData = new PhotoListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetListData dt = (XMLGetListData)result;
                            getData.setFolderCount(dt.getFolderCount());
                            getData.setPhotoCount(dt.getPhotoCount());
                            getData.setVideoCount(dt.getVideoCount());
                            for (int i = 0; i < dt.getList().size(); i++) {
                                XMLFileItem item = dt.getList().get(i);
                                getData.setList(ItemConvert.convertDataToEntry(item));
                            }
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getFileListXML(mConnectSession, resultListener, line, Station, StationGroup, cache, controller);
            }
        }
        return getData;
    }

    /**
     * start and rows page the album content, and the remaining arguments, including album_id and
     * share_key, are forwarded as given. The listener copies three counts and every converted
     * item.
     */
    @Override
    public PhotoListData getAlbumPhotoVideoListXML(int start, int rows, String sort, String desc, String Album, String cache, String album_id,String share_key,final QtsHttpCancelController cancel) throws Exception {
        final PhotoListData getData = new PhotoListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetListData dt = (XMLGetListData)result;
                            getData.setFolderCount(dt.getFolderCount());
                            getData.setPhotoCount(dt.getPhotoCount());
                            getData.setVideoCount(dt.getVideoCount());
                            for (int i = 0; i < dt.getList().size(); i++) {
                                XMLFileItem item = dt.getList().get(i);
                                getData.setList(ItemConvert.convertDataToEntry(item));
                            }
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getAlbumPhotoVideoListXML(mConnectSession, resultListener, start, rows, sort, desc, Album, cache, album_id, share_key, controller);
            }
        }
        return getData;
    }

    /**
     * This listener also copies the data count, in addition to the folder, photo and video counts,
     * so callers can total all four kinds of item in a folder view page.
     */
    @Override
    public PhotoListData getFolderViewListXML(String folderview, String path ,String item, String cache, int start,String mode,final QtsHttpCancelController cancel) throws Exception {
        final PhotoListData getData = new PhotoListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetListData dt = (XMLGetListData)result;
                            getData.setFolderCount(dt.getFolderCount());
                            getData.setPhotoCount(dt.getPhotoCount());
                            getData.setVideoCount(dt.getVideoCount());
                            getData.setDataCount(dt.getDataCount());
                            for (int i = 0; i < dt.getList().size(); i++) {
                                XMLFileItem item = dt.getList().get(i);
                                getData.setList(ItemConvert.convertDataToEntry(item));
                            }
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getFolderViewListXML(mConnectSession, resultListener, folderview, path, item, cache, start, mode, controller);
            }
        }
        return getData;
    }
    
    /**
     * Deprecated. getAllPhotoListXML_V2 below takes the same arguments and fills the result the
     * same way; only the controller method called differs.
     */
    @Deprecated
    @Override
    public PhotoListData getAllPhotoListXML(String photoPage, String mode, String line, String cache, int start,final QtsHttpCancelController cancel) throws Exception {
        final PhotoListData getData = new PhotoListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetListData dt = (XMLGetListData)result;
                            getData.setFolderCount(dt.getFolderCount());
                            getData.setPhotoCount(dt.getPhotoCount());
                            getData.setVideoCount(dt.getVideoCount());
                            getData.setDataCount(dt.getDataCount());
                            for (int i = 0; i < dt.getList().size(); i++) {
                                XMLFileItem item = dt.getList().get(i);
                                getData.setList(ItemConvert.convertDataToEntry(item));
                            }
                        } else {
                        	throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getAllPhotoListXML(mConnectSession, resultListener, photoPage, mode, line, cache, start, controller);
            }

        }
        return getData;
    }

    /**
     * Same arguments and listener as the deprecated getAllPhotoListXML, sent through the
     * controller's V2 call. It is not marked as an interface override.
     */
    public PhotoListData getAllPhotoListXML_V2(String photoPage, String mode, String line, String cache, int start,final QtsHttpCancelController cancel) throws Exception {
        final PhotoListData getData = new PhotoListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetListData dt = (XMLGetListData)result;
                            getData.setFolderCount(dt.getFolderCount());
                            getData.setPhotoCount(dt.getPhotoCount());
                            getData.setVideoCount(dt.getVideoCount());
                            getData.setDataCount(dt.getDataCount());
                            for (int i = 0; i < dt.getList().size(); i++) {
                                XMLFileItem item = dt.getList().get(i);
                                getData.setList(ItemConvert.convertDataToEntry(item));
                            }
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getAllPhotoListXML_V2(mConnectSession, resultListener, photoPage, mode, line, cache, start, controller);
            }

        }
        return getData;
    }

    /**
     * Timeline replies arrive as XMLGetTimelineListData. Each timeline item is converted with
     * ItemConvert.convertTimelineToEntry into a PhotoTimelineListData, and no counts are copied,
     * since that type holds only the list here.
     */
    @Override
    public PhotoTimelineListData getTimelineCountListXML(int mode, String timeline, String line, String sort, final QtsHttpCancelController cancel) throws Exception {
        final PhotoTimelineListData getData = new PhotoTimelineListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetTimelineListData dt = (XMLGetTimelineListData)result;
                            for (int i = 0; i < dt.getTimelineList().size(); i++) {
                                XMLTimelineItem item = dt.getTimelineList().get(i);
                                getData.setList(ItemConvert.convertTimelineToEntry(item));
                            }
                        } else {
                        	throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getTimelineCountListXML(mConnectSession, resultListener, mode, timeline, line, sort, controller);
            }

        }
        return getData;
    }

    /**
     * Returns the items of one timeline entry as a PhotoListData with all four counts.
     * Selected_Album_ID and the paging start are passed to the controller unchanged.
     */
    @Override
    public PhotoListData getTimelineItemListXML(int start, int mode, String timeline, String line, String sort, String Selected_Album_ID,final QtsHttpCancelController cancel) throws Exception {
        final PhotoListData getData = new PhotoListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetListData dt = (XMLGetListData)result;
                            getData.setFolderCount(dt.getFolderCount());
                            getData.setPhotoCount(dt.getPhotoCount());
                            getData.setVideoCount(dt.getVideoCount());
                            getData.setDataCount(dt.getDataCount());
                            for (int i = 0; i < dt.getList().size(); i++) {
                                XMLFileItem item = dt.getList().get(i);
                                getData.setList(ItemConvert.convertDataToEntry(item));
                            }
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getTimelineItemListXML(mConnectSession, resultListener, start, mode, timeline, line, sort, Selected_Album_ID, controller);
            }

        }
        return getData;
    }

    /**
     * Search counterpart of getTimelineCountListXML. It collects timeline entries only, and start,
     * type, keyword, item and desc are forwarded as given.
     */
    @Override
    public PhotoTimelineListData searchTimelineCountListXML(int start, String type, String keyword, String item, String desc, final QtsHttpCancelController cancel) throws Exception {
        final PhotoTimelineListData getData = new PhotoTimelineListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetTimelineListData dt = (XMLGetTimelineListData)result;
                            for (int i = 0; i < dt.getTimelineList().size(); i++) {
                                XMLTimelineItem item = dt.getTimelineList().get(i);
                                getData.setList(ItemConvert.convertTimelineToEntry(item));
                            }
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.searchTimelineCountListXML(mConnectSession, resultListener, start, type, keyword, item, desc, controller);
            }

        }
        return getData;
    }

    /**
     * Search counterpart of getTimelineItemListXML. mask and the other filters go to the
     * controller unchanged, and the listener copies all four counts and every converted item.
     */
    @Override
    public PhotoListData searchTimelineItemListXML(int start, int mask, String Station, String keyword, String line, String sort, String desc, final QtsHttpCancelController cancel) throws Exception {
        final PhotoListData getData = new PhotoListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetListData dt = (XMLGetListData)result;
                            getData.setFolderCount(dt.getFolderCount());
                            getData.setPhotoCount(dt.getPhotoCount());
                            getData.setVideoCount(dt.getVideoCount());
                            getData.setDataCount(dt.getDataCount());
                            for (int i = 0; i < dt.getList().size(); i++) {
                                XMLFileItem item = dt.getList().get(i);
                                getData.setList(ItemConvert.convertDataToEntry(item));
                            }
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.searchTimelineItemListXML(mConnectSession, resultListener, start, mask, Station, keyword, line, sort, desc, controller);
            }

        }
        return getData;
    }
    
    /**
     * Overload with an int sort code and a publicAlbum flag. The listener converts each album with
     * ItemConvert.convertAlbumToEntry; the PhotoAlbumEntry created just before each conversion is
     * replaced by the converted entry.
     */
    @Override
    public PhotoAlbumData getAlbumListXML(String line, int sort, int startIndex, boolean desc, boolean publicAlbum, final QtsHttpCancelController cancel) throws Exception {
        final PhotoAlbumData getData = new PhotoAlbumData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetAlbumData dt = (XMLGetAlbumData)result;
                            for (int i = 0; i < dt.getAlbumList().size(); i++) {
                                XMLAlbumItem item = dt.getAlbumList().get(i);
                                PhotoAlbumEntry getItem = new PhotoAlbumEntry();
                                getItem = ItemConvert.convertAlbumToEntry(item);
                                getData.setAlbumList(getItem);
                            }
                        } else {
                        	throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getAlbumListXML(mConnectSession, resultListener, line, sort, startIndex, desc, publicAlbum, controller);
            }
        }
        return getData;
    }

    /**
     * Overload that takes a string sort key, a batch size and both an ascending and a desc flag,
     * all forwarded to the controller's matching overload. Unlike the other two getAlbumListXML
     * overloads it is not marked as an interface override.
     */
    public PhotoAlbumData getAlbumListXML(String line, String sort, int startIndex, int batchSize, boolean ascending, boolean desc, final QtsHttpCancelController cancel) throws Exception {
        final PhotoAlbumData getData = new PhotoAlbumData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetAlbumData dt = (XMLGetAlbumData)result;
                            for (int i = 0; i < dt.getAlbumList().size(); i++) {
                                XMLAlbumItem item = dt.getAlbumList().get(i);
                                getData.setAlbumList(ItemConvert.convertAlbumToEntry(item));
                            }
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getAlbumListXML(mConnectSession, resultListener, line, sort, startIndex, batchSize, ascending, desc, controller);
            }
        }
        return getData;
    }

    /**
     * Shorthand that calls the int-sort controller overload with sort 0, start index 0 and
     * publicAlbum false. It therefore always asks for the first page of non-public albums under
     * sort code 0, and only line and desc vary.
     */
    @Override
    public PhotoAlbumData getAlbumListXML(String line, boolean desc, final QtsHttpCancelController cancel) throws Exception {
        final PhotoAlbumData getData = new PhotoAlbumData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetAlbumData dt = (XMLGetAlbumData)result;
                            for (int i = 0; i < dt.getAlbumList().size(); i++) {
                                XMLAlbumItem item = dt.getAlbumList().get(i);
                                PhotoAlbumEntry getItem = new PhotoAlbumEntry();
                                getItem = ItemConvert.convertAlbumToEntry(item);
                                getData.setAlbumList(getItem);
                            }
                        } else {
                        	throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getAlbumListXML(mConnectSession, resultListener, line, 0, 0, desc, false, controller);
            }
        }
        return getData;
    }

    /**
     * Video list through the controller. cpc is a String here, and the listener copies all four
     * counts and the converted items.
     */
    @Override
    public PhotoListData getAllVideoListXML(String line, String mode, String cache, String cpc, int start, final QtsHttpCancelController cancel) throws Exception {
        final PhotoListData getData = new PhotoListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetListData dt = (XMLGetListData)result;
                            getData.setFolderCount(dt.getFolderCount());
                            getData.setPhotoCount(dt.getPhotoCount());
                            getData.setVideoCount(dt.getVideoCount());
                            getData.setDataCount(dt.getDataCount());
                            for (int i = 0; i < dt.getList().size(); i++) {
                                XMLFileItem item = dt.getList().get(i);
                                getData.setList(ItemConvert.convertDataToEntry(item));
                            }
                        } else {
                        	throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getAllVideoListXML(mConnectSession, resultListener, line, mode, cache, cpc, start, controller);
            }
        }
        return getData;
    }

    /**
     * Same argument list as getAllVideoListXML, sent through the controller's mixed-media list
     * call.
     */
    @Override
    public PhotoListData getAllMediaListXML(String line, String mode, String cache, String cpc, int start, final QtsHttpCancelController cancel) throws Exception {
        final PhotoListData getData = new PhotoListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetListData dt = (XMLGetListData)result;
                            getData.setFolderCount(dt.getFolderCount());
                            getData.setPhotoCount(dt.getPhotoCount());
                            getData.setVideoCount(dt.getVideoCount());
                            getData.setDataCount(dt.getDataCount());
                            for (int i = 0; i < dt.getList().size(); i++) {
                                XMLFileItem item = dt.getList().get(i);
                                getData.setList(ItemConvert.convertDataToEntry(item));
                            }
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getAllMediaListXML(mConnectSession, resultListener, line, mode, cache, cpc, start, controller);
            }
        }
        return getData;
    }

    /**
     * Recently added items. Unlike the video and media lists, cpc is an int here and max_month
     * limits the range. Both are forwarded to the controller as given.
     */
    @Override
    public PhotoListData getAllRecentlyListXML(int start, String line, String item, String desc, String mode, String sort, int cpc, int max_month, final QtsHttpCancelController cancel) throws Exception {
        final PhotoListData getData = new PhotoListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetListData dt = (XMLGetListData)result;
                            getData.setFolderCount(dt.getFolderCount());
                            getData.setPhotoCount(dt.getPhotoCount());
                            getData.setVideoCount(dt.getVideoCount());
                            getData.setDataCount(dt.getDataCount());
                            for (int i = 0; i < dt.getList().size(); i++) {
                                XMLFileItem item = dt.getList().get(i);
                                getData.setList(ItemConvert.convertDataToEntry(item));
                            }
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getAllRecentlyListXML(mConnectSession, resultListener, start, line, item, desc, mode, sort, cpc, max_month, controller);
            }

        }
        return getData;
    }

    /**
     * Trash contents through the controller, with the same argument shape as getAllVideoListXML.
     * getTrashListContent further down fetches the trash through a direct list.php request
     * instead.
     */
    @Override
    public PhotoListData getTrashListXML(String line, String mode, String cache, String cpc, int start,final QtsHttpCancelController cancel) throws Exception {
        final PhotoListData getData = new PhotoListData();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            XMLGetListData dt = (XMLGetListData)result;
                            getData.setFolderCount(dt.getFolderCount());
                            getData.setPhotoCount(dt.getPhotoCount());
                            getData.setVideoCount(dt.getVideoCount());
                            getData.setDataCount(dt.getDataCount());
                            for (int i = 0; i < dt.getList().size(); i++) {
                                XMLFileItem item = dt.getList().get(i);
                                getData.setList(ItemConvert.convertDataToEntry(item));
                            }
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getTrashListXML(mConnectSession, resultListener, line, mode, cache, cpc, start, controller);
            }

        }
        return getData;
    }
    
    /**
     * On event 1, copies the status, device count and all device entries of the controller's
     * RenderDevicelist into a local one. Only the device list is returned, so status and count are
     * not visible to the caller, and a failed event returns an empty list.
     */
    @Override
    public ArrayList<QCL_RenderDeviceInfo> getDmcRenderList(QtsHttpCancelController cancel) throws Exception {
        final RenderDevicelist getData = new RenderDevicelist();

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            RenderDevicelist dt = (RenderDevicelist)result;
                            getData.setStatus(dt.getStatus());
                            getData.setDeviceCount(dt.getDeviceCount());
                            getData.getDeviceList().addAll(dt.getDeviceList());
                        } else {
                            throw new QtsHttpException();

                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getDmcRenderList(mConnectSession, resultListener, controller);
            }
        }

        return getData.getDeviceList();
    }

    /**
     * The controller's status object is copied into resultData through setDmcPlayerStatus rather
     * than returned, because the listener can only write into the final local. A failed event
     * returns a default QCL_DmcPlayerStatus.
     */
    @Override
    public QCL_DmcPlayerStatus getDmcPlaybackStatus(String deviceId, QtsHttpCancelController cancel) throws Exception {
        final QCL_DmcPlayerStatus resultData = new QCL_DmcPlayerStatus();

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            resultData.setDmcPlayerStatus((QCL_DmcPlayerStatus)result);
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getDmcPlaybackStatus(deviceId, mConnectSession, resultListener, controller);
            }
        }

        return resultData;
    }

    /**
     * Converts each QCL_PhotoPlayListItem in the reply into its media entry. A null item list
     * leaves resultData empty. start and rows page the play list kept for deviceId.
     */
    @Override
    public ArrayList<QCL_MediaEntry> getDmcPlayList(String deviceId, int start, int rows, QtsHttpCancelController cancel) throws Exception {
        final ArrayList<QCL_MediaEntry> resultData = new ArrayList<>();

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {
                            // The result is cast to QTSHttpQphotoAPIResult, so the controller must
                            // deliver that type on event 1, or the cast throws ClassCastException,
                            // which the catch below does not handle.
                            ArrayList<QCL_PhotoPlayListItem> items = ((QTSHttpQphotoAPIResult)result).getDMCListContent();
                            if (items != null) {
                                for (int i = 0; i < items.size(); i++) {
                                    resultData.add(items.get(i).getMediaEntry());
                                }
                            }
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getDmcPlayList(deviceId, start, rows, mConnectSession, resultListener, controller);
            }
        }

        return resultData;
    }

    /**
     * Builds and posts the play request itself instead of going through the controller, then
     * parses the XML reply with SAX into the player status. photoIds must not be null, and each ID
     * is appended without encoding.
     */
    @Override
    public QCL_DmcPlayerStatus dmcSetPlayContent(String deviceId, String[] photoIds, int startIndex, QtsHttpCancelController cancel) throws Exception {
        QCL_DmcPlayerStatus status = new QCL_DmcPlayerStatus();

        // Each ID becomes a repeated f[] parameter. For example, IDs {"3","8"} give
        // "&f[]=3&f[]=8", appended after "&a=playItems&d=<deviceId>&t=<startIndex>".
        StringBuilder params = new StringBuilder();
        for (int i = 0; i < photoIds.length; i++) {
            params.append("&f[]=" + photoIds[i]);
        }

        String cgiFile = "dmc.php";
        String dataString = String.format("&a=%s&d=%s&t=%d", "playItems", deviceId, startIndex);
        dataString += params.toString();

        DebugLog.log("dmcSetPlayContent dataString+" + dataString);

        // formatHttpPostRequestString returns two strings: index 0 is the target URL and index 1
        // the POST body, and doPost below uses them in that order.
        String[] requestURL = PSRequestConfig.formatHttpPostRequestString(mSession, cgiFile, dataString, true, false);
        DebugLog.log("dmcSetPlayContent requestURL[0]:" + requestURL[0]);
        DebugLog.log("dmcSetPlayContent requestURL[1]:" + requestURL[1]);
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.doPost(mSession, requestURL[0], requestURL[1], cancel);

        int responseCode = qtsHttpResponse.getResponseCode();
        // Only four transport codes become exceptions here, and timeout and station-not-enabled
        // both become plain QtsHttpException rather than the specific types login uses. Any other
        // code goes on to parsing.
        if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
            throw qtsHttpNetworkTimeoutException;
        } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
            QtsHttpException stationNotEnabledException = new QtsHttpException();
            throw stationNotEnabledException;
        } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
            QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
            throw qtsHttpServerNotExistException;
        } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
            QtsHttpSSLCertificateException qtsHttpSSLCertificateException = new QtsHttpSSLCertificateException();
            throw qtsHttpSSLCertificateException;
        }

        String content = qtsHttpResponse.getContent();
        // A null body returns the empty status created at the top.
        if (content != null) {
            ByteArrayInputStream stringInputStream = new ByteArrayInputStream(content.getBytes());
            XMLHandlerDmcPlayerStatus handler = new XMLHandlerDmcPlayerStatus();

            try {
                // A new SAX parser is created for each call. Parser setup and parse failures are
                // printed and swallowed, so the caller receives the default QCL_DmcPlayerStatus
                // rather than an exception.
                SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
                XMLReader reader = parser.getXMLReader();
                if (reader != null) {
                    // Keep external entities out of the server response parsing.
                    try {
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException e) {
                        e.printStackTrace();
                    }
                    // The handler collects the player status while the reader walks the body, and
                    // it is read back only after parse returns.
                    reader.setContentHandler(handler);
                    InputSource inputSource = new InputSource();
                    inputSource.setByteStream(stringInputStream);
                    reader.parse(inputSource);

                    // The handler's status replaces the default only after a parse that did not
                    // throw. If getXMLReader returned null, the default is kept.
                    status = handler.getPlayerStatus();
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Builds the same f[] parameter list as dmcSetPlayContent, with action addContent and no start
     * index. The body is read and discarded, so returning normally means only that none of the
     * four transport codes checked raised an exception.
     */
    @Override
    public void dmcAddPlayContent(String deviceId, String[] photoIds, QtsHttpCancelController cancel) throws Exception {
        StringBuilder params = new StringBuilder();
        for (int i = 0; i < photoIds.length; i++) {
            params.append("&f[]=" + photoIds[i]);
        }

        String cgiFile = "dmc.php";
        String dataString = String.format("&a=%s&d=%s", "addContent", deviceId);
        dataString += params.toString();


        String[] requestURL = PSRequestConfig.formatHttpPostRequestString(mSession, cgiFile, dataString, true, false);
        DebugLog.log("dmcAddPlayContent requestURL[0]:" + requestURL[0]);
        DebugLog.log("dmcAddPlayContent requestURL[1]:" + requestURL[1]);
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.doPost(mSession, requestURL[0], requestURL[1], cancel);

        int responseCode = qtsHttpResponse.getResponseCode();
        if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
            throw qtsHttpNetworkTimeoutException;
        } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
            QtsHttpException stationNotEnabledException = new QtsHttpException();
            throw stationNotEnabledException;
        } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
            QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
            throw qtsHttpServerNotExistException;
        } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
            QtsHttpSSLCertificateException qtsHttpSSLCertificateException = new QtsHttpSSLCertificateException();
            throw qtsHttpSSLCertificateException;
        }

        // The content is fetched but not inspected, so a server-side rejection in the body goes
        // unnoticed here.
        qtsHttpResponse.getContent();
    }

    /**
     * Sends a stop command through the controller. Whenever it returns normally the value is
     * false, so the return value does not show whether the device stopped, and a failed event is
     * only printed.
     */
    @Override
    public boolean dmcStop(String deviceId, QtsHttpCancelController cancel) throws Exception {

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.dmcStop(deviceId, mConnectSession, resultListener, controller);
            }
        }
        return false;
    }

    /**
     * Pause command through the controller, with the same listener and constant false return as
     * dmcStop.
     */
    @Override
    public boolean dmcPause(String deviceId, QtsHttpCancelController cancel) throws Exception {

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.dmcPause(deviceId, mConnectSession, resultListener, controller);
            }
        }

        return false;
    }

    /**
     * Skips to the next item through the controller. The return value is false whether or not the
     * command succeeded.
     */
    @Override
    public boolean dmcNext(String deviceId, QtsHttpCancelController cancel) throws Exception {

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.dmcNext(deviceId, mConnectSession, resultListener, controller);
            }
        }

        return false;
    }

    /**
     * Goes back to the previous item through the controller, with the same constant false return.
     */
    @Override
    public boolean dmcPrevious(String deviceId, QtsHttpCancelController cancel) throws Exception {

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.dmcPrevious(deviceId, mConnectSession, resultListener, controller);
            }
        }

        return false;
    }

    /**
     * position is a long passed to the controller unchanged; no range check is made here before
     * sending.
     */
    @Override
    public boolean dmcSeek(String deviceId, long position, QtsHttpCancelController cancel) throws Exception {

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.dmcSeek(deviceId, position, mConnectSession, resultListener, controller);
            }
        }

        return false;
    }

    /**
     * index selects the play-list entry to jump to and is forwarded without a bounds check.
     */
    @Override
    public boolean dmcJump(String deviceId, int index, QtsHttpCancelController cancel) throws Exception {

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.dmcJump(deviceId, index, mConnectSession, resultListener, controller);
            }
        }

        return false;
    }

    /**
     * The controller method called is dmcPlayMode, and mode is forwarded as an int without
     * validation.
     */
    @Override
    public boolean dmcSetPlayMode(String deviceId, int mode, QtsHttpCancelController cancel) throws Exception {

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.dmcPlayMode(deviceId, mode, mConnectSession, resultListener, controller);
            }
        }

        return false;
    }

    /**
     * The volume level is forwarded as given, so no clamping to a range happens in this class.
     */
    @Override
    public boolean dmcVolume(String deviceId, int volumn, QtsHttpCancelController cancel) throws Exception {

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.dmcVolume(deviceId, volumn, mConnectSession, resultListener, controller);
            }
        }

        return false;
    }

    /**
     * Clears the play list of deviceId through the controller. The return value is false in every
     * normal return.
     */
    @Override
    public boolean dmcRemovePlayList(String deviceId, QtsHttpCancelController cancel) throws Exception {

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.dmcRemovePlayList(deviceId, mConnectSession, resultListener, controller);
            }
        }

        return false;
    }

    /**
     * interval is a long forwarded unchanged, so its unit is whatever the controller and device
     * expect.
     */
    @Override
    public boolean dmcSetSlideShowInterval(String deviceId, long interval, QtsHttpCancelController cancel) throws Exception {

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.dmcSetSlideShowInterval(deviceId, interval, mConnectSession, resultListener, controller);
            }
        }

        return false;
    }

    /**
     * Starts playback through the controller, with the same print-only listener and constant false
     * return as the other play commands.
     */
    @Override
    public boolean dmcPlay(String deviceId, QtsHttpCancelController cancel) throws Exception {

        if (mController != null) {
            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    if (event != 1) {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.dmcPlay(deviceId, mConnectSession, resultListener, controller);
            }
        }
        return false;
    }

    /**
     * On event 1, copies the folder setting strings from the QTSHttpQphotoAPIResult into a new
     * list. A failed event, or firmware that fails the 4.0.0 check, returns an empty list.
     */
    @Override
    public ArrayList<String> getFolderSetting(final QtsHttpCancelController cancel) throws Exception {
        final ArrayList<String> getData = new ArrayList<>();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {

                            QTSHttpQphotoAPIResult dt = (QTSHttpQphotoAPIResult) result;
                            getData.addAll(dt.getXmlFodlerSettingList());
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getFolderSetting(mConnectSession, resultListener,  controller);
            }
        }
        return getData;
    }

    /**
     * Stores the event code on the caller's command result controller before checking it, as
     * createNewAlbum does, so a caller can tell an empty face list from a failed request.
     */
    @Override
    public ArrayList<FaceItem> getFaceInPhoto(String photo_id,final QtsHttpCancelController cancel) throws Exception {
        final ArrayList<FaceItem> getData = new ArrayList<>();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    cancel.getCommandResultController().setErrorCode(event);
                    try {
                        if (event == 1) {

                            QTSHttpQphotoAPIResult dt = (QTSHttpQphotoAPIResult) result;
                            getData.addAll(dt.getXmlFaceItemList());
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getFaceInPhoto(mConnectSession, resultListener,  photo_id,controller);
            }
        }
        return getData;
    }

    /**
     * Copies the camera brand strings from the reply. No event code is recorded, so an empty list
     * does not show whether the request failed.
     */
    @Override
    public ArrayList<String> getCameraBrand(final QtsHttpCancelController cancel) throws Exception {
        final ArrayList<String> getData = new ArrayList<>();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {

                            QTSHttpQphotoAPIResult dt = (QTSHttpQphotoAPIResult) result;
                            getData.addAll(dt.getXmlCameraBrandList());
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getCameraBrand(mConnectSession, resultListener,  controller);
            }
        }
        return getData;
    }

    /**
     * Copies the tag strings from the reply into a new list. As with getCameraBrand, a failure and
     * an empty tag list look the same to the caller.
     */
    @Override
    public ArrayList<String> getTagList(final QtsHttpCancelController cancel) throws Exception {
        final ArrayList<String> getData = new ArrayList<>();
        if (mController != null) {

            ResultEventObjectListener resultListener = new ResultEventObjectListener() {

                @Override
                public void executeFinished(int event, Object result) {
                    try {
                        if (event == 1) {

                            QTSHttpQphotoAPIResult dt = (QTSHttpQphotoAPIResult) result;
                            getData.addAll(dt.getXmlTagList());
                        } else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }

            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFiremwareVersion()) == true) {
                mController.getTagList(mConnectSession, resultListener,  controller);
            }
        }
        return getData;
    }

    /**
     * Direct GET to user.php with action getToken. The JSON body is parsed into PSWebSocketToken,
     * and a parse error propagates because the outer catch only rethrows.
     */
    @Override
    public PSWebSocketToken getWebSocketToken(QtsHttpCancelController cancel) throws Exception {
        PSWebSocketToken token = null;
        try {
            String cgiFile = "user.php";
            String dataString = String.format("&a=%s", "getToken");
            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, cgiFile, dataString, true, true);
            DebugLog.log("ContentValues---[QNAP-photo] getWebSocketToken destUrl:" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException stationNotEnabledException = new QtsHttpException();
                throw stationNotEnabledException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificateException = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificateException;
            }

            String content = qtsHttpResponse.getContent();
            token = getConfiguredObjectMapper().readValue(content, PSWebSocketToken.class);
        } catch (Exception e) {
            throw e;
        }
        return token;
    }

    /**
     * token is inserted into the query without encoding. The reply is parsed into
     * PSVideoInstantUploadResponse, and unlike most direct calls here, the last flag given to
     * formatHttpRequestString is false.
     */
    @Override
    public PSVideoInstantUploadResponse checkVideoInstantUploadStatus(String token, QtsHttpCancelController cancel) throws Exception {
        PSVideoInstantUploadResponse uploadStatus = null;
        try {
            String cgiFile = "stream.php";
            String dataString = String.format("&a=%s&token=%s", "status", token);
            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, cgiFile, dataString, true, false);
            DebugLog.log("ContentValues---[QNAP-photo] checkVideoInstantUploadStatus destUrl:" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException stationNotEnabledException = new QtsHttpException();
                throw stationNotEnabledException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificateException = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificateException;
            }

            String content = qtsHttpResponse.getContent();
            uploadStatus = getConfiguredObjectMapper().readValue(content, PSVideoInstantUploadResponse.class);
        } catch (Exception e) {
            throw e;
        }
        return uploadStatus;
    }

    /**
     * The first character of id selects the endpoint, "f" for photo.php and "v" for video.php, and
     * is removed before sending: "f123" gives "&a=getInfo&f=123" on photo.php. Any other prefix
     * leaves the endpoint name empty, and an empty id makes substring throw
     * StringIndexOutOfBoundsException.
     */
    @Override
    public PSItemInfoResponse getItemInfo(String id, String sharedKey, QtsHttpCancelController cancel) throws Exception {
        PSItemInfoResponse itemInfo = null;
        try {
            String cgiFile = "";
            if (id.startsWith("f")) {
                cgiFile = "photo.php";
            } else if (id.startsWith("v")) {
                cgiFile = "video.php";
            }

            String dataString = String.format("&a=%s&f=%s", "getInfo", id.substring(1, id.length()));
            // The shared key is added as the ac parameter only when it is non-null and non-empty,
            // and it is not URL-encoded.
            if (sharedKey != null && sharedKey.isEmpty() != true) {
                dataString = dataString + String.format("&ac=%s", sharedKey);
            }
            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, cgiFile, dataString, true, true);
            DebugLog.log("ContentValues---[QNAP-photo] getItemInfo destUrl:" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException stationNotEnabledException = new QtsHttpException();
                throw stationNotEnabledException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificateException = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificateException;
            }

            String content = qtsHttpResponse.getContent();
            DebugLog.log(content);
            try {
                // A body that does not parse as PSItemInfoResponse is printed and the method
                // returns null, while the transport failures above still throw.
                itemInfo = getConfiguredObjectMapper().readValue(content, PSItemInfoResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            throw e;
        }
        return itemInfo;
    }

    /**
     * Prefixes path with "f" for TYPE_PHOTO or "v" for TYPE_VIDEO and delegates to the id-based
     * overload, which removes the prefix again. Any other type returns null without a request, and
     * a null type throws NullPointerException from the string switch.
     */
    @Override
    public PSItemInfoResponse getItemInfo(String path, String type, String sharedKey, QtsHttpCancelController cancel) throws Exception {
        String id = new String(path);
        String formatId = "";
        switch (type)
        {
            case PhotoStation.TYPE_PHOTO:
                formatId = "f" + id;
                break;
            case PhotoStation.TYPE_VIDEO:
                formatId = "v" + id;
                break;
            default:
                return null;
        }
        return getItemInfo(formatId, sharedKey, cancel);
    }

    /**
     * A new ObjectMapper is made for each call and set to skip unknown JSON fields, match property
     * names regardless of case, and accept a single value where a list is declared. Every JSON
     * parse in this class goes through it.
     */
    private ObjectMapper getConfiguredObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        return mapper;
    }

    /**
     * Sends action display with vt=keep_HLS_alive for the video and transcode IDs. It uses the
     * formatHttpRequestString overload that takes an explicit URL template with a /video/api/
     * path. The body is not read; only the transport codes are checked.
     */
    @Override
    public void keepHLSAlive(String videoId, String transcodeId, QtsHttpCancelController cancel) throws Exception {
        try {
            String cgiFile = "video.php";
            String dataString = String.format("&a=%s&f=%s&tid=%s&vt=%s", "display", videoId, transcodeId, "keep_HLS_alive");

            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, "%s://%s:%s/video/api/%s?", cgiFile, dataString, true, false);
            DebugLog.log("ContentValues---[QNAP-photo] keepHLSAlive destUrl:" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException stationNotEnabledException = new QtsHttpException();
                throw stationNotEnabledException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificateException = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificateException;
            }


        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Same request shape as keepHLSAlive, with vt=INTERRUPT_HLS. Returning normally means only
     * that no transport code checked here raised an exception.
     */
    @Override
    public void stopHLSStream(String videoId, String transcodeId, QtsHttpCancelController cancel) throws Exception {
        try {
            String cgiFile = "video.php";
            String dataString = String.format("&a=%s&f=%s&tid=%s&vt=%s", "display", videoId, transcodeId, "INTERRUPT_HLS");

            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, "%s://%s:%s/video/api/%s?", cgiFile, dataString, true, false);
            DebugLog.log("ContentValues---[QNAP-photo] stopHLSStream destUrl:" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException stationNotEnabledException = new QtsHttpException();
                throw stationNotEnabledException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificateException = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificateException;
            }


        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Changes the host and one port in mSession only. The secure flag chooses which port field is
     * written and is not stored itself, and mServer, which login reads, is left unchanged.
     */
    @Override
    public void updateHostNameAndPort(String hostName, boolean isSecureConnection, int port) {
        mSession.setHostName(hostName);
        if (isSecureConnection) {
            mSession.setSSLPortNum(port);
        } else {
            mSession.setPortNum(port);
        }
    }

    /**
     * Direct list.php request whose reply shape depends on type: four album kinds share
     * AlbumListResponse, and "faces" uses FaceAlbumResponse. noFilterHidden is appended as given,
     * so it must carry its own leading "&".
     */
    @Override
    public PSAlbumData getAlbumList(String type, String sort, String sortDir, String noFilterHidden, int startIndex, int batchSize, QtsHttpCancelController cancel) throws Exception {
        PSAlbumData result = new PSAlbumData();
        // Parameter mapping as coded: t gets type, sd gets sort, s gets sortDir, and startIndex
        // and batchSize go to p and c.
        String dataString = String.format("&t=%s&sd=%s&s=%s&p=%d&c=%d", type, sort, sortDir, startIndex, batchSize);
        if (noFilterHidden != null && noFilterHidden.isEmpty() != true) {
            dataString = dataString + noFilterHidden;
        }
        try {
            String request = PSRequestConfig.formatHttpRequestString(mSession, "list.php", dataString, true, true);
            DebugLog.log("ContentValues---[QNAP-photo] getAlbumList destUrl:" + request);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, request, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException qtsHttpNoValidDataException = new QtsHttpException();
                throw qtsHttpNoValidDataException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificateException = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificateException;
            }

            String content = qtsHttpResponse.getContent();
            // A null or empty body returns the empty PSAlbumData without parsing and without an
            // error.
            if (content == null || content.isEmpty() == true) {
                return result;
            }

            ObjectMapper mapper = getConfiguredObjectMapper();
            int typeNum = -1;
            // type is first mapped to a number: albums 0, smartAlbums 1, burstAlbums 2,
            // timelapseAlbums 3, faces 4. Any other string stays -1, matches no case below and
            // returns result unfilled.
            switch (type){
                case "albums":
                    typeNum = 0;
                    break;
                case "burstAlbums":
                    typeNum = 2;
                    break;
                case "smartAlbums":
                    typeNum = 1;
                    break;
                case "timelapseAlbums":
                    typeNum = 3;
                    break;
                case "faces":
                    typeNum = 4;
                    break;
            }

            switch (typeNum)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                {
                    // Each wrapper's content is cast to PSAlbumItem and converted by
                    // PSAlbumData.transferTo, and the count is taken from dataCount.
                    PSResponse.AlbumListResponse list = mapper.readValue(content, PSResponse.AlbumListResponse.class);
                    result.status = list.status;
                    for (PSResponse.Wrapper wrapper : list.data) {
                        PSAlbumItem album = (PSAlbumItem) wrapper.content;
                        PhotoAlbumEntry transAlbum = PSAlbumData.transferTo(album);
                        result.data.add(transAlbum);
                    }
                    result.count = list.dataCount;
                }
                    break;
                case 4:
                {
                    // Face albums are converted with the type string passed along. This branch
                    // sets no count, so result.count keeps its default.
                    PSResponse.FaceAlbumResponse list = mapper.readValue(content, PSResponse.FaceAlbumResponse.class);
                    result.status = list.status;
                    for (PSResponse.Wrapper wrapper : list.data) {
                        PSFaceAlbum album = (PSFaceAlbum) wrapper.content;
                        PhotoAlbumEntry transAlbum = PSAlbumData.transferTo(album, type);
                        result.data.add(transAlbum);
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    /**
     * Maps the page type to a tree request: albums to albumTree, smartAlbums to smartAlbumTree,
     * faces to faceTree. Burst, timelapse and unknown types map to an empty string and return -1
     * without a request, and an empty body also gives -1. Otherwise dataCount from
     * AlbumTreeResponse is returned.
     */
    @Override
    public int getAlbumCount(String pageType, QtsHttpCancelController cancel) throws Exception {
        String albumTreeType = "";
        switch (pageType) {
            case "albums":
                albumTreeType = "albumTree";
                break;
            case "smartAlbums":
                albumTreeType = "smartAlbumTree";
                break;
            case "burstAlbums":
                albumTreeType = "";
                break;
            case "timelapseAlbums":
                albumTreeType = "";
                break;
            case "faces":
                albumTreeType = "faceTree";
                break;
        }

        if (albumTreeType.isEmpty()) {
            return -1;
         }

        String dataString = String.format("&t=%s", albumTreeType);
        try {
            String request = PSRequestConfig.formatHttpRequestString(mSession, "list.php", dataString, true, true);
            DebugLog.log("ContentValues---[QNAP-photo] getAlbumList destUrl:" + request);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, request, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException qtsHttpNoValidDataException = new QtsHttpException();
                throw qtsHttpNoValidDataException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificateException = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificateException;
            }

            String content = qtsHttpResponse.getContent();
            if (content == null || content.isEmpty() == true) {
                return -1;
            }

            ObjectMapper mapper = getConfiguredObjectMapper();
            PSResponse.AlbumTreeResponse list = mapper.readValue(content, PSResponse.AlbumTreeResponse.class);
            return list.dataCount;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns 1 when transcoding is allowed or the user info cannot be read, and a negative reason
     * code otherwise. It first posts an empty query to user.php and parses the reply as PSUser,
     * then branches on whether the stored firmware passes the 4.5.1 check.
     */
    @Override
    public int isCanVideoTranscode(QCL_Server server, QtsHttpCancelController cancel) throws Exception {
        int result = 1;
        // True when mSession's firmware version passes validNASFWversion against 4.5.1. This
        // chooses between the flag-only check and the older path that may query the system
        // station.
        boolean isQTS45SeriesOrLater = QCL_FirmwareParserUtil.validNASFWversion("4.5.1", mSession.getFiremwareVersion());

        PSUser psUser = null;
        String qureyPart = "";
        String requestURL = PSRequestConfig.formatHttpRequestString(mSession, "user.php", qureyPart, true, true);
        // A null response or empty body leaves psUser null, which returns 1 in both branches
        // below. A body that fails to parse throws out of the method.
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.doPost(mSession, requestURL, "", cancel);
        if (qtsHttpResponse != null) {
            String jsonStr = qtsHttpResponse.getContent();
            if (jsonStr == null || jsonStr.isEmpty() == true) {
                DebugLog.log("210312 - jsonStr is invalid, jsonStr:" + jsonStr);
            } else {
                DebugLog.log("jsonStr: " + jsonStr);
                ObjectMapper mapper = getConfiguredObjectMapper();
                psUser = mapper.readValue(jsonStr, PSUser.class);
            }
        } else {
            DebugLog.log("210312 - qtsHttpResponse is null");
        }

        // Newer firmware: videostation, msp and msp_license must all be 1 for result 1. A license
        // other than 1 gives -1, msp other than 1 gives -2, and videostation other than 1 gives
        // -3, tested in that nesting order, so videostation 1 with msp 0 gives -2 whatever the
        // license.
        if (isQTS45SeriesOrLater) {// no need to check Video station version, only check Video station status
            if (psUser == null) {
                return result;
            } else {
                if (psUser.videostation == 1) {
                    if (psUser.msp == 1) {
                        if (psUser.msp_license == 1) {
                            result = 1;
                        } else {
                            result = -1;
                            DebugLog.log("210312 - isCanVideoTranscode fail by CAYIN licence invalid");
                        }
                    } else {
                        result = -2;
                        DebugLog.log("210312 - isCanVideoTranscode fail by CAYIN station invalid");
                    }
                } else {
                    result = -3;
                    DebugLog.log("210312 - isCanVideoTranscode fail by Video Station not enabled");
                }
            }
        } else {// need to check Video station version
            if (psUser == null) {
                return result;
            } else {
                // Older firmware: videostation 0 gives -4. The value -1 together with a non-null
                // server starts a separate system-station check, and any other value keeps result
                // at 1.
                if (psUser.videostation == 0) {
                    result = -4;
                    DebugLog.log("210312 - isCanVideoTranscode fail by Video Station not enabled and FW < 4.5.1");
                } else if (psUser.videostation == -1 && server != null) {
                    Context context = mSession.getContext();
                    // The system-station login uses the server's last connect address, turned into
                    // an IP by QCL_BoxServerUtil, plus its stored credentials, SSL flag and
                    // certificate flag. A failed login throws out of this method.
                    QtsHttpServerInfo servinfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(server.getLastConnectAddr()), server.getUsername(), server.getPassword(), server.isSSL(), server.getName(), server.getUniqueID(), server.isSslCertificatePass());
                    QtsHttpServer defaultServer = new QtsHttpServer(servinfo, context);
                    defaultServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, cancel);
                    QtsHttpSystem System = defaultServer.openSystem();
                    // Only an administrator account asks for the package status; for other
                    // accounts result stays 1. Package type 0 is requested, and a disabled package
                    // gives -4.
                    if (System != null && System.getIsAdmin().equals("1")) {
                        SYSAppCenterQPKGEntry sysEntry = new SYSAppCenterQPKGEntry();
                        sysEntry.setQpkgType(0);
                        SYSAppCenterQPKGEntry videoStationEntry = System.getQPKGStatus(sysEntry, cancel);
                        String videoStationVer = videoStationEntry.getVersion();
                        boolean enableVideoStationVer = videoStationEntry.isEnabled();
                        if (!enableVideoStationVer) {
                            result = -4;
                            DebugLog.log("210312 - isCanVideoTranscode fail by Video Station not enabled and FW < 4.5.1, videoStationVer:" + videoStationVer);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Sends setKeyword for one item directly to photo.php or video.php, and unknown types fall
     * back to photo.php. The tag is URL-encoded with spaces as %20, and autoTag picks append=1 or
     * append=0. It returns true once no transport code raised an exception; the body is only
     * logged.
     */
    public boolean editTagV2(String id, String type, String tag, boolean autoTag, QtsHttpCancelController cancel) throws Exception {
        boolean result = false;
        try {
            String cgiFile = "";
            switch (type) {
                case PhotoStation.TYPE_PHOTO:
                    cgiFile = "photo.php";
                    break;
                case PhotoStation.TYPE_VIDEO:
                    cgiFile = "video.php";
                    break;
                default:
                    cgiFile = "photo.php";
            }
            String action = "setKeyword";
            String encodeTag = replaceBlank(URLEncoder.encode(tag, "UTF-8"));
            String dataString = String.format("&f=%s&a=%s&keyword=%s&append=%s", id, action, encodeTag, autoTag ? "1" : "0");

            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, cgiFile, dataString, true, true);
            DebugLog.log("ContentValues---[QNAP-photo] editTagV2 destUrl:" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException qtsHttpNoValidDataException = new QtsHttpException();
                throw qtsHttpNoValidDataException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificationException  = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificationException;
            }

            String content = qtsHttpResponse.getContent();
            DebugLog.log(content);
            result = true;
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    /**
     * Sends setColorLabel with the value inserted as color without encoding, so it must already be
     * URL-safe. The parameter named tag carries the colour value.
     */
    public boolean editColorLabelV2(String id, String type, String tag, QtsHttpCancelController cancel) throws Exception {
        boolean result = false;
        try {
            String cgiFile = "";
            switch (type) {
                case PhotoStation.TYPE_PHOTO:
                    cgiFile = "photo.php";
                    break;
                case PhotoStation.TYPE_VIDEO:
                    cgiFile = "video.php";
                    break;
                default:
                    cgiFile = "photo.php";
            }
            String action = "setColorLabel";
            String dataString = String.format("&f=%s&a=%s&color=%s", id, action, tag);

            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, cgiFile, dataString, true, true);
            DebugLog.log("ContentValues---[QNAP-photo] editColorLabelV2 destUrl:" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException qtsHttpNoValidDataException = new QtsHttpException();
                throw qtsHttpNoValidDataException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificationException  = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificationException;
            }

            String content = qtsHttpResponse.getContent();
            DebugLog.log(content);
            result = true;
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    /**
     * Sends setRatings with the rating inserted without encoding. As with the other V2 edits, true
     * means only that the transport checks passed, since the body is logged and not examined.
     */
    public boolean editRatingV2(String id, String type, String rating, QtsHttpCancelController cancel) throws Exception {
        boolean result = false;
        try {
            String cgiFile = "";
            switch (type) {
                case PhotoStation.TYPE_PHOTO:
                    cgiFile = "photo.php";
                    break;
                case PhotoStation.TYPE_VIDEO:
                    cgiFile = "video.php";
                    break;
                default:
                    cgiFile = "photo.php";
            }

            String action = "setRatings";
            String dataString = String.format("&f=%s&a=%s&rating=%s", id, action, rating);

            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, cgiFile, dataString, true, true);
            DebugLog.log("ContentValues---[QNAP-photo] editColorLabelV2 editRatingV2:" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException qtsHttpNoValidDataException = new QtsHttpException();
                throw qtsHttpNoValidDataException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificationException  = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificationException;
            }

            String content = qtsHttpResponse.getContent();
            DebugLog.log(content);
            result = true;
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    /**
     * Sends setComment with the text URL-encoded through replaceBlank, so "nice view" goes out as
     * comment=nice%20view. Unknown types are sent to photo.php.
     */
    public boolean editDescriptionV2(String id, String type, String tag, QtsHttpCancelController cancel) throws Exception {
        boolean result = false;
        try {
            String cgiFile = "";
            switch (type) {
                case PhotoStation.TYPE_PHOTO:
                    cgiFile = "photo.php";
                    break;
                case PhotoStation.TYPE_VIDEO:
                    cgiFile = "video.php";
                    break;
                default:
                    cgiFile = "photo.php";
            }
            String action = "setComment";
            String encodeDescription = replaceBlank(URLEncoder.encode(tag, "UTF-8"));
            String dataString = String.format("&f=%s&a=%s&comment=%s", id, action, encodeDescription);

            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, cgiFile, dataString, true, true);
            DebugLog.log("ContentValues---[QNAP-photo] editColorLabelV2 editRatingV2:" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException qtsHttpNoValidDataException = new QtsHttpException();
                throw qtsHttpNoValidDataException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificationException  = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificationException;
            }

            String content = qtsHttpResponse.getContent();
            DebugLog.log(content);
            result = true;
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    /**
     * Sends setTitle with the title URL-encoded the same way as the description, so spaces become
     * %20 and other reserved characters are percent-encoded.
     */
    public boolean editTitleV2(String id, String type, String tag, QtsHttpCancelController cancel) throws Exception {
        boolean result = false;
        try {
            String cgiFile = "";
            switch (type) {
                case PhotoStation.TYPE_PHOTO:
                    cgiFile = "photo.php";
                    break;
                case PhotoStation.TYPE_VIDEO:
                    cgiFile = "video.php";
                    break;
                default:
                    cgiFile = "photo.php";
            }
            String action = "setTitle";
            String encodeTitle = replaceBlank(URLEncoder.encode(tag, "UTF-8"));
            String dataString = String.format("&f=%s&a=%s&title=%s", id, action, encodeTitle);

            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, cgiFile, dataString, true, true);
            DebugLog.log("ContentValues---[QNAP-photo] editColorLabelV2 editRatingV2:" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException qtsHttpNoValidDataException = new QtsHttpException();
                throw qtsHttpNoValidDataException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificationException  = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificationException;
            }

            String content = qtsHttpResponse.getContent();
            DebugLog.log(content);
            result = true;
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    /**
     * Shared path for every list request built by the methods below. params is placed in a
     * list.php URL, "&show_all=1" is appended for TV-remote servers, and the JSON reply is parsed
     * as GeneralListResponse and converted by PSDataConvertHelper. A reply that parses to null
     * returns null, and parse errors propagate.
     */
    public PhotoListData getList(String params, QtsHttpCancelController cancel) throws Exception {
        PhotoListData result = null;
        try {
            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, "list.php", params, true, true);
            if (mServer.isTVRemote()) {
                requestURL = requestURL + "&show_all=" + "1";
            }
            DebugLog.log("ContentValues---[QNAP-photo] getList :" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);

            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException qtsHttpNoValidDataException = new QtsHttpException();
                throw qtsHttpNoValidDataException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificationException  = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificationException;
            }

            String content = qtsHttpResponse.getContent();

            PSResponse.GeneralListResponse response = getConfiguredObjectMapper().readValue(content, PSResponse.GeneralListResponse.class);
            if (null != response) {
                result = PSDataConvertHelper.convertResponseToRealData(response);
            }
            DebugLog.log(content);
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    /**
     * Parses TimelineDateCountResponse and passes true to the converter only when sortDir equals
     * "ASC" exactly, so "asc" gives descending conversion. A null sortDir throws
     * NullPointerException whenever a reply was parsed.
     */
    public PhotoTimelineListData getTimelineCountList(String params, String sortDir, QtsHttpCancelController cancel) throws Exception {
        PhotoTimelineListData result = null;
        try {
            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, "list.php", params, true, true);
            DebugLog.log("ContentValues---[QNAP-photo] getTimelineCountList :" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);

            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException qtsHttpNoValidDataException = new QtsHttpException();
                throw qtsHttpNoValidDataException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificationException  = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificationException;
            }

            String content = qtsHttpResponse.getContent();

            PSResponse.TimelineDateCountResponse response = getConfiguredObjectMapper().readValue(content, PSResponse.TimelineDateCountResponse.class);
            if (null != response) {
                result = PSDataConvertHelper.convertResponseToRealData(response, sortDir.equals("ASC"));
            }
            DebugLog.log(content);
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    /**
     * Builds the query with Locale.US so the numbers are written in ASCII digits. For example,
     * type "T", id "7", sd "name", key "ASC", start 0, range 50 and no extra give
     * "&t=T&h=7&s=name&sd=ASC&p=0&c=50"; extra is appended as given.
     */
    public PhotoListData getListContent(String type, String id, String sd, String key, String extra, int start, int range, QtsHttpCancelController cancel) throws Exception {
        String dataString = String.format(Locale.US, "&t=%s&h=%s&s=%s&sd=%s&p=%d&c=%d%s", type, id, sd, key, start, range, extra == null ? "" : extra);

        return getList(dataString, cancel);
    }

    /**
     * Uses the fixed type "trash" and no h parameter. For example, sd "name", key "ASC", start 0,
     * range 20 and extra null give "&t=trash&s=name&sd=ASC&p=0&c=20".
     */
    public PhotoListData getTrashListContent(String sd, String key, String extra, int start, int range, QtsHttpCancelController cancel) throws Exception {
        String dataString = String.format(Locale.US, "&t=%s&s=%s&sd=%s&p=%d&c=%d%s", "trash", sd, key, start, range, extra == null ? "" : extra);

        return getList(dataString, cancel);
    }

    /**
     * Only "facePhotos" sends the id as nid; every other type sends it as a. For example, type
     * "facePhotos" with id "5" starts "&t=facePhotos&nid=5", while any other type gives "&a=5" in
     * its place.
     */
    public PhotoListData getAlbumContentList(String type, String id, String sd, String key, String extra, int start, int range, QtsHttpCancelController cancel) throws Exception {
        String dataString = null;
        boolean toIDstring = false;
        switch(type){
            case "facePhotos":
                toIDstring = true;
                break;
        }

        String IDstring= toIDstring ? "&nid=%s":"&a=%s";

        dataString = String.format(Locale.US, "&t=%s" + IDstring + "&s=%s&sd=%s&p=%d&c=%d%s", type, id, sd, key, start, range, extra == null ? "" : extra);

        return getList(dataString, cancel);
    }

    /**
     * TV-remote servers get type folderPhotos, and other servers folderItems. The folder path is
     * URL-encoded with spaces as %20, so "My Photos/Trip" is sent as dir=My%20Photos%2FTrip.
     */
    public PhotoListData getFolderList(String folderId, String type, String sd, String key, String extra, int start, int range, QtsHttpCancelController cancel) throws Exception {
        String dataString = null;
        String typeId = mServer.isTVRemote() ? "folderPhotos" : "folderItems";
        String encodeFolder = URLEncoder.encode(folderId, "UTF-8");
        encodeFolder = replaceBlank(encodeFolder);
        dataString = String.format(Locale.US, "&t=%s&dir=%s&s=%s&sd=%s&p=%d&c=%d%s", typeId, encodeFolder, sd, key, start, range, extra == null ? "" : extra);
        return getList(dataString, cancel);
    }

    /**
     * Here h gets sd and sd gets key. key is also passed on as sortDir, so ascending conversion
     * happens only when key is exactly "ASC".
     */
    public PhotoTimelineListData getTimelineCountList(String type, String sd, String key, String extra, QtsHttpCancelController cancel) throws Exception {
        String dataString = String.format(Locale.US, "&t=%s&h=%s&sd=%s%s", type, sd, key, extra == null ? "" : extra);

        return getTimelineCountList(dataString, key, cancel);
    }

    /**
     * faceTimeline sends the id as nid, and every other type as a. Here sd is both the sd
     * parameter and the sortDir that decides ascending conversion.
     */
    public PhotoTimelineListData getAlbumTimelineCountList(String type, String id, String sd, String extra, QtsHttpCancelController cancel) throws Exception {
        String dataString = null;
        switch(type){
            case "faceTimeline":
                dataString = String.format(Locale.US, "&t=%s&nid=%s&sd=%s%s", type, id, sd, extra == null ? "" : extra);
                break;
            default:
                dataString = String.format(Locale.US, "&t=%s&a=%s&sd=%s%s", type, id, sd, extra == null ? "" : extra);
                break;
        }
        return getTimelineCountList(dataString, sd, cancel);
    }

    /**
     * a is the action name sent to the endpoint, and fileIds are appended without encoding as
     * repeated f[] parameters: a "x" with {"3","9"} gives "&a=x&f[]=3&f[]=9". An empty array sends
     * the action alone, and the body is logged, not checked.
     */
    public void delete(String type, String a, String[] fileIds, QtsHttpCancelController cancel) throws Exception {
        try {
            String cgiFile = "";
            switch (type) {
                case PhotoStation.TYPE_PHOTO:
                    cgiFile = "photo.php";
                    break;
                case PhotoStation.TYPE_VIDEO:
                    cgiFile = "video.php";
                    break;
                default:
                    cgiFile = "photo.php";
            }

            StringBuilder params = new StringBuilder();
            for (int i = 0; i < fileIds.length; i++) {
                params.append("&f[]=" + fileIds[i]);
            }
            String dataString = String.format("&a=%s%s", a, params.toString());
            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, cgiFile, dataString, true, true);
            DebugLog.log("ContentValues---[QNAP-photo] delete:" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException qtsHttpNoValidDataException = new QtsHttpException();
                throw qtsHttpNoValidDataException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificationException  = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificationException;
            }

            String content = qtsHttpResponse.getContent();
            DebugLog.log(content);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Always targets photo.php with action rotate. degree is sent as given, with no range check in
     * this method, and only the transport codes are checked before the body is logged.
     */
    public void rotatePhoto(String fileId, String degree, QtsHttpCancelController cancel) throws Exception {

        try {
            String action = "rotate";
            String dataString = String.format("&a=%s&f=%s&degree=%s", action, fileId, degree);

            String requestURL = PSRequestConfig.formatHttpRequestString(mSession, "photo.php", dataString, true, true);
            DebugLog.log("ContentValues---[QNAP-photo] rotatePhoto:" + requestURL);
            QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, requestURL, cancel);
            int responseCode = qtsHttpResponse.getResponseCode();
            if (responseCode == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                QtsHttpException qtsHttpNetworkTimeoutException = new QtsHttpException();
                throw qtsHttpNetworkTimeoutException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                QtsHttpException qtsHttpNoValidDataException = new QtsHttpException();
                throw qtsHttpNoValidDataException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                QtsHttpServerNotExistException qtsHttpServerNotExistException = new QtsHttpServerNotExistException();
                throw qtsHttpServerNotExistException;
            } else if (responseCode == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                QtsHttpSSLCertificateException qtsHttpSSLCertificationException  = new QtsHttpSSLCertificateException();
                throw qtsHttpSSLCertificationException;
            }

            String content = qtsHttpResponse.getContent();
            DebugLog.log(content);
        } catch (Exception e) {
            throw e;
        }
    }


    public void logout() {

    }
}
