/*
 * Lists one directory on a background thread and sends its entries to a Handler, sorted, as
 * icon-and-text items. The constructor takes the directory, handler and filters. sortList(int,
 * int) and setFileSizeInNumeric set sort order and size format, and must be called before start().
 * run() lists the directory and checks the volatile cancel flag before and during the loop. It
 * sorts directories into one list, regular entries into another and the SD card path into a third,
 * then posts them in a single message. clearData() drops the context, handler and mime table once
 * the run ends, so an instance serves one scan.
 */
package org.talraren.filemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.IntDef;

import com.zendavel.qsyncpro.common.naturalSort.NaturalOrderComparator;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.commonType.CommonComparator;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.talraren.filemanager.util.MimeTypes;

public class DirectoryScanner extends Thread {

    private static final String TAG = "OIFM_DirScanner";

    /**
     * Lets callers and lint restrict a sort type to the four codes below; mCompareType starts at
     * SORT_BY_NAME.
     */
    @IntDef({SORT_BY_NAME, SORT_BY_TIME, SORT_BY_SIZE, SORT_BY_TYPE})
    public @interface SortByType
    {
    }
    private static final int SORT_BY_NAME = 0;
    private static final int SORT_BY_TIME = 1;
    private static final int SORT_BY_SIZE = 2;
    private static final int SORT_BY_TYPE = 3;

    /**
     * Direction codes are passed straight to the comparators; mCompareDirection starts at 0, which
     * is SORT_ASC.
     */
    @IntDef({SORT_ASC, SORT_DESC})

    public @interface SortByDirection
    {
    }
    private static final int SORT_ASC = 0;
    private static final int SORT_DESC = 1;

    /**
     * Volatile because another thread sets it to stop a running scan, and run() reads it on the
     * scanner thread.
     */
    public volatile boolean cancel;
    File currentDirectory;
    Context context;
    Handler handler;

    MimeTypes mMimeTypes;
    String mSdCardPath;
    boolean mWriteableOnly;
    boolean mDirectoriesOnly;
    /**
     * When true, sizes are exact byte counts, e.g. "2048", instead of formatted text such as "2
     * KB".
     */
    public boolean mGetFileSizeInNumeric = false;
    int mCompareType = SORT_BY_NAME;
    int mCompareDirection = 0;

    private long operationStartTime;
    /**
     * Progress is reported at most once every 50 entries; see updateProgress.
     */
    private static final int PROGRESS_STEPS = 50;

    /**
     * Static, so every scanner shares one folder icon; each constructor call replaces it, and
     * run() uses it for ordinary directory entries.
     */
    static Drawable mFolderIcon;

    public DirectoryScanner(File currentDirectory, Context context, Handler handler, MimeTypes mMimeTypes, String mSdCardPath, boolean mWriteableOnly, boolean mDirectoriesOnly) {
        // Names the thread so it can be told apart in thread dumps.
        super("Directory Scanner");
        this.currentDirectory = currentDirectory;
        this.context = context;
        this.handler = handler;
        this.mMimeTypes = mMimeTypes;
        this.mSdCardPath = mSdCardPath;
        this.mWriteableOnly = mWriteableOnly;
        this.mDirectoriesOnly = mDirectoriesOnly;
        mFolderIcon = context.getResources().getDrawable(MultiIconUtil.ICON_FOLDER);
    }

    public void setFileSizeInNumeric()
    {
        this.mGetFileSizeInNumeric = true;
    }

    /**
     * Only stores the settings, which run() reads later. Values set before start() are visible to
     * the new thread because Thread.start orders them.
     */
    public void sortList(@SortByType int compareType, @SortByDirection int direction)
    {
        this.mCompareType = compareType;
        this.mCompareDirection = direction;
    }

    /**
     * Called on every exit path of run(). After this the scanner can no longer post messages or
     * look up mime types or icons.
     */
    void clearData() {
        context = null;
        mMimeTypes = null;
        handler = null;
    }

    /**
     * Holds Formatter.formatFileSize(Context, long) when the reflective lookup succeeds, and stays
     * null otherwise. run() checks it for null before calling it.
     */
    static Method formatter_formatFileSize;

    /**
     * Any failure to find the class or method is swallowed, so class loading never fails on this.
     */
    private static void initializeCupcakeInterface() {
        try {
            Class<?> formatterClass = Class.forName("android.text.format.Formatter");

            formatter_formatFileSize = formatterClass.getMethod(
                    "formatFileSize", Context.class, long.class);

        } catch (Exception ex) {
        /* ignore, use fallback strategy */
        }
    }
    static {
        // Runs once when the class loads, so every instance shares the same lookup result.
        initializeCupcakeInterface();
    }

    @Override
    public void run() {
        DebugLog.log("Scanning directory " + currentDirectory);

        // A null result, e.g. for an unreadable directory, is handled below as an empty listing,
        // and an empty result is still sent.
        File[] files = currentDirectory.listFiles();

        // Short pause so that a pending cancel can take effect before the scan.
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            DebugLog.log(e);
        }
        // Checked after the pause, so a cancel set right after start() skips the whole loop and
        // sends no message.
        if (cancel) {
            DebugLog.log("Scan aborted");
            clearData();
            return;
        }
        int totalCount = 0;
        if (files == null) {
            DebugLog.log("Returned null - inaccessible directory?");
            totalCount = 0;
        } else {
            totalCount = files.length;
        }
        operationStartTime = SystemClock.uptimeMillis();

        DebugLog.log("Counting files... (total count=" + totalCount + ")");

        List<IconifiedText> dirContentList = new ArrayList<IconifiedText>(totalCount);
        List<IconifiedText> fileContentList = new ArrayList<IconifiedText>(totalCount);
        // Holds at most the entry whose absolute path equals mSdCardPath. That entry is kept apart
        // from the other directories and is not subject to the writable-only filter.
        List<IconifiedText> sdCardContentList = new ArrayList<IconifiedText>(3);
        boolean noMedia = false; // Whether directory contains the .nomedia file.

        Drawable currentIcon = null;
        Drawable sdIcon = context.getResources().getDrawable(MultiIconUtil.ICON_FOLDER);

        Drawable folderIcon = context.getResources().getDrawable(MultiIconUtil.ICON_FOLDER);

        Drawable genericFileIcon = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);


        if (files != null) {
            int i = 0;

            for (File file : files) {

                // Checked before each entry, so a cancel mid-loop returns without sorting or
                // posting anything.
                if (cancel) {
                    DebugLog.log("Scan aborted while checking files");
                    clearData();
                    return;
                }
                i++;
                updateProgress(i, totalCount);
                if (file.isDirectory()) {
                    // Add additional view to the sdcard folder.
                    if (file.getAbsolutePath().equals(mSdCardPath)) {
                        currentIcon = sdIcon;
                        sdCardContentList.add(new IconifiedText(file.getAbsolutePath(),
                                file.getName(), "", currentIcon, new Date(file
                                .lastModified()), file.isDirectory()));
                    } else {
                        currentIcon = mFolderIcon;
                        // With mWriteableOnly set, directories the app cannot write to are left
                        // out.
                        if (!mWriteableOnly || file.canWrite()) {
                            dirContentList
                                    .add(new IconifiedText(file.getAbsolutePath(),
                                            file.getName(), "", currentIcon, new Date(
                                            file.lastModified()), file.isDirectory()));
                        }
                    }
                } else {
                    String fileName = file.getName();

                    // Check for a .nomedia file.
                    if (!noMedia && fileName.equalsIgnoreCase(".nomedia")) {
                        noMedia = true;
                    }

                    String mimeType = mMimeTypes.getMimeType(fileName);
                    // A null result, e.g. when the mime table knows no type for the name, falls
                    // back to the generic file icon.
                    Drawable extraIcon = getDrawableForMimetype(file, mimeType);
                    if (extraIcon == null) {
                        extraIcon = genericFileIcon;
                    }

                    String filesize = null;
                    if (mGetFileSizeInNumeric)
                    {
                        filesize = String.valueOf(file.length());
                    }
                    else if (formatter_formatFileSize != null) {
                        try {
                            Object result = formatter_formatFileSize.invoke(
                                    null, context, file.length());
                            if (result instanceof String) {
                                filesize = (String)result;
                            }
                        } catch (Exception ex) {
                            /* If it fails, simply fall back to the below */
                        }
                    }
                    // Integer division rounds down, e.g. 1536 bytes gives "1 KB" and 500 bytes
                    // gives "0 KB".
                    if (filesize == null) {
                        /* If using the modern methods is unsuccessful, just show the size
                          as a number of kilobytes. */
                        filesize = Long.toString(file.length() / 1024) + " KB";
                    }
                    // In directories-only mode the file is still examined, so the .nomedia check
                    // still applies, but it is not listed.
                    if (!mDirectoriesOnly)
                    {
                        fileContentList.add(new IconifiedText(file.getAbsolutePath(), file
                                .getName(), filesize, extraIcon, new Date(file
                                .lastModified()), mimeType, file.isDirectory()));
                    }
                }
            }
        }

        DebugLog.log("Sorting results...");
        // Sorting runs even if cancel was set during the loop's last step; the check below then
        // only suppresses the message.
        sortList(dirContentList, fileContentList, mCompareType, mCompareDirection);

        // The three lists and the flag travel together in one DirectoryContents, which is the
        // message's obj.
        if (!cancel) {
            DebugLog.log("Sending data back to main thread");

            DirectoryContents directoryContents = new DirectoryContents();
            directoryContents.listDir = dirContentList;
            directoryContents.listFile = fileContentList;
            directoryContents.listSdCard = sdCardContentList;
            directoryContents.noMedia = noMedia;

            Message msg = handler.obtainMessage(FileManagerActivity.MESSAGE_SHOW_DIRECTORY_CONTENTS);
            msg.obj = directoryContents;
            msg.sendToTarget();
        }

        clearData();

    }

    /**
     * Directories are always ordered by name with NaturalOrderComparator on getText. Only the file
     * list changes comparator with compareType. A value outside the four codes matches no case, so
     * both lists keep their listing order.
     */
    public static void sortList(List<IconifiedText> listDir, List<IconifiedText> listFile, @SortByType int compareType, @SortByDirection int direction)
    {
        switch (compareType)
        {
            case SORT_BY_TYPE:
                // Sort the list by name, ignoring cases
                Collections.sort(listDir, new NaturalOrderComparator(IconifiedText.class, "getText", direction));
                Collections.sort(listFile, new CommonComparator.ILocalTypeComparator(direction));
                break;

            case SORT_BY_NAME:
                // Sort the list by name, ignoring cases
                NaturalOrderComparator comparator = new NaturalOrderComparator(IconifiedText.class, "getText", direction);
                Collections.sort(listDir, comparator);
                Collections.sort(listFile, comparator);
                break;

            case SORT_BY_TIME:
                Collections.sort(listDir, new NaturalOrderComparator(IconifiedText.class, "getText", direction));
                Collections.sort(listFile, new CommonComparator.ILocalTimeComparator(direction));
                break;

            case SORT_BY_SIZE:
                Collections.sort(listDir, new NaturalOrderComparator(IconifiedText.class, "getText", direction));
                Collections.sort(listFile, new CommonComparator.ILocalSizeComparator(direction));
                break;

        }
    }

    /**
     * Sends a message only on multiples of 50 and only after one second has passed since
     * operationStartTime. E.g. with 120 entries, at most positions 50 and 100 are reported, and
     * neither is sent if the loop reaches them within the first second.
     */
    private void updateProgress(int position, int totalCount) {
        if (position % PROGRESS_STEPS == 0) {
            // Don't update more often than once per second:
            if (SystemClock.uptimeMillis() - operationStartTime < 1000) {
                return;
            }
            Message msg = handler.obtainMessage(FileManagerActivity.MESSAGE_SET_PROGRESS);
            // arg1 is the count processed so far and arg2 the total, so the receiver can compute a
            // fraction.
            msg.arg1 = position;
            msg.arg2 = totalCount;
            msg.sendToTarget();
        }
    }

    /**
     * Find an icon for a particular file.
     * <p/>
     * Files get an icon by their extension; otherwise the icon of the last
     * activity that handles a VIEW intent for the mime type is used.
     *
     * @param mimetype
     * @return Drawable
     */
    Drawable getDrawableForMimetype(File file, String mimetype) {
        // A null mime type returns null at once, so callers use their own generic icon.
        if (mimetype == null)
            return null;

        if (file.isFile()) {
            String filename = file.getName();
            // Takes the text after the last dot, e.g. "report.tar.gz" gives "gz". A name without a
            // dot yields the whole name, since lastIndexOf returns -1 and the start becomes 0.
            String extension = filename.substring(filename.lastIndexOf(".") + 1);

            return context.getResources().getDrawable(MultiIconUtil.iconFilterByExtension(extension.toLowerCase()));
        } else {
            PackageManager pm = context.getPackageManager();

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(QCL_Uri.fromFile(file, context, intent), mimetype);

            List<ResolveInfo> matches = pm.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (matches != null && matches.size() > 0) {
                // With several matches, the icon of the last one in the returned list is used.
                return matches.get(matches.size() - 1).loadIcon(pm);
            }
        }
        return null;
    }

    /**
     * Scales the icon down by the smaller of the two ratios to keep its aspect ratio. E.g. a 96×48
     * icon with limits 48×48 gives ratios 0.5 and 1.0, so it becomes 48×24. The icon must be a
     * BitmapDrawable for the cast to succeed.
     */
    private Drawable resizeDrawable(Drawable icon, int maxIconWidth, int maxIconHeight) {

        int iconWidth = icon.getIntrinsicWidth();
        int iconHeight = icon.getIntrinsicHeight();

        // The width test needs positive intrinsic sizes, while the height test applies on its own;
        // if neither holds, the icon is returned unchanged.
        if ((iconWidth > 0 && iconHeight > 0 && maxIconWidth < iconWidth) || maxIconHeight < iconHeight) {
            float widthRatio = (float) maxIconWidth / iconWidth;
            float heightRatio = (float) maxIconHeight / iconHeight;
            final float iconScaleFactor = Math.min(widthRatio, heightRatio);

            Matrix matrix = new Matrix();
            matrix.postScale(iconScaleFactor, iconScaleFactor);
            Bitmap originalBitmap = ((BitmapDrawable) icon).getBitmap();
            Bitmap result = Bitmap.createBitmap(originalBitmap, 0, 0, iconWidth, iconHeight, matrix, true);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(result, 0, 0, null);
            icon = new BitmapDrawable(result);
        }
        return icon;
    }
}
