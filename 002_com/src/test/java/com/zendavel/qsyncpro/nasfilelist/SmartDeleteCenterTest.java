package com.zendavel.qsyncpro.nasfilelist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupMenu;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.database.SmartDeleteDatabaseManager;
import com.zendavel.qsyncpro.transferstatus.FolderSyncTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

/** The Smart Delete center's item popup (a class of its own: the pair that it adds stays in the sync singletons). */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class SmartDeleteCenterTest extends DrawerTestBase {

    /** The pair made on the add screen and synced once (FolderSyncTest.addPair), then smart delete turned on. */
    @Before
    @Override
    public void login() throws Exception {
        FolderSyncTest.addPair(() -> { });
        app.getSharedPreferences("qsync_preferences", 0).edit().putBoolean("pref_global_setting_smart_delete", true).commit();
        root = FolderSyncTest.root;
        server = FolderSyncTest.server;
    }

    /**
     * A synced file deleted on the device waits in the Smart Delete center; its popup's apply delete, confirmed,
     * removes it from the list and from the NAS.
     */
    @Test
    public void smartDeleteItemPopupAppliesTheDelete() throws Exception {
        FolderSyncTest.fromNas.delete();
        until(() -> SmartDeleteDatabaseManager.getInstance().isSmartDeleteItem(server.getUniqueID(), 0, "/Public/sync/from-nas.txt"));
        File onNas = new File(root, "Public/sync/from-nas.txt");
        assertTrue(onNas.exists());
        FolderSyncActivity a = openDrawer();
        click(a, -1032);
        see(a.getWindow().getDecorView(), "from-nas.txt");
        infoIcon(a.getWindow().getDecorView(), "from-nas.txt").performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_apply_delete));
        answer(app.getString(R.string.are_you_sure_you_want_to_delete_smd_item), app.getString(R.string.str_yes));
        until(() -> !texts(a).contains("from-nas.txt") && !onNas.exists());
        assertFalse(texts(a).contains("from-nas.txt"));
        assertFalse(SmartDeleteDatabaseManager.getInstance().isSmartDeleteItem(server.getUniqueID(), 0, "/Public/sync/from-nas.txt"));
        assertFalse(onNas.exists());
    }
}
