/*
 * Produces a thumbnail bitmap for a local file URI. It tries four sources in turn and stops at the
 * first that yields a bitmap: the loader's own decoding of the file, the media store's stored
 * video thumbnail, a freshly extracted video frame, and the file's embedded picture. Each stage
 * logs and passes over its failures, so the result is null when every stage fails. A static helper
 * also overlays one bitmap on another and scales the result to the decoding target size.
 */
package com.zendavel.qsyncpro.common.component;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

public final class LocalUriThumbnailDecoder extends BaseImageDecoder {

    /**
     * Set only by the two-argument constructor; the one-argument form leaves it null, yet every
     * stage of decode reads it.
     */
    private Context context;

    public LocalUriThumbnailDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    public LocalUriThumbnailDecoder(boolean loggingEnabled, Context context) {
        this(loggingEnabled);
        this.context = context;
    }

    /**
     * decode local file thumbnail from Uri<br />
     * Thumbnail Order: decode the file itself -> get Video Provider thumbnail
     * -> create video thumbnail -> get embedded picture
     */
    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {

        Bitmap bitmap = null;
        // Records whether the file was found on the first pass. Only the embedded-picture stage
        // depends on it; the two video stages run either way.
        boolean exist = false;
        try {
            String uri = imageDecodingInfo.getImageUri();
            // Decode the file directly if it exists
            String path = Uri.parse(uri).getPath();
            QCL_File file = new QCL_File(context, path);
            if (file.exists()) {
                exist = true;
                bitmap = super.decode(imageDecodingInfo);
            }
        } catch (SocketTimeoutException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        }
        // Video Provider thumbnail
        String path = imageDecodingInfo.getImageUri().replace("file://", "");
        if (bitmap == null) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.MediaColumns._ID }, "_data=? ", new String[] { path }, null);
                // Stays -1 when the cursor is null or empty, and then the stored-thumbnail lookup
                // is skipped.
                int id = -1;
                if (c != null && c.moveToFirst()) {
                    id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                }

                if (id > -1) {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND,
                            null);
                }

            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // static utility class to create a thumbnail for a video file.
        if (bitmap == null) {
            try {
                // Extracts a frame from the stripped path directly, which covers videos that have
                // no media store row.
                bitmap = android.media.ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

        // bitmap==null, do embedded art by MediaMetadataRetriever.
        if (bitmap == null && exist) {
            try {
                Uri u = QCL_Uri.fromFile(new File(path), context, null);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                BitmapFactory.Options options = new BitmapFactory.Options();
                try {
                    // A data-source failure is swallowed here. getEmbeddedPicture still runs, and
                    // anything it throws is caught by the outer handlers, which return the
                    // still-null bitmap.
                    retriever.setDataSource(context, u);
                } catch (Exception ex) {
                    // Assume this is a corrupt video file
                }
                byte[] data;
                try {
                    data = retriever.getEmbeddedPicture();
                } finally {
                    retriever.release();
                }
                if (data != null) {
                    // The embedded picture is decoded at its stored size. When data is null the
                    // method falls through and returns null.
                    return BitmapFactory.decodeByteArray(data, 0, data.length, options);
                }
            } catch (IllegalArgumentException e) {
                DebugLog.log(e);
                return bitmap;
            } catch (Exception e) {
                DebugLog.log(e);
                return bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Draws bitmapUp, stretched to bitmapBottom's size, over bitmapBottom in a new bitmap with the
     * bottom's config, then scales the composite to the target size. For example, a 200x200 bottom
     * and a 50x50 overlay give a 200x200 composite that is then rescaled. Any exception, including
     * one from a null input, is logged and yields null.
     */
    public static Bitmap bitmapOverlay(Bitmap bitmapBottom, Bitmap bitmapUp, ImageDecodingInfo imageDecodingInfo) {
        Bitmap resultBitmap;
        try {
            resultBitmap = Bitmap.createBitmap(bitmapBottom.getWidth(), bitmapBottom.getHeight(), bitmapBottom.getConfig());
            bitmapUp = Bitmap.createScaledBitmap(bitmapUp, bitmapBottom.getWidth(), bitmapBottom.getHeight(), false);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(bitmapBottom, 0, 0, null);
            canvas.drawBitmap(bitmapUp, 0, 0, null);
            bitmapUp.recycle();
            resultBitmap = Bitmap.createScaledBitmap(resultBitmap, imageDecodingInfo.getTargetSize().getWidth(), imageDecodingInfo.getTargetSize().getHeight(), false);
        } catch (Exception e) {
            DebugLog.log(e);
            resultBitmap = null;
        }
        return resultBitmap;
    }
}
