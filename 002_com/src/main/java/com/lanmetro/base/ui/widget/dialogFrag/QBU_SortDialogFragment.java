/*
 * Fills a DialogSortData through chained setters: the option list, the default option index and
 * direction, the listener and a flag, each stored as given without checks, and handed over as one
 * object when show() runs.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.content.Context;

import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogDataBuilder;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;

/**
 * Builder of the sorting dialog: sort options plus ascending and descending buttons.
 */
public class QBU_SortDialogFragment extends QBU_DialogDataBuilder<QBU_SortDialogFragment, QBU_DialogDef.DialogSortData> {

    public QBU_SortDialogFragment(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface) {
        super(context, createFragmentClass, dialogMgrInterface, new QBU_DialogDef.DialogSortData());
    }

    public QBU_SortDialogFragment setSortingOptionList(String[] value) {
        data.sortingOptionList = value;
        return this;
    }

    public QBU_SortDialogFragment setDefaultSelectIndex(int value) {
        data.defaultSelectIndex = value;
        return this;
    }

    public QBU_SortDialogFragment setDefaultDirection(int value) {
        data.defaultDirection = value;
        return this;
    }

    /**
     * Only stores the listener. The listener reads 0 as ascending and 1 as descending, and takes
     * its list, index and direction through setDefaultValue, which this builder doesn't call.
     */
    public QBU_SortDialogFragment setSingChoiceClickListener(QBU_SortingDialogOnClickListener value) {
        data.singChoiceClickListener = value;
        return this;
    }

    public QBU_SortDialogFragment setReviseDefaultSelectIndex(boolean value) {
        data.reviseDefaultSelectIndex = value;
        return this;
    }
}
