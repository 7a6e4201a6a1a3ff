/*
 * Loads the app's mimetypes XML resource through MimeTypeParser and checks lookup by extension.
 * This covers the fallback for names with no extension or an unknown one, and
 * FileUtils.getExtension's rule for what counts as an extension.
 */
package org.talraren.filemanager.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The MIME type that local files are opened and shared with, from res/xml/mimetypes.xml. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MimeTypesTest {

    @Test
    public void typesFromTheAppTable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The resource id is looked up by name at run time. getIdentifier returns 0 when no such
        // resource exists, and getXml(0) then throws.
        int id = context.getResources().getIdentifier("mimetypes", "xml", context.getPackageName());
        MimeTypes types = new MimeTypeParser().fromXmlResource(context.getResources().getXml(id));
        // Matching ignores the extension's case, so .JPG gives image/jpeg.
        assertEquals("image/jpeg", types.getMimeType("Holiday.JPG"));
        assertEquals("application/pdf", types.getMimeType("/sdcard/a.b/report.pdf"));
        assertEquals(MimeTypes.DEFAULT_MIME_TYPE, types.getMimeType("README"));
        assertEquals(MimeTypes.DEFAULT_MIME_TYPE, types.getMimeType("archive.unknownext"));
        // Only the last dot counts, and the dot is kept, so backup.tar.gz gives .gz. A dot in a
        // folder name is no extension, so /a.b/c gives an empty string.
        assertEquals(".gz", FileUtils.getExtension("backup.tar.gz"));
        assertEquals("", FileUtils.getExtension("/a.b/c"));
    }
}
