/*
 * Full-screen splash that shows a background matched to the screen orientation, waits m_nTimeout
 * milliseconds on its handler, then runs mainTask and moves on. When mainTask succeeds, it may
 * first show a non-cancelable dialog about diagnostic logging, either to turn logging off or to
 * clear an existing log file, and every button then calls gotoNextPage. gotoNextPage starts the
 * subclass's next page, then the privacy page if the user has not accepted the new privacy terms,
 * and finishes the splash. onDestroy removes the pending runnable so it cannot run after the
 * activity is gone.
 */
package com.lanmetro.base.ui.activity.splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.deviceicon.imp.Setting;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.startupwizard.privacy.QBU_NewPrivacyActivity;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.debugtools.LogReporter;

public abstract class QBU_Splash extends QBU_Base {
    protected LinearLayout      m_llSplash;
    /**
     * Delay in milliseconds before mainRunnable runs; it is read only when initControl posts the
     * runnable, so setTimeout changes the delay only if it is called before that.
     */
    protected int 		        m_nTimeout = 2000;
    /**
     * The same handler instance both posts and removes mainRunnable, which is what lets onDestroy
     * cancel it.
     */
    protected Handler           m_Handler = new Handler();
    /**
     * Reused buffer for the display size, refreshed at start and on every configuration change.
     */
    protected Point m_pointDisplaySize = new Point();

    @Override
    protected int getIdContentLayout() {
        return R.layout.qbu_activity_splash;
    }

    @Override
    protected boolean preLoadLayout() {
        // For Splash.
        try {
            // Set before the layout loads so the splash covers the status bar; a failure returns
            // false to the base class.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch(Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean initControl() {
        if (!super.initControl()) {
            return false;
        }
        try {
            // When this activity is not the root of its task and the launch came from the
            // launcher's main entry, this extra copy of the splash is finished.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                }
            }
            if (mActionBar != null) {
                mActionBar.hide();
            }
            m_llSplash = (LinearLayout) findViewById(R.id.qbu_ll_Splash);
            getWindowManager().getDefaultDisplay().getSize(m_pointDisplaySize);
            if (m_llSplash != null) {
                // Width greater than height picks the landscape image, so 1920x1080 gets landscape
                // while a square 1080x1080 display gets portrait.
                int idBackground = (m_pointDisplaySize.x > m_pointDisplaySize.y) ? getIDimgLandscapeSplash() : getIDimgProtraitSplash();
                m_llSplash.setBackgroundResource(idBackground);
            }
            // The runnable is posted even when the splash view is missing; only an exception stops
            // the start and finishes the activity.
            m_Handler.postDelayed(mainRunnable, m_nTimeout);
        }
        catch (Exception ex) {
            DebugToast.show(this.getApplication(), "Something error happens !", Toast.LENGTH_LONG);
            ex.printStackTrace();
            finish();
            return false;
        }
        return true;
    }

    public int getTimeout() {
        return m_nTimeout;
    }
    public void setTimeout(int nTimeout){
        m_nTimeout = nTimeout;
    }

    /**
     * Hook for subclass start-up work; returning false keeps the splash from advancing, because
     * mainRunnable then does nothing.
     */
    protected boolean mainTask(){
        return true;
    }

    protected Runnable mainRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Only one dialog can appear: an enabled log reporter takes precedence over a
                // leftover log file.
                if (mainTask()) {
                    String filter = getApplicationContext().getString(R.string.DEBUG_LOG_FILTER);
                    if (LogReporter.isLogReorterEnabled(getApplicationContext(), filter)) {
                        AlertDialog.Builder diaBuilder = new AlertDialog.Builder(QBU_Splash.this,R.style.qbu_AlertDialogStyle);
                        diaBuilder.setTitle(getString(R.string.qbu_diagnostic_logging));
                        diaBuilder.setMessage(getString(R.string.qbu_message_diagnostic));
                        diaBuilder.setPositiveButton(getString(R.string.qbu_disable), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                LogReporter.setLogReorter(QBU_Splash.this, false);
                                Setting.changeNASIconDebugMode(QBU_Splash.this, false);
                                gotoNextPage();
                            }
                        });
                        diaBuilder.setNegativeButton(getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int whichButton) {
                               gotoNextPage();
                           }
                        });
                        // Not cancelable, so the user must press one of the two buttons, and each
                        // of them calls gotoNextPage.
                        diaBuilder.setCancelable(false);
                        diaBuilder.show();
                    }
                    else if (LogReporter.isExistLoggerFile(getApplicationContext())){
                        AlertDialog.Builder diaBuilder = new AlertDialog.Builder(QBU_Splash.this, R.style.qbu_AlertDialogStyle);
                        diaBuilder.setTitle(getString(R.string.qbu_diagnostic_logging));
                        diaBuilder.setMessage(getString(R.string.qbu_message_clean_logger));
                        diaBuilder.setPositiveButton(getString(R.string.qbu_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                LogReporter.cleanLoggerFile(QBU_Splash.this);
                                gotoNextPage();
                            }
                        });
                        diaBuilder.setNegativeButton(getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                gotoNextPage();
                            }
                        });
                        diaBuilder.setCancelable(false);
                        diaBuilder.show();
                    }
                    else {
                        gotoNextPage();
                    }
                }
            }
            catch (Exception ex) {
                // On an exception the splash stays open, because neither gotoNextPage nor finish
                // is reached.
                DebugToast.show(QBU_Splash.this.getApplication(), "Something error happens !", Toast.LENGTH_LONG);
                ex.printStackTrace();
            }
        }
    };

    protected abstract int getIDimgLandscapeSplash();
    protected abstract int getIDimgProtraitSplash();
    protected abstract Intent getNextPageIntent();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback keeps a still-pending runnable from opening dialogs or pages for a
        // destroyed activity.
        m_Handler.removeCallbacks(mainRunnable);
        if (m_llSplash != null) {
            m_llSplash = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Picks the background again for the new orientation with the same width-over-height rule;
        // a failure finishes the splash.
        getWindowManager().getDefaultDisplay().getSize(m_pointDisplaySize);
        try {
            if (m_llSplash != null) {
                int idBackground = (m_pointDisplaySize.x > m_pointDisplaySize.y) ? getIDimgLandscapeSplash() : getIDimgProtraitSplash();
                m_llSplash.setBackgroundResource(idBackground);
            }
        }
        catch(Exception ex) {
            DebugToast.show(this.getApplication(), "Something error happens !", Toast.LENGTH_LONG);
            ex.printStackTrace();
            finish();
        }
    }

    /**
     * The next page is started first and the privacy page second, so the privacy page is started
     * last; the splash finishes either way, even when both intents are null.
     */
    protected void gotoNextPage(){
        Intent next = getNextPageIntent();
        if(next != null) {
            startActivity(next);
        }

        Intent privacy = getPrivacyPageIntent();
        if(privacy!=null){
            startActivity(privacy);
        }
        finish();
    }

    protected Intent getPrivacyPageIntent(){
        // Returns null once the user has accepted the new privacy terms, so gotoNextPage then
        // opens only the next page.
        if (QCL_NewPrivacyUtil.isUserAccept(this)){
            return null;
        }
        Intent intent = new Intent();
        intent.setClass(QBU_Splash.this, QBU_NewPrivacyActivity.class);
        return intent;

    }
}
