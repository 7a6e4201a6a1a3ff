/*
 * Binds one FileItem to a transfer-list row: name, display remote path, server name, progress,
 * average speed, transferred and total size, and a start or completion time. extraDataBind fills
 * all the text first, then hands the status label to TransferManager and the view visibility to
 * showTransferStatusUI. That method maps the numeric transfer status, and for finished items the
 * action type, to one of several show*Status presets. Each preset toggles the progress bar, slash,
 * speed and transferred-size views together, so a row shows one layout per status.
 */
package com.zendavel.qsyncpro.common.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_HelperUtil;

public class ViewHolderBackgroundFile extends QBU_FolderView.FileHolder {
    /**
     * Shows the file name; the path goes in mTargetPath, whose view id reads MainInfo.
     */
    private TextView        mTitle  = null;//FileName
    private TextView        mNasName = null;
    private TextView        mTargetPath = null;
    private TextView        mItemTime   = null;
    private TextView        mItemTransferSize = null;
    private TextView        mItemTotalSize = null;
    /**
     * Null-checked before setting progress in extraDataBind, but showProgress uses it without a
     * check.
     */
    private ProgressBar     progressBar;
    private Context         mContext;
    /**
     * Separator between the transferred and total size views; it is hidden and shown together with
     * the transferred size.
     */
    private TextView        mItemSplash     =   null;
    private TextView        mItemAvgSpeed   =   null;
    private TextView        mItemStatus     =   null;

    /**
     * Looks up every child view once per holder; the view's Context is kept for size formatting
     * and remote path display.
     */
    public ViewHolderBackgroundFile(View v) {
        super(v);
        mContext = v.getContext();
        mTitle = (TextView)v.findViewById(R.id.textView_SlaveInfo);
        mNasName    = (TextView) v.findViewById(R.id.textView_NASName);
        mTargetPath = (TextView)v.findViewById(R.id.textView_MainInfo);
        mItemTime   = (TextView)v.findViewById(R.id.textView_ItemStartTime);
        mItemTransferSize = (TextView)v.findViewById(R.id.textView_TransferSize);
        mItemTotalSize = (TextView)v.findViewById(R.id.textView_TotalSize);
        mItemSplash     =   (TextView)v.findViewById(R.id.textView_Slash);
        mItemAvgSpeed   =   (TextView)v.findViewById(R.id.textView_AverageSpeed);
        mItemStatus     =   (TextView)v.findViewById(R.id.textView_ItemStatus);
        progressBar     =   (ProgressBar)v.findViewById(R.id.progressBar_Transfer);
    }

    @Override
    public final void extraDataBind(Object item){
        // A null item returns early, so the row keeps whatever it showed from its last bind.
        if(null == item) {
            return;
        }
        // The cast requires a FileItem; any other type throws ClassCastException.
        FileItem fileItem = (FileItem)item;
        mTitle.setText(fileItem.getName());
        //insert target path
        String targetPath = SyncUtils.getDisplayRemotePath(mContext,fileItem.getServerUniqueId(),fileItem.isFolderType(), fileItem.getTargetPath());
        // An empty path clears the text.
        if(SyncUtils.isStringNotEmpty(targetPath))
            mTargetPath.setText(targetPath);
        else
            mTargetPath.setText("");

        //insert NAS name
        if(SyncUtils.isStringNotEmpty(fileItem.getServerName())) {
            // Set only when the server name is non-empty; otherwise the view keeps its earlier
            // text.
            mNasName.setText(fileItem.getServerName());
        }

        if(null != progressBar) {
            progressBar.setProgress(fileItem.getProgress());
        }

        // The rate is cast to long, formatted as a size and wrapped as "(<size>/s)", for example a
        // rate of 2048 becomes "(" + formatted 2048 + "/s)".
        mItemAvgSpeed.setText("("+ QCL_FileSizeConvert.convertToStringRepresentation(mContext,(long) fileItem.getTransferRate())+"/s)");

        // A transfer total of 0 falls back to the item's size string, parsed as a long; an empty
        // string gives 0, and a non-numeric one makes Long.parseLong throw NumberFormatException.
        if(fileItem.getTransferTotalSize() == 0) {
            String size = fileItem.getSize();
            setTextTotalSize(SyncUtils.isStringNotEmpty(size)?Long.parseLong(size):0);
        } else {
            setTextTotalSize(fileItem.getTransferTotalSize());
        }

        // Status 2 shows the total size as the transferred amount and the completion time in bold;
        // every other status shows the real transferred size and the insert time in normal type.
        if(fileItem.getTransferStatus() == 2) {
            setTextTransferSize(mItemTransferSize,fileItem.getTransferTotalSize());
            setTextCompletedTime(QCL_HelperUtil.transferTimeFormat(fileItem.getCompleteTime()));
        } else {
            setTextTransferSize(mItemTransferSize,fileItem.getTransferredSize());
            setTextStartTime(QCL_HelperUtil.transferTimeFormat(fileItem.getInsertTime()));
        }

        // The status text is set first; visibility is then chosen from the same item.
        TransferManager.getInstance().showTransferStatus(mItemStatus,fileItem);
        showTransferStatusUI(fileItem);
    }

    private void setTextTotalSize(long size) {
        mItemTotalSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(mContext,size));
    }

    private void setTextTransferSize(TextView textview, long size) {
        textview.setText(QCL_FileSizeConvert.convertToStringRepresentation(mContext,size));
    }

    /**
     * The typeface is reset to NORMAL each time because a recycled row may still be bold from a
     * status-2 item.
     */
    private void setTextStartTime(String time) {
        mItemTime.setText(time);
        mItemTime.setTypeface(null,Typeface.NORMAL);
    }

    private void setTextCompletedTime(String time) {
        mItemTime.setText(time);
        mItemTime.setTypeface(null,Typeface.BOLD);
    }

    // chooses which progress, size and speed views are visible for the item's transfer status code
    private void showTransferStatusUI(FileItem fileItem) {
        // The transfer status picks the switch case; the action type only matters for the success
        // cases.
        int status = fileItem.getTransferStatus();
        // Turns the action type into the enum by ordinal; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        TransferStatusDefineValue.TypeCode type = TransferStatusDefineValue.TypeCode.values()[fileItem.getActionType()];
        int progress = fileItem.getProgress();
        boolean isFolder = fileItem.isFolderType();
        // For the waiting, failed, stopped, skipped and Wi-Fi-only cases, both branches of the
        // type test call the same preset, so the result depends on the status alone.
        switch (status) {
            case 1:
            case 4:
                // Both type branches give the same result, so only the sign of progress matters:
                // progress 0 or more shows the bar, for example 35 gives the transferring preset,
                // and -1 gives the waiting preset.
                if(progress >= 0) {
                    if(type == TypeCode.TYPE_SYNC_DOWNLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                        showTransferringStatus();
                    } else {
                        showTransferringStatus();
                    }
                } else {
                    if(type == TypeCode.TYPE_SYNC_DOWNLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                        showWaitingStatus();
                    } else {
                        showWaitingStatus();
                    }
                }
                break;

            case 0:
                if(type == TypeCode.TYPE_SYNC_DOWNLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    showWaitingStatus();
                } else {
                    showWaitingStatus();
                }
                break;

            // Success with total size shown: upload or sync upload uses the upload preset,
            // download or sync download uses the download preset, and any other type changes no
            // visibility.
            case 2:
            case 13:
            case 109:
            case 110:
                if (type == TypeCode.TYPE_UPLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    showUploadSuccessStatus(true);
                } else if (type == TypeCode.TYPE_DOWNLOAD || type == TypeCode.TYPE_SYNC_DOWNLOAD){
                    showDownloadSuccessStatus(true);
                } else {
                    //Nothing
                }
                break;

            // Same type split as the success case above, but the total size view is hidden.
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 122:
            case 123:
                if (type == TypeCode.TYPE_UPLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    showUploadSuccessStatus(false);
                } else if (type == TypeCode.TYPE_DOWNLOAD || type == TypeCode.TYPE_SYNC_DOWNLOAD){
                    showDownloadSuccessStatus(false);
                } else {
                    //Nothing
                }
                break;

            // Each of these codes gives the failed preset: progress hidden, sizes and speed shown.
            case 3:
            case 8:
            case 9:
            case 12:
            case 14:
            case 16:
            case 111:
            case 114:
            case 115:
            case 124:
            case 125:
                if(type == TypeCode.TYPE_SYNC_DOWNLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    showTransferFailedStatus();
                } else {
                    showTransferFailedStatus();
                }
                break;

            case 5:
                if(type == TypeCode.TYPE_SYNC_DOWNLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    showTransferStoppedStatus();
                } else {
                    showTransferStoppedStatus();
                }
                break;

            case 6:
                if ( type == TypeCode.TYPE_SYNC_DOWNLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    showTransferSkippedStatus();
                } else {
                    showTransferSkippedStatus();
                }
                break;

            case 7:
                if (type == TypeCode.TYPE_SYNC_DOWNLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    showTransferFailedWifiOnlyStatus();
                } else {
                    showTransferFailedWifiOnlyStatus();
                }
                break;

            // An unlisted status code falls back to the waiting preset.
            default:
                if ( type == TypeCode.TYPE_SYNC_DOWNLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    showWaitingStatus();
                } else {
                    showWaitingStatus();
                }
                break;
        }
    }

    /**
     * INVISIBLE keeps the bar's layout space, while the other helpers use GONE and collapse
     * theirs.
     */
    private void showProgress(boolean showProgress) {
        int visibility;
        if (showProgress) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        progressBar.setVisibility(visibility);
    }

    private void showAverageSpeed(boolean showAvgSpeed) {
        int visibility;
        if (showAvgSpeed) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        mItemAvgSpeed.setVisibility(visibility);
    }

    private void showTransferSize(boolean showTransfersize) {
        int visibility;
        if (showTransfersize) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        mItemTransferSize.setVisibility(visibility);
    }

    private void showSlashText(boolean showSlash) {
        int visibility;
        if (showSlash) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        mItemSplash.setVisibility(visibility);
    }

    private void showTotalSize(boolean showTotalsize) {
        int visibility;
        if (showTotalsize) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        mItemTotalSize.setVisibility(visibility);
    }

    /**
     * Only the two success presets set total-size visibility; this preset and the other
     * non-success ones leave it as the last bind set it.
     */
    private void showWaitingStatus() {
        showProgress(false);
        showSlashText(true);
        showAverageSpeed(true);
        showTransferSize(true);
    }

    private void showTransferringStatus() {
        showProgress(true);
        showSlashText(true);
        showAverageSpeed(true);
        showTransferSize(true);
    }

    private void showTransferFailedStatus() {
        showProgress(false);
        showSlashText(true);
        showAverageSpeed(true);
        showTransferSize(true);
    }

    private void showTransferFailedWifiOnlyStatus() {
        showProgress(false);
        showSlashText(true);
        showAverageSpeed(true);
        showTransferSize(true);
    }

    /**
     * Hides progress, slash, speed and transferred size, leaving at most the total size; the
     * argument decides whether that one stays visible.
     */
    private void showDownloadSuccessStatus(boolean showTotalSize) {
        showProgress(false);
        showSlashText(false);
        showAverageSpeed(false);
        showTransferSize(false);
        showTotalSize(showTotalSize);
    }

    private void showUploadSuccessStatus(boolean showTotalSize) {
        showProgress(false);
        showSlashText(false);
        showAverageSpeed(false);
        showTransferSize(false);
        showTotalSize(showTotalSize);
    }

    private void showTransferStoppedStatus() {
        showProgress(false);
        showSlashText(true);
        showAverageSpeed(true);
        showTransferSize(true);
    }

    /**
     * Hides slash, speed and transferred size like the success presets, but does not touch the
     * total size view.
     */
    private void showTransferSkippedStatus() {
        showProgress(false);
        showSlashText(false);
        showAverageSpeed(false);
        showTransferSize(false);
    }
}
