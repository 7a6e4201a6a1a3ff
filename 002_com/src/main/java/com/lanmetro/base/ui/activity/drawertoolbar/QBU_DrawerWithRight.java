/*
 * Base activity whose content holds a DrawerLayout with a right drawer beside a main area that
 * subclasses fill with their own layout. initBaseControl inflates that layout into the main
 * container before handing on to the parent. initControl then finds the drawer layout and the
 * right fragment, builds a toggle with its indicator off, and queues the fragment for
 * initialization. The drawer's root view arrives later through onFragmentActivityCreated, and the
 * default lock is applied there. Subclasses decide whether the drawer starts locked closed and
 * receive open and close notices through onDrawerOpened. Back presses and mouse-wheel scrolls go
 * to the right drawer while it is open.
 */
package com.lanmetro.base.ui.activity.drawertoolbar;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_RightDrawerFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * <h1>QBU_DrawerWithRight</h1>
 * QBU_DrawerWithRight
 * this is the base activity class that based on QBU_Toolbar with right drawerLayout,
 * This class will take care about how to initialize controllers and show toolbar in this activity.
 * <p>
 */
public abstract class QBU_DrawerWithRight extends QBU_Toolbar
{
    /**
     * Identify which drawer changed when onDrawerOpened is called. The inner-drawer subclass
     * reports DRAWER_TYPE_LEFT through the same hook.
     */
    public static final int DRAWER_TYPE_LEFT = 0;
    public static final int DRAWER_TYPE_RIGHT= 1;
    public static final int DRAWER_TYPE_FIX_LEFT= 2;

    /**
     * Outer layout. The right drawer and the main content area live inside it.
     */
    private DrawerLayout mDrawerLayout = null;
    private ActionBarDrawerToggle mDrawerToggle = null;

    // Right Drawer
    private QBU_RightDrawerFragment mRightDrawerFragment = null;
    /**
     * Root view of the right fragment, set in onFragmentActivityCreated. It is the view every
     * open, close and lock call targets, and its width is reset on each configuration change.
     */
    private ViewGroup mRightDrawerContainer = null;

    /**
     * A back press first goes to the right fragment while the drawer is open. If the fragment does
     * not consume it, the drawer closes instead of the activity handling it.
     */
    @Override
    public void onBackPressed()
    {
        if(!isRightDrawerOpened())
        {
            super.onBackPressed();
        }
        else
        {
            if(mRightDrawerFragment == null || !mRightDrawerFragment.processBackPressed())
            {
                openRightDrawer(false);
            }
        }
    }
    // ------------------------------------------------------------------------------------
    // Dispatch Generic Motion Event
    // ------------------------------------------------------------------------------------
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event)
    {
        // Check if this was a right nav drawer event
        if((event.getSource() & InputDevice.SOURCE_MOUSE) != 0 && event.getAction() == MotionEvent.ACTION_SCROLL && isRightDrawerOpened() && mRightDrawerFragment != null)
        {
            // Forward the scroll to the view of the visible child fragment
            final Fragment fragment = mRightDrawerFragment.getVisibleChildFragment();

            // A scroll over an open drawer is sent to the visible child's root view and marked
            // handled. Other events and other child types go on to the parent.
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
    // For Drawer ToggleButton: Right Drawer
    // ------------------------------------------------------------------------------------
    /**
     * Used to help you turn the user interface on a drawer element on and off
     */
    private class OnDrawerListener implements DrawerLayout.DrawerListener
    {
        /**
         * Updates the toggle, notifies the subclass and rebuilds the options menu, in that order.
         */
        @Override
        public void onDrawerOpened(View drawerView)
        {
            mDrawerToggle.onDrawerOpened(drawerView);
            // ---------------------------
            QBU_DrawerWithRight.this.onDrawerOpened(DRAWER_TYPE_RIGHT, true);

            supportInvalidateOptionsMenu();
        }

        /**
         * When the subclass wants the drawer locked by default, the lock is reapplied on every
         * close. openRightDrawer unlocks it to open it, and this keeps swipes from reopening it
         * afterwards.
         */
        @Override
        public void onDrawerClosed(View drawerView)
        {
            mDrawerToggle.onDrawerClosed(drawerView);
            // ---------------------------
            if(defaultOnRightDrawerLocked())
            {
                setDrawerLockMode(mDrawerLayout, mRightDrawerContainer, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            QBU_DrawerWithRight.this.onDrawerOpened(DRAWER_TYPE_RIGHT, false);
            // ---------------------------
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset)
        {
            mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState)
        {
            mDrawerToggle.onDrawerStateChanged(newState);
        }
    }
    // ------------------------------------
    @Override
    protected int getIdContentLayout()
    {
        // Content layout handed to the parent. The container and drawer layout looked up by id in
        // initBaseControl and initControl are searched for in it.
        return R.layout.qbu_right_drawer_fragment_with_toolbar;
    }

    @Override
    protected boolean initBaseControl()
    {
        // The subclass's main layout is placed in this container. A missing container aborts setup
        // before the parent's initBaseControl runs.
        ViewGroup containerView = (ViewGroup)findViewById(R.id.qbu_fl_main_container_of_right_drawer);
        if(containerView == null)
        {
            showToast("Fail to get main container of right drawer layout control");
            return false;
        }
        // ------------------------------------
        LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if(inflater == null)
        {
            return false;
        }
        // ------------------------------------
        int layoutId = getMainContainerOfRightDrawerLayoutId();
        // Any id of zero or below is treated as missing, so an override that returns 0 stops
        // initialization.
        if(layoutId <= 0)
        {
            showToast("Fail to get main container of right drawer layout Id");
            return false;
        }
        // ------------------------------------
        View mainView = inflater.inflate(layoutId, containerView, false);
        // The container is passed as root with attachToRoot false, so the view gets layout params
        // suited to the container. It is then added explicitly, and only after that does the
        // parent's initBaseControl run.
        if(mainView == null)
        {
            showToast("Fail to create right drawer main view");
            return false;
        }
        // ------------------------------------
        containerView.addView(mainView);
        // ------------------------------------
        return super.initBaseControl();
    }
    // ------------------------------------
    @Override
    protected boolean initControl()
    {
        // Runs the parent's initControl first and stops at the first missing piece. mDrawerToggle
        // is created only when both the layout and the fragment are found.
        if(!super.initControl())
        {
            return false;
        }
        // ------------------------------------------------------------------------------------
        mDrawerLayout = (DrawerLayout)findViewById(R.id.qbu_dl_drawer_layout);
        if(mDrawerLayout == null)
        {
            showToast("Fail to get drawer layout control");
            return false;
        }
        // ------------------------------------------------------------------------------------
        FragmentManager fm = getSupportFragmentManager();

        // get right drawer fragment
        if (null == (mRightDrawerFragment = (QBU_RightDrawerFragment)fm.findFragmentById(R.id.qbu_fragment_right_drawer_container)))
        {
            showToast("Fail to get right drawer fragment ( fragment id: qbu_fragment_right_drawer_container )");
            return false;
        }
        // ------------------------------------------------------------------------------------
        //ActionBarDrawerToggle ties together the proper interactions between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(this,                  	// host Activity
                mDrawerLayout,                    	        // DrawerLayout object
                R.string.qbu_drawer_opened,             // "open drawer" description for accessibility
                R.string.qbu_drawer_closed              // "close drawer" description for accessibility
        );
        // ------------------------------------------------------------------------------------
        mDrawerLayout.setDrawerListener(new OnDrawerListener());
        // ------------------------------------------------------------------------------------
        // Hide the drawer indicator and use the default home-as-up indicator
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        // Zero means the theme's default up icon. Combined with the disabled indicator, the home
        // button shows a plain arrow rather than a hamburger for this drawer.
        mDrawerToggle.setHomeAsUpIndicator(0);
        // ------------------------------------------------------------------------------------
        addFragmentToWaitingInitialList(mRightDrawerFragment);
        // ------------------------------------------------------------------------------------
        return true;
    }
    // ------------------------------------------------------------------------------------
    // Overridden Activity
    // ------------------------------------------------------------------------------------
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator with the drawer state after the activity, including any restored
        // state, has finished creating.
        mDrawerToggle.syncState();
    }
    // ------------------------------------------------------------------------------------
    // Overridden Configuration Change
    // ------------------------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
        if(mRightDrawerContainer != null)
        {
            // Override layout width
            ViewGroup.LayoutParams params = mRightDrawerContainer.getLayoutParams();
            // A zero dimension means a full-width drawer. Otherwise the pixel size is used, so for
            // example a 300dp value at density 2 gives a width of 600px. The dimension is read
            // again on each change so per-configuration resources apply.
            if(getResources().getDimensionPixelSize(R.dimen.qbu_drawer_width_right) == 0)
            {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            else
            {
                params.width = getResources().getDimensionPixelSize(R.dimen.qbu_drawer_width_right);
            }
            mRightDrawerContainer.setLayoutParams(params);
        }
    }
    // ------------------------------------------------------------------------------------
    // Overridden Fragment Callback
    // ------------------------------------------------------------------------------------
    @Override
    public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState)
    {
        // The lock is applied here, not in initControl, because DrawerLayout needs the drawer view
        // itself, and that view exists only once the fragment has created it.
        if(fragment == mRightDrawerFragment)
        {
            mRightDrawerContainer = mRightDrawerFragment.getFragmentView();

            if(mRightDrawerContainer == null)
            {
                showToast("Fail to get right drawer container control");
                finish();
                return;
            }
            if(defaultOnRightDrawerLocked())
            {
                setDrawerLockMode(mDrawerLayout, mRightDrawerContainer, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
        super.onFragmentActivityCreated(fragment, savedInstanceState);
    }
    // ------------------------------------------------------------------------------------
    // DrawerLayout: Drawer
    // ------------------------------------------------------------------------------------
    protected int getMainContainerOfRightDrawerLayoutId()
    {
        return R.layout.qbu_main_frame_fragment_with_toolbar;
    }

    /**
     * -1 is not one of DrawerLayout's lock modes, so callers comparing against a real mode get
     * false when either argument is null.
     */
    protected int getDrawerLockMode(DrawerLayout drawerLayout, ViewGroup nav_container)
    {
        if(drawerLayout == null || nav_container == null)
        {
            return -1;
        }
        return drawerLayout.getDrawerLockMode(nav_container);
    }

    /**
     * Returns false without changing anything if either view is missing. On success the mode
     * always applies to that single drawer view.
     */
    protected boolean setDrawerLockMode(DrawerLayout drawerLayout, ViewGroup nav_container, int lockMode)
    {
        if(drawerLayout == null || nav_container == null)
        {
            return false;
        }
        drawerLayout.setDrawerLockMode(lockMode, nav_container);
        return true;
    }

    /**
     * Called on every back press and every generic motion event, and it does not check
     * mRightDrawerContainer for null.
     */
    public boolean isRightDrawerOpened()
    {
        return mDrawerLayout.isDrawerOpen(mRightDrawerContainer);
    }

    public void openRightDrawer(boolean isOpen)
    {
        openRightDrawer(isOpen, false);
    }

    /**
     * Example: with the default locked, locked true pins the drawer LOCKED_OPEN and locked false
     * unlocks it so it can open. The listener then relocks it closed after it shuts. When the
     * default is unlocked, the locked flag is ignored.
     */
    public void openRightDrawer(boolean isOpen, boolean locked)
    {
        if(!isOpen)
        {
            mDrawerLayout.closeDrawer(mRightDrawerContainer);
        }
        else
        {
            if(defaultOnRightDrawerLocked())
            {
                if(locked)
                {
                    setDrawerLockMode(mDrawerLayout, mRightDrawerContainer, DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                }
                else
                {
                    setDrawerLockMode(mDrawerLayout, mRightDrawerContainer, DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
            mDrawerLayout.openDrawer(mRightDrawerContainer);
        }
    }
    // ------------------------------------------------------------------------------------
    // FragmentManager: Right Drawer
    // ------------------------------------------------------------------------------------
    public boolean addViewToRightDrawer(int layoutResId)
    {
        // The right-drawer helpers pass mRightDrawerFragment to the parent's generic
        // parent-fragment helpers and return their results unchanged.
        return addViewToParentFragment(mRightDrawerFragment, layoutResId);
    }

    public boolean removeViewFromRightDrawer(View view)
    {
        return removeViewFromParentFragment(mRightDrawerFragment, view);
    }

    public boolean removeAllViewsFromRightDrawer()
    {
        return removeAllViewsFromParentFragment(mRightDrawerFragment);
    }

    public Fragment getVisibleFragmentFromRightDrawer()
    {
        return getVisibleFragmentFromParentFragment(mRightDrawerFragment);
    }

    public int getBackStackEntryCountFromRightDrawer()
    {
        return getBackStackEntryCountFromParentFragment(mRightDrawerFragment);
    }

    public boolean addFragmentToRightDrawer(Fragment fragment)
    {
        return addChildFragmentToParentFragment(mRightDrawerFragment, fragment);
    }

    public boolean addFragmentToRightDrawer(Fragment fragment, boolean addToBackStack)
    {
        return addChildFragmentToParentFragment(mRightDrawerFragment, fragment, addToBackStack);
    }

    public boolean replaceFragmentToRightDrawer(Fragment fragment)
    {
        return replaceChildFragmentToParentFragment(mRightDrawerFragment, fragment);
    }

    public boolean replaceFragmentToRightDrawer(Fragment fragment, boolean addToBackStack)
    {
        return replaceChildFragmentToParentFragment(mRightDrawerFragment, fragment, addToBackStack);
    }

    public boolean replaceFragmentToRightDrawer(int layoutResId, boolean addToBackStack, Fragment fragment, String backTag, boolean isAddWithAnimation, String commitString, boolean isReplaceCurrentView)
    {
        return replaceChildFragmentToParentFragment(mRightDrawerFragment, layoutResId, addToBackStack, fragment, backTag, isAddWithAnimation, commitString, isReplaceCurrentView);
    }
    // ------------------------------------------------------------------------------------
    // Protect/Virtual Methods
    // ------------------------------------------------------------------------------------
    protected abstract boolean defaultOnRightDrawerLocked();
    /**
     * Called from the drawer listeners after each open or close completes, with one of the
     * DRAWER_TYPE constants and true for opened or false for closed.
     */
    protected abstract void onDrawerOpened(int drawerType, boolean isOpened);
}
