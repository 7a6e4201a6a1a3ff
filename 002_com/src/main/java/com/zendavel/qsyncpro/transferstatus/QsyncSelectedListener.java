/*
 * Callback that hands a selected QsyncTransferListItem to whichever component registered for
 * selection.
 */
package com.zendavel.qsyncpro.transferstatus;

import com.zendavel.qsyncpro.common.uicomponent.QsyncTransferListItem;

public interface QsyncSelectedListener {
    /**
     * 使用者點選了一個File Item,監聽init的fragment和activity 必需準備好相對應的動作執行。
     */
    void notifyItemSelected(QsyncTransferListItem listItem);
}
