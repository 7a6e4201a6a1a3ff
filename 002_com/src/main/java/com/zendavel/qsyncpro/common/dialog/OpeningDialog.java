/*
 * Shows a progress dialog while a remote file is fetched for opening, then either hands the file
 * back to the calling activity or launches an external viewer for it. show() inflates the layout,
 * then asks for storage permission; once it is granted, the dialog appears and a worker thread
 * runs mRunnable. mRunnable takes the file from the offline store if it is recorded there, or
 * downloads it, while updateProgress polls ListController's progress every 300 ms. The result
 * reaches the dismissDialog handler, which acts on the file unless the dialog was already
 * cancelled or dismissed. ListController.isloading is set when work starts and cleared on every
 * exit path.
 */
package com.zendavel.qsyncpro.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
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

import androidx.annotation.NonNull;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.controller.FileController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public final class OpeningDialog extends Dialog {
    private Activity mActivity = null;
    private Context mContext = null;

    private QCL_Server mServer = null;

    /**
     * Set by the cancel button and by every dismiss(), so a result that arrives later is ignored
     * by dismissDialog.
     */
    private boolean mCancel = false;
    private boolean mOpenWithOtherAPP = false;

    /**
     * Created without a looper argument, so it runs progress updates on the thread that built the
     * dialog.
     */
    private Handler progressHandler = new Handler();
    private String mRemotePath = null;
    private int progress;
    /**
     * True only while a fetch is in progress. Clearing it stops the 300 ms progress polling and
     * makes a thread that has not started fetching dismiss without doing anything.
     */
    private boolean downloadFlag = false;
    private ProgressBar mProgress;
    private Button mCancelBtn;
    /**
     * Written by the worker thread and read by dismissDialog; it stays null when the download
     * fails.
     */
    private File downloadFile = null;
    private Thread openThread = null;

    private Runnable update_progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Worker body. The offline database is checked first, so a file already synced for this server
     * and user is opened in place instead of being downloaded again.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (downloadFlag) {
                updateProgress();
                OfflineFileInfoDatabaseManager dbAdapter = OfflineFileInfoDatabaseManager.getInstance();
                int existValue = 0;
                // The remote path is split into a parent path and a name to match the offline
                // database key, e.g. "/Docs/a.pdf" gives "/Docs/" and "a.pdf".
                if (dbAdapter.queryFileExist(mServer.getUniqueID(), mServer.getNASUid(), mServer.getNasUserId(), FilenameUtils.getFullPath(mRemotePath), FilenameUtils.getName(mRemotePath))) {
                    existValue = 1;
                } else {
                    existValue = 0;
                }

                if (existValue == 1) {
                    FileItem synFileItem = SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(FilenameUtils.getFullPath(mRemotePath), FilenameUtils.getName(mRemotePath), mServer);
                    downloadFile = new File(synFileItem.getDownloadDestPath(), synFileItem.getName());
                } else {
                    QCL_Session session = SessionManager.getSingletonObject().acquireSession(mServer, new QBW_CommandResultController());
                    boolean isDir = false;
                    FileItem fileItem = SyncUtils.genBasicFileItem(mContext, null, isDir, mRemotePath, "", "");
                    downloadFile = ListController.downloadFilefromServer(mContext, session, fileItem);
                }
                if (downloadFile != null) {
                    // The message code is 1 for an offline hit and 0 for a fresh download; the
                    // handler does not read it.
                    dismissDialog.sendEmptyMessage(existValue);
                } else {
                    // A null file means the download failed. Loading is cleared and the dialog
                    // closed here, and the toast is posted to the UI thread only if the activity
                    // is still alive.
                    ListController.isloading = false;
                    if (openThread != null) {
                        openThread.interrupt();
                    }
                    OpeningDialog.this.dismiss();
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivity != null && !mActivity.isDestroyed()) {
                                    Toast.makeText(mContext, mContext.getString(R.string.downloading_fail_file_not_exist), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }


                }
            } else {
                ListController.isloading = false;
                if (openThread != null) {
                    openThread.interrupt();
                }
                OpeningDialog.this.dismiss();
            }
        }
    };
    /**
     * Runs on the thread that created the dialog and finishes a successful fetch. downloadFlag is
     * cleared first so progress polling stops even when the result is then dropped because mCancel
     * is set.
     */
    private Handler dismissDialog = new Handler() {
        public void handleMessage(Message msg) {
            downloadFlag = false;
            ListController.isloading = false;
            if (mCancel) {
                return;
            }
            // When the app was started to pick content, the file URI is returned through setResult
            // and the calling activity finishes. Otherwise the file is opened with ACTION_VIEW.
            if (SystemConfig.ACTION_GET_CONTENT == 1) {
                // return the file to the calling activity
                Intent result = new Intent();
                Bundle extras = new Bundle();
                result.putExtras(extras);
                if (downloadFile != null) {
                    result.setData(QCL_Uri.fromFile(downloadFile, getContext(), result));
                }
                if (mActivity != null) {
                    mActivity.setResult(Activity.RESULT_OK, result);
                }
                if (openThread != null) {
                    openThread.interrupt();
                }
                mProgress.setProgress(100);
                OpeningDialog.this.dismiss();

                if (mActivity != null) {
                    mActivity.finish();
                }
            } else {
                // open the file with an external viewer
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                // The MIME type comes from the file's name, looked up in the bundled mimetypes
                // table.
                intent.setDataAndType(QCL_Uri.fromFile(downloadFile, getContext(), intent), getMimeTypes().getMimeType(downloadFile.getName()));
                try {
                    if (mActivity != null) {
                        mActivity.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    // A missing viewer only produces a toast. The dialog is still dismissed below.
                    Toast.makeText(mContext, R.string.application_not_available, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
                if (openThread != null) {
                    openThread.interrupt();
                }
                mProgress.setProgress(100);
                OpeningDialog.this.dismiss();
            }
        }
    };

    public OpeningDialog(@NonNull Activity activity, @NonNull Context context, @NonNull QCL_Server server, @NonNull String remotePath) {
        super(context);
        mActivity = activity;
        mContext = context;
        mServer = server;
        mRemotePath = remotePath;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

    }

    /**
     * Must run before startOpenThread, which reads mProgress and the icon and name views from this
     * layout.
     */
    private void setCustomDialogView() {
        setContentView(((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hd_reading_progressbar, null));
        mProgress = (ProgressBar) findViewById(R.id.read_file_progress);
        mCancelBtn = (Button) findViewById(R.id.read_btn_cancel);

        mProgress.setMax(100);

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the flags before interrupting so that polling stops. It also
                // deletes the temp-directory file named after the remote file, removing any
                // partial download.
                mCancel = true;
                downloadFlag = false;
                ListController.isloading = false;
                if (openThread != null) {
                    openThread.interrupt();
                }
                openThread = null;

                File df = FileController.getTempDirectoryFile(FilenameUtils.getName(mRemotePath));
                df.delete();

                OpeningDialog.this.dismiss();
            }
        });
    }

    /**
     * Calls Dialog.show directly, because this class's show() restarts the whole layout-and-fetch
     * sequence.
     */
    private void showDialogSuper() {
        super.show();
    }

    /**
     * Nothing is shown or started until storage permission is granted. If it is denied, only a
     * toast appears and the dialog never becomes visible.
     */
    private void startOpenThread() {
        final Dialog openingDialog = this;

        SyncUtils.checkStoragePermission(mActivity, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                String Name = FilenameUtils.getName(mRemotePath);
                String Extension = FilenameUtils.getExtension(mRemotePath);
                ((ImageView) openingDialog.findViewById(R.id.read_file_icon)).setImageResource(MultiIconUtil.iconFilterByExtension(Extension));
                ((TextView) openingDialog.findViewById(R.id.read_file_name)).setText(Name);

                mProgress.setProgress(0);

                // The dialog is shown before the flags are set and the thread starts, so the
                // progress bar is visible as soon as the download begins.
                showDialogSuper();

                downloadFlag = true;
                ListController.isloading = true;

                openThread = new Thread(mRunnable);
                if (openThread != null) {
                    openThread.start();
                }
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> permissionsDenied) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public void show() {
        setCustomDialogView();
        startOpenThread();
    }


    /**
     * Mirrors ListController's shared progress value onto the bar and keeps rescheduling itself
     * through progressHandler every 300 ms while downloadFlag stays true.
     */
    private void updateProgress() {
        progress = ListController.getProgress();

        mProgress.setProgress(progress);

        if (downloadFlag) {
            progressHandler.postDelayed(update_progress, 300);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        mCancel = true;
    }
    /**
     * Parses the mimetypes XML resource on every call. Parse or read errors are logged and
     * rethrown as RuntimeException, and the parser is closed in every case.
     */
    private MimeTypes getMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = mContext.getResources().getXml(R.xml.mimetypes);
        MimeTypes mt;
        try {
            mt = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        } finally {
            in.close();
        }
        return mt;
    }
}
