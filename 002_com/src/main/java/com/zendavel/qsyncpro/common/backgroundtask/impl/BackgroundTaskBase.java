/*
 * Holds the session, process id, start time, status state and context that each background task
 * type shares. It provides empty queryStatus and cancel methods and a null drawer, which
 * subclasses override.
 */
package com.zendavel.qsyncpro.common.backgroundtask.impl;

import android.content.Context;

import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTask;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.lanmetro.common.library.datastruct.QCL_Session;

public class BackgroundTaskBase implements BackgroundTask
{
    protected QCL_Session session;
    protected int pid;
    protected String startTime;
    protected NasDaemonTaskState state;
    protected Context context;

    public BackgroundTaskBase(QCL_Session session, int pid, String startTime)
    {
        // These defaults are overwritten by the arguments just below; only the new
        // NasDaemonTaskState remains, as the initial state.
        this.session    = new QCL_Session();
        this.pid        = -1;
        this.startTime  = "";
        this.state      = new NasDaemonTaskState();

        this.session    = session;
        this.pid        = pid;
        this.startTime  = startTime;
    }

    public QCL_Session getSession()
    {
        // Builds a new QCL_Session from the stored one on each call instead of returning the field
        // itself.
        return new QCL_Session(session);
    }
    public int getPid()
    {
        return pid;
    }
    public String getStartTime()
    {
        return startTime;
    }
    public NasDaemonTaskState getState()
    {
        return state;
    }
    public void setState(NasDaemonTaskState state)
    {
        this.state = state;
    }
    @Override
    public void queryStatus()
    {
    }
    public boolean isProcessing()
    {
        // Delegates to the current state, which setState or a subclass query may have replaced.
        return state.isProcessing();
    }

    @Override
    public void cancel()
    {
    }

    @Override
    public BackgroundTaskItemDrawer getItemDrawer() {
        return null;
    }

}
