/*
 * Builds the streaming URL for a file from the chosen resolution and transcode flag, then hands
 * off to CommonResource.streamingVideoPlaybackProcess. process rewrites the file path from
 * func=download to func=get_viewer, appends a resolution parameter picked from the flag and the
 * session's firmware version, and stores the result back into the VideoInfo it holds. Callers can
 * swap the file or video info through the setters before calling process. With
 * enableStreamProcess(false), process only fills in the URL, which can then be read through
 * getVideoInfo.
 */
package com.zendavel.qsyncpro.common.videoplaybackprocess;

import android.app.Activity;

import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;

public class VideoPlaybackProcess implements VideoProcessInterface {
    private Activity activity = null;
    private QCL_Session session = null;
    private FileItem fileItem = null;
    private VideoInfo videoInfo = null;
    /**
     * Boxed Boolean that starts as true, so streaming runs unless it is turned off.
     */
    private Boolean isEnableStreamProcess = true;

    public VideoPlaybackProcess(Activity activity, QCL_Session session, FileItem fileItem, VideoInfo videoInfo){
        this.activity = activity;
        this.session = session;
        this.fileItem = fileItem;
        this.videoInfo = videoInfo;
    }

    @Override
    public void process() {
        String url;
        boolean new_param = false;
        // A null videoInfo makes process do nothing; otherwise fileItem must be non-null, because
        // its path is read right away.
        if(videoInfo != null){
            url = fileItem.getPath().replace("func=download", "func=get_viewer");
            // firmware 4.1.1 and later accept the "s" resolution parameter for real-time transcoding
            new_param = session != null && (QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0);
            // For codes 1 to 5, transcoding with the new parameter appends s=<size>p, transcoding
            // without it appends only rtt=1 with no size, and no transcoding appends
            // format=mp4_<size>. For example, code 4 with transcoding on a qualifying session
            // gives path + "&s=720p".
            switch (videoInfo.getResolution()) {
                case VideoInfo.VIDEO_RESOLUTION_1080:
                    if (videoInfo.isRealTimeTranscode()) {
                        if (new_param) {
                            url += "&s=1080p";
                        }else {
                            url += "&rtt=1";
                        }
                    } else {
                        url += "&format=mp4_1080";
                    }
                    break;
                case VideoInfo.VIDEO_RESOLUTION_720:
                    if (videoInfo.isRealTimeTranscode()) {
                        if (new_param) {
                            url += "&s=720p";
                        }else {
                            url += "&rtt=1";
                        }
                    } else {
                        url += "&format=mp4_720";
                    }
                    break;
                case VideoInfo.VIDEO_RESOLUTION_480:
                    if (videoInfo.isRealTimeTranscode()) {
                        if (new_param) {
                            url += "&s=480p";
                        }else {
                            url += "&rtt=1";
                        }
                    } else {
                        url += "&format=mp4_480";
                    }
                    break;
                case VideoInfo.VIDEO_RESOLUTION_360:
                    if (videoInfo.isRealTimeTranscode()) {
                        if (new_param) {
                            url += "&s=360p";
                        }else {
                            url += "&rtt=1";
                        }
                    } else {
                        url += "&format=mp4_360";
                    }
                    break;
                case VideoInfo.VIDEO_RESOLUTION_240:
                    if (videoInfo.isRealTimeTranscode()) {
                        if (new_param) {
                            url += "&s=240p";
                        }else {
                            url += "&rtt=1";
                        }
                    } else {
                        url += "&format=mp4_240";
                    }
                    break;
                // Original, unknown (-1) or any other code leaves the URL as the rewritten path
                // with no size parameter.
                case VideoInfo.VIDEO_RESOLUTION_ORIGINAL:
                    break;
                default:
                    break;
            }
            // The URL is written into the shared VideoInfo before the streaming check, so it is
            // set even when streaming is disabled.
            videoInfo.setMediaURL(url);
            if(isEnableStreamProcess) {
                CommonResource.streamingVideoPlaybackProcess(activity, session, fileItem, videoInfo);
            }
        }
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public boolean isEnableStreamProcess() {
        return isEnableStreamProcess;
    }

    /**
     * Passing false makes later process calls only compute the URL and skip starting playback.
     */
    public void enableStreamProcess(boolean enable){
        this.isEnableStreamProcess = enable;
    }
}
