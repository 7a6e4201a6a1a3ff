/*
 * Stand-in for the 360-degree video widget (an OpenGL renderer that can't be had here): it
 * plays the video flat in a VideoView and reports loading, frames, clicks, errors and the end
 * of the video to its listener; it offers no cardboard (stereo) mode.
 */
package com.lanmetro.base.ui.vrwidget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class VideoVRView extends FrameLayout {

    public interface OnVideoVRListener {
        void onVideoVRLoadSuccess();

        void onVideoVRLoadError(String errorMessage);

        void onVideoVRClick();

        void onVideoVRDisplayModeChanged(int displayMode);

        void onVideoVRNewFrame();

        void onVideoVRCompletion();
    }

    private static final long FRAME_INTERVAL_MS = 500;

    private final VideoView mVideoView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnVideoVRListener mListener = null;
    private boolean mCardboardMode = false;

    private final Runnable mFrameTicker = new Runnable() {
        @Override
        public void run() {
            if (mVideoView.isPlaying() && mListener != null) mListener.onVideoVRNewFrame();
            mHandler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public VideoVRView(Context context) {
        this(context, null);
    }

    public VideoVRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mListener != null) mListener.onVideoVRLoadSuccess();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mListener != null) mListener.onVideoVRLoadError("Playback error " + what + "/" + extra);
                return true;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) mListener.onVideoVRCompletion();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onVideoVRClick();
            }
        });
    }

    public void setOnVideoVRListener(OnVideoVRListener listener) {
        mListener = listener;
    }

    public void loadVideo(String url) {
        mVideoView.setVideoURI(Uri.parse(url));
        mHandler.removeCallbacks(mFrameTicker);
        mHandler.post(mFrameTicker);
    }

    /**
     * The format and stereo type only matter to a 360-degree renderer; the flat player ignores
     * them.
     */
    public void loadVideo(String url, int inputFormat, int inputType) {
        loadVideo(url);
    }

    public void playVideo() {
        mVideoView.start();
    }

    public void pauseVideo() {
        mVideoView.pause();
    }

    public void seekTo(long positionMs) {
        mVideoView.seekTo((int) positionMs);
    }

    public long getDuration() {
        return mVideoView.getDuration();
    }

    public long getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    public boolean isCardboardSupported() {
        return false;
    }

    public boolean isCardboardMode() {
        return mCardboardMode;
    }

    public void enableCardboardMode(boolean enable) {
        if (enable && !isCardboardSupported()) return;
        mCardboardMode = enable;
        if (mListener != null) mListener.onVideoVRDisplayModeChanged(enable ? 2 : 1);
    }

    public void pauseRendering() {
        mHandler.removeCallbacks(mFrameTicker);
    }

    public void resumeRendering() {
        mHandler.removeCallbacks(mFrameTicker);
        mHandler.post(mFrameTicker);
    }

    public void reloadVRView() {
        requestLayout();
    }

    public void shutdown() {
        mHandler.removeCallbacksAndMessages(null);
        mVideoView.stopPlayback();
    }
}
