/*
 * Lists the folders and files of the connected server and runs the user's actions on them. Each
 * folder is loaded by BackgroundOperationTask, either from the cache file or from the server, and
 * later pages come from BackgroundGetMoreFileTask. The current location lives in
 * mLinkedCurrentFolderPath. Taps, the breadcrumb, the back key and drawer clicks edit that list,
 * publish it through CommonResource.setCurrentFolderPath and then call getFileListThread.
 * Single-item commands go through doFileDetailCommand to the do* helpers; multi-select actions go
 * from the ActionMode callback through MultiEventThread. Opening a file streams it, plays it,
 * casts it, or downloads it on openThread, whose result comes back through dismissDialog.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTask;
import com.zendavel.qsyncpro.common.backgroundtask.StatusUpdateListener;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.viewholder.ViewHolder;
import com.zendavel.qsyncpro.controller.FileController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsActivity;
import com.zendavel.qsyncpro.mediaplayer.AudioPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.mediaplayer.PhotoPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.VideoPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.component.MediaPlayerDefineValue;
import com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qsyncpro.multizone.OutputDeviceInfo;
import com.zendavel.qsyncpro.operation.OperationTaskInitInfo;
import com.zendavel.qsyncpro.teamfolder.ModifyShareMemberSettingActivity;
import com.zendavel.qsyncpro.teamfolder.ShareToUserSettingActivity;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationAsyncTask;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskCallback;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskDefineValue;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskParam;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskResult;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferStatusSummaryActivity;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import org.apache.commons.io.FilenameUtils;
import org.talraren.filemanager.util.MimeTypes;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import de.greenrobot.event.EventBus;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import java.util.Iterator;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import com.zendavel.qsyncpro.controller.FileUploadController;
import com.zendavel.qsyncpro.uploadfile.component.CameraConfigurationManager;
import android.content.res.XmlResourceParser;
import android.util.Log;
import com.zendavel.qsyncpro.common.component.SearchViewExt;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.globalsettings.ChooseFolderWithPermission;
import com.zendavel.qsyncpro.transferstatus.TransferStatusCenterActivity;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import java.io.IOException;
import org.talraren.filemanager.util.MimeTypeParser;
import org.xmlpull.v1.XmlPullParserException;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundVideoTranscodeTask;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.filedetail.FileDetailDownloadFile;
import com.zendavel.qsyncpro.multizone.MultiZoneUtil;
import com.zendavel.qsyncpro.sharelinksetting.ShareLinkSettingExActivity;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.zendavel.qsyncpro.unzipsettings.UnzipSettingsActivity;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.zendavel.qsyncpro.videotranscodesettings.VideoTranscodeSettingsActivity;
import com.zendavel.qsyncpro.zipsettings.ZipSettingsActivity;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.content.BroadcastReceiver;
import com.google.android.gms.cast.CastDevice;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.transferstatus.TransferExTask;
import com.zendavel.qsyncpro.controller.AuthController;

/**
 * Fragment that lists files on the connected NAS. It sets up the listeners, callbacks and handlers
 * used by the file list screen: menu and action mode handling, refresh, filter, search, upload,
 * sharing, playback and the team folder operation callbacks. It builds the upload, AirPlay and DLNA
 * option dialogs and switches between single pick and multi pick. Each do* method handles one
 * context-menu action on a single item, either through a background task or by opening a settings
 * or selector screen; in multi-select mode, menu actions are run through MultiEventThread.
 * The host activity must implement IServer, and QBU_Toolbar when multi pick is used.
 */
@SuppressWarnings("deprecation")
public class NasFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener{

    /**
     * Source folder of the first item in a multi-download batch. MultiDownloadTaskThread writes it
     * only when the download queue holds exactly one entry right after an add. It is static, so it
     * outlives the fragment instance.
     */
    private static String downloadServiceFolderModePath = "";

    /**
     * Current location, one FolderInfo per path segment; an empty list means the share root list.
     * Every navigation step edits this list and hands it to CommonResource.setCurrentFolderPath
     * before loading, because the listing tasks read the path back from CommonResource.
     */
    private LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<FolderInfo>();
    /**
     * Folder segments such as "/Public" and "/photos" taken from a BROWSE_FOLDER intent in init.
     * After the first listing, onPostExecute copies them into mLinkedCurrentFolderPath, clears
     * this list and loads that folder, so the replay happens only once.
     */
    private LinkedList<String> mQgetDownloadFolderPath = new LinkedList<String>();
    /**
     * Media items handed to the streaming dialogs. doStreamingTo and multi action 9 refill it for
     * each request, and showDMClistHandler copies it into the playback queue.
     */
    private ArrayList<FileItem> selectMediaItem = new ArrayList<FileItem>();
    private ChromeCastManager mCastManager = null;
    /**
     * Set before work that changes or reloads the folder. doListItemsInCurrentPath reads it to
     * follow a cached list with a fresh background fetch. A fresh server fetch, a finished listing
     * or a cancelled task clears it.
     */
    private boolean refreshFlag = false;
    /**
     * First visible row plus one, recorded by the scroll listeners, or -1 at the top. Every folder
     * change resets it to -1.
     */
    public static int resumePosition = -1;//record the resume position

    /**
     * Paging state kept in static fields. showStart is where the next page begins and showCount is
     * the first page size of 500. cacheCount is reset together with them on refresh, on back and
     * on breadcrumb navigation.
     */
    public static int showStart = 0;
    public static int showCount = 500;
    public static int cacheCount = 0;

    /**
     * Starts the download-and-open thread once storage permission is granted. singleEvent must
     * already have built dialog, fileIcon, fileName, progress and openThread for currentFile. On
     * denial only a toast appears and nothing is downloaded.
     */
    private void startOpenThread() {
        SyncUtils.checkStoragePermission(mActivity, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                // Fills the progress dialog for the pending file and resets the bar to 0 before
                // the dialog is shown.
                fileIcon.setImageResource(MultiIconUtil.iconfilter(currentFile));
                fileName.setText(currentFile.getName());
                progress.setProgress(0);

                dialog.show();
                // downloadFlag keeps updateProgress polling and lets openThread download.
                // dismissDialog, the cancel button or a failed download clear it again.
                downloadFlag = true;
                ListController.isloading = true;

                // The cancel button can set openThread to null. A Thread can be started only once,
                // so every open needs the fresh Thread that singleEvent builds.
                if (openThread != null)
                    openThread.start();
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> requestCode) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Copies ListController's download progress into the bar and re-posts itself on
     * progressHandler every 300 ms while downloadFlag stays true. The first call comes from
     * openThread itself, and the loop ends as soon as the flag is cleared.
     */
    private void updateProgress() {
        temp = ListController.getProgress();
        progress.setProgress(temp);
        if (downloadFlag) {
            progressHandler.postDelayed(update_progress, 300);
        }
    }

    /**
     * Loads the MIME table from R.xml.mimetypes into mMimeTypes. The ACTION_VIEW intents built by
     * the stream helpers and by dismissDialog take their MIME types from it, and init calls this
     * before any file can be opened.
     */
    private void getMimeTypes() {
        final MimeTypeParser mtp = new MimeTypeParser();
        final XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            this.mMimeTypes = mtp.fromXmlResource(in);
        } catch (final XmlPullParserException e) {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (final IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        } finally {
            in.close();
        }
    }

    /**
     * Stores the item total reported for the folder. updateFileListLayout compares it with the
     * loaded count to decide whether the "more" link shows, and the scroll listener uses it to
     * start the next page.
     */
    static public void setTotal(int total) {
        NasFileListFragment.totalItem = total;
    }

    static public void setCacheCount(int count) {
        NasFileListFragment.cacheCount = count;
    }

    static public int getCacheCount() {
        return cacheCount;
    }
    /**
     * Selection mode of the list. pickModeClickProcess toggles it and resetToSinglePickMode forces
     * single pick.
     */
    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }

    /**
     * Visibility code of the upper option menu. updateUpperMenuStatus flips it between
     * View.VISIBLE and View.GONE, and ShowHideUpperMene stores it.
     */
    private int showUpperMenu = View.GONE;

    private TextView mNumberofFiles = null;

    private ViewGroup listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;
    public static int totalItem = 0;

    /**
     * One-shot request to run a search instead of a folder listing. filterEvent, the filter
     * field's enter key and the search view set it together with filter_key. The next listing task
     * runs ListController.search and clears both.
     */
    private boolean FilterList = false;
    /**
     * True while the shown list is a search result. MultiEventThread then takes each item's own
     * target path, moreEvent refuses to page, and the back key reloads the same folder instead of
     * popping a segment.
     */
    private boolean mAtSearchResult = false;
    /**
     * Current folder path as set by initViewComponents, "/" at the share root. Long press, back
     * handling and the options menu treat "/" or an empty value as the root.
     */
    private String currentPath = "";
    private String mSearchKey = "";
    /**
     * Folder in which the search began, recorded by enterSearchMode and compared by
     * isKeepInSearchMode.
     */
    private String mCurrentPathStartInSearchMode = "";
    private String filter_key = "";
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    /**
     * Uri of the file a camera capture writes to. It is static, so onActivityResult for request
     * codes 1 and 2 can still upload the file it points at.
     */
    public static Uri outputFileUri;
    public boolean mHasCamera = false;

    /**
     * The single listing task. getFileListThread cancels the previous one before assigning a new
     * task, and onDestroy cancels it.
     */
    public BackgroundOperationTask mBackgroundTask = null;


    /**
     * Asks onResume to reload the folder without cache, and onResume clears it after the reload.
     * Deletes and renames set it, and so do camera uploads and returns from screens started with
     * request code 4 (always) or 3 (on RESULT_OK).
     */
    private boolean mNeedRefresh = false;

    /**
     * Intent passed in the fragment arguments under "Intent". init reads its action and extras to
     * detect a BROWSE_FOLDER request, so it must be present by then.
     */
    private Intent mIntent = null;
    /**
     * From the "DoRootList" argument. init lists the share root (op type 1) when it is true and
     * the current folder (op type 0) otherwise.
     */
    private boolean mDoRootList = true;
    /**
     * Last path given to showPath.
     */
    private String mRootPath = null;
    /**
     * Set when the action mode is created and cleared when it is destroyed.
     */
    private boolean mFirstClickInActionMode = false;
    /**
     * Set when multi pick was entered from the edit menu item, cleared when the action mode ends.
     */
    private boolean mMultiSelectFromMenu = false;
    /**
     * Swipe-to-refresh container; its listener runs enterRefreshEvent.
     */
    private SwipeRefreshLayout mRefreshListLayout = null;


    /**
     * Guards init(), so onStart wires the views and starts the first listing only once per
     * instance.
     */
    private boolean mInit = false;

    /**
     * Item count used for menu visibility and for select-all detection in selectCountChanged.
     * Listing results update it only while no action mode is active, so it stays fixed during a
     * selection.
     */
    private int mFileCount = 0;
    /**
     * 多選模式的ActionMode
     */
    private ActionMode mActionMode = null;
    /**
     * Number of checked rows, shown as the action mode title. onPrepareActionMode shows the item
     * actions only when it is above 0.
     */
    private int mSelectCount = 0;
    private final String SETTING_TYPE_WIFI = "setupWiFiSecurity";
    private final String SETTING_TYPE_ADMIN_PW = "setupAdminPw";
    /**
     * Set by stopLoadingThumbnail, only for sessions whose isToGoBox() is true.
     */
    private boolean stopLoadingThumb = false;
    /**
     * True after a cast device connected through BaseChromecastListener. While it is true and the
     * cast application is not yet connected, media taps show a wait dialog and leave playback to
     * onRemoteMediaInvoke.
     */
    protected boolean mConnectCastManually = false;
    /**
     * Listener registered with mCastManager in onResume and removed in onPause.
     */
    protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();
    /**
     * Set when the cast wait dialog receives a key. The next onRemoteMediaInvoke then skips
     * playback and clears the flag.
     */
    private boolean mCancelClickItemCastProcess = false;
    /**
     * Media type of the tap waiting for a cast connection. showWaitCastProcessDlg sets it and
     * onRemoteMediaInvoke reads it to pick the player.
     */
    private String mSelectItemType = "";


    /**
     * Confirms and deletes one item. A team shared folder is unshared first through
     * doUnshareAndDeleteFolder. Any other item is wrapped in one-element lists (paths [delDir],
     * names [name], types [type]) and run through doMultipleDeletion, the same Bundle shape the
     * multi-select delete builds.
     */
    private void doDeleteFile(final String delDir, final FileItem serverFile) {
        QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.confrimDelete), getString(R.string.really_delete, serverFile.getName()), false, "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (serverFile.getType().equals(CommonResource.FOLDER_TYPE_TEAM_SHARED))
                        doUnshareAndDeleteFolder(delDir, serverFile);
                    else {
                        // Both flags are set before the task: refreshFlag for the listing that
                        // follows the deletion, and mNeedRefresh so that returning to the screen
                        // reloads without cache.
                        refreshFlag = true;
                        mNeedRefresh = true;
                        ArrayList<String> multipleNames = new ArrayList<String>();
                        multipleNames.add(serverFile.getName());
                        ArrayList<String> multipleDirs = new ArrayList<String>();
                        multipleDirs.add(delDir);
                        ArrayList<String> itemType = new ArrayList<String>();
                        itemType.add(serverFile.getType());
                        Bundle data = new Bundle();
                        data.putStringArrayList("multiDeletePaths", multipleDirs);
                        data.putStringArrayList("multiDeleteNames", multipleNames);
                        data.putStringArrayList("itemTypes", itemType);
                        // display_path is copied into the offline and sync records that
                        // doMultipleDeletion builds for deleted items.
                        data.putString("display_path", CommonResource.getCurrentExtractFolderPath());
                        // The task is tagged with the current folder. onPostExecute redraws only
                        // if that folder is still shown when the task finishes.
                        new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), data).execute("doMultipleDeletion");
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }, null);
    }


    /**
     * Opens the folder selector in copy mode (function 1) for one item. It is started without a
     * request code, so finishing the copy does not set mNeedRefresh.
     */
    private void doCopyFile(QCL_Server server, String fromPath, FileItem serverFile) {
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelectorActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("function", 1)
                .putExtra("filename", serverFile.getName())
                .putExtra("filepath", fromPath)
                .putExtra("fileType", serverFile.getType());
        startActivity(intent);
    }

    /**
     * Opens the folder selector in move mode (function 2). Request code 4 makes onActivityResult
     * set mNeedRefresh for any result, so the list reloads on return.
     */
    private void doMoveFile(QCL_Server server, String fromPath, FileItem serverFile) {
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelectorActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("function", 2)
                .putExtra("filename", serverFile.getName())
                .putExtra("filepath", fromPath)
                .putExtra("fileType", serverFile.getType());
        startActivityForResult(intent, 4);
    }


    /**
     * Asks for a new name and runs doRenamePath. The name must pass both CommonFunctions checks,
     * and the refined form of it is sent. The cached listing of renamePath is deleted first, so
     * the next listing cannot come from stale cache.
     */
    private void doRenameFile(final String renamePath, final FileItem serverFile) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        final EditText et = new EditText(mActivity);
        et.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        et.setSingleLine();
        et.setText(serverFile.getName());

        alert.setTitle(R.string.rename)
                .setView(et)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    // An invalid name shows a warning and returns before any cache
                                    // or server change.
                                    if (!CommonFunctions.validateFileNameStartWith(et.getText().toString())) {
                                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.qcl_cannot_support_beginning_char);
                                        return;
                                    }
                                    if (!CommonFunctions.validateFileName(et.getText().toString())) {
                                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                        return;
                                    } else
                                        CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(renamePath, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    DebugLog.log(e);
                                }
                                refreshFlag = true;
                                mNeedRefresh = true;
                                Bundle data = new Bundle();
                                data.putString("renamePath", renamePath);
                                data.putString("renameOldFile", serverFile.getName());
                                data.putString("renameNewFile", CommonFunctions.getRefinedFileName(et.getText().toString()));
                                // itemTypes tells doRenamePath whether to format the old and new
                                // paths as folders.
                                data.putString("itemTypes", serverFile.getType());
                                data.putString("display_path", CommonResource.getCurrentExtractFolderPath());
                                new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), data).execute("doRenamePath");
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

        // The focus listener below needs the dialog's window, so the dialog is created before the
        // listener is attached.
        final AlertDialog renameDialog = alert.create();
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus changes nothing; gaining it keeps the soft keyboard visible for
                // this window.
                if (!hasFocus) {
                    return;
                }
                renameDialog.getWindow().setSoftInputMode(
                        android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        renameDialog.show();
        et.requestFocus();
        // Shows the keyboard 200 ms after the dialog appears, once the field can take input;
        // requestFocus alone does not open it.
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(et, 0);
            }
        }, 200);
    }


    /**
     * Queues one download. It stops when CommonResource.checkFile returns true. The source folder
     * is fromPath, or, when that is empty, the item's search path or else the current folder. The
     * item gets its target path, display path and a local destination under the server's unique id
     * before TransferManager receives it with SyncType.NOT_SYNC.
     */
    private void doDownloadFile(QCL_Server server, String fromPath, FileItem serverFile) {
        if (CommonResource.checkFile(mActivity, serverFile)) return;
        String targetDisplayPath = CommonResource.getCurrentFolderDisplayPath();
        // A non-empty fromPath is used as given; the search path only replaces the fallback.
        if (fromPath == null || fromPath.equals("")) {
            fromPath = new String(CommonResource.getCurrentFolderPath());
            if (serverFile.getSearchPath() != null && serverFile.getSearchPath().length() > 0)
                fromPath = serverFile.getSearchPath();
        }
        serverFile.setTargetPathAndDisplayPath(fromPath, targetDisplayPath);

        String downloadDestFilePath = CommonResource.getDownloadDestFolderPath(mActivity, fromPath, session.getServer().getUniqueID(), false);
        serverFile.setDownloadDestPath(downloadDestFilePath);

        // Nothing is queued while mTransferManager is null.
        if (mTransferManager != null) {
            mTransferManager.addTransferItem(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD, new TransferTaskParam("doDownloadFile", TransferStatusDefineValue.ActionTodo.DOWNLOAD, server, serverFile, serverFile.getTargetPath(), TransferTaskParam.SyncType.NOT_SYNC));
        }
    }


    /**
     * Opens the share-link screen for one item. A non-admin user gets a toast and nothing else
     * unless validNASFWversion("4.1.0", ...) accepts the session's firmware.
     */
    private void doShareLink(QCL_Server server, String fromPath, FileItem serverFile, int position) {
        if (!session.isAdmin() && !QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
            Toast.makeText(mActivity, R.string.only_admin, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = ShareLinkSettingExActivity.createIntent(mActivity, server, fromPath, serverFile);
        // Maps the adapter position to a child of the visible rows: position 12 with first visible
        // row 10 gives child 2. That row's thumbnail bitmap goes to ShareLinkSettingExActivity
        // through its static setter before the screen starts.
        int idx = position - mFileListView.getFirstVisibleItemPosition();
        View v = mFileListView.getChildAt(idx);
        ImageView ivGraph = (ImageView) v.findViewById(R.id.qbu_base_item_graph);
        if (ivGraph != null) {
            BitmapDrawable fileImage = (BitmapDrawable) ivGraph.getDrawable();
            Bitmap b = fileImage.getBitmap();
            if (b != null)
                ShareLinkSettingExActivity.setFileImageBitmap(b);
        }
        startActivity(intent);
    }



    /**
     * Opens the zip settings screen with this item as the only content. The proposed archive name
     * drops the last extension, so "report.tar.gz" becomes "report.tar" and a name without a dot
     * stays as it is. Request code 4 sets mNeedRefresh on return.
     */
    private void doZipFile(QCL_Server server, String from_path, FileItem serve_file) {

        if (serve_file != null) {
            String zip_file_name = serve_file.getName();
            if (zip_file_name != null) {
                ArrayList<String> zip_content_item_list = new ArrayList<String>();
                zip_content_item_list.add(zip_file_name);
                String zip_dest_name = zip_file_name;
                if (zip_file_name.contains("."))
                    zip_dest_name = zip_file_name.substring(0, zip_file_name.lastIndexOf("."));

                Intent intent = new Intent();
                intent.setClass(mActivity, ZipSettingsActivity.class);

                Bundle data = new Bundle();
                data.putString("zip_file_path", from_path);
                data.putString("zip_file_name", zip_dest_name);
                data.putStringArrayList("zip_content_item_list", zip_content_item_list);
                intent.putExtras(data);
                intent.putExtra("server", server);
                startActivityForResult(intent, 4);
            }
        }
    }

    /**
     * Opens the unzip settings screen for one archive. The full path name is the destination
     * folder plus "/" plus the item name, so "/Public" with "a.zip" gives "/Public/a.zip".
     */
    private void doUnZipFile(QCL_Server server, String from_path, String unzip_dest_path_for_display, FileItem serve_file) {

        if (serve_file != null) {
            ArrayList<String> unzip_content_item_list = new ArrayList<String>();
            unzip_content_item_list.add(serve_file.getName());
            Intent intent = new Intent();
            intent.setClass(mActivity, UnzipSettingsActivity.class);

            Bundle data = new Bundle();

            String unzip_file_dest_path = from_path;
            data.putString("unzip_file_dest_path", unzip_file_dest_path);
            data.putString("unzip_file_dest_path_for_display", unzip_dest_path_for_display);
            data.putString("unzip_file_full_path_name", unzip_file_dest_path + "/" + serve_file.getName());

            // Search results keep their own folder, so the Bundle entries written just above are
            // overwritten with the search path.
            if (serve_file.getSearchPath() != null && serve_file.getSearchPath().length() > 0)
                unzip_file_dest_path = serve_file.getSearchPath();

            data.putString("unzip_file_dest_path", unzip_file_dest_path);
            data.putString("unzip_file_full_path_name", unzip_file_dest_path + "/" + serve_file.getName());

            data.putStringArrayList("unzip_content_item_list", unzip_content_item_list);
            intent.putExtras(data);
            intent.putExtra("server", server);

            startActivityForResult(intent, 4);
        }
    }

    /**
     * Hands the item to FileDetailDownloadFile with 4 as its request code; onActivityResult sets
     * mNeedRefresh for request 4.
     */
    private void doOpenInFile(QCL_Server server, FileItem selectedItem) {
        FileDetailDownloadFile fileDetailOpenInFile = new FileDetailDownloadFile(mActivity);
        fileDetailOpenInFile.startDownloadFile(session, selectedItem, 4);
    }

    private void doStreamIn(FileItem serverFile) {
        String type = serverFile.getType();
        if (type.equals(CommonResource.AUDIO_TYPE)) {
            if (Build.VERSION.SDK_INT > 10 || !session.getSSL().equals("https://")) {
                currentFile = serverFile;
                streamAudioWithOtherApps();
            }
        } else if (type.equals(CommonResource.VIDEO_TYPE) && serverFile.getPath().contains("http://")) {
            try {
                CommonResource.startOnlineVideoStreamingProcess(mActivity, session, serverFile);
            } catch (Exception e) {
                DebugLog.log(e);
                // A message containing "No Activity found to handle Intent" means no app can play
                // the video, so a hint toast is shown. Every failure is logged.
                if (e.getMessage().contains("No Activity found to handle Intent"))
                    Toast.makeText(mActivity, getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
                DebugLog.logE("error: " + e.getMessage());
            }
        }
    }

    /**
     * Transcode request for one video. Firmware accepted by validNASFWversion("4.0.2", ...) gets
     * the settings screen with request code 3, which reloads only on RESULT_OK. Older firmware or
     * a null session sends BackgroundVideoTranscodeTask with action code 3 directly.
     */
    private void doAddToTranscodeQueue(QCL_Server server, String serverPath, FileItem selectedItem) {
        if (session != null && QCL_FirmwareParserUtil.validNASFWversion("4.0.2", session.getFirmwareVersion())) {
            Intent transcodeSettingIntent = VideoTranscodeSettingsActivity.createIntent(mActivity, server, session, serverPath, selectedItem);
            startActivityForResult(transcodeSettingIntent, 3);
        } else {
            new BackgroundVideoTranscodeTask(mActivity, session, 3, serverPath, selectedItem.getName()).execute();
        }
    }

    /**
     * Sends BackgroundVideoTranscodeTask with action code 5 for the item; no screen is shown.
     */
    private void doRemoveFromTranscodeQueue(String serverPath, FileItem selectedItem) {
        new BackgroundVideoTranscodeTask(mActivity, session, 5, serverPath, selectedItem.getName()).execute();
    }

    /**
     * Opens MultiMediaDeviceActivity with a one-item list. The list is passed through the static
     * setFileList, not the intent, so it must be set before startActivity. The
     * "MultiMediaDeviceType" extra selects the device mode.
     */
    private void doFromNASToAirPlay(QCL_Server server, FileItem serverFile) {
        ArrayList<FileItem> selectedItems = new ArrayList<FileItem>();
        selectedItems.add(serverFile);
        Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
        Bundle data = new Bundle();
        data.putString("MultiMediaDeviceType", "Airplay");
        intent.putExtras(data);
        intent.putExtra("server", server);
        MultiMediaDeviceActivity.setFileList(selectedItems);
        startActivity(intent);
    }


    /**
     * Same flow as doFromNASToAirPlay with the other device type value.
     */
    private void doFromNASToDLNA(QCL_Server server, FileItem serverFile) {
        ArrayList<FileItem> selectedItems = new ArrayList<FileItem>();
        selectedItems.add(serverFile);
        Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
        Bundle data = new Bundle();
        data.putString("MultiMediaDeviceType", "DLNA");
        intent.putExtras(data);
        intent.putExtra("server", server);
        MultiMediaDeviceActivity.setFileList(selectedItems);
        startActivity(intent);
    }

    /**
     * Shows the render device list for one item. Audio maps to "audio", photo to "photo" and any
     * other type to "video". selectMediaItem holds only this item, and false opens the list in
     * single-item mode.
     */
    private void doStreamingTo(QCL_Server server, FileItem serverFile) {
        String type = serverFile.getType();
        String mediaType = "video";
        if (type.equals(CommonResource.AUDIO_TYPE))
            mediaType = "audio";
        else if (type.equals(CommonResource.PHOTO_TYPE))
            mediaType = "photo";
        selectMediaItem.clear();
        selectMediaItem.add(serverFile);
        MultiZoneUtil.showDMCListDlg(mActivity, session, ((IServer) mActivity).getServer(), mediaType, false, selectMediaItem, 0);
    }

    /**
     * EventBus subscriber, registered in onCreate and unregistered in onDestroy. A message whose
     * what is 6 returns the list to single pick.
     */
    public void onEvent(QCL_MessageEvent event) {
        if (event.message != null && event.message.what == 6)
            resetToSinglePickMode();
    }

    /**
     * Fetches render devices on a worker thread behind a waiting dialog; message 1 shows it and
     * message 2 hides it. The result goes to showDMClistHandler with arg1 = 1 for multi-select,
     * and with obj = deviceIdForShowList, which the handler reads as the media filter "photo",
     * "video" or "audio".
     */
    private void showDMCListDlg(final String deviceIdForShowList, boolean isMultiSelectMode){
        mCancelClickItemGetDMCListProcess = false;
        String strOK = mActivity.getResources().getString(R.string.connecting);
        mGetDMCListProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), strOK,false,  new GetDMCListProgressDlgOnKeyListener());
        mGetDMCListProgressHandler.sendEmptyMessage(1);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a session there is nothing to query, so the pending file is dropped.
                if(session == null){
                    currentFile = null;
                    return;
                }
                // The list is cleared before the request, so a cancelled or empty request leaves
                // it empty for the handler.
                mRenderDeviceList.clear();

                ArrayList<QCL_RenderDeviceInfo> renderList = ListController.getDmcRenderlist(session, deviceIdForShowList);

                // A key press on the waiting dialog set this flag. The result is thrown away and
                // the flag cleared for the next request.
                if(mCancelClickItemGetDMCListProcess){
                    mCancelClickItemGetDMCListProcess = false;
                    currentFile = null;
                    return;
                }
                if(mGetDMCListProgressHandler != null)
                    mGetDMCListProgressHandler.sendEmptyMessage(2);
                if(renderList.size()>0)
                    mRenderDeviceList.addAll(renderList);
                Message m = Message.obtain();
                if(m == null)
                    return;
                // arg1 is 1 when several items wait in selectMediaItem and 0 when only currentFile
                // plays.
                m.arg1 = (isMultiSelectMode? 1:0);
                m.obj = deviceIdForShowList;

                showDMClistHandler.sendMessage(m);
            }
        });
        t.start();

    }
    /**
     * Team folder sharing. Servers whose version passes SyncUtils.isUseQsyncClustor first ask
     * whether the folder may be shared, and that callback chains into the info request. Other
     * servers ask for the share folder info directly.
     */
    private void doShareTeamFolder(QCL_Server server, String serverPath, FileItem serverFile){
        if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion()))
            doIsShareFolderCanBeShared(serverFile);
        else
            doGetShareFolderInfoOperation(serverFile);
    }



    /**
     * Hands currentFile to another app. The download URL becomes a viewer URL by replacing
     * "func=download" with "func=get_viewer", and the MIME type comes from the file name through
     * mMimeTypes. currentFile must be set.
     */
    private void streamAudioWithOtherApps(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String audioLink = currentFile.getPath().replace("func=download", "func=get_viewer");
        currentFile.setHttpPath(audioLink);
        Uri data = QCL_Uri.parse(currentFile.getHttpPath(), getContext(), intent);
        ConfigDebugToast.show(mActivity,"http Link: " + currentFile.getHttpPath(),Toast.LENGTH_LONG);
        intent.setDataAndType(data, mMimeTypes.getMimeType(currentFile.getName()));
        startActivity(intent);
    }

    /**
     * Key listener of the cast wait dialog. Any key marks the pending cast tap as cancelled and
     * drops currentFile. Returning false leaves the key to the dialog, so back still closes it.
     */
    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            mCancelClickItemCastProcess = true;
            currentFile = null;
            return false;
        }
    }
    /**
     * Key listener of the device-list waiting dialog. Any key marks the running device request as
     * cancelled, and returning false lets the dialog handle the key.
     */
    public class GetDMCListProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            mCancelClickItemGetDMCListProcess = true;
            return false;
        }
    }

    /**
     * Cast callbacks. onRemoteMediaInvoke completes a tap that waited for the cast application.
     * Connect and disconnect switch mConnectCastManually and whether the multi-zone output menu
     * may show, then refresh the action bar icon.
     */
    public class BaseChromecastListener extends MediaCastListenerImpl {

        @Override
        public void onRemoteMediaInvoke() {
            // Plays the waiting item only if a device connected through this listener, the wait
            // was not cancelled and a file is still pending. Otherwise the cancel flag is cleared
            // so the next wait starts clean.
            if (mConnectCastManually && !mCancelClickItemCastProcess&&currentFile!=null) {
                // Message 2 closes the wait dialog shown by showWaitCastProcessDlg.
                if(mCastProgressHandler!=null)
                    mCastProgressHandler.sendEmptyMessage(2);
                if (mSelectItemType.equals(CommonResource.PHOTO_TYPE) )
                    gotoPhotoPlayer();
                else if( mSelectItemType.equals(CommonResource.VIDEO_TYPE) ){
                    CommonResource.startOnlineVideoStreamingProcess(mActivity, session, currentFile);
                }
                else if( mSelectItemType.equals(CommonResource.AUDIO_TYPE) )
                    gotoAudioPlayer();
            } else {
               mCancelClickItemCastProcess = false;
            }
        }

        @Override
        public void onDeviceConnected(CastDevice device) {
            mConnectCastManually = true;
            if(mMultiZoneManager!=null){
                mMultiZoneManager.setCanShowDeviceOutputMenu(false);
            }
            updateActionbarIcon();
        }

        @Override
        public void onDeviceDisconnected() {
            mConnectCastManually = false;
            if(mMultiZoneManager!=null){
                mMultiZoneManager.setCanShowDeviceOutputMenu(true);
            }
            updateActionbarIcon();
        }
    }

    /**
     * Receiver for "eject_storage" broadcasts, registered only for isToGoBox sessions of admin
     * users. It reads the "storage" extra and returns when that is missing.
     */
    private class EjectBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String filepath = intent.getExtras().getString("storage");
            if (filepath == null)
                return;
        }
    }

    // Runs the menu action chosen for the selected files.
    private class MultiEventThread extends Thread implements IThreadCallback {

        /**
         * Name of the first selected item in checkList iteration order, the default archive name
         * for action 5. Hashtable keys do not come out in row order, so it need not be the topmost
         * selected row.
         */
        private String originaCompressFilename;

        /**
         * Collects the selected rows into name, typeList, items and paths, one entry per row at
         * the same index, then posts mUiRunnable through onThreadCompleted. For multi-download
         * (action 3) the sizes are summed as it goes: "100" and "250" give 350 after the second
         * row. The action stops as soon as that total no longer fits or one file is over the size
         * limit.
         */
        @Override
        public void run() {
            super.run();
            onThreadStart();
            long fileSize = 0;
            String originaFilename = "";
            // checkList is the selection snapshot taken when this object was built; entries
            // holding false are skipped.
            for (Integer key : checkList.keySet()) {
                try {
                    if (checkList.get(key) == true) {
                        name.add(mFileList.get(key).getName());
                        typeList.add(mFileList.get(key).getType());
                        items.add(mFileList.get(key));
                        if (originaFilename.equals("")) {
                            originaFilename = mFileList.get(key).getName();
                        }

                        // Search results keep their own folder: the search path, or for a NAS
                        // search the target path. Other items use the folder currently shown.
                        if (mFileList.get(key).getSearchPath() != null && !mFileList.get(key).getSearchPath().equals(""))
                            paths.add(mFileList.get(key.intValue()).getSearchPath());
                        else if (mAtSearchResult)
                            paths.add(mFileList.get(key).getTargetPath());
                        else
                            paths.add(CommonResource.getCurrentFolderPath());

                        fileSize = fileSize + Long.valueOf(mFileList.get(key).getSize());
                        if (mAction == 3) {
                            if (!CommonResource.hasAvailableSize(mActivity, "", fileSize) || CommonResource.isFileSizeOverLimitation(mActivity, mFileList.get(key))) {
                                // Closes the loading dialog and returns without running the
                                // action; the failed check shows its own message.
                                onThreadCompletedUI();
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
            originaCompressFilename = originaFilename;
            onThreadCompleted(null, mAction, 0);
        }

        @Override
        public void onCancelled() {

        }

        /**
         * Shows the loading dialog on the UI thread while the activity is alive.
         */
        @Override
        public void onThreadStart() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isDestroyed())
                        CommonResource.showLoadingProgressDialog(mActivity, false, false);
                }
            });
        }

        /**
         * Closes the loading dialog on the UI thread while the activity is alive.
         */
        @Override
        public void onThreadCompletedUI() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isDestroyed())
                        CommonResource.dismissLoadingProgressDialog();
                }
            });
        }

        /**
         * Posts mUiRunnable to the UI thread; the arguments are not used.
         */
        @Override
        public void onThreadCompleted(Object object, int action, int position) {
            mActivity.runOnUiThread(mUiRunnable);
        }
        /**
         * action is one of the tags set by setMultiButton. It is stored after the field
         * initializers below have already taken the selection snapshot.
         */
        public MultiEventThread(int action) {
            mAction = action;
        }
        /**
         * Runs the chosen action on the UI thread once the selection is collected; an empty
         * selection stops here. The second switch at the end returns to single pick for actions 1,
         * 2, 5, 6, 7 and 8. Delete resets in its confirm handler, download when its thread reports
         * back, and streaming is left to the device dialog.
         */
        private Runnable mUiRunnable = new Runnable() {
            public void run() {
                onThreadCompletedUI();
                final QCL_Server SelServer = ((IServer)mActivity).getServer();
                if(name.size() <= 0)
                    return ;

                DebugLog.log(java.lang.String.format("[SYNC] - On NasFileList Menu Operation, action:%s",mAction));
                switch(mAction){
                    case 0:{
                        // Deleting needs the network. Without it the toast is queued and no
                        // confirmation is shown.
                        if( !QCL_NetworkCheck.networkIsAvailable(getActivity())){
                            noNetworkHandler.removeMessages(0);
                            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                            return;
                        }

                        // The confirmation shows how many items will be removed, for example 3 for
                        // three selected rows.
                        String msg = String.valueOf(paths.size());
                        QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.confrimDelete), getString(R.string.really_delete_multiselect,msg)
                                , false, "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            refreshFlag = true;
                                            Bundle extras = new Bundle();
                                            // The lists are index-aligned. doMultipleDeletion
                                            // groups the names by path, so a selection spread over
                                            // several search-result folders is deleted folder by
                                            // folder.
                                            extras.putStringArrayList("multiDeletePaths", paths);
                                            extras.putStringArrayList("multiDeleteNames", name);
                                            extras.putStringArrayList("itemTypes", typeList);
                                            extras.putString("display_path", CommonResource.getCurrentExtractFolderPath());

                                            BackgroundOperationTask bgTask = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(),extras);
                                            bgTask.execute("doMultipleDeletion");
                                        } catch (Exception e) {
                                            DebugLog.log(e);
                                        }finally{
                                            // Single pick is restored whether or not the task
                                            // could be started.
                                            resetToSinglePickMode();
                                        }
                                    }
                                }, null);
                    }break;
                    // Action 1 (move button tag) opens the folder selector with function 5 and the
                    // whole selection; action 2 (copy button tag) below uses function 4.
                    case 1:{
                        Intent intent = new Intent();
                        intent.setClass(mActivity, UploadFolderSelectorActivity.class);
                        intent.putExtra("server", SelServer);
                        intent.putExtra("function", 5);
                        intent.putExtra("filename", name).putExtra("filepath", paths).putExtra("fileType", typeList);

                        startActivity(intent);
                    }break;
                    case 2:{
                        Intent intent = new Intent();
                        intent.setClass(mActivity, UploadFolderSelectorActivity.class);
                        intent.putExtra("server", SelServer);
                        intent.putExtra("function", 4);
                        intent.putExtra("filename", name).putExtra("filepath", paths).putExtra("fileType", typeList);

                        startActivity(intent);
                    }break;
                    case 3:{//Multi download
                        // Stops when CommonResource.checkDownloadFolderAvailable reports that the
                        // download folder cannot be used.
                        if (!CommonResource.checkDownloadFolderAvailable(mActivity)) {
                            return;
                        }

                        // Only one setup thread runs at a time. It is built when none exists and
                        // started only when not running. mMultiDownloadInitializeFinishHandler
                        // clears the reference afterwards, so the next batch gets a new Thread.
                        if(multiDownloadInitialThread == null){
                            multiDownloadInitialThread = new MultiDownloadTaskThread(SelServer);
                        }

                        if(!multiDownloadInitialThread.isAlive()){
                           CommonResource.showLoadingProgressDialog(mActivity,false,false);
                            multiDownloadInitialThread.start();
                        }
                    }break;
                    case 5:{//Multi ZIP
                        if ((name != null) && (name.size() > 0)) {
                            String tempFileName = null;
                            // Proposed archive name: "photo.jpg" becomes "photo", and a name
                            // without a dot stays unchanged.
                            if (originaCompressFilename.contains(".")) {
                                tempFileName = originaCompressFilename.substring(0, originaCompressFilename.lastIndexOf("."));
                            } else {
                                tempFileName = originaCompressFilename;
                            }

                            Intent intent = new Intent();
                            intent.setClass(mActivity, ZipSettingsActivity.class);
                            Bundle extras = new Bundle();
                            // The archive is created in the folder shown now, with the selected
                            // names as its contents.
                            extras.putString("zip_file_path", CommonResource.getCurrentFolderPath());
                            extras.putString("zip_file_name", tempFileName);
                            extras.putStringArrayList("zip_content_item_list", name);
                            intent.putExtras(extras);
                            intent.putExtra("server",SelServer);
                            startActivity(intent);
                        }
                    }break;
                    case 6: { //Set offline
                        // Offline mark 2 is stored for folder rows by multi_allEvent; marks 1 and
                        // 0 come from single taps. Both checks read the marks before
                        // resetToSinglePickMode clears them.
                        boolean findOffline = getItemAsOfflinePosition().contains((byte)2);
                        boolean containsSelected = isContainsItemNotSelected();

                        resetToSinglePickMode();

                        // When select-all marked folders, each item becomes a path: a folder is
                        // SyncUtils.formatDir(targetPath + name) and a file is targetPath + name.
                        // Items already offline are left out, and when none remain the user is
                        // told that all of them were offline.
                        if (findOffline) {
                            ArrayList<String> target_path_list = new ArrayList<String>();
                            for(FileItem item : items){
                                String target_path = CommonResource.isFolderType(item.getType()) ? SyncUtils.formatDir(item.getTargetPath() + item.getName()) : item.getTargetPath() + item.getName();
                                boolean isOffline = FileDetailsController.isOfflineBrowsingFile(mActivity, item, mServer);
                                if(!isOffline)
                                    target_path_list.add(target_path);
                            }

                            if(target_path_list.size() == 0){
                                ShowSimpleDialog(mActivity,getString(R.string.aboutNote),getString(R.string.all_selected_item_was_offline));
                                return;
                            }else {
                                // Passing false sets the collected paths offline. A positive count
                                // in the callback shows the folder_is_empty_do_not_set_offline
                                // toast.
                                doOfflineBrowsingByFolderFileMix(target_path_list, false, SelServer, new IThreadComplete() {
                                    @Override
                                    public void onCompleted(Object successUploadCount){
                                        if (((int) successUploadCount) > 0 && mActivity != null){
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mActivity != null && !mActivity.isDestroyed())
                                                        Toast.makeText(mActivity, getString(R.string.folder_is_empty_do_not_set_offline), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                        else {
                            // Without select-all marks, isContainsItemNotSelected decides. The
                            // items are set offline as a group and the list refreshes when that
                            // completes.
                            if (containsSelected){
                                doOfflineBrowsingMulti(false, SelServer, items,new IThreadComplete() {
                                    @Override
                                    public void onCompleted(Object successUploadCount){

                                        mIOnListItemListener.onListRefresh(true);
									
                                        if (((int) successUploadCount) > 0 && mActivity != null){
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mActivity != null && !mActivity.isDestroyed())
                                                        Toast.makeText(mActivity, getString(R.string.folder_is_empty_do_not_set_offline), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                            else {
                                ShowSimpleDialog(mActivity,getString(R.string.aboutNote),getString(R.string.all_selected_item_was_offline));
                                return;
                            }
                        }
                    }break;
                    case 7: {//Cancel offline files after confirmation
                        // Reads mark 2 (select-all folders) and mark 1 (tapped rows) before the
                        // reset clears them.
                        Hashtable<Integer,Byte> cancelList = getItemAsOfflinePosition();
                        boolean findOffline = cancelList.contains((byte)2);
                        boolean containsSelected = cancelList.contains((byte)1);

                        resetToSinglePickMode();
                        // Collects the paths of items that are offline now and, for folders,
                        // counts the files in their local download folder. The confirmation
                        // appears when either the path list or that count is non-zero.
                        if (findOffline){
                            ArrayList<String> target_path_list = new ArrayList<String>();
                            long offline_folder_file_count = 0;
                            for(FileItem item : items) {
                                String target_path;
                                if(CommonResource.isFolderType(item.getType())) {
                                    target_path = SyncUtils.formatDir(item.getTargetPath() + item.getName());
                                    String destFolderPath = CommonResource.getDownloadDestFolderPath(mActivity, target_path, mServer.getUniqueID(), true);
                                    offline_folder_file_count = offline_folder_file_count + QCL_StorageHelper.getFolderItems(mActivity, destFolderPath);
                                }
                                else {
                                    target_path = item.getTargetPath() + item.getName();
                                }
                                boolean isOffline = FileDetailsController.isOfflineBrowsingFile(mActivity, item, mServer);

                                if(isOffline){
                                    target_path_list.add(target_path);
                                }
                            }

                            if(target_path_list.size() == 0 && offline_folder_file_count == 0){
                                ShowSimpleDialog(mActivity,getString(R.string.aboutNote),getString(R.string.all_selected_item_was_not_offline));
                                return;
                            }else {
                                QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title), getString(R.string.cancel_offline_message)
                                        , false, "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //start to cancel offline file
                                                doOfflineBrowsingByFolderFileMix(target_path_list, true, SelServer,new IThreadComplete() {
                                                    @Override
                                                    public void onCompleted(Object result){

                                                        mIOnListItemListener.onListRefresh(true);

                                                        if (mActivity != null) {
                                                            mActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (mActivity != null && !mActivity.isDestroyed())
                                                                        Toast.makeText(mActivity, mActivity.getString(R.string.cancel_offline_file_success), Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                        }

                                                    }
                                                });
                                            }
                                        }, null);
                            }
                        }
                        else {
                            // Falls back to the tapped-row marks. With none, the user is told
                            // nothing selected is offline; otherwise the items are cancelled as a
                            // group after confirmation.
                            if (!containsSelected){
                                ShowSimpleDialog(mActivity,getString(R.string.aboutNote),getString(R.string.all_selected_item_was_not_offline));
                                return;
                            } else {
                                QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title), getString(R.string.cancel_offline_message)
                                        , false, "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                doOfflineBrowsingMulti(true, SelServer, items, new IThreadComplete() {
                                                    @Override
                                                    public void onCompleted(Object result){

                                                        mIOnListItemListener.onListRefresh(true);

                                                        if(mActivity != null) {
                                                            mActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (mActivity != null && !mActivity.isDestroyed())
                                                                        Toast.makeText(mActivity, mActivity.getString(R.string.cancel_offline_file_success), Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        }, null);
                            }
                        }


                    }break;
                    // Action 8 opens the share-link screen for the whole selection in the current
                    // folder.
                    case 8: {
                        Intent intent = ShareLinkSettingExActivity.createIntent(mActivity, SelServer, CommonResource.getCurrentFolderPath(), CommonResource.getCurrentFolderDisplayPath(), items);
                        startActivity(intent);
                    }break;
                    case 9: {
                        selectMediaItem.clear();
                        // bit flags: 1 = audio, 2 = photo, 4 = video
                        int mediaType = 0;
                        int audioCount = 0;
                        int photoCount = 0;
                        int videoCount = 0;
                        // Action 9 keeps only audio, photo and video items and ORs one bit per
                        // type into mediaType. A single type opens the device list directly. Two
                        // audio files and one photo give 1 | 2 = 3, which reaches default and asks
                        // which type to stream; no media gives 0 and a message.
                        String streamingTo = getActivity().getResources().getString(R.string.streaming_to);
                        for(int i = 0; i< items.size(); i++){
                            String mimeType = items.get(i).getType();
                            if(mimeType.equals(CommonResource.AUDIO_TYPE)){
                                audioCount++;
                                mediaType = mediaType | 1;
                                selectMediaItem.add(items.get(i));
                            }
                            else if(mimeType.equals(CommonResource.PHOTO_TYPE)){
                                photoCount++;
                                mediaType = mediaType | 2;
                                selectMediaItem.add(items.get(i));
                            }
                            else if(mimeType.equals(CommonResource.VIDEO_TYPE)){
                                videoCount++;
                                mediaType = mediaType | 4;
                                selectMediaItem.add(items.get(i));
                            }
                        }
                        switch(mediaType){
                            case 1: {
                                MultiZoneUtil.showDMCListDlg(mActivity, session, ((IServer)mActivity).getServer(), "audio",true, selectMediaItem,0);
                            }break;
                            case 2: {
                                MultiZoneUtil.showDMCListDlg(mActivity, session, ((IServer)mActivity).getServer(), "photo",true, selectMediaItem,0);
                            }break;
                            case 4: {
                                MultiZoneUtil.showDMCListDlg(mActivity, session, ((IServer)mActivity).getServer(), "video",true, selectMediaItem,0);
                            }break;
                            default: {
                                // several media types selected: let the user pick one
                                ArrayList<HashMap<String, Object>> dialogInput = new ArrayList<HashMap<String,Object>>();
                                String audio = mActivity.getResources().getString(R.string.str_dialog_audio_file);
                                String video = mActivity.getResources().getString(R.string.str_dialog_video_file);
                                String photo = mActivity.getResources().getString(R.string.str_dialog_photo_file);
                                if(audioCount > 0){
                                    HashMap<String, Object> tempMap = new HashMap<String, Object>();
                                    tempMap.put("item_master_info", audio);
                                    dialogInput.add(tempMap);
                                }
                                if(videoCount > 0){
                                    HashMap<String, Object> tempMap = new HashMap<String, Object>();
                                    tempMap.put("item_master_info", video);
                                    dialogInput.add(tempMap);
                                }
                                if(photoCount > 0) {
                                    HashMap<String, Object> tempMap = new HashMap<String, Object>();
                                    tempMap.put("item_master_info", photo);
                                    dialogInput.add(tempMap);
                                }
                                QBU_DialogManagerV2.showMultiItemDialog(getActivity(),mActivity.getResources().getString(R.string.only_support_one_type_type), dialogInput, false, false, null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                QBU_DialogMgr.getInstance().closeDialog();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                // The tapped row's index comes from its
                                                // QBU_UtilViewHolder tag, or 0 when the tag is
                                                // missing.
                                                int selectIndex = 0;
                                                QBU_UtilViewHolder mUtilViewHolder = (QBU_UtilViewHolder)v.getTag();
                                                if (mUtilViewHolder != null)
                                                {
                                                    selectIndex = mUtilViewHolder.position;
                                                }
                                                QBU_DialogMgr.getInstance().closeDialog();
                                                String type;
                                                // The choice is recovered by comparing the row's
                                                // label with the localized type strings.
                                                if(dialogInput.get(selectIndex).containsValue(audio)) {
                                                    type = "audio";
                                                }else if(dialogInput.get(selectIndex).containsValue(video)) {
                                                    type = "video";
                                                }else {
                                                    type = "photo";
                                                }

                                                // Only the photo choice is mapped to
                                                // CommonResource.PHOTO_TYPE; "audio" and "video" are
                                                // compared with the item types as they stand.
                                                if(type.equals("photo")){type = CommonResource.PHOTO_TYPE;}
                                                // selectMediaItem is filtered in place to the chosen
                                                // type before the device list opens.
                                                ArrayList<FileItem> temp = new ArrayList<FileItem>();
                                                temp.addAll(selectMediaItem);
                                                selectMediaItem.clear();
                                                for(int i = 0; i< temp.size(); i++){
                                                    if(temp.get(i).getType().equals(type))
                                                        selectMediaItem.add(temp.get(i));
                                                }
                                                MultiZoneUtil.showDMCListDlg(mActivity, session, ((IServer)mActivity).getServer(), type,true, selectMediaItem,0);
                                            }
                                        }
                                );
                            }break;
                            case 0:{
                                QBU_DialogManagerV2.showMessageDialog(getActivity(), streamingTo, mActivity.getResources().getString(R.string.only_support_media_type));
                            }
                        }
                    }break;
                }

                switch(mAction){
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        resetToSinglePickMode();
                        break;
                }
            }
        };
        /**
         * Action tag; 0 until the constructor stores the real value.
         */
        private int mAction = 0;
        /**
         * Selection snapshot taken at construction. The four lists below are filled by run() and
         * stay index-aligned.
         */
        private Hashtable<Integer, Boolean> checkList = getSelectItemPosition();
        private ArrayList<String> name = new ArrayList<String>();
        private ArrayList<String> paths = new ArrayList<String>();
        private ArrayList<String> typeList = new ArrayList<String>();
        private ArrayList<FileItem> items = new ArrayList<FileItem>();
    }

    /**
     * Queues one download per selected row on a worker thread, then posts message 0 to
     * mMultiDownloadInitializeFinishHandler.
     */
    private class MultiDownloadTaskThread extends Thread {
        private QCL_Server SelServer = null;

        public MultiDownloadTaskThread(QCL_Server server) {
            SelServer = server;
        }

        @Override
        public void run() {
            super.run();
            try {
                File cacheDir = mActivity.getCacheDir();
                ArrayList<FileItem> fileList = mFileList;
                Hashtable<Integer, Boolean> selectItemList = getSelectItemPosition();
                String displayPath = CommonResource.getCurrentFolderDisplayPath();

                for (Integer selectItem : selectItemList.keySet()) {
                    if (selectItemList.get(selectItem)) {
                        //set download path
                        String originalPath = CommonResource.getCurrentFolderPath();
                        // Each queued FileItem is a copy, so setting its target and destination
                        // paths leaves the row in mFileList unchanged.
                        FileItem pItem = new FileItem(fileList.get(selectItem));
                        String targetPath = null;

                        // Normally the target is the current folder. When the current folder path
                        // is empty (root level), the item's search path is used if it has one.
                        if (originalPath == null || originalPath.equals("")) {
                            originalPath = new String(CommonResource.getCurrentFolderPath());
                            targetPath = originalPath;
                            if (pItem.getSearchPath() != null && pItem.getSearchPath().length() > 0) {
                                targetPath = pItem.getSearchPath();
                            }
                        } else {
                            targetPath = originalPath;
                        }
                        pItem.setTargetPathAndDisplayPath(targetPath, displayPath);
                        pItem.setDownloadDestPath(CommonResource.getDownloadDestFolderPath(mActivity, targetPath, session.getServer().getUniqueID(), false));

                        TransferTaskParam mTransferTaskParam = new TransferTaskParam("NasFileListFragment@multiSelect",
                                TransferStatusDefineValue.ActionTodo.DOWNLOAD, SelServer, pItem, pItem.getTargetPath(), TransferTaskParam.SyncType.NOT_SYNC);

                        mTransferManager.addTransferItem(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD, mTransferTaskParam);
                        // A queue size of 1 after the add means the queue was empty before, so
                        // later rows of the batch leave downloadServiceFolderModePath alone.
                        if (mTransferManager.getTransferList(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD).size() == 1) {
                            //just set first download, downloadServiceFolderModePath must set after add TransferManager model.
                            if (fileList.get(selectItem).getSearchPath() == null || fileList.get(selectItem).getSearchPath().equals(""))
                                downloadServiceFolderModePath = CommonResource.getCurrentFolderPath();
                            else
                                downloadServiceFolderModePath = fileList.get(selectItem).getSearchPath();
                        }

                        // Deletes cached files whose names contain the item name with "/" replaced
                        // by "-", so an item named "a/b" matches cache names containing "a-b".
                        File[] files = cacheDir.listFiles();
                        for (File delFile : files) {
                            if (delFile.getName().contains(fileList.get(selectItem).getName().toString().replace("/", "-"))) {
                                delFile.delete();
                            }
                        }
                    }
                }
                // Message 0 makes mMultiDownloadInitializeFinishHandler clear
                // multiDownloadInitialThread and return to single pick.
                mMultiDownloadInitializeFinishHandler.sendEmptyMessage(0);
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
        }
    }

    @Deprecated
    public class AsyncMultiDeleteTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
        private ArrayList<String> mNames;
        private ArrayList<String> mPaths;
        private NasDaemonTaskState mResult = new NasDaemonTaskState();

        public AsyncMultiDeleteTask(ArrayList<String> name, ArrayList<String> path) {
            this.mNames = name;
            this.mPaths = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // If the progress dialog cannot be shown, the task cancels itself before
                // doInBackground does anything.
                showProgressDialog(true, false, true, null);
            } catch (Exception ex) {
                DebugLog.log(ex);
                this.cancel(true);
            }
        }

        @Override
        protected NasDaemonTaskState doInBackground(Void... params) {
            try {
                Context context = getContext();
                mResult = ListController.multiDelete(context, session, mPaths.get(0), mNames, mNames.size(), null);
                if (mResult.getStatus() != 1 && mResult.getStatus() != 6) {
                    mResult.setStatus(-3);

                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                            .setContext(getContext())
                            .setSession(session)
                            .setStartTime(QCL_HelperUtil.getDateTimeNow())
                            .setPid(mResult.getPid())
                            .setSource(mPaths.get(0))
                            .setFileList(mNames)
                            .setState(mResult).build();

                    BackgroundTaskManager.getInstance().add(task);
                } else {
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                            .setContext(getContext())
                            .setSession(session)
                            .setStartTime(QCL_HelperUtil.getDateTimeNow())
                            .setPid(mResult.getPid())
                            .setSource(mPaths.get(0))
                            .setFileList(mNames)
                            .setState(mResult).build();

                    BackgroundTaskManager.getInstance().add(task);

                    //delete cache in sdcard
                    String urlPath = mActivity.getCacheDir() + "/" + URLEncoder.encode(mPaths.get(0), "UTF-8");
                    CacheParse.deleteCache(urlPath);

                    SyncProcessHelper syncProcessHelper = SyncProcessHelper.getInstance(mActivity);
                    QCL_Server selServer = mServer;
                    // Removes the local offline and synced-view records of each deleted name under
                    // the first path.
                    for (String fileName : mNames) {
                        syncProcessHelper.removeOfflineFileInfo(true, mPaths.get(0), fileName, selServer, true);
                        syncProcessHelper.removeSyncedViewInfo(mPaths.get(0), fileName, selServer);
                    }
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
            return mResult;
        }

        @Override
        protected void onCancelled() {
            showProgressDialog(false, true, false, null);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(NasDaemonTaskState result) {
            super.onPostExecute(result);
            showProgressDialog(false, true, false, null);

            Intent intent = new Intent(mActivity, BackgroundTaskListActivity.class);
            startActivity(intent);

        }
    }
    /**
     * Forwards a tap on a row's info button to the host, which must be a CommonDrawerActivity,
     * tagged with this fragment's id and detail type 3.
     */
    @Override
    public void onFileInfoClick(boolean isChecked, int itemIndex, FileItem fi, Drawable drawable, QCL_Server curServer, QCL_Session curSession) {

        ((CommonDrawerActivity) mActivity).notifyFileInfoClick(getFragmentUniqueID(), isChecked, itemIndex, fi, drawable, curServer, curSession, 3);
    }


    /**
     * Only isToGoBox sessions stop thumbnail loading.
     */
    private void stopLoadingThumbnail() {
        if (session != null && session.isToGoBox())
            stopLoadingThumb = true;
    }

    /**
     * Registers the eject receiver on a worker thread, only for isToGoBox sessions of admin users.
     * onResume calls it; onPause calls the unregister mirror.
     */
    private void registerEjectBroadcastEvent() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (session != null && session.isToGoBox() && session.isAdmin()) {
                    IntentFilter itFilter = new IntentFilter();
                    itFilter.addAction("eject_storage");
                    NasFileListFragment.this.getActivity().registerReceiver(ejectBroadcast, itFilter);
                }
            }
        });
        t.start();
    }

    /**
     * Mirror of registerEjectBroadcastEvent. Unregistering a receiver that was never registered
     * throws IllegalArgumentException, which is caught and printed.
     */
    private void unregisterEjectBroadcastEvent() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (session != null && session.isToGoBox() && session.isAdmin()) {
                    try {
                        NasFileListFragment.this.getActivity().unregisterReceiver(ejectBroadcast);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        t.start();

    }

    /**
     * Opens the photo player for currentFile. The photo list was already handed over through
     * PhotoPlayerActivity.setPhotoList when the photo was tapped.
     */
    private void gotoPhotoPlayer() {
        if (currentFile == null)
            return;

        Intent intent = new Intent();
        intent.putExtra("server", ((IServer) mActivity).getServer());
        intent.putExtra("session", session);
        intent.setClass(mActivity, PhotoPlayerActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the audio player for currentFile. If the audio manager already holds the same file,
     * the existing player comes to the front with issameaudio true and its queue is kept.
     * Otherwise every audio item in mFileList becomes the playlist starting at currentFile, and
     * playback starts before the player opens.
     */
    private void gotoAudioPlayer() {
        if (currentFile == null)
            return;
        QCL_Server server = ((IServer) mActivity).getServer();
        // Server id for playback: the host's server first, then the session's server, else an
        // empty string.
        String serverID = "";
        if (server != null)
            serverID = server.getUniqueID();
        else if (session != null && session.getServer() != null)
            serverID = session.getServer().getUniqueID();
        if (mAudioPlayerManager != null && mAudioPlayerManager.iSamesAudio(currentFile)) {
            Intent intent = new Intent(mActivity, AudioPlayerActivity.class);
            intent.putExtra("server", server);
            intent.putExtra("session", session);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("issameaudio", true);
            startActivity(intent);
        } else {
            ArrayList<FileItem> audioList = ListController.getAudioList(mFileList);
            AudioPlayerActivity.setAudioList(audioList, currentFile);

            if (mAudioPlayerManager != null)
                mAudioPlayerManager.playbackSongList(audioList, currentFile, mCastManager.isApplicationConnected(), serverID, MediaPlayerDefineValue.FILE_TYPE_AUDIO);
            Intent intent = new Intent();
            intent.setClass(mActivity, AudioPlayerActivity.class);
            intent.putExtra("server", server);
            intent.putExtra("session", session);
            intent.putExtra("issameaudio", false);
            startActivity(intent);
        }
    }

    /**
     * Shows the cast wait dialog and remembers the media type. The tap completes later in
     * onRemoteMediaInvoke unless a key press cancels it.
     */
    private void showWaitCastProcessDlg(String type) {
        mSelectItemType = type;
        mCancelClickItemCastProcess = false;
        String strOK = mActivity.getResources().getString(R.string.connecting);
        mCastProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), strOK, false, new ProgressDlgOnKeyListener());
        mCastProgressHandler.sendEmptyMessage(1);
    }
    /**
     * Cancel flag for the worker in showDMCListDlg, set by GetDMCListProgressDlgOnKeyListener.
     */
    private boolean mCancelClickItemGetDMCListProcess = false;
    private EjectBroadcast ejectBroadcast = new EjectBroadcast();

    /**
     * Waiting dialog handlers: message 1 shows the dialog, message 2 hides it.
     */
    private Handler mCastProgressHandler, mGetDMCListProgressHandler;
    /**
     * Context and server for team folder tasks, built in onCreate.
     */
    private OperationTaskInitInfo mTaskInitInfo = null;
    /**
     * Last team folder operation. Every team do* method returns early while it is RUNNING, so only
     * one runs at a time.
     */
    private TeamFolderOperationAsyncTask mOperationTask = null;
    /**
     * Waiting dialog driven by the team folder callbacks (1 shows, 2 hides), created in onCreate.
     */
    private Handler mLoadingHandler = null;
    /**
     * Built in the constructor. This callback can chain into a GET_SHARE_FOLDER_INFO request that
     * uses mOperationTaskCallback.
     */
    private TeamFolderOperationTaskCallback mOperationTaskIsShareFolderCanBeSharedCallback;
    private TeamFolderOperationTaskCallback mOperationTaskCallback;

    /**
     * Check folder is shareable or not
     */
    private void doIsShareFolderCanBeShared(FileItem currentFileItem) {
        // A request is ignored while an earlier team folder operation is still running.
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        String parentPath = new String(CommonResource.getCurrentFolderPath());
        // The folder is the item's search path (for search results) or the current folder, with
        // the item name appended without a separator: "/Team/" and "Docs" give "/Team/Docs".
        String folderPath = (currentFileItem != null && currentFileItem.getSearchPath() != null && currentFileItem.getSearchPath().length() > 0) ? currentFileItem.getSearchPath() : parentPath;
        folderPath = folderPath + currentFileItem.getName();
        TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder().setFolderPath(folderPath).build();

        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskIsShareFolderCanBeSharedCallback);

        mOperationTask.execute(TeamFolderOperationTaskDefineValue.ActionCode.IS_SHARE_FOLDER_CAN_SHARE);
    }

    /**
     * Get share folder info by file item
     */
    private void doGetShareFolderInfoOperation(FileItem currentFileItem) {
        // Same single-operation guard and path rule as doIsShareFolderCanBeShared.
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        String parentPath = new String(CommonResource.getCurrentFolderPath());
        String folderPath = (currentFileItem != null && currentFileItem.getSearchPath() != null && currentFileItem.getSearchPath().length() > 0) ? currentFileItem.getSearchPath() : parentPath;
        folderPath = folderPath + currentFileItem.getName();
        TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder().setFolderPath(folderPath).build();
        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
        mOperationTask.execute(TeamFolderOperationTaskDefineValue.ActionCode.GET_SHARE_FOLDER_INFO);
    }

    /**
     * Remove share folder and delete folder
     */
    private void doUnshareAndDeleteFolder(final String delDir, final FileItem fileItem) {
        // Ignored while another team folder operation runs.
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // Here the folder path is the item's target path plus its name.
        String folderPath = fileItem.getTargetPath() + fileItem.getName();
        TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder().setFolderPath(folderPath).build();

        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, new TeamFolderOperationTaskCallback() {
            @Override
            public void onPreparing() {
                mLoadingHandler.sendEmptyMessage(1);
            }

            @Override
            public void onCompleted(TeamFolderOperationTaskResult result) {
                mLoadingHandler.sendEmptyMessage(2);
                String folderPath = result.getTeamFolderInfo().getFolderPath();
                // Action result 0 means the unshare worked, and the folder is then deleted through
                // doMultipleDeletion like any other item. Result -17 shows the
                // failed_to_unshare_the_folder toast and deletes nothing.
                if (result.getActionResult() == 0) {
                    try {
                        refreshFlag = true;
                        mNeedRefresh = true;
                        ArrayList<String> delList = new ArrayList<>();
                        delList.add(fileItem.getName());
                        //delete folder
                        ArrayList<String> multiPath = new ArrayList<>();
                        multiPath.add(delDir);
                        ArrayList<String> typeList = new ArrayList<>();
                        typeList.add(fileItem.getType());
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("multiDeletePaths", multiPath);
                        bundle.putStringArrayList("multiDeleteNames", delList);
                        bundle.putStringArrayList("itemTypes", typeList);
                        bundle.putString("display_path", CommonResource.getCurrentExtractFolderPath());
                        BackgroundOperationTask op = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), bundle);
                        op.execute("doMultipleDeletion");
                    } catch (Exception ex) {
                        DebugLog.log(ex);
                    }

                } else if (result.getActionResult() == -17) {
                    String msg = String.format(mActivity.getString(R.string.failed_to_unshare_the_folder), folderPath);
                    QCL_HelperUtil.toastMessage(mActivity, msg, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onCancelled() {
                mLoadingHandler.sendEmptyMessage(2);
            }
        });
        mOperationTask.execute(TeamFolderOperationTaskDefineValue.ActionCode.UNSHARE_TEAM_FOLDER_BY_DIR);
    }

    /**
     * Sets the location from a slash path and loads it. Part 0 (before the leading slash) and
     * "home" are skipped, and ".Qsync" becomes the /home/.Qsync entry shown as "/Qsync":
     * "/home/.Qsync/photos" gives that entry plus "/photos". A path of at most one character
     * clears the list, which means the share root. Loading is skipped while there is no activity.
     */
    void showPath(String path) {
        mRootPath = path;

        if (mRootPath != null && mRootPath.length() > 1) {
            String[] strs = mRootPath.split("/");
            // the "home" segment is skipped
            mLinkedCurrentFolderPath.clear();
            for (int cnt = 1; cnt < strs.length; ++cnt) {
                //if folder name is ".Qsync", use path "/home/.Qsync" with display path "/Qsync"
                if (strs[cnt].equals(".Qsync")) {
                    mLinkedCurrentFolderPath.add(new FolderInfo("/home/.Qsync", "/Qsync", CommonResource.FOLDER_TYPE_QSYNC));
                } else if (strs[cnt].equals("home")) {
                    continue;
                } else {
                    mLinkedCurrentFolderPath.add(new FolderInfo("/" + strs[cnt]));
                }
            }
        } else {
            mLinkedCurrentFolderPath.clear();
        }

        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);

        if (mActivity == null) {
            return;
        }

        getFileListThread(0);
    }

    /**
     * Enters the accepted team folder root under the accepted_team_folder label and lists it with
     * op type 3.
     */
    private void enteringTeamFolder(FileItem fileinfo) {
        mLinkedCurrentFolderPath.add(new FolderInfo("/" + fileinfo.getName(), "/" + getString(R.string.accepted_team_folder), CommonResource.FOLDER_TYPE_QSYNC_TEAM));
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        getFileListThread(3);
    }

    /**
     * Enters /home/.Qsync as a FOLDER_TYPE_QSYNC entry and resets paging before listing it.
     */
    private void enteringQsyncFolder(final FileItem fileItem) {
        mLinkedCurrentFolderPath.add(new FolderInfo("/home/.Qsync", "/Qsync", CommonResource.FOLDER_TYPE_QSYNC));
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        showStart = 0;
        showCount = 500;
        resumePosition = -1;
        getFileListThread(0);
    }

    /**
     * Enters a share root folder by its folder path and lists it with op type 1 (OP_ROOT_LIST), so
     * a cancel finishes the activity and a failed load shows a dialog.
     */
    private void enteringRootFolder(final FileItem fileItem) {
        mLinkedCurrentFolderPath.add(new FolderInfo("/" + fileItem.getFolderPath()));
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        getFileListThread(1);
    }

    @Override
    public void onFileItemClick(AdapterView<?> adapter, View v, int position, long id) {
    }

    @Override
    public boolean onFileItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
        return false;
    }

    private void startLoadingThumbnail() {
    }

    public void requestDefaultFocus() {
    }

    @Override
    protected String getFragmentUniqueID() {
        // Key under which SyncFileManager and the drawer host know this fragment.
        return "NasFileListFragment";
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_nas_file_list;
    }
    /**
     * Current multi-download setup thread, cleared by mMultiDownloadInitializeFinishHandler.
     */
    private Thread multiDownloadInitialThread = null;
    /**
     * Paging task; moreEvent starts a new one only when none is running.
     */
    private AsyncTask<String, Integer, ArrayList<FileItem>> mLoadMoreTask = null;
    /**
     * When true, onPostExecute redraws even if the current folder changed while the task ran.
     */
    private boolean isInTeamFolder = false;

	/**
	 * One named unit of work run by BackgroundOperationTask on its worker thread.
	 */
	public interface doBackgroundOperation {
        public abstract void invoke();
    }

    /**
     * Receives a map of firmware check results.
     */
    public interface FinishFirmwareCheckListener {
        void didFinishFirmwareCheck(HashMap<String, String> checkFwResultMap);
    }

	/**
	 * Runs one named operation from mOperationMap on a worker thread, then updates the list.
	 * doInBackground first acquires a session when the network is up. onPostExecute updates the
	 * drawer, adds the team folder entry and redraws only if mCurrentPath is still current. It
	 * also reloads silently without cache when the list came from cache on a refresh, and reports
	 * errors.
	 */
	private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {

        /**
         * Op types match the fromWhere value given to getFileListThread: 0 standard folder, 1
         * share root list, 2 first folder, 3 team folder root, 4 team folder subfolder.
         */
        public static final int OP_STANDARD = 0;
        public static final int OP_ROOT_LIST = 1;
        public static final int OP_FIRST_FOLDER = 2;
        public static final int OP_TEAM_FOLDER_ROOT_LIST = 3;
        public static final int OP_TEAM_FOLDER_SUB_LIST = 4;
        /**
         * Bundle keys; the callers use the same strings literally.
         */
        public static final String PARAM_ADD_FOLDER = "addFolder";
        public static final String PARAM_DELETE_FILE = "deleteFile";
        public static final String PARAM_DELETE_PATH = "deletePath";
        public static final String PARAM_DISPLAY_PATH = "display_path";
        public static final String PARAM_ITEM_TYPES = "itemTypes";
        public static final String PARAM_MULTI_DELETE_NAMES = "multiDeleteNames";
        public static final String PARAM_MULTI_DELETE_PATHS = "multiDeletePaths";
        public static final String PARAM_RENAME_NEW_FILE = "renameNewFile";
        public static final String PARAM_RENAME_OLD_FILE = "renameOldFile";
        public static final String PARAM_RENAME_PATH = "renamePath";
        /**
         * Values of mErrorCode.
         */
        public static final int SUCCESS = 0;
        public static final int PERMISSION_DENIED = 1;

        /**
         * Folder this task lists. It is compared with the current folder at the end, so a list for
         * a folder the user already left is not drawn.
         */
        private String mCurrentPath = "";
        /**
         * Name passed to execute; onPostExecute checks it for the deletion follow-up.
         */
        private String mInvokeOperation = "";
        /**
         * Hides the progress dialog and the cancel notice. getFileListThread sets it from its
         * _silentMode argument, which getFileListThreadWithoutCache fills with forceUpdate.
         */
        private boolean mSilentMode = false;

        /**
         * Arguments of the operation; null for plain listings.
         */
        private Bundle mBundle = null;
        /**
         * Maps operation names to implementations, built per task in the constructor. An unknown
         * name makes get return null, and the call then fails inside the try block of
         * doInBackground.
         */
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
        /**
         * True when a cached list was used while refreshFlag was set; onPostExecute then starts a
         * silent no-cache reload.
         */
        private boolean mDoListInBackground = false;
        /**
         * List produced by the operation and returned as the task result; null means loading
         * failed or there was no data.
         */
        private ArrayList<FileItem> mTaskFileList = null;
        /**
         * SUCCESS, or PERMISSION_DENIED when an operation's server call answers status 4.
         */
        private int mErrorCode = SUCCESS;
        /**
         * Set in doInBackground when the host's server matches a saved server on host (ignoring
         * case), username, port and SSL.
         */
        private boolean mFoundNas = false;

        /**
         * opType selects cancel and error handling in onPostExecute. refreshListOnly is
         * getFileListThread's _fromOtherApp argument and is passed on to setFileList.
         */
        public BackgroundOperationTask(String path, Bundle bundle, int opType, boolean refreshListOnly) {
            this(path, bundle);
            mOPType = opType;
            mRefreshListOnly = refreshListOnly;
        }

        /**
         * Resets the cancel controller and registers every operation name execute accepts.
         * Thumbnail loading stops while the task runs.
         */
        public BackgroundOperationTask(String path, Bundle bundle) {
            mCommandResult.reset();
            this.mCurrentPath = path;
            this.mBundle = bundle;
            this.mOperationMap.put("doListItemsInCurrentPathNoCache", new doListItemsInCurrentPathNoCache());
            this.mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
            this.mOperationMap.put("doListItemsInTeamFolderRoot", new doListItemsInTeamFolderRoot());
            this.mOperationMap.put("doAddFolderInCurrentPath", new doAddFolderInCurrentPath());
            this.mOperationMap.put("doDeletePath", new doDeletePath());
            this.mOperationMap.put("doRenamePath", new doRenamePath());
            this.mOperationMap.put("doMultipleDeletion", new doMultipleDeletion());
            stopLoadingThumbnail();
        }

        /**
         * Name of a folder just created, so onPostExecute can look it up in the reloaded list.
         */
        private String mCreateNewFolderNameTemp = "";
        /**
         * True when the list came from the cache file rather than the server.
         */
        private boolean mListDataFromCache = false;
        /**
         * True when the list is final and not about to be replaced by a background reload; passed
         * to setFileList.
         */
        private boolean mNeedRefreshTransIcon = false;
        private boolean mRefreshListOnly = false;
        private int mOPType = 0;
        /**
         * Cancel token shared with the ListController calls. doCancel cancels it, and
         * onPostExecute checks it to choose between the cancelled and the load error notice.
         */
        private QBW_CommandResultController mCommandResult = new QBW_CommandResultController();
        /**
         * Lists the current folder, preferring the cache file. Online, a pending filter runs a
         * search instead. An empty cache, or one that parses to an empty list, is replaced by a
         * server fetch; a usable cache under refreshFlag is shown first and fetched again in
         * background. Offline only the cache is used, or null when there is none.
         */
        private class doListItemsInCurrentPath implements doBackgroundOperation{
            @Override
            public void invoke(){
                mCommandResult.reset();
                QCL_Server server = ((IServer)mActivity).getServer();
                // Cached list data of the current folder, empty when nothing is cached
                String serverHostURL;
                // The share root is cached under the key "root" rather than "/" or an empty path.
                if (!mCurrentPath.equals("/") && !mCurrentPath.equals("")) {
                    serverHostURL = FileController.read(server, mCurrentPath, mActivity);
                } else {
                    serverHostURL = FileController.read(server, "root", mActivity);
                }
                String filePath = mCurrentPath;
                SharedPreferences mPreference = mActivity.getSharedPreferences("qsync_preferences", 0);
                // Sort type and direction default to 0 until sortingTypeChanged stores a choice.
                int sortingType = mPreference.getInt("file_list_sorting_type", 0);
                int direction = mPreference.getInt("file_list_sorting_direction", 0);
                boolean isConnected = QCL_NetworkCheck.networkIsAvailable(getActivity());
                if(isConnected) {
                    // The search replaces one folder listing. FilterList and filter_key are
                    // cleared so the next listing is a plain folder list, and mAtSearchResult
                    // marks this result.
                    if(FilterList){
                        mTaskFileList = ListController.search(session, mActivity, CommonResource.getCurrentFolderPath(), CommonResource.getCurrentFolderDisplayPath(), filter_key, sortingType, direction, mCommandResult);
                        FilterList = false;
                        filter_key = "";
                        mAtSearchResult = true;
                        mDoListInBackground = false;
                    } else {
                        mAtSearchResult = false;
                        if (serverHostURL.toString().equals("")) {
                            parseDataFromNas(filePath, sortingType, direction);
                        } else {
                            parseListDataFromCache(serverHostURL, filePath, mPreference);
                            // A cache that parses to null is not fetched again here; with
                            // refreshFlag set it still leads to the background reload.
                            if (mTaskFileList!=null && mTaskFileList.size() == 0){
                                parseDataFromNas(filePath, sortingType, direction);
                            } else if (refreshFlag){
                                mDoListInBackground = true;
                            }
                        }
                    }
                } else {
                    // Offline: one toast after 1 s. The search marker is cleared because no search
                    // ran.
                    mAtSearchResult = false;
                    noNetworkHandler.removeMessages(0);
                    noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                    if (serverHostURL.toString().equals("")) {
                        mTaskFileList = null;
                    } else {
                        parseListDataFromCache(serverHostURL, filePath, mPreference);
                    }
                }
                // Transfer icons refresh only when no background reload will replace this list.
                mNeedRefreshTransIcon = !mDoListInBackground;
            }
            /**
             * Fetches from the server. Inside a folder it takes the first page, items 0 to
             * showCount, in the saved sort order; at the share root it takes the root folder list.
             * The result is fresh, so refreshFlag is cleared.
             */
            private void parseDataFromNas(String filePath, int sortingType, int direction) {
                if (mLinkedCurrentFolderPath.size() > 0) {
                    mTaskFileList = ListController.getFileListInFolder(mActivity, session, filePath,
                            CommonResource.getCurrentFolderDisplayPath(), 0, showCount, new long[]{0}, serverRequestFailedHandler, true, sortingType, direction, mOnFileListInFolderErrorListener, mCommandResult);
                } else {
                    mTaskFileList = ListController.getShareRootFolderList(session, mActivity, serverRequestFailedHandler, true);
                }
                mListDataFromCache = false;
                mDoListInBackground = false;
                refreshFlag = false;
            }

            /**
             * Builds the list from the cache text. Hidden files follow the "show_hidden_files"
             * preference (1 shown, 0 hidden). At the root the cache holds the root list, which is
             * merged with the paired syncing folders; inside a folder CacheParse.parse builds the
             * items. The paging total becomes the cached item count.
             */
            private void parseListDataFromCache(String serverHostURL, String filePath, SharedPreferences mPreference){
                boolean isShowHiddenFile = mPreference.getBoolean("show_hidden_files", false);
                int isHiddenFile;
                if (isShowHiddenFile)
                    isHiddenFile = 1;
                else
                    isHiddenFile=0;
                 if (mLinkedCurrentFolderPath.size() == 0) {
                     ArrayList<FileItem> list = ListController.JSONParser.parseFileListRoot(serverHostURL);
                     mTaskFileList = ListController.getPairedSyncingFolderList(mActivity, mServer, list, true);
                 } else {
                     mTaskFileList = CacheParse.parse(serverHostURL, isHiddenFile, filePath, CommonResource.getCurrentFolderDisplayPath(), session);
                }
                 setTotal(mTaskFileList!=null?mTaskFileList.size():0);
                 mListDataFromCache = true;
                 // When we obtain list data from cache, we have to check qsync_sid for toGo folder.
                 if((filePath.equals("/") || filePath.equals("")) && session.isToGoBox() && session.getQsyncSid() != null && session.getQsyncSid().length() > 0){
                     AuthController authController = new AuthController(mActivity);
                     authController.verifyQsyncSid(session, new QBW_CommandResultController());
                 }
            }
        }

        /**
         * Lists the folder straight from the server. For op type 4 the "/.Qtf_TeamFolder" part is
         * removed, so "/home/.Qsync/.Qtf_TeamFolder/X" is requested as "/home/.Qsync/X". Offline
         * it only queues the toast and leaves mTaskFileList unset.
         */
        private class doListItemsInCurrentPathNoCache implements doBackgroundOperation{
            @Override
            public void invoke(){
                mCommandResult.reset();
                boolean isConnected = QCL_NetworkCheck.networkIsAvailable(getActivity());
                if(isConnected){
                    String filePath = mOPType == 4 ? mCurrentPath.replace("/.Qtf_TeamFolder", ""): mCurrentPath;
                    if(FilterList){
                        int sortingType = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_type", 0);
                        int direction = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_direction", 0);
                        mTaskFileList = ListController.search(session, mActivity, CommonResource.getCurrentFolderPath(), CommonResource.getCurrentFolderDisplayPath(), filter_key, sortingType, direction, mCommandResult);
                        FilterList = false;
                        filter_key = "";
                        mAtSearchResult = true;
                        mDoListInBackground = false;
                    }else{
                        mAtSearchResult = false;
                        if (mLinkedCurrentFolderPath.size() > 0) {
                            int sortingType = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_type", 0);
                            int direction = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_direction", 0);
                            mTaskFileList = ListController.getFileListInFolder(mActivity, session, filePath,
                                    CommonResource.getCurrentFolderDisplayPath(), 0, showCount, new long[]{0}, serverRequestFailedHandler, true, sortingType, direction, mOnFileListInFolderErrorListener, mCommandResult);
                        } else {
                            mTaskFileList = ListController.getShareRootFolderList(session, mActivity, serverRequestFailedHandler, true);
                            // The root list is also stored as the search path list.
                            CommonResource.setSearchPathList(mTaskFileList);
                        }
                    }
                    // A server result is final, so the transfer icons refresh.
                    mNeedRefreshTransIcon = true;
                }
                else{
                    noNetworkHandler.removeMessages(0);
                    noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }


		/**
		 * Reads the Bundle keys multiDeletePaths, multiDeleteNames, itemTypes and display_path.
		 * Names are grouped by their path, and each group is deleted under that path; paths and
		 * itemTypes must line up index by index with multiDeleteNames. With an empty path list
		 * nothing is deleted, and the list is refreshed.
		 */
		private class doMultipleDeletion implements doBackgroundOperation {
			@Override
			public void invoke() {
				try {
					// Without a Bundle nothing is deleted and no refresh runs.
					if (BackgroundOperationTask.this.mBundle != null) {
						ArrayList<String> allPaths = BackgroundOperationTask.this.mBundle.getStringArrayList("multiDeletePaths");
						ArrayList<String> allNames = BackgroundOperationTask.this.mBundle.getStringArrayList("multiDeleteNames");
						ArrayList<String> allTypes = BackgroundOperationTask.this.mBundle.getStringArrayList("itemTypes");
						String displayPath = BackgroundOperationTask.this.mBundle.getString("display_path");
						// Search results may come from several folders: each folder's names are
						// deleted under that folder.
						for (String deletePath : new LinkedHashSet<String>(allPaths)) {
						ArrayList<String> multiDeletePaths = new ArrayList<String>();
						ArrayList<String> multiDeleteNames = new ArrayList<String>();
						ArrayList<String> itemTypes = new ArrayList<String>();
						// Picks the names belonging to this path: paths [A, B, A] with names [x,
						// y, z] give [x, z] for A and [y] for B, and itemTypes is filtered the
						// same way.
						for (int i = 0; i < allPaths.size(); i++) {
							if (deletePath.equals(allPaths.get(i))) {
								multiDeletePaths.add(deletePath);
								multiDeleteNames.add(allNames.get(i));
								itemTypes.add(allTypes.get(i));
							}
						}

						NasDaemonTaskState state = new NasDaemonTaskState();

						// Every entry of the group has the same path, so the first one is used for
						// the call.
						state = ListController.multiDelete(getContext(), session, multiDeletePaths.get(0), multiDeleteNames, multiDeleteNames.size(), serverRequestFailedHandler);

						// Status 4 sets PERMISSION_DENIED, and onPostExecute then shows a
						// permission toast. Other statuses than 4, 1 and 6 get no follow-up for
						// the group.
						if (state.getStatus() == 4) {
							BackgroundOperationTask.this.mErrorCode = 1;
						} else if (state.getStatus() == 1 || state.getStatus() == 6) {
							// remove cached listing of the delete path
							CacheParse.deleteCache(NasFileListFragment.this.mActivity.getCacheDir() + "/" + URLEncoder.encode(deletePath, "UTF-8"));

							// Registers the server-side deletion with BackgroundTaskManager and
							// starts status updates, which mDeleteStatusListener logs.
							BackgroundDeleteTask bgTask = new BackgroundDeleteTask.Builder()
									.setContext(getContext())
									.setSession(session)
									.setStartTime(QCL_HelperUtil.getDateTimeNow())
									.setPid(state.getPid())
									.setSource(deletePath)
									.setFileList(multiDeleteNames)
									.build();

							BackgroundTaskManager.getInstance().add(bgTask);
							BackgroundTaskManager.getInstance().setStatusUpdateListener(NasFileListFragment.this.mDeleteStatusListener, true);
							BackgroundTaskManager.getInstance().startUpdateStatus();

							// for offline
							QCL_Server qclServer = session.getServer();
							SyncFileManager sfManager = SyncFileManager.getInstance(NasFileListFragment.this.mActivity);
							TransferManager transferManager = TransferManager.getInstance();

							int size = multiDeleteNames.size();
							// Inside a folder-sync remote folder each deleted item also queues a
							// DELETE_AT_LOCAL sync-download, so the local copy goes too. A folder
							// is described by SyncUtils.formatDir(SyncUtils.formatPath(deletePath,
							// name)) with an empty name, and a file by deletePath and its name.
							// Elsewhere the group's offline copies are cancelled instead.
							boolean isFolderSyncRemoteFolder = FolderSyncPairManager.getInstance(getContext()).isFolderSyncRemoteFolder(qclServer.getUniqueID(), deletePath);
							if (isFolderSyncRemoteFolder) {
								for (int i = 0; i < size; ++i) {
									String fileName = multiDeleteNames.get(i);

									SyncProcessHelper.getInstance(NasFileListFragment.this.mActivity).removeOfflineFileInfo(false, deletePath, fileName, qclServer, false);
									SyncProcessHelper.getInstance(NasFileListFragment.this.mActivity).removeSyncedViewInfo(deletePath, fileName, qclServer);

									FileItem fileItem = new FileItem();
									fileItem.setServerUniqueId(qclServer.getUniqueID());
									String type = itemTypes.get(i);

									String path = deletePath;
									if (CommonResource.isFolderType(type)) {
										path = SyncUtils.formatDir(SyncUtils.formatPath(deletePath, fileName));
										fileItem.setTargetPathAndDisplayPath(path, displayPath);
										fileItem.setName("");
									} else {
										path = SyncUtils.formatPath(deletePath, fileName);
										fileItem.setTargetPathAndDisplayPath(deletePath, displayPath);
										fileItem.setName(fileName);
									}
									fileItem.setType(type);
									fileItem.setSize("0");
									fileItem.setTime(String.valueOf(System.currentTimeMillis()));

									DebugLog.log("[SYNC] - doMultipleDeletion, path:" + path + fileName);
									sfManager.uploadFileToRemoteFolderSyncDirectory("doMultipleDeletion_NasFileList", transferManager, qclServer, path, fileItem,
											TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL);
								}
							} else {
								// parse path list and file name list to create list of file item
								SyncFileManager.getInstance(NasFileListFragment.this.mActivity).doCancelMultipleOffline(multiDeletePaths, multiDeleteNames, itemTypes, qclServer, size);

							}
						}
						}
						// Refresh current path list
						mOperationMap.get("doListItemsInCurrentPath").invoke();
					}
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		}

		/**
		 * Renames one item on the server, then updates local copies. Folder paths are formatted
		 * with SyncUtils.formatDir, file paths are not. The folder-sync check is made before the
		 * rename, on the folder itself for a folder and on the parent renamePath for a file.
		 * Afterwards the worker waits 3 s, lists the folder again and shows a toast on failure.
		 */
		private class doRenamePath implements doBackgroundOperation {
			@Override
			public void invoke() {
				try {
					if (BackgroundOperationTask.this.mBundle != null) {
						String renamePath = BackgroundOperationTask.this.mBundle.getString("renamePath");
						String oldName = BackgroundOperationTask.this.mBundle.getString("renameOldFile");
						String newName = BackgroundOperationTask.this.mBundle.getString("renameNewFile");
						String itemType = BackgroundOperationTask.this.mBundle.getString("itemTypes");
						boolean bFolder = CommonResource.isFolderType(itemType);

						QCL_Server qclServer = session.getServer();

						// If any Bundle value is missing, the whole operation is skipped, refresh
						// included.
						if (renamePath != null && oldName != null && newName != null) {
							String oldPath;
							String newPath;

							if (bFolder) {
								oldPath = SyncUtils.formatDir(SyncUtils.formatPath(renamePath, oldName));
								newPath = SyncUtils.formatDir(SyncUtils.formatPath(renamePath, newName));
							} else {
								oldPath = SyncUtils.formatPath(renamePath, oldName);
								newPath = SyncUtils.formatPath(renamePath, newName);
							}

							String targetFilePath = bFolder ? oldPath : renamePath;
							boolean isHandlePush2FolderSyncPath = SyncFileManager.getInstance(NasFileListFragment.this.mActivity).shouldHandleLocalEventToRemoteFolderSyncDirectory(qclServer, targetFilePath);

							// Only result 1 counts as success. 4 is reported as permission denied,
							// and any other value as a failed rename.
							int result = ListController.rename(session, renamePath, oldName, newName, serverRequestFailedHandler);
							if (result == 1) {
								// sync file
								if (isHandlePush2FolderSyncPath) {
									// Folder-sync paths record a rename event with the old and new
									// paths in the sync event log.
									qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(bFolder, FolderSyncManager.EVENT_ACTION_RENAME, oldPath, newPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);

									data.setRemoteLogId();
									FolderSyncManager.getInstance(NasFileListFragment.this.mActivity).insertEventLogToDb("NasFileList.doRenamePath", data, qclServer.getUniqueID());
								} else {
									// Otherwise an existing offline copy is renamed locally. The
									// returned path is empty when there is no copy, and then no
									// update-center entry is written.
									String offlineFilePath;
									if (bFolder) {
										offlineFilePath = SyncFileManager.getInstance(NasFileListFragment.this.mActivity).renameOfflineFolder(renamePath, oldName, newName, qclServer);
									} else {
										offlineFilePath = SyncFileManager.getInstance(NasFileListFragment.this.mActivity).renameOfflineFile(renamePath, oldName, newName, qclServer);
									}

									// file item
									FileItem fileItem = FileItem.newFileItem(bFolder, offlineFilePath, SyncUtils.formatPath(bFolder, renamePath, newName));
									fileItem.setServerUniqueId(session.getServer().getUniqueID());
									// The size is read from the local copy when it exists, and
									// folders keep "0".
									QCL_File offline = new QCL_File(NasFileListFragment.this.mActivity, offlineFilePath);
									if (offline.exists()) {
										long length = offline.length();
										String size = bFolder ? "0" : String.valueOf(length);
										fileItem.setSize(size);
									}

									if(!offlineFilePath.isEmpty()) {
										FileUpdateCenterFragment.LogDisplayAction rAction = fileItem.isFolderType() ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_RENAMED : FileUpdateCenterFragment.LogDisplayAction.FILE_RENAMED;
										TransferExTask.insertLogToFileUpdateCenter(NasFileListFragment.this.mActivity,
												TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, // type code
												fileItem,
												qclServer,
												2, // status
												TransferStatusDefineValue.ActionTodo.RENAME, // action
												rAction.ordinal(), // log type
												TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal(), // sync type
												null);
									}
								}
							}

							// Blocks the worker for 3 s before the folder is listed again.
							Thread.sleep(3000);

							// Refresh current path list
							mOperationMap.get("doListItemsInCurrentPath").invoke();

							// Show a toast when the rename did not succeed
							int status = result;
							NasFileListFragment.this.mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (NasFileListFragment.this.mActivity != null && !NasFileListFragment.this.mActivity.isDestroyed()) {
										if (status == 4) {
											Toast.makeText(NasFileListFragment.this.mActivity, getString(R.string.str_permission_denied), Toast.LENGTH_LONG).show();
										} else if (status != 1) {
											Toast.makeText(NasFileListFragment.this.mActivity, getString(R.string.qcl_fail_to_rename), Toast.LENGTH_LONG).show();
										}
									}
								}
							});
						}
					}
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		}

		@Deprecated
		private class doDeletePath implements doBackgroundOperation {
			@Override
			public void invoke() {
				try {
					if (BackgroundOperationTask.this.mBundle != null) {
						String deletePath = BackgroundOperationTask.this.mBundle.getString("deletePath");
						String deleteFile = BackgroundOperationTask.this.mBundle.getString("deleteFile");

						if (deletePath != null && deleteFile != null) {
							NasDaemonTaskState state = ListController.deletePath(session, deletePath, deleteFile, serverRequestFailedHandler);

							if (state.getStatus() == 1 || state.getStatus() == 6) {
								ArrayList<String> fileList = new ArrayList<String>();
								fileList.add(deleteFile);

								BackgroundDeleteTask bgTask = new BackgroundDeleteTask.Builder()
										.setContext(getContext())
										.setSession(session)
										.setStartTime(QCL_HelperUtil.getDateTimeNow())
										.setPid(state.getPid())
										.setSource(deletePath)
										.setFileList(fileList)
										.setState(state)
										.build();

								BackgroundTaskManager.getInstance().add(bgTask);

								// remove cached listing of the delete path
								CacheParse.deleteCache(NasFileListFragment.this.mActivity.getCacheDir()+"/"+ URLEncoder.encode(deletePath, "UTF-8"));

								QCL_Server qclServer = session.getServer();

								// for offline
								SyncProcessHelper.getInstance(NasFileListFragment.this.mActivity).removeOfflineFileInfo(true, deletePath, deleteFile, qclServer, true);
								SyncProcessHelper.getInstance(NasFileListFragment.this.mActivity).removeSyncedViewInfo(deletePath, deleteFile, qclServer);

								// Refresh current path list
								mOperationMap.get("doListItemsInCurrentPath").invoke();
							}
						}
					}
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		}

		/**
		 * Creates newFolder in the current folder, then refreshes. Result 2 or 33 shows the
		 * file-exists toast, 4 sets PERMISSION_DENIED, 9 shows the quota toast and 46 the
		 * storage-permission toast. Result 1 lets a folder-sync folder create the directory
		 * locally too. The name is kept in mCreateNewFolderNameTemp for the later lookup.
		 */
		private class doAddFolderInCurrentPath implements doBackgroundOperation {
			@Override
			public void invoke() {
				if (BackgroundOperationTask.this.mBundle != null) {
					String newFolder = BackgroundOperationTask.this.mBundle.getString("addFolder");
					String displayPath = BackgroundOperationTask.this.mBundle.getString("display_path");
					BackgroundOperationTask.this.mCreateNewFolderNameTemp = newFolder;

					// An empty or missing name creates nothing and skips the refresh.
					if (newFolder != null && !newFolder.equals("")) {
						String sharedFolder = CommonResource.getCurrentFolderPath();
						int result = ListController.addFolder(session, sharedFolder, newFolder, serverRequestFailedHandler);

						if (result == 2 || result == 33) {
							pathExistsHandler.sendEmptyMessage(0);
						} else if (result == 4) {
							BackgroundOperationTask.this.mErrorCode = 1;
						} else if (result == 9) {
							mQuotaLimitExceededHandler.sendEmptyMessage(0);
						} else if(result == 46) {
							mReadDeleableHandler.sendEmptyMessage(0);
						} else if(result == 1 || result == 2) {
							// sync file
							SyncFileManager sfManager = SyncFileManager.getInstance(NasFileListFragment.this.mActivity);
							QCL_Server qclServer = NasFileListFragment.this.session != null ? NasFileListFragment.this.session.getServer() : null;
							TransferManager transferManager = TransferManager.getInstance();

							FileItem fileItem = new FileItem();
							fileItem.setType(CommonResource.FOLDER_TYPE);
							fileItem.setServerUniqueId(qclServer.getUniqueID());
							fileItem.setTargetPathAndDisplayPath(SyncUtils.formatDir(SyncUtils.formatPath(sharedFolder, newFolder)), displayPath);
							fileItem.setSize("0");
							fileItem.setName("");
							fileItem.setTime(String.valueOf(System.currentTimeMillis()));

							// Only folders under a folder-sync remote path queue a MKDIR_AT_LOCAL
							// sync-download.
							boolean isPush2FolderSyncPath = sfManager.shouldHandleLocalEventToRemoteFolderSyncDirectory(qclServer, fileItem.getTargetPath());
							if (isPush2FolderSyncPath) {
								sfManager.uploadFileToRemoteFolderSyncDirectory("addFolder", transferManager, qclServer, sharedFolder, fileItem, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, TransferStatusDefineValue.ActionTodo.MKDIR_AT_LOCAL);
							}
						}
						// Refresh current path list
						mOperationMap.get("doListItemsInCurrentPath").invoke();
					}
				}
			}
		}

		/**
		 * Lists the session's accepted team folders and saves them to preferences under the server
		 * id. Offline it returns a null list after queueing the toast; without a valid session the
		 * list stays unset.
		 */
		private class doListItemsInTeamFolderRoot implements doBackgroundOperation {
			@Override
			public void invoke() {
				if(!QCL_NetworkCheck.networkIsAvailable(getActivity())){
					mTaskFileList = null;
					noNetworkHandler.removeMessages(0);
					noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
					return;
				}

				if (refreshFlag || "".toString().equals("")) {
					if (session != null && session.isValid()) {
						mTaskFileList = TeamFolderManager.getInstance().getAcceptTeamFolderList(getActivity(), session, CommonResource.getCurrentFolderPath(), mCommandResult);
						TeamFolderManager.getInstance().updateAcceptTeamFolderPref(getActivity(),session.getServer().getUniqueID(), mTaskFileList);
					}
					if (mTaskFileList != null) {
						NasFileListFragment.setTotal(mTaskFileList.size());
					}
				}
			}
		}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Does nothing once the fragment is detached. If the progress dialog cannot be shown,
            // the task cancels itself.
            if(mActivity == null || !isAdded()){
                return;
            }
            try {
                if (!mSilentMode) {
                    showProgressDialog(true, false, true, null);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... params) {
            // A detached fragment gets the unset list back without any work.
            if(mActivity == null || !isAdded()){
                return mTaskFileList;
            }
            mInvokeOperation = params[0];
            try{
                if(params[0] != null) {
                    // One controller is reused across tasks and reset before each run.
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    // A fresh session for the host's server is acquired before the operation, only
                    // when the network is up.
                    if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == true) {
                        session = SessionManager.getSingletonObject().acquireSession(((IServer) mActivity).getServer(), mCommandResultController);
                    }

                    mOperationMap.get(params[0]).invoke();
                    // After a BROWSE_FOLDER request the saved servers are searched for this one,
                    // so onPostExecute can decide whether to offer adding it.
                    if (mConfirmAddServer) {
                        // Check if NAS server is added already.
                        QBW_ServerController serverController = new QBW_ServerController(mActivity);
                        ArrayList<QCL_Server> serverList = serverController.getServerList();
                        QCL_Server newServer = ((IServer) mActivity).getServer();
                        Iterator iterator = serverList.iterator();

                        while(iterator.hasNext()) {
                            QCL_Server oldServer = (QCL_Server)iterator.next();
                            // A saved server matches only if its host (ignoring case), username,
                            // port and SSL prefix are all equal.
                            if (oldServer.getHost().compareToIgnoreCase(newServer.getHost()) != 0 || oldServer.getUsername().compareTo(newServer.getUsername()) != 0 || oldServer.getPort().compareTo(newServer.getPort()) != 0 || oldServer.getSSL().compareTo(newServer.getSSL()) != 0) {
                                continue;
                            }

                            mFoundNas = true;
                            break;
                        }
                    }
                }
            }catch (Exception e){
                DebugLog.log(e);
            }

            return mTaskFileList;
        }

        private void doCancel() {
            DebugLog.log("onCancelled, @onCancelled");
            mCommandResult.cancel();
        }


        @Override
        protected void onCancelled() {
            try {
                // A non-silent task for the shown folder empties both lists and shows the
                // cancelled notice. The progress dialog closes for non-silent tasks, and
                // refreshFlag is cleared in every case.
                if (mSilentMode == false) {
                    if (mCurrentPath.equals(CommonResource.getCurrentFolderPath())) {
                        if ((mTaskFileList != null) && (mTaskFileList.size() > 0)) {
                            mTaskFileList.clear();
                        }

                        if (mFileList!= null)
                            mFileList.clear();
                        initCancelledNoticeView();
                    }
                    showProgressDialog(false, true, true, null);
                }
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }
            refreshFlag = false;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> result) {
            super.onPostExecute(result);
            // A detached fragment ignores the result.
            if(mActivity == null || !isAdded()){
                return;
            }

            // At the share root the result also feeds the drawer's remote sync folder list and
            // FolderSyncActivity, which the host must be. One level deep, the drawer selects the
            // entry with the folder's display name.
            if(CommonResource.getCurrentFolderPathLinkedList().size() == 0){
                // Root Path: refresh drawer to update folders
                if(result != null) {
                    ((IDrawerSetInfo) mActivity).setDrawerRemoteSyncFolder(result, true);
                    ((FolderSyncActivity)mActivity).setRemoteRootfileList(result);
                }
            } else if(CommonResource.getCurrentFolderPathLinkedList().size() == 1){
                String curItemDispName = CommonResource.getCurrentFolderPathLinkedList().get(0).getDisplayName();
                if(curItemDispName != null){
                    ((IDrawerSetInfo)mActivity).selectMenuItem(curItemDispName,null);
                }
            }
            String currentFolderPath = CommonResource.getCurrentFolderPath();
            Boolean useQsyncClustor = SyncUtils.isUseQsyncClustor(mServer.getQsyncVersion());
            // Servers using the cluster version get a synthetic "/.Qtf_TeamFolder" entry at index
            // 0 of /home/.Qsync, unless a new filter is pending.
            if (null != result && useQsyncClustor && currentFolderPath.equals(SyncUtils.formatDir("/home/.Qsync")) && !FilterList) {
                result.add(0, new FileItem(".Qtf_TeamFolder", "", "", "/home/.Qsync", "", true, CommonResource.FOLDER_TYPE_QSYNC_TEAM));
            }
            try {
                // A cancelled root or first-folder listing leaves the screen by finishing the
                // activity.
                if (isCancelled() == true) {
                    if ((mOPType == OP_ROOT_LIST) || (mOPType == OP_FIRST_FOLDER)) {
                        mActivity.finish();
                    }
                    return;
                }

                // The global file list is replaced even if the folder changed; the drawing below
                // happens only for the current folder.
                CommonResource.setFileList(result);
                if ((mCurrentPath.equals(CommonResource.getCurrentFolderPath()) || isInTeamFolder)) {
                    initViewComponents();

                    // A null list means failure: a cancelled command shows the cancelled notice,
                    // anything else the load error notice.
                    if (result == null) {
                        if(mCommandResult.isCancelled()){
                            initCancelledNoticeView();
                        } else{
                            initNetworkErrorNoticeView();
                        }
                    } else if (result.size() > 0) {
                        ((IDrawerSetInfo) mActivity).setServerAccount(session);
                        if (mOPType == OP_ROOT_LIST) {
                            ((IDrawerSetInfo) mActivity).setServerName(mServer.getInternalModelName());
                        }

                        int mTaskFileListSize = 0;
                        if(mTaskFileList != null){
                            mTaskFileListSize = mTaskFileList.size();
                        }
                        // The task list size is passed as eventType; any value above 0 makes
                        // setFileList rebuild the folder view and start the offline refresh.
                        setFileList(result, mTaskFileListSize, mNeedRefreshTransIcon, mListDataFromCache, mRefreshListOnly);

                        // Looks up the folder just created among the folder entries; a miss is
                        // only logged.
                        getItemPositionInFileList(result, CommonResource.FOLDER_TYPE, mCreateNewFolderNameTemp);
                    } else {
                        initNoFileNoticeView();
                        // An empty folder shows the no-files notice and still runs the quick sync.
                        startQuickSync(this.getClass(), false, mAtSearchResult, currentPath, result, true, ((IServer) mActivity).getServer(), session, mRefreshListOnly, mNeedRefreshTransIcon, mListDataFromCache, mThreadCallback);
                    }
                    refreshFlag = false;
                    // The count and the menu are left alone during a selection, and the menu also
                    // stays unchanged in search mode.
                    if(mActionMode == null) {
                        mFileCount = (result == null) ? 0 : result.size();
                    }
                    if (mActionMode == null && !mInSearchMode) {
                        mActivity.invalidateOptionsMenu();
                    }
                }
                // The cached list is on screen. A no-cache listing with the same op type now runs
                // silently and replaces it.
                if (mDoListInBackground) {
                    if (mBackgroundTask != null) {
                        mBackgroundTask.cancel(true);
                        mBackgroundTask = null;
                    }
                    getFileListThreadWithoutCache(mOPType, true);
                }

                if (!mSilentMode) {
                    showProgressDialog(false, true, true, null);
                    // After a BROWSE_FOLDER request, offers to save the server when no saved
                    // server matched it.
                    if (mConfirmAddServer) {
                        mConfirmAddServer = false;
                        if (!mFoundNas) {
                            showConfirmAddServerDialog();
                        }
                    }
                }
                // Share root listings report a permission denial or a failed load in a dialog;
                // other listings report only a permission denial.
                if (mOPType == OP_ROOT_LIST) {
                    if ((mErrorCode == PERMISSION_DENIED) || (result == null)) {
                        QBU_MessageDialog.show(mActivity, R.string.warning, (mErrorCode == PERMISSION_DENIED) ? R.string.str_permission_denied : R.string.str_there_was_an_error_loading_the_current_folder, R.string.ok, new QBU_MessageDialog.onClickPositiveButtonListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                } else {
                    if (mErrorCode == PERMISSION_DENIED) {
                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_permission_denied);
                    }
                }

                // Replays a pending BROWSE_FOLDER path. The segments become the current location
                // and are cleared so this runs once, then the target folder loads with op type 0.
                if((mQgetDownloadFolderPath != null )&&(mQgetDownloadFolderPath.size()>0)) {
                    mDoRootList = false;
                    mLinkedCurrentFolderPath.clear();
                    for (int i = 0; i < mQgetDownloadFolderPath.size(); i++) {
                        mLinkedCurrentFolderPath.add(new FolderInfo(mQgetDownloadFolderPath.get(i)));
                    }
                    mQgetDownloadFolderPath.clear();
                    CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
                    getFileListThread(0);
                }

                // After a deletion, a permission denial shows a toast; otherwise the background
                // task list opens so the user can follow progress.
                if (mInvokeOperation.equals("doMultipleDeletion") == true) {
                    if (mErrorCode == PERMISSION_DENIED) {
                        Toast.makeText(mActivity, R.string.qcl_folder_permission_denied, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(mActivity, BackgroundTaskListActivity.class);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Loads the next page of up to 500 items starting at mStart and appends it. Names already in
     * mFileList are dropped: with 500 loaded and a page of 500 where 2 names repeat, 498 are
     * appended. The append runs on the UI thread from doInBackground, and onPostExecute ignores
     * the result when the user has left the folder.
     */
    private class BackgroundGetMoreFileTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        private String mCurrentPath = "";
        private ArrayList<FileItem> mTaskFileList = null;
        private int mStart = 0;
        private int mCount = 500;

        public BackgroundGetMoreFileTask(String currentPath, int start){
            this.mCurrentPath = currentPath;
            mStart = start;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The footer shows "loading" and takes no clicks until updateFileListLayout or
            // onCancelled restores it.
            mNumberofFiles.setText(getString(R.string.loading));
            mNumberofFiles.setOnClickListener(null);
            mNumberofFiles.setFocusable(false);
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... params) {
            // At the share root there is no paging, and null is returned.
            if (mLinkedCurrentFolderPath.size() > 0) {
                int sortingType = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_type", 0);
                int direction = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_direction", 0);
                mTaskFileList = ListController.getFileListInFolder(mActivity, session, mCurrentPath,
                        CommonResource.getCurrentFolderDisplayPath(), mStart, mCount, new long[]{0}, serverRequestFailedHandler, true, sortingType, direction, mOnFileListInFolderErrorListener, null);

                int tempListSize = mTaskFileList != null ? mTaskFileList.size() : 0;
                int OldSize = mFileList.size();
                ArrayList<FileItem> duplicateList = new ArrayList<>();

                if(tempListSize > 0){
                    for (int i = 0; i < tempListSize; i++) {
                        // Every new name is compared with every loaded name, so the cost grows
                        // with both list sizes.
                        for (int j = 0; j < OldSize; j++) {
                            if (mTaskFileList.get(i).getName().equals(mFileList.get(j).getName())) {
                                duplicateList.add(mTaskFileList.get(i));
                                break;
                            }
                        }
                    }

                    if(duplicateList.size() > 0){
                        mTaskFileList.removeAll(duplicateList);
                    }
                }

                if(mTaskFileList != null) {
                    final int listSise = mTaskFileList.size();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mFileList != null){
                                if(listSise>0) {
                                    mFileList.addAll(mTaskFileList);
                                }
                                // eventType is the appended count; 0 leaves the folder view
                                // unchanged.
                                setFileList(mFileList, listSise, true, false, false);
                            }
                        }
                    });
                }
            }

            return mTaskFileList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> result) {
            super.onPostExecute(result);
            if(mCurrentPath.equals(CommonResource.getCurrentFolderPath()) != true){
                return;
            }
            // A non-empty page republishes the global list. An empty page only recounts folders
            // and files to rewrite the footer, which drops the "more" link once totalItem is
            // reached.
            if(result!=null && result.size()>0){
                CommonResource.setFileList(mFileList);
            }else{
                if(mFileList!=null && mFileList.size()>0) {
                    int folderNumber = 0;
                    int fileNumber = 0;
                    for (FileItem fileItem : mFileList) {
                        if (CommonResource.isFolderType(fileItem.getType())) {
                            folderNumber++;
                        } else {
                            fileNumber++;
                        }
                    }
                    updateFileListLayout(folderNumber, fileNumber);
                }
            }
            if(mActivity != null) {
                mFileCount = mFileList != null ? mFileList.size() : 0;
                mActivity.invalidateOptionsMenu();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Restores the "more" link: showStart 500, showCount 500 and totalItem 1200 give
            // "1000/1200, " followed by the menu_more label.
            mNumberofFiles.setText((showStart + showCount) + "/" + totalItem + ", " + getString(R.string.menu_more));
            mNumberofFiles.setOnClickListener(moreEvent);
            mNumberofFiles.setFocusable(true);
        }
    }
    /**
     * Folder used by the document folder permission request (request code 100).
     */
    private String mChooseFolder = "";
    private MimeTypes mMimeTypes;

    /**
     * True between enterSearchMode and exitSearchMode; the back key leaves search mode first.
     */
    private boolean mInSearchMode = false;

    /**
     * Open-progress dialog and its views. singleEvent rebuilds them for each tap, and
     * startOpenThread, updateProgress, dismissDialog and the cancel button use them.
     */
    private Dialog dialog;
    private ImageView fileIcon;
    private TextView fileName;
    private ProgressBar progress;
    private Button cancelBtn;
    /**
     * Download thread for the tapped file; cancel and dismissDialog interrupt it.
     */
    private Thread openThread;
    /**
     * File of the pending open, stream or cast; the cancel paths set it back to null.
     */
    private FileItem currentFile;
    /**
     * Input method service, set in init before initViewComponents can use it.
     */
    InputMethodManager imm;

    /**
     * Upload chooser with four entries: gallery (request 3), photo capture (request 1), video
     * capture (request 2) and files from storage (request 3). Captures write to outputFileUri,
     * which onActivityResult uploads. Entries 1 to 3 return before the explicit dismiss when
     * storage permission was not held yet, and their grant callback carries on.
     */
    private void showUploadOptionMenu() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item);

        adapter.add(getResources().getString(R.string.select_dialog_upload_photo));
        adapter.add(getResources().getString(R.string.select_dialog_upload_camera));
        adapter.add(getResources().getString(R.string.select_dialog_upload_video_camera));
        adapter.add(getResources().getString(R.string.str_from_the_sd_card));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                QCL_Server SelServer = ((IServer) mActivity).getServer();
                // Permission codes 200 and 130 are requested together for both capture entries;
                // the storage entry asks for 200 only.
                ArrayList<Integer> permissions = new ArrayList<Integer>() {{
                    add(200);
                    add(130);
                }};
                switch (item) {
                    case 0:
                        //action for picture
                        if (CommonResource.isExternalStorageExist()) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, UploadPhotoGalleryActivity.class);
                            intent.putExtra("server", SelServer);
                            startActivityForResult(intent, 3);
                        } else {
                            AlertDialog dialog_noSDcard = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning).setMessage(R.string.noExternalStorageMounted).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
                            dialog_noSDcard.show();
                        }
                        break;
                    case 1:
                        boolean isStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
                        DynamicPermissionManager.getInstance().checkPermission(mActivity, permissions, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                //action for camera
                                try {
                                    // A camera counts when a front or back camera is found. A
                                    // detection error shows a toast and leaves mHasCamera as it
                                    // was.
                                    mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist() || CameraConfigurationManager.checkBackFacingCameraExist();
                                }catch (Exception e){
                                    DebugLog.log(e);
                                    Toast.makeText(mActivity, R.string.connectCameraFail, Toast.LENGTH_SHORT).show();
                                }

                                if (mHasCamera) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    outputFileUri = QCL_Uri.fromFile(FileUploadController.getCameraUploadFile(session, mActivity), mActivity, intent);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                    startActivityForResult(intent, 1);
                                } else {
                                    AlertDialog dialog_nocamera = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning).setMessage(R.string.no_camera_device).setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                                    dialog_nocamera.show();
                                }

                                // The file observer is prepared only when storage permission was
                                // not held before this request.
                                if(!isStoragePermission){
                                    SyncFileManager.getInstance(mActivity).prepareFileObserverThread("NasFileListFragment@1");
                                }
                            }
                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                            }
                        });

                        if(!isStoragePermission){
                            return;
                        }
                        break;
                    case 2:
                        boolean isStoragePermission2 = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
                        DynamicPermissionManager.getInstance().checkPermission(mActivity, permissions, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                //action for camera video
                                try {
                                    mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist() || CameraConfigurationManager.checkBackFacingCameraExist();
                                }catch (Exception e){
                                    DebugLog.log(e);
                                    Toast.makeText(mActivity, R.string.connectCameraFail, Toast.LENGTH_SHORT).show();
                                }

                                if (mHasCamera) {
                                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    outputFileUri = QCL_Uri.fromFile(FileUploadController.getVideoCameraUploadFile(session, mActivity), mActivity, intent);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                    startActivityForResult(intent, 2);
                                } else {
                                    AlertDialog dialog_nocamera = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning).setMessage(R.string.no_camera_device).setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                                    dialog_nocamera.show();
                                }

                                if(!isStoragePermission2){
                                    SyncFileManager.getInstance(mActivity).prepareFileObserverThread("NasFileListFragment@2");
                                }
                            }

                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                            }
                        });

                        if(!isStoragePermission2){
                            return;
                        }
                        break;
                    case 3:
                        //action for inside SD
                        boolean isStoragePermission3 = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
                        DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                Intent intent = new Intent();
                                intent.setClass(mActivity, UploadFilesActivity.class);
                                intent.putExtra("MODE", 1);
                                intent.putExtra("server", SelServer);
                                startActivityForResult(intent, 3);

                                if(!isStoragePermission3){
                                    SyncFileManager.getInstance(mActivity).prepareFileObserverThread("NasFileListFragment@3");
                                }
                            }

                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                            }
                        });

                        if(!isStoragePermission3){
                            return;
                        }
                        break;
                }

                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Device chooser. Entries 0 to 2 pass only the photo, audio or video items of mFileList and
     * warn when there are none. Entry 3 opens the device screen with an empty list. Entry 4 opens
     * a web page built from the session's protocol prefix and host.
     */
    private void showAirplayOptionMenu() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.str_dialog_photo_file));
        adapter.add(getResources().getString(R.string.str_dialog_audio_file));
        adapter.add(getResources().getString(R.string.str_dialog_video_file));
        adapter.add(getResources().getString(R.string.str_dialog_airplay_control));
        adapter.add(getResources().getString(R.string.str_dialog_airplay_web));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.str_dialog_title_airplay));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<FileItem> mediaFileList;
                ArrayList<FileItem> targetFileList = new ArrayList<FileItem>();

                QCL_Server server = ((IServer) mActivity).getServer();
                Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("MultiMediaDeviceType", "Airplay");
                intent.putExtras(bundle);
                intent.putExtra("server", server);

                switch (which) {
                    case 0: {
                        mediaFileList = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);
                        if (mediaFileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(mediaFileList);
                            startActivity(intent);
                        } else {
                            AlertDialog dialog_noMediaFile = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
                            dialog_noMediaFile.show();
                        }
                    }
                    break;
                    case 1: {
                        mediaFileList = ListController.getMediaFileList(mFileList, CommonResource.AUDIO_TYPE);
                        if (mediaFileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(mediaFileList);
                            startActivity(intent);
                        } else {
                            AlertDialog dialog_noMediaFile = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
                            dialog_noMediaFile.show();
                        }
                    }
                    break;
                    case 2: {
                        mediaFileList = ListController.getMediaFileList(mFileList, CommonResource.VIDEO_TYPE);
                        if (mediaFileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(mediaFileList);
                            startActivity(intent);
                        } else {
                            AlertDialog dialog_noMediaFile = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
                            dialog_noMediaFile.show();
                        }
                    }
                    break;
                    case 3: {
                        MultiMediaDeviceActivity.setFileList(targetFileList);
                        startActivity(intent);
                    }
                    break;
                    case 4: {
                        Uri uri = Uri.parse(session.getSSL() + session.getServerHost() + "/airplay/web/pc/login.pc.php");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }
                    break;
                }

                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Same flow as showAirplayOptionMenu with the other device type value and without the web
     * entry.
     */
    private void showDLNAOptionMenu() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.str_dialog_photo_file));
        adapter.add(getResources().getString(R.string.str_dialog_audio_file));
        adapter.add(getResources().getString(R.string.str_dialog_video_file));
        adapter.add(getResources().getString(R.string.str_dialog_dlna_control));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.str_dialog_title_dlna));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<FileItem> mediaFileList;
                ArrayList<FileItem> targetFileList = new ArrayList<FileItem>();

                QCL_Server server = ((IServer) mActivity).getServer();
                Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("MultiMediaDeviceType", "DLNA");
                intent.putExtras(bundle);
                intent.putExtra("server", server);

                switch (which) {
                    case 0: {
                        mediaFileList = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);
                        if (mediaFileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(mediaFileList);
                            startActivity(intent);
                        } else {
                            AlertDialog dialog_noMediaFile = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
                            dialog_noMediaFile.show();
                        }
                    }
                    break;
                    case 1: {
                        mediaFileList = ListController.getMediaFileList(mFileList, CommonResource.AUDIO_TYPE);
                        if (mediaFileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(mediaFileList);
                            startActivity(intent);
                        } else {
                            AlertDialog dialog_noMediaFile = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
                            dialog_noMediaFile.show();
                        }
                    }
                    break;
                    case 2: {
                        mediaFileList = ListController.getMediaFileList(mFileList, CommonResource.VIDEO_TYPE);
                        if (mediaFileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(mediaFileList);
                            startActivity(intent);
                        } else {
                            AlertDialog dialog_noMediaFile = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
                            dialog_noMediaFile.show();
                        }
                    }
                    break;
                    case 3: {
                        MultiMediaDeviceActivity.setFileList(targetFileList);
                        startActivity(intent);
                    }
                    break;
                }

                dialog.dismiss();
            }
        });

        builder.create().show();

    }


    private void checkInitialPage() {
        // Resolves mActivity from getActivity when it is not yet set, then reads the host's
        // server; it returns early when either is missing.
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mActivity == null) {
            return;
        }
        QCL_Server server = ((IServer) mActivity).getServer();
        if (server == null) {
            return;
        } else {
            if (server != null) {
                if (!server.isQGenie() || server.isGuestLogin()) {

                }
            }
        }
    }
    /**
     * 更新上層Layout狀態
     *
     * @param GoneStatus : status
     */
    public void ShowHideUpperMene(int GoneStatus) {
        showUpperMenu = GoneStatus;
    }
    /**
     * 進入多選模式
     *
     * @param selectAll : 初始選取數量是否為1
     */
    private void showMultiSelectMode(boolean selectAll) {
        // Pull to refresh is disabled so a reload cannot replace the list under a selection.
        mRefreshListLayout.setEnabled(false);

        if (mFileListView != null) {
            mFileListView.setActionMode(true);
        }
        setFilterLayoutEnable(false);
        ((RelativeLayout) mRootView.findViewById(R.id.filterLayout)).setVisibility(View.GONE);
        ShowHideUpperMene(View.GONE);

        // The host must be a QBU_Toolbar. mActionMode is assigned before selectCountChanged, which
        // ignores counts while it is null; the first count is 1 when the long-pressed row starts
        // selected.
        mActionMode = ((QBU_Toolbar) mActivity).startSupportActionMode(mActionModeCallback);
        selectCountChanged(selectAll ? 1 : 0);
    }
    /**
     * 離開多選模式
     */
    private void showSingleSelectMode() {
        // Pull to refresh works again once multi pick ends.
        mRefreshListLayout.setEnabled(true);

        // Finishing the action mode calls onDestroyActionMode. Callers set currentPickMode to
        // single first, so that callback does not toggle the mode again.
        if (mActionMode != null) {
            mIsSelectAll = false;
            mActionMode.invalidate();
            mActionMode.setTitle(null);
            mFileListView.setActionMode(false);
            mActionMode.finish();
        }
        // Selection and offline marks are cleared even when no action mode was active.
        cleanSelectItemPosition();
        cleanItemAsOfflinePosition();
        try {
            ShowHideUpperMene(View.GONE);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * 切換單選/多選模式
     *
     * @param selectAllInPick : 進入多選模式時的初始選取數量是否為1
     */
    private void pickModeClickProcess(boolean isSearchMode, boolean selectAllInPick) {
        // With no list, or an empty one, nothing can be selected, so the mode stays as it is.
        if (mFileList == null) {
            return;
        }
        if (mFileList.size() < 1) {
            return;
        }

        switch (currentPickMode) {
            case MODE_SINGLE_PICK:
                currentPickMode = PickMode.MODE_MULTI_PICK;
                showMultiSelectMode(selectAllInPick);
                stopLoadingThumbnail();
                break;
            case MODE_MULTI_PICK:
                currentPickMode = PickMode.MODE_SINGLE_PICK;
                showSingleSelectMode();
                startLoadingThumbnail();
                break;
        }
        // Closes the filter field's keyboard after every switch.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
        }

    }

    /**
     * 回到單選模式
     */
    private void resetToSinglePickMode() {
        // Same guard as pickModeClickProcess, so with no rows the action mode is left as it is.
        if (mFileList == null) {
            return;
        }
        if (mFileList.size() < 1) {
            return;
        }

        // The mode is set before showSingleSelectMode, so onDestroyActionMode sees single pick.
        currentPickMode = PickMode.MODE_SINGLE_PICK;
        showSingleSelectMode();

    }

    private void setFilterLayoutEnable(boolean enabled) {
        // Shows or hides the filter bar and opens or closes the keyboard for its field; imm must
        // already be set.
        if (!enabled) {
            ((RelativeLayout) mRootView.findViewById(R.id.filterLayout)).setVisibility(View.GONE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
            }
        } else {
            ((RelativeLayout) mRootView.findViewById(R.id.filterLayout)).setVisibility(View.VISIBLE);
            if (imm.isActive()) {
                imm.showSoftInput(((EditText) mRootView.findViewById(R.id.filter_edit)), InputMethodManager.SHOW_IMPLICIT);
            }

        }
    }

    private void ShowSimpleDialog(Context context, String title, String message) {
        // Information dialog whose only button closes it.
        QBU_DialogManagerV2.showMessageDialog(context, title, message, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * 更換Upper Opt Menu狀態
     */
    private void updateUpperMenuStatus() {
        // Flips the state: VISIBLE becomes GONE, and any other value becomes VISIBLE.
        if (showUpperMenu == View.VISIBLE) {
            showUpperMenu = View.GONE;
        } else showUpperMenu = View.VISIBLE;

        ShowHideUpperMene(showUpperMenu);
    }

    /**
     * Created in onCreate. doDownloadFile, MultiDownloadTaskThread and the capture upload queue
     * their transfers here.
     */
    private TransferManager mTransferManager = null;

    /**
     * Written on the UI thread by init and onPostExecute and read by doInBackground on a worker
     * thread, hence volatile.
     */
    private volatile boolean mConfirmAddServer = false;

    public NasFileListFragment(){
        super();

        // Both team folder callbacks drive mLoadingHandler, which onCreate creates, so team
        // operations can only run after onCreate.
        mOperationTaskIsShareFolderCanBeSharedCallback = new TeamFolderOperationTaskCallback() {

            @Override
            public void onPreparing() {
                mLoadingHandler.sendEmptyMessage(1);
            }

            @Override
            public void onCompleted(TeamFolderOperationTaskResult result) {
                mLoadingHandler.sendEmptyMessage(2);
                String folderPath = result.getTeamFolderInfo().getFolderPath();
                int responseStatus = result.getTeamFolderInfo().getResponseStatus();
                // For action result 0, response status 0 or -6 chains into GET_SHARE_FOLDER_INFO
                // for the same folder. -12, -13 and -14 show the matching share_team_folder
                // messages, and any other status shows updating_team_folder_failed. Action result
                // -17 shows share_folder_not_existed.
                if(result.getActionResult()==0){
                    if (responseStatus == 0 || responseStatus == -6) {
                        TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder()
                                .setFolderPath(folderPath)
                                .build();
                        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
                        mOperationTask.execute(TeamFolderOperationTaskDefineValue.ActionCode.GET_SHARE_FOLDER_INFO);

                    } else if (responseStatus == -12) {
                        String message = mActivity.getString(R.string.share_team_folder_not_an_accept_team_folder, folderPath);
                        QCL_HelperUtil.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                    } else if(responseStatus==-13){
                        String message = mActivity.getString(R.string.share_team_folder_whose_parent_folder_shared, folderPath);
                        QCL_HelperUtil.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                    } else if(responseStatus==-14){
                        String message = mActivity.getString(R.string.share_team_folder_whose_sub_folder_shared, folderPath);
                        QCL_HelperUtil.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                    } else {
                        String message = mActivity.getString(R.string.updating_team_folder_failed, folderPath);
                        QCL_HelperUtil.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                    }
                } else if(result.getActionResult()==-17){
                    String message = mActivity.getString(R.string.share_folder_not_existed, folderPath);
                    QCL_HelperUtil.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onCancelled() {
                mLoadingHandler.sendEmptyMessage(2);
            }
        };

        mOperationTaskCallback = new TeamFolderOperationTaskCallback() {

            @Override
            public void onPreparing() {
                mLoadingHandler.sendEmptyMessage(1);
            }

            @Override
            public void onCompleted(TeamFolderOperationTaskResult result) {
                mLoadingHandler.sendEmptyMessage(2);
                Intent intent;
                String folderPath = result.getTeamFolderInfo().getFolderPath();
                if (result.getActionResult() == 0) {
                    String share_id = result.getTeamFolderInfo().getShareFolderInfo().getShare_id();
                    DebugToast.show(mActivity, "(debug) shareId:" + share_id, Toast.LENGTH_LONG);
                    // An empty, null or "---" share id opens ShareToUserSettingActivity to set up
                    // sharing. An existing share of qbox type 4 opens
                    // ModifyShareMemberSettingActivity, and other types do nothing.
                    if (share_id == null || share_id.equals("") || share_id.equals("---")) {
                        intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("share_folder_path", folderPath);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(mActivity, ShareToUserSettingActivity.class);
                        intent.putExtra("server", mServer);
                        startActivity(intent);
                    } else {
                        int sharing_type = result.getTeamFolderInfo().getShareFolderInfo().getQbox_type();
                        if (sharing_type == 4) {
                            intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("share_folder_path", folderPath);
                            bundle.putString("share_id", share_id);
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(mActivity, ModifyShareMemberSettingActivity.class);
                            intent.putExtra("server", mServer);
                            startActivity(intent);
                        }
                    }
                } else if(result.getActionResult()==-17){
                    String message = mActivity.getString(R.string.share_folder_not_existed, folderPath);
                    QCL_HelperUtil.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onCancelled() {
                mLoadingHandler.sendEmptyMessage(2);
            }
        };
    }

    /**
     * Action mode of multi pick. Its items forward to multiEvent with the bottom buttons, whose
     * tags carry the action numbers, or to multi_allEvent for select all.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.cab_nas_file_list_actions, menu);
            mFirstClickInActionMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The array must list the items in the same order as the menu, because menu.getItem(i)
            // is read by position.
            int[] actions = {
                    R.id.action_select_all,
                    R.id.action_delete,
                    R.id.action_copy,
                    R.id.action_move,
                    R.id.action_compress,
                    R.id.action_offline,
                    R.id.action_cancel_offline,
                    R.id.action_sharelink,
                    R.id.action_streamingto,
            };

            MenuItem menuItem;
            Hashtable<Integer, Byte> AsOfflinePostion = getItemAsOfflinePosition();
            isContainsItemNotSelected();
            boolean needHideOfflineBtns = false;
            for(int i=0;i< actions.length;i++)
            {
                menuItem = menu.getItem(i);

                // Every item except select all is visible only with a selection, and an empty
                // selection also clears the offline marks.
                if ( actions[i] != R.id.action_select_all) {
                    menuItem.setVisible(mSelectCount > 0);
                    if ( mSelectCount == 0 ) {
                        cleanItemAsOfflinePosition();
                    }
                }

                // Streaming is never offered from the action mode menu.
                if ( actions[i] == R.id.action_streamingto) {
                    menuItem.setVisible(false);
                }
            }

            // Folder rows marked 2 by select all hide both offline actions, and so does a
            // folder-sync remote folder.
            if (AsOfflinePostion.containsValue((byte)2))
                needHideOfflineBtns = true;

            if( FolderSyncPairManager.getInstance(getContext()).isFolderSyncRemoteFolder(mServer.getUniqueID(),CommonResource.getCurrentFolderPath())){
                    menu.findItem(R.id.action_offline).setVisible(false);
                    menu.findItem(R.id.action_cancel_offline).setVisible(false);
            }else if(needHideOfflineBtns){
                menu.findItem(R.id.action_offline).setVisible( false);
                menu.findItem(R.id.action_cancel_offline).setVisible( false);

            }

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            try {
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
                    case R.id.action_streamingto:
                        multiEvent.onClick(mRootView.findViewById(R.id.imageView_StreamingTo));
                        return true;
                    case R.id.action_offline:
                        multiEvent.onClick(mRootView.findViewById(R.id.imageView_Offline));
                        return true;
                    case R.id.action_cancel_offline:
                        multiEvent.onClick(mRootView.findViewById(R.id.imageView_Cancel_Offline));
                        return true;
                    case R.id.action_sharelink:
                        multiEvent.onClick(mRootView.findViewById(R.id.imageView_ShareLink));
                        return true;
                    case R.id.action_compress:
                        multiEvent.onClick(mRootView.findViewById(R.id.imageView_Compress));
                        return true;
                    default:
                        return false;
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ignores the end of an action mode that is no longer the current one.
            if ( mActionMode != mode) {
                return;
            }

            mFirstClickInActionMode = false;
            mMultiSelectFromMenu = false;
            mFileListView.setActionMode(false);
            // If the user closed the mode while still in multi pick, the pick mode toggles back to
            // single.
            if ( currentPickMode == PickMode.MODE_MULTI_PICK ) {
                pickModeFromMultiSelectEvent.onClick(null);
            }
            mActionMode = null;
        }
    };

    /**
     * Pull to refresh hides its spinner at once and runs enterRefreshEvent, which shows its own
     * progress dialog.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mRefreshListLayout.setRefreshing(false);
            enterRefreshEvent.onClick(null);
        }
    };

    /**
     * Takes no action on folder listing errors.
     */
    private ListController.OnFileListInFolderErrorListener mOnFileListInFolderErrorListener = new ListController.OnFileListInFolderErrorListener() {
        @Override
        public void onFileListInFolderError(Exception err, String path, QBW_CommandResultController commandResultController) {
        }
    };

    /**
     * Logs pid, file name, status and percent of the deletion tasks reported by
     * BackgroundTaskManager.
     */
    private StatusUpdateListener mDeleteStatusListener = new StatusUpdateListener(){
        @Override
        public void onUpdate(BackgroundTask task) {
            if(task!=null&&task instanceof BackgroundDeleteTask){
                BackgroundDeleteTask mBackgroundDeleteTask=(BackgroundDeleteTask)task;
                int pid=mBackgroundDeleteTask.getPid();
                NasDaemonTaskState state=mBackgroundDeleteTask.getState();
                mBackgroundDeleteTask.getSession();
                DebugLog.log("DeleteStatusListener, "+String.format("pid:%s, fileName:%s, status:%s, percent:%s", pid, state.getFilename(), state.getStatus(), state.getPercent())  );

            }
        }
    };

    /**
     * Callback handed to startQuickSync; every hook is empty.
     */
    private IThreadCallback mThreadCallback = new IThreadCallback() {
        @Override
        public void onThreadStart() {

        }

        @Override
        public void onThreadCompleted(Object receivedObject, int ismore, int errorCode) {

        }

        @Override
        public void onThreadCompletedUI() {

        }

        @Override
        public void onCancelled() {

        }
    };

    /**
     * Moves focus to the selected row for key navigation: the previously focused child becomes
     * unfocusable and the new row takes focus.
     */
    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position,
                                   long id) {
            if (parent.getFocusedChild()!=null) {
                parent.getFocusedChild().setFocusable(false);
            }

            if (v!=null) {
                v.setFocusable(true);
                v.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        }
    };

    private DialogInterface.OnClickListener mPositiveBtnClickListener = new DialogInterface.OnClickListener() {
        // Finishes the host activity.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mActivity.finish();
        }
    };

    private DialogInterface.OnClickListener mNgativeBtnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /**
     * Enters or leaves multi pick on a long press. Nothing happens at the share root or inside the
     * accepted team folder list. A null item, as sent by the edit menu, or a team folder row
     * starts with no row counted; any other row starts with a count of 1.
     */
    private QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickListener = new QBU_FolderViewListener.OnItemLongClickListener() {

        @Override
        public void onItemLongClick(int arg2, Object fileItem) {
            if ( currentPath == null || currentPath.length() <= 1 ) {
                return;
            }

            FolderInfo currentFolderInfo = CommonResource.getCurrentFolderInfo();
            if(currentFolderInfo!=null&&CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(currentFolderInfo.getFolderType())){
                return;
            }
            if(fileItem ==null){
                pickModeClickProcess(false, false);
            } else if(CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(((FileItem)fileItem).getType())){
                pickModeClickProcess(false,false);
            } else{
                pickModeClickProcess(false, true);
            }

        }

    };
    /**
     * Starts the listing task for _path, replacing any running task and stopping the offline
     * refresh. fromWhere 3 always lists the accepted team folders. Otherwise fromWhere 0 sets
     * refreshFlag and _enableCache picks the cached or the no-cache listing. _silentMode hides the
     * progress dialog, and _fromOtherApp becomes the task's refreshListOnly.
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

    /**
     * Offers to save the current server after a BROWSE_FOLDER request. On confirm the server's
     * modified time is updated and it is stored through QBW_ServerController.
     */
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

    /**
     * For video on firmware below 3.8.0: asks first, then downloads and opens the file through
     * startOpenThread.
     */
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
            // At the share root the filter bar is hidden.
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
            // Also reads the battery state for isToGoBox sessions.
            checkFunctionEnable();
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
        }
    }

    /**
     * Tags each bottom button with its action number, read by multiEvent and MultiEventThread: 0
     * delete, 1 move, 2 copy, 3 download, 4 more menu, 5 compress, 6 offline, 7 cancel offline, 8
     * share link, 9 stream.
     */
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

    /**
     * Shows the list and hides the notice.
     */
    private void initListView()
    {
        if(listViewLayout != null)
            listViewLayout.setVisibility(View.VISIBLE);

        if(noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.GONE);
    }

    /**
     * Looks both layouts up again, then shows the no_files_or_folders notice in place of the list.
     */
    private void initNoFileNoticeView()
    {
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

    /**
     * Shows the load error notice in place of the list.
     */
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

    /**
     * Shows the cancel notice; the list becomes INVISIBLE rather than GONE.
     */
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

        listViewLayout.setVisibility(View.INVISIBLE);
        noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Counts the items of itemType before the one named itemName. For [folder A, folder B, file
     * c], looking for folder "B" gives 1, while folder "x" runs on to file c and gives -1.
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
     * Stores the list, rewrites the footer from its folder and file counts and, when eventType is
     * above 0, rebuilds the folder view and starts the offline refresh with the other three
     * arguments as given. An empty or null list leaves the views untouched.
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

    /**
     * Writes the footer on the UI thread: 1 folder and 3 files give "1 folder, 3 files", and 0
     * folders with 1 file give "1 file". While totalItem exceeds the loaded count it shows
     * loaded/total and the menu_more label and takes clicks, so 500 of 1200 gives "500/1200, "
     * plus the label.
     */
    private void updateFileListLayout(final int folderNumber, final int fileNumber)
    {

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

                    mNumberofFiles.setPadding(0,10,0,0);
                }
            }
        });
    }

    /**
     * Rebuilds the adapter rows on the UI thread. Each row's checkbox comes from the selection map
     * by index. Team subfolders show their title, the /home/.Qsync entry a fixed label, the team
     * root the accepted_team_folder label and share roots their folder path. Every other
     * non-folder type is added as a file row.
     */
    private void updateFolderView()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mActivity!=null && !mActivity.isDestroyed())
                {
                    boolean flag = CommonResource.getCurrentFolderPathLinkedList().size() > 0 ? true : false;

                    if (mFileList != null)
                    {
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

                    // mListViewType true passes display mode 1, false passes 0.
                    mFileListView.setDisPlayMode(mListViewType ? 1 : 0);
                }
            }
        });



    }

    /**
     * Starts the quick sync of the shown list with the host's server and the session, passing the
     * three flags on.
     */
    private void OfflineItemRefresh(boolean _enableCache, boolean _silentMode, boolean _fromOtherApp)
    {
        startQuickSync(NasFileListFragment.this.getClass(), true, mAtSearchResult, currentPath, mFileList,
                true, ((IServer) mActivity).getServer(),
                session, _fromOtherApp, _enableCache, _silentMode, mThreadCallback);
    }

    /**
     * Maps context menu ids to doFileDetailCommand codes: 0 delete (8), 1 copy (6), 2 move (7), 3
     * rename (5), 6 download (3), 7 zip (14), 8 unzip (15) and 9 share link (1). Any other id
     * returns false.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listItemPosition = menuInfo.position;
        int fileCommand;

        boolean isFolderType = CommonResource.isFolderType(mFileList.get(listItemPosition).getType());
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
                // Edit starts multi pick through the long-press path with no item, unless a
                // selection is already active.
                if (mActionMode != null)
                {
                    break;
                }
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
            case R.id.action_upload:
                enterUploadEvent.onClick(null);
                break;
            case R.id.action_dlna:
                enterDLNAEvent.onClick(null);
                break;
            case R.id.action_airplay:
                enterAirPlayEvent.onClick(null);
                break;
            // Item id 2 opens the global settings.
            case 2:
            {
                Intent intent = new Intent();
                intent.setClass(mActivity, GlobalSettingsActivity.class);
                intent.putExtra("server", server);
                startActivity(intent);
                break;
            }
            // Starts a full folder-sync scan for the host's server.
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

        // The base class always sees the item afterwards.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean processBackPressed()
    {
        return onBackKeyPressed(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Handles back in priority order: leave search mode (saving the key and refreshing), leave
     * multi pick, then go up one folder. From a search result the folder is reloaded instead of
     * popped. It returns false only at the share root, after stopping the offline refresh, so the
     * host can handle back.
     */
    public boolean onBackKeyPressed(int key)
    {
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
                // A Boolean tag of false on the view is passed on to showStartQuickSync.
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
                    // From /home/.Qsync the next level up is the share root, listed with op type
                    // 1; a team subfolder goes back to the team list with op type 3.
                    if (CommonResource.FOLDER_TYPE_QSYNC.equals(type))
                    {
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

                    CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
                }
                return true;
            }
            else
            {
                cancelOfflineRefresh();
            }
        }
        return false;
    }



    @Override
    protected void sortingTypeChanged(int sortType, int sortOrder, int sortTypeTemp, int sortOrderTemp)
    {
        // Unchanged values return without saving or reloading.
        if(sortType == sortTypeTemp && sortOrder == sortOrderTemp)
        {
            return;
        }

        SharedPreferences getPreferences = mActivity.getSharedPreferences("qsync_preferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = getPreferences.edit();
        editPrefs.putInt("file_list_sorting_type", sortTypeTemp);
        editPrefs.putInt("file_list_sorting_direction", sortOrderTemp);
        // commit writes the new order before returning; the refresh below lists the folder with
        // it.
        editPrefs.commit();

        View rootview = new View(mActivity);
        rootview.setTag(Boolean.valueOf(false));
        enterRefreshEvent.onClick(rootview);
    }

    /**
     * Manual refresh. Offline it only queues the toast. Otherwise it resets paging and reloads the
     * team root with op type 3, the share root without cache as op type 1, and any other folder
     * from cache with refreshFlag set, so a fresh list follows in background.
     */
    private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {

        public void onClick(View v) {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                refreshFlag = false;
                return;
            }

            refreshFlag = true;
            resumePosition = -1;
            showStart = 0;
            showCount = 500;
            cacheCount = 0;
            FolderInfo currentFolderInfo = CommonResource.getCurrentFolderInfo();
            String currentFolderType=null;
            if(currentFolderInfo!=null){
                currentFolderType = currentFolderInfo.getFolderType();
            }

            if (CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(currentFolderType)) {
                getFileListThread(3);
            } else if ( null == currentFolderInfo ){
                getFileListThreadWithoutCache(1, false);
            } else {
                getFileListThread(0);
            }
            showStartQuickSync(v);

        }
    };

    /**
     * Runs the filter text as a one-shot search in the current folder.
     */
    private View.OnClickListener filterEvent = new View.OnClickListener() {
        public void onClick(View v) {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }
            FilterList = true;
            filter_key = ((EditText) mRootView.findViewById(R.id.filter_edit)).getText().toString();
            getFileListThread(0);
        }
    };

    /**
     * Clears the filter text only; the list stays as it is.
     */
    private View.OnClickListener searchCancelEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((EditText) mRootView.findViewById(R.id.filter_edit)).setText("");
        }
    };

    /**
     * Opens AdvancedSearchFragment in the host's main container; the host must be a QBU_Toolbar.
     */
    private View.OnClickListener advancedSearchCancelEvent = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            AdvancedSearchFragment advancedSearchFragment = new AdvancedSearchFragment();
            ((QBU_Toolbar)mActivity).addFragmentToMainContainer(advancedSearchFragment,true);
        }

    };

    /**
     * Loads the next page, starting at the number of rows already loaded. Search results are not
     * paged, and a page load already running is not started twice.
     */
    private View.OnClickListener moreEvent = new View.OnClickListener() {

        public void onClick(View v) {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }

            if (mAtSearchResult) {
                return;
            }

            refreshFlag = true;
            showStart = mFileList.size();
            stopLoadingThumbnail();

            if ( mLoadMoreTask == null || mLoadMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
                mLoadMoreTask = new BackgroundGetMoreFileTask(CommonResource.getCurrentFolderPath(), showStart);
                mLoadMoreTask.execute();
            }
        }
    };

    private View.OnClickListener enterAddFolderEvent = new View.OnClickListener() {
        // The dialog's field, replaced on every open so that the OK handler reads the current one.
        EditText et;

        // Asks for a folder name and runs doAddFolderInCurrentPath. A null view, as from the
        // options menu, allows it, while a view tagged "0" shows the cant_change warning instead.
        public void onClick(View v) {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }

            AlertDialog.Builder alert;
            alert = new AlertDialog.Builder(mActivity);
            int newFolderFlag = 1;
            if (v != null) {
                newFolderFlag = Integer.parseInt(v.getTag().toString());
            }

            if (newFolderFlag != 0) {
                et = new EditText(mActivity);
                et.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                et.setText(R.string.new_folder);
                et.setSelectAllOnFocus(true);
                et.setSingleLine(true);

                alert.setTitle(R.string.new_a_folder);
                alert.setMessage(R.string.folder_name);
                alert.setView(et);
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (!CommonFunctions.validateFileNameStartWith(et.getText().toString())) {
                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.qcl_cannot_support_beginning_char);
                            }
                            else {
                                if (!CommonFunctions.validateFileName(et.getText().toString())) {
                                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                } else {

                                    // -- Create folder --------

                                    refreshFlag = true;
                                    Bundle bundle = new Bundle();
                                    String refinedFileName = CommonFunctions.getRefinedFileName(et.getText().toString());

                                    bundle.putString("addFolder", refinedFileName);
                                    BackgroundOperationTask cmdExecuteTask = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), bundle);
                                    cmdExecuteTask.execute("doAddFolderInCurrentPath");
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                });
                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
                et.requestFocus();
                et.postDelayed(new Runnable() {
                    public void run() {
                        final InputMethodManager inputManager = (InputMethodManager) mActivity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et, 0);
                    }
                }, 200);
            } else {
                alert.setTitle(R.string.warning);
                alert.setMessage(R.string.cant_change);
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.show();
            }
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener enterUploadEvent = new View.OnClickListener() {

        // Opens the upload chooser and saves the current folder under
        // "PreferencesPhotoUploadForderPath" for the upload screens. A view tagged "0" shows the
        // cant_upload warning instead.
        public void onClick(View v) {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }

            AlertDialog.Builder alterMaxFileSizeExceeded = null;

            int uploadFlag = 1;
            if (v != null) {
                uploadFlag = Integer.parseInt(v.getTag().toString());
            }
            if (uploadFlag != 0) {
                showUploadOptionMenu();
                mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit().putString("PreferencesPhotoUploadForderPath", CommonResource.getCurrentFolderPath()).commit();
            } else {
                alterMaxFileSizeExceeded = new AlertDialog.Builder(mActivity);
                alterMaxFileSizeExceeded.setTitle(R.string.warning).setMessage(R.string.cant_upload)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
            ShowHideUpperMene(View.GONE);
        }
    };

    public View.OnClickListener enterTransferStatusEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the transfer summary when the network is up.
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mActivity, TransferStatusSummaryActivity.class);
            startActivity(intent);
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener enterMoreMenuEvent = new View.OnClickListener() {

        public void onClick(View v) {
            // Toggles the upper option menu.
            updateUpperMenuStatus();
        }
    };

    private View.OnClickListener enterAirPlayEvent = new View.OnClickListener() {

        public void onClick(View v) {
            showAirplayOptionMenu();
            ShowHideUpperMene(View.GONE);
        }
    };

    /**
     * Opens the device screen with the "DLNA" type value and an empty file list, without the
     * option menu.
     */
    private View.OnClickListener enterDLNAEvent = new View.OnClickListener() {

        public void onClick(View v) {
            Intent intent;
            ArrayList<FileItem> fileList = new ArrayList<FileItem>();
            QCL_Server server = ((IServer) mActivity).getServer();
            ShowHideUpperMene(View.GONE);
            intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("MultiMediaDeviceType", "DLNA");
            MultiMediaDeviceActivity.setFileList(fileList);
            intent.putExtras(bundle);
            intent.putExtra("server", server);
            startActivity(intent);
        }
    };

    private View.OnClickListener enterDownloadFolderEvent = new View.OnClickListener() {

        public void onClick(View v) {
        }
    };

    public View.OnClickListener enterSettingEvent = new View.OnClickListener() {

        public void onClick(View v) {

            QCL_Server server = ((IServer) mActivity).getServer();
            Intent intent = new Intent();
            // Opens global settings with FLAG_ACTIVITY_CLEAR_TOP.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mActivity, GlobalSettingsActivity.class);
            intent.putExtra("server", server);
            startActivity(intent);
            ShowHideUpperMene(View.GONE);
        }
    };

    /**
     * Toggles select all. Selecting marks every row, gives folder rows offline mark 2 and passes
     * querySelectedOfflineItem one key per row. The key is server unique id, NAS uid, NAS user id,
     * target path and name joined together. Deselecting clears the marks, and the adapter and the
     * count follow.
     */
    private View.OnClickListener multi_allEvent = new View.OnClickListener() {
        public void onClick(View v) {
            mIsSelectAll = !mIsSelectAll;

            if (mIsSelectAll) {
                int listSize = mFileList.size();
                FileItem fileItem = null;
                ArrayList<String> fileInfoList = new ArrayList<>();
                for (int i = 0; i < listSize; i++) {
                    setSelectItemPosition(i);
                    fileItem = mFileList.get(i);
                    if (CommonResource.isFolderType(fileItem.getType())) {
                        setItemAsOfflinePosition(i, (byte) 2, false);
                    }
                    fileInfoList.add(fileItem.getServerUniqueId() + mServer.getNASUid() + mServer.getNasUserId() + fileItem.getTargetPath() + fileItem.getName());

                }
                querySelectedOfflineItem(fileInfoList, mServer, currentPath);
            } else {
                cleanSelectItemPosition();
            }
            if (mFileListView != null) {
                mFileListView.selectAll(mIsSelectAll);
            }
            int selectCount = getSelectItemCount();
            selectCountChanged(selectCount);
        }
    };

    /**
     * Used by onDestroyActionMode to switch back to single pick.
     */
    private View.OnClickListener pickModeFromMultiSelectEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pickModeClickProcess(true, false);
        }
    };

    @Deprecated
    private View.OnClickListener backEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
                }
                mActivity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException npex) {
                mActivity.finish();
            }
        }

    };

    private View.OnClickListener homeEvent = new View.OnClickListener() {

        // Hides the keyboard, finishes the activity and stops thumbnail loading.
        public void onClick(View v) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
            }
            mActivity.finish();
            stopLoadingThumbnail();
        }
    };

    private View.OnClickListener searchEvent = new View.OnClickListener() {
        // Toggles the filter bar; a missing view finishes the activity.
        public void onClick(View v) {
            try {
                if (((RelativeLayout) mRootView.findViewById(R.id.filterLayout)).getVisibility() == View.VISIBLE) {
                    setFilterLayoutEnable(false);
                } else {
                    setFilterLayoutEnable(true);
                }

            } catch (NullPointerException npex) {
                mActivity.finish();
            }
        }
    };

    /**
     * Runs the multi-select action named by the view's tag; tag 4 only toggles the upper menu.
     * run() is called directly, so the scan happens on the calling thread, and runOnUiThread posts
     * run at once when that thread is the UI thread.
     */
    private View.OnClickListener multiEvent = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    noNetworkHandler.removeMessages(0);
                    noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                    return;
                }

                int viewID = ((Integer) v.getTag()).intValue();
                if ( viewID == 4 ) {
                    updateUpperMenuStatus();
                    return;
                }

                ((Integer) v.getTag()).intValue();

                Thread t = new MultiEventThread(viewID);
                t.run();
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
        }
    };

    /**
     * Posted by MultiDownloadTaskThread when queueing ends. Clears the thread reference so a new
     * batch builds a fresh Thread, and returns to single pick.
     */
    private Handler mMultiDownloadInitializeFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                multiDownloadInitialThread = null;
            } catch (Exception ex) {
                DebugLog.log(ex);
            }

            resetToSinglePickMode();
        }
    };

    /**
     * Tap handler in multi pick; an id above 0 means the row is now checked. The offline database
     * is asked whether the row already has an offline copy, the row gets mark 1 or 0 with that
     * flag, and the selection map and count are updated.
     */
    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (view != null) {
                ViewHolder tmpViewHolder = (ViewHolder) view.getTag();
                tmpViewHolder.cBox.toggle();
            }

            OfflineFileInfoDatabaseManager processDatabase = OfflineFileInfoDatabaseManager.getInstance();
            FileItem tmpFileItem = mFileList.get(position);
            boolean isOfflineFolderCreated = false;
            if (mServer != null) {
                isOfflineFolderCreated = processDatabase.queryFileExist(mServer.getUniqueID(), mServer.getNASUid(), mServer.getNasUserId(), tmpFileItem.getTargetPath(), tmpFileItem.getName());
            } else {
                isOfflineFolderCreated = processDatabase.queryFileExist(null, null, null, tmpFileItem.getTargetPath(), tmpFileItem.getName());
            }

            setItemAsOfflinePosition(position, (id > 0) ? (byte) 1 : (byte) 0, isOfflineFolderCreated);

            if (id > 0) {
                setSelectItemPosition(position);
            } else {
                removeSelectItemPosition(position);
            }

            int selectCount = getSelectItemCount();
            selectCountChanged(selectCount);
        }

    };

    /**
     * Tap handler in single pick. Special folders are entered directly, and other folders update
     * the path and load. Files need storage permission and are then streamed, played, cast, or
     * downloaded and opened, by type. A progress dialog and a download thread are prepared for
     * every tap; the thread starts only through startOpenThread.
     */
    AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Stops the offline refresh of the current list first.
            cancelOfflineRefresh();
            ShowHideUpperMene(View.GONE);
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.hd_reading_progressbar, null);
            dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(v);
            fileIcon = (ImageView) dialog.findViewById(R.id.read_file_icon);
            fileName = (TextView) dialog.findViewById(R.id.read_file_name);
            progress = (ProgressBar) dialog.findViewById(R.id.read_file_progress);
            cancelBtn = (Button) dialog.findViewById(R.id.read_btn_cancel);
            progress.setMax(100);
            // Cancel stops the progress polling, interrupts and drops the download thread, and
            // deletes the partial temp file named after currentFile.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    downloadFlag = false;
                    ListController.isloading = false;
                    File file = com.zendavel.qsyncpro.controller.FileController.getTempDirectoryFile(currentFile.getName());
                    if(openThread != null)
                        openThread.interrupt();
                    openThread = null;
                    file.delete();
                    dialog.dismiss();
                }
            });
            int currentPosition = position + 0;
            if (mFileList != null && currentPosition < mFileList.size()) {
                final FileItem fileItem = mFileList.get(currentPosition);
                String fileType = fileItem.getType();

                if (fileItem != null) {
                    if (fileType.equals(CommonResource.FOLDER_TYPE_QSYNC))
                    {
                        enteringQsyncFolder(fileItem);
                        return;
                    } else if (fileType.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM))
                    {
                        enteringTeamFolder(fileItem);
                        return;
                    } else if (fileType.equals(CommonResource.FOLDER_TYPE_SHARE_FOLDER))
                    {
                        enteringRootFolder(fileItem);
                        return;
                    }

                    // Files need storage permission. When it was not held yet, the tap returns now
                    // and the grant callback replays it with the same position and null views,
                    // then prepares the file observer.
                    if (!fileItem.isFolderType()) {
                        final boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
                        DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                if (!hasStoragePermission) {
                                    singleEvent.onItemClick(null, null, position, 0);
                                    SyncFileManager.getInstance(mActivity).prepareFileObserverThread("NasFileListFragment@4");
                                }
                            }
                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                            }
                        });

                        if (!hasStoragePermission) {
                            return;
                        }

                    }
                    currentFile = fileItem;
                    // Download thread. It starts the progress polling, then uses the offline copy
                    // when the database has one and downloads otherwise. Success posts
                    // dismissDialog with 1 for an offline copy and 0 for a download; failure
                    // clears the flags and closes the dialog.
                    openThread = new Thread(new Runnable() {
                        public void run() {
                            QCL_Server _server = mServer;
                            if (downloadFlag) {
                                updateProgress();
                                boolean isFileAlreadyExistInLocalCache = OfflineFileInfoDatabaseManager.getInstance().queryFileExist(_server.getUniqueID(), _server.getNASUid(), _server.getNasUserId(), currentFile.getTargetPath(), currentFile.getName());
                                // 1 when an offline copy exists, 0 otherwise; passed on as the message code.
                                int fileOfflineStatus = isFileAlreadyExistInLocalCache ? 1 : 0;
                                if (fileOfflineStatus == 1) {
                                    FileItem tempFileInfo = SyncProcessHelper.getInstance(mActivity).getOfflineFileInfo(currentFile.getTargetPath(), currentFile.getName(), _server);
                                    downloadFile = new File(tempFileInfo.getDownloadDestPath(), tempFileInfo.getName());
                                } else {
                                    downloadFile = ListController.downloadFilefromServer(mActivity, session, currentFile);
                                }
                                if (downloadFile != null) {
                                    dismissDialog.sendEmptyMessage(fileOfflineStatus);
                                } else {
                                    downloadFlag = false;
                                    ListController.isloading = false;
                                    if (openThread != null) {

                                        openThread.interrupt();
                                    }
                                    dialog.dismiss();
                                }

                            } else {
                                ListController.isloading = false;
                                if (openThread != null) {
                                    openThread.interrupt();
                                }
                                dialog.dismiss();
                            }
                        }
                    });
                    // In content-picker mode, media and documents are downloaded and returned to
                    // the caller after the network, free space and size checks.
                    if (SystemConfig.ACTION_GET_CONTENT == 1) {
                        if (fileType.equals(CommonResource.AUDIO_TYPE) || fileType.equals(CommonResource.PHOTO_TYPE)
                                || fileType.equals(CommonResource.VIDEO_TYPE) || fileType.equals(CommonResource.DOCUMENT_TYPE)) {
                            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                                noNetworkHandler.removeMessages(0);
                                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                                return;
                            }

                            if (!CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize())))
                                return;

                            if (CommonResource.isFileSizeOverLimitation(mActivity, currentFile))
                                return;

                            startOpenThread();
                            return;
                        }
                    }
                    if (CommonResource.isFolderType(fileType)) {
                        // A folder from a search result replaces the current path with its search
                        // path segments before the folder itself is appended: "/Public/docs" gives
                        // "/Public" and "/docs".
                        if (fileItem.getSearchPath() != null && fileItem.getSearchPath().length() > 0) {
                            mLinkedCurrentFolderPath.clear();
                            String[] tempSearchPath = fileItem.getSearchPath().split("/");
                            for (int i = 0; i < tempSearchPath.length; i++) {
                                if (tempSearchPath[i].length() > 0) {
                                    FolderInfo tmpFolderInfo = new FolderInfo("/" + tempSearchPath[i]);
                                    mLinkedCurrentFolderPath.add(tmpFolderInfo);
                                }
                            }
                        }
                        String targetPath = null;
                        // Team folder paths are normalized through
                        // TeamFolderManager.getValidCurrentPath without the trailing separator,
                        // and a team subfolder is entered with its title as display name.
                        if(fileItem.getTargetPath().contains("/.Qtf_TeamFolder")){
                            targetPath = FilenameUtils.getFullPathNoEndSeparator(TeamFolderManager.getValidCurrentPath(SyncUtils.formatDir(fileItem.getTargetPath())));
                            if(fileItem.getType().equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB)){
                                mLinkedCurrentFolderPath.add(new FolderInfo("/" + targetPath, "/" + fileItem.getTitle(), CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB));
                            }else{
                                mLinkedCurrentFolderPath.add(new FolderInfo("/" + fileItem.getName()));
                            }
                        }else{
                            mLinkedCurrentFolderPath.add(new FolderInfo("/" + fileItem.getName()));
                        }
                        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
                        showStart = 0;
                        showCount = 500;
                        resumePosition = -1;
                        // Plain folders load with op type 0, team subfolders with op type 4.
                        if (CommonResource.isFolderTypeOnList(fileType)) {
                            getFileListThread(0);
                        } else if ( fileType.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB)) {
                            getFileListThread(4);
                        }

                    } else if (fileType.equals(CommonResource.AUDIO_TYPE) && (Build.VERSION.SDK_INT > 10 || !(session.getSSL().equals("https://")))) {
                        // Audio is streamed when the SDK is above 10 or the session is not https;
                        // otherwise the file falls through to the generic download branch at the
                        // end.
                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            noNetworkHandler.removeMessages(0);
                            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                            return;
                        }

                        // Streamable audio goes to the built-in player, or waits for the cast
                        // application when a device is connected but the application is not. Other
                        // audio opens in another app.
                        if (CommonResource.checkFileSupportStreaming(fileItem)) {
                            if (mConnectCastManually == true && mCastManager.isApplicationConnected() == false) {
                                //dont fire intent, because going to show Media Routing dialog
                                currentFile = fileItem;
                                showWaitCastProcessDlg(CommonResource.AUDIO_TYPE);
                                return;
                            }
                            gotoAudioPlayer();
                        } else {
                            streamingAudioWithOtherApps();
                        }

                    } else if (fileType.equals(CommonResource.PHOTO_TYPE)) {
                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            noNetworkHandler.removeMessages(0);
                            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                            return;
                        }

                        // The photo list and the tapped photo go to the player statics and the
                        // photo playback manager before the player or the cast wait starts.
                        ArrayList<FileItem> photoFileList = ListController.getPhotoList(mFileList);
                        PhotoPlayerActivity.setPhotoList(photoFileList, fileItem);
                        QCL_Server server = ((IServer) mActivity).getServer();
                        String serverId = "";
                        if ( server != null ) {
                            serverId = server.getUniqueID();
                        } else if ( session != null && session.getServer() != null) {
                            serverId = session.getServer().getUniqueID();
                        }
                        if (mPhotoPlayerManager != null) {
                            mPhotoPlayerManager.playbackSongList( photoFileList, currentFile, (mCastManager.isApplicationConnected()), serverId, MediaPlayerDefineValue.FILE_TYPE_PHOTO);
                        }
                        if (mConnectCastManually == true && mCastManager.isApplicationConnected() == false) {
                            //dont fire intent, because going to show Media Routing dialog
                            showWaitCastProcessDlg(CommonResource.PHOTO_TYPE);
                            return;
                        }

                        gotoPhotoPlayer();
                    }  else if (fileType.equals(CommonResource.VIDEO_TYPE)) {

                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {

                            noNetworkHandler.removeMessages(0);
                            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                            return;
                        }

                        // Firmware below 3.8.0 leads to the download confirmation instead of
                        // streaming.
                        if ( !QCL_FirmwareParserUtil.validNASFWversion("3.8.0", session.getFirmwareVersion())) {
                            showConfirmDownloadAndOpenDialog();
                            return;
                        }


                        // The viewer URL replaces "func=download" with "func=get_viewer" in the
                        // item path.
                        fileItem.setHttpPath(fileItem.getPath().replace("func=download", "func=get_viewer"));
                        VideoPlayerActivity.setVideoFile(fileItem, session);

                        if (CommonResource.checkFileSupportStreaming(fileItem)) {
                            try {
                                new Intent();
                                // Streamable video uses the transcoding path for
                                // SystemConfig.VIDEO_QUALITY_RULE; other video is downloaded and
                                // opened.
                                String tmpPath = CommonResource.getTranscodingFilePath(fileItem,SystemConfig.VIDEO_QUALITY_RULE);
                                Uri.parse(tmpPath);
                                currentFile.setHttpPath(tmpPath);
                                if (mConnectCastManually == true && mCastManager.isApplicationConnected() == false) {
                                    //dont fire intent, because going to show Media Routing dialog
                                    currentFile = fileItem;
                                    showWaitCastProcessDlg(CommonResource.VIDEO_TYPE);
                                    return;
                                }
                                CommonResource.startOnlineVideoStreamingProcess(mActivity, session, currentFile);

                            } catch (Exception e) {
                                DebugLog.log(e);
                                if (e.getMessage().contains("No Activity found to handle Intent")) {
                                    Toast.makeText(mActivity, getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
                                }
                                DebugLog.logE("error: " + e.getMessage());
                            }
                            return;
                        }
                        startOpenThread();
                    } else if (fileItem.getType().equals(CommonResource.DOCUMENT_TYPE)) {
                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            noNetworkHandler.removeMessages(0);
                            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                            return;
                        }

                        startOpenThread();
                        return;

                    } else {
                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            noNetworkHandler.removeMessages(0);
                            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                            return;
                        }

                        // Other files are checked for free space and size before the download.
                        if (!CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize())))
                            return;

                        if (CommonResource.isFileSizeOverLimitation(mActivity, currentFile))
                            return;

                        startOpenThread();
                        return;
                    }
                }
            }
        }
    };

    /**
     * Request code of the vCard viewer; onActivityResult deletes contactsImportFile for it.
     */
    private final int ACTIVITY_RESULT_VCARD = 200;

    /**
     * Contacts file being imported, deleted when the viewer returns or when it turns out empty.
     */
    private QCL_File contactsImportFile = null;

    /**
     * Same as streamAudioWithOtherApps, but does nothing when no file is pending.
     */
    private void streamingAudioWithOtherApps() {
        Intent intent;
        if (currentFile != null) {
            intent = new Intent(Intent.ACTION_VIEW);
            String vidoPath = currentFile.getPath();
            String charVae = "func=download";
            vidoPath = vidoPath.replace(charVae, "func=get_viewer");
            currentFile.setHttpPath(vidoPath);
            Uri uri = QCL_Uri.parse(currentFile.getHttpPath(), getContext(), intent);
            ConfigDebugToast.show(mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);

            String extension = currentFile.getName();

            intent.setDataAndType(uri, mMimeTypes.getMimeType(extension));
            startActivity(intent);
        }
    }

    private void checkFunctionEnable() {
        // For isToGoBox sessions whose server is not charging, reads the battery state through
        // server.getBattery().
        if (session != null) {
            if (session.isToGoBox()) {
                QCL_Server server = session.getServer();
                if (server != null) {
                    if (!server.isCharging())
                        server.getBattery();
                }
            }
        }
    }

    /**
     * Adds the cast route button and wires the search view. Submitting needs the network and a
     * valid key. It then sets the one-shot filter, shows the search banner, saves the key for the
     * server and lists the results. Collapsing the view lists the current folder again.
     */
    private void prepareSearchViewMenuItem(Menu menu) {
        if (mCastManager != null) {
            mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
        }
        SearchViewExt searchViewExt = new SearchViewExt(mActivity, menu, mRootView, new SearchViewExt.ISearchViewCallback() {
            @Override
            public boolean onQueryTextSubmit(String searchKey) {
                if (!QCL_NetworkCheck.networkIsAvailable(NasFileListFragment.this.getActivity())) {
                    noNetworkHandler.removeMessages(0);
                    noNetworkHandler.sendEmptyMessageDelayed(0, 1000L);
                    return false;
                }
                if (!CommonFunctions.validateFileName(searchKey)) {
                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                } else {
                    FilterList = true;
                    filter_key = searchKey;
                    enterSearchMode(searchKey);
                    setStoredSearchKey(searchKey, mServer.getUniqueID());
                    getFileListThread(0);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                getFileListThread(0);
                return true;
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }


            @Override
            public void OnExitSearchMode() {
                exitSearchMode();
            }
        });
        searchViewExt.initActionView();
    }

    /**
     * Shows "search : key" above the list and records the folder where the search started.
     */
    private void enterSearchMode(String searchKey) {
        mSearchKey = searchKey;
        mInSearchMode = true;
        TextView tv = (TextView) mRootView.findViewById(R.id.SearchKeyword);
        tv.setVisibility(View.VISIBLE);
        if (mSearchKey != null) {
            if (tv != null) {
                tv.setText(getString(R.string.search) + " : " + mSearchKey);
            }
            mCurrentPathStartInSearchMode = CommonResource.getCurrentFolderPath();
        }
    }

    /**
     * Clears the key and hides the banner; the caller reloads the list.
     */
    private void exitSearchMode() {
        mSearchKey = "";
        mInSearchMode = false;
        TextView tv = (TextView) mRootView.findViewById(R.id.SearchKeyword);
        tv.setVisibility(View.GONE);
    }

    private boolean isInSearchMode() {
        return mInSearchMode;
    }

    /**
     * True when the current folder lies below the search start by string prefix. Start "/a" with
     * current "/a/b" gives true, "/a" itself gives false, and "/ab" also gives true. No recorded
     * start gives false.
     */
    private boolean isKeepInSearchMode() {
        String memoryRemoteFolderPath = CommonResource.getCurrentFolderPath();

        boolean result = false;

        //check root path
        if (!mCurrentPathStartInSearchMode.isEmpty() && !memoryRemoteFolderPath.equals(mCurrentPathStartInSearchMode)) {
            result = memoryRemoteFolderPath.startsWith(mCurrentPathStartInSearchMode);
        }

        return result;
    }

    /**
     * Saved search key per server, kept in a preferences file named by the server's unique id;
     * empty when none is saved.
     */
    private String getStoredSearchKey(String uniqueID) {
        SharedPreferences pref = mActivity.getSharedPreferences(uniqueID, Context.MODE_PRIVATE);
        return pref.getString("offline_folder_searchkey", "");
    }

    private void setStoredSearchKey(String searchKey, String uniqueID) {
        SharedPreferences pref = mActivity.getSharedPreferences(uniqueID, Context.MODE_PRIVATE);
        // commit writes the key before returning.
        pref.edit().putString("offline_folder_searchkey", searchKey).commit();
    }

    /**
     * Updates the action mode title and items for a new count; without an action mode the count is
     * ignored. The title is empty at 0. Select all counts as on when the count equals mFileCount:
     * 5 of 5 gives true, 4 of 5 false.
     */
    private void selectCountChanged(int selectCount) {
        if (mActionMode == null)
            return;
        mSelectCount = selectCount;
        mActionMode.setTitle(mSelectCount > 0 ? String.valueOf(mSelectCount) : null);
        mActionMode.invalidate();
        if (mSelectCount == mFileCount)
            mIsSelectAll = true;
        else
            mIsSelectAll = false;
    }

    @Override
    protected void doFileDetailCommand(boolean bDetail, int selPos, int cmd) {
        // Runs one file-detail command for row selPos after the base class. Nothing runs in
        // advanced search mode. Command 0 opens the row like a tap, commands 1 to 20 need the
        // network, and others are ignored. The source folder is the row's search path or else its
        // target path, and refreshFlag is set before dispatch.
        super.doFileDetailCommand(bDetail, selPos, cmd);

        if (CommonResource.isInAdvancedSearchMode())
            return;

        switch (cmd) {
            case 0:
                singleEvent.onItemClick(null, null, selPos, 0);
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    noNetworkHandler.removeMessages(0);
                    noNetworkHandler.sendEmptyMessageDelayed(0, 1000L);
                    return;
                }
                break;
            default:
                return;
        }

        final FileItem finalServerFile = mFileList != null && selPos < mFileList.size()
                ? mFileList.get(selPos) : null;
        // A position past the end of the list runs nothing.
        if (finalServerFile == null) {
            return;
        }
        String path;
        if (finalServerFile.getSearchPath() != null && !finalServerFile.getSearchPath().equals("")) {
            path = finalServerFile.getSearchPath();
        } else {
            path = finalServerFile.getTargetPath();
        }
        refreshFlag = true;
        final QCL_Server finalSelServer = ((IServer) mActivity).getServer();
        final boolean folderType = bDetail;
        final int fileIndex = selPos;
        final int fileCommand = cmd;
        switch (cmd) {
            case 1:
                doShareLink(finalSelServer, path, finalServerFile, selPos);
                break;
            case 2:
                FileOperateManager.getInstance(mActivity).RemoteShareFile(mActivity, finalServerFile, session);
                break;

            case 3:
                doDownloadFile(finalSelServer, path, finalServerFile);
                break;

            case 14:
                doZipFile(finalSelServer, path, finalServerFile);
                break;

            case 15: {
                // For unzip, the shown destination passes through SyncUtils.ReplaceQsync, and the
                // team folder marker is replaced by the accepted_team_folder label.
                String currentPath = SyncUtils.ReplaceQsync(CommonResource.getCurrentFolderDisplayPath());
                if (currentPath.contains("/.Qtf_TeamFolder")) {
                    currentPath = currentPath.replace("/.Qtf_TeamFolder", "/" + getString(R.string.accepted_team_folder));
                }
                doUnZipFile(finalSelServer, path, currentPath, finalServerFile);
                break;
            }

            case 9: {
                doStreamIn(finalServerFile);
                break;
            }

            case 10:
                doAddToTranscodeQueue(finalSelServer, path, finalServerFile);
                break;

            case 11:
                doRemoveFromTranscodeQueue(path, finalServerFile);
                break;

            case 13:
                doFromNASToDLNA(finalSelServer, finalServerFile);
                break;

            case 12:
                doFromNASToAirPlay(finalSelServer, finalServerFile);
                break;

            case 4:
                doOpenInFile(finalSelServer, finalServerFile);
                break;
            case 5:
                doRenameFile(path, finalServerFile);
                break;
            case 6:
                doCopyFile(finalSelServer, path, finalServerFile);
                break;
            case 7:
                doMoveFile(finalSelServer, path, finalServerFile);
                break;
            case 8:
                doDeleteFile(path, finalServerFile);
                break;
            case 16:
                doStreamingTo(finalSelServer, finalServerFile);
                break;
            case 17:
                FileOperateManager.getInstance(mActivity).RemoteShareNow(mActivity, path, finalServerFile, session);
                break;
            case 18:
                boolean needGrantPermission = !DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
                final boolean hasStoragePermission = !needGrantPermission;
                DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        // Retry the command once the permission has just been granted
                        if (!hasStoragePermission) {
                            doFileDetailCommand(folderType, fileIndex, fileCommand);
                            SyncFileManager.getInstance(mActivity).prepareFileObserverThread("NasFileListFragment@5");
                        }

                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> requestCode) {
                        Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                    }
                });
                if (!hasStoragePermission) {
                    return;
                }
                if (FileDetailsController.isOfflineBrowsingFile(getContext(), finalServerFile, finalSelServer)) {
                    QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title), getString(R.string.cancel_offline_message), false, "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doOfflineBrowsing(true, "NasFileListFragment1", finalSelServer, path, finalServerFile);
                        }
                    }, null);
                } else {
                    CommonResource.getDownloadDestFolderPath(getContext(), finalServerFile.getTargetPath(), finalSelServer.getUniqueID(), true);
                    doOfflineBrowsing(false, "NasFileListFragment2", finalSelServer, path, finalServerFile);
                }
                break;
            case 19:
                doShareTeamFolder(finalSelServer, path, finalServerFile);
                break;
            case 20:
                //if the remote file is a folder, then need to add folder name to path
                final String remoteFolderPath = SyncUtils.formatDir(SyncUtils.formatPath(path, finalServerFile.getName()));
                FileItem folderItem = new FileItem(finalServerFile);
                folderItem.setTargetPath(remoteFolderPath);
                folderItem.setName("");
                final boolean isOfflineFileExist = FileDetailsController.isOfflineBrowsingFile(getContext(), folderItem, finalSelServer);
                if (isOfflineFileExist) {
                    QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title), getString(R.string.cancel_offline_message), false, "", null, R.string.str_yes, R.string.str_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doOfflineBrowsingByFolder(remoteFolderPath, isOfflineFileExist, finalSelServer, new IThreadComplete() {
                                        @Override
                                        public void onCompleted(Object result) {
                                            mIOnListItemListener.onListRefresh(true);
                                            if (mActivity != null) {
                                                mActivity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        if (mActivity != null && !mActivity.isDestroyed()) {
                                                            Toast.makeText(mActivity, mActivity.getString(R.string.cancel_offline_file_success), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }, null);
                } else {
                    doOfflineBrowsingByFolder(remoteFolderPath, isOfflineFileExist, finalSelServer, new IThreadComplete() {
                        @Override
                        public void onCompleted(Object result) {
                            int count = (Integer) result;
                            if (count > 0) {
                                if (mActivity != null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (mActivity != null && !mActivity.isDestroyed()) {
                                                Toast.makeText(mActivity, getString(R.string.folder_is_empty_do_not_set_offline), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    int temp;

    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                Bundle bundle = msg.getData();
                boolean result = bundle.getBoolean("result");
                if (result) {
                    String filePath = bundle.getString("filePath");

                    if (contactsImportFile != null) {
                        contactsImportFile = null;
                    }

                    contactsImportFile = new QCL_File(mActivity, filePath);

                    if (contactsImportFile.length() == 0) {
                        contactsImportFile.delete();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.no_need_to_import_contact);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(QCL_Uri.parse("file://" + filePath, NasFileListFragment.this.getContext(), intent), "text/x-vcard");
                        startActivityForResult(intent, ACTIVITY_RESULT_VCARD);
                    }
                } else {
                    int errCode = bundle.getInt("code");
                    String errMsg = bundle.getString("message");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Error code " + errCode + "\n" + errMsg);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.setCancelable(false);
                    builder.show();
                }
            }
            return false;
        }
    };

    boolean downloadFlag = false;
    File downloadFile = null;

    private Handler dismissDialog = new Handler() {
        public void handleMessage(Message msg) {
            downloadFlag = false;
            ListController.isloading = false;
            // Starting a new Intent
            if (SystemConfig.ACTION_GET_CONTENT == 1) {
                Intent result = new Intent();

                Bundle bundle = new Bundle();

                result.putExtras(bundle);

                if (downloadFile != null) {
                    Uri filePath = QCL_Uri.fromFile(downloadFile, getContext(), result);
                    result.setData(filePath);
                }
                mActivity.setResult(Activity.RESULT_OK, result);

                if (openThread != null) {
                    openThread.interrupt();
                }

                progress.setProgress(100);
                dialog.dismiss();

                mActivity.finish();

                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = QCL_Uri.fromFile(downloadFile, getContext(), intent);
            String mimeType = mMimeTypes.getMimeType(downloadFile.getName());
            intent.setDataAndType(uri, mimeType);
            try {
                startActivity(intent);

                // A document fetched from the server rather than from an offline copy
                if (msg.what == 0 && currentFile.getType().equals(CommonResource.DOCUMENT_TYPE)) {
                    UploadDocumentTypeFile.getInstance().openWithOtherAPP(mActivity, downloadFile, mimeType);
                }

            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
            if (openThread != null) {
                openThread.interrupt();
            }
            progress.setProgress(100);
            dialog.dismiss();
        }
    };
    public Handler noNetworkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
        }
    };


    public Handler serverRequestFailedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(mActivity==null){
                return;
            }
            Exception err = (Exception) msg.obj;
            if ((err != null) && (err.getMessage() != null)) {
                try {
                    String message = mActivity.getString(R.string.error_generic) + err.getMessage();
                    Bundle data = msg.getData();
                    if (data != null) {
                        String response = data.getString("response");
                        if (response != null) {
                            message += " response: " + response;
                        }
                    }

                    ConfigDebugToast.show(mActivity, message, Toast.LENGTH_LONG);
                    DebugLog.log(message);
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        }
    };

    public Handler pathExistsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, mActivity.getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
        }
    };

    public Handler mQuotaLimitExceededHandler = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    Toast.makeText(mActivity, getString(R.string.quota_limit_exceeded), Toast.LENGTH_LONG).show();

                }
    };

    public Handler mReadDeleableHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            Toast.makeText(mActivity, getString(R.string.you_do_not_have_the_correct_permission_storage_full), Toast.LENGTH_LONG).show();

        }
    };

    private Handler progressHandler = new Handler();
    private Runnable update_progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private View.OnClickListener pathEvent = new View.OnClickListener() {
        public void onClick(View v) {

            int selectMenuId = v.getId();
            String currentPath = "";
            switch (selectMenuId) {
                case R.id.RootPath:

                    selectMenuId = R.id.CurrentPath;
                    mLinkedCurrentFolderPath.clear();
                    break;
                default:
                    currentPath = CommonResource.getCurrentFolderDisplayPath();
                    break;
            }
            currentPath = SyncUtils.ReplaceQsync(currentPath);
            if (currentPath == null || currentPath.length() <= 0) {
                currentPath = "/";
            }
            String path_nodes[] = currentPath.split("/");
            if (currentPickMode != null) {
                resetToSinglePickMode();
            }
            resumePosition = -1;
            int path_node_id[] = { R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4 };
            boolean click_event = false;

            int path_node_idx = -1;
            for (int i = 0; i < path_node_id.length; i++) {
                if (selectMenuId == path_node_id[i]) {
                    path_node_idx = i;
                    click_event = true;
                    break;
                }
            }
            if (!click_event) {
                return;
            }

            int linkcurrentPathLen = path_node_id.length;
            if (path_node_id.length >= path_nodes.length) {
                int i = path_node_idx + 1;
                // Clicking the last shown node keeps the current folder.
                if (i == path_nodes.length)
                    return;

                for (; i < path_nodes.length; i++) {
                    try {
                        mLinkedCurrentFolderPath.removeLast();
                    } catch (NoSuchElementException ex) {
                        break;
                    }
                }
            } else {
                int i = linkcurrentPathLen;
                for (; i > path_node_idx + 1; i--) {
                    try {
                        mLinkedCurrentFolderPath.removeLast();
                    } catch (NoSuchElementException ex) {
                        break;
                    }
                }
            }

            CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
            showStart = 0;
            showCount = 500;
            cacheCount = 0;
            resumePosition = -1;

            int size = mLinkedCurrentFolderPath.size();
            if (size > 0) {
                FolderInfo currentFolderInfo = CommonResource.getCurrentFolderInfo();
                String folderType = null;
                if(currentFolderInfo!=null){
                    folderType = currentFolderInfo.getFolderType();
                }

                if (CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(folderType)) {
                    getFileListThread(3);
                } else {
                    getFileListThread(0);
                }

            } else {
                getFileListThread(0);
            }
        }

    };

    private void setPath() {
        int[] i = {
                R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4
        };
        String dir = CommonResource.getCurrentFolderDisplayPath();
        dir = SyncUtils.ReplaceQsync(dir);
        if (dir.contains("/.Qtf_TeamFolder")) {
            dir = dir.replace("/.Qtf_TeamFolder", "/" + getString(R.string.accepted_team_folder));
        }

        if (dir == null || dir.length() <= 0) {
            dir = "/";
        }
        String[] folder = dir.split("/");
        for (int j = 0; j < i.length; j++) {
            TextView path = (TextView) mRootView.findViewById(i[j]);
            if (j == 0 || (folder.length > 0 && j < folder.length)) {
                path.setVisibility(View.VISIBLE);
                if (j < folder.length - 1)
                    path.setFocusable(true);
                else
                    path.setFocusable(false);
                if (i.length < folder.length) {
                    path.setText(folder[folder.length - i.length + j]);
                    if (j == 0) {
                        path.setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.RootPath).setVisibility(View.GONE);
                        mRootView.findViewById(R.id.RootPath).setFocusable(false);
                    }
                    if (j < i.length - 1)
                        path.setFocusable(true);
                    else
                        path.setFocusable(false);
                } else {
                    if (j == 0) {
                        path.setText("/");
                        path.setVisibility(View.GONE);
                        path.setFocusable(false);
                        mRootView.findViewById(R.id.RootPath).setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.RootPath).setFocusable(true);
                        mRootView.findViewById(R.id.RootPath).setOnClickListener(pathEvent);
                    } else {
                        path.setText(folder[j]);
                    }
                }
                path.setOnClickListener(pathEvent);
            } else {
                path.setVisibility(View.INVISIBLE);
                path.setFocusable(false);
            }
        }
    }

    @SuppressWarnings({
            "incomplete-switch"
    })
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        Intent intent = null;
        ChooseFolderWithPermission.shouldSetDocumentFolderPermission(mActivity, requestCode, resultCode, resultIntent);
        switch (requestCode) {
            case 100:
                ChooseFolderWithPermission.doRequestCodeChooseDocumentFolder(mActivity, mChooseFolder, mServer, requestCode, resultCode, resultIntent);
                break;
            case 1:
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    QCL_File file = new QCL_File(mActivity, QCL_Uri.getPath(outputFileUri));
                    if (file.exists() && mTransferManager != null) {
                        QCL_Server server = ((IServer) mActivity).getServer();
                        String currentPath = CommonResource.getCurrentFolderPath();
                        String currentDisplayPath = CommonResource.getCurrentFolderDisplayPath();
                        FileItem bf = SyncUtils.genBasicFileItem(mActivity, null, false, currentPath, QCL_Uri.getPath(outputFileUri), currentDisplayPath);
                        TransferStatusDefineValue.TypeCode tc = SyncFileManager.getInstance(mActivity).uploadFileToRemoteFolderSyncDirectory("REQ_TAKE_VIDEO", mTransferManager, server, bf.getPath(), bf,
                                TransferStatusDefineValue.TypeCode.TYPE_UPLOAD, TransferStatusDefineValue.ActionTodo.UPLOAD);
                        mNeedRefresh = true;
                        int idx = 1;

                        if (tc == TransferStatusDefineValue.TypeCode.TYPE_UPLOAD) {
                            idx = 1;
                        } else if (tc == TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD) {
                            idx = 3;
                        }

                        intent = new Intent();
                        intent.setClass(mActivity, TransferStatusCenterActivity.class);
                        intent.putExtra("intent_center_type", idx);
                        intent.putExtra("server", server);
                        startActivity(intent);
                    } else {
                        Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
                    }
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK)
                    mNeedRefresh = true;
                break;
            case 4:
                mNeedRefresh = true;
                break;
            case 200:
                if (contactsImportFile != null && contactsImportFile.exists()) {
                    contactsImportFile.delete();
                }
        }
    }

    private int currentFirstVisibleItem = 0;
    private int currentVisibleItemCount = 0;
    private int currentTotalItemCount = 0;
    private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE && (currentFirstVisibleItem + currentVisibleItemCount >= currentTotalItemCount) && totalItem > 0 && totalItem > currentTotalItemCount ) {
                moreEvent.onClick(null);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem > 0) {
                resumePosition = firstVisibleItem + 1;
            } else {
                resumePosition = -1;
            }

            currentFirstVisibleItem = firstVisibleItem;
            currentVisibleItemCount = visibleItemCount;
            currentTotalItemCount = totalItemCount;
        }

    };

    private AbsListView.OnScrollListener scrollEventGetPos = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem > 0) {
                resumePosition = firstVisibleItem + 1;
            } else {
                resumePosition = -1;
            }
        }

    };

    public Handler showDMClistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                final int selectMode = msg.arg1;
                final String filterType = msg.obj.toString();

                String title = getActivity().getResources().getString(R.string.streaming_to);


                if(mRenderDeviceList.size() == 0){
                    currentFile=null;

                    QBU_DialogManagerV2.showMessageDialog(getActivity(), title, mActivity.getResources().getString(R.string.no_support_device));
                }else {
                    ArrayList<HashMap<String, Object>> dlgItemList = new ArrayList<HashMap<String, Object>>();

                    for (int i = 0; i < mRenderDeviceList.size(); i++) {
                        QCL_RenderDeviceInfo renderDeviceInfo = mRenderDeviceList.get(i);
                        String name = renderDeviceInfo.getDeviceName();
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("item_master_info",name);
                        dlgItemList.add(item);
                    }


                    QBU_DialogManagerV2.showMultiItemDialog(getActivity()
                            , title
                            , dlgItemList
                            , false //enable checkable
                            , false
                            , null //central_view
                            , new View.OnClickListener() {//left click event
                                @Override
                                public void onClick(View v) {

                                    QBU_DialogMgr.getInstance().closeDialog();
                                }
                            }
                            , new View.OnClickListener() {//right click event
                                @Override
                                public void onClick(View v) {
                                    QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                                    int choice = 0;
                                    if (holder != null) {
                                        choice = holder.position;
                                    }
                                    QBU_DialogMgr.getInstance().closeDialog();
                                    QCL_RenderDeviceInfo renderDeviceInfo = mRenderDeviceList.get(choice);
                                    OutputDeviceInfo deviceInfo = new OutputDeviceInfo();
                                    deviceInfo.setRenderDeviceID(renderDeviceInfo.getDeviceID());
                                    deviceInfo.setRenderDeviceName(renderDeviceInfo.getDeviceName());
                                    String baseDeviceType = renderDeviceInfo.getBaseDeviceType();
                                    deviceInfo.setRenderDeviceType(baseDeviceType);

                                    int outputType = 0;
                                    if (baseDeviceType.equalsIgnoreCase("Nas dlna device"))
                                        outputType = 2;
                                    else if (baseDeviceType.equalsIgnoreCase("Nas Airplay device"))
                                        outputType = 3;
                                    else if (baseDeviceType.equalsIgnoreCase("Nas chromecast device"))
                                        outputType = 6;

                                    if (selectMode == 1) {
                                        resetToSinglePickMode();
                                    }

                                    ArrayList<FileItem> uuidList = new ArrayList<FileItem>();

                                    if (selectMode == 0) {
                                        selectMediaItem.clear();
                                        selectMediaItem.add(currentFile);
                                    }
                                    uuidList.addAll(selectMediaItem);

                                    MediaPlayerManager mediaPlayerManager = null;

                                    if (filterType.equals("photo")) {
                                        mediaPlayerManager = mPhotoPlayerManager;
                                    } else if (filterType.equals("video")) {
                                        mediaPlayerManager = mVideoPlayerManager;
                                    } else if (filterType.equals("audio")) {
                                        mediaPlayerManager = mAudioPlayerManager;
                                    }

                                    if (mediaPlayerManager != null) {
                                        mediaPlayerManager.stop();
                                        mediaPlayerManager.setCurrentPlaybackFileType(0);
                                        mediaPlayerManager.clearNowPlayingList();

                                        mMultiZoneManager.setOutputDeviceInfo(deviceInfo);
                                        mediaPlayerManager.switchOutputMode(outputType, deviceInfo, -1);
                                        mediaPlayerManager.addToNowPlayingList(null, uuidList, null, false);

                                        mediaPlayerManager.play(uuidList.get(0), 0);
                                    }

                                    QCL_Server server = ((IServer) mActivity).getServer();
                                    if (filterType.equals("photo")) {
                                        Intent intent = new Intent();
                                        intent.putExtra("server", server);
                                        intent.putExtra("session", session);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("dmcviewmode", true);
                                        intent.setClass(mActivity, PhotoPlayerActivity.class);
                                        startActivity(intent);
                                    } else if (filterType.equals("video")) {
                                        Intent intent = new Intent();
                                        intent.putExtra("server", server);
                                        intent.putExtra("session", session);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("dmcviewmode", true);
                                        intent.setClass(mActivity, VideoPlayerActivity.class);
                                        startActivity(intent);
                                    } else if (filterType.equals("audio")) {
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, AudioPlayerActivity.class);
                                        intent.putExtra("server", server);
                                        intent.putExtra("session", session);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("issameaudio", false);
                                        intent.putExtra("dmcviewmode", true);
                                        startActivity(intent);
                                    }
                                }
                            }
                    );
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        mIntent = extras == null ? null : extras.getParcelable("Intent");
        mDoRootList = extras.getBoolean("DoRootList");
        mActivity = getActivity();
        if(mActivity instanceof IServer) {
            mServer = ((IServer)mActivity).getServer();
        }
        loadViewType();
        mCastManager = QsyncApplication.getCastManager(mActivity);
        mAudioPlayerManager = MediaPlayerManager.initialize(mActivity, ( (IServer)mActivity ).getServer(), null, "audio");
        mVideoPlayerManager = MediaPlayerManager.initialize(mActivity, ( (IServer)mActivity ).getServer(), null, "video");
        mPhotoPlayerManager = MediaPlayerManager.initialize(mActivity, ( (IServer)mActivity ).getServer(), null, "photo");
        setHasOptionsMenu(true);
        checkInitialPage();
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mTransferManager = TransferManager.initialize(mActivity, mServer);
        mTaskInitInfo = new OperationTaskInitInfo(mActivity, mServer);
        mLoadingHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity, mActivity.getResources().getString(R.string.loading), false, new LoadingHandlerKeyBackListener());

    }


    @Override
    public String getActionBarTitleString() {
        return getString(R.string.my_nas);
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        mRefreshListLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refresh_swipe_refresh_layout);
        mRefreshListLayout.setOnRefreshListener(mOnRefreshListListener);
        return true;
    }

    @Override
    protected void deinit() {
        SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(getFragmentUniqueID(), null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!mInit) {
            init();
        }
    }

    private void init() {
        mInit = true;
        mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
        mListView.setVisibility(View.GONE);
        mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);

        initFolderView(mRootView);
        if(mFileListView != null) {
            setDetailInfoType(3);
            setOnItemClickCallbackListener(singleEvent);
            setOnItemLongClickCallbackListener(mOnItemLongClickListener);
            setOnItemClickInMultipleModeCallbackListener(onUpdateItemCheckedStatusEvent);
            setOnDataEndReachedCallbackListener(moreEvent);
            mFileListView.setOnCreateContextMenuListener(onCreateContextMenuListener);
        }
        displayFilesByViewType();

        mNumberofFiles = (TextView) mRootView.findViewById(R.id.FileNumbers);
        listViewLayout = (ViewGroup) mRootView.findViewById(R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);

        // Change file list when press filter search key
        Button filterEditButton = (Button) mRootView.findViewById(R.id.filter_button);
        filterEditButton.setOnClickListener(filterEvent);
        Button filterCancelButton = (Button) mRootView.findViewById(R.id.button_SearchCancel);
        filterCancelButton.setOnClickListener(searchCancelEvent);

        EditText filterText = ((EditText) mRootView.findViewById(R.id.filter_edit));
        filterText.setOnKeyListener(new View.OnKeyListener(){
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    switch(keyCode){
                        case KeyEvent.KEYCODE_ENTER:
                            if( QCL_NetworkCheck.networkIsAvailable(getActivity()) == false ) {
                                noNetworkHandler.removeMessages(0);
                                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                                return false;
                            }

                            if (imm.isActive())
                                imm.showSoftInput((EditText) mRootView.findViewById(R.id.filter_edit), InputMethodManager.SHOW_IMPLICIT);
                            filter_key = (((EditText) mRootView.findViewById(R.id.filter_edit)).getText()).toString();
                            if (!CommonFunctions.validateFileName(filter_key)) {
                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                return false;
                            }

                            FilterList = true;
                            getFileListThread(0);
                            return true;
                    }
                }
                return false;
            }
        });


        showSingleSelectMode();

        if (mCommandResultController == null) {
            mCommandResultController = new QBW_CommandResultController();
        }

        getMimeTypes();

        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        resumePosition = -1;

        boolean fromThirdParty = false;
        String action = mIntent.getAction();
        if (action != null && (action.compareTo("com.zendavel.common.intent.action.BROWSE_FOLDER") == 0)) {
            Bundle bundle = mIntent.getExtras();
            if (bundle != null) {
                String serverID = bundle.getString("server_id");
                String serverName = bundle.getString("server_name");
                String serverHost = bundle.getString("server_host");
                String serverPort = bundle.getString("server_port");
                String username = bundle.getString("username");
                String password = bundle.getString("password");
                String useSSL = bundle.getString("use_ssl");
                String folderPath = bundle.getString("nas_folder_path");

                QCL_Server server = new QCL_Server();
                server.setID(serverID);
                server.setUniqueID(serverID);
                server.setName(serverName);
                server.setHost(serverHost);
                server.setPort(serverPort);
                server.setUsername(username);
                server.setPassword(password);
                server.setSSL(useSSL);


                if (folderPath != null && folderPath.length() > 0) {
                    ( (IDrawerSetInfo)mActivity ).setServer(server);
                    mQgetDownloadFolderPath.clear();
                    String[] fullPath = folderPath.split("/");

                    for (int ii = 0; ii < fullPath.length; ii++) {
                        if (fullPath[ii].length() > 0) {
                            mQgetDownloadFolderPath.add("/" + fullPath[ii]);
                        }
                    }
                    mConfirmAddServer = true;
                }
                mDoRootList = false;
                fromThirdParty = true;
            }
        }
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        initViewComponents();
        if (!fromThirdParty) {
            if(mDoRootList){
                getFileListThread(1);
            }else {
                getFileListThread(0);
            }
        } else {
            mRootPath = null;
            mDoRootList = true;
            mLinkedCurrentFolderPath.clear();
            CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
            getFileListThreadWithoutCache(1, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("onPause");
        stopLoadingThumbnail();
        unregisterEjectBroadcastEvent();
        if (mCastManager != null)
            mCastManager.removeCastListener(mCastListenerImpl);
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.log("onResume");

        try {
            SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(getFragmentUniqueID(), mIOnListItemListener);

            if (mFileList != null && mFileList.size() > 0) {
                CommonResource.setFileList(mFileList);
            }

            if (mCastManager != null) {
                mCastManager.setCastListener(mCastListenerImpl);
                if (!mCastManager.isApplicationConnected()) {
                    mConnectCastManually = false;
                }
            }

            if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == false) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }
            if (mNeedRefresh) {
                showStart = 0;
                showCount = 500;
                cacheCount = 0;
                resumePosition = -1;
                String currentFolder = CommonResource.getCurrentFolderPath();
                if (TeamFolderManager.isTeamFolderRoot(currentFolder)) {
                    getFileListThreadWithoutCache(3, true);
                } else if (TeamFolderManager.isTeamFolderSub(currentFolder)) {
                    getFileListThreadWithoutCache(4, true);
                } else {
                    getFileListThreadWithoutCache(0, true);
                }
                mNeedRefresh = false;
            }
            UploadDocumentTypeFile.getInstance().handleUploadDocumentTypeFile(mActivity, ((IServer) mActivity).getServer());

        } catch (NullPointerException e) {
            DebugLog.log(e);
            CommonFunctions.backToLogin(mActivity, ((IServer) mActivity).getServer());
        }catch (Exception e){
            DebugLog.log(e);
        }
        registerEjectBroadcastEvent();


    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");
        if(mBackgroundTask != null){
            mBackgroundTask.cancel(true);
            mBackgroundTask = null;
        }
        cancelOfflineRefresh();

        if (serverRequestFailedHandler != null)
            serverRequestFailedHandler.removeCallbacksAndMessages(null);
        if (noNetworkHandler != null)
            noNetworkHandler.removeCallbacksAndMessages(null);
        if (pathExistsHandler != null)
            pathExistsHandler.removeCallbacksAndMessages(null);
        if (mQuotaLimitExceededHandler != null)
            mQuotaLimitExceededHandler.removeCallbacksAndMessages(null);
        if (showDMClistHandler != null)
            showDMClistHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (mActionMode != null)
            mActionMode.finish();
    }

    @Override
    public void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_nas_file_list_actions, menu);
        prepareSearchViewMenuItem(menu);
        super.doCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void doPrepareOptionsMenu(Menu menu) {
        if (mActivity == null)
            return;
        if (((IDrawerSetInfo) mActivity).isDrawersOpen()) {
            ((IDrawerSetInfo) mActivity).hideAllMenuItems(menu);
        } else {
            if (mActionMode == null) {
                if (currentPath != null &&
                        currentPath.length() > 0 && !currentPath.equals("/")) {
                    int[] showMenuItems = {R.id.action_media_route, R.id.action_search, R.id.action_view, R.id.action_edit, R.id.action_add_folder, R.id.action_sorting, R.id.action_advance_search, R.id.action_resync};
                    boolean isListEmpty = true;
                    if (mFileList != null && mFileCount > 0) {
                        isListEmpty = false;
                    }
                    SharedPreferences prefs = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                    boolean isEnabled = prefs.getBoolean("folder_sync_is_enabled", false);
                    boolean isInitSyncOk = prefs.getBoolean("folder_sync_init_scan_ok", false);
                    for (int i = 0; i < showMenuItems.length; i++) {
                        MenuItem item = menu.findItem(showMenuItems[i]);
                        if (item != null) {
                            if (showMenuItems[i] == R.id.action_sorting) {
                                item.setVisible(mFileCount > 1);
                            } else {
                                if (showMenuItems[i] == R.id.action_advance_search) {
                                    if (session != null
                                            && (!QCL_FirmwareParserUtil.validNASFWversion(
                                            "4.0.0", session.getFirmwareVersion()) || session
                                            .isToGoBox() )) {
                                        item.setVisible(false);
                                    }
                                } else if (showMenuItems[i] == R.id.action_resync) {
                                    item.setVisible(false);
                                } else if (showMenuItems[i] == R.id.action_add_folder) {
                                    item.setVisible(true);
                                } else {
                                    item.setVisible(!isListEmpty);
                                    if (showMenuItems[i] == R.id.action_view) {
                                        if (mListViewType)
                                            item.setIcon(R.drawable.qbu_ic_actionbar_view_module);
                                        else
                                            item.setIcon(R.drawable.qbu_ic_actionbar_view_list);
                                    }
                                }
                            }
                        }
                    }
                    FolderInfo currentFolderInfo = CommonResource.getCurrentFolderInfo();
                    String currentFolderInfoFolderType=null;
                    if(currentFolderInfo!=null) {
                        currentFolderInfoFolderType = currentFolderInfo.getFolderType();
                    }
                    if ( CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(currentFolderInfoFolderType)) {
                        menu.findItem(R.id.action_sorting).setVisible(false);
                        menu.findItem(R.id.action_add_folder).setVisible(false);
                        menu.findItem(R.id.action_edit).setVisible(false);
                        menu.findItem(R.id.action_search).setVisible(false);
                        menu.findItem(R.id.action_advance_search).setVisible(false);
                        menu.findItem(R.id.action_media_route).setVisible(false);

                    }
                } else {
                    ((IDrawerSetInfo) mActivity).hideAllMenuItems(menu);
                    int[] showMenuItems = {R.id.action_sync, R.id.action_view, R.id.action_sync_again};
                    boolean isListEmpty = true;
                    if (mFileList != null && mFileCount > 0) {
                        isListEmpty = false;
                    }
                    for (int i = 0; i < showMenuItems.length; i++) {
                        MenuItem item = menu.findItem(showMenuItems[i]);
                        if (item != null) {
                            item.setVisible(!isListEmpty);
                            if (showMenuItems[i] == R.id.action_view) {
                                if (mListViewType)
                                    item.setIcon(R.drawable.qbu_ic_actionbar_view_module);
                                else
                                    item.setIcon(R.drawable.qbu_ic_actionbar_view_list);
                            }
                        }
                    }
                    MenuItem el_refresh = menu.findItem(R.id.action_refresh);
                    el_refresh.setVisible(true);

                    if (mMultiZoneManager.isCanShowDeviceOutputMenu()) {
                        if(menu.findItem(R.id.action_select_output_device)!=null) {
                            menu.findItem(R.id.action_select_output_device).setVisible(false);
                        }
                    } else {
                        if(menu.findItem(R.id.action_select_output_device)!=null) {
                            menu.findItem(R.id.action_select_output_device).setVisible(false);
                        }

                    }
                }
            }
        }
        //hide airplay and dlna
        int[] hideMenuItems = {R.id.action_airplay, R.id.action_dlna};
        for (int i = 0; i < hideMenuItems.length; i++) {
            MenuItem item = menu.findItem(hideMenuItems[i]);
            if (item != null) {
                item.setVisible(false);
            }
        }
        setSyncMenuIcon(menu);
        super.doPrepareOptionsMenu(menu);
    }



    @Override
    protected void onListNotifyChanged(boolean bForceUpdate) {
        if (QCL_NetworkCheck.networkIsAvailable(mActivity) == false) {
            noNetworkHandler.removeMessages(0);
            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
            return;
        }
        getFileListThread(CommonResource.getCurrentFolderPath(), 0, false, false, bForceUpdate);
    }


    @Override
    protected void onListNotifyDataSetChanged() {
        if(mListView != null) {
            mFileListView.notifyDataSetChanged();
        }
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

    public void onFolderClicked(ItemFolderListAdapter.ItemFolderData data){
        if(data==null){
            mLinkedCurrentFolderPath.clear();
        }else {
            switch (data.mType) {
                case 4:
                    mLinkedCurrentFolderPath.clear();
                    mLinkedCurrentFolderPath.add(new FolderInfo("/home/.Qsync"));
                    break;
                case 5:
                    String[] fullPath;
                    mLinkedCurrentFolderPath.clear();
                    fullPath = data.mFileItem.getOriginalPath().split("/");
                    if(data.mFileItem != null && data.mFileItem.getOriginalPath()!=null && !data.mFileItem.getOriginalPath().isEmpty() && data.mFileItem.getOriginalPath().startsWith(QCL_BoxServerUtil.TAS_DEFAULT_PRE_LOCAL_PATH)) {
                        String ss = data.mFileItem.getOriginalPath();
                        int indexOfSeconedSlash = data.mFileItem.getOriginalPath().indexOf("/", 7);
                        fullPath = data.mFileItem.getOriginalPath().substring(indexOfSeconedSlash).split("/");
                    }
                    for (int ii = 0; ii < fullPath.length; ii++) {
                        if (fullPath[ii].length() > 0) {
                            mLinkedCurrentFolderPath.add(new FolderInfo("/" + fullPath[ii]));
                        }
                    }
                    break;
                default:
                    return;
            }
        }
        if (currentPickMode != PickMode.MODE_SINGLE_PICK) {
            resetToSinglePickMode();
        }
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        showStart = 0;
        showCount = 500;
        resumePosition = -1;
        getFileListThread(0);
    };

    private void initViewComponents() {
        String per_folder_name = "";
        for (FolderInfo folder : mLinkedCurrentFolderPath) {
            per_folder_name = per_folder_name + folder.getRealName();
        }
        if (per_folder_name.equals("")) {
            currentPath = "/";
        } else {
            currentPath = CommonResource.getCurrentFolderPath();
        }
        initListView();
        setMultiButton();
        setEnable();
        setPath();
    }

    private void getFileListThread(int direction) {
        getFileListThread(CommonResource.getCurrentFolderPath(), direction, true, false, false);
    }

    private void getFileListThreadWithoutCache(int direction, boolean forceUpdate) {
        getFileListThread(CommonResource.getCurrentFolderPath(), direction, false, forceUpdate, false);
    }
    private class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface qbu_messageDialog, int keyCode, KeyEvent keyEvent) {
            return false;
        }
    }

    private final int REQUEST_STREAMING_VIDEO_PLAYER = 0;
    private final int REQUEST_STREAMING_EXTERNAL_PLAYER = 1;
    private final int REQUEST_DOWNLOAD_FILE_VIDEO_PLAYER = 2;
    private final int REQUEST_VIDEO_TRANSCODE_SETTINGS = 3;
}
