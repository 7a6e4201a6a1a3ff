// Stand-in for org.videolan.libvlc.Media of the LibVLC Android library (which no served package
// provides): a media for the stand-in player, with its address. The stand-in engine
// doesn't demux, so a media has no tracks and no sub-items.
package org.videolan.libvlc;

import android.net.Uri;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds just the Uri it is given and ignores the engine passed in; parse() returns true for any
 * address, even one that can't be opened, whereas LibVLC returns false when parsing fails.
 */
public class Media {
    public static class Track {
        public final int type;
        public final String codec;
        public final String originalCodec;
        public final int id;
        public final int profile;
        public final int level;
        public final int bitrate;
        public final String language;
        public final String description;

        protected Track(int type, String codec, String originalCodec, int id, int profile, int level,
                        int bitrate, String language, String description) {
            this.type = type;
            this.codec = codec;
            this.originalCodec = originalCodec;
            this.id = id;
            this.profile = profile;
            this.level = level;
            this.bitrate = bitrate;
            this.language = language;
            this.description = description;
        }
    }

    public static class VideoTrack extends Track {
        public static final class Orientation {
            public static final int TopLeft = 0;
            public static final int TopRight = 1;
            public static final int BottomLeft = 2;
            public static final int BottomRight = 3;
            public static final int LeftTop = 4;
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;
            public static final int RightBottom = 7;
        }

        public final int height;
        public final int width;
        public final int sarNum;
        public final int sarDen;
        public final int orientation;

        public VideoTrack(String codec, String originalCodec, int id, int profile, int level, int bitrate,
                          String language, String description, int height, int width, int sarNum, int sarDen,
                          int orientation) {
            super(1, codec, originalCodec, id, profile, level, bitrate, language, description);
            this.height = height;
            this.width = width;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }
    }

    public interface EventListener {
    }

    private final Uri mUri;
    private final List<Track> mTracks = new ArrayList<>();
    private final MediaList mSubItems = new MediaList();
    private EventListener mEventListener;

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    public Media(LibVLC libVLC, FileDescriptor fd) {
        mUri = null;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        // the stand-in engine decodes nothing
    }

    public boolean parse() {
        return true;
    }

    public int getTrackCount() {
        return mTracks.size();
    }

    public Track getTrack(int index) {
        return index >= 0 && index < mTracks.size() ? mTracks.get(index) : null;
    }

    public MediaList subItems() {
        return mSubItems;
    }

    /**
     * The listener is stored but never called, unlike LibVLC, which reports parse and meta changes
     * to it.
     */
    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void release() {
    }
}
