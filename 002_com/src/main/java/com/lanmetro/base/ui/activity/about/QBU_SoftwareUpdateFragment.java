/*
 * Shows a software-update screen with a button that checks for a newer version, a button that
 * opens a change-log web page, and a switch for automatic checks. init stores the activity,
 * creates the waiting-dialog handler, reads the app label and wires the click and switch
 * listeners, so it must run before onClick, which relies on mActivity. A check runs the subclass's
 * checkSoftwareVersion on a new thread and then picks a dialog from the returned string, which is
 * either a status code or a download link. Most other lifecycle and menu hooks are empty or return
 * false.
 */
package com.lanmetro.base.ui.activity.about;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.lanmetro.debugtools.DebugLog;

public abstract class QBU_SoftwareUpdateFragment extends QBU_BaseFragment implements View.OnClickListener
{
    public static final String DEBUG_TAG = "[QBU][SOFWARE UPDATE]--- ";

    /**
     * Format template that takes a language string and the app label, filled in that order by the
     * change-log click.
     */
    public static final String SOFTWARE_CHANGE_LOG_SITE = "https://www.vendor.example/%1s/product_x_down/firmware_log.php?kw=Vendor %2s Android&fsn=6834";
    /**
     * Result codes checkSoftwareVersion may return; any other result containing "http" is treated
     * as a download link.
     */
    public static final String STATUS_HAS_NEW_VERSION = "1";
    public static final String STATUS_ALREADY_UPDATED = "0";
    public static final String STATUS_CONNECTION_FAILED = "2";
    /**
     * Set to the raw result of each check, so it holds a status code rather than a link when no
     * update is found.
     */
    protected String downloadUrl = "";

    private Activity mActivity = null;
    /**
     * getActionBarTitleString returns null when this id is not positive or no activity is
     * attached.
     */
    private int mTitleStrId = R.string.qbu_software_version_check_and_update_log;
    protected Handler mProgressHandler;

    /**
     * Written by the check thread and read by that same thread right afterwards; empty until the
     * first check finishes.
     */
    public String checkStatus = "";
    public String appName = "";
    public String lang = "en-us";

    /**
     * Called off the main thread; expected to return one of the status codes or a link to the new
     * version.
     */
    abstract protected String checkSoftwareVersion();

    @Override
    protected int getIdFragmentContentLayout()
    {
        return R.layout.qbu_software_update_fragment;
    }

    @Override
    public String getActionBarTitleString()
    {
        if (getActivity() != null && mTitleStrId > 0)
            return getActivity().getString(mTitleStrId);
        return null;
    }

    @Override
    public String getActionBarSubtitleString()
    {
        return null;
    }

    @Override
    protected boolean init(ViewGroup containerView)
    {
        mActivity = getActivity();

        // Kept if already set, so the handler is created only once per fragment instance.
        if (mProgressHandler == null) {
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity, "", false, null);
        }

        PackageManager packageManager = getActivity().getPackageManager();
        // If the package lookup fails, appName keeps its previous value, which is empty at first,
        // and the error is only logged.
        try {
            appName = String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(mActivity.getPackageName(), 0)));
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log(DEBUG_TAG + e );
        }

        int[] idsNeedBeSetOnClickListener = {
                R.id.qbu_IDTV_CHECK_SOFTWARE_VERSION_IMMEDIATELY,
                R.id.qbu_IDTV_SOFTWARE_VERSION_LOG,
        };

        for (int id : idsNeedBeSetOnClickListener) {
            View v = containerView.findViewById(id);
            // Views missing from the layout are skipped rather than failing init.
            if (v != null) {
                v.setOnClickListener(this);
            }
        }

        SwitchCompat autoCheckSwitch = (SwitchCompat) containerView.findViewById(R.id.qbu_SwitchLogger_AUTO_CHECK_SOFTWARE_VERSION);
        // The listener is attached before setChecked, so restoring the saved state below also
        // calls setAutoSoftwareUpdate with that same value whenever it differs from the switch's
        // current state.
        autoCheckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugLog.log(DEBUG_TAG + "isChecked = " + isChecked);
                QCL_SoftwareUpdateHelper.setAutoSoftwareUpdate(mActivity, isChecked);
            }
        });
        autoCheckSwitch.setChecked(QCL_SoftwareUpdateHelper.isAutoSoftwareUpdateEnabled(mActivity));

        return true;
    }

    @Override
    protected void deinit()
    {

    }

    @Override
    public boolean processBackPressed()
    {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig)
    {

    }

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu)
    {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

    }

    /**
     * Supplies the version text for the new-version dialog; it is called on the check thread after
     * a link result.
     */
    protected abstract String getNewVersion();

    @Override
    public void onClick(View v)
    {
        // Exceptions thrown on the main thread here, including a failed package lookup on the log
        // click, are caught and logged. Errors inside the check thread are not covered by this
        // try.
        try {
            int clickedViewId = v.getId();
            if(clickedViewId == R.id.qbu_IDTV_CHECK_SOFTWARE_VERSION_IMMEDIATELY) {
                // show the waiting dialog while checking
                if (mProgressHandler != null)
                    mProgressHandler.sendEmptyMessage(QBU_DialogManagerV2.WAITING_DIALOG_SHOW);

                // The check runs off the main thread because checkSoftwareVersion may block. The
                // waiting dialog is shown first and is dismissed through the handler when the
                // check ends.
                Thread checkThread = new Thread(new Runnable() {
                    public void run() {
                        checkStatus = checkSoftwareVersion();
                        downloadUrl = checkStatus;

                        DebugLog.log(DEBUG_TAG + "checkStatus = " + checkStatus);
                        if (mActivity != null) {
                            // Sent before any result dialog appears. It pairs with WAITING_DIALOG_SHOW,
                            // which is sent before the thread starts.
                            if (mProgressHandler != null)
                                mProgressHandler.sendEmptyMessage(QBU_DialogManagerV2.WAITING_DIALOG_DISMISS);

                            // Example: "0" shows the latest-version message and "2" shows the
                            // connection error. A result containing "http" opens the new-version
                            // dialog with that string as its link, and anything else is only
                            // logged.
                            if (checkStatus.equalsIgnoreCase(STATUS_ALREADY_UPDATED)) {
                                QBU_DialogManagerV2.showMessageDialog(mActivity, null, mActivity.getString(R.string.qbu_is_currently_the_latest_version), true, 0, null);
                            } else if (checkStatus.equalsIgnoreCase(STATUS_CONNECTION_FAILED)) {
                                QBU_DialogManagerV2.showMessageDialog(mActivity, null, mActivity.getString(R.string.qbu_can_not_connect_to_server_try_again), true, 0, null);
                            } else if (checkStatus != null && checkStatus.length() > 0 && checkStatus.contains("http")) {
                                QBU_DialogManagerV2.showNewVersionReleaseDialog(mActivity, checkStatus, getNewVersion(), false);
                            } else {
                                DebugLog.log(DEBUG_TAG + checkStatus);
                            }
                        }
                    }
                });
                checkThread.start();
            }
            else if(clickedViewId == R.id.qbu_IDTV_SOFTWARE_VERSION_LOG) {
                // Builds the change-log address from the current language and the app label, then
                // opens it in whatever activity handles ACTION_VIEW.
                PackageManager packageManager = mActivity.getPackageManager();

                ApplicationInfo info = packageManager.getApplicationInfo(mActivity.getPackageName(), 0);
                String softwareLogUrl = "";
                try {
                    softwareLogUrl = String.format(SOFTWARE_CHANGE_LOG_SITE, QCL_HelperUtil.getLanguageString(), String.valueOf(packageManager.getApplicationLabel(info)));
                    // Spaces from both the template and the label become %20, so the string passed
                    // to Uri.parse contains no raw spaces.
                    softwareLogUrl = softwareLogUrl.replace(" ", "%20");
                    DebugLog.log(DEBUG_TAG + softwareLogUrl);
                } catch (Exception e) {
                    DebugLog.log(e);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(softwareLogUrl));
                startActivity(intent);
            }

        } catch (Exception e) {
            DebugLog.log(DEBUG_TAG + e);
        }
    }
}
