/*
 * Collects the settings of DialogDef.DialogListChoice in a DialogListChoiceData object, each
 * setter returning this for chaining. A non-empty message becomes the second line of a two-line
 * custom title, passed through Html.fromHtml when the HTML flag is set, and each tap on an item
 * goes to itemClickListener.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.content.Context;
import android.content.DialogInterface;

import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogDataBuilder;

/**
 * Builder of a dialog whose items are picked with one tap; the message may be HTML.
 */
public class QBU_ListChoiceDialog extends QBU_DialogDataBuilder<QBU_ListChoiceDialog, QBU_DialogDef.DialogListChoiceData> {

    public QBU_ListChoiceDialog(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface) {
        super(context, createFragmentClass, dialogMgrInterface, new QBU_DialogDef.DialogListChoiceData());
    }

    public QBU_ListChoiceDialog setIsShowMessageAsHtmlFormat(boolean value) {
        data.isShowMessageAsHtmlFormat = value;
        return this;
    }

    /**
     * A null array shows a dialog with no items.
     */
    public QBU_ListChoiceDialog setItemList(CharSequence[] value) {
        data.itemList = value;
        return this;
    }

    public QBU_ListChoiceDialog setItemClickListener(DialogInterface.OnClickListener value) {
        data.itemClickListener = value;
        return this;
    }
}
