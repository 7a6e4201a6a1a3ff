/*
 * Binds a FolderInfo to a remote folder row: it sets the title to the display name, chooses an
 * icon from the item's role and real path, and hides the row's button area.
 */
package com.zendavel.qsyncpro.common.FolderSelector;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;

public class ViewHolderRemoteDir extends QBU_FolderView.FolderHolder{
    private ImageView mFolderIcon;
    private TextView mTitle = null;
    private View mButtonLayout;

    public ViewHolderRemoteDir(View v){
        super(v);
        mFolderIcon = (ImageView) v.findViewById(R.id.listImage);
        mTitle = (TextView) v.findViewById(R.id.ItemTitle);
        mButtonLayout = v.findViewById(R.id.ButtonLayout);
    }

    @Override
    public void extraDataBind(Object itemInfo) {
        // A null item leaves the row unchanged. Any non-null item must be a FolderInfo, or the
        // cast throws.
        if(itemInfo == null)
        {
            return;
        }
        FolderInfo item = (FolderInfo) itemInfo;
        if(item == null)
        {
            return;
        }
        if(mTitle != null)
        {
            mTitle.setText(item.getDisplayName());
        }

        // The go-up entry always gets the up-arrow icon, whatever its path is.
        if(item.isFolderToUpperLayer())
        {
            mFolderIcon.setImageResource(R.drawable.ico_undo);
        }
        else
        {
            // Real paths are matched exactly. "/home/.Qsync/" with its trailing slash gets the
            // Qsync icon, "/.Qtf_TeamFolder" without one gets the team folders icon, and any other
            // path gets the plain folder icon.
            if(item.getRealPath().equals("/home/.Qsync/"))
            {
                mFolderIcon.setImageResource(R.drawable.ic_filetype_qsync);
            }
            else if(item.getRealPath().equals("/.Qtf_TeamFolder"))
            {
                mFolderIcon.setImageResource(R.drawable.qbu_ic_filetype_teamfolders);
            }
            else
            {
                mFolderIcon.setImageResource(R.drawable.qbu_ic_filetype_folder);
            }
        }
        if(mButtonLayout != null) {
            mButtonLayout.setVisibility(View.GONE);
        }
    }
}
