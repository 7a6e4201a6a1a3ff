/*
 * Worker lifecycle callbacks: start, completion with result, ID and timeout count, UI completion,
 * cancellation.
 */
package com.zendavel.qsyncpro.nasfilelist;

public interface IThreadCallback {
    void onThreadStart();
    void onThreadCompleted(Object item,int id,int socketTimeoutTimes);
    void onThreadCompletedUI();
    void onCancelled();

}
