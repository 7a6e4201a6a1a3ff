package com.zendavel.qsyncpro.transferstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonModule.ServiceHost;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.nasfilelist.DrawerTestBase;
import com.zendavel.qsyncpro.nasfilelist.PairFolderAddActivity;
import com.zendavel.qsyncpro.nasfilelist.PairFolderManageFragment;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Adding a folder pair on the add screen: the local folder and the NAS folder are kept in sync both ways. The program's
 * singletons live for the whole JVM, so each other job of the pair has a test class of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderSyncTest {
    static Application app;
    public static QCL_Server server;
    public static File root;
    static File local;
    public static File fromNas;
    static File fromDevice;

    @After
    public void tearDown() {
        NasStub.stop();
    }

    /** What a test sets up once the NAS is known and before the pair is added. */
    public interface Step {
        void run() throws Exception;
    }

    /** A NAS with /Public/sync/from-nas.txt and a device folder with from-device.txt, paired both ways and synced once. */
    public static void addPair(Step beforePairing) throws Exception {
        addPair(EnumUtil.SyncMethod.Both, beforePairing);
    }

    /** The same pair with the given sync method, made on the add screen and synced once its way. */
    static void addPair(EnumUtil.SyncMethod method, Step beforePairing) throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        int port = NasStub.start(0, root, null, -1);
        app = RuntimeEnvironment.getApplication();
        // the user's grant of access to shared storage, all files included (Android 11 and later)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ServiceHost.bindAll(app);
        local = new File(Environment.getExternalStorageDirectory(), "FieldNotes");
        server = new QCL_Server();
        server.setName("NAS");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(port));
        server.setSSL("0");
        server.setUsername("admin");
        server.setPassword("admin");
        server.setRememberPassword("1");
        new QBW_ServerController(app).newServer(server);
        // the server list gives the new server its id; the login saves it with the NAS's ids
        server = new QBW_ServerController(app).getServerList().get(0);
        server = QBW_SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController()).getServer();
        new QBW_ServerController(app).updateServer(server.getUniqueID(), server);
        // as FolderSyncActivity does when it opens with this NAS
        SystemConfig.setCurrentLoginServer(app, server.getUniqueID(), true);
        write(new File(root, "Public/sync/from-nas.txt"), "nas");
        write(new File(local, "from-device.txt"), "device");
        beforePairing.run();

        // the add screen of the paired-folder list: the device folder, the NAS folder, the sync method, Save
        Intent intent = new Intent(app, PairFolderAddActivity.class).putExtra("SERVER_UNIQUE_ID", server.getUniqueID());
        PairFolderAddActivity add = Robolectric.buildActivity(PairFolderAddActivity.class, intent).setup().get();
        add.findViewById(R.id.setupnowbtn_local).performClick();
        tap(() -> ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), app.getString(R.string.internal_storage));
        tap(() -> ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), local.getName());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.setupnowbtn_nas).performClick();
        Intent choose = shadowOf(add).getNextStartedActivity();
        UploadFolderSelectorActivity selector = Robolectric.buildActivity(UploadFolderSelectorActivity.class, choose).setup().get();
        tap(selector.getWindow()::getDecorView, "Public");
        tap(selector.getWindow()::getDecorView, "sync");
        assertTrue("the NAS picker is not in /Public/sync",
                waitFor(() -> "/Public/sync".equals(((TextView) selector.findViewById(R.id.IDTV_CURRENT_FOLDER)).getText().toString())));
        selector.findViewById(R.id.UploadPathConfirmButton).performClick();
        shadowOf(add).receiveResult(choose, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(method.ordinal());
        add.findViewById(R.id.pair_folder_button_save).performClick();
        assertTrue("the add screen did not finish after Save", waitFor(add::isFinishing));

        fromNas = new File(local, "from-nas.txt");
        fromDevice = new File(root, "Public/sync/from-device.txt");
        // a one-way pair first syncs its one way only; a download is done when the file has the NAS file's time, which the
        // program sets after it watches the folder again, so that a local change made from then on is seen
        boolean down = method != EnumUtil.SyncMethod.UploadOnly;
        boolean up = method != EnumUtil.SyncMethod.DownloadOnly;
        long nasTime = new File(root, "Public/sync/from-nas.txt").lastModified() / 1000 * 1000;
        assertTrue("the new pair did not sync", waitFor(() -> (!down || fromNas.lastModified() == nasTime) && (!up || read(fromDevice).equals("device"))));
    }

    /** Taps the row that shows the name, once the screen shows it. */
    private static void tap(Callable<View> screen, String name) throws Exception {
        assertTrue("no row shows " + name, waitFor(() -> DrawerTestBase.clickText(screen.call(), name)));
    }

    @Test
    public void addedPairSyncsBothWays() throws Exception {
        addPair(() -> { });
        assertEquals("nas", read(fromNas));
        assertEquals("device", read(fromDevice));

        // while the pair is watched, a new local file goes to the NAS
        write(new File(local, "new.txt"), "new");
        final File added = new File(root, "Public/sync/new.txt");
        assertTrue("new.txt did not reach the NAS", waitFor(() -> read(added).equals("new")));
        assertEquals("new", read(added));

        // a file that another client adds to the NAS folder comes to the device with "Sync now"
        write(new File(root, "Public/staging/otter.txt"), "otter");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
        ListController.copyFile(session, "/Public/staging/", "otter.txt", "/Public/sync/", null);
        SyncFileManager.getInstance(app).doQuickSync(PairFolderManageFragment.class, server.getUniqueID(), null);
        final File otter = new File(local, "otter.txt");
        long otterTime = new File(root, "Public/sync/otter.txt").lastModified() / 1000 * 1000;
        assertTrue("otter.txt did not come with Sync now", waitFor(() -> read(otter).equals("otter") && otter.lastModified() == otterTime));
        assertEquals("otter", read(otter));

        // two watched files edited a fraction of a second apart both go to the NAS
        write(new File(local, "from-device.txt"), "device, edited");
        Thread.sleep(300);
        write(new File(local, "new.txt"), "new, edited");
        assertTrue("new.txt's edit did not reach the NAS", waitFor(() -> read(added).equals("new, edited")));
        assertTrue("from-device.txt's edit did not reach the NAS", waitFor(() -> read(fromDevice).equals("device, edited")));
    }

    static boolean waitFor(Callable<Boolean> done) throws Exception {
        return waitFor(done, 45000);
    }

    /** Runs the main looper until the condition holds or the time is up; tells whether it holds. */
    static boolean waitFor(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        boolean held;
        while (!(held = holds(done)) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        return held;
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
