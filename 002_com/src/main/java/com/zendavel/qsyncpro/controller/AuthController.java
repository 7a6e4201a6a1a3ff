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

public class AuthController implements QBW_AuthenticationAPI {
    public static final int WMF2_SUCCESS = 0;
    public static final int WMF2_FAILED = 1;
    public static final int WMF2_QSYNC_NOT_ENABLE = -1;
    public static final int WMF2_NOT_QSYNC_USER = -2;
    private static final int DEFAULT_CONNECT_TIMEOUT = 30000;
    private static final String LOGIN_QSYNC_STATION_LIMIT = "4.0.2";
    public static boolean mTestHBSWorking = false;
    public final static int TWO_STEP_VERIFY_BY_ANSWER = 0;
    public final static int TWO_STEP_VERIFY_BY_CODE = 1;
    public final static int TWO_STEP_VERIFY_BY_NORMAL = 2;
    private final static String loginSubTag = "&service=1&serviceKey=1&force_to_check_2sv=1";
    private static final String TAG = "AuthController - ";
    private Context mContext = null;

    public AuthController(Context context) {
        mContext = context;
    }

    public SYSAppCenterQPKGEntry getQpkgStatus(@NonNull QtsHttpSystem qdkSystem, @NonNull QtsHttpCancelController cancelControl) {
        DebugLog.log(TAG + "MailStationAPI getQpkgStatus()");
        SYSAppCenterQPKGEntry qpkgStatus = null;
        try {
            SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
            qpkgEntry.setQpkgType(7);
            qpkgStatus = qdkSystem.getQPKGStatus(qpkgEntry, cancelControl);
        } catch (Exception e) {
            DebugLog.logE(e.toString());
        }
        return qpkgStatus;
    }

    private QtsHttpSystem initSystemLoginWithoutSid(@NonNull QtsHttpServer qdkServer, QtsHttpCancelController cancelControl) {
        DebugLog.log(TAG + "MailStationAPI initSystemLoginWithoutSid()");
        QtsHttpSystem qdkSystem = null;
        try {
            qdkSystem = qdkServer.getSystemInformation(cancelControl);
        } catch (Exception e) {
            DebugLog.log("Exception e:" + e);
        }
        return qdkSystem;
    }

    private QtsHttpSystem initSystemLogin(@NonNull QtsHttpServer qdkServer, QBW_CommandResultController controller, QtsHttpCancelController cancelControl) {
        DebugLog.log("MailStationAPI initSystemLogin()");
        QtsHttpSystem qdkSystem = null;
        try {
            qdkServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, cancelControl);
            qdkSystem = (QtsHttpSystem) qdkServer.openSystem();
        } catch (QtsHttpAuthorizationFailedException e) {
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

        controller.setQdkSystem(qdkSystem);
        return qdkSystem;
    }

    public int getStationInstallStatus(QBW_CommandResultController controller) {
        SYSAppCenterQPKGEntry qpkgStatus = null;
        QtsHttpCancelController cancelControl = new QtsHttpCancelController();
        int statusResult = -1;
        QtsHttpSystem qdkSystem = (QtsHttpSystem) controller.getQdkSystem();
        if (qdkSystem != null) {
            try {
                SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
                qpkgEntry.setQpkgType(7);

                qpkgStatus = qdkSystem.getQPKGStatus(qpkgEntry, cancelControl);
                if (qpkgStatus != null) {
                    try {
                        if (QCL_NetworkCheck.isNetworkAvailable(mContext) == true) {
                            qpkgStatus = qdkSystem.getQPKGStatus(qpkgStatus, cancelControl);

                            setStationInstallStatus(controller, qpkgStatus, "getStationInstallStatus");
                            DebugLog.log(TAG + "Qsync Central getStationInstallStatus() status: " + qpkgStatus.getQpkgStatus());

                            statusResult = qpkgStatus.getQpkgStatus();
                        } else {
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

    private void setStationInstallStatus(QBW_CommandResultController controller, SYSAppCenterQPKGEntry qpkgStatus, String tag) {
        switch (qpkgStatus.getQpkgStatus()) {
            case 0:
                DebugLog.log(tag + ": queue");
                controller.setStationInstallStatus(2);
                break;
            case 1:
                DebugLog.log(tag + ": download: " + qpkgStatus.getQpkgDownloadPercent() + "%");
                controller.setStationInstallStatus(3);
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

    public boolean isInstallStationVolumeSelectable(QBW_CommandResultController controller) {
        int dataVolNum = 0;
        QtsHttpCancelController cancelControl = new QtsHttpCancelController();
        QtsHttpSystem qdkSystem = (QtsHttpSystem) controller.getQdkSystem();
        if (qdkSystem != null) {
            if (qdkSystem.getSystemInfo().isHAL() == false)
                return false;
            try {
                ArrayList<SYSAvailableAppEntry> appList = qdkSystem.getAvailableAppsList(cancelControl);
                for (int i = 0; i < appList.size(); i++) {
                    if (appList.get(i).getQpkgName().equalsIgnoreCase("QsyncServer") == true) {
                        if (appList.get(i).getInstallToVolumeSelectable() == 1 || appList.get(i).getInstallToVolumeSelectable() == 3)
                            break;
                        else
                            return false;
                    }
                }

                if (qdkSystem.isZfsSupport()) {
                    ArrayList<StorageSnapshotsPoolInfo> mStorageSnapshotsPoolInfos = null;
                    mStorageSnapshotsPoolInfos = qdkSystem.getStorageSnapshotsPoolInfoList(cancelControl);
                    if (mStorageSnapshotsPoolInfos != null) {
                        dataVolNum = 0;
                        for (StorageSnapshotsPoolInfo lvEntry : mStorageSnapshotsPoolInfos) {
                            QCL_VolumeInfo volume = new QCL_VolumeInfo(true);
                            String label = "";
                            try {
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
                    if (volumeList != null && volumeList.size() > 1) {
                        for (int i = 0; i < volumeList.size(); i++) {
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

        return dataVolNum > 1 ? true : false;
    }

    public boolean installStation(Object commonControl, String volumePath, QBW_CommandResultController controller, Handler handler) {
        DebugLog.log(TAG + "Qsync Agent installStation()");
        long beginTime = System.currentTimeMillis();
        SYSAppCenterQPKGEntry qpkgStatus = null;
        QtsHttpCancelController cancelControl = new QtsHttpCancelController();
        boolean result = false;

        QtsHttpSystem qdkSystem = (QtsHttpSystem) controller.getQdkSystem();
        if (qdkSystem != null) {
            try {
                controller.setStationInstallStatus(1);
                DebugLog.log("installStation: preparing");
                SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
                qpkgEntry.setQpkgType(7);

                qpkgStatus = qdkSystem.getQPKGStatus(qpkgEntry, cancelControl);

                boolean installStarted = qdkSystem.installQPKG(qpkgStatus, volumePath, cancelControl);

                // poll the package status until it is installed or leaves the queue/download/install states
                while (installStarted) {
                    SYSAppCenterQPKGEntry currentStatus = null;
                    try {
                        if (QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                            currentStatus = qdkSystem.getQPKGStatus(qpkgStatus, cancelControl);
                            DebugLog.log(TAG + "Qsync Agent installStation() status: " + currentStatus.getQpkgStatus());
                            if (currentStatus.getQpkgStatus() == 5) {
                                result = true;
                                break;
                            }
                            setStationInstallStatus(controller, currentStatus, "installStation");
                            handler.sendEmptyMessage(10);
                            Thread.sleep(3000);
                        } else {
                            controller.setErrorCode(104);
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }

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
            Thread.sleep(12000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        long endTime = System.currentTimeMillis();
        long time = endTime - beginTime;
        DebugLog.log(TAG + "Qsync Agent" + "Install() time: " + time + "ms" + " ,result: " + result);
        return result;
    }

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

        if (SyncUtils.isUseQsyncClustor(server.getQsyncVersion())) {
            QtsHttpSystem qdkSystem = (QtsHttpSystem) controller.getQdkSystem();
            if (qdkSystem != null) {
                try {
                    SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
                    qpkgEntry.setQpkgType(7);

                    QtsHttpCancelController cancelControl = new QtsHttpCancelController();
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
                String tempSid = qdkSystem.getSid();
                QCL_Session session = new QCL_Session(server.getName(), server.getHost(), server.getPortInt(), server.getUsername(), server.getPassword());
                session.setSid(tempSid);
                session.setServer(server);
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
                    destUrl = session.getSSL() + userInput + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi";
                    DebugLog.log("destUrl: " + destUrl);

                    if (session.getSSL().equals("http://")) {
                        response = setRequest(session, null, destUrl, true, controller);
                    } else {
                        response = setRequest(session, null, destUrl, false, controller);
                    }

                    DebugLog.log("response: " + response.toString());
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

    private boolean checkTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController controller
    ) {
        String inputTk = "0";
        int need2sv = 0;
        String xmlstring = "";
        QCL_Server server = authInfo.getServer();
        QCL_Session session = new QCL_Session();

        String pwdString = "&pwd=" + QCL_PasswordEncode.ezEncode(server.getPassword());
        String ip = controller.getLastConnectionIP();
        String port = controller.getLastConnectionPort();
        String destUrl;
        String rememberMe;

        try {
            if (server.getDoRememberPassword().equals("1"))
                rememberMe = "&remme=" + "1";
            else
                rememberMe = "&remme=" + "0";

            String encodedUserName = URLEncoder.encode(server.getUsername(), "UTF-8");
            encodedUserName = replaceBlank(encodedUserName);

            if (!ip.equals("")) {
                if (server.getSSL().equals("1")) {
                    destUrl = "https://" + ip + ":" + port + "/cgi-bin/authLogin.cgi?user=" + encodedUserName + pwdString + loginSubTag + rememberMe;
                    xmlstring = setRequest(session, server, destUrl, false, 0, controller);
                } else {
                    destUrl = "http://" + ip + ":" + port + "/cgi-bin/authLogin.cgi?user=" + encodedUserName + pwdString + loginSubTag + rememberMe;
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

                controller.setEmergencyTryCount(emergencyTryCountString);
                controller.setEmergencyTryLimit(emergencyTryLimitString);

                if (need2sv == 1) {
                    if (xmlstring.contains("lost_phone")) {
                        lostPhone = oXML.getTagValue("lost_phone");
                    }
                    controller.setErrorCode(49);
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

}
