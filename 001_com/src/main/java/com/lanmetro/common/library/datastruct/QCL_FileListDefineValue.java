package com.lanmetro.common.library.datastruct;

import com.zendavel.qsyncpro.transferstatus.FileListDefineValue;

import java.util.HashMap;

/** The file list's codes (see FileListDefineValue) and the file kinds by extension (lower case, no dot). */
public class QCL_FileListDefineValue extends FileListDefineValue {
    public static final HashMap<String, String> AUDIO_TYPE_LIST = typeList("audio",
            "mp3", "wav", "wma", "aac", "m4a", "flac", "ogg", "ape", "aif", "aiff", "mid", "midi", "amr", "dsf", "dff");
    public static final HashMap<String, String> VIDEO_TYPE_LIST = typeList("video",
            "mp4", "m4v", "mov", "avi", "wmv", "mkv", "flv", "3gp", "3g2", "mpg", "mpeg", "ts", "m2ts", "mts", "webm", "rmvb", "asf", "vob");
    public static final HashMap<String, String> PHOTO_TYPE_LIST = typeList("image",
            "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "webp", "heic", "heif", "dng", "cr2", "nef", "arw");
    public static final HashMap<String, String> DOCUMENT_TYPE_LIST = typeList("document",
            "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "ods", "odp", "rtf", "csv", "htm", "html", "xml", "log");

    private static HashMap<String, String> typeList(String kind, String... extensions) {
        HashMap<String, String> list = new HashMap<>();
        for (String extension : extensions) {
            list.put(extension, kind);
        }
        return list;
    }
}
