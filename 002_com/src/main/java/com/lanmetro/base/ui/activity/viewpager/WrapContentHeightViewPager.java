/*
 * A ViewPager that sizes itself to its pages when the parent does not fix its height. It first
 * measures every child with unbounded height, then measures itself with an exact size: the tallest
 * child's height in portrait, or the widest child's width in landscape.
 */
package com.lanmetro.base.ui.activity.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lanmetro.common.library.util.QCL_ScreenUtil;

public class WrapContentHeightViewPager extends ViewPager {
    private Context mContext = null;
    public WrapContentHeightViewPager(Context context) {
        super(context);
        mContext = context;
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        boolean isLandscape = QCL_ScreenUtil.isLandscapeMode(mContext);
        // With EXACTLY, the parent's size is used as it is.
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            // This first pass lets the ViewPager create its pages, so that getChildCount sees
            // them.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int height = 0;
            int width = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // An unbounded height lets each child report its natural size.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (!isLandscape) {
                    int h = child.getMeasuredHeight();
                    if (h > height)
                        height = h;
                } else {
                    int w = child.getMeasuredWidth();
                    if (width == 0 || w > width)
                        width = w;
                }
            }
            // Portrait fixes the height to the tallest child height: children of 300 and 420 give
            // 420. Landscape fixes the width to the widest child instead.
            if (!isLandscape)
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            else
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        // The final pass uses the exact size computed above, or the original specs in EXACTLY
        // mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
