package com.lanmetro.base.ui.widget.imageprocess;

/**
 * Extra setting handed to QBU_ThumbnailDecoderV2 through the image loader: whether to take the
 * system's media thumbnail, of which source (0: images, 1: videos) and size (0: mini, else
 * micro).
 */
public class QBU_ImageLoadExtraSetting {
    public boolean useMediaStoreThumbnail = false;
    public int sourceType = 0;
    public int thumbSize = 0;

    public QBU_ImageLoadExtraSetting(boolean useMediaStoreThumbnail, int sourceType, int thumbSize) {
        this.useMediaStoreThumbnail = useMediaStoreThumbnail;
        this.sourceType = sourceType;
        this.thumbSize = thumbSize;
    }
}
