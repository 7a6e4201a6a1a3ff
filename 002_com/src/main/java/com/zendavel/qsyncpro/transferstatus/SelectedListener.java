/*
 * Selection callback like QsyncSelectedListener, but it carries a TransferListItem.
 */
package com.zendavel.qsyncpro.transferstatus;

public interface SelectedListener
{
    /**
     * 使用者點選了一個File Item,監聽init的fragment和activity 必需準備好相對應的動作執行。
     */
    void notifyItemSelected(TransferListItem listItem);
}
