/*
 * Callback that reports a command's result code together with the affected transfer list item.
 */
package com.zendavel.qsyncpro.transferstatus;

import com.zendavel.qsyncpro.common.uicomponent.QsyncTransferListItem;

public interface QsyncTransferItemActionNotifyListener
{
	void actionExecuted(int command,int result,QsyncTransferListItem item);
}
