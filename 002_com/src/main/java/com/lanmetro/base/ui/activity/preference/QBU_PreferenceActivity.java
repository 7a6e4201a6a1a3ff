/*
 * Hosts a settings screen. At setup it puts the subclass's root preference fragment in the main
 * container, shows the up arrow at an empty back stack and sets the settings title. The title is
 * put back after back presses.
 */
package com.lanmetro.base.ui.activity.preference;

import android.os.Bundle;

import androidx.preference.fix.PreferenceFragmentCompat;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public abstract class QBU_PreferenceActivity extends QBU_Toolbar
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {

        // Setup reports failure by returning false when the subclass supplies no root fragment.
        PreferenceFragmentCompat preferenceActivity = getRootPreferenceFragment();
        if (preferenceActivity != null) {
            replaceFragmentToMainContainer(preferenceActivity);

            setHomeAsUpAtZeroStack(true);
            setActionBarTitle(getSettingTittle());
        } else return false;

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The title is reset only when the main container's back stack count reads 1 after the
        // pop.
        if (getBackStackEntryCountFromMainContainer() == 1) {
            setActionBarTitle(getSettingTittle());
        }
    }

    protected abstract PreferenceFragmentCompat getRootPreferenceFragment();

    protected abstract int getSettingTittle();

    /**
     * Asks the subclass again for a root fragment and swaps it in; a null result leaves the screen
     * as it is.
     */
    public void refreshRootFragment(){
        PreferenceFragmentCompat rootFg = getRootPreferenceFragment();
        if ( rootFg!=null )
            replaceFragmentToMainContainer( rootFg );
    }
}
