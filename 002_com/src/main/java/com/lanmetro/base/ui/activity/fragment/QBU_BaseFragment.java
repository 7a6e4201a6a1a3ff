/*
 * Abstract fragment base that turns the fragment lifecycle into a few hooks: a subclass gives a
 * layout id, builds its views in init, tears them down in deinit, and supplies action bar title,
 * subtitle and menu handling. onCreateView inflates the layout, onViewCreated keeps the view only
 * if init succeeds, and onActivityCreated marks the fragment ready until onDestroyView or onDetach
 * clears it. Each resume pushes the title to whatever action bar the host has, unless the fragment
 * is flagged UI-only, which also switches off its menu hooks. An optional listener hears about
 * view and activity creation.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_DrawerWithFixLeftRight;

public abstract class QBU_BaseFragment extends Fragment
{
    /**
     * Values for mCurrentBackIconType; they are plain ints, and the setter does not check a value
     * against them.
     */
    public static int ACTION_BAR_BACK_ICON_HOME_TYPE = 0;
    public static int ACTION_BAR_BACK_ICON_UP_TYPE = 1;
    public static int ACTION_BAR_BACK_ICON_CROSS_TYPE = 2;

    /**
     * Both onAttach overloads set this, so it is true whichever one the host calls, and onDetach
     * clears it.
     */
    protected boolean mAttached = false;

    private ViewGroup mFragmentView = null;

    private boolean mReady = false;

    /**
     * When true, the fragment leaves the action bar title and the options menu alone.
     */
    private boolean mIsUIFragmentOnly = false;

    private int mCurrentBackIconType = ACTION_BAR_BACK_ICON_HOME_TYPE;

    private OnFragmentListener mOnFragmentListener = null;

    private ViewPagerInterface mViewPagerInterface = null;

    protected abstract int getIdFragmentContentLayout();
    protected abstract boolean init(ViewGroup view);
    protected abstract void deinit();
    public abstract String getActionBarTitleString();
    public abstract String getActionBarSubtitleString();

    protected abstract boolean hasFragmentOptionsMenu();
    protected abstract void doConfigurationChanged(Configuration newConfig);
    protected abstract void doCreateOptionsMenu(Menu menu, MenuInflater inflater);
    protected abstract boolean doOptionsItemSelected(MenuItem menuItem);
    protected abstract void doPrepareOptionsMenu(Menu menu);

    public abstract boolean processBackPressed();

    /**
     * Show and hide transactions do not resume a fragment, so calling onResume when it becomes
     * visible again reruns the title refresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onResume();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttached = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttached = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int idFragment = getIdFragmentContentLayout();
        // A zero or negative id means no view; the framework then skips onViewCreated, so init
        // never runs.
        if (idFragment <= 0)
            return null;

        return inflater.inflate(idFragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // deinit runs after super, while mFragmentView still holds the old view, and only then is
        // the reference dropped and the fragment marked not ready.
        deinit();
        mFragmentView = null;
        mReady = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAttached = false;
        mReady = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mFragmentView = (ViewGroup) view;

        // A false result from init discards the view reference, does not enable the options menu
        // and does not notify the listener.
        if (init((ViewGroup) view)) {
            setHasOptionsMenu(hasFragmentOptionsMenu());
            if (mOnFragmentListener != null) {
                mOnFragmentListener.onFragmentViewCreated(this, view, savedInstanceState);
            }
        } else {
            mFragmentView = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // isReady stays true from here until onDestroyView or onDetach.
        mReady = true;
        if (mOnFragmentListener != null) {
            mOnFragmentListener.onFragmentActivityCreated(this, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isUIFragmentOnly()) {
            refreshActionBarTitle();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both menu hooks need a fragment that is not UI-only and that reports having a menu;
        // hasFragmentOptionsMenu is also what onViewCreated passes to setHasOptionsMenu.
        if ((!isUIFragmentOnly()) && hasFragmentOptionsMenu()) {
            doCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if ((!isUIFragmentOnly()) && hasFragmentOptionsMenu()) {
            doPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only when the subclass handled the item; for example, a UI-only fragment or
        // a false from doOptionsItemSelected hands the item to the default handling.
        if ((isUIFragmentOnly()) || (!hasFragmentOptionsMenu()) || (!doOptionsItemSelected(item))) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public int getCurrentBackIconType() {
        return mCurrentBackIconType;
    }

    public boolean isUIFragmentOnly() {
        return mIsUIFragmentOnly;
    }

    public void setUIFragmentOnly(boolean isUIFragmentOnly) {
        this.mIsUIFragmentOnly = isUIFragmentOnly;
    }

    public ViewGroup getFragmentView() {
        return mFragmentView;
    }

    /**
     * Returns early when detached; a null title or subtitle leaves the text already in the bar
     * unchanged.
     */
    public void refreshActionBarTitle() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String title = getActionBarTitleString();
        String subtitle = getActionBarSubtitleString();

        // The first matching host type wins: QBU_Base is asked to set the text itself, otherwise
        // the support action bar is used, and otherwise the platform one.
        if (activity instanceof QBU_Base) {
            if (title != null) {
                ((QBU_Base) activity).setActionBarTitle(title);
            }
            if (subtitle != null) {
                ((QBU_Base) activity).setActionBarSubtitle(subtitle);
            }
        } else if (activity instanceof AppCompatActivity) {
            ActionBar supportBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (supportBar == null) {
                return;
            }
            if (title != null) {
                supportBar.setTitle(title);
            }
            if (subtitle != null) {
                supportBar.setSubtitle(subtitle);
            }
        } else {
            android.app.ActionBar bar = activity.getActionBar();

            if (bar == null) {
                return;
            }
            if (title != null) {
                bar.setTitle(title);
            }
            if (subtitle != null) {
                bar.setSubtitle(subtitle);
            }
        }
    }

    public void setCurrentBackIconType(int iconType) {
        this.mCurrentBackIconType = iconType;
    }

    public void setActionBarDisplayHomeAsUpEnabled(boolean homeIconAsUp) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The drawer activity type is tested before QBU_Base, so a host that is both goes through
        // the drawer's own method.
        if (activity instanceof QBU_DrawerWithFixLeftRight) {
            ((QBU_DrawerWithFixLeftRight) activity).setActionBarDisplayHomeAsUpEnabled(homeIconAsUp);
        } else if (activity instanceof QBU_Base) {
            ((QBU_Base) activity).setActionBarDisplayHomeAsUpEnabled(homeIconAsUp);
        } else if (activity instanceof AppCompatActivity) {
            ActionBar supportBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (supportBar != null) {
                supportBar.setDisplayHomeAsUpEnabled(homeIconAsUp);
            }
        } else {
            android.app.ActionBar bar = activity.getActionBar();

            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(homeIconAsUp);
            }
        }
    }

    public void setActionBarDisplayHomeAsCrossEnabled(boolean homeIconAsUp) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Same dispatch order as setActionBarDisplayHomeAsUpEnabled, but swaps in the close
        // drawable as the up indicator.
        if (activity instanceof QBU_DrawerWithFixLeftRight) {
            ((QBU_DrawerWithFixLeftRight) activity).setActionBarDisplayHomeAsCrossEnabled(homeIconAsUp);
        } else if (activity instanceof QBU_Base) {
            ((QBU_Base) activity).setActionBarDisplayHomeAsCrossEnabled(homeIconAsUp);
        } else if (activity instanceof AppCompatActivity) {
            ActionBar supportBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (supportBar != null) {
                // The indicator is set even when homeIconAsUp is false, so it stays the close
                // drawable for later calls that show the up button.
                supportBar.setHomeAsUpIndicator(R.drawable.qbu_ic_actionbar_close);
                supportBar.setDisplayHomeAsUpEnabled(homeIconAsUp);
            }
        } else {
            android.app.ActionBar bar = activity.getActionBar();

            if (bar != null) {
                bar.setHomeAsUpIndicator(R.drawable.qbu_ic_actionbar_close);
                bar.setDisplayHomeAsUpEnabled(homeIconAsUp);
            }
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public void setOnFragmentListener(OnFragmentListener listener) {
        this.mOnFragmentListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listener here means no callback can reach it after the fragment is
        // destroyed.
        mOnFragmentListener = null;
    }

    public void setViewPagerInterface(ViewPagerInterface viewPagerInterface) {
        this.mViewPagerInterface = viewPagerInterface;
    }

    /**
     * onFragmentViewCreated fires only after a successful init; onFragmentActivityCreated fires
     * after the fragment is marked ready.
     */
    public interface OnFragmentListener {
        void onFragmentViewCreated(Fragment fragment, View view, Bundle savedInstanceState);
        void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState);
    }

    public interface ViewPagerInterface {
        void showViewPagerTabIcon(boolean visible, int count);
        void hideViewPagerTabIcon();
    }
}
