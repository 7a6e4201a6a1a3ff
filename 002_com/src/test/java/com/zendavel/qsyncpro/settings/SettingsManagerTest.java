package com.zendavel.qsyncpro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.broadcastreceiver.ExternalStorageReceiver;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsActivity;
import com.zendavel.qsyncpro.nasfilelist.DrawerTestBase;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

/** The stored settings files when the last write of the storage info was cut short: the program keeps working and saving. */
@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest extends DrawerTestBase {
    private File storageInfo;

    /** The storage info file ends halfway through, before the transfer service reads it at its start. */
    @Override
    protected QCL_Server login(String user, String password) {
        try {
            storageInfo = new File(app.getExternalFilesDir("settings"), "qsyncStorageInfo");
            Files.write(storageInfo.toPath(), "{\"internalSDTotalSize\" : 40".getBytes());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return super.login(user, password);
    }

    /** Without storage info the local capacity page shows no space to use. */
    @Test
    public void localCapacityShowsNoSpaceWithoutStorageInfo() throws Exception {
        FolderSyncActivity a = openDrawer();
        a.findViewById(R.id.local_progress).performClick();
        until("the local capacity page", () -> a.findViewById(R.id.local_available_internal_size) != null
                && ((TextView) a.findViewById(R.id.local_available_internal_size)).getText().length() > 0);
        assertEquals(QCL_FileSizeConvert.bytesToHuman(app, 0), ((TextView) a.findViewById(R.id.local_available_internal_size)).getText().toString());
    }

    /** A card inserted while Link Status is open: without storage info its size is not taken, and the screen goes on. */
    @Test
    public void cardMountedWithoutStorageInfo() throws Exception {
        FolderSyncActivity a = openDrawer();
        File card = new File(app.getCacheDir(), "card");
        card.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("sd", card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).build());
        new ExternalStorageReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));   // as the system delivers it
        TextView available = a.findViewById(R.id.local_available_total_size);
        until("the sizes to be shown again", () -> QCL_FileSizeConvert.bytesToHuman(app, 0).equals(available.getText().toString()));
    }

    /** The transfer service's start read the cut-short storage info: the file stays writable, so the next choice of space replaces it. */
    @Test
    public void cutShortStorageInfoStaysWritable() throws Exception {
        assertTrue(Files.getPosixFilePermissions(storageInfo.toPath()).contains(PosixFilePermission.OWNER_WRITE));
    }

    /** Opening the NAS reads its cut-short preferences file: the file stays writable, so its preferences go on being saved. */
    @Test
    public void cutShortServerPrefStaysWritable() throws Exception {
        File serverPref = new File(app.getExternalFilesDir("settings"), "ServerPref");
        Files.write(serverPref.toPath(), "{\"prefItems\" : {".getBytes());
        openDrawer();
        assertTrue(Files.getPosixFilePermissions(serverPref.toPath()).contains(PosixFilePermission.OWNER_WRITE));
    }

    /** A card inserted while the settings screen is open: without storage info the card's space shows as none, and the screen goes on. */
    @Test
    public void cardMountedOnSettingsScreenWithoutStorageInfo() throws Exception {
        Activity settings = Robolectric.buildActivity(GlobalSettingsActivity.class,
                new Intent(app, GlobalSettingsActivity.class).putExtra("server", (android.os.Parcelable) server)).setup().get();
        File card = new File(app.getCacheDir(), "card");
        card.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("sd", card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).build());
        new ExternalStorageReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        TextView cardSpace = settings.findViewById(R.id.external_sd_space_size);
        until("the card's space to show", () -> QCL_FileSizeConvert.bytesToHuman(app, 0).equals(cardSpace.getText().toString()));
    }
}
