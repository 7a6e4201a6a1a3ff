/*
 * Walks a pull parser's events from its current position to the end of the document. Each type
 * element that carries both an extension and a mimetype attribute becomes an entry in a new
 * MimeTypes map. fromXmlResource only hands an Android XML resource to the same loop.
 */
package org.talraren.filemanager.util;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/** Reads {@code <type extension=".jpg" mimetype="image/jpeg"/>} entries into MimeTypes. */
public class MimeTypeParser {
    public static final String TAG_TYPE = "type";
    public static final String ATTR_EXTENSION = "extension";
    public static final String ATTR_MIMETYPE = "mimetype";

    public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
        return fromXml(in);
    }

    public MimeTypes fromXml(XmlPullParser in) throws XmlPullParserException, IOException {
        MimeTypes mimeTypes = new MimeTypes();
        int eventType = in.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && TAG_TYPE.equals(in.getName())) {
                String extension = in.getAttributeValue(null, ATTR_EXTENSION);
                String mimeType = in.getAttributeValue(null, ATTR_MIMETYPE);
                // A type element missing either attribute is skipped. A repeated extension
                // overwrites the earlier entry, since put lowercases the key into a HashMap.
                if (extension != null && mimeType != null) {
                    mimeTypes.put(extension, mimeType);
                }
            }
            // next() steps over every event kind, including text and end tags, so only start tags
            // named type are acted on.
            eventType = in.next();
        }
        return mimeTypes;
    }
}
