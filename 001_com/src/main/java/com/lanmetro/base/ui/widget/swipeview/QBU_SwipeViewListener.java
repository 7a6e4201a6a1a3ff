package com.lanmetro.base.ui.widget.swipeview;

/**
 * Told when a swipe row has opened (1: its left view shows, 2: its right view shows) or closed.
 */
public interface QBU_SwipeViewListener {
    void onSwipeViewOpened(QBU_SwipeView swipeView, int openedType);

    void onSwipeViewClosed(QBU_SwipeView swipeView);
}
