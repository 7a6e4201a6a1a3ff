/*
 * Wraps one QCL_MediaEntry for a photo play list. The entry is null until setMediaEntry is called,
 * so callers must check it.
 */
package com.lanmetro.common.library.datastruct.multizone;

import com.lanmetro.common.library.datastruct.QCL_MediaEntry;

/** A photo in a renderer's play list. */
public class QCL_PhotoPlayListItem {
    private QCL_MediaEntry mMediaEntry = null;

    public QCL_MediaEntry getMediaEntry() {
        return mMediaEntry;
    }

    public void setMediaEntry(QCL_MediaEntry value) {
        mMediaEntry = value;
    }

}
