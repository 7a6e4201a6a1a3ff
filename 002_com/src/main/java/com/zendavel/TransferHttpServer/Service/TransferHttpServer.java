/*
 * Runs a local HTTP/1.1 server on a free port: one daemon thread accepts connections and a cached
 * pool handles each on its own thread, one request per connection. getTransferUrl registers a
 * source address under a random token in a bounded map; handle() looks the token up, opens the
 * source with the client's Range header, and copies status, a few headers and the body back.
 * startHttpServer must run first; stopHttpServer closes the socket, stops the workers and forgets
 * every token.
 */
package com.zendavel.TransferHttpServer.Service;

import android.content.Context;
import android.net.Uri;

import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.HttpsURLConnection;

/**
 * A small HTTP server in the program that hands a NAS file to a player or renderer that can't
 * reach it itself (an https address with the NAS's own certificate, or an address on this
 * device's loopback): getTransferUrl() gives a plain http address on this device, and each
 * request on it is fetched from the original address (range requests included) and passed on.
 */
public class TransferHttpServer {
    private static final String TAG = "TransferHttpServer";
    private static final int MAX_URLS = 200;

    private final Context mContext;
    private ServerSocket mServerSocket = null;
    private Thread mAcceptThread = null;
    private ExecutorService mWorkers = null;
    /**
     * Volatile because worker threads read it for each https request while startHttpServer may
     * change it.
     */
    private volatile String mServerId = "";
    /**
     * Insertion-ordered and trimmed by removeEldestEntry: the 201st token added drops the oldest,
     * whose address then gets 404. Synchronized since callers of getTransferUrl and the worker
     * threads use it at the same time.
     */
    private final Map<String, String> mUrls = Collections.synchronizedMap(new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_URLS;
        }
    });

    public TransferHttpServer(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
    }

    public synchronized boolean startHttpServer(String serverId) {
        // The id is updated even when the server already listens, so later requests use it without
        // a restart.
        mServerId = serverId != null ? serverId : "";
        if (isHttpServerListening())
            return true;
        try {
            // Port 0 lets the system pick a free port, read back through getLocalPort for every
            // address handed out.
            mServerSocket = new ServerSocket(0);
            mWorkers = Executors.newCachedThreadPool();
            // The loop uses these local copies, so after stopHttpServer nulls the fields, or a
            // restart replaces them, it still checks the socket it accepts on.
            final ServerSocket serverSocket = mServerSocket;
            final ExecutorService workers = mWorkers;
            mAcceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!serverSocket.isClosed()) {
                        Socket accepted = null;
                        try {
                            accepted = serverSocket.accept();
                            final Socket socket = accepted;
                            workers.execute(new Runnable() {
                                @Override
                                public void run() {
                                    handle(socket);
                                }
                            });
                        } catch (IOException | RejectedExecutionException e) {
                            // stopped: a connection accepted as the server closed is closed too
                            if (accepted != null) {
                                try {
                                    accepted.close();
                                } catch (IOException ignored) {
                                }
                            }
                            // The loop ends when accept fails on the closed socket or execute is
                            // refused after shutdownNow.
                            break;
                        }
                    }
                }
            }, TAG);
            mAcceptThread.setDaemon(true);
            mAcceptThread.start();
            DebugLog.log(TAG + " listening on port " + mServerSocket.getLocalPort());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Only creating the socket can throw here; this resets the fields and clears every
            // token.
            stopHttpServer();
            return false;
        }
    }

    public synchronized void stopHttpServer() {
        try {
            if (mServerSocket != null)
                mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mWorkers != null)
            mWorkers.shutdownNow();
        mServerSocket = null;
        mWorkers = null;
        mAcceptThread = null;
        // With the tokens gone, addresses handed out before a stop never resolve after a later
        // restart, which also listens on a new port.
        mUrls.clear();
    }

    public synchronized boolean isHttpServerListening() {
        return mServerSocket != null && mServerSocket.isBound() && !mServerSocket.isClosed();
    }

    /**
     * @return the address on this server that passes on the given one; null when the server
     * isn't listening
     */
    public String getTransferUrl(String url) {
        final ServerSocket serverSocket;
        synchronized (this) {
            // Reads the socket under the lock and builds the address outside it, so the port comes
            // from the socket listening at that moment.
            serverSocket = isHttpServerListening() ? mServerSocket : null;
        }
        if (url == null || serverSocket == null)
            return null;
        // 32 hex characters, new for each call, so the same source registered twice gets two
        // tokens.
        String token = UUID.randomUUID().toString().replace("-", "");
        mUrls.put(token, url);
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty())
            name = "file";
        return "http://" + getLocalAddress() + ":" + serverSocket.getLocalPort() + "/" + token + "/" + Uri.encode(name);
    }

    /** The device's own network address, which a renderer on the network can reach; loopback without one. */
    private static String getLocalAddress() {
        try {
            // Takes the first site-local IPv4 address on an up, non-loopback interface, in the
            // order the system lists them.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback())
                    continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress())
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    private void handle(Socket socket) {
        HttpURLConnection connection = null;
        try {
            // Each read from the client waits at most 60 s, so a stalled client frees its worker
            // thread.
            socket.setSoTimeout(60 * 1000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String range = null;
            String line;
            // Headers end at the first blank line; only Range is kept, matched case-insensitively,
            // and a later Range replaces an earlier one.
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range"))
                    range = line.substring(colon + 1).trim();
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0].toUpperCase(Locale.ENGLISH);
            String path = parts.length > 1 ? parts[1] : "/";
            String[] segments = path.split("/");
            // E.g. "GET /abc/a.mp4 HTTP/1.1" gives path /abc/a.mp4, segments ["", "abc", "a.mp4"]
            // and token abc; "/" splits to an empty array, so the length check turns it into 404.
            String source = segments.length > 1 ? mUrls.get(segments[1]) : null;
            if (source == null || !(method.equals("GET") || method.equals("HEAD"))) {
                writeHead(out, source == null ? "404 Not Found" : "405 Method Not Allowed", null, 0, null);
                return;
            }

            connection = (HttpURLConnection) new URL(source).openConnection();
            if (connection instanceof HttpsURLConnection) {
                // Only https sources get HttpRequestSSLUtil's connection setup, built with the
                // current mServerId.
                new HttpRequestSSLUtil(mContext, mServerId, false).setConnectionInfo((HttpsURLConnection) connection);
            }
            connection.setRequestMethod(method);
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(60 * 1000);
            // Forwarding Range lets a player seek: the source can answer 206 with a Content-Range,
            // which is passed back unchanged.
            if (range != null)
                connection.setRequestProperty("Range", range);
            int code;
            try {
                code = connection.getResponseCode();
            } catch (IOException e) {   // the NAS can't be reached, or its certificate isn't accepted
                DebugLog.log(TAG + " " + e);
                writeHead(out, "502 Bad Gateway", null, 0, null);
                return;
            }
            // An absent reason phrase leaves a status such as "200 ".
            String status = code + " " + (connection.getResponseMessage() != null ? connection.getResponseMessage() : "");
            // A length of -1 (unknown) leaves out Content-Length; Connection: close then lets the
            // client read the body until the socket closes.
            writeHead(out, status, connection.getContentType(), connection.getContentLengthLong(),
                    connection.getHeaderField("Content-Range"));
            if (method.equals("HEAD"))
                return;
            // Error bodies are relayed too; a null stream sends the headers only.
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (body != null) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = body.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                body.close();
            }
            out.flush();
        } catch (Exception e) {
            DebugLog.log(TAG + " " + e);
        } finally {
            // Runs on every path, including 404, 405 and 502, so each connection serves exactly
            // one request.
            if (connection != null)
                connection.disconnect();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Error answers pass length 0, so they carry Content-Length: 0 and the octet-stream type. The
     * head is encoded as ISO-8859-1, one byte per char.
     */
    private static void writeHead(OutputStream out, String status, String contentType, long length, String contentRange) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        head.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append("\r\n");
        if (length >= 0)
            head.append("Content-Length: ").append(length).append("\r\n");
        if (contentRange != null)
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        head.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /**
     * Reads byte by byte, drops every CR and ends a line at LF; returns null only when the stream
     * ends before any byte, and returns a last line without LF as is.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n')
                return sb.toString();
            if (c != '\r')
                sb.append((char) c);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}
