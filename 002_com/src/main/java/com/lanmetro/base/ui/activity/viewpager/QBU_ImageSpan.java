/*
 * Draws an ImageSpan's drawable centred between the line's top and bottom when the alignment is
 * ALIGN_CENTER, and leaves every other alignment to ImageSpan's own drawing.
 */
package com.lanmetro.base.ui.activity.viewpager;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

/**
 * An icon in a line of text; with ALIGN_CENTER it sits in the middle of the text's height.
 */
public class QBU_ImageSpan extends ImageSpan {

    public QBU_ImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (mVerticalAlignment != DynamicDrawableSpan.ALIGN_CENTER) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }
        Drawable drawable = getDrawable();
        // save and restore bracket the translate, so later drawing on the same canvas is not
        // shifted.
        canvas.save();
        // The free height in the line is split evenly above and below. With top 0, bottom 40 and a
        // drawable 20 pixels high, transY = 0 + (40 - 20) / 2 = 10.
        float transY = top + ((bottom - top) - drawable.getBounds().height()) / 2f;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
