/*
 * Drives the server editor, the UDP search screen and the welcome page's saved-server list under
 * Robolectric against a NasStub server started for each test, and checks which activity each login
 * outcome starts and what the server list stores. setUp starts the stub and binds the app's
 * services before any screen is built, and tearDown stops the stub. The login helper fills the
 * editor and presses Done. Tests then poll with until, which idles the main looper in real time
 * because the stub answers from other threads. Outcomes are read from the started-activity queue,
 * the latest alert dialog and the list kept by QBW_ServerController.
 */
package com.zendavel.qsyncpro.editserver;

import static com.zendavel.qsyncpro.nasfilelist.DrawerTestBase.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonModule.SearchNasActivity;
import com.zendavel.qsyncpro.commonModule.ServiceHost;
import com.zendavel.qsyncpro.serverlogin.ServerLoginActivity;
import com.zendavel.qsyncpro.serverlogin.WelcomeLoginServer;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The login jobs against the NAS stand-in: add a NAS by hand or by UDP search, log in (password, refused, 2-step), log in from the saved-NAS list of the welcome page. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Port returned by NasStub.start in setUp. The editor's port field, the saved servers and the
     * release-site property all use it, so each test talks only to its own stub.
     */
    private int mPort;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every screen built afterwards finds the server already
        // listening.
        mPort = NasStub.start();
        // Set before any activity is built, because the URL has to carry this run's port.
        System.setProperty("software.release.site", "http://127.0.0.1:" + mPort + "/SoftwareReleaseS.xml");   // the screens' update checks
        mApp = RuntimeEnvironment.getApplication();
        // The screens are created only after this, so they find the app's services already bound.
        ServiceHost.bindAll(mApp);
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test's setUp start a fresh server.
        NasStub.stop();
    }

    /**
     * Ten rounds of one simulated second of looper time plus 100 ms of real sleep, so background
     * replies get about one real second to post and run. It is used where a test asserts that
     * nothing happened, a case until cannot wait for.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
    }

    /**
     * Builds the editor from createIntent, fills host, port, user and password, then presses Done.
     * It returns without waiting for the reply, so callers must poll for the outcome. The port
     * always comes from mPort.
     */
    private Activity login(String host, String user, String password) throws InterruptedException {
        Activity a = Robolectric.buildActivity(EditServerActivity.class,
                EditServerActivity.createIntent(mApp, null, true, 0)).setup().get();
        ((EditText) a.findViewById(R.id.server_host_edit)).setText(host);
        ((EditText) a.findViewById(R.id.port_simple)).setText(String.valueOf(mPort));
        ((EditText) a.findViewById(R.id.user_name_edit)).setText(user);
        ((EditText) a.findViewById(R.id.user_password_edit)).setText(password);
        // The login request starts here, and its result arrives asynchronously.
        shadowOf(a).clickMenuItem(R.id.action_done);
        return a;
    }

    @Test
    public void passwordLoginSavesTheNasAndOpensTheMainScreen() throws Exception {
        Activity a = login("127.0.0.1", "admin", "admin");
        // peek leaves the intent in the queue so that the next line can take it.
        until("the main screen to open", () -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(FolderSyncActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The list is read through a new controller, so the check covers what was persisted.
        // get(0) relies on this login having saved the only server.
        QCL_Server saved = new QBW_ServerController(mApp).getServerList().get(0);
        assertEquals("127.0.0.1", saved.getHost());
        assertEquals("admin", saved.getUsername());
    }

    @Test
    public void emptyHostAndWrongPasswordStayOnTheEditor() throws Exception {
        // With an empty host the editor shows the noServerHost alert and sends no request.
        Activity a = login("", "admin", "admin");
        until("the notice of no host", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The message is compared after trim, so surrounding whitespace does not matter.
        assertEquals(mApp.getString(R.string.noServerHost), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());

        // A fresh editor for the second attempt. alice/wrong is refused, and the dialog that
        // follows is a list of choices, so the wait below is on its list view.
        a = login("127.0.0.1", "alice", "wrong");
        until("the choices after the refused login", () -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // edit this connection
        // settle instead of until, because the checks below are that nothing opened and nothing
        // was saved, which gives no condition to wait for.
        settle();
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertTrue(!a.isFinishing());
        // Index 2 of getCompoundDrawables is the right-hand drawable. Its presence on the password
        // title marks the field after the refused login.
        assertNotNull(((TextView) a.findViewById(R.id.textView_UserPasswordElementTitle)).getCompoundDrawables()[2]);
        // A refused login must leave the stored server list empty.
        assertEquals(0, new QBW_ServerController(mApp).getServerList().size());
    }

    @Test
    public void twoStepLoginAsksForTheCode() throws Exception {
        // With carol/carol123 the login goes through the two-step code prompt.
        login("127.0.0.1", "carol", "carol123");
        // The click below needs the alert showing with a visible positive button, not only
        // created.
        until("the notice of the 2-step code", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE);
        // Nothing has started yet, because the login waits for the code.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The code prompt is a plain Dialog, so ShadowDialog is queried. It counts as ready once
        // its input field exists.
        until("the code dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.edittext_SecurityCodeInput) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.edittext_SecurityCodeInput)).setText("123456");
        // button_Login sends the entered code, and success opens the main screen.
        code.findViewById(R.id.button_Login).performClick();
        until("the main screen to open", () -> shadowOf(mApp).peekNextStartedActivity() != null);
        assertEquals(FolderSyncActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void udpSearchListsTheStandInAndOpensTheEditor() throws Exception {
        // Both properties point the UDP search at the stub's UDP port on the local host. The
        // finally block clears them so later tests search normally.
        System.setProperty("nas.search.address", "127.0.0.1");
        System.setProperty("nas.search.port", String.valueOf(NasStub.getUdpPort()));
        try {
            Activity a = Robolectric.buildActivity(SearchNasActivity.class).setup().get();
            Intent region = shadowOf(mApp).getNextStartedActivity(); // first search: the region page comes first
            // Returning RESULT_OK for the region page lets the search screen go on to search.
            shadowOf(a).receiveResult(region, Activity.RESULT_OK, null);
            ListView list = a.findViewById(R.id.IDLV_SERVERS);
            until("the stand-in found", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            // Exactly one entry is expected, since only this stub answers the search.
            assertEquals(1, list.getAdapter().getCount());
            shadowOf(list).performItemClick(0);
            Intent next = shadowOf(mApp).getNextStartedActivity();
            assertEquals(EditServerActivity.class.getName(), next.getComponent().getClassName());
            // The editor receives the found server as the "server" parcelable extra.
            QCL_Server found = next.getParcelableExtra("server");
            assertEquals("127.0.0.1", found.getHost());
        } finally {
            System.clearProperty("nas.search.address");
            System.clearProperty("nas.search.port");
        }
    }

    @Test
    public void savedNasListLogsIn() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeLoginServer.class).setup().get();   // it opens the search first
        QCL_Server server = new QCL_Server();
        server.setName("NAS stand-in");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(mPort));
        server.setUsername("admin");
        server.setPassword("admin");
        server.setRememberPassword("1");
        // Saved directly through the controller with a remembered password, so logging in from the
        // list needs no typing.
        new QBW_ServerController(mApp).newServer(server);
        // Clears the intents the welcome page started when it was created, so the next intent
        // taken is the one the server-list button starts.
        shadowOf(mApp).clearNextStartedActivities();
        welcome.findViewById(R.id.navigation_server_list).performClick();
        // Built from the intent the welcome page started, as a real launch would be.
        Activity a = Robolectric.buildActivity(ServerLoginActivity.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
        assertTrue(!a.isFinishing());
        ListView list = a.findViewById(R.id.realServerListView);
        until("the saved NAS listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the saved row logs in with the stored user and password.
        shadowOf(list).performItemClick(0);
        until("the main screen to open", () -> shadowOf(mApp).peekNextStartedActivity() != null);
        assertEquals(FolderSyncActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }
}
