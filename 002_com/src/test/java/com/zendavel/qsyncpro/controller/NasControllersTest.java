/*
 * Runs ListController, LinkController and HttpRequestUtil calls against a NasStub server whose
 * shares live in a temporary directory. Each test checks both the returned values and the files on
 * disk. The server and its root are shared by every test in the class, started once and stopped
 * once. login() fetches a fresh sid before each test by calling authLogin.cgi and building a
 * QCL_Session around it. The directory is not cleared between tests, so each test uses its own
 * folder or file names under /Public.
 */
package com.zendavel.qsyncpro.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.ShareToReturnValue;
import com.zendavel.qsyncpro.filestation.QtsFileStationDefineValue;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_user_list;
import com.zendavel.qsyncpro.xmlTypeRef.XmlQsyncLog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** The controllers' NAS jobs against the NAS stand-in: file jobs, share links and team folders. */
@RunWith(RobolectricTestRunner.class)
public class NasControllersTest {
    /**
     * Directory the server serves as the NAS; tests write fixtures and check results here, e.g.
     * the NAS path /Public/done is root/Public/done.
     */
    private static File root;
    private static int port;
    private QCL_Session session;

    @BeforeClass
    public static void startNas() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        // The returned port goes into every URL and session below.
        port = NasStub.start(0, root, null, -1);
    }

    @AfterClass
    public static void stopNas() {
        NasStub.stop();
    }

    @Before
    public void login() throws Exception {
        // Logs in with an empty session; the sid is then cut out of the XML reply.
        String reply = ListController.getRequest("http://127.0.0.1:" + port + "/cgi-bin/authLogin.cgi?user=admin&pwd=admin", new QCL_Session());
        // Takes the text after <authSid>, with or without a CDATA wrapper, up to the next '<' or
        // ']': "<authSid><![CDATA[abc123]]>" gives "abc123".
        Matcher m = Pattern.compile("<authSid>(?:<!\\[CDATA\\[)?([^<\\]]+)").matcher(reply);
        // The reply is the failure message, so a failed login shows what the server sent.
        assertTrue(reply, m.find());
        QCL_Server server = new QCL_Server();
        server.setUsername("admin");
        server.setPassword("admin");
        session = new QCL_Session("nas", "127.0.0.1", port, "admin", "admin");
        session.setSSL("http://");
        session.setSid(m.group(1));
        session.setServer(server);
    }

    /** A created folder is listed, renamed, copied and moved, and a delete removes it. */
    @Test
    public void folderJobsChangeTheNas() {
        // addFolder reports 1 here; refusedSidFails treats any other value as a refusal.
        assertEquals(1, ListController.addFolder(session, "/Public", "work", null));
        // The listing comes from the server, so this check sees what the NAS reports, not just the
        // disk.
        ArrayList<FileItem> list = ListController.getFileListInFolder(RuntimeEnvironment.getApplication(), session,
                "/Public", "/Public", 0, 100, new long[]{0}, null, false, 0, 0, null, new QBW_CommandResultController());
        assertNotNull(list);
        assertTrue(names(list).contains("work"));

        assertEquals(1, ListController.rename(session, "/Public", "work", "done", null));
        // Checked on disk under root, so the server must really have changed the folder, not just
        // answered success.
        assertTrue(new File(root, "Public/done").isDirectory());

        assertEquals(1, ListController.addFolder(session, "/Public", "copy", null));
        assertEquals(1, ListController.addFolder(session, "/Public", "moved", null));
        assertTrue(ListController.copyFile(session, "/Public", "done", "/Public/copy", null).isSuccess());
        assertTrue(new File(root, "Public/copy/done").isDirectory());
        // moveFile's result is not checked; the two file checks after it are the test.
        ListController.moveFile(RuntimeEnvironment.getApplication(), session, "/Public/copy", "done", "/Public/moved", "done", null);
        assertTrue(new File(root, "Public/moved/done").isDirectory());
        assertFalse(new File(root, "Public/copy/done").exists());

        // Likewise deletePath's result is ignored and the disk is checked.
        ListController.deletePath(session, "/Public", "done", null);
        assertFalse(new File(root, "Public/done").exists());
    }

    /** The sync log, read with the log service's own sid, lists the folder just made. */
    @Test
    public void syncLogListsAChange() {
        assertEquals(1, ListController.addFolder(session, "/Public", "logged", null));
        QBW_CommandResultController controller = new QBW_CommandResultController();
        // The login sid is replaced for the rest of this test, and the log request below carries
        // the new one.
        session.setSid(ListController.getAuthSid(session, RuntimeEnvironment.getApplication(), controller));
        XmlQsyncLog log = ListController.parseXmlQsyncLog(ListController.getXmlQsyncLog(session,
                RuntimeEnvironment.getApplication(), 0, 500, "", "", "", "", "0", controller));
        assertNotNull(log);
        assertEquals(1, log.authPassed);
        // At least one entry rather than exactly one, since folders made by other tests may also
        // be logged; the path check expects the newest change, "logged", first.
        assertTrue(log.logroot.count >= 1);
        assertTrue(log.logroot.data.log.get(0).path, log.logroot.data.log.get(0).path.endsWith("logged"));
    }

    /** Without a valid sid the NAS refuses the job and the status is not success. */
    @Test
    public void refusedSidFails() {
        // A sid the server never issued.
        session.setSid("bad");
        assertTrue(ListController.addFolder(session, "/Public", "x", null) != 1);
        // The disk is checked too, so a wrong status alone would not pass.
        assertFalse(new File(root, "Public/x").exists());
    }

    /** A download writes the NAS file's bytes into the app's temp folder. */
    @Test
    public void downloadFetchesTheFile() throws Exception {
        // Written straight into root, so the server sees the file without an upload.
        Files.write(new File(root, "Public/d.txt").toPath(), "data123".getBytes(StandardCharsets.UTF_8));
        FileItem item = new FileItem();
        item.setName("d.txt");
        item.setTargetPath("/Public");
        // Size 7 is the byte count of "data123".
        item.setSize("7");
        item.setTime("1600000000000");
        ListController.isloading = true;
        File local = ListController.downloadFilefromServer(RuntimeEnvironment.getApplication(), session, item);
        assertEquals("data123", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
    }

    /** A move into another folder under a new name leaves the file there under the new name. */
    @Test
    public void moveUnderANewNameRenamesAtTheDestination() throws Exception {
        File src = new File(root, "Public/m.txt");
        Files.write(src.toPath(), "m".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, ListController.addFolder(session, "/Public", "into", null));
        // Passes the source's own length and modification time; the new name n.txt applies at the
        // destination, so m.txt must not appear there.
        ListController.moveAfterCheck(RuntimeEnvironment.getApplication(), session, false, "/Public", "m.txt",
                "/Public/into", "n.txt", src.length(), src.lastModified());
        assertTrue(new File(root, "Public/into/n.txt").isFile());
        assertFalse(new File(root, "Public/into/m.txt").exists());
    }

    /** A share link made for a file is in the NAS's link list until it is deleted. */
    @Test
    public void shareLinkIsListedUntilDeleted() throws Exception {
        File dir = new File(root, "Public/links");
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        FileItem file = new FileItem();
        file.setName("a.txt");
        // One file in, one link out, hence the size check below.
        ArrayList<String> links = LinkController.createLinkByAlwaysValid(RuntimeEnvironment.getApplication(), session,
                new ArrayList<>(Arrays.asList(file)), "/Public/links", null, false, "");
        assertEquals(1, links.size());

        ArrayList<HashMap<String, Object>> listed = LinkController.getLinkList(RuntimeEnvironment.getApplication(), session);
        // This is the only test in the class that makes links, so the list holds exactly this one.
        assertEquals(1, listed.size());
        assertEquals("a.txt", listed.get(0).get("filename"));
        // Deletes by the ssid read from the listing, so the listing must report it.
        LinkController.deleteLinkBySSID(RuntimeEnvironment.getApplication(), session, (String) listed.get(0).get("ssid"));
        assertEquals(0, LinkController.getLinkList(RuntimeEnvironment.getApplication(), session).size());
    }

    /** The users a folder can go to are listed, and sharing a folder to one of them succeeds. */
    @Test
    public void teamFolderSharedToAUser() {
        qbox_get_user_list users = ListController.getUserList(session, RuntimeEnvironment.getApplication(),
                QtsFileStationDefineValue.UserType.LOCAL_USER, 0, 100, "", "", "", null, new QBW_CommandResultController());
        assertNotNull(users);
        ArrayList<String> names = new ArrayList<>();
        for (qbox_get_user_list.ShareUserInfo user : users.getUser()) {
            names.add(user.getName());
        }
        // The list's contents go into the failure message, so a missing "alice" shows which users
        // came back.
        assertTrue(names.toString(), names.contains("alice"));

        assertEquals(1, ListController.addFolder(session, "/Public", "team", null));
        ShareToReturnValue shared = ListController.shareTo(session, RuntimeEnvironment.getApplication(), 1,
                new ArrayList<>(Arrays.asList("alice")), "/Public/team", null, new QBW_CommandResultController());
        // shareTo reports 0 here, unlike the 1 that addFolder returns.
        assertEquals(0, shared.getStatus());
    }

    /**
     * Once the user accepted the NAS's self-signed certificate, HTTPS calls pass; a certificate that the
     * system trusts but that names another host than the address called still asks for the certificate.
     */
    @Test
    public void acceptedServerStillChecksTheHostOfATrustedCertificate() throws Exception {
        // A second, HTTPS listener on the server; the URL below uses its port.
        int httpsPort = NasStub.startHttps(0);
        String url = "https://127.0.0.1:" + httpsPort + "/cgi-bin/authLogin.cgi";
        QCL_Server server = new QCL_Server();
        server.setUniqueID("tls-nas");
        // Marks the server's certificate as accepted by the user, so the first call passes without
        // system trust.
        server.setSslCertificatePass(true);
        QBW_CommandResultController controller = new QBW_CommandResultController();
        // The reply holds the login XML, and the controller still records code 81 alongside it.
        assertTrue(HttpRequestUtil.get(RuntimeEnvironment.getApplication(), url, 30000, server, controller).contains("QDocRoot"));
        assertEquals(81, controller.getErrorCode());

        // A trust-all context used only to fetch the certificate the server presents, so it can be
        // stored below.
        SSLContext any = SSLContext.getInstance("TLS");
        any.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) { }
            public void checkServerTrusted(X509Certificate[] c, String a) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        Certificate nasCertificate;
        try (SSLSocket socket = (SSLSocket) any.getSocketFactory().createSocket("127.0.0.1", httpsPort)) {
            // getPeerCertificates()[0] is the server's own certificate, first in the chain.
            nasCertificate = socket.getSession().getPeerCertificates()[0];
        }
        // An empty in-memory PKCS12 store holding just that certificate, then written to a temp
        // file.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("nas", nasCertificate);
        File store = File.createTempFile("trusted", ".p12");
        try (FileOutputStream out = new FileOutputStream(store)) {
            trusted.store(out, "trusted".toCharArray());
        }
        // The javax.net.ssl trust store properties point the JVM's default trust at this file, so
        // the server's certificate becomes trusted by the system.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trusted");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            controller = new QBW_CommandResultController();
            // With system trust in place, the same call now yields an empty reply and code 102
            // instead of 81.
            assertEquals("", HttpRequestUtil.get(RuntimeEnvironment.getApplication(), url, 30000, server, controller));
            assertEquals(102, controller.getErrorCode());
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
            store.delete();
        }
    }

    /**
     * Keeps only the names, so assertions can use contains().
     */
    private static ArrayList<String> names(ArrayList<FileItem> list) {
        ArrayList<String> names = new ArrayList<>();
        for (FileItem item : list) {
            names.add(item.getName());
        }
        return names;
    }

    /** A deleted file restored from the recycle bin is back in its folder, and the restore reports success. */
    @Test
    public void trashRecoveryRestoresADeletedFile() throws Exception {
        File file = new File(root, "Public/bin/r.txt");
        assertTrue(file.getParentFile().mkdirs());
        Files.write(file.toPath(), "r".getBytes(StandardCharsets.UTF_8));
        // Deletes through the server; trashRecovery can only succeed if the file went to the
        // recycle bin.
        ListController.deletePath(session, "/Public/bin/", "r.txt", null);
        assertFalse(file.exists());
        // Success is checked both by the status constant and by the file being back on disk.
        assertEquals(NasDaemonTaskState.STATUS_SUCCESS, ListController.trashRecovery(RuntimeEnvironment.getApplication(),
                session, false, "/Public/bin/", "r.txt", new QBW_CommandResultController()).getStatus());
        assertTrue(file.exists());
    }
}
