package com.zendavel.qsyncpro.nasfilelist;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.component.SearchViewExt;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.globalsettings.ChooseFolderWithPermission;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusCenterActivity;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import java.io.IOException;
import java.util.ArrayList;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("deprecation")
public class NasFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {
    /**
     * Static, so it is shared by every instance. It must point at the capture target before the
     * capture starts, because the result handler reads the file from it.
     */
    public static Uri outputFileUri;
    private ChromeCastManager mCastManager = null;
    private boolean refreshFlag = false;
    private boolean FilterList;
    private String filter_key = "";
    private Thread openThread;
    private TransferManager mTransferManager = null;
    private FileItem currentFile;
    AdapterView.OnItemClickListener singleEvent;

    private Dialog dialog;
    private ImageView fileIcon;
    private TextView fileName;
    private ProgressBar progress;
    private Handler progressHandler;
    private Runnable update_progress;
    private MimeTypes mMimeTypes;

    private boolean mInSearchMode = false;
    private String mSearchKey = "";
    private String mCurrentPathStartInSearchMode = "";
    private boolean mNeedRefresh = false;
    private int mFileCount = 0;
    private ActionMode mActionMode = null;
    private int mSelectCount = 0;
    private String mChooseFolder;
    public static int totalItem;
    public static int cacheCount;

    /**
     * Storage permission comes first. On grant, the dialog is filled from currentFile, so
     * currentFile, the dialog and its views must be set beforehand.
     */
    private void startOpenThread() {
        SyncUtils.checkStoragePermission(mActivity, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                fileIcon.setImageResource(MultiIconUtil.iconfilter(currentFile));
                fileName.setText(currentFile.getName());
                progress.setProgress(0);

                dialog.show();
                downloadFlag = true;
                ListController.isloading = true;

                // A Thread can be started only once, so openThread must be a fresh, unstarted
                // thread for each call.
                if (openThread != null)
                    openThread.start();
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> requestCode) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Polls the controller every 300 ms and reposts itself only while downloadFlag is set.
     * Clearing the flag ends the loop.
     */
    private void updateProgress() {
        temp = ListController.getProgress();
        progress.setProgress(temp);
        if (downloadFlag) {
            progressHandler.postDelayed(update_progress, 300);
        }
    }

    /**
     * Loads the MIME table from resources. Any parse or read failure becomes a RuntimeException,
     * so this must succeed before MIME lookups.
     */
    private void getMimeTypes() {
        final MimeTypeParser mtp = new MimeTypeParser();
        final XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            this.mMimeTypes = mtp.fromXmlResource(in);
        } catch (final XmlPullParserException e) {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (final IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    /**
     * Static, so the value is shared by all instances of this fragment.
     */
    static public void setTotal(int total) {
        NasFileListFragment.totalItem = total;
    }

    static public void setCacheCount(int count) {
        NasFileListFragment.cacheCount = count;
    }

    static public int getCacheCount() {
        return cacheCount;
    }

    private View.OnClickListener pathEvent;

    /**
     * Fills a four-slot breadcrumb with the last segments of the display path. "/a/b/c/d/e" splits
     * into ["", "a", "b", "c", "d", "e"] (6 > 4), so the slots show b, c, d, e and the root button
     * is hidden. "/a/b" splits into ["", "a", "b"], so slot 0 gives way to the root button, the
     * slots show a and b, and slot 3 is invisible.
     */
    private void setPath() {
        int[] i = {
                R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4
        };
        String dir = CommonResource.getCurrentFolderDisplayPath();
        dir = SyncUtils.ReplaceQsync(dir);
        // The team folder's hidden directory name is swapped for its localized label before
        // splitting, so the breadcrumb never shows the raw name.
        if (dir.contains("/.Qtf_TeamFolder")) {
            dir = dir.replace("/.Qtf_TeamFolder", "/" + getString(R.string.accepted_team_folder));
        }

        if (dir == null || dir.length() <= 0) {
            dir = "/";
        }
        // "/".split("/") yields an empty array because Java drops trailing empty strings, so only
        // slot 0 is processed and it shows the root button.
        String[] folder = dir.split("/");
        for (int j = 0; j < i.length; j++) {
            TextView path = (TextView) mRootView.findViewById(i[j]);
            // Slot 0 is always handled so the root button's visibility is set even when the split
            // is empty.
            if (j == 0 || (folder.length > 0 && j < folder.length)) {
                path.setVisibility(View.VISIBLE);
                // Every visible segment except the last is focusable, because tapping the last one
                // would reopen the current folder.
                if (j < folder.length - 1)
                    path.setFocusable(true);
                else
                    path.setFocusable(false);
                // More segments than slots: the slots show only the tail, so the root button is
                // hidden and the first slot stands in for it.
                if (i.length < folder.length) {
                    path.setText(folder[folder.length - i.length + j]);
                    if (j == 0) {
                        path.setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.RootPath).setVisibility(View.GONE);
                        mRootView.findViewById(R.id.RootPath).setFocusable(false);
                    }
                    if (j < i.length - 1)
                        path.setFocusable(true);
                    else
                        path.setFocusable(false);
                } else {
                    if (j == 0) {
                        path.setText("/");
                        path.setVisibility(View.GONE);
                        path.setFocusable(false);
                        mRootView.findViewById(R.id.RootPath).setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.RootPath).setFocusable(true);
                        mRootView.findViewById(R.id.RootPath).setOnClickListener(pathEvent);
                    } else {
                        path.setText(folder[j]);
                    }
                }
                path.setOnClickListener(pathEvent);
            } else {
                path.setVisibility(View.INVISIBLE);
                path.setFocusable(false);
            }
        }
    }

    @SuppressWarnings({
            "incomplete-switch"
    })
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        Intent intent = null;
        ChooseFolderWithPermission.shouldSetDocumentFolderPermission(mActivity, requestCode, resultCode, resultIntent);
        switch (requestCode) {
            case 100:
                ChooseFolderWithPermission.doRequestCodeChooseDocumentFolder(mActivity, mChooseFolder, mServer, requestCode, resultCode, resultIntent);
                break;
            case 1:
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    QCL_File file = new QCL_File(mActivity, QCL_Uri.getPath(outputFileUri));
                    if (file.exists() && mTransferManager != null) {
                        QCL_Server server = ((IServer) mActivity).getServer();
                        String currentPath = CommonResource.getCurrentFolderPath();
                        String currentDisplayPath = CommonResource.getCurrentFolderDisplayPath();
                        FileItem bf = SyncUtils.genBasicFileItem(mActivity, null, false, currentPath, QCL_Uri.getPath(outputFileUri), currentDisplayPath);
                        // Uploads the captured file into the current remote folder and returns the
                        // transfer type.
                        TransferStatusDefineValue.TypeCode tc = SyncFileManager.getInstance(mActivity).uploadFileToRemoteFolderSyncDirectory("REQ_TAKE_VIDEO", mTransferManager, server, bf.getPath(), bf,
                                TransferStatusDefineValue.TypeCode.TYPE_UPLOAD, TransferStatusDefineValue.ActionTodo.UPLOAD);
                        mNeedRefresh = true;
                        int idx = 1;

                        // Tab 1 of the transfer center is used for a plain upload and tab 3 for a
                        // sync upload. Any other type keeps 1.
                        if (tc == TransferStatusDefineValue.TypeCode.TYPE_UPLOAD) {
                            idx = 1;
                        } else if (tc == TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD) {
                            idx = 3;
                        }

                        intent = new Intent();
                        intent.setClass(mActivity, TransferStatusCenterActivity.class);
                        intent.putExtra("intent_center_type", idx);
                        intent.putExtra("server", server);
                        startActivity(intent);
                    } else {
                        Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
                    }
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK)
                    mNeedRefresh = true;
                break;
            case 4:
                mNeedRefresh = true;
                break;
            case 200:
                // Request 200 deletes the temporary contacts import file, whatever the result.
                if (contactsImportFile != null && contactsImportFile.exists()) {
                    contactsImportFile.delete();
                }
        }
    }

    private QCL_File contactsImportFile;

    /**
     * Turns the file's download URL into a viewer URL and hands it to another app. If the path
     * lacks "func=download" it is used unchanged. The rewritten URL is stored back on currentFile.
     */
    private void streamingAudioWithOtherApps() {
        Intent intent;
        if (currentFile != null) {
            intent = new Intent(Intent.ACTION_VIEW);
            String vidoPath = currentFile.getPath();
            String charVae = "func=download";
            vidoPath = vidoPath.replace(charVae, "func=get_viewer");
            currentFile.setHttpPath(vidoPath);
            Uri uri = QCL_Uri.parse(currentFile.getHttpPath(), getContext(), intent);
            ConfigDebugToast.show(mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);

            String extension = currentFile.getName();

            // The MIME type is looked up from the file name, so mMimeTypes must already be loaded.
            intent.setDataAndType(uri, mMimeTypes.getMimeType(extension));
            startActivity(intent);
        }
    }

    /**
     * Only for ToGo box sessions. The battery is queried when the server is not charging.
     */
    private void checkFunctionEnable() {
        if (session != null) {
            if (session.isToGoBox()) {
                QCL_Server server = session.getServer();
                if (server != null) {
                    if (!server.isCharging())
                        server.getBattery();
                }
            }
        }
    }

    private void prepareSearchViewMenuItem(Menu menu) {
        if (mCastManager != null) {
            mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
        }
        // Submitting with no network shows the delayed notice and keeps the search unchanged.
        SearchViewExt searchViewExt = new SearchViewExt(mActivity, menu, mRootView, new SearchViewExt.ISearchViewCallback() {
            @Override
            public boolean onQueryTextSubmit(String searchKey) {
                if (!QCL_NetworkCheck.networkIsAvailable(NasFileListFragment.this.getActivity())) {
                    noNetworkHandler.removeMessages(0);
                    noNetworkHandler.sendEmptyMessageDelayed(0, 1000L);
                    return false;
                }
                // An invalid key shows a warning. A valid one enters search mode, is stored for
                // this server and reloads from the first page.
                if (!CommonFunctions.validateFileName(searchKey)) {
                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                } else {
                    FilterList = true;
                    filter_key = searchKey;
                    enterSearchMode(searchKey);
                    setStoredSearchKey(searchKey, mServer.getUniqueID());
                    getFileListThread(0);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view reloads from the first page.
                getFileListThread(0);
                return true;
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }


            @Override
            public void OnExitSearchMode() {
                exitSearchMode();
            }
        });
        searchViewExt.initActionView();
    }

    /**
     * Records the folder where the search began, which isKeepInSearchMode uses as the search root.
     */
    private void enterSearchMode(String searchKey) {
        mSearchKey = searchKey;
        mInSearchMode = true;
        TextView tv = (TextView) mRootView.findViewById(R.id.SearchKeyword);
        tv.setVisibility(View.VISIBLE);
        if (mSearchKey != null) {
            if (tv != null) {
                tv.setText(getString(R.string.search) + " : " + mSearchKey);
            }
            mCurrentPathStartInSearchMode = CommonResource.getCurrentFolderPath();
        }
    }

    private void exitSearchMode() {
        mSearchKey = "";
        mInSearchMode = false;
        TextView tv = (TextView) mRootView.findViewById(R.id.SearchKeyword);
        tv.setVisibility(View.GONE);
    }

    private boolean isInSearchMode() {
        return mInSearchMode;
    }

    /**
     * True only when the current folder lies strictly below the search root. With root "/a",
     * "/a/b" gives true, while "/a" and an empty root give false.
     */
    private boolean isKeepInSearchMode() {
        String memoryRemoteFolderPath = CommonResource.getCurrentFolderPath();

        boolean result = false;

        //check root path
        if (!mCurrentPathStartInSearchMode.isEmpty() && !memoryRemoteFolderPath.equals(mCurrentPathStartInSearchMode)) {
            result = memoryRemoteFolderPath.startsWith(mCurrentPathStartInSearchMode);
        }

        return result;
    }

    private String getStoredSearchKey(String uniqueID) {
        // Each server gets its own preferences file, named by its unique ID, and an empty string
        // means no stored key.
        SharedPreferences pref = mActivity.getSharedPreferences(uniqueID, Context.MODE_PRIVATE);
        return pref.getString("offline_folder_searchkey", "");
    }

    private void setStoredSearchKey(String searchKey, String uniqueID) {
        SharedPreferences pref = mActivity.getSharedPreferences(uniqueID, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the key is saved before the list reload starts.
        pref.edit().putString("offline_folder_searchkey", searchKey).commit();
    }

    /**
     * Ignored when no action mode is active. A zero count clears the title, and select-all is set
     * only when the count equals mFileCount, so mFileCount must be current.
     */
    private void selectCountChanged(int selectCount) {
        if (mActionMode == null)
            return;
        mSelectCount = selectCount;
        mActionMode.setTitle(mSelectCount > 0 ? String.valueOf(mSelectCount) : null);
        mActionMode.invalidate();
        if (mSelectCount == mFileCount)
            mIsSelectAll = true;
        else
            mIsSelectAll = false;
    }

    @Override
    protected void doFileDetailCommand(boolean bDetail, int selPos, int cmd) {
        super.doFileDetailCommand(bDetail, selPos, cmd);

        // Runs after the base class has handled the command. In advanced search mode this class
        // adds nothing.
        if (CommonResource.isInAdvancedSearchMode())
            return;

        switch (cmd) {
            // Command 0 opens the item through the single-click handler without a network check.
            // Commands 1 to 20 need the network, and any other value is ignored.
            case 0:
                singleEvent.onItemClick(null, null, selPos, 0);
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                // Removing any pending message before the delayed send collapses repeated taps
                // into one no-network notice a second later.
                if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    noNetworkHandler.removeMessages(0);
                    noNetworkHandler.sendEmptyMessageDelayed(0, 1000L);
                    return;
                }
                break;
            default:
                return;
        }

        // A stale position past the end of the list does nothing.
        final FileItem finalServerFile = mFileList != null && selPos < mFileList.size()
                ? mFileList.get(selPos) : null;
        if (finalServerFile == null) {
            return;
        }
        String path;
        // A search result's own search path is used when present, because its target path may not
        // be under the current folder.
        if (finalServerFile.getSearchPath() != null && !finalServerFile.getSearchPath().equals("")) {
            path = finalServerFile.getSearchPath();
        } else {
            path = finalServerFile.getTargetPath();
        }
        // Set before dispatch so a refresh follows any command that reaches this point.
        refreshFlag = true;
        final QCL_Server finalSelServer = ((IServer) mActivity).getServer();
        final boolean folderType = bDetail;
        final int fileIndex = selPos;
        final int fileCommand = cmd;
        switch (cmd) {
            case 1:
                doShareLink(finalSelServer, path, finalServerFile, selPos);
                break;
            case 2:
                FileOperateManager.getInstance(mActivity).RemoteShareFile(mActivity, finalServerFile, session);
                break;

            case 3:
                doDownloadFile(finalSelServer, path, finalServerFile);
                break;

            case 14:
                doZipFile(finalSelServer, path, finalServerFile);
                break;

            case 15: {
                String currentPath = SyncUtils.ReplaceQsync(CommonResource.getCurrentFolderDisplayPath());
                if (currentPath.contains("/.Qtf_TeamFolder")) {
                    currentPath = currentPath.replace("/.Qtf_TeamFolder", "/" + getString(R.string.accepted_team_folder));
                }
                doUnZipFile(finalSelServer, path, currentPath, finalServerFile);
                break;
            }

            case 9: {
                doStreamIn(finalServerFile);
                break;
            }

            case 10:
                doAddToTranscodeQueue(finalSelServer, path, finalServerFile);
                break;

            case 11:
                doRemoveFromTranscodeQueue(path, finalServerFile);
                break;

            case 13:
                doFromNASToDLNA(finalSelServer, finalServerFile);
                break;

            case 12:
                doFromNASToAirPlay(finalSelServer, finalServerFile);
                break;

            case 4:
                doOpenInFile(finalSelServer, finalServerFile);
                break;
            case 5:
                doRenameFile(path, finalServerFile);
                break;
            case 6:
                doCopyFile(finalSelServer, path, finalServerFile);
                break;
            case 7:
                doMoveFile(finalSelServer, path, finalServerFile);
                break;
            case 8:
                doDeleteFile(path, finalServerFile);
                break;
            case 16:
                doStreamingTo(finalSelServer, finalServerFile);
                break;
            case 17:
                FileOperateManager.getInstance(mActivity).RemoteShareNow(mActivity, path, finalServerFile, session);
                break;
            case 18:
                boolean needGrantPermission = !DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
                final boolean hasStoragePermission = !needGrantPermission;
                // Once the permission is newly granted, the callback reruns this command with the
                // same arguments. When permission was missing, this call returns below, so the
                // work runs only once, from the callback.
                DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        // Retry the command once the permission has just been granted
                        if (!hasStoragePermission) {
                            doFileDetailCommand(folderType, fileIndex, fileCommand);
                            SyncFileManager.getInstance(mActivity).prepareFileObserverThread("NasFileListFragment@5");
                        }

                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> requestCode) {
                        Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                    }
                });
                if (!hasStoragePermission) {
                    return;
                }
                // An item already kept offline is only un-kept after the user confirms. Otherwise
                // the download destination folder is resolved first, then offline browsing is
                // turned on.
                if (FileDetailsController.isOfflineBrowsingFile(getContext(), finalServerFile, finalSelServer)) {
                    QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title), getString(R.string.cancel_offline_message), false, "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doOfflineBrowsing(true, "NasFileListFragment1", finalSelServer, path, finalServerFile);
                        }
                    }, null);
                } else {
                    CommonResource.getDownloadDestFolderPath(getContext(), finalServerFile.getTargetPath(), finalSelServer.getUniqueID(), true);
                    doOfflineBrowsing(false, "NasFileListFragment2", finalSelServer, path, finalServerFile);
                }
                break;
            case 19:
                doShareTeamFolder(finalSelServer, path, finalServerFile);
                break;
            case 20:
                //if the remote file is a folder, then need to add folder name to path
                final String remoteFolderPath = SyncUtils.formatDir(SyncUtils.formatPath(path, finalServerFile.getName()));
                FileItem folderItem = new FileItem(finalServerFile);
                folderItem.setTargetPath(remoteFolderPath);
                folderItem.setName("");
                final boolean isOfflineFileExist = FileDetailsController.isOfflineBrowsingFile(getContext(), folderItem, finalSelServer);
                if (isOfflineFileExist) {
                    QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title), getString(R.string.cancel_offline_message), false, "", null, R.string.str_yes, R.string.str_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doOfflineBrowsingByFolder(remoteFolderPath, isOfflineFileExist, finalSelServer, new IThreadComplete() {
                                        @Override
                                        public void onCompleted(Object result) {
                                            // Completion may arrive off the UI thread, so the
                                            // toast is posted to it and skipped once the activity
                                            // is gone.
                                            mIOnListItemListener.onListRefresh(true);
                                            if (mActivity != null) {
                                                mActivity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        if (mActivity != null && !mActivity.isDestroyed()) {
                                                            Toast.makeText(mActivity, mActivity.getString(R.string.cancel_offline_file_success), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }, null);
                } else {
                    doOfflineBrowsingByFolder(remoteFolderPath, isOfflineFileExist, finalSelServer, new IThreadComplete() {
                        @Override
                        public void onCompleted(Object result) {
                            // The result must be a non-null Integer. Any other value fails on this
                            // cast or on unboxing.
                            int count = (Integer) result;
                            if (count > 0) {
                                if (mActivity != null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (mActivity != null && !mActivity.isDestroyed()) {
                                                Toast.makeText(mActivity, getString(R.string.folder_is_empty_do_not_set_offline), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Holds the last polled download progress, from 0 onward, as set by updateProgress.
     */
    int temp;
    boolean downloadFlag;
    /**
     * Message 0 is the no-network notice. Callers remove it before re-posting so only one is
     * queued.
     */
    public Handler noNetworkHandler;

}
