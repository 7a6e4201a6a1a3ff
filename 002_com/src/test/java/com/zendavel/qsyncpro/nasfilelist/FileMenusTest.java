package com.zendavel.qsyncpro.nasfilelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.sharelinksetting.ShareLinkSettingExActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The options and selection menus of the file screens, and the actions of a file row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class FileMenusTest extends DrawerTestBase {

    /** The server as the server list keeps it (the logs go by its id), with the network up, as LinkStatusTest. */
    @Override
    protected QCL_Server login(String user, String password) {
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()));
        super.login(user, password);
        List<QCL_Server> saved = new QBW_ServerController(app).getServerList();
        return saved.get(saved.size() - 1);
    }

    /** Share link from a file row opens the link settings with the row's icon (the file-type icons are bitmaps). */
    @Test
    public void shareLinkFromAFileRowOpensItsSettings() throws Exception {
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        command(browse(a, "Public"), false, "a.txt", 1);
        next(a, ShareLinkSettingExActivity.class);
    }

    /** The download folder offers only the menu items that it handles: no new folder, import, sync again or setup. */
    @Test
    public void downloadFolderMenuOffersOnlyItsOwnItems() throws Exception {
        File got = new File(SystemConfig.getDownloadPath(app), "d.txt");
        Files.write(got.toPath(), "d".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        click(a, -1002);
        Menu menu = new MenuBuilder(a);
        a.getMenuInflater().inflate(R.menu.activity_local_file_list_actions, menu);
        fragment(a.getSupportFragmentManager(), DownloadFolderFileListFragment.class).onPrepareOptionsMenu(menu);
        for (int id : new int[]{R.id.action_add_folder, R.id.action_import, R.id.action_sync_again, R.id.action_init}) {
            assertFalse(a.getResources().getResourceEntryName(id), menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.action_edit).isVisible());
    }

    /** The offline list's selection bar, with nothing selected yet, offers neither adding nor removing an offline copy. */
    @Test
    public void offlineSelectionBarHidesItsOfflineItems() throws Exception {
        FolderSyncActivity a = openDrawer();
        click(a, -1026);
        Field field = OfflineFolderFileListFragment.class.getDeclaredField("mActionModeCallback");
        field.setAccessible(true);
        ActionMode.Callback bar = (ActionMode.Callback) field.get(fragment(a.getSupportFragmentManager(), OfflineFolderFileListFragment.class));
        Menu menu = new MenuBuilder(a);
        a.getMenuInflater().inflate(R.menu.cab_local_file_list_actions, menu);
        bar.onPrepareActionMode(null, menu);
        assertFalse(menu.findItem(R.id.action_offline).isVisible());
        assertFalse(menu.findItem(R.id.action_cancel_offline).isVisible());
        assertTrue(menu.findItem(R.id.action_select_all).isVisible());
    }

    /**
     * A change that the app logged (a file made available offline) is listed in the file update center with its time
     * and the count; a filter that finds nothing leaves no count beside the empty notice.
     */
    @Test
    public void fileUpdateCenterListsALoggedChange() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        NasFileListFragment list = browse(a, "Public");
        until(() -> names(list).contains("a.txt"));
        command(list, false, "a.txt", 18);
        File offline = new File(SystemConfig.getOfflineFileDestPath(app));
        until("a.txt kept offline", () -> offline.isDirectory() && org.apache.commons.io.FileUtils.listFiles(offline, null, true).size() == 1);
        click(a, -1029);
        String count = "1 " + app.getString(R.string.items);
        see(a.getWindow().getDecorView(), "a.txt");
        see(a.getWindow().getDecorView(), count);
        shadowOf(a).clickMenuItem(R.id.action_filter);
        settle(1);
        a.findViewById(R.id.filter_transfer_action).performClick();
        settle(1);
        clickText(a.getWindow().getDecorView(), FileUpdateCenterFragment.getLogAction(a, FileUpdateCenterFragment.LogAction.RENAME.getValue()));
        a.onBackPressed();   // the action list, then the filter screen
        settle(1);
        a.onBackPressed();
        until("the empty notice alone", () -> texts(a).contains(app.getString(R.string.no_files_or_folders)) && !texts(a).contains(count));
    }

    /** Share now of a download folder file (not a photo) hands the chooser the file itself, of its own type. */
    @Test
    public void shareNowSendsTheFileItself() throws Exception {
        File got = new File(SystemConfig.getDownloadPath(app), "d.txt");
        Files.write(got.toPath(), "d".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        click(a, -1002);
        DownloadFolderFileListFragment list = fragment(a.getSupportFragmentManager(), DownloadFolderFileListFragment.class);
        until("d.txt listed", () -> names(list).contains("d.txt"));
        list.doFileDetailCommand(false, names(list).indexOf("d.txt"), 17);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(com.lanmetro.common.library.sdcard.QCL_Uri.fromFile(got, app, null), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Share now of a NAS file whose copy is already downloaded hands the chooser that copy of its own type. */
    @Test
    public void shareNowOfANasFileSendsItsOwnType() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().getPath());   // the device's storage
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        NasFileListFragment list = browse(a, "Public");
        until("a.txt listed", () -> names(list).contains("a.txt"));
        File got = new File(SystemConfig.getDownloadPath(app) + list.session.getServerName() + "/a.txt");
        got.getParentFile().mkdirs();
        Files.write(got.toPath(), "a".getBytes(StandardCharsets.UTF_8));
        command(list, false, "a.txt", 17);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
    }
}
