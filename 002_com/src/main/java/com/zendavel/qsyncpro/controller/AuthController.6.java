package com.zendavel.qsyncpro.controller;

import android.content.Context;
import androidx.annotation.Nullable;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.SYSAppCenterQPKGEntry;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.jsonTypeRef.qsyncPrepare;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

/**
 * Implements QBW_AuthenticationAPI. enableWebServer always reports false, validateStationStatus
 * always reports true, and updateQDKServerInfo does nothing.
 */
public class AuthController implements QBW_AuthenticationAPI {

    private Context mContext = null;

    @Override
    public boolean enableWebServer(Object info, QBW_CommandResultController qdkcommandResult) {
        boolean bEnable = false;
        return bEnable;
    }

    @Override
    public boolean validateStationStatus(QCL_Session session, QBW_CommandResultController qdkcommandResult) {
        return true;
    }

    @Override
    public void updateQDKServerInfo(QCL_Session session) {

    }

    /**
     * A null server always gives false. When both CUIDs are non-empty, only they decide, compared
     * ignoring case. Otherwise MAC0 rejects only when both values are present and differ, so a
     * missing MAC0 on either side counts as the same NAS. nasInfo must be non-null once server is
     * non-null.
     */
    private boolean checkIsTheSameNas(qsyncPrepare nasInfo, QCL_Server server) {

        if (server == null) {
            return false;
        }
        boolean isTheSame = false;

        if (SyncUtils.isStringNotEmpty(server.getCuid()) && SyncUtils.isStringNotEmpty(nasInfo.getCUID())) {
            if (SyncUtils.isStringNotEmpty(server.getCuid()) && SyncUtils.isStringNotEmpty(nasInfo.getCUID())) {
                if (server.getCuid().equalsIgnoreCase(nasInfo.getCUID())) {
                    isTheSame = true;
                } else {
                    DebugLog.log("Cuid is different, getCuid:" + server.getCuid() + ", nasInfo.cuid:" + nasInfo.getCUID());
                }
            }
        } else {
            if (SyncUtils.isStringNotEmpty(server.getMAC0()) && SyncUtils.isStringNotEmpty(nasInfo.getMAC0())
                    && !server.getMAC0().equalsIgnoreCase(nasInfo.getMAC0())) {
                DebugLog.log("MAC0 is different");
            } else {
                isTheSame = true;
            }
        }

        DebugLog.log("isTheSameNas:" + isTheSame);
        // The confirm flag is only ever set to true here, never cleared.
        if (isTheSame) {
            server.setSameNasConfirmSuccess(isTheSame);
        }

        return isTheSame;
    }

    /**
     * Logs in twice. The first login, without a SID, only fills in the model names.
     * cancelController is reset before the second login so that login starts from a fresh cancel
     * state. port must parse as an integer; otherwise Integer.valueOf throws and the exception
     * passes to the caller.
     */
    private synchronized QtsHttpSystem createQtsHttpSystem(QCL_Server server,final String connectIp, final String port, QBW_CommandResultController qdkcommandResult, QtsHttpCancelController cancelController) throws Exception {
        QtsHttpSystem qtsSystem = null;
        QtsHttpServerInfo qtsServerInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectIp), server.getUsername(),
                server.getPassword(), server.isSSL(), "", server.getUniqueID(),
                server.isSslCertificatePass());

        QtsHttpServer qtsServer = new QtsHttpServer(qtsServerInfo, mContext);
        if (server.isSSL()) {
            qtsServer.setSystemSSLPortNum(Integer.valueOf(port));
        } else {
            qtsServer.setSystemPortNum(Integer.valueOf(port));
        }
        QtsHttpSystem qnap_sys = null;
        qnap_sys = initSystemLoginWithoutSid(qtsServer, cancelController);
        if (qnap_sys != null){
            server.setModelName(qnap_sys.getModelName());
            server.setDisplayModelName(qnap_sys.getDisPlayModelName());
        }
        cancelController.reset();
        qtsSystem = initSystemLogin(qtsServer, qdkcommandResult, cancelController);
        return qtsSystem;
    }

    /**
     * Returns false only when the command was cancelled. Every other outcome returns true and is
     * reported through the error code. A null qdkcommandResult returns true and changes nothing.
     */
    private boolean checkFileStationEnableOrNot(QBW_CommandResultController qdkcommandResult, QCL_Session session, final String connectIp, final String portOfMethod, int connectType, QCL_Server server, QCL_DocXMLParser result_parser, boolean isChangeUserName, String SID, String firmwareVersion) {

        if (qdkcommandResult != null) {
            if (qdkcommandResult.isCancelled()) {
                return false;
            }

            // a missing WFM2 tag counts as 1
            String webFileManager = result_parser.getTagValue("WFM2");
            if (webFileManager.equals("")) {
                webFileManager = "1";
            }
            final int webFileManagerValue = Integer.parseInt(webFileManager);

            if (webFileManagerValue == 1) {
                // When validNASFWversion rejects firmwareVersion against "4.0.0", or the user is
                // "admin", no extra request is sent.
                if (!QCL_FirmwareParserUtil.validNASFWversion("4.0.0", firmwareVersion) || server.getUsername().equals("admin")) {//fw 4.0.0 and higher
                  qdkcommandResult.setErrorCode(0);
                } else {
                    String request;
                    String destUrl;
                    // The SSL flag picks https or http and also flips the boolean passed to
                    // setRequest: false for https, true for http.
                    if (server.getSSL().equals("1")) {
                        destUrl = "https://" + connectIp + ":" + portOfMethod
                                + "/cgi-bin/sysinfoReq.cgi?appsjson=1&sid=";

                        DebugLog.log("destUrl: " + destUrl);
                        request = setRequest(session, server, destUrl + SID, false, connectType, qdkcommandResult);

                    } else {
                        destUrl = "http://" + connectIp + ":" + portOfMethod

                                + "/cgi-bin/sysinfoReq.cgi?appsjson=1&sid=";

                        DebugLog.log("destUrl: " + destUrl);
                        request = setRequest(session, server, destUrl + SID, true, connectType, qdkcommandResult);

                    }
                    if (qdkcommandResult.isCancelled()) {
                        return false;
                    }

                    // An empty reply logs out before setting 15. A non-empty reply without
                    // "webFileManager" sets 15 and stays logged in.
                    if (request.length() > 0) {
                        if (request.contains("webFileManager")) {
                            qdkcommandResult.setErrorCode(0);
                        } else {
                            qdkcommandResult.setErrorCode(15);
                        }
                    } else {
                        logout(session, qdkcommandResult);
                        qdkcommandResult.setErrorCode(15);
                    }
                }

            } else {

                // A user-name change sets 13 and keeps the session. Any other case logs out and
                // sets 14.
                if (isChangeUserName) {
                    qdkcommandResult.setErrorCode(13);
                } else {
                    logout(session, qdkcommandResult);
                    qdkcommandResult.setErrorCode(14);
                }
            }
        }
        return true;
    }

    /**
     * Acts only when the current error code is 91, 2 or 41; any other code returns the session
     * untouched. A passed-in qtsHttpSystem is reused. Otherwise a new one is created, and a
     * failure there returns the session unchanged.
     */
    private synchronized QCL_Session checkStationInstallOrNot(@Nullable QtsHttpSystem qtsHttpSystem, QCL_Session session, QCL_Server server, String connectIp, String port, QBW_AuthInfo authInfo, QBW_CommandResultController qdkcommandResult, final SyncUtils.BreakFlag breakFlag) {

            if (qdkcommandResult.getErrorCode() == 91 ||
                    qdkcommandResult.getErrorCode() == 2 ||
                    qdkcommandResult.getErrorCode() == 41) {

                DebugLog.log("AuthController - Before call initSystemLogin()");
                QtsHttpCancelController cancelController = new QtsHttpCancelController();
                QtsHttpSystem qnap_sys = null;
                if (qtsHttpSystem == null) {
                    try {
                        qnap_sys = createQtsHttpSystem(server, connectIp, port, qdkcommandResult, cancelController);
                    } catch (Exception e) {
                        e.printStackTrace();

                        return session;
                    }
                } else {
                    qnap_sys = qtsHttpSystem;
                }

                // When login fails, the IP and port are recorded and the break flag is raised. 49
                // is remapped to 86. 2 clears the Qtoken and hands over to two-step verification.
                if (qnap_sys == null) {
                    qdkcommandResult.setLastConnectionIP(connectIp);
                    qdkcommandResult.setLastConnectionPort(port);
                    if (breakFlag != null) {
                        breakFlag.setBreakFlag(true);
                    }
                    if (qdkcommandResult.getErrorCode() == 49) {
                        qdkcommandResult.setErrorCode(86);
                    } else if (qdkcommandResult.getErrorCode() == 2) {
                        server.setQtoken("");
                        return loginTwoStepVerification(authInfo, qdkcommandResult, 2);
                    }
                    return session;
                }

                String isAdmin = qnap_sys.getIsAdmin();
                DebugLog.log("AuthController - ====Login Failed isAdmin:" + isAdmin);

                // Only the exact string "1" counts as admin. Every other value ends in 101.
                if (isAdmin.equals("1")) {
                    cancelController.reset();
                    if (SyncUtils.isUseQsyncClustor(server.getQsyncVersion())) {
                        SYSAppCenterQPKGEntry qpkgStatus = getQpkgStatus(qnap_sys, cancelController);
                        if (qpkgStatus != null) {
                            // Not enabled and not installed gives 2. Installed but not enabled
                            // gives 1. An enabled package leaves the station status as it was.
                            if (qpkgStatus.isEnabled() == false && qpkgStatus.isInstalled() == false) {
                                qdkcommandResult.setStationStatus(2);
                            } else if (qpkgStatus.isEnabled() == false) {
                                qdkcommandResult.setStationStatus(1);
                            }
                        }
                        int installStatus = getStationInstallStatus(qdkcommandResult);
                        DebugLog.log("AuthController - ====Login installStatus: " + installStatus);
                        // Statuses 1, 2 and 3 first set 99. In the switch below, 2, 0 and any
                        // unlisted value may then overwrite that with 51 or 100, depending on the
                        // station status. 1 and 3 keep 99.
                        if (installStatus == 1 || installStatus == 3 || installStatus == 2) {
                            qdkcommandResult.setErrorCode(99);
                        }

                        switch (installStatus) {
                            default:
                            case 0:
                            case 2:
                                if (qdkcommandResult.getStationStatus() == 1) {
                                    qdkcommandResult.setErrorCode(51);
                                } else if (qdkcommandResult.getStationStatus() == 2) {
                                    qdkcommandResult.setErrorCode(100);
                                }
                                break;
                            case 1:
                            case 3:
                                break;
                        }
                    } else {
                        // Without cluster support the station is always treated as status 1, error
                        // 51.
                        qdkcommandResult.setStationStatus(1);
                        qdkcommandResult.setErrorCode(51);
                    }

                } else {
                    qdkcommandResult.setErrorCode(101);
                }

                // Every path that reaches here stops further login attempts.
                qdkcommandResult.setLastConnectionIP(connectIp);
                qdkcommandResult.setLastConnectionPort(port);
                qdkcommandResult.setContinueLogin(false);
                DebugLog.log("AuthController - ====Login Failed Station not enable===");
            }

        return session;
    }

    /**
     * Polls getQsyncNasIdInfo for as long as is_booting stays 1. The loop does not wait between
     * passes. Returns true only when the command is cancelled. A null qdkcommandResult can never
     * cancel. An is_booting value other than 0 or 1 ends the loop with false.
     */
    private boolean WaitNASBootingCompleted(boolean isGSserver, String connectionType, QBW_LoginStatusListener loginStatusEvent, QCL_Server server, final String connectIp, final int port, final String findBy, QBW_CommandResultController qdkcommandResult) {

        qsyncPrepare nasInfo = new qsyncPrepare();
        // Overwritten by the first poll before it is ever read.
        nasInfo.setIs_booting(1);//init value

            do {
                if (loginStatusEvent != null) {
                    String statusString = "";
                    if (mContext != null) {
                        statusString = mContext.getString(R.string.qsync_is_booting);
                    }
                    if (!statusString.equals("")) {
                        loginStatusEvent.notifyConnectionTypeChange(statusString);
                    }
                }
                nasInfo = getQsyncNasIdInfo(server, connectIp, port, findBy, qdkcommandResult);

                if (nasInfo.getIs_booting() == 0) {//NAS service is ready
                    if (loginStatusEvent != null) {
                        if (isGSserver == false) {
                            String description = connectionType;
                            // The retry type is shown with the same text as the first cloud-link
                            // attempt.
                            if (connectionType.equals("my_qnap_cloud_link_retry")) {
                                description = "my_qnap_cloud_link";
                            }

                            // With debug logging on, both cloud-link types show the local
                            // port-mapping text instead.
                            if (DebugLog.getEnable() && (connectionType.equals("my_qnap_cloud_link") ||
                                    connectionType.equals("my_qnap_cloud_link_retry"))) {

                                // A port of exactly 5 is labelled "First"; any other value is
                                // labelled "Retry".
                                String retry = (port == 5 )?"First":"Retry";
                                description = "127.0.0.1 : prepare port mapping(" + retry + ")";
                            }
                            loginStatusEvent.notifyConnectionTypeChange(description);
                        }
                    }
                    if (qdkcommandResult != null && qdkcommandResult.isCancelled()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {

                    if (qdkcommandResult != null && qdkcommandResult.isCancelled()) {
                        return true;
                    }
                }
            } while (nasInfo.getIs_booting() == 1);
            return false;
    }

    /**
     * Connect types 2, 3, 5 and 6 get 60000 instead of the default 30000.
     */
    private static int getConnectionTimeout(final int connectType) {
        int timeout = 30000;
        switch (connectType) {
            case 2:
            case 3:
            case 5:
            case 6:
                timeout = 60000;
                break;
        }
        return timeout;
    }

    /**
     * Maps 2 to 4, 3 to 2, 4 to 5 and 5 to 6. Any other connect type gives 0.
     */
    public static int getMethodByConnectType(int connectType) {
        int method = 0;
        switch (connectType) {
            case 2:
                method = 4;
                break;
            case 3:
                method = 2;
                break;
            case 4:
                method = 5;
                break;
            case 5:
                method = 6;
                break;
        }
        return method;
    }
}
