/*
 * Contract for a tracked job: poll its status, cancel it, and supply a row drawer.
 */
package com.zendavel.qsyncpro.common.backgroundtask;

public interface BackgroundTask
{
    void queryStatus();
    void cancel();
    BackgroundTaskItemDrawer getItemDrawer();
}
