package com.lanmetro.base.ui.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that shows each touch to a listener before handling it; the listener may take the
 * touch for itself by returning true.
 */
public class QBU_ViewPager extends ViewPager {

    public interface InterceptTouchEventListener {
        boolean onInterceptTouchEvent(MotionEvent event);
    }

    private InterceptTouchEventListener mInterceptTouchListener = null;

    public QBU_ViewPager(Context context) {
        super(context);
    }

    public QBU_ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouchListener(InterceptTouchEventListener listener) {
        mInterceptTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterceptTouchListener != null && mInterceptTouchListener.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
