// Stands in for the tutorial-overlay library's view target with an offset (from the modified
// library build the program uses, which no registry serves): the centre of a view on screen,
// moved by a given x and y.
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;
import android.view.View;

public class ViewTargetWithShift implements Target {
    private final View mView;
    private final int mShiftX;
    private final int mShiftY;

    public ViewTargetWithShift(View view, int shiftX, int shiftY) {
        mView = view;
        mShiftX = shiftX;
        mShiftY = shiftY;
    }

    @Override
    public Point getPoint() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        return new Point(location[0] + mView.getWidth() / 2 + mShiftX, location[1] + mView.getHeight() / 2 + mShiftY);
    }
}
