/*
 * Toolbar activity that places a QBW_PasscodeSettingFragment in its main container and turns on
 * the up button. QBW_PasscodeInputFragment opens this activity after a correct mode-3 entry.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.os.Bundle;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.wrapper.R;

public class QBW_PasscodeSettingActivity extends QBU_Toolbar {

    public static final String KEY_INTENT = "Intent";

    private QBW_PasscodeSettingFragment mAPasscodeSettingFragment = null;

    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        mAPasscodeSettingFragment = new QBW_PasscodeSettingFragment();
        replaceFragmentToMainContainer(mAPasscodeSettingFragment);
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_fragment;
    }

    public int getIdMainContainerView() {
        return R.id.content_container;
    }

    /**
     * Returning false leaves back handling to the base activity.
     */
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
