/*
 * Builds a swipe row from up to three inflated layouts. The side views are added first, so the
 * front view added last draws above them. During a drag, swipeMoving shifts the front view from
 * its opened offset. smoothOpenSwipeView and smoothCloseSwipeView animate the translation and
 * commit mOpenedType only when the animation ends without being cancelled. QBU_SwipeViewListener
 * hears only of real changes to the opened type. Side visibility follows the front view's offset,
 * so only the side being uncovered shows.
 */
package com.lanmetro.base.ui.widget.swipeview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A row with a front view over a left and a right view. Swiping the front view right shows the
 * left view (opened type 1), swiping it left shows the right view (opened type 2).
 * Swipe modes: 0 no swipe, 1 both ways, 2 only to the left, 3 only to the right.
 * A side's action is 0 when swiping to that side does nothing; its mini width is how far the
 * front view must move to open it (0: half the side view's width).
 */
public class QBU_SwipeView extends FrameLayout {

    public interface OnSwipeAnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();
    }

    private static final long ANIMATION_DURATION = 200;

    private View mFrontView = null;
    private View mLeftView = null;
    private View mRightView = null;
    private boolean mSwipeModeEnabled;
    private int mSwipeLeftAction;
    private int mSwipeRightAction;
    private int mMiniWidthForSwipeLeft;
    private int mMiniWidthForSwipeRight;
    private int mOpenedType = 0;
    private QBU_SwipeViewListener mSwipeViewListener = null;

    public QBU_SwipeView(Context context, boolean swipeModeEnabled,
                         int frontLayoutId,
                         int leftLayoutId, int swipeLeftAction, int miniWidthForSwipeLeft,
                         int rightLayoutId, int swipeRightAction, int miniWidthForSwipeRight) {
        super(context);
        // The row spans the parent's width and takes the height of its content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = LayoutInflater.from(context);
        // A layout id of 0 means that side has no view.
        if (leftLayoutId != 0) {
            mLeftView = inflater.inflate(leftLayoutId, this, false);
            addSide(mLeftView, Gravity.START | Gravity.CENTER_VERTICAL);
        }
        if (rightLayoutId != 0) {
            mRightView = inflater.inflate(rightLayoutId, this, false);
            addSide(mRightView, Gravity.END | Gravity.CENTER_VERTICAL);
        }
        // The front view is added last so it sits above both sides in drawing order.
        if (frontLayoutId != 0) {
            mFrontView = inflater.inflate(frontLayoutId, this, false);
            addView(mFrontView);
        }
        mSwipeModeEnabled = swipeModeEnabled;
        // An action is forced to 0 when its side view is absent. swipeMoving relies on this, since
        // it reads a side view's width only when that side's action is nonzero.
        mSwipeLeftAction = mLeftView != null ? swipeLeftAction : 0;
        mSwipeRightAction = mRightView != null ? swipeRightAction : 0;
        mMiniWidthForSwipeLeft = miniWidthForSwipeLeft;
        mMiniWidthForSwipeRight = miniWidthForSwipeRight;
        // Both sides start hidden while the front view covers them.
        updateSideVisibility(0);
    }

    private void addSide(View side, int gravity) {
        ViewGroup.LayoutParams params = side.getLayoutParams();
        // The inflated width is kept, or WRAP_CONTENT is used when there are no params. The height
        // is stretched to the row's.
        LayoutParams layoutParams = new LayoutParams(params != null ? params.width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity);
        addView(side, layoutParams);
    }

    public View getSwipeFrontView() {
        return mFrontView;
    }

    public View getSwipeLeftView() {
        return mLeftView;
    }

    public View getSwipeRightView() {
        return mRightView;
    }

    public void setSwipeViewListener(QBU_SwipeViewListener listener) {
        mSwipeViewListener = listener;
    }

    public boolean isSwipeModeEnabled() {
        // The result is also false when both actions are 0, even if swipe mode was enabled.
        return mSwipeModeEnabled && getSwipeMode() != 0;
    }

    /**
     * The modes follow the drag direction, not the side. With only a left action, mode 3 (swipe
     * right) is returned, because swiping right uncovers the left view.
     */
    public int getSwipeMode() {
        if (!mSwipeModeEnabled) return 0;
        boolean left = mSwipeLeftAction != 0;
        boolean right = mSwipeRightAction != 0;
        if (left && right) return 1;
        if (right) return 2;
        if (left) return 3;
        return 0;
    }

    public int getSwipeLeftAction() {
        return mSwipeLeftAction;
    }

    public int getSwipeRightAction() {
        return mSwipeRightAction;
    }

    public int getMiniWidthForSwipeLeft() {
        // Example: with a mini width of 0 and a left view 200 px wide, the result is 100. Before
        // layout, getWidth is 0, so the result is 0.
        return mMiniWidthForSwipeLeft > 0 || mLeftView == null ? mMiniWidthForSwipeLeft : mLeftView.getWidth() / 2;
    }

    public int getMiniWidthForSwipeRight() {
        return mMiniWidthForSwipeRight > 0 || mRightView == null ? mMiniWidthForSwipeRight : mRightView.getWidth() / 2;
    }

    public boolean isSwipeViewOpened() {
        return mOpenedType != 0;
    }

    public int getSwipeViewOpenedType() {
        return mOpenedType;
    }

    /**
     * Type 1 moves the front view right by the left view's width. Type 2 moves it left by the
     * right view's width. Any other value gives 0.
     */
    private float openedOffset(int openedType) {
        if (openedType == 1 && mLeftView != null) return mLeftView.getWidth();
        if (openedType == 2 && mRightView != null) return -mRightView.getWidth();
        return 0;
    }

    private void updateSideVisibility(float offset) {
        // At offset 0, both sides are invisible. INVISIBLE keeps them laid out, so their widths
        // stay available.
        if (mLeftView != null) mLeftView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        if (mRightView != null) mRightView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * Moves the front view by deltaX from where the current open state puts it, no further than
     * the side views reach.
     */
    public void swipeMoving(float deltaX) {
        if (mFrontView == null) return;
        // deltaX counts from the current open position, so a drag on an open row continues from
        // there. Example: with a 150 px right view open (offset -150), deltaX +60 gives -90.
        float offset = openedOffset(mOpenedType) + deltaX;
        float max = mSwipeLeftAction != 0 ? mLeftView.getWidth() : 0;
        float min = mSwipeRightAction != 0 ? -mRightView.getWidth() : 0;
        // A side whose action is 0 gets a bound of 0, which blocks dragging toward it.
        offset = Math.max(min, Math.min(max, offset));
        mFrontView.setTranslationX(offset);
        // mOpenedType is left unchanged here; only the end of an animation or closeSwipeView
        // changes it.
        updateSideVisibility(offset);
    }

    public void smoothOpenSwipeView(int openedType, OnSwipeAnimatorListener listener) {
        // openedType is expected to be 1 or 2; other values slide the front view back to 0 and
        // store that value.
        animateTo(openedType, listener);
    }

    public void smoothCloseSwipeView() {
        smoothCloseSwipeView(null);
    }

    public void smoothCloseSwipeView(OnSwipeAnimatorListener listener) {
        animateTo(0, listener);
    }

    public void closeSwipeView() {
        if (mFrontView != null) {
            // Cancelling first marks a running animation as cancelled. Its onAnimationEnd then
            // returns early instead of overwriting this close with its own target.
            mFrontView.animate().cancel();
            mFrontView.setTranslationX(0);
        }
        setOpenedType(0);
    }

    private void setOpenedType(int openedType) {
        // Listeners are told only on a change, so closing a row that is already closed sends
        // nothing.
        boolean changed = mOpenedType != openedType;
        mOpenedType = openedType;
        updateSideVisibility(openedOffset(openedType));
        if (changed && mSwipeViewListener != null) {
            if (openedType == 0) mSwipeViewListener.onSwipeViewClosed(this);
            else mSwipeViewListener.onSwipeViewOpened(this, openedType);
        }
    }

    private void animateTo(final int openedType, final OnSwipeAnimatorListener listener) {
        if (mFrontView == null) return;
        // onAnimationStart is called before the animation is started.
        if (listener != null) listener.onAnimationStart();
        mFrontView.animate().translationX(openedOffset(openedType)).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    // Each animation gets its own flag, so one cancel affects only that run.
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                        if (listener != null) listener.onAnimationCancel();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is detached so that later uses of the same
                        // ViewPropertyAnimator do not call back into this finished run.
                        mFrontView.animate().setListener(null);
                        // A cancelled run commits nothing; whoever cancelled it sets the state.
                        if (cancelled) return;
                        // The state is committed before the caller's onAnimationEnd, so the caller
                        // already sees the new opened type.
                        setOpenedType(openedType);
                        if (listener != null) listener.onAnimationEnd();
                    }
                }).start();
    }

    /**
     * A swipe view used as the whole swipeable area gives its touches back to its parents.
     */
    public void resetScrolling() {
        // Called after a swipe animation, this lets the parents intercept touches again.
        requestDisallowInterceptTouchEvent(false);
    }
}
