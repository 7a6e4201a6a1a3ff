/*
 * Gives the file list's FileItem a library name: both constructors pass their arguments unchanged
 * and in the same order to the matching FileItem constructor, the second adding the size text and
 * the video support map, and the class adds nothing else.
 */
package com.lanmetro.common.library.datastruct;

import com.zendavel.qsyncpro.datastruct.FileItem;

import java.util.HashMap;

/** A NAS file of a station's file list, as the library names it (see FileItem). */
public class QCL_FileItem extends FileItem {
    public QCL_FileItem(String name, String ext, String imgRes, String fullPath, String origFullPath, String time, boolean hasdir,
                        String type, String album, String artist, String title, String trackNumber) {
        super(name, ext, imgRes, fullPath, origFullPath, time, hasdir, type, album, artist, title, trackNumber);
    }

    public QCL_FileItem(String name, String ext, String imgRes, String fullPath, String origFullPath, String time, boolean hasdir,
                        String type, String album, String artist, String title, String trackNumber, String size,
                        HashMap<String, String> videoSupportInfo) {
        super(name, ext, imgRes, fullPath, origFullPath, time, hasdir, type, album, artist, title, trackNumber, size, videoSupportInfo);
    }
}
