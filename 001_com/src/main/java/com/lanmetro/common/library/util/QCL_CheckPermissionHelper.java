/*
 * Tells whether the storage read and write permissions must still be asked for, which this code
 * checks only from Marshmallow through Android 10.
 */
package com.lanmetro.common.library.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/** Whether the app still lacks a permission that its file jobs need. */
public class QCL_CheckPermissionHelper {
    public static boolean isNeedCheckAllPermission(Activity activity) {
        // Below M and above Q (API 29) it returns false without looking at the grants.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return false;
        }
        // Either permission missing is enough to return true.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }
}
