/*
 * Walks the first-run folder pairing end to end against NasStub. A saved server opens
 * FolderSyncActivity in initial setup mode, the floating button leads to PairFolderAddActivity,
 * the NAS and local folders are chosen, the pair is saved and handed back, Next opens
 * GlobalSettingsActivity for the same server, and Done there stores the pair in
 * FolderSyncPairManager. Each started intent is read from the application shadow and its activity
 * built by the test, and settle and until bridge the looper and background work.
 */
package com.zendavel.qsyncpro.InitialSetup;

import static com.zendavel.qsyncpro.nasfilelist.DrawerTestBase.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.common.IntentDef;
import com.zendavel.qsyncpro.commonModule.ServiceHost;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsActivity;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;
import com.zendavel.qsyncpro.nasfilelist.PairFolderAddActivity;
import com.zendavel.qsyncpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** First setup after the first login: pair a local folder with a NAS folder, go on to the setup's settings page, and Done saves the pair. */
@RunWith(RobolectricTestRunner.class)
public class PairFolderSetupTest {
    @After
    public void tearDown() {
        NasStub.stop();
    }

    /**
     * Alternates one second of looper time with 100 ms of real sleep, five times, so work posted
     * from background threads can arrive and then run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
    }

    @Test
    public void pairingAFolderLeadsToTheSettingsPage() throws Exception {
        // NasStub with its default start; the port it returns goes into the server record.
        int port = NasStub.start();
        Application app = RuntimeEnvironment.getApplication();
        ServiceHost.bindAll(app);
        QCL_Server server = new QCL_Server();
        server.setName("NAS stand-in");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(port));
        server.setUsername("admin");
        server.setPassword("admin");
        server.setRememberPassword("1");
        new QBW_ServerController(app).newServer(server);
        // The record is read back from the store so it carries what the store holds, including the
        // unique id later asserts compare.
        server = new QBW_ServerController(app).getServerList().get(0);
        Activity main = Robolectric.buildActivity(FolderSyncActivity.class, new Intent(app, FolderSyncActivity.class)
                .putExtra("server", server).putExtra(IntentDef.InitialSetup, true)).setup().get();
        settle();
        // Reaches the pairing fragment by position, the second child of the third top-level
        // fragment, so a change of fragment order breaks this lookup.
        Fragment pairing = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(2).getChildFragmentManager().getFragments().get(1);
        pairing.getView().findViewById(R.id.fab).performClick();
        settle();
        // The click only records the start; the test builds the activity from that intent itself.
        Intent addIntent = shadowOf(app).getNextStartedActivity();
        Activity add = Robolectric.buildActivity(PairFolderAddActivity.class, addIntent).setup().get();
        // the NAS folder chooser hands its choice back through the preferences
        app.getSharedPreferences("qsync_preferences", 0).edit().putString("PreferencesPhotoUploadForderPath", "/Public/").commit();
        add.findViewById(R.id.setupnowbtn_nas).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Returns RESULT_OK with no data, so the page takes the NAS path from the preference
        // written above.
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, null);
        // Storage permissions are granted before the local button, whose folder dialog is then
        // confirmed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.setupnowbtn_local).performClick();
        settle();
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
        folders.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        add.findViewById(R.id.pair_folder_button_save).performClick();
        // until polls isFinishing rather than checking once right after the click.
        until("the pair folder page to close", add::isFinishing);
        // Feeds the page's result back to the main activity by hand, which Robolectric does not do
        // itself.
        shadowOf(main).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();
        // At this point the pair is in the listener's list; the count in FolderSyncPairManager is
        // checked only after Done.
        assertEquals("/Public/", PairFolderManageFragmentInit.mPairFolderInfoListener.getPairFolderList().get(0).remotePath);
        shadowOf(main).clickMenuItem(R.id.action_next);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GlobalSettingsActivity.class.getName(), next.getComponent().getClassName());
        // the settings' Sync preferences and File filters need the NAS being set up
        assertEquals(server.getUniqueID(), ((QCL_Server) next.getParcelableExtra("server")).getUniqueID());
        // Done on the setup's settings page saves the pair
        Activity settings = Robolectric.buildActivity(GlobalSettingsActivity.class, next).setup().get();
        shadowOf(settings).clickMenuItem(R.id.action_done);
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The lambda below needs an effectively final variable, and server was reassigned above.
        QCL_Server saved = server;
        // The save is checked by polling, since it is not tied to the dialog click returning.
        until("the pair saved", () -> FolderSyncPairManager.getInstance(app).getPairFolderCount(saved.getUniqueID()) > 0);
        assertEquals(1, FolderSyncPairManager.getInstance(app).getPairFolderCount(server.getUniqueID()));
    }
}
