/*
 * Binds one row of the update log from a FileUpdateCenterFragment.LogItem. The folder name comes
 * from the title view's current text. The file name, completion time and composed action text come
 * from the log item. The transfer status is drawn by TransferManager from a FileItem built out of
 * the log item's paths. The action text colour marks entries that can open a file, and the info
 * icon is swapped when a deletion leaves no detail to show.
 */
package com.zendavel.qsyncpro.common.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FileUpdateCenterFragment;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.common.library.util.QCL_HelperUtil;

public class ViewHolderListLog extends QBU_FolderView.FileHolder {
    private TextView mTitle = null;
    private TextView mFileName = null;
    private TextView mFolderName = null;
    private TextView mDuration = null;
    private TextView mItemAction = null;
    private TextView mTransferStatus = null;

    private Context mContext;

    public ViewHolderListLog(View itemView){
        super(itemView);
        mContext = itemView.getContext();
        mTitle = itemView.findViewById(R.id.qbu_base_item_tittle);
        mFileName = itemView.findViewById(R.id.qbu_base_item_filename);
        mFolderName = itemView.findViewById(R.id.qbu_base_item_folder);
        mDuration = itemView.findViewById(R.id.qbu_base_item_media_time_info);
        mItemAction = itemView.findViewById(R.id.qbu_base_item_media_action);
        mTransferStatus = itemView.findViewById(R.id.qbu_base_item_transfer_status_info);
    }

    @Override
    public void extraDataBind(Object extraData) {
        if(extraData == null) return;

        FileUpdateCenterFragment.LogItem item = (FileUpdateCenterFragment.LogItem)extraData;
        if(item == null) return;

        // Read from whatever the title view already holds, so it reflects the title as set before
        // this call.
        String folderName = mTitle.getText().toString();
        FileItem fileItem = convertToFileItem(item);

        mFolderName.setText(folderName);
        mFileName.setText(item.fileName);

        //Handle transfer status
        TransferManager.getInstance().showTransferStatus(mTransferStatus, fileItem);

        if(mDuration != null) {
            // completeTime must be a numeric string. Long.parseLong throws on anything else, and
            // nothing here catches it.
            mDuration.setText(QCL_HelperUtil.transferTimeFormat(Long.parseLong(item.completeTime)));
        }

        if(mItemAction != null) {
            // The offline-browse flag is passed to getUpdateAtStr, which builds the leading part
            // of the action text.
            boolean isOfflineBrowseLogSource = item.syncType == OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal();
            String actionStr = FileUpdateCenterFragment.getUpdateAtStr(mContext, item.updateAt, isOfflineBrowseLogSource, false);
            // actionDisplayType is used as an ordinal into LogDisplayAction, so a value outside
            // its range throws ArrayIndexOutOfBoundsException.
            mItemAction.setText(actionStr + " " + FileUpdateCenterFragment.getLogDisplayAction(mContext, FileUpdateCenterFragment.LogDisplayAction.values()[item.actionDisplayType]));

            //Set action item content text view color
            if(FileUpdateCenterFragment.getLogActionCanOpenFile(item.actionTodo)){
                // Only non-folder rows whose action can open a file get the log action colour.
                // Folders and all other actions use the primary text colour.
                if ((CommonResource.isFolderType(item.contentType))) {
                    mItemAction.setTextColor(mContext.getResources().getColor(R.color.qbu_text_color_primary));
                }else{
                    mItemAction.setTextColor(mContext.getResources().getColor(R.color.qbu_custom_list_log_item_action));
                }
            }else{
                mItemAction.setTextColor(mContext.getResources().getColor(R.color.qbu_text_color_primary));
            }
        }

        //Icon handling.
        int detailIcon = R.drawable.ic_info;
        String targetPath = fileItem.getTargetPath();
        boolean hasDetailInfo = true;

        //When file or folder deleted , should not enable detail info.
        if(item.actionDisplayType == FileUpdateCenterFragment.LogDisplayAction.FILE_DELETED.ordinal() ||
                item.actionDisplayType == FileUpdateCenterFragment.LogDisplayAction.FOLDER_DELETED.ordinal()){

            //Log with team folder source, should enable detail info even file deleted.
            if(targetPath.startsWith("qtf://")){
                hasDetailInfo = true;
            }else if(item.syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal()) { //Log with offline source should enable detail row.
                hasDetailInfo = true;
            }else {
                hasDetailInfo = false;
            }
        }

        if(!hasDetailInfo){
            detailIcon = R.drawable.qbu_ic_info;
        }

        mInfoIcon.setImageResource(detailIcon);
        // The chosen resource id is also stored as a tag under R.id.qbu_base_item_info, so it can
        // be read back from the icon view later.
        mInfoIcon.setTag(R.id.qbu_base_item_info, detailIcon);
    }

    /**
     * Builds a FileItem used only for this row. Its folder flag comes from the content type, its
     * local and remote paths and action type come from the log item, and its transfer status is
     * fixed at 2 for every log row.
     */
    private FileItem convertToFileItem(FileUpdateCenterFragment.LogItem item){
        boolean isFolder = CommonResource.isFolderType(item.contentType);
        FileItem fileItem = FileItem.newFileItem(isFolder, item.getLocalPath(), item.getRemotePath());
        fileItem.setActionType(item.actionType);
        fileItem.setTransferStatus(2);
        return fileItem;
    }
}
