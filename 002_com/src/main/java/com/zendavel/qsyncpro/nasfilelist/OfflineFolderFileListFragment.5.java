package com.zendavel.qsyncpro.nasfilelist;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.AudioPlayerActivity;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class OfflineFolderFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener{
    private FileItem currentFile;
    private boolean refreshFlag = false;
    /**
     * These counters are static, so every instance of this fragment shares them.
     */
    public static int totalItem = 0;
    public static int cacheCount = 0;
    private ActionMode mActionMode = null;
    private int mSelectCount =0;
    private MimeTypes mMimeTypes;

    private Handler mCastProgressHandler;
    private ChromeCastManager mCastManager = null;
    private boolean mCancelClickItemCastProcess = false;
    private String mSelectItemType = "";

    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener{

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Any key pressed in the waiting dialog cancels the pending cast step and clears
            // currentFile, so gotoAudioPlayer returns early afterwards. Returning false leaves the
            // key to the dialog's own handling.
            mCancelClickItemCastProcess = true;
            currentFile = null;
            return false;
        }

    }

    private void gotoAudioPlayer(){
        if(currentFile == null)
            return;

        Intent mIntent=new Intent();
        if (mAudioPlayerManager != null && mAudioPlayerManager.iSamesAudio(currentFile))
        {
            // setFlags replaces every flag already on the intent rather than adding to them.
            mIntent.setFlags(0x00400000);
            mIntent.putExtra("issameaudio", true);
        }else
        {
            // Playback gets the audio items of the whole current list, starting at currentFile.
            ArrayList<FileItem> audioList = ListController.getAudioList(mFileList);
            AudioPlayerActivity.setAudioList(audioList, currentFile);
            String  mServerUique = currentFile.getServerUniqueId();
            if (mAudioPlayerManager != null)
                mAudioPlayerManager.playbackSongList(audioList, currentFile, mCastManager.isApplicationConnected(), mServerUique, 3);
            mIntent.putExtra("issameaudio", false);
        }
        mIntent.setClass(mActivity,AudioPlayerActivity.class);
        startActivity(mIntent);
    }

    private void showWaitCastProcessDlg(String filetype){
        mSelectItemType = filetype;
        // The cancel flag is reset on every new dialog so an earlier cancel does not carry over.
        mCancelClickItemCastProcess = false;
        String dlgTitle = mActivity.getResources().getString(R.string.connecting);
        mCastProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), dlgTitle,false,new ProgressDlgOnKeyListener());
        // 1: show the waiting dialog
        mCastProgressHandler.sendEmptyMessage(1);
    }

    private void getMimeTypes(){
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            // A missing or malformed R.xml.mimetypes is turned into a crash. openFile and
            // streamingAudioWithOtherApps call mMimeTypes directly, so this must have run first.
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    private boolean validateFileSize(FileItem f) {
        boolean result=true;
        QCL_File s = new QCL_File(mActivity, SystemConfig.getDownloadPath(mActivity));
        // The preference "folder_size" (default 0) is an index into R.array.limit_value, and that
        // entry is parsed as a byte count. An index past the array end or a non-numeric entry
        // throws here before any check runs.
        long sizeLimit = Long.parseLong(this.getResources().getStringArray(R.array.limit_value)[this.mActivity.getSharedPreferences("qsync_preferences", 0).getInt("folder_size", 0)]);
        if (s.exists()) {
            StatFs stat = new StatFs(s.getPath());
            // Both factors are cast to long before multiplying. For example, 4096-byte blocks
            // times 1,000,000 free blocks is 4,096,000,000, which overflows an int.
            long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
            // A limit of 0 means no limit. Otherwise the smaller of the limit and the real free
            // space becomes the budget.
            if(sizeLimit!=0&&sizeLimit<bytesAvailable){
                bytesAvailable=sizeLimit;
            }


            long mCurrentUse=0;
            try {
                // If sizing the download folder fails, current use stays 0, so only the new file
                // is counted against the budget.
                mCurrentUse = QCL_FileSizeConvert.getFileSize(s);
            } catch (Exception e) {
                DebugLog.log(e);
            }

            // The file is rejected when its size plus current use exceeds the budget. For example,
            // a limit of 1,000,000, use of 900,000 and a file of 200,000 gives 1,100,000, which is
            // rejected. A budget of 0 skips the check. f.getSize() must be a numeric string.
            if(Long.parseLong(f.getSize())+mCurrentUse>bytesAvailable&&bytesAvailable!=0){
                Toast.makeText(mActivity, f.getName()+" "+getString(R.string.str_out_of_space),Toast.LENGTH_SHORT).show();
                return false;
            }


        }else{
            Toast.makeText(mActivity, getString(R.string.str_no_available_storage),Toast.LENGTH_SHORT).show();
            return false;
        }


        return result;
    }

    public static void setTotal(int m){
        totalItem=m;
    }

    public static void setCacheCount(int m){
        cacheCount=m;
    }

    public static int getCacheCount(){
        return cacheCount;
    }

    private void setPath() {
        final int BAR_ITEM_MAX=4;
        int[] CurrentPathID = {R.id.CurrentPath,R.id.CurrentPath2,R.id.CurrentPath3,R.id.CurrentPath4};

        String path = SyncUtils.ReplaceQsync(CommonResource.getCurrentFolderDisplayPath());
        if(path.contains("/"+".Qtf_TeamFolder")){
            path = path.replace("/"+".Qtf_TeamFolder", "/"+ getString(R.string.accepted_team_folder));
        }
        if(path==null ||path.length()<=0)
            path="/";
        // For "/a/b", split gives ["", "a", "b"], so slot 0 yields to RootPath and slots 1 and 2
        // show "a" and "b". For "/", split gives an empty array and only RootPath shows.
        String[] pathStrings = path.split("/");
        TextView pathTextView;
        for(int i=0;i<CurrentPathID.length;i++){
            pathTextView = (TextView)mRootView.findViewById(CurrentPathID[i]);
            // Slot 0 is always handled below. Later slots with no matching segment become
            // INVISIBLE, so they keep their layout space.
            if(i!=0&&(pathStrings.length<=0||i>=pathStrings.length)){
                pathTextView.setVisibility(View.INVISIBLE);
                pathTextView.setFocusable(false);
            }else{
                pathTextView.setVisibility(View.VISIBLE);
                // Only segments before the last one take focus. The current folder's segment never
                // does.
                if(i<pathStrings.length-1)
                    pathTextView.setFocusable(true);
                else
                    pathTextView.setFocusable(false);

                // Deeper paths show only the last four segments. For "/a/b/c/d/e", the length is
                // 6, so the slots show indices 2 to 5: b, c, d, e. The root button is then hidden.
                if(CurrentPathID.length<pathStrings.length){
                    pathTextView.setText(pathStrings[pathStrings.length-CurrentPathID.length+i]);
                    if(i==0){
                        pathTextView.setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.RootPath).setVisibility(View.GONE);
                        mRootView.findViewById(R.id.RootPath).setFocusable(false);
                    }
                    if(i<BAR_ITEM_MAX-1)
                        pathTextView.setFocusable(true);
                    else
                        pathTextView.setFocusable(false);
                }else{
                    if(i==0){
                        pathTextView.setText("/");
                        pathTextView.setVisibility(View.GONE);
                        pathTextView.setFocusable(false);
                        mRootView.findViewById(R.id.RootPath).setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.RootPath).setFocusable(true);

                        mRootView.findViewById(R.id.RootPath).setOnClickListener(pathEvent);
                    }else{
                        pathTextView.setText(pathStrings[i]);
                    }

                }
                pathTextView.setOnClickListener(pathEvent);
            }
        }
    }


    private void streamingAudioWithOtherApps() {
        Intent mPictureIntent;
        Uri mPictureUri;
        if (currentFile != null) {
            mPictureIntent = new Intent(android.content.Intent.ACTION_VIEW);
            // Every "func=download" in the path becomes "func=get_viewer". The result is stored on
            // currentFile itself before the link is handed to another app.
            String s = currentFile.getPath().replace("func=download", "func=get_viewer");
            currentFile.setHttpPath(s);
            mPictureUri = QCL_Uri.parse(currentFile.getHttpPath(), getContext(), mPictureIntent);
            ConfigDebugToast.show(mActivity, "http Link: " + currentFile.getHttpPath(), android.widget.Toast.LENGTH_LONG);
            DebugLog.log("currentFile.getPath(): " + currentFile.getPath());
            DebugLog.log("currentFile.getHttpPath(): " + currentFile.getHttpPath());
            mPictureIntent.setDataAndType(mPictureUri, mMimeTypes.getMimeType(currentFile.getName()));
            startActivity(mPictureIntent);
        }
    }

    private void selectCountChanged(int selections) {
        if (mActionMode == null) {
            return;
        }

        mSelectCount = selections;
        // With zero selections the action mode title is cleared instead of showing "0".
        mActionMode.setTitle(mSelectCount <= 0 ? null : String.valueOf(mSelectCount));
        mActionMode.invalidate();
    }

    /**
     * Used to launch an intent to open the file.
     *
     * @param f
     *            The {@link File} object to launch.
     */
    private void openFile(File f, FileItem data) {
        if (!f.exists()) {
            Toast.makeText(mActivity, R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }


        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        final String filename = f.getName();
        String type = mMimeTypes.getMimeType(filename);
        i.setDataAndType(QCL_Uri.fromFile(f, getContext(), i), type);

        try {
            if (data != null) {
                data.getTargetPath();
            }
            startActivity(i);

        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        }
    }


    private void showDeleteFileDialog(final String delDir, final FileItem file) {
        QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.confrimDelete), getString(R.string.really_delete, file.getName()), false, "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before the task starts so the list reloads once the deletion
                // finishes.
                refreshFlag = true;
                // The three lists are parallel: position n in each describes the same item, here a
                // single one.
                ArrayList<String> deleteFiles = new ArrayList<String>();
                deleteFiles.add(file.getName());

                ArrayList<String> deleteFilePaths = new ArrayList<String>();
                deleteFilePaths.add(delDir);

                ArrayList<String> deleteFileTypes = new ArrayList<String>();
                deleteFileTypes.add(file.getType());

                Bundle taskInfoBundle = new Bundle();
                taskInfoBundle.putStringArrayList("multiDeletePaths", deleteFilePaths);
                taskInfoBundle.putStringArrayList("multiDeleteNames", deleteFiles);
                taskInfoBundle.putStringArrayList("itemTypes", deleteFileTypes);
                taskInfoBundle.putString("display_path", CommonResource.getCurrentExtractFolderPath());
                new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), taskInfoBundle, 0, true).execute("doMultipleDeletion");
            }
        }, null);
    }

    /**
     * Deletion of a single local file through RecursiveDeleteTask. Deletes now go through
     * showDeleteFileDialog and BackgroundOperationTask instead.
     */
    @Deprecated
    private void deleteFileOrFolder(final File delDir) {
        new RecursiveDeleteTask().execute(delDir);
    }

    /**
     * Used to ask the user for a new name and rename the item.
     *
     * @param renamePath
     *            The path of the folder that holds the item.
     * @param file
     *            The item to rename.
     */
    private void showRenameFileDialog(final String renamePath, final FileItem file) {
        final LayoutInflater mInflater = LayoutInflater.from(mActivity);
        final View mNewFolderView = mInflater.inflate(R.layout.dialog_new_folder, null);
        TextView mNewFolderTextView = (TextView)mNewFolderView.findViewById(R.id.foldernametext);
        if(mNewFolderTextView != null && CommonResource.isFolderType(file.getType())){
            mNewFolderTextView.setText(R.string.file_name);
        }
        final EditText et = (EditText) mNewFolderView.findViewById(R.id.foldername);
        et.setText(file.getName());
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.menu_rename)
                .setView(mNewFolderView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Validation runs on the raw text, but the refined name is what gets
                            // sent. The old folder's cache entry is removed only for a valid name.
                            if(CommonFunctions.validateFileName(et.getText().toString())) {
                                // The cache key is the URL-encoded folder path under the cache
                                // dir. For example, "/Public/a b" becomes "%2FPublic%2Fa+b".
                                CacheParse.deleteCache(mActivity.getCacheDir()+"/"+URLEncoder.encode(renamePath, "UTF-8"));
                            }else{
                                QBU_MessageDialog.show(mActivity,
                                        R.string.warning,
                                        R.string.str_folder_name_is_empty);
                                return;
                            }
                        } catch (UnsupportedEncodingException e) {
                            DebugLog.log(e);
                        }

                        refreshFlag = true;
                        Bundle taskInfoBundle = new Bundle();
                        taskInfoBundle.putString("renamePath", renamePath);
                        taskInfoBundle.putString("renameOldFile", file.getName());
                        taskInfoBundle.putString("renameNewFile", CommonFunctions.getRefinedFileName(et.getText().toString()));
                        taskInfoBundle.putString("itemTypes", file.getType());
                        new BackgroundOperationTask(getCurrentFolderPath(), taskInfoBundle, 0, true).execute("doRenamePath");
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();

    }


    private void doCopyFile(QCL_Server s, final String filePath, FileItem fileItem) {
        Intent mIntent = new Intent();
        mIntent.setClass(mActivity, UploadFolderSelectorActivity.class);
        mIntent.putExtra("server", s);
        // 1: copy action
        mIntent.putExtra("function", 1)
                .putExtra("filename", fileItem.getName())
                .putExtra("filepath", filePath)
                .putExtra("fileType", fileItem.getType());

        startActivity(mIntent);
    }

    private void doMoveFile(QCL_Server s, final String filePath, FileItem fileItem) {
        Intent mIntent = new Intent();
        mIntent.setClass(mActivity, UploadFolderSelectorActivity.class);
        mIntent.putExtra("server", s);
        // 2: move action
        mIntent.putExtra("function", 2)
                .putExtra("filename", fileItem.getName())
                .putExtra("filepath", filePath)
                .putExtra("fileType", fileItem.getType());

        startActivity(mIntent);
    }

    /**
     * Used to rename a local file.
     *
     * @param f
     *            The {@link File} object to rename.
     * @param newName
     *            the new name of the file.
     */
    private void renameFileOrFolder(File f, String newName) {
        // make sure they didn't leave the extension off
        if ((newName != null) && (newName.length() > 0) && (newName.lastIndexOf('.') < 0)) {
            String ext = FileUtils.getExtension(f.getName());
            newName += ext;
        }

        String newPath = f.getAbsolutePath();
        // The parent directory is the absolute path cut at its last '/'. An absolute path always
        // contains one.
        newPath = newPath.substring(0, newPath.lastIndexOf('/'));
        rename(f, FileUtils.getFile(newPath, newName));
    }

    /**
     * Renames the file
     *
     * @param oldFile
     *            The old file.
     * @param newFile
     *            The new file.
     */
    private void rename(File oldFile, File newFile) {
        int msg = R.string.renameSuccessful;
        // On success the list is refreshed and the success toast is shown. On failure the message
        // depends on whether the target path is a directory.
        if (oldFile.renameTo(newFile)) {
            enterRefreshEvent.onClick(null);
        } else if (newFile.isDirectory()) {
            msg = R.string.error_renaming_folder;
        } else {
            msg = R.string.error_renaming_file;
        }

        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    private void deleteMultiFile(Map<Integer, Boolean> itemCheckedMap, MultiSelectAdapter fileListAdapter){
        if(itemCheckedMap == null || itemCheckedMap.size()<=0 || fileListAdapter == null || fileListAdapter.getCount()<=0)
            return;

        // Convert files to delete to list of Files
        LinkedList<File> filesToDelete = new LinkedList<File>();
        // Map keys are read as adapter positions 0 to size-1. Each must be present with a non-null
        // Boolean, or unboxing fails.
        for(int i = 0; i < itemCheckedMap.size(); i++) {
            if (itemCheckedMap.get(i)) {
                FileItem itemData = (FileItem)fileListAdapter.getItem(i);
                filesToDelete.add(FileUtils.getFile(itemData.getPath(), itemData.getName()));
            }
        }

        if(filesToDelete.size() <= 0)
            return;

        // All checked files go to a single task.
        new RecursiveDeleteTask().execute(filesToDelete);
    }
}
