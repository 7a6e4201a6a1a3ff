package com.zendavel.qsyncpro.nasfilelist;
import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.operation.OperationTaskInitInfo;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationAsyncTask;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypes;

public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {
	
	/**
	 * Page size for a listing. The refresh handler resets showCount to this value.
	 */
	private static final int DEFAULT_SHOW_ITEM_COUNT = 500;
	
	// Pick Mode
	// 1.Single pick mode
	// 2.Multi pick mode
	private enum PickMode {
		MODE_SINGLE_PICK, MODE_MULTI_PICK
	}

	// Context Menu
	private static final int MENU_OPEN = 2;
	private static final int MENU_DELETE = 4;
	private static final int MENU_SEND = 3;
	private static final int MENU_RENAME = 5;

	// Multi-select operations
	private static final int MULTI_DEL = 0;
	private static final int MULTI_OFFLINE = 6;
	private static final int MULTI_CANCEL_OFFLINE = 7;

	public static Uri outputFileUri = null;

	// Operation Mode
	private static final int MODE_DELETE_FILE = 0;
	private static final int MODE_COPY_FILE = 1;
	private static final int MODE_MOVE_FILE = 2;
	private static final int MODE_RENAME_FILE = 3;
	private static final int MODE_MULTICOPY_FILE = 4;
	private static final int MODE_MULTIMOVE_FILE = 5;
	private static final int MODE_DOWNLOAD_FILE = 6;
	private static final int MODE_ZIP_FILE = 7;
	private static final int MODE_UNZIP_FILE = 8;
	private static final int MODE_SHARE_LINK_ITEM = 9;
	private static final int MODE_TOGOBOX_SETTINGS = 10;
	
	private TextView mNumberofFiles = null;
	private ViewGroup listViewLayout = null;
	private RelativeLayout noticeTextViewLayout = null;
	private SwipeRefreshLayout mRefreshListLayout = null;
	
	public static int resumePosition = -1;
	private LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<FolderInfo>();
	private OperationTaskInitInfo mTaskInitInfo = null;
	private TeamFolderOperationAsyncTask mOperationTask = null;
	private Handler mLoadingHandler = null;
	private boolean refreshFlag = false;

	/**
	 * These paging counters are static, so every instance of this fragment shares them.
	 */
	public static int totalItem;
	public static int showStart;
	public static int showCount = DEFAULT_SHOW_ITEM_COUNT;
	public static int cacheCount;

	private int showUpperMenu = View.GONE;
	private String currentPath = "";
	private String filter_key = "";
	private Thread openThread;
	private Dialog dialog;
	private static boolean FilterList = false;
	private InputMethodManager imm;
	private MimeTypes mMimeTypes;
	private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

	private Button cancelBtn;
	private FileItem currentFile;
	private ImageView fileIcon;
	private TextView fileName;
	private LayoutInflater mInflater;
	private ProgressBar progress;
	
	private QBW_CommandResultController mCommandResultController = null;

	public BackgroundOperationTask mBackgroundTask = null;
	private boolean mIsOnCreateCalled = false;
	
	private boolean mInit = false;
	private int mFileCount = 0;
	private ActionMode mActionMode = null;
	private int mSelectCount = 0;
	private String mSearchFolderPath = null;
	// chromecast
	private Handler mCastProgressHandler;
	private ChromeCastManager mCastManager = null;

	protected boolean mConnectCastManually = false;
	protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();
	private boolean mCancelClickItemCastProcess = false;
	private String mSelectItemType = "";

	private String mDefaultBrowseFolder = null;
	private LinkedList<FolderInfo> mRestoreCurrentFolderPathLinkedList = null;
	
	private boolean mFirstClickInActionMode = false;
	private boolean mMultiSelectFromMenu = false;
	
	int temp;
	/**
	 * Resets the shared paging state to the first page of DEFAULT_SHOW_ITEM_COUNT items, then
	 * cancels any running listing task before starting a new one, so the new listing starts from
	 * offset 0.
	 */
	private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {
		public void onClick(View view) {
			refreshFlag = true;
			resumePosition = -1;
			showStart = 0;
			showCount = DEFAULT_SHOW_ITEM_COUNT;
			cacheCount = 0;
			if (mBackgroundTask != null) {
				mBackgroundTask.cancel(true);
				mBackgroundTask = null;
			}

			// The new task is not stored in mBackgroundTask, so a later refresh cannot cancel this
			// one through that field.
			new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(),null)
					.execute(new String[] { "doListItemsInCurrentPath" });

		}
	};
	private View.OnClickListener filterEvent = new View.OnClickListener() {
		public void onClick(View view) {

			// Unlike the refresh handler, this keeps any running task and the paging counters.
			// FilterList stays true once set.
			FilterList = true;
			EditText editText = (EditText) mRootView.findViewById(R.id.filter_edit);
			filter_key = editText.getText().toString(); 
			
			new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null)
					.execute(new String[] { "doListItemsInCurrentPath" });
		}
	};
	private View.OnClickListener searchCancelEvent = new View.OnClickListener() {
		public void onClick(View view) {
			EditText editText = (EditText) mRootView.findViewById(R.id.filter_edit);
			// Only clears the text box. filter_key and the shown list keep the old filter until
			// the filter button is pressed again.
			editText.setText("");
		}
	};
	private View.OnClickListener enterMoreMenuEvent = new View.OnClickListener() {
		public void onClick(View view) {
			updateUpperMenuStatus();
		}
	};

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// The swipe spinner is hidden at once. The refresh handler ignores its view argument,
			// so passing null is fine.
			mRefreshListLayout.setRefreshing(false);
			enterRefreshEvent.onClick(null);
		}
	};

	private View.OnClickListener multi_allEvent = new View.OnClickListener() {
		public void onClick(View view) {
			// Acts as a toggle: the first press selects every item, the next clears the selection.
			mIsSelectAll = !mIsSelectAll;
			if (mIsSelectAll == true) {
				
				int length = mFileList.size();
				ArrayList<String> uniqueIdList = new ArrayList<String>();
				for (int i = 0; i < length; i++) {
					setSelectItemPosition(i);
					FileItem item = mFileList.get(i);
					if (CommonResource.isFolderType(item.getType())){
						// Only folders are flagged here. Files keep their offline state until the
						// query below answers.
						setItemAsOfflinePosition(i, (byte) 2, false);
					}
					// One key per item, in list order, built by joining these parts with no
					// separator.
					uniqueIdList.add(item.getServerUniqueId() + mServer.getNASUid() + mServer.getNasUserId()+item.getTargetPath() + item.getName());
				}
				querySelectedOfflineItem(uniqueIdList,mServer,currentPath);
			} else {
				cleanSelectItemPosition();
			}
			if (mFileListView != null) {
				mFileListView.selectAll(mIsSelectAll);
			}
			int count = getSelectItemCount();
			selectCountChanged(count);
		}
	};
	
	private View.OnClickListener pickModeFromMultiSelectEvent = new View.OnClickListener() {
		public void onClick(View view) {
			pickModeClickProcess(true,false);
		}
	};

	private QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickListener = new QBU_FolderViewListener.OnItemLongClickListener() {

		@Override
		public void onItemLongClick(int position, Object extraInfo) {
			// Multi-select is offered only when currentPath has more than one character, so not at
			// "/" or with an empty path. Inside a Qsync team folder it is never offered.
			if (currentPath != null && currentPath.length() > 1) {
				FolderInfo folderInfo=CommonResource.getCurrentFolderInfo();
				if(folderInfo!=null) {
					if (CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(folderInfo.getFolderType())) {
						return;
					}
				}
				if(extraInfo == null) {
					pickModeClickProcess(false,false);
				}
				else {
					FileItem fileItem = (FileItem) extraInfo;
					// Team-folder items and a null extraInfo pass false as the second flag. Every
					// other item passes true.
					if(CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(fileItem.getType())) {
						pickModeClickProcess(false,false);
					}
					else {
						pickModeClickProcess(false,true);
					}
				}

			}
		}
	};

	private View.OnClickListener backEvent = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				if (imm.isActive()) {
					EditText editText = (EditText) mRootView.findViewById(R.id.filter_edit);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
				// A null event is passed to the activity's back-key handler. Any
				// NullPointerException, whether from imm, the edit box or the activity, ends the
				// screen instead.
				mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			} catch (NullPointerException ne) {
				mActivity.finish();
			}
		}
	};
	private View.OnClickListener homeEvent = new View.OnClickListener() {
		public void onClick(View view) {
			if (imm.isActive()) {
				EditText editText = (EditText) mRootView.findViewById(R.id.filter_edit);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			mActivity.finish();
		}
	};
	private View.OnClickListener searchEvent = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				// Toggles the filter bar. The keyboard is shown or hidden only while the input
				// method is active.
				if (((RelativeLayout) mRootView.findViewById(R.id.filterLayout)).getVisibility() == View.VISIBLE) {
					((RelativeLayout) mRootView.findViewById(R.id.filterLayout)).setVisibility(View.GONE);
					if (imm.isActive()) {
						EditText editText = (EditText) mRootView.findViewById(R.id.filter_edit);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
				} else {
					((RelativeLayout) mRootView.findViewById(R.id.filterLayout)).setVisibility(View.VISIBLE);
					if (imm.isActive()) {
						EditText editText = (EditText) mRootView.findViewById(R.id.filter_edit);
						imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}catch (NullPointerException ne) {
				mActivity.finish();
			}
		}
	};

	private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

			FileItem item = null;
			File selectFile = null;

			// The menu is built only for the list or grid views. If menuInfo is not an
			// AdapterContextMenuInfo, the cast fails before any title or item is added.
			if (v.getId() == mListView.getId() || v.getId() == mGridView.getId()) {
				try {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					item = mFileList.get(info.position);

					selectFile = FileUtils.getFile(item.getPath(), item.getName());

					menu.setHeaderTitle(item.getName());
					// java.io.File.isDirectory() is false for a path that does not exist locally,
					// so such an item gets the file icon and a Send entry.
					if (selectFile.isDirectory()) {
						menu.setHeaderIcon(getResources().getDrawable(MultiIconUtil.ICON_FOLDER));
					} else {
						menu.setHeaderIcon(MultiIconUtil.getIconFilterResId(item));
						menu.add(Menu.NONE, MENU_SEND, Menu.NONE, R.string.menu_send);
					}
					menu.add(Menu.NONE, MENU_RENAME, Menu.NONE, R.string.menu_rename);
					menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.menu_delete);

				} catch (ClassCastException e) {
					Log.e("error", "bad menuInfo", e);
					return;
				}
			}
		}
	};

	AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			DebugLog.log("0316 itemListOnItemSelected - position: " + position);

			// Focus follows the selection: the previously focused child is made non-focusable
			// before the selected row takes focus.
			if (parent.getFocusedChild() != null) {
				parent.getFocusedChild().setFocusable(false);
			}

			if (view != null) {
				view.setFocusable(true);
				view.requestFocus();
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	
}
