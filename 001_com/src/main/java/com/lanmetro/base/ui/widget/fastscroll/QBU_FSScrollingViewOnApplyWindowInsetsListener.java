package com.lanmetro.base.ui.widget.fastscroll;

import android.view.View;
import android.view.WindowInsets;

/**
 * Keeps the fast-scroll thumb clear of the system bars of a view laid out behind them.
 */
public class QBU_FSScrollingViewOnApplyWindowInsetsListener implements View.OnApplyWindowInsetsListener {
    private final QBU_FastScroller mFastScroller;

    public QBU_FSScrollingViewOnApplyWindowInsetsListener(View view, QBU_FastScroller fastScroller) {
        mFastScroller = fastScroller;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        if (mFastScroller != null) {
            mFastScroller.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        return insets;
    }
}
