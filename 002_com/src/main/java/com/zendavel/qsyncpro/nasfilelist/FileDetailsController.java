/*
 * Fills a detail panel for one file or folder and turns taps on its action buttons into
 * broadcasts. A caller gets a configured instance from build, which stores the context, item,
 * server, session and view-type code. It then shows either the folder or the file section, sets
 * the icon, name, date and path, and shows or hides each action button in passes driven by the
 * session, firmware, admin rights, file type and view type. For folders, a worker thread computes
 * the total size and posts the text back to the main looper; onResume, onPause and release start
 * or stop that worker. Each click maps the button id to an integer command and broadcasts it with
 * the item's position and folder flag, so the list screen can carry out the action.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;

import java.io.File;

/**
 * Each built instance is bound to one container view and one item, and registers itself as the
 * click listener on that view's buttons.
 */
public class FileDetailsController implements View.OnClickListener {

    /**
     * View-type codes passed to build as type; they choose which button groups are shown and how
     * the path line is formed. TYPE_UNKNOWN gets no type-specific pass in either detail method.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_DOWNLOAD_FOLDER = 1;
    public static final int TYPE_OFFLINE_BROWSING = 2;
    public static final int TYPE_NAS_FILE_LIST = 3;
    public static final int TYPE_FOLDER_SYNC = 4;

    /**
     * Created lazily by getInstance and used as the entry point to build, which returns a separate
     * instance; the shared instance's own fields keep their defaults.
     */
    private static FileDetailsController sInstance;

    /**
     * Every folder button that initFolderDetails walks; an id that is absent from the inflated
     * layout gives null and is skipped.
     */
    protected static int[] FolderDetailsMenuItemIds = new int[]{R.id.folder_offlineBrowsingButton,
            R.id.folder_openButton, R.id.folder_renameButton, R.id.folder_copyButton, R.id.folder_moveButton,
            R.id.folder_deleteButton, R.id.folder_zipButton, R.id.folder_downloadButton,
            R.id.folder_sharelinkButton, R.id.folder_shareTeamFolderButton,
            R.id.folder_fetch_all_deleted_item_from_nas,
            R.id.folder_sync_this_folder_now
    };

    /**
     * Every file button that initFileDetails walks; each pass decides visibility per id, so the
     * order of this array does not change the result.
     */
    protected static int[] FileDetailsMenuItemIds = new int[]{R.id.file_offlineBrowsingButton,
            R.id.file_openButton, R.id.file_openinButton, R.id.file_streaminButton,
            R.id.file_downloadButton, R.id.file_airplayFromNasButton, R.id.file_dlnaFromNasButton,
            R.id.file_streamingToButton, R.id.file_sharelinkButton, R.id.file_sharenowButton,
            R.id.file_sharefileButton, R.id.file_zipButton, R.id.file_unzipButton,
            R.id.file_renameButton, R.id.file_copyButton, R.id.file_moveButton,
            R.id.file_deleteButton, R.id.file_addTranscodeButton, R.id.file_removeTranscodeButton
    };

    /**
     * Used to inflate nothing but to reach resources, the offline database, the sync managers and
     * the broadcast sender.
     */
    private Context mContext = null;
    /**
     * Base filter handed to BaseFileListFragment to derive the broadcast action.
     */
    private String mIntentFilter = null;

    private View mContainerView = null;
    private boolean mIsFolder = false;
    /**
     * Index of the item in the caller's list, sent back with every command.
     */
    private int mPosition = 0;
    private FileItem mFileItem = null;
    private QCL_Server mSelServer = null;
    private QCL_Session mSession = null;
    /**
     * Path the size worker measures: the search path when it is non-empty, otherwise the target
     * path; set in initLayout before the worker can start.
     */
    private String mFilePath = null;
    /**
     * Current size worker; replaced on each start and cleared on each stop.
     */
    private Thread mComputeSizeThread = null;
    private int mType = 0;

    public static FileDetailsController getInstance() {
        if (sInstance == null) {
            sInstance = new FileDetailsController();
        }
        return sInstance;
    }

    /**
     * Only folders start a size worker, so a file controller has nothing to stop.
     */
    public void release() {
        if (mIsFolder) {
            stopComputeSizeThread();
        }
    }

    /**
     * Returns null when containerView or fileItem is null. Otherwise it returns a new controller,
     * not the receiver, and its views are already configured when it comes back.
     */
    public FileDetailsController build(Context context, String intentFilter,
            View containerView, boolean isFolder, int position, FileItem fileItem, Drawable iconImage,
            QCL_Server server, QCL_Session session, int type) {

        FileDetailsController controller = null;
        if (containerView != null && fileItem != null) {
            controller = new FileDetailsController();
            controller.mContext = context;
            controller.mIntentFilter = intentFilter;
            controller.mContainerView = containerView;
            controller.mIsFolder = isFolder;
            controller.mPosition = position;
            controller.mFileItem = fileItem;
            controller.mSelServer = server;
            controller.mSession = session;
            controller.mType = type;
            // init must run after every field is set, because the layout and button logic read
            // mContext, mSession, mType and mFileItem.
            controller.init(iconImage, fileItem);
        }
        return controller;
    }

    private void init(Drawable iconImage, FileItem fileItem) {
        // The layout runs first so that section visibility and mFilePath exist before the detail
        // pass; the folder pass starts the size worker, which reads mFilePath.
        initLayout(iconImage);
        if (mIsFolder) {
            initFolderDetails(fileItem);
        } else {
            initFileDetails();
        }
    }

    private void initLayout(Drawable iconImage) {
        // Exactly one of the two sections is visible, chosen by mIsFolder.
        mContainerView.findViewById(R.id.folder_detail_items_container).setVisibility((mIsFolder ? View.VISIBLE : View.GONE));
        mContainerView.findViewById(R.id.file_detail_items_container).setVisibility((!mIsFolder ? View.VISIBLE : View.GONE));

        // A supplied drawable wins; otherwise the generic folder icon or an icon chosen from the
        // item is used.
        if (iconImage != null) {
            ((ImageView) mContainerView.findViewById(R.id.detail_image)).setImageDrawable(iconImage);
        } else {
            if (mIsFolder) {
                ((ImageView) mContainerView.findViewById(R.id.detail_image)).setImageResource(MultiIconUtil.ICON_FOLDER);
            } else {
                ((ImageView) mContainerView.findViewById(R.id.detail_image)).setImageResource(MultiIconUtil.iconLargefilter(mFileItem));
            }
        }

        ((TextView) mContainerView.findViewById(R.id.file_name_text)).setText(mFileItem.getName());
        ((TextView) mContainerView.findViewById(R.id.modify_date_text)).setText(QCL_HelperUtil.transferTimeFormat(mFileItem.getTime()));

        // Example: if the search path is "x/y", the worker measures "x/y"; if the search path is
        // null or empty, it measures the target path.
        mFilePath = mFileItem.getTargetPath();
        if (mFileItem.getSearchPath() != null && mFileItem.getSearchPath().length() > 0) {
            mFilePath = mFileItem.getSearchPath();
        }
		// Folder-sync items show their local download destination followed by the name; every
		// other type shows the display form of the remote target path from SyncUtils.
		if (mType == TYPE_FOLDER_SYNC) {
			((TextView) mContainerView.findViewById(R.id.textView_Path)).setText(
                    mFileItem.getDownloadDestPath() + mFileItem.getName());
		} else {
            String targetPath = SyncUtils.getDisplayRemotePath(mContext, mFileItem.getServerUniqueId(), mFileItem.isFolderType(), mFileItem.getTargetPath());

            ((TextView) mContainerView.findViewById(R.id.textView_Path)).setText(targetPath);
		}
    }

    /**
     * Buttons are set in passes, and each later pass overrides the earlier ones for the ids it
     * touches: a base pass, a session pass, the offline switch, a view-type pass, and finally the
     * size worker starts.
     */
    private void initFolderDetails(FileItem fileItem) {
        String targetPath = mFileItem.getTargetPath();
        // Only buttons made visible in this loop get this controller as click listener. Download,
        // fetch-deleted and sync-now are always hidden here and get no listener. The team-folder
        // button gets one only when the target path starts with the checked prefix.
        for (int i = 0; i < FolderDetailsMenuItemIds.length; i++) {
            View v = mContainerView.findViewById(FolderDetailsMenuItemIds[i]);
            
            if (v != null) {

                if(FolderDetailsMenuItemIds[i] == R.id.folder_downloadButton){
                    v.setVisibility(View.GONE);
                }else if(FolderDetailsMenuItemIds[i] == R.id.folder_shareTeamFolderButton && (targetPath == null || !targetPath.startsWith("/home/.Qsync"))){
                    v.setVisibility(View.GONE);
                } else if (FolderDetailsMenuItemIds[i] == R.id.folder_fetch_all_deleted_item_from_nas
                        || FolderDetailsMenuItemIds[i] == R.id.folder_sync_this_folder_now) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                    v.setOnClickListener(this);
                }
            }
        }

        // Without a session, only delete, open and rename remain; this overrides the base pass for
        // every listed id.
        if (mSession == null) {
            // local folder or offline file
            for (int i = 0; i < FolderDetailsMenuItemIds.length; i++) {
                View v = mContainerView.findViewById(FolderDetailsMenuItemIds[i]);
                if (v != null) {
                    int id = FolderDetailsMenuItemIds[i];
                    v.setVisibility((id == R.id.folder_deleteButton || id == R.id.folder_openButton || id == R.id.folder_renameButton) ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            // A session flagged isToGoBox hides zip and share link whatever the firmware.
            if(mSession.isToGoBox()){
                mContainerView.findViewById(R.id.folder_zipButton).setVisibility(View.GONE);
                mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility(View.GONE);
            }else {
                // Each firmware check passes the reference version first and the session's version
                // second.
                if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
                    // below fw 4.1.0, only 'admin' user can share link(file/dir)
                    if (mSession.isAdmin() || QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mSession.getFirmwareVersion())) {
                        mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility(View.VISIBLE);
                    } else {
                        mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility(View.GONE);
                    }
                } else {
                    // fw below 4.0.0, no zip and share link
                    mContainerView.findViewById(R.id.folder_zipButton).setVisibility(View.GONE);
                    mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility(View.GONE);
                }
            }
        }

        // The switch's checked state mirrors whether the offline database holds this folder; the
        // text is the same in both branches.
        SwitchCompat timemachineBtn = (SwitchCompat) mContainerView.findViewById(R.id.folder_offlineBrowsingButton);
        boolean isOfflineBrowsingFolder = isOfflineBrowsingFile(mContext, mFileItem, mSelServer);

        if (isOfflineBrowsingFolder) {
            timemachineBtn.setText(R.string.make_available_offline);
            timemachineBtn.setChecked(true);
        } else {
            timemachineBtn.setText(R.string.make_available_offline);
            timemachineBtn.setChecked(false);
        }

        // Hidden here, and hidden again for folders by setOfflineBrowsingButton, so the folder
        // switch ends visible only when the offline-browsing pass below shows it.
        timemachineBtn.setVisibility(View.GONE);

        setOfflineBrowsingButton(R.id.folder_offlineBrowsingButton);

        // For the NAS list type only the group containers are touched, so the button choices from
        // the earlier passes stand.
        if(mType == TYPE_NAS_FILE_LIST) {
            mContainerView.findViewById(R.id.folder_general_setting_group).setVisibility(View.VISIBLE);
            mContainerView.findViewById(R.id.folder_share_group).setVisibility(View.VISIBLE);
            mContainerView.findViewById(R.id.folder_more_group).setVisibility(View.VISIBLE);

        } else if(mType == TYPE_OFFLINE_BROWSING){
            mContainerView.findViewById(R.id.folder_share_group).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.folder_zipButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.folder_shareTeamFolderButton).setVisibility(View.GONE);

            // With no logged-in server, rename, copy and move are hidden, but the lines below set
            // them again from isOfflineBrowsingFolder, so their final state for this type follows
            // that flag.
            if (!SyncFileManager.getInstance(mContext).isLoginServer()) {
                mContainerView.findViewById(R.id.folder_renameButton).setVisibility(View.GONE);
                mContainerView.findViewById(R.id.folder_copyButton).setVisibility(View.GONE);
                mContainerView.findViewById(R.id.folder_moveButton).setVisibility(View.GONE);
            }

            // Example: a folder absent from the offline database ends with the more group, switch,
            // rename, copy, move and delete all hidden; a folder present in it shows all six.
            mContainerView.findViewById(R.id.folder_more_group).setVisibility(isOfflineBrowsingFolder ? View.VISIBLE : View.GONE);
            mContainerView.findViewById(R.id.folder_offlineBrowsingButton).setVisibility(isOfflineBrowsingFolder ? View.VISIBLE : View.GONE);
            mContainerView.findViewById(R.id.folder_renameButton).setVisibility(isOfflineBrowsingFolder ? View.VISIBLE : View.GONE);
            mContainerView.findViewById(R.id.folder_copyButton).setVisibility(isOfflineBrowsingFolder ? View.VISIBLE : View.GONE);
            mContainerView.findViewById(R.id.folder_moveButton).setVisibility(isOfflineBrowsingFolder ? View.VISIBLE : View.GONE);
            mContainerView.findViewById(R.id.folder_deleteButton).setVisibility(isOfflineBrowsingFolder ? View.VISIBLE : View.GONE);

        } else if(mType == TYPE_FOLDER_SYNC) {
            mContainerView.findViewById(R.id.folder_share_group).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.folder_copyButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.folder_zipButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.folder_shareTeamFolderButton).setVisibility(View.GONE);

            // At the root of a sync pair, rename, move, delete and copy stay hidden. Any exception
            // from the lookup is printed and leaves the earlier visibility in place.
            try {
                if ((FolderSyncPairManager.getInstance(mContext)).isRootOfSyncLocalFolder(fileItem.getServerUniqueId(), fileItem.getLocalPath())) {
                    mContainerView.findViewById(R.id.folder_renameButton).setVisibility(View.GONE);
                    mContainerView.findViewById(R.id.folder_moveButton).setVisibility(View.GONE);
                    mContainerView.findViewById(R.id.folder_deleteButton).setVisibility(View.GONE);

                    mContainerView.findViewById(R.id.folder_copyButton).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The size worker starts for every folder, with or without a session.
        startComputeSizeThread();
    }

    /**
     * Hides the switch for any type other than offline browsing or NAS list; for those two types
     * it is shown for files and hidden for folders. mFileItem is non-null after build, so the
     * first test in practice depends only on the type.
     */
    private void setOfflineBrowsingButton(int viewId) {

        if ((mFileItem != null) && mType != TYPE_OFFLINE_BROWSING && mType != TYPE_NAS_FILE_LIST) {
            mContainerView.findViewById(viewId).setVisibility(View.GONE);
        } else {
            mContainerView.findViewById(viewId).setVisibility((mIsFolder == true) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Stops any previous worker first, so only one reference is held. The worker shows a
     * calculating text, fetches the size, stores it on the item, and posts either the formatted
     * size or an empty text.
     */
    private void startComputeSizeThread() {
        stopComputeSizeThread();
        mComputeSizeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every view update is posted to the main looper, because views may only be
                // changed on the main thread; the worker body itself touches no view.
                final Handler uiHandler = new Handler(mContext.getMainLooper());

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) mContainerView.findViewById(R.id.file_size_text)).setText(R.string.str_calculating);
                    }
                });

                String size = null;

                if(mSession != null) {
                    // A remote folder's size comes from the NAS. Without a session, the lengths of
                    // the files under the local path are summed instead; it is 0 for a path that does not exist.
                    size = ListController.getFolderSize(mSession, mFilePath, mFileItem.getName(), null);
                } else {
                    size = String.valueOf(QCL_FileSizeConvert.getFileSize(new File(mFilePath)));
                }

                // A null or empty result clears the text and leaves the item's size unchanged.
                if (size == null || size.length() <= 0) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) mContainerView.findViewById(R.id.file_size_text)).setText("");
                        }
                    });
                    return;
                }

                // The raw string is stored on the item before the sign check below.
                mFileItem.setSize(size);

                // Parsed as a decimal long; a negative value clears the text instead of formatting
                // it.
                long sizeLongValue = Long.valueOf(size).longValue();

                if (sizeLongValue < 0) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) mContainerView.findViewById(R.id.file_size_text)).setText("");
                        }
                    });
                    return;
                }
                // Example: the string "2048" becomes 2048L and is formatted by QCL_FileSizeConvert
                // into a readable size for the current context.
                final String sizeText = QCL_FileSizeConvert.convertToStringRepresentation(mContext, sizeLongValue).toString();

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) mContainerView.findViewById(R.id.file_size_text)).setText(sizeText);
                    }
                });
            }
        });
        mComputeSizeThread.start();
    }

    /**
     * Interrupt is requested only while the thread is alive and not already interrupted; the
     * reference is cleared in every case, so the next start begins with no worker held.
     */
    private void stopComputeSizeThread() {
        if (mComputeSizeThread != null) {
            if (mComputeSizeThread.isAlive()) {
                if (!mComputeSizeThread.isInterrupted()) {
                    mComputeSizeThread.interrupt();
                }
            }
            mComputeSizeThread = null;
        }
    }

    /**
     * Restarts the size worker for remote folders whose firmware passes the 4.0.0 check. Files and
     * session-less folders are left alone, so a local folder's size is computed only once, from
     * init.
     */
    public void onResume() {
        if (!mIsFolder) {
            return;
        }
        if (mSession != null) {
            if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
                startComputeSizeThread();
            }
        }
    }

    /**
     * Pairs with onResume; for files it does nothing.
     */
    public void onPause() {
        if (!mIsFolder) {
            return;
        }
        stopComputeSizeThread();
    }

    private void initFileDetails() {
        // A null or empty size string is shown as the formatted value of 0; otherwise the string
        // is parsed as a long.
        long l = SyncUtils.isStringNotEmpty(mFileItem.getSize()) ?  Long.parseLong(mFileItem.getSize()) : 0;
        String size = QCL_FileSizeConvert.convertToStringRepresentation(mContext, l).toString();
        ((TextView) mContainerView.findViewById(R.id.file_size_text)).setText(size);

        // Base pass: every present file button gets this controller as listener, even when hidden,
        // so a later pass can show it and its taps still arrive. Delete is hidden only for the
        // offline-browsing type; the media, open-in, stream, transcode and download buttons start
        // hidden.
        for (int i = 0; i < FileDetailsMenuItemIds.length; i++) {
            View v = mContainerView.findViewById(FileDetailsMenuItemIds[i]);
            if (v != null) {
                switch (FileDetailsMenuItemIds[i]) {

                    case R.id.file_deleteButton:
                        v.setVisibility((mType == TYPE_OFFLINE_BROWSING) ? View.GONE : View.VISIBLE);
                        break;

                    case R.id.file_addTranscodeButton:
                    case R.id.file_airplayFromNasButton:
                    case R.id.file_dlnaFromNasButton:
                    case R.id.file_openinButton:
                    case R.id.file_removeTranscodeButton:

                    case R.id.file_streaminButton:
                    case R.id.file_streamingToButton:
                    case R.id.file_downloadButton:

                        v.setVisibility(View.GONE);

                        break;

                    default:
                        v.setVisibility(View.VISIBLE);
                        break;
                }
                v.setOnClickListener(this);
            }
        }

        // Example: with no session and TYPE_DOWNLOAD_FOLDER, open, share file, rename and delete
        // stay visible; with TYPE_OFFLINE_BROWSING, open, share file and the offline switch stay
        // visible.
        if (mSession == null) {
            // local folder or offline file
            for (int i = 0; i < FileDetailsMenuItemIds.length; i++) {
                View v = mContainerView.findViewById(FileDetailsMenuItemIds[i]);
                if (v != null) {

                    switch (FileDetailsMenuItemIds[i]) {
                        default:
                            v.setVisibility(View.GONE);
                            break;

                        case R.id.file_offlineBrowsingButton:
                            v.setVisibility((mType == TYPE_OFFLINE_BROWSING) ? View.VISIBLE : View.GONE);
                            break;

                        case R.id.file_renameButton:
                        case R.id.file_deleteButton:
                            v.setVisibility((mType == TYPE_DOWNLOAD_FOLDER) ? View.VISIBLE : View.GONE);
                            break;

                        case R.id.file_openButton:
                        case R.id.file_sharefileButton:
                            v.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        } else {
            // With a session, share link is shown for admins or when the 4.1.0 firmware check
            // passes, and hidden otherwise.
            if (mSession.isAdmin()) {
                // admin user can share link
                mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.VISIBLE);
            } else if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mSession.getFirmwareVersion())) {
                // fw >= 4.1.0, file share is allowed for not-admin use
                mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.VISIBLE);
            } else {
                if (mSession.isAdmin()) {
                    mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.VISIBLE);
                } else {
                    // can't share link
                    mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.GONE);
                }
            }
        }

        // When the icon lookup falls back to the unknown-type icon, Open is hidden and upward
        // focus from Open in points at itself, so it does not move to a hidden view.
        if (MultiIconUtil.iconLargefilter(mFileItem) == R.drawable.qbu_ic_filetype_unknow) {
            mContainerView.findViewById(R.id.file_openButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_openinButton).setNextFocusUpId(R.id.file_openinButton);
        } else {
            mContainerView.findViewById(R.id.file_openinButton).setNextFocusUpId(R.id.file_openButton);
        }

        // getType is dereferenced with equals, so a file item must carry a non-null type.
        String fileType = mFileItem.getType();
        // Media files with a session get the streaming-to button when the 4.2.0 check passes,
        // otherwise the two from-NAS media buttons; the streaming-to button is hidden again at the
        // end of this method.
        if (fileType.equals(CommonResource.AUDIO_TYPE) || fileType.equals(CommonResource.PHOTO_TYPE) || fileType.equals(CommonResource.VIDEO_TYPE)) {
            if (mSession != null) {
                if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", mSession.getFirmwareVersion())) {
                    mContainerView.findViewById(R.id.file_streamingToButton).setVisibility(View.VISIBLE);
                } else {
                    mContainerView.findViewById(R.id.file_airplayFromNasButton).setVisibility(View.VISIBLE);
                    mContainerView.findViewById(R.id.file_dlnaFromNasButton).setVisibility(View.VISIBLE);
                }
            }
        }

        // Share now is shown only for photos, whether or not there is a session.
        if (fileType.equals(CommonResource.PHOTO_TYPE)) {
            mContainerView.findViewById(R.id.file_sharenowButton).setVisibility(View.VISIBLE);
        } else {
            mContainerView.findViewById(R.id.file_sharenowButton).setVisibility(View.GONE);
        }
        
        if(mSession != null){

            // isToGoBox hides share link, both from-NAS media buttons, streaming, zip, unzip and
            // both transcode buttons, and ends downward focus at Delete.
            if (mSession.isToGoBox()) {
                mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.GONE);

                mContainerView.findViewById(R.id.file_airplayFromNasButton).setVisibility(View.GONE);
                mContainerView.findViewById(R.id.file_dlnaFromNasButton).setVisibility(View.GONE);
                mContainerView.findViewById(R.id.file_streamingToButton).setVisibility(View.GONE);

                mContainerView.findViewById(R.id.file_zipButton).setVisibility(View.GONE);
                mContainerView.findViewById(R.id.file_unzipButton).setVisibility(View.GONE);

                mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.GONE);
                mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.GONE);
                mContainerView.findViewById(R.id.file_deleteButton).setNextFocusDownId(R.id.file_deleteButton);
            }else {
                // Unzip is offered only when the extension is found in the archive-type table.
                if (CommonResource.ARCHIVE_TYPE_LIST.get(mFileItem.getExtension()) != null) {
                    mContainerView.findViewById(R.id.file_unzipButton).setVisibility(View.VISIBLE);
                } else {
                    mContainerView.findViewById(R.id.file_unzipButton).setVisibility(View.GONE);
                }

                if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
                    // transcode options: only for admin user and video files
                    if (mSession.isAdmin() && fileType.equals(CommonResource.VIDEO_TYPE)) {
                        // Videos under a path containing @Transcode get neither transcode button.
                        // Otherwise the buttons keep the hidden state from the base pass, and only
                        // the focus chain Delete, Add, Remove is set.
                        boolean isInTranscodeFolder = (mFileItem.getTargetPath().contains("@Transcode")) ? true : false;
                        if (isInTranscodeFolder) {
                            mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.GONE);
                            mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.GONE);
                            mContainerView.findViewById(R.id.file_deleteButton).setNextFocusDownId(R.id.file_deleteButton);
                        } else {
                            mContainerView.findViewById(R.id.file_removeTranscodeButton).setNextFocusDownId(R.id.file_removeTranscodeButton);
                            mContainerView.findViewById(R.id.file_deleteButton).setNextFocusDownId(R.id.file_addTranscodeButton);
                        }
                    } else {
                        mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.GONE);
                        mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.GONE);
                        mContainerView.findViewById(R.id.file_deleteButton).setNextFocusDownId(R.id.file_deleteButton);
                    }
                } else {
                    // fw below 4.0.0, no transcode
                    mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.GONE);
                    mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.GONE);

                    // fw below 4.0.0, no zip
                    mContainerView.findViewById(R.id.file_zipButton).setVisibility(View.GONE);
                    mContainerView.findViewById(R.id.file_deleteButton).setNextFocusDownId(R.id.file_deleteButton);
                }
            }
        }

        // As for folders, the checked state reflects the offline database lookup and the text is
        // the same either way.
        SwitchCompat timemachineBtn = (SwitchCompat) mContainerView.findViewById(R.id.file_offlineBrowsingButton);
        boolean isOfflineBrowsingFile = isOfflineBrowsingFile(mContext, mFileItem, mSelServer);
        if (isOfflineBrowsingFile) {
            timemachineBtn.setText(R.string.make_available_offline);
            timemachineBtn.setChecked(true);
        } else {
            timemachineBtn.setText(R.string.make_available_offline);
            timemachineBtn.setChecked(false);
        }

        // For files the switch is shown only for the offline-browsing and NAS list types.
        setOfflineBrowsingButton(R.id.file_offlineBrowsingButton);

        // For the NAS list type only the group containers are touched.
        if(mType == TYPE_NAS_FILE_LIST) {
            mContainerView.findViewById(R.id.file_general_setting_group).setVisibility(View.VISIBLE);
            mContainerView.findViewById(R.id.file_share_group).setVisibility(View.VISIBLE);
            mContainerView.findViewById(R.id.file_more_group).setVisibility(View.VISIBLE);

        } else if(mType == TYPE_OFFLINE_BROWSING) {
            // Offline browsing hides every streaming, transcode, share-now, zip, unzip and
            // share-link button; rename, copy and move are also hidden when no server is logged
            // in.
            mContainerView.findViewById(R.id.file_streaminButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_airplayFromNasButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_dlnaFromNasButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_streamingToButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_sharenowButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_zipButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_unzipButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.GONE);

            if (!SyncFileManager.getInstance(mContext).isLoginServer()) {
                mContainerView.findViewById(R.id.file_renameButton).setVisibility(View.GONE);
                mContainerView.findViewById(R.id.file_copyButton).setVisibility(View.GONE);
                mContainerView.findViewById(R.id.file_moveButton).setVisibility(View.GONE);
            }

        } else if(mType == TYPE_FOLDER_SYNC) {
            // Folder-sync items lose the share and more groups along with share link, copy and
            // zip.
            mContainerView.findViewById(R.id.file_share_group).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_more_group).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_copyButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.folder_moveButton).setVisibility(View.GONE);
            mContainerView.findViewById(R.id.file_zipButton).setVisibility(View.GONE);
        }

        // Applied last, so the streaming-to button ends hidden for every file, whatever the passes
        // above decided.
        mContainerView.findViewById(R.id.file_streamingToButton).setVisibility(View.GONE);
    }

    /**
     * Looks up this item in the offline database and returns false for a null item. Without a
     * selected server, all three ids are empty strings, and a local file then returns true without
     * a query.
     */
    public static boolean isOfflineBrowsingFile(Context context, FileItem fileItem, QCL_Server selectedServer) {
        if (fileItem == null)
            return false;
        OfflineFileInfoDatabaseManager dbManager = OfflineFileInfoDatabaseManager.getInstance();
        String serverUUID = selectedServer != null ? selectedServer.getUniqueID() : "";
        String nasUUID = selectedServer != null ? selectedServer.getNASUid() : "";
        String userID = selectedServer != null ? selectedServer.getNasUserId() : "";

        // Example: with a null server and isLocalFile() true, the method returns true at once; a
        // remote item with a null server is queried with empty ids.
        if(nasUUID.equals("") && userID.equals("") && fileItem.isLocalFile()) {
            return true;
        }

        String path;
        String name;

        // Folders are keyed by the formatDir form of target path plus name, with an empty name;
        // files are keyed by their target path and name.
        if (CommonResource.isFolderType(fileItem.getType())) {
            path = SyncUtils.formatDir(fileItem.getTargetPath() + fileItem.getName());
            name = "";
        } else {
            path = fileItem.getTargetPath();
            name = fileItem.getName();
        }

        // The query is restricted to the ordinal of the offline-browse sync type.
        return dbManager.queryFileExistIgnoreEnable(serverUUID, nasUUID, userID, path, name, OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal());
    }

    @Override
    public void onClick(View view) {
        // Folder and file variants of the same action share one command, except the two offline
        // switches, which map to different commands. Ids not listed return without sending
        // anything.
        int command;
        switch (view.getId()) {
            case R.id.folder_openButton:
            case R.id.file_openButton:
                command = 0;
                break;
            case R.id.folder_renameButton:
            case R.id.file_renameButton:
                command = 5;
                break;
            case R.id.folder_copyButton:
            case R.id.file_copyButton:
                command = 6;
                break;
            case R.id.folder_moveButton:
            case R.id.file_moveButton:
                command = 7;
                break;
            case R.id.folder_deleteButton:
            case R.id.file_deleteButton:
                command = 8;
                break;
            case R.id.folder_zipButton:
            case R.id.file_zipButton:
                command = 14;
                break;
            case R.id.file_unzipButton:
                command = 15;
                break;
            case R.id.folder_downloadButton:
            case R.id.file_downloadButton:
                command = 3;
                break;
            case R.id.folder_offlineBrowsingButton:
                command = 20;
                break;
            case R.id.file_offlineBrowsingButton:
                command = 18;
                break;
            case R.id.file_openinButton:
                command = 4;
                break;
            case R.id.file_streaminButton:
                command = 9;
                break;
            case R.id.file_streamingToButton:
                command = 16;
                break;
            case R.id.file_addTranscodeButton:
                command = 10;
                break;
            case R.id.file_removeTranscodeButton:
                command = 11;
                break;
            case R.id.file_airplayFromNasButton:
                command = 12;
                break;
            case R.id.file_dlnaFromNasButton:
                command = 13;
                break;
            case R.id.folder_sharelinkButton:
            case R.id.file_sharelinkButton:
                command = 1;
                break;
            case R.id.file_sharenowButton:
                command = 17;
                break;
            case R.id.file_sharefileButton:
                command = 2;
                break;
            case R.id.folder_shareTeamFolderButton:
                command = 19;
                break;

            case R.id.folder_fetch_all_deleted_item_from_nas:
                command = 21;
                break;

            case R.id.folder_sync_this_folder_now:
                command = 22;
                break;

            default:
                return;
        }
        // The position and folder flag let the receiver find the item this panel was built for.
        sendFileDetailCommandBroadcast(mContext, mIntentFilter, mIsFolder, mPosition, command);
    }

    /**
     * The action string is derived from the given filter by BaseFileListFragment, so a receiver
     * must register for the same derived action; the extras use the fixed keys
     * FileDetailFolderType, FileDetailIndex and FileDetailCommand.
     */
    private void sendFileDetailCommandBroadcast(Context context, String intentFilter, boolean isFolder, int position, int command) {
        intentFilter = BaseFileListFragment.getFileDetailCommandIntentFilter(context, intentFilter);
        Intent intent = new Intent(intentFilter);
        intent.putExtra("FileDetailFolderType", isFolder);
        intent.putExtra("FileDetailIndex", position);
        intent.putExtra("FileDetailCommand", command);
        context.sendBroadcast(intent);
    }
}
