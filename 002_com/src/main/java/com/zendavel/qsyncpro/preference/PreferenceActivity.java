/*
 * Settings screen built on CommonActionBarActivity. It supplies its layout through
 * getIdMainContentLayout. In initMainFrameControl it fills R.id.fragment_container with a new
 * PreferenceFragment and, when an action bar is present, sets an up button and the preferences
 * title.
 */
package com.zendavel.qsyncpro.preference;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.lanmetro.debugtools.DebugLog;

public class PreferenceActivity extends CommonActionBarActivity {
    private int mConflictPolicy = PreferenceDefineValue.CONFLICT_POLICY_LET_ME_DECIDE_FOR_EACH_FILE;
    private SharedPreferences mPreferences = null;
    private Activity mActivity = this;
    private TextView mLocalSetupPoliciesText = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        try {
            // Base setup runs before the fragment is placed and mActionBar is read.
            super.initMainFrameControl(savedInstanceState);
            // A new fragment is made on each call, and replace() drops whatever the container
            // already holds.
            PreferenceFragment preferenceFragment = new PreferenceFragment();
            // Display the fragment as the main content.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, preferenceFragment)
                    .commit();
            // With no action bar, the title and up button are skipped instead of failing.
            if(mActionBar != null){
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeButtonEnabled(true);
                mActionBar.setTitle(R.string.preferences);
            }
        }catch(Exception e){
            // Any setup failure is only logged, and the method still returns true.
            DebugLog.log(e);
        }
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_preference;
    }

    @Override
    protected boolean processBackPressed() {
        // Always false, so this screen adds no back-press handling of its own.
        return false;
    }


}
