package com.zendavel.playerlibrary;

import android.content.Context;

// Makes the player of the asked type: the platform's media player or the VLC player.
public class QMediaPlayerFactory {
    public static final int MEDIAPLAYER_TYPE_ANDROID = 0;
    public static final int MEDIAPLAYER_TYPE_VLC = 1;

    public static IMediaPlayer getMediaPlayer(Context context, int type) {
        if (type == MEDIAPLAYER_TYPE_VLC)
            return new VlcMediaPlayerImpl(context);
        return new AndroidMediaPlayerImpl();
    }

    public static int getPlayerType(IMediaPlayer player) {
        return player instanceof VlcMediaPlayerImpl ? MEDIAPLAYER_TYPE_VLC : MEDIAPLAYER_TYPE_ANDROID;
    }
}
