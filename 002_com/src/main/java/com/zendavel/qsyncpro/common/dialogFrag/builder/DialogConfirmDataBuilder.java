/*
 * Collects the settings of a confirmation dialog through chained setters and packs them into a
 * DialogDef.DialogConfirmData. Each setter stores one value in a field and returns the same
 * builder, so calls can come in any order and a repeated call replaces the earlier value. Nothing
 * is read until createDialogConfirmData runs, either directly or through getDialogData. Both paths
 * pass every field, set or not, to the data constructor.
 */
package com.zendavel.qsyncpro.common.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;

import com.zendavel.qsyncpro.common.dialogFrag.DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

/**
 * Extends the base dialog builder, which receives the context, fragment class and manager
 * interface through the constructor; this class adds the confirm-dialog fields and their setters.
 */
public class DialogConfirmDataBuilder extends QBU_DialogBuilderBase {

    /**
     * Fields that are never set keep Java defaults when the data is built: null for the strings,
     * listeners, servers, session, ID and domain array, 0 for the resource IDs and the login
     * choice, and false for every flag.
     */
    private String title;
    private String message;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    /**
     * Android string resource IDs for the two button labels; 0 is what gets passed when no setter
     * ran.
     */
    private int positiveBtnStringResId, negativeBtnStringResId;
    private DialogInterface.OnClickListener positiveBtnClickListener;
    private DialogInterface.OnClickListener negativeBtnClickListener;
    private QCL_Server updateServer;
    private QCL_Session updateSession;
    private String updateServerID;
    private String[] newDomains;
    private int gotoWhichLogin;
    private QBW_CommandResultController commandResultController;
    /**
     * Both show flags start false, so unless setShowPositiveBtn or setShowNegativeBtn is called,
     * false is what the data receives.
     */
    private boolean showPositiveBtn;
    private boolean showNegativeBtn;

    /**
     * Written by both setOldeServer and setOldServer; whichever is called last decides the value.
     */
    private QCL_Server oldServer;

    /**
     * Passes its arguments straight to the base builder; all dialog fields start at their
     * defaults.
     */
    public DialogConfirmDataBuilder(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface) {
        super(context, createFragmentClass, dialogMgrInterface);
    }

    public DialogConfirmDataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogConfirmDataBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogConfirmDataBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogConfirmDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogConfirmDataBuilder setPositiveBtnStringResId(int strResId) {
        this.positiveBtnStringResId = strResId;
        return this;
    }

    public DialogConfirmDataBuilder setNegativeBtnStringResId(int strResId) {
        this.negativeBtnStringResId = strResId;
        return this;
    }

    public DialogConfirmDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener positiveBtnClickListener) {
        this.positiveBtnClickListener = positiveBtnClickListener;
        return this;
    }

    public DialogConfirmDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener negativeBtnClickListener) {
        this.negativeBtnClickListener = negativeBtnClickListener;
        return this;
    }

    public DialogConfirmDataBuilder setUpdateServer(QCL_Server updateServer) {
        this.updateServer = updateServer;
        return this;
    }
    public DialogConfirmDataBuilder setOldeServer(QCL_Server oldeServer) {
        this.oldServer = oldeServer;
        return this;
    }

    public DialogConfirmDataBuilder setUpdateSession(QCL_Session updateSession) {
        this.updateSession = updateSession;
        return this;
    }

    public DialogConfirmDataBuilder setUpdateServerID(String updateServerID) {
        this.updateServerID = updateServerID;
        return this;
    }

    public DialogConfirmDataBuilder setNewDomains(String[] newDomains) {
        this.newDomains = newDomains;
        return this;
    }

    public DialogConfirmDataBuilder setGotoWhichLogin(int gotoWhichLogin) {
        this.gotoWhichLogin = gotoWhichLogin;
        return this;
    }

    public DialogConfirmDataBuilder setCommandResultController(QBW_CommandResultController commandResultController) {
        this.commandResultController = commandResultController;
        return this;
    }

    /**
     * Overrides the base builder's data accessor and delegates, so both entry points build from
     * the same current field values; each call makes a new object.
     */
    @Override
    protected QBU_DialogDef.DialogData getDialogData() {
        return createDialogConfirmData();
    }

    public DialogConfirmDataBuilder setShowPositiveBtn(boolean showPositiveBtn) {
        this.showPositiveBtn = showPositiveBtn;
        return this;
    }

    public DialogConfirmDataBuilder setShowNegativeBtn(boolean showNegativeBtn) {
        this.showNegativeBtn = showNegativeBtn;
        return this;
    }

    public DialogConfirmDataBuilder setOldServer(QCL_Server oldServer) {
        this.oldServer = oldServer;
        return this;
    }

    /**
     * Arguments are positional and must match the DialogConfirmData constructor order, with
     * oldServer placed between updateServer and updateSession; swapping two fields of the same
     * type, such as the two listeners or the flags, would still compile but mix their values up.
     */
    public DialogDef.DialogConfirmData createDialogConfirmData() {
        DialogDef.DialogConfirmData confirmData = new DialogDef.DialogConfirmData(title,
                        message,
                        cancelable,
                        canceledOnTouchOutside,
                        positiveBtnStringResId,
                        negativeBtnStringResId,
                        positiveBtnClickListener,
                        negativeBtnClickListener,
                        showPositiveBtn,
                        showNegativeBtn,
                        updateServer,
                oldServer,
                        updateSession,
                        updateServerID,
                        newDomains,
                        gotoWhichLogin,
                        commandResultController);
        return confirmData;
    }
}
