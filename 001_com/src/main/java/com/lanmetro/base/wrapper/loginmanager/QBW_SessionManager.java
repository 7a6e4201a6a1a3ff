/*
 * Caches one logged-in session per saved server and runs a login when no cached one can be used.
 * Callers take the singleton, call init with a configuration that holds the authentication API,
 * then call acquireSession, which tries getKeptSession and otherwise builds the ordered address
 * list with buildIPInfoList, logs in and stores the result with keepSession. Two maps keyed by the
 * server's unique ID, both guarded by locking mSessionMap, hold the session and the host, account
 * and password it was opened with. The API and listener are read under the object's own lock;
 * mForceSessionVerify is read and cleared without one.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.content.Context;
import android.os.SystemClock;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps one logged-in session per saved server and hands it out again while it is fresh. A session
 * older than VERIFY_INTERVAL_IN_SECONDS, or any session while a forced verify is pending, is checked
 * with the NAS first; when that check fails, or none is kept, the server is logged in again through
 * the QBW_AuthenticationAPI given to init.
 */
public class QBW_SessionManager {

    /**
     * Compared with the age in whole seconds, so a session last verified 600.9 seconds ago counts
     * as 600 and is still handed out without asking the NAS.
     */
    public static final int VERIFY_INTERVAL_IN_SECONDS = 600;

    /**
     * Created lazily by getSingletonObject under the class lock.
     */
    private static QBW_SessionManager mSingletonObject = null;

    private Context mContext = null;
    private QBW_AuthenticationAPI mAuthAPI = null;
    private QBW_LoginStatusListener mLoginStatusListener = null;
    private boolean mSupportRedirect = false;
    /**
     * True only when the last init call got a non-null authentication API.
     */
    private boolean mInited = false;
    /**
     * Volatile because it is set and cleared outside any lock. It is one flag for the whole
     * manager, not per server, so whichever acquire reaches a verify or a login next consumes it.
     */
    private volatile boolean mForceSessionVerify = false;
    /**
     * Static, so the setting holds for the whole process and not only for the singleton.
     */
    private static boolean sSupportQuickChangeIp = false;
    // key: the server's unique ID
    private final HashMap<String, QCL_Session> mSessionMap = new HashMap<String, QCL_Session>();
    // key: the server's unique ID; value: the host, account and password the session was opened with
    private final HashMap<String, String> mLoginKeyMap = new HashMap<String, String>();

    /**
     * Private so that every caller shares the single instance from getSingletonObject.
     */
    private QBW_SessionManager() {
    }

    public static synchronized QBW_SessionManager getSingletonObject() {
        if (mSingletonObject == null) {
            mSingletonObject = new QBW_SessionManager();
        }
        return mSingletonObject;
    }

    /**
     * Same instance as getSingletonObject; nothing is counted or released.
     */
    public static QBW_SessionManager acquireSingletonObject() {
        return getSingletonObject();
    }

    /**
     * A null configuration leaves all earlier settings as they were. Otherwise every setting is
     * replaced, and the cloud link manager is set up only when a context is given.
     */
    public synchronized void init(QBW_SessionManagerConfiguration configuration) {
        if (configuration == null) {
            return;
        }
        mContext = configuration.getContext();
        mAuthAPI = configuration.getAuthenticationAPI();
        mLoginStatusListener = configuration.getLoginStatusListener();
        mSupportRedirect = configuration.isSupportRedirect();
        if (mContext != null) {
            QBW_CloudLinkInfoManager.getInstance().init(mContext);
        }
        // A configuration without an authentication API leaves the manager uninited; login then
        // fails at once.
        mInited = mAuthAPI != null;
    }

    public synchronized boolean isInited() {
        return mInited;
    }

    /**
     * Replaces the listener for logins that start after this call; a login already running keeps
     * the listener it read at its start.
     */
    public synchronized void setLoginStatusListener(QBW_LoginStatusListener listener) {
        mLoginStatusListener = listener;
    }

    /** The next session handed out is checked with the NAS first, however fresh it is. */
    public void setForceSessionVerify(boolean forceVerify) {
        // One-shot: getKeptSession and login both clear it before they return.
        mForceSessionVerify = forceVerify;
    }

    /** Whether the app lets a login move on to a NAS address that changed since it was saved. */
    public static void setSupportQuickChangeIp(boolean support) {
        sSupportQuickChangeIp = support;
    }

    public static boolean isSupportQuickChangeIp() {
        return sSupportQuickChangeIp;
    }

    public boolean isSupportRedirect() {
        return mSupportRedirect;
    }

    /**
     * Uses the kept session when it is still good.
     */
    public QCL_Session acquireSession(QCL_Server server, QBW_CommandResultController resultController) {
        return acquireSession(server, false, resultController);
    }

    /**
     * Only reorders the arguments for the main overload.
     */
    public QCL_Session acquireSession(QCL_Server server, QBW_CommandResultController resultController, boolean forceGetNewSession) {
        return acquireSession(server, forceGetNewSession, resultController);
    }

    /**
     * Setting the flag before the call makes getKeptSession ask the NAS even about a session
     * verified moments ago.
     */
    public QCL_Session acquireSessionForceVerify(QCL_Server server, QBW_CommandResultController resultController) {
        mForceSessionVerify = true;
        return acquireSession(server, false, resultController);
    }

    /**
     * Returns the kept session of the server when it is still good, else logs in. With
     * forceGetNewSession the kept session is dropped and a new login always runs.
     */
    public QCL_Session acquireSession(QCL_Server server, boolean forceGetNewSession, QBW_CommandResultController resultController) {
        // A null server yields null without touching the result controller.
        if (server == null) {
            return null;
        }
        // A private controller lets the login code always write its outcome, but that outcome is
        // then out of the caller's reach.
        if (resultController == null) {
            resultController = new QBW_CommandResultController();
        }
        // Order matters: the kept session is tried first, and only when it is missing, stale or
        // fails its verify does a login follow.
        if (!forceGetNewSession) {
            QCL_Session kept = getKeptSession(server, resultController);
            if (kept != null) {
                return kept;
            }
        } else {
            // Both maps lose the server's entry before logging in, so a failed forced login leaves
            // nothing kept.
            removeSessionOfServer(server.getUniqueID());
        }
        // The login result is kept for later calls unless the controller was cancelled meanwhile.
        return login(server, buildIPInfoList(server), resultController);
    }

    /** Logs in through the one address given, or through all the server's addresses when it has none. */
    public QCL_Session acquireSession(QCL_Server server, QCL_IPInfoItem connectItem, QBW_CommandResultController resultController) {
        if (server == null) {
            return null;
        }
        if (resultController == null) {
            resultController = new QBW_CommandResultController();
        }
        // A null or empty address falls back to the normal path, which may return the kept
        // session.
        if (connectItem == null || connectItem.getAddress() == null || connectItem.getAddress().isEmpty()) {
            return acquireSession(server, false, resultController);
        }
        // With a single address the kept session is never looked at: a new login always runs and
        // its session replaces the kept one.
        ArrayList<QCL_IPInfoItem> list = new ArrayList<QCL_IPInfoItem>();
        list.add(connectItem);
        return login(server, list, resultController);
    }

    /**
     * Finishes a login that the NAS answered with a two-step verification request, using the code
     * or answer the user gave in resultController. verifyBy 1 sends a security code, any other value
     * the answer to the security question.
     */
    public QCL_Session acquireSessionTwoStepVerification(QCL_Server server, QBW_CommandResultController resultController, int verifyBy) {
        // Both are read under the lock into locals so a concurrent init cannot swap them in the
        // middle of this login.
        QBW_AuthenticationAPI authAPI;
        QBW_LoginStatusListener listener;
        synchronized (this) {
            authAPI = mAuthAPI;
            listener = mLoginStatusListener;
        }
        if (server == null || authAPI == null) {
            return null;
        }
        // The key is taken from the server before the login so the kept entry records the
        // credentials this login started with.
        String loginKey = getLoginKey(server);
        QBW_AuthInfo authInfo = new QBW_AuthInfo(server, buildIPInfoList(server), getVlinkController(server, resultController, listener), listener, listener != null);
        // Unlike login, no cancel check follows; keepSession still drops a null or invalid
        // session.
        QCL_Session session = authAPI.loginTwoStepVerification(authInfo, resultController, verifyBy);
        keepSession(server, session, loginKey);
        return session;
    }

    /** True when a session of the server is kept; the NAS is not asked. */
    public boolean checkSession(QCL_Server server, QBW_CommandResultController resultController) {
        // Nothing is kept for a null server, so the answer is false.
        if (server == null) {
            return false;
        }
        QCL_Session kept;
        synchronized (mSessionMap) {
            kept = mSessionMap.get(server.getUniqueID());
        }
        // A session opened with another host, account or password, or one that is no longer valid,
        // counts as not kept even though it is still in the map.
        return kept != null && isSessionOf(kept, server);
    }

    /**
     * Drops every entry holding this same object or a session with the same sid and server host,
     * whichever servers they are filed under.
     */
    public void removeSession(QCL_Session session) {
        if (session == null) {
            return;
        }
        synchronized (mSessionMap) {
            Iterator<HashMap.Entry<String, QCL_Session>> it = mSessionMap.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry<String, QCL_Session> entry = it.next();
                QCL_Session kept = entry.getValue();
                if (kept == session || (kept.getSid().equals(session.getSid()) && kept.getServerHost().equals(session.getServerHost()))) {
                    // The login key goes with the session so the two maps keep the same set of
                    // server IDs.
                    mLoginKeyMap.remove(entry.getKey());
                    it.remove();
                }
            }
        }
    }

    /**
     * Forgets the kept session of this server only; the NAS is not told.
     */
    public void removeAllSession(QCL_Server server) {
        if (server != null) {
            removeSessionOfServer(server.getUniqueID());
        }
    }

    /**
     * Empties both maps locally; no logout is sent to any NAS.
     */
    public void disconnectAll() {
        synchronized (mSessionMap) {
            mSessionMap.clear();
            mLoginKeyMap.clear();
        }
    }

    /**
     * Both maps change under one lock so a reader never sees a session without its login key or
     * the reverse.
     */
    private void removeSessionOfServer(String uniqueID) {
        synchronized (mSessionMap) {
            mSessionMap.remove(uniqueID);
            mLoginKeyMap.remove(uniqueID);
        }
    }

    private static String getLoginKey(QCL_Server server) {
        return server.getHost() + "\n" + server.getUsername() + "\n" + server.getPassword();
    }

    // A change of host, account or password makes the kept session another login's.
    private boolean isSessionOf(QCL_Session session, QCL_Server server) {
        // Reads the key stored at keep time and compares it with the server's current values.
        String loginKey;
        synchronized (mSessionMap) {
            loginKey = mLoginKeyMap.get(server.getUniqueID());
        }
        return session.isValid() && getLoginKey(server).equals(loginKey);
    }

    /**
     * Returns the kept session when it belongs to the server and is fresh, re-verifies it when it
     * is stale or a verify is forced, and removes it otherwise.
     */
    private QCL_Session getKeptSession(QCL_Server server, QBW_CommandResultController resultController) {
        QCL_Session kept;
        synchronized (mSessionMap) {
            kept = mSessionMap.get(server.getUniqueID());
        }
        if (kept == null) {
            return null;
        }
        if (!isSessionOf(kept, server)) {
            // A session from another login is dropped at once so the caller's login can store a
            // new one.
            removeSessionOfServer(server.getUniqueID());
            return null;
        }
        // elapsedRealtime counts from boot and ignores wall-clock changes. Example: verified at
        // 1,000,000 ms and now 1,650,000 ms gives 650 seconds, more than 600, so the NAS is asked.
        long ageInSeconds = (SystemClock.elapsedRealtime() - kept.getVerifiedPeriod()) / 1000;
        boolean forceVerify = mForceSessionVerify;
        // A verified time of 0 or below means the session was never stamped, and it is verified
        // whatever its computed age.
        if (!forceVerify && kept.getVerifiedPeriod() > 0 && ageInSeconds <= VERIFY_INTERVAL_IN_SECONDS) {
            return kept;
        }
        QBW_AuthenticationAPI authAPI;
        synchronized (this) {
            authAPI = mAuthAPI;
        }
        // Cleared before the check, so even a failed verify consumes the forced request.
        mForceSessionVerify = false;
        if (authAPI != null && authAPI.verify(kept, resultController)) {
            // A passed verify restarts the clock, so the next 600 seconds need no round trip.
            kept.setVerifiedPeriod(SystemClock.elapsedRealtime());
            return kept;
        }
        DebugLog.log("QBW_SessionManager: kept session of " + server.getUniqueID() + " is no longer valid");
        // A failed verify forgets the session; acquireSession then logs in.
        removeSessionOfServer(server.getUniqueID());
        return null;
    }

    private QCL_Session login(QCL_Server server, ArrayList<QCL_IPInfoItem> ipInfoList, QBW_CommandResultController resultController) {
        QBW_AuthenticationAPI authAPI;
        QBW_LoginStatusListener listener;
        synchronized (this) {
            authAPI = mAuthAPI;
            listener = mLoginStatusListener;
        }
        // A fresh login needs no extra verify, so the forced request is consumed here too.
        mForceSessionVerify = false;
        if (authAPI == null) {
            DebugLog.log("QBW_SessionManager: not inited");
            // Sets error code 2 and returns null when init was never given an API.
            resultController.setErrorCode(2);
            return null;
        }
        server.cleanAlreadyConnectList();
        // Taken before the login so the stored key matches the credentials this login used.
        String loginKey = getLoginKey(server);
        QBW_AuthInfo authInfo = new QBW_AuthInfo(server, ipInfoList, getVlinkController(server, resultController, listener), listener, listener != null);
        QCL_Session session = authAPI.login(authInfo, resultController);
        // A cancelled login still hands back whatever session came out, but keeps none, so the
        // next acquire logs in again.
        if (resultController.isCancelled()) {
            return session;
        }
        keepSession(server, session, loginKey);
        return session;
    }

    /**
     * Stores a session only when it exists and is valid, and gives it the server and a verified
     * time when it lacks them.
     */
    private void keepSession(QCL_Server server, QCL_Session session, String loginKey) {
        if (session == null) {
            return;
        }
        // The server is attached even to an invalid session, so the caller always gets one that
        // knows its server.
        if (session.getServer() == null) {
            session.setServer(server);
        }
        if (!session.isValid()) {
            return;
        }
        // A verified time already set by the login is kept; only an unset one gets the current
        // time.
        if (session.getVerifiedPeriod() <= 0) {
            session.setVerifiedPeriod(SystemClock.elapsedRealtime());
        }
        synchronized (mSessionMap) {
            mSessionMap.put(server.getUniqueID(), session);
            mLoginKeyMap.put(server.getUniqueID(), loginKey);
        }
    }

    /**
     * Returns null for a server without a cloud link host name, so servers that are not linked
     * skip the cloud lookup.
     */
    private VlinkController1_1 getVlinkController(QCL_Server server, QBW_CommandResultController resultController, QBW_LoginStatusListener listener) {
        if (QCL_QNAPCommonResource.getVlinkHostName(server).isEmpty()) {
            return null;
        }
        return QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(new QBW_VlinkInfoConfiguration.Builder()
                .setServer(server).setContext(mContext).setLoginStatusListener(listener).build(), resultController);
    }

    /**
     * The addresses of a server in the order they are tried: the one the user chose first (when it
     * is remembered), then the host, the LAN addresses, the external address, the cloud name, the
     * DDNS names and last the cloud link relay.
     */
    private ArrayList<QCL_IPInfoItem> buildIPInfoList(QCL_Server server) {
        // Before any reordering the server's own host, when set, is always first.
        ArrayList<QCL_IPInfoItem> list = new ArrayList<QCL_IPInfoItem>();
        String port = server.getPort();
        String host = server.getHost();
        // An empty host adds nothing; lists without any address can reach the login empty.
        if (!host.isEmpty()) {
            if (QCL_QNAPCommonResource.checkIsLanIP(host)) {
                list.add(new QCL_IPInfoItem(host, port, -1, 1, 1, false, false));
            } else if (QCL_QNAPCommonResource.checkIsDDNS(host)) {
                list.add(new QCL_IPInfoItem(host, port, -1, 7, 2, false, false));
            } else {
                list.add(new QCL_IPInfoItem(host, port, -1, 0, 1, false, false));
            }
        }
        // Empty LAN addresses are skipped; their order follows the map's iteration order.
        for (String ip : server.getLocalIP().values()) {
            if (!ip.isEmpty()) {
                list.add(new QCL_IPInfoItem(ip, port, -1, 1, 1, false, false));
            }
        }
        if (!server.getExternalIP().isEmpty()) {
            list.add(new QCL_IPInfoItem(server.getExternalIP(), port, -1, 2, 2, false, false));
        }
        if (!server.getMycloudnas().isEmpty()) {
            list.add(new QCL_IPInfoItem(server.getMycloudnas(), port, -1, 3, 2, false, false));
        }
        for (String ddns : server.getDdnsList()) {
            if (!ddns.isEmpty()) {
                list.add(new QCL_IPInfoItem(ddns, port, -1, 7, 2, false, false));
            }
        }
        if (!QCL_QNAPCommonResource.getVlinkHostName(server).isEmpty()) {
            // Added only when the server has a cloud link host name; its address is a fixed label
            // with port "0", not a host name.
            list.add(new QCL_IPInfoItem("my_qnap_cloud_link", "0", -1, 5, 3, false, false));
        }
        // Moves the first item whose getConnectIPType equals the remembered priority to the front;
        // a remembered 4 also matches type 5. Example: with types 0, 1, 2, 5 and priority 4, the
        // last item moves first. With no match the order stays as built.
        if (server.isRememberLoginFirstPriority()) {
            int first = server.getLoginFirstPriority();
            for (int i = 0; i < list.size(); i++) {
                int type = list.get(i).getConnectIPType();
                if (type == first || (first == 4 && type == 5)) {
                    // The loop stops at once because removing and inserting shifts the later
                    // indexes.
                    list.add(0, list.remove(i));
                    break;
                }
            }
        }
        return list;
    }
}
