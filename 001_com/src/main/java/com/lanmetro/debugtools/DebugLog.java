package com.lanmetro.debugtools;

import android.content.Context;
import android.util.Log;

/**
 * The app's log: lines go to logcat while debug mode is on, and to the log file while the log
 * reporter records.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";
    private static boolean sEnable = false;

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static void setEnable(Context context, boolean enable) {
        sEnable = enable;
        if (context != null && LogReporter.getLogReorterEnabled(context)) {
            LogReporter.sharedInstance().StartRecord(context.getApplicationContext(),
                    LogReporter.getLogReorterFilter(context));
        }
    }

    /** Debug mode is on when the build asks for it or the user turned on log recording. */
    public static boolean isEnableDebugMode(Context context, boolean defaultValue) {
        return defaultValue || (context != null && LogReporter.getLogReorterEnabled(context));
    }

    public static boolean getEnable() {
        return sEnable;
    }

    public static void log(String message) {
        if (message == null) {
            message = "null";
        }
        if (sEnable) {
            Log.d(TAG, message);
        }
        LogReporter.sharedInstance().write("D", message);
    }

    public static void logE(String message) {
        if (message == null) {
            message = "null";
        }
        if (sEnable) {
            Log.e(TAG, message);
        }
        LogReporter.sharedInstance().write("E", message);
    }

    public static void log(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        String trace = Log.getStackTraceString(throwable);
        if (sEnable) {
            Log.e(TAG, trace);
        }
        LogReporter.sharedInstance().write("E", trace);
    }

    /** Writes out what the log file holds so far. */
    public static void close() {
        LogReporter.sharedInstance().flush();
    }
}
