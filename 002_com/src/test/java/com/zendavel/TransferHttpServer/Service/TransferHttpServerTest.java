/*
 * Checks that TransferHttpServer relays a file held by the NasStub server to plain HTTP clients,
 * including byte ranges. setUp starts NasStub on a free port and writes a 5000-byte file under its
 * Public folder. The test then logs in for a sid, builds the NAS download URL and asks the server
 * for a transfer URL to fetch the file through. Each test gets a fresh NasStub and server, and
 * tearDown stops both so ports and files don't carry over.
 */
package com.zendavel.TransferHttpServer.Service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.zendavel.nasstub.NasStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A NAS file handed to a player through the program's own HTTP server, seeking included. */
@RunWith(RobolectricTestRunner.class)
public class TransferHttpServerTest {
    private int nasPort;
    private final byte[] song = new byte[5000];
    private TransferHttpServer server;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets NasStub pick a free port; the returned number is the one every later URL
        // must use.
        nasPort = NasStub.start(0, null, null, -1);
        for (int i = 0; i < song.length; i++)
            song[i] = (byte) (i * 7);
        File folder = new File(NasStub.getRoot(), "Public");
        folder.mkdirs();
        Files.write(new File(folder, "song.mp3").toPath(), song);
        server = new TransferHttpServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stopHttpServer();
        NasStub.stop();
    }

    /**
     * Builds the connection but does not connect; the request goes out on the first
     * getResponseCode or getInputStream call, with 5-second timeouts so a hung server fails the
     * test instead of blocking it.
     */
    private static HttpURLConnection open(String url, String range) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        if (range != null)
            c.setRequestProperty("Range", range);
        return c;
    }

    private static byte[] read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void passesNasFileOnWithRanges() throws Exception {
        String login = new String(read(open("http://127.0.0.1:" + nasPort + "/cgi-bin/authLogin.cgi?user=admin&pwd=admin", null)), "UTF-8");
        // Accepts the sid either wrapped in CDATA (group 1) or as plain text (group 2), and the
        // next line takes whichever group matched.
        Matcher m = Pattern.compile("<authSid><!\\[CDATA\\[([^\\]]*)\\]\\]></authSid>|<authSid>([^<]*)</authSid>").matcher(login);
        assertTrue(login, m.find());
        String sid = m.group(1) != null ? m.group(1) : m.group(2);
        String nasUrl = "http://127.0.0.1:" + nasPort + "/cgi-bin/filemanager/utilRequest.cgi?func=download&sid=" + sid
                + "&source_path=/Public&source_file=song.mp3";

        // Before startHttpServer there is nothing to serve from, and getTransferUrl gives null.
        assertNull(server.getTransferUrl(nasUrl));
        assertTrue(server.startHttpServer("server-1"));
        assertTrue(server.isHttpServerListening());
        String url = server.getTransferUrl(nasUrl);
        assertTrue(url, url.startsWith("http://"));
        // Two calls for the same NAS URL must give different transfer URLs, so each handout is its
        // own entry.
        assertNotEquals(url, server.getTransferUrl(nasUrl));

        HttpURLConnection whole = open(url, null);
        assertEquals(200, whole.getResponseCode());
        assertArrayEquals(song, read(whole));

        // bytes=1000-1999 is inclusive at both ends, which is 1000 bytes, matched by
        // copyOfRange(song, 1000, 2000) whose end is exclusive.
        HttpURLConnection part = open(url, "bytes=1000-1999");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 1000-1999/5000", part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(song, 1000, 2000), read(part));

        // Swapping the 32 hex-digit path segment for an id never handed out must give 404.
        assertEquals(404, open(url.replaceFirst("/[0-9a-f]{32}/", "/0000/"), null).getResponseCode());

        server.stopHttpServer();
        assertFalse(server.isHttpServerListening());
        // After stopHttpServer the port no longer accepts connections, so getResponseCode throws
        // IOException; a reply with any status would reach fail.
        try {
            open(url, null).getResponseCode();
            fail("the stopped server still answers");
        } catch (IOException expected) {
        }
    }
}
