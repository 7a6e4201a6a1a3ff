package com.zendavel.qsyncpro.transferstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.ActionTodo;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The transfer queue: an item handed to the transfer manager runs in the transfer service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class TransferQueueTest {
    private File root;
    private File local;
    private int port;

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        local = Files.createTempDirectory("local").toFile();
        port = NasStub.start(0, root, null, -1);
        Application app = RuntimeEnvironment.getApplication();
        // the program makes the sync manager (and its databases) before any transfer
        SyncFileManager.getInstance(app);
        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(app)
                .setAuthenticationAPI(new AuthController(app)).seLoginStatusListener(null).setSupportRedirect(true).build());
        // the system's part of binding: the service the manager binds to is the real one
        TransferService service = Robolectric.buildService(TransferService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TransferService.class),
                service.onBind(new Intent(app, TransferService.class)));
    }

    @After
    public void tearDown() {
        TransferManager.deInitialize();
        NasStub.stop();
    }

    /** A queued download is accepted, runs on the service's pool and leaves the file here. */
    @Test
    public void queuedDownloadRuns() throws Exception {
        Files.createDirectories(new File(root, "Public").toPath());
        Files.write(new File(root, "Public/q.txt").toPath(), "queued".getBytes(StandardCharsets.UTF_8));
        TransferManager manager = queue("q.txt", 6);
        File downloaded = new File(local, "q.txt");
        waitFor(downloaded);
        assertEquals("queued", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
    }

    /** A download that failed (no such file yet) runs again when the transfer center starts the incomplete ones. */
    @Test
    public void failedDownloadRetriesFromTheQueue() throws Exception {
        TransferManager manager = queue("late.txt", 4);
        File downloaded = new File(local, "late.txt");
        waitFor(downloaded);
        assertFalse(downloaded.exists());

        Files.createDirectories(new File(root, "Public").toPath());
        Files.write(new File(root, "Public/late.txt").toPath(), "late".getBytes(StandardCharsets.UTF_8));
        manager.getTransferService().startAllIncompletedTasks(TypeCode.TYPE_DOWNLOAD);
        long end = System.currentTimeMillis() + 20000;
        while (!downloaded.exists() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("late", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
    }

    private TransferManager queue(String name, int size) {
        QCL_Server server = new QCL_Server();
        server.setUniqueID("h11-queue");
        server.setName("NAS");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(port));
        server.setSSL("0");
        server.setUsername("admin");
        server.setPassword("admin");
        // as FolderSyncActivity does when it opens with this NAS
        SyncFileManager.getInstance(RuntimeEnvironment.getApplication()).setLoginServer(server);
        TransferManager manager = TransferManager.initialize(RuntimeEnvironment.getApplication(), server);
        ShadowLooper.idleMainLooper();
        assertTrue(manager.getTransferService() != null);

        FileItem item = new FileItem();
        item.setName(name);
        item.setSize(String.valueOf(size));
        item.setTime(String.valueOf(System.currentTimeMillis()));
        item.setDownloadDestPath(local.getPath() + "/");
        FolderSyncManager.SubmitTaskResult submitted = manager.addTransferItem(TypeCode.TYPE_DOWNLOAD,
                new TransferTaskParam("test", ActionTodo.DOWNLOAD, server, item, "/Public/", TransferTaskParam.SyncType.NOT_SYNC));
        assertEquals(FolderSyncManager.SubmitTaskResult.SUBMIT_OK, submitted);
        return manager;
    }

    /** Waits for the file, or for the queue to stop running. */
    private static void waitFor(File file) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        Thread.sleep(1000);
        while (!file.exists() && System.currentTimeMillis() < end && TransferManager.getInstance().getRunningTransferTask(TypeCode.TYPE_DOWNLOAD) > 0) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
