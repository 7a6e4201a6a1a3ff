package com.lanmetro.base.wrapper.loginmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.controller.AuthController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Logging in to the NAS stand-in through the session manager and the app's login API. */
@RunWith(RobolectricTestRunner.class)
public class QBW_SessionManagerTest {
    private int mPort;
    private QBW_SessionManager mManager;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for a free port, and every server profile below connects to the port that
        // comes back.
        mPort = NasStub.start(0, null, null, -1);
        Context context = RuntimeEnvironment.getApplication();
        // getSingletonObject hands back the same manager in every test, so sessions left by an
        // earlier test would leak in without the disconnectAll that follows.
        mManager = QBW_SessionManager.getSingletonObject();
        mManager.disconnectAll();
        mManager.init(new QBW_SessionManagerConfiguration.Builder(context)
                .setAuthenticationAPI(new AuthController(context)).seLoginStatusListener(null).setSupportRedirect(true).build());
    }

    @After
    public void tearDown() {
        mManager.disconnectAll();
        NasStub.stop();
    }

    /**
     * Builds a plain-HTTP profile (SSL "0") for the local server. The unique id depends only on
     * the user, so the same user with a different password names the same saved server.
     */
    private QCL_Server server(String user, String password) {
        QCL_Server server = new QCL_Server();
        server.setUniqueID("nas-" + user);
        server.setName("NAS");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(mPort));
        server.setSSL("0");
        server.setUsername(user);
        server.setPassword(password);
        return server;
    }

    @Test
    public void keepsTheSessionForTheSameAccountOnly() {
        QCL_Session session = mManager.acquireSession(server("alice", "alice123"), new QBW_CommandResultController());
        assertTrue(session.isValid());
        // assertSame shows that no second login happened, since a login would produce a new
        // session object.
        assertSame(session, mManager.acquireSession(server("alice", "alice123"), new QBW_CommandResultController()));

        // A changed password is another login; the NAS refuses it and the old session is dropped.
        QBW_CommandResultController wrong = new QBW_CommandResultController();
        // The unique id nas-alice matches the valid session's, so the manager sees the same saved
        // server with a new password.
        QCL_Session refused = mManager.acquireSession(server("alice", "nope"), wrong);
        // Either outcome counts as a refusal: no session at all, or one marked invalid.
        assertTrue(refused == null || !refused.isValid());
        assertNotEquals(0, wrong.getErrorCode());
        // checkSession with the correct password now reports false, which shows the earlier
        // session for nas-alice did not survive the refused login.
        assertFalse(mManager.checkSession(server("alice", "alice123"), new QBW_CommandResultController()));
    }

    @Test
    public void aStaleSessionIsCheckedAndReplacedWhenTheNasForgotIt() throws Exception {
        QCL_Session session = mManager.acquireSession(server("bob", "bob123"), new QBW_CommandResultController());
        assertTrue(session.isValid());

        // The NAS restarts and forgets its sessions; a fresh session is still handed out unchecked.
        NasStub.start(mPort, null, null, -1);
        // Restarting on mPort keeps the address unchanged, so the manager has no reason beyond age
        // to look again.
        assertSame(session, mManager.acquireSession(server("bob", "bob123"), new QBW_CommandResultController()));

        // Once it is older than the verify interval, it is checked, found dead and replaced.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(QBW_SessionManager.VERIFY_INTERVAL_IN_SECONDS + 1));
        QCL_Session renewed = mManager.acquireSession(server("bob", "bob123"), new QBW_CommandResultController());
        assertNotNull(renewed);
        assertTrue(renewed.isValid());
        // A different sid shows a fresh login on the restarted NAS rather than the old session
        // brought back.
        assertNotEquals(session.getSid(), renewed.getSid());
    }
}
