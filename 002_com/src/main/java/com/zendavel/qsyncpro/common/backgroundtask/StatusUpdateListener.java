package com.zendavel.qsyncpro.common.backgroundtask;

public interface StatusUpdateListener
{
    /**
     * May be called on a pool thread, not only on the UI thread.
     */
    void onUpdate(BackgroundTask task);
}
