package com.lanmetro.base.ui.widget.dialogFrag;

import android.content.Context;

import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogDataBuilder;

/**
 * Builder of QBU_DialogDef.MessageDialog: a title, a message or custom view and up to three buttons.
 */
public class QBU_MessageDialog extends QBU_DialogDataBuilder<QBU_MessageDialog, QBU_DialogDef.DialogData> {

    public QBU_MessageDialog(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface) {
        super(context, createFragmentClass, dialogMgrInterface, new QBU_DialogDef.DialogData());
    }
}
