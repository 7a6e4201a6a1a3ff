/*
 * Hosts the paired-folder screen. During setup it places a ChooseSyncFolderFragment in the main
 * container and gives the action bar an up button and the manage-paired-folders title, leaving the
 * work of the screen to that fragment.
 */
package com.zendavel.qsyncpro.serverlogin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.operation.OperationAsyncTask;
import com.zendavel.qsyncpro.operation.OperationTaskInitInfo;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class ChooseSyncFolderActivity extends CommonActionBarActivity
{
	private enum	PickMode {		MODE_SINGLE_PICK,		MODE_MULTI_PICK	};

	private OperationTaskInitInfo							mTaskInitInfo = null;
	private OperationAsyncTask							mOperationTask = null;
	private ArrayList<FileItem>							mFolderList = new ArrayList<FileItem>();

	private Handler 										mLoadingHandler = null;	//only used for the handler of the loading dialog
	private QCL_Session 									mSession = null;

	//for number of file(folder) text
	private int 											mFolderCount = 0;

	//for listview scrolling
	private int 											mFirstVisibleItem = 0;
	private int 											mVisibleItemCount = 0;
	private int 											mResumePosition = -1;
	private int 											mListViewTotalItemCount = 0;

	//for UI
	private TextView 										mNumberOfFolders = null;
	private ListView 										mListView = null;
	private LinearLayout										mListViewLayout = null;
	private RelativeLayout 									mNoticeTextViewLayout = null;
	private MultiSelectAdapter									mListAdapter = null;
	private PickMode 										mCurrentPickMode = PickMode.MODE_MULTI_PICK;

	private Activity 										mActivity = this;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean initMainFrameControl(Bundle savedInstanceState)
	{
		super.initMainFrameControl(savedInstanceState);
		
		// The fragment placed here is ChooseSyncFolderFragment, not ChooseLocalSyncFolderFragment.
		// It goes into the view named by getIdMainContainerView.
		replaceFragmentToMainContainer(new ChooseSyncFolderFragment());
		
		// When mActionBar is null, the up button and title are left unset, and the fragment is
		// still placed.
		if (mActionBar != null)
		{
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(R.string.manage_paired_folders);
		}
			
		return true;
	}

	@Override
	protected int getIdMainContainerView()
	{
		
		// The fragment container must exist inside the layout named by getIdMainContentLayout for
		// the replace above to find it.
		return R.id.fragment_container;
	}
	
	@Override
	protected int getIdMainContentLayout()
	{
		
		return R.layout.activity_choose_sync_folder;
	}
		
	@Override
	protected boolean processBackPressed(){
		
		// Returns false for every back press, so this activity claims none of them.
		return false;
	}
	

}
