package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.app.Dialog;
import android.content.Context;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

/**
 * Base of the chained dialog builders that QBU_DialogMgr.createDialog makes. A subclass needs a
 * (Context, Class, QBU_DialogManagerInterface) constructor and hands its data over in
 * getDialogData; show() passes that data with the dialog class to the manager.
 */
public abstract class QBU_DialogBuilderBase {

    /**
     * Told the dialog instance once it is shown.
     */
    public interface OnDialogInstCallback {
        void onShowDialog(Dialog dialog);
    }

    protected Context context;
    protected Class dialogClass;
    protected QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface;

    public QBU_DialogBuilderBase(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface) {
        this.context = context;
        this.dialogClass = createFragmentClass;
        this.dialogMgrInterface = dialogMgrInterface;
    }

    protected abstract QBU_DialogDef.DialogData getDialogData();

    public void show() {
        showAndGetDialog(null);
    }

    public void showAndGetDialog(OnDialogInstCallback onDialogInstCallback) {
        if (dialogMgrInterface != null) {
            dialogMgrInterface.showDialog(context, dialogClass, getDialogData(), onDialogInstCallback);
        }
    }
}
