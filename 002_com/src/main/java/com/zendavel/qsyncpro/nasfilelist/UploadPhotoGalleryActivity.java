/*
 * Hosts a gallery picker for upload as a stack of UploadPhotoGalleryFragment instances in the main
 * container. onCreate takes the target server from the "server" extra and builds the first
 * fragment, which initMainFrameControl places into the container. Fragments report back through
 * the shared mActivityCallback: goToSelectFolder adds a new fragment for a gallery bucket, and
 * jumpToSelectFolder pops a given number of levels. It also implements IDrawerSetInfo, mostly with
 * empty bodies, and keeps the server as its main shared state.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;
import java.util.LinkedList;

public class UploadPhotoGalleryActivity extends CommonActionBarActivity implements IDrawerSetInfo {
	protected QCL_Server SelServer = null;
	private UploadPhotoGalleryFragment mUploadPhotoGalleryFragment = null;
	
	public static final String KEY_INTENT = "Intent";
	public static final String KEY_GET_GALLERY_LIST = "GetGalleryList";
	public static final String KEY_GET_GALLERY_BUCKET_ID = "GetGalleryBUCKETID";
	
	private boolean mRightDrawerOpened = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);   	
    	
    	try
    	{
    		Intent intent = getIntent();
    		if(intent!=null)
    		{
    			// The server is read once here and is reused by getServer and by every Intent that
    			// goToSelectFolder builds for deeper fragments.
    			SelServer = (QCL_Server) intent.getParcelableExtra("server");
    		}
    		
    		mUploadPhotoGalleryFragment = new UploadPhotoGalleryFragment();
    		// Each gallery fragment is given the same callback, so any level can open a deeper
    		// bucket or jump back up.
    		mUploadPhotoGalleryFragment.setActivityCallback(mActivityCallback);
    		changeGridViewNumColumns();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}
	
	@Override
	protected boolean initControl() {
		if(!super.initControl())
			return false;
		
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeGridViewNumColumns();
	}

	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState)
	{
			replaceFragmentToMainContainer(mUploadPhotoGalleryFragment);
			this.setActionBarDisplayHomeAsUpEnabled(true);
		return true;
	}
	
	@Override
	protected boolean processBackPressed() 
	{
		try
		{
			// Returns true only when the visible fragment is an UploadPhotoGalleryFragment whose
			// needProecessInBasUI() returns 0. A null fragment, any other fragment type, a
			// non-zero result or an exception all give false.
			Fragment f = getVisibleFragmentFromMainContainer();
			if(f==null)
				return false;
			if(f instanceof UploadPhotoGalleryFragment)
			{
				boolean bNeedProeess = (f!=null? ((UploadPhotoGalleryFragment)f).needProecessInBasUI() != 0:true);
				if(bNeedProeess!=true)
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	private void changeGridViewNumColumns()
	{
		int NumColumns = getGridViewNumColumns();
		if(NumColumns<=0)
			return;
	}

	public int getGridViewNumColumns()
	{
		TypedArray a = obtainStyledAttributes(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT?R.style.DownloadFileListGridItemNumColumns:(SystemConfig.PIN_THE_LEFT_PANEL?R.style.DownloadFileListGridItemNumColumns_Landscape_PinLeftDrawer:R.style.DownloadFileListGridItemNumColumns_Landscape_LeftDrawerClose), new int[] 
		           { 
		             android.R.attr.numColumns 
		           }
		       ); 
		int ret = a.getInt(0, 4);
		a.recycle();
		return ret;
	}

	@Override
	public int getIdMainContainerView() {
		return R.id.content_container;
	}
	@Override
	protected int getIdMainContentLayout() {
		return R.layout.layout_main_fragment_with_more_control; 
	}

	private ActivityCallback mActivityCallback = new ActivityCallback(){
		@Override
		public void goToSelectFolder(LinkedList<String> szBUCKETIDArray,int idx, String szDisplayName) {

			Intent intent = new Intent();
			intent.putExtra("server", SelServer);			
			// Only the first bucket id is used, and a null or empty list yields an empty id
			// string. For a list ["b1","b2"], "b1" is sent.
			String szBUCKETID = (szBUCKETIDArray!=null && szBUCKETIDArray.size()>0? szBUCKETIDArray.get(0).toString():"");
			Bundle bundle = new Bundle();
			bundle.putParcelable(KEY_INTENT, intent);
			// The new fragment gets these three keys in its arguments with KEY_GET_GALLERY_LIST
			// set to false, whereas the root fragment built in onCreate gets no arguments.
			bundle.putBoolean(KEY_GET_GALLERY_LIST, false);
			bundle.putString(KEY_GET_GALLERY_BUCKET_ID, szBUCKETID);
						
			UploadPhotoGalleryFragment fragment = new UploadPhotoGalleryFragment();			
			fragment.setActivityCallback(mActivityCallback);
			fragment.setArguments(bundle);
			addFragmentToMainContainer(fragment,true);
		}
		@Override
		public void jumpToSelectFolder(int position) {
			// Pops one back-stack entry from mMainFrameFragment per step, so position 2 removes
			// two levels. A position of 0 or less, or a null main frame fragment, does nothing.
			if (mMainFrameFragment != null && position > 0 ) {
				for(int idx=0;idx<position;++idx)
					popFragmentBackStackFromParentFragment(mMainFrameFragment);
			}
		}
	};
	/**
	 * Implemented by mActivityCallback and handed to every gallery fragment, so each level can
	 * open a deeper bucket or go back up several levels.
	 */
	public interface ActivityCallback {
		void jumpToSelectFolder(int position);
		void goToSelectFolder(LinkedList<String> szFolderPathArray,int idx,String szDisplayName);
	}

	@Override
	public void hideAllMenuItems(Menu menu) {
		// A null or empty menu is left alone; otherwise every item is hidden and none is removed.
		if (menu != null && menu.size() > 0) {
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(false);
			}
		}
	}

	@Override
	public boolean isDrawersOpen() {
		// Reports the private flag, which this class only sets at its declaration, to false.
		return mRightDrawerOpened;
	}

	@Override
	public void selectMenuItem(String menuGroup, String menuItem) {
		
	}

	@Override
	public void closeDrawers() {
		
	}

	@Override
	public QCL_Server getServer() {
		return SelServer;
	}
	@Override
	public void setServer(QCL_Server srv){
		SelServer=srv;
	}
	@Override
	public void setOfflineBrowsingSlideMenu() {
		
	}
	@Override
	public void setDrawerSyncFolder(ArrayList<FileItem> fileList,
			boolean isLoadingAuthSyncFolders) {
		
	}
	@Override
	public void setDrawerRemoteSyncFolder(ArrayList<FileItem> remoteFileList,
			boolean isLoadNAS) {
		
	}
	@Override
	public void setServerAccount(QCL_Session session) {
		
	}
	@Override
	public void setDisplayFixSlideMenuOnLandscapeMode(boolean fixFlag) {
		
	}

	@Override
	public void notifyFileInfoClick(String path, boolean backToParentFolder, int position, FileItem fileItem, Drawable drawable, QCL_Server server, QCL_Session session, int functionsize) {
		// not implement
	}

	@Override
	public void setServerName(String servername) {
		
	}
}
