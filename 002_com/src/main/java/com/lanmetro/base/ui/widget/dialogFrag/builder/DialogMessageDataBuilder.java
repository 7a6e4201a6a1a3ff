package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_MessageDialog;

/**
 * The builder that QBU_DialogDef.MessageDialog makes; callers outside the dialog package reach
 * the message dialog's setters under this name.
 */
public class DialogMessageDataBuilder extends QBU_MessageDialog {
    public DialogMessageDataBuilder(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface) {
        super(context, createFragmentClass, dialogMgrInterface);
    }
}
