/*
 * Message codes for handler callbacks about Chromecast, multizone and streaming events. Values 1
 * to 9 are consecutive, and the streaming failure code stands apart at 20.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

public class HandlerCallbackDefineValue {

    public final static int CHROMECAST_REMOTE_MEDIA_INVOKE = 1;
    public final static int CHROMECAST_DEVICE_CONNECTED = 2;
    public final static int CHROMECAST_DEVICE_DISCONNECTED = 3;
    public final static int CHROMECAST_VOLUME_CHANGED = 4;
    public final static int CHROMECAST_CONTENT_CHANGE_BY_OTHER_DEVICE_OR_APP = 5;
    public final static int CHROMECAST_MEDIA_PLAY_END = 6;
    public final static int CHROMECAST_MEDIA_PLAY_FAIL = 7;
    public final static int MULTIZONE_DEVICE_CONNECTED = 8;
    public final static int MULTIZONE_DEVICE_DISCONNECTED = 9;
    public final static int STREAMING_MEDIA_PLAY_FAIL = 20;
}
