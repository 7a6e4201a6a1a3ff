/*
 * Runs on its own thread over a copy of a folder's item list. Each picture file is decoded at
 * THUMBNAIL_SIZE by THUMBNAIL_SIZE through the library's decodeImageBitmap, set as its item's
 * icon, and the item is posted to the given handler so the UI can redraw that row. cancel() sets a
 * volatile flag that run checks before each item and again before each post. A loader stopped that
 * way finishes at most the decode already under way.
 */
package org.talraren.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.lanmetro.common.library.parser.QCL_MimeTypeParser;
import com.lanmetro.common.library.util.QCL_PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the icons of the pictures in a listed folder with small previews, off the UI thread.
 * Each changed item is posted to the handler as FileManagerActivity.MESSAGE_ICON_CHANGED.
 */
public class ThumbnailLoader extends Thread {
    private static final int THUMBNAIL_SIZE = 96;

    private final Context mContext;
    private final File mParentFile;
    private final List<IconifiedText> mItems;
    private final Handler mHandler;
    /**
     * volatile so that a cancel() made on another thread is seen by the loop in run.
     */
    private volatile boolean mCancel = false;

    public ThumbnailLoader(Context context, File parentFile, List<IconifiedText> items, Handler handler) {
        super("ThumbnailLoader");
        mContext = context;
        mParentFile = parentFile;
        // The list is copied so that changes the caller makes to its own list can't disturb the
        // iteration. The IconifiedText items themselves are shared, so the icons set here land on
        // the caller's items.
        mItems = new ArrayList<IconifiedText>(items);
        mHandler = handler;
    }

    public void cancel() {
        mCancel = true;
    }

    @Override
    public void run() {
        for (IconifiedText item : mItems) {
            if (mCancel) {
                return;
            }
            File file = new File(mParentFile, item.getText());
            // Each file's path is built from the parent folder and the item's text. Folders and
            // files the library doesn't see as images keep their icons.
            if (item.isDirectory() || !QCL_MimeTypeParser.isImageFile(file.getPath())) {
                continue;
            }
            Bitmap bitmap = QCL_PhotoUtil.decodeImageBitmap(file.getPath(), THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            // A file that can't be decoded keeps its usual icon and is not posted.
            if (bitmap == null) {
                continue;
            }
            item.setIcon(new BitmapDrawable(mContext.getResources(), bitmap));
            // Checked again after the slow decode, so nothing is posted once cancel() has been
            // called. With a null handler the icon is still set, just not announced.
            if (mHandler != null && !mCancel) {
                Message.obtain(mHandler, FileManagerActivity.MESSAGE_ICON_CHANGED, item).sendToTarget();
            }
        }
    }
}
