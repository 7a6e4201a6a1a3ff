package com.zendavel.qsyncpro.nasfilelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogActivity;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

/** Paired-folder management from the drawer: add through the folder pickers, edit and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class PairFolderScreensTest extends DrawerTestBase {

    /** The server as the server list saved it (with the id that the list gave it), reached by this machine's name. */
    @Override
    protected QCL_Server login(String user, String password) {
        super.login(user, password);
        QBW_ServerController servers = new QBW_ServerController(app);
        List<QCL_Server> saved = servers.getServerList();
        QCL_Server nas = saved.get(saved.size() - 1);
        nas.setHost("localhost");
        servers.updateServer(nas.getUniqueID(), nas);
        return nas;
    }

    /**
     * A local folder and a NAS folder chosen in their pickers are saved as a pair, which the list then shows; a tap
     * on it opens its edit screen, where a new sync method is saved and shown, and delete removes the pair.
     * (One test: the managers are singletons that keep the first test's context.)
     */
    @Test
    public void pairIsAddedEditedAndDeleted() throws Exception {
        FolderSyncActivity a = openDrawer();
        addPair(a);
        until("the pair listed", () -> texts(a).contains("Photos") && texts(a).contains("Backup"));
        assertEquals(1, FolderSyncPairManager.getInstance(app).getPairFolderCount(server.getUniqueID()));

        // A device folder that holds a paired folder is refused.
        a.findViewById(R.id.fab).performClick();
        Activity again = Robolectric.buildActivity(PairFolderAddActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        settle(1);
        again.findViewById(R.id.setupnowbtn_local).performClick();
        settle(1);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        tap(picker.getWindow().getDecorView(), app.getString(R.string.internal_storage));
        settle(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // the storage root, which holds Photos
        settle(1);
        String refused = app.getString(R.string.this_folder_contain_sync_folder);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(refused)));
        assertEquals("", ((TextView) again.findViewById(R.id.select_folder_local)).getText().toString());

        tap(a.getWindow().getDecorView(), "Photos");
        Intent edit = shadowOf(a).getNextStartedActivity();
        Activity pair = Robolectric.buildActivity(PairFolderAddActivity.class, edit).setup().get();
        settle(1);
        ((Spinner) pair.findViewById(R.id.spinner)).setSelection(EnumUtil.SyncMethod.UploadOnly.ordinal());
        settle(1);
        pair.findViewById(R.id.pair_folder_button_save).performClick();
        until(pair::isFinishing);
        shadowOf(a).receiveResult(edit, shadowOf(pair).getResultCode(), shadowOf(pair).getResultIntent());
        View list = fragment(a.getSupportFragmentManager(), PairFolderManageFragment.class).getView();   // its one row
        until("the pair's download mark hidden", () -> list.findViewById(R.id.pair_folder_download).getVisibility() == View.INVISIBLE);

        tap(a.getWindow().getDecorView(), "Photos");
        edit = shadowOf(a).getNextStartedActivity();
        pair = Robolectric.buildActivity(PairFolderAddActivity.class, edit).setup().get();
        settle(1);
        pair.findViewById(R.id.delete_pair_button).performClick();
        shadowOf(a).receiveResult(edit, shadowOf(pair).getResultCode(), shadowOf(pair).getResultIntent());
        settle(1);
        // The pair manager asks through the program's dialog activity: keep the files on the device.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(QBU_DialogActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(QBU_DialogActivity.class, ask).setup();
        settle(1);
        answer(app.getString(R.string.how_do_you_want_to_delete_this_folder_pair), app.getString(android.R.string.ok));
        until(() -> texts(a).contains(app.getString(R.string.no_paired_folders)));
        assertEquals(0, FolderSyncPairManager.getInstance(app).getPairFolderCount(server.getUniqueID()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Photos").isDirectory());   // the files stay
    }

    /** The add screen from the paired-folder list: a device folder, then the NAS folder, then save. */
    private void addPair(FolderSyncActivity a) throws Exception {
        // The user lets the app manage all files (Android 11 and later).
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File sd = Environment.getExternalStorageDirectory();
        ShadowEnvironment.addExternalDir(sd.getAbsolutePath());
        new File(sd, "Photos").mkdirs();
        new File(root, "Public/Backup").mkdirs();
        click(a, -1024);
        a.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        Activity pair = Robolectric.buildActivity(PairFolderAddActivity.class, add).setup().get();
        settle(1);

        pair.findViewById(R.id.setupnowbtn_local).performClick();
        settle(1);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        tap(picker.getWindow().getDecorView(), app.getString(R.string.internal_storage));
        settle(1);
        tap(picker.getWindow().getDecorView(), "Photos");
        settle(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1);

        pair.findViewById(R.id.setupnowbtn_nas).performClick();
        Intent choose = shadowOf(pair).getNextStartedActivity();
        Activity selector = Robolectric.buildActivity(UploadFolderSelectorActivity.class, choose).setup().get();
        tap(selector.getWindow().getDecorView(), "Public");
        tap(selector.getWindow().getDecorView(), "Backup");
        settle(1);
        selector.findViewById(R.id.UploadPathConfirmButton).performClick();
        shadowOf(pair).receiveResult(choose, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        settle(1);

        pair.findViewById(R.id.pair_folder_button_save).performClick();
        until(pair::isFinishing);
        shadowOf(a).receiveResult(add, shadowOf(pair).getResultCode(), shadowOf(pair).getResultIntent());
        settle(1);
    }
}
