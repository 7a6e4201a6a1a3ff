/*
 * Binds a FileItem to a folder row: the title view is hidden and only the display form of the
 * remote target path is shown, or cleared when that path is empty.
 */
package com.zendavel.qsyncpro.common.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;

public final class ViewHolderBackgroundFolder extends QBU_FolderView.FileHolder {
    private TextView        mTitle  = null;
    private TextView        mTargetPath = null;

    private Context mContext;
    public ViewHolderBackgroundFolder(View v) {
        super(v);
        mContext = v.getContext();
        mTitle = (TextView)v.findViewById(R.id.textView_SlaveInfo);
        mTargetPath = (TextView)v.findViewById(R.id.textView_MainInfo);
    }

    @Override
    public void extraDataBind(Object item){
        // A null item leaves the row as it was last bound.
        if(null == item) {
            return;
        }
        FileItem fileItem = (FileItem)item;
        // The title is hidden on every bind, so this holder shows only the path.
        mTitle.setVisibility(View.GONE);
        //insert target path
        String targetPath = SyncUtils.getDisplayRemotePath(mContext,fileItem.getServerUniqueId(),fileItem.isFolderType(), fileItem.getTargetPath());
        // An empty display path clears the text.
        if(SyncUtils.isStringNotEmpty(targetPath))
            mTargetPath.setText(targetPath);
        else
            mTargetPath.setText("");
    }
}
