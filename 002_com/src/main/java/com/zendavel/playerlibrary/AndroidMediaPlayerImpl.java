/*
 * The platform's state rules apply unchanged. The data source is set while idle, then prepare or
 * prepareAsync is called, then start, pause, seekTo and stop, and reset makes the player reusable.
 * Each listener setter wraps the given listener and installs the wrapper on the platform player,
 * and a null listener clears the platform's own. The player type is reported as a fixed name.
 */
package com.zendavel.playerlibrary;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * IMediaPlayer over the platform's android.media.MediaPlayer: each call goes straight to it, and
 * its listeners are handed this player.
 */
public class AndroidMediaPlayerImpl implements IMediaPlayer {
    /**
     * Lives as long as this adapter; after release() it can't be used again, so a new adapter is
     * needed.
     */
    private final MediaPlayer mPlayer = new MediaPlayer();

    @Override
    public int getCurrentPosition() {
        // Milliseconds, the same unit that getDuration and seekTo use.
        return mPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public boolean isLooping() {
        return mPlayer.isLooping();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        // Blocks until the source is ready; prepareAsync returns at once and reports readiness
        // through the listener set by setOnPreparedListener.
        mPlayer.prepare();
    }

    @Override
    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    public void release() {
        mPlayer.release();
    }

    @Override
    public void reset() {
        // Returns to the idle state, the only state in which setDataSource and setAudioSessionId
        // are accepted.
        mPlayer.reset();
    }

    @Override
    public void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    @Override
    public void setAudioSessionId(int sessionId) {
        mPlayer.setAudioSessionId(sessionId);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        // Takes effect only if called before prepare or prepareAsync.
        mPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        mPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(String path) throws IllegalArgumentException, IllegalStateException, IOException {
        mPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IllegalArgumentException, IllegalStateException, IOException {
        mPlayer.setDataSource(fd);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IllegalArgumentException, IllegalStateException, IOException {
        // offset and length are byte counts within the descriptor, for a media item stored inside
        // a larger file.
        mPlayer.setDataSource(fd, offset, length);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mPlayer.setDisplay(sh);
    }

    @Override
    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        // percent is how much of the content has been buffered, from 0 to 100.
        mPlayer.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(AndroidMediaPlayerImpl.this, percent);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(AndroidMediaPlayerImpl.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mPlayer.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The listener's answer goes back to the platform: false, as with no listener,
                // makes the platform also call the completion listener.
                return listener.onError(AndroidMediaPlayerImpl.this, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mPlayer.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The boolean goes back to the platform as it is.
                return listener.onInfo(AndroidMediaPlayerImpl.this, what, extra);
            }
        });
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(AndroidMediaPlayerImpl.this);
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mPlayer.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(AndroidMediaPlayerImpl.this);
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mPlayer.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // The sizes are 0 when there is no video or its size is not yet known.
                listener.onVideoSizeChanged(AndroidMediaPlayerImpl.this, width, height);
            }
        });
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Keeps the screen on only through the holder given to setDisplay; with no holder it has
        // no effect.
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Each channel is a gain from 0.0 to 1.0.
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        // Holding the wake lock needs the WAKE_LOCK permission in the app's manifest.
        mPlayer.setWakeMode(context, mode);
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public void attachAuxEffect(int effectId) {
        // effectId comes from an auxiliary audio effect made on session 0, the output mix; an id
        // of 0 detaches the effect.
        mPlayer.attachAuxEffect(effectId);
    }

    @Override
    public void setAuxEffectSendLevel(float level) {
        // A linear gain from 0 to 1 for the signal sent into the attached effect.
        mPlayer.setAuxEffectSendLevel(level);
    }

    @Override
    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    @Override
    public IMediaPlayer create(Context context, Uri uri) {
        return null;
    }

    @Override
    public IMediaPlayer create(Context context, int resid) {
        return null;
    }

    @Override
    public IMediaPlayer create(Context context, Uri uri, SurfaceHolder holder) {
        return null;
    }

    @Override
    public String getPlayerType() {
        // A fixed name for this implementation, which lets callers tell apart the players behind
        // IMediaPlayer.
        return "android";
    }
}
