/*
 * Carries the app's context and its profile callback into ShareServerProfileController.init.
 * Builder is the way to make one: it takes the context up front, and the callback is optional.
 */
package com.zendavel.shareserverinfo.controller;

import android.content.Context;

import com.zendavel.shareserverinfo.ShareServerProfileCallback;

/** The context of the app that shares its profiles and the callback told about others' changes. */
public class ShareServerProfileConfiguration {
    private final Context context;
    private final ShareServerProfileCallback callback;

    private ShareServerProfileConfiguration(Builder builder) {
        context = builder.context;
        callback = builder.callback;
    }

    public Context getContext() {
        return context;
    }

    public ShareServerProfileCallback getCallback() {
        return callback;
    }

    public static class Builder {
        private final Context context;
        /**
         * Stays null unless setCallback is called; the controller then skips each call it would
         * make to the app.
         */
        private ShareServerProfileCallback callback = null;

        public Builder(Context context) {
            // May be null; init then keeps the context it already had.
            this.context = context;
        }

        /**
         * Returns the builder itself so calls can be chained before build.
         */
        public Builder setCallback(ShareServerProfileCallback callback) {
            this.callback = callback;
            return this;
        }

        public ShareServerProfileConfiguration build() {
            return new ShareServerProfileConfiguration(this);
        }
    }
}
