// Stand-in for org.videolan.vlc.media.MediaWrapperList of the VLC app (which no served package
// provides): a player's play list.
package org.videolan.vlc.media;

import org.videolan.medialibrary.interfaces.media.AbstractMediaWrapper;

import java.util.ArrayList;

/**
 * Keeps a play list in an ArrayList; insert clamps its position into range, while an out-of-range
 * remove does nothing and getMedia gives null.
 */
public class MediaWrapperList {
    private final ArrayList<AbstractMediaWrapper> mItems = new ArrayList<>();

    public void add(AbstractMediaWrapper media) {
        mItems.add(media);
    }

    public void insert(int position, AbstractMediaWrapper media) {
        mItems.add(Math.max(0, Math.min(position, mItems.size())), media);
    }

    public void remove(int position) {
        if (position >= 0 && position < mItems.size())
            mItems.remove(position);
    }

    public void clear() {
        mItems.clear();
    }

    public int size() {
        return mItems.size();
    }

    public AbstractMediaWrapper getMedia(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }
}
