/*
 * Static helpers that run the folder-sync folder choice on Android. A folder dialog picks a local
 * path. If that path needs a storage permission with none recorded, a dialog asks the user to
 * grant it through the system document-tree picker. The picker result comes back through the
 * activity's result handling into identifyUserSelectFolderPermission,
 * shouldSetDocumentFolderPermission or doRequestCodeChooseDocumentFolder, and gotoChooseNasServer
 * then opens the server chooser. Static fields carry state across that round trip: the pending
 * callback and the folder sent to the picker. The request code given to the picker must be routed
 * back with the result.
 */
package com.zendavel.qsyncpro.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_ExternalStoragePermissionInfo;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.sdcard.QCL_StorageInfo;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;

public final class ChooseFolderWithPermission {
    /**
     * Set only while a permission dialog is pending. Whichever reads it first takes it, either
     * getChooseFolderCallback or the dialog's cancel button.
     */
    private static IChooseFolderCallback mChooseFolderCallback = null;
    private static View.OnClickListener mAddFolderListener = null;
    /**
     * Stays null until the user taps the settings button, and is not cleared after the result
     * arrives.
     */
    private static String permissionChooseFolder;
    /**
     * A call with an empty serverDir and a null listener means the permission request was
     * cancelled.
     */
    public interface IChooseFolderCallback {
        void onChooseFolderResult(String serverDir, View.OnClickListener onLongClickListener);
    }

    /**
     * Hands the callback over once and clears it, so a later cancel on another screen can't reach it.
     */
    public static IChooseFolderCallback getChooseFolderCallback() {
        IChooseFolderCallback chooseFolderCallback = mChooseFolderCallback;
        mChooseFolderCallback = null;
        return chooseFolderCallback;
    }

    public static View.OnClickListener getAddFolderListener() {
        return mAddFolderListener;
    }

    public static void setAddFolderListener(View.OnClickListener addFolderListener) {
        mAddFolderListener = addFolderListener;
    }

    public static String getPermissionChooseFolder() {
        return permissionChooseFolder;
    }

    public static void showChooseDocumentFolderForPermission(final Activity activity, final String folder){
        // Request code 100 is one of the codes shouldSetDocumentFolderPermission accepts.
        showChooseDocumentFolderForPermission(activity,folder,100);
    }

    public static void showChooseDocumentFolderForPermission(final Activity activity, final String folder, final int requestCode) {
        List<QCL_StorageInfo> sdCardPathList = QCL_SAFFunc.getStorageInfo(activity);
        // With no storage info, no dialog is shown; the user only sees the other-path toast.
        if ( sdCardPathList != null && sdCardPathList.size() > 0) {
            String message = folder;
            for (QCL_StorageInfo sdcard : sdCardPathList ) {
                // The first storage whose path contains the folder sets the message. If none
                // contains it, the raw folder path is shown instead.
                if (QCL_StorageHelper.isHasSubPath(folder, sdcard.mAbsolutePath)) {
                    String sdcardLabel = sdcard.mAbsolutePath ;
                    message = String.format(activity.getResources().getString(R.string.choose_sdcard_permission_message), sdcardLabel, sdcard.mUUID, activity.getResources().getString(R.string.appName));
                    break;
                }
            }
            QBU_DialogManagerV2.showMessageImageDialog(activity, activity.getResources().getString(R.string.appName), message, activity.getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Recorded before the picker opens, so the result handler can read which
                    // folder was requested.
                    permissionChooseFolder = folder;
                    QCL_SAFFunc.chooseDocumentFolderForPermission(activity, requestCode);
                }
            }, activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(activity, R.string.setting_incomplete, Toast.LENGTH_LONG).show();
                    // The callback is cleared before it is called, so it fires once. An empty path
                    // and a null listener tell it the request was cancelled.
                    if(mChooseFolderCallback!=null){
                        IChooseFolderCallback chooseFolderCallback = mChooseFolderCallback;
                        mChooseFolderCallback = null;
                        chooseFolderCallback.onChooseFolderResult("",null);
                    }
                }
            });
        } else {
            Toast.makeText(activity, R.string.other_path_note, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean identifyUserSelectFolderPermission(final Activity activity, final String folder, final int requestCode,
                                                             final int resultCode, final Intent data){
        // Requires non-null data; getData is called on it directly.
        String selectedDir = QCL_SAFFunc.getAbsolutePath(activity, data.getData(), true);

        String sdcardPath = "";
        List<QCL_StorageInfo> storageInfoList = QCL_SAFFunc.getStorageInfo(activity);
        // sdcardPath stays "" when the folder is not under any listed storage.
        for (QCL_StorageInfo sdCardInfo : storageInfoList) {
            if(folder.startsWith(sdCardInfo.mAbsolutePath)){
                sdcardPath = sdCardInfo.mAbsolutePath;
                break;
            }
        }

        selectedDir = SyncUtils.formatDir(selectedDir);
        DebugLog.log("selectedDir:" + selectedDir + ", choose root?:" + "true");
        String chooseFolderTmp = SyncUtils.formatDir(folder);
        // The choice is accepted if it equals either the storage root holding the folder or the
        // folder itself, compared after SyncUtils.formatDir. For folder /storage/ABCD/Music on
        // storage /storage/ABCD, picking /storage/ABCD or /storage/ABCD/Music passes. Picking
        // /storage/ABCD/Photos shows the dialog again and returns false.
        if (chooseFolderTmp == null || (!selectedDir.equals(SyncUtils.formatDir(sdcardPath)) && !chooseFolderTmp.equals(selectedDir))) {
            showChooseDocumentFolderForPermission(activity, folder, requestCode);
            return false;
        }

        // resultCode is checked only here, inside shouldSetDocumentFolderPermission.
        return shouldSetDocumentFolderPermission(activity, requestCode, resultCode, data);
    }

    public static boolean shouldSetDocumentFolderPermission(final Activity activity, final int requestCode, final int resultCode, final Intent data){
        // setDocumentFolderPermission is reached only with RESULT_OK and request code 100, 101 or
        // 4661; every other case returns false.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                case 101:
                case 4661:
                    DebugLog.log("selectedDir, requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data );
                    Uri uri = data.getData();
                    // This resolved path is only logged; the permission is set from the URI
                    // itself.
                    String selectedDir = QCL_SAFFunc.getAbsolutePath(activity, uri, true);
                    DebugLog.log("selectedDir:" + selectedDir);
                    return QCL_SAFFunc.setDocumentFolderPermission(activity, uri);
            }
        }
        return false;
    }

    public static void gotoChooseNasServer(final Context context, final String selectedFolder, final QCL_Server server) {
        // Does nothing, with no message, when no server is saved.
        List<QCL_Server> nasServerList = (new QBW_ServerController(context)).getServerList();
        if((nasServerList != null) && (nasServerList.size() > 0)) {
            Intent intent = new Intent();
            // The extras give ChoosePhotoAutoUploadServer the flow tag, the server and the chosen
            // folder. This method sends "FolderSync" with the folder, while gotoChooseNasFolder
            // sends "OpenInManual" with an empty folder.
            intent.putExtra("chooseFrom", "FolderSync");
            // If the target activity is already in the task, CLEAR_TOP removes the activities
            // above it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("server", server);
            intent.putExtra("chooseFolder", selectedFolder);
            intent.setClass(context, ChoosePhotoAutoUploadServer.class);
            context.startActivity(intent);
        }
    }

    public static void gotoChooseNasFolder(Context context, QCL_Server server) {
        List<QCL_Server> nasServerList = (new QBW_ServerController(context)).getServerList();
        if((nasServerList != null) && (nasServerList.size() > 0)) {
            Intent intent = new Intent();
            intent.putExtra("chooseFrom", "OpenInManual");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("server", server);
            intent.putExtra("chooseFolder", "");
            intent.setClass(context, ChoosePhotoAutoUploadServer.class);
            context.startActivity(intent);
        }
    }

    private ChooseFolderWithPermission() {
        super();
    }

    /**
     * The callback gets the chosen path before the permission check, whether or not a permission
     * is needed. When no permission is needed, the server chooser opens at once. Otherwise the
     * static callback is cleared, so cancelling the permission dialog reports nothing back.
     */
    public static void gotoChooseFolderSyncDirectory(final boolean isChooseRoot, final Activity activity, final QCL_Server server, final SharedPreferences mPreferences, final IChooseFolderCallback callback) {
        String initPath = "/";
        String root = "";
        if(isChooseRoot){
            root = initPath;
        }
        ChooseSDCardSubFolderDialog.show(activity, initPath, root, new ChooseSDCardSubFolderDialog.OnChooseFolderDialogListener() {
            @Override
            public void onChooseFolder(String currDirPath, View.OnClickListener onLongClickListener) {
                // Adds a trailing slash, so /storage/ABCD/Music becomes /storage/ABCD/Music/.
                if (currDirPath.charAt(currDirPath.length() - 1) != '/') {
                    currDirPath += "/";
                }
                if(callback!=null){
                    callback.onChooseFolderResult(currDirPath, null);
                }
                QCL_File file = new QCL_File(activity, currDirPath);
                boolean shouldSDCardPermission = file.shouldGetPermission();
                QCL_ExternalStoragePermissionInfo permissionInfo = file.getPermissionInfo();
                // A permission is requested only when the file needs one and no permission info is
                // recorded for it.
                if (!shouldSDCardPermission || permissionInfo != null) {
                    gotoChooseNasServer(activity, currDirPath, server);
                }else{
                    mChooseFolderCallback = null;
                    showChooseDocumentFolderForPermission(activity,currDirPath);
                }
            }
        }, 2);
    }

    /**
     * Unlike the overload above, the callback is called directly only when no permission is
     * needed. Otherwise it waits in the static field until the cancel button or
     * getChooseFolderCallback takes it.
     */
    public static void gotoChooseFolderSyncDirectory(Activity activity, QCL_Server server, IChooseFolderCallback callback) {
        ChooseSDCardSubFolderDialog.show(activity, "/", "", new ChooseSDCardSubFolderDialog.OnChooseFolderDialogListener() {
            @Override
            public void onChooseFolder(String currDirPath, View.OnClickListener onLongClickListener) {
                if (currDirPath.charAt(currDirPath.length() - 1) != '/') {
                    currDirPath += "/";
                }
                // Stored statically only while the permission dialog is shown, so its cancel button
                // can report back.
                mChooseFolderCallback = null;
                QCL_File file = new QCL_File(activity, currDirPath);
                boolean shouldSDCardPermission = file.shouldGetPermission();
                QCL_ExternalStoragePermissionInfo permissionInfo = file.getPermissionInfo();
                if (!shouldSDCardPermission || permissionInfo != null) {
                    if(callback!=null){
                        callback.onChooseFolderResult(currDirPath, null);
                    }
                }else{
                    mChooseFolderCallback = callback;
                    showChooseDocumentFolderForPermission(activity,currDirPath);
                }
            }
        }, 2,false, true);
    }

    /**
     * Handles the picker result for CHOOSE_FOLDER. RESULT_CANCELED shows a toast, and other non-OK
     * codes are ignored. This path does not call setDocumentFolderPermission.
     */
    public static void doRequestCodeChooseDocumentFolder(final Activity activity, final String CHOOSE_FOLDER, final QCL_Server server, final int requestCode, final int resultCode, final Intent data) {
        DebugLog.log("selectedDir, requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(activity, R.string.setting_incomplete, Toast.LENGTH_LONG).show();
        } else if(resultCode == Activity.RESULT_OK){
            String selectedDir = QCL_SAFFunc.getAbsolutePath(activity, data.getData(), true);
            selectedDir = SyncUtils.formatDir(selectedDir);
            DebugLog.log("selectedDir:" + selectedDir);
            // An exact match is required, so CHOOSE_FOLDER must already be in SyncUtils.formatDir
            // form. The storage root is not accepted here, unlike in
            // identifyUserSelectFolderPermission.
            if (selectedDir.equals(CHOOSE_FOLDER)) {
                gotoChooseNasServer(activity, CHOOSE_FOLDER, server);
            } else {
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.folder_mismatch))
                        .setMessage(String.format(activity.getString(R.string.please_select_the_same_folder_as_below), (new StringBuilder().append(CHOOSE_FOLDER)).toString())).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Asks again with the default request code 100, not the
                                // requestCode this call received.
                                ChooseFolderWithPermission.showChooseDocumentFolderForPermission(activity, CHOOSE_FOLDER);
                            }
                        }).show();
            }
        }
    }
}
