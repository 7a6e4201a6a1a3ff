/*
 * Runs the launch screen. onCreate finishes at once on a duplicate launcher start. Otherwise it
 * enables quick IP change, updates QID info and, if enabled, checks for software updates. mainTask
 * sets up the server controller, copies display metrics and saved preferences into static
 * SystemConfig fields, sets the auto-login flag, creates local folders and loads certificates.
 * getNextPageIntent then picks the tutorial on first run or the welcome login page otherwise. A
 * back or home press sets mCancel, removes the pending main task and finishes.
 */
package com.zendavel.qsyncpro.commonModule;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;

import com.zendavel.media.SubTitleFontUtils;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.controller.FileController;
import com.zendavel.qsyncpro.serverlogin.ServerLoginActivity;
import com.zendavel.qsyncpro.serverlogin.WelcomeLoginServer;
import com.lanmetro.base.ui.activity.splash.QBU_Splash;
import com.lanmetro.base.ui.activity.tutorial.QBU_Tutorial;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.base.wrapper.softwareupdate.QBW_SoftwareUpdateManager;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.lanmetro.debugtools.DebugLog;

public class Splash extends QBU_Splash {

    /**
     * Created in mainTask. SetPararm reads its status, so SetPararm must run after this field is
     * assigned.
     */
    private QBW_ServerController mServerController = null;

    /**
     * Set only by a back or home key press. Once it is true, getNextPageIntent returns an intent
     * with no target class.
     */
    private boolean mCancel = false;

    @Override
    protected Intent getNextPageIntent() {
        Intent intent = new Intent();
        if(!mCancel) {
            if (QBU_Tutorial.isFirstTimeRunMode(getApplicationContext())) {
                intent.setClass(Splash.this, Tutorial.class);

            } else {
                Intent oriIntent = getIntent();
                // Only the presence of the GoToSettings extra is checked, and it is forwarded with
                // the value 1.
                if (oriIntent != null && oriIntent.hasExtra("GoToSettings"))
                    intent.putExtra("GoToSettings", 1);
                intent.setClass(Splash.this, WelcomeLoginServer.class);
            }
        }
        return intent;
    }

    @Override
    protected boolean mainTask() {
        mServerController = new QBW_ServerController(this);
        // init runs only when the controller is not already initializing. The log records the
        // elapsed time and whether this runs on the main looper.
        if(!mServerController.isIniting()) {
            long time = System.currentTimeMillis();
            mServerController.init();

            DebugLog.log(new StringBuilder().append("Current Running thread in Splash at: ").append(Looper.myLooper() == Looper.getMainLooper()).append(",time:").append(System.currentTimeMillis() - time).toString());
        }
        else
        {
            DebugLog.log("server controller is initing");
        }
        // SetSystemConfig runs before SetPararm. Both read the same preferences file, and
        // SetPararm also needs the controller created above.
        SetSystemConfig();
        SetPararm();
		DebugLog.log("Fri-OnCreate" + getResources().getConfiguration().locale.toString());

        QCL_ScreenUtil.getScreenLayoutSize(this);
        SubTitleFontUtils.getInstance(this).initialize();
        // CertificateHelper gets the application context before certificates are loaded from the
        // database.
        CertificateHelper.setContext(getApplicationContext());
        CertificateHelper.loadCertificateFromDB(this);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If this splash is not the task root but was started as a launcher main intent, the task
        // already exists. The splash then finishes without doing any of the setup below.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        QBW_SessionManager.setSupportQuickChangeIp(true);
        QBW_QidHelper.updateAllQIDInfoByThread(Splash.this);
        // When automatic updates are enabled, the update status is requested and the splash
        // timeout is set to 5000.
        if(QCL_SoftwareUpdateHelper.isAutoSoftwareUpdateEnabled(Splash.this)) {
            QBW_SoftwareUpdateManager.getSoftwareUpdateStatus(Splash.this, "");
            setTimeout(5000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.log("keyCode: "+keyCode);
        // The key is consumed, and mainRunnable is removed from m_Handler so the pending main task
        // does not run after finish.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            mCancel = true;
            if (m_Handler != null)
                m_Handler.removeCallbacks(mainRunnable);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        DebugLog.log("keyCode: "+keyCode);
        return super.onKeyUp(keyCode, event);
    }

    private void SetSystemConfig() {
        Display display = getWindowManager().getDefaultDisplay();
        // Width and height are raw pixel values read from the default display.
        SystemConfig.WINDOW_WIDTH = display.getWidth();
        SystemConfig.WINDOW_HEIGHT = display.getHeight();


        DebugLog.log("width: " + SystemConfig.WINDOW_WIDTH + ", height: " + SystemConfig.WINDOW_HEIGHT);
        display.getMetrics(SystemConfig.DISPLAY_METRICS);
        SystemConfig.DENSITY_DPI = SystemConfig.DISPLAY_METRICS.densityDpi;
        DebugLog.log("Qsync::onCreateSystemConfig.DENSITY_DPI = " + SystemConfig.DENSITY_DPI);
        // Preferences come from "qsync_preferences" in mode 0, which is the private mode.
        SystemConfig.MOVE_WRITE_RULE = getSharedPreferences("qsync_preferences", 0).getInt("upload_rule", 0);
        SystemConfig.DOWNLOAD_WRITE_RULE = getSharedPreferences("qsync_preferences", 0).getInt("download_rule", 0);
        SystemConfig.VIEW_PHOTO_RULE = getSharedPreferences("qsync_preferences", 0).getInt("view_photo_rule", 0);
        // The upload rule is derived, not stored: a move rule of 0 gives 1, and any other value,
        // such as 2, gives 0.
        SystemConfig.UPLOAD_WRITE_RULE = (SystemConfig.MOVE_WRITE_RULE == 0) ? 1 : 0;

        DebugLog.log("ScreenSize" + SystemConfig.WINDOW_WIDTH + " " + SystemConfig.WINDOW_HEIGHT);

        // The parent folder is created before its localfolder child. The temp directory result is
        // only logged.
        FileController.mkdir("Qsync");
        FileController.mkdir("Qsync/localfolder");
        DebugLog.log("createTMP" + FileController.createTempDirectory());
        SystemConfig.IS_EXTERNAL_STORAGE_WRITEABLE= FileController.checkExternalStorageMount();
        SystemConfig.SHOW_SSL_CERTIFICATE_AUTO_UPLOAD = true;

        // The default for pinning the left panel depends on screen size: true on large or bigger
        // layouts, false otherwise. A saved value overrides either default.
        if(QCL_ScreenUtil.getScreenLayoutSize(this)>= Configuration.SCREENLAYOUT_SIZE_LARGE){
            SystemConfig.PIN_THE_LEFT_PANEL = getSharedPreferences("qsync_preferences", 0).getBoolean("pin_the_left_panel", true);
        }else{
            SystemConfig.PIN_THE_LEFT_PANEL = getSharedPreferences("qsync_preferences", 0).getBoolean("pin_the_left_panel", false);
        }
        SystemConfig.WEBDAV_TURNON = 0;
        // Debug toasts are read from preferences only in internal debug mode; otherwise they are
        // forced to 0.
        if (SystemConfig.ENABLE_INTERNAL_DEBUG_MODE) {
            SystemConfig.ENABLE_DEBUG_TOAST = getSharedPreferences("qsync_preferences", 0).getInt("debug_toast", 0);
        } else {
            SystemConfig.ENABLE_DEBUG_TOAST = 0;
        }
        // Photo thumbnails in listings default to 1 when no preference is saved.
        SystemConfig.DISPLAY_PHOTO_THUMB = getSharedPreferences("qsync_preferences", 0).getInt("display_photo_thumb_on_listing", 1);

    }

    private void SetPararm() {
        // Auto login is on only when the saved value is exactly 1. It is forced off when the
        // server controller's status is 2.
        if (getSharedPreferences("qsync_preferences", 0).getInt("auto_login", 0) == 1) {
            ServerLoginActivity.useAutoLogin = true;
        } else {
            ServerLoginActivity.useAutoLogin = false;
        }
        if (mServerController != null && mServerController.getStatus() == 2) {
            ServerLoginActivity.useAutoLogin = false;
        }
    }

    @Override
    protected int getIDimgProtraitSplash() {
        return R.drawable.ic_portrait_splash;
    }

    @Override
    protected int getIDimgLandscapeSplash() {
        return R.drawable.ic_landscape_splash;
    }
}
