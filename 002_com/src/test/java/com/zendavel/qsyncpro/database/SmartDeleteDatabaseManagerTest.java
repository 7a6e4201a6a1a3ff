/*
 * Checks SmartDeleteManager and the database managers with the real QsyncApplication under
 * Robolectric, reading back through the same singletons that wrote. The first test stores a folder
 * and its child, then adds the folder again. It expects one listed folder row with paths ending in
 * a slash, a child lookup that holds only for the same server, and a delete of the folder that
 * clears the child too. The second test inserts the same blocked path twice, from two sources, and
 * counts rows by exact and by child matching.
 */
package com.zendavel.qsyncpro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.transferstatus.SmartDeleteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Round trips through the sync database: the Smart Delete list and the block list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class SmartDeleteDatabaseManagerTest {
    /**
     * Server id that every row is written under; "server-2" appears only to show lookups are per
     * server.
     */
    private static final String SERVER = "server-1";

    /** A deleted folder is listed once, covers its children, and leaves the list with them. */
    @Test
    public void smartDeleteFolderCoversAndTakesItsChildren() {
        FileItem folder = FileItem.newFileItem(true, "/sdcard/Sync/docs", "/Public/docs");
        folder.setServerUniqueId(SERVER);
        folder.setSize("0");
        FileItem child = FileItem.newFileItem(false, "/sdcard/Sync/docs/a.txt", "/Public/docs/a.txt");
        child.setServerUniqueId(SERVER);
        child.setSize("12");

        // Folder and child first, then the folder again, so both a duplicate and a covered child
        // must collapse into one listed row.
        SmartDeleteManager.getInstance().insertSmartDeleteItem(SERVER, Arrays.asList(folder, child));
        SmartDeleteManager.getInstance().insertSmartDeleteItem(SERVER, Arrays.asList(folder));

        // Queried under the /Public/ prefix; the stored paths come back slash-ended, e.g.
        // /Public/docs as /Public/docs/.
        List<FileItem> listed = SmartDeleteDatabaseManager.getInstance().queryItemList(SERVER, Arrays.asList("/Public/"));
        assertEquals(1, listed.size());
        assertTrue(listed.get(0).isFolderType());
        assertEquals("/Public/docs/", listed.get(0).getRemotePath());
        assertEquals("/sdcard/Sync/docs/", listed.get(0).getLocalPath());
        // The child was stored in the same insert as its folder; lookup by the child's path must
        // still succeed.
        assertTrue(SmartDeleteDatabaseManager.getInstance().isSmartDeleteItem(SERVER, 0, "/Public/docs/a.txt"));
        assertFalse(SmartDeleteDatabaseManager.getInstance().isSmartDeleteItem("server-2", 0, "/Public/docs/a.txt"));

        // One row removed, and the next check shows the child no longer counts.
        assertEquals(1, SmartDeleteManager.getInstance().deleteSmartDelete("test", true, SERVER, "/Public/docs/"));
        assertFalse(SmartDeleteDatabaseManager.getInstance().isSmartDeleteItem(SERVER, 0, "/Public/docs/a.txt"));
    }

    /** Adding a blocked path twice keeps one row; a child search finds the paths under a folder. */
    @Test
    public void blockedPathIsStoredOnce() {
        // The returned instance is not kept; only the call is needed before
        // BlackListDatabaseManager is used.
        FolderSyncPairManager.getInstance(RuntimeEnvironment.getApplication());
        BlackListDatabaseManager blackList = BlackListDatabaseManager.getInstance();
        blackList.insertBlockPathNotDuplicated(SERVER, "/Public/skip/", false, EnumUtil.DbBlackListAddBy.BY_SELECT_SYNC);
        blackList.insertBlockPathNotDuplicated(SERVER, "/Public/skip/", false, EnumUtil.DbBlackListAddBy.BY_SIBLING_FOLDER);
        // The second insert names a different source, BY_SIBLING_FOLDER, but the same path, so the
        // count stays 1.
        assertEquals(1, blackList.queryNumBlockPath(SERVER, "/Public/skip/", false, false));
        // With the last argument true the search counts paths under /Public/, which finds
        // /Public/skip/.
        assertEquals(1, blackList.queryNumBlockPath(SERVER, "/Public/", false, true));
        // The path was stored with false as its third value, so asking with true finds no row.
        assertEquals(0, blackList.queryNumBlockPath(SERVER, "/Public/skip/", true, false));
    }
}
