/*
 * Hosts the passcode entry screen in a toolbar activity whose action bar is hidden whenever it
 * resumes. The main container gets a fingerprint-capable entry fragment on Android Marshmallow or
 * later and the plain passcode fragment on older versions. That fragment then does all digit
 * handling and closes this activity.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.os.Bundle;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_AndroidVersion;

public class QBW_PasscodeInputActivity extends QBU_Toolbar {

    public static final String KEY_INTENT = "Intent";

    private QBW_PasscodeInputFragment mAPasscodeInputFragment = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar = getSupportActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The passcode page is shown full-screen without a toolbar, so the bar is hidden on every
        // resume and not only on creation.
        if (mActionBar.isShowing()) mActionBar.hide();
    }

    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_fragment;
    }

    public int getIdMainContainerView() {
        return R.id.content_container;

    }

    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // QBW_FingerPrintInputFragment can be stored in this field only because it is a subtype of
        // QBW_PasscodeInputFragment, so both branches share the same keypad logic.
        if (QCL_AndroidVersion.isMarshMallowOrLater()){
            mAPasscodeInputFragment = new QBW_FingerPrintInputFragment();
        }else{
            mAPasscodeInputFragment = new QBW_PasscodeInputFragment();
        }
        replaceFragmentToMainContainer(mAPasscodeInputFragment);
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returning false leaves back handling to the base activity.
     */
    protected boolean processBackPressed() {
        return false;
    }

}
