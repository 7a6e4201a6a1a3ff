/*
 * Collects the settings of DialogDef.DialogCheckboxMessage in a DialogCheckboxMessageData object,
 * which the superclass keeps as data. Each setter returns this so calls can be chained after the
 * shared ones. When the dialog is built, both buttons are turned on whatever their show flags
 * were, and the checkbox footer is added only when checkboxShow is true.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.content.Context;
import android.widget.CompoundButton;

import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogDataBuilder;

/**
 * Builder of a yes/no message dialog with a checkbox under the message.
 */
public class QBU_CheckBoxMessageDialog extends QBU_DialogDataBuilder<QBU_CheckBoxMessageDialog, QBU_DialogDef.DialogCheckboxMessageData> {

    public QBU_CheckBoxMessageDialog(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface) {
        super(context, createFragmentClass, dialogMgrInterface, new QBU_DialogDef.DialogCheckboxMessageData());
    }

    /**
     * When false, the footer is still inflated and filled but not set as the dialog view, so the
     * other checkbox settings have no visible effect.
     */
    public QBU_CheckBoxMessageDialog setCheckboxShow(boolean value) {
        data.checkboxShow = value;
        return this;
    }

    public QBU_CheckBoxMessageDialog setCheckboxIsChecked(boolean value) {
        data.checkboxIsChecked = value;
        return this;
    }

    public QBU_CheckBoxMessageDialog setCheckboxDescriptor(String value) {
        data.checkboxDescriptor = value;
        return this;
    }

    /**
     * The dialog attaches this listener after applying checkboxIsChecked, so the initial checked
     * state does not fire it.
     */
    public QBU_CheckBoxMessageDialog setCheckboxChangeListener(CompoundButton.OnCheckedChangeListener value) {
        data.checkboxChangeListener = value;
        return this;
    }

    public QBU_CheckBoxMessageDialog setUseCustomTitle(boolean value) {
        data.useCustomTitle = value;
        return this;
    }
}
