/*
 * Base for screens that show a set of child fragments as swipeable pages under a fixed, filling
 * tab bar. Subclasses supply the titles, fragments and start page; init builds the ViewpagerInfo
 * list once, hands it to QBU_ViewpagerAdapter and binds the TabLayout to the ViewPager. The
 * adapter reports page changes through viewpagerCallback, which tracks currentPagePosition. That
 * index decides which child receives forwarded start, resume, stop, activity-result and back-press
 * calls. Each child also gets a ViewPagerInterface bound to its own index, so it can show or hide
 * an icon in its tab.
 */
package com.lanmetro.base.ui.activity.viewpager;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;

public abstract class QBU_ViewpagerFragment extends QBU_BaseFragment {
    private ViewPager mViewPager;
    private QBU_ViewpagerAdapter mViewpagerAdapter;
    private TabLayout mTabLayout = null;

    private ArrayList<ViewpagerInfo> mViewpagerInfoList = new ArrayList<>();
    private int currentPagePosition = 0;
    /**
     * Guards building the page list, so a repeated init after the view is recreated reuses the
     * existing entries instead of appending duplicates.
     */
    private boolean mInit = false;

    protected View mRootView;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_activity_viewpager;
    }

    @Override
    protected boolean init(ViewGroup container) {
        mRootView = container;
        // Created once and kept across view recreations; it uses the child fragment manager, so
        // the pages are owned by this fragment.
        if (mViewpagerAdapter == null) {
            mViewpagerAdapter = new QBU_ViewpagerAdapter(getContext(), getChildFragmentManager(), viewpagerCallback);
        }

        if (!mInit) {
            String[] fragTitles = getFragmentTitleArray();
            QBU_BaseFragment[] fragments = getFragmentArray();
            // Titles and fragments are matched by index, so their counts must be equal; a null
            // title becomes an empty tab label, while a null fragment throws.
            if (fragTitles.length != fragments.length) {
                throw new IllegalArgumentException();
            }

            for (int i = 0; i < fragments.length; i++) {
                if (fragTitles[i] == null) {
                    fragTitles[i] = "";
                }

                if (fragments[i] == null) {
                    throw new NullPointerException();
                }

                // Copies the loop index into a final local so each page's interface drives its own
                // tab; the third fragment always updates tab 2.
                final int position = i;
                fragments[i].setViewPagerInterface(new ViewPagerInterface() {
                    @Override
                    public void showViewPagerTabIcon(boolean iconIsFront, int iconResId) {
                        showTabTitle(position, iconIsFront, iconResId);
                    }

                    @Override
                    public void hideViewPagerTabIcon() {
                        hideTabTitle(position);
                    }
                });
                ViewpagerInfo info = new ViewpagerInfo(fragTitles[i], fragments[i]);

                if (info.mPageFragment == null) {
                    DebugToast.show(getContext(), "Please new your fragment instance at fragment init()", 1);
                    return true;
                }

                info.pagePosition = i;
                mViewpagerInfoList.add(info);
            }
        }

        // With no pages, a toast is shown and init returns true without setting up the pager or
        // tabs, and mInit stays false.
        if (mViewpagerInfoList == null || mViewpagerInfoList.size() < 1) {
            DebugToast.show(getContext(), "Please give at least one fragment for using QBU ViewPager", 1);
            return true;
        }

        mViewpagerAdapter.setViewpagerInfo(mViewpagerInfoList);
        mViewPager = mRootView.findViewById(R.id.qbu_viewPager);
        mViewPager.setAdapter(mViewpagerAdapter);

        // set the index of the first show tab
        int startPageIndex = getViewPagerStartPosition();
        // Only positions 1 to count-1 are applied; 0 is already the pager's default and
        // out-of-range values are ignored.
        if(startPageIndex > 0 && startPageIndex < mViewpagerAdapter.getCount()){
            mViewPager.setCurrentItem(startPageIndex);
        }

        mTabLayout = mRootView.findViewById(R.id.dashboard_sliding_tabs);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                DebugLog.log("181118 - onTabReselected, pos:" + tab.getPosition());
            }
        });

        // Refreshes the adapter after the tab layout is bound, so the tabs reflect the current
        // list.
        mViewpagerAdapter.notifyDataSetChanged();

        mInit = true;
        return true;
    }

    private void showTabTitle(int position,
                              boolean iconIsFront,
                              int iconResId){
        mViewpagerAdapter.updateViewPagerTabInfo(mTabLayout, position, true, iconIsFront, iconResId);
    }

    private void hideTabTitle(int position){
        // Hiding resets the icon settings to no icon and resource 0, so the tab shows plain text
        // again.
        mViewpagerAdapter.updateViewPagerTabInfo(mTabLayout, position, false, false, 0);
    }

    protected abstract void onViewPagerSwitch(int position);
    protected abstract String[] getFragmentTitleArray();
    protected abstract QBU_BaseFragment[] getFragmentArray();
    protected abstract int getViewPagerStartPosition();

    @Override
    public void onStart() {
        super.onStart();
        if (mViewpagerInfoList != null && !mViewpagerInfoList.isEmpty()) {
            // Only the visible page receives the forwarded lifecycle call, and only when it
            // reports isReady; the other pages are left alone.
            QBU_BaseFragment fragment = mViewpagerInfoList.get(currentPagePosition).mPageFragment;
            if(fragment.isReady()){
                fragment.onStart();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mViewpagerInfoList != null && !mViewpagerInfoList.isEmpty()) {
            QBU_BaseFragment fragment = mViewpagerInfoList.get(currentPagePosition).mPageFragment;
            if(fragment.isReady()){
                fragment.onResume();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mViewpagerInfoList != null && !mViewpagerInfoList.isEmpty()) {
            QBU_BaseFragment fragment = mViewpagerInfoList.get(currentPagePosition).mPageFragment;
            if(fragment.isReady()){
                fragment.onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each ready child is destroyed, then the fragment references are dropped and the list is
        // set to null. The other forwarders check for null, so calls after destroy do nothing.
        if (mViewpagerInfoList != null) {
            for (ViewpagerInfo info : mViewpagerInfoList) {
                if(info.mPageFragment.isReady())
                    info.mPageFragment.onDestroy();
                info.mPageFragment = null;
            }
            mViewpagerInfoList.clear();
            mViewpagerInfoList = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mViewpagerInfoList != null && !mViewpagerInfoList.isEmpty()){
            QBU_BaseFragment fragment = mViewpagerInfoList.get(currentPagePosition).mPageFragment;
            if(fragment.isReady()){
                fragment.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    /**
     * Given to the adapter in init; it records the visible page before the subclass hook runs, so
     * onViewPagerSwitch can rely on currentPagePosition.
     */
    IViewpagerCallback viewpagerCallback = new IViewpagerCallback() {
        @Override
        public void onPageSwitch(int position) {
            currentPagePosition = position;
            onViewPagerSwitch(position);
        }
    };

    /**
     * Per-page record shared by this fragment and the adapter: the title, the fragment and the tab
     * icon settings that updateViewPagerTabInfo changes.
     */
    public static class ViewpagerInfo {
        private int pagePosition = 0;
        public String mPagerTitle;
        public QBU_BaseFragment mPageFragment;

        public boolean mTitleIconIsShow = false;
        public boolean mTitleItemIsFront = false;
        public int mTitleIconResId = 0;

        public ViewpagerInfo(String title, QBU_BaseFragment pageFragment) {
            mPagerTitle = title;
            mPageFragment = pageFragment;
        }
    }

    @Override
    public boolean processBackPressed() {
        if (mViewpagerInfoList != null && !mViewpagerInfoList.isEmpty()) {
            // Back presses go to the visible page, and its result is returned unchanged.
            return mViewpagerInfoList.get(currentPagePosition).mPageFragment.processBackPressed();
        }
        return false;
    }


    @Override
    protected void deinit() {

    }

    /**
     * Page-change callback from the adapter to this fragment.
     */
    interface IViewpagerCallback {
        void onPageSwitch(int position);
    }
}
