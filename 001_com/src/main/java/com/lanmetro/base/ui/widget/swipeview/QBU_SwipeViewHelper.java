/*
 * Closes, with animation, every opened swipe item among the visible children of a RecyclerView
 * with a linear or grid layout manager, or of a ListView or GridView. Each visible adapter
 * position is turned into a child index by subtracting the first visible position.
 * smoothCloseSwipeView is called on each such child that is a QBU_SwipeView and reports itself
 * opened. Any exception is printed and swallowed, so the call never throws.
 */
package com.lanmetro.base.ui.widget.swipeview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class QBU_SwipeViewHelper {
    /**
     * close all opened swipe view
     *
     * @param view the listview/gridview/recyclerview
     */
    public static void closeAllSwipeView(ViewGroup view) {
        if (view == null)
            return;
        try {
            //it is a recyclerview
            if (view instanceof RecyclerView) {
                RecyclerView.LayoutManager layoutManager = ((RecyclerView) view).getLayoutManager();
                // A staggered grid returns at once and closes nothing.
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    //not support now
                    return;
                }
                // With no children laid out, there is nothing to close.
                if (layoutManager.getChildCount() == 0)
                    return;
                View childView = null;
                QBU_SwipeView qbuSwipeView = null;
                if (layoutManager instanceof LinearLayoutManager) {
                    // Both calls return RecyclerView.NO_POSITION (-1) when no item is visible. The
                    // loop then runs once, with index -1 mapping to child 0.
                    int firstVisibleIndex = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    int lastVisibleIndex = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                        // The child index is the offset from the first visible position. For
                        // example, positions 5 to 8 map to children 0 to 3.
                        childView = ((LinearLayoutManager) layoutManager).getChildAt(index - firstVisibleIndex);
                        // The null check covers position ranges longer than the child list, where
                        // getChildAt returns null.
                        if (childView != null && childView instanceof QBU_SwipeView && ((QBU_SwipeView) childView).isSwipeViewOpened()) {
                            qbuSwipeView = (QBU_SwipeView) childView;
                            qbuSwipeView.smoothCloseSwipeView(null);
                        }
                    }
                } else if (layoutManager instanceof GridLayoutManager) {
                    int firstVisibleIndex = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    int lastVisibleIndex = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                        childView = ((GridLayoutManager) layoutManager).getChildAt(index - firstVisibleIndex);
                        if (childView != null && childView instanceof QBU_SwipeView && ((QBU_SwipeView) childView).isSwipeViewOpened()) {
                            qbuSwipeView = (QBU_SwipeView) childView;
                            qbuSwipeView.smoothCloseSwipeView(null);
                        }
                    }
                }
            }
            // it is listview or gridview
            else if (view instanceof AbsListView) {
                // Returns before reading positions when the list has no children.
                if (view.getChildCount() == 0)
                    return;
                View childView = null;
                QBU_SwipeView qbuSwipeView = null;
                // getFirstVisiblePosition is the position of child 0, so the same offset mapping
                // applies as in the RecyclerView branch.
                int firstVisibleIndex = ((AbsListView) view).getFirstVisiblePosition();
                int lastVisibleIndex = ((AbsListView) view).getLastVisiblePosition();

                for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                    childView = ((AbsListView) view).getChildAt(index - firstVisibleIndex);
                    if (childView != null && childView instanceof QBU_SwipeView && ((QBU_SwipeView) childView).isSwipeViewOpened()) {
                        qbuSwipeView = (QBU_SwipeView) childView;
                        qbuSwipeView.smoothCloseSwipeView(null);
                    }
                }
            }
        } catch (Exception e) {
            // An exception partway through the loop stops it, so items after that point stay open.
            e.printStackTrace();
        }
    }
}
