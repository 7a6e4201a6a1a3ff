/*
 * Lets the user add or edit a saved NAS server record and then log in to it. initMainFrameControl
 * fills the form from SelServer and the launch extras. The action-bar buttons read the form back
 * through getServerEditText, which posts to handDone so that onDone writes mServer and calls
 * serverlogin. Login results arrive in AuthLoginListener and reach the UI through Handler fields
 * such as loginHandler and updateErrorIconHandler. mServer is the working copy and mOriginalServer
 * holds the record as loaded; where they differ, the code clears tokens, connection history, sync
 * folder info or offline files.
 */
package com.zendavel.qsyncpro.editserver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.IntentDef;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.ThreadMigrateSameNas;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;
import com.zendavel.qsyncpro.nasfilelist.IThreadCallback;
import com.zendavel.qsyncpro.qid.QidControllerManager;
import com.zendavel.qsyncpro.serverlogin.ServerLoginActivity;
import com.zendavel.qsyncpro.serverlogin.SyncFolderInfoController;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin2;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.dbcontroller.QCL_PreDownloadListController;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_GoogleAuthenticatorAutoPasteUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EditServerActivity extends CommonActionBarActivity {
    public final static boolean isShowDeleteServerButton = false;
    /**
     * Values for the "type" extra set by createIntentByType. setErrorMark locks form fields
     * according to the value. onCreateOptionsMenu shows the action_edit item in place of the Login
     * item for TYPE_LOCK_SOME_FIELDS and TYPE_MODIFY_NAS. loginFinished branches into migration or
     * same-NAS checks for TYPE_MIGRATE_NAS and TYPE_MODIFY_NAS.
     */
    public static final int TYPE_LOCK_SOME_FIELDS = 3;
    public static final int TYPE_MIGRATE_NAS = 4;
    public static final int TYPE_MODIFY_NAS = 5;
    private Context currentContext = null;
    private EditText serverNameEditText = null;
    private EditText serverHostEditText = null;
    private EditText userNameEditText = null;
    private EditText userPasswordEditText = null;
    private LinearLayout domainLinearLayout = null;
    private TextView serverLocalEditText = null;
    private TextView serverMycloudEditText = null;
    private TextView serverDDNSEditText = null;
    private TextView serverExternalEditText = null;
    private TextView mTextViewSSL = null;
    private TextView mTextViewGuestLogin = null;
    private CheckBox rememberPasswordBox = null;
    private EditText webdavPort = null;
    private CheckBox useSSLBox = null;
    private CheckBox mCheckBoxGuestLogin = null;
    private LinearLayout linearLayoutWebDav = null;
    /**
     * True while a login started by serverlogin is pending. AuthLoginListener posts to
     * loginHandler only when the flag is still set. loginHandler clears it after handling, so a
     * result that arrives later cancels its command instead of opening screens.
     */
    private boolean logingFlag = false;
    /**
     * Session from the last successful loginFinished. loginHandler checks its sid to tell success
     * from failure.
     */
    private QCL_Session session = null;
    /**
     * Host text as loaded. getServerEditText compares the raw field text with it to set
     * oldServerHost, and that flag decides whether the domain info is carried over and whether
     * sync folder info is dropped after login.
     */
    private String serverHostOrig = "";
    /**
     * Working copy that the form and the listeners edit. It gets replaced by cleanSever after a
     * host change, by the stored record after a QID login returns, and by the re-read record when
     * loginFinished has to create a new row.
     */
    private QCL_Server mServer = new QCL_Server();
    private QCL_Server mOriginalServer = new QCL_Server();//server previous modification
    /**
     * Starts as the addServer extra. doAddEvent and doEditEvent overwrite it. When true, onDone
     * writes the record itself and a failed login deletes the row it created.
     */
    private boolean mAddServer = false;
    /**
     * Validation result of getServerEditText. Any missing required field clears it, and the
     * collected messages are then shown instead of saving.
     */
    private boolean checkFlag = true;
    /**
     * Values read from the form by getServerEditText and passed to setServerInfo in onDone. They
     * are fields, so a field that a later attempt does not assign keeps its value from the earlier
     * attempt; the domain values are one example.
     */
    private String serverName = "";
    private String serverHost = "";
    private String userName = "";
    private String userPassword = "";
    private String rememberPassword = "";
    private String port = "";
    private String useSSL = "";
    private HashMap<String, String> local_ips = new HashMap<>();
    private String mycloudnas = "";
    private String ddns = "";
    private String external_ip = "";
    private String loginRefresh = "";
    private String webDavport = "";
    //if ip(domain) is the same ==> true
    private boolean oldServerHost = true;
    /**
     * Command controller returned by the last loginFinished. The domain-list thread reuses it, and
     * loginHandler cancels it when a result arrives after logingFlag was cleared.
     */
    private QBW_CommandResultController mCommandResultController = null;
    private CheckBox checkBoxLoginImmediately = null;
    private QBW_NASLoginHandler mNasLoginHandler = null;
    /**
     * Set in serverlogin and in loginHandler. They are used only to log and toast the login
     * duration, e.g. a start of 1000 and an end of 3500 give "2500ms".
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * Initial text of the WebDAV port field. The field row is hidden unless
     * SystemConfig.WEBDAV_TURNON is set, and fillPortInfo later overwrites the text with the LAN
     * port.
     */
    private static final String WEBDAV_SSLOFF = "80";
    private static final String WEBDAV_SSLON = "8081";
    /**
     * String flags stored on QCL_Server for the remember-password and SSL settings: "1" means on
     * and "0" means off.
     */
    private static final String requestON = "1";
    private static final String requestOFF = "0";

    private TextView mMyqnapcloudText = null;
    private LinearLayout mAutoportLinearLayout = null;
    private LinearLayout mNicknameLinearLayout = null;
    private CheckBox mUseAutoPortBox = null;
    private EditText mInternalPortEditText = null;
    private EditText mExternalPortEditText = null;
    private FrameLayout mGotoAdvancedFrame = null;
    /**
     * Cloud host shown under the host field. The host watcher builds it from a short name, and
     * onDone copies it into mServer only when adding. It is empty when the typed host does not
     * take the cloud suffix.
     */
    private String mMyQNAPcloudTemp = "";
    private boolean mFirstChange = true;
    private ScrollView mEditNasWidget = null;
    private boolean mUseAutoPort = true;
    /**
     * Mirrors the SSL checkbox through portChange. mPortFocusChangeListener uses it to choose the
     * hint text of a port field when that field loses focus.
     */
    private boolean mUseSSLConnect = false;
    /**
     * Position of the port-priority spinner, in the item order of initUserPortPriority: 0 LAN
     * first, 1 internet first, 2 LAN only, 3 internet only. getServerEditText uses it to pick
     * which advanced field becomes the port, and onDone stores it on the server.
     */
    private int mUserUseInputPortMode = 0;
    /**
     * Advanced-field values captured by getServerEditText on each save. onDone writes them to the
     * server whatever the auto-port state.
     */
    private String mUserInputInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private String mUserInputExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private TextView mUserInputInternalPortInfo = null;
    private TextView mUserInputExternalPortInfo = null;
    /**
     * Set when adding, or when SelServer was created from QID data. It enables the show-password
     * toggle and lets gotoAdvancedSetting fill the ports from SelServer. The host watcher clears
     * it once the typed host no longer takes the cloud suffix.
     */
    private boolean mAddServerFromAutoSearch = false;

    private Button mBtnGotoAdvanceSetting = null;
    private Button mBtnGotoSimpleSetting = null;
    private TextView mServerNameEditTitle = null;
    private TextView mServerHostEditTitle = null;
    private TextView mUserNameEditTitle = null;
    private TextView mUserPasswordEditTitle = null;
    private TextView mShowPasswordDetail = null;
    private EditText mPortSimple = null;
    private String mTempPasswrd = "";
    private LinearLayout mHostTitleAllAreaLinearLayout = null;
    private LinearLayout mUsernameTitleAllAreaLinearLayout = null;
    private LinearLayout mUserpdTitleAllAreaLinearLayout = null;
    private Spinner mHostUsePortBySpinner = null;
    /**
     * True while the password field has focus. The password watcher replaces the saved password
     * only while this is set.
     */
    private boolean mPasswordGetFocus = false;
    private TextView mUseAutoPortText = null;
    /**
     * Character from the last edit of a hidden saved password. It becomes the whole new password
     * after the first keystroke.
     */
    private String mPasswordTemp = "";
    private LinearLayout mHostSelectPortAllAreaLinearLayout = null;
    private TextView mMoreDetail = null;
    private LinearLayout mAutoPortSimpleArea = null;
    private LinearLayout mAutoPortAdvanceArea = null;
    private boolean mInitCompleted = false;
    /**
     * Code last applied by setErrorMark. A failed login other than codes 53 and 54 re-marks with
     * it when it is above ERROR_USERNAME_PASSWORD; otherwise the marks are cleared with 0.
     */
    private int mErrorCode;
    /**
     * Codes for the errorCode extra and setErrorMark. ERROR_UNKNOWN marks host, user and password,
     * and the auto-port label when no cloud host is known. ERROR_USERNAME_PASSWORD marks user and
     * password only and moves focus to the user name.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_USERNAME_PASSWORD = 2;
    /**
     * Clipboard helper for the two-step code. While isShowDlg is set, onResume and onPause forward
     * the lifecycle to it so that a newly copied code can be pasted into the login handler.
     */
    private QCL_GoogleAuthenticatorAutoPasteUtil mGoogleAuthenticatorAutoPasteCtrl = new QCL_GoogleAuthenticatorAutoPasteUtil();
    private boolean isShowDlg = false;
    public static final String ACTION_EDITSERVER = "editserver";

    /**
     * Preference file and key under which checkAutoBackupContacts stores the BSSID of the current
     * Wi-Fi after a successful login to a server for which isQGenie() is true.
     */
    private final String CONNECTED_WIFI_MAC = "connected_wifi_mac";
    private final String LAST_WIFI_MAC = "last_wifi_mac";
    /**
     * User name as loaded. doEditEvent compares the field with it to ask whether offline files and
     * folder sync should be cancelled. A mismatch sets oldUserName false, and the login path then
     * deletes the server's sync folder info.
     */
    private String userNameOrig = "";
    private boolean oldUserName = true;
    /**
     * Value of the "type" extra, 0 when the extra is absent, so createIntent launches match none
     * of the TYPE_ constants.
     */
    private int mType;
    private Thread updateDomainListThread;
    /**
     * Screen opened after a successful login, or directly when there is no network.
     */
    private Class<?> mRedirectClass = FolderSyncActivity.class;
    /**
     * True when SelServer was null at start. onDone then marks the new record with
     * setTryDefaultPort(true).
     */
    private boolean mManualAdd = false;
    /**
     * Cleared by the Save action (action_edit). A successful login then finishes without opening
     * mRedirectClass or showing the login toast.
     */
    private boolean isGotoRedirectPage = true;

    /**
     * Builds the launch intent for add or edit. errorCode should be one of the ERROR_ constants;
     * setErrorMark applies it at the end of initMainFrameControl. The type extra is not set here,
     * so mType reads 0.
     */
    public static Intent createIntent(Context context, QCL_Server server, boolean addserver, int errorCode) {
        Intent intent = new Intent();
        intent.setClass(context, EditServerActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("addServer", addserver);
        intent.putExtra("errorCode", errorCode);

        return intent;
    }

    /**
     * Like createIntent but passes one of the TYPE_ constants. errorCode then reads 0, and
     * setErrorMark falls through to the mType branches, which lock the chosen fields.
     */
    public static Intent createIntentByType(Context context, QCL_Server server, boolean addserver, int type) {
        Intent intent = new Intent();
        intent.setClass(context, EditServerActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("addServer", addserver);
        intent.putExtra("type", type);

        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views, fills the form from SelServer or sets up an empty manual add, normalizes
     * the ports, installs the watchers, then sets focus and error marks. The SSL and auto-port
     * checkbox listeners are attached before any setChecked call, so loading already runs
     * fillPortInfo and the auto-port enable logic. The host, password and simple-port watchers are
     * attached after the initial setText calls, so loading does not trigger them. Returns true
     * once set up.
     */
    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);

        serverNameEditText = (EditText) findViewById(R.id.server_name_edit);
        mServerNameEditTitle = (TextView) findViewById(R.id.server_name_title);

        serverHostEditText = (EditText) findViewById(R.id.server_host_edit);
        mServerHostEditTitle = (TextView) findViewById(R.id.server_host_title);
        mNicknameLinearLayout = (LinearLayout) findViewById(R.id.layout_server_name_edit);

        mUserNameEditTitle = (TextView) findViewById(R.id.textView_UserNameElementTitle);
        mUserPasswordEditTitle = (TextView) findViewById(R.id.textView_UserPasswordElementTitle);

        userNameEditText = (EditText) findViewById(R.id.user_name_edit);
        userPasswordEditText = (EditText) findViewById(R.id.user_password_edit);
        rememberPasswordBox = (CheckBox) findViewById(R.id.remember_password_checkbox);

        // The login-immediately row is set GONE, but its checkbox is checked in both branches
        // below, so onDone goes on to log in after saving.
        View viewLoginImmediately = findViewById(R.id.LoginImmediately);
        if (viewLoginImmediately != null) {
            viewLoginImmediately.setVisibility(View.GONE);
        }

        // The remember-password row is set GONE. The box is checked by default and later takes the
        // stored flag, so the credentials prompt in onDone only appears for records saved with
        // remember off.
        View viewRememberPassword = findViewById(R.id.remember_password);
        if (viewRememberPassword != null) {
            viewRememberPassword.setOnClickListener(toggleCheckBoxItemEvent);
            viewRememberPassword.setVisibility(View.GONE);
        }

        // init views.
        webdavPort = (EditText) findViewById(R.id.webdav_port_edit);//webdav port
        linearLayoutWebDav = (LinearLayout) findViewById(R.id.linearLayout_WebDavPort);
        useSSLBox = (CheckBox) findViewById(R.id.safe_connection_checkbox);
        // Attached before the SSL state is loaded, so useSSLBox.setChecked(ssl) below already
        // refills the port fields through fillPortInfo when the state changes.
        useSSLBox.setOnCheckedChangeListener(portChange);

        View viewset = findViewById(R.id.safe_connection);
        if (viewset != null) {
            viewset.setOnClickListener(toggleCheckBoxItemEvent);
        }

        //These value cannot be changed by UI, would save the data with server data and session
        domainLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_domain);
        serverLocalEditText = (TextView) findViewById(R.id.localEdit);
        serverMycloudEditText = (TextView) findViewById(R.id.mycloudEdit);
        serverDDNSEditText = (TextView) findViewById(R.id.ddnsEdit);
        serverExternalEditText = (TextView) findViewById(R.id.externalEdit);
        // Selected state lets these read-only domain fields scroll long text as a marquee, if the
        // layout asks for that ellipsize mode.
        serverLocalEditText.setSelected(true);
        serverMycloudEditText.setSelected(true);
        serverDDNSEditText.setSelected(true);
        serverExternalEditText.setSelected(true);
        //myqnapcloud port setting
        mAutoportLinearLayout = (LinearLayout) findViewById(R.id.layout_AutoPort);
        mUseAutoPortBox = (CheckBox) findViewById(R.id.autoport_checkbox);
        // Attached before mUseAutoPortBox.setChecked below, so loading the auto-port state already
        // enables or disables the manual port controls.
        mUseAutoPortBox.setOnCheckedChangeListener(useAutoPortChange);

        View viewAutoPort = findViewById(R.id.AutoPort);
        if (viewAutoPort != null) {
            viewAutoPort.setOnClickListener(toggleCheckBoxItemEvent);
        }
        mMyqnapcloudText = (TextView) findViewById(R.id.server_myqnapcloud_info);
        mInternalPortEditText = (EditText) findViewById(R.id.internal_port_edit);
        mExternalPortEditText = (EditText) findViewById(R.id.external_port_edit);
        mGotoAdvancedFrame = (FrameLayout) findViewById(R.id.gotoAdvancedSettings);
        mEditNasWidget = (ScrollView) findViewById(R.id.editserver_widget);
        mUserInputInternalPortInfo = (TextView) findViewById(R.id.internal_port_edit_description);
        mUserInputExternalPortInfo = (TextView) findViewById(R.id.external_port_edit_description);
        mHostUsePortBySpinner = (Spinner) findViewById(R.id.host_port_mode_order);
        mUseAutoPortText = (TextView) findViewById(R.id.textView_AutoPort);
        mHostTitleAllAreaLinearLayout = (LinearLayout) findViewById(R.id.server_host_title_allarea);
        mUsernameTitleAllAreaLinearLayout = (LinearLayout) findViewById(R.id.server_username_title_allarea);
        mUserpdTitleAllAreaLinearLayout = (LinearLayout) findViewById(R.id.server_userpassword_title_allarea);
        mTextViewSSL = (TextView) findViewById(R.id.textView_SSL);
        mTextViewGuestLogin = (TextView) findViewById(R.id.textView_Guest);
        mAutoPortSimpleArea = (LinearLayout) findViewById(R.id.port_simple_display);
        mAutoPortAdvanceArea = (LinearLayout) findViewById(R.id.advance_area);
        checkBoxLoginImmediately = (CheckBox) findViewById(R.id.checkBox_LoginImmediately);

        View loginImmediately = findViewById(R.id.LoginImmediately);
        if (loginImmediately != null) {
            loginImmediately.setOnClickListener(toggleCheckBoxItemEvent);
        }

        mHostSelectPortAllAreaLinearLayout = (LinearLayout) findViewById(R.id.host_select_port_all);
        // The port-priority row is visible on every screen; useAutoPortChange enables or disables
        // its spinner.
        mHostSelectPortAllAreaLinearLayout.setVisibility(View.VISIBLE);
        mCheckBoxGuestLogin = (CheckBox) findViewById(R.id.checkBox_GuestLogin);
        mCheckBoxGuestLogin.setOnCheckedChangeListener(guestLoginChange);
        // Same safe_connection row as above. It serves both SSL and guest login, and
        // toggleCheckBoxItemEvent toggles whichever of the two checkboxes is shown.
        View viewGuestLogin = findViewById(R.id.safe_connection);

        if (viewGuestLogin != null) {
            viewGuestLogin.setOnClickListener(toggleCheckBoxItemEvent);
        }

        mPortSimple = (EditText) findViewById(R.id.port_simple);
        // Starts with the SSL-off system port. fillPortInfo or changeInternalExternalPortInfo
        // replaces it once the server data is known.
        mPortSimple.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
        String simpleHint = QCL_QNAPCommonResource.getHintPortText(EditServerActivity.this, mUseSSLConnect);
        mPortSimple.setHint(simpleHint);
        mInternalPortEditText.setHint(simpleHint);
        mExternalPortEditText.setHint(simpleHint);
        mShowPasswordDetail = (TextView) findViewById(R.id.showpassword_toggle);
        // Toggles by comparing the label with the "show" string, so the label and the input type
        // must change together. The cursor is put back at the end after the input type changes.
        mShowPasswordDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowPasswordDetail.getText().equals(getString(R.string.show))) {
                    userPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_NORMAL);
                    mShowPasswordDetail.setText(R.string.hide);
                } else {
                    userPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPasswordDetail.setText(R.string.show);
                }

                userPasswordEditText.setSelection(userPasswordEditText.getText().length());
            }
        });
        mMoreDetail = (TextView) findViewById(R.id.more_toggle);
        // Switches from the single port field to separate LAN and internet fields, seeding both
        // with the single value so that no typed port is lost.
        mMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mInternalPortEditText.setText(String.valueOf(mPortSimple.getText()));
                mExternalPortEditText.setText(String.valueOf(mPortSimple.getText()));
                mAutoPortAdvanceArea.setVisibility(View.VISIBLE);
                mAutoPortSimpleArea.setVisibility(View.GONE);
                mInternalPortEditText.requestFocus();
            }
        });
        currentContext = this;
        // Replaces the default instance with one built for this activity before the two-step
        // callbacks can use it.
        mGoogleAuthenticatorAutoPasteCtrl = QCL_GoogleAuthenticatorAutoPasteUtil.build(EditServerActivity.this);

        // The delete button is wired to the confirmation dialog but set GONE here. It still serves
        // as a focus target id for the D-pad chains.
        Button button_delete = (Button) findViewById(R.id.button_DeleteServer);
        button_delete.setOnTouchListener(buttonOnTouch);
        button_delete.setOnClickListener(deleteEvent);
        button_delete.setLongClickable(false);
        button_delete.setVisibility(View.GONE);

        mBtnGotoAdvanceSetting = (Button) findViewById(R.id.button_goto_advanced);
        mBtnGotoAdvanceSetting.setOnClickListener(advancedSettingsEvent);
        mBtnGotoAdvanceSetting.setLongClickable(false);

        mBtnGotoSimpleSetting = (Button) findViewById(R.id.button_goto_simple);
        mBtnGotoSimpleSetting.setOnClickListener(simpleSettingsEvent);
        mBtnGotoSimpleSetting.setLongClickable(false);

        webdavPort.setText(WEBDAV_SSLOFF);//set to default
        // With WebDAV turned off the row is hidden, and getServerEditText falls back to "80"
        // whenever the field is empty.
        if (SystemConfig.WEBDAV_TURNON == 0) {
            linearLayoutWebDav.setVisibility(View.GONE);
        }

        rememberPasswordBox.setChecked(true);//set check

        // addServer defaults to true, so an intent without it is treated as an add. errorCode and
        // type default to 0.
        Intent intent = getIntent();
        boolean addserver = true;
        int errorCode = 0;
        if (null != intent) {
            addserver = intent.getBooleanExtra("addServer", true);
            errorCode = intent.getIntExtra("errorCode", 0);
            mType = intent.getIntExtra("type", 0);

        }
        //New Server or edit servers
        if (SelServer != null) {
            // A known SelServer fills the form; without one the form starts empty as a manual add.
            // A server built from QID data is treated like an auto-search add, which unlocks the
            // show-password toggle.
            if (addserver || SyncUtils.isCreateServerByQID(SelServer))
                mAddServerFromAutoSearch = true;

            String serverID = SelServer.getUniqueID();
            String password = SelServer.getPassword();

            // Works on a copy so that the auto-upload flags set below do not change SelServer.
            QCL_Server server = new QCL_Server(SelServer);
            // Marks the copy for auto-upload when its unique ID matches the server configured for
            // either kind of auto-upload.
            QBW_ServerController controller = new QBW_ServerController(mActivity);
            QCL_Server qsyncAutouploadNas = controller.getQsyncServer();
            if (null != qsyncAutouploadNas && qsyncAutouploadNas.getUniqueID().equals(server.getUniqueID())) {
                server.setEnableAutoUpload(true);
            }
            QCL_Server qgenieAutouploadNas = controller.getQGenieAutoUploadServer();
            if (null != qgenieAutouploadNas && qgenieAutouploadNas.getUniqueID().equals(server.getUniqueID())) {
                server.setEnableAutoUpload(true);
            }

            int userNameLength = server.getUsername().length();
            serverNameEditText.setText(server.getName());
            processEditText(serverNameEditText);
            serverHostEditText.setText(server.getHost());
            processEditText(serverHostEditText);
            serverHostOrig = server.getHost();
            userNameEditText.setText(server.getUsername());
            userNameOrig = server.getUsername();

            processEditText(userNameEditText);

            // The cloud host line shows only when the cloud name exists and differs from the host.
            // A host typed as a bare address with a known cloud name shows it; a host equal to the
            // cloud name hides it.
            if ((!server.getMycloudnas().isEmpty()) && (!server.getMycloudnas().equals(server.getHost()))) {
                mMyQNAPcloudTemp = server.getMycloudnas();
                mMyqnapcloudText.setText(mMyQNAPcloudTemp);
                mMyqnapcloudText.setVisibility(View.VISIBLE);
            } else {
                mMyqnapcloudText.setVisibility(View.GONE);
                mMyQNAPcloudTemp = "";
            }
            checkBoxLoginImmediately.setChecked(true);
            // An empty remember flag is treated as on, so older records show their password.
            if (server.getDoRememberPassword().isEmpty()) {
                //set do remember password
                server.setRememberPassword(requestON);
            }

            boolean remember = server.getDoRememberPassword().equals(requestON);
            rememberPasswordBox.setChecked(remember);
            // For servers where isQGenie() is true, the SSL row becomes a guest-login row and the
            // user name is locked. A new server gets the password preset to "admin", or the guest
            // account "guest"/"guest" when isGuestLogin is set.
            if (server.isQGenie()) {
                mTextViewSSL.setVisibility(View.GONE);
                mTextViewGuestLogin.setVisibility(View.VISIBLE);
                useSSLBox.setVisibility(View.GONE);
                mCheckBoxGuestLogin.setVisibility(View.VISIBLE);
                userNameEditText.setEnabled(false);
                TextView textViewUserName = (TextView) findViewById(R.id.textView_UserNameElementTitle);
                textViewUserName.setEnabled(false);
                if (addserver) {
                    if (!server.isGuestLogin()) {
                        userPasswordEditText.setText("admin");
                        processEditText(userPasswordEditText);
                        server.setPassword("admin");
                    } else {
                        userNameEditText.setText("guest");
                        processEditText(userNameEditText);
                        server.setUsername("guest");
                        userPasswordEditText.setText("guest");
                        userPasswordEditText.setEnabled(false);
                        server.setPassword("guest");

                        TextView textViewUserPassword = (TextView) findViewById(R.id.textView_UserPasswordElementTitle);
                        textViewUserPassword.setEnabled(false);
                        mCheckBoxGuestLogin.setChecked(true);
                    }
                } else {
                    // When editing, an "admin" login shows the saved password only if it was
                    // remembered. Any other user name is treated as a guest login: the remember
                    // box is locked and checking the guest box runs guestLoginChange, which sets
                    // "guest" with an empty password.
                    if (server.getUsername().equals("admin")) {
                        if (server.getDoRememberPassword().equals(requestON)) {
                            userPasswordEditText.setText(server.getPassword());
                        } else {
                            server.setPassword("");
                            userPasswordEditText.setText("");
                        }

                        processEditText(userPasswordEditText);
                    } else {
                        rememberPasswordBox.setEnabled(false);
                        mCheckBoxGuestLogin.setChecked(true);
                    }
                }

            } else {
                // Other servers keep the SSL row. A password on SelServer wins; otherwise the
                // stored password is shown only when remembered, and is cleared on the copy when
                // it is not.
                mTextViewSSL.setVisibility(View.VISIBLE);
                mTextViewGuestLogin.setVisibility(View.GONE);
                useSSLBox.setVisibility(View.VISIBLE);
                mCheckBoxGuestLogin.setVisibility(View.GONE);
                if (!password.equals("")) {
                    userPasswordEditText.setText(password);
                } else {
                    if (server.getDoRememberPassword().equals(requestON)) {
                        userPasswordEditText.setText(server.getPassword());
                    } else {
                        server.setPassword("");
                    }
                }

                processEditText(userPasswordEditText);

                // Checking the box here runs portChange whenever the state changes, refilling the
                // port fields for the stored SSL setting.
                boolean ssl = server.getSSL().equals(requestON);
                useSSLBox.setChecked(ssl);
            }

            DebugLog.log("QCL_Server for edit: " + serverID);
            // Both snapshots are taken after the auto-upload and password adjustments above, so
            // later comparisons in onDone see these adjusted values as the original.
            mServer = new QCL_Server(server);
            mOriginalServer = new QCL_Server(server);//Store original value
            if (mAddServerFromAutoSearch) {
                mShowPasswordDetail.setEnabled(true);
            } else {
                mShowPasswordDetail.setEnabled(false);
            }

            // The show/hide toggle starts enabled only for auto-search adds. For a stored server
            // it stays hidden until the password watcher enables it on the first keystroke.
            mShowPasswordDetail.setVisibility(mAddServerFromAutoSearch ? View.VISIBLE : View.GONE);
        } else {
            // Manual add: no server data exists, so the toolbar and domain rows are hidden and the
            // password toggle is offered at once.
            mManualAdd = true;
            rememberPasswordBox.setChecked(true);
            FrameLayout frameLayoutToolBar = (FrameLayout) findViewById(R.id.ToolBar);
            frameLayoutToolBar.setVisibility(View.GONE);
            domainLinearLayout.setVisibility(View.GONE);
            checkBoxLoginImmediately.setChecked(true);
            mShowPasswordDetail.setEnabled(true);
            mShowPasswordDetail.setVisibility(View.VISIBLE);
        }

        processEditText(userNameEditText);
        // Adding uses the simple form: nickname, auto-port and domain rows are hidden and the
        // advanced button is offered. Editing shows them all and starts the D-pad chain at the
        // delete button id.
        if (addserver) {
            domainLinearLayout.setVisibility(View.GONE);
            mAutoportLinearLayout.setVisibility(View.GONE);
            mNicknameLinearLayout.setVisibility(View.GONE);
            mGotoAdvancedFrame.setVisibility(View.VISIBLE);
            FrameLayout frameLayoutToolBar = (FrameLayout) findViewById(R.id.ToolBar);
            frameLayoutToolBar.setVisibility(View.GONE);
        } else {
            mAutoportLinearLayout.setVisibility(View.VISIBLE);
            mNicknameLinearLayout.setVisibility(View.VISIBLE);
            mGotoAdvancedFrame.setVisibility(View.GONE);
            FrameLayout frameLayoutToolBar = (FrameLayout) findViewById(R.id.ToolBar);
            frameLayoutToolBar.setVisibility(View.VISIBLE);
            checkBoxLoginImmediately.setNextFocusUpId(R.id.button_DeleteServer);
            checkBoxLoginImmediately.setNextFocusLeftId(R.id.button_DeleteServer);
            // The domain block shows only when at least one of local IPs, cloud name, DDNS or
            // external IP is known.
            if (mServer.getLocalIP().size() == 0 &&
                    mServer.getMycloudnas().isEmpty() &&
                    mServer.getDDNS().isEmpty() &&
                    mServer.getExternalIP().isEmpty()) {
                domainLinearLayout.setVisibility(View.GONE);
            } else {
                domainLinearLayout.setVisibility(View.VISIBLE);
                String localips = "";
                Iterator<Map.Entry<String, String>> iterator = mServer.getLocalIP().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (!entry.getValue().isEmpty()) {
                        localips += entry.getValue();
                    }
                    if (iterator.hasNext()) {
                        localips += ", ";
                    }
                }
                DebugLog.log("localips: " + localips);
                serverLocalEditText.setText(localips);
                serverMycloudEditText.setText(mServer.getMycloudnas());
                serverDDNSEditText.setText(mServer.getDDNS());
                serverExternalEditText.setText(mServer.getExternalIP());
            }
        }
        // Assigned after the layout work; until here the local addserver value was used.
        mAddServer = addserver;


        // A stored user port of "-1" on either side means no port was ever entered. The port then
        // falls back to the system port for the SSL setting, both user ports copy it and auto-port
        // is forced on. Example: SSL "1" with an empty port gives port SYSTEM_PORT_SSL_ON for both
        // the LAN and internet user ports.
        mUseAutoPortBox.setChecked(mServer.isUseAutoPort());
        if (!mServer.isQGenie()) {
            if ((mServer.getUserInputInternalPort().equals("-1")) || (mServer.getUserInputExternalPort().equals("-1"))) {
                if (mServer.getPort().equals("")) {
                    if (mServer.getSSL().equals(requestON)) {
                        mServer.setPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                    } else {
                        mServer.setPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                    }

                }

                mServer.setUserInputInternalPort(mServer.getPort());
                mServer.setUserInputExternalPort(mServer.getPort());
                mServer.setUseAutoPort(true);
                mUseAutoPortBox.setChecked(true);
                // The SSL box state set above decides whether the port counts as the SSL or the
                // plain system port.
                if (useSSLBox.isChecked()) {
                    mServer.setSystemSSLPort(mServer.getPort());
                } else {
                    mServer.setSystemPort(mServer.getPort());
                }
            }
        } else {
            // For servers where isQGenie() is true, both user ports follow the stored port without
            // the "-1" check.
            mServer.setUserInputInternalPort(mServer.getPort());
            mServer.setUserInputExternalPort(mServer.getPort());
        }
        // "Add" here means SelServer is null, not the addServer extra, so a stored server opened
        // for add still gets its discovered ports.
        changeInternalExternalPortInfo(mUseAutoPortBox.isChecked(), useSSLBox.isChecked(), SelServer == null ? true : false, mServer);
        initUserPortPriority();
        setClickArea();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Recomputes the cloud host on each host edit. A name accepted by canAppendMyqnapcloud
        // gets MYQNAPCLOUD_FULL_PATH appended and is stored in mServer and mycloudnas. A host that
        // already contains the cloud marker is itself the cloud name. Any other host clears the
        // cloud name, resets the port to the system port for the SSL state, clears the four
        // discovered ports to -1 and drops SelServer, so portChange then treats the form as an
        // add.
        serverHostEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String hostEdit = s.toString().replaceAll("\\s", "");
                if ((!hostEdit.isEmpty()) && QCL_QNAPCommonResource.canAppendMyqnapcloud(hostEdit)) {
                    mMyQNAPcloudTemp = hostEdit + QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH;
                    mMyqnapcloudText.setText(mMyQNAPcloudTemp);
                    mServer.setMycloudnas(mMyQNAPcloudTemp);
                    mMyqnapcloudText.setVisibility(View.VISIBLE);
                    mycloudnas = mMyQNAPcloudTemp;
                } else {
                    if (hostEdit.contains(".myqnapcloud.")) {
                        mServer.setMycloudnas(hostEdit);
                        mycloudnas = hostEdit;
                    } else {
                        mServer.setMycloudnas("");
                        mycloudnas = "";
                    }
                    mMyQNAPcloudTemp = "";
                    mMyqnapcloudText.setText(mMyQNAPcloudTemp);
                    mMyqnapcloudText.setVisibility(View.GONE);
                    mAddServerFromAutoSearch = false;
                    mServer.setPort(useSSLBox.isChecked() ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON : QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                    mServer.setInternalHttpPort(-1);
                    mServer.setInternalHttpsPort(-1);
                    mServer.setExternalHttpPort(-1);
                    mServer.setExternalHttpsPort(-1);
                    SelServer = null;
                }
                mFirstChange = false;
                // In the simple add form the nickname row is hidden, so the name is cleared and
                // getServerEditText falls back to the typed host.
                if (mAddServer) {
                    if (mNicknameLinearLayout.getVisibility() == View.GONE) {
                        mServer.setName("");
                        serverNameEditText.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start,
                                      int before, int count) {
            }
        });

        mUseAutoPortBox.setChecked(mServer.isUseAutoPort());
        mTempPasswrd = String.valueOf(userPasswordEditText.getText());


        // Hides the hint while focused and shows the keyboard, so the field looks empty for
        // typing.
        userPasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    userPasswordEditText.setHint(R.string.hint_userpassword);
                    mPasswordGetFocus = false;
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, 0);
                    userPasswordEditText.setHint("");
                    mPasswordGetFocus = true;
                }
            }
        });
        // While a saved password is hidden (the toggle is disabled, as when editing a stored
        // server), the first keystroke replaces the whole saved password instead of editing it.
        // onTextChanged keeps the one changed character. afterTextChanged enables the toggle and
        // posts setText(mPasswordTemp). Example: saved "secret", the user types "a" at the end,
        // and the field becomes "a"; a backspace instead leaves it empty.
        userPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String unicodeResultString = s.toString();
                if (!mShowPasswordDetail.isEnabled() && mPasswordGetFocus) {
                    // One character inserted keeps that character; one removed keeps nothing; a
                    // replacement keeps the first new character.
                    if (before == 0 && count == 1) {
                        mPasswordTemp = unicodeResultString.substring(start, start + 1);
                    } else if (before == 1 && count == 0) {
                        mPasswordTemp = "";
                    } else if (before > 0 && count > 0) {
                        mPasswordTemp = unicodeResultString.substring(start, start + 1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String passowrd = s.toString();
                if (mPasswordGetFocus && passowrd != null && passowrd.length() > 0 && !mShowPasswordDetail.isEnabled()) {
                    mShowPasswordDetail.setEnabled(true);
                    mShowPasswordDetail.setVisibility(View.VISIBLE);
                    // Cleared before the posted setText, so the watcher does not re-enter this
                    // branch when that setText fires it again. The delay runs the change after
                    // this watcher returns.
                    mPasswordGetFocus = false;

                    // Replace the stored password with the newly typed character once the edit completes
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            userPasswordEditText.setText(mPasswordTemp);
                            userPasswordEditText.setSelection(userPasswordEditText.getText().length());
                        }
                    }, 1);

                }

            }
        });

        // Keeps both user-input ports and both advanced fields equal to the simple port while it
        // is typed. Example: typing 8080 sets LAN and internet to 8080 as well.
        mPortSimple.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String hostEdit = s.toString();
                if (mServer != null) {
                    mServer.setUserInputInternalPort(hostEdit);
                    mServer.setUserInputExternalPort(hostEdit);
                }
                mInternalPortEditText.setText(hostEdit);
                mExternalPortEditText.setText(hostEdit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Runs after the ports are filled, so the simple or advanced area is chosen from the final
        // values. setErrorMark comes after setDefaultFocus so that an error can take focus.
        updatePortArea();
        setDefaultFocus();

        setErrorMark(errorCode);
        setFocusUI(mAddServer, addserver);

        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
        }
        mInitCompleted = true;
        return true;
    }

    /**
     * Replaces a "-1" system or system SSL port with the matching default. A null server is
     * ignored.
     */
    public void checkPortInitPort(QCL_Server server) {
        if (null == server) {
            return;
        }

        if (server.getSystemPort().equals("-1")) {
            server.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
        }

        if (server.getSystemSSLPort().equals("-1")) {
            server.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
        }

        if (server.getWebPort().equals("-1")) {
            server.setSystemPort("80");
        }

        if (server.getWebSSLPort().equals("-1")) {
            server.setSystemPort("8081");
        }
    }

    /**
     * D-pad support. Up from the login-immediately checkbox jumps to whichever of the advanced and
     * simple buttons is visible. Down from the auto-port box enters the LAN port field when the
     * advanced area is open. Other keys take the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_UP:
                if (checkBoxLoginImmediately != null && checkBoxLoginImmediately.isFocused()) {
                    if (mBtnGotoAdvanceSetting != null && mBtnGotoAdvanceSetting.getVisibility() == View.VISIBLE) {
                        mBtnGotoAdvanceSetting.requestFocus();
                        return true;
                    } else if (mBtnGotoSimpleSetting != null && mBtnGotoSimpleSetting.getVisibility() == View.VISIBLE) {
                        mBtnGotoSimpleSetting.requestFocus();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mUseAutoPortBox != null && mUseAutoPortBox.isFocused() && mAutoPortAdvanceArea != null && mAutoPortAdvanceArea.getVisibility() == View.VISIBLE) {
                    mInternalPortEditText.requestFocus();
                    return true;
                }

                break;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Sets the focus chain for the form mode. initMainFrameControl passes the same value for both
     * arguments, so adding focuses the host field and links SSL to the advanced button, while
     * editing links the remember box to the password field and the login checkbox to the delete
     * button id.
     */
    private void setFocusUI(boolean addserver, boolean showBackButton) {
        if (showBackButton) {
            if (!addserver) {
                ScrollView scrollViewEdit = (ScrollView) findViewById(R.id.editserver_widget);
                if (scrollViewEdit != null) {
                    scrollViewEdit.smoothScrollTo(0, 0);

                }

                processEditText(serverNameEditText);
                serverHostEditText.setNextFocusUpId(R.id.server_name_edit);
                serverHostEditText.setNextFocusLeftId(R.id.server_name_edit);
            } else {
                processEditText(serverHostEditText);
                useSSLBox.setNextFocusDownId(R.id.button_goto_advanced);
                useSSLBox.setNextFocusRightId(R.id.button_goto_advanced);
            }
        } else {
            rememberPasswordBox.setNextFocusUpId(R.id.user_password_edit);
            rememberPasswordBox.setNextFocusLeftId(R.id.user_password_edit);
            checkBoxLoginImmediately.setNextFocusLeftId(R.id.button_DeleteServer);
            checkBoxLoginImmediately.setNextFocusUpId(R.id.button_DeleteServer);
        }
    }

    /**
     * Hides the keyboard only when an EditText holds focus, using the window token of the field
     * that is passed in.
     */
    public void hideSoftKeyboard(EditText ediText) {
        if (this.getCurrentFocus() != null && this.getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ediText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Focuses the first empty field among the nickname (when shown) and the host; otherwise it
     * focuses the user name with the cursor at its end. Example: editing with nickname and host
     * filled focuses the user name.
     */
    private void setDefaultFocus() {
        if ((mNicknameLinearLayout != null) && (mNicknameLinearLayout.getVisibility() == View.VISIBLE)) {
            if ((serverNameEditText != null) && (String.valueOf(serverNameEditText.getText()).length() == 0)) {
                serverNameEditText.requestFocus();
                return;
            }
        }

        if ((serverHostEditText != null) && (serverHostEditText.getVisibility() == View.VISIBLE)) {
            if (String.valueOf(serverHostEditText.getText()).length() == 0) {
                serverHostEditText.requestFocus();
                return;
            }
        }

        userNameEditText.requestFocus();
        userNameEditText.setSelection(userNameEditText.getText().length());


    }

    /**
     * Shows the single port field when the LAN and internet ports match, copying the value into
     * it, and the advanced pair otherwise. Example: 8080/8080 shows 8080 in the simple field;
     * 8080/443 opens the advanced area.
     */
    private void updatePortArea() {
        if (String.valueOf(mExternalPortEditText.getText()).equals(String.valueOf(mInternalPortEditText.getText()))) {
            mPortSimple.setText(mInternalPortEditText.getText());
            mAutoPortSimpleArea.setVisibility(View.VISIBLE);
            mAutoPortAdvanceArea.setVisibility(View.GONE);
        } else {
            mAutoPortSimpleArea.setVisibility(View.GONE);
            mAutoPortAdvanceArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Error codes are checked before mType, so a screen opened with an error skips the TYPE_ field
     * locks. The icons are cleared only when neither an error code nor a known type applies.
     */
    private void setErrorMark(int errorCode) {
        this.mErrorCode = errorCode;
        if (errorCode == ERROR_UNKNOWN) {
            mServerHostEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);

            // The auto-port label is marked only when there is no cloud host and the host is not a
            // device name, i.e. when a wrong port can be the cause.
            if (mServer.getMycloudnas().isEmpty() && (!CommonResource.checkHostIsDeviceName(mServer))) {
                mUseAutoPortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            }

            serverHostEditText.requestFocus();
            serverHostEditText.setSelection(serverHostEditText.getText().length());
            if (mServer != null) {
                // Restores the remember box from the record, since the form default is checked.
                rememberPasswordBox.setChecked(mServer.getDoRememberPassword().equals(requestON));
            }

        } else if (errorCode == ERROR_USERNAME_PASSWORD) {
            mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            userNameEditText.requestFocus();
            userNameEditText.setSelection(userNameEditText.getText().length());
            if (mServer != null) {
                rememberPasswordBox.setChecked(mServer.getDoRememberPassword().equals(requestON));
            }
        } else if (mType == TYPE_LOCK_SOME_FIELDS) {
            serverHostEditText.setEnabled(false);
            mMyqnapcloudText.setEnabled(false);
            userNameEditText.setEnabled(false);
            userPasswordEditText.setEnabled(false);
        } else if (mType == TYPE_MIGRATE_NAS) {
            userNameEditText.setEnabled(false);
        } else if (mType == TYPE_MODIFY_NAS) {
            userNameEditText.setEnabled(false);
        } else {
            mServerHostEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUseAutoPortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

    /**
     * Turns each title and its surrounding area into a tap target that focuses its field with the
     * cursor at the end. Placeholder hints show only while a field is unfocused.
     */
    private void setClickArea() {
        mServerNameEditTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                serverNameEditText.setSelection(serverNameEditText.getText().length());
                serverNameEditText.requestFocus();

            }
        });
        mHostTitleAllAreaLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                serverHostEditText.setSelection(serverHostEditText.getText().length());
                serverHostEditText.requestFocus();

            }
        });
        mServerHostEditTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                serverHostEditText.setSelection(serverHostEditText.getText().length());
                serverHostEditText.requestFocus();

            }
        });
        mUserNameEditTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userNameEditText.setSelection(userNameEditText.getText().length());
                userNameEditText.requestFocus();

            }
        });
        mUsernameTitleAllAreaLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userNameEditText.setSelection(userNameEditText.getText().length());
                userNameEditText.requestFocus();

            }
        });
        mUserPasswordEditTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userPasswordEditText.setSelection(userPasswordEditText.getText().length());
                userPasswordEditText.requestFocus();

            }
        });
        mUserpdTitleAllAreaLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userPasswordEditText.setSelection(userPasswordEditText.getText().length());
                userPasswordEditText.requestFocus();
            }
        });

        mPortSimple.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPortSimple.setSelection(mPortSimple.getText().length());
                mPortSimple.requestFocus();
            }
        });
        mInternalPortEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
                mInternalPortEditText.requestFocus();
            }
        });
        mExternalPortEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mExternalPortEditText.setSelection(mExternalPortEditText.getText().length());
                mExternalPortEditText.requestFocus();
            }
        });

        serverHostEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    serverHostEditText.setHint(R.string.hint_hostip);
                } else {
                    serverHostEditText.setHint("");
                }
            }
        });
        serverNameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    serverNameEditText.setHint(R.string.hint_servername);
                } else {
                    serverNameEditText.setHint("");
                }
            }
        });
        userNameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    userNameEditText.setHint(R.string.hint_user_name);
                } else {
                    userNameEditText.setHint("");
                }
            }
        });

        mExternalPortEditText.setOnFocusChangeListener(mPortFocusChangeListener);
        mInternalPortEditText.setOnFocusChangeListener(mPortFocusChangeListener);
        mPortSimple.setOnFocusChangeListener(mPortFocusChangeListener);

    }

    /**
     * The port hint is chosen from mUseSSLConnect when a field loses focus, so it follows the SSL
     * box. Gaining focus clears the hint and moves the cursor to the end.
     */
    private OnFocusChangeListener mPortFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                String hint = QCL_QNAPCommonResource.getHintPortText(v.getContext(), mUseSSLConnect);
                EditText text = (EditText) v;
                text.setHint(hasFocus ? "" : hint);
                if (hasFocus)
                    text.setSelection(text.length());
            }
        }
    };

    /**
     * While a two-step dialog is open, returning to this screen pastes a changed clipboard into
     * mNasLoginHandler as the security code. isShowDlg is set only through the listener that
     * serverlogin hands to that handler, so the handler exists by then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isShowDlg) {
            mGoogleAuthenticatorAutoPasteCtrl.activityOnResume();
            if (mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged()) {
                mNasLoginHandler.setSecurtiyCode(mGoogleAuthenticatorAutoPasteCtrl.getClipboardText().toString());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isShowDlg) {
            mGoogleAuthenticatorAutoPasteCtrl.activityOnPause();
        }
    }


    /**
     * The done item is relabeled Login. TYPE_LOCK_SOME_FIELDS shows the edit item instead, and
     * TYPE_MODIFY_NAS shows it labeled Save.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_edit_server_actions, menu);
        MenuItem loginAction = menu.findItem(R.id.action_done);
        loginAction.setTitle(R.string.login);
        if (mType == TYPE_LOCK_SOME_FIELDS) {
            MenuItem action = menu.findItem(R.id.action_edit);
            action.setVisible(true);
            action = menu.findItem(R.id.action_done);
            action.setVisible(false);
        }
        if (mType == TYPE_MODIFY_NAS) {
            MenuItem action = menu.findItem(R.id.action_edit);
            action.setTitle(getString(R.string.save));
            action.setVisible(true);
            action = menu.findItem(R.id.action_done);
            action.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Login goes through doAddEvent or doEditEvent according to mAddServer, and exceptions are
     * only logged. Save goes through doEditEvent with the redirect disabled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                try {
                    if (mAddServer) {
                        doAddEvent.onClick(null);
                    } else {
                        doEditEvent.onClick(null);
                    }
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
                return true;
            case R.id.action_edit:
                isGotoRedirectPage = false;//No redirect page after login when only saving.
                doEditEvent.onClick(null);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only requests focus. The calls during setup move focus around, and setDefaultFocus and
     * setErrorMark decide where it ends.
     */
    protected void processEditText(EditText editText) {
        editText.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // Release Handler Msg Queue
        {
            // Drops queued messages so that no handler touches views after the activity is gone.
            if (progressDialogHandler != null) {
                progressDialogHandler.removeCallbacksAndMessages(null);
            }

            if (handDone != null) {
                handDone.removeCallbacksAndMessages(null);
            }
            if (updateServerAndFinishHandler != null) {
                updateServerAndFinishHandler.removeCallbacksAndMessages(null);
            }
            if (updateServerListHandler != null) {
                updateServerListHandler.removeCallbacksAndMessages(null);
            }
            if (loginHandler != null) {
                loginHandler.removeCallbacksAndMessages(null);
            }
            if (updateServerAndFinishHandler != null) {
                updateServerAndFinishHandler.removeCallbacksAndMessages(null);
            }
            if (updateErrorIconHandler != null) {
                updateErrorIconHandler.removeCallbacksAndMessages(null);
            }
            if (updateServerListHandler != null) {
                updateServerListHandler.removeCallbacksAndMessages(null);
            }
        }

        super.onDestroy();
    }

    /**
     * Shows the validation messages in a non-cancelable dialog with a single confirm button.
     */
    private void alarm(String showString, View view) {
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(R.string.appName)
                .setMessage(showString)
                .setPositiveButton(getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * what 1 shows and what 2 hides the progress dialog. Messages are acted on only on the main
     * looper and while not finishing. Worker threads post here instead of touching the dialog
     * themselves.
     */
    private Handler progressDialogHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {

                    case 1:
                        DebugLog.log("PROGRESS_DIALOG_SHOW");
                        if (isFinishing() == false) {
                            showProgressDialog(true, false, true, null);
                        }
                        break;

                    case 2:
                        DebugLog.log("PROGRESS_DIALOG_DISMISS");
                        if (isFinishing() == false) {
                            showProgressDialog(false, false, true, null);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    };

    /**
     * Hides the keyboard first; with no focused view the failure is caught and logged. Then it
     * marks the save as an add and validates the form.
     */
    private View.OnClickListener doAddEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                try {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
            mAddServer = true;
            getServerEditText();
        }
    };

    /**
     * Before saving an edit, it marks auto-upload again and checks whether the account changed on
     * the folder-sync server. If folder sync is enabled there or offline files exist for the
     * original account, the user must confirm. Yes saves the form and cancels offline data, folder
     * sync or both for the old account; No does nothing. Without such a conflict it saves straight
     * away.
     */
    private View.OnClickListener doEditEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            mAddServer = false;
            QBW_ServerController controller = new QBW_ServerController(EditServerActivity.this);
            QCL_Server qsyncAutouploadNas = controller.getQsyncServer();
            if (null != qsyncAutouploadNas && null != mServer && qsyncAutouploadNas.getUniqueID().equals(mServer.getUniqueID())) {
                mServer.setEnableAutoUpload(true);
            }
            QCL_Server qgenieAutouploadNas = controller.getQGenieAutoUploadServer();
            if (null != qgenieAutouploadNas && null != mServer && qgenieAutouploadNas.getUniqueID().equals(mServer.getUniqueID())) {
                mServer.setEnableAutoUpload(true);
            }

            // Changing the account cancels the offline files and the folder sync of this server
            if (SyncUtils.isStringNotEmpty(mServer.getUsername())
                    && !String.valueOf(userNameEditText.getText()).equals(userNameOrig)) {
                // Example: stored user "alice", field "bob", and this server is the folder-sync
                // server with sync enabled: only the folder-sync part of the message is filled.
                String message = "";
                SharedPreferences sharedPreferences = getSharedPreferences("qsync_preferences", 0);
                boolean isFolderEnabled = sharedPreferences.getBoolean("folder_sync_is_enabled", false);
                String syncFolderServerUniqueId = sharedPreferences.getString("folder_sync_server_uniqueid", "");
                boolean isCancelFolderSync = false;
                boolean isCancelOffline = false;
                boolean needConfirm = false;
                // Compared case-insensitively with the stored folder-sync server ID. Offline files
                // are counted for the original NAS and user, not the new one.
                if (mServer.getUniqueID().equalsIgnoreCase(syncFolderServerUniqueId)) {
                    if (isFolderEnabled) {
                        isCancelFolderSync = true;
                        needConfirm = true;
                    }
                    if (OfflineFileInfoDatabaseManager.getInstance().getOfflineCount(mOriginalServer.getNASUid(),
                            mOriginalServer.getNasUserId()) > 0) {
                        isCancelOffline = true;
                        needConfirm = true;
                    }
                    String offlineMessage = getString(R.string.notify_cancel_all_offline_file);
                    String folderSyncMessage = getString(R.string.notify_cancel_all_folder_sync_file);
                    // The message takes the offline part, the folder-sync part or both, with "" in
                    // place of the missing part.
                    if (isCancelOffline && isCancelFolderSync) {
                        message = getString(R.string.notify_account_change_then_cancel, offlineMessage, folderSyncMessage);
                    } else if (isCancelOffline) {
                        message = getString(R.string.notify_account_change_then_cancel, offlineMessage, "");
                    } else if (isCancelFolderSync) {
                        message = getString(R.string.notify_account_change_then_cancel, "", folderSyncMessage);
                    }
                }
                if (needConfirm) {
                    final boolean finalIsCancelOffline = isCancelOffline;
                    final boolean finalIsCancelFolderSync = isCancelFolderSync;
                    QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title), message,
                            false, "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The form is saved before the cancellations start.
                                    // doChangeServerAccount receives mOriginalServer, so the data
                                    // of the old account is the data removed.
                                    getServerEditText();
                                    SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
                                    if (finalIsCancelOffline && finalIsCancelFolderSync) {
                                        doChangeServerAccount(mOriginalServer);
                                        syncFileManager.StopAllFolderSync(mServer.getUniqueID(), null, false);
                                    } else if (finalIsCancelOffline) {
                                        doChangeServerAccount(mOriginalServer);
                                    } else if (finalIsCancelFolderSync) {
                                        syncFileManager.StopAllFolderSync(mServer.getUniqueID(), null, false);
                                    }
                                }
                            }, null);
                    // Returns so that the form is not saved a second time below; the dialog
                    // callback does the saving.
                    return;
                }
            }
            getServerEditText();
        }
    };

    /**
     * Returns false, so the touch still reaches the click listener.
     */
    private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Button button = (Button) v.findViewById(v.getId());
            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
                button.setTextColor(Color.WHITE);
            } else {
                button.setTextColor(Color.WHITE);
            }
            return false;
        }
    };

    private View.OnClickListener backEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };


    /**
     * Reads and validates the form into the value fields. When everything required is present it
     * posts to handDone, so onDone runs on a later main-loop turn, and returns mServer; otherwise
     * it shows the collected messages and returns null. Host and user name are required, the name
     * falls back to the host, and the password may be empty.
     */
    private QCL_Server getServerEditText() {
        String showString = "";
        checkFlag = true;

        if (serverHostEditText != null && String.valueOf(serverHostEditText.getText()).length() > 0) {

            serverHost = String.valueOf(serverHostEditText.getText());

            // Removes all whitespace, e.g. "my nas.local" becomes "mynas.local".
            serverHost = serverHost.replaceAll("\\s", "");

            DebugLog.log("serverHost: " + serverHost);
        } else {
            showString += getString(R.string.noServerHost) + "\n";
            DebugLog.log("No serverHost");
            checkFlag = false;
        }


        if (serverNameEditText != null && String.valueOf(serverNameEditText.getText()).length() > 0) {
            serverName = String.valueOf(serverNameEditText.getText());
            DebugLog.log("serverName: " + serverName);
        } else {
            serverName = serverHost;
            DebugLog.log("No server name,set with serverHost name");
        }


        if (userNameEditText != null && String.valueOf(userNameEditText.getText()).length() > 0) {
            userName = String.valueOf(userNameEditText.getText());
            DebugLog.log("userName: " + userName);
        } else {
            showString += getString(R.string.noUsername) + "\n";
            DebugLog.log("No userName");
            checkFlag = false;
        }

        // Compared with the field text. oldUserName false later deletes the server's sync folder
        // info after login.
        if (String.valueOf(userNameEditText.getText()).equals(userNameOrig)) {
            oldUserName = true;
        } else oldUserName = false;


        if (rememberPasswordBox != null) {
            if (rememberPasswordBox.isChecked()) {
                //value 1
                rememberPassword = requestON;
            } else {
                //value 0
                rememberPassword = requestOFF;
            }
        }

        // An empty password is allowed. Together with remember off, it makes onDone ask for
        // credentials in a dialog.
        if (userPasswordEditText != null) {
            if (String.valueOf(userPasswordEditText.getText()).length() > 0) {
                userPassword = String.valueOf(userPasswordEditText.getText());
            } else {
                userPassword = "";
            }
        } else {
            showString += getString(R.string.noPassword) + "\n";
            DebugLog.log("No userPassword");
            checkFlag = false;
        }

        if (useSSLBox != null) {
            if (useSSLBox.isChecked()) {
                useSSL = requestON;
            } else {
                useSSL = requestOFF;
            }
        }


        if (mUseAutoPortBox != null) {
            mUseAutoPort = mUseAutoPortBox.isChecked();
        } else {
            mUseAutoPort = false;
        }

        // With auto-port on, the simple field gives the port. With it off, the advanced area picks
        // the LAN or internet field by mode, and both fields must be filled even though only one
        // is used. Example: mode 1 (internet first), LAN 8080, internet 443 gives port 443.
        if (mUseAutoPortBox != null) {
            if (mUseAutoPort) {
                if (useSSL == requestON) {
                    port = mPortSimple.getText().equals("") ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON : String.valueOf(mPortSimple.getText());
                } else {
                    port = mPortSimple.getText().equals("") ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF : String.valueOf(mPortSimple.getText());
                }

            } else {
                if (mAutoPortAdvanceArea.getVisibility() == View.VISIBLE) {

                    // port modes: 0 LAN first, 1 internet first, 2 LAN only, 3 internet only
                    if ((mInternalPortEditText != null) && (String.valueOf(mInternalPortEditText.getText()).length() > 0)) {
                        // Modes 0 and 2 take the LAN field here; modes 1 and 3 take the internet
                        // field below.
                        if ((mUserUseInputPortMode == 0)
                                || (mUserUseInputPortMode == 2)) {
                            port = String.valueOf(mInternalPortEditText.getText());
                        }
                    } else {
                        showString += getString(R.string.nolanport) + "\n";
                        checkFlag = false;
                    }

                    if ((mExternalPortEditText != null) && (String.valueOf(mExternalPortEditText.getText()).length() > 0)) {
                        if ((mUserUseInputPortMode == 1)
                                || (mUserUseInputPortMode == 3)) {
                            port = String.valueOf(mExternalPortEditText.getText());
                        }
                    } else {
                        showString += getString(R.string.nointernetport) + "\n";
                        checkFlag = false;
                    }

                } else {
                    if ((mPortSimple != null) && (String.valueOf(mPortSimple.getText()).length() > 0)) {
                        port = String.valueOf(mPortSimple.getText());
                    } else {
                        showString += getString(R.string.nolanport) + "\n";
                        checkFlag = false;
                    }
                }
            }
        }

        // Both advanced values are captured whatever the auto-port state, and stored as the
        // user-input ports in onDone.
        if (mInternalPortEditText != null) {
            mUserInputInternalPort = String.valueOf(mInternalPortEditText.getText());
        }

        if (mExternalPortEditText != null) {
            mUserInputExternalPort = String.valueOf(mExternalPortEditText.getText());
        }

        // An empty WebDAV field is an error only when WebDAV is turned on; otherwise "80" is used.
        if (webdavPort != null && String.valueOf(webdavPort.getText()).length() > 0) {
            webDavport = String.valueOf(webdavPort.getText());
        } else {
            if (SystemConfig.WEBDAV_TURNON == 1) {
                showString += "No WebDav port\n";
                DebugLog.log("No WebDav Port");
                checkFlag = false;
            } else {
                webDavport = "80";
            }
        }

        // Compares the raw text, spaces included, with the host as loaded.
        if (String.valueOf(serverHostEditText.getText()).equals(serverHostOrig)) {
            oldServerHost = true;
        } else oldServerHost = false;

        // Known domain info is carried over only while the host is unchanged. With a new host the
        // local IPs are cleared, and the stored cloud, DDNS and external values are not re-read.
        if (serverLocalEditText != null && String.valueOf(serverLocalEditText.getText()).length() > 0) {
            local_ips.clear();
            if (oldServerHost) {
                HashMap<String, String> ipList = mOriginalServer.getLocalIP();
                if (null != ipList) {
                    local_ips.putAll(ipList);
                }
            }
        }
        if (serverMycloudEditText != null && String.valueOf(serverMycloudEditText.getText()).length() > 0 &&
                oldServerHost) {
            mycloudnas = String.valueOf(serverMycloudEditText.getText());
        }
        if (serverDDNSEditText != null && String.valueOf(serverDDNSEditText.getText()).length() > 0 &&
                oldServerHost) {
            ddns = String.valueOf(serverDDNSEditText.getText());
        }
        if (serverExternalEditText != null && String.valueOf(serverExternalEditText.getText()).length() > 0 &&
                oldServerHost) {
            external_ip = String.valueOf(serverExternalEditText.getText());
        }
        // A changed host sets loginRefresh to "1" for setServerInfo. Saving is posted to handDone
        // rather than called here.
        if (checkFlag) {
            if (oldServerHost)
                loginRefresh = "";
            else loginRefresh = "1";
            handDone.sendEmptyMessage(0);
            return mServer;
        } else {
            alarm(showString, this.getCurrentFocus());
            return null;
        }

    }

    /**
     * Shows the progress dialog, then runs onDone on the main thread.
     */
    private Handler handDone = new Handler() {

        public void handleMessage(Message msg) {
            showProgressDialog(true, false, false, null);
            onDone();
        }

    };


    /**
     * Applies the collected values to mServer and starts a login. A changed host rebuilds the
     * record with empty discovery data (ports -1, no NAS id or connection history); an unchanged
     * host carries them over. Adds are written here; edits are written after login by
     * AuthLoginListener. Without a network the redirect screen opens directly. An empty password
     * with remember off opens the credentials dialog.
     */
    private void onDone() {

        QCL_ServerListDatabaseManager serverListDatabaseManager = new QCL_ServerListDatabaseManager(this);

        int row;
        try {
            // Runs before the record is written. A failure is logged with row 0 and does not stop
            // the save.
            row = serverListDatabaseManager.setCloudAccessPermission(mServer.getUniqueID(), true);
        } catch (Exception e) {
            e.printStackTrace();
            row = 0;
        }

        DebugLog.log("210913 - Update value CloudAccessPermission, result:" + row);

        SystemConfig.UPDATE_SERVERLIST = true;

        // Puts the password back to hidden, so the field is masked during the login.
        mShowPasswordDetail.setText(R.string.show);
        userPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // serverHost has its whitespace removed, so a host edited only in spacing still counts as
        // unchanged here.
        if (!serverHost.equals(mServer.getHost())) {
            mServer.setServerInfo(serverName, serverHost, userName, userPassword, rememberPassword, port, useSSL, local_ips, mycloudnas,
                    ddns, external_ip, loginRefresh, false, "", "", "",
                    "", -1, -1, -1, -1, "", "", new HashMap<>(), new ArrayList<>(), -1);
            domainLinearLayout.setVisibility(View.GONE);
        } else {
            mServer.setServerInfo(serverName, serverHost, userName, userPassword, rememberPassword, port, useSSL, local_ips, mycloudnas,
                    ddns, external_ip, loginRefresh, mServer.isEnableAutoUpload(), mServer.getPhotoAutoUploadPath(),
                    mServer.getNASUid(), mServer.getFWversion(), mServer.getMAC0(), mServer.getInternalHttpPort(),
                    mServer.getInternalHttpsPort(), mServer.getExternalHttpPort(), mServer.getExternalHttpsPort(),
                    mServer.getLastConnectAddr(), mServer.getLastConnectPort(), mServer.getAlreadytryList(), mServer.getConnectList(), mServer.getLastConnectType());
        }
        // These settings are applied after setServerInfo so that they are not overwritten by it.
        mServer.setUseAutoPort(mUseAutoPort);
        mServer.setUserInputInternalPort(mUserInputInternalPort);
        mServer.setUserInputExternalPort(mUserInputExternalPort);
        mServer.setHostUseInputPortMode(mUserUseInputPortMode);

        // When adding, the cloud host computed from the typed short name wins over mycloudnas.
        if (mAddServer) {
            if (!mMyQNAPcloudTemp.isEmpty()) {
                mServer.setMycloudnas(mMyQNAPcloudTemp);
            }
        }


        // When this server is the folder-sync server and the user name matches the stored
        // folder-sync user, a changed password is re-encoded into the preference so folder sync
        // keeps the current credentials. Example: same user, new password: the stored encoded
        // value is replaced.
        SharedPreferences sharedPreferences = getSharedPreferences("qsync_preferences", 0);
        boolean isFolderEnabled = sharedPreferences.getBoolean("folder_sync_is_enabled", false);
        String syncFolderUserName = sharedPreferences.getString("folder_sync_folder_username", "");
        String syncFolderPassword = sharedPreferences.getString("folder_sync_folder_passwd", "");
        String syncFolderServerUniqueId = sharedPreferences.getString("folder_sync_server_uniqueid", "");
        String password = QCL_DatabaseUtil.passwordDecode(syncFolderPassword, 1);
        if (isFolderEnabled && mServer.getUniqueID().equals(syncFolderServerUniqueId)) {
            if (userName.equals(syncFolderUserName) && (!userPassword.equals(password))) {
                String hashedPassword = QCL_DatabaseUtil.passwordEncode(userPassword, 1);
                sharedPreferences.edit().putString("folder_sync_folder_passwd", hashedPassword).commit();
            }
        }

        // A new host, user or password, or remember off, clears the saved token so the next login
        // authenticates again.
        if (!mServer.getHost().equals(mOriginalServer.getHost())
                || !mServer.getUsername().equals(mOriginalServer.getUsername())
                || !mServer.getPassword().equals(mOriginalServer.getPassword())
                || mServer.getDoRememberPassword().equals(requestOFF)) {
            mServer.setQtoken("");
        }

        // A new host invalidates the connection history and QID data. cleanSever returns the
        // object that mServer refers to afterwards.
        if (!mServer.getHost().equals(mOriginalServer.getHost())) {
            mServer.resetLastConnectionInfo();

            mServer = QCL_QNAPCommonResource.cleanSever(mServer, EditServerActivity.this);//clean server record data at first.

            mServer.resetQIDInfo();
        }

        // A blank unique ID means a new row. Its ID is read back through getLatestServerUniqueID,
        // so the cleanup after a failed login can delete it. Manual adds get
        // setTryDefaultPort(true).
        if (mAddServer) {
            QBW_ServerController serverController = new QBW_ServerController(EditServerActivity.this);
            if (mManualAdd) {
                mServer.setTryDefaultPort(true);
            }
            if (mServer.getUniqueID().equals("")) {
                mServer.updateModifiedTime();
                serverController.newServer(mServer);
                QBW_ServerController serverController2 = new QBW_ServerController(mActivity);
                String uniqueId = serverController2.getLatestServerUniqueID();
                if (null != uniqueId && (!uniqueId.equals(""))) {
                    mServer.setUniqueID(uniqueId);
                }
            } else {
                serverController.updateServer(mServer.getUniqueID(), mServer);
            }
        }

        showProgressDialog(false, false, true, null);
        // Sessions of the record as loaded are removed before the new login, so no stale session
        // is reused.
        QBW_SessionManager.getSingletonObject().removeAllSession(mOriginalServer);


        if (null != checkBoxLoginImmediately && checkBoxLoginImmediately.isChecked()) {
            mServer.updateModifiedTime();
            if (!QCL_NetworkCheck.networkIsAvailable(EditServerActivity.this)) {
                // Without a network the saved record opens in the redirect screen without logging
                // in. Credentials ride along in extras when they are not remembered.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (null != EditServerActivity.this) {
                            if (EditServerActivity.this.isDestroyed()) {
                                return;
                            }
                        } else {
                            return;
                        }
                        Toast.makeText(EditServerActivity.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(EditServerActivity.this, mRedirectClass);
                        intent.putExtra("server", mServer);
                        intent.putExtra(IntentDef.InitialSetup, true);
                        ServerLoginActivity.useAutoLogin = false;
                        if ((mServer.getDoRememberPassword().equals(requestOFF))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("serverID", mServer.getUniqueID());
                            bundle.putString("userName", mServer.getUsername());
                            bundle.putString("password", mServer.getPassword());
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                        finish();
                    }
                });
                return;
            }
            //if remember password is requestOFF
            if ((mServer.getDoRememberPassword().equals(requestOFF)) && (userPassword.isEmpty())) {
                // Asks for credentials instead of logging in with an empty password.
                logingFlag = false;
                showDialogIsRemeberPasswordOFF();
            } else {
                logingFlag = true;
                serverlogin();
            }
        }
    }

    /**
     * Lets the failure path of loginFinished apply the error marks on the main thread; msg.what is
     * the code.
     */
    public Handler updateErrorIconHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setErrorMark(msg.what);
        }
    };

    /**
     * Runs on the main thread after a successful login callback. If logingFlag is still set and
     * the session has a sid, it checks the server, fills cloud-device data from the QID list when
     * the server has a cloud name but no QID, refreshes the domain list on a thread, activates the
     * session's server and opens the redirect screen. Without a sid it toasts the handler's error
     * code. Either way it finishes. If logingFlag was cleared, it cancels the command instead.
     */
    public Handler loginHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            QBW_ServerController controller = new QBW_ServerController(mActivity);
            if (logingFlag) {
                if ((session != null) && (!session.getSid().equals(""))) {

                    String serverUniqueID = session.getServer().getUniqueID();

                    DebugLog.log("Login session acquired");

                    CommonResource.checkServer(EditServerActivity.this, session.getServer());

                    // Only a server with a cloud name and no QID is matched against the cloud
                    // device list, and only when that list is not empty.
                    if (mServer.getQid().isEmpty()) {
                        if (!mServer.getMycloudnas().isEmpty()) {
                            QBW_QidController qidController = QidControllerManager.getInstance(EditServerActivity.this);
                            if (qidController.getCloudDeviceListCount() != 0) {
                                mServer = qidController.updateSimilarCloudDeviceToServer(mServer);
                                controller.updateServer(mServer.getUniqueID(), mServer);
                            }
                        }
                    }

                    updateDomainListThread = new CommonResource.UpdateDomainListThread(EditServerActivity.this,
                            controller, serverUniqueID, session, 1, mCommandResultController);


                    updateDomainListThread.start();
                    CommonResource.setActiveServer(session.getServer());
                    mEndTime = System.currentTimeMillis();
                    DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
                    DebugToast.show(EditServerActivity.this, "Login time: " + (mEndTime - mStartTime) + "ms", Toast.LENGTH_LONG);


                    Intent intent = new Intent();
                    intent.putExtra("server", mServer);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    SyncFolderInfoController syncFolderInfoController = new SyncFolderInfoController(EditServerActivity.this);
                    ArrayList<FileItem> infoList = syncFolderInfoController.getInfoList(mServer.getUniqueID());
                    // A changed host or user invalidates the stored sync folder info, so it is
                    // deleted and the local list is emptied.
                    if (!(oldServerHost && oldUserName)) {
                        syncFolderInfoController.deleteInfoList(mServer.getUniqueID());
                        if (infoList != null)
                            infoList.clear();
                    }

                    // With the Save action (isGotoRedirectPage false), the login still runs but
                    // the activity just finishes.
                    if (isGotoRedirectPage) {
                        intent.setClass(EditServerActivity.this, mRedirectClass);
                        intent.putExtra(IntentDef.InitialSetup, true);
                        setResult(RESULT_OK);
                        startActivity(intent);
                        Toast.makeText(EditServerActivity.this, getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
                        checkAutoBackupContacts();
                    }

                } else {
                    if (session != null)
                        QBW_SessionManager.getSingletonObject().removeSession(session);

                    mEndTime = System.currentTimeMillis();
                    DebugLog.log("[Analysis] Login failed time: " + (mEndTime - mStartTime) + "ms");
                    DebugToast.show(EditServerActivity.this, "Login time failed: " + (mEndTime - mStartTime) + "ms", Toast.LENGTH_LONG);


                    // Maps the handler's error code to a toast as logged: 1 no network, 2
                    // connection failure, 3 wrong credentials, 11 unsupported firmware; any other
                    // code is shown as a connection failure.
                    switch (mNasLoginHandler.getErrorCode()) {
                        case 1:
                            DebugLog.log("Can't access network");
                            Toast.makeText(EditServerActivity.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            break;
                        case 2:
                            DebugLog.log("Can't connect to server");
                            Toast.makeText(EditServerActivity.this, R.string.str_connection_failed, Toast.LENGTH_LONG).show();
                            break;
                        case 3:
                            DebugLog.log("Wrong username or password");
                            Toast.makeText(EditServerActivity.this, R.string.wrongUsernameorPassword, Toast.LENGTH_LONG).show();
                            break;
                        case 11:
                            DebugLog.log("FW support version error");
                            Toast.makeText(EditServerActivity.this, getResources().getString(R.string.str_only_support_nas_firmware_version_and_above, "4.2.0"), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            DebugLog.log("Can't connect to server");
                            Toast.makeText(EditServerActivity.this, R.string.str_connection_failed, Toast.LENGTH_LONG).show();
                            break;
                    }


                }
                setResult(RESULT_OK);
                finish();
            } else {
                logingFlag = false;
                if (mCommandResultController != null) {
                    mCommandResultController.cancel();
                }
            }

            showProgressDialog(false, false, true, null);
            logingFlag = false;
        }
    };


    /**
     * Opens ServerLoginActivity for the saved server with auto-login off, passing the credentials
     * in extras when they are not remembered. runOnUiThread lets worker threads call it.
     */
    private void closeActivity() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(EditServerActivity.this, getResources().getString(R.string.editServerSuccess), Toast.LENGTH_LONG).show();
                Intent intent = new Intent();

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(EditServerActivity.this, ServerLoginActivity.class);
                intent.putExtra("server", mServer);
                ServerLoginActivity.useAutoLogin = false;
                if (mServer.getDoRememberPassword().equals(requestOFF)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("serverID", mServer.getUniqueID());
                    bundle.putString("userName", mServer.getUsername());
                    bundle.putString("password", mServer.getPassword());
                    intent.putExtras(bundle);
                }
                setResult(RESULT_OK);
                startActivity(intent);

                finish();

            }
        });
    }


    /**
     * Writes mServer on a worker thread and deletes its sync folder info if the host or user
     * changed, then hides the progress dialog and closes through closeActivity. loginFinished
     * reaches it with code 55, and the account-change path reaches it through
     * updateServerAndFinishHandler.
     */
    private void updateServerAndCloseActivity() {
        DebugLog.log("updateServerAndCloseActivity() called");
        progressDialogHandler.sendEmptyMessage(1);
        Thread thread;
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                QBW_ServerController controller = new QBW_ServerController(mActivity);
                controller.updateServer(mServer.getUniqueID(), mServer);
                if (!(oldServerHost && oldUserName)) {
                    SyncFolderInfoController syncFolderInfoController = new SyncFolderInfoController(EditServerActivity.this);
                    syncFolderInfoController.deleteInfoList(mServer.getUniqueID());
                }
                progressDialogHandler.sendEmptyMessage(2);
                closeActivity();
            }
        });
        thread.start();

    }


    /**
     * Shows a notice once, with a "do not show again" checkbox. The checkbox writes 1 or 0 under
     * ssl_playback_dont_show_again as soon as it changes, and a non-zero value suppresses the
     * notice later.
     */
    public void SelectSSLPromptingMsg() {
        SharedPreferences uc = getSharedPreferences("qsync_preferences", 0);
        boolean isEverTriggered = (uc.getInt("ssl_playback_dont_show_again", 0) != 0);
        if (!isEverTriggered) {
            final SharedPreferences preferences = uc;
            CheckBox ck;
            View v = View.inflate(this, R.layout.checkbox_framelayout, null);
            ck = (CheckBox) v.findViewById(R.id.checkbox);
            ck.setText(R.string.str_do_not_show_this_message_again);
            ck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    DebugLog.log("isChecked: " + isChecked);
                    Editor editor = preferences.edit();
                    if (isChecked) {
                        editor.putInt("ssl_playback_dont_show_again", 1).commit();
                    } else {
                        editor.putInt("ssl_playback_dont_show_again", 0).commit();
                    }
                }
            });
            new AlertDialog.Builder(this)
                    .setMessage(R.string.some_versions_of_android_may_have_multimedia)
                    .setView(v)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing.
                        }
                    }).show();
        }
    }

    private void deleteServerConfirm() {
        showDeleteServerConfirmAlarm();

    }

    private View.OnClickListener deleteEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteServerConfirm();
        }
    };

    /**
     * The item order defines the mode values 0 to 3. The stored mode selects the first item shown,
     * and the listener copies the selected position into mUserUseInputPortMode.
     */
    private void initUserPortPriority() {
        if (mHostUsePortBySpinner != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            adapter.add(getString(R.string.lan_port_first));
            adapter.add(getString(R.string.internet_port_first));
            adapter.add(getString(R.string.lan_port_only));
            adapter.add(getString(R.string.internet_port_only));
            mHostUsePortBySpinner.setAdapter(adapter);
            mHostUsePortBySpinner.setSelection(mServer.getHostUseInputPortMode());
            mHostUsePortBySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (mHostUsePortBySpinner.getSelectedItemPosition() == 0) {
                        mUserUseInputPortMode = 0;
                    } else if (mHostUsePortBySpinner.getSelectedItemPosition() == 1) {
                        mUserUseInputPortMode = 1;
                    } else if (mHostUsePortBySpinner.getSelectedItemPosition() == 2) {
                        mUserUseInputPortMode = 2;
                    } else if (mHostUsePortBySpinner.getSelectedItemPosition() == 3) {
                        mUserUseInputPortMode = 3;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Reveals the nickname and port rows; an empty nickname is filled with the whitespace-free
     * host. For an auto-search add with auto-port on, the port fields come from SelServer: with
     * SSL, LAN takes its SSL system port and internet the default SSL port; without SSL, LAN takes
     * its system port and internet its user-input external port.
     */
    private void gotoAdvancedSetting() {
        mBtnGotoAdvanceSetting.setVisibility(View.GONE);
        mBtnGotoSimpleSetting.setVisibility(View.VISIBLE);

        mEditNasWidget = (ScrollView) findViewById(R.id.editserver_widget);
        if (mEditNasWidget != null) {
            mEditNasWidget.smoothScrollTo(0, 0);

        }


        if ((serverHostEditText != null) && (String.valueOf(serverHostEditText.getText()).length() > 0)) {
            serverHost = String.valueOf(serverHostEditText.getText());
            serverHost = serverHost.replaceAll("\\s", "");
        }
        if ((serverNameEditText != null) && (String.valueOf(serverNameEditText.getText()).length() > 0)) {
            serverName = String.valueOf(serverNameEditText.getText());
        } else {
            serverName = serverHost;
            serverNameEditText.setText(serverName);
        }

        mNicknameLinearLayout.setVisibility(View.VISIBLE);
        if ((SelServer != null) && (mAddServerFromAutoSearch) && (mUseAutoPortBox.isChecked())) {
            if (useSSLBox.isChecked()) {
                mInternalPortEditText.setText(SelServer.getSystemSSLPort());
                mExternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
            } else {
                mInternalPortEditText.setText(SelServer.getSystemPort());
                mExternalPortEditText.setText(SelServer.getUserInputExternalPort());
            }

        }


        mAutoportLinearLayout.setVisibility(View.VISIBLE);
        setDefaultFocus();
        useSSLBox.setNextFocusDownId(R.id.autoport_checkbox);
        useSSLBox.setNextFocusRightId(R.id.autoport_checkbox);
    }


    /**
     * Hides the nickname and port rows again and moves the SSL D-pad link back to the advanced
     * button. Values already typed there stay in their fields.
     */
    private void gotoSimpleSetting() {
        mBtnGotoAdvanceSetting.setVisibility(View.VISIBLE);
        mBtnGotoSimpleSetting.setVisibility(View.GONE);

        mAutoportLinearLayout.setVisibility(View.GONE);
        mNicknameLinearLayout.setVisibility(View.GONE);

        mEditNasWidget = (ScrollView) findViewById(R.id.editserver_widget);
        if (mEditNasWidget != null) {
            mEditNasWidget.smoothScrollTo(0, 0);

        }
        setDefaultFocus();
        useSSLBox.setNextFocusDownId(R.id.button_goto_advanced);
        useSSLBox.setNextFocusRightId(R.id.button_goto_advanced);
    }

    /**
     * On confirm, deletes the server as loaded, using a copy of mOriginalServer. When it is the
     * enabled folder-sync server, folder sync is stopped first and mOnSetFolderSync performs the
     * delete in its callback; otherwise the delete starts at once.
     */
    private void showDeleteServerConfirmAlarm() {
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(mServer.getName())
                .setMessage(getResources().getString(R.string.confrimDelete))
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                progressDialogHandler.sendEmptyMessage(1);
                                final QCL_Server server = new QCL_Server(mOriginalServer);
                                final QBW_ServerController controller = new QBW_ServerController(mActivity);
                                SharedPreferences sharedPreferences = getSharedPreferences("qsync_preferences", 0);
                                boolean isFolderEnabled = sharedPreferences.getBoolean("folder_sync_is_enabled", false);
                                String syncFolderServerUniqueId = sharedPreferences.getString("folder_sync_server_uniqueid", "");

                                if (isFolderEnabled && SyncUtils.isStringNotEmpty(syncFolderServerUniqueId) && syncFolderServerUniqueId.equals(server.getUniqueID())) {
                                    SyncFileManager.getInstance(mActivity).StopAllFolderSync(server.getUniqueID(), mOnSetFolderSync, false);
                                    DebugLog.log("StopFolderSync @ EditServerActivity");
                                } else {
                                    doDeleteServer(server, controller);
                                }

                                dialog.dismiss();

                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * On a worker thread it removes the server's certificate and its download and upload tasks. If
     * this is the last stored server for that NAS user, it also removes the sync tasks and the
     * offline folder. It then clears sync database rows, flags an auto-upload reset when needed,
     * deletes the record and its pre-download entries, and posts updateServerListHandler to
     * finish.
     */
    @QsyncAnnotation.non_UiThread
    private void doDeleteServer(final QCL_Server serverToBeDeleted, final QBW_ServerController serverController) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CertificateHelper.removeCertification(serverToBeDeleted.getUniqueID(), EditServerActivity.this);

                if (mTransferManager != null) {
                    if (mTransferManager.getTransferService().hasTasks(TypeCode.TYPE_DOWNLOAD, serverToBeDeleted))
                        mTransferManager.getTransferService().removeAllServerTasks(TypeCode.TYPE_DOWNLOAD, serverToBeDeleted, true);
                    if (mTransferManager.getTransferService().hasTasks(TypeCode.TYPE_UPLOAD, serverToBeDeleted))
                        mTransferManager.getTransferService().removeAllServerTasks(TypeCode.TYPE_UPLOAD, serverToBeDeleted, true);

                    // Example: two stored records for the same NAS and user give a count of 2, so
                    // the shared sync tasks and the offline folder stay in place for the other
                    // record.
                    if (new QBW_ServerController(mActivity).getServerListDataCount(serverToBeDeleted.getNASUid(), serverToBeDeleted.getNasUserId()) == 1) {
                        if (mTransferManager.getTransferService().hasTasks(TypeCode.TYPE_SYNC_DOWNLOAD, serverToBeDeleted))
                            mTransferManager.getTransferService().removeCurrentNasUserAllTasks(TypeCode.TYPE_SYNC_DOWNLOAD, serverToBeDeleted, true);
                        if (mTransferManager.getTransferService().hasTasks(TypeCode.TYPE_SYNC_UPLOAD, serverToBeDeleted))
                            mTransferManager.getTransferService().removeCurrentNasUserAllTasks(TypeCode.TYPE_SYNC_UPLOAD, serverToBeDeleted, true);
                        String offlineFolderPath = CommonResource.getOfflineFileDestFolder(mActivity, serverToBeDeleted);
                        QCL_File offlineFolder = new QCL_File(mActivity, offlineFolderPath);
                        if (offlineFolder.exists()) {
                            QCL_HelperUtil.deleteFileRecursive(offlineFolder);
                        }
                    }

                }

                SyncFileManager.getInstance(mActivity).deleteFromBDWhenDeleteServer(serverToBeDeleted.getUniqueID());

                if (CommonResource.isAutoUploadServer(mActivity, serverToBeDeleted)) {
                    SharedPreferences sharedPreferences = getSharedPreferences("qsync_preferences", 0);
                    sharedPreferences.edit().putInt("reset_photo_auto_upload", 1).commit();
                }

                if (CommonResource.isQGenieAutoUploadServer(mActivity, serverToBeDeleted)) {
                    SharedPreferences sharedPreferences = getSharedPreferences("qsync_preferences", 0);
                    sharedPreferences.edit().putInt("reset_qgenie_photo_auto_upload", 1).commit();
                }

                serverController.deleteServer(serverToBeDeleted.getUniqueID());
                QCL_PreDownloadListController preDownloadListController = QCL_PreDownloadListController.getInstance(mActivity);
                if (preDownloadListController != null) {
                    preDownloadListController.deleteByServer(serverToBeDeleted.getUniqueID());
                }
                updateServerListHandler.sendEmptyMessage(0);

            }
        }).start();
    }

    /**
     * Same cleanup as doDeleteServer for the old account, plus its offline-browse rows, but the
     * record itself is kept. It ends with updateServerAndFinishHandler, which saves mServer and
     * closes.
     */
    @QsyncAnnotation.non_UiThread
    private void doChangeServerAccount(final QCL_Server serverToBeDeleted) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CertificateHelper.removeCertification(serverToBeDeleted.getUniqueID(), EditServerActivity.this);

                if (mTransferManager != null) {
                    if (mTransferManager.getTransferService().hasTasks(TypeCode.TYPE_DOWNLOAD, serverToBeDeleted))
                        mTransferManager.getTransferService().removeAllServerTasks(TypeCode.TYPE_DOWNLOAD, serverToBeDeleted, true);
                    if (mTransferManager.getTransferService().hasTasks(TypeCode.TYPE_UPLOAD, serverToBeDeleted))
                        mTransferManager.getTransferService().removeAllServerTasks(TypeCode.TYPE_UPLOAD, serverToBeDeleted, true);

                    if (new QBW_ServerController(mActivity).getServerListDataCount(serverToBeDeleted.getNASUid(), serverToBeDeleted.getNasUserId()) == 1) {
                        if (mTransferManager.getTransferService().hasTasks(TypeCode.TYPE_SYNC_DOWNLOAD, serverToBeDeleted))
                            mTransferManager.getTransferService().removeCurrentNasUserAllTasks(TypeCode.TYPE_SYNC_DOWNLOAD, serverToBeDeleted, true);
                        if (mTransferManager.getTransferService().hasTasks(TypeCode.TYPE_SYNC_UPLOAD, serverToBeDeleted))
                            mTransferManager.getTransferService().removeCurrentNasUserAllTasks(TypeCode.TYPE_SYNC_UPLOAD, serverToBeDeleted, true);
                        OfflineFileInfoDatabaseManager.getInstance().deleteByFolderSyncType(serverToBeDeleted.getNASUid(), serverToBeDeleted.getNasUserId(),
                                OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE);

                        String offlineFolderPath = CommonResource.getOfflineFileDestFolder(mActivity, serverToBeDeleted);
                        QCL_File offlineFolder = new QCL_File(mActivity, offlineFolderPath);
                        if (offlineFolder.exists()) {
                            QCL_HelperUtil.deleteFileRecursive(offlineFolder);
                        }
                    }

                }

                updateServerAndFinishHandler.sendEmptyMessage(0);

            }
        }).start();
    }

    private View.OnClickListener advancedSettingsEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            gotoAdvancedSetting();
        }
    };

    private View.OnClickListener simpleSettingsEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            gotoSimpleSetting();
        }
    };


    /**
     * Moves the save and close to the main thread after the account cleanup.
     */
    private Handler updateServerAndFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialogHandler.sendEmptyMessage(2);
            updateServerAndCloseActivity();
        }
    };

    /**
     * Runs after a delete: it flags the server list as changed, hides the progress dialog, toasts
     * and finishes with RESULT_OK.
     */
    private Handler updateServerListHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SystemConfig.UPDATE_SERVERLIST = true;
            progressDialogHandler.sendEmptyMessage(2);
            Toast.makeText(EditServerActivity.this, getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        }
    };


    /**
     * With auto-port, the ports come from fillPortInfo; without it, the stored user-input ports
     * are shown. Both fields then request focus in turn.
     */
    private void changeInternalExternalPortInfo(boolean useAutoPort, boolean useSSL, boolean isAddServer, QCL_Server server) {

        if (useAutoPort) {
            fillPortInfo(useSSL, isAddServer, server);
        } else {
            mInternalPortEditText.setText(server.getUserInputInternalPort());
            mExternalPortEditText.setText(server.getUserInputExternalPort());
            mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
        }

        processEditText(mInternalPortEditText);
        processEditText(mExternalPortEditText);


    }

    /**
     * For an existing server it prefers a discovered port above 0, and otherwise the system port
     * for the SSL state. A new server gets the default constants. Example: editing with SSL,
     * internal HTTPS 8443 and external HTTPS -1 gives LAN 8443 and internet equal to the system
     * SSL port. The LAN value also fills the WebDAV and simple fields.
     */
    private void fillPortInfo(boolean useSSL, boolean isAddServer, QCL_Server server) {
        String internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
        String externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;

        if (useSSL) {
            if (!isAddServer) {
                //If internal port is not available, fill in system SSL port
                if (server.getInternalHttpsPort() > 0) {
                    internalPort = Integer.toString(server.getInternalHttpsPort());
                } else {
                    internalPort = server.getSystemSSLPort();
                }
                //If external port is not available, fill in system SSL port
                if (server.getExternalHttpsPort() > 0) {
                    externalPort = Integer.toString(server.getExternalHttpsPort());
                } else {
                    externalPort = server.getSystemSSLPort();
                }
            } else {
                internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
                externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;

            }
        } else {
            if (!isAddServer) {
                //If internal port is not available, fill in system port
                if (server.getInternalHttpPort() > 0) {
                    internalPort = Integer.toString(server.getInternalHttpPort());
                } else {
                    internalPort = server.getSystemPort();
                }
                //If external port is not available, fill in system port
                if (server.getExternalHttpPort() > 0) {
                    externalPort = Integer.toString(server.getExternalHttpPort());
                } else {
                    externalPort = server.getSystemPort();
                }

            } else {
                internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
                externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
            }
        }

        webdavPort.setText(internalPort);
        mPortSimple.setText(internalPort);
        mInternalPortEditText.setText(internalPort);
        mExternalPortEditText.setText(externalPort);
        String portText = QCL_QNAPCommonResource.getHintPortText(EditServerActivity.this, useSSL);
        mPortSimple.setHint(portText);
        mInternalPortEditText.setHint(portText);
        mExternalPortEditText.setHint(portText);
    }

    /**
     * Whether the form counts as an add follows SelServer, which the host watcher sets to null
     * once the host is retyped. After that, toggling SSL fills only the default ports.
     */
    private CompoundButton.OnCheckedChangeListener portChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mUseSSLConnect = isChecked;
            boolean isAddServer = SelServer == null ? true : false;
            fillPortInfo(mUseSSLConnect, isAddServer, mServer);
        }
    };

    /**
     * Checking disables every manual port control and refills the ports. Unchecking re-enables
     * them and leaves the current values for editing. The D-pad chain is rerouted around the box
     * in both cases.
     */
    private CompoundButton.OnCheckedChangeListener useAutoPortChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //Adjust the D-pad focus order around the auto port checkbox.
            if (isChecked) {
                if (mBtnGotoSimpleSetting.getVisibility() == View.VISIBLE) {
                    mUseAutoPortBox.setNextFocusRightId(R.id.button_goto_simple);
                    mUseAutoPortBox.setNextFocusDownId(R.id.button_goto_simple);
                    mBtnGotoSimpleSetting.setNextFocusLeftId(R.id.autoport_checkbox);
                    mBtnGotoSimpleSetting.setNextFocusUpId(R.id.autoport_checkbox);
                    mBtnGotoSimpleSetting.setNextFocusRightId(R.id.checkBox_LoginImmediately);
                    mBtnGotoSimpleSetting.setNextFocusDownId(R.id.checkBox_LoginImmediately);
                    checkBoxLoginImmediately.setNextFocusLeftId(R.id.button_goto_simple);
                    checkBoxLoginImmediately.setNextFocusUpId(R.id.button_goto_simple);
                } else {
                    Button deleteBtn = (Button) findViewById(R.id.button_DeleteServer);
                    mUseAutoPortBox.setNextFocusRightId(R.id.button_DeleteServer);
                    mUseAutoPortBox.setNextFocusDownId(R.id.button_DeleteServer);
                    deleteBtn.setNextFocusLeftId(R.id.autoport_checkbox);
                    deleteBtn.setNextFocusUpId(R.id.autoport_checkbox);
                    deleteBtn.setNextFocusRightId(R.id.checkBox_LoginImmediately);
                    deleteBtn.setNextFocusDownId(R.id.checkBox_LoginImmediately);
                    checkBoxLoginImmediately.setNextFocusLeftId(R.id.button_DeleteServer);
                    checkBoxLoginImmediately.setNextFocusUpId(R.id.button_DeleteServer);
                }

                // Disabled because the auto-port values are derived.
                // changeInternalExternalPortInfo below overwrites any typed value.
                mInternalPortEditText.setEnabled(false);
                mExternalPortEditText.setEnabled(false);
                mHostUsePortBySpinner.setEnabled(false);
                mUserInputInternalPortInfo.setEnabled(false);
                mUserInputExternalPortInfo.setEnabled(false);
                mPortSimple.setEnabled(false);
                TextView textView;
                textView = (TextView) findViewById(R.id.internal_port_edit_title);
                textView.setEnabled(false);
                textView = (TextView) findViewById(R.id.external_port_edit_title);
                textView.setEnabled(false);
                textView = (TextView) findViewById(R.id.useinternalport_title);
                textView.setEnabled(false);
                textView = (TextView) findViewById(R.id.host_port_mode_description);
                textView.setEnabled(false);
                textView = (TextView) findViewById(R.id.port_simple_title);
                textView.setEnabled(false);
                textView = (TextView) findViewById(R.id.more_toggle);
                textView.setEnabled(false);
                changeInternalExternalPortInfo(isChecked, useSSLBox.isChecked(), SelServer == null ? true : false, mServer);

            } else {

                mUseAutoPortBox.setNextFocusRightId(R.id.more_toggle);
                mUseAutoPortBox.setNextFocusDownId(R.id.more_toggle);
                mInternalPortEditText.setEnabled(true);
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
                mExternalPortEditText.setEnabled(true);
                mHostUsePortBySpinner.setEnabled(true);
                mUserInputInternalPortInfo.setEnabled(true);
                mUserInputExternalPortInfo.setEnabled(true);
                mPortSimple.setEnabled(true);
                mPortSimple.setSelection(mPortSimple.getText().length());
                TextView textView;
                textView = (TextView) findViewById(R.id.internal_port_edit_title);
                textView.setEnabled(true);
                textView = (TextView) findViewById(R.id.external_port_edit_title);
                textView.setEnabled(true);
                textView = (TextView) findViewById(R.id.useinternalport_title);
                textView.setEnabled(true);
                textView = (TextView) findViewById(R.id.host_port_mode_description);
                textView.setEnabled(true);
                textView = (TextView) findViewById(R.id.port_simple_title);
                textView.setEnabled(true);
                textView = (TextView) findViewById(R.id.more_toggle);
                textView.setEnabled(true);

            }
        }
    };

    /**
     * Each row toggles its checkbox. setChecked fires that box's listener, so tapping a row has
     * the same effect as tapping the box.
     */
    private OnClickListener toggleCheckBoxItemEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.AutoPort:
                    if (null != mUseAutoPortBox) {
                        mUseAutoPortBox.setChecked(!mUseAutoPortBox.isChecked());
                    }
                    break;
                case R.id.LoginImmediately:
                    if (null != checkBoxLoginImmediately) {
                        checkBoxLoginImmediately.setChecked(!checkBoxLoginImmediately.isChecked());
                    }
                    break;
                case R.id.remember_password:
                    if (null != rememberPasswordBox) {
                        rememberPasswordBox.setChecked(!rememberPasswordBox.isChecked());
                    }
                    break;
                case R.id.safe_connection:
                    if (null != useSSLBox && useSSLBox.isShown()) {
                        useSSLBox.setChecked(!useSSLBox.isChecked());
                    } else if (null != mCheckBoxGuestLogin && mCheckBoxGuestLogin.isShown()) {
                        mCheckBoxGuestLogin.setChecked(!mCheckBoxGuestLogin.isChecked());
                    }
                    break;
            }

        }
    };

    /**
     * Checking sets the guest account with an empty, locked password and forces remember on.
     * Unchecking restores "admin" with password "admin", then shows the original password if it
     * was remembered for admin, or clears the field if it was not remembered. Example: original
     * admin with remember "1" shows the stored password.
     */
    private CompoundButton.OnCheckedChangeListener guestLoginChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                userNameEditText.setText("guest");
                rememberPasswordBox.setEnabled(false);
                rememberPasswordBox.setChecked(true);
                userPasswordEditText.setText("");
                userPasswordEditText.setEnabled(false);
                userPasswordEditText.setHint("");
                mServer.setIsGuestLogin(true);
                TextView textViewPassword = (TextView) findViewById(R.id.textView_UserPasswordElementTitle);
                textViewPassword.setEnabled(false);
            } else {
                rememberPasswordBox.setEnabled(true);
                userNameEditText.setText("admin");
                userPasswordEditText.setText("admin");
                userPasswordEditText.setEnabled(true);
                userPasswordEditText.setHint(R.string.hint_userpassword);
                mServer.setIsGuestLogin(false);
                TextView textViewPassword = (TextView) findViewById(R.id.textView_UserPasswordElementTitle);
                textViewPassword.setEnabled(true);

                if (mOriginalServer.getDoRememberPassword().equals(requestON)) {
                    if (mOriginalServer.getUsername().equals("admin")) {
                        userPasswordEditText.setText(mOriginalServer.getPassword());
                    }
                } else {
                    userPasswordEditText.setText("");
                }
            }
        }
    };

    /**
     * Asks for credentials when remember is off and no password was typed. The remember flag is
     * set on first and its row hidden, so the checkbox starts checked. OK writes user, password
     * and remember into mServer, sets guest mode for "guest" on servers where isQGenie() is true,
     * and logs in. Cancel only closes the dialog.
     */
    private void showDialogIsRemeberPasswordOFF() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    final Dialog dlg = new Dialog(EditServerActivity.this);
                    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dlg.setContentView(R.layout.dialog_username_or_password);
                    dlg.setCancelable(false);
                    final EditText editTextUsername = (EditText) dlg.findViewById(R.id.editText_username);
                    final EditText editTextUserpassword = (EditText) dlg.findViewById(R.id.editText_userpassword);
                    final CheckBox checkBoxRememberPassword = (CheckBox) dlg.findViewById(R.id.checkBox_RememberPassword);
                    RelativeLayout relativeLayoutGuestLogin = (RelativeLayout) dlg.findViewById(R.id.relativeLayout_GuestLogin);
                    CheckBox checkBoxGuestLogin = (CheckBox) dlg.findViewById(R.id.checkBox_GuestLogin);
                    ViewGroup rememberPasswordLayout = (ViewGroup) dlg.findViewById(R.id.linearlayout_remember_password);
                    rememberPasswordLayout.setVisibility(View.GONE);
                    mServer.setRememberPassword(requestON);
                    if (null != checkBoxGuestLogin) {
                        checkBoxGuestLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    editTextUsername.setText("guest");
                                    checkBoxRememberPassword.setEnabled(false);
                                    checkBoxRememberPassword.setChecked(true);
                                    editTextUserpassword.setText("");
                                    editTextUserpassword.setEnabled(false);
                                    editTextUserpassword.setHint("");
                                } else {
                                    editTextUsername.setText("admin");
                                    checkBoxRememberPassword.setEnabled(true);
                                    editTextUserpassword.setText("");
                                    editTextUserpassword.setEnabled(true);
                                    editTextUserpassword.setHint(R.string.hint_userpassword);
                                }
                            }
                        });
                    }

                    if (mServer.isQGenie()) {
                        relativeLayoutGuestLogin.setVisibility(View.VISIBLE);
                        editTextUsername.setEnabled(false);
                    } else {
                        relativeLayoutGuestLogin.setVisibility(View.GONE);
                        editTextUsername.setEnabled(true);
                    }

                    String username = mServer.getUsername();
                    boolean isRememberPassword = mServer.getDoRememberPassword().equals(requestON);

                    DebugLog.log("isRememberPassword = " + isRememberPassword);

                    editTextUsername.setText(username);
                    checkBoxRememberPassword.setChecked(isRememberPassword);
                    Button btn_ok = (Button) dlg.findViewById(R.id.btn_ok);
                    Button btn_cancel = (Button) dlg.findViewById(R.id.btn_cancel);
                    btn_ok.setText(getResources().getString(R.string.login));
                    btn_ok.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String username = "";
                            String password = "";
                            boolean doRemeberpassword = false;
                            if (null != editTextUsername && editTextUsername.length() > 0) {
                                username = editTextUsername.getText().toString();
                            }

                            if (null != editTextUserpassword && editTextUserpassword.length() > 0) {
                                password = editTextUserpassword.getText().toString();
                            }

                            if (null != checkBoxRememberPassword) {
                                doRemeberpassword = checkBoxRememberPassword.isChecked();
                            }

                            mServer.setUsername(username);
                            mServer.setPassword(password);
                            mServer.setRememberPassword(doRemeberpassword ? "1" : "0");
                            if (mServer.isQGenie()) {
                                if (username.equals("guest")) {
                                    mServer.setIsGuestLogin(true);
                                } else {
                                    mServer.setIsGuestLogin(false);
                                }
                            }

                            QCL_ScreenUtil.hideSoftInput(EditServerActivity.this, editTextUsername.getWindowToken());
                            dlg.cancel();
                            serverlogin();
                        }
                    });
                    btn_cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            QCL_ScreenUtil.hideSoftInput(EditServerActivity.this, editTextUsername.getWindowToken());
                            dlg.cancel();
                        }
                    });
                    dlg.show();
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });
    }


    /**
     * Starts a fresh login: sets the timer and logingFlag, clears the login-related lists on
     * mServer and builds a new handler each time. Results come back in AuthLoginListener. An
     * exception only turns off the handler's progress dialog on the UI thread.
     */
    private void serverlogin() {
        try {
            mStartTime = System.currentTimeMillis();
            logingFlag = true;
            mServer.cleanLoginRelatedList();
            if (mNasLoginHandler != null) {
                mNasLoginHandler = null;
            }

            mNasLoginHandler = new QBW_NASLoginHandler.Builder(EditServerActivity.this)
                    .setQBW_AuthenticationAPI(new AuthController(EditServerActivity.this))
                    .setSupportRedirect(true)
                    .setLaunchBehavior(2)
                    .create();
            mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), mServer, new QCL_IPInfoItem());
        } catch (Exception e) {
            DebugLog.log(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mNasLoginHandler)
                        mNasLoginHandler.disableProgressDialog();
                }
            });
        }
    }


    class AuthLoginListener implements QBW_LoginStatusListener {
        /**
         * Codes 52, 53 and 54 take the failure path at the end; other codes take the first block.
         * There, 55 saves and closes, 60 and 61 open the QID login for a result, and
         * TYPE_MIGRATE_NAS or TYPE_MODIFY_NAS branch off before the normal success steps. 56 runs
         * the wiped-device offline cleanup and continues with logingFlag cleared, so the record is
         * stored but loginHandler is not posted.
         */
        public void loginFinished(int iRetNo, QCL_Session new_session, QBW_CommandResultController commandResultController) {
            mCommandResultController = commandResultController;

            if (iRetNo != 52 && iRetNo != 53 && iRetNo != 54) {
                if (iRetNo == 55) {
                    updateServerAndCloseActivity();
                    return;
                }

                if (iRetNo == 56) {
                    if ((null != mNasLoginHandler)) {
                        mNasLoginHandler.cancel();
                        mNasLoginHandler.disableProgressDialog();
                    }
                    logingFlag = false;
                    CommonResource.deviceWipedOfflineFileProcess(mActivity, new_session.getServer(), true);
                } else {
                    if (iRetNo == 60) {
                        // It counts as an initial QID login when no folder-sync server ID is
                        // stored yet. Code 61 also passes the server's QID as the assigned one.
                        boolean isInitLogin = Strings.isNullOrEmpty(mActivity.getSharedPreferences("qsync_preferences", 0)
                                .getString("folder_sync_server_uniqueid", null));
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("targetServer", mServer);
                        intent.putExtras(bundle);
                        intent.setClass(EditServerActivity.this, QBW_QidLogin2.class);
                        intent.putExtra("LOGIN_ANOTHER_QID", false);
                        intent.putExtra("IS_INIT_LOGIN_QID", isInitLogin);
                        startActivityForResult(intent, SystemConfig.REQUEST_CODE_QID_LOGIN);
                        return;
                    }
                    if (iRetNo == 61) {
                        boolean isInitLogin = Strings.isNullOrEmpty(mActivity.getSharedPreferences("qsync_preferences", 0)
                                .getString("folder_sync_server_uniqueid", null));
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("assignedQid", mServer.getQid());
                        bundle.putParcelable("targetServer", mServer);
                        intent.putExtras(bundle);
                        intent.setClass(EditServerActivity.this, QBW_QidLogin2.class);
                        intent.putExtra("LOGIN_ANOTHER_QID", false);
                        intent.putExtra("IS_INIT_LOGIN_QID", isInitLogin);
                        startActivityForResult(intent, SystemConfig.REQUEST_CODE_QID_LOGIN);
                        return;
                    }
                }

                // Migration asks first. Yes moves folder sync to the new NAS in doMigrateNas; No
                // finishes without migrating.
                if (mType == TYPE_MIGRATE_NAS) {
                    QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.warning), "You are about to connect to a new NAS. " +
                            "Do you want to migrate your Qsync files to this NAS?", false, "", null, android.R.string.yes, android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(mActivity, "Do migrate nas", Toast.LENGTH_LONG).show();
                            doMigrateNas(new_session);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            Toast.makeText(mActivity, "cancel migrate nas", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                } else if (mType == TYPE_MODIFY_NAS) {
                    // The new login must reach the same NAS and user: cuid, NAS uid and NAS user
                    // id must all match the original. The domain list is refreshed for the new
                    // session before this check.
                    final QCL_Server newServer = new_session.getServer();
                    String newNasCuid = newServer.getCuid();
                    String originalNasCuid = mOriginalServer.getCuid();

                    boolean sameCuid = originalNasCuid.equals(newNasCuid);
                    boolean sameNas = newServer.getNASUid().equals(mOriginalServer.getNASUid());
                    boolean sameUserId = newServer.getNasUserId().equals(mOriginalServer.getNasUserId());

                    CommonResource.updateDomainList("@TransferStatusManager3", newServer.getUniqueID(), new_session);

                    if (sameCuid && sameNas && sameUserId) {
                        new ThreadMigrateSameNas(getApplicationContext(), mOriginalServer, newServer, new IThreadCallback() {
                            @Override
                            public void onThreadCompleted(final Object result, final int retCode, final int step) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // retCode 1 opens FolderSyncActivity with the new record;
                                        // any other code reports the failing step in a dialog and
                                        // stays on this screen.
                                        if (retCode == 1) {
                                            Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("server", newServer);
                                            intent.setClass(EditServerActivity.this, FolderSyncActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            DebugLog.log("Migration NAS setting fail at Step:" + step);
                                            QBU_DialogManagerV2.showMessageDialog(getApplicationContext(), getString(R.string.error), "Migration NAS setting fail at Step " + step);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onThreadStart() {

                            }

                            @Override
                            public void onCancelled() {

                            }

                            @Override
                            public void onThreadCompletedUI() {

                            }
                        }).start();
                        return;
                    } else {
                        //Restore the original server record
                        QBW_ServerController serverController = new QBW_ServerController(mActivity);
                        // Writes the original record back, so the failed edit leaves the stored
                        // server as it was.
                        serverController.updateServer(mOriginalServer.getUniqueID(), mOriginalServer);
                        QBU_DialogManagerV2.showMessageDialog(getApplicationContext(), getString(R.string.error), getString(R.string.error_message_can_not_edit_nas, newServer.getInternalModelName(), mOriginalServer.getInternalModelName(), mOriginalServer.getInternalModelName()));
                        DebugLog.log("Can not change nas, cuid:" + sameCuid + ", NasUid:" + sameNas + ", NasUserId:" + sameUserId);
                        return;
                    }
                }

                // Save username and uid to shared preference.
                String uid = mServer.getNasUserId();
                // Maps the NAS user id to the login name in its own preference file; an empty id
                // is skipped.
                if (SyncUtils.isStringNotEmpty(uid)) {
                    String username = mServer.getUsername();
                    getSharedPreferences("qsync_server_uid_map_loginid", 0)
                            .edit().putString(uid, username).commit();
                }

                // The shared selected session is a copy, so later changes to session do not reach
                // it.
                session = new_session;
                CommonResource.selectedSession = new QCL_Session(session);
                QBW_ServerController controller = new QBW_ServerController(mActivity);
                // A failed update means no row matched, so a new row is created and re-read.
                // mServer then becomes the re-read record with its generated ID.
                if (!controller.updateServer(new_session.getServer().getUniqueID(), new_session.getServer())) {
                    controller.newServer(new_session.getServer());
                    String uniqueID = controller.getLatestServerUniqueID();
                    if (!uniqueID.isEmpty()) {
                        QCL_Server server = controller.getServer(uniqueID);
                        session.setServer(server);
                        mServer = server;
                        mServer.setUniqueID(uniqueID);
                    }
                }

                if (logingFlag) {
                    loginHandler.sendEmptyMessage(0);
                }
                return;
            }

            // Login failed: remove a newly added server and mark the failing fields
            final String serverID = mServer.getUniqueID();

            // Failure path: a row created for this add is deleted on a worker thread and its ID
            // cleared, so a retry creates a new row.
            if (mAddServer) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if ((null == serverID) || (serverID.equals(""))) {

                        } else {
                            QBW_ServerController controller = new QBW_ServerController(mActivity);
                            controller.deleteServer(serverID);
                            QCL_PreDownloadListController preDownloadListController = QCL_PreDownloadListController.getInstance(mActivity);
                            if (null != preDownloadListController)
                                preDownloadListController.deleteByServer(serverID);
                            mServer.setUniqueID("");
                        }

                    }
                }).start();
            }

            if ((null != mNasLoginHandler)) {
                mNasLoginHandler.cancel();
                mNasLoginHandler.disableProgressDialog();
            }
            logingFlag = false;

            Message msg = new Message();
            // 53 marks as ERROR_UNKNOWN and 54 as ERROR_USERNAME_PASSWORD. Other codes reuse
            // mErrorCode when it is above 2, or clear the marks with 0.
            if (iRetNo == 53) {
                msg.what = 1;
            } else if (iRetNo == 54) {
                msg.what = 2;
            } else {
                if (mErrorCode > 2) {
                    msg.what = mErrorCode;
                } else {
                    msg.what = 0;
                }
            }
            // Takes the remember flag that the login handler left on the session's server, so the
            // form matches it.
            if (null != mServer)
                mServer.setRememberPassword(new_session.getServer().getDoRememberPassword());
            updateErrorIconHandler.sendMessage(msg);
        }

        /**
         * On a worker thread it makes sure a stored record exists for the destination cuid,
         * creating one with the session's Qsync version if needed, and adds a monitor record when
         * getServerByCuid with true finds none. Folder sync is then migrated from the source
         * record. When stopping finishes, the source ID is returned as the result and the activity
         * finishes.
         */
        private void doMigrateNas(final QCL_Session destSession) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String cuid = destSession.getServer().getCuid();
                    QBW_ServerController serverController = new QBW_ServerController(mActivity);
                    final QCL_Server srcServer = serverController.getServerByUniqueID(mServer.getUniqueID());
                    QCL_Server destTmpServer = serverController.getServerByCuid(cuid, false);
                    if (destTmpServer == null) {
                        serverController.newServer(destSession.getServer());
                        destTmpServer = serverController.getServerByCuid(cuid, false);
                        destTmpServer.setQsyncVersion(destSession.getServer().getQsyncVersion());
                        serverController.updateServer(destTmpServer.getUniqueID(), destTmpServer);
                    }

                    if (serverController.getServerByCuid(cuid, true) == null) {
                        serverController.newMonitorServer(destTmpServer);
                    }

                    final QCL_Server destServer = destTmpServer;
                    SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
                    syncFileManager.MigrateFolderSync(destSession, srcServer, destServer, new SyncFileManager.OnSetFolderSync() {
                        @Override
                        public void onStopFinish(final String serverUniqueId, boolean isSuccess, boolean isDeleteFolder) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("srcServerUniqueId", serverUniqueId);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                        }
                    }, null);
                }
            }).start();
        }

        @Override
        public void sendInformation(String msg) {

        }

        /**
         * Tracks whether the two-step dialog is open, which gates the clipboard handling in
         * onResume and onPause.
         */
        public void notifyTwoStepVerification(boolean isOpen) {
            isShowDlg = isOpen;
        }

        /**
         * Forwards the start of a login attempt to TransferManager; the IP type is logged when
         * known.
         */
        public void notifyOnNasLoginStart(QCL_Server qclServer, QCL_IPInfoItem qclIPInfoItem) {
            if (qclIPInfoItem != null) {
                DebugLog.log("notifyOnNasLoginStart, new type:" + qclIPInfoItem.getConnectIPType());
            }
            TransferManager tfManager = TransferManager.getInstance();
            tfManager.onNasLoginStart(qclServer, qclIPInfoItem);
        }

        public void notifyOnNasLoginEnd(QCL_Server qclServer, QCL_IPInfoItem qclIPInfoItem) {
            if (qclIPInfoItem != null) {
                DebugLog.log("notifyOnNasLoginEnd, new type:" + qclIPInfoItem.getConnectIPType());
            }
            TransferManager tfManager = TransferManager.getInstance();
            tfManager.onNasLoginEnd(qclServer, qclIPInfoItem);
        }

        /**
         * Marks SSL on. Checking the box also runs portChange, which refills the port fields for
         * SSL.
         */
        public void updateServerAsForceSSL(QCL_Server qclServer) {
            EditServerActivity.this.mServer.setSSL("1");
            if (useSSLBox != null) {
                useSSLBox.setChecked(true);

            }

        }

        @Override
        public void notifyConnectionTypeChange(String linkStatus) {

        }

        public void notifyBatteryInfo(String batteryLevelPerc, String chargeStatus) {

        }
    }

    /**
     * Only for servers where isQGenie() is true. It stores the BSSID of the connected Wi-Fi, and a
     * null info or BSSID stores nothing.
     */
    private void checkAutoBackupContacts() {
        if (!mServer.isQGenie()) {
            return;
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String macAddress = wifiInfo.getBSSID();
            if (macAddress != null) {
                SharedPreferences sharedPreferences = getSharedPreferences(CONNECTED_WIFI_MAC, 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(LAST_WIFI_MAC, macAddress);
                editor.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the QID login started from AuthLoginListener
        if (requestCode == SystemConfig.REQUEST_CODE_QID_LOGIN && resultCode != RESULT_OK && resultCode == QBW_QidLogin.RESULT_CODE_TARGET_SERVER_MATCH) {
            // The login is run again only when the QID login returns RESULT_CODE_TARGET_SERVER_MATCH.
            // It uses the record as re-read from storage, since the QID screen works on the stored copy.
            QBW_ServerController controller = new QBW_ServerController(EditServerActivity.this);
            // Re-reads the record by the current unique ID before logging in again.
            mServer = controller.getServer(mServer.getUniqueID());
            serverlogin();
        }
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_edit_server;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    /**
     * Called when folder sync has stopped during a delete. The record is looked up as the
     * folder-sync monitor server. When the sync folder is to be deleted too, an admin session is
     * acquired and WaitForDeleteFolderSyncFolder runs with progressDialogHandler before
     * doDeleteServer starts.
     */
    private SyncFileManager.OnSetFolderSync mOnSetFolderSync = new SyncFileManager.OnSetFolderSync() {

        @Override
        public void onStopFinish(String serverUniqueId, boolean isCanceld, boolean isDeleteFolder) {
            QBW_ServerController controller = new QBW_ServerController(mActivity);
            final QCL_Server serverToBeDeleted = controller.getMonitorServer(serverUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
            if (serverToBeDeleted == null) {
                DebugLog.log("Error @EditServerActivity, server is null");
            }

            if (isDeleteFolder && serverToBeDeleted != null) {
                QBW_CommandResultController cmdResultController = new QBW_CommandResultController();
                QCL_Session adminSession = SessionManager.getSingletonObject().acquireSession(serverToBeDeleted, cmdResultController);
                SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
                syncFileManager.WaitForDeleteFolderSyncFolder(adminSession, progressDialogHandler, 10);
            }

            doDeleteServer(serverToBeDeleted, controller);
        }

    };
}
