/*
 * Handles files shared into the app by another app. A background ParseUriThread reads the
 * launching intent, turns each shared Uri into a local path (resolving content Uris, or streaming
 * the content into the external cache dir) and collects the paths in mUriFileList. The UI then
 * lists their names and lets the user pick a paired sync folder through LaunchByOtherAppFragment2,
 * which reports back through mISelectFolderCallback. Saving passes each path to SyncFileManager on
 * another thread and logs upload events for the copied targets. UpdateUI and saving depend on the
 * parse thread having filled the list, and saving depends on mSelectPath being set by the
 * callback.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.util.StateDrawableBuilder;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.serverlogin.WelcomeLoginServer;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.base.ui.widget.dialog.QBU_ProgressDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class LaunchByOtherAppFragment extends BaseFileListFragment {

    /**
     * Set after the first onStart so the listeners and the parse thread are set up only once per
     * instance.
     */
    private boolean mInit = false;
    private TextView textViewSelectFolder, mSaveButton;
    /**
     * Local paths of the shared files, written by ParseUriThread on a worker thread and read on
     * the UI thread once that thread reports completion.
     */
    private List<String> mUriFileList = new ArrayList<>();
    /**
     * Save target chosen in the folder picker, stored after SyncUtils.formatDir; the save button
     * stays disabled while it is empty.
     */
    private String mSelectPath = "";
    /**
     * Label shown in the folder row until a folder has been chosen.
     */
    private final int ROOT_OF_SELECT_FOLDER_TEXT = R.string.paired_folder;
    private TextView mShowSelectFileListView = null;
    /**
     * Progress dialog shown while streamed content is copied to the cache; created by
     * ParseUriThread and terminated either there or in onDestroy.
     */
    private QBU_ProgressDialog mQBU_ProgressDialog = null;

    public LaunchByOtherAppFragment() {
        //do nothing.
    }

    @Override
    protected String getFragmentUniqueID() {
        return "LaunchByOtherAppFragment";
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_launch_by_other_app;
    }

    //-------------- override start --------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mServer is taken only when the host activity implements IServer; otherwise it is left as
        // the base class set it.
        mActivity = getActivity();
        if (mActivity instanceof IServer) {
            mServer = ((IServer) mActivity).getServer();
        }
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.appName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Terminates a copy dialog that is still open, so it does not outlive the fragment.
        if (mQBU_ProgressDialog != null) {
            mQBU_ProgressDialog.setDialogTerminated();
            mQBU_ProgressDialog = null;
        }
        if(mUriFileList != null) {
            mUriFileList.clear();
        }
    }

    /**
     * Resolves a Uri to a local path. For content Uris it first tries QCL_Uri.getFileFromUri and
     * accepts only an existing file, then the MediaStore DATA column, then the suffix search
     * below. It returns "" when the cursor row has no columns and null when nothing resolves. Uris
     * with any other scheme give uri.getPath() unchanged.
     */
    @Nullable
    private String getFilePathFromUri(Uri uri) {
        String filePath = null;
        if(uri!=null && uri.getScheme()!=null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            File file = null;
            try {
                file = QCL_Uri.getFileFromUri(getContext(), uri);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            if(file!=null && file.exists()) {
                return file.getPath();
            }
            Cursor cursor = getContext().getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            // Stays true when the cursor is null, has no first row, or throws; a row whose DATA
            // value is null counts as parsed and yields null without the suffix search.
            boolean parseFail = true;
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getColumnCount() != 0) {
                        parseFail = false;
                        filePath = cursor.getString(0);
                    } else {
                        return "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if(parseFail) {
                // strip leading segments until the rest names an existing local file
                StringBuilder stringBuilder = new StringBuilder(uri.toString());
                stringBuilder.delete(0, uri.getScheme().length()+3);
                boolean found = false;
                // Each pass drops one leading segment, so every suffix is tested once; the loop
                // ends when no "/" is left.
                while(stringBuilder.toString().contains("/")) {
                    stringBuilder.delete(0, stringBuilder.indexOf("/")+1);
                    filePath = "/" + stringBuilder.toString();
                    try {
                        if( (new QCL_File(getContext(), filePath)).exists() ) {
                            found = true;
                            break;
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }
                // filePath still holds the last candidate tried, so it is set again here: the
                // match when one was found, otherwise null.
                filePath = found ? "/" + stringBuilder.toString() : null;
            }
        } else {
            filePath = uri.getPath();
        }
        return filePath;
    }

    @Override
    protected boolean init(ViewGroup mRootView) {
        // The root view is stored before super.init because the private init() later looks up
        // every view from mRootView.
        this.mRootView = mRootView;
        return super.init(mRootView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run more than once per instance; without the flag a second parse thread
        // would add every file to mUriFileList again.
        if(!mInit){
            init();
            mInit = true;
        }
    }

    /**
     * Wires the buttons, keeps save disabled and grey until a folder is chosen, and starts
     * ParseUriThread so that resolving Uris and copying streams stay off the UI thread.
     */
    private void init() {
        mSaveButton = (TextView) mRootView.findViewById(R.id.save_button);
        TextView mCancelButton = (TextView) mRootView.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
        mShowSelectFileListView = (TextView) mRootView.findViewById(R.id.showSelectFileList);
        mShowSelectFileListView.setText("");

        textViewSelectFolder = (TextView) mRootView.findViewById(R.id.text_select_folder);
        textViewSelectFolder.setText(ROOT_OF_SELECT_FOLDER_TEXT);
        mSaveButton.setEnabled(false);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // storeToPairFolder only starts a worker thread, so finish does not wait for the
                // copy to complete.
                storeToPairFolder();
                mActivity.finish();
            }
        });
        mSaveButton.setTextColor(getResources().getColor(R.color.progressbar_background_color));

        ParseUriThread parseUriThread = new ParseUriThread();
        parseUriThread.setName("parseUriThread");
        parseUriThread.start();
    }
    //-------------- override end --------------

    //-------------- interface start --------------
    interface ISelectFolderCallback{
        /**
         * 取得路徑
         */
        void onSelectFolder(String remotePath);
        /**
         * 取得FileItem
         */
        void onSelectFile(FileItem fileItem);
    }

    /**
     * onSelectFolder stores the chosen folder as the save target and shows its name. onSelectFile
     * saves the picked file right away, and that call finishes the activity.
     */
    private ISelectFolderCallback mISelectFolderCallback = new ISelectFolderCallback() {
        @Override
        public void onSelectFolder(String remotePath) {
            remotePath = SyncUtils.formatDir(remotePath);
            mSelectPath = remotePath;
            // The button is enabled only for a non-empty path, but its colour changes to the
            // active colour in either case.
            mSaveButton.setEnabled(!mSelectPath.isEmpty());
            mSaveButton.setTextColor(getResources().getColor(R.color.qbu_ActionBarColor));
            textViewSelectFolder.setText(SyncUtils.getParentFolderName(remotePath));
        }

        @Override
        public void onSelectFile(FileItem fileItem) {
            storeToPairFolderSingle(fileItem);
        }
    };
    //-------------- interface end --------------

    //-------------- method start --------------
    private class ParseUriThread extends Thread implements IThreadCallback {
        /**
         * True when the intent as a whole could not be used; onThreadCompletedUI reads it on the
         * UI thread to choose the error dialog.
         */
        private boolean uriParseFail = false;
        /**
         * Set by the cancel button of the copy dialog and passed to
         * CommonResource.saveFileToFolder as its break flag.
         */
        private SyncUtils.BreakFlag mIsCancel = new SyncUtils.BreakFlag();

        @Override
        public void run() {
            super.run();
            onThreadStart();
            try {
                Intent intent = mActivity.getIntent();
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_SEND)) {
                    Bundle bundle = intent.getExtras();
                    Uri _uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                    uriParseFail = parseSingleUri(_uri);
                } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                    Bundle bundle = intent.getExtras();
                    ArrayList<Uri> _uriList = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                    // Counts Uris that failed. With 3 Uris of which 2 fail, 2 != 3, so the one
                    // good path is used; only when all 3 fail is uriParseFail set.
                    int filePath = 0;
                    for(Uri _uri : _uriList) {
                        if(parseSingleUri(_uri)) {
                            filePath++;
                        }
                    }
                    if(filePath == _uriList.size()) {
                        DebugLog.log("LaunchByOtherAppFragment@4, filePath:" + filePath);
                        uriParseFail = true;
                    }
                } else if (action.equals(Intent.ACTION_GET_CONTENT)) {
                    Uri uri = intent.getData();
                    String filePath = getFilePathFromUri(uri);
                    if (filePath != null && !filePath.isEmpty()) {
                        mUriFileList.add(filePath);
                        selectFolderClick(true);
                    } else {
                        DebugLog.log("LaunchByOtherAppFragment@5, filePath:" + filePath);
                        uriParseFail = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                onThreadCompletedUI();
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public boolean isInterrupted() {
            return super.isInterrupted();
        }

        @Override
        public void onThreadStart() {
            runOnUiThread(new IRunOnUiThreadCallback() {
                @Override
                public void run() {
                    showProgressDialogUI(false, false, true);
                }
            });
        }

        @Override
        public void onThreadCompleted(Object res, int flag,int errorCode) {
            //do nothing.
        }

        @Override
        public void onThreadCompletedUI() {
            runOnUiThread(new IRunOnUiThreadCallback() {
                @Override
                public void run() {
                    // Ends the copy dialog and calls showProgressDialogUI with isShow false. On
                    // failure, the OK button of the error dialog finishes the activity. An empty
                    // list gives a toast and finishes; otherwise the files are listed.
                    hideQBUProgressDialogUI();
                    showProgressDialogUI(false, false, true);
                    if(uriParseFail) {
                        QBU_DialogManagerV2.showMessageDialog(
                                mActivity,
                                "",
                                mActivity.getString(R.string.error_occurred),
                                android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.finish();
                                    }
                                }
                        );
                    } else {
                        if(mUriFileList.size() == 0) {
                            Toast.makeText(mActivity, mActivity.getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                            mActivity.finish();
                        } else {
                            UpdateUI(mUriFileList);
                        }
                    }
                }
            });
        }

        @Override
        public void onCancelled() {
            //do nothing.
        }

        /**
         * Posts to the UI thread so the worker thread can call it directly.
         */
        private void showProgressDialogUI(final boolean isShow, final boolean cancelableByTouchOutside, final boolean cancelableByKeyBack) {
            runOnUiThread(new IRunOnUiThreadCallback() {
                @Override
                public void run() {
                    showProgressDialog(isShow, cancelableByTouchOutside, cancelableByKeyBack, null);
                }
            });
        }

        /**
         * Creates the copy dialog only while none exists, using the application context. Its
         * cancel button sets mIsCancel so the ongoing copy can stop, then finishes the activity.
         */
        private void showQBUProgressDialogUI() {
            Context appContext = mActivity.getApplicationContext();
            if(mQBU_ProgressDialog == null) {
                mQBU_ProgressDialog = new QBU_ProgressDialog(appContext);
                mQBU_ProgressDialog.setDialogParam(
                        appContext.getString(R.string.download),
                        appContext.getString(R.string.str_preparing),
                        true,
                        false,
                        false,
                        90106,
                        android.R.drawable.stat_sys_download,
                        R.string.str_cancel_download,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mIsCancel.setBreakFlag(true);
                                Toast.makeText(mActivity, R.string.str_canceled, Toast.LENGTH_LONG).show();
                                mActivity.finish();
                            }
                        },
                        0,
                        null,
                        0,
                        null,
                        null
                );
                mQBU_ProgressDialog.show();
            }
        }

        private void hideQBUProgressDialogUI() {
            if(mQBU_ProgressDialog!=null) {
                mQBU_ProgressDialog.setDialogTerminated();
                mQBU_ProgressDialog = null;
            }
        }

        /**
         * Returns true when this Uri yields no usable path; on success it adds the path to
         * mUriFileList. A null result from getFilePathFromUri means no local file, so the content
         * is streamed into the external cache dir first. A "" result skips the copy and counts as
         * a failure.
         */
        private boolean parseSingleUri(Uri _uri) {
            boolean uriParseFail = false;
            String filePath = getFilePathFromUri(_uri);
            if(filePath == null) {
                // Calls the base dialog with isShow false before the copy dialog appears.
                showProgressDialogUI(false, false, false);
                showQBUProgressDialogUI();
                Context context = mActivity.getApplicationContext();
                ContentResolver contentResolver = context.getContentResolver();
                // A one-element array lets getFileNameAndSizeByUri hand back the size, and
                // fileSize[0] is then passed to saveFileToFolder.
                long[] fileSize = new long[1];
                // getName keeps only the last segment of the returned name, so the copy lands
                // directly in the cache dir.
                final String fileName = FilenameUtils.getName(CommonResource.getFileNameAndSizeByUri(_uri, contentResolver, fileSize));
                DebugLog.log("LaunchByOtherAppFragment@parse_remote_data, fileName:" + fileName);
                QCL_File file = new QCL_File(context, context.getExternalCacheDir().getPath(), fileName);
                CommonResource.saveFileToFolder(context, _uri, contentResolver, file, fileSize[0], mIsCancel, new CommonResource.IProgressCallback() {
                    @Override
                    public void onProgress(int progress) {
                        // The null check matters because the dialog field is cleared when the
                        // dialog is terminated from onThreadCompletedUI or onDestroy.
                        if(mQBU_ProgressDialog != null) {
                            mQBU_ProgressDialog.setDialogProgress(progress);
                            mQBU_ProgressDialog.setDialogMessage(context.getString(R.string.downloading) + " : " + fileName);
                        }
                    }
                });
                // Only a file that exists after the copy is accepted; otherwise filePath stays
                // null and the check below marks the Uri as failed.
                if(file.exists()) {
                    filePath = file.getPath();
                } else {
                    DebugLog.log("LaunchByOtherAppFragment@1, _uri:" + _uri);
                    uriParseFail = true;
                }
            }
            if (filePath != null && !filePath.isEmpty()) {
                mUriFileList.add(filePath);
            } else {
                if (filePath != null) { DebugLog.log("LaunchByOtherAppFragment@2, filePath:" + filePath); }
                else { DebugLog.log("LaunchByOtherAppFragment@3, _uri:" + _uri.toString()); }
                uriParseFail = true;
            }
            return uriParseFail;
        }
    }

    /**
     * Builds a newline-separated list of entries that still exist: folders are shown through
     * SyncUtils.getParentFolderName and files by their base name. It then checks whether the saved
     * server has paired folders. With none and no server id it opens the login screen; with none
     * but a server id it shows a warning; otherwise it makes the folder row clickable.
     */
    @UiThread
    private void UpdateUI(List<String> UriFileList) {
        String stringBuilder = "";
        for (String fileItem : UriFileList) {
            QCL_File qclFile = new QCL_File(getContext(), fileItem);
            if (!qclFile.exists()) {
                continue;
            }

            if (qclFile.isDirectory()) { //folder
                stringBuilder = stringBuilder + SyncUtils.getParentFolderName(fileItem) + "\n";
            } else {
                stringBuilder = stringBuilder + FilenameUtils.getName(fileItem) + "\n";
            }
        }

        if (mShowSelectFileListView != null) {
            mShowSelectFileListView.setText(stringBuilder);
        }

        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        String serverUniqueId = sharedPreferences.getString("folder_sync_server_uniqueid", "");
        if(FolderSyncPairManager.getInstance(mActivity).getPairFolderInfoList(serverUniqueId).size() == 0) {
            // An empty id means the preference holds no folder-sync server, so the user is sent to
            // log in first.
            if(serverUniqueId.isEmpty()) {
                Intent intent = new Intent();
                intent.setClass(getContext(), WelcomeLoginServer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                mActivity.finish();
            } else {
                QBU_DialogMgr.getInstance().createDialog(getContext(), QBU_DialogDef.MessageDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.launch_by_other_app_not_set_pair_folder))
                        .setShowPositiveBtn(true)
                        .setPositiveBtnStringResId(android.R.string.ok)
                        .setPositiveBtnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.finish();
                            }
                        })
                        .setShowNegativeBtn(false)
                        .setNegativeBtnStringResId(android.R.string.cancel)
                        .setShowNeutralBtn(false)
                        .setNeutralBtnStringResId(R.string.manage_paired_folders)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .show();
            }
        } else {
            final Drawable drawable = StateDrawableBuilder.createDrawable(getContext(), R.color.transparency, R.color.transparent_background, 0, 0);
            final View constraintLayoutSelectFolder = mRootView.findViewById(R.id.constraintLayout_select_folder);
            constraintLayoutSelectFolder.setBackground(drawable);
            // ACTION_DOWN highlights the row; ACTION_UP and ACTION_CANCEL restore it and open the
            // picker in file mode. Returning true for every event keeps the row receiving the
            // later events of the gesture.
            constraintLayoutSelectFolder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            constraintLayoutSelectFolder.setBackgroundResource(R.color.transparent_background);
                            return true;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            constraintLayoutSelectFolder.setBackground(drawable);
                            selectFolderClick(false);
                            return true;
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Works on its own copy of the path list, so clearing it in finally leaves mUriFileList
     * untouched.
     */
    private final class StoreToPairFolderThread extends Thread {
        private List<String> uriFileList = new ArrayList<>();
        private boolean isFolder;
        private String serverUniqueId;

        public StoreToPairFolderThread(List<String> uriFileList, boolean isFolder, String serverUniqueId) {
            this.uriFileList.addAll(uriFileList);
            this.isFolder = isFolder;
            this.serverUniqueId = serverUniqueId;
        }

        @Override
        public void run() {
            super.run();
            final Context context = mActivity.getApplicationContext();
            try {
                Context appContext = getContext();
                ArrayList<qbox_get_sync_log.Data> dataList = new ArrayList<>();
                for (String fileItem : uriFileList) {
                    // Each target is the chosen folder plus the file's base name, built by
                    // SyncUtils.formatPath with isFolder.
                    String targetRemotePath = SyncUtils.formatPath(isFolder, mSelectPath, FilenameUtils.getName(fileItem));
                    SyncFileManager.getInstance(context).notTriggerEventCopy(fileItem, targetRemotePath, isFolder);
                    QCL_File file = new QCL_File(appContext, targetRemotePath);
                    // Only targets that exist after the copy get a log entry. An exception
                    // part-way through jumps to the catch, so the remaining files are skipped and
                    // no log is written.
                    if(file.exists()) {
                        String size = String.valueOf(file.length());
                        String lastChange = String.valueOf(file.lastModified());
                        String remoteDir = FolderSyncPairManager.getInstance(context).getFolderSyncRemoteDir(serverUniqueId, targetRemotePath);
                        dataList.add(new qbox_get_sync_log.Data(isFolder, FolderSyncManager.EVENT_ACTION_UPLOAD, size, lastChange, "", remoteDir, targetRemotePath, "", TransferTaskParam.SyncType.FOLDER_SYNC));
                    }
                }
                FolderSyncManager.getInstance(context).insertEventLogToDb("storeToPairFolder", dataList, serverUniqueId);
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if(uriFileList != null) {
                    uriFileList.clear();
                }
            }
            // The toast is posted even when the catch block ran.
            runOnUiThread(new IRunOnUiThreadCallback() {
                @Override
                public void run() {
                    Toast.makeText(context, getString(R.string.store_to_pair_folder) + " : " + mSelectPath, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Starts a save only when at least one server has paired folders. It uses the server id from
     * preferences and treats every entry as a file, because isFolder is false.
     */
    private void storeToPairFolder() {
        Set<String> pairFolderServerUniqueIdSet = FolderSyncPairManager.getInstance(mActivity).getPairFolderServerUniqueIdSet();
        if (pairFolderServerUniqueIdSet != null && pairFolderServerUniqueIdSet.size() >= 1) {
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
            String serverUniqueId = sharedPreferences.getString("folder_sync_server_uniqueid", "");
            StoreToPairFolderThread storeToPairFolderThread = new StoreToPairFolderThread(mUriFileList, false, serverUniqueId);
            storeToPairFolderThread.start();
        }
    }

    /**
     * Runs on the calling thread. The picked item's local path is copied to a target built from
     * the first entry of mUriFileList and the item's base name. The event is logged under the
     * item's own server id. With an empty list it returns without finishing the activity.
     */
    private void storeToPairFolderSingle(FileItem fileItem) {
        String serverUniqueId = fileItem.getServerUniqueId();
        Context context = mActivity.getApplicationContext();
        ArrayList<qbox_get_sync_log.Data> dataList = new ArrayList<>();
        String fileItemLocalPath = fileItem.getLocalPath();
        String fileItemLocalRemotePath = "";
        if(mUriFileList.size() >= 1) {
            fileItemLocalRemotePath = SyncUtils.formatPath(mUriFileList.get(0), FilenameUtils.getName(fileItemLocalPath));
        } else {
            return;
        }
        SyncFileManager.getInstance(context).notTriggerEventCopy(fileItemLocalPath, fileItemLocalRemotePath, false);

        QCL_File file = new QCL_File(getContext(), fileItemLocalRemotePath);
        if(file.exists()) {
            String size = String.valueOf(file.length());
            String lastChange = String.valueOf(file.lastModified());
            String remoteDir = FolderSyncPairManager.getInstance(context).getFolderSyncRemoteDir(serverUniqueId, fileItemLocalRemotePath);
            dataList.add(new qbox_get_sync_log.Data(false, FolderSyncManager.EVENT_ACTION_UPLOAD, size, lastChange, "", remoteDir, fileItemLocalRemotePath, "", TransferTaskParam.SyncType.FOLDER_SYNC));
        }
        FolderSyncManager.getInstance(context).insertEventLogToDb("storeToPairFolderSingle", dataList, serverUniqueId);
        Toast.makeText(context, getString(R.string.store_to_pair_folder) + " : " + fileItemLocalRemotePath, Toast.LENGTH_LONG).show();
        mActivity.finish();
    }

    /**
     * Opens LaunchByOtherAppFragment2 with the saved server id, the mode flag and the callback.
     * The cast requires the host activity to be a CommonDrawerActivity.
     */
    private void selectFolderClick(boolean isFolder) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        String serverUniqueId = sharedPreferences.getString("folder_sync_server_uniqueid", "");
        LaunchByOtherAppFragment2 fragment = new LaunchByOtherAppFragment2();
        fragment.setParam(serverUniqueId, isFolder, mISelectFolderCallback);
        ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(fragment, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onListNotifyDataSetChanged() {
        //do nothing.
    }

    @Override
    protected void onListNotifyChanged(boolean isVisibleToUser) {
        //do nothing.
    }

}
