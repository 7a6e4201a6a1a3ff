package com.zendavel.qsyncpro.nasfilelist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.controller.FileUploadController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.uploadfile.component.CameraConfigurationManager;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

/**
 * Fragment that lists files on the connected NAS. It builds the upload, AirPlay and DLNA option
 * dialogs and switches between single pick and multi pick. The host activity must implement
 * IServer, and QBU_Toolbar when multi pick is used.
 */
public class NasFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {

    private enum PickMode {
        MODE_SINGLE_PICK, MODE_MULTI_PICK
    }

    /**
     * Holds a View visibility constant. It is only stored by ShowHideUpperMene, and
     * updateUpperMenuStatus flips it between VISIBLE and GONE.
     */
    private int showUpperMenu = View.GONE;
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    /**
     * Static, so every instance of this fragment shares the last capture target.
     */
    public static Uri outputFileUri;
    public boolean mHasCamera = false;
    private SwipeRefreshLayout mRefreshListLayout = null;
    /**
     * 多選模式的ActionMode
     */
    private ActionMode mActionMode = null;
    private ActionMode.Callback mActionModeCallback;
    InputMethodManager imm;

    /**
     * Upload menu. The switch cases below map to adapter positions 0 to 3 (gallery, photo, video,
     * SD card), so the adapter order and the cases must change together.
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
                // This list is passed whole to checkPermission for the camera and video entries.
                // The SD card entry passes only 200.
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
                        // Read before the permission request so the granted callback can tell
                        // whether storage access was newly granted. Only in that case is the file
                        // observer thread prepared.
                        boolean isStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
                        DynamicPermissionManager.getInstance().checkPermission(mActivity, permissions, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                //action for camera
                                try {
                                    // mHasCamera is a field and is not reset first. If either
                                    // check throws, it keeps its value from an earlier attempt and
                                    // the toast is shown as well.
                                    mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist() || CameraConfigurationManager.checkBackFacingCameraExist();
                                }catch (Exception e){
                                    DebugLog.log(e);
                                    Toast.makeText(mActivity, R.string.connectCameraFail, Toast.LENGTH_SHORT).show();
                                }

                                if (mHasCamera) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The URI is kept in the static outputFileUri because the
                                    // capture app writes to it and returns no path of its own.
                                    // Request code 1 is for photos, 2 for video, and 3 is shared
                                    // by the gallery pick and the SD card pick.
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

                                if(!isStoragePermission){
                                    SyncFileManager.getInstance(mActivity).prepareFileObserverThread("NasFileListFragment@1");
                                }
                            }
                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                            }
                        });

                        // Without storage permission up front, the grant (or denial) arrives later
                        // through the callback. Returning here skips the explicit dismiss at the
                        // end of the handler.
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
                        // Same pattern as the camera entries, but it asks only for the single
                        // permission code. "MODE" 1 is passed to UploadFilesActivity unchanged.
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
     * AirPlay menu. Cases 0 to 4 follow the order of the five adapter entries. Every case except 4
     * opens MultiMediaDeviceActivity with type "Airplay" and the current server.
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
                        // The current list is filtered to one media type. An empty result shows a
                        // warning instead of opening the device screen.
                        mediaFileList = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);
                        if (mediaFileList.size() > 0) {
                            // The file list is handed over through a static setter, so it must be
                            // set before startActivity.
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
                        // The control entry always passes an empty list, so the device screen
                        // opens with no files to play.
                        MultiMediaDeviceActivity.setFileList(targetFileList);
                        startActivity(intent);
                    }
                    break;
                    case 4: {
                        // The getSSL() value is placed directly before the host with no separator
                        // added, so it must supply the scheme for Uri.parse to yield a full URL.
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
     * DLNA menu. It works like the AirPlay menu with type "DLNA" and four entries, and has no web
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
        // Falls back to getActivity() when mActivity is unset, and returns when the fragment is
        // not attached.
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
        // Requires mRefreshListLayout to be set, since it starts as null. Pull to refresh is
        // turned off while items are being picked.
        mRefreshListLayout.setEnabled(false);

        if (mFileListView != null) {
            mFileListView.setActionMode(true);
        }
        setFilterLayoutEnable(false);
        ((RelativeLayout) mRootView.findViewById(R.id.filterLayout)).setVisibility(View.GONE);
        ShowHideUpperMene(View.GONE);

        // mActivity must be a QBU_Toolbar. The returned mode is kept so showSingleSelectMode can
        // finish it.
        mActionMode = ((QBU_Toolbar) mActivity).startSupportActionMode(mActionModeCallback);
        // Starts the selection count at 1 when selectAll is true and at 0 otherwise.
        selectCountChanged(selectAll ? 1 : 0);
    }
    /**
     * 離開多選模式
     */
    private void showSingleSelectMode() {
        mRefreshListLayout.setEnabled(true);

        // Runs only if multi pick was actually entered. The select-all flag and title are cleared
        // and the list leaves action mode before finish() ends the mode.
        if (mActionMode != null) {
            mIsSelectAll = false;
            mActionMode.invalidate();
            mActionMode.setTitle(null);
            mFileListView.setActionMode(false);
            mActionMode.finish();
        }
        // Selections and offline marks are cleared even when no action mode was active.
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
        // With a null or empty list the mode is not toggled at all, so the thumbnail and keyboard
        // steps below are skipped too.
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
                // Thumbnail loading stops while picking and restarts on return to single pick.
                // This keeps the two calls paired with the mode.
                stopLoadingThumbnail();
                break;
            case MODE_MULTI_PICK:
                currentPickMode = PickMode.MODE_SINGLE_PICK;
                showSingleSelectMode();
                startLoadingThumbnail();
                break;
        }
        // imm must be set before this runs. The keyboard is hidden from the filter field after
        // either switch.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
        }

    }

    /**
     * 回到單選模式
     */
    private void resetToSinglePickMode() {
        // Also does nothing on a null or empty list. Unlike the toggle, it does not restart
        // thumbnail loading, and it calls showSingleSelectMode even if the mode was already
        // single.
        if (mFileList == null) {
            return;
        }
        if (mFileList.size() < 1) {
            return;
        }

        currentPickMode = PickMode.MODE_SINGLE_PICK;
        showSingleSelectMode();

    }

    /**
     * Shows or hides the filter bar. The keyboard is only shown or hidden while the input method
     * manager reports active; otherwise only the visibility changes.
     */
    private void setFilterLayoutEnable(boolean enabled) {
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
        // Any value other than VISIBLE, including INVISIBLE, becomes VISIBLE.
        if (showUpperMenu == View.VISIBLE) {
            showUpperMenu = View.GONE;
        } else showUpperMenu = View.VISIBLE;

        ShowHideUpperMene(showUpperMenu);
    }
}
