/*
 * Searches a directory tree recursively for entries whose names contain a keyword, and posts the
 * matches in the same message form as the plain directory scan. The constructor lowercases the
 * keyword and loads the icons once. run() fills three lists through the recursive listFiles, sorts
 * them with the inherited static sortList, and posts them unless cancel is set. The icon fields
 * and the noMedia flag live on the instance, so they are shared across every level of the
 * recursion.
 */
package org.talraren.filemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.talraren.filemanager.util.MimeTypes;

public class DirectoryScannerSearch extends DirectoryScanner {

    private String mKeyWord = "";
    /**
     * Set once a .nomedia file is found anywhere in the tree, not only in the starting directory.
     */
    private boolean noMedia = false;
    /**
     * Reused scratch slot for the icon of the entry being built, shared by all recursion levels.
     */
    private Drawable currentIcon = null;
    private Drawable sdIcon = null;
    private Drawable folderIcon = null;
    private Drawable genericFileIcon = null;

    public DirectoryScannerSearch(File currentDirectory, Context context, Handler handler,
                                  MimeTypes mMimeTypes, String mSdCardPath, boolean mWriteableOnly, boolean mDirectoriesOnly, String mKeyWord) {
        super(currentDirectory, context, handler, mMimeTypes, mSdCardPath, mWriteableOnly, mDirectoriesOnly);

        // Lowercased once here so every match below uses the same keyword text.
        this.mKeyWord = mKeyWord.toLowerCase();
        // initial icon source.
        sdIcon = context.getResources().getDrawable(MultiIconUtil.ICON_FOLDER);
        folderIcon = context.getResources().getDrawable(MultiIconUtil.ICON_FOLDER);
        genericFileIcon = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);
    }

    @Override
    public void run() {
        // The lists start empty, so an unreadable starting directory still produces an empty
        // result message.
        List<IconifiedText> listDir = new ArrayList<IconifiedText>();
        List<IconifiedText> listFile = new ArrayList<IconifiedText>();
        List<IconifiedText> listSdCard = new ArrayList<IconifiedText>(3);

        // cancel is not checked during the recursion; it only decides below whether the result is
        // sent.
        listFiles(currentDirectory, listDir, listFile, listSdCard);
        sortList(listDir, listFile, mCompareType, mCompareDirection);

        if (!cancel) {
            DebugLog.log("Sending data back to main thread");

            DirectoryContents directoryContents = new DirectoryContents();
            directoryContents.listDir = listDir;
            directoryContents.listFile = listFile;
            directoryContents.listSdCard = listSdCard;
            directoryContents.noMedia = noMedia;

            Message msg = handler.obtainMessage(FileManagerActivity.MESSAGE_SHOW_DIRECTORY_CONTENTS);
            msg.obj = directoryContents;
            msg.sendToTarget();
        }
        clearData();
    }

    // Recursively collects the entries below the directory whose names contain the keyword.
    private File[] listFiles(File directory, @NonNull List<IconifiedText> listDir, @NonNull List<IconifiedText> listFile, @NonNull List<IconifiedText> listSdCard) {
        File[] files;
        // A null directory or list ends this branch with no entries added.
        if ((directory == null) || (listFile == null)) {
            return null;
        }
        files = directory.listFiles();
        // An unreadable subdirectory is skipped and the rest of the tree is still searched.
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Add additional view to the sdcard folder.
                if (file.getAbsolutePath().equals(mSdCardPath)) {
                    currentIcon = sdIcon;
                    listSdCard.add(new IconifiedText(file.getAbsolutePath(),
                            file.getName(), "", currentIcon, new Date(file
                            .lastModified()), file.isDirectory()));
                } else {
                    currentIcon = mFolderIcon;
                    // The pattern is any characters, then the keyword with (?i) making the rest
                    // case-insensitive, then any characters. Pattern.quote makes the keyword
                    // literal, so "a.b" matches only a real dot, not any character.
                    if (SyncUtils.isMatch("[\\s\\S]*(?i)" + Pattern.quote(mKeyWord) + "[\\s\\S]*", file.getName())) {
                        // The writable-only filter applies only after the name has matched.
                        if (!mWriteableOnly || file.canWrite()) {
                            listDir.add(new IconifiedText(file.getAbsolutePath(),
                                    file.getName(), "", currentIcon, new Date(
                                    file.lastModified()), file.isDirectory()));
                        }
                    }
                }
                // Every subdirectory is searched, whether or not its own name matched, so matches
                // in deeper levels are still found.
                listFiles(file, listDir, listFile, listSdCard);
            } else {
                String fileName = file.getName();
                if (!noMedia && fileName.equalsIgnoreCase(".nomedia")) {
                    noMedia = true;
                }
                String mimeType = mMimeTypes.getMimeType(fileName);
                // Icon and size are worked out for every file, including ones the keyword or
                // mDirectoriesOnly will reject.
                currentIcon = getDrawableForMimetype(file, mimeType);
                if (currentIcon == null) {
                    currentIcon = genericFileIcon;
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
                            filesize = (String) result;
                        }
                    } catch (Exception ex) {
            /* If it fails, simply fall back to the below */
                    }
                }
                if (filesize == null) {
        /* If using the modern methods is unsuccessful, just show the size
          as a number of kilobytes. */
                    filesize = Long.toString(file.length() / 1024) + " KB";
                }
                // Files are added only when not in directories-only mode and when the name
                // contains the keyword, using the same pattern as for directories.
                if (!mDirectoriesOnly) {
                    if (SyncUtils.isMatch("[\\s\\S]*(?i)" + Pattern.quote(mKeyWord) + "[\\s\\S]*", file.getName())) {
                        listFile.add(new IconifiedText(file.getAbsolutePath(), file
                                .getName(), filesize, currentIcon, new Date(file
                                .lastModified()), mimeType, file.isDirectory()));
                    }
                }
            }
        }
        return files;
    }
}
