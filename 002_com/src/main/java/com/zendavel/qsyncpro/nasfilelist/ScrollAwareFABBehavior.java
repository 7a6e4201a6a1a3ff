/*
 * Lets a floating action button's CoordinatorLayout behavior receive vertical nested scroll
 * events. Each scroll is passed unchanged to the material base behavior.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior
{
    /**
     * CoordinatorLayout needs this two-argument constructor to create the behavior when a layout
     * names it in XML.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes)
    {
        // Accepts only when the axes mask is exactly vertical. Any other mask, including vertical
        // combined with horizontal, is left to the base class. Returning true is what makes
        // CoordinatorLayout send the later onNestedScroll calls for this gesture.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

}
