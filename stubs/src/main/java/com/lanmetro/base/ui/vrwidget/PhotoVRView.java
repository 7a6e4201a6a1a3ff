/*
 * Stand-in for the 360-degree panorama photo widget (an OpenGL renderer that can't be had here):
 * it shows the photo flat, reports loading, clicks and display mode changes to its listener,
 * and offers no cardboard (stereo) mode.
 */
package com.lanmetro.base.ui.vrwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class PhotoVRView extends FrameLayout {

    public interface OnPhotoVRListener {
        void onPhotoVRClick();

        void onPhotoVRLoadSuccess();

        void onPhotoVRLoadError(String errorMessage);

        void onPhotoVRDisplayModeChanged(int newDisplayMode);
    }

    private final ImageView mImageView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPhotoVRListener mListener = null;
    private boolean mCardboardMode = false;

    public PhotoVRView(Context context) {
        this(context, null);
    }

    public PhotoVRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onPhotoVRClick();
            }
        });
    }

    public void setOnPhotoVRListener(OnPhotoVRListener listener) {
        mListener = listener;
    }

    /**
     * Loads a local path or an http(s) address in the background.
     */
    public void loadImage(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
                        InputStream in = new URL(path).openStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final Bitmap result = bitmap;
                final String message = error != null ? error : "Cannot decode " + path;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            mImageView.setImageBitmap(result);
                            if (mListener != null) mListener.onPhotoVRLoadSuccess();
                        } else if (mListener != null) {
                            mListener.onPhotoVRLoadError(message);
                        }
                    }
                });
            }
        }).start();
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
        if (mListener != null) mListener.onPhotoVRDisplayModeChanged(enable ? 2 : 1);
    }

    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    public void reloadVRView() {
        requestLayout();
    }

    public void shutdown() {
        mHandler.removeCallbacksAndMessages(null);
        mImageView.setImageDrawable(null);
    }
}
