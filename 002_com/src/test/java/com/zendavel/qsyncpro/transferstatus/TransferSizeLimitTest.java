/*
 * Checks the large-file limit kept in the app's shared preferences during folder sync. After a
 * pair is set up the limit is set to 10 bytes, and the 19-byte file "more than ten bytes" is
 * written into the local folder. The test waits until TransferManager reports that file in its
 * held list and is not on the NAS. It then raises the limit and restarts each held item through
 * the transfer service. Last, it waits for the file's text to appear in the NAS copy.
 */
package com.zendavel.qsyncpro.transferstatus;

import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.addPair;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.read;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.waitFor;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.datastruct.FileItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** The large file limit of the settings: a synced file over it waits, and a raised limit sends it. */
@RunWith(RobolectricTestRunner.class)
public class TransferSizeLimitTest {

    /**
     * Runs after each test, pass or fail, so the stub NAS is not left running into the next test.
     */
    @After
    public void tearDown() {
        NasStub.stop();
    }

    @Test
    public void fileOverTheLimitWaitsUntilTheLimitIsRaised() throws Exception {
        addPair(() -> { });
        // commit() writes the preference at once, so the 10-byte limit is in place before the file
        // is written.
        FolderSyncTest.app.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit()
                .putLong("limit_transfer_size", 10L).commit();
        write(new File(FolderSyncTest.local, "large.txt"), "more than ten bytes");
        File onNas = new File(FolderSyncTest.root, "Public/sync/large.txt");
        // A one-slot array lets the lambda below store the list, since a lambda can only capture
        // effectively final locals.
        ArrayList<FileItem>[] held = new ArrayList[1];
        assertTrue("large.txt was not held over the limit", waitFor(() -> (held[0] = TransferManager.getInstance().getDBTransferLimitTransferSizeList(FolderSyncTest.server,
                TransferStatusDefineValue.TypeCode.TYPE_SYNC)) != null));
        assertEquals("large.txt", held[0].get(0).getName());
        assertFalse(onNas.exists());

        // as the settings do when the user picks a larger limit
        FolderSyncTest.app.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit()
                .putLong("limit_transfer_size", 100L * 1024 * 1024).commit();
        for (FileItem item : held[0]) {
            // The item keeps its action type as an int, and values()[...] turns that ordinal back
            // into a TypeCode.
            TransferManager.getInstance().getTransferService().startItem(TransferStatusDefineValue.TypeCode.values()[item.getActionType()], item);
        }
        assertTrue("large.txt did not reach the NAS under the raised limit", waitFor(() -> read(onNas).equals("more than ten bytes")));
        assertEquals("more than ten bytes", read(onNas));
    }
}
