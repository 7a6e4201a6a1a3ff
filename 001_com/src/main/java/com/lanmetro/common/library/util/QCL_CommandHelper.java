package com.lanmetro.common.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/** Values that go with every request the app sends to a NAS. */
public class QCL_CommandHelper {
    /** The User-Agent: "package/version (Android release; model)". */
    public static String getAPPUserAgentName(Context context) {
        if (context == null) {
            return "";
        }
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
