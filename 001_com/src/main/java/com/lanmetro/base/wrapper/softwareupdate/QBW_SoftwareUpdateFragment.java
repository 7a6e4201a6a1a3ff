/*
 * Routes the shared software update screen's version check and new-version lookup through
 * QBW_SoftwareUpdateManager, with each subclass naming the application to look up.
 */
package com.lanmetro.base.wrapper.softwareupdate;

import android.view.ViewGroup;

import com.lanmetro.base.ui.activity.about.QBU_SoftwareUpdateFragment;
import com.lanmetro.debugtools.DebugLog;

abstract public class QBW_SoftwareUpdateFragment extends QBU_SoftwareUpdateFragment {
    public static final String DEBUG_TAG = "[QBW][SOFWARE UPDATE]--- ";

    @Override
    protected boolean init(ViewGroup view) {
        return super.init(view);
    }

    public QBW_SoftwareUpdateFragment() {
    }

    /**
     * Blocks on the release file download, so call it off the main thread; the result is a
     * download URL, "0" or "2".
     */
    protected String checkSoftwareVersion() {
        DebugLog.log(DEBUG_TAG + "checkSoftwareVersion() called");
        return QBW_SoftwareUpdateManager.checkSoftwareUpdateStatus(getActivity(), getApplicationName());
    }

    protected String getNewVersion() {
        return QBW_SoftwareUpdateManager.getNewVersion();
    }

    protected abstract String getApplicationName();

}
