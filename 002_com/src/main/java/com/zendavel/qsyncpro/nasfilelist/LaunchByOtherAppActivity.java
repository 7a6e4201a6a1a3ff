/*
 * Shows LaunchByOtherAppFragment inside the shared drawer activity frame, with the left drawer
 * locked closed and the up button drawn as a clear icon.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.os.Bundle;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;

public class LaunchByOtherAppActivity extends CommonDrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);

        // The fragment goes into R.id.fragment_container of the reused activity_global_settings
        // layout.
        replaceFragmentToMainContainer(new LaunchByOtherAppFragment());

        lockLeftDrawerClosed(true);
        setActionBarDisplayHomeAsUpEnabled(true);

        mActionBar.setHomeAsUpIndicator(R.drawable.abc_ic_clear_mtrl_am_alpha);

        return true;
    }

    @Override
    protected int getIdMainContainerView() {
        return R.id.fragment_container;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_global_settings;
    }

    @Override
    protected boolean enableSlideMenuManualControl() {
        return false;
    }

    @Override
    protected String getCurrentServerUniqueID() {
        // Returns a fixed string, the class name, in place of a server unique ID.
        return "LaunchByOtherAppActivity";
    }
}
