package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/** Facts about the device the app runs on. */
public class QCL_AndroidDevice {
    private static final String GOOGLE_PLAY_SERVICES = "com.google.android.gms";

    /** "Maker Model", or the model alone when it already starts with the maker. */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /** The build's serial field; "unknown" where the platform no longer gives it out. */
    @SuppressWarnings("deprecation")
    public static String getSerialId() {
        return Build.SERIAL != null ? Build.SERIAL : "unknown";
    }

    /** A device with no hardware back and menu keys shows an on-screen navigation bar. */
    public static boolean hasNavigationBar(Activity activity) {
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /** A tablet: a large or extra large screen, or at least 600dp on its short side. */
    public static boolean isTable(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float shortSideDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        return shortSideDp >= 600;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The maker's own media box. */
    public static boolean isKoibotDevice() {
        return Build.MODEL != null && Build.MODEL.toLowerCase().contains("koibot");
    }
}
