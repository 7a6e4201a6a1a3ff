package com.lanmetro.common.library.startupwizard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The region the user chose at first start: 0 global, 1 China (whose cloud services and links
 * differ). Kept in the "qcl_region" preferences.
 */
public class QCL_RegionUtil {
    public static final int REGION_GLOBAL = 0;
    public static final int REGION_CHINA = 1;

    private static final String PREFS = "qcl_region";
    private static final String KEY_REGION = "current_select_region";
    private static final String KEY_CHECKED = "already_check_region";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getCurrenttSelectRegionFromDB(Context context) {
        return prefs(context).getInt(KEY_REGION, REGION_GLOBAL);
    }

    public static void setCurrentSelectRegionToDB(Context context, int region) {
        prefs(context).edit().putInt(KEY_REGION, region).apply();
    }

    public static boolean isChinaByRegionNumber(int region) {
        return region == REGION_CHINA;
    }

    public static boolean isInChina(Context context) {
        return isChinaByRegionNumber(getCurrenttSelectRegionFromDB(context));
    }

    /** The region's name as the login analytics report it: "China" or "Global". */
    public static String getCurrentRegion(Context context) {
        return isInChina(context) ? "China" : "Global";
    }

    /** True until the region screen has been shown once. */
    public static boolean isRegionFirstLaunch(Context context) {
        return !prefs(context).getBoolean(KEY_CHECKED, false);
    }

    public static void setAlreadyCheckRegion(Context context) {
        prefs(context).edit().putBoolean(KEY_CHECKED, true).apply();
    }
}
