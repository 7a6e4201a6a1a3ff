/*
 * Downloads a NAS file to the device behind a modal progress dialog, then opens or shares it. Once
 * storage permission is granted, the main-thread handler builds the dialog and starts a worker
 * thread. The worker polls the download progress every 300 ms while it fetches the file. On
 * success it sends the caller's notifyId to the same handler, which runs doCommandTask on the UI
 * thread. mDownloadFlag is shared by the worker, the polling and the cancel button: it gates the
 * worker, keeps the polling alive and is cleared on finish or cancel.
 */
package com.zendavel.qsyncpro.filedetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.UiThread;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.controller.FileController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FileOperateManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class FileDetailDownloadFile {
    private Activity mActivity    = null;
    /**
     * Shared by every instance because it is static; it is set to null after each dismiss so later
     * code can test whether a dialog is showing.
     */
    private static Dialog  mDialog = null;
    private TextView mFileName;
    private ProgressBar mProgress;
    private Thread   mOpenThread;
    private MimeTypes mMimeTypes = null;
    /**
     * True from just before the worker starts until the download returns or the user cancels;
     * updateProgress reschedules itself only while it is true.
     */
    private boolean mDownloadFlag = false;
    /**
     * Result of the last download, read by doCommandTask; it stays null when the download returns
     * nothing.
     */
    private File    mDownloadFile   = null;
    private Handler mProgressHandler = null;
    private int             mDownloadProgress = 0;
    public FileDetailDownloadFile(Activity activity)
    {
        mActivity = activity;
        // Bound to the main looper, so the worker's message (whose what is the notifyId) runs
        // doCommandTask on the UI thread, and the delayed progress polls run there too.
        mProgressHandler = new Handler(mActivity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                doCommandTask(msg.what);
            }
        };
        // Loads the extension-to-MIME table once at construction; doCommandTask needs it for the
        // view action.
        getMimeTypes();
    }
    /**
     * notifyId picks the action after the download: 4 views the file, 2 and 17 share it through
     * FileOperateManager, and any other value only closes the dialog.
     */
    public void startDownloadFile(final QCL_Session session, final FileItem currentFile, final int notifyId)
    {
        SyncUtils.checkStoragePermission(mActivity, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                // Posted to the main-thread handler because the dialog and its views have to be
                // built on the UI thread, whatever thread the permission callback runs on.
                mProgressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutInflater  inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View viw = inflater.inflate(R.layout.hd_reading_progressbar, null);
                        mDialog = new Dialog(mActivity);
                        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mDialog.setContentView(viw);
                        ImageView imageViewIcon = (ImageView) mDialog
                                .findViewById(R.id.read_file_icon);
                        mFileName = (TextView) mDialog.findViewById(R.id.read_file_name);
                        mProgress = (ProgressBar) mDialog.findViewById(R.id.read_file_progress);
                        Button cancelbtn = (Button) mDialog
                                .findViewById(R.id.read_btn_cancel);
                        mProgress.setMax(100);
                        cancelbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clearing the flag first stops the 300 ms progress polling; the
                                // worker is then interrupted and the temp file named after the
                                // item is deleted.
                                mDownloadFlag = false;
                                ListController.isloading = false;
                                File nFile = FileController.getTempDirectoryFile(currentFile.getName());
                                if (mOpenThread != null) {
                                    mOpenThread.interrupt();
                                    mOpenThread   = null;
                                }
                                if (mOpenThread != null) {
                                    mOpenThread.interrupt();
                                    mOpenThread = null;
                                }
                                nFile.delete();
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        });
                        FileItem item = currentFile;
                        imageViewIcon.setImageResource(MultiIconUtil.iconfilter(item));
                        mFileName.setText(currentFile.getName());
                        mProgress.setProgress(0);
                        mDialog.show();
                        mOpenThread = new Thread(new Runnable(){
                            @Override
                            public void run() {
                                // Skips all work if cancel already cleared the flag before the
                                // thread got to run.
                                if (mDownloadFlag) {
                                    // Reads progress once and starts the polling chain before the
                                    // blocking download call below.
                                    updateProgress();
                                    mDownloadFile = ListController.downloadFilefromServer(
                                            mActivity, session, currentFile);
                                    // Clearing the flag here lets the next scheduled poll update
                                    // the bar one last time without rescheduling.
                                    mDownloadFlag = false;
                                    ListController.isloading = false;
                                    // On a null result no message is sent, so the dialog stays
                                    // open until the user presses cancel.
                                    if (mDownloadFile != null) {
                                        mProgressHandler.sendEmptyMessage(notifyId);
                                    }
                                }
                            }
                        });
                        // Set after the thread is built but before start, since run does nothing
                        // when the flag is false.
                        mDownloadFlag = true;
                        ListController.isloading = true;
                        mOpenThread.start();
                    }
                });
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Copies ListController's current progress into the bar, whose max is 100, then requeues
     * itself on the handler 300 ms later; a 3-second download is sampled about ten times.
     */
    private void updateProgress() {
        mDownloadProgress = ListController.getProgress();
        mProgress.setProgress(mDownloadProgress);
        if (mDownloadFlag)
            mProgressHandler.postDelayed(update_progress, 300);
    }
    private Runnable update_progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * Parses the mimetypes XML resource with MimeTypeParser; either parse error is logged and
     * rethrown as a RuntimeException, so the constructor fails instead of leaving mMimeTypes null.
     */
    private void getMimeTypes(){
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = mActivity.getResources().getXml(R.xml.mimetypes);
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
     * An exception from the action, such as no app to handle the intent, is logged and skips the
     * steps after the switch; the dialog is then dismissed, and a missing app is told by a toast.
     */
    @UiThread
    private void doCommandTask(int msg) {
        try {
            switch (msg) {
                // Opens the downloaded file in another app; the URI comes from QCL_Uri.fromFile
                // with the intent passed along, and the MIME type is looked up from the file name.
                case 4:
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    String mimeType = mMimeTypes.getMimeType(mDownloadFile.getName());
                    Uri orgUri = QCL_Uri.fromFile(mDownloadFile, mActivity, it);
                    it.setDataAndType(orgUri, mimeType);
                    mActivity.startActivity(it);
                    break;
                case 2:
                    FileOperateManager.getInstance(mActivity).LocalShareFile(mActivity, mDownloadFile);
                    break;
                case 17:
                    FileOperateManager.getInstance(mActivity).LocalShareNow(mActivity,mDownloadFile);
                    break;
            }
            // Reached after any action, including values with no case, to fill the bar, stop the
            // worker and close the dialog.
            if (mProgress != null)
                mProgress.setProgress(100);
            if (mOpenThread != null)
                mOpenThread.interrupt();
            if (mOpenThread != null)
                mOpenThread.interrupt();
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (e instanceof ActivityNotFoundException)
                Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }
}
