/*
 * Callback that a transfer row uses to report a button action, with its code, position and row.
 */
package com.zendavel.qsyncpro.transferstatus;

public interface TransferItemActionNotifyListener {
	void actionExecuted(int actionType, int itemPosition, TransferListItem parent);
}
