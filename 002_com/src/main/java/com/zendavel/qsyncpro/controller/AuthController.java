/*
 * Signs a user in to a NAS and manages a station package on it. Every outcome is reported through
 * numeric error codes on a QBW_CommandResultController rather than through exceptions. The main
 * login walks the address items of the auth info: for each one it reads NAS id info without a sid,
 * checks the device against the stored CUID, MAC0 and ids, logs in through CgiResult and reads
 * system info, then builds a QCL_Session while updating the QCL_Server in place. The two-step path
 * sends authLogin.cgi requests itself, logs in again through the QTS HTTP library and stores that
 * library's system object on the controller. The station methods read that stored object, so a
 * login path that stored one must run first.
 */
package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.system.SYSAvailableAppEntry;
import com.zendavel.qdk.qtshttp.system.SYSVolumeInfo;
import com.zendavel.qdk.qtshttp.system.StorageSnapshotsPoolInfo;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.common.library.datastruct.QCL_NASControlInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;
import android.os.SystemClock;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpVerifyType;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.nassystem.XMLGettersSettersGetAllMacAddress;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.zendavel.qsyncpro.jsonTypeRef.qsyncPrepare;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import java.util.Locale;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import com.zendavel.qsyncpro.QsyncApplication;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.util.HttpRequestSSLUtil;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.zendavel.tutkcontroller.TutkTunnelWrapper;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import java.util.HashMap;
import java.util.Iterator;
import androidx.annotation.Nullable;

/**
 * Instances keep only a context. Per-call state travels in the controller, server and session
 * arguments. The QCL_Server passed in is changed in place during login (ids, MAC0, ports, model
 * names, function bits), so callers see those updates even when the login fails partway.
 */
public class AuthController implements QBW_AuthenticationAPI {
    public static final int WMF2_SUCCESS = 0;
    public static final int WMF2_FAILED = 1;
    public static final int WMF2_QSYNC_NOT_ENABLE = -1;
    public static final int WMF2_NOT_QSYNC_USER = -2;
    private static final int DEFAULT_CONNECT_TIMEOUT = 30000;
    private static final String LOGIN_QSYNC_STATION_LIMIT = "4.0.2";
    /**
     * Test switch read by verify and login. It only has an effect when
     * SystemConfig.SYSTEM_DEBUG_MODE is also true. verify then reports a passing status check as
     * failure, and login marks every NAS with valid prepare info as busy, which ends the login
     * with error 133.
     */
    public static boolean mTestHBSWorking = false;
    /**
     * These three values are the loginType argument of loginTwoStepVerification. 0 sends the
     * security answer, 1 sends the security code, and 2 does a plain system login through the
     * library; checkStationInstallOrNot passes 2.
     */
    public final static int TWO_STEP_VERIFY_BY_ANSWER = 0;
    public final static int TWO_STEP_VERIFY_BY_CODE = 1;
    public final static int TWO_STEP_VERIFY_BY_NORMAL = 2;
    /**
     * Appended after the password in checkTwoStepVerification. The other authLogin.cgi URL
     * builders spell the same parameters out inline, so a change here does not reach them.
     */
    private final static String loginSubTag = "&service=1&serviceKey=1&force_to_check_2sv=1";
    private static final String TAG = "AuthController - ";

    /**
     * Handed to network checks, string lookups, QtsHttpServer, ListController and the wiped-device
     * processing. The constructor stores whatever it receives, and only WaitNASBootingCompleted
     * tests it for null before use.
     */
    private Context mContext = null;

    public AuthController(Context context) {
        mContext = context;
    }

    /**
     * Builds a query entry of package type 7 and asks the system object for its status. Any
     * exception, including one from a cancelled request, is logged and gives null, with no error
     * code set. checkStationInstallOrNot tests for that null before reading the entry.
     */
    public SYSAppCenterQPKGEntry getQpkgStatus(@NonNull QtsHttpSystem qdkSystem, @NonNull QtsHttpCancelController cancelControl) {
        DebugLog.log(TAG + "MailStationAPI getQpkgStatus()");
        SYSAppCenterQPKGEntry qpkgStatus = null;
        try {
            SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
            // Package type 7 is set on every query entry built in this class, so all the station
            // calls address the same package.
            qpkgEntry.setQpkgType(7);
            qpkgStatus = qdkSystem.getQPKGStatus(qpkgEntry, cancelControl);
        } catch (Exception e) {
            DebugLog.logE(e.toString());
        }
        return qpkgStatus;
    }

    /**
     * Fetches system information without logging in. createQtsHttpSystem uses it only to read
     * model names before the real login. A failure is logged and gives null, and the controller is
     * not touched.
     */
    private QtsHttpSystem initSystemLoginWithoutSid(@NonNull QtsHttpServer qdkServer, QtsHttpCancelController cancelControl) {
        DebugLog.log(TAG + "MailStationAPI initSystemLoginWithoutSid()");
        QtsHttpSystem qdkSystem = null;
        try {
            // Runs under the caller's cancel controller. createQtsHttpSystem resets that
            // controller afterwards, so a cancel during this step does not carry into the login
            // that follows.
            qdkSystem = qdkServer.getSystemInformation(cancelControl);
        } catch (Exception e) {
            DebugLog.log("Exception e:" + e);
        }
        return qdkSystem;
    }

    /**
     * Logs the server in as the system station and opens its system object. An authorization
     * failure sets 49 and copies the lost-phone flag and emergency try count and limit from the
     * exception. A not-authorized failure sets 2. Any other exception leaves the error code as it
     * was. controller is used without a null check, so it must be non-null.
     */
    private QtsHttpSystem initSystemLogin(@NonNull QtsHttpServer qdkServer, QBW_CommandResultController controller, QtsHttpCancelController cancelControl) {
        DebugLog.log("MailStationAPI initSystemLogin()");
        QtsHttpSystem qdkSystem = null;
        try {
            // openSystem is reached only after login returns normally. If login throws, qdkSystem
            // stays null and the catch blocks decide the error code.
            qdkServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, cancelControl);
            qdkSystem = qdkServer.openSystem();
        } catch (QtsHttpAuthorizationFailedException e) {
            // checkStationInstallOrNot later remaps this 49 to 86 when the system object comes
            // back null.
            controller.setErrorCode(49);
            controller.setLostPhone(e.getLostPhone());
            controller.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
            controller.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
            DebugLog.log("initSystemLogin() QtsHttpAuthorizationFailedException e:" + e);
        } catch (QtsHttpNotAuthorizedException e) {
            controller.setErrorCode(2);
            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
            DebugLog.log("initSystemLogin() QtsHttpNotAuthorizedException e:" + e);
        } catch (Exception e) {
            DebugLog.log("initSystemLogin() Exception e:" + e);
        }

        // Runs after the catch blocks too, so a failed login stores null on the controller and
        // replaces any system object from an earlier login.
        controller.setQdkSystem(qdkSystem);
        return qdkSystem;
    }

    /**
     * Returns the raw package status, or -1 when no status could be read. It needs a system object
     * already stored on the controller. Type 7 is queried once to get an entry, and then queried
     * again with that entry. The second result updates the controller's install status and is
     * returned. No network gives error 104. An exception in the first query gives 82, while one in
     * the second stage is only printed.
     */
    public int getStationInstallStatus(QBW_CommandResultController controller) {
        SYSAppCenterQPKGEntry qpkgStatus = null;
        QtsHttpCancelController cancelControl = new QtsHttpCancelController();
        int statusResult = -1;
        // The system object comes from an earlier initSystemLogin or loginTwoStepVerification, so
        // this call makes no login of its own.
        QtsHttpSystem qdkSystem = (QtsHttpSystem) controller.getQdkSystem();
        if (qdkSystem != null) {
            try {
                SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
                qpkgEntry.setQpkgType(7);

                qpkgStatus = qdkSystem.getQPKGStatus(qpkgEntry, cancelControl);
                if (qpkgStatus != null) {
                    try {
                        // The network is checked only before the second query, because the first
                        // one has already run by this point.
                        if (QCL_NetworkCheck.isNetworkAvailable(mContext) == true) {
                            // The entry returned by the first query is passed back in, so the
                            // second query asks about the exact package the server reported.
                            qpkgStatus = qdkSystem.getQPKGStatus(qpkgStatus, cancelControl);

                            setStationInstallStatus(controller, qpkgStatus, "getStationInstallStatus");
                            DebugLog.log(TAG + "Qsync Central getStationInstallStatus() status: " + qpkgStatus.getQpkgStatus());

                            statusResult = qpkgStatus.getQpkgStatus();
                        } else {
                            // No network leaves statusResult at -1 and the controller's install
                            // status untouched.
                            controller.setErrorCode(104);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (controller != null) {
                    controller.setErrorCode(82);
                }
            }
        } else if (controller != null) {
            controller.setErrorCode(82);
        }

        return statusResult;
    }

    /**
     * Translates the package status into the controller's install status: 0 becomes 2, 1 becomes
     * 3, 2 becomes 4, 3 becomes 5, and any other value becomes 0. A percentage of -1 is treated as
     * unknown and leaves the stored progress as it was. For example, status 1 at 40 percent sets
     * install status 3 and download progress 40.
     */
    private void setStationInstallStatus(QBW_CommandResultController controller, SYSAppCenterQPKGEntry qpkgStatus, String tag) {
        switch (qpkgStatus.getQpkgStatus()) {
            case 0:
                DebugLog.log(tag + ": queue");
                controller.setStationInstallStatus(2);
                break;
            case 1:
                DebugLog.log(tag + ": download: " + qpkgStatus.getQpkgDownloadPercent() + "%");
                controller.setStationInstallStatus(3);
                // The download and install percentages are stored separately, so a move from
                // status 1 to 3 keeps the last download value while the install value starts
                // filling.
                if (qpkgStatus.getQpkgDownloadPercent() != -1)
                    controller.setStationDownloadingProgress(qpkgStatus.getQpkgDownloadPercent());
                break;
            case 2:
                DebugLog.log(tag + ": download complete");
                controller.setStationInstallStatus(4);
                break;
            case 3:
                DebugLog.log(tag + ": install: " + qpkgStatus.getQpkgInstallPercent() + "%");
                controller.setStationInstallStatus(5);
                if (qpkgStatus.getQpkgInstallPercent() != -1)
                    controller.setStationInstallingProgress(qpkgStatus.getQpkgInstallPercent());
                break;
            default:
                DebugLog.log(tag + ": unknown");
                controller.setStationInstallStatus(0);
                break;
        }
    }

    /**
     * Reports whether the user may choose an install volume. It is true only when more than one
     * volume or storage pool is counted. It returns false without counting when the system is not
     * HAL, when the QsyncServer app entry has a selectable flag other than 1 or 3, or on any
     * exception. A missing system object also gives false, with no error code. Each counted volume
     * or pool is passed to controller.setVolumeInfoArrayList.
     */
    public boolean isInstallStationVolumeSelectable(QBW_CommandResultController controller) {
        int dataVolNum = 0;
        QtsHttpCancelController cancelControl = new QtsHttpCancelController();
        QtsHttpSystem qdkSystem = (QtsHttpSystem) controller.getQdkSystem();
        if (qdkSystem != null) {
            // A non-HAL system returns false before any request is made, so no volume data reaches
            // the controller.
            if (qdkSystem.getSystemInfo().isHAL() == false)
                return false;
            try {
                ArrayList<SYSAvailableAppEntry> appList = qdkSystem.getAvailableAppsList(cancelControl);
                // The first entry whose name equals QsyncServer, ignoring case, decides the
                // result. If no entry matches, the check passes and counting goes on.
                for (int i = 0; i < appList.size(); i++) {
                    if (appList.get(i).getQpkgName().equalsIgnoreCase("QsyncServer") == true) {
                        if (appList.get(i).getInstallToVolumeSelectable() == 1 || appList.get(i).getInstallToVolumeSelectable() == 3)
                            break;
                        else
                            return false;
                    }
                }

                // On ZFS systems the storage pools are counted instead of volumes, and every pool
                // counts with no status filter. For example, two pools give a count of 2 and a
                // true result.
                if (qdkSystem.isZfsSupport()) {
                    ArrayList<StorageSnapshotsPoolInfo> mStorageSnapshotsPoolInfos = null;
                    mStorageSnapshotsPoolInfos = qdkSystem.getStorageSnapshotsPoolInfoList(cancelControl);
                    if (mStorageSnapshotsPoolInfos != null) {
                        dataVolNum = 0;
                        for (StorageSnapshotsPoolInfo lvEntry : mStorageSnapshotsPoolInfos) {
                            // The pool entries are built with the boolean constructor, and the
                            // volume entries below with the default one.
                            QCL_VolumeInfo volume = new QCL_VolumeInfo(true);
                            String label = "";
                            try {
                                // A missing string resource or context only leaves the label
                                // empty. The pool is still added and counted.
                                label = mContext.getString(R.string.storage_pool) + " :" + lvEntry.getPoolID();
                            } catch (Exception ex) {
                            }
                            volume.setVolumeLabel(label);
                            volume.setVolumeNumber(lvEntry.getPoolID());
                            controller.setVolumeInfoArrayList(volume);
                            dataVolNum++;
                        }
                    }
                } else {
                    ArrayList<SYSVolumeInfo> volumeList = qdkSystem.getVolumeInfo(cancelControl);
                    // At least two volumes must be listed before any is counted, so a single
                    // volume gives 0 and false.
                    if (volumeList != null && volumeList.size() > 1) {
                        for (int i = 0; i < volumeList.size(); i++) {
                            // Only volumes with a status of 0 or more count. For example, three
                            // volumes with statuses 0, -1 and 2 give a count of 2 and a true
                            // result.
                            if (volumeList.get(i).getVolumeStatus() >= 0) {
                                QCL_VolumeInfo volume = new QCL_VolumeInfo();
                                volume.setVolumeLabel(volumeList.get(i).getVolumeLabel());
                                volume.setVolumeNumber(volumeList.get(i).getVolumeNumber());
                                controller.setVolumeInfoArrayList(volume);
                                dataVolNum++;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // The count is compared only here, after every entry has already been passed to the
        // controller.
        return dataVolNum > 1 ? true : false;
    }

    /**
     * Starts installing package type 7 on volumePath and polls until the package reports status 5,
     * the only outcome that returns true. commonControl is not read. Each poll copies the status
     * to the controller, posts empty message 10 to the handler and sleeps 3 s. Polling goes on
     * while the status is 0 to 3 and stops on any other value, on lost network (error 104) or on
     * an exception. The call blocks the calling thread throughout.
     */
    public boolean installStation(Object commonControl, String volumePath, QBW_CommandResultController controller, Handler handler) {
        DebugLog.log(TAG + "Qsync Agent installStation()");
        long beginTime = System.currentTimeMillis();
        SYSAppCenterQPKGEntry qpkgStatus = null;
        QtsHttpCancelController cancelControl = new QtsHttpCancelController();
        boolean result = false;

        QtsHttpSystem qdkSystem = (QtsHttpSystem) controller.getQdkSystem();
        if (qdkSystem != null) {
            try {
                // Install status 1 is set before any request, so the controller holds it even if
                // the first query throws.
                controller.setStationInstallStatus(1);
                DebugLog.log("installStation: preparing");
                SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
                qpkgEntry.setQpkgType(7);

                // This first query supplies the entry that both installQPKG and every later poll
                // use.
                qpkgStatus = qdkSystem.getQPKGStatus(qpkgEntry, cancelControl);

                // When the install request is not accepted, the loop never runs, result stays
                // false and no error code is set.
                boolean installStarted = qdkSystem.installQPKG(qpkgStatus, volumePath, cancelControl);

                // poll the package status until it is installed or leaves the queue/download/install states
                while (installStarted) {
                    SYSAppCenterQPKGEntry currentStatus = null;
                    try {
                        // The network is rechecked on every pass, so losing it mid-install stops
                        // polling with error 104.
                        if (QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                            currentStatus = qdkSystem.getQPKGStatus(qpkgStatus, cancelControl);
                            DebugLog.log(TAG + "Qsync Agent installStation() status: " + currentStatus.getQpkgStatus());
                            // Status 5 breaks out before setStationInstallStatus runs, so the
                            // controller's install status is not updated for it.
                            if (currentStatus.getQpkgStatus() == 5) {
                                result = true;
                                break;
                            }
                            setStationInstallStatus(controller, currentStatus, "installStation");
                            // The handler is told after the controller has been updated, so a
                            // receiver reading the controller sees the new status.
                            handler.sendEmptyMessage(10);
                            Thread.sleep(3000);
                        } else {
                            controller.setErrorCode(104);
                            break;
                        }
                    } catch (Exception e) {
                        // Any exception, including an interrupt during the 3 s sleep, ends polling
                        // with no error code set.
                        break;
                    }

                    // Reached only after a successful poll that did not return status 5, so
                    // currentStatus is set here.
                    DebugLog.log("installStation qpkg status:" + currentStatus.getQpkgStatus());
                    if (currentStatus.getQpkgStatus() == 1 ||
                            currentStatus.getQpkgStatus() == 3
                            || currentStatus.getQpkgStatus() == 0
                            || currentStatus.getQpkgStatus() == 2)
                        continue;
                    else
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
                if (controller != null) {
                    controller.setErrorCode(82);
                }
            }

        } else if (controller != null) {
            controller.setErrorCode(82);
        }

        try {
            // This 12 s pause runs on every path, including failures and a missing system object,
            // so a call always lasts at least 12 s.
            Thread.sleep(12000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        long endTime = System.currentTimeMillis();
        long time = endTime - beginTime;
        DebugLog.log(TAG + "Qsync Agent" + "Install() time: " + time + "ms" + " ,result: " + result);
        return result;
    }

    /**
     * Enables the station in one of two ways, chosen by the server's version through
     * SyncUtils.isUseQsyncClustor. The cluster route asks the system object to enable package type
     * 7 and returns its answer. The other route wraps the system's sid in a new session and calls
     * ListController.setEnableQsyncStation, then returns true. A null commonControl or a missing
     * system object gives error 82 and false. handler is not read.
     */
    public boolean enableStation(Object commonControl, QBW_CommandResultController controller, Handler handler) {
        DebugLog.log("QNAP----enableStation()");
        long beginTime = System.currentTimeMillis();
        QCL_NASControlInfo commonContr = (QCL_NASControlInfo) commonControl;
        boolean result = false;
        if (commonContr == null) {
            DebugLog.log("NASControlInfo is null");
            if (controller != null) {
                controller.setErrorCode(82);
            }
            return false;
        }

        QCL_Server server = commonContr.getServer();

        // The version string stored on the server during login selects the route, so this call
        // depends on that login having filled it.
        if (SyncUtils.isUseQsyncClustor(server.getQsyncVersion())) {
            QtsHttpSystem qdkSystem = (QtsHttpSystem) controller.getQdkSystem();
            if (qdkSystem != null) {
                try {
                    SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
                    qpkgEntry.setQpkgType(7);

                    QtsHttpCancelController cancelControl = new QtsHttpCancelController();
                    // A thrown exception gives 82. A false answer from the library is returned as
                    // it is, with no error code.
                    result = qdkSystem.enableQPKG(qpkgEntry, cancelControl);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (controller != null) {
                        controller.setErrorCode(82);
                    }

                }
            } else if (controller != null) {
                controller.setErrorCode(82);
            }

        } else {
            QtsHttpSystem qdkSystem = (QtsHttpSystem) controller.getQdkSystem();
            if (qdkSystem != null) {
                // The sid comes from the library's system object, so this route also needs the
                // earlier system login.
                String tempSid = qdkSystem.getSid();
                // The session carries the stored server's name, host, port and credentials, plus
                // that sid.
                QCL_Session session = new QCL_Session(server.getName(), server.getHost(), server.getPortInt(), server.getUsername(), server.getPassword());
                session.setSid(tempSid);
                session.setServer(server);
                // A fresh controller is passed here, so codes from this call never reach the
                // caller's controller, and true is returned whatever it reports.
                ListController.setEnableQsyncStation(mContext, commonContr.getConnectionIp(), commonContr.getConnectionPort(), session.getSid(), commonContr.getServer(), new QBW_CommandResultController());
                result = true;
            } else if (controller != null) {
                controller.setErrorCode(82);
            }
        }

        long endTime = System.currentTimeMillis();
        long time = endTime - beginTime;
        DebugLog.log(TAG + "QsyncAgent" + "Enable() time: " + time + "ms" + " ,result: " + result);

        return result;
    }

    /**
     * Requests utilRequest.cgi on the session's host, with no function and no sid, and returns its
     * version field. It gives "" when the session is null, the reply is not JSON, the field is
     * missing, or anything throws. The controller receives the request's error codes.
     */
    public String getFileStationAppVersion(QCL_Session session, QBW_CommandResultController controller) {
        String response = "", fileStationVersion = "";
        try {
            String userInput = "";
            if (session != null) {
                userInput = session.getServerHost();
            }
            if (userInput != "") {
                String destUrl;
                {
                    // The SSL prefix, host and port are joined with no separator added here.
                    destUrl = session.getSSL() + userInput + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi";
                    DebugLog.log("destUrl: " + destUrl);

                    if (session.getSSL().equals("http://")) {
                        response = setRequest(session, null, destUrl, true, controller);
                    } else {
                        response = setRequest(session, null, destUrl, false, controller);
                    }

                    DebugLog.log("response: " + response.toString());
                    // An empty reply makes the JSON constructor throw, and the catch returns "".
                    JSONObject json = new JSONObject(response);
                    if (json.has("version")) {
                        fileStationVersion = json.getString("version");
                    }
                }

            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return fileStationVersion;
    }

    /**
     * Sends one authLogin.cgi request with the stored password to the controller's last IP and
     * port. It returns true only when the reply has need_2sv 1. In that case error 49, the
     * lost-phone flag and the emergency try values are set on the controller. An empty reply,
     * another need_2sv value or an exception returns false. The try count and limit are copied
     * even then, as "0" when absent.
     */
    private boolean checkTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController controller
    ) {
        String inputTk = "0";
        int need2sv = 0;
        String xmlstring = "";
        QCL_Server server = authInfo.getServer();
        // The empty session only fills the parameter. With server given, the 6-argument setRequest
        // takes its SSL settings from the server and never reads the session.
        QCL_Session session = new QCL_Session();

        // The password is passed through ezEncode before it goes into the query string.
        String pwdString = "&pwd=" + QCL_PasswordEncode.ezEncode(server.getPassword());
        String ip = controller.getLastConnectionIP();
        String port = controller.getLastConnectionPort();
        String destUrl;
        String rememberMe;

        try {
            // The remember-me flag is copied from the server's stored choice. Only "1" sends
            // remme=1, and every other value sends 0.
            if (server.getDoRememberPassword().equals("1"))
                rememberMe = "&remme=" + "1";
            else
                rememberMe = "&remme=" + "0";

            String encodedUserName = URLEncoder.encode(server.getUsername(), "UTF-8");
            // URLEncoder turns spaces into "+", which replaceBlank rewrites to "%20". For example,
            // "ab cd" becomes "ab%20cd". A literal "+" in the name is already "%2B" by then, so it
            // is not affected.
            encodedUserName = replaceBlank(encodedUserName);

            // With no last connection IP, no request is sent, xmlstring stays empty and false is
            // returned.
            if (!ip.equals("")) {
                if (server.getSSL().equals("1")) {
                    destUrl = "https://" + ip + ":" + port + "/cgi-bin/authLogin.cgi?user=" + encodedUserName + pwdString + loginSubTag + rememberMe;
                    xmlstring = setRequest(session, server, destUrl, false, 0, controller);
                } else {
                    destUrl = "http://" + ip + ":" + port + "/cgi-bin/authLogin.cgi?user=" + encodedUserName + pwdString + loginSubTag + rememberMe;
                    // Only the part up to the script path is logged on this branch, so the
                    // credentials stay out of the log.
                    DebugLog.log("destUrl: " + "http://" + ip + ":" + port + "/cgi-bin/authLogin.cgi");
                    xmlstring = setRequest(session, server, destUrl, true, 0, controller);
                }
            }

            DebugLog.log("loginTwoStepVerification xmlstring: " + xmlstring);
            if (xmlstring.length() > 0) {
                CommonFunctions oXML = new CommonFunctions(xmlstring.toString());
                String authPass = oXML.getTagValue("authPassed");
                String lostPhone = "0";
                String emergencyTryCountString = "0";
                String emergencyTryLimitString = "0";
                // Each tag is looked up only when its name occurs in the raw text, so a missing
                // tag keeps its default. A need_2sv present but non-numeric throws, and the method
                // returns false.
                if (xmlstring.contains("need_2sv")) {
                    need2sv = Integer.parseInt(oXML.getTagValue("need_2sv"));
                }
                if (xmlstring.contains("qtoken")) {
                    inputTk = oXML.getTagValue("qtoken");
                }

                if (xmlstring.contains("emergency_try_count")) {
                    emergencyTryCountString = oXML.getTagValue("emergency_try_count");
                }

                if (xmlstring.contains("emergency_try_limit")) {
                    emergencyTryLimitString = oXML.getTagValue("emergency_try_limit");
                }


                DebugLog.log(" loginTwoStepVerificationSecurityAnswer emergencyTryCount:" + emergencyTryCountString);
                DebugLog.log(" loginTwoStepVerificationSecurityAnswer emergencyTryLimit:" + emergencyTryLimitString);

                // The try values are stored here for every parsed reply, not only when
                // verification is needed.
                controller.setEmergencyTryCount(emergencyTryCountString);
                controller.setEmergencyTryLimit(emergencyTryLimitString);

                // authPass is read but does not decide anything; only need_2sv does.
                if (need2sv == 1) {
                    if (xmlstring.contains("lost_phone")) {
                        lostPhone = oXML.getTagValue("lost_phone");
                    }
                    controller.setErrorCode(49);
                    // Integer.valueOf throws on a non-numeric lost_phone after 49 has already been
                    // set, so that case returns false with 49 left on the controller.
                    controller.setLostPhone(Integer.valueOf(lostPhone));
                    controller.setEmergencyTryCount(emergencyTryCountString);
                    controller.setEmergencyTryLimit(emergencyTryLimitString);
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Signs in with a second factor. First it calls authLogin.cgi directly against the
     * controller's last IP and port and parses the XML reply. A failure sets an error code and
     * returns an empty session. On success it builds the session from the reply, checks MAC0
     * against the stored value and updates the server. It then logs in again through the QTS HTTP
     * library, stores that system object on the controller and returns the session produced by
     * checkStationInstallOrNot.
     */
    @Override
    public QCL_Session loginTwoStepVerification(QBW_AuthInfo qbw_authInfo, QBW_CommandResultController qbw_commandResultController, int loginType) {
        QCL_Session result = new QCL_Session();
        String xml_result = "";
        QCL_Server server = qbw_authInfo.getServer();
        VlinkController1_1 vlinkController = qbw_authInfo.getVlinkController();
        // The same encoded password goes into the direct request. The library login later reads
        // the plain password from the server.
        String pwd_encrypt = "&pwd=" + QCL_PasswordEncode.ezEncode(server.getPassword());
        String server_host = qbw_commandResultController.getLastConnectionIP();
        String port = qbw_commandResultController.getLastConnectionPort();
        qbw_authInfo.getLoginStatusListener();

        try {
            String destUrl = "";
            String remme = "";
            String verifyParam = "security_answer=" + replaceBlank(URLEncoder.encode(qbw_commandResultController.getSecurityAnswer(), "UTF-8"));

            // Only type 1 switches to the code. Types 0 and 2 both send security_answer. The
            // answer is URL-encoded, while the code goes in as it is.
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

            // An empty stored firmware version clears bNeedLogin. That flag is only read when
            // building the failure code, and every branch there still gives error 2 for a device
            // that is not a to-go box.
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

            // With no last IP, no request is made, xml_result stays empty and the method returns
            // the empty session.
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
                        // The logged URL is cut at '?', so the answer, the user and the password
                        // are not written to the log.
                        DebugLog.log("destUrl: " + destUrl.substring(0, destUrl.indexOf('?')));
                        xml_result = setRequest(result, server, destUrl, true,0, qbw_commandResultController);
                }
            }
            DebugLog.log("loginTwoStepVerification xmlstring: " + xml_result);
            CommonFunctions fn;
            // xml_result.toString() returns the same text. The parser then reads every tag from
            // that one reply.
            if (xml_result.length() > 0) {
                xml_result = xml_result.toString();
                fn = new CommonFunctions(xml_result);
                String need_2sv = "0";

                // Every optional tag is looked up only when its name occurs in the reply. A
                // missing need_2sv stays "0" and so counts as "not needed".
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
                // The try values are stored before authPassed is read, so the controller holds
                // them even when parsing fails later.
                qbw_commandResultController.setEmergencyTryCount(emergency_try_count);
                qbw_commandResultController.setEmergencyTryLimit(emergency_try_limit);

                // authPassed 0 is a failed authentication, and any other number counts as success.
                // A missing or non-numeric value throws, and the outer catch returns the
                // still-empty session.
                if (Integer.parseInt(fn.getTagValue("authPassed")) == 0) {

                    // The repeated authPassed test always holds inside this branch, so need_2sv
                    // alone decides whether error 49 is returned.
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

                            // Failure codes when no further verification is asked for: a to-go box
                            // gives 39 for user guest and 3 for anyone else, and every other
                            // device gives 2. For example, a DeviceModelName of "TGB-1" with user
                            // "guest" gives 39. The user name compared here is the URL-encoded
                            // form.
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

                    // The firmware version comes from the firmware and version elements of the
                    // same reply. Below 4.2.0, logout runs, error 11 is set and result is
                    // returned, and at that point result is still the empty session from the
                    // start.
                    fwVersion = parseFirmwareVersion(fn.getDoc());

                    // The version gate runs before any port or model data is read, so a rejected
                    // login leaves the server unchanged.
                    if(!QCL_FirmwareParserUtil.validNASFWversion("4.2.0", fwVersion)){
                        logout(result, qbw_commandResultController);

                        if (qbw_commandResultController != null) {
                            // LOGIN_QFILE_FW_LIMIT
                            qbw_commandResultController.setErrorCode(11);
                        }

                        DebugLog.log("====Login fail LOGIN_QFILE_FW_LIMIT===");
                        return result;
                    }

                    // Ports and model names are read now but applied to the session and server
                    // only after the session exists and the MAC0 check has passed.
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

                    // From here on, result is the filled session, so the outer catch returns this
                    // session and no longer an empty one.
                    result = new QCL_Session(server.getName(), server_host, server.getUsername(), server.getPassword(), bIsAdmin, authSid, port, server.getSSL(), fwVersion, host);

                }
            } else {
                // An empty reply, for example when no request was sent, returns the empty session
                // with whatever code setRequest left.
                return result;
            }
            // The connective type is taken at this moment, after the direct login has succeeded.
            result.setConnectiveType(QCL_NetworkCheck.getConnectiveType());

            // A to-go box takes its web port from AWebPort and sets admin only by whether the user
            // is a guest. The local bIsAdmin is not changed, so the MAC0 branch below still
            // follows the reply's isAdmin.
            if (deviceModelName != null && deviceModelName.toLowerCase().startsWith("tgb")) {
                //for Togo box
                result.setIsToGoBox(true);

                // fn still holds the direct login reply, so AWebPort is read from that same XML.
                qtsPort = fn.getTagValue("AWebPort");
                server.setIsQGenie(true);

                // A guest flag on the server or the name "guest" in any case makes the session
                // non-admin. Everyone else on a to-go box is admin.
                if (server.isGuestLogin() || server.getUsername().toLowerCase().equals("guest")) {
                    result.setAdmin(false);
                }
                else {
                    result.setAdmin(true);
                }

                String battery = fn.getTagValue("Battery");
                String charging = fn.getTagValue("Charging");
                // A non-numeric Battery value throws from parseInt, and the catch returns the
                // session as it stands.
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

            // The verified period uses elapsedRealtime, the same clock as the main login. Login
            // method 0 is recorded here, whereas login records its connect type.
            result.setVerifiedPeriod(SystemClock.elapsedRealtime());
            // Login method 0 means any later 6-argument setRequest for this session uses the 30 s
            // limits.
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

            // Admins read MAC0 through getNASMac0Info with the new sid. A to-go box reads the AMac
            // tag of the reply instead. An empty reported MAC0 passes the check. An empty stored
            // MAC0 adopts the new one. A mismatch fails the check, and a match sets bSameNas.
            if( bIsAdmin ){
                if (result.isToGoBox()) {
                    nasMAC = fn.getTagValue("AMac");

                }else {
                    nasMAC = getNASMac0Info(result, qbw_commandResultController);
                }
                // MAC addresses are compared ignoring case, so "0a:1b" and "0A:1B" count as equal.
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
                // Non-admins read MAC0 only on firmware that passes the 4.0.0 check. Older
                // firmware skips the comparison and leaves bCheckMAC0Success true.
                if( QCL_FirmwareParserUtil.validNASFWversion("4.0.0", fwVersion) ){

                    if (result.isToGoBox())
                    {
                        nasMAC = fn.getTagValue("AMac");
                    }
                    else
                    {
                        // The timeout selector 0 gives the 30000 default in getConnectionTimeout.
                        // The port is passed in the fourth slot, which the helper forwards as its
                        // hashAnswer argument.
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
                    // On older firmware a to-go box stores its AMac as MAC0 without comparing it
                    // with the stored value.
                    if (result.isToGoBox()) {
                        server.setMAC0(fn.getTagValue("AMac"));
                    }
                }
            }

            // Only a passed MAC0 check reaches the code that changes the server's stored
            // connection data.
            if( bCheckMAC0Success ){
                DebugLog.log("====Login success  (bCheckMAC0Success == true)==");
                // The last address and port are set from the controller's last IP and port, which
                // are the values this request used.
                server.setLastConnectAddr(server_host);
                server.setLastConnectPort(port);
                server.cleanLoginRelatedList();

                server.setFWversoin(fwVersion);
                server.setModelName(modelName);

                server.setInternalModelName(fn.getTagValue("servername"));
                server.setDisplayModelName(displayModelName);

                DebugLog.log("qtoken: " + qtoken_string);

                // An empty or missing qtoken keeps the stored token.
                if( qtoken_string != null && qtoken_string.length() > 0 ) {
                    server.setQtoken(qtoken_string);
                }

                // The SSL login flag is only ever set to true here, never cleared.
                if( result.getSSL().equals("https://") ){
                    server.setHasSSLLoginPass(true);
                }

                if (server_host.equals("127.0.0.1")) {
                    server.setSameNasConfirmSuccess(true);
                }
                else{
                    server.setSameNasConfirmSuccess(bSameNas);
                }

                // The tunnel's ports from the cloud connection are copied first, so the port
                // selection below can prefer them.
                if( vlinkController != null ){
                    CloudDeviceConnectionInfo cloudDeviceConnectionInfo = vlinkController.getCloudDeviceConnectionInfo();
                    if( cloudDeviceConnectionInfo != null ){
                        server.setInternalHttpPort(cloudDeviceConnectionInfo.getInternalPort());
                        server.setInternalHttpsPort(cloudDeviceConnectionInfo.getInternalSslPort());
                        server.setExternalHttpPort(cloudDeviceConnectionInfo.getExternalPort());
                        server.setExternalHttpsPort(cloudDeviceConnectionInfo.getExternalSslPort());
                    }
                }

                // A positive tunnel port wins. Otherwise the login port fills only the slot that
                // matches the SSL flag. For example, SSL "1", no tunnel ports and port "443" set
                // only the SSL system port to "443".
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
                    // A cancel here returns the filled session before the library login, so no
                    // system object is stored and the station check does not run.
                    if (qbw_commandResultController.isCancelled()) {
                        return result;
                    }

                    String hAddress = server_host;
                    String userName = server.getUsername();
                    String userPassword = server.getPassword();
                    boolean bSSL = server.isSSL();
                    String deviceID =  server.getUniqueID();
                    boolean bIgnoreSslPass =  server.isSslCertificatePass();

                    // The library gets an address resolved by transferHostNameToIP, not the raw
                    // host text.
                    String serverHost = QCL_BoxServerUtil.transferHostNameToIP(hAddress);

                    String forwardingHost="";
                    // An empty forwarding host and the server's unique id and certificate pass
                    // flag go to the library. The last two choose the certificate handling.
                    QtsHttpServerInfo qtsHttpServerInfo = new QtsHttpServerInfo(serverHost,userName,userPassword, bSSL,forwardingHost,deviceID,bIgnoreSslPass);

                    // Remember-me mirrors the direct request: only "1" turns it on.
                    if (server.getDoRememberPassword().equals("1"))
                        qtsHttpServerInfo.setRemember(true);
                    else
                    qtsHttpServerInfo.setRemember(false);

                    QtsHttpServer qtsHttpServer = new QtsHttpServer(qtsHttpServerInfo, mContext);

                    // The login port goes into the SSL or the plain slot according to
                    // server.isSSL(). A non-numeric port makes Integer.valueOf throw, and the
                    // catch returns the session as built so far.
                    if( !server.isSSL() ) {
                        qtsHttpServer.setSystemPortNum(Integer.valueOf(port));
                    }
                    else {
                        qtsHttpServer.setSystemSSLPortNum(Integer.valueOf(port));
                    }

                    // Types 0 and 1 register the answer or the code with the library and then use
                    // loginBy2Step. Type 2 does a plain system login with no verify string.
                    if (loginType == 0) {
                        qtsHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER, qbw_commandResultController.getSecurityAnswer());
                    } else if (loginType == 1) {
                        qtsHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, qbw_commandResultController.getSecurityCode());
                    }

                    // Any type other than 2, including unlisted values, goes through loginBy2Step.
                    if (loginType == 2) {

                        qtsHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
                    }
                    else {
                        qtsHttpServer.loginBy2Step(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
                    }


                    QtsHttpSystem qhSystem = qtsHttpServer.openSystem();
                    // The emergency try values from the library replace those read from the direct
                    // reply earlier.
                    String sEmergencyTryTime = qhSystem.getEmergencyTryCount();
                    String sEmergencyTryLimit = qhSystem.getEmergencyTryLimit();
                    qbw_commandResultController.setEmergencyTryCount(sEmergencyTryTime);
                    qbw_commandResultController.setEmergencyTryLimit(sEmergencyTryLimit);

                    // Stored before the station check, because getStationInstallStatus reads the
                    // controller's system object and not its argument.
                    qbw_commandResultController.setQdkSystem(qhSystem);

                    SyncUtils.BreakFlag breakFlag = new SyncUtils.BreakFlag();
                    // The returned session replaces result. Whether the check changes anything
                    // depends on the error code left by the steps above. With error 2 and a failed
                    // system login, the check calls back into this method with type 2.
                    result = checkStationInstallOrNot(qhSystem, result, server, server_host, port, qbw_authInfo, qbw_commandResultController, breakFlag);
                }

                DebugLog.log("====Login SUCCESS===");
                return result;
            }
            else{
                // The session with the new sid is logged out before error 12 is set. A successful
                // logout clears that sid in the session that is returned.
                logout(result, qbw_commandResultController);
                if (qbw_commandResultController != null) {
                    // LOGIN_MAC0_ERROR
                    qbw_commandResultController.setErrorCode(12);
                }
                DebugLog.log("====Login fail:MAC0 error===");
                // Both outcomes return the same session; the break flag and a pending new IP only
                // choose which return runs.
                if (qbw_commandResultController.getBreakFlag() || !qbw_commandResultController.getNewIP().equals("")) {
                    return result;
                }
            }
        } catch (Exception e) {
            // Any exception returns result as it stood. That is the empty session before a
            // successful parse, and the filled one after.
            e.printStackTrace();
			return result;
        }
        return result;
    }

    /**
     * Asks authLogin.cgi, with send_mail=1, to mail a security code, using the controller's last
     * IP and port. It returns send_result as an int, or 0 when server is null, no reply comes
     * back, the tag is missing, or anything throws; a non-numeric value also ends in 0. The
     * emergency try values are copied to the controller as "0" when absent.
     * commandResultController must be non-null.
     */
    public int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController commandResultController) {
        int result = 0;
        if (server == null) {
            return result;
        }
        // Only a stored "1" sends remme=1.
        String remme = (server.getDoRememberPassword().equals("1")) ? "&remme=" + "1" : "&remme=" + "0";
        String pwd = "&pwd=" + QCL_PasswordEncode.ezEncode(server.getPassword());
        String loginIP = commandResultController.getLastConnectionIP();
        String loginPort = commandResultController.getLastConnectionPort();
        // sslport is the same string as loginPort, so both branches send to the controller's last
        // port.
        String sslport = loginPort;

        try {
            String strUser = server.getUsername();
            strUser = URLEncoder.encode(strUser, "UTF-8");
            strUser = replaceBlank(strUser);
            String getAQRequestStr = "";
            if (server.getSSL().equals("1")) {
                getAQRequestStr = "https://" + loginIP + ":" + sslport + "/cgi-bin/authLogin.cgi?send_mail=1&user=" + strUser + pwd + "&service=1&serviceKey=1&force_to_check_2sv=1" + remme;
                // A null session is passed. The HTTPS branch of the 6-argument overload reads the
                // certificate settings from server, and the HTTP branch reads neither argument.
                getAQRequestStr = setRequest(null, server, getAQRequestStr, false, 0, commandResultController);
            } else {
                String destURL = "http://" + loginIP + ":" + loginPort + "/cgi-bin/authLogin.cgi?send_mail=1&user=" + strUser + pwd + "&service=1&serviceKey=1&force_to_check_2sv=1" + remme;
                // The encoded password text is removed from the logged URL with replace.
                DebugLog.log("destUrl: " + destURL.replace(pwd, ""));
                getAQRequestStr = setRequest(null, server, destURL, true, 0, commandResultController);
            }

            // An empty reply skips parsing, so the controller's try values stay as they were.
            if (getAQRequestStr.length() > 0) {
                CommonFunctions functions = new CommonFunctions(getAQRequestStr.toString());
                String send_result = "";
                if (getAQRequestStr.contains("send_result"))
                    send_result = functions.getTagValue("send_result");
                String emergencyTryCount = "0";
                if (getAQRequestStr.contains("emergency_try_count"))
                    emergencyTryCount = functions.getTagValue("emergency_try_count");
                String emergencyTryLimit = "0";
                if (getAQRequestStr.contains("emergency_try_limit"))
                    emergencyTryLimit = functions.getTagValue("emergency_try_limit");
                DebugLog.log(" sendSecurityCodeByMail emergencyTryCount:" + emergencyTryCount);
                DebugLog.log(" sendSecurityCodeByMail emergencyTryLimit:" + emergencyTryLimit);
                commandResultController.setEmergencyTryCount(emergencyTryCount);
                commandResultController.setEmergencyTryLimit(emergencyTryLimit);

                // An empty send_result keeps 0, the same value as a failure.
                if (send_result != null && !send_result.isEmpty())
                    result = Integer.parseInt(send_result);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return result;
    }

    /**
     * Fetches the security question with get_question=1, sending the language code from
     * securityQuestionLanguageMapping. It returns security_question_text when security_question_no
     * is "4", and system_question_text otherwise. It returns "" when server is null, no reply
     * comes back, the chosen tag is missing, or anything throws.
     */
    public String getSecurityQuestion(QCL_Server server, QBW_CommandResultController commandResultController) {
        String authPassed = "";

        if (server == null) {
            return authPassed;
        }
        String pwd = "&pwd=" + QCL_PasswordEncode.ezEncode(server.getPassword());
        String loginIP = commandResultController.getLastConnectionIP();
        String loginPort = commandResultController.getLastConnectionPort();
        // Remember-me is worked out as in the other authLogin.cgi builders.
        String remme = (server.getDoRememberPassword().equals("1")) ? "&remme=" + "1" : "&remme=" + "0";

        String sslport = loginPort;

        try {

            String strUser = server.getUsername();
            strUser = URLEncoder.encode(strUser, "UTF-8");
            strUser = replaceBlank(strUser);
            String getAQRequestStr = "";
            if (server.getSSL().equals("1")) {
                // Here remme comes before the service parameters, and q_lang is the last
                // parameter.
                getAQRequestStr = "https://" + loginIP + ":" + sslport + "/cgi-bin/authLogin.cgi?get_question=1&user=" + strUser + pwd + remme
                        + "&service=1&serviceKey=1&force_to_check_2sv=1&q_lang=" + securityQuestionLanguageMapping();

                getAQRequestStr = setRequest(null, server, getAQRequestStr, false, 0, commandResultController);
            } else {
                String destURL = "http://" + loginIP + ":" + loginPort + "/cgi-bin/authLogin.cgi?get_question=1&user=" + strUser + pwd + remme
                        + "&service=1&serviceKey=1&force_to_check_2sv=1&q_lang=" + securityQuestionLanguageMapping();
                DebugLog.log("destUrl: " + destURL.replace(pwd, ""));
                getAQRequestStr = setRequest(null, server, destURL, true, 0, commandResultController);
            }
            // An empty reply falls through to the final return of "".
            if (getAQRequestStr.length() > 0) {
                CommonFunctions functions = new CommonFunctions(getAQRequestStr.toString());
                authPassed = functions.getTagValue("authPassed");
                String security_question_no = "0";
                if (getAQRequestStr.contains("security_question_no"))
                    security_question_no = functions.getTagValue("security_question_no");

                String security_question_text = "";
                if (getAQRequestStr.contains("security_question_text"))
                    security_question_text = functions.getTagValue("security_question_text");

                String system_question_text = "";
                if (getAQRequestStr.contains("system_question_text"))
                    system_question_text = functions.getTagValue("system_question_text");

                // Only the exact number "4", ignoring case, returns the custom text. For example,
                // number "2" returns the system text even when a custom text is also present.
                if (security_question_no.equalsIgnoreCase("4")) {
                    return security_question_text;
                } else {
                    return system_question_text;
                }

            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return "";
    }

    /**
     * Maps the default locale to the three-letter code sent as q_lang. Unlisted languages, and a
     * failed locale lookup, give "ENG". For example, ja_JP gives "JPN" and sw_KE gives "ENG". Only
     * Chinese looks at the country.
     */
    public String securityQuestionLanguageMapping() {
        String country = "", language = "";
        try {
            // Locale.getLanguage returns the lower-case code, so the exact "zh" test below matches
            // Chinese locales.
            language = Locale.getDefault().getLanguage();
            DebugLog.log("language = " + language);
            country = Locale.getDefault().getCountry();
            DebugLog.log("country is " + country);


        } catch (Exception e) {
            DebugLog.log("e = " + e);
            // After a failure the country stays "" and the mapping below still ends in "ENG".
            language = "ENG";
        }

        //now do mapping.
        if (language.equals("zh")) {
            // TW, in any case, gives "TCH". Every other country, including none, gives "SCH"; for
            // example zh_HK gives "SCH".
            if (country.equalsIgnoreCase("TW"))
                return "TCH";//Chinese Traditional
            else
                return "SCH"; //Chinese Simplified
        } else if (language.equalsIgnoreCase("ja"))
            return "JPN";//Japanese
        else if (language.equalsIgnoreCase("ro"))
            return "ROM";//Romanian
        else if (language.equalsIgnoreCase("el"))
            return "GRK";//Greek
        else if (language.equalsIgnoreCase("de"))
            return "GER";//German
        else if (language.equalsIgnoreCase("es"))
            return "SPA";//Spanish
        else if (language.equalsIgnoreCase("pl"))
            return "POL";//Polish
        else if (language.equalsIgnoreCase("nl"))
            return "DUT";//Dutch
        else if (language.equalsIgnoreCase("cs"))
            return "CZE";//Czech
        else if (language.equalsIgnoreCase("it"))
            return "ITA";//Italian
        else if (language.equalsIgnoreCase("pt"))
            return "POR";//Portuguese
        else if (language.equalsIgnoreCase("hu"))
            return "HUN";//Hungarian
        else if (language.equalsIgnoreCase("fi"))
            return "FIN";//Finnish
        else if (language.equalsIgnoreCase("fr"))
            return "FRE";//French
        else if (language.equalsIgnoreCase("ko"))
            return "KOR";//Korean
        else if (language.equalsIgnoreCase("th"))
            return "THA";//Thai
        else if (language.equalsIgnoreCase("ru"))
            return "RUS";//Russian
        else if (language.equalsIgnoreCase("da"))
            return "DAN";//Danish
        else if (language.equalsIgnoreCase("nb"))
            return "NOR";//Norwegian
        else if (language.equalsIgnoreCase("tr"))
            return "TUR";//Turkish
        else if (language.equalsIgnoreCase("sv"))
            return "SWE";//Swedish
        else if (language.equalsIgnoreCase("es"))
            return "ESM";
        else if (language.equalsIgnoreCase("en"))
            return "ENG";//English
        else
            return "ENG";
    }

	/**
	 * Checks that the NAS behind session still answers by passing the session to
	 * ListController.verifyNasStatus with the value 10000. It is true only when that check passes,
	 * and then error 0 is set. A null session, an empty host or a failed check gives error 2 and
	 * false. An exception is logged and returns false.
	 */
	public boolean verify(QCL_Session session, QBW_CommandResultController commandResultController) {
        try{
            if(session == null) {
                if(commandResultController != null) {
                    commandResultController.setErrorCode(2);
                }
                return false;
            }
            // A null controller is replaced so the status check always has one to report into. The
            // caller never sees that replacement.
            if(commandResultController == null){
                commandResultController = new QBW_CommandResultController();
            }else
                commandResultController.resetCancel();
            // An empty host is reported as error 2 without any request.
            if(SyncUtils.isStringNotEmpty(session.getServerHost())){
                // The cancel state was reset just before, so an earlier cancel on the same
                // controller does not stop this check.
                if(ListController.verifyNasStatus(session, mContext, 10000, commandResultController)){
                    // With the test switch and debug mode both on, a passing check falls through
                    // to error 2 and false.
                    if(SystemConfig.SYSTEM_DEBUG_MODE && mTestHBSWorking){
                        //simulate NAS offline while testing HBS
                    }else {
                        if (commandResultController != null) {
                            commandResultController.setErrorCode(0);
                        }
                        return true;
                    }
                }
                if(commandResultController != null) {
                    commandResultController.setErrorCode(2);
                }
            }else {
                if(commandResultController != null)
                    commandResultController.setErrorCode(2);
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
		return false;
	}

	/**
	 * Calls authLogout.cgi for the session's sid. Any non-empty reply counts as success: the sid
	 * is cleared and error 0 is set. A null session returns false and leaves the controller
	 * untouched. Any other failure sets error 2 unless the controller was cancelled, so a cancel
	 * keeps its own code.
	 */
	public boolean logout(QCL_Session session, QBW_CommandResultController commandResultController) {
        if(session == null)
            return false;

        try{
            String serverHost = session.getServerHost();
            if(serverHost != "") {
                DebugLog.log("user.getServerHost(): " + serverHost);
                String serverPort = session.getPort();
                DebugLog.log("user.getPort(): " + serverPort);
                String sid = session.getSid();
                // The sid goes into the query as it is. An empty sid still sends a request.
                String destURL = session.getSSL() + serverHost + serverPort + "/cgi-bin/authLogout.cgi?sid=" + sid + "&logout=1";
                DebugLog.log("destUrl: " + destURL);

                String xmlString = "";
                if(session.getSSL().equals("http://"))
                    xmlString = setRequest(session, null, destURL, true, commandResultController);
                else
                    xmlString = setRequest(session, null, destURL, false, commandResultController);

                DebugLog.log("response: " + xmlString.toString());
                // The reply content is not inspected. Any text at all counts as a logout.
                if (xmlString != null && xmlString.length() > 0) {
                    session.setSid("");
                    if (commandResultController != null) {
                        commandResultController.setErrorCode(0);
                    }
                    return true;
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        // Reached by an empty reply and by exceptions alike.
        if(commandResultController != null && !commandResultController.isCancelled()){
            commandResultController.setErrorCode(2);
        }
		return false;
	}


    /**
     * Reads the network settings with the session's sid and returns the first address in the
     * parsed MAC list, falling back to the parser's single MAC field, in upper case. It returns ""
     * for a null session, an exception or no address. The request's codes go to the controller.
     */
    public String getNASMac0Info(QCL_Session session, QBW_CommandResultController commandResultController) {
        String mac0 = "";
        try {
            if (session == null)
                return "";

            String serverHost = session.getServerHost();
            String xmlString = "";
            if(serverHost != "") {
                String serverPort = session.getPort();
                String sid = session.getSid();
                // The count parameter is a random number from 0 to 99999, so repeated requests use
                // different URLs.
                String destURL = session.getSSL() + serverHost + serverPort + "/cgi-bin/sys/sysRequest.cgi?subfunc=net_setting&count=" + (int) (Math.random() * 100000) + "&sid=" + sid;
                DebugLog.log("destUrl: " + destURL);
                if(session.getSSL().equals("http://"))
                    xmlString = setRequest(session, null, destURL, true, commandResultController);
                else
                    xmlString = setRequest(session, null, destURL, false, commandResultController);

                DebugLog.log("response: " + xmlString.toString());
            }
            XMLGettersSettersGetAllMacAddress macAddress = new XMLGettersSettersGetAllMacAddress();
            // The SAX parser fills the getter-setter object given to it, and getParseData hands
            // that object back.
            QCL_SaxXMLParser saxXMLParser = new QCL_SaxXMLParser(xmlString, macAddress);
            XMLGettersSettersGetAllMacAddress allMacAddress = (XMLGettersSettersGetAllMacAddress) saxXMLParser.getParseData();

            ArrayList<String> allAddressList = allMacAddress.getAllMacAddressList();

            // Only the first listed address is used, whatever the list order is.
            if (allAddressList != null && allAddressList.size() > 0) {
                mac0 = allAddressList.get(0);
            }

            // The single-address field is used only when the list is missing or empty, or its
            // first entry is empty.
            if (mac0 == null || mac0.isEmpty())
                mac0 = allMacAddress.getMacAddress();

        } catch (Exception e) {
            DebugLog.log(e);
            return "";
        }

        // Only a non-empty value is upper-cased. For example, "0a:1b:2c:3d:4e:5f" becomes
        // "0A:1B:2C:3D:4E:5F".
        if (mac0 == null)
            return "";
        else if (mac0.isEmpty())
            return mac0;
        else
            return mac0.toUpperCase();
    }


    /**
     * Reads the NAS id info without logging in and returns its MAC0 in colon-separated upper case,
     * or "" when the reply is empty or has no MAC0. connectionTimeout is a connect-type selector
     * passed through getConnectionTimeout, not milliseconds. hashAnswer is forwarded unchanged,
     * and loginTwoStepVerification passes the port in that slot. An exception sets error 88.
     */
    public String getMAC0BeforeLogin(QCL_Server qclServer, String hostDomainName, int connectionTimeout, String hashAnswer, QBW_CommandResultController commandResultController) {
        String mac0 = "";
        // The host is resolved before the request, unlike in getQsyncNasIdInfo, which passes the
        // host through as given.
        String hostname = QCL_BoxServerUtil.transferHostNameToIP(hostDomainName);
        try {
            // For example, selector 0 gives 30000 and selector 5 gives 60000.
            int connectionType = getConnectionTimeout(connectionTimeout);

            CgiResult cgiResult = new CgiResult(CommonResource.getApplicationContext());
            // The CGI helper gets the application context from CommonResource rather than
            // mContext.
            String jsonString = cgiResult.getQsyncNasIdInfoWithoutLogin(hostname, hashAnswer, qclServer, connectionType, commandResultController);
            if (!jsonString.equals("")) {
                JSONObject jsonObject = new JSONObject(jsonString);
                // The raw text is searched for "MAC0" first, so a reply without it leaves mac0 as
                // "".
                if (jsonString.contains("MAC0")) {
                    mac0 = jsonObject.getString("MAC0");
                    // Expects 12 hex digits with no separators. For example, "0a1b2c3d4e5f"
                    // becomes "0A:1B:2C:3D:4E:5F". Text shorter than 10 characters throws and ends
                    // in error 88, and the last group takes every character from the eleventh on.
                    mac0 = mac0.substring(0, 2) + ":" + mac0.substring(2, 4) + ":" + mac0.substring(4, 6) + ":" + mac0.substring(6, 8) + ":" + mac0.substring(8, 10) + ":" + mac0.substring(10);
                    mac0 = mac0.toUpperCase();
                }
            }
            // The request's result code is translated into the login code set with
            // CommandResultCodeToLoginResultCode. That translation runs only when no exception was
            // thrown.
            if(commandResultController != null)
                commandResultController.setErrorCode(CgiResult.CommandResultCodeToLoginResultCode(commandResultController.getErrorCode()));
        } catch (Exception e) {
            DebugLog.log(e);
            if (commandResultController != null) {
                commandResultController.setErrorCode(88);
            }
        }

        return mac0;
    }

    /**
     * Makes the same request as getMAC0BeforeLogin, but maps the whole JSON reply onto
     * qsyncPrepare and rewrites its MAC0 into colon form in place. It returns null when the reply
     * is empty or anything throws, and an exception also sets 88. login relies on that null result
     * and on the translated code left on the controller. hostDomainName is used as given.
     */
    public static qsyncPrepare getQsyncNasIdInfo(QCL_Server qclServer, String hostDomainName, int connectionTimeout, String hashAnswer, QBW_CommandResultController commandResultController) {
        qsyncPrepare qsyncNasIdInfo = null;
        try {
            int connectionType = getConnectionTimeout(connectionTimeout);

            CgiResult cgiResult = new CgiResult(CommonResource.getApplicationContext());
            String jsonString = cgiResult.getQsyncNasIdInfoWithoutLogin(hostDomainName, hashAnswer, qclServer, connectionType, commandResultController);
            // Unknown fields are ignored and names match in any case, so extra or differently
            // cased fields in the reply do not fail the mapping.
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            if (!jsonString.equals("")) {
                qsyncNasIdInfo = mapper.readValue(jsonString,qsyncPrepare.class);

                if (qsyncNasIdInfo != null && !qsyncNasIdInfo.equals("")) {
                    // A non-empty MAC0 goes through the same 12-digit split as in
                    // getMAC0BeforeLogin, so a short value throws and gives error 88 and null.
                    if (!qsyncNasIdInfo.getMAC0().equals("")) {
                        String mac0 = qsyncNasIdInfo.getMAC0();
                        mac0 = mac0.substring(0, 2) + ":" + mac0.substring(2, 4) + ":" + mac0.substring(4, 6) + ":" + mac0.substring(6, 8) + ":" + mac0.substring(8, 10) + ":" + mac0.substring(10);
                        mac0 = mac0.toUpperCase();
                        qsyncNasIdInfo.setMAC0(mac0);
                    }
                }
            }
            // login's checks for 41, 129, 88 and 84 read the code set here.
            if(commandResultController != null)
                commandResultController.setErrorCode(CgiResult.CommandResultCodeToLoginResultCode(commandResultController.getErrorCode()));
        } catch (Exception e) {
            DebugLog.log(e);
            if (commandResultController != null) {
                commandResultController.setErrorCode(88);
            }
        }

        return qsyncNasIdInfo;
    }

    /**
     * Fetches the NAS uid from utilRequest.cgi with qbox_get_nas_uid and returns the reply's UID
     * field. The request goes through HttpRequestUtil with 30000 and a controller made here, so no
     * error reaches any caller. Any failure returns "".
     */
    @Deprecated
    public String getNASUidAfterLogin(Context context, QCL_Session session) {
        String uid = "";
        try {
            // session must be non-null, and its sid must already be set by a login.
            String destURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_nas_uid&sid=" + session.getSid();
            DebugLog.log("destUrl: " + destURL);
            QBW_CommandResultController commandController = new QBW_CommandResultController();
            // The reply is read as JSON despite the variable name, and a reply without UID throws
            // and returns "".
            String xmlString = HttpRequestUtil.get(context, destURL, 30000, session.getServer(), commandController);
            DebugLog.log("xmlString: " + xmlString);

            if (!xmlString.equals("")) {
                JSONObject jsonObject = new JSONObject(xmlString);
                uid = jsonObject.getString("UID");
            }

        } catch (Exception e) {
            DebugLog.log(e);

        }
        return uid;
    }

    /**
     * Returns the trimmed text of the first version element inside the first firmware element, or
     * "" when any level is missing. For example, a firmware element holding a version element with
     * " 4.5.2 " gives "4.5.2". The login paths compare this value with "4.2.0" and "4.0.0".
     */
    public String parseFirmwareVersion(Document doc) {
        NodeList nodeList = null;
        if (doc != null) {
            // normalize merges adjacent text nodes, so the first child of version holds the whole
            // text.
            doc.getDocumentElement().normalize();
            DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());
            // get the firmware node list.
            nodeList = doc.getElementsByTagName("firmware");
            if (nodeList != null) {
                // item(0) of an empty list is null, which the next test catches, so a reply
                // without a firmware element gives "".
                Element firmwareNode = (Element) nodeList.item(0);
                if (firmwareNode != null && firmwareNode.hasChildNodes()) {
                    // within it, get the version node list.
                    nodeList = firmwareNode.getElementsByTagName("version");
                    if (nodeList != null) {
                        Element versionNode = (Element) nodeList.item(0);
                        if (versionNode != null) {
                            nodeList = versionNode.getChildNodes();
                            if (nodeList != null && nodeList.item(0) != null) {
                                // first child node is the value text node.
                                String version = nodeList.item(0).getNodeValue();
                                DebugLog.log("Firmware Version: " + version);
                                // A first child with no value gives null and ends in "".
                                if (version != null) {
                                    version = version.trim();
                                    return version;
                                }
                            } else {
                                DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
                            }
                        } else {
                            DebugLog.log("versionNode is null! wth!?");
                        }
                    } else {
                        DebugLog.log("versionNodeList is null! wth!?");
                    }
                }
            }
        } else {
            DebugLog.log("doc is null! wth!?");
        }
        return "";
    }

    /**
     * Walks model and then modelName the same way parseFirmwareVersion walks firmware and then
     * version, and returns the trimmed text or "".
     */
    public String parseModelName(Document doc) {
        NodeList nodeList = null;
        if (doc != null) {
            doc.getDocumentElement().normalize();
            DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());
            //first get model NodeList
            nodeList = doc.getElementsByTagName("model");
            // The first model element with children is needed before modelName is looked up inside
            // it.
            if (nodeList != null) {
                Element firmwareElement = (Element) nodeList.item(0);
                if (firmwareElement != null && firmwareElement.hasChildNodes()) {
                    //second. within it, get the modelName NodeList
                    nodeList = firmwareElement.getElementsByTagName("modelName");
                    if (nodeList != null) {
                        Element modelNameElement = (Element) nodeList.item(0);
                        if (modelNameElement != null) {
                            nodeList = modelNameElement.getChildNodes();
                            if (nodeList != null && nodeList.item(0) != null) {
                                // first child node is the value text node.
                                String modelName = nodeList.item(0).getNodeValue();
                                DebugLog.log("modelName: " + modelName);
                                if (modelName != null) {
                                    modelName = modelName.trim();
                                    return modelName;
                                }
                            } else {
                                DebugLog.log("nameNodeList or versionNodeList.item(0) is null! wth!?");
                            }
                        } else {
                            DebugLog.log("modelNameElement is null! wth!?");
                        }
                    } else {
                        DebugLog.log("modelNameNodeList is null! wth!?");
                    }
                } else {
                    DebugLog.log("modelElement is null or has no child nodes! wth!?");
                }
            } else {
                DebugLog.log("modelNodeList is null! wth!?");
            }
        } else {
            DebugLog.log("doc is null! wth!?");
        }
        return "";
    }

	
	/**
	 * Probes a host and port with setUrlRequest and returns the elapsed milliseconds, or -1. The
	 * outcome is reported only through the controller's error code: 64 when a body was read, 66 on
	 * a timeout or when the preset survives, 65 for handshake and unverified-host failures, and 67
	 * otherwise. controller must be non-null.
	 */
	@Deprecated
	private int checkUrlIsExist(String serverHost, String port, boolean useSsl, String configId, boolean isCertificatePass, QBW_CommandResultController controller)
	{
		int responseTime = -1;
		// This preset code stays in place unless setUrlRequest overwrites it.
		controller.setErrorCode(66);

		Date first = new Date();
		
		// The cloud-link pseudo-host is sent to the local loopback, the same redirect login
		// applies.
		if(serverHost.equals("my_qnap_cloud_link"))
			serverHost = "127.0.0.1";
		
		try
		{
			if(useSsl)
			{
				// The body returned by setUrlRequest is dropped. Only its timing and error code
				// matter here.
				setUrlRequest("https://" + serverHost + ":" + port, useSsl, controller, configId, isCertificatePass);
			}
			else
			{
				setUrlRequest("http://" + serverHost + ":" + port, useSsl, controller, configId, isCertificatePass);
			}
			Date second = new Date();
			// This is the elapsed wall time in ms for the whole request, including the body read.
			// For example, readings of 5000 and 5840 give 840. It stays -1 when the
			// IllegalArgumentException path is taken.
			responseTime = (int)(second.getTime() - first.getTime());
		}
		catch(IllegalArgumentException ie)
		{
			System.out.println("Problem, timeout was invalid:");
			ie.printStackTrace();
			controller.setErrorCode(67);
		}
		controller.getErrorCode();
		return responseTime;
	}
	
	/**
	 * Sends a GET with 3 s limits and returns the body, or "" on a cancel or any error. Unlike
	 * setRequest, it sets code 64 after a completed read. HTTPS connections are set up through
	 * HttpRequestSSLUtil with configId and the certificate pass flag.
	 */
	@Deprecated
	private String setUrlRequest(String destUrl, boolean useSsl, QBW_CommandResultController controller, String configId, boolean isCertificatePass)
	{
		StringBuilder response = null;
		HttpURLConnection conn = null;
		HttpsURLConnection sslConn = null;
		BufferedReader rd = null;
		try
		{
    		if(!useSsl){
    			conn = (HttpURLConnection)new URL(destUrl).openConnection();
    			conn.setUseCaches(false);
    			conn.setDoOutput(false);
    			conn.setDoInput(true);
    			conn.setRequestMethod("GET");
    			// The User-Agent carries the application version from QsyncApplication.
    			conn.setRequestProperty("User-Agent", "QNAP Qsync for Android " +QsyncApplication.getVersion());
    			
    			// Each stage has a 3 s limit, so a probe fails fast compared with the 30 s or 60 s
    			// used by setRequest.
    			conn.setConnectTimeout(3000);
    			conn.setReadTimeout(3000);
    			
    			// The open connection is handed over before the body is read, so the controller
    			// can reach it while the read blocks.
    			if(controller != null)
    				controller.setHttpUrlConnection(conn);
    			
    			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    		}
    		else
    		{
    			sslConn = (HttpsURLConnection)new URL(destUrl).openConnection();
    			// SSL settings are applied before the other request properties, with a null first
    			// argument.
    			HttpRequestSSLUtil httpRequestSSLUtil = new HttpRequestSSLUtil(null, configId, isCertificatePass);
    			httpRequestSSLUtil.setConnectionInfo(sslConn);
    			sslConn.setUseCaches(false);
    			sslConn.setDoOutput(false);
    			sslConn.setDoInput(true);
    			sslConn.setRequestMethod("GET");
    			sslConn.setRequestProperty("User-Agent", "QNAP Qsync for Android " +QsyncApplication.getVersion());
    			
    			sslConn.setConnectTimeout(3000);
    			sslConn.setReadTimeout(3000);
   			 	
   			 	if(controller != null)
    				controller.setHttpUrlConnection(sslConn);
   			 	
    			rd = new BufferedReader(new InputStreamReader(sslConn.getInputStream()));
    		}
    		
    		response = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null)
            {
            	// Every line gets "\n" appended, the last one included. For example, a body of "a"
            	// and "b" comes back as "a\nb\n".
            	response.append(line + "\n");
            	// Cancellation is only checked after each line arrives. When it fires, the body is
            	// dropped and the method returns "", the same value as for an empty reply.
            	if(controller != null && controller.isCancelled())
            	{
            		if(!useSsl)
        			{
        				conn.disconnect();
        			}
        			else
        			{
        				sslConn.disconnect();
        			}
            		response = null;
            		break;
            	}
            }
            
            // A cancelled request leaves the error code untouched, here and in every catch below.
            if(controller != null && !controller.isCancelled())
            	controller.setErrorCode(64);
            rd.close();
		}
        catch(SocketTimeoutException te)
        {
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(66);
        	DebugLog.log(te);
        }
        catch (EOFException e)
        {
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(67);
        	DebugLog.log(e);
        }
        catch(SSLHandshakeException de)
        {
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(65);
        	DebugLog.log(de);
        }
        catch(IOException ie)
        {
        	if(controller != null)
        	{
        		// A message containing "was not verified" is handled like a failed handshake and
        		// gets the same code, 65. Any other I/O failure gets 67.
        		if(ie.getMessage() != null && ie.getMessage().contains("was not verified"))
        		{
        			if(!controller.isCancelled())
        				controller.setErrorCode(65);	
        		}
        		else
        		{
        			if(!controller.isCancelled())
        				controller.setErrorCode(67);
        		}
        	}
        	DebugLog.log(ie);
        }
        catch(Exception e)
        {
        	DebugLog.log(e);
        	if(!controller.isCancelled())
        		controller.setErrorCode(67);
        }
        finally
        {
        	// The connection is handed to the controller only while the request runs. It is
        	// cleared on every exit path, so the controller never holds a finished connection.
        	if(controller != null)
    			controller.setHttpUrlConnection(null);
        }
        
        if(response != null)
        	return response.toString();
        return "";
	}
	

    
	// isHttp selects a plain HTTP connection; otherwise an HTTPS connection is opened.
	private String setRequest(QCL_Session session, QCL_Server server, String destUrl , boolean isHttp, QBW_CommandResultController controller)
	{
		// Unlike the 6-argument overload, this one picks its limits from the session through
		// HttpRequestUtil.isLongTimeoutConnectionType. Errors map as follows: timeouts give 48,
		// handshake and unverified-host failures give 41, and other I/O errors, EOF included, give
		// 2. Exceptions that are not IOExceptions are not caught and reach the caller. A completed
		// read sets no code.
		StringBuilder response = null;
		HttpURLConnection conn = null;
		HttpsURLConnection sslConn = null;
		BufferedReader rd = null;
		try
		{
    		if(isHttp){
    			conn = (HttpURLConnection)new URL(destUrl).openConnection();
    			conn.setUseCaches(false);
    			conn.setDoOutput(false);
    			conn.setDoInput(true);
    			// Every request here is a GET with caching off and no request body.
    			conn.setRequestMethod("GET");
    			conn.setRequestProperty("User-Agent", "QNAP Qsync for Android " +QsyncApplication.getVersion());
    			
    			// session is dereferenced here and again on the HTTPS path, so it must not be null
    			// for this overload.
    			if(HttpRequestUtil.isLongTimeoutConnectionType(session.getLoginMethod())){
    				conn.setConnectTimeout(60000);
    				conn.setReadTimeout(60000);
    			}else{
    				conn.setConnectTimeout(30000);
    				conn.setReadTimeout(30000);
    			}
    			
    			// The connection is handed to the controller before getInputStream blocks.
    			if(controller != null)
    				controller.setHttpUrlConnection(conn);
    			
    			// HTTP error statuses make getInputStream throw an IOException, so they surface as
    			// code 2 and not as a body.
    			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    		}
    		else
    		{
    			sslConn = (HttpsURLConnection)new URL(destUrl).openConnection();
    			
    			String configId = "";
    			boolean isSslCertificatePass = false;
    			// A given server takes precedence over the session's server. If both are null, the
    			// connection is configured with an empty id and no certificate pass.
    			if(server != null){
    				configId = server.getUniqueID();
    				isSslCertificatePass = server.isSslCertificatePass();
    			}else if(session != null){
    				configId = session.getServer().getUniqueID();
    				isSslCertificatePass = session.getServer().isSslCertificatePass();
    			}
    			
    			// CommonResource applies the certificate handling for configId before the
    			// connection opens.
    			CommonResource.setConnectionInfo(sslConn, configId, isSslCertificatePass, null);
    			sslConn.setUseCaches(false);
    			sslConn.setDoOutput(false);
    			sslConn.setDoInput(true);
    			sslConn.setRequestMethod("GET");
    			sslConn.setRequestProperty("User-Agent", "QNAP Qsync for Android " +QsyncApplication.getVersion());
    			
    			// The same session-based choice as on the HTTP branch, so a null session fails
    			// here too.
    			if(HttpRequestUtil.isLongTimeoutConnectionType(session.getLoginMethod())){
    				sslConn.setConnectTimeout(60000);
    				sslConn.setReadTimeout(60000);
    			}else{
    				sslConn.setConnectTimeout(30000);
    				sslConn.setReadTimeout(30000);
    			}
   			 	
   			 	if(controller != null)
    				controller.setHttpUrlConnection(sslConn);
   			 	
    			rd = new BufferedReader(new InputStreamReader(sslConn.getInputStream()));
    		}
    		
    		// Each line is stored with "\n" appended, so a body of "a" and "b" comes back as
    		// "a\nb\n".
    		response = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null)
            {
            	response.append(line + "\n");
            	if(controller != null && controller.isCancelled())
            	{
            		if(isHttp)
        			{
        				conn.disconnect();
        			}
        			else
        			{
        				sslConn.disconnect();
        			}
            		response = null;
            		break;
            	}
            }
            
            // Error paths return "" at once. The finally block still runs before that return.
            rd.close();
		}
        catch(SocketTimeoutException te)
        {
        	// A cancelled controller keeps its own code. Only live requests record 48.
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(48);
        	DebugLog.log(te);
        	return "";
        }
        catch(SSLHandshakeException de)
        {
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(41);
        	DebugLog.log(de);
        	return "";
        }
        catch(IOException ie)
        {
        	// The certificate check is matched on the message text, so a change in the platform's
        	// wording would move such failures to code 2.
        	if(ie.getMessage() != null && ie.getMessage().contains("was not verified"))
        	{
        		if(!controller.isCancelled())
        			controller.setErrorCode(41);	
        	}
        	else
        	{
        		if(!controller.isCancelled())
        			controller.setErrorCode(2);
        	}
        	DebugLog.log(ie);
        	return "";
        }
        finally
        {
        	// Only the controller link is cleared here. This overload leaves disconnecting to the
        	// cancel path.
        	if(controller != null)
    			controller.setHttpUrlConnection(null);
        }
        
        // A cancel after the first line sets response to null, so the caller gets "", the same as
        // for an empty reply.
        if(response != null)
        	return response.toString();
        return "";
	}
	
	// Same as above, but the timeouts follow the given login method.
	private String setRequest(QCL_Session session, QCL_Server server, String destUrl , boolean isHttp, int loginMethod, QBW_CommandResultController controller)
	{
		// Besides the login-method limits, this overload handles errors differently from the first
		// one. An EOF gives 4. Any other exception is only logged and gives "" with the code
		// unchanged. The finally block closes the reader and disconnects, so each exit releases
		// the connection. Callers always get a string.
		StringBuilder response = null;
		HttpURLConnection conn = null;
		HttpsURLConnection sslConn = null;
		BufferedReader rd = null;
		try
		{
    		if(isHttp){
    			conn = (HttpURLConnection)new URL(destUrl).openConnection();
    			conn.setUseCaches(false);
    			conn.setDoOutput(false);
    			conn.setDoInput(true);
    			conn.setRequestMethod("GET");
    			conn.setRequestProperty("User-Agent", "QNAP Qsync for Android " +QsyncApplication.getVersion());
    			
    			// Login methods 5 and 6 get 60 s connect and read limits, and every other method
    			// gets 30 s. The HTTP path never touches session, so session may be null there.
    			if(loginMethod == 6){
    				DebugLog.log("loginMethod: " + loginMethod);
    				conn.setConnectTimeout(60000);
    				conn.setReadTimeout(60000);
    			}else if(loginMethod == 5){
    				DebugLog.log("loginMethod: " + loginMethod);
    				conn.setConnectTimeout(60000);
    				conn.setReadTimeout(60000);
    			}else{
    				conn.setConnectTimeout(30000);
    				conn.setReadTimeout(30000);
    			}
    			
    			if(controller != null)
    				controller.setHttpUrlConnection(conn);
    			
    			// loginMethod comes straight from the caller. For example,
    			// checkFileStationEnableOrNot passes the connect type, so connect types 5 and 6
    			// get the 60000 limits.
    			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    		}
    		else
    		{
    			sslConn = (HttpsURLConnection)new URL(destUrl).openConnection();
    			
    			String configId = "";
    			boolean isSslCertificatePass = false;
    			if(server != null){
    				configId = server.getUniqueID();
    				isSslCertificatePass = server.isSslCertificatePass();
    			}else if(session != null){
    				configId = session.getServer().getUniqueID();
    				isSslCertificatePass = session.getServer().isSslCertificatePass();
    			}
    			
    			// The certificate settings come from server first and then from session's server,
    			// the same precedence as the first overload.
    			CommonResource.setConnectionInfo(sslConn, configId, isSslCertificatePass, null);
    			sslConn.setUseCaches(false);
    			sslConn.setDoOutput(false);
    			sslConn.setDoInput(true);
    			sslConn.setRequestMethod("GET");
    			sslConn.setRequestProperty("User-Agent", "QNAP Qsync for Android " +QsyncApplication.getVersion());
    			
    			if(loginMethod == 6){
    				DebugLog.log("loginMethod: " + loginMethod);
    				sslConn.setConnectTimeout(60000);
    				sslConn.setReadTimeout(60000);
    			}else if(loginMethod == 5){
    				DebugLog.log("loginMethod: " + loginMethod);
    				sslConn.setConnectTimeout(60000);
    				sslConn.setReadTimeout(60000);
    			}else{
    				sslConn.setConnectTimeout(30000);
    				sslConn.setReadTimeout(30000);
    			}
   			 	
   			 	if(controller != null)
    				controller.setHttpUrlConnection(sslConn);
   			 	
    			rd = new BufferedReader(new InputStreamReader(sslConn.getInputStream()));
    		}
    		
    		response = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null)
            {
            	response.append(line + "\n");
            	if(controller != null && controller.isCancelled())
            	{
            		if(isHttp)
        			{
        				conn.disconnect();
        			}
        			else
        			{
        				sslConn.disconnect();
        			}
            		response = null;
            		break;
            	}
            }
            
            rd.close();
		}
        catch(SocketTimeoutException te)
        {
        	// As in the first overload, 48 means a timeout, recorded only when not cancelled.
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(48);
        	DebugLog.log(te);
        }
        catch (EOFException e)
        {
        	// This 4 for an early end of stream exists only in this overload. The first overload
        	// reports the same failure as 2.
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(4);
        	DebugLog.log(e);
        }
        catch(SSLHandshakeException de)
        {
        	if(controller != null && !controller.isCancelled())	
        		controller.setErrorCode(41);
        	DebugLog.log(de);
        }
        catch(IOException ie)
        {
        	if(controller != null)
        	{
        		if(ie.getMessage() != null && ie.getMessage().contains("was not verified"))
        		{
        			if(!controller.isCancelled())
        				controller.setErrorCode(41);	
        		}
        		else
        		{
        			if(!controller.isCancelled())
        				controller.setErrorCode(2);
        		}
        	}
        	DebugLog.log(ie);
        }
        catch(Exception e)
        {
        	// Other exceptions, such as a malformed URL class cast, are logged and leave the error
        	// code untouched.
        	DebugLog.log(e);
        }
        finally
        {
        	if(controller != null)
    			controller.setHttpUrlConnection(null);
        	// Closing twice after a normal read is harmless, because closing a closed
        	// BufferedReader does nothing.
        	if(rd != null)
        	{
        		try { rd.close(); } catch(IOException closeEx) { DebugLog.log(closeEx); }
        	}
        	if(conn != null)
        		conn.disconnect();
        	if(sslConn != null)
        		sslConn.disconnect();
        }
        
        // response is null only after a cancel or an exception before it was created.
        if(response != null)
        	return response.toString();
        return "";
	}
	    
    
    /**
     * Uses login method 0, which is ignored anyway.
     */
    public int getQsyncSid(QCL_Session session, QBW_CommandResultController controller)
    {
    	return getQsyncSid(session, 0, controller);
    }
    
    /**
     * No request is made. The session's current sid becomes the Qsync sid and the result is always
     * 0. loginMethod and controller are not used.
     */
    public int getQsyncSid(QCL_Session session, int loginMethod, QBW_CommandResultController controller)
    {
    	// The Qsync sid becomes the login sid. login sets both to the same value when it builds a
    	// session.
    	session.setQsyncSid(session.getSid());
		return 0;
    }
    
    /**
     * Asks utilRequest.cgi with qbox_get_qbox_info for the qbox_function_enable and
     * qbox_user_enable flags of the session's sid. A request error leaves its code on the
     * controller and an empty reply.
     */
    public int verifyQsyncSid(QCL_Session session, QBW_CommandResultController controller)
    {
    	int enableService = 0;
    	int enableUser = 0;
    	try
    	{
        	// The sid in the query is the login sid, not the Qsync sid this method may clear.
        	String destUrl = session.getSSL() + session.getServerHost() + session.getPort() 
        			+ "/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_qbox_info&sid=" + session.getSid();  
        	
        	DebugLog.log("destUrl: " + destUrl);
        	String responseText = "";
			if(session.getSSL().equals("http://")){
				responseText = setRequest(session, null, destUrl , true, controller);
			}else{
				responseText = setRequest(session, null, destUrl , false, controller);
			}
			
			DebugLog.log("response: " + responseText);
			if(SyncUtils.isStringNotEmpty(responseText)){
				JSONObject jsonObj = new JSONObject(responseText);
				// A missing flag counts as 0, so an empty or flagless response yields -1.
				enableService = jsonObj.has("qbox_function_enable") ? jsonObj.getInt("qbox_function_enable") : 0 ;
				enableUser = jsonObj.has("qbox_user_enable") ? jsonObj.getInt("qbox_user_enable") : 0 ;
			}
			// The return codes are 0 when both the service and the user are enabled, -1 when the
			// service flag is 0 (checked first, so it wins when both are 0), and -2 when the user
			// flag is 0. Any other combination, for example service 1 with user 2, or an
			// exception, returns 1. Every non-zero outcome clears the Qsync sid.
			if(enableService == 1 && enableUser == 1){
				return 0;
			}
			session.setQsyncSid("");
			if(enableService == 0){
				return -1;
			}else if(enableUser == 0){
				return -2;
			}
			
    	}
    	catch (Exception e) 
    	{
    		DebugLog.log(e);
    		session.setQsyncSid("");
    	}
    	return 1;
    }
    
    /**
     * Ends the sid through wfm2Logout.cgi. A null session, or a session whose host string is the
     * empty literal, returns false without a request.
     */
    public boolean qsyncLogout(QCL_Session session, QBW_CommandResultController controller)
    {
    	if(session == null)
    		return false;
    	try
    	{
    		// The host is compared by reference with the literal "", as in logout.
    		if(session.getServerHost() != ""){
    			// The login sid is sent, and both sids are cleared only on a status-0 reply.
    			String destUrl = session.getSSL() + session.getServerHost() + session.getPort()
   					+"/cgi-bin/filemanager/wfm2Logout.cgi?sid="+session.getSid()+"&logout=1";
	    		DebugLog.log("destUrl: " + destUrl);
	    		String responseText = "";
				if(session.getSSL().equals("http://")){
					responseText = setRequest(session, null, destUrl , true, controller);
				}else{
					responseText = setRequest(session, null, destUrl , false, controller);
				}
	    		// An empty or non-JSON response throws here and ends up as false. Both sids are
	    		// cleared only when the status is 0.
	    		JSONObject jsonObj = new JSONObject(responseText);
	    		int status = jsonObj.getInt("status");
	    		if(status == 0){
	    			session.setQsyncSid("");
	        		session.setSid("");
	    			return true;
	    		}else
	    		{
	    			return false;
	    		}
    		}
    	}
    	catch (Exception e) 
    	{
    		DebugLog.log(e);
    	}
    	return false;
    }
    
    
    /**Replaces each "+" with "%20".
     * @param pwd
     * @return the replaced text
     */
    private String replaceBlank(String pwd)
    {
    	// Only "+" is rewritten. For example, "a+b+c" becomes "a%20b%20c". A null pwd throws.
    	if(pwd.contains("+"))
    	{
	    	if(pwd.contains("+"))
	    	{
	    		pwd = pwd.replace("+", "%20");
	    	}
    	}
    	return pwd;
    }
	
	// Sets the controller's error code for the login status in the response and returns whether it is a login error.
	private boolean isLoginErrorCase(QCL_Server server, String statusRequest , QBW_CommandResultController controller)
	{
		// No input counts as no error and leaves the controller untouched.
		if(statusRequest == null || statusRequest.equals(""))
			return false;
		
		// Parses the login JSON and reads the status and admingroup tags from it.
		QCL_JsonParser jsonParser = new QCL_JsonParser(statusRequest);
		String reqStatus = "";
		int statusCode = -5000;
		
		// A missing tag gives "", which the next test turns into -5000.
		reqStatus = jsonParser.getTagValue("status");
		// A missing status becomes -5000 and reaches the default branch. A non-numeric status
		// throws NumberFormatException out of this method.
		if(reqStatus.equals(""))
			statusCode = -5000;
		else
			statusCode = Integer.parseInt(reqStatus);
		
		DebugLog.log("statusRequest:" + reqStatus);
		
		// The admingroup tag only matters for status 8, where it selects code 13 or 14.
		boolean adminGroup = jsonParser.getTagValue("admingroup").equals("1");
		
		// Mapping summary: -101 gives 58, -46 gives 130, -19 gives 57, -10 gives 54, -4 gives 53,
		// 8 gives 13 or 14, -16 gives 56, -15 gives 55, -2 gives 52, 0 gives 3, and any unlisted
		// status gives 2; all of these return true. Only 1, with no code set, and -1, which sets
		// 2, return false. login treats false as success or as a reason to retry.
		if(statusCode == -101)
	    {
	    	controller.setErrorCode(58);
	    }
	    else if(statusCode == -46)
	    {
	    	controller.setErrorCode(130);
	    }
        else if (statusCode == -19)
	    {
        	// Besides setting the code, this status posts message event 7 for the server and runs
        	// the wiped-device offline file processing with mContext.
        	controller.setErrorCode(57);
        	QCL_MessageEvent.send(7, server);
        	CommonResource.deviceWipedOfflineFileProcess(mContext, server, true);
	    }
	    else if (statusCode == -10)
	    {
	    	controller.setErrorCode(54);
	    }
	    else if (statusCode == -4)
	    {
	        controller.setErrorCode(53);
	    }
	    else if (statusCode == 8)
	    {
			if(adminGroup){
				controller.setErrorCode(13);
			}else{
				controller.setErrorCode(14);
			}
	    }
	    else
	    {
	    	// Statuses not handled by the chain above fall into this switch, and everything but 1
	    	// and -1 leaves it returning true.
	    	switch(statusCode)
			{
				case -16:
				{
					controller.setErrorCode(56);
					break;
				}
				case -15:
				{
					controller.setErrorCode(55);
					break;
				}
				case -2:
				{
					controller.setErrorCode(52);
					break;
				}
				// -1 sets 2 but returns false, so login does not stop on it and goes on to the
				// port retries.
				case -1:
				{
					controller.setErrorCode(2);
					return false;
				}
				case 0:
				{
					controller.setErrorCode(3);
					// A status of 0 also stops any further login attempt through the controller.
					controller.setContinueLogin(false);
					DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
					break;
				}
				// Status 1 is the success status in login, so it returns false with the code
				// unchanged.
				case 1:
				{
					return false;
				}
				default:
				{
					controller.setErrorCode(2);
					break;
				}
			}
	    	return true;
	    }
	    return true;
	}

    /**
     * This method tries each address of the auth info in order. It returns an empty session on
     * cancellation or failure, with the reason left as the controller's error code. Along the way
     * it updates the server's ids, MAC0 and ports.
     */
    public QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController controller) {
        // The empty session is what most failure paths return. Only a full success, or a station
        // check that swaps in another session, returns anything else.
        QCL_Session session = new QCL_Session();
        // Shared with every call to checkStationInstallOrNot in this login. When that check raises
        // it, the next pass leaves the loop.
        SyncUtils.BreakFlag breakFlag = new SyncUtils.BreakFlag();
        CgiResult objCloudResult = null;
        // Used as a set of port strings; keys and values are always the same text.
        HashMap<String, String> http_HashMap = new HashMap();
        objCloudResult = new CgiResult(CommonResource.getApplicationContext());
        VlinkController1_1 vlinkController = authInfo.getVlinkController();
        QBW_LoginStatusListener statusListener = authInfo.getLoginStatusListener();
        QCL_Server server = authInfo.getServer();
        try {
            // Only read when a wrong-password result needs to decide whether to wait for the cloud
            // link status.
            String qnapCloudName = QCL_QNAPCommonResource.getVlinkHostName(server);
            boolean isFirstTimesLogin = false;
            // This is a first login when the firmware version or NAS uid is empty and either MAC0
            // or Qid is also missing. For example, an empty firmware version with a null MAC0 is a
            // first login.
            if ((server.getFWversion().equals("") || server.getNASUid().equals(""))
                    && ((server.getMAC0() == null || server.getMAC0().isEmpty()) || (server.getQid() == null || server.getQid().isEmpty()))){
                isFirstTimesLogin = true;
            }
            // isCheckUrl only changes the listener text shown and is passed to
            // WaitNASBootingCompleted as its isGSserver flag.
            boolean orderBy = authInfo.isCheckUrl();
            // Captured before the loop, so the auto-port retry always uses the server's configured
            // port.
            String serverPort = server.getPort();
            // Address items are tried in list order, and no item is tried twice in one call.
            Iterator ipInfoIterator = authInfo.getIPInfoList().iterator();
            // Login response, kept from one address to the next
            String strJumpConnectionMsg = "";
            boolean isSslConnectionError = false;

            // Each pass handles one address item. continue moves to the next item, a success or a
            // hard failure returns from inside the loop, and running out of items reaches the code
            // after the loop.
            while (true) {
                if (!ipInfoIterator.hasNext()) {
                    break;
                }

                // The raw iterator needs this cast, so an item of another type throws and ends the
                // login with error 2.
                QCL_IPInfoItem ipInfoItem = (QCL_IPInfoItem) ipInfoIterator.next();
                // Continue-login is reset for every address. Only the already-tried skip and the
                // cloud-name failure below set it back to true before moving on.
                controller.setContinueLogin(false);
                // This map lists the ports already tried on the current address, so the
                // server-port and user-input-port retries never repeat a port. It is cleared for
                // each new address.
                http_HashMap.clear();
                // Cancellation is checked at several points in each pass, so a cancel ends the
                // login at the next of them with the session unchanged.
                if (controller != null && controller.isCancelled()) {
                    return session;
                }
                // Tested after continue-login has been reset, so a stop from the break flag leaves
                // continue-login false.
                if (breakFlag.isBreakFlag()) {
                    break;
                }

                String connectionIP = ipInfoItem.getAddress().toLowerCase();
                int connectIPType = ipInfoItem.getConnectIPType();
                // The IP type is turned into a connect type, and that type picks the timeout. For
                // example, IP type 3 gives connect type 2 and 60000, and IP type 1 gives 0 and
                // 30000.
                int connectType = getMethodByConnectType(connectIPType);
                String connectPort = ipInfoItem.getPort();
                // A port below 1, such as "0", falls back to the server port. A non-numeric or
                // empty port makes Integer.valueOf throw, which the outer catch turns into error 2
                // and ends the whole login, not just this address.
                if (Integer.valueOf(connectPort) < 1) {
                    connectPort = server.getPort();
                }

                // An address and port the server already records as tried are skipped. One-try
                // items and IP type 5 are tried anyway.
                if (!ipInfoItem.getOneTry() && server.isAlreadyTry(connectionIP, connectPort)
                        && connectIPType != 5) {
                    controller.setContinueLogin(true);
                    continue;
                }

                String strConnectionTypeMsg;
                // The listener first gets the cloud name, with the retry name shown like the first
                // attempt.
                if (statusListener != null) {
                    strConnectionTypeMsg = connectionIP;
                    if (connectionIP.equals("my_qnap_cloud_link_retry")) {
                        strConnectionTypeMsg = "my_qnap_cloud_link";
                    }

                    // With debug logging on, the port-mapping text is shown. For example, IP type
                    // 4 maps to connect type 5 and shows "First", while IP type 5 maps to 6 and
                    // shows "Retry".
                    if (DebugLog.getEnable() && (connectionIP.equals("my_qnap_cloud_link")
                            || connectionIP.equals("my_qnap_cloud_link_retry"))) {
                        strConnectionTypeMsg = "127.0.0.1 : prepare port mapping("
                                + (connectType == 5 ? "First" : "Retry") + ")";
                    }

                    // The listener sees this before any network request for this address.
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

                // A second message after the rewrite: debug mode shows address and port, otherwise
                // only orderBy mode shows the address.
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
                    // Skipping here moves on without a request, and the error code from earlier
                    // passes stays on the controller.
                    continue;
                }

                // A null result means the NAS info step failed. The error code it leaves on the
                // controller drives the checks below, so those checks must stay after this call.
                qsyncPrepare xmlPrepare = getQsyncNasIdInfo(server, connectionIP, connectType, connectPort, controller);
                // Set only when getQsyncNasIdInfo returned a mapped object.
                boolean isValidNasInfo = false;
                if (xmlPrepare != null && !xmlPrepare.equals("")) {
                    isValidNasInfo = true;
                }

                if (isValidNasInfo) {
                    // The simulation forces the busy flag, so the check below ends the login with
                    // 133.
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

                // Unlike 41, code 129 stops the login whether or not SSL is on.
                if (controller.getErrorCode() == 129) {
                    controller.setLastConnectionIP(connectionIP);
                    controller.setContinueLogin(false);
                    return session;
                }

                // 88 is the code getQsyncNasIdInfo sets when it throws, and here it becomes error
                // 2.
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
                    // When the code is not 84, the firmware is probed. A NAS that passes that
                    // probe is skipped quietly, and the error code from getQsyncNasIdInfo stays.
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
                    // Reached with code 84, or after a successful system probe. Both move on to
                    // the next address without logging in.
                    continue;
                }

                // Set when the NAS user id is new or could not be confirmed
                boolean needRelogin;
                // isSameNas feeds the same-NAS confirm flag after a success. needRelogin decides
                // how a failed status is reported.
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
                    // The prepare info's SUID is compared with the stored NAS uid, and its UID
                    // with the stored user id.
                    String newNasUid = xmlPrepare.getSUID();
                    String newNasUserId = xmlPrepare.getUID();
                    // Check if it is the same NAS to avoid server re-register case
                    boolean isTheSameNas = (isFirstTimesLogin
                            && (server.getQid() == null || server.getQid().isEmpty()))
                            || this.checkIsTheSameNas(xmlPrepare, server);
                    // On a first login with no Qid, short-circuit evaluation skips
                    // checkIsTheSameNas, so it neither runs nor sets the confirm flag.
                    if (!isTheSameNas) {
                        continue;
                    }

                    // The version is stored before the id checks below, so an address skipped by
                    // those checks still leaves its version on the server.
                    server.setQsyncVersion(xmlPrepare.getQsync_version());
                    // This static value is overwritten on every NAS that passes the identity
                    // check, so it holds the last one reached.
                    SystemConfig.QSYNC_QPKG_VERSION = xmlPrepare.getQsync_qpkg_version();

                    // The stored ids are compared only when this is not a first login and both ids
                    // are already saved. If the NAS returns either id empty, this address is
                    // skipped.
                    if (!isFirstTimesLogin && !oldNasUid.equals("") && !oldNasUserId.equals("")) {
                        // Inside this branch both stored ids are non-empty, so only the NAS's ids
                        // can trigger this skip.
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

                // The last cancel check before the login request, so a cancel here sends nothing.
                if (controller != null) {
                    if (controller.isCancelled()) {
                        return session;
                    }
                }
                DebugLog.log("==== setRequest start ==");

                // The cloud rewrite has already replaced the pseudo-hosts, so this only fails for
                // an empty item address.
                if(!connectionIP.equals("")) {
                    // The first attempt uses the item's port, or the server port when the item's
                    // port was below 1. It sends the prepare info's UID and the internal app
                    // version.
                    strJumpConnectionMsg = objCloudResult.Login(connectionIP, connectPort
                            , xmlPrepare.getUID(), CommonResource.getInternalVersion(), server, connectTimeout, controller);
                    // An empty reply skips parsing, and the retries below decide the outcome.
                    if (SyncUtils.isStringNotEmpty(strJumpConnectionMsg)) {
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown fields are ignored and property names match case-insensitively.
                        // This means the extra or differently cased fields in the login reply do
                        // not fail the parse.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                        // Text that is not JSON makes readTree throw, and the outer catch ends the
                        // login with error 2.
                        JsonNode rootNode = mapper.readTree(strJumpConnectionMsg);
                        // When func_bits is absent, JsonNode.at returns a missing node and asLong
                        // gives 0. The server's function bits are then reset to 0 rather than left
                        // as they were.
                        int status = rootNode.at("/status").asInt();
                        server.setFunctionBit(rootNode.at("/func_bits").asLong());
                        // Any status other than 1 and -1 ends the login with the code
                        // isLoginErrorCase chose. Status -1 falls through to the retries with
                        // error 2 left set.
                        if (isLoginErrorCase(server, strJumpConnectionMsg, controller)) {
                            // Evaluated before the error code is examined, so the confirm flag can
                            // be set even on this failure path.
                            boolean sameNas = checkIsTheSameNas(xmlPrepare, server);
                            controller.setContinueLogin(false);
                            if (controller.getErrorCode() == 3) {
                                // For a cloud host that is not confirmed as the same NAS, the loop
                                // below polls up to 20 times, 300 ms apart, about 6 s at most,
                                // until the cloud link status is non-zero. The session is returned
                                // either way.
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
                        // Recording the port prevents the server-port and user-input-port retries
                        // from sending to it again on this address.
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
                    // A non-empty reply here carried status 1 or -1, since every other status
                    // returned above.
                    loginStatus = new QCL_JsonParser(strJumpConnectionMsg).getTagValue("status");
                    if ("".equals("")) {
                        xmlSystemInfoString = objCloudResult.getSystemInfo(connectionIP,
                                connectPort, server, connectTimeout, controller);
                    } else {
                        xmlSystemInfoString = "";
                    }

                    // The device model is read from the system info XML, not from the login JSON.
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
                        // The server's own port is tried only when auto port is on, the address is
                        // not loopback, and that port has not been tried on this address yet.
                        strJumpConnectionMsg = objCloudResult.Login(connectionIP, serverPort,
                                xmlPrepare.getUID(), CommonResource.getInternalVersion(), server, connectTimeout, controller);
                        // The port is recorded whether or not the retry got a reply.
                        http_HashMap.put(serverPort, serverPort);
                        if (strJumpConnectionMsg.length() > 0) {
                            QCL_JsonParser strJumpServerJson = new QCL_JsonParser(strJumpConnectionMsg);
                            loginStatus = strJumpServerJson.getTagValue("status");
                            String funcBits = strJumpServerJson.getTagValue("func_bits");
                            if (SyncUtils.isStringNotEmpty(funcBits))
                                server.setFunctionBit(Long.parseLong(funcBits));
                            // Only status "1" switches connectPort to the server port, so the
                            // session and later requests use it. Any other reply keeps the item's
                            // port.
                            if (loginStatus.equals(Integer.toString(1))) {
                                connectPort = serverPort;
                            }
                        } else {
                            // An unanswered retry counts as status "0". With needRelogin set, that
                            // makes the user-input-port retry below eligible.
                            loginStatus = "0";
                        }
                    } else {
                        loginStatus = "0";
                    }
                    // Cleared so the final stage fetches system info from whatever port ends up
                    // chosen.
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
                            // For example, port type 1 with external "8443" and internal "443"
                            // tries "8443".
                            if (ipInfoItem.getPorttype() == 1) {
                                inputPort = server.getUserInputExternalPort();
                            } else {
                                inputPort = server.getUserInputInternalPort();
                            }

                            // Skipped when that port was already used on this address, for example
                            // by the server-port retry above.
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
                                        // A reply with any other status keeps connectPort, but its
                                        // text becomes the response the final stage parses.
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
                // By now strJumpConnectionMsg holds the last reply from whichever attempt produced
                // one.
                DebugLog.log("==== setRequest end ==");
                DebugLog.log("xmlSystemInfoString: " + xmlSystemInfoString);
                // The status is read again from the final response. That response may come from
                // the server-port or user-input-port retry above, which do not update loginStatus
                // themselves.
                if (strJumpConnectionMsg.length() > 0) {
                    QCL_JsonParser strJumpConnectionMsgJson = new QCL_JsonParser(strJumpConnectionMsg);
                    loginStatus = strJumpConnectionMsgJson.getTagValue("status");

                    // Every path that reaches here with a reply ends up fetching system info on
                    // the final port when none was kept.
                    if (xmlSystemInfoString == null || xmlSystemInfoString.equals("")) {
                        xmlSystemInfoString = objCloudResult.getSystemInfo(connectionIP, connectPort, server, connectTimeout, controller);
                    }
                    // Both the success and the failure branches below read their tags from this
                    // parsed system info.
                    QCL_DocXMLParser qCL_DocXMLParser = new QCL_DocXMLParser(xmlSystemInfoString);
                    // Only status "1" counts as success. Every other value falls through to the
                    // error handling below.
                    if (loginStatus.equals(Integer.toString(1))) {
                        DebugLog.log("====Login success====");
                        // Admin needs admingroup "1" in the login JSON. The value is passed on to
                        // checkFileStationEnableOrNot, which reads it as its user-name-change
                        // flag.
                        boolean bAdminGroup = strJumpConnectionMsgJson.getTagValue("admingroup").equals("1");
                        // This sid from the login JSON becomes both the session sid and the Qsync
                        // sid, and is appended to the File Station request.
                        String strJumpConnectionSID = strJumpConnectionMsgJson.getTagValue("sid");
                        // The version gate was applied earlier through the prepare info, so the
                        // version here is only stored.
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
                        // Because the two sids are equal here, getQsyncSid later leaves the Qsync
                        // sid unchanged.
                        session.setQsyncSid(strJumpConnectionSID);
                        DebugLog.log("LOGIN_TAG - login, serverUid:" + server.getUniqueID());
                        // The network type is captured at the moment of success and stored with
                        // the session.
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
                        // The verified period is stamped with SystemClock.elapsedRealtime. That is
                        // milliseconds since boot, including deep sleep, so it must only be
                        // compared with other elapsedRealtime values, never with wall-clock time.
                        session.setVerifiedPeriod(SystemClock.elapsedRealtime());

                        // Stores the connect type (0, 2, 4, 5 or 6) as the login method. The
                        // 6-argument setRequest later gives 5 and 6 the 60 s limits.
                        session.setLoginMethod(connectType);

                        // The vlink id of the live cloud connection takes priority over the stored
                        // one.
                        if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                            session.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                        } else {
                            session.setVlinkId(server.getVlinkId());
                        }

                        // On a to-go box this is the AWebPort value swapped in above.
                        session.setQWebPort(strJumpConnectionServerport);
                        session.setQWebSSLPort(strJumpConnectionHttpsPort);
                        session.setWfmPort(strJumpConnectionWebSPort);
                        session.setWfmSSLPort(strJumpConnectionSPort);
                        // xmlPrepare is always set at this point, so deviceMac0 is the MAC0 from
                        // the prepare info.
                        String deviceMac0 = xmlPrepare == null ? "" : xmlPrepare.getMAC0();
                        // A non-empty CUID from the NAS prepare info takes priority over the
                        // address item's CUID.
                        String deviceCUID = ipInfoItem.getCuid();
                        if (xmlPrepare != null) {
                            if (xmlPrepare.getCUID() != null && !xmlPrepare.getCUID().isEmpty()) {
                                deviceCUID = xmlPrepare.getCUID();
                            }
                        }

                        // Decides whether the stored server data may be overwritten. A false value
                        // ends in logout and error 12.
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

                        // Everything below rewrites the stored server and is reached only when
                        // MAC0 did not conflict.
                        if (checkMAC0Flag) {
                            // A CUID is stored only when none is stored yet, so the first one seen
                            // is kept.
                            if (server.getCuid() == null || server.getCuid().isEmpty()) {
                                if(SyncUtils.isStringNotEmpty(deviceCUID)) {
                                    server.setCuid(deviceCUID);
                                }
                            }
                            DebugLog.log("====Login success  (bCheckMAC0Success == true)==");
                            // The last-connect fields record the rewritten address, so a cloud
                            // link is stored as 127.0.0.1.
                            server.setLastConnectAddr(connectionIP);
                            server.setLastConnectType(ipInfoItem.getConnectIPType());
                            server.setLastConnectPort(connectPort);
                            server.setFWversoin(firmwareVersion);
                            server.setModelName(strJumpConnectionServerName);
                            // The internal model name comes from the login JSON's servername tag,
                            // not from the system info XML.
                            server.setInternalModelName(strJumpConnectionMsgJson.getTagValue("servername"));
                            server.setDisplayModelName(displayModelName);
                            if (session.getSSL().equals("https://"))
                                server.setHasSSLLoginPass(true);
                            // A loopback connection always counts as a confirmed same NAS.
                            server.setSameNasConfirmSuccess(connectionIP.equals("127.0.0.1") || isSameNas
                            );
                            //For TUTK
                            if (vlinkController != null) {
                                // The tunnel's ports overwrite the server's stored ones whenever a
                                // cloud connection exists.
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
                                // After a successful SSL login, the server's unique id is added to
                                // the certificate helper's list.
                                CertificateHelper.addWhiteList(server.getUniqueID());
                            }

                            if (xmlPrepare != null) {
                                // The NAS ids are saved only after the MAC0 check passes.
                                server.setNASUid(xmlPrepare.getSUID());
                                server.setNasUserId(xmlPrepare.getUID());
                            }

                            // The session carries the fully updated server object from here on.
                            session.setServer(server);

                            // When the File Station check fails, the session built above is still
                            // returned as it is.
                            boolean checkFileStationEnableOrNot = checkFileStationEnableOrNot(controller, session, connectionIP, connectPort, connectType, server, qCL_DocXMLParser, bAdminGroup, strJumpConnectionSID, firmwareVersion);
                            if (!checkFileStationEnableOrNot) {
                                return session;
                            }
                            // Only a complete success records the last IP, IP type and port on the
                            // controller.
                            controller.setLastConnectionIP(connectionIP);
                            controller.setLastConnectIPType(ipInfoItem.getConnectIPType());
                            controller.setLastConnectionPort(connectPort);
                            // Runs with false after a success, whereas isLoginErrorCase passes
                            // true for status -19.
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

                    // Reached only when the final status was not "1".
                    if (controller != null) {
                        // The device model is read again from the same system info to pick the
                        // error code.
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
                                // On a first login where no relogin is needed, a recognised error
                                // status returns at once. Status -1 or 1 goes on to the cloud-name
                                // test.
                                if (isLoginErrorCase(session.getServer(), strJumpConnectionMsg, controller)) {
                                    return session;
                                }
                            } else {
                                // Called only for its side effect: a match sets the server's
                                // same-NAS confirm flag before error 2 is set.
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
                            // A statusless reply counts as an error case with code 2 and returns
                            // here.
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
                    // An empty final reply with the break flag set returns at once, keeping its
                    // error code.
                    if (controller.getBreakFlag()) {
                        return session;
                    }

                    // An SSL error at one address is remembered and reported as 41 after the loop,
                    // unless a later address logs in.
                    if (controller.getErrorCode() == 41
                            && server.getSSL().equals("1")) {
                        isSslConnectionError = true;
                    }

                    // Error 2 replaces the code for every address without a reply; 41 is kept only
                    // in isSslConnectionError.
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
                // Reported only when every address failed and at least one failed with an SSL
                // error.
                controller.setErrorCode(41);
                controller.setContinueLogin(false);
            } else if (controller.getErrorCode() == 3) {
                controller.setContinueLogin(false);
            }
            // The session returned is whatever the last station check left, which is the empty
            // session unless that check replaced it.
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

        // Reached only after the catch block, returning the session as it stood when the exception
        // was thrown.
        return session;
    }

    /**
     * Always false; info is not read.
     */
    @Override
    public boolean enableWebServer(Object info, QBW_CommandResultController qdkcommandResult) {
        return false;
    }

    /**
     * Always true, without any request.
     */
    @Override
    public boolean validateStationStatus(QCL_Session session, QBW_CommandResultController qdkcommandResult) {
        return true;
    }

    /**
     * Left empty, so calls through the interface change nothing.
     */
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

        // The null test comes first, so a null server never reaches the nasInfo reads.
        if (server == null) {
            return false;
        }
        boolean isTheSame = false;

        // A CUID pair takes precedence: once both are present, MAC0 is never compared.
        if (SyncUtils.isStringNotEmpty(server.getCuid()) && SyncUtils.isStringNotEmpty(nasInfo.getCUID())) {
            if (SyncUtils.isStringNotEmpty(server.getCuid()) && SyncUtils.isStringNotEmpty(nasInfo.getCUID())) {
                if (server.getCuid().equalsIgnoreCase(nasInfo.getCUID())) {
                    isTheSame = true;
                } else {
                    DebugLog.log("Cuid is different, getCuid:" + server.getCuid() + ", nasInfo.cuid:" + nasInfo.getCUID());
                }
            }
        } else {
            // For example, stored MAC0 "0A:1B" against reported "" counts as the same NAS, but
            // "0A:1B" against "0A:1C" does not.
            if (SyncUtils.isStringNotEmpty(server.getMAC0()) && SyncUtils.isStringNotEmpty(nasInfo.getMAC0())
                    && !server.getMAC0().equalsIgnoreCase(nasInfo.getMAC0())) {
                DebugLog.log("MAC0 is different");
            } else {
                isTheSame = true;
            }
        }

        // The result is logged before the confirm flag is updated.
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
        // The library receives the resolved host, the stored credentials, an empty forwarding
        // host, and the server's unique id and certificate pass flag.
        QtsHttpServerInfo qtsServerInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectIp), server.getUsername(),
                server.getPassword(), server.isSSL(), "", server.getUniqueID(),
                server.isSslCertificatePass());

        // Built with mContext, so the library shares this controller's context.
        QtsHttpServer qtsServer = new QtsHttpServer(qtsServerInfo, mContext);
        // The port goes into the SSL or plain slot according to the server's SSL flag, matching
        // loginTwoStepVerification.
        if (server.isSSL()) {
            qtsServer.setSystemSSLPortNum(Integer.valueOf(port));
        } else {
            qtsServer.setSystemPortNum(Integer.valueOf(port));
        }
        QtsHttpSystem qnap_sys = null;
        // A failure here only leaves the model names unchanged and does not stop the real login.
        qnap_sys = initSystemLoginWithoutSid(qtsServer, cancelController);
        if (qnap_sys != null){
            server.setModelName(qnap_sys.getModelName());
            server.setDisplayModelName(qnap_sys.getDisPlayModelName());
        }
        cancelController.reset();
        // initSystemLogin stores its result on the controller and may set 49 or 2, which
        // checkStationInstallOrNot reads next.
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
            // An empty WFM2 tag, as from a reply without it, takes the same path as an explicit
            // "1".
            if (webFileManager.equals("")) {
                webFileManager = "1";
            }
            // A non-numeric WFM2 value throws NumberFormatException, which login's catch turns
            // into error 2.
            final int webFileManagerValue = Integer.parseInt(webFileManager);

            // Any value other than 1, for example 0, goes to the else branch.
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
                        // The sid is appended after the logged URL, so the log shows the request
                        // without it.
                        request = setRequest(session, server, destUrl + SID, false, connectType, qdkcommandResult);

                    } else {
                        destUrl = "http://" + connectIp + ":" + portOfMethod

                                + "/cgi-bin/sysinfoReq.cgi?appsjson=1&sid=";

                        DebugLog.log("destUrl: " + destUrl);
                        request = setRequest(session, server, destUrl + SID, true, connectType, qdkcommandResult);

                    }
                    // A cancel during the request returns false, and login then returns the
                    // session without recording the last connection.
                    if (qdkcommandResult.isCancelled()) {
                        return false;
                    }

                    // An empty reply logs out before setting 15. A non-empty reply without
                    // "webFileManager" sets 15 and stays logged in.
                    if (request.length() > 0) {
                        // The reply is searched as plain text for "webFileManager", and its value
                        // is not read.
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
                // A fresh cancel controller, so cancels from earlier steps do not reach the
                // station queries.
                QtsHttpCancelController cancelController = new QtsHttpCancelController();
                QtsHttpSystem qnap_sys = null;
                if (qtsHttpSystem == null) {
                    try {
                        // createQtsHttpSystem also stores the new system object on the controller,
                        // so the status queries below can find it.
                        qnap_sys = createQtsHttpSystem(server, connectIp, port, qdkcommandResult, cancelController);
                    } catch (Exception e) {
                        e.printStackTrace();

                        return session;
                    }
                } else {
                    // A passed-in object is used as it is. loginTwoStepVerification has already
                    // stored it on the controller.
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
                        // loginTwoStepVerification with type 2 builds a fresh session and may call
                        // back into this method, and the session it returns replaces this one.
                        return loginTwoStepVerification(authInfo, qdkcommandResult, 2);
                    }
                    return session;
                }

                // Only the exact string "1" leads to the package checks.
                String isAdmin = qnap_sys.getIsAdmin();
                DebugLog.log("AuthController - ====Login Failed isAdmin:" + isAdmin);

                // Only the exact string "1" counts as admin. Every other value ends in 101.
                if (isAdmin.equals("1")) {
                    // Reset again so that any cancel during the login does not stop the package
                    // queries.
                    cancelController.reset();
                    // The version stored on the server during login picks between the
                    // package-status route and a fixed error 51.
                    if (SyncUtils.isUseQsyncClustor(server.getQsyncVersion())) {
                        // A null status, from a failed query, leaves the station status as it was
                        // before this check.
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
                        // getStationInstallStatus reads the controller's stored system object,
                        // which both routes into this method have set to qnap_sys.
                        int installStatus = getStationInstallStatus(qdkcommandResult);
                        DebugLog.log("AuthController - ====Login installStatus: " + installStatus);
                        // Statuses 1, 2 and 3 first set 99. In the switch below, 2, 0 and any
                        // unlisted value may then overwrite that with 51 or 100, depending on the
                        // station status. 1 and 3 keep 99.
                        if (installStatus == 1 || installStatus == 3 || installStatus == 2) {
                            qdkcommandResult.setErrorCode(99);
                        }

                        // For example, install status 2 with station status 2 sets 99 and then
                        // 100, while install status 1 keeps 99.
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

        // The object built here only seeds the do-while condition.
        qsyncPrepare nasInfo = new qsyncPrepare();
        // Overwritten by the first poll before it is ever read.
        nasInfo.setIs_booting(1);//init value

            // The do-while form makes at least one poll, even though the seed value is replaced at
            // once.
            do {
                if (loginStatusEvent != null) {
                    String statusString = "";
                    // Without a context no booting message is sent, but polling still runs.
                    if (mContext != null) {
                        statusString = mContext.getString(R.string.qsync_is_booting);
                    }
                    if (!statusString.equals("")) {
                        loginStatusEvent.notifyConnectionTypeChange(statusString);
                    }
                }
                // port carries the connect type and findBy the port from login, so the call
                // matches getQsyncNasIdInfo's order of host, type, then port in the hashAnswer
                // slot.
                nasInfo = getQsyncNasIdInfo(server, connectIp, port, findBy, qdkcommandResult);
                // A failed poll ends the wait at once instead of retrying, giving false unless the
                // controller was cancelled.
                if (nasInfo == null) {
                    return qdkcommandResult != null && qdkcommandResult.isCancelled();
                }

                // Readiness is reported to the listener only when orderBy is off. With it on, the
                // listener keeps the booting text.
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

                    // Between polls only the cancel state is checked, with no pause and no retry
                    // limit.
                    if (qdkcommandResult != null && qdkcommandResult.isCancelled()) {
                        return true;
                    }
                }
            } while (nasInfo.getIs_booting() == 1);
            // Reached only when is_booting is neither 0 nor 1.
            return false;
    }

    /**
     * Connect types 2, 3, 5 and 6 get 60000 instead of the default 30000.
     */
    private static int getConnectionTimeout(final int connectType) {
        int timeout = 30000;
        // For example, connect type 4 keeps 30000, while 5 gives 60000.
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
        // login feeds the result to getConnectionTimeout; for example, IP type 5 gives 6 and then
        // 60000.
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
