/*
 * Provides a two-page pager with the offline file list at index 0 and folder sync at index 1,
 * opening on the first page. Titles come from a parallel array in the same order. The action bar
 * always shows the offline browsing title with no subtitle, and the options-menu and configuration
 * hooks do nothing.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.viewpager.QBU_ViewpagerFragment;

@Deprecated
public class OfflineFolderViewPager extends QBU_ViewpagerFragment
{
    /**
     * Updated on each page switch; starts at 0 to match the start position.
     */
    private int mCurrentPosition = 0;

    @Override
    protected QBU_BaseFragment[] getFragmentArray()
    {
        // Fresh fragments are created on every call, and their order must stay in step with
        // getFragmentTitleArray.
        return new QBU_BaseFragment[]{new OfflineFolderFileListFragment(), new FolderSyncFragment()};
    }

    @Override
    protected int getViewPagerStartPosition()
    {
        return 0;
    }

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        // Pages contribute no options menu. The menu hooks below add nothing and report no item as
        // handled.
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu)
    {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig)
    {

    }

    @Override
    protected String[] getFragmentTitleArray()
    {
        return new String[]{getString(R.string.offline_browsing),
                getString(R.string.folder_sync)};
    }

    @Override
    protected void onViewPagerSwitch(int currentPosition)
    {
        // Only records the new page index; nothing else reacts to the switch here.
        mCurrentPosition = currentPosition;
    }

    @Override
    public String getActionBarTitleString()
    {
        return getString(R.string.offline_browsing);
    }

    @Override
    public String getActionBarSubtitleString()
    {
        return null;
    }
}
