/*
 * Stand-in for the maker's cloud analytics library, which uploads usage records to its cloud.
 * That upload can't be had here: records are built the same way and kept in memory, never sent.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class QCA_NetworkCheck {
    /** "WiFi", "Mobile", "Other" or "None" for the active network. */
    public static String getNetWorkStatus(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) {
                return "None";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WiFi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "Mobile";
            }
            return "Other";
        } catch (Exception e) {
            return "None";
        }
    }
}
