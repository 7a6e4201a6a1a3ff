/*
 * Lays out RecyclerView children in a single row or column where each child gets an equal share of
 * the main axis, and smooth scrolls a chosen item to the center. Both measure overrides give
 * getChildMeasureSpec a cell size from getGridSize as the parent size. getGridSize divides the
 * width (horizontal) or the height (vertical) by mItemsPerRow, and getChildWidth and
 * getChildHeight pick, for each axis, either that cell size or the full size.
 * smoothScrollToPosition starts a CenterSmoothScroller.
 */
package com.lanmetro.base.ui.widget.recycleview.LayoutManager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class EqualDivideILinearLayoutManager extends LinearLayoutManager {
    /**
     * Number of equal cells the main axis is split into; it is a divisor in getGridSize, so
     * updateItemNumber(0) makes the next measure throw ArithmeticException.
     */
    private int mItemsPerRow = 5;
    /**
     * When true the cross axis also gets the cell size, so each child is square; otherwise the
     * child gets the full cross-axis length.
     */
    private boolean squareItem = false;
    public EqualDivideILinearLayoutManager(Context context) {
        super(context);
    }

    public EqualDivideILinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public EqualDivideILinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setSquareItem(boolean square) {
        this.squareItem = square;
    }
    /**
     * requestLayout makes the children measure again against the new cell size.
     */
    public void updateItemNumber(int n) {
        mItemsPerRow = n;
        requestLayout();
    }

    // As HORIZONTAL orientation, same with vertical, no scroll, child's width should be the space it can use, then need to divide by row number, thus override the function and squeeze the child's width
    public void measureChild (View child, int widthUsed, int heightUsed) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)child.getLayoutParams();

        // With the cell size as parent size, a MATCH_PARENT child is measured against that cell
        // minus padding and used space, not against the whole RecyclerView.
        final int widthSpec = getChildMeasureSpec(getChildWidth(), getWidthMode(), getPaddingLeft() + getPaddingRight() + widthUsed, lp.width, canScrollHorizontally());
        final int heightSpec = getChildMeasureSpec(getChildHeight(), getHeightMode(), getPaddingTop() + getPaddingBottom() + heightUsed, lp.height, canScrollVertically());
        child.measure(widthSpec, heightSpec);
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        // The super call measures with the default specs; the measure below runs after it and sets
        // the size the child keeps.
        super.measureChildWithMargins(child, widthUsed, heightUsed);
        // As HORIZONTAL orientation, same with vertical, no scroll, child's width should be the space it can use, then need to divide by row number, thus override the function and squeeze the child's width
            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        // Margins are subtracted too, so a child with 10px left and right margins in a 200px cell
        // gets at most 180px.
        final int widthSpec = getChildMeasureSpec(getChildWidth(), getWidthMode(), getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width, canScrollHorizontally());
        final int heightSpec = getChildMeasureSpec(getChildHeight(), getHeightMode(), getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height, canScrollVertically());

            child.measure(widthSpec, heightSpec);
    }

    private int getChildWidth(){
        int width;
        // Example: width 1000, five items, horizontal gives a 200px child width; vertical gives
        // 200 only with squareItem, otherwise 1000.
        if( getOrientation() == RecyclerView.HORIZONTAL ) width = getGridSize();
        else
            if( squareItem)   width = getGridSize();
            else              width = getWidth();
        return width;
    }
    private int getChildHeight(){
        int height;
        if( getOrientation() == RecyclerView.VERTICAL )   height = getGridSize();
        else
            if( squareItem)   height = getGridSize();
            else              height = getHeight();
        return height;
    }
    /**
     * Integer division drops the remainder: a width of 1003 split five ways gives 200px cells and
     * leaves 3px uncovered.
     */
    private int getGridSize() {
        int size;
        switch (getOrientation()) {
            case RecyclerView.HORIZONTAL:
                size = getWidth() / mItemsPerRow; break;
            case RecyclerView.VERTICAL:
                size = getHeight() / mItemsPerRow; break;
            default:
                size = getWidth();
                break;
        }
        return size;
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the distance from the view's center to the box's center, ignoring
            // snapPreference. Example: box 0..1000 (center 500) and view 1200..1400 (center 1300)
            // give -800, which brings the view to the center.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel scale inversely with density; at 320 dpi each pixel takes
            // about 0.23 ms.
            return 75f / displayMetrics.densityDpi;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
