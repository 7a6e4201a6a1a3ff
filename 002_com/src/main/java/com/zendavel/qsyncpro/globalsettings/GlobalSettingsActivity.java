/*
 * Hosts the settings screen and picks which settings fragment to show from the launch intent. When
 * the InitialSetup extra is missing, the initial-setup fragment is used; an explicit false selects
 * the regular one. Activity results are passed on to the visible fragment.
 */
package com.zendavel.qsyncpro.globalsettings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zendavel.qsyncpro.InitialSetup.GlobalSettingsFragmentInit;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.IntentDef;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

public class GlobalSettingsActivity extends CommonActionBarActivity {

    private boolean isInitialSetup = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState){
        super.initMainFrameControl(savedInstanceState);

        Intent startIntent = getIntent();
        // The field stays true unless the intent explicitly carries the extra.
        if(startIntent != null && startIntent.hasExtra(IntentDef.InitialSetup)){
            isInitialSetup = startIntent.getBooleanExtra(IntentDef.InitialSetup, false);
        }

        Fragment fragment;
        if(isInitialSetup) {
            fragment = new GlobalSettingsFragmentInit();
        } else {
            fragment = new GlobalSettingsFragment();
        }
        replaceFragmentToMainContainer(fragment);


        setActionBarDisplayHomeAsUpEnabled(true);

        setActionBarTitle(R.string.settings);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only to the fragment visible in the main container, and only if
        // it is a QBU_BaseFragment.
        Fragment fragment = getVisibleFragmentFromMainContainer();
        if(fragment instanceof QBU_BaseFragment){
            QBU_BaseFragment qbuBaseFragment = (QBU_BaseFragment)fragment;
            qbuBaseFragment.onActivityResult(requestCode, resultCode, data);
        }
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
    protected boolean processBackPressed(){
        // Returning false leaves back presses to the default handling.
        return false;
    }
}
