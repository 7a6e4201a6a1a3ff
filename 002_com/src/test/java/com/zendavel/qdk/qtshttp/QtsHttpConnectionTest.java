package com.zendavel.qdk.qtshttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNetworkTimeoutException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.system.SYSSystemInfo;
import com.lanmetro.common.library.util.QCL_PasswordEncode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Requests against a small HTTP server on 127.0.0.1: login, sid handling, failure mapping, cancel. */
@RunWith(RobolectricTestRunner.class)
public class QtsHttpConnectionTest {
    private HttpServer server;
    private volatile String lastQuery;
    private final AtomicInteger slowHits = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/cgi-bin/application/appRequest.cgi", exchange -> {
            lastQuery = exchange.getRequestURI().getRawQuery();
            reply(exchange, 200, lastQuery.contains("sid=good")
                    ? "<QDocRoot><authPassed>1</authPassed><qpkg><name>QsyncServer</name><installed>1</installed>"
                    + "<enabled>0</enabled><status>3</status><install_percent>40</install_percent></qpkg></QDocRoot>"
                    : "<QDocRoot><authPassed>0</authPassed></QDocRoot>");
        });
        server.createContext("/cgi-bin/authLogin.cgi", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            if (query == null) {
                reply(exchange, 200, "<QDocRoot><model><modelName>TS-X</modelName><displayModelName>TS-X Pro</displayModelName></model></QDocRoot>");
            } else if (!query.contains("pwd=" + QCL_PasswordEncode.ezEncode("secret"))) {
                reply(exchange, 200, "<QDocRoot><authPassed>0</authPassed></QDocRoot>");
            } else if (!query.contains("security_code=123456")) {
                reply(exchange, 200, "<QDocRoot><authPassed>0</authPassed><need_2sv>1</need_2sv><lost_phone>1</lost_phone>"
                        + "<emergency_try_count>2</emergency_try_count><emergency_try_limit>5</emergency_try_limit></QDocRoot>");
            } else {
                reply(exchange, 200, "<QDocRoot><authPassed>1</authPassed><authSid>S1</authSid><isAdmin>1</isAdmin></QDocRoot>");
            }
        });
        server.createContext("/redirect", exchange -> {
            exchange.getResponseHeaders().add("Location", "https://127.0.0.1:4443/");
            reply(exchange, 302, "");
        });
        server.createContext("/slow", exchange -> {
            slowHits.incrementAndGet();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
            }
            reply(exchange, 200, "late");
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    private QtsHttpSession session(int port, int timeout) {
        QtsHttpSession session = new QtsHttpSession();
        session.setHostName("127.0.0.1");
        session.setPortNum(port);
        session.setTimeOutMilliseconds(timeout);
        return session;
    }

    private QtsHttpResponse get(QtsHttpSession session, String path, QtsHttpCancelController cancel) throws Exception {
        return QtsHttpConnection.checkResponse(QtsHttpConnection.setRequest(session, session.getBaseUrl() + path, cancel));
    }

    @Test
    public void systemCallSendsSidAndReadsPackageState() throws Exception {
        QtsHttpSession session = session(server.getAddress().getPort(), 5000);
        session.setSID("good");
        QtsHttpSystem system = new QtsHttpSystem(session, new SYSSystemInfo(), "1", "0", "0");
        SYSAppCenterQPKGEntry entry = new SYSAppCenterQPKGEntry();
        entry.setQpkgType(SYSAppCenterQPKGEntry.QPKG_TYPE_QSYNC_SERVER);

        SYSAppCenterQPKGEntry status = system.getQPKGStatus(entry, new QtsHttpCancelController());

        assertTrue(lastQuery.contains("name=QsyncServer"));
        assertTrue(lastQuery.endsWith("&sid=good"));
        assertEquals(SYSAppCenterQPKGEntry.QPKG_STATUS_INSTALLING, status.getQpkgStatus());
        assertEquals(40, status.getQpkgInstallPercent());
        assertEquals(-1, status.getQpkgDownloadPercent());
        assertTrue(status.isInstalled());
        assertFalse(status.isEnabled());

        session.setSID("expired");
        assertThrows(QtsHttpNotAuthorizedException.class, () -> system.getQPKGStatus(entry, new QtsHttpCancelController()));
    }

    @Test
    public void loginAsksForTheSecondStepAndThenOpensTheSystemWithItsSid() throws Exception {
        QtsHttpServer wrong = new QtsHttpServer(new QtsHttpServerInfo("127.0.0.1", "alice", "wrong", false, "", "id", false), null);
        wrong.setSystemPortNum(server.getAddress().getPort());
        assertEquals("TS-X Pro", wrong.getSystemInformation(new QtsHttpCancelController()).getDisPlayModelName());
        assertThrows(QtsHttpNotAuthorizedException.class,
                () -> wrong.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController()));

        QtsHttpServer nas = new QtsHttpServer(new QtsHttpServerInfo("127.0.0.1", "alice", "secret", false, "", "id", false), null);
        nas.setSystemPortNum(server.getAddress().getPort());
        QtsHttpAuthorizationFailedException needCode = assertThrows(QtsHttpAuthorizationFailedException.class,
                () -> nas.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController()));
        assertEquals(1, needCode.getLostPhone());
        assertEquals(2, needCode.getEmergencyTryCount());
        assertEquals(5, needCode.getEmergencyTryLimit());
        assertNull(nas.openSystem());

        nas.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, "123456");
        nas.loginBy2Step(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
        QtsHttpSystem system = nas.openSystem();
        assertEquals("S1", system.getSid());
        assertEquals("1", system.getIsAdmin());
    }

    @Test
    public void failuresBecomeTheExceptionsCallersCatch() throws Exception {
        QtsHttpSession session = session(server.getAddress().getPort(), 1000);
        assertThrows(QtsHttpStationNotEnabledException.class, () -> get(session, "/video/api/user.php", null));
        QtsHttpForceSSLRedirectException redirect = assertThrows(QtsHttpForceSSLRedirectException.class,
                () -> get(session, "/redirect", null));
        assertEquals("127.0.0.1", redirect.getRedirectIPAddress());
        assertEquals("4443", redirect.getRedirectPort());
        assertThrows(QtsHttpNetworkTimeoutException.class, () -> get(session, "/slow", null));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertThrows(QtsHttpServerNotExistException.class, () -> get(session(closedPort, 1000), "/", null));
    }

    @Test
    public void cancelEndsTheRequestInFlightAndBlocksLaterOnesUntilReset() throws Exception {
        QtsHttpSession session = session(server.getAddress().getPort(), 10000);
        QtsHttpCancelController cancel = new QtsHttpCancelController();
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            cancel.cancel();
        }).start();

        long start = System.currentTimeMillis();
        QtsHttpResponse response = QtsHttpConnection.setRequest(session, session.getBaseUrl() + "/slow", cancel);
        assertTrue(System.currentTimeMillis() - start < 2500);
        assertEquals(QtsHttpConnection.RESPONSE_FAILED, response.getResponseCode());
        assertEquals("", response.getContent());

        int hits = slowHits.get();
        assertEquals(QtsHttpConnection.RESPONSE_FAILED, QtsHttpConnection.setRequest(session, session.getBaseUrl() + "/slow", cancel).getResponseCode());
        assertEquals(hits, slowHits.get());

        cancel.reset();
        session.setSID("good");
        assertEquals(200, QtsHttpConnection.setRequest(session, session.getBaseUrl() + "/cgi-bin/application/appRequest.cgi?sid=good", cancel).getResponseCode());
    }
}
