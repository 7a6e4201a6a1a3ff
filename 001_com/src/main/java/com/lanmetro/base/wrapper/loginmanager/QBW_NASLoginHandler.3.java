package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_NASControlInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.search.udp.protocol.QCL_Protocols;
import com.lanmetro.common.library.search.udpsearch.QCL_PacketReceivedEvent;
import com.lanmetro.common.library.search.udpsearch.QCL_PacketReceivedEventParam;
import com.lanmetro.common.library.search.udpsearch.QCL_UDPControllPoint;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.Map;

public class QBW_NASLoginHandler {

    /**
     * Static, so every constructor overwrites it. All handlers share the value from the most
     * recently created one.
     */
    private static int buildOemType = 1;

    private QBW_LoginStatusListener mLoginStatusListener;
    private HandlerThread		mParsePacketHandlerThread 	= null;
    private Handler 			mParsePacketHandler 		= null;
    /**
     * One controller is shared by login, install, enable and the error dialogs. Its error code and
     * last connection IP and port carry across them.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);
    private View				mView						= null;
    private Context				mContext					= null;

    private QCL_Server			mSelServer					= null;
    private QCL_Session			mNewSession					= null;
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    /**
     * Stays true until a reply from the selected server's MAC arrives.
     */
    boolean mUseNewIP = true;

    private String 				mNewIP						= "";
    private QCL_UDPControllPoint mUDPControllPoint 				= null;
    private QBW_AuthenticationAPI mAuthAPI 						= null;
    private QCL_IPInfoItem 		mIPInfoItem 					= null;
    private int 				mLaunchFrom 					= 1;
    private String 				mSelectVolumeNo 				= "";

    boolean supportRedirect = false;
    /*
     * QBW_NASLoginHandler builder
     */
    public static class Builder{
        private Context context = null;
        // optional parameters
        private QBW_AuthenticationAPI authAPI = null;
        private int launchFrom = 1;
        private int buildOemType = 1;
        boolean supportRedirect = false;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI authAPI){
            this.authAPI = authAPI;
            return this;
        }

        public Builder setOemType(int oemType){
            buildOemType = oemType;
            return this;
        }

        public Builder setLaunchBehavior(int launchFrom){
            this.launchFrom = launchFrom;
            return this;
        }

        public Builder setSupportRedirect(boolean isSupportRedirect){
            this.supportRedirect = isSupportRedirect;
            return this;
        }

        public QBW_NASLoginHandler create(){
            return new QBW_NASLoginHandler(this);
        }
    }

    private QBW_NASLoginHandler(Builder builder){
        mContext        = builder.context;
        mAuthAPI        = builder.authAPI;
        mLaunchFrom     = builder.launchFrom;
        // Copies the Builder's own buildOemType into the shared static field. Creating a second
        // handler changes the value the first one sees.
        buildOemType    = builder.buildOemType;
        supportRedirect = builder.supportRedirect;

        // init QBW_SessionManager singleton object
        QBW_SessionManagerConfiguration mgrConfig = new QBW_SessionManagerConfiguration.Builder(mContext)
                                                  .setAuthenticationAPI(mAuthAPI)
                                                  .setSupportRedirect(supportRedirect)
                                                  .seLoginStatusListener(mNASLoginHandlerListener)
                                                  .build();

        // The session manager is a singleton, so each new handler re-inits it with its own
        // mNASLoginHandlerListener. Login status then goes to the most recently created handler's
        // listener.
        QBW_SessionManager.getSingletonObject().init(mgrConfig);

        if (null == mParsePacketHandlerThread && null == mParsePacketHandler) {
            mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
            mParsePacketHandlerThread.start();
            mParsePacketHandler = new Handler(mParsePacketHandlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    QCL_PacketReceivedEventParam eventParam = (QCL_PacketReceivedEventParam) msg.obj;
                    if (null == eventParam) return;
                    byte[] reciveData = eventParam.getByteArrayData();
                    if (null == reciveData) return;
                    String localIP = eventParam.getLocalAddress();
                    localIP = localIP.substring(localIP.indexOf("/") + 1, localIP.length());
                    // The packet header separates MAC bytes with "-", e.g. "aa-bb-cc-dd-ee-ff". It
                    // becomes "aa:bb:cc:dd:ee:ff" so it can be compared with getMAC0() ignoring
                    // case.
                    String mac = QCL_Protocols.getCmdHeaderMacAddress(reciveData).replaceAll("-", ":");
                    // Replies from other devices are ignored. mSelServer must be set before any
                    // packet reaches this handler.
                    if(mSelServer.getMAC0().compareToIgnoreCase(mac) == 0){
                        // Reset before the scan, so the outcome reflects only this reply.
                        mNewIP = "";
                        mUseNewIP = false;
                        boolean isExist = false;

                        // Matches against the map's values, not its keys.
                        for(Map.Entry<String, String> e: mSelServer.getLocalIP().entrySet()){
                            if(e.getValue().equals(localIP)){
                                isExist = true;
                                break;
                            }
                        }
                        // An unknown address is recorded as the new IP and the search keeps
                        // running. The search stops only once a reply comes from an address the
                        // server already lists.
                        if (!isExist){
                            mUseNewIP = true;
                            mNewIP = localIP;
                            if(null != mCommandResultController){
                                mCommandResultController.setNewIP(mNewIP);
                            }
                            DebugLog.log("!!!!!! get new IP " + mNewIP);
                        }else if(mUDPControllPoint != null){
                            mUDPControllPoint.asyncStop();
                            // Cleared after stopping so stopUDPthread does not stop it a second
                            // time.
                            mUDPControllPoint = null;
                        }
                    }
                }
            };
        }
    }

    /*
     * release resource
     */
    public void release() {
        // Only drops the context. The UDP search and parse thread keep running until stopUDPthread
        // is called.
        mContext = null;
    }

    /*
     * cancel login
     */
    public void cancel(){
        // cancel() on the controller is called only once, however many times this method runs.
        if (!mCommandResultController.isCancelled()){
            mCommandResultController.cancel();
        }
    }

    /*
     * get error code
     */
    public int getErrorCode() {
        return mCommandResultController.getErrorCode();
    }

    /*
     * get login process time
     */
    public long getLoginProcessTime(){
        return mCommandResultController.getLoginProcessTime();
    }

    public void stopUDPthread() {
        if (mUDPControllPoint != null) {
            mUDPControllPoint.asyncStop();
            mUDPControllPoint = null;
        }

        if (null != mParsePacketHandler && null != mParsePacketHandlerThread) {
            mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
            mParsePacketHandler = null;
            // The handler field is nulled before the looper quits. The packet callback checks it,
            // so it stops posting to a dead looper.
            HandlerThread handlerThread = mParsePacketHandlerThread;
            mParsePacketHandlerThread = null;
            handlerThread.getLooper().quit();
        }
    }

    /**
     * mContext must be an Activity, because the dialog is posted to its UI thread.
     */
    private void alarmWithTitle(
            final LoginServerStatusListener listener,
            final String title,
            final String message,
            final int btnString,
            final boolean retFail,
            final View view) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder abldr = new AlertDialog.Builder(mContext);
                // An empty or null title is skipped, so alarm() shows a dialog with a message
                // only.
                if(null != title && false == title.isEmpty()){
                    abldr.setTitle(title);
                }
                abldr.setMessage(message);
                abldr.setPositiveButton(mContext.getResources().getString(btnString), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Code 52 is reported only when retFail is set. Otherwise the button just
                        // closes the dialog.
                        if(retFail){
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                        }
                    }
                });
                abldr.create().show();
            }
        });
    }

    private void alarm(final LoginServerStatusListener listener,
                       final String message, final int btnString, final boolean retFail,
                       final View view) {
        alarmWithTitle(listener, "", message, btnString, retFail, view);
    }

    private void alarmQtscloudLicenseInvailed(final LoginServerStatusListener listener, final boolean retFail, final View view) {
        String title = mContext.getResources().getString(R.string.no_license_or_the_license_is_expired);
        String msg   = mContext.getResources().getString(R.string.login_on_computer_to_check_the_license_status);
        alarmWithTitle(listener, title, msg, R.string.dismiss, retFail, mView);
    }

    /**
     * The two listed packages skip the volume query and install at once. Others query on a
     * background thread.
     */
    public void getVolumeForInstallStation(final int stationStatus, final boolean isShowErrorMsg, final boolean isReLogin, final QBW_LoginStatusListener listener){
        String vlinkAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
        if(vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qfile") ||
           vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qfilehd")){
            installStation(stationStatus, isShowErrorMsg, isReLogin, listener);
        }
        else{
            new Thread() {
                public void run() {
                    progressDialogHandler.sendEmptyMessage(8);
                    boolean isSelectableFlag = mAuthAPI.isInstallStationVolumeSelectable(mCommandResultController);
                    if(isSelectableFlag){
                        // Only the listener is stored here. installStation is not called on this
                        // path; the flow continues through progressDialogHandler message 7.
                        mLoginStatusListener = listener;
                        progressDialogHandler.sendEmptyMessage(7);
                    }
                    else{
                        progressDialogHandler.sendEmptyMessage(2);
                        installStation(stationStatus, isShowErrorMsg, isReLogin, listener);
                    }
                }
            }.start();
        }
    }

    private Thread mStartInstallStationThread = null;
    /**
     * The mStartInstallStationThread field doubles as a liveness flag. The final dispatch runs
     * only while it is non-null.
     */
    public void installStation(final int stationStatus, final boolean isShowErrorMsg, final boolean isReLogin, final QBW_LoginStatusListener listener){
        mStartInstallStationThread = new Thread(){
            boolean showErrorMsg = isShowErrorMsg;
            boolean reLogin      = isReLogin;
            public void run() {
                String vlinkAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
                // Installs only when status is not 5 and neither flag is set. Otherwise it goes
                // straight to the dispatch below using the flags passed in.
                if(stationStatus != 5 && !showErrorMsg && !reLogin){
                    progressDialogHandler.sendEmptyMessage(6);
                    if(vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qfile") ||
                       vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qfilehd")){
                        // The result is not checked on this path, so with both flags false it ends
                        // by reporting 50.
                        mAuthAPI.installStation(mNewSession, mSelectVolumeNo, mCommandResultController, progressDialogHandler);
                    }
                    else{

                        QCL_NASControlInfo nasControlInfo = new QCL_NASControlInfo.Builder()
                                .setConnectionIp(mCommandResultController.getLastConnectionIP())
                                .setConnectionPort(mCommandResultController.getLastConnectionPort())
                                .setServer(mSelServer)
                                .build();

                        boolean rs = mAuthAPI.installStation(nasControlInfo, mSelectVolumeNo, mCommandResultController, progressDialogHandler);

                        // Success does not report 50. It triggers a fresh UDP login instead.
                        if(rs){
                            reLogin = true;
                        }
                        else{
                            // Failure with no live thread field dismisses progress and reports 52
                            // directly, with no dialog.
                            if(null == mStartInstallStationThread){
                                progressDialogHandler.sendEmptyMessage(2);
                                listener.loginFinished(52, mNewSession, mCommandResultController);
                                return;
                            }
                            else{
                                showErrorMsg = true;
                            }
                        }
                    }
                    progressDialogHandler.sendEmptyMessage(2);
                }
                if(null != mStartInstallStationThread){
                    if(reLogin){
                        // The list is cleared before NASLoginWithUDP so the new login starts from
                        // an empty list.
                        mSelServer.cleanAlreadyConnectList();
                        NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, mIPInfoItem);
                    }
                    else if(false == showErrorMsg){
                        listener.loginFinished(50, mNewSession, mCommandResultController);
                    }
                    else if (showErrorMsg){
                        String showStationName = getStationNameByPackageName();
                        String tmpErrorStr = "";
                        // Error code 104 selects the no-network message. Either string is
                        // formatted with the station name.
                        if(mCommandResultController.getErrorCode() == 104){
                            tmpErrorStr = String.format(mContext.getResources().getString(R.string.query_installing_station_status_no_network), showStationName);
                        }
                        else{
                            tmpErrorStr = String.format(mContext.getResources().getString(R.string.failed_install_station), showStationName);
                        }
                        // retFail is true, so dismissing the dialog reports 52.
                        alarm(mNASLoginHandlerListener, tmpErrorStr, R.string.dismiss, true, mView);
                    }
                }
            }
        };
        mStartInstallStationThread.start();
    }

    /**
     * On the qfile/qfilehd path the result is not checked, so it always reports 50. On the other
     * path, success re-logs in and failure shows a dialog that reports 52.
     */
    public void enableStation(final QBW_LoginStatusListener listener){
        new Thread() {
            public void run() {
                // Holds only 0 (no failure) or 1 (enable failed).
                int enableFailed = 0;
                boolean needReLogin = false;
                progressDialogHandler.sendEmptyMessage(3);
                String vlinkAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
                if(vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qfile") ||
                   vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qfilehd")){
                    mAuthAPI.enableStation(mNewSession, mCommandResultController, progressDialogHandler);
                }
                else{
                    QCL_NASControlInfo nasControlInfo = new QCL_NASControlInfo.Builder()
                            .setConnectionIp(mCommandResultController.getLastConnectionIP())
                            .setConnectionPort(mCommandResultController.getLastConnectionPort())
                            .setServer(mSelServer)
                            .build();

                    if(!mAuthAPI.enableStation(nasControlInfo, mCommandResultController, progressDialogHandler)){
                        enableFailed = 1;
                    }
                    else{
                        enableFailed = 0;
                        needReLogin = true;
                    }
                }
                progressDialogHandler.sendEmptyMessage(2);
                if(needReLogin == true){
                    mSelServer.cleanAlreadyConnectList();
                    NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, mIPInfoItem);
                }
                else if(enableFailed == 0 ){
                    listener.loginFinished(50, mNewSession, mCommandResultController);
                }
                else if (enableFailed == 1 ){
                    String showStationName = getStationNameByPackageName();
                    String tmpErrorStr = String.format(mContext.getResources().getString(R.string.failed_enable_station), showStationName);
                    alarm(mNASLoginHandlerListener, tmpErrorStr, R.string.dismiss, true, mView);
                }
            }
        }.start();
    }

    private Thread mInstallStationThread = null;
    /**
     * Checks the install status first. If an install is already in progress (1, 2 or 3), it waits
     * for that install instead of asking the user.
     */
    protected void showInstallStationConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server ,final String message ){
        mLoginStatusListener = listener ;

        mInstallStationThread = new Thread() {
            boolean reLogin      = false;
            boolean showErrorMsg = false;
            int stationStatus = 0;

            public void run() {
                stationStatus = mAuthAPI.getStationInstallStatus(mCommandResultController);
                if(stationStatus == 1 ||
                   stationStatus == 3 ||
                   stationStatus == 2){
                    progressDialogHandler.sendEmptyMessage(9);

                    // poll the install status until it leaves the in-progress states
                    while (stationStatus == 1 ||
                           stationStatus == 3 ||
                           stationStatus == 0 ||
                           stationStatus == 2){
                        DebugLog.log("showInstallStationConfirmDlg: " + stationStatus);
                        stationStatus = mAuthAPI.getStationInstallStatus(mCommandResultController);
                        // Status 5 leaves at once, without the 3-second sleep.
                        if(stationStatus == 5){
                            break;
                        }
                        try {
                            progressDialogHandler.sendEmptyMessage(10);
                            Thread.sleep(3000L);
                        }
                        catch (Exception e) {
                        }
                    }
                    if(stationStatus == 5){
                        reLogin = true;
                        // With reLogin true, installStation skips the install and goes straight to
                        // a new UDP login.
                        installStation(stationStatus, showErrorMsg, reLogin, listener);
                        // installStation runs on its own thread and returns at once, so this
                        // message is sent before that work finishes.
                        progressDialogHandler.sendEmptyMessage(2);
                        return;
                    }
                    // Any end state other than 5 makes installStation show the failure dialog
                    // only.
                    showErrorMsg = true;
                    installStation(stationStatus, showErrorMsg, reLogin, listener);
                    progressDialogHandler.sendEmptyMessage(2);
                    return;
                }

                if(null != mInstallStationThread){
                    // Volume selection is offered only when the firmware string is non-empty and
                    // passes the "4.2.1" check. An empty string is never parsed.
                    final boolean supportVolumeSelection = !server.getFWversion().isEmpty()
                             && QCL_FirmwareParserUtil.validNASFWversion("4.2.1", server.getFWversion());
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(mContext)
                            .setMessage(message)
                            .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the previous result so an old error code cannot pick
                                    // the wrong failure message in installStation.
                                    mCommandResultController.reset();
                                    dialog.dismiss();
                                    if(supportVolumeSelection){
                                        getVolumeForInstallStation(stationStatus, showErrorMsg, reLogin,listener);
                                    }
                                    else{
                                        installStation(stationStatus, showErrorMsg, reLogin, listener);
                                    }
                                }

                            })
                            .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Cancel and back both drop the new session and report 52.
                                    QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                    listener.loginFinished(52, mNewSession, mCommandResultController);

                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                                }
                            }).create().show();
                        }
                    });
                }
            }
        };
        mInstallStationThread.start();
    }

    /**
     * Runs on the UDP search's callback thread and only hands the packet to the parse thread.
     * Packets that arrive after stopUDPthread are dropped because mParsePacketHandler is null.
     */
    private QCL_PacketReceivedEvent mUDPPacketReceivedEvent = new QCL_PacketReceivedEvent() {

        @Override
        public void fire(QCL_PacketReceivedEventParam eventParam) {
            if(null == eventParam) return;
            Message msg = Message.obtain();
            if(null == msg) return ;
            msg.what = 0;
            msg.obj = eventParam;
            if(null != mParsePacketHandler){
                mParsePacketHandler.sendMessage(msg);
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * that thread needs a Looper. msg.what 1 turns on the QID variant, and msg.obj must be a
     * LoginServerStatusListener.
     */
    private Handler showErrorMessageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            try {
                boolean showQID = (msg.what == 1) ? true : false;
                LoginServerStatusListener listener = (LoginServerStatusListener)msg.obj;
                // Launch mode 2 uses the edit-mode dialog, 1 the login dialog, and 3 reports 51
                // with no dialog. Any other value uses the generic dialog.
                if(mLaunchFrom == 2){
                    showEditModeUsernamePasswordErrorDlg(listener, mSelServer, showQID);
                    return;
                }
                if(mLaunchFrom == 1){
                    showLoginUsernamePasswordErrorDlg(listener, mSelServer, showQID);
                }
                else if(mLaunchFrom == 3){
                    mNewSession.setServer(mSelServer);
                    listener.loginFinished(51, mNewSession, mCommandResultController);
                }
                else{
                    showUsernamePasswordErrorDlg(listener, mSelServer, showQID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
    };

}
