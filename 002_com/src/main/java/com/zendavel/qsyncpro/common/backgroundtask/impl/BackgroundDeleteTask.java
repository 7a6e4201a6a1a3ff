/*
 * Delete job with the same builder-and-poll shape as the copy task, except that the builder can
 * also preset the state, which replaces whatever the base constructor set. queryStatus asks
 * ListController for delete status by process id, and cancel asks it to cancel the job; the
 * precondition check guards only the query.
 */
package com.zendavel.qsyncpro.common.backgroundtask.impl;

import android.content.Context;

import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class BackgroundDeleteTask extends BackgroundTaskBase
{
    private String from;
    private String to;

    private ArrayList<String> files;

    private BackgroundDeleteTaskItemDrawer mDrawer;

    public static class Builder
    {
        private Context context;
        private QCL_Session session = null;
        private int pid = -1;
        private String startTime = "";

        private String from = "";
        private String to = "";
        /**
         * Defaults to a fresh NasDaemonTaskState, so the task starts with a non-null state unless
         * setState(null) is passed.
         */
        private NasDaemonTaskState state = new NasDaemonTaskState();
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
         * fileList must be non-null; the task keeps this builder's list object, so reusing the
         * builder changes the list of an earlier task.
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

        public Builder setState(NasDaemonTaskState state) {
            this.state = state;
            return this;
        }

        public BackgroundDeleteTask build()
        {
            return new BackgroundDeleteTask(this);
        }
    }
    /**
     * Construct a BackgroundDeleteTask object
     */
    public BackgroundDeleteTask(Builder builder)
    {
        super(builder.session, builder.pid, builder.startTime);
        context = builder.context;
        from = builder.from;
        to = builder.to;
        files = builder.files;
        // Replaces the state set by the base constructor with the builder's state.
        state = builder.state;

        mDrawer = new BackgroundDeleteTaskItemDrawer(this);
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

    @Override
    public void queryStatus()
    {
        if (!checkPrecondition()) return;
        // Reached only when checkPrecondition passes; otherwise the previous state, at first the
        // builder's, stays in place.
        state = ListController.getDeleteStatus(context, session, String.valueOf(pid));
    }

    @Override
    public void cancel()
    {
        // Sends the pid string even when pid is still the default, giving "-1".
        ListController.cancelDeleteTask(context, session, String.valueOf(pid));
    }

    @Override
    public BackgroundTaskItemDrawer getItemDrawer()
    {
        return mDrawer;
    }


    /**
     * Looser than the copy task's check: pid and destination are not tested, so a task with pid -1
     * is still queried as "-1".
     */
    private boolean checkPrecondition()
    {
        if (session == null) return false;
        if (from.isEmpty()) return false;
        if (files == null || files.size() == 0) return false;
        return !startTime.isEmpty();
    }
}
