package com.zendavel.qsyncpro.nasfilelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonModule.ServiceHost;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The offline folders screen that the login screen opens (a class of its own: the sync engine's singletons keep a class's first Context, and only there is a file made available offline). */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class OfflineFolderActivityTest extends DrawerTestBase {

    /** The login of OfflineFilesTest, whose offline copies this screen lists. */
    @Before
    @Override
    public void login() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        NasStub.start(0, root, null, -1);
        QCL_Server nas = new QCL_Server();
        nas.setName("NAS stand-in");
        nas.setHost("localhost");
        nas.setPort(String.valueOf(NasStub.getPort()));
        nas.setSSL("0");
        nas.setUsername("admin");
        nas.setPassword("admin");
        nas.setRememberPassword("1");
        QBW_ServerController servers = new QBW_ServerController(app);
        servers.newServer(nas);
        server = servers.getServerList().get(0);   // the server list gives the NAS its id
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ServiceHost.bindAll(app);
        SyncFileManager.getInstance(app);
        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(app)
                .setAuthenticationAPI(new AuthController(app)).seLoginStatusListener(null).setSupportRedirect(true).build());
        QBW_SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
        servers.updateServer(server.getUniqueID(), server);
    }

    /** A volume key in an offline folder leaves the folder open. */
    @Test
    public void volumeKeyKeepsTheFolderOpen() throws Exception {
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        browse(openDrawer(), "Public").doFileDetailCommand(false, 0, 18);   // make available offline
        until(() -> !FileUtils.listFiles(new File(SystemConfig.getOfflineFileDestPath(app)), null, true).isEmpty());
        Intent intent = new Intent(app, OfflineFolderActivity.class).putExtra("server", (android.os.Parcelable) server);
        OfflineFolderActivity o = Robolectric.buildActivity(OfflineFolderActivity.class, intent).setup().get();
        OfflineFolderFileListFragment off = fragment(o.getSupportFragmentManager(), OfflineFolderFileListFragment.class);
        tap(o.getWindow().getDecorView(), "Public");
        until("a.txt listed", () -> names(off).contains("a.txt"));
        String folder = off.getCurrentFolderPath();
        o.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(folder, off.getCurrentFolderPath());
    }
}
