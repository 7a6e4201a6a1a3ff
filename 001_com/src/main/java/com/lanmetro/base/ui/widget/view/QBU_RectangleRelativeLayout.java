/*
 * Forces a RelativeLayout into a rectangle in which one side is a percentage of the other, as set
 * by two XML attributes. onMeasure reads the size offered for the base side, derives the other
 * side from it and measures the children at exactly those sizes.
 */
package com.lanmetro.base.ui.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanmetro.base.ui.R;

public class QBU_RectangleRelativeLayout extends RelativeLayout {
    /**
     * By default width is derived from height, and at 100 percent the layout is square.
     */
    public static final boolean DEFAULT_BASE_ON_HEIGHT_SLIDE = true;
    public static final int DEFAULT_PERCENT_ON_BASE_SIDE     = 100;

    private boolean mBaseOnHeightSide = DEFAULT_BASE_ON_HEIGHT_SLIDE;
    private int mPercentOnBaseSide    = DEFAULT_PERCENT_ON_BASE_SIDE;

    public QBU_RectangleRelativeLayout(Context context) {
        super(context);
    }

    public QBU_RectangleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRectangleAttributeSet(context, attrs);
    }


    public QBU_RectangleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getRectangleAttributeSet(context, attrs);
    }


    @TargetApi(21)
    public QBU_RectangleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        getRectangleAttributeSet(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if(mBaseOnHeightSide)
        {
            // Width follows height: a height of 200 at 50 percent gives 100, and at 150 percent
            // gives 300, with no cap at the space the parent offered.
            width = (int)((height * (float)mPercentOnBaseSide)/100.f);
        }
        else
        {
            height = (int)((width * (float)mPercentOnBaseSide)/100.f);
        }

        setMeasuredDimension(width, height);
        // EXACTLY specs make RelativeLayout place its children within the derived size rather than
        // the parent's original offer.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void getRectangleAttributeSet(Context context, AttributeSet attrs)
    {
        if(context == null || attrs == null)
        {
            return;
        }

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RectangleRelativeLayout, 0, 0);
        try
        {
            mBaseOnHeightSide = a.getBoolean(R.styleable.RectangleRelativeLayout_rectBaseOnHeightSide, DEFAULT_BASE_ON_HEIGHT_SLIDE);
            mPercentOnBaseSide = a.getInteger(R.styleable.RectangleRelativeLayout_rectPercentOnBaseSide,DEFAULT_PERCENT_ON_BASE_SIDE);
            // A zero or negative percentage would give a zero or negative side, so it reverts to
            // 100.
            if(mPercentOnBaseSide <= 0)
            {
                mPercentOnBaseSide = DEFAULT_PERCENT_ON_BASE_SIDE;
            }
        }
        finally {
            a.recycle();
        }
    }
}
