/*
 * Holds the session manager's settings in final fields, filled only through the nested Builder.
 * The builder collects the context, login API, status listener and redirect flag, and build()
 * copies its current values into a new instance whose getters return them unchanged. A builder can
 * be built more than once; each build() takes a snapshot of what was set at that moment.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;

/**
 * What QBW_SessionManager.init needs: the context, the login API that talks to the NAS, the
 * listener for login progress, and whether a redirect answer from the NAS is followed.
 */
public class QBW_SessionManagerConfiguration {
    private final Context context;
    private final QBW_AuthenticationAPI authenticationAPI;
    private final QBW_LoginStatusListener loginStatusListener;
    private final boolean supportRedirect;

    /**
     * Only the Builder can create an instance; anything never set on the builder arrives here as
     * null, or as false for supportRedirect.
     */
    private QBW_SessionManagerConfiguration(Builder builder) {
        context = builder.context;
        authenticationAPI = builder.authenticationAPI;
        loginStatusListener = builder.loginStatusListener;
        supportRedirect = builder.supportRedirect;
    }

    public Context getContext() {
        return context;
    }

    public QBW_AuthenticationAPI getAuthenticationAPI() {
        return authenticationAPI;
    }

    public QBW_LoginStatusListener getLoginStatusListener() {
        return loginStatusListener;
    }

    public boolean isSupportRedirect() {
        return supportRedirect;
    }

    public static class Builder {
        private Context context;
        private QBW_AuthenticationAPI authenticationAPI = null;
        private QBW_LoginStatusListener loginStatusListener = null;
        /**
         * Redirects stay off unless setSupportRedirect(true) is called.
         */
        private boolean supportRedirect = false;

        public Builder(Context context) {
            // Keeps the application context when there is one, so a long-lived configuration
            // refers to the application rather than to, for example, an Activity passed in; it
            // falls back to the given context, and null stays null.
            this.context = context != null ? context.getApplicationContext() != null ? context.getApplicationContext() : context : null;
        }

        public Builder setAuthenticationAPI(QBW_AuthenticationAPI authenticationAPI) {
            this.authenticationAPI = authenticationAPI;
            return this;
        }

        /**
         * Sets the listener that getLoginStatusListener returns, and returns the builder for
         * chaining like the other setters.
         */
        public Builder seLoginStatusListener(QBW_LoginStatusListener listener) {
            this.loginStatusListener = listener;
            return this;
        }

        public Builder setSupportRedirect(boolean supportRedirect) {
            this.supportRedirect = supportRedirect;
            return this;
        }

        public QBW_SessionManagerConfiguration build() {
            return new QBW_SessionManagerConfiguration(this);
        }
    }
}
