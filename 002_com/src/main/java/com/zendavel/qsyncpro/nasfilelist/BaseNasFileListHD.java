/*
 * Base drawer activity for the file list screens. It holds the item list and drawer folder list
 * views, media player manager fields, and a handler that passes messages back to the activity.
 * setItemFolderSelected checks the same index in both lists. ensureItemVisible scrolls a list so
 * its checked row is on screen, and an MSG_ORIENTATION_CHANGED message triggers that scroll. A
 * static foreground flag is changed in onStop and onRestart, along with SyncFileManager's
 * connection check thread. onDestroy drops pending orientation messages and deinitializes the
 * three player managers.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;

public class BaseNasFileListHD extends CommonDrawerActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ItemFolderListAdapter.OnMenuItemClickListener {

    /**
     * Static switch. When true, initMainFrameControl turns on the action bar's home-as-up button
     * for every instance.
     */
    public static boolean SUPPORT_ACTION_HOME_KEY_TO_FINISH;

    /**
     * Message code handled in handleMessage. It scrolls the checked row of one list into view.
     */
    protected final int MSG_ORIENTATION_CHANGED = 100;
    protected final int TIMEOUT_ORIENTATION_CHANGED = 250;
    protected boolean mHasLeftDrawerContainer = false;    //has left drawer container in current layout

    protected boolean mDisplayHomeAsUpEnabled = false;
    protected boolean mHomeAsUpIndicator = false;
    protected ListView mItemFolderListView = null;

    protected MediaPlayerManager mVideoPlayerManager = null;
    protected MediaPlayerManager mAudioPlayerManager = null;
    protected MediaPlayerManager mPhotoPlayerManager = null;
    protected View mDrawerNasListView = null;
    protected ListView mDrawerFolderListView = null;
    protected boolean mChromecastConnected = false;

    /**
     * Static, so it is shared by every instance. It starts true because onRestart is not called on
     * a first launch. Only onStop and onRestart in this class change it.
     */
    private static boolean isActivityForeground = true;

    protected MsgHandler mMsgHandler = null;

    /**
     * Static nested handler that keeps an explicit activity reference and passes each message to
     * the activity's private handleMessage.
     */
    private static class MsgHandler extends Handler {
        private BaseNasFileListHD mNasFileListHD = null;

        public MsgHandler(BaseNasFileListHD nasFileListHD) {
            mNasFileListHD = nasFileListHD;
        }

        @Override
        public void handleMessage(Message msg) {
            mNasFileListHD.handleMessage(msg);
        }
    }

    protected int mOrientation = 0;    //current screen orientation

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_nas_file_list;
    }

    @Override
    protected int getIdMainContainerView() {
        return R.id.item_folder_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);

        // The handler exists only once this setup has run. Before that mMsgHandler is null, which
        // is why onDestroy checks it.
        mMsgHandler = new MsgHandler(this);

        mActionBar = getSupportActionBar();
        if (mActionBar != null && SUPPORT_ACTION_HOME_KEY_TO_FINISH) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityForeground = false;
        DebugLog.log("191227 - onStop Activity");
        // Stopping passes true to the connection check setting, and onRestart passes false. The
        // two calls must stay paired with the foreground flag.
        SyncFileManager.getInstance(mActivity).setTUTKConnectionCheckThread(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isActivityForeground = true;
        DebugLog.log("191227 - onRestart Activity");
        SyncFileManager.getInstance(mActivity).setTUTKConnectionCheckThread(false);
    }

    public static boolean isActivityForeground() {
        return isActivityForeground;
    }

    @Override
    protected void onDestroy() {
        // Any exception from the superclass teardown or from deinitialization is printed, not
        // thrown. If super.onDestroy throws, the later cleanup steps are skipped.
        try {
            super.onDestroy();

            if (mMsgHandler != null) {
                // Drops queued orientation messages so the handler does not call into this
                // activity after it is destroyed.
                mMsgHandler.removeMessages(MSG_ORIENTATION_CHANGED);
            }

            // These type keys must match the strings the subclasses pass to
            // MediaPlayerManager.initialize.
            MediaPlayerManager.deInitialize("photo");
            MediaPlayerManager.deInitialize("audio");
            MediaPlayerManager.deInitialize("video");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {

    }

    @Override
    public boolean onMenuItemLongClick(AdapterView<?> adapterView, View view,
                                       int position, long id) {
        return false;
    }

    public void setItemFolderSelected(int startFolder) {
        setItemFolderSelected(startFolder, false);
    }

    public void setItemFolderSelected(int startFolder, boolean isScrollDrawer) {
        // Both lists share the one scroll flag.
        setItemFolderSelected(startFolder, isScrollDrawer, isScrollDrawer);
    }

    /**
     * A negative index always returns here. The upper bound is checked only against the drawer
     * list, and only if that list exists. Example: with 5 drawer rows, index 5 returns before
     * either list is touched.
     */
    public void setItemFolderSelected(int startFolder, boolean isScrollDrawer, boolean isScrollItem) {
        if (startFolder < 0 || (mDrawerFolderListView != null && startFolder >= mDrawerFolderListView.getCount())) {
            return;
        }

        if (mDrawerFolderListView != null) {
            mDrawerFolderListView.setItemChecked(startFolder, true);
            if (isScrollDrawer) {
                mDrawerFolderListView.setSelection(startFolder);
            }
        }

        if (mItemFolderListView != null) {
            mItemFolderListView.setItemChecked(startFolder, true);
            if (isScrollItem) {
                mItemFolderListView.setSelection(startFolder);
            }
        }
    }

    public void setItemFolderSelected(String sourcePath, boolean flag) {
    }

    /**
     * Counts a device as a tablet when its screen size class is LARGE or above. A low-density
     * (ldpi) display is still treated as not a tablet.
     */
    private boolean isTabletDevice(Context context) {
        boolean result = false;
        DebugLog.log("ScreenLayout="
                + (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
        result = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        if (result) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            DebugLog.log("densityDpi=" + metrics.densityDpi);
            if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
                result = false;
        }
        return result;
    }

    /**
     * A flag of 1 picks the drawer list; any other value picks the item list. handleMessage passes
     * the orientation, so portrait (ORIENTATION_PORTRAIT, 1) checks the drawer list and landscape
     * checks the item list.
     */
    protected void ensureItemVisible(int flimFlag) {
        ListView activeList = (flimFlag == 1) ? mDrawerFolderListView : mItemFolderListView;
        if (activeList != null) {
            ensureItemVisible(activeList, activeList.getCheckedItemPosition());
        }
    }

    private void ensureItemVisible(ListView listView, int position) {
        if (listView == null) {
            return;
        }

        // Covers an out-of-range position, including -1 (INVALID_POSITION) when no row is checked.
        if (position < 0 || position >= listView.getCount()) {
            return;
        }

        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        // A row above the visible window is scrolled straight to the top.
        if (position < firstVisible) {
            listView.setSelection(position);
        } else if (position >= lastVisible) {
            listView.setSelection(position + 1 - (lastVisible - firstVisible));
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ORIENTATION_CHANGED:
                // The orientation is read when the message runs, not when it was posted.
                int orientation = getResources().getConfiguration().orientation;
                ensureItemVisible(orientation);
                break;
        }
    }

    @Override
    public void onMenuItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
        // Menu clicks reuse the item-click path. The base onItemClick is empty, so the behaviour
        // comes from subclass overrides.
        onItemClick(adapterView, view, position, id);
    }

    public void addItemFolders(List<FileItem> itemArray) {
    }

    @Override
    protected boolean enableSlideMenuManualControl() {
        return true;
    }

    @Override
    protected String getCurrentServerUniqueID() {
        return null;
    }
}
