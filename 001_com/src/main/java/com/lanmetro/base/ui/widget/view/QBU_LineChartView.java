/*
 * Custom Android View that draws one or more line charts of integer samples over a background band
 * with horizontal dividers. The constructors read XML attributes into the fields and create one
 * color and one empty data list per line. onSizeChanged records the size and grows the per-line
 * sample capacity to fit the width. addDataValue puts the newest sample at index 0 and trims the
 * list to that capacity, and onDraw maps samples onto the vertical band between the margins. The
 * color and data lists are kept parallel, with mLineCount entries each; most setters request a
 * redraw through postInvalidate.
 */
package com.lanmetro.base.ui.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanmetro.base.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * QBU_LineChartView 繪製折現圖
 * 
 * Attributes:<br>
 *         boolean DEFULT_LEFT_TO_RIGHT : 折現圖資料繪製方向 : 從左至右
 *         boolean DEFAULT_VCENTER_ON_TOP_BOTTOM : 上下留半格間距
 * 		boolean    DEFAULT_DRAW_DIVIDER_LINE : 繪製分隔線
 *         int DEFAULT_COLOR_CHART_BACKGROUND : 折現圖背景的顏色    DEFAULT_COLOR_CHART_BACKGROUND : Color.DKGRAY
 *         int DEFAULT_COLOR_DIVIDER : 分隔線的顏色 DEFAULT_COLOR_DIVIDER : Color.WHITE
 *  
 */
public class QBU_LineChartView extends View  {

	/****************************************************************
	 * initialize behavior and appearance   
	 ****************************************************************/
	public static final boolean DEFULT_LEFT_TO_RIGHT = true ;
	public static final boolean DEFAULT_VCENTER_ON_TOP_BOTTOM = false ;
	public static final boolean DEFAULT_DRAW_DIVIDER_LINE = true;
	public static final boolean DEFAULT_DRAW_TOP_BOTTOM_LINE = false;
	public static final boolean DEFAULT_DRAW_LINE_ON_ONE_DATA = false;
	public static final int 	DEFAULT_COLOR_CHART_BACKGROUND = 0xff444444; // Color.DKGRAY 
	public static final int 	DEFAULT_COLOR_DIVIDER = 0xffffffff;          // Color.WHITE 
	public static final int 	DEFAULT_DIVIDER_PIXEL = 1;
	public static final int     DEFAULT_COLOR_LINE = 0xff00ff00; // Color.GREEN
	/**
	 * Used in raw pixels when no chartDotInterval attribute is given, and as the fallback for
	 * non-positive values.
	 */
	public static final int     DEFAULT_DOT_INTERVAL = 40;
	/**
	 * XML values of 3 or less fall back to this value, but setDivideCount accepts smaller counts.
	 */
	public static final int     DEFAULT_DIVIDE_COUNT = 5;
	public static final int     DEFAULT_LINE_PIXEL = 3;
	public static final int     DEFAULT_MAX_VALUE = 100;
	public static final int     DEFAULT_MIN_VALUE = 0;
	public static final int     DEFAULT_LINE_COUNT = 1;
	
	
	/****************************************************************
	 * property control behavior and appearance   
	 ****************************************************************/
	// 從左至右 繪製折現圖的資料
	private boolean mLeftToRight = DEFULT_LEFT_TO_RIGHT;
	// 上下各留半個分隔高度的間距
	private boolean mVCenterOnTopBottom = DEFAULT_VCENTER_ON_TOP_BOTTOM;
	// 繪製分隔線,分隔線將圖案等分多分
	private boolean mDrawDividerLine = DEFAULT_DRAW_DIVIDER_LINE;
	// 繪製上下屬性,分隔出圖跟View的上下邊界
	private boolean mDrawTopBottomLine = DEFAULT_DRAW_TOP_BOTTOM_LINE;
	// 圖表背景的顏色
	private int mChartBackgroundColor = DEFAULT_COLOR_CHART_BACKGROUND;
	// 分隔線的顏色
	private int mDividerColor = DEFAULT_COLOR_DIVIDER;
	// 分隔線粗細
	private int mDividerPixel = DEFAULT_DIVIDER_PIXEL;
	// 資料點之間的水平間距
	private int mDotInterval = DEFAULT_DOT_INTERVAL;
	// 將圖案等分多分
	private int mDivideCount = DEFAULT_DIVIDE_COUNT;
	//折現線粗細
	private int mLinePixel = DEFAULT_LINE_PIXEL;
	// 最大值
	private int mMaxValue = DEFAULT_MAX_VALUE;
	// 最小值
	private int mMinValue = DEFAULT_MIN_VALUE;
	// 折現線數目
	private int mLineCount = DEFAULT_LINE_COUNT;
	// 當資料只有一筆時是否要只繪製一點或是繪製一條線
	private boolean mDrawLineOnOneData = DEFAULT_DRAW_LINE_ON_ONE_DATA ;
	
	/****************************************************************
	 * work properties  
	 ****************************************************************/
	//View寬度
	private int mWidth = 0;
	//View高度
	private int mHeight = 0;
	/**
	 * 线条颜色列表
	 */
	private List<Integer> mLineColorList = new ArrayList<Integer>();
	/**
	 * 线条数据列表的列表
	 */
	private List<List<Integer>> mDataListArray = new ArrayList<List<Integer>>();
	/**
	 * 最大数据量
	 */
	private int mMaxDataCount = 10;

	
	
	public QBU_LineChartView(Context context) {
		super(context);
		// Still called with null attrs so the per-line color and data lists get created; onDraw
		// and the per-line setters index into them by line.
		getLineChartViewAttributeSet(context , null);
	}

	public QBU_LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getLineChartViewAttributeSet(context , attrs);
	}

	public QBU_LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		getLineChartViewAttributeSet(context , attrs);
	}

	@TargetApi(21)
	public QBU_LineChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		getLineChartViewAttributeSet(context , attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The capacity is ceil(width / interval) + 1 so a full width of segments fits, and it only
		// grows: width 1080 with interval 40 gives 27 + 1 = 28, while a narrower view keeps the
		// older, larger value.
		mWidth = w;
		mHeight = h;
		if(mWidth > 0 && mHeight > 0) {
			mMaxDataCount = (int) Math.max(mMaxDataCount, 
					Math.ceil((float)mWidth/(float)mDotInterval) + 1 );
			postInvalidate();
		}
		
	}

	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		
		
		//圖案Margin實際上是由等幾等分決定 DefineDivideCount 切割圖案上下Margin
		int DefineDivideCount = mVCenterOnTopBottom ? mDivideCount : mDivideCount-1 ;
		// The leftover pixels of the integer band height are split between top and bottom. With
		// height 403 and 4 bands, 403 % 4 = 3, so the margin is 1. With the option on and 5 bands,
		// the margin is 1 plus half a band: 1 + 80 / 2 = 41.
		int MarginSpace = mHeight % DefineDivideCount / 2
				+ (mVCenterOnTopBottom ? ( mHeight / DefineDivideCount / 2) : 0);

		// ///////////////////////////////////////////////////////////////////////////////////////////

		Paint mPaint = new Paint();
		// ///////////////////////////////////////////////////////////////////////////////////////////
		
		//繪製背景圖
		mPaint.setColor(mChartBackgroundColor);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, MarginSpace, mWidth, mHeight - MarginSpace, mPaint);
		
		
		//繪製上下屬性
		if(mDrawTopBottomLine) {
			// The top and bottom lines use half the divider width, rounded up. Their y offsets
			// pull the stroke inward so it stays inside the background rectangle.
			int lineWide = (int) Math.ceil(mDividerPixel/2f);
			mPaint.setStrokeWidth(lineWide);
			mPaint.setColor(mDividerColor);
			canvas.drawLine(0, MarginSpace+(int)Math.floor(lineWide/2f), mWidth, MarginSpace+(int)Math.floor(lineWide/2f), mPaint);
			canvas.drawLine(0, mHeight- MarginSpace-(int)Math.ceil(lineWide/2f), mWidth, mHeight- MarginSpace-(int)Math.ceil(lineWide/2f), mPaint);
 		}
		
		// 分隔線繪製 ///////////////////////////////////////////////////////////////////////////////
		if(mDrawDividerLine) {
			int currentVBase = 0;
			mPaint.setStrokeWidth(mDividerPixel);
			mPaint.setColor(mDividerColor);
			// The first divider sits one band above the bottom margin, and each later one is a
			// further band higher. With height 400, margin 0 and 4 bands, lines are drawn at 300,
			// 200 and 100.
			currentVBase = (mHeight) / DefineDivideCount;
			// 繪製分隔線 最上與最下 之間
			currentVBase = mHeight - MarginSpace - currentVBase;
			for (int i = 0; i < mDivideCount - 2; i++) {
				canvas.drawLine(0, currentVBase, mWidth, currentVBase, mPaint);
				currentVBase -= (mHeight) / DefineDivideCount;
			}
		}
		
		
		// Pixels per data unit over the band. For example, height 400, margin 0 and a range of 0
		// to 100 give 4 px per unit; setMaxMinValue refuses an empty range, so this divisor stays
		// non-zero.
		float oneDataChangeToY = (float)(mHeight - MarginSpace - MarginSpace)/(float)(mMaxValue - mMinValue);
		
		int addValue = (int)Math.ceil((float)mLinePixel/2f);
		
		
		// MaxYPoint and MinYPoint are inset by half the line width so a thick stroke at the
		// extreme values stays inside the band. With width 3 they are margin + 1 and height −
		// margin − 2.
		int MaxYPoint = MarginSpace + (int)Math.floor((float)mLinePixel/2f);
		int MinYPoint = mHeight - MarginSpace - (int)Math.ceil((float)mLinePixel/2f);
		
		// 資料相對於最小值的範圍
		int valueRange = mMaxValue - mMinValue;
		
		mPaint.setStrokeWidth(mLinePixel);
		//繪製折現圖   ///////////////////////////////////////////////////////////////////////
		for(int index = 0 ; index < mLineCount ; index ++) {
			
				// Drawing starts at the left or right edge and steps one interval toward the other
				// side. Index 0, the newest sample, is therefore at the starting edge.
				int inx =  0  + (mLeftToRight ? 0 : mWidth) ;
				int nextX = inx + (mLeftToRight ? mDotInterval : -mDotInterval);

				// Relies on both lists holding mLineCount entries, which the attribute setup and
				// setLineCount maintain.
				mPaint.setColor(mLineColorList.get(index));
				List<Integer> datalist = mDataListArray.get(index);
				
				// Each pass draws the segment from sample i−1 to sample i, so a line with fewer
				// than two samples draws nothing.
				for(int i = 1 ;  i < mMaxDataCount && i < datalist.size() ; i++ ) {
					int beforY = datalist.get(i-1) - mMinValue;
					// Exact max maps to MaxYPoint and exact min maps to MinYPoint. Other values go
					// to ceil(MinY − v × scale) + half the line width, floored at MaxYPoint. With
					// MinY 398, scale 4 and width 3, the value 50 maps to 398 − 200 + 2 = 200.
					beforY  = beforY == valueRange ? MaxYPoint : (beforY == 0 ? MinYPoint : (int)Math.max(
							MaxYPoint,
							Math.ceil(MinYPoint - beforY * oneDataChangeToY)
									+ addValue));

					int now = datalist.get(i) - mMinValue;
					int nowY = now == valueRange ? MaxYPoint : (now == 0 ? MinYPoint : (int)Math.max(
							MaxYPoint,
							Math.ceil(MinYPoint - now * oneDataChangeToY)
									+ addValue)) ;
					canvas.drawLine(inx, beforY, nextX, nowY, mPaint);
					
					inx  = nextX ;
					nextX += mLeftToRight ? mDotInterval : -mDotInterval ;
				}
			
			
		}
		

		
	}
	
	
	private void getLineChartViewAttributeSet (Context context, AttributeSet attrs ) {
		int totalLineColor = DEFAULT_COLOR_LINE;
		
		if(context != null && attrs != null) {
			// Reads values from attrs and the theme only, with no default style, so defStyleAttr
			// passed to a constructor does not feed these fields.
			TypedArray a = context.getTheme().obtainStyledAttributes(
					attrs, R.styleable.LineChartView, 0, 0);
			try {
				mLeftToRight = a.getBoolean(R.styleable.LineChartView_chartLeftToRight, DEFULT_LEFT_TO_RIGHT);
				mVCenterOnTopBottom = a.getBoolean(R.styleable.LineChartView_chartVCenterOnTopBottom, DEFAULT_VCENTER_ON_TOP_BOTTOM);
				mDrawDividerLine = a.getBoolean(R.styleable.LineChartView_chartDrawDividerLine, DEFAULT_DRAW_DIVIDER_LINE);
				mDrawTopBottomLine = a.getBoolean(R.styleable.LineChartView_chartDrawDividerLine, DEFAULT_DRAW_TOP_BOTTOM_LINE);
				mChartBackgroundColor = a.getColor(R.styleable.LineChartView_chartBackgroundColor, DEFAULT_COLOR_CHART_BACKGROUND);
				mDividerColor = a.getColor(R.styleable.LineChartView_chartDividerColor, DEFAULT_COLOR_DIVIDER);
				mDividerPixel = a.getInteger(R.styleable.LineChartView_chartDividerPixel, DEFAULT_DIVIDER_PIXEL);
				mDividerPixel = mDividerPixel <= 0 ? DEFAULT_DIVIDER_PIXEL : mDividerPixel ;
				totalLineColor = a.getColor(R.styleable.LineChartView_chartLineColor, DEFAULT_COLOR_LINE);
				mDotInterval = (int)a.getDimension(R.styleable.LineChartView_chartDotInterval, DEFAULT_DOT_INTERVAL);
				mDotInterval = mDotInterval <= 0 ? DEFAULT_DOT_INTERVAL : mDotInterval ;
				mDivideCount = a.getInteger(R.styleable.LineChartView_chartDivideCount, DEFAULT_DIVIDE_COUNT);
				// Counts of 3 or less are replaced with the default of 5.
				mDivideCount = mDivideCount <= 3 ? DEFAULT_DIVIDE_COUNT : mDivideCount;
				mLinePixel = a.getInteger(R.styleable.LineChartView_chartLinePixel, DEFAULT_LINE_PIXEL);
				mLinePixel = mLinePixel <= 0 ? DEFAULT_LINE_PIXEL : mLinePixel ;
				mMaxValue = a.getInteger(R.styleable.LineChartView_chartMaxValue, DEFAULT_MAX_VALUE);
				mMaxValue = mMaxValue <= 0 ? DEFAULT_MAX_VALUE : mMaxValue;
				mMinValue = a.getInteger(R.styleable.LineChartView_chartMinValue, DEFAULT_MIN_VALUE);
				// A negative minimum resets to 0. If the minimum then reaches the maximum, the
				// maximum becomes min + 100: for example, min 150 and max 100 give max 250.
				mMinValue = mMinValue < 0 ? DEFAULT_MIN_VALUE : mMinValue;
				mMaxValue = mMinValue >= mMaxValue ? mMinValue+DEFAULT_MAX_VALUE : mMaxValue;
				mLineCount = a.getInteger(R.styleable.LineChartView_chartLineCount, DEFAULT_LINE_COUNT);
				mLineCount = mLineCount <= 0 ? DEFAULT_LINE_COUNT : mLineCount ;
				mDrawLineOnOneData = a.getBoolean(R.styleable.LineChartView_chartDrawLineOnOneData, DEFAULT_DRAW_LINE_ON_ONE_DATA);
			} finally {
				// Recycled in finally so the TypedArray is returned even if reading an attribute
				// throws.
				a.recycle();
			}
		}
		



		// Every line starts with the single attribute line color and an empty data list. The lists
		// are empty beforehand, so this builds them to exactly mLineCount entries.
		for (int index = 0; index < mLineCount; index++) {
			mLineColorList.add(totalLineColor);
			mDataListArray.add(new ArrayList<Integer>());
		}
		
		
		
	}
	
	
	
	
	/*******************************************************************
	 * Properties
	 ********************************************************************/
	
	public boolean isLeftToRight() {
		return mLeftToRight;
	}
	public void setLeftToRight(boolean leftToRight) {
		mLeftToRight = leftToRight;
		// postInvalidate only schedules a redraw and can be called from a non-UI thread, as the
		// data feeders may do.
		postInvalidate();
	}
	public boolean isDrawDividerLine() {
		return mDrawDividerLine;
	}
	public void setDrawDividerLine(boolean drawDividerLine) {
		mDrawDividerLine = drawDividerLine;
		postInvalidate();
	}
	public int getChartBackgroundColor() {
		return mChartBackgroundColor;
	}
	public void setChartBackgroundColor(int chartBackgroundColor) {
		this.mChartBackgroundColor = chartBackgroundColor;
		postInvalidate();
	}
	public int getDividerColor() {
		return mDividerColor;
	}
	public void setDividerColor(int dividerColor) {
		this.mDividerColor = dividerColor;
		postInvalidate();
	}
	public int getDividerPixel() {
		return mDividerPixel;
	}
	public void setDividerPixel(int dividerPixel) {
		this.mDividerPixel = dividerPixel;
		postInvalidate();
	}
	public int getLineColor() {
		return getLineColor(0);
	}
	public int getLineColor(int order) {
		// An out-of-range order returns the default green instead of throwing.
		if(order < 0 || order >= mLineCount) {
			return DEFAULT_COLOR_LINE;
		}else {
			return mLineColorList.get(order);
		}
	}
	public void setLineColor(int lineColor) {
		setLineColor(0,lineColor);
	}
	public void setLineColor(int order, int lineColor) {
		if(order < 0 || order >= mLineCount) {
			return;
		}else {
			mLineColorList.set(order, lineColor);
			postInvalidate();
		}
	}
	public int getDotInterval() {
		return mDotInterval;
	}
	public void setDotInterval(int dotInterval) {
		// Non-positive intervals are ignored. The capacity is recomputed only once the width is
		// known, and it never shrinks.
		if(dotInterval <= 0) {
			return;
		}
		this.mDotInterval = dotInterval;
		if(mWidth > 0) {
			mMaxDataCount = (int) Math.max(mMaxDataCount,
					Math.ceil((float)mWidth/(float)mDotInterval) + 1 );
		}
		postInvalidate();
	}
	public int getDivideCount() {
		return mDivideCount;
	}
	public void setDivideCount(int divideCount) {
		// Rejects counts that would make the band count zero; with the option off, a count of 1
		// would give 0 bands and a division by zero in onDraw.
		if(divideCount <= (mVCenterOnTopBottom ? 0 : 1)) {
			return;
		}
		this.mDivideCount = divideCount;
		postInvalidate();
	}
	public int getLinePixel() {
		return mLinePixel;
	}
	public void setLinePixel(int linePixel) {
		this.mLinePixel = linePixel;
		postInvalidate();
	}
	public int getMaxValue() {
		return mMaxValue;
	}
	public int getMinValue() {
		return mMinValue;
	}
	public void setMaxMinValue(int maxValue,int minValue) {
		// Keeps max − min positive so the scale in onDraw has a non-zero divisor.
		if(maxValue <= minValue) {
			return ;
		}
		mMaxValue = maxValue;
		mMinValue = minValue;
		postInvalidate();
	}
	public int getLineCount() {
		return mLineCount;
	}
	public void setLineCount(int lineCount) {
		if(lineCount > 0 && lineCount != this.mLineCount) {
			if(lineCount < this.mLineCount) {
				for (int index = this.mLineCount-1 ; index >= lineCount; index--) {
					mLineColorList.remove(index);
					mDataListArray.remove(index);
				}
			}else {
				Integer defineColor = mLineColorList.get(0);
				for(int i=this.mLineCount ;i <lineCount ;i++ ) {
					mLineColorList.add(i, new Integer(defineColor));
					mDataListArray.add(i, new ArrayList<Integer>());
				}
			}
			// Updated only after both lists are resized, since the range checks in other methods
			// read this count.
			this.mLineCount = lineCount;
			postInvalidate();
		}
	}
	public void removeAllData() {
		// Empties each line's samples but keeps the lists, so the color and data lists stay
		// parallel.
		for (int index = 0; index < mLineCount; index++) {
			List<Integer> datalist = mDataListArray.get(index);
			if(datalist != null) {
				datalist.clear();
			}
		}
		
		postInvalidate();
	}
	public void removeAllData(int order) {
		if(order < 0 || order >= mLineCount) {
			return;
		}else {
			List<Integer> datalist = mDataListArray.get(order);
			if(datalist == null) {
				return;
			}
			datalist.clear();
			postInvalidate();
		}
	}
	public void addDataValue(int data) {
		addDataValue(0 , data);
	}
	public void addDataValue(int order, int data) {
		if(order < 0 || order >= mLineCount) {
			return;
		}else {
			List<Integer> datalist = mDataListArray.get(order);
			if(datalist == null) {
				return;
			}
			// The newest sample goes to the front. Samples past the capacity are dropped from the
			// tail: with capacity 28, a 29th insert removes index 28.
			datalist.add(0, data);
			
			for(int i=datalist.size()-1;i >= mMaxDataCount;i--) {
				datalist.remove(i);
			}
			
			
			// A lone sample is duplicated so onDraw, which needs two samples per segment, draws
			// one flat segment. The duplicate stays in the list when later samples arrive.
			if(mDrawLineOnOneData ) {
				if(datalist.size() == 1 && mMaxDataCount >= 1 ) {
					datalist.add(0, datalist.get(0));
				}
			}
			
			postInvalidate();
		}
	}

	/**
	 * Current per-line sample capacity, which only grows as the width or dot interval changes.
	 */
	public int getmMaxDataCount() {
		return mMaxDataCount;
	}
	
	
	
}
