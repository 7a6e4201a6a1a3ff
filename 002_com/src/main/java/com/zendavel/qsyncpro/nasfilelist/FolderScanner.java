/*
 * Lists local folders and files for a browsing screen and keeps two paths in step: a display path
 * rooted at "/" plus mRootPathName, which feeds the breadcrumbs, and a real filesystem path, which
 * feeds scanning. refreshList clears the shared entry lists and then fills them in one of two
 * ways. For a virtual root (the pair folders, or storage volumes in SD-card mode) it builds the
 * lists synchronously. Otherwise it starts a DirectoryScanner or DirectoryScannerSearch thread,
 * which posts message 500 to currentHandler, and the handler calls showDirectoryContents.
 * showDirectoryContents flattens the results into directoryEntries, redraws the breadcrumbs and
 * reports to the listener, and every index handed to the listener points into that list. Item
 * clicks, breadcrumb clicks, gotoPath and onBackKeyPressed all move the two paths and then call
 * refreshList. Multi-select runs through a support ActionMode, with selection state held on the
 * entries themselves and in mSelectCount.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.view.ActionMode;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.talraren.filemanager.DirectoryContents;
import org.talraren.filemanager.DirectoryScanner;
import org.talraren.filemanager.DirectoryScannerSearch;
import org.talraren.filemanager.IconifiedText;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class FolderScanner {
    /**
     * Callbacks to the hosting screen; every ArrayList<Integer> passed to it holds indices into
     * directoryEntries at the moment of the call.
     */
    interface IFolderScannerListener {
        void onClickFolder(String realPath);
        void onClickFile(ArrayList<Integer> selectedPosition);
        void onSetListChoiceMode(int choiceMode); // AbsListView.CHOICE_MODE_NONE, AbsListView.CHOICE_MODE_MULTIPLE
        void onSelectFile(ArrayList<Integer> selectedPosition);
        void onSelectAll(boolean isCheckAll);
        void onMultiMoveFile(ArrayList<Integer> selectedPosition);
        void onMultiDeleteFile(ArrayList<Integer> selectedPosition);
        void onFolderScanResult(ArrayList<IconifiedText> iconifiedTexts, String result);
        void onShowFab(boolean isShow);
        void notifyDataSetChanged();
        void onRefreshBreadcrumbs(int tagId, String currentPath);
    }
    /**
     * mMode is compared against these constants to choose the root name, the root folder list and
     * how a display path maps to a real path.
     */
    private static final int MODE_PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER = 0X501;
    private static final int MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER = 0X502;
    private static final int MODE_MULTIPLE_PAIR_FOLDER = 0X503;
    private static final int MODE_MULTIPLE_SEARCH = 0X504;
    private Activity mActivity = null;
    private Context mContext = null;
    private Handler mResultHandler = null;
    private IFolderScannerListener mIFolderScannerListener = null;
    /**
     * Used to look up this server's sync pair folders in FolderSyncPairManager; empty until the
     * Activity constructor sets it.
     */
    private String mServerUniqueId = "";
    /**
     * sort type
     */
    private @DirectoryScanner.SortByType
    int mCompareType = 0x00;
    
    /**
     * sort direction ascending or descending
     */
    private @DirectoryScanner.SortByDirection
    int mCompareDirection = 0x00;
    
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    
    /**
     * Non-null only while the multi-select action bar is showing; onDestroyActionMode clears it.
     */
    private ActionMode mActionMode = null;
    /**
     * Number of selected entries; item clicks raise or lower it by one, select-all sets it to the
     * list size or zero, and each pick-mode change resets it.
     */
    private int mSelectCount = 0;
    /**
     * The scanner currently running, if any. Its cancel flag is set before it is replaced or
     * dropped, and showDirectoryContents nulls it once results arrive.
     */
    private DirectoryScanner mDirectoryScanner = null;
    private String mSdCardPath = "";
    
    private MimeTypes mMimeTypes = null;
    /**
     * Rebuilt by resetRootFoldersList on every refresh; while it is empty, getRealCurrentPath
     * returns null for every mode.
     */
    private List<String> mRootFoldersList = new ArrayList<>();
    /**
     * Display name of the virtual root; each display path begins with "/" plus this name, for
     * example "/Root/Photos" when the name is "Root".
     */
    private String mRootPathName = null;
    private String mCurrentPath = null;
    /**
     * Filesystem path of the folder being shown in pair-folder mode, or null at the virtual root
     * where only the pair folders are listed.
     */
    private String mRealPath = null;
    /**
     * In pair-folder mode an empty value means the pair-folder list must be built. refreshList
     * then sets it to "/" plus mRootPathName so later lookups return mRealPath.
     */
    private String mCustRootPath = "";
    
    private int mMode = MODE_MULTIPLE_PAIR_FOLDER;
    private String mSearchKeyword;
    /**
     * Flat list shown by the view, in the order storage entries, then folders, then files. It is
     * reused across refreshes and only cleared in refreshList.
     */
    private ArrayList<IconifiedText>  directoryEntries = new ArrayList<>();
    private List<IconifiedText>       mListDir     = new ArrayList<>();
    private List<IconifiedText>       mListFile    = new ArrayList<>();
    private List<IconifiedText>       mListSdCard  = new ArrayList<>();
    
    //--- Current directory's settings
    private boolean directoriesOnly = false; //true for directoriesonly picker
    private boolean mWritableOnly = false;
    private boolean mNoMedia  = false;
    private boolean mIsSearchMode = false;  // indicate this mode is in search mode
    /**
     * Display and real paths captured when a search starts. They decide whether refreshList runs
     * the search scanner and what the paths return to when the search ends.
     */
    private String mSearchCurrentPath = "";
    private String mSearchCurrentRealPath = "";
    
    private ImageLoader mImageLoader = null;
    
    private View mRootView = null;
    
    /**
     * Shared options for thumbnails: cached in memory and on disk, downscaled by an integer
     * factor, and decoded as RGB_565, which uses half the bytes per pixel of ARGB_8888.
     */
    DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    private static final int THUMBNAIL_MAX_HEIGHT = 256;
    private static final int THUMBNAIL_MAX_WIDTH = 256;
    
    /**
     * With a plain Context, mActivity stays null, so changePickMode, setPath and
     * showNoSuchTypeFileNoticeLayout do nothing. No image loader is set either, so only the
     * file-type icons appear.
     */
    public FolderScanner(View rootView, Context context, Handler resultHandler, IFolderScannerListener iFolderScannerListener){
        mRootView = rootView;
        mContext = context;
        mActivity = null;
        mResultHandler = resultHandler;
        mIFolderScannerListener = iFolderScannerListener;
        
        init();
    }
    
    /**
     * The activity must be a QBU_Toolbar, because changePickMode casts it to start the action
     * mode. init has already run through the other constructor before the server id and activity
     * are stored.
     */
    public FolderScanner(View rootView, Activity activity, String serverUniqueId, Handler resultHandler,  IFolderScannerListener iFolderScannerListener) {
        this(rootView, activity, resultHandler, iFolderScannerListener);
        mActivity = activity;
        mServerUniqueId = serverUniqueId;
        mImageLoader = getImageLoaderInstance(mContext);
    }
    
    /**
     * Loads the MIME table first, because refreshList and the scanners read mMimeTypes, then fills
     * the root list and picks the root display name for the current mode.
     */
    private void init(){
        getMimeTypes();
        resetRootFoldersList();
        // Pair-folder mode and any unmatched mode share the local-storage name.
        switch (mMode){
            case MODE_PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER:
                mRootPathName = mContext.getString(R.string.localFolder);
                break;
            case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:
                mRootPathName = mContext.getString(R.string.str_sd_card);
                break;
            case MODE_MULTIPLE_PAIR_FOLDER:
            default:
                mRootPathName = mContext.getString(R.string.local_storage);
        }
        getRealCurrentPath();
    }
    
    
    /**
     * Clears both image caches and destroys the loader, stops any scan, drops the entry list and
     * closes the action bar if one is open.
     */
    public void release() {
        
        if(mImageLoader != null && mImageLoader.isInited()){
            mImageLoader.clearMemoryCache();
            mImageLoader.clearDiscCache();
            mImageLoader.destroy();
            CommonResource.getImageLoaderInstance(mContext);
            mImageLoader = null;
        }
        
        if(mDirectoryScanner!= null){
            // Only sets the running scanner's cancel flag; the reference is dropped afterwards
            // whether or not a scanner existed.
            mDirectoryScanner.cancel = true;
        }
        mDirectoryScanner = null;
        
        if(null != directoryEntries){
            directoryEntries.clear();
            directoryEntries = null;
        }
        
        if(mActionMode != null) {
            mActionMode.finish();
        }
    }
    
    /**
     * The new order is only applied when refreshList next hands these values to the scanner or to
     * DirectoryScanner.sortList.
     */
    public void setSortList(int compareType, int compareDirection) {
        mCompareType       = compareType;
        mCompareDirection  = compareDirection;
    }
    
    public void setRootFolder(String folderPath) {
        if(folderPath == null) {
            DebugLog.log("folderPath is null");
            return;
        }
        // Keeps everything before the last separator: "/sdcard/Download/" becomes
        // "/sdcard/Download", but "/sdcard/Download" becomes "/sdcard".
        folderPath = FilenameUtils.getFullPathNoEndSeparator(folderPath);
        File f = new File(folderPath);
        // A folder that does not exist blanks both the custom root and the current path, so the
        // next refresh falls back to the default root view.
        if(!f.exists()) {
            // folderPath is not exists
            DebugLog.log("folderPath is not exist");
            mCustRootPath = "";
            mCurrentPath = "";
            return;
        }
        mCustRootPath = folderPath;
        mCurrentPath = mCustRootPath;
    }
    
    /**
     * Records the folder where the search begins. Because mCurrentPath then equals
     * mSearchCurrentPath, the refreshList call starts DirectoryScannerSearch instead of a plain
     * scan.
     */
    public void doSearch(String searchKeyword) {
        mIsSearchMode = true;
        mSearchKeyword = searchKeyword;
        mSearchCurrentPath  = mCurrentPath;
        mSearchCurrentRealPath = getRealCurrentPath(); // get real path of current
        refreshList();
    }
    
    /**
     * Blanks the saved search paths but leaves mCurrentPath and mRealPath as they are.
     * restoreCurrentPathWhenExitSearch reads those saved values, so it must run before this
     * method.
     */
    public void exitSearch() {
        mIsSearchMode = false;
        mSearchCurrentPath = "";
        mSearchCurrentRealPath = "";
        refreshList();
    }
    
    public boolean isInSearchMode() {
        return  mIsSearchMode;
    }
    
    /**
     * Method refreshList.
     */
    @UiThread
    public void refreshList()
    {
        // Without storage permission the method returns early, and the previous entries stay on
        // screen.
        if(!DynamicPermissionManager.getInstance().hasStoragePermission(mContext)) {
            return;
        }

        // Flags a scan still running for an earlier folder to stop before the lists it would feed
        // are cleared.
        if (mDirectoryScanner != null) {
            mDirectoryScanner.cancel = true;
        }
        DebugLog.log("directoryEntries.clear(), mListDir.clear(), mListFile.clear(), mListSdCard.clear()");
        // showDirectoryContents appends to directoryEntries rather than replacing it, so the list
        // must be emptied here or entries would pile up.
        directoryEntries.clear();
        mListDir.clear();
        mListFile.clear();
        mListSdCard.clear();
        // The root list is rebuilt before the path lookup, because getRealCurrentPath returns null
        // whenever that list is empty.
        resetRootFoldersList();
        String realCurrentPath = getRealCurrentPath();
        
        // In SD-card mode with no resolvable path, the storage volumes or the custom root are
        // listed right here on the calling thread, with no scanner.
        if(realCurrentPath == null && mMode == MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER) {
            Drawable folderIcon = mContext.getResources().getDrawable(MultiIconUtil.ICON_FOLDER);
            // read sd card folders or files
            List<IconifiedText> listSdCard = new ArrayList<>();
            List<IconifiedText> listDir = new ArrayList<>();
            List<IconifiedText> listFile = new ArrayList<>();
            if(mCustRootPath == null || mCustRootPath.equals("")) {
                // Each existing storage path becomes a folder entry whose parent is the text
                // before its last "/", for example "/storage/emulated/0" gives
                // "/storage/emulated".
                for(int i=0;QCL_StorageHelper.getPaths() != null && i<QCL_StorageHelper.getPaths().length;i++) {
                    File file = new File(QCL_StorageHelper.getPaths()[i]);
                    if(file.exists()){
                        String currentPath = file.getAbsolutePath();
                        listDir.add(new IconifiedText(file.getName(), "", folderIcon, new Date(file.lastModified()), file.isDirectory()
                                , currentPath.substring(0, currentPath.lastIndexOf("/"))));
                    }
                }
            }else{
                // For a custom root, folders get their absolute path set as the entry path, while
                // files carry their size as a string and a MIME type from the file name.
                File mPathDirectory = new File(mCustRootPath);
                if(mPathDirectory.exists()){
                    String custCurrentPath = mPathDirectory.getAbsolutePath();
                    File files[] = mPathDirectory.listFiles();
                    if(files != null) {
                        for(File file : files) {
                            Drawable fileIcon;
                            String mimeType;
                            String extension;
                            String absolutePath = file.getAbsolutePath();
                            if(file.isDirectory()) {
                                IconifiedText iconifiedText = new IconifiedText(file.getName(), "", folderIcon, new Date(file.lastModified()), file.isDirectory()
                                        , absolutePath.substring(0, absolutePath.lastIndexOf("/")));
                                iconifiedText.setPath(absolutePath);
                                listDir.add(iconifiedText);
                            }else if(file.isFile()) {
                                mimeType = mMimeTypes.getMimeType(file.getName());
                                extension = FilenameUtils.getExtension(file.getName());
                                fileIcon = mContext.getResources().getDrawable(MultiIconUtil.getIconResIdByExtension(extension, ""));
                                IconifiedText iconifiedText = new IconifiedText(file.getAbsolutePath(), file.getName()
                                        , String.valueOf(file.length()), fileIcon, new Date(file.lastModified()), mimeType, file.isDirectory());
                                listFile.add(iconifiedText);
                            }
                        }
                        // The custom root is rewritten to its absolute form only when listFiles
                        // succeeded.
                        mCustRootPath = custCurrentPath;
                    }
                }
            }
            DirectoryContents contents = new DirectoryContents();
            contents.listSdCard = listSdCard;
            contents.listDir    = listDir;
            contents.listFile   = listFile;
            // Folders and files are sorted separately with the stored sort type and direction, and
            // the storage list stays empty.
            DirectoryScanner.sortList(contents.listDir, contents.listFile, this.mCompareType, this.mCompareDirection);
            showDirectoryContents(contents);
            return;
            
        } else if(realCurrentPath == null && mMode == MODE_MULTIPLE_PAIR_FOLDER) { // only for multiple pair folder
            Drawable folderIcon = mContext.getResources().getDrawable(MultiIconUtil.ICON_FOLDER);
            List<IconifiedText> listSdCard = new ArrayList<>();
            List<IconifiedText> listDir = new ArrayList<>();
            List<IconifiedText> listFile = new ArrayList<>();

            // Team-folder pairs are skipped. Each remaining pair becomes a folder entry whose path
            // is its full local path, so clicking it at root can use getPath directly.
            if (!SyncUtils.isStringNotEmpty(mCustRootPath) || isAtRoot()) {
                ArrayList<PairFolderInfo> localList = FolderSyncPairManager.getInstance(mContext).getPairFolderInfoLocalList(mServerUniqueId);
                for (PairFolderInfo pairFolderInfo : localList) {
                    if(pairFolderInfo.isTeamFolder) {
                        continue;
                    }
                    QCL_File f = new QCL_File(mContext, pairFolderInfo.localPath);
                    IconifiedText iconifiedText = new IconifiedText(f.getName(), "", folderIcon, new Date(f.lastModified()),
                            true, f.getPath());
                    listDir.add(iconifiedText);
                }
                // Setting the custom root here makes the next getRealCurrentPath return mRealPath
                // instead of null, so entering a pair folder switches to normal scanning.
                mCustRootPath = "/" + mRootPathName;
            }

            DirectoryContents contents = new DirectoryContents();
            contents.listSdCard = listSdCard;
            contents.listDir = listDir;
            contents.listFile = listFile;
            DirectoryScanner.sortList(contents.listDir, contents.listFile, this.mCompareType, this.mCompareDirection);
            showDirectoryContents(contents);
            return;
        }
        
        // Scan folders. Use thread and message queue for long running tasks.
        // Current means current folder.
        if(mIsSearchMode && SyncUtils.formatDir(mCurrentPath).equals(SyncUtils.formatDir(mSearchCurrentPath))) { // do the search
            File currentDir = null;
            if(realCurrentPath != null) {
                currentDir  = new File(realCurrentPath);
            }
            // The search scanner is stored in mDirectoryScanner, so a later refreshList or
            // onBackKeyPressed can set its cancel flag.
            DirectoryScannerSearch dss = new DirectoryScannerSearch(currentDir, mContext, this.currentHandler, mMimeTypes, "", mWritableOnly, directoriesOnly, mSearchKeyword);
            dss.setFileSizeInNumeric();
            dss.sortList(mCompareType, mCompareDirection);
            mDirectoryScanner = dss;
            DebugLog.log("DirectoryScannerSearch.start()");
            dss.start();
            return;
        }
        
        File currentDir = null;
        if(realCurrentPath != null) {
            currentDir  = new File(realCurrentPath);
        }
        // currentDir is null when no real path resolves; the scanner receives it unchanged.
        mDirectoryScanner = new DirectoryScanner(currentDir, mContext, this.currentHandler, mMimeTypes, "", mWritableOnly, directoriesOnly);
        // Size format and sort order are set before start so the thread uses them for this scan.
        mDirectoryScanner.setFileSizeInNumeric();
        mDirectoryScanner.sortList(mCompareType, mCompareDirection);
        
        
        DebugLog.log("mDirectoryScanner.start()");
        mDirectoryScanner.start(); // start will trigger the run of mDirectoryScanner send a message to currentHandler and showDirectoryContents.
    }
    
    /**
     * Returns true when it moved up a level and false when there is no level left, so the caller
     * can handle Back itself. It first stops any scan and leaves multi-pick.
     */
    public boolean onBackKeyPressed() {
        if (mDirectoryScanner != null) {
            mDirectoryScanner.cancel = true;
            mDirectoryScanner = null;
        }
        
        if(currentPickMode != PickMode.MODE_SINGLE_PICK){
            changePickMode(PickMode.MODE_SINGLE_PICK);
        }
        if(mMode == MODE_MULTIPLE_PAIR_FOLDER) {
            if (SyncUtils.isStringNotEmpty(mCurrentPath)) {
                // Drops the last display segment, for example "/Root/A/B" becomes "/Root/A". At
                // "/Root" the result is empty and the method returns false, leaving mCurrentPath
                // empty until the next display resets it.
                mCurrentPath = mCurrentPath.substring(0, mCurrentPath.lastIndexOf("/"));
            }
            if (!SyncUtils.isStringNotEmpty(mCurrentPath)) {
                return false;
            } else if (isAtRoot()) {
                mCustRootPath = "";
                mRealPath = null;
                refreshList();
                mIFolderScannerListener.onClickFolder("");
                return true;
            } else {
                if (SyncUtils.isStringNotEmpty(mRealPath)) {
                    // Trims the real path in step with the display path, for example
                    // "/storage/x/A/B" becomes "/storage/x/A".
                    mRealPath = mRealPath.substring(0, mRealPath.lastIndexOf("/"));
                }
                // search mode back to current folder
                if(SyncUtils.formatDir(mCurrentPath).equals(SyncUtils.formatDir(mSearchCurrentPath))) {
                    mRealPath = mSearchCurrentRealPath;
                }
                refreshList();
                mIFolderScannerListener.onClickFolder(mRealPath);
                return true;
            }
        }else if(mCurrentPath != null && mCurrentPath.length() > 0 && !isAtRoot()) {
            mCurrentPath = mCurrentPath.substring(0, mCurrentPath.lastIndexOf("/"));
            mRealPath = mRealPath.substring(0, mRealPath.lastIndexOf("/"));
            refreshList();
            return true;
        }
        return false;
    }
    
    public boolean isMultiSelectMode(){
        return currentPickMode == PickMode.MODE_MULTI_PICK;
    }

    public void leaveMultiSelectMode(){
        changePickMode(PickMode.MODE_SINGLE_PICK);
    }
    
    /**
     * A long press toggles between single and multi pick.
     */
    private void pickModeClickProcess(){
        switch (currentPickMode){
            case MODE_SINGLE_PICK:
                changePickMode(PickMode.MODE_MULTI_PICK);
                break;
            case MODE_MULTI_PICK:
                changePickMode(PickMode.MODE_SINGLE_PICK);
                break;
        }
    }
    
    /**
     * Does nothing without an Activity, because the action bar needs one. currentPickMode is
     * assigned at the end for both modes, but for multi pick it is also set earlier.
     */
    private void changePickMode(PickMode pickMode){
        if (mActivity == null) {
            return;
        }
        switch (pickMode){
            case MODE_SINGLE_PICK:
                if(mActionMode != null){
                    mActionMode.finish();
                    
                }
                // Selection flags are cleared only when the count says something is selected, and
                // the count is then reset to zero.
                if(directoryEntries != null && mSelectCount > 0) {
                    for(IconifiedText item : directoryEntries){
                        item.setSelected(false);
                    }
                    mSelectCount = 0;
                }
                mIFolderScannerListener.onSetListChoiceMode(AbsListView.CHOICE_MODE_NONE);
                break;
            case MODE_MULTI_PICK:
                mSelectCount = 0;
                // Set before the action mode starts, so the callback's isMultiSelectMode check
                // already reports multi pick while the menu is prepared.
                currentPickMode = pickMode;
                mActionMode = ((QBU_Toolbar)mActivity).startSupportActionMode(mMultiSelectModeCallback);
                mIFolderScannerListener.onSetListChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                break;
            default:
                return;
        }
        currentPickMode = pickMode;
    }
    
    /**
     * Drives the multi-select action bar; the menu is inflated once and then re-prepared whenever
     * selectCountChanged calls invalidate.
     */
    private ActionMode.Callback mMultiSelectModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.activity_foldersync_actions, menu);
            return true;
        }
        
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Outside multi pick the inflated menu is left unchanged.
            if(!isMultiSelectMode()){
                return true;
            }
            // Delete and move are shown only while at least one entry is selected.
            int invisibleItems[] = new int[]{
                    R.id.action_delete,
                    R.id.action_move,
            };
            
            for(int item : invisibleItems){
                MenuItem it = menu.findItem(item);
                if(it != null){
                    it.setVisible(mSelectCount > 0);
                }
            }
            return true;
        }
        
        // Move and delete collect the indices of selected entries in list order and pass them to
        // the listener, leaving the action bar open. Select-all and unknown items are handled
        // below.
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            int count = 0;
            ArrayList<Integer> selectedPositions;
            int id = menuItem.getItemId();
            if (id != R.id.action_delete) {
                if (id == R.id.action_move) {
                    selectedPositions = new ArrayList<>();
                    for(IconifiedText item : directoryEntries) {
                        if(item.isSelected()) {
                            selectedPositions.add(count);
                        }
                        count++;
                    }
                    mIFolderScannerListener.onMultiMoveFile(selectedPositions);
                } else if (id == R.id.action_select_all) {
                    if (directoryEntries != null && !directoryEntries.isEmpty()) {
                        // Select-all toggles. If any entry is unselected, all are selected and the
                        // count becomes the list size; otherwise all are cleared and the count
                        // becomes zero. With 5 entries and 3 selected, the first press gives 5 and
                        // the next gives 0.
                        boolean isCheckAll = false;
                        for (IconifiedText item : directoryEntries) {
                            if (!item.isSelected()) {
                                isCheckAll = true;
                                break;
                            }
                        }
                        for (IconifiedText item : directoryEntries) {
                            item.setSelected(isCheckAll);
                            if (isCheckAll)
                                count++;
                        }
                        mSelectCount = count;
                        selectCountChanged(mSelectCount);
                        mIFolderScannerListener.onSelectAll(isCheckAll);
                        return true;
                    }
                    // An empty or missing list returns false so the press is not consumed.
                    return false;

                } else {
                    return false;
                }
            } else {
                selectedPositions = new ArrayList<>();
                for(IconifiedText item : directoryEntries) {
                    if(item.isSelected()) {
                        selectedPositions.add(count);
                    }
                    count++;
                }
                mIFolderScannerListener.onMultiDeleteFile(selectedPositions);
            }
            return true;
        }
        
        // Ignores the end of an action mode that is no longer the current one. Otherwise it drops
        // the reference first, so changePickMode does not finish the mode again, and returns to
        // single pick if still in multi pick.
        @Override public void onDestroyActionMode(ActionMode mode) {
            if(mActionMode != mode) {
                return;
            }
            mActionMode = null;
            if(currentPickMode == PickMode.MODE_MULTI_PICK){
                changePickMode(PickMode.MODE_SINGLE_PICK);
            }
        }
    };
    public enum PickMode{
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK,
    }
    
    /**
     * Parses the bundled MIME-type XML into mMimeTypes, turns either parse failure into an
     * unchecked exception, and closes the parser in every case.
     */
    private void getMimeTypes()
    {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = mContext.getResources().getXml(R.xml.mimetypes);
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
     * Maps the display path to a filesystem path for the current mode and returns null when none
     * applies. In pair-folder mode it returns mRealPath unless the custom root is empty.
     */
    private String getRealCurrentPath(){
        if(mRootFoldersList.size() <= 0) {
            return null;
        }
        
        switch (mMode) {
            case MODE_MULTIPLE_PAIR_FOLDER:
                if (mCustRootPath == null || mCustRootPath.equals("")) {
                    return null;
                }
                return mRealPath;
                
            case MODE_PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER:
                if(mCurrentPath != null && mCurrentPath.length() > 0 ) {
                    // Download mode swaps the root segment for the download folder, so "/Root/Sub"
                    // becomes the download path followed by "/Sub"; with no display path the
                    // download folder itself is returned.
                    return mCurrentPath.replace("/" + mRootPathName, mRootFoldersList.get(0));
                }
                return mRootFoldersList.get(0);
                
            case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:
                if(mCurrentPath != null && mCurrentPath.length() > 0 && !mCurrentPath.equals("/" + mRootPathName)) {
                    if(mCustRootPath == null || mCustRootPath.equals("")) {
                        // Without a custom root, each storage path supplies a base made from "/"
                        // plus the root name plus its last segment. For example "/storage/ABCD"
                        // gives "/Root/ABCD", so "/Root/ABCD/Music" maps to "/storage/ABCD/Music".
                        int length = QCL_StorageHelper.getPaths().length;
                        for(int i=0;i<length;i++) {
                            String storagePath = QCL_StorageHelper.getPaths()[i];
                            String baseFolderName = "/" + mRootPathName + storagePath.substring(storagePath.lastIndexOf("/"));

                            String basePath = baseFolderName;
                            if((mCurrentPath.equals(basePath) || mCurrentPath.startsWith(basePath + "/"))) {
                                return mCurrentPath.replace(basePath, storagePath);
                            }
                        }
                    }else {
                        // With a custom root, the "/Root" prefix is replaced by the custom root
                        // folder.
                        String baseFolderPath = mCustRootPath;
                        String basePath = "/" + mRootPathName;
                        if((mCurrentPath.equals(basePath) || mCurrentPath.startsWith(basePath + "/"))) {
                            return mCurrentPath.replace(basePath, baseFolderPath);
                        }
                    }
                    // A display path that matches no base is cleared, and the method falls through
                    // to return null.
                    mCurrentPath = null;
                }else {
                    return null;
                }
                
        }
        
        return null;
    }
    
    /**
     * Returns the name SyncUtils.getParentFolderName derives from the real path, or an empty
     * string when no real path resolves.
     */
    protected String getCurrentFolderDisplayName() {
        String realCurrentPath = getRealCurrentPath();
        if(SyncUtils.isStringNotEmpty(realCurrentPath)) {
            return SyncUtils.getParentFolderName(realCurrentPath);
        }
            
        return "";
    }
    
    /**
     * Fills the root list for the current mode: the download folder, this server's local pair
     * paths, or the custom root, else every storage path. A null pair list leaves it empty.
     */
    private void resetRootFoldersList () {
        mRootFoldersList.clear();
        switch (mMode){
            case MODE_PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER:
                mRootFoldersList.add(SystemConfig.getDownloadPath(mContext));
                break;
            case MODE_MULTIPLE_PAIR_FOLDER:
                ArrayList<String> folderList = FolderSyncPairManager.getInstance(mActivity).getPairFolderLocalList(mServerUniqueId);
                    if(folderList == null)
                        break;
                for(String string : folderList) {
                    mRootFoldersList.add(string);
                }
                break;
            case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:
                if(mCustRootPath != null && !mCustRootPath.equals("")) {
                    mRootFoldersList.add(mCustRootPath);
                    break;
                }
                QCL_StorageHelper.determineStorageOptions(mContext);
                if(QCL_StorageHelper.getPaths() == null)
                    break;
                
                for(int i=0;i<QCL_StorageHelper.getPaths().length;i++) {
                    mRootFoldersList.add(QCL_StorageHelper.getPaths()[i]);
                }
                break;
        }
    }
    // Show the current folder in the list.
    private void showDirectoryContents(DirectoryContents contents) {
        mDirectoryScanner = null;

        if(contents.listDir != null) {
            DebugLog.log("contents.listDir.size(): "+contents.listDir.size());
        }

        mListSdCard = contents.listSdCard;
        mListDir    = contents.listDir;
        mListFile   = contents.listFile;
        mNoMedia    = contents.noMedia;
        int sdCardSize = mListSdCard != null?mListSdCard.size():0;
        int dirSize = mListDir != null?mListDir.size():0;
        int fileSize = mListFile != null?mListFile.size():0;
        // Storage entries, folders and files are appended in that order, and this order fixes the
        // positions the view and listener use.
        directoryEntries.ensureCapacity(sdCardSize + dirSize + fileSize);
        
        addAllElements(directoryEntries, mListSdCard);
        addAllElements(directoryEntries, mListDir);
        addAllElements(directoryEntries, mListFile);
        // An empty display path is reset to the virtual root here, so breadcrumbs and isAtRoot
        // have a value after a Back step that emptied it.
        if(mCurrentPath == null || mCurrentPath.length() <= 0){
            mCurrentPath = "/" + mRootPathName;
        }
        String parentPathName = mCurrentPath;
        if(mActivity != null) {
            // The options menu is refreshed only outside search mode, and breadcrumbs and the
            // empty-folder notice need an Activity.
            if(!mIsSearchMode) {
                mActivity.invalidateOptionsMenu();
            }
            setPath();
            showNoSuchTypeFileNoticeLayout();
        }
        mIFolderScannerListener.onShowFab(true);
        // With no entries it returns before onFolderScanResult, so the listener gets no result for
        // an empty folder apart from the FAB call above.
        if(directoryEntries.size() <= 0){
            return;
        }

        // Builds a summary from the string resources, for example 3 folders and 1 file give "3 "
        // plus the plural folder word, then ", 1 " plus the singular file word.
        String resultString = "";
        if(mListDir.size() > 0)
            resultString = mListDir.size() + " " + mContext.getString((mListDir.size() > 1) ? R.string.folders : R.string.folder);
        if(mListFile.size() > 0)
            resultString += (resultString.length() > 0 ? ", " : "") +  mListFile.size() + " " + mContext.getString((mListFile.size() > 1) ? R.string.files : R.string.file);

        mIFolderScannerListener.onFolderScanResult(directoryEntries, resultString);
        
    }
    
    /**
     * Rewrites each item's time through QCL_HelperUtil using the pattern, then appends it. An
     * exception stops that list's copy, so later items are left out, and a null list adds nothing.
     */
    private void addAllElements(List<IconifiedText> listSource, List<IconifiedText> list) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            for(IconifiedText it : list){
                it.setTime(String.valueOf(QCL_HelperUtil.transferDataTimeToTimestamp(format,it.getTime())));
                listSource.add(it);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows the list layout when there are entries and the notice layout when there are none.
     */
    private void showNoSuchTypeFileNoticeLayout() {
        if(mActivity == null)
            return;
        mRootView.findViewById(R.id.MediaCenterListLayout).setVisibility(directoryEntries.size() > 0?View.VISIBLE:View.GONE);
        mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(directoryEntries.size() <= 0?View.VISIBLE:View.GONE);
    }
    
    /**
     * Fills the four breadcrumb TextViews from mCurrentPath on the UI thread, storing on each view
     * the display and real paths it leads to for pathEvent.
     */
    private void setPath(){
        if(mActivity == null){
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // The activity may be destroyed by the time the posted runnable runs.
                if(mActivity == null || mActivity.isDestroyed()){
                    return;
                }
                int[] pathViewIds = new int[]{ R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4 };
                TextView path;
                final int MAX_PATH = pathViewIds.length;
                
                if (mCurrentPath == null || mCurrentPath.length() <= 0) {
                    mCurrentPath = "/" + mRootPathName;
                }
                String currentPath = mCurrentPath;
                DebugLog.log("tempCurrentPath = " + currentPath);
                // A leading slash makes nodes[0] empty, so "/Root/A/B" splits into 4 nodes and
                // views 1 to 3 show Root, A and B while view 4 is hidden.
                String nodes[] = currentPath.split("/");
                
                for (int i = 1; i <= pathViewIds.length; i++) {
                    path = (TextView) mRootView.findViewById(pathViewIds[i - 1]);
                    if (nodes.length > 1 && i < nodes.length) {
                        path.setVisibility(View.VISIBLE);
                        // Only views at least two levels above the last node are focusable; for
                        // "/Root/A/B" that is just the first.
                        if (i < nodes.length - 2) {
                            path.setFocusable(true);
                        } else {
                            path.setFocusable(false);
                        }
                        // Short paths show nodes from the start, with the first view tagged as the
                        // root. Deeper paths show the last four nodes with tag 0, so
                        // "/Root/A/B/C/D" shows A, B, C, D.
                        if (pathViewIds.length >= nodes.length - 1) {
                            path.setText(nodes[i]);
                            if (i == 1) {
                                path.setTag(R.id.RootPath);
                            }
                        } else {
                            path.setText(nodes[nodes.length - pathViewIds.length + i - 1]);
                            path.setTag(0);
                        }
                        // Counts how many levels each view sits above the current folder: 2, 1, 0
                        // for "/Root/A/B", and 3, 2, 1, 0 for "/Root/A/B/C/D". Both stored paths
                        // are climbed that many levels.
                        int offsetPathIndex = nodes.length <= MAX_PATH + 1 ? nodes.length - 1 - i : MAX_PATH - i;
                        path.setTag(("currentPath").hashCode(), getParentNthFolder(mCurrentPath, offsetPathIndex, true));
                        path.setTag(("realPath").hashCode(), getParentNthFolder(mRealPath, offsetPathIndex, true));
                        path.setOnClickListener(pathEvent);
                    } else {
                        path.setVisibility(View.INVISIBLE);
                        path.setFocusable(false);
                    }
                }
                mIFolderScannerListener.onRefreshBreadcrumbs(-1, mCurrentPath);
            }
        });
    }
    
    /**
     * Single-pick click handler. At the virtual root or in search results the entry already
     * carries its full path; otherwise the name is joined to the real path, for example
     * "/storage/x/Photos/" plus "a.jpg".
     */
    public AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
            if (directoryEntries == null || directoryEntries.isEmpty()){
                return;
            }
            IconifiedText selectedItem = directoryEntries.get(position);
            String pathName = null;
            if(mCurrentPath != null && isAtRoot()) {
                pathName = selectedItem.getPath();
            }else if(isInSearchMode()) {
                pathName = selectedItem.getPath();
            }else {
                pathName = formatDir(mRealPath) + selectedItem.getText();
            }

            // A vanished entry shows an error dialog and changes nothing.
            if (!new QCL_File(mContext, pathName).exists()) {
                QBU_DialogManagerV2.showMessageDialog(mContext, mContext.getString(R.string.error), mContext.getString(R.string.str_there_was_an_error_loading_the_current_folder));
                return;
            }
            
            // select and notify for a file, notify the folder after entering it
            if(!gotoPath(selectedItem.getPath(), selectedItem.getText(), pathName, null)) {
                selectedItem.setSelected(true);
                notifyClickItemPosition();
            }else {
                mIFolderScannerListener.onClickFolder(pathName);
            }
        }
    };
    /**
     * Long press toggles pick mode, except when the display path is null or at most one character
     * long.
     */
    public QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickListener = new QBU_FolderViewListener.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(int position, Object o) {
            if (mCurrentPath == null || mCurrentPath.length() <= 1) {
                return;
            }
            pickModeClickProcess();
        }
    };
    /**
     * Multi-pick click handler. The id argument carries the new checked state, 1 for checked, and
     * the count moves by one in the matching direction before all selected indices are reported.
     */
    public AdapterView.OnItemClickListener onMultiSelectModeItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick( AdapterView<?> parent, View view, int position, long id) {

            if (directoryEntries == null || directoryEntries.isEmpty()) {
                    return;
                }
            IconifiedText selectedItem = directoryEntries.get(position);
            if (null != selectedItem) {
                selectedItem.setSelected(id == 1);
                int addValue = selectedItem.isSelected() ? 1 : -1;
                mSelectCount += addValue;
                selectCountChanged(mSelectCount);
            }
            notifySelectedItemPosition();
        }
    };
    
    /**
     * Without an action bar the count is left unchanged. Otherwise the title shows the count, or
     * no title at zero, and invalidate re-runs onPrepareActionMode to show or hide delete and
     * move.
     */
    private void selectCountChanged(int selectCount) {
        if(mActionMode == null) {
            return;
        }
        mSelectCount = selectCount;
        mActionMode.setTitle(mSelectCount <= 0 ? null : String.valueOf(mSelectCount));
        mActionMode.invalidate();
    }
    
    /**
     * Breadcrumb click: leaves multi pick, then moves to the paths setPath stored on the view.
     */
    private View.OnClickListener pathEvent = new View.OnClickListener() {
        
        @Override
        public void onClick( View view) {
            if(currentPickMode != null){
                changePickMode(PickMode.MODE_SINGLE_PICK);
            }
            String currentPath = (String) view.getTag(("currentPath").hashCode());
            String realPath = (String) view.getTag(("realPath").hashCode());
            
            int tag = view.getTag() == null ? 0 : (Integer)view.getTag();
            // The root breadcrumb clears the custom root and real path, so refreshList rebuilds
            // the pair-folder list.
            if(tag == R.id.RootPath) {
                mCustRootPath = "";
                mCurrentPath = currentPath;
                mRealPath = null;
                refreshList();
            }else {
                mCurrentPath = currentPath;
                mRealPath = realPath;
                refreshList();
            }
            mIFolderScannerListener.onRefreshBreadcrumbs(tag, mCurrentPath);
        }
    };

    public QBU_FolderViewListener.OnImageLoadingListener mOnImageLoadingListener = new QBU_FolderViewListener.OnImageLoadingListener() {
        /**
         * QBU_FolderViewListener onImageLoadingRequest()
         *
         * @param position index of items
         * @param imageView image view
         * @param objectData item data
         */
        public void onImageLoadingRequest(int position, ImageView imageView, Object objectData) {
            if (directoryEntries == null || directoryEntries.isEmpty()) {
                return;
            }

            try {
                final int indexCount = directoryEntries.size();
                if (position >= 0 && position < indexCount) {
                    IconifiedText selectedItem = directoryEntries.get(position);
                    if (!selectedItem.isDirectory()) {
                        // load thumbnails
                        imageView.setMaxHeight(THUMBNAIL_MAX_HEIGHT);
                        imageView.setMaxWidth(THUMBNAIL_MAX_WIDTH);
                        imageView.setImageDrawable(selectedItem.getIcon());
                        if (mImageLoader != null) {
                            String uri = "file://" + selectedItem.getPath();
                            mImageLoader.displayImage(uri, imageView, mImageOptions);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Formats the folder as a directory path, applies SyncUtils.getParentFolderDir level times
     * (level 0 keeps the folder itself), and strips the trailing separator when asked.
     */
    private String getParentNthFolder(String folder, int level, boolean noEndSeparator) {
        String currentPath = SyncUtils.formatDir(folder);
        
        for (int i = 0; i < level; i++) {
            currentPath = SyncUtils.getParentFolderDir(currentPath);
            if( currentPath.equals("/")) {
                currentPath = "/";
            }
        }
        if(noEndSeparator) {
            currentPath = SyncUtils.formatDirNoEndSeparator(currentPath);
        }
        return currentPath;
    }
    
    /**
     * True only for an exact match with "/" plus the root name, so a trailing slash or any
     * subfolder gives false.
     */
    protected boolean isAtRoot()
    {
        if(mCurrentPath == null)
            return false;
        if(mCurrentPath.equals("/" + mRootPathName))
            return true;
        return false;
    }
    
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds this object, which must have one. Scanner threads post here to reach that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler currentHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            switch(message.what)
            {
                case 500: // directory contents updated
                    showDirectoryContents((DirectoryContents)message.obj);
                    break;
                case 502: // contents refreshed
                    mIFolderScannerListener.notifyDataSetChanged();
                    break;
            }
            // Send message to parent.
            if(mResultHandler != null) {
                mResultHandler.handleMessage(message);
            }
        }
    };
    
    /**
     * Reports indices of selected entries to onSelectFile. In single pick each reported entry is
     * unselected again; with no entries nothing is reported.
     */
    private void notifySelectedItemPosition() {
        ArrayList<Integer> selectedPositions = new ArrayList<>();
        if(directoryEntries == null || directoryEntries.isEmpty()) {
            return;
        }
        int count = 0;
        for(IconifiedText item : directoryEntries) {
            if(item.isSelected()) {
                selectedPositions.add(count);
                if(currentPickMode == PickMode.MODE_SINGLE_PICK){
                    item.setSelected(false);
                }
            }
            count++;
        }
        mIFolderScannerListener.onSelectFile(selectedPositions);
    }

    /**
     * Same collection as notifySelectedItemPosition but reported through onClickFile; it follows a
     * single-pick file click.
     */
    private void notifyClickItemPosition() {
        ArrayList<Integer> selectedPositions = new ArrayList<>();
        if(directoryEntries == null || directoryEntries.isEmpty()) {
            return;
        }
        int count = 0;
        for(IconifiedText item : directoryEntries) {
            if(item.isSelected()) {
                selectedPositions.add(count);
                if(currentPickMode == PickMode.MODE_SINGLE_PICK){
                    item.setSelected(false);
                }
            }
            count++;
        }
        mIFolderScannerListener.onClickFile(selectedPositions);
    }

    private ImageLoader getImageLoaderInstance(Context context) {
        return CommonResource.getImageLoaderInstance(context);
    }
    
    /**
     * Guarantees a trailing slash so a name can be appended; a null or empty directory yields "",
     * leaving only the bare name.
     */
    private String formatDir(String dir){
        if (dir == null || dir.isEmpty()) {
            return "";
        }
        else if (dir.charAt(dir.length() - 1) != '/') {
            dir += "/";
        }
        return dir;
    }

    String getRealPath() {
        return this.mRealPath;
    }
    String getCurrentPath(){
        return this.mCurrentPath;
    }

    String getSearchCurrentPath() {
        return this.mSearchCurrentPath;
    }

    /**
     * Puts both paths back to where the search began; call it before exitSearch, which blanks the
     * saved values.
     */
    void restoreCurrentPathWhenExitSearch() {
        this.mCurrentPath = mSearchCurrentPath;
        mRealPath = mSearchCurrentRealPath;
    }
    
    /**
     * Returns true when the target is a folder, after moving into it and refreshing, and false for
     * a file or a missing path. Two empty strings jump to the top root and return true.
     */
    protected boolean gotoPath(String currentPath, String folderName, String folderPath, String rootParentPath) {
        boolean result = true;
        if(currentPath.isEmpty() && folderName.isEmpty()){
            gotoTopRoot();
        }else{
            String realCurrentPath = getRealCurrentPath();
            String mCurrentPathSrc  = SyncUtils.formatDirNoEndSeparator(realCurrentPath == null ? currentPath: realCurrentPath);
            File f;
            // Pair-folder mode checks the entry's own path, falling back to the current real path
            // when that is empty. Other modes look for folderName inside the current real path.
            if(mMode == MODE_MULTIPLE_PAIR_FOLDER){
                if(!SyncUtils.isStringNotEmpty(currentPath)) { // for root view
                    currentPath = mCurrentPathSrc;
                }
                f = new File(currentPath);
            }else {
                f = new File(mCurrentPathSrc, folderName);
            }
            result = f.isDirectory();
            if (!f.exists())
                return false;
            
            
            if (f.isDirectory()) {
                // The real path is replaced only when a folder path is supplied. The display path
                // gains folderName, or is rebuilt as the root plus rootParentPath, with double
                // slashes collapsed: "/Root" plus "/" plus "/A" becomes "/Root/A".
                if(folderPath != null)
                    mRealPath = folderPath;
                if(rootParentPath == null)
                    mCurrentPath = mCurrentPath + "/" + folderName;
                else
                    mCurrentPath = "/"+mRootPathName+rootParentPath;
                mCurrentPath = SyncUtils.replaceDoubleSlashToSingle(mCurrentPath);
                refreshList();
            }
        }
        return result;
    }
    /**
     * Resets to the virtual root the same way the root breadcrumb does, so refreshList lists the
     * pair folders again.
     */
    private void gotoTopRoot() {
        mRealPath = null;
        mCustRootPath = "";
        mCurrentPath = "/"+mRootPathName;
        refreshList();
    }
}
