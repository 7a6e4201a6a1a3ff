/*
 * Describes a two-tab team folder screen for the base view pager fragment: a share tab and a
 * shared tab, each a new TeamFolderFragment, with matching titles and a fixed action bar title. It
 * starts on the first tab, records the tab switched to, and declares no options menu, leaving the
 * menu hooks empty.
 */
package com.zendavel.qsyncpro.teamfolder;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.filestation.QtsFileStationDefineValue;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.viewpager.QBU_ViewpagerFragment;

public class TeamFolderViewPager extends QBU_ViewpagerFragment{
    /**
     * Index of the last page reported by onViewPagerSwitch; 0 matches the start position.
     */
    private int mCurrentPosition = 0;

    @Override
    protected void onViewPagerSwitch(int position) {
        mCurrentPosition = position;
    }

    @Override
    protected int getViewPagerStartPosition() {
        return 0;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected QBU_BaseFragment[] getFragmentArray() {
        // Array index is the tab position and must line up with getFragmentTitleArray: 0 is SHARE,
        // 1 is SHARED; fresh fragments are made on every call.
        QBU_BaseFragment[] fragmentArray = new QBU_BaseFragment[2];

        TeamFolderFragment shareFragment = new TeamFolderFragment();
        shareFragment.setEventType(QtsFileStationDefineValue.EventType.SHARE);
        fragmentArray[0] = shareFragment;

        TeamFolderFragment sharedFragment = new TeamFolderFragment();
        sharedFragment.setEventType(QtsFileStationDefineValue.EventType.SHARED);
        fragmentArray[1] = sharedFragment;
        return fragmentArray;
    }

    @Override
    protected String[] getFragmentTitleArray() {
        String[] titles = new String[2];
        titles[0] = getString(R.string.share_from_me);
        titles[1] = getString(R.string.share_with_me);
        return titles;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.team_folder_manager);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }
}
