package com.lanmetro.base.wrapper.loginmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.HashMap;

/**
 * Drives the interactive parts of a NAS login: dialogs for a changed IP, credential re-entry,
 * connection choice and QID prompts. Every dialog is built inside runOnUiThread on mContext cast
 * to Activity, so mContext must be an Activity. Paths end by reporting a numeric result code
 * through loginFinished on the supplied listener.
 */
public class QBW_NASLoginHandler {

    /**
     * Shared result holder passed with every loginFinished call.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);

    private View mView = null;
    private Context mContext = null;

    private QCL_Server mSelServer = null;
    private QCL_Session mNewSession = null;
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();

    private QBW_LoginStatusListener mLoginListener = null;

    private EditText mUserNameEditText = null;
    private EditText mUserPasswordEditText = null;
    private Dialog mEditDialog = null;

    /**
     * Set to false when the user refuses the new IP; while false, the Yes path of the IP dialog
     * does not store mNewIP on the server.
     */
    boolean mUseNewIP = true;
    private String mNewIP = "";

    /**
     * Cleared each time the connection chooser is requested, so entries never outlive one dialog.
     */
    private HashMap<Integer, doSelectConnectType> mSelectMap = new HashMap<Integer, doSelectConnectType>();

    /**
     * Picks what follows a declined QID or token prompt. 2 logs FROM_EDIT_SERVER and 1 logs
     * FROM_APP_LOGIN, each opening its own error dialog. 3 logs FROM_MANUAL_LOGIN and ends the
     * login with code 51 directly. Any other value falls back to showConnectErrorDlg.
     */
    private int mLaunchFrom = 1;
    private AlertDialog mQidSuggestLoginDialog = null;

    /**
     * Asks whether to reconnect with mNewIP. Yes records the address on serverNew and retries
     * straight at it. No falls back to the connection chooser when more than one route exists,
     * otherwise ends with code 51. The back key ends with code 52.
     */
    protected void showIPchangeDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder builderAlert = new AlertDialog.Builder(mContext);
                builderAlert.setMessage(mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.ip_change_detected_whether_to_connect_with_the_new_ip, mNewIP))
                        .setPositiveButton(com.lanmetro.base.wrapper.R.string.yes, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();

                                // An empty mNewIP is not stored on the server.
                                if (mUseNewIP && !mNewIP.equals("")) {
                                    // For QGenie servers the new address replaces the external IP;
                                    // otherwise it is added to the local IP map, keyed by itself.
                                    if (serverNew.isQGenie()) {
                                        serverNew.setExternalIP(mNewIP);
                                    } else {
                                        serverNew.getLocalIP().put(mNewIP, mNewIP);
                                    }
                                }

                                // Login-related lists are cleared before every retry, here and in
                                // the credential dialog.
                                serverNew.cleanLoginRelatedList();

                                QCL_IPInfoItem connetAddrItem = null;

                                // The port comes from mSelServer, not serverNew. With auto port
                                // off, the port the user typed is used (external for QGenie,
                                // internal otherwise) with the last flag true. With auto port on,
                                // the server's current port is used with the flag false.
                                if (!mSelServer.isUseAutoPort()) {
                                    if (serverNew.isQGenie()) {
                                        connetAddrItem = new QCL_IPInfoItem(mNewIP, mSelServer.getUserInputExternalPort(), -1, 2, 2, true, true);
                                    } else {
                                        connetAddrItem = new QCL_IPInfoItem(mNewIP, mSelServer.getUserInputInternalPort(), -1, 1, 1, true, true);
                                    }
                                } else {
                                    if (serverNew.isQGenie()) {
                                        connetAddrItem = new QCL_IPInfoItem(mNewIP, mSelServer.getPort(), -1, 2, 2, true, false);
                                    } else {
                                        connetAddrItem = new QCL_IPInfoItem(mNewIP, mSelServer.getPort(), -1, 1, 1, true, false);
                                    }
                                }

                                NASLogin(listener, serverNew, connetAddrItem);
                            }
                        }).setNegativeButton(com.lanmetro.base.wrapper.R.string.no, new OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        mUseNewIP = false;
                        dialog.dismiss();

                        // A chooser is shown only with at least two routes; with one or none the
                        // login ends here with code 51.
                        if (serverNew.getConnectList().size() > 1) {
                            showSelectConnectDlg(listener, serverNew);
                        } else {
                            listener.loginFinished(51, mNewSession, mCommandResultController);
                        }
                    }
                });

                builderAlert.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only ACTION_UP is handled, so one back press reports code 52 once, not
                        // for both key-down and key-up.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                            return true;
                        }
                        return false;
                    }
                });
                // A failure to show is only logged, and then no result reaches the listener.
                try {
                    AlertDialog alert = builderAlert.create();
                    alert.show();
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });
    }

    /**
     * Untitled variant whose OK button calls listener.connect(). Its back key reports to a fresh
     * LoginServerStatusListener rather than one from the caller.
     */
    protected void showEditUserPsDlg(doSelectConnectType listener) {
        showEditUserPsdDlg(new LoginServerStatusListener(), listener, mSelServer, false);
    }

    protected void showEditUserPsdDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        showEditUserPsdDlg(listener, null, serverNew, true);
    }

    /**
     * Credential dialog shared by both entry points. When listener2 is given, it replaces NASLogin
     * as the retry after a successful save. The back key always reports code 52 to listener.
     */
    protected void showEditUserPsdDlg(final LoginServerStatusListener listener, final @Nullable doSelectConnectType listener2, final QCL_Server serverNew, final boolean showTitle) {

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @SuppressLint("InflateParams")
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(com.lanmetro.base.wrapper.R.layout.qbu_edit_user_pwd_dialog, null);

                // At most one credential dialog is held; an older one still open is dismissed
                // before the new one is built.
                if (mEditDialog != null) {
                    mEditDialog.dismiss();
                    mEditDialog = null;
                }
                mEditDialog = new Dialog(mContext);
                mEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mEditDialog.setContentView(layout);

                mUserNameEditText = (EditText) mEditDialog.findViewById((com.lanmetro.base.wrapper.R.id.editText_username));
                mUserPasswordEditText = (EditText) mEditDialog.findViewById((com.lanmetro.base.wrapper.R.id.editText_userpassword));

                Button loginbtn = (Button) mEditDialog.findViewById(com.lanmetro.base.wrapper.R.id.btn_ok);
                if (!showTitle) {
                    TextView textTitle = (TextView) mEditDialog.findViewById(com.lanmetro.base.wrapper.R.id.title);
                    View line = (View) mEditDialog.findViewById(com.lanmetro.base.wrapper.R.id.titleLine);
                    if (textTitle != null)
                        textTitle.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                }

                // The toggle learns its current state by comparing its own label with the
                // localized "show" string, so the label is the only record of whether the password
                // is visible.
                TextView showPassword = (TextView) mEditDialog.findViewById(com.lanmetro.base.wrapper.R.id.showpassword_toggle);
                showPassword.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (showPassword.getText().equals(mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.show))) {
                            mUserPasswordEditText.setInputType(
                                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            showPassword.setText(com.lanmetro.base.wrapper.R.string.hide);
                        } else {
                            mUserPasswordEditText.setInputType(
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            showPassword.setText(com.lanmetro.base.wrapper.R.string.show);
                        }
                        // Keeps the cursor at the end of the password after the input type
                        // changes.
                        mUserPasswordEditText.setSelection(mUserPasswordEditText.getText().length());
                    }
                });

                final CheckBox checkbox = (CheckBox) mEditDialog.findViewById(com.lanmetro.base.wrapper.R.id.checkBox_RememberPassword);
                // Only the exact string "1" counts as remembered; the same encoding is written
                // back on OK.
                checkbox.setChecked(mSelServer.getDoRememberPassword().equals("1"));

                // The password field always opens empty, even when the password is remembered.
                mUserPasswordEditText.setText("");

                // For these devices the user name is fixed to admin and cannot be edited.
                if (QCL_QNAPCommonResource.isQuWakeUpDevice(mSelServer)) {
                    mUserNameEditText.setText("admin");
                    mUserNameEditText.setEnabled(false);

                    mUserPasswordEditText.requestFocus();
                } else {
                    mUserNameEditText.setText(mSelServer.getUsername());

                    // Focus goes to the first field the user still has to fill: the name when it
                    // is null or empty, else the password.
                    if (mSelServer.getUsername() == null || mSelServer.getUsername().isEmpty()) {
                        mUserNameEditText.requestFocus();
                    } else {
                        mUserPasswordEditText.requestFocus();
                    }
                }

                loginbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        boolean checkStatus = true;
                        String hint = "";

                        String usrName = "";
                        String usrPassword = "";

                        // A blank user name fails validation and adds a hint line. A blank
                        // password does not fail, and is saved as the empty string.
                        if ((mUserNameEditText != null) &&
                                (String.valueOf(mUserNameEditText.getText()).length() > 0)) {
                            usrName = String.valueOf(mUserNameEditText.getText());
                        } else {
                            hint = hint + mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.no_username) + '\n';

                            checkStatus = false;
                        }

                        if ((mUserPasswordEditText != null)) {
                            if (String.valueOf(mUserPasswordEditText.getText()).length() > 0) {
                                usrPassword = String.valueOf(mUserPasswordEditText.getText());
                            }
                        } else {
                            hint = hint + mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.no_password) + '\n';
                            checkStatus = false;

                        }

                        // The dialog closes before the validation result is acted on, so an
                        // invalid entry shows the alarm with no edit dialog behind it.
                        QCL_ScreenUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());
                        mEditDialog.dismiss();

                        if (checkStatus) {
                            // Credentials go to both the in-memory mSelServer and the stored copy
                            // looked up by unique ID. The stored copy gets only name and password,
                            // not the remember flag.
                            mSelServer.setUsername(usrName);
                            mSelServer.setPassword(usrPassword);

                            boolean rememPsd = false;
                            if (checkbox != null)
                                rememPsd = checkbox.isChecked();

                            mSelServer.setRememberPassword(rememPsd ? "1" : "0");

                            QBW_ServerController controller = new QBW_ServerController(mContext);

                            QCL_Server server = controller.getServerByUniqueID(mSelServer.getUniqueID());
                            server.setUsername(usrName);
                            server.setPassword(usrPassword);
                            controller.updateServer(mSelServer.getUniqueID(), server);

                            // The result holder is reset before the retry so results from the
                            // failed attempt do not carry over.
                            if (mCommandResultController != null)
                                mCommandResultController.reset();

                            mSelServer.cleanLoginRelatedList();
                            if (listener2 != null) {
                                listener2.connect();
                            } else {
                                NASLogin(listener, mSelServer, new QCL_IPInfoItem());
                            }
                        } else {

                            alarm(listener, hint, R.string.confirm, false, mView);
                        }
                    }
                });

                Button cancelbtn = (Button) mEditDialog.findViewById(com.lanmetro.base.wrapper.R.id.btn_cancel);
                // Cancel calls cancel() and reports nothing itself; only the back key reports code
                // 52.
                cancelbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        QCL_ScreenUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());
                        mEditDialog.cancel();
                    }
                });

                mEditDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            listener.loginFinished(52, mNewSession, mCommandResultController);

                            return true;
                        }
                        return false;
                    }
                });

                mEditDialog.show();
            }
        });
    }

    /**
     * Public entry point. It stores the caller's listener in mLoginListener and routes the chooser
     * through the internal mNASLoginHandlerListener.
     */
    public void showSelectConnectDlg(QBW_LoginStatusListener listener, QCL_Server requestServer) {
        mLoginListener = listener;
        showSelectConnectDlg(mNASLoginHandlerListener, requestServer);
    }

    /**
     * mSelectMap is cleared and mSelServer set on the calling thread before the UI task is queued,
     * so createConnectionDialog sees the new server.
     */
    protected void showSelectConnectDlg(final LoginServerStatusListener listener, final QCL_Server select) {
        mSelectMap.clear();
        mSelServer = select;
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                createConnectionDialog();
            }
        });
    }

    /**
     * Demo sites skip the QID suggestion and get their own error dialog. Choice 0 ends with code
     * 60 and a new session holding serverNew. Choice 1 follows mLaunchFrom. Key events and cancel
     * report code 52.
     */
    protected void showQidLoginConfirmDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        if (serverNew.getIsDemoSite()) {
            showDemoSiteLoginConnectErrorDlg(listener, serverNew);
            return;
        }

        final String errorMsg = mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.qid_suggest_to_login_message) + "<br>" + mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.what_is_qid);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CharSequence[] items = {mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.yes), mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.no)};
                QBU_DialogManagerV2.showChoiceDialog(mContext, mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.connection_failure), errorMsg,
                        true, items, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                QCL_Session session = new QCL_Session();
                                session.setServer(serverNew);

                                switch (which) {
                                    case 0:
                                        if (listener != null)
                                            listener.loginFinished(60, session, mCommandResultController);

                                        break;
                                    case 1:

                                        if (mLaunchFrom == 2) {
                                            DebugLog.log("FROM_EDIT_SERVER");
                                            showEditModeConnectErrorDlg(listener, mSelServer);
                                        } else if (mLaunchFrom == 1) {
                                            DebugLog.log("FROM_APP_LOGIN");
                                            showAPPLoginConnectErrorDlg(listener, mSelServer);
                                        } else if (mLaunchFrom == 3) {
                                            DebugLog.log("FROM_MANUAL_LOGIN");
                                            mNewSession.setServer(mSelServer);
                                            listener.loginFinished(51, mNewSession, mCommandResultController);
                                        } else {
                                            showConnectErrorDlg(listener, mSelServer);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }, new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (listener != null)
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                                return false;
                            }
                        }, false, new OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (listener != null)
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                            }
                        });
            }
        });
    }

    /**
     * Demo sites get their own error dialog here too. OK ends with code 61 and a new session
     * holding serverNew, and Cancel follows mLaunchFrom. The message names the QID through
     * getNickInfo on mSelServer.
     */
    protected void showTokenExpiredConfirmDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        if (serverNew.getIsDemoSite()) {
            showDemoSiteLoginConnectErrorDlg(listener, serverNew);
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builderAlert = new AlertDialog.Builder(mContext);
                builderAlert.setTitle(com.lanmetro.base.wrapper.R.string.qid_expired)
                        .setMessage(String.format(mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.qid_expired_message), QCL_CloudUtil.getNickInfo(mContext, mSelServer.getQid())))
                        .setCancelable(true)
                        .setPositiveButton(com.lanmetro.base.wrapper.R.string.ok, new OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                QCL_Session session = new QCL_Session();
                                session.setServer(serverNew);
                                if (listener != null)
                                    listener.loginFinished(61, session, mCommandResultController);
                            }
                        })
                        .setNegativeButton(com.lanmetro.base.wrapper.R.string.cancel, new OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                if (mLaunchFrom == 2) {
                                    DebugLog.log("(Rowan)FROM_EDIT_SERVER");
                                    showEditModeConnectErrorDlg(listener, mSelServer);
                                } else if (mLaunchFrom == 1) {
                                    DebugLog.log("(Rowan)FROM_APP_LOGIN");
                                    showAPPLoginConnectErrorDlg(listener, mSelServer);
                                } else if (mLaunchFrom == 3) {
                                    DebugLog.log("(Rowan)FROM_MANUAL_LOGIN");
                                    mNewSession.setServer(mSelServer);
                                    listener.loginFinished(51, mNewSession, mCommandResultController);
                                } else {
                                    showConnectErrorDlg(listener, mSelServer);
                                }
                            }
                        });

                mQidSuggestLoginDialog = builderAlert.create();
                mQidSuggestLoginDialog.show();
            }
        });
    }

    /**
     * Defaults are launch behavior 1, OEM type 1, redirect off and no authentication API. create()
     * hands the builder itself to the handler's constructor.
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
     * Callback the credential dialog runs in place of NASLogin when a caller supplies one.
     */
    public interface doSelectConnectType {
        void connect();
    }
}
