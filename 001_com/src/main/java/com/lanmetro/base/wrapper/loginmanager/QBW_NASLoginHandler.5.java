package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

/**
 * Shows the NAS login dialogs: two-step verification code entry, security-question answer,
 * credential error and connection error. Every method posts its UI work through mContext, so
 * mContext must be an Activity or the cast throws ClassCastException. Outcomes go back through
 * LoginServerStatusListener.loginFinished as result codes; 52 is what every cancel, back or
 * dismiss path reports.
 */
public class QBW_NASLoginHandler {

    private AlertDialog mLoginDialog = null;
    private Thread mLoginThread = null;
    /**
     * This controller is shared by all the dialogs. It supplies the lost-phone mode and the
     * emergency try count and limit, and it is passed back with every loginFinished call.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);
    private View mView = null;
    private Context mContext = null;
    private QCL_Session mNewSession = null;
    private Dialog mEditDialog = null;
    private EditText mEditTextSecurityCode = null;
    private TextView mTextViewSecurityQuestion = null;
    private EditText mEditTextSecurityAnswer = null;
    /**
     * This is read by the security-question dialog. It is empty until a question has been stored.
     */
    private String securityQuestion  = "";
    /**
     * This is only ever set from true to false, the first time the code dialog is requested.
     */
    private boolean isFirstTryTwoStep = true;

    /**
     * Defaults: launchFrom 1, buildOemType 1, redirect support off. create() hands the whole
     * builder to the handler constructor.
     */
    public static class Builder
    {
        private Context context = null;
        private QBW_AuthenticationAPI authAPI = null;
        private int launchFrom = 1;
        private int buildOemType = 1;
        boolean supportRedirect = false;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI authAPI)
        {
            this.authAPI = authAPI;
            return this;
        }

        public Builder setOemType(int buildOemType)
        {
            this.buildOemType = buildOemType;
            return this;
        }

        public Builder setLaunchBehavior(int launchFrom)
        {
            this.launchFrom = launchFrom;
            return this;
        }

        public Builder setSupportRedirect(boolean supportRedirect)
        {
            this.supportRedirect = supportRedirect;
            return this;
        }

        public QBW_NASLoginHandler create()
        {
            return new QBW_NASLoginHandler(this);
        }
    }

    /**
     * Shows the two-step verification code dialog for loginName on server. Login submits the code.
     * "Verify another way" uses the lost-phone mode. Cancel reports 52.
     */
    protected void show2StepVerificationDlg(final LoginServerStatusListener listener, final QCL_Server server, final String loginName )
    {
        // Cancel the pending command, interrupt the login thread and close the login dialog before
        // the code dialog opens. This keeps a running attempt from reporting over the new dialog.
        // interrupt() only signals the thread and does not stop it.
        if( mCommandResultController != null )
        {
            mCommandResultController.cancel();
        }
        if( mLoginThread != null )
        {
            mLoginThread.interrupt();
        }
        if( mLoginDialog != null && mLoginDialog.isShowing() )
        {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }

        if( isFirstTryTwoStep )
        {
            isFirstTryTwoStep = false;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.qbu_login_dialog_two_step_verification, null);
                // Close any earlier code or answer dialog so that mEditDialog always refers to the
                // single dialog on screen.
                if (mEditDialog != null) {
                    mEditDialog.dismiss();
                    mEditDialog = null;
                }
                mEditDialog = new Dialog(mContext);

                mEditDialog.setContentView(view);
                mEditDialog.setTitle(mContext.getResources().getString(R.string.two_step_verification));

                mEditTextSecurityCode = ((EditText) mEditDialog.findViewById(R.id.edittext_SecurityCodeInput));
                // The hint appears only when the stored remember-password flag is exactly "1".
                if (server.getDoRememberPassword().equals("1")) {
                    ((TextView) mEditDialog.findViewById(R.id.textview_security_hint)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) mEditDialog.findViewById(R.id.textview_security_hint)).setVisibility(View.GONE);
                }

                if( listener != null)
                {
                    // Tell the listener that two-step entry is active. It is cleared only after
                    // Login is pressed. Cancel reports result 52 instead.
                    listener.notifyTwoStepVerification(true);
                }

                ((Button) mEditDialog.findViewById(R.id.button_Login)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String  SecurityCode = "";
                        String  chkMsg = "";
                        boolean chkResult = true;

                        if (mEditTextSecurityCode != null) {
                            int pinLeng = String.valueOf(mEditTextSecurityCode.getText()).length();
                            // An empty code is not rejected here. It is sent as "" and the server
                            // decides.
                            if (pinLeng > 0) {
                                SecurityCode = String.valueOf(mEditTextSecurityCode.getText());
                            } else {
                                SecurityCode = "";
                            }
                            chkResult = true;
                        } else {
                            chkMsg = mContext.getResources().getString(R.string.failed_to_check_security_code) + "\n";
                            chkResult = false;
                        }

                        if (chkResult) {
                            // The last argument is 1 on the code path and 0 on the security-answer
                            // path.
                            NASLoginWithTwoStepVerification(listener, server, loginName,SecurityCode, 1);
                        } else {
                            alarm(listener, chkMsg, R.string.confirm, false, mView);
                        }

                        // The dialog closes after the login request starts, whatever the check
                        // result was. The two-step state ends here.
                        QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityCode.getWindowToken());
                        mEditDialog.dismiss();

                        // leaving the two-step verification state
                        if( listener != null)
                        {
                            listener.notifyTwoStepVerification(false);
                        }
                    }
                });

                Button btnVerifyAnotherWay = ((Button) mEditDialog.findViewById(R.id.button_VerifyAnotherWay));
                btnVerifyAnotherWay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // These defaults stay in place if parsing fails. If the count parses but
                        // the limit does not, the limit stays 99, so the alternative methods stay
                        // open instead of being blocked.
                        int emergencyTryCount = 0, emergencyTryLimit = 99;
                        try {
                            emergencyTryCount = Integer.parseInt(mCommandResultController.getEmergencyTryCount());
                            emergencyTryLimit = Integer.parseInt(mCommandResultController.getEmergencyTryLimit());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // Once the emergency tries are used up, only the maximum-reached alarm is
                        // shown and no alternative method is offered.
                        if (emergencyTryCount >= emergencyTryLimit) {
                            String msg = mContext.getResources().getString(R.string.have_reached_maximum);
                            alarm(listener, msg, R.string.confirm, false, mView);

                        } else {
                            // Lost-phone mode 1 emails a security code after a confirmation. Mode
                            // 2 switches to the security-question dialog. Any other value does
                            // nothing here, which is why the button is hidden for those values
                            // below.
                            if (mCommandResultController.getLostPhone() == 1) {
                                DebugLog.log("sendSecurityCodeByMail");

                                AlertDialog.Builder confirmAdlg = new AlertDialog.Builder(mContext);
                                String strconfirm = mContext.getResources().getString(R.string.are_you_sure_that_you_want_to_email_a_security_code);
                                confirmAdlg.setMessage(strconfirm).setCancelable(false)
                                        .setPositiveButton(mContext.getResources().getString(R.string.confirm),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {

                                                        // Cancelling this confirmation only closes the
                                                        // confirmation itself. The code dialog stays open.
                                                        sendSecurityCodeByMail();
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setNegativeButton(mContext.getResources().getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {

                                                        dialog.dismiss();
                                                    }
                                                });
                                AlertDialog confirmAlg = confirmAdlg.create();
                                confirmAlg.show();
                            } else if (mCommandResultController.getLostPhone() == 2) {

                                mEditDialog.dismiss();
                                // Close the code dialog before fetching the question, because the
                                // question dialog replaces it.
                                getSecurityQuestion(listener,server,loginName);

                            }
                        }
                    }
                });

                int lostPhone  = mCommandResultController.getLostPhone();
                DebugLog.log("lostPhone = " + lostPhone);
                // Show the alternative-method button only for the two lost-phone modes that the
                // click handler supports.
                if(lostPhone == 1 || lostPhone == 2)
                {
                    btnVerifyAnotherWay.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnVerifyAnotherWay.setVisibility(View.GONE);
                }

                ((Button) mEditDialog.findViewById(R.id.button_GetSecurityCode)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open the authenticator app if it is installed, otherwise send the user
                        // to download it. The code dialog stays open either way.
                        if (isGoogleAuthenticatorInstalled()) {
                            launchGoogleAuthenticator();
                        } else { // google authenticator is not installed
                            downloadGoogleAuthenticator();
                        }
                    }

                });
                ((Button) mEditDialog.findViewById(R.id.button_Cancel)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityCode.getWindowToken());

                        if( listener != null)
                        {
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                        }

                        mEditDialog.dismiss();
                    }
                });

                mEditDialog.show();

                // Make the dialog 80% of the screen width
                try {
                    // Multiply before dividing to keep precision. For example, 1079 px gives 1079
                    // * 8 / 10 = 863. Dividing first would give 107 * 8 = 856. This runs after
                    // show() and is wrapped so that a sizing failure only gets logged and the
                    // dialog stays up.
                    int width = (QCL_ScreenUtil.getScreenWidth((Activity) mContext) * 8 / 10);
                    mEditDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
    }

    /**
     * Shows the security-question dialog. It replaces any open edit dialog and uses the question
     * stored in securityQuestion.
     */
    protected void show2StepVerificationQuestionDlg(final LoginServerStatusListener listener, final QCL_Server serverNew, final String loginName )
    {
        if( mCommandResultController != null )
        {
            mCommandResultController.cancel();
        }
        if( mLoginThread != null )
        {
            mLoginThread.interrupt();
        }
        if( mLoginDialog != null && mLoginDialog.isShowing() )
        {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.qbu_login_dialog_two_step_verification_security_answer, null);
                if (mEditDialog != null) {
                    mEditDialog.dismiss();
                    mEditDialog = null;
                }
                mEditDialog = new Dialog(mContext);

                mEditDialog.setContentView(view);
                mEditDialog.setTitle(mContext.getResources().getString(R.string.two_step_verification));

                mTextViewSecurityQuestion = (TextView) mEditDialog.findViewById(R.id.textview_security_question);

                DebugLog.log("securityQuestion = " + securityQuestion);

                // The layout's text serves as the format string, with securityQuestion inserted
                // into it. If no question has been stored, the empty default is used.
                String messageText = String.format(mTextViewSecurityQuestion.getText().toString(), securityQuestion);
                if (mTextViewSecurityQuestion != null) {
                    mTextViewSecurityQuestion.setText(messageText);
                }
                mEditTextSecurityAnswer = (EditText) mEditDialog.findViewById(R.id.edittext_SecurityAnswerInput);

                ((Button) mEditDialog.findViewById(R.id.button_Login)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The answer dialog closes first, so every outcome below either reopens a
                        // dialog or reports through the listener.
                        if (mEditDialog != null) {
                            mEditDialog.dismiss();
                        }
                        String  SecurityAnswer = "";
                        String  chkMsg = "";
                        boolean chkResult = true;

                        if (mEditTextSecurityAnswer != null) {
                            int pinLeng = String.valueOf(mEditTextSecurityAnswer.getText()).length();
                            if (pinLeng > 0) {
                                SecurityAnswer = String.valueOf(mEditTextSecurityAnswer.getText());
                            } else {
                                SecurityAnswer = "";
                            }
                            chkResult = true;
                        } else {
                            chkMsg = mContext.getResources().getString(R.string.failed_to_check_security_answer) + "\n";
                            chkResult = false;
                        }
                        QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityAnswer.getWindowToken());
                        if (chkResult)
                        {
                            NASLoginWithTwoStepVerification(listener,serverNew,loginName,SecurityAnswer, 0);
                        } else {
                            int emergencyTryCount = Integer.parseInt(mCommandResultController.getEmergencyTryCount());
                            int emergencyTryLimit = Integer.parseInt(mCommandResultController.getEmergencyTryLimit());
                            // When the emergency tries are exhausted, confirming returns the user
                            // to the code-entry dialog.
                            if(emergencyTryCount >= emergencyTryLimit)
                            {
                                String maxReached = mContext.getResources().getString(R.string.have_reached_maximum);
                                new AlertDialog.Builder(mContext).setMessage(maxReached)
                                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                show2StepVerificationDlg(listener, serverNew, loginName);
                                                dialog.dismiss();
                                            }
                                        }).setCancelable(false).create().show();
                            }
                            else
                            {
                                alarm(listener, chkMsg, R.string.confirm, false, mView);
                            }
                        }

                    }
                });

                ((Button) mEditDialog.findViewById(R.id.button_Back)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mEditDialog != null) {
                            mEditDialog.dismiss();
                        }
                        // Back returns to code entry. show2StepVerificationDlg cancels the
                        // controller again before it rebuilds the dialog.
                        show2StepVerificationDlg(listener, serverNew, loginName);
                    }
                });

                ((Button) mEditDialog.findViewById(R.id.button_Cancel)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityAnswer.getWindowToken());
                        if( listener != null)
                        {
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                        }
                        if (mEditDialog != null) {
                            mEditDialog.dismiss();
                        }
                    }
                });

                mEditDialog.show();

                // Make the dialog 80% of the screen width
                try {
                    int width = (QCL_ScreenUtil.getScreenWidth((Activity) mContext) * 8 / 10);
                    mEditDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    DebugLog.log(e);
                }

            }
        });
    }

    /**
     * Shows the credential error. QID servers get a second "QID sign in" choice, which is reported
     * as result 60. "Modify NAS info" is reported as result 54.
     */
    protected void showLoginUsernamePasswordErrorDlg( final LoginServerStatusListener listener,
                                                      final QCL_Server serverNew, final boolean isQidServer )
    {
        String infoMsg;

        if( isQidServer )
        {
            // The two QID messages are joined with an HTML line break.
            infoMsg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid)+"<br>"+mContext.getResources().getString(R.string.what_is_qid);
        }
        else
        {
            infoMsg = mContext.getResources().getString(R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid);
        }

        final String  finalInfoMsg = infoMsg;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                final CharSequence[] singleUserButton = { // sets the button in the dialog
                        mContext.getResources().getString(R.string.modifynasinfo),
                };
                final CharSequence[] qidUserButton = { // sets the button in the dialog
                        mContext.getResources().getString(R.string.modifynasinfo),
                        mContext.getResources().getString(R.string.qid_signin),
                };
                // Choice index 1 exists only for QID servers, so case 1 below can only fire for
                // them.
                final CharSequence[] showDialog = isQidServer?qidUserButton:singleUserButton;

                QBU_DialogManagerV2.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure), finalInfoMsg, isQidServer, showDialog,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The session passed back holds only the server, so the receiver
                                // knows which NAS to edit or sign in to.
                                QCL_Session session = new QCL_Session();
                                session.setServer(serverNew);

                                switch (which) {
                                    case 0: // Modify Nas
                                        if (listener != null) {
                                            listener.loginFinished(54, session, mCommandResultController );
                                        }
                                        break;

                                    case 1: // QID Signin
                                        if (listener != null) {
                                            listener.loginFinished(60,session,mCommandResultController);
                                        }
                                        break;
                                }
                            }
                        }, new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Every key event, down or up, reports 52. Returning false still
                                // lets the dialog handle the key itself.
                                if (listener != null) {
                                    listener.loginFinished(52, mNewSession,mCommandResultController);
                                }
                                return false;
                            }
                        }, false,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if( listener != null )
                                {
                                    listener.loginFinished(52, mNewSession,mCommandResultController);
                                }
                            }
                        }
                );
            }
        });

    }

    /**
     * Offers another connection or editing the username and password after a connection failure.
     * Back or cancel reports 52.
     */
    protected void showConnectErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew)
    {
        ((Activity)mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                final CharSequence[] items1 = {  // sets the button in the dialog

                        mContext.getResources().
                                getString(R.string.other_connection),
                        mContext.getResources().
                                getString(R.string.edit_user_pwd) };


                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                builder1.setTitle(mContext.getResources().getString(R.string.connect_fail_recommend_you_use_other_connection));
                builder1.setItems(items1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        // Close this list before opening the follow-up dialog so the two never
                        // stack.
                        dialog.dismiss();
                        switch (item)
                        {
                            /* 無法登入，使用別連線鍵 */
                            case 0:
                                showSelectConnectDlg(listener,serverNew);
                                break;
                            /* 無法登入，修改username鍵 */
                            case 1:
                                showEditUserPsdDlg(listener,serverNew);
                                break;
                        }
                    }
                });

                builder1.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        DebugLog.log("onKey() called");
                        // Only the release of the back key is handled. Consuming it stops the
                        // default back handling, so it does not also go through the cancel
                        // listener.
                        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK))
                        {
                            dialog.dismiss();
                            if( listener != null )
                            {
                                listener.loginFinished(52, mNewSession, mCommandResultController);
                            }
                            return true;
                        }
                        else
                            return false;
                    }
                });

                builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    /**
                     * This method will be invoked when a dialog is canceled.
                     *
                     * @param dialog The dialog that was canceled will be passed into the
                     *               method.
                     */
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        if( listener != null )
                        {
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                        }
                    }
                });
                // Creation or display errors are only logged. In that case no dialog appears and
                // the listener gets no result.
                try
                {
                    AlertDialog alert1 = builder1.create();
                    alert1.show();
                }
                catch (Exception e)
                {
                    DebugLog.log("Exception: "+e.toString());
                }
            }
        });
    }


}
