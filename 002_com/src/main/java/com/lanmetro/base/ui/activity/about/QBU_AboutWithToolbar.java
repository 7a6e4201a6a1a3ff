/*
 * Hosts an about screen inside the QBU_Toolbar frame. The subclass supplies the fragment through
 * getAboutFragment, and initMainFrameControl sets the title and up button and places that fragment
 * in the main container.
 */
package com.lanmetro.base.ui.activity.about;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * About screen inside the toolbar frame; the program supplies its about fragment.
 */
public abstract class QBU_AboutWithToolbar extends QBU_Toolbar {
    @Override
    protected int getIdMainContentLayout() {
        // Returns 0 as the content layout id; what the screen shows is the fragment put into the
        // main container below.
        return 0;
    }

    @Override
    protected boolean initMainFrameControl(Bundle bundle) {
        Fragment fragment = getAboutFragment();
        // With no fragment, false comes back before the title, up button or container are touched.
        if (fragment == null) {
            return false;
        }
        // mActionBar may be null, so the title is set only when it exists.
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.qbu_about);
        }
        setActionBarDisplayHomeAsUpEnabled(true);
        replaceFragmentToMainContainer(fragment);
        return true;
    }

    protected abstract Fragment getAboutFragment();

    @Override
    protected boolean processBackPressed() {
        return false;
    }
}
