/*
 * Checks that a conflict is settled without asking when the server profile has conflict_policy set
 * to 1. The policy row is written for the pair's server before either side is edited. from-nas.txt
 * is then changed on the NAS by a session copy and rewritten locally. The test polls until the NAS
 * holds a renamed copy with the local text and the old name holds the NAS text, then checks all
 * four files.
 */
package com.zendavel.qsyncpro.transferstatus;

import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.addPair;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.read;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.waitFor;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.controller.ListController;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A file changed on both sides since the last sync is settled by the conflict policy of the NAS's settings. */
@RunWith(RobolectricTestRunner.class)
public class FolderSyncConflictTest {

    @After
    public void tearDown() {
        NasStub.stop();
    }

    @Test
    public void renameOnLocalKeepsBothVersions() throws Exception {
        // The empty lambda adds no setup of its own to the pair.
        addPair(() -> { });
        // the policy chosen in the settings: rename the local copy (1)
        ContentValues policy = new ContentValues();
        policy.put("conflict_policy", 1);
        // The policy row is keyed by the server's unique ID and written before the edits, so it is
        // in place when the conflict is found.
        new QCL_ServerProfileListDatabaseManager(FolderSyncTest.app).insertOrUpdate(policy, FolderSyncTest.server.getUniqueID());
        File root = FolderSyncTest.root;
        File local = FolderSyncTest.local;
        write(new File(root, "Public/staging/from-nas.txt"), "edited on nas");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(FolderSyncTest.server, new QBW_CommandResultController());
        ListController.copyFile(session, "/Public/staging/", "from-nas.txt", "/Public/sync/", null);
        write(FolderSyncTest.fromNas, "edited here");

        // the local version goes on under a new name on both sides, the NAS version takes the old name
        File renamedHere = new File(local, "from-nas_conflict(1).txt");
        File renamedOnNas = new File(root, "Public/sync/from-nas_conflict(1).txt");
        // Each exists check comes before its read, so && short-circuiting keeps read from running
        // on a file that is not there yet.
        assertTrue("the conflict was not settled by renaming the local copy", waitFor(() -> renamedOnNas.exists() && read(renamedOnNas).equals("edited here")
                && FolderSyncTest.fromNas.exists() && read(FolderSyncTest.fromNas).equals("edited on nas")));
        // The wait covers only the NAS copy and the old local name, so the local renamed copy is
        // checked only here.
        assertEquals("edited here", read(renamedHere));
        assertEquals("edited here", read(renamedOnNas));
        assertEquals("edited on nas", read(FolderSyncTest.fromNas));
        assertEquals("edited on nas", read(new File(root, "Public/sync/from-nas.txt")));
    }
}
