/*
 * Collects the data of a single-choice list dialog on top of the shared setters. Each setter here
 * writes one field of a DialogSingleChoiceData and returns this builder, so calls chain until
 * show() hands the filled data to the dialog manager.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.content.Context;
import android.content.DialogInterface;

import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogDataBuilder;

/**
 * Builder of a single-choice list dialog with an optional subtitle.
 */
public class QBU_SingleChoiceDialog extends QBU_DialogDataBuilder<QBU_SingleChoiceDialog, QBU_DialogDef.DialogSingleChoiceData> {

    public QBU_SingleChoiceDialog(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface) {
        // The data object is made here, once per builder, so every setter of this class and of its
        // base writes into the same instance.
        super(context, createFragmentClass, dialogMgrInterface, new QBU_DialogDef.DialogSingleChoiceData());
    }

    public QBU_SingleChoiceDialog setSubtitle(String value) {
        data.subtitle = value;
        return this;
    }

    public QBU_SingleChoiceDialog setMessageList(String[] value) {
        data.messageList = value;
        return this;
    }

    public QBU_SingleChoiceDialog setSelectIndex(int value) {
        data.selectIndex = value;
        return this;
    }

    public QBU_SingleChoiceDialog setSingleChoiceClickListener(DialogInterface.OnClickListener value) {
        data.singleChoiceClickListener = value;
        return this;
    }
}
