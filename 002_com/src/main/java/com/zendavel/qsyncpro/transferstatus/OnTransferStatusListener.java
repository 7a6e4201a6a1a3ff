/*
 * Callbacks that report transfer activity per TypeCode: an item starting, overall counts and
 * speed, per-item progress with byte totals and pair ID, status changes and insertions. Only
 * onItemProgressChanged returns a value to its caller.
 */
package com.zendavel.qsyncpro.transferstatus;

import com.zendavel.qsyncpro.datastruct.FileItem;

public interface OnTransferStatusListener
{
	void onItemStart(TransferStatusDefineValue.TypeCode typeCode, FileItem fileItem);
	void onTransferStatus(TransferStatusDefineValue.TypeCode typeCode, int finishCount, int inCompleteCount, int doneCount, int totalCount, float speed);
	boolean onItemProgressChanged(TransferStatusDefineValue.TypeCode typeCode, FileItem fileItem, String folderSyncPairID, int percentage, float speed, long total, long transfer);
	void onItemStatusChanged(TransferStatusDefineValue.TypeCode typeCode, FileItem fileItem, int status);
	void onItemInserted(TransferStatusDefineValue.TypeCode typeCode);
}
