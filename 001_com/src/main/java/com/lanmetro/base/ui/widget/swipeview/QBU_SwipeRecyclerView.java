package com.lanmetro.base.ui.widget.swipeview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose QBU_SwipeView rows open and close with a horizontal swipe; scrolling the
 * list closes any open row.
 */
public class QBU_SwipeRecyclerView extends RecyclerView {
    public QBU_SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public QBU_SwipeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QBU_SwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        QBU_SwipeViewParentTouchListener touchListener = new QBU_SwipeViewParentTouchListener(context, this);
        setOnTouchListener(touchListener);
        addOnScrollListener(touchListener.makeRecyclerViewScrollListener());
    }

    /**
     * Called when a row's swipe animation is over: the list may take touches for scrolling again.
     */
    public void resetScrolling() {
        requestDisallowInterceptTouchEvent(false);
    }
}
