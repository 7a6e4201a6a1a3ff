package com.lanmetro.base.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * A Toolbar that tells a listener each time its bounds change, so that views lined up with it
 * (such as the action mode bar) can follow.
 */
public class QBU_ToolbarView extends Toolbar {

    public interface OnLayoutChangedListener {
        void onLayoutChanged(int left, int top, int right, int bottom);
    }

    private OnLayoutChangedListener mOnLayoutChangedListener = null;

    public QBU_ToolbarView(Context context) {
        super(context);
    }

    public QBU_ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_ToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        mOnLayoutChangedListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && mOnLayoutChangedListener != null) {
            mOnLayoutChangedListener.onLayoutChanged(l, t, r, b);
        }
    }
}
