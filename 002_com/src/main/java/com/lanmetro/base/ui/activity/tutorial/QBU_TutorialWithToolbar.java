/*
 * Hosts the tutorial fragment supplied by a subclass inside the toolbar activity's main container.
 * In first-run mode it hides the action bar and, when the status bar is translucent, pads the
 * current main frame fragment's view for the status bar height. It does both before replacing the
 * fragment.
 */
package com.lanmetro.base.ui.activity.tutorial;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

public abstract class QBU_TutorialWithToolbar extends QBU_Toolbar {
    @Override
    protected int getIdMainContentLayout() {
        return 0;
    }

    @Override
    protected boolean initMainFrameControl(Bundle bundle) {
        Fragment fragment = getTutorialFragment();
        if(fragment == null){
            return false;
        }

        if(QBU_Tutorial.isFirstTimeRunMode(this) && mActionBar != null){
            mActionBar.hide();
            if(QCL_ScreenUtil.isStatusBarTranslucentEnabled(this)){
                QCL_ScreenUtil.addPaddingForStatusBarHeight(this, mMainFrameFragment.getFragmentView(), true, 0);
            }
         }

        replaceFragmentToMainContainer(fragment);
        return true;
    }

    protected abstract Fragment getTutorialFragment();

    @Override
    protected boolean processBackPressed() {
        return false;
    }
}
