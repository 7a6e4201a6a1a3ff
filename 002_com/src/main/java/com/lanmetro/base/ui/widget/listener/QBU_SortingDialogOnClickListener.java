/*
 * Turns the raw which codes of the sort dialog into one callback. Non-negative codes are list rows
 * and only update the remembered index; the positive and negative button codes set the direction
 * and fire onDirectionButtonClick, and any other code does nothing.
 */
package com.lanmetro.base.ui.widget.listener;

import android.content.DialogInterface;

/**
 * Listener of the sorting dialog. Tapping an option remembers it; the positive button sorts
 * descending (direction 1) and the negative one ascending (direction 0), reporting the option
 * chosen last.
 */
public abstract class QBU_SortingDialogOnClickListener implements DialogInterface.OnClickListener {
    public static final int SORT_ASCENDING = 0;
    public static final int SORT_DESCENDING = 1;

    private String[] mSortingList = null;
    private int mSelectIndex = 0;
    private int mDirection = SORT_ASCENDING;

    /**
     * Must run before a button is tapped for the option text to be found; without it the list
     * stays null and the callback gets an empty string.
     */
    public void setDefaultValue(String[] sortingList, int selectIndex, int direction) {
        mSortingList = sortingList;
        mSelectIndex = selectIndex;
        mDirection = direction;
    }

    public abstract void onDirectionButtonClick(String sortString, int selectItemId, int direction);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0) {
            mSelectIndex = which;
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            mDirection = SORT_DESCENDING;
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            mDirection = SORT_ASCENDING;
        } else {
            return;
        }
        // An index outside the list yields "" but is still passed on as is, e.g. index 3 with two
        // options gives ("", 3, direction).
        String sortString = (mSortingList != null && mSelectIndex >= 0 && mSelectIndex < mSortingList.length) ? mSortingList[mSelectIndex] : "";
        onDirectionButtonClick(sortString, mSelectIndex, mDirection);
    }
}
