package com.zendavel.qsyncpro.transferstatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonModule.ServiceHost;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Adding a folder pair: the local folder and the NAS folder are kept in sync both ways. The program's
 * singletons live for the whole JVM, so each other job of the pair has a test class of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderSyncTest {
    static Application app;
    static QCL_Server server;
    static File root;
    static File local;
    static File fromNas;
    static File fromDevice;

    @After
    public void tearDown() {
        NasStub.stop();
    }

    /** What a test sets up once the NAS is known and before the pair is added. */
    interface Step {
        void run() throws Exception;
    }

    /** A NAS with /Public/sync/from-nas.txt and a local folder with from-device.txt, paired both ways and synced once. */
    static void addPair(Step beforePairing) throws Exception {
        addPair(EnumUtil.SyncMethod.Both, beforePairing);
    }

    /** The same pair with the given sync method, synced once its way. */
    static void addPair(EnumUtil.SyncMethod method, Step beforePairing) throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        // the program also watches the pair folder's parent (renames of the folder itself)
        local = new File(Files.createTempDirectory("pair").toFile(), "local");
        local.mkdirs();
        int port = NasStub.start(0, root, null, -1);
        app = RuntimeEnvironment.getApplication();
        // the user's grant of access to shared storage
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServiceHost.bindAll(app);
        server = new QCL_Server();
        server.setName("NAS");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(port));
        server.setSSL("0");
        server.setUsername("admin");
        server.setPassword("admin");
        server.setRememberPassword("1");
        new QBW_ServerController(app).newServer(server);
        // the server list gives the new server its id
        server = new QBW_ServerController(app).getServerList().get(0);
        // as FolderSyncActivity does when it opens with this NAS
        SystemConfig.setCurrentLoginServer(app, server.getUniqueID(), true);
        write(new File(root, "Public/sync/from-nas.txt"), "nas");
        write(new File(local, "from-device.txt"), "device");
        beforePairing.run();

        // the NAS's real path of the folder, as the folder picker gives it
        PairFolderInfo pair = new PairFolderInfo(app, server.getUniqueID(), server.getCuid(), local.getPath() + "/",
                "/Public/sync/", "/share/CACHEDEV1_DATA/Public/sync/", method, true, false, -1);
        FolderSyncPairManager.getInstance(app).PairFolderAdd(Collections.singletonList(pair), null);

        fromNas = new File(local, "from-nas.txt");
        fromDevice = new File(root, "Public/sync/from-device.txt");
        // a one-way pair first syncs its one way only
        boolean down = method != EnumUtil.SyncMethod.UploadOnly;
        boolean up = method != EnumUtil.SyncMethod.DownloadOnly;
        waitFor(() -> (!down || fromNas.exists()) && (!up || fromDevice.exists()));
    }

    @Test
    public void addedPairSyncsBothWays() throws Exception {
        addPair(() -> { });
        assertEquals("nas", read(fromNas));
        assertEquals("device", read(fromDevice));

        // while the pair is watched, a new local file goes to the NAS
        write(new File(local, "new.txt"), "new");
        final File added = new File(root, "Public/sync/new.txt");
        waitFor(added::exists);
        assertEquals("new", read(added));
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, 45000);
    }

    static void waitFor(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!holds(done) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /** A file that the sync is replacing or renaming may be missing for a moment. */
    private static boolean holds(Callable<Boolean> done) {
        try {
            return done.call();
        } catch (Exception e) {
            return false;
        }
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
