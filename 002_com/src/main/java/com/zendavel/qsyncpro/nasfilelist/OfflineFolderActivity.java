/*
 * Hosts offline browsing in a drawer activity whose main container holds one of two screens,
 * picked once during setup from the folder_sync_is_enabled shared preference. When it is true, the
 * container gets a pager with the offline file list and folder sync pages; otherwise it gets the
 * offline file list fragment alone. That same choice, kept in mIsFolderSyncEnabled, later decides
 * which container receives the Back key. Photo, video and audio player managers are set up for the
 * selected server. The list grid's column count is recomputed from style resources at setup and on
 * every configuration change.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;

@Deprecated
public class OfflineFolderActivity extends CommonDrawerActivity
{

	/**
	 * Set only on the non-sync path. The grid column adjustment reads its grid view, so on the
	 * pager path no column change is applied.
	 */
	private OfflineFolderFileListFragment mOfflineFolderFileListFragment = null;
    private OfflineFolderViewPager mOfflineFolderViewPager = null;
    /**
     * Set to true only when a non-empty BrowseFolder extra was applied as the starting folder.
     */
    private boolean mRestoreCurrentFolder = false;
    /**
     * Read once in initMainFrameControl. onKeyDown relies on it matching the container that was
     * placed.
     */
    private boolean mIsFolderSyncEnabled = false;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean initMainFrameControl(Bundle savedInstanceState) {

		super.initMainFrameControl(savedInstanceState);

		// Each media type gets its own manager for the selected server, stored in fields inherited
		// from the base activity.
		mPhotoPlayerManager = MediaPlayerManager.initialize(this, SelServer,  null, "photo");
		mVideoPlayerManager = MediaPlayerManager.initialize(this, SelServer,  null, "video");
		mAudioPlayerManager = MediaPlayerManager.initialize(this, SelServer,  null, "audio");

        mIsFolderSyncEnabled = mActivity.getSharedPreferences("qsync_preferences", 0).getBoolean("folder_sync_is_enabled", false);
		if (mIsFolderSyncEnabled) {
			// Reuses a pager that already exists instead of creating a second one.
			if (mOfflineFolderViewPager == null)
			{
				mOfflineFolderViewPager = new OfflineFolderViewPager();
			}

            replaceFragmentToMainContainer(mOfflineFolderViewPager);
		} else {
            if (mOfflineFolderFileListFragment == null)
            {
                mOfflineFolderFileListFragment = new OfflineFolderFileListFragment();
            }
            replaceFragmentToMainContainer(mOfflineFolderFileListFragment);


            // A missing, null or empty BrowseFolder extra leaves the list at its default folder; a
            // non-empty one becomes the starting folder.
            Bundle tempData = getIntent().getExtras();
            String tempBrowseFolder = tempData != null ? tempData.getString("BrowseFolder") : null;
            if (tempBrowseFolder != null && tempBrowseFolder.length() > 0) {
                mOfflineFolderFileListFragment.setDefaultBrowseFolder(tempBrowseFolder);
                mRestoreCurrentFolder = true;
            }
        }

        changeGridViewNumColumns();

		setActionBarDisplayHomeAsUpEnabled(true);
        setActionBarTitle(R.string.offline_browsing);

		lockLeftDrawerClosed(true);
		return true;
	}

	@Override
	protected int getIdMainContentLayout() {
		return R.layout.activity_offline_folder;
	}
	@Override
	protected int getIdMainContainerView() {
		return R.id.item_offline_folder_list;
	}

    @Override
    protected String getCurrentServerUniqueID() {
        // No server ID is reported for this screen; null is returned in every case.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        changeGridViewNumColumns();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only Back goes to whichever container was placed, and the event counts as consumed only
        // if that container reports it handled the key. Other keys keep their normal action.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (mIsFolderSyncEnabled) {
            if (mOfflineFolderViewPager != null && mOfflineFolderViewPager.processBackPressed()) {
                return true;
            }
        } else {
            if (mOfflineFolderFileListFragment != null && mOfflineFolderFileListFragment.processBackPressed()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
	}

	/**
	 * Applies the column count for the current orientation to the file list grid.
	 */
	private void changeGridViewNumColumns() {
		int cols_n = getGridViewNumColumns();
		// A non-positive count from the style is ignored, and the grid is left as it is.
		if(cols_n <= 0)
			return;

		// The grid may not exist yet if the fragment's view has not been created. Setting the same
		// count again is skipped.
		if (mOfflineFolderFileListFragment != null && mOfflineFolderFileListFragment.mGridView != null) {
            if (mOfflineFolderFileListFragment.mGridView.getNumColumns() != cols_n)
                mOfflineFolderFileListFragment.mGridView.setNumColumns(cols_n);
        }
	}

	/**
	 * Portrait uses one style; landscape uses the pinned-drawer style when
	 * SystemConfig.PIN_THE_LEFT_PANEL is set and the closed-drawer style otherwise. Only
	 * numColumns is read, with 4 as the default when the chosen style does not define it. For
	 * example, landscape with the panel pinned and no value in that style gives 4.
	 */
	public int getGridViewNumColumns() {
		int resource_id = 0;
		int attriId[] = new int[] { android.R.attr.numColumns};
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			resource_id = R.style.DownloadFileListGridItemNumColumns;
		} else if(SystemConfig.PIN_THE_LEFT_PANEL) {
			resource_id = R.style.DownloadFileListGridItemNumColumns_Landscape_PinLeftDrawer;
		} else {
			resource_id = R.style.DownloadFileListGridItemNumColumns_Landscape_LeftDrawerClose;
		}
		TypedArray typedarray = OfflineFolderActivity.this.obtainStyledAttributes(resource_id, attriId);
		int col_num = typedarray.getInt(0, 4);
		// The typed array is recycled right after the read, as Android requires for
		// obtainStyledAttributes results.
		typedarray.recycle();
		return col_num;
	}

    @Override
    protected boolean enableSlideMenuManualControl() {
        return true;
    }
}
