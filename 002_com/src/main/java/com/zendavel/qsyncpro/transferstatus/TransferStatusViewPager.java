/*
 * Shows transfer status as a two-tab pager. The first tab lists ongoing transfers (executing true)
 * and the second lists incomplete ones (executing false), both using TransferStatusFragment. The
 * starting tab comes from setStartPosition; the menu, configuration and title hooks do nothing.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.viewpager.QBU_ViewpagerFragment;

public final class TransferStatusViewPager extends QBU_ViewpagerFragment {
    private int mStartPosition = 0;
    private int mCurrentPosition = 0;
    @NonNull
    @Override
    protected String[] getFragmentTitleArray() {
        // The title order must match the fragment order in getFragmentArray, because tabs are
        // paired by index.
        return new String[]{getString(R.string.ongoing),
                getString(R.string.incomplete)};
    }
    @NonNull
    @Override
    protected QBU_BaseFragment[] getFragmentArray() {
        TransferStatusFragment fragment1 = new TransferStatusFragment();
        // The same fragment class serves both tabs; the executing flag decides which transfers
        // each one shows.
        fragment1.setExecuting(true);
        TransferStatusFragment fragment2 = new TransferStatusFragment();
        fragment2.setExecuting(false);
        return new QBU_BaseFragment[]{
                fragment1,
                fragment2};
    }

    @Override
    protected void onViewPagerSwitch(int position) {
        mCurrentPosition = position;
    }


    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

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

    /**
     * A position of 0 opens the ongoing tab and 1 opens the incomplete tab, following the array
     * order.
     */
    public final void setStartPosition(int position) {
        mStartPosition = position;
    }

    @Override
    protected int getViewPagerStartPosition() {
        return mStartPosition;
    }

}
