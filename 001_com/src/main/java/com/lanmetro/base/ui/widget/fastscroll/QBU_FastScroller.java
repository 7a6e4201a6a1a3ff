/*
 * Draws a scroll thumb over a RecyclerView and lets the user drag it. Building one through
 * QBU_FSBuilder registers it as both an item decoration and an item touch listener, so no separate
 * attach step exists. onDrawOver recomputes the thumb rectangle from the view's scroll range,
 * extent and offset on every frame. Touch handling shares two pieces of state with drawing:
 * mThumbRect, refreshed on each ACTION_DOWN, and mDragging. mDragging decides whether the popup is
 * drawn. Padding, set for example from window insets, shrinks the track on every side.
 */
package com.lanmetro.base.ui.widget.fastscroll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A thumb at the right edge of a RecyclerView that shows where the list is and can be dragged
 * to jump through it; while dragging, the popup text of the item under the thumb is shown.
 */
public class QBU_FastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private final RecyclerView mView;
    private final QBU_FSPopupTextProvider mPopupTextProvider;
    /**
     * Sizes are given in dp and scaled by this density, so at density 2 a style-0 thumb is 8 px
     * wide and the touch strip is 64 px.
     */
    private final float mDensity;
    private final float mThumbWidth;
    private final float mTouchWidth;
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPopupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mThumbRect = new RectF();
    /**
     * When true, nothing is drawn and no drag can start, because canScroll returns false.
     */
    private boolean mHideScrollbar = false;
    /**
     * Set only by an ACTION_DOWN on the thumb and cleared by ACTION_UP or ACTION_CANCEL. While it
     * is true, the popup is drawn.
     */
    private boolean mDragging = false;
    private int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;

    QBU_FastScroller(RecyclerView view, QBU_FSPopupTextProvider popupTextProvider, int uiStyle) {
        mView = view;
        mPopupTextProvider = popupTextProvider;
        mDensity = view.getResources().getDisplayMetrics().density;
        mThumbWidth = (uiStyle == 0 ? 4 : 8) * mDensity;
        mTouchWidth = 32 * mDensity;
        mThumbPaint.setColor(Color.GRAY);
        mPopupPaint.setColor(Color.DKGRAY);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(24 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Registration happens here, so a built scroller takes part in drawing and touch dispatch
        // at once.
        view.addItemDecoration(this);
        view.addOnItemTouchListener(this);
    }

    public void setHideScrollbar(boolean hide) {
        mHideScrollbar = hide;
        // Invalidation makes the next onDrawOver reflect the change.
        mView.invalidate();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
        mView.invalidate();
    }

    /**
     * A thumb exists only when the content is longer than the viewport. With range 1000 and extent
     * 1000, no thumb is drawn.
     */
    private boolean canScroll() {
        return !mHideScrollbar && mView.computeVerticalScrollRange() > mView.computeVerticalScrollExtent();
    }

    private float trackTop() {
        return mPaddingTop;
    }

    private float trackHeight() {
        return mView.getHeight() - mPaddingTop - mPaddingBottom;
    }

    /**
     * Callers check canScroll first, so range is greater than extent and positive. Example: with
     * track 1000, range 4000 and extent 1000, the thumb is 250 tall unless 48 dp is larger. With
     * offset 1500, top is 750 * 1500 / 3000 = 375 below the track top.
     */
    private void updateThumbRect() {
        int range = mView.computeVerticalScrollRange();
        int extent = mView.computeVerticalScrollExtent();
        int offset = mView.computeVerticalScrollOffset();
        float track = trackHeight();
        float thumbHeight = Math.max(48 * mDensity, track * extent / range);
        float top = trackTop() + (track - thumbHeight) * offset / Math.max(1, range - extent);
        float right = mView.getWidth() - mPaddingRight;
        mThumbRect.set(right - mThumbWidth, top, right, top + thumbHeight);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!canScroll()) return;
        // This is recomputed every frame because the scroll offset changes between frames.
        updateThumbRect();
        // A corner radius of half the width gives the thumb round ends.
        canvas.drawRoundRect(mThumbRect, mThumbWidth / 2, mThumbWidth / 2, mThumbPaint);
        QBU_FSPopupTextProvider provider = getPopupTextProvider();
        if (mDragging && provider != null) {
            int position = currentPosition();
            // NO_POSITION comes back when nothing is visible or the layout manager is of another
            // kind, and then no popup is drawn.
            String text = position != RecyclerView.NO_POSITION ? provider.getPopupText(position) : null;
            if (text != null && !text.isEmpty()) {
                float radius = 32 * mDensity;
                // The circle sits left of the thumb with a 16 dp gap. At density 2, radius is 64
                // and cx is 96 px left of the thumb.
                float cx = mThumbRect.left - radius - 16 * mDensity;
                // This clamp keeps the circle from rising above the top of the track when the
                // thumb is near the top.
                float cy = Math.max(trackTop() + radius, mThumbRect.centerY());
                canvas.drawCircle(cx, cy, radius, mPopupPaint);
                // ascent is negative and descent positive, so subtracting half their sum moves the
                // baseline down and centres the text on cy.
                canvas.drawText(text, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
            }
        }
    }

    /**
     * An explicit provider wins. The adapter is checked on each call, so a later adapter swap is
     * picked up.
     */
    private QBU_FSPopupTextProvider getPopupTextProvider() {
        if (mPopupTextProvider != null) return mPopupTextProvider;
        RecyclerView.Adapter adapter = mView.getAdapter();
        return adapter instanceof QBU_FSPopupTextProvider ? (QBU_FSPopupTextProvider) adapter : null;
    }

    private int currentPosition() {
        RecyclerView.LayoutManager manager = mView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            // For a staggered grid, the first span's first visible position is used.
            int[] positions = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
            return positions.length > 0 ? positions[0] : RecyclerView.NO_POSITION;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Scrolls so that the item at the touched fraction of the track comes to the top.
     */
    private void scrollTo(float y) {
        RecyclerView.Adapter adapter = mView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;
        // The fraction is clamped to 0..1, so a finger above or below the track maps to the first
        // or last item. Math.max(1f, …) avoids dividing by a zero-height track. Example: with the
        // track at 0..1000, y 250 and 101 items, the fraction is 0.25, which gives position 25.
        float fraction = Math.max(0f, Math.min(1f, (y - trackTop()) / Math.max(1f, trackHeight())));
        int position = Math.round(fraction * (adapter.getItemCount() - 1));
        RecyclerView.LayoutManager manager = mView.getLayoutManager();
        // An offset of 0 puts the chosen item at the very top.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else if (manager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            mView.scrollToPosition(position);
        }
        // Invalidation moves the thumb and popup with the scroll.
        mView.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Only a down event can start a drag, and only while the thumb is shown.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && canScroll()) {
            updateThumbRect();
            // Horizontally, the whole 32 dp strip inside the right padding counts. Vertically,
            // only the thumb's own span counts. Returning true takes the gesture away from the
            // RecyclerView's own scrolling.
            if (e.getX() >= mView.getWidth() - mPaddingRight - mTouchWidth
                    && e.getY() >= mThumbRect.top && e.getY() <= mThumbRect.bottom) {
                mDragging = true;
                return true;
            }
        }
        // Outside a drag this returns false, so the list scrolls normally.
        return mDragging;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The down event itself does not scroll; the list jumps on the first move.
                scrollTo(e.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Redrawing after the drag ends removes the popup.
                mView.invalidate();
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
