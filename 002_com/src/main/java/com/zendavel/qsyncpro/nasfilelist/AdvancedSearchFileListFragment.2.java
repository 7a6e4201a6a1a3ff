package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.viewholder.ViewHolder;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import org.talraren.filemanager.util.MimeTypes;

/**
 * File list for advanced search results. It handles multi-select delete, set offline and cancel
 * offline, and opens downloaded files.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {
    private FileItem currentFile;
    private Dialog dialog;
    private MimeTypes mMimeTypes;
    private Thread openThread;
    private ProgressBar progress;
    /**
     * Set to true once a multi-item delete is confirmed.
     */
    private boolean refreshFlag = false;
    /**
     * Click handler for the multi-select actions. Selected items are gathered off the UI thread,
     * then the chosen action runs on the UI thread.
     */
    private View.OnClickListener multiEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Copy the selection so the worker thread reads a fixed snapshot, because the branches
            // below leave multi-select mode and change the shared selection while this thread may
            // still be running.
            Hashtable<Integer, Boolean> checkList = new Hashtable<>(getSelectItemPosition());
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> type = new ArrayList<>();
            ArrayList<FileItem> itemList = new ArrayList<>();
            // The tag on the clicked view must be an Integer. Codes 0, 6 and 7 are handled, and
            // any other value only shows and dismisses the loading dialog.
            final int action = (Integer) v.getTag();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    String parentPath = "";
                    long totalSelectedFileSize = 0;
                    // The loading dialog is shown on the UI thread because this runnable runs on a
                    // worker thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null && !mActivity.isDestroyed()) {
                                CommonResource.showLoadingProgressDialog(mActivity, false, false);
                            }
                        }
                    });
                    // Hashtable keys do not come back in list order, so the lists built here
                    // follow no particular order. They still stay parallel, with one index for
                    // each selected item.
                    for (Integer i : checkList.keySet()) {
                        try {
                            if (checkList.get(i)) {
                                names.add(mFileList.get(i).getName());
                                type.add(mFileList.get(i).getType());
                                itemList.add(mFileList.get(i));
                                if (parentPath.equals(""))
                                    parentPath = mFileList.get(i).getName();

                                // Fall back to the current search folder when the item has no
                                // search path of its own, whether null or empty.
                                if (mFileList.get(i).getSearchPath() != null && !mFileList.get(i).getSearchPath().equals("")) {
                                    paths.add(mFileList.get(i).getSearchPath());
                                } else {
                                    paths.add(CommonResource.getCurrentSearchFolderPath());
                                }
                                DebugLog.log("i: " + i + ", mFileList.get(i).getSize(): " + mFileList.get(i).getSize());
                                // The size is a string, so a value that does not parse throws
                                // inside the try, and that item is skipped. For example, sizes
                                // "1024" and "2048" give a total of 3072.
                                totalSelectedFileSize = totalSelectedFileSize + Long.valueOf(mFileList.get(i).getSize());
                                DebugLog.log("totalSelectedFileSize: " + totalSelectedFileSize);
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                    // Every view and dialog call below must run on the UI thread, and only while
                    // the activity is still alive.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null && !mActivity.isDestroyed()) {
                                CommonResource.dismissLoadingProgressDialog();
                                final QCL_Server SelServer = ((IServer) mActivity).getServer();
                                // With nothing collected, no action runs.
                                if (names.size() > 0) {
                                    switch (action) {
                                        case 6: // set offline
                                            // Whether the per-position table holds marker 2
                                            // decides which of the three branches runs.
                                            boolean isContainsOnlineItem = getItemAsOfflinePosition().contains((byte) 2);
                                            boolean isContainsOfflineItem = isContainsItemNotSelected();
                                            // Both flags are read before leaving multi-select
                                            // mode, and itemList is already captured, so the
                                            // branches below do not depend on the selection state
                                            // after this call.
                                            resetToSinglePickMode();
                                            if (isContainsOnlineItem) {
                                                ArrayList<String> remotePathList = new ArrayList<String>();
                                                for (FileItem item : itemList) {
                                                    String remote_path = "";
                                                    // Folder paths go through SyncUtils.formatDir, while
                                                    // file paths are the target path joined directly
                                                    // with the name.
                                                    if (CommonResource.isFolderType(item.getType())) {
                                                        remote_path = SyncUtils.formatDir(item.getTargetPath() + item.getName());
                                                    } else {
                                                        remote_path = item.getTargetPath() + item.getName();
                                                    }
                                                    // Only items that are not already offline are
                                                    // queued. If none remain, a note is shown and
                                                    // nothing is started.
                                                    if (!FileDetailsController.isOfflineBrowsingFile(mActivity, item, mServer)) {
                                                        remotePathList.add(remote_path);
                                                    }
                                                }
                                                if (remotePathList.size() == 0) {
                                                    ShowSimpleDialog(mActivity, getString(R.string.aboutNote), getString(R.string.all_selected_item_was_offline));
                                                    // Returning here skips the trailing switch, but
                                                    // single-pick mode was already restored above.
                                                    return;
                                                }
                                                doOfflineBrowsingByFolderFileMix(remotePathList, false, SelServer, new IThreadComplete() {
                                                    @Override
                                                    public void onCompleted(Object result) {
                                                        // The completion result is cast to int as a count of
                                                        // empty folders, so any other result type throws a
                                                        // ClassCastException here.
                                                        int emptyFolderCount = (int) result;
                                                        if (emptyFolderCount > 0) {
                                                            if (mActivity != null) {
                                                                // The toast is posted to the UI thread so it works
                                                                // whichever thread completes the task, and the
                                                                // activity is checked again because it may have
                                                                // finished meanwhile.
                                                                mActivity.runOnUiThread(new Runnable() {
                                                                    @Override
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
                                            } else if (isContainsOfflineItem) {
                                                doOfflineBrowsingMulti(false, SelServer, itemList, new IThreadComplete() {
                                                    @Override
                                                    public void onCompleted(Object result) {
                                                        // The list refreshes only in this branch, before the
                                                        // empty-folder notice.
                                                        mIOnListItemListener.onListRefresh(true);
                                                        int emptyFolderCount = (int) result;
                                                        if (emptyFolderCount > 0) {
                                                            if (mActivity != null) {
                                                                mActivity.runOnUiThread(new Runnable() {
                                                                    @Override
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

                                            } else {
                                                ShowSimpleDialog(mActivity, getString(R.string.aboutNote), getString(R.string.all_selected_item_was_offline));
                                                return;
                                            }
                                            break;
                                        case 7: // cancel offline
                                            Hashtable<Integer, Byte> realOffilneList = getItemAsOfflinePosition();
                                            boolean isComatainsOnlineItem = realOffilneList.contains((byte) 2);
                                            realOffilneList.contains((byte) 1);
                                            resetToSinglePickMode();
                                            if (isComatainsOnlineItem) {
                                                ArrayList<String> remotePathList = new ArrayList<String>();
                                                // This counts local items under each selected folder
                                                // and ignores whether its remote path qualified. For
                                                // example, two folders holding 3 and 0 local items
                                                // give 3, so the dialog still appears when
                                                // remotePathList is empty.
                                                long cancelSize = 0;
                                                for (FileItem item : itemList) {
                                                    String remote_path = "";
                                                    if (CommonResource.isFolderType(item.getType())) {
                                                        remote_path = SyncUtils.formatDir(item.getTargetPath() + item.getName());
                                                        String localFolderPath = CommonResource.getDownloadDestFolderPath(mActivity, remote_path, mServer.getUniqueID(), true);
                                                        cancelSize += QCL_StorageHelper.getFolderItems(mActivity, localFolderPath);
                                                    } else {
                                                        remote_path = item.getTargetPath() + item.getName();
                                                    }
                                                    // Only items that are currently offline are queued
                                                    // for cancellation.
                                                    if (FileDetailsController.isOfflineBrowsingFile(mActivity, item, mServer)) {
                                                        remotePathList.add(remote_path);
                                                    }
                                                }
                                                // Stop only when no remote path qualified and no
                                                // local folder content was found.
                                                if (remotePathList.size() == 0 && cancelSize == 0) {
                                                    ShowSimpleDialog(mActivity, getString(R.string.aboutNote), getString(R.string.all_selected_item_was_not_offline));
                                                    return;
                                                }
                                                // The user must confirm before anything is
                                                // cancelled. Only the yes button has a listener.
                                                QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title),
                                                        getString(R.string.cancel_offline_message),
                                                        false,
                                                        "",
                                                        null,
                                                        R.string.str_yes,
                                                        R.string.str_no,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                doOfflineBrowsingByFolderFileMix(remotePathList, true, SelServer, new IThreadComplete() {
                                                                    @Override
                                                                    public void onCompleted(Object result) {
                                                                        mIOnListItemListener.onListRefresh(true);
                                                                        if (mActivity != null) {
                                                                            mActivity.runOnUiThread(new Runnable() {
                                                                                @Override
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
                                                QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title),
                                                        getString(R.string.cancel_offline_message),
                                                        false,
                                                        "",
                                                        null,
                                                        R.string.str_yes,
                                                        R.string.str_no,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                doOfflineBrowsingMulti(true, SelServer, itemList, new IThreadComplete() {
                                                                    @Override
                                                                    public void onCompleted(Object result) {
                                                                        mIOnListItemListener.onListRefresh(true);
                                                                        if (mActivity != null) {
                                                                            mActivity.runOnUiThread(new Runnable() {
                                                                                @Override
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
                                            }
                                            break;
                                        case 0: // delete
                                            // Deleting asks for confirmation, and the cancel
                                            // button does nothing.
                                            AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
                                            b.setTitle(R.string.delete);
                                            b.setMessage(R.string.areYouSure);
                                            b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                            b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        refreshFlag = true;
                                                        Bundle bundle = new Bundle();
                                                        // These keys and the order of the three lists must
                                                        // match what the task reads. Each index describes
                                                        // one item.
                                                        bundle.putStringArrayList("multiDeletePaths", paths);
                                                        bundle.putStringArrayList("multiDeleteNames", names);
                                                        bundle.putStringArrayList("itemTypes", type);
                                                        // The task is tied to the current search folder,
                                                        // while each item keeps its own search path in the
                                                        // bundle.
                                                        new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), bundle).execute("doMultipleDeletion");
                                                    } catch (Exception e) {
                                                        DebugLog.log(e);
                                                    } finally {
                                                        // Runs in finally so selection mode is left even if
                                                        // the deletion task cannot be started. Cancelling
                                                        // the dialog keeps the current selection.
                                                        resetToSinglePickMode();
                                                    }
                                                }
                                            });
                                            b.show();
                                            break;
                                    }
                                }
                                // Set offline and cancel offline always return to single-pick
                                // mode, even when nothing was collected. Delete resets only after
                                // the user confirms.
                                switch (action) {
                                    case 7:
                                    case 6:
                                        resetToSinglePickMode();
                                        break;
                                }
                            }
                        }
                    });
                    checkList.clear();
                }
            });
            t.start();
        }
    };

    /**
     * The row id acts as the selection flag: a value above 0 selects the row, anything else
     * deselects it. The offline lookup runs with null identifiers when no server is set.
     */
    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // Every row view must carry a ViewHolder tag.
                holder.cBox.toggle();
            }
            OfflineFileInfoDatabaseManager offlineManager = OfflineFileInfoDatabaseManager.getInstance();
            FileItem fileItem = mFileList.get(position);
            boolean isExist = mServer != null ? offlineManager.queryFileExist(mServer.getUniqueID(), mServer.getNASUid(), mServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName()) : offlineManager.queryFileExist(null, null, null, fileItem.getTargetPath(), fileItem.getName());
            setItemAsOfflinePosition(position, id > 0 ? (byte) 1 : (byte) 0, isExist);
            if (id > 0) {
                setSelectItemPosition(position);
            } else {
                removeSelectItemPosition(position);
            }
            // Report the new count after the selection table has been updated.
            int mSelectCount = getSelectItemCount();
            selectCountChanged(mSelectCount);
        }
    };
    boolean downloadFlag = false;
    File downloadFile = null;
    /**
     * This Handler uses the looper of the thread that creates the fragment, so messages are
     * handled on that thread.
     */
    private Handler dismissDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clear the loading flags first so another open can start even if the steps below
            // throw.
            downloadFlag = false;
            ListController.isloading = false;
            // In content-picker mode, the downloaded file's Uri is returned as the result and the
            // activity closes. Otherwise the file is opened with a VIEW intent.
            if (SystemConfig.ACTION_GET_CONTENT == 1) {
                Intent data = new Intent();
                Bundle extras = new Bundle();
                data.putExtras(extras);
                Uri croppedImage = QCL_Uri.fromFile(downloadFile, getContext(), data);
                data.setData(croppedImage);
                mActivity.setResult(Activity.RESULT_OK, data);
                // Stop the opening thread before the dialog is closed.
                if (openThread != null)
                    openThread.interrupt();
                progress.setProgress(100);
                dialog.dismiss();
                mActivity.finish();
            } else {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri = QCL_Uri.fromFile(downloadFile, getContext(), intent);
                String mimeType = mMimeTypes.getMimeType(downloadFile.getName());
                intent.setDataAndType(uri, mimeType);
                try {
                    startActivity(intent);
                    // The document is also passed on only when the viewer started and the message
                    // code is 0.
                    if (msg.what == 0 && currentFile.getType().equals(CommonResource.DOCUMENT_TYPE)) {
                        UploadDocumentTypeFile.getInstance().openWithOtherAPP(mActivity, downloadFile, mimeType);
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
                if (openThread != null)
                    openThread.interrupt();
                progress.setProgress(100);
                dialog.dismiss();
            }
        }
    };
    /**
     * Wraps updateProgress so it can be posted or scheduled as a Runnable.
     */
    private Runnable update_progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
}
