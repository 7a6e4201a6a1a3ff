/*
 * Copy job tracked by the manager. A builder collects the session, process id, start time, source,
 * destination and file list, and the task asks ListController for copy status or cancellation by
 * that id. queryStatus replaces the inherited state only after a local precondition check passes,
 * so a half-built task is never queried. Its drawer is created once in the constructor and
 * returned on every render.
 */
package com.zendavel.qsyncpro.common.backgroundtask.impl;

import android.content.Context;

import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qsyncpro.controller.ListController;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class BackgroundCopyTask extends BackgroundTaskBase
{
    private String from;
    private String to;

    private ArrayList<String> files;

    private BackgroundCopyTaskItemDrawer mDrawer;

    /**
     * Set only through setEndOfTask; no logic in this class reads it.
     */
    private boolean isEndOfTask = false;

    public static class Builder
    {
        private Context context;
        private QCL_Session session = null;
        private int pid = -1;
        private String startTime = "";

        private String from = "";
        private String to = "";

        private ArrayList<String> files;

        public Builder()
        {
        }

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setSession(QCL_Session session)
        {
            // Stores a new QCL_Session built from the argument, not the caller's object.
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

        public Builder setStartTime(String startTime)
        {
            this.startTime = startTime;
            return this;
        }

        /**
         * Replaces any earlier list; fileList must be non-null, because addAll throws on null. The
         * task keeps this same list object, so calling this again on the same builder changes the
         * files of a task already built from it.
         */
        public Builder setFileList(ArrayList<String> fileList)
        {
            if (files == null)
            {
                files = new ArrayList<>();
            }
            else
            {
                files.clear();
            }
            files.addAll(fileList);
            return this;
        }
        public BackgroundCopyTask build()
        {
            return new BackgroundCopyTask(this);
        }
    }

    /**
     * Construct a BackgroundCopyTask object
     */
    public BackgroundCopyTask(Builder builder)
    {
        // Builder defaults (pid -1, empty strings, null files) pass through unchanged, so any
        // field left unset makes checkPrecondition fail.
        super(builder.session, builder.pid, builder.startTime);
        context = builder.context;
        from = builder.from;
        to = builder.to;
        files = builder.files;
        mDrawer = new BackgroundCopyTaskItemDrawer(this);
    }

    public String getFrom()
    {
        return from;
    }

    public String getTo()
    {
        return to;
    }

    public ArrayList<String> getFiles()
    {
        return files;
    }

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

    public void setEndOfTask(boolean endOfTask)
    {
        this.isEndOfTask = endOfTask;
    }

    @Override
    public void queryStatus()
    {
        if (!checkPrecondition()) return;
        // The pid is sent as its decimal string, so 42 becomes "42".
        state = ListController.getCopyStatus(context, session, String.valueOf(pid));
    }

    @Override
    public void cancel()
    {
        // No precondition check here, so a cancel is sent even for a task that queryStatus would
        // skip.
        ListController.cancelCopyTask(context, session, String.valueOf(pid));
    }

    @Override
    public BackgroundTaskItemDrawer getItemDrawer()
    {
        return mDrawer;
    }


    /**
     * Requires a session, a pid of 0 or more, a non-empty source, destination and start time, and
     * at least one file; a null source, destination or start time throws instead of returning
     * false.
     */
    private boolean checkPrecondition()
    {
        if (session == null) return false;
        if (pid < 0) return false;
        if (from.isEmpty()) return false;
        if (to.isEmpty()) return false;
        if (files == null || files.size() == 0) return false;
        return !startTime.isEmpty();
    }
}
