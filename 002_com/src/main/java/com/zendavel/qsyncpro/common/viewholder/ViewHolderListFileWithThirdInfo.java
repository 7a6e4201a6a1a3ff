/*
 * Adds a third info line to the file row that shows the item's path. The line is visible only when
 * the parent bind chose to show slave info.
 */
package com.zendavel.qsyncpro.common.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;

public class ViewHolderListFileWithThirdInfo extends ViewHolderListFile {
    private LinearLayout mLinearLayoutThirdInfo = null;
    private TextView mThirdInfoItemPathView = null;

    public ViewHolderListFileWithThirdInfo(View itemView) {
        super(itemView);
        mLinearLayoutThirdInfo = itemView.findViewById(R.id.third_info);
        mThirdInfoItemPathView = itemView.findViewById(R.id.qbu_base_item_media_path);
    }

    @Override
    public void extraDataBind(Object extraData) {
        // This call must come first, because it sets mIsShowSlaveInfo, which decides below whether
        // the path line is shown.
        super.extraDataBind(extraData);

        FileItem info = (FileItem)extraData;
        if(info == null) return;

        String filePath = info.getDisplayPath();

        // When the display path is empty, the target path is used instead.
        if(!SyncUtils.isStringNotEmpty(filePath)) {
            filePath = info.getTargetPath();
        }

        String itemPath = SyncUtils.ReplaceQsync(filePath);
        controlThirdInfo(mIsShowSlaveInfo, itemPath);
    }

    /**
     * Does nothing if the layout lacks either view. When the line is hidden, its old path text is
     * left in place.
     */
    private void controlThirdInfo(boolean showSlaveInfo, String itemPath){
        if(mLinearLayoutThirdInfo == null || mThirdInfoItemPathView == null) {
            return;
        }

        if(showSlaveInfo){
            mThirdInfoItemPathView.setText(itemPath);
            mLinearLayoutThirdInfo.setVisibility(View.VISIBLE);
        }else{
            mLinearLayoutThirdInfo.setVisibility(View.GONE);
        }
    }
}
