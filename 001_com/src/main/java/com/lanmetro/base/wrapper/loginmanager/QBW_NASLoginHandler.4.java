package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_NASControlInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import java.util.Iterator;
import java.util.Map;

public class QBW_NASLoginHandler {
    private Context mContext = null;
    private QBW_AuthenticationAPI mAuthAPI = null;
    private QCL_Server mSelServer = null;
    private QCL_Session mNewSession = null;
    /**
     * This is static, so every handler instance shares one value. It is separate from
     * Builder.buildOemType, and the retry branches in showVerifyCertificateConfirmDlgV2 read this
     * one.
     */
    private static int buildOemType = 1;
    private View mView = null;
    private QCL_IPInfoItem mIPInfoItem = null;
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);

    /**
     * This asks before enabling install when two-step verification is involved. Confirm moves on
     * to the verification dialog; Cancel ends the login with code 52.
     */
    private void show2StepBeforeEnableInstallConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = new AlertDialog
                        .Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.two_step_verification))
                        .setMessage(String.format(mContext.getResources().getString(R.string.confirm_two_step_enable_install_station_msg), getStationNameByPackageName()))
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Error code 49 is stored on the shared controller before the
                                // verification dialog opens with an empty code.
                                mCommandResultController.setErrorCode(49);
                                show2StepVerificationDlg(listener, server, "");
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                                }
                            }
                        }).create();
                dialog.show();
            }
        });
    }


    /**
     * Internal retries, such as certificate, redirect and web-server retries, report through this
     * listener rather than the caller's.
     */
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();

    /**
     * Each doSelectConnectType runs one login attempt against mSelServer with a chosen address
     * source.
     */
    private class doConnectTUTK implements doSelectConnectType {
        LoginServerStatusListener listener;

        public doConnectTUTK(LoginServerStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void connect() {
            if (mSelServer.isRememberLoginFirstPriority()) {
                // The stored priority is overwritten only when the server remembers its login
                // priority. Otherwise it is left untouched.
                mSelServer.setLoginFirstPriority(4);
            }
            // The literal "my_qnap_cloud_link_retry" is one of the names that
            // showVerifyCertificateConfirmDlgV2 routes back to doConnectTUTK, so a certificate
            // retry after this attempt stays on the same path.
            QCL_IPInfoItem item = new QCL_IPInfoItem("my_qnap_cloud_link_retry", "", -1, 4, 3, true, false);
            NASLogin(listener, mSelServer, item);
            // The flag is cleared only after NASLogin returns, so it is still set for the whole of
            // this login attempt.
            mLoginTryTutkOnly = false;
        }
    }


    private class doConnectHost implements doSelectConnectType {
        String mConnectIP = "";
        LoginServerStatusListener listener;

        public doConnectHost(LoginServerStatusListener listener, String connectIP) {
            this.mConnectIP = connectIP;
            this.listener = listener;

        }

        public void connect() {
            if (mSelServer.isRememberLoginFirstPriority()) {
                // As in doConnectTUTK, the priority is changed only when the server remembers it.
                mSelServer.setLoginFirstPriority(0);
            }
            NASLogin(listener, mSelServer, null);
        }
    }

    private class doAutoConnect implements doSelectConnectType {
        LoginServerStatusListener listener;

        public doAutoConnect(LoginServerStatusListener listener) {
            this.listener = listener;
        }

        public void connect() {
            // This passes an empty QCL_IPInfoItem, whereas doConnectHost passes null.
            NASLogin(listener, mSelServer, new QCL_IPInfoItem());
        }
    }

    protected void showEnableStationConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server, final String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = new AlertDialog
                        .Builder(mContext)
                        .setMessage(message)
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The previous command result is cleared before enableStation
                                // runs, so earlier error codes do not carry into it.
                                mCommandResultController.reset();
                                dialog.dismiss();
                                enableStation(listener);
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Both Cancel and dismissing the dialog remove the new session and
                                // report code 52. Keep these two paths identical.
                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                listener.loginFinished(52, mNewSession, mCommandResultController);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                listener.loginFinished(52, mNewSession, mCommandResultController);
                            }
                        }).create();
                dialog.show();
            }
        });
    }


    /**
     * This runs on its own thread. On success it retries with UDP; on failure it raises an alarm
     * on mView.
     */
    public void enableWebServer(final QBW_LoginStatusListener listener) {
        Thread t = new Thread() {
            @Override
            public void run() {
                progressDialogHandler.sendEmptyMessage(4);
                mNASLoginHandlerListener.notifyConnectionTypeChange(mContext.getResources().getString(R.string.enabling_web));
                boolean isSuccess = false;
                // The web-server retry works on a new QCL_Server built from mSelServer, not on
                // mSelServer itself.
                QCL_Server server = new QCL_Server(mSelServer);
                QCL_NASControlInfo.Builder builder = new QCL_NASControlInfo.Builder();
                // The IP and port come from the last connection recorded on the shared result
                // controller. The controller must not be reset before this point.
                QCL_NASControlInfo controlInfo = builder.setConnectionIp(mCommandResultController.getLastConnectionIP()).setConnectionPort(mCommandResultController.getLastConnectionPort()).setServer(server).build();

                isSuccess = mAuthAPI.enableWebServer(controlInfo, mCommandResultController);
                // Progress message 2 is sent on both outcomes, so the progress shown by message 4
                // is always followed by it.
                progressDialogHandler.sendEmptyMessage(2);
                if (isSuccess) {
                    controlInfo.getServer().cleanAlreadyConnectList();
                    // The retry reports to mNASLoginHandlerListener, not to the listener passed to
                    // this method.
                    NASLoginWithUDP(mNASLoginHandlerListener, controlInfo.getServer(), mIPInfoItem);
                } else {
                    String failedStr = String.format(mContext.getResources().getString(R.string.enable_station_or_server_failed), mContext.getResources().getString(R.string.web_server));
                    alarm(mNASLoginHandlerListener, failedStr, R.string.dismiss, true, mView);
                }
            }
        };
        t.start();
    }

    protected void showEnableWebServerConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server, final String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = new AlertDialog
                        .Builder(mContext)
                        .setMessage(message)
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                enableWebServer(listener);
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                listener.loginFinished(52, mNewSession, mCommandResultController);
                            }
                        }).create();
                dialog.show();
            }
        });
    }


    /**
     * Confirming switches the server to SSL and logs in again. Cancel ends the login with code 52.
     */
    protected void showForceSSLRedirectDlg(final LoginServerStatusListener listener, final QCL_Server server) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                String title = getAppNameByPackageName();
                String message = mContext.getResources().getString(R.string.https_is_enable_on_your_nas);
                DialogInterface.OnClickListener okLis = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The SSL setting is saved to the stored server and reported to the
                        // listener before the login is retried, so the retry and the saved record
                        // agree.
                        server.setSSL("1");
                        QBW_ServerController controller = new QBW_ServerController(mContext);
                        controller.updateServer(server.getUniqueID(), server);
                        if (listener != null) {
                            listener.updateServerAsForceSSL(server);
                        }
                        server.cleanAlreadyConnectList();
                        // The redirect target is read here, before the background thread starts,
                        // and the thread captures these values as finals.
                        final String redirectIpAddress = mCommandResultController.getRedirectIpAddress();
                        final String redirectPort = mCommandResultController.getRedirectPort();
                        // login again off the UI thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (redirectIpAddress.equalsIgnoreCase("127.0.0.1")) {
                                    doConnectTUTK tutk = new doConnectTUTK(mNASLoginHandlerListener);
                                    tutk.connect();
                                    return;
                                }
                                // With auto port, the login goes to the redirect IP and port.
                                // Otherwise null is passed and the redirect values are not used.
                                if (server.isUseAutoPort()) {
                                    QCL_IPInfoItem ipInfoItem=new QCL_IPInfoItem(redirectIpAddress, redirectPort, -1, 8, 1, true, false);
                                    NASLogin(listener, server, ipInfoItem);
                                } else {
                                    NASLogin(listener, server, null);
                                }
                            }
                        }).start();
                    }
                };

                DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (listener != null) {
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                        }
                    }
                };
                QBU_DialogManagerV2.showMessageDialog2(mContext, title, message, false, "", null, mContext.getResources().getString(R.string.ok), okLis, mContext.getResources().getString(R.string.cancel), cancelLis);
            }
        });
    }

    protected void showVerifyCertificateConfirmDlgV2(final LoginServerStatusListener listener, final QCL_Server server, final String message, final String lastAddress) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                String title = getAppNameByPackageName();
                DialogInterface.OnClickListener okLis = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry picks its connect path from what lastAddress matches, in this
                        // order: a QNAPcloud name, a DDNS entry, the external IP, a LAN IP, then
                        // the host. Anything else falls back to auto connect, or to TUTK for the
                        // cloud-link names.
                        mCommandResultController.setErrorCode(2);
                        server.cleanAlreadyConnectList();
                        server.setSslCertificatePass(true);
                        if (QCL_QNAPCommonResource.checkHasQNAPcloudName(lastAddress)) {
                            if (buildOemType == 1)
                                new doConnectmyqnapcloud(mNASLoginHandlerListener, lastAddress).connect();
                            else
                                new doConnectDDNS(mNASLoginHandlerListener, lastAddress).connect();
                        } else {
                            if (server.containsDDNS(lastAddress)) {
                                new doConnectDDNS(mNASLoginHandlerListener, lastAddress).connect();
                            } else if (lastAddress.equals(server.getExternalIP())) {
                                new doConnectExternal(mNASLoginHandlerListener, lastAddress).connect();

                            } else if (!(lastAddress.equalsIgnoreCase("127.0.0.1") || lastAddress.equalsIgnoreCase("my_qnap_cloud_link") || lastAddress.equalsIgnoreCase("my_qnap_cloud_link_retry")) || buildOemType != 1) {
                                // An empty lastAddress skips the LAN and host matching and goes
                                // straight to auto connect.
                                if (!lastAddress.isEmpty()) {
                                    // Only the values of the local IP map are compared. The first
                                    // match wins and ends the handler.
                                    Iterator it = server.getLocalIP().entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry pair = (Map.Entry) it.next();
                                        if (lastAddress.equals(pair.getValue())) {
                                            new doConnectLanIP(mNASLoginHandlerListener, lastAddress).connect();
                                            return;
                                        }
                                    }

                                    if (lastAddress.equals(server.getHost())) {
                                        new doConnectHost(mNASLoginHandlerListener, lastAddress).connect();
                                        return;
                                    }
                                }
                                new doAutoConnect(mNASLoginHandlerListener).connect();
                            } else {
                                new doConnectTUTK(mNASLoginHandlerListener).connect();
                            }
                        }
                    }
                };

                DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                        }
                    }
                };

                QBU_DialogManagerV2.showMessageDialog2(mContext, title, message, false, "", null, mContext.getResources().getString(R.string.confirm), okLis, mContext.getResources().getString(R.string.cancel), cancelLis);
            }
        });
    }

    protected void showVerifyCertificateConfirmDlgV3(final LoginServerStatusListener listener, final QCL_Server server, final String message, final QCL_IPInfoItem lastAddress) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                String title = getAppNameByPackageName();
                DialogInterface.OnClickListener okLis = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mCommandResultController.setErrorCode(2);
                        // The certificate is accepted for this server and the list of
                        // already-connected addresses is cleared before retrying.
                        server.cleanAlreadyConnectList();
                        server.setSslCertificatePass(true);
                        // V3 retries the exact QCL_IPInfoItem that failed. Only a null item falls
                        // back to auto connect.
                        if (lastAddress!=null) {
                            NASLogin(listener, server, lastAddress);
                        }else{
                            new doAutoConnect(mNASLoginHandlerListener).connect();
                        }
                    }


                };

                DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                        }
                    }
                };

                QBU_DialogManagerV2.showMessageDialog2(mContext, title, message, false, "", null, mContext.getResources().getString(R.string.confirm), okLis, mContext.getResources().getString(R.string.cancel), cancelLis);
            }
        });
    }
    /**
     * This dialog has only one button, labelled OK. Pressing it always ends the login with code
     * 52.
     */
    protected void showVerifyCertificateConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server, final String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = new AlertDialog
                        .Builder(mContext)
                        .setMessage(message)
                        .setNegativeButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                                }
                            }
                        }).create();
                dialog.show();
            }
        });
    }


    /**
     * The defaults are launchFrom 1, OEM type 1 and redirect support off. Only values set before
     * create() are passed to the new handler.
     */
    public static class Builder{
        private Context context = null;
        private QBW_AuthenticationAPI authAPI = null;
        private int launchFrom = 1;
        private int buildOemType = 1;
        boolean supportRedirect=false;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI authAPI){
            this.authAPI = authAPI;
            return this;
        }

        public Builder setOemType(int oemType){
            this.buildOemType = oemType;
            return this;
        }

        public Builder setLaunchBehavior(int launchFrom){
            this.launchFrom = launchFrom;
            return this;
        }
        public Builder setSupportRedirect(boolean supportRedirect){
            this.supportRedirect=supportRedirect;
            return this;
        }


        public QBW_NASLoginHandler create(){
            return new QBW_NASLoginHandler(this);
        }
    }
}
