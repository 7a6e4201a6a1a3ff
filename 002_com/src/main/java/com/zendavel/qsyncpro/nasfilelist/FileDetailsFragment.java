/*
 * Shows details for one selected file or folder by handing stored selection data to
 * FileDetailsController's shared instance, which fills the view. notifyFileInfoClick stores the
 * context, filter, item, icon, server, session, position and type. It rebuilds at once if the root
 * view exists; otherwise init builds when the layout is created. Data may therefore arrive before
 * or after the view is ready. deinit drops the view and object references; the options menu, back
 * handling and action bar titles are all left to the host.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

public class FileDetailsFragment extends QBU_BaseFragment {

	private Context mContext = null;
    private String mIntentFilter = null;	
    private View mRootView = null;
    private	boolean	mIsFolder;
	private int mPosition;
	private FileItem	mFileItem		= null;
	private Drawable mFileIcon = null;
	private QCL_Server 		mSelServer 	=	null;   //Selected server
	private QCL_Session		mSession 	=	null;   //Selected session
    private	int	mType;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.hd_file_details_view;
	}

	@Override
	protected boolean init(ViewGroup rootView) {
		mRootView = rootView;
    	// If no file info has been sent yet, the object fields are still null and the primitive
    	// fields are at their defaults when passed to the controller.
    	FileDetailsController.getInstance().build(mContext ,mIntentFilter, mRootView, mIsFolder, mPosition, mFileItem, mFileIcon, mSelServer, mSession, mType);
		return true;
	}
	
	@Override
	protected void deinit() {
		// After the view is cleared, notifyFileInfoClick only stores data until init runs again.
		// The context and intent filter references are kept.
		mRootView = null;
		mFileItem = null;
		mFileIcon = null;
		mSelServer = null;
		mSession = null;
	}

	@Override
	protected boolean hasFragmentOptionsMenu() {
		// No menu, so the menu hooks below stay empty.
		return false;
	}

	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		
	}

	@Override
	protected void doPrepareOptionsMenu(Menu menu) {
		
	}

	@Override
	protected boolean doOptionsItemSelected(MenuItem item) {
		
		return false;
	}

	@Override
	protected void doConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean processBackPressed() {
		// Returning false means this fragment does not consume the back press.
		return false;
	}

	@Override
	public String getActionBarSubtitleString() {
		return null;
	}
	
	@Override
	public String getActionBarTitleString() {
		return null;
	}
	
    /*
     * Stores the selected file's info and refreshes the file details page if its view exists
     */
    public void notifyFileInfoClick(Context context, String fragmentIntentFilter, boolean isFolder, int position, FileItem item, Drawable drawIcon, QCL_Server server, QCL_Session session, int type) {
    	mContext = context;
    	mIntentFilter = fragmentIntentFilter;
		mIsFolder = isFolder;
		mPosition = position;
		mFileItem = item;
		mFileIcon = drawIcon;
		mSelServer = server;
		mSession = session;
		mType = type;
		// Without a root view the data is only stored, and init builds it later.
		if (mRootView != null) {
			FileDetailsController.getInstance().build(mContext, mIntentFilter, mRootView, mIsFolder, mPosition, mFileItem, mFileIcon, mSelServer, mSession, mType);
		}
    }

}
