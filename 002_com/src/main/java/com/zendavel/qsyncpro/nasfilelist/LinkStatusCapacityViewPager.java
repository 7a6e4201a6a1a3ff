/*
 * Hosts two capacity pages in a view pager: device at index 0 and server at index 1, each a
 * LinkStatusCapacityFragment whose local flag is set before it is returned. The titles array
 * follows the same order. The pager has no action bar title, subtitle or options menu. A start
 * position can be set before the pager is shown, and page switches are recorded.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.viewpager.QBU_ViewpagerFragment;

public final class LinkStatusCapacityViewPager extends QBU_ViewpagerFragment{

    private int mCurrentPosition = 0;
    private int mStartPosition = 0;

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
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
        // Must stay in the same order as getFragmentTitleArray, so that "device" labels the local
        // page and the server title labels the remote one.
        LinkStatusCapacityFragment localInfo = new LinkStatusCapacityFragment();
        localInfo.setLocal(true);
        LinkStatusCapacityFragment remoteInfo = new LinkStatusCapacityFragment();
        remoteInfo.setLocal(false);
        return new QBU_BaseFragment[]{localInfo, remoteInfo};
    }

    @Override
    protected String[] getFragmentTitleArray() {
        return new String[]{getString(R.string.device), getString(R.string.server_list)};
    }

    @Override
    protected void onViewPagerSwitch(int position) {
        mCurrentPosition = position;
    }

    /**
     * Takes effect only if called before the pager reads getViewPagerStartPosition. Use 0 for the
     * device page and 1 for the server page.
     */
    public final void setStartPosition(int startPosition) {
        mStartPosition = startPosition;
    }

    @Override
    protected int getViewPagerStartPosition() {
        return mStartPosition;
    }
}
