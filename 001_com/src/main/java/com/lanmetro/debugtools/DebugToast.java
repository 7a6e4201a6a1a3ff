/*
 * Shows a toast only after setEnable(true) and only with a non-null context. Each shown message is
 * also copied into DebugLog with a [DebugToast] prefix.
 */
package com.lanmetro.debugtools;

import android.content.Context;
import android.widget.Toast;

/** Toasts that only show in debug mode. */
public class DebugToast {
    private static boolean sEnable = false;

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static void show(Context context, String message, int duration) {
        if (!sEnable || context == null) {
            return;
        }
        Toast.makeText(context, message, duration).show();
        DebugLog.log("[DebugToast] " + message);
    }
}
