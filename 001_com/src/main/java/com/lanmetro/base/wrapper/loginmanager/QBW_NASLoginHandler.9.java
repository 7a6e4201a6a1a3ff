package com.lanmetro.base.wrapper.loginmanager;
import android.content.Context;
import android.os.Message;
import android.view.View;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

/**
 * Runs one NAS login at a time on a background thread and turns the result code into a listener
 * callback or a dialog. Starting a new login cancels the previous one.
 */
public class QBW_NASLoginHandler {

    private Thread mLoginThread = null;
    /**
     * Replaced on every NASLogin call. Code that reads it may see a later attempt's controller.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);
    private View mView = null;

    private Context mContext = null;
    private QCL_Server mSelServer = null;
    private QCL_Session mNewSession = null;
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    private QBW_LoginStatusListener mLoginListener = null;
    private String mNewIP = "";
    /**
     * Set on the calling thread and on the login thread. Analytics use their difference in
     * milliseconds.
     */
    private long mStartTime = 0, mEndTime = 0;
    private String hostFullName = "";

    /**
     * 1 by default. The values 1, 2 and 3 select which connect error UI the default branch shows.
     */
    private int mLaunchFrom = 1;
    private boolean mIsUserNamePasswordError = false;
    /**
     * Copied into the controller's break flag at the start of each attempt.
     */
    private boolean mLoginTryTutkOnly = false;
    private LoadingDialogHandler mLoadingDialogHandler = new LoadingDialogHandler();
    /**
     * Starts a login to server, using connectAddr when it has an address; otherwise the address
     * comes from the server's data. Returns right away, and the result arrives through listener or
     * a dialog.
     */
    private void NASLogin(final LoginServerStatusListener listener, final QCL_Server server, QCL_IPInfoItem connectAddr) {
        try {
            // A null server returns before the progress message and before any state changes, so
            // the previous attempt keeps running.
            if (server == null)
                return;

            // The start time is taken before the old attempt is cancelled, so analytics durations
            // include that teardown.
            mStartTime = System.currentTimeMillis();
            progressDialogHandler.sendEmptyMessage(1);
            // The previous attempt is cancelled and its thread interrupted before any field is
            // replaced, so its thread does not keep using this attempt's controller.
            mCommandResultController.cancel();
            if (mLoginThread != null) {
                mLoginThread.interrupt();
                mLoginThread = null;
            }

            mNewSession = new QCL_Session();
            String redirect_ip = "", redirect_port = "";

            // The redirect address and port are carried over from the previous attempt's
            // controller only when SSL is "1" and auto port is on. Otherwise the new controller
            // gets empty strings. They are read after cancel(), so a cancelled attempt still hands
            // them on.
            if (mCommandResultController.getRedirectIpAddress() != null
                    && mCommandResultController.getRedirectPort() != null
                    && server.getSSL().equals("1")
                    && server.isUseAutoPort()) {
                redirect_ip = mCommandResultController.getRedirectIpAddress();
                redirect_port = mCommandResultController.getRedirectPort();
            }

            // Each attempt gets a fresh controller and listener. The session manager is pointed at
            // the new listener so status callbacks reach this attempt only.
            mCommandResultController = new QBW_CommandResultController(true);
            mNASLoginHandlerListener = new LoginServerStatusListener();
            QBW_SessionManager.getSingletonObject().setLoginStatusListener(mNASLoginHandlerListener);

            // The break flag comes from mLoginTryTutkOnly. When it is set, the forced fallback
            // retry further down never runs.
            mCommandResultController.setBreakFlag(mLoginTryTutkOnly);
            mCommandResultController.resetCancel();
            mCommandResultController.resetVlinkErrorCode();

            mCommandResultController.setRedirectIpAddress(redirect_ip);
            mCommandResultController.setRedirectPort(redirect_port);

            mSelServer = server;
            final String vlinkHostName = QCL_QNAPCommonResource.getVlinkHostName(server);
            // With no qid but a link host name, the qid is refreshed from the cloud device list on
            // the calling thread, before the login thread starts.
            if (mSelServer.getQid().isEmpty() && !vlinkHostName.isEmpty()) {
                updateServerQidInfoFromCloudDeviceList();
            }
            mLoginThread = new Thread() {
                @Override
                public void run() {

                    try {
                        // cmd keeps the controller this attempt was started with. A later NASLogin
                        // call replaces the field, but cmd still points at this attempt's
                        // controller and its cancel state.
                        final QBW_CommandResultController cmd = mCommandResultController;

                        if (mLoginListener != null) {
                            mLoginListener.notifyOnNasLoginStart(server, connectAddr);
                        }

                        if (connectAddr == null || connectAddr.getAddress().isEmpty()) {
                            hostFullName = QCL_QNAPCommonResource.getFullHostName(mSelServer);
                            QCL_IPInfoItem connectItem = null;
                            // Only the host name is known when it is not a cloud name and the
                            // server has no local IP, external IP, mycloudnas entry or DDNS
                            // entries. The connect item is then built from the name alone.
                            if (!QCL_QNAPCommonResource.checkHasQNAPcloudName(hostFullName)
                                    && mSelServer.getLocalIP().size() == 0
                                    && mSelServer.getExternalIP().equals("")
                                    && mSelServer.getMycloudnas().equals("")
                                    && mSelServer.getDdnsList().isEmpty()) {
                                // only the host name is known, build the connect item from it
                                if (QCL_QNAPCommonResource.checkIsDDNS(hostFullName)) {
                                    // With auto port the item is built directly from the server's
                                    // port, with -1 as the second port. Otherwise getConnetItem
                                    // derives it. The DDNS, LAN IP and other branches pass
                                    // different type values.
                                    if (!mSelServer.isUseAutoPort()) {
                                        connectItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true,
                                                7, false);
                                    } else {
                                        connectItem = new QCL_IPInfoItem(
                                                hostFullName,
                                                mSelServer.getPort(),
                                                -1,
                                                7,
                                                2,
                                                true,
                                                false);
                                    }
                                } else if (QCL_QNAPCommonResource.checkIsLanIP(hostFullName)) {
                                    if (!mSelServer.isUseAutoPort()) {
                                        connectItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true,
                                                0, true);
                                    } else {
                                        connectItem = new QCL_IPInfoItem(
                                                hostFullName,
                                                mSelServer.getPort(),
                                                -1,
                                                1,
                                                1,
                                                true,
                                                false);
                                    }
                                } else {
                                    if (!mSelServer.isUseAutoPort()) {
                                        connectItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true,
                                                0, true);
                                    } else {
                                        connectItem = new QCL_IPInfoItem(
                                                hostFullName,
                                                mSelServer.getPort(),
                                                -1,
                                                0,
                                                1,
                                                true,
                                                false);
                                    }
                                }
                                mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, connectItem, cmd);
                            } else {
                                // The force verify flag is set before acquireSession so the
                                // session manager checks the session it returns instead of reusing
                                // it unchecked.
                                QBW_SessionManager.getSingletonObject().setForceSessionVerify(true);
                                mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, cmd, true); //force connection creation...
                            }
                        } else {
                            mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, connectAddr, cmd);
                            // This time is overwritten after the retry. It is only used by the
                            // cancel analytics just below.
                            mEndTime = System.currentTimeMillis();
                            // On this path a cancel returns before notifyOnNasLoginEnd, so the
                            // status listener sees the start of the attempt but never its end.
                            if (cmd.isCancelled()) {
                                QCL_PrivacyUtil.addLoginProcessAnalytics(
                                        mContext, mStartTime, mEndTime,
                                        QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mCommandResultController.getLastConnectionIP())),
                                        "Failure", "Cancel",
                                        mSelServer.getUniqueID(), mSelServer.isUseAutoPort(),
                                        mSelServer.getFWversion(), mSelServer.getDisplayModelName(),
                                        "UI", mSelServer.isSSL());
                                return;
                            }
                            // the given address gave no session and no known error: retry with a forced connection
                            if (cmd.getErrorCode() != 20 && cmd.getErrorCode() != 21
                                    && cmd.getErrorCode() != 37 && cmd.getErrorCode() != 98
                                    && cmd.getErrorCode() != 32 && cmd.getErrorCode() != 33
                                    && cmd.getErrorCode() != 35 && cmd.getErrorCode() != 87
                                    && cmd.getErrorCode() != 17 && cmd.getErrorCode() != 18
                                    && cmd.getErrorCode() != 36 && cmd.getErrorCode() != 97
                                    && cmd.getErrorCode() != 23 && cmd.getErrorCode() != 24
                                    && cmd.getErrorCode() != 40 && cmd.getErrorCode() != 41
                                    && cmd.getErrorCode() != 129 && cmd.getErrorCode() != 49
                                    && cmd.getErrorCode() != 86 && cmd.getErrorCode() != 72
                                    && cmd.getErrorCode() != 84 && cmd.getErrorCode() != 85
                                    && cmd.getErrorCode() != 43 && cmd.getErrorCode() != 88
                                    && cmd.getErrorCode() != 89 && cmd.getErrorCode() != 83
                                    && cmd.getErrorCode() != 82 && cmd.getErrorCode() != 81
                                    && cmd.getErrorCode() != 99 && cmd.getErrorCode() != 51
                                    && cmd.getErrorCode() != 101 && cmd.getErrorCode() != 100
                                    && cmd.getErrorCode() != 112 && cmd.getErrorCode() != 113
                                    && cmd.getErrorCode() != 115 && cmd.getErrorCode() != 63
                                    && cmd.getErrorCode() != 120 && !cmd.getBreakFlag()
                                    && (mNewSession == null || mNewSession.getSid().length() <= 0)) {
                                QBW_SessionManager.getSingletonObject().setForceSessionVerify(true);
                                mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, cmd, true);
                            }
                        }

                        if (mLoginListener != null) {
                            mLoginListener.notifyOnNasLoginEnd(server, connectAddr);
                        }

                        // The end time is taken after the possible retry, so logged and stored
                        // durations include it.
                        mEndTime = System.currentTimeMillis();
                        if (cmd.isCancelled()) {
                            QCL_PrivacyUtil.addLoginProcessAnalytics(
                                    mContext, mStartTime, mEndTime,
                                    QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mCommandResultController.getLastConnectionIP())),
                                    "Failure", "Cancel",
                                    mSelServer.getUniqueID(), mSelServer.isUseAutoPort(),
                                    mSelServer.getFWversion(), mSelServer.getDisplayModelName(),
                                    "UI", mSelServer.isSSL());
                            return;
                        }
                        // Reset on every attempt that gets past the cancel check. Only the default
                        // branch sets it to true.
                        mIsUserNamePasswordError = false;

                        // Message 2 is sent only when the attempt was not cancelled. A cancel
                        // returns before this line.
                        progressDialogHandler.sendEmptyMessage(2);

                        // Success needs all three: a session, a non-empty sid and error code 0. A
                        // session with a sid but a non-zero code is handled as a failure.
                        if (mNewSession != null && mNewSession.getSid().length() > 0
                                && mCommandResultController.getErrorCode() == 0
                                ) {
                            // valid login

                            listener.loginFinished(50, mNewSession, mCommandResultController);
                            DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
                            mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);
                            // This local shadows the server parameter and prefers the server
                            // stored in the session. Analytics for success use the session host,
                            // while failures use the controller's last connection IP.
                            QCL_Server server = (mNewSession.getServer() != null)
                                    ? mNewSession.getServer() : mSelServer;
                            if (server != null) {
                                QCL_PrivacyUtil.addLoginProcessAnalytics(
                                        mContext, mStartTime, mEndTime,
                                        QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mNewSession.getServerHost())),
                                        "Success", "",
                                        server.getUniqueID(), server.isUseAutoPort(),
                                        server.getFWversion(), server.getDisplayModelName(),
                                        "UI", server.isSSL());
                            }


                        } else {
                            DebugLog.log("[Analysis] Login time failed: " + (mEndTime - mStartTime) + "ms");
                            mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);
                            // login error
                            String vlinkAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
                            String vlinkAppName = getAppNameByPackageName();

                            // Code 41 is turned into 2 when the server's certificate has already
                            // passed. That skips the certificate dialog in case 41 and leaves the
                            // code to the default branch. It runs before the analytics call, so
                            // analytics record 2.
                            if (mCommandResultController.getErrorCode() == 41) {
                                if (mSelServer.isSslCertificatePass()) {
                                    mCommandResultController.setErrorCode(2);
                                }
                            }
                            if (mSelServer != null && mCommandResultController != null) {
                                String resultMessage = QCL_PrivacyUtil.getLoginErrorResultString(mCommandResultController.getErrorCode());
                                QCL_PrivacyUtil.addLoginProcessAnalytics(
                                        mContext, mStartTime, mEndTime,
                                        QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mCommandResultController.getLastConnectionIP())),
                                        "Failure", resultMessage,
                                        mSelServer.getUniqueID(), mSelServer.isUseAutoPort(),
                                        mSelServer.getFWversion(), mSelServer.getDisplayModelName(),
                                        "UI", mSelServer.isSSL());
                            }

                            switch (mCommandResultController.getErrorCode()) {

                                case 1:
                                case 16:
                                    listener.loginFinished(51, mNewSession, mCommandResultController);
                                    break;

                                case 13:
                                case 17:
                                case 20:
                                case 32:
                                case 51:
                                case 83:
                                case 84:
                                case 112:
                                    // Codes in this group get the admin variant of the message,
                                    // which offers to enable the station.
                                    String string_station_not_enable = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_admin),
                                            getStationNameByPackageName());
                                    showEnableStationConfirmDlg(listener, mSelServer, string_station_not_enable);
                                    break;

                                case 14:
                                case 18:
                                case 21:
                                case 33:
                                case 82:
                                case 85:
                                case 101:
                                case 113:
                                    //show station not enable, user is not admin
                                    String string_not_enable = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_not_admin),
                                            getStationNameByPackageName());
                                    alarm(listener, string_not_enable, R.string.dismiss, true, mView);
                                    break;

                                case 15:
                                case 19:
                                case 22:
                                case 34:
                                case 42:
                                case 114:
                                    String string_user_no_permission = String.format(mContext.getResources().getString(R.string.user_no_permission),
                                            getStationNameByPackageName());
                                    alarm(listener, string_user_no_permission, R.string.dismiss, true, mView);
                                    break;

                                case 23:
                                    String string_web_is_not_enable = mContext.getResources().getString(
                                            R.string.web_is_not_enable);
                                    showEnableWebServerConfirmDlg(listener, mSelServer, string_web_is_not_enable);
                                    break;
                                case 24:
                                    String str_web_server_is_disable = mContext.getResources().getString(R.string.web_server_is_disable);
                                    alarm(listener, str_web_server_is_disable, R.string.dismiss, true, mView);
                                    break;
                                case 25:
                                    String string = String.format(mContext.getResources().getString(R.string.please_update_the_app_to_the_latest_version), vlinkAppName);
                                    alarm(listener, string, R.string.dismiss, true, mView);
                                    break;

                                case 35:
                                case 36:
                                case 37:
                                case 43:
                                case 81:
                                case 100:
                                case 115:
                                    //need install
                                    String string_station_not_install = String.format(mContext.getResources().getString(R.string.station_not_install_user_is_admin),
                                            getStationNameByPackageName());
                                    showInstallStationConfirmDlg(listener, mSelServer, string_station_not_install);
                                    break;

                                case 63:
                                case 87:
                                case 88:
                                case 89:
                                case 97:
                                case 98:
                                case 99:
                                    // These codes open the install dialog with an empty message.
                                    showInstallStationConfirmDlg(listener, mSelServer, "");
                                    break;

                                case 39:
                                    showQGenieGuestErrorDlg(listener, mSelServer);
                                    break;
                                case 40:
                                    String message = mContext.getResources().getString(R.string.str_isadmin_error);
                                    alarm(listener, message, R.string.dismiss, true, mView);
                                    break;

                                case 41:
                                    String string_cannot_ConfirmAddress = mContext.getResources().getString(R.string.cannot_confirm_address_is_secure);
                                    showVerifyCertificateConfirmDlgV3(listener, mSelServer, string_cannot_ConfirmAddress, connectAddr);
                                    break;

                                case 49:
                                    show2StepVerificationDlg(listener, mSelServer, "");
                                    break;
                                case 52:
                                    String str_you_are_not_a_qsync_user = mContext.getResources().getString(R.string.you_are_not_a_qsync_user);
                                    alarm(listener, str_you_are_not_a_qsync_user, R.string.dismiss, true, mView);
                                    break;
                                case 54:
                                    String str_failed_to_initialize = mContext.getResources().getString(R.string.failed_to_initialize);
                                    alarm(listener, str_failed_to_initialize, R.string.str_dismiss, true, mView);
                                    break;
                                case 55:
                                    String str_failed_to_access_the_nas_home_folder = mContext.getResources().getString(R.string.failed_to_access_the_nas_home_folder);
                                    alarm(listener, str_failed_to_access_the_nas_home_folder, R.string.str_dismiss, true, mView);
                                    break;
                                case 56:
                                    String str_blocked_by_nas_administrator = mContext.getResources().getString(R.string.this_device_is_blocked_by_the_nas_administrator);
                                    alarm(listener, str_blocked_by_nas_administrator, R.string.str_dismiss, true, mView);
                                    break;
                                case 57:
                                    String str_device_is_wiped = mContext.getResources().getString(R.string.this_device_is_wiped_by_the_nas_administrator);
                                    alarm(listener, str_device_is_wiped, R.string.str_dismiss, true, mView);
                                    break;
                                case 58:
                                    String str_force_ssl_redirect = mContext.getResources().getString(R.string.force_ssl_redirect);
                                    alarm(listener, str_force_ssl_redirect, R.string.str_dismiss, true, mView);
                                    break;
                                case 59:
                                    String str_no_support_firmware = mContext.getResources().getString(R.string.qsync_is_not_compatible_with_the_firmware);
                                    alarm(listener, str_no_support_firmware, R.string.str_dismiss, true, mView);
                                    break;
                                case 60:
                                    String str_authentication_failed = mContext.getResources().getString(R.string.your_nas_account_authentication_failed);
                                    alarm(listener, str_authentication_failed, R.string.str_dismiss, true, mView);
                                    break;
                                case 61:
                                    // "4.2.0" is the format argument of the message.
                                    String str_no_support_UI = mContext.getResources().getString(R.string.the_qsync_client_is_not_compatible_with_the_firmware_of_the_nas, "4.2.0");
                                    alarm(listener, str_no_support_UI, R.string.str_dismiss, true, mView);
                                    break;

                                case 72:
                                    String string_media_not_enable;
                                    // This server is the NASLogin parameter, because the local at
                                    // the success branch is out of scope here. The message depends
                                    // on validNASFWversion comparing "4.4.1" with the server's
                                    // firmware.
                                    if (QCL_FirmwareParserUtil.validNASFWversion("4.4.1", server.getFWversion())) {
                                        string_media_not_enable = String.format(mContext.getResources().getString(R.string.str_media_console_should_be_enabled),
                                                mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
                                    } else {
                                        string_media_not_enable = String.format(mContext.getResources().getString(R.string.str_media_Library_should_be_enabled),
                                                mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
                                    }
                                    alarm(listener, string_media_not_enable, R.string.dismiss, true, mView);
                                    break;
                                case 73:
                                    // "1.1.2" is the format argument of the message.
                                    String string_fw_not_support = String.format(mContext.getResources().getString(R.string.only_support_nas_firmware_version_and_above), "1.1.2");
                                    alarm(listener, string_fw_not_support, R.string.dismiss, true, mView);
                                    break;

                                case 86:
                                    show2StepBeforeEnableInstallConfirmDlg(listener, mSelServer);
                                    break;

                                case 120:
                                    String string_no_media_folder;
                                    if (mCommandResultController.isAdminUser()) {
                                        string_no_media_folder = String.format(mContext.getResources().getString(R.string.no_media_folder_admin),
                                                getStationNameByPackageName());
                                    } else {
                                        string_no_media_folder = String.format(mContext.getResources().getString(R.string.no_media_folder_user),
                                                getStationNameByPackageName());
                                    }

                                    alarm(listener, string_no_media_folder, R.string.dismiss, true, mView);
                                    break;

                                case 129:
                                    showForceSSLRedirectDlg(listener, mSelServer);
                                    break;
                                case 130:
                                    String str_storage_full = mContext.getResources().getString(R.string.you_do_not_have_the_correct_permission_storage_full);
                                    alarm(listener, str_storage_full, R.string.dismiss, true, mView);
                                    break;
                                case 131:
                                    String str_qsyncpro_no_support_firmware = mContext.getResources().getString(R.string.qsyncpro_is_not_compatible_with_the_firmware);
                                    alarm(listener, str_qsyncpro_no_support_firmware, R.string.str_dismiss, true, mView);
                                    break;
                                case 132:
                                    alarmQtscloudLicenseInvailed(listener, true, mView);
                                    break;
                                case 133:
                                    String str_hbs_is_working = mContext.getResources().getString(R.string.hbs_is_working);
                                    alarm(listener, str_hbs_is_working, R.string.dismiss, true, mView);
                                    break;

                                // Each package compare sets its own minimum version. The package
                                // names all differ, so at most one matches. A package not in the
                                // list shows no version; the failure goes to the listener with 51
                                // instead.
                                case 11: {
                                    // minimum NAS firmware required by the app
                                    String supportVersion = "";
                                    boolean needNewerFirmware = false;
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qmusic")) {
                                        supportVersion = "4.0.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qvideo")) {
                                        supportVersion = "4.1.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qphoto")) {
                                        supportVersion = "4.0.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qmanager")) {
                                        supportVersion = "4.0.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qmanagerhd")) {
                                        supportVersion = "4.0.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.fujitsu.fujitsumanager")) {
                                        supportVersion = "4.0.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.mynasapp.genericqmanager")) {
                                        supportVersion = "3.8.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qmail")) {
                                        supportVersion = "4.2.2";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.com.qgetpro")) {
                                        supportVersion = "4.2.0";
                                        needNewerFirmware = true;
                                    }
                                    if (needNewerFirmware) {
                                        String string_support_version = String.format(mContext.getResources().getString(R.string.only_support_nas_firmware_version_and_above),
                                                supportVersion);
                                        alarm(listener, string_support_version, R.string.dismiss, true, mView);
                                    } else {
                                        listener.loginFinished(51, mNewSession, mCommandResultController);
                                    }
                                    break;
                                }

                                case 3:
                                case 53: {
                                    Thread afterVlinkStatusInitedThread = new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            // Message 0 goes to the loading handler before the
                                            // error message is built.
                                            mLoadingDialogHandler.sendEmptyMessage(0);
                                            // what = 1 only for a cloud host whose link status is
                                            // now 1 and whose same-NAS check has not passed. Every
                                            // other state sends 0. The listener travels as
                                            // message.obj.
                                            boolean qidLoad = QCL_QNAPCommonResource.checkIsMyQNAPcloud(vlinkHostName)
                                                    && (mCommandResultController.getCloudWithVlinkStatus() == 1
                                                    && !mSelServer.isSameNasConfirmSuccess());
                                            Message message = new Message();
                                            message.what = qidLoad ? 1 : 0;
                                            message.obj = listener;
                                            showErrorMessageHandler.sendMessage(message);
                                        }
                                    };

                                    // the cloud link status is still pending: show the error once it is known
                                    if (QCL_QNAPCommonResource.checkIsMyQNAPcloud(vlinkHostName)
                                            && mCommandResultController.getCloudWithVlinkStatus() == 0
                                            && !mSelServer.isSameNasConfirmSuccess()) {
                                        // The cloud link status is still 0 here. The thread is
                                        // stored on the controller and set as the loading dialog's
                                        // cancel thread instead of being started, and message 1
                                        // goes to the loading handler.
                                        mCommandResultController.setAfterVlinkStatusInitedThread(afterVlinkStatusInitedThread);
                                        mLoadingDialogHandler.setOnCanceledThread(afterVlinkStatusInitedThread);
                                        mLoadingDialogHandler.sendEmptyMessage(1);
                                    } else
                                        afterVlinkStatusInitedThread.start();
                                    break;
                                }

                                default:
                                    if (cmd.getErrorCode() == 3) {
                                        mIsUserNamePasswordError = true;
                                    }
                                    // A non-empty mNewIP puts the IP change dialog ahead of every
                                    // link and launch-mode check below.
                                    if (!mNewIP.equals("")) {
                                        //change IP address
                                        showIPchangeDlg(listener, mSelServer);
                                    } else {

                                        DebugLog.log("QCL_LoginResult.LOGIN_CONNECT_TO_SERVER_FAILED");

                                        // Link error 9000001 or 1013001 leads to the token expired
                                        // dialog, and 9000002 to the cloud server error dialog.
                                        // Both are checked before the cloud host case.
                                        if (mCommandResultController.getVlinkErrorCode() == 9000001
                                                || mCommandResultController.getVlinkErrorCode() == 1013001) {
                                            showTokenExpiredConfirmDlg(listener, mSelServer);
                                        } else if (mCommandResultController.getVlinkErrorCode() == 9000002) {
                                            showCloudServerErrorConfirmDlg(listener, mSelServer);
                                        } else if (QCL_QNAPCommonResource.checkIsMyQNAPcloud(vlinkHostName)
                                                && mCommandResultController.getCloudWithVlinkStatus() == 1) {
                                            DebugLog.log("(Robin)QCL_LoginResult.LOGIN_CONNECT_TO_SERVER_FAILED: is myQNAPcloud");
                                            // An empty qid triggers a device list refresh. On
                                            // success the login is retried over UDP with an empty
                                            // address item. That retry is given the listener field
                                            // set in NASLogin, not the listener argument.
                                            if (mSelServer.getQid().isEmpty()) {
                                                if (updateServerFromCloudDeviceList()) {
                                                    NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, new QCL_IPInfoItem(), true);
                                                } else
                                                    showQidLoginConfirmDlg(listener, mSelServer);
                                            } else
                                                showTokenExpiredConfirmDlg(listener, mSelServer);
                                        } else {
                                            // mLaunchFrom picks the failure UI: 2 shows the edit
                                            // mode dialog and 1 shows the app or demo site dialog.
                                            // 3 shows no dialog and hands the session, with the
                                            // server set, to the listener with 51. Any other value
                                            // shows the generic connect error dialog.
                                            if (mLaunchFrom == 2) {
                                                showEditModeConnectErrorDlg(listener, mSelServer);
                                            } else if (mLaunchFrom == 1) {
                                                if (mSelServer.getIsDemoSite()) {
                                                    showDemoSiteLoginConnectErrorDlg(listener, mSelServer);
                                                } else {
                                                    showAPPLoginConnectErrorDlg(listener, mSelServer);
                                                }
                                            } else if (mLaunchFrom == 3) {
                                                mNewSession.setServer(mSelServer);
                                                listener.loginFinished(51, mNewSession, mCommandResultController);
                                            } else {
                                                showConnectErrorDlg(listener, mSelServer);
                                            }
                                        }

                                    }
                                    break;
                            }

                        }
                    } catch (Exception e) {
                        // An exception on the login thread is only printed, so the listener gets
                        // no loginFinished call for this attempt.
                        e.printStackTrace();
                    }
                }
            };

            mLoginThread.start();
        } catch (Exception e) {
            // An exception during setup is only printed and no thread is started, even though
            // progress message 1 may already have been sent.
            e.printStackTrace();
        }
    }
}
