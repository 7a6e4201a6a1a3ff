package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.os.SystemClock;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.zendavel.qsyncpro.jsonTypeRef.qsyncPrepare;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.tutkcontroller.TutkTunnelWrapper;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import java.util.HashMap;
import java.util.Iterator;

public class AuthController implements QBW_AuthenticationAPI {
    public static boolean mTestHBSWorking = false;
    private Context mContext = null;

    /**
     * This method tries each address of the auth info in order. It returns an empty session on
     * cancellation or failure, with the reason left as the controller's error code. Along the way
     * it updates the server's ids, MAC0 and ports.
     */
    public QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController controller) {
        QCL_Session session = new QCL_Session();
        SyncUtils.BreakFlag breakFlag = new SyncUtils.BreakFlag();
        CgiResult objCloudResult = null;
        HashMap<String, String> http_HashMap = new HashMap();
        objCloudResult = new CgiResult(CommonResource.getApplicationContext());
        VlinkController1_1 vlinkController = authInfo.getVlinkController();
        QBW_LoginStatusListener statusListener = authInfo.getLoginStatusListener();
        QCL_Server server = authInfo.getServer();
        try {
            String qnapCloudName = QCL_QNAPCommonResource.getVlinkHostName(server);
            boolean isFirstTimesLogin = false;
            // This is a first login when the firmware version or NAS uid is empty and either MAC0
            // or Qid is also missing. For example, an empty firmware version with a null MAC0 is a
            // first login.
            if ((server.getFWversion().equals("") || server.getNASUid().equals(""))
                    && ((server.getMAC0() == null || server.getMAC0().isEmpty()) || (server.getQid() == null || server.getQid().isEmpty()))){
                isFirstTimesLogin = true;
            }
            boolean orderBy = authInfo.isCheckUrl();
            String serverPort = server.getPort();
            Iterator ipInfoIterator = authInfo.getIPInfoList().iterator();
            // Login response, kept from one address to the next
            String strJumpConnectionMsg = "";
            boolean isSslConnectionError = false;

            while (true) {
                if (!ipInfoIterator.hasNext()) {
                    break;
                }

                QCL_IPInfoItem ipInfoItem = (QCL_IPInfoItem) ipInfoIterator.next();
                // Continue-login is reset for every address. Only the already-tried skip and the
                // cloud-name failure below set it back to true before moving on.
                controller.setContinueLogin(false);
                // This map lists the ports already tried on the current address, so the
                // server-port and user-input-port retries never repeat a port. It is cleared for
                // each new address.
                http_HashMap.clear();
                if (controller != null && controller.isCancelled()) {
                    return session;
                }
                if (breakFlag.isBreakFlag()) {
                    break;
                }

                String connectionIP = ipInfoItem.getAddress().toLowerCase();
                int connectIPType = ipInfoItem.getConnectIPType();
                int connectType = getMethodByConnectType(connectIPType);
                String connectPort = ipInfoItem.getPort();
                // A port below 1, such as "0", falls back to the server port. A non-numeric or
                // empty port makes Integer.valueOf throw, which the outer catch turns into error 2
                // and ends the whole login, not just this address.
                if (Integer.valueOf(connectPort) < 1) {
                    connectPort = server.getPort();
                }

                if (!ipInfoItem.getOneTry() && server.isAlreadyTry(connectionIP, connectPort)
                        && connectIPType != 5) {
                    controller.setContinueLogin(true);
                    continue;
                }

                String strConnectionTypeMsg;
                if (statusListener != null) {
                    strConnectionTypeMsg = connectionIP;
                    if (connectionIP.equals("my_qnap_cloud_link_retry")) {
                        strConnectionTypeMsg = "my_qnap_cloud_link";
                    }

                    if (DebugLog.getEnable() && (connectionIP.equals("my_qnap_cloud_link")
                            || connectionIP.equals("my_qnap_cloud_link_retry"))) {
                        strConnectionTypeMsg = "127.0.0.1 : prepare port mapping("
                                + (connectType == 5 ? "First" : "Retry") + ")";
                    }

                    statusListener.notifyConnectionTypeChange(strConnectionTypeMsg);
                }

                if (controller != null && controller.isCancelled()) {
                    return session;
                }

                // The cloud link pseudo-addresses are reached through the local loopback. Connect
                // IP type 5 becomes connect type 6, and any other type becomes 5. This happens
                // after the first listener message, so the listener still saw the cloud name.
                if (connectionIP.equals("my_qnap_cloud_link")
                        || connectionIP.equals("my_qnap_cloud_link_retry")) {
                    if (connectIPType == 5) {
                        connectionIP = "127.0.0.1";
                        connectType = 6;
                    } else {
                        connectionIP = "127.0.0.1";
                        connectType = 5;
                    }
                }

                if (statusListener != null) {
                    if (DebugLog.getEnable()) {
                        strConnectionTypeMsg = connectionIP + ":" + connectPort;
                        statusListener.notifyConnectionTypeChange(strConnectionTypeMsg);
                    } else if (orderBy) {
                        strConnectionTypeMsg = connectionIP;
                        if (connectionIP.equals("my_qnap_cloud_link_retry")) {
                            strConnectionTypeMsg = "my_qnap_cloud_link";
                        }

                        statusListener.notifyConnectionTypeChange(strConnectionTypeMsg);
                    }
                }

                if (controller != null && controller.isCancelled()) {
                    return session;
                }

                // Begin login
                int connectTimeout = getConnectionTimeout(connectType);
                // Only a negative fallback port gets skipped here. For example, an item port of
                // "0" with a server port of "-1" is skipped, but an item port of "0" with a server
                // port of "8080" is tried on 8080.
                if (connectPort != null && !connectPort.equals("") && Integer.parseInt(connectPort) < 0) {
                    continue;
                }

                // A null result means the NAS info step failed. The error code it leaves on the
                // controller drives the checks below, so those checks must stay after this call.
                qsyncPrepare xmlPrepare = getQsyncNasIdInfo(server, connectionIP, connectType, connectPort, controller);
                boolean isValidNasInfo = false;
                if (xmlPrepare != null && !xmlPrepare.equals("")) {
                    isValidNasInfo = true;
                }

                if (isValidNasInfo) {
                    if (SystemConfig.SYSTEM_DEBUG_MODE && mTestHBSWorking) {
                        // QA simulation use only,don't check the code
                        xmlPrepare.setIs_backuping_restoring(1);
                    }

                    // A NAS busy with backup or restore ends the login with error 133 instead of
                    // trying other addresses.
                    if (xmlPrepare.getIs_backuping_restoring() == 1) {
                        controller.setErrorCode(133);
                        controller.setContinueLogin(false);
                        DebugLog.log("[SYNC] - HBS is working..");
                        return session;
                    }
                }

                // The codes checked here are the ones left by getQsyncNasIdInfo. Error 41 with SSL
                // on, and error 129, both stop at once and record this address as the last one
                // tried.
                if (controller.getErrorCode() == 41 && server.getSSL().equals("1")) {
                    controller.setLastConnectionIP(connectionIP);
                    return session;
                }

                if (controller.getErrorCode() == 129) {
                    controller.setLastConnectionIP(connectionIP);
                    controller.setContinueLogin(false);
                    return session;
                }

                if (controller.getErrorCode() == 88) {
                    controller.setErrorCode(2);
                    controller.setContinueLogin(false);
                    return session;
                }

                // Without prepare info, the system info is probed unless the code is 84. An empty
                // reply gives error 2, and firmware older than 4.2.0 gives error 61. Both end the
                // login. Otherwise the next address is tried, and with code 84 it is tried
                // directly.
                if (!isValidNasInfo) {
                    if (controller.getErrorCode() != 84) {
                        String systemInfo = objCloudResult.getSystemInfo(connectionIP, connectPort, server, connectTimeout, controller);
                        if (systemInfo == null || systemInfo.equals("")) {
                            if (controller != null) {
                                controller.setErrorCode(2);
                            }
                            return session;
                        }

                        if (!QCL_FirmwareParserUtil.validNASFWversion("4.2.0",
                                this.parseFirmwareVersion(new QCL_DocXMLParser(systemInfo).getDoc()))) {
                            if (controller != null) {
                                controller.setErrorCode(61);
                            }
                            return session;
                        }
                    }
                    continue;
                }

                // Set when the NAS user id is new or could not be confirmed
                boolean needRelogin;
                boolean isSameNas;
                // An empty Qsync version skips every identity check and forces a relogin.
                // isSameNas stays false unless the MAC0 check later confirms the device.
                if (xmlPrepare.getQsync_version().equals("")) {
                    DebugLog.log("AuthController - Error Info - Qsync version is empty");
                    needRelogin = true;
                    isSameNas = false;
                } else {
                    // Login stops with error 131 when the NAS reports a versioning version and
                    // compareAPPversion against "4.0.2" is negative.
                    if (xmlPrepare.getVersioning_version() != null
                            && QCL_FirmwareParserUtil.compareAPPversion("4.0.2", xmlPrepare.getQsync_version()) < 0) {
                        controller.setErrorCode(131);
                        return session;
                    }

                    String oldNasUid = server.getNASUid();
                    String oldNasUserId = server.getNasUserId();
                    String newNasUid = xmlPrepare.getSUID();
                    String newNasUserId = xmlPrepare.getUID();
                    // Check if it is the same NAS to avoid server re-register case
                    boolean isTheSameNas = (isFirstTimesLogin
                            && (server.getQid() == null || server.getQid().isEmpty()))
                            || this.checkIsTheSameNas(xmlPrepare, server);
                    if (!isTheSameNas) {
                        continue;
                    }

                    server.setQsyncVersion(xmlPrepare.getQsync_version());
                    // This static value is overwritten on every NAS that passes the identity
                    // check, so it holds the last one reached.
                    SystemConfig.QSYNC_QPKG_VERSION = xmlPrepare.getQsync_qpkg_version();

                    // The stored ids are compared only when this is not a first login and both ids
                    // are already saved. If the NAS returns either id empty, this address is
                    // skipped.
                    if (!isFirstTimesLogin && !oldNasUid.equals("") && !oldNasUserId.equals("")) {
                        if (oldNasUid.equals("") || oldNasUserId.equals("")
                                || newNasUid.equals("") || newNasUserId.equals("")) {
                            DebugLog.logE("AuthController - Error info - oldNasUid = " + oldNasUid
                                    + " , oldNasUserId = " + oldNasUserId);
                            DebugLog.logE("AuthController - Error info - newNasUid = " + newNasUid
                                    + " , newNasUserId = " + newNasUserId);
                            continue;
                        }

                        // A different NAS uid means another device answers at this address. The
                        // next address is tried, unless the break flag is set.
                        if (!oldNasUid.equalsIgnoreCase(newNasUid)) {
                            if (controller.getBreakFlag()) {
                                return session;
                            }
                            DebugLog.log("Check oldNasUid not equals newNasUid");
                            continue;
                        }

                        // When the user id is unchanged, no relogin is needed. If the NAS is still
                        // booting and the wait reports true, the login ends here.
                        if (oldNasUserId.equals(xmlPrepare.getUID())) {
                            if (xmlPrepare.getIs_booting() == 1
                                    && WaitNASBootingCompleted(orderBy, connectionIP, statusListener, server,
                                    connectionIP, connectType, connectPort, controller)) {
                                return session;
                            }
                            needRelogin = false;
                            isSameNas = true;
                        } else {
                            // A changed user id is stored at once and forces a relogin.
                            server.setNasUserId(xmlPrepare.getUID());
                            needRelogin = true;
                            isSameNas = false;
                        }
                    } else {
                        // On a first login, or with no stored ids, the NAS's ids are adopted as
                        // they are.
                        server.setNASUid(xmlPrepare.getSUID());
                        server.setNasUserId(xmlPrepare.getUID());
                        needRelogin = true;
                        isSameNas = false;
                    }
                }

                if (controller != null) {
                    if (controller.isCancelled()) {
                        return session;
                    }
                }
                DebugLog.log("==== setRequest start ==");

                if(!connectionIP.equals("")) {
                    strJumpConnectionMsg = objCloudResult.Login(connectionIP, connectPort
                            , xmlPrepare.getUID(), CommonResource.getInternalVersion(), server, connectTimeout, controller);
                    if (SyncUtils.isStringNotEmpty(strJumpConnectionMsg)) {
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown fields are ignored and property names match case-insensitively.
                        // This means the extra or differently cased fields in the login reply do
                        // not fail the parse.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                        JsonNode rootNode = mapper.readTree(strJumpConnectionMsg);
                        // When func_bits is absent, JsonNode.at returns a missing node and asLong
                        // gives 0. The server's function bits are then reset to 0 rather than left
                        // as they were.
                        int status = rootNode.at("/status").asInt();
                        server.setFunctionBit(rootNode.at("/func_bits").asLong());
                        if (isLoginErrorCase(server, strJumpConnectionMsg, controller)) {
                            boolean sameNas = checkIsTheSameNas(xmlPrepare, server);
                            controller.setContinueLogin(false);
                            if (controller.getErrorCode() == 3) {
                                if (QCL_QNAPCommonResource.checkIsMyQNAPcloud(qnapCloudName) && !sameNas) {
                                    // Wait a little for the cloud link status
                                    for (int i = 0; i < 20; ++i) {
                                        if (controller.getCloudWithVlinkStatus() != 0) {
                                            DebugLog.log("171011 - cloudlink:" + controller.getCloudWithVlinkStatus() + ", i:" + i);
                                            break;
                                        }
                                        Thread.sleep(300L);
                                    }
                                }
                                return session;
                            }
                            if (controller.getErrorCode() == 2) {
                                controller.setErrorCode(2);
                            }
                            return session;
                        }
                        // A successful reply marks this address and port as tried on the server,
                        // so later passes skip it unless the item is one-try or type 5.
                        server.addAlreadyTryAddress(ipInfoItem.getAddress(), connectPort);
                        http_HashMap.put(connectPort, connectPort);
                    }
                }

                // The Login call may itself set 41 or 129, so the SSL checks are repeated after
                // it.
                if (controller.getErrorCode() == 41 && server.getSSL().equals("1")) {
                    controller.setErrorCode(41);
                    controller.setLastConnectionIP(connectionIP);
                    return session;
                }

                if (controller.getErrorCode() == 129 && server.getSSL().equals("1")) {
                    controller.setErrorCode(129);
                    controller.setLastConnectionIP(connectionIP);
                    return session;
                }

                // The username is URL-encoded before it is compared with "guest", ignoring case.
                String username = QCL_EncodeStringHelper.urlEncode(server.getUsername());
                String loginStatus;
                String xmlSystemInfoString;
                boolean isToGoBox;
                if (strJumpConnectionMsg.length() > 0) {
                    loginStatus = new QCL_JsonParser(strJumpConnectionMsg).getTagValue("status");
                    if ("".equals("")) {
                        xmlSystemInfoString = objCloudResult.getSystemInfo(connectionIP,
                                connectPort, server, connectTimeout, controller);
                    } else {
                        xmlSystemInfoString = "";
                    }

                    String modelName = new QCL_DocXMLParser(xmlSystemInfoString).getTagValue("DeviceModelName");
                    // A model name starting with "tgb" marks the device as a to-go box. A guest
                    // whose status is "0" there is refused with error 39.
                    if (modelName != null && modelName.toLowerCase().startsWith("tgb")) {
                        if (loginStatus.equals(Integer.toString(0)) && username.equalsIgnoreCase("guest")) {
                            controller.setErrorCode(39);
                            DebugLog.log("====Login fail LOGIN_QGENIE_GUEST_NO_PERMISSION===");
                            return session;
                        }
                        isToGoBox = true;
                    } else {
                        isToGoBox = false;
                    }
                } else {
                    // Retry on the server port when auto port is on
                    if (server.isUseAutoPort() && strJumpConnectionMsg.length() == 0
                            && !connectionIP.equals("127.0.0.1")
                            && (http_HashMap.get(serverPort) == null && !connectionIP.equals(""))) {
                        strJumpConnectionMsg = objCloudResult.Login(connectionIP, serverPort,
                                xmlPrepare.getUID(), CommonResource.getInternalVersion(), server, connectTimeout, controller);
                        http_HashMap.put(serverPort, serverPort);
                        if (strJumpConnectionMsg.length() > 0) {
                            QCL_JsonParser strJumpServerJson = new QCL_JsonParser(strJumpConnectionMsg);
                            loginStatus = strJumpServerJson.getTagValue("status");
                            String funcBits = strJumpServerJson.getTagValue("func_bits");
                            if (SyncUtils.isStringNotEmpty(funcBits))
                                server.setFunctionBit(Long.parseLong(funcBits));
                            if (loginStatus.equals(Integer.toString(1))) {
                                connectPort = serverPort;
                            }
                        } else {
                            loginStatus = "0";
                        }
                    } else {
                        loginStatus = "0";
                    }
                    xmlSystemInfoString = "";
                    isToGoBox = false;
                }

                // For ordinary non-loopback addresses with no reply, or with a needed relogin that
                // got status "0", the user's input port is tried when the host mode is 0 or 1.
                // Port type 1 uses the external port and any other type uses the internal port.
                // Status "1" adopts that port.
                if (!isToGoBox && !connectionIP.equals("127.0.0.1")) {
                    if (strJumpConnectionMsg.length() == 0 || (needRelogin
                            && !loginStatus.equals("")
                            && Integer.parseInt(loginStatus) == 0)) {
                        if (ipInfoItem.isUseUserInputPort()
                                && (server.getHostUseInputPortMode() == 0
                                || server.getHostUseInputPortMode() == 1)) {
                            server.getUserInputExternalPort();
                            String inputPort;
                            if (ipInfoItem.getPorttype() == 1) {
                                inputPort = server.getUserInputExternalPort();
                            } else {
                                inputPort = server.getUserInputInternalPort();
                            }

                            if (http_HashMap.get(inputPort) == null) {
                                if (controller != null) {
                                    if (controller.isCancelled()) {
                                        return session;
                                    }

                                    if (statusListener != null && DebugLog.getEnable()) {
                                        statusListener.notifyConnectionTypeChange(connectionIP + ":" + inputPort);
                                    }
                                }

                                if (!connectionIP.equals("")) {
                                    strJumpConnectionMsg = objCloudResult.Login(connectionIP,
                                            inputPort, xmlPrepare.getUID(), CommonResource.getInternalVersion(), server, connectTimeout, controller);
                                    http_HashMap.put(inputPort, inputPort);
                                    if (strJumpConnectionMsg.length() > 0) {
                                        QCL_JsonParser strJumpServerJson = new QCL_JsonParser(strJumpConnectionMsg);
                                        String inputPortStatus = strJumpServerJson.getTagValue("status");
                                        String funcBits = strJumpServerJson.getTagValue("func_bits");
                                        if (SyncUtils.isStringNotEmpty(funcBits))
                                            server.setFunctionBit(Long.parseLong(funcBits));
                                        if (inputPortStatus.equals(Integer.toString(1))) {
                                            connectPort = inputPort;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The tunnel mode is reported only for connect types 5 and 6. Modes outside -1 to
                // 2 are not reported.
                if (connectType == 5 || connectType == 6) {
                    switch (TutkTunnelWrapper.acquireSingletonObject().getTUTKConnectionMode()) {
                        case -1:
                            if (statusListener != null) {
                                statusListener.sendInformation("Tutk mode: none");
                            }

                            DebugLog.log("Tutk mode: none");
                            break;
                        case 0:
                            if (statusListener != null) {
                                statusListener.sendInformation("Tutk mode: P2P");
                            }

                            DebugLog.log("Tutk mode: P2P");
                            break;
                        case 1:
                            if (statusListener != null) {
                                statusListener.sendInformation("Tutk mode: Relay");
                            }

                            DebugLog.log("Tutk mode: Relay");
                            break;
                        case 2:
                            if (statusListener != null) {
                                statusListener.sendInformation("Tutk mode: Lan");
                            }

                            DebugLog.log("Tutk mode: Lan");
                            break;
                        default:
                            break;
                    }
                }
                DebugLog.log("==== setRequest end ==");
                DebugLog.log("xmlSystemInfoString: " + xmlSystemInfoString);
                // The status is read again from the final response. That response may come from
                // the server-port or user-input-port retry above, which do not update loginStatus
                // themselves.
                if (strJumpConnectionMsg.length() > 0) {
                    QCL_JsonParser strJumpConnectionMsgJson = new QCL_JsonParser(strJumpConnectionMsg);
                    loginStatus = strJumpConnectionMsgJson.getTagValue("status");

                    if (xmlSystemInfoString == null || xmlSystemInfoString.equals("")) {
                        xmlSystemInfoString = objCloudResult.getSystemInfo(connectionIP, connectPort, server, connectTimeout, controller);
                    }
                    QCL_DocXMLParser qCL_DocXMLParser = new QCL_DocXMLParser(xmlSystemInfoString);
                    // Only status "1" counts as success. Every other value falls through to the
                    // error handling below.
                    if (loginStatus.equals(Integer.toString(1))) {
                        DebugLog.log("====Login success====");
                        boolean bAdminGroup = strJumpConnectionMsgJson.getTagValue("admingroup").equals("1");
                        String strJumpConnectionSID = strJumpConnectionMsgJson.getTagValue("sid");
                        String firmwareVersion = this.parseFirmwareVersion(qCL_DocXMLParser.getDoc());
                        String strJumpConnectionServerport = qCL_DocXMLParser.getTagValue("QWebPort");
                        String strJumpConnectionHttpsPort = qCL_DocXMLParser.getTagValue("QWebSSLPort");
                        String strJumpConnectionWebSPort = qCL_DocXMLParser.getTagValue("wfmPort");
                        String strJumpConnectionSPort = qCL_DocXMLParser.getTagValue("wfmSSLPort");
                        String strJumpConnectionDeviceModelName = qCL_DocXMLParser.getTagValue("DeviceModelName");
                        String strJumpConnectionServerName = qCL_DocXMLParser.getTagValue("modelName");
                        qCL_DocXMLParser.getTagValue("internalModelName");
                        String displayModelName = qCL_DocXMLParser.getTagValue("displayModelName");
                        // The address from getIPAddress(true) is preferred, and
                        // getIPAddress(false) is used only when the first is empty.
                        String lanInterface = QCL_NetworkCheck.getIPAddress(true);
                        if (lanInterface.equals("")) {
                            lanInterface = QCL_NetworkCheck.getIPAddress(false);
                        }
                        // createQCL_Session
                        session = new QCL_Session(server.getName(), connectionIP,
                                server.getUsername(), server.getPassword()
                                , bAdminGroup, strJumpConnectionSID, connectPort
                                , server.getSSL(), firmwareVersion, lanInterface);
                        session.setQsyncSid(strJumpConnectionSID);
                        DebugLog.log("LOGIN_TAG - login, serverUid:" + server.getUniqueID());
                        session.setConnectiveType(QCL_NetworkCheck.getConnectiveType());

                        // On a to-go box, the QWebPort value is replaced by AWebPort. Every user
                        // except guest is marked as admin there.
                        if (strJumpConnectionDeviceModelName != null && strJumpConnectionDeviceModelName.toLowerCase().
                                startsWith("tgb")) {
                            session.setIsToGoBox(true);
                            strJumpConnectionServerport = qCL_DocXMLParser.getTagValue("AWebPort");
                            server.setIsQGenie(true);
                            if (!server.isGuestLogin() && !server.getUsername().toLowerCase().equals("guest"))
                                session.setAdmin(true);
                            else
                                session.setAdmin(false);

                            String strBattery = qCL_DocXMLParser.getTagValue("Battery");
                            String strCharging = qCL_DocXMLParser.getTagValue("Charging");
                            if (strBattery != null && !strBattery.equals("")) {
                                server.setBattery(Integer.parseInt(strBattery));
                            }
                            if (strCharging != null && !strCharging.equals("")) {
                                // A Charging value of "0" means false, and any other non-empty
                                // value means true.
                                server.setCharging(strCharging.equals("0") ? false : true);
                            }
                        } else {
                            session.setIsToGoBox(false);
                            server.setIsQGenie(false);
                        }
                        // The verified period is stamped with SystemClock.uptimeMillis. That is
                        // milliseconds since boot, excluding deep sleep, so it must only be
                        // compared with other uptime values, never with wall-clock time.
                        session.setVerifiedPeriod(SystemClock.uptimeMillis());

                        session.setLoginMethod(connectType);

                        // The vlink id of the live cloud connection takes priority over the stored
                        // one.
                        if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                            session.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                        } else {
                            session.setVlinkId(server.getVlinkId());
                        }

                        session.setQWebPort(strJumpConnectionServerport);
                        session.setQWebSSLPort(strJumpConnectionHttpsPort);
                        session.setWfmPort(strJumpConnectionWebSPort);
                        session.setWfmSSLPort(strJumpConnectionSPort);
                        String deviceMac0 = xmlPrepare == null ? "" : xmlPrepare.getMAC0();
                        // A non-empty CUID from the NAS prepare info takes priority over the
                        // address item's CUID.
                        String deviceCUID = ipInfoItem.getCuid();
                        if (xmlPrepare != null) {
                            if (xmlPrepare.getCUID() != null && !xmlPrepare.getCUID().isEmpty()) {
                                deviceCUID = xmlPrepare.getCUID();
                            }
                        }

                        boolean checkMAC0Flag;
                        // If no MAC0 is stored, the NAS's MAC0 is adopted. A stored MAC0 that
                        // differs rejects the login. A NAS that reports no MAC0 is accepted. Only
                        // a match sets isSameNas here.
                        if (!deviceMac0.equals("")) {
                            if (!server.getMAC0().equals("")) {
                                // Check if it is the same NAS to avoid server re-register case
                                if (!deviceMac0.equalsIgnoreCase(server.getMAC0())) {
                                    checkMAC0Flag = false;
                                } else {
                                    checkMAC0Flag = true;
                                    isSameNas = true;
                                }
                            } else {
                                server.setMAC0(deviceMac0);
                                checkMAC0Flag = true;
                            }
                        } else {
                            checkMAC0Flag = true;
                        }

                        if (checkMAC0Flag) {
                            // A CUID is stored only when none is stored yet, so the first one seen
                            // is kept.
                            if (server.getCuid() == null || server.getCuid().isEmpty()) {
                                if(SyncUtils.isStringNotEmpty(deviceCUID)) {
                                    server.setCuid(deviceCUID);
                                }
                            }
                            DebugLog.log("====Login success  (bCheckMAC0Success == true)==");
                            server.setLastConnectAddr(connectionIP);
                            server.setLastConnectType(ipInfoItem.getConnectIPType());
                            server.setLastConnectPort(connectPort);
                            server.setFWversoin(firmwareVersion);
                            server.setModelName(strJumpConnectionServerName);
                            server.setInternalModelName(strJumpConnectionMsgJson.getTagValue("servername"));
                            server.setDisplayModelName(displayModelName);
                            if (session.getSSL().equals("https://"))
                                server.setHasSSLLoginPass(true);
                            // A loopback connection always counts as a confirmed same NAS.
                            server.setSameNasConfirmSuccess(connectionIP.equals("127.0.0.1") || isSameNas
                            );
                            //For TUTK
                            if (vlinkController != null) {
                                CloudDeviceConnectionInfo mCloudDeviceConnectionInfo = vlinkController.getCloudDeviceConnectionInfo();
                                if (mCloudDeviceConnectionInfo != null) {
                                    server.setInternalHttpPort(mCloudDeviceConnectionInfo.getInternalPort());
                                    server.setInternalHttpsPort(mCloudDeviceConnectionInfo.getInternalSslPort());
                                    server.setExternalHttpPort(mCloudDeviceConnectionInfo.getExternalPort());
                                    server.setExternalHttpsPort(mCloudDeviceConnectionInfo.getExternalSslPort());
                                }
                            }

                            // The tunnel's internal ports take priority. Otherwise the connect
                            // port fills only the port matching the SSL mode. For example, with
                            // SSL "0", no internal HTTP port and connect port "8080", the system
                            // port becomes "8080" and the SSL port is left unchanged.
                            if (server.getInternalHttpPort() > 0) {
                                server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                            } else if (server.getSSL().equals("0")) {
                                server.setSystemPort(connectPort);
                            }
                            if (server.getInternalHttpsPort() > 0) {
                                server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
                            } else if (server.getSSL().equals("1")) {
                                server.setSystemSSLPort(connectPort);
                            }

                            if (server.getSSL().equals("1")) {
                                CertificateHelper.addWhiteList(server.getUniqueID());
                            }

                            if (xmlPrepare != null) {
                                // The NAS ids are saved only after the MAC0 check passes.
                                server.setNASUid(xmlPrepare.getSUID());
                                server.setNasUserId(xmlPrepare.getUID());
                            }

                            session.setServer(server);

                            // When the File Station check fails, the session built above is still
                            // returned as it is.
                            boolean checkFileStationEnableOrNot = checkFileStationEnableOrNot(controller, session, connectionIP, connectPort, connectType, server, qCL_DocXMLParser, bAdminGroup, strJumpConnectionSID, firmwareVersion);
                            if (!checkFileStationEnableOrNot) {
                                return session;
                            }
                            controller.setLastConnectionIP(connectionIP);
                            controller.setLastConnectIPType(ipInfoItem.getConnectIPType());
                            controller.setLastConnectionPort(connectPort);
                            CommonResource.deviceWipedOfflineFileProcess(this.mContext, session.getServer(), false);
                            DebugLog.log("====Login SUCCESS===");
                            return session;
                        } else {
                            // On a MAC0 mismatch, the new session is logged out and error 12 is
                            // set. The next address is tried unless the break flag is set or a new
                            // IP is pending.
                            logout(session, controller);
                            controller.setErrorCode(12);
                            DebugLog.log("====Login fail:MAC0 error===");
                            if (controller.getBreakFlag() || !controller.getNewIP().equals("")) {
                                return session;
                            }
                            continue;
                        }
                    }

                    if (controller != null) {
                        String modelName = qCL_DocXMLParser.getTagValue("DeviceModelName");
                        boolean bToGoBox = false;
                        if (modelName != null && modelName.toLowerCase().
                                startsWith("tgb")) {
                            bToGoBox = true;
                        }

                        // On a first login or on a to-go box, a failed status is turned into a
                        // specific error code before deciding whether to go on.
                        if (isFirstTimesLogin || bToGoBox) {
                            if (bToGoBox) {
                                if (username.equalsIgnoreCase("guest")) {
                                    controller.setErrorCode(39);
                                    DebugLog.log("====Login fail LOGIN_QGENIE_GUEST_NO_PERMISSION===");
                                } else {
                                    controller.setErrorCode(3);
                                    DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
                                }
                            } else if (!needRelogin) {
                                if (isLoginErrorCase(session.getServer(), strJumpConnectionMsg, controller)) {
                                    return session;
                                }
                            } else {
                                checkIsTheSameNas(xmlPrepare, server);
                                controller.setErrorCode(2);
                                DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                            }

                            //If this is a qnap cloud link,and some exception occurs
                            //then we need to continue next login
                            if (QCL_QNAPCommonResource.checkHasQNAPcloudName(connectionIP)) {
                                // Continue-login is set for cloud names even though an error code
                                // was just set, so the caller keeps trying.
                                controller.setContinueLogin(true);
                                continue;
                            } else if (isLoginErrorCase(session.getServer(), strJumpConnectionMsg, controller)) {
                                return session;
                            }
                        } else if (!needRelogin) {
                            if (isLoginErrorCase(session.getServer(), strJumpConnectionMsg, controller)) {
                                return session;
                            }
                        } else {
                            // A needed relogin that failed gives error 2. The next address is
                            // tried unless the break flag is set.
                            controller.setErrorCode(2);
                            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                            if (!controller.getBreakFlag()) {
                                continue;
                            }
                        }
                    }
                } else {
                    if (controller.getBreakFlag()) {
                        return session;
                    }

                    // An SSL error at one address is remembered and reported as 41 after the loop,
                    // unless a later address logs in.
                    if (controller.getErrorCode() == 41
                            && server.getSSL().equals("1")) {
                        isSslConnectionError = true;
                    }

                    controller.setErrorCode(2);
                    DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                }

                // Wrong credentials, code 3, end the login here rather than being retried on other
                // addresses.
                if (controller.getBreakFlag() || controller.getErrorCode() == 3) {
                    controller.setContinueLogin(false);
                    return session;
                }

                // The station check replaces the session, and the loop then goes on to the next
                // address.
                session = this.checkStationInstallOrNot(null, session, server, connectionIP, connectPort, authInfo, controller, breakFlag);
            }

            // The codes set here are only reached once every address has been tried without
            // success.
            if (isSslConnectionError) {
                controller.setErrorCode(41);
                controller.setContinueLogin(false);
            } else if (controller.getErrorCode() == 3) {
                controller.setContinueLogin(false);
            }
            return session;
        } catch (Exception e) {
            // Any exception gives error 2, unless the login was cancelled. The session is returned
            // as it stood.
            if (controller != null && !controller.isCancelled()) {
                controller.setErrorCode(2);
                controller.setContinueLogin(false);
            }
            DebugLog.log(e);
        } finally {
            // This runs on every exit, including the early returns, so a result code of 81 left by
            // any step always reaches the caller as 0.
            if (controller != null && controller.getErrorCode() == 81) {
                DebugLog.log("Transfer errorcode from EVENT_RESULT_OK to LOGIN_SUCCESS");
                controller.setErrorCode(0);
            }
        }

        return session;
    }
}
