/*
 * Checks that picking a sub-folder in the global settings' folder dialog stores its path as the
 * download folder. The test grants storage permissions, creates one sub-folder under
 * SystemConfig's download path, opens the dialog from the folder_path row, selects the sub-folder,
 * confirms, and reads "download_folder_path" from the "qsync_preferences" file. Each click is
 * followed by idling the main looper, so posted list updates and dialog handlers run before the
 * next step.
 */
package com.zendavel.qsyncpro.globalsettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.IntentDef;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonModule.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The download folder on the device's storage, chosen in the folder dialog of the global settings. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFolderChoiceTest {
    @Test
    public void aChosenSubFolderBecomesTheDownloadFolder() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceHost.bindAll(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(SystemConfig.getDownloadPath(app), "picked");
        // Created before the activity is built, so the dialog's listing includes it. The count of
        // 2 below assumes the download folder has no other sub-folder.
        picked.mkdirs();
        Activity settings = Robolectric.buildActivity(GlobalSettingsActivity.class,
                new Intent(app, GlobalSettingsActivity.class).putExtra(IntentDef.InitialSetup, false)).setup().get();
        settings.findViewById(R.id.folder_path).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView folders = dialog.findViewById(R.id.IDLV_FOLDERS);
        // The adapter count can only be read after the idle above has let the dialog fill its
        // list.
        assertEquals(2, folders.getAdapter().getCount()); // "..", then the one sub-folder
        // Position 1 is the sub-folder, because position 0 is the ".." entry.
        shadowOf(folders).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button commits the folder that the item click selected.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored path ends with a separator, so the expected value is the absolute path with
        // "/" appended.
        assertEquals(picked.getAbsolutePath() + "/", app.getSharedPreferences("qsync_preferences", 0).getString("download_folder_path", null));
    }
}
