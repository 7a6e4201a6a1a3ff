package com.zendavel.qsyncpro.nasfilelist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundVideoTranscodeTask;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filedetail.FileDetailDownloadFile;
import com.zendavel.qsyncpro.mediaplayer.AudioPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.PhotoPlayerActivity;
import com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qsyncpro.multizone.MultiZoneUtil;
import com.zendavel.qsyncpro.sharelinksetting.ShareLinkSettingExActivity;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.zendavel.qsyncpro.unzipsettings.UnzipSettingsActivity;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.zendavel.qsyncpro.videotranscodesettings.VideoTranscodeSettingsActivity;
import com.zendavel.qsyncpro.zipsettings.ZipSettingsActivity;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.talraren.filemanager.util.MimeTypes;

/**
 * File list for a NAS session. Each do* method handles one context-menu action on a single item,
 * either through a background task or by opening a settings or selector screen.
 */
public class NasFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {
    public Handler showDMClistHandler;

    private MimeTypes mMimeTypes;

    private FileItem currentFile;

    private ArrayList<FileItem> selectMediaItem = new ArrayList<>();

    private ChromeCastManager mCastManager = null;

    private boolean refreshFlag = false;

    private TransferManager mTransferManager = null;
    private boolean mNeedRefresh = false;

    private boolean stopLoadingThumb;

    private EjectBroadcast ejectBroadcast;

    private Handler mCastProgressHandler, mGetDMCListProgressHandler;
    private boolean mCancelClickItemGetDMCListProcess, mCancelClickItemCastProcess;
    private String mSelectItemType;


    private void doDeleteFile(final String delDir, final FileItem serverFile) {
        QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.confrimDelete), getString(R.string.really_delete, serverFile.getName()), false, "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Team-shared folders go through the unshare-and-delete path. Other items are
                    // sent as single-element lists to the same multiple-deletion task.
                    if (serverFile.getType().equals(CommonResource.FOLDER_TYPE_TEAM_SHARED))
                        doUnshareAndDeleteFolder(delDir, serverFile);
                    else {
                        // Both flags are set before the task starts, so the list is reloaded when
                        // the task completes.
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
                        data.putString("display_path", CommonResource.getCurrentExtractFolderPath());
                        new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), data).execute("doMultipleDeletion");
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }, null);
    }


    private void doCopyFile(QCL_Server server, String fromPath, FileItem serverFile) {
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelectorActivity.class);
        intent.putExtra("server", server);
        // The selector tells copy (1) from move (2) by this extra. Only move is started for a
        // result.
        intent.putExtra("function", 1)
                .putExtra("filename", serverFile.getName())
                .putExtra("filepath", fromPath)
                .putExtra("fileType", serverFile.getType());
        startActivity(intent);
    }

    private void doMoveFile(QCL_Server server, String fromPath, FileItem serverFile) {
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelectorActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("function", 2)
                .putExtra("filename", serverFile.getName())
                .putExtra("filepath", fromPath)
                .putExtra("fileType", serverFile.getType());
        // Request code 4 is shared by move, zip, unzip and open-in, so any of them returns to the
        // same result branch.
        startActivityForResult(intent, 4);
    }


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
                                    // The leading-character check runs first so that its more
                                    // specific warning is shown. The cached listing is deleted
                                    // only after both checks pass.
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
                                    // UTF-8 is always supported in Java, so this branch is not
                                    // reached in practice, and the rename would go ahead anyway.
                                    DebugLog.log(e);
                                }
                                refreshFlag = true;
                                mNeedRefresh = true;
                                Bundle data = new Bundle();
                                data.putString("renamePath", renamePath);
                                data.putString("renameOldFile", serverFile.getName());
                                // The name typed by the user is refined before it is sent, so it
                                // may differ from the text shown in the field.
                                data.putString("renameNewFile", CommonFunctions.getRefinedFileName(et.getText().toString()));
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

        final AlertDialog renameDialog = alert.create();
        // The keyboard is forced visible whenever the field gains focus inside the dialog window.
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                renameDialog.getWindow().setSoftInputMode(
                        android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        renameDialog.show();
        et.requestFocus();
        // A second explicit request is made 200 ms after show(), once the dialog window exists.
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(et, 0);
            }
        }, 200);
    }


    private void doDownloadFile(QCL_Server server, String fromPath, FileItem serverFile) {
        if (CommonResource.checkFile(mActivity, serverFile)) return;
        String targetDisplayPath = CommonResource.getCurrentFolderDisplayPath();
        // With no source path, the current folder is used, or the item's own folder when it came
        // from a search. The download destination is derived from that same path.
        if (fromPath == null || fromPath.equals("")) {
            fromPath = new String(CommonResource.getCurrentFolderPath());
            if (serverFile.getSearchPath() != null && serverFile.getSearchPath().length() > 0)
                fromPath = serverFile.getSearchPath();
        }
        serverFile.setTargetPathAndDisplayPath(fromPath, targetDisplayPath);

        String downloadDestFilePath = CommonResource.getDownloadDestFolderPath(mActivity, fromPath, session.getServer().getUniqueID(), false);
        serverFile.setDownloadDestPath(downloadDestFilePath);

        // Without a transfer manager, the paths are still set on the item but nothing is queued.
        if (mTransferManager != null) {
            mTransferManager.addTransferItem(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD, new TransferTaskParam("doDownloadFile", TransferStatusDefineValue.ActionTodo.DOWNLOAD, server, serverFile, serverFile.getTargetPath(), TransferTaskParam.SyncType.NOT_SYNC));
        }
    }


    private void doShareLink(QCL_Server server, String fromPath, FileItem serverFile, int position) {
        // Non-admins may share only when the firmware check against 4.1.0 passes. Admins may
        // always share.
        if (!session.isAdmin() && !QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
            Toast.makeText(mActivity, R.string.only_admin, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = ShareLinkSettingExActivity.createIntent(mActivity, server, fromPath, serverFile);
        // The list holds child views only for visible rows, so the adapter position is turned into
        // a child index. For example, position 12 with row 10 first visible gives child 2.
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



    private void doZipFile(QCL_Server server, String from_path, FileItem serve_file) {

        if (serve_file != null) {
            String zip_file_name = serve_file.getName();
            if (zip_file_name != null) {
                ArrayList<String> zip_content_item_list = new ArrayList<String>();
                zip_content_item_list.add(zip_file_name);
                String zip_dest_name = zip_file_name;
                // Only the text after the last dot is removed, so "a.tar.gz" gives the default
                // archive name "a.tar". A name without a dot is used whole.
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

            // When the item came from a search, its own folder replaces the browsed path. The
            // later puts below overwrite the first values for both keys.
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

    private void doOpenInFile(QCL_Server server, FileItem selectedItem) {
        FileDetailDownloadFile fileDetailOpenInFile = new FileDetailDownloadFile(mActivity);
        fileDetailOpenInFile.startDownloadFile(session, selectedItem, 4);
    }

    private void doStreamIn(FileItem serverFile) {
        String type = serverFile.getType();
        if (type.equals(CommonResource.AUDIO_TYPE)) {
            if (Build.VERSION.SDK_INT > 10 || !session.getSSL().equals("https://")) {
                streamAudioWithOtherApps();
            }
        } else if (type.equals(CommonResource.VIDEO_TYPE) && serverFile.getPath().contains("http://")) {
            try {
                CommonResource.startOnlineVideoStreamingProcess(mActivity, session, serverFile);
            } catch (Exception e) {
                DebugLog.log(e);
                if (e.getMessage().contains("No Activity found to handle Intent"))
                    Toast.makeText(mActivity, getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
                DebugLog.logE("error: " + e.getMessage());
            }
        }
    }

    private void doAddToTranscodeQueue(QCL_Server server, String serverPath, FileItem selectedItem) {
        // When the firmware check against 4.0.2 passes, a settings screen is opened. Otherwise the
        // item is queued directly with task code 3 and default settings.
        if (session != null && QCL_FirmwareParserUtil.validNASFWversion("4.0.2", session.getFirmwareVersion())) {
            Intent transcodeSettingIntent = VideoTranscodeSettingsActivity.createIntent(mActivity, server, session, serverPath, selectedItem);
            startActivityForResult(transcodeSettingIntent, 3);
        } else {
            new BackgroundVideoTranscodeTask(mActivity, session, 3, serverPath, selectedItem.getName()).execute();
        }
    }

    private void doRemoveFromTranscodeQueue(String serverPath, FileItem selectedItem) {
        // Task code 5 removes the item from the queue, while the direct add uses code 3.
        new BackgroundVideoTranscodeTask(mActivity, session, 5, serverPath, selectedItem.getName()).execute();
    }

    private void doFromNASToAirPlay(QCL_Server server, FileItem serverFile) {
        ArrayList<FileItem> selectedItems = new ArrayList<FileItem>();
        selectedItems.add(serverFile);
        Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
        Bundle data = new Bundle();
        data.putString("MultiMediaDeviceType", "Airplay");
        intent.putExtras(data);
        intent.putExtra("server", server);
        // The file list is handed over through a static setter. The intent carries only the device
        // type and the server.
        MultiMediaDeviceActivity.setFileList(selectedItems);
        startActivity(intent);
    }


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

    private void doStreamingTo(QCL_Server server, FileItem serverFile) {
        String type = serverFile.getType();
        // Anything that is neither audio nor photo is sent as "video".
        String mediaType = "video";
        if (type.equals(CommonResource.AUDIO_TYPE))
            mediaType = "audio";
        else if (type.equals(CommonResource.PHOTO_TYPE))
            mediaType = "photo";
        // The shared list is cleared so that exactly one item is streamed.
        selectMediaItem.clear();
        selectMediaItem.add(serverFile);
        MultiZoneUtil.showDMCListDlg(mActivity, session, ((IServer) mActivity).getServer(), mediaType, false, selectMediaItem, 0);
    }

    public void onEvent(QCL_MessageEvent event) {
        // Message 6 returns the list to single-pick mode.
        if (event.message != null && event.message.what == 6)
            resetToSinglePickMode();
    }

    /**
     * Fetches the render device list off the UI thread while a waiting dialog is up. A key press
     * on that dialog sets the cancel flag, and the fetched list is then dropped.
     */
    private void showDMCListDlg(final String deviceIdForShowList, boolean isMultiSelectMode){
        // Reset before the thread starts, so a cancel from an earlier fetch cannot discard this
        // one.
        mCancelClickItemGetDMCListProcess = false;
        String strOK = mActivity.getResources().getString(R.string.connecting);
        mGetDMCListProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), strOK,false,  new GetDMCListProgressDlgOnKeyListener());
        // 1 is sent before the fetch and 2 after it returns, and both go to the same
        // waiting-dialog handler.
        mGetDMCListProgressHandler.sendEmptyMessage(1);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if(session == null){
                    currentFile = null;
                    return;
                }
                mRenderDeviceList.clear();

                ArrayList<QCL_RenderDeviceInfo> renderList = ListController.getDmcRenderlist(session, deviceIdForShowList);

                // Checked only after the blocking fetch returns. A cancel during the wait discards
                // the result, clears the flag for the next attempt, and never reaches the list
                // handler.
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
                // The handler reads the multi-select mode from arg1 (1 or 0) and the device id
                // from obj.
                m.arg1 = (isMultiSelectMode? 1:0);
                m.obj = deviceIdForShowList;

                showDMClistHandler.sendMessage(m);
            }
        });
        t.start();

    }
    private void doShareTeamFolder(QCL_Server server, String serverPath, FileItem serverFile){
        if(SyncUtils.isUseQsyncClustor(server.getQsyncVersion()))
            doIsShareFolderCanBeShared(serverFile);
        else
            doGetShareFolderInfoOperation(serverFile);
    }



    private void streamAudioWithOtherApps(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Swapping the download function for the viewer function gives the link passed to the
        // external player. The MIME type comes from the file name.
        String audioLink = currentFile.getPath().replace("func=download", "func=get_viewer");
        currentFile.setHttpPath(audioLink);
        Uri data = QCL_Uri.parse(currentFile.getHttpPath(), getContext(), intent);
        ConfigDebugToast.show(mActivity,"http Link: " + currentFile.getHttpPath(),Toast.LENGTH_LONG);
        intent.setDataAndType(data, mMimeTypes.getMimeType(currentFile.getName()));
        // currentFile must already be set, because this method reads it without a null check.
        startActivityForResult(intent, 1);
    }

    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
            // Any key on the waiting dialog cancels the cast and clears the current file.
            // Returning false leaves the key for the dialog to handle as well.
            mCancelClickItemCastProcess = true;
            currentFile = null;
            return false;
        }
    }
    public class GetDMCListProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
            mCancelClickItemGetDMCListProcess = true;
            return false;
        }
    }
    @Override
    public void onFileInfoClick(boolean isChecked, int itemIndex, FileItem fi, Drawable drawable, QCL_Server curServer, QCL_Session curSession) {

        ((CommonDrawerActivity) mActivity).notifyFileInfoClick(getFragmentUniqueID(), isChecked, itemIndex, fi, drawable, curServer, curSession, 3);
    }


    private void stopLoadingThumbnail() {
        // Thumbnail loading is stopped only for ToGo box sessions.
        if (session != null && session.isToGoBox())
            stopLoadingThumb = true;
    }

    private void registerEjectBroadcastEvent() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The receiver is registered only for ToGo box admin sessions. Unregistering uses
                // the same condition so that the two calls stay paired.
                if (session != null && session.isToGoBox() && session.isAdmin()) {
                    IntentFilter itFilter = new IntentFilter();
                    itFilter.addAction("eject_storage");
                    NasFileListFragment.this.getActivity().registerReceiver(ejectBroadcast, itFilter);
                }
            }
        });
        t.start();
    }

    private void unregisterEjectBroadcastEvent() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (session != null && session.isToGoBox() && session.isAdmin()) {
                    // Exceptions are caught and logged, so an unregister for a receiver that was
                    // never registered does not propagate.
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

    private void gotoPhotoPlayer() {
        if (currentFile == null)
            return;

        Intent intent = new Intent();
        intent.putExtra("server", ((IServer) mActivity).getServer());
        intent.putExtra("session", session);
        intent.setClass(mActivity, PhotoPlayerActivity.class);
        startActivity(intent);
    }

    private void gotoAudioPlayer() {
        if (currentFile == null)
            return;
        QCL_Server server = ((IServer) mActivity).getServer();
        // The activity's server takes priority, then the session's server. If neither is
        // available, the id stays empty.
        String serverID = "";
        if (server != null)
            serverID = server.getUniqueID();
        else if (session != null && session.getServer() != null)
            serverID = session.getServer().getUniqueID();
        // If the same track is already playing, the existing player is brought forward and the
        // playlist is left as it is.
        if (mAudioPlayerManager != null && mAudioPlayerManager.iSamesAudio(currentFile)) {
            Intent intent = new Intent(mActivity, AudioPlayerActivity.class);
            intent.putExtra("server", server);
            intent.putExtra("session", session);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("issameaudio", true);
            startActivity(intent);
        } else {
            // The playlist is built from every audio item in the current listing and starts at the
            // chosen file.
            ArrayList<FileItem> audioList = ListController.getAudioList(mFileList);
            AudioPlayerActivity.setAudioList(audioList, currentFile);

            if (mAudioPlayerManager != null)
                mAudioPlayerManager.playbackSongList(audioList, currentFile, mCastManager.isApplicationConnected(), serverID, 3);
            Intent intent = new Intent();
            intent.setClass(mActivity, AudioPlayerActivity.class);
            intent.putExtra("server", server);
            intent.putExtra("session", session);
            intent.putExtra("issameaudio", false);
            startActivity(intent);
        }
    }

    private void showWaitCastProcessDlg(String type) {
        // The item type is stored for the cast step that follows, and the cancel flag is reset for
        // this attempt.
        mSelectItemType = type;
        mCancelClickItemCastProcess = false;
        String strOK = mActivity.getResources().getString(R.string.connecting);
        mCastProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), strOK, false, new ProgressDlgOnKeyListener());
        mCastProgressHandler.sendEmptyMessage(1);
    }
}
