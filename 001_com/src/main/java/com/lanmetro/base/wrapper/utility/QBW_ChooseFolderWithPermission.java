/*
 * Guides the user through granting Storage Access Framework folder access, and keeps the
 * download-folder path. A caller shows an explanation dialog with one of the
 * showChoose...ForPermission methods. Accepting it opens the system folder picker for an Activity
 * or Fragment under a request code (100 for documents, 102 for downloads). The caller's result
 * handler then passes the returned Intent to identifyUserSelectFolderPermission or
 * shouldSetDocumentFolderPermission, which keeps the grant. Declining reports an empty result to
 * the callback. Every caller shares the static fields, so a new flow overwrites the folder and
 * callback left by the last one. The other helpers normalise paths, store the download folder in
 * shared preferences and build MediaStore delete requests.
 */
package com.lanmetro.base.wrapper.utility;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.parser.QCL_MimeTypeParser;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.sdcard.QCL_StorageInfo;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class QBW_ChooseFolderWithPermission {
    /**
     * Only the request-code-102 flow sets this, to the download folder with its localfolder
     * segment removed. While it is empty, isPermissionChooseTargetFolder accepts any non-empty
     * path.
     */
    private static String permissionTargetFolder = "";
    /**
     * One callback shared by all flows. The last value set is the one notified when a dialog is
     * cancelled or dismissed.
     */
    private static IChooseFolderCallback mChooseFolderCallback;
    private static View.OnClickListener mAddFolderListener;

    public static IChooseFolderCallback getChooseFolderCallback() {
        return mChooseFolderCallback;
    }

    public static void setChooseFolderCallback(IChooseFolderCallback chooseFolderCallback) {
        QBW_ChooseFolderWithPermission.mChooseFolderCallback = chooseFolderCallback;
    }

    public static View.OnClickListener getAddFolderListener() {
        return mAddFolderListener;
    }

    /**
     * A plain prefix test against the recorded folder. With "/x/App/" recorded,
     * "/x/App/localfolder/a.jpg" gives true. A null or empty argument always gives false.
     */
    public static boolean isPermissionChooseTargetFolder(String targetFolder){
        if (targetFolder == null || targetFolder.isEmpty()) {
            return false;
        }
        return targetFolder.startsWith(permissionTargetFolder);
    }

    public static void setAddFolderListener(View.OnClickListener addFolderListener) {
        QBW_ChooseFolderWithPermission.mAddFolderListener = addFolderListener;
    }

    /**
     * In this class it is only invoked with an empty result and a null listener, when the user
     * declines or dismisses the explanation dialog.
     */
    public interface IChooseFolderCallback {
        void onChooseFolderResult (String result, View.OnClickListener addFolderListener);
    }

    /**
     * Holds the msgPath of the flow whose picker was opened most recently. It is written just
     * before the picker launches, so the getter shows which folder the user was asked to grant.
     */
    private static String permissionChooseFolder = "";

    public static String getPermissionChooseFolder(){
        return permissionChooseFolder;
    }

    /**
     * Download variant. It uses request code 102 and passes msgPath as the folder too, so whether
     * that folder exists decides which dialog is shown.
     */
    public static void showChooseDownloadFolderForPermission(Object targetObj, String msgPath){
        final int requestCode = 102;
        showChooseDocumentFolderForPermission(targetObj, msgPath, requestCode, msgPath);
    }

    /**
     * Document variant. It uses request code 100 with an empty folder path, so the picker opens
     * without a start folder.
     */
    public static void showChooseDocumentFolderForPermission(Object targetObj, String msgPath){
        final int requestCode = 100;
        showChooseDocumentFolderForPermission(targetObj, msgPath, requestCode, "");

    }

    /**
     * Builds the explanation text, picks a dialog by whether the download folder exists, and
     * connects its buttons to the picker launch or to the cancel callback. If no Context can be
     * got from targetObj, it returns without showing anything or calling back.
     */
    public static void showChooseDocumentFolderForPermission(Object targetObj, final String msgPath, final int requestCode,
                                                             @Nullable final String folderPath){
        final Context context = getContext(targetObj);
        if (context == null) {
            return;
        }

        List<QCL_StorageInfo> internalAndSDCardPaths = QCL_SAFFunc.getStorageInfo(context);
        boolean isPermissionFolderNotExist = false;
        String message = msgPath;
        // With no storage volumes reported, it only shows a toast and returns. The callback is not
        // notified in that case.
        if (internalAndSDCardPaths != null && internalAndSDCardPaths.size() > 0) {
            for (QCL_StorageInfo storageInfo : internalAndSDCardPaths) {
                // The first volume whose path contains msgPath replaces the message with a
                // formatted text naming its path, UUID and the app name. If no volume matches, the
                // raw msgPath is shown.
                if (QCL_StorageHelper.isHasSubPath(msgPath, storageInfo.mAbsolutePath)) {
                    String sdCardPath = storageInfo.mAbsolutePath;
                    message = String.format(context.getResources().getString(R.string.choose_sdcard_permission_message), sdCardPath, storageInfo.mUUID, context.getResources().getString(R.string.app_name));
                    break;
                }
            }
        } else {
            String text = context.getResources().getString(R.string.other_path_note);
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            return;
        }

        if (requestCode == 102) {
            QCL_File file = new QCL_File(context, folderPath);
            if (file.exists()) {
                // Removes every "localfolder" segment with an optional trailing slash. For
                // example, "/storage/emulated/0/App/localfolder/" becomes
                // "/storage/emulated/0/App/", matching the layout built by getDefaultDownloadPath.
                permissionTargetFolder = folderPath.replaceAll("localfolder[/]{0,1}", "");
            } else {
                permissionTargetFolder = "";
                // Clearing the target here makes isPermissionChooseTargetFolder match everything
                // until a later flow finds an existing folder.
                isPermissionFolderNotExist = true;
            }
        }

        final String appName = context.getString(context.getApplicationInfo().labelRes);
        // The folder is missing, so the settings button opens the picker at the internal storage
        // root instead of at folderPath.
        if (isPermissionFolderNotExist){
            QBU_DialogManagerV2.showMessageStepsDialog(context, null, message, true,
                    context.getResources().getString(R.string.settings),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionChooseFolder = msgPath;
                            chooseDocumentFolderForPermission(targetObj, requestCode, QBW_ChooseFolderWithPermission.formatDir(QCL_SAFFunc.getInternalStorageRoot()));
                        }
                    },
                    context.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(context, context.getString(R.string.permission_notify_user_to_set, appName), Toast.LENGTH_LONG).show();
                            // Cancel and back-dismiss act the same way: they show a toast asking
                            // the user to grant access later, report an empty result and close the
                            // dialog.
                            if (mChooseFolderCallback != null) {
                                mChooseFolderCallback.onChooseFolderResult("", null);
                            }
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Toast.makeText(context, context.getString(R.string.permission_notify_user_to_set, appName), Toast.LENGTH_LONG).show();
                            if (mChooseFolderCallback != null) {
                                mChooseFolderCallback.onChooseFolderResult("", null);
                            }
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                    }
            );
        } else {
            // The folder exists, or this is not a download request, so the picker starts at
            // folderPath. That path is empty for code 100, which selects the picker overload
            // without a start folder.
            QBU_DialogManagerV2.showMessageSingleStepsDialog(context, null, message,
                    context.getResources().getString(R.string.permission_allow),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionChooseFolder = msgPath;
                            chooseDocumentFolderForPermission(targetObj, requestCode, folderPath);
                        }
                    },
                    context.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(context, context.getString(R.string.permission_notify_user_to_set, appName), Toast.LENGTH_LONG).show();
                            if (mChooseFolderCallback != null) {
                                mChooseFolderCallback.onChooseFolderResult("", null);
                            }
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Toast.makeText(context, context.getString(R.string.permission_notify_user_to_set, appName), Toast.LENGTH_LONG).show();
                            if (mChooseFolderCallback != null) {
                                mChooseFolderCallback.onChooseFolderResult("", null);
                            }
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                    }
            );
        }
    }

    /**
     * Activities give their application context, while Fragments give their own context, which is
     * null when detached. Any other object gives null, which stops the caller.
     */
    private static Context getContext(Object targetObj){
        if (targetObj instanceof Activity) {
            Activity activity = (Activity) targetObj;
            return activity.getApplicationContext();
        } else if (targetObj instanceof Fragment) {
            Fragment fragment = (Fragment) targetObj;
            return fragment.getContext();
        }
        return null;
    }

    /**
     * Chooses the Activity or Fragment overload so the picker result comes back to that
     * component's result handler. A null or empty start path selects the overload without one. Any
     * other target type does nothing.
     */
    private static void chooseDocumentFolderForPermission(Object targetObj, int requestCode, String startFolderPath) {
        if (targetObj instanceof Activity) {
            Activity activity = (Activity) targetObj;
            if (startFolderPath != null && !startFolderPath.isEmpty()) {
                QCL_SAFFunc.chooseDocumentFolderForPermission(activity, requestCode, startFolderPath);
            } else {
                QCL_SAFFunc.chooseDocumentFolderForPermission(activity, requestCode);
            }

        } else if (targetObj instanceof Fragment) {
            Fragment fragment = (Fragment) targetObj;
            if (startFolderPath != null && !startFolderPath.isEmpty()) {
                QCL_SAFFunc.chooseDocumentFolderForPermission(fragment, requestCode, startFolderPath);
            } else {
                QCL_SAFFunc.chooseDocumentFolderForPermission(fragment, requestCode);
            }
        }
    }

    /**
     * Checks that the tree the user picked either is the storage root holding checkedFolder or is
     * checkedFolder itself. If so, it keeps the grant. If not, it shows the explanation dialog
     * again and returns false. It reads data.getData() directly, so data must not be null.
     */
    public static boolean identifyUserSelectFolderPermission(Fragment fragment, final String checkedFolder, int requestCode, int resultCode, Intent data) {
        Context context = fragment.getContext();
        Uri dataUri = data.getData();
        String selectedDir = QCL_SAFFunc.getAbsolutePath(context, dataUri, true);
        String root = "";

        List<QCL_StorageInfo> internalAndSDCardPaths = QCL_SAFFunc.getStorageInfo(context);
        // Takes the first volume whose absolute path is a prefix of checkedFolder. If none
        // matches, root stays empty.
        for (QCL_StorageInfo storageInfo : internalAndSDCardPaths) {
            if (checkedFolder.startsWith(storageInfo.mAbsolutePath)) {
                root = storageInfo.mAbsolutePath;
                break;
            }
        }

        selectedDir = formatDir(selectedDir);
        DebugLog.log("selectedDir:" + selectedDir + ", choose root?:true");

        String resultFolder = formatDir(checkedFolder);
        // Both sides end with a separator before comparing. With checkedFolder
        // "/storage/card/Download" on volume "/storage/card", picking "/storage/card/" or
        // "/storage/card/Download/" passes, while picking "/storage/card/Music/" asks again.
        if (resultFolder == null || (!selectedDir.equals(formatDir(root)) && !resultFolder.equals(selectedDir))) {
            showChooseDocumentFolderForPermission(fragment, checkedFolder, requestCode, "");
            return false;
        }

        // Uses the fragment's Activity for the grant call, so the fragment must still be attached.
        return shouldSetDocumentFolderPermission(fragment.getActivity(), requestCode, resultCode, data);
    }

    /**
     * Only a RESULT_OK for request codes 100, 101 or 102 continues. It returns what
     * QCL_SAFFunc.setDocumentFolderPermission returns for the picked tree URI. Any other result or
     * code returns false without touching permissions.
     */
    public static boolean shouldSetDocumentFolderPermission(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && (requestCode == 100
                || requestCode == 101
                || requestCode == 102)) {
            DebugLog.log("selectedDir, requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
            Uri treeUri = data.getData();
            String selectedDir = QCL_SAFFunc.getAbsolutePath(activity, treeUri, true);
            DebugLog.log("selectedDir:" + selectedDir);
            return QCL_SAFFunc.setDocumentFolderPermission(activity, treeUri);
        }

        return false;
    }

    /**
     * Null or empty becomes "". Otherwise it adds one trailing separator when missing, so "/a/b"
     * becomes "/a/b/" and "/a/b/" stays as it is.
     */
    public static String formatDir(String path){
        if (path == null || path.isEmpty()) {
            return "";
        }

        if (path.charAt(path.length() - 1) != File.separatorChar) {
            path = path + File.separatorChar;
        }
        return path;
    }

    /**
     * Looks up MediaStore rows by file path and hands a system delete-confirmation PendingIntent
     * to the callback. A null or empty list, or an exception during the query, returns without
     * calling the callback.
     */
    public static void deleteFileByMediaStore(Context context, List<String> pathList, Handler.Callback deleteMediaStoreFileCallback) {
        if (pathList == null || pathList.size() <= 0) {
            return;
        }
        // One bound placeholder per path so quotes in file names cannot break the query
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < pathList.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        String[] selectionArgs = pathList.toArray(new String[0]);
        String selection =
                MediaStore.Images.Media.DATA
                        + " in (" + placeholders + ")";
        Cursor c = null;

        Uri uri = null;
        List<Uri> uriList = null;
        try {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Searches the primary external Files collection so one query covers images, videos,
            // audio and other files. The "_data in (...)" selection matches exact stored paths.
            c = context.getContentResolver().query(MediaStore.Files.getContentUri("external_primary"), null,
                    selection, selectionArgs, null);
            uriList = new ArrayList<Uri>();
            if (c != null && c.moveToFirst()) {
                do {
                    String id = c.getString(c.getColumnIndex(MediaStore.MediaColumns._ID));
                    String filePath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // Each row's ID is attached to the media collection that fits its file type.
                    // For example, a ".mp4" path gives a Video content URI, and unknown types fall
                    // back to the Files collection.
                    if (QCL_MimeTypeParser.isImageFile(filePath)) {
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if (QCL_MimeTypeParser.isVideoFile(filePath)) {
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if (QCL_MimeTypeParser.isAudioFile(filePath)) {
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        uri = MediaStore.Files.getContentUri("external_primary");
                    }
                    uriList.add(ContentUris.withAppendedId(uri, Long
                            .valueOf(id)));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure it returns here, so no delete request is built and the callback is never
            // called.
            return;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // The system confirmation dialog deletes nothing until the caller starts this
        // PendingIntent.
        PendingIntent pendingIntent = MediaStore.createDeleteRequest(context.getContentResolver(), uriList);

        if (deleteMediaStoreFileCallback != null) {
            // The callback runs synchronously on the calling thread. The PendingIntent travels in
            // msg.obj.
            Message msg = new Message();
            msg.obj = pendingIntent;
            deleteMediaStoreFileCallback.handleMessage(msg);
        }
    }

    /**
     * Wraps each element in single quotes and joins them with commas, so ["a","b"] gives
     * "'a','b'". A null or empty list gives "".
     */
    public static String createCommaStr(List<? extends String> list) {
        if (list == null)
            return "";
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            str += "'" + list.get(i) + "'";
            if (i != list.size() - 1) {
                str += ",";
            }
        }
        return str;
    }

    public static void setAsDownloadFolderPath(Context context, String path) {
        try {
            // Adds a trailing slash to non-empty paths so the stored value matches what
            // getDownloadPath returns. Null and "" are stored as they are.
            if (path != null && !path.equals("") && !path.endsWith("/")) {
                path = path + "/";
            }

            SharedPreferences sp = context.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Uses the same file and key that getDownloadPath reads. commit writes synchronously,
            // and any exception is only logged.
            editor.putString("download_folder_path", path);
            editor.commit();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * A stored folder always takes precedence. customFolderName only shapes the default used when
     * nothing is stored. A name starting with "/" is taken as an absolute path, and any other name
     * as a folder under external storage.
     */
    public static String getDownloadPath(Context context, @Nullable String customFolderName) {
        String defaultPath;
        if (customFolderName != null && customFolderName.startsWith("/")) {
            defaultPath = getDefaultDownloadPathWithCustomPath(customFolderName);
        } else {
            defaultPath = getDefaultDownloadPath(context, customFolderName);
        }

        SharedPreferences sp = context.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE);
        String path = sp.getString("download_folder_path", defaultPath);

        // Make sure it ends with "/"
        if (path != null && !path.equals("") && !path.endsWith("/")) {
            // A stored value without a trailing slash is fixed and written back, so later reads
            // need no fix.
            path = path + "/";

            SharedPreferences.Editor editor = context.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE).edit();
            editor.putString("download_folder_path", path);
            editor.commit();
        }

        return path;
    }

    /**
     * A null or empty name falls back to the app's label. With label "App" and external storage at
     * "/storage/emulated/0", the result is "/storage/emulated/0/App/localfolder/".
     */
    public static String getDefaultDownloadPath(Context context, @Nullable String customFolderName) {
        String defaultPath = "";
        String appName = context.getString(context.getApplicationInfo().labelRes);
        String folderName = (customFolderName != null && !customFolderName.isEmpty()) ? customFolderName : appName;
        String path = File.separator + folderName + File.separator + "localfolder" + "/";

        defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + path;
        return defaultPath;
    }

    /**
     * An absolute custom path is only given a trailing separator. No external-storage prefix or
     * localfolder segment is added.
     */
    private static String getDefaultDownloadPathWithCustomPath(@Nullable String customPath) {
        return formatDir(customPath);
    }
}
