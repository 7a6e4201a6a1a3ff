package com.zendavel.qsyncpro.transferstatus;

import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.addPair;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.read;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.waitFor;
import static com.zendavel.qsyncpro.transferstatus.FolderSyncTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.commonType.EnumUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A pair that only downloads brings the NAS's files and keeps the device's own files on the device. */
@RunWith(RobolectricTestRunner.class)
public class FolderSyncOneWayTest {

    @After
    public void tearDown() {
        NasStub.stop();
    }

    @Test
    public void downloadOnlyPairSendsNothingToTheNas() throws Exception {
        addPair(EnumUtil.SyncMethod.DownloadOnly, () -> { });
        assertEquals("nas", read(FolderSyncTest.fromNas));
        write(new File(FolderSyncTest.local, "later.txt"), "later");
        // longer than a two-way pair takes to send both (FolderSyncTest)
        waitFor(() -> false, 6000);
        assertFalse(FolderSyncTest.fromDevice.exists());
        assertFalse(new File(FolderSyncTest.root, "Public/sync/later.txt").exists());
    }
}
