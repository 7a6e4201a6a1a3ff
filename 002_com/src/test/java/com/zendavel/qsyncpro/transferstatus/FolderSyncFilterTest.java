/*
 * Checks that the default file filters and a black-listed folder keep files on their own side.
 * Inside addPair's setup the test puts a file in the NAS folder skip, adds the default filter
 * strings and black-lists /Public/sync/skip/ for the server's ID. Then it writes one filtered and
 * one ordinary file locally. It waits for the ordinary file on the NAS, then checks that the
 * filtered file did not go up and that the skip folder did not come down.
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
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.nasfilelist.FilterDirManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The file filters and the black list of folders left out of sync keep their files on their own side. */
@RunWith(RobolectricTestRunner.class)
public class FolderSyncFilterTest {

    @After
    public void tearDown() {
        NasStub.stop();
    }

    @Test
    public void filteredNamesAndBlackListedFoldersStayPut() throws Exception {
        addPair(() -> {
            // A file in the black-listed folder gives the sync something it would bring down if
            // the folder were not left out.
            write(new File(FolderSyncTest.root, "Public/sync/skip/on-nas.txt"), "left out");
            String id = FolderSyncTest.server.getUniqueID();
            // the default file filters that the first setup adds, and a sub folder unchecked in "select sync"
            FilterDirManager.getInstance(FolderSyncTest.app).addDefaultFilterStrings(id);
            FilterDirManager.getInstance(FolderSyncTest.app).insertBlockPathNotDuplicated(id, "/Public/sync/skip/", false, true,
                    EnumUtil.DbBlackListAddBy.BY_SELECT_SYNC);
        });
        File local = FolderSyncTest.local;
        File root = FolderSyncTest.root;
        // A name starting with ~, which the test expects the default filters to leave on the
        // device.
        write(new File(local, "~draft.txt"), "filtered");
        write(new File(local, "kept.txt"), "kept");

        File kept = new File(root, "Public/sync/kept.txt");
        // Only kept.txt is waited for; the negative checks below assume ~draft.txt and the skip
        // folder would have been handled by the time it arrives.
        assertTrue("kept.txt did not reach the NAS", waitFor(() -> read(kept).equals("kept")));
        assertEquals("kept", read(kept));
        assertFalse(new File(root, "Public/sync/~draft.txt").exists());
        assertFalse(new File(local, "skip").exists());
    }
}
