/*
 * Collects the settings of DialogDef.DialogMultiItem in a DialogMultiItemData object, each setter
 * returning this for chaining. That dialog puts the message and sub message, the remember-setting
 * checkbox, the cancel button and the item list into its own layout, hiding each optional part
 * according to these settings. Row taps reach the item click listener through the list adapter.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogDataBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builder of a list dialog of two-line items with a remember-setting checkbox and a cancel button.
 */
public class QBU_MultiItemDialog extends QBU_DialogDataBuilder<QBU_MultiItemDialog, QBU_DialogDef.DialogMultiItemData> {

    public QBU_MultiItemDialog(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface) {
        super(context, createFragmentClass, dialogMgrInterface, new QBU_DialogDef.DialogMultiItemData());
    }

    public QBU_MultiItemDialog setSubMessage(String value) {
        data.subMessage = value;
        return this;
    }

    /**
     * Each map holds the two lines of one row under QBU_DialogDef.LISTVIEW_ITEM_MASTER_INFO and
     * LISTVIEW_ITEM_SLAVE_INFO; null shows an empty list.
     */
    public QBU_MultiItemDialog setArrayItemList(ArrayList<HashMap<String, Object>> value) {
        data.arrayItemList = value;
        return this;
    }

    public QBU_MultiItemDialog setArrayItemIconList(ArrayList<Integer> value) {
        data.arrayItemIconList = value;
        return this;
    }

    public QBU_MultiItemDialog setRememberSettingShow(boolean value) {
        data.rememberSettingShow = value;
        return this;
    }

    public QBU_MultiItemDialog setIsRememberSetting(boolean value) {
        data.isRememberSetting = value;
        return this;
    }

    /**
     * Null keeps the layout's own text, while an empty string blanks it.
     */
    public QBU_MultiItemDialog setCheckboxDescriptor(String value) {
        data.checkboxDescriptor = value;
        return this;
    }

    public QBU_MultiItemDialog setRememberSettingChangeListener(CompoundButton.OnCheckedChangeListener value) {
        data.rememberSettingChangeListener = value;
        return this;
    }

    public QBU_MultiItemDialog setCancelBtnClickListener(View.OnClickListener value) {
        data.cancelBtnClickListener = value;
        return this;
    }

    /**
     * The cancel button shows unless this is set false; tapping it closes the dialog before
     * cancelBtnClickListener runs.
     */
    public QBU_MultiItemDialog setCancelBtnShow(boolean value) {
        data.cancelBtnShow = value;
        return this;
    }

    public QBU_MultiItemDialog setCancelBtnDescriptor(String value) {
        data.cancelBtnDescriptor = value;
        return this;
    }

    public QBU_MultiItemDialog setListViewItemClickListener(View.OnClickListener value) {
        data.listViewItemClickListener = value;
        return this;
    }

    /**
     * -1, the default, keeps the adapter's own gravity.
     */
    public QBU_MultiItemDialog setTextViewGravity(int value) {
        data.textViewGravity = value;
        return this;
    }
}
