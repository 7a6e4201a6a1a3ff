// Stands in for the tutorial-overlay library's empty listener (the program uses a modified build
// of the library that no registry serves): override only the events needed.
package com.github.amlcurran.showcaseview;

import android.view.MotionEvent;

public class SimpleShowcaseEventListener implements OnShowcaseEventListener {
    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
    }
}
