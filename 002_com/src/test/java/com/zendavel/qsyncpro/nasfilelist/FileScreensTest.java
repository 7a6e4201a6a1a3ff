package com.zendavel.qsyncpro.nasfilelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.component.AudioService;
import com.zendavel.qsyncpro.mediaplayer.component.PhotoService;
import com.zendavel.qsyncpro.mediaplayer.component.VideoService;
import com.zendavel.qsyncpro.selectcopylink.SelectCopyLinkActivity;
import com.zendavel.qsyncpro.sharelinksetting.ShareLinkSettingExActivity;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.teamfolder.ShareToUserSettingActivity;
import com.zendavel.qsyncpro.transferstatus.TransferService;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer's file screens after a login to the NAS stand-in, and the share link job. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class FileScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File root;
    private QCL_Server server;

    @Before
    public void login() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        NasStub.start(0, root, null, -1);
        server = login("admin", "admin");
        // What the login screens leave behind: the download folder, the sync manager and a session manager that logs in
        // through the program's AuthController.
        new File(SystemConfig.getDownloadPath(app)).mkdirs();
        // Shared storage as on a device: mounted, with the app's files folder that the device makes for it.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/files").mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(new File(SystemConfig.getDownloadPath(app)), 100000, 100000, 100000);   // free space
        SyncFileManager.getInstance(app);
        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(app)
                .setAuthenticationAPI(new AuthController(app)).seLoginStatusListener(null).setSupportRedirect(true).build());
        // The transfer queue and the players that the screens bind to.
        bind(TransferService.class);
        bind(AudioService.class);
        bind(PhotoService.class);
        bind(VideoService.class);
    }

    private QCL_Server login(String user, String password) {
        QCL_Server nas = new QCL_Server();
        nas.setUniqueID("files-test-nas-" + user);
        nas.setName("NAS stand-in");
        nas.setHost("localhost");   // this machine by name: the app takes 127.0.0.1 for its cloud link tunnel
        nas.setPort(String.valueOf(NasStub.getPort()));
        nas.setSSL("0");
        nas.setUsername(user);
        nas.setPassword(password);
        nas.setRememberPassword("1");
        new QBW_ServerController(app).newServer(nas);
        return nas;
    }

    @After
    public void stopNas() {
        QBU_DialogMgr.getInstance().closeDialog();   // the dialog manager is shared: leave no dialog up for the next test
        TransferManager.deInitialize();
        NasStub.stop();
    }

    /** Link Status first; each drawer item then shows its screen with this NAS's (empty) content. */
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        FolderSyncActivity a = openDrawer();
        assertTrue(texts(a).contains(app.getString(R.string.link_status)));
        a.findViewById(R.id.remote_progress).performClick();   // capacity
        settle(2);
        assertTrue(texts(a).toString(), texts(a).contains(app.getString(R.string.storage)));

        List<String> shown = click(a, -1027);   // team folders: both tabs, nothing shared yet
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.share_from_me)));
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.no_team_folders)));
        shown = click(a, -1000);                // share links: none yet
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.no_files_here)));
        shown = click(a, -1029);                // file update center: no log entries
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.no_files_or_folders)));
        shown = click(a, -1032);                // smart delete center: off until enabled
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.smart_delete_is_off)));
        shown = click(a, -1024);                // paired folders: none yet
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.no_paired_folders)));
        shown = click(a, -1026);                // offline files: none kept
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.no_files_or_folders)));
        shown = click(a, -1001);                // background tasks: nothing running
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.no_tasks_content1)));
    }

    /** A share link made for a NAS file opens the copy screen with its link, and the list shows it. */
    @Test
    public void createdShareLinkIsCopiedAndListed() throws Exception {
        Files.write(new File(root, "Public/report.txt").toPath(), "data".getBytes(StandardCharsets.UTF_8));
        FileItem file = new FileItem();
        file.setName("report.txt");
        ShareLinkSettingExActivity settings = Robolectric.buildActivity(ShareLinkSettingExActivity.class,
                ShareLinkSettingExActivity.createIntent(app, server, "/Public", file)).setup().get();
        settings.findViewById(R.id.share_link_create).performClick();
        Intent copy = null;
        for (int i = 0; i < 50 && copy == null; i++) {
            settle(1);
            copy = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(copy);
        assertEquals(SelectCopyLinkActivity.class.getName(), copy.getComponent().getClassName());
        ArrayList<String> links = copy.getStringArrayListExtra("WanUrlList");
        assertEquals(1, links.size());
        assertTrue(settings.isFinishing());

        FolderSyncActivity a = openDrawer();
        List<String> shown = click(a, -1000);
        assertTrue(shown.toString(), shown.contains("report.txt"));
    }

    /** An expiring link needs a period: with none, nothing is asked of the NAS. */
    @Test
    public void expiringLinkWithoutPeriodIsRefused() throws Exception {
        FileItem file = new FileItem();
        file.setName("report.txt");
        ShareLinkSettingExActivity settings = Robolectric.buildActivity(ShareLinkSettingExActivity.class,
                ShareLinkSettingExActivity.createIntent(app, server, "/Public", file)).setup().get();
        settings.findViewById(R.id.share_link_expire_in).performClick();
        settings.findViewById(R.id.share_link_create).performClick();
        settle(2);
        assertEquals(app.getString(R.string.str_invalid_expire_time), ShadowToast.getTextOfLatestToast());
        assertTrue(!settings.isFinishing());
    }

    /** Browse: the share list, a folder, sort, refresh, select; then new folder, rename, delete, copy. */
    @Test
    public void browseAndOperateOnNasFiles() throws Exception {
        new File(root, "Public/docs").mkdirs();
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "Public/b.txt").toPath(), "bb".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        assertTrue(click(a, -1022).contains("Public"));
        clickText(a.getWindow().getDecorView(), "Public");
        settle(6);
        NasFileListFragment list = fragment(a, NasFileListFragment.class);
        assertEquals(Arrays.asList("docs", "a.txt", "b.txt"), names(list));
        list.showSortingOptionMenu();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.descending).performClick();
        settle(1);
        assertEquals(Arrays.asList("docs", "b.txt", "a.txt"), names(list));
        Files.write(new File(root, "Public/c.txt").toPath(), "c".getBytes(StandardCharsets.UTF_8));
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        until(() -> names(list).contains("c.txt"));
        assertEquals(Arrays.asList("docs", "c.txt", "b.txt", "a.txt"), names(list));
        shadowOf(a).clickMenuItem(R.id.action_edit);
        settle(1);
        clickText(a.getWindow().getDecorView(), "c.txt");
        settle(1);
        assertTrue(texts(a).contains("1"));   // the action mode counts the selection
        a.onBackPressed();
        settle(1);

        // New folder: an empty name is refused, an existing one reported, a new one made.
        shadowOf(a).clickMenuItem(R.id.action_add_folder);
        answer("");
        settle(1);
        View warning = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(warning).contains(app.getString(R.string.str_folder_name_is_empty)));
        clickText(warning, app.getString(android.R.string.ok));
        shadowOf(a).clickMenuItem(R.id.action_add_folder);
        answer("docs");
        until(() -> app.getString(R.string.str_file_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.str_file_exists), ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.action_add_folder);
        answer("new1");
        until(() -> names(list).contains("new1"));
        assertTrue(new File(root, "Public/new1").isDirectory());

        list.doFileDetailCommand(false, names(list).indexOf("a.txt"), 5);   // rename
        answer("a2.txt");
        until(() -> names(list).contains("a2.txt"));
        assertTrue(new File(root, "Public/a2.txt").exists());
        list.doFileDetailCommand(false, names(list).indexOf("b.txt"), 8);   // delete
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.str_yes));
        until(() -> !names(list).contains("b.txt"));
        assertTrue(!new File(root, "Public/b.txt").exists());

        list.doFileDetailCommand(false, names(list).indexOf("c.txt"), 6);   // copy into docs
        Activity selector = Robolectric.buildActivity(UploadFolderSelectorActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        settle(2);
        clickText(selector.getWindow().getDecorView(), "Public");
        settle(2);
        clickText(selector.getWindow().getDecorView(), "docs");
        settle(2);
        selector.findViewById(R.id.UploadPathConfirmButton).performClick();
        until(() -> new File(root, "Public/docs/c.txt").exists());
        assertTrue(new File(root, "Public/docs/c.txt").exists());
        assertTrue(new File(root, "Public/c.txt").exists());
    }

    /** admin shares a folder with alice; alice sees the invitation and accepts it, then leaves. */
    @Test
    public void teamFolderIsSharedAcceptedAndLeft() throws Exception {
        new File(root, "Public/team").mkdirs();
        FolderSyncActivity a = openDrawer();
        click(a, -1022);
        clickText(a.getWindow().getDecorView(), "Public");
        settle(6);
        NasFileListFragment list = fragment(a, NasFileListFragment.class);
        list.doFileDetailCommand(true, names(list).indexOf("team"), 19);
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity share = Robolectric.buildActivity(ShareToUserSettingActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        until(() -> texts(share).contains("alice"));
        clickText(share.getWindow().getDecorView(), "alice");
        share.findViewById(R.id.view_applyBtn).performClick();
        until(share::isFinishing);
        List<String> shown = click(a, -1027);
        assertTrue(shown.toString(), shown.contains("team"));

        // alice logs in on the same NAS: the invitation waits for her answer.
        server = login("alice", "alice123");
        FolderSyncActivity b = openDrawer();
        shown = click(b, -1027);
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.shared_with_you, "admin")));
        String sharing = app.getString(R.string.status) + ": " + app.getString(R.string.sharing);
        row(b.getWindow().getDecorView(), "team").findViewById(R.id.action_button).performClick();   // accept
        until(() -> texts(b).contains(sharing));
        assertTrue(texts(b).toString(), texts(b).contains(sharing));
        row(b.getWindow().getDecorView(), "team").findViewById(R.id.remove_button).performClick();   // leave
        settle(1);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.str_yes));
        until(() -> !texts(b).contains("team"));
        assertTrue(texts(b).toString(), !texts(b).contains("team"));
    }

    /** The list row (the child of a list view) that shows the given text. */
    private static View row(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.getParent() instanceof android.widget.AdapterView) {
                    return p;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The file update center's action filter: the chosen action is kept and shown on the filter screen. */
    @Test
    public void fileUpdateCenterFilterKeepsTheChosenAction() throws Exception {
        FolderSyncActivity a = openDrawer();
        click(a, -1029);
        shadowOf(a).clickMenuItem(R.id.action_filter);
        settle(1);
        TextView action = a.findViewById(R.id.filter_transfer_action_text);
        assertEquals(app.getString(R.string.unlimited), action.getText().toString());
        a.findViewById(R.id.filter_transfer_action).performClick();
        settle(1);
        String rename = FileUpdateCenterFragment.getLogAction(a, FileUpdateCenterFragment.LogAction.RENAME.getValue());
        clickText(a.getWindow().getDecorView(), rename);
        a.onBackPressed();
        settle(1);
        assertEquals(rename, ((TextView) a.findViewById(R.id.filter_transfer_action_text)).getText().toString());
        assertEquals(FileUpdateCenterFragment.LogAction.RENAME.ordinal(),
                FileUpdateCenterFragment.getStoredLogAction(a, server.getUniqueID()));
    }

    /** The smart delete center's sort filter: the chosen order is kept, shown, and offered again. */
    @Test
    public void smartDeleteCenterFilterKeepsTheChosenSort() throws Exception {
        FolderSyncActivity a = openDrawer();
        click(a, -1032);
        shadowOf(a).clickMenuItem(R.id.action_filter);
        settle(1);
        TextView sort = a.findViewById(R.id.filter_sort_action_text);
        assertEquals(app.getString(R.string.unlimited), sort.getText().toString());
        a.findViewById(R.id.filter_sort_action).performClick();
        settle(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        clickText(dialog.getWindow().getDecorView(), app.getString(R.string.local_path));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // descending
        settle(1);
        assertEquals(app.getString(R.string.local_path) + " , " + app.getString(R.string.str_sorting_dialog_descending),
                sort.getText().toString());
        assertEquals("4,1", SmartDeleteCenterFragment.getStoredFilterSortBy(a, server.getUniqueID()));
        a.findViewById(R.id.filter_sort_action).performClick();
        settle(1);
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    /** A folder pair needs both folders: saving with none chosen marks both as empty. */
    @Test
    public void pairFolderNeedsBothFolders() throws Exception {
        FolderSyncActivity a = openDrawer();
        click(a, -1024);
        shadowOf(a).clickMenuItem(R.id.action_add_new_pair_folder);
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(PairFolderAddActivity.class.getName(), add.getComponent().getClassName());
        Activity pair = Robolectric.buildActivity(PairFolderAddActivity.class, add).setup().get();
        settle(2);
        pair.findViewById(R.id.pair_folder_button_save).performClick();
        settle(1);
        assertEquals(View.VISIBLE, pair.findViewById(R.id.empty_value_remote_folder).getVisibility());
        assertEquals(View.VISIBLE, pair.findViewById(R.id.empty_value_local_folder).getVisibility());
        assertTrue(!pair.isFinishing());
    }

    /** A file shared from another app goes to a paired folder; with none paired the app says so. */
    @Test
    public void sharedFileNeedsAPairedFolder() throws Exception {
        openDrawer();
        File sent = new File(app.getCacheDir(), "sent.txt");
        Files.write(sent.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(sent));
        Activity launch = Robolectric.buildActivity(LaunchByOtherAppActivity.class, send).setup().get();
        String warning = app.getString(R.string.launch_by_other_app_not_set_pair_folder);
        until(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(warning));
        assertTrue(texts(launch).contains("sent.txt"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains(warning));
        clickText(dialog, app.getString(android.R.string.ok));
        settle(1);
        assertTrue(launch.isFinishing());
    }

    /** A NAS file's details show its name and folder; download puts it in the download folder, which lists it. */
    @Test
    public void fileDetailsAndDownload() throws Exception {
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        click(a, -1022);
        clickText(a.getWindow().getDecorView(), "Public");
        settle(6);
        NasFileListFragment list = fragment(a, NasFileListFragment.class);
        list.onFileInfoClick(false, 0, list.mFileList.get(0), null, server, null);
        settle(2);
        List<String> details = texts(fragment(a, FileDetailsFragment.class).getView());
        assertTrue(details.toString(), details.contains("a.txt") && details.contains("/Public/"));
        list.doFileDetailCommand(false, 0, 3);
        File downloads = new File(SystemConfig.getDownloadPath(app));
        until(() -> org.apache.commons.io.FileUtils.listFiles(downloads, null, true).size() == 1);
        File got = org.apache.commons.io.FileUtils.listFiles(downloads, null, true).iterator().next();
        assertEquals("a.txt", got.getName());
        click(a, -1002);
        assertEquals(Arrays.asList(got.getParentFile().getName()), names(fragment(a, DownloadFolderFileListFragment.class)));
    }

    /** Upload: a file chosen on the device's storage is sent to the NAS folder being browsed. */
    @Test
    public void uploadSendsAFileToTheNasFolder() throws Exception {
        FolderSyncActivity a = openDrawer();
        click(a, -1022);
        clickText(a.getWindow().getDecorView(), "Public");
        settle(6);
        File sd = android.os.Environment.getExternalStorageDirectory();
        Files.write(new File(sd, "up.txt").toPath(), "up".getBytes(StandardCharsets.UTF_8));
        Intent up = new Intent(app, UploadFilesActivity.class).putExtra("MODE", 1).putExtra("server", (android.os.Parcelable) server);
        androidx.fragment.app.FragmentActivity u = Robolectric.buildActivity(UploadFilesActivity.class, up).setup().get();
        settle(3);
        clickText(u.getWindow().getDecorView(), sd.getName());   // the storage root, then the file
        settle(2);
        clickText(u.getWindow().getDecorView(), "up.txt");
        settle(1);
        ((UploadFilesListFragment) u.getSupportFragmentManager().findFragmentById(R.id.item_upload_files_list)).uploadFilesToServer();
        until(() -> new File(root, "Public/up.txt").exists());
        assertEquals("up", new String(Files.readAllBytes(new File(root, "Public/up.txt").toPath()), StandardCharsets.UTF_8));
    }

    /** Advanced search from a NAS folder lists the matching files of that folder, by keyword, size and owner. */
    @Test
    public void advancedSearchFindsMatchingFiles() throws Exception {
        Files.write(new File(root, "Public/alpha.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "Public/alpha2.txt").toPath(), new byte[2048]);
        Files.write(new File(root, "Public/beta.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        click(a, -1022);
        clickText(a.getWindow().getDecorView(), "Public");
        settle(6);
        shadowOf(a).clickMenuItem(R.id.action_advance_search);
        settle(2);
        ((EditText) a.findViewById(R.id.keyword_type)).setText("alp");
        a.findViewById(R.id.size_order).performClick();
        settle(1);
        clickText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Smaller than");
        ((EditText) a.findViewById(R.id.size_type)).setText("1");   // KB
        a.findViewById(R.id.ower_order).performClick();
        settle(1);
        clickText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Owner is");
        ((EditText) a.findViewById(R.id.ower_type)).setText("admin");
        a.findViewById(R.id.button_search).performClick();
        settle(6);
        assertEquals(Arrays.asList("alpha.txt"), names(fragment(a, AdvancedSearchFileListFragment.class)));
    }

    /** Runs the main looper until the condition holds (background tasks here wait in real time). */
    private static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            settle(0);
            Thread.sleep(100);
        }
    }

    private static void answer(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        findEdit(d.getWindow().getDecorView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = findEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private static <T> T fragment(FolderSyncActivity a, Class<T> cls) {
        return fragment(a.getSupportFragmentManager(), cls);
    }

    private static <T> T fragment(androidx.fragment.app.FragmentManager fm, Class<T> cls) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            T found = cls.isInstance(f) ? cls.cast(f) : fragment(f.getChildFragmentManager(), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> names(BaseFileListFragment list) {
        List<String> out = new ArrayList<>();
        for (FileItem f : list.mFileList) {
            out.add(f.getName());
        }
        return out;
    }

    /** Clicks the clickable view that holds the given text, as a tap on a list row. */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isClickable() && !(p instanceof android.widget.AdapterView)) {
                    return p.performClick();
                }
                if (p.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p.getParent();
                    int position = list.getPositionForView(p);
                    return list.performItemClick(p, position, list.getItemIdAtPosition(position));
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private FolderSyncActivity openDrawer() throws Exception {
        Intent intent = new Intent(app, FolderSyncActivity.class).putExtra("server", (android.os.Parcelable) server);
        FolderSyncActivity a = Robolectric.buildActivity(FolderSyncActivity.class, intent).setup().get();
        settle(8);
        return a;
    }

    private List<String> click(FolderSyncActivity a, int item) throws Exception {
        a.processDelaySlideMenuClick(new SlideMenuItem(item, ""));
        settle(8);
        return texts(a);
    }

    private void bind(Class<? extends Service> cls) {
        org.robolectric.android.controller.ServiceController<? extends Service> service = Robolectric.buildService(cls).create();
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.get().onBind(intent));
        // Started as well as bound, as TransferManager starts the transfer service before binding it.
        service.startCommand(0, 1);
    }

    /** Runs the main looper while the screens' background loads post back. */
    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()).trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
