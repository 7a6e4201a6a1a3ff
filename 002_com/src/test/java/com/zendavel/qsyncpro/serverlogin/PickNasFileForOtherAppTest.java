/*
 * Drives ACTION_GET_CONTENT end to end. The intent must resolve to ServerLoginActivity, which
 * opens FolderSyncActivity for a result once a saved NAS is chosen. Tapping a file there finishes
 * that activity, and its result is passed back to the login screen. The login screen then finishes
 * with a URI, which the test opens to read the file's bytes. Robolectric does not carry results
 * between activities by itself, so each result is handed over with receiveResult.
 */
package com.zendavel.qsyncpro.serverlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.nasfilelist.DrawerTestBase;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Another app picks a NAS file through the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class PickNasFileForOtherAppTest extends DrawerTestBase {

    /** Another app's GET_CONTENT: the login screen logs in to a saved NAS, a NAS file is picked, and the app gets a URI of its bytes that it may read. */
    @Test
    public void uriOfAPickedNasFileGoesToTheAppThatAsked() throws Exception {
        // These bytes are what the final read must return, which proves the URI leads to this
        // file.
        Files.write(new File(root, "Public/a.txt").toPath(), "picked".getBytes(StandardCharsets.UTF_8));
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().getPath());   // the device's storage
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        // Checks that the manifest routes the generic intent to the login screen, not only that
        // the activity can be built directly.
        assertEquals(ServerLoginActivity.class.getName(), app.getPackageManager().resolveActivity(get, 0).activityInfo.name);
        ServerLoginActivity login = Robolectric.buildActivity(ServerLoginActivity.class, get).setup().get();
        android.widget.ListView servers = login.findViewById(R.id.realServerListView);
        until("the saved NAS listed", () -> servers.getCount() > 0);
        // The login screen must still be open here, because it is the one that later finishes with
        // the result.
        assertTrue(!login.isFinishing());
        shadowOf(servers).performItemClick(0);   // the saved NAS
        // The file list is started for a result, which is how the picked file gets back to the
        // login screen.
        until(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent files = shadowOf(login).getNextStartedActivityForResult().intent;
        FolderSyncActivity a = Robolectric.buildActivity(FolderSyncActivity.class, files).setup().get();
        settle(4);
        tap(browse(a, "Public").getView(), "a.txt");
        until(a::isFinishing);
        shadowOf(login).receiveResult(files, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        Intent result = shadowOf(login).getResultIntent();
        // The message carries the flags, so a failing run shows which ones were set.
        assertTrue("flags=" + result.getFlags(), (result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);   // the calling app may open the URI
        // Reads through the content resolver, as the calling app would. IOUtils reads the stream
        // to its end before the bytes are decoded.
        assertEquals("picked", new String(org.apache.commons.io.IOUtils.toByteArray(app.getContentResolver().openInputStream(result.getData())), StandardCharsets.UTF_8));
        assertTrue(login.isFinishing());
    }
}
