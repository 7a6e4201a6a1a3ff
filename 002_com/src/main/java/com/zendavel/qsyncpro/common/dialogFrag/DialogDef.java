/*
 * Defines a confirm dialog for a server whose connection details changed, registered as the
 * ConfirmDialog mode together with its data builder. DialogConfirm builds the view from a
 * DialogConfirmData. One button keeps the updated server by refreshing the server list on a
 * background thread. The other, shown only for cloud-named hosts, sends the user to cloud-link or
 * ID sign-in on one of two login screens. DialogConfirmData carries the standard dialog fields
 * plus the servers, session, domains and routing value the buttons need.
 */
package com.zendavel.qsyncpro.common.dialogFrag;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.dialogFrag.builder.DialogConfirmDataBuilder;
import com.zendavel.qsyncpro.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qsyncpro.serverlogin.ServerLoginActivity;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogActivityFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

public final class DialogDef {
    /**
     * Pairs the dialog class with its data builder, so a confirm dialog can be requested through
     * this mode.
     */
    public static QBU_DialogDef.Mode<DialogConfirmDataBuilder> ConfirmDialog = new QBU_DialogDef.Mode<DialogConfirmDataBuilder>(DialogConfirm.class,
            DialogConfirmDataBuilder.class);

    public static class DialogConfirm extends QBU_DialogActivityFragment.DialogBase {
        public DialogConfirm(Context context) {
            super(context);
        }

        @Override
        public View newDialogInstance(Object data, final QBU_DialogActivityFragment.DialogOperation operation) {
            final DialogConfirmData dialogData = (DialogConfirmData) data;
            final View layoutView = View.inflate(context, R.layout.hd_widget_login_error_dialog, null);
            ((TextView) layoutView.findViewById(R.id.textView_error_info)).setText(dialogData.message);
            Button useOtherBtn = (Button) layoutView.findViewById(R.id.button_UseOtherConnection);
            useOtherBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The controller is read on the UI thread before the background thread starts.
                    // It is null when no command result controller was supplied.
                    VlinkController1_1 vlinkController = dialogData.commandResultController != null ? dialogData.commandResultController.getVlinkController() : null;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonResource.updateServerList(context, dialogData.updateServer, dialogData.oldServer, dialogData.updateSession, dialogData.updateServerID, dialogData.newDomains, vlinkController);
                        }
                    }).start();
                }
            });
            // The button's layout label is replaced, so this action reads as keeping the updated
            // server.
            useOtherBtn.setText(R.string.keep);

            final Button modifyBtn = (Button) layoutView.findViewById(R.id.button_Modify);
            // The modify button is only offered when the server's cloud host name passes the
            // common-resource check. For any other host it is hidden.
            boolean isMyQNAPCloud = QCL_QNAPCommonResource.checkIsMyQNAPcloud(QCL_QNAPCommonResource.getVlinkHostName(dialogData.updateServer));
            if (isMyQNAPCloud) {
                // Servers with a cloud-link ID get a "connecttutk" login. A gotoWhichLogin of 1
                // opens ServerLoginActivity, 2 opens ChoosePhotoAutoUploadServer, and any other
                // value only dismisses.
                if (!dialogData.updateServer.getVlinkId().isEmpty()) {
                    modifyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if (dialogData.gotoWhichLogin == 1) {
                                Intent intent = ServerLoginActivity.createIntent(context);
                                intent.setAction("connecttutk");
                                context.startActivity(intent);
                            } else if (dialogData.gotoWhichLogin == 2) {
                                Intent intent = ChoosePhotoAutoUploadServer.createIntent(context);
                                intent.setAction("connecttutk");
                                context.startActivity(intent);
                            }


                        }
                    });
                    modifyBtn.setText(R.string.use_cloudlink_to_connect);
                } else {
                    // Without a cloud-link ID, a server with no device ID gets an ID sign-in that
                    // carries the server as the "targetServer" extra. Here only 1 selects
                    // ServerLoginActivity, and every other value goes to
                    // ChoosePhotoAutoUploadServer.
                    if (dialogData.updateServer.getDeviceId().isEmpty()) {
                        modifyBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                if (dialogData.gotoWhichLogin == 1) {
                                    Intent intent = ServerLoginActivity.createIntent(context);
                                    intent.setAction("qidlogin");
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("targetServer", dialogData.updateServer);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = ChoosePhotoAutoUploadServer.createIntent(context);
                                    intent.setAction("qidlogin");
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("targetServer", dialogData.updateServer);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        modifyBtn.setText(R.string.qid_signin);
                    } else {
                        // A server with a device ID but no cloud-link ID gets no modify option.
                        modifyBtn.setVisibility(View.GONE);
                    }
                }

            } else {
                modifyBtn.setVisibility(View.GONE);
            }

            // The light AppCompat theme wrapper styles the builder's dialog regardless of the host
            // context's theme.
            builder = new BuilderExt(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light));
            builder.setTitle(dialogData.title);
            builder.setCancelable(dialogData.cancelable);
            builder.setView(layoutView);
            return null;
        }

    }

    /**
     * Extends the base dialog data with the inputs DialogConfirm needs to update the server list
     * and route a sign-in.
     */
    public static class DialogConfirmData extends QBU_DialogDef.DialogData {
        public QCL_Server updateServer;
        public QCL_Server oldServer;
        public QCL_Session updateSession;
        public String updateServerID;
        public String[] newDomains;
        /**
         * Routing value read by the modify button, as described above.
         */
        public int gotoWhichLogin;
        public QBW_CommandResultController commandResultController;

        public DialogConfirmData(String title,
                                 String message,
                                 boolean cancelable,
                                 boolean canceledOnTouchOutside,
                                 int positiveButtonText,
                                 int negativeButtonText,
                                 DialogInterface.OnClickListener onPositiveClickListener,
                                 DialogInterface.OnClickListener onNegativeClickListener,
                                 boolean isPositiveAsDefaultView,
                                 boolean primaryButtonStyle,
                                 QCL_Server updateServer,
                                 QCL_Server oldServer,
                                 QCL_Session updateSession,
                                 String updateServerID,
                                 String[] newDomains,
                                 int gotoWhichLogin,
                                 QBW_CommandResultController commandResultController) {
            // The ten standard dialog fields go to the base class unchanged. The seven extras are
            // stored as given, without null checks.
            super(title,
                    message,
                    cancelable,
                    canceledOnTouchOutside,
                    positiveButtonText,
                    negativeButtonText,
                    onPositiveClickListener,
                    onNegativeClickListener,
                    isPositiveAsDefaultView,
                    primaryButtonStyle);
            this.updateServer = updateServer;
            this.oldServer = oldServer;
            this.updateSession = updateSession;
            this.updateServerID = updateServerID;
            this.newDomains = newDomains;
            this.gotoWhichLogin = gotoWhichLogin;
            this.commandResultController = commandResultController;
        }

    }
}
