package com.zendavel.qsyncpro.mediaplayer.component;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The player service that MediaPlayerManager binds for video playback: AudioPlayerService's
 * queue and output-device control, without the audio notification. Bound clients reach the
 * instance through ServiceBinder.
 */
public class VideoService extends AudioPlayerService {
    private final IBinder mBinder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        public VideoService getService() {
            return VideoService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
