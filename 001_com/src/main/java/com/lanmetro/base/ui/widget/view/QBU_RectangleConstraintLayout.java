/*
 * Keeps a ConstraintLayout at a fixed aspect ratio read from a layout_DimensionRatio attribute
 * written like "h,16:9" or "w,16:9". The constructors parse that string into a width value, a
 * height value and the side to derive. onMeasure keeps the size offered for the other side,
 * computes the derived side from the ratio and measures the children at exactly that size. When no
 * valid ratio was parsed both values stay -1 and the layout measures normally.
 */
package com.lanmetro.base.ui.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmetro.base.ui.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QBU_RectangleConstraintLayout extends ConstraintLayout
{
    /**
     * Selects which side onMeasure computes from the other; height is derived by default.
     */
    private final int DynamicHeight = 0;
    private final int DynamicWidth  = 1;

    private int mDynamicSide        = DynamicHeight;
    private int mWidthValue         = -1;
    private int mHeightValue        = -1;
    private String dimensionIndicateString;

    public QBU_RectangleConstraintLayout(Context context)
    {
        super(context);
    }

    public QBU_RectangleConstraintLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getRectangleAttributeSet(context, attrs);
    }

    public QBU_RectangleConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        getRectangleAttributeSet(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(mWidthValue <= 0 || mHeightValue <= 0)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width  = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        switch (mDynamicSide)
        {
            default:
            case DynamicHeight:
                // Height follows width: for "h,16:9" a width of 320 gives 9/16*320 = 180.
                height = (int)(((float)mHeightValue/(float)mWidthValue) * (float)width);
                break;
            case DynamicWidth:
                // Width follows height: for "w,16:9" a height of 180 gives 16/9*180 = 320.
                width = (int)(((float)mWidthValue/(float)mHeightValue) * (float)height);
                break;
        }

        setMeasuredDimension(width, height);
        // EXACTLY specs make ConstraintLayout lay its children out within the computed size.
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

        boolean completeParse = true;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RectangleConstraintLayout, 0, 0);
        try
        {
            dimensionIndicateString = a.getString(R.styleable.RectangleConstraintLayout_layout_DimensionRatio);
            if(dimensionIndicateString == null)
            {
                completeParse = false;
            }

            if(completeParse)
            {
                parseDimensionString(dimensionIndicateString);
            }
        }
        catch (Exception e)
        {

        }
        finally {
            a.recycle();
        }
    }

    private void parseDimensionString(String dimensionIndicatorString)
    {
        // The whole string must match: one letter h or w in either case, a comma, then two digit
        // runs separated by a colon, with no spaces; anything else leaves the ratio unset.
        Pattern pattern = Pattern.compile("([hwHW]),(\\d+):(\\d+)");
        Matcher matcher = pattern.matcher(dimensionIndicatorString);
        boolean expressionValid = matcher.matches();
        if(expressionValid == false)
        {
            return;
        }

        if(matcher.groupCount() != 3)
        {
            return;
        }

        String dimensionSideString = matcher.group(1).toLowerCase();
        switch (dimensionSideString)
        {
            case  "w":
            {
                mDynamicSide = DynamicWidth;
            }
            break;

            case  "h":
            {
                mDynamicSide = DynamicHeight;
            }
            break;

            default:
            break;
        }

        mWidthValue  = Integer.parseInt(matcher.group(2));
        mHeightValue = Integer.parseInt(matcher.group(3));
    }
}
