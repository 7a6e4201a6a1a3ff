package com.zendavel.qsyncpro.nasfilelist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Fragment listing search results from the NAS. It switches between single and multi pick modes,
 * and the back key walks up mLinkedCurrentFolderPath one level at a time.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {

	private TextView mNumberofFiles=null;
    private ViewGroup			 listViewLayout=null;
	private RelativeLayout		 noticeTextViewLayout=null;

	/**
	 * Static, so every instance shares one value. The back key resets it to -1.
	 */
	public static int                      resumePosition = -1;

	private enum PickMode {
	    MODE_SINGLE_PICK,
	    MODE_MULTI_PICK,
    }

	private LinkedList<FolderInfo>         mLinkedCurrentFolderPath = new LinkedList<FolderInfo>();
	private int                            showUpperMenu = View.GONE;
	private InputMethodManager             imm;
	private String                         currentPath = "";
	private PickMode                       currentPickMode = PickMode.MODE_SINGLE_PICK;
	public  BackgroundOperationTask        mBackgroundTask    = null;
	private ActionMode                     mActionMode = null;

	/**
	 * The loop joins the folder real names only to test whether the path is empty. An empty path
	 * means root and becomes "/"; otherwise the path comes from CommonResource instead of this
	 * string.
	 */
	private void initViewComponents() {
		String path = "";
		 for (FolderInfo folderInfo : mLinkedCurrentFolderPath) {
			 path += folderInfo.getRealName();
		
    	}
    	if (path.equals("")) {
    		currentPath = "/";
    	} else {
    		currentPath = CommonResource.getCurrentFolderPath();
    	}
    	initListView();
    	setMultiButton();
    	setEnable();
    	setPath();
    }

	private void showConfirmDownloadAndOpenDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.appName);
		builder.setMessage(R.string.str_confirm_video_download);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					startOpenThread();
				} catch(Exception e) {
					DebugLog.log(e);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	private void setEnable() {

		RelativeLayout	fileLayout = (RelativeLayout)mRootView.findViewById(R.id.filterLayout);
		// At root (no folder in the path) the filter bar is hidden. Nothing here shows it again
		// when the path is non-empty.
		if (mLinkedCurrentFolderPath.size() <= 0) {
			fileLayout.setVisibility(View.GONE);

		}

		EditText editText = (EditText)mRootView.findViewById(R.id.filter_edit);
		editText.setCursorVisible(true);
	}

    private void setMultiButton () {
      ImageView mutiDel = (ImageView) mRootView.findViewById(R.id.multiDel);
      ImageView offline = (ImageView) mRootView.findViewById(R.id.imageView_Offline);
      ImageView cancelOffline = (ImageView) mRootView.findViewById(R.id.imageView_Cancel_Offline);

      mutiDel.setTag(0);
      offline.setTag(6);
      cancelOffline.setTag(7);
    }

    private void initListView() {
    	DebugLog.log("show listview");
    	if(listViewLayout!=null)
			listViewLayout.setVisibility(View.VISIBLE);
		if(noticeTextViewLayout!=null)
			noticeTextViewLayout.setVisibility(View.GONE);
    }

    /**
     * This is the only method that assigns listViewLayout and noticeTextViewLayout. Until it has
     * run, initListView and initNetworkErrorNoticeView find both fields null and change nothing.
     */
    private void initNoFileNoticeView() {
    	DebugLog.log("show no file notice");
        int fileCount = 0;
        listViewLayout = (ViewGroup)mRootView.findViewById(R.id.MediaCenterListLayout);
    	noticeTextViewLayout = (RelativeLayout)mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
    	TextView listSize = (TextView)mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
    	if(mFileList != null) {
            fileCount = mFileList.size();
        }
    	listSize.setText(R.string.no_files_or_folders);
		if(listViewLayout!=null)
			listViewLayout.setVisibility(View.GONE);
		if(noticeTextViewLayout!=null)
			noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    private void initNetworkErrorNoticeView() {
    	DebugLog.log("show network error notice");
        int fileCount = 0;
    	TextView listSize = (TextView)mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
    	if(mFileList != null) {
            fileCount = mFileList.size();
        }
		listSize.setText(R.string.str_there_was_an_error_loading_the_current_folder);

		// INVISIBLE keeps the list's space in the layout, while the no-file notice uses GONE.
		if(listViewLayout!=null)
			listViewLayout.setVisibility(View.INVISIBLE);
		if(noticeTextViewLayout!=null)
			noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    private void initCancelledNoticeView() {
        DebugLog.log("show cancelled notice");
        int fileCount = 0;
        TextView listSize = (TextView) mRootView
                .findViewById(R.id.NoSuchTypeofFileTextView);
        if (mFileList != null) {
            fileCount = mFileList.size();
        }
        listSize.setText(R.string.cancel);

        // These two fields are used without null checks, so initNoFileNoticeView must have run
        // first.
        listViewLayout.setVisibility(View.INVISIBLE);
        noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

	/**
	 * A null or empty list replaces mFileList but updates no view, so the count text from the
	 * previous list stays. Any exception is logged and swallowed.
	 */
	private void setFileList(ArrayList<FileItem> arrayList, int TotalPage, boolean isOffLinePage, boolean isSync) {
		mFileList = arrayList;
		try {
			if(mFileList != null && mFileList.size() > 0) {
				int folderNumber = 0;
				int fileNumber = 0;
                for(FileItem fileItem : mFileList){
					if(CommonResource.isFolderType(fileItem.getType()))
						folderNumber++;
					else
						fileNumber++;
                }
				updateFileListLayout(folderNumber,fileNumber);


				// The folder view and the offline refresh run only when TotalPage is positive. The
				// count line is updated regardless.
				if (TotalPage > 0) {
                	updateFolderView();
                    OfflineItemRefresh(isOffLinePage,isSync);
                }
			}
		} catch (Exception e) {
			DebugLog.log("Exception: " + e.toString());
		}

	}

    /**
     * Rebuilds the whole adapter on the UI thread and skips the work if the activity is already
     * destroyed.
     */
    private void updateFolderView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mActivity || mActivity.isDestroyed())
                    return;
                boolean isInFolder = CommonResource.getCurrentFolderPathLinkedList().size() > 0;
                if (mFileList != null) {
                    mFileListView.dropItemList();
                    boolean isChecked = false;
                    int pos = 0;
                    for (FileItem fileItem : mFileList) {
                        // Selection is looked up by position. Checks survive the rebuild only
                        // while mFileList keeps the same order.
                        isChecked = getSelectItemPosition(pos) == null ? false : true;
                        String type = fileItem.getType();
                        int imageHash = SystemConfig.getNasFileHashCode(fileItem);
                        if (CommonResource.isFolderTypeOnList(type)) {
                            mFileListView.addItem(0, fileItem.getName(), true, isInFolder, fileItem, isChecked, imageHash);
                        } else if (type.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB)) {
                            mFileListView.addItem(0, fileItem.getTitle(), false, false, fileItem, isChecked, imageHash);
                        } else if (type.equals(CommonResource.FOLDER_TYPE_QSYNC)) {
                            mFileListView.addItem(0, "Qsync", true, false, false, fileItem, isChecked, imageHash);
                        } else if (type.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM)) {
                            mFileListView.addItem(0, getString(R.string.accepted_team_folder), false, false, false, fileItem, isChecked, imageHash);
                        } else {
                            mFileListView.addItem(1, fileItem.getName(), true, true, fileItem, isChecked, imageHash);
                        }
                        pos++;
                    }

                    // Passes true only for lists of at most 500 items; 501 items passes false.
                    mFileListView.notifyDataSetChanged(mFileList.size() <= 500);
                }
                mFileListView.setDisPlayMode(mListViewType?1:0);
            }
        });
    }

	private void OfflineItemRefresh(boolean isOffLinePage, boolean isSync) {
    	startQuickSync(this.getClass(), false, true, currentPath, mFileList, true, ((IServer)mActivity).getServer(), session, isSync, true,isOffLinePage,null);
    }

	/**
	 * Builds the summary line, using the singular word for a count of 1. For example, 2 folders
	 * and 1 file give "2 folders, 1 file", and 0 folders with 3 files give "3 files". When both
	 * counts are 0 the text becomes empty.
	 */
	private void updateFileListLayout(final int folderNumber , final int fileNumber) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null == mActivity || mActivity.isDestroyed())
					return;

				String infoText = "";
				if( folderNumber > 0 ){
					infoText = folderNumber+ (folderNumber > 1 ?  " " +mActivity.getResources().getString(R.string.folders) :  " " +mActivity.getResources().getString(R.string.folder));
					if(fileNumber > 0)
						infoText += ", "+fileNumber+(fileNumber > 1 ?  " " +mActivity.getResources().getString(R.string.files) :  " " +mActivity.getResources().getString(R.string.file));
				}else if(fileNumber > 0){
					infoText += fileNumber+(fileNumber > 1 ?  " " +mActivity.getResources().getString(R.string.files) :  " " +mActivity.getResources().getString(R.string.file));
				}
				mNumberofFiles.setText(infoText);
				mNumberofFiles.setOnClickListener(null);
				mNumberofFiles.setFocusable(false);
				mNumberofFiles.setPadding(0, 10, 0, 0);
			}
		});
	}

    /**
     * position indexes mFileList directly, so the list shown must match mFileList order. Menu ids
     * 2 to 5 map to detail commands 0, 2, 8 and 5. Any other id returns false so other handlers
     * can take it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemCommand = 0;
        AdapterView.AdapterContextMenuInfo ContextMenu_Info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int position = ContextMenu_Info.position;
        boolean isFolder = CommonResource.isFolderType(mFileList.get(position).getType());

        switch(item.getItemId())
        {
            case 2:
                itemCommand = 0;
                break;
            case 3:
                itemCommand = 2;
                break;
            case 4:
                itemCommand = 8;
                break;
            case 5:
                itemCommand = 5;
                break;
            default:
                return false;
        }

        doFileDetailCommand(isFolder, position, itemCommand);
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_view) {
			viewTypeChanged(!mListViewType);
		} else if (itemId == R.id.action_sorting) {
			showSortingOptionMenu();
		} else if (itemId == R.id.action_refresh) {
			enterRefreshEvent.onClick(null);
		} else if (itemId == R.id.action_edit) {
			// Entering edit mode replays a long click on item 0, which only happens when no action
			// mode is active.
			if (mActionMode == null) {
				View view = new View(mActivity);
				view.setTag(R.id.action_edit);
				mOnItemLongClickListener.onItemLongClick(0, null);
			}
		}
		// Every branch still falls through to the superclass.
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void sortingTypeChanged(int oldSortingType, int oldSortingDirection, int newSortingType, int newSortingDirection) {
        // Unchanged settings return early, which avoids a needless write and reload.
        if(oldSortingType == newSortingType && oldSortingDirection == newSortingDirection) {
            return;
		}

		SharedPreferences.Editor editor = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit();
		editor.putInt("file_list_sorting_type", newSortingType);
		editor.putInt("file_list_sorting_direction", newSortingDirection);
		// commit() writes synchronously, so the refresh below reads the new sorting.
		editor.commit();

		enterRefreshEvent.onClick(null);
	}

    public void requestDefaultFocus() {
        if (mListViewType) {
            if (mListView != null) {
                mListView.requestFocus();
            }
        } else {
            if(mGridView != null) {
                mGridView.requestFocus();
            }
        }
    }

    /**
     * Returns true when the key was consumed.
     */
    public boolean keyDownEvent(int keyCode, KeyEvent event) {
        boolean bIsDeal = false;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                bIsDeal = true;
                // An open drawer takes the back press first, and nothing else happens on that
                // press.
                if (((IDrawerSetInfo)mActivity).isDrawersOpen()) {
                    ((IDrawerSetInfo)mActivity).closeDrawers();
                } else {
                    if (mBackgroundTask != null) {
                        mBackgroundTask.cancel(true);
                        mBackgroundTask = null;
                    }
                    resumePosition = -1;

                    // Multi-select is left only when not at root.
                    if (!currentPath.equals("/") && !currentPath.equals("") )
					resetToSinglePickMode();

                    // With more than one level, the last folder is dropped and the new current
                    // path is listed again. At one level or fewer the method returns false, so the
                    // caller handles back; the activity may also be finished when the flag allows
                    // it.
                    if (mLinkedCurrentFolderPath.size() > 1) {
                        mLinkedCurrentFolderPath.removeLast();
                        CommonResource.setCurrentSearchFolderPath(mLinkedCurrentFolderPath);
                        if (mBackgroundTask != null) {
                            mBackgroundTask.cancel(true);
                            mBackgroundTask = null;
                        }
                        new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null)
                                .execute(new String[]{"doListItemsInCurrentPath"});
                    } else {
                        if(BaseNasFileListHD.SUPPORT_ACTION_HOME_KEY_TO_FINISH) {
                            mActivity.finish();
                        }
                        bIsDeal = false;
                    }
                }
            } break;
        }
        return bIsDeal;
    }

	/**
	 * Items 0 to 2 filter mFileList by photo, audio or video type. If the filter yields nothing, a
	 * warning is shown and no activity starts.
	 */
	private void showDLNAOptionMenu() {
        final ArrayAdapter<String> filterTypeToPlay = new ArrayAdapter<String>(mActivity,
                android.R.layout.select_dialog_item);
        filterTypeToPlay.add(getResources().getString(R.string.str_dialog_photo_file));
        filterTypeToPlay.add(getResources().getString(R.string.str_dialog_audio_file));
        filterTypeToPlay.add(getResources().getString(R.string.str_dialog_video_file));
        filterTypeToPlay.add(getResources().getString(R.string.str_dialog_dlna_control));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

        //Set Dialog's title
        alertDialogBuilder.setTitle(getString(R.string.str_dialog_title_dlna));

        //Set array into Dialog
        alertDialogBuilder.setAdapter(filterTypeToPlay,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<FileItem> MediaList = new ArrayList<FileItem>();
                QCL_Server server = ((IServer)mActivity).getServer();
                Intent intent = new Intent(mActivity,MultiMediaDeviceActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("MultiMediaDeviceType", "DLNA");
                intent.putExtras(mBundle);
                intent.putExtra("server",server);
                AlertDialog ad =null;
                switch (which){
                
                case 0: // Photo
                    MediaList = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);
                    if(MediaList.size()>0){
                        // The list is handed over before the activity is started.
                        MultiMediaDeviceActivity.setFileList(MediaList);
                        startActivity(intent);
                    }
                    else{
                        ad = new AlertDialog.Builder(mActivity).setCancelable(false)
                                .setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                .setPositiveButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        ad.show();
                    }
                   break;
                case 1: // Audio
                    MediaList = ListController.getMediaFileList(mFileList, CommonResource.AUDIO_TYPE);
                    if(MediaList.size()>0){
                        MultiMediaDeviceActivity.setFileList(MediaList);
                        startActivity(intent);
                    }
                    else{
                        ad = new AlertDialog.Builder(mActivity).setCancelable(false)
                                .setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                .setPositiveButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        ad.show();
                    }
                   break;
                case 2: // Video
                    MediaList = ListController.getMediaFileList(mFileList, CommonResource.VIDEO_TYPE);
                    if(MediaList.size()>0){
                        MultiMediaDeviceActivity.setFileList(MediaList);
                        startActivity(intent);
                    }
                    else{
                        ad = new AlertDialog.Builder(mActivity).setCancelable(false)
                                .setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                .setPositiveButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        ad.show();
                    }
                   break;
                case 3: // DLNA Menu
                    // The DLNA control entry hands over the list still empty from its declaration.
                    MultiMediaDeviceActivity.setFileList(MediaList);
                    startActivity(intent);
                    break;
                default:
                   break;                
                }
                // Closes the chooser after every choice, including unknown indices.
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Only stores the value and changes no view.
     */
    public void ShowHideUpperMene(int InputShowUpperMenu) {
        showUpperMenu = InputShowUpperMenu;
    }

    /**
     * openMode starts the selection count at 1 instead of 0. The filter bar is hidden before the
     * action mode starts.
     */
    private void showMultiSelectMode(boolean openMode) {
	    if(mFileListView != null) {
            mFileListView.setActionMode(true);
        }
        setFilterLayoutEnable(false);
        ((RelativeLayout)mRootView.findViewById(R.id.filterLayout)).setVisibility(View.GONE);
        ShowHideUpperMene(View.GONE);
        mActionMode = ((QBU_Toolbar)mActivity).startSupportActionMode(mActionModeCallback);
        selectCountChanged(openMode ? 1 : 0);
    }
    /**
     * Selection and offline marks are cleared before the action mode finishes, so the next entry
     * starts empty.
     */
    private void showSingleSelectMode() {
	    cleanSelectItemPosition();
	    cleanItemAsOfflinePosition();
	    if (mActionMode != null){
	        mIsSelectAll = false;
	        mActionMode.invalidate();
            mActionMode.setTitle(null);
            mFileListView.setActionMode(false);
            mActionMode.finish();
        }
	    try{
            ShowHideUpperMene(View.GONE);
        } catch (Exception e){
	        DebugLog.log(e);
        }

    }

    /**
     * Requires imm to be assigned. The keyboard is hidden or shown only while the input method is
     * active.
     */
    private void setFilterLayoutEnable(boolean beEnabled) {
    	if (!beEnabled) {
    		((RelativeLayout)mRootView.findViewById(R.id.filterLayout)).setVisibility(View.GONE);
    		if(imm.isActive())
    			imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
    	} else {
    		((RelativeLayout)mRootView.findViewById(R.id.filterLayout)).setVisibility(View.VISIBLE);
    		if(imm.isActive())
    			imm.showSoftInput(((EditText)mRootView.findViewById(R.id.filter_edit)), InputMethodManager.SHOW_IMPLICIT);
    	}
    }

    /**
     * Toggles between the two pick modes and does nothing on a null or empty list. The keyboard is
     * hidden after either switch.
     */
    private void pickModeClickProcess(boolean openDir, boolean reShowMenu) {
        if (mFileList == null || mFileList.size() < 1) {
            return;
        }

        switch (currentPickMode) {
            case MODE_SINGLE_PICK:
            {
                currentPickMode = PickMode.MODE_MULTI_PICK;
                showMultiSelectMode(reShowMenu);
            }break;

            case MODE_MULTI_PICK:
            {
                currentPickMode = PickMode.MODE_SINGLE_PICK;
                showSingleSelectMode();
            }break;
        }
        if(imm.isActive())
            imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
    }
    /**
     * Forces single pick even if it is already active. On an empty list it returns early, so multi
     * pick can stay set.
     */
    private void resetToSinglePickMode() {

        if (mFileList == null || mFileList.size() < 1) {
            return;
        }


                currentPickMode = PickMode.MODE_SINGLE_PICK;
                showSingleSelectMode();


    }


    private void ShowSimpleDialog(Context context, String title, String text) {
		QBU_DialogManagerV2.showMessageDialog(context, title, text, 0, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}});
    }
    /**
     * Toggles between VISIBLE and GONE. Any other stored value, such as INVISIBLE, becomes
     * VISIBLE.
     */
    private void updateUpperMenuStatus() {
        if(showUpperMenu == View.VISIBLE) {
            showUpperMenu = View.GONE;
        } else {
            showUpperMenu = View.VISIBLE;
        }
        ShowHideUpperMene(showUpperMenu);
    }

	}
