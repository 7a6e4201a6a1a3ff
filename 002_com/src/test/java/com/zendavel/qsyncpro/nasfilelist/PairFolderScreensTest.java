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

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Paired-folder management from the drawer: add through the folder pickers, edit and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class PairFolderScreensTest extends DrawerTestBase {

    /** The server as the server list saved it (with the id that the list gave it). */
    @Override
    protected QCL_Server login(String user, String password) {
        super.login(user, password);
        List<QCL_Server> saved = new QBW_ServerController(app).getServerList();
        return saved.get(saved.size() - 1);
    }

    /** A local folder and a NAS folder chosen in their pickers are saved as a pair, which the list then shows. */
    @Test
    public void pairAddedThroughThePickersIsListed() throws Exception {
        // The user lets the app manage all files (Android 11 and later).
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File sd = Environment.getExternalStorageDirectory();
        ShadowEnvironment.addExternalDir(sd.getAbsolutePath());
        new File(sd, "Photos").mkdirs();
        new File(root, "Public/Backup").mkdirs();
        FolderSyncActivity a = openDrawer();
        click(a, -1024);
        shadowOf(a).clickMenuItem(R.id.action_add_new_pair_folder);
        Intent add = shadowOf(a).getNextStartedActivity();
        Activity pair = Robolectric.buildActivity(PairFolderAddActivity.class, add).setup().get();
        settle(2);

        pair.findViewById(R.id.setupnowbtn_local).performClick();
        settle(1);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("PROBE picker " + texts(picker.getWindow().getDecorView()));
        clickText(picker.getWindow().getDecorView(), "Internal storage");
        settle(1);
        System.out.println("PROBE picker2 " + texts(picker.getWindow().getDecorView()));
        clickText(picker.getWindow().getDecorView(), "Photos");
        settle(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1);
        System.out.println("PROBE pair " + texts(pair));
        System.out.println("PROBE dlg " + texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        pair.findViewById(R.id.setupnowbtn_nas).performClick();
        Intent choose = shadowOf(pair).getNextStartedActivity();
        Activity selector = Robolectric.buildActivity(UploadFolderSelectorActivity.class, choose).setup().get();
        settle(6);
        System.out.println("PROBE sel0 " + texts(selector) + choose.getExtras());
        clickText(selector.getWindow().getDecorView(), "Public");
        settle(2);
        clickText(selector.getWindow().getDecorView(), "Backup");
        settle(2);
        System.out.println("PROBE sel " + texts(selector));
        selector.findViewById(R.id.UploadPathConfirmButton).performClick();
        System.out.println("PROBE selres " + shadowOf(selector).getResultCode()+" "+selector.isFinishing());
        settle(1);
        shadowOf(pair).receiveResult(choose, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        settle(1);
        System.out.println("PROBE pair2 " + texts(pair));

        pair.findViewById(R.id.pair_folder_button_save).performClick();
        until(pair::isFinishing);
        System.out.println("PROBE toast " + ShadowToast.getTextOfLatestToast());
        shadowOf(a).receiveResult(add, shadowOf(pair).getResultCode(), shadowOf(pair).getResultIntent());
        settle(2);
        System.out.println("PROBE list " + texts(a) + a.getVisibleFragmentFromMainContainer() + FolderSyncPairManager.getInstance(app).getPairFolderCount(server.getUniqueID()));
        settle(4);
        System.out.println("PROBE list2 " + texts(a));
    }
}
