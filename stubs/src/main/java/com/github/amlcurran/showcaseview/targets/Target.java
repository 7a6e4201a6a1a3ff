// Stands in for the tutorial-overlay library's target type (the program uses a modified build of
// the library that no registry serves): the screen point that the overlay points at.
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;

public interface Target {
    Point getPoint();
}
