package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsActivity;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class NasFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener
{
    public static int cacheCount = 0;
    public static int resumePosition = -1;//record the resume position
    public static int showCount = 500;
    public static int showStart = 0;
    public static int totalItem = 0;
    private TextView mNumberofFiles = null;
    private ViewGroup listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;
    private LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<>();
    private boolean refreshFlag = false;
    private boolean mAtSearchResult = false;
    private String currentPath = "";
    private String mSearchKey = "";
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    private boolean mMultiSelectFromMenu = false;

    private enum PickMode {MODE_SINGLE_PICK, MODE_MULTI_PICK}


    public BackgroundOperationTask mBackgroundTask = null;
    private ActionMode mActionMode = null;




    private IThreadCallback mThreadCallback;
    private View.OnClickListener enterRefreshEvent;
    private View.OnClickListener advancedSearchCancelEvent;
    private View.OnClickListener moreEvent;
    private View.OnClickListener enterAddFolderEvent;
    private View.OnClickListener enterAirPlayEvent;
    private View.OnClickListener enterDLNAEvent;
    private QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Starts a listing task after cancelling any running one, along with its offline refresh, so
     * only the latest request can update the list. fromWhere 3 lists the team folder root and
     * ignores _enableCache. fromWhere 0 also raises refreshFlag.
     */
    private void getFileListThread(final String _path, int fromWhere, boolean _enableCache, boolean _silentMode, boolean _fromOtherApp)
    {
        if (mBackgroundTask != null)
        {
            mBackgroundTask.cancel(true);
            mBackgroundTask = null;
            cancelOfflineRefresh();
        }

        //init CurrentSession
        mBackgroundTask = new BackgroundOperationTask(_path, null, fromWhere, _fromOtherApp);
        mBackgroundTask.mSilentMode = _silentMode;

        // The team folder root has a task command of its own; every other fromWhere lists the
        // current path.
        if (fromWhere == 3)
        {
            mBackgroundTask.execute("doListItemsInTeamFolderRoot");
        }
        else
        {
            if (fromWhere == 0)
            {
                refreshFlag = true;
            }

            // The no-cache command is used whenever the caller asks for the list to bypass the
            // cache.
            if (_enableCache)
            {
                mBackgroundTask.execute("doListItemsInCurrentPath");
            }
            else
            {
                mBackgroundTask.execute("doListItemsInCurrentPathNoCache");
            }
        }
    }

    private void showConfirmAddServerDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.appName);
        builder.setMessage(R.string.str_confirm_add_nas);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    QBW_ServerController serverProcessor = new QBW_ServerController(mActivity);
                    QCL_Server currentServer = ((IServer) mActivity).getServer();
                    // The modified time is updated before the server is saved. Any failure is only
                    // logged and the dialog still closes.
                    currentServer.updateModifiedTime();
                    serverProcessor.newServer(currentServer);
                }
                catch (Exception ex)
                {
                    DebugLog.log(ex);
                }
            }
        });


        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.show();
    }

    private void showConfirmDownloadAndOpenDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.appName);
        builder.setMessage(R.string.str_confirm_video_download);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    // Opening starts only after the user confirms; cancel does nothing.
                    startOpenThread();
                }
                catch (Exception ex)
                {
                    DebugLog.log(ex);
                }
            }
        });


        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.show();
    }


    /**
     * set button enabled/disabled
     */
    private void setEnable()
    {
        try
        {
            if (mLinkedCurrentFolderPath.size() > 0)
            {
                getResources();
            }
            else
            {
                getResources();
                setFilterLayoutEnable(false);
            }

            ((EditText) mRootView.findViewById(R.id.filter_edit)).setCursorVisible(true);
            checkFunctionEnable();
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
        }
    }

    private void setMultiButton()
    {
        ImageView multiDel = (ImageView)mRootView.findViewById(R.id.multiDel);
        ImageView multiCopy = (ImageView)mRootView.findViewById(R.id.multiCopy);
        ImageView multiMove = (ImageView)mRootView.findViewById(R.id.multiMove);
        ImageView multiDownload = (ImageView)mRootView.findViewById(R.id.multiDownload);
        ImageView multiMore = (ImageView)mRootView.findViewById(R.id.imageView_EditMoreButton);
        ImageView multiCompress = (ImageView)mRootView.findViewById(R.id.imageView_Compress);
        ImageView multiOffline = (ImageView)mRootView.findViewById(R.id.imageView_Offline);
        ImageView multiCancelOffline = (ImageView)mRootView.findViewById(R.id.imageView_Cancel_Offline);
        ImageView multiShareLink = (ImageView)mRootView.findViewById(R.id.imageView_ShareLink);
        ImageView multiStreamTo = (ImageView)mRootView.findViewById(R.id.imageView_StreamingTo);

        // These tags are the command numbers the multi-select buttons report. They do not follow
        // view order: move is 1 and copy is 2.
        multiDel.setTag(Integer.valueOf(0));
        multiCopy.setTag(Integer.valueOf(2));
        multiMove.setTag(Integer.valueOf(1));
        multiDownload.setTag(Integer.valueOf(3));
        multiMore.setTag(Integer.valueOf(4));
        multiCompress.setTag(Integer.valueOf(5));
        multiOffline.setTag(Integer.valueOf(6));
        multiCancelOffline.setTag(Integer.valueOf(7));
        multiShareLink.setTag(Integer.valueOf(8));
        multiStreamTo.setTag(Integer.valueOf(9));
    }

    private void initListView()
    {
        if(listViewLayout != null)
            listViewLayout.setVisibility(View.VISIBLE);

        if(noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.GONE);
    }

    private void initNoFileNoticeView()
    {
        // Finds and stores the list and notice layouts. The other notice views only change them
        // when they are non-null, so this must have run first to affect them.
        listViewLayout = (ViewGroup)mRootView.findViewById(R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
        int length;
        if (mFileList != null)
        {
            length = mFileList.size();
        }
        else
        {
            length = 0;
        }
        TextView _textView = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
        _textView.setText(R.string.no_files_or_folders);

        if(listViewLayout != null)
           listViewLayout.setVisibility(View.GONE);

        if(noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    private void initNetworkErrorNoticeView()
    {
        int length;
        if (mFileList != null)
        {
            length = mFileList.size();
        }
        else
        {
            length = 0;
        }
        TextView _textView = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);

        _textView.setText(R.string.str_there_was_an_error_loading_the_current_folder);

        if(listViewLayout != null)
            listViewLayout.setVisibility(View.GONE);

        if(noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    private void initCancelledNoticeView()
    {
        int length;
        if (mFileList != null)
        {
            length = mFileList.size();
        }
        else
        {
            length = 0;
        }
        TextView _textView = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);

        _textView.setText(R.string.cancel);

        // INVISIBLE keeps the list's space in the layout, while the other notice views use GONE.
        listViewLayout.setVisibility(View.INVISIBLE);
        noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Counts only from the start of the list. The result is the target's index within the leading
     * run of items of itemType, so the target must sit in that run.
     */
    private int getItemPositionInFileList(ArrayList<FileItem> fileList, String itemType, String itemName)
    {
        Iterator<FileItem> iterator = fileList.iterator();
        int index = 0;
        // Stops with -1 at the end of the list or at the first item of another type.
        while (true)
        {
            if (iterator.hasNext())
            {
                FileItem fileInfo = iterator.next();
                if ((itemType != null || fileInfo != null) && fileInfo.getType().equals(itemType))
                {
                    if (fileInfo.getName() != null && fileInfo.getName().equals(itemName))
                        break;
                    ++index;
                    continue;
                }
            }
            index = -1;
            break;
        }

        if (index == -1)
        {
            DebugLog.log(" - getItemPositionInFileList : " + itemName + " not found);");
        }

        return index;
    }

    /**
     * Always replaces mFileList, even with null or an empty list, but only a non-empty list
     * updates the summary. Only eventType > 0 also rebuilds the rows and starts the offline
     * refresh.
     */
    private void setFileList(ArrayList<FileItem> fileList, int eventType, boolean enableCache, boolean silentMode, boolean fromOtherApp)
    {
        mFileList = fileList;
        try
        {
            if (mFileList != null && mFileList.size() > 0)
            {
                int folderNumber = 0;
                int fileNumber = 0;
                for (FileItem _FileItem : mFileList)
                {
                    String _Type = _FileItem.getType();
                    // Any type that isCommonResource.isFolderType rejects counts as a file.
                    if (CommonResource.isFolderType(_Type))
                        ++folderNumber;
                    else
                        ++fileNumber;
                }
                updateFileListLayout(folderNumber, fileNumber);

                if (eventType > 0)
                {
                    updateFolderView();
                    OfflineItemRefresh(enableCache, silentMode, fromOtherApp);
                }
            }
        }
        catch (Exception e)
        {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    private void updateFileListLayout(final int folderNumber, final int fileNumber)
    {

        // Posted to the UI thread. The activity may already be destroyed when it runs, so it is
        // checked first.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mActivity!=null && !mActivity.isDestroyed())
                {
                    String sumString = "";
                    if (folderNumber > 0)
                    {
                        //Folder || Folders
                        sumString = folderNumber + (folderNumber > 1 ? (" " + mActivity.getResources().getString(R.string.folders)) : (" " + mActivity.getResources().getString(R.string.folder)));
                        if (fileNumber > 0)
                        {
                            //, File || , Files
                            sumString += ", ";
                            sumString += fileNumber + (fileNumber > 1 ? (" " + mActivity.getResources().getString(R.string.files)) : (" " + mActivity.getResources().getString(R.string.file)));
                        }
                    }
                    else
                    {
                        if (fileNumber > 0)
                        {
                            //File || Files
                            sumString += fileNumber + (fileNumber > 1 ? (" " + mActivity.getResources().getString(R.string.files)) : (" " + mActivity.getResources().getString(R.string.file)));
                        }
                    }

                    //notice user has not loaded all files
                    if (totalItem > mFileList.size())
                    {
                        mNumberofFiles.setText(String.valueOf(folderNumber + fileNumber) + "/" + String.valueOf(totalItem) + ", " + getString(R.string.menu_more));
                        mNumberofFiles.setOnClickListener(moreEvent);
                        mNumberofFiles.setFocusable(true);
                    }
                    else
                    {
                        mNumberofFiles.setText(sumString);
                        mNumberofFiles.setOnClickListener(null);
                        mNumberofFiles.setFocusable(false);
                    }

                    // The 10 px top padding is set on both branches.
                    mNumberofFiles.setPadding(0,10,0,0);
                }
            }
        });
    }

    private void updateFolderView()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mActivity!=null && !mActivity.isDestroyed())
                {
                    // True when the current folder path is not empty, i.e. below the root. It is
                    // passed to folder and share-folder rows.
                    boolean flag = CommonResource.getCurrentFolderPathLinkedList().size() > 0 ? true : false;

                    if (mFileList != null)
                    {
                        // Rows are rebuilt in mFileList order. isChecked is looked up by that same
                        // index, so selection positions must match mFileList positions.
                        mFileListView.dropItemList();
                        int itemIndex = 0;

                        for (FileItem _FileItem : mFileList)
                        {
                            String type = _FileItem.getType();
                            boolean isChecked = getSelectItemPosition(itemIndex) != null;
                            int fileHashCode = SystemConfig.getNasFileHashCode(_FileItem);
                            if (CommonResource.isFolderTypeOnList(type))//folder type
                            {
                                mFileListView.addItem(0, _FileItem.getName(), true, flag, _FileItem, isChecked ,fileHashCode);
                            }
                            else if (type.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB))//team folder
                            {
                                mFileListView.addItem(0, _FileItem.getTitle(), false, false, _FileItem, isChecked, fileHashCode);
                            }
                            else if (type.equals(CommonResource.FOLDER_TYPE_QSYNC))//my qsync folder
                            {
                                // The personal Qsync folder always shows the fixed title "Qsync"
                                // instead of its name.
                                mFileListView.addItem(0, "Qsync", true, false, false, _FileItem, isChecked, fileHashCode);
                            }
                            else if (type.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM))
                            {
                                mFileListView.addItem(0, getString(R.string.accepted_team_folder), false, false, false, _FileItem, isChecked, fileHashCode);
                            }
                            else if (type.equals(CommonResource.FOLDER_TYPE_SHARE_FOLDER))
                            {
                                mFileListView.addItem(0, _FileItem.getFolderPath(), true, flag, _FileItem, isChecked, fileHashCode);
                            }
                            else//file type
                            {
                                mFileListView.addItem(1, _FileItem.getName(), true, true, _FileItem, isChecked, fileHashCode);
                            }
                            ++itemIndex;
                        }
                        mFileListView.notifyDataSetChanged();
                    }

                    // List view mode maps to display mode 1, otherwise 0.
                    mFileListView.setDisPlayMode(mListViewType ? 1 : 0);
                }
            }
        });



    }

    private void OfflineItemRefresh(boolean _enableCache, boolean _silentMode, boolean _fromOtherApp)
    {
        // Passes the current path, the search-result state and the full list so the quick sync
        // works on exactly what is shown.
        startQuickSync(NasFileListFragment.this.getClass(), true, mAtSearchResult, currentPath, mFileList,
                true, ((IServer) mActivity).getServer(),
                session, _fromOtherApp, _enableCache, _silentMode, mThreadCallback);
    }

    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listItemPosition = menuInfo.position;
        int fileCommand;

        // menuInfo.position is used directly as an index into mFileList, so the rows and mFileList
        // must be in the same order.
        boolean isFolderType = CommonResource.isFolderType(mFileList.get(listItemPosition).getType());
        // Maps context menu ids to file command codes. Unmapped ids return false so other handlers
        // can take them.
        switch (item.getItemId())
        {
            case 0:
                fileCommand = 8;
                break;
            case 1:
                fileCommand = 6;
                break;
            case 2:
                fileCommand = 7;
                break;
            case 3:
                fileCommand = 5;
                break;
            case 6:
                fileCommand = 3;
                break;
            case 7:
                fileCommand = 14;
                break;
            case 8:
                fileCommand = 15;
                break;
            case 9:
                fileCommand = 1;
                break;
           default:
               return false;
        }
        doFileDetailCommand(isFolderType, listItemPosition, fileCommand);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        QCL_Server server = ((IServer) mActivity).getServer();
        switch (item.getItemId())
        {
            case R.id.action_refresh:
            case R.id.action_sync:
                enterRefreshEvent.onClick(null);
                break;
            case R.id.action_edit:
                // A second edit request is ignored while an action mode is already open.
                if (mActionMode != null)
                {
                    break;
                }
                // Marks the multi-select as started from the menu rather than from a real
                // long-click.
                mMultiSelectFromMenu = true;
                View rootview = new View(mActivity);
                rootview.setTag(R.id.action_edit);
                mOnItemLongClickListener.onItemLongClick(0, null);
                break;
            case R.id.action_view:
            {
                viewTypeChanged(!mListViewType);
                break;
            }
            case R.id.action_sorting:
            {
                showSortingOptionMenu();
                break;
            }
            case R.id.action_advance_search:
                advancedSearchCancelEvent.onClick(null);
                break;
            case R.id.action_add_folder:
                enterAddFolderEvent.onClick(null);
                break;
            case R.id.action_dlna:
                enterDLNAEvent.onClick(null);
                break;
            case R.id.action_airplay:
                enterAirPlayEvent.onClick(null);
                break;
            // Literal item id 2 opens the global settings for the current server.
            case 2:
            {
                Intent intent = new Intent();
                intent.setClass(mActivity, GlobalSettingsActivity.class);
                intent.putExtra("server", server);
                startActivity(intent);
                break;
            }
            case R.id.action_sync_again:
            {
                QCL_Server cls = ((IServer) mActivity).getServer();

                FolderSyncPairManager folderSyncPairManager = FolderSyncPairManager.getInstance(getContext());
                folderSyncPairManager.startFolderSyncFullScan(cls.getUniqueID(), null);
                break;
            }
            default:
                break;
        }

        // super is always called, even for items handled here.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean processBackPressed()
    {
        return onBackKeyPressed(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Returns true when the key was consumed here and false so the caller handles it, e.g. at the
     * root. The steps run in order: leave search mode, then leave multi-pick, then go up one
     * folder.
     */
    public boolean onBackKeyPressed(int key)
    {
        // Read before clearing. When leaving a search result, the last path entry is kept and that
        // folder is reloaded instead of its parent.
        boolean newRequest = mAtSearchResult;
        mAtSearchResult = false;
        if (key == KeyEvent.KEYCODE_BACK)
        {
            if(isInSearchMode())
            {
                exitSearchMode();
                setStoredSearchKey(mSearchKey, mServer.getUniqueID());
                //rollback to last search result.
                View rootview = new View(mActivity);
                rootview.setTag(Boolean.valueOf(false));
                enterRefreshEvent.onClick(rootview);
                return true;
            }

            if(currentPickMode == PickMode.MODE_MULTI_PICK)
            {
                resetToSinglePickMode();

                startLoadingThumbnail();
                return true;
            }

            // Restores the static paging defaults, so the folder reloaded below starts again at
            // the first page of 500 with no resume position.
            showStart = 0;
            showCount = 500;
            cacheCount = 0;
            resumePosition = -1;

            if (!currentPath.equals("/") && !currentPath.equals(""))
            {
                resetToSinglePickMode();
            }

            int currentFolderSize=mLinkedCurrentFolderPath.size();
            if (currentFolderSize > 0)
            {
                FolderInfo ifo = CommonResource.getCurrentFolderInfo();
                if(ifo != null)
                {
                    String type = ifo.getFolderType();
                    refreshFlag = true;
                    if (CommonResource.FOLDER_TYPE_QSYNC.equals(type))
                    {
                        // The Qsync folder clears the whole path instead of popping one level.
                        mLinkedCurrentFolderPath.clear();
                        getFileListThread(1);
                    }
                    else if (CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB.equals(type))
                    {
                        if(!newRequest)
                            mLinkedCurrentFolderPath.removeLast();

                        getFileListThread(3);
                    }
                    else
                    {
                        if(!newRequest)
                            mLinkedCurrentFolderPath.removeLast();

                        getFileListThread(0);
                    }

                    // The shared folder path is updated to the trimmed list after the reload has
                    // started.
                    CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
                }
                return true;
            }
            else
            {
                // At the root, nothing is left to go back to. The offline refresh is cancelled and
                // false lets the key pass on.
                cancelOfflineRefresh();
            }
        }
        return false;
    }



    @Override
    protected void sortingTypeChanged(int sortType, int sortOrder, int sortTypeTemp, int sortOrderTemp)
    {
        // An unchanged sort type and order skip both saving and reloading.
        if(sortType == sortTypeTemp && sortOrder == sortOrderTemp)
        {
            return;
        }

        SharedPreferences getPreferences = mActivity.getSharedPreferences("qsync_preferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = getPreferences.edit();
        editPrefs.putInt("file_list_sorting_type", sortTypeTemp);
        editPrefs.putInt("file_list_sorting_direction", sortOrderTemp);
        // commit writes synchronously, so the new sort values are stored before the refresh below
        // starts.
        editPrefs.commit();

        View rootview = new View(mActivity);
        rootview.setTag(Boolean.valueOf(false));
        enterRefreshEvent.onClick(rootview);
    }
}
