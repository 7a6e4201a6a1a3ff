package com.zendavel.qsyncpro.nasfilelist;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class OfflineFolderFileListFragment extends BaseFileListFragment
		implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener
{
	/**
	 * Shared by all instances. -1 means no scroll position to restore; otherwise it is the first
	 * visible row plus one.
	 */
	public static int resumePosition = -1;	
	public static int showStart = 0;
	public static int showCount = 500;	
	public static int cacheCount = 0;
	//Google cast
	private ChromeCastManager mCastManager = null;
	protected boolean mConnectCastManually	= false;
	
	private SwipeRefreshLayout mRefreshListLayout					= null;

	//multi-select
	private enum PickMode{MODE_SINGLE_PICK,MODE_MULTI_PICK};
	private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
	private boolean mInit		= false;

	private ActionMode			mActionMode						= null;
	private int					mSelectCount					= 0;
	private FileItem currentFile;
	private String mOfflineDestFloderPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mActivity = this.getActivity();
		if(mActivity instanceof IServer)
			mServer = SyncFileManager.getInstance(mActivity).getLoginServer();			
		mCastManager = QsyncApplication.getCastManager(mActivity);
			
		loadViewType();
			
		mAudioPlayerManager = MediaPlayerManager.initialize(mActivity, ((IServer)mActivity).getServer(), null,"audio");
		mPhotoPlayerManager = MediaPlayerManager.initialize(mActivity, ((IServer)mActivity).getServer(), null, "photo");
		mVideoPlayerManager = MediaPlayerManager.initialize(mActivity, ((IServer)mActivity).getServer(), null, "video");

		mOfflineDestFloderPath = CommonResource.getOfflineFileDestFolder(mActivity, mServer);
	}

	@Override
	public String getActionBarTitleString()
	{
		return this.getString(R.string.offline_browsing);
	}
	
	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The spinner is stopped at once; the reload runs through the same path as the refresh
			// button.
			mRefreshListLayout.setRefreshing(false);
			enterRefreshEvent.onClick(null);			
		}
	};
	
	//Lifecycle flow  = onCreate -> onStart
	@Override
	public void onStart() 
	{
		super.onStart();
		if(!mInit)
		{
			init();
		}
	}
	
	@Override
	protected boolean init(ViewGroup mRootView)
	{
		this.mRootView = mRootView;
		// Registered under this fragment's ID; deinit clears the same ID so the manager stops
		// calling back into this fragment.
		SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(getFragmentUniqueID(), mIOnListItemListener);
		mRefreshListLayout = (SwipeRefreshLayout)mRootView.findViewById(R.id.refresh_swipe_refresh_layout);
		mRefreshListLayout.setOnRefreshListener(mOnRefreshListListener);
		return true;
	}
	
	@Override
	protected void deinit()
	{
		SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(getFragmentUniqueID(), null);
	}	
	
	AdapterView.OnItemClickListener singleEvent =  new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			cancelOfflineRefresh();
			if(mFileList == null || mFileList.size()<=0)
				return;
			
			final FileItem fileItem = mFileList.get(position);
			if(fileItem == null)
				return;
			
			final String type = fileItem.getType();
			mListItemSelectPos = position;
			
			DebugLog.log("fileItem.getName(): " + fileItem.getName());
			currentFile = fileItem;

			if(type.equals(CommonResource.FOLDER_TYPE_QSYNC))
			{
				enteringQsyncFolder(fileItem);
			}
			else if(type.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM))
			{
				enteringTeamFolder(fileItem);
			}
			else if(type.equals(CommonResource.FOLDER_TYPE_SHARE_FOLDER))
			{
				enteringRootFolder(fileItem);
			}			
			else
			{
				if(CommonResource.isFolderType(fileItem.getType()))
				{
					// Team folder entries keep their parent path and title so the breadcrumb can
					// show the title while listing by the real path.
					if(fileItem.getTargetPath().contains("/.Qtf_TeamFolder"))
					{
						String currentFolder = FilenameUtils.getFullPathNoEndSeparator(TeamFolderManager.getValidCurrentPath(SyncUtils.formatDir(fileItem.getTargetPath())));
						if(fileItem.getType().equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB))
							mLinkedCurrentFolderPath.add(new FolderInfo("/"+currentFolder, "/"+fileItem.getTitle(), CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB));
						else						
							mLinkedCurrentFolderPath.add(new FolderInfo("/"+fileItem.getName()));
					}
					else
					{
						mLinkedCurrentFolderPath.add(new FolderInfo("/"+fileItem.getName()));
					}

					CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
					showStart=0;
					showCount=500;
					resumePosition = -1;
					// The folder type decides the list mode; a folder type matching neither check
					// adds to the path but loads nothing.
					if(CommonResource.isFolderTypeOnList(type))
						getFileListThread(0);
					else if(type.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB))
						getFileListThread(4);
				}
				else
				{
					// The cast wait dialog does not stop playback; the matching player below is
					// still opened.
					if(mConnectCastManually && mCastManager != null && !mCastManager.isApplicationConnected())
					{
						currentFile = fileItem;
						showWaitCastProcessDlg(fileItem.getType());
					}                  
					if(fileItem.getType().equals(CommonResource.AUDIO_TYPE))
					{
						gotoAudioPlayer();
					}
					else if(fileItem.getType().equals(CommonResource.PHOTO_TYPE))
					{
						gotoPhotoPlayer();
                        
                    }
                    else if(fileItem.getType().equals(CommonResource.VIDEO_TYPE))
                    {
                        gotoVideoPlayer(currentFile);
					}
					else
					{
						// Captured before the request so the callback can tell whether permission
						// was only just granted.
						boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
						DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
							@Override
							public void onPermissionsGranted() {
								openFile(new File(fileItem.getPath(), fileItem.getName()), fileItem);
								// The file observer is started only after a fresh grant, not when
								// storage access already existed.
								if(!hasStoragePermission) {
									SyncFileManager.getInstance(mActivity).prepareFileObserverThread("OfflineFolderFileListFragment@1");
								}
							}

							@Override
							public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
								Toast.makeText(mActivity, getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
							}
						});
						if(!hasStoragePermission) {
							return;
						}
					}
				}
			}
		}
	};
	
	public Handler serverRequestFailedHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// msg.obj must be an Exception or null, or the cast throws. Nothing is shown when
			// there is no exception message.
			Exception exception = (Exception) msg.obj;
			
			if (exception != null && exception.getMessage() != null)
			{
				String errorString = getString(R.string.error_generic) 
						+ exception.getMessage();
				
				Bundle bundle = msg.getData();
				
				if (bundle != null)
				{
					String response = bundle.getString("response");
					
					if (response != null)
					errorString = errorString + " response: " + response;
				}
				ConfigDebugToast.show(mActivity, errorString, 1);
				DebugLog.log(errorString);
			}
		}
	};	
	
	public Handler pathExistsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			Toast.makeText(mActivity, OfflineFolderFileListFragment.this.getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
		}
	};		
	private Handler progressHandler = new Handler();
	
	private View.OnClickListener pathEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int viewId = v.getId();
			String path = "";
			// Root clears the whole folder stack up front and is then handled as the first
			// breadcrumb view, so nothing is left to pop.
			if(viewId == R.id.RootPath)
			{
				viewId=R.id.CurrentPath;
				mLinkedCurrentFolderPath.clear();
			}
			else
			{
				path = CommonResource.getCurrentFolderDisplayPath();
			}
			
			path = SyncUtils.ReplaceQsync(path);
			if(path == null || path.length() <= 0)
				path = "/";
			
			String[] folderPath = path.split("/");
			
			if(currentPickMode!=null)
			{
				resetToSinglePickMode();
			}
			
			resumePosition = -1;
			int[] viewIDs={R.id.CurrentPath,R.id.CurrentPath2,R.id.CurrentPath3,R.id.CurrentPath4};
			int c=0; 
			for(; c<viewIDs.length; c++)
			{
				if(viewId==viewIDs[c])
					break;
			}
			if(c>=viewIDs.length)
				return;
			// When no more segments exist than the four breadcrumb views, entries past the tapped
			// one are popped. For "/a/b" (split gives "", "a", "b"), tapping CurrentPath pops two
			// entries back to root, CurrentPath2 pops one to "/a", and CurrentPath3 returns early
			// as the current folder.
			if(viewIDs.length>=folderPath.length)
			{
				c++;
				if(c==folderPath.length)
					return;
				for(int b=c; b<folderPath.length;b++)
				{
					try
					{
						// Popping stops quietly once the folder stack runs out instead of failing
						// the tap.
						mLinkedCurrentFolderPath.removeLast();
					}
					catch(Exception e)
					{
						break;
					}
				}
			}
			else
			{
				// With more segments than views, the last view stands for the current folder, so
				// tapping view c pops length-(c+1) entries, for example three for CurrentPath and
				// none for CurrentPath4.
				int b=viewIDs.length;
				for(; b>c+1; b--)
				{
					try
					{
						mLinkedCurrentFolderPath.removeLast();
					}
					catch(Exception e)
					{
						break;
					}
				}				
			}	
			CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
			
			// Every navigation restarts paging at the first 500 items and drops any saved scroll
			// position.
			showStart=0;
			showCount=500;
			cacheCount=0;
			resumePosition = -1;

			// Inside a team folder the reload uses a different list mode than plain folders and
			// the root.
			if(mLinkedCurrentFolderPath.size() > 0) //folder list
			{
				FolderInfo fInfo = CommonResource.getCurrentFolderInfo();
				String currentFolderType = (fInfo != null) ? fInfo.getFolderType() : null;

				if(CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(currentFolderType))
					getFileListThread(3);
				else					
					getFileListThread(0);
			}
			else
			{
				getFileListThread(0);
			}

		}

	};
	
	private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState)
		{

		}
		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			if(firstVisibleItem>0)
				resumePosition=firstVisibleItem+1;
			else
				resumePosition=-1;
			DebugLog.log("resumePosition: "+ resumePosition+", firstVisibleItem: "+firstVisibleItem);
		}

	};
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Enters multi-pick first, then marks the pressed row as checked.
			mOnItemLongClickListener.onItemLongClick(0, null);
			onUpdateItemCheckedStatusEvent.onItemClick(parent, view, position, id);
			return true;
		}
	};

	
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.cab_local_file_list_actions, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			int[] menuIds = { R.id.action_select_all, R.id.action_delete, R.id.action_offline, R.id.action_cancel_offline};
			for(int c=0; c<menuIds.length;c++)
			{
				// Items are read by index, so the menu resource must list these four actions in
				// this order.
				MenuItem item = menu.getItem(c);
				if(menuIds[c] == R.id.action_offline)
				{
					item.setVisible(false);
				}
				if(menuIds[c] == R.id.action_delete)
				{
					item.setVisible(false);
				}

				if(menuIds[c] == R.id.action_cancel_offline)
				{
					// Cancel offline is offered only while at least one item is selected.
					item.setVisible((mSelectCount>0)?true:false);
				}
			}
			return true;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.action_select_all:
					multi_allEvent.onClick(null);
					return true;
				case R.id.action_copy:
					multiEvent.onClick(mRootView.findViewById(R.id.multiCopy));
					return true;
				case R.id.action_move:
					multiEvent.onClick(mRootView.findViewById(R.id.multiMove));
					return true;
				case R.id.action_delete:
					multiEvent.onClick(mRootView.findViewById(R.id.multiDel));
					return true;

				case R.id.action_cancel_offline:
					multiEvent.onClick(mRootView.findViewById(R.id.imageView_Cancel_Offline));
					return true;
				default:
					return false;
			}
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// A callback from an older action mode must not reset the current one.
			if(mActionMode != mode )
				return;
			mFileListView.setActionMode(false);
			if(currentPickMode == PickMode.MODE_MULTI_PICK)
			{
				// The same call that starts multi-pick on a long press is used here to leave it.
				mOnItemLongClickListener.onItemLongClick(0, null);
			}
			mActionMode = null;
		}
	};
	
	
	private interface IFileOperation
	{
		void doDisableOffline(ArrayList<FileItem> fileList);
		void doDisableOfflineMulti(ArrayList<FileItem> lFileItem);
		void doDelete();
	}

	private IFileOperation mIFileOperation = new IFileOperation()
	{
		@Override
		public void doDisableOffline(ArrayList<FileItem> lFileItem)
		{
			doOfflineBrowsingOff(lFileItem);
		}
		@Override
		public void doDisableOfflineMulti(ArrayList<FileItem> lFileItem)
		{
		}


		@Override
		public void doDelete()
		{

		}
	};
	
	@Override
	protected void onListNotifyChanged(boolean notifyUI)
	{
		getFileListThread(CommonResource.getCurrentFolderPath(), 0, true, notifyUI);
	}

	@Override
	protected void onListNotifyDataSetChanged()
	{
		if(mListView != null)
		{
			mFileListView.notifyDataSetChanged();
		}
	}	
}
