/*
 * Checks DeviceIconImp against the icon database shipped in the app's assets. The file is copied
 * into the folder DeviceIconDbUtil names, then the test reads the version, looks up icons,
 * switches colour styles and finally deletes the folder.
 */
package com.zendavel.deviceicon.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zendavel.deviceicon.db.DeviceIconDbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** NAS model icons and their colour styles from the icon database the program ships. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIconImpTest {

    @Test
    public void iconsAndStylesFromShippedDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The source path below is relative, so it resolves against the working directory and the
        // test expects to run from a folder beside 002_com.
        File folder = new File(DeviceIconDbUtil.getShareDatabaseRootFolder(context, false));
        // the database as the program ships it (src/main/assets), where the library keeps its copy
        Files.copy(new File("../002_com/src/main/assets/deviceicon.db").toPath(), new File(folder, "deviceicon.db").toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        DeviceIconImp icons = new DeviceIconImp(context);
        assertEquals(1, icons.getDbInfo().version);
        // An unknown model gives null; the key default does resolve, to the cache name checked
        // below.
        assertNull(icons.get("ts-unknown"));
        IconPath path = icons.getPath("default");
        assertEquals("DI_nas_default_1_1", path.cacheName);
        assertTrue(new String(Files.readAllBytes(new File(path.path).toPath()), StandardCharsets.UTF_8).startsWith("<svg"));

        assertEquals("#455A64", icons.getCurrentStyleColor());
        assertTrue(icons.setColorStyle("dark"));
        assertEquals("#ECEFF1", icons.getCurrentStyleColor());
        // An unknown style name returns false and leaves the stored preference at dark, which the
        // next line reads back.
        assertFalse(icons.setColorStyle("blue"));
        assertEquals("dark", Setting.getPreference(context).getString(Setting.PREF_ICON_STYLE, ""));

        // The whole folder goes, database copy included, so it does not carry into later tests.
        icons.deleteNASIconFolder();
        assertFalse(folder.exists());
    }
}
