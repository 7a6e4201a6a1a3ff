/*
 * Grid/list view that adds one option on top of its parent: setAppSelectIcon replaces the parent's
 * default checked and unchecked checkbox icons, and only for icon IDs greater than zero.
 */
package com.lanmetro.base.ui.activity.mmc;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;

public class QBU_HeaderGridListViewCustom extends QBU_HeaderGridListViewV2 {

    public QBU_HeaderGridListViewCustom(Context context) {
        super(context);
    }

    public QBU_HeaderGridListViewCustom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_HeaderGridListViewCustom(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing 0 for either argument keeps that icon's current default, so one icon can be changed
     * on its own.
     */
    public void setAppSelectIcon(int checkedIcon, int uncheckedIcon) {
        if (checkedIcon > 0) DEFAULT_CHECKICON_CHECKED = checkedIcon;
        if (uncheckedIcon > 0) DEFAULT_CHECKICON_UNCHECKED = uncheckedIcon;
    }
}
