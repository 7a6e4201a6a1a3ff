/*
 * Checks the size text shown to users and its reverse parse from NAS quota strings, as well as
 * version comparison in QCL_CommonFunctions. It also checks the media kinds QCL_MimeTypeParser
 * picks from the extension of the last path segment.
 */
package com.lanmetro.common.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmetro.common.library.parser.QCL_MimeTypeParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sizes shown to the user and read back from NAS quota texts; file kinds by extension. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QCL_FileSizeConvertTest {

    @Test
    public void sizesBothWays() {
        assertEquals("0 B", QCL_FileSizeConvert.convertToStringRepresentation(0));
        assertEquals("1023 B", QCL_FileSizeConvert.convertToStringRepresentation(1023));
        // Units step by 1024. 1023 stays in bytes, 1536 / 1024 = 1.5 KB, and a whole value such as
        // 2 GB shows no decimals.
        assertEquals("1.5 KB", QCL_FileSizeConvert.convertToStringRepresentation(1536));
        assertEquals("2 GB", QCL_FileSizeConvert.convertToStringRepresentation(2L * 1024 * 1024 * 1024));
        assertEquals(1536, QCL_FileSizeConvert.humanToByte("1.5 KB"));
        assertEquals(10L * 1024 * 1024 * 1024, QCL_FileSizeConvert.humanToByte("10GB"));
        // A bare number without a unit is taken as bytes.
        assertEquals(2048, QCL_FileSizeConvert.humanToByte("2048"));
        // Text that is not a size, such as unlimited, parses to 0 instead of failing.
        assertEquals(0, QCL_FileSizeConvert.humanToByte("unlimited"));
        // Version parts compare as numbers, so 10 beats 9. A missing part counts like 0, so 5.1
        // equals 5.1.0.
        assertEquals(1, QCL_CommonFunctions.compareVersion("4.10.0", "4.9.9"));
        assertEquals(0, QCL_CommonFunctions.compareVersion("5.1", "5.1.0"));
    }

    @Test
    public void fileKindsByExtension() {
        // Extension matching ignores case, so .JPG counts as an image.
        assertTrue(QCL_MimeTypeParser.isImageFile("/DCIM/Camera/IMG_1.JPG"));
        assertTrue(QCL_MimeTypeParser.isVideoFile("clip.mkv"));
        assertTrue(QCL_MimeTypeParser.isAudioFile("a.b/song.flac"));
        // Only the extension of the last segment counts. A dot in a folder name is ignored, and a
        // name that is only .mp3 has no extension.
        assertFalse(QCL_MimeTypeParser.isImageFile("/a.jpg/readme"));
        assertFalse(QCL_MimeTypeParser.isAudioFile(".mp3"));
    }
}
