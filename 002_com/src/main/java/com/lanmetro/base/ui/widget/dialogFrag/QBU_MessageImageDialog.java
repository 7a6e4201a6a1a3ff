package com.lanmetro.base.ui.widget.dialogFrag;

import android.content.Context;

import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogDataBuilder;

/**
 * Builder of a message dialog with an image above the message; an image id of -1 shows none.
 */
public class QBU_MessageImageDialog extends QBU_DialogDataBuilder<QBU_MessageImageDialog, QBU_DialogDef.DialogMessageImageData> {

    public QBU_MessageImageDialog(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface) {
        super(context, createFragmentClass, dialogMgrInterface, new QBU_DialogDef.DialogMessageImageData());
    }

    public QBU_MessageImageDialog setImageResId(int value) {
        data.imageResId = value;
        return this;
    }
}
