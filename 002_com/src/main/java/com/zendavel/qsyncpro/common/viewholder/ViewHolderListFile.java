/*
 * Fills the secondary parts of a file row from a FileItem: a readable size, a formatted time, a
 * status badge chosen from the transfer status, and either a progress bar or the slave info block.
 * Whether slave info is shown is kept in mIsShowSlaveInfo, so subclasses can read it after calling
 * this method. Each optional view is touched only if the row's layout has its id, because
 * findViewById leaves the field null otherwise.
 */
package com.zendavel.qsyncpro.common.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import org.talraren.util.FileSizeConvert;

public class ViewHolderListFile extends QBU_FolderView.FileHolder {
    private TextView mDuration = null;
    private TextView mSize = null;
    private ImageView mListSubImage = null;
    private ProgressBar mItemProgress = null;
    private LinearLayout mLinearLayoutSlaveInfo = null;
    /**
     * Only set while binding. It keeps its last value if the row has no progress bar or no slave
     * info layout.
     */
    protected boolean mIsShowSlaveInfo = false;

    public ViewHolderListFile(View itemView) {
        super(itemView);

        mSize = itemView.findViewById(R.id.qbu_base_item_media_size_info);
        mDuration = itemView.findViewById(R.id.qbu_base_item_media_time_info);
        mListSubImage = itemView.findViewById(R.id.qbu_base_item_sub_icon);
        mItemProgress = itemView.findViewById(R.id.item_progress);
        mLinearLayoutSlaveInfo = itemView.findViewById(R.id.slave_info);
    }

    @Override
    public void extraDataBind(Object extraData) {
        if(extraData == null) return;

        FileItem fileInfo = (FileItem)extraData;
        if(fileInfo == null) return;

        if (mSize!= null){
            // An empty size stays 0 and is still converted for display. A non-numeric size makes
            // parseLong throw, and the catch then falls back to the literal "0KB".
            long fileSize = 0;
            try {
                if(SyncUtils.isStringNotEmpty(fileInfo.getSize())) {
                    fileSize = Long.parseLong(fileInfo.getSize());
                }
                mSize.setText(FileSizeConvert.convertToStringRepresentation(fileSize));
            }catch (Exception e){
                DebugLog.log(e);
                mSize.setText("0KB");
            }
        }

        if (mDuration!= null) {
            mDuration.setText(QCL_HelperUtil.transferTimeFormat(fileInfo.getTime()) + "\n");
        }

        if(mListSubImage != null) {
            // The badge id is written back onto the FileItem, so binding changes the item itself.
            // A value of 0 or less means no badge, and the view is then hidden with GONE.
            fileInfo.setSubthumbnail(CommonResource.showSubThumbnail(fileInfo.getTransferStatus()));
            if ((fileInfo.getSubthumbnail() > 0) && (mListSubImage != null)) {
                mListSubImage.setImageResource(fileInfo.getSubthumbnail());
                mListSubImage.setVisibility(View.VISIBLE);
                Drawable drawable = mListSubImage.getDrawable();
                if((drawable != null) && (drawable instanceof AnimationDrawable) ) {
                    AnimationDrawable animationDrawable = (AnimationDrawable)mListSubImage.getDrawable();
                    // The animation is restarted only when it is not already running, so rebinding
                    // a row does not reset an animating badge. setOneShot(false) makes it loop.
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


        if(mItemProgress != null && fileInfo != null) {
            // A negative progress means no transfer is shown: the bar hides, the title marquees
            // only if SystemConfig enables it, and the slave info block takes the bar's place. Any
            // value of 0 or more shows the bar at that value and hides slave info.
            if(fileInfo.getProgress() < 0){
                mItemProgress.setVisibility(View.GONE);
                if(SystemConfig.titleTextEllipsizeMarqueeEnable == 1) {
                    mTittle.setSelected(true);
                }else{
                    mTittle.setSelected(false);
                }
                if(mLinearLayoutSlaveInfo != null) {
                    mLinearLayoutSlaveInfo.setVisibility(View.VISIBLE);
                    mIsShowSlaveInfo = true;
                }
            }else {
                mItemProgress.setVisibility(View.VISIBLE);
                mItemProgress.setProgress(fileInfo.getProgress());
                // A TextView marquee only runs while the view is selected, so deselecting it keeps
                // the title still while progress is visible.
                mTittle.setSelected(false);
                if(mLinearLayoutSlaveInfo != null) {
                    mLinearLayoutSlaveInfo.setVisibility(View.GONE);
                    mIsShowSlaveInfo = false;
                }
            }
        }
    }
}
