/*
 * Serves two fixed pager tabs, each a TeamFolderFragment: position 0 shows event type SHARE under
 * the share_from_me title, and position 1 shows SHARED under share_with_me. getItem lazily creates
 * one fragment per tab and caches it both in a dedicated field and in a position-indexed list.
 * instantiateItem hands back a fragment from that list before falling back to the base adapter,
 * and destroyItem empties the list slot. onRefreshUi pushes a refresh to whichever tab fragments
 * have been created.
 */
package com.zendavel.qsyncpro.teamfolder;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.filestation.QtsFileStationDefineValue;

import java.util.LinkedList;

@Deprecated
public class TeamFolderCollectionPagerAdapter extends FragmentStatePagerAdapter {
    private final Context mContext;
    /**
     * Slot i holds the fragment last served for position i, or null once that page is destroyed;
     * the list grows only in getItem.
     */
    private LinkedList<Fragment> mFragments = new LinkedList<>();
    private static final int FRAGMENT_TEAM_FOLDER_SHARE = 0;
    private static final int FRAGMENT_TEAM_FOLDER_SHARED = 1;

    private Fragment mFragmentShare, mFragmentShared;
    private FragmentManager mFragmentManager = null;
    private FragmentTransaction mCurTransaction = null;

    public TeamFolderCollectionPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
        mFragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position other than 0 or 1; getCount limits the pager to those two.
        Fragment fragment = null;
        switch (position) {
            case FRAGMENT_TEAM_FOLDER_SHARE:
                // The fragment is kept across destroyItem, so a page rebuilt later gets the same
                // instance with its event type already set.
                if (mFragmentShare == null) {
                    mFragmentShare = new TeamFolderFragment();
                    ((TeamFolderFragment) (mFragmentShare)).setEventType(QtsFileStationDefineValue.EventType.SHARE);
                }
                fragment = mFragmentShare;
                break;
            case FRAGMENT_TEAM_FOLDER_SHARED:
                if (mFragmentShared == null) {
                    mFragmentShared = new TeamFolderFragment();
                    ((TeamFolderFragment) (mFragmentShared)).setEventType(QtsFileStationDefineValue.EventType.SHARED);
                }
                fragment = mFragmentShared;
                break;
        }
        // Pads with nulls so set has a valid index: a first call for position 1 on an empty list
        // adds two nulls, giving size 2, then fills slot 1.
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        mFragments.set(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        switch (position) {
            case FRAGMENT_TEAM_FOLDER_SHARE:
                title = mContext.getString(R.string.share_from_me);
                break;
            case FRAGMENT_TEAM_FOLDER_SHARED:
                title = mContext.getString(R.string.share_with_me);
                break;
        }
        return title;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The size check keeps a position that was never stored from reaching get or set.
        if (mFragments.size() > position) {
            Fragment f = mFragments.get(position);
            if (f != null) {
                mFragments.set(position, null);
            }
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A live slot is returned directly, skipping the base adapter, and the matching cached
        // field is repointed at it so onRefreshUi reaches the same instance.
        if (mFragments.size() > position) {
            Fragment f = mFragments.get(position);
            if (f != null) {
                switch (position) {
                    case FRAGMENT_TEAM_FOLDER_SHARE:
                        mFragmentShare = f;
                        break;
                    case FRAGMENT_TEAM_FOLDER_SHARED:
                        mFragmentShared = f;
                        break;
                }
                return f;
            }
        }
        return super.instantiateItem(container, position);
    }

    /**
     * Only fragments created so far are refreshed; a tab never shown is skipped.
     */
    public void onRefreshUi() {
        if (mFragmentShare != null) {
            ((TeamFolderFragment) (mFragmentShare)).onRefreshUi();
        }
        if (mFragmentShared != null) {
            ((TeamFolderFragment) (mFragmentShared)).onRefreshUi();
        }
    }
}
