/*
 * Sizes a FrameLayout's width as a percentage of a screen dimension rather than of its parent. The
 * screen mode chooses whether that dimension is the display's shorter side, its longer side, or
 * the side that is horizontal in the current orientation. onMeasure caps the result at the width
 * the parent offers and leaves the height to the children.
 */
package com.lanmetro.base.ui.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanmetro.base.ui.R;

public class QBU_ScreenWidthWeightFrameLayout extends FrameLayout {
    /**
     * NONE follows the current orientation, PORTRAIT uses the shorter display side and LANDSCAPE
     * the longer one; COUNT bounds the accepted range.
     */
    static final int DEFAULT_BASE_ON_SCREEN_MODE_NONE                    = 0;
    static final int DEFAULT_BASE_ON_SCREEN_MODE_PORTRAIT                = 1;   //Default is portrait mode
    static final int DEFAULT_BASE_ON_SCREEN_MODE_LANDSCAPE               = 2;
    static final int DEFAULT_BASE_ON_SCREEN_MODE_COUNT                   = 3;

    static final int DEFAULT_SCREEN_WIDTH_WEIGHT_PERCENTAGE              = 100;

    private int mBaseOnScreenMode      = DEFAULT_BASE_ON_SCREEN_MODE_PORTRAIT;
    private int mScreenWidthWeightPercentage = DEFAULT_SCREEN_WIDTH_WEIGHT_PERCENTAGE;

    public QBU_ScreenWidthWeightFrameLayout(Context context)
    {
        super(context);
    }

    public QBU_ScreenWidthWeightFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getScreenWidthWeightAttributeSet(context, attrs);
    }

    public QBU_ScreenWidthWeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getScreenWidthWeightAttributeSet(context, attrs);
    }

    @TargetApi(21)
    public QBU_ScreenWidthWeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        getScreenWidthWeightAttributeSet(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int screenWidth = getBaseScreenWidth();
        // For a 1080 by 2340 display in portrait mode at 50 percent this is 540, whichever way the
        // device is held.
        int widthByWeight = (int)(((float)screenWidth * mScreenWidthWeightPercentage) / 100.0f);

        // A width offered by the parent caps the result; an offered size of 0 skips the cap, so
        // the full weighted width is used.
        if(width > 0 && widthByWeight > width)
        {
            widthByWeight = width;
        }

        setMeasuredDimension(widthByWeight, height);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthByWeight, MeasureSpec.EXACTLY);
        // The height spec is UNSPECIFIED, so FrameLayout measures the children without a height
        // limit and sets the final height from them, replacing the height passed to
        // setMeasuredDimension above.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void getScreenWidthWeightAttributeSet(Context context, AttributeSet attrs)
    {
        if(context == null || attrs == null)
        {
            return;
        }

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScreenWidthWeightFrameLayout, 0, 0);
        try
        {
            mBaseOnScreenMode = a.getInteger(R.styleable.ScreenWidthWeightFrameLayout_weightBaseOnScreenMode, DEFAULT_BASE_ON_SCREEN_MODE_PORTRAIT);
            // Values outside 0 to 2 fall back to portrait mode.
            if(mBaseOnScreenMode < DEFAULT_BASE_ON_SCREEN_MODE_NONE || mBaseOnScreenMode >= DEFAULT_BASE_ON_SCREEN_MODE_COUNT )
            {
                mBaseOnScreenMode = DEFAULT_BASE_ON_SCREEN_MODE_PORTRAIT;
            }

            mScreenWidthWeightPercentage = a.getInteger(R.styleable.ScreenWidthWeightFrameLayout_weightScreenWidthPercentage,DEFAULT_SCREEN_WIDTH_WEIGHT_PERCENTAGE);
            if(mScreenWidthWeightPercentage <= 0)
            {
                mScreenWidthWeightPercentage = DEFAULT_SCREEN_WIDTH_WEIGHT_PERCENTAGE;
            }
        }
        finally {
            a.recycle();
        }
    }

    private int getBaseScreenWidth()
    {
        int width = 0;
        int height = 0;

        // The system resources report the whole display in pixels, with width and height swapping
        // as the device rotates, so the min and max below pick the short or long side regardless
        // of rotation.
        width = Resources.getSystem().getDisplayMetrics().widthPixels;
        height = Resources.getSystem().getDisplayMetrics().heightPixels;

        switch (mBaseOnScreenMode)
        {
            // Unknown modes take the portrait branch, though attribute parsing already limits the
            // range.
            default:
            case DEFAULT_BASE_ON_SCREEN_MODE_PORTRAIT:
            {
                width= Math.min(width, height);
            }
            break;

            case DEFAULT_BASE_ON_SCREEN_MODE_LANDSCAPE:
            {
                width = Math.max(width, height);
            }
            break;

            case DEFAULT_BASE_ON_SCREEN_MODE_NONE:
            {
                // Uses the view's own configuration; any orientation other than portrait,
                // including undefined, takes the longer side.
                Configuration cfg = getResources().getConfiguration();
                if(cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    width = Math.min(width, height);
                }
                else
                {
                    width = Math.max(width, height);
                }
            }
            break;

        }

        return width;
    }
}
