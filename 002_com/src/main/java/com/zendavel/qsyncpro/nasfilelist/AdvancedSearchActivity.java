/*
 * Hosts the advanced search screen inside the shared drawer activity. Main-frame setup turns on
 * the global advanced-search flag in CommonResource, creates photo, audio and video player
 * managers for the selected server, clears stored search info, sets up the action bar with an up
 * button and title, and places a new AdvancedSearchFragment in the main container. The flag is
 * cleared again in onDestroy, so it is on only while this activity exists. Opening or closing the
 * drawer only invalidates the options menu so it is rebuilt for the new drawer state.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;

public class AdvancedSearchActivity extends CommonDrawerActivity implements
		DrawerLayout.DrawerListener, AdvancedSearchFragment.Callbacks {
	public FragmentManager mFragmentManager;
	
	private AdvancedSearchFragment mAdvacneSearchFragment = null;
	private AdvancedSearchFileListFragment mAdvacneSearchListFragment = null;
	private Fragment mMainContent = null;
	private boolean mRestoreCurrentFolder = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean initMainFrameControl(Bundle savedInstanceState) {
		super.initMainFrameControl(savedInstanceState);
		
		// Set here and cleared in onDestroy, so the advanced-search mode in CommonResource lasts
		// for this activity's lifetime.
		CommonResource.setInAdvancedSearchMode(true);
		
		mPhotoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "photo");
		mAudioPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "audio");
		mVideoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "video");
		// Clears search info kept in CommonResource so the new screen does not start with data
		// from an earlier search.
		CommonResource.cleanAdvancedSearchInfo();
		mFragmentManager = getSupportFragmentManager();
		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(R.string.advance_search);
		}
		mAdvacneSearchFragment = new AdvancedSearchFragment();
		changeGridViewNumColumns();
		replaceFragmentToMainContainer(mAdvacneSearchFragment);
		return true;
	}

	@Override
	protected void onDestroy() {
		// The mode flag is turned off before the superclass teardown runs.
		CommonResource.setInAdvancedSearchMode(false);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDrawerClosed(View arg0) {
		invalidateOptionsMenu();
	}

	@Override
	public void onDrawerOpened(View arg0) {
		invalidateOptionsMenu();
	}

	private void changeGridViewNumColumns() {
		int numColumns = getGridViewNumColumns();
		if (numColumns <= 0) {
			return;
		}
	}

	/**
	 * Picks a style by orientation and drawer setting and reads its numColumns. Portrait always
	 * uses the base style. In landscape the pinned-drawer style is chosen, or the drawer-closed
	 * style when PIN_THE_LEFT_PANEL is false. If the chosen style has no numColumns value, the
	 * result is 4.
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
		TypedArray ta = obtainStyledAttributes(resId,
				new int[] { android.R.attr.numColumns });
		int numColumns = ta.getInt(0, 4);
		// The TypedArray must be recycled after its value is read so it goes back to the
		// framework's pool.
		ta.recycle();
		return numColumns;
	}

	@Override
	protected boolean enableSlideMenuManualControl() {
		return true;
	}

	@Override
	protected String getCurrentServerUniqueID() {
		return null;
	}

	@Override
	public void onDrawerSlide(View arg0, float arg1) {

	}

	@Override
	public void onDrawerStateChanged(int arg0) {

	}

	@Override
	public void onStartSearch() {
	}
	@Override
	protected int getIdMainContentLayout() {
		return R.layout.activity_advance_search;
	}
}
