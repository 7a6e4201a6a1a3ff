/*
 * Adds a second, inner DrawerLayout holding a sliding left drawer and a fixed-left panel, on top
 * of the right-drawer activity it extends. initControl runs the parent setup first, then finds the
 * inner layout and both left fragments and queues them for initialization. The panel and drawer
 * root views are only captured later, when each fragment reports back through
 * onFragmentActivityCreated. Until then the visibility, open and lock queries fall back to false
 * or do nothing. Showing the fixed panel locks the sliding drawer closed. Back presses,
 * mouse-wheel scrolls and home clicks are offered to the left side first, then passed to the
 * parent, which checks the right drawer the same way.
 */
package com.lanmetro.base.ui.activity.drawertoolbar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_FixLeftDrawerFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_LeftDrawerFragment;

/**
 * <h1>QBU_DrawerWithFixLeftRight</h1>
 * QBU_DrawerWithFixLeftRight
 * this is the base activity class that based on QBU_Toolbar with left and right drawerLayout,
 * This class will take care about how to initialize controllers and show toolbar in this activity.
 * <p>
 */
public abstract class QBU_DrawerWithFixLeftRight extends QBU_DrawerWithRight
{
    /**
     * Hosts only the left drawer. It is separate from the parent's private mDrawerLayout, which
     * holds the right drawer and, through getMainContainerOfRightDrawerLayoutId, this whole inner
     * layout.
     */
    private DrawerLayout mInnerDrawerLayout = null;
    private ActionBarDrawerToggle mInnerDrawerToggle = null;

    // Left Drawer
    protected QBU_FixLeftDrawerFragment mFixLeftDrawerFragment = null;
    /**
     * Root view of the fixed-left fragment, set in onFragmentActivityCreated. While it is null,
     * isFixLeftDrawerVisible reports false and showFixLeftDrawer(true) fails.
     */
    private ViewGroup mFixLeftDrawerContainer = null;

    protected QBU_LeftDrawerFragment mLeftDrawerFragment = null;
    /**
     * Root view of the sliding left fragment and the drawer view that is passed to every inner
     * open, close and lock call. While it is null, isLeftDrawerOpened returns false.
     */
    private ViewGroup mLeftDrawerContainer = null;

    /**
     * Takes precedence over mShowHomeAsDrawerToggleIcon. While this is true, the hamburger
     * indicator is disabled whatever the toggle flag says.
     */
    protected boolean mShowHomeAsUpIcon = false;
    protected boolean mShowHomeAsDrawerToggleIcon = false;

    /**
     * The left drawer is checked before the parent's chain. So with both drawers open, one back
     * press deals with the left one only.
     */
    @Override
    public void onBackPressed()
    {
        if(!isLeftDrawerOpened())
        {
            super.onBackPressed();
        }
        else
        {
            // The left fragment may consume the press, for example to pop its own content. If it
            // does not, or is null, the press just closes the drawer.
            if(mLeftDrawerFragment == null || !mLeftDrawerFragment.processBackPressed())
            {
                openLeftDrawer(false);
            }
        }
    }
    // ------------------------------------------------------------------------------------
    // For Inner Drawer ToggleButton: Inner Drawer
    // ------------------------------------------------------------------------------------
    private class OnInnerDrawerListener implements DrawerLayout.DrawerListener
    {
        /**
         * Passes the event to the inner toggle so its icon animates. It then reports the left
         * drawer open through the subclass hook and rebuilds the options menu so menu items can
         * follow the drawer state.
         */
        @Override
        public void onDrawerOpened(View drawerView)
        {
            mInnerDrawerToggle.onDrawerOpened(drawerView);
            QBU_DrawerWithFixLeftRight.this.onDrawerOpened(DRAWER_TYPE_LEFT, true);

            supportInvalidateOptionsMenu();
        }

        /**
         * Unlike the parent's right-drawer listener, no lock mode is reapplied after closing. The
         * left drawer's lock is governed only by showFixLeftDrawer and lockLeftDrawerClosed.
         */
        @Override
        public void onDrawerClosed(View drawerView)
        {
            mInnerDrawerToggle.onDrawerClosed(drawerView);

            QBU_DrawerWithFixLeftRight.this.onDrawerOpened(DRAWER_TYPE_LEFT, false);

            supportInvalidateOptionsMenu();
        }

        /**
         * Slide offsets and state changes are only forwarded, so the toggle can animate its
         * indicator while the drawer is dragged.
         */
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset)
        {
            mInnerDrawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState)
        {
            mInnerDrawerToggle.onDrawerStateChanged(newState);
        }
    }

    /**
     * Returns false, after a toast, as soon as the inner layout or either fragment is missing. In
     * that case the toggle is never created.
     */
    @Override
    protected boolean initControl()
    {
        if(!super.initControl())
        {
            return false;
        }
        mInnerDrawerLayout = (DrawerLayout)findViewById(R.id.qbu_dl_inner_drawer_layout);
        if(mInnerDrawerLayout == null)
        {
            showToast("Fail to get inner drawer layout control");
            return false;
        }
        FragmentManager fm = getSupportFragmentManager();
        // get fix-left drawer fragment
        if (null == (mFixLeftDrawerFragment = (QBU_FixLeftDrawerFragment)fm.findFragmentById(R.id.qbu_fragment_fix_left_drawer_container)))
        {
            showToast("Fail to get fix-left drawer fragment ( fragment id: qbu_fragment_fix_left_drawer_container )");
            return false;
        }
        // Queued fragments are expected to report back through onFragmentActivityCreated. That is
        // where the containers get filled in.
        addFragmentToWaitingInitialList(mFixLeftDrawerFragment);
        // get left drawer fragment
        if (null == (mLeftDrawerFragment = (QBU_LeftDrawerFragment)fm.findFragmentById(R.id.qbu_fragment_left_drawer_container)))
        {
            showToast("Fail to get left drawer fragment ( fragment id: qbu_fragment_left_drawer_container )");
            return false;
        }
        addFragmentToWaitingInitialList(mLeftDrawerFragment);
        // A second toggle, bound to the inner layout. The parent keeps its own toggle for the
        // right drawer with its indicator disabled, so any hamburger icon comes from this one.
        mInnerDrawerToggle = new ActionBarDrawerToggle(this, mInnerDrawerLayout, R.string.qbu_drawer_opened, R.string.qbu_drawer_closed);
        // The listener forwards to the toggle itself, so the toggle does not need to be registered
        // as a listener on its own.
        mInnerDrawerLayout.setDrawerListener(new OnInnerDrawerListener());
        return true;
    }
    // ------------------------------------------------------------------------------------
    // Overridden Activity
    // ------------------------------------------------------------------------------------
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        // Runs after the parent's syncState, so both toggles match the restored drawer state once
        // the activity has finished creating.
        super.onPostCreate(savedInstanceState);
        mInnerDrawerToggle.syncState();
    }
    // ------------------------------------------------------------------------------------
    // Overridden Click Event
    // ------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The inner toggle gets the first chance at the home item. It consumes the item only while
        // its drawer indicator is enabled, and then opens or closes the left drawer.
        if (mInnerDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    // ------------------------------------------------------------------------------------
    // Overridden Configuration Change
    // ------------------------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mInnerDrawerToggle.onConfigurationChanged(newConfig);
    }
    // ------------------------------------------------------------------------------------
    // Overridden Fragment Callback
    // ------------------------------------------------------------------------------------
    @Override
    public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState)
    {
        // The two fragments are matched by reference. A missing root view finishes the activity.
        // Every fragment, matched or not, still reaches the parent, which handles the right
        // drawer.
        if(fragment == mFixLeftDrawerFragment)
        {
            mFixLeftDrawerContainer = mFixLeftDrawerFragment.getFragmentView();

            if(mFixLeftDrawerContainer == null)
            {
                showToast("Fail to get fix-left  drawer container control");
                finish();
                return;
            }
        }
        else if(fragment == mLeftDrawerFragment)
        {
            mLeftDrawerContainer = mLeftDrawerFragment.getFragmentView();

            if(mLeftDrawerContainer == null)
            {
                showToast("Fail to get left  drawer container control");
                finish();
                return;
            }
        }
        super.onFragmentActivityCreated(fragment, savedInstanceState);
    }
    // ------------------------------------
    @Override
    protected int getMainContainerOfRightDrawerLayoutId()
    {
        // The parent inflates this layout into the right drawer's main container. That is what
        // nests the inner drawer layout inside the outer one.
        return R.layout.qbu_navigation_drawer_fragment_with_toolbar;
    }
    // ------------------------------------------------------------------------------------
    // Dispatch Generic Motion Event
    // ------------------------------------------------------------------------------------
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event)
    {
        // Check if this was a Left nav drawer event
        if((event.getSource() & InputDevice.SOURCE_MOUSE) != 0 && event.getAction() == MotionEvent.ACTION_SCROLL && isLeftDrawerOpened() && mLeftDrawerFragment != null)
        {
            // Forward the scroll to the view of the visible child fragment
            final Fragment fragment = mLeftDrawerFragment.getVisibleChildFragment();

            // Only QBU_BaseFragment children expose a root view. Any other child, or a null view,
            // lets the event fall through to the parent, which tries the right drawer next.
            if(fragment instanceof QBU_BaseFragment)
            {
                View view = ((QBU_BaseFragment)fragment).getFragmentView();
                if(view != null)
                {
                    view.dispatchGenericMotionEvent(event);
                    return true;
                }
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }
    // ------------------------------------------------------------------------------------
    // DrawerLayout: Fix Length Drawer (Left)
    // ------------------------------------------------------------------------------------
    public boolean isFixLeftDrawerVisible()
    {
        // Both INVISIBLE and GONE count as hidden here, and so does a container that has not been
        // captured yet.
        if(mFixLeftDrawerContainer == null)
        {
            return false;
        }
        return mFixLeftDrawerContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * The method returns true when the panel is already in the requested state. For example,
     * hiding with a null container gives false == false and succeeds, while showing with a null
     * container returns false.
     */
    public boolean showFixLeftDrawer(boolean isShow)
    {
        if(isFixLeftDrawerVisible() == isShow)
        {
            return true;
        }
        if(mFixLeftDrawerContainer == null)
        {
            return false;
        }
        mFixLeftDrawerContainer.setVisibility(isShow? View.VISIBLE : View.GONE);
        // Showing the panel forces the sliding drawer locked closed. Hiding it unlocks the drawer,
        // even after an earlier lockLeftDrawerClosed(true). The lock result is ignored, so true is
        // returned even if the left container is still null.
        setDrawerLockMode(mInnerDrawerLayout, mLeftDrawerContainer, isShow? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        return true;
    }
    // ------------------------------------------------------------------------------------
    // DrawerLayout: Drawer (Left)
    // ------------------------------------------------------------------------------------
    public boolean isLeftDrawerClosedLocked()
    {
        // getDrawerLockMode returns -1 when the layout or container is null, so the answer is then
        // false.
        return getDrawerLockMode(mInnerDrawerLayout, mLeftDrawerContainer) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    public boolean lockLeftDrawerClosed(boolean isLocked)
    {
        // While the fixed panel is visible, the mode stays LOCKED_CLOSED even for isLocked false.
        // The two ways of showing the left side are kept mutually exclusive this way.
        return setDrawerLockMode(mInnerDrawerLayout, mLeftDrawerContainer, (isLocked || isFixLeftDrawerVisible())? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public boolean isLeftDrawerOpened()
    {
        if(mLeftDrawerContainer == null)
        {
            return false;
        }
        return mInnerDrawerLayout.isDrawerOpen(mLeftDrawerContainer);
    }

    /**
     * Does nothing when the drawer is already in the requested state, including when the container
     * is null and the request is to close.
     */
    public void openLeftDrawer(boolean isOpen)
    {
        if(isLeftDrawerOpened() == isOpen)
        {
            // do nothing
        }
        else
        {
            if(isOpen)
            {
                mInnerDrawerLayout.openDrawer(mLeftDrawerContainer);
            }
            else
            {
                mInnerDrawerLayout.closeDrawer(mLeftDrawerContainer);
            }
        }
    }
    // ------------------------------------------------------------------------------------
    // FragmentManager: Fix Length Drawer (Left)
    // ------------------------------------------------------------------------------------
    public boolean addViewToFixLeftDrawer(int layoutResId)
    {
        // The fixed-left helpers delegate to the parent's generic parent-fragment helpers with the
        // fixed-left fragment as the target. Their results come straight from those helpers.
        return addViewToParentFragment(mFixLeftDrawerFragment, layoutResId);
    }

    public boolean removeViewFromFixLeftDrawer(View view)
    {
        return removeViewFromParentFragment(mFixLeftDrawerFragment, view);
    }

    public boolean removeAllViewsFromFixLeftDrawer()
    {
        return removeAllViewsFromParentFragment(mFixLeftDrawerFragment);
    }

    public Fragment getVisibleFragmentFromFixLeftDrawer()
    {
        return getVisibleFragmentFromParentFragment(mFixLeftDrawerFragment);
    }

    public int getBackStackEntryCountFromFixLeftDrawer()
    {
        return getBackStackEntryCountFromParentFragment(mFixLeftDrawerFragment);
    }

    public boolean addFragmentToFixLeftDrawer(Fragment fragment)
    {
        return addChildFragmentToParentFragment(mFixLeftDrawerFragment, fragment);
    }

    public boolean addFragmentToFixLeftDrawer(Fragment fragment, boolean addToBackStack)
    {
        return addChildFragmentToParentFragment(mFixLeftDrawerFragment, fragment, addToBackStack);
    }

    public boolean replaceFragmentToFixLeftDrawer(Fragment fragment)
    {
        return replaceChildFragmentToParentFragment(mFixLeftDrawerFragment, fragment);
    }

    public boolean replaceFragmentToFixLeftDrawer(Fragment fragment, boolean addToBackStack)
    {
        return replaceChildFragmentToParentFragment(mFixLeftDrawerFragment, fragment, addToBackStack);
    }

    public boolean replaceFragmentToFixLeftDrawer(int layoutResId, boolean addToBackStack, Fragment fragment, String backTag, boolean isAddWithAnimation, String commitString, boolean isReplaceCurrentView)
    {
        return replaceChildFragmentToParentFragment(mFixLeftDrawerFragment, layoutResId, addToBackStack, fragment, backTag, isAddWithAnimation, commitString, isReplaceCurrentView);
    }
    // ------------------------------------------------------------------------------------
    // FragmentManager: Drawer (Left)
    // ------------------------------------------------------------------------------------
    public boolean addViewToLeftDrawer(int layoutResId)
    {
        // The same delegation as the fixed-left helpers above, aimed at the sliding left drawer
        // fragment.
        return addViewToParentFragment(mLeftDrawerFragment, layoutResId);
    }

    public boolean removeViewFromLeftDrawer(View view)
    {
        return removeViewFromParentFragment(mLeftDrawerFragment, view);
    }

    public boolean removeAllViewsFromLeftDrawer()
    {
        return removeAllViewsFromParentFragment(mLeftDrawerFragment);
    }

    public Fragment getVisibleFragmentFromLeftDrawer()
    {
        return getVisibleFragmentFromParentFragment(mLeftDrawerFragment);
    }

    public int getBackStackEntryCountFromLeftDrawer()
    {
        return getBackStackEntryCountFromParentFragment(mLeftDrawerFragment);
    }

    public boolean addFragmentToLeftDrawer(Fragment fragment)
    {
        return addChildFragmentToParentFragment(mLeftDrawerFragment, fragment);
    }

    public boolean addFragmentToLeftDrawer(Fragment fragment, boolean addToBackStack)
    {
        return addChildFragmentToParentFragment(mLeftDrawerFragment, fragment, addToBackStack);
    }

    public boolean replaceFragmentToLeftDrawer(Fragment fragment)
    {
        return replaceChildFragmentToParentFragment(mLeftDrawerFragment, fragment);
    }

    public boolean replaceFragmentToLeftDrawer(Fragment fragment, boolean addToBackStack)
    {
        return replaceChildFragmentToParentFragment(mLeftDrawerFragment, fragment, addToBackStack);
    }

    public boolean replaceFragmentToLeftDrawer(int layoutResId, boolean addToBackStack, Fragment fragment, String backTag, boolean isAddWithAnimation, String commitString, boolean isReplaceCurrentView)
    {
        return replaceChildFragmentToParentFragment(mLeftDrawerFragment, layoutResId, addToBackStack, fragment, backTag, isAddWithAnimation, commitString, isReplaceCurrentView);
    }
    // ------------------------------------------------------------------------------------
    // ActionBar: Override methods to support Drawer
    // ------------------------------------------------------------------------------------
    @Override
    public boolean setActionBarDisplayHomeAsUpEnabled(boolean showHomeAsUp)
    {
        // Example: up false with toggle true enables the hamburger and passes true to super. Up
        // true disables the hamburger so the up arrow shows. With both false, super receives
        // false.
        if(mActionBar == null)
        {
            return false;
        }
        mShowHomeAsUpIcon = showHomeAsUp;
        mInnerDrawerToggle.setDrawerIndicatorEnabled(mShowHomeAsUpIcon? false : mShowHomeAsDrawerToggleIcon);
        // Zero restores the theme's default up icon. This undoes the close drawable that
        // setActionBarDisplayHomeAsCrossEnabled may have installed.
        mInnerDrawerToggle.setHomeAsUpIndicator(0);
        return super.setActionBarDisplayHomeAsUpEnabled(mShowHomeAsUpIcon || mShowHomeAsDrawerToggleIcon);
    }

    @Override
    public boolean setActionBarDisplayHomeAsCrossEnabled(boolean showHomeAsUp)
    {
        if(mActionBar == null)
        {
            return false;
        }
        // Shares mShowHomeAsUpIcon with the plain up variant. Only the icon differs.
        mShowHomeAsUpIcon = showHomeAsUp;
        mInnerDrawerToggle.setDrawerIndicatorEnabled(mShowHomeAsUpIcon? false : mShowHomeAsDrawerToggleIcon);
        mInnerDrawerToggle.setHomeAsUpIndicator(R.drawable.qbu_ic_actionbar_close);
        return super.setActionBarDisplayHomeAsUpEnabled(mShowHomeAsUpIcon || mShowHomeAsDrawerToggleIcon);
    }

    public void setActionBarDisplayHomeAsDrawerToggleEnabled(boolean showHomeAsDrawerToggle)
    {
        if(mActionBar == null)
        {
            return;
        }
        mShowHomeAsDrawerToggleIcon = showHomeAsDrawerToggle;
        // Re-runs the plain up setter so the new toggle flag takes effect. This also resets the up
        // icon to the default, replacing any cross shown earlier.
        setActionBarDisplayHomeAsUpEnabled(mShowHomeAsUpIcon);
    }
}
