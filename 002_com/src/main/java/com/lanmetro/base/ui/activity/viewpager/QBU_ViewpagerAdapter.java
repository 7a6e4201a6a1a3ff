/*
 * Serves the pages of QBU_ViewpagerFragment from a shared list of ViewpagerInfo entries and
 * renders each tab title, optionally with an icon before or after the text. setViewpagerInfo must
 * supply the list before pages are shown; until then the adapter reports zero pages.
 * setPrimaryItem reports each change of the visible page through the callback, and
 * updateViewPagerTabInfo edits an entry's icon settings and rewrites the matching tab's text.
 */
package com.lanmetro.base.ui.activity.viewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

class QBU_ViewpagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Starts at -1, so the first setPrimaryItem call, even for page 0, reports a switch.
     */
    private int mCurrentPos = -1;
    private QBU_ViewpagerFragment.IViewpagerCallback mViewpagerCallback = null;
    private ArrayList<QBU_ViewpagerFragment.ViewpagerInfo> mViewpagerInfoList = null;
    private Context mContext;

    public QBU_ViewpagerAdapter(Context context, FragmentManager fm, QBU_ViewpagerFragment.IViewpagerCallback viewpagerCallback) {
        super(fm);
        mContext = context;
        mViewpagerCallback = viewpagerCallback;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // setPrimaryItem runs on many layout passes; comparing with mCurrentPos sends onPageSwitch
        // once per actual page change.
        if (position != mCurrentPos) {
            mViewpagerCallback.onPageSwitch(position);
            mCurrentPos = position;
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (mViewpagerInfoList == null) {
            return null;
        }
        return mViewpagerInfoList.get(position).mPageFragment;
    }

    @Override
    public int getCount() {
        if (mViewpagerInfoList == null) {
            return 0;
        }

        return mViewpagerInfoList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mViewpagerInfoList == null) {
            return "";
        }
        SpannableString spannableTitle = new SpannableString("");

        QBU_ViewpagerFragment.ViewpagerInfo info = mViewpagerInfoList.get(position);
        if (mViewpagerInfoList != null) {
            String title = info.mPagerTitle;

            if (!info.mTitleIconIsShow) {
                spannableTitle = new SpannableString(title);
            } else {
                // The icon resource is loaded only when the entry asks for one, so a resource id
                // of 0 is never resolved while the icon is hidden.
                Drawable icon = mContext.getResources().getDrawable(info.mTitleIconResId);

                // Set the bounds (optional, but recommended)
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

                // Create the ImageSpan
                QBU_ImageSpan imageSpan = new QBU_ImageSpan(icon, DynamicDrawableSpan.ALIGN_CENTER);

                // Three spaces pad the title and the ImageSpan covers one of them. For the title
                // "Files" with the icon in front, "   Files" gets the span over index 0 to 1. With
                // the icon at the end, "Files   " has length 8 and the span covers 7 to 8, leaving
                // two spaces as a gap.
                if (info.mTitleItemIsFront) {
                    spannableTitle = new SpannableString("   " + title);
                    spannableTitle.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableTitle = new SpannableString(title + "   ");
                    spannableTitle.setSpan(imageSpan, spannableTitle.length() - 1, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return spannableTitle;
    }

    public void setViewpagerInfo(ArrayList<QBU_ViewpagerFragment.ViewpagerInfo> viewpagerInfoList) {
        // Stores the caller's list reference, so changes the fragment makes to that list are seen
        // here.
        mViewpagerInfoList = viewpagerInfoList;
    }

    void updateViewPagerTabInfo(TabLayout tabLayout,
                              int position,
                              boolean iconIsShow,
                              boolean iconItemIsFront,
                              int iconResId) {

        // Requires setViewpagerInfo to have been called and position to be within the list. The
        // new icon settings are stored on the entry first, so that getPageTitle below renders
        // them.
        QBU_ViewpagerFragment.ViewpagerInfo info = mViewpagerInfoList.get(position);

        if(info != null) {
            info.mTitleIconIsShow = iconIsShow;
            info.mTitleItemIsFront = iconItemIsFront;
            info.mTitleIconResId = iconResId;
        }

        if (tabLayout != null) {
            CharSequence title = getPageTitle(position);
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            tab.setText(title);
        }
    }

}
