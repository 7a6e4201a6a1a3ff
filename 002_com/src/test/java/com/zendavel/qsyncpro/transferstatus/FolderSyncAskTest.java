/*
 * Checks that a file changed on both sides, with no conflict policy set, makes the program ask the
 * user, and that the user's answer is carried out. A pair is made on the stub NAS, and the
 * activities its first sync started are drained. The NAS copy of from-nas.txt is then replaced
 * through a session copy and the local copy is rewritten. The test waits for the dialog activity,
 * builds it, taps the third option and polls until the NAS file holds the local text.
 */
package com.zendavel.qsyncpro.transferstatus;

import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.addPair;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.read;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.waitFor;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.controller.ListController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogActivity;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** With no conflict policy chosen, the user is asked once per conflicting file, and the answer is carried out. */
@RunWith(RobolectricTestRunner.class)
public class FolderSyncAskTest {
    /**
     * Set inside the polling lambda and read afterwards to build the dialog activity; it is a
     * field because a lambda cannot assign a local variable.
     */
    private Intent question;

    @After
    public void tearDown() {
        NasStub.stop();
    }

    @Test
    public void askedUserKeepsTheLocalVersion() throws Exception {
        // The empty lambda adds no setup of its own to the pair.
        addPair(() -> { });
        // screens that the first sync opened
        while (shadowOf(FolderSyncTest.app).getNextStartedActivity() != null) {
            // Drains the started-activity queue so the later poll sees only activities started
            // after the conflict is made.
            continue;
        }
        File nasCopy = new File(FolderSyncTest.root, "Public/sync/from-nas.txt");
        write(new File(FolderSyncTest.root, "Public/staging/from-nas.txt"), "edited on nas");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(FolderSyncTest.server, new QBW_CommandResultController());
        // The NAS edit goes in by a server-side copy from the staging folder, as another client
        // would make it, rather than by writing the sync folder directly.
        ListController.copyFile(session, "/Public/staging/", "from-nas.txt", "/Public/sync/", null);
        // The local edit comes after the NAS edit, so both sides have changed since the last sync.
        write(FolderSyncTest.fromNas, "edited here");

        // the question comes up on the program's dialog screen
        assertTrue("the conflict question did not come up", waitFor(() -> {
            Intent next = shadowOf(FolderSyncTest.app).getNextStartedActivity();
            // Other started activities are skipped; once a dialog intent is kept, later polls
            // leave it in place and the poll ends.
            if (next != null && QBU_DialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                question = next;
            }
            return question != null;
        }));
        // Runs the dialog activity through setup, and idling the main looper lets its dialog show
        // before the list is looked up.
        Robolectric.buildActivity(QBU_DialogActivity.class, question).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listView_Items);
        // "replace the file on the NAS with the local file"
        options.getAdapter().getView(2, null, options).performClick();

        assertTrue("the local version did not replace the NAS file", waitFor(() -> read(nasCopy).equals("edited here")));
        // The wait only proves the NAS copy matched once, so both sides are checked again, and the
        // local file must still hold its own edit.
        assertEquals("edited here", read(nasCopy));
        assertEquals("edited here", read(FolderSyncTest.fromNas));
    }
}
