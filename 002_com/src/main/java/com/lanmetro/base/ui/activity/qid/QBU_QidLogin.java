/*
 * Activity shell for signing in to an account. At setup it puts the subclass's login fragment in
 * the main container with the up arrow shown, and it fails setup when the subclass gives no
 * fragment. Subclasses supply the target server, the assigned ID and finish hooks.
 */
package com.lanmetro.base.ui.activity.qid;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.datastruct.QCL_Server;

public abstract class QBU_QidLogin extends QBU_Toolbar {

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {

        Fragment QidLoginFragment = getQidLoginFragment();

        if (QidLoginFragment != null) {
            replaceFragmentToMainContainer( QidLoginFragment );
            setActionBarDisplayHomeAsUpEnabled( true );

        } else return false;

        return true;
    }

    protected abstract Fragment getQidLoginFragment();

    protected abstract QCL_Server getTargetServer();

    protected abstract String getAssignedQid();

    /**
     * What the login fragment asks its activity: the server and the ID to sign in for, and a
     * last word before the activity closes.
     */
    public abstract QCL_Server getTargetServerCallback();

    public abstract String getAssignedQidCallback();

    public abstract void beforeActivityFinishedCallBack();

    protected abstract void beforeActivityFinished();

    @Override
    protected int getIdMainContentLayout(){
        return super.getIdMainContentLayout();
    }

    /**
     * Returns false, so this activity adds no back-press handling of its own.
     */
    @Override
    protected boolean processBackPressed() {
        return false;
    }
}
