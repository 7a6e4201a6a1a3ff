/*
 * Binds a pair folder row from a PairFolderInfo: the local folder name, the formatted remote
 * folder name, a status icon, and upload and download arrows that show the sync direction. The
 * status icon is picked from the pair's status and is then overridden when the pair is disabled. A
 * syncing icon is animated. In debug mode, tapping the local icon group opens the local path in an
 * external file manager; otherwise that group's background is cleared.
 */
package com.zendavel.qsyncpro.common.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;

public class ViewHolderListPairFolder extends QBU_FolderView.FileHolder {
    private TextView mLocalFolderName;
    private TextView mRemoteFolderName;
    private ImageView mPairFolderStatus;
    private View mArrowUpload;
    private View mArrowDownload;
    private View mlocalPairFolderIconGroup;
    private Context mContext;

    public ViewHolderListPairFolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mLocalFolderName = itemView.findViewById(R.id.pair_folder_local_dir);
        mRemoteFolderName = itemView.findViewById(R.id.pair_folder_remote_dir);
        mPairFolderStatus = itemView.findViewById(R.id.pair_folder_status);
        mArrowUpload = itemView.findViewById(R.id.pair_folder_upload);
        mArrowDownload = itemView.findViewById(R.id.pair_folder_download);
        mlocalPairFolderIconGroup = itemView.findViewById(R.id.local_pair_folder_icon_group);
    }

    @Override
    public void extraDataBind(Object extraData) {
        if(extraData == null) return;

        PairFolderInfo pairFolderInfo = (PairFolderInfo)extraData;
        if(pairFolderInfo == null) return;

        // At a root folder the full local path is used. Elsewhere the value
        // SyncUtils.getParentFolderName returns for that path is used.
        String localFolderPath;
        if(SyncUtils.isAtRootFolder(pairFolderInfo.localPath)) {
            localFolderPath = pairFolderInfo.localPath;
        }else {
            localFolderPath = SyncUtils.getParentFolderName(pairFolderInfo.localPath);
        }

        if(mlocalPairFolderIconGroup != null) {
            if(SystemConfig.SYSTEM_DEBUG_MODE) {
                mlocalPairFolderIconGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(pairFolderInfo.localPath), "resource/folder");
                        // The activity is resolved first, because startActivity with no matching
                        // app throws ActivityNotFoundException. When nothing matches, a toast is
                        // shown instead.
                        if (intent.resolveActivityInfo(mContext.getPackageManager(), 0) != null) {
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, R.string.please_install_a_file_manager, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else{
                mlocalPairFolderIconGroup.setBackground(null);
            }
        }

        String localFolderName = SyncUtils.ReplaceQsync(localFolderPath);
        // Every slash is removed, not only the ones at the ends. For example, "/abc/" becomes
        // "abc" and "a/b" becomes "ab".
        localFolderName = localFolderName.replace("/", "");
        mLocalFolderName.setText(localFolderName);

        String remoteFolderName = SyncUtils.getFormattedFoldrName(mContext, pairFolderInfo.serverUniqueId, pairFolderInfo.remotePath);
        mRemoteFolderName.setText(remoteFolderName);

        EnumUtil.PAIR_FOLDER_STATUS pairFolderStatus = pairFolderInfo.getStatus();
        // The starting value is overwritten by every branch of the switch, and any status not
        // listed falls to the ok icon. getStatus must not return null, because switching on a null
        // enum throws NullPointerException.
        int pair_folder_status = R.drawable.list_status_disconnected;
        switch (pairFolderStatus)
        {
            case UNKNOWN:
                pair_folder_status = R.drawable.list_ic_sync_mid_dot_n;
                break;
            case DISCONNECT:
            case MIGRATING:
                pair_folder_status = R.drawable.list_status_disconnected;
                break;
            case SYNCING:
                pair_folder_status = R.drawable.list_status_syncing;
                break;
            case ERROR_GLOBAL:
            case ERROR_PAUSED:
            case ERROR_ACCESS_DENY:
            case ERROR:
                pair_folder_status = R.drawable.list_status_error;
                break;
            case PAUSE:
                pair_folder_status = R.drawable.list_status_pause;
                break;
            case WARING:
                pair_folder_status = R.drawable.list_status_warning;
                break;
            case CONNECTING:
                pair_folder_status = R.drawable.overview_ic_status_connecting;
                break;
            case INFO:
                pair_folder_status = R.drawable.list_status_info;
                break;
            default:
                pair_folder_status = R.drawable.list_status_ok;
                break;
        }

        // A disabled pair overrides any status: it shows the error icon if isErrorPaused,
        // otherwise the pause icon. For example, a disabled pair with status SYNCING shows pause
        // or error, never the syncing icon.
        if(pairFolderInfo.enabled == false)
        {
            if (pairFolderInfo.isErrorPaused())
                pair_folder_status = R.drawable.list_status_error;
            else
                pair_folder_status = R.drawable.list_status_pause;
        }

        mPairFolderStatus.setImageResource(pair_folder_status);

        if(mPairFolderStatus != null) {
            // The test uses the status, not the chosen icon, so a disabled syncing pair still
            // reaches this block. The instanceof check then skips any drawable that is not an
            // AnimationDrawable.
            if(pairFolderStatus == EnumUtil.PAIR_FOLDER_STATUS.SYNCING) {
                Drawable drawable = mPairFolderStatus.getDrawable();
                if ((drawable != null) && (drawable instanceof AnimationDrawable)) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) mPairFolderStatus.getDrawable();
                    if ((animationDrawable != null) && (!animationDrawable.isRunning())) {
                        animationDrawable.setOneShot(false);
                        animationDrawable.stop();
                        animationDrawable.start();
                    }
                }
            }
        }

        //Sync direction arrow
        if(pairFolderInfo != null) {
            // Both arrows are reset first, so a row reused from a one-way pair does not keep a
            // hidden arrow.
            mArrowUpload.setVisibility(View.VISIBLE);
            mArrowDownload.setVisibility(View.VISIBLE);

            EnumUtil.SyncMethod syncMethod = pairFolderInfo.syncMethod;
            // INVISIBLE, rather than GONE, keeps the arrow's space, so the row does not shift
            // between one-way and two-way pairs. Any other sync method shows both arrows.
            if(syncMethod == EnumUtil.SyncMethod.UploadOnly)    //Upload to station
            {
                mArrowDownload.setVisibility(View.INVISIBLE);
            }
            else if(syncMethod == EnumUtil.SyncMethod.DownloadOnly) //Download to local
            {
                mArrowUpload.setVisibility(View.INVISIBLE);
            }
        }
    }
};
