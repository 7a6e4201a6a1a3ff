package org.talraren.filemanager.util;

import android.media.MediaMetadataRetriever;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;

/** File name and local media helpers of the file manager. */
public class FileUtils {
    /** The extension with its dot (".txt"); "" when the name has none. */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        if (dot < 0 || dot < slash) {
            return "";
        }
        return name.substring(dot);
    }

    /** The file of that name in that folder; a null or empty folder gives the name alone. */
    public static File getFile(String folder, String name) {
        if (folder == null || folder.isEmpty()) {
            return new File(name);
        }
        return new File(folder, name);
    }

    /** The play time of a local audio or video file in milliseconds; 0 when it can't be read. */
    public static long getLocalFileDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (Exception e) {
            DebugLog.log(e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }
}
