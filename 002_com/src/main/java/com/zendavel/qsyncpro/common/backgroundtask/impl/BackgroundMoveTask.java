/*
 * Represents a server-side move job tracked in the background task list and built through its
 * nested Builder. The builder gathers the context, session, process id, source, destination, start
 * time and file list. The constructor passes session, pid and start time to the base and creates
 * one item drawer bound to this task. queryStatus replaces the shared state with the move status
 * fetched through ListController for this pid, but only when checkPrecondition passes. cancel asks
 * ListController to cancel the same pid.
 */
package com.zendavel.qsyncpro.common.backgroundtask.impl;

import android.content.Context;

import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qsyncpro.controller.ListController;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class BackgroundMoveTask extends BackgroundTaskBase
{
    private String from;

    private String to;

    private ArrayList<String> files;

    /**
     * Starts false and changes only through setEndOfTask; this class reads it only in its getter.
     */
    private boolean isEndOfTask = false;

    private BackgroundMoveTaskItemDrawer mDrawer;

    public BackgroundMoveTask(Builder builder)
    {
        super(builder.session, builder.pid, builder.startTime);

        this.context = builder.context;
        this.from = builder.from;
        this.to = builder.to;
        this.files = builder.files;

        mDrawer = new BackgroundMoveTaskItemDrawer(this);
    }

    public String getFrom()
    {
        return from;
    }

    public String getTo()
    {
        return to;
    }

    /**
     * getSource and getDestination return the same fields as getFrom and getTo.
     */
    public String getSource()
    {
        return from;
    }

    public String getDestination()
    {
        return to;
    }

    public boolean isEndOfTask()
    {
        return isEndOfTask;
    }

    public void setEndOfTask(boolean end)
    {
        isEndOfTask = end;
    }

    public ArrayList<String> getFiles()
    {
        return files;
    }

    @Override
    public void queryStatus()
    {
        boolean status = checkPrecondition();
        // When the check fails the previous state is kept, so a task built without setPid (pid
        // still -1) never queries the server.
        if (status == false)
        {
            return;
        }

        state = ListController.getMoveStatus(this.context, this.session, String.valueOf(pid));
    }

    @Override
    public void cancel()
    {
        ListController.cancelMoveTask(this.context, this.session, String.valueOf(pid));
    }

    @Override
    public BackgroundTaskItemDrawer getItemDrawer()
    {
        return mDrawer;
    }

    /**
     * Every input must be set: a non-null session, a pid of zero or more, a non-empty source,
     * destination and start time, and at least one file.
     */
    private boolean checkPrecondition()
    {
        if (session == null)
        {
            return false;
        }
        if (pid < 0)
        {
            return false;
        }
        if (from.isEmpty())
            return false;
        if (to.isEmpty())
            return false;
        if (files == null || files.size() == 0)
            return false;
        if (startTime.isEmpty())
            return false;


        return true;
    }

    public static class Builder
    {
        private Context context;

        private QCL_Session session = null;

        private int pid = -1;

        private String from = "";

        private String to = "";

        private String startTime = "";

        private ArrayList<String> files;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setSession(QCL_Session session)
        {
            // The builder stores a new QCL_Session built from the argument rather than the
            // caller's object.
            this.session = new QCL_Session(session);
            return this;
        }

        public Builder setPid(int pid)
        {
            this.pid = pid;
            return this;
        }

        public Builder setSource(String from)
        {
            this.from = from;
            return this;
        }

        public Builder setDestination(String to)
        {
            this.to = to;
            return this;
        }

        public Builder setStartTime(String time)
        {
            this.startTime = time;
            return this;
        }

        /**
         * Copies the entries into the builder's own list and replaces any entries from an earlier
         * call, so setFileList with [a, b] and then [c] leaves [c]. The built task keeps this same
         * list object.
         */
        public Builder setFileList(ArrayList<String> files)
        {
            if (this.files == null)
                this.files = new ArrayList<String>();
            else
                this.files.clear();
            this.files.addAll(files);
            return this;
        }

        public BackgroundMoveTask build()
        {
            return new BackgroundMoveTask(this);
        }
    }
}
