// Stands in for the tutorial-overlay library's overlay view (the program uses a modified build of
// the library, with indicator icons, erase regions and quiet hiding, that no registry serves). A
// dimmed layer over the activity with a clear circle at the target, an indicator icon, a title and
// a text above or below the target, and an OK button.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.Target;

public class ShowcaseView extends FrameLayout {
    public static final int LEFT_OF_SHOWCASE = 0;
    public static final int ABOVE_SHOWCASE = 1;
    public static final int RIGHT_OF_SHOWCASE = 2;
    public static final int BELOW_SHOWCASE = 3;

    private final Activity mActivity;
    private final LinearLayout mBlock;
    private final ImageView mIndicator;
    private final TextView mTitle;
    private final TextView mText;
    private final Button mButton;
    private final Paint mEraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Target mTarget;
    private OnShowcaseEventListener mListener = new SimpleShowcaseEventListener();
    private int mTextPosition = BELOW_SHOWCASE;
    private boolean mEraseRegion = false;
    private boolean mHideOnTouchOutside = false;
    private float mRadius;

    ShowcaseView(Activity activity) {
        super(activity);
        mActivity = activity;
        float density = getResources().getDisplayMetrics().density;
        mRadius = 40 * density;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mBlock = new LinearLayout(activity);
        mBlock.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * density);
        mBlock.setPadding(padding, padding, padding, padding);
        mIndicator = new ImageView(activity);
        mTitle = new TextView(activity);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(20);
        mText = new TextView(activity);
        mText.setTextColor(Color.WHITE);
        mButton = new Button(activity);
        mButton.setText(android.R.string.ok);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });
        mBlock.addView(mIndicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mBlock.addView(mTitle);
        mBlock.addView(mText);
        mBlock.addView(mButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.END));
        addView(mBlock, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void hideButton() {
        mButton.setVisibility(GONE);
    }

    public void forceTextPosition(int textPosition) {
        mTextPosition = textPosition;
        placeIndicator();
        requestLayout();
    }

    /** The indicator sits on the target's side of the text: last when the text is above it. */
    private void placeIndicator() {
        mBlock.removeView(mIndicator);
        mBlock.addView(mIndicator, (mTextPosition == ABOVE_SHOWCASE) ? mBlock.getChildCount() : 0);
    }

    /** Puts the overlay on the activity again and tells the listener. */
    public void show() {
        if (getParent() == null) {
            ((ViewGroup) mActivity.getWindow().getDecorView()).addView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
        mListener.onShowcaseViewShow(this);
    }

    /**
     * With notify, the overlay is dismissed: it leaves the activity and the listener hears of it.
     * Without, it is only put out of sight and show() brings it back.
     */
    public void hide(boolean notify) {
        setVisibility(GONE);
        if (notify) {
            mListener.onShowcaseViewHide(this);
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            mListener.onShowcaseViewDidHide(this);
        }
    }

    private Point targetPoint() {
        return (mTarget != null) ? mTarget.getPoint() : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Point point = targetPoint();
        if (point == null)
            return;
        float y = (mTextPosition == ABOVE_SHOWCASE) ? point.y - mRadius - mBlock.getHeight() : point.y + mRadius;
        mBlock.setTranslationY(Math.max(0, Math.min(y, getHeight() - mBlock.getHeight())));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(200, 0, 0, 0));
        Point point = targetPoint();
        if (mEraseRegion && point != null) {
            canvas.drawCircle(point.x, point.y, mRadius, mEraser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mHideOnTouchOutside) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                hide(true);
        } else {
            mListener.onShowcaseViewTouchBlocked(event);
        }
        return true;
    }

    public static class Builder {
        private final ShowcaseView mView;

        public Builder(Activity activity) {
            mView = new ShowcaseView(activity);
        }

        public Builder setTarget(Target target) {
            mView.mTarget = target;
            return this;
        }

        /** The arrow icon, shown beside the text on the given side (ABOVE_SHOWCASE, BELOW_SHOWCASE ...). */
        public Builder setIndicateIcon(int resId, int textPosition) {
            mView.mIndicator.setImageResource(resId);
            mView.forceTextPosition(textPosition);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mView.mTitle.setText(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mView.mText.setText(text);
            return this;
        }

        public Builder setShowcaseEventListener(OnShowcaseEventListener listener) {
            mView.mListener = (listener != null) ? listener : new SimpleShowcaseEventListener();
            return this;
        }

        /** The material look: a larger clear circle around the target. */
        public Builder withMaterialShowcase() {
            mView.mRadius = 56 * mView.getResources().getDisplayMetrics().density;
            return this;
        }

        public Builder showEraseRegion(boolean eraseRegion) {
            mView.mEraseRegion = eraseRegion;
            return this;
        }

        public Builder hideOnTouchOutside() {
            mView.mHideOnTouchOutside = true;
            return this;
        }

        /** Shows the overlay on the activity and returns it. */
        public ShowcaseView build() {
            mView.show();
            return mView;
        }
    }
}
