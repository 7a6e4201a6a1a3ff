/*
 * Supplies TutorialFragment as the content of the shared toolbar tutorial activity.
 */
package com.zendavel.qsyncpro.commonModule;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.tutorial.QBU_TutorialWithToolbar;

public class Tutorial extends QBU_TutorialWithToolbar {

    @Override
    protected Fragment getTutorialFragment() {
        return new TutorialFragment();
    }
}
