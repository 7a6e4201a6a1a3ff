package com.zendavel.qdk.qtshttp;

import android.content.Context;

import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.SYSSystemInfo;
import com.zendavel.qdk.util.StringTranslator;
import com.zendavel.qdk.util.XmlParser;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;

/**
 * One NAS and account. login() signs in to the NAS system through cgi-bin/authLogin.cgi and
 * keeps the sid; openSystem() then hands out the client for the system calls. The system ports
 * default to 8080 and 443; the secure flag of the server info picks one.
 */
public class QtsHttpServer {
    private static final String TAG = "[QNAP-QDK]---";
    private static final String AUTH_LOGIN_CGI = "/cgi-bin/authLogin.cgi";
    private static final int DEFAULT_TIMEOUT = 30000;

    private final QtsHttpServerInfo serverInfo;
    private final QtsHttpSession session = new QtsHttpSession();
    private QtsHttpVerifyType verifyType = null;
    private String verifyString = "";
    private QtsHttpSystem system = null;

    public QtsHttpServer(QtsHttpServerInfo serverInfo, Context context) {
        this.serverInfo = serverInfo;
        session.setHostName(serverInfo.getHostName());
        session.setComputerName(serverInfo.getComputerName());
        session.setUserName(serverInfo.getUserName());
        session.setPassword(serverInfo.getPassword());
        session.setSecureConnection(serverInfo.isSecureMode());
        session.setServerID(serverInfo.getServerID());
        session.setIsKeepCertificate(serverInfo.shouldKeepCertificate());
        session.setTimeOutMilliseconds(DEFAULT_TIMEOUT);
        session.setContext(context);
    }

    public void setSystemPortNum(int port) {
        session.setPortNum(port);
    }

    public void setSystemSSLPortNum(int port) {
        session.setSSLPortNum(port);
    }

    /** The answer or code that loginBy2Step sends as the second step. */
    public void set2StepVerifyString(QtsHttpVerifyType type, String value) {
        verifyType = type;
        verifyString = value == null ? "" : value;
    }

    /** Signs in with user name and password. */
    public void login(QtsHttpStationType stationType, QtsHttpCancelController cancelController) throws Exception {
        doLogin("", cancelController);
    }

    /** Signs in with user name, password and the second step given to set2StepVerifyString. */
    public void loginBy2Step(QtsHttpStationType stationType, QtsHttpCancelController cancelController) throws Exception {
        String verifyParam = "";
        if (verifyType == QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER) {
            verifyParam = "&security_answer=" + StringTranslator.replaceBlank(URLEncoder.encode(verifyString, "UTF-8"));
        } else if (verifyType == QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE) {
            verifyParam = "&security_code=" + StringTranslator.replaceBlank(URLEncoder.encode(verifyString, "UTF-8"));
        }
        doLogin(verifyParam, cancelController);
    }

    /**
     * Sends the login. authPassed 1 with a sid opens the system client. Otherwise need_2sv 1 (the
     * second step is missing or wrong) throws QtsHttpAuthorizationFailedException with the
     * lost-phone flag and emergency tries, and any other refusal QtsHttpNotAuthorizedException.
     */
    private void doLogin(String verifyParam, QtsHttpCancelController cancelController) throws Exception {
        system = null;
        String user = StringTranslator.replaceBlank(URLEncoder.encode(session.getUserName(), "UTF-8"));
        String password = URLEncoder.encode(QCL_PasswordEncode.ezEncode(session.getPassword()), "UTF-8");
        String params = "?user=" + user + "&pwd=" + password + verifyParam
                + "&service=1&serviceKey=1&force_to_check_2sv=1&remme=" + (serverInfo.isRemember() ? "1" : "0");
        DebugLog.log(TAG + "login destUrl:" + session.getBaseUrl() + AUTH_LOGIN_CGI);
        QtsHttpResponse response = QtsHttpConnection.checkResponse(
                QtsHttpConnection.setRequest(session, session.getBaseUrl() + AUTH_LOGIN_CGI + params, cancelController));
        XmlParser xml = new XmlParser(response.getContent());
        String sid = xml.getTagValue("authSid");
        if ("1".equals(xml.getTagValue("authPassed")) && sid != null && !sid.isEmpty()) {
            session.setSID(sid);
            SYSSystemInfo info = readSystemInfo(xml);
            session.setFiremwareVersion(info.getFirmwareVersion());
            system = new QtsHttpSystem(session, info, xml.getTagValue("isAdmin"),
                    String.valueOf(xml.getIntValue("emergency_try_count", 0)), String.valueOf(xml.getIntValue("emergency_try_limit", 0)));
            return;
        }
        if (xml.getIntValue("need_2sv", 0) == 1) {
            QtsHttpAuthorizationFailedException exception = new QtsHttpAuthorizationFailedException();
            exception.setLostPhone(xml.getIntValue("lost_phone", 0));
            exception.setEmergencyTryCount(xml.getIntValue("emergency_try_count", 0));
            exception.setEmergencyTryLimit(xml.getIntValue("emergency_try_limit", 0));
            throw exception;
        }
        throw new QtsHttpNotAuthorizedException();
    }

    /** The system client of the last successful login, or null. */
    public QtsHttpSystem openSystem() {
        return system;
    }

    /**
     * Asks the NAS for its model and firmware without signing in. The client it returns has no
     * sid, so only its model names and system info are of use.
     */
    public QtsHttpSystem getSystemInformation(QtsHttpCancelController cancelController) throws Exception {
        QtsHttpResponse response = QtsHttpConnection.checkResponse(
                QtsHttpConnection.setRequest(session, session.getBaseUrl() + AUTH_LOGIN_CGI, cancelController));
        XmlParser xml;
        try {
            xml = new XmlParser(response.getContent());
        } catch (Exception e) {
            throw new QtsHttpException("Unreadable system information");
        }
        QtsHttpSession infoSession = new QtsHttpSession();
        infoSession.setHostName(session.getHostName());
        infoSession.setSecureConnection(session.isSecureConnection());
        infoSession.setPortNum(session.getPortNum());
        infoSession.setSSLPortNum(session.getSSLPortNum());
        infoSession.setIsKeepCertificate(session.isKeepCertificate());
        infoSession.setTimeOutMilliseconds(session.getTimeOutMilliseconds());
        return new QtsHttpSystem(infoSession, readSystemInfo(xml), "0", "0", "0");
    }

    private static SYSSystemInfo readSystemInfo(XmlParser xml) {
        SYSSystemInfo info = new SYSSystemInfo();
        info.setModelName(xml.getTagValue("modelName"));
        info.setDisplayModelName(xml.getTagValue("displayModelName"));
        info.setFirmwareVersion(xml.getTagValue("version"));
        info.setHAL(xml.getIntValue("storage_v2", 0) == 1);
        info.setZfsSupport(xml.getIntValue("zfs", 0) == 1);
        return info;
    }
}
