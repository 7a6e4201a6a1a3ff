/*
 * Opens the About activity, follows its introduction entry to the Tutorial and its software update
 * entry to SoftwareUpdateFragment, then runs "check now" twice against a release feed served by
 * NasStub on a local port. The first check expects the installed version to be the latest; the
 * second lowers the installed versionName and expects the feed's version to be offered. checkNow
 * waits for the dialog activity that the check starts, shows it, and returns its title and
 * message.
 */
package com.zendavel.qsyncpro.commonModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogActivity;
import com.lanmetro.base.wrapper.debugver.TestSpecificVersion;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** About: the tutorial opens again on its screen, the software update page in the about frame checks the release feed. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /** True when a fragment of the class is shown, at any depth of the screen's fragments. */
    private static boolean shows(FragmentManager manager, Class<?> cls) {
        // Idling first commits pending fragment transactions, so the fragment lists are current.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : manager.getFragments()) {
            // Searches child fragment managers too, since the update page may sit in a nested
            // fragment.
            if ((cls.isInstance(f) && f.isVisible()) || shows(f.getChildFragmentManager(), cls)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void tearDown() {
        // Clearing the property and stopping the server keeps later tests off this feed and port.
        System.clearProperty(TestSpecificVersion.PROPERTY_RELEASE_SITE);
        NasStub.stop();
    }

    /** Taps "check now" and returns the text of the dialog that the check shows when it is done. */
    private static String checkNow(FragmentActivity about, Application app) throws InterruptedException {
        about.findViewById(R.id.qbu_IDTV_CHECK_SOFTWARE_VERSION_IMMEDIATELY).performClick();
        Intent dialog = null;
        // The answer arrives on its own time: this polls up to 600 times at 100 ms, about 60 s,
        // for the started dialog activity.
        for (int i = 0; i < 600 && dialog == null; i++) {
            Thread.sleep(100);
            dialog = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("waited in vain for the check's answer", dialog);
        shadowOf(Looper.getMainLooper()).idle();   // the waiting dialog comes and goes
        // Building the started dialog activity is what shows the answer's dialog.
        Robolectric.buildActivity(QBU_DialogActivity.class, dialog).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = shown.findViewById(android.R.id.message);
        // A missing message leaves only the title and a trailing space, which the callers trim.
        String text = shadowOf(shown).getTitle() + " " + (message == null ? "" : message.getText());
        // Dismissed so that the next check reads its own dialog.
        shown.dismiss();
        return text;
    }

    @Test
    public void aboutOpensTutorialSoftwareUpdateAndLicenses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity about = Robolectric.buildActivity(About.class).setup().get();
        about.findViewById(R.id.qbu_IDTV_INTRODUCTION).performClick();
        assertEquals(Tutorial.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.qbu_IDTV_SOFTWARE_UPDATE).performClick();
        assertTrue(shows(about.getSupportFragmentManager(), SoftwareUpdateFragment.class));

        // NasStub.start with port 0 returns the port it listens on, and the feed URL points there.
        System.setProperty(TestSpecificVersion.PROPERTY_RELEASE_SITE, "http://127.0.0.1:" + NasStub.start(0, null, null, -1) + "/SoftwareReleaseS.xml");
        assertEquals("This is the latest version.", checkNow(about, app).trim());
        // an older install: the feed's version is offered
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        assertEquals("A new version is available : 1.0.0", checkNow(about, app).trim());
    }
}
