/*
 * Drives the folder-sync drawer over a local tree under root that holds Public with a docs folder,
 * a.txt and b.txt. Each test browses the NAS file list and runs a command on a row by its number:
 * 8 deletes, 6 copies and 7 moves. It then checks the row texts of the task list activity that
 * opens, the files left under root, and the process-wide BackgroundTaskManager. Setup empties the
 * manager first, so the total row starts from the jobs this test makes.
 */
package com.zendavel.qsyncpro.backgroundtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTask;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.nasfilelist.DrawerTestBase;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;
import com.zendavel.qsyncpro.nasfilelist.NasFileListFragment;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The background task list that a delete, copy or move on the NAS opens: each job's row, its state, and removing it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class BackgroundTaskTest extends DrawerTestBase {
    /**
     * The drawer activity that setup opens; next(a, ...) takes the screens started from it.
     */
    private FolderSyncActivity a;
    /**
     * Set by each test that browses Public; intoDocs reads it, so a test must browse before
     * calling intoDocs.
     */
    private NasFileListFragment list;

    @Before
    public void openPublic() throws Exception {
        // Emptying the manager keeps total(n) and getTotalTaskCount counting only this test's
        // jobs.
        for (BackgroundTask task : BackgroundTaskManager.getInstance().getTaskList()) {
            BackgroundTaskManager.getInstance().remove(task);   // the manager outlives a test
        }
        // mkdirs also creates Public; docs is where the copy and the move land.
        new File(root, "Public/docs").mkdirs();
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "Public/b.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        // The drawer opens only after the tree is written, so the listings that the tests browse
        // read these files.
        a = openDrawer();
    }

    /**
     * Waits for the row so that command can find it, runs command 8 (delete) on it, then confirms
     * with the yes button of the latest dialog; folder tells command whether the row is a folder.
     */
    private void delete(NasFileListFragment in, boolean folder, String name) throws InterruptedException {
        until(name + " listed", () -> names(in).contains(name));
        command(in, folder, name, 8);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.str_yes));
    }

    private String total(int count) {
        // The header row text: the total label, the comma string and the count, for example the
        // label, the comma and 2 once two jobs are listed.
        return app.getString(R.string.str_total_task) + app.getString(R.string.comma) + count;
    }

    /** Copies (6) or moves (7) the named file into Public/docs through the folder selector; the task list opens. */
    private Activity intoDocs(String name, int command) throws Exception {
        // The row must be listed before command can act on it.
        until(name + " listed", () -> names(list).contains(name));
        command(list, false, name, command);
        // The folder selector is started from the drawer activity, and the task list from the
        // selector once Public/docs is confirmed.
        Activity selector = next(a, UploadFolderSelectorActivity.class);
        confirmInPublicDocs(selector);
        return next(selector, BackgroundTaskListActivity.class);
    }

    /** A move is listed too, and done on the NAS. */
    @Test
    public void moveIsListed() throws Exception {
        list = browse(a, "Public");
        Activity tasks = intoDocs("b.txt", 7);
        // The job row reads the action label, the count 1, then the items label.
        String moved = app.getString(R.string.move) + " 1 " + app.getString(R.string.str_items_with_parenthesis);
        // Waits for the job to succeed before checking the full row set.
        until(() -> texts(tasks).contains(app.getString(R.string.str_message_succeeded)));
        assertTrue(texts(tasks).toString(), texts(tasks).containsAll(java.util.Arrays.asList(total(1), moved,
                app.getString(R.string.str_message_succeeded))));
        // The move both creates the target and removes the source under root.
        assertTrue(new File(root, "Public/docs/b.txt").exists());
        assertFalse(new File(root, "Public/b.txt").exists());
    }

    /** A delete and a copy each get a row; the copy's state is asked of the NAS until done; a row's remove button drops it. */
    @Test
    public void nasJobsAreListedUntilRemoved() throws Exception {
        list = browse(a, "Public");
        delete(list, false, "b.txt");
        // The confirmed delete starts the task list from the drawer activity.
        Activity tasks = next(a, BackgroundTaskListActivity.class);
        until("the delete to succeed", () -> texts(tasks).contains(app.getString(R.string.str_message_succeeded)));
        String deleted = app.getString(R.string.delete) + " 1 " + app.getString(R.string.str_items_with_parenthesis);
        assertTrue(texts(tasks).toString(), texts(tasks).containsAll(java.util.Arrays.asList(total(1), deleted,
                "NAS stand-in", app.getString(R.string.str_message_succeeded))));

        // The delete's row stays listed, so the copy makes the total 2.
        Activity copies = intoDocs("a.txt", 6);   // copy
        String copied = app.getString(R.string.copy) + " 1 " + app.getString(R.string.str_items_with_parenthesis);
        // The copy's state is fetched from the NAS; the loading text goes once the answer is
        // shown.
        until(() -> texts(copies).contains(copied) && !texts(copies).contains(app.getString(R.string.loading)));
        assertTrue(texts(copies).toString(), texts(copies).containsAll(java.util.Arrays.asList(total(2), copied)));
        assertFalse(texts(copies).toString(), texts(copies).contains(app.getString(R.string.loading)));
        assertTrue(new File(root, "Public/docs/a.txt").exists());

        // row finds the list row holding the copy's text; its remove image drops that job alone.
        View copyRow = row(copies.getWindow().getDecorView(), copied);
        copyRow.findViewById(R.id.imageview_Remove).performClick();
        // The total falls back to 1, and the delete row must still be there.
        until(() -> texts(copies).contains(total(1)));
        assertTrue(texts(copies).toString(), texts(copies).contains(deleted));
        assertFalse(texts(copies).toString(), texts(copies).contains(copied));
    }

    /** A delete that the NAS refuses (a share folder itself) is reported and opens no task list. */
    @Test
    public void refusedDeleteOpensNoTaskList() throws Exception {
        click(a, -1022);
        // Takes the list fragment that the click left in the activity and deletes Public as a
        // folder.
        delete(fragment(a.getSupportFragmentManager(), NasFileListFragment.class), true, "Public");
        String denied = app.getString(R.string.qcl_folder_permission_denied);
        until(() -> denied.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(denied, ShadowToast.getTextOfLatestToast());
        // No activity was started, so no task list opened.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Setup emptied the manager, so 0 means the refused delete added no job.
        assertEquals(0, BackgroundTaskManager.getInstance().getTotalTaskCount());
        // The share's contents are untouched.
        assertTrue(new File(root, "Public/a.txt").exists());
    }
}
