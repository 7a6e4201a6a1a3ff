// Stand-in for org.videolan.libvlc.LibVLC, the native VLC engine of the LibVLC Android library,
// which no served package provides and which is not rebuilt here: it only holds the options it
// is made with. Players made from it (MediaPlayer) decode nothing.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final Context mContext;
    private final List<String> mOptions;
    private boolean mReleased = false;

    public LibVLC(Context context, List<String> options) {
        mContext = context != null ? context.getApplicationContext() : null;
        mOptions = options != null ? new ArrayList<>(options) : new ArrayList<String>();
    }

    /**
     * @return whether the engine was set to decode with the hardware ("--codec=mediacodec..."
     * among its options)
     */
    public boolean getHareWareAccelerated() {
        for (String option : mOptions) {
            if (option.startsWith("--codec=") && option.contains("mediacodec"))
                return true;
        }
        return false;
    }

    public boolean isReleased() {
        return mReleased;
    }

    public void release() {
        mReleased = true;
    }
}
