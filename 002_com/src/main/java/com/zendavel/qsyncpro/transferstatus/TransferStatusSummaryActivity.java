/*
 * Hosts the background-task summary screen: it supplies the layout, puts a new
 * TransferStatusSummaryFragment into the fragment container, and sets up the action bar with up
 * navigation and the background-task title.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.os.Bundle;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;

public class TransferStatusSummaryActivity extends CommonActionBarActivity {
    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_transfer_status_summary;
    }

    @Override
    protected boolean processBackPressed() {
        // Reports the back press as not handled in this activity.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);
        TransferStatusSummaryFragment fragment = new TransferStatusSummaryFragment();
        // replace rather than add keeps only this fragment in the container, even when the
        // activity is rebuilt.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
        // The action bar may be absent, so it is configured only when present.
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.str_background_task);
        }
        return true;
    }
}
