/*
 * Hosts a two-page view pager whose first page is the server-folder chooser and whose second is
 * the local-folder chooser, starting on the first. It adds no title, subtitle or options menu of
 * its own, and does not consume back presses.
 */
package com.zendavel.qsyncpro.serverlogin;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.viewpager.QBU_ViewpagerFragment;

public class ChooseSyncFolderPager extends QBU_ViewpagerFragment{

    @Override
    protected boolean init(ViewGroup viewGroup) {
        return super.init(viewGroup);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }
    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }
    @Override
    protected boolean doOptionsItemSelected(MenuItem menuItem) {
        return false;
    }
    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }
    @Override
    protected QBU_BaseFragment[] getFragmentArray() {
        // Page order here sets the index used by getViewPagerStartPosition and must match the
        // title array below.
        return new QBU_BaseFragment[]{
                new ChooseSyncFolderFragment(),
                new ChooseLocalSyncFolderFragment()
        };
    }
    @Override
    protected String[] getFragmentTitleArray() {
        // One title per page, in the same order as the fragment array.
        return new String[]{"chooseSyncFolder", "chooseLocalSyncFolder"};
    }
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }
    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void onViewPagerSwitch(int i) {

    }

    @Override
    protected int getViewPagerStartPosition() {
        return 0;
    }
}
