/*
 * Represents an on-the-fly video transcode shown in the background task list. It carries the user
 * name, host and resolution supplied through its nested Builder. The base gets an empty start
 * time, and queryStatus does nothing, so the state stays as created in the base unless setState
 * replaces it. cancel asks VideoTranscodeController to stop the transcode for this pid.
 */
package com.zendavel.qsyncpro.common.backgroundtask.impl;

import android.content.Context;

import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qsyncpro.controller.VideoTranscodeController;
import com.lanmetro.common.library.datastruct.QCL_Session;

public class BackgroundOnlineTranscodeTask extends BackgroundTaskBase
{
    private String username = "";

    private String host = "";

    private String resolution = "";

    private BackgroundOnlineTranscodeTaskItemDrawer mDrawer;

    public BackgroundOnlineTranscodeTask(Builder builder)
    {
        // The start time is always empty for this task type.
        super(builder.session, builder.pid, "");

        this.context = builder.context;
        this.username = builder.username;
        this.host = builder.host;
        this.resolution = builder.resolution;

        mDrawer = new BackgroundOnlineTranscodeTaskItemDrawer(this);
    }

    public String getUsername()
    {
        return username;
    }

    public String getHost()
    {
        return host;
    }

    public String getResolution()
    {
        return resolution;
    }

    /**
     * Returns the same drawer as getItemDrawer, typed to its concrete class.
     */
    public BackgroundOnlineTranscodeTaskItemDrawer getDrawer()
    {
        return mDrawer;
    }

    @Override
    public void queryStatus()
    {
        // Do nothing.
        return;
    }


    @Override
    public void cancel()
    {
        // The pid is sent as its decimal string; with the builder default this would be "-1".
        VideoTranscodeController.cancelOnTheFlyTranscode(this.context, this.session, String.valueOf(pid));
    }

    @Override
    public BackgroundTaskItemDrawer getItemDrawer()
    {
        return mDrawer;
    }

    public static class Builder
    {
        private Context context;

        private QCL_Session session = null;

        /**
         * Stays -1 unless setPid is called.
         */
        private int pid = -1;

        private String username = "";

        private String host = "";

        private String resolution = "";

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setSession(QCL_Session session)
        {
            // Stores a new QCL_Session built from the argument.
            this.session = new QCL_Session(session);
            return this;
        }

        public Builder setPid(int pid)
        {
            this.pid = pid;
            return this;
        }

        public Builder setUsername(String username)
        {
            this.username = username;
            return this;
        }

        public Builder setHost(String host)
        {
            this.host = host;
            return this;
        }

        public Builder setResolution(String resolution)
        {
            this.resolution = resolution;
            return this;
        }

        public BackgroundOnlineTranscodeTask build()
        {
            return new BackgroundOnlineTranscodeTask(this);
        }
    }
}
