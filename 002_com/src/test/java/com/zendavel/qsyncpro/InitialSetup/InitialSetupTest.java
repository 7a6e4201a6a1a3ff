/*
 * Runs GlobalSettingsActivity under Robolectric with the is_initializing flag set, presses Done,
 * confirms the notice dialog, and checks that the welcome login page is started and the flag is
 * cleared.
 */
package com.zendavel.qsyncpro.InitialSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonModule.ServiceHost;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsActivity;
import com.zendavel.qsyncpro.serverlogin.WelcomeLoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The last page of the first setup: Done, after the battery notice, ends the setup and goes back to the welcome page. */
@RunWith(RobolectricTestRunner.class)
public class InitialSetupTest {
    @Test
    public void doneEndsTheFirstSetup() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceHost.bindAll(app);
        SharedPreferences prefs = app.getSharedPreferences("qsync_preferences", 0);
        // commit writes synchronously, so the flag is stored before the activity is built.
        prefs.edit().putBoolean("is_initializing", true).commit();
        Activity settings = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        shadowOf(settings).clickMenuItem(R.id.action_done);
        // Idling runs the click's posted work so the notice dialog exists when it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button ends the setup; the next idle runs the work it posts.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WelcomeLoginServer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("is_initializing", false));
    }
}
