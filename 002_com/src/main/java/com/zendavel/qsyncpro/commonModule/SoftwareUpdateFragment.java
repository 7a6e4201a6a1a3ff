/*
 * Plugs the shared software update fragment into the about page, keeping the base init and giving
 * an empty application name.
 */
package com.zendavel.qsyncpro.commonModule;

import android.view.ViewGroup;

import com.lanmetro.base.wrapper.softwareupdate.QBW_SoftwareUpdateFragment;

public class SoftwareUpdateFragment extends QBW_SoftwareUpdateFragment {
    @Override
    protected boolean init(ViewGroup rootView) {
        return super.init(rootView);
    }

    protected String getApplicationName() {
        return "";
    }

}
