package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import java.util.HashMap;

/**
 * Coordinates NAS login: the connection handlers, the connection-type status line, battery
 * warnings, the volume and login-method pickers, and the loading dialog.
 */
public class QBW_NASLoginHandler {
    private static int buildOemType = 1;

    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);
    private QBW_LoginStatusListener mLoginStatusListener;
    private Context mContext = null;
    private QCL_Server mSelServer = null;
    private QBW_LoginStatusListener mLoginListener = null;
    private HashMap<Integer, doSelectConnectType> mSelectMap = new HashMap<Integer, QBW_NASLoginHandler.doSelectConnectType>();
    private TextView mTextViewConnectionType = null;
    private String hostFullName = "";
    private boolean mLoginTryTutkOnly = false;
    private EditText mEditTextSecurityCode = null;

    private String lastDisplayMessage = "";

    private String mSelectVolumeNo = "";

    boolean supportRedirect = false;

    /**
     * If the security code field has not been created yet, the code is only logged and dropped,
     * not kept for later.
     */
    public void setSecurtiyCode(String securtiyCode){
        if (mEditTextSecurityCode!=null)
            mEditTextSecurityCode.setText(securtiyCode);
        else
            DebugLog.log("mEditTextSecurityCode = "+mEditTextSecurityCode);
    }

    /**
     * Defaults when a setter is not called: launch behavior 1, OEM type 1, redirect off.
     */
    public static class Builder{
        private Context context = null;
        private QBW_AuthenticationAPI authAPI = null;
        private int launchFrom = 1;
        private int buildOemType = 1;
        boolean supportRedirect = false;
        public Builder(Context context){
            this.context = context;
        }

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI api){
            this.authAPI = api;
            return this;
        }
        public Builder setOemType(int buildOemType){
            this.buildOemType = buildOemType;
            return this;
        }
        public Builder setLaunchBehavior(int launchFrom){
            this.launchFrom = launchFrom;
            return this;
        }
        public Builder setSupportRedirect(boolean supportRedirect){
            this.supportRedirect = supportRedirect;
            return this;
        }
        public QBW_NASLoginHandler create(){
            return new QBW_NASLoginHandler(this);
        }
    }


    public interface doSelectConnectType
    {
        public void connect();
    }



    /**
     * Returns false without touching mSelServer when the cloud device list is empty. Otherwise
     * mSelServer is replaced by the merged result, and it is saved only when that result has a
     * non-empty QID.
     */
    private boolean updateServerQidInfoFromCloudDeviceList(){
        QBW_QidController mQidController = new QBW_QidController(mContext);

        if (mQidController.getCloudDeviceListCount() == 0){
            return false;
        }

        mSelServer = mQidController.updateSimilarCloudDeviceQidInfoToServer(mSelServer);

        if ((mSelServer.getQid()!=null)&&(!mSelServer.getQid().isEmpty())){
            QBW_ServerController sController = new QBW_ServerController(mContext);
            sController.updateServer(mSelServer.getUniqueID(), mSelServer);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same flow as updateServerQidInfoFromCloudDeviceList, but merges the whole similar cloud
     * device rather than only its QID info.
     */
    private boolean updateServerFromCloudDeviceList(){
        QBW_QidController mQidController = new QBW_QidController(mContext);

        if (mQidController.getCloudDeviceListCount() == 0)
            return false;

        mSelServer = mQidController.updateSimilarCloudDeviceToServer(mSelServer);

        if ((mSelServer.getQid()!=null)&&(!mSelServer.getQid().isEmpty())){
            QBW_ServerController sController = new QBW_ServerController(mContext);
            sController.updateServer(mSelServer.getUniqueID(), mSelServer);
            return true;
        } else {
            return false;
        }
    }


    private class doConnectTUTK implements doSelectConnectType
    {
        QBW_NASLoginHandler.LoginServerStatusListener listener;
        public doConnectTUTK(QBW_NASLoginHandler.LoginServerStatusListener listener){
            this.listener = listener;
        }
        @Override
        public void connect(){
            // When the server remembers its first-priority login, this type's code is stored so
            // later logins start with it. Each handler below does the same with its own code.
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(4);
            // This label must match the first replacement in notifyConnectionTypeChange so the
            // status line shows the localized cloud-link text.
            QCL_IPInfoItem connectInfoItem = new QCL_IPInfoItem("my_qnap_cloud_link_retry", "", -1, 4, 3, true, false);
            NASLogin(listener, mSelServer, connectInfoItem);

            // The cloud-link-only flag applies to a single attempt and is cleared after it.
            mLoginTryTutkOnly = false;
        }
    }

    private class doConnectExternal implements doSelectConnectType
    {
        QBW_NASLoginHandler.LoginServerStatusListener listener;
        String connectIP = "";
        public doConnectExternal(LoginServerStatusListener listener, String connectIP){
            this.connectIP = connectIP;
            this.listener = listener;
        }
        @Override
        public void connect(){
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(2);
            QCL_IPInfoItem connectInfoItem;
            // With a manual port the item is built by QCL_LoginUtil. With auto port the server's
            // stored port is used as is.
            if (!mSelServer.isUseAutoPort()){
                connectInfoItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 2, false);
            }else{
                connectInfoItem = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, 2, 2, true, false);
            }
            NASLogin(listener, mSelServer, connectInfoItem);
        }
    }

    private class doConnectmyqnapcloud implements doSelectConnectType
    {
        QBW_NASLoginHandler.LoginServerStatusListener listener;
        String connectIP = "";
        public doConnectmyqnapcloud(LoginServerStatusListener listener, String connectIP){
            this.connectIP = connectIP;
            this.listener = listener;
        }
        @Override
        public void connect(){
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(3);
            QCL_IPInfoItem connectInfoItem;
            if (!mSelServer.isUseAutoPort()){
                connectInfoItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 3, false);
            }else{
                connectInfoItem = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, 3, 2, true, false);
            }
            NASLogin(listener, mSelServer, connectInfoItem);
        }
    }

    private class doConnectLanIP implements doSelectConnectType
    {
        QBW_NASLoginHandler.LoginServerStatusListener listener;
        String connectIP = "";
        public doConnectLanIP(LoginServerStatusListener listener, String connectIP){
            this.connectIP = connectIP;
            this.listener = listener;
        }
        @Override
        public void connect(){
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(1);
            QCL_IPInfoItem connectInfoItem;
            if (!mSelServer.isUseAutoPort()){
                connectInfoItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 1, true);
            }else{
                connectInfoItem = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, 1, 1, true, false);
            }
            NASLogin(listener, mSelServer, connectInfoItem);
        }
    }


    private class doConnectDDNS implements doSelectConnectType
    {
        QBW_NASLoginHandler.LoginServerStatusListener listener;
        String mConnectIP = "";
        public doConnectDDNS(LoginServerStatusListener listener, String connectIP){
            this.mConnectIP = connectIP;
            this.listener = listener;
        }
        @Override
        public void connect(){
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(7);
            QCL_IPInfoItem connectInfoItem;
            if (!mSelServer.isUseAutoPort()){
                connectInfoItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, mConnectIP, true, 7, false);
            }else{
                connectInfoItem = new QCL_IPInfoItem(mConnectIP, mSelServer.getPort(), -1, 7, 2, true, false);
            }
            NASLogin(listener, mSelServer, connectInfoItem);
        }
    }

    private class doConnectHost implements doSelectConnectType
    {
        QBW_NASLoginHandler.LoginServerStatusListener listener;
        String mConnectIP = "";
        public doConnectHost(LoginServerStatusListener listener, String connectIP){
            this.mConnectIP = connectIP;
            this.listener = listener;
        }
        @Override
        public void connect()
        {
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(0);
            // Passes null as the connect item, unlike doAutoConnect, which passes an empty item.
            NASLogin(listener, mSelServer, null);
        }

    }


    private class doAutoConnect implements doSelectConnectType
    {
        QBW_NASLoginHandler.LoginServerStatusListener listener;
        public doAutoConnect(QBW_NASLoginHandler.LoginServerStatusListener listener){
            this.listener = listener;
        }
        @Override
        public void connect()
        {
            NASLogin(listener, mSelServer, new QCL_IPInfoItem());
        }
    }


    class LoginServerStatusListener implements QBW_LoginStatusListener{

        @Override
        public void notifyConnectionTypeChange(final String message){
            // Repeated identical messages do not touch the UI. lastDisplayMessage is still updated
            // on every call.
            if (!lastDisplayMessage.equals(message)){
                ((Activity)mContext).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if (mTextViewConnectionType!=null&&message!=null){
                            String showText  = message;
                            // "my_qnap_cloud_link" is a prefix of "my_qnap_cloud_link_retry", so
                            // the longer label must be replaced first. In the other order, a stray
                            // "_retry" would be left in the text.
                            showText = showText.replace("my_qnap_cloud_link_retry",
                                    mContext.getString(R.string.str_connect_via_cloudlink));
                            showText = showText.replace("my_qnap_cloud_link",
                                    mContext.getString(R.string.str_connect_via_cloudlink));
                            mTextViewConnectionType.setText(showText);
                            DebugToast.show(mContext,showText, 0);
                        }
                    }
                });
            }
            lastDisplayMessage = message;
        }


        @Override
        public void notifyOnNasLoginStart(QCL_Server nasServer, QCL_IPInfoItem connectInfoItem){

        }


        @Override
        public void notifyOnNasLoginEnd(QCL_Server nasServer, QCL_IPInfoItem connectInfoItem){

        }


        @Override
        public void sendInformation(final String infomation) {

            ((Activity)mContext).runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    DebugToast.show(mContext,infomation, 0);
                }
            });
        }


        @Override
        public void loginFinished(int connectStatus, QCL_Session session, QBW_CommandResultController response) {
            // Login results are forwarded only to mLoginListener. With no listener set, they are
            // dropped.
            if (mLoginListener != null)
                mLoginListener.loginFinished(connectStatus, session, response);
        }

        @Override
        public void notifyTwoStepVerification(boolean isEnabled) {
            if (mLoginListener != null)
                mLoginListener.notifyTwoStepVerification(isEnabled);
        }
        @Override
        public void updateServerAsForceSSL(QCL_Server server) {
            if (mLoginListener != null)
                mLoginListener.updateServerAsForceSSL(server);

        }

        @Override
        public void notifyBatteryInfo(final String bat_level, final String bat_state) {
            // A non-numeric level throws NumberFormatException, which is caught and logged, and no
            // dialog is shown.
            try {
                int batterylevel = 0;
                // A null or empty level counts as 0, which shows the 7% warning when not charging.
                if (bat_level != null && !bat_level.equals("")) {
                    batterylevel = Integer.parseInt(bat_level);
                }

                boolean bat_state_value = false;

                if (bat_state != null && !bat_state.equals("")) {
                    // Any state other than "0" counts as charging and suppresses both warnings.
                    bat_state_value = !bat_state.equals("0");
                }
                if (!bat_state_value) {
                    // Levels 8 to 20 show the remaining percent, for example "15" shows 15. Levels
                    // of 7 or less show the copy/upload restriction instead.
                    if (batterylevel <= 20 && batterylevel > 7) {
                        if (mContext != null) {
                        QBU_DialogManagerV2.showMessageDialog(mContext,
                                        mContext.getString(R.string.low_battery_please_connect_your_charger),
                                        String.format(mContext.getString(R.string.battery_remaining), bat_level));
                        }
                    } else if (batterylevel <= 7){
                        if (mContext != null){
                            QBU_DialogManagerV2.showMessageDialog(mContext,
                                            mContext.getString(R.string.low_battery_please_connect_your_charger),
                                            mContext.getString(R.string.you_cannot_copy_or_upload_when_there_is_less_than_7_of_battery_remaining));
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }
    class ListViewVolumeListOnItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position past the end of the volume list clears the selection rather than
            // throwing.
            if (position<mCommandResultController.getVolumeInfoArrayList().size()){
                mSelectVolumeNo = mCommandResultController.getVolumeInfoArrayList().get(
                        position).getVolumeNumber();
            }else{
                mSelectVolumeNo ="";
            }

            // Installs the station whether or not a volume was found at that position.
            installStation(0, false, false, mLoginStatusListener);
        }
    }
    class ListViewLoginMethodsOnItemClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
                                int position, long paramLong)
        {
            // Positions are keys into mSelectMap. Positions at or above its size are ignored.
            if (position < mSelectMap.size()){
                // The user is asked for credentials first when the password is not remembered
                // ("0") or the username is empty. Otherwise the chosen connection starts at once.
                if (mSelServer.getDoRememberPassword().equals("0") || mSelServer.getUsername().isEmpty()){
                    showEditUserPsDlg(mSelectMap.get(position));
                }else{
                    DebugLog.log("mSelectMap.get(position).connect()");
                    mSelectMap.get(position).connect();
                }
            }
        }

    }

    // Status codes for which the station cannot be installed.
    private boolean isStationNotEnableInstall(int statusCode){
        return statusCode == 13 || statusCode == 14 || statusCode == 15 || statusCode == 17
                || statusCode == 18 || statusCode == 19 || statusCode == 36 || statusCode == 97
                || statusCode == 20 || statusCode == 21 || statusCode == 22 || statusCode == 37
                || statusCode == 98 || statusCode == 32 || statusCode == 33 || statusCode == 35
                || statusCode == 34 || statusCode == 87 || statusCode == 83 || statusCode == 82
                || statusCode == 81 || statusCode == 89 || statusCode == 84 || statusCode == 85
                || statusCode == 43 || statusCode == 42 || statusCode == 88 || statusCode == 51
                || statusCode == 101 || statusCode == 100 || statusCode == 99;
    }

    /**
     * Shows and dismisses a single loading dialog. A Back press can start an optional cancel
     * thread.
     */
    private class LoadingDialogHandler extends Handler {
        private Dialog loadingDialog = null;
        private Thread onCanceledThread = null;

        @Override
        public void handleMessage(Message msg) {
            // Messages are acted on only on the main looper. On any other looper they are silently
            // ignored.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case 0: // dismiss loading dialog
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                        // Clearing the cancel thread here keeps a later dialog from starting a
                        // thread left over from an earlier load.
                        loadingDialog = null;
                        onCanceledThread = null;
                        break;
                    case 1: // show loading dialog
                        // Never stacks a second loading dialog over one that is still showing.
                        if (loadingDialog == null || !loadingDialog.isShowing()) {
                            loadingDialog = QBU_DialogManagerV2.showTransparentDialog(mContext,
                                    false, true, "", new Dialog.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // The cancel thread starts at most once. It is cleared in
                                    // finally, so a second Back press does nothing. A thread that
                                    // was already started throws IllegalThreadStateException,
                                    // which is ignored.
                                    if (keyCode == KeyEvent.KEYCODE_BACK
                                            && onCanceledThread != null) {
                                        try {
                                            onCanceledThread.start();
                                        } catch (IllegalThreadStateException e) {
                                            // ignore
                                        } finally {
                                            onCanceledThread = null;
                                        }
                                    }
                                    // Returning false leaves the Back key to the dialog's default
                                    // handling.
                                    return false;
                                }
                            });
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            }
                        }
                        break;
                }
            }
        }

        /**
         * Must be set before Back is pressed to take effect. It is reset to null whenever the
         * dialog is dismissed through message 0.
         */
        public void setOnCanceledThread(Thread onCanceledThread) {
            this.onCanceledThread = onCanceledThread;
        }
    }
}
