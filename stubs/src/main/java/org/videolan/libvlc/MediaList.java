// Stand-in for org.videolan.libvlc.MediaList of the LibVLC Android library (which no served
// package provides): the sub-items of a media (a play-list file). The stand-in engine reads no
// play-list, so a list holds only what is added to it.
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

public class MediaList {
    private final List<Media> mMedia = new ArrayList<>();

    public int getCount() {
        return mMedia.size();
    }

    public Media getMediaAt(int index) {
        return mMedia.get(index);
    }

    public void release() {
        mMedia.clear();
    }
}
