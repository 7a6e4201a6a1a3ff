// Stands in for the NAS: serves the CGI calls the program makes over HTTP on 127.0.0.1, backed by a real folder.
package com.zendavel.nasstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The NAS stand-in. Settings (argument, else system property, else default):
 * <pre>
 *   --port N      nas.stub.port     HTTP port on 127.0.0.1, 0 picks a free one (default 0)
 *   --root DIR    nas.stub.root     the folder that holds the share folders (default: a new temporary folder)
 *   --users FILE  nas.stub.users    users and passwords (default: the bundled nas-stub-users.properties)
 *   --udp-port N  nas.stub.udpPort  UDP port that answers the NAS search, 0 picks a free one, -1 none (default 0)
 *   --https-port N nas.stub.httpsPort HTTPS port on 127.0.0.1 with a self-signed certificate made at start,
 *                                    0 picks a free one, -1 none (default -1)
 * </pre>
 * Tests use {@link #start()} / {@link #stop()} and read {@link #getPort()}.
 */
public final class NasStub {

    private static HttpServer server;
    private static HttpsServer httpsServer;
    private static Router router;
    private static ExecutorService executor;
    private static UdpAnswer udp;
    private static NasState state;

    private NasStub() {
    }

    /** Starts the stand-in with the settings from the system properties; returns the HTTP port. */
    public static synchronized int start() throws IOException {
        String root = System.getProperty("nas.stub.root");
        String users = System.getProperty("nas.stub.users");
        int port = start(Integer.getInteger("nas.stub.port", 0), root == null ? null : new File(root),
                users == null ? null : new File(users), Integer.getInteger("nas.stub.udpPort", 0));
        int httpsPort = Integer.getInteger("nas.stub.httpsPort", -1);
        if (httpsPort >= 0) {
            startHttps(httpsPort);
        }
        return port;
    }

    /**
     * Adds an HTTPS listener on 127.0.0.1 to the running stand-in, serving the same calls with a self-signed
     * certificate made now (so no client trusts it until the user accepts it). Returns the HTTPS port.
     */
    public static synchronized int startHttps(int port) throws IOException {
        try {
            char[] pass = "nas-stub".toCharArray();
            File store = File.createTempFile("nas-stub", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "nas", "-dname", "CN=" + NasState.HOSTNAME,
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(pass), "-keypass", new String(pass)).redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream(store)) {
                keys.load(in, pass);
            }
            store.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        httpsServer.setExecutor(executor);
        httpsServer.createContext("/", router::handle);
        httpsServer.start();
        return httpsServer.getAddress().getPort();
    }

    /**
     * Starts the stand-in (stopping one that runs). A null root makes a new temporary folder; a null users file
     * takes the bundled one. Returns the HTTP port.
     */
    public static synchronized int start(int port, File root, File usersFile, int udpPort) throws IOException {
        stop();
        System.setProperty("java.awt.headless", "true");
        if (root == null) {
            root = Files.createTempDirectory("nas-stub").toFile();
        }
        state = new NasState(root, Users.load(usersFile));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "nas-stub-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        router = new Router(state);
        server.createContext("/", router::handle);
        server.start();
        state.httpPort = server.getAddress().getPort();
        if (udpPort >= 0) {
            udp = new UdpAnswer(state, udpPort);
            udp.start();
        }
        return state.httpPort;
    }

    public static synchronized void stop() {
        if (httpsServer != null) {
            httpsServer.stop(0);
            httpsServer = null;
        }
        if (udp != null) {
            udp.close();
            udp = null;
        }
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        state = null;
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    /** The HTTP port, or -1 when the stand-in does not run. */
    public static synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The HTTPS port, or -1 when no HTTPS listener runs. */
    public static synchronized int getHttpsPort() {
        return httpsServer == null ? -1 : httpsServer.getAddress().getPort();
    }

    /** The UDP port that answers the NAS search, or -1. */
    public static synchronized int getUdpPort() {
        return udp == null ? -1 : udp.getPort();
    }

    /** The folder that holds the share folders, or null when the stand-in does not run. */
    public static synchronized File getRoot() {
        return state == null ? null : state.root;
    }

    /** Puts a DLNA renderer stand-in on the NAS's network (until the stand-in stops). */
    public static synchronized void addRenderer(String id, String name) {
        state.renderers.put(id, new Renderer(id, name));
    }

    /** What the renderer does: its state and media, as "PLAYING /Public/a.mp3"; null for an unknown one. */
    public static synchronized String getRendererState(String id) {
        Renderer d = state == null ? null : state.renderers.get(id);
        return d == null ? null : d.state + " " + d.media;
    }

    /** Puts an AirPlay device stand-in on the NAS's network, driven by its AirPlay add-on (until the stand-in stops). */
    public static synchronized void addAirplayDevice(String id, String name) {
        state.airplay.put(id, new Airplay(id, name));
    }

    /** What the AirPlay device does: its state and the name of its current item, as "PLAYING a.mp3"; null for an unknown one. */
    public static synchronized String getAirplayState(String id) {
        Airplay d = state == null ? null : state.airplay.get(id);
        return d == null ? null : d.describe();
    }

    /** The resolution mask that the video waits in the transcode queue for; null when it is not queued. */
    public static synchronized Integer getTranscodeQueued(String path) {
        return state == null ? null : state.transcodeQueue.get(path);
    }

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": System.setProperty("nas.stub.port", args[i + 1]); break;
                case "--root": System.setProperty("nas.stub.root", args[i + 1]); break;
                case "--users": System.setProperty("nas.stub.users", args[i + 1]); break;
                case "--udp-port": System.setProperty("nas.stub.udpPort", args[i + 1]); break;
                case "--https-port": System.setProperty("nas.stub.httpsPort", args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        int port = start();
        System.out.println("NAS stand-in on http://127.0.0.1:" + port + " (udp " + getUdpPort() + ", https " + getHttpsPort() + "), root " + getRoot());
        Thread.currentThread().join();
    }

    /** Copies a stream to the exchange's body. */
    static void copy(InputStream in, OutputStream out, long max) throws IOException {
        byte[] buf = new byte[64 * 1024];
        long left = max;
        int n;
        while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
            out.write(buf, 0, n);
            left -= n;
        }
    }

    static void close(HttpExchange ex) {
        try {
            ex.close();
        } catch (RuntimeException ignored) {
        }
    }
}
