/*
 * Shows the local folders recorded for the current server as a multi-select list, and lets the
 * user add folders through a folder picker or remove the checked ones. Each onStart binds the
 * views and starts a background thread that reads the folder records for the server's unique ID.
 * That thread posts the result to the UI thread, where mUpdateList updates the count text,
 * switches between the list and the empty notice, and creates or refreshes the adapter with every
 * row unchecked. Adding and deleting write to the same store and then reload the list the same
 * way. init(ViewGroup) must already have set mRootView, mActivity and mServer before onStart calls
 * init(). While setFirstLaunch has been called, the picker opens straight away, and both picking
 * and cancelling move on to the NAS file list screen and close this activity.
 */
package com.zendavel.qsyncpro.serverlogin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.globalsettings.ChooseSDCardLiteDialog;
import com.zendavel.qsyncpro.globalsettings.ChooseSDCardSubFolderDialog;
import com.zendavel.qsyncpro.nasfilelist.NasFileListHD;
import com.zendavel.qsyncpro.operation.FileListInfo;
import com.zendavel.qsyncpro.operation.OperationAsyncTask;
import com.zendavel.qsyncpro.operation.OperationTaskCallback;
import com.zendavel.qsyncpro.operation.OperationTaskInitInfo;
import com.zendavel.qsyncpro.operation.OperationTaskResult;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class ChooseLocalSyncFolderFragment extends QBU_BaseFragment
{
	/**
	 * Only MODE_MULTI_PICK is used, and its ordinal is the pick mode the adapter receives.
	 */
	private enum	PickMode {		MODE_SINGLE_PICK,		MODE_MULTI_PICK	};

	private OperationTaskInitInfo							mTaskInitInfo = null;
	private OperationAsyncTask								mOperationTask = null;
	/**
	 * Cleared and refilled in place on the UI thread, then handed to the adapter on each refresh.
	 */
	private ArrayList<FileItem>								mFolderList = new ArrayList<FileItem>();

	private Handler 										mLoadingHandler = null;	//only used for the handler of the loading dialog
	private QCL_Session 									mSession = null;

	//for number of file(folder) text
	private int 											mFolderCount = 0;

	//for listview scrolling
	private int 											mFirstVisibleItem = 0;
	private int 											mVisibleItemCount = 0;
	/**
	 * Holds the first visible row each time scrolling comes to rest, and stays -1 until the first
	 * idle state.
	 */
	private int 											mResumePosition = -1;
	private int 											mListViewTotalItemCount = 0;
	/**
	 * Set only by setFirstLaunch and never cleared, so the first-launch behaviour in init and the
	 * picker listener repeats on every start.
	 */
	private boolean											mIsFirstLaunch = false;
	
	//for UI
	private TextView 										mNumberOfFolders = null;
	private ListView 						  				mListView = null;
	private ViewGroup 										mListViewLayout = null;
	private RelativeLayout 									mNoticeTextViewLayout = null;
	private MultiSelectAdapter 							mListAdapter = null;
	private PickMode 										mCurrentPickMode = PickMode.MODE_MULTI_PICK;
	private Activity										mActivity = null;
	private QCL_Server 										mServer = null;
	private View 											mRootView = null;
	private Menu 											mMenu = null;
	/**
	 * Each picked folder is stored separately through addLocalSyncFolderToDB, which reloads the
	 * list after each one. On first launch the screen moves on whether or not folders were picked.
	 */
	private ChooseSDCardLiteDialog.OnChooseMultiFolderDialogListener						mOnChooseMultiFolderDialogListener =  new ChooseSDCardLiteDialog.OnChooseMultiFolderDialogListener() {
		public void onChooseFolder(ArrayList<ChooseSDCardSubFolderDialog.FolderItem> folderItemList) {
			for (ChooseSDCardSubFolderDialog.FolderItem folderItem:folderItemList) {
				String path = folderItem.getPath() ;
				addLocalSyncFolderToDB(path);
			}
			
			if(mIsFirstLaunch) {
				startNasFileListHDActivity();
			}
		}

		public void onCancel() {
			if (mIsFirstLaunch) {
				startNasFileListHDActivity();
			}
		}
	};
			
	/**
	 * Mirrors the row's new state into both the adapter's selection and the ListView's checked
	 * state, then shows the delete action only while at least one row is selected.
	 */
	private AdapterView.OnItemClickListener					onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
		{
			MultiSelectAdapter adapter = mListAdapter;
			com.zendavel.qsyncpro.common.viewholder.ViewHolder viewHolder = (com.zendavel.qsyncpro.common.viewholder.ViewHolder)view.getTag();
			viewHolder.cBox.toggle();
			// The final state comes from the adapter, not from the toggle above: a row the adapter
			// recorded as selected ends unchecked, and an unselected row ends checked.
			viewHolder.cBox.setChecked(!adapter.isSelected(pos));
			if (adapter != null){
				adapter.setSelected(pos, viewHolder.cBox.isChecked());
				mListView.setItemChecked(pos, viewHolder.cBox.isChecked());
			}

			// Unchecking the last checked row makes this false, which hides delete again.
			boolean anyItemChecked = isListItemSelected(adapter);
			if (mMenu!=null){
				if (anyItemChecked)
					mMenu.findItem(R.id.action_delete_local).setVisible(true);
				else
					mMenu.findItem(R.id.action_delete_local).setVisible(false);
			}
		}
	};

	/**
	 * Must run on the UI thread after mFolderList is refilled. mFolderCount only grows here,
	 * keeping the largest count seen, while the text shows the current count.
	 */
	private Runnable 							mUpdateList = new Runnable() {
		public void run() {
			int count = 0;
		
			if (mFolderList != null)
				count = mFolderList.size();
			
			if (count > mFolderCount)
				mFolderCount = count;			
			
			setNumberOfFilesText(count, mFolderCount, false);
			
			// With no rows the notice layout replaces the list and the scroll listener is removed.
			if(mFolderList != null && mFolderList.size() > 0)		
				initListView();
			else 
				initNoFileNoticeView();
			
			// The adapter is built once, with the row layout and five key-to-view mappings. Later
			// runs reattach it, give it the refreshed list and ask it to redraw.
			if (mListAdapter == null)  // first init
			{
				mListAdapter = new MultiSelectAdapter(mActivity, mServer, mSession, mFolderList, R.layout.hd_listview_item, new String[] {"ItemImage", "ItemTitle",
						"ItemText", "ItemSize", "listImage"}, new int[] {R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.ItemSize, R.id.listImage}, PickMode.MODE_MULTI_PICK.ordinal(), mListView);
				mListAdapter.setOnFileInfoClickListener(mFileInfoClickListener);
				mListAdapter.setListViewType(true);

				//set adapter all false
				int total = mListAdapter.getCount();
				// Every load starts with no row selected, so a selection never survives a refresh,
				// an add or a delete.
				for(int i=0; i<total ; i++)
					mListAdapter.setSelected(i, false);
				
				mListView.setAdapter(mListAdapter);
			}
			else
			{
				mListView.setAdapter(mListAdapter);
				mListAdapter.setData(mFolderList);
				
				//set adapter all false
				int total = mListAdapter.getCount();
				for(int i=0; i<total ; i++)
					mListAdapter.setSelected(i, false);
				
				mListAdapter.notifyDataSetChanged();
			}			
		}
	};
	
	/**
	 * Tapping a row's info area only shows a toast with the row position.
	 */
	private MultiSelectAdapter.OnFileInfoClickListener 	mFileInfoClickListener = new MultiSelectAdapter.OnFileInfoClickListener() {		
	
		public void onFileInfoClick(boolean isChecked, int position, FileItem fItem, Drawable d, QCL_Server server, QCL_Session session) {					
			Toast.makeText(mActivity, "onClick, position:" + position, Toast.LENGTH_LONG).show();
		}
	};
	
	private OperationTaskCallback 								mOperationTaskCallback = new OperationTaskCallback()
	{
		public void onPreparing()
		{
			mLoadingHandler.sendEmptyMessage(1);
		}

		public void onCompleted(OperationTaskResult result)
		{
			// An action result of zero counts as success, and the returned session and list
			// replace the current ones. Any other result empties the list, and both paths then
			// send message 2 to the loading handler.
			if (result.getActionResult() == 0)
			{
				mSession = result.getSession();
				FileListInfo tmpFListInfo = result.getFileListInfo();
				setFileList((tmpFListInfo != null) ? tmpFListInfo.getFileList() : null,
						(tmpFListInfo != null) ? tmpFListInfo.getTotalCounts() : 0,
						false);
			}
			else
				setFileList(null, 0, false);
			
			mLoadingHandler.sendEmptyMessage(2);
		}

		public void onCancelled()
		{
			mLoadingHandler.sendEmptyMessage(2);
		}
	};
	

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Keeps the root view, the hosting activity and its server. The activity must implement
	 * IServer, or the cast throws ClassCastException. Also builds the waiting-dialog handler and
	 * turns on this fragment's options menu.
	 */
	protected boolean init(ViewGroup viewGroup)
	{
		mRootView = viewGroup;
		
		mActivity = getActivity();
		mServer = ((IServer)mActivity).getServer();
		
		mLoadingHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity, mActivity.getResources().getString(R.string.loading), false, new LoadingHandlerKeyBackListener());
		setHasOptionsMenu(true);
		
		return true;
	}

	@Override
	protected void deinit()
	{
		
	}
	
	
	protected int getIdFragmentContentLayout()
	{
		
		return R.layout.fragment_choose_sync_folder;
	}
	
	public String getActionBarTitleString(){
		return getString(R.string.manage_paired_folders);
	}

	public String getActionBarSubtitleString(){
		return null;
	}

	/**
	 * init runs on every start, not just the first, so coming back to this screen rebinds the
	 * views and reloads the folder list from the store.
	 */
	@Override
	public void onStart() {
	    super.onStart();
	    init();
	}
	
	
	@Override
	protected boolean hasFragmentOptionsMenu(){
		
		return true;
	}
	
	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater){}
	
	protected boolean doOptionsItemSelected(MenuItem item){
		
		return false;
	}
	
	protected void doPrepareOptionsMenu(Menu menu){}
	
	@Override
	protected void doConfigurationChanged(Configuration newConfig){}	
	
	@Override
	public boolean processBackPressed(){
		
		return false;
	}

	/**
	 * Keeps the menu so the click handlers can show or hide delete later. Done starts hidden and
	 * add starts shown; delete's starting visibility comes from the menu resource.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		mMenu = menu;
		inflater.inflate(R.menu.choose_sync_folder_menu, menu);		
		menu.findItem(R.id.action_done).setEnabled(false).setVisible(false);
		menu.findItem(R.id.action_add_local).setEnabled(true).setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//----------------On Menu Selected----------------//
		switch (item.getItemId())
		{
			case R.id.action_add_local:
				showLocalFolderSelectDialog();
				return true;
			// The deletion reload clears the adapter's selection, so delete is hidden right away
			// to match.
			case R.id.action_delete_local:
				deleteLocalSyncFolderFromDB();
				// Set menu item invisible
				mMenu.findItem(R.id.action_delete_local).setVisible(false);
				return true;
			case R.id.action_refresh:
				// Clear all checked status
				for (int idx=0; idx < mListAdapter.getCount(); idx ++) {
					mListView.setItemChecked(idx, false);
				}
				doGetSyncingFolderOperationTask();
				return true;
			case R.id.action_select_all:
				// Reuses the select-all toggle with a null view, which the handler never reads.
				// Delete visibility is then synced to the new selection.
				multi_allEvent.onClick(null);
				if (mListAdapter != null && mMenu != null)
					mMenu.findItem(R.id.action_delete_local).setVisible(isListItemSelected(mListAdapter));
				return true;
			case android.R.id.home:
				mActivity.finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStop() {
		// Drops pending loading-dialog messages so none is handled after the screen has stopped.
		if (mLoadingHandler != null)
		{
			mLoadingHandler.removeCallbacksAndMessages(null);
		}
		
		super.onStop();
	}
	
	/**
	 * Opens the folder picker at the app's default download path. Its results arrive through
	 * mOnChooseMultiFolderDialogListener.
	 */
	private void showLocalFolderSelectDialog ()
	{
		String path = SystemConfig.getDefaultDownloadPath(mActivity);
		ChooseSDCardLiteDialog.show(mActivity, ChooseSDCardLiteDialog.DEFAULT_ROOT, path, mOnChooseMultiFolderDialogListener, 1);	
	}
	
	private void init()
	{
		// Views must be bound before the load starts, because the load's UI-thread step writes to
		// mNumberOfFolders and mListView.
		initUI();		
		doGetSyncingFolderOperationTask();
		if (mIsFirstLaunch)
		{
			showLocalFolderSelectDialog();
		}
	}

	private void initUI()
	{
		TextView titleView = (TextView)mRootView.findViewById(R.id.LayoutTitle);
		titleView.setText("裝置同步資料夾");

		// Must be found before displayFilesByViewType, which makes it visible.
		mListView = (ListView)mRootView.findViewById(R.id.MediaCenterListView);
		
		displayFilesByViewType();
		mNumberOfFolders = (TextView)mRootView.findViewById(R.id.FileNumbers);
		mListView.setFooterDividersEnabled(true);
		mListViewLayout = (ViewGroup)mRootView.findViewById(R.id.MediaCenterListLayout);
		mNoticeTextViewLayout = (RelativeLayout)mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
		
		showMultiSelectMode();
	}
		
	/**
	 * Each call starts a new plain thread for the store query. The UI changes later, through
	 * runOnUiThread in updateFileListLayout.
	 */
	private void doGetSyncingFolderOperationTask()
	{
		Thread t1 = new Thread(new Runnable()
		{
	        public void run()
	        {
				updateFileListLayout();
	        }
		});

		t1.start();
	}	
	
	private void displayFilesByViewType()
	{
		mListView.setVisibility(View.VISIBLE);
		// Asks for the options menu to be built again, which runs onCreateOptionsMenu and resets
		// the items' visibility.
		mActivity.invalidateOptionsMenu();
	}

	/**
	 * Puts the list in multiple-choice mode with long-press off, and sends row taps to
	 * onUpdateItemCheckedStatusEvent.
	 */
	private void showMultiSelectMode() {

		if (mListView == null)
			mListView = (ListView)mRootView.findViewById(R.id.MediaCenterListView);

		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setLongClickable(false);

		mListView.setOnItemClickListener(onUpdateItemCheckedStatusEvent);

		//set adapter all false
		if(mListAdapter != null)
		{
			int total = mListAdapter.getCount();
			for(int i=0; i<total ; i++)
				mListAdapter.setSelected(i, false);
		}
	}

	/**
	 * Stops at the first selected row, so selections [false, true, false] return true at index 1.
	 * An empty adapter returns false.
	 */
	private boolean isListItemSelected(MultiSelectAdapter adapter){
		boolean hasSelected = false;
		int count= adapter.getCount();
		for (int k=0; k<count; k++){
			hasSelected = adapter.isSelected(k);
			if (hasSelected){
				break;
			}
		}
		return hasSelected;
	}

	/**
	 * With mergeFlag true and a non-null list, the new items are appended. Otherwise the list is
	 * cleared first, so a null list empties it. Either way the layout is then reloaded.
	 */
	private void setFileList(ArrayList<FileItem> fList, int totalCounts, boolean mergeFlag)
	{
		mFolderCount = totalCounts;

		if (mergeFlag && fList != null)
			mFolderList.addAll(fList);
		else
		{
			mFolderList.clear();			

			if (fList != null)
				mFolderList.addAll(fList);
		}

		updateFileListLayout();
	}
	
	/**
	 * Reads the store on the calling thread, which is a worker thread when reached from
	 * doGetSyncingFolderOperationTask. Only the copy into mFolderList and the redraw are posted to
	 * the UI thread.
	 */
	private void updateFileListLayout()
	{
		if (mFolderList == null)
			return;
		String serverId = mServer.getUniqueID();
		SyncFolderInfoController getController = new SyncFolderInfoController(mActivity.getApplication());
		ArrayList<SyncFolderInfoController.LocalFileItem> localFileItemList= getController.queryLocalSyncFolderInfo(serverId);
		
		// Filled in store order on the worker thread. It stays separate from mFolderList, which is
		// changed only inside the posted runnable.
		final ArrayList<FileItem> folderList = new ArrayList<FileItem>();
		FileItem fItem = null;		
		for(SyncFolderInfoController.LocalFileItem localFileItem : localFileItemList) {
			fItem = localFileItem.getFileItem();
			folderList.add(fItem);
		}
				
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mFolderList.clear();
				mFolderList.addAll(folderList);
				mUpdateList.run();
			}
		});
	}
	
	private void initNoFileNoticeView()
	{
		mListViewLayout = (ViewGroup)mRootView.findViewById(R.id.MediaCenterListLayout);
		mNoticeTextViewLayout = (RelativeLayout)mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
		TextView tv = (TextView)mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
		tv.setText(R.string.no_files_in_this_folder);
		
		if(mListViewLayout != null)
			mListViewLayout.setVisibility(View.INVISIBLE);
		
		if(mNoticeTextViewLayout != null)
			mNoticeTextViewLayout.setVisibility(View.VISIBLE);
		
		// No rows, so the scroll listener and its image-loader pausing are detached.
		mListView.setOnScrollListener(null);
	}
	
	private void initListView()
	{
		if(mListViewLayout != null )
			mListViewLayout.setVisibility(View.VISIBLE);
		
		if(mNoticeTextViewLayout != null)
			mNoticeTextViewLayout.setVisibility(View.GONE);
		
		// The scroll listener is attached only while the list has rows.
		mListView.setOnScrollListener(onScrollEvent);
	}
	
	private AbsListView.OnScrollListener onScrollEvent = new AbsListView.OnScrollListener()
	{
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			MultiSelectAdapter adapter = mListAdapter;
						
			// pause the image loader while flinging
			if (adapter != null){
				// Image loading pauses during a fling and resumes on any other state, including
				// idle and touch scrolling.
				if (scrollState==SCROLL_STATE_FLING)
						adapter.getImageLoader().pause();
				else {
						adapter.getImageLoader().resume();
				}
			}
			
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				int startIdx = mFirstVisibleItem;
				int visibleCount = mVisibleItemCount;
				// When scrolling stops, the first visible row is kept as the resume position.
				mResumePosition = mFirstVisibleItem;
			}
		}
		
		// Records the latest visible window on every scroll callback. These values feed
		// mResumePosition once scrolling stops.
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			mListViewTotalItemCount = totalItemCount;
		}
	};
	
	
	/**
	 * Builds text such as "3 " followed by the folders string, and appends the loading string only
	 * when isLoadingFiles is true.
	 */
	private void setNumberOfFilesText(int fileCounts, int totalCounts, boolean isLoadingFiles)
	{
		String strDone = "";
		if(isLoadingFiles)
			strDone = fileCounts+" "+getResources().getString(R.string.folders)+" "+getResources().getString(R.string.str_loading);
		else
			strDone = fileCounts+" "+getResources().getString(R.string.folders);
		
		mNumberOfFolders.setText(strDone);
	}

	/**
	 * If every row is already selected, clears them all; otherwise selects all. For example,
	 * [true, false, true] becomes all true and [true, true] becomes all false. An empty adapter
	 * counts as all selected, and with zero rows nothing changes.
	 */
	private View.OnClickListener multi_allEvent = new View.OnClickListener(){
		public void onClick(View v)
		{
			MultiSelectAdapter adapter = mListAdapter;

			if (adapter == null)
				return;

			boolean isOrigAllSelect = true;
			int count = adapter.getCount();

			for (int k=0; k<count; k++)
			{
				if (!adapter.isSelected(k))
					isOrigAllSelect = false;
			}

			if (isOrigAllSelect)
			{
				for (int k=0; k<count; k++)
					adapter.setSelected(k, false);
			}
			else
			{
				for (int k=0; k<count; k++)
					adapter.setSelected(k, true);
			}

			adapter.notifyDataSetChanged();
			for (int k=0; k<count; k++)
			{
				boolean selected = adapter.isSelected(k);
			}
			// Sets the ListView's checked state to match; !isOrigAllSelect is the new state of
			// every row.
			for(int i=0; i<count;i++)
				mListView.setItemChecked(i, !isOrigAllSelect);
		}
	};
	
	/**
	 * Skips a path that exactly matches one already in the adapter. The insert call still runs,
	 * with an empty list in that case, and the list is reloaded either way.
	 */
	private void addLocalSyncFolderToDB(String path) {
		ArrayList<SyncFolderInfoController.LocalFileItem> fileItemList= new ArrayList<>();
		int total = mListAdapter.getCount();
		boolean hasRepeatedPath = false; 
		for (int i=0; i<total; i++) {
			FileItem fileItem = (FileItem)mListAdapter.getItem(i);
			if (fileItem.getPath().equals(path)) {
				hasRepeatedPath = true;
				break;
			}
		}
		if (!hasRepeatedPath) {
			FileItem fileItem = new FileItem();					
			// The full path doubles as the display name.
			fileItem.setName(path);
			fileItem.setPath(path);
			fileItem.setType(CommonResource.FOLDER_TYPE);			
			SyncFolderInfoController.LocalFileItem localFileItem = new SyncFolderInfoController.LocalFileItem(fileItem, false, true);
			fileItemList.add(localFileItem);
		}
		SyncFolderInfoController controller = new SyncFolderInfoController(mActivity);
		String serverId = mServer.getUniqueID();		
		controller.insertInfo(serverId, fileItemList);
		doGetSyncingFolderOperationTask();
	}

	/**
	 * Must be called before onStart for init to open the picker.
	 */
	public void setFirstLaunch(){
		mIsFirstLaunch = true;
	}
	
	/**
	 * Sends every selected row in one delete call for this server. Shows the done toast only when
	 * the call reports success, and reloads either way.
	 */
	private void deleteLocalSyncFolderFromDB() {
		ArrayList<SyncFolderInfoController.LocalFileItem> fileItemList= new ArrayList<>();		
		int total = mListAdapter.getCount();
		for (int i=0; i<total; i++) {
			if (mListAdapter.isSelected(i))
			{
				FileItem fileItem = (FileItem)mListAdapter.getItem(i);				
				SyncFolderInfoController.LocalFileItem localFileItem = new SyncFolderInfoController.LocalFileItem(fileItem, true, true);
				fileItemList.add(localFileItem);
			}
		}
		SyncFolderInfoController controller = new SyncFolderInfoController(mActivity);
		String serverId = mServer.getUniqueID();		
		boolean result = controller.deleteLocalSyncFolder(serverId, fileItemList);
		if (result) {			
			Toast.makeText(mActivity, R.string.deleteDone, Toast.LENGTH_LONG).show();
		}
		doGetSyncingFolderOperationTask();
	}
		
	private void startNasFileListHDActivity()
	{
		// Passes the server as the "server" extra with FLAG_ACTIVITY_CLEAR_TOP, then finishes the
		// hosting activity.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("server", mServer);
		intent.setClass(mActivity, NasFileListHD.class);
		startActivity(intent);
		mActivity.finish();
	}
	
	/**
	 * Returns false for every key, so key events, back included, go to the dialog's default
	 * handling.
	 */
	private class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener
	{
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			return false;
		}		
		
	}
}
