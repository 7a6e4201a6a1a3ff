package com.lanmetro.common.library.datastruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules of a saved server that login and the screens that pass it on rely on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QCL_ServerTest {

    /** Address lists read from storage, the tried addresses of a login, and what a reset clears. */
    @Test
    public void addressListsAndLoginTries() {
        QCL_Server server = new QCL_Server("7", "NAS", "nas.local", "admin", "1", "8080", "1", "pw",
                "192.168.1.5;10.0.0.5;", "", "a.ddns.net;b.ddns.net;", "", "", "80", "", "", "", "", "",
                8080, 443, 8080, 443, "", "", "192.168.1.5:8080;", "", 1, false, 0);
        assertEquals("", server.getUniqueID());
        assertEquals(2, server.getLocalIP().size());
        assertEquals("a.ddns.net", server.getDDNS());
        assertTrue(server.containsDDNS("b.ddns.net"));
        assertTrue(server.isAlreadyTry("192.168.1.5", "8080"));
        assertFalse(server.isAlreadyTry("192.168.1.5", "443"));
        assertTrue(server.isSSL());
        assertEquals(8080, server.getPortInt());

        server.setHost("10.0.0.5");
        assertTrue(server.hasDuplicateHostInfo());
        server.resetLastConnectionInfo();
        assertFalse(server.isAlreadyTry("192.168.1.5", "8080"));
        assertEquals(-1, server.getLastConnectType());
    }

    /** A server handed to the next screen arrives whole, and a copy shares no list with it. */
    @Test
    public void travelsInIntentsAndCopies() {
        QCL_Server server = new QCL_Server();
        server.setUniqueID("nas-1");
        server.setName("Office");
        server.getLocalIP().put("192.168.1.5", "192.168.1.5");
        server.setFunctionBit(6L);
        server.setEnableAutoUpload(true);

        Intent intent = new Intent().putExtra("server", server);
        QCL_Server received = intent.getParcelableExtra("server");
        assertEquals("nas-1", received.getUniqueID());
        assertEquals("Office", received.getName());
        assertEquals("192.168.1.5", received.getLocalIPstring().replace(";", ""));
        assertTrue(received.isEnableAutoUpload());
        assertTrue(received.isSupport(new long[]{2L, 4L}));
        assertFalse(received.isSupport(new long[]{1L}));

        QCL_Server copy = new QCL_Server(server);
        copy.getLocalIP().clear();
        assertEquals(1, server.getLocalIP().size());
    }

    /** A DDNS name changed on the edit screen is the DDNS name after the server is saved and read back. */
    @Test
    public void editedDdnsNameSurvivesSaving() {
        QCL_Server server = new QCL_Server("7", "NAS", "nas.local", "admin", "1", "8080", "1", "pw",
                "192.168.1.5;", "", "a.ddns.net;b.ddns.net;", "", "", "80", "", "", "", "", "",
                8080, 443, 8080, 443, "", "", "", "", 1, false, 0);
        server.setServerInfo("NAS", "nas.local", "admin", "pw", "1", "8080", "1", new HashMap<String, String>(), "",
                "c.ddns.net", "", "", false, "", "", "", "", 8080, 443, 8080, 443, "", "",
                new HashMap<String, String>(), new ArrayList<String>(), 1);

        QCL_Server stored = new QCL_Server();
        stored.setDdnsListString(server.getDdnsListString());
        assertEquals("c.ddns.net", stored.getDDNS());
    }
}
