// Stand-in for org.videolan.medialibrary.media.MediaWrapper of the VLC media library (which no
// served package provides): a play-list item made from an address or from a media.
package org.videolan.medialibrary.media;

import android.net.Uri;

import org.videolan.libvlc.Media;
import org.videolan.medialibrary.interfaces.media.AbstractMediaWrapper;

public class MediaWrapper extends AbstractMediaWrapper {
    public MediaWrapper(Uri uri) {
        super(uri);
    }

    public MediaWrapper(Media media) {
        super(media.getUri());
    }

    public MediaWrapper(Uri uri, long time, long length, int audioTrack, int spuTrack) {
        super(uri);
        mTime = time;
        mLength = length;
        mAudioTrack = audioTrack;
        mSpuTrack = spuTrack;
    }
}
