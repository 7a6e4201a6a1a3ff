package com.zendavel.qsyncpro.nasfilelist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * File list for a NAS folder that also receives the adapter's file-info and item clicks. In
 * multi-select mode, menu actions are run through MultiEventThread.
 */
public class NasFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener{
    private ArrayList<FileItem> selectMediaItem = new ArrayList<FileItem>();
    private boolean refreshFlag = false;
    /**
     * Kept across menu runs so that a multi-download already in progress is not started a second
     * time.
     */
    private Thread multiDownloadInitialThread;

    /**
     * Receives message 0, posted one second after a delete is attempted with no network available.
     */
    public Handler noNetworkHandler;

    // Runs the menu action chosen for the selected files.
    private class MultiEventThread extends Thread implements IThreadCallback {
        private int mAction = 0;
        private ArrayList<String> name = new ArrayList<String>();
        private ArrayList<String> paths = new ArrayList<String>();
        private ArrayList<String> typeList = new ArrayList<String>();
        private ArrayList<FileItem> items = new ArrayList<FileItem>();
        private String originaCompressFilename;
        public MultiEventThread(int action) {
            mAction = action;
        }
        /**
         * Every branch works only from the name, paths, typeList and items lists held by this
         * thread. An empty name list ends the run before any action or pick-mode reset.
         */
        private Runnable mUiRunnable = new Runnable() {
            public void run() {
                // This runs first, even when nothing was selected.
                onThreadCompletedUI();
                final QCL_Server SelServer = ((IServer)mActivity).getServer();
                // Returning here also skips the trailing reset switch, so the list stays in
                // multi-pick mode.
                if(name.size() <= 0)
                    return ;

                DebugLog.log(java.lang.String.format("[SYNC] - On NasFileList Menu Operation, action:%s",mAction));
                switch(mAction){
                    case 0:{
                        if( !QCL_NetworkCheck.networkIsAvailable(getActivity())){
                            // Removing the pending message first collapses repeated taps into one
                            // message, sent one second after the last tap.
                            noNetworkHandler.removeMessages(0);
                            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                            return;
                        }

                        // The count of selected paths fills the confirmation text, for example "3"
                        // for three files.
                        String msg = String.valueOf(paths.size());
                        QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.confrimDelete), getString(R.string.really_delete_multiselect,msg)
                                , false, "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Records that a deletion was started before the
                                            // background task is queued.
                                            refreshFlag = true;
                                            Bundle extras = new Bundle();
                                            extras.putStringArrayList("multiDeletePaths", paths);
                                            extras.putStringArrayList("multiDeleteNames", name);
                                            extras.putStringArrayList("itemTypes", typeList);
                                            extras.putString("display_path", CommonResource.getCurrentExtractFolderPath());

                                            BackgroundOperationTask bgTask = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(),extras);
                                            bgTask.execute("doMultipleDeletion");
                                        } catch (Exception e) {
                                            DebugLog.log(e);
                                        }finally{
                                            // Only the Yes button reaches this, so pick mode is
                                            // reset even if building the extras or starting the
                                            // task throws. Declining keeps the selection, because
                                            // case 0 is not in the trailing reset switch.
                                            resetToSinglePickMode();
                                        }
                                    }
                                }, null);
                    }break;
                    case 1:{
                        Intent intent = new Intent();
                        intent.setClass(mActivity, UploadFolderSelectorActivity.class);
                        intent.putExtra("server", SelServer);
                        // Cases 1 and 2 launch the same selector and differ only in this function
                        // code.
                        intent.putExtra("function", 5);
                        intent.putExtra("filename", name).putExtra("filepath", paths).putExtra("fileType", typeList);

                        startActivity(intent);
                    }break;
                    case 2:{
                        Intent intent = new Intent();
                        intent.setClass(mActivity, UploadFolderSelectorActivity.class);
                        intent.putExtra("server", SelServer);
                        intent.putExtra("function", 4);
                        intent.putExtra("filename", name).putExtra("filepath", paths).putExtra("fileType", typeList);

                        startActivity(intent);
                    }break;
                    case 3:{//Multi download
                        // With no usable download folder nothing starts, and the selection is
                        // kept.
                        if (!CommonResource.checkDownloadFolderAvailable(mActivity)) {
                            return;
                        }

                        // The thread is created once per fragment with the server current at that
                        // time.
                        if(multiDownloadInitialThread == null){
                            multiDownloadInitialThread = new MultiDownloadTaskThread(SelServer);
                        }

                        // A start is only attempted when the thread is not running, so a second
                        // tap while downloading does nothing.
                        if(!multiDownloadInitialThread.isAlive()){
                           CommonResource.showLoadingProgressDialog(mActivity,false,false);
                            multiDownloadInitialThread.start();
                        }
                    }break;
                    case 5:{//Multi ZIP
                        // Guaranteed by the check at the top, since name is never reassigned.
                        if ((name != null) && (name.size() > 0)) {
                            String tempFileName = null;
                            // The text from the last dot onward is removed: "report.tar.gz" gives
                            // "report.tar" and "notes" stays "notes". A name starting with its
                            // only dot, such as ".profile", becomes empty.
                            if (originaCompressFilename.contains(".")) {
                                tempFileName = originaCompressFilename.substring(0, originaCompressFilename.lastIndexOf("."));
                            } else {
                                tempFileName = originaCompressFilename;
                            }

                            Intent intent = new Intent();
                            intent.setClass(mActivity, ZipSettingsActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("zip_file_path", CommonResource.getCurrentFolderPath());
                            extras.putString("zip_file_name", tempFileName);
                            extras.putStringArrayList("zip_content_item_list", name);
                            intent.putExtras(extras);
                            intent.putExtra("server",SelServer);
                            startActivity(intent);
                        }
                    }break;
                    case 6: { //Set offline
                        // The cast to byte is required. Hashtable.contains compares values with
                        // equals, and a plain 2 would box to Integer and never match a Byte.
                        boolean findOffline = getItemAsOfflinePosition().contains((byte)2);
                        boolean containsSelected = isContainsItemNotSelected();

                        // Both flags and the items list are captured before this reset, and
                        // everything below works from them.
                        resetToSinglePickMode();

                        if (findOffline) {
                            ArrayList<String> target_path_list = new ArrayList<String>();
                            for(FileItem item : items){
                                // Folder paths go through SyncUtils.formatDir. File paths are the
                                // target path joined directly with the name.
                                String target_path = CommonResource.isFolderType(item.getType()) ? SyncUtils.formatDir(item.getTargetPath() + item.getName()) : item.getTargetPath() + item.getName();
                                boolean isOffline = FileDetailsController.isOfflineBrowsingFile(mActivity, item, mServer);
                                // Only items not yet offline are sent to be set offline.
                                if(!isOffline)
                                    target_path_list.add(target_path);
                            }

                            // If every selected item is already offline, only the note is shown
                            // and no work starts.
                            if(target_path_list.size() == 0){
                                ShowSimpleDialog(mActivity,getString(R.string.aboutNote),getString(R.string.all_selected_item_was_offline));
                                return;
                            }else {
                                doOfflineBrowsingByFolderFileMix(target_path_list, false, SelServer, new IThreadComplete() {
                                    @Override
                                    public void onCompleted(Object successUploadCount){
                                        // The callback result must be an Integer. Any other type
                                        // fails this cast.
                                        if (((int) successUploadCount) > 0 && mActivity != null){
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Checked again because the activity can be
                                                    // destroyed between posting and running.
                                                    if (mActivity != null && !mActivity.isDestroyed())
                                                        Toast.makeText(mActivity, getString(R.string.folder_is_empty_do_not_set_offline), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                        else {
                            if (containsSelected){
                                doOfflineBrowsingMulti(false, SelServer, items,new IThreadComplete() {
                                    @Override
                                    public void onCompleted(Object successUploadCount){

                                        // The list refreshes on every completion, whatever the
                                        // count.
                                        mIOnListItemListener.onListRefresh(true);
									
                                        if (((int) successUploadCount) > 0 && mActivity != null){
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mActivity != null && !mActivity.isDestroyed())
                                                        Toast.makeText(mActivity, getString(R.string.folder_is_empty_do_not_set_offline), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                            else {
                                ShowSimpleDialog(mActivity,getString(R.string.aboutNote),getString(R.string.all_selected_item_was_offline));
                                return;
                            }
                        }
                    }break;
                    case 7: {//Cancel offline files after confirmation
                        Hashtable<Integer,Byte> cancelList = getItemAsOfflinePosition();
                        // The byte casts here serve the same purpose as in case 6.
                        boolean findOffline = cancelList.contains((byte)2);
                        boolean containsSelected = cancelList.contains((byte)1);

                        resetToSinglePickMode();
                        if (findOffline){
                            ArrayList<String> target_path_list = new ArrayList<String>();
                            // Sums the local entries under each selected folder's download
                            // destination. Folders that are not flagged offline still count.
                            long offline_folder_file_count = 0;
                            for(FileItem item : items) {
                                String target_path;
                                if(CommonResource.isFolderType(item.getType())) {
                                    target_path = SyncUtils.formatDir(item.getTargetPath() + item.getName());
                                    String destFolderPath = CommonResource.getDownloadDestFolderPath(mActivity, target_path, mServer.getUniqueID(), true);
                                    offline_folder_file_count = offline_folder_file_count + QCL_StorageHelper.getFolderItems(mActivity, destFolderPath);
                                }
                                else {
                                    target_path = item.getTargetPath() + item.getName();
                                }
                                boolean isOffline = FileDetailsController.isOfflineBrowsingFile(mActivity, item, mServer);

                                if(isOffline){
                                    target_path_list.add(target_path);
                                }
                            }

                            // The confirmation is still shown when no item is flagged offline but
                            // local folder copies hold entries. For example, one folder with 4
                            // local entries gives a count of 4, and an empty path list is passed
                            // on.
                            if(target_path_list.size() == 0 && offline_folder_file_count == 0){
                                ShowSimpleDialog(mActivity,getString(R.string.aboutNote),getString(R.string.all_selected_item_was_not_offline));
                                return;
                            }else {
                                QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title), getString(R.string.cancel_offline_message)
                                        , false, "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //start to cancel offline file
                                                doOfflineBrowsingByFolderFileMix(target_path_list, true, SelServer,new IThreadComplete() {
                                                    @Override
                                                    public void onCompleted(Object result){

                                                        mIOnListItemListener.onListRefresh(true);

                                                        if (mActivity != null) {
                                                            mActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (mActivity != null && !mActivity.isDestroyed())
                                                                        Toast.makeText(mActivity, mActivity.getString(R.string.cancel_offline_file_success), Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                        }

                                                    }
                                                });
                                            }
                                        }, null);
                            }
                        }
                        else {
                            // Only the confirmation dialog leads to cancelling. Declining leaves
                            // the offline state unchanged.
                            if (!containsSelected){
                                ShowSimpleDialog(mActivity,getString(R.string.aboutNote),getString(R.string.all_selected_item_was_not_offline));
                                return;
                            } else {
                                QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.notification_cancel_Title), getString(R.string.cancel_offline_message)
                                        , false, "", null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                doOfflineBrowsingMulti(true, SelServer, items, new IThreadComplete() {
                                                    @Override
                                                    public void onCompleted(Object result){

                                                        mIOnListItemListener.onListRefresh(true);

                                                        if(mActivity != null) {
                                                            mActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (mActivity != null && !mActivity.isDestroyed())
                                                                        Toast.makeText(mActivity, mActivity.getString(R.string.cancel_offline_file_success), Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        }, null);
                            }
                        }


                    }break;
                    case 8: {
                        Intent intent = ShareLinkSettingExActivity.createIntent(mActivity, SelServer, CommonResource.getCurrentFolderPath(), CommonResource.getCurrentFolderDisplayPath(), items);
                        startActivity(intent);
                    }break;
                    case 9: {
                        // The list is a field because the type chooser below filters it again
                        // later, after this run has ended.
                        selectMediaItem.clear();
                        // bit flags: 1 = audio, 2 = photo, 4 = video
                        int mediaType = 0;
                        int audioCount = 0;
                        int photoCount = 0;
                        int videoCount = 0;
                        // Title for the dialog shown when no supported media is selected.
                        String streamingTo = getActivity().getResources().getString(R.string.streaming_to);
                        for(int i = 0; i< items.size(); i++){
                            String mimeType = items.get(i).getType();
                            if(mimeType.equals(CommonResource.AUDIO_TYPE)){
                                audioCount++;
                                mediaType = mediaType | 1;
                                selectMediaItem.add(items.get(i));
                            }
                            else if(mimeType.equals(CommonResource.PHOTO_TYPE)){
                                photoCount++;
                                mediaType = mediaType | 2;
                                selectMediaItem.add(items.get(i));
                            }
                            else if(mimeType.equals(CommonResource.VIDEO_TYPE)){
                                videoCount++;
                                mediaType = mediaType | 4;
                                selectMediaItem.add(items.get(i));
                            }
                        }
                        // Case 0 is written after default but still matches exactly, since switch
                        // order does not affect matching.
                        switch(mediaType){
                            case 1: {
                                MultiZoneUtil.showDMCListDlg(mActivity, session, ((IServer)mActivity).getServer(), "audio",true, selectMediaItem,0);
                            }break;
                            case 2: {
                                MultiZoneUtil.showDMCListDlg(mActivity, session, ((IServer)mActivity).getServer(), "photo",true, selectMediaItem,0);
                            }break;
                            case 4: {
                                MultiZoneUtil.showDMCListDlg(mActivity, session, ((IServer)mActivity).getServer(), "video",true, selectMediaItem,0);
                            }break;
                            default: {
                                // several media types selected: let the user pick one
                                ArrayList<HashMap<String, String>> dialogInput = new ArrayList<HashMap<String,String>>();
                                String audio = mActivity.getResources().getString(R.string.str_dialog_audio_file);
                                String video = mActivity.getResources().getString(R.string.str_dialog_video_file);
                                String photo = mActivity.getResources().getString(R.string.str_dialog_photo_file);
                                // Rows are listed as audio, video, photo, which differs from the
                                // bit order. The click handler finds the chosen type by its label,
                                // not its position, so reordering these rows is harmless.
                                if(audioCount > 0){
                                    HashMap<String, String> tempMap = new HashMap<String, String>();
                                    tempMap.put("item_master_info", audio);
                                    dialogInput.add(tempMap);
                                }
                                if(videoCount > 0){
                                    HashMap<String, String> tempMap = new HashMap<String, String>();
                                    tempMap.put("item_master_info", video);
                                    dialogInput.add(tempMap);
                                }
                                if(photoCount > 0) {
                                    HashMap<String, String> tempMap = new HashMap<String, String>();
                                    tempMap.put("item_master_info", photo);
                                    dialogInput.add(tempMap);
                                }
                                QBU_DialogManagerV2.showMultiItemDialog(getActivity(),mActivity.getResources().getString(R.string.only_support_one_type_type), dialogInput, false, false, null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                QBU_DialogMgr.getInstance().closeDialog();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                // Without a view-holder tag, the first row offered
                                                // is used.
                                                int selectIndex = 0;
                                                QBU_UtilViewHolder mUtilViewHolder = (QBU_UtilViewHolder)v.getTag();
                                                if (mUtilViewHolder != null)
                                                {
                                                    selectIndex = mUtilViewHolder.position;
                                                }
                                                QBU_DialogMgr.getInstance().closeDialog();
                                                String type;
                                                // The chosen row is identified by comparing its
                                                // label text with the localized audio and video
                                                // strings.
                                                if(dialogInput.get(selectIndex).containsValue(audio)) {
                                                    type = "audio";
                                                }else if(dialogInput.get(selectIndex).containsValue(video)) {
                                                    type = "video";
                                                }else {
                                                    type = "photo";
                                                }

                                                // Only the photo choice is mapped to a
                                                // CommonResource constant before the type
                                                // comparison.
                                                if(type.equals("photo")){type = CommonResource.PHOTO_TYPE;}
                                                ArrayList<FileItem> temp = new ArrayList<FileItem>();
                                                // Filtering works on a copy because selectMediaItem
                                                // itself is the list handed to the device dialog.
                                                temp.addAll(selectMediaItem);
                                                selectMediaItem.clear();
                                                for(int i = 0; i< temp.size(); i++){
                                                    if(temp.get(i).getType().equals(type))
                                                        selectMediaItem.add(temp.get(i));
                                                }
                                                MultiZoneUtil.showDMCListDlg(mActivity, session, ((IServer)mActivity).getServer(), type,true, selectMediaItem,0);
                                            }
                                        }
                                );
                            }break;
                            case 0:{
                                QBU_DialogManagerV2.showMessageDialog(getActivity(), streamingTo, mActivity.getResources().getString(R.string.only_support_media_type));
                            }
                        }
                    }break;
                }

                // The trailing reset covers actions that leave multi-select once their screen or
                // dialog is shown. Delete resets only after confirmation, while download and
                // streaming keep the selection. Cases 6 and 7 reset here a second time, unless
                // they returned early.
                switch(mAction){
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        resetToSinglePickMode();
                        break;
                }
            }
        };

    }
}
