package com.lanmetro.base.ui.widget.swipeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose QBU_SwipeView rows open and close with a horizontal swipe.
 */
public class QBU_SwipeListView extends ListView {
    private QBU_SwipeViewParentTouchListener mTouchListener;

    public QBU_SwipeListView(Context context) {
        this(context, null);
    }

    public QBU_SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchListener = new QBU_SwipeViewParentTouchListener(context, this);
        setOnTouchListener(mTouchListener);
        setOnScrollListener(mTouchListener.makeListViewScrollListener());
    }

    public void setSwipeViewListener(QBU_SwipeViewListener listener) {
        mTouchListener.setSwipeViewListener(listener);
    }

    public void resetScrolling() {
        requestDisallowInterceptTouchEvent(false);
    }
}
