/*
 * Tracks one local file handed to another app and, when the user comes back, uploads it if its
 * content changed. openWithOtherAPP records the path and a CRC32 through monitorFile. backToSave,
 * reached through handleUploadDocumentTypeFile, recomputes the CRC and compares it with the
 * recorded one. The "upload_after_edit" preference then decides what happens: 2 asks in a dialog,
 * 0 uploads directly, and any other value does nothing. uploadFile queues the transfer, opens the
 * transfer status center and clears the tracked state. All of this lives in a lazily created
 * shared instance.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusCenterActivity;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class UploadDocumentTypeFile {
    private static UploadDocumentTypeFile sInstance = null;
    private boolean mRememberSelect = false;
    /**
     * -1 means nothing is monitored. CRC32 values held in a long are never negative, so -1 never
     * equals a real checksum.
     */
    private long mFileCRC = -1;
    private String mLocalFile = null;

    public UploadDocumentTypeFile() {
    }

    public static synchronized UploadDocumentTypeFile getInstance() {
        if(sInstance == null)
            sInstance = new UploadDocumentTypeFile();
        return sInstance;
    }

    public void backToSave(final Context context, final QCL_Server server) {
        // With nothing monitored, there is nothing to compare.
        if(mLocalFile == null || mLocalFile.isEmpty()) return ;
        final QCL_File file = new QCL_File(context, mLocalFile);

        // If the checksum read fails, newCRC stays 0. That differs from the stored CRC unless the
        // stored CRC is 0, so the file is treated as modified.
        long newCRC = 0;
        try {
            newCRC = FileUtils.checksumCRC32(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // For an unchanged file, monitoring stays in place so a later return checks it again.
        if(newCRC == mFileCRC) return;
        final SharedPreferences preferences;
        preferences = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        // The default of 2 means ask. The dialog below can replace it with 0 (always upload) or 1
        // (never upload).
        final int behavior = preferences.getInt("upload_after_edit", 2);
        if(behavior == 2) {
            final String strRememberThisSetting = context.getResources().getString(R.string.remember_this_setting);
            final String strTheFileHaveBeenModifiedDoYouWantToUpload = context.getResources().getString(R.string.the_file_have_been_modified_do_you_want_to_upload);
            // The dialog is posted to the main looper, so backToSave may be called from any
            // thread.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                 @Override
                public void run() {
                     QBU_DialogManagerV2.showMessageDialog2(context, context.getResources().getString(R.string.appName), strTheFileHaveBeenModifiedDoYouWantToUpload, true, strRememberThisSetting,
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Holds the checkbox state until a button is pressed. It is
                                    // never reset, so it also carries over into later dialogs.
                                    if (isChecked) {
                                        mRememberSelect = true;
                                    } else {
                                        mRememberSelect = false;
                                    }
                                }
                            }, context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // Remembering yes stores 0, so later edits upload without
                                    // asking.
                                    if (mRememberSelect)
                                        editor.putInt("upload_after_edit", 0).commit();
                                    // Monitoring can be cleared between showing the dialog and the
                                    // click.
                                    if (mLocalFile == null) return;
                                    uploadFile(context, server, mLocalFile);
                                }
                            }, context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // Remembering no stores 1, so later edits are ignored without
                                    // asking.
                                    if (mRememberSelect)
                                        editor.putInt("upload_after_edit", 1).commit();
                                    // Stops tracking so the same edit isn't offered again.
                                    unmonitorFile();
                                }
                            });
                }
            });
        }else if(behavior == 0) {
            uploadFile(context, server, mLocalFile);
        }
    }

    private void uploadFile(Context context, QCL_Server server, String filePath) {
        QCL_File file = new QCL_File(context, filePath);
        String curFolderDisplayPath = CommonResource.getCurrentFolderDisplayPath();
        // The file item targets CommonResource's current folder at upload time, not the folder
        // that was current when the file was opened. Its time is set to the file's last-modified
        // value.
        FileItem fileItem = SyncUtils.genBasicFileItem(context, null, false, CommonResource.getCurrentFolderPath(), filePath, curFolderDisplayPath);
        fileItem.setTime(String.valueOf(file.lastModified()));
        TransferManager manager = TransferManager.getInstance();
        // The returned type picks which transfer center tab opens.
        TransferStatusDefineValue.TypeCode type = SyncFileManager.getInstance(context).uploadFileToRemoteFolderSyncDirectory("UploadDocumentTypeFile", manager, server, filePath, fileItem, TransferStatusDefineValue.TypeCode.TYPE_UPLOAD, TransferStatusDefineValue.ActionTodo.UPLOAD);

        // transfer center page: 1 = upload, 3 = sync
        int page = 1;
        // A sync upload opens page 3; anything else opens the upload page.
        if (type == TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD) {
            page = 3;
        }
        Intent intent = new Intent();
        intent.setClass(context, TransferStatusCenterActivity.class);
        intent.putExtra("intent_center_type", page);
        context.startActivity(intent);
        // Tracking ends once the upload is queued.
        unmonitorFile();
    }

    private void monitorFile(Context context, String strPath, String localPath) {
        // Resetting first means a failed checksum leaves mFileCRC at -1, so the next compare sees
        // a change.
        unmonitorFile();
        String folder = new File(localPath).getParent();
        if(folder != null) {
            folder.isEmpty();
        }
        mLocalFile = localPath;
        QCL_File file = new QCL_File(context, localPath);
        try {
            mFileCRC = FileUtils.checksumCRC32(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Path and CRC are always cleared together, so backToSave never compares against an old
     * checksum.
     */
    private void unmonitorFile() {
        mLocalFile = null;
        mFileCRC = -1;
    }


    public void handleUploadDocumentTypeFile(final Context context, final QCL_Server server) {
        backToSave(context, server);
    }

    /**
     * A null file is ignored. An ActivityNotFoundException clears monitoring and shows a toast,
     * while any other exception is only logged.
     */
    public void openWithOtherAPP(Activity activity, File file, String Path) {
        if (file == null) {
            return;
        }
        try {
            monitorFile(activity, CommonResource.getCurrentFolderPath(), file.getAbsolutePath());
        } catch (ActivityNotFoundException e) {
            unmonitorFile();
            Toast.makeText(activity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

}
