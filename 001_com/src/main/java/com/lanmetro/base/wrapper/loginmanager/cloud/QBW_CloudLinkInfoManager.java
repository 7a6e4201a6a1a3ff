/*
 * Keeps a process-wide cache of per-server cloud-link records, keyed by a SHA-256 hex of each
 * server's unique ID plus host, and refreshes each record's VlinkController1_1 on demand.
 * getVlinkInfo looks up or creates the record, replaces the controller when the device identity
 * changes, and then calls updateVlinkPortInfo. That method decides whether to sign in, fetch the
 * search device ID and fetch connection info, then copies positive ports back into the stored
 * server and stamps the verification time. The map lock guards lookup and insert, while each
 * record's own lock serializes refreshes for one server. A Context must come from init or from the
 * first configuration that carries one before the database and controller calls can use it.
 */
package com.lanmetro.base.wrapper.loginmanager.cloud;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("Duplicates")
public class QBW_CloudLinkInfoManager {

    /**
     * Seconds after a successful verification before the next refresh also runs the sign-in step;
     * verified at uptime 1,000,000 ms and called at 1,601,000 ms gives 601 s, which is over 600,
     * so doForceUpdate is set.
     */
    public static final int VERIFY_INTERVAL_IN_SECONDS = 600;
    /**
     * Created eagerly, so getInstance works at any time, but mContext stays null until init or
     * getVlinkInfo supplies one.
     */
    private static QBW_CloudLinkInfoManager mThis = new QBW_CloudLinkInfoManager();

    public static QBW_CloudLinkInfoManager getInstance() {
        return mThis;
    }

    /**
     * Shared by the database lookup and every new controller; getVlinkInfo only fills it while it
     * is still null, so the first Context seen is the one kept.
     */
    private Context mContext = null;
    //the key is the SHA-256 of the server's unique ID and host
    private ConcurrentHashMap<String, ServerCloudLinkInfo> mServerUidToCloudLinkInfoMap = new ConcurrentHashMap<String, ServerCloudLinkInfo>();

    public void init(Context context) {
        mContext = context;
    }

    /**
     * forceUpdate false here still becomes a full refresh when the record is new or the device
     * identity changed.
     */
    public VlinkController1_1 getVlinkInfo(QBW_VlinkInfoConfiguration vlinkInfoConfiguration, QBW_CommandResultController qbwCommandResultController) {
        return getVlinkInfo(vlinkInfoConfiguration, qbwCommandResultController, false);
    }

    /**
     * Writes the database's cloud_qid onto the caller's server object, then returns the cached
     * controller after a possible blocking refresh under that server's record lock.
     */
    public VlinkController1_1 getVlinkInfo(QBW_VlinkInfoConfiguration vlinkInfoConfiguration, QBW_CommandResultController qbwCommandResultController, boolean forceUpdate) {
        QCL_Server server = vlinkInfoConfiguration.getServer();
        if (mContext == null && vlinkInfoConfiguration.getContext() != null) {
            mContext = vlinkInfoConfiguration.getContext();
        }
        try {
            // A failed lookup is only printed, so the flow goes on with whatever qid the server
            // already carried.
            String qId = new QCL_ServerListDatabaseManager(mContext).getColumnValueByUniqueId(server.getUniqueID(), "cloud_qid");
            server.setQid(qId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerCloudLinkInfo info;
        // Locking the map makes the get-then-put one step, so two threads asking for a new server
        // cannot each create their own record and controller.
        synchronized (mServerUidToCloudLinkInfoMap) {
            info = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));
            if(info == null) {
                DebugLog.log("~info == null!");
                info = new ServerCloudLinkInfo();
                info.setServer(server);
                info.setVlinkController(new VlinkController1_1(mContext));
                mServerUidToCloudLinkInfoMap.put(getUniqueKey(server), info);
                // A new record has never been verified, so the full sign-in and fetch path is
                // forced.
                forceUpdate = true;
            } else {
                mServerUidToCloudLinkInfoMap.put(getUniqueKey(server), info);
            }
        }
        // The map lock is released before this point, so refreshes for one server are serialized
        // while other servers can proceed.
        synchronized (info) {
            QCL_Server savedServer = info.getServer();
            // A different cloud-link name, or a differing non-empty MAC, is treated as another
            // device, so the old controller and its connection info are dropped.
            if (!server.hasSameCloudLinkName(savedServer) || !server.hasEmptyOrSameMacAddress(savedServer)) {
                DebugLog.log("~server.hasSameCloudLinkName(savedServer) == false || server.hasSameMacAddress(savedServer) == false!");
                info.setServer(server);
                info.setVlinkController(new VlinkController1_1(mContext));
                forceUpdate = true;
            } else {
                // Same device: the stored copy still takes the caller's latest fields, such as the
                // qid just read.
                info.setServer(server);
            }
            updateVlinkPortInfo(vlinkInfoConfiguration, info, qbwCommandResultController, forceUpdate);
            // The controller is returned whatever the refresh outcome, so callers cannot tell from
            // this value whether it succeeded.
            return info.getVlinkController();
        }
    }

    /**
     * Runs one of three paths: forceUpdate takes the full sequence, expired verification takes the
     * same full sequence, and never-verified takes a lighter re-fetch. Failures go to the listener
     * as text, and exceptions are only logged.
     */
    private void updateVlinkPortInfo(QBW_VlinkInfoConfiguration vlinkInfoConfiguration, ServerCloudLinkInfo info, QBW_CommandResultController qbwCommandResultController, boolean forceUpdate) {
        QBW_LoginStatusListener listener = vlinkInfoConfiguration.getListener();
        try {
            int timeout = 0;
            QCL_Server qclServer = info.getServer();
            VlinkController1_1 vlinkController = info.getVlinkController();
            long currentTime = SystemClock.uptimeMillis();
            // never verified: refresh; verified too long ago: refresh including sign-in
            boolean doUpdate = false;
            boolean doForceUpdate = false;
            // verfiedPeriod stays -1 until the first success, so a negative value means never
            // verified and selects the lighter path without sign-in.
            if (info.getVerfiedPeriod() < 0) {
                doUpdate = true;
            } else {
                // Elapsed whole seconds since the uptime stamp of the last success.
                timeout = (int) ((currentTime - info.getVerfiedPeriod()) / 1000.0F);
                if (timeout > VERIFY_INTERVAL_IN_SECONDS) {
                    doUpdate = true;
                    doForceUpdate = true;
                }
            }
            boolean bSuccess = false;
            String deviceName = "";
            String[] arr;
            // For wake-up devices the name is the first dot-separated label, so "abc.example.com"
            // gives "abc". A value without a dot yields an empty name, which skips every refresh
            // path below.
            if (!TextUtils.isEmpty(qclServer.getMycloudnas()) && QCL_QNAPCommonResource.isQuWakeUpDevice(qclServer)) {
                arr = qclServer.getMycloudnas().split("\\.");
                if (arr.length > 1) {
                    deviceName = arr[0];
                }
            } else {
                deviceName = QCL_QNAPCommonResource.getVlinkHostNameWithoutMyQnapCloud(qclServer);
            }
            QCL_CloudInfo cloudInfo = new QCL_CloudInfo(qclServer.getUniqueID(), qclServer.getQid(), deviceName);
            // Read once here for the forceUpdate check; both full paths read it again after their
            // sign-in step.
            String accessToken = QCL_CloudUtil.getAccessToken(mContext, cloudInfo.getQid(), cloudInfo.getDeviceName());
            if (forceUpdate) {
                if (deviceName != null && deviceName.length() > 0 && vlinkController != null) {
                    // Sign-in runs only when the qid is empty and the stored token is an empty,
                    // non-null string; every other case is reported as the server already having a
                    // token.
                    if (cloudInfo.getQid().isEmpty() && accessToken != null && accessToken.isEmpty()) {
                        bSuccess = vlinkController.signInQid("client_credentials", "", "", "", cloudInfo);
                        if (bSuccess != true && listener != null) {
                            listener.sendInformation("TUTK signInQid fail");
                        }
                    } else {
                        if (listener != null) {
                            listener.sendInformation("TUTK server has access token");
                        }
                    }
                    // Read again after the sign-in step, so the fetch gate uses the value current
                    // at this point.
                    accessToken = QCL_CloudUtil.getAccessToken(mContext, cloudInfo.getQid(), cloudInfo.getDeviceName());
                    if (accessToken != null && !accessToken.isEmpty()) {
                        // The search device ID must be fetched first because
                        // fetchDeviceConnectionInfo takes getSearchDeviceId as its argument.
                        bSuccess = vlinkController.fetchSearchDeviceId(cloudInfo);
                        if (bSuccess) {
                            bSuccess = vlinkController.fetchDeviceConnectionInfo(vlinkController.getSearchDeviceId(), cloudInfo);
                            if (bSuccess != true && listener != null) {
                                listener.sendInformation("TUTK fetchDeviceConnectionInfo fail");
                            }
                        } else {
                            if (listener != null) {
                                listener.sendInformation("TUTK fetchDeviceId fail");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.sendInformation("TUTK fetchDeviceId fail");
                        }
                    }
                }
            } else if (doUpdate) {
                DebugLog.log("~doUpdate is true!");
                if (deviceName != null && deviceName.length() > 0) {
                    if (vlinkController != null) {

                        if (doForceUpdate) {
                            DebugLog.log("  ~doForceUpdate is true!");
                            accessToken = QCL_CloudUtil.getAccessToken(mContext, cloudInfo.getQid(), cloudInfo.getDeviceName());
                            if (cloudInfo.getQid().isEmpty() && accessToken != null && accessToken.isEmpty()) {
                                bSuccess = vlinkController.signInQid("client_credentials", "", "", "", cloudInfo);
                                if (bSuccess != true && listener != null) {
                                    listener.sendInformation("TUTK signInQid fail");
                                }
                            } else {
                                if (listener != null) {
                                    listener.sendInformation("TUTK server has access token");
                                }
                            }
                            accessToken = QCL_CloudUtil.getAccessToken(mContext, cloudInfo.getQid(), cloudInfo.getDeviceName());
                            if (accessToken != null && !accessToken.isEmpty()) {
                                bSuccess = vlinkController.fetchSearchDeviceId(cloudInfo);
                                if (bSuccess) {
                                    bSuccess = vlinkController.fetchDeviceConnectionInfo(vlinkController.getSearchDeviceId(), cloudInfo);
                                    if (bSuccess != true && listener != null) {
                                        listener.sendInformation("TUTK fetchDeviceConnectionInfo fail");
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.sendInformation("TUTK fetchDeviceId fail");
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.sendInformation("TUTK fetchDeviceId fail");
                                }
                            }

                        } else {
                            // Connection info is fetched with the existing search ID only when
                            // none is held or its vlink ID is empty. The search ID is then fetched
                            // again, and connection info is fetched again when that ID is
                            // non-empty, so bSuccess reflects the last step that ran.
                            if (vlinkController.getCloudDeviceConnectionInfo() == null || vlinkController.getCloudDeviceConnectionInfo().getVlinkId().isEmpty())
                                bSuccess = vlinkController.fetchDeviceConnectionInfo(vlinkController.getSearchDeviceId(), cloudInfo);
                            if (bSuccess != true && listener != null) {
                                listener.sendInformation("TUTK fetchDeviceConnectionInfo fail");
                            }
                            bSuccess = vlinkController.fetchSearchDeviceId(cloudInfo);
                            if (bSuccess != true && listener != null) {
                                listener.sendInformation("TUTK fetchSearchDeviceId fail");
                            }
                            if (vlinkController.getSearchDeviceId().length() > 0) {
                                bSuccess = vlinkController.fetchDeviceConnectionInfo(vlinkController.getSearchDeviceId(), cloudInfo);
                            }
                            if (bSuccess != true && listener != null) {

                                listener.sendInformation("TUTK fetchDeviceConnectionInfo fail");

                            }
                        }
                        // Only the doUpdate branch hands the controller to the command result
                        // controller; the forceUpdate branch does not.
                        if (qbwCommandResultController != null) {
                            qbwCommandResultController.setVlinkController(vlinkController);
                        }
                    } else {
                        if (listener != null) {
                            listener.sendInformation("vlinkController is null");
                        }
                    }
                }
            }

            // Runs after any path. Each port is copied only when it is positive, so a zero keeps
            // the port already on the server. Stamping the uptime restarts the 600-second window,
            // and a failure leaves the stamp unchanged, so the next call tries again.
            if (bSuccess && vlinkController.getCloudDeviceConnectionInfo() != null) {
                DebugLog.log("Https External Service Port: " + vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());
                DebugLog.log("Https Internal Service Port: " + vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
                DebugLog.log("Http External Service Port: " + vlinkController.getCloudDeviceConnectionInfo().getExternalPort());
                DebugLog.log("Http Internal Service Port: " + vlinkController.getCloudDeviceConnectionInfo().getInternalPort());

                if (vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort() > 0) {
                    qclServer.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
                }
                if (vlinkController.getCloudDeviceConnectionInfo().getInternalPort() > 0) {
                    qclServer.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());
                }

                if (vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort() > 0) {
                    qclServer.setExternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());
                }
                if (vlinkController.getCloudDeviceConnectionInfo().getExternalPort() > 0) {
                    qclServer.setExternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getExternalPort());
                }

                info.setServer(qclServer);
                info.setVlinkController(vlinkController);
                info.setVerfiedPeriod(SystemClock.uptimeMillis());

            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Inserts or updates a record without touching its verification time, so a new record keeps
     * -1. It locks this manager rather than the map, so it does not exclude the map-locked
     * sections.
     */
    private synchronized void saveCloudLinkInfo(QCL_Server server, VlinkController1_1 vlinkController) {
        ServerCloudLinkInfo info = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));
        if (info == null) {
            info = new ServerCloudLinkInfo();
        }
        info.setServer(server);
        info.setVlinkController(vlinkController);
        mServerUidToCloudLinkInfoMap.put(getUniqueKey(server), info);
    }

    /**
     * Concatenates unique ID and host before hashing, so the same ID under a different host gets a
     * separate record. A null server maps to the key "".
     */
    private String getUniqueKey(QCL_Server server) {
        if (server == null) return "";
        String key = server.getUniqueID() + server.getHost();
        return QCL_HashUtil.computeSha256HexString(key);
    }

    /**
     * Returns a copy of the stored server, carrying the ports from the last successful refresh, or
     * null when no record exists.
     */
    public QCL_Server getServerCloudLinkInfo(QCL_Server server) {
        if (server != null && mServerUidToCloudLinkInfoMap != null) {
            ServerCloudLinkInfo info = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));
            if (info != null) {
                return info.getServer();
            }
        }
        return null;
    }

    /**
     * Returns the cached controller without any refresh, and null when no record exists.
     */
    public VlinkController1_1 getVlinkControllerByServer(QCL_Server server) {
        if (server != null && mServerUidToCloudLinkInfoMap != null) {
            ServerCloudLinkInfo info = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));
            if (info != null) {
                return info.getVlinkController();
            }
        }
        return null;
    }

    /**
     * A record is removed only when the listed server has a non-empty qid equal to the stored one;
     * entries with an empty qid are skipped. An exception stops the remaining loop.
     */
    public void clearServerCloudLinkInfoByQid(ArrayList<QCL_Server> serverList) {
        if (serverList == null) return;
        try {
            for (int i = 0; i < serverList.size(); i++) {
                String qId = serverList.get(i).getQid();
                if (!TextUtils.isEmpty(qId) && mServerUidToCloudLinkInfoMap != null) {
                    synchronized (mServerUidToCloudLinkInfoMap) {
                        ServerCloudLinkInfo info = mServerUidToCloudLinkInfoMap.get(getUniqueKey(serverList.get(i)));
                        if (info != null && !TextUtils.isEmpty(info.getServer().getQid()) && qId.equals(info.getServer().getQid())) {
                            mServerUidToCloudLinkInfoMap.remove(getUniqueKey(serverList.get(i)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Every accessor locks the record itself, the same lock getVlinkInfo holds during a refresh,
     * so reading a record waits until its refresh finishes.
     */
    private static class ServerCloudLinkInfo {
        private QCL_Server server;
        private VlinkController1_1 vlinkController;
        /**
         * -1 means never verified; otherwise it holds SystemClock.uptimeMillis at the last
         * success, a clock that does not advance during deep sleep.
         */
        private long verfiedPeriod = -1;

        /**
         * Builds a new QCL_Server from the stored one, and setServer stores a new one built from
         * its argument, so the cached reference is never the caller's object.
         */
        public synchronized QCL_Server getServer() {
            return new QCL_Server(server);
        }

        public synchronized void setServer(QCL_Server server) {
            this.server = new QCL_Server(server);
        }

        public synchronized VlinkController1_1 getVlinkController() {
            return vlinkController;
        }

        public synchronized void setVlinkController(VlinkController1_1 vlinkController) {
            this.vlinkController = vlinkController;
        }

        public synchronized long getVerfiedPeriod() {
            return verfiedPeriod;
        }

        public synchronized void setVerfiedPeriod(long verfiedPeriod) {
            this.verfiedPeriod = verfiedPeriod;
        }
    }
}
