package com.lanmetro.common.library.datastruct;

import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.transferstatus.FileListDefineValue;

import java.util.HashMap;

/** The file list's codes (see FileListDefineValue); the file kinds by extension are CommonResource's tables. */
public class QCL_FileListDefineValue extends FileListDefineValue {
    public static final HashMap<String, String> AUDIO_TYPE_LIST = CommonResource.AUDIO_TYPE_LIST;
    public static final HashMap<String, String> VIDEO_TYPE_LIST = CommonResource.VIDEO_TYPE_LIST;
    public static final HashMap<String, String> PHOTO_TYPE_LIST = CommonResource.PHOTO_TYPE_LIST;
    public static final HashMap<String, String> DOCUMENT_TYPE_LIST = CommonResource.DOCUMENT_TYPE_LIST;
}
