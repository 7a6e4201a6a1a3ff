package com.zendavel.qsyncpro.transferstatus;

import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.addPair;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.read;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.waitFor;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.nasfilelist.DrawerTestBase;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.NasFileListFragment;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A paired folder: files added, changed, deleted and renamed on the NAS after the first sync reach the device on the next
 * sync (a delete too at one sync); the file update center lists the delete, and its Recover restores the file on the NAS, and the rename. A NAS edit of
 * a file that just came down reaches the device too, and the NAS keeps it. The update center's rows tell added from edited
 * files, a rename row opens the renamed file, and a sync that does nothing adds no row.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderSyncNasChangesTest extends DrawerTestBase {

    /** The test makes its pair on a NAS of its own (FolderSyncTest.addPair), then opens the drawer with it. */
    @Override
    public void login() {
    }

    @Test
    public void nasChangesReachLocalOnNextSync() throws Exception {
        addPair(() -> write(new File(FolderSyncTest.root, "Public/sync/old-name.txt"), "renamed on nas"));
        File root = FolderSyncTest.root;
        File local = FolderSyncTest.local;
        File fromNas = FolderSyncTest.fromNas;
        File oldName = new File(local, "old-name.txt");
        assertTrue("old-name.txt did not come down", waitFor(oldName::exists));
        // another client changes the NAS folder through the file station
        write(new File(root, "Public/staging/added.txt"), "added on nas");
        write(new File(root, "Public/staging/from-nas.txt"), "nas, edited on nas");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(FolderSyncTest.server, new QBW_CommandResultController());
        ListController.copyFile(session, "/Public/staging/", "added.txt", "/Public/sync/", null);
        ListController.copyFile(session, "/Public/staging/", "from-nas.txt", "/Public/sync/", null);
        ListController.multiDelete(FolderSyncTest.app, session, "/Public/sync/", new ArrayList<>(Collections.singletonList("from-device.txt")), 1, null);
        ListController.rename(session, "/Public/sync/", "old-name.txt", "new-name.txt", null);

        // the poll that the program runs when the transfer rules let transfers go on
        FolderSyncPairManager.getInstance(FolderSyncTest.app).startFolderSync(null);
        File added = new File(local, "added.txt");
        File deleted = new File(local, "from-device.txt");
        File newName = new File(local, "new-name.txt");
        assertTrue("the NAS changes did not arrive", waitFor(() -> added.exists() && read(fromNas).equals("nas, edited on nas")
                && !deleted.exists() && newName.exists() && !oldName.exists()));
        assertEquals("added on nas", read(added));
        assertEquals("nas, edited on nas", read(fromNas));
        assertFalse(deleted.exists());
        assertFalse(oldName.exists());
        assertEquals("renamed on nas", read(newName));

        // the synced delete is the file update center's deleted row; its Recover brings the file back on the NAS
        FolderSyncActivity a = updateCenter(R.string.delete);
        until("the from-device.txt row", () -> action(a, "from-device.txt") != null);
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("from-device.txt") && shown.contains("1 " + app.getString(R.string.items))
                && shown.stream().anyMatch(t -> t.endsWith(app.getString(R.string.file_delete))));
        infoIcon(a.getWindow().getDecorView(), "from-device.txt").performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_recovery));
        File recovered = new File(root, "Public/sync/from-device.txt");
        until("from-device.txt back on the NAS", recovered::exists);
        assertEquals("device", read(recovered));

        // the program's singletons live for the whole JVM, so the further steps go on with this pair
        nasDeleteReachesLocalAtOneSync(a, session);
        nasRenameIsUpdateCenterRenameRow();
        nasEditOfJustDownloadedFileReachesLocal(session);
        renameAddsNoRowAtIdleSync(session);
        syncAfterConflictAddsNoRowForItsFiles(a, session);
    }

    /**
     * A file that just came down is overwritten on the NAS by another client at once; a moment later "Sync now" brings
     * the edit down, and the NAS keeps it (the download is not taken for a change on the device and sent back).
     */
    private void nasEditOfJustDownloadedFileReachesLocal(QCL_Session session) throws Exception {
        File root = FolderSyncTest.root;
        File petal = new File(FolderSyncTest.local, "petal.txt");
        write(new File(root, "Public/staging/petal.txt"), "violet, pressed in the herbarium book");
        ListController.copyFile(session, "/Public/staging/", "petal.txt", "/Public/sync/", null);
        FolderSyncPairManager.getInstance(FolderSyncTest.app).startFolderSync(null);
        assertTrue("petal.txt did not come down", waitFor(petal::exists));
        assertEquals("violet, pressed in the herbarium book", read(petal));

        write(new File(root, "Public/staging/petal.txt"), "violet with white edge");
        ListController.copyFile(session, "/Public/staging/", "petal.txt", "/Public/sync/", null);
        settle(3);
        FolderSyncPairManager.getInstance(FolderSyncTest.app).startFolderSync(null);
        assertTrue("the NAS edit did not come down", waitFor(() -> read(petal).equals("violet with white edge")));
        assertEquals("violet with white edge", read(new File(root, "Public/sync/petal.txt")));
        // the download over the file that was there is the newest petal.txt row, an edit
        FolderSyncActivity a = updateCenter(R.string.download);
        until("the petal.txt row", () -> action(a, "petal.txt") != null);
        assertEquals(app.getString(R.string.local) + " " + app.getString(R.string.file_edit), action(a, "petal.txt"));
    }

    /**
     * A file made on the device goes up as an added NAS file; renamed in the app's NAS file list, the rename reaches the
     * device as one rename row, and the next "Sync now", with nothing changed anywhere, adds no row for it.
     */
    private void renameAddsNoRowAtIdleSync(QCL_Session session) throws Exception {
        File root = FolderSyncTest.root;
        write(new File(FolderSyncTest.local, "tide-table.txt"), "high water 06:12");
        assertTrue("tide-table.txt did not go up", waitFor(new File(root, "Public/sync/tide-table.txt")::exists));
        FolderSyncActivity a = updateCenter(R.string.upload);
        until("the tide-table.txt row", () -> action(a, "tide-table.txt") != null);
        assertEquals("NAS " + app.getString(R.string.file_add), action(a, "tide-table.txt"));

        NasFileListFragment list = browse(a, "Public");
        tap(list.getView(), "sync");
        until("tide-table.txt listed", () -> names(list).contains("tide-table.txt"));
        command(list, false, "tide-table.txt", 5);   // rename
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("tide-table-ardmore.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the rename did not arrive", waitFor(new File(FolderSyncTest.local, "tide-table-ardmore.txt")::exists));
        click(a, -1024);
        shadowOf(a).clickMenuItem(R.id.action_sync);   // "Sync now", nothing changed
        // a file that another client adds then comes down at the next "Sync now", after the idle sync's work
        write(new File(root, "Public/staging/buoy.txt"), "buoy");
        ListController.copyFile(session, "/Public/staging/", "buoy.txt", "/Public/sync/", null);
        shadowOf(a).clickMenuItem(R.id.action_sync);
        assertTrue("buoy.txt did not come down", waitFor(new File(FolderSyncTest.local, "buoy.txt")::exists));
        FolderSyncActivity renames = updateCenter(R.string.rename);
        until("the tide-table-ardmore.txt row", () -> action(renames, "tide-table-ardmore.txt") != null);
        List<String> shown = texts(renames);
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "tide-table-ardmore.txt"));
    }

    /** The action that the newest row of the named file shows, as "Local File edited"; null while no row shows the name. */
    private static String action(FolderSyncActivity a, String name) {
        for (View p = infoIcon(a.getWindow().getDecorView(), name); p != null; p = (View) p.getParent()) {
            if (p.findViewById(R.id.qbu_base_item_media_action) != null) {
                return String.valueOf(((TextView) p.findViewById(R.id.qbu_base_item_media_action)).getText());
            }
        }
        return null;
    }

    /**
     * The NAS rename that the sync brought down (old-name.txt to new-name.txt) is a row of the file update center's "Rename"
     * filter, of the new name, and a tap on it opens the file.
     */
    private void nasRenameIsUpdateCenterRenameRow() throws Exception {
        FolderSyncActivity a = updateCenter(R.string.rename);
        until("the new-name.txt row", () -> action(a, "new-name.txt") != null);
        assertEquals(app.getString(R.string.local) + " " + app.getString(R.string.file_rename), action(a, "new-name.txt"));
        tap(a.getWindow().getDecorView(), "new-name.txt");
        until("a viewer of new-name.txt", () -> {
            Intent view = shadowOf(a).getNextStartedActivity();
            return view != null && Intent.ACTION_VIEW.equals(view.getAction()) && String.valueOf(view.getData()).endsWith("/new-name.txt");
        });
    }

    /** The file update center of the pair's NAS, opened from the drawer and filtered by the action of its filter screen. */
    private FolderSyncActivity updateCenter(int action) throws Exception {
        server = FolderSyncTest.server;
        FolderSyncActivity a = openDrawer();
        click(a, -1029);
        shadowOf(a).clickMenuItem(R.id.action_filter);
        until("the filter screen", () -> a.findViewById(R.id.filter_transfer_action) != null);
        a.findViewById(R.id.filter_transfer_action).performClick();
        tap(a.getWindow().getDecorView(), app.getString(action));
        a.onBackPressed();
        settle(1);
        a.onBackPressed();
        settle(2);
        return a;
    }

    /** A NAS delete made after a synced NAS change is gone from the device at one "Sync now" of the paired folders screen. */
    private void nasDeleteReachesLocalAtOneSync(FolderSyncActivity a, QCL_Session session) throws Exception {
        File local = FolderSyncTest.local;
        File deleted = new File(local, "added.txt");
        ListController.rename(session, "/Public/sync/", "from-nas.txt", "from-nas-pressed.txt", null);
        click(a, -1024);
        shadowOf(a).clickMenuItem(R.id.action_sync);   // "Sync now"
        assertTrue("the rename did not arrive", waitFor(new File(local, "from-nas-pressed.txt")::exists));
        ListController.multiDelete(FolderSyncTest.app, session, "/Public/sync/", new ArrayList<>(Collections.singletonList("added.txt")), 1, null);
        shadowOf(a).clickMenuItem(R.id.action_sync);
        assertTrue("the NAS delete did not arrive at one sync", waitFor(() -> !deleted.exists()));
    }

    /**
     * A file edited on both sides is settled by the conflict policy "rename the file on the NAS": the NAS version goes on
     * as petal_conflict(1).txt on both sides, the local version keeps the name. The next "Sync now", which brings down
     * only a file that another client added, adds that file's row and none for the conflict's files.
     */
    private void syncAfterConflictAddsNoRowForItsFiles(FolderSyncActivity a, QCL_Session session) throws Exception {
        ContentValues policy = new ContentValues();
        policy.put("conflict_policy", 2);
        new QCL_ServerProfileListDatabaseManager(app).insertOrUpdate(policy, server.getUniqueID());
        File root = FolderSyncTest.root;
        File petal = new File(FolderSyncTest.local, "petal.txt");
        File renamedHere = new File(FolderSyncTest.local, "petal_conflict(1).txt");
        write(new File(root, "Public/staging/petal.txt"), "violet, faded");
        ListController.copyFile(session, "/Public/staging/", "petal.txt", "/Public/sync/", null);
        write(petal, "violet, glued in");
        assertTrue("the conflict was not settled", waitFor(() -> read(renamedHere).equals("violet, faded")
                && read(new File(root, "Public/sync/petal.txt")).equals("violet, glued in")));

        // the file update center, its filter reset to all actions; the conflict's rows are the newest two
        click(a, -1029);
        shadowOf(a).clickMenuItem(R.id.action_filter);
        until("the filter screen", () -> a.findViewById(R.id.reset_to_default_button) != null);
        a.findViewById(R.id.reset_to_default_button).performClick();
        assertTrue("the conflict's rows are not the newest", waitFor(() -> {
            List<String> shown = click(a, -1029);
            return shown.contains(renamedHere.getName()) && shown.contains(app.getString(R.string.uploaded));
        }));
        String items = " " + app.getString(R.string.items);
        int rows = Integer.parseInt(texts(a).stream().filter(t -> t.endsWith(items)).findFirst().get().replace(items, ""));

        write(new File(root, "Public/staging/log-book.txt"), "added on nas");
        ListController.copyFile(session, "/Public/staging/", "log-book.txt", "/Public/sync/", null);
        click(a, -1024);
        shadowOf(a).clickMenuItem(R.id.action_sync);   // "Sync now"
        assertTrue("log-book.txt did not come down", waitFor(new File(FolderSyncTest.local, "log-book.txt")::exists));
        boolean one = waitFor(() -> click(a, -1029).contains((rows + 1) + items));
        assertTrue("not " + (rows + 1) + items + ": " + texts(a), one);
        assertEquals("violet, faded", read(renamedHere));
        assertEquals("violet, glued in", read(petal));
    }
}
