package com.zendavel.qsyncpro.nasfilelist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.database.SmartDeleteDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SmartDeleteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The Smart Delete center's item popup (a class of its own: the pair that it adds stays in the sync singletons). */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class SmartDeleteCenterTest extends DrawerTestBase {

    /** The server as the server list keeps it: the pair manager goes by its id. */
    @Override
    protected QCL_Server login(String user, String password) {
        super.login(user, password);
        List<QCL_Server> saved = new QBW_ServerController(app).getServerList();
        return saved.get(saved.size() - 1);
    }

    /** A Smart Delete item's popup offers applying the delete; confirmed, the item leaves the list. */
    @Test
    public void smartDeleteItemPopupAppliesTheDelete() throws Exception {
        app.getSharedPreferences("qsync_preferences", 0).edit().putBoolean("pref_global_setting_smart_delete", true).commit();
        File local = new File(android.os.Environment.getExternalStorageDirectory(), "Sync");
        local.mkdirs();
        boolean[] added = {false};
        FolderSyncPairManager.getInstance(app).PairFolderAdd(Arrays.asList(new PairFolderInfo(app, server.getUniqueID(), server.getNASUid(),
                local.getAbsolutePath() + "/", "/Multimedia/", "", EnumUtil.SyncMethod.Both, true, false, -1)), new IThreadCallback() {
            public void onCancelled() { }
            public void onThreadCompleted(Object o, int worked, int taskId) { }
            public void onThreadStart() { }
            public void onThreadCompletedUI() { added[0] = true; }
        });
        until(() -> added[0]);
        FileItem gone = FileItem.newFileItem(false, local.getAbsolutePath() + "/gone.txt", "/Multimedia/gone.txt");
        gone.setServerUniqueId(server.getUniqueID());
        gone.setSize("1");
        gone.setTime(String.valueOf(System.currentTimeMillis()));   // as the sync's delete event sets it
        SmartDeleteManager.getInstance().insertSmartDeleteItem(server.getUniqueID(), Arrays.asList(gone));
        FolderSyncActivity a = openDrawer();
        assertTrue(click(a, -1032).contains("gone.txt"));
        infoIcon(a.getWindow().getDecorView(), "gone.txt").performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_apply_delete));
        answer(app.getString(R.string.are_you_sure_you_want_to_delete_smd_item), app.getString(R.string.str_yes));
        until(() -> !texts(a).contains("gone.txt"));
        assertFalse(texts(a).contains("gone.txt"));
        assertFalse(SmartDeleteDatabaseManager.getInstance().isSmartDeleteItem(server.getUniqueID(), 0, "/Multimedia/gone.txt"));
    }


    /** The info icon of the list row that shows the given text. */
    private static View infoIcon(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.findViewById(R.id.qbu_base_item_info) != null) {
                    return p.findViewById(R.id.qbu_base_item_info);
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = infoIcon(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
