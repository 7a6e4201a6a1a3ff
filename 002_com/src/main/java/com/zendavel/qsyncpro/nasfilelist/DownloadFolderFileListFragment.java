/*
 * Browses the device's local download folder. The folder being shown is a stack of FolderInfo
 * segments whose first entry is the download root and whose later entries are "/name" parts. Each
 * navigation changes the stack, publishes it with CommonResource.setCurrentFolderPath and starts a
 * BackgroundOperationTask, which lists the joined path off the main thread and fills one shared
 * list behind both a ListView and a GridView adapter. Clicks open files in other apps, start the
 * audio, photo or video players (through Cast when a device was connected manually) or push a
 * folder onto the stack; back and the breadcrumbs pop it. A long press or the edit menu switches
 * to multi-select with an action mode for select-all and recursive deletion. Paging and scroll
 * counters are static, so every instance of this fragment shares them.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;

import com.google.android.gms.cast.CastDevice;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.common.viewholder.ViewHolder;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.LocalFileListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.AudioPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.mediaplayer.PhotoPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.component.MediaPlayerDefineValue;
import com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Host activity must implement IServer, because onCreate casts to it without a check. It must also
 * implement IDrawerSetInfo for menus and back handling, and extend QBU_Toolbar for the action
 * mode. Both views share one mFileList, so a position means the same item in the list, the grid
 * and every handler below.
 */
public class DownloadFolderFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener{
	
    /**
     * Page size written back into showCount whenever a new listing starts; setFileList compares it
     * with totalItem to choose between the folder/file summary and "more".
     */
    private static final int DEFAULT_SHOW_ITEM_COUNT = 500;

    private static String                   downloadServiceFolderModePath   = "";
    private TextView                        numberofFiles                   = null;
    private ViewGroup                       listViewLayout                  = null;

    /**
     * Shown in place of listViewLayout for the empty, error and cancelled notices; the two layouts
     * are always switched as a pair, one visible and one hidden.
     */
    private RelativeLayout                  noticeTextViewLayout            = null;

    // a stack which keeps the folder path in it.
    private LinkedList<FolderInfo>          mLinkedCurrentFolderPath        = new LinkedList<FolderInfo>();

    private boolean                         refreshFlag                     = false;
    /**
     * Holds View.VISIBLE or View.GONE; updateUpperMenuStatus flips it and ShowHideUpperMene stores
     * the value.
     */
    private int                             showUpperMenu                   = View.GONE;
    /**
     * Full path joined from the folder stack by initViewComponents, or "/" when the stack is
     * empty. setPath and pathEvent turn it into breadcrumbs, and keyDownEvent tests it.
     */
    private String                          currentPath                     = "";

    private String                          filter_key                      = "";
    /**
     * One-shot switch. The filter button or the Enter key sets it, and the next
     * doListItemsInCurrentPath reads it on the worker thread together with filter_key, then clears
     * it. Only that one listing is filtered.
     */
    private boolean                         FilterList                      = false;

    /**
     * Its ordinal is passed to both adapters as their mode, so the enum order matters: single pick
     * is 0 and multi pick is 1.
     */
    private PickMode                        currentPickMode                 = PickMode.MODE_SINGLE_PICK;
    /**
     * Action code that multiEvent compares with the clicked view's Integer tag.
     */
    private static final int                MULTI_DEL                       = 0;
    /**
     * Context menu item ids. onContextItemSelected maps MENU_OPEN, MENU_SEND, MENU_DELETE and
     * MENU_RENAME to the command codes 0, 2, 8 and 5 understood by doFileDetailCommand.
     */
    private final static int                MENU_OPEN                       = 2;
    private final static int                MENU_SEND                       = 3;
    private final static int                MENU_DELETE                     = 4;
    private final static int                MENU_RENAME                     = 5;

    /**
     * Created in init and reset at the start of every background operation, so each operation
     * starts from a clean result.
     */
    private QBW_CommandResultController     mCommandResultController        = null;

    // Scale length
    public double                           mScaleH                    = SystemConfig.WINDOW_HEIGHT / 800.0;
    /**
     * Ratio of the window size to a 480 by 800 reference layout, read once when the fragment is
     * built; for example, a window 1080 wide gives mScaleW = 2.25.
     */
    public double                           mScaleW                    = SystemConfig.WINDOW_WIDTH / 480.0;

    /**
     * Latest listing task. The task constructor stores itself here, so every caller cancels and
     * clears the old task before creating a new one; otherwise a slower, older listing could still
     * finish and show its result.
     */
    public BackgroundOperationTask          mBackgroundTask                = null;

    /**
     * Set when init starts the first listing, so the onResume that directly follows skips a
     * second, silent listing; onResume then clears it.
     */
    private boolean                         mIsOnCreateCalled               = false;

    /**
     * Keeps init to one run per fragment instance, even though onStart runs again every time the
     * fragment comes back.
     */
    private boolean                         mInit                           = false;

    /**
     * Item count from the last listing made outside action mode; onPrepareOptionsMenu uses it to
     * show or hide view, edit and sorting.
     */
    private int                             mFileCount                      = 0;
    /**
     * Non-null only while the multi-select action bar is open; onDestroyActionMode clears it, and
     * many methods test it to know whether multi-select is showing.
     */
    private ActionMode                      mActionMode                     = null;
    /**
     * Number of checked rows. It is shown as the action mode title and decides whether the delete
     * action is visible.
     */
    private int                             mSelectCount                    = 0;
    /**
     * Root of browsing, with one trailing '/' removed in init. Breadcrumbs replace this prefix
     * with the localized folder label, and root navigation rebuilds the stack from it.
     */
    private String                          mDownloadFolderPath             = null;

    private ChromeCastManager mCastManager = null;

    /**
     * True from onDeviceConnected until onDeviceDisconnected, and cleared in onResume when the
     * Cast application is not connected; while true, media clicks go to the players by way of
     * Cast.
     */
    protected boolean mConnectCastManually = false;

    /**
     * Registered with the cast manager in onResume and removed in onPause, so cast callbacks reach
     * this fragment only while it is resumed.
     */
    protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();

    /**
     * Set when the user presses a key on the Cast connecting dialog. The next onRemoteMediaInvoke
     * clears it instead of opening a player, so that abandoned click has no effect.
     */
    private boolean mCancelClickItemCastProcess = false;

    /**
     * Media type remembered by showWaitCastProcessDlg, so onRemoteMediaInvoke can choose the
     * player once the connection is ready.
     */
    private String mSelectItemType = "";

    /**
     * Set through setDefaultBrowseFolder before the first onStart. init accepts it only when the
     * string starts with the download folder path, and otherwise opens the root.
     */
    private String mDefaultBrowseFolder = null;

    /**
     * Shared folder path as it was before init replaced it with this fragment's path; it is only
     * captured when a default browse folder was accepted. Exposed through
     * getRestoreCurrentFolderPathLinkedList.
     */
    private LinkedList<FolderInfo> mRestoreCurrentFolderPathLinkedList = null;

    /**
     * Armed by onCreateActionMode. onUpdateItemCheckedStatusEvent then treats the next click as
     * consumed, unless multi-select was entered from the edit menu.
     */
    private boolean mFirstClickInActionMode = false;

    /**
     * Set by the edit menu item before it enters multi-select, so that the first row click after
     * it is not consumed by the mFirstClickInActionMode guard.
     */
    private boolean mMultiSelectFromMenu = false;

    /**
     * Keeps key and D-pad focus on the selected row: the previously focused child becomes
     * unfocusable and the newly selected view takes focus.
     */
    AdapterView.OnItemSelectedListener itemListOnItemSelected      = new AdapterView.OnItemSelectedListener() {
        public void onNothingSelected(AdapterView<?> arg0) {
        }

        public void onItemSelected(AdapterView<?> parent, View v,
                                   int position, long id) {
            DebugLog.log("0316 itemListOnItemSelected - position: " + position);

            if (parent.getFocusedChild() != null) {
                parent.getFocusedChild().setFocusable(false);
            }

            if (v != null) {
                v.setFocusable(true);
                v.requestFocus();
            }
        }
    };

    /**
     * Builds the long-press menu for a row. The header shows the item's name and a folder or type
     * icon, "send" is added only for entries that are not directories, and rename and delete are
     * added for every entry. The position from AdapterContextMenuInfo indexes mFileList directly.
     * A menuInfo that is not adapter info is logged and leaves the menu empty.
     */
    private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        public void onCreateContextMenu(ContextMenu menu,
                                        View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            // This is for long press processing
            int itemId = v.getId();
            if (itemId == mListView.getId() || itemId == mGridView.getId()) {
                try {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    FileItem fileItem = mFileList.get(info.position);
                    // The folder test is made on the disk entry built from path and name, not on
                    // the item's type string.
                    File file = FileUtils.getFile(fileItem.getPath(), fileItem.getName());

                    menu.setHeaderTitle(fileItem.getName());
                    if (file.isDirectory()) {
                        menu.setHeaderIcon(getResources().getDrawable(MultiIconUtil.ICON_FOLDER));
                    } else {
                        menu.setHeaderIcon(MultiIconUtil.getIconFilterResId(fileItem));
                        menu.add(0, MENU_SEND, 0, R.string.menu_send);
                    }
                    menu.add(0, MENU_RENAME, 0, R.string.menu_rename);
                    menu.add(0, MENU_DELETE, 0, R.string.menu_delete);

                } catch (ClassCastException e) {
                    Log.e("error", "bad menuInfo", e);
                    return;
                }
            }
        }
    };

    /**
     * Reloads the current folder from its first page: scroll memory is cleared, showStart,
     * showCount and cacheCount are reset, and any running listing is cancelled. The refresh menu,
     * sorting changes, a successful rename and a successful delete all come through here.
     */
    private View.OnClickListener enterRefreshEvent                  = new View.OnClickListener() {
        public void onClick(View v) {
            refreshFlag = true;
            resumePosition = -1;
            showStart = 0;
            showCount = DEFAULT_SHOW_ITEM_COUNT;
            cacheCount = 0;

            if (mBackgroundTask != null) {
                mBackgroundTask.cancel(true);
                mBackgroundTask = null;
            }
            // The path passed to the task is read again from CommonResource; onPostExecute
            // compares it with the current folder and shows the result only if they still match.
            new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null).execute("doListItemsInCurrentPath");
        }
    };

    /**
     * Applies the text in the filter box to the next listing; unlike the Enter key path in init,
     * this path does not validate the text.
     */
    private View.OnClickListener filterEvent                        = new View.OnClickListener() {
        public void onClick(View v) {
            FilterList = true;
            EditText filter = (EditText) mRootView.findViewById(R.id.filter_edit);
            filter_key = filter.getText().toString();
            new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null).execute("doListItemsInCurrentPath");
        }
    };

    /**
     * Only empties the filter box; the list keeps its current contents until the next listing.
     */
    private View.OnClickListener searchCancelEvent                  = new View.OnClickListener() {
        public void onClick(View v) {
            EditText filter = (EditText) mRootView.findViewById(R.id.filter_edit);
            filter.setText("");
        }
    };

    private View.OnClickListener enterMoreMenuEvent                 = new View.OnClickListener() {
        public void onClick(View v) {
            updateUpperMenuStatus();
        }
    };

    /**
     * Select-all toggle. If every row is already selected, all rows are cleared; otherwise all
     * rows are selected. For example, 5 rows with 3 selected become 5 selected, and pressing again
     * gives 0. The adapter for the view in use holds the state, while both ListView and GridView
     * are checked so they stay in step.
     */
    private View.OnClickListener multi_allEvent                     = new View.OnClickListener() {
        public void onClick(View v) {
            MultiSelectAdapter fileListAdapter = null;
            if(mListViewType) {
                fileListAdapter = mFileListAdapter;
            } else {
                fileListAdapter = mFileGridAdapter;
            }
            if (fileListAdapter == null) {
                return;
            }

            int listCount = fileListAdapter.getCount();
            boolean ischeck = true;
            for (int i = 0; i < listCount; i++) {
                // Unboxing requires an entry for every index below getCount(); showMultiSelectMode
                // fills isSelected with false for each row before the action mode starts.
                if (fileListAdapter.isSelected.get(i) == false) {
                    ischeck = false;
                }
            }
            if (ischeck) { //cancel all
                for (int i = 0; i < listCount; i++) {
                    fileListAdapter.isSelected.put(i, false);
                }
            } else {
                for (int i = 0; i < listCount; i++) {
                    fileListAdapter.isSelected.put(i, true);
                }
            }
            fileListAdapter.notifyDataSetChanged();
            int selectCount = 0;
            for (int i = 0; i < listCount; i++) {
                if (fileListAdapter.isSelected.get(i) == true)
                    selectCount++;
            }
            // The checks mirror the same decision as the adapter loop above: ischeck means
            // everything was selected, so every row is unchecked.
            for (int k = 0; k < listCount; k++) {
                if (ischeck) {
                    mListView.setItemChecked(k, false);
                    mGridView.setItemChecked(k, false);
                } else {
                    mListView.setItemChecked(k, true);
                    mGridView.setItemChecked(k, true);
                }
            }
            // Updates the action mode title and, through invalidate, whether delete is visible.
            selectCountChanged(selectCount);
        }
    };

    /**
     * Same toggle as pickModeEvent, but it also moves the view back to the remembered scroll
     * position; onDestroyActionMode uses it to leave multi-select.
     */
    private View.OnClickListener pickModeFromMultiSelectEvent       = new View.OnClickListener() {
        public void onClick(View v) {
            pickModeClickProcess(true);
        }
    };

    /**
     * Toggles between single and multi pick. The long press and the edit menu call it with a null
     * view.
     */
    private View.OnClickListener pickModeEvent                      = new View.OnClickListener() {
        public void onClick(View v) {
            pickModeClickProcess(false);
        }
    };

    /**
     * Hides the keyboard, then passes a back key with a null KeyEvent to the activity. A
     * NullPointerException on the way, for example before init has set imm, ends the activity
     * instead.
     */
    private View.OnClickListener backEvent                          = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if(imm.isActive()) {
                    imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
                }
                mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException e) {
                mActivity.finish();
            }
        }
    };

    private View.OnClickListener homeEvent                          = new View.OnClickListener() {
        public void onClick(View v) {
            if(imm.isActive()) {
                imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
            }
            mActivity.finish();
        }
    };

    /**
     * Input method manager, assigned in init; handlers that use it need init to have run first.
     */
    InputMethodManager                      imm                             ;

    /**
     * Toggles the filter bar. Hiding it also hides the keyboard, and showing it asks for the
     * keyboard on the filter box. A missing view ends the activity.
     */
    private View.OnClickListener searchEvent                        = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if(((RelativeLayout)mRootView.findViewById(R.id.filterLayout)).getVisibility() == View.VISIBLE) {
                    RelativeLayout layout = (RelativeLayout)mRootView.findViewById(R.id.filterLayout);
                    layout.setVisibility(View.GONE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
                    }
                } else {
                    RelativeLayout layout = (RelativeLayout)mRootView.findViewById(R.id.filterLayout);
                    layout.setVisibility(View.VISIBLE);
                    if (imm.isActive()) {
                        imm.showSoftInput(((EditText) mRootView.findViewById(R.id.filter_edit)), InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            } catch (NullPointerException e) {
                mActivity.finish();
            }
        }
    };

    /**
     * Multi-select action chosen through the clicked view's Integer tag. A worker thread collects
     * the selected names, items and folder paths while a loading dialog shows on the UI thread.
     * For MULTI_DEL it then asks for confirmation and starts a doMultipleDeletion task with the
     * paths and names in a bundle. The fragment goes back to single pick right after the thread
     * starts.
     */
    private View.OnClickListener multiEvent                         = new View.OnClickListener() {
        public void onClick(View v) {
            MultiSelectAdapter fileListAdapter = null;
            if(mListViewType) {
                fileListAdapter = mFileListAdapter;
            } else {
                fileListAdapter = mFileGridAdapter;
            }
            if (fileListAdapter == null) {
                return;
            }

            final Map<Integer, Boolean> checkList = fileListAdapter.isSelected;
            final ArrayList<String> name = new ArrayList<String>();
            final ArrayList<String> paths = new ArrayList<String>();
            final ArrayList<FileItem> items = new ArrayList<FileItem>();
            mMultiSelectList = checkList;
            int tagId = (int)v.getTag();
            final int action = tagId;
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    String firstFile = "";
                    long totalSelectedFileSize = 0;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null && !mActivity.isDestroyed()) {
                                CommonResource.showLoadingProgressDialog(mActivity, false, false);
                            }
                        }
                    });

                    // Index i of the selection map is used as a position in mFileList. An
                    // exception on one item is logged, and the loop goes on with the next.
                    for (int i = 0; i < checkList.size(); i++) {
                        try {
                            if (checkList.get(i)) {
                                name.add(mFileList.get(i).getName());
                                items.add(mFileList.get(i));
                                if (firstFile.equals("")) {
                                    firstFile = mFileList.get(i).getName();
                                }
                                // Items from a search carry their own folder in getSearchPath; all
                                // other items are taken to be in the current folder.
                                if (mFileList.get(i).getSearchPath() != null &&
                                        !mFileList.get(i).getSearchPath().equals("")) {
                                    paths.add(mFileList.get(i).getSearchPath());
                                } else {
                                    paths.add(CommonResource.getCurrentFolderPath());
                                }
                                DebugLog.log("i: " + i + ", mFileList.get(i).getSize(): " + mFileList.get(i).getSize());
                                totalSelectedFileSize += Long.valueOf(mFileList.get(i).getSize());
                                DebugLog.log("totalSelectedFileSize: " + totalSelectedFileSize);
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null && !mActivity.isDestroyed()) {
                                CommonResource.dismissLoadingProgressDialog();
                                ((IServer) mActivity).getServer();
                                // With nothing selected, the dialog is dismissed and nothing else
                                // happens.
                                if (name.size() > 0) {
                                    switch (action) {
                                        case MULTI_DEL: //delete
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                                            dialog.setTitle(R.string.delete);
                                            dialog.setMessage(R.string.areYouSure);
                                            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int arg1) {
                                                }
                                            });
                                            dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int arg1) {
                                                    try {
                                                        // The names and paths lists are index-aligned: entry
                                                        // k of each describes the same selected file.
                                                        refreshFlag = true;
                                                        Bundle bundle = new Bundle();
                                                        bundle.putStringArrayList(BackgroundOperationTask.PARAM_MULTI_DELETE_PATHS, paths);
                                                        bundle.putStringArrayList(BackgroundOperationTask.PARAM_MULTI_DELETE_NAMES, name);
                                                        new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), bundle).execute("doMultipleDeletion");
                                                    } catch (Exception e) {
                                                        DebugLog.log(e);
                                                    }
                                                }
                                            });
                                            dialog.show();
                                            break;
                                    }
                                }
                            }
                        }
                    });
                }
            });

            thread.start();
            resetToSinglePickMode();
        }
    };

    /**
     * Row click while in multi-select. When the mode was not entered from the menu and the
     * first-click flag is armed, the click is consumed and the flag cleared; otherwise both flags
     * are cleared and the row is toggled. The new state is the negation of the adapter's stored
     * state, not of the checkbox: a stored false becomes checked. The stored state, both views'
     * checks and the count are then updated.
     */
    AdapterView.OnItemClickListener                 onUpdateItemCheckedStatusEvent          = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!mMultiSelectFromMenu && mFirstClickInActionMode) {
                mFirstClickInActionMode = false;
                return;
            } else {
                mMultiSelectFromMenu = false;
                mFirstClickInActionMode = false;
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            holder.cBox.toggle();
            MultiSelectAdapter fileListAdapter;
            if (mListViewType) {
                fileListAdapter = mFileListAdapter;
            } else {
                fileListAdapter = mFileGridAdapter;
            }
            boolean isCheck = !(fileListAdapter.isSelected.get(position));
            holder.cBox.setChecked(isCheck);

            if (fileListAdapter == null) {
                return;
            }

            int totalCount = fileListAdapter.getCount();
            // The adapter map is the record the select-all, delete and count code reads; the
            // checkbox is only its display.
            fileListAdapter.isSelected.put(position, holder.cBox.isChecked());

            int selectCount = 0;
            for (int i = 0; i < totalCount; i++) {
                if (fileListAdapter.isSelected.get(i) == true) {
                    selectCount++;
                }
            }
            // Both views are checked together, because a change of view type can show the other
            // one without a reload.
            mListView.setItemChecked(position, holder.cBox.isChecked());
            mGridView.setItemChecked(position, holder.cBox.isChecked());
            selectCountChanged(selectCount);

        }
    };

    private void setMultiButton() {
    }

    private ImageView fileIcon;
    private Dialog dialog;
    /**
     * Item last clicked or picked from the context menu. The player methods and the Cast callback
     * read it, and the Cast wait dialog clears it when the user presses a key.
     */
    private FileItem currentFile;
    private ProgressBar progress;
    private TextView fileName;
    private Button cancelBtn;
    /**
     * Loaded from R.xml.mimetypes by getMimeTypes during init; it maps a file name to the MIME
     * type used by the open and send intents.
     */
    private MimeTypes mMimeTypes;
    LayoutInflater mInflater;
    int temp;

    /**
     * Click in single-pick mode. The position is checked against the list adapter's count, which
     * is correct for the grid too because both adapters hold the same list. Files go to Cast-aware
     * players when a device was connected manually, a local video goes to the player choice
     * dialog, and other files open in an external app. Folders are pushed onto the stack and
     * listed from the first page.
     */
    AdapterView.OnItemClickListener singleEvent                                     = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (position < 0 || position >= mFileListAdapter.getCount())
                return;

            FileItem fileItem = mFileList.get(position);
            if (fileItem == null)
                return;

            DebugLog.log("fileItem.getName(): " + fileItem.getName());

            currentFile = fileItem;

            if (!CommonResource.isFolderType(fileItem.getType())) {
                // With a manual Cast connection but no running Cast application, the click waits
                // in a connecting dialog and onRemoteMediaInvoke finishes it. Types other than
                // audio, photo and video do nothing on this branch.
                if (mConnectCastManually && mCastManager != null) {
                    if (!mCastManager.isApplicationConnected()) {
                        currentFile = fileItem;
                        showWaitCastProcessDlg(fileItem.getType());
                    } else {
                        if (fileItem.getType().equals(CommonResource.AUDIO_TYPE)) {
                            gotoAudioPlayer();
                        } else if (fileItem.getType().equals(CommonResource.PHOTO_TYPE)) {
                            gotoPhotoPlayer();
                        } else if (fileItem.getType().equals(CommonResource.VIDEO_TYPE)) {
                            gotoVideoPlayer();
                        }
                    }
                } else {
                    if (fileItem.getType().equals(CommonResource.VIDEO_TYPE)) {
                        VideoInfo vi = new VideoInfo(0, false);
                        // The media URL is the local absolute path; the duration is read from the
                        // file itself before the player choice dialog opens.
                        vi.setMediaURL(currentFile.getPath() + "/" + currentFile.getName());
                        currentFile.setDuration(String.valueOf(FileUtils.getLocalFileDuration(currentFile.getPath() + "/" + currentFile.getName())));
                        CommonResource.showVideoPlayerSelectDlg(getActivity(), null, currentFile, vi);
                    } else {
                        openFile(new File(fileItem.getPath(), fileItem.getName()));
                    }
                }
            } else {
                // Segments after the root start with "/", so joining getRealName values gives the
                // full path: a root "/a/Download" plus "/Movies" becomes "/a/Download/Movies".
                mLinkedCurrentFolderPath.add(new FolderInfo("/" + fileItem.getName()));
                CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
                showStart = 0;
                showCount = DEFAULT_SHOW_ITEM_COUNT;
                resumePosition = -1;
                if (mBackgroundTask != null) {
                    mBackgroundTask.cancel(true);
                    mBackgroundTask = null;
                }
                new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null).execute("doListItemsInCurrentPath");
            }
        }
    };

    /**
     * Failure handler, built on the thread that constructs the fragment. It shows a debug toast
     * with the exception text and, when present, the bundle's "response" string; an exception
     * without a message shows nothing. onDestroy drops its pending messages.
     */
    public Handler serverRequestFailedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)  {
            Exception e = (Exception)msg.obj;
            if (e != null) {
                String msgStr = null;
                if (e.getMessage() != null) {
                    msgStr = getString(R.string.error_generic) + e.getMessage();
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String httpResponseMsg = bundle.getString("response");
                        if (httpResponseMsg != null) {
                            msgStr = msgStr + " response: " + httpResponseMsg;
                        }
                    }
                    ConfigDebugToast.show(mActivity, msgStr, Toast.LENGTH_LONG);
                    DebugLog.log(msgStr);
                }
            }
        }
    };

    /**
     * Cast callbacks. Connecting and disconnecting switch mConnectCastManually and the multi-zone
     * device-output menu in opposite directions and redraw the action bar icons;
     * onRemoteMediaInvoke finishes a click that was waiting for the connection.
     */
    public class BaseChromecastListener extends MediaCastListenerImpl {
        @Override
        public void onRemoteMediaInvoke() {
            DebugLog.log("--> BaseChromecastListener  onRemoteMediaInvoke");
            // The pending click is finished only if the user did not cancel it and an item is
            // still remembered. 2 goes to the waiting-dialog handler that showWaitCastProcessDlg
            // started with 1, and the player for the remembered type opens.
            if (mConnectCastManually && !mCancelClickItemCastProcess && currentFile != null) {
                if (mCastProgressHandler != null) {
                    mCastProgressHandler.sendEmptyMessage(2);
                }
                if (mSelectItemType.equals(CommonResource.PHOTO_TYPE)) {
                    gotoPhotoPlayer();
                } else if (mSelectItemType.equals(CommonResource.VIDEO_TYPE)) {
                    gotoVideoPlayer();
                } else if (mSelectItemType.equals(CommonResource.AUDIO_TYPE)) {
                    gotoAudioPlayer();
                }

            } else {
                // The cancelled click is dropped here, and the flag is cleared so the next click
                // can use Cast again.
                mCancelClickItemCastProcess = false;
            }
        }

        @Override
        public void onDeviceConnected(CastDevice castDevice) {
            DebugLog.log("--> BaseChromecastListener  onDeviceConnected");
            mConnectCastManually = true;
            if (mMultiZoneManager != null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(false);
            }
            updateActionbarIcon();
        }

        @Override
        public void onDeviceDisconnected() {
            DebugLog.log("--> BaseChromecastListener  onDeviceDisconnected");
            mConnectCastManually = false;
            if (mMultiZoneManager != null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(true);
            }
            updateActionbarIcon();
        }
    }

    /**
     * Shows the "file exists" toast for any message; onDestroy drops its pending messages.
     */
    public Handler pathExistsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
        }
    };

    private Handler progressHandler = new Handler() ;

    /**
     * Breadcrumb click. Take root "/a/Download" and current path "/a/Download/A/B", shown as ["",
     * label, "A", "B"]. Clicking the second crumb gives index 2, goal "/label/A", and the stack
     * becomes root plus "/A". Clicking the crumb of the current folder, or an unknown view,
     * returns early. For paths longer than four crumbs, the else branch maps each crumb to the
     * last four segments. The stack is then rebuilt and relisted.
     */
    private View.OnClickListener pathEvent                          = new View.OnClickListener() {
        public void onClick(View v) {
            int clickId = v.getId();
            if (currentPickMode != null) resetToSinglePickMode();

            String rootPath = mDownloadFolderPath;
            String tempCurretPath = currentPath.replace(rootPath, "/" + getResources().getString(R.string.localFolder));
            String[] splitPath = tempCurretPath.split("/");
            int[] pathId = { R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4 };
            // Starting at pathId.length means an unknown view ends up at 5 after the increment and
            // is rejected by the check below.
            int index = pathId.length;
            for (int i = 0; i < pathId.length; i++) {
                if (clickId == pathId[i]) {
                    index = i;
                }
            }
            index++;
            if (index >= pathId.length) return;

            String goal = "";
            if (pathId.length >= splitPath.length - 1){
                if (index == splitPath.length - 1) return;
                for (int i = 0; i <= index - 1; i++) {
                    goal += "/" + splitPath[i + 1];
                }
            }else {
                for (int i = 0; i <= splitPath.length - 1 - pathId.length + index - 1; i++) {
                    goal += "/" + splitPath[i + 1];
                }
            }
            // splitPath2[0] is empty and splitPath2[1] is the label standing for the root, so the
            // rebuild starts at index 2 after adding the real root path.
            String[] splitPath2 = goal.split("/");
            mLinkedCurrentFolderPath.clear();
            mLinkedCurrentFolderPath.add(new FolderInfo(mDownloadFolderPath));
            for (int i = 2 ; i < splitPath2.length; i++){
                mLinkedCurrentFolderPath.add(new FolderInfo("/" + splitPath2[i]));
            }
            CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
            if (mBackgroundTask != null){
                mBackgroundTask.cancel(true);
                mBackgroundTask = null;
            }
            new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null).execute("doListItemsInCurrentPath");
        }
    };

    private static Map<Integer, Boolean> mMultiSelectList;

    /**
     * 1-based index of the first visible row, or -1 at the top; onPostExecute and
     * pickModeClickProcess select resumePosition - 1 to restore the scroll.
     */
    public static int                       resumePosition                  = -1;
    /**
     * Paging window and counters, shared by every instance because they are static. Refresh and
     * folder entry reset the window to start 0 with DEFAULT_SHOW_ITEM_COUNT rows. setTotal and
     * setCacheCount feed the totals that setFileList reads.
     */
    public static int                       showStart                       = 0;
    public static int                       showCount                       = DEFAULT_SHOW_ITEM_COUNT;
    public static int                       cacheCount                      = 0;
    public static int                       totalItem                       = 0;

    public static Uri                       outputFileUri                   ;


    /**
     * Scroll memory: a first visible row of 10 stores 11, and later 10 is selected again; a list
     * at the top stores -1, which restores to row 0.
     */
    private AbsListView.OnScrollListener scrollEvent                = new AbsListView.OnScrollListener() {

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem > 0) {
                resumePosition = firstVisibleItem + 1;
            } else {
                resumePosition = -1;
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };


    /**
     * Long press enters multi-select, disarms the first-click guard set by onCreateActionMode and
     * toggles the pressed row directly, so that row starts checked. Returning true consumes the
     * press.
     */
    private AdapterView.OnItemLongClickListener     onItemLongClickListener                 = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(
                AdapterView<?> adapterview, View v, int i, long l) {
            pickModeEvent.onClick(null);
            mFirstClickInActionMode = false;
            onUpdateItemCheckedStatusEvent.onItemClick(adapterview, v, i, l);
            return true;
        }
    };

    /**
     * The three media player managers are set up once per fragment with the host's server, each
     * for its own type. loadViewType restores the list or grid choice before init uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mActivity = getActivity();
        if (mActivity instanceof IServer) {
            mServer = ((IServer)mActivity).getServer();
        }
        mCastManager = QsyncApplication.getCastManager(mActivity);
        mAudioPlayerManager = MediaPlayerManager.initialize(mActivity, ((IServer)mActivity).getServer(), null, "audio");
        mPhotoPlayerManager = MediaPlayerManager.initialize(mActivity, ((IServer)mActivity).getServer(), null, "photo");
        mVideoPlayerManager = MediaPlayerManager.initialize(mActivity, ((IServer)mActivity).getServer(), null, "video");

        loadViewType();
    }

    /**
     * Only inflates the layout; the views are wired in init from onStart, when both the view and
     * the activity exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.hd_nas_file_list, container, false);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!mInit) {
            init();
        }
    }

    /**
     * One-time setup: views, view type, filter controls, single-pick wiring, MIME table, keyboard
     * manager and download path. It then builds the folder stack and starts the first listing. If
     * the download path is empty or cannot be created, it returns before the stack is filled and
     * nothing is listed.
     */
    private void init() {
        mInit = true;
        mListView   = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
        mGridView   = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);

        // A column count of zero or less keeps the column count defined in the layout.
        if(mGridViewNumColumns > 0) {
            mGridView.setNumColumns(mGridViewNumColumns);
        }

        displayFilesByViewType();

        numberofFiles = (TextView) mRootView.findViewById(R.id.FileNumbers);
        mListView.setFooterDividersEnabled(true);

        listViewLayout = (ViewGroup) mRootView.findViewById(R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);


        Button filter = (Button) mRootView.findViewById(R.id.filter_button);
        filter.setOnClickListener(filterEvent);


        Button searchCancel = (Button) mRootView.findViewById(R.id.button_SearchCancel);
        searchCancel.setOnClickListener(searchCancelEvent);


        EditText filter_edit = (EditText) mRootView.findViewById(R.id.filter_edit);
        // Enter in the filter box applies the filter. Text that validateFileName rejects shows a
        // warning and returns false, so the key is not consumed.
        filter_edit.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    if(imm.isActive()) {
                        imm.showSoftInput(((EditText) mRootView.findViewById(R.id.filter_edit)), InputMethodManager.SHOW_IMPLICIT);
                    }
                    EditText filter_edit = (EditText) mRootView.findViewById(R.id.filter_edit);
                    filter_key = filter_edit.getText().toString();
                    if (!CommonFunctions.validateFileName(filter_key)) {
                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                        return false;
                    }
                    FilterList = true;
                    new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null).execute("doListItemsInCurrentPath");
                    return true;
                }
                return false;
            }
        });
        showSingleSelectMode();
        mCommandResultController = new QBW_CommandResultController();
        mInflater = LayoutInflater.from(mActivity);
        getMimeTypes();
        imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // A new fragment starts at the top, even though the static position may hold a value from
        // another instance.
        resumePosition = -1;

        mDownloadFolderPath = SystemConfig.getDownloadPath(mActivity);

        // Removes one trailing '/', so "/a/Download/" becomes "/a/Download"; otherwise breadcrumb
        // prefix replacement and path joining would give "//".
        if (mDownloadFolderPath.length() > 0 && mDownloadFolderPath.charAt(mDownloadFolderPath.length() - 1) == '/') {
            mDownloadFolderPath = mDownloadFolderPath.substring(0, mDownloadFolderPath.length() - 1);
        }
        if (TextUtils.isEmpty(mDownloadFolderPath)) {
            return;
        }

        File localDownloadFolder = new File(mDownloadFolderPath);
        if (!localDownloadFolder.exists()) {
            // mkdirs can return false when the folder appeared in the meantime, so isDirectory
            // decides whether it is usable.
            boolean localFolderExist = localDownloadFolder.mkdirs();
            if (!localFolderExist) {
                localFolderExist = localDownloadFolder.isDirectory() ? true : false;
            }
            if (!localFolderExist) {
                Toast.makeText(mActivity, R.string.str_no_available_storage, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // A default folder below the root becomes the only stack entry, so back from there goes
        // straight to the logout confirmation instead of stepping through parent folders.
        if (mDefaultBrowseFolder != null && mDefaultBrowseFolder.startsWith(mDownloadFolderPath)) {
            mLinkedCurrentFolderPath.add(new FolderInfo(mDefaultBrowseFolder));
            mRestoreCurrentFolderPathLinkedList = CommonResource.getCurrentFolderPathLinkedList();
        } else {
            mLinkedCurrentFolderPath.add(new FolderInfo(mDownloadFolderPath));
        }

        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);

        initViewComponents();
        DebugLog.log("CommonResource.getCurrentFolderPath(): " + CommonResource.getCurrentFolderPath());
        DebugLog.log("start refreshing list: new BackgroundOperationTask().execute(\"doListItemsInCurrentPath\")");
        // Set before the task starts, so the onResume that comes next sees it and skips its silent
        // reload.
        mIsOnCreateCalled = true;
        new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null).execute("doListItemsInCurrentPath");
    }

    /**
     * Stops cast callbacks while the fragment is not in the foreground; onResume registers them
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("onPause");

        if (mCastManager != null) {
            mCastManager.removeCastListener(mCastListenerImpl);
        }
    }

    /**
     * Every resume after the first reloads the folder silently: no progress dialog and no view
     * reset until the result arrives, so changes made elsewhere appear. Cast callbacks are
     * registered again, and a Cast application that is no longer connected ends manual casting, so
     * clicks open files locally.
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("onResume");

        try {
            if (!mIsOnCreateCalled) {
                BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null);
                task.mSilentMode = true;
                task.execute("doListItemsInCurrentPath");
            } else {
                mIsOnCreateCalled = false;
            }

            if (mCastManager != null) {
                mCastManager.setCastListener(mCastListenerImpl);

                if(!mCastManager.isApplicationConnected()) {
                    mConnectCastManually = false;
                }
            }
        } catch (NullPointerException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Drops pending handler messages so none reach a destroyed fragment, and closes any open
     * action mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");
        if (pathExistsHandler != null) {
            pathExistsHandler.removeCallbacksAndMessages(null);
        }
        if (serverRequestFailedHandler != null) {
            serverRequestFailedHandler.removeCallbacksAndMessages(null);
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_local_file_list_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The route button is added first, in every state. With a drawer open all items are hidden;
     * while the action mode is open the menu is left as it is. Otherwise sorting needs more than
     * one item, view and edit need a non-empty list, the route button follows
     * isCanShowChromecastIcon, and the view icon shows the layout the user would switch to.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mCastManager != null) {
            mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
        }
        if (mActivity == null) {
            return;
        }

        MenuItem item = null;
        if (((IDrawerSetInfo) mActivity).isDrawersOpen()) {
            ((IDrawerSetInfo) mActivity).hideAllMenuItems(menu);
        } else if (mActionMode == null) {
            int[] menuItems = {R.id.action_media_route , R.id.action_view, R.id.action_edit, R.id.action_sorting};
            boolean enabled = mFileList != null && mFileCount > 0;
            for (int i = 0; i < menuItems.length; i++) {
                item = menu.findItem(menuItems[i]);
                if (item == null) {
                    continue;
                }
                if (menuItems[i] == R.id.action_sorting) {
                    item.setVisible(mFileCount > 1);
                } else if(menuItems[i] == R.id.action_media_route) {
                    item.setVisible(isCanShowChromecastIcon());
                } else {
                    item.setVisible(enabled);
                    if (menuItems[i] == R.id.action_view) {
                        item.setIcon(mListViewType ? R.drawable.qbu_ic_actionbar_view_module : R.drawable.qbu_ic_actionbar_view_list);
                    }
                }
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DebugLog.log("onLowMemory");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.log("onSaveInstanceState");
    }

    /**
     * Rebuilds currentPath from the stack, shows the list layout and redraws the breadcrumbs. Each
     * non-silent listing calls it before it starts, and a silent listing calls it when its result
     * arrives.
     */
    private void initViewComponents() {
        String tempCurrentPath = "";
        for (FolderInfo currentPath : mLinkedCurrentFolderPath) {
            tempCurrentPath = tempCurrentPath + currentPath.getRealName();
        }

        currentPath = tempCurrentPath.equals("") ? "/" : tempCurrentPath;

        initListView();

        if (currentPath.equals(("/")) || currentPath.equals("")) {
        }
        setMultiButton();
        setEnable();

        setPath();
    }

    private void showConfirmDownloadAndOpenDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(R.string.appName);
        dialog.setMessage(R.string.str_confirm_video_download);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(
                    DialogInterface dialog2, int arg1) {
                try {
                    startOpenThread();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog12, int arg1) {

            }
        });
        dialog.show();
    }

    /**
     * The filter bar is hidden only when no folder is on the stack.
     */
    private void setEnable() {
        //no folder
        if (mLinkedCurrentFolderPath.size() <= 0) {
            RelativeLayout filter_bar = (RelativeLayout) mRootView.findViewById(R.id.filterLayout);
            filter_bar.setVisibility(View.GONE);
        }

        EditText filter_edit = (EditText) mRootView.findViewById(R.id.filter_edit);
        filter_edit.setCursorVisible(true);
    }


    /**
     * This screen lists through its own ListView and GridView, not the folder view, so the chosen
     * one of the two is shown.
     */
    @Override
    protected void displayFilesByViewType() {
        mListView.setVisibility(mListViewType ? View.VISIBLE : View.GONE);
        mGridView.setVisibility(mListViewType ? View.GONE : View.VISIBLE);
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Shows the list and hides the notice; the notice methods below do the reverse.
     */
    private void initListView(){
        DebugLog.log("show listview");

        if (listViewLayout != null) {
            listViewLayout.setVisibility(View.VISIBLE);
        }

        if (noticeTextViewLayout != null) {
            noticeTextViewLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empty-folder notice; onPostExecute calls it when a listing of the current folder returns no
     * items. The layouts are looked up again before they are switched.
     */
    private void initNoFileNoticeView(){
        DebugLog.log("show no file notice");

        listViewLayout = (ViewGroup) mRootView.findViewById(R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);

        if (mFileList != null) {
            int showNoFileMessage = mFileList.size();
        }

        TextView message = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
        message.setText(R.string.no_files_or_folders);
        if (listViewLayout != null) {
            listViewLayout.setVisibility(View.INVISIBLE);
        }
        if (noticeTextViewLayout != null) {
            noticeTextViewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same switch as the empty notice, with the folder-loading error text.
     */
    private void initNetworkErrorNoticeView() {
        DebugLog.log("show network error notice");

        if (mFileList != null) {
            int showNoFileMessage = mFileList.size();
        }

        TextView message = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
        message.setText(R.string.str_there_was_an_error_loading_the_current_folder);
        if (listViewLayout != null) {
            listViewLayout.setVisibility(View.INVISIBLE);
        }
        if (noticeTextViewLayout != null) {
            noticeTextViewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown by onCancelled when the cancelled task belonged to the current folder.
     */
    private void initCancelledNoticeView(){
        DebugLog.log("show cancelled notice");

        if (mFileList != null) {
            int showNoFileMessage = mFileList.size();
        }

        TextView message = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
        message.setText(R.string.cancel);
        listViewLayout.setVisibility(View.INVISIBLE);
        noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the list and writes the summary. Folders and files are counted by type; 2 folders and
     * 1 file give "2 folders, 1 file" with localized words, and singular words are used for counts
     * of 1. totalCount is added only to the folder count, and the only caller passes 0. An empty
     * or null list leaves the views untouched, which is why onPostExecute sends empty results to
     * the notice view.
     */
    private void setFileList(ArrayList<FileItem> mFileList,int totalCount)
    {
        int dirCount = 0;
        int fileCount = 0;

        this.mFileList = mFileList;
        DebugLog.log("fileList.size() :"+mFileList.size());
        if (mFileList != null && mFileList.size() > 0) {
            Iterator<FileItem> it = mFileList.iterator();
            FileItem fileItem = null;
            String type ="";
            while (it.hasNext()) {
                fileItem = it.next();
                type = fileItem.getType();
                if (CommonResource.isFolderType(type)) {
                    dirCount++;
                }
                else {
                    fileCount++;
                }
            }

            String fileAndFolderInfo = "";
            if (dirCount > 0) {
                fileAndFolderInfo = (dirCount + totalCount)
                        + ((dirCount > 1) ? (" " + getResources().getString(R.string.folders)) : (" " + getResources().getString(R.string.folder)));

                if (fileCount > 0) {
                    fileAndFolderInfo += ", ";
                    fileAndFolderInfo += fileCount
                            + ((fileCount > 1) ? (" " + getResources().getString(R.string.files)) : (" " + getResources().getString(R.string.file)));
                }
            } else if (fileCount > 0) {
                fileAndFolderInfo = fileCount
                        + ((fileCount > 1) ? (" " + getResources().getString(R.string.files)) : (" " + getResources().getString(R.string.file)));
            }

            // With cacheCount 0 the first branch always runs, and the summary shows while
            // totalItem is no larger than showCount. Example: cacheCount 500, totalItem 800,
            // showCount 500 gives "more"; when cacheCount equals totalItem the summary shows.
            if ((cacheCount != totalItem && showCount <= totalItem) || cacheCount == 0)  {
                if (totalItem <= showCount) {
                    numberofFiles.setText(fileAndFolderInfo);
                    numberofFiles.setOnClickListener(null);
                } else {
                    numberofFiles.setText("more");
                }
            } else {
                numberofFiles.setText(fileAndFolderInfo);
                numberofFiles.setOnClickListener(null);
            }

            numberofFiles.setPadding(0, 10, 0, 0);


            // Long-press and context menu listeners are attached to both views each time a
            // non-empty list arrives.
            mListView.setLongClickable(false);
            mListView.setFastScrollEnabled(true);
            mListView.setOnItemLongClickListener(onItemLongClickListener);
            mListView.setOnCreateContextMenuListener(onCreateContextMenuListener);

            mGridView.setLongClickable(false);
            mGridView.setFastScrollEnabled(true);
            mGridView.setOnItemLongClickListener(onItemLongClickListener);
            mGridView.setOnCreateContextMenuListener(onCreateContextMenuListener);

            DebugLog.log("files: " +  fileAndFolderInfo);
            updateFileListLayout();

        }
    }

    /**
     * Works only on the main thread; on any other thread nothing changes. The first call builds
     * two adapters over the same list, with the list row and the grid cell layouts and the current
     * pick mode, and registers this fragment for their clicks. Later calls give them the new list.
     * Setting the adapters again resets the scroll, which onPostExecute restores afterwards.
     */
    private void updateFileListLayout(){
        if(Looper.myLooper() == Looper.getMainLooper()) {
            if (mFileListAdapter == null) {
                QCL_Server server = ((IServer)mActivity).getServer();
                mFileListAdapter = new MultiSelectAdapter(
                        mActivity,
                        server,
                        null,
                        mFileList,
                        R.layout.hd_listview_item,
                        new String[]{"ItemImage", "ItemTitle", "ItemText", "ItemSize", "listImage"},
                        new int[]{R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.ItemSize, R.id.listImage},
                        currentPickMode.ordinal(), mListView);

                mFileListAdapter.setListViewType(true);
                mFileListAdapter.setOnFileInfoClickListener(this);
                mFileListAdapter.setOnFileItemClickListener(this);

                mFileGridAdapter = new MultiSelectAdapter(
                        mActivity,
                        server,
                        null,
                        mFileList,
                        R.layout.listview_item,
                        new String[]{"ItemImage", "ItemTitle", "ItemText", "ItemSize", "listImage"},
                        new int[]{R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.ItemSize, R.id.listImage},
                        currentPickMode.ordinal(), mGridView);

                mFileGridAdapter.setListViewType(false);
                mFileGridAdapter.setOnFileInfoClickListener(this);
                mFileGridAdapter.setOnFileItemClickListener(this);
            } else {
                mFileListAdapter.setData(mFileList);
                mFileListAdapter.notifyDataSetChanged();

                mFileGridAdapter.setData(mFileList);
                mFileGridAdapter.notifyDataSetChanged();
            }

            mFileListAdapter.setCurrentPath(CommonResource.getCurrentFolderPath());

            mListView.setAdapter(mFileListAdapter);

            mFileGridAdapter.setCurrentPath(CommonResource.getCurrentFolderPath());

            mGridView.setAdapter(mFileGridAdapter);
        }
    }

    /**
     * Maps a context menu choice to a doFileDetailCommand code. The position indexes mFileList,
     * whose order the adapters share.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        final int position = info.position;
        int    command     = 0;
        boolean isFolderType = CommonResource.isFolderType(mFileList.get(position).getType());
        switch(item.getItemId()) {
            case MENU_OPEN:
                command = 0; // open file
                break;

            case MENU_SEND:
                command = 2; // send
                break;

            case MENU_DELETE:
                command = 8; // delete
                break;

            case MENU_RENAME:
                command = 5; // rename
                break;

            default:
                return false;
        }

        doFileDetailCommand(isFolderType, position, command);

        return true;
    }

    /**
     * Every choice still goes to the base class after its own handling here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_view:
                viewTypeChanged(!mListViewType);
                break;
            case R.id.action_refresh:
                enterRefreshEvent.onClick(null);
                break;
            case R.id.action_edit:
                if(mActionMode == null) {
                    mMultiSelectFromMenu = true;
                    pickModeEvent.onClick(null);
                }
                break;
            case R.id.action_sorting:
                super.showSortingOptionMenu();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when neither type nor direction changed. Otherwise it saves both to
     * "qsync_preferences" with commit, which writes synchronously before the refresh starts the
     * new listing that onPostExecute sorts.
     */
    @Override
    protected void sortingTypeChanged(int oldType, int oldDirection, int newType, int newDirection) {
        if (oldType == newType && oldDirection == newDirection) {
            return;
        }

        SharedPreferences preferences = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("file_list_sorting_type", newType);
        editor.putInt("file_list_sorting_direction", newDirection);
        editor.commit();

        enterRefreshEvent.onClick(null);
    }

    /**
     * Focuses whichever view the current view type shows.
     */
    public void requestDefaultFocus() {
        if(mListViewType) {
            if (mListView != null) {
                mListView.requestFocus();
            }
        } else {
            if (mGridView != null) {
                mGridView.requestFocus();
            }
        }
    }

    /**
     * Back key, in this order: close drawers; cancel the running listing; forget the scroll; leave
     * multi-pick; pop one folder and list the parent while the stack is deeper than the root. At
     * the root it asks to confirm logging out of the named server and finishes on confirm. With no
     * server it finishes only if the flag allows it. It returns true only for the drawer and pop
     * cases, so the caller sees false after the dialog.
     */
    public boolean keyDownEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (((IDrawerSetInfo) mActivity).isDrawersOpen()) {
                ((IDrawerSetInfo) mActivity).closeDrawers();
                return true;
            }

            if (mBackgroundTask != null) {
                mBackgroundTask.cancel(true);
                mBackgroundTask = null;
            }
            resumePosition = -1;

            if (!currentPath.equals("/") && !currentPath.equals("")) {
                resetToSinglePickMode();
            }

            // Size 1 means only the root or the default folder is left, and it is never popped.
            if (mLinkedCurrentFolderPath.size() > 1) {
                mLinkedCurrentFolderPath.removeLast();
                CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);

                if (mBackgroundTask != null) {
                    mBackgroundTask.cancel(true);
                    mBackgroundTask = null;
                }
                new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null).execute("doListItemsInCurrentPath");
                return true;
            } else {
                if (mActivity != null && ((IServer)mActivity).getServer() != null) {
                    String dialogBodyText = String.format(
                            getResources().getString(R.string.confirm_to_logout)
                            , ((IServer)mActivity).getServer().getName()
                    );

                    QBU_DialogManagerV2.showAlertDialog(mActivity,
                            dialogBodyText,
                            android.R.drawable.ic_dialog_alert,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivity.finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                } else if(BaseNasFileListHD.SUPPORT_ACTION_HOME_KEY_TO_FINISH) {
                    mActivity.finish();
                }
            }
        }
        return false;
    }

    /**
     * DLNA choice. Options 0 to 2 filter the current listing to photos, audio or video and open
     * the device list with that list and the server; an empty result shows a warning instead.
     * Option 3 opens the device controller with an empty list. The list goes to the device
     * activity through its static setter before the activity starts.
     */
    private void showDLNAOptionMenu() {
        final ArrayAdapter<String> dlnaOption = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item);
        dlnaOption.add(getResources().getString(R.string.str_dialog_photo_file));
        dlnaOption.add(getResources().getString(R.string.str_dialog_audio_file));
        dlnaOption.add(getResources().getString(R.string.str_dialog_video_file));
        dlnaOption.add(getResources().getString(R.string.str_dialog_dlna_control));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.str_dialog_title_dlna));
        builder.setAdapter(dlnaOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<FileItem> fileList = new ArrayList<FileItem>();
                QCL_Server server = ((IServer)mActivity).getServer();
                Intent getDeviceListIntent = new Intent(mActivity, MultiMediaDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("MultiMediaDeviceType", "DLNA");
                getDeviceListIntent.putExtras(bundle);
                getDeviceListIntent.putExtra("server", server);
                switch(which) {
                    case 0: //Photo
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(getDeviceListIntent);
                        } else {
                            AlertDialog.Builder builder =new AlertDialog.Builder(mActivity)
                                    .setCancelable(false)
                                    .setTitle(R.string.warning)
                                    .setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                        break;
                    case 1: //Audio
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.AUDIO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(getDeviceListIntent);
                        } else {
                            AlertDialog.Builder builder =new AlertDialog.Builder(mActivity)
                                    .setCancelable(false)
                                    .setTitle(R.string.warning)
                                    .setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                        break;
                    case 2: //Video
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.VIDEO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(getDeviceListIntent);
                        } else {
                            AlertDialog.Builder builder =new AlertDialog.Builder(mActivity)
                                    .setCancelable(false)
                                    .setTitle(R.string.warning)
                                    .setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                        break;
                    case 3: //DLNA serve controller
                        MultiMediaDeviceActivity.setFileList(fileList);
                        startActivity(getDeviceListIntent);
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog dlna_Optionmenu = builder.create();
        dlna_Optionmenu.show();
    }

    /**
     * Only stores the value; no view is changed here.
     */
    public void ShowHideUpperMene(int show){
        this.showUpperMenu = show;
    }


    /**
     * Enters multi-select. Both views switch to multiple choice with clicks routed to the toggle
     * handler, the filter bar is hidden, and every row in both adapters is set to false, which the
     * unboxing reads elsewhere depend on. The action mode then starts with no title.
     */
    private void showMultiSelectMode() {
        if (mListView == null) {
            mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
        }

        if (mGridView == null) {
            mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);
        }

        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setLongClickable(false);
        mListView.setOnItemClickListener(onUpdateItemCheckedStatusEvent);

        mGridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mGridView.setLongClickable(false);
        mGridView.setOnItemClickListener(onUpdateItemCheckedStatusEvent);


        RelativeLayout filter_bar = (RelativeLayout) mRootView.findViewById(R.id.filterLayout);
        filter_bar.setVisibility(View.GONE);

        if(mFileListAdapter != null) {
            int count = mFileListAdapter.getCount();
            for (int i = 0; i < count; i++) {
                mFileListAdapter.isSelected.put(i, false);
            }
        }

        if(mFileGridAdapter != null) {
            int count = mFileGridAdapter.getCount();
            for (int i = 0; i < count; i++) {
                mFileGridAdapter.isSelected.put(i, false);
            }
        }

        ShowHideUpperMene(View.GONE);
        mActionMode = ((QBU_Toolbar)mActivity).startSupportActionMode(mActionModeCallback);
        selectCountChanged(0);
    }

    /**
     * Leaves multi-select. Finishing the action mode first runs onDestroyActionMode, which only
     * flips the mode back when currentPickMode is still multi; callers set single pick before
     * calling here, so that flip does not run again. Setting each view's own adapter again redraws
     * the rows without checkboxes.
     */
    private void showSingleSelectMode()
    {
        if (mActionMode != null) {
            mActionMode.finish();
        }

        try {
            if (mListView == null) {
                mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
            }
            mListView.setLongClickable(true);
            mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            mListView.setAdapter(mListView.getAdapter());
            mListView.setOnItemClickListener(singleEvent);
            mListView.setOnItemSelectedListener(itemListOnItemSelected);

            mListView.setItemsCanFocus(true);

            if (mGridView == null) {
                mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);
            }
            mGridView.setLongClickable(true);
            mGridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            mGridView.setAdapter(mGridView.getAdapter());
            mGridView.setOnItemClickListener(singleEvent);
            mGridView.setOnItemSelectedListener(itemListOnItemSelected);

            if (currentPath.equals(("/")) || currentPath.equals("")) {
            }

            ShowHideUpperMene(View.GONE);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Toggles the pick mode. It does nothing when there is no list view, an empty list or no
     * adapter for the current view type. When called from multi-select, the remembered scroll is
     * restored: resumePosition 11 selects row 10, and -1 selects row 0. Only the adapter for the
     * current view type gets the new mode.
     */
    private void pickModeClickProcess(boolean isFromMultiSel) {
        int pos = 0;
        if (mListView == null) {
            return;
        }

        if(mFileList == null || mFileList.size() < 1) {
            return;
        }

        if (resumePosition < 0) {
            pos = 0;
        } else {
            pos = resumePosition - 1;
        }

        MultiSelectAdapter fileListAdapter = null;
        if(mListViewType) {
            fileListAdapter = mFileListAdapter;
        } else {
            fileListAdapter = mFileGridAdapter;
        }

        if (fileListAdapter == null) {
            return;
        }

        switch (currentPickMode) {
            case MODE_MULTI_PICK:
                currentPickMode = PickMode.MODE_SINGLE_PICK;
                showSingleSelectMode();
                break;

            case MODE_SINGLE_PICK:
                currentPickMode = PickMode.MODE_MULTI_PICK;
                showMultiSelectMode();
                break;

            default:
                break;
        }

        try {
            fileListAdapter.setMode(currentPickMode.ordinal());
            if (isFromMultiSel) {
                if (pos != -1 && pos < mListView.getCount()) {
                    mListView.setSelection(pos);
                    mGridView.setSelection(pos);
                } else {
                    mListView.setSelection(0);
                    mGridView.setSelection(0);
                }
            }

            fileListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            DebugLog.log(e);
        }

        if(imm.isActive()) {
            imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
        }
    }

    /**
     * Forces single pick, with the same early returns as pickModeClickProcess, and sets the mode
     * before showSingleSelectMode so onDestroyActionMode does not toggle it again.
     */
    private void resetToSinglePickMode() {
        if (mListView == null) {
            return;
        }

        if(mFileList == null || mFileList.size() < 1) {
            return;
        }

        MultiSelectAdapter fileListAdapter = null;
        if(mListViewType) {
            fileListAdapter = mFileListAdapter;
        } else {
            fileListAdapter = mFileGridAdapter;
        }

        if (fileListAdapter == null) {
            return;
        }

        currentPickMode = PickMode.MODE_SINGLE_PICK;
        showSingleSelectMode();

        try {
            fileListAdapter.setMode(currentPickMode.ordinal());
            fileListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Flips the stored upper-menu visibility between VISIBLE and GONE.
     */
    private void updateUpperMenuStatus() {
        if(showUpperMenu == View.VISIBLE) {
            showUpperMenu = View.GONE;
        } else {
            showUpperMenu = View.VISIBLE;
        }

        ShowHideUpperMene(showUpperMenu);
    }

    private void startOpenThread() {
        fileIcon.setImageResource(MultiIconUtil.iconfilter(currentFile));
        fileName.setText(currentFile.getName());
        progress.setProgress(0);
        dialog.show();
        ListController.isloading = true;

    }

    /**
     * Plays the photos of the current listing, starting at currentFile. The list is given both to
     * the photo activity through its static setter and to the photo manager before the activity
     * starts.
     */
    private void gotoPhotoPlayer() {
        if (currentFile == null) {
            return;
        }
        ArrayList<FileItem> list = ListController.getPhotoList(mFileList);
        PhotoPlayerActivity.setPhotoList(list, currentFile);
        if(mPhotoPlayerManager != null) {
            mPhotoPlayerManager.playbackSongList(list, currentFile, true, "", MediaPlayerDefineValue.FILE_TYPE_PHOTO);
        }
        Intent in = new Intent();
        in.setClass(mActivity, PhotoPlayerActivity.class);
        startActivity(in);
    }


    /**
     * If the audio manager already holds this same track, the running player is brought to the
     * front without restarting. Otherwise a new playlist of the listing's audio files starts at
     * currentFile.
     */
    private void gotoAudioPlayer() {
        if (currentFile == null) {
            return;
        }

        if(mAudioPlayerManager != null && mAudioPlayerManager.iSamesAudio(currentFile)) {
            Intent intent = new Intent(mActivity, AudioPlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);

        } else {
            ArrayList<FileItem> list = ListController.getAudioList(mFileList);
            AudioPlayerActivity.setAudioList(list, currentFile);
            if(mAudioPlayerManager != null) {
                mAudioPlayerManager.playbackSongList(list, currentFile, true, "", MediaPlayerDefineValue.FILE_TYPE_AUDIO);
            }

            Intent in = new Intent();
            in.setClass(mActivity, AudioPlayerActivity.class);

            startActivity(in);
        }
    }

    /**
     * Same local video path as the non-Cast branch of singleEvent: the absolute path and the
     * duration read from the file go to the player choice dialog.
     */
    private void gotoVideoPlayer(){
        {
            VideoInfo vi=new VideoInfo(0,false);
            vi.setMediaURL(currentFile.getPath() + "/" + currentFile.getName());
            currentFile.setDuration(String.valueOf(
                    FileUtils.getLocalFileDuration(currentFile.getPath() + "/" + currentFile.getName())));
            CommonResource.showVideoPlayerSelectDlg(getActivity(), null, currentFile, vi);
        }
    }

    /**
     * Null until the first Cast wait dialog; onRemoteMediaInvoke checks it before sending the
     * dismiss message.
     */
    private Handler mCastProgressHandler = null;
    /**
     * Remembers the type, clears any earlier cancel and opens a non-cancelable connecting dialog
     * through the dialog manager's handler, started with message 1.
     */
    private void showWaitCastProcessDlg(String type) {
        mSelectItemType = type;
        mCancelClickItemCastProcess = false;
        String message = mActivity.getResources().getString(R.string.connecting);
        mCastProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), message, false, new ProgressDlgOnKeyListener());
        mCastProgressHandler.sendEmptyMessage(1);
    }

    /**
     * Any key on the connecting dialog, back included, cancels the pending Cast open by setting
     * the flag and forgetting the item. Returning false lets the dialog still handle the key
     * itself.
     */
    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            mCancelClickItemCastProcess = true;
            currentFile = null;
            return false;
        }
    }

    /**
     * A parse or read failure of the MIME resource is rethrown as RuntimeException, so init fails
     * instead of going on without a MIME table.
     */
    private void getMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);

        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    /**
     * Static setters and getter for the paging totals that setFileList reads; every instance
     * shares them.
     */
    public static void setTotal(int total){
        totalItem=total;
    }

    public static void setCacheCount(int count){
        cacheCount=count;
    }

    public static int getCacheCount(){ return cacheCount; }



    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }

    /**
     * Fills up to four crumbs. "/label/A" splits to ["", label, "A"], so crumb 1 shows the label,
     * crumb 2 shows "A" and crumbs 3 and 4 are hidden. With more than four segments the last four
     * are shown. In the short case the second focus test runs last, so only the first crumb can
     * take focus.
     */
    private void setPath(){
        int[] pathId = { R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4};


        String rootPath = mDownloadFolderPath;
        String tempCurretPath = currentPath.replace(rootPath, "/" + getResources().getString(R.string.localFolder));
        DebugLog.log("tempCurrentPath = " + tempCurretPath);
        String[] splitPath = tempCurretPath.split("/");
        //set path
        TextView tv;
        for (int i=1; i<=pathId.length; i++) {
            tv = (TextView) mRootView.findViewById(pathId[i-1]);

            if(splitPath.length > 1 && i < splitPath.length) {
                tv.setVisibility(View.VISIBLE);
                int index = i;
                if (i < splitPath.length-2) {
                    tv.setFocusable(true);
                } else {
                    tv.setFocusable(false);
                }
                if (pathId.length >= splitPath.length - 1) {
                    tv.setText(splitPath[index + 0]);
                    if (index < pathId.length - 2) {
                        tv.setFocusable(true);
                    } else {
                        tv.setFocusable(false);
                    }
                } else {
                    tv.setText(splitPath[splitPath.length - pathId.length + index - 1]);
                }
                tv.setOnClickListener(pathEvent);
            }else {
                tv.setVisibility(View.INVISIBLE);
                tv.setFocusable(false);
            }

        }
    }

    private void streamingAudioWithOtherApps() {
        if (currentFile != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String httpPathTxt = currentFile.getPath().replace("func=download", "func=get_viewer");
            currentFile.setHttpPath(httpPathTxt);
            Uri uri = QCL_Uri.parse(currentFile.getHttpPath(), mActivity, intent);
            ConfigDebugToast.show(mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);
            DebugLog.log("currentFile.getPath(): " + currentFile.getPath());
            DebugLog.log("currentFile.getHttpPath(): " + currentFile.getHttpPath());
            intent.setDataAndType(uri, mMimeTypes.getMimeType(currentFile.getName()));
            startActivity(intent);
        }
    }

    /**
     * Ignored outside action mode. A count of 0 clears the title, and invalidate runs
     * onPrepareActionMode to show or hide delete.
     */
    private void selectCountChanged(int selectCount){
        if(mActionMode == null) {
            return;
        }

        mSelectCount =  selectCount;
        mActionMode.setTitle((mSelectCount <= 0) ? null : String.valueOf(mSelectCount));
        mActionMode.invalidate();
    }

    /**
     * Opens a local file in another app. A missing file only shows a toast. The MIME type comes
     * from the name, the URI is built by QCL_Uri.fromFile with the intent passed in, and a missing
     * handler app shows a toast.
     */
    private void openFile(File file) {
        if (!file.exists()) {
            Toast.makeText(mActivity, R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = mMimeTypes.getMimeType(file.getName());
        intent.setDataAndType(QCL_Uri.fromFile(file, getContext(), intent), mimeType);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private void sendFile(File file) {
        // files over about 20 MB are not shared
        if (file.length() > 20000000L) {
            Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mMimeTypes.getMimeType(file.getName()));
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_Title) + " - " + file.getName());
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_Title) + " - " + file.getName());
        intent.putExtra(Intent.EXTRA_STREAM, QCL_Uri.fromFile(file, getContext(), intent));

        // A chooser is used, so the user picks the target app each time.
        Intent chooser = Intent.createChooser(intent, getString(R.string.menu_send));
        try {
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.send_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Action mode for multi-select. Creating it arms the first-click guard; destroying it clears
     * every selection and, if the user closed it while still in multi pick, returns to single
     * pick.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.cab_local_file_list_actions, menu);
            mFirstClickInActionMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Items are read by menu position, so the cab menu must list select-all first and
            // delete second; delete shows only while something is selected.
            int[] menuItems = {R.id.action_select_all, R.id.action_delete};

            for (int i = 0; i < menuItems.length; i++) {
                MenuItem item = menu.getItem(i);
                if (menuItems[i] != R.id.action_select_all) {
                    item.setVisible(mSelectCount <= 0 ? false : true);
                }
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            item.getItemId();
            int menuItemId = item.getItemId();
            switch(menuItemId) {
                case R.id.action_select_all:
                    multi_allEvent.onClick(null);
                    break;

                case R.id.action_delete:
                    showDeleteMultiFileDialog();
                    break;

                default:
                    return false;
            }
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // A callback from a mode that is no longer current is ignored, so it cannot clear the
            // state of the mode now shown.
            if (mActionMode != mode) {
                return;
            }

            mFirstClickInActionMode = false;
            mMultiSelectFromMenu = false;
            // Both adapters are cleared up to the list adapter's count; they share one list, so
            // the counts agree.
            int fileCount = 0;
            if(mFileListAdapter != null) {
                fileCount = mFileListAdapter.getCount();
            }
            for(int i=0; i<fileCount; i++) {
                mListView.setItemChecked(i, false);
                mGridView.setItemChecked(i, false);
                mFileListAdapter.isSelected.put(i, false);
                mFileGridAdapter.isSelected.put(i, false);
            }

            // Still multi pick means the user closed the bar; the toggle sets single pick and
            // restores the scroll position.
            if (currentPickMode == PickMode.MODE_MULTI_PICK) {
                pickModeFromMultiSelectEvent.onClick(null);
            }

            mActionMode = null;
        }
    };

    /**
     * Asks before deleting the selection of the current view's adapter. Nothing selected shows
     * nothing, one item names it in the title, and several give their count. Confirming deletes
     * and then closes the action mode.
     */
    private void showDeleteMultiFileDialog() {

        MultiSelectAdapter fileListAdapter;
        if(mListViewType) {
            fileListAdapter = mFileListAdapter;
        } else {
            fileListAdapter = mFileGridAdapter;
        }

        final Map<Integer, Boolean> checkList = fileListAdapter.isSelected;
        int checkCount = 0;

        for (int i = 0; i < checkList.size(); i++) {
            if (checkList.get(i)) {
                checkCount ++;
            }
        }

        if (checkCount == 0) {
            return;
        }

        String dialog_delete_message = null;
        if (checkCount == 1) {
            for (int i = 0; i < checkList.size(); i++) {
                if (checkList.get(i)) {
                    FileItem fileItem = (FileItem)fileListAdapter.getItem(i);
                    dialog_delete_message = getString(R.string.really_delete, fileItem.getName());
                    break;
                }
            }
        } else {
            dialog_delete_message = getString(R.string.really_delete_multiselect, String.valueOf(checkCount));
        }

        final MultiSelectAdapter adapter = fileListAdapter;
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(dialog_delete_message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMultiFile(checkList, adapter);
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Turns the selected indexes into File objects from each item's path and name, then deletes
     * them all in one RecursiveDeleteTask; an empty map or adapter, or no selected items, does
     * nothing.
     */
    private void deleteMultiFile(Map<Integer, Boolean> checkList, MultiSelectAdapter adapter) {

        if (checkList == null || checkList.size() <= 0 || adapter == null || adapter.getCount() <= 0) {
            return;
        }

        List<File> files = new LinkedList<File>();
        for (int i = 0; i < checkList.size(); i++) {
            if (checkList.get(i)) {
                FileItem fileItem = (FileItem)adapter.getItem(i);
                files.add(FileUtils.getFile(fileItem.getPath(), fileItem.getName()));
            }
        }

        if (files.size() <= 0) {
            return;
        }
        new RecursiveDeleteTask().execute(files);
    }

    /**
     * Confirms and then deletes one file or folder, with its whole content.
     */
    private void showDeleteFileDialog(final File file) {
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(getString(R.string.really_delete, file.getName()))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFileOrFolder(file);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
        
    }

    private void deleteFileOrFolder(File file) {
        new RecursiveDeleteTask().execute(file);
    }

    /**
     * Uses the new-folder dialog layout, changes its label to "file name" for files and fills in
     * the current name, so the user edits it instead of typing it again.
     */
    private void showRenameFileDialog(final File file) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.dialog_new_folder, null);
        TextView tx = (TextView) view.findViewById(R.id.foldernametext);
        if (tx != null && !file.isDirectory()) {
            tx.setText(R.string.file_name) ;
        }

        final EditText et = (EditText) view.findViewById(R.id.foldername);
        et.setText(file.getName());
        
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.menu_rename)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        renameFileOrFolder(file, et.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
        
    }

    /**
     * Example: renaming "photo.jpg" to "holiday" has no dot, so the extension of "photo.jpg" is
     * appended; "holiday.png" stays as typed. The new file is placed in the same parent folder,
     * taken from the absolute path up to its last '/'.
     */
    private void renameFileOrFolder(File file, String newName) {
        final String origName = file.getName();
        // a new name without an extension keeps the original extension
        if (newName != null && newName.length() > 0 && newName.lastIndexOf('.') < 0) {
            newName += FileUtils.getExtension(origName);
        }

        final String absPath = file.getAbsolutePath();
        File newFile = FileUtils.getFile(absPath.substring(0, absPath.lastIndexOf('/')), newName);
        rename(file, newFile);
    }

    /**
     * A successful renameTo relists the folder and reports success. On failure the message depends
     * on whether newFile is a directory.
     */
    private void rename(File file, File newFile) {
        int errorMessageId;
        boolean success = file.renameTo(newFile);
        if (success) {
            enterRefreshEvent.onClick(null);

            errorMessageId = R.string.renameSuccessful;
        } else {
            if (newFile.isDirectory()) {
                errorMessageId = R.string.error_renaming_folder;
            } else {
                errorMessageId = R.string.error_renaming_file;
            }
        }
        Toast.makeText(mActivity, errorMessageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The base class handles the command first; in advanced search mode this class adds nothing. A
     * position outside mFileList is ignored. Code 0 opens through singleEvent, 8 deletes, 5
     * renames, 2 shares and 17 shares now through FileOperateManager; other codes end after the
     * base call.
     */
    @Override
    protected void doFileDetailCommand(boolean isFolderType, int position, int command) {
        super.doFileDetailCommand(isFolderType, position, command);
        if(CommonResource.isInAdvancedSearchMode()) {
            return;
        }

        FileItem fileItem = null;
        if (mFileList != null && position < mFileList.size()) {
            fileItem = mFileList.get(position);
        }
        if (fileItem == null) return;
        QCL_File file = new QCL_File(mActivity, fileItem.getPath(), fileItem.getName());
		switch (command) {
            case 0: // open file
                singleEvent.onItemClick(null, null, position, 0);
                break;
            case 8: // delete
                showDeleteFileDialog(file);
                break;
            case 5: // rename
                showRenameFileDialog(file);
                break;
            case 2: // share file
                FileOperateManager.getInstance(mActivity).LocalShareFile(mActivity, file);
                break;
            case 17: // share now
                FileOperateManager.getInstance(mActivity).LocalShareNow(mActivity, file);
                break;
		}
    }

    /**
     * Deletes one File or a List of them, whichever is passed first to execute. It stops at the
     * first failure, leaving later entries in place, and errorFile names the entry that failed.
     * Success relists the folder; each failure code shows its own toast with that path.
     */
    private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer>  {
        private static final int success = 0;
        private static final int err_deleting_folder = 1;
        private static final int err_deleting_child_file = 2;
        private static final int err_deleting_file = 3;

        private File errorFile;

        @Override
        protected void onPreExecute() {
            Toast.makeText(mActivity, R.string.deleting_files, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Integer doInBackground(Object... fileList) {
            Object files = fileList[0];

            // The cast is unchecked: a List passed here must hold only File objects.
            if (files instanceof List) {
                @SuppressWarnings("unchecked")
                List<File> fList = (List<File>)files;
                for (File file : fList) {
                    int result = recursiveDelete(file);
                    if (result != success) {
                        return result;
                    }
                }
                return success;
            } else {
                return recursiveDelete((File)files);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
            case success:
                enterRefreshEvent.onClick(null);

                Toast.makeText(mActivity, R.string.deleteDone, Toast.LENGTH_SHORT).show();
                break;
            case err_deleting_folder:
                Toast.makeText(mActivity, getString(R.string.error_deleting_folder, errorFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
                break;
            case err_deleting_child_file:
                Toast.makeText(mActivity, getString(R.string.error_deleting_child_file, errorFile.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                break;
            case err_deleting_file:
                Toast.makeText(mActivity, getString(R.string.error_deleting_file, errorFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
                break;
            }
        }

        /**
         * Depth first: plain files are deleted as they are found, subfolders are emptied and
         * deleted, and the folder itself goes last. Every failure code is positive, so result > 0
         * stops at once. When listFiles returns null the folder is deleted directly. The failure
         * code depends on whether the entry is still a file after the failed delete.
         */
        private int recursiveDelete(File rootFile) {
            int result;

            if (rootFile.isDirectory() && rootFile.listFiles() != null) {
                for (File file: rootFile.listFiles()) {
                    if (file.isDirectory()) {
                        result = recursiveDelete(file);
                        if (result > 0) return result;
                    } else {
                        if (!file.delete()) {
                            errorFile = file;
                            return err_deleting_child_file;
                        }
                    }
                }
            }
            if (!rootFile.delete()) {
                errorFile = rootFile;

                if (rootFile.isFile()) {
                    return err_deleting_file;
                }
                return err_deleting_folder;
            }
            return success;
        }
    }

    /**
     * Jumps straight to the download root: leaves multi-pick, keeps only the root on the stack,
     * cancels any running listing and lists the root.
     */
    public void onDownloadFolderClicked() {
        if (currentPickMode != null) {
            resetToSinglePickMode();
        }

        mLinkedCurrentFolderPath.clear();
        mLinkedCurrentFolderPath.add(new FolderInfo(mDownloadFolderPath));
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);

        if (mBackgroundTask != null) {
            mBackgroundTask.cancel(true);
            mBackgroundTask = null;
        }
        new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null).execute("doListItemsInCurrentPath");
    }

    //begin MultiSelectAdapter
    @Override
    public void onFileInfoClick(boolean isFolderType, int pos, FileItem fileItem, Drawable fileIcon, QCL_Server server, QCL_Session session) {
        ((IDrawerSetInfo)mActivity).notifyFileInfoClick(getFragmentUniqueID(), isFolderType, pos, fileItem, fileIcon, server, session, 1);
    }

    /**
     * Only has an effect when called before the first onStart, since init reads it only once.
     */
    public void setDefaultBrowseFolder(String folderPath) {
        mDefaultBrowseFolder = folderPath;
    }

    /**
     * Null unless init accepted a default browse folder.
     */
    public LinkedList<FolderInfo> getRestoreCurrentFolderPathLinkedList() {
        return mRestoreCurrentFolderPathLinkedList;
    }

    /**
     * Adapter row click, routed by the list view's choice mode; both views always switch mode
     * together, so the list view stands for both.
     */
    @Override
    public void onFileItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mListView.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
            singleEvent.onItemClick(parent, view, position, id);
        } else {
            onUpdateItemCheckedStatusEvent.onItemClick(null, view, position, id);
        }
    }

    /**
     * Long presses only start multi-select from single pick; in multi pick they are not consumed.
     */
    @Override
    public boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(mListView.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
            return onItemLongClickListener.onItemLongClick(parent, view, position, id);
        } else {
            return false;
        }
    }
    //end MultiSelectAdapter

    @Override
    protected String getFragmentUniqueID() {
        // Passed to the host in notifyFileInfoClick so it knows which screen sent the click.
        return "DownloadFolderFileListFragment";
    }

    @Override
    protected void onListNotifyDataSetChanged() {

    }

    @Override
    protected void onListNotifyChanged(boolean isShow) {

    }

    /**
     * One listing or file operation, chosen by the string passed to execute and looked up in
     * mOperationMap. The constructor registers the task as the fragment's current task. Silent
     * mode skips the progress dialog and the view reset. Results are applied only if the task was
     * not cancelled, and the list is shown only while its folder is still the current one.
     */
    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {

        public static final String                              PARAM_DELETE_FILE           = "deleteFile";
        public static final String                              PARAM_DELETE_PATH           = "deletePath";
        public static final String                              PARAM_MULTI_DELETE_NAMES    = "multiDeleteNames";
        public static final String                              PARAM_MULTI_DELETE_PATHS    = "multiDeletePaths";
        public static final String                              PARAM_RENAME_NEW_FILE       = "renameNewFile";
        public static final String                              PARAM_RENAME_OLD_FILE       = "renameOldFile";
        public static final String                              PARAM_RENAME_PATH           = "renamePath";

        /**
         * Folder captured when the task is built; onPostExecute and onCancelled compare it with
         * the current folder to drop results for a folder the user has left.
         */
        private String                                      mCurrentPath                = "";
        /**
         * Set by onResume before execute; silent runs show no progress and rebuild the views only
         * once the result arrives.
         */
        private boolean mSilentMode = false;

        private Bundle                                      mBundle                     = null;

        /**
         * The keys are the exact strings given to execute. An unknown key returns null, so the
         * invoke call throws; the exception is logged in doInBackground, and the null result shows
         * the empty notice.
         */
        private HashMap<String, doBackgroundOperation>  mOperationMap               = new HashMap<String, doBackgroundOperation>();

        private ArrayList<FileItem> mTaskFileList = null;

        public static final int                                 SUCCESS                     = 0;
        public static final int                                 PERMISSION_DENIED           = 1;

        private int mErrorCode = SUCCESS;

        private class doListItemsInCurrentPath implements doBackgroundOperation {
            /**
             * Runs on the worker thread and reads the fragment's filter fields from there. The
             * list of mCurrentPath is made by LocalFileListController for the host's server.
             */
            public void invoke() {
                mTaskFileList = LocalFileListController.getFileListInFolder(mCurrentPath, mActivity, null, mServer);
                // A filter keeps the names that hold filter_key, whatever the case, for this
                // listing only.
                if (FilterList && mTaskFileList != null) {
                    keepNamesHolding(mTaskFileList, filter_key);
                }
                // Cleared whether or not a filter was applied, so one filter request affects one
                // listing only.
                FilterList = false;
            }
        }

        private class doDeletePath implements doBackgroundOperation {
            public void invoke() {
            }
        }

        private class doRenamePath implements doBackgroundOperation {
            public void invoke() {
            }
        }

        private class doMultipleDeletion implements doBackgroundOperation {
            public void invoke() {
            }
        }

        /**
         * AsyncTask must be created and executed on the main thread. Assigning mBackgroundTask
         * replaces the reference to any earlier task, so callers cancel that task before
         * constructing this one.
         */
        public BackgroundOperationTask(String currentPath, Bundle bundle) {
            super();
            mCurrentPath = currentPath;
            mBundle = bundle;
            mBackgroundTask = this;

            mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
            mOperationMap.put("doDeletePath", new doDeletePath());
            mOperationMap.put("doRenamePath", new doRenamePath());
            mOperationMap.put("doMultipleDeletion", new doMultipleDeletion());
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            // For visible runs the breadcrumbs and layout are reset, the progress dialog opens and
            // the scroll memory listener is attached. Any failure cancels the task instead of
            // letting it run with a half-built screen.
            DebugLog.log("onPreExecute() called");
            super.onPreExecute();
            try {
                if (!mSilentMode) {
                    initViewComponents();

                    showProgressDialog(true, false, true, null);

                    if (mListView != null) {
                        mListView.setOnScrollListener(scrollEvent);
                    }
                    if (mGridView != null) {
                        mGridView.setOnScrollListener(scrollEvent);
                    }
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
                this.cancel(true);
            }
            DebugLog.log("onPreExecute() left");
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected ArrayList<FileItem> doInBackground(String... currentOperation) {
            // Resets the shared command result controller, then runs the named operation. The
            // return value is the listed files, or null for operations that do not list or when
            // the operation threw.
            DebugLog.log("doInBackground(String... currentOperation) called");
            try {
                if (currentOperation[0] != null) {
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }

                    DebugLog.log("currentOperation: " + currentOperation[0]);
                    mOperationMap.get(currentOperation[0]).invoke();
                } else {
                    DebugLog.log("Shall not happen! currentOperation[0] is null!");
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
            if (mTaskFileList != null) {
                DebugLog.log("BackgroundOperationTask.this.mTaskFileList.size(): " + mTaskFileList.size());
            }
            return mTaskFileList;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {
            // For the folder still shown, the old list is cleared and the cancelled notice
            // appears; for a folder the user already left, only the progress dialog closes. Silent
            // runs change nothing on screen.
            DebugLog.log("onCancelled() called");
            if (!mSilentMode) {
                if (mCurrentPath.equals(CommonResource.getCurrentFolderPath())) {
                    if (mTaskFileList != null && mTaskFileList.size() > 0) {
                        mTaskFileList.clear();
                    }

                    if (mFileList != null) {
                        DebugLog.log("Calling mFileList.clear()");
                        mFileList.clear();
                    }

                    initCancelledNoticeView();
                }

                showProgressDialog(false, true, false, null);
            }
            refreshFlag = false;
            super.onCancelled();
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(ArrayList<FileItem> fileList) {
            // The list is published to CommonResource even when the user has moved on. For the
            // current folder, the click wiring for the current pick mode is applied again, an
            // empty result shows the notice, and anything else is sorted and displayed. The file
            // count used by the options menu changes only outside action mode. The scroll is
            // restored and the progress dialog closed.
            DebugLog.log("onPostExecute() called");
            super.onPostExecute(fileList);


            if (!isCancelled()) {
                CommonResource.setFileList(fileList);

                if(fileList != null) {
                    DebugLog.log("fileList.size(): " + fileList.size());
                }

                if (mCurrentPath.equals(CommonResource.getCurrentFolderPath())) {
                    if (mSilentMode) {
                        initViewComponents();
                    }

                    switch (currentPickMode) {
                        case MODE_MULTI_PICK:

                            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            mListView.setLongClickable(false);
                            mListView.setOnItemClickListener(onUpdateItemCheckedStatusEvent);
                            mListView.setOnScrollListener(scrollEvent);

                            mGridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            mGridView.setLongClickable(false);
                            mGridView.setOnItemClickListener(onUpdateItemCheckedStatusEvent);
                            mGridView.setOnScrollListener(scrollEvent);
                            break;

                        case MODE_SINGLE_PICK:

                            mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            mListView.setAdapter(mListView.getAdapter());
                            mListView.setLongClickable(true);
                            mListView.setOnItemClickListener(singleEvent);
                            mListView.setOnScrollListener(scrollEvent);

                            mGridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            mGridView.setAdapter(mGridView.getAdapter());
                            mGridView.setLongClickable(true);
                            mGridView.setOnItemClickListener(singleEvent);
                            mGridView.setOnScrollListener(scrollEvent);

                            if (currentPath.equals("/") || currentPath.equals("")) {
                            }

                            break;

                        default:
                            break;
                    }

                    if (fileList == null || fileList.size() <= 0) {
                        initNoFileNoticeView();
                    } else {
                        sortingFile(fileList);
                        setFileList(fileList, 0);
                    }

                    refreshFlag = false;

                    if(mActionMode == null) {
                        mFileCount =  (fileList == null) ? 0 : fileList.size();
                        mActivity.invalidateOptionsMenu();
                    }
                }

                DebugLog.log("resumePosition: " + resumePosition);
                // A remembered row that no longer exists returns to the top: resumePosition 11
                // selects row 10 in a list of 30, but row 0 in a list of 8.
                if (resumePosition == -1 || resumePosition >= mListView.getCount()) {
                    mListView.setSelection(0);
                    mGridView.setSelection(0);
                }
                else {
                    mListView.setSelection(resumePosition - 1);
                    mGridView.setSelection(resumePosition - 1);
                }

                mListView.setOnScrollListener(scrollEvent);
                mGridView.setOnScrollListener(scrollEvent);
                if (!mSilentMode) {
                    showProgressDialog(false, true, false, null);
                }
                if (mErrorCode == PERMISSION_DENIED) {
                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_permission_denied);
                }
            }
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * A single background operation; invoke runs on the task's worker thread.
     */
    public interface doBackgroundOperation {
        public void invoke();
    }
}
