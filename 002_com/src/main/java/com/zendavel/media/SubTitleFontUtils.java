package com.zendavel.media;

import android.content.Context;

import java.io.File;

// Picks the font the players draw subtitles with: the first of the system's fonts that covers
// the most scripts (CJK fallback first), found once when the program starts.
public class SubTitleFontUtils {
    private static final String[] CANDIDATE_FONTS = {
            "/system/fonts/NotoSansCJK-Regular.ttc",
            "/system/fonts/DroidSansFallback.ttf",
            "/system/fonts/DroidSansFallbackFull.ttf",
            "/system/fonts/Roboto-Regular.ttf",
            "/system/fonts/DroidSans.ttf",
    };
    private static SubTitleFontUtils sInstance = null;

    private volatile String mFontPath = null;

    private SubTitleFontUtils() {
    }

    public static synchronized SubTitleFontUtils getInstance(Context context) {
        if (sInstance == null)
            sInstance = new SubTitleFontUtils();
        return sInstance;
    }

    public void initialize() {
        if (mFontPath != null)
            return;
        for (String path : CANDIDATE_FONTS) {
            if (new File(path).canRead()) {
                mFontPath = path;
                return;
            }
        }
        mFontPath = "";
    }
}
