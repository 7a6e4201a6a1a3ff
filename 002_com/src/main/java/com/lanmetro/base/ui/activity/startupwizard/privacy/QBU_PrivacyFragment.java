/*
 * Base screen for two optional consent groups: a yes/no choice saved through
 * setPrivacyEnableStatus, and a crash-report checkbox saved through setCrashReportEnableStatus.
 * Subclasses decide through supportMyQNAPcloud and supportCrashReport whether each group exists,
 * and supply description text through getInfoString. If setFromInit(true) was called before init,
 * a supported group is shown only when isAmyPrivacyFirstLaunch reports a first launch for its key;
 * otherwise a supported group is always shown. Each shown group is marked with
 * setAlreadyCheckPrivacy and its controls are set from the stored value. Every later click writes
 * the new value straight back, so there is no separate save step.
 */
package com.lanmetro.base.ui.activity.startupwizard.privacy;

import android.content.res.Configuration;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

public abstract class QBU_PrivacyFragment extends QBU_BaseFragment {
    private View mRootView = null;

    /**
     * Read only while init decides which groups to show, so it must be set before init runs.
     */
    private boolean isFromInit = false;

    /**
     * Clicking the whole crash-report row toggles the checkbox and then calls the checkbox handler
     * directly, because setChecked alone does not fire a click listener.
     */
    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.crash_report) {
                // The checkbox is assigned only when the crash-report group is shown, so it is
                // null otherwise.
                if (shareCrashReportCheckBox != null) {
                    shareCrashReportCheckBox.setChecked(!shareCrashReportCheckBox.isChecked());
                    crashReportCheckBoxEvent.onClick(shareCrashReportCheckBox);
                }
            }
        }
    };

    private View.OnClickListener crashReportCheckBoxEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Checked is stored as 1 and unchecked as 0, then the value read back is logged.
            if (shareCrashReportCheckBox.isChecked()) {
                QCL_PrivacyUtil.setCrashReportEnableStatus(getActivity(), 1);
            } else {
                QCL_PrivacyUtil.setCrashReportEnableStatus(getActivity(), 0);
            }

            DebugLog.log("0321 : crash report status :" + QCL_PrivacyUtil.isCrashReportEnable(getActivity()));
        }
    };

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_layout_privacy_fragment;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        if (canShowMyQNAPcloudGroup()) {
            mRootView.findViewById(R.id.myqnapcloud_privacy_group).setVisibility(View.VISIBLE);
            // Marks the group with the same key 1L that canShowMyQNAPcloudGroup passes to
            // isAmyPrivacyFirstLaunch.
            QCL_PrivacyUtil.setAlreadyCheckPrivacy(getActivity(), new long[]{1L});
            // Only the radio button matching the stored value is checked here.
            updatemyQNAPcloudPolicySetting(QCL_PrivacyUtil.isMyQNAPcloudPrivacyEnable(getActivity()));

            String description = getInfoString();
            // When the subclass gives no text, the fallback format fills both %s placeholders with
            // the app's label, read from its labelRes.
            if(description == null || description.isEmpty()) {
                String appName = getString(getActivity().getApplicationContext().getApplicationInfo().labelRes);
                description = String.format(getString(R.string.help_improve_your_browsing_experience), appName, appName);
            }
            // The privacy-protection sentence is appended after a space in either case.
            description += " " + getString(R.string.to_protect_your_privacy);

            TextView descriptionTextView = (TextView) mRootView.findViewById(R.id.privacy_description);
            if (descriptionTextView != null) {
                descriptionTextView.setText(description);
            }
            TextView hyperLinkTextView = (TextView) mRootView.findViewById(R.id.privacy_link);
            if (hyperLinkTextView != null) {
                hyperLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
                // getLinkPath returns an anchor tag, or an empty string if building it failed.
                // LinkMovementMethod makes the anchor tappable.
                hyperLinkTextView.setText(Html.fromHtml(getLinkPath()));

            }

            ((RadioButton) mRootView.findViewById(R.id.privacyButtonYes)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each radio click saves at once: Yes stores 1 and No stores 0.
                    QCL_PrivacyUtil.setPrivacyEnableStatus(getActivity(), 1);
                }
            });

            ((RadioButton) mRootView.findViewById(R.id.privacyButtonNo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QCL_PrivacyUtil.setPrivacyEnableStatus(getActivity(), 0);
                }
            });
        } else {
            mRootView.findViewById(R.id.myqnapcloud_privacy_group).setVisibility(View.GONE);
        }

        if (canShowCrashReportGroup()) {
            // Assigned before updateCrashReportSetting, which does nothing while this field is
            // null.
            shareCrashReportCheckBox = (CheckBox) mRootView.findViewById(R.id.shareCrashReport);
            mRootView.findViewById(R.id.crashreport_privacy_group).setVisibility(View.VISIBLE);
            // Key 2L is the same key canShowCrashReportGroup checks.
            QCL_PrivacyUtil.setAlreadyCheckPrivacy(getActivity(), new long[]{2L});
            updateCrashReportSetting(QCL_PrivacyUtil.isCrashReportEnable(getActivity()));

            String description = "";
            if(description == null || description.isEmpty()) {
                String appName = getString(getActivity().getApplicationContext().getApplicationInfo().labelRes);
                // The crash-report text has no subclass override, and both placeholders receive
                // the app label.
                description = String.format(getString(R.string.Help_improve_by_share_crash_report), appName, appName);
            }

            TextView descriptionTextView = (TextView) mRootView.findViewById(R.id.crashreport_description);

            if(descriptionTextView != null){
				descriptionTextView.setText(description);
			}
            TextView hyperLinkTextView = (TextView) mRootView.findViewById(R.id.crashreport_link);
            if(hyperLinkTextView != null) {
				hyperLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
				// Both groups show the same consent link.
				hyperLinkTextView.setText(Html.fromHtml(getLinkPath()));
            }
            View clickView = mRootView.findViewById(R.id.crash_report);
            if(clickView != null) {
                // The listener is set on the row rather than on the checkbox. listItemClickEvent
                // acts only when the clicked view's id is crash_report.
                clickView.setOnClickListener(listItemClickEvent);
            }

        } else {
            mRootView.findViewById(R.id.crashreport_privacy_group).setVisibility(View.GONE);
        }

        return false;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    private String getLinkPath() {
        String path = "";
        // Any exception, such as getActivity() returning null while the fragment is detached, is
        // logged and the empty path is returned.
        try {
            String url = "https://www.vendor.example/consent-to-use-of-data?lang=" + QCL_HelperUtil.getLanguageString();
            path = "<a href=\""+url+"\">" + getActivity().getString(R.string.qbu_region_hyberlink) + "</a>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public abstract boolean supportMyQNAPcloud();

    protected abstract String getInfoString();

    /**
     * True when the subclass supports the group and either init mode is off or key 1L is reported
     * as a first launch. For example, supportMyQNAPcloud true, isFromInit true and
     * isAmyPrivacyFirstLaunch false gives false, so the group is hidden.
     */
    private boolean canShowMyQNAPcloudGroup() {

        if (supportMyQNAPcloud()) {
            if (!isFromInit) {
                return true;
            }

            if (QCL_PrivacyUtil.isAmyPrivacyFirstLaunch(getActivity(), new long[]{1L})) {
                return true;
            }
        }

        return false;
    }

    public abstract boolean supportCrashReport();

    /**
     * Same rule as canShowMyQNAPcloudGroup, but using supportCrashReport and key 2L.
     */
    private boolean canShowCrashReportGroup() {
        if (supportCrashReport()) {
            if (!isFromInit) {
                return true;
            } else {
                if (QCL_PrivacyUtil.isAmyPrivacyFirstLaunch(getActivity(), new long[]{2L})) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_user_experience_programs);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    /**
     * Changing this after the view is built has no effect until init runs again.
     */
    public void setFromInit(boolean fromMain) {
        isFromInit = fromMain;
    }

    /**
     * checkFlag true checks the Yes button and false checks the No button. A missing button is
     * skipped.
     */
    private void updatemyQNAPcloudPolicySetting(boolean checkFlag) {

        RadioButton rb = null;

        if (checkFlag) {
            rb = (RadioButton) mRootView.findViewById(R.id.privacyButtonYes);
        } else {
            rb = (RadioButton) mRootView.findViewById(R.id.privacyButtonNo);
        }

        if (rb != null) {
            rb.setChecked(true);
        }
    }

    /**
     * Remains null unless the crash-report group is shown. The row handler and
     * updateCrashReportSetting both check for null before using it.
     */
    private CheckBox shareCrashReportCheckBox;

    private void updateCrashReportSetting(boolean checkFlag) {

       if( shareCrashReportCheckBox != null) {
           shareCrashReportCheckBox.setChecked(checkFlag);
       }

    }
}
