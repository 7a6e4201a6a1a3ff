/*
 * Binds a transcode task's user name, host and resolution onto a TranscodeTaskListItem row.
 * setContext and setView must come before draw, which returns null otherwise.
 */
package com.zendavel.qsyncpro.common.backgroundtask.impl;

import android.content.Context;
import android.view.View;

import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qsyncpro.common.uicomponent.TranscodeTaskListItem;

public class  BackgroundOnlineTranscodeTaskItemDrawer implements BackgroundTaskItemDrawer
{
    private Context mContext;

    private BackgroundOnlineTranscodeTask mTask;

    private TranscodeTaskListItem mView;

    public BackgroundOnlineTranscodeTaskItemDrawer(BackgroundOnlineTranscodeTask task)
    {
        mTask = task;
    }

    @Override
    public void setContext(Context context)
    {
        mContext = context;
    }

    @Override
    public void setView(View v)
    {
        // Throws ClassCastException unless the view is a TranscodeTaskListItem.
        mView = (TranscodeTaskListItem) v;
    }

    @Override
    public View draw()
    {
        if (mContext == null)
            return null;

        if (mTask == null)
            return null;

        if (mView == null)
            return null;

        mView.setData(mTask);
        mView.setUsername(mTask.getUsername());
        mView.setHost(mTask.getHost());
        mView.setResolution(mTask.getResolution());

        return mView;
    }

    /**
     * This task type has no detail view, so callers always get null and no dialog appears.
     */
    @Override
    public View drawDetail()
    {
        // not defined
        return null;
    }

}
