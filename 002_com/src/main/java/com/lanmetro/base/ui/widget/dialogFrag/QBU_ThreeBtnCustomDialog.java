/*
 * Fills a DialogThreeBtnCustomData through chained setters: one visibility flag and one click
 * listener for each of the three buttons, plus the isNoRemindShow flag, all stored as given; the
 * custom view, title and the rest come from the shared base setters.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.content.Context;
import android.view.View;

import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogDataBuilder;

/**
 * Builder of a custom-view dialog with left, center and right buttons.
 */
public class QBU_ThreeBtnCustomDialog extends QBU_DialogDataBuilder<QBU_ThreeBtnCustomDialog, QBU_DialogDef.DialogThreeBtnCustomData> {

    public QBU_ThreeBtnCustomDialog(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface) {
        super(context, createFragmentClass, dialogMgrInterface, new QBU_DialogDef.DialogThreeBtnCustomData());
    }

    public QBU_ThreeBtnCustomDialog setIsNoRemindShow(boolean value) {
        data.isNoRemindShow = value;
        return this;
    }

    /**
     * Visibility and listener are separate fields, so a listener set on a button whose flag is
     * false is still stored.
     */
    public QBU_ThreeBtnCustomDialog setShowLeftBtn(boolean value) {
        data.showLeftBtn = value;
        return this;
    }

    public QBU_ThreeBtnCustomDialog setShowCenterBtn(boolean value) {
        data.showCenterBtn = value;
        return this;
    }

    public QBU_ThreeBtnCustomDialog setShowRightBtn(boolean value) {
        data.showRightBtn = value;
        return this;
    }

    /**
     * These three take View.OnClickListener, unlike the base's DialogInterface listeners, so a
     * handler receives the tapped View rather than the dialog and a button code.
     */
    public QBU_ThreeBtnCustomDialog setLeftBtnListener(View.OnClickListener value) {
        data.leftBtnListener = value;
        return this;
    }

    public QBU_ThreeBtnCustomDialog setCenterBtnListener(View.OnClickListener value) {
        data.centerBtnListener = value;
        return this;
    }

    public QBU_ThreeBtnCustomDialog setRightBtnListener(View.OnClickListener value) {
        data.rightBtnListener = value;
        return this;
    }
}
