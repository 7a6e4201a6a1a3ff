package com.lanmetro.base.wrapper.loginmanager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Proxy build work for identify the NAS login is successful or not.
 * <p/>
 * This build work contains ID/PASSWORD authority and ID/PASSWORD recheck progresses.
 */
public class QBW_NASLoginHandler {
    /**
     * Static, so one value is shared by every handler in the process. A value of 1 selects the
     * cloud-service labels and rows in the connection dialog; any other value shows the DDNS label
     * instead.
     */
    private static int buildOemType = 1;
    private AlertDialog mLoginDialog = null;
    private Thread mLoginThread = null;
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);
    private View mView = null;
    private Context mContext = null;
    private QCL_Server mSelServer = null;
    private QCL_Session mNewSession = null;
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    private QBW_LoginStatusListener mLoginListener = null;
    /**
     * Keyed by row position in the login-method list. The keys are assigned with the same counter
     * that adds the rows, so a clicked position finds its connect action directly.
     */
    private HashMap<Integer, doSelectConnectType> mSelectMap = new HashMap<Integer, doSelectConnectType>();

    private QBW_AuthenticationAPI mAuthAPI = null;

    /**
     * Holds the last question fetched in getSecurityQuestion. It becomes null when that fetch
     * fails.
     */
    private String securityQuestion = "";

    /**
     * Unset values stay at their defaults: launch behavior 1, OEM type 1, redirect off.
     */
    public static class Builder {
        private Context context = null;
        private QBW_AuthenticationAPI authAPI = null;
        private int launchFrom = 1;
        private int buildOemType = 1;
        boolean supportRedirect = false;

        public Builder(Context context) {
            this.context = context;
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

        public QBW_NASLoginHandler create() {
            return new QBW_NASLoginHandler(this);
        }
    }

    /**
     * The caller's listener is kept in mLoginListener, while the attempt itself reports to the
     * handler's own mNASLoginHandlerListener. Synchronized so that two concurrent calls cannot
     * swap mLoginListener in the middle of a login.
     */
    public synchronized void NASLogin(QBW_LoginStatusListener NASLoginHandlerListener, QCL_Server server, QCL_IPInfoItem cmp) {
        this.mLoginListener = NASLoginHandlerListener;
        NASLogin(mNASLoginHandlerListener, server, cmp);
    }

    private class doConnectTUTK implements doSelectConnectType {
        LoginServerStatusListener listener = null;

        public doConnectTUTK(LoginServerStatusListener listener) {
            super();
            this.listener = listener;
        }

        public void connect() {
            // The first-priority method is overwritten only when the user checked "remember", so a
            // one-off choice leaves the stored priority unchanged.
            if (mSelServer.isRememberLoginFirstPriority()) {
                mSelServer.setLoginFirstPriority(4);
            }
            QCL_IPInfoItem cmp = new QCL_IPInfoItem("my_qnap_cloud_link_retry", "", -1, 4, 3,
                    true, false);
            NASLogin(listener, mSelServer, cmp);
            // Cleared only after NASLogin returns, so the flag stays set for the whole attempt
            // started on the line above.
            mLoginTryTutkOnly = false;
        }
    }

    private class doConnectHost implements doSelectConnectType {
        LoginServerStatusListener listener = null;
        String mConnectIP = "";

        public doConnectHost(LoginServerStatusListener listener, String ip) {
            super();
            mConnectIP = ip;
            this.listener = listener;
        }

        public void connect() {
            // Same rule as the cloud-link path: the stored priority changes only when the user
            // asked to remember it.
            if (mSelServer.isRememberLoginFirstPriority()) {
                mSelServer.setLoginFirstPriority(0);
            }
            NASLogin(listener, mSelServer, null);
        }
    }

    class ListViewLoginMethodsOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores any position that has no entry in mSelectMap, so a stray index never reaches
            // a null action.
            if (position < mSelectMap.size()) {
                // If the password is not remembered ("0") or no username is stored, credentials
                // are asked for first. The chosen action is passed along so it runs after the user
                // enters them.
                if (mSelServer.getDoRememberPassword().equals("0")
                        || mSelServer.getUsername().isEmpty()) {
                    showEditUserPsDlg(mSelectMap.get(position));
                } else {
                    DebugLog.log("mSelectMap.get(position).connect()");
                    mSelectMap.get(position).connect();
                }
            }
        }
    }

    /**
     * Maps the package name to a localized app name. Returns "" when there is no context or the
     * package is not listed.
     */
    private String getAppNameByPackageName() {
        String appName = "";
        if (mContext != null) {
            String PackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
            if (PackageName.equalsIgnoreCase("com.zendavel.qfile")) {
                appName = mContext.getResources().getString(R.string.qfile);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qfilehd")) {
                appName = mContext.getResources().getString(R.string.qfilehd);
            } else if (PackageName.equalsIgnoreCase("com.fujitsu.nasexplorer")) {
                appName = mContext.getResources().getString(R.string.qfile_fuijitsu);
            } else if (PackageName.equalsIgnoreCase("com.mynasapp.genericqfile")) {
                appName = mContext.getResources().getString(R.string.qfile_generic);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qmusic")) {
                appName = mContext.getResources().getString(R.string.qmusic);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qphoto")) {
                appName = mContext.getResources().getString(R.string.qphoto);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qmanager")) {
                appName = mContext.getResources().getString(R.string.qmanager);
            } else if (PackageName.equalsIgnoreCase("com.fujitsu.fujitsumanager")) {
                appName = mContext.getResources().getString(R.string.qmanager_fuijitsu);
            } else if (PackageName.equalsIgnoreCase("com.mynasapp.genericqmanager")) {
                appName = mContext.getResources().getString(R.string.qmanager_generic);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qremote")) {
                appName = mContext.getResources().getString(R.string.qremote);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qphotohd")) {
                appName = mContext.getResources().getString(R.string.qphotohd);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qvideo")) {
                appName = mContext.getResources().getString(R.string.qvideo);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qsync")) {
                appName = mContext.getResources().getString(R.string.qsync);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qmail")) {
                appName = mContext.getResources().getString(R.string.qmailclient);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.com.qgetpro")) {
                appName = mContext.getResources().getString(R.string.qget);
            }
        }
        return appName;
    }

    /**
     * Same lookup as above, for the NAS-side service name. Falls back to "station" when there is
     * no context or the package is not listed.
     */
    private String getStationNameByPackageName() {
        String stationName = "station";
        if (mContext != null) {
            String PackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
            if (PackageName.equalsIgnoreCase("com.zendavel.qfile")) {
                stationName = mContext.getResources().getString(R.string.file_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qfilehd")) {
                stationName = mContext.getResources().getString(R.string.file_station);
            } else if (PackageName.equalsIgnoreCase("com.fujitsu.nasexplorer")) {
                stationName = mContext.getResources().getString(R.string.file_station);
            } else if (PackageName.equalsIgnoreCase("com.mynasapp.genericqfile")) {
                stationName = mContext.getResources().getString(R.string.file_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qmusic")) {
                stationName = mContext.getResources().getString(R.string.music_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qphoto")) {
                stationName = mContext.getResources().getString(R.string.photo_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qphotohd")) {
                stationName = mContext.getResources().getString(R.string.photo_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qsync")) {
                stationName = mContext.getResources().getString(R.string.qsync_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qmail")) {
                stationName = mContext.getResources().getString(R.string.qmail_agent);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qvideo")) {
                stationName = mContext.getResources().getString(R.string.video_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.com.qgetpro")) {
                stationName = mContext.getResources().getString(R.string.download_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qvrproclient")) {
                stationName = mContext.getResources().getString(R.string.surveillance_system);
            }
        }
        return stationName;
    }

    /**
     * Cancels the running command, interrupts the login thread and dismisses any open dialog
     * before building a new one. This keeps only one dialog on screen and stops an old attempt
     * from reporting into it.
     */
    private void createConnectionDialog() {
        if (mCommandResultController != null) {
            mCommandResultController.cancel();
        }
        if (mLoginThread != null) {
            mLoginThread.interrupt();
        }
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }
        View dialogView = View.inflate(mContext, R.layout.qbu_login_method_dialog, null);
        ListView methodsList = (ListView) dialogView.findViewById(R.id.listView_LoginMethod);
        methodsList.setOnItemClickListener(new ListViewLoginMethodsOnItemClickListener());
        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkBox_LoginPriority);
        checkBox.setChecked(mSelServer.isRememberLoginFirstPriority());
        // The whole row toggles the check box. The server flag is updated at once, and the
        // onDismiss handler saves it.
        dialogView.findViewById(R.id.LoginPriority).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !checkBox.isChecked();
                checkBox.setChecked(checked);
                mSelServer.setRememberLoginFirstPriority(checked);
            }
        });

        // Rows are added in a fixed order: host, each LAN IP, cloud/DDNS name, cloud link, each
        // DDNS entry, WAN IP. Each row's index i is also its key in mSelectMap, so the two must be
        // added together.
        ArrayList<Map<String, String>> methodItems = new ArrayList<Map<String, String>>();
        Map<String, String> tempMap;
        int i = 0;
        // The host row is left out when the server reports duplicate host info, and all later rows
        // shift up by one index.
        if (!mSelServer.hasDuplicateHostInfo()) {
            tempMap = new HashMap<String, String>();
            tempMap.put("login_method", mContext.getResources().getString(R.string.by_host));
            tempMap.put("host_name", mSelServer.getHost());
            methodItems.add(tempMap);
            mSelectMap.put(i, new doConnectHost(mNASLoginHandlerListener, mSelServer.getHost()));
            i++;
        }
        Iterator iterator = mSelServer.getLocalIP().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry mapE = (Map.Entry) iterator.next();
            tempMap = new HashMap<String, String>();
            tempMap.put("login_method", mContext.getResources().getString(R.string.by_lan_ip));
            tempMap.put("host_name", (String) mapE.getValue());
            methodItems.add(tempMap);
            mSelectMap.put(i, new doConnectLanIP(mNASLoginHandlerListener, (String) mapE.getValue()));
            i++;
        }
        // Shown when a cloud name is stored, when the full host name contains one, or, for OEM
        // type 1 only, when the host contains "mycloudnas". The stored cloud name wins over the
        // host for the displayed value.
        if (!mSelServer.getMycloudnas().isEmpty() || QCL_QNAPCommonResource.checkHasQNAPcloudName(QCL_QNAPCommonResource.getFullHostName(mSelServer)) || (mSelServer.getHost().contains("mycloudnas") && buildOemType == 1)) {
            String mycloudnasInfo;
            if (!mSelServer.getMycloudnas().isEmpty()) {
                mycloudnasInfo = mSelServer.getMycloudnas();
            } else {
                mycloudnasInfo = mSelServer.getHost();
            }
            tempMap = new HashMap<String, String>();
            if (buildOemType == 1) {
                tempMap.put("login_method", mContext.getResources().getString(R.string.by_myqnapcloud));
            } else {
                tempMap.put("login_method", mContext.getResources().getString(R.string.by_ddns));
            }
            tempMap.put("host_name", mycloudnasInfo);
            methodItems.add(tempMap);
            mSelectMap.put(i, new doConnectmyqnapcloud(mNASLoginHandlerListener, mycloudnasInfo));
            ++i;
        }
        // Offered only for OEM type 1, and only when the stored cloud name or the full host name
        // is recognized as a cloud name.
        if (buildOemType == 1 && (QCL_QNAPCommonResource.checkHasQNAPcloudName(mSelServer.getMycloudnas()) || QCL_QNAPCommonResource.checkHasQNAPcloudName(QCL_QNAPCommonResource.getFullHostName(mSelServer)))) {
            String cloudlinkInfo;
            if (!mSelServer.getMycloudnas().isEmpty()) {
                // Only the first label is displayed, for example "abc.example.com" becomes "abc".
                // A value with no dot is shown whole.
                if (mSelServer.getMycloudnas().indexOf(".") > -1) {
                    cloudlinkInfo = mSelServer.getMycloudnas().substring(0, mSelServer.getMycloudnas().indexOf("."));
                } else {
                    cloudlinkInfo = mSelServer.getMycloudnas();
                }
            } else {
                if (mSelServer.getHost().indexOf(".") > -1) {
                    cloudlinkInfo = mSelServer.getHost().substring(0, mSelServer.getHost().indexOf("."));
                } else {
                    cloudlinkInfo = mSelServer.getHost();
                }
            }
            tempMap = new HashMap<String, String>();
            tempMap.put("login_method", mContext.getResources().getString(R.string.by_cloudlink));
            tempMap.put("host_name", cloudlinkInfo);
            methodItems.add(tempMap);
            mSelectMap.put(i, new doConnectTUTK(mNASLoginHandlerListener));
            ++i;
        }
        for (String _DDNS : mSelServer.getDdnsList()) {
            tempMap = new HashMap<String, String>();
            tempMap.put("login_method", mContext.getResources().getString(R.string.by_ddns));
            tempMap.put("host_name", _DDNS);
            methodItems.add(tempMap);
            mSelectMap.put(i, new doConnectDDNS(mNASLoginHandlerListener, _DDNS));
            ++i;
        }
        if (!mSelServer.getExternalIP().isEmpty()) {
            tempMap = new HashMap<String, String>();
            tempMap.put("login_method", mContext.getResources().getString(R.string.by_wan_ip));
            tempMap.put("host_name", mSelServer.getExternalIP());
            methodItems.add(tempMap);
            // This is the last row, so i is not advanced after it.
            mSelectMap.put(i, new doConnectExternal(mNASLoginHandlerListener, mSelServer.getExternalIP()));
        }
        Button canceBtn = (Button) dialogView.findViewById(R.id.button_Cancel);
        canceBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel removes the pending session before reporting result 52 with it. The
                // back-key path below does the same steps.
                progressDialogHandler.sendEmptyMessage(2);
                if (mNewSession != null) {
                    QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                }
                mNASLoginHandlerListener.loginFinished(52, mNewSession, mCommandResultController);
            }
        });

        SimpleAdapter methodAdapter = new SimpleAdapter(mContext, methodItems,
                R.layout.qbu_listview_item_login_method, new String[]{"login_method", "host_name"}, new int[]{R.id.textView_MethodDescriptor, R.id.textView_HostNameInfo});
        methodsList.setAdapter(methodAdapter);
        methodsList.setChoiceMode(ListView.CHOICE_MODE_NONE);

        mLoginDialog = new AlertDialog.Builder(mContext).setView(dialogView).create();
        // Runs however the dialog closes, so the priority settings changed in it are always
        // written back to the stored server.
        mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                QBW_ServerController dbController = new QBW_ServerController(mContext);
                dbController.updateServer(mSelServer.getUniqueID(), mSelServer);
            }
        });
        mLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-up is handled, so one back press triggers the teardown once. Returning
                // true consumes the key, so only this teardown runs, not the dialog's default back
                // handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Teardown order: stop UDP, cancel the command, interrupt the thread,
                        // dismiss, drop the session, and then report 52.
                        stopUDPthread();
                        if (mCommandResultController != null) {
                            mCommandResultController.cancel();
                        }
                        if (mLoginThread != null) {
                            mLoginThread.interrupt();
                        }
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                            mLoginDialog = null;
                        }
                        if (mNewSession != null) {
                            QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                        }
                        mNASLoginHandlerListener.loginFinished(52, mNewSession, mCommandResultController);
                        return true;
                    }
                }
                return false;
            }
        });
        mLoginDialog.show();
    }

    /**
     * The mail request runs on a new thread so the network call stays off the caller's thread.
     */
    public void sendSecurityCodeByMail() {
        new Thread() {
            @Override
            public void run() {
                progressDialogHandler.sendEmptyMessage(5);
                DebugLog.log("appPackageName = " + QCL_HelperUtil.getVlinkAppPackageName(mContext));
                // The controller is shared and may have been cancelled by the dialog or back key,
                // so its cancel state is reset before reuse.
                mCommandResultController.resetCancel();
                int sendResult = mAuthAPI.sendSecurityCodeByMail(mSelServer, mCommandResultController);
                DebugLog.log("sendResult = " + sendResult);
                progressDialogHandler.sendEmptyMessage(2);
                // The app name inserted into the message is always the qmanager string, whatever
                // package is running.
                String appName = mContext.getResources().getString(R.string.qmanager);
                int messageResId;
                // Result 1 means the code was emailed and 0 means sending failed. Any other value
                // is reported as the mail service being disabled.
                if (sendResult == 1) {
                    messageResId = R.string.a_security_code_has_been_emailed_to_you;
                } else if (sendResult == 0) {
                    messageResId = R.string.failed_to_email_the_security_code;
                } else {
                    messageResId = R.string.the_email_notification_service_is_currently_disabled;
                }
                String message = String.format(mContext.getResources().getString(messageResId), appName);
                alarm(mNASLoginHandlerListener, message, R.string.confirm, false, mView);
            }
        }.start();
    }

    public void getSecurityQuestion(final LoginServerStatusListener listener, final QCL_Server server, final String message) {
        DebugLog.log("getSecurityQuestion");
        new Thread() {
            @Override
            public void run() {
                progressDialogHandler.sendEmptyMessage(5);
                DebugLog.log("appPackageName = " + QCL_HelperUtil.getVlinkAppPackageName(mContext));
                mCommandResultController.resetCancel();
                // A null question is treated as failure. Any non-null value, including an empty
                // string, opens the question dialog.
                securityQuestion = mAuthAPI.getSecurityQuestion(mSelServer, mCommandResultController);
                // 0: question received, 1: failed to get it
                int result;
                if (securityQuestion == null) {
                    result = 1;
                } else {
                    result = 0;
                }
                progressDialogHandler.sendEmptyMessage(2);
                mContext.getResources().getString(R.string.qmanager);
                if (result == 0) {
                    show2StepVerificationQuestionDlg(listener, server, message);
                } else if (result == 1) {
                    String failMessage = mContext.getResources().getString(R.string.failed_to_get_security_question);
                    alarm(mNASLoginHandlerListener, failMessage, R.string.confirm, true, mView);
                }
            }
        }.start();
    }

    /**
     * Scans every installed application for the authenticator package name. Returns false when it
     * is not found.
     */
    public boolean isGoogleAuthenticatorInstalled() {
        for (ApplicationInfo info : mContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (info.packageName != null && "com.google.android.apps.authenticator2".equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the store app link first and falls back to the web page when no activity handles it.
     * Always returns true.
     */
    public boolean downloadGoogleAuthenticator() {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.apps.authenticator2")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.authenticator2")));
        }
        return true;
    }

    /**
     * Returns true only if the package is installed, has a launch intent and the activity starts.
     * The loop stops at the first matching package.
     */
    public boolean launchGoogleAuthenticator() {
        PackageManager packageManager = mContext.getPackageManager();
        for (ApplicationInfo info : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (info.packageName == null || !"com.google.android.apps.authenticator2".equals(info.packageName)) {
                continue;
            }
            Intent launchIntent = packageManager.getLaunchIntentForPackage(info.packageName);
            if (launchIntent != null) {
                try {
                    mContext.startActivity(launchIntent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
        }
        return false;
    }
}
