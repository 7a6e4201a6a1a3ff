package com.lanmetro.base.ui.widget.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid that never scrolls by itself: it lays out all of its rows, so that it can sit inside
 * a scrolling page and take the height of all its items.
 */
public class QBU_FullyGridLayoutManager extends GridLayoutManager {

    public QBU_FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
