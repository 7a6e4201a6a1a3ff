/*
 * Runs a NAS login for the UI. NASLogin acquires a session on a worker thread, times it, records
 * analytics, and turns the controller's error code into a success callback, a retry or a dialog.
 * Follow-up actions (two-step verification, installing or enabling the station, enabling the web
 * server) each run on their own thread and restart the login through NASLoginWithUDP when they
 * succeed. Meanwhile a UDP search on Wi-Fi looks for the server's MAC at an address missing from
 * its stored local IPs. Shared fields such as mSelServer, mCommandResultController, mNewSession
 * and mLoginThread are replaced on each attempt, so a new login supersedes the previous one.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;
import com.lanmetro.common.library.datastruct.QCL_NASControlInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.search.udp.protocol.QCL_Protocols;
import com.lanmetro.common.library.search.udpsearch.QCL_PacketReceivedEvent;
import com.lanmetro.common.library.search.udpsearch.QCL_PacketReceivedEventParam;
import com.lanmetro.common.library.search.udpsearch.QCL_UDPControllPoint;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fields used here without a declaration, such as mSelServer, mCommandResultController,
 * progressDialogHandler and mNewIP, come from QBW_NASLoginHandlerDialog, so the dialogs shown from
 * this class read and write the same state.
 */
public class QBW_NASLoginHandlerV2 extends QBW_NASLoginHandlerDialog {
    private static final String GOOGLE_AUTHENTICATOR_PACKAGE_NAME = "com.google.android.apps.authenticator2";
    /**
     * Values for secureStatus in NASLoginWithTwoStepVerification. Only 1 sends the entered text as
     * a security code; 0, or any other value, sends it as a security-question answer.
     */
    public static final int TWO_STEP_VERIFY_BY_ANSWER = 0;
    public static final int TWO_STEP_VERIFY_BY_CODE = 1;
    /**
     * Holds the session from the last two-step attempt. A null value or an empty sid is how the
     * two-step thread tells failure from success.
     */
    private QCL_Session mNewSessionTwoStepVerification = null;
    public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
    public static final String MYCLOUDNAS_LOWER_CASE = "mycloudnas";
    public static final int showconfirmdlg = 1;
    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so the
     * handler must be created on a thread that has one. Its only use is posting and removing the
     * 30 second UDP timeout.
     */
    private Handler mHandler = new Handler();
    /**
     * Wall-clock bounds of a login in milliseconds. Their difference is stored as the login
     * process time; for example, start 1000 and end 3500 give 2500 ms.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * Address passed to the last public UDP or TUTK login. The install, enable and two-step flows
     * pass it again when they restart the login.
     */
    private QCL_IPInfoItem mIPInfoItem = null;
    /**
     * Copied from the Builder and handed to the session manager configuration in the constructor.
     */
    private boolean supportRedirect = false;
    public interface doSelectConnectType {
        void connect();
    }

    /**
     * Collects construction options. Unset options keep these defaults: app-login launch, OEM type
     * 1 and no redirect. A server, controller or listener left null does not replace the matching
     * inherited field.
     */
    public static class Builder {
        private Context context = null;
        private QBW_AuthenticationAPI authAPI = null;
        private int launchFrom = FROM_APP_LOGIN;
        private int buildOemType = 1;
        boolean supportRedirect = false;

        private QCL_Server mSelServer = null;
        private QBW_CommandResultController mAlreadyUsedCtx = null;
        private QBW_LoginStatusListener mLoginListener = null;

        public Builder(Context cnx) {
            context = cnx;
        }

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI authAPI) {
            this.authAPI = authAPI;
            return this;
        }

        public Builder setOemType(int buildOemType) {
            this.buildOemType = buildOemType;
            return this;
        }

        public Builder setLaunchBehavior(int launchFrom) {
            this.launchFrom = launchFrom;
            return this;
        }

        public Builder setSupportRedirect(boolean supportRedirect) {
            this.supportRedirect = supportRedirect;
            return this;
        }

        public Builder setServer(QCL_Server server) {
            mSelServer = server;
            return this;
        }

        public Builder setAlreadyUsedCtx(QBW_CommandResultController ctx) {
            mAlreadyUsedCtx = ctx;
            return this;
        }

        public Builder setLoginListener(QBW_LoginStatusListener listener) {
            mLoginListener = listener;
            return this;
        }

        public QBW_NASLoginHandlerV2 create() {
            return new QBW_NASLoginHandlerV2(this);
        }
    }

    /**
     * Private so that instances are built only through Builder.create().
     */
    private QBW_NASLoginHandlerV2(Builder builder) {
        mContext = builder.context;
        mAuthAPI = builder.authAPI;
        mLaunchFrom = builder.launchFrom;
        buildOemType = builder.buildOemType;
        supportRedirect = builder.supportRedirect;

        // The null checks keep the inherited defaults for the server, the controller and the
        // listener when the builder left these unset.
        if (builder.mSelServer != null)
            mSelServer = builder.mSelServer;
        if (builder.mAlreadyUsedCtx != null)
            mCommandResultController = builder.mAlreadyUsedCtx;
        if (builder.mLoginListener != null)
            mLoginListener = builder.mLoginListener;

        // Every construction sends a new configuration to the singleton session manager, with this
        // instance's API, redirect flag and mNASLoginHandlerListener. The most recently built
        // handler therefore decides which listener the shared manager reports to, until NASLogin
        // installs a fresh listener.
        QBW_SessionManagerConfiguration sessionManagerConfiguration = new QBW_SessionManagerConfiguration.Builder(mContext)
                .setAuthenticationAPI(mAuthAPI).setSupportRedirect(supportRedirect)
                .seLoginStatusListener(mNASLoginHandlerListener).build();
        QBW_SessionManager.getSingletonObject().init(sessionManagerConfiguration);

        // The parser thread and its handler are created only when neither exists yet. Replies
        // handed over by mUDPPacketReceivedEvent are then parsed off the UI thread.
        if (mParsePacketHandlerThread == null && mParsePacketHandler == null) {
            mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
            mParsePacketHandlerThread.start();
            mParsePacketHandler = new Handler(mParsePacketHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Each message carries one received UDP packet. A null parameter or null
                    // payload is dropped without touching the IP state.
                    QCL_PacketReceivedEventParam param = (QCL_PacketReceivedEventParam) msg.obj;

                    if (param == null)
                        return;
                    byte[] data = param.getByteArrayData();
                    String newIP = null;
                    String myMac = null;
                    String addr = param.getLocalAddress();

                    if (data == null)
                        return;
                    newIP = addr.substring(addr.indexOf("/") + 1, addr.length());
                    // The MAC in the packet header is normalised to colon form, so a header value
                    // like "00-11-22-33-44-55" compares equal to a stored "00:11:22:33:44:55".
                    myMac = QCL_Protocols.getCmdHeaderMacAddress(data).replaceAll("-", ":");
                    // Only a reply from the selected server's first MAC counts, compared without
                    // regard to case. Replies from other devices are ignored and leave mNewIP
                    // unchanged.
                    if (mSelServer.getMAC0().compareToIgnoreCase(myMac) == 0) {
                        mNewIP = "";
                        mUseNewIP = false;
                        boolean isNotIPChange = false;
                        // Scans every stored local IP of the server; one match with the sender
                        // address means the server is still where it was.
                        for (Iterator<Map.Entry<String, String>> iter = mSelServer.getLocalIP().entrySet().iterator(); iter
                                .hasNext();) {
                            Map.Entry<String, String> entry = iter.next();
                            if (entry.getValue().equals(newIP)) {
                                isNotIPChange = true;
                                break;
                            }
                        }

                        // The server answered from an unknown address. The address is kept in
                        // mNewIP and in the controller, so the default error branch of the login
                        // can show the IP-change dialog instead of a plain connection error.
                        if (!isNotIPChange) {
                            mUseNewIP = true;
                            mNewIP = newIP;
                            if (mCommandResultController != null)
                                mCommandResultController.setNewIP(mNewIP);
                            DebugLog.log("!!!!!! get new IP " + mNewIP);
                        } else {
                            // The address is already known, so the search has its answer and is
                            // stopped early instead of waiting for the 30 second timeout.
                            if (mUDPControllPoint != null) {
                                mUDPControllPoint.asyncStop();
                                mUDPControllPoint = null;
                            }
                        }
                    }//~ End if (mSelServer.getMAC0().compareToIgnoreCase(myMac) == 0) ...
                }
            };
        }

    }

    /**
     * Drops the context reference. Most methods here dereference mContext, so this must be the
     * last call made on the handler.
     */
    public void release() {
        mContext = null;
    }

    /**
     * Cancels the current controller only once. NASLogin swaps in a new controller for each
     * attempt, so this affects only the latest attempt.
     */
    public void cancel() {
        if(!mCommandResultController.isCancelled())
        mCommandResultController.cancel();
    }

    /**
     * Reads from whichever controller the latest NASLogin installed, not from one passed to the
     * builder.
     */
    public int getErrorCode() {
        return mCommandResultController.getErrorCode();
    }

    public long getLoginProcessTime() {
        return mCommandResultController.getLoginProcessTime();
    }

    /**
     * Built at field initialisation, so it is bound to the constructing thread's Looper. Its
     * handleMessage ignores everything unless that Looper is the main one.
     */
    private LoadingDialogHandler mLoadingDialogHandler = new LoadingDialogHandler();

    /**
     * Decides whether the user must pick a volume before the station is installed. The network
     * query runs on a new thread, and the result is turned into progress-dialog messages for the
     * inherited handler.
     */
    @Override
    public void getVolumeForInstallStation(final int stationStatus,
                                           final boolean isShowErrorMsg,
                                           final boolean isReLogin,
                                           QBW_LoginStatusListener listener) {
        final QBW_LoginStatusListener finalListener = listener;
        String appPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);

        // For the two package names checked here, the volume check is skipped and installation
        // starts at once with the inherited mSelectVolumeNo.
        if( appPackageName.equalsIgnoreCase("com.zendavel.qfile") ||
                appPackageName.equalsIgnoreCase("com.zendavel.qfilehd")){
            installStation(stationStatus,isShowErrorMsg,isReLogin,listener,mSelectVolumeNo);
            return;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SUPPORT_SELECT_VOLUME);

                // The query uses mCommandResultController, so it sees the connection details of
                // the latest login.
                boolean result = mAuthAPI.isInstallStationVolumeSelectable(mCommandResultController);
                if (result) {
                    // The listener is kept in mLoginStatusListener because the volume choice
                    // continues from the progress-dialog handler, not from this thread.
                    mLoginStatusListener = finalListener;
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME);
                } else {
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                    installStation(stationStatus, isShowErrorMsg, isReLogin, finalListener, mSelectVolumeNo);

                }
            }
        };
        thread.start();
    }

    /**
     * Installs the station on a new thread kept in mStartInstallStationThread. If that field is
     * null when the thread checks it, the flow counts as abandoned. A null volume number becomes
     * the empty string before the thread starts.
     */
    @Override
    public void installStation(final int stationStatus, boolean _isShowErrorMsg,
                               boolean _isReLogin,QBW_LoginStatusListener listener,String selsectVolumeNo){
        final QBW_LoginStatusListener finalListener = listener;

        final boolean isShowErrorMsg = _isShowErrorMsg;
        final boolean isReLogin = _isReLogin;

        if(selsectVolumeNo == null)
            selsectVolumeNo = "";

        final String finalSelectVolumeNo = selsectVolumeNo;

        mStartInstallStationThread= new Thread() {

            boolean reLogin = isReLogin;
            boolean showErrorMsg = isShowErrorMsg;
            @Override
            public void run(){
                String appPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
                // The install step runs only when stationStatus is not 5 and the caller asked
                // neither for an error message nor for a re-login. Otherwise the thread goes
                // straight to the result handling below with the caller's flags.
                if(stationStatus != 5 && !showErrorMsg && !reLogin) {
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_INSTALLING_STATION);

                    // The two package names use the session-based install and ignore its result.
                    // reLogin and showErrorMsg then stay false, and LOGIN_SUCCESS is reported
                    // below.
                    if(appPackageName.equalsIgnoreCase("com.zendavel.qfile") || appPackageName.equalsIgnoreCase("com.zendavel.qfilehd")){
                        mAuthAPI.installStation(mNewSession, finalSelectVolumeNo, mCommandResultController, progressDialogHandler);
                    } else {
                        QCL_NASControlInfo nasControlInfo = new QCL_NASControlInfo.Builder()
                                .setConnectionIp(mCommandResultController.getLastConnectionIP())
                                .setConnectionPort(mCommandResultController.getLastConnectionPort())
                                .setServer(mSelServer)
                                .build();
                        // The other apps install through the last connection IP and port recorded
                        // in the controller, passing mSelectVolumeNo. Success turns this into a
                        // re-login.
                        boolean result = mAuthAPI.installStation(nasControlInfo,
                                mSelectVolumeNo, mCommandResultController, progressDialogHandler);
                        if (result) {
                            reLogin = true;
                        } else {
                            // A failed install with mStartInstallStationThread already null counts
                            // as cancelled: the progress dialog is closed, LOGIN_CANCEL is
                            // reported and no error message is shown.
                            if (mStartInstallStationThread == null) {
                                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                                finalListener.loginFinished(LOGIN_CANCEL, mNewSession,
                                        mCommandResultController);
                               return;
                            }
                            showErrorMsg = true;
                        }
                    }
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                }

                // The thread field is checked again so a flow abandoned during the install reports
                // nothing more.
                if (mStartInstallStationThread != null) {
                    // A re-login clears the server's already-connected list first, so
                    // NASLoginWithUDP tries every address again.
                    if (reLogin) {
                        mSelServer.cleanAlreadyConnectList();
                        NASLoginWithUDP(mNASLoginHandlerListener,mSelServer,mIPInfoItem);
                    } else {
                        if (!showErrorMsg) {
                            finalListener.loginFinished(LOGIN_SUCCESS, mNewSession,
                                    mCommandResultController);
                        } else if (showErrorMsg) {
                            String station_name = getStationNameByPackageName();
                            String msg = "";
                            // Error code 104 from the controller picks the no-network text; every
                            // other failure uses the generic install-failure text. Both are
                            // formatted with the station name.
                            if (mCommandResultController.getErrorCode() == 104) {
                                msg = String.format(mContext.getResources().getString(
                                        R.string.query_installing_station_status_no_network), station_name);
                            } else {
                                msg = String.format(mContext.getResources().getString(
                                        R.string.failed_install_station), station_name);
                            }
                            alarm(mNASLoginHandlerListener, msg, R.string.dismiss, true, mView);
                        }
                    }
                }

            }

        };
        mStartInstallStationThread.start();
    }

    /**
     * Same shape as installStation without the volume step or the abandonment check. Success
     * re-logs in through UDP; failure shows an alarm naming the station.
     */
    @Override
    public void enableStation(QBW_LoginStatusListener listener){
        final QBW_LoginStatusListener finalListener = listener;
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean reLogin = false;
                boolean showErrorMsg = false;
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_ENABLEING_STATION);
                String appPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);

                // The two package names use the session-based enable and ignore its result, so
                // they always end in LOGIN_SUCCESS without a re-login.
                if( appPackageName.compareToIgnoreCase("com.zendavel.qfile") == 0 || appPackageName.compareToIgnoreCase("com.zendavel.qfilehd") == 0){
                    mAuthAPI.enableStation(mNewSession, mCommandResultController, progressDialogHandler);
                }else{
                    QCL_NASControlInfo nasControlInfo = new QCL_NASControlInfo.Builder()
                            .setConnectionIp(mCommandResultController.getLastConnectionIP())
                            .setConnectionPort(mCommandResultController.getLastConnectionPort())
                            .setServer(mSelServer)
                            .build();
                    boolean result = mAuthAPI.enableStation(nasControlInfo, mCommandResultController, progressDialogHandler);
                    if (result) {
                        reLogin = true;
                    } else {
                        showErrorMsg = true;
                    }
                }
                // The progress dialog is closed before any of the three outcomes, so the follow-up
                // alarm or new login dialog does not stack on it.
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                if (reLogin) {
                    mSelServer.cleanAlreadyConnectList();
                    NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, mIPInfoItem);
                } else if (!showErrorMsg) {
                    finalListener.loginFinished(LOGIN_SUCCESS, mNewSession,
                            mCommandResultController);
                } else if (showErrorMsg) {
                    String station_name = getStationNameByPackageName();
                    String msg = String.format(mContext.getResources().getString(
                            R.string.failed_enable_station), station_name);
                    alarm(mNASLoginHandlerListener, msg, R.string.dismiss, true, mView);
                }
            }
        };
        thread.start();
    }

    /**
     * Enables the web server, then logs in again. There is no branch that reports success without
     * a re-login, and failure ends in an alarm.
     */
    @Override
    public void enableWebServer(QBW_LoginStatusListener listener){
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean reLogin = false;
                boolean showErrorMsg = false;
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_ENABLEING_WEB_SERVER);
                mNASLoginHandlerListener.notifyConnectionTypeChange(mContext.getResources().getString(R.string.enabling_web));

                // The request and the re-login both use a new QCL_Server built from mSelServer, so
                // clearing its connect list below acts on that new object.
                QCL_Server server = new QCL_Server(mSelServer);
                QCL_NASControlInfo nasControlInfo = new QCL_NASControlInfo.Builder()
                        .setConnectionIp(mCommandResultController.getLastConnectionIP())
                        .setConnectionPort(mCommandResultController.getLastConnectionPort())
                        .setServer(server)
                        .build();
                boolean result = mAuthAPI.enableWebServer(nasControlInfo,  mCommandResultController);
                if (result) {
                    reLogin = true;
                } else {
                    showErrorMsg = true;
                }
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                if (reLogin) {
                    nasControlInfo.getServer().cleanAlreadyConnectList();
                    // The re-login goes through the private overload with the internal listener
                    // and the last stored mIPInfoItem.
                    NASLoginWithUDP(mNASLoginHandlerListener, nasControlInfo.getServer(), mIPInfoItem);
                } else if (showErrorMsg) {
                    String msg = String.format(mContext.getResources().getString(
                            R.string.enable_station_or_server_failed), mContext.getResources().getString(
                            R.string.web_server));
                    alarm(mNASLoginHandlerListener, msg, R.string.dismiss, true, mView);
                }
            }
        };
        thread.start();
    }

    /**
     * Reports only on mLoginDialog; other dialogs raised by this class are not considered.
     */
    public boolean progressDialogIsShowing(){
        if(mLoginDialog != null && mLoginDialog.isShowing())
            return true;
        return false;
    }

    /**
     * Stores the server, listener and address, then connects through doConnectTUTK. Any exception
     * is logged and stops a running UDP search.
     */
    public void NASLoginWithTUTK(QBW_LoginStatusListener listener, QCL_Server server, QCL_IPInfoItem connectAddr) {
        try {
            server.setRememberLoginFirstPriority(true);
            mSelServer = server;
            mLoginListener = listener;
            mIPInfoItem = connectAddr;
            // NASLogin copies this flag into each new controller's break flag. The break flag also
            // makes NASLogin skip its fallback session acquisition after a direct-address attempt
            // fails.
            mLoginTryTutkOnly = true;

            new doConnectTUTK(mNASLoginHandlerListener).connect();
        } catch (Exception e) {
            DebugLog.log(e);
            if (mUDPControllPoint != null)
                mUDPControllPoint.asyncStop();
        }
    }

    /**
     * The caller's listener is kept as mLoginListener and receives start and end notifications.
     * The result itself goes to mNASLoginHandlerListener, which is what the private overload
     * receives.
     */
    public void NASLoginWithUDP(QBW_LoginStatusListener listener, QCL_Server server, QCL_IPInfoItem connectAddr) {
        mLoginListener = listener;
        mIPInfoItem = connectAddr;
        NASLoginWithUDP(mNASLoginHandlerListener, server, connectAddr);
    }

    /**
     * Same as the three-argument form but routes to the four-argument private overload.
     */
    public void NASLoginWithUDP(QBW_LoginStatusListener listener, QCL_Server server, QCL_IPInfoItem connectAddr, boolean triedMyCloudNasConnection){
        mLoginListener = listener;
        mIPInfoItem = connectAddr;
        NASLoginWithUDP(mNASLoginHandlerListener, server, connectAddr, triedMyCloudNasConnection);
    }

    /**
     * Starts the login thread first, then the UDP search. The search therefore runs alongside the
     * login and can set mNewIP before the login fails.
     */
    private void NASLoginWithUDP(LoginServerStatusListener listener, QCL_Server server,
                                 QCL_IPInfoItem connectAddr){
        final LoginServerStatusListener finalListener = listener;

        try {
            NASLogin(finalListener, server, connectAddr);
            // Exceptions from either step are printed and swallowed, so the caller gets no failure
            // signal from here.
            checkMACandUDP(server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void NASLoginWithUDP(LoginServerStatusListener listener, QCL_Server server,
                                 QCL_IPInfoItem connectAddr,
                                 boolean triedMyCloudNasConnection){
        final LoginServerStatusListener finalListener = listener;

        try {
            NASLogin(finalListener, server, connectAddr);
            checkMACandUDP(server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh UDP search for the server. This needs a non-empty first MAC, at least one
     * non-empty stored local IP and a Wi-Fi connection. Any exception stops the search.
     */
    private void checkMACandUDP(QCL_Server server) {
        try{
            if (!server.getMAC0().isEmpty()) {
                String sip = "";

                // sip ends up as the first non-empty local IP in iteration order; an empty value
                // leaves it empty so a later entry is taken. It is used only to require that such
                // an address exists.
                if (server.getLocalIP().size() > 0) {
                    for (Map.Entry<String, String> entry : server.getLocalIP().entrySet()) {
                        if (sip.isEmpty())
                            sip = entry.getValue();
                    }
                }

                // UDP search only runs on Wi-Fi
                if (!sip.equals("") && QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_TYPE_WIFI) {
                    // The previous search is stopped and queued parse messages (what 0, as posted
                    // by mUDPPacketReceivedEvent) are dropped, so replies from an older search
                    // cannot set mNewIP for this one.
                    if (mUDPControllPoint != null)
                        mUDPControllPoint.asyncStop();

                    if (mParsePacketHandler != null)
                        mParsePacketHandler.removeMessages(0);

                    mUDPControllPoint = new QCL_UDPControllPoint();
                    mUDPControllPoint.asyncStart(mUDPPacketReceivedEvent);
                    mHandler.removeCallbacks(waitResultRunnable);
                    // Any pending timeout is removed first, so only the newest search is stopped
                    // 30000 ms (30 s) after it starts.
                    mHandler.postDelayed(waitResultRunnable, 30000);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if (mUDPControllPoint != null)
                mUDPControllPoint.asyncStop();
        }
    }

    /**
     * Timeout task posted by checkMACandUDP; it ends the UDP search whether or not a reply came.
     */
    private Runnable waitResultRunnable = new Runnable() {
        @Override
        public void run() {
            stopUDPthread();
        }
    };

    /**
     * Cancel button of the login progress dialog.
     */
    private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Order matters. The search stops, the controller is cancelled so the running
            // acquisition sees isCancelled() and takes its cancel branch, the thread is
            // interrupted, and only then is the dialog closed and LOGIN_CANCEL reported.
            stopUDPthread();
            if(mCommandResultController != null)
                mCommandResultController.cancel();
            mLoginThread.interrupt();
            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
            mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession,
                    mCommandResultController);
        }
    };

    /**
     * Runs on the UDP control point's callback thread. It only hands the packet to
     * mParsePacketHandler, so parsing and field updates happen on the parser thread.
     */
    private QCL_PacketReceivedEvent mUDPPacketReceivedEvent = new QCL_PacketReceivedEvent() {

        @Override
        public void fire(QCL_PacketReceivedEventParam param) {
            if (param == null)
                return;

            // Message.obtain() reuses a pooled message. what 0 is the tag that checkMACandUDP
            // clears with removeMessages(0).
            Message msg = Message.obtain();
            if (msg == null)
                return;

            msg.what = 0;
            msg.obj = param;
            if(mParsePacketHandler != null)
                mParsePacketHandler.sendMessage(msg);
        }

    };

    /**
     * Sends the code or answer typed for two-step verification and handles the result on a new
     * thread that replaces mLoginThread. On success the listener gets the verified session. On
     * failure a matching error leads to a retry, a station dialog or a try-again dialog, and
     * failure analytics are recorded.
     */
    @Override
    public void NASLoginWithTwoStepVerification(QBW_LoginStatusListener listener,
                                                QCL_Server server,
                                                String userName, String password,
                                                int secureStatus) {
        final QBW_LoginStatusListener finalListener = listener;
        final QCL_Server _server = server;
        final String _userName = userName;
        final String _password = password;
        final int _secureStatus = secureStatus;

        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SEND_REQUEST);
        // Marks the controller as driven by the UI before the thread starts. The thread uses the
        // controller that is current when it runs.
        mCommandResultController.setCallByUi(true);

        mLoginThread = new Thread() {
            public void run() {
                mCommandResultController.resetCancel();
                // The error code is preset to 2 before the request, so a stale code from the
                // previous login cannot be mistaken for this attempt's result.
                mCommandResultController.setErrorCode(2);
                if (_secureStatus == TWO_STEP_VERIFY_BY_CODE) {
                    mCommandResultController.setSecurityCode(_password);
                } else {
                    mCommandResultController.setSecurityAnswer(_password);
                }

                mCommandResultController.resetCancel();
                // Verification runs against mSelServer, not the server argument. The argument is
                // used only for the retry dialogs and for analytics.
                mNewSessionTwoStepVerification = QBW_SessionManager.getSingletonObject().acquireSessionTwoStepVerification(
                        mSelServer, mCommandResultController, _secureStatus);

                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                // mStartTime is not reset here, so the measured time spans from the start of the
                // last NASLogin to the end of verification.
                mEndTime = System.currentTimeMillis();
                String error = QCL_PrivacyUtil.getLoginErrorResultString(mCommandResultController.getErrorCode());

                if (mNewSessionTwoStepVerification != null)
                    DebugLog.log("mNewSessionTwoStepVerification sid length = " + mNewSessionTwoStepVerification.getSid().length());
                int code = mCommandResultController.getErrorCode();
                // Failure means no session or an empty sid. The null test comes first, so getSid()
                // is only called on a non-null session.
                if (mNewSessionTwoStepVerification == null
                        || mNewSessionTwoStepVerification.getSid().length() <= 0) {
                    // Code 74 restarts the full UDP login through the public overload, which
                    // stores finalListener as mLoginListener.
                    if(code == 74){
                        NASLoginWithUDP(finalListener, mSelServer, mIPInfoItem);
                    }else if(isStationNotEnableInstall(code)){
                        String station_name = getStationNameByPackageName();
                        String msg = "";
                        // Five groups: an enable-station confirmation, a not-admin alarm, a
                        // no-permission alarm, an install-station confirmation with a message, and
                        // an install confirmation with an empty message.
                        switch (code) {
                            case 13:
                            case 17:
                            case 20:
                            case 32:
                            case 51:
                            case 83:
                            case 84:
                                msg = String.format(mContext.getResources().getString(
                                        R.string.station_not_enable_user_is_admin), station_name);
                                showEnableStationConfirmDlg(finalListener, mSelServer, msg);
                                break;
                            case 14:
                            case 18:
                            case 21:
                            case 33:
                            case 82:
                            case 85:
                            case 101:
                                msg = String.format(mContext.getResources().getString(
                                        R.string.station_not_enable_user_is_not_admin), station_name);
                                alarm(finalListener, msg, R.string.dismiss, true, mView);
                                break;
                            case 15:
                            case 19:
                            case 22:
                            case 34:
                            case 42:
                                msg = String.format(mContext.getResources().getString(
                                        R.string.user_no_permission), station_name);
                                alarm(finalListener, msg, R.string.dismiss, true, mView);
                                break;
                            case 35:
                            case 36:
                            case 37:
                            case 43:
                            case 81:
                            case 100:
                                msg = String.format(mContext.getResources().getString(
                                        R.string.station_not_install_user_is_admin), station_name);
                                showInstallStationConfirmDlg(finalListener, mSelServer, msg,mAuthAPI);
                                break;
                            case 87:
                            case 88:
                            case 89:
                            case 97:
                            case 98:
                            case 99:
                                showInstallStationConfirmDlg(finalListener, mSelServer, "", mAuthAPI);
                                break;
                        }
                    }else if (code == 40) {
                        String msg = mContext.getResources().getString(R.string.str_isadmin_error);
                        alarm(finalListener, msg, R.string.dismiss, true, mView);
                    }else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (_secureStatus == TWO_STEP_VERIFY_BY_CODE) {
                                    String msg = mContext.getResources().getString(
                                            R.string.incorrect_security_code_please_try_again);
                                    new AlertDialog.Builder(mContext)
                                            .setMessage(msg)
                                            .setPositiveButton(mContext.getResources().getString(R.string.confirm),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            show2StepVerificationDlg(finalListener, _server, _userName);
                                                        }
                                                    }).setCancelable(false).create().show();
                                } else {
                                    // Both values are parsed with Integer.parseInt, so the
                                    // controller must hold decimal integer strings here.
                                    int emergencyTryCount = Integer.parseInt(mCommandResultController
                                            .getEmergencyTryCount());
                                    int emergencyTryLimit = Integer.parseInt(mCommandResultController
                                            .getEmergencyTryLimit());

                                    // Once the tries reach the limit, e.g. count 3 with limit 3,
                                    // the user is sent to the code dialog instead of being asked
                                    // the question again. A count of 2 shows the incorrect-answer
                                    // dialog and repeats the question.
                                    if (emergencyTryCount >= emergencyTryLimit) {
                                        String msg = mContext.getResources().getString(
                                                R.string.have_reached_maximum);
                                        new AlertDialog.Builder(mContext)
                                                .setMessage(msg)
                                                .setPositiveButton(mContext.getResources()
                                                                .getString(R.string.confirm),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                show2StepVerificationDlg(finalListener, _server,
                                                                        _userName);
                                                            }
                                                        }).setCancelable(false).create().show();
                                    } else {
                                        String msg = mContext.getResources().getString(
                                                R.string.incorrect_answer);
                                        new AlertDialog.Builder(mContext)
                                                .setMessage(msg)
                                                .setPositiveButton(mContext.getResources().getString(R.string.confirm),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                show2StepVerificationQuestionDlg(finalListener,
                                                                        _server, _userName);
                                                            }
                                                        }).setCancelable(false).create().show();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // The listener is told first; timing and analytics are recorded after, so a
                    // slow analytics call does not delay the success callback.
                    finalListener.loginFinished(LOGIN_SUCCESS, mNewSessionTwoStepVerification,
                            mCommandResultController);
                    DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
                    mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);
                   // The session's server is preferred, with the argument as fallback. Analytics
                   // still take the unique ID, auto-port and SSL fields from the argument.
                   QCL_Server loggedInServer;
                    if (mNewSessionTwoStepVerification.getServer() != null)
                         loggedInServer =  mNewSessionTwoStepVerification.getServer();
                    else
                         loggedInServer =  _server;
                    if (loggedInServer != null) {
                        //Add Analytics
                        QCL_PrivacyUtil.addLoginProcessAnalytics(mContext,
                                mStartTime, mEndTime,
                                QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mNewSessionTwoStepVerification.getServerHost())),
                                "Success", "", _server.getUniqueID(),
                                _server.isUseAutoPort(),
                                mNewSessionTwoStepVerification.getFirmwareVersion(),
                                loggedInServer.getDisplayModelName(),
                                "UI",
                                _server.isSSL());
                    }
                    // Only success returns here. Every failure branch above, including the code 74
                    // retry, falls through to the failure analytics.
                    return;
                }

                // Analytics use the last connection IP from the controller. The generic "Login
                // Error" result string is replaced with "Two Step Error".
                if (_server != null) {
                    if (error.equals("Login Error")){
                        error = "Two Step Error";
                    }
                    //Add Analytics
                    QCL_PrivacyUtil.addLoginProcessAnalytics(mContext,
                            mStartTime, mEndTime,
                            QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mCommandResultController.getLastConnectionIP())),
                            "Failure", error, _server.getUniqueID(),
                            _server.isUseAutoPort(), _server.getFWversion(), _server.getDisplayModelName(),
                            "UI",
                            _server.isSSL());
                }

            }
        };

       mLoginThread.start();
    }

    /**
     * Synchronized only for this entry. The caller's listener becomes mLoginListener, and the
     * internal mNASLoginHandlerListener receives the result.
     */
    @Override
    public synchronized void NASLogin(QBW_LoginStatusListener listener, QCL_Server server, QCL_IPInfoItem item) {
        mLoginListener = listener;
        NASLogin(mNASLoginHandlerListener, server, item);
    }

    /**
     * Starts a login. It cancels the previous controller and thread, builds a fresh controller and
     * listener, and runs session acquisition on a new thread. A null server does nothing.
     * Exceptions here and in the thread are printed, and no listener is told.
     */
    private void NASLogin(LoginServerStatusListener listener, QCL_Server selServer, QCL_IPInfoItem mIPItem) {
        final QCL_Server server = selServer;
        final QCL_IPInfoItem connectAddr = mIPItem;
        final LoginServerStatusListener finalListener = listener;

        if (server != null) {
            try {
                mStartTime = System.currentTimeMillis();
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                // Cancelling the old controller and interrupting the old thread makes an earlier
                // attempt stop before this one replaces the shared fields.
                mCommandResultController.cancel();
                if (mLoginThread != null) {
                    mLoginThread.interrupt();
                    mLoginThread = null;
                }

                mNewSession = new QCL_Session();

                final String _connectAddr;
                final String _connectPort;
                // The redirect address and port are read from the old controller before it is
                // replaced. They carry over only when the server uses SSL ("1") with auto port;
                // otherwise empty strings are set.
                if (mCommandResultController.getRedirectIpAddress() != null && mCommandResultController.getRedirectPort() != null &&
                        server.getSSL().equals("1") && server.isUseAutoPort()) {
                    _connectAddr = mCommandResultController.getRedirectIpAddress();
                    _connectPort = mCommandResultController.getRedirectPort();
                } else {
                    _connectAddr = "";
                    _connectPort = "";
                }
                // From here on mCommandResultController is a new object, so a controller passed in
                // through Builder.setAlreadyUsedCtx is no longer the one read by getErrorCode or
                // cancel.
                mCommandResultController = new QBW_CommandResultController(true);

                // A new internal listener is registered with the session manager. The thread still
                // reports to finalListener, the instance passed in by the caller.
                mNASLoginHandlerListener = new LoginServerStatusListener();
                QBW_SessionManager.getSingletonObject().setLoginStatusListener(mNASLoginHandlerListener);

                // A TUTK-only login sets the break flag, which later suppresses the fallback
                // acquisition.
                mCommandResultController.setBreakFlag(mLoginTryTutkOnly);
                mCommandResultController.resetCancel();
                mCommandResultController.resetVlinkErrorCode();
                mCommandResultController.setRedirectIpAddress(_connectAddr);
                mCommandResultController.setRedirectPort(_connectPort);
                mSelServer = server;
                final String hostName = QCL_QNAPCommonResource.getVlinkHostName(server);
                // A server without a qid but with a host name gets its qid filled from the cloud
                // device list before connecting. The result is ignored, and mSelServer may be
                // replaced by that call.
                if (mSelServer.getQid().isEmpty() && !hostName.isEmpty())
                    updateServerQidInfoFromCloudDeviceList();

                // The worker thread reads ctx once, so a later NASLogin that swaps
                // mCommandResultController does not change the controller this attempt checks for
                // cancellation.
                mLoginThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            QBW_CommandResultController ctx;
                            ctx = mCommandResultController;

                            if (mLoginListener != null)
                                mLoginListener.notifyOnNasLoginStart(server, connectAddr);

                            // Without a usable address, the session manager either tries all known
                            // routes or connects to a single item built from the host name.
                            if (connectAddr == null || connectAddr.getAddress().isEmpty()) {
                                hostFullName = QCL_QNAPCommonResource.getFullHostName(mSelServer);
                                // Any cloud name, local IP, external IP, cloud-NAS name or DDNS
                                // entry is enough for a forced, verified acquisition over the
                                // server's stored routes.
                                if (QCL_QNAPCommonResource.checkHasQNAPcloudName(hostFullName) ||
                                        mSelServer.getLocalIP().size() != 0 ||
                                        !mSelServer.getExternalIP().equals("") ||
                                        !mSelServer.getMycloudnas().equals("") ||
                                        !mSelServer.getDDNS().equals("")) {
                                    QBW_SessionManager.getSingletonObject().setForceSessionVerify(true);
                                    mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, ctx,
                                            true);
                                } else {
                                    // Otherwise one item is built by host type: DDNS, LAN IP or
                                    // anything else. With auto port off, QCL_LoginUtil builds it;
                                    // with auto port on, it is made directly from the server port.
                                    // The numeric arguments differ for each type.
                                    QCL_IPInfoItem connetItem = null;
                                    if (QCL_QNAPCommonResource.checkIsDDNS(hostFullName)) {
                                        if(!mSelServer.isUseAutoPort()) {
                                            connetItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true,
                                                    7, false);
                                        } else {
                                            connetItem = new QCL_IPInfoItem(hostFullName, mSelServer.getPort(), -1,
                                                    7, 2,
                                                    true, false);
                                        }
                                    } else if (QCL_QNAPCommonResource.checkIsLanIP(hostFullName)) {
                                        if(!mSelServer.isUseAutoPort()) {
                                            connetItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true,
                                                    0, true);
                                        } else {
                                            connetItem = new QCL_IPInfoItem(hostFullName, mSelServer.getPort(), -1,
                                                    1, 1,
                                                    true, false);
                                        }
                                    } else {
                                        if(!mSelServer.isUseAutoPort()) {
                                            connetItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true,
                                                    0, true);
                                        } else {
                                            connetItem = new QCL_IPInfoItem(hostFullName, mSelServer.getPort(), -1,
                                                    0, 1,
                                                    true, false);
                                        }
                                    }

                                    mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer,
                                            connetItem, ctx);
                                }
                            } else {
                                // Tries the given address first. A cancelled attempt records
                                // "Cancel" analytics and returns without notifying any listener.
                                mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer,
                                        connectAddr, ctx);
                                mEndTime = System.currentTimeMillis();
                                if (ctx.isCancelled()) {
                                    //Add Analytics
                                    QCL_PrivacyUtil.addLoginProcessAnalytics(mContext,
                                            mStartTime, mEndTime,
                                            QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mCommandResultController.getLastConnectionIP())),
                                            "Failure", "Cancel", mSelServer.getUniqueID(),
                                            mSelServer.isUseAutoPort(),
                                            mSelServer.getFWversion(),
                                            mSelServer.getDisplayModelName(), "UI",
                                            mSelServer.isSSL());
                                    return;
                                }
                                // For the 37 codes listed here, or when the break flag is set, the
                                // direct-address result is final. For any other code, an empty
                                // session leads to a forced acquisition over all routes.
                                if (ctx.getErrorCode() != 20
                                        && ctx.getErrorCode() != 21
                                        && ctx.getErrorCode() != 37
                                        && ctx.getErrorCode() != 98
                                        && ctx.getErrorCode() != 32
                                        && ctx.getErrorCode() != 33
                                        && ctx.getErrorCode() != 35
                                        && ctx.getErrorCode() != 87
                                        && ctx.getErrorCode() != 17
                                        && ctx.getErrorCode() != 18
                                        && ctx.getErrorCode() != 36
                                        && ctx.getErrorCode() != 97
                                        && ctx.getErrorCode() != 23
                                        && ctx.getErrorCode() != 24
                                        && ctx.getErrorCode() != 40
                                        && ctx.getErrorCode() != 41
                                        && ctx.getErrorCode() != 129
                                        && ctx.getErrorCode() != 49
                                        && ctx.getErrorCode() != 86
                                        && ctx.getErrorCode() != 72
                                        && ctx.getErrorCode() != 84
                                        && ctx.getErrorCode() != 85
                                        && ctx.getErrorCode() != 43
                                        && ctx.getErrorCode() != 88
                                        && ctx.getErrorCode() != 89
                                        && ctx.getErrorCode() != 83
                                        && ctx.getErrorCode() != 82
                                        && ctx.getErrorCode() != 81
                                        && ctx.getErrorCode() != 99
                                        && ctx.getErrorCode() != 51
                                        && ctx.getErrorCode() != 101
                                        && ctx.getErrorCode() != 100
                                        && ctx.getErrorCode() != 112
                                        && ctx.getErrorCode() != 113
                                        && ctx.getErrorCode() != 115
                                        && ctx.getErrorCode() != 63
                                        && ctx.getErrorCode() != 120
                                        && !ctx.getBreakFlag()) {
                                    if (mNewSession == null || mNewSession.getSid().length() <= 0) {
                                        QBW_SessionManager.getSingletonObject().setForceSessionVerify(true);
                                        mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(
                                                mSelServer, ctx, true);
                                    }
                                }
                            }
                            // mLoginListener, the caller's listener, is told the attempt ended
                            // before the result is examined.
                            if (mLoginListener != null)
                                mLoginListener.notifyOnNasLoginEnd(server, connectAddr);

                            mEndTime = System.currentTimeMillis();
                            // A cancellation seen only now records analytics and skips the
                            // dialogs. The cancel button has already reported LOGIN_CANCEL.
                            if (ctx.isCancelled()) {
                                //Add Analytics
                                QCL_PrivacyUtil.addLoginProcessAnalytics(mContext,
                                        mStartTime, mEndTime,
                                        QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mCommandResultController.getLastConnectionIP())),
                                        "Failure", "Cancel", mSelServer.getUniqueID(),
                                        mSelServer.isUseAutoPort(),
                                        mSelServer.getFWversion(),
                                        mSelServer.getDisplayModelName(), "UI",
                                        mSelServer.isSSL());
                            } else {
                                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                                // Success needs both a non-empty sid and error code 0. A session
                                // with a sid but a non-zero code goes to the error switch.
                                if (mNewSession != null && mNewSession.getSid().length() > 0
                                        && mCommandResultController.getErrorCode() == 0) {
                                    finalListener.loginFinished(LOGIN_SUCCESS, mNewSession,
                                            mCommandResultController);
                                    DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
                                    mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);
                                    // This local shadows the final server captured above.
                                    // Analytics prefer the server stored on the session and fall
                                    // back to mSelServer.
                                    QCL_Server server;
                                    if (mNewSession.getServer() != null)
                                        server =  mNewSession.getServer();
                                    else
                                        server =  mSelServer;
                                    if (server != null) {
                                        //Add Analytics
                                        QCL_PrivacyUtil.addLoginProcessAnalytics(mContext,
                                                mStartTime, mEndTime,
                                                QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mNewSession.getServerHost())),
                                                "Success", "", server.getUniqueID(),
                                                server.isUseAutoPort(),
                                                server.getFWversion(),
                                                server.getDisplayModelName(), "UI",
                                                server.isSSL());
                                    }
                                } else {
                                    // The failure time is stored even when a dialog follows, so
                                    // getLoginProcessTime() reports it while the dialog is open.
                                    DebugLog.log("[Analysis] Login time failed: " + (mEndTime - mStartTime) + "ms");
                                    mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);
                                    String packageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
                                    String app_name = getAppNameByPackageName();
                                    String msg = "";
                                    boolean isLoginRetry = false;

                                    // Code 41 becomes 2 when the server's SSL certificate already
                                    // passed. It then reaches the default branch, not the
                                    // certificate dialog.
                                    if (mCommandResultController.getErrorCode() == 41
                                            && mSelServer.isSslCertificatePass())
                                        mCommandResultController.setErrorCode(2);

                                    //Add Analytics
                                    if(mSelServer != null && mCommandResultController != null) {
                                        // Failure analytics are recorded with the code after the
                                        // remapping above.
                                        String error = QCL_PrivacyUtil.getLoginErrorResultString(mCommandResultController.getErrorCode());
                                        QCL_PrivacyUtil.addLoginProcessAnalytics(mContext,
                                                mStartTime, mEndTime,
                                                QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mCommandResultController.getLastConnectionIP())),
                                                "Failure", error, mSelServer.getUniqueID(),
                                                mSelServer.isUseAutoPort(), mSelServer.getFWversion(), mSelServer.getDisplayModelName(),
                                                "UI",
                                                mSelServer.isSSL());
                                    }

                                    // Each case shows one dialog or alarm, or reports LOGIN_FAIL.
                                    // Codes 112 to 115 appear here but not in the two-step switch.
                                    switch (mCommandResultController.getErrorCode()) {
                                        case 13:
                                        case 17:
                                        case 20:
                                        case 32:
                                        case 51:
                                        case 83:
                                        case 84:
                                        case 112:
                                            msg = String.format(mContext.getResources().getString(
                                                    R.string.station_not_enable_user_is_admin), getStationNameByPackageName());
                                            showEnableStationConfirmDlg(finalListener, mSelServer, msg);
                                            break;
                                        case 14:
                                        case 18:
                                        case 21:
                                        case 33:
                                        case 82:
                                        case 85:
                                        case 101:
                                        case 113:
                                            msg = String.format(mContext.getResources().getString(
                                                    R.string.station_not_enable_user_is_not_admin), getStationNameByPackageName());
                                            alarm(finalListener, msg, R.string.dismiss, true, mView);
                                            break;
                                        case 15:
                                        case 19:
                                        case 22:
                                        case 34:
                                        case 42:
                                        case 114:
                                            msg = String.format(mContext.getResources().getString(
                                                    R.string.user_no_permission), getStationNameByPackageName());
                                            alarm(finalListener, msg, R.string.dismiss, true, mView);
                                            break;
                                        // Codes 1 and 16 go straight to the listener without a
                                        // dialog.
                                        case 1:
                                        case 16:
                                            finalListener.loginFinished(LOGIN_FAIL, mNewSession,
                                                    mCommandResultController);
                                            break;
                                        case 23:
                                            msg = mContext.getResources().getString(R.string.web_is_not_enable);
                                            showEnableWebServerConfirmDlg(finalListener, mSelServer, msg);
                                            break;
                                        case 24:
                                            msg = mContext.getResources().getString(R.string.web_server_is_disable);
                                            alarm(finalListener, msg, R.string.dismiss, true, mView);
                                            break;
                                        case 25:
                                            msg = String.format(mContext.getResources().getString(
                                                    R.string.please_update_the_app_to_the_latest_version), app_name);
                                            alarm(finalListener, msg, R.string.dismiss, true, mView);
                                            break;
                                        case 35:
                                        case 36:
                                        case 37:
                                        case 43:
                                        case 81:
                                        case 100:
                                        case 115:
                                            msg = String.format(mContext.getResources().getString(
                                                    R.string.station_not_install_user_is_admin), getStationNameByPackageName());
                                            showInstallStationConfirmDlg(finalListener, mSelServer, msg,mAuthAPI);
                                            break;
                                        case 63:
                                        case 87:
                                        case 88:
                                        case 89:
                                        case 97:
                                        case 98:
                                        case 99:
                                            showInstallStationConfirmDlg(finalListener,  mSelServer, "",mAuthAPI);
                                            break;
                                        case 39:
                                            showQGenieGuestErrorDlg(finalListener, mSelServer);
                                            break;
                                        case 40:
                                            msg = mContext.getResources().getString(R.string.str_isadmin_error);
                                            alarm(finalListener, msg, R.string.dismiss, true, mView);
                                            break;
                                        // The certificate dialog also gets connectAddr, so a retry
                                        // after accepting can target the same address.
                                        case 41:
                                            msg = mContext.getResources().getString(
                                                    R.string.cannot_confirm_address_is_secure);
                                            showVerifyCertificateConfirmDlgV3(finalListener, mSelServer, msg, connectAddr);
                                            break;
                                        case 52:
                                            msg = mContext.getResources().getString(R.string.you_are_not_a_qsync_user);
                                            alarm(finalListener, msg,R.string.dismiss, true, mView);
                                            break;
                                        case 54:
                                            msg = mContext.getResources().getString(R.string.failed_to_initialize);
                                            alarm(finalListener, msg,R.string.str_dismiss, true, mView);
                                            break;
                                        case 55:
                                            msg = mContext.getResources().getString(R.string.failed_to_access_the_nas_home_folder);
                                            alarm(finalListener, msg,R.string.str_dismiss, true, mView);
                                            break;
                                        case 56:
                                            msg = mContext.getResources().getString(R.string.this_device_is_blocked_by_the_nas_administrator);
                                            alarm(finalListener, msg,R.string.str_dismiss, true, mView);
                                            break;
                                        case 57:
                                            msg = mContext.getResources().getString(R.string.this_device_is_wiped_by_the_nas_administrator);
                                            alarm(finalListener, msg,R.string.str_dismiss, true, mView);
                                            break;
                                        case 58:
                                            msg = mContext.getResources().getString(R.string.force_ssl_redirect);
                                            alarm(finalListener, msg,R.string.str_dismiss, true, mView);
                                            break;
                                        case 60:
                                            msg = mContext.getResources().getString(R.string.your_nas_account_authentication_failed);
                                            alarm(finalListener, msg, R.string.str_dismiss, true, mView);
                                            break;
                                        case 61:
                                            msg = mContext.getResources().getString(
                                                    R.string.the_qsync_client_is_not_compatible_with_the_firmware_of_the_nas, "4.2.0");
                                            alarm(finalListener, msg, R.string.str_dismiss, true, mView);
                                            break;
                                        case 72:
                                            // Uses the final server captured before the thread,
                                            // not the local declared in the success branch.
                                            // Firmware 4.4.1 or later picks the media-console
                                            // text; older firmware picks the media-library text.
                                            if (QCL_FirmwareParserUtil.validNASFWversion("4.4.1", server.getFWversion())) {
                                                msg = String.format(mContext.getResources().getString(
                                                        R.string.str_media_console_should_be_enabled),
                                                        mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
                                            } else {
                                                msg = String.format(mContext.getResources().getString(
                                                        R.string.str_media_Library_should_be_enabled),
                                                        mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
                                            }
                                            alarm(finalListener, msg, R.string.dismiss, true, mView);
                                            break;
                                        case 73:
                                            msg = String.format(mContext.getResources().
                                                    getString(R.string.only_support_nas_firmware_version_and_above), "1.1.2");
                                            alarm(finalListener, msg, R.string.dismiss, true, mView);
                                            break;
                                        case 86:
                                            show2StepBeforeEnableInstallConfirmDlg(finalListener, mSelServer,mCommandResultController);
                                            break;
                                        case 129:
                                            showForceSSLRedirectDlg(finalListener, mSelServer);
                                            break;
                                        case 130:
                                            msg = mContext.getResources().getString(R.string.you_do_not_have_the_correct_permission_storage_full);
                                            alarm(finalListener, msg,R.string.dismiss, true, mView);
                                            break;
                                        case 131:
                                            msg = mContext.getResources().getString(R.string.qsyncpro_is_not_compatible_with_the_firmware);
                                            alarm(finalListener, msg,R.string.str_dismiss, true, mView);
                                            break;
                                        // Code 11 looks up a minimum firmware for known package
                                        // names. A package not in the list reports LOGIN_FAIL
                                        // instead of an alarm.
                                        case 11:
                                            String min_firmware_version = "";
                                            if (packageName.equalsIgnoreCase("com.zendavel.qmusic")) {
                                                min_firmware_version = "4.0.0";
                                            } else if (packageName.equalsIgnoreCase("com.zendavel.qvideo")) {
                                                min_firmware_version = "4.1.0";
                                            } else if (packageName.equalsIgnoreCase("com.zendavel.qphoto")) {
                                                min_firmware_version = "4.0.0";
                                            } else if (packageName.equalsIgnoreCase("com.zendavel.qmanager")) {
                                                min_firmware_version = "4.0.0";
                                            } else if (packageName.equalsIgnoreCase("com.zendavel.qmanagerhd")) {
                                                min_firmware_version = "4.0.0";
                                            } else if (packageName.equalsIgnoreCase("com.fujitsu.fujitsumanager")) {
                                                min_firmware_version = "4.0.0";
                                            } else if (packageName.equalsIgnoreCase("com.mynasapp.genericqmanager")) {
                                                min_firmware_version = "3.8.0";
                                            } else if (packageName.equalsIgnoreCase("com.zendavel.qmail")) {
                                                min_firmware_version = "4.2.2";
                                            } else if (packageName.equalsIgnoreCase("com.zendavel.com.qgetpro")) {
                                                min_firmware_version = "4.2.0";
                                            }
                                            if (!min_firmware_version.isEmpty()) {
                                                msg = String.format(mContext.getResources().
                                                        getString(R.string.only_support_nas_firmware_version_and_above), min_firmware_version);
                                                alarm(finalListener, msg, R.string.dismiss, true,
                                                        mView);
                                            } else {
                                                finalListener.loginFinished(LOGIN_FAIL, mNewSession,
                                                        mCommandResultController);
                                            }
                                            break;
                                        case 49:
                                            show2StepVerificationDlg(finalListener, mSelServer, "");
                                            break;
                                        case 120://No Media Folder
                                            if(mCommandResultController.isAdminUser()) {
                                                msg = String.format(mContext.getResources().
                                                        getString(R.string.no_media_folder_admin),getStationNameByPackageName());
                                            } else {
                                                msg = String.format(mContext.getResources().
                                                        getString(R.string.no_media_folder_user),getStationNameByPackageName());
                                            }
                                            alarm(finalListener, msg, R.string.dismiss, true,
                                                    mView);
                                            break;

                                        case 3:
                                        case 53:
                                            // Builds the username/password error handling as a
                                            // thread so it can run now or later. The first thing
                                            // it does is close the loading dialog.
                                            final Thread afterVlinkStatusInitedThread = new Thread() {
                                                public void run() {
                                                    super.run();
                                                    // The same-NAS hint is shown only for a cloud host
                                                    // whose link status is already 1 and whose same-NAS
                                                    // check has not succeeded.
                                                    boolean showSameNasHint = false;
                                                    mLoadingDialogHandler.sendEmptyMessage(0);
                                                    if (QCL_QNAPCommonResource.checkIsMyQNAPcloud(hostName) &&
                                                            mCommandResultController.getCloudWithVlinkStatus() == 1 &&
                                                            !mSelServer.isSameNasConfirmSuccess()) {
                                                        showSameNasHint = true;
                                                    }
                                                    // Launch source picks the dialog. Manual login
                                                    // attaches mSelServer to the session and reports
                                                    // LOGIN_FAIL without a dialog.
                                                    if (mLaunchFrom == FROM_EDIT_SERVER) {
                                                        showEditModeUsernamePasswordErrorDlg(finalListener,mSelServer, showSameNasHint);
                                                    } else if (mLaunchFrom == FROM_APP_LOGIN) {
                                                        showLoginUsernamePasswordErrorDlg(finalListener, mSelServer, showSameNasHint);
                                                    } else if (mLaunchFrom == FROM_MANUAL_LOGIN) {
                                                        mNewSession.setServer(mSelServer);
                                                        finalListener.loginFinished(LOGIN_FAIL, mNewSession,
                                                                mCommandResultController);
                                                    } else {
                                                        showUsernamePasswordErrorDlg(finalListener, mSelServer, showSameNasHint);
                                                    }
                                                }
                                            };

                                            // wait for the cloud link status before showing the error
                                            if (QCL_QNAPCommonResource.checkIsMyQNAPcloud(hostName) &&
                                                    mCommandResultController.getCloudWithVlinkStatus() == 0 &&
                                                    !mSelServer.isSameNasConfirmSuccess()) {
                                                // With the status still 0, the thread is handed both
                                                // to the controller and to the loading dialog, and
                                                // the dialog is shown. Whichever starts it first
                                                // wins: when it runs it clears the dialog's
                                                // reference, and the dialog's back key catches a
                                                // second start.
                                                mCommandResultController.setAfterVlinkStatusInitedThread(afterVlinkStatusInitedThread);
                                                mLoadingDialogHandler.setOnCanceledThread(afterVlinkStatusInitedThread);
                                                mLoadingDialogHandler.sendEmptyMessage(1);
                                            } else {
                                                // Otherwise the status is already known and the
                                                // error dialog is prepared at once.
                                                afterVlinkStatusInitedThread.start();
                                            }
                                            break;
                                        default:
                                            // The flag is passed to the retry dialogs below.
                                            if (ctx.getErrorCode() == 3)
                                                isLoginRetry = true;
                                            // A new IP found by the UDP search takes priority over
                                            // every other connection error below.
                                            if (!mNewIP.equals("")) {
                                                showIPchangeDlg(finalListener, mSelServer);
                                                break;
                                            }
                                            DebugLog.log("QCL_LoginResult.LOGIN_CONNECT_TO_SERVER_FAILED");
                                            // These link error codes are checked before the
                                            // cloud-host test, so they win even for cloud hosts.
                                            if( mCommandResultController.getVlinkErrorCode() == 9000001 ||
                                                    mCommandResultController.getVlinkErrorCode() == 1013001) {
                                                showTokenExpiredConfirmDlg(finalListener, mSelServer, isLoginRetry);
                                            } else if( mCommandResultController.getVlinkErrorCode() == 9000002) {
                                                showCloudServerErrorConfirmDlg(finalListener, mSelServer);
                                            } else if (QCL_QNAPCommonResource.checkIsMyQNAPcloud(hostName) &&
                                                    mCommandResultController.getCloudWithVlinkStatus() == 1){
                                                DebugLog.log("(Dana)QCL_LoginResult.LOGIN_CONNECT_TO_SERVER_FAILED: is myQNAPcloud");
                                                // A cloud host without a qid first tries to fill the
                                                // server from the cloud device list. If that works,
                                                // it logs in again with a new empty QCL_IPInfoItem,
                                                // which enters the branch for a missing address. If
                                                // not, the qid login dialog is shown.
                                                if(mSelServer.getQid().isEmpty()) {
                                                    if (updateServerFromCloudDeviceList()) {
                                                        NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, new QCL_IPInfoItem(), true);
                                                    }else{
                                                        showQidLoginConfirmDlg(finalListener, mSelServer,isLoginRetry);
                                                    }
                                                }else{
                                                    showTokenExpiredConfirmDlg(finalListener, mSelServer,isLoginRetry);
                                                }
                                            } else {
                                                // Plain connection failures are handled by launch
                                                // source; demo-site servers get their own dialog
                                                // under app login.
                                                if(mLaunchFrom == FROM_EDIT_SERVER) {
                                                    showEditModeConnectErrorDlg(finalListener, mSelServer,isLoginRetry);
                                                } else if(mLaunchFrom == FROM_APP_LOGIN){
                                                    if(mSelServer.getIsDemoSite())
                                                        showDemoSiteLoginConnectErrorDlg(finalListener, mSelServer);
                                                    else
                                                        showAPPLoginConnectErrorDlg(finalListener, mSelServer,isLoginRetry,true);
                                                } else if(mLaunchFrom == FROM_MANUAL_LOGIN) {
                                                    mNewSession.setServer(mSelServer);
                                                    finalListener.loginFinished(LOGIN_FAIL, mNewSession,
                                                            mCommandResultController);
                                                } else {
                                                    showConnectErrorDlg(finalListener, mSelServer);
                                                }
                                            }
                                            break;
                                    }
                                }//~ End. if (mNewSession != null && ...

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                mLoginThread.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Requests a security code by email on a new thread. The progress dialog closes before the
     * result alarm is shown.
     */
    @Override
    public void sendSecurityCodeByMail(QBW_LoginStatusListener listener){
        final QBW_LoginStatusListener finalListener = listener;
        Thread thread = new Thread() {
            @Override
            public void run() {
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SEND_REQUEST);
                DebugLog.log("appPackageName = " + QCL_HelperUtil.getVlinkAppPackageName(mContext));
                mCommandResultController.resetCancel();
                int sendResult = mAuthAPI.sendSecurityCodeByMail(mSelServer, mCommandResultController);
                DebugLog.log("sendResult = " + sendResult);
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);

                String app_name = mContext.getResources().getString(R.string.qmanager);
                // 1 selects the sent text, 0 the failed text, and any other result, e.g. -1, the
                // service-disabled text. Each is formatted with the qmanager string.
                int resId = sendResult == 1 ? R.string.a_security_code_has_been_emailed_to_you
                        : sendResult ==0 ?  R.string.failed_to_email_the_security_code :
                        R.string.the_email_notification_service_is_currently_disabled;
                String msg = String.format(mContext.getResources().getString(resId), app_name);
                alarm(finalListener, msg, R.string.confirm, false, mView);
            }
        };
        thread.start();
    }

    /**
     * Scans all installed applications for the authenticator package and returns true on the first
     * match.
     */
    @Override
    public boolean isGoogleAuthenticatorInstalled(){
        boolean rtn = false;
        PackageManager pkManager = mContext.getPackageManager();
        List<ApplicationInfo> apps = pkManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo info : apps) {
            if (info.packageName != null) {
                if ("com.google.android.apps.authenticator2".equals(info.packageName)) {
                    rtn = true;
                    break;
                }
            }
        }
        return rtn;
    }

    /**
     * Opens the store page through the market: scheme first and falls back to the web page when
     * nothing handles it. The result is always true; a failure of the fallback is thrown, not
     * returned.
     */
    @Override
    public boolean downloadGoogleAuthenticator(){
        boolean res = true;
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.authenticator2")));
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.authenticator2")));
        }
        return res;
    }

    /**
     * Returns true only when the package is installed, has a launch intent and the activity
     * starts. A found package without a launch intent ends the scan and returns false.
     */
    @Override
    public boolean launchGoogleAuthenticator(){
        PackageManager pkManager = mContext.getPackageManager();
        List<ApplicationInfo> apps = pkManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo info : apps) {
            if (info.packageName != null) {
                if ("com.google.android.apps.authenticator2".equals(info.packageName)) {
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(info.packageName);
                    if (intent != null) {
                        try {
                            mContext.startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                            return false;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fills the security-code field if its dialog has created it; otherwise the code is only
     * logged and lost.
     */
    public void setSecurityCode(String securityCode) {
        if (mEditTextSecurityCode != null) {
            mEditTextSecurityCode.setText(securityCode);
        } else {
            DebugLog.log("mEditTextSecurityCode = " + mEditTextSecurityCode);
        }
    }

    /**
     * Fills the qid of mSelServer from a similar entry in the cloud device list and saves the
     * server under its unique ID. It returns false for an empty list or a missing qid, and
     * mSelServer is replaced even then.
     */
    private boolean updateServerQidInfoFromCloudDeviceList()
    {
        QBW_QidController qBW_QidController = new QBW_QidController(mContext);
        if(qBW_QidController.getCloudDeviceListCount() == 0) return false;
        mSelServer = qBW_QidController.updateSimilarCloudDeviceQidInfoToServer(mSelServer);
        if(mSelServer.getQid() == null) return false;
        if(mSelServer.getQid().isEmpty()) return false;
        QBW_ServerController serverControl = new QBW_ServerController(mContext);
        serverControl.updateServer(mSelServer.getUniqueID(), mSelServer);
        return true;
    }

    /**
     * Same contract as the qid-only variant, but the server is updated through
     * updateSimilarCloudDeviceToServer instead.
     */
    private boolean updateServerFromCloudDeviceList()
    {
        QBW_QidController qBW_QidController = new QBW_QidController(mContext);
        if(qBW_QidController.getCloudDeviceListCount() == 0) return false;
        mSelServer = qBW_QidController.updateSimilarCloudDeviceToServer(mSelServer);
        if(mSelServer.getQid() == null) return false;
        if(mSelServer.getQid().isEmpty()) return false;
        QBW_ServerController serverControl = new QBW_ServerController(mContext);
        serverControl.updateServer(mSelServer.getUniqueID(), mSelServer);
        return true;
    }

    /**
     * Membership test for the 31 codes handled by the two-step station switch; every other code
     * returns false.
     */
    private boolean isStationNotEnableInstall(int code){
        if  (code == 13 || code == 14 || code == 15 ||
                code == 17 || code == 18 || code == 19 ||
                code == 36 || code == 97 ||
                code == 20 || code == 21 || code == 22 ||
                code == 37 || code == 98 ||
                code == 32 || code == 33 || code == 35 || code == 34 ||
                code == 87 ||
                code == 83 || code == 82 || code == 81 ||
                code == 89 || code == 84 || code == 85 ||
                code == 43 || code == 42 || code == 88 ||
                code == 51 ||
                code == 101 || code == 100 || code == 99) {
            return true;
        }
        return false;
    }

    /**
     * Shows or hides a transparent loading dialog while the cloud link status is pending. The
     * dialog can start a waiting thread when the back key is pressed.
     */
    private class LoadingDialogHandler extends Handler {
        private Dialog loadingDialog = null;
        private Thread onCanceledThread = null;

        @Override
        public void handleMessage(Message msg) {
            // Messages sent while bound to another Looper are dropped, because dialogs may only be
            // touched on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper())
                return;
            switch (msg.what) {
                // Message 0 closes the dialog and forgets the thread, so a later back key cannot
                // start it again.
                case 0:
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                    loadingDialog = null;
                    onCanceledThread = null;
                    break;
                // Message 1 is ignored while a dialog is already showing, so repeated requests do
                // not stack dialogs.
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing())
                        break;
                    loadingDialog = QBU_DialogManagerV2.showTransparentDialog(mContext, false, true, "",
                            new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // The back key starts the waiting thread once.
                                    // IllegalThreadStateException means it was already started
                                    // elsewhere, and the reference is cleared either way.
                                    if (keyCode == KeyEvent.KEYCODE_BACK && onCanceledThread != null) {
                                        try {
                                            onCanceledThread.start();
                                        } catch (IllegalThreadStateException e) {
                                            // thread was already started
                                        } finally {
                                            onCanceledThread = null;
                                        }
                                    }
                                    // Returning false lets the dialog also handle the back key in
                                    // its usual way.
                                    return false;
                                }
                            });
                    if (loadingDialog != null)
                        loadingDialog.show();
                    break;
                default:
                    break;
            }
        }

        /**
         * Must be called before message 1 for the back key to have a thread to start.
         */
        public void setOnCanceledThread(Thread onCanceledThread) {
            this.onCanceledThread = onCanceledThread;
        }
    }
}
