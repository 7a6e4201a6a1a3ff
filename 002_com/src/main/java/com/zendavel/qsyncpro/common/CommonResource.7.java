package com.zendavel.qsyncpro.common;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.get_sys_setting;
import com.zendavel.qsyncpro.nasfilelist.IThreadCallback;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CommonResource {
    public static String MUSIC_TYPE = "music";
    public static String PHOTO_TYPE = "image";
    public static String VIDEO_TYPE = "video";
    public static String AUDIO_TYPE = "audio";


    /**
     * Returns without doing anything if any argument is null. The stub, empty-URI and failure
     * images are all set to the file-type icon, so a thumbnail that cannot load still shows an
     * icon. Any exception is printed and the view is left as it was.
     */
    public static void showThumbnailByImageLoader(final Context context, QCL_Session session, FileItem item, ImageView thumbnailImgView, DisplayImageOptions.Builder displayImageOption) {
        if (context == null || item == null || thumbnailImgView == null || displayImageOption == null)
            return;

        boolean isDisplayThumbnail = true;
        try {
            displayImageOption
                    .showStubImage(MultiIconUtil.getIconFilterDrawableResId(item))
                    .showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(item))
                    .showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(item));

            String fileName = item.getName();
            String fileExtension = item.getExtension();
            String thumbnailUrl = "";
            if (!item.isLocalFile() && session != null && !session.getSid().isEmpty()) {
                thumbnailUrl = generateThumbUrl(session, item);
                // For ToGoBox sessions the image loader is never used. The view gets the type
                // icon, and then the item's own bitmap if it has one.
                if (session.isToGoBox()) {
                    isDisplayThumbnail = false;
                    thumbnailImgView.setImageResource(MultiIconUtil.getIconFilterResId(item));
                    if (item.getThumbnail() != null && (item.getType() == PHOTO_TYPE || item.getType() == CommonResource.AUDIO_TYPE || item.getType() == CommonResource.MUSIC_TYPE || item.getType() == CommonResource.VIDEO_TYPE)) {
                        thumbnailImgView.setImageBitmap(item.getThumbnail());
                    }
                }
            } else {
                // local file full path
                thumbnailUrl = "file://" + SyncUtils.formatPath(item.getDownloadDestPath(), fileName);
            }
            if (isDisplayThumbnail) {
                // Only multimedia items go through the image loader. Other types get an icon
                // chosen by their lower-cased extension.
                if (MultiIconUtil.isMultiMediaType(item)) {
                    getImageLoaderInstance(context).displayImage(thumbnailUrl, getImageLoaderCacheName(item), thumbnailImgView, displayImageOption.build());
                } else {
                    thumbnailImgView.setImageResource(MultiIconUtil.getIconResIdByExtension(fileExtension.toLowerCase(), null));
                }
            } else {
                thumbnailImgView.setImageResource(MultiIconUtil.getIconResIdByExtension(fileExtension.toLowerCase(), null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getImageLoaderCacheName(FileItem item) {
        // The cache key mixes path, name, time and size, so a file that changes in any of these
        // gets a new key and is not served a stale thumbnail.
        return String.valueOf((item.getTargetPath() + item.getName() + item.getTime() + item.getSize()).hashCode());
    }

    private static boolean isRememberVideoSelect = false;
    private static Context mContext;

    public static void videoPlaybackPreProcess(final Activity activity, final QCL_Session session, final FileItem currentFile) {
        videoPlaybackPreProcess(activity, session, currentFile, false);
    }

    private static void videoPlaybackPreProcess(final Activity activity, final QCL_Session session, final FileItem currentFile, boolean isTranscoding) {
        ListController.getMediaFileStat(activity, session, getCurrentFolderPath(), null, currentFile);
        // The smaller side stands for the resolution, so 1920x1080 and 1080x1920 both give 1080.
        // An option is offered only when this is at least its label, for example 720 for 720P.
        final int fileResolution = Math.min(currentFile.getWidth(), currentFile.getHeight());
        final SharedPreferences sp = activity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        // 0 means show the quality picker, and 1 means replay the remembered choice. Any other
        // stored value runs neither block below.
        int rememberSelectVideoPlayback = sp.getInt("remember_video_playback_resolution", 0);
        boolean isAdminPermission = session.isAdmin();
        boolean isSupportRealTimeTranscoding = currentFile.getSupportRealTimeTranscoding().equals("1") ? true : false;
        boolean isInTransCodeShare = false;
        if (getCurrentFolderPath().contains("@Transcode")) {
            isInTransCodeShare = false;
        } else {
            isInTransCodeShare = true;
        }
        final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        final HashMap<Integer, VideoPlaybackProcess> videoPlaybackResolutionMap = new HashMap<Integer, VideoPlaybackProcess>();
        // resolution codes: 0 original, 1 to 5 for 240P to 1080P
        HashMap<Integer, Integer> fromRTTMap = new HashMap<Integer, Integer>();
        // Code 0 (original) is always a key, so the original can always be matched.
        fromRTTMap.put(0, 0);
        int resolution = 0;
        boolean isHasOffline240P = isHasOffline240P(currentFile, fromRTTMap);
        boolean isHasOffline360P = isHasOffline360P(currentFile, fromRTTMap);
        boolean isHasOffline480P = isHasOffline480P(currentFile, fromRTTMap);
        boolean isHasOffline720P = isHasOffline720P(currentFile, fromRTTMap);
        boolean isHasOffline1080P = isHasOffline1080P(currentFile, fromRTTMap);
        boolean isSupportNextReleaseHLSReplacement = true;
        // 1. Previously chose and marked always use
        if (isTranscoding) {
            rememberSelectVideoPlayback = 0;
        }
        if (rememberSelectVideoPlayback == 1) {
            boolean isRTT = false;
            // Stored as a resolution code 0 to 5, with 0x1000 added when the choice was on-the-fly
            // transcoding. For example, 720P transcoded is stored as 0x1004.
            int savedResolution = sp.getInt("video_playback_resolution", 0);
            // bit 0x1000 marks a remembered on-the-fly transcoding choice
            isRTT = (savedResolution & 0x1000) > 0;
            isSupportNextReleaseHLSReplacement = QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 ? true : false;
            // Clears the 0x1000 bit whether or not it is set: 0x1004 gives 4, and 4 gives (4 |
            // 0x1000) - 0x1000 = 4.
            int rememberedResolution = (savedResolution | 0x1000) - 0x1000;
            // A remembered transcoding choice is honoured as transcoding only for admin sessions.
            isRTT = isAdminPermission && isRTT;
            if (isRTT) {
                if (isAdminPermission && isSupportRealTimeTranscoding) {
                    if (!isInTransCodeShare) {
                        resolution = 0;
                    } else {
                        if (isSupportNextReleaseHLSReplacement && fileResolution < transferVideoResolutionDefineToReal(rememberedResolution)) {
                            resolution = getVideoResolutionRTTCaseCheck1(session, fromRTTMap, currentFile);
                        } else {
                            resolution = rememberedResolution;
                        }
                    }
                } else {
                    resolution = getVideoResolutionRTTCaseCheck1(session, fromRTTMap, currentFile);
                }
            } else {
                // This lookup uses the stored value, bit included, so a value carrying 0x1000
                // matches no key. It then falls to the lowest offline resolution found.
                if (fromRTTMap.get(savedResolution) == null) {
                    if (fromRTTMap.get(1) != null) {
                        resolution = 1;
                    } else if (fromRTTMap.get(2) != null) {
                        resolution = 2;
                    } else if (fromRTTMap.get(3) != null) {
                        resolution = 3;
                    } else if (fromRTTMap.get(4) != null) {
                        resolution = 4;
                    } else if (fromRTTMap.get(5) != null) {
                        resolution = 5;
                    } else if (isAdminPermission && isSupportRealTimeTranscoding && isInTransCodeShare) {
                        if (isSupportNextReleaseHLSReplacement && fileResolution < transferVideoResolutionDefineToReal(rememberedResolution)) {
                            resolution = 1;
                        } else {
                            resolution = rememberedResolution;
                        }
                        isRTT = true;
                    } else {
                        resolution = 0;
                    }
                } else {
                    resolution = rememberedResolution;
                }
            }
            // In the shown code, -1 can only come from getVideoResolutionRTTCaseCheck1. It falls
            // back to the remembered code with transcoding when allowed, otherwise to the
            // original.
            if (resolution == -1) {
                if (isAdminPermission && isSupportRealTimeTranscoding) {
                    resolution = rememberedResolution;
                    isRTT = true;
                } else {
                    resolution = 0;
                }
            }
            // The original is never transcoded, whatever was remembered.
            isRTT = resolution == 0 ? false : isRTT;
            // Transcoding needs the server check to pass. Otherwise the user is told, and pressing
            // OK reruns this method on a new thread with the picker forced.
            if ((resolution != 0 && isRTT) && !checkVideoStationStatus(session)) {
                //show dialog
                QBU_DialogManagerV2.showMessageDialog(activity, "", activity.getResources().getString(R.string.str_to_transcode_and_play_video_on_the_fly), R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The rerun goes on its own thread because it starts with
                            // ListController.getMediaFileStat and may call
                            // checkVideoStationStatus.
                            Thread showDialogThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        videoPlaybackPreProcess(activity, session, currentFile, true);
                                    } catch (Exception e) {
                                        DebugLog.log(e);
                                    }
                                }
                            });
                            showDialogThread.start();
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                });
            } else {
                VideoPlaybackProcess videoPlaybackProcess = new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(resolution, isRTT));
                videoPlaybackProcess.process();
            }
        }
        // 2. Let the user pick the video quality
        if (rememberSelectVideoPlayback == 0) {
            // The index must grow in step with listItem.add. Dialog row n then maps to
            // videoPlaybackResolutionMap entry n, and rows and entries must stay in the same
            // order.
            int videoPlaybackResolutionMapIndex = 0;
            if (isHasOffline240P) {
                // Offline copies above the file's own resolution are not offered.
                if (fileResolution < 240) {
                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "240P");
                    listItem.add(map);
                    videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(1, false)));
                    videoPlaybackResolutionMapIndex++;
                }
            } else {
                // Without an offline copy, a transcoded option is offered only when the file
                // supports it, the folder check passes, the firmware comparison holds and the
                // session is admin.
                if (isSupportRealTimeTranscoding && isInTransCodeShare) {
                    if (fileResolution < 240) {
                    } else {
                        if (QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdminPermission) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("item_master_info", "240P" + " (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                            listItem.add(map);
                            videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(1, true)));
                            videoPlaybackResolutionMapIndex++;
                        }
                    }
                }
            }

            if (isHasOffline360P) {
                if (fileResolution < 360) {

                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "360P");
                    listItem.add(map);
                    videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(2, false)));
                    videoPlaybackResolutionMapIndex++;
                }
            } else {
                if (isSupportRealTimeTranscoding && isInTransCodeShare) {
                    if (fileResolution < 360) {

                    } else {
                        if (QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdminPermission) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("item_master_info", "360P" + " (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                            listItem.add(map);
                            videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(2, true)));
                            videoPlaybackResolutionMapIndex++;
                        }
                    }
                }
            }

            if (isHasOffline480P) {
                if (fileResolution < 480) {

                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "480P");
                    listItem.add(map);
                    videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(3, false)));
                    videoPlaybackResolutionMapIndex++;
                }
            } else {
                if (isSupportRealTimeTranscoding && isInTransCodeShare) {
                    if (fileResolution < 480) {

                    } else {
                        if (QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdminPermission) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("item_master_info", "480P" + " (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                            listItem.add(map);
                            videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(3, true)));
                            videoPlaybackResolutionMapIndex++;
                        }
                    }
                }
            }

            if (isHasOffline720P) {
                if (fileResolution < 720) {

                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "720P");
                    listItem.add(map);
                    videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(4, false)));
                    videoPlaybackResolutionMapIndex++;
                }
            } else {
                if (isSupportRealTimeTranscoding && isInTransCodeShare) {
                    if (fileResolution < 720) {

                    } else {
                        if (QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdminPermission) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("item_master_info", "720P" + " (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                            listItem.add(map);
                            videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(4, true)));
                            videoPlaybackResolutionMapIndex++;
                        }
                    }
                }
            }

            if (isHasOffline1080P) {
                if (fileResolution < 1080) {

                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "1080P");
                    listItem.add(map);
                    videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(5, false)));
                    videoPlaybackResolutionMapIndex++;
                }
            } else {
                if (isSupportRealTimeTranscoding && isInTransCodeShare) {
                    if (fileResolution < 1080) {

                    } else {
                        if (QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdminPermission) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("item_master_info", "1080P" + " (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                            listItem.add(map);
                            videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(5, true)));
                            videoPlaybackResolutionMapIndex++;
                        }
                    }
                }
            }

            if (isSupportRealTimeTranscoding && isInTransCodeShare) {
                // Only firmware that compares equal to 4.1.0 gets this generic on-the-fly entry,
                // which plays as code 5 transcoded.
                if (isAdminPermission && (QCL_FirmwareParserUtil.compareNASFWversion("4.1.0", session.getFirmwareVersion()) == 0)) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", activity.getString(R.string.on_the_fly_transcoding));
                    listItem.add(map);
                    videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(5, true)));
                    videoPlaybackResolutionMapIndex++;
                }
            }

            // The original is always added last, so the map is never empty. It needs no index
            // increment since nothing follows.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item_master_info", activity.getString(R.string.str_rule_video_quality_original));
            listItem.add(map);
            videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(0, false)));

            // The progress dialog must be gone before either the picker is shown or playback
            // starts directly.
            dismissLoadingProgressDialog();
            // Static flag, reset so a tick from an earlier dialog does not carry over into this
            // one.
            isRememberVideoSelect = false;
            // A single entry can only be the original, so it plays at once without asking.
            if (videoPlaybackResolutionMap.size() > 1) {
                final SharedPreferences preferences = sp;


                QBU_DialogManagerV2.showMultiItemDialog(activity, activity.getString(R.string.please_select_the_video_quality), listItem, true, false,
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    isRememberVideoSelect = true;
                                } else {
                                    isRememberVideoSelect = false;
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                QBU_DialogMgr.getInstance().closeDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click without a view holder is treated as the first row.
                                QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                                int position = 0;
                                if (holder != null) {
                                    position = holder.position;
                                }
                                SharedPreferences.Editor editor = preferences.edit();

                                int resolution = videoPlaybackResolutionMap.get(position).getVideoInfo().getResolution();
                                boolean isRealtimeTranscode = videoPlaybackResolutionMap.get(position).getVideoInfo().isRealTimeTranscode();
                                // Only a ticked "remember" box stores the choice. The 0x1000 bit
                                // is added for transcoded rows so the remembered branch can tell
                                // them apart.
                                if (isRememberVideoSelect) {
                                    if (isRealtimeTranscode) {
                                        resolution = resolution | 0x1000;
                                    }
                                    editor.putInt("video_playback_resolution", resolution).commit();
                                    editor.putInt("remember_video_playback_resolution", 1).commit();
                                }

                                QBU_DialogMgr.getInstance().closeDialog();
                                // Offline and original rows play directly. Transcoded rows first
                                // run CayinVideoTransCodeThread.
                                if (!isRealtimeTranscode) {
                                    showOnTheFlyTranscodingDialog(position, resolution, isRealtimeTranscode, videoPlaybackResolutionMap, session, activity);
                                } else {
                                    final int finalPosition = position;
                                    final int finalVideoResolution = resolution;
                                    new CayinVideoTransCodeThread(mContext, session.getServer(), new IThreadCallback() {
                                        @Override
                                        public void onThreadCompleted(Object object, int status, int operation) {
                                            // Playback continues only on TRANSCODE_READY or
                                            // FW_NOT_SUPPORT. Any other status plays nothing.
                                            if (status == CayinVideoTransCodeThread.ResponseStatus.TRANSCODE_READY.ordinal() || status == CayinVideoTransCodeThread.ResponseStatus.FW_NOT_SUPPORT.ordinal()) {
                                                showOnTheFlyTranscodingDialog(finalPosition, finalVideoResolution, isRealtimeTranscode, videoPlaybackResolutionMap, session, activity);
                                            }
                                        }

                                        @Override
                                        public void onThreadCompletedUI() {
                                        }

                                        @Override
                                        public void onThreadStart() {
                                        }

                                        @Override
                                        public void onCancelled() {
                                        }
                                    }).start();
                                }
                            }
                        });
            } else {
                if (videoPlaybackResolutionMap.size() == 1) {
                    videoPlaybackResolutionMap.get(0).process();
                }
            }
        }
    }

    /**
     * Plays the chosen row, or warns if transcoding is needed but the server check fails. It runs
     * on a new thread because checkVideoStationStatus calls ListController.getSysSetting. A
     * position outside the map does nothing.
     */
    private static void showOnTheFlyTranscodingDialog(final int finalPosition, final int finalVideoResolution,
                                                      final boolean isRealtiemTranscode, final HashMap<Integer, VideoPlaybackProcess> videoPlaybackResolutionMap, final QCL_Session session, final Activity activity) {
        if (finalPosition < videoPlaybackResolutionMap.size()) {
            Thread showDialogThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A remembered transcoded choice arrives with the 0x1000 bit set. It is still
                    // non-zero, so the check is unaffected.
                    if (finalVideoResolution != 0 && isRealtiemTranscode && !checkVideoStationStatus(session)) {
                        //show dialog
                        QBU_DialogManagerV2.showMessageDialog(activity, "", activity.getResources().getString(R.string.str_to_transcode_and_play_video_on_the_fly));
                    } else {
                        videoPlaybackResolutionMap.get(finalPosition).process();
                    }
                }
            });
            showDialogThread.start();
        }
    }

    @Deprecated
    public static int checkOfflineFolderAvailableSize(Context context, long currentFileSize) {
        return checkFolderAvailableSize(context, SystemConfig.getOfflineFileDestPath(context), currentFileSize);
    }

    @Deprecated
    public static int checkDownloadFolderAvailableSize(Context context, long currentFileSize) {
        return checkFolderAvailableSize(context, SystemConfig.getDownloadPath(context), currentFileSize);
    }

    /**
     * Returns 0 when the path is missing or no limit is hit. It returns 3 when the volume has no
     * free space. It returns 1 when existing contents plus the new file exceed the configured
     * limit. It returns 2 when free space is below that limit. A configured limit of 0 turns off
     * checks 1 and 2.
     */
    @Deprecated
    public static int checkFolderAvailableSize(Context context, String defaultPath, long currentFileSize) {
        int result = 0;
        File fileTempManyFiles = new File(defaultPath);
        if (fileTempManyFiles.exists() == true) {
            long configavailable = getConfigAvailableDownloadSize(mContext);
            long adjustSize = currentFileSize;
            long pathSize = 0;
            long availableSize = 0;
            StatFs statTemp = new StatFs(fileTempManyFiles.getPath());
            // Both factors are widened before multiplying. For example, 4096-byte blocks times
            // 1,000,000 blocks gives 4,096,000,000, which would overflow an int.
            availableSize = (long) statTemp.getBlockSize() * (long) statTemp.getAvailableBlocks();
            try {
                // If listing the folder fails, the size counts as 0 and the checks go on.
                pathSize = QCL_FileSizeConvert.getFileListSize(fileTempManyFiles);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            if (availableSize == 0)
                result = 3;
            else if ((adjustSize + pathSize) > configavailable && configavailable != 0) {
                result = 1;
                DebugLog.log("adjustSize: " + adjustSize + ", pathSize: " + pathSize + ", configavailable: " + configavailable);
            } else if ((availableSize < configavailable && configavailable != 0))
                result = 2;
        }
        return result;
    }

    public static long getConfigAvailableDownloadSize(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "qsync_preferences", Context.MODE_PRIVATE);
        // The index selects an entry of R.array.limit_value, with 0 as the default. An index
        // outside the array, or an entry that is not a number, throws.
        int index = settings.getInt("folder_size", 0);
        return Long.parseLong(context.getResources().getStringArray(R.array.limit_value)[index]);
    }

    /**
     * Returns true when there is no session or server, or when the server lacks feature 4. Callers
     * then skip the on-the-fly warning. It returns false when settings cannot be read, video is
     * disabled, or the version fails validNASFWversion against 5.2.0.
     */
    public static boolean checkVideoStationStatus(QCL_Session session) {
        if (session == null || session.getServer() == null) {
            return true;
        }
        QCL_Server server = session.getServer();
        if (!server.isSupport(new long[]{4L})) {
            return true;
        }
        QBW_CommandResultController commandResultController = new QBW_CommandResultController();
        // This call needs a live session, which is why callers run this method off the dialog's
        // click handler thread.
        get_sys_setting sysInfo = ListController.getSysSetting(session, commandResultController);
        boolean isHLSSupport = false;
        if (sysInfo != null) {
            boolean checkQvenableOn = sysInfo.isVideo_enable();
            String version = sysInfo.getVideo_version();
            if (checkQvenableOn) {
                if (QCL_FirmwareParserUtil.validNASFWversion("5.2.0", version)) {
                    isHLSSupport = true;
                }
            }
            DebugLog.log("Support HLS:" + isHLSSupport);
        }
        return isHLSSupport;
    }
}
