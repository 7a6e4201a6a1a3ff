package com.zendavel.qsyncpro.nasfilelist;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.controller.FileController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import java.util.ArrayList;
import java.util.LinkedList;

public class NasFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {
    private boolean FilterList;
    private TextView mNumberofFiles = null;
    private LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<>();
    private boolean refreshFlag = false;
    private boolean mAtSearchResult = false;
    private String filter_key = "";
    /**
     * These paging values are static, so every instance of this fragment shares them.
     */
    public static int showStart = 0;
    public static int showCount = 500;
    public static int totalItem = 0;
    private int mFileCount = 0;
    public Handler serverRequestFailedHandler;
    public Handler noNetworkHandler;
    private ListController.OnFileListInFolderErrorListener mOnFileListInFolderErrorListener;
    private View.OnClickListener moreEvent;
    public interface doBackgroundOperation {
        public abstract void invoke();
    }

    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        private String mCurrentPath = "";


        private boolean mDoListInBackground = false;
        private ArrayList<FileItem> mTaskFileList = null;
        private boolean mListDataFromCache = false;
        private boolean mNeedRefreshTransIcon = false;
        private int mOPType = 0;
        private QBW_CommandResultController mCommandResult = new QBW_CommandResultController();
        private class doListItemsInCurrentPath implements doBackgroundOperation{
            @Override
            public void invoke(){
                mCommandResult.reset();
                QCL_Server server = ((IServer)mActivity).getServer();
                // Cached list data of the current folder, empty when nothing is cached
                String serverHostURL;
                // The share root ("/" or an empty path) is cached under the key "root", and any
                // other folder under its own path.
                if (!mCurrentPath.equals("/") && !mCurrentPath.equals("")) {
                    serverHostURL = FileController.read(server, mCurrentPath, mActivity);
                } else {
                    serverHostURL = FileController.read(server, "root", mActivity);
                }
                String filePath = mCurrentPath;
                SharedPreferences mPreference = mActivity.getSharedPreferences("qsync_preferences", 0);
                int sortingType = mPreference.getInt("file_list_sorting_type", 0);
                int direction = mPreference.getInt("file_list_sorting_direction", 0);
                boolean isConnected = QCL_NetworkCheck.networkIsAvailable(getActivity());
                if(isConnected) {
                    // A search result replaces the folder listing. The filter flag and key are
                    // cleared so that the next run lists the folder normally.
                    if(FilterList){
                        mTaskFileList = ListController.search(session, mActivity, CommonResource.getCurrentFolderPath(), CommonResource.getCurrentFolderDisplayPath(), filter_key, sortingType, direction, mCommandResult);
                        FilterList = false;
                        filter_key = "";
                        mAtSearchResult = true;
                        mDoListInBackground = false;
                    } else {
                        mAtSearchResult = false;
                        if (serverHostURL.toString().equals("")) {
                            parseDataFromNas(filePath, sortingType, direction);
                        } else {
                            parseListDataFromCache(serverHostURL, filePath, mPreference);
                            // When the cache parses to an empty list, the folder is fetched from
                            // the NAS instead. A null parse result gets no such fallback.
                            if (mTaskFileList!=null && mTaskFileList.size() == 0){
                                parseDataFromNas(filePath, sortingType, direction);
                            } else if (refreshFlag){
                                mDoListInBackground = true;
                            }
                        }
                    }
                } else {
                    mAtSearchResult = false;
                    // Any pending message is removed first, so repeated offline runs leave at most
                    // one no-network message, due 1000 ms later.
                    noNetworkHandler.removeMessages(0);
                    noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                    // Offline with nothing cached, the result is null rather than an empty list.
                    if (serverHostURL.toString().equals("")) {
                        mTaskFileList = null;
                    } else {
                        parseListDataFromCache(serverHostURL, filePath, mPreference);
                    }
                }
                // The transfer icons are refreshed only when no background listing is still due.
                // Otherwise the later listing refreshes them.
                mNeedRefreshTransIcon = !mDoListInBackground;
            }
            private void parseDataFromNas(String filePath, int sortingType, int direction) {
                // An empty folder stack means the view is at the share root, which is listed by
                // share folders instead of by path.
                if (mLinkedCurrentFolderPath.size() > 0) {
                    // Only the first page is fetched here: start 0, up to showCount items. Later
                    // pages come from BackgroundGetMoreFileTask.
                    mTaskFileList = ListController.getFileListInFolder(mActivity, session, filePath,
                            CommonResource.getCurrentFolderDisplayPath(), 0, showCount, new long[]{0}, serverRequestFailedHandler, true, sortingType, direction, mOnFileListInFolderErrorListener, mCommandResult);
                } else {
                    mTaskFileList = ListController.getShareRootFolderList(session, mActivity, serverRequestFailedHandler, true);
                }
                mListDataFromCache = false;
                mDoListInBackground = false;
                // A fresh NAS listing satisfies any pending refresh request.
                refreshFlag = false;
            }

            private void parseListDataFromCache(String serverHostURL, String filePath, SharedPreferences mPreference){
                boolean isShowHiddenFile = mPreference.getBoolean("show_hidden_files", false);
                int isHiddenFile;
                if (isShowHiddenFile)
                    isHiddenFile = 1;
                else
                    isHiddenFile=0;
                 // Root cache data has its own format and is combined with the paired syncing
                 // folder state. Deeper folders are parsed with the hidden-file setting.
                 if (mLinkedCurrentFolderPath.size() == 0) {
                     ArrayList<FileItem> list = ListController.JSONParser.parseFileListRoot(serverHostURL);
                     mTaskFileList = ListController.getPairedSyncingFolderList(mActivity, mServer, list, true);
                 } else {
                     mTaskFileList = CacheParse.parse(serverHostURL, isHiddenFile, filePath, CommonResource.getCurrentFolderDisplayPath(), session);
                }
                 // The total becomes 0 when parsing gave no list.
                 setTotal(mTaskFileList!=null?mTaskFileList.size():0);
                 mListDataFromCache = true;
                 // When we obtain list data from cache, we have to check qsync_sid for toGo folder.
                 if((filePath.equals("/") || filePath.equals("")) && session.isToGoBox() && session.getQsyncSid() != null && session.getQsyncSid().length() > 0){
                     AuthController authController = new AuthController(mActivity);
                     authController.verifyQsyncSid(session, new QBW_CommandResultController());
                 }
            }
        }

        /**
         * Same branches as the cached listing, but always queries the NAS. When offline, the task
         * list is left unchanged.
         */
        private class doListItemsInCurrentPathNoCache implements doBackgroundOperation{
            @Override
            public void invoke(){
                mCommandResult.reset();
                boolean isConnected = QCL_NetworkCheck.networkIsAvailable(getActivity());
                if(isConnected){
                    // For operation type 4, every "/.Qtf_TeamFolder" segment is removed from the
                    // path before querying.
                    String filePath = mOPType == 4 ? mCurrentPath.replace("/.Qtf_TeamFolder", ""): mCurrentPath;
                    if(FilterList){
                        int sortingType = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_type", 0);
                        int direction = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_direction", 0);
                        mTaskFileList = ListController.search(session, mActivity, CommonResource.getCurrentFolderPath(), CommonResource.getCurrentFolderDisplayPath(), filter_key, sortingType, direction, mCommandResult);
                        FilterList = false;
                        filter_key = "";
                        mAtSearchResult = true;
                        mDoListInBackground = false;
                    }else{
                        mAtSearchResult = false;
                        if (mLinkedCurrentFolderPath.size() > 0) {
                            int sortingType = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_type", 0);
                            int direction = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_direction", 0);
                            mTaskFileList = ListController.getFileListInFolder(mActivity, session, filePath,
                                    CommonResource.getCurrentFolderDisplayPath(), 0, showCount, new long[]{0}, serverRequestFailedHandler, true, sortingType, direction, mOnFileListInFolderErrorListener, mCommandResult);
                        } else {
                            mTaskFileList = ListController.getShareRootFolderList(session, mActivity, serverRequestFailedHandler, true);
                            // The share root list is also kept as the set of paths that search can
                            // start from.
                            CommonResource.setSearchPathList(mTaskFileList);
                        }
                    }
                    mNeedRefreshTransIcon = true;
                }
                else{
                    noNetworkHandler.removeMessages(0);
                    noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }

    }

    /**
     * Loads the next page of the current folder, starting at a given offset, and appends it to
     * mFileList.
     */
    private class BackgroundGetMoreFileTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        private String mCurrentPath = "";
        private ArrayList<FileItem> mTaskFileList = null;
        private int mStart = 0;
        private int mCount = 500;

        public BackgroundGetMoreFileTask(String currentPath, int start){
            this.mCurrentPath = currentPath;
            mStart = start;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The "more" control is disabled while a page loads. onCancelled restores it.
            mNumberofFiles.setText(getString(R.string.loading));
            mNumberofFiles.setOnClickListener(null);
            mNumberofFiles.setFocusable(false);
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... params) {
            if (mLinkedCurrentFolderPath.size() > 0) {
                int sortingType = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_type", 0);
                int direction = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_direction", 0);
                mTaskFileList = ListController.getFileListInFolder(mActivity, session, mCurrentPath,
                        CommonResource.getCurrentFolderDisplayPath(), mStart, mCount, new long[]{0}, serverRequestFailedHandler, true, sortingType, direction, mOnFileListInFolderErrorListener, null);

                int tempListSize = mTaskFileList.size();
                int OldSize = mFileList.size();
                // Entries whose name already appears in mFileList are dropped, so overlapping
                // pages do not show an item twice. The comparison is by name only, across every
                // pair.
                ArrayList<FileItem> duplicateList = new ArrayList<>();

                if(tempListSize > 0){
                    for (int i = 0; i < tempListSize; i++) {
                        for (int j = 0; j < OldSize; j++) {
                            if (mTaskFileList.get(i).getName().equals(mFileList.get(j).getName())) {
                                duplicateList.add(mTaskFileList.get(i));
                                break;
                            }
                        }
                    }

                    if(duplicateList.size() > 0){
                        mTaskFileList.removeAll(duplicateList);
                    }
                }

                if(mTaskFileList != null) {
                    int listSise = mTaskFileList.size();
                    if(mFileList != null){
                        if(listSise>0) {
                            mFileList.addAll(mTaskFileList);
                        }
                        // The count passed is the number of newly added items, which is 0 when the
                        // page held only duplicates.
                        setFileList(mFileList, listSise, true, false, false);
                    }
                }
            }

            return mTaskFileList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> result) {
            super.onPostExecute(result);
            // If the user has moved to another folder since the task started, the result is
            // discarded.
            if(mCurrentPath.equals(CommonResource.getCurrentFolderPath()) != true){
                return;
            }
            // A non-empty page publishes the merged list. Otherwise only the folder and file
            // counts in the layout are recomputed.
            if(result!=null && result.size()>0){
                CommonResource.setFileList(mFileList);
            }else{
                if(mFileList!=null && mFileList.size()>0) {
                    int folderNumber = 0;
                    int fileNumber = 0;
                    for (FileItem fileItem : mFileList) {
                        if (CommonResource.isFolderType(fileItem.getType())) {
                            folderNumber++;
                        } else {
                            fileNumber++;
                        }
                    }
                    updateFileListLayout(folderNumber, fileNumber);
                }
            }
            if(mActivity != null) {
                // mFileCount is updated before the menu is invalidated, so the rebuilt menu sees
                // the new count.
                mFileCount = mFileList != null ? mFileList.size() : 0;
                mActivity.invalidateOptionsMenu();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Restores the "more" label. For example, showStart 0, showCount 500 and totalItem
            // 1200 give "500/1200, " followed by the menu_more text.
            mNumberofFiles.setText((showStart + showCount) + "/" + totalItem + ", " + getString(R.string.menu_more));
            mNumberofFiles.setOnClickListener(moreEvent);
            mNumberofFiles.setFocusable(true);
        }
    }

    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }
}
