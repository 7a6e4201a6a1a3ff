package com.zendavel.media.util;

import android.content.Context;

public class ViewSizeUtil {
    public static final int SURFACE_BEST_FIT = 0;
    public static final int SURFACE_FIT_HORIZONTAL = 1;
    public static final int SURFACE_FIT_VERTICAL = 2;
    public static final int SURFACE_FILL = 3;

    /**
     * The size of the view that shows the visible part of a video in a window, keeping the
     * video's aspect ratio (its sample aspect ratio sarNum:sarDen included).
     *
     * @param mode SURFACE_BEST_FIT, SURFACE_FIT_HORIZONTAL, SURFACE_FIT_VERTICAL or SURFACE_FILL
     * @return {width, height}; null when a size is unknown
     */
    public static int[] getProperViewSize(Context context, int mode, int windowWidth, int windowHeight,
                                          int videoWidth, int videoHeight, int visibleWidth, int visibleHeight,
                                          int sarNum, int sarDen) {
        if (windowWidth <= 0 || windowHeight <= 0 || videoWidth * videoHeight == 0)
            return null;
        if (visibleWidth <= 0 || visibleHeight <= 0) {
            visibleWidth = videoWidth;
            visibleHeight = videoHeight;
        }
        double videoAspect = (double) visibleWidth / visibleHeight;
        if (sarNum > 0 && sarDen > 0)
            videoAspect = videoAspect * sarNum / sarDen;
        double windowAspect = (double) windowWidth / windowHeight;

        double width = windowWidth;
        double height = windowHeight;
        switch (mode) {
            case SURFACE_FIT_HORIZONTAL:
                height = width / videoAspect;
                break;
            case SURFACE_FIT_VERTICAL:
                width = height * videoAspect;
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_BEST_FIT:
            default:
                if (windowAspect < videoAspect)
                    height = width / videoAspect;
                else
                    width = height * videoAspect;
                break;
        }
        return new int[]{(int) Math.ceil(width), (int) Math.ceil(height)};
    }
}
