/*
 * Reads the active network from ConnectivityManager, sorts it into none, mobile or Wi-Fi, and
 * stores the result in two static fields. Only networkIsAvailable writes them; the argument-free
 * getters just read them, so they report false and type 0 until some caller refreshes.
 * getIPAddress works apart from this state.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanmetro.debugtools.DebugLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network state. networkIsAvailable/isNetworkAvailable read it from the system and
 * remember it; isAvailable, getConnectiveType, isWifiConnected and is3GConnected give what was
 * read last.
 */
public class QCL_NetworkCheck {
    public static final int CONNECTIVE_TYPE_NONE = 0;
    public static final int CONNECTIVE_TYPE_MOBILE = 1;
    public static final int CONNECTIVE_TYPE_WIFI = 2;

    /**
     * Both start as unavailable with no type, which the getters return before the first refresh.
     */
    private static volatile boolean sAvailable = false;
    private static volatile int sConnectiveType = CONNECTIVE_TYPE_NONE;

    @SuppressWarnings("deprecation")
    public static boolean networkIsAvailable(Context context) {
        boolean available = false;
        int type = CONNECTIVE_TYPE_NONE;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            // No active network, or one that is not connected, leaves available false and the type
            // none.
            if (info != null && info.isConnected()) {
                available = true;
                switch (info.getType()) {
                    // Ethernet is grouped with Wi-Fi, so isWifiConnected is also true on a wired
                    // link; every other type counts as mobile.
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_ETHERNET:
                        type = CONNECTIVE_TYPE_WIFI;
                        break;
                    default:
                        type = CONNECTIVE_TYPE_MOBILE;
                        break;
                }
            }
        }
        // The state is stored even when context is null, which resets it to unavailable.
        sAvailable = available;
        sConnectiveType = type;
        return available;
    }

    public static boolean isNetworkAvailable(Context context) {
        return networkIsAvailable(context);
    }

    public static boolean isAvailable() {
        return sAvailable;
    }

    /** 0 no network, 1 mobile data, 2 Wi-Fi (or Ethernet). */
    public static int getConnectiveType() {
        return sConnectiveType;
    }

    /**
     * Because the type is none whenever the network is unavailable, at most one of these two
     * getters is true.
     */
    public static boolean isWifiConnected() {
        return sAvailable && sConnectiveType == CONNECTIVE_TYPE_WIFI;
    }

    public static boolean is3GConnected() {
        return sAvailable && sConnectiveType == CONNECTIVE_TYPE_MOBILE;
    }

    /** The device's first address that is not a loopback one; "" when there is none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    String host = address.getHostAddress();
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) {
                        return host;
                    }
                    if (!useIPv4 && !isIPv4) {
                        // An IPv6 address may carry a scope after '%', which is cut off before
                        // upper-casing: "fe80::1%wlan0" becomes "FE80::1".
                        int scope = host.indexOf('%');
                        return (scope < 0 ? host : host.substring(0, scope)).toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
            // An exception while listing is logged and ends the search with "".
            DebugLog.log(e);
        }
        return "";
    }
}
