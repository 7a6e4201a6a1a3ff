package com.zendavel.qsyncpro.mediaplayer.component;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The player service that MediaPlayerManager binds for photo playback: AudioPlayerService's
 * queue and output-device control, without the audio notification. Bound clients reach the
 * instance through ServiceBinder.
 */
public class PhotoService extends AudioPlayerService {
    private final IBinder mBinder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        public PhotoService getService() {
            return PhotoService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
