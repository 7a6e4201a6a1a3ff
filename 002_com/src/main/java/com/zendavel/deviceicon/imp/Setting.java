/*
 * Reads and writes the device icon preferences in one private SharedPreferences file: the chosen
 * icon style, a debug-mode flag and the update URL used while debug mode is on. DeviceIconImp
 * reads the style, and through isNASIconDebugModeEnable and getDebugModeUrl decides whether update
 * checks go to the stored URL.
 */
package com.zendavel.deviceicon.imp;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting {
    public final static String PREF_NAME = "DEVICE_ICON_PREF";
    public final static String PREF_ICON_STYLE = "DI_ICON_STYLE";

    public final static String PREF_ICON_DEBUGMODE = "DI_ICON_DEBUGMODE";
    public final static int    PREF_ICON_DEBUGMODE_DISABLE = 0x0000;
    public final static int    PREF_ICON_DEBUGMODE_ENABLE = 0x0001;
    public final static String PREF_ICON_DEBUGMODE_URL = "DI_ICON_DEBUGMODE_URL";

    public static SharedPreferences getPreference(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    /**
     * Set Device Icon's update site to use debug site or not by user
     */
    public static void changeNASIconDebugMode(Context ctx, boolean isDebugModeEnable) {
        // Enabling stores the fixed debug URL and disabling stores an empty one; the URL is
        // committed through its own editor before the flag, so these are two separate writes.
        try {
            SharedPreferences mPerferences = getPreference(ctx);
            SharedPreferences.Editor editor = mPerferences.edit();
            if (editor != null) {
                if(isDebugModeEnable) {
                    setDebugModeUrl(ctx, "http://203.0.113.10/SoftwareReleaseS.xml");
                } else {
                    setDebugModeUrl(ctx, "");
                }
                editor.putInt(PREF_ICON_DEBUGMODE, isDebugModeEnable == true ? PREF_ICON_DEBUGMODE_ENABLE : PREF_ICON_DEBUGMODE_DISABLE).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Whether Device Icon's update site uses the debug site
     */
    public static boolean isNASIconDebugModeEnable(Context ctx) {
        if (ctx == null) return false;
        SharedPreferences mPerferences = getPreference(ctx);
        // Any stored value other than the enable constant, including an absent key, counts as
        // disabled.
        return mPerferences.getInt(PREF_ICON_DEBUGMODE, PREF_ICON_DEBUGMODE_DISABLE) == PREF_ICON_DEBUGMODE_ENABLE;
    }
    public static void setDebugModeUrl(Context ctx, String url) {
        if (ctx == null) return;
        try {
            // Null is stored as an empty string, so readers get an empty value rather than the
            // default; CheckUpdate then falls back to the region-based query.
            url = url != null ? url : "";
            SharedPreferences mPerferences = getPreference(ctx);
            SharedPreferences.Editor editor = mPerferences.edit();
            if (editor != null) {
                editor.putString(PREF_ICON_DEBUGMODE_URL, url).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String getDebugModeUrl(Context ctx) {
        if (ctx == null) return "";
        SharedPreferences mPerferences = getPreference(ctx);
        // The built-in debug URL is returned only when no URL was ever stored.
        return mPerferences.getString(PREF_ICON_DEBUGMODE_URL,"http://203.0.113.10/SoftwareReleaseS.xml");
    }
}
