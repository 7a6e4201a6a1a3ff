/*
 * Browses the files kept for offline use at three depths: server or share roots, team-folder roots
 * and plain folders, with a separate path when no NAS is logged in. Navigation state is the
 * FolderInfo chain in mLinkedCurrentFolderPath, which is pushed to CommonResource after each
 * change and then listed by getFileListThread; that call cancels the tracked task and starts a new
 * BackgroundOperationTask. The task picks a doBackgroundOperation by its name string off the UI
 * thread, and its onPostExecute feeds setFileList, which updates the counter, rebuilds the folder
 * view and starts a quick sync. Multi-select runs in an action mode, where button tags start a
 * MultiEventThread that gathers the checked rows on a worker thread and then acts on the UI
 * thread. Delete, rename and search reuse BackgroundOperationTask without tracking it, and
 * playback and casting share the currentFile and path fields.
 */
package com.zendavel.qsyncpro.nasfilelist;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTask;
import com.zendavel.qsyncpro.common.backgroundtask.StatusUpdateListener;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.common.viewholder.ViewHolder;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypes;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import org.apache.commons.io.FilenameUtils;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.component.SearchViewExt;
import com.zendavel.qsyncpro.common.viewholder.ViewHolderListFileWithThirdInfo;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.mediaplayer.PhotoPlayerActivity;
import com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import android.content.ActivityNotFoundException;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.StatFs;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.mediaplayer.AudioPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.component.MediaPlayerDefineValue;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import org.talraren.filemanager.util.MimeTypeParser;
import org.xmlpull.v1.XmlPullParserException;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import com.google.android.gms.cast.CastDevice;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import java.util.List;
import com.zendavel.qsyncpro.multizone.MultiZoneUtil;
import com.zendavel.qsyncpro.sharelinksetting.ShareLinkSettingExActivity;
import com.zendavel.qsyncpro.zipsettings.ZipSettingsActivity;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import java.util.HashMap;
import java.util.Hashtable;
import android.widget.FrameLayout;
import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import android.database.Cursor;
import com.zendavel.qsyncpro.controller.LocalFileListController;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.transferstatus.TransferExTask;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;

/**
 * Fragment listing the offline folder's files, with single and multiple selection, a name filter,
 * search and a cast listener that is attached only while the fragment is resumed. It handles row
 * taps, detail commands, and cancelling offline state for files and folders.
 */
public class OfflineFolderFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {
	//Multiple Selection Event
    private class MultiEventThread extends Thread implements IThreadCallback {

        /**
         * The tag of the pressed multi-select button, one of the MULTI_* values: 0 delete, 1 move,
         * 2 copy, 3 download, 5 compress, 7 cancel offline, 8 share link and 9 streaming. run()
         * uses it for the free-space check and mUiRunnable uses it to pick the action.
         */
        private int mAction;
        /**
         * A snapshot of the selection taken in the constructor, on the caller's thread, mapping a
         * list position to its checked flag. run() gathers only the entries whose value is true,
         * in the Hashtable's key order, which need not match the order of the rows on screen.
         */
        private Hashtable<Integer, Boolean> checkList;
        /**
         * name, dirs, typeList, serverUidList and items are filled together in run(), so index i
         * in each of them describes the same selected row. The intents and the delete bundle below
         * depend on that pairing.
         */
        private ArrayList<String> name;
        private ArrayList<String> dirs;
        private ArrayList<String> typeList;
        private ArrayList<String> serverUidList;
        private ArrayList<FileItem> items;
        /**
         * The name of the first row gathered by run(). The compress action uses it, with its last
         * extension removed, as the default archive name.
         */
        private String originaCompressFilename;
        /**
         * Posted to the UI thread by onThreadCompleted once run() has gathered the selection, and
         * switches on mAction. Every branch that opens a screen or dialog runs here, because those
         * calls must be made on the UI thread.
         */
        private Runnable mUiRunnable = new Runnable()
        {
            @Override
            public void run() {
                // Closes the loading dialog first, so the early return for an empty selection and
                // every branch below leave no spinner behind.
                onThreadCompletedUI();
                QCL_Server SelServer = ((IServer) mActivity).getServer();
                // With nothing gathered, no action runs and the pick mode is left as it is.
                if (name.size() <= 0) {
                    return;
                }
                switch (mAction) {
                    // Copy: opens the folder selector with function 4, the same value as
                    // MODE_MULTICOPY_FILE, and passes the paired name and dirs lists. Without a
                    // network it only shows a toast and returns, which keeps the selection.
                    case 2: {
                        if (QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, UploadFolderSelectorActivity.class);
                            intent.putExtra("server", SelServer);
                            intent.putExtra("function", 4).putExtra("filename", name).putExtra("filepath", dirs);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    }
                    // Move: the same as copy, but with function 5, the value of
                    // MODE_MULTIMOVE_FILE.
                    case 1:
                        if (QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, UploadFolderSelectorActivity.class);
                            intent.putExtra("server", SelServer);
                            intent.putExtra("function", 5).putExtra("filename", name).putExtra("filepath", dirs);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    // Compress: removes only the last extension from the first name, so
                    // "report.tar.gz" becomes "report.tar" and "notes" stays "notes". The current
                    // folder and every selected name are then passed to ZipSettingsActivity.
                    case 5: {
						if (name != null && name.size() > 0) {
							String originName = originaCompressFilename;
							if(originName.contains(".")){
								originName = originaCompressFilename.substring(0, originaCompressFilename.lastIndexOf("."));
							}
							Intent intent = new Intent();
							intent.setClass(mActivity, ZipSettingsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("zip_file_path",getCurrentFolderPath());
							bundle.putString("zip_file_name",originName);
							bundle.putStringArrayList("zip_content_item_list", name);
							intent.putExtras(bundle);
							intent.putExtra("server",SelServer);
							startActivity(intent);
						}
                        break;
                    }
                    // Delete: the dialog shows the count of dirs, which equals the number of
                    // selected rows. The work starts only when the user confirms.
                    case 0:
                        if (QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            String message;
                            message = "" + dirs.size() ;
                            QBU_DialogManagerV2.showMessageDialog(mActivity,getString(R.string.confrimDelete),getString(R.string.really_delete_multiselect, message), false,
                                    "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                refreshFlag = true;
                                                Bundle bundle = new Bundle();
                                                // These keys are the literal values of
                                                // PARAM_MULTI_DELETE_PATHS,
                                                // PARAM_MULTI_DELETE_NAMES, PARAM_ITEM_TYPES and
                                                // PARAM_MULTI_DELETE_SERVERUID, which
                                                // doMultipleDeletion reads back.
                                                bundle.putStringArrayList("multiDeletePaths", dirs);
                                                bundle.putStringArrayList("multiDeleteNames", name);
                                                bundle.putStringArrayList("itemTypes", typeList);
                                                bundle.putStringArrayList("multiDeleteServerUid", serverUidList);
                                                bundle.putString("display_path", CommonResource.getCurrentExtractFolderPath());
                                                // This task is not stored in mBackgroundTask, so a
                                                // later getFileListThread call does not cancel it.
                                                // After the deletion it relists the current path
                                                // itself.
                                                new BackgroundOperationTask(getCurrentFolderPath(), bundle, 0,true).execute("doMultipleDeletion");
                                                // Leaves multi-pick only after a confirmed delete;
                                                // choosing No keeps the selection.
                                                resetToSinglePickMode();
                                            } catch (Exception e) {
                                                DebugLog.log(e);
                                            }
                                        }
                                    },null);

                        } else {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;

                    // Cancel offline: a position flagged with byte 2 comes from multi_allEvent,
                    // which flags folders that way. Such a selection goes through the path-based
                    // call that handles folders and files together, and any other selection goes
                    // through the item-based call.
                    case 7:
                        boolean isOfflineCancel = getItemAsOfflinePosition().contains((byte)2);
                        // The flags are read in the line above, before this reset.
                        // resetToSinglePickMode clears the selection and the offline flags, so
                        // reading them afterwards would always miss byte 2.
                        resetToSinglePickMode();

                        if(isOfflineCancel){
                            final ArrayList<String> remotePathList = new ArrayList<>();
                            for (FileItem item : items) {
                                // The remote path is the target path plus the name; folders go
                                // through SyncUtils.formatDir, so their path gets the directory
                                // form that the path-based cancel call expects.
                                final String path = CommonResource.isFolderType(item.getType()) ? SyncUtils.formatDir(item.getTargetPath() + item.getName()) : item.getTargetPath() + item.getName();
                                // Only rows that FileDetailsController reports as offline copies
                                // are queued, so a mixed selection cancels just the rows that are
                                // offline.
                                if (FileDetailsController.isOfflineBrowsingFile(mActivity,item, mServer))
                                    remotePathList.add(path);
                            }

                            // When no selected row is offline, a note is shown and nothing is
                            // cancelled.
                            if(0 == remotePathList.size())
                            {
                                ShowSimpleDialog(mActivity, getString(R.string.aboutNote), getString(R.string.all_selected_item_was_not_offline));
                                return;
                            }

                            QBU_DialogManagerV2.showMessageDialog(mActivity,getString(R.string.notification_cancel_Title),getString(R.string.cancel_offline_message),false,"", null,R.string.str_yes, R.string.str_no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            doOfflineBrowsingByFolderFileMix(remotePathList, true, SelServer,new IThreadComplete() {
                                                @Override
                                                public void onCompleted(Object context) {
                                                    // The completion callback first asks the list
                                                    // listener to refresh, then posts the success toast
                                                    // to the UI thread. The toast is skipped when the
                                                    // activity is gone or destroyed.
                                                    mIOnListItemListener.onListRefresh(true);
                                                    if (mActivity != null)
                                                        mActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if(mActivity != null && !mActivity.isDestroyed())
                                                                    Toast.makeText(mActivity, mActivity.getString(R.string.cancel_offline_file_success), Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                }
                                            });
                                        }
                                    }, null);
                        }
                        else{
                            QBU_DialogManagerV2.showMessageDialog(mActivity,getString(R.string.notification_cancel_Title),getString(R.string.cancel_offline_message),false,"", null,R.string.str_yes, R.string.str_no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //Multi-select
                                            doOfflineBrowsingMulti(true,SelServer,items,new IThreadComplete() {
                                                @Override
                                                public void onCompleted(Object context) {
                                                    mIOnListItemListener.onListRefresh(true);
                                                    if(mActivity != null)
                                                        mActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if(mActivity != null && !mActivity.isDestroyed())
                                                                    Toast.makeText(mActivity, mActivity.getString(R.string.cancel_offline_file_success), Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                }
                                            });
                                        }
                                    }, null);
                        }
                        break;
                    // Share link: passes every gathered item, together with the current real and
                    // display paths, to the share-link screen.
                    case 8:
                    {
                    	Intent intent=ShareLinkSettingExActivity.createIntent(mActivity, SelServer,getCurrentFolderPath(), CommonResource.getCurrentFolderDisplayPath(),items);
                    	startActivity(intent);
                    	break;
                    }
                    case 9:
                        // bit mask of the selected media kinds: 1 audio, 2 photo, 4 video
                        int ret = 0;
                        String mediaType = "";
                        int audioCount = 0;
                        int videoCount = 0;
                        int photoCount = 0;
                        // selectMediaItem is rebuilt from scratch, and it keeps only audio, photo
                        // and video rows. Rows of any other type add no bit and are left out.
                        selectMediaItem.clear();
                        for (int index = 0; index < items.size(); index++){
                            mediaType = items.get(index).getType();
                            if (mediaType.equals(CommonResource.AUDIO_TYPE)) {
                                audioCount++;
                                ret |= 1;
                                selectMediaItem.add(items.get(index));
                            } else if (mediaType.equals(CommonResource.PHOTO_TYPE)) {
                                photoCount++;
                                ret |= 2;
                                selectMediaItem.add(items.get(index));
                            } else if (mediaType.equals(CommonResource.VIDEO_TYPE)) {
                                videoCount++;
                                ret |= 4;
                                selectMediaItem.add(items.get(index));
                            }
                        }
                        String title = getActivity().getResources().getString(R.string.streaming_to);
                        // A single kind opens the device list directly; for example, three photos
                        // give ret 2. A mix, such as audio plus video giving 5, falls to the
                        // default branch, which asks the user to pick one kind. No media at all
                        // gives 0 and only a message. Every branch returns, so the pick-mode reset
                        // below is not reached.
                        switch (ret) {
                            case 0:
                                QBU_DialogManagerV2.showMessageDialog(getActivity(),title,mActivity.getResources().getString(R.string.only_support_media_type));
                                return;
                            case 1:
                                MultiZoneUtil.showDMCListDlg(mActivity, session, ((NasFileListHD) mActivity).getServer(), "audio", true, selectMediaItem, 0);
                                return;
                            case 2:
                                MultiZoneUtil.showDMCListDlg(mActivity, session, ((NasFileListHD) mActivity).getServer(), "photo", true, selectMediaItem, 0);
                                return;
                            case 4:
                                MultiZoneUtil.showDMCListDlg(mActivity, session, ((NasFileListHD) mActivity).getServer(), "video", true, selectMediaItem, 0);
                                return;
                            default:
                                // Rows are added in the order audio, video, photo, and only for
                                // kinds that have at least one item. The chosen row position
                                // therefore maps back to a kind through its label, not through a
                                // fixed index.
                                ArrayList<HashMap<String, Object>> arrayChoiceList = new ArrayList<>();
                                final String strAudio = mActivity.getResources().getString(R.string.str_dialog_audio_file);
                                final String strVideo = mActivity.getResources().getString(R.string.str_dialog_video_file);
                                final String strPhoto = mActivity.getResources().getString(R.string.str_dialog_photo_file);
                                if (audioCount > 0) {
                                    HashMap<String, Object> itemList = new HashMap<>();
                                    itemList.put("item_master_info", strAudio);
                                    arrayChoiceList.add(itemList);
                                }
                                if (videoCount > 0) {
                                    HashMap<String, Object> itemList = new HashMap<>();
                                    itemList.put("item_master_info", strVideo);
                                    arrayChoiceList.add(itemList);
                                }
                                if (photoCount > 0) {
                                    HashMap<String, Object> itemList = new HashMap<>();
                                    itemList.put("item_master_info", strPhoto);
                                    arrayChoiceList.add(itemList);
                                }
                                final ArrayList<HashMap<String, Object>> choiceList = arrayChoiceList;
                                QBU_DialogManagerV2.showMultiItemDialog(getActivity(),mActivity.getResources().getString(R.string.only_support_one_type_type),
                                    arrayChoiceList,false, false,null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            QBU_DialogMgr.getInstance().closeDialog();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The tapped row's position comes from its view
                                            // holder; without a holder the first row is assumed.
                                            QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                                            int longClickPos = 0;
                                            if (holder != null)
                                                longClickPos = holder.position;
                                            QBU_DialogMgr.getInstance().closeDialog();
                                            String type;
                                            // The kind is recovered by matching the row's label
                                            // string, so the labels must stay the same strings
                                            // that were put in above.
                                            if (((HashMap) choiceList.get(longClickPos)).containsValue(strAudio)) {
                                                type = "audio";
                                            } else if (((HashMap) choiceList.get(longClickPos)).containsValue(strVideo)) {
                                                type = "video";
                                            } else {
                                                type = "photo";
                                            }
                                            String strtype = type;
                                            // The label "photo" is swapped for
                                            // CommonResource.PHOTO_TYPE before filtering, while
                                            // "audio" and "video" are compared with the item types
                                            // as they stand.
                                            if (strtype.equals("photo")){
                                                strtype = CommonResource.PHOTO_TYPE;
                                            }
                                            // The list is copied before it is cleared, so the
                                            // filter can read the old contents while
                                            // selectMediaItem is refilled with only the chosen
                                            // kind.
                                            ArrayList<FileItem> tmpitem = new ArrayList<>();
                                            tmpitem.addAll(selectMediaItem);
                                            selectMediaItem.clear();
                                            for (int i = 0; i < tmpitem.size(); i++) {
                                                if (tmpitem.get(i).getType().equals(strtype)) {
                                                    selectMediaItem.add(tmpitem.get(i));
                                                }
                                            }
                                            MultiZoneUtil.showDMCListDlg(mActivity, session, ((IServer) mActivity).getServer(), strtype, true, selectMediaItem, 0);
                                        }
                                    });
                                return;
                        }
                    default:
                        break;

                }
				
				// After compress, move, copy, cancel offline and share link, the fragment returns
				// to single pick. Delete resets only inside its confirm handler, and streaming
				// returns before reaching this switch.
				switch(mAction){
					case 5:
					case 1:
					case 2:
					case 7:
					case 8:
						resetToSinglePickMode();
						break;
					default:
						break;
				}
            }
        };

        /**
         * Runs on the thread that creates it, which is the UI thread through multiEvent. The
         * selection is therefore read there before the worker starts.
         */
        public MultiEventThread(int action) {
            this.mAction = action;
            checkList = getSelectItemPosition();
            name = new ArrayList<>();
            dirs = new ArrayList<>();
            typeList = new ArrayList<>();
            serverUidList = new ArrayList<>();
            items = new ArrayList<>();
        }

        /**
         * Runs on the worker thread and reads mFileList by the selected positions. A row whose
         * read throws is logged and skipped. For download (3), the running total of sizes is
         * checked after each row, and a failed space or size check closes the dialog and returns
         * without posting mUiRunnable.
         */
        @Override
        public void run() {
            super.run();
            onThreadStart();
            Long total = 0L;
            String filename = "";
            for (Integer key : checkList.keySet()) {
                try {
                    if (checkList.get(key)) {
                        name.add(mFileList.get(key).getName());
                        typeList.add(mFileList.get(key).getType());
                        items.add(mFileList.get(key));
                        serverUidList.add(mFileList.get(key).getServerUniqueId());
                        if (filename.equals("")) {
                            filename = mFileList.get(key).getName();
                        }
                        // A non-empty search path wins over the target path, so rows that came
                        // from a search are acted on in the folder where they actually live.
                        if (mFileList.get(key).getSearchPath() != null && !mFileList.get(key).getSearchPath().equals("")) {
                            dirs.add(mFileList.get(key).getSearchPath());
                        } else {
                            dirs.add(mFileList.get(key).getTargetPath());
                        }
                        // The size is stored as a string; a value that is not a number throws, and
                        // the catch below skips that row.
                        total += Long.valueOf(mFileList.get(key).getSize());
                        if (mAction == 3) {
                            if (!CommonResource.hasAvailableSize(mActivity, ""
                                    , total)
                                    || CommonResource.isFileSizeOverLimitation(mActivity, mFileList.get(key))) {
                                onThreadCompletedUI();
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
            // Set only after the loop, so it names the first row that was gathered successfully,
            // or stays "" when nothing was selected.
            originaCompressFilename = filename;
            onThreadCompleted(null, mAction, 0);
        }

        @Override
        public void onThreadStart() {
            // Called from the worker thread, so the dialog is shown through runOnUiThread and
            // skipped once the activity is destroyed.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mActivity != null && !mActivity.isDestroyed())
                        CommonResource.showLoadingProgressDialog(mActivity, false,false);
                }
            });
        }

        @Override
        public void onThreadCompletedUI() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mActivity != null && !mActivity.isDestroyed())
                        CommonResource.dismissLoadingProgressDialog();
                }
            });
        }

        @Override
        public void onThreadCompleted(Object object, int checkACT, int flag) {
            // Hands the gathered lists to the UI thread; the arguments are not used by
            // mUiRunnable.
            mActivity.runOnUiThread(mUiRunnable);
        }

        @Override
        public void onCancelled() {

        }

    }


    /**
     * The constructor registers every operation under its name, and execute(name) selects one in
     * doInBackground. Each operation leaves its result in mTaskFileList, and onPostExecute shows
     * that list, with null treated as cancelled or an error and an empty list treated as an empty
     * folder.
     */
    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>>
    {
        /**
         * mErrorCode starts at SUCCESS; doMultipleDeletion sets PERMISSION_DENIED on status 4, and
         * onPostExecute then shows a permission warning.
         */
        public static final int     SUCCESS                     = 0;
        public static final int     PERMISSION_DENIED           = 1;
        /**
         * Bundle keys for the operations. Callers in this fragment write the same literal strings
         * rather than these constants, so both must change together.
         */
        public static final String  PARAM_ITEM_TYPES            = "itemTypes";
        public static final String  PARAM_DELETE_SERVERUID      = "deleteServerUid";
        public static final String  PARAM_DELETE_PATH           = "deletePath";
        public static final String  PARAM_DELETE_FILE           = "deleteFile";
        public static final String  PARAM_MULTI_DELETE_SERVERUID= "multiDeleteServerUid";
        public static final String  PARAM_MULTI_DELETE_PATHS    = "multiDeletePaths";
        public static final String  PARAM_MULTI_DELETE_NAMES    = "multiDeleteNames";
        public static final String  PARAM_DISPLAY_PATH          = "display_path";
        public static final String  PARAM_RENAME_NEW_FILE       = "renameNewFile";
        public static final String  PARAM_RENAME_OLD_FILE       = "renameOldFile";
        public static final String  PARAM_RENAME_PATH           = "renamePath";

        /**
         * The absolute path handed over by the caller. doListItemsInCurrentPath lists it, and
         * onCancelled compares it with the offline destination folder.
         */
        private String mCurrentPath = "";
        /**
         * Set by getFileListThread after construction and before execute, because onPreExecute
         * reads it. When true, no progress dialog is shown and the view setup moves from
         * onPreExecute to onPostExecute.
         */
        private boolean mSilentMode = false;
        private Bundle mBundle = null;
        /**
         * Passed through setFileList as its showCancel argument and on to startQuickSync.
         * getFileListThread fills it from isResetPage, and the other callers pass true.
         */
        private boolean mRefreshListOnly = false;
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
        /**
         * Starts as null, so an operation that sets nothing makes onPostExecute show the cancelled
         * or network-error notice.
         */
        private ArrayList<FileItem> mTaskFileList = null;
        private int mErrorCode = SUCCESS;
        private int mOPType = 0;
        /**
         * Reset on construction and cancelled in onCancelled. onPostExecute reads its cancelled
         * state to choose between the cancelled notice and the network-error notice.
         */
        private QBW_CommandResultController mCommandResult = new QBW_CommandResultController();

        /**
         * Lists the current path in one of two ways. With a logged-in server the offline database
         * is read directly. Without one, the chain depth decides the view: depth 0 shows the saved
         * servers, depth 1 shows one server's share roots, and deeper levels show folder contents.
         */
        private class doListItemsInCurrentPath implements doBackgroundOperation {

            @Override
            public void invoke() {
                mCommandResult.reset();
                // The login server is read again on every listing, so mServer follows login
                // changes made elsewhere.
                mServer = SyncFileManager.getInstance(mActivity).getLoginServer();
                if (mServer != null) {//表示有登入過任何NAS 所列出的列表與登入狀態有關

                    mListType = ListType.LIST_WITH_LOGIN; //有登入
                    int listCount = mLinkedCurrentFolderPath.size();
                    // FIRST_LAYER_WITH_LOGIN is 0, so any chain of one or more folders lists that
                    // folder, and only the empty chain lists the share roots.
                    if (listCount > FIRST_LAYER_WITH_LOGIN) {
                        mTaskFileList = LocalFileListController.getOfflineFileList(mCurrentPath, mActivity, null, mServer);
                        if (mTaskFileList!=null && mTaskFileList.size() >0) {
                            // The add button is shown in both cases, including an empty folder.
                            mFragmentCallback.onShowFab(true);
                        } else {
                            mFragmentCallback.onShowFab(true); //空的列表仍然要顯示新增按鈕讓使用者可以新增檔夾
                        }
                    } else {
                        mTaskFileList = LocalFileListController.getOfflineLocalShareRootFolderList(mActivity, mServer.getUniqueID());
                        mFragmentCallback.onShowFab(true);

                    }

                } else {//已經不登入任何NAS
                    String folderName = "";
                    String currentPath = "";
                    final QCL_Server backupServer = mServer;
                    int lastIndex = mLinkedCurrentFolderPath.size();
                    FileItem fileItem = null;
                    // The row tapped last, through mListItemSelectPos set by singleEvent. It is
                    // bounds-checked because the list may have changed since the tap.
                    if (mFileList != null && mFileList.size() > 0) {
                        if (mListItemSelectPos < mFileList.size()) {
                            fileItem = mFileList.get(mListItemSelectPos);
                        }
                    }
                    if (lastIndex < FIRST_LAYER_WITHOUT_LOGIN) {
                        return;
                    } else if (lastIndex == FIRST_LAYER_WITHOUT_LOGIN) { //根目錄
                        mListType = ListType.LIST_WITHOUT_LOGIN_L1;//沒有登入
                        mFragmentCallback.onShowFab(false);
                        currentPath = mCurrentPath;
                    } else if (lastIndex == SECOND_LAYER_WITHOUT_LOGIN) {
                        if (fileItem == null) {
                            mNotLoginServer.getUniqueID();
                        } else {
                            String uniqueId = fileItem.getServerUniqueId();
                            // Example: a title of "AB12$7" gives nasUid "AB12" and nasUserId "7".
                            // The stored server found by the row's unique id gets both values
                            // before it is used.
                            if (SyncUtils.isStringNotEmpty(fileItem.getTitle())) {
                                // The title holds the NAS uid and the NAS user id, separated by '$'
                                String[] nameStrArray = fileItem.getTitle().split("\\$");
                                String nasUid = nameStrArray[0];
                                String nasUserId = nameStrArray[1];
                                QBW_ServerController serverController = new QBW_ServerController(mActivity);
                                mNotLoginServer = serverController.getServer(uniqueId);
                                mNotLoginServer.setNASUid(nasUid);
                                mNotLoginServer.setNasUserId(nasUserId);
                            }

                        }
                        if (mNotLoginServer != null) {
                            // A session is acquired only when a network is available. The
                            // activity's server is switched to this server either way, so later
                            // listings and quick syncs use it.
                            if (QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                                session = SessionManager.getSingletonObject().acquireSession(mNotLoginServer, new QBW_CommandResultController());
                            }
                            ((IServer) mActivity).setServer(mNotLoginServer);
                        }
                        mListType = ListType.LIST_WITHOUT_LOGIN_L2;
                        // Lists that server's share roots and returns early, so the shared call at
                        // the end of this method is skipped.
                        mTaskFileList = LocalFileListController.getOfflineLocalShareRootFolderList(mActivity, mNotLoginServer.getUniqueID());
                        return;
                    } else if (lastIndex > SECOND_LAYER_WITHOUT_LOGIN) {
                        mListType = ListType.LIST_WITHOUT_LOGIN_L2;
                        folderName = mLinkedCurrentFolderPath.getLast().getRealName();
                        boolean isExistTeamFolderType = false;
                        for (FolderInfo folderInfo : mLinkedCurrentFolderPath) {
                            if (folderInfo.getFolderType().equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB)) {
                                isExistTeamFolderType = true;
                                break;
                            }
                        }
                        if (isExistTeamFolderType) {
                            folderName = folderName.substring(1);
                            currentPath = mCurrentPath;
                        } else {
                            int endIndex = mCurrentPath.indexOf("/", 1);
                            currentPath = mCurrentPath.substring(endIndex);
                        }

                    }
                    // Shared by the root layer, where folderName is "" and currentPath is
                    // mCurrentPath, and by the deeper layers. The chain depth is passed so the
                    // controller can tell them apart.
                    mTaskFileList = LocalFileListController.getOfflineFileListNotLoginServer(currentPath, ((IServer) mActivity).getServer(), folderName, mActivity, null, lastIndex,mCommandResult);
                }
            }
        }

        /**
         * Lists the team folders for mServer. Only changeType 3 in getFileListThread reaches it.
         */
        private class doListItemsInTeamFolderRoot implements doBackgroundOperation {

            @Override
            public void invoke() {
                mTaskFileList = LocalFileListController.getOfflineFileTeamFolderList(mActivity, mServer);
            }
        }

        /**
         * Reads the three keys that doSearch writes and queries the offline database cursor for
         * the key inside the folder. The parsed rows replace mTaskFileList. Without a bundle the
         * list stays as it was, which is null for a new task.
         */
        private class doListItemsSearch implements doBackgroundOperation {

            @Override
            public void invoke() {
                if (mBundle != null) {
                    String serverUniqueID = mBundle.getString("BUNDLE_SERVER_UNIQUE_ID");
                    String searchkey = mBundle.getString("BUNDLE_SEARCH_KEY");
                    String searchFolderPath = mBundle.getString("BUNDLE_SEARCH_FOLDER");
                    ArrayList<FileItem> taskSearchFileList = new ArrayList<>();
                    Cursor taskSearchCursor = OfflineFileInfoDatabaseManager.getInstance().search(serverUniqueID, searchFolderPath, searchkey);
                    LocalFileListController.parseCursorDateToList(getContext(), taskSearchCursor, taskSearchFileList, searchFolderPath, false);
                    if (mTaskFileList != null) {
                        mTaskFileList.clear();
                    }
                    mTaskFileList = taskSearchFileList;
                }
            }
        }

        /**
         * Renames on the NAS first. On success, the change is either logged as a folder-sync
         * rename event, when the source lies inside a synced directory, or applied to the local
         * offline copy and logged to the file update center. Then the folder is relisted and the
         * result is toasted.
         */
        private class doRenamePath implements doBackgroundOperation {

            @Override
            public void invoke() {
                try {
                    if (mBundle != null) {
                        String filePath = mBundle.getString("renamePath");
                        String oldName = mBundle.getString("renameOldFile");
                        String newName = mBundle.getString("renameNewFile");
                        boolean isFolder = false;
                        if (CommonResource.isFolderType(mBundle.getString("itemTypes"))) {
                            isFolder = true;
                        }
                        // Uses the fragment session that doInBackground acquired just before
                        // invoke. That only happens when a server is set and a network is
                        // available.
                        QCL_Server server = session.getServer();
                        // -5 is kept only when a name or the path is missing, and in that case the
                        // block below is skipped and no message is shown.
                        int ret = -5;
                        if (filePath != null && oldName != null && newName != null) {
                            String modifyEventDstPath = "";
                            String modifyEventSrcPath = "";
                            if (isFolder) {
                                modifyEventSrcPath = SyncUtils.formatDir(SyncUtils.formatPath(filePath, oldName));
                                modifyEventDstPath = SyncUtils.formatDir(SyncUtils.formatPath(filePath, newName));
                            } else {
                                modifyEventSrcPath = SyncUtils.formatPath(filePath, oldName);
                                modifyEventDstPath = SyncUtils.formatPath(filePath, newName);
                            }
                            String modifyEventSrcFilterPath = "";
                            // A folder is checked against the sync filter by its own path, a file
                            // by its parent folder.
                            if (isFolder) modifyEventSrcFilterPath = modifyEventSrcPath;
                            else  modifyEventSrcFilterPath = filePath;

                            SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
                            // Asked before the rename, while the source path still exists on the
                            // server side.
                            boolean isInFilterList = syncFileManager.shouldHandleLocalEventToRemoteFolderSyncDirectory(server, modifyEventSrcFilterPath);
                            ret = ListController.rename(session, filePath, oldName, newName, serverRequestFailedHandler);
                            // 1 means success; the toast below treats 4 as permission denied and
                            // any other value as a failed rename.
                            if (ret == 1) {
                                if (isInFilterList) {
                                    qbox_get_sync_log.Data eventData = new qbox_get_sync_log.Data(isFolder, FolderSyncManager.EVENT_ACTION_RENAME, modifyEventSrcPath, modifyEventDstPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                                    eventData.setRemoteLogId();
                                    FolderSyncManager.getInstance(mActivity).insertEventLogToDb("OfflineFolderListFragment.doRenamePath", eventData, server.getUniqueID());
                                } else {
                                    String localDstPath = "";
                                    if (isFolder) {
                                        localDstPath = SyncFileManager.getInstance(mActivity).renameOfflineFolder(filePath, oldName, newName, server);
                                    } else {
                                        localDstPath = SyncFileManager.getInstance(mActivity).renameOfflineFile(filePath, oldName, newName, server);
                                    }
                                    // Describes the renamed local item for the update-center log.
                                    // A file gets its size from the local copy when that copy
                                    // exists; a folder always gets "0".
                                    FileItem fileItem = FileItem.newFileItem(isFolder, localDstPath, SyncUtils.formatPath(isFolder,filePath, newName));
                                    fileItem.setServerUniqueId(session.getServer().getUniqueID());

                                    QCL_File fileObj = new QCL_File(mActivity, localDstPath);
                                    if (fileObj.exists()) {
                                        long fileLength = fileObj.length();
                                        fileItem.setSize(isFolder ? "0" : String.valueOf(fileLength));
                                    }
                                    FileUpdateCenterFragment.LogDisplayAction fileUpdateCenterAction = FileUpdateCenterFragment.LogDisplayAction.FILE_RENAMED;
                                    if (fileItem.isFolderType()) {
                                        fileUpdateCenterAction = FileUpdateCenterFragment.LogDisplayAction.FOLDER_RENAMED;
                                    }
                                    TransferExTask.insertLogToFileUpdateCenter(mActivity, TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, fileItem, server, 1, TransferStatusDefineValue.ActionTodo.RENAME, fileUpdateCenterAction.ordinal(), TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal(), null);
                                }
                            }
                            // Blocks this worker thread for three seconds before the relist below.
                            Thread.sleep(3000);


                            // Relists inside the same task, so mTaskFileList holds the refreshed
                            // folder when onPostExecute runs.
                            mOperationMap.get("doListItemsInCurrentPath").invoke();
                            final int status = ret;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mActivity == null || mActivity.isDestroyed())
                                        return;
                                    if (status == 4) {
                                        Toast.makeText(mActivity, getString(R.string.str_permission_denied), Toast.LENGTH_LONG).show();
                                    } else if (status != 1) {
                                        Toast.makeText(mActivity, getString(R.string.qcl_fail_to_rename), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }

        /**
         * The map keys must match the strings passed to execute; an unknown name makes the lookup
         * in doInBackground fail.
         */
        public BackgroundOperationTask(String absolutePath, Bundle args, int opType, boolean isRefreshList){
            mCommandResult.reset();
            mCurrentPath = absolutePath;
            mBundle = args;
            mOPType = opType;
            mRefreshListOnly = isRefreshList;
            mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
            mOperationMap.put("doListItemsInTeamFolderRoot", new doListItemsInTeamFolderRoot());
            mOperationMap.put("doListItemsSearch", new doListItemsSearch());
            mOperationMap.put("doDeletePath", new doDeletePath());
            mOperationMap.put("doRenamePath", new doRenamePath());
            mOperationMap.put("doMultipleDeletion", new doMultipleDeletion());
        }

        @Deprecated
        private class doDeletePath implements doBackgroundOperation{
            @Override
            public void invoke() {
                try {
                    if(mBundle != null) {
                        String serverUid = mBundle.getString(PARAM_DELETE_SERVERUID);
                        String deletePath = mBundle.getString(PARAM_DELETE_PATH);
                        String deleteFile = mBundle.getString(PARAM_DELETE_FILE);
                        if(deletePath != null && deleteFile != null) {
                            QCL_Session session = generateSession(null, serverUid);
                            deleteFile(session, deletePath, deleteFile);
                            mOperationMap.get("doListItemsInCurrentPath").invoke();
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }

        /**
         * Deletes all names in a single NAS call relative to the first path, so every name is
         * expected to sit in that one folder. Status 1 or 6 leads to cache cleanup, background
         * tracking and cancelling the offline records. The folder is relisted in every case.
         */
        private class doMultipleDeletion implements doBackgroundOperation{
            @Override
            public void invoke() {
                try {
                    if(mBundle != null) {
                        ArrayList<String> paths = mBundle.getStringArrayList(PARAM_MULTI_DELETE_PATHS);
                        ArrayList<String> names = mBundle.getStringArrayList(PARAM_MULTI_DELETE_NAMES);
                        ArrayList<String> types = mBundle.getStringArrayList(PARAM_ITEM_TYPES);
                        mBundle.getString(PARAM_DISPLAY_PATH);
                        String source = paths.get(0);
                        NasDaemonTaskState state = new NasDaemonTaskState();
                        // paths.get(0) throws when the bundle has no paths; the catch below then
                        // skips the relist.
                        state = ListController.multiDelete(getContext(), session, paths.get(0), names, names.size(), serverRequestFailedHandler);
                        if(state.getStatus() == 4) {
                            mErrorCode = PERMISSION_DENIED;
                        }else if(state.getStatus() == 1 || state.getStatus() == 6) {
                            // The cache entry is named by the URL-encoded folder path; for
                            // example, "/a b/" becomes "%2Fa+b%2F" under the cache directory.
                            CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(source, "UTF-8"));
                            BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                    .setContext(getContext())
                                    .setSession(session)
                                    .setStartTime(QCL_HelperUtil.getDateTimeNow())
                                    .setPid(state.getPid())
                                    .setSource(source)
                                    .setFileList(names).build();
                            BackgroundTaskManager.getInstance().add(task);
                            // The listener only logs progress. Registering it before
                            // startUpdateStatus lets it see the first status update.
                            BackgroundTaskManager.getInstance().setStatusUpdateListener(mDeleteStatusListener, true);
                            BackgroundTaskManager.getInstance().startUpdateStatus();
                            QCL_Server server = session.getServer();
                            int itemCount = names.size();
                            // Drops the offline bookkeeping for the deleted entries; itemCount is
                            // the number of names.
                            SyncFileManager.getInstance(mActivity).doCancelMultipleOffline(paths, names, types, server, itemCount);
                        }

                        mOperationMap.get("doListItemsInCurrentPath").invoke();
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }

        /**
         * Single-entry counterpart of deleteFileMulti. On status 1 or 6 it clears the folder
         * cache, tracks the daemon task by pid, and removes the offline and synced-view records.
         * Other statuses change nothing locally.
         */
        private void deleteFile(QCL_Session session, String deleteRoot, String fileName){
            try {
                NasDaemonTaskState state = new NasDaemonTaskState();
                state = ListController.deletePath(session, deleteRoot, fileName, serverRequestFailedHandler);
                if(state.getStatus() == 1 || state.getStatus() == 6) {
                    DebugLog.log(String.format("[SYNC] - OfflineFolder, deleteFile, path:%s", deleteRoot + fileName));
                    CacheParse.deleteCache(mActivity.getCacheDir()+"/"+ URLEncoder.encode(deleteRoot, "UTF-8"));
                    ArrayList<String> deleteItems = new ArrayList<String>();
                    deleteItems.add(fileName);
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder().setContext(OfflineFolderFileListFragment.this.getContext())
                            .setSession(session)
                            .setStartTime(QCL_HelperUtil.getDateTimeNow())
                            .setPid(state.getPid())
                            .setSource(deleteRoot)
                            .setFileList(deleteItems)
                            .setState(state)
                            .build();
                    BackgroundTaskManager.getInstance().add(task);
                    QCL_Server server = session.getServer();
                    SyncProcessHelper.getInstance(mActivity).removeOfflineFileInfo(true, deleteRoot, fileName, server, true);
                    SyncProcessHelper.getInstance(mActivity).removeSyncedViewInfo(deleteRoot, fileName, server);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same steps as deleteFile, for a list of names in one folder. The local records are
         * removed name by name after one NAS call.
         */
        private void deleteFileMulti(QCL_Session session, String deleteRoot, ArrayList<String> deleteItems){
            try {
                NasDaemonTaskState state = new NasDaemonTaskState();
                state = ListController.multiDelete(getContext(), session, deleteRoot, deleteItems, deleteItems.size(), serverRequestFailedHandler);
                if(state.getStatus() == 1 || state.getStatus() == 6) {
                    CacheParse.deleteCache(mActivity.getCacheDir()+"/"+ URLEncoder.encode(deleteRoot, "UTF-8"));
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder().setContext(OfflineFolderFileListFragment.this.getContext())
                            .setSession(session)
                            .setStartTime(QCL_HelperUtil.getDateTimeNow())
                            .setPid(state.getPid())
                            .setSource(deleteRoot)
                            .setFileList(deleteItems)
                            .setState(state)
                            .build();
                    BackgroundTaskManager.getInstance().add(task);
                    QCL_Server server = session.getServer();
                    for(String fileName : deleteItems){
                        DebugLog.log(String.format("[SYNC] - OfflineFolder, deleteFileMulti, path:%s", deleteRoot + fileName));
                        SyncProcessHelper.getInstance(mActivity).removeOfflineFileInfo(true, deleteRoot, fileName, server, true);
                        SyncProcessHelper.getInstance(mActivity).removeSyncedViewInfo(deleteRoot, fileName, server);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @QsyncAnnotation.non_UiThread
        private QCL_Session generateSession(QCL_Session backgroundOperationSession, String serverUid){
            QCL_Session session = null;
            QCL_Server server = null;
            if(backgroundOperationSession != null && backgroundOperationSession.getServer() != null && serverUid.equals(backgroundOperationSession.getServer().getUniqueID())){
                session = backgroundOperationSession;
            } else {
                if(serverUid.equals("")){
                    return null;
                }
                QBW_ServerController controller = new QBW_ServerController(mActivity);
                server = controller.getServer(serverUid);
                // The session manager is initialised only once per process, with redirect support
                // and no login-status listener.
                if(!QBW_SessionManager.getSingletonObject().isInited()) {
                    QBW_SessionManager.getSingletonObject().init(
                            new QBW_SessionManagerConfiguration.Builder(mActivity)
                                    .setAuthenticationAPI(new AuthController(mActivity))
                                    .seLoginStatusListener(null)
                                    .setSupportRedirect(true)
                                    .build());
                }
                QBW_CommandResultController resultController = new QBW_CommandResultController();
                if (server != null && QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    session = QBW_SessionManager.acquireSingletonObject().acquireSession(server, true, resultController);
                }
                if (session == null || session.getSid().isEmpty()) {
                    DebugLog.log("get session fail, errorCode:" + resultController.getErrorCode());
                    return null;
                }
                return session;
            }
            return session;
        }

        /**
         * Runs on the UI thread. It does nothing once the fragment is detached. Any failure
         * cancels the task, so onCancelled runs instead of onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            DebugLog.log("onPreExecute() called");
            super.onPreExecute();
            if (mActivity == null || !isAdded()) {
                return;
            }

            try{
                if (!mSilentMode) {
                    initViewComponents();
                    showProgressDialog(true, false, true, null);
                    // Scroll listeners are detached while the list reloads, so resumePosition is
                    // not changed by scroll events meanwhile. onPostExecute attaches scrollEvent
                    // again after restoring the position.
                    if(mListView != null) {
                        mListView.setOnScrollListener(null);
                    }
                    if(mGridView != null) {
                        mGridView.setOnScrollListener(null);
                    }
                }
            }catch(Exception e){
                DebugLog.log(e);
                cancel(true);
            }

            DebugLog.log("onPreExecute() left");
        }

        /**
         * Resets the shared error context, acquires a session when a server and a network are
         * present, runs the named operation, and applies a pending name filter to its result.
         */
        @Override
        protected ArrayList<FileItem> doInBackground(String... currentOperation) {
            DebugLog.log("doInBackground(String... currentOperation) called");

            // The fragment is detached, so no operation runs; for a new task this returns null.
            if (mActivity == null || !isAdded()) {
                return mTaskFileList;
            }

            try{
                if (currentOperation[0] != null){
                    if(mErrorHandlingContext == null) {
                        mErrorHandlingContext = new QBW_CommandResultController();
                    } else {
                        mErrorHandlingContext.reset();
                    }
                    if (mServer != null && QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                        session = SessionManager.getSingletonObject().acquireSession(mServer, mErrorHandlingContext);
                    }
                    DebugLog.log("currentOperation: " + currentOperation[0]);
                    // A name not in the map gives null here; the resulting exception is caught
                    // below and the task returns the list unchanged.
                    mOperationMap.get(currentOperation[0]).invoke();
                    // A filter keeps the names that hold filter_key, whatever the case, for the
                    // listing that it started only.
                    if (FilterList && mTaskFileList != null) {
                        keepNamesHolding(mTaskFileList, filter_key);
                    }
                    // Cleared even when the list is null, so a failed filtered listing does not
                    // carry the filter into the next refresh.
                    FilterList = false;
                } else{
                    DebugLog.log("Shall not happen! currentOperation[0] is null!");
                }
            }catch (Exception e){
                DebugLog.log(e);
            }

            if(mTaskFileList != null) {
                DebugLog.log("BackgroundOperationTask.this.mTaskFileList.size(): " + mTaskFileList.size());
            }

            return mTaskFileList;
        }

        /**
         * Marks the command result cancelled like onCancelled does, without any of the view work.
         */
        private void doCancel(){
            DebugLog.log("onCancelled, @onCancelled");
            mCommandResult.cancel();
        }

        /**
         * Runs on the UI thread after cancel(true). Only when the cancelled path is the offline
         * destination folder are both lists emptied and the cancelled notice shown. The progress
         * dialog is closed unless the task was silent.
         */
        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            mCommandResult.cancel();
            if (!mSilentMode) {
                if (mCurrentPath.equals(mOfflineDestFloderPath)) {
                    if (mTaskFileList != null) {
                        if (mTaskFileList.size() > 0) {
                            mTaskFileList.clear();
                        }
                    }
                    if (mFileList != null) {
                        DebugLog.log("Calling mFileList.clear()");
                        mFileList.clear();
                    }

                    initCancelledNoticeView();
                }

                showProgressDialog(false, true, false, null);
            }
            refreshFlag = false;
            mSilentMode = false;
            super.onCancelled();
        }

        /**
         * Runs on the UI thread. A null result shows the cancelled or network-error notice, an
         * empty one the no-file notice, and a filled one is sorted. Every result then goes through
         * setFileList, the scroll position is restored, and the scroll listeners are attached
         * again.
         */
        @Override
        protected void onPostExecute(ArrayList<FileItem> bgResult) {
            DebugLog.log("onPostExecute() called");
            super.onPostExecute(bgResult);
            if (mActivity == null || !isAdded()) {
                return;
            }
            try {
                if (!isCancelled()) {
                    String currentFolder = CommonResource.getCurrentFolderPath();
                    // Without a server the first path segment is dropped, e.g. "/Offline/a/b"
                    // becomes "/a/b". A path with no second slash is left as is.
                    if (mServer == null && currentFolder.indexOf("/", 1) > 0) {
                        currentFolder = currentFolder.substring(currentFolder.indexOf("/", 1));
                    }

                    // Publishes the result through CommonResource before the local views are
                    // updated.
                    CommonResource.setFileList(bgResult);

                    // A silent task skipped this setup in onPreExecute, so it is done here
                    // instead.
                    if (mSilentMode) {
                        initViewComponents();
                    }

                    if (bgResult == null) {
                        if (mCommandResult.isCancelled()) {
                            initCancelledNoticeView();
                        } else {
                            initNetworkErrorNoticeView();
                        }

                    } else {
                        if (bgResult.size() <= 0) {
                            initNoFileNoticeView();
                        } else {
                            sortingFile(bgResult);
                        }
                    }
                    // Also read by onPrepareOptionsMenu; the sorting item needs more than one
                    // entry.
                    mFileCount = (bgResult == null) ? 0 : bgResult.size();

                    // setFileList always gets false for needRefresh from here. Its Layer argument
                    // is the item count, so updateFolderView runs only for a non-empty result.
                    boolean mMultiSelectMode = false;
                    setFileList(bgResult, mFileCount, mMultiSelectMode, mRefreshListOnly);
                    refreshFlag = false;
                    // The options menu is rebuilt only outside action mode and search mode.
                    if (!(mActionMode != null || mInSearchMode)) {
                        mActivity.invalidateOptionsMenu();
                    }
                    DebugLog.log("resumePosition: " + resumePosition);
                    // resumePosition is the first visible row plus one, as stored by scrollEvent;
                    // first visible row 10 gives 11, and setSelection(11) follows. Values of -1 or
                    // beyond the row count go back to the top.
                    if (resumePosition != -1 && resumePosition < mListView.getCount()) {
                        mListView.setSelection(resumePosition);
                        mGridView.setSelection(resumePosition);
                    } else {
                        mListView.setSelection(0);
                        mGridView.setSelection(0);
                    }

                    mListView.setOnScrollListener(OfflineFolderFileListFragment.this.scrollEvent);
                    mGridView.setOnScrollListener(OfflineFolderFileListFragment.this.scrollEvent);
                    // Set by doMultipleDeletion when the NAS answered with status 4.
                    if(mErrorCode == PERMISSION_DENIED){
                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_permission_denied);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                // Runs even after an exception, so the progress dialog never stays open. In search
                // mode the search mask is hidden and focus returns to the list.
                if (!mSilentMode) {
                    showProgressDialog(false, true, false, null);
                }
                if (mInSearchMode) {
                    FrameLayout search_mask = (FrameLayout) mRootView.findViewById(R.id.search_mask);
                    if (search_mask != null) {
                        search_mask.setVisibility(View.GONE);
                        mFileListView.requestFocus();
                    } else {
                        mFileListView.requestFocus();
                    }
                }
                mSilentMode = false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Values for the opType argument; getFileListThread passes its changeType here. 3 is the
         * only value that also selects another operation, doListItemsInTeamFolderRoot.
         */
        public static final int OP_STANDARD = 0;
        public static final int OP_ROOT_LIST = 1;
        public static final int OP_FIRST_FOLDER = 2;
        public static final int OP_TEAM_FOLDER_ROOT_LIST = 3;
        public static final int OP_TEAM_FOLDER_SUB_LIST = 4;

    }

    /**
     * Set by doListItemsInCurrentPath. OfflineItemRefresh starts a quick sync for LIST_WITH_LOGIN
     * and LIST_WITHOUT_LOGIN_L2 only, so the server list at the root without a login never syncs.
     */
    private enum ListType {
        LIST_WITH_LOGIN,
        LIST_WITHOUT_LOGIN_L1,
        LIST_WITHOUT_LOGIN_L2,
    }

	//multi-select
	private enum PickMode {
        /**
         * Toggled by pickModeClickProcess and reset by resetToSinglePickMode. onDestroyActionMode
         * reads it to tell a user-closed bar from a programmatic finish.
         */
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK,
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------+
    // [setFileList] : get file list, it need to check layer to call updateFolderView, use updateFileListLayout to update folder number and file number
    private void setFileList(ArrayList<FileItem> fileList, int Layer, boolean needRefresh, boolean showCancel) {
        // The fragment list is replaced first, so the counter and folder view below read the new
        // list. An exception in any step is logged and skips the steps after it.
        mFileList = fileList;
        try {
            int folderNumber = 0;
            int fileNumber = 0;
            if (mFileList != null && mFileList.size() > 0) {
                for (FileItem item : mFileList) {
                    if (CommonResource.isFolderType(item.getType())) {
                        folderNumber++;
                    } else {
                        fileNumber++;
                    }
                }
            }
            updateFileListLayout(folderNumber, fileNumber);
            // onPostExecute passes the item count as Layer, so an empty result updates the counter
            // and the quick sync but leaves the folder view as it was.
            if(Layer > 0){
                updateFolderView();
            }
            OfflineItemRefresh(needRefresh, showCancel);
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------+
    // [updateFileListLayout]: update folder number and file number
    private void updateFileListLayout(final int folderNumber, final int fileNumber) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isDestroyed()) {
                    String totalNumber = "";
                    if (folderNumber > 0) {
                        totalNumber = folderNumber + (folderNumber > 1 ? " " + mActivity.getResources().getString(R.string.folders) : " " + mActivity.getResources().getString(R.string.folder));
                        if (fileNumber > 0) {
                            totalNumber += ", " + fileNumber + (fileNumber > 1 ? " " + mActivity.getResources().getString(R.string.files) : " " + mActivity.getResources().getString(R.string.file));
                        }
                    } else if (fileNumber > 0) {
                        totalNumber = fileNumber + (fileNumber > 1 ? " " + mActivity.getResources().getString(R.string.files) : " " + mActivity.getResources().getString(R.string.file));
                    }
                    int list_size = 0;
                    if(mFileList != null){
                        list_size = mFileList.size();
                    }
                    // totalItem is the static value set through setTotal; the counter is clickable
                    // and focusable only in the partial case.
                    if (totalItem <= list_size) {
                        mNumberofFiles.setText(totalNumber);
                        mNumberofFiles.setOnClickListener(null);
                        mNumberofFiles.setFocusable(false);
                    } else {
                        mNumberofFiles.setText(String.valueOf(fileNumber + folderNumber)+"/"+String.valueOf(totalItem)+", "+getString(R.string.menu_more));
                        mNumberofFiles.setFocusable(true);
                    }

                    mNumberofFiles.setPadding(0,10,0,0);
                }
            }
        });
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------+
    //[updateFolderView]: keep the link of parent folder and dispatch file list to listview and gridview
    private void updateFolderView() {
        // Rebuilds the folder view on the UI thread. The parent-folder link is shown below the top
        // level, which is depth above 0 with a server and above 1 without one. Each row keeps its
        // checked state through getSelectItemPosition.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isDestroyed()) {
                    int layer = CommonResource.getCurrentFolderPathLinkedList().size();
                    boolean showFolderLink = false;
                    if(mServer != null) {
                        if (layer > FIRST_LAYER_WITH_LOGIN) {
                            showFolderLink = true;
                        }
                    }else {
                        if (layer > SECOND_LAYER_WITH_LOGIN) {
                            showFolderLink = true;
                        }
                    }

                    if (mFileList != null) {
                        mFileListView.dropItemList();
                        boolean showCancelItem;
                        int pos = 0;
                        for (FileItem item : mFileList) {
                            String type = item.getType();
                            showCancelItem = getSelectItemPosition(pos) != null;
                            int deviceImgId = SystemConfig.getNasFileHashCode(item);
                            // section 0 holds folders, section 1 holds files
                            if (CommonResource.isFolderTypeOnList(type)) {
                                // Qsync rows show a fixed label, team roots a localised label,
                                // team sub-folders their title, and share roots their folder path;
                                // the other folder types show their name.
                                mFileListView.addItem(0, item.getName(), true, showFolderLink, item, showCancelItem, deviceImgId);
                            } else if (type.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB)) {
                                mFileListView.addItem(0, item.getTitle(), false, false, item, showCancelItem, deviceImgId);
                            } else if (type.equals(CommonResource.FOLDER_TYPE_QSYNC)) {
                                mFileListView.addItem(0, "Qsync", true, false, false, item, showCancelItem, deviceImgId);
                            }else if (type.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM)) {
                                mFileListView.addItem(0, getString(R.string.accepted_team_folder), false, false, false, item, showCancelItem, deviceImgId);
                            } else if (type.equals(CommonResource.FOLDER_TYPE_SHARE_FOLDER)) {
                                mFileListView.addItem(0, item.getFolderPath(), true, showFolderLink, item, showCancelItem, deviceImgId);
                            } else {
                                mFileListView.addItem(1, item.getName(), true, true, item, showCancelItem, deviceImgId);
                            }
                            pos++;
                        }
                    } else {
                        mFileListView.dropItemList();
                    }
                    // The flag is true only for lists of at most 500 rows; 501 rows pass false.
                    mFileListView.notifyDataSetChanged(mFileList != null && mFileList.size() <= 500);
                    // Mode 1 is used when mListViewType is set and 0 otherwise.
                    mFileListView.setDisPlayMode(mListViewType ? 1 : 0);
                }
            }
        });
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------+
    // [OfflineItemRefresh]: get currentPath, and then start a quick sync for the file list
    private void OfflineItemRefresh(boolean needRefresh, boolean showCancel) {
        // Starts a quick sync for the folder now shown. Without a login server the first segment
        // is removed: "/Srv/a/b" becomes "/a/b" and "/Srv/" becomes "/", while "/Srv" stays as is
        // because the pattern needs a second slash.
        String currentPath = CommonResource.getCurrentFolderPath();
        IServer ServerManage = (IServer)mActivity;
        if(SyncFileManager.getInstance(mActivity).getLoginServer() == null){
            // without a login server, drop the first path segment
            currentPath = currentPath.replaceFirst("^\\/([^\\/])+\\/", "/");
        }
        DebugLog.log("171025 - currentPath:" + currentPath);
        switch (mListType){
            case LIST_WITH_LOGIN:
                // Download transfers are started before the quick sync. With a login the
                // activity's server and the fragment session are used; at L2 without a login,
                // mNotLoginServer and no session are used.
                TransferManager.getInstance().startAllTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                startQuickSync(this.getClass(), true, false, currentPath, mFileList, false, ServerManage.getServer(), session, showCancel, true, needRefresh ,mThreadCallback);
                break;
            case LIST_WITHOUT_LOGIN_L2:
                TransferManager.getInstance().startAllTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                startQuickSync(this.getClass(), true, false, currentPath, mFileList, false, mNotLoginServer, null, showCancel, true, needRefresh ,mThreadCallback);
                break;
        }
    }

    public void requestDefaultFocus(){
        if(mListViewType)mListView.requestFocus();
        else mGridView.requestFocus();
    }

    /************************************************************************/

    @Override
    public boolean processBackPressed() {
        // Handles back in order: close the drawers, leave search, leave multi-pick, then go up one
        // folder. It returns false only at the root, after cancelling the offline refresh, so the
        // activity handles that back press.
        if (mActivity instanceof IDrawerSetInfo) {
            if (((IDrawerSetInfo) mActivity).isDrawersOpen()) {
                ((IDrawerSetInfo) mActivity).closeDrawers();
                return true;
            }
        }
        if(isInSearchMode()){
            exitSearchMode();
            // exitSearchMode has just emptied mSearchKey, so this stores an empty key. The refresh
            // that follows sees search mode off and relists the folder.
            setStoredSearchKey(mSearchKey, mServer.getUniqueID());
            View v = new View(mActivity);
            v.setTag(false);
            enterRefreshEvent.onClick(v);
            return true;
        }
        if (currentPickMode == PickMode.MODE_MULTI_PICK) {
            resetToSinglePickMode();
            return true;
        }
        resumePosition = -1;
        // At the root, currentPath is "/" or "".
        if (!currentPath.equals("/") && !currentPath.equals("")) {
            resetToSinglePickMode();
        }
        // The relist depends on the folder being left: Qsync lists with changeType 1, a team
        // sub-folder goes back to the team root with 3, and anything else uses 0. With a chain but
        // no current folder info, nothing is popped and true is still returned.
        if (mLinkedCurrentFolderPath.size() > 0) {
            FolderInfo currentFolderInfo = com.zendavel.qsyncpro.common.CommonResource.getCurrentFolderInfo();
            if (currentFolderInfo != null) {
                String folderType = currentFolderInfo.getFolderType();
                refreshFlag = true;
                if (CommonResource.FOLDER_TYPE_QSYNC.equals(folderType)) {
                    mLinkedCurrentFolderPath.removeLast();
                    getFileListThread(1);
                } else if (CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB.equals(folderType)
                        ) {
                    mLinkedCurrentFolderPath.removeLast();
                    getFileListThread(3);
                }  else {
                    mLinkedCurrentFolderPath.removeLast();
                    getFileListThread(0);
                }
                CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
            }
            return true;
        }
        cancelOfflineRefresh();
        return false;
    }
    /************************************************************************/

    private void showDLNAOptionMenu() {
        // The adapter order fixes the meaning of the click index: 0 photo, 1 audio, 2 video and 3
        // device control. The first three send only the current folder's files of that type.
        final ArrayAdapter<String> mOptionDialogAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item);
        mOptionDialogAdapter.add(getResources().getString(R.string.str_dialog_photo_file));
        mOptionDialogAdapter.add(getResources().getString(R.string.str_dialog_audio_file));
        mOptionDialogAdapter.add(getResources().getString(R.string.str_dialog_video_file));
        mOptionDialogAdapter.add(getResources().getString(R.string.str_dialog_dlna_control));

        AlertDialog.Builder mDLNAOptionDialogBuilder = new AlertDialog.Builder(mActivity);
        mDLNAOptionDialogBuilder.setTitle(getString(R.string.str_dialog_title_dlna));

        mDLNAOptionDialogBuilder.setAdapter(mOptionDialogAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                ArrayList<FileItem> fileList = new ArrayList<FileItem>();
                QCL_Server server = ((IServer) mActivity).getServer();
                Intent intentToMultMediaDevice = new Intent(mActivity, MultiMediaDeviceActivity.class);

                Bundle selectDeviceTypeBundle = new Bundle();
                selectDeviceTypeBundle.putString("MultiMediaDeviceType", "DLNA");

                intentToMultMediaDevice.putExtras(selectDeviceTypeBundle);
                intentToMultMediaDevice.putExtra("server", server);
                switch (item) {
                    case 0:
                        //add photo file list;
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);
                        // With no files of that type, a warning is shown and the device screen
                        // does not open.
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(intentToMultMediaDevice);
                        } else {
                            AlertDialog mConfirmDialog = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning)
                                    .setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            mConfirmDialog.show();
                        }
                        break;
                    case 1:
                        //add audio file list
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.AUDIO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(intentToMultMediaDevice);
                        } else {
                            AlertDialog mConfirmDialog = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning)
                                    .setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            mConfirmDialog.show();
                        }
                        break;
                    case 2:
                        //add video file list
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.VIDEO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(intentToMultMediaDevice);
                        } else {
                            AlertDialog mConfirmDialog = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning)
                                    .setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            mConfirmDialog.show();
                        }
                        break;
                    case 3:
                        // The control entry opens the device screen with an empty file list.
                        MultiMediaDeviceActivity.setFileList(fileList);
                        startActivity(intentToMultMediaDevice);
                        break;
                }
                dialog.dismiss();
            }
        });

        mDLNAOptionDialogBuilder.create().show();
    }

    /************************/
    public void ShowHideUpperMenu(int visibility){
        // Only stores the value; nothing here changes a view's visibility.
        showUpperMenu = visibility;
    }

    /***********************/
    private void showMultiSelectMode(boolean isSingleAction) {
        // Turns off swipe refresh and the filter bar while selecting. The title starts at 1 for a
        // single-item start and 0 otherwise; the callers shown here pass null and so start at 0,
        // and the row check that follows sets the real count.
        mRefreshListLayout.setEnabled(false);
        if(mFileListView != null){
            mFileListView.setActionMode(true);
        }
        ((RelativeLayout)mRootView.findViewById(R.id.filterLayout)).setVisibility(View.GONE);
        ShowHideUpperMenu(View.GONE);
        mActionMode = ((QBU_Toolbar) mActivity).startSupportActionMode(mActionModeCallback);
        selectCountChanged(isSingleAction?1:0);
    }

    /***************************/
    private  void showSingleSelectMode() {
        // Clears the selection and the offline flags before finishing the action mode. Callers set
        // currentPickMode to single first, so the onDestroyActionMode that finish() triggers does
        // not toggle the mode back.
        mRefreshListLayout.setEnabled(true);
        cleanSelectItemPosition();
        cleanItemAsOfflinePosition();
        mIsSelectAll = false;
        if (mActionMode != null) {
            mActionMode.invalidate();
            mActionMode.setTitle(null);
            mFileListView.setActionMode(false);
            mActionMode.finish();
        }
        try {
            if (mListView == null) {
                mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
            }
            mListView.setLongClickable(true);
            mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            // Setting the same adapter again makes the view rebuild its rows without the old
            // choice state.
            mListView.setAdapter(mListView.getAdapter());
            mListView.setOnItemClickListener(singleEvent);
            mListView.setOnItemSelectedListener(itemListOnItemSelected);
            mListView.setItemsCanFocus(true);
            if (mGridView == null) {
                mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);
            }
            mGridView.setLongClickable(true);
            mGridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            mGridView.setAdapter(mGridView.getAdapter());
            mGridView.setOnItemClickListener(singleEvent);
            mGridView.setOnItemSelectedListener(itemListOnItemSelected);

            if (currentPath.equals("/") || currentPath.equals("")) {
            } else {

            }
            ShowHideUpperMenu(View.GONE);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Toggles between single and multi pick. With an empty list, it does nothing and keeps the
     * keyboard as it is.
     */
    private void pickModeClickProcess(boolean isSelectAll, boolean isSingleAction) {
        if(mFileList==null || mFileList.size()<1)
            return;
        switch (currentPickMode) {
            case MODE_SINGLE_PICK:
                currentPickMode = PickMode.MODE_MULTI_PICK;
                showMultiSelectMode(isSingleAction);
                break;
            case MODE_MULTI_PICK:
                currentPickMode = PickMode.MODE_SINGLE_PICK;
                showSingleSelectMode();
                break;
        }
        // hide soft keyboard
        if (imm.isActive() == true)
            imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
    }

    /**
     * Needs the list view and a non-empty list; otherwise the pick mode is left unchanged.
     */
    private void resetToSinglePickMode() {
        if(mListView == null)   return;
        if(mFileList==null || mFileList.size()<1)
            return;
        currentPickMode = PickMode.MODE_SINGLE_PICK;
        showSingleSelectMode();
    }

    private void updateUpperMenuStatus() {
        // Flips between VISIBLE and GONE.
        showUpperMenu = showUpperMenu == View.VISIBLE ? View.GONE : View.VISIBLE;
        ShowHideUpperMenu(showUpperMenu);
    }

    /**
     * Passes every photo in the current folder, with the tapped one as the start, to the player
     * screen. The player manager is also told whether a cast app is connected.
     */
    private void gotoPhotoPlayer() {
        if (currentFile == null) {
            return;
        }
        ArrayList<FileItem> photoList = ListController.getPhotoList(mFileList);
        PhotoPlayerActivity.setPhotoList(photoList, currentFile);
        String serverUniqueID = currentFile.getServerUniqueId();
        if(mPhotoPlayerManager!=null)
            mPhotoPlayerManager.playbackSongList(photoList, currentFile, mCastManager.isApplicationConnected(), serverUniqueID, MediaPlayerDefineValue.FILE_TYPE_PHOTO);
        Intent intent = new Intent();
        intent.setClass(mActivity, PhotoPlayerActivity.class);
        startActivity(intent);
    };

    /**
     * Context-menu item ids. onContextItemSelected switches on the same literal values: 2 open, 3
     * send, 4 delete and 5 rename.
     */
    private static final int MENU_OPEN = 2;
    private static final int MENU_SEND = 3;
    private static final int MENU_DELETE = 4;
    private static final int MENU_RENAME = 5;
    /**
     * Button tags set in setMultiButton and switched on by MultiEventThread.
     */
    private static final int MULTI_DEL = 0;
    private static final int MULTI_MOVE = 1;
    private static final int MULTI_COPY = 2;
    private static final int MULTI_DOWNLOAD = 3;
    private static final int MULTI_MORE = 4;
    private static final int MULTI_COMPRESS = 5;
    private static final int MULTI_CANCEL_OFFLINE = 7;
    private static final int MULTI_SHARE_LINK = 8;
    private static final int MULTI_STREAMING_TO = 9;
    /**
     * Function codes for the folder selector: doCopyFile and doMoveFile send 1 and 2, and the
     * multi copy and move actions send 4 and 5.
     */
    private static final int MODE_DELETE_FILE = 0;
    private static final int MODE_COPY_FILE = 1;
    private static final int MODE_MOVE_FILE = 2;
    private static final int MODE_RENAME_FILE = 3;
    private static final int MODE_MULTICOPY_FILE = 4;
    private static final int MODE_MULTIMOVE_FILE = 5;
    private static final int MODE_DOWNLOAD_FILE = 6;
    private static final int MODE_ZIP_FILE = 7;
    private static final int MODE_UNZIP_FILE = 8;
    private static final int MODE_SHARE_LINK_ITEM = 9;

    /**
     * Compared with the chain size: 0 is the root and 1 the second layer. These fields are static
     * but not final.
     */
    static private int FIRST_LAYER_WITHOUT_LOGIN = 0;
    static private int SECOND_LAYER_WITHOUT_LOGIN = FIRST_LAYER_WITHOUT_LOGIN + 1;

    static private int FIRST_LAYER_WITH_LOGIN = 0;
    static private int SECOND_LAYER_WITH_LOGIN = 1;

    /**
     * showStart and showCount are reset to 0 and this value whenever a folder is entered or
     * refreshed.
     */
    private static final int DEFAULT_SHOW_ITEM_COUNT = 500;
	/**
	 * Static, so every instance of this fragment shares the stored scroll position.
	 */
	public static int       resumePosition = -1;
    public static int showStart = 0;
    public static int showCount = DEFAULT_SHOW_ITEM_COUNT;

    /**
     * Deletes local files depth first on a worker thread and stops at the first failure. errorFile
     * records which entry failed, for the toast.
     */
    @Deprecated
    private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer> {
        
        private static final int success = 0;
        private static final int err_deleting_folder = 1;
        private static final int err_deleting_child_file = 2;
        private static final int err_deleting_file = 3;
        private File errorFile;
        
        @Override
        protected void onPreExecute() {
            Toast.makeText(mActivity, R.string.deleting_files, Toast.LENGTH_SHORT).show();
        }

        /**
         * A directory is emptied before it is deleted itself. The first non-zero code from a child
         * directory is returned at once.
         */
        private int recursiveDelete(File file) {
            if (file.isDirectory() && file.listFiles() != null) {
                for (File child : file.listFiles()) {
                    if (child.isDirectory()) {
                        int ret = recursiveDelete(child);
                        if (ret > 0)
                            return ret;
                    } else {
                        if (!file.exists())
                            return 0;
                        if (!child.delete()) {
                            errorFile = child;
                            return err_deleting_child_file;
                        }
                    }
                }
            }
            if (file.exists() && !file.delete())
            {
                errorFile = file;
                // An entry that cannot be deleted gives 3 for a file and 1 for a folder.
                return file.isFile() ? err_deleting_file : err_deleting_folder;   
            }
            return 0;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Object... params) {        	
            // Accepts either a list of files, deleted in order until the first error, or a single
            // File.
            Object obj = params[0];
            if (obj instanceof List<?>) {
                List<File> files = (List<File>) obj;
                for (File file : files) {
                    int retCode = recursiveDelete(file);
                    if (retCode != success)
                        return retCode;
                }
                return 0;
            } else {
                return recursiveDelete((File) obj);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
                case success:
                    // On success the folder is refreshed before the toast.
                    enterRefreshEvent.onClick(null);
                    Toast.makeText(mActivity, R.string.deleteDone, Toast.LENGTH_SHORT).show();
                    break;
                case err_deleting_folder:
                    Toast.makeText(mActivity, getString(R.string.error_deleting_folder, errorFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
                    break;
                case err_deleting_child_file:
                    Toast.makeText(mActivity, getString(R.string.error_deleting_child_file, errorFile.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                    break;
                case err_deleting_file:
                    Toast.makeText(mActivity, getString(R.string.error_deleting_file, errorFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
    
    @Deprecated
    public class AsyncMultiDeleteTask extends AsyncTask<Void,Void,NasDaemonTaskState> {

        private NasDaemonTaskState mResult = new NasDaemonTaskState();
        private ArrayList<String> mNames;
        private ArrayList<String> mPaths;

        public AsyncMultiDeleteTask(ArrayList<String> names, ArrayList<String> paths) {
            mNames = names;
            mPaths = paths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                showProgressDialog(true, false, true, null);
            }catch(final Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
        }
        @Override
        protected NasDaemonTaskState doInBackground(Void... arg0) {
            try {
                mResult = ListController.multiDelete(getContext(),OfflineFolderFileListFragment.this.session,mPaths.get(0),mNames,mNames.size(),null);
                if(mResult.getStatus() != 1 && mResult.getStatus() != 6) {
                    mResult.setStatus(-3);
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder().setContext(getContext()).setSession(OfflineFolderFileListFragment.this.session).setStartTime(QCL_HelperUtil.getDateTimeNow()).setPid(mResult.getPid()).setSource(mPaths.get(0)).setFileList(mNames).setState(mResult).build();
                    BackgroundTaskManager.getInstance().add(task);
                } else {
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder().setContext(getContext()).setSession(OfflineFolderFileListFragment.this.session).setStartTime(QCL_HelperUtil.getDateTimeNow()).setPid(mResult.getPid()).setSource(mPaths.get(0)).setFileList(mNames).setState(mResult).build();
                    BackgroundTaskManager.getInstance().add(task);

                    CacheParse.deleteCache(mActivity.getCacheDir() + File.separator+ URLEncoder.encode(mPaths.get(0), "UTF-8"));

                    QCL_Server server = OfflineFolderFileListFragment.this.session.getServer();
                    for(String item : mNames) {
                        //delete file info of sync processing
                        SyncProcessHelper.getInstance(mActivity).removeOfflineFileInfo(true, mPaths.get(0), item, server, true);
                        //delete file info of syncview
                        SyncProcessHelper.getInstance(mActivity).removeSyncedViewInfo(mPaths.get(0), item, server);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            return mResult;
        }
        
        @Override
        protected void onCancelled() {
            showProgressDialog(false,true,false,null);
            super.onCancelled();
        }
        
        @Override
        protected void onPostExecute(NasDaemonTaskState result) {
            super.onPostExecute(result);
            showProgressDialog(false, true, false, null);
            // Show the background task list
            Intent intent = new Intent(mActivity, BackgroundTaskListActivity.class);
            startActivity(intent);
        }
        
    }
    /**
     * Static counter reset to 0 when a breadcrumb is tapped or the list is refreshed, and read
     * through getCacheCount.
     */
    public static int cacheCount = 0;
    private static Thread multiDownloadInitialThread = null;
    /**
     * When set, enterRefreshEvent reruns the stored search instead of relisting, onPostExecute
     * leaves the options menu alone, and back leaves search first.
     */
    private boolean         mInSearchMode = false;
    private String mSearchKey = null;

    int temp;

    /**
     * Set by the filter button or the Enter key, and consumed by the next doInBackground, which
     * clears it whether or not the listing succeeded.
     */
    private boolean FilterList;
    /**
     * The last tapped row; the players and the cast listener read it, and a key on the cast wait
     * dialog clears it.
     */
    private FileItem currentFile = null;
    private TextView mNumberofFiles = null;
    private ViewGroup listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;
    private SwipeRefreshLayout mRefreshListLayout					= null;

    private ArrayList<FileItem> selectMediaItem = new ArrayList<FileItem>();
    private String filter_key = "";
    /**
     * The real names of the folder chain joined together, or "/" at the root. initViewComponents
     * computes it. The long-click handler requires a length above 1, so multi-pick cannot start at
     * the root.
     */
    private String currentPath = "";
    private int showUpperMenu = View.GONE;
    private boolean         refreshFlag = false;
    private InputMethodManager imm;
    /**
     * Created by showWaitCastProcessDlg. Message 1 is sent when the dialog opens and message 2
     * when the remote media is invoked.
     */
    private Handler mCastProgressHandler;
    public class BaseChromecastListener extends MediaCastListenerImpl {

        @Override
        public void onRemoteMediaInvoke() {
            DebugLog.log("--> BaseChromecastListener  onRemoteMediaInvoke");
            if (mConnectCastManually) {
                if (mCancelClickItemCastProcess) {
                    mCancelClickItemCastProcess = false;
                } else {
                    if(currentFile != null) {
                        mCastProgressHandler.sendEmptyMessage(2);
                        if(mSelectItemType.equals(CommonResource.PHOTO_TYPE)) {
                            gotoPhotoPlayer();
                        }else if(mSelectItemType.equals(CommonResource.VIDEO_TYPE)) {
                            gotoVideoPlayer(currentFile);
                        }else if(mSelectItemType.equals(CommonResource.AUDIO_TYPE)) {
                            gotoAudioPlayer();
                        }
                    }
                }
            } else {
                mCancelClickItemCastProcess = false;
            }
        }

        @Override
        public void onDeviceConnected(CastDevice remoteDevice) {
            DebugLog.log("--> BaseChromecastListener  onDeviceConnected");
            mConnectCastManually = true;
        }

        @Override
        public void onDeviceDisconnected() {
            DebugLog.log("--> BaseChromecastListener  onDeviceDisconnected");
            mConnectCastManually = false;
        }
    }
    private LayoutInflater mInflater;
    private MimeTypes mMimeTypes;
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    private QBW_CommandResultController mErrorHandlingContext = null;
    /**
     * Only listings started by getFileListThread are stored here; delete, rename and search tasks
     * are not, so cancelling this one leaves them running.
     */
    public BackgroundOperationTask mBackgroundTask = null;
    /**
     * Set at the end of init so the first onResume does not start a second listing.
     */
    private boolean mIsOnCreateCalled = false;
    private boolean mInit		= false;
    private int             mFileCount = 0;
    private ActionMode			mActionMode						= null;
    /**
     * Drives the action-mode title and the visibility of the cancel-offline action.
     */
    private int					mSelectCount					= 0;
    private String mDownloadFolderPath = null;
	//Google cast
	private ChromeCastManager mCastManager = null;
    protected boolean mConnectCastManually = false;// true while a cast device is connected
    protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();
    /**
     * Set by a key on the wait dialog, so the next remote-media callback does not open a player.
     */
    private boolean mCancelClickItemCastProcess = false;
    /**
     * Static, set through setTotal; updateFileListLayout compares it with the list size.
     */
    public static int totalItem = 0;

    private String mSelectItemType = "";

    /**
     * Any key on the wait dialog cancels the pending cast playback and clears currentFile.
     * Returning false lets the dialog handle the key as usual.
     */
    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            mCancelClickItemCastProcess = true;
            currentFile = null;
            return false;
        }

    }
    public void onViewPageSwitch() {

    }

    /**
     * When the tapped track is the one already loaded, the screen is reopened with issameaudio set
     * and the playlist is not rebuilt. Otherwise every audio file in the folder becomes the
     * playlist, starting at the tapped one.
     */
    private void gotoAudioPlayer(){
        if(currentFile == null)
            return;

        Intent mIntent=new Intent();
        if (mAudioPlayerManager != null && mAudioPlayerManager.iSamesAudio(currentFile))
        {
            mIntent.setFlags(0x00400000);
            mIntent.putExtra("issameaudio", true);
        }else
        {
            ArrayList<FileItem> audioList = ListController.getAudioList(mFileList);
            AudioPlayerActivity.setAudioList(audioList, currentFile);
            String  mServerUique = currentFile.getServerUniqueId();
            if (mAudioPlayerManager != null)
                mAudioPlayerManager.playbackSongList(audioList, currentFile, mCastManager.isApplicationConnected(), mServerUique, MediaPlayerDefineValue.FILE_TYPE_AUDIO);
            mIntent.putExtra("issameaudio", false);
        }
        mIntent.setClass(mActivity,AudioPlayerActivity.class);
        startActivity(mIntent);
    }

    /**
     * Records the media type for the cast listener and clears any earlier cancel before the wait
     * dialog opens.
     */
    private void showWaitCastProcessDlg(String filetype){
        mSelectItemType = filetype;
        mCancelClickItemCastProcess = false;
        String dlgTitle = mActivity.getResources().getString(R.string.connecting);
        mCastProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), dlgTitle,false,new ProgressDlgOnKeyListener());
        // 1: show the waiting dialog
        mCastProgressHandler.sendEmptyMessage(1);
    }

    /**
     * The MIME table is parsed from the bundled XML; a parse or read failure is rethrown as a
     * RuntimeException, which stops the fragment setup.
     */
    private void getMimeTypes(){
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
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
     * The space left is the free bytes under the download path, capped by the configured limit
     * when that limit is non-zero and smaller. For example, a 1 GB limit with 5 GB free allows 1
     * GB. The check fails when the used size plus the file's size exceeds that cap, and it passes
     * when the cap is 0.
     */
    private boolean validateFileSize(FileItem f) {
        boolean result=true;
        QCL_File s = new QCL_File(mActivity, SystemConfig.getDownloadPath(mActivity));
        // The folder_size preference is an index into the limit_value array, with index 0 used
        // when it is unset.
        long sizeLimit = Long.parseLong(this.getResources().getStringArray(R.array.limit_value)[this.mActivity.getSharedPreferences("qsync_preferences", 0).getInt("folder_size", 0)]);
        if (s.exists()) {
            StatFs stat = new StatFs(s.getPath());
            long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
            if(sizeLimit!=0&&sizeLimit<bytesAvailable){
                bytesAvailable=sizeLimit;
            }


            long mCurrentUse=0;
            try {
                mCurrentUse = QCL_FileSizeConvert.getFileSize(s);
            } catch (Exception e) {
                DebugLog.log(e);
            }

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

    /**
     * Fills up to four breadcrumb views. "/a/b" splits into "", "a" and "b", so RootPath is shown
     * and the views show "a" and "b". "/a/b/c/d/e" splits into six parts, so the four views show
     * b, c, d and e, and RootPath is hidden. Every crumb except the last is focusable.
     */
    private void setPath() {
        final int BAR_ITEM_MAX=4;
        int[] CurrentPathID = {R.id.CurrentPath,R.id.CurrentPath2,R.id.CurrentPath3,R.id.CurrentPath4};

        String path = SyncUtils.ReplaceQsync(CommonResource.getCurrentFolderDisplayPath());
        // The team-folder segment is shown with its localised label.
        if(path.contains("/"+".Qtf_TeamFolder")){
            path = path.replace("/"+".Qtf_TeamFolder", "/"+ getString(R.string.accepted_team_folder));
        }
        if(path==null ||path.length()<=0)
            path="/";
        String[] pathStrings = path.split("/");
        TextView pathTextView;
        for(int i=0;i<CurrentPathID.length;i++){
            pathTextView = (TextView)mRootView.findViewById(CurrentPathID[i]);
            if(i!=0&&(pathStrings.length<=0||i>=pathStrings.length)){
                pathTextView.setVisibility(View.INVISIBLE);
                pathTextView.setFocusable(false);
            }else{
                pathTextView.setVisibility(View.VISIBLE);
                if(i<pathStrings.length-1)
                    pathTextView.setFocusable(true);
                else
                    pathTextView.setFocusable(false);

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


    /**
     * Rewrites func=download to func=get_viewer in the file's URL, stores the result as its HTTP
     * path, and opens it with another app, using the MIME type found from the file name.
     */
    private void streamingAudioWithOtherApps() {
        Intent mPictureIntent;
        Uri mPictureUri;
        if (currentFile != null) {
            mPictureIntent = new Intent(android.content.Intent.ACTION_VIEW);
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

    /**
     * Does nothing outside action mode. A count of 0 clears the title, and invalidate() reruns
     * onPrepareActionMode, which shows the cancel-offline action only while something is selected.
     */
    private void selectCountChanged(int selections) {
        if (mActionMode == null) {
            return;
        }

        mSelectCount = selections;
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
        // A missing local copy only shows a toast.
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
            // With no app able to view the type, a toast is shown instead of opening anything.
            startActivity(i);

        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Deleting one item reuses the multi-delete path with one-element lists. No server uid is put
     * in the bundle.
     */
    private void showDeleteFileDialog(final String delDir, final FileItem file) {
        QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.confrimDelete), getString(R.string.really_delete, file.getName()), false, "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refreshFlag = true;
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
        // Offers the current name for editing. An invalid name only shows a warning. A valid one
        // clears the parent folder's cache, and the refined name is renamed by a background task
        // that also relists the folder.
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
                            if(CommonFunctions.validateFileName(et.getText().toString())) {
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


    /**
     * Opens the folder selector with a single name and path, so the copy target is picked there.
     */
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
        // The parent directory is the absolute path cut at its last '/'.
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
        // On success the folder is refreshed and renameSuccessful is shown. A failure message
        // depends on whether the target is a directory.
        int msg = R.string.renameSuccessful;
        if (oldFile.renameTo(newFile)) {
            enterRefreshEvent.onClick(null);
        } else if (newFile.isDirectory()) {
            msg = R.string.error_renaming_folder;
        } else {
            msg = R.string.error_renaming_file;
        }

        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Collects the checked rows as local files and deletes them in one RecursiveDeleteTask. The
     * map is read by index from 0 to its size minus 1.
     */
    private void deleteMultiFile(Map<Integer, Boolean> itemCheckedMap, MultiSelectAdapter fileListAdapter){
        if(itemCheckedMap == null || itemCheckedMap.size()<=0 || fileListAdapter == null || fileListAdapter.getCount()<=0)
            return;

        // Convert files to delete to list of Files
        LinkedList<File> filesToDelete = new LinkedList<File>();
        for(int i = 0; i < itemCheckedMap.size(); i++) {
            if (itemCheckedMap.get(i)) {
                FileItem itemData = (FileItem)fileListAdapter.getItem(i);
                filesToDelete.add(FileUtils.getFile(itemData.getPath(), itemData.getName()));
            }
        }

        if(filesToDelete.size() <= 0)
            return;

        new RecursiveDeleteTask().execute(filesToDelete);
    }
    private ListType mListType = ListType.LIST_WITH_LOGIN;
    private String mDefaultBrowseFolder = null;
    private LinkedList<FolderInfo> mRestoreCurrentFolderPathLinkedList = null;
    /**
     * The server chosen at the second layer when no NAS is logged in. The quick sync, the
     * select-all keys and doOfflineBrowsingOff use it in that case.
     */
    private QCL_Server mNotLoginServer = null;
    /**
     * Set in onCreate; onCancelled clears the lists only when the cancelled path equals it.
     */
    private String          mOfflineDestFloderPath = "";

    /**
     * One background step of BackgroundOperationTask; invoke runs on its worker thread and leaves
     * its result in mTaskFileList.
     */
    public interface doBackgroundOperation {
        abstract void invoke();
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The activity is cast to IServer without a check when the media managers are created, so
		// a host activity must implement it. The offline destination folder is resolved for the
		// login server, which may be null.
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mActivity = this.getActivity();
		if(mActivity instanceof IServer)
			mServer = SyncFileManager.getInstance(mActivity).getLoginServer();			
		mCastManager = QsyncApplication.getCastManager(mActivity);
			
		loadViewType();
			
		mAudioPlayerManager = MediaPlayerManager.initialize(mActivity, ((IServer)mActivity).getServer(), null,"audio");
		mPhotoPlayerManager = MediaPlayerManager.initialize(mActivity, ((IServer)mActivity).getServer(), null, "photo");
		mVideoPlayerManager = MediaPlayerManager.initialize(mActivity, ((IServer)mActivity).getServer(), null, "video");

		mOfflineDestFloderPath = CommonResource.getOfflineFileDestFolder(mActivity, mServer);
	}

	@Override
	public String getActionBarTitleString()
	{
		return this.getString(R.string.offline_browsing);
	}

    /**
     * Only logs the pid, file, status and percent reported by a delete task.
     */
    private StatusUpdateListener mDeleteStatusListener = new StatusUpdateListener() {
        @Override
        public void onUpdate(BackgroundTask task) {
            if (task != null && task instanceof BackgroundDeleteTask) {
                BackgroundDeleteTask deleteTask = (BackgroundDeleteTask) task;
                int pid = deleteTask.getPid();
                NasDaemonTaskState state = deleteTask.getState();
                deleteTask.getSession();
                DebugLog.log("DeleteStatusListener, " + String.format("pid:%s, fileName:%s, status:%s, percent:%s",
                        pid, state.getFilename(), state.getStatus(), state.getPercent()));
            }
        }
    };

    /**
     * Callbacks handed to startQuickSync; every method is empty.
     */
    private IThreadCallback mThreadCallback = new IThreadCallback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onThreadCompleted(Object result, int resultCode, int threadId) {
        }

        @Override
        public void onThreadCompletedUI() {
        }

        @Override
        public void onThreadStart() {
        }
    };

    /**
     * The menu header shows the row name, with a folder icon when the local path is a directory.
     * Send is offered only for files, while rename and delete are offered for both.
     */
    private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int id = v.getId();
            if (id == mListView.getId() || id == mGridView.getId()) {
                try {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    FileItem fileItem = mFileList.get(info.position);
                    File file = FileUtils.getFile(fileItem.getPath(), fileItem.getName());
                    menu.setHeaderTitle(fileItem.getName());
                    if (file.isDirectory()) {
                        menu.setHeaderIcon(getResources().getDrawable(MultiIconUtil.ICON_FOLDER));
                    } else {
                        menu.setHeaderIcon(MultiIconUtil.getIconFilterResId(fileItem));
                        menu.add(0, MENU_SEND, 0, R.string.menu_send);
                    }
                    menu.add(0, MENU_RENAME, 0, R.string.menu_rename);
                    menu.add(0, MENU_DELETE, 0, R.string.menu_delete);
                } catch (ClassCastException e) {
                    Log.e("error", "bad menuInfo", e);
                    return;
                }
            }
        }
    };

    /**
     * The swipe spinner is stopped at once, and the same refresh as the menu runs with its own
     * progress handling.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mRefreshListLayout.setRefreshing(false);
            enterRefreshEvent.onClick(null);
        }
    };
	
	//Lifecycle flow  = onCreate -> onStart
	@Override
	public void onStart() 
	{
		// The rest of the view setup runs only once, on the first start.
		super.onStart();
		if(!mInit)
		{
			init();
		}
	}
	
	@Override
	protected boolean init(ViewGroup mRootView)
	{
		// Registers the list listener under the fragment id; deinit removes it under the same id
		// by passing null.
		this.mRootView = mRootView;
		SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(getFragmentUniqueID(), mIOnListItemListener);
		mRefreshListLayout = (SwipeRefreshLayout)mRootView.findViewById(R.id.refresh_swipe_refresh_layout);
		mRefreshListLayout.setOnRefreshListener(mOnRefreshListListener);
		return true;
	}
	
	@Override
	protected void deinit()
	{
		SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(getFragmentUniqueID(), null);
	}	
	
	/**
	 * Handles a tap in single-pick mode. Any running offline refresh is cancelled first. Special
	 * roots and folders push a FolderInfo and relist, while files are played or opened by type.
	 */
	AdapterView.OnItemClickListener singleEvent =  new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			cancelOfflineRefresh();
			if(mFileList == null || mFileList.size()<=0)
				return;
			
			final FileItem fileItem = mFileList.get(position);
			if(fileItem == null)
				return;
			
			final String type = fileItem.getType();
			// doListItemsInCurrentPath reads this position at the second layer to find which
			// server was tapped.
			mListItemSelectPos = position;
			
			DebugLog.log("fileItem.getName(): " + fileItem.getName());
			currentFile = fileItem;

			if(type.equals(CommonResource.FOLDER_TYPE_QSYNC))
			{
				enteringQsyncFolder(fileItem);
			}
			else if(type.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM))
			{
				enteringTeamFolder(fileItem);
			}
			else if(type.equals(CommonResource.FOLDER_TYPE_SHARE_FOLDER))
			{
				enteringRootFolder(fileItem);
			}			
			else
			{
				if(CommonResource.isFolderType(fileItem.getType()))
				{
					if(fileItem.getTargetPath().contains("/.Qtf_TeamFolder"))
					{
						String currentFolder = FilenameUtils.getFullPathNoEndSeparator(TeamFolderManager.getValidCurrentPath(SyncUtils.formatDir(fileItem.getTargetPath())));
						// Folders under the team-folder tree are pushed with their valid parent
						// path and title, so the breadcrumbs show the title rather than the stored
						// name.
						if(fileItem.getType().equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB))
							mLinkedCurrentFolderPath.add(new FolderInfo("/"+currentFolder, "/"+fileItem.getTitle(), CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB));
						else						
							mLinkedCurrentFolderPath.add(new FolderInfo("/"+fileItem.getName()));
					}
					else
					{
						mLinkedCurrentFolderPath.add(new FolderInfo("/"+fileItem.getName()));
					}

					CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
					// Entering a folder starts paging and scrolling from the top.
					showStart=0;
					showCount=500;
					resumePosition = -1;
					// Listed folder types use changeType 0 and team sub-folders 4; both run
					// doListItemsInCurrentPath, because only 3 chooses another operation.
					if(CommonResource.isFolderTypeOnList(type))
						getFileListThread(0);
					else if(type.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB))
						getFileListThread(4);
				}
				else
				{
					// When the user connected a cast device but the cast app is not running yet, a
					// wait dialog is shown. The player may then open again from the cast listener.
					if(mConnectCastManually && mCastManager != null && !mCastManager.isApplicationConnected())
					{
						currentFile = fileItem;
						showWaitCastProcessDlg(fileItem.getType());
					}                  
					if(fileItem.getType().equals(CommonResource.AUDIO_TYPE))
					{
						gotoAudioPlayer();
					}
					else if(fileItem.getType().equals(CommonResource.PHOTO_TYPE))
					{
						gotoPhotoPlayer();
                        
                    }
                    else if(fileItem.getType().equals(CommonResource.VIDEO_TYPE))
                    {
                        gotoVideoPlayer(currentFile);
					}
					else
					{
						// The file opens only from onPermissionsGranted. When permission was
						// missing at the tap, the file observer is also prepared there, and this
						// method returns without opening the file.
						boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
						DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
							@Override
							public void onPermissionsGranted() {
								openFile(new File(fileItem.getPath(), fileItem.getName()), fileItem);
								if(!hasStoragePermission) {
									SyncFileManager.getInstance(mActivity).prepareFileObserverThread("OfflineFolderFileListFragment@1");
								}
							}

							@Override
							public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
								Toast.makeText(mActivity, getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
							}
						});
						if(!hasStoragePermission) {
							return;
						}
					}
				}
			}
		}
	};
	
	public Handler serverRequestFailedHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The message object is expected to be an Exception. Its text, plus any "response"
			// from the bundle, is shown only through ConfigDebugToast and the log.
			Exception exception = (Exception) msg.obj;
			
			if (exception != null && exception.getMessage() != null)
			{
				String errorString = getString(R.string.error_generic) 
						+ exception.getMessage();
				
				Bundle bundle = msg.getData();
				
				if (bundle != null)
				{
					String response = bundle.getString("response");
					
					if (response != null)
					errorString = errorString + " response: " + response;
				}
				ConfigDebugToast.show(mActivity, errorString, 1);
				DebugLog.log(errorString);
			}
		}
	};

    public Handler pathExistsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			Toast.makeText(mActivity, OfflineFolderFileListFragment.this.getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
		}
	};

    /**
     * Sets up the views, listeners and filter box, then makes sure the download folder exists,
     * clears the shared folder chain and starts the first listing. A missing or uncreatable folder
     * stops setup before any listing.
     */
    private void init() {
        mInit = true;
        mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
        mListView.setVisibility(View.GONE);
        mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);
        initFolderView(mRootView);
        if (mFileListView != null) {
            // Registers row type 1 with the three-line holder used for the detail info type set
            // next.
            mFileListView.registerCustomViewType(1, 1, R.layout.qbu_custom_list_file_item, ViewHolderListFileWithThirdInfo.class);
            setDetailInfoType(2);
            setOnItemClickCallbackListener(singleEvent);
            setOnItemLongClickCallbackListener(mOnItemLongClickListener);
            setOnItemClickInMultipleModeCallbackListener(onUpdateItemCheckedStatusEvent);
            mFileListView.setOnCreateContextMenuListener(onCreateContextMenuListener);
        }
        if (mGridViewNumColumns > 0) {
            mGridView.setNumColumns(mGridViewNumColumns);
        }
        displayFilesByViewType();
        mNumberofFiles = (TextView) mRootView.findViewById(R.id.FileNumbers);
        mListView.setFooterDividersEnabled(true);
        listViewLayout = (ViewGroup) mRootView.findViewById(R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);

        Button filterButton = (Button) mRootView.findViewById(R.id.filter_button);
        filterButton.setOnClickListener(filterEvent);
        Button searchCancelButton = (Button) mRootView.findViewById(R.id.button_SearchCancel);
        searchCancelButton.setOnClickListener(searchCancelEvent);

        EditText filterEditText = (EditText) mRootView.findViewById(R.id.filter_edit);
        filterEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Apply the filter when Enter is pressed
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    filter_key = ((EditText) mRootView.findViewById(R.id.filter_edit)).getText().toString();
                    // A key that fails the name check only warns and starts no filtered listing.
                    if (!CommonFunctions.validateFileName(filter_key)) {
                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                        return false;
                    }
                    FilterList = true;
                    getFileListThread(0);
                    return true;
                }
                return false;
            }
        });

        showSingleSelectMode();
        mErrorHandlingContext = new QBW_CommandResultController();
        mInflater = LayoutInflater.from(mActivity);
        getMimeTypes();
        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        resumePosition = -1;

        mDownloadFolderPath = SystemConfig.getOfflineFileDestPath(mActivity);
        // Strip the trailing separator
        if (mDownloadFolderPath.length() > 0 && mDownloadFolderPath.charAt(mDownloadFolderPath.length() - 1) == '/') {
            // Example: "/sd/Offline/" becomes "/sd/Offline".
            mDownloadFolderPath = mDownloadFolderPath.substring(0, mDownloadFolderPath.length() - 1);
        }
        if (TextUtils.isEmpty(mDownloadFolderPath)) {
            return;
        }
        QCL_File file = new QCL_File(mActivity, mDownloadFolderPath);
        // Continues when the folder exists, can be created, or already is a directory.
        if (!file.exists() && !file.mkdirs() && !file.isDirectory()) {
            Toast.makeText(mActivity, R.string.str_no_available_storage, Toast.LENGTH_SHORT).show();
            return;
        }

        // An existing shared chain is emptied so browsing starts at the root; otherwise this
        // fragment's chain is handed over.
        if (CommonResource.getCurrentFolderPathLinkedList() != null) {
            CommonResource.getCurrentFolderPathLinkedList().clear();
        } else {
            CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        }
        initViewComponents();
        DebugLog.log("mOfflineDestFloderPath: " + mOfflineDestFloderPath);
        DebugLog.log("start refreshing list: new BackgroundOperationTask().execute(\"doListItemsInCurrentPath\")");
        mIsOnCreateCalled = true;
        // Lists the root with changeType 1, no silent mode and no page reset.
        getFileListThread(CommonResource.getCurrentFolderPath(), 1, false, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("onPause");
        if (mCastManager != null) {
            mCastManager.removeCastListener(mCastListenerImpl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("onResume");
        try {
            if (!mIsOnCreateCalled) {
                // Later resumes relist silently with isResetPage true; the first resume after init
                // skips this and clears the flag.
                getFileListThread(CommonResource.getCurrentFolderPath(), 0, true, true);
            } else {
                mIsOnCreateCalled = false;
            }
            if (mCastManager != null) {
                // Attaching the listener again re-checks the cast state; without a connected app,
                // the earlier manual connection no longer counts.
                mCastManager.setCastListener(mCastListenerImpl);
                if (!mCastManager.isApplicationConnected()) {
                    mConnectCastManually = false;
                }
            }
        } catch (NullPointerException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public void onDestroy() {
        // The tracked listing task, the offline refresh and pending handler messages are
        // cancelled, and any open action mode is finished.
        super.onDestroy();
        DebugLog.log("onDestroy");
        if (mBackgroundTask != null) {
            mBackgroundTask.cancel(true);
            mBackgroundTask = null;
        }
        cancelOfflineRefresh();
        if (pathExistsHandler != null) {
            pathExistsHandler.removeCallbacksAndMessages(null);
        }
        if (serverRequestFailedHandler != null) {
            serverRequestFailedHandler.removeCallbacksAndMessages(null);
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_offline_list_actions, menu);
        prepareSearchViewMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // When hide_menu is true, each of these four items gets its own visibility rule; when it
        // is false, all four are hidden. It stays true except when no NAS is logged in and the
        // chain is at most one level deep.
        int menuItem_hide_ids[] = new int[] { R.id.action_media_route, R.id.action_view, R.id.action_edit, R.id.action_sorting };
        boolean hide_menu = true;
        if (mActivity == null){
            return;
        }

        if (SyncFileManager.getInstance(mActivity).isLoginServer()) {
            hide_menu = true;
            if(mActivity instanceof IDrawerSetInfo){
                if(((IDrawerSetInfo)mActivity).isDrawersOpen()){
                    ((IDrawerSetInfo)mActivity).hideAllMenuItems(menu);
                }
            }

        } else {
            if (mLinkedCurrentFolderPath.size() <= 1) {
                hide_menu = false;
            }
        }

        if (hide_menu && mCastManager != null) {
            mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
        }

        if (hide_menu ) {
            boolean isFilesExisted = (mFileList != null && mFileCount > 0);
            for (int i = 0; i < menuItem_hide_ids.length; i++) {
                MenuItem menuItem = menu.findItem(menuItem_hide_ids[i]);
                if (menuItem != null){
                    if (menuItem_hide_ids[i] == R.id.action_sorting) {
                        // Sorting needs more than one entry; media route is always shown; view and
                        // edit need a non-empty list; and the view icon shows the mode the tap
                        // will switch to.
                        menuItem.setVisible((mFileCount > 1) ? true : false);
                    }else if(menuItem_hide_ids[i] == R.id.action_media_route){
                        menuItem.setVisible(true);
                    }else{
                        menuItem.setVisible(isFilesExisted);
                        if(menuItem_hide_ids[i] == R.id.action_view){
                            if(mListViewType){
                                menuItem.setIcon(R.drawable.qbu_ic_actionbar_view_module);
                            }else{
                                menuItem.setIcon(R.drawable.qbu_ic_actionbar_view_list);
                            }
                        }
                    }
                }
            }

            // Without a server, a list that starts with a "Folder" row hides refresh, sorting and
            // edit.
            if (mServer == null && mFileList != null && mFileList.size() > 0 && mFileList.get(0).getType().equals("Folder")) {
                menu.findItem(R.id.action_refresh).setVisible(false);
                menu.findItem(R.id.action_sorting).setVisible(false);
                menu.findItem(R.id.action_edit).setVisible(false);
            }
            // Runs after the block above, so this decides edit's final visibility: it is hidden
            // only with a server at an empty current path.
            menu.findItem(R.id.action_edit).setVisible(!(mServer != null && CommonResource.getCurrentFolderPath().isEmpty()));

        } else {
            for (int j=0;j<menuItem_hide_ids.length;j++){
                MenuItem menuItem = menu.findItem(menuItem_hide_ids[j]);
                if(menuItem!=null){
                    menuItem.setVisible(false);
                }
            }
        }
        setSyncMenuIcon(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh and sync both run the same refresh handler as a swipe.
        switch (item.getItemId()) {
            case R.id.action_refresh:
            case R.id.action_sync:
                enterRefreshEvent.onClick(null);
                break;
            case R.id.action_view:
                viewTypeChanged(!mListViewType);
                break;
            case R.id.action_sorting:
                showSortingOptionMenu();
                break;
            case R.id.action_edit:
                // Edit starts multi-pick through the long-click listener with no item, and only
                // when no action mode is already open.
                if(mActionMode==null) {
                    View itm = new View(mActivity);
                    itm.setTag(Integer.valueOf(R.id.action_edit));
                    mOnItemLongClickListener.onItemLongClick(0, null);
                }
                break;
            case R.id.action_search:
            default:
                break;
        }
		return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The literal ids match MENU_OPEN, MENU_SEND, MENU_DELETE and MENU_RENAME, and map to
        // detail commands 0 pick, 2 share, 8 delete and 5 rename.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int selectedItem = menuInfo.position;
        boolean folderType = CommonResource.isFolderType(mFileList.get(selectedItem).getType());
        switch (item.getItemId()) {
            case 2:
                doFileDetailCommand(folderType, selectedItem, 0);
                return true;
            case 3:
                doFileDetailCommand(folderType, selectedItem, 2);
                return true;
            case 4:
                doFileDetailCommand(folderType, selectedItem, 8);
                return true;
            case 5:
                doFileDetailCommand(folderType, selectedItem, 5);
                return true;
            default:
                return false;
        }
    }
    ///////////////////////////////////
    //Start of SearchView Related
	///////////////////////////////////

    private void prepareSearchViewMenuItem(Menu menu) {
        // Menus without a search item get no search view.
        if (menu.findItem(R.id.action_search) == null) {
            return;
        }

        SearchViewExt sv = new SearchViewExt(
                mActivity,
                menu,
                mRootView,
                new SearchViewExt.ISearchViewCallback() {
                    @Override
                    public void OnExitSearchMode() {
                        exitSearchMode();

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
                    public void onFocusChange(View view, boolean queryTextFocused) {
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing the search view relists the current folder.
                        getFileListThread(0);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Without a network only a toast is shown and search mode is not entered.
                        if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == false) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        }else{
                            if(!com.zendavel.qsyncpro.common.CommonFunctions.validateFileName(query)){
                                QBU_MessageDialog.show(mActivity, R.string.warning , R.string.str_folder_name_is_empty);
                                return false;
                            }
                            enterSearchMode(query);
                            // The key is stored per server, so enterRefreshEvent can rerun it
                            // while search mode lasts.
                            setStoredSearchKey(query, mServer.getUniqueID());
                            doSearch(mServer.getUniqueID(), query, currentPath);
                        }
                        return false;
                    }
                }
        );
        sv.initActionView();
    }
    private void doSearch(String serverUniqueID, String searchKey, String searchFolderPath) {
        // The keys match those doListItemsSearch reads. The task is not stored in mBackgroundTask.
        Bundle argument = new Bundle();
        argument.putString("BUNDLE_SERVER_UNIQUE_ID", serverUniqueID);
        argument.putString("BUNDLE_SEARCH_KEY", searchKey);
        argument.putString("BUNDLE_SEARCH_FOLDER", searchFolderPath);
        new BackgroundOperationTask(getCurrentFolderPath(), argument, 0, true).execute("doListItemsSearch");
    }

  //--Start of search mode and search related functions----
   private void enterSearchMode(String searchKey) {
       // Shows "search : <key>" above the list; the key is kept in mSearchKey.
       mSearchKey = searchKey;
       mInSearchMode = true;
       TextView tvSearchKeywords = (TextView) mRootView.findViewById(R.id.SearchKeyword);
       tvSearchKeywords.setVisibility(View.VISIBLE);
       String display = getString(R.string.search) + " : " + mSearchKey;
       if (tvSearchKeywords != null){
           tvSearchKeywords.setText(display);
       }
   }

   private void exitSearchMode() {
       // Only clears the state and hides the keyword line; the caller decides whether to relist.
       mSearchKey = "";
       mInSearchMode = false;
       TextView tvSearchKeywords = (TextView) mRootView.findViewById(R.id.SearchKeyword);
       tvSearchKeywords.setVisibility(View.GONE);
   }

   private boolean isInSearchMode() {
       return mInSearchMode;
   }

   private String getStoredSearchKey(String serverUniqueID) {
       // Keys are kept in a preferences file named by the server uid, with "" when none is stored.
       return mActivity.getSharedPreferences(serverUniqueID, Context.MODE_PRIVATE).getString("offline_folder_searchkey", "");
   }

   private void setStoredSearchKey(String searchKey, String serverUniqueID) {
       // commit() writes at once, so the next refresh reads the new key.
       mActivity.getSharedPreferences(serverUniqueID, Context.MODE_PRIVATE)
               .edit().putString("offline_folder_searchkey", searchKey).commit();
   }

   @Override
   public void onLowMemory() {
       super.onLowMemory();
       DebugLog.log("onLowMemory");
   }

   @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
       DebugLog.log("onSaveInstanceState");
    }

    private void initViewComponents() {
        // Example: a chain of "/home/.Qsync" and "/Docs" gives "/home/.Qsync/Docs", and an empty
        // chain gives "/".
        String path = "";
        for(FolderInfo folderInfo : mLinkedCurrentFolderPath) {
            path = path + folderInfo.getRealName();
        }
        currentPath = path.equals("") ? "/":path;
        initListView();
        if (currentPath.equals("/") || currentPath.equals("")){

        }
        // The buttons, filter bar and breadcrumbs are set only once the root view exists.
        if (mRootView != null){
            setMultiButton();
            setEnable();
            setPath();
        }
    }

    private void getFileListThread(int changeType) {
        // Lists the path stored in CommonResource without silent mode or page reset.
        this.getFileListThread(CommonResource.getCurrentFolderPath(), changeType, true, false, false);
    }

    private void getFileListThreadWithoutCache(int changeType, boolean useSilentMode) {
        this.getFileListThread(CommonResource.getCurrentFolderPath(), changeType, false, useSilentMode, false);
    }

    private void getFileListThread(String path, int changeType, boolean useSilentMode, boolean isResetPage) {
        this.getFileListThread(path, changeType, false, useSilentMode, isResetPage);
    }

    /**
     * At most one tracked listing runs: the previous one and its offline refresh are cancelled
     * first. Silent mode is set before execute because onPreExecute reads it. changeType 3 lists
     * the team root; anything else lists the current path, and 0 also sets refreshFlag.
     */
    private void getFileListThread(String path, int changeType, boolean useCache, boolean useSilentMode, boolean isResetPage) {
        if (mBackgroundTask != null) {
            mBackgroundTask.cancel(true);
            mBackgroundTask = null;
            cancelOfflineRefresh();
        }
        mBackgroundTask = new BackgroundOperationTask(path, null, changeType, isResetPage);
        mBackgroundTask.mSilentMode = useSilentMode;
        if (changeType == 3)
            mBackgroundTask.execute("doListItemsInTeamFolderRoot");
        else{

            if(changeType == 0)
                refreshFlag = true;

            mBackgroundTask.execute("doListItemsInCurrentPath");
        }
    }

    private void setEnable() {
        if (mRootView == null){
            return;
        }

        // The filter bar is hidden at the root.
        if (mLinkedCurrentFolderPath.size() <= 0){
            RelativeLayout FilterlayoutBar = (RelativeLayout) mRootView.findViewById(R.id.filterLayout);
            FilterlayoutBar.setVisibility(View.GONE);
        }

        EditText FilterEditText = (EditText) mRootView.findViewById(R.id.filter_edit);
        FilterEditText.setCursorVisible(true);
    }

    private void setMultiButton(){

        ImageView multiDel= (ImageView) mRootView.findViewById(R.id.multiDel);
        ImageView multiCopy= (ImageView) mRootView.findViewById(R.id.multiCopy);
        ImageView multiMove= (ImageView) mRootView.findViewById(R.id.multiMove);
        ImageView multiDownload= (ImageView) mRootView.findViewById(R.id.multiDownload);
        ImageView imageView_Moremenu= (ImageView) mRootView.findViewById(R.id.imageView_EditMoreButton);
        ImageView imageView_Compress= (ImageView) mRootView.findViewById(R.id.imageView_Compress);
        ImageView imageView_Cancel_Offline = (ImageView) mRootView.findViewById(R.id.imageView_Cancel_Offline);
        ImageView imageView_ShareLink = (ImageView) mRootView.findViewById(R.id.imageView_ShareLink);
        ImageView imageView_StreamingTo = (ImageView) mRootView.findViewById(R.id.imageView_StreamingTo);

        // multiEvent reads these tags as Integer; each value is the MULTI_* constant of that
        // button.
        multiDel.setTag(0);
        multiCopy.setTag(2);
        multiMove.setTag(1);
        multiDownload.setTag(3);
        imageView_Moremenu.setTag(4);
        imageView_Compress.setTag(5);
        imageView_Cancel_Offline.setTag(7);
        imageView_ShareLink.setTag(8);
        imageView_StreamingTo.setTag(9);
    }

    /**
     * Shows the list and hides the notice area.
     */
    private void initListView(){
        DebugLog.log("show listview");
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.VISIBLE);

        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.GONE);
    }

    /**
     * Looks both layouts up again before showing the no-files text.
     */
    private void initNoFileNoticeView(){
        DebugLog.log("show no file notice");
        listViewLayout = (ViewGroup) mRootView. findViewById(R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
        int totalFilesCounts = 0;
        if (mFileList!=null)
            totalFilesCounts = mFileList.size();
        TextView noticeTextView = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
        noticeTextView.setText(R.string.no_files_or_folders);

        if (listViewLayout != null)
            listViewLayout.setVisibility(View.GONE);

        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    private void initNetworkErrorNoticeView(){
        DebugLog.log("show network error notice");
        int totalFilesCounts = 0;
        if(mFileList != null)
            totalFilesCounts = mFileList.size();
        TextView noticeTextView = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
        noticeTextView.setText(R.string.str_there_was_an_error_loading_the_current_folder);

        // INVISIBLE keeps the list's space in the layout while the notice is shown.
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.INVISIBLE);

        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    private void initCancelledNoticeView() {
        DebugLog.log("show cancelled notice");
        int totalFilesCounts = 0;
        if (mFileList!=null)
            totalFilesCounts = mFileList.size();
        TextView noticeTextView = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
        noticeTextView.setText(R.string.cancel);

        listViewLayout.setVisibility(View.INVISIBLE);
        noticeTextViewLayout.setVisibility(View.VISIBLE);
    }		
	private Handler progressHandler = new Handler();
	
	/**
	 * Handles a breadcrumb tap by popping folders off the chain. For "/a/b/c", split gives four
	 * parts; tapping the second crumb ("a") removes two folders and leaves the chain at "a". For
	 * "/a/b/c/d/e", the crumbs show b to e, and tapping the second one ("c") also removes two
	 * folders. RootPath clears the whole chain and lists the root.
	 */
	private View.OnClickListener pathEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int viewId = v.getId();
			String path = "";
			if(viewId == R.id.RootPath)
			{
				viewId=R.id.CurrentPath;
				mLinkedCurrentFolderPath.clear();
			}
			else
			{
				path = CommonResource.getCurrentFolderDisplayPath();
			}
			
			path = SyncUtils.ReplaceQsync(path);
			if(path == null || path.length() <= 0)
				path = "/";
			
			String[] folderPath = path.split("/");
			
			if(currentPickMode!=null)
			{
				resetToSinglePickMode();
			}
			
			resumePosition = -1;
			int[] viewIDs={R.id.CurrentPath,R.id.CurrentPath2,R.id.CurrentPath3,R.id.CurrentPath4};
			int c=0; 
			for(; c<viewIDs.length; c++)
			{
				if(viewId==viewIDs[c])
					break;
			}
			if(c>=viewIDs.length)
				return;
			// Up to four parts, the crumbs map one to one onto path parts. For longer paths the
			// crumbs show the last four parts, so the number to remove is counted from the last
			// crumb.
			if(viewIDs.length>=folderPath.length)
			{
				c++;
				if(c==folderPath.length)
					return;
				for(int b=c; b<folderPath.length;b++)
				{
					try
					{
						mLinkedCurrentFolderPath.removeLast();
					}
					catch(Exception e)
					{
						break;
					}
				}
			}
			else
			{
				int b=viewIDs.length;
				for(; b>c+1; b--)
				{
					try
					{
						mLinkedCurrentFolderPath.removeLast();
					}
					catch(Exception e)
					{
						break;
					}
				}				
			}	
			CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
			
			showStart=0;
			showCount=500;
			cacheCount=0;
			resumePosition = -1;

			// A team-folder root relists with changeType 3; any other folder, and the root, with
			// 0.
			if(mLinkedCurrentFolderPath.size() > 0) //folder list
			{
				FolderInfo fInfo = CommonResource.getCurrentFolderInfo();
				String currentFolderType = (fInfo != null) ? fInfo.getFolderType() : null;

				if(CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(currentFolderType))
					getFileListThread(3);
				else					
					getFileListThread(0);
			}
			else
			{
				getFileListThread(0);
			}

		}

	};
	
	private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState)
		{

		}
		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Example: first visible row 7 stores 8; at the top it stores -1, which onPostExecute
			// treats as no saved position.
			if(firstVisibleItem>0)
				resumePosition=firstVisibleItem+1;
			else
				resumePosition=-1;
			DebugLog.log("resumePosition: "+ resumePosition+", firstVisibleItem: "+firstVisibleItem);
		}

	};
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		// Enters multi-pick and checks the pressed row in one gesture.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			mOnItemLongClickListener.onItemLongClick(0, null);
			onUpdateItemCheckedStatusEvent.onItemClick(parent, view, position, id);
			return true;
		}
	};

	
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.cab_local_file_list_actions, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Items are read by index 0 to 3, so the menu resource must list select all, delete,
			// offline and cancel offline in this order. Delete and offline are always hidden;
			// cancel offline shows only while something is selected.
			int[] menuIds = { R.id.action_select_all, R.id.action_delete, R.id.action_offline, R.id.action_cancel_offline};
			for(int c=0; c<menuIds.length;c++)
			{
				MenuItem item = menu.getItem(c);
				if(menuIds[c] == R.id.action_offline)
				{
					item.setVisible(false);
				}
				if(menuIds[c] == R.id.action_delete)
				{
					item.setVisible(false);
				}

				if(menuIds[c] == R.id.action_cancel_offline)
				{
					item.setVisible((mSelectCount>0)?true:false);
				}
			}
			return true;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.action_select_all:
					multi_allEvent.onClick(null);
					return true;
				case R.id.action_copy:
					multiEvent.onClick(mRootView.findViewById(R.id.multiCopy));
					return true;
				case R.id.action_move:
					multiEvent.onClick(mRootView.findViewById(R.id.multiMove));
					return true;
				case R.id.action_delete:
					multiEvent.onClick(mRootView.findViewById(R.id.multiDel));
					return true;

				case R.id.action_cancel_offline:
					multiEvent.onClick(mRootView.findViewById(R.id.imageView_Cancel_Offline));
					return true;
				default:
					return false;
			}
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// A callback from an older action mode is ignored. When the user closes the bar while
			// multi-pick is active, the long-click listener toggles back to single pick.
			if(mActionMode != mode )
				return;
			mFileListView.setActionMode(false);
			if(currentPickMode == PickMode.MODE_MULTI_PICK)
			{
				mOnItemLongClickListener.onItemLongClick(0, null);
			}
			mActionMode = null;
		}
	};
	
	
	/**
	 * The fragment's one implementation maps doDisableOffline to doOfflineBrowsingOff; the other
	 * two methods do nothing.
	 */
	private interface IFileOperation
	{
		void doDisableOffline(ArrayList<FileItem> selectedFileList);
		void doDisableOfflineMulti(ArrayList<FileItem> selectedFileList);
		void doDelete();
	}
    @Override
    protected void doFileDetailCommand(boolean isFolderItem, int itemPosition,
            int command) {
        super.doFileDetailCommand(isFolderItem, itemPosition, command);

        if (CommonResource.isInAdvancedSearchMode()) {
            return;
        }
        if(mFileList == null || itemPosition >= mFileList.size()){
            return;
        }
        final FileItem currentFileItem = mFileList.get(itemPosition);
        switch(command){
            case 5: // rename
                if ( !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    break;
                }
                showRenameFileDialog(currentFileItem.getTargetPath(), currentFileItem);
                break;
            case 8: // delete
                if ( !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    break;
                }
                showDeleteFileDialog(currentFileItem.getTargetPath(), currentFileItem);
                break;
            case 6: // copy
                if ( !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    break;
                }
                doCopyFile(mServer, currentFileItem.getTargetPath(), currentFileItem);
                break;
            case 7: // move
                if ( !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    break;
                }
                doMoveFile(mServer,currentFileItem.getTargetPath(), currentFileItem);
                break;
            case 2: // share
                QCL_File mQfile = new QCL_File(mActivity,currentFileItem.getDownloadDestPath(),currentFileItem.getName());
                FileOperateManager.getInstance(mActivity).LocalShareFile(mActivity,mQfile);
                break;
            case 0: // pick up file
                singleEvent.onItemClick(null,null,itemPosition,0);
                break;
            case 18: // disable offline
                // Without storage permission, the command runs again from the grant callback,
                // where the permission now exists and the code goes on to disable offline. A
                // denial shows only a toast.
                final boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);

                DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        if(!hasStoragePermission) {
                            doFileDetailCommand(isFolderItem, itemPosition, command);
                            SyncFileManager.getInstance(mActivity).prepareFileObserverThread("OfflineFolderFileListFragment@2");
                        }
                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                        Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                    }
                });

                if(!hasStoragePermission) {
                    return;
                }

                ArrayList<FileItem> mFileItems = new ArrayList();
                mFileItems.add(currentFileItem);
                mIFileOperation.doDisableOffline(mFileItems);
                break;
            case 20: // disable offline (folders and files)
                final ArrayList<String> remotePathList = new ArrayList<String>();

                // Folders get their directory form. Only rows reported as offline are queued, so a
                // row that is not offline gets the note dialog instead.
                String remotePath = currentFileItem.getTargetPath() + currentFileItem.getName();
                if ( CommonResource.isFolderType(currentFileItem.getType()) )
                    remotePath = SyncUtils.formatDir(remotePath);
                if ( FileDetailsController.isOfflineBrowsingFile(mActivity, currentFileItem, mServer) ){
                    remotePathList.add(remotePath);
                }
                if ( remotePathList.size() == 0 ) {
                    ShowSimpleDialog(mActivity, getString(R.string.aboutNote), getString(R.string.all_selected_item_was_not_offline));
                }
                else {
                    // Without a login server, the server is looked up by the row's unique id.
                    QCL_Server removeOfflineServer = mServer;
                    if ( removeOfflineServer == null )
                        removeOfflineServer = new QBW_ServerController(mActivity).getServer(currentFileItem.getServerUniqueId());
                    final QCL_Server finalRemoveOfflineServer = removeOfflineServer;
                    String message = getString(R.string.cancel_offline_message);
                    QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title), message,
                            false, "", null,
                            R.string.str_yes,
                            R.string.str_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doOfflineBrowsingByFolderFileMix(remotePathList, true, finalRemoveOfflineServer,
                                            new IThreadComplete() {
                                                @Override
                                                public void onCompleted(Object object) {
                                                    mIOnListItemListener.onListRefresh(true);
                                                    if (mActivity != null ) {
                                                        mActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if ( mActivity == null || mActivity.isDestroyed() )
                                                                    return;

                                                                Toast.makeText(mActivity, mActivity.getString(R.string.cancel_offline_file_success), Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                }
                            }, null);
                }
                break;
        }
    }

    /**
     * Shows a message dialog whose button only closes it.
     */
    private void ShowSimpleDialog(Context pContext, String pTitle, String pMsg) {
        QBU_DialogManagerV2.showMessageDialog(pContext, pTitle,
                pMsg, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                    }
                });
    }

    @Deprecated
    public void onDownloadFolderClicked() {
        // Resets the chain to the download folder alone and stores it; no listing is started here.
        if(currentPickMode != null) {
            resetToSinglePickMode();
        }
        mLinkedCurrentFolderPath.clear();
        mLinkedCurrentFolderPath.add(new FolderInfo(mDownloadFolderPath));
        setCurrentFolderPath(mLinkedCurrentFolderPath);
    }
    @Override
    public void onFileInfoClick(boolean isFolder, int itemPosition,FileItem currentFile,Drawable fileTypeImage,QCL_Server currentServer,QCL_Session currentSession) {

        // Forwards the click with the fragment id and the constant 2, the same value that init
        // passes to setDetailInfoType.
        if(mActivity instanceof IDrawerSetInfo){
            ( (IDrawerSetInfo)mActivity).notifyFileInfoClick(getFragmentUniqueID(), isFolder, itemPosition,currentFile,fileTypeImage,currentServer,currentSession, 2);
        }
    }
    public void setDefaultBrowseFolder(String folder) {
        mDefaultBrowseFolder = folder;
    }

    // MultiSelectAdapter.OnFileItemClickListener interface

    @Override
    public void onFileItemClick(AdapterView<?> parent, View view, int position, long id) {
        // CHOICE_MODE_NONE, set by showSingleSelectMode, means single pick, where a tap opens the
        // row; in any other mode the tap toggles the row's check.
        if (mListView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            singleEvent.onItemClick(parent, view, position, id);
        } else {
            onUpdateItemCheckedStatusEvent.onItemClick(null, view, position, id);
        }
    }

    @Override
    public boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press starts multi-pick only in single pick; in any other mode it is not consumed.
        if (mListView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            return onItemLongClickListener.onItemLongClick(parent, view, position, id);
        } else {
            return false;
        }
    }

    @Override
    protected String getFragmentUniqueID() {
        // The key for the list-listener registration in init and deinit, and for file-info clicks.
        return "OfflineFolderFileListFragment";
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_nas_file_list;
    }
    
    private void doOfflineBrowsingOff(final ArrayList<FileItem> list){
        // The transfer manager is created on demand with the login server.
        if(TransferManager.getInstance() == null) {
            TransferManager.initialize(mActivity,mServer);
        }
        if(list == null || list.size() < 1) {
            return;
        }
        FileItem item = list.get(0);
        QCL_Server selServer = mServer;
        // The server is chosen by login state. Only the first item's offline state decides whether
        // the confirm dialog appears.
        if (SyncFileManager.getInstance(mActivity).isLoginServer()) {
            selServer = mServer;
        } else {
            selServer = mNotLoginServer;
        }
        final boolean isOfflineBrowsing =FileDetailsController.isOfflineBrowsingFile(getContext(), item, selServer);
        if(isOfflineBrowsing){
            final QCL_Server finalSelServer = selServer;
            QBU_DialogManagerV2.showMessageDialog(mActivity,
                    getString(R.string.notification_cancel_Title),
                    getString(R.string.cancel_offline_message),
                    false, "", null,
                    R.string.str_yes,
                    R.string.str_no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for(FileItem item : list) {
                                doOfflineBrowsing(isOfflineBrowsing, "OfflineFolderFileListFragment", finalSelServer, item.getTargetPath(), item);
                            }
                            // After every item is cancelled, the folder is relisted with a
                            // progress dialog and a page reset.
                            getFileListThread(CommonResource.getCurrentFolderPath(), 0, false,true );
                        }
                    }, null);
        }
    }

    private void enteringTeamFolder(FileItem currentFileItem) {
        // Shown in the breadcrumbs with the localised team-folder label and listed as the team
        // root through changeType 3.
        mLinkedCurrentFolderPath.add(new FolderInfo("/" + currentFileItem.getName(), "" + "/" + getString(R.string.accepted_team_folder), CommonResource.FOLDER_TYPE_QSYNC_TEAM));
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        getFileListThread(3);
    }

    private void enteringQsyncFolder(FileItem currentFileItem) {
        // Qsync always maps to the real path "/home/.Qsync", shown as "/Qsync".
        mLinkedCurrentFolderPath.add(new FolderInfo("/home/.Qsync", "" + "/Qsync", CommonResource.FOLDER_TYPE_QSYNC));
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        showStart=0;
        showCount=500;
        resumePosition=-1;
        getFileListThread(0);
    }

    private void enteringRootFolder(FileItem currentFileItem) {
        // Share roots are entered by their folder path and listed with changeType 1.
        mLinkedCurrentFolderPath.add(new FolderInfo("/" + currentFileItem.getFolderPath()));
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        getFileListThread(1);
    }

	private IFileOperation mIFileOperation = new IFileOperation() {
        @Override
        public void doDisableOffline(ArrayList<FileItem> selectedMap) {
            doOfflineBrowsingOff(selectedMap);
        }

        @Override
        public void doDisableOfflineMulti(ArrayList<FileItem> selectedFileList) {}

        @Override
        public void doDelete() {
        }
    };
	
	@Override
	protected void onListNotifyChanged(boolean notifyUI)
	{
		// Relists silently, with notifyUI deciding the page reset and so the quick sync's
		// showCancel argument.
		getFileListThread(CommonResource.getCurrentFolderPath(), 0, true, notifyUI);
	}

	@Override
	protected void onListNotifyDataSetChanged()
	{
		// Only redraws the folder view; the list itself is not reloaded.
		if(mListView != null)
		{
			mFileListView.notifyDataSetChanged();
		}
	}

    private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In search mode the stored key is searched again in the current path; the listing is
            // not reloaded.
            if(mInSearchMode){
                String serverUniqueID = mServer.getUniqueID();
                String searchKey = getStoredSearchKey(serverUniqueID);
                doSearch(serverUniqueID, searchKey, currentPath);
            }else {
                refreshFlag = true;
                resumePosition = -1;
                showStart = 0;
                showCount = DEFAULT_SHOW_ITEM_COUNT;
                cacheCount = 0;
                String typeFolder = null;
                FolderInfo folderInfo = CommonResource.getCurrentFolderInfo();
                if(folderInfo != null){
                    typeFolder = folderInfo.getFolderType();
                }
                if (CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(typeFolder)) {
                    getFileListThread(3);
                } else{
                    // Without a current folder, which is the root, the listing uses changeType 1
                    // without silent mode; a team root uses 3, and other folders 0.
                    if(folderInfo == null){
                        getFileListThreadWithoutCache(1, false);
                    }else{
                        getFileListThread(0);
                    }
                }

                // Runs after the listing has started, with the view passed in, which several
                // callers leave null.
                showStartQuickSync(v);
            }

        }
    };

    private View.OnClickListener filterEvent = new View.OnClickListener() {
        public void onClick(View v) {
            // Unlike the Enter key, the button does not validate the filter text.
            FilterList = true;
            filter_key = ((EditText) mRootView.findViewById(R.id.filter_edit)).getText().toString();
            getFileListThread(0);
        }
    };

    private View.OnClickListener searchCancelEvent = new View.OnClickListener() {
        // Only clears the text; the list is not reloaded.
        @Override
        public void onClick(View v) {
            ((EditText) mRootView.findViewById(R.id.filter_edit)).setText("");
        }
    };

    private View.OnClickListener enterMoreMenuEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateUpperMenuStatus();
        }
    };

    private View.OnClickListener multi_allEvent = new View.OnClickListener() {
        public void onClick(View v) {
            // Select-all marks every row, and folders are also flagged with byte 2, which the
            // cancel-offline action reads. Each row gets a key of server uid, NAS uid, user id,
            // target path and name; "S1", "N", "u", "/a/" and "f" give "S1Nu/a/f". The keys are
            // then queried for offline state.
            mIsSelectAll = !mIsSelectAll;
            if (mIsSelectAll) {
                int count = mFileList.size();
                ArrayList<String> pathList = new ArrayList<>();
                QCL_Server keyServer = (mServer != null) ? mServer : mNotLoginServer;
                for (int i = 0; i < count; i++) {
                    setSelectItemPosition(i);
                    FileItem fileItem = mFileList.get(i);
                    if (CommonResource.isFolderType(fileItem.getType())) {
                        setItemAsOfflinePosition(i, (byte) 2, false);
                    }
                    String keyString = fileItem.getServerUniqueId() + (keyServer != null ? keyServer.getNASUid() + keyServer.getNasUserId() : "") + fileItem.getTargetPath() + fileItem.getName();
                    pathList.add(keyString);
                }
                querySelectedOfflineItem(pathList, mServer, currentPath);
            } else {
                // Unselecting all only clears the selected positions; the offline flags set above
                // stay until single pick clears them.
                cleanSelectItemPosition();
            }

            if (mFileListView != null) {
                mFileListView.selectAll(mIsSelectAll);
            }
            int selectCount = getSelectItemCount();
            selectCountChanged(selectCount);
        }
    };

    private QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickListener = new QBU_FolderViewListener.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(int pressPosition, Object object) {
            // Multi-pick starts only below the root, where currentPath is longer than "/". A null
            // object means the count starts at 0.
            if (currentPath != null && currentPath.length() > 1) {
                if (object == null) {
                    pickModeClickProcess(false, false);
                } else {
                    pickModeClickProcess(false, true);
                }
                return;
            }
        }
    };

    private View.OnClickListener backEvent = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // The keyboard is hidden before the back key is sent; if that throws a
                // NullPointerException, the activity is finished instead.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mRootView.findViewById(R.id.filter_edit).getWindowToken(), 0);
                }
                mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException e) {
                mActivity.finish();
            }
        }
    };

    private View.OnClickListener homeEvent = new View.OnClickListener() {
        public void onClick(View v) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(mRootView.findViewById(R.id.filter_edit).getWindowToken(), 0);
            }

            // Hides the keyboard, then finishes the activity.
            mActivity.finish();
        }
    };

    private View.OnClickListener multiEvent = new View.OnClickListener() {
        public void onClick(View v) {

            try {
                int tag = (Integer) v.getTag();
                // cancelling offline items works without a network connection
                if (tag != MULTI_CANCEL_OFFLINE) {
                    // The network check comes before the MULTI_MORE test, so even toggling the
                    // more menu needs a connection.
                    if (!SyncUtils.isNetworkAvailableWithSetting(mActivity)) {
                        Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                if (tag == MULTI_MORE) {
                    updateUpperMenuStatus();
                    return;
                }

                // Gathering the checked rows runs on a new thread each time; the action itself
                // later runs on the UI thread.
                MultiEventThread streamingThread = new MultiEventThread(tag);
                streamingThread.start();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    };

    private Handler mMultiDownloadInitializeFinishHandler = new Handler() {
        public void handleMessage(Message msg) {

            try {
                // Clears the static thread reference and closes the loading dialog.
                multiDownloadInitialThread = null;
                CommonResource.dismissLoadingProgressDialog();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

    };

    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            DebugLog.log("0316 itemListOnItemSelected - position: " + position);
            // Focus moves from the previously focused child to the newly selected row.
            if (parent.getFocusedChild() != null) {
                parent.getFocusedChild().setFocusable(false);
            }
            if (view != null) {
                view.setFocusable(true);
                view.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Toggles the row's checkbox when a row view is passed; calls without a view only
            // update the selection state.
            if (view != null) {
                ((ViewHolder) view.getTag()).cBox.toggle();
            }
            OfflineFileInfoDatabaseManager databaseManager = OfflineFileInfoDatabaseManager.getInstance();
            FileItem fileItem = mFileList.get(position);
            boolean isOfflineFile;
            if (mServer != null) {
                // Whether the row is an offline copy is looked up by the server's uid, NAS uid and
                // user id, or with nulls when no server is logged in.
                isOfflineFile = databaseManager.queryFileExist(mServer.getUniqueID(), mServer.getNASUid(),
                        mServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName());
            } else {
                isOfflineFile = databaseManager.queryFileExist(null, null, null, fileItem.getTargetPath(), fileItem.getName());
            }
            // a positive id means the item is checked
            setItemAsOfflinePosition(position, id > 0L ? (byte) 1 : (byte) 0, isOfflineFile);
            // Unchecking any row also drops the select-all state, so the next select-all tap
            // selects again rather than clearing.
            if (id > 0L) {
                setSelectItemPosition(position);
            } else {
                removeSelectItemPosition(position);
                mIsSelectAll = false;
            }
            int selectCount = getSelectItemCount();
            // The action-mode title and the cancel-offline action follow the new count.
            selectCountChanged(selectCount);
        }
    };

}
