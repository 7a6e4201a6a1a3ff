/*
 * Drives the app's drawer screens end to end under Robolectric against the NAS server that
 * DrawerTestBase starts over a temporary root folder, logged in as admin before each test. Each
 * test writes its NAS files under root before opening the drawer, then works through
 * FolderSyncActivity and the screens it starts via clicks, menu items, dialogs and the fragments'
 * own commands. It checks both the texts shown and the files on disk. The NAS calls run on
 * background threads in real time, so the test polls the main looper through until, see and tap
 * rather than asserting at once. The private helpers at the end fill a text dialog, find fragments
 * and run the advanced search that two tests share.
 */
package com.zendavel.qsyncpro.nasfilelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.selectcopylink.SelectCopyLinkActivity;
import com.zendavel.qsyncpro.sharelinksetting.ShareLinkSettingExActivity;
import com.zendavel.qsyncpro.teamfolder.ShareToUserSettingActivity;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer's file screens after a login to the NAS stand-in, and the share link job. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class FileScreensTest extends DrawerTestBase {

    /** Link Status first; each drawer item then shows its screen with this NAS's (empty) content. */
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        // openDrawer settles for eight seconds, so the first screen, Link Status, is already drawn
        // when its texts are read.
        FolderSyncActivity a = openDrawer();
        assertTrue(texts(a).contains(app.getString(R.string.link_status)));
        // The capacity view loads from the NAS, so the two seconds of settling let its result post
        // back before the check.
        a.findViewById(R.id.remote_progress).performClick();   // capacity
        settle(2);
        // Passing the shown texts as the message makes a failure print everything on screen.
        assertTrue(texts(a).toString(), texts(a).contains(app.getString(R.string.storage)));

        // Each drawer item swaps content inside this same activity's window, so one decor view
        // serves every later see().
        View shown = a.getWindow().getDecorView();
        // click settles eight seconds per item, and see then polls for up to a minute more for the
        // empty notice.
        click(a, -1027);   // team folders: both tabs, nothing shared yet
        see(shown, app.getString(R.string.share_from_me));
        see(shown, app.getString(R.string.no_team_folders));
        click(a, -1000);   // share links: none yet
        see(shown, app.getString(R.string.no_files_here));
        click(a, -1029);   // file update center: no log entries
        see(shown, app.getString(R.string.no_files_or_folders));
        click(a, -1032);   // smart delete center: off until enabled
        see(shown, app.getString(R.string.smart_delete_is_off));
        click(a, -1024);   // paired folders: none yet
        see(shown, app.getString(R.string.no_paired_folders));
        click(a, -1026);   // offline files: none kept
        see(shown, app.getString(R.string.no_files_or_folders));
        click(a, -1001);   // background tasks: nothing running
        see(shown, app.getString(R.string.no_tasks_content1));
    }

    /** A share link made for a NAS file opens the copy screen with its link, and the list shows it. */
    @Test
    public void createdShareLinkIsCopiedAndListed() throws Exception {
        // The file must exist on the NAS for the create request to make a link for it.
        Files.write(new File(root, "Public/report.txt").toPath(), "data".getBytes(StandardCharsets.UTF_8));
        FileItem file = new FileItem();
        file.setName("report.txt");
        // createIntent takes the folder ("/Public") apart from the item, which carries only its
        // name.
        ShareLinkSettingExActivity settings = Robolectric.buildActivity(ShareLinkSettingExActivity.class,
                ShareLinkSettingExActivity.createIntent(app, server, "/Public", file)).setup().get();
        settings.findViewById(R.id.share_link_create).performClick();
        // The copy screen's start is polled on the application's shadow, not on the settings
        // activity.
        until("the copy screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent copy = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectCopyLinkActivity.class.getName(), copy.getComponent().getClassName());
        // One file was shared, so the copy screen gets exactly one link in its WanUrlList extra.
        ArrayList<String> links = copy.getStringArrayListExtra("WanUrlList");
        assertEquals(1, links.size());
        // The settings screen closes itself once it hands the link to the copy screen.
        assertTrue(settings.isFinishing());

        // The drawer opens only after the link exists, so the share-links screen (-1000) fetches
        // it in its first listing.
        FolderSyncActivity a = openDrawer();
        click(a, -1000);
        see(a.getWindow().getDecorView(), "report.txt");
        shadowOf(a).clickMenuItem(R.id.action_edit);   // pick mode: the listed link gets its check box
        // see() above has already found the row, so row() returns it here; the poll waits only for
        // its check box to turn visible.
        until("the check box to show", () -> row(a.getWindow().getDecorView(), "report.txt")
                .findViewById(R.id.cb_share_link).getVisibility() == View.VISIBLE);
    }

    /** An expiring link needs a period: with none, nothing is asked of the NAS. */
    @Test
    public void expiringLinkWithoutPeriodIsRefused() throws Exception {
        FileItem file = new FileItem();
        file.setName("report.txt");
        ShareLinkSettingExActivity settings = Robolectric.buildActivity(ShareLinkSettingExActivity.class,
                ShareLinkSettingExActivity.createIntent(app, server, "/Public", file)).setup().get();
        // This turns on the expiry without choosing any period.
        settings.findViewById(R.id.share_link_expire_in).performClick();
        settings.findViewById(R.id.share_link_create).performClick();
        // Two seconds let the refusal's toast post before it is read.
        settle(2);
        assertEquals(app.getString(R.string.str_invalid_expire_time), ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal, so a period can still be chosen.
        assertTrue(!settings.isFinishing());
    }

    /** Browse: the share list, a folder, sort, refresh, select; then new folder, rename, delete, copy. */
    @Test
    public void browseAndOperateOnNasFiles() throws Exception {
        // One folder and two files of 1 and 2 bytes give the default listing its order: folders
        // first, then files by name.
        new File(root, "Public/docs").mkdirs();
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "Public/b.txt").toPath(), "bb".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        NasFileListFragment list = browse(a, "Public");
        // The default order puts docs first, then a.txt before b.txt.
        assertEquals(Arrays.asList("docs", "a.txt", "b.txt"), names(list));
        list.showSortingOptionMenu();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.descending).performClick();   // lists the folder again
        // Descending reverses the files but keeps the folder first; the wait also needs listed()
        // so the old, ascending list can't pass.
        until("the descending order", () -> listed(list) && names(list).equals(Arrays.asList("docs", "b.txt", "a.txt")));
        // Written straight into root, c.txt stays unknown to the app until the refresh lists the
        // folder again.
        Files.write(new File(root, "Public/c.txt").toPath(), "c".getBytes(StandardCharsets.UTF_8));
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        until(() -> listed(list) && names(list).contains("c.txt"));
        // The descending order chosen above survives the refresh: c, b, a after docs.
        assertEquals(Arrays.asList("docs", "c.txt", "b.txt", "a.txt"), names(list));
        // In edit mode a tap on a row selects it instead of opening it.
        shadowOf(a).clickMenuItem(R.id.action_edit);
        settle(1);
        tap(a.getWindow().getDecorView(), "c.txt");
        settle(1);
        assertTrue(texts(a).contains("1"));   // the action mode counts the selection
        a.onBackPressed();
        // The next steps open dialogs, so the test first waits until no listing is running.
        until("the listing done", () -> listed(list));

        // New folder: an empty name is refused, an existing one reported, a new one made.
        shadowOf(a).clickMenuItem(R.id.action_add_folder);
        // The one-argument answer is this class's own: it types into the latest alert dialog and
        // presses its positive button, with no wait.
        answer("");
        settle(1);
        // The refusal comes as a fresh dialog, so it is now the latest one.
        View warning = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(warning).contains(app.getString(R.string.str_folder_name_is_empty)));
        // Dismissing the warning lets the next add's dialog become the latest alert dialog.
        clickText(warning, app.getString(android.R.string.ok));
        shadowOf(a).clickMenuItem(R.id.action_add_folder);
        answer("docs");
        // The toast text is null until a toast shows; equals on the expected string keeps the poll
        // from failing on that.
        until(() -> app.getString(R.string.str_file_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.str_file_exists), ShadowToast.getTextOfLatestToast());
        // the refused add's loading dialog gone (a user can't tap through it), and the listing done
        until("the listing done", () -> !ShadowDialog.getLatestDialog().isShowing() && listed(list));
        shadowOf(a).clickMenuItem(R.id.action_add_folder);
        answer("new1");
        until(() -> listed(list) && names(list).contains("new1"));
        // The new folder is checked on the NAS's disk, not only in the list.
        assertTrue(new File(root, "Public/new1").isDirectory());

        // Command 5 opens the rename dialog, which answer fills with the new name.
        list.doFileDetailCommand(false, names(list).indexOf("a.txt"), 5);   // rename
        answer("a2.txt");
        until(() -> listed(list) && names(list).contains("a2.txt"));
        assertTrue(new File(root, "Public/a2.txt").exists());
        // Command 8 asks for confirmation first, answered with the yes button.
        list.doFileDetailCommand(false, names(list).indexOf("b.txt"), 8);   // delete
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.str_yes));
        until(() -> listed(list) && !names(list).contains("b.txt"));
        assertTrue(!new File(root, "Public/b.txt").exists());

        // Command 6 starts the folder selector; next() checks that it is the selector and builds
        // it.
        list.doFileDetailCommand(false, names(list).indexOf("c.txt"), 6);   // copy into docs
        Activity selector = next(a, UploadFolderSelectorActivity.class);
        confirmInPublicDocs(selector);
        until(() -> new File(root, "Public/docs/c.txt").exists());
        assertTrue(new File(root, "Public/docs/c.txt").exists());
        // A copy, not a move: the source stays in Public.
        assertTrue(new File(root, "Public/c.txt").exists());
    }

    /** admin shares a folder with alice; alice sees the invitation and accepts it, then leaves. */
    @Test
    public void teamFolderIsSharedAcceptedAndLeft() throws Exception {
        new File(root, "Public/team").mkdirs();
        FolderSyncActivity a = openDrawer();
        NasFileListFragment list = browse(a, "Public");
        // Command 19 on a folder (true) starts the share-to-users screen.
        list.doFileDetailCommand(true, names(list).indexOf("team"), 19);
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Unlike next(), this builds the started intent as the share screen without checking its
        // class.
        Activity share = Robolectric.buildActivity(ShareToUserSettingActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The user list loads in the background, so tap waits for alice's row.
        tap(share.getWindow().getDecorView(), "alice");
        share.findViewById(R.id.view_applyBtn).performClick();
        // The share screen finishes once the NAS has taken the share.
        until(share::isFinishing);
        // On admin's team folder screen, the shared folder is listed by name.
        click(a, -1027);
        see(a.getWindow().getDecorView(), "team");

        // alice logs in on the same NAS: the invitation waits for her answer.
        server = login("alice", "alice123");
        // The second drawer activity b is alice's; a is left as it is.
        FolderSyncActivity b = openDrawer();
        click(b, -1027);
        // The invitation names its sharer through the shared_with_you format, filled with admin.
        see(b.getWindow().getDecorView(), app.getString(R.string.shared_with_you, "admin"));
        // The accepted row's status line is the two strings joined by ": ".
        String sharing = app.getString(R.string.status) + ": " + app.getString(R.string.sharing);
        // Rows are found by their shown text, so the accept button is the one inside the row that
        // says team.
        row(b.getWindow().getDecorView(), "team").findViewById(R.id.action_button).performClick();   // accept
        until(() -> texts(b).contains(sharing));
        assertTrue(texts(b).toString(), texts(b).contains(sharing));
        // Leaving asks for confirmation in a dialog, answered with yes below.
        row(b.getWindow().getDecorView(), "team").findViewById(R.id.remove_button).performClick();   // leave
        settle(1);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.str_yes));
        // The wait ends only when no text on b's screen says team.
        until(() -> !texts(b).contains("team"));
        assertTrue(texts(b).toString(), !texts(b).contains("team"));
    }

    /** The file update center's action filter: the chosen action is kept and shown on the filter screen. */
    @Test
    public void fileUpdateCenterFilterKeepsTheChosenAction() throws Exception {
        FolderSyncActivity a = openDrawer();
        click(a, -1029);
        shadowOf(a).clickMenuItem(R.id.action_filter);
        settle(1);
        // Before any choice the action filter shows the unlimited label.
        TextView action = a.findViewById(R.id.filter_transfer_action_text);
        assertEquals(app.getString(R.string.unlimited), action.getText().toString());
        a.findViewById(R.id.filter_transfer_action).performClick();
        settle(1);
        // getLogAction gives the label that the action list shows for RENAME's value.
        String rename = FileUpdateCenterFragment.getLogAction(a, FileUpdateCenterFragment.LogAction.RENAME.getValue());
        clickText(a.getWindow().getDecorView(), rename);
        // Back closes the action list and returns to the filter screen.
        a.onBackPressed();
        settle(1);
        assertEquals(rename, ((TextView) a.findViewById(R.id.filter_transfer_action_text)).getText().toString());
        // The choice is stored per server unique ID as the enum ordinal.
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
        // The sort dialog marks local_path as the key; its positive button then picks the
        // descending direction.
        clickText(dialog.getWindow().getDecorView(), app.getString(R.string.local_path));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // descending
        settle(1);
        // The filter shows the key and the direction joined by " , ".
        assertEquals(app.getString(R.string.local_path) + " , " + app.getString(R.string.str_sorting_dialog_descending),
                sort.getText().toString());
        // The choice is stored per server unique ID as a string of two comma-separated numbers.
        assertEquals("4,1", SmartDeleteCenterFragment.getStoredFilterSortBy(a, server.getUniqueID()));
        a.findViewById(R.id.filter_sort_action).performClick();
        settle(1);
        // Reopening the sort dialog shows the saved choice checked again.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    /** A folder pair needs both folders: saving with none chosen marks both as empty. */
    @Test
    public void pairFolderNeedsBothFolders() throws Exception {
        FolderSyncActivity a = openDrawer();
        click(a, -1024);
        shadowOf(a).clickMenuItem(R.id.action_add_new_pair_folder);
        // The menu click's started intent is read at once, with no wait.
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(PairFolderAddActivity.class.getName(), add.getComponent().getClassName());
        Activity pair = Robolectric.buildActivity(PairFolderAddActivity.class, add).setup().get();
        // The add screen's loads get two seconds to post back before the save.
        settle(2);
        // With neither folder chosen, save must flag both and not close.
        pair.findViewById(R.id.pair_folder_button_save).performClick();
        settle(1);
        assertEquals(View.VISIBLE, pair.findViewById(R.id.empty_value_remote_folder).getVisibility());
        assertEquals(View.VISIBLE, pair.findViewById(R.id.empty_value_local_folder).getVisibility());
        assertTrue(!pair.isFinishing());
    }

    /** A file shared from another app goes to a paired folder; with none paired the app says so. */
    @Test
    public void sharedFileNeedsAPairedFolder() throws Exception {
        // Only the login and the drawer are needed here; the activity itself is not used.
        openDrawer();
        File sent = new File(app.getCacheDir(), "sent.txt");
        Files.write(sent.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // The shared file goes as a file URI in EXTRA_STREAM, as another app's send would carry
        // it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(sent));
        Activity launch = Robolectric.buildActivity(LaunchByOtherAppActivity.class, send).setup().get();
        String warning = app.getString(R.string.launch_by_other_app_not_set_pair_folder);
        // getLatestDialog is null until some dialog shows, so the check for null comes first.
        until(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(warning));
        // While warning, the launch screen already lists the shared file's name.
        assertTrue(texts(launch).contains("sent.txt"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains(warning));
        clickText(dialog, app.getString(android.R.string.ok));
        settle(1);
        // Pressing OK closes the launch screen.
        assertTrue(launch.isFinishing());
    }

    /** A NAS file's details show its name and folder; download puts it in the download folder, which lists it. */
    @Test
    public void fileDetailsAndDownload() throws Exception {
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        NasFileListFragment list = browse(a, "Public");
        // a.txt is the folder's only item, so it is index 0; the call passes null for the
        // arguments this path leaves unused.
        list.onFileInfoClick(false, 0, list.mFileList.get(0), null, server, null);
        settle(2);
        // This is the private fragment(activity, class) overload, which searches nested child
        // fragments as well.
        List<String> details = texts(fragment(a, FileDetailsFragment.class).getView());
        assertTrue(details.toString(), details.contains("a.txt") && details.contains("/Public/"));
        // Command 3 on the same row; the wait below expects the file in the download folder.
        list.doFileDetailCommand(false, 0, 3);
        File downloads = new File(SystemConfig.getDownloadPath(app));
        // the download writes a temporary file first, which is renamed to the file's name when it is complete
        until("a.txt downloaded", () -> org.apache.commons.io.FileUtils.listFiles(downloads, null, true).size() == 1
                && org.apache.commons.io.FileUtils.listFiles(downloads, null, true).iterator().next().getName().equals("a.txt"));
        // listFiles runs recursively, so the file may sit in a subfolder of the download path.
        File got = org.apache.commons.io.FileUtils.listFiles(downloads, null, true).iterator().next();
        assertEquals("a.txt", got.getName());
        click(a, -1002);
        until("the download folder listed", () -> !names(fragment(a, DownloadFolderFileListFragment.class)).isEmpty());
        // The download folder lists its top level only, so it shows the subfolder that holds
        // a.txt, not the file.
        assertEquals(Arrays.asList(got.getParentFile().getName()), names(fragment(a, DownloadFolderFileListFragment.class)));
    }

    /** Upload: a file chosen on the device's storage is sent to the NAS folder being browsed. */
    @Test
    public void uploadSendsAFileToTheNasFolder() throws Exception {
        FolderSyncActivity a = openDrawer();
        // The browsed folder, /Public, is where the upload screen sends files.
        browse(a, "Public");
        // The base class has mounted this storage and made its app folder, so the upload screen
        // can list it.
        File sd = android.os.Environment.getExternalStorageDirectory();
        Files.write(new File(sd, "up.txt").toPath(), "up".getBytes(StandardCharsets.UTF_8));
        Intent up = new Intent(app, UploadFilesActivity.class).putExtra("MODE", 1).putExtra("server", (android.os.Parcelable) server);
        androidx.fragment.app.FragmentActivity u = Robolectric.buildActivity(UploadFilesActivity.class, up).setup().get();
        tap(u.getWindow().getDecorView(), sd.getName());   // the storage root, then the file
        tap(u.getWindow().getDecorView(), "up.txt");
        settle(1);
        ((UploadFilesListFragment) u.getSupportFragmentManager().findFragmentById(R.id.item_upload_files_list)).uploadFilesToServer();
        // The wait needs the full two bytes of "up", not the file's existence alone.
        until("up.txt on the NAS", () -> new File(root, "Public/up.txt").length() == 2);
        assertEquals("up", new String(Files.readAllBytes(new File(root, "Public/up.txt").toPath()), StandardCharsets.UTF_8));
    }

    /** Advanced search from a NAS folder lists the matching files of that folder, by keyword, size and owner. */
    @Test
    public void advancedSearchFindsMatchingFiles() throws Exception {
        // alpha.txt holds 1 byte, alpha2.txt 2048 bytes (2 KB), and beta.txt lacks "alp"; with
        // size smaller than 1 KB only alpha.txt can match.
        Files.write(new File(root, "Public/alpha.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "Public/alpha2.txt").toPath(), new byte[2048]);
        Files.write(new File(root, "Public/beta.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        browse(a, "Public");
        shadowOf(a).clickMenuItem(R.id.action_advance_search);
        // The search form shows once its fragment is attached, so its keyword field is polled for.
        until("the search form", () -> a.findViewById(R.id.keyword_type) != null);
        ((EditText) a.findViewById(R.id.keyword_type)).setText("alp");
        a.findViewById(R.id.size_order).performClick();
        settle(1);
        // The size condition is picked by its shown label in the latest alert dialog.
        clickText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Smaller than");
        ((EditText) a.findViewById(R.id.size_type)).setText("1");   // KB
        a.findViewById(R.id.ower_order).performClick();
        settle(1);
        clickText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Owner is");
        ((EditText) a.findViewById(R.id.ower_type)).setText("admin");
        a.findViewById(R.id.button_search).performClick();
        // The result fragment comes after the search runs, and the wait needs a non-empty list
        // before comparing.
        until("the search result", () -> fragment(a, AdvancedSearchFileListFragment.class) != null
                && !names(fragment(a, AdvancedSearchFileListFragment.class)).isEmpty());
        assertEquals(Arrays.asList("alpha.txt"), names(fragment(a, AdvancedSearchFileListFragment.class)));
    }

    /** Search results from two folders, selected together and deleted, are each deleted in their own folder. */
    @Test
    public void advancedSearchDeletesResultsOfTwoFolders() throws Exception {
        // Both files match "alp", one in Public and one in Public/sub, which is the two-result
        // search the helper waits for.
        new File(root, "Public/sub").mkdirs();
        Files.write(new File(root, "Public/alpha.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "Public/sub/alpha2.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        AdvancedSearchFileListFragment found = searchPublicForAlp(a);
        shadowOf(a).clickMenuItem(R.id.action_edit);
        settle(1);
        // The selection bar's callback is private, so it is read by reflection and driven with a
        // menu inflated here and a null ActionMode.
        java.lang.reflect.Field field = AdvancedSearchFileListFragment.class.getDeclaredField("mActionModeCallback");
        field.setAccessible(true);
        androidx.appcompat.view.ActionMode.Callback bar = (androidx.appcompat.view.ActionMode.Callback) field.get(found);
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(a);
        a.getMenuInflater().inflate(R.menu.cab_local_file_list_actions, menu);
        bar.onActionItemClicked(null, menu.findItem(R.id.action_select_all));
        settle(1);
        bar.onActionItemClicked(null, menu.findItem(R.id.action_delete));
        settle(1);
        // The positive button confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each result must be gone from its own folder on disk.
        until("both deleted", () -> !new File(root, "Public/alpha.txt").exists() && !new File(root, "Public/sub/alpha2.txt").exists());
    }

    /** Search results whose folders alternate (p, q, p), selected together and copied or deleted, are each copied or deleted in their own folder. */
    @Test
    public void searchResultsOfSeveralFoldersAreCopiedAndDeletedTogether() throws Exception {
        // docs is the copy target; the files alternate between folders p and q, and each holds its
        // own path as content.
        new File(root, "Public/docs").mkdirs();
        for (String file : new String[]{"p/key1.txt", "q/key2.txt", "p/key3.txt"}) {
            new File(root, "Public/" + file).getParentFile().mkdirs();
            Files.write(new File(root, "Public/" + file).toPath(), file.getBytes(StandardCharsets.UTF_8));
        }
        FolderSyncActivity a = openDrawer();
        NasFileListFragment list = browse(a, "Public");
        // The search box lives in the activity's options menu; setQuery with true submits it.
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("key", true);
        // All three results are in, since the one from q is among them.
        until("the three results", () -> listed(list) && names(list).size() == 3 && names(list).contains("key2.txt"));
        java.lang.reflect.Field field = NasFileListFragment.class.getDeclaredField("mActionModeCallback");
        field.setAccessible(true);
        androidx.appcompat.view.ActionMode.Callback bar = (androidx.appcompat.view.ActionMode.Callback) field.get(list);
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(a);
        // The NAS list's selection bar uses its own menu, cab_nas_file_list_actions.
        a.getMenuInflater().inflate(R.menu.cab_nas_file_list_actions, menu);
        // Edit mode must be on before select-all and copy act on the list.
        shadowOf(a).clickMenuItem(R.id.action_edit);
        bar.onActionItemClicked(null, menu.findItem(R.id.action_select_all));
        bar.onActionItemClicked(null, menu.findItem(R.id.action_copy));
        // Copies go into Public/docs through the folder selector.
        confirmInPublicDocs(next(a, UploadFolderSelectorActivity.class));
        until("all three copied", () -> new File(root, "Public/docs/key1.txt").exists()
                && new File(root, "Public/docs/key2.txt").exists() && new File(root, "Public/docs/key3.txt").exists());

        // The copies match too, so the same query now finds six files in three folders: p, q and
        // docs.
        search.setQuery("key", true);   // the six results of three folders, deleted together
        until("the six results", () -> listed(list) && names(list).size() == 6);
        shadowOf(a).clickMenuItem(R.id.action_edit);
        bar.onActionItemClicked(null, menu.findItem(R.id.action_select_all));
        bar.onActionItemClicked(null, menu.findItem(R.id.action_delete));
        // tap, not clickText, waits until the confirm dialog shows its yes button.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.str_yes));
        until("all six deleted", () -> Arrays.stream(new String[]{"p/key1.txt", "q/key2.txt", "p/key3.txt", "docs/key1.txt", "docs/key2.txt", "docs/key3.txt"})
                .noneMatch(file -> new File(root, "Public/" + file).exists()));
    }

    /**
     * Types into the latest alert dialog's first text field and presses its positive button; it
     * neither waits nor settles, so callers wait afterward.
     */
    private static void answer(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        findEdit(d.getWindow().getDecorView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search of the view tree for the first EditText; null if the tree has none.
     */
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

    /**
     * Shortcut that searches the activity's fragment manager through the base class helper.
     */
    private static <T> T fragment(FolderSyncActivity a, Class<T> cls) {
        return fragment(a.getSupportFragmentManager(), cls);
    }

    /** The download folder's filter lists only the names that hold the typed text. */
    @Test
    public void downloadFolderFilterListsTheMatchingNames() throws Exception {
        // Both files go straight into the download folder's top level, so both are listed by name.
        for (String name : new String[]{"keep.txt", "other.txt"}) {
            Files.write(new File(SystemConfig.getDownloadPath(app), name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        FolderSyncActivity a = openDrawer();
        click(a, -1002);
        DownloadFolderFileListFragment list = fragment(a, DownloadFolderFileListFragment.class);
        until("both listed", () -> names(list).size() == 2);
        ((EditText) list.getView().findViewById(R.id.filter_edit)).setText("kee");
        list.getView().findViewById(R.id.filter_button).performClick();
        until("the filtered list", () -> names(list).equals(Arrays.asList("keep.txt")));
    }

    /** The search result's filter searches again with the typed text in place of the keyword. */
    @Test
    public void advancedSearchFilterSearchesTheTypedText() throws Exception {
        // Both names hold "alp", so the helper's search finds the two it waits for.
        for (String name : new String[]{"alpha.txt", "alpha2.txt"}) {
            Files.write(new File(root, "Public/" + name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        FolderSyncActivity a = openDrawer();
        AdvancedSearchFileListFragment found = searchPublicForAlp(a);
        ((EditText) found.getView().findViewById(R.id.filter_edit)).setText("alpha2");
        found.getView().findViewById(R.id.filter_button).performClick();
        until("the filtered result", () -> names(found).equals(Arrays.asList("alpha2.txt")));
    }

    /** Advanced search from the Public folder for "alp", which finds the two files that the test put there. */
    private AdvancedSearchFileListFragment searchPublicForAlp(FolderSyncActivity a) throws Exception {
        // The wait for exactly two results ties callers to putting exactly two "alp" files under
        // Public.
        browse(a, "Public");
        shadowOf(a).clickMenuItem(R.id.action_advance_search);
        until("the search form", () -> a.findViewById(R.id.keyword_type) != null);
        ((EditText) a.findViewById(R.id.keyword_type)).setText("alp");
        a.findViewById(R.id.button_search).performClick();
        until("the search result", () -> fragment(a, AdvancedSearchFileListFragment.class) != null
                && names(fragment(a, AdvancedSearchFileListFragment.class)).size() == 2);
        return fragment(a, AdvancedSearchFileListFragment.class);
    }
}
