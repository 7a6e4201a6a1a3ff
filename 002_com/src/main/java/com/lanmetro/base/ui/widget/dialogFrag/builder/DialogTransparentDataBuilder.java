package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

/**
 * Builder of the transparent waiting dialog: a message over a spinner, optionally closed by the
 * back key.
 */
public class DialogTransparentDataBuilder extends QBU_DialogDataBuilder<DialogTransparentDataBuilder, QBU_DialogDef.DialogTransparentData> {
    public DialogTransparentDataBuilder(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface) {
        super(context, createFragmentClass, dialogMgrInterface, new QBU_DialogDef.DialogTransparentData());
    }

    public DialogTransparentDataBuilder setCancelableByKeyBack(boolean cancelableByKeyBack) {
        data.cancelableByKeyBack = cancelableByKeyBack;
        return this;
    }
}
