// Stands in for the tutorial-overlay library's event listener (the program uses a modified build
// of the library that no registry serves).
package com.github.amlcurran.showcaseview;

import android.view.MotionEvent;

public interface OnShowcaseEventListener {
    void onShowcaseViewHide(ShowcaseView showcaseView);

    void onShowcaseViewDidHide(ShowcaseView showcaseView);

    void onShowcaseViewShow(ShowcaseView showcaseView);

    void onShowcaseViewTouchBlocked(MotionEvent motionEvent);
}
