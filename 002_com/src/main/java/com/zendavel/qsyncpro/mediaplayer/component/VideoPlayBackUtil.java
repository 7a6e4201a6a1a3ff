/*
 * Builds the quality choices for a video and keeps one VideoPlaybackProcess per choice in a static
 * map shared by every caller. getVideoResolutionTable fills both the display table and the map,
 * using the same running index, so row i of the table and map key i describe the same choice.
 * convertToQualityList flattens that table into labels. getSelectResolutionIndex finds the label
 * matching the current VideoInfo. needSeekCallback and isLockSeekMode turn the file's real-time
 * transcoding flag and a firmware comparison into seek behaviour.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

import android.app.Activity;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VideoPlayBackUtil {
    public static final String TAG = "VideoPlayBackUtil - ";
    /**
     * Keyed by the row index from getVideoResolutionTable. Each call overwrites keys 0 through the
     * index of its last row.
     */
    private static HashMap<Integer, VideoPlaybackProcess> mVideoPlaybackResolutionMap = new HashMap<>();

    /**
     * @return true: need seekCallback, false: donot need seekCallback
     */
    public static boolean needSeekCallback(VideoInfo currentVideoInfo, QCL_Session session) {
        // A null VideoInfo or session yields false, so neither seek mode is chosen.
        if (currentVideoInfo == null || session == null) {
            return false;
        }

        boolean bSupportRealTimeTranscoding = currentVideoInfo.isRealTimeTranscode();
        // The same firmware test appears in isLockSeekMode. Because one method uses it plainly and
        // the other negated, a real-time transcoded video gets exactly one of seek callback or
        // seek lock, and a video without real-time transcoding gets neither.
        boolean bSupportCallback = (QCL_FirmwareParserUtil.compareNASFWversion("4.1.2", session.getFirmwareVersion()) >= 0);

        boolean isCallback = bSupportRealTimeTranscoding && bSupportCallback;
        DebugLog.log(TAG + "needSeekCallback()" + " seekCallback:" + isCallback);
        return isCallback;
    }

    /**
     * @return true: Lock seek bar, false: Do not lock seek bar
     */
    public static boolean isLockSeekMode(VideoInfo currentVideoInfo, QCL_Session session) {
        if (currentVideoInfo == null || session == null) {
            return false;
        }

        boolean bSupportRealTimeTranscoding = currentVideoInfo.isRealTimeTranscode();
        boolean bSupportCallback = (QCL_FirmwareParserUtil.compareNASFWversion("4.1.2", session.getFirmwareVersion()) >= 0);

        // Lock applies only when the video is transcoded in real time but the firmware comparison
        // against 4.1.2 is below zero.
        boolean isLockSeek = bSupportRealTimeTranscoding && !bSupportCallback;
        DebugLog.log(TAG + "isLockSeekMode()" + " lockSeek:" + isLockSeek);
        return isLockSeek;
    }

    public static ArrayList<HashMap<String, String>> getVideoResolutionTable(Activity activity, QCL_Session session, String supportTranscoding, String itemMasterInfo, FileItem fi, VideoInfo currentVideoInfo) {
        // A null or empty itemMasterInfo returns null rather than an empty table, so callers must
        // check for null. The value is otherwise not used.
        if (itemMasterInfo == null || itemMasterInfo.equals("")) {
            return null;
        }
        boolean bSupportTrancoding = false;
        // Only the exact string "1" enables on-the-fly rows. Null or any other value leaves them
        // off.
        if (supportTranscoding != null && supportTranscoding.equals("1")) {
            bSupportTrancoding = true;
        }

        ArrayList<HashMap<String, String>> scaleTable = new ArrayList<HashMap<String, String>>();

        //-----use the lowest resolution to check----
        int minQualityValue = Math.min(fi.getWidth(), fi.getHeight());

        boolean isRealtimeTranscodeFile = fi.getSupportRealTimeTranscoding().equals("1");
        boolean bNotFromTranscodeFolder = true;
        // Files browsed inside a path containing "@Transcode" never get on-the-fly rows, though
        // their pre-transcoded rows still appear.
        if (CommonResource.getCurrentFolderPath().contains("@Transcode")) {
            //this folder is transcode folder
            bNotFromTranscodeFolder = false;
        }

        HashMap<Integer, Integer> mExistingResolution = new HashMap<Integer, Integer>();
        int resolution240p = 0;
        if (fi.getVideoTranscoded240P() != null && !fi.getVideoTranscoded240P().equals("") && fi.getVideoTranscoded240P().equals("1")) {
            resolution240p = 1;
            mExistingResolution.put(1, 1);
        }
        int resolution360p = 0;
        if (fi.getVideoTranscoded360P() != null && !fi.getVideoTranscoded360P().equals("") && fi.getVideoTranscoded360P().equals("1")) {
            resolution360p = 1;
            mExistingResolution.put(2, 2);
        }
        int resolution480p = 0;
        if (fi.getVideoTranscoded480P() != null && !fi.getVideoTranscoded480P().equals("") && fi.getVideoTranscoded480P().equals("1")) {
            resolution480p = 1;
            mExistingResolution.put(3, 3);
        }
        int resolution720p = 0;
        if (fi.getVideoTranscoded720P() != null && !fi.getVideoTranscoded720P().equals("") && fi.getVideoTranscoded720P().equals("1")) {
            resolution720p = 1;
            mExistingResolution.put(4, 4);
        }
        int resolution1080p = 0;
        if (fi.getVideoTranscoded1080P() != null && !fi.getVideoTranscoded1080P().equals("") && fi.getVideoTranscoded1080P().equals("1")) {
            resolution1080p = 1;
            mExistingResolution.put(5, 5);
        }

        // Incremented after every added row, so it always equals the next free row index in
        // scaleTable.
        int mediaPlayerIdentifier = 0;
        // Each of the five tiers follows the same pattern. A pre-transcoded copy of the tier wins.
        // Otherwise an on-the-fly row is added only if the file supports real-time transcoding, is
        // outside the transcode folder, fits the tier, passes the 4.1.1 firmware comparison and
        // transcoding was enabled. Either way the tier is skipped when the video's smaller side is
        // below it.
        if (resolution240p != 0) {
            //original resolution 240
            if (minQualityValue >= 240) {
                HashMap<String, String> files0 = new HashMap<String, String>();
                files0.put("item_master_info", "240P");
                scaleTable.add(files0);
                // VideoInfo takes a tier code (1 to 5 for 240P through 1080P, 0 for original) and
                // whether it is on-the-fly. getSelectResolutionIndex maps these same codes back to
                // labels.
                VideoPlaybackProcess vipb0 = new VideoPlaybackProcess(activity, session, fi, new VideoInfo(1, false));
                mVideoPlaybackResolutionMap.put(mediaPlayerIdentifier, vipb0);
                mediaPlayerIdentifier++;
            }
        } else if (isRealtimeTranscodeFile && bNotFromTranscodeFolder) {
            //video quality not ready, but can on-the-fly transcoding
            if (minQualityValue >= 240) {
                if ((QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0)) {
                    if (bSupportTrancoding) {
                        HashMap<String, String> t_0 = new HashMap<String, String>();
                        t_0.put("item_master_info", "240P (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                        scaleTable.add(t_0);
                        VideoPlaybackProcess vipb0t = new VideoPlaybackProcess(activity, session, fi, new VideoInfo(1, true));
                        mVideoPlaybackResolutionMap.put(mediaPlayerIdentifier, vipb0t);
                        mediaPlayerIdentifier++;
                    }
                }
            }
        }
        // Worked example: a 1280x720 real-time file with only 360P and 720P transcoded,
        // transcoding enabled and the 4.1.1 test passing. It gets 240P on-the-fly at 0, 360P at 1,
        // 480P on-the-fly at 2, 720P at 3, then Original at 4. 1080P is dropped because 720 is
        // below 1080.
        if (resolution360p != 0) {
            //original resolution 360
            if (minQualityValue >= 360) {
                HashMap<String, String> files1 = new HashMap<String, String>();
                files1.put("item_master_info", "360P");
                scaleTable.add(files1);
                VideoPlaybackProcess vipb1 = new VideoPlaybackProcess(activity, session, fi, new VideoInfo(2, false));
                mVideoPlaybackResolutionMap.put(mediaPlayerIdentifier, vipb1);
                mediaPlayerIdentifier++;
            }
        } else if (isRealtimeTranscodeFile && bNotFromTranscodeFolder) {
            //video quality not ready, but can on-the-fly transcoding
            if (minQualityValue >= 360) {
                if ((QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0)) {
                    if (bSupportTrancoding) {
                        HashMap<String, String> t_0 = new HashMap<String, String>();
                        t_0.put("item_master_info", "360P (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                        scaleTable.add(t_0);
                        VideoPlaybackProcess vipb1t = new VideoPlaybackProcess(activity, session, fi, new VideoInfo(2, true));
                        mVideoPlaybackResolutionMap.put(mediaPlayerIdentifier, vipb1t);
                        mediaPlayerIdentifier++;
                    }
                }
            }
        }
        if (resolution480p != 0) {
            //original resolution 480
            if (minQualityValue >= 480) {
                HashMap<String, String> files2 = new HashMap<String, String>();
                files2.put("item_master_info", "480P");
                scaleTable.add(files2);
                VideoPlaybackProcess vipb2 = new VideoPlaybackProcess(activity, session, fi, new VideoInfo(3, false));
                mVideoPlaybackResolutionMap.put(mediaPlayerIdentifier, vipb2);
                mediaPlayerIdentifier++;
            }
        } else if (isRealtimeTranscodeFile && bNotFromTranscodeFolder) {
            //video quality not ready, but can on-the-fly transcoding
            if (minQualityValue >= 480) {
                if ((QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0)) {
                    if (bSupportTrancoding) {
                        HashMap<String, String> t_0 = new HashMap<String, String>();
                        t_0.put("item_master_info", "480P (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                        scaleTable.add(t_0);
                        VideoPlaybackProcess vipb2t = new VideoPlaybackProcess(activity, session, fi, new VideoInfo(3, true));
                        mVideoPlaybackResolutionMap.put(mediaPlayerIdentifier, vipb2t);
                        mediaPlayerIdentifier++;
                    }
                }
            }
        }
        if (resolution720p != 0) {
            //original resolution 720
            if (minQualityValue >= 720) {
                HashMap<String, String> files3 = new HashMap<String, String>();
                files3.put("item_master_info", "720P");
                scaleTable.add(files3);
                VideoPlaybackProcess vipb3 = new VideoPlaybackProcess(activity, session, fi, new VideoInfo(4, false));
                mVideoPlaybackResolutionMap.put(mediaPlayerIdentifier, vipb3);
                mediaPlayerIdentifier++;
            }
        } else if (isRealtimeTranscodeFile && bNotFromTranscodeFolder) {
            //video quality not ready, but can on-the-fly transcoding
            if (minQualityValue >= 720) {
                if ((QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0)) {
                    if (bSupportTrancoding) {
                        HashMap<String, String> t_0 = new HashMap<String, String>();
                        t_0.put("item_master_info", "720P (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                        scaleTable.add(t_0);
                        VideoPlaybackProcess vipb3t = new VideoPlaybackProcess(activity, session, fi, new VideoInfo(4, true));
                        mVideoPlaybackResolutionMap.put(mediaPlayerIdentifier, vipb3t);
                        mediaPlayerIdentifier++;
                    }
                }
            }
        }
        if (resolution1080p != 0) {
            //original resolution 1080
            if (minQualityValue >= 1080) {
                HashMap<String, String> files4 = new HashMap<String, String>();
                files4.put("item_master_info", "1080P");
                scaleTable.add(files4);
                VideoPlaybackProcess vipb4 = new VideoPlaybackProcess(activity, session, fi, new VideoInfo(5, false));
                mVideoPlaybackResolutionMap.put(mediaPlayerIdentifier, vipb4);
                mediaPlayerIdentifier++;
            }
        } else if (isRealtimeTranscodeFile && bNotFromTranscodeFolder) {
            //video quality not ready, but can on-the-fly transcoding
            if (minQualityValue >= 1080) {
                if ((QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0)) {
                    if (bSupportTrancoding) {
                        HashMap<String, String> t_0 = new HashMap<String, String>();
                        t_0.put("item_master_info", "1080P (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                        scaleTable.add(t_0);
                        VideoPlaybackProcess vipb4t = new VideoPlaybackProcess(activity, session, fi, new VideoInfo(5, true));
                        mVideoPlaybackResolutionMap.put(mediaPlayerIdentifier, vipb4t);
                        mediaPlayerIdentifier++;
                    }
                }
            }
        }


        // This test needs the comparison against 4.1.0 to be exactly zero, unlike the per-tier ">=
        // 0" tests. It adds one generic on-the-fly row, labelled only with the resource string,
        // that plays with tier code 5.
        if (isRealtimeTranscodeFile &&
                bNotFromTranscodeFolder && bSupportTrancoding &&
                QCL_FirmwareParserUtil.compareNASFWversion("4.1.0", session.getFirmwareVersion()) == 0) {
            HashMap<String, String> t = new HashMap<String, String>();
            t.put("item_master_info", activity.getString(R.string.on_the_fly_transcoding));
            scaleTable.add(t);
            VideoPlaybackProcess vipb0t = new VideoPlaybackProcess(activity, session, fi, new VideoInfo(5, true));
            mVideoPlaybackResolutionMap.put(mediaPlayerIdentifier, vipb0t);
            mediaPlayerIdentifier++;
        }

        // The original-quality row is added unconditionally and is always the last row.
        // getSelectResolutionIndex relies on this as its fallback.
        HashMap<String, String> original = new HashMap<String, String>();
        original.put("item_master_info", activity.getString(R.string.str_rule_video_quality_original));
        scaleTable.add(original);
        VideoPlaybackProcess vipb5 = new VideoPlaybackProcess(activity, session, fi, new VideoInfo(0, false));
        // The index is not incremented here because no row follows.
        mVideoPlaybackResolutionMap.put(mediaPlayerIdentifier, vipb5);
        return scaleTable;
    }

    /**
     * Each row map built above holds the single key "item_master_info", so this yields one label
     * per row in table order. A row with more entries would add each value in HashMap iteration
     * order.
     */
    public static String[] convertToQualityList(ArrayList<HashMap<String, String>> scaleTable) {
        ArrayList<String> myStringArray = new ArrayList<String>();
        for (int i = 0; i < scaleTable.size(); i++) {
            HashMap<String, String> resulution = scaleTable.get(i);
            Iterator entries = resulution.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String value = (String) entry.getValue();
                myStringArray.add(value);
                DebugLog.log("URL value:" + value);
            }
        }

        // The returned array stays index-aligned with scaleTable and with the keys of the playback
        // map.
        return myStringArray.toArray(new String[myStringArray.size()]);
    }

    /**
     * Returns 0 when strScaleTable is null. Otherwise it returns the last row whose label contains
     * the resolved label, or the last row when none match.
     */
    public static int getSelectResolutionIndex(VideoInfo currentVideoInfo, String[] strScaleTable) {
        int scaleTableIndex = 0;
        // OR-ing in 0x1000 and then subtracting it clears that one bit and leaves the rest. For
        // example, 0x1003 and 3 both become 3, which selects "480P".
        int selectResolution = (currentVideoInfo.getResolution() | 0x1000) - 0x1000;
        String resolutionWithTranscode = "default";
        switch (selectResolution) {
            case 1:
                resolutionWithTranscode = "240P";
                break;
            case 2:
                resolutionWithTranscode = "360P";
                break;
            case 3:
                resolutionWithTranscode = "480P";
                break;
            case 4:
                resolutionWithTranscode = "720P";
                break;
            case 5:
                resolutionWithTranscode = "1080P";
                break;
            // Code 0 (original) and any unknown code keep "default". That usually matches no label
            // and so falls through to the last row.
            default:
                break;
        }

        // Keep last resolution if matching type
        if (strScaleTable != null) {
            boolean bTranscodingNotExist = true;
            for (int i = 0; i < strScaleTable.length; i++) {
                // contains() lets "240P" match both the plain "240P" row and the "240P (...)"
                // on-the-fly row. Only one of those exists per tier, because of the if/else above.
                // The loop does not break, so a later match wins.
                if (strScaleTable[i].contains(resolutionWithTranscode)) {
                    scaleTableIndex = i;
                    bTranscodingNotExist = false;
                }
            }
            if (bTranscodingNotExist) {
                // The last row is the Original entry whenever the table came from
                // getVideoResolutionTable through convertToQualityList.
                scaleTableIndex = strScaleTable.length - 1;
            }
        }
        return scaleTableIndex;
    }

    /**
     * Returns the live static map itself. Callers look up the process for a chosen row by its
     * index, and changes they make affect every other caller.
     */
    public static HashMap<Integer, VideoPlaybackProcess> getVideoPlaybackProcessMap() {
        return mVideoPlaybackResolutionMap;
    }
}
