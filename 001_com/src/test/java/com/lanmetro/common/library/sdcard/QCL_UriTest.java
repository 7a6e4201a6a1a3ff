/*
 * Checks QCL_Uri and QCL_SAFFunc on three kinds of address. The first is a file in the app's own
 * storage, turned into a content URI for another app. The second is a storage-access tree URI,
 * mapped back to a device path. The third is another app's file-provider URI, whose content is
 * copied into a local file.
 */
package com.lanmetro.common.library.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;

/** Local file addresses handed to other apps, and device paths of storage-access URIs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QCL_UriTest {

    @Test
    public void fileAndProviderUris() {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "a b.txt");
        Intent intent = new Intent();
        // fromFile also changes the intent, which must then carry FLAG_GRANT_READ_URI_PERMISSION
        // so that the receiving app can open the URI.
        Uri uri = QCL_Uri.fromFile(file, context, intent);
        // getPath reverses fromFile and returns the original path, space in the name included.
        assertEquals(file.getPath(), QCL_Uri.getPath(uri));
        assertTrue(QCL_Uri.isPermissionUri(uri));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Uri shared = Uri.parse("content://" + context.getPackageName() + ".fileprovider/root/storage/emulated/0/a.txt");
        assertTrue(QCL_Uri.isPermissionUri(shared));
        assertEquals("/storage/emulated/0/a.txt", QCL_Uri.getPath(shared));
    }

    @Test
    public void treeUrisMapToDevicePaths() {
        Context context = RuntimeEnvironment.getApplication();
        String root = QCL_SAFFunc.getInternalStorageRoot();
        // The primary volume's document id primary:DCIM/Camera becomes the internal storage root
        // plus /DCIM/Camera.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:DCIM/Camera");
        assertEquals(root + "/DCIM/Camera", QCL_SAFFunc.getAbsolutePath(context, tree, true));
        // A removable volume id such as 1234-ABCD maps under /storage/<id>, giving
        // /storage/1234-ABCD/Music.
        Uri card = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1234-ABCD:Music");
        assertEquals("/storage/1234-ABCD/Music", QCL_SAFFunc.getAbsolutePath(context, card, true));
        // isHasSubPath is true here because the first path lies under the second.
        assertTrue(QCL_StorageHelper.isHasSubPath(root + "/DCIM/Camera/x.jpg", root + "/DCIM"));
    }

    @Test
    public void anotherAppsProviderUriIsCopied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://com.example.viewer.fileprovider/root/sdcard/notes.txt");
        // Robolectric's content resolver serves the five bytes of hello for this URI, so
        // getFileFromUri has content to copy.
        Shadows.shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("hello".getBytes("UTF-8")));
        // For a provider belonging to another package, the result is a local file holding the
        // copied content, checked by reading it back.
        File file = QCL_Uri.getFileFromUri(context, uri);
        assertEquals("hello", FileUtils.readFileToString(file, "UTF-8"));
    }
}
