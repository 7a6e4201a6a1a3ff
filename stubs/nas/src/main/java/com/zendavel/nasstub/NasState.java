// Stands in for the NAS's own state: its identity, sessions, share folders on a real folder, tasks, links, team folders.
package com.zendavel.nasstub;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class NasState {

    static final String FIRMWARE = "5.1.0";
    static final String BUILD = "20240101";
    static final String QSYNC_VERSION = "5.1.0";
    static final String MODEL = "NAS-STUB";
    static final String HOSTNAME = "NASSTUB";
    /** The NAS's path prefixes as its real file system names them. */
    static final String VOLUME = "/share/CACHEDEV1_DATA";
    static final String HOMES = "/share/homes";

    final File root;
    final Users users;
    final String suid;
    final String mac;
    volatile int httpPort;

    /** sid -> user name */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** user name -> 2-step login still waiting for its code */
    final Map<String, Boolean> pendingCode = new ConcurrentHashMap<>();
    final AtomicInteger nextId = new AtomicInteger(100);
    /** finished background tasks (copy, move, delete, team folder work), newest last */
    final List<Map<String, Object>> tasks = Collections.synchronizedList(new ArrayList<>());
    final Map<String, ShareLink> links = new ConcurrentHashMap<>();
    final Map<String, TeamFolder> teamFolders = new ConcurrentHashMap<>();
    final List<SyncLog> syncLog = Collections.synchronizedList(new ArrayList<>());
    volatile int sharePolicy = 0x10 | 0x20 | 0x40;
    /** the Qsync device settings that the administrator controls centrally: key -> value */
    final Map<String, String> configAcl = new ConcurrentHashMap<>();
    volatile String conflictPolicy = "5";
    /** App Center packages: name -> {installed, enabled} */
    final Map<String, int[]> packages = new ConcurrentHashMap<>();
    /** the DLNA renderers that the NAS drives: id -> renderer */
    final Map<String, Renderer> renderers = new ConcurrentHashMap<>();
    /** the AirPlay devices that the NAS's AirPlay add-on drives: id -> device */
    final Map<String, Airplay> airplay = new ConcurrentHashMap<>();
    /** the media library's video transcode queue: program path of the video -> resolution mask asked for */
    final Map<String, Integer> transcodeQueue = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    static final class ShareLink {
        String ssid;
        String owner;
        String folder;          // program path of the folder
        List<String> names = new ArrayList<>();
        List<String> fids = new ArrayList<>();
        String linkName = "";
        String accessCode = "";
        long startTime;
        long expireTime;        // seconds, 0 = never
    }

    static final class Member {
        String name;
        int permission = 1;
        int status = 8;         // EVENT_STATUS_WAIT
        int eventId;
        String displayName = "";
    }

    static final class TeamFolder {
        String shareId;
        String owner;
        String path;            // owner's program path
        String description = "";
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    static final class SyncLog {
        long logId;
        String user;
        String path;            // the NAS's real path
        String oldPath = "";
        long size;
        long mtime;
        int action;
        int isFolder;
        String device = "";
    }

    NasState(File root, Users users) throws IOException {
        this.root = root.getCanonicalFile();
        this.users = users;
        this.suid = hex(16);
        byte[] m = new byte[6];
        random.nextBytes(m);
        m[0] = 0x24;
        StringBuilder sb = new StringBuilder();
        for (byte b : m) {
            sb.append(String.format("%02X", b));
        }
        this.mac = sb.toString();
        packages.put("QsyncServer", new int[]{1, 1});
        configAcl.put("manager mode", "0");
        configAcl.put("conflict Policy", "0");
        mkdirs(new File(this.root, "Public"));
        mkdirs(new File(this.root, "Multimedia"));
        for (String name : users.byName.keySet()) {
            mkdirs(new File(this.root, "homes/" + name + "/.Qsync"));
        }
    }

    private static void mkdirs(File f) throws IOException {
        if (!f.isDirectory() && !f.mkdirs()) {
            throw new IOException("cannot make " + f);
        }
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String newSession(String user) {
        String sid = hex(8);
        sessions.put(sid, user);
        return sid;
    }

    Users.User userOf(String sid) {
        String name = sid == null ? null : sessions.get(sid);
        return name == null ? null : users.get(name);
    }

    /** "00:11:22:33:44:55" */
    String macWithColons() {
        return mac.replaceAll("(..)(?!$)", "$1:");
    }

    int finishTask(String fileName, int type, String user) {
        int pid = nextId.incrementAndGet();
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("pid", pid);
        t.put("type", type);
        t.put("user", user);
        t.put("filename", fileName == null ? "" : fileName);
        t.put("copying", 2);
        t.put("percent", "100");
        tasks.add(t);
        while (tasks.size() > 200) {
            tasks.remove(0);
        }
        return pid;
    }

    /**
     * Records a change for the Qsync log, under the NAS's real path of the entry. action: 1 new or changed, 2 deleted,
     * 3 moved; the log gives the Qsync codes: 12 new folder, 14 new or changed file, 10 deleted, 11 renamed, 8 moved.
     */
    void log(String user, File f, File old, int action) {
        SyncLog l = new SyncLog();
        l.logId = nextId.incrementAndGet();
        l.user = user;
        l.path = realOf(f);
        l.oldPath = old == null ? "" : realOf(old);
        l.isFolder = f.isDirectory() ? 1 : 0;
        l.size = f.isFile() ? f.length() : 0;
        l.mtime = (f.exists() ? f.lastModified() : System.currentTimeMillis()) / 1000;
        l.action = action == 2 ? 10 : action == 3 ? (f.getParentFile().equals(old.getParentFile()) ? 11 : 8) : f.isDirectory() ? 12 : 14;
        syncLog.add(l);
    }

    /** The NAS's real path of a file in the folder: "/share/homes/u/.Qsync/a" or "/share/CACHEDEV1_DATA/Public/a". */
    String realOf(File f) {
        String rel = root.toPath().relativize(f.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
        return rel.startsWith("homes/") ? HOMES + rel.substring(5) : VOLUME + "/" + rel;
    }

    long maxLogId() {
        synchronized (syncLog) {
            return syncLog.isEmpty() ? 0 : syncLog.get(syncLog.size() - 1).logId;
        }
    }
}
