/*
 * Draws a circular progress indicator: a background circle, outlined or filled, with one or more
 * coloured arcs stacked on it, each arc's sweep proportional to its own progress value against a
 * shared maximum. Settings come from XML attributes in init, where out-of-range values fall back
 * to the public defaults, and can later be changed through the setters. The setters ignore invalid
 * or unchanged input and otherwise request a redraw. Per-arc colours and progress values live in
 * two parallel lists whose length always equals mFrontCircleCount, and onDraw reads them by index
 * on every frame. The view extends a layout whose onMeasure sizes one side from the other, while
 * onDraw takes its radius from the shorter half-side.
 */
package com.lanmetro.base.ui.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import com.lanmetro.base.ui.R;

import java.util.ArrayList;
import java.util.List;

public class QBU_ProgressArcView extends QBU_RectangleRelativeLayout
{
    public static final boolean DEFAULT_CLOCKWISE            = true;    //Default is clockwise
    public static final boolean DEFAULT_FILL_CIRCLE          = false;   //Default is not fill circle
    /**
     * Percentage of the background circle's size used by the arcs; onDraw shrinks the arcs for
     * values below 100 and shrinks the background circle for values above 100, so 100 draws both
     * on the same path.
     */
    public static final int DEFAULT_FRONT_CIRCLE_PERCENTAGE  = 100;

    public static final boolean DEFAULT_FIX_STROKE_WIDTH     = true;    //Default is true. That mean it use stroke pixel width
    public static final int DEFAULT_STROKE_WIDTH             = 8;       //Default stroke width pixel is 8
    /**
     * Stroke width as a percentage of the radius, used only when mFixStrokeWidth is false; 100 or
     * more leaves no inner space, so the circle is drawn filled instead.
     */
    public static final int DEFAULT_STROKE_WIDTH_PERCENTAGE  = 20;

    public static final int DEFAULT_FRONT_CIRCLE_COUNT       = 1;
    /**
     * Degrees in a full turn; also the default maximum progress, so by default a progress value is
     * a sweep in degrees.
     */
    public static final int CIRCLE_ANGLE                     = 360;

    /**
     * Angles follow the Canvas convention of 0 at three o'clock increasing clockwise, so 270
     * starts at the top.
     */
    public static final int DEFAULT_START_ANGLE              = 270;     //Default start angle is 270
    public static final int DEFAULT_COLOR_BACK               = Color.DKGRAY;
    public static final int DEFAULT_COLOR_FRONT              = Color.BLUE;
    /**
     * Negative means no progress attribute was given; init applies an XML progress only when it
     * lies between 0 and the maximum.
     */
    public static final int DEFAULT_PROGRESS                 = -1;

    private boolean mClockwise                 = DEFAULT_CLOCKWISE;
    private boolean mFillCircle                = DEFAULT_FILL_CIRCLE;
    private int mFrontCirclePercentage         = DEFAULT_FRONT_CIRCLE_PERCENTAGE;
    private boolean mFixStrokeWidth            = DEFAULT_FIX_STROKE_WIDTH;
    private int mStrokeWidth                   = DEFAULT_STROKE_WIDTH;
    private int mStrokeWidthPercentage         = DEFAULT_STROKE_WIDTH_PERCENTAGE;
    private int mFrontCircleCount              = DEFAULT_FRONT_CIRCLE_COUNT;

    private int mStartAngle                    = DEFAULT_START_ANGLE;
    private int mBackColor                     = DEFAULT_COLOR_BACK;
    /**
     * Holds the XML progress only during init; the live values are in mProgressList, which
     * getProgress and setProgress use.
     */
    private int mProgress                      = DEFAULT_PROGRESS;
    private int mMaxProgress                   = CIRCLE_ANGLE;
    
    private Paint mPaintCircle                 = null;
    /**
     * Last size from onSizeChanged; onDraw derives centre, radius and arc bounds from these
     * values.
     */
    private int mViewWidth                     = 0;
    private int mViewHeight                    = 0;

    /**
     * One colour per arc, index-aligned with mProgressList; a newly added arc copies the colour at
     * index 0.
     */
    private List<Integer> mFrontColorList      = new ArrayList<>();
    /**
     * Progress per arc; new arcs start at 0 and setProgress only stores values from 0 to the
     * maximum current at that time.
     */
    private List<Integer> mProgressList        = new ArrayList<>();

    public QBU_ProgressArcView(Context context)
    {
        super(context);
        init(context, null);
    }

    public QBU_ProgressArcView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public QBU_ProgressArcView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    @SuppressLint("NewApi")
    public QBU_ProgressArcView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        mViewWidth = w;
        mViewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int centerX = mViewWidth / 2;
        int centerY = mViewHeight /2;
        // The radius is the shorter half-side so the circle fits a non-square view; for a 200 by
        // 300 view it is 100.
        int radius = Math.min(centerX, centerY);

        int strokeWidth = 0;
        if(mFillCircle == false)
        {
            if(mFixStrokeWidth)
            {
                // A fixed pixel width is capped at the radius, which the check below then turns
                // into a filled circle.
                strokeWidth = Math.min(radius, mStrokeWidth);
            }
            else
            {
                //Convert percentage to pixel unit
                strokeWidth = (radius*mStrokeWidthPercentage)/100;
            }

            // A stroke as wide as the radius leaves nothing inside, so the view switches to fill
            // mode; this writes mFillCircle itself, so the switch lasts for later frames until
            // setFillCircle(false). A 100 percent stroke width reaches this because strokeWidth
            // then equals radius.
            if(strokeWidth >= radius)
            {
                strokeWidth = 0;
                mFillCircle = true;
            }
        }

        // The background circle sits one stroke width plus one pixel inside the edge: with radius
        // 100 and stroke 8 it is 91, and the 8 pixel stroke centred on it spans 87 to 95.
        int frontCircleRadius = radius;
        frontCircleRadius -= strokeWidth; //adjust by stroke width
        frontCircleRadius -= 1; //adjust 1 pixel for arc draw

        // Above 100 only the background circle shrinks: at 150 a radius of 91 becomes 91*100/150 =
        // 60 in integer division, while the arcs keep their path.
        if(mFrontCirclePercentage > 100)
        {
           frontCircleRadius = (frontCircleRadius*100)/mFrontCirclePercentage; //adjust by front percentage
        }

        mPaintCircle.setColor(mBackColor);
        // The style is set on every frame because the same paint also draws the arcs and the fill
        // flag may have just changed above.
        mPaintCircle.setStyle(mFillCircle ? Paint.Style.FILL : Paint.Style.STROKE);
        if(mFillCircle == false) {
            mPaintCircle.setStrokeWidth(strokeWidth);
        }

        canvas.drawCircle(centerX,centerY, frontCircleRadius, mPaintCircle);

        int frontAdjust = 0;
        // Below 100 only the arcs move inward: at 80 with radius 91 the inset grows by 91*20/100 =
        // 18 pixels.
        if(mFrontCirclePercentage < 100)
        {
            frontAdjust = (frontCircleRadius * (100 - mFrontCirclePercentage))/100;
        }

        // The arc bounds are inset from the full view edges by the stroke plus one pixel, so at
        // 100 percent on a square view the arcs lie on the background circle's path; in a 200 by
        // 200 view with stroke 8 the bounds run from 9 to 191. On a non-square view the bounds
        // follow the whole view, so the arcs trace an oval.
        RectF rect = new RectF(
                strokeWidth +1  + frontAdjust,
                strokeWidth +1 + frontAdjust,
                mViewWidth - (strokeWidth +1)- frontAdjust,
                mViewHeight - (strokeWidth +1) - frontAdjust
        );

        float sweep = 0.0f;
        float start = 0.0f;
        // start carries across iterations, so each drawn arc begins where the previous drawn arc
        // left off.
        start = mStartAngle;

        for(int index=0; index<mFrontCircleCount; ++index)
        {
            // The product is computed in int before becoming float, so the sweep is whole degrees:
            // progress 50 of 200 gives 90, while 1 of 1000 gives 0 and that arc is skipped without
            // moving start.
            sweep = (mProgressList.get(index)*CIRCLE_ANGLE)/mMaxProgress;
            if(sweep <= 0.0f)
            {
                continue;
            }

            // A positive sweep in drawArc always runs clockwise, so a counter-clockwise arc is
            // drawn from its far end: from 270 with a sweep of 90 it covers 180 to 270 and appears
            // to grow anticlockwise from the top.
            if(!mClockwise)
            {
                start -= sweep;
            }

            // Normalises the start into 0 to 360: 270 + 360 = 630 becomes 270, and -60 becomes
            // 300.
            float calStart = Math.abs((start+360.0f))%360.0f;
            mPaintCircle.setColor(mFrontColorList.get(index));
            // In fill mode the arc includes the centre, giving a pie wedge instead of a stroked
            // segment.
            canvas.drawArc(rect, calStart, sweep, mFillCircle, mPaintCircle);
            // The next segment begins where this one ended (counter-clockwise: ends where this one
            // began), so segments stack around the ring in list order.
            start = mClockwise ? (calStart + sweep)%360.0f : calStart;
        }
    }

    /**
     * Reads the XML attributes and replaces invalid values with defaults. It then sizes the
     * per-arc lists and creates the paint.
     */
    private void init(Context context, AttributeSet attributeSet)
    {
        // Layouts skip onDraw by default; clearing this flag lets the circle and arcs draw.
        setWillNotDraw(false);

        // A single front colour attribute seeds the colour of every arc.
        int frontColor = DEFAULT_COLOR_FRONT;

        if(attributeSet != null)
        {
            TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ProgressArcView, 0, 0);

            try {
                mClockwise = a.getBoolean(R.styleable.ProgressArcView_arcClockwise, DEFAULT_CLOCKWISE);
                mFillCircle = a.getBoolean(R.styleable.ProgressArcView_arcFillCircle, DEFAULT_FILL_CIRCLE);

                mFrontCirclePercentage =  a.getInt(R.styleable.ProgressArcView_arcFrontCirclePercentage, DEFAULT_FRONT_CIRCLE_PERCENTAGE);
                if(mFrontCirclePercentage <= 0)
                {
                    mFrontCirclePercentage = DEFAULT_FRONT_CIRCLE_PERCENTAGE;
                }

                mFixStrokeWidth = a.getBoolean(R.styleable.ProgressArcView_arcFixStrokeWidth, DEFAULT_FIX_STROKE_WIDTH);

                // getDimension returns pixels, truncated here to int.
                mStrokeWidth = (int) a.getDimension(R.styleable.ProgressArcView_arcStrokeWidth, DEFAULT_STROKE_WIDTH);
                if (mStrokeWidth <= 0) {
                    mStrokeWidth = DEFAULT_STROKE_WIDTH;
                }

                mStrokeWidthPercentage = a.getInt(R.styleable.ProgressArcView_arcStrokeWidthPercentage, DEFAULT_STROKE_WIDTH_PERCENTAGE);
                if (mStrokeWidthPercentage <= 0) {
                    mStrokeWidthPercentage = DEFAULT_STROKE_WIDTH_PERCENTAGE;
                }
                else if(mStrokeWidthPercentage >= 100)
                {
                    // As in onDraw, a stroke covering the whole radius or more means a filled
                    // circle.
                    mFillCircle = true;
                }

                mFrontCircleCount = a.getInt(R.styleable.ProgressArcView_arcFrontCircleCount, DEFAULT_FRONT_CIRCLE_COUNT);
                if(mFrontCircleCount <= 0)
                {
                    mFrontCircleCount = DEFAULT_FRONT_CIRCLE_COUNT;
                }

                mStartAngle = a.getInt(R.styleable.ProgressArcView_arcStartAngle, DEFAULT_START_ANGLE);
                // Angles outside 0 to 360 fall back to 270 rather than being wrapped.
                if (mStartAngle < 0 || mStartAngle > CIRCLE_ANGLE) {
                    mStartAngle = DEFAULT_START_ANGLE;
                }

                mBackColor = a.getColor(R.styleable.ProgressArcView_arcBackColor, DEFAULT_COLOR_BACK);
                frontColor = a.getColor(R.styleable.ProgressArcView_arcFrontColor, DEFAULT_COLOR_FRONT);

                mMaxProgress = a.getInt(R.styleable.ProgressArcView_arcMaxProgress, CIRCLE_ANGLE);
                if (mMaxProgress <= 0) {
                    mMaxProgress = CIRCLE_ANGLE;
                }

                mProgress = a.getInt(R.styleable.ProgressArcView_arcProgress, DEFAULT_PROGRESS);
            } finally {
                a.recycle();
            }
        }

        // Both lists must be filled before setProgress below, because it rejects any index whose
        // stored progress cannot be read.
        for(int index=0; index<mFrontCircleCount; ++index)
        {
            mFrontColorList.add(frontColor);
        }

        for(int index=0; index<mFrontCircleCount; ++index)
        {
            mProgressList.add(0);
        }

        // The XML progress is given to the first arc only.
        if((mProgress >= 0) && (mProgress <= mMaxProgress)) {
            setProgress(mProgress);
        }

        // The paint is created last; setProgress above only schedules a redraw and does not touch
        // it.
        mPaintCircle = new Paint();
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setStyle(mFillCircle?Paint.Style.FILL : Paint.Style.STROKE);


    }

    public boolean isClockwise() {
        return mClockwise;
    }

    public void setClockwise(boolean clockwise) {
        if(mClockwise == clockwise)
        {
            return;
        }

        mClockwise = clockwise;
        // postInvalidate schedules a redraw and may be called from any thread.
        postInvalidate();
    }

    public boolean isFillCircle() {
        return mFillCircle;
    }

    public void setFillCircle(boolean fillCircle) {
        if(mFillCircle == fillCircle)
        {
            return;
        }

        mFillCircle = fillCircle;
        // Also updates the paint style, though onDraw sets it again on each frame.
        mPaintCircle.setStyle(mFillCircle?Paint.Style.FILL : Paint.Style.STROKE);
        postInvalidate();
    }

    public int getFrontCirclePercentage()
    {
        return mFrontCirclePercentage;
    }

    public void setFrontCirclePercentage(int nPercent)
    {
        // Zero or negative is ignored; there is no upper limit, and values above 100 shrink the
        // background circle.
        if((nPercent <= 0) || (nPercent == mFrontCirclePercentage))
        {
            return;
        }

        mFrontCirclePercentage = nPercent;
        postInvalidate();
    }

    public boolean isFixStrokeWidth()
    {
        return mFixStrokeWidth;
    }

    public void setFixStrokeWidth(boolean fixStrokeWidth)
    {
        if(mFixStrokeWidth == fixStrokeWidth)
        {
           return;
        }

        mFixStrokeWidth = fixStrokeWidth;
        postInvalidate();
    }

    public int getStrokeWidthPixels() {
        return mStrokeWidth;
    }

    public void setStrokeWidthPixels(int strokeWidth) {
        if((strokeWidth <= 0) || (mStrokeWidth == strokeWidth))
        {
            return;
        }

        mStrokeWidth = strokeWidth;

        //if mFillCircle is true the stoke width ignore, and mFixStrokeWidth is false also as above.
        if(mFillCircle||(!mFixStrokeWidth ))
        {
            return;
        }

        postInvalidate();
    }

    public int getStrokeWidthPercentage()
    {
        return mStrokeWidthPercentage;
    }

    public void setStrokeWidthPercentage(int percent)
    {
        if((percent <= 0) || (percent == mStrokeWidthPercentage))
        {
            return;
        }

        mStrokeWidthPercentage = percent;
        // Only percentage mode on an outlined circle uses this value, so other modes skip the
        // redraw. A value of 100 or more is accepted here; onDraw, not this setter, turns it into
        // fill mode.
        if(mFillCircle||(mFixStrokeWidth ))
        {
            return;
        }

        postInvalidate();
    }

    public int getFrontCircleCount()
    {
        return  mFrontCircleCount;
    }

    public void setFrontCircleCount(int circleCount)
    {
        if((circleCount <= 0) || (circleCount == mFrontCircleCount))
        {
            return;
        }

        // Shrinking removes entries from the highest index down, so each remaining index stays
        // valid during removal. Growing appends arcs that copy the first arc's colour and start at
        // zero progress.
        if(circleCount < mFrontCircleCount)
        {
            for(int index=mFrontCircleCount-1; index >= circleCount; --index)
            {
                mFrontColorList.remove(index);
            }

            for(int index=mFrontCircleCount-1; index >= circleCount; --index)
            {
                mProgressList.remove(index);
            }
        }
        else {
           for(int index=mFrontCircleCount; index<circleCount; ++index)
           {
               mFrontColorList.add(mFrontColorList.get(0));
           }

           for(int index=mFrontCircleCount; index<circleCount; ++index)
           {
               mProgressList.add(0);
           }
        }

        // The count changes only after both lists match it, since onDraw reads the lists for every
        // index below the count.
        mFrontCircleCount = circleCount;

        postInvalidate();
    }

    public int getStartAngle() {
        return mStartAngle;
    }

    public void setStartAngle(int startAngle) {
        // Uses the same 0 to 360 range as init, but an invalid value is ignored here instead of
        // being reset to the default.
        if((startAngle < 0) || (startAngle > CIRCLE_ANGLE) || (mStartAngle == startAngle))
        {
            return;
        }

        mStartAngle = startAngle;
        postInvalidate();
    }

    public int getArcBackColor() {
        return mBackColor;
    }

    public void setArcBackColor(@ColorInt int backColor)
    {
        mBackColor = backColor;
        postInvalidate();
    }

    public int getArcFrontColor()
    {
        return getArcFrontColor(0);
    }


    public void setArcFrontColor(@ColorInt int frontColor)
    {
        setArcFrontColor(0, frontColor);
    }

    public int getArcFrontColor(@ColorInt int index)
    {
        int frontColor = 0;
        // Indices outside 0 to count-1 return 0.
        if((index <0) || (index >= mFrontCircleCount))
        {
            return  frontColor;
        }

        frontColor = mFrontColorList.get(index);
        return frontColor;
    }

    public void setArcFrontColor(@ColorInt int index, int frontColor) {
        // Skips the list write and redraw when the stored colour already matches.
        if (getArcFrontColor(index) == frontColor)
        {
            return;
        }

        mFrontColorList.set(index, frontColor);
        postInvalidate();
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }


    public void setMaxProgress(int maxProgress) {
        //max progress is a divisor in onDraw, so it must be positive
        if (maxProgress <= 0) {
            return;
        }

        mMaxProgress = maxProgress;
        postInvalidate();
    }

    public int getProgress()
    {
        return getProgress(0);
    }

    public void setProgress(int progress)
    {
        setProgress(0, progress);
    }

    public int getProgress(int index)
    {
        // -1 marks an index outside 0 to count-1; stored progress values are never negative, so
        // callers can test for it.
        int progress = -1;
        if(index < 0 || (index >= mFrontCircleCount))
        {
            return progress;
        }

        progress = mProgressList.get(index);
        return progress;
    }

    public void setProgress(int index, int progress)
    {
        // Rejects progress outside 0 to the current maximum, any index for which getProgress
        // returns -1, and an unchanged value; with maximum 360, setProgress(1, 400) does nothing.
        if((progress < 0) || (progress > mMaxProgress) || (getProgress(index) < 0) || (getProgress(index) == progress))
        {
            return;
        }

        mProgressList.set(index, progress);
        postInvalidate();
    }
}
