/*
 * Binds a folder row from a FileItem. It swaps the folder icon for the Qsync root and for team
 * folder roots, and shows a status badge derived from the transfer status. The badge logic matches
 * the file row holder, including writing the chosen badge id back onto the FileItem. Icons for
 * other folders are left as they already are in the view.
 */
package com.zendavel.qsyncpro.common.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;

public class ViewHolderListFolder extends QBU_FolderView.FolderHolder {
    public TextView mTitle = null;
    private ImageView mListSubImage = null;
    private ImageView mIconImage = null;

    public ViewHolderListFolder(View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.qbu_base_item_tittle);
        mListSubImage = itemView.findViewById(R.id.qbu_base_item_sub_icon);
        mIconImage = itemView.findViewById(R.id.qbu_base_item_graph);
    }

    @Override
    public void extraDataBind(Object extraData) {
        if(extraData == null) return;

        FileItem fileInfo = (FileItem)extraData;
        if(fileInfo == null) return;

        String targetPath = fileInfo.getTargetPath();
        if (targetPath != null) {
            // The Qsync root needs both the exact path "/home/.Qsync/" and an empty name. For
            // example, "/home/.Qsync" without the trailing slash, or a named entry under that
            // path, gets no special icon here.
            if(targetPath.equals("/home/.Qsync/") && fileInfo.getName().isEmpty()) {
                Drawable drawable = mIconImage.getResources().getDrawable(MultiIconUtil.ICON_FOLDER_QSYNC);
                mIconImage.setImageDrawable(drawable);
            }else{
                // Only roots that TeamFolderManager recognises get the team folder icon. Any other
                // path leaves the icon view untouched by this method.
                if(TeamFolderManager.isTeamFolderQTFRoot(targetPath)) {
                    Drawable drawable = mIconImage.getResources().getDrawable(MultiIconUtil.ICON_FOLDER_QSYNC_TEAM_FOLDER);
                    mIconImage.setImageDrawable(drawable);
                }
            }
        }

        if(mListSubImage != null) {
            // As in the file row, the badge id is stored on the FileItem. A value of 0 or less
            // hides the badge with GONE, so it takes no space.
            fileInfo.setSubthumbnail(CommonResource.showSubThumbnail(fileInfo.getTransferStatus()));
            if ((fileInfo.getSubthumbnail() > 0) && (mListSubImage != null)) {
                mListSubImage.setImageResource(fileInfo.getSubthumbnail());
                mListSubImage.setVisibility(View.VISIBLE);
                Drawable drawable = mListSubImage.getDrawable();
                if((drawable != null) && (drawable instanceof AnimationDrawable) ) {
                    AnimationDrawable animationDrawable = (AnimationDrawable)mListSubImage.getDrawable();
                    // The animation is restarted only when it is not running, so repeated binds do
                    // not reset an animating badge. setOneShot(false) keeps it looping.
                    if((animationDrawable != null) && (!animationDrawable.isRunning()) ) {
                        animationDrawable.setOneShot(false);
                        animationDrawable.stop();
                        animationDrawable.start();
                    }
                }
            } else {
                mListSubImage.setImageDrawable(null);
                mListSubImage.setVisibility(View.GONE);
            }
        }
    }
}
