/*
 * Represents a compression job running on the server, identified by a process id, with its source,
 * destination, file list and start time. A Builder collects these values, and the constructor
 * copies them into the task and its base class and creates the drawer that renders the task.
 * queryStatus polls the compress status into the inherited state only when every value is set,
 * cancel asks the server to stop the job, and hasCompleted reads status 1 from the last polled
 * state.
 */
package com.zendavel.qsyncpro.common.backgroundtask.impl;

import android.content.Context;

import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qsyncpro.controller.ZipController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class BackgroundZipTask extends BackgroundTaskBase {

    public static class Builder {

        private Context context;
        private QCL_Session session = null;

        /**
         * -1 means no pid was given; checkPrecondition rejects any negative value.
         */
        private int pid = -1;
        private String startTime = "";
        private String from = "";
        private String to = "";
        /**
         * Stays null unless setFileList is called, and a task built with a null list fails
         * checkPrecondition.
         */
        private ArrayList<String> files;

        public Builder setContext(Context _context) {
            context = _context;
            return this;
        }

        public Builder setSession(QCL_Session _session) {
            // Stores a copy made through QCL_Session's copy constructor rather than the caller's
            // object.
            session = new QCL_Session(_session);
            return this;
        }

        public Builder setPid(int _pid) {
            pid = _pid;
            return this;
        }

        public Builder setSource(String _from) {
            from = _from;
            return this;
        }

        public Builder setDestination(String _to) {
            to = _to;
            return this;
        }

        public Builder setStartTime(String _startTime) {
            startTime = _startTime;
            return this;
        }

        public Builder setFileList(ArrayList<String> _files) {
            // Replaces earlier contents instead of appending, and copies the elements, so later
            // changes to the argument list do not reach the builder.
            if (null == files) {
                files = new ArrayList<>();
            } else {
                files.clear();
            }
            files.addAll(_files);

            return this;
        }

        public BackgroundZipTask build() {
            return new BackgroundZipTask(this);
        }
    }


    private String from;
    private String to;
    private ArrayList<String> files;
    private BackgroundZipTaskItemDrawer mDrawer;

    public BackgroundZipTask(Builder builder) {
        super(builder.session, builder.pid, builder.startTime);
        context = builder.context;
        from = builder.from;
        to = builder.to;
        // The task holds the builder's own list, so calling setFileList on the same builder after
        // build also changes this task's files.
        files = builder.files;
        mDrawer = new BackgroundZipTaskItemDrawer(this);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    @Override
    public void queryStatus() {
        if (false == checkPrecondition()) {
            DebugLog.log("~NO!!!");
            return;
        }

        // The pid is sent as a decimal string, and the result replaces the state the drawer reads
        // for its status text.
        state = ZipController.getCompressStatus(context, session, String.valueOf(pid));
    }

    @Override
    public void cancel() {
        ZipController.cancelCompressTask(context, session, String.valueOf(pid));
    }

    @Override
    public BackgroundTaskItemDrawer getItemDrawer() {
        return mDrawer;
    }

    public boolean hasCompleted() {
        // Status 1 counts as completed; any other value, including -1, does not.
        return (state.getStatus() == 1);
    }


    /**
     * Requires a session, a non-negative pid, a non-empty source, destination and start time, and
     * at least one file.
     */
    private boolean checkPrecondition() {
        if (null == session) {
            return false;
        }

        if (pid < 0) {
            return false;
        }

        if (from.isEmpty()) {
            return false;
        }

        if (to.isEmpty()) {
            return false;
        }

        if (null == files || 0 == files.size()) {
            return false;
        }

        if (startTime.isEmpty()) {
            return false;
        }

        return true;
    }
}
