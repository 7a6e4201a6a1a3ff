/*
 * Carries a video's resolution code, real-time-transcode flag, media URL and MIME type, and lets
 * them pass between processes as a Parcelable. writeToParcel writes resolution, the flag as 1 or
 * 0, then URL and MIME type, and the Parcel constructor reads them back in that same order, so the
 * two must always change together. CREATOR rebuilds instances through that constructor. The copy
 * constructor copies all four fields, sharing the same String references.
 */
package com.zendavel.qsyncpro.common.videoplaybackprocess;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {
    public final static int VIDEO_PLAYBACK_USING_RTT = 4096;        //0x1000;
    public final static int VIDEO_RESOLUTION_UNKNOW = -1;
    public final static int VIDEO_RESOLUTION_ORIGINAL = 0;
    /**
     * Shares the value 5 with VIDEO_RESOLUTION_1080, so a switch on the resolution code cannot
     * tell the two apart.
     */
    public final static int VIDEO_RESOLUTION_ANY = 5;
    public final static int VIDEO_RESOLUTION_1080 = 5;
    public final static int VIDEO_RESOLUTION_720 = 4;
    public final static int VIDEO_RESOLUTION_480 = 3;
    public final static int VIDEO_RESOLUTION_360 = 2;
    public final static int VIDEO_RESOLUTION_240 = 1;

    public final static String VIDEO_RESOLUTION_STRING_ORIGINAL = "default";
    public final static String VIDEO_RESOLUTION_STRING_1080P = "1080P";
    public final static String VIDEO_RESOLUTION_STRING_720P = "720P";
    public final static String VIDEO_RESOLUTION_STRING_480P = "480P";
    public final static String VIDEO_RESOLUTION_STRING_360P = "360P";
    public final static String VIDEO_RESOLUTION_STRING_240P = "240P";

    /**
     * Stays -1 unless a constructor or setResolution assigns it; the Parcel constructor takes
     * whatever integer was written.
     */
    private int resolution = VIDEO_RESOLUTION_UNKNOW;
    private boolean realTimeTranscode = false;
    private String mediaURL = "";
    private String mimeType = "";

    /**
     * Adding the 0x1000 bit and then subtracting it clears that bit whether or not it was set,
     * e.g. 4100 gives 4100 - 4096 = 4 and 4 gives 4100 - 4096 = 4. The bit is only removed and
     * does not set realTimeTranscode, which comes from the separate argument.
     */
    public VideoInfo(int resolution, boolean realTimeTranscode)
    {
        // strip the RTT flag bit from the resolution value
        this.resolution = (resolution | VIDEO_PLAYBACK_USING_RTT) - VIDEO_PLAYBACK_USING_RTT;
        this.realTimeTranscode = realTimeTranscode;
    }

    public VideoInfo(Parcel in)
    {
        resolution = in.readInt();
        // Only an exact 1 decodes as true; any other integer gives false.
        realTimeTranscode = (in.readInt() == 1);
        mediaURL = in.readString();
        mimeType = in.readString();
    }

    public VideoInfo(VideoInfo videoInfo)
    {
        this.resolution = videoInfo.resolution;
        this.realTimeTranscode = videoInfo.realTimeTranscode;
        this.mediaURL = videoInfo.mediaURL;
        this.mimeType = videoInfo.mimeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resolution);
        dest.writeInt(realTimeTranscode?1:0);
        dest.writeString(mediaURL);
        dest.writeString(mimeType);
    }

    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }
        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public boolean isRealTimeTranscode() {
        return realTimeTranscode;
    }

    public void setRealTimeTranscode(boolean realTimeTranscode) {
        this.realTimeTranscode = realTimeTranscode;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

}
