package org.talraren.filemanager.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** File name extensions (".jpg") and their MIME types, as read from res/xml/mimetypes.xml. */
public class MimeTypes {
    /** The type of a file whose extension is not known. */
    public static final String DEFAULT_MIME_TYPE = "*/*";

    private final Map<String, String> mMimeTypes = new HashMap<String, String>();

    public void put(String extension, String mimeType) {
        mMimeTypes.put(extension.toLowerCase(Locale.US), mimeType);
    }

    /** The MIME type of a file name by its extension, case-insensitive; DEFAULT_MIME_TYPE when unknown. */
    public String getMimeType(String filename) {
        String extension = FileUtils.getExtension(filename);
        String mimeType = mMimeTypes.get(extension.toLowerCase(Locale.US));
        return mimeType != null ? mimeType : DEFAULT_MIME_TYPE;
    }
}
