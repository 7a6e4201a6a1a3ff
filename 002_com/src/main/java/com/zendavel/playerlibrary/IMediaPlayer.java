/*
 * Declares a player contract: nested callback interfaces for video size, seek, info, error,
 * completion, buffering and prepared events, and methods to load a data source, prepare, control
 * and query playback, and register one listener of each kind. Each callback gets the reporting
 * player as its first argument.
 */
package com.zendavel.playerlibrary;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

public interface IMediaPlayer {
	public interface OnVideoSizeChangedListener
    {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }
	public interface OnSeekCompleteListener
    {
        public void onSeekComplete(IMediaPlayer mp);
    }
	/**
	 * Info and error callbacks return a boolean, unlike the others; the interface sets no rule for
	 * how callers use it.
	 */
	public interface OnInfoListener
    {
        public boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
	public interface OnErrorListener
    {
        public boolean onError(IMediaPlayer mp, int what, int extra);
    }
	public interface OnCompletionListener 
    {
        void onCompletion(IMediaPlayer mp);
    };
	public interface OnBufferingUpdateListener
    {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }
    public interface OnPreparedListener
    {
    	void onPrepared(IMediaPlayer mp);
    }
	
	/**
	 * Position and duration are plain ints; seekTo takes its target in milliseconds.
	 */
	int getCurrentPosition();
	int getDuration();
	int getVideoHeight();
	int getVideoWidth();
	boolean isLooping();
	boolean isPlaying();
	void pause();
	/**
	 * Only prepare declares the checked IOException; prepareAsync declares no exceptions.
	 */
	void prepare() throws IllegalStateException, IOException;
	void prepareAsync();
	void release();
	void reset();
	void seekTo(int msec);
	void setAudioSessionId(int sessionId);
	void setAudioStreamType(int streamType);
	/**
	 * Four overloads accept a context with a Uri, a path string, a whole file descriptor, or a
	 * descriptor range given by offset and length.
	 */
	void setDataSource(Context context, Uri uri) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;
	void setDataSource(String path) throws IllegalArgumentException, IllegalStateException, IOException;
	void setDataSource(FileDescriptor fd) throws IllegalArgumentException, IllegalStateException, IOException;
	void setDataSource(FileDescriptor fd, long offset, long length) throws IllegalArgumentException, IllegalStateException, IOException;
	void setDisplay(SurfaceHolder sh);
	void setLooping(boolean looping);
	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    void setOnCompletionListener(OnCompletionListener listener);
    void setOnErrorListener(OnErrorListener listener);
    void setOnInfoListener(OnInfoListener listener);
    void setOnPreparedListener(OnPreparedListener listener);
    void setOnSeekCompleteListener(OnSeekCompleteListener listener); 
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
	void setScreenOnWhilePlaying(boolean screenOn);
	void setVolume(float leftVolume, float rightVolume);
	void setWakeMode(Context context, int mode);
	void start();
	void stop();
	void attachAuxEffect(int effectId);
	void setAuxEffectSendLevel(float level);
	int getAudioSessionId();
	/**
	 * The create methods are instance methods, so an existing player object is needed to obtain
	 * another.
	 */
	IMediaPlayer create(Context context, Uri uri);
	IMediaPlayer create(Context context, int resid);
	IMediaPlayer create(Context context, Uri uri, SurfaceHolder holder);
	String getPlayerType();
	
}
