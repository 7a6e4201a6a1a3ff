/*
 * Keeps one shared helper for runtime permission checks, battery-optimization exemption and
 * all-files storage access. Permission requests go through a fresh QBU_DynamicPermission that is
 * first stored on the calling activity, which must be a QBU_Toolbar, and then asked to check.
 * showBatteryOptimizeDialog either lets the caller continue at once or shows a dialog whose two
 * listener classes carry the flow on. isGetScopedStoragePermission uses reflection, so it runs on
 * platform levels that do not have the storage-manager call.
 */
package com.zendavel.qsyncpro.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.UiThread;

import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicRequestAllPermissionResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class DynamicPermissionManager {

    public final static int REQUEST_CODE_MANAGE_EXTERNAL_STORAGE = 10302;
    /**
     * 0x121 is 289 and 0x122 is 290; the second is the request code that the positive dialog
     * button passes to startActivityForResult.
     */
    public final static int RESULT_CODE_BATTERY_OPTIMIZE = 0x121;
    public final static int RESULT_CODE_BATTERY_OPTIMIZE_SETTINGS = 0x122;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same object.
     */
    private final static DynamicPermissionManager ourInstance = new DynamicPermissionManager();

    public static DynamicPermissionManager getInstance() {
        return ourInstance;
    }

    /**
     * Private so that ourInstance stays the only instance.
     */
    private DynamicPermissionManager() {
    }

    /**
     * Builds a new list on each call, so a caller that changes the list does not change what later
     * callers get.
     */
    public ArrayList<Integer> getPermissionList(){
        ArrayList<Integer> permissionsId = new ArrayList<Integer>(){
            {
                add(200);
                add(130);
            }
        };
        return permissionsId;
    }

    public void checkAllPermission(QBU_Toolbar toolbar, QBU_DynamicRequestAllPermissionResult requestAllPermissionResult) {
        // A null toolbar returns without calling requestAllPermissionResult, so the caller gets no
        // result at all.
        if( toolbar == null ){
            return;
        }
        // The toolbar checks every id in getPermissionList, here 200 and then 130, and reports
        // through requestAllPermissionResult.
        toolbar.firstCheckAllPermission(getPermissionList(), requestAllPermissionResult);
    }

    public void checkPermission( Activity activity, int permissionId, QBU_DynamicPermissionCallback permissionCallback ) {
        // The activity is cast to QBU_Toolbar, so passing any other Activity throws
        // ClassCastException. The helper is stored on the activity before the check starts.
        QBU_DynamicPermission qbuDynamicPermission = new QBU_DynamicPermission(activity,permissionCallback);
        ((QBU_Toolbar)activity).setQbuDynamicPermission(qbuDynamicPermission);
        qbuDynamicPermission.checkPermission(permissionId);
    }

    public void checkPermission( Activity activity, ArrayList<Integer> permissionIds, QBU_DynamicPermissionCallback permissionCallback ){
        QBU_DynamicPermission qbuDynamicPermission = new QBU_DynamicPermission(activity,permissionCallback);
        ((QBU_Toolbar)activity).setQbuDynamicPermission(qbuDynamicPermission);
        qbuDynamicPermission.checkPermission(permissionIds);
    }

    public boolean hasPermission( Context context, int permissionId ){
        // Uses the no-argument constructor because this is a plain check that needs no activity or
        // callback.
        QBU_DynamicPermission qbuDynamicPermission = new QBU_DynamicPermission();
        return qbuDynamicPermission.hasPermission(context, permissionId);
    }

    public boolean hasStoragePermission( Context context ){
        // Checks the same id 200 that getPermissionList puts first.
        return hasPermission(context, 200);
    }

    public boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        boolean isIgnoring = true;
        // isIgnoringBatteryOptimizations exists only from API 23 (M), so older devices are
        // reported as already exempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(context
                    .getPackageName());
        }
        return isIgnoring;
    }

    /**
     * Returns true when the caller can continue at once, false when the dialog was shown and its
     * buttons carry on. While the IFDEF flag is false it returns true without checking anything.
     */
    @UiThread
    public boolean showBatteryOptimizeDialog( final Activity activity,
                                             final DialogInterface.OnClickListener positiveBtnClickListener,
                                             final DialogInterface.OnClickListener negativeBtnClickListener ){
        if( !IFDEF.ENABLE_WHITE_LIST_OF_BATTERY_OPTIMIZE ) return true;

        // Stays false only on the path that shows the dialog. Every other path sets it to true so
        // the caller goes on without waiting.
        boolean keepGoing = false;
        Context context = activity.getApplicationContext();
        // An app that is already exempt skips the dialog and returns true.
        if (!isIgnoringBatteryOptimizations(activity)) {
            String name;
            int targetSdk;
            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(), 0);
                name = (String) packageManager.getApplicationLabel(applicationInfo);
                targetSdk = applicationInfo.targetSdkVersion;
            } catch (Exception e) {
                e.printStackTrace();
                name = context.getPackageName();
                targetSdk = 0;
            }
            // Apps that target a platform older than LOLLIPOP continue without being asked.
            if (targetSdk < Build.VERSION_CODES.LOLLIPOP) {
                keepGoing = true;
            } else {
                Intent intent = new Intent(
                        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // If no activity can handle the exemption request, the method returns true instead
                // of showing a dialog whose button would lead nowhere.
                if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                    new AlertDialog.Builder(activity)
                            .setTitle(context.getString(R.string.reminder) )
                            .setMessage(context.getString(R.string.BATTERY_OPTIMIZE_TIP_MSG))
                            .setPositiveButton(context.getString(R.string.oc_retry) ,
                                    new PositiveButtonClickListener(this, activity, intent,
                                            positiveBtnClickListener))
                                .setNegativeButton(context.getString(R.string.cancel) ,
                                        new NegativeButtonClickListener(this, activity, negativeBtnClickListener)).
                            show();
                } else {
                    keepGoing = true;
                }
            }
        } else {
            keepGoing = true;
        }
        return keepGoing;
    }

    public static boolean isGetScopedStoragePermission()
    {
        boolean isManaged = false;
        Method getExternalStorageManagerMethod = null;
        try {
            try {
                // The lookup runs by name, so a missing method sets it to null and the method
                // returns false instead of failing.
                getExternalStorageManagerMethod = Environment.class.getMethod("isExternalStorageManager");
            } catch (NoSuchMethodException | SecurityException e) {
                getExternalStorageManagerMethod = null;
            }
            if (getExternalStorageManagerMethod != null) {
                // isExternalStorageManager is static, so the receiver passed to invoke is ignored.
                isManaged = (boolean)getExternalStorageManagerMethod.invoke(Environment.class);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return isManaged;
    }

}
