package com.lanmetro.common.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Pictures read at the size they are shown at. */
public class QCL_PhotoUtil {
    /** The picture at path, scaled down by a power of two to at least width x height; null when unreadable. */
    public static Bitmap decodeImageBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
