/*
 * Lets its rows be swiped open and shut. A QBU_SwipeViewParentTouchListener gets both the list's
 * touches and its scroll events.
 */
package com.lanmetro.base.ui.widget.swipeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose QBU_SwipeView rows open and close with a horizontal swipe.
 */
public class QBU_SwipeListView extends ListView {
    public QBU_SwipeListView(Context context) {
        this(context, null);
    }

    public QBU_SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same listener instance is set as touch listener and also supplies the scroll
        // listener.
        QBU_SwipeViewParentTouchListener touchListener = new QBU_SwipeViewParentTouchListener(context, this);
        setOnTouchListener(touchListener);
        setOnScrollListener(touchListener.makeListViewScrollListener());
    }

    /**
     * This lets the list intercept touches again after a row swipe had claimed them.
     */
    public void resetScrolling() {
        requestDisallowInterceptTouchEvent(false);
    }
}
