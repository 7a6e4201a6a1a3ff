/*
 * Drives the app under Robolectric against a NasStub server that serves the temporary directory
 * root, then works through the drawer to check offline copies and the Download folder. Before
 * every test, login() starts the stub, saves a server entry for it, and opens a session. The order
 * of that setup matters: the server must be saved before it is read back with its id, and the
 * services and SyncFileManager must exist before the session manager logs in. Each test puts files
 * on the NAS side (under root) or the device side (the download path), waits with until, and then
 * checks files on disk, listed names, started intents, toasts or dialogs.
 */
package com.zendavel.qsyncpro.nasfilelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonModule.ServiceHost;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.TransferManager;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Offline files and the download folder, from the drawer after a login to the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // the sync engine's singletons keep the first test's Context: its test sorts first
public class OfflineFilesTest extends DrawerTestBase {

    /**
     * Runs before each test, so each test gets a new temp root, a new stub and a fresh session.
     */
    @Before
    public void login() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        // The entry takes its port from NasStub.getPort() below rather than a fixed number, so it
        // always follows the port the stub actually listens on.
        NasStub.start(0, root, null, -1);
        QCL_Server nas = new QCL_Server();
        nas.setName("NAS stand-in");
        nas.setHost("localhost");   // this machine by name, as FileScreensTest: the app takes 127.0.0.1 for its cloud link tunnel
        nas.setPort(String.valueOf(NasStub.getPort()));
        nas.setSSL("0");
        nas.setUsername("admin");
        nas.setPassword("admin");
        nas.setRememberPassword("1");
        QBW_ServerController servers = new QBW_ServerController(app);
        servers.newServer(nas);
        // Relies on this being the only saved server: if another entry came first, get(0) would
        // return that one and its id.
        server = servers.getServerList().get(0);   // the server list gives the NAS its id
        // Granted before anything touches external storage, because the offline and download
        // folders live there.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Services are bound and SyncFileManager is created with this test's app before the
        // session manager is initialised and used to log in.
        ServiceHost.bindAll(app);
        SyncFileManager.getInstance(app);
        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(app)
                .setAuthenticationAPI(new AuthController(app)).seLoginStatusListener(null).setSupportRedirect(true).build());
        // The login screen's part: log in, then store what the NAS told about itself with the server.
        QBW_SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
        // Saved under the id the list gave, so later reads of the server list see the updated
        // entry.
        servers.updateServer(server.getUniqueID(), server);
    }

    /**
     * Make available offline downloads the NAS file to the offline folder; Offline files lists its folder, the folder
     * opens with the file, the file opens in a viewer app, and remove offline deletes the copy.
     */
    @Test
    public void availableOfflineFileIsListedOpenedAndRemoved() throws Exception {
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        browse(a, "Public").doFileDetailCommand(false, 0, 18);
        File offline = new File(SystemConfig.getOfflineFileDestPath(app));
        // Download is asynchronous, and listFiles searches recursively, so the copy counts even
        // when it sits in a subfolder; exactly one file is expected.
        until(() -> FileUtils.listFiles(offline, null, true).size() == 1);
        // With the count at one, the first file from the iterator is the copy.
        File copy = FileUtils.listFiles(offline, null, true).iterator().next();
        assertEquals("a", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        click(a, -1026);
        see(a.getWindow().getDecorView(), "Public");

        // Looked up before tapping, so the same fragment instance is polled as it moves into the
        // folder.
        OfflineFolderFileListFragment off = fragment(a, OfflineFolderFileListFragment.class);
        tap(a.getWindow().getDecorView(), "Public");
        until("a.txt listed", () -> names(off).contains("a.txt"));
        assertEquals(Arrays.asList("a.txt"), names(off));
        tap(a.getWindow().getDecorView(), "a.txt");
        // peek leaves the intent in place; getNextStartedActivity on the next line takes it.
        until("a viewer app", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A MIME type of text/plain is expected for the .txt file.
        assertEquals("text/plain", view.getType());

        off.doFileDetailCommand(false, 0, 18);   // remove offline, confirmed
        // Gives the command time to show its confirmation dialog before the latest dialog is read.
        settle(1);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.str_yes));
        // Waits for both the deleted copy and the emptied list, since the two may not happen at
        // the same moment.
        until(() -> !copy.exists() && names(off).isEmpty());
        assertTrue(!copy.exists());
        assertTrue(names(off).isEmpty());
        assertTrue(new File(root, "Public/a.txt").exists());   // the NAS keeps its file
    }

    /** A file that is gone from the NAS is not kept offline, and the user is told. */
    @Test
    public void fileGoneFromNasIsNotKeptOffline() throws Exception {
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        NasFileListFragment list = browse(a, "Public");
        // Deleted after the folder is listed, so index 0 still shows a.txt while the download
        // itself can no longer find it.
        new File(root, "Public/a.txt").delete();
        list.doFileDetailCommand(false, 0, 18);
        String told = app.getString(R.string.downloading_fail_file_not_exist);
        until(() -> told.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(told, ShadowToast.getTextOfLatestToast());
        // The failed download leaves nothing in the offline folder.
        assertTrue(FileUtils.listFiles(new File(SystemConfig.getOfflineFileDestPath(app)), null, true).isEmpty());
    }

    /** A file in a paired folder is synced already: making it available offline is refused. */
    @Test
    public void fileInPairedFolderIsRefused() throws Exception {
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        File local = new File(android.os.Environment.getExternalStorageDirectory(), "Pub");
        // The pair links /Public/ with the device folder Pub; asserting true makes sure the
        // refusal checked below comes from the pair and not from a failed setup.
        assertTrue(FolderSyncPairManager.getInstance(app).insertPairFolder(QBW_SessionManager.getSingletonObject()
                .acquireSession(server, new QBW_CommandResultController()), "/Public/", local.getPath() + "/", "/Public/",
                EnumUtil.SyncMethod.Both, true, false));
        browse(a, "Public").doFileDetailCommand(false, 0, 18);
        String refused = app.getString(R.string.can_not_set_to_offline_browsing_file);
        // Waits until a dialog exists and its text contains the refusal message, so a dialog shown
        // earlier with other text does not satisfy it.
        until(refused, () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refused));
        assertTrue(FileUtils.listFiles(new File(SystemConfig.getOfflineFileDestPath(app)), null, true).isEmpty());
    }

    /** The Download folder screen lists what was downloaded; a folder opens, and a file opens in a viewer app. */
    @Test
    public void downloadFolderListsAndOpensFiles() throws Exception {
        // Written straight into the device's download path, so this test needs nothing from the
        // NAS.
        File got = new File(SystemConfig.getDownloadPath(app), "docs/d.txt");
        got.getParentFile().mkdirs();
        Files.write(got.toPath(), "d".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        click(a, -1002);
        DownloadFolderFileListFragment list = fragment(a, DownloadFolderFileListFragment.class);
        until("docs listed", () -> names(list).contains("docs"));
        // At the top level only the docs folder is listed; d.txt appears only after opening it.
        assertEquals(Arrays.asList("docs"), names(list));
        tap(a.getWindow().getDecorView(), "docs");
        until(() -> names(list).contains("d.txt"));
        assertEquals(Arrays.asList("d.txt"), names(list));
        tap(a.getWindow().getDecorView(), "d.txt");
        until("a viewer app", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }

    /**
     * Narrows the base class's FragmentManager lookup to this activity's support fragment manager.
     */
    private static <T> T fragment(FolderSyncActivity a, Class<T> cls) {
        return fragment(a.getSupportFragmentManager(), cls);
    }







}
