/*
 * Hosts the privacy-consent fragment in a toolbar activity and answers its callbacks. Accepting
 * finishes the activity. Declining or pressing back moves the user to the device home screen
 * without finishing it. The launching intent is passed to the fragment as an argument under the
 * key "Intent".
 */
package com.lanmetro.base.ui.activity.startupwizard.privacy;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public class QBU_NewPrivacyActivity extends QBU_Toolbar implements INewPrivacyCallback {

    private Fragment mNewPrivacyFragment = null;

    /**
     * Initializes the main frame control.
     *
     * @param savedInstanceState the saved instance state
     */

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        mNewPrivacyFragment = new QBU_NewPrivacyFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Intent", getIntent());
        mNewPrivacyFragment.setArguments(bundle);

        replaceFragmentToMainContainer(mNewPrivacyFragment);

        // Up navigation is hidden, so the page is left only through the fragment's buttons or the
        // back key.
        setActionBarDisplayHomeAsUpEnabled(false);
        return true;
    }

    /* (non-Javadoc)
     * @see com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar#processBackPressed()
     */
    @Override
    protected boolean processBackPressed() {
        // Back does not finish the activity; it only moves the app behind the home screen, so the
        // consent page is still in front when the user returns.
        bringAPPtoHome();
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_fragment;
    }

    @Override
    public int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    public void gotoNextPage() {
        finish();
    }

    @Override
    public void bringAPPtoHome() {
        try {
            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            // FLAG_ACTIVITY_NEW_TASK starts the home launcher in its own task rather than inside
            // this app's task.
            mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mHomeIntent);
        } catch (Exception e) {
            // If the launcher cannot be started, the failure is only logged and this activity
            // stays in front.
            e.printStackTrace();
        }
    }
}
