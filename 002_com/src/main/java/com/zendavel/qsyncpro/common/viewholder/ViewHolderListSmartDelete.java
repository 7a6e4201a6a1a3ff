/*
 * Binds one smart-delete entry to a list row. The constructor looks up the row's text views once.
 * extraDataBind turns the entry's remote path into a display path and splits a folder entry into
 * its parent path and its name. It also formats the two timestamps and sets the info icon. The
 * caller must pass a SmartDeleteCenterFragment.SmartDeleteItem, because any other non-null object
 * fails the cast.
 */
package com.zendavel.qsyncpro.common.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.nasfilelist.SmartDeleteCenterFragment;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.common.library.util.QCL_HelperUtil;

public class ViewHolderListSmartDelete extends QBU_FolderView.FileHolder {
    private TextView mTitle = null;
    private TextView mViewFileName = null;
    private TextView mViewRemoteDir = null;
    /**
     * These fields are assigned only in the constructor. If the layout lacks the time views they
     * are null, and extraDataBind checks for that before using them.
     */
    private final TextView mViewLocalDir;
    private final TextView mViewModifyTime;
    private final TextView mViewDeleteTime;
    private Context mContext;

    public ViewHolderListSmartDelete(View rootView)
    {
        super(rootView);
        mContext = rootView.getContext();
        mTitle = rootView.findViewById(R.id.qbu_base_item_tittle);
        mViewFileName = rootView.findViewById(R.id.qbu_base_item_filename);
        mViewRemoteDir = rootView.findViewById(R.id.smart_delete_remote_dir);
        mViewLocalDir = rootView.findViewById(R.id.smart_delete_local_dir);
        mViewModifyTime = rootView.findViewById(R.id.smart_delete_file_modify_time);
        mViewDeleteTime = rootView.findViewById(R.id.smart_delete_delete_time);
    }

    public void extraDataBind(Object item) {
        if(item == null)
            return;
        SmartDeleteCenterFragment.SmartDeleteItem smartDeleteFile = (SmartDeleteCenterFragment.SmartDeleteItem) item;
        if(smartDeleteFile == null)
        {
            return;
        }
        // The directory flag comes from the raw remote path, before any prefix rewrite, and is
        // used only by the team-folder display conversion.
        boolean isDirectory = SyncUtils.isDirectoryByPath(smartDeleteFile.remoteDir);
        String remoteFolder = smartDeleteFile.remoteDir;
        // Paths under the hidden sync home get the shorter prefix, so "/home/.Qsync/a/b.txt"
        // becomes "/Qsync/a/b.txt". Team folder paths are mapped per server through the team
        // folder manager.
        if (TeamFolderManager.isQsyncPrefix(remoteFolder)){
            remoteFolder = remoteFolder.replaceFirst("/home/.Qsync/", "/Qsync/");
        }else if (TeamFolderManager.isTeamFolderPrefix(remoteFolder)){
            remoteFolder = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(mContext, smartDeleteFile.serverUniqueId, isDirectory, remoteFolder);
        }

        String localFolder = smartDeleteFile.localDir;
        String userName = smartDeleteFile.fileName;
        // fileName must be non-null here. Both branches set the same three views, but the
        // empty-name branch first derives the name and the parent directories from the paths.
        if(smartDeleteFile.fileName.isEmpty())
        {
            // A folder entry: show its parent paths and the folder's own name
            userName = SyncUtils.getParentFolderName(remoteFolder);
            // The name is read from remoteFolder before remoteFolder is replaced by its parent, so
            // these two lines must stay in this order.
            remoteFolder = SyncUtils.getParentFolderDir(remoteFolder);
            localFolder = SyncUtils.getParentFolderDir(localFolder);
            mViewRemoteDir.setText(remoteFolder);
            mViewLocalDir.setText(localFolder);
            mViewFileName.setText(userName);
        }
        else{
            mViewRemoteDir.setText(remoteFolder);
            mViewLocalDir.setText(localFolder);
            mViewFileName.setText(userName);
        }
        if(mViewModifyTime != null) {
            // Times are stored as strings holding longs and are parsed here. A null or empty value
            // shows "-", and a non-numeric value makes Long.parseLong throw NumberFormatException.
            if(smartDeleteFile.modifyTime != null && !smartDeleteFile.modifyTime.isEmpty()) {
                mViewModifyTime.setText(QCL_HelperUtil.transferTimeFormat(Long.parseLong(smartDeleteFile.modifyTime)));
            }
            else {
                mViewModifyTime.setText("-");
            }
        }
        if(mViewDeleteTime != null) {
            // The delete time is shown after the localized deleted-date label, as "<label> :
            // <formatted time>".
            if(smartDeleteFile.deleteTime != null && !smartDeleteFile.deleteTime.isEmpty())
                mViewDeleteTime.setText(mContext.getString(R.string.deleted_date) + " : " + QCL_HelperUtil.transferTimeFormat(Long.parseLong(smartDeleteFile.deleteTime)));
            else
                mViewDeleteTime.setText("-");

        }

        mInfoIcon.setImageResource(R.drawable.qbu_ic_info);
        // The drawable id just shown is also stored as the icon's tag under the info item key, so
        // the tag matches the image.
        mInfoIcon.setTag(R.id.qbu_base_item_info,R.drawable.qbu_ic_info);
    }
}
