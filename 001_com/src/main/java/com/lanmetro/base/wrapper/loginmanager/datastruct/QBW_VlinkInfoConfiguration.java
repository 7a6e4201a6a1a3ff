/*
 * Carries the inputs of one cloud link lookup, filled through the nested Builder with any subset
 * of server, context and listener. build() copies the builder's current values into final fields,
 * and the getters return them exactly as they were set.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.common.library.datastruct.QCL_Server;

/**
 * The server whose cloud link is looked up, the context for that lookup and the listener that is
 * told how it went.
 */
public class QBW_VlinkInfoConfiguration {
    private final QCL_Server server;
    private final Context context;
    private final QBW_LoginStatusListener listener;

    /**
     * Any value never set on the builder stays null; unlike the session manager's configuration,
     * the context is stored as given and is not swapped for the application context.
     */
    private QBW_VlinkInfoConfiguration(Builder builder) {
        server = builder.server;
        context = builder.context;
        listener = builder.listener;
    }

    public QCL_Server getServer() {
        return server;
    }

    public Context getContext() {
        return context;
    }

    public QBW_LoginStatusListener getListener() {
        return listener;
    }

    public static class Builder {
        /**
         * All three values start as null, so build() works even when nothing has been set.
         */
        private QCL_Server server = null;
        private Context context = null;
        private QBW_LoginStatusListener listener = null;

        public Builder setServer(QCL_Server server) {
            this.server = server;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setLoginStatusListener(QBW_LoginStatusListener listener) {
            this.listener = listener;
            return this;
        }

        public QBW_VlinkInfoConfiguration build() {
            return new QBW_VlinkInfoConfiguration(this);
        }
    }
}
