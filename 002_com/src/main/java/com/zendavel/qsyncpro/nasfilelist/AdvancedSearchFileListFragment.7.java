package com.zendavel.qsyncpro.nasfilelist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundVideoTranscodeTask;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filedetail.FileDetailDownloadFile;
import com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qsyncpro.operation.OperationTaskInitInfo;
import com.zendavel.qsyncpro.sharelinksetting.ShareLinkSettingExActivity;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationAsyncTask;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskDefineValue;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskParam;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.unzipsettings.UnzipSettingsActivity;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.zendavel.qsyncpro.videotranscodesettings.VideoTranscodeSettingsActivity;
import com.zendavel.qsyncpro.zipsettings.ZipSettingsActivity;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * Search-results list that runs per-file commands from the detail menu. Paths come from each
 * item's search path when it has one, since results can live outside the current folder.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {
    private FileItem currentFile;
    private boolean refreshFlag = false;

    @Override
    protected void doFileDetailCommand(final boolean folderType, final int fileIndex, final int fileCommand) {
        // The base class handles the command first; this class then adds its own handling for the
        // same command code.
        super.doFileDetailCommand(folderType, fileIndex, fileCommand);
        switch (fileCommand) {
            // Command 0 opens the item as a normal tap and needs no network check or bounds check
            // here.
            case 0:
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
                // Every command from 1 to 20 needs the network. Without it the user gets a toast
                // and nothing else runs.
                if( QCL_NetworkCheck.networkIsAvailable(this.getActivity()) == false ){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
                final FileItem finalServerFile;
                // An index at or past the list size, or a null list, ends the command quietly.
                // This can happen when the list changed after the menu opened.
                if( mFileList != null && fileIndex < mFileList.size() ){
                    finalServerFile = mFileList.get(fileIndex);
                }
                else{
                    return;
                }
                if( finalServerFile == null )
                    return;

                String getDir = "";
                // A non-empty search path wins. Otherwise the target path is used as the file's
                // directory.
                if( (finalServerFile.getSearchPath() == null || finalServerFile.getSearchPath().equals("")) == false ){
                    getDir = finalServerFile.getSearchPath();
                }
                else{
                    getDir = finalServerFile.getTargetPath();
                }
                // This is set before dispatch, so it is also set for codes with no case here, such
                // as 3.
                refreshFlag = true;
                final QCL_Server finalSelServer = ((IServer) mActivity).getServer();
                switch( fileCommand ) {
                    case 1:
                        doShareLink(finalSelServer, getDir, finalServerFile, fileIndex);
                        break;
                    case 2:
                        FileOperateManager.getInstance(mActivity).RemoteShareFile(mActivity, finalServerFile, session);
                        break;
                    case 4:
                        doOpenInFile(finalSelServer, finalServerFile);
                        break;
                    case 5:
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
                                        // The command runs again only if permission was missing
                                        // before the request. If permission was already held, the
                                        // code below carries on directly and this callback does
                                        // nothing.
                                        if (hasStoragePermission == false) {
                                            doFileDetailCommand(folderType, fileIndex, fileCommand);
                                            SyncFileManager.getInstance(mActivity).prepareFileObserverThread("AdvancedSearchFileListFragment@2");
                                        }
                                    }

                                    @Override
                                    public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                                        Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                                    }
                                });
                        // Without permission the command stops here and waits for the grant
                        // callback to run it again.
                        if (hasStoragePermission == false) {
                            return;
                        }
                        // Offline browsing uses the target path, not the directory chosen above.
                        String finalPath = finalServerFile.getTargetPath();
                        final boolean isOfflineFileExist = FileDetailsController.isOfflineBrowsingFile(getContext(), finalServerFile, finalSelServer);
                        // If the file is already offline, the user confirms before offline is
                        // cancelled. Otherwise it is made offline at once.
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
                        doGetShareFolderInfoOperation(finalServerFile);
                        break;
                    case 20: {
                        // The folder's full path is built from its directory and name, then
                        // formatted as a directory.
                        String folderPath = SyncUtils.formatDir(SyncUtils.formatPath(getDir, finalServerFile.getName()));
                        // The copy keeps the original item intact. An empty name makes the offline
                        // check look at the folder itself.
                        FileItem newFileItem = new FileItem(finalServerFile);
                        newFileItem.setTargetPath(folderPath);
                        newFileItem.setName("");
                        final boolean isSelectiveOfflineExist = FileDetailsController.isOfflineBrowsingFile(getContext(), newFileItem, finalSelServer);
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
                                                    // The list refresh is called from the completion
                                                    // callback's thread. Only the toast is moved to the
                                                    // UI thread.
                                                    mIOnListItemListener.onListRefresh(true);
                                                    if (mActivity != null) {
                                                        mActivity.runOnUiThread(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The activity may be gone by the time the task
                                                                        // completes.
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
                                    // The callback data must be an Integer, and a null would throw
                                    // on unboxing. A positive value shows the "folder is empty"
                                    // message.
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
     * Deletes one item after the user confirms. Team-shared folders are left alone with no
     * message.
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
                                // The task expects parallel lists, with index i of names, paths
                                // and types describing one item. Here each list holds one entry.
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
                                BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), bundle);
                                task.execute("doMultipleDeletion");

                            }
                        }
                        catch(Exception e){
                            // Any failure while building the task is logged and the dialog just
                            // closes.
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
        builder.show();
    }

    /**
     * Function 1 tells the folder selector to copy. Move uses 2.
     */
    private void doCopyFile(QCL_Server server, String getDir, FileItem serverFile){
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelectorActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("function", 1).putExtra("filename", serverFile.getName()).putExtra("filepath", getDir);
        startActivity(intent);
    }

    /**
     * Same as copy, but function 2 makes the folder selector move the file.
     */
    private void doMoveFile(QCL_Server server, String getDir, FileItem serverFile){
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelectorActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("function", 2).putExtra("filename", serverFile.getName()).putExtra("filepath", getDir);
        startActivity(intent);
    }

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
                            // An invalid name shows a warning and returns before the cache is
                            // cleared or the refresh flag is set.
                            if (!CommonFunctions.validateFileName(et.getText().toString())) {
                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                return;
                            }
                            // The cache file is named by the URL-encoded path, for example "/a b"
                            // becomes "%2Fa+b". UTF-8 is always supported in Java, so the catch
                            // only logs.
                            CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(renamePath, "UTF-8"));
                        }
                        catch(UnsupportedEncodingException e){
                            DebugLog.log(e);
                        }
                        refreshFlag = true;

                        Bundle bundle = new Bundle();
                        bundle.putString("renamePath", renamePath);
                        bundle.putString("renameOldFile", serverFile.getName());
                        // Validation runs on the raw text, but the refined name is what gets sent
                        // to the task.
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

        // The dialog is created before this listener, so its window exists when focus arrives and
        // the keyboard can be forced open.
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
        // Share links are allowed for admins, or when the firmware passes the 4.1.0 check.
        if( session.isAdmin()|| QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()) ){
            Intent intent = ShareLinkSettingExActivity.createIntent(mActivity, server,getDir, serverFile);
            // The thumbnail is handed over through a static setter. It must be set before the
            // activity starts.
            ShareLinkSettingExActivity.setFileImageBitmap(mFileListAdapter.getBitmapAt(fileIndex));
            startActivity(intent);
        }
        else{
            Toast.makeText(mActivity, R.string.only_admin, Toast.LENGTH_LONG).show();
        }
    }

    private void doZipFile(QCL_Server server, FileItem serverFile){
        // A null item or a null name ends the command, because the zip name comes from the file
        // name.
        if (serverFile == null) {
            return;
        }
        String name = serverFile.getName();
        if (name == null) {
            return;
        }
        ArrayList<String> zip_content_item_list = new ArrayList<>();
        zip_content_item_list.add(name);
        // The archive name defaults to the file name without its extension, for example
        // "report.pdf" becomes "report".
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

    private void doUnZipFile(QCL_Server server, FileItem serverFile){
        if (serverFile == null) {
            return;
        }
        DebugLog.log("serverFile.getPath(): " + serverFile.getPath());
        DebugLog.log("serverFile.getName(): " + serverFile.getName());
        DebugLog.log("CommonResource.getCurrentFolderPath(): " + CommonResource.getCurrentFolderPath());
        ArrayList<String> unzip_content_item_list = new ArrayList<>();
        String unzip_file_dest_path = serverFile.getTargetPath();
        // The display path is the current search folder, not the file's own path.
        String unzip_file_dest_path_for_display = CommonResource.getCurrentSearchFolderDisplayPath();
        unzip_content_item_list.add(serverFile.getName());

        Intent intent = new Intent();
        intent.setClass(mActivity, UnzipSettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("unzip_file_dest_path", unzip_file_dest_path);
        bundle.putString("unzip_file_dest_path_for_display", unzip_file_dest_path_for_display);
        bundle.putString("unzip_file_full_path_name", unzip_file_dest_path + "/" + serverFile.getName());
        // When a search path exists, it replaces the target path in both path keys written above.
        if (serverFile.getSearchPath() != null && serverFile.getSearchPath().length() > 0)
        unzip_file_dest_path = serverFile.getSearchPath();
        bundle.putString("unzip_file_dest_path", unzip_file_dest_path);
        bundle.putString("unzip_file_full_path_name", unzip_file_dest_path + "/" + serverFile.getName());
        bundle.putStringArrayList("unzip_content_item_list", unzip_content_item_list);
        intent.putExtras(bundle);
        intent.putExtra("server", server);
        startActivity(intent);
    }

    private void doOpenInFile(QCL_Server server, FileItem serverFile){
        FileDetailDownloadFile downloadFile = new FileDetailDownloadFile( mActivity );
        // Mode 4 asks the downloader to open the file in another app after download.
        downloadFile.startDownloadFile( session, serverFile, 4 );
    }

    private void doStreamIn(FileItem serverFile){
        String type = serverFile.getType();
        // Audio is handed to other apps on SDK above 10, or when the session does not use https.
        if( type.equals( CommonResource.AUDIO_TYPE ) && (Build.VERSION.SDK_INT > 10 || session.getSSL().equals("https://") == false) ){
            streamAudioWithOtherApps();
        }
        else if( type.equals( CommonResource.VIDEO_TYPE ) && serverFile.getPath().contains( "http://" ) ){
            try {
                CommonResource.startOnlineVideoStreamingProcess(mActivity, session, serverFile);
            } catch (Exception e) {
                DebugLog.log(e);
                // A missing player shows a hint to install one. All other errors are only logged.
                if (e.getMessage().contains("No Activity found to handle Intent")) {
                    Toast.makeText(this.mActivity, this.getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
                }

                DebugLog.logE("error: " + e.getMessage());
            }
        }
    }

    private void doAddToTranscodeQueue(QCL_Server server,FileItem serverFile) {
        // Firmware that passes the 4.0.2 check gets the settings screen with request code 3.
        // Otherwise the file is queued directly with mode 3.
        if (session != null && QCL_FirmwareParserUtil.validNASFWversion("4.0.2", session.getFirmwareVersion())) {
            Intent intent = VideoTranscodeSettingsActivity.createIntent(mActivity, server,session, CommonResource.getCurrentFolderPath(), serverFile);
            startActivityForResult(intent, 3);
        } else {
            // The fallback queues by name under the current folder path, not under the item's
            // search path.
            BackgroundVideoTranscodeTask task = new BackgroundVideoTranscodeTask(this.mActivity, session, 3, CommonResource.getCurrentFolderPath(), serverFile.getName());
            task.execute();
        }
    }

    private void doRemoveFromTranscodeQueue(String searchPath,FileItem serverFile){
        // Mode 5 removes from the queue. It uses the item's resolved directory rather than the
        // current folder.
        BackgroundVideoTranscodeTask task = new BackgroundVideoTranscodeTask( this.mActivity, session, 5, searchPath,  serverFile.getName() );
        task.execute();
    }

    private void doFromNASToAirPlay(QCL_Server server,FileItem serverFile){
        ArrayList<FileItem> file_items = new ArrayList<FileItem>();
        file_items.add(serverFile);
        Intent intent = new Intent( mActivity, MultiMediaDeviceActivity.class );
        Bundle bundle = new Bundle();
        bundle.putString( "MultiMediaDeviceType", "Airplay");
        intent.putExtras( bundle );
        intent.putExtra("server", server);
        // The file list is passed through a static setter, which must come before startActivity.
        MultiMediaDeviceActivity.setFileList( file_items );
        startActivity(intent);
    }

    private void doFromNASToDLNA(QCL_Server server,FileItem serverFile){
        ArrayList<FileItem> file_items = new ArrayList<FileItem>();
        file_items.add(serverFile);

        Intent intent = new Intent( mActivity, MultiMediaDeviceActivity.class );
        Bundle bundle = new Bundle();
        bundle.putString( "MultiMediaDeviceType", "DLNA" );
        intent.putExtras( bundle );
        intent.putExtra("server", server);
        // Same flow as AirPlay, but with device type "DLNA".
        MultiMediaDeviceActivity.setFileList( file_items );
        startActivity(intent);
    }


    ///Share Folder
    private OperationTaskInitInfo mTaskInitInfo = null;
    private TeamFolderOperationAsyncTask mOperationTask = null;

    private void doGetShareFolderInfoOperation(FileItem serverFile) {
        // A request is ignored while an earlier one is still running, so only one share-folder
        // task is active at a time.
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        String currentPath = new String(CommonResource.getCurrentFolderPath());
        // No separator is added between the prefix and the name, so the prefix must already end
        // with one. For example "/Public/" plus "docs" gives "/Public/docs".
        String folderPath = (serverFile != null && serverFile.getSearchPath() != null && serverFile.getSearchPath().length() > 0
                ? serverFile.getSearchPath() : currentPath) + serverFile.getName();
        TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder().setFolderPath(folderPath).build();
        // The task uses the fragment's server field, not the server looked up for this command.
        mTaskInitInfo = new OperationTaskInitInfo(mActivity, mServer);
        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
        mOperationTask.execute(TeamFolderOperationTaskDefineValue.ActionCode.GET_SHARE_FOLDER_INFO);
    }
}
