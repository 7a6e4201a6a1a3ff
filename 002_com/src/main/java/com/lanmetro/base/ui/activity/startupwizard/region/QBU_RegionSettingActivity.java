/*
 * Hosts the region fragment in a toolbar activity with an up arrow and passes along the Intent
 * that launched the activity.
 */
package com.lanmetro.base.ui.activity.startupwizard.region;

import android.os.Bundle;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public class QBU_RegionSettingActivity extends QBU_Toolbar {
    private QBU_RegionFragment mRegionFragment = null;

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        mRegionFragment = new QBU_RegionFragment();
        Bundle args = new Bundle();
        // The fragment reads this Intent back under the "Intent" key to get its QBU_REGION_TYPE
        // mode.
        args.putParcelable("Intent", getIntent());
        mRegionFragment.setArguments(args);
        replaceFragmentToMainContainer(mRegionFragment);
        setActionBarDisplayHomeAsUpEnabled(true);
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

}
