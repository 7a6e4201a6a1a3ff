/*
 * Lists NAS search results and lets the user drill into folders, open, stream, cast, share,
 * rename, delete, zip or mark items for offline use. Row taps go to singleEvent in single pick
 * mode and to onUpdateItemCheckedStatusEvent in multi pick mode. After every load,
 * BackgroundOperationTask.onPostExecute rebinds those listeners to match currentPickMode. Opening
 * a file takes three steps: singleEvent builds the progress dialog and openThread, startOpenThread
 * shows the dialog after the storage permission and starts that thread, and dismissDialog hands
 * the downloaded file to a viewer or back to the caller. Static fields such as resumePosition,
 * showStart, showCount and FilterList are shared by every instance and reset by refresh and folder
 * navigation.
 */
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
import java.util.LinkedHashSet;
import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypes;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.viewholder.ViewHolder;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import java.util.Hashtable;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.widget.AbsListView;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.controller.FileController;
import com.zendavel.qsyncpro.mediaplayer.PhotoPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.VideoPlayerActivity;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListView;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.teamfolder.ModifyShareMemberSettingActivity;
import com.zendavel.qsyncpro.teamfolder.ShareToUserSettingActivity;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskCallback;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskResult;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugToast;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import android.content.res.XmlResourceParser;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.mediaplayer.AudioPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.component.MediaPlayerDefineValue;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import org.talraren.filemanager.util.MimeTypeParser;
import org.xmlpull.v1.XmlPullParserException;
import android.os.AsyncTask;
import android.view.WindowManager;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundVideoTranscodeTask;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.filedetail.FileDetailDownloadFile;
import com.zendavel.qsyncpro.sharelinksetting.ShareLinkSettingExActivity;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskDefineValue;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskParam;
import com.zendavel.qsyncpro.unzipsettings.UnzipSettingsActivity;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.zendavel.qsyncpro.videotranscodesettings.VideoTranscodeSettingsActivity;
import com.zendavel.qsyncpro.zipsettings.ZipSettingsActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import org.apache.commons.io.FilenameUtils;
import android.graphics.drawable.Drawable;
import com.google.android.gms.cast.CastDevice;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.lanmetro.common.library.datastruct.QCL_Session;
import java.util.HashMap;
import java.util.List;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.transferstatus.TransferExTask;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.common.library.sdcard.QCL_File;

/**
 * Fragment that lists advanced-search results below the location from CommonResource. It adds a
 * filter box, a multi-select action mode (delete, set offline and cancel offline) and team-folder
 * sharing screens, and opens downloaded files. It switches between single and multi pick modes,
 * and the back key walks up mLinkedCurrentFolderPath one level at a time.
 * Per-file commands from the detail menu take each item's search path when it has one, since
 * results can live outside the current folder. Every list load runs through
 * BackgroundOperationTask, which lists either advanced-search results or a NAS folder and applies
 * a result to the views only while the task's path still equals the current search folder path.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {
	
	/**
	 * Page size passed to getFileListInFolder through showCount. enterRefreshEvent restores
	 * showCount to this value, while entering a folder in singleEvent writes the literal 500.
	 */
	private static final int DEFAULT_SHOW_ITEM_COUNT = 500;
	
	// Pick Mode
	// 1.Single pick mode
	// 2.Multi pick mode
	private enum PickMode
    {
          /**
           * Every instance starts in single pick mode. pickModeClickProcess toggles between the
           * two modes, and resetToSinglePickMode forces this one back whenever the list is not
           * empty.
           */
          MODE_SINGLE_PICK
        , MODE_MULTI_PICK
    }

    /**
     * Returns false for every key, so the loading dialog driven by mLoadingHandler keeps its
     * default key handling and this listener consumes nothing.
     */
    private class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return false;
        }
    }

    /**
     * Deletes every name in mNames under mPaths.get(0) alone, so all names must sit in that one
     * folder and mPaths must hold at least one entry. It queues a BackgroundDeleteTask whatever
     * status comes back, then opens BackgroundTaskListActivity, where that queued job is listed.
     */
    public class AsyncMultiDeleteTask extends AsyncTask<Void, Void, NasDaemonTaskState>
    {
        /**
         * Starts as an empty state so onPostExecute still receives a non-null value when the
         * delete call throws before assigning a result.
         */
        private NasDaemonTaskState mResult = new NasDaemonTaskState();
        private ArrayList<String> mNames;
        private ArrayList<String> mPaths;

        public AsyncMultiDeleteTask(ArrayList<String> names, ArrayList<String> paths) {
            super();
            mNames = names;
            mPaths = paths;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                // If the progress dialog cannot be shown, the task cancels itself here; cancelling
                // in onPreExecute keeps doInBackground from running, and onCancelled then hides
                // the dialog instead of onPostExecute.
                showProgressDialog(true, false, true, null);
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                cancel(true);
            }
        }

        @Override
        protected NasDaemonTaskState doInBackground(Void... params)
        {
            try
            {
                // A status other than 1 or 6 is rewritten to -3 before the task record is built.
                // With 1 or 6 the cached listing of the folder is also removed. In both branches
                // the same BackgroundDeleteTask is added to BackgroundTaskManager.
                mResult = ListController.multiDelete(getContext(), session, mPaths.get(0), mNames,mNames.size(), null);
                if (mResult.getStatus() != 1 && mResult.getStatus()!=6 ) {
                    mResult.setStatus(-3);
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder().setContext(getContext()).setSession(session).setStartTime(QCL_HelperUtil.getDateTimeNow()).setPid(mResult.getPid()).setSource(mPaths.get(0)).setFileList(mNames).setState(mResult).build();
                    BackgroundTaskManager.getInstance().add(task);
                } else {
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder().setContext(getContext()).setSession(session).setStartTime(QCL_HelperUtil.getDateTimeNow()).setPid(mResult.getPid()).setSource(mPaths.get(0)).setFileList(mNames).setState(mResult).build();
                    BackgroundTaskManager.getInstance().add(task);
                    // Cache files are named by the URL-encoded folder path under the app cache
                    // directory, the same naming that doRenameFile and the delete operations of
                    // BackgroundOperationTask use to drop a folder's cached listing.
                    CacheParse.deleteCache(mActivity.getCacheDir()+"/"+ URLEncoder.encode(mPaths.get(0),"UTF-8"));
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
            }
            
            // Returns the last state even after an exception is caught and logged; onPostExecute
            // only hides the dialog and opens the task list.
            return mResult;
        }
        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            showProgressDialog(false, false, true, null);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(NasDaemonTaskState result)
        {
            super.onPostExecute(result);
            showProgressDialog(false, false, true, null);
            // Opens the background task list whatever the outcome, where the queued
            // BackgroundDeleteTask can be followed.
            Intent intent = new Intent(mActivity, BackgroundTaskListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Deletes local files and folders depth-first and reports only the first failure. The
     * parameter is either a single File or a List of File; on the first error it stops, so later
     * siblings and list entries stay on disk.
     */
    private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer> {
        /**
         * Failure codes are all positive so recursiveDelete can stop as soon as a nested call
         * returns a result above zero; success is 0.
         */
        private static final int err_deleting_child_file = 2;
        private static final int err_deleting_file = 3;
        private static final int err_deleting_folder = 1;
        private static final int success = 0;

        // the file that could not be deleted, shown in the error message
        private File errorFile;

        // deletes the file or folder with its contents; returns success or the error code
        private int recursiveDelete(File target) {
            // listFiles can return null for an unreadable folder; the loop is then skipped and the
            // folder itself is still tried, whose delete fails if anything remains inside.
            if (target.isDirectory() && target.listFiles() != null) {
                for (File file : target.listFiles()) {
                    if (file.isDirectory()) {
                        // A nested failure is returned at once, so errorFile keeps the deepest
                        // path that could not be removed.
                        int result = recursiveDelete(file);
                        if (result > 0) {
                            return result;
                        }
                    } else if (!file.delete()) {
                        // A plain file that cannot be deleted inside a folder is reported as a
                        // child-file error with that file's path.
                        this.errorFile = file;
                        return err_deleting_child_file;
                    }
                }
            }
            // Runs after the children are gone, because File.delete removes only empty folders.
            // Example: a folder a holding file b deletes b first, then a; if b cannot be removed
            // the result is err_deleting_child_file with errorFile set to b and a is left in
            // place.
            if (!target.delete()) {
                this.errorFile = target;
                // isFile is checked after the failed delete, so a target that is no longer present
                // at that moment is reported as a folder error.
                return target.isFile() ? err_deleting_file : err_deleting_folder;
            }
            return success;
        }

        @Override
        protected void onPreExecute() {
            // Shows the deleting toast on the UI thread before the background work starts.
            Toast.makeText(mActivity, R.string.deleting_files, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            Object target = params[0];
            // A List is deleted entry by entry in its own order and stops at the first failure;
            // the unchecked cast requires every element to be a File.
            if (target instanceof List) {
                for (File file : (List<File>) target) {
                    int result = recursiveDelete(file);
                    if (result != success) {
                        return result;
                    }
                }
                return success;
            }
            // Any non-List parameter must be a File, otherwise the cast throws in the background
            // thread.
            return recursiveDelete((File) target);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only success refreshes the list through enterRefreshEvent and confirms with a toast;
            // each failure toasts errorFile's absolute path, folder and single-file errors as long
            // toasts and child-file errors as short ones. Unknown codes show nothing.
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
                default:
                    break;
            }
        }
    }

	// Context Menu
	private static final int MENU_OPEN = 2;
	/**
	 * Context menu item ids added by onCreateContextMenuListener; onContextItemSelected maps ids
	 * 2, 3, 4 and 5 to detail commands 0, 2, 8 and 5.
	 */
	private static final int MENU_DELETE = 4;
	private static final int MENU_SEND = 3;
	private static final int MENU_RENAME = 5;

	// Multi-select operations
	private static final int MULTI_DEL = 0;
	/**
	 * These values equal the tags setMultiButton gives the action buttons and the action values
	 * multiEvent switches on.
	 */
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
	
	/**
	 * Summary label that updateFileListLayout fills with the folder and file counts of the last
	 * load.
	 */
	private TextView mNumberofFiles = null;
	private ViewGroup listViewLayout = null;
	private RelativeLayout noticeTextViewLayout = null;
	private SwipeRefreshLayout mRefreshListLayout = null;
    /**
     * Static list position restored after the next load; -1 means the top. scrollEvent writes it
     * while the user scrolls, and refresh, folder entry and the back key reset it.
     */
    public static int                      resumePosition = -1;
	/**
	 * Folder chain for this fragment that the back key walks up. After each change it is pushed
	 * into CommonResource with setCurrentSearchFolderPath, so getCurrentSearchFolderPath reflects
	 * it.
	 */
	private LinkedList<FolderInfo>         mLinkedCurrentFolderPath = new LinkedList<FolderInfo>();


    ///Share Folder
    private OperationTaskInitInfo mTaskInitInfo = null;
	/**
	 * Only one share-folder info request runs at a time; doGetShareFolderInfoOperation returns
	 * early while this task is RUNNING.
	 */
	private TeamFolderOperationAsyncTask mOperationTask = null;

    /**
     * Builds the folder path from the item's search path when it is set, else from the current
     * folder path, followed by the item name, and asks the server for its share info.
     * mOperationTaskCallback then opens the matching sharing screen.
     */
    private void doGetShareFolderInfoOperation(FileItem serverFile) {
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        String currentPath = new String(CommonResource.getCurrentFolderPath());
        // No separator is inserted between the base and the name, so the base path supplies it.
        // Example: search path /A/ and name B give /A/B.
        String folderPath = (serverFile != null && serverFile.getSearchPath() != null && serverFile.getSearchPath().length() > 0
                ? serverFile.getSearchPath() : currentPath) + serverFile.getName();
        TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder().setFolderPath(folderPath).build();
        mTaskInitInfo = new OperationTaskInitInfo(mActivity, mServer);
        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
        mOperationTask.execute(TeamFolderOperationTaskDefineValue.ActionCode.GET_SHARE_FOLDER_INFO);
    }
	/**
	 * Waiting dialog handler built in onCreate; mOperationTaskCallback sends 1 when a share
	 * request starts and 2 when it finishes or is cancelled.
	 */
	private Handler mLoadingHandler = null;
    /**
     * Set before operations that change the list and cleared by doListItemsInCurrentPath,
     * onPostExecute and onCancelled.
     */
    private boolean                         refreshFlag                     = false;

    @Override
    protected void doFileDetailCommand(final boolean folderType, final int fileIndex, final int fileCommand) {
        super.doFileDetailCommand(folderType, fileIndex, fileCommand);
        switch (fileCommand) {
            case 0:
                // Reuses the tap path, so the same permission, network and type checks as a real
                // tap apply.
                singleEvent.onItemClick(null, null, fileIndex, 0);
                break;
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
                // Network is checked before the index, so every networked command toasts and stops
                // while offline, even for an index that would be out of range.
                if( QCL_NetworkCheck.networkIsAvailable(this.getActivity()) == false ){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
                final FileItem finalServerFile;
                // An index past the end of the list or a null entry ends the command silently.
                if( mFileList != null && fileIndex < mFileList.size() ){
                    finalServerFile = mFileList.get(fileIndex);
                }
                else{
                    return;
                }
                if( finalServerFile == null )
                    return;

                // Example: a result found in /Share/Docs/ carries that search path and uses it; an
                // item listed while browsing a folder has no search path and falls back to its
                // target path.
                String getDir = "";
                if( (finalServerFile.getSearchPath() == null || finalServerFile.getSearchPath().equals("")) == false ){
                    getDir = finalServerFile.getSearchPath();
                }
                else{
                    getDir = finalServerFile.getTargetPath();
                }
                // Marks that a list change is expected for every command from 1 to 20, including
                // the ones that only open another screen.
                refreshFlag = true;
                final QCL_Server finalSelServer = ((IServer) mActivity).getServer();
                switch( fileCommand ) {
                    case 1:
                        // Share links go to a settings screen, together with the row's thumbnail
                        // from the adapter.
                        doShareLink(finalSelServer, getDir, finalServerFile, fileIndex);
                        break;
                    case 2:
                        // Commands 2 and 17 are carried out by FileOperateManager with the
                        // session; command 17 also gets the resolved folder.
                        FileOperateManager.getInstance(mActivity).RemoteShareFile(mActivity, finalServerFile, session);
                        break;
                    case 4:
                        doOpenInFile(finalSelServer, finalServerFile);
                        break;
                    case 5:
                        // Rename, copy, move, delete and transcode removal work on getDir, so a
                        // search result is handled in the folder it was found in.
                        doRenameFile(getDir, finalServerFile);
                        break;
                    case 6:
                        doCopyFile(finalSelServer, getDir, finalServerFile);
                        break;
                    case 7:
                        doMoveFile(finalSelServer, getDir, finalServerFile);
                        break;
                    case 8:
                        doDeleteFile(getDir, finalServerFile);
                        break;
                    case 9:
                        doStreamIn(finalServerFile);
                        break;
                    case 10:
                        doAddToTranscodeQueue(finalSelServer, finalServerFile);
                        break;
                    case 11:
                        doRemoveFromTranscodeQueue(getDir, finalServerFile);
                        break;
                    case 12:
                        doFromNASToAirPlay(finalSelServer, finalServerFile);
                        break;
                    case 13:
                        doFromNASToDLNA(finalSelServer, finalServerFile);
                        break;
                    case 14:
                        doZipFile(finalSelServer, finalServerFile);
                        break;
                    case 15:
                        doUnZipFile(finalSelServer, finalServerFile);
                        break;
                    case 16:
                        doStreamingTo(finalSelServer, finalServerFile);
                        break;
                    case 17:
                        FileOperateManager.getInstance(mActivity).RemoteShareNow(mActivity, getDir, finalServerFile, session);
                        break;
                    case 18:
                        // The permission request is always made; the command is re-run once granted
                        final boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
                        DynamicPermissionManager.getInstance().checkPermission(mActivity,
                                200,
                                new QBU_DynamicPermissionCallback() {
                                    @Override
                                    public void onPermissionsGranted() {
                                        if (hasStoragePermission == false) {
                                            // Re-entry happens only when permission was missing at
                                            // click time, so a click that already had permission
                                            // does not run the command twice; the file observer
                                            // thread is prepared alongside the re-run.
                                            doFileDetailCommand(folderType, fileIndex, fileCommand);
                                            SyncFileManager.getInstance(mActivity).prepareFileObserverThread("AdvancedSearchFileListFragment@2");
                                        }
                                    }

                                    @Override
                                    public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                                        Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                                    }
                                });
                        // Without permission the command stops here and waits for the callback to
                        // re-run it.
                        if (hasStoragePermission == false) {
                            return;
                        }
                        String finalPath = finalServerFile.getTargetPath();
                        // The confirmation dialog appears only when the file is already offline;
                        // the no-dialog branch and the confirmed branch both pass the same flag on
                        // to doOfflineBrowsing.
                        final boolean isOfflineFileExist = FileDetailsController.isOfflineBrowsingFile(getContext(), finalServerFile, finalSelServer);
                        if (isOfflineFileExist) {
                            QBU_DialogManagerV2.showMessageDialog(mActivity,
                                    getString(R.string.notification_cancel_Title),
                                    getString(R.string.cancel_offline_message),
                                    false,
                                    "",
                                    null, R.string.str_yes, R.string.str_no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            doOfflineBrowsing(isOfflineFileExist, "AdvancedSearchFileListFragment1",
                                                    finalSelServer,
                                                    finalPath,
                                                    finalServerFile);
                                        }
                                    }, null
                            );
                        } else {
                            doOfflineBrowsing(isOfflineFileExist, "AdvancedSearchFileListFragment2", finalSelServer, finalPath, finalServerFile);

                        }
                        break;
                    case 19:
                        // Command 19 fetches share-folder info; the result arrives in
                        // mOperationTaskCallback.
                        doGetShareFolderInfoOperation(finalServerFile);
                        break;
                    case 20: {
                        // The folder is represented by a copy of the item whose target path is the
                        // formatted folder path and whose name is empty, the same folder form
                        // doMultipleDeletion builds for its sync entries.
                        String folderPath = SyncUtils.formatDir(SyncUtils.formatPath(getDir, finalServerFile.getName()));
                        FileItem newFileItem = new FileItem(finalServerFile);
                        newFileItem.setTargetPath(folderPath);
                        newFileItem.setName("");
                        final boolean isSelectiveOfflineExist = FileDetailsController.isOfflineBrowsingFile(getContext(), newFileItem, finalSelServer);
                        // An already-offline folder asks for confirmation first; the confirmed
                        // branch refreshes the list and toasts success, the other branch sets the
                        // folder offline directly.
                        if (isSelectiveOfflineExist) {
                            QBU_DialogManagerV2.showMessageDialog(mActivity,
                                    getString(R.string.notification_cancel_Title),
                                    getString(R.string.cancel_offline_message),
                                    false,
                                    "",
                                    null, R.string.str_yes, R.string.str_no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            doOfflineBrowsingByFolder(folderPath, isSelectiveOfflineExist, finalSelServer, new IThreadComplete() {
                                                @Override
                                                public void onCompleted(Object data) {
                                                    // The list refreshes through mIOnListItemListener,
                                                    // and the success toast is posted to the UI thread
                                                    // and skipped once the activity is destroyed.
                                                    mIOnListItemListener.onListRefresh(true);
                                                    if (mActivity != null) {
                                                        mActivity.runOnUiThread(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (mActivity != null && !mActivity.isDestroyed()) {
                                                                            Toast.makeText(mActivity, mActivity.getString(R.string.cancel_offline_file_success), Toast.LENGTH_LONG).show();
                                                                        }
                                                                    }
                                                                }
                                                        );
                                                    }

                                                }
                                            });
                                        }
                                    }, null);
                        } else {
                            doOfflineBrowsingByFolder(folderPath, isSelectiveOfflineExist, finalSelServer, new IThreadComplete() {
                                @Override
                                public void onCompleted(Object data) {
                                    // The completion value is cast to int; a positive count
                                    // triggers the folder_is_empty_do_not_set_offline toast, and
                                    // zero shows nothing.
                                    if ((int) data > 0 && mActivity != null) {
                                        mActivity.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mActivity != null && !mActivity.isDestroyed()) {
                                                            Toast.makeText(mActivity, getString(R.string.folder_is_empty_do_not_set_offline), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                    }
                                }
                            });
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Asks for confirmation, then runs doMultipleDeletion with one name, one path and one type, so
     * a single delete gets the same server, cache and sync handling as a multi delete. Items of
     * FOLDER_TYPE_TEAM_SHARED type pass the dialog but nothing is deleted.
     */
    private void doDeleteFile(final String delDir, final FileItem serverFile){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.delete)
                .setMessage(R.string.areYouSure);

        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if( !serverFile.getType().equals(CommonResource.FOLDER_TYPE_TEAM_SHARED) ) {
                                refreshFlag = true;
                                ArrayList<String> multiDeleteNames = new ArrayList<String>();
                                multiDeleteNames.add(serverFile.getName());
                                ArrayList<String> multiDeletePaths = new ArrayList<String>();
                                multiDeletePaths.add(delDir);
                                ArrayList<String> itemTypes = new ArrayList<String>();
                                itemTypes.add(serverFile.getType());
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("multiDeletePaths", multiDeletePaths);
                                bundle.putStringArrayList("multiDeleteNames", multiDeleteNames);
                                bundle.putStringArrayList("itemTypes", itemTypes);
                                // The task is tied to the current folder path; onPostExecute
                                // applies its listing only when that equals
                                // getCurrentSearchFolderPath at completion.
                                BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), bundle);
                                task.execute("doMultipleDeletion");

                            }
                        }
                        catch(Exception e){
                            DebugLog.log(e);
                        }
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // Cancel does nothing; the dialog simply closes.
        builder.show();
    }

    /**
     * Hands the copy to UploadFolderSelectorActivity with function 1, the item name and its
     * resolved folder; doMoveFile below differs only by function 2.
     */
    private void doCopyFile(QCL_Server server, String getDir, FileItem serverFile){
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelectorActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("function", 1).putExtra("filename", serverFile.getName()).putExtra("filepath", getDir);
        startActivity(intent);
    }

    private void doMoveFile(QCL_Server server, String getDir, FileItem serverFile){
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelectorActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("function", 2).putExtra("filename", serverFile.getName()).putExtra("filepath", getDir);
        startActivity(intent);
    }

    /**
     * Prefills the current name. On OK the new name is validated, the folder's cached listing is
     * dropped, and doRenamePath runs in the background with the refined name and the item type so
     * folders and files get different sync handling.
     */
    private void doRenameFile(final String renamePath, final FileItem serverFile){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final EditText et = new EditText(mActivity);
        et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        et.setSingleLine();
        et.setText(serverFile.getName());
        final AlertDialog renameDialog = builder.setTitle(R.string.rename).setView(et)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try{
                            // An invalid name shows a warning and returns from the click handler;
                            // the dialog closes anyway, so the user has to start the rename again.
                            if (!CommonFunctions.validateFileName(et.getText().toString())) {
                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                return;
                            }
                            // An encoding failure is only logged and the rename still goes ahead
                            // with the stale cache left in place.
                            CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(renamePath, "UTF-8"));
                        }
                        catch(UnsupportedEncodingException e){
                            DebugLog.log(e);
                        }
                        refreshFlag = true;

                        Bundle bundle = new Bundle();
                        bundle.putString("renamePath", renamePath);
                        bundle.putString("renameOldFile", serverFile.getName());
                        bundle.putString("renameNewFile", CommonFunctions.getRefinedFileName(et.getText().toString()));
                        bundle.putString("itemTypes", serverFile.getType());
                        BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), bundle);
                        task.execute("doRenamePath");

                    }})
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }})
                .create();

        // Requests the soft keyboard shown whenever the text field takes focus inside the dialog
        // window.
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        renameDialog.show();
    }

    private void doShareLink(QCL_Server server, String getDir, FileItem serverFile, int fileIndex){
        // Admin sessions always pass; other sessions need firmware that validNASFWversion accepts
        // against 4.1.0, otherwise an only-admin toast is shown.
        if( session.isAdmin()|| QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()) ){
            Intent intent = ShareLinkSettingExActivity.createIntent(mActivity, server,getDir, serverFile);
            // The row's thumbnail is handed over through a static setter before the activity
            // starts, so it must be set before startActivity.
            ShareLinkSettingExActivity.setFileImageBitmap(mFileListAdapter.getBitmapAt(fileIndex));
            startActivity(intent);
        }
        else{
            Toast.makeText(mActivity, R.string.only_admin, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null item or name does nothing. The archive name proposed is the item name without its
     * extension, for example report.pdf gives report, and only this one item is listed as content,
     * inside its target path.
     */
    private void doZipFile(QCL_Server server, FileItem serverFile){
        if (serverFile == null) {
            return;
        }
        String name = serverFile.getName();
        if (name == null) {
            return;
        }
        ArrayList<String> zip_content_item_list = new ArrayList<>();
        zip_content_item_list.add(name);
        String zip_file_name = FilenameUtils.removeExtension(name);

        Intent intent = new Intent();
        intent.setClass(mActivity, ZipSettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("zip_file_path", serverFile.getTargetPath());
        bundle.putString("zip_file_name", zip_file_name);
        bundle.putStringArrayList("zip_content_item_list", zip_content_item_list);

        intent.putExtras(bundle);
        intent.putExtra("server", server);
        startActivity(intent);
    }

    /**
     * Sends the archive to UnzipSettingsActivity with a destination folder, a display path and the
     * full archive path. The display path comes from the current search folder, not from the item.
     */
    private void doUnZipFile(QCL_Server server, FileItem serverFile){
        if (serverFile == null) {
            return;
        }
        DebugLog.log("serverFile.getPath(): " + serverFile.getPath());
        DebugLog.log("serverFile.getName(): " + serverFile.getName());
        DebugLog.log("CommonResource.getCurrentFolderPath(): " + CommonResource.getCurrentFolderPath());
        ArrayList<String> unzip_content_item_list = new ArrayList<>();
        String unzip_file_dest_path = serverFile.getTargetPath();
        String unzip_file_dest_path_for_display = CommonResource.getCurrentSearchFolderDisplayPath();
        unzip_content_item_list.add(serverFile.getName());

        Intent intent = new Intent();
        intent.setClass(mActivity, UnzipSettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("unzip_file_dest_path", unzip_file_dest_path);
        bundle.putString("unzip_file_dest_path_for_display", unzip_file_dest_path_for_display);
        bundle.putString("unzip_file_full_path_name", unzip_file_dest_path + "/" + serverFile.getName());
        // The destination keys are written twice: first from the target path, then overwritten
        // with the search path when that is non-empty. Example: search path /A/B and name x.zip
        // give destination /A/B and full name /A/B/x.zip.
        if (serverFile.getSearchPath() != null && serverFile.getSearchPath().length() > 0)
        unzip_file_dest_path = serverFile.getSearchPath();
        bundle.putString("unzip_file_dest_path", unzip_file_dest_path);
        bundle.putString("unzip_file_full_path_name", unzip_file_dest_path + "/" + serverFile.getName());
        bundle.putStringArrayList("unzip_content_item_list", unzip_content_item_list);
        intent.putExtras(bundle);
        intent.putExtra("server", server);
        startActivity(intent);
    }

    /**
     * Starts FileDetailDownloadFile for this item with the session, passing the mode value 4
     * through unchanged.
     */
    private void doOpenInFile(QCL_Server server, FileItem serverFile){
        FileDetailDownloadFile downloadFile = new FileDetailDownloadFile( mActivity );
        downloadFile.startDownloadFile( session, serverFile, 4 );
    }

    private void doStreamIn(FileItem serverFile){
        String type = serverFile.getType();
        if( type.equals( CommonResource.AUDIO_TYPE ) && (Build.VERSION.SDK_INT > 10 || session.getSSL().equals("https://") == false) ){
            streamAudioWithOtherApps();
        }
        else if( type.equals( CommonResource.VIDEO_TYPE ) && serverFile.getPath().contains( "http://" ) ){
            try {
                CommonResource.startOnlineVideoStreamingProcess(mActivity, session, serverFile);
            } catch (Exception e) {
                DebugLog.log(e);
                // A missing player is detected from the exception message text and reported with a
                // toast; every failure is also logged.
                if (e.getMessage().contains("No Activity found to handle Intent")) {
                    Toast.makeText(this.mActivity, this.getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
                }

                DebugLog.logE("error: " + e.getMessage());
            }
        }
    }

    /**
     * Firmware that passes the 4.0.2 check opens the transcode settings screen with request code
     * 3; otherwise BackgroundVideoTranscodeTask runs directly with mode 3. Both branches use the
     * current folder path rather than the resolved search folder.
     */
    private void doAddToTranscodeQueue(QCL_Server server,FileItem serverFile) {
        if (session != null && QCL_FirmwareParserUtil.validNASFWversion("4.0.2", session.getFirmwareVersion())) {
            Intent intent = VideoTranscodeSettingsActivity.createIntent(mActivity, server,session, CommonResource.getCurrentFolderPath(), serverFile);
            startActivityForResult(intent, 3);
        } else {
            BackgroundVideoTranscodeTask task = new BackgroundVideoTranscodeTask(this.mActivity, session, 3, CommonResource.getCurrentFolderPath(), serverFile.getName());
            task.execute();
        }
    }

    /**
     * Removes the item from the transcode queue with BackgroundVideoTranscodeTask mode 5, using
     * the resolved folder passed in.
     */
    private void doRemoveFromTranscodeQueue(String searchPath,FileItem serverFile){
        BackgroundVideoTranscodeTask task = new BackgroundVideoTranscodeTask( this.mActivity, session, 5, searchPath,  serverFile.getName() );
        task.execute();
    }

    /**
     * Passes a one-item list through the static MultiMediaDeviceActivity.setFileList before
     * starting, so the list is in place when the device screen reads it.
     */
    private void doFromNASToAirPlay(QCL_Server server,FileItem serverFile){
        ArrayList<FileItem> file_items = new ArrayList<FileItem>();
        file_items.add(serverFile);
        Intent intent = new Intent( mActivity, MultiMediaDeviceActivity.class );
        Bundle bundle = new Bundle();
        bundle.putString( "MultiMediaDeviceType", "Airplay");
        intent.putExtras( bundle );
        intent.putExtra("server", server);
        MultiMediaDeviceActivity.setFileList( file_items );
        startActivity(intent);
    }

    /**
     * Same as the AirPlay path with the device type set to DLNA.
     */
    private void doFromNASToDLNA(QCL_Server server,FileItem serverFile){
        ArrayList<FileItem> file_items = new ArrayList<FileItem>();
        file_items.add(serverFile);

        Intent intent = new Intent( mActivity, MultiMediaDeviceActivity.class );
        Bundle bundle = new Bundle();
        bundle.putString( "MultiMediaDeviceType", "DLNA" );
        intent.putExtras( bundle );
        intent.putExtra("server", server);
        MultiMediaDeviceActivity.setFileList( file_items );
        startActivity(intent);
    }
    /**
     * Collects the selected rows on a worker thread, then on the UI thread runs delete, set
     * offline or cancel offline chosen by the clicked view's tag. The selection map is copied
     * first, so selection changes made while the worker runs do not affect this action.
     */
    private View.OnClickListener multiEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Hashtable<Integer, Boolean> checkList = new Hashtable<>(getSelectItemPosition());
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> type = new ArrayList<>();
            ArrayList<FileItem> itemList = new ArrayList<>();
            // The tag comes from setMultiButton; the action buttons are passed in by
            // onActionItemClicked.
            final int action = (Integer) v.getTag();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    String parentPath = "";
                    long totalSelectedFileSize = 0;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null && !mActivity.isDestroyed()) {
                                CommonResource.showLoadingProgressDialog(mActivity, false, false);
                            }
                        }
                    });
                    // Entries set to false are skipped. Hashtable keys come out in no defined
                    // order, so names, types, items and paths are built in matching but arbitrary
                    // order.
                    for (Integer i : checkList.keySet()) {
                        try {
                            if (checkList.get(i)) {
                                names.add(mFileList.get(i).getName());
                                type.add(mFileList.get(i).getType());
                                itemList.add(mFileList.get(i));
                                if (parentPath.equals(""))
                                    parentPath = mFileList.get(i).getName();

                                // Without a search path of its own, null or empty, the item's
                                // folder is used, as in the single delete, and without either the
                                // current search folder.
                                if (mFileList.get(i).getSearchPath() != null && !mFileList.get(i).getSearchPath().equals("")) {
                                    paths.add(mFileList.get(i).getSearchPath());
                                } else if (mFileList.get(i).getTargetPath() != null && !mFileList.get(i).getTargetPath().equals("")) {
                                    paths.add(mFileList.get(i).getTargetPath());
                                } else {
                                    paths.add(CommonResource.getCurrentSearchFolderPath());
                                }
                                DebugLog.log("i: " + i + ", mFileList.get(i).getSize(): " + mFileList.get(i).getSize());
                                totalSelectedFileSize = totalSelectedFileSize + Long.valueOf(mFileList.get(i).getSize());
                                DebugLog.log("totalSelectedFileSize: " + totalSelectedFileSize);
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                    // The loading dialog closes first; the action runs only if at least one name
                    // was collected and the activity is still alive.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null && !mActivity.isDestroyed()) {
                                CommonResource.dismissLoadingProgressDialog();
                                final QCL_Server SelServer = ((IServer) mActivity).getServer();
                                if (names.size() > 0) {
                                    switch (action) {
                                        case 6: // set offline
                                            // If the stored offline values contain 2, only items
                                            // not already offline are collected as remote paths
                                            // and set offline by path. Otherwise, when
                                            // isContainsItemNotSelected reports true, the whole
                                            // item list goes to doOfflineBrowsingMulti; when
                                            // neither holds, a note says everything is already
                                            // offline.
                                            boolean isContainsOnlineItem = getItemAsOfflinePosition().contains((byte) 2);
                                            boolean isContainsOfflineItem = isContainsItemNotSelected();
                                            // Pick mode is reset before the asynchronous offline
                                            // work, which uses the already captured itemList.
                                            resetToSinglePickMode();
                                            if (isContainsOnlineItem) {
                                                ArrayList<String> remotePathList = new ArrayList<String>();
                                                for (FileItem item : itemList) {
                                                    String remote_path = "";
                                                    // Folders are formatted as directories; files are
                                                    // plain concatenation of target path and name, so
                                                    // the target path supplies the separator. Example:
                                                    // target /A/ and file c give /A/c.
                                                    if (CommonResource.isFolderType(item.getType())) {
                                                        remote_path = SyncUtils.formatDir(item.getTargetPath() + item.getName());
                                                    } else {
                                                        remote_path = item.getTargetPath() + item.getName();
                                                    }
                                                    if (!FileDetailsController.isOfflineBrowsingFile(mActivity, item, mServer)) {
                                                        remotePathList.add(remote_path);
                                                    }
                                                }
                                                // When every selected item is already offline, a
                                                // note dialog replaces the request.
                                                if (remotePathList.size() == 0) {
                                                    ShowSimpleDialog(mActivity, getString(R.string.aboutNote), getString(R.string.all_selected_item_was_offline));
                                                    return;
                                                }
                                                doOfflineBrowsingByFolderFileMix(remotePathList, false, SelServer, new IThreadComplete() {
                                                    @Override
                                                    public void onCompleted(Object result) {
                                                        int emptyFolderCount = (int) result;
                                                        if (emptyFolderCount > 0) {
                                                            if (mActivity != null) {
                                                                mActivity.runOnUiThread(new Runnable() {
                                                                    @Override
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
                                            } else if (isContainsOfflineItem) {
                                                doOfflineBrowsingMulti(false, SelServer, itemList, new IThreadComplete() {
                                                    @Override
                                                    public void onCompleted(Object result) {
                                                        mIOnListItemListener.onListRefresh(true);
                                                        int emptyFolderCount = (int) result;
                                                        if (emptyFolderCount > 0) {
                                                            if (mActivity != null) {
                                                                mActivity.runOnUiThread(new Runnable() {
                                                                    @Override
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

                                            } else {
                                                ShowSimpleDialog(mActivity, getString(R.string.aboutNote), getString(R.string.all_selected_item_was_offline));
                                                return;
                                            }
                                            break;
                                        case 7: // cancel offline
                                            // Uses the same value-2 test as set offline. For
                                            // folders the item count of the local download folder
                                            // adds to cancelSize, so a folder with local content
                                            // keeps the action going even when the folder itself
                                            // is not in the offline list.
                                            Hashtable<Integer, Byte> realOffilneList = getItemAsOfflinePosition();
                                            boolean isComatainsOnlineItem = realOffilneList.contains((byte) 2);
                                            realOffilneList.contains((byte) 1);
                                            resetToSinglePickMode();
                                            if (isComatainsOnlineItem) {
                                                ArrayList<String> remotePathList = new ArrayList<String>();
                                                long cancelSize = 0;
                                                for (FileItem item : itemList) {
                                                    String remote_path = "";
                                                    if (CommonResource.isFolderType(item.getType())) {
                                                        remote_path = SyncUtils.formatDir(item.getTargetPath() + item.getName());
                                                        String localFolderPath = CommonResource.getDownloadDestFolderPath(mActivity, remote_path, mServer.getUniqueID(), true);
                                                        cancelSize += QCL_StorageHelper.getFolderItems(mActivity, localFolderPath);
                                                    } else {
                                                        remote_path = item.getTargetPath() + item.getName();
                                                    }
                                                    if (FileDetailsController.isOfflineBrowsingFile(mActivity, item, mServer)) {
                                                        remotePathList.add(remote_path);
                                                    }
                                                }
                                                // Stops only when no selected item is offline and
                                                // the local folders are empty.
                                                if (remotePathList.size() == 0 && cancelSize == 0) {
                                                    ShowSimpleDialog(mActivity, getString(R.string.aboutNote), getString(R.string.all_selected_item_was_not_offline));
                                                    return;
                                                }
                                                // The cancellation runs only after the user
                                                // confirms; it then refreshes the list and toasts
                                                // success.
                                                QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title),
                                                        getString(R.string.cancel_offline_message),
                                                        false,
                                                        "",
                                                        null,
                                                        R.string.str_yes,
                                                        R.string.str_no,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                doOfflineBrowsingByFolderFileMix(remotePathList, true, SelServer, new IThreadComplete() {
                                                                    @Override
                                                                    public void onCompleted(Object result) {
                                                                        mIOnListItemListener.onListRefresh(true);
                                                                        if (mActivity != null) {
                                                                            mActivity.runOnUiThread(new Runnable() {
                                                                                @Override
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
                                                // Without the value-2 entries the whole item list is
                                                // cancelled through doOfflineBrowsingMulti after the
                                                // same confirmation.
                                                QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title),
                                                        getString(R.string.cancel_offline_message),
                                                        false,
                                                        "",
                                                        null,
                                                        R.string.str_yes,
                                                        R.string.str_no,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                doOfflineBrowsingMulti(true, SelServer, itemList, new IThreadComplete() {
                                                                    @Override
                                                                    public void onCompleted(Object result) {
                                                                        mIOnListItemListener.onListRefresh(true);
                                                                        if (mActivity != null) {
                                                                            mActivity.runOnUiThread(new Runnable() {
                                                                                @Override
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
                                            }
                                            break;
                                        case 0: // delete
                                            // Confirming starts doMultipleDeletion, which groups
                                            // names by their path; the task is tied to the search
                                            // folder path so its relisting is applied.
                                            // resetToSinglePickMode runs in finally, so multi
                                            // select ends even when the task fails to start, while
                                            // Cancel leaves multi select on.
                                            AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
                                            b.setTitle(R.string.delete);
                                            b.setMessage(R.string.areYouSure);
                                            b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                            b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        refreshFlag = true;
                                                        Bundle bundle = new Bundle();
                                                        bundle.putStringArrayList("multiDeletePaths", paths);
                                                        bundle.putStringArrayList("multiDeleteNames", names);
                                                        bundle.putStringArrayList("itemTypes", type);
                                                        new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), bundle).execute("doMultipleDeletion");
                                                    } catch (Exception e) {
                                                        DebugLog.log(e);
                                                    } finally {
                                                        resetToSinglePickMode();
                                                    }
                                                }
                                            });
                                            b.show();
                                            break;
                                    }
                                }
                                // Offline actions reset pick mode again here after the first
                                // switch; the early returns after the note dialogs skip this but
                                // have already reset the mode.
                                switch (action) {
                                    case 7:
                                    case 6:
                                        resetToSinglePickMode();
                                        break;
                                }
                            }
                        }
                    });
                    // Clears only the copied map; the fragment's selection state is left to the
                    // pick-mode reset.
                    checkList.clear();
                }
            });
            t.start();
        }
    };

    /**
     * Toggles the row checkbox and records the selection from id: an id above 0 marks the row
     * selected, anything else unselects it. The offline store is queried with the server's ids, or
     * with nulls when mServer is unset, and the result is stored per position for the action mode
     * menu. The new count then updates the title.
     */
    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view != null) {
                // The view tag must be a ViewHolder; a null view, as in calls made from code,
                // skips the checkbox toggle.
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.cBox.toggle();
            }
            OfflineFileInfoDatabaseManager offlineManager = OfflineFileInfoDatabaseManager.getInstance();
            FileItem fileItem = mFileList.get(position);
            boolean isExist = mServer != null ? offlineManager.queryFileExist(mServer.getUniqueID(), mServer.getNASUid(), mServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName()) : offlineManager.queryFileExist(null, null, null, fileItem.getTargetPath(), fileItem.getName());
            setItemAsOfflinePosition(position, id > 0 ? (byte) 1 : (byte) 0, isExist);
            if (id > 0) {
                setSelectItemPosition(position);
            } else {
                removeSelectItemPosition(position);
            }
            int mSelectCount = getSelectItemCount();
            selectCountChanged(mSelectCount);
        }
    };
    /**
     * True while the download in openThread may proceed. Cancel and dismissDialog clear it, which
     * also ends the progress polling in updateProgress.
     */
    boolean downloadFlag = false;
    /**
     * Result of the last download, read by dismissDialog to open the file or return it to the
     * caller.
     */
    File downloadFile = null;
	    
		/**
		 * Handles a tap in single pick mode: folders are entered and relisted, audio, photo and
		 * video stream or play, and documents and other files download through openThread and open
		 * in a viewer. A fresh progress dialog and openThread are built on every tap, but only
		 * startOpenThread shows the dialog and starts the thread.
		 */
		AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int index, long arg3) {
				ShowHideUpperMene(View.GONE);
				LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView = inflater.inflate(R.layout.hd_reading_progressbar, null);
				dialog = new Dialog(mActivity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(dialogView);
				fileIcon = (ImageView) dialog.findViewById(R.id.read_file_icon);
				fileName = (TextView) dialog.findViewById(R.id.read_file_name);
				progress = (ProgressBar) dialog.findViewById(R.id.read_file_progress);
				cancelBtn = (Button) dialog.findViewById(R.id.read_btn_cancel);

				progress.setMax(100);
				// Cancel clears both flags, interrupts and drops the thread, deletes the partial
				// temp file named after currentFile and closes the dialog.
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadFlag = false;
						ListController.isloading = false;
						File file = FileController.getTempDirectoryFile(currentFile.getName());
						if (openThread != null) {
							openThread.interrupt();
						}
						openThread = null;
						file.delete();
						dialog.dismiss();
					}
				});
				// Adapter positions count list header views; subtracting them gives the mFileList
				// index. Example: one header and tap index 3 give item 2.
				int pos = index - mListView.getHeaderViewsCount();
				FileItem fileItem;
				if (mFileList != null && pos < mFileList.size()) {
					DebugLog.log("index: " + index);
					fileItem = mFileList.get(pos);
					DebugLog.log("fileItem.getName(): " + fileItem.getName());
					if(null != fileItem){
						if (!fileItem.isFolderType()) {
							// Files need storage permission; without it the tap stops here and is
							// replayed from onPermissionsGranted. Folders skip the check.
							boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
							DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
								@Override
								public void onPermissionsGranted() {
									if (!hasStoragePermission) {
										singleEvent.onItemClick(null, null, index, 0);
										SyncFileManager.getInstance(mActivity).prepareFileObserverThread("AdvancedSearchFileListFragment@1");
									}
								}

								@Override
								public void onPermissionsDenied(ArrayList<Integer> deniedRequestCodeList) {
									Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
								}
							});
							if (!hasStoragePermission) return;
						}
						currentFile = fileItem;
						// The thread reads downloadFlag when it runs, so it does nothing unless
						// startOpenThread set the flag first. An offline copy is used straight
						// from its download folder; otherwise the file is fetched from the server.
						// A null result closes the dialog without opening anything.
						openThread = new Thread(new Runnable() {
							@Override
							public void run() {
								QCL_Server qcl_server = session.getServer();
								if (downloadFlag) {
									// Starts the 300 ms progress polling before the download
									// blocks this thread.
									updateProgress();
									if (OfflineFileInfoDatabaseManager.getInstance().queryFileExist(qcl_server.getUniqueID(), qcl_server.getNASUid(), qcl_server.getNasUserId(), currentFile.getTargetPath(), currentFile.getName())) {
										FileItem fileItem = SyncProcessHelper.getInstance(mActivity).getOfflineFileInfo(currentFile.getTargetPath(), currentFile.getName(), qcl_server);
										downloadFile = new File(fileItem.getDownloadDestPath(), fileItem.getName());
									} else {
										downloadFile = ListController.downloadFilefromServer(mActivity, session, currentFile);
									}
									// A downloaded file is handed to dismissDialog with what 0,
									// which also triggers the document hand-off for DOCUMENT_TYPE
									// files.
									if (downloadFile != null) dismissDialog.sendEmptyMessage(0);
									else{
										ListController.isloading = false;
										if (openThread != null) {
											openThread.interrupt();
										}
										dialog.dismiss();
									}
								}
								else{
									ListController.isloading = false;
									if (openThread != null) {
										openThread.interrupt();
									}
									dialog.dismiss();
								}
							}
						});

						// When SystemConfig.ACTION_GET_CONTENT is 1, media and documents are
						// downloaded instead of streamed, after network, free space and size limit
						// checks; the same flag makes dismissDialog return the file to the caller
						// and finish.
						if (SystemConfig.ACTION_GET_CONTENT == 1 &&
								(fileItem.getType().equals(CommonResource.AUDIO_TYPE) ||
										fileItem.getType().equals(CommonResource.PHOTO_TYPE) ||
										fileItem.getType().equals(CommonResource.VIDEO_TYPE) ||
										fileItem.getType().equals(CommonResource.DOCUMENT_TYPE))) {
							// no streaming mechanism
							if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
								Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
								return;
							}
							if (!CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize())))
								return;
							if (CommonResource.isFileSizeOverLimitation(mActivity, currentFile))
								return;
							startOpenThread();
							return;
						}

						// The folder's target path is made relative to the search root, split on
						// slashes and pushed level by level, followed by the tapped folder itself,
						// so the back key can climb through each level. Example: relative path A/B
						// pushes /A and /B before the tapped folder's own entry.
						if (CommonResource.isFolderType(fileItem.getType())) {
							String rootpath = CommonResource.getCurrentSearchFolderPath();
							String targetPath = fileItem.getTargetPath();
							targetPath = SyncUtils.formatConcatOverlapping(rootpath, targetPath);

							if (targetPath != null){
								if (targetPath.indexOf(rootpath)>=0){
									StringBuilder resppath =  new StringBuilder(targetPath);
									// Removes the root prefix to leave the path below it.
									String relpath = resppath.replace(0, rootpath.length(),"").toString();
									targetPath = relpath;
								}
								if (SyncUtils.isStringNotEmpty(targetPath)) {
									String[] names = targetPath.split("/");
									for (int i = 0; i < names.length; i++) {
										mLinkedCurrentFolderPath.add(new FolderInfo("/" + names[i], "/" + names[i], CommonResource.FOLDER_TYPE));
									}
								}
							}

							mLinkedCurrentFolderPath.add(new FolderInfo("/" + fileItem.getName(), "/" + fileItem.getName(), CommonResource.FOLDER_TYPE));
							// The new chain becomes the search folder and the advanced search
							// location; paging and the scroll position reset, filtering is turned
							// off and any held load is cancelled before the folder is listed.
							CommonResource.setCurrentSearchFolderPath(mLinkedCurrentFolderPath);
							CommonResource.setAdvancedSearchLocation(CommonResource.getCurrentSearchFolderPath());
							showStart = 0;
							showCount = 500;
							resumePosition = -1;
							if (mBackgroundTask != null) {
								mBackgroundTask.cancel(true);
								mBackgroundTask = null;
							}
							FilterList = false;
							mBackgroundTask = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null);
							mBackgroundTask.execute("doListItemsInCurrentPath");

								}else if (fileItem.getType().equals(CommonResource.AUDIO_TYPE) &&
											(Build.VERSION.SDK_INT > 10 || !session.getSSL().equals("https://")) ) {
										if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
											Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
											return;
										}
										// Streamable audio goes to the built-in player. When a
										// cast device was connected manually but the cast
										// application is not connected yet, the file is parked in
										// currentFile and BaseChromecastListener opens the player
										// once media is invoked. Audio that cannot be streamed
										// goes to external apps.
										if (CommonResource.checkFileSupportStreaming(fileItem)) {
											if (mConnectCastManually){
												if (!mCastManager.isApplicationConnected()){
													currentFile = fileItem;
													showWaitCastProcessDlg(CommonResource.AUDIO_TYPE);
													return;
												}
											}
											gotoAudioPlayer();
										}else {
											streamingAudioWithOtherApps();
										}
							}
								else if (fileItem.getType().equals(CommonResource.PHOTO_TYPE)) {
										if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
											Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
											return;
										}
										// Collects every photo in the current list so the viewer
										// can page through them starting at this item; the cast
										// device id comes from the activity's server, else from
										// the session's server.
										ArrayList<FileItem> mPhotoList = ListController.getPhotoList(mFileList);
										PhotoPlayerActivity.setPhotoList(mPhotoList, fileItem);

										/*********Google ChromeCast *************/
										IServer mIServerCallback = ((IServer) mActivity);
										QCL_Server qcl_server = mIServerCallback.getServer();
										String deviceId = "";
										if(qcl_server!=null)
											deviceId = qcl_server.getUniqueID();
										else if(session != null && session.getServer() != null)
											deviceId = session.getServer().getUniqueID();

										// playbackSongList gets currentFile, which singleEvent set
										// to this item earlier in the tap.
										if(mPhotoPlayerManager != null)
											mPhotoPlayerManager.playbackSongList(mPhotoList, currentFile, mCastManager.isApplicationConnected(), deviceId, MediaPlayerDefineValue.FILE_TYPE_PHOTO);

										// With a manual cast connection but no connected cast
										// application, the photo player waits for
										// BaseChromecastListener instead of opening now.
										if (mConnectCastManually){
											if (!mCastManager.isApplicationConnected()){
												showWaitCastProcessDlg(CommonResource.PHOTO_TYPE);
												return;
											}
										}
										/*********Google ChromeCast *************/
										gotoPhotoPlayer();
							}
								else if (fileItem.getType().equals(CommonResource.VIDEO_TYPE)) {
									if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
										Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
										return;
									}

									// Firmware that fails the 3.8.0 check offers download-and-open
									// instead of streaming.
									if (!QCL_FirmwareParserUtil.validNASFWversion("3.8.0", session.getFirmwareVersion())) {
										/**No download, not support transcoding**/
										showConfirmDownloadAndOpenDialog();
										return;
									}

									// The viewer URL is the download URL with func=download
									// swapped for func=get_viewer; a path without that text stays
									// unchanged.
									final String videoPath = fileItem.getPath().replace("func=download", "func=get_viewer");
									fileItem.setHttpPath(videoPath);
									DebugLog.log("videoPath: " + videoPath);
									VideoPlayerActivity.setVideoFile(fileItem, session);

									if (CommonResource.checkFileSupportStreaming(fileItem)) {
										try {
											Intent videoViewerIntent = new Intent();
											// Streaming uses the transcoding path chosen by
											// SystemConfig.VIDEO_QUALITY_RULE, stored on
											// currentFile before playback or the cast wait.
											String videoTranscodingPath = CommonResource.getTranscodingFilePath(fileItem, SystemConfig.VIDEO_QUALITY_RULE);
											Uri videoTranscodingPathUri = Uri.parse(videoTranscodingPath);
											currentFile.setHttpPath(videoTranscodingPath);
											if (mConnectCastManually){
												if (!mCastManager.isApplicationConnected()){
													currentFile = fileItem;
													showWaitCastProcessDlg(CommonResource.VIDEO_TYPE);
													return;
												}
											}
											CommonResource.startOnlineVideoStreamingProcess(mActivity, session, currentFile);
										} catch (Exception ex) {
											DebugLog.log(ex);
											if (ex.getMessage().contains("No Activity found to handle Intent")) {
												Toast.makeText(mActivity, getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
											}
											DebugLog.logE("error: " + ex.getMessage());
										}
									} else {
										// Videos that cannot be streamed are downloaded and opened
										// locally instead.
										startOpenThread();
									}

								} else if (fileItem.getType().equals(CommonResource.DOCUMENT_TYPE)) {
									if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
										Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
										return;
									}

									// Documents need only network before the download.
									startOpenThread();
								} else {
									// Other files need network, free space for their size and must
									// be within the size limit before download.
									if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
										Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
										return;
									}

									if (!CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize())))
										return;

									if (CommonResource.isFileSizeOverLimitation(mActivity, currentFile))
										return;

									startOpenThread();
								}
							}
					}
				}
		}; // end singleEvent
	/**
	 * Receives request failures from ListController calls: the message obj is the Exception and
	 * the data bundle may carry a response string. Only exceptions with a message are shown,
	 * through ConfigDebugToast, and logged.
	 */
	public Handler serverRequestFailedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Exception e = (Exception) msg.obj;
			if (e != null && e.getMessage() != null){
				String errorMessage = getString(R.string.error_generic) + e.getMessage(); 
				Bundle bundle = msg.getData();
				if(bundle != null){
					String response = bundle.getString("response");
					if(response != null){
						errorMessage += " response: " + response;
					}
				}
				ConfigDebugToast.show(mActivity, errorMessage, Toast.LENGTH_LONG);
				DebugLog.log(errorMessage);
			}
		}
	};
   	/**
   	 * Any message shows the file-exists toast; the message content is ignored.
   	 */
   	public Handler pathExistsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mActivity, getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
		}
	};

    /**
     * Shows the loading dialog while share info is fetched and hides it on completion or cancel.
     * On success, a share id that is non-empty and not --- opens member settings only for qbox
     * type 4; an empty or --- id opens the share-to-user screen. Result -17 toasts
     * share_folder_not_existed with the folder path, and other results show nothing.
     */
    private TeamFolderOperationTaskCallback mOperationTaskCallback = new TeamFolderOperationTaskCallback() {
        @Override
        public void onPreparing() {
            mLoadingHandler.sendEmptyMessage(1);

        }

        @Override
        public void onCompleted(TeamFolderOperationTaskResult result) {
            mLoadingHandler.sendEmptyMessage(2);
            String sharedFolderPath = result.getTeamFolderInfo().getFolderPath();
            if(result.getActionResult() == 0) {
                String shareId = result.getTeamFolderInfo().getShareFolderInfo().getShare_id();
                DebugToast.show(mActivity,"(debug) shareId:"+shareId, Toast.LENGTH_LONG);

                if (shareId != null && !shareId.equals("") && !shareId.equals("---")) {
                    if (result.getTeamFolderInfo().getShareFolderInfo().getQbox_type() == 4) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("share_folder_path", sharedFolderPath);
                        bundle.putString("share_id", shareId);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(mActivity, ModifyShareMemberSettingActivity.class);
                        intent.putExtra("server", mServer);
                        AdvancedSearchFileListFragment.this.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("share_folder_path", sharedFolderPath);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(mActivity, ShareToUserSettingActivity.class);
                    intent.putExtra("server", mServer);
                    AdvancedSearchFileListFragment.this.startActivity(intent);
                }
            }else if(result.getActionResult() == -17){
                String message = mActivity.getString(R.string.share_folder_not_existed,sharedFolderPath);
                QCL_HelperUtil.toastMessage(mActivity,message, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancelled() {
            mLoadingHandler.sendEmptyMessage(2);
        }
    };

    /**
     * REQUEST_STREAMING_EXTERNAL_PLAYER matches the literal 1 passed by streamAudioWithOtherApps,
     * and REQUEST_VIDEO_TRANSCODE_SETTINGS the literal 3 passed by doAddToTranscodeQueue.
     */
    final private int REQUEST_STREAMING_VIDEO_PLAYER = 0;
    final private int REQUEST_STREAMING_EXTERNAL_PLAYER = 1;
    final private int REQUEST_DOWNLOAD_FILE_VIDEO_PLAYER = 2;
    final private int REQUEST_VIDEO_TRANSCODE_SETTINGS = 3;
    /**
     * Posts update_progress every 300 ms while downloadFlag holds, on the thread that created the
     * fragment.
     */
    private Handler progressHandler = new Handler();
	/**
	 * Stores the first visible position plus one, or -1 at the top, in the static resumePosition;
	 * onPostExecute selects that row after the next load. Example: first visible row 10 restores
	 * to row 11.
	 */
	private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem > 0) {
				resumePosition = firstVisibleItem + 1;
			} else {
				resumePosition = -1;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
		}
	};
	/**
	 * A long press enters multi pick mode through mOnItemLongClickListener and then checks the
	 * pressed row, so the row counts as the first selection.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			mOnItemLongClickListener.onItemLongClick(0, null);
			onUpdateItemCheckedStatusEvent.onItemClick(parent, view, position, id);
			return true;
		}
	};
    /**
     * Runs on the main thread after openThread finishes a download. In content-pick mode the
     * file's URI becomes the activity result and the activity finishes. Otherwise a VIEW intent
     * opens the file with the MIME type found from its name, and documents delivered with what 0
     * are also passed to UploadDocumentTypeFile.openWithOtherAPP. No installed viewer gives a
     * toast.
     */
    private Handler dismissDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            downloadFlag = false;
            ListController.isloading = false;
            if (SystemConfig.ACTION_GET_CONTENT == 1) {
                Intent data = new Intent();
                Bundle extras = new Bundle();
                data.putExtras(extras);
                Uri croppedImage = QCL_Uri.fromFile(downloadFile, getContext(), data);
                data.setData(croppedImage);
                mActivity.setResult(Activity.RESULT_OK, data);
                if (openThread != null)
                    openThread.interrupt();
                progress.setProgress(100);
                dialog.dismiss();
                mActivity.finish();
            } else {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri = QCL_Uri.fromFile(downloadFile, getContext(), intent);
                String mimeType = mMimeTypes.getMimeType(downloadFile.getName());
                intent.setDataAndType(uri, mimeType);
                try {
                    startActivity(intent);
                    if (msg.what == 0 && currentFile.getType().equals(CommonResource.DOCUMENT_TYPE)) {
                        UploadDocumentTypeFile.getInstance().openWithOtherAPP(mActivity, downloadFile, mimeType);
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
                if (openThread != null)
                    openThread.interrupt();
                progress.setProgress(100);
                dialog.dismiss();
            }
        }
    };
    private Runnable update_progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
	/**
	 * Reads ListController's progress into the bar and reschedules itself every 300 ms while
	 * downloadFlag is true, so clearing the flag stops the loop after one more read.
	 */
	private void updateProgress()
	{
		temp = ListController.getProgress();
		progress.setProgress(temp);
		if(downloadFlag)
			progressHandler.postDelayed(update_progress, 300);
	}

	/**
	 * Does nothing without currentFile; the photo list must already be set through
	 * PhotoPlayerActivity.setPhotoList.
	 */
	private void gotoPhotoPlayer()
	{
		if(currentFile == null)
		{
			return;
		}
		else
		{
      Intent intent = new Intent();
			intent.putExtra("server", ((IServer)mActivity).getServer());
			intent.putExtra("session", session);
			intent.setClass(mActivity, PhotoPlayerActivity.class);
			startActivity(intent);
		}
	}



	/**
	 * When mAudioPlayerManager already holds this file's list, the running player is brought
	 * forward. Otherwise every audio item in mFileList becomes the playlist starting at
	 * currentFile, playback is handed to the manager with the cast state and server id, and the
	 * player opens.
	 */
	private void gotoAudioPlayer() {
		if ( currentFile == null )
		{
			return;
		}
		else
		{
			boolean sameAudioList = false;
			if ( mAudioPlayerManager != null && mAudioPlayerManager.iSamesAudio(currentFile) )
			{
				sameAudioList = true;
			}
			if ( sameAudioList ) //same list, direct go to playing view.
			{
				Intent intent = new Intent(mActivity, AudioPlayerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
			}
			else
			{
				ArrayList<FileItem> audioList = ListController.getAudioList(mFileList);
				AudioPlayerActivity.setAudioList(audioList, currentFile);

				// add to playback list
				String uniqueId = "";
				QCL_Server tmpServer = ((IServer)mActivity).getServer();
				if(tmpServer != null)
					uniqueId = tmpServer.getUniqueID();
				else if(session != null && session.getServer() != null)
					uniqueId = session.getServer().getUniqueID();

				if ( mAudioPlayerManager != null ) {
					mAudioPlayerManager.playbackSongList(audioList, currentFile, mCastManager.isApplicationConnected(), uniqueId, MediaPlayerDefineValue.FILE_TYPE_AUDIO);
				}

				Intent intent = new Intent();
				intent.setClass(mActivity, AudioPlayerActivity.class);
				intent.putExtra("server", tmpServer);
				intent.putExtra("session", session);
				startActivity(intent);
			}
		}
	}
	/**
	 * Builds the media URL as path, slash and name, reads the duration for that same path through
	 * FileUtils.getLocalFileDuration, then shows the player chooser.
	 */
	private void gotoVideoPlayer()
	{
		VideoInfo videoInfo = new VideoInfo(0, false);
		videoInfo.setMediaURL(currentFile.getPath()+"/"+currentFile.getName());
		currentFile.setDuration(String.valueOf(FileUtils.getLocalFileDuration(currentFile.getPath()+"/"+currentFile.getName())));
		CommonResource.showVideoPlayerSelectDlg(getActivity(), null, currentFile, videoInfo);
	}

	/**
	 * Records which player to open later and clears the cancel flag;
	 * BaseChromecastListener.onRemoteMediaInvoke reads both, and a key on the dialog sets the flag
	 * through ProgressDlgOnKeyListener.
	 */
	private void showWaitCastProcessDlg(String selectItemType){
		mSelectItemType = selectItemType;
		mCancelClickItemCastProcess = false;
		String dialogMessage = mActivity.getResources().getString(R.string.connecting);
    	mCastProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), dialogMessage, false, new ProgressDlgOnKeyListener());
    	// message 1 shows the waiting dialog
    	mCastProgressHandler.sendEmptyMessage(1);
	}
	/**
	 * Loads the MIME table from the mimetypes XML resource; a parse or read error is rethrown as a
	 * RuntimeException, so init fails instead of running without MIME lookups.
	 */
	private void getMimeTypes()
	{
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
	 * Static counter shared by every instance; enterRefreshEvent resets it to 0.
	 */
	public static int getCacheCount() {
		return cacheCount;
	}

	public static void setCacheCount(int cacheCount) {
		AdvancedSearchFileListFragment.cacheCount = cacheCount;
	}

	/**
	 * Stores the total in a static field shared by every instance.
	 */
	public static void setTotal(int total)
	{
		totalItem = total;
	}
	/**
	 * Fills up to four breadcrumb labels from the search display path. A path with more segments
	 * than labels shows only its last four and hides the root label; otherwise label 0 is hidden
	 * in favour of the root label and labels 1 onward show segments by index. Example: /a/b splits
	 * into an empty segment, a and b, so the root label shows, labels 1 and 2 read a and b, and
	 * label 3 becomes invisible.
	 */
	private void setPath()
	{
		int[] currentPathId ={R.id.CurrentPath,R.id.CurrentPath2,R.id.CurrentPath3,R.id.CurrentPath4};
		String NowPath = SyncUtils.ReplaceQsync(CommonResource.getCurrentSearchFolderDisplayPath());

		// The team folder segment is shown under its localized label.
		if(NowPath.contains("/.Qtf_TeamFolder")){
			NowPath = NowPath.replace("/.Qtf_TeamFolder", "/" + getString(R.string.accepted_team_folder));
		}

		// An empty path is shown as the root.
		if(NowPath == null || NowPath.length()<= 0)
			NowPath = "/";
		String[] arrPath = NowPath.split("/");
		for(int ii=0;ii<currentPathId.length;ii++){
			TextView currentPath = (TextView)mRootView.findViewById(currentPathId[ii]);
			if(ii==0 || (arrPath.length > 0 && ii < arrPath.length)){
				currentPath.setVisibility(View.VISIBLE);
				// Every segment but the last stays focusable; the last one is the current folder.
				if(ii<arrPath.length-1){
					currentPath.setFocusable(true);
				}else{
					currentPath.setFocusable(false);
				}
				// Example: /a/b/c/d/e splits into six segments, so the labels show b, c, d and e.
				if(currentPathId.length<arrPath.length){
					// only the last segments fit, show the tail of the path
					currentPath.setText(arrPath[arrPath.length-currentPathId.length+ii]);
					if(ii==0){
						currentPath.setVisibility(View.VISIBLE);
						View test = mRootView.findViewById(R.id.RootPath);
						test.setVisibility(View.GONE);
						test.setFocusable(false);
					}
					if(ii<currentPathId.length-1){
						currentPath.setFocusable(true);
					}else{
						currentPath.setFocusable(false);
					}
				}else if(ii==0){
					currentPath.setText("/");
					currentPath.setVisibility(View.GONE);
					currentPath.setFocusable(false);
					View test = mRootView.findViewById(R.id.RootPath);
					test.setVisibility(View.VISIBLE);
					test.setFocusable(true);
				}else{
					currentPath.setText(arrPath[ii]);
				}
			}else{
				currentPath.setVisibility(View.INVISIBLE);
				currentPath.setFocusable(false);
			}
		}

	}

	/**
	 * Static paging state shared by every instance; showStart and showCount are reset on refresh
	 * and folder entry, and showCount is the item count passed to getFileListInFolder.
	 */
	public static int totalItem;
        public static int showStart = 0;
    public static int showCount = DEFAULT_SHOW_ITEM_COUNT;
	public static int cacheCount;

	private int                            showUpperMenu = View.GONE;
	/**
	 * Set by initViewComponents to / when the folder chain is empty, else to the current folder
	 * path; the back key and long press compare it against /.
	 */
	private String                         currentPath = "";
	private String filter_key = "";
	/**
	 * Created per tap by singleEvent and started once by startOpenThread; cancel and completion
	 * interrupt it.
	 */
	private Thread openThread;
	private Dialog dialog;
    /**
     * Static switch for doListItemsInCurrentPath: true runs the keyword search, false lists the
     * folder. The filter box and the Enter key set it, folder entry clears it, and setFilterList
     * sets it from outside.
     */
    private static boolean FilterList = Boolean.valueOf(false);
	private InputMethodManager             imm;
	private MimeTypes                       mMimeTypes;
	/**
	 * Decides which click listener onPostExecute binds and how the long press toggles.
	 */
	private PickMode                       currentPickMode = PickMode.MODE_SINGLE_PICK;

	private Button cancelBtn;
	private FileItem                        currentFile;
	private ImageView fileIcon;
	private TextView fileName;
	private LayoutInflater mInflater;
	private ProgressBar progress;
	
	/**
	 * Reset and passed to acquireSession by every background operation.
	 */
	private QBW_CommandResultController     mCommandResultController        = null;

	/**
	 * Holds only loads started by folder entry; refresh and the back key cancel it before starting
	 * their own task, which is not stored here.
	 */
	public AdvancedSearchFileListFragment.BackgroundOperationTask mBackgroundTask = null;
	/**
	 * Set by init so the first onResume skips its silent reload, since init has just started one.
	 */
	private boolean mIsOnCreateCalled = false;
	
	/**
	 * init runs once per instance, on the first onStart.
	 */
	private boolean mInit = false;
	/**
	 * Item count from the last load made while no action mode was open; doPrepareOptionsMenu uses
	 * it for menu visibility.
	 */
	private int mFileCount = 0;
	private ActionMode                     mActionMode = null;

	/**
	 * Recomputes currentPath from the folder chain, then resets the list layout, action button
	 * tags, filter box and breadcrumb. Non-silent loads call it before they start and silent ones
	 * after they finish.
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

	/**
	 * Confirming downloads the video and opens it locally through startOpenThread; errors are only
	 * logged.
	 */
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

	/**
	 * Hides the filter box when the folder chain is empty and always shows the cursor in the
	 * filter field.
	 */
	private void setEnable() {

		RelativeLayout	fileLayout = (RelativeLayout)mRootView.findViewById(R.id.filterLayout);
		if (mLinkedCurrentFolderPath.size() <= 0) {
			fileLayout.setVisibility(View.GONE);

		}

		EditText editText = (EditText)mRootView.findViewById(R.id.filter_edit);
		editText.setCursorVisible(true);
	}

    /**
     * Tags match the action cases in multiEvent: 0 delete, 6 set offline and 7 cancel offline.
     */
    private void setMultiButton () {
      ImageView mutiDel = (ImageView) mRootView.findViewById(R.id.multiDel);
      ImageView offline = (ImageView) mRootView.findViewById(R.id.imageView_Offline);
      ImageView cancelOffline = (ImageView) mRootView.findViewById(R.id.imageView_Cancel_Offline);

      mutiDel.setTag(0);
      offline.setTag(6);
      cancelOffline.setTag(7);
    }

    /**
     * Shows the list and hides the notice; both layouts may still be null before init finds them.
     */
    private void initListView() {
    	DebugLog.log("show listview");
    	if(listViewLayout!=null)
			listViewLayout.setVisibility(View.VISIBLE);
		if(noticeTextViewLayout!=null)
			noticeTextViewLayout.setVisibility(View.GONE);
    }

    /**
     * Looks the layouts up again, so it also works before init stored them, then hides the list
     * and shows the no-files notice.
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

    /**
     * The list is made INVISIBLE rather than GONE, so it keeps its space while the error text
     * shows.
     */
    private void initNetworkErrorNoticeView() {
    	DebugLog.log("show network error notice");
        int fileCount = 0;
    	TextView listSize = (TextView)mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
    	if(mFileList != null) {
            fileCount = mFileList.size();
        }
		listSize.setText(R.string.str_there_was_an_error_loading_the_current_folder);

		if(listViewLayout!=null)
			listViewLayout.setVisibility(View.INVISIBLE);
		if(noticeTextViewLayout!=null)
			noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other notice methods it does not null-check the layouts, so it needs init to have
     * stored them.
     */
    private void initCancelledNoticeView() {
        DebugLog.log("show cancelled notice");
        int fileCount = 0;
        TextView listSize = (TextView) mRootView
                .findViewById(R.id.NoSuchTypeofFileTextView);
        if (mFileList != null) {
            fileCount = mFileList.size();
        }
        listSize.setText(R.string.cancel);

        listViewLayout.setVisibility(View.INVISIBLE);
        noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

	/**
	 * Stores the list, counts folders against files for the summary, and when TotalPage is
	 * positive rebuilds the folder view and starts the offline refresh. A null or empty list only
	 * replaces mFileList; the caller shows the notice view. Exceptions are logged, leaving
	 * whatever views were already updated.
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


				// onPostExecute passes the task's own list size here, so it is positive whenever
				// results exist.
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
     * Rebuilds the folder view on the UI thread from mFileList, keeping each row's checked state
     * from the selection map. Displayable folder types show their name, team subfolders their
     * title, the Qsync root a fixed label, the team root a localized label, and everything else is
     * added as a file row.
     */
    private void updateFolderView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mActivity || mActivity.isDestroyed())
                    return;
                // Whether the browsed folder chain is below the root; folder rows get this as
                // their in-folder flag.
                boolean isInFolder = CommonResource.getCurrentFolderPathLinkedList().size() > 0;
                if (mFileList != null) {
                    mFileListView.dropItemList();
                    boolean isChecked = false;
                    int pos = 0;
                    for (FileItem fileItem : mFileList) {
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

                    // Passes whether the list has at most 500 items.
                    mFileListView.notifyDataSetChanged(mFileList.size() <= 500);
                }
                mFileListView.setDisPlayMode(mListViewType?1:0);
            }
        });
    }

	/**
	 * Starts the quick offline sync over the current list, the current path, the activity's server
	 * and the session.
	 */
	private void OfflineItemRefresh(boolean isOffLinePage, boolean isSync) {
    	startQuickSync(this.getClass(), false, true, currentPath, mFileList, true, ((IServer)mActivity).getServer(), session, isSync, true,isOffLinePage,null);
    }

	/**
	 * Writes the summary on the UI thread. Example: 2 folders and 1 file give 2 with the plural
	 * folders label, a comma, then 1 with the singular file label; no folders and no files leave
	 * the label empty.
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
     * Maps context menu ids to detail commands: open 2 to 0, send 3 to 2, delete 4 to 8 and rename
     * 5 to 5; other ids return false so the event goes on to other handlers.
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

    /**
     * The edit item enters multi pick mode through the long-click listener only when no action
     * mode is open; view switching, sorting and refresh have their own items.
     */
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
			if (mActionMode == null) {
				View view = new View(mActivity);
				view.setTag(R.id.action_edit);
				mOnItemLongClickListener.onItemLongClick(0, null);
			}
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Persists the new sort to qsync_preferences, which doListItemsInCurrentPath reads on every
     * load, then refreshes. An unchanged sort does nothing.
     */
    @Override
    protected void sortingTypeChanged(int oldSortingType, int oldSortingDirection, int newSortingType, int newSortingDirection) {
        if(oldSortingType == newSortingType && oldSortingDirection == newSortingDirection) {
            return;
		}

		SharedPreferences.Editor editor = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit();
		editor.putInt("file_list_sorting_type", newSortingType);
		editor.putInt("file_list_sorting_direction", newSortingDirection);
		editor.commit();

		enterRefreshEvent.onClick(null);
	}

    /**
     * Focuses whichever of the list and grid matches the current view type, if it exists.
     */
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
     * Back closes open drawers first. Otherwise it cancels the held load, resets the scroll
     * position, pops one folder level and relists; at the first level it returns false so the
     * activity handles back, after finishing it when SUPPORT_ACTION_HOME_KEY_TO_FINISH is set.
     * Other keys return false.
     */
    public boolean keyDownEvent(int keyCode, KeyEvent event) {
        boolean bIsDeal = false;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                bIsDeal = true;
                if (((IDrawerSetInfo)mActivity).isDrawersOpen()) {
                    ((IDrawerSetInfo)mActivity).closeDrawers();
                } else {
                    if (mBackgroundTask != null) {
                        mBackgroundTask.cancel(true);
                        mBackgroundTask = null;
                    }
                    resumePosition = -1;

                    // Multi select is dropped on back unless currentPath is the root or empty.
                    if (!currentPath.equals("/") && !currentPath.equals("") )
					resetToSinglePickMode();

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
	 * Offers photo, audio, video or a DLNA control entry. The first three send only that type from
	 * mFileList and warn when none exist; the control entry starts the device screen with an empty
	 * list.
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
                    MultiMediaDeviceActivity.setFileList(MediaList);
                    startActivity(intent);
                    break;
                default:
                   break;                
                }
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Only stores the value; nothing is redrawn here.
     */
    public void ShowHideUpperMene(int InputShowUpperMenu) {
        showUpperMenu = InputShowUpperMenu;
    }

    /**
     * Turns on action mode in the folder view, hides the filter box and keyboard, starts the
     * toolbar action mode and sets the count to 1 when openMode is true, else 0.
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
     * Clears the selection and offline marks. With an action mode open it resets select-all,
     * retitles it, turns off list action mode and finishes it, which calls onDestroyActionMode.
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
     * Shows or hides the filter box and matches the keyboard to it while the input method is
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
     * Toggles between the pick modes and hides the keyboard; with no items nothing changes.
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
     * Forces single pick mode unless the list is empty, in which case the selection state stays
     * untouched.
     */
    private void resetToSinglePickMode() {

        if (mFileList == null || mFileList.size() < 1) {
            return;
        }


                currentPickMode = PickMode.MODE_SINGLE_PICK;
                showSingleSelectMode();


    }


    /**
     * Shows a message dialog whose button only closes it.
     */
    private void ShowSimpleDialog(Context context, String title, String text) {
		QBU_DialogManagerV2.showMessageDialog(context, title, text, 0, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}});
    }
    /**
     * Flips the stored upper menu state between VISIBLE and GONE.
     */
    private void updateUpperMenuStatus() {
        if(showUpperMenu == View.VISIBLE) {
            showUpperMenu = View.GONE;
        } else {
            showUpperMenu = View.VISIBLE;
        }
        ShowHideUpperMene(showUpperMenu);
    }
	private int mSelectCount = 0;
	/**
	 * Search location without a trailing slash; mDefaultBrowseFolder is used only when it starts
	 * with this path.
	 */
	private String mSearchFolderPath = null;
	// chromecast
	private Handler                         mCastProgressHandler;
	/**
	 * Opens the viewer URL of currentFile in an app that handles its MIME type, started without a
	 * result, unlike streamAudioWithOtherApps, which uses request code 1.
	 */
	private void streamingAudioWithOtherApps() {
		if (currentFile != null) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri;
			String http_link = currentFile.getPath().replace("func=download", "func=get_viewer");
			currentFile.setHttpPath(http_link);
            uri = QCL_Uri.parse(currentFile.getHttpPath(), getContext(), intent);
            ConfigDebugToast.show( mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);
            //启动Intent，跳转到播放视图
            DebugLog.log("currentFile.getPath(): " + currentFile.getPath());
            DebugLog.log("currentFile.getHttpPath(): " + currentFile.getHttpPath());

            intent.setDataAndType(uri, mMimeTypes.getMimeType(currentFile.getName()));
			startActivity(intent);
		}
	}
	/**
	 * Ignored without an action mode; a count of 0 or less clears the title. invalidate reruns
	 * onPrepareActionMode so the action items follow the count.
	 */
	private void selectCountChanged(int numberSelected)
	{
	    if(mActionMode == null)
	    { return; }
		mSelectCount = numberSelected;
		mActionMode.setTitle(mSelectCount <= 0 ? null : String.valueOf(mSelectCount));
		mActionMode.invalidate();
	}
	/**
	 * A missing file is reported with a toast; otherwise it opens through a VIEW intent with the
	 * MIME type found from its name.
	 */
	private void openFile(File file)
	{
		if (!file.exists())
		{
			Toast.makeText(mActivity, R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(QCL_Uri.fromFile(file, getContext(), intent), mMimeTypes.getMimeType(file.getName()));

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
	}
	/**
	 * Files over 20000000 bytes are refused with a toast; others go through a share chooser with
	 * the name in subject and text.
	 */
	private void sendFile(File file)
	{
		if (file.length() > 20000000)
		{
			Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_SHORT).show();
			return;
		}

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType(mMimeTypes.getMimeType(file.getName()));
		sendIntent.putExtra(Intent.EXTRA_TEXT ,getResources().getString(R.string.share_Title)+" - "+file.getName());
		sendIntent.putExtra(Intent.EXTRA_SUBJECT ,getResources().getString(R.string.share_Title)+" - "+file.getName());
		sendIntent.putExtra(Intent.EXTRA_STREAM, QCL_Uri.fromFile(file, getContext(), sendIntent));
		Intent intent = Intent.createChooser(sendIntent, getString(R.string.menu_send));

		try
		{
			startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(mActivity, R.string.send_not_available, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
	}
	/**
	 * Deletes one local file or folder tree in a RecursiveDeleteTask.
	 */
	private void deleteFileOrFolder(File file)
	{
		new RecursiveDeleteTask().execute(new Object[] {file});
	}
	/**
	 * A new name without a dot gets the old file's extension from FileUtils.getExtension appended;
	 * the result stays in the same parent folder.
	 */
	private void renameFileOrFolder(File file, String newName)
	{
		if (newName != null && newName.length() > 0 && newName.lastIndexOf('.') < 0)
		{
			// filename user supplied does not have extension
			// make the file get the old extension
			newName += FileUtils.getExtension(file.getName());
		}

		String path = file.getAbsolutePath();
		// The parent folder is cut at the last slash of the absolute path.
		int i = path.lastIndexOf('/');

		File newFile = FileUtils.getFile(path.substring(0, i), newName);

		rename(file, newFile);
	}
	/**
	 * Success refreshes the list and toasts success; on failure the message is chosen by whether
	 * newFile is a directory.
	 */
	private void rename(File oldFile, File newFile)
	{
		int msgId = R.string.renameSuccessful;
		if (oldFile.renameTo(newFile))
		{
			enterRefreshEvent.onClick(null);
		}
		else
		{
			if (newFile.isDirectory())
				msgId = R.string.error_renaming_folder;
			else
				msgId = R.string.error_renaming_file;
		}

		Toast.makeText(mActivity, msgId, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Counts entries set to true; one selection names the file in the question, more show the
	 * count. OK deletes the local files through deleteMultiFile and closes the action mode.
	 */
	@Deprecated
	private void showDeleteMultiFileDialog()
	{
	    final Hashtable<Integer,Boolean> checkedItems = getSelectItemPosition();

	    int checkItemCount = 0;
	    for(Integer key:checkedItems.keySet()){
	        if(checkedItems.get(key))
	        checkItemCount += 1;
	    }
	    if(checkItemCount == 0) return;
		String message = null;
		if(checkItemCount == 1){
	        for(Integer key:checkedItems.keySet()){
	            if(checkedItems.get(key))
	            {
	                FileItem fi = mFileList.get(key);
	                message = getString(R.string.really_delete, fi.getName());
	                break;
	            }
	        }
		}else{
			message = getString(R.string.really_delete_multiselect, String.valueOf(checkItemCount));
		}

		new AlertDialog.Builder(mActivity)
		.setTitle(message)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				deleteMultiFile(checkedItems);

				if(mActionMode != null)
				{
				    mActionMode.finish();
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		})
		.create()
		.show();
	}
	/**
	 * Builds local Files from each selected item's path and name and deletes them in one
	 * RecursiveDeleteTask; no selection does nothing.
	 */
	private void deleteMultiFile(Hashtable<Integer,Boolean> checkItemPosition) {
    if(checkItemPosition == null || checkItemPosition.size() <= 0) return;
	    LinkedList<File> deleteList = new LinkedList<File>();
				for(Integer key:checkItemPosition.keySet()){
			        if(!checkItemPosition.get(key)) continue;
			        FileItem fi = mFileList.get(key);
		            File deleteFile = FileUtils.getFile(fi.getPath(), fi.getName());
			        deleteList.add(deleteFile);
				}
				if(deleteList.size() <= 0) return;
				RecursiveDeleteTask task = new RecursiveDeleteTask();
				task.execute(deleteList);

	}

		/**ChromeCast Library**/
		private ChromeCastManager mCastManager = null;

	/**
	 * True between onDeviceConnected and onDeviceDisconnected; onResume clears it when the cast
	 * application is not connected.
	 */
	protected boolean                       mConnectCastManually            = false;
	protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();
	/**
	 * Set by a key on the cast wait dialog so the next media invoke opens nothing.
	 */
	private boolean                         mCancelClickItemCastProcess     = false;
	private String                          mSelectItemType                 = "";

	/**
	 * Any key on the wait dialog cancels the pending cast play by setting the flag and dropping
	 * currentFile; returning false leaves the key to the dialog's default handling.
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
     * When media is invoked after a manual connect with a pending file, hides the wait dialog and
     * opens the player named by mSelectItemType; otherwise it clears the cancel flag for the next
     * attempt.
     */
    public class BaseChromecastListener extends MediaCastListenerImpl {
        @Override
        public void onRemoteMediaInvoke() {
            DebugLog.log("--> BaseChromecastListener  onRemoteMediaInvoke");
            if (mConnectCastManually && !mCancelClickItemCastProcess && currentFile != null) {
                if(mCastProgressHandler != null){
                    mCastProgressHandler.sendEmptyMessage(2);
                }
                if(mSelectItemType.equals(CommonResource.PHOTO_TYPE)){
                    gotoPhotoPlayer();
                }else if(mSelectItemType.equals(CommonResource.VIDEO_TYPE)){
                    gotoVideoPlayer();
                }else if(mSelectItemType.equals(CommonResource.AUDIO_TYPE)){
                    gotoAudioPlayer();
                }
            } else {
                mCancelClickItemCastProcess = false;
            }
        }

        @Override
        public void onDeviceConnected(CastDevice connectingDevice) {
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

    private void doStreamingTo(QCL_Server server, FileItem currentTreeItem){

    }

    /**
     * One named step of BackgroundOperationTask; invoke runs on the task's worker thread.
     */
    public interface doBackgroundOperation {
        public void invoke();
    }
    /**
     * Runs one named operation from mOperationMap in doInBackground and returns mTaskFileList.
     * Operations that change the server relist afterwards through doListItemsInCurrentPath, so one
     * task both acts and refreshes. mCurrentPath ties the result to the folder it was started for,
     * so later navigation makes onPostExecute skip the view update.
     */
    private class BackgroundOperationTask extends AsyncTask<String , Integer, ArrayList<FileItem>> {

        /**
         * Bundle keys; the call sites write the same strings as literals.
         */
        public static final String PARAM_ITEM_TYPES = "itemTypes";
        public static final String PARAM_MULTI_DELETE_NAMES = "multiDeleteNames";
        public static final String PARAM_MULTI_DELETE_PATHS = "multiDeletePaths";
        public static final String PARAM_DELETE_PATH = "deletePath";
        public static final String PARAM_DELETE_FILE = "deleteFile";
        public static final String PARAM_RENAME_PATH = "renamePath";
        public static final String PARAM_RENAME_OLD_FILE = "renameOldFile";
        public static final String PARAM_RENAME_NEW_FILE = "renameNewFile";

        /**
         * Values of mErrorCode; operations set 1 when the server returns status 4, and
         * onPostExecute then shows the permission warning.
         */
        public static final int PERMISSION_DENIED = 1;

        public static final int SUCCESS = 0;

        private String mCurrentPath = "";
        /**
         * Silent tasks skip the view reset and progress dialog in onPreExecute and rebuild the
         * views in onPostExecute instead; only onResume sets it.
         */
        private boolean mSilentMode = false;
        private Bundle mBundle = null;
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<>();
        private ArrayList<FileItem> mTaskFileList = null;
        private int mErrorCode = SUCCESS;

        /**
         * Passed to list calls so a cancelled command can be told apart from a failure when the
         * list comes back null.
         */
        private QBW_CommandResultController mCommandResult = new QBW_CommandResultController();
        /**
         * Cancelled tasks do nothing here. The list always goes to CommonResource, but views, pick
         * listeners and notices update only while mCurrentPath still equals the search folder
         * path; scroll restore and progress dismissal run either way.
         */
        @Override
        protected void onPostExecute(ArrayList<FileItem> fileList) {
            DebugLog.log("onPostExecute() called");
            super.onPostExecute(fileList);
            if(!isCancelled()) {
                CommonResource.setFileList(fileList);
                if(fileList != null) {
                    DebugLog.log("fileList.size(): " + fileList.size());
                }
                // A stale result stops here, so mFileList keeps the listing of the folder now
                // shown.
                if (mCurrentPath.equals(CommonResource.getCurrentSearchFolderPath())) {
                    if (mSilentMode) {
                        initViewComponents();
                    } else {
                        setPath();
                    }
                    // Rebinds the item click listeners to the pick mode, since a row tap either
                    // checks the row or opens the item.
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

                            if (!currentPath.equals("/") && !currentPath.equals("")) {

                            }
                            break;
                        default:
                            break;
                    }
                    // A null list shows the cancelled notice when the command was cancelled, else
                    // the network error notice; a non-empty list fills the view, using the task
                    // list's size as page count; an empty list shows the no-files notice.
                    if(fileList == null) {
                        if(mCommandResult.isCancelled()) {
                            initCancelledNoticeView();
                        } else {
                            initNetworkErrorNoticeView();
                        }
                    } else if (fileList.size() > 0) {
                        ((IDrawerSetInfo) mActivity).setServerAccount(session);
                        int taskFileCount = mTaskFileList != null ? mTaskFileList.size() : 0;
                        setFileList(fileList, taskFileCount, false, true);
                    } else {
                        initNoFileNoticeView();
                    }
                    refreshFlag = false;
                    // mFileCount and the options menu refresh only outside action mode.
                    if(mActionMode == null){
                        mFileCount = fileList == null ? 0 : fileList.size();
                        mActivity.invalidateOptionsMenu();
                    }
                }
                DebugLog.log("resumePosition: "+resumePosition);
                // resumePosition is applied only when it lies within the list's count; otherwise
                // both views jump to the top.
                if(resumePosition != -1 && resumePosition < mListView.getCount()) {
                    mListView.setSelection(resumePosition);
                    mGridView.setSelection(resumePosition);
                }
                else {
                    mListView.setSelection(0);
                    mGridView.setSelection(0);
                }
                mListView.setOnScrollListener(scrollEvent);
                mGridView.setOnScrollListener(scrollEvent);
                if(!mSilentMode) {
                    showProgressDialog(false,false,true,null);
                    DebugLog.log("mProgressDialog.dismiss()");

                }
                // The permission warning appears after the list update, even though the relist may
                // have succeeded.
                if(mErrorCode == 1) {
                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_permission_denied);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Bundle keys: "multiDeletePaths", "multiDeleteNames" and "itemTypes". The paths list must
         * not be empty, and paths and types must line up with names by index. Names are grouped by
         * their path, and each group is deleted under that path. With a null bundle nothing is
         * deleted and no refresh runs.
         */
        private class doMultipleDeletion implements doBackgroundOperation {
            @Override
            public void invoke() {
                try {
                    if(mBundle != null) {
                        ArrayList<String> allPathArray = mBundle.getStringArrayList("multiDeletePaths");
                        ArrayList<String> allFileArray = mBundle.getStringArrayList("multiDeleteNames");
                        ArrayList<String> allTypeArray = mBundle.getStringArrayList("itemTypes");
                        // LinkedHashSet keeps the first-seen order of distinct paths, and each
                        // path's names and types are gathered by index. Example: paths /A, /B, /A
                        // with names x, y, z delete x and z under /A, then y under /B.
                        for (String sourcePath : new LinkedHashSet<String>(allPathArray)) {
                        ArrayList<String> deletePathArray = new ArrayList<String>();
                        ArrayList<String> deleteFileArray = new ArrayList<String>();
                        ArrayList<String> typeArray = new ArrayList<String>();
                        for (int i = 0; i < allPathArray.size(); i++) {
                            if (sourcePath.equals(allPathArray.get(i))) {
                                deletePathArray.add(sourcePath);
                                deleteFileArray.add(allFileArray.get(i));
                                typeArray.add(allTypeArray.get(i));
                            }
                        }
                        NasDaemonTaskState state = new NasDaemonTaskState();
                        // Each group is one server request; failures are reported through
                        // serverRequestFailedHandler.
                        state= ListController.multiDelete(getContext(),session, deletePathArray.get(0), deleteFileArray, deleteFileArray.size(),serverRequestFailedHandler);
                        // status 4 means permission denied
                        if(state.getStatus() == 4) {
                            mErrorCode = 1;
                        } else if(state.getStatus() == 1 || state.getStatus() == 6 ) {
                            String tempCacheFileCode = URLEncoder.encode(sourcePath, "UTF-8");
                            CacheParse.deleteCache(mActivity.getCacheDir() + "/" + tempCacheFileCode);

                            BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                    .setContext(getContext())
                                    .setSession(session)
                                    .setStartTime(QCL_HelperUtil.getDateTimeNow())
                                    .setPid(state.getPid())
                                    .setSource(sourcePath)
                                    .setFileList(deleteFileArray)
                                    .setState(state)
                                    .build();
                            BackgroundTaskManager.getInstance().add(task);
                            QCL_Server server = session.getServer();
                            SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
                            TransferManager transferManager = TransferManager.getInstance();
                            int size = deleteFileArray.size();
                            if(FolderSyncPairManager.getInstance(getContext()).isFolderSyncRemoteFolder(server.getUniqueID(), sourcePath)) {
                                for(int idx = 0 ; idx < size ; idx++) {
                                    String name = deleteFileArray.get(idx);
                                    SyncProcessHelper.getInstance(mActivity).removeOfflineFileInfo(true, sourcePath, name, server, false);
                                    SyncProcessHelper.getInstance(mActivity).removeSyncedViewInfo(sourcePath, name, server);
                                    FileItem item = new FileItem();
                                    String rightPath = "";
                                    String type = typeArray.get(idx);
                                    if(CommonResource.isFolderType(type)) {
                                        // Folders are keyed by the formatted folder path with an
                                        // empty name, files by parent path and name, the same
                                        // forms used for the offline checks in
                                        // doFileDetailCommand.
                                        rightPath = SyncUtils.formatDir(SyncUtils.formatPath(sourcePath, name));
                                        item.setTargetPath(rightPath);
                                        item.setName("");
                                    }
                                    else {
                                        rightPath = SyncUtils.formatPath(sourcePath, name);
                                        item.setTargetPath(sourcePath);
                                        item.setName(name);
                                    }
                                    item.setType(type);
                                    // The placeholder item carries size 0 and the current time.
                                    item.setSize("0");
                                    item.setTime(String.valueOf(System.currentTimeMillis()));
                                    DebugLog.log("[SYNC] - doMultipleDeletion@search, path:"+rightPath+name);
                                    syncFileManager.uploadFileToRemoteFolderSyncDirectory("doMultipleDeletion_AdvSearch", transferManager, server, rightPath, item, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL);
                                }

                            } else {
                                SyncFileManager.getInstance(mActivity).doCancelMultipleOffline(deletePathArray, deleteFileArray, typeArray, server, size);
                            }
                        }
                        }
                        // Relists the current search folder after all groups, even when some
                        // failed; that listing is what the task returns.
                        mCurrentPath = CommonResource.getCurrentSearchFolderPath();
                        mOperationMap.get("doListItemsInCurrentPath").invoke();
                    }
                }catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }

        /**
         * Renames on the server, then mirrors the change locally: inside a folder-sync remote
         * folder as a rename event in the sync log, otherwise by renaming the offline copy and
         * adding an entry to the update center. The relist follows after a three-second sleep.
         */
        private class doRenamePath implements doBackgroundOperation {
            @Override
            public void invoke(){
                try {
                    if(mBundle != null) {
                        final String renamePath = mBundle.getString("renamePath");
                        final String oldFile = mBundle.getString("renameOldFile");
                        final String newFile = mBundle.getString("renameNewFile");
                        boolean isFolderType = CommonResource.isFolderType(mBundle.getString("itemTypes"));
                        final QCL_Server server = session.getServer();
                        if( renamePath != null && oldFile != null && newFile != null ) {
                            String oldFullPath = "";
                            String newFullPath = "";
                            if(isFolderType) {
                                oldFullPath = SyncUtils.formatDir(SyncUtils.formatPath(renamePath, oldFile));
                                newFullPath = SyncUtils.formatDir(SyncUtils.formatPath(renamePath, newFile));
                            }
                            else {
                                oldFullPath = SyncUtils.formatPath(renamePath, oldFile);
                                newFullPath = SyncUtils.formatPath(renamePath, newFile);
                            }
                            String oldFullPath1 = oldFullPath;
                            String newFullPath1 = newFullPath;
                            // For a folder the sync check uses the folder's own old path, for a
                            // file its parent folder; it runs before the rename request.
                            final String parentPath = isFolderType ? oldFullPath : renamePath;
                            boolean shouldHandleLocalEvent2RemoteFolderSyncDir = SyncFileManager.getInstance(mActivity).shouldHandleLocalEventToRemoteFolderSyncDirectory(server, parentPath);
                            final int status = ListController.rename(session, renamePath, oldFile, newFile, serverRequestFailedHandler);
                            if(status == 1) { //Rename action success
                                if(shouldHandleLocalEvent2RemoteFolderSyncDir) {
                                    qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isFolderType, FolderSyncManager.EVENT_ACTION_RENAME, oldFullPath1, newFullPath1, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                                    data.setRemoteLogId();
                                    FolderSyncManager.getInstance(mActivity).insertEventLogToDb("Adv.Search.doRenamePath", data, server.getUniqueID());
                                }
                                else {
                                    String newFullPathAtLocal = "";
                                    if(isFolderType) {
                                        newFullPathAtLocal = SyncFileManager.getInstance(mActivity).renameOfflineFolder(renamePath, oldFile, newFile, server);
                                    }
                                    else {
                                        newFullPathAtLocal = SyncFileManager.getInstance(mActivity).renameOfflineFile(renamePath, oldFile, newFile, server);
                                    }
                                    // The log item pairs the new local path with the new remote
                                    // path and carries the server id.
                                    FileItem f = FileItem.newFileItem(isFolderType, newFullPathAtLocal, SyncUtils.formatPath(isFolderType, renamePath, newFile));
                                    f.setServerUniqueId(session.getServer().getUniqueID());
                                    QCL_File fileAtLocal = new QCL_File(mActivity, newFullPathAtLocal);
                                    // The size is read only when the local copy exists; folders
                                    // always record 0.
                                    if(fileAtLocal.exists()) {
                                        long length = fileAtLocal.length();
                                        f.setSize(isFolderType ? "0" : String.valueOf(length));
                                    }
                                    FileUpdateCenterFragment.LogDisplayAction action = FileUpdateCenterFragment.LogDisplayAction.FILE_RENAMED;
                                    if(f.isFolderType()) {
                                        action = FileUpdateCenterFragment.LogDisplayAction.FOLDER_RENAMED;
                                    }
                                    TransferExTask.insertLogToFileUpdateCenter(mActivity, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, f, server, 2, TransferStatusDefineValue.ActionTodo.RENAME, action.ordinal(), TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal(), null);
                                }
                            }
                            // Status 1 is success; afterwards 4 toasts permission denied and any
                            // other non-1 value toasts a rename failure, on the UI thread while
                            // the activity lives.
                            Thread.sleep(3000);
                            mOperationMap.get("doListItemsInCurrentPath").invoke();

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mActivity != null && !mActivity.isDestroyed()) {
                                        if (status == 4) {
                                            Toast.makeText(mActivity, getString(R.string.str_permission_denied), Toast.LENGTH_LONG).show();
                                        }else if (status != 1) {
                                            Toast.makeText(mActivity, getString(R.string.qcl_fail_to_rename), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });


                        }
                    }
                }catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }
        /**
         * Deletes one item named by deletePath and deleteFile. On status 1 or 6 it queues the
         * background task, drops the folder cache and relists; on status 4 it sets the permission
         * error and does not relist, so the task returns a null list. It does no local offline
         * cleanup.
         */
        private class doDeletePath implements doBackgroundOperation {
            @Override
            public void invoke(){
                try {
                    if(mBundle != null) {
                        final String deletePath = mBundle.getString("deletePath");
                        final String deleteFile = mBundle.getString("deleteFile");
                        if( deletePath != null && deleteFile != null ) {
                            NasDaemonTaskState state = ListController.deletePath(session, deletePath,deleteFile,serverRequestFailedHandler);
                            if(state.getStatus() == 4) {
                                mErrorCode = 1;
                            } else if(state.getStatus() == 1 || state.getStatus() == 6) {
                                ArrayList<String> fileList = new ArrayList<>();
                                fileList.add(deleteFile);
                                BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                        .setContext(getContext())
                                        .setSession(session)
                                        .setStartTime(QCL_HelperUtil.getDateTimeNow())
                                        .setPid(state.getPid())
                                        .setSource(deletePath)
                                        .setFileList(fileList)
                                        .setState(state)
                                        .build();
                                BackgroundTaskManager.getInstance().add(task);
                                String tempCacheFileCode = URLEncoder.encode(deletePath, "UTF-8");
                                CacheParse.deleteCache(mActivity.getCacheDir() + "/" + tempCacheFileCode);
                                mCurrentPath = CommonResource.getCurrentSearchFolderPath();
                                mOperationMap.get("doListItemsInCurrentPath").invoke();

                            }

                        }
                    }
                }catch (Exception e) {
                    DebugLog.log(e);
                }

            }
        }

        /**
         * Reads the sort settings from qsync_preferences. With FilterList it runs the keyword
         * search over the stored advanced search criteria; otherwise it lists mCurrentPath, or the
         * share root when the folder chain is empty. The result goes to mTaskFileList for
         * doInBackground to return.
         */
        private class doListItemsInCurrentPath implements doBackgroundOperation {
            @Override
            public void invoke() {
                int sortingType = mActivity.getSharedPreferences("qsync_preferences", mActivity.MODE_PRIVATE).getInt("file_list_sorting_type", 0);
                int sortingDirection = mActivity.getSharedPreferences("qsync_preferences", mActivity.MODE_PRIVATE).getInt("file_list_sorting_direction", 0);
                if(FilterList) {
                    mTaskFileList = ListController.search(session,mActivity,CommonResource.isQsirchAdvancedSearch(),CommonResource.getAdvancedSearchKeyword(),CommonResource.getAdvancedSearchLocation(),CommonResource.getCurrentFolderDisplayPath(),CommonResource.getAdvancedSearchFileType(),CommonResource.getAdvancedSearchFileTypeInput(),CommonResource.getAdvancedSearchFileSizeType(),CommonResource.getAdvancedSearchFileSize(),CommonResource.getAdvancedSearchModifydatetype(),CommonResource.getAdvancedSearchModifydate1(),CommonResource.getAdvancedSearchModifydate2(),CommonResource.getAdvancedSearchQwnerType(),CommonResource.getAdvancedSearchOwner(), sortingType, sortingDirection,mCommandResult);
                } else {
                    if(mLinkedCurrentFolderPath.size() > 0 ) {
                        // Lists from offset 0 with up to showCount items, reporting failures
                        // through serverRequestFailedHandler.
                        mTaskFileList=  ListController.getFileListInFolder(mActivity, session, mCurrentPath, CommonResource.getCurrentFolderDisplayPath(), 0, showCount, new long [1], serverRequestFailedHandler,true ,sortingType, sortingDirection ,null,mCommandResult);
                        DebugLog.log("0106 invoke()"+" "+"mCurrentPath:"+mCurrentPath);
                    } else {
                        mTaskFileList = ListController.getShareRootFolderList(session,mActivity,serverRequestFailedHandler,true);
                    }

                    refreshFlag = false;
                }
            }
        }

        /**
         * currentPath names the folder the result belongs to; the bundle carries the arguments of
         * the write operations and may be null for listing. Each task registers its own four
         * operation objects, so tasks share no operation state.
         */
        public BackgroundOperationTask(String currentPath, Bundle RequestBundle) {
            this.mCommandResult.reset();
            this.mCurrentPath = currentPath;
            DebugLog.log("0106 BackgroundOperationTask() mCurrentPath:"+mCurrentPath);
            this.mBundle = RequestBundle;

            // register operation tasks
            mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
            mOperationMap.put("doDeletePath", new doDeletePath());
            mOperationMap.put("doRenamePath", new doRenamePath());
            mOperationMap.put("doMultipleDeletion", new doMultipleDeletion());
        }

        /**
         * Non-silent tasks reset the views and show the progress dialog; any exception cancels the
         * task before doInBackground runs.
         */
        @Override
        protected void onPreExecute() {
            DebugLog.log("onPreExecute() called");
            super.onPreExecute();
            try {
                if (mSilentMode == false) {
                    initViewComponents();
                    showProgressDialog(true, false, true, null);

                    if (mListView != null) {
                        mListView.setOnScrollListener(scrollEvent);
                    }

                    if (mGridView != null) {
                        mGridView.setOnScrollListener(scrollEvent);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
            DebugLog.log("onPreExecute() left");
        }

        /**
         * A session is acquired before every operation and stored in the fragment's session field,
         * which every operation then uses. An operation name missing from the map throws and is
         * logged, and the task returns whatever mTaskFileList holds.
         */
        @Override
        protected ArrayList<FileItem> doInBackground(String... currentOperation) {
            DebugLog.log("doInBackground(String... currentOperation) called");
            try {
                if (currentOperation[0] != null) {
                    if (mCommandResultController == null)
                        mCommandResultController = new QBW_CommandResultController();
                    else
                        mCommandResultController.reset();

                    session = SessionManager.getSingletonObject().acquireSession(((IServer) mActivity).getServer(), mCommandResultController);
                    DebugLog.log("currentOperation: " + currentOperation[0]);
                    mOperationMap.get(currentOperation[0]).invoke();
                } else {
                    DebugLog.log("Shall not happen! currentOperation[0] is null!");
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }

            if (mTaskFileList != null) {
                DebugLog.log("BackgroundOperationTask.this.mTaskFileList.size(): " + mTaskFileList.size());
            }
            return mTaskFileList;
        }

        /**
         * For a non-silent task still on the current folder, clears both lists and shows the
         * cancelled notice; the dialog closes for any non-silent task, and refreshFlag is cleared
         * either way.
         */
        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            if (mSilentMode == false) {
                if (mCurrentPath.equals(CommonResource.getCurrentSearchFolderPath())) {
                    if (mTaskFileList != null && mTaskFileList.size() > 0)
                        mTaskFileList.clear();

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
    }

	/**
	 * After the storage permission is granted, shows the progress dialog for currentFile, sets
	 * downloadFlag and isloading, and starts openThread. openThread must be a fresh, unstarted
	 * thread; singleEvent creates one per tap.
	 */
	private void startOpenThread(){
		SyncUtils.checkStoragePermission(mActivity, new QBU_DynamicPermissionCallback(){

			@Override
			public void onPermissionsGranted() {
				fileIcon.setImageResource(MultiIconUtil.iconfilter(currentFile));
				fileName.setText(currentFile.getName());
				progress.setProgress(0);
				dialog.show();
				downloadFlag = true;
				ListController.isloading = true;
				if (openThread != null) openThread.start();
			}

			@Override
			public void onPermissionsDenied(ArrayList<Integer> deniedPermissionIndex) {
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Optional start folder set before init; used only when it starts with the search location.
	 */
	private String                          mDefaultBrowseFolder = null;
	/**
	 * Search folder chain saved by init when it starts from mDefaultBrowseFolder; null otherwise.
	 */
	private LinkedList<FolderInfo>          mRestoreCurrentFolderPathLinkedList = null;

    /**
     * Opens the viewer URL of currentFile in an external app for result with request code 1; the
     * URL replaces func=download with func=get_viewer.
     */
    private void streamAudioWithOtherApps(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String link = currentFile.getPath().replace("func=download","func=get_viewer");
        currentFile.setHttpPath(link);
        Uri data = QCL_Uri.parse(currentFile.getHttpPath(),  getContext(), intent);
        ConfigDebugToast.show(mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);
        DebugLog.log("http Link: "+currentFile.getHttpPath());
        intent.setDataAndType(data, mMimeTypes.getMimeType(currentFile.getName()));
        startActivityForResult(intent, 1);
    }

    /**
     * Forwards the info click to the activity with detail type 3, the value init passes to
     * setDetailInfoType.
     */
    @Override
    public void onFileInfoClick(boolean isFolder, int position, FileItem item, Drawable icon, QCL_Server server, QCL_Session session) {
        ((IDrawerSetInfo) mActivity).notifyFileInfoClick(getFragmentUniqueID(), isFolder, position, item, icon, server, session, 3);
    }

    public void setDefaultBrowseFolder(String defaultBrowseFolder) {
        this.mDefaultBrowseFolder = defaultBrowseFolder;
    }

    public LinkedList<FolderInfo> getRestoreCurrentFolderPathLinkedList() {
        return mRestoreCurrentFolderPathLinkedList;
    }

    public static void setFilterList(boolean filter) {
        FilterList = filter;
    }

    /**
     * The ListView's choice mode decides for both the list and the grid, since onPostExecute sets
     * both to the same mode.
     */
    @Override
    public void onFileItemClick(AdapterView<?> parent, View view, int position, long id) {
        // choice mode 0: no multi-select active
        if (mListView.getChoiceMode() == 0) {
            singleEvent.onItemClick(parent, view, position, id);
        } else {
            onUpdateItemCheckedStatusEvent.onItemClick(null, view, position, id);
        }
    }

    /**
     * Long press acts only in choice mode none; in multi select it returns false and the press is
     * not consumed.
     */
    @Override
    public boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListView.getChoiceMode() == 0) {
            return onItemLongClickListener.onItemLongClick(parent, view, position, id);
        }
        return false;
    }

    /**
     * Key under which init registers and deinit clears this fragment's SyncFileManager listener.
     */
    @Override
    protected String getFragmentUniqueID() {
        return "AdvancedSearchFileListFragment";
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_nas_file_list;
    }

    @Deprecated
    public void onDownloadFolderClicked() {
    }
	
	private boolean mFirstClickInActionMode = false;
	private boolean mMultiSelectFromMenu = false;
	
	/**
	 * Last progress value read by updateProgress.
	 */
	int temp;
	/**
	 * Resets paging, the cache count and the scroll position, cancels the held load and relists
	 * the search folder with a fresh task. FilterList is kept, so a refresh after filtering reruns
	 * the search.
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

			new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(),null)
					.execute(new String[] { "doListItemsInCurrentPath" });

		}
	};
	/**
	 * Turns on search mode with the typed keyword and relists; unlike the Enter key handler it
	 * does not validate the keyword.
	 */
	private View.OnClickListener filterEvent = new View.OnClickListener() {
		public void onClick(View view) {

			FilterList = true;
			EditText editText = (EditText) mRootView.findViewById(R.id.filter_edit);
			filter_key = editText.getText().toString(); 
			CommonResource.setAdvancedSearchKeyword(filter_key);
			
			new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null)
					.execute(new String[] { "doListItemsInCurrentPath" });
		}
	};
	/**
	 * Clears only the text; FilterList and the shown results stay.
	 */
	private View.OnClickListener searchCancelEvent = new View.OnClickListener() {
		public void onClick(View view) {
			EditText editText = (EditText) mRootView.findViewById(R.id.filter_edit);
			editText.setText("");
		}
	};

    /**
     * Drives the multi-select toolbar: onPrepareActionMode reads mSelectCount and the offline
     * table, and onDestroyActionMode unwinds selection and pick mode.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback()
    {
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.cab_local_file_list_actions, menu);
            mFirstClickInActionMode = true;
            return true;
        }

        // Delete, offline and cancel offline show only while something is selected; select all
        // always stays. menu.getItem(i) is matched to itemId by index, so the order in
        // cab_local_file_list_actions must follow this array. Cancel offline is enabled when any
        // stored offline value is 1 or 2.
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            int itemId[] = {R.id.action_select_all,
                R.id.action_delete, R.id.action_offline, R.id.action_cancel_offline};
            Hashtable<Integer,Byte> asOfflineItemTable = getItemAsOfflinePosition();
            isContainsItemNotSelected();
            for(int i = 0; i < itemId.length; i++)
            {
                MenuItem item = menu.getItem(i);
                if(itemId[i] != R.id.action_select_all) {
                    item.setVisible(mSelectCount>0?true:false);
                }
                if(itemId[i] == R.id.action_cancel_offline && asOfflineItemTable != null){
                    //has selected one image/video at least, and selected image/video are set as offline
                    item.setEnabled((asOfflineItemTable.contains((byte)1) || asOfflineItemTable.contains((byte)2)) ? true : false);
                }
            }

            return true;
        }

        // Each action passes the matching tagged button view to multiEvent, whose tag picks the
        // action.
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            switch(item.getItemId())
            {
                case R.id.action_select_all:
                    multi_allEvent.onClick(null);
                    return true;

                case R.id.action_delete:
                    multiEvent.onClick(mRootView.findViewById(R.id.multiDel));
                    return true;

                case R.id.action_offline:
                    multiEvent.onClick(mRootView.findViewById(R.id.imageView_Offline));
                    return true;
                case R.id.action_cancel_offline:
                    multiEvent.onClick(mRootView.findViewById(R.id.imageView_Cancel_Offline));
                    return true;
                default:
                    break;
            }

            return false;
        }

        // Ignored for a mode that is no longer current. Unchecks every row in both views and both
        // adapters, switches back to single pick when multi pick is still on, and clears
        // mActionMode last.
        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            if(mActionMode != mode)
                return;
            mFirstClickInActionMode = false;
            mMultiSelectFromMenu = false;

            int count = mFileListAdapter == null? 0 : mFileListAdapter.getCount();
            for(int i = 0; i < count; i++)
            {
                mListView.setItemChecked(i, false);
                mGridView.setItemChecked(i, false);
                mFileListAdapter.isSelected.put(i, false);
                mFileGridAdapter.isSelected.put(i, false);
            }
            mFileListView.setActionMode(false);
            if(currentPickMode == PickMode.MODE_MULTI_PICK){
                pickModeFromMultiSelectEvent.onClick(null);
            }
            mActionMode = null;
        }
    };
	/**
	 * Toggles the stored upper menu state.
	 */
	private View.OnClickListener enterMoreMenuEvent = new View.OnClickListener() {
		public void onClick(View view) {
			updateUpperMenuStatus();
		}
	};

	/**
	 * Stops the swipe spinner at once; the refresh shows the progress dialog instead.
	 */
	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			mRefreshListLayout.setRefreshing(false);
			enterRefreshEvent.onClick(null);
		}
	};

    public AdvancedSearchFileListFragment()
    {
        super();
    }

    /**
     * Caches the activity and its server, gets the cast manager and the photo, audio and video
     * player managers, reads the view type, and builds the loading dialog handler used by
     * share-folder requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mActivity = getActivity();

        if (mActivity instanceof IServer)
            mServer=((IServer) mActivity).getServer();

        mCastManager= QsyncApplication.getCastManager(mActivity);
        mPhotoPlayerManager= MediaPlayerManager.initialize(mActivity,((IServer) mActivity).getServer(),null, "photo");
        mAudioPlayerManager=MediaPlayerManager.initialize(mActivity,((IServer) mActivity).getServer(),null, "audio");
        mVideoPlayerManager=MediaPlayerManager.initialize(mActivity,((IServer) mActivity).getServer(),null, "video");
        loadViewType();

        mLoadingHandler = QBU_DialogManagerV2.getWaitingDialogHandler(
                mActivity,
                mActivity.getResources().getString(R.string.loading),
                false,
                new LoadingHandlerKeyBackListener());
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.search_result);
    }

    /**
     * Stores the root view, registers the item listener under this fragment's id and wires swipe
     * refresh; deinit removes the listener.
     */
    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView=rootView;
        //set listener
        SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(getFragmentUniqueID(),mIOnListItemListener);
        //Refresh List Layout
        mRefreshListLayout = (SwipeRefreshLayout)mRootView.findViewById(R.id.refresh_swipe_refresh_layout);
        mRefreshListLayout.setOnRefreshListener(mOnRefreshListListener);
        return true;
    }

    @Override
    protected void deinit() {
        SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(getFragmentUniqueID(), null);
    }

    /**
     * The first start builds the views and starts the first load; later starts leave them as they
     * are.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(!mInit){
            init();
        }
    }

    /**
     * Wires the list and grid, the filter controls and the Enter key, starts in single pick mode,
     * loads the MIME table and the input method manager, builds the folder chain and starts the
     * first visible load. The chain starts from mDefaultBrowseFolder when it lies under the search
     * location, else it copies the current folder chain.
     */
    private void init(){
        mInit = true;
        mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
        mListView.setVisibility(View.GONE);
        mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);

        initFolderView(mRootView);

        if (mFileListView != null) {
            setDetailInfoType(3);
            setOnItemClickCallbackListener(singleEvent);
            setOnItemLongClickCallbackListener(mOnItemLongClickListener);
            setOnItemClickInMultipleModeCallbackListener(onUpdateItemCheckedStatusEvent);
            mFileListView.setOnCreateContextMenuListener(onCreateContextMenuListener);
        }
        if (mGridViewNumColumns > 0) {
            mGridView.setNumColumns(mGridViewNumColumns);
        }
        displayFilesByViewType();

        mNumberofFiles = (TextView)mRootView.findViewById(R.id.FileNumbers);
        mListView.setFooterDividersEnabled(true);

        listViewLayout = (ViewGroup)mRootView.findViewById(R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout)mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);

        ((Button)mRootView.findViewById(R.id.filter_button)).setOnClickListener(filterEvent);
        ((Button)mRootView.findViewById(R.id.button_SearchCancel)).setOnClickListener(searchCancelEvent);
        ((EditText)mRootView.findViewById(R.id.filter_edit)).setOnKeyListener(new EditText.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only key-down Enter acts; an invalid keyword shows a warning and returns false,
                // leaving the key to default handling.
                if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) )
                {
                    if(imm.isActive())
                    {
                        imm.showSoftInput(((EditText)mRootView.findViewById(R.id.filter_edit)), InputMethodManager.SHOW_IMPLICIT);
                    }

                    filter_key = ((EditText)mRootView.findViewById(R.id.filter_edit)).getText().toString();
                    if(!CommonFunctions.validateFileName(filter_key))
                    {
                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                        return false;
                    }
                    FilterList = true;
                    CommonResource.setAdvancedSearchKeyword(filter_key);
                    BackgroundOperationTask backgroundTask = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null );
                    backgroundTask.execute("doListItemsInCurrentPath");
                    return true;
                }
                return false;
            }
        });
        showSingleSelectMode();
        mCommandResultController = new QBW_CommandResultController();
        mInflater = LayoutInflater.from(mActivity);
        getMimeTypes();
        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        resumePosition = -1;
        mSearchFolderPath = CommonResource.getAdvancedSearchLocation();
        // The trailing slash is removed so startsWith compares against the bare folder. Example:
        // location /Share/ becomes /Share, and default folder /Share/A is accepted.
        if (mSearchFolderPath.length() > 0 && mSearchFolderPath.charAt(mSearchFolderPath.length()-1) == '/')
            mSearchFolderPath = mSearchFolderPath.substring(0, mSearchFolderPath.length()-1);
        if (mDefaultBrowseFolder != null && mDefaultBrowseFolder.startsWith(mSearchFolderPath)) {
            mLinkedCurrentFolderPath.add(new FolderInfo(mDefaultBrowseFolder));
            mRestoreCurrentFolderPathLinkedList = CommonResource.getCurrentSearchFolderPathLinkedList();
        }
        else {
            for (FolderInfo folderInfo : CommonResource.getCurrentFolderPathLinkedList()) {
                mLinkedCurrentFolderPath.add(new FolderInfo(folderInfo.getRealName(), folderInfo.getDisplayName(), folderInfo.getFolderType()));
            }
        }
        // The chain is pushed to CommonResource before the first load so
        // getCurrentSearchFolderPath names it.
        CommonResource.setCurrentSearchFolderPath(mLinkedCurrentFolderPath);

        initViewComponents();

        DebugLog.log("CommonResource.getCurrentFolderPath(): "+CommonResource.getCurrentFolderPath());
        DebugLog.log("start refreshing list: "+"new BackgroundOperationTask().execute(\"doListItemsInCurrentPath\")");

        // Set just before the first load so the following onResume does not start a second one.
        mIsOnCreateCalled = true;
        BackgroundOperationTask backgroundTask = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null );
        backgroundTask.execute("doListItemsInCurrentPath");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        DebugLog.log("onPause");
        // The cast listener is removed while paused and added again in onResume.
        if (mCastManager != null) {
            mCastManager.removeCastListener(mCastListenerImpl);
        }
    }

    /**
     * Later resumes reload silently, keeping the views and without a dialog; the first resume
     * after init only clears mIsOnCreateCalled. A cast application that is not connected clears
     * the manual-connect flag.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        DebugLog.log("onResume");

        try
        {
            if( !mIsOnCreateCalled )
            {
                BackgroundOperationTask backgroundTask = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null);
                backgroundTask.mSilentMode = true;
                backgroundTask.execute("doListItemsInCurrentPath");
            }else
                mIsOnCreateCalled = false;

            if (mCastManager!= null) {
                mCastManager.setCastListener(mCastListenerImpl);
                if (!mCastManager.isApplicationConnected())
                    mConnectCastManually = false;
            }
        }
        catch (NullPointerException e)
        {
            DebugLog.log(e);
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
    }
    /**
     * Drops pending handler messages, leaves advanced search mode in CommonResource and closes an
     * open action mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");
        if (pathExistsHandler != null)
            pathExistsHandler.removeCallbacksAndMessages(null);
        if (serverRequestFailedHandler != null)
            serverRequestFailedHandler.removeCallbacksAndMessages(null);

        CommonResource.setInAdvancedSearchMode(false);
        if(this.mActionMode!=null){
            mActionMode.finish();
        }
    }
    @Override
    public void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Adds this fragment's menu before the base class adds its own items.
        inflater.inflate(R.menu.activity_advanced_search_file_list_actions, menu);
        super.doCreateOptionsMenu(menu, inflater);
    }

    /**
     * With drawers open every item is hidden. Outside action mode, sorting needs more than one
     * item, the cast button follows isCanShowChromecastIcon, the output device item is hidden,
     * view and edit need at least one item, and the view icon changes with mListViewType.
     */
    @Override
    public void doPrepareOptionsMenu(Menu menu)
    {
        if(mCastManager != null) {
            mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
        }
        if(mActivity == null)
            return;
        if(((IDrawerSetInfo)mActivity).isDrawersOpen()){
            ((IDrawerSetInfo)mActivity).hideAllMenuItems(menu);
        }else {
            if(mActionMode == null) {
                int showAllItemArray[] = {R.id.action_media_route, R.id.action_view, R.id.action_edit, R.id.action_sorting, R.id.action_select_output_device};
                boolean isReadable = false;
                if (mFileList != null && mFileCount > 0) {
                    isReadable = true;
                }
                for (int i = 0; i < showAllItemArray.length; i++) {
                    MenuItem item = menu.findItem(showAllItemArray[i]);
                    if (item != null) {
                        if (showAllItemArray[i] == R.id.action_sorting) {
                            item.setVisible(mFileCount > 1 ? true : false);
                        } else if (showAllItemArray[i] == R.id.action_media_route) {
                            item.setVisible(isCanShowChromecastIcon());
                        } else if (showAllItemArray[i] == R.id.action_select_output_device) {
                            item.setVisible(false);
                        } else {
                            item.setVisible(isReadable);
                            if (showAllItemArray[i] == R.id.action_view) {
                                item.setIcon(mListViewType ? R.drawable.qbu_ic_actionbar_view_module : R.drawable.qbu_ic_actionbar_view_list);
                            }
                        }
                    }
                }
            }
        }
        super.doPrepareOptionsMenu(menu);
    }

    /**
     * Without network it only toasts; otherwise it relists the search folder with a visible load.
     */
    @Override
    protected void onListNotifyChanged(boolean changeHasException)
    {
        if(!QCL_NetworkCheck.networkIsAvailable(mActivity)){
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
            return;
        }

        BackgroundOperationTask backgroundTask = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null );
        backgroundTask.execute("doListItemsInCurrentPath");
    }

    /**
     * Redraws the folder view without reloading, when the list view exists.
     */
    @Override
    protected void onListNotifyDataSetChanged() {
        if (mListView != null) {
            mFileListView.notifyDataSetChanged();
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        DebugLog.log("onLowMemory");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        DebugLog.log("onSaveInstanceState");
    }

	/**
	 * Toggles select all. Selecting marks every row, gives folders offline value 2 and queries the
	 * offline store with one key per item joining its server id, the NAS uid, the NAS user id,
	 * target path and name. Deselecting clears the selection only; the offline marks stay until
	 * single select mode clears them.
	 */
	private View.OnClickListener multi_allEvent = new View.OnClickListener() {
		public void onClick(View view) {
			mIsSelectAll = !mIsSelectAll;
			if (mIsSelectAll == true) {
				
				int length = mFileList.size();
				ArrayList<String> uniqueIdList = new ArrayList<String>();
				for (int i = 0; i < length; i++) {
					setSelectItemPosition(i);
					FileItem item = mFileList.get(i);
					if (CommonResource.isFolderType(item.getType())){
						setItemAsOfflinePosition(i, (byte) 2, false);
					}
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
	
	/**
	 * Called from onDestroyActionMode to leave multi pick mode when the toolbar closes.
	 */
	private View.OnClickListener pickModeFromMultiSelectEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            pickModeClickProcess(true, false);
        }
    };

	/**
	 * Toggles pick mode only below the root, when currentPath is longer than one character, and
	 * not while the current folder's type is FOLDER_TYPE_QSYNC_TEAM. No item or a team folder item
	 * starts with a count of 0; any other item starts with a count of 1.
	 */
	private QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickListener = new QBU_FolderViewListener.OnItemLongClickListener() {

		@Override
		public void onItemLongClick(int position, Object extraInfo) {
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

	/**
	 * Hides the keyboard and forwards back to the activity with a null event; a
	 * NullPointerException closes the activity.
	 */
	private View.OnClickListener backEvent = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				if (imm.isActive()) {
					EditText editText = (EditText) mRootView.findViewById(R.id.filter_edit);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
				mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			} catch (NullPointerException ne) {
				mActivity.finish();
			}
		}
	};
	/**
	 * Hides the keyboard and closes the activity.
	 */
	private View.OnClickListener homeEvent = new View.OnClickListener() {
		public void onClick(View view) {
			if (imm.isActive()) {
				EditText editText = (EditText) mRootView.findViewById(R.id.filter_edit);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			mActivity.finish();
		}
	};
	/**
	 * Toggles the filter box and the keyboard with it; a NullPointerException closes the activity.
	 */
	private View.OnClickListener searchEvent = new View.OnClickListener() {
		public void onClick(View view) {
			try {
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

	/**
	 * Builds the menu for the list or grid only: the item's name and icon as header, send for
	 * entries that are not directories, then rename and delete. Directory detection uses a local
	 * File from the item's path and name.
	 */
	private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

			FileItem item = null;
			File selectFile = null;

			if (v.getId() == mListView.getId() || v.getId() == mGridView.getId()) {
				try {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					item = mFileList.get(info.position);

					selectFile = FileUtils.getFile(item.getPath(), item.getName());

					menu.setHeaderTitle(item.getName());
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

	/**
	 * Moves focus from the previously focused child to the newly selected row.
	 */
	AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			DebugLog.log("0316 itemListOnItemSelected - position: " + position);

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
