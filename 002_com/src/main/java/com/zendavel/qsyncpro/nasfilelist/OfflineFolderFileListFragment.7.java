package com.zendavel.qsyncpro.nasfilelist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.multizone.MultiZoneUtil;
import com.zendavel.qsyncpro.sharelinksetting.ShareLinkSettingExActivity;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.zendavel.qsyncpro.zipsettings.ZipSettingsActivity;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class OfflineFolderFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener
{
	//Multiple Selection Event
    private class MultiEventThread extends Thread implements IThreadCallback {

        private int mAction;
        private Hashtable<Integer, Boolean> checkList;
        private ArrayList<String> name;
        private ArrayList<String> dirs;
        private ArrayList<String> typeList;
        private ArrayList<String> serverUidList;
        private ArrayList<FileItem> items;
        private String originaCompressFilename;
        /**
         * Runs on the UI thread once run() has filled the lists. It always dismisses the loading
         * dialog first, and does nothing further when no row was selected.
         */
        private Runnable mUiRunnable = new Runnable()
        {
            @Override
            public void run() {
                onThreadCompletedUI();
                QCL_Server SelServer = ((IServer) mActivity).getServer();
                if (name.size() <= 0) {
                    return;
                }
                switch (mAction) {
                    case 2: {
                        if (QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, UploadFolderSelectorActivity.class);
                            intent.putExtra("server", SelServer);
                            // name and dirs are filled in the same order in run(), so index i of
                            // each refers to the same selected item.
                            intent.putExtra("function", 4).putExtra("filename", name).putExtra("filepath", dirs);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    }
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
                    case 5: {
						// The name.size() check repeats the early return above, so this branch
						// always holds here.
						if (name != null && name.size() > 0) {
							// originaCompressFilename is the first checked name in Hashtable key
							// order, which need not be the first row on screen.
							String originName = originaCompressFilename;
							// Only the last extension is dropped: "report.pdf" becomes "report"
							// and "a.tar.gz" becomes "a.tar". A name with no dot is used as is.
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
                    case 0:
                        if (QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            String message;
                            // dirs has one entry per selected item, so this is the count shown in
                            // the confirmation text.
                            message = "" + dirs.size() ;
                            QBU_DialogManagerV2.showMessageDialog(mActivity,getString(R.string.confrimDelete),getString(R.string.really_delete_multiselect, message), false,
                                    "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                // Set before the delete task starts, and only when
                                                // the user confirms.
                                                refreshFlag = true;
                                                Bundle bundle = new Bundle();
                                                bundle.putStringArrayList("multiDeletePaths", dirs);
                                                bundle.putStringArrayList("multiDeleteNames", name);
                                                bundle.putStringArrayList("itemTypes", typeList);
                                                bundle.putStringArrayList("multiDeleteServerUid", serverUidList);
                                                bundle.putString("display_path", CommonResource.getCurrentExtractFolderPath());
                                                new BackgroundOperationTask(getCurrentFolderPath(), bundle, 0,true).execute("doMultipleDeletion");
                                                // Selection is cleared only after a confirmed
                                                // delete. Choosing No leaves multi-select active,
                                                // which is why case 0 is not in the reset switch
                                                // below.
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

                    case 7:
                        // Which cancel routine is used depends only on whether
                        // getItemAsOfflinePosition() holds the byte 2.
                        boolean isOfflineCancel = getItemAsOfflinePosition().contains((byte)2);
                        // Selection is cleared before either dialog is shown, so cancelling the
                        // dialog does not restore it.
                        resetToSinglePickMode();

                        if(isOfflineCancel){
                            final ArrayList<String> remotePathList = new ArrayList<>();
                            for (FileItem item : items) {
                                // Folders go through SyncUtils.formatDir and files use plain
                                // concatenation, so the two kinds of path are built differently.
                                final String path = CommonResource.isFolderType(item.getType()) ? SyncUtils.formatDir(item.getTargetPath() + item.getName()) : item.getTargetPath() + item.getName();
                                if (FileDetailsController.isOfflineBrowsingFile(mActivity,item, mServer))
                                    remotePathList.add(path);
                            }

                            // None of the selected items is marked for offline browsing. The user
                            // gets a note, and the later reset switch is skipped.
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
                                                    // onCompleted may run off the UI thread, so the
                                                    // toast is posted with runOnUiThread and skipped if
                                                    // the activity is gone.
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
                        // selectMediaItem is a field kept across runs, so it is cleared before it
                        // is refilled.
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
                        // Values 0, 1, 2 and 4 mean no media or a single kind. Any other value (3,
                        // 5, 6 or 7) means mixed kinds, and the user picks one kind below. Every
                        // branch returns, so case 9 never reaches the reset switch.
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
                                ArrayList<HashMap<String, Object>> arrayChoiceList = new ArrayList<>();
                                final String strAudio = mActivity.getResources().getString(R.string.str_dialog_audio_file);
                                final String strVideo = mActivity.getResources().getString(R.string.str_dialog_video_file);
                                final String strPhoto = mActivity.getResources().getString(R.string.str_dialog_photo_file);
                                // Entries are added in the order audio, video, photo, and only for
                                // kinds that are present. The click handler therefore matches the
                                // chosen entry by its text, not by its position.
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
                                            QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                                            // Falls back to the first entry when the view has no
                                            // holder tag.
                                            int longClickPos = 0;
                                            if (holder != null)
                                                longClickPos = holder.position;
                                            QBU_DialogMgr.getInstance().closeDialog();
                                            String type;
                                            if (((HashMap) choiceList.get(longClickPos)).containsValue(strAudio)) {
                                                type = "audio";
                                            } else if (((HashMap) choiceList.get(longClickPos)).containsValue(strVideo)) {
                                                type = "video";
                                            } else {
                                                type = "photo";
                                            }
                                            String strtype = type;
                                            // Only photo is mapped to a CommonResource constant.
                                            // Audio and video are compared against getType() as
                                            // the plain strings "audio" and "video".
                                            if (strtype.equals("photo")){
                                                strtype = CommonResource.PHOTO_TYPE;
                                            }
                                            ArrayList<FileItem> tmpitem = new ArrayList<>();
                                            // selectMediaItem is narrowed in place to the chosen
                                            // kind. It uses a copy because the list is cleared
                                            // while it is being read.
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
				
				// This runs only when the case above reached break. Early returns, such as no
				// network or no offline items, leave the selection in place.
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
         * The selection map is captured when the thread is created. The lists start empty and are
         * filled by run().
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

        @Override
        public void run() {
            super.run();
            onThreadStart();
            Long total = 0L;
            String filename = "";
            // Only entries marked true are collected. Each one appends to name, typeList, items,
            // serverUidList and dirs, so those lists stay index-aligned.
            for (Integer key : checkList.keySet()) {
                try {
                    if (checkList.get(key)) {
                        name.add(mFileList.get(key).getName());
                        typeList.add(mFileList.get(key).getType());
                        items.add(mFileList.get(key));
                        serverUidList.add(mFileList.get(key).getServerUniqueId());
                        // Keeps the first collected name. This later becomes the default zip name
                        // in case 5.
                        if (filename.equals("")) {
                            filename = mFileList.get(key).getName();
                        }
                        // A non-empty search path takes precedence over the target path.
                        if (mFileList.get(key).getSearchPath() != null && !mFileList.get(key).getSearchPath().equals("")) {
                            dirs.add(mFileList.get(key).getSearchPath());
                        } else {
                            dirs.add(mFileList.get(key).getTargetPath());
                        }
                        // Running size total over the selected items processed so far. Action 3
                        // uses it for the space check below.
                        total += Long.valueOf(mFileList.get(key).getSize());
                        // For action 3, the whole run stops at the first item that either exceeds
                        // the available space or is over the size limit. onThreadCompleted is not
                        // called in that case, so mUiRunnable never runs.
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
                    // A failure on one key is logged, and the loop continues with the remaining
                    // keys.
                    DebugLog.log(e);
                }
            }
            // Stored after the loop completes and before the UI step is posted, so mUiRunnable
            // reads the final value.
            originaCompressFilename = filename;
            onThreadCompleted(null, mAction, 0);
        }

        @Override
        public void onThreadStart() {
            // Posted to the UI thread because run() calls this from the worker thread.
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
            // The arguments are not used. The action was fixed in mAction when the thread was
            // constructed.
            mActivity.runOnUiThread(mUiRunnable);
        }

        @Override
        public void onCancelled() {

        }

    }

    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>>
    {

        public static final int OP_STANDARD = 0;
        public static final int OP_ROOT_LIST = 1;
        public static final int OP_FIRST_FOLDER = 2;
        public static final int OP_TEAM_FOLDER_ROOT_LIST = 3;
        public static final int OP_TEAM_FOLDER_SUB_LIST = 4;

    }

    /**
     * Media items chosen for streaming in case 9. This list is shared by every MultiEventThread of
     * this fragment.
     */
    private ArrayList<FileItem> selectMediaItem = new ArrayList<>();
    /**
     * Set to true only when a multiple delete is confirmed.
     */
    private boolean refreshFlag = false;
}
