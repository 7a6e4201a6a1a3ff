/*
 * Checks that local changes in a synced pair reach the NAS. It edits the local copy of a file that
 * came from the NAS, then the local copy of one that went up, and waits for each edit on the NAS
 * before the next step. It then deletes one file and renames the other locally, and one wait
 * covers both results. fromNas is the local file, and fromDevice is the NAS copy of the file that
 * went up.
 */
package com.zendavel.qsyncpro.transferstatus;

import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.addPair;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.read;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.waitFor;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendavel.nasstub.NasStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A watched pair: local edits, deletes and renames reach the NAS. */
@RunWith(RobolectricTestRunner.class)
public class FolderSyncLocalChangesTest {

    @After
    public void tearDown() {
        NasStub.stop();
    }

    @Test
    public void localEditsDeletesAndRenamesReachNas() throws Exception {
        // The empty lambda adds no setup of its own to the pair.
        addPair(() -> { });
        File local = FolderSyncTest.local;
        File root = FolderSyncTest.root;
        File fromNas = FolderSyncTest.fromNas;
        File fromDevice = FolderSyncTest.fromDevice;
        // a file that came from the NAS, then one that went to it (the NAS keeps whole seconds)
        write(fromNas, "nas, edited");
        File nasCopy = new File(root, "Public/sync/from-nas.txt");
        assertTrue("the edit of from-nas.txt did not reach the NAS", waitFor(() -> read(nasCopy).equals("nas, edited")));
        assertEquals("nas, edited", read(nasCopy));
        // The local file is named here; fromDevice, its NAS copy, is what the wait reads.
        write(new File(local, "from-device.txt"), "device, edited");
        assertTrue("the edit of from-device.txt did not reach the NAS", waitFor(() -> read(fromDevice).equals("device, edited")));
        assertEquals("device, edited", read(fromDevice));

        fromNas.delete();
        // The delete and the rename are made back to back, so one sync may carry both and one wait
        // covers them.
        new File(local, "from-device.txt").renameTo(new File(local, "renamed.txt"));
        File renamed = new File(root, "Public/sync/renamed.txt");
        assertTrue("the delete and the rename did not reach the NAS",
                waitFor(() -> !nasCopy.exists() && read(renamed).equals("device, edited") && !fromDevice.exists()));
        assertFalse(nasCopy.exists());
        assertFalse(fromDevice.exists());
        assertEquals("device, edited", read(renamed));
    }
}
