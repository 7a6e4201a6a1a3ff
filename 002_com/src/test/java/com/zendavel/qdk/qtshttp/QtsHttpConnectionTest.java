/*
 * Tests the QTS HTTP client in two settings: calls to NasStub for login, two-step verification and
 * system queries, and calls to a com.sun HttpServer started per test on 127.0.0.1. Its four
 * contexts answer as a mail login endpoint, a photo renderer control endpoint, a redirect to HTTPS
 * and a three-second slow reply. startServer brings up both servers and stopServer stops both.
 * Shared atomic fields let tests see what the local server received: how many slow requests
 * arrived and the last renderer query string.
 */
package com.zendavel.qdk.qtshttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNetworkTimeoutException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.mailstation.MailStation;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.system.SYSSystemInfo;
import com.zendavel.qdk.qtshttpapi.photostation.ResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_PasswordEncode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Login and system calls against the NAS stand-in; failure mapping, cancel and the mail login
 * against a small HTTP server on 127.0.0.1 that answers as a failing or slow NAS would, or as the
 * photo station's renderer control does.
 */
@RunWith(RobolectricTestRunner.class)
public class QtsHttpConnectionTest {
    private HttpServer server;
    private int nasPort;
    /**
     * Counts requests that reached /slow, so a test can show that a cancelled controller kept a
     * request from being sent at all.
     */
    private final AtomicInteger slowHits = new AtomicInteger();
    /**
     * Holds the query string of the latest dmc.php request; atomic because handlers run on pool
     * threads, not the test thread.
     */
    private final AtomicReference<String> dmcQuery = new AtomicReference<>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a sleeping /slow handler run alongside other contexts, such as the
        // mail request sent right after cancel.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/qmail/mailapi/api.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only the exact form body built from user bob and the URL-encoded ezEncode of secret
            // earns status 1 with sid M1; any other body gets status 3, which the mail test
            // expects to be refused.
            reply(exchange, 200, body.equals("&user=bob&pwd=" + URLEncoder.encode(QCL_PasswordEncode.ezEncode("secret"), "UTF-8"))
                    ? "{\"status\":1,\"sid\":\"M1\",\"model\":{\"modelName\":\"TS-X\",\"displayModelName\":\"TS-X Pro\"}}"
                    : "{\"status\":3}");
        });
        server.createContext("/photo/api/dmc.php", exchange -> {
            dmcQuery.set(exchange.getRequestURI().getQuery());
            reply(exchange, 200, "<QDocRoot version=\"1.0\"><status>0</status></QDocRoot>");
        });
        server.createContext("/redirect", exchange -> {
            exchange.getResponseHeaders().add("Location", "https://127.0.0.1:4443/");
            reply(exchange, 302, "");
        });
        server.createContext("/slow", exchange -> {
            slowHits.incrementAndGet();
            try {
                // Three seconds is longer than the 1000 ms session timeout and the 2500 ms cancel
                // bound, and shorter than the 10000 ms timeout of the cancel test.
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
            }
            reply(exchange, 200, "late");
        });
        server.start();
        // NasStub also starts on a free port; nasPort feeds nas() and the expired-session check.
        nasPort = NasStub.start(0, null, null, -1);
    }

    @After
    public void stopServer() {
        server.stop(0);
        NasStub.stop();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // In com.sun HttpServer a length of -1 means no body while 0 would mean a chunked body of
        // unknown length, so an empty reply such as the 302 uses -1 and skips writing the stream.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        // Closing the exchange ends it whether or not a body was written.
        exchange.close();
    }

    /**
     * A bare session with no sid; the timeout in milliseconds bounds each request made with it.
     */
    private QtsHttpSession session(int port, int timeout) {
        QtsHttpSession session = new QtsHttpSession();
        session.setHostName("127.0.0.1");
        session.setPortNum(port);
        session.setTimeOutMilliseconds(timeout);
        return session;
    }

    private QtsHttpResponse get(QtsHttpSession session, String path, QtsHttpCancelController cancel) throws Exception {
        // checkResponse turns the raw response into the exceptions tested below, while setRequest
        // alone hands back a response code, as the cancel test relies on.
        return QtsHttpConnection.checkResponse(QtsHttpConnection.setRequest(session, session.getBaseUrl() + path, cancel));
    }

    private QtsHttpServer nas(String user, String password) {
        // Set after construction so system requests go to NasStub's port.
        QtsHttpServer nas = new QtsHttpServer(new QtsHttpServerInfo("127.0.0.1", user, password, false, "", "id", false), null);
        nas.setSystemPortNum(nasPort);
        return nas;
    }

    @Test
    public void loginAsksForTheSecondStepAndThenOpensTheSystemWithItsSid() throws Exception {
        // System information is readable with wrong credentials, giving a non-empty model name,
        // while logging in with them is refused.
        assertFalse(nas("alice", "wrong").getSystemInformation(new QtsHttpCancelController()).getModelName().isEmpty());
        assertThrows(QtsHttpNotAuthorizedException.class,
                () -> nas("alice", "wrong").login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController()));

        QtsHttpServer carol = nas("carol", "carol123");
        // carol's password passes but a second step is required: login throws the authorization
        // exception with an emergency try limit of 5, and openSystem stays null.
        QtsHttpAuthorizationFailedException needCode = assertThrows(QtsHttpAuthorizationFailedException.class,
                () -> carol.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController()));
        assertEquals(5, needCode.getEmergencyTryLimit());
        assertNull(carol.openSystem());

        // The code is stored on the server object first; loginBy2Step then sends it, after which
        // openSystem has a sid and carol is not an admin.
        carol.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, "123456");
        carol.loginBy2Step(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
        assertFalse(carol.openSystem().getSid().isEmpty());
        assertEquals("0", carol.openSystem().getIsAdmin());
    }

    @Test
    public void systemCallsSendTheSidAndReadThePackageState() throws Exception {
        QtsHttpServer admin = nas("admin", "admin");
        admin.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
        QtsHttpSystem system = admin.openSystem();
        SYSAppCenterQPKGEntry qsync = new SYSAppCenterQPKGEntry();
        // Only the type is set; getQPKGStatus returns an entry with the install state, and the
        // test expects -1 for the install percent.
        qsync.setQpkgType(SYSAppCenterQPKGEntry.QPKG_TYPE_QSYNC_SERVER);

        SYSAppCenterQPKGEntry status = system.getQPKGStatus(qsync, new QtsHttpCancelController());
        assertTrue(status.isInstalled());
        assertTrue(status.isEnabled());
        assertEquals(-1, status.getQpkgInstallPercent());
        assertEquals("1", system.getStorageSnapshotsPoolInfoList(new QtsHttpCancelController()).get(0).getPoolID());

        QtsHttpSession expired = new QtsHttpSession();
        expired.setHostName("127.0.0.1");
        expired.setPortNum(nasPort);
        expired.setSID("expired");
        // A hand-built session with a sid the NAS does not know; the status call must throw
        // QtsHttpNotAuthorizedException.
        QtsHttpSystem stale = new QtsHttpSystem(expired, new SYSSystemInfo(), "1", "0", "0");
        assertThrows(QtsHttpNotAuthorizedException.class, () -> stale.getQPKGStatus(qsync, new QtsHttpCancelController()));
    }

    @Test
    public void mailStationLoginKeepsTheSidAndRefusesAWrongPassword() throws Exception {
        int port = server.getAddress().getPort();
        // The same local port is passed for both port arguments, so whichever one the login uses
        // reaches the mail context.
        MailStation refused = new MailStation(new QtsHttpServerInfo("127.0.0.1", "bob", "wrong", false, "", "id", false), port, port, "test", 5000, null);
        assertThrows(QtsHttpAuthorizationFailedException.class, () -> refused.login(new QtsHttpCancelController()));
        assertFalse(refused.isLogin());

        MailStation mail = new MailStation(new QtsHttpServerInfo("127.0.0.1", "bob", "secret", false, "", "id", false), port, port, "test", 5000, null);
        mail.login(new QtsHttpCancelController());
        assertTrue(mail.isLogin());
        // M1 is the sid in the canned success answer, so the parsed value is kept on the object.
        assertEquals("M1", mail.getmSid());
    }

    @Test
    public void failuresBecomeTheExceptionsCallersCatch() throws Exception {
        QtsHttpSession session = session(server.getAddress().getPort(), 1000);
        // No context serves this path, so com.sun HttpServer answers 404, which checkResponse maps
        // to station not enabled.
        assertThrows(QtsHttpStationNotEnabledException.class, () -> get(session, "/video/api/user.php", null));
        QtsHttpForceSSLRedirectException redirect = assertThrows(QtsHttpForceSSLRedirectException.class,
                () -> get(session, "/redirect", null));
        assertEquals("127.0.0.1", redirect.getRedirectIPAddress());
        assertEquals("4443", redirect.getRedirectPort());
        // The 1000 ms session timeout runs out during the three-second sleep.
        assertThrows(QtsHttpNetworkTimeoutException.class, () -> get(session, "/slow", null));

        int closedPort;
        // Binding port 0 and closing the socket yields a port with no listener, so connecting to
        // it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertThrows(QtsHttpServerNotExistException.class, () -> get(session(closedPort, 1000), "/", null));
    }

    @Test
    public void cancelEndsTheRequestInFlightAndBlocksLaterOnesUntilReset() throws Exception {
        QtsHttpSession session = session(server.getAddress().getPort(), 10000);
        QtsHttpCancelController cancel = new QtsHttpCancelController();
        // Cancels from another thread 300 ms in, while the request is waiting on the slow reply.
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            cancel.cancel();
        }).start();

        long start = System.currentTimeMillis();
        QtsHttpResponse response = QtsHttpConnection.setRequest(session, session.getBaseUrl() + "/slow", cancel);
        // 2500 ms is under the three-second sleep, so passing means the request ended on cancel,
        // not on the reply.
        assertTrue(System.currentTimeMillis() - start < 2500);
        assertEquals(QtsHttpConnection.RESPONSE_FAILED, response.getResponseCode());
        // A cancelled request gives RESPONSE_FAILED with empty content rather than an exception.
        assertEquals("", response.getContent());

        int hits = slowHits.get();
        // While the controller stays cancelled a new request fails at once, and the unchanged hit
        // count shows it never reached the server.
        assertEquals(QtsHttpConnection.RESPONSE_FAILED, QtsHttpConnection.setRequest(session, session.getBaseUrl() + "/slow", cancel).getResponseCode());
        assertEquals(hits, slowHits.get());

        // reset clears the cancelled state so the same controller carries requests again; the mail
        // context answers 200 to any body.
        cancel.reset();
        assertEquals(200, QtsHttpConnection.setRequest(session, session.getBaseUrl() + "/qmail/mailapi/api.php", cancel).getResponseCode());
    }

    @Test
    public void photoRendererPlayModeIsSentAsTheModeAsked() {
        QCL_Session session = new QCL_Session("nas", "127.0.0.1", server.getAddress().getPort(), "admin", "admin");
        session.setSSL("http://");
        session.setSid("S1");
        session.setServer(new QCL_Server());
        AtomicInteger event = new AtomicInteger();
        // The callback stores the event number it gets; the test expects 1 for the status-0
        // answer.
        new ResultController(RuntimeEnvironment.getApplication()).dmcPlayMode("tv1", 1, session,
                (e, result) -> event.set(e), new QBW_CommandResultController());
        assertEquals(1, event.get());
        // Mode 1 must go out as m=REPEAT, with the renderer id in d and the sid last.
        assertEquals("a=setPlayMode&d=tv1&m=REPEAT&sid=S1", dmcQuery.get());
    }
}
