/*
 * Hosts the local download folder browser. Setup creates the photo, video and audio player
 * managers, finds the list fragment declared in the layout, sets up the action bar and sizes the
 * fragment's grid. If the launch intent has a non-empty "BrowseFolder" extra, it opens the
 * fragment at that folder. In that case onDestroy writes the fragment's restore path back into
 * CommonResource's current folder path. Key presses go to the fragment first, and configuration
 * changes recompute the grid's column count.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;

public class DownloadFolderActivity extends CommonDrawerActivity implements DrawerLayout.DrawerListener {

    private DownloadFolderFileListFragment mDownloadFolderFileListFragment = null;
    /**
     * True only when the activity was opened with a BrowseFolder extra. It decides whether
     * onDestroy restores the shared current folder path.
     */
    private boolean mRestoreCurrentFolder = false;

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_download_folder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);

        mPhotoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "photo");
        mVideoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "video");
        mAudioPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "audio");

        // The fragment comes from the layout by id, not from a transaction. Later uses such as key
        // handling and grid sizing check it for null.
        mDownloadFolderFileListFragment = (DownloadFolderFileListFragment) getSupportFragmentManager().findFragmentById(R.id.item_download_folder_list);

        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.localFolder);
        }

        changeGridViewNumColumns();

        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so the bundle is checked before
        // the lookup. A missing or empty value leaves the fragment at its default folder.
        String browsefolder = bundle != null ? bundle.getString("BrowseFolder") : null;
        if (browsefolder != null && browsefolder.length() > 0) {
            mDownloadFolderFileListFragment.setDefaultBrowseFolder(browsefolder);
            mRestoreCurrentFolder = true;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after the superclass teardown, and only when a BrowseFolder was supplied at launch.
        if (mDownloadFolderFileListFragment != null && mRestoreCurrentFolder) {
            CommonResource.setCurrentFolderPath(mDownloadFolderFileListFragment.getRestoreCurrentFolderPathLinkedList());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The column count depends on orientation, so it is recomputed whenever the configuration
        // changes.
        changeGridViewNumColumns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the key first. Returning true means the fragment consumed it;
        // otherwise the superclass handles it.
        boolean handled = false;
        if (mDownloadFolderFileListFragment != null) {
            handled = mDownloadFolderFileListFragment.keyDownEvent(keyCode, event);
        }

        if (!handled) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onDrawerClosed(View view) {
        invalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        invalidateOptionsMenu();
    }

    /**
     * Applies the style-derived column count to the fragment's grid. Non-positive counts are
     * ignored, and setNumColumns is called only when the value differs. Example: turning to
     * landscape with the left panel unpinned selects the drawer-closed style, and the grid changes
     * only if that style's count differs from its current one.
     */
    private void changeGridViewNumColumns() {
        int numColumns = getGridViewNumColumns();
        if (numColumns <= 0) {
            return;
        }

        if (mDownloadFolderFileListFragment != null && mDownloadFolderFileListFragment.mGridView != null) {
            if (mDownloadFolderFileListFragment.mGridView.getNumColumns() != numColumns) {
                mDownloadFolderFileListFragment.mGridView.setNumColumns(numColumns);
            }
        }
    }

    /**
     * Portrait always uses the base style. Landscape uses the pinned-drawer style, or the
     * drawer-closed style when PIN_THE_LEFT_PANEL is false. A style with no numColumns value
     * yields 4.
     */
    public int getGridViewNumColumns() {
        Configuration config = getResources().getConfiguration();
        int resId = R.style.DownloadFileListGridItemNumColumns;
        if (config.orientation != Configuration.ORIENTATION_PORTRAIT) {
            resId = R.style.DownloadFileListGridItemNumColumns_Landscape_PinLeftDrawer;
            if (!SystemConfig.PIN_THE_LEFT_PANEL) {
                resId = R.style.DownloadFileListGridItemNumColumns_Landscape_LeftDrawerClose;
            }
        }

        TypedArray ta = obtainStyledAttributes(resId, new int[]{android.R.attr.numColumns});
        int numColumns = ta.getInt(0, 4);
        // Recycling returns the TypedArray to the framework's pool once its single value has been
        // read.
        ta.recycle();
        return numColumns;
    }

    @Override
    protected boolean enableSlideMenuManualControl() {
        return true;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    protected String getCurrentServerUniqueID() {
        return null;
    }
}
