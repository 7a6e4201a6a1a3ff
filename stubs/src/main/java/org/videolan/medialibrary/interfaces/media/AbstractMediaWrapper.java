// Stand-in for org.videolan.medialibrary.interfaces.media.AbstractMediaWrapper of the VLC media
// library (which no served package provides): one item of a player's play list, its address,
// playback flags and the time and tracks to resume with.
package org.videolan.medialibrary.interfaces.media;

import android.net.Uri;

public abstract class AbstractMediaWrapper {
    protected final Uri mUri;
    private int mFlags = 0;
    private int mType = -1;
    protected long mTime = 0;
    protected long mLength = 0;
    protected int mAudioTrack = -1;
    protected int mSpuTrack = -2;

    protected AbstractMediaWrapper(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public int getFlags() {
        return mFlags;
    }

    public void addFlags(int flags) {
        mFlags |= flags;
    }

    public void setType(int type) {
        mType = type;
    }

    public long getTime() {
        return mTime;
    }

    public long getLength() {
        return mLength;
    }

    public int getAudioTrack() {
        return mAudioTrack;
    }

    public int getSpuTrack() {
        return mSpuTrack;
    }
}
