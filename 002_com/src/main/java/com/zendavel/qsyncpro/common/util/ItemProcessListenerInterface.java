/*
 * Callbacks a long-running operation uses to report its start, its failure with a reason, its
 * completion, or the user cancelling it.
 */
package com.zendavel.qsyncpro.common.util;

public interface ItemProcessListenerInterface
{
    void onProcessingStarted();
    void onProcessingFailed(FailedReason failedReason);
    void onProcessingComplete();
    void onProcessingCancelled();
}
