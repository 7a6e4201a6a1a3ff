/*
 * Lets the user browse local folders and pick files to upload to the server passed in the
 * launching intent. The user's place is kept as a display path in mCurrentPath, shaped like
 * "/<root name>/a/b", and getRealCurrentPath maps it to a real filesystem path. In download-folder
 * mode the root is one folder; in SD-card mode the root is a list of storage paths. refreshList
 * cancels any running scan, clears the entry lists and the adapters, then either builds that
 * storage list at once or starts a DirectoryScanner whose results come back through currentHandler
 * to showDirectoryContents. A tap on a file uploads it at once; a long press or the edit action
 * opens an action mode with checkboxes for picking several files. uploadFilesToServer hands the
 * picked files to SyncFileManager on a worker thread, then opens the transfer status screen and
 * finishes the host activity.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferService;
import com.zendavel.qsyncpro.transferstatus.TransferStatusCenterActivity;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.talraren.filemanager.DirectoryContents;
import org.talraren.filemanager.DirectoryScanner;
import org.talraren.filemanager.IconifiedText;
import org.talraren.filemanager.IconifiedTextListAdapter;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Long presses from both the list and the grid come back here, and a long press on a file starts
 * multi-pick.
 */
public class UploadFilesListFragment extends QBU_BaseFragment implements AdapterView.OnItemLongClickListener {

    /**
     * In single pick a tap opens a folder or uploads one file; in multi pick, inside an action
     * mode, a tap toggles a file's checkbox.
     */
    private enum PickMode {MODE_SINGLE_PICK,MODE_MULTI_PICK}
    /**
     * Intent extra keys that init() reads: the root mode as an int, and the target server as a
     * Parcelable.
     */
    public static final String PARAM_MODE = "MODE";
    public static final String PARAM_SERVER = "server";

    /**
     * Values for mMode that pick both the real root folders and the display name used as the first
     * path segment.
     */
    public final static int MODE_PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER = 0;
    public final static int MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER = 1;
    private Activity mActivity = null;
    private View mRootView = null;
    private TransferManager mTransferManager = null;
    private TransferService mService = null;
    private Handler currentHandler = null;
    private MimeTypes mMimeTypes = null;
    /**
     * Starts at download-folder mode; init() then sets it from the intent extras.
     */
    private int mMode = 0;
    /**
     * Real filesystem roots, rebuilt by resetRootFoldersList on every refresh: one download
     * folder, or one entry per storage path in SD-card mode.
     */
    private List<String> mRootFoldersList = new ArrayList<>();
    /**
     * Display name of the root, always the first segment of mCurrentPath; init() sets it only for
     * the two known modes.
     */
    private String mRootPathName = null;
    /**
     * Display path such as "/<root>/a/b"; null or empty means the root, and setPath rewrites that
     * case to "/<root>".
     */
    private String mCurrentPath = null;
    /**
     * Scan in progress, or null; refreshList and back navigation set its cancel flag so a stale
     * scan cannot overwrite a newer listing.
     */
    private DirectoryScanner mDirectoryScanner = null;
    /**
     * Rows handed to the adapter, in the order SD-card entries, folders, files; refreshList clears
     * it before each new listing.
     */
    private ArrayList<IconifiedText> directoryEntries = new ArrayList<>();
    List<IconifiedText> mListDir = new ArrayList<>();
    List<IconifiedText> mListFile = new ArrayList<>();
    List<IconifiedText> mListSdCard = new ArrayList<>();
    private boolean mNoMedia = false;
    private boolean mWritableOnly = false;
    private Dialog mDialog = null;
    private QCL_Server mServer = null;
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.upload);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_upload_file_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mActivity = getActivity();
        // The transfer service is looked up once, here; the upload thread uses it to see whether
        // any upload tasks already exist.
        mTransferManager = TransferManager.getInstance();
        mService = mTransferManager.getTransferService();
    }

    @Override
    protected boolean init(ViewGroup rootView){
        mRootView = rootView;
        // deinit sets this list to null, so it is rebuilt here before resetRootFoldersList uses it
        // again.
        if(mRootFoldersList == null){
            mRootFoldersList = new ArrayList<>();
        }
        return true;
    }


    @Override
    protected void deinit(){
        if(mRootFoldersList != null){
            mRootFoldersList.clear();
            mRootFoldersList = null;
        }
    }

    @Override
    public boolean processBackPressed(){
        // Stops the running scan first, so its late result cannot replace the parent listing
        // loaded below.
        if (mDirectoryScanner != null){
            mDirectoryScanner.cancel = true;
            mDirectoryScanner = null;
        }
        // Leaving a folder ends multi-pick, which also clears every selection.
        if(currentPickMode != PickMode.MODE_SINGLE_PICK)
            changePickMode(PickMode.MODE_SINGLE_PICK);

        // Goes up one level unless already at the root, for example "/<root>/a/b" becomes
        // "/<root>/a". At the root it returns false, so the back press is not consumed.
        if (mCurrentPath != null && mCurrentPath.length() > 0) {
            if (!mCurrentPath.equals("/" + mRootPathName)) {
                mCurrentPath = mCurrentPath.substring(0,mCurrentPath.lastIndexOf("/"));
                refreshList();
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu(){
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, before onResume's refreshList; it rebuilds the handler, rereads the
        // intent extras and resets the pick mode.
        init();
    }
    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");
        // Ending an open action mode here also clears the selections through onDestroyActionMode.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig){

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_upload_files_list_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mActivity == null)
            return;

        // While the action mode is open this menu is left as it is. Otherwise the edit action
        // shows only when the current folder lists at least one file. showDirectoryContents calls
        // invalidateOptionsMenu, so this check runs again after each scan.
        if (mActionMode == null) {
            boolean enabled = (mListFile != null && mListFile.size() > 0);
            int[] itemID = {
                    R.id.action_edit,
            };
            for (int anItemID : itemID) {
                MenuItem item = menu.findItem(anItemID);
                if (item != null) {
                    item.setVisible(enabled);
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh rescans the current folder and edit starts multi-pick; both still pass the item
        // on to the superclass.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refreshList();
                break;
            case R.id.action_edit:
                changePickMode(PickMode.MODE_MULTI_PICK);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sets up the per-start state in the order the rest of the fragment needs it. The handler is
     * made on the calling thread and routes scanner messages to handleMessage. The mode and server
     * come from the intent extras, and the mode picks the root display name. The breadcrumb views
     * get the path click listener. The fragment ends in single pick, which sets the list's tap
     * listener.
     */
    private void init(){
        currentHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                UploadFilesListFragment.this.handleMessage(msg);
            };
        };

        getMimeTypes();
        Intent intent = mActivity.getIntent();
        if(intent != null){
            mMode = intent.getExtras().getInt(PARAM_MODE);
            mServer = intent.getExtras().getParcelable(PARAM_SERVER);
        }
        this.resetRootFoldersList();

        switch(mMode){
            case MODE_PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER:
                mRootPathName = mActivity.getString(R.string.localFolder);

                break;
            case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:
                mRootPathName = mActivity.getString(R.string.str_sd_card);
                break;
        }

        int pathViewID[] = { R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4 };
        for (int aPathViewID : pathViewID) {
            View pathview = mRootView.findViewById(aPathViewID);
            if (pathview != null) {
                pathview.setOnClickListener(pathEvent);
            }
        }
        ListView listView = getListView();
        if(listView != null)
            listView.setOnItemLongClickListener(this);
        GridView gridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);
        if(gridView != null)
            gridView.setOnItemLongClickListener(this);
        changePickMode(PickMode.MODE_SINGLE_PICK);
    }
    /**
     * Loads the MIME type table from R.xml.mimetypes for the directory scanner. A parse or IO
     * failure becomes a RuntimeException, and the parser is closed either way.
     */
    private void getMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        } finally {
            in.close();
        }
    }
    /**
     * Reloads the folder that mCurrentPath points to. The old scan is only flagged to cancel, and
     * its field is replaced below.
     */
    private void refreshList() {
        DebugLog.log("++++++");
        if(mDirectoryScanner != null){
            mDirectoryScanner.cancel = true;
        }

        DebugLog.log("directoryEntries.clear(), mListDir.clear(), mListFile.clear(), mListSdCard.clear()");
        directoryEntries.clear();
        mListDir.clear();
        mListFile.clear();
        mListSdCard.clear();

        mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(View.GONE);

        File baseDir = null;
        // Detaching the adapters keeps rows from the previous folder off screen while the new scan
        // runs.
        setListAdapter(null);
        setGridAdapter(null);

        // Storage paths are queried again on each refresh, so storage that is added or removed
        // shows up on the next listing.
        this.resetRootFoldersList();
        String currentPath = this.getRealCurrentPath();
        // A null real path in SD-card mode means the user is at the root. There the listing is
        // built right away: one folder row per existing storage path, with no scan.
        if(currentPath == null && mMode == MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER){
            Drawable folder = getResources().getDrawable(MultiIconUtil.ICON_FOLDER);
            ArrayList<IconifiedText> sdCardList = new ArrayList<IconifiedText>();
            List<IconifiedText> listDir = new ArrayList<IconifiedText>();
            ArrayList<IconifiedText> listFile = new ArrayList<IconifiedText>();

            for(int i=0;QCL_StorageHelper.getPaths() != null && i<QCL_StorageHelper.getPaths().length;i++){
                File f = new File(QCL_StorageHelper.getPaths()[i]);
                if(f.exists()){
                    String filenameSelected = f.getAbsolutePath();
                    // Each row stores its parent directory as its absolute path, because the click
                    // handlers use that when getRealCurrentPath is null. For example, storage
                    // "/mnt/ext" becomes row "ext" with parent "/mnt", so new File("/mnt", "ext")
                    // opens it, and the display path becomes "/<root>/ext".
                    listDir.add(new IconifiedText(f.getName(), "",
                            folder, new Date(f.lastModified()), f.isDirectory(), filenameSelected.substring(0, filenameSelected.lastIndexOf("/"))));
                }
            }
            DirectoryContents directoryContents =
                    new DirectoryContents();
            directoryContents.listSdCard = sdCardList;
            directoryContents.listDir = listDir;
            directoryContents.listFile = listFile;
            // showDirectoryContents runs on this thread, so the return skips the scanner entirely.
            this.showDirectoryContents(directoryContents);
            return;
        } else {
            if(currentPath != null)
                baseDir = new File(currentPath);
        }

        DebugLog.log("mDirectoryScanner = new DirectoryScanner()");
        DebugLog.log("currentDirectory: " + baseDir);
        DebugLog.log("mSdCardPath: " +"");
        DebugLog.log("directoriesOnly: " + false);
        DebugLog.log("mWritableOnly: " + mWritableOnly);

        // The empty string is the scanner's SD-card path, and the last false turns off
        // directories-only, matching the log lines above. Results arrive later through
        // currentHandler.
        mDirectoryScanner = new DirectoryScanner(baseDir, mActivity,
                currentHandler, mMimeTypes, "", mWritableOnly, false);
        DebugLog.log("mDirectoryScanner.start()");
        mDirectoryScanner.start();
        DebugLog.log("------");
    }
    /**
     * Code 500 carries a finished DirectoryContents. Code 502 with a non-null object only redraws
     * the rows.
     */
    private void handleMessage(Message msg) {

        switch (msg.what) {
            case 500:
                showDirectoryContents((DirectoryContents) msg.obj);
                break;
            case 502:
                if(msg.obj != null){
                    notifyIconChanged();
                }
                break;
        }
    }
    /**
     * add all given list items to the DirectoryEntries list
     */
    private void addAllElements(List<IconifiedText> h, List<IconifiedText> NewEntries) {
        int size = NewEntries.size();
        for (int i = 0; i < size; i++) {
            h.add(NewEntries.get(i));
        }
    }
    /**
     * Results from DirectoryScanner are given back here
     *
     * @param contents
     *            The contents (files/directories) to display.
     */
    private void showDirectoryContents(DirectoryContents contents) {
        // The scan has finished, so later refreshes and back presses have nothing to cancel.
        mDirectoryScanner = null;

        if(contents.listDir != null){
            DebugLog.log("contents.listDir.size(): " + contents.listDir.size());
        }

        // All three lists from the scanner, or from the SD-card root branch, must be non-null,
        // because their sizes are read below.
        mListSdCard = contents.listSdCard;
        mListDir = contents.listDir;
        mListFile = contents.listFile;
        mNoMedia = contents.noMedia;

        // Combined order: storage entries first, then folders, then files.
        directoryEntries.ensureCapacity(mListSdCard.size() + mListDir.size()+ mListFile.size());
        addAllElements(directoryEntries, mListSdCard);
        addAllElements(directoryEntries, mListDir);
        addAllElements(directoryEntries, mListFile);

        // Asks for onPrepareOptionsMenu to run again, so the edit action follows the new file
        // count.
        mActivity.invalidateOptionsMenu();

        setPath();
        mRootView.findViewById(R.id.MediaCenterListLayout).setVisibility(directoryEntries.size() > 0 ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(directoryEntries.size() > 0 ? View.GONE : View.VISIBLE);
        // For an empty folder the notice is shown and no adapter is set; the count text is left as
        // it was.
        if(directoryEntries.size() <= 0) return;
        // For example, 2 folders and 1 file give "2 folders, 1 file", using the singular or plural
        // string resource. Storage-root entries are not counted.
        String countString = "";
        if(mListDir.size() > 0){
            countString += mListDir.size() + " ";
            countString +=  (mListDir.size() > 1) ? getString(R.string.folders) : getString(R.string.folder);
        }
        if(mListFile.size() > 0){
            countString += (countString.length() > 0 ? ", " : "") + mListFile.size() + " ";
            countString += (mListFile.size() > 1) ? getString(R.string.files) : getString(R.string.file);
        }

        ((TextView)mRootView.findViewById(R.id.FileNumbers)).setText(countString);

        IconifiedTextListAdapter itla = new IconifiedTextListAdapter(mActivity);
        itla.setListItems(directoryEntries, hasListTextFilter());

        this.setListAdapter(itla);
    }


    /**
     * Breadcrumb tap. It finds which of the four path views was tapped and cuts mCurrentPath back
     * to the folder that view shows. For "/R/a/b", split gives ["", "R", "a", "b"].
     */
    private View.OnClickListener pathEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int viewId = v.getId();
            if(currentPickMode != PickMode.MODE_SINGLE_PICK)
                changePickMode(PickMode.MODE_SINGLE_PICK);

            if (mCurrentPath == null || mCurrentPath.length() <= 0) {
                mCurrentPath = "/" + mRootPathName;
            }

            String tempCurrentPath[] = mCurrentPath.split("/");

            int pathViewID[] = { R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4 };
            int currentPathID = 0;
            for (int aPathViewID : pathViewID) {
                if (viewId == aPathViewID) {
                    break;
                }
                currentPathID++;
            }

            // Tapping the fourth view, or a view not in the array, does nothing, because that view
            // always shows the current folder.
            int startID = currentPathID + 1;
            if (startID >= pathViewID.length) {
                return;
            }

            String newPath = "";
            // When all segments fit in the four views, view k shows segment k+1. Tapping the view
            // of the last segment returns; otherwise the first k+1 segments are kept, so tapping
            // view 1 on "/R/a/b" gives "/R/a".
            if (pathViewID.length >= tempCurrentPath.length - 1) {

                if (startID == tempCurrentPath.length - 1) {
                    return;
                }
                for (int i = 0; i <= currentPathID; i++) {
                    newPath += "/" + tempCurrentPath[i + 1];
                }
            } else {
                // For deeper paths the views show the last four segments, so the index is shifted.
                // For "/R/a/b/c/d" (split length 6), view 0 shows "a" and the loop keeps segments
                // 1 and 2, giving "/R/a".
                for (int i = 0; i <= tempCurrentPath.length - 1 - pathViewID.length + currentPathID; i++) {
                    newPath += "/" + tempCurrentPath[i + 1];
                }
            }

            mCurrentPath = newPath;

            refreshList();
        }
    };

    /**
     * Non-null while the worker is queuing uploads; uploadFilesToServer checks it to refuse a
     * second run.
     */
    private Thread multiUploadInitialThread = null;
    /**
     * Runs when the worker finishes. arg1 is read as a TypeCode ordinal, and an out-of-range value
     * falls back to TYPE_UPLOAD. TYPE_SYNC_UPLOAD opens the status screen as type 3, and every
     * other code as type 1. Then the dialog is closed, the status screen opens for the server, and
     * the host activity finishes with RESULT_OK.
     */
    private Handler mMultiUploadInitializeFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                TransferStatusDefineValue.TypeCode resultCode = TransferStatusDefineValue.TypeCode.TYPE_UPLOAD;
                if (msg.arg1 < TransferStatusDefineValue.TypeCode.values().length)
                    resultCode = TransferStatusDefineValue.TypeCode.values()[msg.arg1];
                int transferCenterType = 1;
                if (resultCode == TransferStatusDefineValue.TypeCode.TYPE_UPLOAD)
                    transferCenterType = 1;
                else if (resultCode == TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD) {
                    transferCenterType = 3;
                }

                multiUploadInitialThread = null;
                showProgressDialog(false, true, false);
                Intent newTaskActivityIntent = new Intent();
                newTaskActivityIntent.putExtra("server",mServer);
                newTaskActivityIntent.setClass(mActivity, TransferStatusCenterActivity.class);
                newTaskActivityIntent.putExtra("intent_center_type",transferCenterType);
                startActivity(newTaskActivityIntent);
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    };
    /**
     * Collects the selected non-folder rows as real paths, "<real current path>/<name>". With
     * nothing selected it returns before showing the dialog.
     */
    public void uploadFilesToServer() {
        if (multiUploadInitialThread == null) {
            String currentPath = getRealCurrentPath();
            final ArrayList<String> selectedPathList = new ArrayList<String>();
            String path;
            IconifiedTextListAdapter la = (IconifiedTextListAdapter) getListAdapter();
            int count = (la == null) ? 0: la.getCount();
            IconifiedText it;
            for(int i=0; i < count; i++){
                it = (IconifiedText) la.getItem(i);
                if(!it.isDirectory()){
                    if(it.isSelected()){
                        path = currentPath + "/" + it.getText();
                        selectedPathList.add(path);
                    }
                }
            }
            if (selectedPathList.size() == 0) {
                return;
            }
            // The dialog ignores taps outside it, but the back key can close it.
            showProgressDialog(true,false, true);

            multiUploadInitialThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        File localFile;
                        int uploadStatus = 0;
                        for (int i = 0; i < selectedPathList.size(); i++) {
                            localFile = new File(selectedPathList.get(i));
                            if (!localFile.isDirectory()) {
                                // Each file goes to the remote folder currently held in
                                // CommonResource, and its modification time is stored as
                                // milliseconds in a string.
                                String destNasRootPath = CommonResource.getCurrentFolderDisplayPath();
                                FileItem fi = SyncUtils.genBasicFileItem(mActivity, null,localFile.isDirectory(),CommonResource.getCurrentFolderPath(), localFile.getPath(),destNasRootPath);
                                fi.setTime(String.valueOf(localFile.lastModified()));

                                // When no upload tasks exist, the "PreferencesUploadList"
                                // preferences are cleared first, so the batch starts a new task.
                                if(mService.getTransferProcessList(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD).size() == 0){
                                    //new task
                                    mActivity.getSharedPreferences("PreferencesUploadList", Context.MODE_PRIVATE).edit().clear().commit();
                                }
                                // uploadStatus keeps only the last file's result, and that value
                                // is what the finish handler reads as arg1.
                                uploadStatus = SyncFileManager.getInstance(mActivity).uploadFileToRemoteFolderSyncDirectory("uploadFilesToServer", mTransferManager, mServer,selectedPathList.get(i),fi, TransferStatusDefineValue.TypeCode.TYPE_UPLOAD, TransferStatusDefineValue.ActionTodo.UPLOAD).ordinal();


                            }
                        }
                        Message msgDone = Message.obtain(
                                mMultiUploadInitializeFinishHandler, 0, uploadStatus, 0);
                        mMultiUploadInitializeFinishHandler.sendMessage(msgDone);
                    } catch (Exception e) {
                        DebugLog.log(e);
                        multiUploadInitialThread = null;
                        showProgressDialog(false, true, false);
                    }
                }
            });
            multiUploadInitialThread.start();
        }
    }
    /**
     * Callable from any thread, because the work is posted to the UI thread. Showing always
     * replaces an existing dialog with a new one. Nothing happens once the activity is gone or
     * destroyed. The two cancel flags matter only when isShow is true.
     */
    public void showProgressDialog(final boolean isShow, final boolean cancelableByTouchOutside, final boolean cancelableByKeyBack) {
        if(mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mActivity != null && !mActivity.isDestroyed()) {
                    if (isShow) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        if (mDialog == null) {
                            mDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, cancelableByTouchOutside, cancelableByKeyBack, "");
                        }
                    } else {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                }
            }
        });
    }
    /**
     * Redraws the list after the scanner reported updated icons.
     */
    private void notifyIconChanged() {

        notifyListDataSetChanged();
    }

    /**
     * Switches the list between tap-to-open and checkbox selection. The adapter must be an
     * IconifiedTextListAdapter or null.
     */
    private void setListChoiceMode(int mode) {
        ListView listView = getListView();
        if(listView == null)
            return;

        IconifiedTextListAdapter ita = (IconifiedTextListAdapter)listView.getAdapter();
        switch(mode){
            case ListView.CHOICE_MODE_NONE:
                listView.setChoiceMode(mode);
                // Setting the same adapter again makes the list rebind its rows and drop the
                // checked state left from multi-pick.
                listView.setAdapter(listView.getAdapter());
                listView.setLongClickable(true);
                listView.setOnItemClickListener(singleEvent);
                if(ita != null){
                    ita.enableCheckBox(false);
                    ita.enableFolderSelect(true);
                }
                break;
            case ListView.CHOICE_MODE_MULTIPLE:
                listView.setChoiceMode(mode);
                // Long press is turned off while picking, and taps toggle checkboxes instead of
                // opening folders.
                listView.setLongClickable(false);
                listView.setOnItemClickListener(updateItemCheckedStatusEvent);
                if(ita != null){
                    ita.enableCheckBox(true);
                    ita.enableFolderSelect(false);
                }
                break;
        }
        notifyListDataSetChanged();
    }

    private AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            IconifiedTextListAdapter la = (IconifiedTextListAdapter) getListAdapter();
            if (la == null)
                return;

            IconifiedText item = (IconifiedText) la.getItem(position);

            // At the SD-card root the real path is null, so the row's stored parent folder is used
            // to resolve it.
            String currentPath = getRealCurrentPath();
            if (currentPath == null) {
                currentPath = item.getAbsolutePath();
            }
            File f = new File(currentPath, item.getText());
            if (f.isDirectory()) {
                // A folder is opened by extending the display path; getRealCurrentPath maps it
                // back to a real path on refresh.
                mCurrentPath += "/" + item.getText();
                refreshList();
            }else {
                // Marking the row lets uploadFilesToServer, which collects selected rows, upload
                // this file.
                item.setSelected(true);
                uploadFilesToServer();
            }

        }

    };
    private AdapterView.OnItemClickListener updateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            IconifiedTextListAdapter la = (IconifiedTextListAdapter) getListAdapter();
            if(la == null)
                return;
            IconifiedText item = (IconifiedText) la.getItem(position);

            String currentPath = getRealCurrentPath();
            if(currentPath == null){
                currentPath = item.getAbsolutePath();
            }
            File f = new File(currentPath, item.getText());
            if(f.isDirectory()){
                // Folders cannot be picked, so the check the list just set on tap is undone.
                Toast.makeText(mActivity,mActivity.getString(R.string.str_cannot_upload_folder),Toast.LENGTH_SHORT).show();
                setListItemChecked(position, false);
            }else{
                item.setSelected(!item.isSelected());
                // The count follows each toggle by plus or minus one; selectCountChanged updates
                // the action mode title and the upload action.
                mSelectCount += item.isSelected()? 1: -1;
                selectCountChanged(mSelectCount);
            }
            notifyListDataSetChanged();
        }

    };
    private ListView getListView() {
        return (ListView)mRootView.findViewById(R.id.MediaCenterListView);
    }

    private ListAdapter getListAdapter() {
        ListView lv = getListView();
        return lv != null ? lv.getAdapter() : null;
    }

    private void setListAdapter(ListAdapter adapter) {
        ListView lv = getListView();
        if (lv != null) {
            lv.setAdapter(adapter);
        }
    }

    private void setListItemChecked(int position, boolean value) {
        ListView lv = getListView();
        if (lv != null) {
            lv.setItemChecked(position, value);
        }
    }
    /**
     * Assumes any adapter on the list is a BaseAdapter.
     */
    private void notifyListDataSetChanged() {
        if(getListAdapter() != null){
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }
    private boolean hasListTextFilter() {
        ListView lv = getListView();
        return lv != null ? lv.hasTextFilter() : false;
    }
    private CharSequence getListTextFilter() {
        ListView lv = getListView();
        return lv != null ? lv.getTextFilter(): null;
    }
    private ListAdapter getGridAdapter() {
        GridView gv = (GridView)mRootView.findViewById(R.id.MediaCenterGridView);
        return gv != null ? gv.getAdapter() : null;
    }

    private void setGridAdapter(ListAdapter adapter) {
        GridView gv = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);
        if (gv != null) {
            gv.setAdapter(adapter);
        }
    }

    /**
     * Rebuilds the real roots for the current mode. In SD-card mode, if no storage paths are found
     * the list stays empty, so getRealCurrentPath returns null.
     */
    private void resetRootFoldersList(){
        mRootFoldersList.clear();
        switch(mMode){
            case MODE_PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER:
                mRootFoldersList.add(SystemConfig.getDownloadPath(mActivity));
                break;
            case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:
                QCL_StorageHelper.determineStorageOptions(mActivity.getApplicationContext());
                if(QCL_StorageHelper.getPaths() == null){
                    return;
                }
                for(int i=0;i<QCL_StorageHelper.getPaths().length;i++){
                    mRootFoldersList.add(QCL_StorageHelper.getPaths()[i]);
                }
                break;
        }
    }
    /**
     * Maps the display path to a real path, and returns null when the list is empty or in SD-card
     * mode at the root.
     */
    private String getRealCurrentPath(){
        if (mRootFoldersList.size() <= 0) {
            return null;
        }

        switch(mMode){
            case MODE_PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER:
                if (mCurrentPath != null && mCurrentPath.length() > 0) {
                    // The "/<root>" prefix is swapped for the real download folder, for example
                    // "/<root>/a" with root "/x/dl" gives "/x/dl/a".
                    return mRootFoldersList.get(0) + mCurrentPath.substring(("/" + mRootPathName).length());
                } else {
                    return mRootFoldersList.get(0);
                }
            case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:
                if (mCurrentPath != null && mCurrentPath.length() > 0) {
                    if (!mCurrentPath.equals("/" + mRootPathName)) {
                        // Matches the segment after the root against the last name of each storage
                        // path. With storage "/mnt/ext", "/<root>/ext/a" maps to "/mnt/ext/a".
                        // Checking for a trailing "/" keeps "/<root>/ext2" from matching "ext".
                        // The non-empty root list means getPaths was non-null when it was built.
                        for(int i=0;i<QCL_StorageHelper.getPaths().length; i++){
                            String path = QCL_StorageHelper.getPaths()[i];
                            String baseFolderName = "/" + mRootPathName + path.substring(path.lastIndexOf("/"));
                            if(mCurrentPath.equals(baseFolderName) || mCurrentPath.startsWith(baseFolderName + "/")){
                                return path + mCurrentPath.substring(baseFolderName.length());
                            }
                        }
                        // A display path that matches no storage path is reset to the root, so the
                        // next setPath shows the storage list again.
                        mCurrentPath = null;
                        break;
                    }
                } else {
                    return null;
                }
        }
        return null;
    }
    /**
     * Fills the four breadcrumb views from mCurrentPath, and first rewrites a null or empty path
     * to "/<root>". The split result starts with an empty string, so segments start at index 1.
     * When the path is deeper than four segments, the views show the last four. For "/R/a/b", the
     * views show R, a and b, only the first is focusable, and the fourth is invisible, so it keeps
     * its layout space.
     */
    private void setPath() {
        int pathViewID[] = { R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4 };
        if (mCurrentPath == null || mCurrentPath.length() <= 0) {
            mCurrentPath = "/" + mRootPathName;
        }
        String tempCurrentPath = mCurrentPath;
        DebugLog.log("tempCurrentPath = " + tempCurrentPath);
        String pathArrayString[] = tempCurrentPath.split("/");
        TextView pathTextView;
        for (int i = 1; i <= pathViewID.length; i++) {
            pathTextView = (TextView) mRootView.findViewById(pathViewID[i - 1]);
            if (pathArrayString.length > 1 && i < pathArrayString.length) {
                pathTextView.setVisibility(View.VISIBLE);
                if (i < pathArrayString.length - 2) {
                    pathTextView.setFocusable(true);
                } else {
                    pathTextView.setFocusable(false);
                }

                if (pathViewID.length >= pathArrayString.length - 1) {
                    pathTextView.setText(pathArrayString[i]);
                } else {
                    pathTextView.setText(pathArrayString[pathArrayString.length - pathViewID.length + i - 1]);
                }
            } else {
                pathTextView.setVisibility(View.INVISIBLE);
                pathTextView.setFocusable(false);
            }
        }
    }
    private ActionMode mActionMode = null;
    /**
     * Number of selected files; it is shown as the action mode title and controls whether the
     * upload action is visible.
     */
    private int mSelectCount = 0;

    /**
     * Only the two pick modes change currentPickMode; it is set after the list is switched.
     */
    private void changePickMode(PickMode mode){
        switch(mode){
            case MODE_SINGLE_PICK:
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                setListChoiceMode(ListView.CHOICE_MODE_NONE);
                break;
            case MODE_MULTI_PICK:
                mSelectCount = 0;
                // The host activity must be a QBU_Toolbar for the support action mode to start.
                mActionMode = ((QBU_Toolbar) mActivity).startSupportActionMode(mActionModeCallback);
                setListChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                break;
            default:
                return;
        }
        currentPickMode = mode;
    }

    /**
     * Always returns true, so the long press is consumed and no tap event follows. On a file it
     * starts multi-pick with that file already checked and the count at 1; on a folder it only
     * shows a toast.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        IconifiedTextListAdapter la = (IconifiedTextListAdapter) getListAdapter();
        if(la == null)
            return true;
        IconifiedText item = (IconifiedText) la.getItem(position);

        String currentPath = getRealCurrentPath();
        if(currentPath == null){
            currentPath = item.getAbsolutePath();
        }
        File f = new File(currentPath, item.getText());
        if(f.isDirectory()){
            Toast.makeText(mActivity,mActivity.getString(R.string.str_cannot_upload_folder),Toast.LENGTH_SHORT).show();
        }else{
            changePickMode(PickMode.MODE_MULTI_PICK);
            item.setSelected(true);
            setListItemChecked(position, true);
            selectCountChanged(1);
            notifyListDataSetChanged();
        }

        return true;
    }

    /**
     * Has no effect without an open action mode. The title is cleared at zero, and invalidate runs
     * onPrepareActionMode again so the upload action follows the count.
     */
    private void selectCountChanged(int count){
        if(mActionMode == null)
            return;
        mSelectCount = count;
        mActionMode.setTitle(mSelectCount <= 0? null:String.valueOf(mSelectCount));
        mActionMode.invalidate();
    }
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            mode.getMenuInflater().inflate(R.menu.cab_upload_files_list_actions, menu);

            return true;
        }
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Upload is offered only while at least one file is selected.
            int[] itemID = { R.id.action_upload};
            for (int aItemID : itemID) {
                MenuItem item = menu.findItem(aItemID);
                if (item != null) {
                    item.setVisible(mSelectCount > 0);
                }
            }
            return true;
        }
        // Called when the user selects an item of the action mode menu
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_upload:
                    uploadFilesToServer();
                    return true;
                case R.id.action_select_all:
                    IconifiedTextListAdapter la = (IconifiedTextListAdapter) getListAdapter();
                    int count = (la == null) ? 0: la.getCount();
                    // Select all works as a toggle. If any file is unselected, every file is
                    // selected; otherwise every file is cleared. For example, with 3 files and 2
                    // selected, all 3 become selected and the count is 3; pressing again clears
                    // them and the count is 0. Folders are never touched.
                    boolean checked = false;
                    // set select or unselect all
                    IconifiedText it;
                    for (int i = 0; i < count; i++) {
                        it = (IconifiedText)la.getItem(i);
                        if (!it.isDirectory() && !it.isSelected()) {
                            checked = true;
                            break;
                        }
                    }
                    int selected = 0;
                    for (int i = 0; i < count; i++) {
                        it = (IconifiedText)la.getItem(i);
                        if (!it.isDirectory()) {
                            it.setSelected(checked);
                            setListItemChecked(i, checked);
                            if(checked) selected++;
                        }
                    }
                    selectCountChanged(selected);
                    notifyListDataSetChanged();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // A callback for an older action mode must not clear the state of the current one.
            if (mActionMode != mode) {
                return;
            }
            mActionMode = null;

            // if actionMode is finished, clear all checked
            IconifiedTextListAdapter la = (IconifiedTextListAdapter) getListAdapter();
            int count = (la == null)? 0: la.getCount();
            for(int i=0; i<count; i++){
                IconifiedText it = (IconifiedText) la.getItem(i);
                it.setSelected(false);
                setListItemChecked(i, false);
            }
            // When the mode is closed from the toolbar rather than through changePickMode, this
            // returns the list to single pick.
            if(currentPickMode == PickMode.MODE_MULTI_PICK)
                changePickMode(PickMode.MODE_SINGLE_PICK);
        }
    };
}
