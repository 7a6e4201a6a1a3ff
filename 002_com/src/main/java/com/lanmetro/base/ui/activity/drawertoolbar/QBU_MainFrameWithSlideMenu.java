/*
 * Adds a two-copy slide menu to an abstract activity. One QBU_SlideMenuFragment sits in the
 * overlay left drawer and one in the fixed left drawer, and every add, insert, remove, sort,
 * expand and refresh call is sent to both. initControl creates the two fragments and registers a
 * connection-change receiver. When both fragments report ready, onSlideMenuFragmentReady adds the
 * standard items and picks overlay or fixed display from orientation. Item clicks go through
 * shared listeners to the subclass's onSlideMenuItemClick, then through a Handler to
 * processDelaySlideMenuClick. Selection is recorded in the left fragment, and the fixed fragment
 * is redrawn to follow it.
 */
package com.lanmetro.base.ui.activity.drawertoolbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuFragment;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuFourSplitItem;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuGroupItemInfo;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItemInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class QBU_MainFrameWithSlideMenu extends QBU_DrawerWithFixLeftRight {
    /**
     * The action actually listened for is this prefix plus the app's package name (see
     * initControl). The key names the extra that carries the changed QCL_Server.
     */
    public static final String QBU_CONNECTION_CHANGED_ACTION_PREFIX = "com.lanmetro.base.ui.ConnectionChangedAction.";
    public static final String QBU_CONNECTION_CHANGED_KEY_SERVER = "qbu connection changed SERVER";

    /**
     * Standard item ids count down from this base: QBU_SM_ITEM_MANAGE_SHARED_LINK is 0 - 1000 =
     * -1000 and QBU_SM_ITEM_BACKUP is 0 - 1008 = -1008, so every standard id is negative.
     */
    public static final int QBU_SM_ITEM_BASE_ID = 0x0000;
    public static final int QBU_SM_ITEM_MANAGE_SHARED_LINK = QBU_SM_ITEM_BASE_ID - 1000;
    public static final int QBU_SM_ITEM_BACKGROUND_TASK = QBU_SM_ITEM_BASE_ID - 1001;
    public static final int QBU_SM_ITEM_DOWNLOAD_FOLDER = QBU_SM_ITEM_BASE_ID - 1002;
    public static final int QBU_SM_ITEM_SETTINGS = QBU_SM_ITEM_BASE_ID - 1003;
    public static final int QBU_SM_ITEM_ABOUT = QBU_SM_ITEM_BASE_ID - 1004;
    public static final int QBU_SM_ITEM_CONTACT_SUPPORT = QBU_SM_ITEM_BASE_ID - 1005;
    public static final int QBU_SM_ITEM_LOGOUT = QBU_SM_ITEM_BASE_ID - 1006;
    public static final int QBU_SM_ITEM_INSTANT = QBU_SM_ITEM_BASE_ID - 1007;
    public static final int QBU_SM_ITEM_BACKUP = QBU_SM_ITEM_BASE_ID - 1008;

    /**
     * Wait before processDelaySlideMenuClick runs after a menu click. It is skipped only when the
     * fixed menu is meant to show and the screen is in landscape.
     */
    public static final int QBU_SM_CLICKPROCESS_DELAY_TIME = 300; //ms

    /**
     * Overlay-drawer copy of the menu. Queries and the selection are read from this fragment.
     */
    protected QBU_SlideMenuFragment mLeftSlideMenuFragment = null;
    /**
     * Fixed-drawer copy. It receives the same inserts and removals and is redrawn whenever the
     * left copy's selection changes.
     */
    protected QBU_SlideMenuFragment mFixLeftSlideMenuFragment = null;

    /**
     * Default true. When true, screenOrientation pins the fixed menu in landscape on devices where
     * canControlFixedSlideMenu allows it.
     */
    private boolean mWillFixSlideMenuDisplayOnLandscapeMode = true;
    /**
     * Stored even before the fragments are ready; onSlideMenuFragmentReady applies it to both
     * fragments later.
     */
    private boolean mIsSlideMenuRefreshModeEnabled = false;

    /**
     * Home-as-up state captured when dimmed mode is switched on, and restored by the
     * three-argument enableSystemBarDimmedMode when it is switched off.
     */
    private boolean mPrevShowHomeAsUpIcon = false;

    /**
     * Created lazily on the first click and shared by the item and logout-icon listeners. Each new
     * click clears pending callbacks, so only the latest click's delayed processing runs.
     */
    private Handler mSlideMenuClickProcessDelay = null;

    private ConnectionChangedReceiver mConnectionChangedReceiver = new ConnectionChangedReceiver();
    /**
     * Handles the connection-changed broadcast and refreshes the account header only for the
     * server this activity is showing.
     */
    private class ConnectionChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                    String current_serverUniqueID = getCurrentServerUniqueID();
                    QCL_Server server = intent.getParcelableExtra(QBU_CONNECTION_CHANGED_KEY_SERVER);
                        // Ignores the broadcast while finishing, and when the extra is missing or
                        // has an empty unique ID.
                        if (!isFinishing() && server != null&& !server.getUniqueID().isEmpty()) {
                            if (server.getUniqueID().equals(current_serverUniqueID)) {
                                // Icon id 0 fails the positive check in setAccountIconResId, so
                                // only the title (user name) and subtitle (display address)
                                // change.
                                setAccountInfo(0, server.getUsername(), getCurrentDisplayConnect(server));
                            }
                        }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Manual control from the subclass overrides the screen-size check. Without it, only
     * large-screen devices may pin the menu.
     */
    protected boolean canControlFixedSlideMenu() {
        return (enableSlideMenuManualControl() ? true : isDeviceLargeScreen());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation re-decides whether the fixed menu is pinned and whether the drawer toggle icon
        // shows.
        screenOrientation();
    }

    @Override
    protected boolean initControl() {
        if (!super.initControl())
            return false;

        // Both copies get the same listeners, so a click in either menu reaches the same handlers.
        // If creation fails, the activity finishes and initControl reports false.
        mLeftSlideMenuFragment = QBU_SlideMenuFragment.getInstance(this, getItemBackgroundResId(), getItemSelectedBackgroundResId()
                , mOnSlideMenuItemClickListener, mOnToggleGroupClickListener, mOnSlideMenuItemButtonClickListener, mLogoutIconBtnClickListener);
        if (mLeftSlideMenuFragment == null) {
            showToast("Fail to create left slide menu fragment !!");
            finish();
            return false;
        }

        // Queued so that onFragmentActivityCreated can check readiness of both copies before
        // setup.
        addFragmentToWaitingInitialList(mLeftSlideMenuFragment);

        mFixLeftSlideMenuFragment = QBU_SlideMenuFragment.getInstance(this, getItemBackgroundResId(), getItemSelectedBackgroundResId()
                , mOnSlideMenuItemClickListener, mOnToggleGroupClickListener, mOnSlideMenuItemButtonClickListener, mLogoutIconBtnClickListener);
        if (mFixLeftSlideMenuFragment == null) {
            showToast("Fail to create fix-left slide menu fragment");
            finish();
            return false;
        }

        addFragmentToWaitingInitialList(mFixLeftSlideMenuFragment);

        String packageName = getApplicationContext().getPackageName();
        // The filter matches only the action built from this app's package name.
        IntentFilter filter = new IntentFilter(QBU_CONNECTION_CHANGED_ACTION_PREFIX+packageName);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mConnectionChangedReceiver, filter);
        return true;
    }

    @Override
    public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState) {
        // Setup runs only for a callback from one of the two slide menu fragments, and only once
        // both report ready. A false return finishes the activity before the parent handles the
        // fragment.
        if ((fragment == mLeftSlideMenuFragment || fragment == mFixLeftSlideMenuFragment) && isSlideMenuFragmentReady()) {
            if (onSlideMenuFragmentReady() == false) {
                showToast("Fail to call onSlideMenuFragmentReady !!");
                finish();
                return;
            }
        }

        super.onFragmentActivityCreated(fragment, savedInstanceState);

        // When a drawer container fragment is created, the matching slide menu copy is placed
        // inside it.
        if (fragment == mLeftDrawerFragment)
            replaceFragmentToLeftDrawer(mLeftSlideMenuFragment);
        else if (fragment == mFixLeftDrawerFragment)
            replaceFragmentToFixLeftDrawer(mFixLeftSlideMenuFragment);
    }

    @Override
    public boolean enableSystemBarDimmedMode(boolean enabled) {
        // Asking for the current state is a no-op that reports success.
        if (isSystemBarDimmedModeEnabled() == enabled)
            return true;

        // Saved before the parent switches modes, so the icon can be restored once dimming ends.
        if (enabled)
            mPrevShowHomeAsUpIcon = mShowHomeAsUpIcon;

        if (super.enableSystemBarDimmedMode(enabled) == false)
            return false;

        // Dimming hides the pinned menu. Undimming re-pins it only in landscape with the
        // fixed-display flag on.
        if (enabled) {
            if (isFixLeftDrawerVisible())
                showFixLeftDrawer(false);
        }
        else {
            if (QCL_ScreenUtil.isLandscapeMode(this) && willFixSlideMenuDisplayOnLandscapeMode())
                showFixLeftDrawer(true);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when initControl stopped before registering. That case is
            // logged and ignored.
            unregisterReceiver(mConnectionChangedReceiver);
        } catch (IllegalArgumentException e) {
            DebugLog.log(e);
        }
    }

    /**
     * Locks the left drawer closed exactly when dimming is turned on.
     */
    public boolean enableSystemBarDimmedMode(boolean enabled, boolean showHomeAsUpEnabled) {
        if (isSystemBarDimmedModeEnabled() == enabled)
            return true;

        return enableSystemBarDimmedMode(enabled, enabled, showHomeAsUpEnabled);
    }

    /**
     * Steps run in order: dim or undim, lock or unlock the overlay drawer, then set the action bar
     * icons. Undimming restores the saved up icon and shows the drawer toggle only while the fixed
     * drawer is hidden.
     */
    public boolean enableSystemBarDimmedMode(boolean enabled, boolean leftDrawerClosedLocked, boolean showHomeAsUpEnabled) {
        if (isSystemBarDimmedModeEnabled() == enabled)
            return true;

        if (enableSystemBarDimmedMode(enabled) == false)
            return false;

        lockLeftDrawerClosed(leftDrawerClosedLocked);

        if (enabled) {
            setActionBarDisplayHomeAsUpEnabled(showHomeAsUpEnabled);

            if (leftDrawerClosedLocked)
                setActionBarDisplayHomeAsDrawerToggleEnabled(false);
        }
        else {
            setActionBarDisplayHomeAsUpEnabled(mPrevShowHomeAsUpIcon);
            setActionBarDisplayHomeAsDrawerToggleEnabled(!isFixLeftDrawerVisible());
        }

        return true;
    }

    @Override
    public boolean showFixLeftDrawer(boolean show) {
        // Returns false without changing anything when the fixed menu may not be controlled on
        // this device.
        if (canControlFixedSlideMenu() == false)
            return false;

        // The hamburger toggle is shown only while the fixed menu is hidden.
        setActionBarDisplayHomeAsDrawerToggleEnabled(!show);

        // Stays -1 unless visibility really changes. In that case it takes the first visible
        // position of the copy being hidden, e.g. 5 when showing the fixed menu while the overlay
        // list starts at item 5.
        int selectedItemPosition = -1;

        if (isFixLeftDrawerVisible() != show) {
            if (show)
                selectedItemPosition = mLeftSlideMenuFragment.getSlideMenuFirstVisiblePosition();
            else
                selectedItemPosition = mFixLeftSlideMenuFragment.getSlideMenuFirstVisiblePosition();
        }

        boolean ret = super.showFixLeftDrawer(show);

        // Scrolls the copy just shown to the last item, then to the captured position, so the
        // newly shown menu starts from the same first visible row.
        if (selectedItemPosition != -1) {
            if (show) {
                mFixLeftSlideMenuFragment.smoothSlideMenuScrollToPosition(mFixLeftSlideMenuFragment.getSlideMenuItemCount() - 1);
                mFixLeftSlideMenuFragment.smoothSlideMenuScrollToPosition(selectedItemPosition);
            }
            else {
                mLeftSlideMenuFragment.smoothSlideMenuScrollToPosition(mLeftSlideMenuFragment.getSlideMenuItemCount() - 1);
                mLeftSlideMenuFragment.smoothSlideMenuScrollToPosition(selectedItemPosition);
            }
        }

        return ret;
    }

    /**
     * Setup runs in order: status-bar padding on both views, standard items, the stored refresh
     * mode, then fixed-menu handling. It always returns true.
     */
    private boolean onSlideMenuFragmentReady() {
        if (QCL_ScreenUtil.isStatusBarTranslucentEnabled(this)) {
            QCL_ScreenUtil.addPaddingForStatusBarHeight(this, mLeftSlideMenuFragment.getFragmentView(), true);
            QCL_ScreenUtil.addPaddingForStatusBarHeight(this, mFixLeftSlideMenuFragment.getFragmentView(), true);
        }

        addStandardSlideMenuItems();

        enableSlideMenuRefreshMode(isSlideMenuRefreshModeEnabled());

        if (canControlFixedSlideMenu()) {
            enableRelayoutActionMode(true);

            // This pins the menu even in portrait, but screenOrientation at the end re-checks the
            // orientation and hides it again there.
            if (willFixSlideMenuDisplayOnLandscapeMode())
                showFixLeftDrawer(true);
        }

        if (mActionBar != null)
            mActionBar.setDisplayShowHomeEnabled(false);

        setActionBarDisplayHomeAsDrawerToggleEnabled(true);

        screenOrientation();
        return true;
    }


    /**
     * True only when both copies exist and each reports ready. Refresh mode and fixed-display
     * changes wait on this check.
     */
    private boolean isSlideMenuFragmentReady() {
        if (mLeftSlideMenuFragment == null || mFixLeftSlideMenuFragment == null)
            return false;

        return (mLeftSlideMenuFragment.isReady() && mFixLeftSlideMenuFragment.isReady());
    }


    public void redrawSlideMenuItems() {
        mLeftSlideMenuFragment.redrawSlideMenuItems();
        mFixLeftSlideMenuFragment.redrawSlideMenuItems();
    }

    /**
     * Answered from the left copy alone, since every insert and removal is applied to both copies.
     */
    public SlideMenuItem getSlideMenuItemSelected() {
        return mLeftSlideMenuFragment.getSlideMenuItemSelected();
    }

    public SlideMenuItem getSlideMenuItemFromId(int id) {
        return mLeftSlideMenuFragment.getSlideMenuItemFromId(id);
    }

    public SlideMenuItemInfo getSlideMenuItemInfoFromId(int id) {
        return mLeftSlideMenuFragment.getSlideMenuItemInfoFromId(id);
    }


    /**
     * Only the left copy records the selection; the fixed copy is redrawn to show it.
     */
    public void setSlideMenuItemSelected(int id) {
        mLeftSlideMenuFragment.setSlideMenuItemSelected(id);
        mFixLeftSlideMenuFragment.redrawSlideMenuItems();
    }

    public void clearSlideMenuItemSelected() { mLeftSlideMenuFragment.clearSlideMenuItemSelected(); }

    /**
     * An exception in any setter is printed, and the remaining setters are skipped.
     */
    public void setAccountInfo(int accountIconResId, String accountTitle, String accountSubtitle) {
        try {
            setAccountIconResId(accountIconResId);
            setAccountTitleInfo(accountTitle);
            setAccountSubtitleInfo(accountSubtitle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Values of 0 or below are ignored. The icon views are looked up in the drawer container
     * fragments, not in the slide menu fragments.
     */
    public void setAccountIconResId(int accountIconResId){
        if (accountIconResId > 0) {
            if (mLeftDrawerFragment != null) {
                ImageView iv = (ImageView) mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_iv_account_icon);
                if (iv != null)
                    iv.setImageResource(accountIconResId);
            }
            if (mFixLeftDrawerFragment != null) {
                ImageView iv = (ImageView) mFixLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_iv_account_icon);
                if (iv != null)
                    iv.setImageResource(accountIconResId);
            }

        }
    }
    /**
     * A null title leaves the views unchanged, while an empty string clears them.
     */
    public void setAccountTitleInfo(String accountTitle){
        if (accountTitle != null) {
            if (mLeftDrawerFragment != null) {
                TextView tv = (TextView) mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_account_title);
                if (tv != null)
                    tv.setText(accountTitle);
            }

            if (mFixLeftDrawerFragment != null) {
                TextView tv = (TextView) mFixLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_account_title);
                if (tv != null)
                    tv.setText(accountTitle);
            }
        }
    }

    public void showInstantBackupSwitchArea(boolean show, int setToState) {//0:default show instant, 1: backup
        // Any setToState other than 0 draws the backup state: right-hand background, instant text
        // in the disabled color and backup text white.
        if (mLeftDrawerFragment != null) {
            View view = mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_ll_online_backup_switch_container);
            if (view != null) {
                view.setVisibility(show ? View.VISIBLE : View.GONE);
            }
            if (show) {
                TextView tv1 = (TextView) mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_instant);
                tv1.setOnClickListener(mOnSwitchToInstantClickListener);
                TextView tv2 = (TextView) mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_backup);
                tv2.setOnClickListener(mOnSwitchToBackupClickListener);
                if (view != null) {
                    view.setBackgroundResource(setToState == 0 ? R.drawable.ic_sidemenu_left : R.drawable.ic_sidemenu_right);
                }
                if (tv1 != null) {
                    tv1.setTextColor(setToState == 0 ? Color.WHITE : getResources().getColor(R.color.qbu_color_slide_menu_text_disable));
                }
                if (tv2 != null) {
                    tv2.setTextColor(setToState == 0 ? getResources().getColor(R.color.qbu_color_slide_menu_text_disable) : Color.WHITE);
                }
            }
        }
        // The second copy of the switch is looked up in the fixed slide menu fragment rather than
        // the fixed drawer container.
        if (mFixLeftSlideMenuFragment != null) {
            View view = mFixLeftSlideMenuFragment.getFragmentView().findViewById(R.id.qbu_ll_online_backup_switch_container);
            if (view != null) {
                view.setVisibility(show?View.VISIBLE:View.GONE);
            }
            if (show) {
                TextView tv1 = (TextView) mFixLeftSlideMenuFragment.getFragmentView().findViewById(R.id.qbu_tv_instant);
                tv1.setOnClickListener(mOnSwitchToInstantClickListener);
                TextView tv2 = (TextView) mFixLeftSlideMenuFragment.getFragmentView().findViewById(R.id.qbu_tv_backup);
                tv2.setOnClickListener(mOnSwitchToBackupClickListener);
                if (view != null) {
                    view.setBackgroundResource(setToState == 0? R.drawable.ic_sidemenu_left: R.drawable.ic_sidemenu_right);
                }
                if (tv1 != null) {
                    tv1.setTextColor(setToState == 0? Color.WHITE : getResources().getColor(R.color.qbu_color_slide_menu_text_disable));
                }
                if (tv2 != null) {
                    tv2.setTextColor(setToState == 0 ? getResources().getColor(R.color.qbu_color_slide_menu_text_disable) : Color.WHITE);
                }
            }
        }
    }
    /**
     * Paints the instant state on both copies, then reports a synthetic QBU_SM_ITEM_INSTANT item
     * with empty strings. The return value is ignored, and no selection change or delayed
     * processing follows.
     */
    private View.OnClickListener mOnSwitchToInstantClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mLeftDrawerFragment != null) {
                View viewToggle = mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_ll_online_backup_switch_container);
                if (viewToggle != null) {
                    viewToggle.setBackgroundResource(R.drawable.ic_sidemenu_left);
                }
                TextView tv1 = (TextView) mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_instant);
                TextView tv2 = (TextView) mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_backup);
                if (tv1 != null) {
                    tv1.setTextColor(Color.WHITE);
                }
                if (tv2 != null) {
                    tv2.setTextColor(getResources().getColor(R.color.qbu_color_slide_menu_text_disable));
                }
            }
            if (mFixLeftSlideMenuFragment != null) {
                View viewToggle = mFixLeftSlideMenuFragment.getFragmentView().findViewById(R.id.qbu_ll_online_backup_switch_container);
                if (viewToggle != null) {
                    viewToggle.setBackgroundResource(R.drawable.ic_sidemenu_left);
                }
                TextView tv1 = (TextView) mFixLeftSlideMenuFragment.getFragmentView().findViewById(R.id.qbu_tv_instant);
                TextView tv2 = (TextView) mFixLeftSlideMenuFragment.getFragmentView().findViewById(R.id.qbu_tv_backup);
                if (tv1 != null) tv1.setTextColor(Color.WHITE);
                if (tv2 != null) tv2.setTextColor(getResources().getColor(R.color.qbu_color_slide_menu_text_disable));
            }

            SlideMenuItem item = new SlideMenuItem(QBU_SM_ITEM_INSTANT, "", "", false);
            onSlideMenuItemClick(item);
        }
    };

    /**
     * Mirror of the instant listener: paints the backup state on both copies, then reports a
     * synthetic QBU_SM_ITEM_BACKUP item.
     */
    private View.OnClickListener mOnSwitchToBackupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mLeftDrawerFragment != null) {
                View viewToggle = mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_ll_online_backup_switch_container);
                if (viewToggle != null) {
                    viewToggle.setBackgroundResource(R.drawable.ic_sidemenu_right);
                }
                TextView tv1 = (TextView) mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_instant);
                TextView tv2 = (TextView) mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_backup);
                if (tv1 != null) {
                    tv1.setTextColor(getResources().getColor(R.color.qbu_color_slide_menu_text_disable));
                }
                if (tv2 != null) {
                    tv2.setTextColor(Color.WHITE);
                }
            }
            if (mFixLeftSlideMenuFragment != null) {
                View viewToggle = mFixLeftSlideMenuFragment.getFragmentView().findViewById(R.id.qbu_ll_online_backup_switch_container);
                if (viewToggle != null) {
                    viewToggle.setBackgroundResource(R.drawable.ic_sidemenu_right);
                }
                TextView tv1 = (TextView) mFixLeftSlideMenuFragment.getFragmentView().findViewById(R.id.qbu_tv_instant);
                TextView tv2 = (TextView) mFixLeftSlideMenuFragment.getFragmentView().findViewById(R.id.qbu_tv_backup);
                if (tv1 != null) tv1.setTextColor(getResources().getColor(R.color.qbu_color_slide_menu_text_disable));
                if (tv2 != null) tv2.setTextColor(Color.WHITE);
            }

            SlideMenuItem item = new SlideMenuItem(QBU_SM_ITEM_BACKUP, "", "", false);
            onSlideMenuItemClick(item);
        }
    };

    /**
     * Null leaves the subtitle unchanged. Both drawer container fragments are updated.
     */
    public void setAccountSubtitleInfo(String accountSubtitle) {
        if (accountSubtitle != null) {
            TextView tv = (TextView) mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_account_subtitle);
            if (tv != null)
                tv.setText(accountSubtitle);
            tv = (TextView) mFixLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_account_subtitle);
            if (tv != null)
                tv.setText(accountSubtitle);
        }
    }

    /**
     * Appends: the index equals the current group count, the one position past the end that
     * insertSlideMenuItem accepts.
     */
    protected boolean addSlideMenuItem(SlideMenuItem item, boolean isSelectable) {
        return insertSlideMenuItem(mLeftSlideMenuFragment.getSlideMenuGroupItemCount(), item, isSelectable);
    }

    protected boolean addSlideMenuItem(SlideMenuItem item, List<SlideMenuItem> child, boolean isSelectable) {
        return insertSlideMenuItem(mLeftSlideMenuFragment.getSlideMenuGroupItemCount(), item, child, isSelectable);
    }

    protected boolean insertSlideMenuItem(int index, SlideMenuItem item, boolean isSelectable) {
        return insertSlideMenuItem(index, item, null, isSelectable);
    }

    protected boolean insertSlideMenuItem(int index, SlideMenuItem item, List<SlideMenuItem> child, boolean isSelectable) {
        // Valid positions run from 0 to the group count inclusive, so inserting at the count
        // appends. An out-of-range index or a null item returns false before either copy changes.
        if (index < 0 || index > mLeftSlideMenuFragment.getSlideMenuGroupItemCount())
            return false;

        if (item == null)
            return false;

        List<SlideMenuItemInfo> subItems = null;

        // Consecutive children of type 1 are packed four to a SlideMenuFourSplitItem. For types
        // [1,1,1,1,1,0,1] this gives a full pack, a pack of one (flushed by the 0), the normal
        // item, and a final pack of one.
        if(child != null && child.size() > 0) {
            subItems = new ArrayList<>();

            SlideMenuFourSplitItem splitItem = null;

            for (int index2 = 0; index2 < child.size(); index2++) {
                SlideMenuItem subItem = child.get(index2);

                // item type 1: four-split item
                if (subItem.mItemType == 1) {
                    if (splitItem == null)
                        splitItem = new SlideMenuFourSplitItem();

                    splitItem.add(subItem);

                    // A full pack of four is closed, so the next type-1 child starts a new one.
                    if (splitItem.itemCount() >= 4) {
                        subItems.add(new SlideMenuItemInfo(1, splitItem));
                        splitItem = null;
                    }
                }
                else {
                    // A normal child ends any partial pack first, so the order of children is
                    // kept.
                    if (splitItem != null) {
                        subItems.add(new SlideMenuItemInfo(1, splitItem));
                        splitItem = null;
                    }

                    subItems.add(new SlideMenuItemInfo(subItem));
                }
            }

            //補完最後一次的4合1
            if (splitItem != null)
                subItems.add(new SlideMenuItemInfo(1, splitItem));
        }

        // A null or empty child list gives a group with no children, which the toggle listener
        // will not expand.
        boolean hasChild = (subItems != null && subItems.size() > 0);
        SlideMenuGroupItemInfo group = new SlideMenuGroupItemInfo(hasChild, 0, item, isSelectable);

        // The same group and child list objects go to both copies, keeping their positions equal.
        mLeftSlideMenuFragment.insertSlideMenuItem(index, group, subItems);
        mFixLeftSlideMenuFragment.insertSlideMenuItem(index, group, subItems);

        return true;
    }

    protected void sortSlideMenuItem(Comparator<Object> comparator) {
        mLeftSlideMenuFragment.sortGroupItem(comparator);
        mFixLeftSlideMenuFragment.sortGroupItem(comparator);
    }


    protected void removeSlideMenuItemById(int id) {
        mLeftSlideMenuFragment.removeSlideMenuItemById(id);
        mFixLeftSlideMenuFragment.removeSlideMenuItemById(id);
        // Removing the logout id also hides the iconified logout button on both copies.
        if (id == QBU_SM_ITEM_LOGOUT && mLeftSlideMenuFragment!=null && mFixLeftSlideMenuFragment!=null) {
            mLeftSlideMenuFragment.showLogoutBtn(false);
            mFixLeftSlideMenuFragment.showLogoutBtn(false);
        }
    }

    protected void removeSlideMenuGroupItem(int groupIndex) {
        mLeftSlideMenuFragment.removeSlideMenuGroupItem(groupIndex);
        mFixLeftSlideMenuFragment.removeSlideMenuGroupItem(groupIndex);
    }

    protected void removeSlideMenuChildItem(int groupIndex, int childIndex) {
        mLeftSlideMenuFragment.removeSlideMenuChildItem(groupIndex, childIndex);
        mFixLeftSlideMenuFragment.removeSlideMenuChildItem(groupIndex, childIndex);
    }


    protected void removeAllSlideMenuItems() {
        mLeftSlideMenuFragment.removeAllSlideMenuItems();
        mFixLeftSlideMenuFragment.removeAllSlideMenuItems();
    }

    /**
     * Each supported standard item is appended after any items already present, in the order of
     * the array.
     */
    private void addStandardSlideMenuItems() {
        //0: manage shared link, 1: background task, 2: download folder, 3: settings, 4: about, 5: contact support, 6: logout
        int[] itemIdArray = new int[] {QBU_SM_ITEM_MANAGE_SHARED_LINK, QBU_SM_ITEM_BACKGROUND_TASK, QBU_SM_ITEM_DOWNLOAD_FOLDER,
                QBU_SM_ITEM_SETTINGS, QBU_SM_ITEM_ABOUT, QBU_SM_ITEM_CONTACT_SUPPORT, QBU_SM_ITEM_LOGOUT};

        for (int index = 0; index < itemIdArray.length; index++) {
            if (isSlideMenuGroupItemSupported(itemIdArray[index]))
                addStandardSlideMenuItem(itemIdArray[index]);
        }
    }

    private void addStandardSlideMenuItem(int id) {
        int titleId = -1;

        // Ids without a standard title are ignored.
        switch (id) {
            case QBU_SM_ITEM_MANAGE_SHARED_LINK:
                titleId = R.string.qbu_manage_shared_link;
                break;
            case QBU_SM_ITEM_BACKGROUND_TASK:
                titleId = R.string.qbu_background_task;
                break;
            case QBU_SM_ITEM_DOWNLOAD_FOLDER:
                titleId = R.string.qbu_download_folder;
                break;
            case QBU_SM_ITEM_SETTINGS:
                titleId = R.string.settings;
                break;
            case QBU_SM_ITEM_ABOUT:
                titleId = R.string.qbu_help_and_feedback;
                break;
            case QBU_SM_ITEM_CONTACT_SUPPORT:
                titleId = R.string.contact_support;
                break;
            case QBU_SM_ITEM_LOGOUT:
                titleId = R.string.logout;
                break;
            default:
                return;
        }

        SlideMenuItem item = new SlideMenuItem(id, getResources().getString(titleId));

        // With the default isShowIconifiedLogout of true, logout appears only as the icon button
        // and no list row is added. With false, the button is hidden and a normal row is added.
        if (item.mId == QBU_SM_ITEM_LOGOUT) {
            boolean showIconifiedLogoutOnly = isShowIconifiedLogout();
            if (mLeftSlideMenuFragment!=null && mFixLeftSlideMenuFragment!=null) {
                mLeftSlideMenuFragment.showLogoutBtn(showIconifiedLogoutOnly);
                mFixLeftSlideMenuFragment.showLogoutBtn(showIconifiedLogoutOnly);
            }

            if (showIconifiedLogoutOnly) {
                return;
            }
        }
        addSlideMenuItem(item, true);
    }



    public int getSlideMenuGroupItemCount() {
        return mLeftSlideMenuFragment.getSlideMenuGroupItemCount();
    }

    /**
     * The left copy is changed first. If it fails, the fixed copy is left alone; otherwise the
     * result is the fixed copy's.
     */
    public boolean expandSlideMenuGroupItem(int groupIndex, boolean state) {

        if (mLeftSlideMenuFragment.expandSlideMenuGroupItem(groupIndex, state) == false)
            return false;
        return mFixLeftSlideMenuFragment.expandSlideMenuGroupItem(groupIndex, state);
    }

    public void expandAllSlideMenuGroupItem(boolean state) {
        // The count comes from the left copy and is applied to both through
        // expandSlideMenuGroupItem.
        int groupCount = getSlideMenuGroupItemCount();

        for (int index = 0; index < groupCount; index++)
            expandSlideMenuGroupItem(index, state);
    }

    /**
     * In dimmed mode, the toggle simply follows the drawer lock. Otherwise the fixed menu is
     * pinned only in landscape with the flag on, and the toggle shows while it is hidden. Example:
     * large screen, flag on, portrait gives showFixLeftDrawer(false) and an enabled toggle.
     */
    protected void screenOrientation() {
        if (isSystemBarDimmedModeEnabled()) {
            setActionBarDisplayHomeAsDrawerToggleEnabled(!isLeftDrawerClosedLocked());
        }
        else {
            if (canControlFixedSlideMenu()) {
                boolean needShowFixDrawer = (willFixSlideMenuDisplayOnLandscapeMode() && QCL_ScreenUtil.isLandscapeMode(this));
                showFixLeftDrawer(needShowFixDrawer);
            }

            setActionBarDisplayHomeAsDrawerToggleEnabled(!isFixLeftDrawerVisible());
        }
    }

    public boolean isSlideMenuRefreshModeEnabled() {
        return mIsSlideMenuRefreshModeEnabled;
    }

    /**
     * The flag is kept even when the fragments are not ready; onSlideMenuFragmentReady applies it
     * later.
     */
    public void enableSlideMenuRefreshMode(boolean enabled) {
        mIsSlideMenuRefreshModeEnabled = enabled;

        if (isSlideMenuFragmentReady() == false)
            return;

        mLeftSlideMenuFragment.enableSlideMenuRefresh(enabled, mOnSwipeRefresh);
        mFixLeftSlideMenuFragment.enableSlideMenuRefresh(enabled, mOnSwipeRefresh);
    }

    public boolean willFixSlideMenuDisplayOnLandscapeMode() {
        return mWillFixSlideMenuDisplayOnLandscapeMode;
    }

    /**
     * The flag is applied at once only when the fragments are ready and the screen is landscape.
     * Otherwise it takes effect at the next screenOrientation call.
     */
    public void displayFixSlideMenuOnLandscapeMode(boolean willFixSlideMenuDisplayOnLandscapeMode) {
        mWillFixSlideMenuDisplayOnLandscapeMode = willFixSlideMenuDisplayOnLandscapeMode;

        if (isSlideMenuFragmentReady() == false)
            return;

        if (QCL_ScreenUtil.isLandscapeMode(this))
            screenOrientation();
    }

    /**
     * A pull gesture starts the animation on both copies and then asks the subclass to reload the
     * menu content.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnSwipeRefresh = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            startSlideMenuRefreshAnimation(true);
            onAskToRefreshSlideMenuContent();
        }
    };

    /**
     * Does nothing while refresh mode is off, so the two copies are never animated without a
     * refresh listener.
     */
    public void startSlideMenuRefreshAnimation(boolean startRefresh) {
        if (isSlideMenuRefreshModeEnabled() == false)
            return;

        mLeftSlideMenuFragment.startSlideMenuRefreshAnimation(startRefresh);
        mFixLeftSlideMenuFragment.startSlideMenuRefreshAnimation(startRefresh);
    }

    private View.OnClickListener mOnSlideMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each row's tag carries its SlideMenuItemInfo. Untagged views are ignored.
            SlideMenuItemInfo object = (SlideMenuItemInfo) view.getTag();
            if (object == null)
                return;

            SlideMenuItem item = null;
            int indexSelected = 0;


            // info type 0: normal item, otherwise a four-split item
            if (object instanceof SlideMenuGroupItemInfo || object.getType() == 0) {
                item = (SlideMenuItem) object.getItemAttached();
            }
            else {
                // For a four-split row, the tapped cell's view id gives the index 0 to 3. Any
                // other id is ignored.
                int viewId = view.getId();

                if (viewId == R.id.qbu_tv_item_1)
                    indexSelected = 0;
                else if (viewId == R.id.qbu_tv_item_2)
                    indexSelected = 1;
                else if (viewId == R.id.qbu_tv_item_3)
                    indexSelected = 2;
                else if (viewId == R.id.qbu_tv_item_4)
                    indexSelected = 3;
                else
                    return;

                item = ((SlideMenuFourSplitItem) object.getItemAttached()).get(indexSelected);
            }

            // Tapping the entry already selected, with the same cell index, returns before any
            // callback or delayed processing.
            SlideMenuItemInfo selected = mLeftSlideMenuFragment.getSlideMenuItemInfoSelected();

            if (object != null && object == selected && selected.getIndexSelected() == indexSelected)
                return;

            // A non-selectable group reports the click but leaves the overlay drawer open and the
            // selection unchanged.
            if ((object instanceof SlideMenuGroupItemInfo) && ((SlideMenuGroupItemInfo) object).canBeSelected() == false) {
                onSlideMenuItemClick(item);
            }
            else {
                if (isLeftDrawerOpened())
                    openLeftDrawer(false);

                // The overlay drawer is closed first. The selection moves only when the subclass
                // returns true.
                if (onSlideMenuItemClick(item)) {
                    mLeftSlideMenuFragment.slideMenuItemSelectChanged(object, indexSelected);
                    mFixLeftSlideMenuFragment.redrawSlideMenuItems();
                }
            }

            // Run the follow-up processing after the click, delayed unless the fixed menu is shown in landscape
            if (mSlideMenuClickProcessDelay == null)
                mSlideMenuClickProcessDelay = new Handler();
            else {
                // Drops any pending delayed processing, so rapid clicks process only the last
                // item.
                mSlideMenuClickProcessDelay.removeCallbacksAndMessages(null);
            }
            // Captured as final for the Runnable.
            final SlideMenuItem finalItem = item;

            // Uses the flag and the orientation, not the actual drawer state: in landscape with
            // the flag on, processing is posted for the next loop turn; otherwise it waits 300 ms.
            if (mWillFixSlideMenuDisplayOnLandscapeMode && QCL_ScreenUtil.isLandscapeMode(QBU_MainFrameWithSlideMenu.this)) {
                mSlideMenuClickProcessDelay.post(new Runnable() {
                    @Override
                    public void run() {
                        processDelaySlideMenuClick(finalItem);
                    }
                });
            }
            else
                mSlideMenuClickProcessDelay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processDelaySlideMenuClick(finalItem);
                    }
                }, QBU_SM_CLICKPROCESS_DELAY_TIME);
        }
    };

    /**
     * Handles the button inside a row. Only group rows and type-0 rows are handled, and the item's
     * mBtnId is passed on.
     */
    private View.OnClickListener mOnSlideMenuItemButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SlideMenuItemInfo object = (SlideMenuItemInfo) view.getTag();

            if (object == null)
                return;

            int type = object.getType();

            if (object instanceof SlideMenuGroupItemInfo || type == 0) {
                final SlideMenuItem item = (SlideMenuItem) object.getItemAttached();
                if (item == null)
                    return;

                onSlideMenuItemButtonClick(item, item.mBtnId);
            }
        }
    };

    /**
     * Builds a fresh logout item when logout is supported, reports it, then always waits the full
     * delay before processing. The menu selection is not changed.
     */
    private View.OnClickListener mLogoutIconBtnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(isSlideMenuGroupItemSupported(QBU_SM_ITEM_LOGOUT) == false)
                return;
            final SlideMenuItem item = new SlideMenuItem(QBU_SM_ITEM_LOGOUT, getString(R.string.logout));
            onSlideMenuItemClick(item);

            if (mSlideMenuClickProcessDelay == null)
                mSlideMenuClickProcessDelay = new Handler();
            else {
                mSlideMenuClickProcessDelay.removeCallbacksAndMessages(null);
            }
            mSlideMenuClickProcessDelay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processDelaySlideMenuClick(item);
                }
            }, QBU_SM_CLICKPROCESS_DELAY_TIME);
        }
    };

    /**
     * Starts from the host, then prefers a non-empty last connect address. A null server gives an
     * empty string.
     */
    protected String getCurrentDisplayConnect(QCL_Server mCurrentServer) {
        String curConnectAddr = "";
        if (mCurrentServer != null)
            curConnectAddr = mCurrentServer.getHost();
        try {
            if (null != mCurrentServer && mCurrentServer.getLastConnectAddr() != null && !mCurrentServer.getLastConnectAddr().isEmpty()) {
                curConnectAddr = mCurrentServer.getLastConnectAddr();
                if (curConnectAddr != null && !curConnectAddr.isEmpty()) {
                    // The loopback address is shown as the str_connect_via_cloudlink text instead.
                    if (curConnectAddr.equals("127.0.0.1")) {
                        curConnectAddr = getString(R.string.str_connect_via_cloudlink);
                    } else {
                        // When isTVRemoteByAuto and isTASDevice both hold, QCL_Server.QTS_HOST is
                        // shown as QCL_BoxServerUtil.QTS_HOSTIP.
                        if (mCurrentServer.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()) {
                            if (curConnectAddr.equals(QCL_Server.QTS_HOST)) {
                                curConnectAddr = QCL_BoxServerUtil.QTS_HOSTIP;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            // On an exception, the address assigned before the failure is returned.
            DebugLog.log(e);
        }
        return curConnectAddr;
    }
    /**
     * Expands or collapses a group on both copies at the same position, which is looked up in the
     * left copy. Childless or unfound groups are ignored.
     */
    private View.OnClickListener mOnToggleGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final SlideMenuGroupItemInfo groupInfo = (SlideMenuGroupItemInfo) view.getTag();

            if (groupInfo.hasChild() == false)
                return;

            int index = mLeftSlideMenuFragment.getSlideMenuGroupItemPosition(groupInfo);

            if (index < 0)
                return;

            mLeftSlideMenuFragment.toggleExpandSlideMenuGroupItem(index);
            mFixLeftSlideMenuFragment.toggleExpandSlideMenuGroupItem(index);
        }
    };

    protected abstract int getItemBackgroundResId();
    protected abstract int getItemSelectedBackgroundResId();
    /**
     * Returning true lets the fixed menu be pinned on any screen, not only on large ones.
     */
    protected abstract boolean enableSlideMenuManualControl();
    /**
     * Compared with the unique ID of the server in each connection-changed broadcast.
     */
    protected abstract String getCurrentServerUniqueID();

    /**
     * Default true: logout is offered as the icon button instead of a list row.
     */
    protected boolean isShowIconifiedLogout() {
        return true;
    }

    /**
     * Decides which standard items are added and whether the logout icon reacts.
     */
    protected abstract boolean isSlideMenuGroupItemSupported(int id);
    /**
     * Runs after the click delay, after onSlideMenuItemClick and after any drawer closing.
     */
    protected void processDelaySlideMenuClick(SlideMenuItem item) {}
    /**
     * Returning true lets a selectable item become the selected menu entry.
     */
    protected abstract boolean onSlideMenuItemClick(SlideMenuItem item);
    protected void onSlideMenuItemButtonClick(SlideMenuItem item, int buttonId) {}
    protected void onAskToRefreshSlideMenuContent() {}
    public void showIconFiedLogout(boolean showLogoutIcon){}
}
