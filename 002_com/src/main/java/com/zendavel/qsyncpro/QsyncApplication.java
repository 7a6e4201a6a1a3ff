/*
 * Process-wide startup. onCreate sets the debug flags, installs a crash logger and records the
 * package version. It then initializes the cloud, image, session and database helpers, makes
 * Conscrypt the first security provider, and reports each resumed activity to the dialog manager.
 * mAppContext and mVersion are static so other code can read them after onCreate. getCastManager
 * uses the cast receiver id stored during onCreate. A failed package lookup skips the rest of the
 * try block, but CommonResource.init and the lifecycle callbacks still run.
 */
package com.zendavel.qsyncpro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.database.base.QsyncProSQLiteDatabaseManager;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.security.Security;

import org.conscrypt.Conscrypt;

public class QsyncApplication extends MultiDexApplication {
    /**
     * Null until onCreate stores the default cast receiver id, so getCastManager called earlier
     * passes null.
     */
    private static String APPLICATION_ID;
    public static Context mAppContext;
    /**
     * getVersion returns "1.0.0" until versionName is read, and keeps returning it if the package
     * lookup fails.
     */
    private static String mVersion = "1.0.0";
    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        try {
            QnapDeviceIcon.initContext(getApplicationContext());
            QnapDeviceIcon.setChina(QCL_RegionUtil.isInChina(getApplicationContext()));

            // Internal debug is on for debuggable builds or when useAlphaSite() is true.
            // SYSTEM_DEBUG_MODE reflects only the debuggable flag.
            SystemConfig.ENABLE_INTERNAL_DEBUG_MODE = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || VlinkController1_1.useAlphaSite();
            SystemConfig.SYSTEM_DEBUG_MODE = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

            // DebugLog.isEnableDebugMode receives the value computed above and may override it.
            // The result then drives both DebugLog and DebugToast, so this must follow the flag
            // computation.
            SystemConfig.ENABLE_INTERNAL_DEBUG_MODE = DebugLog.isEnableDebugMode(getApplicationContext(), SystemConfig.ENABLE_INTERNAL_DEBUG_MODE);
            DebugLog.setEnable(getApplicationContext(), SystemConfig.ENABLE_INTERNAL_DEBUG_MODE);
            DebugToast.setEnable(SystemConfig.ENABLE_INTERNAL_DEBUG_MODE);
            // Replaces any default handler set earlier. This one prints and logs, then passes the
            // crash on to the handler it replaced.
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(
                    new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread th, Throwable ex) {
                            System.out.println("You crashed thread "+th.getName());
                            System.out.println("Exception was: "+ex.toString());
                            DebugLog.log(ex);
                            ex.printStackTrace();
                            // With no earlier handler, this one only prints and logs the crash.
                            if (previousHandler != null) {
                                previousHandler.uncaughtException(th, ex);
                            }
                        }
                    }
            );



            // If this lookup fails, control jumps to the catch below, skipping cloud, database,
            // session and Conscrypt setup.
            PackageInfo _pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersion = _pInfo.versionName;
            APPLICATION_ID = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
            QCL_QNAPCommonResource.updateMyqnapcloudDefString(getApplicationContext());
            QBW_QidHelper.updateAllQIDInfoByThread(getApplicationContext());

            DebugLog.log("Qsync version name: " + mVersion);
            DebugLog.log("Qsync version code: " + _pInfo.versionCode);
            DebugLog.log("Qsync build time: " + getString(R.string.BUILD_TIME));
            DebugLog.log("Android SDK: " + Build.VERSION.SDK_INT);
            // Turns off HTTP keep-alive for HttpURLConnection across the whole process.
            System.setProperty("http.keepAlive", "false");

            QBW_CloudLinkInfoManager.getInstance().init(getApplicationContext());



            CommonResource.getImageLoaderInstance(QsyncApplication.this);
            QBW_SessionManager.setSupportQuickChangeIp(true);
            QsyncProSQLiteDatabaseManager.initDatabase(getApplicationContext());

            // Open the database once in the background
            new Thread(new Runnable() {
                @Override
                public void run() {
                    QsyncProSQLiteDatabaseManager.getInstance(QsyncApplication.this).getReadableDatabase();
                }
            }).start();


            try {
                // Position 1 makes Conscrypt the most preferred provider. A failure here is only
                // printed, so startup continues with the existing providers.
                Security.insertProviderAt(Conscrypt.newProvider(), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log(e);
        }

        DebugLog.log("init CommonResource");
        // Outside the try block, so it runs even when the package lookup failed.
        CommonResource.init();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resumed activity becomes the dialog manager's top activity; the other
                // lifecycle callbacks do nothing.
                QBU_DialogMgr.getInstance().setTopActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public static String getVersion() {
        return mVersion;
    }



    public static ChromeCastManager getCastManager(Context context) {
        // Calls ChromeCastManager.initialize with the stored receiver id on every call.
        return ChromeCastManager.initialize(context, APPLICATION_ID);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
