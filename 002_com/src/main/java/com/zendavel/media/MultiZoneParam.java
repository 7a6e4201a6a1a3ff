package com.zendavel.media;

import java.io.Serializable;

// The state of playback on another device (a renderer or cast device) that the player shows
// instead of its own: item length and position in milliseconds, and the volume (0-100).
public class MultiZoneParam implements Serializable {
    public long itemLength;
    public long itemTime;
    public int volume;

    public MultiZoneParam(long itemLength, long itemTime, int volume) {
        this.itemLength = itemLength;
        this.itemTime = itemTime;
        this.volume = volume;
    }
}
