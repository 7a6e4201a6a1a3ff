/*
 * Adapts the base NAS login dialog to this app by forwarding station, web-server, security-code
 * and Google Authenticator operations to a freshly built QBW_NASLoginHandlerV2. Most forwarding
 * methods build their handler from a new AuthController, the server given at construction, and the
 * login error code that TransferStatusManager has buffered for that server's unique ID. The three
 * Google Authenticator methods set only the auth API and server. No handler outlives its call;
 * only the context and server persist in fields. NASLogin bypasses the handler and asks
 * TransferStatusManager to connect, while the show and disable overrides defer to the base dialog.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.transferstatus.TransferStatusManager;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandlerDialog;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandlerV2;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class LoginHandlerDialog extends QBW_NASLoginHandlerDialog {
    /**
     * Kept so every forwarding method can build its own AuthController and handler builder from
     * the same context.
     */
    private Context mContext;
    /**
     * Server the dialog was created for. Its unique ID keys the buffered login error lookup, and
     * it is the server given to every handler built here.
     */
    private QCL_Server mServer;

    /**
     * Both values go to the base dialog and are also kept here, so the inherited dialogs and the
     * forwarding methods work on the same context and server.
     */
    public LoginHandlerDialog(Context context, QCL_Server server) {
        super(context,server);
        mContext=context;
        mServer=server;
    }
    /**
     * Builds a one-shot handler and asks it to enable the station. The same listener goes to both
     * the builder and the call, so results come back to the caller.
     */
    public void enableStation(QBW_LoginStatusListener loginStatusListener) {
        // Fetches the login error code buffered for this server's unique ID and hands it to the
        // handler as its already-used context. The lookup runs on each call, so a code buffered
        // after construction is still picked up.
        QBW_CommandResultController alreadyUsedCtx = TransferStatusManager.getInstance(null).getBufferedLoginErrorCode(mServer.getUniqueID());
        AuthController authenticationAPI = new AuthController(mContext);
        // A new handler is built on every call and not kept, so nothing set on one call's handler
        // carries over to the next.
        new QBW_NASLoginHandlerV2.Builder(mContext).setQBW_AuthenticationAPI(authenticationAPI).setServer(mServer).setAlreadyUsedCtx(alreadyUsedCtx).setLoginListener(loginStatusListener).create().enableStation(loginStatusListener);
    }

    /**
     * Same build steps as enableStation, then forwards all install arguments, including the
     * private key string, unchanged to the handler's installStation.
     */
    public void installStation(int qidSuccessCtxList, boolean needLoginCheckWebServer, boolean finishActivityAfterInstall, QBW_LoginStatusListener loginStatusListener, String privateKey) {
        QBW_CommandResultController alreadyUsedCtx = TransferStatusManager.getInstance(null).getBufferedLoginErrorCode(mServer.getUniqueID());
        AuthController authenticationAPI = new AuthController(mContext);
        new QBW_NASLoginHandlerV2.Builder(mContext).setQBW_AuthenticationAPI(authenticationAPI).setServer(mServer).setAlreadyUsedCtx(alreadyUsedCtx).setLoginListener(loginStatusListener).create().installStation(qidSuccessCtxList,needLoginCheckWebServer,finishActivityAfterInstall,loginStatusListener,privateKey);
    }
    /**
     * Same build steps as installStation, but calls the handler's volume lookup for installation
     * with the same three leading arguments and no key.
     */
    public void getVolumeForInstallStation(int qidSuccessCtxList, boolean needLoginCheckWebServer, boolean finishActivityAfterInstall, QBW_LoginStatusListener loginStatusListener) {
        QBW_CommandResultController alreadyUsedCtx = TransferStatusManager.getInstance(null).getBufferedLoginErrorCode(mServer.getUniqueID());
        AuthController authenticationAPI = new AuthController(mContext);
        new QBW_NASLoginHandlerV2.Builder(mContext).setQBW_AuthenticationAPI(authenticationAPI).setServer(mServer).setAlreadyUsedCtx(alreadyUsedCtx).setLoginListener(loginStatusListener).create().getVolumeForInstallStation(qidSuccessCtxList,needLoginCheckWebServer,finishActivityAfterInstall,loginStatusListener);
    }
    /**
     * Builds a handler with the buffered error code and listener, then asks it to enable the web
     * server.
     */
    public void enableWebServer(QBW_LoginStatusListener loginStatusListener) {
        QBW_CommandResultController alreadyUsedCtx = TransferStatusManager.getInstance(null).getBufferedLoginErrorCode(mServer.getUniqueID());
        AuthController authenticationAPI = new AuthController(mContext);
        new QBW_NASLoginHandlerV2.Builder(mContext).setQBW_AuthenticationAPI(authenticationAPI).setServer(mServer).setAlreadyUsedCtx(alreadyUsedCtx).setLoginListener(loginStatusListener).create().enableWebServer(loginStatusListener);
    }
    /**
     * Builds a handler as above and forwards the listener, user name, password and error code to
     * its two-step login.
     */
    public void NASLoginWithTwoStepVerification(QBW_LoginStatusListener loginStatusListener, QCL_Server tmp_server, String username, String psd, int errorCode) {
        QBW_CommandResultController alreadyUsedCtx = TransferStatusManager.getInstance(null).getBufferedLoginErrorCode(mServer.getUniqueID());
        AuthController authenticationAPI = new AuthController(mContext);
        new QBW_NASLoginHandlerV2.Builder(mContext).setQBW_AuthenticationAPI(authenticationAPI).setServer(mServer).setAlreadyUsedCtx(alreadyUsedCtx).setLoginListener(loginStatusListener).create().NASLoginWithTwoStepVerification(loginStatusListener,mServer,username,psd,errorCode);
    }
    /**
     * Builds a handler with the buffered error code and asks it to send a security code by mail;
     * results arrive through the listener.
     */
    public void sendSecurityCodeByMail(QBW_LoginStatusListener loginStatusListener) {
        QBW_CommandResultController alreadyUsedCtx = TransferStatusManager.getInstance(null).getBufferedLoginErrorCode(mServer.getUniqueID());
        AuthController authenticationAPI = new AuthController(mContext);
        new QBW_NASLoginHandlerV2.Builder(mContext).setQBW_AuthenticationAPI(authenticationAPI).setServer(mServer).setAlreadyUsedCtx(alreadyUsedCtx).setLoginListener(loginStatusListener).create().sendSecurityCodeByMail(loginStatusListener);
    }
    /**
     * The three Google Authenticator methods build a handler with only the auth API and server,
     * without the buffered error code or a listener, and return the handler's boolean answer
     * directly.
     */
    public boolean isGoogleAuthenticatorInstalled() {
        AuthController authenticationAPI = new AuthController(mContext);
        return new QBW_NASLoginHandlerV2.Builder(mContext).setQBW_AuthenticationAPI(authenticationAPI).setServer(mServer).create().isGoogleAuthenticatorInstalled();
    }
    public boolean downloadGoogleAuthenticator() {
        AuthController authenticationAPI = new AuthController(mContext);
        return new QBW_NASLoginHandlerV2.Builder(mContext).setQBW_AuthenticationAPI(authenticationAPI).setServer(mServer).create().downloadGoogleAuthenticator();
    }
    public boolean launchGoogleAuthenticator() {
        AuthController authenticationAPI = new AuthController(mContext);
        return new QBW_NASLoginHandlerV2.Builder(mContext).setQBW_AuthenticationAPI(authenticationAPI).setServer(mServer).create().launchGoogleAuthenticator();
    }

    /**
     * Goes through no handler: it asks TransferStatusManager to connect to the given server,
     * passing false for both flags.
     */
    public void NASLogin(QBW_LoginStatusListener loginStatusListener, @NonNull QCL_Server tmp_server,  QCL_IPInfoItem clickItem){
        TransferStatusManager.getInstance(null).connectToNas(tmp_server, false, false);
    }

    /**
     * This and every show or disable override below only calls the superclass version with the
     * same arguments, so the base dialog decides the behaviour. Each one is a spot to change a
     * single dialog without touching the rest.
     */
    @Override
    public void showSelectConnectDlg(QBW_LoginStatusListener loginStatusListener, QCL_Server tmp_server) {
        super.showSelectConnectDlg(loginStatusListener, tmp_server);
    }

    @Override
    protected void showSimpleErrorConnectionDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, boolean sidEnable) {
        super.showSimpleErrorConnectionDlg(loginStatusListener, tmp_server, sidEnable);
    }

    @Override
    protected void showQidLoginConfirmDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, boolean forceSSLEnable) {
        super.showQidLoginConfirmDlg(loginStatusListener, tmp_server, forceSSLEnable);
    }

    @Override
    protected void showEnableStationConfirmDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, String msg) {
        super.showEnableStationConfirmDlg(loginStatusListener, tmp_server, msg);
    }

    @Override
    protected void showInstallStationConfirmDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, String msg, final QBW_AuthenticationAPI authAPI) {
        super.showInstallStationConfirmDlg(loginStatusListener, tmp_server, msg, authAPI);
    }

    @Override
    protected void showEnableWebServerConfirmDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, String msg) {
        super.showEnableWebServerConfirmDlg(loginStatusListener, tmp_server, msg);
    }

    @Override
    protected void showEditModeUsernamePasswordErrorDlg(QBW_LoginStatusListener loginStatusListener, QCL_Server tmp_server, boolean sidEnable) {
        super.showEditModeUsernamePasswordErrorDlg(loginStatusListener, tmp_server, sidEnable);
    }

    @Override
    protected void showTokenExpiredConfirmDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, boolean forceSSLEnable) {
        super.showTokenExpiredConfirmDlg(loginStatusListener, tmp_server, forceSSLEnable);
    }

    @Override
    protected void showLoginUsernamePasswordErrorDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, boolean sidEnable) {
        super.showLoginUsernamePasswordErrorDlg(loginStatusListener, tmp_server, sidEnable);
    }

    @Override
    protected void showQGenieGuestErrorDlg(QBW_LoginStatusListener loginStatusListener, QCL_Server tmp_server) {
        super.showQGenieGuestErrorDlg(loginStatusListener, tmp_server);
    }

    @Override
    protected void showEditModeConnectErrorDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, boolean forceSSLEnable) {
        super.showEditModeConnectErrorDlg(loginStatusListener, tmp_server, forceSSLEnable);
    }

    @Override
    protected void showForceSSLRedirectDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server) {
        super.showForceSSLRedirectDlg(loginStatusListener, tmp_server);
    }

    /**
     * The three certificate confirm variants differ in what they pass on: a security level with
     * the clicked IP item, subject text alone, or subject text with a security level.
     */
    @Override
    protected void showVerifyCertificateConfirmDlgV3(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, String securityLevel, final QCL_IPInfoItem clickItem) {
        super.showVerifyCertificateConfirmDlgV3(loginStatusListener, tmp_server, securityLevel, clickItem);
    }

    @Override
    protected void showVerifyCertificateConfirmDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, String subjects) {
        super.showVerifyCertificateConfirmDlg(loginStatusListener, tmp_server, subjects);
    }

    @Override
    protected void showVerifyCertificateConfirmDlgV2(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, String subjects, String securityLevel) {
        super.showVerifyCertificateConfirmDlgV2(loginStatusListener, tmp_server, subjects, securityLevel);
    }

    /**
     * The second-step result controller is passed through unchanged to the base prompt shown
     * before enabling or installing.
     */
    @Override
    public void show2StepBeforeEnableInstallConfirmDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, final QBW_CommandResultController secondStep) {
        super.show2StepBeforeEnableInstallConfirmDlg(loginStatusListener, tmp_server, secondStep);
    }

    @Override
    protected void show2StepVerificationDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, final String userId) {
        super.show2StepVerificationDlg(loginStatusListener, tmp_server, userId);
    }

    @Override
    protected void show2StepVerificationQuestionDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, final String userId) {
        super.show2StepVerificationQuestionDlg(loginStatusListener, tmp_server, userId);
    }

    @Override
    protected void showConnectErrorDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server) {
        super.showConnectErrorDlg(loginStatusListener, tmp_server);
    }

    @Override
    protected void showIPchangeDlg(QBW_LoginStatusListener loginStatusListener, QCL_Server tmp_server) {
        super.showIPchangeDlg(loginStatusListener, tmp_server);
    }

    @Override
    protected void showCloudServerErrorConfirmDlg(QBW_LoginStatusListener loginStatusListener, QCL_Server tmp_server) {
        super.showCloudServerErrorConfirmDlg(loginStatusListener, tmp_server);
    }

    @Override
    public void showAPPLoginConnectErrorDlg(final QBW_LoginStatusListener loginStatusListener, final QCL_Server tmp_server, boolean sidEnable, boolean forceSSLEnable) {
        super.showAPPLoginConnectErrorDlg(loginStatusListener, tmp_server, sidEnable, forceSSLEnable);
    }

    @Override
    protected void showDemoSiteLoginConnectErrorDlg(QBW_LoginStatusListener loginStatusListener, final QCL_Server selected_server) {
        super.showDemoSiteLoginConnectErrorDlg(loginStatusListener, selected_server);
    }

    @Override
    public void disableProgressDialog() {
        super.disableProgressDialog();
    }

    @Override
    protected void showUsernamePasswordErrorDlg(QBW_LoginStatusListener loginStatusListener, QCL_Server tmp_server, boolean is_closable) {
        super.showUsernamePasswordErrorDlg(loginStatusListener, tmp_server, is_closable);
    }

    @Override
    protected void showEditUserPsdDlg(QBW_LoginStatusListener loginStatusListener, QCL_Server tmp_server) {
        super.showEditUserPsdDlg(loginStatusListener, tmp_server);
    }

    /**
     * Overload of showEditUserPsdDlg that also takes a connect type, which may be null, and a
     * sidEnable flag. Both overloads forward to the base.
     */
    @Override
    protected void showEditUserPsdDlg(final QBW_LoginStatusListener loginStatusListener, @Nullable QBW_NASLoginHandlerV2.doSelectConnectType connectType,final QCL_Server tmp_server, boolean sidEnable) {
        super.showEditUserPsdDlg(loginStatusListener, connectType, tmp_server, sidEnable);
    }
}
