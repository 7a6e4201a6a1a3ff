/*
 * Binds a FolderInfo to a local folder row: it sets the title to the display name, shows an
 * up-arrow icon for the go-up entry or a plain folder icon otherwise, and hides the row's button
 * area.
 */
package com.zendavel.qsyncpro.common.FolderSelector;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;

public class ViewHolderLocalDir extends QBU_FolderView.FolderHolder{
    private ImageView mFolderIcon;
    private TextView mTitle = null;
    private View mButtonLayout;

    public ViewHolderLocalDir(View v){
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

        if(item.isFolderToUpperLayer())
        {
            mFolderIcon.setImageResource(R.drawable.ico_undo);
        }
        else
        {
            mFolderIcon.setImageResource(R.drawable.qbu_ic_filetype_folder);
        }
        // The button area is hidden on every bind, so folder rows never show per-item buttons.
        if(mButtonLayout != null) {
            mButtonLayout.setVisibility(View.GONE);
        }
    }
}
