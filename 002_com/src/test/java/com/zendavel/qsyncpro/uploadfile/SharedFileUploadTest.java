/*
 * Tests sharing a file from another app into a folder that is paired for sync. The setup makes the
 * first stored server the current login and folder sync server. It pairs a local folder with
 * /Public/sync and waits until the pair manager lists that pair. An ACTION_SEND intent carrying a
 * file Uri then opens the share screen. The test picks the paired folder, saves, and expects the
 * file copied into the local folder and the screen finishing. The folder sync must then carry the
 * file to the NAS.
 */
package com.zendavel.qsyncpro.uploadfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.nasfilelist.DrawerTestBase;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.LaunchByOtherAppActivity;
import com.zendavel.qsyncpro.nasfilelist.LaunchByOtherAppFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Files and other apps: a file shared from another app is stored in a paired folder, and the folder sync takes it to the NAS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class SharedFileUploadTest extends DrawerTestBase {

    @Test
    public void sharedFileGoesThroughThePairedFolderToTheNas() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File local = new File(android.os.Environment.getExternalStorageDirectory(), "Pair/local");
        local.mkdirs();
        // The NAS side of the pair must exist under the stub's root before sync runs.
        new File(root, "Public/sync").mkdirs();
        QCL_Server nas = new QBW_ServerController(app).getServerList().get(0);
        SystemConfig.setCurrentLoginServer(app, nas.getUniqueID(), true);
        // The pair is added for this server's unique id, and the preference names the same server,
        // so sync and the pair both refer to it.
        app.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit().putString("folder_sync_server_uniqueid", nas.getUniqueID()).commit();
        // The local path ends in "/" like the NAS paths, and SyncMethod.Both syncs in both
        // directions.
        FolderSyncPairManager.getInstance(app).PairFolderAdd(Collections.singletonList(new PairFolderInfo(app, nas.getUniqueID(), nas.getCuid(),
                local.getPath() + "/", "/Public/sync/", "/Public/sync/", EnumUtil.SyncMethod.Both, true, false, -1)), null);
        // Pairs are added in the background, so the test waits for the list before sharing
        // anything.
        until("the paired folder", () -> FolderSyncPairManager.getInstance(app).getPairFolderInfoList(nas.getUniqueID()).size() > 0);

        File sent = new File(app.getCacheDir(), "sent.txt");
        Files.write(sent.toPath(), "shared".getBytes(StandardCharsets.UTF_8));
        // EXTRA_STREAM carries a file Uri to the cache copy, the way another app would share a
        // file.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(sent));
        LaunchByOtherAppActivity launch = Robolectric.buildActivity(LaunchByOtherAppActivity.class, send).setup().get();
        until(() -> texts(launch).contains("sent.txt"));
        assertTrue(texts(launch).toString(), texts(launch).contains("sent.txt"));
        // A full down and up touch pair is sent to the folder picker, so it receives a whole tap
        // and not a half-finished gesture.
        launch.findViewById(R.id.constraintLayout_select_folder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        launch.findViewById(R.id.constraintLayout_select_folder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        tap(launch.getWindow().getDecorView(), "local");   // the paired folder
        settle(2);
        // The folder list is a fragment inside the share screen; its save button confirms the
        // folder and returns to the first screen.
        LaunchByOtherAppFragment2 folders = fragment(launch.getSupportFragmentManager(), LaunchByOtherAppFragment2.class);
        folders.getView().findViewById(R.id.save_button).performClick();
        settle(1);
        // The chosen folder is shown by its last path segment, "local".
        assertEquals("local", ((android.widget.TextView) launch.findViewById(R.id.text_select_folder)).getText().toString());
        launch.findViewById(R.id.save_button).performClick();
        File stored = new File(local, "sent.txt");
        // "shared" is 6 bytes, so the length check waits until the copy is whole before its text
        // is read.
        until("sent.txt stored", () -> stored.length() == "shared".length());
        assertEquals("shared", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
        assertTrue(launch.isFinishing());
        File onNas = new File(root, "Public/sync/sent.txt");
        // The NAS copy arrives by folder sync, not through the share screen, so this wait can
        // outlast the screen closing.
        until(onNas::exists);
        assertTrue(onNas.exists());
    }
}
