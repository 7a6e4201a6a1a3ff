package com.zendavel.qsyncpro.common.backgroundtask;

import android.content.Context;
import android.view.View;

/**
 * Draw background task
 *
 * - Use draw() to draw item in background task list.
 * - Use drawDetail() to show item in detail information.
 */
public interface BackgroundTaskItemDrawer
{
    /**
     * draw() returns null until both the context and the view have been set.
     */
    void setContext(Context context);
    void setView(View view);
    View draw();
    View drawDetail();
}
