/*
 * Supplies a five-page tutorial to the base tutorial fragment, where each page position maps to a
 * title string, an image and a detail string. It names WelcomeLoginServer as the start page class.
 * init turns on the action bar's up arrow before the base set-up runs.
 */
package com.zendavel.qsyncpro.commonModule;

import android.view.ViewGroup;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.serverlogin.WelcomeLoginServer;
import com.lanmetro.base.ui.activity.tutorial.QBU_TutorialFragment;

public class TutorialFragment extends QBU_TutorialFragment
{
    @Override
    protected boolean init(ViewGroup rootView)
    {
        setActionBarDisplayHomeAsUpEnabled(true);
        return super.init(rootView);
    }
    @Override
    protected Class<?> getStartPageClass()
    {
        return WelcomeLoginServer.class;
    }

    @Override
    protected TutorialPageInfo getTutorialPageInfo(int position)
    {
        // Positions 0 to 4 each build a page from matching numbered resources; any other position
        // skips the switch and gets null.
        switch (position)
        {
            case 0:
                return new QBU_TutorialFragment.TutorialPageInfo(R.string.tutorial_title_page1, R.drawable.ic_introduction_1, R.string.tutorial_detail_page1);

            case 1:
                return new QBU_TutorialFragment.TutorialPageInfo(R.string.tutorial_title_page2, R.drawable.ic_introduction_2, R.string.tutorial_detail_page2);

            case 2:
                return new QBU_TutorialFragment.TutorialPageInfo(R.string.tutorial_title_page3, R.drawable.ic_introduction_3, R.string.tutorial_detail_page3);

            case 3:
                return new QBU_TutorialFragment.TutorialPageInfo(R.string.tutorial_title_page4, R.drawable.ic_introduction_4, R.string.tutorial_detail_page4);

            case 4:
                return new QBU_TutorialFragment.TutorialPageInfo(R.string.tutorial_title_page5, R.drawable.ic_introduction_5, R.string.tutorial_detail_page5);
        }

        return null;
    }
}
