/*
 * Receives an OperationAsyncTask's start, completion and cancellation on the UI thread.
 */
package com.zendavel.qsyncpro.operation;

public interface OperationTaskCallback {
    void onPreparing();

    void onCompleted(OperationTaskResult result);

    void onCancelled();
}
