package com.zendavel.qsyncpro.common;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.controller.VideoTranscodeController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.NativeVideoPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.VideoPlayerActivity;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.imageprocess.QBU_ThumbnailDecoderV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class CommonResource {

    public static String VIDEO_TYPE = "video";

    private static LinkedList<FolderInfo> currentFolderPath;
    public static HashMap<String, String> SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> CHROMECAST_SUPPORT_VIDEO_TYPE_LIST = new HashMap<String, String>();
    private static boolean isRememberVideoSelect = false;
    private static boolean mIsLimitCacheSize = true;

    /**
     * Despite its name, this always opens VideoPlayerActivity. A null session counts as admin,
     * passed on as "1".
     */
    private static void playwithVLC(Activity activity, QCL_Session session, FileItem currentFile, VideoInfo videoInfo, boolean closeExpiredPlayer) {
        showLoadingProgressDialog(activity);
        boolean isAdmin;
        if (session == null) {
            isAdmin = true;
        } else {
            isAdmin = session.isAdmin();
        }
        QsyncApplication.getCastManager(activity);

        String strIsAdmin = isAdmin ? "1" : "0";

        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = activity.getResources().getXml(R.xml.mimetypes);
        MimeTypes mimeTypes = null;
        try {
            mimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        }
        String url = videoInfo.getMediaURL();
        Uri.parse(url);

        ConfigDebugToast.show(activity,"http Link: "+url, Toast.LENGTH_LONG);
        DebugLog.log("http Link: " + url);

        String mimeType = "video/*";

        if (videoInfo.getResolution() == 0) {
            if(mimeTypes != null){
                mimeType = mimeTypes.getMimeType(currentFile.getName());
            } else {
                mimeType = "video/*";
            }
        } else {
            if (!videoInfo.isRealTimeTranscode()) {
                mimeType = "video/mp4";
            }else{//is realtime transcode
                mimeType = "video/flv";
            }
        }
        DebugLog.log("Mime type: "+mimeType);
        videoInfo.setMimeType(mimeType);

        ArrayList<FileItem> fileItemList = new ArrayList<>();
        fileItemList.add(currentFile);
        // VideoPlayerActivity reads its input from this static call rather than from the intent,
        // so it must run before startActivity.
        VideoPlayerActivity.setVideoInfo(currentFile, session, videoInfo, getCurrentFolderPath(), strIsAdmin, closeExpiredPlayer);

        QCL_Server server = null;
        if(session != null){
            server = session.getServer();
        }

        if(server != null){
            server.getUniqueID();
        }

        // This closes the loading dialog opened at the start of this method, before the player
        // opens.
        dismissLoadingProgressDialog();
        Intent mainIntent = new Intent();
        mainIntent.putExtra("session", session);

        mainIntent.setClass(activity, VideoPlayerActivity.class);
        activity.startActivity(mainIntent);
    }

    public static void showVideoPlayerSelectDlg(final Activity activity, QCL_Session session, final FileItem currentFile, final VideoInfo videoInfo) {
        try {
            final SharedPreferences sharedPrefs = activity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
            // The default of 3 means no remembered player, so the selection dialog is shown.
            final int intVideoPlayer = sharedPrefs.getInt("video_playback_player", 3);
            final ChromeCastManager castManager = QsyncApplication.getCastManager(activity);

            boolean isAdmin;
            if (session == null) {
                isAdmin = true;
            } else {
                isAdmin = session.isAdmin();
            }
            final String isAdminStr = isAdmin?"1":"0";

            // Cast playback is used only when the session allows it and a cast application is
            // connected. Otherwise a local player is chosen.
            if(!canEnableChromecastFunction(session)
                    || castManager == null || !castManager.isApplicationConnected()){
                if (Build.VERSION.SDK_INT >= 14) {
                    // The static map is shared across calls, and put on an existing key only
                    // overwrites it, so repeated calls keep one "webm" entry.
                    SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.put("webm", VIDEO_TYPE);
                }

                // A remembered system player choice is dropped when the system player cannot play this file
                boolean isSystemPlayerMode=true;
                // A remembered system player choice is skipped when the extension is not in the
                // system list or the stream is transcoded in real time. With a null file or video
                // info, the remembered choice is used as is.
                if(intVideoPlayer == 1 && currentFile!=null && videoInfo!=null
                        && (SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.get(currentFile.getExtension())==null||videoInfo.isRealTimeTranscode())) {
                    isSystemPlayerMode=false;
                }

                // Stored values: 0 is this app's player, 1 the system player, 2 another app, and 3
                // means ask every time. A value of 0, 1 or 2 plays directly unless
                // isSystemPlayerMode is false. Any other value except 3 goes to another app. For
                // example, a stored 5 plays with another app, and a stored 1 for an unsupported
                // type shows the dialog.
                if(intVideoPlayer!=3&&(intVideoPlayer>=3||isSystemPlayerMode)){
                    if(intVideoPlayer!=0) {
                        if(intVideoPlayer==1){//native
                            NativeVideoPlayerActivity.setVideoInfo(currentFile, session, videoInfo, getCurrentFolderPath(), isAdmin ? "1" : "0");
                            Intent mainIntent = new Intent();
                            mainIntent.setClass(activity, NativeVideoPlayerActivity.class);
                            activity.startActivity(mainIntent);
                        }else{//other video player

                            streamingVideoWithOtherApps(activity, session, currentFile, videoInfo);

                        }
                    } else {
                        playwithVLC(activity, session, currentFile, videoInfo, false);
                    }
                } else{
                    boolean isSystemMode = false;
                    if(currentFile!=null && videoInfo!=null && SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.get(currentFile.getExtension())!=null
                            && videoInfo.isRealTimeTranscode()==false) {
                        isSystemMode = true;
                    }

                    ArrayList<HashMap<String, String>> arrayChoiceList = new ArrayList<>();
                    // The row position and the stored preference value differ when the native row
                    // is left out. For example, without it, row 1 is "other player" and must be
                    // saved as 2, so this parallel list maps position to value.
                    final ArrayList<Integer> playerChoiseList = new ArrayList<>();
                    String strVLCPlayer = activity.getResources().getString(R.string.appName);
                    HashMap<String, String> itemVLCPlayer = new HashMap<>();
                    itemVLCPlayer.put("item_master_info", strVLCPlayer);
                    arrayChoiceList.add(itemVLCPlayer);
                    playerChoiseList.add(0);

                    String strNativePlayer = activity.getResources().getString(R.string.android_system_native_player);
                    if (isSystemMode == true) {
                        HashMap<String, String> itemPlayer = new HashMap<>();
                        itemPlayer.put("item_master_info", strNativePlayer);
                        arrayChoiceList.add(itemPlayer);
                        playerChoiseList.add(1);
                    }

                    // This is a static flag shared by every dialog. It is reset here so a checkbox
                    // ticked in an earlier dialog does not save this choice.
                    isRememberVideoSelect = false;

                    String strOtherPlayer = activity.getResources().getString(R.string.other_video_player);
                    HashMap<String, String> itemOtherPlayer = new HashMap<>();
                    itemOtherPlayer.put("item_master_info", strOtherPlayer);
                    arrayChoiceList.add(itemOtherPlayer);
                    playerChoiseList.add(2);

                    QBU_DialogManagerV2.showMultiItemDialog(activity, activity.getResources().getString(R.string.please_select_the_video_player), arrayChoiceList, true, false,
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        isRememberVideoSelect = true;
                                    } else {
                                        isRememberVideoSelect = false;
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QBU_DialogMgr.getInstance().closeDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // If the clicked view has no holder tag, row 0 is used, which
                                    // is this app's player.
                                    int i = 0;
                                    QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                                    if (holder != null) {
                                        i = holder.position;
                                    }

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    // The choice is saved only when the remember box is ticked.
                                    // commit writes the preference synchronously.
                                    if (isRememberVideoSelect) {
                                        editor.putInt("video_playback_player", playerChoiseList.get(i)).commit();
                                    }
                                    QBU_DialogMgr.getInstance().closeDialog();
                                    // Dispatch matches on the label text rather than the value
                                    // list, so the three player labels must stay distinct strings.
                                    if (arrayChoiceList.get(i).containsValue(strVLCPlayer)) {
                                        CommonResource.playwithVLC(activity, session, currentFile, videoInfo, false);
                                    } else if (arrayChoiceList.get(i).containsValue(strNativePlayer)) {
                                        NativeVideoPlayerActivity.setVideoInfo(currentFile, session, videoInfo, getCurrentFolderPath(), isAdminStr);
                                        Intent mainIntent = new Intent();
                                        mainIntent.setClass(activity, NativeVideoPlayerActivity.class);
                                        activity.startActivity(mainIntent);
                                    } else {
                                        CommonResource.streamingVideoWithOtherApps(activity, session, currentFile, videoInfo);
                                    }
                                }
                            });
                }
            }else{
                //is chrome cast device
                if(videoInfo.getResolution() == 0){
                    // Original files play directly only when the cast device supports the
                    // extension, and transcoded files only when they are not real-time. Everything
                    // else goes through the format check first.
                    if(CommonResource.CHROMECAST_SUPPORT_VIDEO_TYPE_LIST.get(currentFile.getExtension())!=null) {
                        playwithVLC(activity, session, currentFile, videoInfo, false);
                    }else{
                        checkChromecastVideoFormat(activity,session,currentFile,videoInfo);
                    }
                } else {
                    if(videoInfo.isRealTimeTranscode()){
                        checkChromecastVideoFormat(activity,session,currentFile,videoInfo);
                    }else{
                        playwithVLC(activity, session, currentFile, videoInfo, false);
                    }
                }
            }
        } catch (ActivityNotFoundException e) {
            // Only a missing activity shows the hint toast. Any other failure is only logged and
            // nothing opens.
            DebugLog.log(e);
            Toast.makeText(activity, R.string.str_open_video_suggestion_message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * This opens the stream in an external app through ACTION_VIEW. The result comes back to the
     * activity's onActivityResult with request code 12345.
     */
    private static void videoPlaybackStartActivity(Activity activity, QCL_Session session, FileItem currentFile, VideoInfo videoInfo) {
        try {
            QsyncApplication.getCastManager(activity);

            MimeTypeParser mtp = new MimeTypeParser();
            XmlResourceParser in = activity.getResources().getXml(R.xml.mimetypes);
            MimeTypes mimeTypes = null;
            try {
                mimeTypes = mtp.fromXmlResource(in);
            } catch (XmlPullParserException e) {
                DebugLog.log(e);
            } catch (IOException e) {
                DebugLog.log(e);
            }
            boolean isAdmin;
            if (session == null) {
                isAdmin = true;
            } else {
                isAdmin = session.isAdmin();
            }
            Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);

            String realUrl = videoInfo.getMediaURL();

            Uri urlUri = QCL_Uri.parse(realUrl, activity, newIntent);

            ConfigDebugToast.show(activity, "http Link: " + realUrl, Toast.LENGTH_LONG);
            DebugLog.log("http Link: " + realUrl);

            String mimeType = "video/*";

            if (videoInfo.getResolution() == 0) {
                if(mimeTypes != null){
                    mimeType = mimeTypes.getMimeType(currentFile.getName());
                } else {
                    mimeType = "video/*";
                }
            } else {
                if (!videoInfo.isRealTimeTranscode()) {
                    mimeType = "video/mp4";
                }else{//is realtime transcode
                    mimeType = "video/flv";
                }
            }
            videoInfo.setMimeType(mimeType);

            ArrayList<FileItem> fileItemList = new ArrayList<>();
            fileItemList.add(currentFile);
            VideoPlayerActivity.setVideoInfo(currentFile, session, videoInfo, getCurrentFolderPath(), isAdmin ? "1" : "0", false);

            // This stays empty when there is no session or server, so the extra is always present.
            String serverUniqueId = "";
            QCL_Server server = null;
            if (session != null) {
                server = session.getServer();
            }
            if (server != null) {
                serverUniqueId = server.getUniqueID();
            }

            DebugLog.log("Mime type: "+mimeType);

            newIntent.setDataAndType(urlUri, mimeType);

            newIntent.putExtra("fromQsync", true);
            newIntent.putExtra("intent_qsync_serverunique_id", serverUniqueId);
            activity.startActivityForResult(newIntent, 12345);
        } catch (Exception e) {
            DebugLog.log(e);
            Toast.makeText(activity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This runs off the UI thread because fetchCapability is a blocking call. All dialogs are
     * posted back with runOnUiThread.
     */
    public static void streamingVideoPlaybackProcess(final Activity activity, final QCL_Session session, final FileItem currentFile, final VideoInfo videoInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(videoInfo.isRealTimeTranscode()) {
                    String message = activity.getResources().getString(R.string.on_the_fly_transcoding_will_use_additional_system_resources);
                    VideoTranscodeController.VideoTranscodeCapability capability = VideoTranscodeController.fetchCapability(activity, session);
                    // The codec pack hint is added only when hardware transcoding is supported and
                    // the transcode package is not yet installed.
                    if (capability.hasHardwareTranscodeSupport() && !capability.isQtranscodeInstalled()) {
                        message  += "\n";
                        message += activity.getResources().getString(R.string.you_can_install_a_codexpack_to_improve_transcoding_performance);
                    }

                    final SharedPreferences sharedPrefs = activity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                    // The default of 1 shows the warning until the user ticks "do not notify me
                    // again".
                    int transcodeMessageFlag = sharedPrefs.getInt("show_realtime_transcode_warning_message", 1);
                    final String warningMessage = message;
                    String checkBoxDescription = activity.getResources().getString(R.string.do_not_notify_me_again);
                    if (transcodeMessageFlag == 1) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QBU_DialogManagerV2.showMessageDialog2(activity, activity.getResources().getString(R.string.on_the_fly_transcoding), warningMessage, true, checkBoxDescription, new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // The flag is written on every checkbox change, so it
                                        // persists even if the user then presses Cancel.
                                        SharedPreferences.Editor editor = sharedPrefs.edit();
                                        if (isChecked) {
                                            editor.putInt("show_realtime_transcode_warning_message", 0).commit();
                                        } else {
                                            editor.putInt("show_realtime_transcode_warning_message", 1).commit();
                                        }
                                    }
                                }, activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        streamingVideoCheckNASResourceState(activity, session, currentFile, videoInfo);
                                    }
                                }, activity.getResources().getString(R.string.cancel), null);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have been destroyed while the background work
                                // ran, so posting any UI is skipped then.
                                if (activity == null || activity.isDestroyed()) return;
                                dismissLoadingProgressDialog();
                                streamingVideoCheckNASResourceState(activity, session, currentFile, videoInfo);
                            }
                        });
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity == null || activity.isDestroyed()) return;
                            dismissLoadingProgressDialog();
                            showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The loading dialog shown here is dismissed by whichever result branch runs on the UI thread.
     */
    public static void streamingVideoCheckNASResourceState(final Activity activity, final QCL_Session session, final FileItem currentFile, final VideoInfo videoInfo){
        showLoadingProgressDialog(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<VideoTranscodeController.OnTheFlyTranscodeTaskData> retDataList = new ArrayList<VideoTranscodeController.OnTheFlyTranscodeTaskData>();
                String currentPath;
                String currFolderPath = getCurrentFolderPath();
                // A non-empty search path takes precedence over the current folder, since a search
                // result may live in a different folder.
                if(currentFile.getSearchPath() != null && currentFile.getSearchPath().length() > 0){
                    currentPath = currentFile.getSearchPath();
                }else{
                    currentPath = currFolderPath;
                }

                int status = VideoTranscodeController.fetchOnTheFlyTranscodeStatus(activity, session, currentPath, currentFile.getName(), retDataList);
                // 0 means the status query succeeded, 2 means the transcode check failed, and any
                // other value is treated as an unknown error.
                if(status == 0){
                    // transcode status query succeeded
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity == null || activity.isDestroyed()) return;
                            dismissLoadingProgressDialog();
                            showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo);
                        }
                    });
                } else if(status == 2) {
                    // transcode status check failed
                    if (session.isAdmin()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity == null || activity.isDestroyed()) return;
                                dismissLoadingProgressDialog();
                                showOnlineVideoStreamingManagementOriginalChoiceDialog(activity, session, currentFile, videoInfo);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity == null || activity.isDestroyed()) return;
                                dismissLoadingProgressDialog();
                                showOnlineVideoTranscodeNonAdminUserChoiceDialog(activity, session, currentFile, videoInfo);
                            }
                        });
                    }
                } else{
                    //unknown error
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity == null || activity.isDestroyed()) return;
                            dismissLoadingProgressDialog();
                            showOnlineVideoTranscodeUnknownErrorChoiceDialog(activity, session, currentFile, videoInfo);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * By default the disk cache is limited in size.
     */
    public static ImageLoader getImageLoaderInstance(Context context){
        return getImageLoaderInstance(context, true);
    }

    /**
     * This is synchronized because the loader is a process-wide singleton and the destroy-and-init
     * sequence must not interleave.
     */
    public static synchronized ImageLoader getImageLoaderInstance(Context context, boolean isLimitCacheSize) {
        ImageLoader imageLoaderInstance;
        imageLoaderInstance = ImageLoader.getInstance();

        // The loader is rebuilt when it is not yet initialised or when the requested cache mode
        // differs from the last one used. Calls that alternate between modes destroy and rebuild
        // the shared loader each time.
        if ((!ImageLoader.getInstance().isInited()) || (isLimitCacheSize != mIsLimitCacheSize)) {
            // The field starts as true, so a first call with false still initialises the loader,
            // since isInited() is false.
            mIsLimitCacheSize = isLimitCacheSize;
            // Universal Image Loader ignores init on an instance that is already initialised, so
            // the old one must be destroyed before the new config can apply.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().destroy();
            }
            ImageLoaderConfiguration config;
            if (isLimitCacheSize == true) {
                config = new ImageLoaderConfiguration.Builder(context)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .denyCacheImageMultipleSizesInMemory()
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .discCacheSize(20971520) // 20 MB
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .imageDecoder(new QBU_ThumbnailDecoderV2(false, context.getApplicationContext()))
                        .threadPoolSize(2)
                        .build();
            } else {
                // The unlimited variant is the same config with no disk cache size cap.
                config = new ImageLoaderConfiguration.Builder(context)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .denyCacheImageMultipleSizesInMemory()
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .imageDecoder(new QBU_ThumbnailDecoderV2(false, context.getApplicationContext()))
                        .threadPoolSize(2)
                        .build();
            }
            ImageLoader.getInstance().init(config);
        }
        // ImageLoader.getInstance() is a singleton, so this reference is the same object that was
        // just reinitialised.
        return imageLoaderInstance;
    }
}
