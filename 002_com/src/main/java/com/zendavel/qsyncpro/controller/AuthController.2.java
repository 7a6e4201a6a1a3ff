package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.os.SystemClock;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.QtsHttpVerifyType;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;

public class AuthController implements QBW_AuthenticationAPI {
    private Context mContext = null;


    @Override
    public QCL_Session loginTwoStepVerification(QBW_AuthInfo qbw_authInfo, QBW_CommandResultController qbw_commandResultController, int loginType) {
        QCL_Session result = new QCL_Session();
        String xml_result = "";
        QCL_Server server = qbw_authInfo.getServer();
        VlinkController1_1 vlinkController = qbw_authInfo.getVlinkController();
        String pwd_encrypt = "&pwd=" + QCL_PasswordEncode.ezEncode(server.getPassword());
        String server_host = qbw_commandResultController.getLastConnectionIP();
        String port = qbw_commandResultController.getLastConnectionPort();
        qbw_authInfo.getLoginStatusListener();

        try {
            String destUrl = "";
            String remme = "";
            String verifyParam = "security_answer=" + replaceBlank(URLEncoder.encode(qbw_commandResultController.getSecurityAnswer(), "UTF-8"));

            if(loginType == 1){
                verifyParam = "security_code=" + qbw_commandResultController.getSecurityCode();
            }

            if( server.getDoRememberPassword().equals("1") ) {
                remme = "&remme=" + "1";
            }
            else {
                remme = "&remme=" + "0";
            }

            boolean bNeedLogin = true;

            if(server.getFWversion().equals("")){
                bNeedLogin = false;
            }

            String authSid = "";
            String fwVersion = "";
            String deviceModelName = "";
            String modelName = "";
            String displayModelName = "";
            boolean bIsAdmin = false;

            String  qtsPort = "";
            String  qtsSSLport = "";
            String  wfmPort = "";
            String  wfmSSLport = "";
            String  qtoken_string = "";
            String  emergency_try_count = "";
            String  emergency_try_limit = "";
            String  lost_phone = "";

            String username = server.getUsername();
            username = URLEncoder.encode(username, "UTF-8");
            username = replaceBlank(username);

            if(!server_host.equals("")){
                if (server.getSSL().equals("1")) {
                    //ssl
                        destUrl = "https://" + server_host + ":" + port +
                                "/cgi-bin/authLogin.cgi?" + verifyParam + "&user=" + username + pwd_encrypt +
                                "&service=1&serviceKey=1&force_to_check_2sv=1" + remme;
                        xml_result = setRequest(result, server, destUrl, false,0, qbw_commandResultController);
                } else {
                        destUrl = "http://" + server_host + ":" + port +
                                "/cgi-bin/authLogin.cgi?" + verifyParam + "&user=" + username + pwd_encrypt +
                                "&service=1&serviceKey=1&force_to_check_2sv=1" + remme;
                        DebugLog.log("destUrl: " + destUrl.substring(0, destUrl.indexOf('?')));
                        xml_result = setRequest(result, server, destUrl, true,0, qbw_commandResultController);
                }
            }
            DebugLog.log("loginTwoStepVerification xmlstring: " + xml_result);
            CommonFunctions fn;
            if (xml_result.length() > 0) {
                xml_result = xml_result.toString();
                fn = new CommonFunctions(xml_result);
                String need_2sv = "0";

                if (xml_result.contains("need_2sv")) {
                    need_2sv = fn.getTagValue("need_2sv");
                }

                if (xml_result.contains("qtoken")) {
                    qtoken_string = fn.getTagValue("qtoken");
                }
                if (xml_result.contains("emergency_try_count")) {
                    emergency_try_count = fn.getTagValue("emergency_try_count");
                }else{
                    emergency_try_count = "0";
                }

                if (xml_result.contains("emergency_try_limit")) {
                    emergency_try_limit = fn.getTagValue("emergency_try_limit");
                }else{
                    emergency_try_limit = "0";
                }

                if (xml_result.contains("lost_phone")) {
                    lost_phone = fn.getTagValue("lost_phone");
                }else{
                    lost_phone = "0";
                }
                DebugLog.log(" loginTwoStepVerificationSecurityAnswer emergencyTryCount:" + emergency_try_count);
                DebugLog.log(" loginTwoStepVerificationSecurityAnswer emergencyTryLimit:" + emergency_try_limit);
                qbw_commandResultController.setEmergencyTryCount(emergency_try_count);
                qbw_commandResultController.setEmergencyTryLimit(emergency_try_limit);

                if (Integer.parseInt(fn.getTagValue("authPassed")) == 0) {

                    if(Integer.parseInt(fn.getTagValue("authPassed")) == 0 &&
                            Integer.parseInt(need_2sv) == 1){
                        // two-step verification is still required
                        qbw_commandResultController.setErrorCode(49);
                        qbw_commandResultController.setLostPhone(Integer.valueOf(lost_phone));
                        qbw_commandResultController.setEmergencyTryCount(emergency_try_count);
                        qbw_commandResultController.setEmergencyTryLimit(emergency_try_limit);
                        return result;
                    }

                        if (qbw_commandResultController != null) {
                            String mModelName = fn.getTagValue("DeviceModelName");
                            boolean isTogoDevice = false;
                            //for Togo box
                            if (mModelName != null && mModelName.toLowerCase().startsWith("tgb")) {
                                isTogoDevice = true;
                            } else {
                                isTogoDevice = false;
                            }

                            if (!bNeedLogin && !isTogoDevice) {
                                // LOGIN_CONNECT_TO_SERVER_FAILED
                                qbw_commandResultController.setErrorCode(2);
                                DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                            }
                            else {
                                if (isTogoDevice) {
                                    if (username.equalsIgnoreCase("guest")) {
                                        // LOGIN_QGENIE_GUEST_NO_PERMISSION
                                        qbw_commandResultController.setErrorCode(39);
                                        DebugLog.log("====Login fail LOGIN_QGENIE_GUEST_NO_PERMISSION===");
                                    }
                                    else {
                                        // WRONG_USERNAME_OR_PASSWORD
                                        qbw_commandResultController.setErrorCode(3);
                                        DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
                                    }
                                }
                                else {
                                    // LOGIN_CONNECT_TO_SERVER_FAILED
                                    qbw_commandResultController.setErrorCode(2);
                                    DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                                }
                            }
                        }

                        return result;

                } else {
                    DebugLog.log("====Login success  Integer.parseInt(status)==");
                    //login sucessful
                    bIsAdmin = fn.getTagValue("isAdmin").equals("1");
                    authSid = fn.getTagValue("authSid");

                    fwVersion = parseFirmwareVersion(fn.getDoc());

                    if(!QCL_FirmwareParserUtil.validNASFWversion("4.2.0", fwVersion)){
                        logout(result, qbw_commandResultController);

                        if (qbw_commandResultController != null) {
                            // LOGIN_QFILE_FW_LIMIT
                            qbw_commandResultController.setErrorCode(11);
                        }

                        DebugLog.log("====Login fail LOGIN_QFILE_FW_LIMIT===");
                        return result;
                    }

                    qtsPort = fn.getTagValue("QWebPort");
                    qtsSSLport = fn.getTagValue("QWebSSLPort");
                    wfmPort = fn.getTagValue("wfmPort");
                    wfmSSLport = fn.getTagValue("wfmSSLPort");
                    deviceModelName = fn.getTagValue("DeviceModelName");
                    modelName = fn.getTagValue("modelName");
                    displayModelName = fn.getTagValue("displayModelName");

                    String host = QCL_NetworkCheck.getIPAddress(true);

                    if (host.equals("")) {
                        host = QCL_NetworkCheck.getIPAddress(false);
                    }

                    result = new QCL_Session(server.getName(), server_host, server.getUsername(), server.getPassword(), bIsAdmin, authSid, port, server.getSSL(), fwVersion, host);

                }
            } else {
                return result;
            }
            result.setConnectiveType(QCL_NetworkCheck.getConnectiveType());

            if (deviceModelName != null && deviceModelName.toLowerCase().startsWith("tgb")) {
                //for Togo box
                result.setIsToGoBox(true);

                qtsPort = fn.getTagValue("AWebPort");
                server.setIsQGenie(true);

                if (server.isGuestLogin() || server.getUsername().toLowerCase().equals("guest")) {
                    result.setAdmin(false);
                }
                else {
                    result.setAdmin(true);
                }

                String battery = fn.getTagValue("Battery");
                String charging = fn.getTagValue("Charging");
                if (battery != null && !battery.equals("")) {
                    server.setBattery(Integer.parseInt(battery));
                }

                if (charging != null && !charging.equals("")) {
                    server.setCharging(charging.equals("0") ? false : true);
                }
            } else {
                result.setIsToGoBox(false);
                server.setIsQGenie(false);
            }

            result.setVerifiedPeriod(SystemClock.uptimeMillis());
            result.setLoginMethod(0);

            if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                result.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
            }
            else {
                result.setVlinkId(server.getVlinkId());
            }

            result.setQWebPort(qtsPort);
            result.setQWebSSLPort(qtsSSLport);
            result.setWfmPort(wfmPort);
            result.setWfmSSLPort(wfmSSLport);

            // login fails only when the NAS reports a MAC0 other than the stored one
            boolean bCheckMAC0Success = true;
            boolean bSameNas = false;
            String nasMAC = "";

            if( bIsAdmin ){
                if (result.isToGoBox()) {
                    nasMAC = fn.getTagValue("AMac");

                }else {
                    nasMAC = getNASMac0Info(result, qbw_commandResultController);
                }
                if (!nasMAC.equals("")) {
                    if (server.getMAC0().equals("")) {
                        server.setMAC0(nasMAC);
                    }
                    else if (!nasMAC.equalsIgnoreCase(server.getMAC0())) {
                        bCheckMAC0Success = false;
                    }
                    else {
                        bSameNas = true;
                    }
                }
            }
            else if( !bIsAdmin ){
                if( QCL_FirmwareParserUtil.validNASFWversion("4.0.0", fwVersion) ){

                    if (result.isToGoBox())
                    {
                        nasMAC = fn.getTagValue("AMac");
                    }
                    else
                    {
                        nasMAC = getMAC0BeforeLogin(server, server_host, 0, port, qbw_commandResultController);
                    }

                    if (!nasMAC.equals(""))
                    {
                        if (server.getMAC0().equals("")) {
                            server.setMAC0(nasMAC);
                        }
                        else if (!nasMAC.equalsIgnoreCase(server.getMAC0()))
                        {
                            bCheckMAC0Success = false;
                        }
                        else
                        {
                            bSameNas = true;
                        }
                    }
                }else{
                    if (result.isToGoBox()) {
                        server.setMAC0(fn.getTagValue("AMac"));
                    }
                }
            }

            if( bCheckMAC0Success ){
                DebugLog.log("====Login success  (bCheckMAC0Success == true)==");
                server.setLastConnectAddr(server_host);
                server.setLastConnectPort(port);
                server.cleanLoginRelatedList();

                server.setFWversoin(fwVersion);
                server.setModelName(modelName);

                server.setInternalModelName(fn.getTagValue("servername"));
                server.setDisplayModelName(displayModelName);

                DebugLog.log("qtoken: " + qtoken_string);

                if( qtoken_string != null && qtoken_string.length() > 0 ) {
                    server.setQtoken(qtoken_string);
                }

                if( result.getSSL().equals("https://") ){
                    server.setHasSSLLoginPass(true);
                }

                if (server_host.equals("127.0.0.1")) {
                    server.setSameNasConfirmSuccess(true);
                }
                else{
                    server.setSameNasConfirmSuccess(bSameNas);
                }

                if( vlinkController != null ){
                    CloudDeviceConnectionInfo cloudDeviceConnectionInfo = vlinkController.getCloudDeviceConnectionInfo();
                    if( cloudDeviceConnectionInfo != null ){
                        server.setInternalHttpPort(cloudDeviceConnectionInfo.getInternalPort());
                        server.setInternalHttpsPort(cloudDeviceConnectionInfo.getInternalSslPort());
                        server.setExternalHttpPort(cloudDeviceConnectionInfo.getExternalPort());
                        server.setExternalHttpPort(cloudDeviceConnectionInfo.getExternalSslPort());
                    }
                }

                if( server.getInternalHttpPort() > 0 ){
                    server.setSystemPort( Integer.toString( server.getInternalHttpPort() ) );
                }else{
                    if( server.getSSL().equals("0") ){
                        server.setSystemPort(port);
                    }
                }

                if( server.getInternalHttpsPort() > 0 ){
                    server.setSystemSSLPort( Integer.toString( server.getInternalHttpsPort() ) );
                }else{
                    if( server.getSSL().equals("1") ){
                        server.setSystemSSLPort(port);
                    }
                }

                result.setServer(server);

                if (qbw_commandResultController != null) {
                    if (qbw_commandResultController.isCancelled()) {
                        return result;
                    }

                    String hAddress = server_host;
                    String userName = server.getUsername();
                    String userPassword = server.getPassword();
                    boolean bSSL = server.isSSL();
                    String deviceID =  server.getUniqueID();
                    boolean bIgnoreSslPass =  server.isSslCertificatePass();

                    String serverHost = QCL_BoxServerUtil.transferHostNameToIP(hAddress);

                    String forwardingHost="";
                    QtsHttpServerInfo qtsHttpServerInfo = new QtsHttpServerInfo(serverHost,userName,userPassword, bSSL,forwardingHost,deviceID,bIgnoreSslPass);

                    if (server.getDoRememberPassword().equals("1"))
                        qtsHttpServerInfo.setRemember(true);
                    else
                    qtsHttpServerInfo.setRemember(false);

                    QtsHttpServer qtsHttpServer = new QtsHttpServer(qtsHttpServerInfo, mContext);

                    if( !server.isSSL() ) {
                        qtsHttpServer.setSystemPortNum(Integer.valueOf(port));
                    }
                    else {
                        qtsHttpServer.setSystemSSLPortNum(Integer.valueOf(port));
                    }

                    if (loginType == 0) {
                        qtsHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER, qbw_commandResultController.getSecurityAnswer());
                    } else if (loginType == 1) {
                        qtsHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, qbw_commandResultController.getSecurityCode());
                    }

                    if (loginType == 2) {

                        qtsHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
                    }
                    else {
                        qtsHttpServer.loginBy2Step(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
                    }


                    QtsHttpSystem qhSystem = (QtsHttpSystem) qtsHttpServer.openSystem();
                    String sEmergencyTryTime = qhSystem.getEmergencyTryCount();
                    String sEmergencyTryLimit = qhSystem.getEmergencyTryLimit();
                    qbw_commandResultController.setEmergencyTryCount(sEmergencyTryTime);
                    qbw_commandResultController.setEmergencyTryLimit(sEmergencyTryLimit);

                    qbw_commandResultController.setQdkSystem(qhSystem);

                    SyncUtils.BreakFlag breakFlag = new SyncUtils.BreakFlag();
                    result = checkStationInstallOrNot(qhSystem, result, server, server_host, port, qbw_authInfo, qbw_commandResultController, breakFlag);
                }

                DebugLog.log("====Login SUCCESS===");
                return result;
            }
            else{
                logout(result, qbw_commandResultController);
                if (qbw_commandResultController != null) {
                    // LOGIN_MAC0_ERROR
                    qbw_commandResultController.setErrorCode(12);
                }
                DebugLog.log("====Login fail:MAC0 error===");
                if (qbw_commandResultController.getBreakFlag() || !qbw_commandResultController.getNewIP().equals("")) {
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
			return result;
        }
        return result;
    }
}
