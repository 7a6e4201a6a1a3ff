package com.zendavel.qsyncpro.nasfilelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The offline folder's filter and keys. A class of its own: the sync engine keeps the Context of the first test that
 * keeps a file offline, so one such test runs per class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class OfflineFolderTest extends DrawerTestBase {

    /** The server as the server list keeps it, with the network up, as FileMenusTest. */
    @Override
    protected QCL_Server login(String user, String password) {
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()));
        super.login(user, password);
        List<QCL_Server> saved = new QBW_ServerController(app).getServerList();
        return saved.get(saved.size() - 1);
    }

    /**
     * The offline folder's filter lists only the names that hold the typed text, and in the offline folders screen
     * that the login screen opens, a volume key leaves the folder open.
     */
    @Test
    public void offlineFolderFiltersAndKeepsItsFolderOnAVolumeKey() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] names = {"keep.txt", "other.txt"};
        for (String name : names) {
            Files.write(new File(root, "Public/" + name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        FolderSyncActivity a = openDrawer();
        NasFileListFragment nas = browse(a, "Public");
        File offline = new File(SystemConfig.getOfflineFileDestPath(app));
        for (int kept = 1; kept <= 2; kept++) {
            final int count = kept;
            command(nas, false, names[kept - 1], 18);
            until(names[kept - 1] + " kept offline", () -> offline.isDirectory() && FileUtils.listFiles(offline, null, true).size() == count);
        }
        click(a, -1026);
        OfflineFolderFileListFragment off = fragment(a.getSupportFragmentManager(), OfflineFolderFileListFragment.class);
        tap(a.getWindow().getDecorView(), "Public");
        until("both listed", () -> names(off).size() == 2);
        ((EditText) off.getView().findViewById(R.id.filter_edit)).setText("kee");
        off.getView().findViewById(R.id.filter_button).performClick();
        until("the filtered list", () -> names(off).equals(Arrays.asList("keep.txt")));

        Intent intent = new Intent(app, OfflineFolderActivity.class).putExtra("server", (android.os.Parcelable) server);
        OfflineFolderActivity o = Robolectric.buildActivity(OfflineFolderActivity.class, intent).setup().get();
        OfflineFolderFileListFragment screen = fragment(o.getSupportFragmentManager(), OfflineFolderFileListFragment.class);
        tap(o.getWindow().getDecorView(), "Public");
        until("keep.txt listed", () -> names(screen).contains("keep.txt"));
        String folder = screen.getCurrentFolderPath();
        o.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(folder, screen.getCurrentFolderPath());
    }
}
