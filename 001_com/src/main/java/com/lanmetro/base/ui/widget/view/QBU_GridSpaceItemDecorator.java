/*
 * Sets each cell's offsets so every column loses the same width and the gaps between cells are
 * equal. The column is the span index from grid or staggered layout params, or else the position
 * modulo the span count; the dp spacing is turned into pixels on each call.
 */
package com.lanmetro.base.ui.widget.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even spacing (in dp) between the cells of a grid of spanCount columns; with includeEdge the
 * outer edges get the same space.
 */
public class QBU_GridSpaceItemDecorator extends RecyclerView.ItemDecoration {
    private final int mSpanCount;
    private final int mSpacingDp;
    private final boolean mIncludeEdge;

    public QBU_GridSpaceItemDecorator(int spanCount, int spacing, boolean includeEdge) {
        // Keeps the modulo and divisions below away from zero.
        mSpanCount = Math.max(1, spanCount);
        mSpacingDp = spacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position and keeps whatever outRect already holds.
        if (position == RecyclerView.NO_POSITION) return;
        int column = position % mSpanCount;
        Object params = view.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            // Full-span staggered items get no spacing at all.
            if (((StaggeredGridLayoutManager.LayoutParams) params).isFullSpan()) return;
            column = ((StaggeredGridLayoutManager.LayoutParams) params).getSpanIndex();
        } else if (params instanceof GridLayoutManager.LayoutParams) {
            column = ((GridLayoutManager.LayoutParams) params).getSpanIndex();
        }
        int spacing = Math.round(mSpacingDp * view.getResources().getDisplayMetrics().density);
        if (mIncludeEdge) {
            // Example with 30 px and 3 columns: column 0 gets left 30, right 10; column 1 gets 20
            // and 20; column 2 gets 10 and 30; each cell loses 40 px and each gap is 30.
            outRect.left = spacing - column * spacing / mSpanCount;
            outRect.right = (column + 1) * spacing / mSpanCount;
            // Only the first spanCount positions get top space, which assumes they fill the first
            // row.
            if (position < mSpanCount) outRect.top = spacing;
            outRect.bottom = spacing;
        } else {
            // Same example without edges: column 0 gets left 0, right 20; column 1 gets 10 and 10;
            // column 2 gets 20 and 0; each cell loses 20 px and each inner gap is 30.
            outRect.left = column * spacing / mSpanCount;
            outRect.right = spacing - (column + 1) * spacing / mSpanCount;
            if (position >= mSpanCount) outRect.top = spacing;
        }
    }
}
