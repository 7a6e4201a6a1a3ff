package com.lanmetro.base.wrapper.loginmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.search.udpsearch.QCL_UDPControllPoint;
import java.util.HashMap;

public class QBW_NASLoginHandler {

    /**
     * Result codes handed to the login listener. Callers compare these values, so each must stay
     * distinct.
     */
    public static final int LOGIN_SUCCESS = 50;

    public static final int LOGIN_FAIL = 51;
    public static final int LOGIN_CANCEL = 52;
    public static final int LOGIN_GOTO_EDIT_UNKNOWN_ERROR = 53;
    public static final int LOGIN_GOTO_EDIT_USERPASSWORD_ERROR = 54;
    public static final int LOGIN_SAVE_ANYWAY = 55;
    public static final int LOGIN_QSYNC_DEVICE_WIPED = 56;

    public static final int LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN = 60;
    public static final int LOGIN_FAIL_TOKEN_EXPIRED = 61;

    public static final int TWO_STEP_VERIFY_BY_CODE = 0;
    public static final int TWO_STEP_VERIFY_BY_ANSWER = 1;
    public static final String MYCLOUDNAS_LOWER_CASE = "mycloudnas";
    public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";

    /**
     * The public and private PROGRESS_DIALOG_ codes share one numbering, 1 to 13 with no repeats.
     * A new code must avoid both sets.
     */
    public static final int PROGRESS_DIALOG_ENABLEING_STATION = 3;

    public static final int PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS = 10;
    public static final int PROGRESS_DIALOG_UPDATE_MMC_INSTALLING_STATUS = 11;
    public static final int PROGRESS_DIALOG_ENABLEING_MMC = 12;
    public static final int PROGRESS_DIALOG_UPDATE_ENABLEING_STATUS = 13;
    // Handler message
    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;
    private static final int PROGRESS_DIALOG_ENABLEING_WEB_SERVER = 4;
    private static final int PROGRESS_DIALOG_SEND_REQUEST = 5;
    private static final int PROGRESS_DIALOG_INSTALLING_STATION = 6;
    private static final int PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME = 7;
    private static final int PROGRESS_DIALOG_SUPPORT_SELECT_VOLUME = 8;
    private static final int PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION = 9;

    private static final String LOGIN_METHOD = "login_method";
    /**
     * Loading dialog codes are separate from the PROGRESS_DIALOG_ numbering, so 1 here may equal
     * PROGRESS_DIALOG_SHOW.
     */
    private static final int LOADING_DIALOG_DISMISS = 0;
    private static final int LOADING_DIALOG_SHOW = 1;
    public static final int FROM_APP_LOGIN = 1;
    public static final int FROM_EDIT_SERVER = 2;
    public static final int FROM_MANUAL_LOGIN = 3;
    private static final String LOGIN_HOST_NAME_INFO = "host_name";
    public static final int FROM_CHOOSE_PHOTO_AUTO_UPLOAD_SERVER = 4;
    public static final int showconfirmdlg = 1;
    private static final String GOOGLE_AUTHENTICATOR_PACKAGE_NAME = "com.google.android.apps.authenticator2";
    private static int buildOemType = 1;
    private AlertDialog mLoginDialog = null;
    private Thread mLoginThread = null;
    private HandlerThread mParsePacketHandlerThread = null;
    private Handler mParsePacketHandler = null;
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);
    private View mView = null;
    private Context mContext = null;
    private QCL_Server mSelServer = null;
    private QCL_Session mNewSession = null;
    private QCL_Session mNewSessionTwoStepVerification = null;
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    private QBW_LoginStatusListener mLoginStatusListener = null;
    private QBW_LoginStatusListener mLoginListener = null;

    private EditText mUserNameEditText = null;
    private EditText mUserPasswordEditText = null;

    private Dialog mEditDialog = null;
    boolean mUseNewIP = true;
    private String mNewIP = "";

    private Handler mHandler = new Handler();
    private QCL_UDPControllPoint mUDPControllPoint = null;

    /**
     * Maps an integer key to the connect action for that choice. A second put with the same key
     * replaces the earlier action.
     */
    private HashMap<Integer, doSelectConnectType> mSelectMap = new HashMap<Integer, QBW_NASLoginHandler.doSelectConnectType>();

    private TextView mTextViewConnectionType = null;
    private TextView mTextViewConnectTo = null;
    private long mStartTime = 0;
    private long mEndTime = 0;
    private QBW_AuthenticationAPI mAuthAPI = null;
    private QCL_IPInfoItem mIPInfoItem = null;
    private String hostFullName = "";
    private int mLaunchFrom = FROM_APP_LOGIN;

    private boolean mIsUserNamePasswordError = false;
    private AlertDialog mLoginErrorAlertDlg = null;
    private AlertDialog mQidSuggestLoginDialog = null;
    private boolean mLoginTryTutkOnly = false;
    // 2 step verify
    private EditText mEditTextSecurityCode = null;
    private TextView mTextViewSecurityQuestion = null;
    private EditText mEditTextSecurityAnswer = null;
    private String securityQuestion = "";
    private boolean isFirstTryTwoStep = true;
    private String lastDisplayMessage = "";
    private String mSelectVolumeNo = "";
    boolean supportRedirect = false;


    // Stops the UDP search thread.
    private Runnable waitResultRunnable = new Runnable() {
        @Override
        public void run() {
            stopUDPthread();
        }
    };

    // Cancel button.
    private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The UDP search is stopped first, before the pending command and the login thread, on
            // every cancel path.
            stopUDPthread();

            // Cancel the pending command.
            if (mCommandResultController != null) {
                mCommandResultController.cancel();
            }

            // Interrupting only asks the login thread to stop. It may keep running until it checks
            // its interrupt flag or leaves a blocking call, so LOGIN_CANCEL can be reported before
            // the thread has ended.
            mLoginThread.interrupt();
            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
            // The cancel result goes out after the dialog dismiss message is queued. It carries
            // whatever mNewSession holds at that moment, which is still null if no session was
            // made yet.
            mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
        }
    };
    private LoadingDialogHandler mLoadingDialogHandler = new LoadingDialogHandler();

    /**
     * One connect action per selectable connection type, kept in mSelectMap.
     */
    public interface doSelectConnectType {
        public void connect();
    }
}
