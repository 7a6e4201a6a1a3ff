/*
 * Two Robolectric tests. The first stores a server, opens the global settings for it, toggles
 * wifi-only and auto-login and reads both from "qsync_preferences", then follows the preference
 * row to PreferenceActivity and checks the server's stored conflict policy and the label shown for
 * it. The second starts NasStub, writes a file into its Public share, compresses it with
 * ZipSettingsActivity, deletes the original, and extracts the archive with UnzipSettingsActivity,
 * checking the files on the stub's disk each time. NasStub is stopped in finally, so a failed
 * assertion does not leave it running.
 */
package com.zendavel.qsyncpro.globalsettings;

import static com.zendavel.qsyncpro.nasfilelist.DrawerTestBase.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.IntentDef;
import com.zendavel.qsyncpro.commonModule.ServiceHost;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.preference.PreferenceActivity;
import com.zendavel.qsyncpro.preference.PreferenceDefineValue;
import com.zendavel.qsyncpro.unzipsettings.UnzipSettingsActivity;
import com.zendavel.qsyncpro.zipsettings.ZipSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** The settings screens: switches that are stored, the preferences screen with the NAS's conflict policy, compress and extract settings run on the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Test
    public void settingsAreStoredAndPreferencesKeepTheConflictPolicy() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceHost.bindAll(app);
        QCL_Server server = new QCL_Server();
        server.setHost("127.0.0.1");
        server.setUsername("admin");
        QBW_ServerController controller = new QBW_ServerController(app);
        controller.newServer(server);
        // Re-read by the latest unique ID, because the profile query below is keyed by the stored
        // ID.
        server = controller.getServer(controller.getLatestServerUniqueID());

        Activity settings = Robolectric.buildActivity(GlobalSettingsActivity.class, new Intent(app, GlobalSettingsActivity.class)
                .putExtra(IntentDef.InitialSetup, false).putExtra("server", server)).setup().get();
        SharedPreferences prefs = app.getSharedPreferences("qsync_preferences", 0);
        // The values are read right after the clicks with no looper idling, so each click must
        // write its preference synchronously.
        settings.findViewById(R.id.switchCompatWifiOnly).performClick();
        settings.findViewById(R.id.auto_login).performClick();
        assertTrue(prefs.getBoolean("wifi_only", false));
        // auto_login is stored as an int flag, unlike wifi_only, which is a boolean.
        assertEquals(1, prefs.getInt("auto_login", 0));
        settings.findViewById(R.id.preference_setting).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), next.getComponent().getClassName());

        // Built from the started intent, so PreferenceActivity gets the server extra the settings
        // passed along.
        Activity preferences = Robolectric.buildActivity(PreferenceActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a NAS without a stored policy gets the default one (5), shown by its name
        int shownIndex = -1;
        // The names array follows display order, not policy value, so the loop finds the position
        // of 5 in mOptionOrder. For example, if 5 sat at index 2, the expected label would be the
        // third name. If 5 were missing, shownIndex would stay -1 and the lookup below would
        // throw.
        for (int i = 0; i < PreferenceDefineValue.mOptionOrder.length; i++) {
            if (PreferenceDefineValue.mOptionOrder[i] == 5) {
                shownIndex = i;
            }
        }
        // Checks that the policy was written to the server's profile row, not only shown on
        // screen.
        assertEquals(5, (int) new QCL_ServerProfileListDatabaseManager(app)
                .query(server.getUniqueID(), new String[]{"conflict_policy"}).getAsInteger("conflict_policy"));
        assertEquals(app.getResources().getStringArray(R.array.set_up_policies_to_handle_name_conflicts_during_file_synchronization)[shownIndex],
                ((TextView) preferences.findViewById(R.id.Local_conflict_policies_text)).getText().toString());
    }

    @Test
    public void compressThenExtractOnTheNas() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceHost.bindAll(app);
        // Started without arguments. Its port is read back through getPort for the server below.
        NasStub.start();
        try {
            QCL_Server server = new QCL_Server();
            server.setHost("127.0.0.1");
            server.setPort(String.valueOf(NasStub.getPort()));
            server.setUsername("admin");
            server.setPassword("admin");
            server.setRememberPassword("1");
            // The server path "/Public" used by both screens refers to this folder under the
            // stub's root.
            File share = new File(NasStub.getRoot(), "Public");
            share.mkdirs();
            Files.write(new File(share, "notes.txt").toPath(), "hello".getBytes());

            // The extras give the folder, the archive name without extension ("notes" becomes
            // notes.zip as checked below), and the items to pack relative to that folder.
            Activity zip = Robolectric.buildActivity(ZipSettingsActivity.class, new Intent(app, ZipSettingsActivity.class).putExtra("server", server)
                    .putExtra(ZipSettingsActivity.KEY_BUNDLE_ZIP_FILE_PATH, "/Public").putExtra(ZipSettingsActivity.KEY_BUNDLE_ZIP_FILE_NAME, "notes")
                    .putStringArrayListExtra(ZipSettingsActivity.KEY_BUNDLE_ZIP_ITEM_LIST, new ArrayList<>(Collections.singletonList("notes.txt")))).setup().get();
            zip.findViewById(R.id.ConfirmButton).performClick();
            until("the task list to open", () -> shadowOf(app).peekNextStartedActivity() != null);   // once the NAS has answered
            // Checked on the stub's disk once the task list has opened.
            assertTrue(new File(share, "notes.zip").isFile());
            assertEquals(BackgroundTaskListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // Removing the original means that a notes.txt present after extraction can only have
            // come from the archive.
            new File(share, "notes.txt").delete();
            // Extraction takes the destination folder, the archive's full path, and a list holding
            // the archive's name.
            Activity unzip = Robolectric.buildActivity(UnzipSettingsActivity.class, new Intent(app, UnzipSettingsActivity.class).putExtra("server", server)
                    .putExtra(UnzipSettingsActivity.KEY_BUNDLE_UNZIP_FILE_DEST_PATH, "/Public")
                    .putExtra(UnzipSettingsActivity.KEY_BUNDLE_UNZIP_FILE_FULL_PATH_NAME, "/Public/notes.zip")
                    .putStringArrayListExtra(UnzipSettingsActivity.KEY_BUNDLE_UNZIP_ITEM_LIST, new ArrayList<>(Collections.singletonList("notes.zip")))).setup().get();
            unzip.findViewById(R.id.ConfirmButton).performClick();
            // The unzip screen finishing marks the end of the extraction.
            until("the extraction to end", unzip::isFinishing);
            assertEquals("hello", new String(Files.readAllBytes(new File(share, "notes.txt").toPath())));
        } finally {
            NasStub.stop();
        }
    }

}
