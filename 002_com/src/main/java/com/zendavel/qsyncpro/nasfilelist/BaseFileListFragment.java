/*
 * Abstract base for the file-list screens. It binds a folder view to FileItem data and keeps
 * per-position selection and offline-mark tables. It stores the view type and the sort order in
 * the "qsync_preferences" store, and passes file-detail commands, which arrive as app-private
 * broadcasts, to doFileDetailCommand. Background work (quick-sync refresh threads, session
 * lookups, offline-mark queries and transfer callbacks) reports back through IOnListItemListener
 * and IFragmentCallback; these move to the UI thread and check that the activity is still alive
 * before touching views. Subclasses supply the unique ID that names the broadcast action and the
 * two list-refresh hooks, and install item callbacks through the protected setters. mFileList and
 * the folder view's items are kept at the same indices, because removals and offline marks index
 * mFileList by folder-view position.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.ComparisonChain;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IFragmentCallback;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.broadcastreceiver.ConnectivityChangeBroadcastReceiver;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.naturalSort.NaturalOrderComparator;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.common.viewholder.ViewHolderListFile;
import com.zendavel.qsyncpro.common.viewholder.ViewHolderListFolder;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.commonType.CommonComparator;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.AudioPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.mediaplayer.PhotoPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.component.MediaPlayerDefineValue;
import com.zendavel.qsyncpro.multizone.MultiZoneManager;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.talraren.filemanager.util.FileUtils;

public abstract class BaseFileListFragment extends QBU_BaseFragment {
    /**
     * Intent extra keys read by FileDetailCommandReceiver. A missing index extra reads as 0, a
     * missing folder flag as false, and a missing command as FILE_DETAIL_CMD_OPEN.
     */
    public static final String FILE_DETAIL_INDEX = "FileDetailIndex";
    public static final String FILE_DETAIL_FOLDER_TYPE = "FileDetailFolderType";
    public static final String FILE_DETAIL_COMMAND = "FileDetailCommand";
    public static final String FILE_DETAIL_COMMAND_BROADCAST_ACTION = "FileDetailCommandBroadcastAction";
    /**
     * Command codes carried in the FILE_DETAIL_COMMAND extra. File commands run from 0 to 19 and
     * folder commands below continue from 20, so a new code must not reuse a number from either
     * range.
     */
    public static final int FILE_DETAIL_CMD_OPEN = 0;
    public static final int FILE_DETAIL_CMD_SHARE_LINK = 1;
    public static final int FILE_DETAIL_CMD_SHARE_FILE = 2;
    public static final int FILE_DETAIL_CMD_DOWNLOAD = 3;
    public static final int FILE_DETAIL_CMD_OPEN_IN = 4;
    public static final int FILE_DETAIL_CMD_RENAME = 5;
    public static final int FILE_DETAIL_CMD_COPY = 6;
    public static final int FILE_DETAIL_CMD_MOVE = 7;
    public static final int FILE_DETAIL_CMD_DELETE = 8;
    public static final int FILE_DETAIL_CMD_STREAM_IN = 9;
    public static final int FILE_DETAIL_CMD_ADD_TO_TRANSCODE_QUEUE = 10;
    public static final int FILE_DETAIL_CMD_REMOVE_FROM_TRANSCODE_QUEUE = 11;
    public static final int FILE_DETAIL_CMD_FROM_NAS_TO_AIRPLAY = 12;
    public static final int FILE_DETAIL_CMD_FROM_NAS_TO_DLNA = 13;
    public static final int FILE_DETAIL_CMD_ZIP = 14;
    public static final int FILE_DETAIL_CMD_UNZIP = 15;
    public static final int FILE_DETAIL_CMD_STREAMING_TO = 16;
    public static final int FILE_DETAIL_CMD_SHARE_NOW = 17;
    public static final int FILE_DETAIL_CMD_OFFLINE_BROWSING = 18;
    public static final int FILE_DETAIL_CMD_SHARE_TEAM_FOLDER = 19;

    /**
     * Folder-only command codes continue the numbering after the file commands. They travel in the
     * same extra and go through the same doFileDetailCommand dispatch.
     */
    public static final int FOLDER_DETAIL_CMD_OFFLINE_BROWSING = 20;
    public static final int FOLDER_DETAIL_CMD_FETCH_ALL_DELETED_ITEM_FROM_NAS = 21;
    public static final int FOLDER_DETAIL_CMD_SYNC_THIS_FOLDER_NOW = 22;

    /**
     * Read and written through getMyParentFragment and setMyParentFragment; no other method in
     * this class reads it.
     */
    private BaseFileListFragment myParentFragment;

    /**
     * Request codes for activity results. gotoPhotoPlayer starts the photo player under
     * REQ_REFRESH_UI, which is 3.
     */
    protected final int REQ_TAKE_PICTURE = 1;
    protected final int REQ_TAKE_VIDEO = 2;
    protected final int REQ_REFRESH_UI = 3;

    protected final int REQ_REFRESH_LIST = 4;

    protected Activity mActivity = null;
    /**
     * While false, onListSubThumbnailChanged ignores transfer updates; onItemProgress does not
     * check it.
     */
    protected boolean mAllowSubThumbnailChanged = true;
    /**
     * Loaded from the "is list view" preference by loadViewType and written by viewTypeChanged.
     * displayFilesByViewType maps true to folder-view mode 1 and false to mode 0.
     */
    protected boolean mListViewType = true;/*true:list view,false:grid view*/
    protected ListView mListView = null;
    protected GridView mGridView = null;
    protected View mRootView = null;
    /**
     * Stays 0 unless onCreate recognises one of the five host activity types and copies that
     * activity's column count.
     */
    protected int mGridViewNumColumns = 0;
    protected MultiSelectAdapter mFileListAdapter = null;
    protected MultiSelectAdapter mFileGridAdapter = null;
    /**
     * Backing list for the folder view. initFolderView creates it when null. onItemRemove,
     * setItemAsOfflinePosition, the offline query thread and the media launchers all read it by
     * the same positions the folder view uses.
     */
    protected ArrayList<FileItem> mFileList = null;
    /**
     * Set only in onCreate, and only for the five recognised host activities.
     * isCanShowChromecastIcon dereferences it, so that method needs one of those hosts.
     */
    protected MultiZoneManager mMultiZoneManager = null;

    protected FileDetailCommandReceiver mFileDetailCommandReceiver = null;

    protected MediaPlayerManager mAudioPlayerManager = null;
    protected MediaPlayerManager mVideoPlayerManager = null;
    protected MediaPlayerManager mPhotoPlayerManager = null;

    protected ArrayList<QCL_RenderDeviceInfo> mRenderDeviceList = new ArrayList<>();
    protected QCL_Server mServer = null;
    protected QCL_Session session = null;
    /**
     * Passed to the session manager when the drawer asks for its connection display to be
     * refreshed.
     */
    protected QBW_CommandResultController mCommandResultController = null;
    private AdapterView.OnItemClickListener mOnItemClickInMultipleModeCallbackListener = null;
    private AdapterView.OnItemClickListener mOnItemClickCallbackListener = null;
    private QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickCallbackListener = null;
    private View.OnClickListener mOnDataEndReachedCallbackListener = null;

    /**
     * Passed as the last argument to notifyFileInfoClick when an item's info button is tapped. It
     * starts at 3, and both setDetailInfoType and setFileDetailType overwrite it.
     */
    private int mDetailInfoType = 3;
    protected boolean mIsSelectAll = false;

    protected int mListItemSelectPos = 0;

    /**
     * The single progress dialog owned by showProgressDialog. It is only touched inside that
     * method's UI-thread runnable, so show and hide requests are applied one at a time in posting
     * order.
     */
    private Dialog mDialog = null;

    /**
     * Looked up from mRootView on the first setFab call, which also installs its click handler
     * once.
     */
    protected FloatingActionButton mFab = null;
    private boolean isOverlapped = false;
    protected QBU_FolderView mFileListView = null;

    /**
     * Selected item information
     *
     * key:position, value: true:selected, false:not selected
     */
    private Hashtable<Integer, Boolean> mSelectItemPosition = new Hashtable<>();
    /**
     * Offline marked item information
     *
     * key:position, value: 1: offline, 0: not offline, 2: folder
     */
    private Hashtable<Integer, Byte> mIsItemAsOfflinePosition = new Hashtable<>();

    /**True: contains, False: Not contains.*/
    private boolean mIsContainsFolderType = false;
    /**Number of files that are not marked as offline.*/
    private int mContainsItemNotSelectedCount = 0;
    /**
     * Holds at most one refresh thread. startQuickSync interrupts and drops the previous one
     * through cancelOfflineRefresh before starting the next, and both methods hold the fragment's
     * monitor.
     */
    private OfflineRefreshManager mOfflineRefreshManager = null;

    /**
     * Shared thumbnail options: results are cached in memory and on disk. RGB_565 stores 2 bytes
     * per pixel instead of the 4 used by ARGB_8888, which halves bitmap memory but drops alpha.
     */
    protected DisplayImageOptions.Builder mDisplayImageOptionsBuilder = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565);

    /**
     * Breadcrumb of folders from the outermost to the current one. The path getters join its
     * entries in list order, so the first entry must be the outermost folder.
     */
    protected LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<>();

    /**
     * Handed to SyncFileManager in onCreate. Only the drawer-connection event does any work; the
     * action-bar and network notifications are ignored here.
     */
    private INotifyToFragCallback mNotifyToFragCallback = new INotifyToFragCallback() {
        @Override
        public void onActionBarMenuChanged() {

        }

        @Override
        public void onNetworkStatusChanged(boolean isNetworkOn) {

        }

        @Override
        public void onDrawerDisplayConnectChanged() {
            // The activity must implement both IDrawerSetInfo and IServer. Only the first
            // interface is checked, and the cast to IServer follows directly.
            final Activity activity = getActivity();
            if (activity == null || !(activity instanceof IDrawerSetInfo))
                return;
            QCL_Server server = ((IServer) activity).getServer();
            if (server == null)
                return;
            // The session is acquired on whatever thread delivers this event. The drawer's account
            // line is updated only when a session with a non-empty session ID comes back.
            QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, mCommandResultController);
            if (session != null&&!session.getSid().isEmpty()) {
                ((IDrawerSetInfo)activity).setServerAccount(session);
            }
        }
    };

    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list also
     * change this fragment's current path.
     */
    public void setCurrentFolderPath(LinkedList<FolderInfo> linkedCurrentFolderPath) {
        mLinkedCurrentFolderPath = linkedCurrentFolderPath;
    }

    /**
     *
     * @return LinkedList<FolderInfo>
     */
    public LinkedList<FolderInfo> getCurrentFolderPathLinkedList() {
        // Returns the live breadcrumb list, not a copy.
        return mLinkedCurrentFolderPath;
    }

    /**
     * return current folder path
     */
    public String getCurrentFolderPath() {
        // Real names are joined in breadcrumb order with no separator added, so each FolderInfo's
        // real name must carry its own slashes. The joined string is normalised by
        // SyncUtils.formatDir and then passed through TeamFolderManager.getValidCurrentPath. An
        // empty breadcrumb starts from the empty string.
        String path = "";
        Iterator iterator = mLinkedCurrentFolderPath.iterator();

        while (iterator.hasNext()) {
            FolderInfo folderInfo = (FolderInfo) iterator.next();
            String pathItem = folderInfo.getRealName();
            path += pathItem;
        }

        return TeamFolderManager.getValidCurrentPath(SyncUtils.formatDir(path));
    }

    /**
     * return current folder display path
     */
    public String getCurrentFolderDisplayPath() {
        // Same join as getCurrentFolderPath, but over display names. Only formatDir is applied;
        // the team-folder path adjustment is skipped.
        String path = "";
        Iterator iterator = mLinkedCurrentFolderPath.iterator();

        while (iterator.hasNext()) {
            FolderInfo folderinfo = (FolderInfo) iterator.next();
            String displayName = folderinfo.getDisplayName();
            path = path + displayName;
        }

        return SyncUtils.formatDir(path);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for the whole fragment lifetime. Every UI-thread hop below checks it and
        // isDestroyed again before touching views.
        mActivity = getActivity();

        // The action string contains getFragmentUniqueID, so each fragment instance hears only the
        // commands addressed to its own ID. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
        // out. The ID must already have its final value here, because the filter is built only
        // once.
        mFileDetailCommandReceiver = new FileDetailCommandReceiver();
        mActivity.registerReceiver(mFileDetailCommandReceiver,
                new IntentFilter(getFileDetailCommandIntentFilter(mActivity, getFragmentUniqueID())),
                Context.RECEIVER_NOT_EXPORTED);

        // A recognised host supplies its grid column count and a MultiZoneManager for its server.
        // Any other host leaves the column count at 0 and mMultiZoneManager null.
        mRenderDeviceList.clear();
        if (mActivity instanceof FolderSyncActivity) {
            mGridViewNumColumns = ((FolderSyncActivity) mActivity).getGridViewNumColumns();
            mMultiZoneManager = MultiZoneManager.getInstance(mActivity, null, ((IServer) mActivity).getServer());
        } else if (mActivity instanceof NasFileListHD) {
            mGridViewNumColumns = ((NasFileListHD) mActivity).getGridViewNumColumns();
            mMultiZoneManager = MultiZoneManager.getInstance(mActivity, null, ((IServer) mActivity).getServer());
        } else if (mActivity instanceof DownloadFolderActivity) {
            mGridViewNumColumns = ((DownloadFolderActivity) mActivity).getGridViewNumColumns();
            mMultiZoneManager = MultiZoneManager.getInstance(mActivity, null, ((IServer) mActivity).getServer());
        } else if (mActivity instanceof OfflineFolderActivity) {
            mGridViewNumColumns = ((OfflineFolderActivity) mActivity).getGridViewNumColumns();
            mMultiZoneManager = MultiZoneManager.getInstance(mActivity, null, ((IServer) mActivity).getServer());
        } else if (mActivity instanceof AdvancedSearchActivity) {
            mGridViewNumColumns = ((AdvancedSearchActivity) mActivity).getGridViewNumColumns();
            mMultiZoneManager = MultiZoneManager.getInstance(mActivity, null, ((IServer) mActivity).getServer());
        }
        // Registers mNotifyToFragCallback with the SyncFileManager singleton, so drawer-connection
        // changes reach this fragment.
        SyncFileManager.getInstance(mActivity).setNotifyToFragCallback(mNotifyToFragCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cleanSelectItemPosition also resets the not-selected counter and the folder flag along
        // with the selection table.
        cleanSelectItemPosition();
        cleanItemAsOfflinePosition();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // The call is therefore wrapped, and a failure is only logged.
        if (mFileDetailCommandReceiver != null) {
            try {
                getActivity().unregisterReceiver(mFileDetailCommandReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The shared image loader's memory cache is cleared and the loader destroyed.
        // CommonResource is then asked for the loader once more.
        ImageLoader imageLoader = CommonResource.getImageLoaderInstance(getActivity());
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.destroy();
            CommonResource.getImageLoaderInstance(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the player activities started below.
        ConnectivityChangeBroadcastReceiver.delayByNetworkType(getContext());
    }

    /**
     * Posts to the UI thread and checks again when the runnable executes, because the activity can
     * be destroyed between posting and running. Nothing happens when mActivity or the callback is
     * null.
     */
    protected void runOnUiThread(final IRunOnUiThreadCallback callback) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isDestroyed() && callback != null) {
                        callback.run();
                    }
                }
            });
        }
    }

    protected BaseFileListFragment getMyParentFragment() {
        return myParentFragment;
    }

    protected void setMyParentFragment(BaseFileListFragment myParentFragment) {
        this.myParentFragment = myParentFragment;
    }

    public boolean isOverlapped() {
        return isOverlapped;
    }

    public void setOverlapped(boolean overlapped) {
        isOverlapped = overlapped;
    }

    /**
     * Returns false when the multi-zone output mode is 2 or 3 and true for any other mode. It
     * needs the mMultiZoneManager set in onCreate.
     */
    protected boolean isCanShowChromecastIcon() {
        int uiMode = mMultiZoneManager.getRenderDeviceOutputMode();
        return !(uiMode == 2 || uiMode == 3);
    }

    protected void loadViewType() {
        // The preference defaults to true, so with nothing stored the screen starts in list view.
        SharedPreferences sp = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        mListViewType = sp.getBoolean("is list view", true);
    }

    /**
     * The choice is stored with commit, which writes synchronously, before the screen is redrawn
     * in the new mode.
     */
    protected void viewTypeChanged(boolean newListViewType) {
        mListViewType = newListViewType;
        SharedPreferences sp =mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is list view", newListViewType);
        editor.commit();
        displayFilesByViewType();
    }

    protected void displayFilesByViewType() {
        // The folder view only switches mode while it is visible; otherwise the ListView and
        // GridView are hidden. In both cases invalidateOptionsMenu makes the menu be prepared
        // again for the new mode.
        if (mFileListView != null && mFileListView.getVisibility() == View.VISIBLE) {
            mFileListView.setDisPlayMode(mListViewType ? 1 : 0);
        } else {
            if (mListView != null)
                mListView.setVisibility(View.GONE);
            if (mGridView != null)
                mGridView.setVisibility(View.GONE);
        }

        mActivity.invalidateOptionsMenu();
    }

    protected void showSortingOptionMenu() {
        // Names and values come from parallel resource arrays. When a direction button is pressed,
        // the checked row's position in the name list indexes the value list.
        String[] sortingTypeNameList = getResources().getStringArray(R.array.sorting_type_name_lists);
        final int[] tmpSortingTypeValueList = getResources().getIntArray(R.array.sorting_type_value_lists);
        if (sortingTypeNameList == null || tmpSortingTypeValueList == null)
            return;

        // Single-choice rows, so getCheckedItemPosition later returns the one selected sort type.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity,
                android.R.layout.simple_list_item_single_choice, sortingTypeNameList);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;
        View sortingOrder = inflater.inflate(R.layout.hd_sorting_selection, null);
        if (sortingOrder == null) return;
        final ListView listView = sortingOrder.findViewById(R.id.list);
        if (listView == null) return;
        // The stored sort type is used directly as the row to pre-check. Both stored values are
        // captured here so the button handlers can pass them to sortingTypeChanged as the old
        // values.
        final int compareType = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).getInt("file_list_sorting_type", 0);
        final int compareDirection = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).getInt("file_list_sorting_direction", 0);
        listView.setAdapter(adapter);
        listView.setItemChecked(compareType, true);
        // Highlights the current direction. Direction 0 gives the ascending row the highlight
        // colour and its icon; direction 1 does the same for the descending row. The other row
        // keeps its layout defaults.
        int[] textLayoutIdList = {R.id.descending_content, R.id.ascending_content};
        for (int i = 0; i < textLayoutIdList.length; ++i) {
            TextView tv = sortingOrder.findViewById(textLayoutIdList[i]);
            if (tv != null) {
                int colorId = 0;
                int drawableId = 0;
                if (textLayoutIdList[i] == R.id.ascending_content) {
                    if (compareDirection == 0) {
                        colorId = R.color.text_color_dialog_button_highlight;
                        drawableId = R.drawable.dlg_btn_ascending_c;
                    }
                } else if (textLayoutIdList[i] == R.id.descending_content) {
                    if (compareDirection == 1) {
                        colorId = R.color.text_color_dialog_button_highlight;
                        drawableId = R.drawable.dlg_btn_descending_c;
                    }
                }
                if (colorId != 0)
                    tv.setTextColor(getResources().getColor(colorId));
                if (drawableId != 0)
                    tv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            }
        }

        // The dialog is created and shown before the button listeners are attached. This works
        // because the buttons belong to the inflated view that was already set on the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.sorting).setCancelable(true).setView(sortingOrder);
        final AlertDialog sortingTypeDialog = builder.create();
        sortingTypeDialog.setCanceledOnTouchOutside(true);
        sortingTypeDialog.show();

        // Descending passes direction 1 and ascending passes direction 0, matching what
        // sortingFile reads back. Example: with row 2 checked, descending calls
        // sortingTypeChanged(old type, old direction, value[2], 1).
        sortingOrder.findViewById(R.id.descending).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingTypeDialog.dismiss();
                sortingTypeChanged(compareType, compareDirection, tmpSortingTypeValueList[listView.getCheckedItemPosition()], 1);
            }
        });
        sortingOrder.findViewById(R.id.ascending).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingTypeDialog.dismiss();
                sortingTypeChanged(compareType, compareDirection, tmpSortingTypeValueList[listView.getCheckedItemPosition()], 0);
            }
        });
    }

    protected void sortingTypeChanged(int oldSortingType, int oldSortingDirection, int newSortingType, int newSortingDirection) {
        // Choosing the same type and direction again does nothing. Otherwise both values are
        // committed before re-sorting, so sortingFile reads the new ones.
        if (oldSortingType == newSortingType && oldSortingDirection == newSortingDirection) return;
        // Without a cached activity there is no preference store, so the change is dropped.
        if (mActivity == null) return;
        SharedPreferences sp = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("file_list_sorting_type", newSortingType);
        editor.putInt("file_list_sorting_direction", newSortingDirection);

        editor.commit();

        // mFileList is sorted in place, then the list is redrawn with sub-thumbnails allowed. With
        // no list loaded yet, only the preferences change.
        if (mFileList != null) {
            sortingFile(mFileList);
            onListNotifyChanged(true);
        }
    }

    /**
     * Reads the committed type and direction. Types 0 to 3 select the name, time, size and type
     * comparators; any other stored value leaves the list in its current order. The direction goes
     * to the comparator unchanged.
     */
    protected void sortingFile(ArrayList<FileItem> fileList) {
        SharedPreferences sp = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        int compareType = sp.getInt("file_list_sorting_type", 0);
        int compareDirection = sp.getInt("file_list_sorting_direction", 0);
        switch (compareType) {
            case 0:
                Collections.sort(fileList, new CommonComparator.IRemoteNameComparator(compareDirection));
                break;
            case 1:
                Collections.sort(fileList, new CommonComparator.IRemoteTimeComparator(compareDirection));
                break;
            case 2:
                Collections.sort(fileList, new CommonComparator.IRemoteSizeComparator(compareDirection));
                break;
            case 3:
                Collections.sort(fileList, new CommonComparator.IRemoteTypeComparator(compareDirection));
                break;
        }
    }

    /** Keeps the items whose names hold key, whatever the case, as the local lists' filters show them. */
    protected static void keepNamesHolding(ArrayList<FileItem> fileList, String key) {
        // Removing through the iterator avoids ConcurrentModificationException. Both sides are
        // lower-cased with the default locale. An empty key keeps every item, because every string
        // contains the empty string.
        Iterator<FileItem> it = fileList.iterator();
        while (it.hasNext()) {
            if (!it.next().getName().toLowerCase().contains(key.toLowerCase())) {
                it.remove();
            }
        }
    }

    /**
     * Builds the broadcast action shared by sender and receiver: the app name string, then
     * "FileDetailCommandBroadcastAction", a dot and the unique ID. For ID "X" the action is the
     * app name followed by "FileDetailCommandBroadcastAction.X".
     */
    public static String getFileDetailCommandIntentFilter(Context context, String uniqueId) {
        return context.getString(R.string.appName) + FILE_DETAIL_COMMAND_BROADCAST_ACTION + "." + uniqueId;
    }

    /**
     * @param isFolderType:      true: the position is folder, false: the position is file
     * @param position:          related position from the click item
     * @param detailCommandType: the command type
     */
    protected void doFileDetailCommand(boolean isFolderType, int position, int detailCommandType) {
        ((IDrawerSetInfo) mActivity).closeDrawers();
    }

    /**
     * Has no effect until onCreate has cached the activity.
     */
    public void updateActionbarIcon() {
        if (mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    @UiThread
    protected void setFab(boolean show, final boolean isDoingSyncFolder) {
        // mRootView must be set before the first call, because the button is looked up from it.
        if (mFab == null) {
            mFab = mRootView.findViewById(R.id.fab);
            if (mFab != null) {
                mFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap refreshes the list without sub-thumbnails through the shared
                        // listener. It also shows the quick-sync snackbar when folder sync was
                        // requested. The listener is installed only once, so it keeps the
                        // isDoingSyncFolder value from the first setFab call.
                        mIOnListItemListener.onListRefresh(false);
                        if (isDoingSyncFolder)
                            showStartQuickSync(null);
                    }
                });
            }
        }
        // While SyncFileManager is cancelling offline files, the button stays hidden whatever show
        // asks for.
        if (SyncFileManager.getInstance(mActivity).isDoingCancelOfflineFiles()) {
            mFab.setVisibility(View.GONE);
        } else {
            mFab.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With no paired folders, only Sync can appear, and only when offline items exist. With pairs
     * all paused, Sync follows the offline count, Resume shows, and Pause and Sync Now hide. With
     * pairs running, Pause and Sync Now show, Resume hides, and Sync keeps its menu setting.
     * Pause, Resume and Sync Now are disabled while any pair is syncing.
     */
    protected void setSyncMenuIcon(Menu menu) {
        MenuItem actionSync = menu.findItem(R.id.action_sync);
        MenuItem actionPause = menu.findItem(R.id.action_pause);
        MenuItem actionResume = menu.findItem(R.id.action_resume);
        MenuItem actionSyncNow = menu.findItem(R.id.action_sync_again);
        // Pairs are counted by the server's unique ID and offline items by NAS UID and NAS user
        // ID, so mServer must be set before the menu is prepared.
        int pairedCount = FolderSyncPairManager.getInstance(getContext()).getPairFolderCount(mServer.getUniqueID());
        if (pairedCount == 0) {
            int offlineCount = OfflineFileInfoDatabaseManager.getInstance().getOfflineCount(mServer.getNASUid(), mServer.getNasUserId());
            if (actionSync != null) {
                actionSync.setVisible(offlineCount > 0);
            }
            if (actionPause != null) {
                actionPause.setVisible(false);
            }
            if (actionResume != null) {
                actionResume.setVisible(false);
            }
            if (actionSyncNow != null) {
                actionSyncNow.setVisible(false);
            }
        } else {
            boolean isPause = FolderSyncPairManager.getInstance(getContext()).isPauseAll(mServer.getUniqueID());
            boolean isDoingSync = FolderSyncPairManager.getInstance(getContext()).getPairFolderSyncingCount(mServer.getUniqueID()) > 0;
            if (isPause) {
                int offlineCount = OfflineFileInfoDatabaseManager.getInstance().getOfflineCount(mServer.getNASUid(), mServer.getNasUserId());
                if (actionSync != null) {
                    actionSync.setVisible(offlineCount > 0);
                }
                if (actionPause != null) {
                    actionPause.setVisible(!isPause).setEnabled(!isDoingSync);
                }
                if (actionResume != null) {
                    actionResume.setVisible(isPause).setEnabled(!isDoingSync);
                }
                if (actionSyncNow != null) {
                    actionSyncNow.setVisible(!isPause).setEnabled(!isDoingSync);
                }
            } else {
                if (actionPause != null) {
                    actionPause.setVisible(!isPause).setEnabled(!isDoingSync);
                }
                if (actionResume != null) {
                    actionResume.setVisible(isPause).setEnabled(!isDoingSync);
                }
                if (actionSyncNow != null) {
                    actionSyncNow.setVisible(!isPause).setEnabled(!isDoingSync);
                }
            }
        }
        // The classes are compared exactly, so subclasses of these four fragments are not matched
        // and keep their Sync Now visibility.
        if ((getClass() == OfflineFolderFileListFragment.class || getClass() == NasFileListFragment.class || getClass() == LinkStatusFragment.class
                || getClass() == FolderSyncFragment.class) && actionSyncNow != null) {
            actionSyncNow.setVisible(false);
        }
    }

    protected void initFolderView(View rootView) {
        // Created here when missing, so the code below works with an empty list instead of null
        // before any data loads.
        if (mFileList == null)
            mFileList = new ArrayList<>();
        mFileListView = rootView.findViewById(R.id.qbu_flgv_recyclerview);
        if (mFileListView != null) {
            // The column count follows the orientation at the time of this call; see
            // getFolderViewColumns.
            int columnCount = getFolderViewColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false);
            mFileListView.setColumnCount(columnCount);
            mFileListView.setVisibility(View.VISIBLE);
            // View types are keyed by two flags: (1,1) is a list file row, (1,0) a grid file cell
            // and (0,1) a list folder row. No folder grid layout is registered here.
            mFileListView.registerCustomViewType(1, 1, R.layout.qbu_custom_list_file_item, ViewHolderListFile.class);
            mFileListView.registerCustomViewType(1, 0, R.layout.qbu_custom_grid_file_item, ViewHolderListFile.class);
            mFileListView.registerCustomViewType(0, 1, R.layout.qbu_custom_list_folder_item, ViewHolderListFolder.class);

            SharedPreferences sp = null;
            // Starts at -1, so a missing activity or preference store turns marquee off; the
            // stored default of 1 turns it on. The same choice is written into the static
            // SystemConfig field.
            int isMarquee = -1;
            if(mActivity != null){
                sp = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
            }
            if(sp != null){
                isMarquee = sp.getInt("filelist_text_marquee", 1);
            }

            if(isMarquee == 1){
                mFileListView.setTitleTextEllipsizeMarqueeEnable(true);
                SystemConfig.titleTextEllipsizeMarqueeEnable = 1;
            }else{
                mFileListView.setTitleTextEllipsizeMarqueeEnable(false);
                SystemConfig.titleTextEllipsizeMarqueeEnable = 0;
            }
            // Every folder-view event goes through the private listeners below, which forward it
            // to the callbacks set by subclasses. The footer is enabled with empty text.
            mFileListView.setOnImageLoadingListener(mOnImageLoadingListener);
            mFileListView.setOnItemSelectListener(mOnItemSelectListener);
            mFileListView.setOnItemInfoClickListener(mOnItemInfoClickListener);
            mFileListView.setOnItemClickListener(mOnItemClickListener);
            mFileListView.setOnItemLongClickListener(mOnItemLongClickListener);
            mFileListView.setOnDataEndReachedListener(mOnDataEndReachedListener);
            mFileListView.setHasFooterView(true, "");
        }
    }

    protected void deinitFolderView() {
        // Drops the folder view's items but leaves mFileList as it is.
        if (mFileListView != null)
            mFileListView.dropItemList();
    }

    /**
     * Thread.interrupt only sets the thread's interrupt flag. The reference is cleared straight
     * away, so a thread that is still finishing can no longer be reached from here.
     */
    protected final synchronized void cancelOfflineRefresh() {
        if (mOfflineRefreshManager != null) {
            mOfflineRefreshManager.interrupt();
            mOfflineRefreshManager = null;
        }
    }

    protected final synchronized void startQuickSync(Class<?> refreshObject,
                                                     boolean compareLocalList,
                                                     boolean offlineRefreshOnly,
                                                     String currentPath, ArrayList<FileItem> fileList,
                                                     boolean isRecursive, @NonNull QCL_Server server,
                                                     @Nullable QCL_Session session, boolean bFileListFromCache, boolean isFirstLaunchActionBar,
                                                     boolean forceCompare, IThreadCallback iCallback) {
        // Without a network the user gets a toast and no new thread starts; any earlier refresh
        // thread keeps running.
        if (!QCL_NetworkCheck.networkIsAvailable(mActivity)) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
            return;
        }
        // compareData is true only when forceCompare is false and the list did not come from
        // cache. Either forceCompare being true or a cached list turns it off. Example:
        // forceCompare false and fromCache true give false.
        boolean compareData;
        if (!forceCompare && !bFileListFromCache) {
            compareData = true;
        } else {
            DebugLog.log("startQuickSync, FileListFromCache, do not compare data");
            compareData = false;
        }

        cancelOfflineRefresh();
        // The thread reports through mIOnListItemListener, the caller's iCallback and
        // mFragmentCallback, so row updates and FAB changes come back to this fragment.
        mOfflineRefreshManager = new OfflineRefreshManager(refreshObject,
                mActivity,
                compareLocalList,
                offlineRefreshOnly,
                currentPath,
                fileList,
                isRecursive,
                server,
                false,
                isFirstLaunchActionBar,
                compareData,
                mIOnListItemListener, iCallback, mFragmentCallback, null);
        // The name labels the thread in debugging output. start returns at once, so this method
        // returns before any refresh work is done.
        mOfflineRefreshManager.setName("OfflineRefreshManager");
        mOfflineRefreshManager.start();
    }

    @UiThread
    protected void showStartQuickSync(@Nullable View view) {
        // A view whose tag is the Boolean false suppresses the snackbar. A null view, or any other
        // tag, shows it.
        if(view != null && view.getTag() instanceof Boolean && ((boolean)view.getTag()==false)){
            return;
        }
        Snackbar.make(mRootView, R.string.start_quick_sync, Snackbar.LENGTH_SHORT)
                .show();
    }

    protected void showProgressDialog(final boolean bShow, final boolean cancelable, final boolean cancelable_key,
                                      final DialogInterface.OnKeyListener keyListener) {
        // The activity is taken from getActivity, while the runnable checks mActivity. Dismissing
        // any previous dialog first means a show request replaces the open dialog instead of
        // stacking a second one.
        final Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || mActivity.isDestroyed())
                    return;
                if (bShow) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (mDialog == null) {
                        mDialog = QBU_DialogManagerV2.showTransparentDialog(activity, cancelable, cancelable_key, "", keyListener);
                    }
                } else {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Names this fragment's broadcast action. It must stay the same from onCreate to onDestroy,
     * because the filter is built once and onReceive builds the name again to compare.
     */
    protected abstract String getFragmentUniqueID();

    /**
     * Called on the UI thread by onListRefresh, and directly by sortingTypeChanged, to redraw the
     * list.
     */
    protected abstract void onListNotifyChanged(boolean showSubThumbnail);

    /**
     * Called on the UI thread by onListRefreshListDataSet.
     */
    protected abstract void onListNotifyDataSetChanged();

    protected class FileDetailCommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Before dispatch, the action is checked again, ignoring case, against the name built
            // for this fragment's ID. A receiver registered without a handler runs onReceive on
            // the main thread, so doFileDetailCommand runs there too.
            if (getFileDetailCommandIntentFilter(context, getFragmentUniqueID()).equalsIgnoreCase(intent.getAction()) == false)
                return;
            boolean isFolderType = intent.getBooleanExtra(FILE_DETAIL_FOLDER_TYPE, false);
            int position = intent.getIntExtra(FILE_DETAIL_INDEX, 0);
            int detailCommandType = intent.getIntExtra(FILE_DETAIL_COMMAND, FILE_DETAIL_CMD_OPEN);
            doFileDetailCommand(isFolderType, position, detailCommandType);
        }
    }

    /**
     * Folders get icons and every other item gets a loaded thumbnail. A plain folder named "qsync"
     * in any letter case, and any item typed as a qsync folder, show the qsync folder icon; team
     * folders have their own icon. A null source leaves the target view unchanged.
     */
    private QBU_FolderViewListener.OnImageLoadingListener mOnImageLoadingListener = new QBU_FolderViewListener.OnImageLoadingListener() {
        @Override
        public void onImageLoadingRequest(int viewType, ImageView targetView, Object imageLoadingSource) {
            FileItem fileItem = imageLoadingSource != null ? (FileItem) imageLoadingSource : null;
            String fileType = fileItem != null ? fileItem.getType() : null;
            if (fileItem != null) {
                if (fileType.equals(CommonResource.FOLDER_TYPE)) {
                    if (fileItem.getName().toLowerCase().equals("qsync")) {
                        targetView.setImageResource(MultiIconUtil.ICON_FOLDER_QSYNC);
                    } else {
                        targetView.setImageResource(MultiIconUtil.ICON_FOLDER);
                    }
                } else if (fileType.equals(CommonResource.FOLDER_TYPE_QSYNC)) {
                    targetView.setImageResource(MultiIconUtil.ICON_FOLDER_QSYNC);
                } else if (fileType.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM)) {
                    targetView.setImageResource(MultiIconUtil.ICON_FOLDER_QSYNC_TEAM_FOLDER);
                } else {
                    // Non-folder items load through the shared loader with this fragment's session
                    // and the cached-options builder.
                    CommonResource.showThumbnailByImageLoader(mActivity, session, fileItem, targetView,mDisplayImageOptionsBuilder);
                }
            }
        }
    };

    /**
     * Reports multi-select toggles through an AdapterView.OnItemClickListener. Parent and view are
     * null, the position is the item's, and the id argument carries 1 for selected and 0 for
     * cleared.
     */
    private QBU_FolderViewListener.OnItemSelectListener mOnItemSelectListener = new QBU_FolderViewListener.OnItemSelectListener() {
        @Override
        public void onItemSelect(int position, boolean selected, Object fileData) {
            if (mOnItemClickInMultipleModeCallbackListener != null)
                mOnItemClickInMultipleModeCallbackListener.onItemClick(null, null, position, selected ? 1 : 0);
        }
    };

    /**
     * Hands the row's current thumbnail drawable from qbu_base_item_graph to the host, together
     * with the folder flag, position, item, server, session and mDetailInfoType.
     */
    private QBU_FolderViewListener.OnItemInfoClickListener mOnItemInfoClickListener = new QBU_FolderViewListener.OnItemInfoClickListener() {
        @Override
        public void OnItemInfoClick(int position, View targetView, Object fileContentData) {
            FileItem fileItem = (FileItem) fileContentData;
            ImageView imageView = targetView.findViewById(R.id.qbu_base_item_graph);
            if (fileItem != null) {
                ((IDrawerSetInfo) mActivity).notifyFileInfoClick(getFragmentUniqueID(), CommonResource.isFolderType(fileItem.getType()), position, fileItem, imageView.getDrawable(), ((IDrawerSetInfo) mActivity).getServer(), session, mDetailInfoType);
            }
        }
    };

    /**
     * Forwards a plain tap only when the item has data, with null parent and view and id 0. It
     * returns 0 to the folder view in every case.
     */
    private QBU_FolderViewListener.OnItemClickListener mOnItemClickListener = new QBU_FolderViewListener.OnItemClickListener() {
        @Override
        public int onItemClick(int position, Object fileContentData) {
            if (fileContentData != null && mOnItemClickCallbackListener != null) {
                mOnItemClickCallbackListener.onItemClick(null, null, position, 0);
            }
            return 0;
        }
    };

    /**
     * Forwards long presses unchanged when a callback is set.
     */
    private QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickListener = new QBU_FolderViewListener.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(int position, Object fileContentData) {
            if (mOnItemLongClickCallbackListener != null)
                mOnItemLongClickCallbackListener.onItemLongClick(position, fileContentData);
        }

    };

    /**
     * Reaching the end of the data is reported as a click with a null view, so subclasses react
     * through a View.OnClickListener.
     */
    private QBU_FolderViewListener.OnDataEndReachedListener mOnDataEndReachedListener = new QBU_FolderViewListener.OnDataEndReachedListener() {
        @Override
        public void OnDataEndReached(int position) {

            if (mOnDataEndReachedCallbackListener != null) {
                mOnDataEndReachedCallbackListener.onClick(null);
            }
        }
    };

    /**
     * Looks up a session away from the UI thread, with its own result controller. The callback
     * runs on this worker thread. It receives null when the activity has no server, and otherwise
     * whatever acquireSession returned.
     */
    private class GetSessionThread extends Thread {
        private IThreadComplete mThreadComplete = null;

        public GetSessionThread(IThreadComplete threadComplete) {
            super();
            mThreadComplete = threadComplete;
        }

        @Override
        public void run() {
            super.run();

            QBW_CommandResultController commandResultController = new QBW_CommandResultController();
            // mActivity must implement IServer for this cast.
            QCL_Server server = ((IServer) mActivity).getServer();
            if (server == null) {
                if (mThreadComplete != null)
                    mThreadComplete.onCompleted(null);
                return;
            }

            QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, commandResultController);
            if (mThreadComplete != null)
                mThreadComplete.onCompleted(session);
        }

    }

    /**
     * onShowFab may be called from any thread. It posts to the UI thread and passes true for
     * isDoingSyncFolder.
     */
    protected IFragmentCallback mFragmentCallback = new IFragmentCallback() {
        @Override
        public void onShowFab(final boolean show) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            setFab(show, true);
                        }
                    }
                });
            }
        }
    };

    /**
     * Message code for the delayed single-row redraws posted by the transfer callbacks below.
     */
    private static final int MESSAGE_FOLDERVIEW_NOTIFYDATASETCHANGED = 1001;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * rows are redrawn on that thread. arg1 holds the position captured when the message was
     * posted, so the redraw targets that index even if the list shifts during the delay.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_FOLDERVIEW_NOTIFYDATASETCHANGED:
                    int position = msg.arg1;
                    if (mFileListView != null) {
                        mFileListView.notifyItemChanged(position);
                    }
                    break;
            }
        }
    };


    protected IOnListItemListener mIOnListItemListener = new IOnListItemListener() {
        @Override
        public void onListSubThumbnailChanged(FileItem fileItem) {
            // Applies a transfer update to the row with the same NAS hash key. The transfer status
            // is always copied, but size and time only when they are non-empty, so a blank update
            // keeps the values already shown.
            if (mActivity == null || fileItem == null || !mAllowSubThumbnailChanged) return;
            if (mFileListView != null) {
                int nasFileHashCode = SystemConfig.getNasFileHashCode(fileItem);
                int position = mFileListView.getItemPositionByKey(nasFileHashCode);
                if (position >= 0) {
                    FileItem item = (FileItem) mFileListView.getItemByPosition(position);
                    if (item == null)
                        return;
                    item.setTransferStatus(fileItem.getTransferStatus());
                    if (SyncUtils.isStringNotEmpty(fileItem.getSize()))
                        item.setSize(fileItem.getSize());
                    if (SyncUtils.isStringNotEmpty(fileItem.getTime()))
                        item.setTime(fileItem.getTime());
                    // Throttles redraws. If a redraw tagged with this hash key is already pending,
                    // the field changes above wait for it; otherwise a new one is posted for 300
                    // ms later. Many status updates for one file inside that window lead to a
                    // single redraw.
                    if (!mHandler.hasMessages(MESSAGE_FOLDERVIEW_NOTIFYDATASETCHANGED, nasFileHashCode)) {
                        Message msg = Message.obtain();
                        msg.what = MESSAGE_FOLDERVIEW_NOTIFYDATASETCHANGED;
                        msg.arg1 = position;
                        msg.obj = nasFileHashCode;
                        mHandler.sendMessageDelayed(msg, 300);
                    } else {
                        DebugLog.log("onListSubThumbnailChanged handler skip, path:" + fileItem.getTargetPath() + fileItem.getName());
                    }
                }
            }
        }

        @Override
        public void onItemProgress(FileItem fileItem, int progress) {
            if (mActivity == null || fileItem == null)
                return;
            if (mFileListView != null) {
                int nasFileHashCode = SystemConfig.getNasFileHashCode(fileItem);
                int position = mFileListView.getItemPositionByKey(nasFileHashCode);
                if (position >= 0) {
                    FileItem item = (FileItem) mFileListView.getItemByPosition(position);
                    if (item == null) return;
                    item.setProgress(progress);
                    if (!mHandler.hasMessages(MESSAGE_FOLDERVIEW_NOTIFYDATASETCHANGED, nasFileHashCode)) {
                        Message msg = Message.obtain();
                        msg.what = MESSAGE_FOLDERVIEW_NOTIFYDATASETCHANGED;
                        msg.arg1 = position;
                        msg.obj = nasFileHashCode;
                        mHandler.sendMessageDelayed(msg, 300);
                    } else {
                        DebugLog.log("onItemProgress handler skip, path:" + fileItem.getTargetPath() + fileItem.getName());
                    }
                }
            }

        }

        @Override
        public void onListRefresh(final boolean showSubThumbnail) {
            if (mActivity != null&&isAdded()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null || mActivity.isDestroyed())
                            return;
                        onListNotifyChanged(showSubThumbnail);
                    }
                });
            }
        }

        @Override
        public void onListRefreshListDataSet() {
            if (mActivity != null&&isAdded()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null || mActivity.isDestroyed())
                            return;
                        onListNotifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onItemRemove(FileItem fileItem) {
            if (mActivity == null || fileItem == null || mFileList == null)
                return;
            // The hash key is computed on the calling thread and the position looked up later by
            // key, so an item that moved before the runnable runs is still found.
            final int nasFileHashCode = SystemConfig.getNasFileHashCode(fileItem);
            // The position is looked up and mFileList is trimmed on the UI thread using the folder
            // view's position, so both lists must keep the same indices.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity == null || mActivity.isDestroyed() || mFileListView == null)
                        return;
                    int finalPosition = mFileListView.getItemPositionByKey(nasFileHashCode);
                    if (finalPosition < 0)
                        return;
                    // The size check stops mFileList.remove from throwing when the two lists
                    // differ in length. The folder view entry is dropped in every case.
                    if (mFileList != null && finalPosition < mFileList.size())
                        mFileList.remove(finalPosition);
                    mFileListView.dropItem(finalPosition);
                    mFileListView.notifyDataSetChanged(false);
                }
            });
        }

        @Override
        public void onRefreshFab(final boolean showFab) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            setFab(showFab, true);
                        }
                    }
                });
            }
        }
    };

    /**
     * Marks which positions of the current list are offline items, on a worker thread behind a
     * progress dialog. Positions are matched by string key, so at index i the caller's list must
     * hold the key for mFileList item i, built the same way as below.
     */
    private class QueryOfflineItemThread extends Thread {
        private String result = "";
        private ArrayList<String> compareSourceStringCombineList = null;
        private boolean cancel = false;
        private String serverUniqueId = null;
        private String nasUid = null;
        private String nasUserId = null;
        private String fromPath = null;

        public QueryOfflineItemThread(ArrayList<String> list, String serverUniqueId, String nasUid, String nasUserId, String fromPath) {
            compareSourceStringCombineList = list;
            this.serverUniqueId = serverUniqueId;
            this.nasUid = nasUid;
            this.nasUserId = nasUserId;
            this.fromPath = SyncUtils.formatDir(fromPath);
        }

        @Override
        public void run() {
            super.run();
            cancel = false;
            HashSet<String> offlineFileItemCombineSet = new HashSet<>();
            // The dialog can be cancelled neither by touch nor by key, so it stays up until the
            // query finishes.
            showProgressDialog(true, false, false, null);
            long stime = System.currentTimeMillis();
            try {
                Cursor cursor = null;
                OfflineFileInfoDatabaseManager uManager = OfflineFileInfoDatabaseManager.getInstance();
                try {
                    // A key joins server unique ID, NAS UID, NAS user ID, from path and file name
                    // with no separator. Only rows whose setOffline column is non-zero are kept.
                    // Example: a row with "s1", "n1", "u1", "/a/", "b.txt" gives "s1n1u1/a/b.txt".
                    // The cursor is closed in finally even if reading throws.
                    cursor = uManager.queryByFolder(serverUniqueId, nasUid, nasUserId, fromPath);
                    if (cursor != null) {
                        boolean flag = cursor.moveToFirst();
                        if (flag) {
                            do {
                                int setOffline = cursor.getInt(cursor.getColumnIndex("setOffline"));
                                if (setOffline != 0) {
                                    result = "";
                                    result += cursor.getString(cursor.getColumnIndex("server_unique_id"));
                                    result += cursor.getString(cursor.getColumnIndex("nas_uid"));
                                    result += cursor.getString(cursor.getColumnIndex("NasUserUid"));
                                    result += cursor.getString(cursor.getColumnIndex("from_path"));
                                    result += cursor.getString(cursor.getColumnIndex("file_name"));
                                    offlineFileItemCombineSet.add(result);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                DebugLog.log(String.format("170612 - QueryOfflineItemThread diffTime1: %s", System.currentTimeMillis() - stime));
                // The counter is reset before counting. Each index then gets 1 when its key is in
                // the offline set and 0 otherwise.
                mContainsItemNotSelectedCount = 0;
                if (compareSourceStringCombineList != null) {
                    int size = compareSourceStringCombineList.size();
                    for (int inx = 0; inx < size; inx++) {
                        if (offlineFileItemCombineSet.contains(compareSourceStringCombineList.get(inx))) {
                            mIsItemAsOfflinePosition.put(inx, (byte) 1);
                        } else {
                            mIsItemAsOfflinePosition.put(inx, (byte) 0);
                        }
                    }
                }
                offlineFileItemCombineSet.clear();
                DebugLog.log(String.format("170612 - QueryOfflineItemThread diffTime2: %s", System.currentTimeMillis() - stime));

                // Second pass over every key in the table. Folders are re-marked 2 whatever the
                // first pass found, and files still at 0 are counted. Example: positions holding a
                // file, an offline file and a folder give {0:0, 1:1, 2:2} and a count of 1.
                for (Integer position : mIsItemAsOfflinePosition.keySet()) {
                    if (CommonResource.isFolderType(mFileList.get(position).getType()))
                        mIsItemAsOfflinePosition.put(position, (byte) 2);
                    else if (getItemAsOfflinePosition(position).byteValue() == 0) {
                        mContainsItemNotSelectedCount += 1;
                    }
                }
                DebugLog.log(String.format("170612 - QueryOfflineItemThread diffTime3: %s", System.currentTimeMillis() - stime));
            } finally {
                // The dialog is hidden in finally, so an exception while reading still removes it.
                showProgressDialog(false, false, false, null);
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }
    }

    /**
     * Starts from the resource span count. In landscape, on a slide-menu activity that keeps its
     * menu fixed, it subtracts the resource subtraction count. Example: a span of 4 and a
     * subtraction of 1 give 3 in that case and 4 otherwise.
     */
    protected final int getFolderViewColumns(final boolean isLandscapeMode) {
        int columnCount = getResources().getInteger(R.integer.qbu_folder_view_grid_span_count);
        if (getActivity() instanceof QBU_MainFrameWithSlideMenu) {
            if (isLandscapeMode && ((QBU_MainFrameWithSlideMenu) getActivity()).willFixSlideMenuDisplayOnLandscapeMode()) {
                columnCount = columnCount - getResources().getInteger(R.integer.qbu_fix_slide_menu_existing_substraction_span_count);
            }
        }
        return columnCount;
    }

    /**
     * @param type detail info type to show
     * @Description: set file detail info
     */
    protected final void setDetailInfoType(int type) {
        // Same effect as setFileDetailType; both write mDetailInfoType.
        mDetailInfoType = type;
    }

    protected final void setOnItemClickCallbackListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickCallbackListener = listener;
    }

    protected final void setOnItemLongClickCallbackListener(QBU_FolderViewListener.OnItemLongClickListener listener) {
        mOnItemLongClickCallbackListener = listener;
    }

    protected final void setOnItemClickInMultipleModeCallbackListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickInMultipleModeCallbackListener = listener;
    }

    protected final void setOnDataEndReachedCallbackListener(View.OnClickListener listener) {
        mOnDataEndReachedCallbackListener = listener;
    }

    protected final void setFileDetailType(int type) {
        mDetailInfoType = type;
    }

    /**
     * setSelectItemPosition only adds entries as true, so the entry count equals the number of
     * selected positions.
     */
    protected final int getSelectItemCount() {
        return mSelectItemPosition.size();
    }

    /**
     * set select item position
     */
    protected final void setSelectItemPosition(int position) {
        // Hashtable keys are unique, so selecting the same position twice still counts once.
        mSelectItemPosition.put(position, true);
    }

    protected final Boolean getSelectItemPosition(int position) {
        // Returns null, not false, for a position that was never selected or was removed.
        return mSelectItemPosition.get(position);
    }

    /**
     * remove select item position
     */
    protected final void removeSelectItemPosition(int index) {
        // Removing a position that is not selected changes nothing.
        mSelectItemPosition.remove(index);
    }

    /**
     * clean select item position
     */
    protected final void cleanSelectItemPosition() {
        // Also resets the not-selected counter and the folder flag, so clearing the selection also
        // restarts that bookkeeping.
        mSelectItemPosition.clear();
        mContainsItemNotSelectedCount = 0;
        mIsContainsFolderType = false;
    }

    protected final void cleanItemAsOfflinePosition() {
        // Only the offline-mark table is cleared; the not-selected counter is reset by
        // cleanSelectItemPosition.
        mIsItemAsOfflinePosition.clear();
    }

    /**
     * get specific index's offline marked flag
     */
    public final Byte getItemAsOfflinePosition(int position) {
        // Null when the position has no mark.
        return mIsItemAsOfflinePosition.get(position);
    }

    /**
     * @param position    ; the item position
     * @param offMarkType ; NOT Offline marked, Offline marked
     * @param isSelected  ;
     */
    public void setItemAsOfflinePosition(int position, byte offMarkType, boolean isSelected) {
        // Positions past the end of mFileList are ignored. Mark type 1 stores 2 for folders; for
        // files it stores 1 when selected, or 0 and counts the file when not. Mark type 0 stores 0
        // and uncounts an unselected file, never going below zero. Any other mark type changes
        // nothing. Example: type 1 on an unselected file raises the count from 0 to 1, and type 0
        // on it brings it back to 0.
        if (mFileList == null || position >= mFileList.size())
            return;

        if (offMarkType == 1) {
            if (CommonResource.isFolderType(mFileList.get(position).getType())) {
                mIsItemAsOfflinePosition.put(position, (byte) 2);
            } else {
                /* file only*/
                mIsItemAsOfflinePosition.put(position, isSelected ? (byte) 1 : (byte) 0);

                /* count when not selected*/
                if (!isSelected) {
                    mContainsItemNotSelectedCount += 1;
                }
            }
        } else if (offMarkType == 0) {
            if (CommonResource.isFolderType(mFileList.get(position).getType())) {
                mIsItemAsOfflinePosition.put(position, (byte) 0);
            } else {
                /* file only*/
                mIsItemAsOfflinePosition.put(position, (byte) 0);
                /* count when not selected*/
                if (!isSelected) {
                    mContainsItemNotSelectedCount -= 1;
                    mContainsItemNotSelectedCount = mContainsItemNotSelectedCount >= 0 ? mContainsItemNotSelectedCount : 0;
                }
            }
        }
    }

    /**
     * Removing a mark leaves the not-selected counter unchanged.
     */
    protected final void removeItemAsOfflinePosition(int index) {
        mIsItemAsOfflinePosition.remove(index);
    }

    /**
     * Returns the live table, so changes made by the caller change this fragment's selection
     * state.
     */
    protected final Hashtable<Integer, Boolean> getSelectItemPosition() {
        return mSelectItemPosition;
    }

    protected final Hashtable<Integer, Byte> getItemAsOfflinePosition() {
        return mIsItemAsOfflinePosition;
    }

    /**
     * Reports the flag that cleanSelectItemPosition resets to false.
     */
    protected final boolean isContainsFolderType() {
        return mIsContainsFolderType;
    }

    /**
     * True while at least one file is counted as not marked offline.
     */
    protected final boolean isContainsItemNotSelected() {
        return mContainsItemNotSelectedCount > 0;
    }

    /**
     * Default hooks: no content layout ID (0), empty init, deinit, menu and configuration
     * handlers, back presses and menu items left unhandled, and null titles. Subclasses override
     * the ones they need.
     */
    @Override
    protected int getIdFragmentContentLayout() {
        return 0;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected boolean init(ViewGroup container) {
        return true;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * Builds the photo playlist from mFileList through ListController. It hands the list to
     * PhotoPlayerActivity and, when present, to the photo player manager, then starts the player
     * for a result under REQ_REFRESH_UI.
     */
    protected void gotoPhotoPlayer(FileItem clickItem) {
        if (clickItem == null)
            return;
        ArrayList<FileItem> photoList = ListController.getPhotoList(mFileList);
        PhotoPlayerActivity.setPhotoList(photoList, clickItem);
        if (mPhotoPlayerManager != null) {
            mPhotoPlayerManager.playbackSongList((ArrayList) photoList, clickItem, true, "", MediaPlayerDefineValue.FILE_TYPE_PHOTO);
        }
        Intent intent = new Intent();
        intent.setClass(mActivity, PhotoPlayerActivity.class);
        startActivityForResult(intent, REQ_REFRESH_UI);
    }

    protected void gotoAudioPlayer(FileItem clickItem) {
        if (clickItem == null)
            return;

        // When the manager already holds this audio item, the existing player activity is brought
        // forward and no playback call is made. Otherwise a new playlist is built from mFileList
        // and playback starts at the clicked item.
        if (mAudioPlayerManager != null && mAudioPlayerManager.iSamesAudio(clickItem)) {
            Intent intent = new Intent(mActivity, AudioPlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        } else {
            ArrayList<FileItem> audioList = ListController.getAudioList(mFileList);
            AudioPlayerActivity.setAudioList(audioList, clickItem);
            if (mAudioPlayerManager != null) {
                mAudioPlayerManager.playbackSongList((ArrayList) audioList, clickItem, true, "", MediaPlayerDefineValue.FILE_TYPE_AUDIO);
            }
            Intent intent = new Intent();
            intent.setClass(mActivity, AudioPlayerActivity.class);
            startActivity(intent);
        }
    }

    protected void gotoVideoPlayer(FileItem fileItem) {
        // The local path is path, a slash and name: path "/sdcard/Music" with name "a.mp4" gives
        // "/sdcard/Music/a.mp4". The duration is read from that file and stored as a string before
        // the player chooser opens. fileItem must not be null.
        VideoInfo videoInfo = new VideoInfo(0, false);
        videoInfo.setMediaURL(fileItem.getPath() + "/" + fileItem.getName());
        fileItem.setDuration(String.valueOf(FileUtils.getLocalFileDuration(fileItem.getPath() + "/" + fileItem.getName())));
        CommonResource.showVideoPlayerSelectDlg(getActivity(), null, fileItem, videoInfo);
    }

    protected void doOfflineBrowsing(boolean isSetOffline, String currentPath, QCL_Server server, String fileType, FileItem fileItem) {
        // Refuses while a batch cancel or batch add of offline files is running, with a toast for
        // each case. Otherwise doOfflineBrowsingAddCondition decides whether the download goes
        // ahead. When it reports a problem, its callback passes a string resource ID that is shown
        // in a dialog on the UI thread.
        SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
        if (syncFileManager.isDoingCancelOfflineFiles()) {
            Toast.makeText(mActivity, getString(R.string.pause_cancel_multiple_offline), Toast.LENGTH_LONG).show();
            return;
        } else if (syncFileManager.isDoingSetOfflineFiles()) {
            Toast.makeText(mActivity, getString(R.string.pause_add_multiple_offline), Toast.LENGTH_LONG).show();
            return;
        }
        boolean bDownload = syncFileManager.doOfflineBrowsingAddCondition(currentPath, server, fileItem, new IThreadComplete() {
            @Override
            public void onCompleted(Object object) {
                if (mActivity == null)
                    return;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null || mActivity.isDestroyed())
                            return;
                        // The callback's object must be an Integer resource ID; it is unboxed and
                        // turned into text.
                        String errorMessage = mActivity.getString((int) object);
                        showDoOfflineMessageDialog(errorMessage);
                    }
                });
            }
        });
        if (bDownload) {
            syncFileManager.doOfflineBrowsing(isSetOffline, currentPath, server, fileType, fileItem, true);
        }
    }
    /**
     * Information dialog with OK and a neutral button that opens the paired-folder manager when
     * the host is a CommonDrawerActivity. Cancelling is turned off but a touch outside still
     * closes it.
     */
    protected void showDoOfflineMessageDialog(String errorMessage){
        String title = mActivity.getString(R.string.information);
        DialogInterface.OnClickListener OfflineStartListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mActivity instanceof CommonDrawerActivity) {
                    ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(new PairFolderManageFragment(), true);
                }
            }
        };

        // The negative button is configured but not shown.
        QBU_DialogMgr.getInstance().createDialog(mActivity, QBU_DialogDef.MessageDialog)
                .setTitle(title).setMessage(errorMessage)
                .setShowPositiveBtn(true)
                .setPositiveBtnStringResId(android.R.string.ok)
                .setShowNegativeBtn(false)
                .setNegativeBtnStringResId(android.R.string.cancel)
                .setNeutralBtnClickListener(OfflineStartListener)
                .setShowNeutralBtn(true)
                .setNeutralBtnStringResId(R.string.manage_paired_folders)
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .show();
    }

    /**
     * @param isSetOffline : true=download, false=remove offline
     * @param onCompleteListener : finish on any other thread or GUI thread
     */
    protected void doOfflineBrowsingMulti(boolean isSetOffline, QCL_Server server, ArrayList<FileItem> fileItems, IThreadComplete onCompleteListener) {
        // Same busy guards as doOfflineBrowsing. The add-condition check runs once, on the first
        // item, with "doOfflineBrowsingMulti" in the path slot, so fileItems must hold at least
        // one item.
        SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
        if (syncFileManager.isDoingCancelOfflineFiles()) {
            Toast.makeText(mActivity, getString(R.string.pause_cancel_multiple_offline), Toast.LENGTH_LONG).show();
            return;
        } else if (syncFileManager.isDoingSetOfflineFiles()) {
            Toast.makeText(mActivity, getString(R.string.pause_add_multiple_offline), Toast.LENGTH_LONG).show();
            return;
        }
        boolean bDownload = syncFileManager.doOfflineBrowsingAddCondition("doOfflineBrowsingMulti", server, fileItems.get(0), new IThreadComplete() {
            @Override
            public void onCompleted(Object object) {
                if (mActivity == null)
                    return;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null || mActivity.isDestroyed())
                            return;
                        String errorMessage = mActivity.getString((int) object);
                        showDoOfflineMessageDialog(errorMessage);
                    }
                });

            }
        });
        if (bDownload) {
            syncFileManager.doOfflineBrowsingMulti(isSetOffline, server, fileItems, onCompleteListener);
        }
    }

    /**
     * @param isSelect : true=download, false=remove offline folder
     * @param onCompleteListener : finish on any other thread or GUI thread
     */
    protected void doOfflineBrowsingByFolder(String currentPath, boolean isSelect, QCL_Server server, IThreadComplete onCompleteListener) {
        SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
        if (syncFileManager.isDoingCancelOfflineFiles()) {
            Toast.makeText(mActivity, getString(R.string.pause_cancel_multiple_offline), Toast.LENGTH_LONG).show();
            return;
        } else if (syncFileManager.isDoingSetOfflineFiles()) {
            Toast.makeText(mActivity, getString(R.string.pause_add_multiple_offline), Toast.LENGTH_LONG).show();
            return;
        }
        // Same busy guards, but the folder goes to SyncFileManager without an add-condition check.
        SyncFileManager.getInstance(mActivity).doOfflineBrowsingByFolder(currentPath, isSelect, server, onCompleteListener);
    }

    /**
     * @param isSelect : true=download, false=remove offline folder
     * @param onCompleteListener : finish on any other thread or GUI thread
     */
    protected void doOfflineBrowsingByFolderFileMix(ArrayList<String> fileItemsPath, boolean isSelect, QCL_Server server, IThreadComplete onCompleteListener) {
        SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
        if (syncFileManager.isDoingCancelOfflineFiles()) {
            Toast.makeText(mActivity, getString(R.string.pause_cancel_multiple_offline), Toast.LENGTH_LONG).show();
            return;
        } else if (syncFileManager.isDoingSetOfflineFiles()) {
            Toast.makeText(mActivity, getString(R.string.pause_add_multiple_offline), Toast.LENGTH_LONG).show();
            return;
        }
        // Same guards and direct hand-off as doOfflineBrowsingByFolder, for a list of paths.
        SyncFileManager.getInstance(mActivity).doOfflineBrowsingByFolderFileMix(fileItemsPath, isSelect, server, onCompleteListener);
    }

    protected void querySelectedOfflineItem(ArrayList<String> compareSourceStringCombineList, QCL_Server server, String fromPath) {
        // A null server sends null IDs to the query thread. The thread runs in the background, so
        // this method returns at once.
        String serverUniqueId = server != null ? server.getUniqueID() : null;
        String nasUid = server != null ? server.getNASUid() : null;
        String nasUserId = server != null ? server.getNasUserId() : null;

        new QueryOfflineItemThread(compareSourceStringCombineList, serverUniqueId, nasUid, nasUserId, fromPath).start();
    }

    protected void popChildFragmentBackStack() {
        // Pops one entry from the back stack of the manager this fragment belongs to; popBackStack
        // runs asynchronously.
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        int backStackCount = fm.getBackStackEntryCount();
        if (backStackCount <= 0)
            return;
        fm.popBackStack(); // hide current visible fragment
    }

    /**
     * true stores the flag and false removes the key, so getPreferenceInitializing reads false
     * both for a missing key and for a cleared state.
     */
    protected void setPreferenceInitializing(boolean isInitializing) {
        SharedPreferences sp = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        if (isInitializing) {
            sp.edit().putBoolean("is_initializing", isInitializing).commit();
        } else {
            sp.edit().remove("is_initializing").commit();
        }
    }

    protected boolean getPreferenceInitializing() {
        boolean isInitializing = false;
        SharedPreferences sp = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        if (sp.contains("is_initializing")) {
            isInitializing = sp.getBoolean("is_initializing", false);
        }
        return isInitializing;
    }

    @Keep
    static class IFolderNameFirstComparator implements Comparator<Object> {

        private int mCompareDirection = 0;

        public IFolderNameFirstComparator(int direction) {
            mCompareDirection = direction;
        }

        /**
         * Folders come first in both directions. Then target path and then name are compared in
         * natural order, and both are reversed when the direction is non-zero. Example: ascending
         * puts "img2" before "img10" in the same path; descending puts "img10" first, but folders
         * still lead.
         */
        @Override
        public int compare(Object o1, Object o2) {
            FileItem item = (FileItem) o1;
            FileItem item2 = (FileItem) o2;
            String sPath = item.getTargetPath();
            String dPath = item2.getTargetPath();
            String src = item.getName();
            String dst = item2.getName();

            int result = 0;
            // A new NaturalOrderComparator is created for every comparison.
            if (mCompareDirection == 0) {
                result = ComparisonChain.start()
                        .compareTrueFirst(item.isFolderType(), item2.isFolderType())
                        .compare(sPath, dPath, new NaturalOrderComparator())
                        .compare(src, dst, new NaturalOrderComparator())
                        .result();
            } else {
                result = ComparisonChain.start()
                        .compareTrueFirst(item.isFolderType(), item2.isFolderType())
                        .compare(dPath, sPath, new NaturalOrderComparator())
                        .compare(dst, src, new NaturalOrderComparator())
                        .result();
            }
            return result;
        }
    }

    /**
     * Body posted by runOnUiThread; it runs only while the activity is still alive.
     */
    protected interface IRunOnUiThreadCallback {
        void run();
    }
}
