package com.lanmetro.common.library.parser;

import com.zendavel.qsyncpro.common.CommonResource;

import java.util.Locale;

/** The kind of a file by its name's extension (CommonResource's tables). */
public class QCL_MimeTypeParser {
    private static String extension(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    public static boolean isImageFile(String path) {
        return CommonResource.PHOTO_TYPE_LIST.containsKey(extension(path));
    }

    public static boolean isVideoFile(String path) {
        return CommonResource.VIDEO_TYPE_LIST.containsKey(extension(path));
    }

    public static boolean isAudioFile(String path) {
        return CommonResource.AUDIO_TYPE_LIST.containsKey(extension(path));
    }
}
