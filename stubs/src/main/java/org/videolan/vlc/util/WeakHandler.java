// Stand-in for org.videolan.vlc.util.WeakHandler of the VLC app (which no served package
// provides): a Handler that holds its owner weakly, so that a pending message keeps no screen
// alive.
package org.videolan.vlc.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        mOwner = new WeakReference<>(owner);
    }

    public T getOwner() {
        return mOwner.get();
    }
}
