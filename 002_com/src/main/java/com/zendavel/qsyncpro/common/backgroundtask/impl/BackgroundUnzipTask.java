/*
 * Represents a server-side extract job in the background task list, built through its nested
 * Builder with context, session, pid, source, destination, start time and files. queryStatus
 * fetches the extract status for this pid through ZipController and stores it as the task state,
 * but only after checkPrecondition passes. cancel sends a cancel request for the same pid, and
 * hasCompleted reads whatever state was last stored.
 */
package com.zendavel.qsyncpro.common.backgroundtask.impl;

import android.content.Context;

import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qsyncpro.controller.ZipController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class BackgroundUnzipTask extends BackgroundTaskBase
{
    private String from;

    private String to;

    private ArrayList<String> files;

    private BackgroundUnzipTaskItemDrawer mDrawer;

    public BackgroundUnzipTask(Builder builder)
    {
        super(builder.session, builder.pid, builder.startTime);

        this.context = builder.context;
        this.from    = builder.from;
        this.to      = builder.to;
        this.files   = builder.files;

        // One drawer per task, bound to this instance.
        mDrawer = new BackgroundUnzipTaskItemDrawer(this);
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
        boolean status = checkPrecondition();
        if (status == false)
        {
            // When any precondition fails, the state is left as it was.
            DebugLog.log("~NO!!!");
            return;
        }

        state = ZipController.getExtractStatus(this.context, this.session, String.valueOf(pid));
    }
    @Override
    public void cancel()
    {
        ZipController.cancelExtractTask(this.context, this.session, String.valueOf(pid));
    }
    @Override
    public BackgroundTaskItemDrawer getItemDrawer() {
        return mDrawer;
    }

    // Status 1 means the extraction succeeded
    public boolean hasCompleted()
    {
        // Before any successful query, this reads the initial state created in the base class.
        return (state.getStatus() == 1);
    }
    /**
     * Requires a session, a pid of zero or more, a non-empty source, destination and start time,
     * and at least one file; a builder left at pid -1 fails here.
     */
    private boolean checkPrecondition()
    {
        if (session == null)
            return false;
        if(pid < 0) return false;
        if(from.isEmpty()) return false;
        if(to.isEmpty()) return false;
        if(files == null || files.size() == 0) return false;
        if(startTime.isEmpty()) return false;

        return true;
    }

    public static class Builder
    {
        private Context context;
        private QCL_Session session = null;
        private int pid = -1;
        private String startTime = "";
        private String from = "";
        private String to = "";
        private ArrayList<String> files;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }
        public Builder setSession(QCL_Session session) {
            // Stores a new QCL_Session built from the argument.
            this.session = new QCL_Session(session);
            return this;
        }
        public Builder setPid(int pid) {
            this.pid = pid;
            return this;
        }
        public Builder setSource(String source) {
            this.from = source;
            return this;
        }
        public Builder setDestination(String destination) {
            this.to = destination;
            return this;
        }
        public Builder setStartTime(String startTime) {
            this.startTime = startTime;
            return this;
        }
        /**
         * Replaces any earlier entries, so calling with [x.zip] after [a.zip, b.zip] leaves only
         * [x.zip]. The task built later keeps this same list object.
         */
        public Builder setFileList(ArrayList<String> fileList)
        {
            if (this.files == null)
                this.files = new ArrayList<String>();
            else
                this.files.clear();
            this.files.addAll(fileList);
            return this;
        }

        public BackgroundUnzipTask build() {
            return new BackgroundUnzipTask(this);
        }
    }
}
