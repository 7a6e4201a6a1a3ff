/*
 * Three matrices place the picture. mBaseMatrix fits the drawable in the view, and mZoomMatrix
 * holds the user's zoom and pan in view coordinates. mDisplayMatrix is base followed by zoom, and
 * it goes to setImageMatrix. resetMatrix rebuilds the fit and drops any zoom when the image, the
 * view size or the fit setting changes. The gesture detectors change mZoomMatrix through zoomTo or
 * a translation, and applyMatrix then pushes the picture back against the view's edges.
 */
package com.zendavel.common.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted in the view (setFitToScreen) and lets the user zoom
 * it with two fingers or a double tap and pan it while zoomed. getScale() is the zoom over the
 * fitted size: 1 when not zoomed.
 */
public class ImageViewMatrix extends ImageView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private boolean mFitToScreen = false;
    /**
     * Kept equal to the scale held in mZoomMatrix; resetMatrix, and a zoom back to 1, set it to 1
     * together with resetting that matrix.
     */
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ImageViewMatrix(Context context) {
        this(context, null);
    }

    public ImageViewMatrix(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the MATRIX scale type makes the view draw with the matrix passed to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A pinch multiplies the current zoom by this frame's factor about the fingers'
                // centre; for example, zoom 2 and factor 1.1 ask for 2.2.
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(mScale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale <= 1f)
                    return false;
                // The distances are the previous position minus the current one, so they are
                // negated to move the picture with the finger.
                mZoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public void setFitToScreen(boolean fitToScreen) {
        mFitToScreen = fitToScreen;
        resetMatrix();
    }

    public float getScale() {
        return mScale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can call this before this class's field initializers run,
        // while mZoomMatrix is still null; onSizeChanged makes the fit later.
        if (mZoomMatrix != null)
            resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void resetMatrix() {
        mScale = 1f;
        mZoomMatrix.reset();
        mBaseMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            // For example, a 2000x1000 picture in a 1000x1000 view gives min(0.5, 1) = 0.5 and a
            // shift of (0, 250) that centres it. Without fit to screen, a 500x250 picture stays at
            // 1 instead of growing to 2.
            float scale = Math.min(vw / dw, vh / dh);
            if (!mFitToScreen)
                scale = Math.min(scale, 1f);
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        }
        applyMatrix();
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        // mZoomMatrix holds the zoom reached so far, so only the change is applied: going from 2
        // to 3 scales by 1.5.
        float delta = scale / mScale;
        mScale = scale;
        // Back at 1 the matrix is cleared, which drops every pan and leaves the picture exactly
        // where resetMatrix put it.
        if (scale == 1f)
            mZoomMatrix.reset();
        else
            mZoomMatrix.postScale(delta, delta, focusX, focusY);
        applyMatrix();
    }

    private void applyMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mZoomMatrix);
        Drawable d = getDrawable();
        if (d != null && mScale > 1f) {
            // keep the zoomed picture over the view: no empty border on a side it overflows
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDisplayMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            // When the picture is wider than the view, a gap on the left moves it left and a gap
            // on the right moves it right; when narrower, it is centred. For example, width 1200,
            // view 1000 and left 50 give dx = -50.
            if (rect.width() >= getWidth())
                dx = rect.left > 0 ? -rect.left : (rect.right < getWidth() ? getWidth() - rect.right : 0);
            else
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            if (rect.height() >= getHeight())
                dy = rect.top > 0 ? -rect.top : (rect.bottom < getHeight() ? getHeight() - rect.bottom : 0);
            else
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            // The shift also goes into mZoomMatrix, so the next gesture starts from the clamped
            // place.
            mZoomMatrix.postTranslate(dx, dy);
            mDisplayMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mDisplayMatrix);
    }
}
