package com.lanmetro.base.ui.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A divider between list rows, drawn with the theme's divider or with the given drawable.
 */
public class QBU_DividerItemDecoration extends DividerItemDecoration {

    public QBU_DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    public QBU_DividerItemDecoration(Context context, int orientation, int dividerResId) {
        super(context, orientation);
        Drawable divider = ContextCompat.getDrawable(context, dividerResId);
        if (divider != null) {
            setDrawable(divider);
        }
    }
}
